package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.amr;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.sample;
import static com.net.two.nine.three.tel.telink.fragment.activity.chatroom.VoiceClips.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.calvivia.android.codec.AmrWB;
import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.FileServer;
import telink.server.TalkServer;

/**
 * Playing a received voice message (J6/J11): tapping the bubble downloads the clip (t=3), the
 * AMR-WB decoder turns it into the PCM the speaker gets, and 1315 tells the server it was played.
 * A clip the server no longer has fails with the network toast and stays unread.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoicePlayTest {

	@Test
	public void playReceivedVoice() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341321", "JP", "Voice Listener");
		Account friend = server.addPhoneAccount("9012341322", "JP", "Voice Talker");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);

		// the friend's clip: 1.2 s of a 440 Hz tone through the app's AMR-WB encoder (mode 4, 41-byte frames)
		byte[] clip = amr(tone(1200));
		// At 20 ms a frame, 1.2 s is 60 frames, each MODE_PARSE_BYTE[4] bytes long.
		assertEquals(60 * AmrWB.MODE_PARSE_BYTE[4], clip.length);

		ChatRoomControl room = new ChatRoomControl(AppHost.openChatRoom(me, friend.userId, 331331).get());
		// The try block closes the speaker even when an assertion fails.
		try (VoiceClips.Speaker speaker = new VoiceClips.Speaker()) {
			// the friend sends it: the upload filed under the message, as the file server keeps it
			Chat.Message voice = server.chat.send(friend.userId, me.userId, false, "2", "voice0001");
			// The clip is filed under "3" and the message id, where the download asks for it.
			FileServer.of(server).put("3", voice.msgId, "0", clip);
			View bubble = room.voiceBubble(voice.msgId);
			// The clip is unread before the tap, so the READ below comes from playing it.
			assertNotEquals(Chat.READ, server.chat.state(voice.msgId, me.userId));

			AppHost.tap(bubble);
			AppHost.waitFor("the clip marked played", 10000, () -> Chat.READ.equals(server.chat.state(voice.msgId, me.userId)));
			// the downloaded clip is the friend's, and the speaker gets its 60 decoded frames of the tone
			File cache = new File(FileIOUtil.getDefaultDiskCachePath(room.activity, "chatroom" + File.separator + "S_" + friend.userId) + "voice0001");
			assertArrayEquals(clip, Files.readAllBytes(cache.toPath()));
			// 640 bytes per frame is 320 16-bit samples, 20 ms at 16 kHz, so 60 frames give 38400
			// bytes.
			AppHost.waitFor("the clip played", 10000, () -> speaker.size() >= 60 * 640);
			byte[] pcm = speaker.pcm();
			assertEquals(60 * 640, pcm.length);
			// from 0.5 s to 1 s the decoded signal crosses zero as a 440 Hz tone does (880 a second)
			int crossings = 0;
			// Bytes 16000 to 32000 are samples 8000 to 16000, 0.5 s to 1 s at 16 kHz; the step of
			// 2 moves one sample.
			for (int i = 16000; i < 32000 - 2; i += 2)
				if ((sample(pcm, i) < 0) != (sample(pcm, i + 2) < 0))
					crossings++;
			// A 440 Hz tone crosses zero 880 times a second, about 440 in 0.5 s. The range allows
			// for codec distortion.
			assertTrue("zero crossings in 0.5 s: " + crossings, crossings > 420 && crossings < 460);

			// a clip the server does not have: the network toast, and it stays unread
			Chat.Message lost = server.chat.send(friend.userId, me.userId, false, "2", "voice0002");
			AppHost.tap(room.voiceBubble(lost.msgId));
			AppHost.waitFor("the network toast", 10000,
					() -> room.activity.getString(R.string.cm_cmt_check_network).equals(ShadowToast.getTextOfLatestToast()));
			assertNotEquals(Chat.READ, server.chat.state(lost.msgId, me.userId));
		}
	}

	/** The open room and its message list as the user sees it. */
	private static class ChatRoomControl {
		final TalkChatRoomActivity activity;

		ChatRoomControl(TalkChatRoomActivity activity) {
			this.activity = activity;
		}

		/** Waits for the voice bubble of the message to be on screen. */
		View voiceBubble(String msgId) throws InterruptedException {
			View[] found = new View[1];
			// The one-element array carries the view out of the lambda; the assignment happens
			// inside the condition.
			AppHost.waitFor("the voice bubble of " + msgId, 10000, () -> (found[0] = ChatBubbles.find(activity.findViewById(R.id.lv_chatroom), R.id.rl_chatroom_msg_voice, msgId)) != null);
			return found[0];
		}
	}
}
