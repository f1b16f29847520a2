// Stands in for WebRTC's org.webrtc.SessionDescription (no media engine here): an SDP text and its type.
package org.webrtc;

public class SessionDescription {

	public static enum Type {
		OFFER, PRANSWER, ANSWER;
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
