package com.net.two.nine.three.tel.telink.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks): a 128-byte RSA block gives
 * exactly 172 characters.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
