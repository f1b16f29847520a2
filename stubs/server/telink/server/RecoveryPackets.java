// Stands in for the app's servers: password recovery and the phone step of login.
package telink.server;

/** Handlers for password recovery and the phone step of login. */
class RecoveryPackets {

	static void register(final TalkServer s) {
		// forgotten password: the id (or contact email) typed gets a new temporary password by mail
		s.handle("1055", p -> {
			String mail = p.str("auth_id");
			Account a = s.accountByAuthId(mail);
			if (a == null && !mail.isEmpty())
				for (Account o : s.accounts.values())
					if (mail.equals(o.subEmail))
						a = o;
			if (a == null || mail.isEmpty())
				return Packet.ret(-507);
			a.password = s.hex(10);
			// The temporary password is only logged here; no mail is sent.
			TalkServer.log("password reset mail to " + mail + " for " + a.authId + ": temporary password " + a.password);
			return Packet.ret(1);
		}, TalkServer.TALK_PORT);
	}
}
