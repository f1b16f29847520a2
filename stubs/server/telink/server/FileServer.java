// Stands in for the app's file server: binary upload on 9600, downloads on 9500.
package telink.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

/**
 * The file server: uploads (TCP 9600) and downloads (HTTP GET/POST /data on 9500). An upload is
 * frame A (the RSA-wrapped ARIA JSON), a first reply with the resume offsets, the raw thumbnail and
 * file bytes, and a final reply that the handler registered for frame A's packet number gives
 * (see {@link #onUpload}). Files are kept in memory by (t, fid, ist), as the download URL names them.
 */
public class FileServer {

	public static final int UPLOAD_PORT = 9600;
	public static final int DOWNLOAD_PORT = 9500;

	/** A finished upload as its handler sees it. */
	public static class Upload {
		/** Frame A's packet number (2100, 2380, 2400, ...) and the data frame's (1101, 2381, 1401, ...). */
		public final int packetNum, uploadNum;
		/** Frame A's JSON. */
		public final JSONObject body;
		/** The logged-in user of the frame's session. */
		public final String userId;
		public final String fileId;
		public final byte[] thumb, file;

		Upload(int packetNum, int uploadNum, JSONObject body, String userId, String fileId, byte[] thumb, byte[] file) {
			this.packetNum = packetNum;
			this.uploadNum = uploadNum;
			this.body = body;
			this.userId = userId;
			this.fileId = fileId;
			this.thumb = thumb;
			this.file = file;
		}

		/** A frame A value as a string ("" when absent). */
		public String str(String name) {
			Object v = body.get(name);
			return v == null ? "" : v.toString();
		}
	}

	public interface UploadHandler {
		/** Returns the final reply JSON (ret_code, file_id, file_path, thumb_path, ...). */
		JSONObject handle(Upload u) throws Exception;
	}

	// by frame A's packet number; static because packet files register before the file server is made
	private static final Map<Integer, UploadHandler> uploadHandlers = new ConcurrentHashMap<Integer, UploadHandler>();

	/** Registers the handler of the uploads that frame A's packet number starts. */
	public static void onUpload(int packetNum, UploadHandler handler) {
		uploadHandlers.put(packetNum, handler);
	}

	/** The file server of a running server stand-in. */
	public static FileServer of(TalkServer server) {
		return server.files;
	}

	final TalkServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();	// "t/fid/ist" -> bytes
	private final Map<String, Partial> partials = new ConcurrentHashMap<String, Partial>();	// file_id -> upload cut short
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private volatile boolean running;

	/** Bytes received so far of an upload, kept for its resume. */
	private static class Partial {
		final String userId;
		final int packetNum;
		final ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		final ByteArrayOutputStream file = new ByteArrayOutputStream();

		Partial(String userId, int packetNum) {
			this.userId = userId;
			this.packetNum = packetNum;
		}
	}

	FileServer(TalkServer server) {
		this.server = server;
	}

	void start() throws IOException {
		running = true;
		listen(UPLOAD_PORT, true);
		listen(DOWNLOAD_PORT, false);
	}

	void stop() {
		running = false;
		for (ServerSocket s : listeners) {
			try { s.close(); } catch (IOException e) {}
		}
		listeners.clear();
	}

	// ---- store ----

	/** Stores a file where /data?t=&fid=&ist= finds it (ist 1 thumbnail, 0 original). */
	public void put(String t, String fid, String ist, byte[] data) {
		files.put(t + "/" + fid + "/" + ist, data);
	}

	/** The stored file, or null. */
	public byte[] get(String t, String fid, String ist) {
		return files.get(t + "/" + fid + "/" + ist);
	}

	/** Removes the original and the thumbnail of a file. */
	public void remove(String t, String fid) {
		files.remove(t + "/" + fid + "/0");
		files.remove(t + "/" + fid + "/1");
	}

	// ---- transport ----

