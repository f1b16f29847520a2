/*
 * Models the per-user message state rows of a group in the renewal_group_message_info table, and
 * collects in memory a list of type and date pairs for one user. createTableGUserMessageInfo
 * creates the table with an auto-incremented seq key and indexes on group_id and user_id, and the
 * getters and setters carry one row's values. addUserState folds several incoming type codes into
 * two and appends them to stateList in call order.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class GUserMessageInfo {
    public static final String TABLE_NAME = "renewal_group_message_info";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_MSG_TYPE = "msg_type";
    public static final String COLUMN_REG_DATE = "reg_date";
    public static final String COLUMN_LAST_RECEIVE_TIME = "last_receive_time";
    public static final String COLUMN_LAST_READ_TIME = "last_read_time";


    private int seq;
    private String groupId;
    private String userId;
    private int msgType;
    private long regDate;
    private long lastReceiveTime;
    private long lastReadTime;

    /**
     * addUserState appends to this list; nothing in this class removes entries.
     */
    public ArrayList<MessageState> stateList = new ArrayList<MessageState>();

    /**
     * A non-static inner class, so each MessageState holds a reference to the GUserMessageInfo
     * that created it and must be built through an instance.
     */
    public class MessageState {
        public int msgType;
        public long regDate;

        public MessageState(int msgType, long regDate) {
            this.msgType = msgType;
            this.regDate = regDate;
        }
    }

    public static final void createTableGUserMessageInfo(final SQLiteDatabase db) {
        final StringBuffer query = new StringBuffer();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        query.append("( ");
        // AUTOINCREMENT makes SQLite hand out seq values that are never reused, even after rows
        // are deleted.
        query.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ));
        query.append(String.format("%s TEXT, ", COLUMN_GROUP_ID));
        query.append(String.format("%s TEXT, ", COLUMN_USER_ID));
        query.append(String.format("%s INTEGER, ", COLUMN_MSG_TYPE));
        query.append(String.format("%s LONG, ", COLUMN_REG_DATE));
        query.append(String.format("%s LONG, ", COLUMN_LAST_RECEIVE_TIME));
        query.append(String.format("%s LONG ", COLUMN_LAST_READ_TIME));
        query.append(" );");
        db.execSQL(query.toString());

        // The indexes need the table, so they are created after it, and IF NOT EXISTS makes repeat
        // calls do nothing.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_GROUP_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_GROUP_ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_USER_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_USER_ID + ")");
    }

    public GUserMessageInfo() {
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getRegDate() {
        return regDate;
    }

    public void setRegDate(long regDate) {
        this.regDate = regDate;
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    public long getLastReadTime(){
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime){
        this.lastReadTime = lastReadTime;
    }

    /**
     * Maps 34 to 11 and 42 or 35 to 12, leaving other codes as given. On an empty list,
     * addUserState(42, 1000) stores (11, 0) then (12, 1000); a later addUserState(34, 2000)
     * appends (11, 2000); a type 12 arriving on a non-empty list is appended alone.
     */
    public void addUserState(int msgType, long regDate) {
        if(msgType == 34){
            msgType = 11;
        }else if(msgType == 42 || msgType == 35){
            msgType = 12;
        }

        //a first state of type 12 gets a preceding type 11 entry with no date
        if(stateList.size() == 0 && msgType == 12 ){
            stateList.add(new MessageState(11, 0));
            stateList.add(new MessageState(12, regDate));
        }else{
            stateList.add(new MessageState(msgType, regDate));
        }
    }
}
