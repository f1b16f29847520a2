/*
 * Reads a server-pushed voice message notice: room, sender, file id and message sequence, each
 * copied only when its key is present, with retCode handled as in the other packets.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1720 : 무전 음성 전송  (서버 -> 클라이언트)
public class WalkieTalkiePacket1720 extends Parse {
	
	public String senderId = "";

	public String roomId = "";
	public String fileId = "";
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
				if (jObj.containsKey("sender_id") == true)
					senderId = (String) jObj.get("sender_id");
				if (jObj.containsKey("file_id") == true)
					fileId = (String) jObj.get("file_id");
				// Unlike sender_id and file_id, msg_seq is cast to long, so it must be a JSON
				// integer; otherwise parse returns false after the string fields are already
				// filled.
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
