package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** A6: "Forgot password" on the login page mails a temporary password (1055). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordFromLoginPage() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account account = server.addAccount("forgot-test@mail.test", "old-pw12", "Forgot Tester");

		Activity loading = AppHost.launch().get();
		View logIn = loading.findViewById(R.id.btn_login);
		AppHost.waitFor("the Log in button", 10000, logIn::isShown);
		logIn.performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(RegistLogin.class, next).setup().get();

		// an email with no account: -507 and its message; the password of the account stays
		Dialog reply = findPassword(login, "nobody-forgot@mail.test");
		assertEquals(login.getString(R.string.find_password_p_no_id), text(reply));
		reply.findViewById(R.id.btn_ok).performClick();
		assertEquals("old-pw12", account.password);

		// the account's email: the mail is sent and the account has a new, temporary password
		reply = findPassword(login, "forgot-test@mail.test");
		assertEquals(login.getString(R.string.find_password_p_send_mail_msg), text(reply));
		assertFalse("old-pw12".equals(account.password));
		assertTrue(login.findViewById(R.id.ll_input_id).isShown());
	}

	/** Clicks the link, types the email in its dialog, confirms, and returns the reply's dialog. */
	private static Dialog findPassword(Activity login, String email) throws Exception {
		login.findViewById(R.id.tv_input_id_find_password).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		assertTrue(input instanceof DialogEditTextInput && input.isShowing());
		((EditText) input.findViewById(R.id.et_edittext_dialog)).setText(email);
		input.findViewById(R.id.btn_common_bottom_right).performClick();
		assertFalse(input.isShowing());
		AppHost.waitFor("the 1055 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
	}
}
