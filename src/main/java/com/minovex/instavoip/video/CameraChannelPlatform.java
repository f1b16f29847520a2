/*
 * Platform hook told about camera transmit muting and about channel teardown.
 */
package com.minovex.instavoip.video;

public interface CameraChannelPlatform {
	void muteTx(boolean doMute);

	void close();
}
