// Stands in for the app's servers: the legacy group admin screens.
package telink.server;

/** Handlers for the legacy group admin screens. */
class GroupAdminPackets {

	static void register(final TalkServer s) {
	}
}
