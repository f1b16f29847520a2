// Stands in for the SIP stack's message (org.zoolu.sip.message.Message): parses one SIP request or
// response (start line, headers with folding and compact names, body).
package org.zoolu.sip.message;

import java.util.ArrayList;
import java.util.List;

import org.zoolu.sip.header.CSeqHeader;
import org.zoolu.sip.header.CallIdHeader;
import org.zoolu.sip.header.ContactHeader;
import org.zoolu.sip.header.FromHeader;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.header.StatusLine;
import org.zoolu.sip.header.ToHeader;
import org.zoolu.sip.header.ViaHeader;
import org.zoolu.sip.header.WwwAuthenticateHeader;

/**
 * Splits raw SIP text at its first blank line (CRLF or bare LF) into start line, headers and body,
 * joins folded lines, expands compact names, then builds a fresh typed header from the first one
 * of a name on each getter call; the Via getter keeps only the text before the first comma.
 */
public class Message {

	private String firstLine = "";
	private List<Header> headers = new ArrayList<Header>();
	private String body = "";

	public Message(String str) {
		int sep;
		int bodyStart;
		int crlf = str.indexOf("\r\n\r\n");
		int lf = str.indexOf("\n\n");
		if (crlf >= 0 && (lf < 0 || crlf < lf)) {
			sep = crlf;
			bodyStart = crlf + 4;
		} else if (lf >= 0) {
			sep = lf;
			bodyStart = lf + 2;
		} else {
			sep = str.length();
			bodyStart = str.length();
		}
		body = str.substring(bodyStart);

		String[] lines = str.substring(0, sep).split("\r?\n");
		int i = 0;
		// skip leading empty lines
		while (i < lines.length && lines[i].trim().length() == 0) {
			i++;
		}
		if (i < lines.length) {
			firstLine = lines[i++].trim();
		}
		String name = null;
		StringBuilder value = null;
		for (; i < lines.length; i++) {
			String line = lines[i];
			if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
				value.append(' ').append(line.trim());
				continue;
			}
			if (name != null) {
				headers.add(new Header(name, value.toString()));
				name = null;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				name = fullName(line.substring(0, colon).trim());
				value = new StringBuilder(line.substring(colon + 1).trim());
			}
		}
		if (name != null) {
			headers.add(new Header(name, value.toString()));
		}
	}

	// RFC 3261 compact header names
	private static String fullName(String n) {
		if (n.length() != 1) {
			return n;
		}
		switch (Character.toLowerCase(n.charAt(0))) {
		case 'f': return "From";
		case 't': return "To";
		case 'v': return "Via";
		case 'i': return "Call-ID";
		case 'm': return "Contact";
		case 'l': return "Content-Length";
		case 'c': return "Content-Type";
		default: return n;
		}
	}

	private String getHeaderValue(String hname) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(hname)) {
				return h.getValue();
			}
		}
		return null;
	}

	public boolean isResponse() {
		return firstLine.startsWith("SIP/");
	}

	public boolean isRequest() {
		return firstLine.length() > 0 && !isResponse();
	}

	public StatusLine getStatusLine() {
		return isResponse() ? new StatusLine(firstLine) : null;
	}

	public FromHeader getFromHeader() {
		String v = getHeaderValue("From");
		return v == null ? null : new FromHeader(v);
	}

	public ToHeader getToHeader() {
		String v = getHeaderValue("To");
		return v == null ? null : new ToHeader(v);
	}

	public ContactHeader getContactHeader() {
		String v = getHeaderValue("Contact");
		return v == null ? null : new ContactHeader(v);
	}

	/** The topmost Via. */
	public ViaHeader getViaHeader() {
		String v = getHeaderValue("Via");
		if (v == null) {
			return null;
		}
		int comma = v.indexOf(',');
		return new ViaHeader(comma < 0 ? v : v.substring(0, comma));
	}

	public CallIdHeader getCallIdHeader() {
		String v = getHeaderValue("Call-ID");
		return v == null ? null : new CallIdHeader(v);
	}

	public CSeqHeader getCSeqHeader() {
		String v = getHeaderValue("CSeq");
		return v == null ? null : new CSeqHeader(v);
	}

	public boolean hasWwwAuthenticateHeader() {
		return getHeaderValue("WWW-Authenticate") != null;
	}

	public WwwAuthenticateHeader getWwwAuthenticateHeader() {
		String v = getHeaderValue("WWW-Authenticate");
		return v == null ? null : new WwwAuthenticateHeader(v);
	}

	/** The message body, "" when there is none. */
	public String getBody() {
		return body;
	}
}
