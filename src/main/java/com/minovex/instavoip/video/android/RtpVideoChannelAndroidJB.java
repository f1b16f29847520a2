/*
 * Decodes incoming H.264 ("video/avc") frames with the platform MediaCodec and renders them
 * straight onto a caller-supplied Surface. setSurface creates, configures and starts the decoder
 * and registers a receive callback with the base channel. The callback then feeds each frame into
 * the codec and drains at most one output buffer per frame. setRenderMode maps engine render modes
 * onto MediaCodec scaling modes, and releaseDecoder and finalize tear the codec down. One shared
 * lock guards the codec and its running flag, because frames arrive through the callback while the
 * surface may be swapped or cleared.
 */
package com.minovex.instavoip.video.android;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.googlecode.javacpp.BytePointer;
import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.video.ISurface;
import com.minovex.instavoip.video.RtpVideoChannel;
import com.minovex.instavoip.video.RtpVideoChannelPlatform;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RtpVideoChannelAndroidJB extends RtpVideoChannelAndroid implements RtpVideoChannelPlatform  {
	private static final String TAG = "IVE-FVP-Android";
	private MediaCodec mDecoder;
	/**
	 * True only between a successful start() and the next stop(); the frame callback checks it, so
	 * frames arriving while no decoder is started are discarded.
	 */
	private boolean mDecoderIsRunning = false;
	/**
	 * Kept even while no decoder exists, so the chosen mode is applied at the next configure in
	 * setSurface.
	 */
	private int mRenderMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;
	/**
	 * Size used to configure the decoder; it is overwritten from the decoder's output format, so a
	 * later setSurface configures with the last decoded size.
	 */
	private int mWidth = 352;
	private int mHeight = 288;
	private MediaFormat mMediaFormat = null;
	private OnDecoderRecvCallbackAndroid mDecoderRecvCallback = null;//held so its native thunk stays alive
	/**
	 * Last decode delay in milliseconds sent as the audio sync hint; a new hint is sent only when
	 * this value changes.
	 */
	private long mDelay = 0;
	private final Lock mDecoderLock = new ReentrantLock();

	protected RtpVideoChannelAndroidJB(RtpVideoChannel chan) {
		super(chan);
	}

	@SuppressLint("NewApi")
	@Override
	public void setRenderMode(VideoEngine.RenderMode mode) throws Exception {
		// MediaCodec and setVideoScalingMode need at least API level 16 (Jelly Bean).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			throw new Exception("Unsupported operation");
		}

		int oldRenderMode = mRenderMode;

		// Both fill modes fit the whole frame inside the surface; every other mode scales with
		// cropping to fill it.
		switch (mode) {
		case MAINTAIN_RATIO_FILL:
		case MAINTAIN_2X_RATIO_FILL:
			mRenderMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;
			break;

		default:
			mRenderMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
		}

		// Only a live codec with a changed mode is touched; otherwise the value waits for the next
		// configure.
		if (mDecoder != null && mRenderMode != oldRenderMode) {
			Log.i("setRenderMode","setVideoScalingMode (so mDecoder not null)");
			mDecoder.setVideoScalingMode(mRenderMode);
		}
	}

	@SuppressLint("NewApi")
	public void releaseDecoder() {
		
		try {
			mDecoderLock.lock();
			if (mDecoder != null) {
				Log.d("releaseDecoder","releaseDecoder mDecoder not null so stop and release");
				
				// The flag is cleared before stopping, so a frame callback that takes the lock
				// next skips the codec; exceptions are logged, not rethrown.
				mDecoderIsRunning = false;
				mDecoder.stop();
				mDecoder.release();
				mDecoder = null;
			} else {
				Log.d("releaseDecoder","releaseDecoder mDecoder IS NULL");
			}
		} catch (Exception e) {
			Log.e("releaseDecoder","Exception releasing decoder: " + e.toString());
		} finally {
			mDecoderLock.unlock();
		}

	}
	
	@Override
	@SuppressLint("NewApi")
	protected void finalize() throws Throwable {
		try {
			mDecoderLock.lock();
			if (mDecoder != null) {
				Log.d("setSurface","finalize mDecoder not null so stop and release");
	
				mDecoderIsRunning = false;
				mDecoder.stop();
				mDecoder.release();
				mDecoder = null;
			} else {
				Log.d("setSurface","finalize mDecoder IS NULL");
			}
		} catch (Exception e) {
			Log.e("RtpVideoChannelAndroidJB","Exception in finalize method: " + e.toString());
		} finally {
			mDecoderLock.unlock();
		}

		super.finalize();
	}

	@SuppressLint("NewApi")
	@Override
	public void setSurface(ISurface surface, Object surfaceView)
			throws UnsupportedOperationException {
		
		Log.i("setSurface","RtpVideoChannelAndroidJB setSurface called with surface == " + surface);
		try {
			mDecoderLock.lock();

			// Thrown inside the try, so the outer catch logs it and the method returns normally.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				throw new java.lang.UnsupportedOperationException(
						"Unsupported operation");
			}
			baseChan.setSurface(surface);
	
			// A null surface tears down the decoder and unregisters the callback, so no more
			// frames are delivered.
			if (surface == null) {
				Log.i("setSurface"," surface == null");
				if (mDecoder != null) {
					Log.i("setSurface","mDecoder is NOT null so release");
					mDecoderIsRunning = false;
					mDecoder.stop();
					mDecoder.release();
					mDecoder = null;
				} else {
					Log.i("setSurface"," mDecoder is NULL already");
				}
				baseChan.setOnAndroidDecoderRecvListener(null);
	
				return;
			}
	
			Log.i("setSurface"," surface NOT null");
			// Frames that arrive before the decoder is started below are discarded by the
			// running-flag check.
			mDecoderRecvCallback = new OnDecoderRecvCallbackAndroid();
			baseChan.setOnAndroidDecoderRecvListener(mDecoderRecvCallback);
	
			// Stopping returns the codec to the uninitialized state, so it can be configured again
			// for the new surface.
			if (mDecoderIsRunning) {
				Log.i("setSurface"," mDecoderIsRunning TRUE");
				mDecoderIsRunning = false;
				mDecoder.stop();
			} else {
				Log.i("setSurface","surface mDecoderIsRunning FALSE");
			}
	
			mMediaFormat = MediaFormat.createVideoFormat("video/avc", mWidth,
					mHeight);
			// Decoder setup can fail transiently; retry a few times with a short pause
			final int kNumTries = 4;
			int nTries = 0;
			// Up to four attempts, with a 300 ms pause after each failure, so at most about 1.2 s
			// of pauses. A failed codec is released and then recreated on the next attempt.
			while (nTries < kNumTries) {
				try {
					if (mDecoder == null) {
						Log.i("setSurface","mDecoder is null");
						mDecoder = MediaCodec.createDecoderByType("video/avc");
						Log.i("setSurface","mDecoder has been created: " + mDecoder.toString());
					}
	
					mDecoder.configure(mMediaFormat, (Surface) surface.getSurface(),
							null, 0);
					mDecoder.setVideoScalingMode(mRenderMode);
					mDecoder.start();
					mDecoderIsRunning = true;
					return;
				} catch (Exception e) {
					Log.e("setSurface","Exception configuring decoder so release: " + e.toString());
					mDecoder.release();
					mDecoder = null;
					
					try {
						Thread.sleep(300);
					} catch (Exception ee) {
						Log.e("setSurface","Thread.sleep exception " + e.toString());
						Log.e("setSurface","Giving up on decoder due to exceptions");
					}
				}
				nTries++;
			}
	
			// After all attempts fail, the running flag stays false, so callbacks drop frames
			// until the next setSurface.
			Log.e("setSurface","Giving up on decoder due to exceptions");
			mDecoder = null;
		} catch (Exception e) {
			Log.e("setSurface","Exception in setSurface: " + e.toString());
		} finally {
			mDecoderLock.unlock();
		}
	}

	public class OnDecoderRecvCallbackAndroid extends
			RtpVideoChannel.OnDecoderRecvCallback {

		@SuppressLint("NewApi")
		@Override
		protected void call(BytePointer buffer, int length) {
			try {
				mDecoderLock.lock();
				if (mDecoderIsRunning) {
					// The native bytes are copied into a Java array so they can be put into the
					// codec's input ByteBuffer.
					byte[] data = new byte[length];
					buffer.get(data, 0, length);
					ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
					ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
					// The timeout is in microseconds, so the call waits up to 10 ms for a free
					// input buffer; if none is free, this frame is dropped.
					int inputBufferIndex = mDecoder.dequeueInputBuffer(10000);
					if (inputBufferIndex >= 0) {
						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						inputBuffer.clear();
						inputBuffer.put(data);
						mDecoder.queueInputBuffer(inputBufferIndex, 0,
								data.length, SystemClock.elapsedRealtime(), 0);
					} else {
						Log.e(TAG, "decoder drop incoming frame");
					}
	
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					// Output is dequeued only once per input frame, again with a 10 ms limit, so
					// decoded output can trail input by several frames.
					int outputBufferIndex = mDecoder.dequeueOutputBuffer(info,
							10000);
	
					if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
						Log.d(TAG, "no output from decoder available");
					} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = mDecoder.getOutputBuffers();
						Log.d(TAG, "decoder output buffers size change "
								+ outputBuffers.length);
					} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						MediaFormat format = mDecoder.getOutputFormat();
						Log.d(TAG, "mDecoder output format changed: " + format);
	
						// The output format carries the decoded resolution; the peer is told, and
						// later configures use the new size.
						mWidth = format.getInteger("width");
						mHeight = format.getInteger("height");
						baseChan.informPeerResolutionChange(mWidth, mHeight);
					} else if (outputBufferIndex < 0) {
						Log.w(TAG,
								"unexpected result from mDecoder.dequeueOutputBuffer: "
										+ outputBufferIndex);
					} else {
						// Passing true renders the buffer onto the configured surface.
						mDecoder.releaseOutputBuffer(outputBufferIndex, true);
						// The queued timestamp is the elapsed realtime at input, so this is the decode delay
						long now = SystemClock.elapsedRealtime();
						// The timestamp field holds milliseconds here. For example, a frame queued
						// at 5000 and rendered at 5035 gives mDelay 35, which is sent as a hint of
						// 35.
						if (mDelay != now - info.presentationTimeUs) {
							mDelay = now - info.presentationTimeUs;
							baseChan.setAudioSyncBufferHint((int)mDelay);
						}
					}
				}
			} catch (Exception e) {
				Log.e("OnDecoderRecvCallbackAndroid","Exception: " + e.toString());
			} finally {
				mDecoderLock.unlock();
			}
		}

	}

}
