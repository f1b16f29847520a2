package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 거래소 1010,1060 Parse class 
 */
public class TalkNewParse1010_1060 extends Parse {

	/**
	 * TCP로 로그인 시도 시 필요한 세션 값.
	 */
	public String sessionId = null;
	/**
	 * @see #sessionId
	 * 로그인 시 입력하는 AID 값은 RSA 공개키 방식으로 암호화 하며, 여기서는 두 값이 이때 필요하다는 것을 알림.
	 */	
	public String modulus = null;
	/**
	 * @see #sessionId
	 */
	public String exponent = null;
	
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
			JSONObject jObject = (JSONObject)jParse.parse(parseData.trim());
			
			// If ret_code is absent, retCode keeps its prior value, which starts at -1, so nothing
			// else is read.
			if (jObject.containsKey("ret_code"))
		    	retCode = (long)jObject.get("ret_code");
			//1 = 성공, 음수값 = 실패
			if (retCode > 0) {
				if(jObject.containsKey("session_id"))
					sessionId = (String)jObject.get("session_id");

				if(jObject.containsKey("modulus"))
					modulus = (String)jObject.get("modulus");

				if(jObject.containsKey("exponent"))
					exponent = (String)jObject.get("exponent");
			}
		} catch (Exception e) {
			// A non-integer ret_code or a non-string field throws here, and sessionId, modulus or
			// exponent may already be set.
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
}
