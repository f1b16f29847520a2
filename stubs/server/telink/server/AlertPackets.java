// Stands in for the app's servers: alert and sound settings.
package telink.server;

/** Handlers for alert and sound settings. */
class AlertPackets {

	static void register(final TalkServer s) {
	}
}
