// Stands in for the app's servers: chat messages and their delivery state.
package telink.server;

/** The chat state the chat, room and background packets share. */
public class Chat {

	final TalkServer server;

	Chat(TalkServer server) {
		this.server = server;
	}
}
