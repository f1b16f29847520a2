// Stands in for the app's servers: my info: search ID, contact email, QR code and privacy.
package telink.server;

/** Handlers for my info: search ID, contact email, QR code and privacy. */
class MyInfoPackets {

	static void register(final TalkServer s) {
	}
}
