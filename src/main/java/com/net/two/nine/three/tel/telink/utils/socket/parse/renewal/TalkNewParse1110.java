/*
 * Reads a reply holding six alert settings into int fields. ret_code goes to the inherited
 * retCode, and only a positive code lets the keys reply_me, page_shared, reply_tag, fr_page,
 * gr_page and gr_reply be converted with transStringToInteger. These keys lack the alert_ prefix
 * that TalkNewParse1080 uses for the same fields.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1110 extends Parse
{
	/**
	 * Each stays -1 when its key is absent or retCode is not positive.
	 */
	public int altReplyMe = -1;
	public int altPageShd = -1;
	public int altReplyTag = -1;
	public int altFrPage = -1;
	public int altGrPage = -1;
	public int altGrReply = -1;
	
	public TalkNewParse1110()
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
				if (aJObj.containsKey("reply_me") == true)
				{
					altReplyMe = transStringToInteger((String)aJObj.get("reply_me"));
				}
				
				if (aJObj.containsKey("page_shared") == true)
				{
					altPageShd = transStringToInteger((String)aJObj.get("page_shared"));
				}
				
				if (aJObj.containsKey("reply_tag") == true)
				{
					altReplyTag = transStringToInteger((String)aJObj.get("reply_tag"));
				}
				
				if (aJObj.containsKey("fr_page") == true)
				{
					altFrPage = transStringToInteger((String)aJObj.get("fr_page"));
				}
				
				if (aJObj.containsKey("gr_page") == true)
				{
					altGrPage = transStringToInteger((String)aJObj.get("gr_page"));
				}
				
				if (aJObj.containsKey("gr_reply") == true)
				{
					altGrReply = transStringToInteger((String)aJObj.get("gr_reply"));
				}
			}
			
			aRet = true;
		}
		catch (Exception e)
		{
			// Non-JSON text, a non-object root or a non-string value all end here with false.
			return aRet;
		}
		
		return aRet;
	}
}
