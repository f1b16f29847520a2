/*
 * Plays queued AMR-WB files and records from the microphone, using one codec instance set up in
 * init. init must run first: it sets the audio mode, builds the recorder and player, registers a
 * headset receiver and starts a background loop. addPlayData queues a file path and wakes that
 * loop, which reads each file five frames at a time, decodes them to 16-bit PCM and hands the
 * samples to the player. nextPlayData empties the queue, queues a new path and flags the current
 * file to stop, so the loop flushes the player before going on. release ends the loop and frees
 * the recorder and player.
 */
package com.net.two.nine.three.tel.telink.utils.audio;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.utils.Log;
import com.calvivia.android.codec.AmrWB;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * AMR-WB: 采样率16000, 每个sample为16bit, 解码后每秒钟的PCM数据大小为 16000*16/8 = 32000 字节
 */
public class OTOAudioManager {
	public static final int SAMPLERATE = 16000; // 채널당 카운트

	public static final int HEADSET_STATE_CONNECT = 1;
	public static final int HEADSET_STATE_DISCONNECT = 0;

	public static final int HANDLER_EVENT_HEADSET_CONNECT = (100000 + 11);
	public static final int HANDLER_EVENT_HEADSET_DISCONNECT = (100000 + 10);

	/**
	 * Static, so it is shared by all instances; it indexes AmrWB.MODE_PARSE_BYTE. The codec and
	 * frame sizes read it once in init, but the static size helpers below read its current value.
	 */
	public static int AMRWB_MODE = 4;

	/**
	 * 16000 * 16 / 8 = 32000 bytes of mono 16-bit PCM per second.
	 */
	public static final int AMR_SECOND_FILE_SIZE = ((SAMPLERATE * 16) / 8);
	/**
	 * 640 bytes is 320 samples, 20 ms at 16 kHz (640 / 32000 = 0.02 s); one encoded frame is
	 * counted as decoding to this many bytes.
	 */
	public static final int AMR_DECODE_ONE_BLOCK_SIZE = 640;

	private ConcurrentLinkedQueue<String> fileQueue = new ConcurrentLinkedQueue<String>();

	private AudioPlayer audioPlayer = null;
	private AudioRecorder audioRecorder = null;

	private AmrWB amrWB = null;
	private boolean isRunning = false;
	/**
	 * Set by nextPlayData to stop reading the current file; cleared at the top of each pass of the
	 * read loop.
	 */
	private boolean isNext = false;

	/**
	 * Placeholders until init sets them from the mode: bytes per encoded frame, and five frames
	 * per file read.
	 */
	private int amrDecodeByteSize = 244;
	private int amrReadByteSize = 244 * 5;
	private int amrReadBlock = 5;

	private int minBufferSize = 0;

	private AudioManager aManager = null;

	private Handler handler = null;
	private Context context = null;

	private boolean isWalkieTalkie = false;

	public interface OnHeadSetStateListener {
		public void onStateChange(int state);
	}

	private OnHeadSetStateListener onHeadSetStateListener;

	public void setOnHeadSetStateListener(OnHeadSetStateListener onHeadSetStateListener) {
		this.onHeadSetStateListener = onHeadSetStateListener;
	}

