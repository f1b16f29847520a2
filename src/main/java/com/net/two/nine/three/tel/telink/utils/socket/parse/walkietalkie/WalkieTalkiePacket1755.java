/*
 * Reads a room's message list from the server. Each msg_list element becomes a
 * WalkieTalkiePlayItem with sender, file id and sequence. The collected items are then sorted, so
 * the list ends up in ascending msgSeq whatever order the server sent.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

import com.net.two.nine.three.tel.telink.info.WalkieTalkiePlayItem;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.Parse;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// 1755 : 무전 대화목록 조회(서버 -> 클라이언트)
public class WalkieTalkiePacket1755 extends Parse {

	public String roomId = "";

	/**
	 * Never cleared, so a second parse merges its items with the first and the sort orders the
	 * combined list.
	 */
	public List<WalkieTalkiePlayItem> items = new ArrayList<WalkieTalkiePlayItem>();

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

				// msg_list -> sender_id, file_id, msg_seq
				if (jObj.containsKey("msg_list") == true) {

					JSONArray jArray = (JSONArray) jObj.get("msg_list");
					for (int i=0; i<jArray.size(); i++) {
						WalkieTalkiePlayItem item = new WalkieTalkiePlayItem();
					
						JSONObject jSubObj = (JSONObject) jArray.get(i);
						if (jSubObj.containsKey("sender_id") == true) 
							item.senderId = (String) jSubObj.get("sender_id");
						if (jSubObj.containsKey("file_id") == true) 
							item.fileId = (String) jSubObj.get("file_id");
						if (jSubObj.containsKey("msg_seq") == true) {
							long temp = (long) jSubObj.get("msg_seq");
							// msg_seq arrives as a JSON integer read as Long and is narrowed to
							// int; values beyond the int range keep only their low 32 bits.
							item.msgSeq = (int) temp;
						}

						items.add(item);
					}
				}
				// msg_seq 순 정렬
				if (items.size() > 1) 
					Collections.sort(items, myComparator);
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}	


	// msg_seq 를 숫자로 비교
	private final Comparator<WalkieTalkiePlayItem> myComparator = new Comparator<WalkieTalkiePlayItem>() {
		// Collator.getInstance uses the default locale.
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(WalkieTalkiePlayItem object1, WalkieTalkiePlayItem object2) { 
			return object1.msgSeq < object2.msgSeq ? -1 : (object1.msgSeq == object2.msgSeq ? 0 : 1);
		}
	};		
}
