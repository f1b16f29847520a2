// Stands in for the Autobahn Android WebSocket client API (de.tavendo.autobahn); backed by Java-WebSocket.
package de.tavendo.autobahn;

import java.net.URI;

/**
 * Declares only three calls here; Autobahn's interface also has isConnected and sendBinaryMessage.
 */
public interface WebSocket {

	public interface WebSocketConnectionObserver {

		public static enum WebSocketCloseNotification {
			NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
		}

		public void onOpen();

		public void onClose(WebSocketCloseNotification code, String reason);

		public void onTextMessage(String payload);

		public void onRawTextMessage(byte[] payload);

		public void onBinaryMessage(byte[] payload);
	}

	public void connect(URI wsUri, String[] wsSubprotocols, WebSocketConnectionObserver wsHandler, WebSocketOptions options) throws WebSocketException;

	public void disconnect();

	public void sendTextMessage(String payload);
}
