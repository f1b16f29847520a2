/*
 * Turns a plain, unencrypted JSON response into version numbers and a list of per-country rate
 * versions. parse trims and parses the text and copies ret_code into retCode. Only when that
 * equals 1 does it read sni_ver, spi_ver, ei_ver, app_ver and the ri_ver array. A true result
 * means the text parsed as a JSON object, not that the server reported success, so callers check
 * retCode as well.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.info.global.RateVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 패키치 버전 정보 얻기
public class GlobalParse3300 extends GlobalParse {

	public long sniVer = 0;
	public long spiVer = 0;
	public long eiVer = 0;
	public String appVer = "";

	public List<RateVersion> rateList;

	public GlobalParse3300() {
		rateList = new ArrayList<RateVersion>();
	}

	/**
	 * Any exception, such as a non-object top level or a field of the wrong JSON type, is caught
	 * and gives false; fields assigned before the failure keep their values.
	 */
	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

				if (jObj.containsKey("ret_code")) {
					retCode = (long) jObj.get("ret_code");
				}

				// SUCCESS
				if (retCode == 1) {
					if (jObj.containsKey("sni_ver")) {
						sniVer = (long) jObj.get("sni_ver");
					}
					if (jObj.containsKey("spi_ver")) {
						spiVer = (long) jObj.get("spi_ver");
					}
					if (jObj.containsKey("ei_ver")) {
						eiVer = (long) jObj.get("ei_ver");
					}
					if (jObj.containsKey("app_ver")) {
						appVer = (String) jObj.get("app_ver");
					}
					if (jObj.containsKey("ri_ver")) {
						JSONArray jArray = (JSONArray) jObj.get("ri_ver");
						// Entries are appended to rateList, so a second parse on the same instance
						// keeps the first call's entries.
						for (int i = 0; i < jArray.size(); ++i) {
							JSONObject jSubObj = (JSONObject) jArray.get(i);
							RateVersion rateVersion = new RateVersion();
							if (jSubObj.containsKey("sub_ctr")) {
								rateVersion.subCtr = (String) jSubObj.get("sub_ctr");
							}
							if (jSubObj.containsKey("loc_ctr")) {
								rateVersion.locCtr = (String) jSubObj.get("loc_ctr");
							}
							if (jSubObj.containsKey("pay_id")) {
								rateVersion.payId = (String) jSubObj.get("pay_id");
							}
							if (jSubObj.containsKey("update_ver")) {
								// json-simple yields integral numbers as Long, so update_ver must
								// be a JSON number here; a quoted value throws ClassCastException
								// and parse returns false.
								rateVersion.updateVer = (long) jSubObj.get("update_ver");
							}
							rateList.add(rateVersion);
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
