// Stands in for the SIP stack's Via header (org.zoolu.sip.header.ViaHeader): SIP/2.0/transport host;params.
package org.zoolu.sip.header;

public class ViaHeader extends Header {

	public ViaHeader(String value) {
		super("Via", value);
	}

	public String getBranch() {
		int semi = value.indexOf(';');
		return semi < 0 ? null : getParameter(value.substring(semi), "branch");
	}
}
