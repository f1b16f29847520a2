/*
 * Builds EmailEditActivity directly from an explicit intent. It types a malformed address and then
 * a well-formed one, checking the match icon, the server Account's subEmail and AUTH_EMAIL in the
 * "TALK" preferences. The first submit waits for the progress dialog to close as the sign the
 * refused reply came back. The second waits for the screen to finish with RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** The contact email screen (EmailEditActivity, declared but opened by nothing): 1100 with sub_email. */
@RunWith(RobolectricTestRunner.class)
public class ContactEmailEditTest {

	@Test
	public void changeContactEmail() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("email-edit@mail.test", "right-pw1", "Email Editor");
		AppHost.signIn(me);
		// These are the same "TALK" preferences the screen writes AUTH_EMAIL into.
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), EmailEditActivity.class);
		Activity screen = Robolectric.buildActivity(EmailEditActivity.class, open).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.et_edit_email);
		ImageView mark = (ImageView) screen.findViewById(R.id.iv_edit_email);

		// a malformed address: marked as a mismatch, and the server refuses it
		email.setText("not-an-email");
		assertTrue(mark.isShown());
		// getCreatedFromResId tells which drawable resource the mark was made from, so the icon is
		// checked without comparing images.
		assertEquals(R.drawable.cm_ico_mismatch, shadowOf(mark.getDrawable()).getCreatedFromResId());
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// The latest dialog right after the tap is the progress dialog, and its closing marks the
		// reply.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor("the refused 1100", 10000, () -> !progress.isShowing());
		assertFalse(screen.isFinishing());
		assertEquals("", talk.getString("AUTH_EMAIL", ""));
		assertEquals("", me.subEmail);

		email.setText("contact@mail.test");
		assertEquals(R.drawable.cm_ico_match, shadowOf(mark.getDrawable()).getCreatedFromResId());
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the 1100 reply", 10000, screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Default null here, so a missing key fails instead of matching.
		assertEquals("contact@mail.test", talk.getString("AUTH_EMAIL", null));
		assertEquals("contact@mail.test", me.subEmail);
	}
}
