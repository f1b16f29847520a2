// Stands in for WebRTC's org.webrtc.StatsReport (no media engine here, so no statistics are made).
package org.webrtc;

public class StatsReport {
}
