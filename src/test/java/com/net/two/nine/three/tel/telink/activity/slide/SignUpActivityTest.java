/*
 * Robolectric tests drive the ID sign-up screen against the in-process TalkServer that AppHost
 * returns, filling the text fields with fill and tapping the bottom-right button. Each test reuses
 * one screen instance across several attempts, so the password, e-mail, terms check and gender set
 * for one attempt carry into the next. Refusals are read from the last DialogDefault through
 * closeReply, which also dismisses it. Success is checked on the server's Account and in the
 * "TALK" shared preferences. Each test idles the main looper right after setup, because the gender
 * chooser is built by a posted task and must exist before it is tapped.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** The ID sign-up screen (1025), opened by its explicit intent as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	/**
	 * Three attempts run in a fixed order: a refusal on the screen, a refusal from the server
	 * (-505), then a success.
	 */
	@Test
	public void signUpWithId() throws Exception {
		// Seeding "idtaken01" makes the later "IdTaken01" attempt collide, which shows that IDs
		// are compared without regard to case.
		TalkServer server = AppHost.server();
		server.addAccount("idtaken01", "taken-pw1", "Taken");
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the post that builds the gender chooser

		// a 5-character password is refused on the screen; nothing reaches the server
		fill(signUp, R.id.et_sign_up_id, "IdSignUp01");
		// The two password fields match, so the refusal comes from the 5-character length, even
		// though the text shown is the password_not_match string.
		fill(signUp, R.id.et_sign_up_pass_word, "pw123");
		fill(signUp, R.id.et_sign_up_confirm_pass_word, "pw123");
		fill(signUp, R.id.et_sign_up_email, "idsignup01@mail.test");
		// No waitFor is needed here, because the refusal dialog is already showing when the tap
		// returns.
		AppHost.tap(signUp.findViewById(R.id.btn_common_bottom_right));
		assertEquals(signUp.getString(R.string.password_not_match), closeReply());
		// The lower-case lookup shows that no request for the mixed-case ID reached the server.
		assertNull(server.accountByAuthId("idsignup01"));

		// a good password, the terms and a gender, but an ID that is taken: 1025 -505
		fill(signUp, R.id.et_sign_up_pass_word, "pw12345");
		fill(signUp, R.id.et_sign_up_confirm_pass_word, "pw12345");
		signUp.findViewById(R.id.iv_sign_up_confirm_terms).performClick();
		AppHost.tap(signUp.findViewById(R.id.ll_sign_up_genger));
		// The gender tap opens a dialog whose rows exist only after this idle, so getLatestDialog
		// would otherwise find no female row.
		shadowOf(Looper.getMainLooper()).idle(); // the chooser laid out
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_sel_gender_popup_famale));
		assertEquals(signUp.getString(R.string.cm_female), ((TextView) signUp.findViewById(R.id.tv_sign_up_gender_str)).getText().toString());
		fill(signUp, R.id.et_sign_up_id, "IdTaken01");
		AppHost.tap(signUp.findViewById(R.id.btn_common_bottom_right));
		// The server reply arrives asynchronously, so this polls for up to 10000 ms until a
		// DialogDefault is showing.
		AppHost.waitFor("the 1025 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(signUp.getString(R.string.signup_p_already_created_id_msg), closeReply());
		// After -505 the screen stays open, so the same fields can be edited and sent again.
		assertFalse(signUp.isFinishing());

		// a free ID: the account is made and the screen closes with RESULT_OK
		fill(signUp, R.id.et_sign_up_id, "IdSignUp01");
		AppHost.tap(signUp.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the screen to close", 10000, signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		Account account = server.accountByAuthId("idsignup01");
		assertNotNull(account);
		assertEquals("pw12345", account.password);
		assertEquals("idsignup01@mail.test", account.subEmail);
		SharedPreferences talk = signUp.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		// The stored ID is lower case although "IdSignUp01" was typed.
		assertEquals("idsignup01", talk.getString("AUTH_ID_TELINK2", null));
		assertEquals("idsignup01@mail.test", talk.getString("AUTH_EMAIL", null));
		// Choosing female is stored as MY_GENDER 2; 0 here would mean the key was never written.
		assertEquals(2, talk.getInt("MY_GENDER", 0));
	}

	/**
	 * The e-mail sent with a refused attempt must not stick when it is cleared before the next
	 * attempt.
	 */
	@Test
	public void emailClearedAfterARefusalIsNotSent() throws Exception {
		TalkServer server = AppHost.server();
		server.addAccount("idtaken02", "taken-pw1", "Taken");
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the post that builds the gender chooser

		// a taken ID with an e-mail: 1025 -505
		fill(signUp, R.id.et_sign_up_id, "IdTaken02");
		fill(signUp, R.id.et_sign_up_pass_word, "pw12345");
		fill(signUp, R.id.et_sign_up_confirm_pass_word, "pw12345");
		fill(signUp, R.id.et_sign_up_email, "idsignup02@mail.test");
		signUp.findViewById(R.id.iv_sign_up_confirm_terms).performClick();
		AppHost.tap(signUp.findViewById(R.id.ll_sign_up_genger));
		shadowOf(Looper.getMainLooper()).idle(); // the chooser laid out
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_sel_gender_popup_male));
		AppHost.tap(signUp.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the 1025 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(signUp.getString(R.string.signup_p_already_created_id_msg), closeReply());

		// the e-mail is optional: cleared, with a free ID the account is made without it
		fill(signUp, R.id.et_sign_up_email, "");
		fill(signUp, R.id.et_sign_up_id, "IdSignUp02");
		AppHost.tap(signUp.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the screen to close", 10000, signUp::isFinishing);
		// The server keeps "" for the missing e-mail, while the preferences have no AUTH_EMAIL key
		// at all.
		assertEquals("", server.accountByAuthId("idsignup02").subEmail);
		assertNull(signUp.getSharedPreferences("TALK", Activity.MODE_PRIVATE).getString("AUTH_EMAIL", null));
	}

	/**
	 * Sets the text directly on the EditText, with no focus or key events.
	 */
	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the message dialog shown last, which is then closed with OK. */
	private static String closeReply() {
		// Callers rely on this being the reply just produced, so each reply must be closed before
		// the next one is awaited.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogDefault && d.isShowing());
		String text = ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
		// Dismissing with OK stops this dialog from satisfying a later waitFor, which checks only
		// the latest dialog and whether it is showing.
		d.findViewById(R.id.btn_ok).performClick();
		return text;
	}
}
