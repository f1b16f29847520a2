/*
 * Starts and stops Android camera previews as a conversation gains or loses a camera video
 * channel: the channel's Android platform object must have a preview that reports a valid camera.
 * The nested factory builds a generic conversation and attaches this object as its platform
 * object, and it works only on Android.
 */
package com.minovex.instavoip.callmgr.android;

import android.util.Log;

import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.callmgr.Conversation;
import com.minovex.instavoip.callmgr.ConversationPlatform;
import com.minovex.instavoip.video.CameraChannel;
import com.minovex.instavoip.video.VideoChannel;
import com.minovex.instavoip.video.android.CameraChannelAndroid;

public class ConversationAndroid implements ConversationPlatform {

	protected ConversationAndroid() { }
	
	@Override
	public void addVideoChannel(final VideoChannel chan) throws Exception {
		// Matching uses the exact runtime class, so subclasses of CameraChannel are skipped. The
		// casts below assume the channel's platform object is a CameraChannelAndroid.
		if (chan != null && chan.getClass().equals(CameraChannel.class)) {
			try {
				CameraChannel dchan = (CameraChannel) chan;
				CameraChannelAndroid platform = (CameraChannelAndroid) dchan.getPlatformObject();
				if (platform.getPreview() != null && platform.getPreview().hasValidCamera()) {
					Log.d("InstaVoIP", "starting java camera");
					platform.getPreview().start();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	@Override
	public void removeVideoChannel(final VideoChannel chan) {
		// Uses the same exact-class and preview checks as addVideoChannel, but stops the preview.
		if (chan.getClass().equals(CameraChannel.class)) {
			CameraChannel dchan = (CameraChannel) chan;
			CameraChannelAndroid platform = (CameraChannelAndroid) dchan.getPlatformObject();
			if (platform.getPreview() != null && platform.getPreview().hasValidCamera()) {
				Log.d("InstaVoIP", "stoping java camera");
				platform.getPreview().stop();
			}
		}
	}
	
	/**
	 * Factory used to create android platform objects
	 */
	public static class Factory {
		
		/**
		 * Throws UnsupportedOperationException when VideoEngine reports a non-Android runtime,
		 * before any conversation is created.
		 */
		public static Conversation build() {
			if (!VideoEngine.isAndroid())
				throw new UnsupportedOperationException();
			
			Conversation conv = Conversation.Factory.build();
			ConversationAndroid platform = new ConversationAndroid();
			conv.setPlatformObject(platform);
			return conv;
		}
	}
}
