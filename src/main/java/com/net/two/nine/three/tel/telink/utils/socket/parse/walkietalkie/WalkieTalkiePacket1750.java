/*
 * Reads only retCode and room_id from a reply named as a message list query; roomId stays empty
 * when the key is missing, and parse returns true for any JSON object.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1750 : 무전 대화목록 조회
public class WalkieTalkiePacket1750 extends Parse {

	public String roomId = "";
	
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
				// A non-string room_id fails the cast, which leaves retCode set and returns false.
				if (jObj.containsKey("room_id") == true)
					roomId = (String) jObj.get("room_id");				
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	
}
