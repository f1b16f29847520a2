// Stands in for Google's push service (GCM) on 127.0.0.1: the link the GCMRegistrar stand-in keeps.
package telink.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * TCP 5228, UTF-8, one JSON object per line. The device sends {"app":..,"install":..} once and gets
 * {"registration_id":..} (one random id per app install while the server runs), then one
 * {"data":{key:"value",...}} line per push. A new register from the same install closes the old link.
 */
class GooglePush {

	private final TalkServer server;
	private ServerSocket tcp;
	private volatile boolean running;
	private final Map<String, String> ids = new ConcurrentHashMap<String, String>();	// app + install -> registration id
	private final Map<String, Socket> links = new ConcurrentHashMap<String, Socket>();	// registration id -> open link

	GooglePush(TalkServer server) {
		this.server = server;
	}

	void start() throws IOException {
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TalkServer.GOOGLE_PUSH_PORT));
		running = true;
		PushChannel.daemon(this::accept, "google-push");
	}

	void stop() {
		running = false;
		close(tcp);
		for (Socket s : links.values())
			close(s);
		links.clear();
	}

	/** Writes a push to the link holding the registration id, its values as strings; false when none is open. */
	@SuppressWarnings("unchecked")
	boolean deliver(String registrationId, JSONObject push) {
		Socket s = registrationId == null ? null : links.get(registrationId);
		// With no open link the push is dropped and false comes back. Google's service would
		// instead hold a push for an offline device and deliver it when the device reconnects,
		// within the message's time to live.
		if (s == null)
			return false;
		JSONObject data = new JSONObject();
		for (Object k : push.keySet())
			data.put(k, String.valueOf(push.get(k)));
		JSONObject o = new JSONObject();
		o.put("data", data);
		if (write(s, o))
			return true;
		links.remove(registrationId, s);
		return false;
	}

	private void accept() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				PushChannel.daemon(() -> link(s), "google-push-link");
			} catch (IOException e) {
				if (running)
					TalkServer.log("google push: " + e);
			}
		}
	}

	/** Registers the device, then holds its link until it closes. */
	@SuppressWarnings("unchecked")
	private void link(Socket s) {
		String id = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			JSONObject req = (JSONObject) new JSONParser().parse(in.readLine());
			id = ids.computeIfAbsent(req.get("app") + "/" + req.get("install"), k -> server.hex(64));
			JSONObject reply = new JSONObject();
			reply.put("registration_id", id);
			write(s, reply);
			Socket old = links.put(id, s);
			if (old != null)
				close(old);
			TalkServer.log("google push: " + req.get("app") + " registered " + id);
			while (in.read() >= 0) {
			}
		} catch (Exception e) {
			if (running && !s.isClosed())
				TalkServer.log("google push link: " + e);
		} finally {
			if (id != null)
				links.remove(id, s);
			close(s);
		}
	}

	private static boolean write(Socket s, JSONObject o) {
		synchronized (s) {
			try {
				OutputStream out = s.getOutputStream();
				out.write((o.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
