package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 거래소 1052 Parse class 
 */
public class TalkNewParse1052 extends Parse {

	/**
	 * unique id
	 */
	public String uniqueId =  null;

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
			JSONObject jObjRet = (JSONObject)jParse.parse(parseData.trim());

			if (jObjRet.containsKey("ret_code"))
		    	retCode = (long)jObjRet.get("ret_code");
			// uniqueId stays null unless the code is positive and unique_id is present.
			if (retCode > 0) {

				if(jObjRet.containsKey("unique_id")){
					uniqueId = (String)jObjRet.get("unique_id");
				}


			}
		} catch (Exception e) {
			isSuccess = false;
		}
		
		return isSuccess;
	}
}
