/*
 * Reads only ret_code from a reply into the inherited retCode; parse returns true for any text
 * that parses as a JSON object, whatever the code.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1200 extends Parse
{
	public TalkNewParse1200()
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
				// A missing key leaves retCode at its previous value.
				retCode = (Long)aJObj.get("ret_code");
			}
			
			aRet = true;
		}
		catch (Exception e)
		{
			return aRet;
		}
		
		return aRet;
	}
}
