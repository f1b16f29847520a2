/*
 * Builds a session request body from the "TALK" preferences and device details through
 * TalkNewMakePacket.make1020, then sends it to the message endpoint under code "1020". makeSession
 * hands the body to an HttpSendTask, which is given the caller's Handler and HandleId.
 * makeSessionUnSynch sends the body on the calling thread after encrypting it with a random ARIA
 * key, which is itself RSA-encrypted with a public key stored in preferences. It then decrypts and
 * parses the reply and stores the new session id and RSA parameters back into the same
 * preferences. Neither method sends anything when no user id is stored.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1020;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.UUID;

/**
 * 
 * @ClassName: SessionUtil
 * @Description:세션 ID를 만들기 위해 내부 패킷을 만드는 기능 제공
 */
public class SessionUtil {
	public SessionUtil() {
	}

	/**
	 * Returns nothing to the caller. Any exception is only logged.
	 */
	public static void makeSession(Context mContext, Handler mHandler, int HandleId, PlayOTOSQLiteExecute playotoSql) {

		try {
			CountryUtil cUtil = new CountryUtil(mContext);
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);

			String userId = spf.getString("USER_ID_TELINK2", null);

			String deviceId = DeviceInfoUtil.getDeviceId(mContext);
			String pushToken = spf.getString("PUSH_TOKEN", null);
			String deviceModel = DeviceInfoUtil.getDeviceModel();
			String osVersion = DeviceInfoUtil.getOSVersioin();

			String carrier = DeviceInfoUtil.getSubMno(mContext);

			String appVersion = DeviceInfoUtil.getAppVersion(mContext);

			String strLanguage = DeviceInfoUtil.getLanguage(mContext);
			String emoVer = spf.getString("EMOTICON_VERSION", "0");

			String syncPhoneNum = null;
			String subCtr = null;
			String curLoc = null;

			// The phone number and both country values are sent only for a registered phone.
			// Otherwise they reach make1020 as null.
			if (DefineSharedInfo.isPhoneRegist(mContext)) {
				syncPhoneNum = StringUtil.zeroLeftTrim(spf.getString("REG_PHONE_NUM", ""));
				CountryItem cItem;

				// Subscriber and location country codes are mapped through countryISOTable to
				// strUniqueId. An unknown code sends an empty string, unlike the null sent when no
				// phone is registered.
				cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getSubCtr(mContext));
				if (cItem == null) {
					subCtr = "";
				} else {
					subCtr = cItem.strUniqueId;
				}
				cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getLocCtr(mContext));
				if (cItem == null) {
					curLoc = "";
				} else {
					curLoc = cItem.strUniqueId;
				}
			}

			String bodyData = TalkNewMakePacket.make1020(userId, deviceId, pushToken, syncPhoneNum, deviceModel, osVersion, carrier, appVersion, subCtr, curLoc, strLanguage, emoVer);

			// Without a stored user id, the body is built but never sent.
			if (!TextUtils.isEmpty(userId)) {

				HttpSendTask http1020 = new HttpSendTask(null, mHandler, HandleId, false, "POST", mContext, 2, playotoSql);

				http1020.executeTask("http://api1.talk-server.example:9080/message", "1020", "1020", bodyData, userId);
			}

		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}

	}

	/**
	 * Sends the request on the calling thread and returns the new session id. It returns null on a
	 * missing user id, a missing stored modulus, a kill return code, an unsuccessful parse, or any
	 * exception.
	 */
	public static String makeSessionUnSynch(Context mContext, PlayOTOSQLiteExecute playotoSql) {

		try {
			CountryUtil cUtil = new CountryUtil(mContext);
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);

			String userId = spf.getString("USER_ID_TELINK2", null);

			String deviceId = DeviceInfoUtil.getDeviceId(mContext);
			String pushToken = spf.getString("PUSH_TOKEN", null);
			String deviceModel = DeviceInfoUtil.getDeviceModel();
			String osVersion = DeviceInfoUtil.getOSVersioin();

			String carrier = DeviceInfoUtil.getSubMno(mContext);

			String appVersion = DeviceInfoUtil.getAppVersion(mContext);

			String strLanguage = DeviceInfoUtil.getLanguage(mContext);
			String emoVer = spf.getString("EMOTICON_VERSION", "0");

			String syncPhoneNum = null;
			String subCtr = null;
			String curLoc = null;

			if (DefineSharedInfo.isPhoneRegist(mContext)) {
				syncPhoneNum = StringUtil.zeroLeftTrim(spf.getString("REG_PHONE_NUM", ""));
				CountryItem cItem;

				cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getSubCtr(mContext));
				if (cItem == null) {
					subCtr = "";
				} else {
					subCtr = cItem.strUniqueId;
				}
				cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getLocCtr(mContext));
				if (cItem == null) {
					curLoc = "";
				} else {
					curLoc = cItem.strUniqueId;
				}
			}

			String bodyData = TalkNewMakePacket.make1020(userId, deviceId, pushToken, syncPhoneNum, deviceModel, osVersion, carrier, appVersion, subCtr, curLoc, strLanguage, emoVer);

			if (!TextUtils.isEmpty(userId)) {

				String ariaKey = null;
				String modulus = spf.getString("SESSION_RSA_MODULUS", null);
				String exponent = spf.getString("SESSION_RSA_EXPONENT", null);

				// The ARIA key is the first 24 of the 32 hex characters of a random UUID. That
				// gives 24 ASCII bytes from getBytes, which is a 192-bit key.
				if (modulus != null) {
					ariaKey = UUID.randomUUID().toString().replace("-", "");
					ariaKey = ariaKey.substring(0, 24);
				}

				if (ariaKey != null && bodyData != null) {

					// Drops any decimal part so BigInteger can parse the value. For example,
					// "12345.0" becomes "12345".
					if (modulus.indexOf(".") > 0) {
						modulus = modulus.substring(0, modulus.indexOf("."));
					}

					PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));

					// The body sent is the Base64 RSA-encrypted key followed directly by the
					// ARIA-encrypted payload.
					String encBase64Data = Base64.encode(RSA.Encrypt(ariaKey.getBytes(), pubkey));

					ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
					String aryData = cipher.encryptString(bodyData);

					bodyData = encBase64Data + aryData;

				} else if (bodyData != null && ariaKey != null) {

					ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
					String aryData = cipher.encryptString(bodyData);

					bodyData = aryData;
				}

				// No stored modulus means no key was generated, so nothing is sent.
				if (ariaKey == null) {
					return null;
				}

				OVPacketResult data = null;
				boolean isHttps = false;

				if (isHttps) {
					data = HttpUtil.sendHttps("http://api1.talk-server.example:9080/message", "1020", "1020", bodyData, "POST", userId);
				} else {
					data = HttpUtil.sendHttp("http://api1.talk-server.example:9080/message", "1020", "1020", bodyData, "POST", userId);
				}
				String result = null;

				if (data != null) {
					// Return code -502 or -503, whether from the transport result or from the
					// parsed reply, triggers TalkService.startUserKill.
					if (data.retCode == -502 || data.retCode == -503) {
						TalkService.startUserKill(mContext);
						return null;
					} else {
						if (data != null) {

							if (data.bodyData != null && ariaKey != null) {

								// The reply is decrypted with the same key used for the request.
								// If decryption throws, result stays null and is still passed to
								// the parser.
								try {
									ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
									result = cipher.decryptString(data.bodyData.trim());
									Log.i("OV_TALK", "SessionUtil receive");
								} catch (Exception e) {

								}

								TalkNewParse1020 parse = new TalkNewParse1020();
								parse.parse(result);

								// State is persisted only on retCode 1 with a non-empty session
								// id. The RSA values are saved under RSA_MODULUS/RSA_EXPONENT, not
								// the SESSION_RSA_* keys read above. The emoticon version is
								// overwritten only when the reply carries one.
								if (parse.retCode == 1) {
									if (!TextUtils.isEmpty(parse.sessionId)) {
										spf.edit().putString("SESSION_ID", parse.sessionId).commit();
										spf.edit().putString("RSA_MODULUS", parse.modulus).commit();
										spf.edit().putString("RSA_EXPONENT", parse.exponent).commit();
										if (parse.emoticonVersion != null) {
											spf.edit().putString("EMOTICON_VERSION", parse.emoticonVersion).commit();
										}
										return parse.sessionId;
									}
								} else if (parse.retCode == -503 || parse.retCode == -502) {
									TalkService.startUserKill(mContext);
								}
							}
						}
					}
				}
			}
			// Reached when there is no user id, no response, or an unsuccessful reply other than a
			// kill code.
			return null;
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
		return null;
	}

}
