package com.net.two.nine.three.tel.telink.db;

/**
 * Column names of the left_menu_history table; "excute" is spelled as in the schema.
 */
public class LeftMenuHistoryConstants {
	
	public final static String TABLE_NAME = "left_menu_history";

	//seq
	public final static String COLUMN_SEQ = "seq_id";

	//menu id
	public final static String COLUMN_MENU_ID = "menu_id";

	//실행 횟수
	public final static String COLUMN_EXCUTE_COUNT = "excute_count";

	//마지막 실행 시간
	public final static String COLUMN_LAST_TIME = "last_time";
}
