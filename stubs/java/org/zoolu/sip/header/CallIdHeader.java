// Stands in for the SIP stack's Call-ID header (org.zoolu.sip.header.CallIdHeader).
package org.zoolu.sip.header;

public class CallIdHeader extends Header {

	public CallIdHeader(String value) {
		super("Call-ID", value);
	}

	public String getCallId() {
		return value;
	}
}
