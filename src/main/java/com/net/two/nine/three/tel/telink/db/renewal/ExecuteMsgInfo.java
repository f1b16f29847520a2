/*
 * Stores and reads chat message rows in the renewal_message_info SQLite table: writes go through
 * writeDB, and most reads go through readDB, with both handed in by the constructor. Message text
 * is encrypted with the supplied ARIACipher before an insert or update and decrypted after each
 * read. If decryption fails, the read still succeeds and returns the stored text. List and count
 * queries filter by group_id together with is_group and mostly order by msg_time. Three writers
 * take an isTransaction flag so a caller can batch them in its own transaction on writeDB, while
 * sendMessageCommit, updateFileId and the group-wide updateMessageReadState open and close their
 * own. The first chat load pages backwards through history and may insert a synthetic position
 * marker into the returned list.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the two database handles. Every method queries or writes the table
 * directly, so results always reflect the table at the moment of the call.
 */
public class ExecuteMsgInfo {

    /**
     * Handle used for inserts, updates, deletes and transactions; existsMessageInfo and
     * getMsgLastItem also read through it.
     */
    private SQLiteDatabase writeDB;

    /**
     * Handle used by the remaining queries; nothing in this class writes through it or begins a
     * transaction on it.
     */
    private SQLiteDatabase readDB;

    /**
     * Keeps both handles as given; this class never opens or closes them, so the caller manages
     * their lifetime.
     */
    public ExecuteMsgInfo(SQLiteDatabase writeDB, SQLiteDatabase readDB) {
        this.writeDB = writeDB;
        this.readDB = readDB;
    }

