/*
 * Reads one message's send, receive and read counts, plus one user's last read and receive times,
 * from a single JSON object into public fields. There is no ret_code gate. parse returns true when
 * the whole object converts, and false on null, empty or malformed input.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 본인 대화 수 응답.
 */
public class TalkNewParse1320 extends Parse
{	
	//data
	public String msgId = "";
	/**
	 * -1 in a count or time field means its key was absent, since each field is overwritten only
	 * when its key is present.
	 */
	public int sendCount = -1;
	public int receiveCount = -1;
	public int readCount = -1;
	public String userId = "";
	public long lastReadTime = -1;
	public long lastReceiveTime = -1;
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
			// msgId.
			if(jObj.containsKey("msg_id"))	{ msgId = (String)jObj.get("msg_id"); }
			// sendCount.
			if(jObj.containsKey("send_count"))	{ sendCount = transStringToInteger((String)jObj.get("send_count")); }
			// receiveCount.
			if(jObj.containsKey("receive_count"))	{ receiveCount = transStringToInteger((String)jObj.get("receive_count")); }
			// readCount.
			if(jObj.containsKey("read_count"))	{ readCount = transStringToInteger((String)jObj.get("read_count")); }
			// userId.
			if(jObj.containsKey("user_id"))	{ userId = (String)jObj.get("user_id"); }
			// lastReadTime.
			if(jObj.containsKey("last_read_time"))	{ lastReadTime = transStringToLong((String)jObj.get("last_read_time")); }
			// lastReceiveTime.
			if(jObj.containsKey("last_receive_time"))	{ lastReceiveTime = transStringToLong((String)jObj.get("last_receive_time")); }
		
			// Reached only if every present key held a string; a non-string value throws a
			// ClassCastException, which the catch turns into false.
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
