/*
 * Java binding for the native analog audio channel, IAnalogChannel. Channels are built through
 * Factory from a sampling rate and, optionally, an echo canceller. Each public overload turns Java
 * enums into native objects with toCpp() before calling a private native method. The remaining
 * methods bind directly to native code for muting, volume, codecs, tones, microphone and speaker
 * tuning, raw audio buffers, playback queues and name server registration. type() supplies the
 * string that ChannelJniHelper.fixChannelType matches against "analog".
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

@Platform(include="ive_api_ve_channel_analog.h")
@Namespace("minovex::instavoip::ve")
@Name("IAnalogChannel")
public class AnalogChannel extends AudioChannel {
	
	public static class Factory extends Pointer {
		
		public static AnalogChannel build(VoiceEngine.SamplingRate samplingRate) { return build(samplingRate.toCpp()); }
		/**
		 * A null echoCanceller throws NullPointerException from toCpp() before the native build is
		 * reached.
		 */
		public static AnalogChannel build(VoiceEngine.SamplingRate samplingRate, EchoCanceller echoCanceller) {
			return build(samplingRate.toCpp(), echoCanceller.toCpp());
		}
		
		private native static AnalogChannel build(@ByRef VoiceEngine._SamplingRate samplingRate);
		private native static AnalogChannel build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller);
		
		/**
		 * Accepts the base AudioChannel type, so it takes a channel from either build overload
		 * without a cast.
		 */
		public static native void destroy(AudioChannel channel);
		
	}
	
	// Methods
	protected AnalogChannel() {}
	
	/**
	 * Both overloads convert the Java EchoCanceller to its native object; the second also passes a
	 * configuration, such as one from AcousticEchoCancellerConfig.Factory.build.
	 */
	public void setEchoCancellerMode(EchoCanceller mode) { setEchoCancellerMode(mode.toCpp()); }
	
	public void setEchoCancellerMode(EchoCanceller mode, IEchoCancellerConfig config) { setEchoCancellerMode(mode.toCpp(), config); }
	
	private native void setEchoCancellerMode(@ByRef AudioChannel._EchoCanceller mode);
	
	private native void setEchoCancellerMode(@ByRef AudioChannel._EchoCanceller mode, IEchoCancellerConfig config);
	
	/**
	 * Binds the C++ equality operator. Because the parameter is AudioChannel, this overloads
	 * Object.equals rather than overriding it, so it only runs when the argument's static type is
	 * AudioChannel or a subclass.
	 */
	@Name("operator==")
	public native boolean equals(AudioChannel channel);
	
	public native void muteTx(boolean mute);
	public native void muteRx(boolean mute);
	public native boolean isTxMuted();
	public native boolean isRxMuted();
	
	public native int getVolumeTx();
	public native void setVolumeTx(int value);
	public native int getVolumeRx();
	public native void setVolumeRx(int value);
	
	public native @ByRef AudioCodecInfo rxCodec();
	public native @ByRef AudioCodecInfo txCodec();
	
	public native void setTxCodec(@ByRef AudioCodecInfo._Codec codecId);
	public native void setTxCodec(@ByRef AudioCodecInfo codecInfo);
	public native void setRxCodec(@ByRef AudioCodecInfo._Codec codecId);
	public native void setRxCodec(@ByRef AudioCodecInfo codecInfo);
	
	public native int packetSize();
	public native int packetTxSize();
	public native int packetRxSize();
	
	/**
	 * This protected overload takes a native tone object, while the public overload passes the
	 * tone as a string.
	 */
	protected native void playTone(@ByRef VoiceEngine._Tone tone) throws Exception;
	public native void playTone(String tone) throws Exception;
	public native void setTxToneGain(int gain);
	public native int getTxToneGain();
	public native void stopTone() throws Exception;
	
	/**
	 * Values marked unsigned int are cast in C++, so a negative Java int arrives as a large
	 * unsigned number; dtmf2Khz is passed as a signed int.
	 */
	public native void toneGeneratorStart(@Cast("unsigned int") int dtmf1Khz, int dtmf2Khz, @Cast("unsigned int") int time) throws Exception;
	public native void toneGeneratorStart(@Cast("unsigned int") int lowFreq, int lowGain, @Cast("unsigned int") int highFreq, int highGain, @Cast("unsigned int") int time) throws Exception;
	public native void toneGeneratorStop() throws Exception;
	
	public native void enableAudioReduceLatencyMode(boolean value);
	public native void setMicEqualizer(int opt);
	public native void setMicEqualizer(String opt);
	public native void setMicAgcMaxAttenuation(int opt);
	public native void setMicAgcMaxGain(int opt);
	public native void setMicAgcMaxVadThreshold(int opt);
	public native void setMicAgcMinVadThreshold(int opt);
	public native void setMicAgcPowerAvgTime(int opt);
	public native void setMicAgcRefPowerLevel(int opt);
	
	public native void setSpeakerEqualizer(int opt);
	public native void setSpeakerEqualizer(String opt);
	public native void setSpeakerAgcMaxAttenuation(int opt);
	public native void setSpeakerAgcMaxGain(int opt);
	public native void setSpeakerAgcMaxVadThreshold(int opt);
	public native void setSpeakerAgcMinVadThreshold(int opt);
	public native void setSpeakerAgcPowerAvgTime(int opt);
	public native void setSpeakerAgcRefPowerLevel(int opt);
	
	public native void startSpeakerDtmf(int key);
	public native void stopSpeakerDtmf();
	public native void setSidetoneGain(int gain);
	
	/**
	 * No length travels with these untyped void pointers, so the buffer size is fixed on the
	 * native side.
	 */
	public native void sendMicData(@Cast("void*") BytePointer data);
	public native @Cast("void*") BytePointer getMicData();
	public native @Cast("void*") BytePointer getSpeakerData(boolean dataReady);
	public native void freeSpeakerData(@Cast("void*") BytePointer data);
	public native void requeueSpeakerData(@Cast("void*") BytePointer data);
	
	public native void updateEchoCancellerConfig(IEchoCancellerConfig config);
	
	@Name("setOnNamedEventListener")
	protected native void _setOnNamedEventListener(OnNamedEventCallback callback);
	
	@Name("setOnVadChangeListener")
	protected native void _setOnVadChangeListener(OnVadChangeCallback callback);
	
	@Name("startPlayer")
	protected native void _startPlayer(OnPlaybackEventCallback callback);
	
	public native void queueFile(String pathname);
	public native void queueBuffer(byte[] byBuffer, int nDataLength, String strName);
	/**
	 * Unlike queueFile and queueBuffer, these raw variants also take the codec as a native object.
	 */
	protected native void queueRawFile(String pathname, @ByRef AudioCodecInfo._Codec codec);
	protected native void queueRawBuffer(byte[] buffer, int bufferSize, @ByRef AudioCodecInfo._Codec codec);
	public native void stopPlayer();
	
	public native void addToNameServer(String name);
	public native void removeFromNameServer();
	
	protected native void setFlag(@ByRef _Flag flag);
	protected native void clearFlag(@ByRef _Flag flag);
	protected native boolean isFlagSet(@ByRef _Flag flag);
	protected native void changeStreamMode(@ByRef _Mode mode);
	
	public native boolean isRunning();
	
	public native String type();
	
}
