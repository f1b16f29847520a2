/*
 * Narrows a generic video channel wrapper to the RTP or camera wrapper by matching the string from
 * type() and calling the matching native cast; any other type string yields null.
 */
package com.minovex.instavoip.jni;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.video.CameraChannel;
import com.minovex.instavoip.video.RtpVideoChannel;
import com.minovex.instavoip.video.VideoChannel;

@Name("VideoChannelJniHelper")
@Namespace("minovex::instavoip::jni")
@Platform(include="ive_jni_video_channel_helper.h")
public class VideoChannelJniHelper extends Pointer {
	
	public static VideoChannel fixChannelType(VideoChannel channel) {
		// A null channel or a null type string throws NullPointerException here, before any native
		// call is made.
		String type = channel.type();
		VideoChannel newChannel = null;
		
		if (type.equals("rtp")) {
			newChannel = getAsRtpVideo(channel);
		} else if (type.equals("camera")) {
			newChannel = getAsCamera(channel);
		}
		
		return newChannel;
	}
	
	private static native RtpVideoChannel getAsRtpVideo(VideoChannel channel);
	
	private static native CameraChannel getAsCamera(VideoChannel channel);
	
}
