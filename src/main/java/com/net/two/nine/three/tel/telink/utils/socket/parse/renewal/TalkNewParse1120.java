/*
 * Reads up to three virtual numbers from a reply, each split into a country part and a number
 * part. After ret_code is read into retCode, a positive code makes each present v_number_N key go
 * through the same split; absent keys leave their pair null.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1120 extends Parse
{
	public String vNumber1 = null;				// #가 구분자로 사용 countrycode#vNumber
	public String vNumber2 = null;				// #가 구분자로 사용 countrycode#vNumber
	public String vNumber3 = null;				// #가 구분자로 사용 countrycode#vNumber
	
	/**
	 * Country part of the matching vNumber field, or KOR when the value does not split into
	 * exactly two parts.
	 */
	public String vNumber1Ctr = null;
	public String vNumber2Ctr = null;
	public String vNumber3Ctr = null;
	
	public TalkNewParse1120()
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
				if (aJObj.containsKey("v_number_1") == true)
				{
					String tmp = (String)aJObj.get("v_number_1");
					
					String[] tList = tmp.split("#");
					// Exactly two parts are needed: "KOR#0101234" gives country KOR and number
					// 0101234, while "0101234" or "a#b#c" keep the whole string as the number with
					// country KOR.
					if (tList.length == 2)
					{
						vNumber1Ctr	= tList[0]; 		// contry code
						vNumber1	= tList[1]; 		// number
					}
					else
					{
						vNumber1Ctr = "KOR";
						vNumber1 	= tmp;
					}
				}
				
				if (aJObj.containsKey("v_number_2") == true)
				{
					String tmp = (String)aJObj.get("v_number_2");
					
					// split drops trailing empty parts, so "USA#" yields one part and is stored
					// whole with country KOR.
					String[] tList = tmp.split("#");
					if (tList.length == 2)
					{
						vNumber2Ctr	= tList[0]; 		// contry code
						vNumber2	= tList[1]; 		// number
					}
					else
					{
						vNumber2Ctr = "KOR";
						vNumber2 	= tmp;
					}
				}
				
				if (aJObj.containsKey("v_number_3") == true)
				{
					String tmp = (String)aJObj.get("v_number_3");
					
					String[] tList = tmp.split("#");
					if (tList.length == 2)
					{
						vNumber3Ctr	= tList[0]; 		// contry code
						vNumber3	= tList[1]; 		// number
					}
					else
					{
						vNumber3Ctr = "KOR";
						vNumber3 	= tmp;
					}
				}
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
