// Stands in for the app's servers: inbound 050 calls and the call quality test.
package telink.server;

/** Handlers for inbound 050 calls and the call quality test. */
class InboundCallPackets {

	static void register(final TalkServer s) {
	}
}
