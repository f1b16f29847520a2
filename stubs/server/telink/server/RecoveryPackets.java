// Stands in for the app's servers: password recovery and the phone step of login.
package telink.server;

/** Handlers for password recovery and the phone step of login. */
class RecoveryPackets {

	static void register(final TalkServer s) {
	}
}
