// Stands in for the app's servers: the call link (free calls) on 9082.
package telink.server;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONObject;

/**
 * Free app-to-app calls on 9082: 1600 call request (the callee gets push M=7), 1645 the callee is
 * free for the call, 1605 the callee rings ("1") or is busy ("2"), 1615 / 1625 caller / callee
 * registered on the SIP gateway, 1630 hang-up. Pushed on the parties' links with the static key:
 * 1610 / 1620 SIP accounts for the caller / callee (1610 with -529 when the callee is busy), 1640
 * the callee's SIP id to dial once both are registered, 1635 the other party ended. A party that has
 * no link is an account a test drives with {@link #call}, {@link #ring}, {@link #answer},
 * {@link #refuse} and {@link #hangUp}; its SIP leg is played by the {@link SipGateway}. Codes: -504
 * unknown session, -520 no such user, -527 no such call (or not the user's).
 */
public class CallPackets {

	public enum State { CALLING, RINGING, BUSY, CONNECTED, ENDED }

	/** One free call as the server keeps it. */
	public static class Call {
		/** "n#reg_date": the app logs calls by it. */
		public final String msgId;
		public final String callerId;
		public final String calleeId;
		public volatile State state = State.CALLING;
		/** end_type of the 1630 that ended it ("" none). */
		public volatile String endType = "";
		volatile HttpLink callerLink, calleeLink;
		volatile SipGateway.SipAccount callerSip, calleeSip;
		volatile boolean callerRegistered, calleeRegistered;
		/** The call the gateway carries, once one side dialled. */
		volatile SipGateway.Call sip;
		final TalkServer server;

		Call(TalkServer server, String msgId, String callerId, String calleeId) {
			this.server = server;
			this.msgId = msgId;
			this.callerId = callerId;
			this.calleeId = calleeId;
		}
	}

	private static final int[] CALL = { TalkServer.CALL_PORT };
	private static final Map<TalkServer, Map<String, Call>> calls = new ConcurrentHashMap<TalkServer, Map<String, Call>>();
	private static int nextCall = 60000001;
	/** Set by a test: replies to 1600 (the call already kept) wait until it counts down; null none. */
	public static volatile CountDownLatch hold1600;

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {

		s.handle("1600", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			String receiver = p.str("receiver_id");
			if (s.account(receiver) == null || receiver.equals(user))
				return Packet.ret(-520);
			Call c = newCall(s, user, receiver);
			c.callerLink = p.link;
			announce(s, c, s.account(user).nickName);
			JSONObject o = Packet.ret(1);
			o.put("msg_id", c.msgId);
			o.put("receiver_id", receiver);
			o.put("reg_date", c.msgId.substring(c.msgId.indexOf('#') + 1));
			o.put("msg_type", "7");
			CountDownLatch hold = hold1600;
			if (hold != null)
				hold.await();
			return o;
		}, CALL);

		s.handle("1645", p -> {
			String user = AccountPackets.user(s, p);
			if (user == null)
				return Packet.ret(-504);
			Call c = null;
			for (Call x : of(s).values())
				if (x.callerId.equals(p.str("sender_id")) && x.calleeId.equals(user) && (x.state == State.CALLING || x.state == State.RINGING)
						&& (c == null || x.msgId.compareTo(c.msgId) > 0))
					c = x;
			return Packet.ret(c == null ? -527 : 1);
		}, CALL);

		s.handle("1605", p -> {
			Call c = mine(s, p, false);
			if (c == null)
				return Packet.ret(AccountPackets.user(s, p) == null ? -504 : -527);
			if ("2".equals(p.str("call_state"))) {
				busy(c);
				return Packet.ret(1);
			}
			c.calleeLink = p.link;
			c.calleeSip = SipGateway.of(s).issueAccount(c.calleeId, null);
			push(c.calleeLink, "1620", sipAccount(c, c.calleeSip));
			rang(c);
			return Packet.ret(1);
		}, CALL);

		s.handle("1615", p -> registered(s, p, true), CALL);

		s.handle("1625", p -> registered(s, p, false), CALL);