	/**
	 * The listener is only forwarded once the player exists, so one set before init is dropped.
	 */
	public void setOnDecibelListener(OnDecibelListener onDecibelListener) {
		if (this.audioPlayer != null) {
			this.audioPlayer.setOnDecibelListener(onDecibelListener);
		}
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public AudioManager getAudioManager() {
		return aManager;
	}

	/**
	 * Takes effect for decoding only on the next init; the static size helpers use it at once.
	 */
	public void setAmrWBMode(int mode) {
		OTOAudioManager.AMRWB_MODE = mode;
	}

	/**
	 * Needs the context from init. In walkie-talkie mode, Bluetooth A2DP output selects normal
	 * mode; otherwise communication mode is set unless the model is empty or starts with
	 * "IM-A870". Outside walkie-talkie mode, the mode is left as is.
	 */
	public void reinitAudioManager(boolean isWalkieTalkie) {
		this.isWalkieTalkie = isWalkieTalkie;

		 String model = Build.MODEL;

		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (isWalkieTalkie == true) {
			if (aManager.isBluetoothA2dpOn()) { // 무선 이어폰

				aManager.setMode(AudioManager.MODE_NORMAL);

			} else if (TextUtils.isEmpty(model) == false && model.startsWith("IM-A870") == false) {
				aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			}
		}
	}

	/**
	 * Same choice as reinitAudioManager, but the caller says whether Bluetooth is in use. The
	 * stored flag read here is set only by reinitAudioManager, not by init.
	 */
	public void reinitAudioManagerBluetooth(boolean isBluetooth) {
		String model = Build.MODEL;
		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (isWalkieTalkie == true) {
			if (isBluetooth == true) { // 무선 이어폰
				aManager.setMode(AudioManager.MODE_NORMAL);

			} else {
				if (TextUtils.isEmpty(model) == false && model.startsWith("IM-A870") == false) {
					aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

				}
			}
		}
	}

	public void init(Context _context, Handler handler, boolean isWalkieTalki) {
		// Uses the argument, because the context field is set only on the next line.
		initHeadSetReceiver(_context);

		this.context = _context;
		this.handler = handler;

		 String model = Build.MODEL;

		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (TextUtils.isEmpty(model) == false && model.startsWith("IM-A870") == false) {
			if (isWalkieTalki == true) {
				aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		}

		amrWB = new AmrWB();

		amrWB.init(OTOAudioManager.AMRWB_MODE);

		minBufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// round up to the next multiple of 3200 bytes
		if (minBufferSize % 3200 != 0) {
			for (int i = 1; i < 10; i++) {
				if (minBufferSize < (3200 * i)) {
					minBufferSize = (3200 * i);
					break;
				}
			}
		}

		minBufferSize >>= 1;

		// Shifting back gives the recorder the rounded size, e.g. 3200 halved to 1600 and passed
		// as 3200.
		audioRecorder = new AudioRecorder(MediaRecorder.AudioSource.MIC, SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 1);

		int trackMinBufferSize = AudioTrack.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Rounds up to a multiple of 640, e.g. 1000 % 640 = 360, so 1000 + 280 = 1280.
		trackMinBufferSize = (trackMinBufferSize % AMR_DECODE_ONE_BLOCK_SIZE != 0) ? (trackMinBufferSize + (AMR_DECODE_ONE_BLOCK_SIZE - (trackMinBufferSize % AMR_DECODE_ONE_BLOCK_SIZE))) : trackMinBufferSize;

		audioPlayer = new AudioPlayer(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, trackMinBufferSize, AudioTrack.MODE_STREAM);

		amrDecodeByteSize = AmrWB.MODE_PARSE_BYTE[OTOAudioManager.AMRWB_MODE];
		amrReadByteSize = amrDecodeByteSize * amrReadBlock;

		audioRecorder.initAudioRecorder();
		audioRecorder.setAmrWB(amrWB);

		audioPlayer.initAudioTrack(aManager);
		// Must be true before the thread starts, or the read loop would exit at once.
		isRunning = true;
		audioPlayer.startPlay();

		Thread t = new Thread(readThread);
		// NORM_PRIORITY is 5, so the loop runs at 3.
		t.setPriority(Thread.NORM_PRIORITY - 2);
		t.start();

	}

	public void initAudioRecorder() {
		audioRecorder.initAudioRecorder();
		audioRecorder.setAmrWB(amrWB);
	}

	public void setUpdateListener(AudioTrack.OnPlaybackPositionUpdateListener oppuListener, Handler handler) {
		audioPlayer.setUpdateListener(oppuListener, handler);
	}

	/**
	 * Returns the encoded byte size of one frame, not a duration.
	 */
	public int getMinimumPlayTime() {
		return amrDecodeByteSize;
	}

	private Runnable readThread = new Runnable() {

		@Override
		public void run() {

			String playPath = null;

			FileInputStream fis = null;

			byte[] amrBuff = null;
			byte[] playByte = null;
			byte[] playByteDummyByte = null;
			int fileReadSize = 0;
			int amrBuffBeforeSize = 0;

			int pLength = 0;
			int mod = 0;
			while (isRunning == true) {
				isNext = false;
				playPath = null;
				fis = null;

				try {

					// Taken under writeLock so the pop cannot interleave with nextPlayData's clear
					// and add.
					writeLock.lock();
					try {

						if (fileQueue.size() > 0) {
							playPath = fileQueue.remove();
						}
					}

					finally {
						writeLock.unlock();
					}

					if (playPath != null) {

						amrBuffBeforeSize = 0;
						amrBuff = new byte[amrReadByteSize + 100];
						// 3200 bytes for five decoded frames, plus 4096 bytes of headroom for the
						// decoder output.
						playByte = new byte[AMR_DECODE_ONE_BLOCK_SIZE * amrReadBlock + 4096];
						playByteDummyByte = new byte[AMR_DECODE_ONE_BLOCK_SIZE * amrReadBlock];
						// The fixed seed makes the filler the same every time. In each 100 bytes,
						// the first 25 little-endian samples get a random low byte and a zero high
						// byte (values 0 to 255), and the next 25 are silent.
						Random random = new Random(255L);
						for (int i = 0; i < playByteDummyByte.length; i += 2) {
							if (i % 100 < 50) {
								playByteDummyByte[i] = (byte) random.nextInt();
								playByteDummyByte[i + 1] = (byte) 0;
							} else {
								playByteDummyByte[i] = (byte) 0;
								playByteDummyByte[i + 1] = (byte) 0;
							}
						}

						fis = new FileInputStream(new File(playPath));
						while (isRunning == true && isNext == false) {

							// Fills after any carried-over bytes, up to five frames in total. At
							// end of file, read returns -1 and the loop breaks; a partial frame
							// left at that point is never decoded.
							if ((fileReadSize = fis.read(amrBuff, amrBuffBeforeSize, amrReadByteSize - amrBuffBeforeSize)) > 0) {

								fileReadSize += amrBuffBeforeSize;

								// Only whole frames are decoded. Example with 244-byte frames: 600
								// bytes read gives mod 112, so 488 bytes (two frames) are decoded
								// and 112 bytes are moved to the front for the next read.
								mod = fileReadSize % amrDecodeByteSize;

								pLength = amrWB.decode(amrBuff, 0, fileReadSize - mod, playByte, 0);

								// Output longer than five decoded blocks is not played; 3200 bytes
								// of filler go to the player in its place.
								if (pLength <= (AMR_DECODE_ONE_BLOCK_SIZE * amrReadBlock)) {
									audioPlayer.putPlayData(playByte, 0, pLength);
								} else {
									audioPlayer.putPlayData(playByteDummyByte, 0, AMR_DECODE_ONE_BLOCK_SIZE * amrReadBlock);
								}

								// keep the incomplete frame for the next read
								if (mod > 0) {
									System.arraycopy(amrBuff, fileReadSize - mod, amrBuff, 0, mod);
									amrBuffBeforeSize = mod;
								} else {
									amrBuffBeforeSize = 0;
								}
							} else {
								break;

							}
						}
					}

					synchronized (readThread) {

						try {
							// The check runs inside the monitor that addPlayData, nextPlayData and
							// release notify on. A path added before the check is seen, and one
							// added after it wakes the wait.
							if (isRunning == true && fileQueue.size() <= 0) {
								readThread.wait();
							}

						} catch (Exception e) {
							Log.e("OV_TALK", e.toString(), e);
						}
					}
				} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);

				} finally {

					if (fis != null) {
						try {
							fis.close();

						} catch (Exception ignored) {
						}
					}

					writeLock.lock();
					try {

						// Drops PCM still buffered from the file nextPlayData cut short, so the
						// new file starts cleanly.
						if (isNext == true) {
							if (audioPlayer != null) {
								audioPlayer.clearPlayData();
								audioPlayer.restartPlayer();
							}
						}
					}

					finally {
						writeLock.unlock();
					}

				}

			}
		}
	};

