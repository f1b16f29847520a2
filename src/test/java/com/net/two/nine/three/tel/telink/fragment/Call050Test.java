package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCalling;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import telink.server.Account;
import telink.server.PhoneCallPackets;
import telink.server.SipGateway;
import telink.server.TalkServer;

/** C1 050 mode and C2: a data call from the user's 050 number through the SIP gateway. */
@RunWith(RobolectricTestRunner.class)
public class Call050Test {

	@Test
	public void dataCallConnectsSendsDtmfAndHangsUp() throws Exception {
		TalkServer server = AppHost.server();
		SipGateway gateway = SipGateway.of(server);
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341302", "JPN", "Data Call");
		me.authId = "data.call@mail.example";
		me.password = "secret12";
		// The credit of 500 is what the later balance "C 499.80" is taken from.
		PhoneCallPackets.grantPin(server, me.userId, "ADVANCE", "Prepaid", "500", 0, 30);
		PhoneCallPackets.grant050(server, me.userId, "5012341302", 30);
		AppHost.signIn(me);
		AppHost.playableSound(R.raw.calling);
		AppHost.bindTalkService();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk));
		// 1070 is only tried once the 050 number has reached the preferences.
		AppHost.waitFor("the 050 number", 10000, () -> "5012341302".equals(talk.getString("USER_PHONE_050", "")));
		// Screens started during sign-in and sync are drained, so the next one taken is the call
		// screen.
		while (shadowOf(main).getNextStartedActivity() != null)
			;

		AppHost.tap(main.findViewById(R.id.rl_main_menu_dial));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		AppHost.waitFor("the call tab", 10000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_CALL
				&& main.findViewById(R.id.iv_dial_open) != null);
		AppHost.tap(main.findViewById(R.id.iv_dial_open));
		shadowOf(Looper.getMainLooper()).idle();
		// The keys dial "031234"; the gateway sees "8131234", with the leading 0 dropped and 81
		// put in front.
		for (int digit : new int[] { R.id.ll_dial_center_dial_0, R.id.ll_dial_center_dial_3, R.id.ll_dial_center_dial_1,
				R.id.ll_dial_center_dial_2, R.id.ll_dial_center_dial_3, R.id.ll_dial_center_dial_4 })
			AppHost.tap(main.findViewById(digit));

		// 1070 gives a SIP account; the call screen registers, invites and the line answers
		AppHost.tap(main.findViewById(R.id.ll_dial_center_dial_data_call));
		MvoipCalling screen = openCallScreen(main);
		AppHost.waitFor("the call to connect", 10000, () -> gateway.lastCallOfUser(me.userId) != null
				&& gateway.lastCallOfUser(me.userId).state == SipGateway.State.CONNECTED);
		SipGateway.Call call = gateway.lastCallOfUser(me.userId);
		assertEquals("8131234", call.callee);
		// The SIP account stays registered while the call is up.
		assertTrue(gateway.isRegistered(call.account.id));
		GlobalSQLiteExecute global = new GlobalSQLiteExecute(main);
		// The newest call log row has type 5.
		assertEquals(5, global.getCallLogInfo().get(0).callType);
		global.close();
		TextView progress = (TextView) screen.findViewById(R.id.tv_mvoip_procces);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(progress.getText().toString(), progress.getText().toString().matches("\\d\\d:\\d\\d"));

		// the keypad sends DTMF as SIP INFO
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_dial_on));
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_dial_5));
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_dial_sharp));
		// The digits arrive in the order typed.
		AppHost.waitFor("the digits", 5000, () -> call.dtmf.toString().equals("5#"));
		// the app has handled the gateway's answers to both: one handled between the hang-up and its BYE would make
		// the hang-up a bare unregister (SipProvider.endCall sets UNREGIST before its BYE runs, processMessage acts on it)
		AppHost.waitFor("the answers to the digits", 5000,
				() -> ShadowLog.getLogsForTag("TTTTTT").stream().filter(l -> l.msg.equals("requestMethod :: INFO")).count() >= 2);

		// a call of 1½ minutes, charged as 2
		call.answeredAt -= 90000;
		// hanging up sends BYE, unregisters and closes the screen
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_hang_up));
		AppHost.waitFor("the call to end", 10000, () -> call.state == SipGateway.State.ENDED && !gateway.isRegistered(call.account.id)
				&& screen.isFinishing());
		// the call is charged 2 minutes at the rates table's JP data call landline price 0.10: the usage page
		// lists it, and a newly opened main screen shows the 500 credit less 0.20
		MainFragmentActivity after = AppHost.mainAfterSync();
		AppHost.tap(after.findViewById(R.id.rl_main_menu_dial));
		TextView money = (TextView) after.findViewById(R.id.tv_cm_title_bar_money);
		// The balance is shown with a "C " prefix and two decimals.
		AppHost.waitFor("the credit less the call", 10000, () -> money.isShown() && money.getText().toString().equals("C 499.80"));
		String usage = usageHistory(after);
		assertTrue(usage, usage.contains(" 8131234 2 min 0.20 credits."));

		// a busy line: the gateway refuses, the call screen ends the call
		gateway.setBusy("8131234", true);
		// The finally sets the line free again even when a wait fails.
		try {
			AppHost.tap(main.findViewById(R.id.ll_dial_center_dial_data_call));
			MvoipCalling busy = openCallScreen(main);
			// The earlier connected call is excluded, so only the new refused call ends the wait.
			AppHost.waitFor("the refusal", 10000, () -> gateway.lastCallOfUser(me.userId) != call
					&& gateway.lastCallOfUser(me.userId).state == SipGateway.State.REFUSED);
			SipGateway.Call refused = gateway.lastCallOfUser(me.userId);
			AppHost.waitFor("the screen to close", 10000, () -> busy.isFinishing() && !gateway.isRegistered(refused.account.id));
		} finally {
			gateway.setBusy("8131234", false);
		}
	}

	/** Opens the usage history from the main screen's right menu; returns the page it loads. */
	private static String usageHistory(MainFragmentActivity main) throws Exception {
		AppHost.tap(main.findViewById(R.id.ll_cm_title_bar_right_2));
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_call_menu_right);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((RightSlideItem) items.getAdapter().getItem(i)).itemResId == R.drawable.settings_ico_pay_history)
				items.performItemClick(null, i, i);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
		Robolectric.buildActivity(CommonWebView.class, page).setup();
		// The page is fetched with the same URL and POST body the web view was given.
		return AppHost.post(page.getStringExtra(CommonWebView.INTENT_URL), page.getStringExtra(CommonWebView.INTENT_POST), 200);
	}

	/** Opens the call screen the dial pad started. */
	private static MvoipCalling openCallScreen(MainFragmentActivity main) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The intent is stored by the poll that takes it off the queue.
		AppHost.waitFor("the call screen", 10000, () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(MvoipCalling.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(MvoipCalling.class, started[0]).setup().get();
	}
}
