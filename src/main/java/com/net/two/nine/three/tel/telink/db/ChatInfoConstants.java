/*
 * Names the chat_info table and its columns as string constants. Its key column is "seq", not
 * "seq_id" as in some other tables here. The columns cover friend_id with an is_group flag, a
 * delete flag, two dates, a received count, three background settings and an alert flag.
 */
package com.net.two.nine.three.tel.telink.db;

public class ChatInfoConstants {
	public final static String TABLE_NAME = "chat_info";
	
	// Table Column Field -----------------
	public final static String COLUMN_SEQ = "seq";
	
	public final static String COLUMN_FRIEND_ID = "friend_id";
	public final static String COLUMN_IS_GROUP = "is_group";
	
	public final static String COLUMN_IS_DELETE = "is_delete";
	public final static String COLUMN_UPDATE_DATE = "update_date";
	public final static String COLUMN_LAST_MSG_DATE = "last_msg_date";
	public final static String COLUMN_RECEIVE_MSG_COUNT = "receive_msg_count";
	public final static String COLUMN_BACKGROUND_PATTERN = "background_pattern";
	public final static String COLUMN_BACKGROUND_COLOR = "background_color";
	public final static String COLUMN_BACKGROUND_URL = "background_url";
	public final static String COLUMN_IS_ALERT = "is_alert";
	
}
