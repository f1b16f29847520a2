/*
 * A GLSurfaceView renderer with no drawing code of its own: each frame it asks the attached RTP
 * channel to draw, and it skips drawing until setChannel is called.
 */
package com.minovex.instavoip.video.android;

import android.opengl.GLSurfaceView;

import com.minovex.instavoip.video.RtpVideoChannel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MySurfaceViewRenderer implements GLSurfaceView.Renderer {
	private RtpVideoChannel _rtpChan = null;
	
	public void setChannel(RtpVideoChannel chan) {
		_rtpChan = chan;
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {		
	}
	
	@Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
	}
	
	@Override
    public void onDrawFrame(GL10 unused) {
		if (_rtpChan != null) {
			_rtpChan.drawGlFrame();
		}
	}
}
