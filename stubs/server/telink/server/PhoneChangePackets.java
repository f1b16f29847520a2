// Stands in for the app's servers: adding an email login to a phone account and changing the phone number.
package telink.server;

/** Handlers for adding an email login to a phone account and changing the phone number. */
class PhoneChangePackets {

	static void register(final TalkServer s) {
	}
}
