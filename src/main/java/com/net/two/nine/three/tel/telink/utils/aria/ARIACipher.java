package com.net.two.nine.three.tel.telink.utils.aria;

import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.PKCS5Padding;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * ARIA in ECB mode with PKCS#5 padding; text goes in as UTF-8 and comes out as Base64. The key is
 * 16, 24 or 32 bytes (ARIA-128/192/256); any other length throws IllegalArgumentException.
 */
public class ARIACipher {

	private static final int BLOCK_SIZE = 16;

	private final byte[] key;

	public ARIACipher(byte[] key) {
		this.key = key.clone();
		// Checks the key length now, so a bad key fails where the cipher is made.
		getEngine(true);
	}

	public ARIACipher(String key) {
		this(key.getBytes());
	}

	public String encryptString(String data) {
		return Base64.encode(process(true, pad(data.getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Returns null when the padding is not valid (wrong key or damaged data).
	 */
	public String decryptString(String data) {
		byte[] plain = PKCS5Padding.unpad(process(false, android.util.Base64.decode(data, android.util.Base64.DEFAULT)), BLOCK_SIZE);
		if (plain == null)
			return null;
		return new String(plain, StandardCharsets.UTF_8);
	}

	private ARIAEngine getEngine(boolean forEncryption) {
		ARIAEngine engine = new ARIAEngine();
		engine.init(forEncryption, new KeyParameter(key));
		return engine;
	}

	private byte[] process(boolean forEncryption, byte[] in) {
		ARIAEngine engine = getEngine(forEncryption);
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i += BLOCK_SIZE) {
			engine.processBlock(in, i, out, i);
		}
		return out;
	}

	/**
	 * Pads with n bytes of value n (1..16), which PKCS5Padding.unpad removes.
	 */
	private static byte[] pad(byte[] in) {
		int padding = BLOCK_SIZE - in.length % BLOCK_SIZE;
		byte[] out = new byte[in.length + padding];
		System.arraycopy(in, 0, out, 0, in.length);
		for (int i = in.length; i < out.length; i++)
			out[i] = (byte) padding;
		return out;
	}
}
