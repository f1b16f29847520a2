/*
 * Names the reservation table and its columns. ExecuteReservation matches rows on reservation_id
 * to update, delete and look them up, and lists upcoming rows by friend_id, is_group and res_time.
 */
package com.net.two.nine.three.tel.telink.db;

public class ReservationConstants {
	
	public final static String TABLE_NAME = "reservation";
	
	//reservation list 
	public final static String COLUMN_SEQ = "seq_id";
	public final static String COLUMN_FRIEND_ID = "friend_id";
	public final static String COLUMN_IS_GROUP = "is_group";
	public final static String COLUMN_RES_TIME = "res_time";
	public final static String COLUMN_RESERVATION_ID = "reservation_id";
	public final static String COLUMN_AUDIO_TIME = "audio_time";
	public final static String COLUMN_AUDIO_FILE_SIZE = "audio_file_size";
	public final static String COLUMN_FILE_ID = "file_id";

}
