/*
 * Names the message_info_user table, whose columns pair a msg_id with a user_id and hold a message
 * state plus send, receive and read times.
 */
package com.net.two.nine.three.tel.telink.db;

public class MessageUserInfoConstants {
    public final static String TABLE_NAME = "message_info_user";

    // Table Column Field -----------------
    public final static String COLUMN_MSG_ID = "msg_id";
    public final static String COLUMN_USER_ID = "user_id";
    public final static String COLUMN_MSG_STATE = "msg_state"; // 메시지 상태값

    public final static String COLUMN_SEND_TIME = "send_time"; // 전송 시간
    public final static String COLUMN_RECEIVE_TIME = "receive_time"; // 수신 시간
    public final static String COLUMN_READ_TIME = "read_time"; // 읽은 시간
}
