// Stands in for the SIP stack's WWW-Authenticate header (org.zoolu.sip.header.WwwAuthenticateHeader).
package org.zoolu.sip.header;

/**
 * Exposes a challenge's realm, nonce, opaque and algorithm parameters.
 */
public class WwwAuthenticateHeader extends AuthenticationHeader {

	public WwwAuthenticateHeader(String value) {
		super("WWW-Authenticate", value);
	}

	public String getRealmParam() {
		return getAuthParameter("realm");
	}

	public String getNonceParam() {
		return getAuthParameter("nonce");
	}

	public String getOpaqueParam() {
		return getAuthParameter("opaque");
	}

	public String getAlgorithParam() {
		return getAuthParameter("algorithm");
	}
}
