package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.calvivia.android.codec.AmrWB;

import java.io.ByteArrayOutputStream;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The sound of the voice and walkie-talkie tests: a tone the microphone hears, the AMR-WB clips a
 * talking device makes, what the speaker plays, and the touch on a hold-to-talk button.
 */
final class VoiceClips {

	private VoiceClips() {
	}

	/** 16 kHz PCM16 of a 440 Hz tone. */
	static byte[] tone(int millis) {
		// 16000 samples a second × 2 bytes = 32 bytes a millisecond; 1600 ms gives 51200 bytes.
		byte[] pcm = new byte[millis * 32];
		for (int i = 0; i < pcm.length / 2; i++) {
			// An amplitude of 8000 keeps the wave well inside the short range.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
			// Little-endian: low byte first.
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** The mic hears the PCM, 100 ms a read; returns {bytes given, bytes in all}. */
	static int[] microphone(byte[] pcm) {
		int[] given = { 0, pcm.length };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// 3200 bytes = 1600 samples = 100 ms at 16 kHz; once the tone is used up every
				// read returns 0.
				int n = Math.min(Math.min(sizeInBytes, 3200), pcm.length - given[0]);
				System.arraycopy(pcm, given[0], audioData, offsetInBytes, n);
				given[0] += n;
				return n;
			}
		});
		return given;
	}

	/** AMR-WB mode 4 frames (41 bytes each) of a PCM clip, as the talking device makes them (OTOAudioManager.AMRWB_MODE). */
	static byte[] amr(byte[] pcm) {
		AmrWB codec = new AmrWB();
		codec.init(4);
		// One 41-byte frame per 640 bytes (320 samples, 20 ms); a trailing partial frame is
		// dropped. 1600 ms gives 80 frames, 3280 bytes.
		byte[] out = new byte[pcm.length / 640 * 41];
		assertEquals(out.length, codec.encode(pcm, 0, pcm.length, out, 0));
		return out;
	}

	/** The PCM16 sample at a byte offset. */
	static short sample(byte[] pcm, int at) {
		// The low byte is masked so its sign does not spread into the high byte.
		return (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
	}

	static void touch(View v, int action) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** What the app's AudioTracks play, from when it is made until it is closed. */
	static final class Speaker implements AutoCloseable {
		private final ByteArrayOutputStream played = new ByteArrayOutputStream();
		/**
		 * The app's audio threads may write while the test reads, so every access to played holds
		 * its lock.
		 */
		private final ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		};

		Speaker() {
			ShadowAudioTrack.addAudioDataListener(heard);
		}

		int size() {
			synchronized (played) {
				return played.size();
			}
		}

		byte[] pcm() {
			synchronized (played) {
				return played.toByteArray();
			}
		}

		@Override
		public void close() {
			// Unregisters the listener; without this, later tests would keep filling this buffer.
			ShadowAudioTrack.removeAudioDataListener(heard);
		}
	}
}
