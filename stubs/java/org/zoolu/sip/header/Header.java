// Stands in for the SIP stack's header (org.zoolu.sip.header.Header): one "Name: value" line.
package org.zoolu.sip.header;

public class Header {

	protected String name;
	protected String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value.trim();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** Value of ";name=value" parameter in params (the text after the header's main part), or null. */
	protected static String getParameter(String params, String pname) {
		for (String p : params.split(";")) {
			p = p.trim();
			int eq = p.indexOf('=');
			String n = (eq < 0 ? p : p.substring(0, eq)).trim();
			if (n.equalsIgnoreCase(pname)) {
				return eq < 0 ? "" : p.substring(eq + 1).trim();
			}
		}
		return null;
	}

	/** The header line as sent, ending with CRLF. */
	@Override
	public String toString() {
		return name + ": " + value + "\r\n";
	}
}
