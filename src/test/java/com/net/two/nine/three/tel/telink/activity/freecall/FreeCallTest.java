package com.net.two.nine.three.tel.telink.activity.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import telink.server.Account;
import telink.server.CallPackets;
import telink.server.SipGateway;
import telink.server.TalkServer;

/**
 * Free app-to-app calls (C3 out, C4 in) over the app's link to 9082 and the SIP gateway; the other
 * account is driven through the stand-in's CallPackets API.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCallTest {

	private TalkServer server;
	private SipGateway gateway;
	private TalkService service;

	/** Its pushes come by polling: a device without Google push. */
	@Rule
	public final AppHost.GooglePush googlePush = AppHost.GooglePush.none();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		gateway = SipGateway.of(server);
		AppHost.phoneIn("jp");
		// the rings and tones: short sounds the media player shadow can play
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static PlayOTOSQLiteExecute deviceDb() {
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
	}

	/** The main screen of a signed-in account, the service bound and the screen on top. */
	private MainFragmentActivity main(Account me) throws Exception {
		AppHost.signIn(me);
		service = AppHost.bindTalkService();
		return AppHost.mainOnTop();
	}

	/** Opens the screen that was started, with the service bound. */
	private static FreeCalling open(Intent intent) {
		assertNotNull("no screen started", intent);
		assertEquals(FreeCalling.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FreeCalling.class, intent).setup().get();
	}

	/** The friend's card from the photo of the friend's row in the call history, and its free-call button. */
	private FreeCalling callFromCard(MainFragmentActivity main, Account friend) throws InterruptedException {
		View[] pic = new View[1];
		AppHost.waitFor("the history row", 10000, () -> (pic[0] = AppHost.callLogView(main.getWindow().getDecorView(), R.id.iv_call_log_item_pic, friend.userId)) != null);
		pic[0].performClick();
		AppHost.waitFor("the friend's card", 5000, () -> ShadowDialog.getLatestDialog() instanceof DialogFriendsProfile
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals(friend.nickName, ((TextView) card.findViewById(R.id.tv_dial_profile_name)).getText().toString());
		AppHost.tap(card.findViewById(R.id.ll_dial_profile_free_call));
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** The type of the call's row in the chat with the friend (8 talked, 9 missed), or -1. */
	private static int loggedType(Account friend, CallPackets.Call call, ARIACipher cipher, Context context) {
		for (MsgInfo m : deviceDb().getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, context))
			if (m.getMsgId().equals(call.msgId))
				return m.getMsgType();
		return -1;
	}

	@Test
	public void freeCallOutConnectsAndHangsUp() throws Exception {
		Account me = AppHost.phoneAccount("Free Caller");
		Account bo = AppHost.phoneAccount("Free Bo");
		AppHost.befriend(me, bo);
		// an earlier free call with Bo in the call history
		AppHost.earlierCall(bo.userId, 3, false, bo.nickName);
		MainFragmentActivity main = main(me);
		AppHost.callHistoryTab(main);

		// 1600 asks for the call; Bo's phone rings, 1610 gives a SIP account, 1615 after REGISTER, 1640 and the INVITE
		FreeCalling screen = callFromCard(main, bo);
		AppHost.waitFor("the call request", 10000, () -> CallPackets.lastCall(server, me.userId) != null);
		CallPackets.Call call = CallPackets.lastCall(server, me.userId);
		assertEquals(me.userId, call.callerId);
		assertEquals(bo.userId, call.calleeId);
		assertEquals(CallPackets.State.CALLING, call.state);
		CallPackets.ring(call);
		AppHost.waitFor("the INVITE", 10000, () -> CallPackets.sip(call) != null);
		SipGateway.Call sip = CallPackets.sip(call);
		assertEquals(me.userId, sip.account.userId);
		assertTrue(gateway.isRegistered(sip.account.id));
		assertEquals(SipGateway.State.RINGING, sip.state);
		assertEquals(bo.nickName, ((TextView) screen.findViewById(R.id.tv_mvoip_name)).getText().toString());

		// Bo answers: the timer runs
		CallPackets.answer(call);
		AppHost.waitFor("the call to connect", 10000, () -> sip.state == SipGateway.State.CONNECTED && service.freeCallingMapper.useState == 3);
		TextView progress = (TextView) screen.findViewById(R.id.tv_mvoip_procces);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(progress.getText().toString(), progress.getText().toString().matches("\\d\\d:\\d\\d"));

		// hanging up: 1630 and BYE, the screen closes
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_hang_up));
		AppHost.waitFor("the call to end", 10000, () -> call.state == CallPackets.State.ENDED && sip.state == SipGateway.State.ENDED
				&& screen.isFinishing() && !service.freeCallingMapper.isCall && !gateway.isRegistered(sip.account.id));

		// Bo's phone is busy: 1610 with -529, the busy message
		Dialog before = ShadowDialog.getLatestDialog();
		FreeCalling busy = callFromCard(main, bo);
		AppHost.waitFor("the second call request", 10000, () -> CallPackets.lastCall(server, me.userId) != call);
		CallPackets.Call second = CallPackets.lastCall(server, me.userId);
		CallPackets.refuse(second);
		Dialog shown = AppHost.waitDialog("the busy message", before);
		assertEquals(busy.getString(R.string.exception_user_busy), AppHost.dialogText(shown));
		assertEquals(CallPackets.State.BUSY, second.state);
		shown.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the busy call to end", 10000, () -> busy.isFinishing() && !service.freeCallingMapper.isCall);
	}

	@Test
	public void freeCallOutOnWifiOnlyDevice() throws Exception {
		Account me = AppHost.phoneAccount("Wifi Caller");
		Account bo = AppHost.phoneAccount("Wifi Bo");
		AppHost.befriend(me, bo);
		AppHost.earlierCall(bo.userId, 3, false, bo.nickName);
		MainFragmentActivity main = main(me);
		AppHost.callHistoryTab(main);

		// a tablet on Wi-Fi: the device has no mobile network at all
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		// the call screen opens and asks for the call; hanging up closes it
		FreeCalling screen = callFromCard(main, bo);
		AppHost.waitFor("the call request", 10000, () -> CallPackets.lastCall(server, me.userId) != null);
		assertEquals(bo.userId, CallPackets.lastCall(server, me.userId).calleeId);
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_hang_up));
		AppHost.waitFor("the call to end", 10000, () -> screen.isFinishing() && !service.freeCallingMapper.isCall);
	}

	@Test
	public void freeCallOutHungUpBeforeTheReply() throws Exception {
		Account me = AppHost.phoneAccount("Misdial Caller");
		Account bo = AppHost.phoneAccount("Misdial Bo");
		AppHost.befriend(me, bo);
		AppHost.earlierCall(bo.userId, 3, false, bo.nickName);
		MainFragmentActivity main = main(me);
		AppHost.callHistoryTab(main);

		// a misdial: hanging up while the reply to 1600 (the call's id) is still on its way closes the screen
		CountDownLatch reply = CallPackets.hold1600 = new CountDownLatch(1);
		try {
			FreeCalling screen = callFromCard(main, bo);
			AppHost.waitFor("the call request", 10000, () -> CallPackets.lastCall(server, me.userId) != null);
			AppHost.tap(screen.findViewById(R.id.ll_mvoip_hang_up));
			AppHost.waitFor("the call to end", 10000, () -> screen.isFinishing() && !service.freeCallingMapper.isCall);
		} finally {
			CallPackets.hold1600 = null;
			reply.countDown();
		}
		// the late reply starts nothing again
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FreeCallingMapper.USER_STATE_NORMAL, service.freeCallingMapper.useState);
		assertFalse(service.freeCallingMapper.isCall);
	}

	@Test
	public void freeCallInRingsAnswersAndMissesWhenBusy() throws Exception {
		Account me = AppHost.phoneAccount("Free Callee");
		Account bo = AppHost.phoneAccount("Free Bo");
		AppHost.befriend(me, bo);
		MainFragmentActivity main = main(me);

		// push M=7 through the polling channel: 1645, then the ringing screen
		CallPackets.Call call = CallPackets.call(server, bo, me);
		Intent[] started = new Intent[1];
		AppHost.waitFor("the ringing screen", 20000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertTrue(started[0].getBooleanExtra("IS_INCALL", false));
		assertEquals(call.msgId, started[0].getStringExtra("MI"));
		FreeCalling screen = open(started[0]);
		View answer = screen.findViewById(R.id.ll_mvoip_answer);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(bo.nickName, ((TextView) screen.findViewById(R.id.tv_mvoip_name)).getText().toString());

		// 1605 rings, 1620 gives a SIP account, 1625 after REGISTER, Bo's INVITE; Answer accepts it
		AppHost.waitFor("the INVITE", 10000, () -> CallPackets.sip(call) != null && answer.hasOnClickListeners());
		SipGateway.Call sip = CallPackets.sip(call);
		assertEquals(CallPackets.State.RINGING, call.state);
		assertTrue(gateway.isRegistered(sip.account.id));
		assertEquals(me.userId, sip.account.userId);
		AppHost.tap(answer);
		AppHost.waitFor("the call to connect", 10000, () -> sip.state == SipGateway.State.CONNECTED && service.freeCallingMapper.useState == 3);

		// Bo hangs up: 1635, the app's BYE, the screen closes and the call is logged
		CallPackets.hangUp(call);
		AppHost.waitFor("the call to end", 10000, () -> call.state == CallPackets.State.ENDED && sip.state == SipGateway.State.ENDED
				&& screen.isFinishing() && !service.freeCallingMapper.isCall);
		ARIACipher cipher = new ARIACipher(main.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		assertEquals(8, loggedType(bo, call, cipher, main));

		// a call while the phone is busy: 1605 "2", a missed call in the log and its notification
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		CallPackets.Call missed = CallPackets.call(server, bo, me);
		AppHost.waitFor("the refusal", 20000, () -> missed.state == CallPackets.State.BUSY);
		AppHost.waitFor("the missed call", 10000, () -> loggedType(bo, missed, cipher, main) == 9);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor("the missed-call notification", 5000, () -> shadowOf(nm).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID) != null);
		assertEquals(main.getString(R.string.callhistory_missed_call), shadowOf(nm).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID).tickerText);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}
}
