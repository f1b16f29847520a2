// Stands in for the SIP stack's Authorization header (org.zoolu.sip.header.AuthorizationHeader).
package org.zoolu.sip.header;

public class AuthorizationHeader extends AuthenticationHeader {

	/** An empty header of the given scheme ("Digest"); parameters are added after. */
	public AuthorizationHeader(String scheme) {
		super("Authorization", scheme);
	}
}
