// Stands in for the app's servers: groups: create, invite, members, settings, leave and block.
package telink.server;

import org.json.simple.JSONObject;

/** Handlers for groups: create, invite, members, settings, leave and block. */
class GroupPackets {

	static void register(final TalkServer s) {
	}

	/** 1235 for a group (is_group 1): a stub so FriendPackets compiles; the groups developer writes the real one. */
	static JSONObject favourite(TalkServer s, Packet p) {
		Social.Group g = s.social.group(p.str("receiver_id"));
		return Packet.ret(g == null ? -509 : 1);
	}
}
