// Stands in for the app's servers: chat rooms: group chats, notices, renames, invitations and leaving.
package telink.server;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for chat rooms, on the groups of {@link Social} and the messages of {@link Chat}: 1340
 * a group chat (the others invited), 1975 a group notice (a type-33 message to the room), 1337
 * leaving rooms (a group: no longer a member; a 1:1 room: its messages gone from mine), and the
 * upload 2370 (a group's photo, with its name and status), which the chat room's edit screen and
 * the legacy GroupModifyActivity both send. Codes: -504 unknown session, -508 no one else to chat
 * with, -509 no such group, -510 not a joined member, -507 no such user.
 */
class ChatRoomPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		s.handle("1340", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			boolean others = false;
			for (String id : GroupPackets.users(p.body))
				others |= !id.equals(user) && s.account(id) != null;
			if (!others)
				return Packet.ret(-508);
			Social.Group g = GroupPackets.create(s, user, p.str("name"), p.body);
			JSONObject o = Packet.ret(1);
			o.put("group_id", g.groupId);
			return o;
		}, TALK);

		s.handle("1975", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Social.Group g = s.social.group(p.str("group_id"));
			long ret = g == null ? -509 : GroupPackets.joined(g, user) ? 1 : -510;
			if (ret != 1)
				return Packet.ret(ret);
			Chat.Message m = s.chat.post(user, g.groupId, Chat.GROUP, "33", p.str("notice"), null, null, null, null);
			synchronized (g) {
				g.notice = m.content;
				g.noticeSender = user;
				g.noticeTime = String.valueOf(m.regDate);
			}
			JSONObject o = Packet.ret(1);
			o.put("msg_id", m.msgId);
			o.put("reg_date", String.valueOf(m.regDate));
			o.put("send_count", String.valueOf(m.count(Chat.SENT)));
			o.put("msg_type", m.type);
			return o;
		}, TALK);

		// every room is checked before any is left
		s.handle("1337", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			JSONArray rooms = (JSONArray) p.body.get("room_list");
			for (int i = 0; rooms != null && i < rooms.size(); i++) {
				JSONObject r = (JSONObject) rooms.get(i);
				String id = String.valueOf(r.get("receiver_id"));
				if (Chat.GROUP.equals(String.valueOf(r.get("is_group")))) {
					Social.Group g = s.social.group(id);
					if (g == null)
						return Packet.ret(-509);
					if (!g.members.containsKey(user))
						return Packet.ret(-510);
				} else if (s.account(id) == null)
					return Packet.ret(-507);
			}
			for (int i = 0; rooms != null && i < rooms.size(); i++) {
				JSONObject r = (JSONObject) rooms.get(i);
				String id = String.valueOf(r.get("receiver_id"));
				if (Chat.GROUP.equals(String.valueOf(r.get("is_group"))))
					leave(s, s.social.group(id), user);
				else
					for (Chat.Message m : s.chat.room(user, id, Chat.SINGLE))
						s.chat.delete(user, m);
			}
			return Packet.ret(1);
		}, TALK);

		FileServer.onUpload(2370, u -> {
			Social.Group g = s.social.group(u.str("group_id"));
			if (g == null)
				return Packet.ret(-509);
			synchronized (g) {
				if (!GroupPackets.joined(g, u.userId))
					return Packet.ret(-510);
				if (u.body.containsKey("name"))
					g.name = u.str("name");
				if (u.body.containsKey("state_name"))
					g.stateName = u.str("state_name");
				s.files.put("2", g.groupId, "0", u.file);
				s.files.put("2", g.groupId, "1", u.thumb);
				g.imgCheck = s.hex(8);
			}
			JSONObject o = Packet.ret(1);
			o.put("file_id", u.fileId);
			o.put("file_path", "2/" + g.groupId + "/0");
			o.put("thumb_path", "2/" + g.groupId + "/1");
			return o;
		});
	}

	/** The user leaves the group; a master's role passes to the next joined member, or the group ends. */
	private static void leave(TalkServer s, Social.Group g, String user) {
		synchronized (g) {
			g.members.remove(user);
			if (!user.equals(g.master))
				return;
			for (Map.Entry<String, Social.Member> e : g.members.entrySet())
				if (GroupPackets.JOINED.equals(e.getValue().isInvite)) {
					g.master = e.getKey();
					return;
				}
			s.social.groups.remove(g.groupId);
		}
	}
}
