/*
 * Parses the reply shared by three conversation requests. When ret_code is positive, it copies
 * update_date, start_msg_id, start_time, receiver_id and is_group as strings. It also turns each
 * message_list entry into a MsgInfo holding the message id and its send, receive and read counts.
 * parse returns false on null, empty or malformed input, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 대화정보 요청 응답.<br>
 * 대화정보 추가 요청 응답<br>
 * 메세지 갱신 응답
 */
public class TalkNewParse1325_1326_1328 extends Parse
{	
	//data
	public String updateDate = null;
	/**
	 * Never cleared by parse, so reusing an instance for a second reply adds to the first reply's
	 * messages.
	 */
	public ArrayList<MsgInfo> msgList = new ArrayList<MsgInfo>();
	public String startMsgId = null;
	public String startTime = null;
	public String receiverId = null;
	public String isGroup = null;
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
			// With ret_code 0 or below, every data field keeps its default but parse still returns
			// true, so callers read retCode to tell success apart.
			if(retCode > 0)
			{
				// updateDate.
				if(jObj.containsKey("update_date"))	{ updateDate = (String)jObj.get("update_date"); }
				// startMsgId.
				if(jObj.containsKey("start_msg_id"))	{ startMsgId = (String)jObj.get("start_msg_id"); }
				// startTime.
				if(jObj.containsKey("start_time"))	{ startTime = (String)jObj.get("start_time"); }
				// receiverId.
				if(jObj.containsKey("receiver_id")) { receiverId = (String)jObj.get("receiver_id"); }
				// isGroup.
				if(jObj.containsKey("is_group")) { isGroup = (String)jObj.get("is_group"); }
	
				// msgList.
				if(jObj.containsKey("message_list"))
				{
					JSONArray jMsgArray = (JSONArray)jObj.get("message_list");				
					for(int i=0; i<jMsgArray.size();i++)
					{
						MsgInfo	msgInfo = new MsgInfo();
						JSONObject jMsgSubObj = (JSONObject)jMsgArray.get(i);
						if(jMsgSubObj.containsKey("msg_id"))	{ msgInfo.setMsgId((String)jMsgSubObj.get("msg_id")); }
						// A missing count is stored as -1 rather than left to MsgInfo's own
						// default; {"msg_id":"m1","read_count":"2"} gives send -1, receive -1, and
						// read taken from "2".
						if(jMsgSubObj.containsKey("send_count"))	{ msgInfo.setSendCount(transStringToInteger((String)jMsgSubObj.get("send_count"))); }
						else msgInfo.setSendCount(-1);
						if(jMsgSubObj.containsKey("receive_count"))	{ msgInfo.setReceiveCount(transStringToInteger((String)jMsgSubObj.get("receive_count"))); }
						else msgInfo.setReceiveCount(-1);
						if(jMsgSubObj.containsKey("read_count"))	{ msgInfo.setReadCount(transStringToInteger((String)jMsgSubObj.get("read_count"))); }
						else msgInfo.setReadCount(-1);
						msgList.add(msgInfo);
					}
				} // ret msgList
			}
		
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
