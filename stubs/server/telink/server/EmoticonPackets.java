// Stands in for the app's servers: emoticon packages and chat extras (scheduled voice messages).
package telink.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Handlers for the emoticon shop and scheduled voice messages. The shop's packages are those in
 * data/emoticons/packages.json; their pictures (data/emoticons/&lt;id&gt;.png) are served on 9500
 * as t=6/8/9 (package) and t=7/10 (item). 1930 categories, 1932 new ones or one category, 1938
 * search by name, 1934 one package, 1936 buy or download (event_type 2) and delete (1). A priced
 * package is paid from the prepaid credit a purchase gave (PhoneCallPackets.grantPin, pay id
 * ADVANCE); once bought it downloads again for nothing. Reservations: 2385 (upload 1386) makes one,
 * 2395 (upload 1396) changes its audio and time, 1395 its time, 1390 deletes it. Codes: -504
 * unknown session, -507 unknown receiver, -560 no such package or reservation, -561 not enough
 * credit.
 */
public class EmoticonPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT };

	/** A scheduled voice message: the audio and when it is to be sent. */
	public static class Reservation {
		public final String resId;
		public final String userId;
		public final String receiverId;
		public final String isGroup;
		public volatile long resTime;	// epoch ms
		public volatile String audioTime;
		public volatile byte[] audio;

		Reservation(String resId, String userId, String receiverId, String isGroup) {
			this.resId = resId;
			this.userId = userId;
			this.receiverId = receiverId;
			this.isGroup = isGroup;
		}
	}

	private static final Map<String, Reservation> reservations = new ConcurrentHashMap<String, Reservation>();

	// ---- API for tests ----

	/** The reservation with this id, or null. */
	public static Reservation reservation(String resId) {
		return reservations.get(resId);
	}

	/** A user's reservations. */
	public static List<Reservation> reservations(String userId) {
		List<Reservation> list = new ArrayList<Reservation>();
		for (Reservation r : reservations.values())
			if (r.userId.equals(userId))
				list.add(r);
		return list;
	}

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) throws Exception {
		File dir = new File(s.dataDir, "emoticons");
		final JSONObject shop = (JSONObject) new JSONParser().parse(new String(Files.readAllBytes(new File(dir, "packages.json").toPath()), StandardCharsets.UTF_8));
		final JSONArray categories = (JSONArray) shop.get("categories");
		final JSONArray packages = (JSONArray) shop.get("packages");
		final Map<String, JSONObject> byId = new ConcurrentHashMap<String, JSONObject>();
		for (Object o : packages)
			byId.put((String) ((JSONObject) o).get("emo_main_id"), (JSONObject) o);
		final File pictures = dir;
		final boolean[] published = { false };
		// the file server is made after the handlers register: the pictures go there on first use
		final Runnable publish = () -> {
			synchronized (published) {
				if (published[0] || FileServer.of(s) == null)
					return;
				try {
					for (JSONObject pkg : byId.values()) {
						String id = (String) pkg.get("emo_main_id");
						byte[] png = Files.readAllBytes(new File(pictures, id + ".png").toPath());
						for (String t : new String[] { "6", "8", "9" })
							for (String ist : new String[] { "0", "1" })
								FileServer.of(s).put(t, id, ist, png);
						for (Object item : (JSONArray) pkg.get("emo_items")) {
							byte[] ipng = Files.readAllBytes(new File(pictures, item + ".png").toPath());
							for (String t : new String[] { "7", "10" })
								for (String ist : new String[] { "0", "1" })
									FileServer.of(s).put(t, (String) item, ist, ipng);
						}
					}
					published[0] = true;
				} catch (Exception e) {
					TalkServer.log("emoticon pictures: " + e);
				}
			}
		};

		s.handle("1930", p -> {
			if (AccountPackets.user(s, p) == null)
				return Packet.ret(-504);
			JSONArray list = new JSONArray();
			for (Object o : page(categories, p)) {
				JSONObject c = (JSONObject) o;
				int count = 0;
				for (Object pkg : packages)
					if (c.get("emo_catg_id").equals(((JSONObject) pkg).get("emo_catg_id")))
						count++;
				JSONObject r = new JSONObject();
				r.put("emo_catg_id", c.get("emo_catg_id"));
				r.put("emo_catg_name", c.get("emo_catg_name"));
				r.put("emo_catg_count", String.valueOf(count));
				list.add(r);
			}
			JSONObject o = Packet.ret(1);
			o.put("emo_catg_list", list);
			return o;
		}, TALK);

		// "catg_new" lists the new packages, any other id one category
		s.handle("1932", p -> {
			if (AccountPackets.user(s, p) == null)
				return Packet.ret(-504);
			publish.run();
			String catg = p.str("emo_catg_id");
			JSONArray found = new JSONArray();
			for (Object o : packages) {
				JSONObject pkg = (JSONObject) o;
				if ("catg_new".equals(catg) ? "1".equals(pkg.get("emo_is_new")) : catg.equals(pkg.get("emo_catg_id")))
					found.add(pkg);
			}
			return list(page(found, p));
		}, TALK);

		s.handle("1938", p -> {
			if (AccountPackets.user(s, p) == null)
				return Packet.ret(-504);
			publish.run();
			String name = p.str("search_name").trim().toLowerCase(Locale.ROOT);
			JSONArray found = new JSONArray();
			for (Object o : packages)
				if (!name.isEmpty() && ((String) ((JSONObject) o).get("emo_name")).toLowerCase(Locale.ROOT).contains(name))
					found.add(o);
			return list(found);
		}, TALK);

		s.handle("1934", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			publish.run();
			JSONObject pkg = byId.get(p.str("emo_main_id"));
			if (pkg == null)
				return Packet.ret(-560);
			JSONObject o = info(pkg);
			o.put("ret_code", 1L);
			return o;
		}, TALK);

		s.handle("1936", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Account a = s.account(user);
			String id = p.str("emo_main_id");
			JSONObject pkg = byId.get(id);
			if (pkg == null)
				return Packet.ret(-560);
			if ("1".equals(p.str("event_type"))) {
				if (!"1".equals(a.emoticons.get(id)))
					return Packet.ret(-560);
				a.emoticons.put(id, "2");
				TalkServer.log("emoticon " + id + " deleted by " + user);
				return Packet.ret(1);
			}
			double price = Double.parseDouble((String) pkg.get("emo_price"));
			if (price > 0 && !a.emoticons.containsKey(id)) {
				PhoneCallPackets.Pin paid = null;
				for (PhoneCallPackets.Pin pin : a.pins)
					if (pin.payId.equals("ADVANCE") && pin.end >= System.currentTimeMillis() && credit(pin) >= price)
						paid = pin;
				if (paid == null)
					return Packet.ret(-561);
				paid.credit = String.valueOf(credit(paid) - price);
				TalkServer.log("emoticon " + id + " bought by " + user + " for " + price);
			}
			publish.run();
			a.emoticons.put(id, "1");
			JSONObject o = Packet.ret(1);
			o.put("emo_avail_date", "0");
			o.put("reg_date", String.valueOf(System.currentTimeMillis() * 1000000L));
			return o;
		}, TALK);

		FileServer.onUpload(2385, u -> {
			String receiver = u.str("receiver_id");
			boolean group = "1".equals(u.str("is_group"));
			if (group ? !s.social.groups.containsKey(receiver) : s.account(receiver) == null)
				return Packet.ret(-507);
			Reservation r = new Reservation(s.hex(20), u.userId, receiver, group ? "1" : "2");
			r.resTime = nanos(u.str("res_date"));
			r.audioTime = u.str("audio_time");
			r.audio = u.file;
			reservations.put(r.resId, r);
			TalkServer.log("reservation " + r.resId + " of " + u.userId + " for " + receiver);
			return uploaded(u, r);
		});

		FileServer.onUpload(2395, u -> {
			Reservation r = reservations.get(u.str("res_id"));
			if (r == null || !r.userId.equals(u.userId))
				return Packet.ret(-560);
			r.resTime = nanos(u.str("res_date"));
			r.audio = u.file;
			return uploaded(u, r);
		});

		s.handle("1395", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Reservation r = reservations.get(p.str("res_id"));
			if (r == null || !r.userId.equals(user))
				return Packet.ret(-560);
			r.resTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.str("res_date")).getTime();
			JSONObject o = Packet.ret(1);
			o.put("res_id", r.resId);
			return o;
		}, TALK);

		s.handle("1390", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Reservation r = reservations.get(p.str("res_id"));
			if (r == null || !r.userId.equals(user))
				return Packet.ret(-560);
			reservations.remove(r.resId);
			return Packet.ret(1);
		}, TALK);
	}

	/** The limit and page (from 0) of a list request. */
	@SuppressWarnings("unchecked")
	private static JSONArray page(JSONArray all, Packet p) {
		int limit = num(p.str("limit"), 20), page = num(p.str("page"), 0);
		JSONArray r = new JSONArray();
		for (int i = page * limit; i < all.size() && i < (page + 1) * limit; i++)
			r.add(all.get(i));
		return r;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** TalkNewParse1900's reply: emo_list of packages. */
	@SuppressWarnings("unchecked")
	private static JSONObject list(JSONArray pkgs) {
		JSONArray list = new JSONArray();
		for (Object o : pkgs)
			list.add(info((JSONObject) o));
		JSONObject r = Packet.ret(1);
		r.put("emo_list", list);
		return r;
	}

	/** One package as EmoticonTabInfo reads it, its items as EmoticonItemInfo. */
	@SuppressWarnings("unchecked")
	private static JSONObject info(JSONObject pkg) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "emo_main_id", "emo_name", "emo_type", "emo_price", "emo_author", "emo_official", "emo_is_new" })
			o.put(k, pkg.get(k));
		o.put("emo_avail_date", "0");
		JSONArray items = new JSONArray();
		for (Object id : (JSONArray) pkg.get("emo_items")) {
			JSONObject i = new JSONObject();
			i.put("emo_id", id);
			i.put("emo_frame", "1");
			i.put("emo_width", "48");
			i.put("emo_height", "48");
			items.add(i);
		}
		o.put("emo_items", items);
		return o;
	}

	private static double credit(PhoneCallPackets.Pin pin) {
		try {
			return Double.parseDouble(pin.credit);
		} catch (Exception e) {
			return 0;
		}
	}

	/** res_date of the uploads: epoch nanoseconds (TimeManager.milliTimeToNanoTime). */
	private static long nanos(String s) {
		try {
			return Long.parseLong(s.trim()) / 1000000L;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject uploaded(FileServer.Upload u, Reservation r) {
		JSONObject o = Packet.ret(1);
		o.put("file_id", u.fileId);
		o.put("file_path", "");
		o.put("thumb_path", "");
		o.put("res_id", r.resId);
		return o;
	}
}
