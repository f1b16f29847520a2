/*
 * Copies three alert strings, friend_alert, group_alert and mypage_alert, from a reply into public
 * fields, only when ret_code is positive; values are kept as strings without conversion.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1125 extends Parse
{
	/**
	 * Each stays null when its key is absent or retCode is not positive.
	 */
	public String friendAlert = null;
	public String groupAlert = null;
	public String myPageAlert = null;
	
	public TalkNewParse1125()
	{
		super();
	}
	
	@Override
	public boolean parse(String aParseData)
	{
		boolean aRet = false;
		
		if (aParseData == null || aParseData.equals("") == true)
		{
			return aRet;
		}
		
		JSONParser aJParse = new JSONParser();
		
		try
		{
			JSONObject aJObj = (JSONObject)aJParse.parse(aParseData.trim());
			
			if (aJObj.containsKey("ret_code") == true)
			{
				retCode = (Long)aJObj.get("ret_code");
			}
			
			if (retCode > 0)
			{
				if (aJObj.containsKey("friend_alert") == true)
				{
					friendAlert	= (String)aJObj.get("friend_alert");
				}
				
				if (aJObj.containsKey("group_alert") == true)
				{
					groupAlert	= (String)aJObj.get("group_alert");
				}
				
				if (aJObj.containsKey("mypage_alert") == true)
				{
					myPageAlert	= (String)aJObj.get("mypage_alert");
				}
			}
			
			// True means the text parsed, even if retCode blocked every field.
			aRet = true;
		}
		catch (Exception e)
		{
			return aRet;
		}
		
		return aRet;
	}
}
