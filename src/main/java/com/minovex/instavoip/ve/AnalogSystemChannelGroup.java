/*
 * Java binding for the native analog channel group, which implements ISystemChannelGroup with
 * native start, stop and channel routing methods. Factory builds it from a sampling rate and an
 * echo canceller, with an optional channel limit, converting the Java enums with toCpp() first.
 * Microphone data goes in through processMicData, and speaker data comes out through
 * fillSpeakerData.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

import java.nio.ByteBuffer;

@Platform(include="ive_api_system_channel_group_analog.h")
@Namespace("minovex::instavoip")
@Name("IAnalogSystemChannelGroup")
public class AnalogSystemChannelGroup extends Pointer implements ISystemChannelGroup {
	
	public static class Factory extends Pointer {
		
		public static AnalogSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller) { 
			return build(samplingRate.toCpp(), echoCanceller.toCpp()); 
			}
		/**
		 * The three-argument overload passes maxChannels straight through to native code; Java
		 * makes no range check on it.
		 */
		public static AnalogSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller, int maxChannels) {
			return build(samplingRate.toCpp(), echoCanceller.toCpp(), maxChannels);
		}
		
		private native static AnalogSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller);
		private native static AnalogSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller, int maxChannels);
		
		public static native void destroy(AnalogSystemChannelGroup channelGroup);

	}
	
	// Methods
	protected AnalogSystemChannelGroup() {}

	@Override
	public native void start() throws Exception;
	@Override
	public native void stop();
	@Override
	public native boolean isStarted();
	
	@Override
	public native @ByRef AnalogChannel getMainChannel() throws Exception;
	@Override
	public native void setMainChannelDestination(int channelId);
	@Override
	public native @ByRef AnalogChannel getOtherChannel(int channelId) throws Exception;
	@Override
	public native void setOtherChannelDestination(int channelId, int destinationId) throws Exception;
	
	public native void processMicData(ByteBuffer buffer, int size) throws Exception;
	/**
	 * Fills the caller's Java array and returns an int. It takes a byte array, while
	 * processMicData reads a ByteBuffer.
	 */
	public native int fillSpeakerData(byte[] buffer, int tick, boolean check, int destination) throws Exception;
	public native void setTickWait(int tickWait);
	public native void setTickThreshold(int thresh);
	
}
