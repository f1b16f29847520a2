package com.net.two.nine.three.tel.telink.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the charge pages' post data: ECB with PKCS#5 padding, result in Base64.
 */
public class AES128 {

	/**
	 * @param key 16 characters
	 */
	public String Encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes must be 16, 24 or 32 long or init throws; 16 ASCII characters give
		// AES-128.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
