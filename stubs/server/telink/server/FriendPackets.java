// Stands in for the app's servers: finding, adding and acting on friends.
package telink.server;

import org.json.simple.JSONObject;

/**
 * Handlers for finding, adding and acting on friends; relations live in TalkServer.social. 1225
 * finds one account by search_id (only while its is_s_search is 1), by phone_num "country#number"
 * (its phone or 050 number, also only while is_s_search is 1), or by qr_code; -515 when none is
 * found, -522 when nothing to search by was sent. 1210 adds a friend, 1205 blocks (1) or unblocks
 * (2), 1235 sets a friend's (is_group 2) or group's (1) favourite, 1257 accepts (1) or refuses (2)
 * a friend request; -507 when the other account does not exist.
 */
class FriendPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1225", p -> {
			Account me = me(s, p);
			if (me == null)
				return Packet.ret(-504);
			String searchId = p.str("search_id"), phone = p.str("phone_num"), qrCode = p.str("qr_code");
			if (searchId.isEmpty() && phone.isEmpty() && qrCode.isEmpty())
				return Packet.ret(-522);
			String number = phone.substring(phone.indexOf('#') + 1);
			for (Account a : s.accounts.values()) {
				boolean found;
				if (!searchId.isEmpty())
					found = searchId.equalsIgnoreCase(a.searchId) && "1".equals(a.isSSearch);
				else if (!phone.isEmpty())
					found = (a.phoneNum != null && phone.equals(a.location + "#" + a.phoneNum.replaceFirst("^0+", ""))
							|| a.line050 != null && number.equals(a.line050.number.replaceFirst("^0+", ""))) && "1".equals(a.isSSearch);
				else
					found = qrCode.equals(a.qrCode);
				if (found)
					return friend(s, me, a);
			}
			return Packet.ret(-515);
		}, TALK);

		s.handle("1210", p -> {
			Account me = me(s, p);
			if (me == null)
				return Packet.ret(-504);
			Account other = s.account(p.str("user_id"));
			if (other == null)
				return Packet.ret(-507);
			s.social.addFriend(me.userId, other.userId);
			return friend(s, me, other);
		}, TALK);

		s.handle("1205", p -> {
			Account me = me(s, p);
			if (me == null)
				return Packet.ret(-504);
			if (s.account(p.str("user_id")) == null)
				return Packet.ret(-507);
			s.social.relation(me.userId, p.str("user_id")).isBlock = "1".equals(p.str("is_block")) ? "1" : "2";
			return Packet.ret(1);
		}, TALK);

		s.handle("1235", p -> {
			if ("1".equals(p.str("is_group")))
				return GroupPackets.favourite(s, p);
			Account me = me(s, p);
			if (me == null)
				return Packet.ret(-504);
			if (s.account(p.str("receiver_id")) == null)
				return Packet.ret(-507);
			s.social.relation(me.userId, p.str("receiver_id")).isFavorites = "1".equals(p.str("is_favorites")) ? "1" : "2";
			return Packet.ret(1);
		}, TALK);

		s.handle("1257", p -> {
			Account me = me(s, p);
			if (me == null)
				return Packet.ret(-504);
			if (s.account(p.str("user_id")) == null)
				return Packet.ret(-507);
			if ("1".equals(p.str("invite_state")))
				s.social.addFriend(me.userId, p.str("user_id"));
			else {
				Social.Relation r = s.social.relation(me.userId, p.str("user_id"));
				r.inviteState = "5";
				r.isNew = "2";
			}
			return Packet.ret(1);
		}, TALK);
	}

	private static Account me(TalkServer s, Packet p) {
		String user = AccountPackets.user(s, p);
		return user == null ? null : s.account(user);
	}

	/** One friend record as TalkNewParse1210_1225_1230 reads it, as I hold it in the social graph. */
	@SuppressWarnings("unchecked")
	static JSONObject friend(TalkServer s, Account me, Account a) {
		Social.Relation r = s.social.relation(me.userId, a.userId);
		JSONObject f = Packet.ret(1);
		f.put("user_id", a.userId);
		f.put("phone_num", a.phoneNum == null ? "" : a.phoneNum);
		f.put("country", a.location == null ? "" : a.location);
		f.put("nick_name", a.nickName);
		f.put("state_name", a.stateName);
		f.put("img_check", a.imgCheck);
		f.put("is_new", "1");	// here "2" would tell the client the account is gone
		f.put("admin_level", "0");
		f.put("is_block", r.isBlock);
		f.put("relation_state", r.relationState);
		f.put("invite_state", r.inviteState);
		f.put("is_be_friend", r.isBeFriend);
		f.put("is_favorites", r.isFavorites);
		f.put("is_alarm_off", r.isAlarmOff);
		return f;
	}
}
