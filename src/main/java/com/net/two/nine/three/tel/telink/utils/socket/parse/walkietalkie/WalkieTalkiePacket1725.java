/*
 * Reads a server-pushed change in who is talking in a room. It takes the room and master ids,
 * single blocked, entering and leaving user strings, and a user_list array turned into
 * WalkieTalkieUserInfo entries. Each array element yields one entry whatever keys it has.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1725 : 무전 대화방 사용자 대화 상태 변경 (서버 -> 클라이언트)
public class WalkieTalkiePacket1725 extends Parse {
	
	public String roomId = "";
	public String masterId = "";
	public String blockUser = "";
	public String enterUser = "";
	public String outUser = "";
	/**
	 * Appended to on each parse call and never cleared here, so reusing one instance accumulates
	 * users from several replies.
	 */
	public ArrayList<WalkieTalkieUserInfo> userList = new ArrayList<WalkieTalkieUserInfo>();
	
	@Override
	public boolean parse(String parseData) {
		boolean result = false;

		if (parseData != null && parseData.equals("") == false) {
			JSONParser jParse =  new JSONParser();
			JSONObject jObj = null;
			try   {
				jObj = (JSONObject) jParse.parse(parseData.trim());

				// 결과 동작  코드
				if (jObj.containsKey("ret_code") == true)
					retCode = (long) jObj.get("ret_code");
				if (jObj.containsKey("room_id") == true)
					roomId = (String) jObj.get("room_id");
				if (jObj.containsKey("master_id") == true)
					masterId = (String) jObj.get("master_id");
				if (jObj.containsKey("block_user") == true)
					blockUser = (String) jObj.get("block_user");
				if (jObj.containsKey("enter_user") == true)
					enterUser = (String) jObj.get("enter_user");
				if (jObj.containsKey("out_user") == true)
					outUser = (String) jObj.get("out_user");
				// user_list -> auth_id, state
				if (jObj.containsKey("user_list") == true) {
					JSONArray jArray = (JSONArray) jObj.get("user_list");
					for (int i=0; i<jArray.size(); i++) {
						WalkieTalkieUserInfo userInfo = new WalkieTalkieUserInfo();
						JSONObject jSubObj = (JSONObject) jArray.get(i);
						// A missing auth_id leaves uniqueId null and a missing state leaves state
						// at 0, yet the entry is still added.
						if (jSubObj.containsKey("auth_id") == true) 
							userInfo.uniqueId = (String) jSubObj.get("auth_id");	
						if (jSubObj.containsKey("state") == true) {
							String temp = (String) jSubObj.get("state");
							// state is sent as a string, so "2" becomes 2. Text such as "on"
							// throws NumberFormatException, parse returns false, and users added
							// before it stay in userList.
							userInfo.state = Integer.parseInt(temp);
						}
						userList.add(userInfo);
					}
				}
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	
}