	public void setSpeaker(boolean isSpeaker) {
	}

	public void releaseAudioRecorder() {
		if (audioRecorder != null) {
			audioRecorder.releaseAudioRecorder();
		}
	}

	/**
	 * Any exception ends this quietly and skips the remaining steps. Clearing isRunning before the
	 * notify lets a waiting read loop wake and exit.
	 */
	public void release() {

		try {
			releaseHeadSetReceiver(context);

			audioRecorder.releaseAudioRecorder();
			audioPlayer.releaseAudioTrack();
			isRunning = false;
			// release AudioManager mode
			if (aManager != null) {
				aManager.setMode(AudioManager.MODE_NORMAL);
			}
			synchronized (readThread) {
				readThread.notify();
			}
		} catch (Exception e) {
		}

	}

	public void pausePlayer() {
		if (audioPlayer != null) {
			audioPlayer.pausePlayAudio();
		}

	}

	public void resumePlayer() {

		if (audioPlayer != null) {
			audioPlayer.resumePlayAudio();
		}

	}

	public boolean isPause() {

		// Unlike isPlay, this does not check the player, so it needs init first.
		return audioPlayer.isPause();
	}

	public boolean isPlay() {
		return (audioPlayer != null) ? audioPlayer.getPlayState() : false;
	}

	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	/**
	 * Only the write side is used, as a plain mutex around queue changes and the isNext flush.
	 */
	private final Lock writeLock = readWriteLock.writeLock();

