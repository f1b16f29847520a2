/*
 * Defines the table of emoticon items, the migration that adds its emo_url column, and a holder
 * that can also be filled from a JSON string. createTableEmoticonItemInfo builds the current
 * schema, including emo_url. updateDBVer009 adds that column to a table created without it, so the
 * two must not both run on one table. parse reads only emo_id, emo_frame, emo_width, emo_height
 * and emo_url into an existing instance, and leaves every other field as it was.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EmoticonItemInfo {

    public static final String TABLE_NAME = "renewal_emoticon_item_info";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_EMO_ID = "emo_id";
    public static final String COLUMN_EMO_TYPE = "emo_type";
    public static final String COLUMN_FRAME = "emo_frame";
    public static final String COLUMN_WIDTH = "emo_width";
    public static final String COLUMN_HEIGHT = "emo_height";
    public static final String COLUMN_EMO_TAB_ID = "tab_id"; //이모티콘 탭 아이디
    public static final String COLUMN_EMO_URL = "emo_url"; //이모티콘 url

    /**
     * Drawable ids for the small and large images. Both default to one placeholder thumbnail, only
     * the three-argument constructor replaces them, and neither has a column.
     */
    public int iResIdSmall = R.drawable.cm_ico_image_thum;
    public int iResIdLarge = R.drawable.cm_ico_image_thum;

    private int seq;
    private String emoId;
    private int emoType;
    private int emoFrame;
    private int emoWidth;
    private int emoHeight;
    private String tabId;
    private String emoUrl;


    public static final void createTableEmoticonItemInfo(SQLiteDatabase db) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_NAME);
        buffer.append("( ");
        buffer.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ));
        buffer.append(String.format("%s TEXT, ", COLUMN_EMO_ID));
        buffer.append(String.format("%s INTEGER, ", COLUMN_EMO_TYPE));
        buffer.append(String.format("%s INTEGER, ", COLUMN_FRAME));
        buffer.append(String.format("%s INTEGER, ", COLUMN_WIDTH));
        buffer.append(String.format("%s INTEGER, ", COLUMN_HEIGHT));
        buffer.append(String.format("%s TEXT, ", COLUMN_EMO_TAB_ID));
        buffer.append(String.format("%s TEXT ", COLUMN_EMO_URL));
        buffer.append(" );");
        db.execSQL(buffer.toString());
        // tab_id and emo_id each get a non-unique index, so loading a tab's items or finding an
        // item by id avoids a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_EMO_TAB_ID+"_idx ON "+TABLE_NAME+"("+COLUMN_EMO_TAB_ID+")");
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_EMO_ID+"_idx ON "+TABLE_NAME+"("+COLUMN_EMO_ID+")");
    }

    /**
     * ALTER TABLE ADD COLUMN fails if emo_url already exists, so this must run only on a table
     * built without that column; existing rows get NULL in it.
     */
    public static final void updateDBVer009(SQLiteDatabase db) {
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE_NAME, COLUMN_EMO_URL));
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

    public int getEmoType() {
        return emoType;
    }

    public void setEmoType(int emoType) {
        this.emoType = emoType;
    }

    public int getEmoFrame() {
        return emoFrame;
    }

    public void setEmoFrame(int emoFrame) {
        this.emoFrame = emoFrame;
    }

    public int getEmoWidth() {
        return emoWidth;
    }

    public void setEmoWidth(int emoWidth) {
        this.emoWidth = emoWidth;
    }

    public int getEmoHeight() {
        return emoHeight;
    }

    public void setEmoHeight(int emoHeight) {
        this.emoHeight = emoHeight;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getEmoUrl() {
        return emoUrl;
    }

    public void setEmoUrl(String emoUrl) {
        this.emoUrl = emoUrl;
    }

    public EmoticonItemInfo(){}

    /**
     * Builds an item from an id and two drawable ids, with emoType set to 0. The frame and size
     * fields stay 0, and tabId and emoUrl stay null.
     */
    public EmoticonItemInfo(String id, int resIdS, int resIdL){
        emoType =0;
        emoId = id;
        iResIdSmall = resIdS;
        iResIdLarge = resIdL;
    }

    /**
     * Returns false for null or empty input, for text that is not a JSON object, and for any read
     * key whose value is not a string; keys applied before the failure stay set. Missing keys are
     * skipped, so "{}" returns true and changes nothing.
     */
    public boolean parse(String parseData) {
        if( TextUtils.isEmpty(parseData) )
            return false;
        JSONParser jParse = new JSONParser();
        try {
            String temp;
            // The cast to JSONObject throws for a JSON array or a scalar, and the outer catch
            // turns that into false.
            JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());
            if (jObj.containsKey(COLUMN_EMO_ID)) {
                emoId = (String) jObj.get(COLUMN_EMO_ID);
            }
            // 이모티콘 프레임 수
            if (jObj.containsKey(COLUMN_FRAME)) {
                // The String cast sits outside the inner try. {"emo_frame":"12"} sets emoFrame to
                // 12, and {"emo_frame":"x"} leaves it unchanged and carries on. {"emo_frame":12}
                // is parsed as a Long, fails the cast and makes parse return false.
                temp = (String) jObj.get(COLUMN_FRAME);
                try {
                    emoFrame = Integer.parseInt(temp);
                } catch (Exception e) { }
            }
            //이미지 가로값
            if (jObj.containsKey(COLUMN_WIDTH)) {
                temp = (String) jObj.get(COLUMN_WIDTH);
                try {
                    emoWidth = Integer.parseInt(temp);
                } catch (Exception e) { }
            }
            //이미지 세로값
            if (jObj.containsKey(COLUMN_HEIGHT)) {
                temp = (String) jObj.get(COLUMN_HEIGHT);
                try {
                    emoHeight = Integer.parseInt(temp);
                } catch (Exception e) { }
            }

            // emo_url is read last, so any earlier failure leaves emoUrl at its previous value.
            if (jObj.containsKey(COLUMN_EMO_URL)) {
                emoUrl = (String) jObj.get(COLUMN_EMO_URL);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
