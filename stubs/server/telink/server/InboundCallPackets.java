// Stands in for the app's servers: inbound calls to a user's 050 number.
package telink.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

/**
 * Handlers for inbound 050 calls: a call to a user's 050 number is offered by push M=21 (S the
 * caller as "country code@number", CI the call, C its channel, CS the channel start); 1820 takes it
 * and gets a SIP account on the gateway; 1830 says the app is registered and answers, and the
 * gateway calls that account from the caller's number; 1840 ends the call with the app's end type
 * (0 talked, 1 not answered, 2 busy). A caller hanging up is pushed as M=23. Codes: -504 unknown
 * session, -801 no such call for this user, -802 the caller has hung up, -803 the SIP account is
 * not registered.
 */
public class InboundCallPackets {

	private static final int[] TALK = { TalkServer.TALK_PORT, TalkServer.TALK_S_TO_C_PORT };

	public enum State { RINGING, ANSWERED, ENDED }

	/** One call to a 050 number, as the server sees it. */
	public static class InboundCall {
		public final String callId;
		public final String channel;
		public final String channelStart;
		/** The user whose 050 number is called. */
		public final String userId;
		/** The caller as the push names it: country code, "@", national number. */
		public final String caller;
		public volatile State state = State.RINGING;
		/** The SIP account 1820 gave, or null. */
		public volatile SipGateway.SipAccount sip;
		/** The gateway's call to the app after 1830, or null. */
		public volatile SipGateway.Call sipCall;
		/** The end type the app sent in 1840, or null. */
		public volatile String endType;
		public volatile boolean callerHungUp;

		InboundCall(String callId, String channel, String channelStart, String userId, String caller) {
			this.callId = callId;
			this.channel = channel;
			this.channelStart = channelStart;
			this.userId = userId;
			this.caller = caller;
		}
	}

	private static final Map<String, InboundCall> calls = new ConcurrentHashMap<String, InboundCall>();

	// ---- API for tests ----

	/** Someone dials a 050 number (national, without the leading 0) from a phone; null if no account holds the number now. */
	@SuppressWarnings("unchecked")
	public static InboundCall dial(TalkServer s, String number050, String countryCode, String fromNumber) {
		Account to = null;
		for (Account a : s.accounts.values()) {
			PhoneCallPackets.Line050 line = a.line050;
			if (line != null && line.number.equals(number050) && line.end > System.currentTimeMillis())
				to = a;
		}
		if (to == null)
			return null;
		InboundCall c = new InboundCall(s.hex(16), s.hex(8), String.valueOf(System.currentTimeMillis()), to.userId, countryCode + "@" + fromNumber);
		calls.put(c.callId, c);
		TalkServer.log("050 call " + c.callId + " from " + c.caller + " to " + number050);
		JSONObject push = new JSONObject();
		push.put("ret", 1L);
		push.put("M", "21");
		push.put("S", c.caller);
		push.put("CI", c.callId);
		push.put("C", c.channel);
		push.put("CS", c.channelStart);
		s.queuePush(to.userId, push);
		return c;
	}

	/** The caller hangs up: the app is told by push M=23 (the app's 1840 ends the call). */
	@SuppressWarnings("unchecked")
	public static void callerHangsUp(TalkServer s, InboundCall c) {
		if (c.state == State.ENDED)
			return;
		c.callerHungUp = true;
		JSONObject push = new JSONObject();
		push.put("ret", 1L);
		push.put("M", "23");
		push.put("CI", c.callId);
		s.queuePush(c.userId, push);
	}

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		// the app takes the call: a SIP account to answer it with
		s.handle("1820", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			InboundCall c = calls.get(p.str("call_id"));
			if (c == null || !c.userId.equals(user) || !c.channel.equals(p.str("channel_id")))
				return Packet.ret(-801);
			if (c.callerHungUp || c.state != State.RINGING)
				return Packet.ret(-802);
			if (c.sip == null)
				c.sip = SipGateway.of(s).issueAccount(user, null);
			return SipGateway.accountReply(Packet.ret(1), c.sip);
		}, TALK);

		// registered and answered: the gateway puts the caller through to the app (1830 sends the call as call_id, the channel as channel_id)
		s.handle("1830", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			InboundCall c = calls.get(p.str("call_id"));
			if (c == null || !c.userId.equals(user) || c.sip == null || !c.sip.id.equals(p.str("mv_id")))
				return Packet.ret(-801);
			if (c.callerHungUp || c.state != State.RINGING)
				return Packet.ret(-802);
			SipGateway.Call call = SipGateway.of(s).invite(c.sip.id, c.caller.substring(c.caller.indexOf('@') + 1));
			if (call == null)
				return Packet.ret(-803);
			c.sipCall = call;
			c.state = State.ANSWERED;
			return Packet.ret(1);
		}, TALK);

		// the call ends on the app's side
		s.handle("1840", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			InboundCall c = calls.get(p.str("call_id"));
			if (c == null || !c.userId.equals(user))
				return Packet.ret(-801);
			c.endType = p.str("end_type");
			c.state = State.ENDED;
			TalkServer.log("050 call " + c.callId + " ended, type " + c.endType);
			return Packet.ret(1);
		}, TALK);
	}
}
