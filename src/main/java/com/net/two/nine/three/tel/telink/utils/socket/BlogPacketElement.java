/*
 * Holds string key names as public constants, so callers share one spelling for each key instead
 * of repeating literals. The class has no state or methods; every value is a lowercase literal
 * except GMT, and most values are the constant name in lowercase.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

public class BlogPacketElement {

	/**
	 * The values loc_log and loc_lat differ by only two letters, so use the constant rather than
	 * retyping the literal.
	 */
	public static final String LOC_LOG 		= "loc_log";
	public static final String LOC_LAT 		= "loc_lat";

	public static final String LIST 		= "list";
	public static final String USER 		= "user";
	public static final String HOMETOWN 	= "hometown";
	public static final String IMG 			= "img";
	public static final String POST_ID 		= "post_id";
	public static final String LINK 		= "link";
	public static final String LINK_ID 		= "link_id";
	public static final String TITLE 		= "title";
	public static final String NICK_NAME 	= "nick_name";
	public static final String NAME 		= "name";
	public static final String TYPE 		= "type";
	public static final String CONTENTS_TYPE= "contents_type";
	public static final String AUDIO_MSG 	= "audio_msg";
	public static final String TEXT_MSG 	= "text_msg";
	/**
	 * The value drops the underscore: the key is "playtime", not "play_time".
	 */
	public static final String PLAY_TIME 	= "playtime";
	public static final String IS_PRIVATE 	= "is_private";
	public static final String ACCESSIBLE 	= "accessible";
	public static final String ACCESSIBLE_NAME = "accessible_name";
	public static final String CONTENTS_NUM = "contents_num";
	public static final String IS_SHARED 	= "is_shared";
	public static final String SHARED 		= "shared";
	public static final String TOP 			= "top";
	public static final String LIKE 		= "like";
	public static final String REPLY 		= "reply";
	public static final String VISIT 		= "visit";
	public static final String IS_LIKE 		= "is_like";
	public static final String IS_VIEW 		= "is_view";
	public static final String IS_VOICE 	= "is_voice";
	public static final String IS_PICTURE 	= "is_picture";
	public static final String LOCATION 	= "location";
	/**
	 * Both values drop the underscore of their constant names: "spgroup" and "spfriend".
	 */
	public static final String SP_GROUP 	= "spgroup";
	public static final String SP_FRIEND 	= "spfriend";
	public static final String TIME 		= "time";
	public static final String IS_SCRAP 	= "is_scrap";
	public static final String IS_RELATED 	= "is_related";
	public static final String CONTENTS 	= "contents";
	public static final String IS_READ 		= "is_read";
	public static final String CATEGORY 	= "category";
	
	public static final String TOTAL 		= "total";
	
	public static final String URL 			= "url";
	public static final String UPW 			= "upw";
	
	public static final String SEQ 			= "seq";
	public static final String RESULT 		= "result";
	public static final String NUM 			= "num";
	
	public static final String TID 			= "tid";
	public static final String REPID 		= "repid"; /* 댓글 id */
	
	/**
	 * Unlike every other value here this one is uppercase, and string matching is case-sensitive.
	 */
	public static final String GMT 			= "GMT";
	public static final String TEXT 		= "text";
	
	public static final String WRITER 		= "writer";
	public static final String HAS_RELATED  = "has_related";
	public static final String VOICE 		= "voice";
	public static final String EMOTICON 	= "emoticon";
	public static final String RELATED_NAME = "related_name";
	public static final String RELATED_ID 	= "related_id";
	
	/**
	 * ID, UID, USER_ID and WRITER_ID are four distinct keys with distinct values; none aliases
	 * another.
	 */
	public static final String ID 			= "id";
	public static final String WRITER_ID 	= "writer_id";
	public static final String WRITER_NAME 	= "writer_name";
	
	/**
	 * Three fixed tag slots numbered from 1; there is no TAG_0 or TAG_4.
	 */
	public static final String TAG_1 		= "tag_1";
	public static final String TAG_2 		= "tag_2";
	public static final String TAG_3 		= "tag_3";
	public static final String SHARED_ID 	= "shared_id";
	public static final String TARGET_ID 	= "target_id";
	public static final String DESC 		= "desc";
	
	public static final String VIEW 		= "view";
	public static final String POINT 		= "point";
	
	public static final String UID 			= "uid";
	public static final String USER_ID 		= "user_id";
	
	public static final String STATUS 		= "status";
	public static final String VALUE 		= "value";
	public static final String REASON 		= "reason";
	
	public static final String USER_NAME 	= "user_name";
	/**
	 * The value reads "org_post_id" although the constant name says ORI; code that matches on the
	 * literal must use the value.
	 */
	public static final String ORI_POST_ID 	= "org_post_id";
	public static final String GROUP_ID 	= "group_id";
	public static final String GROUP_NAME 	= "group_name";
	public static final String ACCESS 		= "access";
	public static final String RANK 		= "rank";
	public static final String THUMB 		= "thumb";
	/**
	 * The value keeps its trailing underscore, so it is not equal to CONTENTS ("contents").
	 */
	public static final String CONTENTS_ 	= "contents_";
	public static final String UNIQUE_ID 	= "unique_id";
	/**
	 * Written without an underscore: "myreply".
	 */
	public static final String MY_REPLY 	= "myreply";
	
	public static final String MSG_TYPE 	= "msg_type";
	public static final String ITEM 		= "item";
	
	/**
	 * Written without an underscore: "pagelink".
	 */
	public static final String PAGE_LINK 	= "pagelink";
	
}
