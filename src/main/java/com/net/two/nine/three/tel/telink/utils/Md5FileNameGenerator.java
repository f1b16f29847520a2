package com.net.two.nine.three.tel.telink.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Cache file names: the MD5 of the key in base 36.
 */
public class Md5FileNameGenerator {

	public static String generate(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(key.getBytes("UTF-8"));
			return new BigInteger(1, md5).toString(36);
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
			return String.valueOf(key.hashCode());
		}
	}
}
