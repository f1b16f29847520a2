/*
 * Reads a JSON reply into a message id, registration time, send count and message type, alongside
 * the inherited retCode; a key that is absent leaves that field's prior value.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1975 : 문자 정보
public class TalkNewParse1975 extends Parse {

	public String msgId = null;				// 문자 id
	public long regDate = 0;				// 등록시간
	public int sendCount = 0;				// 전송 회수
	public int msgType = 0;					// 문자 타입

	@Override
	public boolean parse(String parseData) {
		boolean result = false;

		if (parseData != null && !parseData.equals("") == true) {
			JSONParser jParse =  new JSONParser();
			JSONObject jObj = null;
			try   {
				jObj = (JSONObject) jParse.parse(parseData.trim());

				// 결과 동작  코드
				if (jObj.containsKey("ret_code") == true)
					retCode = (long) jObj.get("ret_code");
				if (jObj.containsKey("msg_id") == true)
					msgId = (String) jObj.get("msg_id");
				if (jObj.containsKey("reg_date") == true)
					regDate = transStringToLong((String) jObj.get("reg_date"));
				if (jObj.containsKey("send_count") == true)
					sendCount = transStringToInteger((String) jObj.get("send_count"));
				if (jObj.containsKey("msg_type") == true)
					msgType = transStringToInteger((String) jObj.get("msg_type"));
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}

}
