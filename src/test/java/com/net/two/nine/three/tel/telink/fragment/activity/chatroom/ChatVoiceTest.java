package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.microphone;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.tone;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.calvivia.android.codec.AmrWB;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.FileServer;
import telink.server.TalkServer;

/**
 * A voice message (J6): the mic mode button, then holding the record button while the microphone
 * hears a tone; the AMR-WB clip goes up as 2400/1401 and 1300 type 2 with its play time. A clip
 * under a second is dropped with its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

	@Test
	public void recordAndSendVoice() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341311", "JP", "Voice Sender");
		Account friend = server.addPhoneAccount("9012341312", "JP", "Voice Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();

		// the mic mode button shows the record button
		AppHost.tap(room.findViewById(R.id.ibtn_chage_mode));
		View record = room.findViewById(R.id.rl_record_voice);
		assertEquals(View.VISIBLE, record.getVisibility());

		// hold it while the mic hears 1.6 s
		int[] given = microphone(tone(1600));
		touch(record, MotionEvent.ACTION_DOWN);
		AppHost.waitFor("the tone recorded", 10000, () -> given[0] == given[1]);
		touch(record, MotionEvent.ACTION_UP);

		AppHost.waitFor("the voice message on the server", 15000, () -> server.chat.sent(me.userId).size() == 1);
		Chat.Message m = server.chat.sent(me.userId).get(0);
		assertEquals("2", m.type);
		assertEquals(Chat.SENT, server.chat.state(m.msgId, friend.userId));
		// the play time the recorder counted, and the clip the friend's app downloads is the recorded file
		long millis = Long.parseLong(m.temp1);
		// 1000 is the shortest clip that is kept (the 500 ms one below is dropped), and 1600 is
		// the length of the tone.
		assertTrue(millis >= 1000 && millis <= 1600);
		byte[] clip = FileServer.of(server).get("3", m.msgId, "0");
		File[] recorded = new File(FileIOUtil.getDefaultDiskCachePath(room, "chatroom")).listFiles();
		assertTrue(recorded != null);
		// Each recording sits one folder down in the cache path; any file whose bytes equal the
		// upload counts as a match.
		boolean same = false;
		for (File dir : recorded)
			for (File f : dir.listFiles())
				same |= Arrays.equals(clip, Files.readAllBytes(f.toPath()));
		// The length check stops two empty files from counting as a match.
		assertTrue(clip.length > 0 && same);

		// half a second is too short: dropped, with its toast
		int[] shortOne = microphone(tone(500));
		touch(record, MotionEvent.ACTION_DOWN);
		AppHost.waitFor("the short tone recorded", 10000, () -> shortOne[0] == shortOne[1]);
		touch(record, MotionEvent.ACTION_UP);
		AppHost.waitFor("the too-short toast", 10000,
				() -> room.getString(R.string.page_posting_cmt_voice_too_short).equals(ShadowToast.getTextOfLatestToast()));
		// The dropped clip adds nothing: the count is still 1.
		assertEquals(1, server.chat.sent(me.userId).size());
	}

	@Test
	public void voiceFromUnevenReadsIsSentWhole() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341313", "JP", "Uneven Sender");
		Account friend = server.addPhoneAccount("9012341314", "JP", "Uneven Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();
		AppHost.tap(room.findViewById(R.id.ibtn_chage_mode));
		View record = room.findViewById(R.id.rl_record_voice);

		// 1.6 s of a 443 Hz tone (no whole number of periods in a 6400-byte block), from a mic that
		// hands over 1000 bytes a read, which 6400-byte blocks do not divide
		byte[] pcm = new byte[1600 * 32];
		for (int i = 0; i < pcm.length / 2; i++) {
			// 6400 bytes is 3200 samples, or 0.2 s, which holds 88.6 periods of 443 Hz. The
			// amplitude of 8000 stays well inside the range of a short.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 443 * i / 16000.0));
			// 16-bit PCM, stored low byte first.
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		int[] given = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// A read is capped by the size asked for, by 1000, and by what is left; once the
				// tone is used up it returns 0.
				int n = Math.min(Math.min(sizeInBytes, 1000), pcm.length - given[0]);
				System.arraycopy(pcm, given[0], audioData, offsetInBytes, n);
				given[0] += n;
				return n;
			}
		});
		touch(record, MotionEvent.ACTION_DOWN);
		AppHost.waitFor("the tone recorded", 10000, () -> given[0] == pcm.length);
		touch(record, MotionEvent.ACTION_UP);

		// the clip holds the tone as heard, each sample once and in order
		AppHost.waitFor("the voice message on the server", 15000, () -> server.chat.sent(me.userId).size() == 1);
		byte[] clip = FileServer.of(server).get("3", server.chat.sent(me.userId).get(0).msgId, "0");
		AmrWB codec = new AmrWB();
		codec.init(OTOAudioManager.AMRWB_MODE);
		byte[] amr = new byte[pcm.length];
		// Encoding the whole tone in one call gives the clip expected when no sample was lost,
		// doubled or reordered across reads.
		int n = codec.encode(pcm, 0, pcm.length, amr, 0);
		assertArrayEquals(Arrays.copyOf(amr, n), clip);
	}
}
