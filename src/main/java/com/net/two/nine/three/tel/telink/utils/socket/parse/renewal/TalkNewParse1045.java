/*
 * Builds a sorted list of LocationCityItem entries from a reply's "country_list". Each entry holds
 * its "country_code", a table from language to name, and a count. The language code given to the
 * constructor decides which name becomes each item's sort name. The array is read only when
 * "ret_code" is positive.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.info.LocationCityItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 거래소 1045 Parse class
 */
public class TalkNewParse1045 extends Parse {

	/**
	 * country_list 배열 객체
	 */
	public ArrayList<LocationCityItem> countryCityCodeList = new ArrayList<LocationCityItem>();

	/**
	 * 현재 설정된 언어정보
	 */
	private String strLangCd = "";

	/**
	 * 기본 생성자
	 * @param langCd 정렬 이름을 결정할 언어 코드
	 */
	public TalkNewParse1045(String langCd){
		strLangCd = langCd;
	}

	/**
	 * 해당 파싱 Data를 Parse한다.
	 * @param parseData String Data
	 * @return Parsing 성공 : true , 실패 : false
	 */
	@Override
	public boolean parse(String parseData) {
		boolean isSuccess = true;
		if (parseData == null || parseData.equals(""))
			return false;

		JSONParser jParse = new JSONParser();
		try {
			JSONObject jobRet_Code_Result = (JSONObject)jParse.parse(parseData.trim());
			if(jobRet_Code_Result.containsKey("ret_code")){
				retCode = (Long)jobRet_Code_Result.get("ret_code");   
			}
			if(retCode > 0 && jobRet_Code_Result.containsKey("country_list")){
				JSONArray jCtlArray = (JSONArray)jobRet_Code_Result.get("country_list");		
				for (int i = 0; i < jCtlArray.size(); i++) {
					LocationCityItem cityCode = new LocationCityItem();
					JSONObject jCtlSubObj = (JSONObject)jCtlArray.get(i);
					if(jCtlSubObj.containsKey("country_code")){
						cityCode.strUniqueId = (String)jCtlSubObj.get("country_code");
					}
					if(jCtlSubObj.containsKey("language_list")){
						JSONArray nameArray = (JSONArray)jCtlSubObj.get("language_list");
						for (int j = 0; j < nameArray.size(); j++) {
							JSONObject nameObj = (JSONObject)nameArray.get(j);
							// Entries lacking either key are skipped. When several entries share
							// the chosen language, the last one sets strSortName.
							if(nameObj.containsKey("language") && nameObj.containsKey("name")){
								String language = (String)nameObj.get("language");
								String cityName = (String)nameObj.get("name");
								cityCode.nameTable.put(language, cityName);
								//sort name은 현재 language setting에 따라서 결정된다.
								if(language.equals(strLangCd)){
									cityCode.strSortName = cityName;
								}
							}
						}
					}
					if(jCtlSubObj.containsKey("low_count")){
						// transStringToInteger gives -1 for null, blank or unparsable text: "12"
						// becomes 12, but " 12 " passes the blank check, fails parseInt and gives
						// -1. A numeric JSON value fails the String cast and ends parse as false.
						cityCode.iLowCnt = transStringToInteger((String)jCtlSubObj.get("low_count"));
					}
					countryCityCodeList.add(cityCode);
				}
				
				// The order comes from LocationCityItem's own comparison. If any element fails,
				// the sort is skipped and the list stays in array order.
				Collections.sort(countryCityCodeList);
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		
		return isSuccess;
	}
}
