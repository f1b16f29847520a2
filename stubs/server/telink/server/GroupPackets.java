// Stands in for the app's servers: groups: create, invite, members, settings, leave and block.
package telink.server;

/** Handlers for groups: create, invite, members, settings, leave and block. */
class GroupPackets {

	static void register(final TalkServer s) {
	}
}
