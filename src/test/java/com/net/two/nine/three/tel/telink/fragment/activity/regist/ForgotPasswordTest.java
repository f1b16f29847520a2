package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** A6: "Forgot password" on the ID page (login, and sign-up of an old account) mails a temporary password (1055). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordFromLoginPage() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account account = server.addAccount("forgot-test@mail.test", "old-pw12", "Forgot Tester");

		Activity login = LogInTest.logInScreen();

		// an email with no account: -507 and its message; the password of the account stays
		Dialog reply = findPassword(login, "nobody-forgot@mail.test");
		assertEquals(login.getString(R.string.find_password_p_no_id), dialogText(reply));
		reply.findViewById(R.id.btn_ok).performClick();
		// An unknown email must leave the existing account's password untouched.
		assertEquals("old-pw12", account.password);

		// the account's email: the mail is sent and the account has a new, temporary password
		reply = findPassword(login, "forgot-test@mail.test");
		assertEquals(login.getString(R.string.find_password_p_send_mail_msg), dialogText(reply));
		// Only the change is checked. The temporary password's value is not known to the test.
		assertFalse("old-pw12".equals(account.password));
		// The reply is a dialog over the ID page; the login screen does not move on.
		assertTrue(login.findViewById(R.id.ll_input_id).isShown());
	}

	@Test
	public void forgotPasswordFromSignUpIdPage() throws Exception {
		TalkServer server = AppHost.server();
		Account account = server.addPhoneAccount("9012349201", "", "Forgot Phone");
		// Set on the server's Account object directly. This gives a phone account an email ID
		// without any request.
		account.authId = "forgot-phone@mail.test";
		account.password = "old-pw34";

		// sign-up with the phone of an account that has an email ID: its old info, then Log in
		Activity signUp = RecoverAccountTest.oldInfoPage("09012349201");
		// Because the account has an email ID, Login opens the ID page and sends no login request.
		signUp.findViewById(R.id.btn_input_old_info_login).performClick();
		assertTrue(signUp.findViewById(R.id.ll_input_id).isShown());

		// the ID page's link: the mail is sent for the account's ID
		Dialog reply = findPassword(signUp, "forgot-phone@mail.test");
		assertEquals(signUp.getString(R.string.find_password_p_send_mail_msg), dialogText(reply));
		assertFalse("old-pw34".equals(account.password));
	}

	/** Clicks the link, types the email in its dialog, confirms, and returns the reply's dialog. */
	private static Dialog findPassword(Activity screen, String email) throws Exception {
		screen.findViewById(R.id.tv_input_id_find_password).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// The input dialog must be up and showing before anything is typed into it.
		assertTrue(input instanceof DialogEditTextInput && input.isShowing());
		((EditText) input.findViewById(R.id.et_edittext_dialog)).setText(email);
		input.findViewById(R.id.btn_common_bottom_right).performClick();
		// Confirming closes the input dialog before the 1055 reply arrives.
		assertFalse(input.isShowing());
		AppHost.waitFor("the 1055 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
