// Stands in for the app's servers: the push polling channel (UDP 9302 signals, TCP 9202 fetch), or Google push.
package telink.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.simple.JSONObject;

/**
 * UDP: REGISTER (01 02 02 + session id) is answered with 01 02 02 padded to 18 bytes, each
 * keepalive (01 02 01) with 01 02 01; each queued push is signalled with 01 02 04. TCP: the client
 * sends 01 02 01, 4 bytes, its user id padded to 32; it gets one queued push as a 7-byte header
 * (3 bytes, u32 length) and the plaintext JSON. A push for an account whose push token has an open
 * Google push link goes there instead ({@link GooglePush}).
 */
class PushChannel {

	private static final byte[] REGISTERED = new byte[18];
	private static final byte[] ALIVE = { 1, 2, 1 };
	private static final byte[] RESEND_SESSION = { 1, 2, 3 };
	private static final byte[] PUSH_WAITING = { 1, 2, 4 };
	static {
		REGISTERED[0] = 1;
		REGISTERED[1] = 2;
		REGISTERED[2] = 2;
	}

	private final TalkServer server;
	private DatagramSocket udp;
	private ServerSocket tcp;
	private volatile boolean running;
	private final Map<String, SocketAddress> addresses = new ConcurrentHashMap<String, SocketAddress>();	// user -> UDP address
	private final Map<String, Queue<String>> queues = new ConcurrentHashMap<String, Queue<String>>();

	PushChannel(TalkServer server) {
		this.server = server;
	}

	void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(local, TalkServer.PUSH_UDP_PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(local, TalkServer.PUSH_TCP_PORT));
		running = true;
		daemon(this::readUdp, "push-udp");
		daemon(this::acceptTcp, "push-tcp");
	}

	void stop() {
		running = false;
		if (udp != null)
			udp.close();
		try {
			if (tcp != null)
				tcp.close();
		} catch (IOException e) {
		}
	}

	void queue(String userId, JSONObject push) {
		Account a = server.account(userId);
		GooglePush google = server.googlePush;
		if (a != null && google != null && google.deliver(a.pushToken, push))
			return;
		queues.computeIfAbsent(userId, k -> new ConcurrentLinkedQueue<String>()).add(push.toJSONString());
		signal(userId);
	}

	/**
	 * The push for a chat message waiting for a member's 1331: M the message type, S the room as the
	 * member sees it, GU the sender in a group, U the sender's name, V a text message's text, B the
	 * messages waiting; AB "y" when the member turned off message alerts or the room's alerts.
	 */
	@SuppressWarnings("unchecked")
	static JSONObject chat(TalkServer server, Chat.Message m, String member) {
		boolean group = Chat.GROUP.equals(m.isGroup);
		JSONObject o = new JSONObject();
		o.put("ret", 1L);
		o.put("M", m.type);
		o.put("MI", m.msgId);
		o.put("I", m.isGroup);
		o.put("S", m.roomOf(member));
		if (group)
			o.put("GU", m.senderId);
		Account sender = server.account(m.senderId);
		if (sender != null)
			o.put("U", sender.nickName);
		if ("1".equals(m.type))
			o.put("V", m.content);
		o.put("B", String.valueOf(server.chat.queued(member).size()));
		// the room's alert setting, read without making a relation or member
		String off;
		if (group) {
			Social.Group g = server.social.group(m.roomId);
			off = g == null || !g.members.containsKey(member) ? null : g.members.get(member).isAlarmOff;
		} else {
			Map<String, Social.Relation> mine = server.social.relations.get(member);
			off = mine == null || !mine.containsKey(m.senderId) ? null : mine.get(m.senderId).isAlarmOff;
		}
		Account a = server.account(member);
		if ("1".equals(off) || a != null && "2".equals(a.alertMessage))
			o.put("AB", "y");
		return o;
	}

	private void signal(String userId) {
		SocketAddress to = addresses.get(userId);
		if (to != null)
			send(PUSH_WAITING, to);
	}

	private void readUdp() {
		byte[] buf = new byte[256];
		while (running) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				if (in.getLength() < 3 || buf[0] != 1 || buf[1] != 2)
					continue;
				SocketAddress from = in.getSocketAddress();
				if (buf[2] == 2) {
					String sid = new String(buf, 3, in.getLength() - 3, StandardCharsets.US_ASCII);
					String user = server.sessionUser(sid);
					if (user == null || user.isEmpty()) {
						TalkServer.log("push REGISTER with unknown session " + sid);
						continue;
					}
					addresses.put(user, from);
					send(REGISTERED, from);
					Queue<String> q = queues.get(user);
					for (int i = q == null ? 0 : q.size(); i > 0; i--)
						send(PUSH_WAITING, from);
				} else if (buf[2] == 1) {
					// a keepalive from an address no session registered asks for the session again
					send(addresses.containsValue(from) ? ALIVE : RESEND_SESSION, from);
				}
			} catch (IOException e) {
				if (running)
					TalkServer.log("push udp: " + e);
			}
		}
	}

	private void send(byte[] data, SocketAddress to) {
		try {
			udp.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			TalkServer.log("push udp send: " + e);
		}
	}

	private void acceptTcp() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				daemon(() -> fetch(s), "push-fetch");
			} catch (IOException e) {
				if (running)
					TalkServer.log("push tcp: " + e);
			}
		}
	}

	private void fetch(Socket s) {
		try {
			byte[] req = new byte[39];
			new DataInputStream(s.getInputStream()).readFully(req);
			String user = new String(req, 7, 32, StandardCharsets.US_ASCII).trim();
			Queue<String> q = queues.get(user);
			String msg = q == null ? null : q.poll();
			byte[] body = msg == null ? new byte[0] : msg.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(ByteBuffer.allocate(7 + body.length).put(new byte[] { 1, 2, 1 }).putInt(body.length).put(body).array());
			out.flush();
		} catch (IOException e) {
			TalkServer.log("push fetch: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
