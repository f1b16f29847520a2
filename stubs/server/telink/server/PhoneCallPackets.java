// Stands in for the app's servers: phone-number and 050 calls, credit and PINs.
package telink.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Handlers for the PIN and 050 list (1065), phone-number calls (1070) and the call quality test
 * (3400). Credit, PINs and 050 numbers are what a purchase gives: an account has none until
 * {@link #grantPin} or {@link #grant050} gives them (nothing here sells them). Codes: -504 unknown
 * session, -507 unknown user, -710 number cannot be called, -711 no credit, -712 PIN expired, -714
 * call mode not allowed, -715 roaming.
 */
public class PhoneCallPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT, TalkServer.TALK_S_TO_C_PORT };
	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	/** One PIN: prepaid credit (pay id "ADVANCE") or a flat plan (a pay id with "FLAT"). */
	public static class Pin {
		public final String pinNo;
		public final String payId;
		public final String productName;
		public volatile String credit;
		public volatile long seconds;
		public final long start;
		public final long end;

		Pin(String pinNo, String payId, String productName, String credit, long seconds, long start, long end) {
			this.pinNo = pinNo;
			this.payId = payId;
			this.productName = productName;
			this.credit = credit;
			this.seconds = seconds;
			this.start = start;
			this.end = end;
		}
	}

	/** A 050 number an account holds (national number without the leading 0). */
	public static class Line050 {
		public final String number;
		public final long start;
		public final long end;

		Line050(String number, long start, long end) {
			this.number = number;
			this.start = start;
			this.end = end;
		}
	}

	/** Access numbers 1070 gave for voice-mode calls: access number -> {user id, country code + number called}. */
	private static final Map<String, String[]> accessNumbers = new ConcurrentHashMap<String, String[]>();

	/** Data calls 1070 placed: user id + "/" + country code + number called -> {PIN number, price a minute}. */
	private static final Map<String, String[]> dataCalls = new ConcurrentHashMap<String, String[]>();

	/** National prefixes (after the trunk 0) of mobile numbers in the rates table's countries (USA rates both alike). */
	private static final Map<String, String> MOBILE = Map.of("JPN", "[789]0", "KOR", "1[016-9]", "CHN", "1[3-9]", "GBR", "7", "PHL", "9");

	// ---- API for tests (what a purchase gives) ----

	/** Gives a user a PIN valid for the days from now: credit as the app shows it, seconds of talk time. */
	public static Pin grantPin(TalkServer s, String userId, String payId, String productName, String credit, long seconds, int days) {
		long now = System.currentTimeMillis();
		StringBuilder no = new StringBuilder();
		while (no.length() < 16)
			no.append(s.random.nextInt(10));
		Pin pin = new Pin(no.toString(), payId, productName, credit, seconds, now, now + days * 86400000L);
		s.account(userId).pins.add(pin);
		TalkServer.log("pin " + pin.pinNo + " (" + payId + ") for " + userId);
		return pin;
	}

	/** Gives a user a 050 number for the days from now. */
	public static Line050 grant050(TalkServer s, String userId, String number, int days) {
		long now = System.currentTimeMillis();
		Line050 line = new Line050(number, now, now + days * 86400000L);
		s.account(userId).line050 = line;
		TalkServer.log("050 number " + number + " for " + userId);
		return line;
	}

	/** The user id and the number called ({user id, country code + number}) of an access number 1070 gave, or null. */
	public static String[] accessCall(String accessNumber) {
		return accessNumbers.get(accessNumber);
	}

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		s.handle("1065", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Account a = s.account(user);
			JSONObject o = Packet.ret(1);
			JSONArray pins = new JSONArray();
			for (Pin pin : a.pins)
				pins.add(pinInfo(pin));
			o.put("pin_list", pins);
			JSONArray phones = new JSONArray();
			Line050 line = a.line050;
			if (line != null) {
				JSONObject ph = new JSONObject();
				ph.put("user_country_cd", "81");
				ph.put("user_phone", line.number);
				ph.put("user_unique_country_cd", "JPN");
				ph.put("start_dtm", date(line.start));
				ph.put("end_dtm", date(line.end));
				phones.add(ph);
			}
			o.put("phone_list", phones);
			return o;
		}, TALK);

		// a call to a phone number: CMT1002 gives an access number to dial, CMT1003 a SIP account
		s.handle("1070", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Account a = s.account(user);
			String type = p.str("call_type");
			if (!type.equals("CMT1002") && !type.equals("CMT1003"))
				return Packet.ret(-714);
			Pin pin = null;
			for (Pin x : a.pins)
				if (x.pinNo.equals(p.str("pin_no")))
					pin = x;
			if (pin == null)
				return Packet.ret(-711);
			if (pin.end < System.currentTimeMillis())
				return Packet.ret(-712);
			if (pin.payId.contains("FLAT") ? pin.seconds <= 0 : credit(pin) <= 0)
				return Packet.ret(-711);
			String called = p.str("called_id");
			if (!called.matches("[0-9]{3,20}"))
				return Packet.ret(-710);
			String target = p.str("called_nc") + called.replaceFirst("^0+", "");
			JSONObject o = Packet.ret(1);
			o.put("call_type", type);
			if (type.equals("CMT1002")) {
				// the access number is a domestic one
				if ("Y".equals(p.str("roaming")))
					return Packet.ret(-715);
				String access;
				do {
					access = String.format("0120%06d", s.random.nextInt(1000000));
				} while (accessNumbers.containsKey(access));
				accessNumbers.put(access, new String[] { user, target });
				o.put("service_num", access);
				return o;
			}
			Line050 line = a.line050;
			if (line == null || line.end < System.currentTimeMillis() || !line.number.equals(p.str("caller_id")))
				return Packet.ret(-714);
			dataCalls.put(user + "/" + target, new String[] { pin.pinNo, price(s, pin.payId, p.str("loc_ctr"), p.str("called_unc"), called) });
			return SipGateway.accountReply(o, SipGateway.of(s).issueAccount(user, target));
		}, TALK);

		// the call quality test: a test call the gateway answers
		s.handle("3400", p -> {
			if (s.account(p.str("user_id")) == null)
				return Packet.ret(-507);
			JSONObject o = Packet.ret(1);
			o.put("call_type", "CMT1003");
			return SipGateway.accountReply(o, SipGateway.of(s).issueAccount(p.str("user_id"), "quality-test"));
		}, TalkServer.QUALITY_PORT);
	}

	/** Records a call the SIP gateway carried in the caller's usage and takes its price from the caller's credit. */
	static void chargeCall(TalkServer s, String userId, String number, long seconds) {
		Account a = s.account(userId);
		String[] call = dataCalls.get(userId + "/" + number);
		if (call == null)
			return;	// not a 050/data call 1070 placed (the quality test's line)
		long minutes = (seconds + 59) / 60;
		BigDecimal amount = new BigDecimal(call[1]).multiply(BigDecimal.valueOf(minutes));
		for (Pin pin : a.pins)
			if (pin.pinNo.equals(call[0]) && pin.payId.contains("FLAT")) {
				// a flat plan spends its talk time
				pin.seconds = Math.max(0, pin.seconds - minutes * 60);
				amount = BigDecimal.ZERO;
			} else if (pin.pinNo.equals(call[0]))
				pin.credit = new BigDecimal(pin.credit).subtract(amount).toPlainString();
		a.usage.add(new String[] { new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), number, String.valueOf(minutes), amount.toPlainString() });
	}

	/**
	 * A plan's price a minute of a data call from a country (ISO code, as loc_ctr) to a number of a
	 * country (unique id, as called_unc): the row's mobile or landline rate; "0" when free or not listed.
	 */
	private static String price(TalkServer s, String payId, String loc, String uni, String called) throws IOException {
		boolean mobile = called.matches("0*(" + MOBILE.getOrDefault(uni, "x") + ").*");
		for (String[] r : new GlobalData.Table(new File(s.dataDir, "rates.txt")).rows)	// pay_id,uni,spi,lr,mr,lfs,mfs,...
			if (r[0].equals(payId) && r[1].equals(uni) && r[2].equals(loc + "1003"))
				return "Y".equals(r[mobile ? 6 : 5]) ? "0" : r[mobile ? 4 : 3];
		return "0";
	}

	@SuppressWarnings("unchecked")
	private static JSONObject pinInfo(Pin pin) {
		JSONObject o = new JSONObject();
		o.put("pin_no", pin.pinNo);
		o.put("pay_id", pin.payId);
		o.put("pro_id", pin.payId);
		o.put("pro_nm", pin.productName);
		o.put("limb_sec", pin.seconds);
		o.put("lime_sec", 0L);
		o.put("limb_amt", pin.credit);
		o.put("lime_amt", "0");
		o.put("start_dtm", date(pin.start));
		o.put("end_dtm", date(pin.end));
		return o;
	}

	private static double credit(Pin pin) {
		try {
			return Double.parseDouble(pin.credit);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String date(long millis) {
		return new SimpleDateFormat(DATE).format(new Date(millis));
	}
}
