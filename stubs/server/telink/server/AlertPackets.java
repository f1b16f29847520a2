// Stands in for the app's servers: alert and sound settings.
package telink.server;

/**
 * Handlers for alert and sound settings: 1110 keeps the push token, the notification and ring
 * sounds, the message/invite alerts and the hidden preview that the client sends (each key only
 * when sent). -504 for an unknown session.
 */
class AlertPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1110", p -> {
			String user = AccountPackets.user(s, p);
			Account a = user == null ? null : s.account(user);
			if (a == null)
				return Packet.ret(-504);
			if (!p.str("push_token").isEmpty())
				a.pushToken = p.str("push_token");
			if (p.body.containsKey("push_sound"))
				a.pushSound = p.str("push_sound");
			if (p.body.containsKey("call_sound"))
				a.callSound = p.str("call_sound");
			if (p.body.containsKey("message"))
				a.alertMessage = p.str("message");
			if (p.body.containsKey("invite"))
				a.alertInvite = p.str("invite");
			if (p.body.containsKey("is_hide_push"))
				a.isHidePush = p.str("is_hide_push");
			return Packet.ret(1);
		}, TALK);
	}
}
