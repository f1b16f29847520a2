// Stands in for the Autobahn Android WebSocket client API (de.tavendo.autobahn); the connection itself
// is made by Java-WebSocket (org.java_websocket). Observer calls arrive on the socket's reader thread.
package de.tavendo.autobahn;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

public class WebSocketConnection implements WebSocket {

	private URI mWsUri;
	private String[] mWsSubprotocols;
	private WebSocketConnectionObserver mWsHandler;
	private WebSocketOptions mOptions;
	private Client mClient;
	// false once disconnect() is called: no reconnect after that
	private volatile boolean mActive = false;

	private class Client extends WebSocketClient {
		private boolean opened = false;

		Client(URI uri, Draft_6455 draft) {
			super(uri, draft);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			if (mWsHandler != null) {
				mWsHandler.onOpen();
			}
		}

		/**
		 * Every text frame arrives here as a string, so onRawTextMessage is never called, unlike
		 * Autobahn, which uses it when raw text delivery is set in its options.
		 */
		@Override
		public void onMessage(String message) {
			if (mWsHandler != null) {
				mWsHandler.onTextMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (mWsHandler != null) {
				byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				mWsHandler.onBinaryMessage(payload);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			WebSocketCloseNotification notification;
			if (!opened) {
				notification = WebSocketCloseNotification.CANNOT_CONNECT;
			} else if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
				notification = WebSocketCloseNotification.NORMAL;
			} else if (code == CloseFrame.PROTOCOL_ERROR) {
				notification = WebSocketCloseNotification.PROTOCOL_ERROR;
			} else if (code == CloseFrame.ABNORMAL_CLOSE || code == CloseFrame.NEVER_CONNECTED) {
				notification = WebSocketCloseNotification.CONNECTION_LOST;
			} else if (remote) {
				notification = WebSocketCloseNotification.SERVER_ERROR;
			} else {
				notification = WebSocketCloseNotification.INTERNAL_ERROR;
			}
			if (mClient == this && mActive && (notification == WebSocketCloseNotification.CANNOT_CONNECT
					|| notification == WebSocketCloseNotification.CONNECTION_LOST) && scheduleReconnect()) {
				notification = WebSocketCloseNotification.RECONNECT;
			}
			if (mWsHandler != null) {
				mWsHandler.onClose(notification, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			// onClose follows with the matching notification
		}
	}

	@Override
	public void connect(URI wsUri, String[] wsSubprotocols, WebSocketConnectionObserver wsHandler, WebSocketOptions options) throws WebSocketException {
		if (mClient != null && mClient.isOpen()) {
			throw new WebSocketException("already connected");
		}
		String scheme = wsUri.getScheme();
		if (scheme == null || !(scheme.equals("ws") || scheme.equals("wss"))) {
			throw new WebSocketException("unsupported scheme for WebSockets URI");
		}
		if (wsUri.getHost() == null) {
			throw new WebSocketException("no host specified in WebSockets URI");
		}
		mWsUri = wsUri;
		mWsSubprotocols = wsSubprotocols;
		mWsHandler = wsHandler;
		mOptions = options != null ? options : new WebSocketOptions();
		mActive = true;
		open();
	}

	private synchronized void open() {
		List<IProtocol> protocols = new ArrayList<IProtocol>();
		if (mWsSubprotocols != null) {
			for (String p : mWsSubprotocols) {
				protocols.add(new Protocol(p));
			}
		}
		// accept a server that names no subprotocol
		protocols.add(new Protocol(""));
		mClient = new Client(mWsUri, new Draft_6455(Collections.<IExtension>emptyList(), protocols));
		mClient.connect();
	}

	private boolean scheduleReconnect() {
		final int interval = mOptions.getReconnectInterval();
		if (interval <= 0) {
			return false;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					return;
				}
				if (mActive) {
					open();
				}
			}
		}, "WebSocketReconnect");
		t.setDaemon(true);
		t.start();
		return true;
	}

	@Override
	public synchronized void disconnect() {
		mActive = false;
		if (mClient != null) {
			mClient.close(CloseFrame.NORMAL);
		}
	}

	@Override
	public void sendTextMessage(String payload) {
		Client c = mClient;
		if (c != null && c.isOpen()) {
			c.send(payload);
		}
	}
}
