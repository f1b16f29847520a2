/*
 * Reads a JSON reply's "reason_list" array into WithdrawalItem entries, copying each element's
 * "key" and "name" into strCode and strContents. retCode starts at -1 and is set from "ret_code",
 * so the list is read only when the reply carries a positive code.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.info.WithdrawalItem;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 거래소 1037 Parse class
 */
public class TalkNewParse1037 extends Parse {

	/**
	 * reason_list
	 */
	public ArrayList<WithdrawalItem> items = new ArrayList<WithdrawalItem>();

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
			if(retCode > 0 && jobRet_Code_Result.containsKey("reason_list")){
				JSONArray jRsArray = (JSONArray)jobRet_Code_Result.get("reason_list");		
				for (int i = 0; i < jRsArray.size(); i++) {
					WithdrawalItem item = new WithdrawalItem();
					// Missing keys fall back to empty strings, so every element still adds an
					// item, even one with neither key.
					String key = "";
					String name = "";
					JSONObject jRsSubObj = (JSONObject)jRsArray.get(i);
					if(jRsSubObj.containsKey("key")){
						key = (String)jRsSubObj.get("key");
					}
					if(jRsSubObj.containsKey("name")){
						name = (String)jRsSubObj.get("name");
					}
					
					item.strCode = key;
					item.strContents = name;
					items.add(item);
				}
			}
		} catch (Exception e) {
			// Items added before a bad element stay in items.
			isSuccess = false;
		}
		
		return isSuccess;
	}
}
