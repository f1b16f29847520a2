/*
 * Reads the server's answer for a sent message (its id, type, registration time and send count),
 * taken only when ret_code is positive.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1300 extends Parse {
	
	public String msgID    = "";
	public long regDate    = 0;
	public int sendCount   = 0;
	public int msgType     = 0;
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());
			// A missing ret_code leaves retCode as it was, so on a fresh instance the fields keep
			// their empty or zero starting values unless that earlier value was positive.
			if(jObj.containsKey("ret_code"))
				retCode = (Long)jObj.get("ret_code");
			if(retCode>0){
				if(jObj.containsKey("msg_id"))
					msgID = (String)jObj.get("msg_id");
				if(jObj.containsKey("msg_type"))
					msgType = transStringToInteger((String)jObj.get("msg_type"));
				if(jObj.containsKey("reg_date"))
					regDate = transStringToLong((String)jObj.get("reg_date"));
		 		if(jObj.containsKey("send_count"))
		 			sendCount = transStringToInteger((String)jObj.get("send_count"));
			}
			ret = true;
		} catch (Exception e) {}
		return ret;
	}
}
