/*
 * Creates and upgrades the chat database file. Version numbers are constants; DB_VERSION tells the
 * Android SQLiteOpenHelper base which number the file must reach. onCreate builds every table on a
 * new file. onUpgrade steps an older file forward one change at a time, then always calls
 * onCreate.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.net.two.nine.three.tel.telink.db.ReservationConstants;

public class PlayOTOSQLiteOpenHelper extends SQLiteOpenHelper {
    /****************************************************************
     *****************************************************************
     * Database Information
     *****************************************************************
     ****************************************************************/
    // DB Name
    private static final String DB_NAME = "calvivia_playoto.db";
    // DB Version

    private static final int DB_0_0_1 = 1;
    /**
     * Used as case labels in onUpgrade; each marks the stored schema number that a step upgrades
     * from.
     */
    private static final int DB_0_0_2 = 2;
    private static final int DB_0_0_3 = 3;
    private static final int DB_0_0_4 = 4;
    private static final int DB_0_0_5 = 5;
    private static final int DB_0_0_6 = 6;
    private static final int DB_0_0_7 = 7;
    private static final int DB_0_0_8 = 8;
    private static final int DB_0_0_9 = 9;
    private static final int DB_0_0_10 = 10;


    /**
     * Android calls onUpgrade when the file's stored number is below this one, passing the stored
     * number as oldVersion.
     */
    private static final int DB_VERSION = DB_0_0_10;

    /**
     * A null cursor factory makes queries return the default cursor type.
     */
    public PlayOTOSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * createTable
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each Info class creates its own table; the reservation table is the one whose SQL is
        // written here.
        ChatRoomInfo.createTableChatRoomInfo(db);		// ChatRoom Table
        ContactInfo.createTableCotactInfo(db);			// Contact Table
        FRelationInfo.createTableFRelationInfo(db);		// F_Relation Table
        GRelationInfo.createTableGRelationInfo(db);		// G_Relation Table
        GUserRelationInfo.createTableGUserRelationInfo(db);		// G_User_Relation Table
        MsgInfo.createTableMsgInfo(db);					// Message Table
        CountryPlaceInfo.createTableCountryPlaceInfo(db); // Country Place Table
        EmoticonTabInfo.createTableEmoticonTabInfo(db); // Emoticon Download Tab Table
        EmoticonItemInfo.createTableEmoticonItemInfo(db); // Emoticon Download Item Table
        EmoticonHistoryInfo.createTableEmoticonHistoryInfo(db); // Emoticon History Table
        GUserMessageInfo.createTableGUserMessageInfo(db); // Multi User data Table
        // IF NOT EXISTS lets this statement run again from onUpgrade without failing when the
        // table is already there.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s LONG, %s TEXT, %s INTEGER, %s LONG, %s TEXT)", ReservationConstants.TABLE_NAME, ReservationConstants.COLUMN_SEQ, ReservationConstants.COLUMN_FRIEND_ID, ReservationConstants.COLUMN_IS_GROUP, ReservationConstants.COLUMN_RES_TIME, ReservationConstants.COLUMN_RESERVATION_ID, ReservationConstants.COLUMN_AUDIO_TIME, ReservationConstants.COLUMN_AUDIO_FILE_SIZE, ReservationConstants.COLUMN_FILE_ID)); // Reservation Table
    }

    /**
     * upgradeTable: applies each version step from oldVersion up to the current version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cleared only by the default branch, so the loop runs until a switch pass falls into
        // default.
        boolean isBreak = false;
        while (!isBreak) {
            // newVersion is never read; the steps run from oldVersion to the last listed case.
            switch (oldVersion) {
                case DB_0_0_1:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", GRelationInfo.TABLE_NAME, GRelationInfo.IS_SUPER));
                    // break leaves only the switch, so the loop runs again with the new
                    // oldVersion; from 1 this adds IS_SUPER, then comes back as 2.
                    oldVersion = DB_0_0_2;
                    break;
                case DB_0_0_2:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", ChatRoomInfo.TABLE_NAME, ChatRoomInfo.SENDER_ID));
                    oldVersion = DB_0_0_3;
                    break;
                case DB_0_0_3:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 2", GRelationInfo.TABLE_NAME, GRelationInfo.IS_INVITE));
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 2", GUserRelationInfo.TABLE_NAME, GUserRelationInfo.IS_INVITE));
                    // Cases 3 through 9 have no break, so from 3 each later step runs in sequence,
                    // e.g. oldVersion 5 adds NOTICE, IS_HIDE, NOTICE_SENDER and NOTICE_TIME, then
                    // the emoticon changes, before reaching default.
                    oldVersion = DB_0_0_4;
                case DB_0_0_4:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", FRelationInfo.TABLE_NAME, FRelationInfo.ADMIN_LEVEL));
                    oldVersion = DB_0_0_5;
                case DB_0_0_5:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", GRelationInfo.TABLE_NAME, GRelationInfo.NOTICE));
                    oldVersion = DB_0_0_6;
                case DB_0_0_6:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 2", GRelationInfo.TABLE_NAME, GRelationInfo.IS_HIDE));
                    oldVersion = DB_0_0_7;
                case DB_0_0_7:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", GRelationInfo.TABLE_NAME, GRelationInfo.NOTICE_SENDER));
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s LONG DEFAULT 0", GRelationInfo.TABLE_NAME, GRelationInfo.NOTICE_TIME));
                    oldVersion = DB_0_0_8;
                case DB_0_0_8:
                    EmoticonTabInfo.updateDBVer009(db);
                    EmoticonItemInfo.updateDBVer009(db);
                    oldVersion = DB_0_0_9;
                case DB_0_0_9:
                    // the reservation table comes from onCreate below
                    oldVersion = DB_0_0_10;
                // Any version not listed, including 10, ends the loop with no change.
                default:
                    // Every path through the switch ends here, so the loop stops after at most two
                    // passes through the breaking cases and one fall-through run.
                    isBreak = true;
                    break;
            }
        }

        // Runs after every upgrade, so tables added since the old version, such as the reservation
        // table, are created on upgraded files too.
        onCreate(db);
    }
}
