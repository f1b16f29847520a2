/*
 * Parses the encrypted rate response into header strings and a list of RateInfo rows. After
 * decryption and parsing, a ret_code of 1 lets it read pay_id, sub_ctr, loc_ctr and update_ver. It
 * then builds one RateInfo per update_contents element from the keys uni, spi, lr, mr, lfs, mfs,
 * ir, ifs and yn. locCtr has to be set before the rows are read because it feeds the WD9999
 * substitution.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 이용 요금 정보
public class GlobalParse3320 extends GlobalParse {

	public String payId = "";
	public String subCtr = "";
	public String locCtr = "";
	public String updateVer = "";

	public List<RateInfo> list;

	public GlobalParse3320() {
		list = new ArrayList<RateInfo>();
	}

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
					if (jObj.containsKey("pay_id")) {
						payId = (String) jObj.get("pay_id");
					}
					if (jObj.containsKey("sub_ctr")) {
						subCtr = (String) jObj.get("sub_ctr");
					}
					// Read before update_contents so the substitution below uses this response's
					// value; with no loc_ctr it is still empty and WD9999 becomes just 0004.
					if (jObj.containsKey("loc_ctr")) {
						locCtr = (String) jObj.get("loc_ctr");
					}
					if (jObj.containsKey("update_ver")) {
						updateVer = (String) jObj.get("update_ver");
					}
					if (jObj.containsKey("update_contents")) {
						JSONArray jArray = (JSONArray) jObj.get("update_contents");
						for (int i = 0; i < jArray.size(); ++i) {
							JSONObject jSubObj = (JSONObject) jArray.get(i);
							RateInfo rateInfo = new RateInfo();
							if (jSubObj.containsKey("uni")) {
								// The key here is uni, while the country parsers read nui.
								rateInfo.nationUniqueId = (String) jSubObj.get("uni");
							}
							if (jSubObj.containsKey("spi")) {
								rateInfo.serviceProductId = (String) jSubObj.get("spi");
							}
							// WD9999 는 지역 국가 코드 + "0004" 로 대체
							if (rateInfo.serviceProductId.equals("WD9999")) {
								// For example, loc_ctr "82" turns WD9999 into "820004".
								rateInfo.serviceProductId = locCtr+"0004";
							}
							if (jSubObj.containsKey("lr")) {
								rateInfo.landlineRate = (String) jSubObj.get("lr");
							}
							if (jSubObj.containsKey("mr")) {
								rateInfo.mobileRate = (String) jSubObj.get("mr");
							}
							if (jSubObj.containsKey("lfs")) {
								rateInfo.landlineFreeState = (String) jSubObj.get("lfs");
							}
							if (jSubObj.containsKey("mfs")) {
								rateInfo.mobileFreeState = (String) jSubObj.get("mfs");
							}
							if (jSubObj.containsKey("ir")) {
								rateInfo.ipLineRate = (String) jSubObj.get("ir");
							}
							if (jSubObj.containsKey("ifs")) {
								rateInfo.ipLineFreeState = (String) jSubObj.get("ifs");
							}
							if (jSubObj.containsKey("yn")) {
								rateInfo.useYn = (String) jSubObj.get("yn");
							}
							// Rows append to list in array order; the list is not cleared, so
							// reusing an instance keeps earlier rows.
							list.add(rateInfo);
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
