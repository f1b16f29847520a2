// Stands in for the SIP stack's name-addr (org.zoolu.sip.address.NameAddress): ["Display"] <uri> or a bare uri.
package org.zoolu.sip.address;

public class NameAddress {

	private String name;
	private SipURL url;

	public NameAddress(String str) {
		str = str.trim();
		int lt = str.indexOf('<');
		if (lt >= 0) {
			int gt = str.indexOf('>', lt);
			url = new SipURL(str.substring(lt + 1, gt < 0 ? str.length() : gt));
			String display = str.substring(0, lt).trim();
			if (display.length() >= 2 && display.startsWith("\"") && display.endsWith("\"")) {
				display = display.substring(1, display.length() - 1);
			}
			name = display.length() > 0 ? display : null;
		} else {
			url = new SipURL(str);
			name = null;
		}
	}

	public String getDisplayName() {
		return name;
	}

	public SipURL getAddress() {
		return url;
	}
}
