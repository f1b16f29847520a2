/*
 * Names the emoticon_history_info table and its two columns, seq and emo_id.
 */
package com.net.two.nine.three.tel.telink.db;

public class EmoticonHistoryConstants {

	public final static String TABLE_NAME = "emoticon_history_info";
	
	public final static String COLUMN_SEQ = "seq";
	public final static String COLUMN_EMO_ID 	  = "emo_id";
}
