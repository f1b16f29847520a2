/*
 * Drives the reservation screen through one friend's scheduled voice message from start to end,
 * against a test server and shadowed audio. The test method creates the message, then edits it
 * twice, then plays and deletes it. Each save is checked against the server's reservation list and
 * each result against the box screen that opens after it. record feeds the shadow microphone a
 * tone made by tone. pickDay turns the date dialog's wheels and rebuilds the exact time the screen
 * should send. row waits for the box's single row and checks its time and length text.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDay;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.view.wheel.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.EmoticonPackets;
import telink.server.TalkServer;

/**
 * A scheduled voice message to a friend: recorded, refused at the default time (under ten minutes
 * ahead), saved for tomorrow (2385, upload 1386); listed in the box with its time and length, and edited
 * from its row: a new day only (1395), and a new recording (2395, upload 1396); played and deleted (1390).
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationMsgTest {

	@Test
	public void recordScheduleAndEdit() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341291", "JP", "Later Me");
		Account friend = server.addPhoneAccount("9012341292", "JP", "Later Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		AppHost.bindTalkService();

		// opened as Android would open the declared screen for a friend
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReservationMsgActivity.class)
				.putExtra(ReservationMsgActivity.EXTRA_USER_ID, friend.userId)
				.putExtra(ReservationMsgActivity.EXTRA_IS_GROUP, ReservationMsgActivity.EXTRA_IS_GROUP_NORMAL)
				.putExtra(ReservationMsgActivity.EXTRA_IS_EDIT, ReservationMsgActivity.EXTRA_IS_EDIT_NEW);
		ReservationMsgActivity resv = Robolectric.buildActivity(ReservationMsgActivity.class, open).setup().get();
		// The name shown comes from the friend added on the device before the screen was built.
		assertEquals("Later Friend", text(resv, R.id.tv_reservation_msg_user_name));
		record(resv, 2000);

		// the default time is not ten minutes ahead any more
		resv.findViewById(R.id.btn_common_bottom_right).performClick();
		// The toast is posted to the main looper, so it has to run before the latest toast can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(resv.getString(R.string.schedule_min), ShadowToast.getTextOfLatestToast());
		// Nothing may reach the server while the time is refused.
		assertTrue(EmoticonPackets.reservations(me.userId).isEmpty());

		// tomorrow, same time: uploaded, and the box opens
		Calendar when = pickDay(resv, 1);
		resv.findViewById(R.id.btn_common_bottom_right).performClick();
		AppHost.waitForWithClock("the reservation saved", 10000, resv::isFinishing);
		assertEquals(1, EmoticonPackets.reservations(me.userId).size());
		EmoticonPackets.Reservation r = EmoticonPackets.reservations(me.userId).get(0);
		assertEquals(friend.userId, r.receiverId);
		// pickDay clears seconds and milliseconds, so this needs the screen to send a time rounded
		// to the whole minute.
		assertEquals(when.getTimeInMillis(), r.resTime);
		// The 2000 ms recording is stored as the text "2000".
		assertEquals("2000", r.audioTime);
		String dir = FileIOUtil.getDefaultDiskCachePath(resv, "reservation");
		// The copy kept in the disk cache under the reservation's id must hold the same bytes that
		// were uploaded.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(dir, r.resId).toPath()), r.audio));
		Activity box = AppHost.next(resv, ReservationMsgBoxActivity.class);

		// the box lists it; edit from its row: another day only (1395)
		AppHost.tap(row(box, when, "00:02").findViewById(R.id.ll_resv_msg_box_item_edit));
		ReservationMsgActivity edit = AppHost.next(box, ReservationMsgActivity.class);
		Calendar later = pickDay(edit, 2);
		edit.findViewById(R.id.btn_common_bottom_right).performClick();
		AppHost.waitForWithClock("the new day saved", 10000, edit::isFinishing);
		// The test reads r again instead of fetching the list, so it passes only if the record
		// held in r now carries the new day.
		assertEquals(later.getTimeInMillis(), r.resTime);
		// The first clip's bytes are kept so the longer re-recording can be told apart by its
		// size.
		byte[] firstClip = r.audio;

		// edit again with a new recording (2395)
		Activity box2 = AppHost.next(edit, ReservationMsgBoxActivity.class);
		AppHost.tap(row(box2, later, "00:02").findViewById(R.id.ll_resv_msg_box_item_edit));
		ReservationMsgActivity again = AppHost.next(box2, ReservationMsgActivity.class);
		record(again, 3000);
		Calendar third = pickDay(again, 3);
		again.findViewById(R.id.btn_common_bottom_right).performClick();
		AppHost.waitForWithClock("the new recording saved", 10000, again::isFinishing);
		assertEquals(third.getTimeInMillis(), r.resTime);
		// A 3000 ms tone feeds more bytes than the 2000 ms one, so the new upload should be
		// larger.
		assertTrue(r.audio.length > firstClip.length);
		// The edit must replace the reservation, not add a second one.
		assertEquals(1, EmoticonPackets.reservations(me.userId).size());

		// the box plays the new clip whole, then deletes it (1390)
		Activity box3 = AppHost.next(again, ReservationMsgBoxActivity.class);
		View row = row(box3, third, "00:03");
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// The listener and the waitFor check below share one buffer, so both lock on it.
		ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, data, format) -> { synchronized (played) { played.write(data, 0, data.length); } };
		ShadowAudioTrack.addAudioDataListener(heard);
		AppHost.tap(row.findViewById(R.id.ibtn_common_voice_play));
		// 3000 * 32 = 96000 bytes is the size of the whole tone(3000) clip.
		AppHost.waitFor("the clip played", 10000, () -> { synchronized (played) { return played.size() >= 3000 * 32; } });
		// The listener is registered statically, so it is removed once the clip has been heard.
		ShadowAudioTrack.removeAudioDataListener(heard);
		AppHost.tap(row.findViewById(R.id.ll_resv_msg_box_item_del));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.dialog().findViewById(R.id.btn_ok).performClick(); // 0x48 under Robolectric
		ListView list = (ListView) box3.findViewById(R.id.lv_reservation_msg_box);
		// The server list and the box's ListView are checked in the same wait, because either may
		// update first.
		AppHost.waitFor("deleted on the stand-in and from the box", 10000, () -> EmoticonPackets.reservations(me.userId).isEmpty() && list.getChildCount() == 0);
		// The device database must also no longer hold the friend's reservation.
		assertTrue(AppHost.deviceDb().getExecuteReservation().searchReservationInfo(friend.userId, ReservationMsgActivity.EXTRA_IS_GROUP_NORMAL).isEmpty());
	}

	/** The box's one row, showing the time and length. */
	private static View row(Activity box, Calendar when, String length) throws InterruptedException {
		// Once the box screen has opened, its list may fill in only later, so this waits up to 5 s
		// for one child.
		ListView list = (ListView) box.findViewById(R.id.lv_reservation_msg_box);
		AppHost.waitFor("the reservation listed", 5000, () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		// The expected text is formatted from the same millisecond value that pickDay returned.
		assertEquals(TimeManager.timeLongToString(box, when.getTimeInMillis(), "yyyy/MM/dd a hh:mm"), ((TextView) row.findViewById(R.id.tv_resv_msg_box_item_time)).getText().toString());
		assertEquals(length, ((TextView) row.findViewById(R.id.tv_common_voice_time)).getText().toString());
		return row;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps record, lets the mic hear a tone of the given length, taps stop. */
	private static void record(ReservationMsgActivity resv, int millis) throws InterruptedException {
		byte[] pcm = tone(millis);
		// This is a one-element array so the anonymous source can advance a count that the waiting
		// lambdas also read.
		int[] given = { 0 };
		CountDownLatch micOff = new CountDownLatch(1);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// after the tone the read blocks as a mic's does, until recording stops
				if (given[0] == pcm.length) {
					try {
						micOff.await(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
					}
					return 0;
				}
				// Each read hands over at most 3200 bytes, which is 100 ms of 16 kHz PCM16. A 2000
				// ms tone of 64000 bytes therefore takes 20 reads.
				int n = Math.min(Math.min(sizeInBytes, 3200), pcm.length - given[0]);
				System.arraycopy(pcm, given[0], audioData, offsetInBytes, n);
				given[0] += n;
				return n;
			}
		});
		View button = resv.findViewById(R.id.ll_reservation_msg_recoding);
		button.performClick();
		// Stop is tapped only after every byte of the tone has been read, so the recorded length
		// matches millis.
		AppHost.waitFor("the tone recorded", 10000, () -> given[0] == pcm.length);
		button.performClick();
		// This releases a read that may be waiting on the latch, so the recorder does not sit up
		// to 100 ms after stop.
		micOff.countDown();
		// The play button turning visible marks the recording as finished.
		AppHost.waitFor("the clip ready to play", 10000, () -> resv.findViewById(R.id.ibtn_common_voice_play).getVisibility() == View.VISIBLE);
	}

	/** 16 kHz PCM16 of a 440 Hz tone. */
	private static byte[] tone(int millis) {
		// 16000 samples a second at 2 bytes each is 32 bytes per millisecond. For example, 2000 ms
		// gives 64000 bytes.
		byte[] pcm = new byte[millis * 32];
		for (int i = 0; i < pcm.length / 2; i++) {
			// The amplitude of 8000 stays within the short range.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
			// Each sample is written low byte first, which is little-endian order.
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** Turns the date wheels to the day so many days from now; returns the time the screen will send. */
	private static Calendar pickDay(ReservationMsgActivity resv, int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		resv.findViewById(R.id.ll_reservation_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogDay);
		shadowOf(Looper.getMainLooper()).idle();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
		// This lets work posted by the year and month changes run before the day wheel is set.
		shadowOf(Looper.getMainLooper()).idle();
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.btn_ok).performClick();
		// The chosen day of the month must be shown on the screen.
		assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(resv, R.id.tv_reservation_msg_date_day));
		Calendar sent = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, which the screen's minute-precision time is
		// compared against.
		sent.clear();
		// The hour is read from the hour view's Integer tag and the minute from its text, so
		// whatever time the screen holds is kept.
		sent.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
				(Integer) resv.findViewById(R.id.tv_reservation_msg_time_hour).getTag(), Integer.parseInt(text(resv, R.id.tv_reservation_msg_time_min)));
		return sent;
	}
}
