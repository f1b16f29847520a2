/*
 * Copies one incoming message from JSON into a MsgInfo created along with the instance. No
 * ret_code is read, so every key present is applied whatever the reply's status, and missing keys
 * leave the MsgInfo's current values in place.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1305 extends Parse {
	
	/**
	 * Allocated once, so parsing twice into the same instance lays the second reply over the first
	 * rather than starting clean.
	 */
	public MsgInfo msgInfo = new MsgInfo();
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());
			
			// The same msg_id fills both the message id and the check id.
			if(jObj.containsKey("msg_id")){
				msgInfo.setMsgId((String)jObj.get("msg_id"));
				msgInfo.setCheckMsgId((String)jObj.get("msg_id"));
			}
				
			if(jObj.containsKey("msg_type"))
				msgInfo.setMsgType(transStringToInteger((String)jObj.get("msg_type")));
			if(jObj.containsKey("sender_id"))
				msgInfo.setSenderId((String)jObj.get("sender_id"));
			if(jObj.containsKey("msg_content"))
				msgInfo.setMsgContent((String)jObj.get("msg_content"));
			// reg_date becomes the message time; the counts and the type go through the inherited
			// string converters, while the thumbnail and original sizes stay as strings.
			if(jObj.containsKey("reg_date"))
				msgInfo.setMsgTime(transStringToLong((String)jObj.get("reg_date")));
			if(jObj.containsKey("group_id"))
				msgInfo.setGroupId((String)jObj.get("group_id"));
			if(jObj.containsKey("send_count"))
				msgInfo.setSendCount(transStringToInteger((String)jObj.get("send_count")));
			if(jObj.containsKey("receive_count"))
				msgInfo.setReceiveCount(transStringToInteger((String)jObj.get("receive_count")));
			if(jObj.containsKey("read_count"))
				msgInfo.setReadCount(transStringToInteger((String)jObj.get("read_count")));
			if(jObj.containsKey("temp_1"))
				msgInfo.setTemp1((String)jObj.get("temp_1"));
			if(jObj.containsKey("temp_2"))
				msgInfo.setTemp2((String)jObj.get("temp_2"));
			if(jObj.containsKey("temp_3"))
				msgInfo.setTemp3((String)jObj.get("temp_3"));
			if(jObj.containsKey("thumb_width"))
				msgInfo.setThumbWidth((String)jObj.get("thumb_width"));
			if(jObj.containsKey("thumb_height"))
				msgInfo.setThumbHeight((String)jObj.get("thumb_height"));
			if(jObj.containsKey("ori_width"))
				msgInfo.setOriWidth((String)jObj.get("ori_width"));
			if(jObj.containsKey("ori_height"))
				msgInfo.setOriHeight((String)jObj.get("ori_height"));
			
			ret = true;
		} catch (Exception e) {}
		return ret;
	}
	
}
