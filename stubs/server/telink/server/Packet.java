// Stands in for the app's servers: one decoded request packet.
package telink.server;

import org.json.simple.JSONObject;

/**
 * A request as a handler sees it: its headers, its JSON body, and the link it came on. The reply
 * goes back with the key the request used (null for plaintext).
 */
public class Packet {

	public final HttpLink link;
	public final String num;
	public final String seq;
	/** The ss-id header (the session; the user id for 1020); null when not sent. */
	public final String ssId;
	public final JSONObject body;
	final byte[] key;

	Packet(HttpLink link, String num, String seq, String ssId, JSONObject body, byte[] key) {
		this.link = link;
		this.num = num;
		this.seq = seq;
		this.ssId = ssId;
		this.body = body;
		this.key = key;
	}

	/** A body value as a string ("" when absent or null). */
	public String str(String name) {
		Object v = body.get(name);
		return v == null ? "" : v.toString();
	}

	/** A reply holding ret_code (a JSON integer). */
	@SuppressWarnings("unchecked")
	public static JSONObject ret(long retCode) {
		JSONObject o = new JSONObject();
		o.put("ret_code", retCode);
		return o;
	}
}
