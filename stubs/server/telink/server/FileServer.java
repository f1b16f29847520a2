// Stands in for the app's file server: binary upload on 9600, downloads on 9500.
package telink.server;

import java.io.IOException;

/** The file server: uploads (TCP 9600) and downloads (HTTP GET/POST /data on 9500). */
public class FileServer {

	public static final int UPLOAD_PORT = 9600;
	public static final int DOWNLOAD_PORT = 9500;

	final TalkServer server;

	FileServer(TalkServer server) {
		this.server = server;
	}

	void start() throws IOException {
	}

	void stop() {
	}
}
