/*
 * Reads retCode and msg_seq from a JSON reply. msgSeq stays 0 when msg_seq is missing, and a
 * quoted or fractional msg_seq fails the long cast, so parse returns false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class WalkieTalkiePacketBase extends Parse {

	public long msgSeq = 0;
	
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
				if (jObj.containsKey("msg_seq") == true)
					msgSeq = (long) jObj.get("msg_seq");				
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	
}
