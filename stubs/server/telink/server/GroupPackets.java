// Stands in for the app's servers: groups: create, invite, members, settings, leave and block.
package telink.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for groups, on the groups of {@link Social}: 1950 create (upload 2380 with a photo),
 * 1955 invite, 1960 remove, 1985 cancel an invitation, 1965 rename / photo (upload 2390), 1970
 * leave, 1980 answer an invitation, 1350 the group, 1360 block, 1335 alerts, and the group half
 * of 1235 favourite ({@link #favourite}). A member's is_invite: 1 invited, 2 joined. Codes: -504
 * unknown session, -509 no such group, -510 not allowed (not a joined member, or not the master
 * where only the master may act), -560 no such invitation.
 */
class GroupPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };
	static final String INVITED = "1", JOINED = "2";

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		s.handle("1950", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Social.Group g = create(s, user, p.str("name"), p.body);
			JSONObject o = Packet.ret(1);
			o.put("group_id", g.groupId);
			return o;
		}, TALK);

		FileServer.onUpload(2380, u -> {
			Social.Group g = create(s, u.userId, u.str("name"), u.body);
			g.stateName = u.str("state_name");
			photo(s, g, u);
			JSONObject o = uploaded(u, g);
			o.put("group_id", g.groupId);
			return o;
		});

		s.handle("1955", p -> act(s, p, false, (user, g) -> {
			for (String id : users(p.body))
				if (!g.members.containsKey(id) && s.account(id) != null)
					g.members.put(id, invitee());
			return Packet.ret(1);
		}), TALK);

		s.handle("1960", p -> act(s, p, true, (user, g) -> {
			String id = p.str("user_id");
			if (id.equals(g.master) || !g.members.containsKey(id))
				return Packet.ret(-510);
			g.members.remove(id);
			return message(s, "35");
		}), TALK);

		s.handle("1985", p -> act(s, p, false, (user, g) -> {
			Social.Member m = g.members.get(p.str("user_id"));
			if (m == null || !INVITED.equals(m.isInvite))
				return Packet.ret(-560);
			g.members.remove(p.str("user_id"));
			return Packet.ret(1);
		}), TALK);

		s.handle("1965", p -> act(s, p, false, (user, g) -> {
			boolean named = p.body.containsKey("name"), dropped = "1".equals(p.str("img_delete"));
			if (named)
				g.name = p.str("name");
			if (dropped) {
				s.files.remove("2", g.groupId);
				g.imgCheck = "";
			}
			return message(s, named && dropped ? "38" : dropped ? "36" : "37");
		}), TALK);

		FileServer.onUpload(2390, u -> {
			Social.Group g = s.social.group(u.str("group_id"));
			if (g == null)
				return Packet.ret(-509);
			synchronized (g) {
				if (!joined(g, u.userId))
					return Packet.ret(-510);
				boolean named = u.body.containsKey("name");
				if (named)
					g.name = u.str("name");
				photo(s, g, u);
				JSONObject o = uploaded(u, g);
				o.putAll(message(s, named ? "38" : "36"));
				return o;
			}
		});

		s.handle("1970", p -> act(s, p, false, (user, g) -> {
			g.members.remove(user);
			if (user.equals(g.master)) {
				String next = null;
				for (Map.Entry<String, Social.Member> e : g.members.entrySet())
					if (JOINED.equals(e.getValue().isInvite)) {
						next = e.getKey();
						break;
					}
				if (next == null)
					s.social.groups.remove(g.groupId);
				else
					g.master = next;
			}
			return Packet.ret(1);
		}), TALK);

		// is_block 2 accepts the invitation, 1 declines it
		s.handle("1980", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Social.Group g = s.social.group(p.str("group_id"));
			if (g == null)
				return Packet.ret(-509);
			synchronized (g) {
				Social.Member m = g.members.get(user);
				if (m == null)
					return Packet.ret(-510);
				if (!INVITED.equals(m.isInvite))
					return Packet.ret(-560);
				if ("2".equals(p.str("is_block")))
					m.isInvite = JOINED;
				else
					g.members.remove(user);
				return message(s, "34");
			}
		}, TALK);

		// any member, invited or joined, may read the group
		s.handle("1350", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Social.Group g = s.social.group(p.str("group_id"));
			if (g == null)
				return Packet.ret(-509);
			synchronized (g) {
				if (!g.members.containsKey(user))
					return Packet.ret(-510);
				return group(g);
			}
		}, TALK);

		s.handle("1360", p -> act(s, p, false, (user, g) -> {
			g.members.get(user).isBlock = p.str("is_block");
			return Packet.ret(1);
		}), TALK);

		// a group's alerts (is_group 1), or a friend's (is_block 1 turns them off)
		s.handle("1335", p -> {
			if (!"1".equals(p.str("is_group"))) {
				String user = AccountPackets.user(s, p);
				if (user == null)
					return Packet.ret(-504);
				s.social.relation(user, p.str("receiver_id")).isAlarmOff = p.str("is_block");
				return Packet.ret(1);
			}
			return act(s, p, p.str("receiver_id"), false, (user, g) -> {
				g.members.get(user).isAlarmOff = p.str("is_block");
				return Packet.ret(1);
			});
		}, TALK);
	}

	/** 1235 for a group (is_group 1): the member's own favourite flag. */
	static JSONObject favourite(TalkServer s, Packet p) {
		return act(s, p, p.str("receiver_id"), false, (user, g) -> {
			g.members.get(user).isFavorites = p.str("is_favorites");
			return Packet.ret(1);
		});
	}

	interface GroupAction {
		JSONObject run(String user, Social.Group g);
	}

	static JSONObject act(TalkServer s, Packet p, boolean masterOnly, GroupAction action) {
		return act(s, p, p.str("group_id"), masterOnly, action);
	}

	/** Runs an action of a joined member (or of the master only) on a group. */
	static JSONObject act(TalkServer s, Packet p, String groupId, boolean masterOnly, GroupAction action) {
		String user = AccountPackets.user(s, p);
		if (user == null)
			return Packet.ret(-504);
		Social.Group g = s.social.group(groupId);
		if (g == null)
			return Packet.ret(-509);
		synchronized (g) {
			if (!joined(g, user) || masterOnly && !user.equals(g.master))
				return Packet.ret(-510);
			return action.run(user, g);
		}
	}

	static boolean joined(Social.Group g, String user) {
		Social.Member m = g.members.get(user);
		return m != null && JOINED.equals(m.isInvite);
	}

	/** A new group of the user's, the other accounts in its group_user list invited. */
	static Social.Group create(TalkServer s, String user, String name, JSONObject body) {
		Social.Group g = s.social.newGroup(user, name);
		synchronized (g) {
			for (String id : users(body))
				if (!g.members.containsKey(id) && s.account(id) != null)
					g.members.put(id, invitee());
		}
		return g;
	}

	private static Social.Member invitee() {
		Social.Member m = new Social.Member();
		m.isInvite = INVITED;
		return m;
	}

	/** The user ids of a group_user list. */
	static List<String> users(JSONObject body) {
		List<String> ids = new ArrayList<String>();
		Object list = body.get("group_user");
		if (list instanceof JSONArray)
			for (Iterator<?> i = ((JSONArray) list).iterator(); i.hasNext();)
				ids.add(String.valueOf(((JSONObject) i.next()).get("user_id")));
		return ids;
	}

	/** Keeps an uploaded group photo where /data?t=2&fid=group id finds it. */
	private static void photo(TalkServer s, Social.Group g, FileServer.Upload u) {
		s.files.put("2", g.groupId, "0", u.file);
		s.files.put("2", g.groupId, "1", u.thumb);
		g.imgCheck = s.hex(8);
	}

	@SuppressWarnings("unchecked")
	private static JSONObject uploaded(FileServer.Upload u, Social.Group g) {
		JSONObject o = Packet.ret(1);
		o.put("file_id", u.fileId);
		o.put("file_path", "2/" + g.groupId + "/0");
		o.put("thumb_path", "2/" + g.groupId + "/1");
		return o;
	}

	/** The 1975 reply: the group's system message of the given type. */
	@SuppressWarnings("unchecked")
	private static JSONObject message(TalkServer s, String msgType) {
		JSONObject o = Packet.ret(1);
		o.put("msg_id", s.hex(16));
		o.put("reg_date", String.valueOf(System.currentTimeMillis() * 1000000L));
		o.put("send_count", "0");
		o.put("msg_type", msgType);
		return o;
	}

	/** The 1350 reply (TalkNewParse1350's keys): the group's record as 1201 lists it. */
	@SuppressWarnings("unchecked")
	private static JSONObject group(Social.Group g) {
		JSONObject o = Packet.ret(1);
		o.putAll(ContactPackets.group(g));
		return o;
	}
}
