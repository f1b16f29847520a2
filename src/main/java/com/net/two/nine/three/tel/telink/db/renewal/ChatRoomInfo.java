/*
 * Defines the SQLite table that keeps one summary row per chat room, and a plain holder object for
 * one such row. createTableChatRoomInfo builds the table and an index on friend_id. Because both
 * statements use IF NOT EXISTS, running it again leaves an existing table and index untouched. The
 * holder's fields mirror most of the columns, but nothing here reads or writes rows: other code
 * copies values between cursors and these getters and setters. The COLUMN_ constants supply the
 * column names for both the schema and the queries that use them.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;

public class ChatRoomInfo {

    public static final String TABLE_NAME = "renewal_chat_room_info";

    public static final String COLUMN_LAST_MSG_DATE = "last_msg_date";
    public static final String COLUMN_RECEIVE_MSG_COUNT = "receive_msg_count";
    public static final String COLUMN_IS_GROUP = "is_group";
    public static final String COLUMN_FRIEND_ID = "friend_id";
    public static final String COLUMN_IS_ALARM_OFF = "is_alarm_off";
    public static final String COLUMN_IS_DELETE = "is_delete";
    public static final String COLUMN_CHANGE_ROOM_NAME = "change_room_name";
    public static final String COLUMN_LAST_MSG_CONTENT = "last_msg_content";
    public static final String COLUMN_BACKGROUND_COLOR = "background_color";
    public static final String COLUMN_BACKGROUND_URL= "background_url";
    public static final String COLUMN_BACKGROUND_PATTERN = "background_pattern";
    public static final String COLUMN_SENDER_ID = "sender_id";
    public static final String COLUMN_MSG_TYPE = "msg_type";
    // Column name as the DB upgrade names it.
    public static final String SENDER_ID = "sender_id";

    // is_group values: 1 group room, 2 one-to-one room.
    public static final int CHATROOM_GROUP = 1;
    public static final int CHATROOM_SINGLE = 2;


    /**
     * The column behind this value is declared LONG, which SQLite gives numeric affinity, so
     * integer values come back as integers.
     */
    private long lastMsgDate;
    /**
     * Field defaults apply only to objects built in code. A new instance starts as a group room
     * (isGroup 1 equals CHATROOM_GROUP) with a receive count of 1 and alarm and delete flags at 2.
     */
    private int receiveMsgCount = 1;
    private int isGroup = 1;
    private String friendId;
    private int isAlarmOff = 2;
    private int isDelete = 2;
    private String lastMsgContent = "";
    /**
     * The background and text fields start as non-null strings, so a fresh instance's getters
     * return "none" or "" rather than null until a setter passes null.
     */
    private String backgroundColor = "none";
    private String backgroundPattern = "none";
    private String backgroundUrl = "";
    private String roomName = "";
    private String senderId = "";
    private int msgType;

    /**
     * No column backs this flag, so it lives only on this instance and is not restored when an
     * object is rebuilt from a row.
     */
    private boolean isDelCheck = false;

    /**
     * Column order in the statement follows the constants. A new column must be added here for
     * fresh installs, and through a separate ALTER TABLE for existing databases, since IF NOT
     * EXISTS leaves an existing table unchanged.
     */
    public static final void createTableChatRoomInfo(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_NAME);
        buffer.append("( ");
        buffer.append(String.format("%s LONG, ", COLUMN_LAST_MSG_DATE));
        buffer.append(String.format("%s INTEGER, ", COLUMN_RECEIVE_MSG_COUNT));
        buffer.append(String.format("%s INTEGER, ", COLUMN_IS_GROUP));
        buffer.append(String.format("%s TEXT, ", COLUMN_FRIEND_ID));
        buffer.append(String.format("%s INTEGER, ", COLUMN_IS_ALARM_OFF));
        buffer.append(String.format("%s INTEGER, ", COLUMN_IS_DELETE));
        buffer.append(String.format("%s TEXT, ", COLUMN_CHANGE_ROOM_NAME));
        buffer.append(String.format("%s TEXT, ", COLUMN_LAST_MSG_CONTENT));
        buffer.append(String.format("%s TEXT, ", COLUMN_BACKGROUND_COLOR));
        buffer.append(String.format("%s TEXT, ", COLUMN_BACKGROUND_URL));
        buffer.append(String.format("%s TEXT, ", COLUMN_BACKGROUND_PATTERN));
        buffer.append(String.format("%s TEXT, ", COLUMN_SENDER_ID));
        // The last column has no trailing comma, so adding a column after it needs a comma here or
        // the statement fails to parse.
        buffer.append(String.format("%s INTEGER ", COLUMN_MSG_TYPE));
        buffer.append(" );");
        db.execSQL(buffer.toString());
        // The index name is built from the table and column names, giving
        // renewal_chat_room_info_friend_id_idx. It speeds lookups of a room by friend_id without
        // making friend_id unique.
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_FRIEND_ID+"_idx ON "+TABLE_NAME+"("+COLUMN_FRIEND_ID+")");
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    public int getReceiveMsgCount() {
        return receiveMsgCount;
    }

    public void setReceiveMsgCount(int receiveMsgCount) {
        this.receiveMsgCount = receiveMsgCount;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public int getIsAlarmOff() {
        return isAlarmOff;
    }

    public void setIsAlarmOff(int isAlarmOff) {
        this.isAlarmOff = isAlarmOff;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public void setLastMsgContent(String lastMsgContent) {
        this.lastMsgContent = lastMsgContent;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundPattern() {
        return backgroundPattern;
    }

    public void setBackgroundPattern(String backgroundPattern) {
        this.backgroundPattern = backgroundPattern;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean getIsDelCheck() {
        return isDelCheck;
    }

    public void setIsDelCheck(boolean isDelCheck) {
        this.isDelCheck = isDelCheck;
    }
}
