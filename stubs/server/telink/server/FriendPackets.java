// Stands in for the app's servers: finding, adding and acting on friends.
package telink.server;

import org.json.simple.JSONObject;

/**
 * Handlers for finding, adding and acting on friends. 1225 finds one account by search_id (only
 * while its is_s_search is 1), by phone_num "country#number" (also only while is_s_search is 1), or by qr_code; -515 when
 * none is found, -522 when nothing to search by was sent.
 */
class FriendPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1225", p -> {
			String user = AccountPackets.user(s, p);
			Account me = user == null ? null : s.account(user);
			if (me == null)
				return Packet.ret(-504);
			String searchId = p.str("search_id"), phone = p.str("phone_num"), qrCode = p.str("qr_code");
			if (searchId.isEmpty() && phone.isEmpty() && qrCode.isEmpty())
				return Packet.ret(-522);
			for (Account a : s.accounts.values()) {
				boolean found;
				if (!searchId.isEmpty())
					found = searchId.equalsIgnoreCase(a.searchId) && "1".equals(a.isSSearch);
				else if (!phone.isEmpty())
					found = a.phoneNum != null && phone.equals(a.location + "#" + a.phoneNum.replaceFirst("^0+", "")) && "1".equals(a.isSSearch);
				else
					found = qrCode.equals(a.qrCode);
				if (found)
					return friend(me, a);
			}
			return Packet.ret(-515);
		}, TALK);
	}

	/** One friend record as TalkNewParse1210_1225_1230 reads it, as seen by me (relation_state 3 = friend). */
	@SuppressWarnings("unchecked")
	static JSONObject friend(Account me, Account a) {
		JSONObject f = Packet.ret(1);
		f.put("user_id", a.userId);
		f.put("phone_num", a.phoneNum == null ? "" : a.phoneNum);
		f.put("country", a.location == null ? "" : a.location);
		f.put("nick_name", a.nickName);
		f.put("state_name", a.stateName);
		f.put("img_check", a.imgCheck);
		f.put("is_new", "1");
		f.put("admin_level", "0");
		f.put("is_block", "2");
		f.put("relation_state", me.friends.contains(a.userId) ? "3" : "1");
		f.put("invite_state", "0");
		f.put("is_be_friend", a.friends.contains(me.userId) ? "1" : "2");
		f.put("is_favorites", "2");
		f.put("is_alarm_off", "2");
		return f;
	}
}
