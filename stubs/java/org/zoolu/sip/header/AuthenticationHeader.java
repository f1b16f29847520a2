// Stands in for the SIP stack's authentication header base (org.zoolu.sip.header.AuthenticationHeader):
// "scheme name=value, name="quoted value", ..." as in RFC 2617.
package org.zoolu.sip.header;

public class AuthenticationHeader extends Header {

	public AuthenticationHeader(String name, String value) {
		super(name, value);
	}

	/** Unquoted value of the named auth-param, or null. */
	public String getAuthParameter(String pname) {
		int sp = value.indexOf(' ');
		if (sp < 0) {
			return null;
		}
		String s = value.substring(sp + 1);
		int i = 0;
		while (i < s.length()) {
			while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == ',' || s.charAt(i) == '\t')) {
				i++;
			}
			int eq = s.indexOf('=', i);
			if (eq < 0) {
				break;
			}
			String n = s.substring(i, eq).trim();
			String v;
			i = eq + 1;
			while (i < s.length() && s.charAt(i) == ' ') {
				i++;
			}
			if (i < s.length() && s.charAt(i) == '"') {
				int end = s.indexOf('"', i + 1);
				if (end < 0) {
					end = s.length();
				}
				v = s.substring(i + 1, end);
				i = end + 1;
			} else {
				int end = s.indexOf(',', i);
				if (end < 0) {
					end = s.length();
				}
				v = s.substring(i, end).trim();
				i = end;
			}
			if (n.equalsIgnoreCase(pname)) {
				return v;
			}
		}
		return null;
	}

	/** Appends an auth-param, quoted or not. */
	public void addAuthParameter(String pname, String pvalue, boolean quoted) {
		value += (value.indexOf(' ') < 0 ? " " : ", ") + pname + "=" + (quoted ? "\"" + pvalue + "\"" : pvalue);
	}
}
