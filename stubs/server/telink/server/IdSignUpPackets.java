// Stands in for the app's servers: the ID sign-up screen.
package telink.server;

/** Handlers for the ID sign-up screen. */
class IdSignUpPackets {

	static void register(final TalkServer s) {
		// ID sign-up: -524 bad id, -506 bad password, -505 id taken
		s.handle("1025", p -> {
			String id = p.str("auth_id"), pwd = p.str("user_pwd");
			if (!id.matches("[a-zA-Z0-9]{6,16}"))
				return Packet.ret(-524);
			if (pwd.length() < 6 || pwd.length() > 16)
				return Packet.ret(-506);
			// ids are kept in lower case, as the client stores its own
			if (s.accountByAuthId(id.toLowerCase()) != null)
				return Packet.ret(-505);
			Account a = s.addAccount(id.toLowerCase(), pwd, "");
			a.subEmail = p.str("email");
			return Packet.ret(1);
		}, TalkServer.TALK_PORT);
	}
}
