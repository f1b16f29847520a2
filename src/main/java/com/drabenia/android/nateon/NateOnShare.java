package com.drabenia.android.nateon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NateOnShare 
{
	private String title;
	private String sourceUrl;
	private String appId;
	private String appName;
	private String appVersion;
	private String description;
	private String thumbUrl;
	private String memo;
	private JSONArray appListArray = null;
	
	/**
	 * NateOnShare 객체 생성자
	 * 
	 * @param title			"내 친구에게 보내기" 화면의 title로 사용될 텍스트
	 * @param description 	"내 친구에게 보내기" 화면에 콘텐츠에 대한 설명
	 * @param thumbUrl		"내 친구에게 보내기" 화면에 사용되는 썸네일 이미지 URL
	 * @param sourceUrl		"내 친구에게 보내기"를 선택하면 연동앱에서 실행되는 URL
	 * @param appId			앱 구분 아이디
	 * @param appName		사용자에게 보여지는 앱 이름 (예. ABCD)
	 * @param appVersion	앱 버전
	 * @param memo			메신저 내부에서 추가될 사용자 메시지 (예. 별로에요~)
	 */
	public NateOnShare(String title, 
			String description, 
			String thumbUrl,
			String sourceUrl, 
			String appId,	
			String appName, 
			String appVersion, 
			String memo) throws IllegalArgumentException
	{
		//일부 필드는 필수 필드이므로, 유효성을 반드시 체크해야 함
		if (isNullOrBlank(title) || isNullOrBlank(sourceUrl) || 
				isNullOrBlank(appId) || isNullOrBlank(appName) || 
				isNullOrBlank(appVersion)) {
			// title, sourceUrl, appId, appName and appVersion must be non-blank. execute() trims
			// these five without a null check.
			throw new IllegalArgumentException();
		}
		
		this.title = title;
		this.sourceUrl = sourceUrl;
		this.appId = appId;
		this.appName = appName;
		this.appVersion = appVersion;
		this.description = description;
		this.thumbUrl = thumbUrl;
		this.memo = memo;
	}
	
	/**
	 * applist 를 추가
	 * 
	 * @param appLink 
	 */
	public void addAppLink(NateOnCustomURLScheme appLink)
	{
		// The array is created on the first link. Until then createAppList returns null and no
		// applist parameter is sent.
		if(appListArray == null) { appListArray = new JSONArray(); }
		appListArray.put(appLink.createJSONObject());
	}
	
	/**
	 * "내 친구에게 보내기" 실행 
	 *  
	 * @param context
	 * @return true : 성공, false : 실패
	 */
	public boolean execute(Context context) throws ActivityNotFoundException
	{ 
		String appList = createAppList(); 
		
		// The 2000 limit counts trimmed characters before URL encoding, so the final URI can be
		// longer. For example, 1990 characters of fields plus a 20-character applist returns false
		// without launching anything.
		if(getLength(title) + getLength(sourceUrl) + getLength(appId) +
				getLength(appName) + getLength(appVersion) + getLength(description) +
				getLength(thumbUrl) + getLength(memo) + getLength(appList) > 2000) {
			return false;
		}
		
		String uriPath = "nateonuc://link?ver=1.0";
		
		// Every value is trimmed and then form-encoded with the one-argument URLEncoder.encode,
		// which uses the platform default charset.
		uriPath += "&title=" + URLEncoder.encode(title.trim());
		uriPath += "&href=" + URLEncoder.encode(sourceUrl.trim());
		uriPath += "&appid=" + URLEncoder.encode(appId.trim());
		uriPath += "&appname=" + URLEncoder.encode(appName.trim());
		uriPath += "&appver=" + URLEncoder.encode(appVersion.trim());
		
		// Optional parameters are appended only when they are non-blank.
		if (!isNullOrBlank(description))
			uriPath += "&desc=" + URLEncoder.encode(description.trim());
		if (!isNullOrBlank(thumbUrl))
			uriPath += "&thimg=" + URLEncoder.encode(thumbUrl.trim());
		if (!isNullOrBlank(memo))
			uriPath += "&memo=" + URLEncoder.encode(memo.trim());
		if (!isNullOrBlank(appList))
			uriPath += "&applist=" + URLEncoder.encode(appList.trim());
			
		Intent myIntent = new Intent(Intent.ACTION_SEND, Uri.parse(uriPath));
		
		// Throws ActivityNotFoundException when no installed app handles the scheme. installNateOn
		// can then be offered.
		context.startActivity(myIntent);
		
		return true; 
	}
	
	/**
	 * 네이트온 설치. tStore 설치 에러시 AndroidMarket 바로 연결
	 * 
	 * @param context
	 */
	public void installNateOn(Context context)
	{
		// The T store is tried first, and any failure falls back to the market link. If that also
		// fails the exception is swallowed and nothing signals the caller.
		try
		{
			loadTStore(context);
		} catch (Exception e) 
		{
			try
			{
				loadAndroidMarket(context);
			} catch (Exception e2) {}
		}
	}

	private boolean isNullOrBlank(String s)
	{
		return (s == null || s.trim().length() == 0);
	}

	private int getLength(String str)
	{
		return str == null ? 0 : str.trim().length();
	}
	
	private String createAppList()
	{
		if(appListArray != null)
		{
			JSONObject appListObject = new JSONObject();
			try {
				appListObject.put("applist", appListArray);
				
				// Wraps the array as {"applist":[...]}, so the applist parameter itself contains
				// that key.
				return appListObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	private void loadAndroidMarket(Context context) throws Exception
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=Uxpp.UC"));
			context.startActivity(i);
		}catch(Exception e)
		{
			// The cause is dropped; callers only learn that the launch failed.
			throw new Exception();
		}
	}
	
	private void loadTStore(Context context) throws Exception
	{
		final String TSTORE_PID = "0000034344";
		final String TSTORE_APPID = "A000Z00040";
		
		try
		{
			Intent intent = new Intent();
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.skt.skaf." + TSTORE_APPID, "com.skt.skaf." + TSTORE_APPID + "." + TSTORE_APPID);
			intent.setAction("COLLAB_ACTION");
			intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + TSTORE_PID + "/0").getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", TSTORE_APPID);
			
			context.startActivity(intent);
		}catch(Exception e)
		{
			throw new Exception();
		}
	}
}
