/*
 * Android platform side of an RTP video channel. Factory.build creates the native channel, claim
 * attaches a platform object chosen by API level, and setSurface then routes output either
 * straight to the native surface on tcc8800 devices or through an OpenGL view. In the OpenGL case
 * the native side invokes the frame callback, which asks that view to draw.
 * createSurfaceViewFromFrameLayout makes the view type that matches this routing.
 */
package com.minovex.instavoip.video.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.googlecode.javacpp.Pointer;
import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.video.ISurface;
import com.minovex.instavoip.video.RtpVideoChannel;
import com.minovex.instavoip.video.RtpVideoChannelPlatform;
import com.minovex.instavoip.video.VideoChannel;

public class RtpVideoChannelAndroid extends VideoChannel implements RtpVideoChannelPlatform {
	protected RtpVideoChannel baseChan = null;
	private VideoGlSurfaceView glSurfaceView = null;
	private renderOpenGlCallbackAndroid glFrameCallback = null;//held so its native thunk stays alive

	protected RtpVideoChannelAndroid(RtpVideoChannel chan) {
		super();
		baseChan = chan;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void setRenderMode(com.minovex.instavoip.VideoEngine.RenderMode mode) throws Exception {
		// On API 16 and later this throws; on earlier levels the mode is accepted and ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			throw new Exception("Unsupported operation");
	}
	
	@Override
	public void setRenderDimensions(int xpos, int ypos, int width, int height) throws Exception {
		// Same rule as setRenderMode: it throws on API 16 and later and is a no-op below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			throw new Exception("Unsupported operation");
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * surfaceView must be a VideoGlSurfaceView or null, or the cast throws. The callback is
	 * installed even when no view is given, and its call() then draws nothing.
	 */
	public void setOpenGlSurface(ISurface surface, Object surfaceView) {
		baseChan.setSurface(surface);
		
		if (surfaceView != null) {
			VideoGlSurfaceView glView = (VideoGlSurfaceView) surfaceView;
			glView.setChannel(baseChan);		
		}
		this.glSurfaceView = (VideoGlSurfaceView) surfaceView;
		glFrameCallback = new renderOpenGlCallbackAndroid();
		baseChan.setGlFrameNotificationCallback(glFrameCallback);
	}
	
	public void setSurface(ISurface surface, Object surfaceView) {
		// On tcc8800 devices the surface goes straight to the native channel and no GL frame
		// callback is installed.
		if( android.os.Build.DEVICE.equals("tcc8800") )
			baseChan.setSurface(surface);
		else
			setOpenGlSurface(surface, surfaceView);
	}
	
	@Override
	public void setSurface(ISurface surface) {
		// No view is passed, so in the OpenGL path the frame callback finds no view and does
		// nothing.
		setSurface(surface, null);
	}
	
	public static class Factory extends Pointer {
		public static RtpVideoChannel build(AudioChannel.Mode mode, String localAddress, int localRtpPort, int localRtcpPort, ISurface surface, Object surfaceView) {
			if (!VideoEngine.isAndroid()) throw new UnsupportedOperationException();
			
			RtpVideoChannel rtpChan = RtpVideoChannel.Factory.build(mode.toCpp(), localAddress, localRtpPort, localRtcpPort, surface);
			// claim guarantees a platform object before the cast below, and both possible classes
			// are RtpVideoChannelAndroid, so the cast holds.
			RtpVideoChannelAndroid.Factory.claim(rtpChan);
			((RtpVideoChannelAndroid)rtpChan.getPlatformObject()).setSurface(surface, surfaceView);

			return rtpChan;
		}
		
		public static void claim(RtpVideoChannel rtpChan) {
			if (!VideoEngine.isAndroid()) throw new UnsupportedOperationException();

			// An existing platform object is kept, so calling claim twice does not replace it.
			if (rtpChan.getPlatformObject() == null) {
	            RtpVideoChannelAndroid rtpChanAndroid = null;

                // API 16 and later get the JB subclass; older levels get this class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Log.i("RtpVideoChannel", "claim using RtpVideoChannelJB");
					rtpChanAndroid = new RtpVideoChannelAndroidJB(rtpChan);
				} else {
	                rtpChanAndroid = new RtpVideoChannelAndroid(rtpChan);
	            }

				rtpChan.setPlatformObject(rtpChanAndroid);
			}
		}
	}

	public class renderOpenGlCallbackAndroid extends RtpVideoChannel.renderOpenGlCallback {
		@Override
		protected void call() {
			// Invoked from native code; until setOpenGlSurface has stored a view, frames are
			// skipped.
			if (glSurfaceView != null)
				glSurfaceView.drawGlFrame();
		}
	}

	public static SurfaceView createSurfaceViewFromFrameLayout(FrameLayout frameLayout, Context context) {
		SurfaceView returnView;
		//OpenGL view below API 16, plain surface view otherwise and on tcc8800 devices
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && !Build.DEVICE.equals("tcc8800")) {
			VideoGlSurfaceView openGlSurfaceView = new VideoGlSurfaceView(context);
			frameLayout.addView(openGlSurfaceView);
			openGlSurfaceView.getHolder();
			returnView = openGlSurfaceView;
		} else {
			SurfaceView sv = new SurfaceView(context);
			frameLayout.addView(sv);		
			// Push-buffer type is also set on the preview surface in CameraChannelAndroid.Factory.
			sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			returnView = sv;
		}
		return returnView;
	}

}
