// Stands in for the app's servers: my profile (name, status, photo).
package telink.server;

import org.json.simple.JSONObject;

/**
 * Handlers for my profile: 1100 changes the name, status, details (birthday, sex, home town,
 * current location) and contact email and can delete the photo; an upload started by frame 2100
 * (data 1101) sets a new photo, kept on the file server as t 0 by user id. Each new photo gets a new img_check. Codes: -504 unknown session, -524 bad email.
 */
class ProfilePackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	static void register(final TalkServer s) {
		s.handle("1100", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			if (p.body.containsKey("sub_email") && !p.str("sub_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return Packet.ret(-524);
			Account a = s.account(user);
			profile(a, p.body);
			if (p.body.containsKey("sub_email"))
				a.subEmail = p.str("sub_email");
			if ("1".equals(p.str("img_delete"))) {
				s.files.remove("0", a.userId);
				a.imgCheck = "";
			}
			return Packet.ret(1);
		}, TALK);

		FileServer.onUpload(2100, u -> {
			Account a = s.account(u.userId);
			profile(a, u.body);
			s.files.put("0", a.userId, "0", u.file);
			s.files.put("0", a.userId, "1", u.thumb);
			a.imgCheck = s.hex(8);
			return done(u, "0", a.userId);
		});
	}

	/** Takes the name, status and details the packet carries (a key left out leaves its value). */
	private static void profile(Account a, JSONObject body) {
		if (body.containsKey("nick_name"))
			a.nickName = body.get("nick_name").toString();
		if (body.containsKey("state_name"))
			a.stateName = body.get("state_name").toString();
		if (body.containsKey("birthday"))
			a.birthday = body.get("birthday").toString();
		if (body.containsKey("sex"))
			a.sex = body.get("sex").toString();
		if (body.containsKey("home_town"))
			a.homeTown = body.get("home_town").toString();
		if (body.containsKey("cur_loc"))
			a.curLoc = body.get("cur_loc").toString();
	}

	/** The final reply of an upload stored as (t, fid). */
	@SuppressWarnings("unchecked")
	private static JSONObject done(FileServer.Upload u, String t, String fid) {
		JSONObject o = Packet.ret(1);
		o.put("file_id", u.fileId);
		o.put("file_path", t + "/" + fid + "/0");
		o.put("thumb_path", t + "/" + fid + "/1");
		o.put("reg_date", String.valueOf(System.currentTimeMillis()));
		return o;
	}
}
