/*
 * Reads an encrypted response listing service countries. The body is decrypted by ARIACipher keyed
 * with DefineClientInfo.ARIA_KEY, then parsed as a JSON object. When ret_code is 1 it keeps
 * update_type and update_ver as strings and turns each update_contents element into a
 * ServiceCountry, copying sni, nui, aci and yn. parse returns true once decryption and parsing
 * succeed, whatever retCode holds.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountry;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 국가 배포
public class GlobalParse3310UT0006 extends GlobalParse {

	public String updateType = "";
	public String updateVer = "";
	
	public List<ServiceCountry> list;

	public GlobalParse3310UT0006() {
		list = new ArrayList<ServiceCountry>();
	}

	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				// 복호화
				ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
				// Trimming is done twice, on the raw input before decryption and on the decrypted
				// text, so whitespace around the JSON is dropped before parsing.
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
						// update_ver must arrive as a JSON string; a number would throw
						// ClassCastException and make parse return false.
						updateVer = (String) jObj.get("update_ver");
					}
					if (jObj.containsKey("update_contents")) {
						JSONArray jArray = (JSONArray) jObj.get("update_contents");
						for (int i = 0; i < jArray.size(); ++i) {
							JSONObject jSubObj = (JSONObject) jArray.get(i);
							ServiceCountry serviceCountry = new ServiceCountry();
							if (jSubObj.containsKey("sni")) {
								serviceCountry.serviceNationId = (String) jSubObj.get("sni");
							}
							if (jSubObj.containsKey("nui")) {
								serviceCountry.nationUniqueId = (String) jSubObj.get("nui");
							}
							if (jSubObj.containsKey("aci")) {
								serviceCountry.accountId = (String) jSubObj.get("aci");
							}
							if (jSubObj.containsKey("yn")) {
								serviceCountry.useYn = (String) jSubObj.get("yn");
							}
							// Entries append to list in array order, and the list is not cleared
							// between calls.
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
