// Stands in for the Autobahn Android WebSocket client API (de.tavendo.autobahn).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}
