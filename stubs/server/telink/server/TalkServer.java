// Stands in for the app's servers (talk, global data, version/web pages, push polling) on 127.0.0.1, for tests and local runs.
package telink.server;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One in-memory server for every port the app talks to on 127.0.0.1. Packets on the HTTP ports are
 * routed by port and packet-num header to handlers registered with {@link #handle}; later issues
 * add their packets in their own files the same way {@link AccountPackets} does.
 */
public class TalkServer {

	public static final int TALK_PORT = 9080;
	public static final int TALK_S_TO_C_PORT = 9081;
	public static final int GLOBAL_PORT = 59312;
	public static final int WEB_PORT = 8886;
	public static final int PUSH_UDP_PORT = 9302;
	public static final int PUSH_TCP_PORT = 9202;
	public static final int CALL_PORT = 9082;
	public static final int WALKIE_PORT = 9083;
	public static final int QUALITY_PORT = 59308;
	public static final int GOOGLE_PUSH_PORT = 5228;

	/** Width of the Base64 RSA block that prefixes an RSA-level body (1024-bit key). */
	static final int RSA_B64_LEN = 172;

	public interface PacketHandler {
		/** Returns the reply JSON, or null to send no reply. */
		JSONObject handle(Packet p) throws Exception;
	}

	final SecureRandom random = new SecureRandom();
	final File dataDir;
	private KeyPair keyPair;

	private final Map<Integer, Map<String, PacketHandler>> handlers = new HashMap<Integer, Map<String, PacketHandler>>();
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	final List<HttpLink> links = new ArrayList<HttpLink>();
	private WebPages webPages;
	private PushChannel push;
	FileServer files;
	SipGateway sip;
	GooglePush googlePush;
	private volatile boolean running;

	// State
	final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();	// user_id -> account
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();	// session_id -> user_id ("" before login)
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();	// phone -> code not yet used
	private final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();	// phone -> last code issued
	final Map<String, Integer> codeSends = new ConcurrentHashMap<String, Integer>();
	final Map<String, Integer> codeTries = new ConcurrentHashMap<String, Integer>();
	final Map<String, String> verifiedPhones = new ConcurrentHashMap<String, String>();	// phone -> code checked by 1016
	final Map<String, String[]> pendingEmails = new ConcurrentHashMap<String, String[]>();	// auth_id -> {password, confirmed "Y"/"N"}
	public final Social social = new Social();
	public final Chat chat = new Chat(this);
	private int nextUserId = 10000001;

	/** Latest app version for /common/check; null means the asking client is up to date. */
	volatile String appVersion = null;
	volatile boolean forcedUpdate = false;

	public TalkServer() {
		this(new File(System.getProperty("basedir", "."), "stubs/server/data"));
	}

	public TalkServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public synchronized void start() throws Exception {
		if (running)
			return;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024, random);
		keyPair = gen.generateKeyPair();
		AccountPackets.register(this);
		ContactPackets.register(this);
		RecoveryPackets.register(this);
		PhoneChangePackets.register(this);
		IdSignUpPackets.register(this);
		ProfilePackets.register(this);
		MyInfoPackets.register(this);
		FriendPackets.register(this);
		SettingsPackets.register(this);
		AlertPackets.register(this);
		GroupPackets.register(this);
		GroupAdminPackets.register(this);
		ChatPackets.register(this);
		ChatRoomPackets.register(this);
		EmoticonPackets.register(this);
		CallPackets.register(this);
		PhoneCallPackets.register(this);
		InboundCallPackets.register(this);
		WalkiePackets.register(this);
		ChatMediaPackets.register(this);
		GlobalData.register(this);
		webPages = new WebPages(this);
		running = true;
		for (int port : new int[] { TALK_PORT, TALK_S_TO_C_PORT, GLOBAL_PORT, WEB_PORT, CALL_PORT, WALKIE_PORT, QUALITY_PORT })
			listen(port);
		push = new PushChannel(this);
		push.start();
		files = new FileServer(this);
		files.start();
		sip = new SipGateway(this);
		sip.start();
		googlePush = new GooglePush(this);
		googlePush.start();
		log("started");
	}

	public synchronized void stop() {
		running = false;
		for (ServerSocket s : listeners) {
			try { s.close(); } catch (IOException e) {}
		}
		listeners.clear();
		synchronized (links) {
			for (HttpLink l : links)
				l.close();
			links.clear();
		}
		if (push != null)
			push.stop();
		push = null;
		if (files != null)
			files.stop();
		files = null;
		if (sip != null)
			sip.stop();
		sip = null;
		if (googlePush != null)
			googlePush.stop();
		googlePush = null;
		log("stopped");
	}

	/** Registers the handler of one packet number on the given ports. */
	public synchronized void handle(String packetNum, PacketHandler handler, int... ports) {
		for (int port : ports) {
			Map<String, PacketHandler> map = handlers.get(port);
			if (map == null)
				handlers.put(port, map = new HashMap<String, PacketHandler>());
			map.put(packetNum, handler);
		}
	}

	// ---- API for tests ----

	/** The last verification code issued for a phone number (as the client sent it), or null. */
	public String lastCode(String phoneNum) {
		return lastCodes.get(phoneNum);
	}

	/** Adds an account that logs in with an email ID and password. */
	public Account addAccount(String authId, String password, String nickName) {
		Account a = newAccount(nickName);
		a.authId = authId;
		a.password = password;
		return a;
	}

	/** Adds an account registered with a phone number (location = the country id the client sends). */
	public Account addPhoneAccount(String phoneNum, String location, String nickName) {
		Account a = newAccount(nickName);
		a.phoneNum = phoneNum;
		a.location = location;
		return a;
	}

	/** A new session for an account, as a login gives. */
	public String login(Account a) {
		return newSession(a.userId);
	}

	/** The profile reply (TalkNewParseMyInfo's keys) that a login of the account gives. */
	public String myInfo(Account a, String sessionId) {
		return a.myInfo(this, 1, sessionId).toJSONString();
	}

	/** Forgets an account, as when it leaves the service. */
	public void removeAccount(String userId) {
		accounts.remove(userId);
	}

	public Account account(String userId) {
		return accounts.get(userId);
	}

	public Account accountByAuthId(String authId) {
		for (Account a : accounts.values())
			if (authId != null && authId.equals(a.authId))
				return a;
		return null;
	}

	public Account accountByPhone(String phoneNum) {
		for (Account a : accounts.values())
			if (phoneNum != null && phoneNum.equals(a.phoneNum))
				return a;
		return null;
	}

	/** What clicking the link of the verification mail (sent on 1091) does. */
	public boolean confirmEmail(String authId) {
		String[] p = pendingEmails.get(authId);
		if (p == null)
			return false;
		p[1] = "Y";
		log("email confirmed: " + authId);
		return true;
	}

	/** The user id a session belongs to ("" for a session given before login), or null. */
	public String sessionUser(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/** Queues a push (PushParse keys: ret, M, MI, S, V, ...) for a user and signals the client over UDP. */
	public void queuePush(String userId, JSONObject push) {
		this.push.queue(userId, push);
	}

	/** Sets the version /common/check reports as the latest. */
	public void setAppVersion(String version, boolean forced) {
		appVersion = version;
		forcedUpdate = forced;
	}

	/** The S->C link (9081) a user's client opened with 1005, or null. */
	public HttpLink stoCLink(String userId) {
		synchronized (links) {
			for (int i = links.size() - 1; i >= 0; i--) {
				HttpLink l = links.get(i);
				if (l.port == TALK_S_TO_C_PORT && userId.equals(l.userId) && !l.isClosed())
					return l;
			}
		}
		return null;
	}

	public String modulus() {
		return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString();
	}

	public String exponent() {
		return ((RSAPublicKey) keyPair.getPublic()).getPublicExponent().toString();
	}

	// ---- state helpers ----

	synchronized Account newAccount(String nickName) {
		Account a = new Account(String.valueOf(nextUserId++), hex(24));
		a.nickName = nickName;
		a.qrCode = hex(16);
		accounts.put(a.userId, a);
		log("account " + a.userId + " added");
		return a;
	}

	/** A new 32-character session for a user id ("" before login). */
	String newSession(String userId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, userId);
		return sid;
	}

	/** Issues a 6-digit verification code for a phone and "sends" it (logs it). Null past the SMS limit. */
	String issueCode(String phoneNum) {
		int sent = codeSends.containsKey(phoneNum) ? codeSends.get(phoneNum) : 0;
		if (sent >= 5)
			return null;
		codeSends.put(phoneNum, sent + 1);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phoneNum, code);
		lastCodes.put(phoneNum, code);
		codeTries.put(phoneNum, 0);
		verifiedPhones.remove(phoneNum);
		log("verification code for " + phoneNum + ": " + code);
		return code;
	}

	/** 1 when the code is the last one issued for the phone, -501 when not, -539 after too many tries. */
	long checkCode(String phoneNum, String code) {
		int tries = codeTries.containsKey(phoneNum) ? codeTries.get(phoneNum) : 0;
		if (tries >= 5)
			return -539;
		String issued = codes.get(phoneNum);
		if (issued != null && issued.equals(code))
			return 1;
		codeTries.put(phoneNum, tries + 1);
		return -501;
	}

	String hex(int len) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < len)
			sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}

	static void log(String s) {
		System.out.println("[TalkServer] " + s);
	}

	// ---- transport ----

	private void listen(final int port) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		listeners.add(ss);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Socket s = ss.accept();
						HttpLink link = new HttpLink(TalkServer.this, s, port);
						synchronized (links) {
							links.add(link);
						}
						Thread lt = new Thread(link, "talk-link-" + port);
						lt.setDaemon(true);
						lt.start();
					} catch (IOException e) {
						if (running)
							log("accept on " + port + ": " + e);
					}
				}
			}
		}, "talk-accept-" + port);
		t.setDaemon(true);
		t.start();
	}

	/** Serves one request read from a link. */
	void serve(HttpLink link, HttpLink.Request req) throws Exception {
		if (link.port == WEB_PORT) {
			webPages.serve(link, req);
			return;
		}
		String num = req.header("packet-num");
		String seq = req.header("packet-seq");
		if ("1001".equals(num)) {
			// keepalive: no body, or the client's stream goes out of step
			link.reply(200, num, seq, null, new byte[0]);
			return;
		}
		PacketHandler h = null;
		synchronized (this) {
			Map<String, PacketHandler> map = handlers.get(link.port);
			if (map != null && num != null)
				h = map.get(num);
		}
		if (h == null) {
			log("no handler for packet " + num + " on " + link.port);
			link.reply(404, num, seq, null, new byte[0]);
			return;
		}
		Packet p = open(link, num, seq, req.header("ss-id"), new String(req.body, StandardCharsets.UTF_8).trim());
		if (p == null) {
			log("packet " + num + " on " + link.port + " could not be read");
			link.reply(400, num, seq, null, new byte[0]);
			return;
		}
		JSONObject reply = h.handle(p);
		if (reply != null)
			link.reply(200, num, seq, null, seal(reply.toJSONString(), p.key).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads a body at any of the three levels: plaintext JSON; Base64(RSA(ariaKey)) + ARIA(ariaKey);
	 * or ARIA with the static key. The key found is kept in the packet for the reply.
	 */
	Packet open(HttpLink link, String num, String seq, String ssId, String body) {
		byte[] key = null;
		String json = null;
		if (body.isEmpty() || body.startsWith("{")) {
			json = body.isEmpty() ? "{}" : body;
		} else {
			if (body.length() > RSA_B64_LEN) {
				try {
					Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
					byte[] k = rsa.doFinal(Base64.getDecoder().decode(body.substring(0, RSA_B64_LEN)));
					if (k.length == 24) {
						json = new ARIACipher(k).decryptString(body.substring(RSA_B64_LEN));
						key = k;
					}
				} catch (Exception e) {
					json = null;
				}
			}
			if (json == null) {
				try {
					key = DefineClientInfo.ARIA_KEY;
					json = new ARIACipher(key).decryptString(body);
				} catch (Exception e) {
					json = null;
				}
			}
		}
		if (json == null)
			return null;
		try {
			JSONObject obj = (JSONObject) new JSONParser().parse(json.trim());
			if (key != null && key != DefineClientInfo.ARIA_KEY)
				link.ariaKey = key;
			return new Packet(link, num, seq, ssId, obj, key);
		} catch (Exception e) {
			return null;
		}
	}

	/** Encrypts a reply with the request's key (plaintext when the request was plaintext). */
	static String seal(String json, byte[] key) {
		return key == null ? json : new ARIACipher(key).encryptString(json);
	}
}
