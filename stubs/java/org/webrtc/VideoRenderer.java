// Stands in for WebRTC's org.webrtc.VideoRenderer (no media engine here): the renderer callback type.
package org.webrtc;

public class VideoRenderer {

	public static interface Callbacks {
	}
}
