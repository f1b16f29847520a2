// Stands in for the app's servers: emoticon packages and chat extras (scheduled voice messages).
package telink.server;

/** Handlers for emoticon packages and chat extras (scheduled voice messages). */
class EmoticonPackets {

	static void register(final TalkServer s) {
	}
}
