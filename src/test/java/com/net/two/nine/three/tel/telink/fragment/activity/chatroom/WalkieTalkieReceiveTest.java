/*
 * Robolectric tests in which the server from AppHost opens walkie-talkie rooms to the signed-in
 * account. The app, which gets pushes by polling here, then starts the invitation screen, and each
 * test taps through it and the session screen it leads to. Every test signs in, reports the main
 * screen as the top task and gets the talk service before it starts a room. Results are read from
 * four places: the room's state for each user on the server, the flags on the service's
 * walkieTalkieMapper, call-log rows in the app's database, and the dialogs and notifications
 * Robolectric records. setUp gives every test a fresh server, Walkie helper and Application.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogNormal;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogNotFriend;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;
import telink.server.Walkie;

/**
 * A walkie-talkie invitation (W4): another account opens a session with me, the stand-in queues
 * push M=30, and the app's push polling (UDP 9302, TCP 9202) fetches it: the invitation screen,
 * its OK and Cancel, and the busy answer; then, in the session joined from it, the member menus
 * and the end (W5).
 */
@RunWith(RobolectricTestRunner.class)
public class WalkieTalkieReceiveTest {

	/**
	 * Server for this test. The Walkie helper and the social groups are built on it, and the block
	 * and friend checks read its relations.
	 */
	private TalkServer server;
	private Walkie walkie;
	private Application app;

	/** Its pushes come by polling: a device without Google push. */
	@Rule
	public final AppHost.GooglePush googlePush = AppHost.GooglePush.none();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		// Starts and ends rooms on the server, and each Room reports a user's state as IN or OUT.
		walkie = Walkie.of(server);
		app = RuntimeEnvironment.getApplication();
		AppHost.phoneIn("jp");
		// Every data source the app's MediaPlayer opens gets media info: 100 ms long, with no
		// preparation delay. Without a provider the shadow has no info for the app's sound
		// sources.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** What Android reports as the top task: the main screen. */
	private void topTask() {
		// Called after sign-in and before any room starts, in every test.
		AppHost.topTask(new ComponentName(app, MainFragmentActivity.class));
	}

	/**
	 * Reads the whole call log from the global database on each call and keeps the rows for this
	 * friend that are walkie-talkie rows of the given calling type. The result is empty if there
	 * are none. Rows are written in the background, so the tests poll the size rather than read it
	 * once.
	 */
	private static List<CallLogInfo> walkieRows(String fId, int callingType) {
		List<CallLogInfo> rows = new ArrayList<CallLogInfo>();
		for (CallLogInfo c : ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getGlobalSql().getCallLogInfo())
			if (fId.equals(c.fId) && c.callType == CallLogInfo.CALL_TYPE_WALKIE_TALKIE && c.callingType == callingType)
				rows.add(c);
		return rows;
	}

	/** The screen the push opened. */
	private WalkieTalkieReceive invitation() throws InterruptedException {
		// A one-element array, so the lambda can hand back the intent it takes off the queue.
		Intent[] started = { null };
		// getNextStartedActivity removes the intent it returns, so each invitation is taken only
		// once, and the next call waits for a new one. The wait allows 15 s because the push
		// arrives by polling.
		AppHost.waitFor("the invitation screen", 15000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WalkieTalkieReceive.class.getName(), started[0].getComponent().getClassName());
		// The shadow only records the intent. setup() builds the screen and takes it through
		// create, start and resume.
		return Robolectric.buildActivity(WalkieTalkieReceive.class, started[0]).setup().get();
	}

