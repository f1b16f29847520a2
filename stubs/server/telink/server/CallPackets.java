// Stands in for the app's servers: the call link (free calls) on 9082.
package telink.server;

/** Handlers for the call link (free calls) on 9082. */
class CallPackets {

	static void register(final TalkServer s) {
	}
}
