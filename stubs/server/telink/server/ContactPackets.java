// Stands in for the app's servers: contact upload and friend sync packets.
package telink.server;

import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the contact sync: 1200 uploads address-book numbers, 1201 (on the client's own
 * socket to 9080) answers the user's friends, the accounts whose phone is among the uploaded
 * (or imported, 1265) numbers, and 1202 acknowledges the update_date of the sync.
 */
class ContactPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1200", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Set<String> mine = s.account(user).contacts;
			JSONArray list = (JSONArray) p.body.get("friend_list");
			if (list != null)
				for (Object o : list) {
					JSONObject c = (JSONObject) o;
					mine.add(c.get("country") + "#" + c.get("phone_num"));
				}
			return Packet.ret(1);
		}, TALK);

		// the whole list in one reply; a non-empty update_date ends the client's read loop
		s.handle("1201", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Set<String> mine = s.account(user).contacts;
			JSONArray friends = new JSONArray();
			for (Account a : s.accounts.values())
				if (mine != null && !a.userId.equals(user) && a.phoneNum != null && mine.contains(a.location + "#" + a.phoneNum))
					friends.add(friend(a));
			JSONObject o = Packet.ret(1);
			o.put("update_date", String.valueOf(System.currentTimeMillis()));
			o.put("friend_list", friends);
			o.put("group_list", new JSONArray());
			return o;
		}, TALK);

		s.handle("1202", p -> {
			return Packet.ret(AccountPackets.user(s, p) == null ? -504 : 1);
		}, TALK);
	}

	/** One friend_list record as TalkNewParse1201 reads it (relation_state 3 = friend). */
	@SuppressWarnings("unchecked")
	private static JSONObject friend(Account a) {
		JSONObject f = new JSONObject();
		f.put("user_id", a.userId);
		f.put("phone_num", a.phoneNum);
		f.put("country", a.location);
		f.put("nick_name", a.nickName);
		f.put("state_name", a.stateName);
		f.put("img_check", a.imgCheck);
		f.put("is_new", "1");
		f.put("is_block", "2");
		f.put("relation_state", "3");
		f.put("is_be_friend", "2");
		f.put("is_favorites", "2");
		f.put("is_alarm_off", "2");
		return f;
	}
}
