/*
 * Reads the send, receive and read counts for one message from a JSON reply whose ret_code is
 * positive.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1310_1315 extends Parse {
	
	public String msgID        = "";
	/**
	 * Each count starts at -1 and keeps it when its key is absent or the code is not positive,
	 * which keeps that case apart from a reported zero.
	 */
	public int sendCount       = -1;
	public int receiveCount    = -1;
	public int readCount       = -1;
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());
			if(jObj.containsKey("ret_code"))
				retCode = (Long)jObj.get("ret_code");
			// A missing ret_code leaves the retCode from before this call in charge of this check.
			if(retCode>0){
				if(jObj.containsKey("msg_id"))
					msgID = (String)jObj.get("msg_id");
		 		if(jObj.containsKey("send_count"))
		 			sendCount = transStringToInteger((String)jObj.get("send_count"));
		 		if(jObj.containsKey("receive_count"))
		 			receiveCount = transStringToInteger((String)jObj.get("receive_count"));
		 		if(jObj.containsKey("read_count"))
		 			readCount = transStringToInteger((String)jObj.get("read_count"));
			}
			ret = true;
		} catch (Exception e) {}
		return ret;
	}
}
