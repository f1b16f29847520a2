package com.calvivia.android.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Moves ICE candidates between a SIP SDP body, which carries them as "a=candidate:" lines,
 * and the description plus candidate list that PeerConnectionClient works with.
 */
public class SignalingParameters {
	public final SessionDescription offerSdp;
	public final List<IceCandidate> iceCandidates;

	public SignalingParameters(SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
		this.offerSdp = offerSdp;
		this.iceCandidates = iceCandidates;
	}

	/**
	 * Takes the candidate lines out of the SDP; each keeps its m= section's index and a=mid.
	 */
	public static SignalingParameters extractCandidates(SessionDescription sdp) {
		// A null description gives an empty SDP and no candidates.
		String[] lines = sdp.description == null ? new String[0] : sdp.description.split("\r?\n");

		// a=mid may follow the candidates, so find each section's mid first
		List<String> mids = new ArrayList<String>();
		for (String line : lines) {
			if (line.startsWith("m=")) {
				mids.add(null);
			} else if (line.startsWith("a=mid:") && mids.size() > 0) {
				mids.set(mids.size() - 1, line.substring(6).trim());
			}
		}

		List<IceCandidate> candidates = new LinkedList<IceCandidate>();
		StringBuilder out = new StringBuilder();
		int index = -1;
		for (String line : lines) {
			if (line.startsWith("m=")) {
				index++;
			}
			if (line.startsWith("a=candidate:")) {
				// The "a=" prefix is dropped here and put back by generateSipSdp. A candidate
				// before any m= line gets index 0 and no mid.
				candidates.add(new IceCandidate(index >= 0 ? mids.get(index) : null, Math.max(index, 0), line.substring(2).trim()));
			} else if (!line.startsWith("a=end-of-candidates") && line.length() > 0) {
				out.append(line).append("\r\n");
			}
		}
		return new SignalingParameters(new SessionDescription(sdp.type, out.toString()), candidates);
	}

	/**
	 * Puts the candidates back as "a=candidate:" lines at the end of their m= sections, giving
	 * the SDP body for the SIP message.
	 */
	public static String generateSipSdp(SessionDescription sdp, List<IceCandidate> candidates) {
		// Unlike extractCandidates, this needs a non-null description.
		String[] lines = sdp.description.split("\r?\n");
		StringBuilder out = new StringBuilder();
		int index = -1;
		for (String line : lines) {
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("m=")) {
				// A section's candidates go in before the next m= line, and after the last line
				// for the final section. Candidates whose index matches no section are left out.
				appendCandidates(out, index, candidates);
				index++;
			}
			out.append(line).append("\r\n");
		}
		appendCandidates(out, index, candidates);
		return out.toString();
	}

	private static void appendCandidates(StringBuilder out, int index, List<IceCandidate> candidates) {
		if (index < 0 || candidates == null) {
			return;
		}
		for (IceCandidate candidate : candidates) {
			if (candidate.sdpMLineIndex == index) {
				out.append("a=").append(candidate.sdp).append("\r\n");
			}
		}
	}
}
