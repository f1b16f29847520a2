// Stands in for the SIP stack's To header (org.zoolu.sip.header.ToHeader).
package org.zoolu.sip.header;

public class ToHeader extends EndPointHeader {

	public ToHeader(String value) {
		super("To", value);
	}
}
