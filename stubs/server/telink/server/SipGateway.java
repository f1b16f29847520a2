// Stands in for the app's SIP-over-WebSocket gateway.
package telink.server;

/** A small SIP registrar and proxy over WebSocket on this machine. */
public class SipGateway {

	final TalkServer server;

	SipGateway(TalkServer server) {
		this.server = server;
	}

	void start() throws Exception {
	}

	void stop() {
	}
}
