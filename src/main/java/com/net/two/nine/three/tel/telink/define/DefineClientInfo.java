package com.net.two.nine.three.tel.telink.define;

/**
 * Client constants shared with the server.
 */
public class DefineClientInfo {

	/**
	 * Static ARIA key (24 ASCII bytes, so ARIA-192 like the per-request keys) for the packets sent
	 * without RSA and for the server's pushes. The server uses the same key.
	 */
	public static final byte[] ARIA_KEY = "0761d47d490ad4d7ab0f255a".getBytes();
}
