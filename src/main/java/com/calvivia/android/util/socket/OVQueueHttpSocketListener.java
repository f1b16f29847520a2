/*
 * Callbacks through which OVQueueHttpSocket reports connect results, read and send failures, and
 * each received response.
 */
package com.calvivia.android.util.socket;

import com.calvivia.android.util.socket.packet.OVHttpResponse;

public interface OVQueueHttpSocketListener {	
	public void onConnectFinished(boolean isReconnect);
	public void onConnectError   ();	
	public void onSocketReadException();
	public void onSocketSendException(OVQueueSocketMessage message);
	public void onRead(OVHttpResponse response);
}
