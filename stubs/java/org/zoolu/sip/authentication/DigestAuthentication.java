// Stands in for the SIP stack's digest authentication (org.zoolu.sip.authentication.DigestAuthentication):
// the RFC 2617 response, MD5 or MD5-sess, with qop "auth"/"auth-int" when the caller asks for one.
package org.zoolu.sip.authentication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.zoolu.sip.header.AuthorizationHeader;
import org.zoolu.sip.header.WwwAuthenticateHeader;

/**
 * Answers a WWW-Authenticate challenge: the constructor copies its realm, nonce, opaque and
 * algorithm and, when qop is given, draws a 16-hex-digit cnonce with nc 00000001;
 * getAuthorizationHeader adds these and the RFC 2617 response, MD5 or MD5-sess, hashing the body
 * for auth-int.
 */
public class DigestAuthentication {

	private String method;
	private String uri;
	private String body;
	private String username;
	private String passwd;
	private String realm;
	private String nonce;
	private String opaque;
	private String algorithm;
	private String qop;
	private String cnonce;
	private String nc;

	public DigestAuthentication(String method, String uri, WwwAuthenticateHeader ah, String qop, String body, String username, String passwd) {
		this.method = method;
		this.uri = uri;
		this.body = body;
		this.username = username;
		this.passwd = passwd;
		this.realm = ah.getRealmParam();
		this.nonce = ah.getNonceParam();
		this.opaque = ah.getOpaqueParam();
		this.algorithm = ah.getAlgorithParam();
		this.qop = qop;
		if (qop != null) {
			byte[] b = new byte[8];
			new SecureRandom().nextBytes(b);
			cnonce = hex(b);
			nc = "00000001";
		}
	}

	public AuthorizationHeader getAuthorizationHeader() {
		AuthorizationHeader ah = new AuthorizationHeader("Digest");
		ah.addAuthParameter("username", username, true);
		ah.addAuthParameter("realm", realm, true);
		ah.addAuthParameter("nonce", nonce, true);
		ah.addAuthParameter("uri", uri, true);
		if (algorithm != null) {
			ah.addAuthParameter("algorithm", algorithm, false);
		}
		if (opaque != null) {
			ah.addAuthParameter("opaque", opaque, true);
		}
		if (qop != null) {
			ah.addAuthParameter("qop", qop, false);
			ah.addAuthParameter("nc", nc, false);
			ah.addAuthParameter("cnonce", cnonce, true);
		}
		ah.addAuthParameter("response", getResponse(), true);
		return ah;
	}

	private String getResponse() {
		String a1 = username + ":" + realm + ":" + passwd;
		if (algorithm != null && algorithm.equalsIgnoreCase("MD5-sess")) {
			a1 = md5Hex(a1) + ":" + nonce + ":" + cnonce;
		}
		String a2 = method + ":" + uri;
		if (qop != null && qop.equalsIgnoreCase("auth-int")) {
			a2 += ":" + md5Hex(body != null ? body : "");
		}
		if (qop != null) {
			return md5Hex(md5Hex(a1) + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + md5Hex(a2));
		}
		return md5Hex(md5Hex(a1) + ":" + nonce + ":" + md5Hex(a2));
	}

	private static String md5Hex(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}
}
