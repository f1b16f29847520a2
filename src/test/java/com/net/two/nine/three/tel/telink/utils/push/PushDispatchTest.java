/*
 * Exercises how the app reacts to chat and call pushes, using a test server and Robolectric
 * shadows for power, the task list, telephony and notifications. setUp takes the server, sets the
 * phone up for "jp" and registers one receiver that adds every push, badge and delayed-message
 * broadcast to heard. broadcasts and lastBroadcast read that list, and message waits on it. Each
 * test fixes the screen state first (top task, interactive flag, call state) and only then binds
 * TalkService, so the dispatch sees that state. tearDown destroys whatever service a test bound.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.ChargeSelectActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.noti.InboundRemainNotification;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.noti.PushMessageNotification;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telink.server.Account;
import telink.server.CallPackets;
import telink.server.TalkServer;

/** Push dispatch and notifications (B3, B4): what each push shows, by screen state and type, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PushDispatchTest {

	/**
	 * The server each scenario sends chat messages and pushes through; set again in every setUp.
	 */
	private TalkServer server;
	private Application app;
	private NotificationManager nm;
	/**
	 * Null until a test binds TalkService; tearDown only destroys it when it is set.
	 */
	private TalkService service;

	/** Its pushes come by polling: a device without Google push. */
	@Rule
	public final AppHost.GooglePush googlePush = AppHost.GooglePush.none();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		AppHost.phoneIn("jp");
		app = RuntimeEnvironment.getApplication();
		// The tests look up this manager's posted notifications through its shadow, by each
		// notification's fixed id.
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One filter takes all three actions, so a single receiver fills heard and the tests tell
		// the kinds apart by action string.
		IntentFilter filter = new IntentFilter("TAG_TELINK_PUSH_NEW_MESSAGE");
		filter.addAction(NotiUtil.BADGE_ACTION_NAME);
		filter.addAction(TalkService.ACTION_DELAY_MESSAGE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, filter, Context.RECEIVER_EXPORTED);
	}

	/** The service ends with the test, its polling channel with it. */
	@After
	public void tearDown() {
		if (service != null)
			service.onDestroy();
	}

	/** Puts a screen on top of the device's task list, as Android reports it. */
	private void onTop(ComponentName top) {
		// The task's base and top are both the given component; setTasks replaces the whole list,
		// so the earlier top screen is gone.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The broadcasts heard, as a receiver of the app hears them (on the main looper). */
	private final List<Intent> heard = new ArrayList<Intent>();

	/**
	 * Counts heard intents whose action equals the given one, 0 when none match; action must not
	 * be null, since equals is called on it.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : heard)
			if (action.equals(i.getAction()))
				n++;
		return n;
	}

	/**
	 * Walks the whole list and keeps the latest match, so a later broadcast wins over an earlier
	 * one; null when none was heard.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : heard)
			if (action.equals(i.getAction()))
				last = i;
		return last;
	}

	/** Bo's message comes by the polling channel; waits until it is fetched and the dispatch is over. */
	private void message(Account from, Account me, String text) throws Exception {
		// The count is taken before sending, so the wait below only passes on a new push
		// broadcast, not on one left by an earlier message in the same test.
		int before = broadcasts("TAG_TELINK_PUSH_NEW_MESSAGE");
		server.chat.send(from.userId, me.userId, false, "1", text);
		// Both waits are needed: the broadcast alone does not show the fetch is done, while an
		// empty server queue for me does.
		AppHost.waitFor("the push for " + text, 15000, () -> broadcasts("TAG_TELINK_PUSH_NEW_MESSAGE") > before);
		AppHost.waitFor("the message fetched", 10000, () -> server.chat.queued(me.userId).isEmpty());
	}

	@Test
	public void chatPushShowsByScreenState() throws Exception {
		Account me = server.addPhoneAccount("9014410001", "JP", "Dispatch Me");
		Account bo = server.addPhoneAccount("9014410002", "JP", "Dispatch Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		// The launcher on top and a non-interactive screen, set before the service is bound, make
		// the first message a screen-off push.
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(false);
		service = AppHost.bindTalkService();

		// screen off: the notification, and the dialog over the lock screen; View opens Bo's room
		message(bo, me, "wake up");
		// Looked up by its fixed id, so a later push replaces this same notification.
		Notification n = shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID);
		assertEquals("wake up", n.tickerText.toString());
		assertEquals(bo.nickName, shadowOf(n).getContentTitle().toString());
		// With the screen off, the push also starts PushMessageDialog; this takes the intent it
		// was started with.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushMessageDialog.class.getName(), started.getComponent().getClassName());
		// Built from the started intent, as Android would open it; the content is waited for,
		// since it may not be set when setup returns.
		PushMessageDialog dialog = Robolectric.buildActivity(PushMessageDialog.class, started).setup().get();
		AppHost.waitFor("the dialog's text", 5000, () -> "wake up".equals(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString()));
		assertEquals(bo.nickName, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.btn_common_bottom_right).performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(bo.userId, view.getStringExtra("S"));
		assertEquals(331331, view.getIntExtra("I", 0));
		assertTrue(dialog.isFinishing());
		// the launcher badge counts the unread message
		AppHost.waitFor("the badge", 5000, () -> lastBroadcast(NotiUtil.BADGE_ACTION_NAME) != null);
		// The default of -1 makes a badge broadcast without a count fail rather than pass.
		assertEquals(1, lastBroadcast(NotiUtil.BADGE_ACTION_NAME).getIntExtra(NotiUtil.BADGE_COUNT, -1));

		// screen on, another screen of the app on top: the notification only
		shadowOf(pm).setIsInteractive(true);
		// The app's own main screen on top with the screen on, so the push counts as arriving in
		// the foreground.
		onTop(new ComponentName(app, MainFragmentActivity.class));
		// Clearing the first notification makes the lookup below find only the one the second push
		// posts.
		nm.cancelAll();
		message(bo, me, "see this");
		n = shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID);
		assertEquals("see this", n.tickerText.toString());
		// With 1 as the default, this holds if OUT_VALUE is 1 or absent, and fails for any other
		// value.
		assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("OUT_VALUE", 1));
		// No activity is started this time: the dialog is only for the screen-off case.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A second push over the open dialog, from someone unknown and with no name, shows the default title. */
	@Test
	public void dialogTitleFollowsEachPush() throws Exception {
		Account me = server.addPhoneAccount("9014410031", "JP", "Dialog Me");
		AppHost.signIn(me);
		// The first push carries a U name; the second below leaves U out.
		Intent first = new Intent(app, PushMessageDialog.class).putExtra("I", 331331).putExtra("S", "stranger-1")
				.putExtra("U", "Stranger One").putExtra("V", "first");
		ActivityController<PushMessageDialog> controller = Robolectric.buildActivity(PushMessageDialog.class, first).setup();
		TextView title = (TextView) controller.get().findViewById(R.id.tv_title);
		TextView content = (TextView) controller.get().findViewById(R.id.tv_content);
		AppHost.waitFor("the first push", 5000, () -> "first".equals(content.getText().toString()));
		assertEquals("Stranger One", title.getText().toString());
		// The dialog is paused around newIntent, as Android does for a running activity, so both
		// onNewIntent and the following onResume run.
		controller.pause();
		controller.newIntent(new Intent(app, PushMessageDialog.class).putExtra("I", 331331).putExtra("S", "stranger-2").putExtra("V", "second"));
		controller.resume();
		AppHost.waitFor("the second push", 5000, () -> "second".equals(content.getText().toString()));
		// With no U extra, the title falls back to "TELINK" and does not keep "Stranger One" from
		// the first push.
		assertEquals("TELINK", title.getText().toString());
	}

	@Test
	public void alertsOffShowNothingAndTheBadgeStopsAt99() throws Exception {
		Account me = server.addPhoneAccount("9014410011", "JP", "Quiet Me");
		Account bo = server.addPhoneAccount("9014410012", "JP", "Chatty Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		// The launcher on top, as in the screen-off case, so with alerts on a notification would
		// be expected.
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		// the user turned off Bo's alerts (what the room's 1335 with is_block 1 leaves)
		server.social.relation(me.userId, bo.userId).isAlarmOff = "1";
		service = AppHost.bindTalkService();

		// 100 messages: each push says AB "y", so none is shown; all come by 1331
		for (int i = 1; i <= 100; i++)
			server.chat.send(bo.userId, me.userId, false, "1", "ping " + i);
		SharedPreferences talk = app.getSharedPreferences("TALK", 0);
		// Three conditions: at least 100 delayed-message broadcasts, the queue for me empty and
		// the stored push count at 99; after 100 messages the count is 99, not 100.
		AppHost.waitFor("the messages fetched", 30000, () -> broadcasts(TalkService.ACTION_DELAY_MESSAGE) >= 100
				&& server.chat.queued(me.userId).isEmpty() && talk.getInt("IS_PUSH_COUNT", 0) == 99);
		assertEquals(99, lastBroadcast(NotiUtil.BADGE_ACTION_NAME).getIntExtra(NotiUtil.BADGE_COUNT, -1));
		// The badge broadcast also names this app's package.
		assertEquals(app.getPackageName(), lastBroadcast(NotiUtil.BADGE_ACTION_NAME).getStringExtra(NotiUtil.BADGE_PACKAGE_NAME));
		assertNull(shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID));
		// message() cannot be used in this test: it waits for a new-message broadcast, and with
		// alerts off none is ever sent.
		assertEquals(0, broadcasts("TAG_TELINK_PUSH_NEW_MESSAGE"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void callNoticesOpenTheCallTabAndThe050Screen() throws Exception {
		// An e-mail account for me, unlike the phone accounts of the other tests.
		Account me = server.addAccount("notice@mail.test", "noticePw1", "Notice Me");
		Account bo = server.addPhoneAccount("9014410022", "JP", "Calling Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		service = AppHost.bindTalkService();
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = controller.get();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		// Waits for the first contact sync before touching the tabs.
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk));
		onTop(main.getComponentName());
		// Moving to the Friends tab first means the Call tab can only be reached by the
		// notification tap below.
		AppHost.tap(main.findViewById(R.id.rl_main_menu_list));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		AppHost.waitFor("the Friends tab", 5000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_LIST);

		// Bo calls while I am on the phone: a missed call; its notification opens the Call tab
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook during Bo's call makes it busy, which the assertion below checks as BUSY, and
		// leads to a missed-call notification.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		CallPackets.Call missed = CallPackets.call(server, bo, me);
		AppHost.waitFor("the missed-call notification", 20000, () -> shadowOf(nm).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID) != null);
		assertEquals(CallPackets.State.BUSY, missed.state);
		// The call state is set back to idle before the tap.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The intent saved in the notification's PendingIntent, handed to the running main screen
		// as a new intent.
		Intent tap = shadowOf(shadowOf(nm).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID).contentIntent).getSavedIntent();
		controller.newIntent(tap);
		AppHost.waitFor("the Call tab", 5000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_CALL);
		// The chosen tab is also stored in TALK under MAIN_LAST_TAP_POSITION.
		assertEquals(MainFragmentActivity.FRAGMENT_CALL, talk.getInt("MAIN_LAST_TAP_POSITION", -1));

		// the 050 number's remaining period (60): its notice leads to the 050 renewal screen
		JSONObject remain = new JSONObject();
		// ret is put as a Long, the type json-simple gives to whole numbers.
		remain.put("ret", 1L);
		remain.put("M", "60");
		remain.put("MI", "7");
		remain.put("V", "Your 050 number ends in 7 days");
		// Queued on the server for me; it reaches the device by the polling channel.
		server.queuePush(me.userId, remain);
		AppHost.waitFor("the remaining-period notice", 15000, () -> shadowOf(nm).getNotification(InboundRemainNotification.NOTIFICATION_UNIQUE_ID) != null);
		Notification notice = shadowOf(nm).getNotification(InboundRemainNotification.NOTIFICATION_UNIQUE_ID);
		assertEquals("Your 050 number ends in 7 days", notice.tickerText.toString());
		// The notice's title is the app name, not a friend's nickname.
		assertEquals(main.getString(R.string.app_name), shadowOf(notice).getContentTitle().toString());
		// Drains the activities already started, so the lookup after newIntent returns only the
		// one the tap starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		controller.newIntent(shadowOf(notice.contentIntent).getSavedIntent());
		Intent charge = shadowOf(main).getNextStartedActivity();
		assertEquals(ChargeSelectActivity.class.getName(), charge.getComponent().getClassName());
		// The notice's tap opens ChargeSelectActivity in mode 2 with INTENT_DIRECT_GO_050 set.
		assertEquals(2, charge.getIntExtra("INTENT_CHARGE_MODE", 0));
		assertTrue(charge.getBooleanExtra("INTENT_DIRECT_GO_050", false));
	}
}
