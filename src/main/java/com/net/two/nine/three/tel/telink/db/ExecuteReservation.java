/*
 * Reads and writes rows of the reservation table through the SQLiteDatabase passed to the
 * constructor, and removes each reservation's cached file from a reservation cache directory.
 * Insert, delete and update each run in their own transaction, log any exception and return
 * normally, so callers get no failure signal. The two searchReservationInfo overloads read rows
 * back into ReservationInfo objects. One looks up a single reservation id, and the other lists a
 * conversation's upcoming reservations.
 */
package com.net.two.nine.three.tel.telink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.net.two.nine.three.tel.telink.info.ReservationInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.util.ArrayList;

public class ExecuteReservation {
	private SQLiteDatabase writeDB;
	private String reservationCacheDir;
	
	public ExecuteReservation(SQLiteDatabase writeDB, Context context) {
		this.writeDB = writeDB;
		// Resolved once here; deleteReservationInfo appends a reservation id to this path to find
		// that reservation's file.
		reservationCacheDir = FileIOUtil.getDefaultDiskCachePath(context, "reservation");
	}
	
	/**
	 * Builds the insert values from seven fields; seq is left out of the values.
	 */
	private ContentValues getInsertReservationInfoContent (ReservationInfo resInfo) {

		ContentValues contentValues = new ContentValues();

		contentValues.put(ReservationConstants.COLUMN_FRIEND_ID, resInfo.friendId);
		contentValues.put(ReservationConstants.COLUMN_IS_GROUP, resInfo.isGroup);
		contentValues.put(ReservationConstants.COLUMN_RES_TIME, resInfo.resTime);
		
		contentValues.put(ReservationConstants.COLUMN_RESERVATION_ID, resInfo.resId);
		contentValues.put(ReservationConstants.COLUMN_AUDIO_TIME, resInfo.audioTime);
		contentValues.put(ReservationConstants.COLUMN_AUDIO_FILE_SIZE, resInfo.audioFileSize);
		contentValues.put(ReservationConstants.COLUMN_FILE_ID, resInfo.fileId);
		
		return contentValues;
	}
	
	public void insertReservationInfo(ReservationInfo resInfo) { 
		try { 
			// The transaction commits only if setTransactionSuccessful is reached; endTransaction
			// in finally rolls it back otherwise.
			writeDB.beginTransaction();	
			
			ContentValues contentValues = getInsertReservationInfoContent (resInfo);
			// insert reports a failed row as -1 rather than as an exception, so that case still
			// reaches setTransactionSuccessful.
			writeDB.insert(ReservationConstants.TABLE_NAME, null, contentValues);

			writeDB.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}		
	}
	
