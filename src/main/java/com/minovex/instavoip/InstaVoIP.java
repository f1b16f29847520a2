/*
 * Entry point to the native IInstaVoIP singleton. Loading this class loads the native library,
 * instance() returns the shared object, and its accessors hand out the call, license, info, voice
 * and video subsystems. init() takes a sampling rate, optionally with a pool size, and cleanUp()
 * ends its use. The random-number generator is seeded from an audio channel, a default source or a
 * given number.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Loader;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.ve.AudioChannel;

/*************************************************************
 * @ingroup      java_interface
 * @class        InstaVoIP
 * @brief        Interface to control InstaVoIP objects.
 * @description  Main interface for accessing all sub-components.
 * @access       public
 ************************************************************/
@Name("IInstaVoIP")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_instavoip.h")
public class InstaVoIP extends Pointer {
	static {
		try {
			// Load failures are only printed, so class initialization still completes.
			Loader.load();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected InstaVoIP() { }

	public static native @ByRef InstaVoIP instance();
	
	public native String version();
	
	public native void setUserAgent(String agentName);
	public native String userAgent();
	
	public native void initializeCrng(@ByRef AudioChannel audioChannel);
	public native void initializeCrng();
	/**
	 * The Java int is passed as unsigned int, so a negative seed such as -1 arrives as 4294967295
	 * with a 32-bit unsigned int.
	 */
	public native void initializeCrng(@Cast("unsigned int") int randomNumber);
	
	public native @ByRef CallManager callManager();
	public native @ByRef LicenseManager licenseManager();
	public native @ByRef InfoSubsystem infoSubsystem();
	public native @ByRef VoiceEngine voiceEngine();
	public native @ByRef VideoEngine videoEngine();
	
	// Hint for which network interface to use.
	public native void setNetworkInterfaceHint(String networkInterfaceHint);
	
	private native void init(@ByRef VoiceEngine._SamplingRate samplingRate);
	/**
	 * Converts the Java enum with toCpp() and passes the native object by reference.
	 */
	public void init(VoiceEngine.SamplingRate samplingRate) { init(samplingRate.toCpp()); }

	private native void init( @ByRef VoiceEngine._SamplingRate samplingRate, @Cast("unsigned int") int poolSize);
	public void init(VoiceEngine.SamplingRate samplingRate, int poolSize) { init(samplingRate.toCpp(), poolSize); }
	
	public native void cleanUp();
}
