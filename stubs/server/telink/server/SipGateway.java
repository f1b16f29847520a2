// Stands in for the app's SIP-over-WebSocket gateway.
package telink.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.AuthenticationHeader;
import org.zoolu.sip.header.WwwAuthenticateHeader;
import org.zoolu.sip.message.Message;

/**
 * A small SIP registrar and call end over WebSocket (ws://127.0.0.1:{@link #PORT}/ws, subprotocol
 * "sip"). It issues SIP accounts, challenges REGISTER with a digest (401) and checks the answer
 * against the account it issued, and keeps registered accounts and calls with their state. The far
 * end of a call to a phone line answers like a phone (180, then 200; 486 when the line is busy);
 * any other call rings until a test or a packet answers, refuses or hangs it up.
 */
public class SipGateway {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 9085;

	public enum State { RINGING, ANSWERED, CONNECTED, REFUSED, CANCELLED, ENDED }

	/** A SIP account issued for a user's call: the app registers with id/password. */
	public static class SipAccount {
		public final String id;
		public final String password;
		public final String userId;
		/** The phone line its calls reach (answered like a phone), or null for a call a test plays. */
		public final String line;

		SipAccount(String id, String password, String userId, String line) {
			this.id = id;
			this.password = password;
			this.userId = userId;
			this.line = line;
		}
	}

	/** One call through the gateway, as the gateway sees it. */
	public static class Call {
		public final String callId;
		public final SipAccount account;
		/** Who is called: the line, or the user part of the INVITE's To. */
		public final String callee;
		public volatile State state = State.RINGING;
		/** When the far end answered a call the app made (ms; its length is charged when it ends). */
		public volatile long answeredAt;
		/** The DTMF digits the app sent in INFO requests, in order. */
		public final StringBuffer dtmf = new StringBuffer();
		final WebSocket ws;
		final String invite;
		final String toTag;
		boolean fromGateway;

		Call(String callId, SipAccount account, String callee, WebSocket ws, String invite, String toTag) {
			this.callId = callId;
			this.account = account;
			this.callee = callee;
			this.ws = ws;
			this.invite = invite;
			this.toTag = toTag;
		}
	}

	final TalkServer server;
	private Server ws;
	private final Map<String, SipAccount> accounts = new ConcurrentHashMap<String, SipAccount>();
	private final Map<String, WebSocket> registered = new ConcurrentHashMap<String, WebSocket>();
	private final Map<String, String> nonces = new ConcurrentHashMap<String, String>();	// nonce -> account id
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	private final List<Call> callOrder = Collections.synchronizedList(new ArrayList<Call>());
	private final Set<String> busyLines = ConcurrentHashMap.newKeySet();

	SipGateway(TalkServer server) {
		this.server = server;
	}

	void start() throws Exception {
		ws = new Server();
		ws.setReuseAddr(true);
		ws.start();
	}

