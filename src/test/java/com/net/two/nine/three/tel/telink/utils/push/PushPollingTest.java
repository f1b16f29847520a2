package com.net.two.nine.three.tel.telink.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.receiver.GCMReceiver;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.noti.PushMessageNotification;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import telink.server.Account;
import telink.server.CallPackets;
import telink.server.Chat;
import telink.server.TalkServer;

/**
 * Push intake (B2): with no GCM, the service's PushMessagePolling hears the UDP signal, fetches the
 * push over TCP and the message comes by 1331; with GCM, the push comes through GCMReceiver; pushes
 * handed to TalkService in a burst are coalesced.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPollingTest {

	private TalkService service;

	/**
	 * Each test chooses with or without Google push through this rule.
	 */
	@Rule
	public final AppHost.GooglePush googlePush = new AppHost.GooglePush();

	/** The service ends with the test, its polling channel with it. */
	@After
	public void tearDown() {
		if (service != null)
			service.onDestroy();
	}

	/** The rows the device holds for a friend's 1:1 chat. */
	private static List<MsgInfo> rows(Account friend) {
		Application app = RuntimeEnvironment.getApplication();
		// The rows are decrypted with a cipher built from the app's own DBEN_KEY, read from the
		// same "TALK" preferences the app writes.
		ARIACipher cipher = new ARIACipher(app.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		// At most 50 rows are read, which is well above what any test here stores.
		return ((CalviviaTalkApplication) app).getPlayotoSql().getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, app);
	}

	private static boolean holds(Account friend, String msgId, int type, String text) {
		for (MsgInfo m : rows(friend))
			if (msgId.equals(m.getMsgId()))
				return m.getMsgType() == type && (text == null || text.equals(m.getMsgContent()));
		return false;
	}

	/** Another app on top: this one is in the background. */
	static void inBackground() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void messageInBackgroundArrivesByPolling() throws Exception {
		// Google push is turned off before anything starts, so the service takes the polling path.
		googlePush.off();
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9014400001", "JP", "Polling Me");
		Account bo = server.addPhoneAccount("9014400002", "JP", "Polling Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		inBackground();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// a mistake: Bo called and hung up while the service was down; its push waited, and once the
		// service registers, the call is over (1645 -527): a missed call in Bo's chat, no call screen
		CallPackets.Call gone = CallPackets.call(server, bo, me);
		// The hang-up happens before the service binds, so the push waits until the call is
		// already over.
		CallPackets.hangUp(gone);
		service = AppHost.bindTalkService();
		// Type 9 is the missed-call row in the chat. The text message below is type 1.
		AppHost.waitFor("the missed call", 15000, () -> holds(bo, gone.msgId, 9, null));
		// No call screen is started for a call that has already ended.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Bo writes while the app is in the background: no chat link, so the message waits for 1331
		// and a push waits on the polling channel
		Chat.Message m = server.chat.send(bo.userId, me.userId, false, "1", "are you there?");
		AppHost.waitFor("the message fetched", 15000, () -> holds(bo, m.msgId, 1, "are you there?"));
		// The acknowledgement can land after the row is stored, so it gets its own wait.
		AppHost.waitFor("the acknowledgement", 5000, () -> server.chat.queued(me.userId).isEmpty());
		assertEquals(Chat.RECEIVED, server.chat.state(m.msgId, me.userId));

		// the notification names the friend and shows the text; it opens Bo's room from the main screen
		AppHost.waitFor("the notification", 5000, () -> shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID) != null);
		Notification n = shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID);
		assertEquals("are you there?", n.tickerText.toString());
		assertEquals(bo.nickName, shadowOf(n).getContentTitle().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainFragmentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bo.userId, open.getStringExtra("S"));
		assertEquals(331331, open.getIntExtra("I", 0));
		// In the background the intent carries -1, unlike the on-top case in PushDispatchTest.
		assertEquals(-1, open.getIntExtra("OUT_VALUE", 1));
	}

	@Test
	public void messageInBackgroundArrivesThroughGoogle() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9014400021", "JP", "Google Me");
		Account bo = server.addPhoneAccount("9014400022", "JP", "Google Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// started as a user does: the loading screen registers with Google push, and the main
		// screen's session (1020) gives the stand-in the registration id as the push token
		AppHost.openMain();
		String token = app.getSharedPreferences("TALK", 0).getString("PUSH_TOKEN", "");
		AppHost.waitFor("the push token on the stand-in", 10000, () -> !token.isEmpty() && token.equals(server.account(me.userId).pushToken));
		// the running service, as a screen binds it
		app.bindService(new Intent(app, TalkService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((TalkService.TalkLocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		AppHost.waitFor("the service", 5000, () -> service != null);
		// Services started so far are drained, so the next one read is the start from GCMReceiver.
		while (shadowOf(app).getNextStartedService() != null)
			;

		// Bo writes while the app is in the background: Google brings the push, GCMReceiver starts
		// the service with it; nothing came by polling
		inBackground();
		Chat.Message m = server.chat.send(bo.userId, me.userId, false, "1", "still up?");
		// A one-element array lets the lambda keep the intent it found.
		Intent[] start = { null };
		AppHost.waitFor("the push from GCMReceiver", 15000, () -> (start[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(TalkService.ACTION_PUSH_MESSAGE, start[0].getAction());
		assertEquals(bo.userId, start[0].getStringExtra("S"));
		assertEquals("still up?", start[0].getStringExtra("V"));
		assertNull(shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID));
		// The push alone neither notifies nor stores a row. Both wait for the service.
		assertTrue(rows(bo).isEmpty());

		// the service takes it as Android hands it over: the message comes by 1331 and is notified
		service.onStartCommand(start[0], 0, 1);
		AppHost.waitFor("the message fetched", 15000, () -> holds(bo, m.msgId, 1, "still up?"));
		AppHost.waitFor("the notification", 5000, () -> shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID) != null);
		assertEquals("still up?", shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID).tickerText.toString());
	}

	/** What GCM would deliver for one chat message from the friend. */
	private static Intent gcm(Account from, String text) {
		Intent i = new Intent(GCMReceiver.ACTION_RECEIVE);
		// These are the extras GCMReceiver reads for one chat message, set as it expects them.
		i.putExtra("M", "1");
		i.putExtra("I", "2");
		i.putExtra("S", from.userId);
		i.putExtra("U", from.nickName);
		i.putExtra("V", text);
		return i;
	}

	@Test
	public void pushesInABurstAreCoalesced() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9014400011", "JP", "Burst Me");
		Account bo = server.addPhoneAccount("9014400012", "JP", "Burst Bo");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		inBackground();
		service = AppHost.bindTalkService();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// three pushes within the 2 s window: the first is shown at once, the second gives way to
		// the third, which is shown 500 ms later
		String[] texts = { "one", "two", "three" };
		for (int i = 0; i < texts.length; i++) {
			app.sendBroadcast(gcm(bo, texts[i]));
			// Idling runs GCMReceiver, which records a service start carrying PUSH_MESSAGE.
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertTrue(start.getBooleanExtra("PUSH_MESSAGE", false));
			// Each call gets its own start id, as Android gives.
			service.onStartCommand(start, 0, i + 1);
			if (i == 0)
				assertEquals("one", shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID).tickerText.toString());
		}
		// Within the window only the first push has been broadcast. The second was replaced by the
		// third.
		assertEquals(1, count(app, "TAG_TELINK_PUSH_NEW_MESSAGE"));
		// 500 ms after the third push, the deferred one is shown and broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("three", shadowOf(nm).getNotification(PushMessageNotification.NOTIFICATION_UNIQUE_ID).tickerText.toString());
		assertEquals(2, count(app, "TAG_TELINK_PUSH_NEW_MESSAGE"));
	}

	private static int count(Application app, String action) {
		int n = 0;
		// Counts every broadcast the app sent, whether or not a receiver heard it.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				n++;
		return n;
	}
}
