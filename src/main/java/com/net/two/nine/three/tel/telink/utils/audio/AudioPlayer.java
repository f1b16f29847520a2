/*
 * Plays PCM chunks through an Android AudioTrack by queueing copies of caller buffers and draining
 * them on one background thread. putPlayData copies the bytes into a PlayData and wakes the
 * thread. The thread removes chunks in arrival order, reports a mean power value to an optional
 * listener, writes each chunk to the track, and waits on the runnable's monitor when paused or
 * when the queue is empty. The control methods change isRunning and isPause under the write lock
 * and notify the same monitor so the waiting thread re-checks them. startPlay rebuilds a released
 * track with the stored AudioManager, so initAudioTrack must have run once before it.
 */
package com.net.two.nine.three.tel.telink.utils.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.net.two.nine.three.tel.telink.utils.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AudioPlayer {

	/**
	 * Only the write half of this lock is used, so it acts as a plain mutual-exclusion lock shared
	 * by the control methods, the producer and the playback thread.
	 */
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock writeLock = readWriteLock.writeLock();

	private AudioTrack audioTrack;

	private ConcurrentLinkedQueue<PlayData> playQueue = new ConcurrentLinkedQueue<PlayData>();
	/**
	 * Loop condition of the playback thread; startPlay sets it and stopPlay clears it.
	 */
	private boolean isRunning = false;
	private boolean isPause = false;
	/**
	 * True while the thread is writing chunks; cleared just before it waits, and returned by
	 * getPlayState.
	 */
	private boolean isPlaying = false; 

	private AudioTrack.OnPlaybackPositionUpdateListener oppuListener = null;
	private Handler handler = null;
	private AudioManager aManager = null;

	//param
	private int streamType;
	private int sampleRateInHz;
	private int channelConfig;
	private int audioFormat;
	private int bufferSizeInBytes;
	/**
	 * Position notification period in frames, a tenth of the sample rate: 16000 Hz gives 1600
	 * frames, about one callback every 100 ms.
	 */
	private int sampleRateInHzPeriod;
	private int mode;

	public AudioPlayer(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
		this.streamType = streamType;
		this.sampleRateInHz = sampleRateInHz;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		this.bufferSizeInBytes = bufferSizeInBytes;
		this.mode = mode;
		this.sampleRateInHzPeriod = sampleRateInHz / 10;
	}

	private OTOAudioManager.OnDecibelListener onDecibelListener;

	public void setOnDecibelListener(OTOAudioManager.OnDecibelListener onDecibelListener) {
		this.onDecibelListener = onDecibelListener;
	}

	public void initAudioTrack(AudioManager aManager) {
		this.aManager = aManager;
		// The track buffer is twice the configured size; a shift left by one turns 3200 into 6400
		// bytes.
		audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes << 1, mode);
		audioTrack.setStereoVolume(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Needs the track to exist. Without a handler the single-argument overload is used; with a
	 * null listener none is registered, but the period is still set.
	 */
	public void setUpdateListener(AudioTrack.OnPlaybackPositionUpdateListener oppuListener, Handler handler) {
		this.oppuListener = oppuListener;
		this.handler = handler;

		audioTrack.setPositionNotificationPeriod(this.sampleRateInHzPeriod);
		if (oppuListener != null && handler != null) {
			audioTrack.setPlaybackPositionUpdateListener(oppuListener, handler);
		} else if (oppuListener != null) {
			audioTrack.setPlaybackPositionUpdateListener(oppuListener);
		}
	}

	/**
	 * Clears pause and stops the thread and track through stopPlay, then frees the track; nulling
	 * the field lets startPlay build a new one. stopPlay takes the same lock again, which works
	 * because the lock is reentrant.
	 */
	public void releaseAudioTrack() {
		if (audioTrack != null) {
			writeLock.lock();
			try {
				isPause = false;
				stopPlay();
				audioTrack.release();
				audioTrack = null;
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			} finally {
				writeLock.unlock();
			}
		}
	}

	public void startPlay() {

		if (null == audioTrack) {
			initAudioTrack(aManager);
		}

		writeLock.lock();
		try {

			// Captured before the flag is set, so a repeat call while running only calls play
			// again.
			boolean wasRunning = isRunning;
			if (!isRunning) {
				isRunning = true;
			}

			// play is called only on a track the system initialized; otherwise the thread still
			// starts, but its writes are skipped.
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.play();
			}

			// A playback thread is started only when playback was not already running, so a
			// single thread drains the queue.
			if (!wasRunning) {
				Thread t;
				t = new Thread(playThread);
				t.setPriority(Thread.MAX_PRIORITY);
				t.start();
			}
		} finally {
			writeLock.unlock();
		}
	}

	public void stopPlay() {
		if (audioTrack != null) {
			writeLock.lock();
			try {
				// Cleared before notifying, so the woken thread sees a false loop condition and
				// run returns.
				isRunning = false;
				// notify requires holding the runnable's monitor, the same object the thread waits
				// on.
				synchronized (playThread) {
					playThread.notify();
				}

				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.stop();
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	public void resumePlayAudio() {
		if (audioTrack != null) {
			writeLock.lock();
			try {
				// Pause is cleared before the notify so the woken thread does not wait again at
				// once.
				isPause = false;
				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.play();
				}
				synchronized (playThread) {
					playThread.notify();
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	public void pausePlayAudio() {
		if (audioTrack != null) {
			writeLock.lock();
			try {
				// Only the flag and the track change here; the thread blocks at its next wait
				// check until resumePlayAudio notifies it.
				isPause = true;
				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.pause();
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	public void clearPlayData() {
		writeLock.lock();
		try {
			// Drops chunks not yet taken; a chunk the thread has already removed is still written.
			playQueue.clear();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * stop and flush discard audio already handed to the track, then the listener settings are
	 * applied again before play. Unlike the other controls, it takes no lock.
	 */
	public void restartPlayer() {
		this.isPause = false;
		if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			audioTrack.stop();
			audioTrack.flush();
			setUpdateListener(oppuListener, handler);
			audioTrack.play();
		}
	}

	public boolean isPause() {
		return isPause;
	}

	public boolean getPlayState() {
		return isPlaying;
	}

	public void putPlayData(byte[] datas, int offset, int length) throws Exception {
		writeLock.lock();
		try {

			//deep copy
			byte[] data = new byte[length];
			// The copy lets callers reuse their buffer after the call; offset and length must lie
			// within datas, or arraycopy throws and the exception propagates after the unlock.
			System.arraycopy(datas, offset, data, 0, length);

			PlayData playData = new PlayData();
			playData.setBytes(data);
			playData.setOffset(0);
			playData.setLength(length);

			playQueue.add(playData);

			// While paused there is no notify, so chunks build up until resumePlayAudio wakes the
			// thread.
			if (!isPause) {
				synchronized (playThread) {
					playThread.notify();
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	private PlayData getPlayData() {
		PlayData playData = null;
		writeLock.lock();
		try {
			// Returns null on an empty queue rather than letting remove throw
			// NoSuchElementException.
			if (playQueue.size() > 0) {
				playData = playQueue.remove();
			}
		} finally {
			writeLock.unlock();
		}
		return playData;
	}

	private Runnable playThread = new Runnable() {

		@Override
		public void run() {
			// Each pass takes at most one chunk; exceptions are logged and the loop continues.
			while (isRunning) {
				try {
					PlayData playData = getPlayData();

					if (null != playData) {
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
							isPlaying = true;

							// report the mean power of the chunk
							if (onDecibelListener != null) {
								byte[] dp = playData.getBytes();
								int start = playData.getOffset();
								// end is the index of the last byte: offset 0 and length 640 give
								// 639, so the loop sums indices 0 to 638 and the sum is divided by
								// 639.
								int end = playData.getOffset() + playData.getLength() - 1;

								double sum_sq = 0;
								for (int i = 0; i < end; i++) {
									// Each byte is squared as a signed value from -128 to 127.
									sum_sq += (double) dp[i] * dp[i];
								}

								double power = sum_sq / (end - start);
								onDecibelListener.onDecibel(power);
							}

							audioTrack.write(playData.getBytes(), playData.getOffset(), playData.getLength());
						}
					}

					synchronized (playThread) {
						// Waits when paused, or when running with nothing queued; once stopPlay
						// clears isRunning it does not wait here. wait releases the monitor while
						// blocked.
						if (isPause || (isRunning && playQueue.size() <= 0)) {
							isPlaying = false;
							playThread.wait();
						}
					}
				} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);
				}
			}

		}
	};

}
