/*
 * Reads retCode and the receiver id from a room invite style reply. receiverId stays an empty
 * string when receiver_id is absent, and a non-string value there makes parse return false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1730, 무전 대화방 초대/인용 등록/인용 취소
public class WalkieTalkiePacket1730 extends Parse {
	
	/**
	 * Starts empty rather than null, so callers can compare it without a null check.
	 */
	public String receiverId = "";
	
	@Override
	public boolean parse(String parseData) {
		boolean result = false;

		if (parseData != null && parseData.equals("") == false) {
			JSONParser jParse =  new JSONParser();
			JSONObject jObj = null;
			try   {
				jObj = (JSONObject) jParse.parse(parseData.trim());

				// 결과 동작  코드
				if (jObj.containsKey("ret_code") == true)
					retCode = (long) jObj.get("ret_code");	
				if (jObj.containsKey("receiver_id") == true)
					receiverId = (String) jObj.get("receiver_id");
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	
}
