// Stands in for Google's push service (GCM) on 127.0.0.1: the link the GCMRegistrar stand-in keeps.
package telink.server;

import java.io.IOException;

class GooglePush {

	private final TalkServer server;

	GooglePush(TalkServer server) {
		this.server = server;
	}

	void start() throws IOException {
	}

	void stop() {
	}
}