	public void addPlayData(String playPath) {

		writeLock.lock();
		try {
			// ConcurrentLinkedQueue rejects a null path with NullPointerException.
			fileQueue.add(playPath);

			synchronized (readThread) {
				readThread.notify();
			}

		}

		finally {
			writeLock.unlock();
		}

	}

	public void nextPlayData(String playPath) {
		writeLock.lock();
		try {
			// The read loop checks this between reads, so the current file stops after at most one
			// more block.
			isNext = true;
			fileQueue.clear();
			fileQueue.add(playPath);
			synchronized (readThread) {
				readThread.notify();
			}

		}

		finally {
			writeLock.unlock();
		}
	}

	public void setOnAudioRecordListener(AudioRecorder.OnAudioRecordListener onAudioRecordListener) {
		audioRecorder.setOnAudioRecordListener(onAudioRecordListener);
	}

	public int startRecord(String amrPath) {

		// Playback is paused before capture starts; the recorder's result is passed back
		// unchanged.
		pausePlayer();

		return audioRecorder.startRecord(amrPath);
	}

	public boolean isRecord() {
		return audioRecorder.isRecord();
	}

	public void stopRecord(int flag) {
		audioRecorder.stopRecord(flag);
	}

	private void initHeadSetReceiver(Context context) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Any Bluetooth ACL link, not only a headset, is treated as a headset connect or
		// disconnect.
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

		context.registerReceiver(headSetConnectReceiver, filter);

	}

	private void releaseHeadSetReceiver(Context context) {
		context.unregisterReceiver(headSetConnectReceiver);
	}

	BroadcastReceiver headSetConnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			int iconId = -1;

			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// The wired headset extra is 1 when plugged and 0 when unplugged; any value other
				// than 1 takes the disconnect branch.
				iconId = intent.getExtras().getInt("state");
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				iconId = OTOAudioManager.HEADSET_STATE_CONNECT;
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				iconId = OTOAudioManager.HEADSET_STATE_DISCONNECT;
			}

			if (iconId != -1) {
				if (iconId == OTOAudioManager.HEADSET_STATE_CONNECT) {

					if (isWalkieTalkie == true) {
						reinitAudioManagerBluetooth(true);
					}

					setSpeaker(false);
				} else {
					if (isWalkieTalkie == true) {
						reinitAudioManagerBluetooth(false);
					}
				}
			}

			if (handler != null) {
				// An unmatched action leaves iconId at -1, which still sends the disconnect event.
				// The listener also gets these handler event codes, not the HEADSET_STATE values.
				handler.sendEmptyMessage((iconId == OTOAudioManager.HEADSET_STATE_CONNECT) ? HANDLER_EVENT_HEADSET_CONNECT : HANDLER_EVENT_HEADSET_DISCONNECT);
			}

			if (onHeadSetStateListener != null) {
				onHeadSetStateListener.onStateChange((iconId == OTOAudioManager.HEADSET_STATE_CONNECT) ? HANDLER_EVENT_HEADSET_CONNECT : HANDLER_EVENT_HEADSET_DISCONNECT);
			}

		}
	};

	// get pcm decode file size
	public static int getPcmDecodeFileSize(File file) {
		// Whole frames times 640 bytes. With 244-byte frames, a 2440-byte file is 10 frames,
		// giving 6400 PCM bytes (0.2 s); a trailing partial frame is dropped.
		return (int) ((file.length() / AmrWB.MODE_PARSE_BYTE[AMRWB_MODE]) * AMR_DECODE_ONE_BLOCK_SIZE);
	}

	public static int getPcmDecodeSize(long size) {
		return (int) ((size / AmrWB.MODE_PARSE_BYTE[AMRWB_MODE]) * AMR_DECODE_ONE_BLOCK_SIZE);
	}

	public static int getProgressMax(int pcmDecodeFileSize) {
		// 3200 bytes is 100 ms of PCM, so 6400 gives 2 steps.
		return (pcmDecodeFileSize / 3200);
	}

	public static int getPcmPlayTime(long l) {
		// The integer division truncates before rounding, so 48000 bytes gives 1 second.
		return Math.round((int) (l / OTOAudioManager.AMR_SECOND_FILE_SIZE));
	}

	public static long getPcmPlayMsTime(long l) {
		// 48000 bytes gives 48000 / 32000 * 1000 = 1500 ms.
		return (long) (((double) l / AMR_SECOND_FILE_SIZE) * (double) 1000);
	}

	public interface OnDecibelListener {
		public void onDecibel(double decibel);
	}
}
