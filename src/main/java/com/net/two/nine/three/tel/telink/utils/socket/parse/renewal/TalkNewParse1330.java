/*
 * Handles the initial message reply for any ret_code above -2. It first saves the user's own
 * profile fields to the "TALK" shared preferences. It then reads accept_time and is_last and
 * builds a full MsgInfo for each message_list entry, covering sender, content, time, group,
 * counts, temp values and image sizes. The constructor's Context is used only for that preference
 * write. parse returns false on null, empty or malformed input, and true otherwise.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import android.content.Context;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 초기 메세지 응답.
 */
public class TalkNewParse1330 extends Parse
{
	//data
	public long acceptTime = 0;
	public ArrayList<MsgInfo> msgList = new ArrayList<MsgInfo>();
	/**
	 * "3" is kept when the reply has no is_last key, just as acceptTime stays 0 when accept_time
	 * is missing.
	 */
	public String isLast = "3";
	//=======================================================================
	
	private Context mContext = null;
	
	/**
	 * A null context is allowed and only skips the preference write.
	 */
	public TalkNewParse1330(Context context)
	{
		mContext = context;
	}
	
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
			// ret_code 가 -2 보다 크면 데이터 처리
			if(retCode > -2)
			{
				// 내 프로필 정보 저장
				if(mContext != null)
				{
					SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit();
					if(jObj.containsKey("nick_name")) { editor.putString("MY_PROFILE_NAME", (String)jObj.get("nick_name")); }
					if(jObj.containsKey("state_message")) { editor.putString("MY_PROFILE_MESSAGE", (String)jObj.get("state_message")); }
					if(jObj.containsKey("search_id")) { editor.putString("SEARCH_ID", (String)jObj.get("search_id")); }
					if(jObj.containsKey("sync_ver")) { editor.putString("SYNC_VER", (String)jObj.get("sync_ver")); }
					// commit writes synchronously, before the message list is read, so the profile
					// stays saved even if a later message entry fails to cast. A failing cast
					// among these four keys throws before commit, and then none of them are saved.
					editor.commit();
				}
				
				// acceptTime.
				if(jObj.containsKey("accept_time"))	{ acceptTime = transStringToLong((String)jObj.get("accept_time")); }
				// isLast.
				if(jObj.containsKey("is_last"))	{ isLast = (String)jObj.get("is_last"); } 
				// msgList.
				if(jObj.containsKey("message_list"))
				{
					JSONArray jMsgArray = (JSONArray)jObj.get("message_list");				
					for(int i=0; i<jMsgArray.size();i++)
					{
						MsgInfo	msgInfo = new MsgInfo();
						JSONObject jMsgSubObj = (JSONObject)jMsgArray.get(i);
						// The same msg_id is copied into both the message id and the check id.
						if(jMsgSubObj.containsKey("msg_id"))	{ msgInfo.setMsgId((String)jMsgSubObj.get("msg_id")); msgInfo.setCheckMsgId((String)jMsgSubObj.get("msg_id"));}
						if(jMsgSubObj.containsKey("msg_type"))	{ msgInfo.setMsgType(transStringToInteger((String)jMsgSubObj.get("msg_type"))); }
						if(jMsgSubObj.containsKey("sender_id"))	{ msgInfo.setSenderId((String)jMsgSubObj.get("sender_id")); }
						if(jMsgSubObj.containsKey("msg_content"))	{ msgInfo.setMsgContent((String)jMsgSubObj.get("msg_content")); }
						if(jMsgSubObj.containsKey("reg_date"))	{ msgInfo.setMsgTime(transStringToLong((String)jMsgSubObj.get("reg_date"))); }
						if(jMsgSubObj.containsKey("group_id"))	{ msgInfo.setGroupId((String)jMsgSubObj.get("group_id")); }
						// Counts absent from an entry are not set to -1 here, so they keep
						// MsgInfo's own defaults.
						if(jMsgSubObj.containsKey("send_count"))	{ msgInfo.setSendCount(transStringToInteger((String)jMsgSubObj.get("send_count"))); }
						if(jMsgSubObj.containsKey("receive_count"))	{ msgInfo.setReceiveCount(transStringToInteger((String)jMsgSubObj.get("receive_count"))); }
						if(jMsgSubObj.containsKey("read_count"))	{ msgInfo.setReadCount(transStringToInteger((String)jMsgSubObj.get("read_count"))); }
						if(jMsgSubObj.containsKey("temp_1"))	{ msgInfo.setTemp1((String)jMsgSubObj.get("temp_1")); }
						if(jMsgSubObj.containsKey("temp_2"))	{ msgInfo.setTemp2((String)jMsgSubObj.get("temp_2")); }
						if(jMsgSubObj.containsKey("temp_3"))	{ msgInfo.setTemp3((String)jMsgSubObj.get("temp_3")); }
						if(jMsgSubObj.containsKey("thumb_width"))	{ msgInfo.setThumbWidth((String)jMsgSubObj.get("thumb_width")); }
						if(jMsgSubObj.containsKey("thumb_height"))	{ msgInfo.setThumbHeight((String)jMsgSubObj.get("thumb_height")); }
						if(jMsgSubObj.containsKey("ori_width"))	{ msgInfo.setOriWidth((String)jMsgSubObj.get("ori_width")); }
						if(jMsgSubObj.containsKey("ori_height"))	{ msgInfo.setOriHeight((String)jMsgSubObj.get("ori_height")); }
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
