// Stands in for the SIP stack's URI (org.zoolu.sip.address.SipURL): sip:/sips: user@host[:port][;params].
package org.zoolu.sip.address;

public class SipURL {

	private String url;

	public SipURL(String url) {
		this.url = url.trim();
	}

	/** Returns the user part, or null when the URI has none. */
	public String getUserName() {
		int begin = url.indexOf(':') + 1;
		int at = url.indexOf('@', begin);
		if (at < 0) {
			return null;
		}
		String user = url.substring(begin, at);
		// drop a password
		int colon = user.indexOf(':');
		return colon < 0 ? user : user.substring(0, colon);
	}
}
