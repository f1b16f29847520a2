/*
 * Parses one JSON reply that describes a single friend into a new FRelationInfo, exposed through
 * the public field. The Context overload stores the context and then runs the same parse. The
 * stored context supplies a localized default user name, which a nick_name in the reply replaces.
 * Parsing goes ahead when ret_code is positive or exactly -507, and unlike the friend-list parser
 * it does no country or phone correction.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import android.content.Context;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.StringUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1210_1225_1230 extends Parse {
	public FRelationInfo fRelationInfo = null;
	private Context context = null;
	
	/**
	 * The context stays on the instance, so later parse(String) calls also get the default name.
	 */
	public boolean parse(String parseData, Context c){
		context = c;
		return parse(parseData);
	}
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj1 = (JSONObject)jParse.parse(parseData.trim());
			// Without ret_code in the reply, retCode keeps whatever value it held before this
			// call.
			if(jObj1.containsKey("ret_code"))
				retCode = (Long)jObj1.get("ret_code");
			
			// For any other code fRelationInfo is not replaced: it stays null on a fresh instance
			// or keeps the previous record, while parse still returns true.
			if(retCode>0 || retCode==-507){
				String value = "";
				fRelationInfo = new FRelationInfo();

				//1225에서 507이 return되면 위의 값들은 채워지지 않았으므로 default값을 설정한다.
				if(context!=null)
					fRelationInfo.setUserName(context.getResources().getString(R.string.cm_unknown));
				
				if(jObj1.containsKey("user_id"))
					fRelationInfo.setAuthId((String)jObj1.get("user_id"));
				if(jObj1.containsKey("phone_num"))
					fRelationInfo.setSyncPhoneNumber((String)jObj1.get("phone_num"));
				if(jObj1.containsKey("country"))
					fRelationInfo.setNationUniqueId((String)jObj1.get("country"));
				if(jObj1.containsKey("nick_name")){
					fRelationInfo.setNickName((String)jObj1.get("nick_name"));
					fRelationInfo.setUserName((String)jObj1.get("nick_name"));
				}
				if(jObj1.containsKey("state_name"))
					fRelationInfo.setStateMessage((String)jObj1.get("state_name"));
				if(jObj1.containsKey("img_check"))
					fRelationInfo.setImgCheckSum((String)jObj1.get("img_check"));
				// Same mapping as the friend list: "2" gives isDelete 1 and anything else 2;
				// relation_state and invite_state below fall back to 0 for unknown strings.
				if(jObj1.containsKey("is_new")){
					value = (String)jObj1.get("is_new");
					if(value.equals("2"))
						fRelationInfo.setIsDelete(1);
					else
						fRelationInfo.setIsDelete(2);
				}
				if(jObj1.containsKey("admin_level")){
			 		value = (String)jObj1.get("admin_level");
			 		fRelationInfo.setAdminLevel(StringUtil.transStringToInteger(value));
		 		}
				if(jObj1.containsKey("is_block")){
					value = (String)jObj1.get("is_block");
					if(value.equals("1"))
						fRelationInfo.setIsBlock(1);
					else
						fRelationInfo.setIsBlock(2);
		 		}
					if(jObj1.containsKey("relation_state")){
				 		value = (String)jObj1.get("relation_state");
				 		if(value.equals("1"))
				 			fRelationInfo.setRelationState(1);
				 		else if(value.equals("2"))
				 			fRelationInfo.setRelationState(2);
				 		else if(value.equals("3"))
				 			fRelationInfo.setRelationState(3);
				 		else
				 			fRelationInfo.setRelationState(0);
				 	}
					if(jObj1.containsKey("invite_state")){
				 		value = (String)jObj1.get("invite_state");
				 		if(value.equals("4"))
				 			fRelationInfo.setInviteState(4);
				 		else if(value.equals("5"))
				 			fRelationInfo.setInviteState(5);
				 		else
				 			fRelationInfo.setInviteState(0);
				 	}
				 	if(jObj1.containsKey("is_be_friend")){
				 		value = (String)jObj1.get("is_be_friend");
				 		if(value.equals("1"))
				 			fRelationInfo.setIsBeFriend(1);
				 		else
				 			fRelationInfo.setIsBeFriend(2);
				 	}
					if(jObj1.containsKey("is_favorites")){
				 		value = (String)jObj1.get("is_favorites");
				 		if(value.equals("1"))
				 			fRelationInfo.setIsFavorites(1);
				 		else
				 			fRelationInfo.setIsFavorites(2);
				 	}
					if(jObj1.containsKey("is_alarm_off")){
				 		value = (String)jObj1.get("is_alarm_off");
				 		if(value.equals("1"))
				 			fRelationInfo.setIsAlarmOff(1);
				 		else
				 			fRelationInfo.setIsAlarmOff(2);
				 	}
				}
			
			ret = true;
		} catch (Exception e) {}
		return ret;
	}	
}
