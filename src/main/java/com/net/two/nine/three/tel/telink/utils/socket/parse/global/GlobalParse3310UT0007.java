/*
 * Reads an encrypted response of per-country call patterns and numbers. It decrypts the body with
 * ARIACipher and DefineClientInfo.ARIA_KEY, parses it as a JSON object and copies ret_code into
 * retCode. Only a retCode of 1 leads on to update_type, update_ver and the update_contents array.
 * For each element, one ServiceCountryCallMode is built with sni, spi, ccd, ra, rar and yn copied
 * across.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountryCallMode;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 국가 호 패턴 정보, 대표번호
public class GlobalParse3310UT0007 extends GlobalParse {

	public String updateType = "";
	public String updateVer = "";

	public List<ServiceCountryCallMode> list;

	public GlobalParse3310UT0007() {
		list = new ArrayList<ServiceCountryCallMode>();
	}

	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				// 복호화
				ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
				// If decryptString throws, or returns text that is not a JSON object, parse
				// returns false with retCode still -1.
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
					if (jObj.containsKey("update_contents")) {
						JSONArray jArray = (JSONArray) jObj.get("update_contents");
						// Each array element must be a JSON object; a missing key leaves that
						// ServiceCountryCallMode field at its own default. Entries append to list,
						// which is not cleared between calls.
						for (int i = 0; i < jArray.size(); ++i) {
							JSONObject jSubObj = (JSONObject) jArray.get(i);
							ServiceCountryCallMode serviceCountry = new ServiceCountryCallMode();
							if (jSubObj.containsKey("sni")) {
								serviceCountry.serviceNationId = (String) jSubObj.get("sni");
							}
							if (jSubObj.containsKey("spi")) {
								serviceCountry.serviceProductId = (String) jSubObj.get("spi");
							}
							if (jSubObj.containsKey("ccd")) {
								serviceCountry.callTypeCode = (String) jSubObj.get("ccd");
							}
							if (jSubObj.containsKey("ra")) {
								serviceCountry.roundAboutNum = (String) jSubObj.get("ra");
							}
							if (jSubObj.containsKey("rar")) {
								serviceCountry.roundAboutRoamingNum = (String) jSubObj.get("rar");
							}
							if (jSubObj.containsKey("yn")) {
								serviceCountry.useYn = (String) jSubObj.get("yn");
							}
							list.add(serviceCountry);
						}
					}
				}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