	public void deleteReservationInfo(String reservationId) { 
		try { 
			writeDB.beginTransaction();		
			
			// Joins directory and id with no separator, so the path is right only when
			// reservationCacheDir ends with one. The file is removed before the row, and a
			// rollback of the delete does not bring the file back.
			String fullPath = String.format("%s%s", reservationCacheDir, reservationId);
			FileIOUtil.deleteFile(fullPath);
			
			String whereClause = String.format("%s = ?", ReservationConstants.COLUMN_RESERVATION_ID);
			// Removes every row with this reservation id; no match deletes nothing and raises no
			// error.
			writeDB.delete(ReservationConstants.TABLE_NAME, whereClause, new String[] {reservationId});

			writeDB.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}
	
	/**
	 * 예약 전송 설정 값 변경
	 */
	public void updateReservationInfo (ReservationInfo resInfo) {
		try {
			writeDB.beginTransaction();
			
			// Only time, file size, audio length and file id change; friend id and group flag stay
			// as inserted. A reservation id with no row updates nothing and raises no error.
			ContentValues contentValues = new ContentValues();
			contentValues.put(ReservationConstants.COLUMN_RES_TIME, resInfo.resTime);
			contentValues.put(ReservationConstants.COLUMN_AUDIO_FILE_SIZE, resInfo.audioFileSize);
			contentValues.put(ReservationConstants.COLUMN_AUDIO_TIME, resInfo.audioTime);
			contentValues.put(ReservationConstants.COLUMN_FILE_ID, resInfo.fileId);
			
			writeDB.update(ReservationConstants.TABLE_NAME, 
						   contentValues, 
						   String.format("%s = ?", ReservationConstants.COLUMN_RESERVATION_ID), 
						   new String[] {String.valueOf(resInfo.resId)});
			
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}
	
	/**
	 * Returns the row with this reservation id, or null when there is none; if several rows match,
	 * only the first one read is used.
	 */
	public ReservationInfo searchReservationInfo(String reservationId) { 
		ReservationInfo resInfo = null;
		
		String[] columns = {ReservationConstants.COLUMN_SEQ, 
							ReservationConstants.COLUMN_AUDIO_FILE_SIZE, 
							ReservationConstants.COLUMN_AUDIO_TIME, 
							ReservationConstants.COLUMN_FRIEND_ID, 
							ReservationConstants.COLUMN_IS_GROUP, 
							ReservationConstants.COLUMN_RES_TIME, 
							ReservationConstants.COLUMN_RESERVATION_ID, 
							ReservationConstants.COLUMN_FILE_ID};
		// getColumnIndex below finds only columns listed in this projection, so any new column
		// read must also be added to it.
		Cursor cursor = writeDB.query(ReservationConstants.TABLE_NAME, 
									  columns, 
									  String.format("%s = ?", ReservationConstants.COLUMN_RESERVATION_ID), 
									  new String[] {reservationId}, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToNext()) {
				resInfo = new ReservationInfo();
				
				resInfo.seq = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_SEQ));
				resInfo.audioFileSize = cursor.getLong(cursor.getColumnIndex(ReservationConstants.COLUMN_AUDIO_FILE_SIZE));
				resInfo.audioTime = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_AUDIO_TIME));
				resInfo.friendId = cursor.getString(cursor.getColumnIndex(ReservationConstants.COLUMN_FRIEND_ID));
				resInfo.isGroup = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_IS_GROUP));
				resInfo.resTime = cursor.getLong(cursor.getColumnIndex(ReservationConstants.COLUMN_RES_TIME));
				resInfo.resId = cursor.getString(cursor.getColumnIndex(ReservationConstants.COLUMN_RESERVATION_ID));
				resInfo.fileId = cursor.getString(cursor.getColumnIndex(ReservationConstants.COLUMN_FILE_ID));	
			}
			cursor.close();
		}
		
		return resInfo;
	}
	
	/**
	 * 예약 리스트 보기
	 */
	public ArrayList<ReservationInfo> searchReservationInfo(String friendId, int isGroup) { 
		// Never returns null; when no row matches, the result is an empty list.
		ArrayList<ReservationInfo> resList = new ArrayList<ReservationInfo>();

		ReservationInfo resInfo = null;
		
		// file_id is not selected here, so fileId is not filled in for listed entries.
		String[] columns = {ReservationConstants.COLUMN_SEQ, 
							ReservationConstants.COLUMN_AUDIO_FILE_SIZE, 
							ReservationConstants.COLUMN_AUDIO_TIME, 
							ReservationConstants.COLUMN_FRIEND_ID, 
							ReservationConstants.COLUMN_IS_GROUP, 
							ReservationConstants.COLUMN_RES_TIME, 
							ReservationConstants.COLUMN_RESERVATION_ID};
		
		// Keeps rows for this friend id and group flag whose res_time is strictly later than the
		// current time in milliseconds, earliest first. With the current time at 1000, rows timed
		// 900, 1000 and 1500 return only 1500.
		String selection = String.format("%s = ? and %s = ? and %s > ?", 
								    ReservationConstants.COLUMN_FRIEND_ID, 
								    ReservationConstants.COLUMN_IS_GROUP,
								    ReservationConstants.COLUMN_RES_TIME);
		
		Cursor cursor = writeDB.query(ReservationConstants.TABLE_NAME, 
									  columns, 
									  selection, 
									  new String[] {friendId, String.valueOf(isGroup), String.valueOf(System.currentTimeMillis())}, 
									  null, null, 
									  String.format("%s asc", ReservationConstants.COLUMN_RES_TIME));
		
		if (cursor != null) { 
			while (cursor.moveToNext()) { 
				resInfo = new ReservationInfo();
				
				resInfo.seq = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_SEQ));
				resInfo.audioFileSize = cursor.getLong(cursor.getColumnIndex(ReservationConstants.COLUMN_AUDIO_FILE_SIZE));
				resInfo.audioTime = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_AUDIO_TIME));
				resInfo.friendId = cursor.getString(cursor.getColumnIndex(ReservationConstants.COLUMN_FRIEND_ID));
				resInfo.isGroup = cursor.getInt(cursor.getColumnIndex(ReservationConstants.COLUMN_IS_GROUP));
				resInfo.resTime = cursor.getLong(cursor.getColumnIndex(ReservationConstants.COLUMN_RES_TIME));
				resInfo.resId = cursor.getString(cursor.getColumnIndex(ReservationConstants.COLUMN_RESERVATION_ID));
						
				resList.add(resInfo);
			} 
			cursor.close();
		}
		
		return resList;
	}
	
}
