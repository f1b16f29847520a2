// Stands in for the app's servers: chat media (photos, videos, voice, location snapshots) on the file server.
package telink.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

/**
 * Uploads that start with frame A 2400 (data 1401), and the chat messages that name them. Chat
 * media (ChatDisconnectMsgSocket) then sends 1300 with msg_contents = file_id and msg_type 5 photo,
 * 3 video, 2 voice or 15 location; the walkie-talkie (WalkieTalkieMapper) sends 1715 with the
 * file_id. Frame A of a walkie clip and of a chat voice message carry the same keys (file_type "2",
 * thumb_size "0", no file_id), so a voice upload is kept where both find it: /data?t=5 by file_id
 * for 1715, and under the message (/data?t=3&fid=msg_id, ist 0 original, 1 thumbnail) once a 1300
 * names it.
 */
class ChatMediaPackets {

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) {
		// file_id -> the upload, until a message of its sender names it
		final Map<String, FileServer.Upload> uploads = new ConcurrentHashMap<String, FileServer.Upload>();

		FileServer.onUpload(2400, u -> {
			uploads.put(u.fileId, u);
			if ("2".equals(u.str("file_type")) && u.thumb.length == 0)
				FileServer.of(s).put("5", u.fileId, "0", u.file);
			JSONObject o = Packet.ret(1);
			o.put("file_id", u.fileId);
			o.put("file_path", "chat/" + u.fileId);
			o.put("thumb_path", u.thumb.length > 0 ? "chat/" + u.fileId + "_thumb" : "");
			return o;
		});

		// a media message takes its sender's upload before the other members hear of it
		s.chat.onPost = m -> {
			if (!"2".equals(m.type) && !"3".equals(m.type) && !"5".equals(m.type) && !"15".equals(m.type))
				return;
			FileServer.Upload u = uploads.get(m.content);
			if (u == null || !u.userId.equals(m.senderId))
				return;
			uploads.remove(m.content);
			FileServer.of(s).put("3", m.msgId, "0", u.file);
			if (u.thumb.length > 0)
				FileServer.of(s).put("3", m.msgId, "1", u.thumb);
		};
	}
}
