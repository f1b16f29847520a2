// Stands in for the app's servers: one user account held in memory.
package telink.server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A user as the server keeps it. Phone accounts have phoneNum/location; email accounts
 * authId/password; an account can have both.
 */
public class Account {

	public final String userId;
	/** Key the client encrypts its local data with (24 characters, so an ARIA-192 key). */
	public final String dbenKey;
	public String authId = "";
	public String password;
	public String phoneNum;
	public String location;
	public String nickName = "";
	public String stateName = "";
	public String birthday = "";	// profile details (1100 or upload 2100): year, month and day joined, e.g. "19900215"
	public String sex = "";	// "1" male, "2" female
	public String homeTown = "";	// country id or city code
	public String curLoc = "";	// country id or city code
	public String imgCheck = "";
	public String searchId = "";
	public String subEmail = "";
	public String qrCode = "";
	public String isCSearch = "1";
	public String isSSearch = "1";
	public String deviceId;
	public String pushToken;
	public String pushSound = "Moonlight";
	public String callSound = "Panorama";
	public String alertMessage = "1";
	public String alertInvite = "1";
	public String isHidePush = "2";
	public String serialNumber;	// 1260: lets another account import this one's contacts (1265)
	public final java.util.Set<String> contacts = java.util.concurrent.ConcurrentHashMap.newKeySet();	// "country#phone" uploaded by 1200 or imported by 1265
	public final java.util.Set<String> killedSessions = java.util.concurrent.ConcurrentHashMap.newKeySet();	// sessions ended by a login on another device
	public final java.util.List<PhoneCallPackets.Pin> pins = new java.util.concurrent.CopyOnWriteArrayList<PhoneCallPackets.Pin>();	// PINs a purchase gave (PhoneCallPackets.grantPin)
	public volatile PhoneCallPackets.Line050 line050;	// the 050 number a purchase gave (PhoneCallPackets.grant050), or null
	public final java.util.List<String[]> usage = new java.util.concurrent.CopyOnWriteArrayList<String[]>();	// charged calls {date, number, minutes, amount} for /common/usehistory
	public final java.util.Map<String, String> emoticons = new java.util.concurrent.ConcurrentHashMap<String, String>();	// emoticon package id -> "1" held, "2" deleted after it was got (1936)

	Account(String userId, String dbenKey) {
		this.userId = userId;
		this.dbenKey = dbenKey;
	}

	/** The reply TalkNewParseMyInfo reads. */
	@SuppressWarnings("unchecked")
	JSONObject myInfo(TalkServer server, long retCode, String sessionId) {
		JSONObject o = Packet.ret(retCode);
		o.put("session_id", sessionId);
		o.put("modulus", server.modulus());
		o.put("exponent", server.exponent());
		o.put("user_id", userId);
		o.put("auth_id", authId);
		o.put("nick_name", nickName);
		o.put("state_name", stateName);
		o.put("img_check", imgCheck);
		o.put("dben_key", dbenKey);
		o.put("alert_invite", alertInvite);
		o.put("alert_message", alertMessage);
		o.put("push_sound", pushSound);
		o.put("call_sound", callSound);
		o.put("is_c_search", isCSearch);
		o.put("is_s_search", isSSearch);
		o.put("is_hide_push", isHidePush);
		o.put("sub_email", subEmail);
		o.put("search_id", searchId);
		o.put("qr_code", qrCode);
		o.put("sync_ver", "0");
		o.put("emo_list", new JSONArray());
		return o;
	}
}
