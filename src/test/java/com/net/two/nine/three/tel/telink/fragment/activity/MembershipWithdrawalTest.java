/*
 * Walks the account-deletion screen through its pages. The reasons list comes from 1037; a submit
 * with no reason is refused; then a reason is picked and the agreement and password page is filled
 * in. The done page appears once 1035 removes the account from the server. Tapping next there
 * clears the registration flag and closes the screen. A fresh launch must then leave no stored ids
 * and reset the remove-data flag before the login button shows. The same bottom-right button
 * advances every page, so the page shown decides what each tap does.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Deleting the account: 1037 reasons, 1035 on the stand-in, then the app's data is cleared on the next start. */
@RunWith(RobolectricTestRunner.class)
public class MembershipWithdrawalTest {

	@Test
	public void deleteAccountClearsAppData() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// The password given here is the one typed later on the password page.
		Account me = server.addAccount("withdraw@mail.test", "leavePw1", "Leaving User");
		AppHost.signIn(me);

		Activity leave = Robolectric.buildActivity(MembershipWithrawal.class).setup().get();
		ListView reasons = (ListView) leave.findViewById(R.id.lv_membership_withdrawal);
		AppHost.waitFor("the reasons of 1037", 10000, () -> reasons.getAdapter() != null && !AppHost.shownTexts(reasons).isEmpty());
		List<String> shown = AppHost.shownTexts(reasons);
		// The server supplies five reasons, and two of them are checked by their text.
		assertEquals(5, reasons.getAdapter().getCount());
		assertTrue(shown.containsAll(Arrays.asList("I do not use the app any more", "Other reason")));

		// no reason chosen: refused before sending
		AppHost.tap(leave.findViewById(R.id.btn_common_bottom_right));
		assertEquals(leave.getString(R.string.select_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(reasons.isShown());

		// Child 1 is the second row; its child index equals its list position only because the
		// list has not scrolled.
		reasons.performItemClick(reasons.getChildAt(1), 1, reasons.getAdapter().getItemId(1));
		AppHost.tap(leave.findViewById(R.id.btn_common_bottom_right));
		// The reason page is replaced by the agreement and password page before anything is sent.
		assertTrue(leave.findViewById(R.id.ll_membership_withdrawal_page_1).isShown());
		shadowOf(Looper.getMainLooper()).idle(); // the layout pass of the new page
		AppHost.tap(leave.findViewById(R.id.iv_membership_withdrawal_agree));
		((EditText) leave.findViewById(R.id.et_membership_withdrawal_password)).setText("leavePw1");
		AppHost.tap(leave.findViewById(R.id.btn_common_bottom_right));
		View done = leave.findViewById(R.id.ll_membership_withdrawal_page_2);
		AppHost.waitFor("the 1035 reply", 10000, done::isShown);
		// Both lookups must miss, by user id and by the email used as auth id.
		assertNull(server.account(me.userId));
		assertNull(server.accountByAuthId("withdraw@mail.test"));

		// done: the registration is dropped and every screen closes
		AppHost.tap(leave.findViewById(R.id.btn_enter_info_next));
		AppHost.waitFor("the screen to close", 5000, leave::isFinishing);
		SharedPreferences talk = leave.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		// Passing true as the default makes the check fail unless the flag was actually written as
		// false.
		assertFalse(talk.getBoolean("IS_REGIST_TELINK2", true));

		// the next start clears the app's data and shows the first screen
		Activity loading = AppHost.launch().get();
		View logIn = loading.findViewById(R.id.btn_login);
		AppHost.waitFor("the first screen", 10000, logIn::isShown);
		// The stored user id and auth id must both be gone once the first screen appears.
		assertNull(talk.getString("USER_ID_TELINK2", null));
		assertNull(talk.getString("AUTH_ID_TELINK2", null));
		assertFalse(talk.getBoolean("IS_REMOVE_DATA", false));
	}
}
