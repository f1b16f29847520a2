/*
 * Java binding for the native acoustic echo canceller configuration. Each public enum holds a
 * native enum object, fetched once when the enum class is initialised. toCpp() hands that object
 * to native calls such as Factory.build, so Java code works with plain constants while the native
 * side receives its own types. setEchoEstimate checks buffer sizes in Java before passing the
 * buffers on.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

import java.nio.IntBuffer;

@Platform(include="ive_api_ve_echo_canceller_acoustic.h")
@Namespace("minovex::instavoip::ve")
@Name("IAcousticEchoCancellerConfig")
public class AcousticEchoCancellerConfig extends IEchoCancellerConfig {
	
	public enum ComfortNoiseMode {
		OFF(0),
		ON(1);
		
		private final _ComfortNoiseMode _value;
		
		ComfortNoiseMode(int value) {
			_value = _ComfortNoiseMode.valueOf(value);
		}
		
		public int value() {
			return _value.value();
		}
		
		public _ComfortNoiseMode toCpp() {
			return _value;
		}
		
		/**
		 * Unknown values fall back to ON rather than null; for example valueOf(5) matches neither
		 * 0 nor 1 and returns ON.
		 */
		public static ComfortNoiseMode valueOf(int value) {
			ComfortNoiseMode result = ON;
			
			for (ComfortNoiseMode nMode : ComfortNoiseMode.values()) {
				if (nMode.value() == value) {
					result = nMode;
					break;
				}
			}
			
			return result;
		}
	}
	
	public enum SuppressionMode {
		MIN(0),
		LOW(1),
		MODERATE(2),
		HIGH(3),
		MAX(4);
		
		private final _SuppressionMode _value;
		
		SuppressionMode(int value) {
			_value = _SuppressionMode.valueOf(value);
		}
		
		public int value() {
			return _value.value();
		}
		
		public _SuppressionMode toCpp() {
			return _value;
		}
		
		/**
		 * Unknown values fall back to HIGH; valueOf(9) matches none of 0 to 4 and returns HIGH,
		 * while valueOf(1) returns LOW.
		 */
		public static SuppressionMode valueOf(int value) {
			SuppressionMode result = HIGH;
			
			for (SuppressionMode nVal : SuppressionMode.values()) {
				if (nVal.value() == value) {
					result = nVal;
					break;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Native peer of the C++ ComfortNoiseMode: valueOf returns a const reference to a native
	 * value, and value() reads its integer back.
	 */
	@Name("ComfortNoiseMode")
	public static class _ComfortNoiseMode extends Pointer {
		public native @ByRef @Const static _ComfortNoiseMode valueOf(int value);
		
		public native int value();
	}
	
	@Name("SuppressionMode")
	public static class _SuppressionMode extends Pointer {
		public native @ByRef @Const static _SuppressionMode valueOf(int value);

		public native int value();
	}
	
	public static class Factory extends Pointer {
		public static native void destroy(IEchoCancellerConfig config);
		
		/**
		 * Converts both Java enums to their native objects and forwards to the native build, which
		 * returns the configuration as its base interface type.
		 */
		public static IEchoCancellerConfig build(ComfortNoiseMode cngMode, 
												 SuppressionMode suppressMode, 
												 int gainModifier)
		{ return build(cngMode.toCpp(), suppressMode.toCpp(), gainModifier); }
		
		public native static IEchoCancellerConfig build(@ByRef @Const _ComfortNoiseMode cngMode, 
								 @ByRef @Const _SuppressionMode suppressMode, 
								 int gainModifier);
	}
	
	// methods
	protected AcousticEchoCancellerConfig() {}
	
	public void setEchoEstimate(VoiceEngine.SamplingRate samplingRate, 
								IntBuffer echoEstimate,
								int echoDelay,
								IntBuffer bitCountVector
						  	   ) throws Exception
	{
		// Either size being wrong throws: echoEstimate needs 65 entries and
		// bitCountVector needs 120. Null buffers throw NullPointerException here.
		if ((echoEstimate.capacity() != 65) || (bitCountVector.capacity() != 120))
			throw new Exception("Invalid size(s) for echoEstimate and/or bitCountVector");
		
		// Wraps each NIO buffer in an IntPointer so the native method receives the buffers' int
		// data.
		setEchoEstimate(samplingRate.toCpp(), 
						new IntPointer(echoEstimate), 
						echoDelay, 
						new IntPointer(bitCountVector)
					   );
	}
	
	/**
	 * Reads the native sampling rate and maps it back to the Java enum through its integer value.
	 */
	public VoiceEngine.SamplingRate getSamplingRate() { return VoiceEngine.SamplingRate.valueOf(_getSamplingRate().value()); }

	@Name("getSamplingRate")
	public native @ByRef @Const VoiceEngine._SamplingRate _getSamplingRate();
	public native IntPointer getBitCountVector();
	public native int getEchoDelay();
	public native IntPointer getEchoEstimate();
	public native void setEchoEstimate(@ByRef @Const VoiceEngine._SamplingRate samplingRate, IntPointer echoEstimate, int echoDelay,
			IntPointer bitCountVector);
}
