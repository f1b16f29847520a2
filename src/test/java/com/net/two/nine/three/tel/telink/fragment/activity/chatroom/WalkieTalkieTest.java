package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.amr;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.microphone;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.sample;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.tone;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogWalkieTalkieExitSelected;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogGroupMaster;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.noti.WalkieTalkieNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telink.server.Account;
import telink.server.FileServer;
import telink.server.Social;
import telink.server.TalkServer;
import telink.server.Walkie;

/**
 * Walkie-talkie sessions (W1-W5), from the call log's walkie icon or an invitation push, over the
 * app's link to 9083, against the rooms the stand-in keeps; the other accounts are driven through
 * the stand-in's Walkie API.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkieTalkieTest {

	private TalkServer server;
	private Walkie walkie;
	private TalkService service;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		walkie = Walkie.of(server);
		AppHost.phoneIn("jp");
		// the rings and beeps: short sounds the media player shadow can play
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static GlobalSQLiteExecute globalDb() {
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getGlobalSql();
	}

	private static List<CallLogInfo> walkieRows(String fId) {
		List<CallLogInfo> rows = new ArrayList<CallLogInfo>();
		// Only rows of this friend or group with the walkie call type count; other calls in the
		// history are ignored. The list is empty when there is no such row.
		for (CallLogInfo c : globalDb().getCallLogInfo())
			if (fId.equals(c.fId) && c.callType == CallLogInfo.CALL_TYPE_WALKIE_TALKIE)
				rows.add(c);
		return rows;
	}

	/** The main screen of a signed-in account, its friends and groups synced from the stand-in, on its CALL tab's history. */
	private MainFragmentActivity callHistory(Account me) throws Exception {
		AppHost.signIn(me);
		service = AppHost.bindTalkService();
		MainFragmentActivity main = AppHost.mainOnTop();
		AppHost.callHistoryTab(main);
		return main;
	}

	/** The walkie icon of the history row of a friend or group. */
	private static View walkieIcon(Activity main, String fId) throws InterruptedException {
		View[] found = new View[1];
		// A one-element array lets the lambda hand back the view it found, since a lambda can only
		// capture effectively final locals. The row shows only once the history has loaded, so
		// this polls for up to 10 s.
		AppHost.waitFor("the history row of " + fId, 10000, () -> (found[0] = AppHost.callLogView(main.getWindow().getDecorView(), R.id.iv_call_log_item_mode, fId)) != null);
		return found[0];
	}

	private static Notification ongoing() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first notification flagged as ongoing, or null when there is none. A
		// finished session must leave none.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				return n;
		return null;
	}

	/** Opens the screen the main screen started, with the service bound. */
	private WalkieTalkie open(Intent intent) {
		// Checked before getComponent(), which would throw on a null intent when nothing was
		// started.
		assertNotNull("no screen started", intent);
		assertEquals(WalkieTalkie.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WalkieTalkie.class, intent).setup().get();
	}

	/** Ends the session from the exit button: leave (1710) for a member, after its dialog's OK. */
	private void leave(WalkieTalkie screen) throws InterruptedException {
		// Read before the exit tap, while the session is still live, so the waits below look at
		// this room and this account.
		String roomId = service.walkieTalkieMapper.roomId;
		String me = screen.getSharedPreferences("TALK", 0).getString("USER_ID_TELINK2", "");
		AppHost.tap(screen.findViewById(R.id.iv_walkie_talkie_exit));
		AppHost.waitFor("the leave dialog", 5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// the screen closes a second after the leave: a second of real time for the 1710 on a device
		AppHost.waitFor("the leave on the stand-in", 10000, () -> Walkie.OUT.equals(walkie.room(roomId).state(me)));
		// Advances the main looper's clock by a second so the delayed close runs. Without it the
		// screen never finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.waitFor("the session to end", 10000, () -> screen.isFinishing() && !service.walkieTalkieMapper.isWalkieTalkie);
	}

	/** A 1:1 session started from the call log, with the friend joined through the stand-in. */
	private WalkieTalkie joined(Account me, Account bo) throws Exception {
		AppHost.befriend(me, bo);
		// Seeds a walkie history row for Bo so the call log has an icon to tap.
		AppHost.earlierCall(bo.userId, CallLogInfo.CALL_TYPE_WALKIE_TALKIE, false, bo.nickName);
		MainFragmentActivity main = callHistory(me);
		walkieIcon(main, bo.userId).performClick();
		WalkieTalkie screen = open(shadowOf(main).getNextStartedActivity());
		// Bo joins only after the room exists on the server and the app has set isAccept.
		AppHost.waitFor("the room", 10000, () -> walkie.roomFor(bo.userId) != null && service.walkieTalkieMapper.isAccept);
		assertTrue(walkie.join(walkie.roomFor(bo.userId).roomId, bo));
		AppHost.waitFor("Bo in the room", 10000, () -> screen.findViewById(R.id.rl_base_1).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void holdTheMicSendsAClip() throws Exception {
		Account me = AppHost.phoneAccount("Wal Talk");
		Account bo = AppHost.phoneAccount("Wal Bo");
		// the mic hears 1.6 s of a tone, 100 ms a read
		int[] given = microphone(tone(1600));

		WalkieTalkie screen = joined(me, bo);
		Walkie.Room room = walkie.roomFor(bo.userId);

		View mic = screen.findViewById(R.id.iv_walkie_talkie_send);
		touch(mic, MotionEvent.ACTION_DOWN);
		// recording starts half a second after the press
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Releasing the mic before the tone is used up would cut the clip short.
		AppHost.waitFor("the tone recorded", 10000, () -> given[0] == given[1]);
		touch(mic, MotionEvent.ACTION_UP);

		AppHost.waitFor("the clip in the room", 15000, () -> room.clips.size() == 1);
		Walkie.Clip clip = room.clips.get(0);
		assertEquals(me.userId, clip.senderId);
		assertEquals(1, clip.seq);
		byte[] amr = FileServer.of(server).get("5", clip.fileId, "0");
		// AMR-WB mode 4: 41 bytes a 20 ms frame
		assertTrue(amr.length > 0 && amr.length % 41 == 0);
		// 60 frames of 20 ms is 1.2 s, so up to 0.4 s of the 1.6 s tone may be lost around the
		// press and the release.
		assertTrue(amr.length / 41 >= 60);
		leave(screen);
	}

	@Test
	public void startFromCallLogRingsUntilTheFriendJoins() throws Exception {
		Account me = AppHost.phoneAccount("Wal Start");
		Account bo = AppHost.phoneAccount("Wal Bo");
		Account cy = AppHost.phoneAccount("Wal Cy");
		AppHost.befriend(me, bo);
		AppHost.befriend(me, cy);
		Social.Group notMine = server.social.newGroup(cy.userId, "Cy's band");
		notMine.members.put(me.userId, new Social.Member());
		AppHost.earlierCall(bo.userId, CallLogInfo.CALL_TYPE_WALKIE_TALKIE, false, bo.nickName);
		AppHost.earlierCall(notMine.groupId, CallLogInfo.CALL_TYPE_WALKIE_TALKIE, true, notMine.name);
		MainFragmentActivity main = callHistory(me);

		// a group session: only its master may start one
		walkieIcon(main, notMine.groupId).performClick();
		// The start is refused with a toast before anything is sent, so no screen starts and no
		// room is made.
		assertEquals(main.getString(R.string.wktk_cmt_creat_only_master), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(walkie.roomFor(notMine.groupId));

		// 1:1: 1700 opens a room and rings until Bo joins
		walkieIcon(main, bo.userId).performClick();
		WalkieTalkie screen = open(shadowOf(main).getNextStartedActivity());
		AppHost.waitFor("the room", 10000, () -> walkie.roomFor(bo.userId) != null && service.walkieTalkieMapper.isAccept);
		Walkie.Room room = walkie.roomFor(bo.userId);
		assertEquals(me.userId, room.master);
		assertEquals(Walkie.IN, room.state(me.userId));
		assertEquals(Walkie.INVITE, room.state(bo.userId));
		assertEquals(room.roomId, service.walkieTalkieMapper.roomId);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_base_2).getVisibility());
		// Two rows: the one seeded by earlierCall and the one this start adds.
		AppHost.waitFor("the new log row", 5000, () -> walkieRows(bo.userId).size() == 2);
		AppHost.waitFor("the ongoing notification", 5000, () -> ongoing() != null);

		assertTrue(walkie.join(room.roomId, bo));
		AppHost.waitFor("Bo in the room", 10000, () -> screen.findViewById(R.id.rl_base_1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_base_2).getVisibility());
		// Once Bo is in, the count covers both accounts.
		assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.tv_walkie_talkie_people_index)).getText().toString());

		leave(screen);
		assertEquals(Walkie.OUT, room.state(me.userId));
		assertNull(ongoing());
	}

	/** The loudest sample of a stretch of PCM16. */
	private static int peak(byte[] pcm, int from, int to) {
		int max = 0;
		for (int i = from; i + 1 < to; i += 2)
			max = Math.max(max, Math.abs(sample(pcm, i)));
		return max;
	}

	@Test
	public void clipsPlayInOrderAndAGapIsAskedFor() throws Exception {
		Account me = AppHost.phoneAccount("Wal Listen");
		Account bo = AppHost.phoneAccount("Wal Bo");
		// try-with-resources closes the capture even when an assertion fails.
		try (VoiceClips.Speaker played = new VoiceClips.Speaker()) {
			WalkieTalkie screen = joined(me, bo);
			String roomId = walkie.roomFor(bo.userId).roomId;
			// 20, 30 and 40 frames: a tone, silence, a tone
			byte[] one = amr(tone(400)), two = amr(new byte[600 * 32]), three = amr(tone(800));

			// 1720 -> download from 9500 (t=5) -> the beep -> AMR-WB decoded to the AudioTrack
			assertEquals(1, walkie.sendClip(roomId, bo, one));
			AppHost.waitForWithClock("the first clip played", 10000, () -> played.size() >= 20 * 640);

			// the 1720 of clip 2 is lost: clip 3's number shows the gap, 1755 fetches clip 2
			walkie.losePush(me.userId);
			assertEquals(2, walkie.sendClip(roomId, bo, two));
			assertEquals(3, walkie.sendClip(roomId, bo, three));
			AppHost.waitForWithClock("all clips played", 15000, () -> played.size() >= 90 * 640);
			byte[] pcm = played.pcm();
			// Exactly 90 frames of 640 bytes (20 ms of 16 kHz PCM16), that is 20 + 30 + 40. So
			// clip 2 played once, between 1 and 3, and no clip played twice.
			assertEquals(90 * 640, pcm.length);
			assertTrue(peak(pcm, 0, 20 * 640) > 3000);
			// the decoder lags a frame: each clip's first frame ends the one before
			assertTrue(peak(pcm, 21 * 640, 50 * 640) < 500);
			assertTrue(peak(pcm, 51 * 640, 90 * 640) > 3000);

			// the stand-in loses the room: the next 1755 gets -541, and the app says the channel ended
			walkie.drop(roomId);
			AppHost.waitForWithClock("the ended dialog", 10000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.net.two.nine.three.tel.telink.dialog.DialogDefault
					&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			assertEquals(screen.getString(R.string.wktk_end_channel), AppHost.dialogText(AppHost.dialog()));
			AppHost.dialog().findViewById(R.id.btn_ok).performClick();
			AppHost.waitForWithClock("the session to end", 5000, () -> screen.isFinishing() && !service.walkieTalkieMapper.isWalkieTalkie);
		}
	}

	/** Taps a member in the session's people list: the menu that opens. */
	static android.app.Dialog tapMember(WalkieTalkie screen, WalkieTalkieMapper mapper, String userId) {
		AdapterView<?> people = (AdapterView<?>) screen.findViewById(R.id.zgv_walkie_talkie_people_list);
		int at = -1;
		// Keeps the last match. The position is the adapter index, which is also passed as the id.
		for (int i = 0; i < mapper.friendItems.size(); i++)
			if (userId.equals(mapper.friendItems.get(i).getAuthId()))
				at = i;
		assertTrue("not in the list: " + userId, at >= 0);
		// Child views are indexed from the first visible row. When the row is not laid out, the
		// AdapterView itself is passed as the clicked view.
		View item = people.getChildAt(at - people.getFirstVisiblePosition());
		people.performItemClick(item == null ? people : item, at, at);
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	@Test
	public void theMasterExpelsInvitesAndEndsForAll() throws Exception {
		Account me = AppHost.phoneAccount("Wal Master");
		Account bo = AppHost.phoneAccount("Wal Bo");
		Account cy = AppHost.phoneAccount("Wal Cy");
		AppHost.befriend(me, bo);
		AppHost.befriend(me, cy);
		Social.Group band = server.social.newGroup(me.userId, "My band");
		band.members.put(bo.userId, new Social.Member());
		band.members.put(cy.userId, new Social.Member());
		AppHost.earlierCall(band.groupId, CallLogInfo.CALL_TYPE_WALKIE_TALKIE, true, band.name);
		MainFragmentActivity main = callHistory(me);
		walkieIcon(main, band.groupId).performClick();
		WalkieTalkie screen = open(shadowOf(main).getNextStartedActivity());
		WalkieTalkieMapper mapper = service.walkieTalkieMapper;
		AppHost.waitFor("the room", 10000, () -> walkie.roomFor(band.groupId) != null && mapper.isAccept);
		Walkie.Room room = walkie.roomFor(band.groupId);
		assertTrue(walkie.join(room.roomId, bo));
		AppHost.waitFor("Bo in the room", 10000, () -> screen.findViewById(R.id.rl_base_1).getVisibility() == View.VISIBLE
				&& Integer.valueOf(WalkieTalkie.STATE_IN).equals(mapper.stateTable.get(bo.userId)));

		// Cy says no; asked again at once, the menu only says he is being asked (15 s rule)
		walkie.leave(room.roomId, cy);
		AppHost.waitFor("Cy out", 10000, () -> Integer.valueOf(WalkieTalkie.STATE_OUT).equals(mapper.stateTable.get(cy.userId)));
		android.app.Dialog menu = tapMember(screen, mapper, cy.userId);
		assertTrue(menu instanceof DialogGroupMaster);
		TextView second = (TextView) menu.findViewById(R.id.tv_popup_group_mast_2);
		assertEquals(screen.getString(R.string.group_list_inviting), second.getText().toString());
		second.performClick();
		// The inviting entry sends nothing, so Cy stays out.
		assertEquals(Walkie.OUT, room.state(cy.userId));

		// Bo is in: the master's menu puts him out (1730)
		menu = tapMember(screen, mapper, bo.userId);
		second = (TextView) menu.findViewById(R.id.tv_popup_group_mast_2);
		assertEquals(screen.getString(R.string.cm_boot_out), second.getText().toString());
		second.performClick();
		AppHost.waitFor("Bo put out", 10000, () -> Walkie.BLOCK.equals(room.state(bo.userId)) && Integer.valueOf(WalkieTalkie.STATE_BLOCK).equals(mapper.stateTable.get(bo.userId)));

		// a quarter minute after the start Cy may be asked again (1735)
		AppHost.waitFor("a quarter minute", 20000, () -> System.currentTimeMillis() > mapper.inviteTime + 15000);
		menu = tapMember(screen, mapper, cy.userId);
		second = (TextView) menu.findViewById(R.id.tv_popup_group_mast_2);
		assertEquals(screen.getString(R.string.wktk_invite), second.getText().toString());
		second.performClick();
		AppHost.waitFor("Cy asked again", 10000, () -> Walkie.INVITE.equals(room.state(cy.userId)));

		// the master's exit: end for everyone (1745)
		AppHost.tap(screen.findViewById(R.id.iv_walkie_talkie_exit));
		android.app.Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof DialogWalkieTalkieExitSelected);
		// Runs posted work so the exit dialog's options respond before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(exit.findViewById(R.id.rl_select_2));
		// closed shows that the room ended on the server for every member, not only for this
		// account.
		AppHost.waitForWithClock("the session to end", 10000, () -> room.closed && screen.isFinishing() && !mapper.isWalkieTalkie);
	}
}
