/*
 * Binds the native IDigitalChannel as an AudioChannel whose overridden methods are all native.
 * Unlike the other channel types, it moves encoded packets through Java. Outgoing packets are
 * taken with getTxPacket and handed back through freeTxPacket or requeueTxPacket. Incoming packets
 * are pushed in with sendRxPacket or sendRxPacketWithJitter. Factory.build creates a channel from
 * an AudioChannel.Mode converted by toCpp, and destroy releases it.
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

@Platform(include="ive_api_ve_channel_digital.h")
@Namespace("minovex::instavoip::ve")
@Name("IDigitalChannel")
public class DigitalChannel extends AudioChannel {

	public static class Factory extends Pointer {

		public static DigitalChannel build(final AudioChannel.Mode mode) {
			return build(mode.toCpp());
		}

		/**
		 * Receives the Mode after the public build has converted it with toCpp.
		 */
		private static native DigitalChannel build(@ByRef final AudioChannel._Mode mode);

		public static native void destroy(final AudioChannel audioChannel);
	}

	@Override
	public native void addToNameServer(final String id);

	@Override
	protected native void changeStreamMode(@ByRef final AudioChannel._Mode mode);

	@Override
	protected native void clearFlag(@ByRef final AudioChannel._Flag flag);

	/**
	 * Takes the same BytePointer that getTxPacket returned, passed as void* to the native side.
	 */
	public native void freeTxPacket(@Cast({"void*"}) final BytePointer packet);

	/**
	 * Returns the native void* wrapped in a BytePointer, with no length attached. packetTxSize is
	 * this binding's size query. The block flag goes straight to the native call.
	 */
	@Cast({"void*"})
	public native BytePointer getTxPacket(final boolean block);

	@Override
	public native int getTxToneGain();

	@Override
	public native int getVolumeRx();

	@Override
	public native int getVolumeTx();

	@Override
	protected native boolean isFlagSet(@ByRef final AudioChannel._Flag flag);

	@Override
	public native boolean isRunning();

	@Override
	public native boolean isRxMuted();

	@Override
	public native boolean isTxMuted();

	@Override
	public native void muteRx(final boolean mute);

	@Override
	public native void muteTx(final boolean mute);

	@Override
	public native int packetRxSize();

	@Override
	public native int packetTxSize();

	@Override
	public native void playTone(final String name) throws Exception;

	@Override
	protected native void playTone(@ByRef final VoiceEngine._Tone tone) throws Exception;

	/**
	 * Returns a packet from getTxPacket to the native side instead of freeing it.
	 */
	public native void requeueTxPacket(@Cast({"void*"}) final BytePointer packet);

	@Override
	@ByRef
	public native AudioCodecInfo rxCodec();

	/**
	 * The Java byte array is passed as void*, with no length argument. The native side therefore
	 * decides how many bytes to read, and the array must hold a full packet.
	 */
	public native void sendRxPacket(@Cast({"void*"}) final byte[] packet);

	/**
	 * Like sendRxPacket, but the RTP-style sequence number, timestamp and two expected durations
	 * are passed straight through as signed ints.
	 */
	public native void sendRxPacketWithJitter(@Cast({"void*"}) final byte[] packet, final int sequenceNumber, final int timestamp, final int expectedDuration, final int expectedLateDuration);

	@Override
	protected native void setFlag(@ByRef final AudioChannel._Flag flag);

	@Override
	public native void setRxCodec(@ByRef final AudioCodecInfo codecInfo);

	@Override
	public native void setRxCodec(@ByRef final AudioCodecInfo._Codec codec);

	@Override
	public native void setTxCodec(@ByRef final AudioCodecInfo codecInfo);

	@Override
	public native void setTxCodec(@ByRef final AudioCodecInfo._Codec codec);

	@Override
	public native void setTxToneGain(final int level);

	@Override
	public native void setVolumeRx(final int volume);

	@Override
	public native void setVolumeTx(final int volume);

	@Override
	public native void stopPlayer();

	@Override
	public native void stopTone() throws Exception;

	/**
	 * hz and timeout are cast to unsigned int, but level stays signed. A negative Java hz or
	 * timeout becomes a large unsigned value, for example -1 becomes 4294967295.
	 */
	@Override
	public native void toneGeneratorStart(@Cast({"unsigned int"}) final int hz, final int level, @Cast({"unsigned int"}) final int timeout) throws Exception;

	/**
	 * Same casts per tone part: hz0, timeout0 and timeout1 are unsigned, while level0 and level1
	 * stay signed.
	 */
	@Override
	public native void toneGeneratorStart(@Cast({"unsigned int"}) final int hz0, final int level0, @Cast({"unsigned int"}) final int timeout0, final int level1, @Cast({"unsigned int"}) final int timeout1) throws Exception;

	@Override
	public native void toneGeneratorStop() throws Exception;

	@Override
	@ByRef
	public native AudioCodecInfo txCodec();

	@Override
	public native String type();

	@Override
	public native void queueBuffer(byte[] samples, int size, String endpointId);

	@Override
	public native void queueFile(String filename);

	@Override
	protected native void queueRawBuffer(byte[] samples, int size, @ByRef AudioCodecInfo._Codec codec);

	@Override
	protected native void queueRawFile(String filename, @ByRef AudioCodecInfo._Codec codec);

	/**
	 * operator==
	 */
	@Override
	@Name("operator==")
	public native boolean equals(final AudioChannel right);

	@Override
	@Name("setOnNamedEventListener")
	protected native void _setOnNamedEventListener(final AudioChannel.OnNamedEventCallback listener);

	@Override
	@Name("setOnVadChangeListener")
	protected native void _setOnVadChangeListener(final AudioChannel.OnVadChangeCallback listener);

	@Override
	public native void removeFromNameServer();

	@Override
	@Name("startPlayer")
	protected native void _startPlayer(final AudioChannel.OnPlaybackEventCallback callback);

	/**
	 * Protected, so instances come from Factory.build or from native code.
	 */
	protected DigitalChannel() {
	}
}
