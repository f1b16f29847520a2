// Stands in for the app's servers: my info: search ID, contact email, QR code and privacy.
package telink.server;

/**
 * Handlers for my info: 1122 checks a search ID and 1120 registers it (-505 taken, -524 not 6-16
 * letters and digits), 1050 registers the contact email (-524 not an address), 1045 with a session
 * issues a new QR code, 1125/1130 set is_s_search/is_c_search (1 allowed, 2 not).
 */
class MyInfoPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1122", p -> {
			Account a = me(s, p);
			return Packet.ret(a == null ? -504 : checkSearchId(s, a, p.str("search_id")));
		}, TALK);
		s.handle("1120", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(-504);
			long ret = checkSearchId(s, a, p.str("search_id"));
			if (ret == 1)
				a.searchId = p.str("search_id");
			return Packet.ret(ret);
		}, TALK);
		s.handle("1050", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(-504);
			if (!p.str("sub_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return Packet.ret(-524);
			a.subEmail = p.str("sub_email");
			return Packet.ret(1);
		}, TALK);
		// the session form only (QR reissue); the static-key form (language, country_code) has none
		s.handle("1045", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(-504);
			a.qrCode = s.hex(16);
			return a.myInfo(s, 1, p.str("session_id"));
		}, TALK);
		s.handle("1125", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(-504);
			if (!p.str("is_s_search").matches("[12]"))
				return Packet.ret(-524);
			a.isSSearch = p.str("is_s_search");
			return Packet.ret(1);
		}, TALK);
		s.handle("1130", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(-504);
			if (!p.str("is_c_search").matches("[12]"))
				return Packet.ret(-524);
			a.isCSearch = p.str("is_c_search");
			return Packet.ret(1);
		}, TALK);
	}

	private static Account me(TalkServer s, Packet p) {
		String user = AccountPackets.user(s, p);
		return user == null ? null : s.account(user);
	}

	/** 1 when the ID is 6-16 letters and digits and no other account has it (in any case). */
	private static long checkSearchId(TalkServer s, Account a, String id) {
		if (!id.matches("[a-zA-Z0-9]{6,16}"))
			return -524;
		for (Account o : s.accounts.values())
			if (o != a && id.equalsIgnoreCase(o.searchId))
				return -505;
		return 1;
	}
}
