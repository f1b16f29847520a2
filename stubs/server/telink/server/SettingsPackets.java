// Stands in for the app's servers: account settings: password, account deletion, contact import.
package telink.server;

/** Handlers for account settings: password, account deletion, contact import. */
class SettingsPackets {

	static void register(final TalkServer s) {
	}
}
