// Stands in for the app's servers: who is whose friend, and the groups with their members.
package telink.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The social graph as the server keeps it. Values are the strings the client reads (1201, 1210,
 * 1350 ...): relation_state "3" friend, flags "1" yes / "2" no.
 */
public class Social {

	/** What one account holds about another. */
	public static class Relation {
		public String relationState = "0";
		public String inviteState = "0";
		public String isBlock = "2";
		public String isFavorites = "2";
		public String isAlarmOff = "2";
		public String isNew = "1";
		public String isBeFriend = "2";
	}

	/** One member or invitee of a group, with that member's own settings for it. */
	public static class Member {
		public String isInvite = "2";
		public String isBlock = "2";
		public String isFavorites = "2";
		public String isAlarmOff = "2";
	}

	public static class Group {
		public final String groupId;
		public String master;
		public String name = "";
		public String isSuper = "2";
		public String imgCheck = "";
		public String stateName = "";
		public String notice = "";
		public String noticeSender = "";
		public String noticeTime = "";
		/** user id -> member, in the order they joined or were invited. */
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();

		Group(String groupId) {
			this.groupId = groupId;
		}
	}

	/** owner user id -> other user id -> relation. */
	final Map<String, Map<String, Relation>> relations = new ConcurrentHashMap<String, Map<String, Relation>>();
	public final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
	private int nextGroupId = 20000001;

	/** What the owner holds about the other account, made on first use. */
	public Relation relation(String owner, String other) {
		return relations.computeIfAbsent(owner, k -> new ConcurrentHashMap<String, Relation>()).computeIfAbsent(other, k -> new Relation());
	}

	/** The owner's relations (user id -> relation); empty when none. */
	public Map<String, Relation> relations(String owner) {
		return relations.computeIfAbsent(owner, k -> new ConcurrentHashMap<String, Relation>());
	}

	/** A new group with its master as the first member. */
	public synchronized Group newGroup(String master, String name) {
		Group g = new Group(String.valueOf(nextGroupId++));
		g.master = master;
		g.name = name;
		g.members.put(master, new Member());
		groups.put(g.groupId, g);
		return g;
	}

	public Group group(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/** The owner adds the other as a friend; the other, not yet a friend back, holds it as a request. */
	public void addFriend(String owner, String other) {
		Relation mine = relation(owner, other);
		mine.relationState = "3";
		Relation theirs = relation(other, owner);
		theirs.isBeFriend = "1";
		if (!"3".equals(theirs.relationState))
			theirs.inviteState = "4";
	}

	/** The owner has the other's number in the phone's contacts: a friend (3) unless already related; the other is told so by is_be_friend. */
	public void addContactFriend(String owner, String other) {
		Relation r = relation(owner, other);
		if ("0".equals(r.relationState))
			r.relationState = "3";
		relation(other, owner).isBeFriend = "1";
	}
}
