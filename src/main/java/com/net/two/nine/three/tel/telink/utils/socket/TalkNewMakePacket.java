/*
 * Builds the JSON request bodies for numbered protocol messages. Each makeNNNN method takes plain
 * strings, and a few also take lists of ids or contact and room records. It puts them under fixed
 * snake_case keys in a fresh json-simple JSONObject and returns the serialized text, except that
 * make1319 returns null for an empty id list. The methods share no state; the only shared value is
 * ANDROID_AT_TYPE, which registration, login and sync bodies write under at_type. Optional fields
 * are left out when null, or also when empty where TextUtils.isEmpty is used; other fields are
 * written as given, so a null becomes JSON null. Several codes have overloads with different key
 * sets: 1015, 1030, 1032 and 1045.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.os.Build;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.ContactInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holder of static builders only; no instance is created, and the methods keep nothing between
 * calls, so the order in which they are called does not matter to the bodies they return.
 */
public class TalkNewMakePacket {
	/**
	 * Client type written as at_type by the builders that stamp a platform; it is a fixed value,
	 * never taken from a parameter, so every such body reports the same type.
	 */
	public static final String ANDROID_AT_TYPE = "AT0001";
	
	/*
	 * create Json Object String
	 * makeJson 1010
	 */
	public static String make1010(String deviceId, String phoneNum, String location, String language)
	{
		// All four arguments and at_type are put unconditionally, so a null argument reaches the
		// body as a JSON null value rather than a missing key; make1012 below drops null fields
		// instead.
		JSONObject makeJson = new JSONObject();

		makeJson.put("device_id", deviceId);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("location", location);
		makeJson.put("language", language);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		
		// json-simple's JSONObject is a HashMap, so the key order in this text follows hashing,
		// not the order of the put calls above; reordering the puts changes nothing in the output.
		return makeJson.toJSONString();
	}
	/*
	 * create Json Object String
	 * makeJson 1012
	 */
	public static String make1012(String deviceId, String phoneNum, String location, String language, String isSkip, String deviceModel)
	{
		JSONObject makeJson = new JSONObject();

		// Every field except at_type is optional here, and a null argument leaves its key out
		// entirely; calling with six nulls yields a body holding only the at_type entry.
		if(deviceId != null)
			makeJson.put("device_id", deviceId);

		if(phoneNum != null)
			makeJson.put("phone_num", phoneNum);

		if(location != null)
			makeJson.put("location", location);

		if(language != null)
			makeJson.put("language", language);
		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(isSkip != null)
			makeJson.put("is_skip", isSkip);

		if(deviceModel != null)
			makeJson.put("device_model", deviceModel);
		
		return makeJson.toJSONString();
	}
	/**
	 * 인증 ID, PWD 전달
	 * @param authId
	 * @param authPwd
	 * @return Json Object String
	 */
	public static String make1033(String authId, String authPwd)
	{
		// The credentials are written as given with no null check, so a null id or password is
		// serialized as JSON null alongside the fixed at_type.
		JSONObject makeJson = new JSONObject();
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		return makeJson.toJSONString();
	}

	public static String make1011(String authId, String authPwd, String phone_num, String sub_location, String cur_location, String language, String isSkip, String deviceId, String pushToken, String deviceModel)
	{
		// auth_id, auth_pwd, language, is_skip and device_model are always present, possibly as
		// null. phone_num, sub_location, cur_location, device_id and push_token appear only when
		// non-null.
		JSONObject makeJson = new JSONObject();

		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);

		if(phone_num != null)
			makeJson.put("phone_num", phone_num);

		if(sub_location != null)
			makeJson.put("sub_location", sub_location);

		if(cur_location != null)
			makeJson.put("cur_location", cur_location);

		makeJson.put("language", language);
		makeJson.put("is_skip", isSkip);

		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(deviceId != null)
			makeJson.put("device_id", deviceId);

		if (pushToken != null)
			makeJson.put("push_token", pushToken);

		makeJson.put("device_model", deviceModel);

