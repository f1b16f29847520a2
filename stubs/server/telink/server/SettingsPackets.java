// Stands in for the app's servers: account settings: password, account deletion, contact import.
package telink.server;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for account settings: 1075 checks the password, 1040 changes it, 1037 lists the reasons
 * for deleting an account (data/withdrawal_reasons.txt), 1035 deletes it, 1260 issues a serial for
 * another account to import this one's contacts, 1265 imports them. Codes: -503 a login on another
 * device ended the session, -504 unknown session, -506 bad password, -507 unknown id or serial,
 * -517 wrong password.
 */
class SettingsPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1075", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(ended(s, p));
			return Packet.ret(password(a, p.str("auth_id"), p.str("auth_pwd")));
		}, TALK);
		s.handle("1040", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(ended(s, p));
			long ret = password(a, p.str("auth_id"), p.str("old_auth_pwd"));
			String pwd = p.str("new_auth_pwd");
			if (ret == 1 && (pwd.length() < 6 || pwd.length() > 16))
				ret = -506;
			if (ret == 1)
				a.password = pwd;
			return Packet.ret(ret);
		}, TALK);

		s.handle("1037", p -> {
			if (me(s, p) == null)
				return Packet.ret(ended(s, p));
			GlobalData.Table reasons = new GlobalData.Table(new File(s.dataDir, "withdrawal_reasons.txt"));
			JSONArray list = new JSONArray();
			for (String[] r : reasons.rows)
				list.add(reasons.row(r, null));
			JSONObject o = Packet.ret(1);
			o.put("reason_list", list);
			return o;
		}, TALK);
		s.handle("1035", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(ended(s, p));
			// an account with an email id gives it and its password; a phone account only the reason
			if (!a.authId.isEmpty()) {
				long ret = password(a, p.str("auth_id"), p.str("auth_pwd"));
				if (ret != 1)
					return Packet.ret(ret);
			}
			s.accounts.remove(a.userId);
			s.sessions.values().removeIf(a.userId::equals);
			TalkServer.log("account " + a.userId + " deleted, reason " + p.str("reason_key"));
			return Packet.ret(1);
		}, TALK);

		s.handle("1260", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(ended(s, p));
			a.serialNumber = s.hex(20).toUpperCase();
			JSONObject o = Packet.ret(1);
			o.put("serial_number", a.serialNumber);
			return o;
		}, TALK);
		// the contacts of the serial's account join mine, so the next 1201 answers their friends too
		s.handle("1265", p -> {
			Account a = me(s, p);
			if (a == null)
				return Packet.ret(ended(s, p));
			String serial = p.str("serial_number");
			for (Account from : s.accounts.values())
				if (from != a && serial.equals(from.serialNumber)) {
					a.contacts.addAll(from.contacts);
					return Packet.ret(1);
				}
			return Packet.ret(-507);
		}, TALK);
	}

	/** The account of the packet's session, or null. */
	private static Account me(TalkServer s, Packet p) {
		String user = AccountPackets.user(s, p);
		return user == null ? null : s.account(user);
	}

	/** -503 for a session that a login on another device ended, else -504. */
	private static long ended(TalkServer s, Packet p) {
		String sid = p.str("session_id").isEmpty() ? p.ssId : p.str("session_id");
		for (Account a : s.accounts.values())
			if (sid != null && a.killedSessions.contains(sid))
				return -503;
		return -504;
	}

	/** 1 when the id is the account's email id and the password its password; -507 or -517 when not. */
	private static long password(Account a, String authId, String pwd) {
		if (a.authId.isEmpty() || !a.authId.equals(authId))
			return -507;
		return pwd.equals(a.password) ? 1 : -517;
	}
}
