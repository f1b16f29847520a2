// Stands in for the app's servers: the walkie-talkie link on 9083.
package telink.server;

/** Handlers for the walkie-talkie link on 9083. */
class WalkiePackets {

	static void register(final TalkServer s) {
	}
}
