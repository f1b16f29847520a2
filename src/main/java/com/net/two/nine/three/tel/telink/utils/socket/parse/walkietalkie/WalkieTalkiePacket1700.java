/*
 * Reads the reply for creating a walkie-talkie room: room id, server_ip and message sequence
 * beside retCode, each taken only when its key exists.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1700 : 무전 대화방 생성
public class WalkieTalkiePacket1700 extends Parse {
	
	public String roomId = "";
	public String serverIp = "";
	public long msgSeq = 0;
	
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
				if (jObj.containsKey("server_ip") == true)
					serverIp = (String) jObj.get("server_ip");
				// msg_seq must be a JSON integer, which json-simple yields as Long. A quoted
				// number fails the cast and parse returns false, with room_id and server_ip
				// already set.
				if (jObj.containsKey("msg_seq") == true)
					msgSeq = (long) jObj.get("msg_seq");				
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	
}