	void stop() {
		try {
			if (ws != null)
				ws.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ws = null;
	}

	// ---- API for packets and tests ----

	/** The gateway of a running server. */
	public static SipGateway of(TalkServer s) {
		return s.sip;
	}

	/** Issues a SIP account for a user's call to a phone line (null: a call a test plays). */
	public SipAccount issueAccount(String userId, String line) {
		SipAccount a = new SipAccount("mv" + server.hex(10), server.hex(12), userId, line);
		accounts.put(a.id, a);
		TalkServer.log("sip account " + a.id + " for " + userId + (line == null ? "" : " to " + line));
		return a;
	}

	/**
	 * Puts an issued account and the media settings the app reads with it into a reply: 1070, 3400
	 * and 1820 take them as they are; 1610/1620 read mv_port as a string (CallPackets puts that over).
	 */
	@SuppressWarnings("unchecked")
	static JSONObject accountReply(JSONObject o, SipAccount acc) {
		o.put("mv_ip", HOST);
		o.put("mv_port", (long) PORT);
		o.put("mv_id", acc.id);
		o.put("mv_pwd", acc.password);
		o.put("hd_codec", "opus");
		o.put("sd_codec", "opus");
		o.put("sample_rate", 16000L);
		o.put("audio_driver", 0L);
		o.put("audio_source", 0L);
		o.put("audio_manager", 0L);
		o.put("echo_cancel", 1L);
		o.put("rx_gain", 0L);
		o.put("tx_gain", 0L);
		o.put("stunaddr", "");
		o.put("is_tls", "N");
		return o;
	}

	public SipAccount account(String id) {
		return accounts.get(id);
	}

	public boolean isRegistered(String accountId) {
		return registered.containsKey(accountId);
	}

	/** The last call made with an account, or null. */
	public Call lastCall(String accountId) {
		return lastCall(c -> c.account.id.equals(accountId));
	}

	/** The last call of a user's accounts, or null. */
	public Call lastCallOfUser(String userId) {
		return lastCall(c -> c.account.userId.equals(userId));
	}

	/** The last call that matches, or null. */
	private Call lastCall(Predicate<Call> match) {
		synchronized (callOrder) {
			for (int i = callOrder.size() - 1; i >= 0; i--)
				if (match.test(callOrder.get(i)))
					return callOrder.get(i);
		}
		return null;
	}

	/** Calls to this line are refused with 486 Busy Here (false: answered again). */
	public void setBusy(String line, boolean busy) {
		if (busy)
			busyLines.add(line);
		else
			busyLines.remove(line);
	}

	/** The far end answers a ringing call the app made (200 OK with its SDP). */
	public void answer(Call c) {
		if (c.state != State.RINGING || c.fromGateway)
			return;
		c.state = State.ANSWERED;
		c.answeredAt = System.currentTimeMillis();
		send(c.ws, response(c.invite, 200, "OK", c.toTag, "Content-Type: application/sdp\r\n", sdp()));
	}

	/** The far end refuses a ringing call the app made (486 Busy Here). */
	public void refuse(Call c) {
		if (c.state != State.RINGING || c.fromGateway)
			return;
		c.state = State.REFUSED;
		send(c.ws, response(c.invite, 486, "Busy Here", c.toTag, "", ""));
	}

	/** The far end hangs up a connected call (BYE to the app). */
	public void hangUp(Call c) {
		if (!end(c))
			return;
		String from, to;
		if (c.fromGateway) {
			from = header(c.invite, "From");
			to = header(c.invite, "To") + ";tag=" + c.toTag;
		} else {
			from = header(c.invite, "To") + ";tag=" + c.toTag;
			to = header(c.invite, "From");
		}
		send(c.ws, "BYE sip:" + c.account.id + "@df7jal23ls0d.invalid;transport=ws SIP/2.0\r\n" + via() + "From: " + from + "\r\nTo: " + to
				+ "\r\nCall-ID: " + c.callId + "\r\nCSeq: 2 BYE\r\nMax-Forwards: 70\r\nContent-Length: 0\r\n\r\n");
	}

	/**
	 * Ends an answered or connected call (false if it was not); a call the app made to a phone line is
	 * charged to its caller for the seconds since the far end answered.
	 */
	private boolean end(Call c) {
		synchronized (c) {
			if (c.state != State.CONNECTED && c.state != State.ANSWERED)
				return false;
			c.state = State.ENDED;
		}
		if (!c.fromGateway && c.account.line != null)
			PhoneCallPackets.chargeCall(server, c.account.userId, c.callee, (System.currentTimeMillis() - c.answeredAt) / 1000);
		return true;
	}

	/** Calls the app registered with an account, from a number (an inbound call); null if it is not registered. */
	public Call invite(String accountId, String fromNumber) {
		SipAccount a = accounts.get(accountId);
		WebSocket to = registered.get(accountId);
		if (a == null || to == null)
			return null;
		String callId = server.hex(24);
		String body = sdp();
		String text = "INVITE sip:" + a.id + "@df7jal23ls0d.invalid;transport=ws SIP/2.0\r\n" + via() + "From: \"" + fromNumber + "\"<sip:"
				+ fromNumber + "@" + HOST + ">;tag=" + server.hex(8) + "\r\nTo: <sip:" + a.id + "@" + HOST + ">\r\nCall-ID: " + callId
				+ "\r\nCSeq: 1 INVITE\r\nContact: <sip:" + fromNumber + "@" + HOST + ":" + PORT + ";transport=ws>\r\nMax-Forwards: 70\r\n"
				+ "Content-Type: application/sdp\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
		Call c = new Call(callId, a, a.id, to, text, null);
		c.fromGateway = true;
		calls.put(callId, c);
		callOrder.add(c);
		send(to, text);
		return c;
	}

	// ---- SIP ----

	private void receive(WebSocket conn, String text) {
		Message m = new Message(text);
		if (m.getCSeqHeader() == null)
			return;
		String method = m.getCSeqHeader().getMethod();
		if (m.isResponse()) {
			Call c = calls.get(m.getCallIdHeader().getCallId());
			if (c != null && c.fromGateway && method.equals("INVITE") && m.getStatusLine().getCode() == 200) {
				// the app answered the call the gateway made
				c.state = State.CONNECTED;
				send(conn, "ACK sip:" + c.account.id + "@df7jal23ls0d.invalid;transport=ws SIP/2.0\r\n" + via() + "From: "
						+ header(c.invite, "From") + "\r\nTo: " + header(text, "To") + "\r\nCall-ID: " + c.callId + "\r\nCSeq: 1 ACK\r\n"
						+ "Max-Forwards: 70\r\nContent-Length: 0\r\n\r\n");
			}
			return;
		}
		String callId = m.getCallIdHeader().getCallId();
		Call c = calls.get(callId);
		if (method.equals("REGISTER")) {
			register(conn, m, text);
		} else if (method.equals("INVITE")) {
			invited(conn, m, text);
		} else if (method.equals("ACK")) {
			if (c != null && c.state == State.ANSWERED)
				c.state = State.CONNECTED;
		} else if (method.equals("INFO")) {
			if (c != null && header(text, "Content-Type").startsWith("application/dtmf"))
				c.dtmf.append(m.getBody().trim());
			send(conn, response(text, c != null ? 200 : 481, c != null ? "OK" : "Call Does Not Exist", null, "", ""));
		} else if (method.equals("CANCEL")) {
			send(conn, response(text, c != null ? 200 : 481, c != null ? "OK" : "Call Does Not Exist", null, "", ""));
			if (c != null && c.state == State.RINGING) {
				c.state = State.CANCELLED;
				if (!c.fromGateway)
					send(conn, response(c.invite, 487, "Request Terminated", c.toTag, "", ""));
			}
		} else if (method.equals("BYE")) {
			send(conn, response(text, c != null ? 200 : 481, c != null ? "OK" : "Call Does Not Exist", null, "", ""));
			if (c != null && !end(c))
				c.state = State.ENDED;
		} else {
			send(conn, response(text, 405, "Method Not Allowed", null, "", ""));
		}
	}

	/** 401 with a new nonce unless the request answers one of ours for the account; Expires 0 removes the binding. */
	private void register(WebSocket conn, Message m, String text) {
		String user = m.getFromHeader().getNameAddress().getAddress().getUserName();
		SipAccount a = accounts.get(user);
		if (a == null) {
			send(conn, response(text, 403, "Forbidden", null, "", ""));
			return;
		}
		String auth = header(text, "Authorization");
		if (auth.isEmpty() || !answers(a, new AuthenticationHeader("Authorization", auth))) {
			String nonce = server.hex(32);
			nonces.put(nonce, a.id);
			send(conn, response(text, 401, "Unauthorized", null, "WWW-Authenticate: " + challenge(nonce) + "\r\n", ""));
			return;
		}
		String contact = header(text, "Contact");
		if (contact.replace(" ", "").contains("expires=0;") || contact.replace(" ", "").endsWith("expires=0") || "0".equals(header(text, "Expires"))) {
			registered.remove(a.id, conn);
			TalkServer.log("sip " + a.id + " unregistered");
		} else {
			registered.put(a.id, conn);
			TalkServer.log("sip " + a.id + " registered");
		}
		send(conn, response(text, 200, "OK", null, "Contact: " + contact + "\r\n", ""));
	}

	private boolean answers(SipAccount a, AuthenticationHeader h) {
		String nonce = h.getAuthParameter("nonce");
		if (nonce == null || !a.id.equals(nonces.get(nonce)) || !a.id.equals(h.getAuthParameter("username")))
			return false;
		String uri = h.getAuthParameter("uri");
		String expected = new DigestAuthentication("REGISTER", uri, new WwwAuthenticateHeader(challenge(nonce)), null, null, a.id, a.password)
				.getAuthorizationHeader().getAuthParameter("response");
		return expected.equals(h.getAuthParameter("response"));
	}

	private static String challenge(String nonce) {
		return "Digest realm=\"" + HOST + "\", nonce=\"" + nonce + "\", algorithm=MD5";
	}

	/** An INVITE from a registered account: a phone line rings and answers (or is busy); other calls ring. */
	private void invited(WebSocket conn, Message m, String text) {
		String user = m.getFromHeader().getNameAddress().getAddress().getUserName();
		SipAccount a = accounts.get(user);
		if (a == null || registered.get(a.id) != conn) {
			send(conn, response(text, 403, "Forbidden", null, "", ""));
			return;
		}
		String callId = m.getCallIdHeader().getCallId();
		if (calls.containsKey(callId))
			return;
		String callee = a.line != null ? a.line : m.getToHeader().getNameAddress().getAddress().getUserName();
		Call c = new Call(callId, a, callee, conn, text, server.hex(8));
		calls.put(callId, c);
		callOrder.add(c);
		TalkServer.log("sip call " + callId + " from " + a.id + " to " + callee);
		send(conn, response(text, 100, "Trying", null, "", ""));
		if (a.line != null && busyLines.contains(a.line)) {
			refuse(c);
			return;
		}
		send(conn, response(text, 180, "Ringing", c.toTag, "", ""));
		if (a.line != null)
			answer(c);
	}

	private static String response(String req, int code, String reason, String toTag, String extra, String body) {
		String to = header(req, "To");
		if (toTag != null && !to.contains(";tag="))
			to += ";tag=" + toTag;
		return "SIP/2.0 " + code + " " + reason + "\r\nVia: " + header(req, "Via") + "\r\nFrom: " + header(req, "From") + "\r\nTo: " + to
				+ "\r\nCall-ID: " + header(req, "Call-ID") + "\r\nCSeq: " + header(req, "CSeq") + "\r\n" + extra
				+ "User-Agent: TalkServer SipGateway\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}

	/** A header's value as received ("" when absent). */
	private static String header(String text, String name) {
		for (String line : text.split("\r?\n")) {
			if (line.isEmpty())
				break;
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return "";
	}

	private String via() {
		return "Via: SIP/2.0/WS " + HOST + ":" + PORT + ";branch=z9hG4bK" + server.hex(12) + ";rport\r\n";
	}

	/** The far end's media description (there is no media here). */
	private static String sdp() {
		return "v=0\r\no=- 1 1 IN IP4 " + HOST + "\r\ns=-\r\nt=0 0\r\nm=audio 40000 RTP/SAVPF 111\r\nc=IN IP4 " + HOST + "\r\n"
				+ "a=rtpmap:111 opus/48000/2\r\na=sendrecv\r\n";
	}

	private static void send(WebSocket conn, String text) {
		if (conn != null && conn.isOpen())
			conn.send(text);
	}

	private class Server extends WebSocketServer {

		Server() {
			super(new InetSocketAddress(HOST, PORT), Arrays.<Draft>asList(new Draft_6455(Collections.<IExtension>emptyList(),
					Arrays.<IProtocol>asList(new Protocol("sip"), new Protocol("")))));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if (!"/ws".equals(handshake.getResourceDescriptor()))
				conn.close(1008, "no such path");
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			registered.values().removeIf(c -> c == conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			try {
				receive(conn, message);
			} catch (Exception e) {
				TalkServer.log("sip: " + e);
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			TalkServer.log("sip: " + ex);
		}

		@Override
		public void onStart() {
		}
	}
}
