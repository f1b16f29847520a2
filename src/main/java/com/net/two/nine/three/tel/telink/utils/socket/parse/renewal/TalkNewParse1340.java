/*
 * Reads the group id from the reply to a group message send, but only when ret_code is positive.
 * parse returns false on null, empty or malformed input, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 그룹 메세지 전송.
 */
public class TalkNewParse1340 extends Parse
{	
	//data
	public String groupId = null;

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
			// ret_code.
			if(jObj.containsKey("ret_code"))	{ retCode = (Long)jObj.get("ret_code"); }
			if(retCode > 0)
			{
				// groupId stays null when ret_code is 0 or below or the key is missing.
				if(jObj.containsKey("group_id"))	{ groupId = (String)jObj.get("group_id"); }
			}
			
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
