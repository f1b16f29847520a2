/*
 * Builds JSON request bodies with json-simple, one static method per packet number. make3300 and
 * make3400 return the JSON text as is, while make3300Aria, make3310 and make3320 encrypt it with
 * ARIACipher under the fixed key DefineClientInfo.ARIA_KEY. No state is shared, and json-simple's
 * JSONObject is a HashMap, so key order in the output is not the insertion order.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.os.Build;

import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import org.json.simple.JSONObject;

public class GlobalMakePacket{
//3300
	public static String make3300(String language, String subCtr, String locCtr, 
							String deviceOs, String appLoc) {
		// Same five fields as make3300Aria, returned unencrypted.
		JSONObject makeJson = new JSONObject();
		makeJson.put("language", language);
		makeJson.put("sub_ctr", subCtr);
		makeJson.put("loc_ctr", locCtr);
		makeJson.put("device_os", deviceOs);
		makeJson.put("app_loc", appLoc);
		return makeJson.toJSONString();
	}
	/**
	 * If building or encrypting fails, the error is logged and an empty string is returned instead
	 * of null.
	 */
	public static String make3300Aria(String language, String subCtr, String locCtr, 
							String deviceOs, String appLoc) {
		String encrypted = "";
		try {
			JSONObject makeJson = new JSONObject();
			makeJson.put("language", language);
			makeJson.put("sub_ctr", subCtr);
			makeJson.put("loc_ctr", locCtr);
			makeJson.put("device_os", deviceOs);
			makeJson.put("app_loc", appLoc);
			ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
			encrypted = cipher.encryptString(makeJson.toJSONString());
		}
		catch (Exception e) {
			Log.e("OV_TALK",e.toString(),e);
		}
		return encrypted;
		
	}
//3310
	public static String make3310(String language, String subCtr, String locCtr, 
							String deviceOs, String updateType, String updateVer) {
		String encrypted = "";
		try {
			JSONObject makeJson = new JSONObject();
			makeJson.put("language", language);
			makeJson.put("sub_ctr", subCtr);
			makeJson.put("loc_ctr", locCtr);
			makeJson.put("device_os", deviceOs);
			makeJson.put("update_type", updateType);
			makeJson.put("update_ver", updateVer);
			// A new cipher is built per call from the shared constant key, so no setup is needed
			// before calling.
			ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
			encrypted = cipher.encryptString(makeJson.toJSONString());
		}
		catch (Exception e) {
			Log.e("OV_TALK",e.toString(),e);
		}
		return encrypted;
	}
//3400
	public static String make3400(String langType, String subCtr, String subMno, 
							String locCtr, String locMno, String romaing,
							String deviceId, String deviceOs, String deviceModel, 
							String appName, String appVer, String appLoc,
							String callType, String callerId, String callerNc,
							String callerUSIM, String user_id,
							String osVer, String networkType, String deviceManu) {
		JSONObject makeJson = new JSONObject();
		makeJson.put("language", langType);
		makeJson.put("sub_ctr", subCtr);
		makeJson.put("sub_mno", subMno);
		
		makeJson.put("loc_ctr", locCtr);
		makeJson.put("loc_mno", locMno);
		// The argument romaing fills the key "roaming".
		makeJson.put("roaming", romaing);
		
		makeJson.put("device_id", deviceId);
		makeJson.put("device_os", deviceOs);
		makeJson.put("device_model", deviceModel);

		makeJson.put("app_nm", appName);
		makeJson.put("app_ver", appVer);
		makeJson.put("app_loc", appLoc);
		
		makeJson.put("call_type", callType);
		// Only caller_id is dropped when null; other null arguments are still put and written as
		// JSON null.
		if(callerId!=null)makeJson.put("caller_id", callerId);
		makeJson.put("caller_nc", callerNc);
		makeJson.put("caller_usim", callerUSIM);
		makeJson.put("user_id", user_id);

		makeJson.put("device_os_ver", osVer);
		makeJson.put("network_type", networkType);
		makeJson.put("device_manu", deviceManu);
		

		// Fixed app code sent in every 3400 packet, whatever the arguments.
		makeJson.put("app_cd", "ACT0005");
		// ICE_CREAM_SANDWICH is API level 14: devices on 14 or later report is_webrtc Y, older
		// ones N.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			makeJson.put("is_webrtc", "Y");
		}else{
			makeJson.put("is_webrtc", "N");
		}
		return makeJson.toJSONString();
	}
//3320
	public static String make3320(String language, String subCtr, String locCtr, 
							String deviceOs, String payId, String updateVer) {
		// Same flow as make3310, but sends pay_id where make3310 sends update_type; both keep
		// update_ver.
		String encrypted = "";
		try {
			JSONObject makeJson = new JSONObject();
			makeJson.put("language", language);
			makeJson.put("sub_ctr", subCtr);
			makeJson.put("loc_ctr", locCtr);
			makeJson.put("device_os", deviceOs);
			makeJson.put("pay_id", payId);
			makeJson.put("update_ver", updateVer);
			ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
			encrypted = cipher.encryptString(makeJson.toJSONString());
		}
		catch (Exception e) {
			Log.e("OV_TALK",e.toString(),e);
		}
		return encrypted;
	}

}
