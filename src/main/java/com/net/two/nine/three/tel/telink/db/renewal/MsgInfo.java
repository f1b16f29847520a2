/*
 * Models one chat message both as a row of the renewal_message_info SQLite table and as
 * per-message display state for the message list. The column-name constants feed
 * createTableMsgInfo, which builds the table and four indexes; the fields mirroring those columns
 * are the persisted part. The rest (version, index, animation, spannable text, upload task, view
 * holder, voice and upload progress, friend info) have no column in that schema and live only in
 * memory. The constructors taking an id build a local msgId of "-", a timestamp and the id, and
 * copy it into checkMsgId.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;

import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;

public class MsgInfo {

    public static final String TABLE_NAME = "renewal_message_info";

    /**
     * Declared next to the column names but not one of the columns createTableMsgInfo creates.
     */
    public static final String CURRENT_READ_POSITION = "current_read_position";

    public static final String COLUMN_SEQ = "seq";

    public static final String COLUMN_MSG_ID = "msg_id";

    public static final String COLUMN_SENDER_ID = "sender_id";

    public static final String COLUMN_IS_GROUP = "is_group";

    public static final String COLUMN_GROUP_ID = "group_id";

    public static final String COLUMN_MSG_CONTENT = "msg_content";

    /**
     * Unlike the other names this one is camelCase, and the string itself is the column name in
     * the table, so changing it would point queries at a column that existing databases lack.
     */
    public static final String COLUMN_MSG_CONTENT_SHORT = "msgContentShort";

    public static final String COLUMN_MSG_TYPE = "msg_type";

    public static final String COLUMN_SEND_COUNT = "send_count";

    public static final String COLUMN_RECEIVE_COUNT = "receive_count";

    public static final String COLUMN_READ_COUNT = "read_count";

    public static final String COLUMN_THUMB_WIDTH = "thumb_width";

    public static final String COLUMN_THUMB_HEIGHT = "thumb_height";

    public static final String COLUMN_ORI_WIDTH = "ori_width";

    public static final String COLUMN_ORI_HEIGHT = "ori_height";

    public static final String COLUMN_TEMP_1 = "temp_1";

    public static final String COLUMN_TEMP_2 = "temp_2";

    public static final String COLUMN_TEMP_3 = "temp_3";

    /**
     * The constant is named REG_DATE but the column it names is msg_time; it holds the value of
     * the msgTime field.
     */
    public static final String COLUMN_REG_DATE = "msg_time";

    public static final String COLUMN_READ_CHECK = "read_check";

    public static final String COLUMN_IS_SEND = "is_send";

    /**
     * Declared INTEGER PRIMARY KEY AUTOINCREMENT in the table, so SQLite assigns it when a row is
     * inserted without one; a fresh object holds 0 until setSeq is called.
     */
    private int seq;

    private String msgId;

    private String senderId;

    /**
     * Starts at 2 rather than Java's default 0, so an object built without setIsGroup carries 2.
     */
    private int isGroup = 2;

    private String groupId;

    private String msgContent;

    private String msgContentShort;

    private int msgType;

    private int sendCount;

    private int receiveCount;

    private int readCount;

    private String temp1;

    private String temp2;

    private String temp3;

    private long msgTime;

    /**
     * Starts at 3, not 0, when the object is created without setReadCheck.
     */
    private int readCheck = 3;

    /**
     * Starts at 1 when the object is created without setIsSend.
     */
    private int isSend = 1;

    /**
     * The four image dimensions are kept as strings, matching their TEXT columns, so callers must
     * parse them before doing arithmetic.
     */
    private String thumbWidth;

    private String thumbHeight;

    private String oriWidth;

    private String oriHeight;

    /**
     * No column in the table backs this value, so it is lost when the message is stored and read
     * back.
     */
    private int version;

    private boolean isTimeBefore;

    /**
     * Evaluated per instance at construction, giving the current time in milliseconds as a string;
     * both id-taking constructors overwrite it with the generated msgId.
     */
    private String checkMsgId = "" + System.currentTimeMillis();

    private int ani = 0;

    /**
     * Holds a live Android drawable; like spanString, holder and uploadTask it is view or task
     * state that the table cannot store.
     */
    private AnimationDrawable aniDr = null;

    private Spannable spanString;

    private boolean isSpan;

    private boolean isEmoticonBig;

    private boolean isUpload = false;

    private boolean isSending = false;

    private TalkFileUploadTask uploadTask;

    /**
     * Reference to the list row currently showing this message.
     */
    private MessageListAdapter.MessageViewHolder holder;

    /**
     * voiceMax and voiceProgress start at 1000 and 0, so progress reads as 0 of 1000 until
     * playback updates them.
     */
    private int voiceMax = 1000;

    private int voiceProgress = 0;

    private boolean isVoiceLoad = false;

    /**
     * An int flag starting at 0 rather than a boolean.
     */
    private int isVoicePause = 0;

    private FRelationInfo friendInfo = null;

    private int index;

    /**
     * Same 1000 scale as voiceMax; uploadProgress starts at 0 until the upload reports progress.
     */
    private int uploadMax = 1000;
    private int uploadProgress = 0;


    /**
     * Leaves msgId null while checkMsgId keeps its time-based default from the field initializer.
     */
    public MsgInfo() {
    }

    /**
     * The id is appended to a leading "-" and the current milliseconds with no separator; for
     * example, at time 1234 with id "abc" both msgId and checkMsgId become "-1234abc".
     */
    public MsgInfo(String id){
        this.msgId = "-" + System.currentTimeMillis()+ id;
        this.checkMsgId = msgId;
    }

    /**
     * Same format as the single-argument constructor, but the caller supplies the time, so equal
     * inputs give equal ids; baseTimer 500 with id "7" gives "-5007".
     */
    public MsgInfo(String id, long baseTimer){
        this.msgId = "-" + baseTimer + id;
        this.checkMsgId = msgId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgContentShort() {
        return msgContentShort;
    }

    public void setMsgContentShort(String msgContentShort) {
        this.msgContentShort = msgContentShort;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public String getTemp3() {
        return temp3;
    }

    public void setTemp3(String temp3) {
        this.temp3 = temp3;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getReadCheck() {
        return readCheck;
    }

    public void setReadCheck(int readCheck) {
        this.readCheck = readCheck;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(String thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public String getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(String thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public String getOriWidth() {
        return oriWidth;
    }

    public void setOriWidth(String oriWidth) {
        this.oriWidth = oriWidth;
    }

    public String getOriHeight() {
        return oriHeight;
    }

    public void setOriHeight(String oriHeight) {
        this.oriHeight = oriHeight;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isTimeBefore() {
        return isTimeBefore;
    }

    public void setTimeBefore(boolean timeBefore) {
        isTimeBefore = timeBefore;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCheckMsgId() {
        return checkMsgId;
    }

    public void setCheckMsgId(String checkMsgId) {
        this.checkMsgId = checkMsgId;
    }

    public int getAni() {
        return ani;
    }

    public void setAni(int ani) {
        this.ani = ani;
    }

    public AnimationDrawable getAniDr() {
        return aniDr;
    }

    public void setAniDr(AnimationDrawable aniDr) {
        this.aniDr = aniDr;
    }

    public Spannable getSpanString() {
        return spanString;
    }

    public void setSpanString(Spannable spanString) {
        this.spanString = spanString;
    }

    public boolean isSpan() {
        return isSpan;
    }

    public void setSpan(boolean span) {
        isSpan = span;
    }

    public boolean isEmoticonBig() {
        return isEmoticonBig;
    }

    public void setEmoticonBig(boolean emoticonBig) {
        isEmoticonBig = emoticonBig;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public TalkFileUploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(TalkFileUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public MessageListAdapter.MessageViewHolder getHolder() {
        return holder;
    }

    public void setHolder(MessageListAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public int getVoiceMax() {
        return voiceMax;
    }

    public void setVoiceMax(int voiceMax) {
        this.voiceMax = voiceMax;
    }

    public int getVoiceProgress() {
        return voiceProgress;
    }

    public void setVoiceProgress(int voiceProgress) {
        this.voiceProgress = voiceProgress;
    }

    public boolean isVoiceLoad() {
        return isVoiceLoad;
    }

    public void setVoiceLoad(boolean voiceLoad) {
        isVoiceLoad = voiceLoad;
    }

    public int getIsVoicePause() {
        return isVoicePause;
    }

    public void setIsVoicePause(int isVoicePause) {
        this.isVoicePause = isVoicePause;
    }

    public FRelationInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FRelationInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public int getUploadMax() {
        return uploadMax;
    }

    public void setUploadMax(int uploadMax) {
        this.uploadMax = uploadMax;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    /**
     * Builds the schema with CREATE TABLE IF NOT EXISTS, so on a database that already has the
     * table the statement does nothing and any column added here never reaches that existing
     * table.
     */
    public static final void createTableMsgInfo(SQLiteDatabase db) {
        StringBuffer query = new StringBuffer();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        query.append("( ");
        // AUTOINCREMENT makes SQLite keep rowids increasing, so a deleted row's seq is not handed
        // out again.
        query.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ));
        query.append(String.format("%s TEXT, ", COLUMN_MSG_ID));
        query.append(String.format("%s TEXT, ", COLUMN_SENDER_ID));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_GROUP));
        query.append(String.format("%s TEXT, ", COLUMN_GROUP_ID));
        query.append(String.format("%s TEXT, ", COLUMN_MSG_CONTENT));
        query.append(String.format("%s TEXT, ", COLUMN_MSG_CONTENT_SHORT));
        query.append(String.format("%s INTEGER, ", COLUMN_MSG_TYPE));
        query.append(String.format("%s INTEGER, ", COLUMN_SEND_COUNT));
        query.append(String.format("%s INTEGER, ", COLUMN_RECEIVE_COUNT));
        query.append(String.format("%s INTEGER, ", COLUMN_READ_COUNT));
        query.append(String.format("%s TEXT, ", COLUMN_TEMP_1));
        query.append(String.format("%s TEXT, ", COLUMN_TEMP_2));
        query.append(String.format("%s TEXT, ", COLUMN_TEMP_3));
        // A declared type of LONG contains none of SQLite's affinity keywords, so the column gets
        // NUMERIC affinity and millisecond values are still stored as integers.
        query.append(String.format("%s LONG, ", COLUMN_REG_DATE));
        query.append(String.format("%s INTEGER, ", COLUMN_READ_CHECK));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_SEND));
        query.append(String.format("%s TEXT, ", COLUMN_THUMB_WIDTH));
        query.append(String.format("%s TEXT, ", COLUMN_THUMB_HEIGHT));
        query.append(String.format("%s TEXT, ", COLUMN_ORI_WIDTH));
        // The last column definition has no trailing comma, as SQL requires; a column appended
        // after it needs a comma added here.
        query.append(String.format("%s TEXT ", COLUMN_ORI_HEIGHT));
        query.append(" );");
        // execSQL runs the single statement and throws on an SQL error, in which case the index
        // statements below are not reached.
        db.execSQL(query.toString());
        // Index names are formed from the table and column names, for example
        // renewal_message_info_msg_id_idx; with IF NOT EXISTS, repeat calls leave existing indexes
        // as they are.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_MSG_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_MSG_ID + ")");
        // This index name uses the literal reg_date while the indexed column is msg_time, so the
        // name and the column differ.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_reg_date_idx ON " + TABLE_NAME + "(" + COLUMN_REG_DATE + ")");
        // Indexes group_id, the column a group conversation's messages share.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_GROUP_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_GROUP_ID + ")");
        // Indexes sender_id, the column messages from one sender share.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_SENDER_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_SENDER_ID + ")");
    }
}
