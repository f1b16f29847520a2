// Stands in for the app's servers: my profile (name, status, photo).
package telink.server;

/** Handlers for my profile (name, status, photo). */
class ProfilePackets {

	static void register(final TalkServer s) {
	}
}