	private void listen(final int port, final boolean upload) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		listeners.add(ss);
		Thread t = new Thread(() -> {
			while (running) {
				try {
					final Socket s = ss.accept();
					Thread ct = new Thread(() -> {
						try {
							s.setSoTimeout(60000);
							if (upload)
								upload(s);
							else
								download(s);
						} catch (Exception e) {
							TalkServer.log("file link " + port + ": " + e);
						} finally {
							try { s.close(); } catch (IOException e) {}
						}
					}, "file-link-" + port);
					ct.setDaemon(true);
					ct.start();
				} catch (IOException e) {
					if (running)
						TalkServer.log("accept on " + port + ": " + e);
				}
			}
		}, "file-accept-" + port);
		t.setDaemon(true);
		t.start();
	}

	/** One upload: frame A, first reply, the raw bytes, final reply. */
	@SuppressWarnings("unchecked")
	private void upload(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		long len = in.readLong();
		int num = in.readInt();
		int seq = in.readInt();
		if (len < 32 + TalkServer.RSA_B64_LEN || len > 1 << 20)
			throw new IOException("bad frame A length " + len);
		byte[] a = new byte[(int) len];
		in.readFully(a);
		String sid = new String(a, 0, 32, StandardCharsets.US_ASCII);
		String body = new String(a, 32, a.length - 32, StandardCharsets.UTF_8).trim();
		Packet p = server.open(new HttpLink(server, s, UPLOAD_PORT), String.valueOf(num), String.valueOf(seq), sid, body);
		if (p == null || p.key == null)
			throw new IOException("frame A " + num + " could not be read");
		String user = AccountPackets.user(server, p);
		UploadHandler h = uploadHandlers.get(num);
		if (user == null || h == null) {
			TalkServer.log(h == null ? "no upload handler for " + num : "upload " + num + ": unknown session");
			frame(out, num, seq, Packet.ret(h == null ? -1 : -504), p.key);
			return;
		}
		long thumbSize = size(p.str("thumb_size")), fileSize = size(p.str("file_size"));
		String fileId = p.str("file_id");
		Partial part = partials.get(fileId);
		if (part == null || !part.userId.equals(user) || part.packetNum != num
				|| part.thumb.size() > thumbSize || part.file.size() > fileSize) {
			fileId = server.hex(20);
			part = new Partial(user, num);
		}
		partials.put(fileId, part);
		JSONObject first = Packet.ret(1);
		first.put("file_id", fileId);
		first.put("file_offset", String.valueOf(part.file.size()));
		first.put("thumb_offset", String.valueOf(part.thumb.size()));
		frame(out, num, seq, first, p.key);

		long dataLen = in.readLong();
		int uploadNum = in.readInt();
		in.readInt();
		if (dataLen != thumbSize + fileSize - part.thumb.size() - part.file.size())
			throw new IOException("upload " + num + ": " + dataLen + " bytes announced, sizes say otherwise");
		copy(in, part.thumb, thumbSize - part.thumb.size());
		copy(in, part.file, fileSize - part.file.size());
		partials.remove(fileId);
		JSONObject reply = h.handle(new Upload(num, uploadNum, p.body, user, fileId, part.thumb.toByteArray(), part.file.toByteArray()));
		frame(out, uploadNum, seq, reply, p.key);
		TalkServer.log("upload " + num + "/" + uploadNum + " of " + user + ": " + thumbSize + "+" + fileSize + " bytes");
	}

	private static long size(String s) {
		try {
			return s.isEmpty() ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Reads n bytes into the buffer; what arrived before a cut stays there for the resume. */
	private static void copy(InputStream in, ByteArrayOutputStream to, long n) throws IOException {
		byte[] buf = new byte[64 * 1024];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0)
				throw new EOFException("upload cut short");
			to.write(buf, 0, r);
			n -= r;
		}
	}

	/** u64 bodyLen | u32 packet | u32 seq | ARIA(key) JSON. */
	private static void frame(OutputStream out, int num, int seq, JSONObject reply, byte[] key) throws IOException {
		byte[] b = TalkServer.seal(reply.toJSONString(), key).getBytes(StandardCharsets.UTF_8);
		ByteBuffer h = ByteBuffer.allocate(16);
		h.putLong(b.length).putInt(num).putInt(seq);
		out.write(h.array());
		out.write(b);
		out.flush();
	}

	/** GET (or POST) /data?t=&fid=&uid=&ist=: the stored bytes with an exact Content-Length. */
	private void download(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		String line = readLine(in);
		if (line == null)
			return;
		String[] parts = line.split(" ");
		int contentLength = 0;
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			int c = h.indexOf(':');
			if (c > 0 && h.substring(0, c).trim().equalsIgnoreCase("content-length"))
				contentLength = Integer.parseInt(h.substring(c + 1).trim());
		}
		while (contentLength-- > 0 && in.read() >= 0)
			;
		String path = parts.length > 1 ? parts[1] : "";
		int q = path.indexOf('?');
		Map<String, String> query = new HashMap<String, String>();
		if (q >= 0)
			for (String kv : path.substring(q + 1).split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					query.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		byte[] data = null;
		int status;
		String user = server.sessionUser(query.get("uid"));
		if (!(q >= 0 ? path.substring(0, q) : path).equals("/data"))
			status = 404;
		else if (user == null || user.isEmpty())
			status = 403;
		else if ((data = get(query.get("t"), query.get("fid"), query.get("ist"))) == null)
			status = 404;
		else
			status = 200;
		if (data == null)
			data = new byte[0];
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 403 ? " Forbidden" : " Not Found") + "\r\n"
				+ "Content-Type: application/octet-stream\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
		OutputStream out = s.getOutputStream();
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		if (c < 0 && b.size() == 0)
			return null;
		return new String(b.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
	}
}