		return makeJson.toJSONString();
	}
	public static String make1015( String authId, String authPwd, String phone_num, String sub_location, String cur_location, String language,String deviceId, String pushToken, String deviceModel, String auth_number)
	{
		// Differs from make1011 in three ways: it has no is_skip, it always writes device_id even
		// when null, and it adds auth_number. The four-argument make1015 further down builds a
		// different key set under the same code number.
		JSONObject makeJson = new JSONObject();

		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);

		if(phone_num != null)
			makeJson.put("phone_num", phone_num);

		if(sub_location != null)
			makeJson.put("sub_location", sub_location);

		if(cur_location != null)
			makeJson.put("cur_location", cur_location);

		makeJson.put("language", language);
		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(pushToken != null)
			makeJson.put("push_token", pushToken);

		makeJson.put("device_model", deviceModel);

		makeJson.put("device_id", deviceId);

		makeJson.put("auth_number", auth_number);

		return makeJson.toJSONString();
	}

	public static String make1091( String authId, String authPwd, String language)
	{
		// Carries credentials and language but no at_type, unlike make1033, which pairs the same
		// two credential keys with the platform stamp.
		JSONObject makeJson = new JSONObject();

		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		makeJson.put("language", language);

		return makeJson.toJSONString();
	}
	public static String make1093(String auth_id , String auth_pwd)
	{
		// Only the two credential keys are written; nothing identifies the device, language or
		// platform, and null credentials go out as JSON null.
		JSONObject makeJson = new JSONObject();

		makeJson.put("auth_id", auth_id);
		makeJson.put("auth_pwd", auth_pwd);

		return makeJson.toJSONString();

	}

	public static String make1094(
			String device_id,
			String device_model,
			String device_os_version,
			String app_version,
			String nick_name,
			String push_token,
			String is_c_search,
			String auth_id,
			String auth_pwd,
			String language
	)
	{
		// The device, profile and credential fields are always written. push_token and is_c_search
		// are the only optional keys and are skipped when null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("device_id", device_id);
		makeJson.put("device_model", device_model);
		makeJson.put("device_os_version", device_os_version);
		makeJson.put("app_version", app_version);
		makeJson.put("nick_name", nick_name);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		if(push_token != null)
		{
			makeJson.put("push_token", push_token);
		}
		if(is_c_search != null)
		{
			makeJson.put("is_c_search", is_c_search);
		}


		makeJson.put("auth_id", auth_id);
		makeJson.put("auth_pwd", auth_pwd);

		makeJson.put("language", language);

		return makeJson.toJSONString();
	}

	public static String make1095(String phone_num, String carrier, String sub_location, String cur_location, String auth_number, String device_id, String device_model,
								  String device_os_version, String app_version, String nick_name, String push_token, String is_c_search, String language)
	{
		// Here only push_token is optional. is_c_search is written even when null, unlike
		// make1094, where a null flag leaves the key out.
		JSONObject makeJson = new JSONObject();

		makeJson.put("phone_num", phone_num);
		makeJson.put("carrier", carrier);
		makeJson.put("sub_location", sub_location);
		makeJson.put("cur_location", cur_location);
		makeJson.put("auth_number", auth_number);
		makeJson.put("device_id", device_id);
		makeJson.put("device_model", device_model);
		makeJson.put("device_os_version", device_os_version);
		makeJson.put("app_version", app_version);
		makeJson.put("nick_name", nick_name);
		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(push_token != null)
		{
			makeJson.put("push_token", push_token);
		}

		makeJson.put("is_c_search", is_c_search);

		makeJson.put("language", language);

		return makeJson.toJSONString();
	}

	public static String make1097(
			String phone_num, String carrier
			, String sub_location, String cur_location
			, String device_id, String device_model
			, String device_os_version, String app_version
			, String push_token, String user_id
			, String language
	)
	{
		// Same device block as make1095 but without auth_number, nick_name and is_c_search, and
		// with user_id added; push_token is again the only key dropped on null.
		JSONObject makeJson = new JSONObject();

		makeJson.put("phone_num", phone_num);
		makeJson.put("carrier", carrier);
		makeJson.put("sub_location", sub_location);
		makeJson.put("cur_location", cur_location);
		makeJson.put("device_id", device_id);
		makeJson.put("device_model", device_model);
		makeJson.put("device_os_version", device_os_version);
		makeJson.put("app_version", app_version);
		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(push_token != null)
		{
			makeJson.put("push_token", push_token);
		}

		makeJson.put("user_id", user_id);
		makeJson.put("language", language);

		return makeJson.toJSONString();
	}

	public static String make1032(
			String phone_num, String carrier
			, String sub_location, String cur_location
			, String device_id, String device_model
			, String device_os_version, String app_version
			, String push_token, String user_id
			, String language
			, String authId, String authPwd
	)
	{
		// Extends the make1097 key set with auth_id and auth_pwd. The three-argument make1032 near
		// the end of the class builds a different body under the same code: session_id, auth_id
		// and user_pwd.
		JSONObject makeJson = new JSONObject();

		makeJson.put("phone_num", phone_num);
		makeJson.put("carrier", carrier);
		makeJson.put("sub_location", sub_location);
		makeJson.put("cur_location", cur_location);
		makeJson.put("device_id", device_id);
		makeJson.put("device_model", device_model);
		makeJson.put("device_os_version", device_os_version);
		makeJson.put("app_version", app_version);
		makeJson.put("at_type", ANDROID_AT_TYPE);

		if(push_token != null)
		{
			makeJson.put("push_token", push_token);
		}

		makeJson.put("user_id", user_id);
		makeJson.put("language", language);

		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);

		return makeJson.toJSONString();
	}

	public static String make1016(String phone_num, String sub_location, String auth_number , String device_id)
	{
		// The sub_location argument is written under the plain key location, not sub_location, and
		// all four keys are written even when their value is null.
		JSONObject makeJson = new JSONObject();

		makeJson.put("phone_num", phone_num);
		makeJson.put("location", sub_location);
		makeJson.put("auth_number", auth_number);
		makeJson.put("device_id", device_id);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1015
	 */
	public static String make1015(String deviceId, String phoneNum, String location, String authNum)
	{
		// Four-field form of code 1015: nothing is optional and no at_type is added, in contrast
		// to the ten-argument overload above.
		JSONObject makeJson = new JSONObject();

		makeJson.put("device_id", deviceId);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("location", location);
		makeJson.put("auth_number", authNum);
		
		return makeJson.toJSONString();
	}
	
	/*
	 * create Json Object String
	 * makeJson 1020
	 */
	public static String make1020(String mUserId, String mDeviceId, String mPushToken, String mPhoneNum, String mDeviceModel, String mDeviceOsVer, String mCarrier, String mAppVersion, String mSubLoc, String mCurLoc, String mLang, String mEmoVer)
	{
		// Uses two null rules. push_token is dropped only when null, so an empty token is still
		// sent as an empty string. phone_num, sub_location and cur_location are dropped when null
		// or empty, per TextUtils.isEmpty.
		JSONObject makeJson = new JSONObject();
		

		makeJson.put("user_id", mUserId);
		makeJson.put("device_id", mDeviceId);
		if (mPushToken != null)
			makeJson.put("push_token", mPushToken);
		if (!TextUtils.isEmpty(mPhoneNum))
			makeJson.put("phone_num", mPhoneNum);
		makeJson.put("device_model", mDeviceModel);
		makeJson.put("device_os_version", mDeviceOsVer);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		makeJson.put("carrier", mCarrier);
		makeJson.put("app_version", mAppVersion);
		if (!TextUtils.isEmpty(mSubLoc))
			makeJson.put("sub_location", mSubLoc);
		if (!TextUtils.isEmpty(mCurLoc))
			makeJson.put("cur_location", mCurLoc);
		makeJson.put("language", mLang);
		// emo_version is always written, like language, carrier and the device fields; a null
		// version goes out as JSON null.
		makeJson.put("emo_version", mEmoVer);
		return makeJson.toJSONString();
	}
	
	/*
	 * create Json Object String
	 * makeJson 1030
	 */
	public static String make1030(String sessionId, String authId, String authPwd, String language)
	{
		// Four-argument form of code 1030, built around an existing session. The longer overload
		// further down builds a registration body with user_pwd, profile and number fields
		// instead.
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1017
	 * @param sessionId
	 * @param deviceId
	 * @param phoneNumber
	 * @param authNumber
	 * @param subLocation
	 * @param curLocation
	 * @return
	 */
	public static String make1017(String sessionId, String deviceId, String phoneNumber,String authNumber, String subLocation, String curLocation)
	{
		// Every field is written unconditionally, including both locations, so a caller without a
		// current location still produces a cur_location key, holding null.
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("device_id", deviceId);
		makeJson.put("phone_num", phoneNumber);
		makeJson.put("auth_number", authNumber);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);

		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1035
	 * @param sessionId
	 * @return
	 */
	public static String make1035(String sessionId, String authId, String authPwd, String reasonKey)
	{
		// auth_id is kept only when non-empty, but auth_pwd only when non-null, so an empty
		// password string is still sent while an empty id is not; reason_key is always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if (!TextUtils.isEmpty(authId))
			makeJson.put("auth_id", authId);
		if (authPwd != null)
			makeJson.put("auth_pwd", authPwd);
		makeJson.put("reason_key", reasonKey);

		return makeJson.toJSONString();
	}

	public static String make1037(String sessionId, String language)
	{
		// Two mandatory keys only; the body is identical in shape to make1065.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("language", language);

		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1040
	 * @param sessionId
	 * @param authId
	 * @param oldUserPwd
	 * @param newUserPwd
	 * @return
	 */
	public static String make1040(String sessionId, String authId, String oldUserPwd, String newUserPwd)
	{
		// auth_id is optional and is dropped when null or empty. Both the old and the new password
		// are always sent, even when null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if (!TextUtils.isEmpty(authId))
			makeJson.put("auth_id", authId);
		makeJson.put("old_auth_pwd", oldUserPwd);
		makeJson.put("new_auth_pwd", newUserPwd);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1075
	 * @param sessionId
	 * @param authId
	 * @param authPwd
	 * @return
	 */
	public static String make1075(String sessionId, String authId, String authPwd)
	{
		// Session plus credentials, all written unconditionally; make1096 builds an identical
		// body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		return makeJson.toJSONString();
	}
	
	/*
	 * create Json Object String
	 * makeJson 1055
	 */
	public static String make1055(String language, String authId)
	{
		// The parameter order is language first, then authId, the reverse of how most builders
		// here list credentials before language.
		JSONObject makeJson = new JSONObject();
		makeJson.put("auth_id", authId);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1065
	 * @param sessionId
	 * @param language
	 * @return
	 */
	public static String make1065(String sessionId, String language)
	{
		// Same two keys as make1037; the body carries no credentials.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1070
	 * @return
	 */
	public static String make1070(String sessionId
			, String language
			, String SubCtr
			, String SubMnc
			, String LocCtr
			, String LocMnc
			, String Roaming

			, String deviceId
			, String deviceOs
			, String deviceModel
			, String strAppNm
			, String strAppVer
			, String strAppLoc

			, String callType

			, String pinNo
			, String callerId
			, String callerNc
			, String calledId
			, String calledNc
			, String calledUnc
			, String callerUSIM

			, String virtualCalledId
			, String deviceOsVer
			, String deviceManu
			, String networkType
	)
	{

		// Each argument maps to one key, and virtual_called_id is the only optional one. Several
		// keys are shortened: SubMnc goes to sub_mno, LocMnc to loc_mno, strAppNm to app_nm and
		// callerUSIM to caller_usim.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("language", language);
		makeJson.put("sub_ctr", SubCtr);
		makeJson.put("sub_mno", SubMnc);
		makeJson.put("loc_ctr", LocCtr);
		makeJson.put("loc_mno", LocMnc);
		makeJson.put("roaming", Roaming);
		
		makeJson.put("device_id", deviceId);
		makeJson.put("device_os", deviceOs);
		makeJson.put("device_model", deviceModel);
		makeJson.put("app_nm", strAppNm);
		makeJson.put("app_ver", strAppVer);
		makeJson.put("app_loc", strAppLoc);
		
		makeJson.put("call_type", callType);

		makeJson.put("pin_no", pinNo);
		makeJson.put("caller_id", callerId);
		makeJson.put("caller_nc", callerNc);
		makeJson.put("called_id", calledId);
		makeJson.put("called_nc", calledNc);
		makeJson.put("called_unc", calledUnc);
		makeJson.put("caller_usim", callerUSIM);

		if(virtualCalledId != null)
			makeJson.put("virtual_called_id" , virtualCalledId);

		makeJson.put("device_os_ver", deviceOsVer);
		makeJson.put("device_manu", deviceManu);

		makeJson.put("network_type", networkType);

		// is_webrtc comes from the running device, not from an argument. API level 14 (Ice Cream
		// Sandwich) or higher gives Y and anything older gives N, so the same call yields
		// different bodies on different OS versions.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			makeJson.put("is_webrtc", "Y");
		} else {
			makeJson.put("is_webrtc", "N");
		}
		
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1092
	 * @param sessionId
	 * @param authId
	 * @param authPwd
	 * @param language
	 * @return
	 */
	public static String make1092(String sessionId, String authId, String authPwd, String language)
	{
		// Same key set as the four-argument make1030: session, credentials and language, all
		// written unconditionally.
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}
	

	/**
	 * makeJson 1096
	 * @param sessionId
	 * @param authId
	 * @param authPwd
	 * @return
	 */
	public static String make1096(String sessionId, String authId, String authPwd)
	{
		// Session plus credentials with no optional keys; identical in shape to make1075.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1100
	 * @param sessionId
	 * @param nickName
	 * @param stateName
	 * @param imgDelete
	 * @return
	 */
	public static String make1100(String sessionId, String nickName, String stateName, String imgDelete,
			String birthday, String sex, String homeTown, String curLoc)
	{
		// Only session_id is mandatory, and each of the seven profile fields is sent only when
		// non-null. An empty string still reaches the body, which differs from passing null to
		// leave a field unchanged.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if (nickName != null)
			makeJson.put("nick_name", nickName);
		if (stateName != null)
			makeJson.put("state_name", stateName);
		if (imgDelete != null)
			makeJson.put("img_delete", imgDelete);
		// the details, under the keys of 1100's file form (makeTcp1100)
		if (birthday != null)
			makeJson.put("birthday", birthday);
		if (sex != null)
			makeJson.put("sex", sex);
		if (homeTown != null)
			makeJson.put("home_town", homeTown);
		if (curLoc != null)
			makeJson.put("cur_loc", curLoc);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1110
	 * @param sessionId
	 * @param pushToken
	 * @param strPushSound
	 * @param strCallSound
	 * @param strMessage
	 * @param strInvite
	 * @param strLockView
	 * @return
	 */
	public static String make1110(String sessionId , String pushToken,String strPushSound,String strCallSound , String strMessage,String strInvite, String strLockView)
	{
		// Every setting is optional and skipped when null, so a body with only session_id is
		// possible. strLockView is sent under is_hide_push.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);

		if (pushToken != null)
			makeJson.put("push_token", pushToken);
		if(strPushSound != null)
			makeJson.put("push_sound",strPushSound);

		if(strCallSound != null)
			makeJson.put("call_sound",strCallSound);
		if(strMessage != null)
			makeJson.put("message",strMessage);

		if(strInvite != null)
			makeJson.put("invite",strInvite);

		if(strLockView != null)
			makeJson.put("is_hide_push",strLockView);
		
		return makeJson.toJSONString();
	}

	/*
	 * makeJson 1120
	 */
	public static String make1120(String sessionId, String userId)
	{
		// userId is sent under search_id; make1122 builds an identical body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("search_id", userId);
		
		return makeJson.toJSONString();
	}
	/**
	 * make1122 search Id 검색하기.
	 * @param sessionId
	 * @param userId
	 * @return
	 */
	public static String make1122(String sessionId, String userId)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("search_id", userId);
		
		return makeJson.toJSONString();
	}
	/*
	 * create Json Object String
	 * makeJson 1125
	 */
	public static String make1125(String sessionId, String strIsSearch)
	{
		// A null flag leaves only session_id in the body; any non-null string, including an empty
		// one, is sent under is_s_search.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if(strIsSearch != null)
			makeJson.put("is_s_search", strIsSearch);
		
		return makeJson.toJSONString();
	}

	public static String make1130(String sessionId, String strIsCSearch)
	{
		// Same pattern as make1125 but for is_c_search: a null flag leaves the key out.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if(strIsCSearch != null)
			makeJson.put("is_c_search", strIsCSearch);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1200
	 */
	public static String make1200(String sessionId, List<ContactInfo> list, CountryUtil cUtil)
	{
		// A null or empty contact list returns a body with only session_id and no friend_list key
		// at all, rather than an empty array.
		JSONObject makeJson = new JSONObject();
		JSONObject jObject = null;
		makeJson.put("session_id", sessionId);
		
		if (list == null || list.size() <= 0)
			return makeJson.toJSONString();

		JSONArray jArray = new JSONArray();
		// One friend_list entry per contact, in list order; entries with the same number are not
		// merged. cUtil is dereferenced on the first pass, so it must be non-null whenever the
		// list is non-empty.
		for (int i = 0; i < list.size(); i++)
		{
			jObject = new JSONObject();
			String phoneNumber = list.get(i).getSyncPhoneNumber();
			String uniqueId = list.get(i).getNationUniqueId();
			
			// When getCountry returns null for the stored unique id, the stored number and unique
			// id are sent unchanged.
			CountryItem cItem = cUtil.getCountry(uniqueId);
			
			if (cItem != null)
			{
				// re-resolve the country from the full number in case it belongs to another service country
				String analysisPhoneNum = cItem.strCountryCode + phoneNumber;
				CountryItem country = cUtil.getCountryFromCountryCodeInsideServiceCountry(analysisPhoneNum);
				
				// Rewrites only when the lookup finds a different country. For example, stored
				// code 7 and number 1234567 give 71234567; if that resolves to an item with code
				// 71 and another unique id, the number becomes 234567 and that item's unique id is
				// sent.
				if(country != null &&  country.strUniqueId.equals(uniqueId) == false)
				{
					// The substring drops exactly as many leading characters as the new country
					// code has, then trim removes surrounding whitespace carried over from the
					// stored number.
					phoneNumber = analysisPhoneNum.substring(country.strCountryCode.length(),analysisPhoneNum.length()).trim();
					uniqueId = country.strUniqueId;
				}
			}

			jObject.put("phone_num", phoneNumber);
			jObject.put("country", uniqueId);
			jArray.add(jObject);
		}
		makeJson.put("friend_list", jArray);
		return makeJson.toJSONString();
	}
	
	/**
	 *makeJson 1201
	 * @param sessionId
	 * @return
	 */
	public static String make1201(String sessionId)
	{
		// Session-only body; make1005 and make1330 build the same shape.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1202
	 */
	public static String make1202(String sessionId, String updateDate)
	{
		// update_date is passed through as the caller formatted it; no parsing or conversion
		// happens here.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("update_date", updateDate);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1205
	 * @param sessionId
	 * @param userId
	 * @param strIsBlock
	 * @return
	 */
	public static String make1205(String sessionId, String userId,String strIsBlock)
	{
		// The block flag is passed as a string and always written, along with the target user_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("user_id", userId);
		makeJson.put("is_block", strIsBlock);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1210
	 * @param sessionId
	 * @param userId
	 * @return
	 */
	public static String make1210(String sessionId, String userId)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("user_id", userId);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1225
	 * @param sessionId
	 * @param searchId
	 * @param phoneNumber
	 * @param qrCode
	 * @return
	 */
	public static String make1225(String sessionId, String searchId, String phoneNumber, String qrCode)
	{
		// Each of the three lookup keys is optional, so any combination can be sent, including
		// none. The body tells which lookup is meant only by which keys are present.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		if (searchId != null)
			makeJson.put("search_id", searchId);
		if (phoneNumber != null)
			makeJson.put("phone_num", phoneNumber);
		if (qrCode != null)
			makeJson.put("qr_code", qrCode);
		
		return makeJson.toJSONString();
	}
	

	public static String make1230(String sessionId, String userId)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("user_id", userId);

		return makeJson.toJSONString();
	}

	public static String make1235(String session_id, String receiver_id, String is_group, String is_favorites)
	{
		// All four keys are written unconditionally; is_group and is_favorites are passed as
		// strings, not booleans.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("receiver_id", receiver_id);
		makeJson.put("is_group", is_group);
		makeJson.put("is_favorites", is_favorites);
		
		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1252
	 */
	public static String make1252(String session_id, String user_id, String relation_state)
	{
		// Three mandatory keys; relation_state is sent as the caller's string with no checking.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("user_id", user_id);
		makeJson.put("relation_state", relation_state);
		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1257
	 */
	public static String make1257(String sessionId, String userId, String inviteState)
	{
		// Same shape as make1252 but with invite_state as the third key.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("user_id", userId);
		makeJson.put("invite_state", inviteState);
		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1260
	 */
	public static String make1260(String session_id)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1265
	 * @param session_id
	 * @param serialNum
	 * @return
	 */
	public static String make1265(String session_id, String serialNum)
	{
		// serialNum goes out under serial_number.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("serial_number", serialNum);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1300 메세지 보내기
	 * @param sessionId
	 * @param msgContents
	 * @param msgType
	 * @param receiverID
	 * @param isGroup
	 * @param temp1
	 * @param temp2
	 * @param temp3
	 * @param filePath
	 * @param fileUrl
	 * @param thumbPath
	 * @param thumbUrl
	 * @param thumbWitdh
	 * @param thumbHeight
	 * @param oriWidth
	 * @param oriHeight
	 * @param checkMsgId
	 * @return
	 */
	public static String make1300(String sessionId, String msgContents, String msgType, String receiverID, String isGroup, String temp1, String temp2, String temp3, String filePath, String fileUrl
							      , String thumbPath, String thumbUrl, String thumbWitdh, String thumbHeight, String oriWidth, String oriHeight, String checkMsgId)
	{
		// msg_contents is always present: a null body is replaced with an empty string, so this
		// key is never JSON null. msg_type, receiver_id and is_group are always written and may be
		// null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		
		if (msgContents == null)
		{
			makeJson.put("msg_contents", "");
		}
		else
		{
			makeJson.put("msg_contents", msgContents);
		}
		
		makeJson.put("msg_type", msgType);
		makeJson.put("receiver_id", receiverID);
		makeJson.put("is_group", isGroup);

		// Each remaining attachment and metadata field is sent only when non-null; the thumbWitdh
		// parameter feeds the thumb_width key.
		if (temp1 != null)
			makeJson.put("temp_1", temp1);
		if (temp2 != null)
			makeJson.put("temp_2", temp2);
		if (temp3 != null)
			makeJson.put("temp_3", temp3);
		
		if (filePath != null)
			makeJson.put("file_path", filePath);

		/**file url*/
		if(fileUrl != null)
			makeJson.put("file_url", fileUrl);

		/***thumnail path*/
		if(thumbPath != null)
			makeJson.put("thumb_path", thumbPath);

		/**썸네일 url**/
		if(thumbUrl != null)
			makeJson.put("thumb_url", thumbUrl);

		if(thumbWitdh != null)
			makeJson.put("thumb_width", thumbWitdh);

		if(thumbHeight != null)
			makeJson.put("thumb_height", thumbHeight);

		if(oriWidth != null)
			makeJson.put("ori_width", oriWidth);

		if(oriHeight != null)
			makeJson.put("ori_height", oriHeight);

		if(checkMsgId != null)
			makeJson.put("check_msg_id", checkMsgId);

		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1310 메세지 확인하기
	 * @param sessionId
	 * @param msgID
	 * @return
	 */
	public static String make1310(String sessionId
			, String msgID)
	{
		// Two mandatory keys: the session and the id of the message being acknowledged.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("msg_id", msgID);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1313
	 */
	public static String make1313(String sessionId , ArrayList<String> list , String current, String last_msg_id)
	{
		// list must be non-null, and an empty list yields an empty message_list array rather than
		// omitting the key. is_last is written even when last_msg_id is null, while accept_time is
		// dropped on null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);

		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < list.size(); i++)
		{
			// Each id is wrapped in its own object, so the ids a and b give the array
			// [{"msg_id":"a"},{"msg_id":"b"}].
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("msg_id", list.get(i));
			jArray.add(jArrayObject);
		}
		
		makeJson.put("message_list", jArray);

		if(current != null)
			makeJson.put("accept_time", current);

		makeJson.put("is_last", last_msg_id);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1315
	 */
	public static String make1315(String sessionId, String rec_id)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("msg_id" ,rec_id);
		
		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1317
	 * @param session_id
	 * @return
	 */
	public static String make1317(String session_id, String strRoomId, String strIsGroup, String strLastId)
	{
		// strLastId is sent under end_msg_id; all four keys are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("receiver_id", strRoomId);
		makeJson.put("is_group", strIsGroup);
		makeJson.put("end_msg_id", strLastId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1319
	 * @param session_id
	 * @return null when list is null or empty
	 */
	public static String make1319(String session_id, String strRoomId, String strIsGroup, List<String> list)
	{
		// Returning before anything is built means callers get null rather than a body with an
		// empty msg_ids array, so a caller that sends the result has to handle null.
		if(list == null || list.size() == 0)
			return null;

		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("receiver_id", strRoomId);
		makeJson.put("is_group", strIsGroup);
		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("msg_id", list.get(i));
			jArray.add(jArrayObject);
		}

		makeJson.put("msg_ids", jArray);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1327
	 * @param session_id
	 * @return
	 */
	public static String make1327(String session_id, String strRoomId, String strIsGroup, String updateDate)
	{
		// All four keys are mandatory; updateDate is passed through unformatted.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("receiver_id", strRoomId);
		makeJson.put("is_group", strIsGroup);
		makeJson.put("update_date", updateDate);

		return makeJson.toJSONString();
	}

	/** 1329 동기화요청*/
	public static String make1329(String session_id, String strReceiverId, String strIsGroup, String strStartId, String strStartTime, String strUpdateDate)
	{
		// The three range fields are optional and independent of each other. With all three null,
		// the body names only the room and its group flag.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);

		makeJson.put("receiver_id", strReceiverId);
		makeJson.put("is_group", strIsGroup);

		if(strStartId != null)
			makeJson.put("start_msg_id", strStartId);

		if(strStartTime != null)
			makeJson.put("start_time", strStartTime);

		if(strUpdateDate != null)
			makeJson.put("update_date", strUpdateDate);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1331
	 * @param sesstionId
	 * @return
	 */
	public static String make1331(String sesstionId, String requestKey, String strLang, String mAppVer, String mSyncVer)
	{
		// requestKey is sent under accept_time, and only when non-empty, and app_ver follows the
		// same rule. language, at_type and sync_ver are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sesstionId);


		if(!TextUtils.isEmpty(requestKey)) {
			makeJson.put("accept_time", requestKey);
		}

		makeJson.put("language", strLang);
		makeJson.put("at_type",ANDROID_AT_TYPE);


		if (!TextUtils.isEmpty(mAppVer))
			makeJson.put("app_ver", mAppVer);

		makeJson.put("sync_ver", mSyncVer);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1333
	 * @param sesstion_id
	 * @param strMsgId
	 * @return
	 */
	public static String make1333(String sesstion_id , String strMsgId)
	{
		// Two mandatory keys; make1338 builds an identical body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sesstion_id);
		makeJson.put("msg_id", strMsgId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1335
	 * @param session
	 * @param strRoomId
	 * @param strIsGroup
	 * @param strBlock
	 * @return
	 */
	public static String make1335(String session ,String strRoomId, String strIsGroup, String strBlock)
	{
		// Room id, group flag and block flag are all written unconditionally as strings.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" ,session);
		makeJson.put("receiver_id" ,strRoomId);
		makeJson.put("is_group", strIsGroup);
		makeJson.put("is_block", strBlock);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1337
	 * @param session
	 * @param list
	 * @return
	 */
	public static String make1337(String session ,List<ChatRoomInfo> list)
	{
		// list must be non-null; each ChatRoomInfo becomes one room_list entry, with its friend id
		// as receiver_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);

		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("receiver_id", list.get(i).getFriendId());
			// String.valueOf turns whatever getIsGroup returns into text, so is_group is always a
			// JSON string here, as in the single-room builders.
			jArrayObject.put("is_group", String.valueOf(list.get(i).getIsGroup()));
			jArray.add(jArrayObject);
		}

		makeJson.put("room_list", jArray);

		return makeJson.toJSONString();
	}

	public static String make1338(String session ,String strmsgid)
	{
		// Same body as make1333: session plus msg_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" ,session);
		makeJson.put("msg_id" ,strmsgid);

		return makeJson.toJSONString();
	}

	/***
	 *  makeJson 1340
	 * @param sessionId
	 * @param group_list
	 * @param name
	 * @return
	 */
	public static String make1340(String sessionId , ArrayList<String> group_list, String name)
	{
		// group_list must be non-null, and each member becomes an object keyed user_id; the group
		// name is optional. make1950 builds an identical body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);

		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < group_list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("user_id", group_list.get(i));
			jArray.add(jArrayObject);
		}

		makeJson.put("group_user", jArray);

		if(name != null)
			makeJson.put("name", name);

		return makeJson.toJSONString();
	}

	public static String make1350(String session , String groupId)
	{
		// Two mandatory keys; make1345 builds the same shape.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1355
	 * @param session
	 * @param groupId
	 * @param list
	 * @return
	 */
	public static String make1355(String session , String groupId, List<String> list)
	{
		// Wraps each id under user_id, unlike make1375, which keys members by auth_id; list must
		// be non-null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);

		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("user_id", list.get(i));
			jArray.add(jArrayObject);
		}

		makeJson.put("group_user", jArray);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1370
	 * @param session
	 * @param groupId
	 * @param name
	 * @param img_delete
	 * @return
	 */
	public static String make1370(String session , String groupId, String name, String state, String img_delete)
	{
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);

		// Only changed group fields are sent. A null name, state or img_delete leaves its key out.
		if(name != null)
			makeJson.put("name" , name);

		// The state argument goes out under state_name, the same key make1100 uses for the user
		// status text.
		if(state != null)
			makeJson.put("state_name" , state);

		if(img_delete != null)
			makeJson.put("img_delete", img_delete);

		return makeJson.toJSONString();
	}

	/*
	 * create Json Object String
	 * makeJson 1600
	 */
	public static String make1600(String sessid , String strGroupId , String current, String manufacter,String network, String subctr, String submnc, String locmnc, String AppVer)
	{
		// receiver_id is added only for a non-null, non-empty group id, so passing an empty string
		// behaves like null. cur_location, device_manu and network_type are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sessid);

		if(strGroupId != null)
		{
			if(!strGroupId.equals(""))
			{
				makeJson.put("receiver_id", strGroupId);
			}
		}

		makeJson.put("cur_location" , current);
		makeJson.put("device_manu" , manufacter);
		makeJson.put("network_type" , network);

		// The carrier and app-version fields are each skipped when null or empty, so a device
		// without SIM data simply omits them.
		if(!TextUtils.isEmpty(subctr)) {
			makeJson.put("sub_ctr", subctr);
		}
		if(!TextUtils.isEmpty(submnc)) {
			makeJson.put("sub_mno", submnc);
		}
		if(!TextUtils.isEmpty(locmnc)) {
			makeJson.put("loc_mno", locmnc);
		}
		if(!TextUtils.isEmpty(AppVer)) {
			makeJson.put("app_ver", AppVer);
		}

		// Same API-level rule as make1070, but no is_dtls key is written here, unlike make1605 and
		// make1820.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			makeJson.put("is_webrtc", "Y");
		} else {
			makeJson.put("is_webrtc", "N");
		}
		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1605
	 * @param session
	 * @param strMsgId
	 * @param strState
	 * @param current 현재위치
	 * @return
	 */
	public static String make1605(String session ,String strMsgId, String strState, String current, String manufacter,String network, String subctr, String submnc, String locmnc, String AppVer)
	{
		// msg_id, call_state and the device fields are always written; the carrier and version
		// fields below follow the empty-skip rule of make1600.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session);
		makeJson.put("msg_id", strMsgId);
		makeJson.put("call_state", strState);
		makeJson.put("cur_location" , current);
		makeJson.put("device_manu" , manufacter);
		makeJson.put("network_type" , network);

		if(!TextUtils.isEmpty(subctr)) {
			makeJson.put("sub_ctr", subctr);
		}

		if(!TextUtils.isEmpty(submnc)) {
			makeJson.put("sub_mno", submnc);
		}

		if(!TextUtils.isEmpty(locmnc)) {
			makeJson.put("loc_mno", locmnc);
		}

		if(!TextUtils.isEmpty(AppVer)) {
			makeJson.put("app_ver", AppVer);
		}


		// On API 14 and higher the body also carries is_dtls set to Y. On older devices is_dtls is
		// left out entirely rather than sent as N.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			makeJson.put("is_webrtc", "Y");
			makeJson.put("is_dtls", "Y");
		} else {
			makeJson.put("is_webrtc", "N");
		}

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1615
	 * @param session
	 * @param callId
	 * @return
	 */
	public static String make1615(String session ,String callId)
	{
		// The call id is sent under msg_id; make1625 builds an identical body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session);
		makeJson.put("msg_id", callId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1625
	 * @param session
	 * @param callId
	 * @return
	 */
	public static String make1625(String session ,String callId)
	{
		// Same shape as make1615: session plus the call id under msg_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session);
		makeJson.put("msg_id", callId);

		return makeJson.toJSONString();
	}

	public static String make1630(String sessionId, String msgId, String strEndType)
	{
		// end_type is optional and dropped when null; session and msg_id are always written.
		JSONObject makeJson = new JSONObject();

		makeJson.put("session_id", sessionId);
		makeJson.put("msg_id", msgId);

		if(strEndType != null)
			makeJson.put("end_type", strEndType);

		return makeJson.toJSONString();
	}

	public static String make1645(String session_id , String sender_id)
	{
		// Two mandatory keys; sender_id is passed through unchecked.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("sender_id", sender_id);

		return makeJson.toJSONString();
	}

	public static String make1820(
			String session_id
			, String strLoc_ctr
			, String call_id
			, String channel_id
			, String device_id

			, String channel_start
			, String deviceOs
			, String deviceModel

			, String deviceOsVer
			, String deviceManu

			, String networkType
			, String subCtr, String subMno, String locMno, String strAppVer
	)
	{
		// The five identifiers and the four device fields are always written. The four carrier and
		// version fields below are skipped when null or empty.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id);
		makeJson.put("loc_ctr", strLoc_ctr);
		makeJson.put("call_id", call_id);
		makeJson.put("channel_id", channel_id);
		makeJson.put("device_id", device_id);

		makeJson.put("channel_start", channel_start);
		makeJson.put("device_os", deviceOs);
		makeJson.put("device_model", deviceModel);

		makeJson.put("device_os_ver", deviceOsVer);
		makeJson.put("device_manu", deviceManu);

		makeJson.put("network_type", networkType);

		if(!TextUtils.isEmpty(subCtr)) {
			makeJson.put("sub_ctr", subCtr);
		}
		if(!TextUtils.isEmpty(subMno)) {
			makeJson.put("sub_mno", subMno);
		}
		if(!TextUtils.isEmpty(locMno)) {
			makeJson.put("loc_mno", locMno);
		}
		if(!TextUtils.isEmpty(strAppVer)) {
			makeJson.put("app_ver", strAppVer);
		}

		// Same rule as make1605: API 14 or higher sends is_webrtc Y plus is_dtls Y, while older
		// devices send only is_webrtc N.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			makeJson.put("is_webrtc", "Y");
			makeJson.put("is_dtls", "Y");
		} else {
			makeJson.put("is_webrtc", "N");
		}
		return makeJson.toJSONString();
	}

	public static String make1830(String sessionId, String strMyChannel, String strSession, String mvId, String current)
	{
		// The argument names do not match the keys: strMyChannel goes to call_id, strSession to
		// channel_id and current to channel_start, so keep the argument order when calling.
		JSONObject makeJson = new JSONObject();

		makeJson.put("session_id", sessionId);
		makeJson.put("call_id", strMyChannel);
		makeJson.put("channel_id", strSession);
		makeJson.put("mv_id", mvId);
		makeJson.put("channel_start", current);

		return makeJson.toJSONString();
	}

	public static String make1840(String sessionId, String strMyChannel, String strSession, String current, String stopType)
	{
		// Same mapping as make1830, with stopType under end_type; the argument order is current
		// then stopType, while mv_id is not sent.
		JSONObject makeJson = new JSONObject();

		makeJson.put("session_id", sessionId);
		makeJson.put("call_id", strMyChannel);
		makeJson.put("channel_id", strSession);
		makeJson.put("end_type", stopType);
		makeJson.put("channel_start", current);

		return makeJson.toJSONString();
	}


	/**
	 * Emoticon 1900 전체 Contents List Download
	 * @param session_id
	 * @param limit
	 * @param page
	 * @param language
	 * @return String
	 */
	public static String make1900(String session_id, String limit, String page, String language)
	{
		// limit and page arrive as strings and are written as JSON strings, not numbers; make1930
		// builds the same body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id );
		makeJson.put("limit", limit );
		makeJson.put("page", page );
		makeJson.put("language", language );

		return makeJson.toJSONString();
	}

	public static String make1910(String session_id, String emoMainId, String language) {
		// Three mandatory keys; make1934 builds an identical body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id );
		makeJson.put("emo_main_id", emoMainId );
		makeJson.put("language", language );

		return makeJson.toJSONString();
	}

	/**
	 * @param session_id
	 * @param emoMainId
	 * @param evtType
	 * @return
	 */
	public static String make1920(String session_id, String emoMainId, String evtType) {
		// evtType goes out under event_type; make1936 builds the same body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session_id );
		makeJson.put("emo_main_id", emoMainId );
		makeJson.put("event_type", evtType );

		return makeJson.toJSONString();
	}

	public static String make1005(String sessionId)
	{
		// Session-only body, the same shape as make1201 and make1330.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sessionId);

		return makeJson.toJSONString();
	}

	public static String make1050(String sessionId, String strSubEmail)
	{
		// strSubEmail goes out under sub_email; both keys are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sessionId);
		makeJson.put("sub_email" , strSubEmail);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1000
	 * @return Json Object String
	 */
	public static String make1000(String deviceId, String birthday, String homeTown, String curCityCode, String nickName, String pushToken, String phoneNum, String deviceModel, String deviceOsVersion, String carrier, String appVersion, String subLocation, String curLocation)
	{
		// push_token is dropped when null or empty through the explicit check below. Every other
		// field, including birthday, home_town and cur_loc, is always written.
		JSONObject makeJson = new JSONObject();

		makeJson.put("device_id", deviceId);
		makeJson.put("birthday", birthday);
		makeJson.put("home_town", homeTown);
		makeJson.put("cur_loc", curCityCode);
		makeJson.put("nick_name", nickName);

		if (pushToken != null && !pushToken.equals(""))
			makeJson.put("push_token", pushToken);

		makeJson.put("phone_num", phoneNum);
		makeJson.put("device_model", deviceModel);
		makeJson.put("device_os_version", deviceOsVersion);

		makeJson.put("at_type", ANDROID_AT_TYPE);

		makeJson.put("carrier", carrier);
		makeJson.put("app_version", appVersion);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);

		return makeJson.toJSONString();
	}
	
	/**
	 * 회원 등록 정보 전달
	 * @param sessionId
	 * @param userID
	 * @param userPwd
	 * @param email
	 * @param sex 성별
	 * @return
	 */
	public static String make1025(String sessionId, String userID, String userPwd, String email, String sex)
	{
		// The password goes under user_pwd, not auth_pwd, and email is the only optional key.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", userID);
		makeJson.put("sex", sex);
		makeJson.put("user_pwd", userPwd);
		if (email != null)
			makeJson.put("email", email);

		return makeJson.toJSONString();
	}
	
	/*
	 * create Json Object String
	 * makeJson 1030
	 */
	public static String make1030(String sessionId, String userID, String userPwd, String profileCode
			, String vNum1, String vNum2, String vNum3
			, String friendCode, String groupCode
			, String language, String subLocation, String curLocation
			, String dVNumber1,String dVNumber2,String dVNumber3,String dVNumber4,String dVNumber5)
	{
		// v_number_1 is always written, while v_number_2 and v_number_3 are dropped when null. The
		// five d_v_number fields are independent, so gaps are possible, such as only d_v_number_1
		// and d_v_number_4 present.
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", userID);
		makeJson.put("user_pwd", userPwd);
		makeJson.put("profile", profileCode);
		
		makeJson.put("v_number_1", vNum1);
		if (vNum2 != null)
			makeJson.put("v_number_2", vNum2);
		if (vNum3 != null)
			makeJson.put("v_number_3", vNum3);
		
		makeJson.put("friend", friendCode);
		makeJson.put("group", groupCode);
		makeJson.put("language", language);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);
		
		if (dVNumber1 != null)
			makeJson.put("d_v_number_1", dVNumber1);
		if (dVNumber2 != null)
			makeJson.put("d_v_number_2", dVNumber2);
		if (dVNumber3 != null)
			makeJson.put("d_v_number_3", dVNumber3);
		if (dVNumber4 != null)
			makeJson.put("d_v_number_4", dVNumber4);
		if (dVNumber5 != null)
			makeJson.put("d_v_number_5", dVNumber5);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1045 language,country_code 전달
	 * @param language
	 * @param code
	 * @return
	 */
	public static String make1045(String language,String code)
	{
		// Pre-session form of code 1045, with language and country_code; the one-argument overload
		// below sends only session_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("language", language);
		makeJson.put("country_code", code);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1045 sessionId 전달
	 * @param sessionId
	 * @return
	 */
	public static String make1045(String sessionId)
	{
		// Session-only overload of code 1045.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		return makeJson.toJSONString();
	}
	
	/*
	 * create Json Object String
	 * makeJson 1052
	 */
	public static String make1052(String sessionId, String deviceId, String phoneNum, String subLoc, String curLoc, String authNum, String language)
	{
		// Seven mandatory keys; the two locations go under sub_location and cur_location, unlike
		// make1016, which uses location.
		JSONObject makeJson = new JSONObject();

		makeJson.put("session_id", sessionId);
		makeJson.put("device_id", deviceId);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("sub_location", subLoc);
		makeJson.put("cur_location", curLoc);
		makeJson.put("auth_number", authNum);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson : 1060
	 * @param deviceId
	 * @param phoneNum
	 * @param location
	 * @param language
	 * @param roaming
	 * @return
	 */
	public static String make1060(String deviceId, String phoneNum, String location, 
			String language, String roaming)
	{
		// Every field is written unconditionally, and roaming is passed as a caller-formatted
		// string.
		JSONObject makeJson = new JSONObject();

		makeJson.put("device_id", deviceId);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("location", location);
		makeJson.put("language", language);
		makeJson.put("roaming", roaming);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * makeJson 1080
	 * @param deviceId
	 * @param pushToken
	 * @param phoneNum
	 * @param deviceModel
	 * @param deviceOsVersion
	 * @param carrier
	 * @param appVersion
	 * @param subLocation
	 * @param curLocation
	 * @param language
	 * @param authId
	 * @param authPwd
	 * @return
	 */
	public static String make1080(String deviceId, String pushToken, String phoneNum, String deviceModel, String deviceOsVersion, String carrier, String appVersion, String subLocation, String curLocation, String language, String authId, String authPwd)
	{
		// make1085 builds exactly the same body. push_token is the only optional key, dropped when
		// null or empty.
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("device_id", deviceId);
		if (pushToken != null && !pushToken.equals(""))
			makeJson.put("push_token", pushToken);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("device_model", deviceModel);
		makeJson.put("device_os_version", deviceOsVersion);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		makeJson.put("carrier", carrier);
		makeJson.put("app_version", appVersion);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);
		makeJson.put("language", language);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		return makeJson.toJSONString();
	}
	
	/**
	 * make1085
	 * 
	 * @param deviceId			디바이스 아이디
	 * @param pushToken			PUSH TOKEN
	 * @param phoneNum			전화번호
	 * @param deviceModel		디바이스 모델
	 * @param deviceOsVersion	디바이스 OS 버전
	 * @param carrier			통신사
	 * @param appVersion		APP VERSION
	 * @param subLocation		구독 지역명
	 * @param curLocation		현재 지역명
	 * @param language			언어 설정
	 * @param authId			인증아이디
	 * @param authPwd			인증비밀번호
	 * @return
	 */
	public static String make1085(String deviceId, String pushToken, String phoneNum, String deviceModel, String deviceOsVersion, String carrier, String appVersion, String subLocation, String curLocation, String language, String authId, String authPwd)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("device_id", deviceId);
		if (pushToken != null && !pushToken.equals(""))
			makeJson.put("push_token", pushToken);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("device_model", deviceModel);
		makeJson.put("device_os_version", deviceOsVersion);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		makeJson.put("carrier", carrier);
		makeJson.put("app_version", appVersion);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);
		makeJson.put("language", language);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		return makeJson.toJSONString();
	}


	public static String make1090( String deviceId, String birthday, String homeTown, String curCityCode, String nickName, String pushToken, String phoneNum, String deviceModel, String deviceOsVersion, String carrier, String appVersion, String subLocation, String curLocation, String language, String authId, String authPwd , String email, String sex)
	{
		// Unlike make1000, the profile details birthday, home_town and cur_loc, plus push_token,
		// email and sex, are each dropped when null or empty.
		JSONObject makeJson = new JSONObject();

		makeJson.put("device_id", deviceId);
		if (!TextUtils.isEmpty(birthday))
			makeJson.put("birthday", birthday);
		if (!TextUtils.isEmpty(homeTown))
			makeJson.put("home_town", homeTown );
		if(!TextUtils.isEmpty(curCityCode))
			makeJson.put("cur_loc", curCityCode);
		makeJson.put("nick_name", nickName);
		if (!TextUtils.isEmpty(pushToken))
			makeJson.put("push_token", pushToken);
		makeJson.put("phone_num", phoneNum);
		makeJson.put("device_model", deviceModel);
		makeJson.put("device_os_version", deviceOsVersion);
		makeJson.put("at_type", ANDROID_AT_TYPE);
		makeJson.put("carrier", carrier);
		makeJson.put("app_version", appVersion);
		makeJson.put("sub_location", subLocation);
		makeJson.put("cur_location", curLocation);
		makeJson.put("language", language);
		makeJson.put("auth_id", authId);
		makeJson.put("auth_pwd", authPwd);
		if (!TextUtils.isEmpty(email))
			makeJson.put("email", email);
		if (!TextUtils.isEmpty(sex))
			makeJson.put("sex", sex);

		return makeJson.toJSONString();
	}

	public static String make1240(ArrayList<String> uniqueIdList)
	{
		// No session_id is written. uniqueIdList must be non-null, and an empty list yields a body
		// whose user_list is an empty array.
		JSONObject makeJson = new JSONObject();

		JSONArray jArray = new JSONArray();

		for(int i = 0 ; i < uniqueIdList.size(); i++)
			{
				JSONObject jArrayObject = new JSONObject();
				jArrayObject.put("unique_id", uniqueIdList.get(i));
				jArray.add(jArrayObject);
			}

		makeJson.put("user_list", jArray);

		return makeJson.toJSONString();
	}


	public static String make1330(String sessionId)
	{
		// Session-only body.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sessionId);

		return makeJson.toJSONString();
	}

	public static String make1345(String sessionId , String groupId)
	{
		// Two mandatory keys, the same shape as make1350 and make1970.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , sessionId);
		makeJson.put("group_id" , groupId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1360
	 * @param session
	 * @param groupId
	 * @param status
	 * @return
	 */
	public static String make1360(String session , String groupId, String status)
	{
		// status is sent under is_block, matching the key make1980 uses for groups.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);
		makeJson.put("is_block", status);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1375
	 * @param session
	 * @param groupId
	 * @param list
	 * @return
	 */
	public static String make1375(String session , String groupId, List<String> list)
	{
		// Members are wrapped under auth_id here, not user_id as in make1355; list must be
		// non-null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);

		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("auth_id", list.get(i));
			jArray.add(jArrayObject);
		}

		makeJson.put("group_user", jArray);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1380
	 * @param session
	 * @param groupId
	 * @param authId
	 * @return
	 */
	public static String make1380(String session , String groupId, String authId)
	{
		// Three mandatory keys, with the member named by auth_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("group_id" , groupId);
		makeJson.put("auth_id" , authId);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1385
	 * @param session
	 * @param strRoomid
	 * @param strGroup
	 * @param strDate
	 * @param strTime
	 * @return
	 */
	public static String make1385(String session ,String strRoomid, String strGroup ,String strDate, String strTime)
	{
		// strDate goes to res_date and strTime to audio_time; all five keys are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" ,session);
		makeJson.put("receiver_id" ,strRoomid);
		makeJson.put("is_group" ,strGroup);
		makeJson.put("res_date" ,strDate);
		makeJson.put("audio_time" ,strTime);

		return makeJson.toJSONString();
	}

	public static String make1390(String session , String resId)
	{
		// Two mandatory keys; res_id identifies the entry created through make1385.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("res_id" , resId);

		return makeJson.toJSONString();
	}

	public static String make1395(String session , String resId, String resDate)
	{
		// Adds res_date to the make1390 key set; both values are passed through unformatted.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id" , session);
		makeJson.put("res_id" , resId);
		makeJson.put("res_date" , resDate);

		return makeJson.toJSONString();
	}

	/** 1032 로그인하기*/
	public static String make1032(String sessionId, String userID, String userPwd)
	{
		// This overload shares code 1032 with the thirteen-argument make1032 but sends only
		// session, auth_id and user_pwd.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("auth_id", userID);
		makeJson.put("user_pwd", userPwd);
		return makeJson.toJSONString();
	}

	/** 1930 이모티콘 목록*/
	public static String make1930(String sessionId, String limit, String page, String language)
	{
		// Same key set as make1900, with paging values kept as strings.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("limit", limit);
		makeJson.put("page", page);
		makeJson.put("language", language);
		return makeJson.toJSONString();
	}

	/** 1932 카테고리 이모티콘 목록*/
	public static String make1932(String sessionId, String limit, String page, String language, String catesegoryId)
	{
		// Adds emo_catg_id to the make1930 key set; catesegoryId is written even when null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("limit", limit);
		makeJson.put("page", page);
		makeJson.put("language", language);
		makeJson.put("emo_catg_id", catesegoryId);

		return makeJson.toJSONString();
	}

	/**
	 *
	 * @param sessionId
	 * @param emoMainId
	 * @param language
	 * @return
	 */
	public static String make1934(String sessionId, String emoMainId, String language)
	{
		// Identical in shape to make1910.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("emo_main_id", emoMainId);
		makeJson.put("language", language);

		return makeJson.toJSONString();
	}


	/**
	 * @param sessionId
	 * @param emoMainId
	 * @param eventType
	 * @return sendStr
	 */
	public static String make1936(String sessionId, String emoMainId, String eventType)
	{
		// Identical in shape to make1920, with eventType under event_type.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("emo_main_id", emoMainId);
		makeJson.put("event_type", eventType);

		return makeJson.toJSONString();
	}

	/**
	 *
	 * @param sessionId
	 * @param language
	 * @param stickerName
	 * @return
	 */
	public static String make1938(String sessionId, String language, String stickerName)
	{
		// stickerName is sent under search_name; all three keys are always written.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("language", language);
		makeJson.put("search_name", stickerName);
		return makeJson.toJSONString();
	}


	/***
	 * makeJson 1950
	 * @param sessionId
	 * @param group_list
	 * @param name
	 * @return
	 */
	public static String make1950(String sessionId, ArrayList<String> group_list, String name)
	{
		// group_list must be non-null; the body matches make1340 exactly, with an optional name.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		// IDList를 JSONArray -> String으로 생성
		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < group_list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("user_id", group_list.get(i));
			jArray.add(jArrayObject);
		}
		
		makeJson.put("group_user", jArray);

		if(name != null)
			makeJson.put("name", name);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1955
	 * @param sessionId
	 * @param group_list
	 * @param group_id
	 * @return
	 */
	public static String make1955(String sessionId, ArrayList<String> group_list, String group_id)
	{
		// Like make1950 but with a mandatory group_id instead of the optional name; group_list
		// must be non-null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);

		// IDList를 JSONArray -> String으로 생성
		JSONArray jArray = new JSONArray();
		for(int i = 0 ; i < group_list.size(); i++)
		{
			JSONObject jArrayObject = new JSONObject();
			jArrayObject.put("user_id", group_list.get(i));
			jArray.add(jArrayObject);
		}

		makeJson.put("group_user", jArray);
		makeJson.put("group_id" , group_id);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1960
	 * @param sessionId
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public static String make1960(String sessionId, String groupId, String userId)
	{

		// Three mandatory keys naming the group and a single member by user_id.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("group_id", groupId);
		makeJson.put("user_id", userId);
		return makeJson.toJSONString();
	}

	/**
	 * 1965 그룹정보 수정
	 * @param session
	 * @param groupId
	 * @param name
	 * @param img_delete
	 * @return
	 */
	public static String make1965(String session , String groupId, String name, String img_delete)
	{
		// Like make1370 but without the state field; name and img_delete are each dropped when
		// null.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", session);
		makeJson.put("group_id" , groupId);

		if(name != null)
			makeJson.put("name" , name);

		if(img_delete != null)
			makeJson.put("img_delete", img_delete);

		return makeJson.toJSONString();
	}


	/**
	 * makeJson 1970
	 * @param sessionId
	 * @param strGroupId
	 * @return
	 */
	public static String make1970(String sessionId, String strGroupId)
	{
		// Two mandatory keys.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("group_id", strGroupId);
		return makeJson.toJSONString();
	}

	/**
	 * 1975 그룹공지 수정
	 * @param sessionId
	 * @param strGroupId
	 * @param strNotice
	 * @return
	 */
	public static String make1975(String sessionId, String strGroupId, String strNotice)
	{
		// notice is always written, so a null notice goes out as JSON null rather than being left
		// out.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("group_id", strGroupId);
		makeJson.put("notice", strNotice);

		return makeJson.toJSONString();
	}

	/**
	 * 1980 차단
	 * @param sessionId
	 * @param strGroupId
	 * @param strIsBlock
	 * @return
	 */
	public static String make1980(String sessionId, String strGroupId, String strIsBlock)
	{
		// Same shape as make1360, with the flag under is_block.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("group_id", strGroupId);
		makeJson.put("is_block", strIsBlock);

		return makeJson.toJSONString();
	}

	/**
	 * makeJson 1985
	 * @param sessionId
	 * @return
	 */
	public static String make1985(String sessionId, String strGroupId, String userId)
	{
		// Three mandatory keys, identical in shape to make1960.
		JSONObject makeJson = new JSONObject();
		makeJson.put("session_id", sessionId);
		makeJson.put("group_id", strGroupId);
		makeJson.put("user_id", userId);
		return makeJson.toJSONString();
	}



}
