// Stands in for the app's servers: finding, adding and acting on friends.
package telink.server;

/** Handlers for finding, adding and acting on friends. */
class FriendPackets {

	static void register(final TalkServer s) {
	}
}
