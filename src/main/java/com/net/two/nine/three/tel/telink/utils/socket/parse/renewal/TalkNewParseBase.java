/*
 * Reads only ret_code from a JSON reply into the inherited retCode, and returns true once the text
 * parses as a JSON object, whether or not that key exists.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class  TalkNewParseBase extends Parse {
	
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
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}

}
