/*
 * Names the emoticon_item_info table and its columns. Items carry a tab_id column with the same
 * name as in emoticon_tab_info, plus width, height, frame and type values.
 */
package com.net.two.nine.three.tel.telink.db;

public class EmoticonItemConstants {

	public final static String TABLE_NAME = "emoticon_item_info";
	
	public final static String COLUMN_SEQ = "seq";
	public final static String COLUMN_EMO_ID = "emo_id";
	public final static String COLUMN_EMO_TAB_ID = "tab_id";
	public final static String COLUMN_WIDTH = "emo_width";
	public final static String COLUMN_HEIGHT = "emo_height";
	public final static String COLUMN_FRAME = "emo_frame";
	public final static String COLUMN_EMO_TYPE = "emo_type";
}
