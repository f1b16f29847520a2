// Stands in for the SIP stack's From header (org.zoolu.sip.header.FromHeader).
package org.zoolu.sip.header;

public class FromHeader extends EndPointHeader {

	public FromHeader(String value) {
		super("From", value);
	}
}
