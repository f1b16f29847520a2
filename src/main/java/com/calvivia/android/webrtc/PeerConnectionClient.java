/*
 * One shared instance runs one call at a time. createPeerConnectionFactory stores the settings and
 * event sink, and createPeerConnection binds the port and draws fresh ICE credentials, a session
 * id and a fingerprint. Then createOffer, or setRemoteDescription followed by createAnswer, builds
 * the media sections through appendSection, and sendLocalDescription adds the session lines and
 * reports description, candidates and gathering-complete in that order. close drops the settings
 * and events, so the next call must start again from createPeerConnectionFactory.
 */
package com.calvivia.android.webrtc;

import android.content.Context;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Call set-up for SipProvider. This build has no media engine: the client writes the SDP offer
 * or answer as text, gives one host candidate per media section (a UDP port bound on the
 * loopback address and held until close; STUN servers are not contacted) and reports each step
 * to its PeerConnectionEvents on the calling thread.
 */
public class PeerConnectionClient {
	/**
	 * Created eagerly; every caller of getInstance shares the socket, credentials and remote
	 * description below.
	 */
	private static final PeerConnectionClient instance = new PeerConnectionClient();

	// codecs this client can name in an SDP, with the payload types it offers them under
	private static final String[][] AUDIO_CODECS = { { "111", "opus/48000/2" }, { "0", "PCMU/8000" }, { "8", "PCMA/8000" } };
	private static final String[][] VIDEO_CODECS = { { "100", "VP8/90000" } };

	private final SecureRandom random = new SecureRandom();

	private PeerConnectionParameters peerConnectionParameters;
	private PeerConnectionEvents events;
	private DatagramSocket rtpSocket;
	/**
	 * Drawn anew by each createPeerConnection and written into every section of the offer or
	 * answer that follows.
	 */
	private String iceUfrag;
	private String icePwd;
	private String fingerprint;
	private long sessionId;
	private SessionDescription remoteSdp;
	private List<IceCandidate> remoteCandidates = new LinkedList<IceCandidate>();
	// the microphone track's state; no track exists without a media engine
	private boolean audioEnabled = true;

	/**
	 * Call settings. Without a media engine only the video switch, the codec names and the DTLS
	 * flag ("Y": DTLS-SRTP fingerprint, otherwise SDES keys) shape the SDP; the rest is not used.
	 */
	public static class PeerConnectionParameters {
		public final boolean videoCallEnabled;
		public final String videoCodec;
		public final String audioCodec;
		public final String isDtls;

