// Stands in for the app's servers: the chat link: messages, receipts and read state.
package telink.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the chat link (C->S on 9080, many requests on one connection, replies matched by
 * packet-seq): 1300 send, 1310/1315 received/read, 1317 read up to, 1319 unread voice, 1329/1327
 * state sync; and on plain HTTP: 1331/1313 the queue of an offline user, 1333 who read, 1338
 * delete. A packet the link resends (same packet-seq) gets the reply it got the first time. State
 * is {@link Chat}. Codes: -504 unknown session, -507 no such user, -509 no such group, -516 no
 * such message.
 */
class ChatPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		final Chat chat = s.chat;
		// user # packet-num # packet-seq -> reply given, for the link's resends
		final Map<String, JSONObject> answered = new LinkedHashMap<String, JSONObject>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, JSONObject> e) {
				return size() > 1000;
			}
		};

		s.handle("1300", once(s, answered, (p, user) -> {
			String to = p.str("receiver_id"), isGroup = p.str("is_group");
			long ret = chat.check(user, to, isGroup);
			if (ret != 1)
				return Packet.ret(ret);
			Chat.Message m = chat.post(user, to, isGroup, p.str("msg_type"), p.str("msg_contents"), opt(p, "temp_1"), opt(p, "temp_2"), opt(p, "temp_3"), p.str("check_msg_id"));
			JSONObject o = Packet.ret(1);
			o.put("msg_id", m.msgId);
			o.put("msg_type", m.type);
			o.put("reg_date", String.valueOf(m.regDate));
			o.put("send_count", String.valueOf(m.count(Chat.SENT)));
			return o;
		}), TALK);

		// received / read: the reply and the 1320 to the sender carry the new counts
		s.handle("1310", once(s, answered, (p, user) -> {
			Chat.Message m = chat.message(p.str("msg_id"));
			if (m == null || !m.states.containsKey(user))
				return Packet.ret(-516);
			chat.received(user, m);
			return counts(m);
		}), TALK);
		s.handle("1315", once(s, answered, (p, user) -> {
			Chat.Message m = chat.message(p.str("msg_id"));
			if (m == null || !m.states.containsKey(user))
				return Packet.ret(-516);
			chat.read(user, m);
			return counts(m);
		}), TALK);
		s.handle("1317", once(s, answered, (p, user) -> {
			Chat.Message end = chat.message(p.str("end_msg_id"));
			if (end == null || !end.states.containsKey(user) || !end.roomOf(user).equals(p.str("receiver_id")))
				return Packet.ret(-516);
			chat.readUpTo(user, end);
			return Packet.ret(1);
		}), TALK);

		// the voice messages the client has not played: those the user played elsewhere
		s.handle("1319", once(s, answered, (p, user) -> {
			JSONArray ids = new JSONArray();
			JSONArray asked = (JSONArray) p.body.get("msg_ids");
			for (int i = 0; asked != null && i < asked.size(); i++) {
				String id = String.valueOf(((JSONObject) asked.get(i)).get("msg_id"));
				if (Chat.READ.equals(chat.state(id, user))) {
					JSONObject o = new JSONObject();
					o.put("msg_id", id);
					ids.add(o);
				}
			}
			JSONObject o = Packet.ret(1);
			o.put("msg_ids", ids);
			return o;
		}), TALK);

		// state sync of a room: counts of the messages changed since the client's update_date
		// (1327 stores it) and the other members' last read/receive dates
		final Map<String, Long> synced = new LinkedHashMap<String, Long>();
		s.handle("1329", once(s, answered, (p, user) -> {
			String room = p.str("receiver_id"), isGroup = p.str("is_group");
			long since;
			synchronized (synced) {
				Long d = synced.get(user + "#" + isGroup + "#" + room);
				since = !p.str("update_date").isEmpty() ? Long.parseLong(p.str("update_date")) : d == null ? -1 : d;
			}
			long now = chat.nextDate();
			JSONArray list = new JSONArray();
			List<String> others = new ArrayList<String>();
			Chat.Message any = null;
			for (Chat.Message m : chat.room(user, room, isGroup)) {
				any = m;
				for (String member : m.states.keySet())
					if (!member.equals(user) && !others.contains(member))
						others.add(member);
				if (!m.senderId.equals(user) && !others.contains(m.senderId))
					others.add(m.senderId);
				if (m.changed > since) {
					JSONObject o = new JSONObject();
					o.put("msg_id", m.msgId);
					m.putCounts(o);
					list.add(o);
				}
			}
			JSONArray users = new JSONArray();
			for (String other : others) {
				JSONObject t = chat.times(any, other, user);
				t.remove("receiver_id");
				t.remove("is_group");
				users.add(t);
			}
			JSONObject o = Packet.ret(1);
			o.put("receiver_id", room);
			o.put("is_group", isGroup);
			o.put("update_date", String.valueOf(now));
			o.put("message_list", list);
			o.put("user_list", users);
			return o;
		}), TALK);
		s.handle("1327", once(s, answered, (p, user) -> {
			if (p.str("update_date").isEmpty())
				return Packet.ret(-1);
			synchronized (synced) {
				synced.put(user + "#" + p.str("is_group") + "#" + p.str("receiver_id"), Long.parseLong(p.str("update_date")));
			}
			return Packet.ret(1);
		}), TALK);

		// the queue of messages that came while the user had no link, a page at a time after the
		// client's accept_time (the date of the last one it got), then its acknowledgement; an app
		// older than a forced latest version (TalkServer.setAppVersion) gets r-code -999
		s.handle("1331", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			if (s.forcedUpdate && s.appVersion != null && older(p.str("app_ver"), s.appVersion))
				return replyCode(p, -999);
			long after = p.str("accept_time").isEmpty() ? -1 : Long.parseLong(p.str("accept_time"));
			List<Chat.Message> waiting = new ArrayList<Chat.Message>();
			for (Chat.Message m : chat.queued(user))
				if (m.regDate > after)
					waiting.add(m);
			boolean more = waiting.size() > QUEUE_PAGE;
			JSONArray list = new JSONArray();
			for (Chat.Message m : waiting.subList(0, Math.min(QUEUE_PAGE, waiting.size())))
				list.add(m.toJson());
			JSONObject o = Packet.ret(1);
			o.put("accept_time", String.valueOf(more ? waiting.get(QUEUE_PAGE - 1).regDate : chat.nextDate()));
			o.put("is_last", more ? "2" : "1");
			o.put("message_list", list);
			return o;
		}, TALK);
		s.handle("1313", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			List<String> ids = new ArrayList<String>();
			JSONArray list = (JSONArray) p.body.get("message_list");
			for (int i = 0; list != null && i < list.size(); i++)
				ids.add(String.valueOf(((JSONObject) list.get(i)).get("msg_id")));
			chat.acknowledge(user, ids);
			return Packet.ret(1);
		}, TALK);

		// who of the room got / read a message
		s.handle("1333", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Chat.Message m = chat.message(p.str("msg_id"));
			if (m == null || !(m.senderId.equals(user) || m.states.containsKey(user)))
				return Packet.ret(-516);
			JSONArray users = new JSONArray();
			synchronized (chat) {
				for (Map.Entry<String, String> e : m.states.entrySet()) {
					JSONObject u = new JSONObject();
					u.put("user_id", e.getKey());
					u.put("state", e.getValue());
					u.put("receive_time", String.valueOf(m.receiveTimes.getOrDefault(e.getKey(), 0L)));
					u.put("read_time", String.valueOf(m.readTimes.getOrDefault(e.getKey(), 0L)));
					users.add(u);
				}
			}
			JSONObject o = Packet.ret(1);
			o.put("msg_id", m.msgId);
			o.put("user_list", users);
			return o;
		}, TALK);
		s.handle("1338", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Chat.Message m = chat.message(p.str("msg_id"));
			if (m == null || m.deletedBy.contains(user) || !(m.senderId.equals(user) || m.states.containsKey(user)))
				return Packet.ret(-516);
			chat.delete(user, m);
			return Packet.ret(1);
		}, TALK);
	}

	interface UserHandler {
		JSONObject handle(Packet p, String user) throws Exception;
	}

	/** A link packet of a logged-in user, answered once per packet-seq (a resend gets the same reply). */
	private static TalkServer.PacketHandler once(TalkServer s, Map<String, JSONObject> answered, UserHandler h) {
		return p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			String key = user + "#" + p.num + "#" + p.seq;
			synchronized (answered) {
				if (answered.containsKey(key))
					return answered.get(key);
			}
			JSONObject reply = h.handle(p, user);
			synchronized (answered) {
				answered.put(key, reply);
			}
			return reply;
		};
	}

	@SuppressWarnings("unchecked")
	private static JSONObject counts(Chat.Message m) {
		JSONObject o = Packet.ret(1);
		o.put("msg_id", m.msgId);
		m.putCounts(o);
		return o;
	}

	private static String opt(Packet p, String name) {
		return p.body.containsKey(name) ? p.str(name) : null;
	}

	/** Messages of the 1331 queue per page. */
	static final int QUEUE_PAGE = 10;

	/** True when a dotted version (as the app sends it) is below another; a missing one counts as older. */
	static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		try {
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y)
					return x < y;
			}
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** Answers a one-shot packet with the r-code header the client reads before the body (-999: update the app); returns null, the reply being sent. */
	private static JSONObject replyCode(Packet p, long rCode) throws IOException {
		byte[] body = TalkServer.seal(Packet.ret(rCode).toJSONString(), p.key).getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\npacket-num: " + p.num + "\r\npacket-seq: " + p.seq
				+ "\r\nr-code: " + rCode + "\r\nConnection: close\r\n\r\n";
		synchronized (p.link) {
			OutputStream out = p.link.socket.getOutputStream();
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		}
		return null;
	}
}
