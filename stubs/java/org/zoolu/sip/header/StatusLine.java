// Stands in for the SIP stack's status line (org.zoolu.sip.header.StatusLine): "SIP/2.0 code reason".
package org.zoolu.sip.header;

public class StatusLine {

	private int code;

	public StatusLine(String line) {
		code = Integer.parseInt(line.trim().split("\\s+")[1]);
	}

	public int getCode() {
		return code;
	}
}
