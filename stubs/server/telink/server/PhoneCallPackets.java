// Stands in for the app's servers: phone-number and 050 calls, credit and PINs.
package telink.server;

/** Handlers for phone-number and 050 calls, credit and PINs. */
class PhoneCallPackets {

	static void register(final TalkServer s) {
	}
}
