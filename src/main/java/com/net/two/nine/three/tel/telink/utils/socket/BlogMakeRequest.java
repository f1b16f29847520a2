/*
 * Builds ordered lists of MultipartPostInfo entries, one per form field, for the blog write,
 * reply, share, edit and report requests. Each static builder appends name/value pairs keyed by
 * BlogPacketElement constants, in a fixed order. Each pair is tagged as either a plain string or a
 * multipart item, the tag used for file paths such as voice, media and thumbnail. Optional fields
 * are left out instead of being sent empty. The callers receive the list and keep the list order.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.info.WriteProfileInfo;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.MultipartPostInfo;

import java.util.ArrayList;
import java.util.List;

public class BlogMakeRequest {

	public static final String BOUNDARY = "-p-l-a-y-o-t-o";
	private static final String END_STR = "\r\n";
	private static final String FINISH_STR = "---p-l-a-y-o-t-o--";
	
	/**
	 * Kind codes passed as the first MultipartPostInfo argument; TYPE_MULTIPART is used only for
	 * values that are local paths (voice, contents, thumbnail), and TYPE_STRING for everything
	 * else.
	 */
	private static final int TYPE_STRING = 0;
	private static final int TYPE_MULTIPART = 1;
	
	/**
	 * Holds no state, since every builder is static and returns a new list on each call.
	 */
	public BlogMakeRequest() {
		
	}
	
	/**
	 * SEQ, TID and TYPE are always sent, with retryCnt turned into its decimal text. Most optional
	 * fields are skipped only when null, but category, locLat and locLog are also skipped when
	 * empty.
	 */
	public static ArrayList<MultipartPostInfo> makeBlogWritePost(int retryCnt,String tempId,String postType,String textValue,
			String voicePath,String playTime,String accessType,String category,String homeTownCode,String locationCode,String locLat,String locLog, String spFriend,String spGroup,String contentType,List<WriteProfileInfo> contentsList, String thum, String tag1, String tag2, String tag3) {
		ArrayList<MultipartPostInfo> resultData = new ArrayList<MultipartPostInfo>();
		MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SEQ, retryCnt+"");
		resultData.add(info);
		MultipartPostInfo info1 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TID, tempId);
		resultData.add(info1);
		MultipartPostInfo info2 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TYPE, postType);
		resultData.add(info2);
		if ( textValue != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TEXT, textValue);
			resultData.add(info3);
		}
		if ( voicePath != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_MULTIPART, BlogPacketElement.VOICE, voicePath);
			resultData.add(info3);
		}
		if ( playTime != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.PLAY_TIME, playTime);
			resultData.add(info3);
		}
		if ( accessType != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.ACCESS, accessType);
			resultData.add(info3);
		}
		// TextUtils.isEmpty treats both null and "" as empty, so an empty category is dropped
		// here, unlike the null-only checks around it.
		if (!TextUtils.isEmpty(category)) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.CATEGORY, category);
			resultData.add(info3);
		}
		if ( locationCode != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOCATION, locationCode);
			resultData.add(info3);
		}
		if (!TextUtils.isEmpty(locLat)) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOC_LAT, locLat);
			resultData.add(info3);
		}
		if (!TextUtils.isEmpty(locLog)) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOC_LOG, locLog);
			resultData.add(info3);
		}
		if ( spFriend != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SP_FRIEND, spFriend);
			resultData.add(info3);
		}
		if ( spGroup != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SP_GROUP, spGroup);
			resultData.add(info3);
		}
		if ( contentType != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.CONTENTS_TYPE, contentType);
			resultData.add(info3);
		}
		// The three tags are appended unconditionally, even when null, so the request always
		// carries TAG_1 to TAG_3.
		MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_1, tag1);
		resultData.add(info3);
		MultipartPostInfo info4 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_2, tag2);
		resultData.add(info4);
		MultipartPostInfo info5 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_3, tag3);
		resultData.add(info5);
		
		
		int index;
		int i;
		// For contentType "L", only the first item's videoPath is sent as LINK, and no
		// CONTENTS_NUM is sent; a null or empty list sends nothing here.
		if ( "L".equals(contentType) ) {
			if ( contentsList != null && contentsList.size() > 0 ) {
				MultipartPostInfo info6 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LINK, contentsList.get(0).videoPath);
				resultData.add(info6);
			}
		}
		else {
			// Every other contentType sends the count and then one multipart part per item. A
			// non-null empty list still sends CONTENTS_NUM "0" with no parts, while a null list
			// sends neither.
			if ( contentsList != null ) {
				MultipartPostInfo info6 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.CONTENTS_NUM, contentsList.size()+"");
				resultData.add(info6);
				index = contentsList.size();
				for ( i = 0; i< index; i++ ) {
					String path = null;
					// For contentType "V" each part uses the item's videoPath, and for any other
					// type it uses mediaPath.
					if ("V".equals(contentType)) {
						path = contentsList.get(i).videoPath;
					} else {
						path = contentsList.get(i).mediaPath;
					}
					
					// Part names are one-based, so a three-item list produces CONTENTS_ suffixed
					// 1, 2 and 3 after CONTENTS_NUM "3".
					MultipartPostInfo info7 = new MultipartPostInfo(TYPE_MULTIPART, BlogPacketElement.CONTENTS_+(i+1), path);
					resultData.add(info7);
				}
			}
		}
		
		// The thumbnail, when given, is always the last entry, after any contents.
		if ( thum != null ) {
			MultipartPostInfo info6 = new MultipartPostInfo(TYPE_MULTIPART, BlogPacketElement.THUMB, thum);
			resultData.add(info6);
		}
		
		return resultData;
	}
	
	/**
	 * A replyCnt of -1 means no SEQ field; any other value, including 0, is sent as its decimal
	 * text.
	 */
	public static ArrayList<MultipartPostInfo> makeBlogReplyPost(int replyCnt,String tId,String writer,String text,String voice,String playTime,String emoticon) {
		ArrayList<MultipartPostInfo> resultData = new ArrayList<MultipartPostInfo>();
		if ( replyCnt != -1 ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SEQ, replyCnt+"");
			resultData.add(info);
		}
		if ( tId != null ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TID, tId);
			resultData.add(info);
		}
		if ( writer != null ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.WRITER, writer);
			resultData.add(info);
		}
		if ( text != null ) {
			// HAS_RELATED is derived by comparing the converted text to the original. If
			// getTagSendString returns a string equal to text, the flag is "0", and any difference
			// makes it "1". TEXT then carries the converted string, not the raw input.
			String temp = StringUtil.getTagSendString(text);
			MultipartPostInfo info;
			if(temp.equals(text)){
				info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.HAS_RELATED, "0");
			}else{
				info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.HAS_RELATED, "1");
			}
			resultData.add(info);
			MultipartPostInfo info1 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TEXT, temp);
			resultData.add(info1);
		}
		if ( voice != null ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_MULTIPART, BlogPacketElement.VOICE, voice);
			resultData.add(info);
		}
		if ( playTime != null ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.PLAY_TIME, playTime);
			resultData.add(info);
		}
		if ( emoticon != null ) {
			MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.EMOTICON, emoticon);
			resultData.add(info);
		}
		
		// RELATED_ID and RELATED_NAME are always appended with empty values, whether or not text
		// was given.
		MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.RELATED_ID, "");
		resultData.add(info);
		MultipartPostInfo info1 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.RELATED_NAME, "");
		resultData.add(info1);
		
		return resultData;
	}
	
	/**
	 * Unlike the write request, no SEQ, TID, contents or thumbnail fields are built here. TYPE is
	 * always first, and locLat and locLog are dropped when null or empty.
	 */
	public static ArrayList<MultipartPostInfo> makeBlogSharePost(String postType,String textValue,String voicePath,String playTime,String accessType,String homeTownCode,String locationCode,String spFriend,String spGroup,String tag1,String tag2,String tag3,String sharedId, String locLat, String locLog) {
		ArrayList<MultipartPostInfo> resultData = new ArrayList<MultipartPostInfo>();

		MultipartPostInfo info2 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TYPE, postType);
		resultData.add(info2);
		if ( textValue != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TEXT, textValue);
			resultData.add(info3);
		}
		if ( voicePath != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_MULTIPART, BlogPacketElement.VOICE, voicePath);
			resultData.add(info3);
		}
		if ( playTime != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.PLAY_TIME, playTime);
			resultData.add(info3);
		}
		if ( accessType != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.ACCESS, accessType);
			resultData.add(info3);
		}
		if ( locationCode != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOCATION, locationCode);
			resultData.add(info3);
		}
		if ( spFriend != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SP_FRIEND, spFriend);
			resultData.add(info3);
		}
		if ( spGroup != null ) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SP_GROUP, spGroup);
			resultData.add(info3);
		}
		if (!TextUtils.isEmpty(locLat)) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOC_LAT, locLat);
			resultData.add(info3);
		}
		if (!TextUtils.isEmpty(locLog)) {
			MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.LOC_LOG, locLog);
			resultData.add(info3);
		}
		// As in the write request, the tags go out even when null.
		MultipartPostInfo info3 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_1, tag1);
		resultData.add(info3);
		MultipartPostInfo info4 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_2, tag2);
		resultData.add(info4);
		MultipartPostInfo info5 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TAG_3, tag3);
		resultData.add(info5);
		
		// The shared id comes last and is omitted when null.
		if ( sharedId != null ) {
			MultipartPostInfo info6 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.SHARED_ID, sharedId);
			resultData.add(info6);
		}
		
		return resultData;
	}
	
	/**
	 * The list holds just the IS_PRIVATE entry, whatever value is passed.
	 */
	public static ArrayList<MultipartPostInfo> makeBlogEditPost(String isPrivate) {
		ArrayList<MultipartPostInfo> resultData = new ArrayList<MultipartPostInfo>();
		MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.IS_PRIVATE, isPrivate);
		resultData.add(info);
		return resultData;
	}
	
	/**
	 * TARGET_ID and TYPE are always sent, and TYPE comes second.
	 */
	public static ArrayList<MultipartPostInfo> makeBlogReportPost(String targetId,String type,String desc) {
		ArrayList<MultipartPostInfo> resultData = new ArrayList<MultipartPostInfo>();
		MultipartPostInfo info = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TARGET_ID, targetId);
		resultData.add(info);
		MultipartPostInfo info1 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.TYPE, type);
		resultData.add(info1);
		// The type is dereferenced, so it must be non-null. The description is only included when
		// type is exactly "H" and is ignored for any other type.
		if ( type.equals("H") ) {
			MultipartPostInfo info2 = new MultipartPostInfo(TYPE_STRING, BlogPacketElement.DESC, desc);
			resultData.add(info2);
		}
		return resultData;
	}
	
}