		s.handle("1630", p -> {
			Call c = mine(s, p, true);
			if (c == null)
				c = mine(s, p, false);
			if (c == null)
				return Packet.ret(AccountPackets.user(s, p) == null ? -504 : -527);
			boolean byCaller = c.callerId.equals(AccountPackets.user(s, p));
			if (c.state != State.BUSY)
				end(c, p.str("end_type"), byCaller ? c.calleeLink : c.callerLink);
			return Packet.ret(1);
		}, CALL);
	}

	// ---- what the other accounts do ----

	/** The last call a user made or got, or null. */
	public static Call lastCall(TalkServer s, String userId) {
		Call last = null;
		for (Call c : of(s).values())
			if ((c.callerId.equals(userId) || c.calleeId.equals(userId)) && (last == null || c.msgId.compareTo(last.msgId) > 0))
				last = c;
		return last;
	}

	/** Another account calls a user: the call is kept and the user gets push M=7. */
	public static Call call(TalkServer s, Account from, Account to) {
		Call c = newCall(s, from.userId, to.userId);
		c.callerRegistered = true;	// its SIP leg is the gateway's
		announce(s, c, from.nickName);
		return c;
	}

	/** The called account's phone rings (its 1605 "1"): the caller gets its SIP account (1610). */
	public static void ring(Call c) {
		c.calleeSip = SipGateway.of(c.server).issueAccount(c.calleeId, null);
		c.calleeRegistered = true;
		rang(c);
	}

	/** The called account's phone is busy (its 1605 "2"): the caller gets 1610 with -529. */
	public static void refuse(Call c) {
		busy(c);
	}

	/** The called account answers the app's INVITE (200 OK through the gateway). */
	public static void answer(Call c) {
		SipGateway.Call sip = sip(c);
		if (sip != null) {
			SipGateway.of(c.server).answer(sip);
			c.state = State.CONNECTED;
		}
	}

	/**
	 * The other account hangs up (its 1630): the app gets 1635 and ends the SIP call itself; with no
	 * app link to tell, the gateway sends BYE.
	 */
	public static void hangUp(Call c) {
		HttpLink app = c.callerLink != null ? c.callerLink : c.calleeLink;
		end(c, "", app);
		SipGateway.Call sip = sip(c);
		if (app == null && sip != null)
			SipGateway.of(c.server).hangUp(sip);
	}

	/** The call the gateway carries: the app's INVITE with the caller's account, or the one the gateway made; null before. */
	public static SipGateway.Call sip(Call c) {
		if (c.sip == null && c.callerLink != null && c.callerSip != null)
			c.sip = SipGateway.of(c.server).lastCall(c.callerSip.id);
		return c.sip;
	}

	// ---- state ----

	private static Map<String, Call> of(TalkServer s) {
		return calls.computeIfAbsent(s, k -> new ConcurrentHashMap<String, Call>());
	}

	private static synchronized Call newCall(TalkServer s, String callerId, String calleeId) {
		Call c = new Call(s, (nextCall++) + "#" + System.currentTimeMillis(), callerId, calleeId);
		of(s).put(c.msgId, c);
		TalkServer.log("free call " + c.msgId + " from " + callerId + " to " + calleeId);
		return c;
	}

	/** Push M=7 to the callee through the polling channel: MI the call, S the caller, SI the call server. */
	@SuppressWarnings("unchecked")
	private static void announce(TalkServer s, Call c, String callerName) {
		JSONObject push = new JSONObject();
		push.put("ret", 1L);
		push.put("M", "7");
		push.put("MI", c.msgId);
		push.put("S", c.callerId);
		push.put("SI", SipGateway.HOST);
		push.put("U", callerName);
		s.queuePush(c.calleeId, push);
	}

	/** The packet's call (msg_id) if the user is its caller (or callee), or null. */
	private static Call mine(TalkServer s, Packet p, boolean asCaller) {
		String user = AccountPackets.user(s, p);
		Call c = of(s).get(p.str("msg_id"));
		if (user == null || c == null || c.state == State.ENDED)
			return null;
		return user.equals(asCaller ? c.callerId : c.calleeId) ? c : null;
	}

	/** 1615 / 1625: the caller / callee is registered on the gateway; once both are, the call is dialled. */
	private static JSONObject registered(TalkServer s, Packet p, boolean asCaller) {
		Call c = mine(s, p, asCaller);
		if (c == null)
			return Packet.ret(AccountPackets.user(s, p) == null ? -504 : -527);
		if (asCaller)
			c.callerRegistered = true;
		else
			c.calleeRegistered = true;
		dial(c);
		return Packet.ret(1);
	}

	/** The callee rings: the caller gets its SIP account to register with. */
	private static void rang(Call c) {
		c.state = State.RINGING;
		c.callerSip = SipGateway.of(c.server).issueAccount(c.callerId, null);
		push(c.callerLink, "1610", sipAccount(c, c.callerSip));
	}

	@SuppressWarnings("unchecked")
	private static void busy(Call c) {
		c.state = State.BUSY;
		JSONObject o = Packet.ret(-529);
		o.put("msg_id", c.msgId);
		push(c.callerLink, "1610", o);
	}

	/** Once both are registered the caller dials the callee's SIP id (1640; a driven caller through the gateway). */
	@SuppressWarnings("unchecked")
	private static synchronized void dial(Call c) {
		if (!c.callerRegistered || !c.calleeRegistered || c.sip != null)
			return;
		if (c.callerLink != null) {
			JSONObject o = Packet.ret(1);
			o.put("msg_id", c.msgId);
			o.put("mv_id", c.calleeSip.id);
			push(c.callerLink, "1640", o);
		} else {
			c.sip = SipGateway.of(c.server).invite(c.calleeSip.id, c.callerId);
		}
	}

	@SuppressWarnings("unchecked")
	private static void end(Call c, String endType, HttpLink other) {
		c.state = State.ENDED;
		c.endType = endType;
		JSONObject o = new JSONObject();
		o.put("msg_id", c.msgId);
		if (!endType.isEmpty())
			o.put("end_type", endType);
		push(other, "1635", o);
	}

	/** The SIP account and media settings TalkNewParse1610_1620 reads (mv_port a string, the audio values numbers). */
	@SuppressWarnings("unchecked")
	private static JSONObject sipAccount(Call c, SipGateway.SipAccount acc) {
		JSONObject o = Packet.ret(1);
		o.put("msg_id", c.msgId);
		SipGateway.accountReply(o, acc);
		o.put("mv_port", String.valueOf(SipGateway.PORT));
		return o;
	}

	/** An unasked message on a party's link, with the static key; none when the party has no link. */
	private static void push(HttpLink link, String packetNum, JSONObject o) {
		if (link == null || link.isClosed())
			return;
		try {
			link.push(packetNum, 0, o.toJSONString(), DefineClientInfo.ARIA_KEY);
		} catch (IOException e) {
			TalkServer.log("call push " + packetNum + ": " + e);
		}
	}
}
