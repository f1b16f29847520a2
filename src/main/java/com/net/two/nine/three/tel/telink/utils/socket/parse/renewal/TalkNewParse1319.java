/*
 * Collects the non-empty msg_id of each object in the msg_ids array into msgIds when ret_code is
 * positive. parse returns false on null, empty or malformed input, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 메세지 전송.
 */
public class TalkNewParse1319 extends Parse
{	
	//data
	public ArrayList<String>	msgIds = new ArrayList<String>();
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
				// msg_ids
				
				if(jObj.containsKey("msg_ids"))
				{
					// msgIds is never cleared here, so a second parse on the same instance appends
					// to the first reply's ids.
					JSONArray	jMsgIds = (JSONArray)jObj.get("msg_ids");
					for(int i=0; i<jMsgIds.size(); i++)
					{
						String msgId = "";
						JSONObject	jFrSubObj = (JSONObject)jMsgIds.get(i);
						if(jFrSubObj.containsKey("msg_id"))
						{
							msgId = (String)jFrSubObj.get("msg_id");
						}
						// An entry with no msg_id, or with a JSON null or "" value, adds nothing;
						// {"msg_ids":[{"msg_id":"a"},{}]} yields just ["a"].
						if(!TextUtils.isEmpty(msgId)) msgIds.add(msgId);
					}
				} // ret msgIds.
			}
			
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
