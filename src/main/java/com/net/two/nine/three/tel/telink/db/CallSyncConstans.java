/*
 * Names the call_sync table and its columns: key seq_id, msg_id, an is_virtual flag, and a display
 * number with a display_ctr column.
 */
package com.net.two.nine.three.tel.telink.db;

public class CallSyncConstans {

	public final static String TABLE_NAME = "call_sync";
	
	//call sync list 
	public final static String COLUMN_SEQ = "seq_id";
	public final static String COLUMN_MSG_ID = "msg_id";
	public final static String COLUMN_IS_VIRTUAL = "is_virtual";
	public final static String COLUMN_DISPLAY_NUMBER = "display_number";
	public final static String COLUMN_DISPLAY_CTR = "display_ctr";
	
}
