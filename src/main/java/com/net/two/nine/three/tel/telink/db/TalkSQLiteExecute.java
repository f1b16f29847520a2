/*
 * Opens the talk database for writing as soon as it is constructed and keeps that one handle until
 * close releases it; close logs any failure instead of throwing it.
 */
package com.net.two.nine.three.tel.telink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.net.two.nine.three.tel.telink.utils.Log;

public class TalkSQLiteExecute {

	private TalkSQLiteOpenHelper dbHelper;
	private SQLiteDatabase writeDB;

	public TalkSQLiteExecute(Context context) {
		dbHelper = new TalkSQLiteOpenHelper(context);
		writeDB = dbHelper.getWritableDatabase();
	}

	public void close() {
		try {
			if(writeDB != null){
				writeDB.close();
				// Clearing the field makes a second close call do nothing.
				writeDB = null;
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
	}
}
