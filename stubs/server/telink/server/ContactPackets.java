// Stands in for the app's servers: contact upload and friend sync packets.
package telink.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the contact sync: 1200 uploads address-book numbers; 1201 (on the client's own
 * socket to 9080) makes friends of the accounts whose phone is among the uploaded (or imported,
 * 1265) numbers and answers the user's relations and groups from {@link Social}, streamed in
 * chunks; 1230 answers one account the client does not know yet; 1202 acknowledges the update_date
 * of the sync.
 */
class ContactPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	/** Friends in one 1201 response; the rest follow on the same connection. */
	static final int CHUNK = 20;

	static void register(final TalkServer s) {
		// user_id -> update_date of the last 1201, until 1202 acknowledges it
		final Map<String, String> syncDates = new ConcurrentHashMap<String, String>();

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

		// ret_code 2 while more responses follow; the last has ret_code 1 and a non-empty update_date
		s.handle("1201", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Set<String> mine = s.account(user).contacts;
			for (Account a : s.accounts.values())
				if (!a.userId.equals(user) && a.phoneNum != null && mine.contains(a.location + "#" + a.phoneNum))
					s.social.addContactFriend(user, a.userId);
			JSONArray friends = new JSONArray();
			for (Map.Entry<String, Social.Relation> e : s.social.relations(user).entrySet()) {
				Account a = s.account(e.getKey());
				if (a != null)
					friends.add(friend(a, e.getValue()));
			}
			JSONArray groups = new JSONArray();
			for (Social.Group g : s.social.groups.values())
				if (g.members.containsKey(user))
					groups.add(group(g));
			int from = 0;
			for (; friends.size() - from > CHUNK; from += CHUNK) {
				JSONObject o = Packet.ret(2);
				o.put("friend_list", chunk(friends, from, from + CHUNK));
				p.link.reply(200, p.num, p.seq, null, TalkServer.seal(o.toJSONString(), p.key).getBytes(StandardCharsets.UTF_8));
			}
			String date = String.valueOf(System.currentTimeMillis());
			syncDates.put(user, date);
			JSONObject o = Packet.ret(1);
			o.put("update_date", date);
			o.put("friend_list", chunk(friends, from, friends.size()));
			o.put("group_list", groups);
			return o;
		}, TALK);

		s.handle("1202", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			// only the update_date this server gave can be acknowledged
			return Packet.ret(syncDates.remove(user, p.str("update_date")) ? 1 : -1);
		}, TALK);

		// an account the client met as a group member; -507 when there is no such account
		s.handle("1230", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Account a = s.account(p.str("user_id"));
			if (a == null)
				return Packet.ret(-507);
			Social.Relation r = s.social.relations(user).get(a.userId);
			JSONObject o = Packet.ret(1);
			o.putAll(friend(a, r == null ? new Social.Relation() : r));
			return o;
		}, TALK);
	}

	@SuppressWarnings("unchecked")
	private static JSONArray chunk(JSONArray all, int from, int to) {
		JSONArray part = new JSONArray();
		part.addAll(all.subList(from, to));
		return part;
	}

	/** One friend record as TalkNewParse1201 and TalkNewParse1210_1225_1230 read it. */
	@SuppressWarnings("unchecked")
	static JSONObject friend(Account a, Social.Relation r) {
		JSONObject f = new JSONObject();
		f.put("user_id", a.userId);
		f.put("phone_num", a.phoneNum == null ? "" : a.phoneNum);
		f.put("country", a.location == null ? "" : a.location);
		f.put("nick_name", a.nickName);
		f.put("admin_level", "0");
		f.put("state_name", a.stateName);
		f.put("img_check", a.imgCheck);
		f.put("is_new", r.isNew);
		f.put("is_block", r.isBlock);
		f.put("relation_state", r.relationState);
		f.put("invite_state", r.inviteState);
		f.put("is_be_friend", r.isBeFriend);
		f.put("is_favorites", r.isFavorites);
		f.put("is_alarm_off", r.isAlarmOff);
		return f;
	}

	/** One group_list record with its members (group_user), as TalkNewParse1201 reads it. */
	@SuppressWarnings("unchecked")
	static JSONObject group(Social.Group g) {
		JSONObject o = new JSONObject();
		o.put("group_id", g.groupId);
		o.put("master", g.master);
		o.put("is_super", g.isSuper);
		o.put("img_check", g.imgCheck);
		o.put("state_name", g.stateName);
		o.put("name", g.name);
		o.put("notice", g.notice);
		o.put("notice_sender", g.noticeSender);
		o.put("notice_time", g.noticeTime);
		o.put("is_new", "1");
		JSONArray users = new JSONArray();
		for (Map.Entry<String, Social.Member> e : g.members.entrySet()) {
			JSONObject u = new JSONObject();
			u.put("user_id", e.getKey());
			u.put("is_block", e.getValue().isBlock);
			u.put("is_invite", e.getValue().isInvite);
			u.put("is_favorites", e.getValue().isFavorites);
			u.put("is_alarm_off", e.getValue().isAlarmOff);
			users.add(u);
		}
		o.put("group_user", users);
		return o;
	}
}
