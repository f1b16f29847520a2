// Stands in for the video engine's Android camera capturer (VideoCaptureAndroid, native-backed in the
// engine). No camera or encoder here: it only keeps the settings it is given.
package com.minovex.instavoip.video.android;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.minovex.instavoip.video.CameraChannel;

public class VideoCaptureAndroid {

	private CameraChannel channel;
	private Camera camera;
	private SurfaceHolder holder;
	private int bitrate;
	private int framerate;
	private int interval;
	private boolean privacy = false;
	private boolean capturing = false;

	public VideoCaptureAndroid(int id, CameraChannel channel, Camera camera, SurfaceHolder holder) {
		this.channel = channel;
		this.camera = camera;
		this.holder = holder;
	}

	public static void DeleteVideoCaptureAndroid(VideoCaptureAndroid capture) {
		capture.StopCapture();
		capture.channel = null;
		capture.camera = null;
		capture.holder = null;
	}

	public int StartCapture(int width, int height, int frameRate) {
		capturing = true;
		return 0;
	}

	public int StopCapture() {
		capturing = false;
		return 0;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public void setIntervalrate(int interval) {
		this.interval = interval;
	}

	public void setPrivacyMode(boolean isPrivate) {
		privacy = isPrivate;
	}

	/** A still frame to send in place of the camera; with no encoder nothing is sent. */
	public void encodeAndProvideFrame(byte[] jpegBuf) {
	}

	public void surfaceChange(SurfaceHolder holder, int format, int width, int height) {
		this.holder = holder;
	}
}
