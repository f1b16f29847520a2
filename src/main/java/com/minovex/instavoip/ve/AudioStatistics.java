/*
 * Java handle for native IAudioStatistics, built for one AudioChannel by Factory.build and
 * released with Factory.destroy. The getters read counters, bit rates and the receive and transmit
 * codec info from the native object. refresh is exposed as a separate native call next to them.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include="ive_api_ve_audio_statistics.h")
@Namespace("minovex::instavoip::ve")
@Name("IAudioStatistics")
public class AudioStatistics extends Pointer {

	public static class Factory extends Pointer {

		public static native AudioStatistics build(final AudioChannel channel);

		public static native void destroy(final AudioStatistics audioStatistics);
	}

	@Cast({"unsigned int"})
	public native int getElapsedTime();

	@Cast({"unsigned int"})
	public native int getExpectedPackets();

	@Cast({"unsigned int"})
	public native int getJitter();

	@Cast({"unsigned int"})
	public native int getJitterBufferDelay();

	@Cast({"unsigned int"})
	public native int getPacketsLostCount();

	@Cast({"unsigned int"})
	public native int getRxBitsPerSecond();

	@ByRef
	public native AudioCodecInfo getRxCodecInfo();

	@Cast({"unsigned int"})
	public native int getTxBitsPerSecond();

	@ByRef
	public native AudioCodecInfo getTxCodecInfo();

	public native void refresh();

	protected AudioStatistics() {
	}
}
