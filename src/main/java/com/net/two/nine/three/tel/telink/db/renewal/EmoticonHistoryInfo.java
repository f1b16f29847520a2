/*
 * Defines a table that records emoticons by emo_id in the order they were inserted, and a holder
 * for one row. createTableEmoticonHistoryInfo builds the table and an emo_id index only when they
 * are missing.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;

public class EmoticonHistoryInfo {

    public static final String TABLE_NAME = "renewal_emoticon_history_info";

    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_EMO_ID = "emo_id";

    private int seq;
    private String emoId;

    public static final void createTableEmoticonHistoryInfo(SQLiteDatabase db) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_NAME);
        buffer.append("( ");
        // seq autoincrements, so ordering by it gives insertion order, and the numbers of deleted
        // rows are never reused.
        buffer.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ));
        buffer.append(String.format("%s TEXT ", COLUMN_EMO_ID));
        buffer.append(" );");
        db.execSQL(buffer.toString());
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_EMO_ID+"_idx ON "+TABLE_NAME+"("+COLUMN_EMO_ID+")");
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getEmoId() {
        return emoId;
    }

    public void setEmoId(String emoId) {
        this.emoId = emoId;
    }

}
