/*
 * Names the emoticon_tab_info table and its columns: key seq, tab_id, name, type, start and end
 * dates, price and order.
 */
package com.net.two.nine.three.tel.telink.db;

public class EmoticonTabConstants {

	public final static String TABLE_NAME = "emoticon_tab_info";
	
	//EmoTab table 
	public final static String COLUMN_SEQ = "seq";
	public final static String COLUMN_EMO_TAB_ID = "tab_id";
	public final static String COLUMN_EMO_NAME 	  = "emo_name";
	public final static String COLUMN_EMO_TYPE 	  = "emo_type";
	public final static String COLUMN_EMO_START_DATE  = "emo_start_date";
	public final static String COLUMN_EMO_END_DATE    = "emo_end_date";
	public final static String COLUMN_EMO_PRICE   = "emo_price";
	/**
	 * The value is emo_order; a column named plain order would have to be quoted, because ORDER is
	 * an SQL keyword.
	 */
	public final static String COLUMN_EMO_ORDER       = "emo_order";
	
}
