package com.minovex.instavoip.video;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

/**
 * Native statistics of an RTP video channel
 */
@Name("IVideoStatistics")
@Namespace("minovex::instavoip::video")
@Platform(include="ive_api_video_statistics.h")
public class VideoStatistics extends Pointer {
	/**
	 * Instances come only from Factory.build, which binds the Java object to native memory; this
	 * constructor leaves it unbound.
	 */
	protected VideoStatistics(){/* NO-OP */}
	
	 /**
     * Update the statistics.
     */
	public native void refresh();
	
	/**
	 * The current receive bitrate
	 */
	public native @Cast("unsigned int") int getCurRcvBitRate();

	/**
	 * The minimum receive bitrate
	 */
	public native @Cast("unsigned int") int getMinRcvBitRate();

	/**
	 * The maximum receive bitrate
	 */
	public native @Cast("unsigned int") int getMaxRcvBitRate();

	/**
	 * Cumulative number of packets lost on the receive stream.
	 */
	public native @Cast("unsigned int") int getRcvCumulativeLost();

	/**
	 * RTT value for the receive stream, in ms.
	 */
	public native int getRcvRttMs();

	/**
	 * The current send bitrate
	 */
	public native @Cast("unsigned int") int getCurSndBitRate();

	/**
	 * The minimum send bitrate
	 */
	public native @Cast("unsigned int") int getMinSndBitRate();

	/**
	 * The maximum send bitrate
	 */
	public native @Cast("unsigned int") int getMaxSndBitRate();

	/**
	 * The current framerate, in frames per second.
	 */
	public native @Cast("unsigned int") int getCurFrameRate();

	/**
	 * Cumulative number of packets lost on the send stream.
	 */
	public native @Cast("unsigned int") int getSndCumulativeLost();

	/**
	 * RTT value for the send stream, in ms.
	 */
	public native @Cast("unsigned int") int getSndRttMs();

	/**
	 * The network sync delay, in ms.
	 */
	public native int getNetworkSyncDelayMs();

	/**
	 * The audio sync delay, in ms.
	 */
	public native int getAudioSyncDelayMs();

	/**
	 * The frame sync delay, in ms.
	 */
	public native int getFrameSyncDelayMs();
	
	/**
	 * Each object from build must be passed to destroy once; the Java wrapper alone does not
	 * release the native statistics.
	 */
	public static class Factory extends Pointer {
		/**
		 * Returns a VideoStatistics object for the given VideoChannel.
		 */
		public static native VideoStatistics build(RtpVideoChannel chan);

		/**
		 * Destroys the given VideoStatistics object.
		 */
		public static native void destroy(VideoStatistics stats);
	}
}
