// Stands in for the app's servers: chat rooms: group chats, notices, renames, invitations and leaving.
package telink.server;

/** Handlers for chat rooms: group chats, notices, renames, invitations and leaving. */
class ChatRoomPackets {

	static void register(final TalkServer s) {
	}
}