	@Test
	public void anInvitationIsAnsweredOrMissedWhenBusy() throws Exception {
		Account me = AppHost.phoneAccount("Wal Receive");
		Account bo = AppHost.phoneAccount("Wal Bo");
		// Bo is already a friend on the device, so his name is on the invitation at once, with no
		// wait, unlike the stranger in the next test.
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		AppHost.signIn(me);
		topTask();
		TalkService service = AppHost.bindTalkService();

		// Cancel: 1705 "1", a missed row; the stand-in has me out
		Walkie.Room first = walkie.start(bo, me);
		WalkieTalkieReceive ask = invitation();
		assertEquals(bo.nickName, ((TextView) ask.findViewById(R.id.tv_walkie_name)).getText().toString());
		AppHost.tap(ask.findViewById(R.id.ll_walkie_cancel));
		// Both must hold: the server has me out of the room, and the invitation screen is closing.
		AppHost.waitFor("the refusal", 10000, () -> Walkie.OUT.equals(first.state(me.userId)) && ask.isFinishing());
		// Exactly one missed row, from this first room.
		AppHost.waitFor("the missed row", 5000, () -> walkieRows(bo.userId, CallLogInfo.CALLING_TYPE_MISSED).size() == 1);

		// OK: an incoming row, and the session screen joins with 1705 "2"
		Walkie.Room second = walkie.start(bo, me);
		WalkieTalkieReceive ask2 = invitation();
		AppHost.tap(ask2.findViewById(R.id.ll_walkie_ok));
		// Checked right after the tap, with no wait: the screen finishes as part of the OK click.
		assertTrue(ask2.isFinishing());
		Intent join = shadowOf(ask2).getNextStartedActivity();
		assertNotNull(join);
		WalkieTalkie screen = Robolectric.buildActivity(WalkieTalkie.class, join).setup().get();
		// The server has me in the room and the service marks the session as accepted.
		AppHost.waitFor("me in the room", 10000, () -> Walkie.IN.equals(second.state(me.userId)) && service.walkieTalkieMapper.isAccept);
		assertEquals(second.roomId, service.walkieTalkieMapper.roomId);
		AppHost.waitFor("the session view", 5000, () -> screen.findViewById(R.id.rl_base_1).getVisibility() == View.VISIBLE);
		// The accepted invitation adds one incoming row. The missed count from the first room is
		// not re-checked here.
		assertEquals(1, walkieRows(bo.userId, CallLogInfo.CALLING_TYPE_INCOMING).size());
		AppHost.tap(screen.findViewById(R.id.iv_walkie_talkie_exit));
		// OK on the leave confirmation opened by the exit button.
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitForWithClock("the session to end", 10000, () -> screen.isFinishing() && !service.walkieTalkieMapper.isWalkieTalkie);
		assertEquals(Walkie.OUT, second.state(me.userId));

		// busy on a phone call: refused at once with 1705 "1", a missed row and its notification
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Walkie.Room third = walkie.start(bo, me);
		// No invitation screen is taken here, and the server alone shows the refusal.
		AppHost.waitFor("the busy refusal", 15000, () -> Walkie.OUT.equals(third.state(me.userId)));
		// Two missed rows: the one from the first room plus this one.
		AppHost.waitFor("the second missed row", 5000, () -> walkieRows(bo.userId, CallLogInfo.CALLING_TYPE_MISSED).size() == 2);
		Notification missed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID);
		assertNotNull(missed);
		assertEquals(app.getString(R.string.wktk_missed), missed.tickerText.toString());
		// Null: the busy invitation started no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** OK on the invitation: the session screen, joined. */
	private WalkieTalkie joinFrom(WalkieTalkieReceive ask, TalkService service, Walkie.Room room, String me) throws InterruptedException {
		AppHost.tap(ask.findViewById(R.id.ll_walkie_ok));
		WalkieTalkie screen = Robolectric.buildActivity(WalkieTalkie.class, shadowOf(ask).getNextStartedActivity()).setup().get();
		AppHost.waitFor("me in the room", 10000, () -> Walkie.IN.equals(room.state(me)) && service.walkieTalkieMapper.isAccept
				&& screen.findViewById(R.id.rl_base_1).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void aStrangerIsBlockedAddedAndLeft() throws Exception {
		Account me = AppHost.phoneAccount("Wal Member");
		Account dan = AppHost.phoneAccount("Wal Dan");
		AppHost.signIn(me);
		topTask();
		TalkService service = AppHost.bindTalkService();
		// Dan is not a friend on the device.
		Walkie.Room room = walkie.start(dan, me);
		WalkieTalkieReceive ask = invitation();
		// the stranger is looked up (1230) for his name
		AppHost.waitFor("Dan's name", 10000, () -> dan.nickName.equals(((TextView) ask.findViewById(R.id.tv_walkie_name)).getText().toString()));
		WalkieTalkie screen = joinFrom(ask, service, room, me.userId);
		// The local friend table. Both block and add are checked here as well as on the server.
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) app).getPlayotoSql().getExecuteFRelation();

		// not a friend: the menu offers block (1205) and add (1210)
		android.app.Dialog menu = WalkieTalkieTest.tapMember(screen, service.walkieTalkieMapper, dan.userId);
		assertTrue(menu instanceof DialogNotFriend);
		// The not-friend menu's third item blocks.
		menu.findViewById(R.id.tv_popup_not_friend_3).performClick();
		// Blocked on both sides: the server relation's isBlock is "1", and the local row's
		// getIsBlock() is 1.
		AppHost.waitFor("Dan blocked", 10000, () -> "1".equals(server.social.relation(me.userId, dan.userId).isBlock) && friends.searchFriend(dan.userId).getIsBlock() == 1);
		// Opened again after blocking, the menu is still the not-friend kind.
		menu = WalkieTalkieTest.tapMember(screen, service.walkieTalkieMapper, dan.userId);
		assertTrue(menu instanceof DialogNotFriend);
		// The second item adds Dan as a friend.
		menu.findViewById(R.id.tv_popup_not_friend_2).performClick();
		AppHost.waitFor("Dan added", 10000, () -> app.getString(R.string.cm_add_friend_msg).equals(ShadowToast.getTextOfLatestToast()));
		// After the add, the relation state is "3" on the server and 3 in the local row.
		assertEquals("3", server.social.relation(me.userId, dan.userId).relationState);
		assertEquals(3, friends.searchFriend(dan.userId).getRelationState());

		// leave (1710)
		AppHost.tap(screen.findViewById(R.id.iv_walkie_talkie_exit));
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitForWithClock("the session to end", 10000, () -> screen.isFinishing() && !service.walkieTalkieMapper.isWalkieTalkie);
		assertEquals(Walkie.OUT, room.state(me.userId));
	}

