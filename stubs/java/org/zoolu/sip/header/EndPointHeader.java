// Stands in for the SIP stack's From/To/Contact base (org.zoolu.sip.header.EndPointHeader): name-addr plus parameters.
package org.zoolu.sip.header;

import org.zoolu.sip.address.NameAddress;

public class EndPointHeader extends Header {

	public EndPointHeader(String name, String value) {
		super(name, value);
	}

	// end of the name-addr (or bare uri) inside the value
	private int addressEnd() {
		int lt = value.indexOf('<');
		if (lt >= 0) {
			int gt = value.indexOf('>', lt);
			return gt < 0 ? value.length() : gt + 1;
		}
		int semi = value.indexOf(';');
		return semi < 0 ? value.length() : semi;
	}

	public NameAddress getNameAddress() {
		return new NameAddress(value.substring(0, addressEnd()));
	}

	public String getTag() {
		return getParameter(value.substring(addressEnd()), "tag");
	}
}
