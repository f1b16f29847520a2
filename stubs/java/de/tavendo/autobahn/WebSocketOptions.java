// Stands in for the Autobahn Android WebSocket client API (de.tavendo.autobahn).
package de.tavendo.autobahn;

public class WebSocketOptions {

	private int mReconnectInterval = 0;

	/** Milliseconds to wait before reconnecting a lost connection; 0 turns reconnecting off. */
	public void setReconnectInterval(int reconnectInterval) {
		mReconnectInterval = reconnectInterval;
	}

	public int getReconnectInterval() {
		return mReconnectInterval;
	}
}
