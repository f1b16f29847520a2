// Stands in for WebRTC's org.webrtc.VideoTrack (no media engine here, so no tracks are made).
package org.webrtc;

public class VideoTrack {
}
