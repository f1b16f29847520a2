/*
 * Turns one JSON reply into friend and group relation records, which callers read from the public
 * fields after parse returns true. parse reads ret_code first, and only a positive code leads on
 * to update_date, friend_list and group_list; a reply with no ret_code counts as code 2. Each
 * friend entry is mapped key by key into an FRelationInfo and then goes through a country and
 * phone-number correction that uses the CountryUtil given to the constructor. Each group entry
 * becomes a GRelationInfo holding its members, and the member whose user_id equals the
 * constructor's auth id supplies the group's own invite, favorite and alarm flags.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1201 extends Parse {
	private CountryUtil cUtil = null;
	public String updateTime  = "";
	/**
	 * Both lists are created once per instance and parse only appends to them, so a second parse
	 * call on the same object adds to the earlier results.
	 */
	public ArrayList<FRelationInfo> frList = new ArrayList<FRelationInfo>();
	public ArrayList<GRelationInfo> gRList = new ArrayList<GRelationInfo>();
	/**
	 * Compared with each group member's user_id to pick which member's flags describe the group
	 * for this user.
	 */
	private String myAuthId   = "";
	
	/**
	 * cUtil must be non-null for any friend entry to parse, because the correction step calls it
	 * on every entry; a null ends in an exception that the catch turns into a false return.
	 */
	public TalkNewParse1201(String authId, CountryUtil cUtil){
		myAuthId = authId;
		this.cUtil = cUtil;
	}
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj1 = (JSONObject)jParse.parse(parseData.trim());
			if(jObj1.containsKey("ret_code"))
				retCode = (Long)jObj1.get("ret_code");
			else{
				// This test always passes, because empty input already returned at the top; a
				// reply without ret_code therefore goes on as a success.
				if(parseData!=null && parseData.length()>0)
					retCode = 2L;
			}
			
			// Zero or negative codes skip all list parsing but still end in a true return, so
			// callers must check retCode to tell the two apart.
			if(retCode>0){
				if(jObj1.containsKey("update_date"))
					updateTime = (String)jObj1.get("update_date");
				
				JSONArray jFrArray;
				JSONArray jGpArray;
				JSONObject jObj2;
				//친구목록
				if(jObj1.containsKey("friend_list")){
					jFrArray = (JSONArray)jObj1.get("friend_list");
					for(int index2=0;index2<jFrArray.size();index2++){
						FRelationInfo fRelationInfo = new FRelationInfo();
						// Each element is cast to JSONObject and each value to String; a number or
						// other type in the JSON throws ClassCastException, and the outer catch
						// returns false with the entries already added still in the lists.
						jObj2 = (JSONObject)jFrArray.get(index2);
						String value = "";
						if(jObj2.containsKey("user_id"))
							fRelationInfo.setAuthId((String)jObj2.get("user_id"));
						if(jObj2.containsKey("phone_num"))
							fRelationInfo.setSyncPhoneNumber((String)jObj2.get("phone_num"));
						if(jObj2.containsKey("country"))
							fRelationInfo.setNationUniqueId((String)jObj2.get("country"));
						if(jObj2.containsKey("nick_name")){
							fRelationInfo.setNickName((String)jObj2.get("nick_name"));
							fRelationInfo.setUserName((String)jObj2.get("nick_name"));
						}
						if(jObj2.containsKey("admin_level")){
			 				value = (String)jObj2.get("admin_level");
							fRelationInfo.setAdminLevel(StringUtil.transStringToInteger(value));
			 			}
						if(jObj2.containsKey("state_name"))
							fRelationInfo.setStateMessage((String)jObj2.get("state_name"));
						if(jObj2.containsKey("img_check"))
							fRelationInfo.setImgCheckSum((String)jObj2.get("img_check"));
						// is_new "2" marks the friend deleted (isDelete 1), and any other value
						// gives isDelete 2; the flags below follow the same pattern, where
						// anything but the matching string maps to 2.
						if(jObj2.containsKey("is_new")){
							value = (String)jObj2.get("is_new");
							if(value.equals("2"))
								fRelationInfo.setIsDelete(1);
							else
								fRelationInfo.setIsDelete(2);
						}
						if(jObj2.containsKey("is_block")){
			 				value = (String)jObj2.get("is_block");
							if(value.equals("1"))
								fRelationInfo.setIsBlock(1);
							else
								fRelationInfo.setIsBlock(2);
			 			}
						// Unknown relation_state strings fall back to 0 rather than being left
						// unset, and invite_state below does the same for anything but "4" or "5".
						if(jObj2.containsKey("relation_state")){
			 				value = (String)jObj2.get("relation_state");
			 				if(value.equals("1"))
			 					fRelationInfo.setRelationState(1);
			 				else if(value.equals("2"))
			 					fRelationInfo.setRelationState(2);
			 				else if(value.equals("3"))
			 					fRelationInfo.setRelationState(3);
			 				else
			 					fRelationInfo.setRelationState(0);
			 			}
			 			if(jObj2.containsKey("invite_state")){
			 				value = (String)jObj2.get("invite_state");
			 				if(value.equals("4"))
			 					fRelationInfo.setInviteState(4);
			 				else if(value.equals("5"))
			 					fRelationInfo.setInviteState(5);
			 				else
			 					fRelationInfo.setInviteState(0);
			 			}
			 			if(jObj2.containsKey("is_be_friend")){
			 				value = (String)jObj2.get("is_be_friend");
			 				if(value.equals("1"))
			 					fRelationInfo.setIsBeFriend(1);
			 				else
			 					fRelationInfo.setIsBeFriend(2);
			 			}
						if(jObj2.containsKey("is_favorites")){
			 				value = (String)jObj2.get("is_favorites");
			 				if(value.equals("1"))
			 					fRelationInfo.setIsFavorites(1);
			 				else
			 					fRelationInfo.setIsFavorites(2);
			 			}
						if(jObj2.containsKey("is_alarm_off")){
			 				value = (String)jObj2.get("is_alarm_off");
			 				if(value.equals("1"))
			 					fRelationInfo.setIsAlarmOff(1);
			 				else
			 					fRelationInfo.setIsAlarmOff(2);
			 			}
						
						// The stored number is prefixed with the dialing code of the stated
						// country, and the joined string is looked up again by code. If that
						// lookup returns a different country, its code is cut from the front and
						// both the number and the country are replaced. For example, with a stated
						// country whose code is "1" and the number "2345", the lookup sees
						// "12345"; if it returns a country with code "12", the number becomes
						// "345" and the country id becomes that country's id.
						String phoneNumber     = fRelationInfo.getSyncPhoneNumber();
						String nationUniqueId  = fRelationInfo.getNationUniqueId();
						// When getCountry returns null, the number and the country are kept as
						// received.
						CountryItem cItem = this.cUtil.getCountry(nationUniqueId);
						if(cItem != null){
							String analysisPhoneNum = cItem.strCountryCode + phoneNumber;
							CountryItem cItem2 = cUtil.getCountryFromCountryCode(analysisPhoneNum);
							if(cItem2!=null && !cItem2.strUniqueId.equals(nationUniqueId)){
								phoneNumber    = analysisPhoneNum.substring(cItem2.strCountryCode.length(), analysisPhoneNum.length()).trim();
								nationUniqueId = cItem2.strUniqueId;
								fRelationInfo.setSyncPhoneNumber(phoneNumber);
								fRelationInfo.setNationUniqueId(nationUniqueId);
							}
						}
						
						frList.add(fRelationInfo);
			 		}
				}
				//그룹목록
				if(jObj1.containsKey("group_list")){
					jGpArray = (JSONArray)jObj1.get("group_list");
					for(int index2=0;index2<jGpArray.size();index2++){
						GRelationInfo gRelationInfo = new GRelationInfo();
						jObj2 = (JSONObject)jGpArray.get(index2);
						String value = "";
						// Kept outside the member loop so that every member record is tagged with
						// this group's id; it stays empty when group_id is absent.
						String groupId = "";
						if(jObj2.containsKey("group_id")){
							groupId = (String)jObj2.get("group_id");
							gRelationInfo.setGroupId(groupId);
						}
						if(jObj2.containsKey("master"))
							gRelationInfo.setMasterId((String)jObj2.get("master"));
						if(jObj2.containsKey("is_super")){
			 				value = (String)jObj2.get("is_super");
							if(value.equals("1"))gRelationInfo.setIsSuper(1);
							else gRelationInfo.setIsSuper(2);
			 			}
						if(jObj2.containsKey("img_check"))
							gRelationInfo.setImgCheckSum((String)jObj2.get("img_check"));
						if(jObj2.containsKey("state_name"))
							gRelationInfo.setStateMessage((String)jObj2.get("state_name"));
						if(jObj2.containsKey("name"))
							gRelationInfo.setGroupName((String)jObj2.get("name"));
			 			if(jObj2.containsKey("notice"))
							gRelationInfo.setNotice((String)jObj2.get("notice"));
			 			if(jObj2.containsKey("notice_sender"))
							gRelationInfo.setNoticeSender((String)jObj2.get("notice_sender"));
			 			if(jObj2.containsKey("notice_time"))
							gRelationInfo.setNoticeTime(transStringToLong((String)jObj2.get("notice_time")));
			 			if(jObj2.containsKey("is_new")){
			 				value = (String)jObj2.get("is_new");
			 				if(value.equals("2"))
			 					gRelationInfo.setIsDelete(1);
			 				else
			 					gRelationInfo.setIsDelete(2);
			 			}
			 			if(jObj2.containsKey("group_user")){
			 				JSONArray jGpUserArray = (JSONArray)jObj2.get("group_user");
			 				for(int index3=0;index3<jGpUserArray.size();index3++){
			 					GUserRelationInfo gUserInfo = new GUserRelationInfo();
			 	 				JSONObject jGpUserSubObj = (JSONObject)jGpUserArray.get(index3);
			 	 				gUserInfo.setGroupId(groupId);
			 	 				// Members without user_id are dropped, and none of their other
			 	 				// keys are read.
			 	 				if(jGpUserSubObj.containsKey("user_id")){
			 	 					gUserInfo.setAuthId((String)jGpUserSubObj.get("user_id"));
				 					if(jGpUserSubObj.containsKey("is_block")){
										value = (String)jGpUserSubObj.get("is_block");
										if(value.equals("1"))gUserInfo.setIsBlock(1);
										else gUserInfo.setIsBlock(2);
						 			}
				 					if(jGpUserSubObj.containsKey("is_invite")){
				 						value = (String)jGpUserSubObj.get("is_invite");
				 						// is_invite values outside 1 to 3 leave the member's
				 						// invite state at its default.
				 						if(value.equals("1"))
				 							gUserInfo.setIsInvite(1);
				 						else if(value.equals("2"))
				 							gUserInfo.setIsInvite(2);
				 						else if(value.equals("3"))
				 							gUserInfo.setIsInvite(3);
				 						// Only an entry matching myAuthId copies its invite value
				 						// onto the group; if several entries match, the last one
				 						// read with a value from 1 to 3 wins.
				 						if(gUserInfo.getAuthId().equals(myAuthId)){
				 							if(value.equals("1"))
				 								gRelationInfo.setIsInvite(1);
				 							else if(value.equals("2"))
				 								gRelationInfo.setIsInvite(2);
				 							else if(value.equals("3"))
				 								gRelationInfo.setIsInvite(3);
				 							}
				 						}
				 					// is_favorites and is_alarm_off are kept only on the group,
				 					// taken from this user's own entry; they are not stored on the
				 					// member record.
				 					if(jGpUserSubObj.containsKey("is_favorites")){
						 				value = (String)jGpUserSubObj.get("is_favorites");
						 				if(gUserInfo.getAuthId().equals(myAuthId)){
						 					if(value.equals("1"))gRelationInfo.setIsFavorites(1);
						 					else gRelationInfo.setIsFavorites(2);
						 				}
						 			}
				 					if(jGpUserSubObj.containsKey("is_alarm_off")){
						 				value = (String)jGpUserSubObj.get("is_alarm_off");
						 				if(gUserInfo.getAuthId().equals(myAuthId)){
						 					if(value.equals("1"))gRelationInfo.setIsAlarmOff(1);
						 					else gRelationInfo.setIsAlarmOff(2);
						 				}
						 			}
									// The member is added even when none of the optional keys are
									// present, as long as user_id was.
									gRelationInfo.getGroupUsers().add(gUserInfo);
			 	 				}
			 	 			}
			 			}
			 			gRList.add(gRelationInfo);
			 		}
				}
			}
			// Reached only when no exception occurred, whatever retCode holds.
			ret = true;
		} catch (Exception e) {}
		return ret;
	}
}
