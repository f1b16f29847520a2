/*
 * Narrows a generic audio channel wrapper to the wrapper class for its native kind. It reads the
 * string from type() and calls one of four native casts declared in the header named in @Platform.
 * An RTP channel gets a second check, so a multicast RTP channel comes back as the multicast
 * wrapper.
 */
package com.minovex.instavoip.jni;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.ve.AnalogChannel;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.DigitalChannel;
import com.minovex.instavoip.ve.MulticastRtpAudioChannel;
import com.minovex.instavoip.ve.RtpAudioChannel;

@Name("ChannelJniHelper")
@Namespace("minovex::instavoip::jni")
@Platform(include="ive_jni_ve_channel_helper.h")
public class ChannelJniHelper extends Pointer {
	
	// Returns the channel cast to its concrete native type, or null for an unknown type
	public static AudioChannel fixChannelType(AudioChannel channel) {
		String type = channel.type();
		AudioChannel newChannel = null;
		
		if (type.equals("rtpAudio")) {
			newChannel = getAsRtpAudio(channel);
			
			// The RTP cast has to come first because isMulticast() is only reachable on
			// RtpAudioChannel. The multicast cast then starts again from the original channel, not
			// from the RTP result.
			if (((RtpAudioChannel) newChannel).isMulticast()) {
				newChannel = getAsMulticatRtpAudio(channel);
			}
		} else if (type.equals("digital")) {
			newChannel = getAsDigital(channel);
		} else if (type.equals("analog")) {
			newChannel = getAsAnalog(channel);
		}
		
		return newChannel;
	}
	
	private static native AnalogChannel getAsAnalog(AudioChannel channel);
	
	private static native DigitalChannel getAsDigital(AudioChannel channel);
	
	private static native MulticastRtpAudioChannel getAsMulticatRtpAudio(AudioChannel channel);
	
	private static native RtpAudioChannel getAsRtpAudio(AudioChannel channel);
	
}
