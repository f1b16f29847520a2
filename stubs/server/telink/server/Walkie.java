// Stands in for the app's servers: the walkie-talkie rooms.
package telink.server;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The walkie-talkie rooms: members with their states (the client's STATE_ values), the master,
 * and the numbered clips, whose bytes the file server keeps (t=5). Pushes go on each member's
 * link to 9083 with the static key. Tests drive the other accounts through {@link #start},
 * {@link #startGroup}, {@link #join}, {@link #sendClip}, {@link #leave} and {@link #end}, and the
 * way through {@link #losePush} and {@link #drop}.
 */
public class Walkie {

	public static final String INVITE = "0", OUT = "1", IN = "2", BLOCK = "3";

	public static class Clip {
		public final String senderId, fileId;
		public final long seq;

		Clip(String senderId, String fileId, long seq) {
			this.senderId = senderId;
			this.fileId = fileId;
			this.seq = seq;
		}
	}

	public static class Room {
		public final String roomId;
		public final boolean group;
		/** The other user of a 1:1 room, or the group id. */
		public final String target;
		public String master;
		/** user id -> state, in the order they were asked in. */
		public final Map<String, String> members = new LinkedHashMap<String, String>();
		/** clip n has msg_seq n + 1. */
		public final List<Clip> clips = new ArrayList<Clip>();
		public volatile boolean closed;

		Room(String roomId, boolean group, String target, String master) {
			this.roomId = roomId;
			this.group = group;
			this.target = target;
			this.master = master;
		}

		public synchronized String state(String userId) {
			return members.get(userId);
		}
	}

	private static final Map<TalkServer, Walkie> of = new ConcurrentHashMap<TalkServer, Walkie>();

	/** The rooms of a server stand-in. */
	public static Walkie of(TalkServer server) {
		return of.computeIfAbsent(server, Walkie::new);
	}

	final TalkServer server;
	public final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
	/** user id -> the user's long-lived link to 9083. */
	final Map<String, HttpLink> links = new ConcurrentHashMap<String, HttpLink>();
	/** users whose next 1720 is lost on the way */
	private final Set<String> losing = ConcurrentHashMap.newKeySet();
	private int nextRoomId = 70000001;

	private Walkie(TalkServer server) {
		this.server = server;
	}

	public Room room(String roomId) {
		return roomId == null ? null : rooms.get(roomId);
	}

	/** The last room made for a user or a group, or null. */
	public Room roomFor(String target) {
		Room last = null;
		for (Room r : rooms.values())
			if (r.target.equals(target) && (last == null || r.roomId.compareTo(last.roomId) > 0))
				last = r;
		return last;
	}

	synchronized Room newRoom(String master, boolean group, String target) {
		Room r = new Room(String.valueOf(nextRoomId++), group, target, master);
		rooms.put(r.roomId, r);
		return r;
	}

	// ---- what the other accounts do ----

	/** Another account accepts the invitation (1705 "2"); false when the room is gone or it was not asked. */
	public boolean join(String roomId, Account a) {
		Room r = room(roomId);
		if (r == null || r.closed)
			return false;
		synchronized (r) {
			if (!r.members.containsKey(a.userId) || BLOCK.equals(r.members.get(a.userId)))
				return false;
			r.members.put(a.userId, IN);
		}
		members(r, "enter_user", a.userId);
		return true;
	}

	/** Another account talks: the clip's bytes go to the file server, the members get 1720. Its msg_seq, or -1. */
	public long sendClip(String roomId, Account a, byte[] amr) {
		String fileId = server.hex(20);
		FileServer.of(server).put("5", fileId, "0", amr);
		return clip(room(roomId), a.userId, fileId);
	}

	/** Another account opens a 1:1 session with a user, as 1700 does: the user is asked in by push M=30. */
	public Room start(Account from, Account to) {
		Room r = newRoom(from.userId, false, to.userId);
		synchronized (r) {
			r.members.put(from.userId, IN);
		}
		invite(r, from.userId, to.userId);
		return r;
	}

	/** A group's master opens a session, as 1700 does: the other members are asked in by push M=30. */
	public Room startGroup(Account master, Social.Group g) {
		Room r = newRoom(master.userId, true, g.groupId);
		synchronized (r) {
			r.members.put(master.userId, IN);
		}
		for (String id : g.members.keySet())
			if (!id.equals(master.userId))
				invite(r, master.userId, id);
		return r;
	}

	/** The master ends the session for everyone (1745): the others get 1750. */
	public void end(String roomId, Account master) {
		Room r = room(roomId);
		if (r != null && master.userId.equals(r.master))
			end(r, master.userId);
	}

	/** The next 1720 to a user is lost on the way (the user finds the gap by 1755). */
	public void losePush(String userId) {
		losing.add(userId);
	}

	/** The stand-in forgets a room, as a restart would: its packets then get -541. */
	public void drop(String roomId) {
		rooms.remove(roomId);
	}

	/** Another account leaves (1710). */
	public void leave(String roomId, Account a) {
		Room r = room(roomId);
		if (r != null)
			leave(r, a.userId);
	}

	// ---- room changes, shared with the packets ----

	/** Numbers a clip and pushes 1720 to the other members in the room; -1 when the sender is not in it. */
	@SuppressWarnings("unchecked")
	long clip(Room r, String sender, String fileId) {
		if (r == null || r.closed || !IN.equals(r.state(sender)))
			return -1;
		Clip c;
		synchronized (r) {
			c = new Clip(sender, fileId, r.clips.size() + 1);
			r.clips.add(c);
		}
		JSONObject o = Packet.ret(1);
		o.put("room_id", r.roomId);
		o.put("sender_id", sender);
		o.put("file_id", fileId);
		o.put("msg_seq", c.seq);
		for (String id : inside(r))
			if (!id.equals(sender))
				push(id, "1720", o);
		return c.seq;
	}

	void leave(Room r, String userId) {
		synchronized (r) {
			if (!r.members.containsKey(userId))
				return;
			r.members.put(userId, OUT);
		}
		members(r, "out_user", userId);
		if (inside(r).isEmpty())
			r.closed = true;
	}

	/** Ends the room for everyone: 1750 to the others. */
	@SuppressWarnings("unchecked")
	void end(Room r, String by) {
		r.closed = true;
		JSONObject o = Packet.ret(1);
		o.put("room_id", r.roomId);
		for (String id : new ArrayList<String>(r.members.keySet()))
			if (!id.equals(by))
				push(id, "1750", o);
	}

	/** The members list as 1740 and 1725 give it. */
	@SuppressWarnings("unchecked")
	JSONObject info(Room r) {
		JSONObject o = Packet.ret(1);
		o.put("room_id", r.roomId);
		o.put("master_id", r.master);
		JSONArray list = new JSONArray();
		synchronized (r) {
			for (Map.Entry<String, String> e : r.members.entrySet()) {
				JSONObject u = new JSONObject();
				u.put("auth_id", e.getKey());
				u.put("state", e.getValue());
				list.add(u);
			}
		}
		o.put("user_list", list);
		return o;
	}

	/** Tells every member with a link (1725) who came, left or was put out. */
	@SuppressWarnings("unchecked")
	void members(Room r, String what, String userId) {
		JSONObject o = info(r);
		o.put(what, userId);
		for (String id : new ArrayList<String>(r.members.keySet()))
			push(id, "1725", o);
	}

	List<String> inside(Room r) {
		List<String> ids = new ArrayList<String>();
		synchronized (r) {
			for (Map.Entry<String, String> e : r.members.entrySet())
				if (IN.equals(e.getValue()))
					ids.add(e.getKey());
		}
		return ids;
	}

	/** Asks a user in by push M=30 (S the inviter, or the group for a group room). */
	@SuppressWarnings("unchecked")
	void invite(Room r, String from, String userId) {
		synchronized (r) {
			r.members.put(userId, INVITE);
		}
		JSONObject push = new JSONObject();
		push.put("ret", 1L);
		push.put("M", "30");
		push.put("MI", r.roomId);
		push.put("S", r.group ? r.target : from);
		push.put("I", r.group ? "1" : "2");
		push.put("SI", "127.0.0.1");
		Account a = server.account(from);
		push.put("U", a == null ? "" : a.nickName);
		server.queuePush(userId, push);
	}

	private void push(String userId, String num, JSONObject o) {
		HttpLink l = links.get(userId);
		if (l == null || l.isClosed() || "1720".equals(num) && losing.remove(userId))
			return;
		try {
			l.push(num, (int) (System.currentTimeMillis() % 999999999L), o.toJSONString(), DefineClientInfo.ARIA_KEY);
		} catch (Exception e) {
			TalkServer.log("walkie push " + num + " to " + userId + ": " + e);
		}
	}
}
