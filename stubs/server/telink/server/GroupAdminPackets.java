// Stands in for the app's servers: the legacy group admin screens.
package telink.server;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the legacy group admin screens, on the groups of {@link Social}: 1345 leave (the
 * master's leaving deletes the group), 1370 rename / status, 1380 hand the master role on, 1355 add and
 * 1375 remove members. Codes: -504 unknown session, -509 no such group, -510 not allowed (not a
 * member, or not the master where only the master may act).
 */
class GroupAdminPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		s.handle("1345", p -> GroupPackets.act(s, p, p.str("group_id"), false, (user, g) -> {
			if (user.equals(g.master))
				s.social.groups.remove(g.groupId);
			else
				g.members.remove(user);
			return Packet.ret(1);
		}), TALK);

		s.handle("1370", p -> GroupPackets.act(s, p, p.str("group_id"), false, (user, g) -> {
			if (p.body.containsKey("name"))
				g.name = p.str("name");
			if (p.body.containsKey("state_name"))
				g.stateName = p.str("state_name");
			if ("1".equals(p.str("img_delete")))
				g.imgCheck = "";
			return Packet.ret(1);
		}), TALK);

		s.handle("1380", p -> GroupPackets.act(s, p, p.str("group_id"), true, (user, g) -> {
			if (!g.members.containsKey(p.str("auth_id")))
				return Packet.ret(-510);
			g.master = p.str("auth_id");
			return Packet.ret(1);
		}), TALK);

		s.handle("1355", p -> GroupPackets.act(s, p, p.str("group_id"), false, (user, g) -> {
			for (String id : users(p, "user_id"))
				if (!g.members.containsKey(id))
					g.members.put(id, new Social.Member());
			JSONObject o = Packet.ret(1);
			o.put("reg_date", String.valueOf(System.currentTimeMillis() * 1000000L));
			return o;
		}), TALK);

		s.handle("1375", p -> GroupPackets.act(s, p, p.str("group_id"), true, (user, g) -> {
			for (String id : users(p, "auth_id"))
				if (!id.equals(g.master))
					g.members.remove(id);
			return Packet.ret(1);
		}), TALK);
	}

	/** The ids in the packet's group_user list, read under the given key. */
	private static List<String> users(Packet p, String key) {
		List<String> ids = new ArrayList<String>();
		Object list = p.body.get("group_user");
		if (list instanceof JSONArray)
			for (Object o : (JSONArray) list)
				ids.add(String.valueOf(((JSONObject) o).get(key)));
		return ids;
	}
}