	@Test
	public void aMemberMayNotExpelAndTheMasterEndsIt() throws Exception {
		Account me = AppHost.phoneAccount("Wal Member");
		Account bo = AppHost.phoneAccount("Wal Bo");
		Account cy = AppHost.phoneAccount("Wal Cy");
		// Bo owns the group, and me and Cy are its members on the server.
		Social.Group band = server.social.newGroup(bo.userId, "Bo's band");
		band.members.put(me.userId, new Social.Member());
		band.members.put(cy.userId, new Social.Member());
		AppHost.friendOnDevice(bo.userId, bo.nickName);
		AppHost.friendOnDevice(cy.userId, cy.nickName);
		AppHost.signIn(me);
		topTask();
		// the group comes to the device with the contact sync
		TalkService service = AppHost.syncContacts();
		Walkie.Room room = walkie.startGroup(bo, band);
		WalkieTalkieReceive ask = invitation();
		// The group invitation shows the group's name, not the caller's.
		assertEquals(band.name, ((TextView) ask.findViewById(R.id.tv_walkie_name)).getText().toString());
		WalkieTalkie screen = joinFrom(ask, service, room, me.userId);

		// a member's menu has no expel: only the profile
		android.app.Dialog menu = WalkieTalkieTest.tapMember(screen, service.walkieTalkieMapper, cy.userId);
		assertTrue(menu instanceof DialogNormal);
		// Null: the popup for another member has no expel item.
		assertNull(menu.findViewById(R.id.tv_popup_group_mast_2));
		// Closed so that the next dialog the test waits for is the ended one.
		menu.cancel();

		// the master ends it for all: 1750 closes my session
		walkie.end(room.roomId, bo);
		// Waits until the latest dialog is a DialogDefault that is showing.
		AppHost.waitFor("the ended dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.wktk_master_ended_msg), AppHost.dialogText(AppHost.dialog()));
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitForWithClock("the session to end", 10000, () -> screen.isFinishing() && !service.walkieTalkieMapper.isWalkieTalkie);
		// Closed on the server, not just left by me.
		assertTrue(room.closed);
	}

	@Test
	public void anUnknownGroupsMembersAreFetchedOffTheUiThread() throws Exception {
		Account me = AppHost.phoneAccount("Wal Member");
		Account bo = AppHost.phoneAccount("Wal Bo");
		Account cy = AppHost.phoneAccount("Wal Cy");
		Social.Group band = server.social.newGroup(bo.userId, "Bo's band");
		band.members.put(me.userId, new Social.Member());
		band.members.put(cy.userId, new Social.Member());
		AppHost.signIn(me);
		topTask();
		// Only binds the service, with no contact sync, so the group is unknown on the device when
		// the room starts.
		AppHost.bindTalkService();
		// as Android does for an app's main thread: a connection made on it throws
		ProxySelector system = ProxySelector.getDefault();
		// Every connection that consults the default ProxySelector on the main looper's thread
		// throws NetworkOnMainThreadException. The test fails if the group or members are fetched
		// there.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				// Off the main thread, the saved selector decides as usual.
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
		// The finally block puts the saved selector back, because the default is JVM-wide and
		// later tests would inherit this one.
		try {
			walkie.startGroup(bo, band);
			WalkieTalkieReceive ask = invitation();
			// the group is unknown here: 1350 brings it, and 1230 each member not yet on the device
			AppHost.waitFor("the group's name", 10000, () -> band.name.equals(((TextView) ask.findViewById(R.id.tv_walkie_name)).getText().toString()));
			ExecuteFRelationInfo friends = ((CalviviaTalkApplication) app).getPlayotoSql().getExecuteFRelation();
			// Cy is fetched into the local friend table on his own, after the group's name
			// appears.
			AppHost.waitFor("Cy fetched", 10000, () -> friends.searchFriend(cy.userId) != null);
			assertEquals(cy.nickName, friends.searchFriend(cy.userId).getNickName());
		} finally {
			ProxySelector.setDefault(system);
		}
	}
}
