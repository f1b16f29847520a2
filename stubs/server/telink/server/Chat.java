// Stands in for the app's servers: chat messages and their delivery state.
package telink.server;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

/**
 * The chat state the chat, room and background packets share. A message goes to a 1:1 room
 * (is_group "2", the room is the other user) or a group room (is_group "1", the room is the group
 * id, members from {@link Social}). Each member but the sender has a state: "2" sent, "3" received,
 * "1" read (the states 1333 reports). A member with a live S->C link (9081, tied by 1005) gets the
 * message pushed as 1305; the others find it queued for 1331 until they acknowledge it with 1313,
 * and get a push on the polling channel.
 * Dates are nanoseconds, as the client reads them; last read/receive times are the dates of the
 * newest message read/received.
 */
public class Chat {

	public static final String GROUP = "1";
	public static final String SINGLE = "2";
	public static final String SENT = "2";
	public static final String RECEIVED = "3";
	public static final String READ = "1";

	/** One message and what each member did with it. */
	public static class Message {
		public final String msgId;
		public final String senderId;
		/** The room as the sender named it: the other user (1:1) or the group id. */
		public final String roomId;
		public final String isGroup;
		public final String type;
		public final String content;
		public final long regDate;
		public String temp1;
		public String temp2;
		public String temp3;
		/** member -> SENT / RECEIVED / READ (the sender is not a member here). */
		public final Map<String, String> states = new LinkedHashMap<String, String>();
		public final Map<String, Long> receiveTimes = new ConcurrentHashMap<String, Long>();
		public final Map<String, Long> readTimes = new ConcurrentHashMap<String, Long>();
		/** Users who deleted it from their room (1338). */
		public final Set<String> deletedBy = ConcurrentHashMap.newKeySet();
		/** When a state last changed (1329 reports changes after a client's update_date). */
		long changed;

		Message(String msgId, String senderId, String roomId, String isGroup, String type, String content, long regDate) {
			this.msgId = msgId;
			this.senderId = senderId;
			this.roomId = roomId;
			this.isGroup = isGroup;
			this.type = type;
			this.content = content;
			this.regDate = regDate;
			this.changed = regDate;
		}

		public synchronized int count(String state) {
			int n = 0;
			for (String s : states.values())
				if (s.equals(state))
					n++;
			return n;
		}

		/** The room as a user sees it: the group, or the other user of a 1:1 room. */
		public String roomOf(String userId) {
			return GROUP.equals(isGroup) || !userId.equals(roomId) ? roomId : senderId;
		}

		/** The counts the client reads (1300, 1310/1315, 1320, 1329). */
		@SuppressWarnings("unchecked")
		void putCounts(JSONObject o) {
			o.put("send_count", String.valueOf(count(SENT)));
			o.put("receive_count", String.valueOf(count(RECEIVED)));
			o.put("read_count", String.valueOf(count(READ)));
		}

		/** The record 1305 pushes and 1331 lists. */
		@SuppressWarnings("unchecked")
		JSONObject toJson() {
			JSONObject o = new JSONObject();
			o.put("msg_id", msgId);
			o.put("msg_type", type);
			o.put("sender_id", senderId);
			o.put("msg_content", content);
			o.put("reg_date", String.valueOf(regDate));
			if (GROUP.equals(isGroup))
				o.put("group_id", roomId);
			if (temp1 != null)
				o.put("temp_1", temp1);
			if (temp2 != null)
				o.put("temp_2", temp2);
			if (temp3 != null)
				o.put("temp_3", temp3);
			putCounts(o);
			return o;
		}
	}

	final TalkServer server;
	private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	/** sender + "#" + check_msg_id -> message, so a resent 1300 makes no second message. */
	private final Map<String, Message> byCheckId = new ConcurrentHashMap<String, Message>();
	/** user -> messages waiting for 1331/1313. */
	private final Map<String, List<Message>> queues = new ConcurrentHashMap<String, List<Message>>();
	private long nextMsgId = 30000001;
	private long lastDate;
	private int pushSeq = 1;

	Chat(TalkServer server) {
		this.server = server;
	}

	// ---- API for tests (another account acting through the stand-in) ----

