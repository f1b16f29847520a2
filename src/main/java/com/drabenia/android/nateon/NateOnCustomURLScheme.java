package com.drabenia.android.nateon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One platform-specific app link for NateOnShare. Its JSON form becomes an element of the
 * "applist" array.
 */
public class NateOnCustomURLScheme 
{
	public static final String OS_ANDROID = "android";
	public static final String OS_IOS = "ios";
	
	public static final String DEVICETYPE_NONE = "none";
	public static final String DEVICETYPE_PHONE = "phone";
	public static final String DEVICETYPE_PAD = "pad";

	private String os;
	private String deviceType;
	private String executeUrl;
	private String installUrl;
	
	/**
	 * NateOnCustomURLScheme 객체 생성자
	 *   
	 * @param os 
	 * {@link #OS_ANDROID} or {@link #OS_IOS}
	 * @param deviceType 
	 * {@link #DEVICETYPE_NONE} or {@link #DEVICETYPE_PHONE} or {@link #DEVICETYPE_PAD}
	 */
	public NateOnCustomURLScheme(String os, String deviceType)
	{
		this.os = os;
		this.deviceType = deviceType;
	}
	
	 /**
	  * 
	  * @param url	App 실행 URL 
	  */
	public void setExecuteUrl(String url)
	{
		this.executeUrl = url;
	}
	 
	/**
	 * 
	 * @param url	멀티링크 실행시 App 설치 URL
	 */
	public void setInstallUrl(String url)
	{
		this.installUrl = url;
	}
	
	/**
	 * Builds the object with keys "os", "devicetype", "executeurl" and "installurl". org.json's
	 * put drops a key whose value is null, so a URL that was never set leaves no key at all.
	 */
	public JSONObject createJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("os", os);
			jsonObject.put("devicetype", deviceType);
			jsonObject.put("executeurl", executeUrl);
			jsonObject.put("installurl", installUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
