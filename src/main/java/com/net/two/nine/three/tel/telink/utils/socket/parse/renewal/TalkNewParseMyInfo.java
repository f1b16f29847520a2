/*
 * Reads the user's own profile reply. After ret_code, every other field is copied only when
 * retCode is positive, and the emo_list array becomes EmoticonTabInfo entries appended to items. A
 * missing key leaves its field at the previous value, which is null for most fields and empty for
 * sessionId. Parse still returns true when retCode is zero or negative, so callers must check
 * retCode to know whether the profile fields were filled.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 내정보 관련  
 * */
public class TalkNewParseMyInfo extends Parse {
	
	public String sessionId = "";				// 세션 id
	
	public String modulus = null;				// 암호화을위한 비대칭 key 값
	public String exponent = null;				// 암호화 을위한 비대칭 key 값

	public String nickName = null;				// 닉네임
	public String stateName = null;				// 상태 메세지
	public String imgCheck = null;				// 이미지 check
	public String dbEnKey = null;				// 암호화 key
	public String authId = null;				// 인증 id
	 
	 
	public String alertInvite = null;			// 대화방 초대 알림
	public String alertMessage = null;			// 대화방 메시지 알림
	
	public String pushSound = null;				// 푸시 알림 옵션
	public String callSound = null;				// 통화 옵션
	 
	public String userId = null;				// 사용자 id
	
	public String qrCode = null;				// qr 코드
	public String searchId = null;
	public String subEmail = null;
	public String isSSearch = null;
	 
	public String isCSearch = null;				// 그룹 검색 여부
	public String isHidePush = null;			// 푸시 여부
	 
	public String syncVer = null;				// 주소록 동기화 버전
	
	/**
	 * Never cleared here, so calling parse twice on one instance appends the second emo_list after
	 * the first.
	 */
	public ArrayList<EmoticonTabInfo> items = new ArrayList<EmoticonTabInfo>();				// 이모티콘  정보
	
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

				// The gate reads retCode after the line above; if ret_code is absent, the
				// inherited value decides instead of this reply.
				if (retCode > 0) {
					if (jObj.containsKey("sub_email") == true)
						subEmail = (String) jObj.get("sub_email");
					if (jObj.containsKey("search_id") == true)
						searchId = (String) jObj.get("search_id");
					if (jObj.containsKey("qr_code") == true)
						qrCode = (String) jObj.get("qr_code");
					if (jObj.containsKey("nick_name") == true)
						nickName = (String) jObj.get("nick_name");
					if (jObj.containsKey("state_name") == true)
						stateName = (String) jObj.get("state_name");
					if (jObj.containsKey("img_check") == true)
						imgCheck = (String) jObj.get("img_check");
					if (jObj.containsKey("dben_key") == true)
						dbEnKey = (String) jObj.get("dben_key");
					if (jObj.containsKey("alert_invite") == true)
						alertInvite = (String) jObj.get("alert_invite");
					if (jObj.containsKey("alert_message") == true)
						alertMessage = (String) jObj.get("alert_message");
					if (jObj.containsKey("push_sound") == true)
						pushSound = (String) jObj.get("push_sound");
					if (jObj.containsKey("call_sound") == true)
						callSound = (String) jObj.get("call_sound");
					if (jObj.containsKey("modulus") == true)
						modulus = (String) jObj.get("modulus");
					if (jObj.containsKey("exponent") == true)
						exponent = (String) jObj.get("exponent");
					if (jObj.containsKey("is_c_search") == true)
						isCSearch = (String) jObj.get("is_c_search");
					if (jObj.containsKey("is_s_search") == true)
						isSSearch = (String) jObj.get("is_s_search");
					if (jObj.containsKey("is_hide_push") == true)
						isHidePush = (String) jObj.get("is_hide_push");
					if (jObj.containsKey("session_id") == true)
						sessionId = (String) jObj.get("session_id");
					if (jObj.containsKey("user_id") == true)
						userId = (String) jObj.get("user_id");
					if (jObj.containsKey("auth_id") == true)
						authId = (String) jObj.get("auth_id");
					if (jObj.containsKey("sync_ver") == true)
						syncVer = (String) jObj.get("sync_ver");
					// emo_list
					if (jObj.containsKey("emo_list") == true) {
						// emo_list must be a JSON array whose elements are objects. Anything else
						// throws, parse returns false, and tabs added before the failure stay in
						// items.
						JSONArray emoArray = (JSONArray) jObj.get("emo_list");
						for (int i = 0; i < emoArray.size(); i++) {							
							EmoticonTabInfo info = new EmoticonTabInfo();
							JSONObject jSubObj = (JSONObject) emoArray.get(i);
							// Entries whose own parse reports false are dropped, so items can hold
							// fewer tabs than emo_list has elements; for example, three elements
							// with one rejected give two tabs.
							if (info.parse(jSubObj) == true)
								items.add(info);
						}
					}
				}
				// Reached only if every cast above succeeded; any ClassCastException or
				// ParseException goes to the empty catch and result stays false.
				result = true;
			}
			catch(Exception ex) {

			}
		}
		return result;
	}

}