	/** Another account sends a message: stored, then pushed (1305) or queued for 1331. */
	public Message send(String fromUserId, String toId, boolean isGroup, String type, String content) {
		if (check(fromUserId, toId, isGroup ? GROUP : SINGLE) != 1)
			throw new IllegalArgumentException("no room " + toId + " for " + fromUserId);
		return post(fromUserId, toId, isGroup ? GROUP : SINGLE, type, content, null, null, null, null);
	}

	/** The user got the message (as its 1310 does); the sender hears of it by 1320. */
	public void receive(String userId, String msgId) {
		received(userId, message(msgId));
	}

	/** The user read the message (as its 1315 does); the sender hears of it by 1320. */
	public void read(String userId, String msgId) {
		read(userId, message(msgId));
	}

	public synchronized Message message(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	/** The messages sent to a user (delivered or queued), oldest first. */
	public synchronized List<Message> received(String userId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages.values())
			if (m.states.containsKey(userId))
				list.add(m);
		return list;
	}

	/** The messages a user sent, oldest first. */
	public synchronized List<Message> sent(String userId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages.values())
			if (m.senderId.equals(userId))
				list.add(m);
		return list;
	}

	/** The messages waiting for a user's 1331. */
	public List<Message> queued(String userId) {
		List<Message> q = queue(userId);
		synchronized (q) {
			return new ArrayList<Message>(q);
		}
	}

	/** SENT, RECEIVED or READ for a member, null when the user is not one. */
	public synchronized String state(String msgId, String userId) {
		Message m = messages.get(msgId);
		return m == null ? null : m.states.get(userId);
	}

	// ---- for the packets ----

	/** 1 when the user may send to the room, -507 no such user, -509 no such group or not in it. */
	long check(String fromUserId, String toId, String isGroup) {
		if (GROUP.equals(isGroup)) {
			Social.Group g = server.social.group(toId);
			return g == null || !g.members.containsKey(fromUserId) ? -509 : 1;
		}
		return server.account(toId) == null || toId.equals(fromUserId) ? -507 : 1;
	}

	/** Stores a message (once per sender and check id) and delivers it to the other members. */
	synchronized Message post(String from, String toId, String isGroup, String type, String content, String temp1, String temp2, String temp3, String checkMsgId) {
		String key = checkMsgId == null || checkMsgId.isEmpty() ? null : from + "#" + checkMsgId;
		if (key != null && byCheckId.containsKey(key))
			return byCheckId.get(key);
		Message m = new Message(String.valueOf(nextMsgId++), from, toId, isGroup, type, content, nextDate());
		m.temp1 = temp1;
		m.temp2 = temp2;
		m.temp3 = temp3;
		for (String member : members(m))
			if (!member.equals(from))
				m.states.put(member, SENT);
		messages.put(m.msgId, m);
		if (key != null)
			byCheckId.put(key, m);
		if (onPost != null)
			onPost.accept(m);
		for (String member : m.states.keySet())
			if (!push(member, "1305", m.toJson())) {
				List<Message> q = queue(member);
				synchronized (q) {
					q.add(m);
				}
				server.queuePush(member, PushChannel.chat(server, m, member));
			}
		return m;
	}

	/** The users of a message's room: both of a 1:1 room, the joined members of a group. */
	List<String> members(Message m) {
		List<String> list = new ArrayList<String>();
		if (GROUP.equals(m.isGroup)) {
			Social.Group g = server.social.group(m.roomId);
			if (g != null)
				for (Map.Entry<String, Social.Member> e : g.members.entrySet())
					if (!"1".equals(e.getValue().isInvite))
						list.add(e.getKey());
		} else {
			list.add(m.senderId);
			list.add(m.roomId);
		}
		return list;
	}

	/** Marks a member's receipt and tells the sender (1320). */
	void received(String userId, Message m) {
		boolean changed;
		synchronized (this) {
			changed = m != null && SENT.equals(m.states.get(userId));
			if (changed) {
				m.states.put(userId, RECEIVED);
				m.receiveTimes.put(userId, nextDate());
				m.changed = nextDate();
			}
		}
		if (changed)
			tellSender(userId, m);
	}

	/** Marks a member's reading and tells the sender (1320). */
	void read(String userId, Message m) {
		boolean changed;
		synchronized (this) {
			changed = m != null && m.states.containsKey(userId) && !READ.equals(m.states.get(userId));
			if (changed) {
				if (!m.receiveTimes.containsKey(userId))
					m.receiveTimes.put(userId, nextDate());
				m.states.put(userId, READ);
				m.readTimes.put(userId, nextDate());
				m.changed = nextDate();
			}
		}
		if (changed)
			tellSender(userId, m);
	}

	/** 1317: the user read the room up to a message; the other members hear of it by 1322. */
	void readUpTo(String userId, Message end) {
		List<Message> read = new ArrayList<Message>();
		synchronized (this) {
			for (Message m : messages.values())
				if (m.regDate <= end.regDate && m.states.containsKey(userId) && m.isGroup.equals(end.isGroup)
						&& m.roomOf(userId).equals(end.roomOf(userId)) && !READ.equals(m.states.get(userId)))
					read.add(m);
		}
		for (Message m : read) {
			synchronized (this) {
				if (!m.receiveTimes.containsKey(userId))
					m.receiveTimes.put(userId, nextDate());
				m.states.put(userId, READ);
				m.readTimes.put(userId, nextDate());
				m.changed = nextDate();
			}
		}
		for (String member : members(end))
			if (!member.equals(userId))
				push(member, "1322", times(end, userId, member));
	}

	/** The messages of a room as a user sees it, oldest first (deleted ones left out). */
	synchronized List<Message> room(String userId, String roomId, String isGroup) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages.values())
			if (m.isGroup.equals(isGroup) && (m.senderId.equals(userId) || m.states.containsKey(userId))
					&& m.roomOf(userId).equals(roomId) && !m.deletedBy.contains(userId))
				list.add(m);
		return list;
	}

	/** 1322 keys: a member's last read/receive dates in a room as the viewer sees the room. */
	@SuppressWarnings("unchecked")
	JSONObject times(Message any, String userId, String viewer) {
		long lastRead = -1, lastReceive = -1;
		String room = any.roomOf(viewer);
		for (Message m : room(viewer, room, any.isGroup)) {
			String s = m.states.get(userId);
			if (READ.equals(s))
				lastRead = Math.max(lastRead, m.regDate);
			if (READ.equals(s) || RECEIVED.equals(s))
				lastReceive = Math.max(lastReceive, m.regDate);
		}
		JSONObject o = new JSONObject();
		o.put("receiver_id", room);
		o.put("is_group", any.isGroup);
		o.put("user_id", userId);
		o.put("last_read_time", String.valueOf(lastRead));
		o.put("last_receive_time", String.valueOf(lastReceive));
		return o;
	}

	/** 1313: the user has the messages; they leave the queue and count as received. */
	void acknowledge(String userId, List<String> msgIds) {
		List<Message> q = queue(userId);
		List<Message> got = new ArrayList<Message>();
		synchronized (q) {
			for (Message m : new ArrayList<Message>(q))
				if (msgIds.contains(m.msgId)) {
					q.remove(m);
					got.add(m);
				}
		}
		for (Message m : got)
			received(userId, m);
	}

	/** 1338: the message leaves the user's room. */
	void delete(String userId, Message m) {
		m.deletedBy.add(userId);
		List<Message> q = queue(userId);
		synchronized (q) {
			q.remove(m);
		}
	}

	synchronized long nextDate() {
		lastDate = Math.max(lastDate + 1, System.currentTimeMillis() * 1000000L);
		return lastDate;
	}

	private List<Message> queue(String userId) {
		return queues.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<Message>()));
	}

	@SuppressWarnings("unchecked")
	private void tellSender(String userId, Message m) {
		JSONObject o = times(m, userId, m.senderId);
		o.remove("receiver_id");
		o.remove("is_group");
		o.put("msg_id", m.msgId);
		m.putCounts(o);
		push(m.senderId, "1320", o);
	}

	/** Sends an unasked message on the user's S->C link with the static key; false when none. */
	boolean push(String userId, String packetNum, JSONObject body) {
		HttpLink link = server.stoCLink(userId);
		if (link == null)
			return false;
		try {
			int seq;
			synchronized (this) {
				seq = pushSeq++;
			}
			link.push(packetNum, seq, body.toJSONString(), DefineClientInfo.ARIA_KEY);
			return true;
		} catch (IOException e) {
			link.close();
			return false;
		}
	}

	/** Runs on each new message before it is delivered (ChatMediaPackets files a media message's upload under it). */
	public volatile java.util.function.Consumer<Message> onPost;
}