		public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps,
				int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
				boolean noAudioProcessing, boolean cpuOveruseDetection, String isDtls) {
			this.videoCallEnabled = videoCallEnabled;
			this.videoCodec = videoCodec;
			this.audioCodec = audioCodec;
			this.isDtls = isDtls;
		}
	}

	public static interface PeerConnectionEvents {
		public void onLocalDescription(final SessionDescription sdp);

		public void onIceCandidate(final IceCandidate candidate);

		public void onIceConnected();

		public void onIceGatheringComplete();

		public void onIceDisconnected();

		public void onPeerConnectionClosed();

		public void onPeerConnectionStatsReady(final StatsReport[] reports);

		public void onPeerConnectionError(final String description);

		public void onLocalVideo(VideoTrack videoTrack);

		public void onRemoteVideo(VideoTrack videoTrack);
	}

	private PeerConnectionClient() {
	}

	public static PeerConnectionClient getInstance() {
		return instance;
	}

	public void createPeerConnectionFactory(Context context, EGLContext renderEGLContext,
			PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
		// Resets what belonged to an earlier call but leaves any bound port open;
		// createPeerConnection closes it.
		this.peerConnectionParameters = peerConnectionParameters;
		this.events = events;
		remoteSdp = null;
		remoteCandidates.clear();
		audioEnabled = true;
	}

	public void createPeerConnection(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender,
			List<PeerConnection.IceServer> iceServers) {
		// Also reached after close, which clears the settings; with the events cleared too, the
		// error reaches no one and the method just returns.
		if (peerConnectionParameters == null) {
			reportError("Creating peer connection without initializing factory.");
			return;
		}
		closeSocket();
		try {
			// Port 0 lets the system pick a free port on the loopback address; closing the
			// previous socket first keeps at most one bound port per client.
			rtpSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		} catch (SocketException e) {
			reportError("Failed to open media port: " + e.getMessage());
			return;
		}
		iceUfrag = randomToken(4);
		icePwd = randomToken(24);
		// Clearing the sign bit keeps the o= line's session id non-negative: a draw of -5 becomes
		// a large positive number, not a minus sign.
		sessionId = random.nextLong() & Long.MAX_VALUE;
		fingerprint = newFingerprint();
	}

	public void createOffer() {
		if (rtpSocket == null) {
			reportError("createOffer without peer connection");
			return;
		}
		List<String> mids = new ArrayList<String>();
		StringBuilder media = new StringBuilder();
		boolean dtls = "Y".equals(peerConnectionParameters.isDtls);
		String proto = dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";

		// Audio is always section 0 and video, when enabled, section 1; these mids form the BUNDLE
		// group, so every offer bundles its sections.
		mids.add("audio");
		appendSection(media, "audio", proto, preferred(AUDIO_CODECS, peerConnectionParameters.audioCodec), "audio",
				"sendrecv", dtls ? "actpass" : null, dtls ? null : "1 AES_CM_128_HMAC_SHA1_80");
		if (peerConnectionParameters.videoCallEnabled) {
			mids.add("video");
			appendSection(media, "video", proto, preferred(VIDEO_CODECS, peerConnectionParameters.videoCodec), "video",
					"sendrecv", dtls ? "actpass" : null, dtls ? null : "1 AES_CM_128_HMAC_SHA1_80");
		}
		sendLocalDescription(SessionDescription.Type.OFFER, mids, media);
	}

	public void createAnswer() {
		if (rtpSocket == null || remoteSdp == null) {
			reportError("createAnswer without peer connection or remote description");
			return;
		}
		List<String> bundle = new ArrayList<String>();
		StringBuilder media = new StringBuilder();
		// The group is answered only when the offer has one; then each accepted section's mid
		// joins it and rejected ones stay out.
		boolean remoteBundle = remoteSdp.description.contains("a=group:BUNDLE");

		for (List<String> section : remoteSections()) {
			// Drops "m=" and splits on spaces: "m=audio 9 UDP/TLS/RTP/SAVPF 111 0 8" gives kind
			// audio, port 9, the protocol at index 2 and payload types from index 3.
			String[] m = section.get(0).substring(2).trim().split(" ");
			String kind = m[0];
			String mid = attribute(section, "mid");
			if (mid == null) {
				mid = kind;
			}

			// offered payload types we can use, ours ordered by preference
			List<String[]> codecs = new ArrayList<String[]>();
			if (kind.equals("audio") || (kind.equals("video") && peerConnectionParameters.videoCallEnabled)) {
				String[][] ours = kind.equals("audio") ? preferred(AUDIO_CODECS, peerConnectionParameters.audioCodec)
						: preferred(VIDEO_CODECS, peerConnectionParameters.videoCodec);
				// Our preference drives the outer loop, so the answer keeps our order: with
				// audioCodec PCMU and an offer of 111 0 8 it lists 0, 111, 8. Each of our codecs
				// takes only the first offered type whose map matches.
				for (String[] codec : ours) {
					for (int i = 3; i < m.length; i++) {
						String map = rtpmap(section, m[i]);
						if (map != null && map.equalsIgnoreCase(codec[1])) {
							codecs.add(new String[] { m[i], codec[1] });
							break;
						}
					}
				}
			}
			// Video while video calls are off, any kind but audio and video, and sections with no
			// shared codec are refused with port 0, keeping the protocol, first payload type (or
			// 0) and mid so sections stay aligned.
			if (codecs.isEmpty()) {
				// rejected stream
				media.append("m=").append(kind).append(" 0 ").append(m[2]).append(' ').append(m.length > 3 ? m[3] : "0").append("\r\n");
				media.append("a=mid:").append(mid).append("\r\n");
				continue;
			}
			if (remoteBundle) {
				bundle.add(mid);
			}
			String setup = null;
			if (remoteSdp.description.contains("a=fingerprint:")) {
				// When the offer carries a fingerprint anywhere, each section takes the other
				// role: passive against active, active against actpass, passive or no setup line.
				setup = "active".equals(attribute(section, "setup")) ? "passive" : "active";
			}
			String crypto = null;
			String remoteCrypto = attribute(section, "crypto");
			if (remoteCrypto != null) {
				// Keeps the offer's tag and suite, the first two words of "1
				// AES_CM_128_HMAC_SHA1_80 inline:..."; appendSection adds a fresh key of our own.
				String[] c = remoteCrypto.split(" ");
				crypto = c[0] + " " + c[1];
			}
			appendSection(media, kind, m[2], codecs.toArray(new String[codecs.size()][]), mid,
					answerDirection(section), setup, crypto);
		}
		sendLocalDescription(SessionDescription.Type.ANSWER, bundle, media);
	}

	public void setRemoteDescription(SessionDescription sdp) {
		if (rtpSocket == null) {
			reportError("setRemoteDescription without peer connection");
			return;
		}
		// Only checks that some m= line is present; the text is stored as given and parsed later
		// by createAnswer.
		if (sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
			reportError("setSDP error: Failed to parse SessionDescription.");
			return;
		}
		remoteSdp = sdp;
	}

	public void addRemoteIceCandidate(IceCandidate candidate) {
		// kept for the connectivity checks a media engine would make
		remoteCandidates.add(candidate);
	}

	/**
	 * 1 mutes, 2 unmutes the microphone track.
	 */
	public void setMute(int mute) {
		if (mute == 1) {
			audioEnabled = false;
		} else if (mute == 2) {
			audioEnabled = true;
		}
	}

	public void close() {
		closeSocket();
		remoteSdp = null;
		remoteCandidates.clear();
		// Fields are cleared before the callback, so onPeerConnectionClosed sees a fully reset
		// client and any call it makes back reports nothing.
		PeerConnectionEvents events = this.events;
		this.events = null;
		peerConnectionParameters = null;
		if (events != null) {
			events.onPeerConnectionClosed();
		}
	}

	private void closeSocket() {
		if (rtpSocket != null) {
			rtpSocket.close();
			rtpSocket = null;
		}
	}

	private void reportError(String description) {
		if (events != null) {
			events.onPeerConnectionError(description);
		}
	}

	// Reports the description, then one host candidate for each section that is not rejected.
	private void sendLocalDescription(SessionDescription.Type type, List<String> bundle, StringBuilder media) {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
		sdp.append("s=-\r\n");
		sdp.append("t=0 0\r\n");
		// An answer to an offer without BUNDLE passes an empty list, so no group line is written.
		if (!bundle.isEmpty()) {
			sdp.append("a=group:BUNDLE");
			for (String mid : bundle) {
				sdp.append(' ').append(mid);
			}
			sdp.append("\r\n");
		}
		sdp.append(media);
		String text = sdp.toString();

		PeerConnectionEvents events = this.events;
		// The text is built even with no receiver, but then nothing is reported and no candidates
		// are sent.
		if (events == null) {
			return;
		}
		events.onLocalDescription(new SessionDescription(type, text));

		String address = rtpSocket.getLocalAddress().getHostAddress();
		int port = rtpSocket.getLocalPort();
		// Counts every m= line, rejected ones included, so each candidate's index matches its
		// section's position in the text.
		int index = -1;
		for (String line : text.split("\r\n")) {
			if (!line.startsWith("m=")) {
				continue;
			}
			index++;
			// port 0: rejected stream
			if (!line.split(" ")[1].equals("0")) {
				events.onIceCandidate(new IceCandidate(midOf(text, index), index,
						"candidate:1 1 udp 2122260223 " + address + " " + port + " typ host generation 0"));
			}
		}
		events.onIceGatheringComplete();
	}

	private void appendSection(StringBuilder sb, String kind, String proto, String[][] codecs, String mid, String direction,
			String setup, String crypto) {
		sb.append("m=").append(kind).append(" 9 ").append(proto);
		for (String[] codec : codecs) {
			sb.append(' ').append(codec[0]);
		}
		sb.append("\r\n");
		sb.append("c=IN IP4 0.0.0.0\r\n");
		sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
		sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
		sb.append("a=ice-pwd:").append(icePwd).append("\r\n");
		if (setup != null) {
			// no DTLS engine here: the fingerprint names a key that is never used
			sb.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
			sb.append("a=setup:").append(setup).append("\r\n");
		}
		sb.append("a=mid:").append(mid).append("\r\n");
		sb.append("a=").append(direction).append("\r\n");
		sb.append("a=rtcp-mux\r\n");
		if (crypto != null) {
			// 30 random bytes, Base64 without line breaks, become the inline key; each section of
			// each description gets its own.
			byte[] key = new byte[30];
			random.nextBytes(key);
			sb.append("a=crypto:").append(crypto).append(" inline:").append(android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP)).append("\r\n");
		}
		for (String[] codec : codecs) {
			sb.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("\r\n");
		}
	}

	// the codec table with the named codec moved to the front
	private static String[][] preferred(String[][] codecs, String name) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] codec : codecs) {
			// Matches the name before the first slash, ignoring case: "opus" picks "opus/48000/2"
			// and moves it to the front; null or an unknown name keeps the table order.
			if (name != null && codec[1].toLowerCase().startsWith(name.toLowerCase() + "/")) {
				list.add(0, codec);
			} else {
				list.add(codec);
			}
		}
		return list.toArray(new String[list.size()][]);
	}

	private List<List<String>> remoteSections() {
		List<List<String>> sections = new ArrayList<List<String>>();
		// Session-level lines before the first m= belong to no section and are dropped, as are
		// empty lines, so each section's first entry is its m= line.
		for (String line : remoteSdp.description.split("\r?\n")) {
			if (line.startsWith("m=")) {
				sections.add(new ArrayList<String>());
			}
			if (!sections.isEmpty() && line.length() > 0) {
				sections.get(sections.size() - 1).add(line);
			}
		}
		return sections;
	}

	private static String attribute(List<String> section, String name) {
		for (String line : section) {
			if (line.startsWith("a=" + name + ":")) {
				// Skips "a=", the name and ":": for mid that is 3 + 3 = 6 characters, so
				// "a=mid:audio" yields "audio". Only the first matching line counts.
				return line.substring(name.length() + 3).trim();
			}
		}
		return null;
	}

	// "name/rate[/channels]" of a payload type; the static types 0 and 8 need no rtpmap
	private static String rtpmap(List<String> section, String pt) {
		for (String line : section) {
			// The trailing space keeps payload type "1" from matching a line for 111.
			if (line.startsWith("a=rtpmap:" + pt + " ")) {
				return line.substring(("a=rtpmap:" + pt + " ").length()).trim();
			}
		}
		if (pt.equals("0")) {
			return "PCMU/8000";
		} else if (pt.equals("8")) {
			return "PCMA/8000";
		}
		return null;
	}

	private static String answerDirection(List<String> section) {
		// Mirrors the offer: its sendonly becomes our recvonly and the reverse; lines must match
		// exactly, and no direction line gives sendrecv.
		if (section.contains("a=sendonly")) {
			return "recvonly";
		} else if (section.contains("a=recvonly")) {
			return "sendonly";
		} else if (section.contains("a=inactive")) {
			return "inactive";
		}
		return "sendrecv";
	}

	private static String midOf(String sdp, int index) {
		int i = -1;
		for (String line : sdp.split("\r\n")) {
			if (line.startsWith("m=")) {
				i++;
			} else if (i == index && line.startsWith("a=mid:")) {
				// Returns the first a=mid after the index-th m= line, or null if that section has
				// none.
				return line.substring(6);
			}
		}
		return null;
	}

	private String newFingerprint() {
		byte[] key = new byte[32];
		random.nextBytes(key);
		try {
			// The fingerprint is the SHA-256 of 32 random bytes, written as 32 uppercase hex pairs
			// joined by colons, e.g. "0A:FF:...".
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private String randomToken(int len) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
