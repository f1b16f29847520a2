/*
 * Changes an email account's password from AccountInfoActivity. Its password entry shows a
 * DialogEditTextInput for the current password. A wrong one brings a toast and a fresh dialog, and
 * the right one starts ChangePassWordActivity. That screen's submit updates the password held on
 * the server's Account and finishes with a toast. Because retries use the same dialog class,
 * passwordDialog tells the new dialog from the old one by reference.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Changing the password from Account info: 1075 checks the old one, ChangePassWordActivity sends 1040. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Test
	public void changePasswordFromAccountInfo() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("change-pw@mail.test", "old-pass1", "Password Changer");
		AppHost.signIn(me);

		Activity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		AppHost.tap(info.findViewById(R.id.ll_account_info_pw_auth));

		// a wrong old password: 1075 -517, its message, and the password is asked again
		Dialog ask = passwordDialog(null);
		((EditText) ask.findViewById(R.id.et_edittext_dialog)).setText("not-my-pass");
		ask.findViewById(R.id.btn_common_bottom_right).performClick();
		// Passing the first dialog makes the wait ignore it until a different one is showing.
		Dialog again = passwordDialog(ask);
		assertEquals(info.getString(R.string.membership_leave_p_password_wrong_msg), ShadowToast.getTextOfLatestToast());
		// The server's record keeps the old password after the refused attempt.
		assertEquals("old-pass1", me.password);

		// the right one opens ChangePassWordActivity
		((EditText) again.findViewById(R.id.et_edittext_dialog)).setText("old-pass1");
		again.findViewById(R.id.btn_common_bottom_right).performClick();
		// peek leaves the intent queued so getNextStartedActivity can take it next.
		AppHost.waitFor("the change password screen", 10000, () -> shadowOf(info).peekNextStartedActivity() != null);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ChangePassWordActivity.class.getName(), next.getComponent().getClassName());

		Activity change = Robolectric.buildActivity(ChangePassWordActivity.class, next).setup().get();
		((EditText) change.findViewById(R.id.et_change_pass_word)).setText("newPass22");
		((EditText) change.findViewById(R.id.et_change_confirm_pass_word)).setText("newPass22");
		AppHost.tap(change.findViewById(R.id.btn_common_bottom_right));
		// Finishing is the sign that the reply arrived; the waits give up after 10000 ms.
		AppHost.waitFor("the 1040 reply", 10000, change::isFinishing);
		assertEquals(change.getString(R.string.mpage_p_changed_pw), ShadowToast.getTextOfLatestToast());
		// The server's account record now holds the new password.
		assertEquals("newPass22", me.password);
	}

	/** Waits for the password dialog shown after the given one. */
	private static Dialog passwordDialog(Dialog before) throws InterruptedException {
		// getLatestDialog is read afresh on each poll, so the wait ends once a newer input dialog
		// is up and showing.
		AppHost.waitFor("the password dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogEditTextInput
				&& ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.et_edittext_dialog).isShown());
		return d;
	}
}
