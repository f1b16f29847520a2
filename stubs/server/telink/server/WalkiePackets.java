// Stands in for the app's servers: the walkie-talkie link on 9083.
package telink.server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the walkie-talkie link on 9083, on the rooms of {@link Walkie}: 1700 open a room
 * (a group's only by its master), 1705 answer an invitation ("2" join, "1" refuse), 1710 leave,
 * 1715 a clip uploaded as 2400/1401 (ChatMediaPackets keeps it under /data?t=5), 1730 put out
 * (master), 1735 invite, 1740 members, 1745 end for all (master), 1755 clips after a number (to a
 * member or an invited user, whose app asks while its join is on the way).
 * Codes: -504 unknown session, -509 no such group, -510 not allowed, -541 the room is gone or the
 * user is not in it.
 */
class WalkiePackets {

	private static final int[] WALKIE = { TalkServer.WALKIE_PORT };

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		final Walkie w = Walkie.of(s);

		s.handle("1700", p -> {
			String user = user(w, p);
			if (user == null)
				return Packet.ret(-504);
			boolean group = "1".equals(p.str("is_group"));
			String target = p.str("receiver_id");
			Walkie.Room r;
			if (group) {
				Social.Group g = s.social.group(target);
				if (g == null)
					return Packet.ret(-509);
				if (!user.equals(g.master))
					return Packet.ret(-510);
				r = w.newRoom(user, true, target);
				synchronized (r) {
					r.members.put(user, Walkie.IN);
				}
				for (String id : g.members.keySet())
					if (!id.equals(user))
						w.invite(r, user, id);
			} else {
				if (s.account(target) == null)
					return Packet.ret(-507);
				r = w.newRoom(user, false, target);
				synchronized (r) {
					r.members.put(user, Walkie.IN);
				}
				w.invite(r, user, target);
			}
			JSONObject o = Packet.ret(1);
			o.put("room_id", r.roomId);
			o.put("server_ip", "127.0.0.1");
			o.put("msg_seq", 0L);
			return o;
		}, WALKIE);

		s.handle("1705", p -> room(w, p, false, (user, r) -> {
			if ("1".equals(p.str("is_block"))) {
				w.leave(r, user);
				return Packet.ret(1);
			}
			if (!w.join(r.roomId, s.account(user)))
				return Packet.ret(-541);
			JSONObject o = Packet.ret(1);
			o.put("msg_seq", (long) r.clips.size());
			return o;
		}), WALKIE);

		s.handle("1710", p -> room(w, p, true, (user, r) -> {
			w.leave(r, user);
			return Packet.ret(1);
		}), WALKIE);

		s.handle("1715", p -> room(w, p, true, (user, r) -> {
			String fileId = p.str("file_id");
			if (FileServer.of(s).get("5", fileId, "0") == null)
				return Packet.ret(-1);
			long seq = w.clip(r, user, fileId);
			if (seq < 0)
				return Packet.ret(-541);
			JSONObject o = Packet.ret(1);
			o.put("msg_seq", seq);
			return o;
		}), WALKIE);

		s.handle("1730", p -> room(w, p, true, (user, r) -> {
			String other = p.str("receiver_id");
			if (!user.equals(r.master) || !r.members.containsKey(other))
				return Packet.ret(-510);
			synchronized (r) {
				r.members.put(other, Walkie.BLOCK);
			}
			w.members(r, "block_user", other);
			JSONObject o = Packet.ret(1);
			o.put("receiver_id", other);
			return o;
		}), WALKIE);

		s.handle("1735", p -> room(w, p, true, (user, r) -> {
			for (String id : r.members.keySet().toArray(new String[0]))
				if ("1".equals(p.str("is_all")) ? !Walkie.IN.equals(r.state(id)) : id.equals(p.str("receiver_id")))
					w.invite(r, user, id);
			return Packet.ret(1);
		}), WALKIE);

		s.handle("1740", p -> room(w, p, true, (user, r) -> w.info(r)), WALKIE);

		s.handle("1745", p -> room(w, p, true, (user, r) -> {
			if (!user.equals(r.master))
				return Packet.ret(-510);
			w.end(r, user);
			return Packet.ret(1);
		}), WALKIE);

		s.handle("1755", p -> room(w, p, false, (user, r) -> {
			if (!Walkie.IN.equals(r.state(user)) && !Walkie.INVITE.equals(r.state(user)))
				return Packet.ret(-541);
			long start = Long.parseLong(p.str("start_msg_seq").isEmpty() ? "0" : p.str("start_msg_seq"));
			long end = p.body.containsKey("end_msg_seq") ? Long.parseLong(p.str("end_msg_seq")) : Long.MAX_VALUE;
			JSONObject o = Packet.ret(1);
			o.put("room_id", r.roomId);
			JSONArray list = new JSONArray();
			synchronized (r) {
				for (Walkie.Clip c : r.clips)
					if (c.seq > start && c.seq <= end) {
						JSONObject m = new JSONObject();
						m.put("sender_id", c.senderId);
						m.put("file_id", c.fileId);
						m.put("msg_seq", c.seq);
						list.add(m);
					}
			}
			o.put("msg_list", list);
			return o;
		}), WALKIE);
	}

	private interface RoomAction {
		JSONObject run(String user, Walkie.Room r);
	}

	/** The user of a packet; a packet on a long-lived link makes it the user's link for pushes. */
	private static String user(Walkie w, Packet p) {
		String user = AccountPackets.user(w.server, p);
		if (user != null && !"1".equals(p.str("is_block"))) {
			p.link.userId = user;
			w.links.put(user, p.link);
		}
		return user;
	}

	/** Runs an action on the packet's room (one the user is in, or was asked to, unless inside is false). */
	private static JSONObject room(Walkie w, Packet p, boolean inside, RoomAction action) {
		String user = user(w, p);
		if (user == null)
			return Packet.ret(-504);
		Walkie.Room r = w.room(p.str("room_id"));
		if (r == null || r.closed || r.state(user) == null || inside && !Walkie.IN.equals(r.state(user)))
			return Packet.ret(-541);
		return action.run(user, r);
	}
}
