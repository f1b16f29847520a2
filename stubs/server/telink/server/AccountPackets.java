// Stands in for the app's servers: start-up, sign-up, login and session packets.
package telink.server;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the sign-up/login packets (1010-1097), the session (1020) and the first packet of
 * the chat's S->C link (1005). Codes: -501 wrong code, -505 id taken, -506 bad password, -507
 * unknown id, -517 wrong password, -524 bad id, -536 SMS limit, -539 too many tries, -556 mail not
 * confirmed, -504 unknown session.
 */
class AccountPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT, TalkServer.TALK_S_TO_C_PORT };

	static void register(final TalkServer s) {
		// phone page: 1 code sent, 2 the phone has an account, 3 no phone (email sign-up)
		s.handle("1012", p -> {
			String phone = p.str("phone_num");
			if ("1".equals(p.str("is_skip")) || phone.isEmpty())
				return keys(s, Packet.ret(3), s.newSession(""));
			Account a = s.accountByPhone(phone);
			if (a != null)
				return oldInfo(keys(s, Packet.ret(2), s.newSession("")), a);
			if (s.issueCode(phone) == null)
				return Packet.ret(-536);
			return keys(s, Packet.ret(1), s.newSession(""));
		}, TALK);
		// "new sign-up" for a phone that has an account
		s.handle("1010", p -> Packet.ret(s.issueCode(p.str("phone_num")) == null ? -536 : 1), TALK);
		s.handle("1016", p -> {
			String phone = p.str("phone_num");
			long ret = s.checkCode(phone, p.str("auth_number"));
			if (ret == 1)
				s.verifiedPhones.put(phone, p.str("auth_number"));
			return Packet.ret(ret);
		}, TALK);
		s.handle("1095", p -> {
			String phone = p.str("phone_num");
			if (!p.str("auth_number").equals(s.verifiedPhones.get(phone)))
				return Packet.ret(-501);
			Account a = s.newAccount(p.str("nick_name"));
			takePhone(s, a, phone, p.str("sub_location"));
			a.isCSearch = p.str("is_c_search").isEmpty() ? "1" : p.str("is_c_search");
			device(a, p);
			return a.myInfo(s, 1, s.newSession(a.userId));
		}, TALK);

		// email sign-up: 1091 sends the mail, 1093 checks it was confirmed, 1094 makes the account
		s.handle("1091", p -> sendConfirmMail(s, p), TALK);
		s.handle("1093", p -> {
			String[] m = s.pendingEmails.get(p.str("auth_id"));
			return Packet.ret(m != null && m[0].equals(p.str("auth_pwd")) && "Y".equals(m[1]) ? 1 : -556);
		}, TALK);
		s.handle("1094", p -> {
			JSONObject err = checkConfirmedMail(s, p);
			if (err != null)
				return err;
			String id = p.str("auth_id");
			String[] m = s.pendingEmails.remove(id);
			Account a = s.addAccount(id, m[0], p.str("nick_name"));
			if (!p.str("is_c_search").isEmpty())
				a.isCSearch = p.str("is_c_search");
			device(a, p);
			return a.myInfo(s, 1, s.newSession(a.userId));
		}, TALK);

		// email login: 1033 checks id/password, 1011 logs in (3 without phone, 2 with its known
		// phone) or sends a code (1), 1015 checks the code and logs in
		s.handle("1033", p -> {
			JSONObject err = checkLogin(s, p);
			return err != null ? err : keys(s, Packet.ret(1), s.newSession(""));
		}, TALK);
		s.handle("1011", p -> {
			JSONObject err = checkLogin(s, p);
			if (err != null)
				return err;
			Account a = s.accountByAuthId(p.str("auth_id"));
			String phone = p.str("phone_num");
			if ("1".equals(p.str("is_skip")) || phone.isEmpty()) {
				device(a, p);
				return a.myInfo(s, 3, s.newSession(a.userId));
			}
			if (phone.equals(a.phoneNum)) {
				device(a, p);
				return a.myInfo(s, 2, s.newSession(a.userId));
			}
			return Packet.ret(s.issueCode(phone) == null ? -536 : 1);
		}, TALK);
		s.handle("1015", p -> {
			JSONObject err = checkLogin(s, p);
			if (err != null)
				return err;
			String phone = p.str("phone_num");
			long ret = s.checkCode(phone, p.str("auth_number"));
			if (ret != 1)
				return Packet.ret(ret);
			Account a = s.accountByAuthId(p.str("auth_id"));
			takePhone(s, a, phone, p.str("sub_location"));
			device(a, p);
			return a.myInfo(s, 1, s.newSession(a.userId));
		}, TALK);

		// log back in to the account 1012 found for the phone (1032 when it has an email id)
		s.handle("1097", p -> {
			Account a = s.account(p.str("user_id"));
			if (a == null || !p.str("phone_num").equals(a.phoneNum))
				return Packet.ret(-507);
			device(a, p);
			return a.myInfo(s, 1, s.newSession(a.userId));
		}, TALK);
		s.handle("1032", p -> {
			JSONObject err = checkLogin(s, p);
			if (err != null)
				return err;
			Account a = s.accountByAuthId(p.str("auth_id"));
			if (!a.userId.equals(p.str("user_id")))
				return Packet.ret(-517);
			takePhone(s, a, p.str("phone_num"), p.str("sub_location"));
			device(a, p);
			return a.myInfo(s, 1, s.newSession(a.userId));
		}, TALK);

		// session: ss-id and user_id carry the user id
		s.handle("1020", p -> {
			Account a = s.account(p.str("user_id"));
			if (a == null)
				return Packet.ret(-507);
			device(a, p);
			JSONObject o = keys(s, Packet.ret(1), s.newSession(a.userId));
			o.put("emo_version", "0");
			o.put("emo_list", new JSONArray());
			return o;
		}, TALK);

		// chat links: 1005 opens the S->C link of a session (the chat packets are ChatPackets)
		s.handle("1005", p -> {
			String user = user(s, p);
			if (user == null)
				return Packet.ret(-504);
			p.link.userId = user;
			return Packet.ret(1);
		}, TALK);
	}

	/** Checks a new email id and password and keeps them pending until the mail's link is opened. */
	static JSONObject sendConfirmMail(TalkServer s, Packet p) {
		String id = p.str("auth_id"), pwd = p.str("auth_pwd");
		if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return Packet.ret(-524);
		if (pwd.length() < 6 || pwd.length() > 16)
			return Packet.ret(-506);
		if (s.accountByAuthId(id) != null)
			return Packet.ret(-505);
		String token = s.hex(32);
		s.pendingEmails.put(id, new String[] { pwd, "N", token });
		TalkServer.log("verification mail to " + id + ": GET :" + TalkServer.WEB_PORT + "/confirm_email?token=" + token);
		return Packet.ret(1);
	}

	/** Checks that the packet's email id was confirmed with its password (-556) and is still free (-505); null when it may be taken. */
	static JSONObject checkConfirmedMail(TalkServer s, Packet p) {
		String[] m = s.pendingEmails.get(p.str("auth_id"));
		if (m == null || !m[0].equals(p.str("auth_pwd")) || !"Y".equals(m[1]))
			return Packet.ret(-556);
		if (s.accountByAuthId(p.str("auth_id")) != null)
			return Packet.ret(-505);
		return null;
	}

	/** The logged-in user of the packet's session_id (or ss-id), or null. */
	static String user(TalkServer s, Packet p) {
		String sid = p.str("session_id").isEmpty() ? p.ssId : p.str("session_id");
		String user = s.sessionUser(sid);
		return user == null || user.isEmpty() ? null : user;
	}

	private static JSONObject checkLogin(TalkServer s, Packet p) {
		Account a = s.accountByAuthId(p.str("auth_id"));
		if (a == null || p.str("auth_id").isEmpty())
			return Packet.ret(-507);
		if (!p.str("auth_pwd").equals(a.password))
			return Packet.ret(-517);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject keys(TalkServer s, JSONObject o, String sessionId) {
		o.put("session_id", sessionId);
		o.put("modulus", s.modulus());
		o.put("exponent", s.exponent());
		return o;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject oldInfo(JSONObject o, Account a) {
		o.put("user_id", a.userId);
		o.put("auth_id", a.authId);
		o.put("nick_name", a.nickName);
		o.put("state_name", a.stateName);
		o.put("img_check", a.imgCheck);
		return o;
	}

	/** Gives the phone to the account (taking it from any other) and uses up its code. */
	static void takePhone(TalkServer s, Account a, String phone, String location) {
		for (Account o : s.accounts.values())
			if (o != a && phone.equals(o.phoneNum))
				o.phoneNum = null;
		a.phoneNum = phone;
		a.location = location;
		s.codes.remove(phone);
		s.verifiedPhones.remove(phone);
	}

	private static void device(Account a, Packet p) {
		if (!p.str("device_id").isEmpty()) {
			// a login on another device ends the sessions of the old one
			if (a.deviceId != null && !a.deviceId.equals(p.str("device_id")))
				for (Map.Entry<String, String> e : p.link.server.sessions.entrySet())
					if (a.userId.equals(e.getValue()) && p.link.server.sessions.remove(e.getKey(), a.userId))
						a.killedSessions.add(e.getKey());
			a.deviceId = p.str("device_id");
		}
		if (!p.str("push_token").isEmpty())
			a.pushToken = p.str("push_token");
	}
}
