/*
 * Parses the initial or gap conversation reply. With a positive ret_code, it copies the paging
 * strings and builds one MsgInfo per message_list entry, holding the id and three counts. It also
 * builds one FRelationInfo per user_list entry, holding that user's id and last read and receive
 * times. Both lists keep reply order, and messages are read before users. parse returns false on
 * null, empty or malformed input, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 대화정보 초기 요청 응답.<br>
 * 대화정보 중갭 요청 응답.
 */
public class TalkNewParse1329 extends Parse
{	
	//data
	public String updateDate = null;
	/**
	 * Both lists only grow: parse never clears them, so a second parse on the same instance
	 * appends to the first reply's entries.
	 */
	public ArrayList<MsgInfo> msgList = new ArrayList<MsgInfo>();
	public ArrayList<FRelationInfo> friendList = new ArrayList<FRelationInfo>();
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
			// With ret_code 0 or below, nothing beyond retCode is read, yet the method still
			// returns true.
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
						// Absent counts become -1 explicitly; an entry {"msg_id":"m1"} gives a
						// MsgInfo with all three counts at -1.
						if(jMsgSubObj.containsKey("send_count"))	{ msgInfo.setSendCount(transStringToInteger((String)jMsgSubObj.get("send_count"))); }
						else msgInfo.setSendCount(-1);
						if(jMsgSubObj.containsKey("receive_count"))	{ msgInfo.setReceiveCount(transStringToInteger((String)jMsgSubObj.get("receive_count"))); }
						else msgInfo.setReceiveCount(-1);
						if(jMsgSubObj.containsKey("read_count"))	{ msgInfo.setReadCount(transStringToInteger((String)jMsgSubObj.get("read_count"))); }
						else msgInfo.setReadCount(-1);
						msgList.add(msgInfo);
					}
				} // ret msgList

				// friendList.
				if(jObj.containsKey("user_list"))
				{
					JSONArray jUserArray = (JSONArray)jObj.get("user_list");				
					for(int i=0; i<jUserArray.size();i++)
					{
						FRelationInfo	friendInfo = new FRelationInfo();
						JSONObject jUserSubObj = (JSONObject)jUserArray.get(i);
						// The user_id value is stored as the FRelationInfo auth id. Unlike the
						// counts above, missing times are not defaulted here, so they keep
						// whatever FRelationInfo starts with.
						if(jUserSubObj.containsKey("user_id"))	{ friendInfo.setAuthId((String)jUserSubObj.get("user_id")); }
						if(jUserSubObj.containsKey("last_read_time"))	{ friendInfo.setLastReadTime(transStringToLong((String)jUserSubObj.get("last_read_time"))); }
						if(jUserSubObj.containsKey("last_receive_time"))	{ friendInfo.setLastReceiveTime(transStringToLong((String)jUserSubObj.get("last_receive_time"))); }
						friendList.add(friendInfo);
					}
				} // ret friendList
			}
		
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
}
