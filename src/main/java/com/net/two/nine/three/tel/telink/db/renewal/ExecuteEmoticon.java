/*
 * Stores emoticon tabs, each tab's items and a recent-use history in SQLite, and reads them back
 * as EmoticonTabInfo and EmoticonItemInfo objects. Writes are upserts on writeDB: a commit method
 * first looks the row up, then inserts or updates it. A tab commit also upserts that tab's items,
 * inside the same transaction when the caller asks for one. List readers query readDB, while the
 * single-row lookups and the order query use writeDB. Many methods catch and log errors, so
 * callers get an empty list or a default value instead of an exception.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.net.two.nine.three.tel.telink.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ExecuteEmoticon {
	/**
	 * Handle for every insert, update, delete and transaction, and also for the lookups that the
	 * commit methods rely on.
	 */
	private SQLiteDatabase writeDB;
	/**
	 * Used only by the list readers getEmoticonItems, getEmoticons, getEmoticonHistoryItem and
	 * getEmoticonHistoryItems.
	 */
	private SQLiteDatabase readDB;

	public ExecuteEmoticon(SQLiteDatabase writeDB, SQLiteDatabase readDB) {
		this.writeDB = writeDB;
		this.readDB = readDB;
	}

	/**
	 * Maps a tab to its row; emo_end_date is filled from getEmoEndDate().
	 */
	private ContentValues getInsertEmoticonTabInfoContent(EmoticonTabInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("tab_id", info.getTabId());
		cv.put("emo_type", info.getEmoType());
		cv.put("emo_price", info.getEmoPrice());
		cv.put("emo_start_date", info.getEmoStartDate());
		cv.put("emo_end_date", info.getEmoEndDate());
		cv.put("emo_name", info.getEmoName());
		cv.put("emo_order", info.getEmoOrder());
		cv.put("is_favorite", info.getIsFavorite());
		cv.put("emo_author", info.getEmoAuthor());
		cv.put("emo_official", info.getEmoOfficial());
		cv.put("emo_avail_date", info.getEmoAvailDate());
		return cv;
	}

	/**
	 * Builds one item row. The tab id and type come from the owning tab rather than from info, so
	 * each item row stores the emo_type of the tab it was committed with.
	 */
	private ContentValues getInsertEmoticonItemInfoContent(String tabId, int emoType, EmoticonItemInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("tab_id", tabId);
		cv.put("emo_id", info.getEmoId());
		cv.put("emo_type", emoType);
		cv.put("emo_frame", info.getEmoFrame());
		cv.put("emo_width", info.getEmoWidth());
		cv.put("emo_height", info.getEmoHeight());
		cv.put("emo_url", info.getEmoUrl());
		return cv;
	}

	// Inserts new items and updates existing ones; runs in its own transaction only when isTransactionLook is set.
	public void commintEmoticonItemInfo(boolean isTransactionLook, String tabId, int emoType, List<EmoticonItemInfo> list) {
		// A null list writes nothing and opens no transaction. An empty list with
		// isTransactionLook set opens an empty transaction and commits it.
		if (list == null) {
			return;
		}
		// beginTransaction here and endTransaction in finally test the same flag, so each begin
		// gets exactly one end.
		if (isTransactionLook) {
			writeDB.beginTransaction();
		}
		try {
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = getInsertEmoticonItemInfoContent(tabId, emoType, list.get(i));
				// Existence is checked per item by the (tab_id, emo_id) pair, and the update below
				// matches on that same pair.
				EmoticonItemInfo emoItemInfo = searchEmoticonItemInfo(tabId, list.get(i).getEmoId());

				if (emoItemInfo == null) {
					writeDB.insert("renewal_emoticon_item_info", null, cv);
				} else {
					writeDB.update("renewal_emoticon_item_info", cv, String.format("%s = ? and %s = ?"
							, "tab_id"
							, "emo_id"), new String[] {tabId, emoItemInfo.getEmoId()});
				}
			}
			if (isTransactionLook) {
				writeDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// When this call owns the transaction, an exception skips setTransactionSuccessful, so
			// the endTransaction in finally rolls back the rows written here. With the flag false,
			// the caller's transaction decides.
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if (isTransactionLook) {
				writeDB.endTransaction();
			}
		}
	}

	/**
	 * Upserts each tab by tab_id and then its items, all under one transaction when
	 * isTransactionLook is set. Example: two tabs with three items each cost two tab lookups and
	 * six item lookups, each followed by an insert or an update.
	 */
	public void commintEmoticonTabInfo(boolean isTransactionLook, List<EmoticonTabInfo> list) {
		if (list == null) {
			return;
		}

		if (isTransactionLook) {
			writeDB.beginTransaction();
		}

		try {
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = getInsertEmoticonTabInfoContent(list.get(i));
				EmoticonTabInfo emoTabInfo = searchEmoticonTabInfo(list.get(i).getTabId());

				if (emoTabInfo == null) {
					writeDB.insert("renewal_emoticon_tab_info", null, cv);
				} else {
					// The WHERE value is the tab id read back from the stored row, and that row
					// matched list.get(i).getTabId().
					writeDB.update("renewal_emoticon_tab_info", cv, String.format("%s = ?", "tab_id"), new String[] {emoTabInfo.getTabId()});
				}
				// Passes false so the item writes join this call's transaction instead of opening
				// their own. A tab whose item list is null writes only its tab row.
				commintEmoticonItemInfo(false, list.get(i).getTabId(), list.get(i).getEmoType(), list.get(i).getEmoItems());
			}

			if (isTransactionLook) {
				writeDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if (isTransactionLook) {
				writeDB.endTransaction();
			}
		}
	}

	/**
	 * Single-tab form of the list overload, with the same lookup, insert-or-update and item step.
	 */
	public void commintEmoticonTabInfo(boolean isTransactionLook, EmoticonTabInfo item) {
		if (item == null) {
			return;
		}

		if (isTransactionLook) {
			writeDB.beginTransaction();
		}

		try {
			ContentValues cv = getInsertEmoticonTabInfoContent(item);
			EmoticonTabInfo emoTabInfo = searchEmoticonTabInfo(item.getTabId());

			if (emoTabInfo == null) {
				writeDB.insert("renewal_emoticon_tab_info", null, cv);
			} else {
				writeDB.update("renewal_emoticon_tab_info", cv, String.format("%s = ?", "tab_id"), new String[] {emoTabInfo.getTabId()});
			}
			commintEmoticonItemInfo(false, item.getTabId(), item.getEmoType(), item.getEmoItems());
			if (isTransactionLook) {
				writeDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// If the lookup or a write throws while this call owns the transaction, the tab row
			// and its items roll back together.
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if (isTransactionLook) {
				writeDB.endTransaction();
			}
		}
	}

	/**
	 * Returns the first row with a matching tab_id, or null if there is none. It queries writeDB,
	 * so during a commit transaction on the same thread it sees rows written earlier in that
	 * transaction.
	 */
	public EmoticonTabInfo searchEmoticonTabInfo(String emoticonTabId) {
		EmoticonTabInfo info = null;
		String[] columns = { "tab_id", "emo_type", "emo_price", "emo_start_date", "emo_end_date",
				"emo_name", "emo_order", "is_favorite", "emo_author", "emo_official",
				"emo_avail_date" };

		Cursor cur = writeDB.query("renewal_emoticon_tab_info", columns, String.format("%s = ?", "tab_id"), new String[] {emoticonTabId}, null, null, null);

		if (cur != null) {
			// From its starting position, moveToNext lands on the first row. Any further matches
			// are ignored.
			if (cur.moveToNext()) {
				info = new EmoticonTabInfo();
				info.setTabId(cur.getString(cur.getColumnIndex("tab_id")));
				info.setEmoType(cur.getInt(cur.getColumnIndex("emo_type")));
				info.setEmoPrice(cur.getString(cur.getColumnIndex("emo_price")));
				info.setEmoStartDate(cur.getString(cur.getColumnIndex("emo_start_date")));
				info.setEmoEndDate(cur.getString(cur.getColumnIndex("emo_end_date")));
				info.setEmoName(cur.getString(cur.getColumnIndex("emo_name")));
				info.setEmoOrder(cur.getInt(cur.getColumnIndex("emo_order")));
				info.setIsFavorite(cur.getInt(cur.getColumnIndex("is_favorite")));
				info.setEmoAuthor(cur.getString(cur.getColumnIndex("emo_author")));
				info.setEmoOfficial(cur.getInt(cur.getColumnIndex("emo_official")));
				// emo_avail_date is read as a long. getEmoticonHistoryItem tests this column
				// against 0.
				info.setEmoAvailDate(cur.getLong(cur.getColumnIndex("emo_avail_date")));
			}
			cur.close();
		}
		return info;
	}

	/**
	 * Returns the item stored under this tab_id and emo_id pair, or null. The commit methods use
	 * this result to choose between insert and update.
	 */
	public EmoticonItemInfo searchEmoticonItemInfo(String tabId, String itemId) {
		EmoticonItemInfo info = null;
		String[] columns = { "tab_id", "emo_id", "emo_type", "emo_frame",
				"emo_width", "emo_height", "emo_url"
				};

		Cursor cur = writeDB.query("renewal_emoticon_item_info", columns, String.format("%s = ? and %s = ?"
				, "tab_id"
				, "emo_id"), new String[] {tabId, itemId}, null, null, "emo_id asc");

		if (cur != null) {
			if (cur.moveToNext()) {
				info = new EmoticonItemInfo();
				info.setTabId(cur.getString(cur.getColumnIndex("tab_id")));
				info.setEmoId(cur.getString(cur.getColumnIndex("emo_id")));
				info.setEmoType(cur.getInt(cur.getColumnIndex("emo_type")));
				info.setEmoFrame(cur.getInt(cur.getColumnIndex("emo_frame")));
				info.setEmoWidth(cur.getInt(cur.getColumnIndex("emo_width")));
				info.setEmoHeight(cur.getInt(cur.getColumnIndex("emo_height")));
				info.setEmoUrl(cur.getString(cur.getColumnIndex("emo_url")));
			}
			cur.close();
		}
		return info;
	}

	/**
	 * Returns all items of one tab sorted by emo_id ascending. An unknown tab or an error yields
	 * an empty list, never null.
	 */
	public List<EmoticonItemInfo> getEmoticonItems(String tabId) {
		List<EmoticonItemInfo> nList = new ArrayList<EmoticonItemInfo>();
		String[] columns = { "tab_id", "emo_id", "emo_type", "emo_frame",
				"emo_width", "emo_height", "emo_url" };

		try {
			Cursor cur = readDB.query("renewal_emoticon_item_info", columns, String.format("%s = ?"
					, "tab_id"), new String[] { tabId }, null, null, "emo_id asc");

			if (cur != null) {
				while (cur.moveToNext()) {
					EmoticonItemInfo info = new EmoticonItemInfo();
					info.setTabId(cur.getString(cur.getColumnIndex("tab_id")));
					info.setEmoId(cur.getString(cur.getColumnIndex("emo_id")));
					info.setEmoType(cur.getInt(cur.getColumnIndex("emo_type")));
					info.setEmoFrame(cur.getInt(cur.getColumnIndex("emo_frame")));
					info.setEmoWidth(cur.getInt(cur.getColumnIndex("emo_width")));
					info.setEmoHeight(cur.getInt(cur.getColumnIndex("emo_height")));
					info.setEmoUrl(cur.getString(cur.getColumnIndex("emo_url")));
					nList.add(info);
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e.fillInStackTrace());
		}
		return nList;
	}

	/**
	 * Returns tabs sorted by emo_order ascending, each with its items loaded. With isOnlyFav set,
	 * only rows whose is_favorite matches 1 are kept, which is the value updateEmoticonFavorite
	 * stores when given 1.
	 */
	public ArrayList<EmoticonTabInfo> getEmoticons(boolean isOnlyFav) {
		ArrayList<EmoticonTabInfo> nList = new ArrayList<EmoticonTabInfo>();
		String[] columns = { "tab_id", "emo_type", "emo_price", "emo_start_date", "emo_end_date",
				"emo_name", "emo_order", "is_favorite", "emo_author", "emo_official",
				"emo_avail_date" };

		try {
			Cursor cur = null;

			if (isOnlyFav) {
				cur = readDB.query("renewal_emoticon_tab_info", columns, String.format("%s = ?", "is_favorite"), new String[] { "1" }, null, null,
						"emo_order ASC");
			} else {
				cur = readDB.query("renewal_emoticon_tab_info", columns, null, null, null, null, "emo_order ASC");
			}

			if (cur != null) {
				while (cur.moveToNext()) {
					EmoticonTabInfo info = new EmoticonTabInfo();
					info.setTabId(cur.getString(cur.getColumnIndex("tab_id")));
					info.setEmoType(cur.getInt(cur.getColumnIndex("emo_type")));
					info.setEmoPrice(cur.getString(cur.getColumnIndex("emo_price")));
					info.setEmoStartDate(cur.getString(cur.getColumnIndex("emo_start_date")));
					info.setEmoEndDate(cur.getString(cur.getColumnIndex("emo_end_date")));
					info.setEmoName(cur.getString(cur.getColumnIndex("emo_name")));
					info.setEmoOrder(cur.getInt(cur.getColumnIndex("emo_order")));
					info.setIsFavorite(cur.getInt(cur.getColumnIndex("is_favorite")));
					info.setEmoAuthor(cur.getString(cur.getColumnIndex("emo_author")));
					info.setEmoOfficial(cur.getInt(cur.getColumnIndex("emo_official")));
					info.setEmoAvailDate(cur.getLong(cur.getColumnIndex("emo_avail_date")));
					// This is one extra item query per tab. Because getEmoticonItems catches its
					// own errors, a failure there gives that tab an empty item list instead of
					// ending the loop.
					info.setEmoItems(getEmoticonItems(info.getTabId()));
					nList.add(info);
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e.fillInStackTrace());
		}
		return nList;
	}

	/**
	 * Lists tabs whose emo_price is not the text "0" and whose emo_avail_date equals 0, newest
	 * emo_start_date first. Unlike getEmoticons, it never sets the tabs' item lists.
	 */
	public ArrayList<EmoticonTabInfo> getEmoticonHistoryItem() {
		ArrayList<EmoticonTabInfo> nList = new ArrayList<EmoticonTabInfo>();
		String[] columns = { "tab_id", "emo_type", "emo_price", "emo_start_date", "emo_end_date",
				"emo_name", "emo_order", "is_favorite", "emo_author", "emo_official",
				"emo_avail_date" };

		try {
			// Both placeholders are bound as the string "0". In SQLite, == is the same equality
			// test as =.
			Cursor cur = readDB.query("renewal_emoticon_tab_info", columns, String.format("%s != ? and %s == ?"
					, "emo_price"
					, "emo_avail_date")
					, new String[] {"0", "0" }, null, null, "emo_start_date DESC");

			if (cur != null) {
				while (cur.moveToNext()) {
					EmoticonTabInfo info = new EmoticonTabInfo();
					info.setTabId(cur.getString(cur.getColumnIndex("tab_id")));
					info.setEmoType(cur.getInt(cur.getColumnIndex("emo_type")));
					info.setEmoPrice(cur.getString(cur.getColumnIndex("emo_price")));
					info.setEmoStartDate(cur.getString(cur.getColumnIndex("emo_start_date")));
					info.setEmoEndDate(cur.getString(cur.getColumnIndex("emo_end_date")));
					info.setEmoName(cur.getString(cur.getColumnIndex("emo_name")));
					info.setEmoOrder(cur.getInt(cur.getColumnIndex("emo_order")));
					info.setIsFavorite(cur.getInt(cur.getColumnIndex("is_favorite")));
					info.setEmoAuthor(cur.getString(cur.getColumnIndex("emo_author")));
					info.setEmoOfficial(cur.getInt(cur.getColumnIndex("emo_official")));
					info.setEmoAvailDate(cur.getLong(cur.getColumnIndex("emo_avail_date")));
					nList.add(info);
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e.fillInStackTrace());
		}
		return nList;
	}

	// Highest stored order value; 1 when nothing can be read.
	public int getLastOrderIndex() {
		// result stays 1 when the query fails or the table is empty. On an empty cursor
		// moveToFirst returns false, getInt then throws, and the empty catch keeps this default.
		int result = 1;
		String[] columns = { "emo_order" };

		try {
			// Sorting descending puts the largest emo_order first. For example, stored orders 1, 4
			// and 2 give 4.
			Cursor cur = writeDB.query("renewal_emoticon_tab_info", columns, null, null, null, null, "emo_order DESC");

			if (cur != null) {
				cur.moveToFirst();
				result = cur.getInt(cur.getColumnIndex("emo_order"));
				cur.close();
			}
		} catch (Exception e) {
		}
		return result;
	}

	public void deleteAllEmoticonTab() {
		writeDB.delete("renewal_emoticon_tab_info", null, null);
	}

	/**
	 * Deletes the tab row and every item row carrying the same tab_id.
	 */
	public void deleteEmoticonTab(String tabId) {
		writeDB.delete("renewal_emoticon_tab_info", String.format("%s = ?", "tab_id"), new String[] { tabId });
		writeDB.delete("renewal_emoticon_item_info", String.format("%s = ?", "tab_id"), new String[] { tabId });
	}

	/**
	 * Changes only emo_order. An unknown tabId updates no rows.
	 */
	public void updateEmoticonOrder(String tabId, int order) {
		ContentValues cv = new ContentValues();
		cv.put("emo_order", order);
		writeDB.update("renewal_emoticon_tab_info", cv, String.format("%s = ?", "tab_id"), new String[] {tabId });
	}

	public void updateEmoticonFavorite(String tabId, int isFav) {
		ContentValues cv = new ContentValues();
		cv.put("is_favorite", isFav);
		writeDB.update("renewal_emoticon_tab_info", cv, String.format("%s = ?", "tab_id"), new String[] {tabId });
	}

	/**
	 * Returns at most 24 history ids, highest seq first. The LIMIT clause rides inside the orderBy
	 * argument, which query places after ORDER BY, and "0,24" means skip none and take 24.
	 */
	public List<String> getEmoticonHistoryItems() {
		List<String> arrItems = new ArrayList<String>();
		String[] columns = { "emo_id" };

		try {
			Cursor cur = readDB.query("renewal_emoticon_history_info", columns, null, null, null, null, "seq DESC LIMIT 0,24");
			if (cur != null) {
				while (cur.moveToNext()) {
					String emoItemId = cur.getString(cur.getColumnIndex("emo_id"));
					arrItems.add(emoItemId);
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
		return arrItems;
	}

	/**
	 * Removes every history row for emoId. With the flag false it runs inside the caller's
	 * transaction, as commintEmoHistoryInfo uses it.
	 */
	public void deleteHistoryInfo(boolean isTransactionLook, String emoId) {
		if (isTransactionLook) {
			writeDB.beginTransaction();
		}

		try {
			writeDB.delete("renewal_emoticon_history_info", String.format("%s = ?", "emo_id"), new String[] { emoId });
			if (isTransactionLook) {
				writeDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if (isTransactionLook) {
				writeDB.endTransaction();
			}
		}
	}

	/**
	 * Records a use of emoId by deleting its existing history rows and then inserting one new row,
	 * so the id has one row after the call. A null emoId returns before any transaction is opened.
	 */
	public void commintEmoHistoryInfo(boolean isTransactionLook, String emoId) {
		if (emoId == null) {
			return;
		}
		if (isTransactionLook) {
			writeDB.beginTransaction();
		}

		try {
			// Passing false keeps the delete in this call's transaction, so when isTransactionLook
			// is set the delete and the insert commit together.
			deleteHistoryInfo(false, emoId);

			ContentValues cv = new ContentValues();
			cv.put("emo_id", emoId);
			writeDB.insert("renewal_emoticon_history_info", null, cv);

			if (isTransactionLook) {
				writeDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if (isTransactionLook) {
				writeDB.endTransaction();
			}
		}
	}
}
