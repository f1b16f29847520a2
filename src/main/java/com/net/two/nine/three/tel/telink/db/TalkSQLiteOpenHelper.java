/*
 * Manages the talk database file at schema version 7. A fresh creation and an upgrade from an
 * older version both run the same DROP TABLE IF EXISTS statements, so the file ends up without any
 * of those tables.
 */
package com.net.two.nine.three.tel.telink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TalkSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "calvivia_talk.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int DB_VERSION =7;
	private static final int DB_0_0_7 = 7;

	public TalkSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Only drops the legacy tables; none are created again.
		db.execSQL("DROP TABLE IF EXISTS friend_info ");
		db.execSQL("DROP TABLE IF EXISTS language_code_info ");
		db.execSQL("DROP TABLE IF EXISTS group_info ");
		db.execSQL("DROP TABLE IF EXISTS group_info_user ");
		db.execSQL("DROP TABLE IF EXISTS message_info ");
		db.execSQL("DROP TABLE IF EXISTS message_info_user ");
		db.execSQL("DROP TABLE IF EXISTS chat_info ");
		db.execSQL("DROP TABLE IF EXISTS reservation ");
		db.execSQL("DROP TABLE IF EXISTS call_sync ");
		db.execSQL("DROP TABLE IF EXISTS blog_notification ");
		db.execSQL("DROP TABLE IF EXISTS blog_write_data ");
		db.execSQL("DROP TABLE IF EXISTS blog_write_media_data ");
		db.execSQL("DROP TABLE IF EXISTS emoticon_tab_info ");
		db.execSQL("DROP TABLE IF EXISTS emoticon_item_info ");
		db.execSQL("DROP TABLE IF EXISTS emoticon_history_info ");
		db.execSQL("DROP TABLE IF EXISTS left_menu_history ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version arguments are ignored, so every upgrade gets the same drops; IF EXISTS keeps
		// repeated runs from failing on tables that are already gone.
		onCreate(db);
	}
}
