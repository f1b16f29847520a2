/*
 * Registers a contact email from the My info row of a signed-in account. It opens the next screen
 * from the recorded Intent. It checks that a string without an at sign leaves the button without
 * effect. It then submits a valid address and waits for the screen to finish. The address must
 * then appear in the toast check, the "TALK" preferences under "AUTH_EMAIL", the server account,
 * and the My info row after that screen is paused and resumed.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Registering a contact email from My info (1050). */
@RunWith(RobolectricTestRunner.class)
public class AddSubEmailTest {

	@Test
	public void registerContactEmailFromMyInfo() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("subemail-me@mail.test", "my-pw12", "Mailer");
		AppHost.signIn(me);

		AppHost.bindTalkService();
		// The controller is kept, not just the activity, so the screen can later be paused and
		// resumed.
		ActivityController<MyInfoMainActivity> myInfo = Robolectric.buildActivity(MyInfoMainActivity.class).setup();
		TextView shown = (TextView) myInfo.get().findViewById(R.id.tv_my_info_auth_email);
		// Before registration the row shows the not-registered text.
		assertEquals(myInfo.get().getString(R.string.account_not_registered), shown.getText().toString());
		AppHost.tap(myInfo.get().findViewById(R.id.ll_my_info_auth_email));
		Intent next = shadowOf(myInfo.get()).getNextStartedActivity();
		assertEquals(AddSubEmail.class.getName(), next.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddSubEmail.class, next).setup().get();
		EditText email = (EditText) add.findViewById(R.id.et_input_sub_email);

		// not an address: the button sends nothing
		email.setText("contact.mail.test");
		// A false result means no click listener ran, and the account's contact email stays empty.
		assertFalse(add.findViewById(R.id.btn_input_sub_email).performClick());
		assertEquals("", me.subEmail);

		email.setText("contact-" + me.userId + "@mail.test");
		// A true result means a listener ran for the valid address.
		assertTrue(add.findViewById(R.id.btn_input_sub_email).performClick());
		AppHost.waitFor("the 1050 reply", 10000, add::isFinishing);
		assertEquals(add.getString(R.string.regist_comp_email), ShadowToast.getTextOfLatestToast());
		assertEquals("contact-" + me.userId + "@mail.test", add.getSharedPreferences("TALK", Activity.MODE_PRIVATE).getString("AUTH_EMAIL", null));
		assertEquals("contact-" + me.userId + "@mail.test", me.subEmail);

		// back on My info, the row shows it
		myInfo.pause().resume();
		assertEquals("contact-" + me.userId + "@mail.test", shown.getText().toString());
	}
}
