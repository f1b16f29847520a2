/*
 * JavaCPP binding of this class onto the native IAndroidSystemChannelGroup, declared in the named
 * header. Every ISystemChannelGroup method is a native call on the object this pointer addresses.
 * Instances come from the nested Factory, whose static block loads the VoiceEngine_OpenSL library
 * when Factory is first initialized. Its public build overloads convert the Java enums with
 * toCpp() and pass them to private native build overloads. An object from build is released by
 * passing it to Factory.destroy.
 */
package com.minovex.instavoip.ve.android;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.ve.AnalogChannel;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.ISystemChannelGroup;

/**
 * Class representing an audio system interface for handling microphones and speakers.
 */
@Namespace("minovex::instavoip")
@Name("IAndroidSystemChannelGroup")
@Platform(include="ive_api_system_channel_group_android.h")
public class NativeSystemChannelGroup extends Pointer implements ISystemChannelGroup {
	/**
	 * Powers of two, so several destinations can be combined with bitwise OR into one dest mask.
	 */
	public final int DEST_FRONT_LEFT = 1;
	public final int DEST_FRONT_RIGHT = 2;
	public final int DEST_BACK_LEFT = 4;
	public final int DEST_BACK_RIGHT = 8;
	public final int DEST_FRONT_CENTER = 16;

	/**
	 * Not public; callers obtain instances from Factory.build.
	 */
	protected NativeSystemChannelGroup() {
	}
	
    /**
     * Factory commands
     */
    @Name ("IAndroidSystemChannelGroup::Factory")
    public static class Factory extends Pointer {
        static {
        	// Runs once, before the first native build or destroy call through Factory.
        	try {
	        	System.loadLibrary("VoiceEngine_OpenSL");
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        
        public static NativeSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller) {
        	// toCpp() converts each Java enum to the native type that the private overloads
        	// expect.
        	return build(samplingRate.toCpp(), echoCanceller.toCpp());
        }
        
        public static NativeSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller, int numOtherChannels) {
        	return build(samplingRate.toCpp(), echoCanceller.toCpp(), numOtherChannels);
        }

        // Uses the native default for the number of other channels, passing only the audio source
        // and stream type.
        public static NativeSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller, int audioSource, int streamType) {
        	return build(samplingRate.toCpp(), echoCanceller.toCpp(), audioSource, streamType);
        }

        public static NativeSystemChannelGroup build(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCanceller, int numOtherChannels, int audioSource, int streamType) {
    	    return build(samplingRate.toCpp(), echoCanceller.toCpp(), numOtherChannels, audioSource, streamType);
        }
        
    	// @ByRef passes each converted object to the native build as a C++ reference, not a
    	// pointer.
    	private static native NativeSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller);
    	
    	private static native NativeSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller, int numOtherChannels);

    	private static native NativeSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller, int audioSource, int streamType);

    	private static native NativeSystemChannelGroup build(@ByRef VoiceEngine._SamplingRate samplingRate, @ByRef AudioChannel._EchoCanceller echoCanceller, int numOtherChannels, int audioSource, int streamType);

    	// Must receive an object returned by build. Afterwards no method may be called on that
    	// object.
    	public static native void destroy(NativeSystemChannelGroup systemChannelGroup);
    }
    
	/**
	 * Reports the native object's state; no start flag is kept on the Java side.
	 */
	@Override
	public native boolean isStarted();
	
	/**
	 * Starts the audio system
	 */
	@Override
	public native void start() throws Exception;

	/**
	 * Stops the audio system
	 */
	@Override
	public native void stop() throws Exception;
	
	/**
	 * @return A general interface for the audio channel associated with the microphone
	 */
	@Override
	public native @ByRef AnalogChannel getMainChannel() throws Exception;

	/**
	 * @return A general interface for the audio channel associated with the speakers
	 */
	@Override
	public native @ByRef AnalogChannel getOtherChannel(int indx) throws Exception;
	
	/**
	 * @param dest A combination of constants describing the destinations of interest
	 */
	@Override
	public native void setMainChannelDestination(int dest);

	/**
	 * @param indx Index of the other channel
	 * @param dest A combination of constants describing the destinations of interest
	 */
	@Override
	public native void setOtherChannelDestination(int indx, int dest) throws Exception;
}
