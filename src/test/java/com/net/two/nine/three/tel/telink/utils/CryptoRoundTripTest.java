package com.net.two.nine.three.tel.telink.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

/**
 * The RSA + ARIA body as the client builds it, opened the way the server does (RSA PKCS#1 v1.5,
 * ARIA-ECB with standard PKCS#5/7 padding), and a server reply read back by the client.
 */
public class CryptoRoundTripTest {

	private static final String JSON = "{\"session_id\":\"0123456789abcdef0123456789abcdef\",\"msg_contents\":\"héllo\"}";

	/** ARIA-ECB with PKCS#7 padding, written independently of ARIACipher (server side). */
	private static byte[] serverAria(boolean encrypt, byte[] key, byte[] in) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new ARIAEngine());
		cipher.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	@Test
	public void rsaLevelBodyOpensOnServerAndReplyOpensOnClient() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();

		// Client: key from the decimal strings the server sends, as HttpSendTask does.
		String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		String encBase64Data = Base64.encode(RSA.Encrypt(ariaKey.getBytes(),
				RSA.generateRsaPublicKey(new BigInteger(pub.getModulus().toString()), new BigInteger(pub.getPublicExponent().toString()))));
		String body = encBase64Data + new ARIACipher(ariaKey.getBytes()).encryptString(JSON);
		assertEquals(172, encBase64Data.length());

		// Server: RSA prefix, then ARIA with the recovered key.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		byte[] key = rsa.doFinal(java.util.Base64.getDecoder().decode(body.substring(0, 172)));
		assertEquals(ariaKey, new String(key, StandardCharsets.US_ASCII));
		byte[] plain = serverAria(false, key, java.util.Base64.getDecoder().decode(body.substring(172)));
		assertEquals(JSON, new String(plain, StandardCharsets.UTF_8));

		// Server reply with the same key; the client trims and decrypts it.
		String reply = java.util.Base64.getEncoder().encodeToString(serverAria(true, key, "{\"ret_code\":1}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("{\"ret_code\":1}", new ARIACipher(ariaKey.getBytes()).decryptString((reply + "\n").trim()));
	}

	@Test
	public void staticKeyAndLocalKeyRoundTrip() throws Exception {
		String enc = new ARIACipher(DefineClientInfo.ARIA_KEY).encryptString(JSON);
		assertArrayEquals(JSON.getBytes(StandardCharsets.UTF_8), serverAria(false, DefineClientInfo.ARIA_KEY, java.util.Base64.getDecoder().decode(enc)));
		assertEquals(JSON, new ARIACipher(DefineClientInfo.ARIA_KEY).decryptString(enc));

		// Local DB text (String key); a wrong key gives null, not text.
		String local = new ARIACipher("0123456789abcdef").encryptString("message");
		assertEquals("message", new ARIACipher("0123456789abcdef").decryptString(local));
		assertNull(new ARIACipher("fedcba9876543210").decryptString(local));
	}
}
