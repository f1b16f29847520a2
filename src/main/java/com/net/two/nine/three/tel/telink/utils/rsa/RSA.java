package com.net.two.nine.three.tel.telink.utils.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding, keyed by the server's modulus and exponent.
 */
public class RSA {

	public static PublicKey generateRsaPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	/**
	 * The padding is named: on Android a bare "RSA" means no padding.
	 */
	public static byte[] Encrypt(byte[] data, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
