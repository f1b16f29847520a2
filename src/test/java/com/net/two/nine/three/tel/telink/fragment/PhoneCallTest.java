/*
 * Places a voice call from the dial pad of a phone account given a prepaid PIN. It checks the
 * credit in the title bar and that a number under three digits is refused. A valid number makes
 * the app start an ACTION_CALL whose number PhoneCallPackets.accessCall splits back into the user
 * ID and the international number, and the call is logged. After the PIN's credit is set to "0",
 * the same tap shows the no-credit dialog, dials nothing and adds no log entry. dial maps digit
 * characters to keys, and assertDialog waits for a dialog by its text and closes it.
 */
package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import telink.server.Account;
import telink.server.PhoneCallPackets;
import telink.server.TalkServer;

/** C1 voice mode and C11: a phone-number call from the dial pad through an access number, paid from prepaid credit. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	/**
	 * Indexed by digit value, so the order must run from the 0 key to the 9 key for dial to press
	 * the right keys.
	 */
	private static final int[] DIGITS = { R.id.ll_dial_center_dial_0, R.id.ll_dial_center_dial_1, R.id.ll_dial_center_dial_2,
			R.id.ll_dial_center_dial_3, R.id.ll_dial_center_dial_4, R.id.ll_dial_center_dial_5, R.id.ll_dial_center_dial_6,
			R.id.ll_dial_center_dial_7, R.id.ll_dial_center_dial_8, R.id.ll_dial_center_dial_9 };

	@Test
	public void voiceCallDialsTheAccessNumberWhileCreditLasts() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341301", "JPN", "Phone Call");
		// The PIN is kept because the test later changes its credit to empty the account.
		PhoneCallPackets.Pin pin = PhoneCallPackets.grantPin(server, me.userId, "ADVANCE", "Prepaid", "1234.5", 0, 30);
		AppHost.signIn(me);
		AppHost.bindTalkService();
		MainFragmentActivity main = AppHost.mainAfterSync();

		// the title bar shows the credit the purchase gave
		TextView money = (TextView) main.findViewById(R.id.tv_cm_title_bar_money);
		// A credit of "1234.5" must show as "C 1,234.50", with grouped thousands and two decimals.
		AppHost.waitFor("the credit", 10000, () -> money.getText().toString().equals("C 1,234.50"));

		AppHost.tap(main.findViewById(R.id.rl_main_menu_dial));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		// Both conditions are needed: the pager index alone does not prove the dial-open button is
		// in the layout yet.
		AppHost.waitFor("the call tab", 10000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_CALL
				&& main.findViewById(R.id.iv_dial_open) != null);
		AppHost.tap(main.findViewById(R.id.iv_dial_open));
		// Runs the tasks queued on the main looper so the pad is open before its button is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.ll_dial_center_dial_voice_call).isShown());

		// a number under 3 digits is refused
		dial(main, "12");
		AppHost.tap(main.findViewById(R.id.ll_dial_center_dial_voice_call));
		assertDialog(main.getString(R.string.limited_msg_phone_num));
		// Long-pressing back empties the entry, so the next number is not typed after the "12"
		// left from the refused attempt; the dialled-number check below depends on this.
		main.findViewById(R.id.btn_dial_center_back).performLongClick();

		// the server gives an access number and the phone dials it; the call goes in the history
		dial(main, "08011112222");
		AppHost.tap(main.findViewById(R.id.ll_dial_center_dial_voice_call));
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable; the poll also removes the intent from the queue.
		Intent[] dialled = new Intent[1];
		AppHost.waitFor("the access number call", 10000, () -> (dialled[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, dialled[0].getAction());
		// The part of the call's URI after its scheme is the access number the app dialled.
		String access = dialled[0].getData().getSchemeSpecificPart();
		assertEquals(me.userId, PhoneCallPackets.accessCall(access)[0]);
		// 08011112222 becomes 818011112222: the leading 0 is dropped and 81 is put in front.
		assertEquals("818011112222", PhoneCallPackets.accessCall(access)[1]);
		GlobalSQLiteExecute global = new GlobalSQLiteExecute(main);
		List<CallLogInfo> log = global.getCallLogInfo();
		// The log keeps the number as typed, in local form, not the international one sent for the
		// call.
		assertEquals("08011112222", log.get(0).phoneNumber);
		assertEquals(2, log.get(0).callType);
		assertEquals("JPN", log.get(0).nationUniqueId);

		// with the credit spent, the server's -711 offers the charge screen
		pin.credit = "0";
		AppHost.tap(main.findViewById(R.id.ll_dial_center_dial_voice_call));
		assertDialog(main.getString(R.string.cm_p_no_credit_error));
		// No call is started and the log still has the one earlier entry, so a refused call is not
		// logged.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals(1, global.getCallLogInfo().size());
		global.close();
	}

	/**
	 * c - '0' turns '0' to '9' into 0 to 9; any other character gives an index outside DIGITS, for
	 * example '+' gives -5, and throws.
	 */
	private static void dial(MainFragmentActivity main, String number) {
		for (char c : number.toCharArray())
			AppHost.tap(main.findViewById(DIGITS[c - '0']));
	}

	/** Waits for the dialog showing the text (a progress dialog may come first), then closes it. */
	private static void assertDialog(String text) throws InterruptedException {
		// A progress dialog shown first does not hold the text, so the wait keeps polling until
		// the latest dialog is the one that does.
		AppHost.waitFor("the dialog: " + text, 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && AppHost.shownTexts(d.getWindow().getDecorView()).contains(text);
		});
		ShadowDialog.getLatestDialog().dismiss();
	}
}
