// Stands in for the app's servers: the ID sign-up screen.
package telink.server;

/** Handlers for the ID sign-up screen. */
class IdSignUpPackets {

	static void register(final TalkServer s) {
	}
}
