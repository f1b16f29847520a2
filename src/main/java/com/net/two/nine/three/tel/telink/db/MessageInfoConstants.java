/*
 * Names the message_info table and its columns as constants: key seq, message and group ids, type
 * and content, time and sender, group and send flags, three counters, a read check, ch_id and
 * three temp columns.
 */
package com.net.two.nine.three.tel.telink.db;

public class MessageInfoConstants {
    public final static String TABLE_NAME = "message_info";

    // Table Column Field -----------------
    public final static String COLUMN_SEQ = "seq";

    public final static String COLUMN_MSG_ID = "msg_id";
    public final static String COLUMN_GROUP_ID = "group_id";
    public final static String COLUMN_MSG_TYPE = "msg_type";
    public final static String COLUMN_MSG_CONTENT = "msg_content";

    /**
     * The constant is named REG_DATE, but the column is msg_time, and raw SQL must use msg_time.
     */
    public final static String COLUMN_REG_DATE = "msg_time";
    public final static String COLUMN_SENDER_ID = "sender_id";
    public final static String COLUMN_IS_GROUP = "is_group";
    public final static String COLUMN_IS_SEND = "is_send";

    public final static String COLUMN_SEND_COUNT = "send_count";
    public final static String COLUMN_RECEIVE_COUNT = "receive_count";
    public final static String COLUMN_READ_COUNT = "read_count";
    public final static String COLUMN_READ_CHECK = "read_check";
    public final static String COLUMN_CH_ID = "ch_id";

    public final static String COLUMN_TEMP_1 = "temp_1";
    public final static String COLUMN_TEMP_2 = "temp_2";
    public final static String COLUMN_TEMP_3 = "temp_3";
}
