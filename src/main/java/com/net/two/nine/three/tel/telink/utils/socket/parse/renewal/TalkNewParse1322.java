/*
 * Reads one conversation's read-receipt reply from a single JSON object into public fields: the
 * receiver id, the group flag, the user id, and that user's last read and receive times. parse
 * returns false on null, empty or non-object text, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 메세지 읽은 수 전송.
 */
public class TalkNewParse1322 extends Parse
{	
	//data
	public String receiverId = null;
	/**
	 * is_group arrives as a string and is passed through transStringToInteger; -1 remains when the
	 * key is absent.
	 */
	public int isGroup = -1;
	/**
	 * receiverId stays null but userId stays "" when their keys are missing, so a caller checks
	 * each against its own default.
	 */
	public String userId = "";
	public long lastReceiveTime = -1;
	public long lastReadTime = -1;
	//=======================================================================
	
	@Override
	public boolean parse(String responseStr)
	{
		boolean result = false;
		if(responseStr == null || responseStr.equals("")) return result;
		JSONParser	jParse = new JSONParser();
		
		try
		{		
			JSONObject jObj = (JSONObject) jParse.parse(responseStr.trim());
			// receiverId.
			if(jObj.containsKey("receiver_id"))	{ receiverId = (String)jObj.get("receiver_id"); }
			// isGroup.
			if(jObj.containsKey("is_group"))	{ isGroup = transStringToInteger((String) jObj.get("is_group")); }
			// userId.
			if(jObj.containsKey("user_id"))	{ userId = (String)jObj.get("user_id"); }
			// lastReadTime.
			if(jObj.containsKey("last_read_time"))	{ lastReadTime = transStringToLong((String)jObj.get("last_read_time")); }
			// lastReceiveTime.
			if(jObj.containsKey("last_receive_time"))	{ lastReceiveTime = transStringToLong((String)jObj.get("last_receive_time")); }
			
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
