// Stands in for the app's servers: the chat link: messages, receipts and read state.
package telink.server;

/** Handlers for the chat link: messages, receipts and read state. */
class ChatPackets {

	static void register(final TalkServer s) {
	}
}
