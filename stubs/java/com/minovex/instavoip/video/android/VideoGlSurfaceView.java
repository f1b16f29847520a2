// Stands in for the video engine's OpenGL render view (VideoGlSurfaceView). No GL renderer here: it
// is a plain surface view that remembers its channel; frames are not drawn.
package com.minovex.instavoip.video.android;

import android.content.Context;
import android.view.SurfaceView;

import com.minovex.instavoip.video.RtpVideoChannel;

public class VideoGlSurfaceView extends SurfaceView {

	private RtpVideoChannel channel;

	public VideoGlSurfaceView(Context context) {
		super(context);
	}

	public void setChannel(RtpVideoChannel channel) {
		this.channel = channel;
	}

	/** Called for each decoded frame; with no renderer there is nothing to draw. */
	public void drawGlFrame() {
	}
}
