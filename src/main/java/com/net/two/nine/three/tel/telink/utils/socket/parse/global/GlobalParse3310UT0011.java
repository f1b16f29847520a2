/*
 * Decrypts and parses a response that carries only ret_code, update_type and update_ver, using the
 * same ARIACipher step as the other encrypted parsers.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GlobalParse3310UT0011 extends GlobalParse {

	public String updateType = "";
	public String updateVer = "";

	/**
	 * Returns true even when ret_code is missing, leaving retCode at -1 and both strings empty.
	 */
	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				// 복호화
				ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
				JSONObject jObj = (JSONObject) jParse.parse((cipher.decryptString(parseData.trim())).trim());

				if (jObj.containsKey("ret_code")) {
					retCode = (long) jObj.get("ret_code");
				}

				// SUCCESS
				if (retCode == 1) {
					if (jObj.containsKey("update_type")) {
						updateType = (String) jObj.get("update_type");
					}
					if (jObj.containsKey("update_ver")) {
						updateVer = (String) jObj.get("update_ver");
					}
				}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
