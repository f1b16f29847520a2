/*
 * Defines the SQLite table that caches contacts and a holder object for one contact row.
 * createTableCotactInfo builds the table with an autoincrement seq key and indexes on
 * sync_phone_number and nation_unique_id, and leaves an existing table unchanged. The holder
 * mirrors the columns and adds two flags, isUpdate and isDBInAddress, that have no column and so
 * exist only in memory. Nothing here reads or writes rows; callers move values between cursors and
 * the setters.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;

public class ContactInfo {

    public static final String TABLE_NAME = "renewal_contact_info";

    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_CONTACT_VERSION = "contact_version";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_CONTACT_PHONE_NUMBER = "contact_phone_number";
    public static final String COLUMN_SYNC_PHONE_NUMBER = "sync_phone_number";
    public static final String COLUMN_NATION_UNIQUE_ID = "nation_unique_id";
    public static final String COLUMN_PHOTO_ID = "photo_id";
    public static final String COLUMN_IS_UPLOAD = "is_upload";
    public static final String COLUMN_IS_IN_ADDRESS = "is_in_address";
    public static final String COLUMN_IS_JOIN = "is_join";


    /**
     * SQLite assigns seq on insert when it is left out of the values, and AUTOINCREMENT keeps it
     * from reusing the numbers of deleted rows.
     */
    private int seq;
    private int contactId;
    private int contactVersion;
    private String userName;
    private String contactPhoneNumber;
    private String syncPhoneNumber;
    private String nationUniqueId;
    private int photoId;
    /**
     * No column backs this flag: it stays false unless setUpdate changes it, and it is not
     * restored when a row is loaded.
     */
    private boolean isUpdate = false;

    /**
     * isJoin and isUpload start at 2, while isInAddress and isDBInAddress start at Java's default
     * of 0.
     */
    private int isJoin = 2;
    /**
     * This is not a column, unlike isInAddress, so the two fields can hold different values for
     * one contact.
     */
    private int isDBInAddress;
    private int isUpload = 2;
    private int isInAddress;


    public static final void createTableCotactInfo(SQLiteDatabase db) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_NAME);
        buffer.append("( ");
        // Declared as INTEGER PRIMARY KEY, seq aliases SQLite's rowid, so lookups by seq need no
        // extra index.
        buffer.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ));
        buffer.append(String.format("%s INTEGER, ", COLUMN_CONTACT_ID));
        buffer.append(String.format("%s INTEGER, ", COLUMN_CONTACT_VERSION));
        buffer.append(String.format("%s TEXT, ", COLUMN_USER_NAME));
        buffer.append(String.format("%s TEXT, ", COLUMN_CONTACT_PHONE_NUMBER));
        buffer.append(String.format("%s TEXT, ", COLUMN_SYNC_PHONE_NUMBER));
        buffer.append(String.format("%s TEXT, ", COLUMN_NATION_UNIQUE_ID));
        buffer.append(String.format("%s INTEGER, ", COLUMN_PHOTO_ID));
        buffer.append(String.format("%s INTEGER, ", COLUMN_IS_UPLOAD));
        buffer.append(String.format("%s INTEGER, ", COLUMN_IS_IN_ADDRESS));
        buffer.append(String.format("%s INTEGER ", COLUMN_IS_JOIN));
        buffer.append(" );");
        db.execSQL(buffer.toString());
        // Both indexes are non-unique, so several rows may share a sync_phone_number or a
        // nation_unique_id while lookups on either column avoid a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_SYNC_PHONE_NUMBER+"_idx ON "+TABLE_NAME+"("+COLUMN_SYNC_PHONE_NUMBER+")");
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_NATION_UNIQUE_ID+"_idx ON "+TABLE_NAME+"("+COLUMN_NATION_UNIQUE_ID+")");

    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public int getIsDBInAddress() {
        return isDBInAddress;
    }

    public void setIsDBInAddress(int isDBInAddress) {
        this.isDBInAddress = isDBInAddress;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactVersion() {
        return contactVersion;
    }

    public void setContactVersion(int contactVersion) {
        this.contactVersion = contactVersion;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getSyncPhoneNumber() {
        return syncPhoneNumber;
    }

    public void setSyncPhoneNumber(String syncPhoneNumber) {
        this.syncPhoneNumber = syncPhoneNumber;
    }

    public String getNationUniqueId() {
        return nationUniqueId;
    }

    public void setNationUniqueId(String nationUniqueId) {
        this.nationUniqueId = nationUniqueId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getIsInAddress() {
        return isInAddress;
    }

    public void setIsInAddress(int isInAddress) {
        this.isInAddress = isInAddress;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }
}
