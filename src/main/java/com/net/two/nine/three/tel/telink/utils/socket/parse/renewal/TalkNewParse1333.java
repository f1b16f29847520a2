/*
 * Parses the per-user state of one message. When ret_code is positive, it reads msg_id and turns
 * each user_list entry into a MessageUserInfo, assigning the user id, state, receive time and read
 * time straight to its fields. parse returns false on null, empty or malformed input, and true
 * otherwise, including when ret_code is 0 or below and nothing else is read.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.info.MessageUserInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 메세지 사용자 상태 응답.
 */
public class TalkNewParse1333 extends Parse
{	
	//data
	public String msgId = null;
	/**
	 * Never cleared by parse, so a reused instance appends a second reply's users after the
	 * first's.
	 */
	public ArrayList<MessageUserInfo> msgUserList = new ArrayList<MessageUserInfo>();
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
				// msgId.
				if(jObj.containsKey("msg_id"))	{ msgId = (String)jObj.get("msg_id"); }
				// msgUserList.
				if(jObj.containsKey("user_list"))
				{
					JSONArray jMsgUserArray = (JSONArray)jObj.get("user_list");	
					for(int j=0; j<jMsgUserArray.size(); j++)
					{
						MessageUserInfo msgUserInfo = new MessageUserInfo();
						JSONObject jMsgUserSubObj = (JSONObject)jMsgUserArray.get(j);
						if(jMsgUserSubObj.containsKey("user_id")) { msgUserInfo.authId = (String)jMsgUserSubObj.get("user_id"); }
						// A key missing from an entry leaves that MessageUserInfo field at its own
						// initial value.
						if(jMsgUserSubObj.containsKey("state")) { msgUserInfo.msgState = transStringToInteger((String)jMsgUserSubObj.get("state")); }
						if(jMsgUserSubObj.containsKey("receive_time")) { msgUserInfo.receiveTime = transStringToLong((String)jMsgUserSubObj.get("receive_time")); }
						if(jMsgUserSubObj.containsKey("read_time")) { msgUserInfo.readTime = transStringToLong((String)jMsgUserSubObj.get("read_time")); }
						msgUserList.add(msgUserInfo);
					}
				} // ret msgUserList
			}
				
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
