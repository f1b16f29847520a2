package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import android.text.TextUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * In-App    영수증 검증 관련 
 *
 */
public class InAppParse {
	/**
	 * 결제 결과.
	 */
	public String 	result 			= 	null;
	
	/**
	 * 주문번호. NULL 일경우 서버에 존재하지 않는 결제임.
	 */
	public String 	orderId 		= 	null;
	/**
	 * 활성 여부. t=true f=false
	 */
	public String 	active 			= 	null;

	/**
	 * 시간차 (단위:분). 새로 설치한 기기의 서버시간과 OrderID가 생성된 기기서버 시간의 시간차. +일 경우 서버시간이 이후 시간 , -일 경우 이전시간.
	 */
	public String 	timeGap 		= 	null;

	/**
	 * 서버 기준 당일 YYYYMMDD
	 */
	public String 	todayDate 		= 	null;

	/**
	 * OrderID의 인증 만료일자 YYYYMMDD
	 */
	public String 	expiredDate 	= 	null;

	/**
	 * 해당 파싱 Data를 Parse한다.
	 * @param resultString String Data
	 * @return Parsing 성공 : true , 실패 : false
	 */
	public boolean parse(String resultString) {
		boolean isSuccess = true;
		// Null and "" both return false before any JSON parsing happens.
		if (TextUtils.isEmpty(resultString))
			return false;
		
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jobRet_Code_Result = (JSONObject)jParse.parse(resultString.trim());
			// Every key is optional. A missing one leaves the field null, which orderId's doc
			// treats as a payment the server does not know.
			if(jobRet_Code_Result.containsKey("result")){
				result = (String)jobRet_Code_Result.get("result");
			}
		 
			if(jobRet_Code_Result.containsKey("order_id")){
				orderId = (String)jobRet_Code_Result.get("order_id");
			}
		 	if(jobRet_Code_Result.containsKey("active")){
		 		active = (String)jobRet_Code_Result.get("active");
		 	}
		 	if(jobRet_Code_Result.containsKey("time_gap")){
		 		// The cast requires time_gap to be a JSON string. A bare number throws, and parse
		 		// returns false.
		 		timeGap = (String)jobRet_Code_Result.get("time_gap");
		 	}
		 	if(jobRet_Code_Result.containsKey("today_date")){
		 		todayDate = (String)jobRet_Code_Result.get("today_date");
		 	}
		 	if(jobRet_Code_Result.containsKey("expired_date")){
		 		expiredDate = (String)jobRet_Code_Result.get("expired_date");
		 	}
		} catch (Exception e) {
			isSuccess = false;
		}		
		return isSuccess;
	}
}
