/*
 * Builds hybrid-encrypted payloads: an ARIA key is RSA-encrypted with a public key whose modulus
 * and exponent are read as decimal strings from SharedPreferences. That result is Base64-encoded
 * and prefixed to the ARIA-encrypted data. One method takes the ARIA key from the caller and
 * returns the string; the other makes a fresh key per call, posts the string through HttpUtil and
 * decrypts the reply body with that same key.
 */
package com.net.two.nine.three.tel.telink.utils.rsa;

import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.UUID;

public class RSAUtil {

	
	/**
	 * Returns null when either stored key part is missing or any step throws; the exception is
	 * logged, not rethrown.
	 */
	public static String getRSAEncryptData(SharedPreferences spf, String ariaKey, String sendData) {
		String retSendData = null;
		try {
			String modulus = spf.getString("RSA_MODULUS", null);
			String exponent = spf.getString("RSA_EXPONENT", null);
			if ( modulus != null && exponent != null  ) {
				// A stored modulus such as "12345.0" is cut to "12345" so BigInteger can parse it;
				// a dot at index 0 is not cut.
				if ( modulus.indexOf(".") > 0 ) {
					modulus = modulus.substring(0,modulus.indexOf("."));
				}
				PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));
				byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);
				String encBase64Data = Base64.encode(encdata);
				ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
				retSendData = encBase64Data + cipher.encryptString(sendData);
			}
		}
		catch (Exception e) {
			Log.e("OV_TALK",e.toString(),e);
		}
		return retSendData;
	}
	
	
	public static OVPacketResult sendRSAEncryptData(SharedPreferences spf, String sendData, String sessionId, String url, String packetNumber, String packetSeq, String method) {
		OVPacketResult result = null;
		try {
			String modulus = spf.getString("RSA_MODULUS", null);
			String exponent = spf.getString("RSA_EXPONENT", null);
			if ( modulus != null && exponent != null  ) {
				if ( modulus.indexOf(".") > 0 ) {
					modulus = modulus.substring(0,modulus.indexOf("."));
				}
				
				UUID uuid = UUID.randomUUID();
				// The dashless UUID has 32 hex characters; the first 24 become the key, giving 24
				// ASCII bytes.
				String ariaKey = uuid.toString().replace("-", "").substring(0,24);
				PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));
				byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);
				String encBase64Data = Base64.encode(encdata);
				ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
				result = HttpUtil.sendHttp(url, packetNumber, packetSeq,  encBase64Data + cipher.encryptString(sendData),method,sessionId);
				result.ariaKey = ariaKey;
				if ( result != null && result.bodyData != null ) {
					// The trimmed reply body is decrypted with the same per-request key;
					// exceptions here or earlier are swallowed without logging and yield null.
					result.bodyData = cipher.decryptString(result.bodyData.trim());
				}
			}
		}
		catch (Exception e) {
			result = null;
		}
		return result;
	}

}
