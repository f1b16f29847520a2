// Stands in for the app's servers: adding an email login to a phone account and changing the phone number.
package telink.server;

import org.json.simple.JSONObject;

/**
 * Handlers for adding an email login to a logged-in account (1092 sends the confirmation mail and
 * keeps it pending like 1091; 1096 gives the account the confirmed id and password) and for
 * changing its phone number (1010 in AccountPackets sends the code; 1017 checks it and moves the
 * phone to the account). Codes as in AccountPackets.
 */
class PhoneChangePackets {

	private static final int[] TALK = { TalkServer.TALK_PORT, TalkServer.TALK_S_TO_C_PORT };

	static void register(final TalkServer s) {
		s.handle("1092", p -> {
			if (AccountPackets.user(s, p) == null)
				return Packet.ret(-504);
			return AccountPackets.sendConfirmMail(s, p);
		}, TALK);
		s.handle("1096", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			JSONObject err = AccountPackets.checkConfirmedMail(s, p);
			if (err != null)
				return err;
			String id = p.str("auth_id");
			String[] m = s.pendingEmails.remove(id);
			Account a = s.account(user);
			a.authId = id;
			a.password = m[0];
			return Packet.ret(1);
		}, TALK);

		// the code 1010 sent: the phone moves to the logged-in account, whose session stays
		s.handle("1017", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			String phone = p.str("phone_num");
			long ret = s.checkCode(phone, p.str("auth_number"));
			if (ret != 1)
				return Packet.ret(ret);
			Account a = s.account(user);
			AccountPackets.takePhone(s, a, phone, p.str("sub_location"));
			if (!p.str("device_id").isEmpty())
				a.deviceId = p.str("device_id");
			return a.myInfo(s, 1, p.str("session_id").isEmpty() ? p.ssId : p.str("session_id"));
		}, TALK);
	}
}