    /**
     * Builds the column set for a new row from msgInfo. Counters, flags, times and dimensions are
     * copied as they are, and only the message text is transformed. seq is never put, so its value
     * comes from the table definition.
     */
    private ContentValues getInsertMsgInfoContent(MsgInfo msgInfo, ARIACipher cipher) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgInfo.getMsgId());
        values.put("sender_id", msgInfo.getSenderId());
        values.put("is_group", msgInfo.getIsGroup());
        values.put("group_id", msgInfo.getGroupId());
        values.put("msg_type", msgInfo.getMsgType());
        values.put("send_count", msgInfo.getSendCount());
        values.put("receive_count", msgInfo.getReceiveCount());
        values.put("read_count", msgInfo.getReadCount());
        values.put("temp_1", msgInfo.getTemp1());
        values.put("temp_2", msgInfo.getTemp2());
        values.put("temp_3", msgInfo.getTemp3());
        values.put("msg_time", msgInfo.getMsgTime());
        values.put("read_check", msgInfo.getReadCheck());
        values.put("is_send", msgInfo.getIsSend());
        values.put("thumb_width", msgInfo.getThumbWidth());
        values.put("thumb_height", msgInfo.getThumbHeight());
        values.put("ori_width", msgInfo.getOriWidth());
        values.put("ori_height", msgInfo.getOriHeight());

        // Null or empty text is stored as "" and msgContentShort is left unset. Otherwise
        // msg_content receives the ciphertext from encryptString. If encryptString throws, neither
        // text column is put and the values are returned without them.
        if (TextUtils.isEmpty(msgInfo.getMsgContent())) {
            values.put("msg_content", "");
        }
        else {
            try {
                String crypt = cipher.encryptString(msgInfo.getMsgContent());
                values.put("msg_content", crypt);
                // The preview is made by StringUtil.getShortMsg from the plaintext, not from the
                // ciphertext.
                values.put("msgContentShort", StringUtil.getShortMsg(msgInfo.getMsgContent(), 25, 22));
            } catch (Exception ignore) {
            }
        }
        return values;
    }

    //----------------------------------------------------------------------------

    public void sendMessageCommit(MsgInfo messageInfo, String nowMsgId) {

        // Finalises a sent message. The row is located by the id it was stored under, and its
        // counters, time and is_send flag are refreshed from messageInfo in one update.
        try {
            writeDB.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("send_count", messageInfo.getSendCount());
            values.put("is_send", 1);
            values.put("receive_count", messageInfo.getReceiveCount());
            values.put("read_count", messageInfo.getReadCount());
            values.put("msg_time", messageInfo.getMsgTime());
            // msg_id is both the lookup key and an updated column. The where clause uses the old
            // id from messageInfo, and the matched row is rewritten under nowMsgId, so afterwards
            // it can only be found by nowMsgId.
            values.put("msg_id", nowMsgId);

            // If no row has the old id, nothing changes and the transaction still commits. Any
            // exception is logged, and endTransaction then rolls back because
            // setTransactionSuccessful was never reached.
            writeDB.update(
                    "renewal_message_info",
                    values,
                    String.format("%s = ?", "msg_id"),
                    new String[]{messageInfo.getMsgId()}
            );

            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }

    //----------------------------------------------------------------------------

    /*
     * Chat 音声メッセージの ID 一覧
     */

    public List<String> getUnreadClientAllAudioItem(String groupId,
            int groupType) {
        // Collects only the ids of the group's rows with msg_type 2 and read_check 2, oldest
        // first. An empty list comes back when nothing matches or the cursor is null.
        List<String> msgList = new ArrayList<String>();

        String[] columns = new String[]{"msg_id"};
        String queryFormat = String.format("%s = ? and %s = ? and %s = ? and %s = ?",
                "group_id",
                "is_group",
                "msg_type",
                "read_check");
        String[] selectionArg = new String[]{
                groupId,
                String.valueOf(groupType),
                String.valueOf(2),
                String.valueOf(2)
        };

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                "msg_time asc "
        );

        if (cur != null) {
            while (cur.moveToNext()) {
                String msgId = cur.getString(cur
                        .getColumnIndex("msg_id"));

                msgList.add(msgId);
            }
            cur.close();
        }

        return msgList;
    }

    /*
     * 写真・VIDEO_MSG データ + 写真 VIEWER PATH
     */

    public ArrayList<MessageMediaInfo> getMessageMediaItems(Context context,
            String groupId,
            int groupType,
            String diskPath,
            String sessionId) {
        // Builds one MessageMediaInfo for each of the group's rows with msg_type 5 or 3, oldest
        // first. The local files named in temp_2, and in temp_3 for type 3, decide whether an item
        // points at a file on disk or falls back to its message id.
        ArrayList<MessageMediaInfo> msgList = new ArrayList<MessageMediaInfo>();

        String[] columns = new String[]{
                "msg_id",
                "msg_content",
                "msg_type",
                "temp_2",
                "temp_3"
        };

        // The parentheses confine the or to the two msg_type tests. Without them, SQL's and
        // binding tighter than or would let any msg_type 3 row from any group match.
        String queryFormat =
                String.format("%s = ? and %s = ? and ( %s = ? or %s = ? )",
                        "group_id",
                        "is_group",
                        "msg_type",
                        "msg_type");
        String[] selectionArg = new String[]{
                groupId,
                String.valueOf(groupType),
                "5",
                "3"
        };

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                "msg_time ASC");

        if (cur != null) {
            while (cur.moveToNext()) {
                MessageMediaInfo mediaInfo = new MessageMediaInfo();
                mediaInfo.msgId = cur.getString(cur
                        .getColumnIndex("msg_id"));

                String path = cur.getString(cur
                        .getColumnIndex("temp_2"));
                String video = cur
                        .getString(cur.getColumnIndex("temp_3"));
                int msgType = cur
                        .getInt(cur.getColumnIndex("msg_type"));
                // isMyMedia is 300 only when temp_2 names an existing file, and fileName is then
                // that file's name. A missing file or an empty temp_2 gives 301, with fileName
                // equal to msgId. Example: temp_2 ".../x.jpg" that exists gives "x.jpg" and 300;
                // once the file is deleted, the same row gives its msg id and 301.
                if (!TextUtils.isEmpty(path)) {

                    // moveFilePath is set only for msg_type 3 rows whose temp_3 file exists, and
                    // only when temp_2 is also non-empty. In every other case it keeps the value a
                    // new MessageMediaInfo holds.
                    if (msgType == 3) {
                        if (!TextUtils.isEmpty(video)) {
                            File file = new File(video);
                            if (file.exists()) {
                                mediaInfo.moveFilePath = video;
                            }
                        }
                    }

                    File file = new File(path);
                    if (file.exists()) {
                        mediaInfo.fileName = file.getName();
                        mediaInfo.isMyMedia = 300;
                    }
                    else {
                        mediaInfo.fileName = mediaInfo.msgId;
                        mediaInfo.isMyMedia = 301;
                    }
                }
                else {
                    mediaInfo.fileName = mediaInfo.msgId;
                    mediaInfo.isMyMedia = 301;
                }

                // mediaType repeats the msg_type read above, so it is 5 or 3 for every item.
                mediaInfo.mediaType = cur.getInt(cur
                        .getColumnIndex("msg_type"));
                mediaInfo.thumbUrl = String
                        .format("http://api1.chat-server.example:9500/data?t=%s&fid=%s&uid=%s&ist=%s",
                                "3",
                                mediaInfo.msgId,
                                sessionId, "1");

                // Both links come from ImageUtil.getDownLoadURL with the same type argument and
                // message id. They differ only in the last argument: "1" for thumbUrl and "0" for
                // oriUrl.
                mediaInfo.thumbUrl = ImageUtil.getDownLoadURL(context,
                        "3",
                        mediaInfo.msgId, "1");

                mediaInfo.oriUrl = ImageUtil.getDownLoadURL(context,
                        "3",
                        mediaInfo.msgId, "0");

                // diskPath is the caller's value, copied unchanged into every item.
                mediaInfo.diskPath = diskPath;

                msgList.add(mediaInfo);
            }
            cur.close();
        }

        return msgList;
    }

    /*
     * Chat内の全てのメッセージを削除
     */

    public void deleteMessages(String groupId, int groupType) {

        // groupType is written into the SQL text with %d, while groupId is bound as an argument; a
        // row is removed only when both match. Only rows are deleted here, and no media files are
        // touched, unlike deleteMessage.
        String mainQuery = String.format("%s = %d and %s = ?",
                "is_group",
                groupType,
                "group_id");

        writeDB.delete("renewal_message_info", mainQuery,
                new String[]{String.valueOf(groupId)});
    }

    /*
     * Messageを削除
     */

    public void deleteMessage(String diskPath, MsgInfo messageInfo) {
        // Matches on msg_id alone. String.valueOf turns a null id into the text "null", which then
        // matches only a row actually stored with that id.
        String query = String.format("%s = ?",
                "msg_id");
        String[] queryArgs = new String[]{String.valueOf(messageInfo.getMsgId())};

        writeDB.delete("renewal_message_info", query, queryArgs);

        writeDB.delete("renewal_message_info", query,
                queryArgs);

        // For msg_type 5, 15 or 3, the files named by the message id plus "_thumb" and plus "_ori"
        // are removed from diskPath. No files are touched for other types. File removal runs after
        // the row delete and is not part of any transaction.
        if (messageInfo.getMsgType() == 5
                || messageInfo.getMsgType() == 15
                || messageInfo.getMsgType() == 3) {
            FileIOUtil.deleteFile(
                    diskPath,
                    messageInfo.getMsgId() + "_thumb");

            FileIOUtil.deleteFile(
                    diskPath,
                    messageInfo.getMsgId() + "_ori");
        }
    }

    //チャットのメッセージ一覧を取得

    public List<MsgInfo> getMessageItems(String groupId,
            int type,
            long msgTime,
            boolean flag,
            int limit,
            ARIACipher cipher,
            Context context) {
        // Returns one page of a group's messages, newest first. A msgTime of -1 marks the first
        // load, which goes through setMessageListItems so a position marker can be added. Any
        // other msgTime pages relative to that time, and flag chooses the direction.
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        Cursor cur = null;

        String[] columns = new String[]{
                "seq",
                "msg_id",
                "sender_id",
                "is_group",
                "group_id",
                "msg_type",
                "send_count",
                "receive_count",
                "read_count",
                "temp_1",
                "temp_2",
                "temp_3",
                "msg_time",
                "read_check",
                "is_send",
                "thumb_width",
                "thumb_height",
                "ori_width",
                "ori_height",
                "msg_content",
                "msgContentShort"
        };

        String queryFormat;
        String[] selectionArg;

        // For a paging call, flag true selects rows strictly older than msgTime and flag false
        // selects rows strictly newer. In either direction, a row at exactly msgTime is excluded.
        if (msgTime == -1) {

            queryFormat = String
                    .format("%s = ? and %s = ?",
                            "group_id",
                            "is_group"
                    );

            selectionArg = new String[]{
                    groupId,
                    String.valueOf(type)
            };
        }
        else {

            queryFormat = String
                    .format("%s = ? and %s = ? and %s %s ?",
                            "group_id",
                            "is_group",
                            "msg_time",
                            flag ? "<" : ">"
                    );

            selectionArg = new String[]{
                    groupId,
                    String.valueOf(type),
                    String.valueOf(msgTime)
            };
        }

        // 初回の読み込みだけ未読位置を確認する
        if (msgTime == -1) {
            // cur is still null at this point. setMessageListItems builds its own selections from
            // groupId and type and assigns its own cursor.
            msgList.addAll(setMessageListItems(cur, columns, groupId, type, limit, cipher, context));
        }
        else {
            // Ordering newest first with a limit means flag false returns the newest rows after
            // msgTime, not the ones nearest to it. Example: msgTime 100, rows at 101 to 200 and
            // limit 20 give rows 200 down to 181.
            cur = readDB.query(
                    "renewal_message_info",
                    columns,
                    queryFormat,
                    selectionArg,
                    null,
                    null,
                    "msg_time desc limit 0," + limit
            );
            if (cur != null) {
                while (cur.moveToNext()) {
                    // Every selected column is copied into a new MsgInfo. Counters, flags and
                    // types are read as ints, msg_time as a long, and the four dimensions as
                    // strings.
                    MsgInfo messageInfo = new MsgInfo();
                    messageInfo.setSeq(cur.getInt(cur
                            .getColumnIndex("seq")));
                    messageInfo.setMsgId(cur.getString(cur
                            .getColumnIndex("msg_id")));
                    messageInfo.setSenderId(cur.getString(cur
                            .getColumnIndex("sender_id")));
                    messageInfo.setIsGroup(cur.getInt(cur
                            .getColumnIndex("is_group")));
                    messageInfo.setGroupId(cur.getString(cur
                            .getColumnIndex("group_id")));
                    messageInfo.setMsgType(cur.getInt(cur
                            .getColumnIndex("msg_type")));
                    messageInfo.setSendCount(cur.getInt(cur
                            .getColumnIndex("send_count")));
                    messageInfo.setReceiveCount(cur.getInt(cur
                            .getColumnIndex("receive_count")));
                    messageInfo.setReadCount(cur.getInt(cur
                            .getColumnIndex("read_count")));
                    messageInfo.setTemp1(cur.getString(cur
                            .getColumnIndex("temp_1")));
                    messageInfo.setTemp2(cur.getString(cur
                            .getColumnIndex("temp_2")));
                    messageInfo.setTemp3(cur.getString(cur
                            .getColumnIndex("temp_3")));
                    messageInfo.setMsgTime(cur.getLong(cur
                            .getColumnIndex("msg_time")));
                    messageInfo.setReadCheck(cur.getInt(cur
                            .getColumnIndex("read_check")));
                    messageInfo.setIsSend(cur.getInt(cur
                            .getColumnIndex("is_send")));
                    messageInfo.setThumbWidth(cur.getString(cur
                            .getColumnIndex("thumb_width")));
                    messageInfo.setThumbHeight(cur.getString(cur
                            .getColumnIndex("thumb_height")));
                    messageInfo.setOriWidth(cur.getString(cur
                            .getColumnIndex("ori_width")));
                    messageInfo.setOriHeight(cur.getString(cur
                            .getColumnIndex("ori_height")));
                    messageInfo.setMsgContent(cur.getString(cur
                            .getColumnIndex("msg_content")));
                    messageInfo.setMsgContentShort(cur.getString(cur
                            .getColumnIndex("msgContentShort")));
                    // checkMsgId starts as a copy of the stored msg_id.
                    messageInfo.setCheckMsgId(messageInfo.getMsgId());

                    // Text is trimmed, decrypted and trimmed again. If decryptString throws,
                    // msgContent keeps the stored ciphertext untouched, so the caller receives
                    // encrypted text rather than an error.
                    if (!TextUtils.isEmpty(messageInfo.getMsgContent())) {
                        try {
                            messageInfo.setMsgContent(cipher.decryptString(messageInfo
                                    .getMsgContent().trim()).trim());
                        } catch (Exception ignore) {
                        }
                    }

                    msgList.add(messageInfo);
                }
                cur.close();
            }
        }
        return msgList;
    }

    /**
     * Loads the newest page of a group and, while conditions allow, keeps walking back one older
     * page at a time. The walk stops at the first read_check 1 row that follows at least one
     * read_check 3 row; msg_type 2 rows are ignored in both tests. All fetched rows, plus an
     * optional marker, are appended to one list in newest-first order.
     */
    private List<MsgInfo> setMessageListItems(Cursor cur, String[] columns,
            String groupId, int groupType, int limit, ARIACipher cipher, Context context) {
        List<MsgInfo> msgList = new ArrayList<>();
        // count is the number of rows on the current page. firstChatCount counts the read_check 3
        // rows seen so far in this load. readCheck becomes 3 once such a row is seen. isCheck
        // records that the boundary was met. msgTime tracks the oldest time added so far.
        int count = 0;
        int firstChatCount = 0;
        int readCheck = 1;
        boolean isCheck = false;
        long msgTime = 0L;

        // The loop repeats only when the page just read held at least 50 rows, no boundary was
        // found and a read_check 3 row has been seen. With a limit under 50, the loop therefore
        // always runs exactly once. Example: with limit 50, a first page of 50 read_check 3 rows
        // triggers a second, older page.
        do {
            String queryFormat;
            String[] selectionArg;
            // Later pages take rows strictly older than the oldest row already added. count is
            // reset here so that the loop test sees only the new page's size.
            if (count != 0) {
                queryFormat = String
                        .format("%s = ? and %s = ? and %s < ?",
                                "group_id",
                                "is_group",
                                "msg_time");

                selectionArg = new String[]{
                        groupId,
                        String.valueOf(groupType),
                        String.valueOf(msgTime)
                };
                count = 0;
            }
            else {
                queryFormat = String
                        .format("%s = ? and %s = ?",
                                "group_id",
                                "is_group");

                selectionArg = new String[]{
                        groupId,
                        String.valueOf(groupType)
                };
            }

            // Each pass asks for at most limit rows of the group, newest first.
            cur = readDB.query(
                    "renewal_message_info",
                    columns,
                    queryFormat,
                    selectionArg,
                    null,
                    null,
                    "msg_time desc limit 0," + limit
            );
            if (cur != null) {
                while (cur.moveToNext()) {
                    MsgInfo messageInfo = new MsgInfo();
                    messageInfo.setSeq(cur.getInt(cur.getColumnIndex("seq")));
                    messageInfo.setMsgId(cur.getString(cur.getColumnIndex("msg_id")));
                    messageInfo.setSenderId(cur.getString(cur.getColumnIndex("sender_id")));
                    messageInfo.setIsGroup(cur.getInt(cur.getColumnIndex("is_group")));
                    messageInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
                    messageInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
                    messageInfo.setSendCount(cur.getInt(cur.getColumnIndex("send_count")));
                    messageInfo.setReceiveCount(cur.getInt(cur.getColumnIndex("receive_count")));
                    messageInfo.setReadCount(cur.getInt(cur.getColumnIndex("read_count")));
                    messageInfo.setTemp1(cur.getString(cur.getColumnIndex("temp_1")));
                    messageInfo.setTemp2(cur.getString(cur.getColumnIndex("temp_2")));
                    messageInfo.setTemp3(cur.getString(cur.getColumnIndex("temp_3")));
                    messageInfo.setMsgTime(cur.getLong(cur.getColumnIndex("msg_time")));
                    messageInfo.setReadCheck(cur.getInt(cur.getColumnIndex("read_check")));
                    messageInfo.setIsSend(cur.getInt(cur.getColumnIndex("is_send")));
                    messageInfo.setThumbWidth(cur.getString(cur.getColumnIndex("thumb_width")));
                    messageInfo.setThumbHeight(cur.getString(cur.getColumnIndex("thumb_height")));
                    messageInfo.setOriWidth(cur.getString(cur.getColumnIndex("ori_width")));
                    messageInfo.setOriHeight(cur.getString(cur.getColumnIndex("ori_height")));
                    messageInfo.setMsgContent(cur.getString(cur.getColumnIndex("msg_content")));
                    messageInfo.setMsgContentShort(cur.getString(cur.getColumnIndex("msgContentShort")));
                    messageInfo.setCheckMsgId(messageInfo.getMsgId());

                    if (!TextUtils.isEmpty(messageInfo.getMsgContent())) {
                        try {
                            messageInfo.setMsgContent(cipher.decryptString(messageInfo
                                    .getMsgContent().trim()).trim());
                        } catch (Exception ignore) {
                        }
                    }

                    //未読位置確認フラグ
                    if (readCheck == 3
                            && (messageInfo.getReadCheck() == 1)
                            && (messageInfo.getMsgType() != 2)
                            && !isCheck) {
                        // The boundary is the first read_check 1 row, msg_type 2 excluded, that
                        // follows a read_check 3 row in this load. Because readCheck starts at 1,
                        // the very first row can never be the boundary. Once the boundary is met,
                        // isCheck prevents any further marker and ends the paging after this page.
                        isCheck = true;
                        // A marker is added only if more than 10 counted read_check 3 rows came
                        // before the boundary. It is placed in the list just ahead of the boundary
                        // row. Example: 12 such rows followed by a read_check 1 row give a marker;
                        // 5 such rows give none, though paging still stops.
                        if (firstChatCount > 10) {
                            //未読位置

                            MsgInfo msgInfo = new MsgInfo();

                            // The marker is a synthetic MsgInfo with no database row. It carries
                            // the fixed id "current_read_position", msg_type 110, the boundary
                            // row's sender and time, and text from the chat_info_last_section
                            // string resource.
                            msgInfo.setMsgId("current_read_position");
                            msgInfo.setSenderId(messageInfo.getSenderId());
                            msgInfo.setMsgContent(context
                                    .getString(R.string.chat_info_last_section));
                            msgInfo.setMsgType(110);
                            msgInfo.setMsgTime(messageInfo.getMsgTime());

                            msgList.add(msgInfo);
                        }
                    }
                    // After the last row of a page, msgTime holds that page's oldest time, which
                    // becomes the exclusive upper bound for the next page.
                    msgTime = messageInfo.getMsgTime();
                    msgList.add(messageInfo);

                    // readCheck is only ever set to 3 here, so it stays 1 when the load contains
                    // no counted read_check 3 row, and then the loop cannot repeat.
                    if (messageInfo.getReadCheck() == 3
                            && (messageInfo.getMsgType() != 2)) {
                        readCheck = messageInfo.getReadCheck();
                        firstChatCount++;
                    }

                    count++;
                }
            }

        } while ((count >= 50) && !isCheck && readCheck != 1);

        // Closes the cursor from the final pass. For an empty group, that cursor is the empty
        // result of the single query.
        if (cur != null) {
            cur.close();
        }

        return msgList;
    }

    /*
     * Chat内の全てのメッセージを取得
     */

    public List<MsgInfo> getAllMessageItems(String groupId, int groupType,
            boolean isTrue, ARIACipher cipher) {
        // Returns every row of the group with no limit, or only msg_type 1 rows when isTrue is
        // set, decrypted as in the paged loaders. No ORDER BY is given, so the order is whatever
        // SQLite returns.
        List<MsgInfo> msgList = new ArrayList<>();

        String[] columns = new String[]{
                "seq",
                "msg_id",
                "sender_id",
                "is_group",
                "group_id",
                "msg_type",
                "send_count",
                "receive_count",
                "read_count",
                "temp_1",
                "temp_2",
                "temp_3",
                "msg_time",
                "read_check",
                "is_send",
                "thumb_width",
                "thumb_height",
                "ori_width",
                "ori_height",
                "msg_content",
                "msgContentShort"
        };

        String queryFormat;
        String[] selectionArg;

        if (isTrue) {
            queryFormat = String
                    .format("%s = ? and %s = ? and %s = ?",
                            "group_id",
                            "is_group",
                            "msg_type");

            selectionArg = new String[]{
                    groupId,
                    String.valueOf(groupType),
                    String.valueOf(1)
            };
        }
        else {
            queryFormat = String
                    .format("%s = ? and %s = ?",
                            "group_id",
                            "is_group");

            selectionArg = new String[]{
                    groupId,
                    String.valueOf(groupType)
            };
        }

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                null
        );
        if (cur != null) {
            while (cur.moveToNext()) {
                MsgInfo messageInfo = new MsgInfo();
                messageInfo.setSeq(cur.getInt(cur
                        .getColumnIndex("seq")));
                messageInfo.setMsgId(cur.getString(cur
                        .getColumnIndex("msg_id")));
                messageInfo.setSenderId(cur.getString(cur
                        .getColumnIndex("sender_id")));
                messageInfo.setIsGroup(cur.getInt(cur
                        .getColumnIndex("is_group")));
                messageInfo.setGroupId(cur.getString(cur
                        .getColumnIndex("group_id")));
                messageInfo.setMsgType(cur.getInt(cur
                        .getColumnIndex("msg_type")));
                messageInfo.setSendCount(cur.getInt(cur
                        .getColumnIndex("send_count")));
                messageInfo.setReceiveCount(cur.getInt(cur
                        .getColumnIndex("receive_count")));
                messageInfo.setReadCount(cur.getInt(cur
                        .getColumnIndex("read_count")));
                messageInfo.setTemp1(cur.getString(cur
                        .getColumnIndex("temp_1")));
                messageInfo.setTemp2(cur.getString(cur
                        .getColumnIndex("temp_2")));
                messageInfo.setTemp3(cur.getString(cur
                        .getColumnIndex("temp_3")));
                messageInfo.setMsgTime(cur.getLong(cur
                        .getColumnIndex("msg_time")));
                messageInfo.setReadCheck(cur.getInt(cur
                        .getColumnIndex("read_check")));
                messageInfo.setIsSend(cur.getInt(cur
                        .getColumnIndex("is_send")));
                messageInfo.setThumbWidth(cur.getString(cur
                        .getColumnIndex("thumb_width")));
                messageInfo.setThumbHeight(cur.getString(cur
                        .getColumnIndex("thumb_height")));
                messageInfo.setOriWidth(cur.getString(cur
                        .getColumnIndex("ori_width")));
                messageInfo.setOriHeight(cur.getString(cur
                        .getColumnIndex("ori_height")));
                messageInfo.setMsgContent(cur.getString(cur
                        .getColumnIndex("msg_content")));
                messageInfo.setMsgContentShort(cur.getString(cur
                        .getColumnIndex("msgContentShort")));
                messageInfo.setCheckMsgId(messageInfo.getMsgId());

                // Same rule as above: decrypt when possible, otherwise keep the stored text.
                if (!TextUtils.isEmpty(messageInfo.getMsgContent())) {
                    try {
                        messageInfo.setMsgContent(cipher.decryptString(messageInfo
                                .getMsgContent().trim()).trim());
                    } catch (Exception ignore) {
                    }
                }

                msgList.add(messageInfo);
            }
            cur.close();
        }

        return msgList;
    }

    /*
     * 指定期間のメッセージを新しい順に取得
     */

    public List<MsgInfo> getTopPlayMoreMessageItem(String groupId,
            int groupType,
            long first,
            long msgTime,
            ARIACipher cipher) {
        // Returns the group's rows in the half-open range first ≤ msg_time < msgTime, newest first
        // and without a limit. Example: first 1000 and msgTime 2000 include a row at 1000 but not
        // one at 2000. When first is greater than or equal to msgTime, the result is empty.
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();

        String[] columns = new String[]{
                "seq",
                "msg_id",
                "sender_id",
                "is_group",
                "group_id",
                "msg_type",
                "send_count",
                "receive_count",
                "read_count",
                "temp_1",
                "temp_2",
                "temp_3",
                "msg_time",
                "read_check",
                "is_send",
                "thumb_width",
                "thumb_height",
                "ori_width",
                "ori_height",
                "msg_content",
                "msgContentShort" };

        String queryFormat = String
                .format("%s = ? and %s = ? and %s >= ? and %s < ?",
                        "group_id",
                        "is_group",
                        "msg_time",
                        "msg_time");

        String[] selectionArg = new String[]{
                groupId,
                String.valueOf(groupType),
                String.valueOf(first),
                String.valueOf(msgTime)
        };

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                "msg_time desc"
        );
        if (cur != null) {
            while (cur.moveToNext()) {
                MsgInfo messageInfo = new MsgInfo();
                messageInfo.setSeq(cur.getInt(cur
                        .getColumnIndex("seq")));
                messageInfo.setMsgId(cur.getString(cur
                        .getColumnIndex("msg_id")));
                messageInfo.setSenderId(cur.getString(cur
                        .getColumnIndex("sender_id")));
                messageInfo.setIsGroup(cur.getInt(cur
                        .getColumnIndex("is_group")));
                messageInfo.setGroupId(cur.getString(cur
                        .getColumnIndex("group_id")));
                messageInfo.setMsgType(cur.getInt(cur
                        .getColumnIndex("msg_type")));
                messageInfo.setSendCount(cur.getInt(cur
                        .getColumnIndex("send_count")));
                messageInfo.setReceiveCount(cur.getInt(cur
                        .getColumnIndex("receive_count")));
                messageInfo.setReadCount(cur.getInt(cur
                        .getColumnIndex("read_count")));
                messageInfo.setTemp1(cur.getString(cur
                        .getColumnIndex("temp_1")));
                messageInfo.setTemp2(cur.getString(cur
                        .getColumnIndex("temp_2")));
                messageInfo.setTemp3(cur.getString(cur
                        .getColumnIndex("temp_3")));
                messageInfo.setMsgTime(cur.getLong(cur
                        .getColumnIndex("msg_time")));
                messageInfo.setReadCheck(cur.getInt(cur
                        .getColumnIndex("read_check")));
                messageInfo.setIsSend(cur.getInt(cur
                        .getColumnIndex("is_send")));
                messageInfo.setThumbWidth(cur.getString(cur
                        .getColumnIndex("thumb_width")));
                messageInfo.setThumbHeight(cur.getString(cur
                        .getColumnIndex("thumb_height")));
                messageInfo.setOriWidth(cur.getString(cur
                        .getColumnIndex("ori_width")));
                messageInfo.setOriHeight(cur.getString(cur
                        .getColumnIndex("ori_height")));
                messageInfo.setMsgContent(cur.getString(cur
                        .getColumnIndex("msg_content")));
                messageInfo.setMsgContentShort(cur.getString(cur
                        .getColumnIndex("msgContentShort")));
                messageInfo.setCheckMsgId(messageInfo.getMsgId());

                if (!TextUtils.isEmpty(messageInfo.getMsgContent())) {
                    try {
                        messageInfo.setMsgContent(cipher.decryptString(messageInfo
                                .getMsgContent().trim()).trim());
                    } catch (Exception ignore) {
                    }
                }

                msgList.add(messageInfo);
            }
            cur.close();
        }
        return msgList;
    }

    /*
     * Messageを追加
     */
    public void insertMessageInfo(MsgInfo messgaeInfo, ARIACipher cipher) {

        // Inserts with no transaction and no exception handling of its own. SQLiteDatabase.insert
        // reports a constraint failure by returning -1, and this method does not check that value.
        ContentValues contentValues = getInsertMsgInfoContent(messgaeInfo, cipher);

        writeDB.insert("renewal_message_info", null, contentValues);
    }

    //----------------------------------------------------------------------------

	/*
	 * Messageを読むCHECK
	 */

    public void updateMessageReadState(String groupid,
            int grouptype,
            String sendid,
            long msgTime) {
        // Sets read_check to 1 in a single update for the group's rows up to and including msgTime
        // that were not sent by sendid, do not already have read_check 1 and are not msg_type 2.
        // Example: msgTime 500 changes a matching row at 500 but not one at 501. Any failure is
        // logged and the update is rolled back.
        try {
            writeDB.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("read_check",
                    1);

            String str = String.format("%s = ? and %s = ? and %s != ? and %s <= ? and %s != ? and %s != ?",
                    "group_id",
                    "is_group",
                    "sender_id",
                    "msg_time",
                    "read_check",
                    "msg_type");

            String[] selectionArg = new String[]{
                    groupid,
                    String.valueOf(grouptype),
                    sendid,
                    String.valueOf(msgTime),
                    String.valueOf(1),
                    String.valueOf(2)
            };

            writeDB.update(
                    "renewal_message_info",
                    values,
                    str,
                    selectionArg
            );
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }

    //----------------------------------------------------------------------------

	/*
	 * Messageを読むCHECK
	 */

    public void updateMessageReadState(boolean isTransaction,
            String msgId,
            int readCheck) {
        // With isTransaction false, no transaction is begun or ended here, so the update joins any
        // transaction the caller holds on writeDB or commits on its own. With true, the update
        // commits only if it returns without throwing.
        if (isTransaction) {
            writeDB.beginTransaction();
        }
        try {

            ContentValues values = new ContentValues();
            values.put("read_check",
                    readCheck);

            String str = String.format("%s = ?",
                    "msg_id");

            String[] selectionArg = new String[]{
                    msgId
            };

            // Matches on msg_id alone, so every row with that id takes the new readCheck; an
            // unknown id changes nothing.
            writeDB.update(
                    "renewal_message_info",
                    values,
                    str,
                    selectionArg
            );
            if (isTransaction) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            if (isTransaction) {
                writeDB.endTransaction();
            }
        }
    }

    //----------------------------------------------------------------------------

	/*
	 * Message COUNTを読む
	 */

    public MsgInfo getMsgCount(String msgId) {
        // Always returns a new MsgInfo, never null. When no row matches, its fields stay as a
        // freshly constructed MsgInfo has them; when several rows match, the last one read wins.
        MsgInfo messageInfo = new MsgInfo();

        String[] columns = new String[]{
                "send_count",
                "receive_count",
                "read_count",
                "msg_id"
        };

        String queryFormat;
        String[] selectionArg;
        queryFormat = String.format("%s = ?",
                "msg_id");

        selectionArg = new String[]{
                msgId
        };

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                null);

        if (cur != null) {
            while (cur.moveToNext()) {
                messageInfo
                        .setMsgId(cur.getString(cur.getColumnIndex("msg_id")));
                messageInfo.setSendCount(cur.getInt(cur
                        .getColumnIndex("send_count")));
                messageInfo.setReceiveCount(cur.getInt(cur
                        .getColumnIndex("receive_count")));
                messageInfo.setReadCount(cur.getInt(cur
                        .getColumnIndex("read_count")));
            }

            cur.close();
        }

        return messageInfo;
    }

    //----------------------------------------------------------------------------

	/*
	 * 未読の音声メッセージ一覧
	 */

    public List<MsgInfo> getUnreadAllAudioItem(String groupId,
            int groupType) {
        // Returns the id and time of the group's msg_type 2 rows with read_check 3, oldest first.
        // getUnreadClientAllAudioItem, by contrast, uses read_check 2 and returns ids only.
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();

        String[] columns = new String[]{
                "msg_id",
                "msg_time"
        };
        String queryFormat = String.format("%s = ? and %s = ? and %s = ? and %s = ?",
                "group_id",
                "is_group",
                "msg_type",
                "read_check");
        String[] selectionArg = new String[]{
                groupId,
                String.valueOf(groupType),
                String.valueOf(2),
                String.valueOf(3)
        };

        Cursor cur = readDB.query(
                "renewal_message_info",
                columns,
                queryFormat,
                selectionArg,
                null,
                null,
                "msg_time asc "
        );

        if (cur != null) {
            while (cur.moveToNext()) {
                MsgInfo messgaeInfo = new MsgInfo();
                messgaeInfo.setMsgId(cur.getString(cur
                        .getColumnIndex("msg_id")));
                messgaeInfo.setMsgTime(cur.getLong(cur
                        .getColumnIndex("msg_time")));

                msgList.add(messgaeInfo);
            }

            cur.close();
        }

        return msgList;
    }

    //----------------------------------------------------------------------------

    public void updateFileId(String msgId, String fileId, String thumbWidth,
            String thumbHeight, String oriWidth, String oriHeight, ARIACipher cipher) {

        // Replaces a message's content with an encrypted file id and records the four image
        // dimensions. The row is matched by msg_id, and the method runs in a transaction of its
        // own.
        try {
            writeDB.beginTransaction();
            ContentValues values = new ContentValues();

            // A null or empty fileId is written as it is, and the dimensions are left untouched.
            // If encryptString throws, values stays empty and SQLiteDatabase.update rejects it
            // with an IllegalArgumentException. The outer catch logs that exception and nothing is
            // written.
            if (TextUtils.isEmpty(fileId)) {
                values.put("msg_content", fileId);
            }
            else {
                try {
                    String crypt = cipher.encryptString(fileId);
                    values.put("msg_content", crypt);
                    values.put("thumb_width", thumbWidth);
                    values.put("thumb_height", thumbHeight);
                    values.put("ori_width", oriWidth);
                    values.put("ori_height", oriHeight);
                } catch (Exception ignore) {
                }
            }

            String str = String
                    .format("%s = ?",
                            "msg_id");

            String[] selectionArg = new String[]{
                    msgId
            };

            writeDB.update("renewal_message_info",
                    values, str, selectionArg);
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }

    //----------------------------------------------------------------------------

    public void updateMessageReceiveState(boolean isTransaction,
            String msgId,
            int sendCount,
            int receiveCount,
            int readCount) {

        // Writes a message's counters, matched by msg_id, after comparing them with the stored
        // values. isTransaction behaves as in the single-row updateMessageReadState.
        if (isTransaction) {
            writeDB.beginTransaction();
        }
        try {

            // The stored counts are read through getMsgCount, which queries readDB rather than the
            // writeDB handle holding the transaction.
            MsgInfo info = getMsgCount(msgId);

            // A stored read count above the incoming one skips the update. When the read counts
            // are equal, a stored receive count above the incoming one also skips it. Example:
            // stored read 3 and receive 5 with incoming read 3 and receive 4 is skipped; incoming
            // read 4 and receive 1 is written. An early return still runs finally, which ends any
            // transaction without marking it successful.
            if (info.getReadCount() > readCount) {
                return;
            }

            if (info.getReadCount() == readCount
                    && info.getReceiveCount() > receiveCount) {
                return;
            }

            ContentValues values = new ContentValues();

            // A count below 0, such as -1, leaves that column unchanged, because only non-negative
            // counts are put into values.
            if (sendCount > -1) {
                values.put("send_count", sendCount);
            }
            if (receiveCount > -1) {
                values.put("receive_count", receiveCount);
            }
            if (readCount > -1) {
                values.put("read_count", readCount);
            }

            writeDB.update(
                    "renewal_message_info",
                    values,
                    String.format("%s = ?",
                            "msg_id"),
                    new String[]{msgId}
            );
            if (isTransaction) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            if (isTransaction) {
                writeDB.endTransaction();
            }
        }
    }

    //----------------------------------------------------------------------------

	/*
		 * 未読視聴するUNREAD COUNTを読む
		 */
    public int getUnReadMessageSize(String groupId, int grouptype) {

        // Counts the group's rows with read_check 3 and msg_type 2. grouptype and both constants
        // are written into the SQL text, and only groupId is bound. COUNT always yields exactly
        // one row, so moveToFirst succeeds and a group with no match gives 0.
        String mainQuery = null;
        mainQuery = String
                .format("SELECT COUNT( %s ) FROM %s WHERE %s = ? and %s = %s and %s = %s and %s = %s",
                        "seq",
                        "renewal_message_info",
                        "group_id",
                        "is_group",
                        String.valueOf(grouptype),
                        "read_check",
                        String.valueOf(3),
                        "msg_type",
                        String.valueOf(2));
        int count = 0;
        Cursor cur = readDB.rawQuery(mainQuery, new String[]{String.valueOf(groupId)});

        if (cur != null) {
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }

	/*
	 * 未読メッセージの最新の項目
	 */

    public MsgInfo getUnReadTextMsgLastItem(String groupId, int grouptype) {
        // Returns the newest row with read_check 3 whose msg_type and is_send are both not 2,
        // filled with id, seq and time only. Returns null when nothing matches.
        MsgInfo messageInfo = null;
        String[] columns = new String[]{
                "msg_id",
                "seq",
                "msg_time"
        };

        Cursor cur = readDB.query("renewal_message_info",
                columns, String.format("%s = ? and %s = ? and %s = ? and %s != ? and %s != ?",
                        "group_id",
                        "is_group",
                        "read_check",
                        "msg_type",
                        "is_send"
                ),
                new String[]{
                        groupId,
                        String.valueOf(grouptype),
                        String.valueOf(3),
                        String.valueOf(2),
                        String.valueOf(2)
                },
                null,
                null,
                "msg_time desc limit 0,1");

        if (cur != null) {
            while (cur.moveToNext()) {

                messageInfo = new MsgInfo();
                messageInfo.setMsgId(cur.getString(cur.getColumnIndex(
                        "msg_id")));

                messageInfo.setSeq(cur.getInt(cur.getColumnIndex(
                        "seq")));
                messageInfo.setMsgTime(cur.getLong(cur
                        .getColumnIndex("msg_time")));
            }

            cur.close();
        }
        return messageInfo;
    }

    //----------------------------------------------------------------------------

    public void insertMsgInfo(boolean isTransaction, MsgInfo msgInfo, ARIACipher cipher) {

        // Performs the same insert as insertMessageInfo, but optionally inside its own
        // transaction, and logs exceptions instead of throwing them.
        if (isTransaction) {
            writeDB.beginTransaction();
        }
        try {
            ContentValues contentValues = getInsertMsgInfoContent(msgInfo, cipher);

            writeDB.insert("renewal_message_info", null, contentValues);

            if (isTransaction) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            if (isTransaction) {
                writeDB.endTransaction();
            }
        }
    }

    //----------------------------------------------------------------------------

	/*
	 * 存在 Message CHECKをす
	 */

    public MsgInfo existsMessageInfo(String msgId) {
        // Returns the seq and msg_id of the first row with this id, or null when no row exists.
        // This lookup reads through writeDB rather than readDB.
        MsgInfo messageInfo = null;

        String[] columns = new String[]{
                "msg_id",
                "seq"
        };

        Cursor cur = writeDB.query("renewal_message_info",
                columns,
                String.format("%s = ?",
                        "msg_id"),
                new String[]{msgId},
                null,
                null,
                null);

        // Only the first match is read, since if is used rather than while.
        if (cur != null) {
            if (cur.moveToNext()) {

                messageInfo = new MsgInfo();

                messageInfo.setSeq(cur.getInt(cur
                        .getColumnIndex("seq")));
                messageInfo.setMsgId(cur.getString(cur.getColumnIndex(
                        "msg_id")));
            }

            cur.close();
        }

        return messageInfo;
    }

    //----------------------------------------------------------------------------

	/*
	 * Messageの一番上の項目をクエリ
	 */

    public MsgInfo getMsgLastItem(String groupId, int groupType, ARIACipher cipher) {
        // Returns the group's newest row by msg_time with id, seq, time and decrypted content, or
        // null for an empty group. Like existsMessageInfo, it reads through writeDB. Text that
        // fails to decrypt comes back as stored.
        MsgInfo messageInfo = null;

        String[] columns = new String[]{
                "msg_id",
                "seq",
                "msg_time",
                "msg_content"
        };

        Cursor cur = writeDB.query("renewal_message_info", columns,
                String.format("%s = ? and %s = ?",
                        "group_id",
                        "is_group"),
                new String[]{groupId, String.valueOf(groupType)},
                null,
                null,
                "msg_time desc limit 0,1");

        if (cur != null) {
            while (cur.moveToNext()) {

                messageInfo = new MsgInfo();

                messageInfo.setMsgId(cur.getString(cur
                        .getColumnIndex("msg_id")));
                messageInfo.setSeq(cur.getInt(cur
                        .getColumnIndex("seq")));
                messageInfo.setMsgTime(cur.getLong(cur
                        .getColumnIndex("msg_time")));
                messageInfo.setMsgContent(cur.getString(cur
                        .getColumnIndex("msg_content")));
                if (!TextUtils.isEmpty(messageInfo.getMsgContent())) {
                    try {
                        messageInfo.setMsgContent(cipher.decryptString(messageInfo
                                .getMsgContent().trim()).trim());
                    } catch (Exception ignore) {
                    }
                }
            }

            cur.close();
        }

        return messageInfo;
    }
}
