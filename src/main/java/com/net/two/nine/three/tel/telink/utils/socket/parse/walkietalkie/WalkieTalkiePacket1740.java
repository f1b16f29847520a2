/*
 * Reads a room's member list sent by the server. It takes the room id, the master id, and a
 * user_list array in which each element becomes a WalkieTalkieUserInfo, with uniqueId from auth_id
 * and state parsed from a string. The element loop is the same as in WalkieTalkiePacket1725.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1740, 무전 대화방 멤버 정보(서버 -> 클라이언트)
public class WalkieTalkiePacket1740 extends Parse {
	
	public String roomId = "";
	public String masterId = "";
	/**
	 * Filled in reply order without sorting or duplicate checks, so a repeated auth_id gives two
	 * entries.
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

				// user_list -> auth_id, state
				if (jObj.containsKey("user_list") == true) {
					JSONArray jArray = (JSONArray) jObj.get("user_list");
					for (int i=0; i<jArray.size(); i++) {
						WalkieTalkieUserInfo userInfo = new WalkieTalkieUserInfo();
						JSONObject jSubObj = (JSONObject) jArray.get(i);
						if (jSubObj.containsKey("auth_id") == true) 
							userInfo.uniqueId = (String) jSubObj.get("auth_id");	
						if (jSubObj.containsKey("state") == true) {
							String temp = (String) jSubObj.get("state");
							// Integer.parseInt rejects non-numeric text: "1" parses but "x"
							// throws. The exception ends parse with false and keeps the earlier
							// users in the list.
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
