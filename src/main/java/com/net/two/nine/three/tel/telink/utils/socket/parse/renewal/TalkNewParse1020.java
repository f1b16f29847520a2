package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 거래소 1020 Parse class
 */
public class TalkNewParse1020 extends Parse{
	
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
	 * emoticon 버전 정보
	 */
	public String emoticonVersion = null;
	/**
	 * emoticon 정보 list
	 * @see #emoticonVersion
	 */
	public ArrayList<EmoticonTabInfo> emoticonList = new ArrayList<EmoticonTabInfo>();
	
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
			
			// retCode stays -1 without ret_code, which skips every field below while parse still
			// returns true.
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

				if(jObject.containsKey("emo_version"))
					emoticonVersion = (String)jObject.get("emo_version");

				// A present but null emo_list is tolerated by the null check. A non-array
				// emo_list, or a non-object element, throws and returns false.
				if(jObject.containsKey("emo_list")){
					JSONArray emoList = (JSONArray)jObject.get("emo_list");
					if(emoList != null){
						for(int i = 0 ; i < emoList.size() ; i++){
							EmoticonTabInfo emo = new EmoticonTabInfo();
							emo.parse((JSONObject)emoList.get(i));
							// Appended, so reusing the instance accumulates emoticon tabs from
							// earlier calls.
							emoticonList.add(emo);
						}
					}
				}
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		
		return isSuccess;
	}
}
