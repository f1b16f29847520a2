/*
 * Drives an email-only account through the phone-verification screen reached from the main
 * screen's More tab, then checks the server account, the app's TALK preferences and the app's
 * friend table. The single test runs in a fixed order: sign in, wait for the first contact sync,
 * open verification, send a wrong code, then send the issued one. searchFriend reads the app's own
 * database, so the same address-book friend can be shown missing before the phone is registered
 * and present after it.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.shownDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** A8: an email-only account registers its phone from More › phone verification (1010, 1017, then the contact sync). */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberTest {

	@Test
	public void registerPhoneNumberFromMore() throws Exception {
		// The returned server is read directly by later assertions, for issued codes, account
		// fields and phone lookups.
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("phone-reg@mail.test", "phone-pw1", "Phone Reg");
		// The server holds the friend's number without a leading zero, while the contact added
		// below uses the dialled form with a zero and dashes, so the final wait passes only if the
		// sync relates the two forms.
		Account friend = server.addPhoneAccount("9012340802", "JPN", "Address Friend");
		// the address book: one contact, whose number belongs to the friend's account
		PhoneContacts.install();
		PhoneContacts.add("Address Friend", "090-1234-0802");
		AppHost.signIn(me);
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);

		// the main screen's first sync finds the contact but uploads nothing without a phone
		AppHost.bindTalkService();
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The wait needs both the first-sync flag and an empty dialog list, so no start-up dialog
		// is left open when the later dialog lookups run.
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk) && shownDialogs().isEmpty());
		// Null is the baseline: with no registered phone the sync uploads nothing, so the friend
		// is not stored yet.
		assertNull(searchFriend(friend));

		// More › phone verification
		AppHost.tap(main.findViewById(R.id.rl_main_menu_setting));
		View verify = main.findViewById(R.id.ll_more_auth_phone);
		AppHost.waitFor("the More tab", 10000, verify::isShown);
		assertEquals(main.getString(R.string.more_verify_phone), ((TextView) main.findViewById(R.id.tv_more_auth_phone)).getText().toString());
		verify.performClick();
		// The click only records an intent; Robolectric does not launch it, so the test builds
		// ChangePhoneNumber itself from that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangePhoneNumber.class.getName(), next.getComponent().getClassName());
		Activity change = Robolectric.buildActivity(ChangePhoneNumber.class, next).setup().get();

		// the number, confirmed: 1010 sends the code
		((EditText) change.findViewById(R.id.et_input_phone_phone_number)).setText("09012340801");
		change.findViewById(R.id.btn_input_phone_next).performClick();
		// The latest dialog is the number's confirmation; its OK sends the request that issues the
		// code.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		View codePage = change.findViewById(R.id.ll_input_auth_number);
		AppHost.waitFor("the code page", 10000, codePage::isShown);
		// Codes are looked up by the number without its leading zero: typed 09012340801 is found
		// under 9012340801.
		String code = server.lastCode("9012340801");
		assertNotNull(code);

		// a wrong code: 1017 -501 and its message; the phone stays unregistered
		EditText codeField = (EditText) change.findViewById(R.id.et_auth_number_certification_number);
		// The typed code always differs from the issued one: if the server sent 000000 the test
		// types 111111, otherwise it types 000000.
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		change.findViewById(R.id.btn_auth_number_next).performClick();
		Dialog error = AppHost.waitDialog("the wrong-code error", confirm);
		assertEquals(change.getString(R.string.reg_p_cert_num_err_desc2), ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
		error.findViewById(R.id.btn_ok).performClick();
		// A failed code must leave both the server account and the app's stored number empty.
		assertNull(me.phoneNum);
		assertEquals("", talk.getString("REG_PHONE_NUM", ""));

		// the server's code: the account has the phone, the app keeps it, and the sync uploads the contact
		codeField.setText(code);
		change.findViewById(R.id.btn_auth_number_next).performClick();
		// The screen finishing is the signal that verification succeeded.
		AppHost.waitFor("the screen to close", 10000, change::isFinishing);
		assertEquals("9012340801", me.phoneNum);
		assertEquals("JPN", me.location);
		assertEquals(me, server.accountByPhone("9012340801"));
		// The app keeps the number as typed, with its leading zero, while the server account holds
		// it without.
		assertEquals("09012340801", talk.getString("REG_PHONE_NUM", ""));
		// The app also records the SIM country as a two-letter code in the COMMON preferences.
		assertEquals("JP", change.getSharedPreferences("COMMON", 0).getString("SIM_SUB_CTR", ""));
		// No tap starts this sync; the wait polls the friend table until the friend appears or
		// 15000 ms pass.
		AppHost.waitFor("the friend found by the sync", 15000, () -> searchFriend(friend) != null);
		assertEquals("Address Friend", searchFriend(friend).getNickName());
	}

	/** The friend as the app's own database holds it, or null. */
	private static FRelationInfo searchFriend(Account a) {
		// Casts the application to reach its database helper and looks the friend up by the
		// server's userId; null means the friend is not stored.
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation().searchFriend(a.userId);
	}
}
