// Stands in for the app's servers: one client connection speaking HTTP/1.1.
package telink.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One TCP connection. It serves one-shot requests (HttpURLConnection, Connection: Close) and the
 * app's long-lived links, which send many requests on one connection and take unasked messages
 * (see {@link #push}).
 */
public class HttpLink implements Runnable {

	static class Request {
		String method;
		String path;
		String query = "";
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body = new byte[0];

		String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	final TalkServer server;
	final Socket socket;
	final int port;
	private final InputStream in;
	private final OutputStream out;
	private boolean closeAfterReply;
	/** The per-link key of the client's last RSA-level packet (replies to 1005 and pushes of the link). */
	public volatile byte[] ariaKey;
	/** The user whose session opened this link (set by 1005). */
	public volatile String userId;

	HttpLink(TalkServer server, Socket socket, int port) throws IOException {
		this.server = server;
		this.socket = socket;
		this.port = port;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
	}

	@Override
	public void run() {
		try {
			Request req;
			while ((req = read()) != null) {
				closeAfterReply = "close".equalsIgnoreCase(req.header("connection"));
				server.serve(this, req);
				if (closeAfterReply)
					break;
			}
		} catch (Exception e) {
			if (!socket.isClosed())
				TalkServer.log("link " + port + ": " + e);
		} finally {
			close();
			synchronized (server.links) {
				server.links.remove(this);
			}
		}
	}

	private Request read() throws IOException {
		String line = readLine();
		while (line != null && line.isEmpty())
			line = readLine();
		if (line == null)
			return null;
		String[] parts = line.split(" ");
		if (parts.length < 2)
			throw new IOException("bad request line: " + line);
		Request req = new Request();
		req.method = parts[0];
		req.path = parts[1];
		int q = req.path.indexOf('?');
		if (q >= 0) {
			req.query = req.path.substring(q + 1);
			req.path = req.path.substring(0, q);
		}
		while ((line = readLine()) != null && !line.isEmpty()) {
			int c = line.indexOf(':');
			if (c > 0)
				req.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
		}
		String len = req.header("content-length");
		if (len != null) {
			int n = Integer.parseInt(len);
			req.body = new byte[n];
			int off = 0;
			while (off < n) {
				int r = in.read(req.body, off, n - off);
				if (r < 0)
					throw new IOException("body cut short");
				off += r;
			}
		}
		return req;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		if (c < 0 && b.size() == 0)
			return null;
		return new String(b.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
	}

	/**
	 * Writes one response. packet-num/packet-seq are sent when given; Content-Length always (the
	 * app's link reader needs it, in this exact case).
	 */
	public synchronized void reply(int status, String packetNum, String packetSeq, String contentType, byte[] body) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : status == 404 ? " Not-Found" : " Bad-Request").append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\n");
		if (packetNum != null)
			h.append("packet-num: ").append(packetNum).append("\r\n");
		if (packetSeq != null)
			h.append("packet-seq: ").append(packetSeq).append("\r\n");
		if (contentType != null)
			h.append("Content-Type: ").append(contentType).append("\r\n");
		if (closeAfterReply)
			h.append("Connection: close\r\n");
		h.append("\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	/** Sends an unasked message on a long-lived link, encrypted with the given key. */
	public void push(String packetNum, int packetSeq, String json, byte[] key) throws IOException {
		reply(200, packetNum, String.valueOf(packetSeq), null, TalkServer.seal(json, key).getBytes(StandardCharsets.UTF_8));
	}

	boolean isClosed() {
		return socket.isClosed();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
