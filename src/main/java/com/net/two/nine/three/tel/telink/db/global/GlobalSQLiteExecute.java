/*
 * Stores and reads the app's local reference and history data in SQLite: service countries and
 * their call modes, rate tables, pin balances and a call log. Every method goes through one
 * writable handle that is opened when the object is built. Commit methods wrap their deletes and
 * inserts in a transaction, so a thrown exception rolls the batch back, and the list forms then
 * return false. Reader methods filter reference rows on use_yn = "Y" and copy cursor columns into
 * info objects, lists or hashtables. The String[][] loaders replace a whole table, while the list
 * loaders replace rows one key at a time.
 */
package com.net.two.nine.three.tel.telink.db.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.FastLogInfo;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountry;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountryCallMode;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GlobalSQLiteExecute {
	/**
	 * The one connection that every query and write here goes through. close sets it to null,
	 * after which any other method fails with a NullPointerException.
	 */
	private SQLiteDatabase 			writeDB;
	/**
	 * Used only in the constructor, to obtain the writable database.
	 */
	private GlobalSQLiteOpenHelper 	dbHelper;

	/**
	 * Opens the writable database at once, so construction itself can throw if the database cannot
	 * be opened.
	 */
	public GlobalSQLiteExecute(Context context) {
		dbHelper 	= new GlobalSQLiteOpenHelper(context);
		writeDB 	= dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the connection once. A second call finds null and does nothing, and any exception
	 * from close is logged rather than thrown.
	 */
	public void close()
	{
		try {
			if ( writeDB != null ) {
				writeDB.close();
				writeDB = null;
			}
		}
		catch(Exception e ) {
			Log.e("OV_TALK", e.toString(), e);
		}
	}
	
	/**
	 * Maps a ServiceCountry to service_country columns; accountId is stored under
	 * active_currency_id. The use_yn value kept here decides whether the row is returned by
	 * getServiceCountry and getServiceCountryHash.
	 */
	private ContentValues getInsertServiceCountry(ServiceCountry  serviceCountry) {
		ContentValues val = new ContentValues();
		
		val.put("active_currency_id",serviceCountry.accountId);	
		val.put("language_code", "");
		val.put("national_unique_id",serviceCountry.nationUniqueId);
		val.put("service_national_id", serviceCountry.serviceNationId);
		val.put("use_yn", serviceCountry.useYn);
		
		return val;
	}
	
	/**
	 * Replaces the entire service_country table with the given rows. Each row is read by position:
	 * 0 service national id, 1 national unique id, 2 account id, 4 use flag, so every row needs at
	 * least five entries. A shorter row throws inside the loop and the exception is logged.
	 * Because setTransactionSuccessful is never reached, the delete is rolled back too and the old
	 * table stays intact.
	 */
	public void commitServiceCountry(String[][] serviceCountrys) {
		try {
			writeDB.beginTransaction();
			// The table is cleared inside the transaction, so the clear only takes effect if the
			// loop completes and the transaction is marked successful.
			writeDB.delete("service_country", null, null);
			for ( int i=0; i<serviceCountrys.length; i++) {
				ServiceCountry serviceCountry = new ServiceCountry();
				serviceCountry.serviceNationId	= serviceCountrys[i][0];
				serviceCountry.nationUniqueId	= serviceCountrys[i][1];
				serviceCountry.accountId		= serviceCountrys[i][2];
				serviceCountry.useYn			= serviceCountrys[i][4];
						
				ContentValues val = getInsertServiceCountry(serviceCountry);
				writeDB.insert("service_country", null, val);
			}	
			// Reached only when no step threw; endTransaction then commits. insert reports a
			// failed row by returning -1 instead of throwing, so such a row is skipped and the
			// others still commit.
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        } finally {
        	// Runs on success and on failure, so the transaction begun above is always ended.
        	// Without the success mark it rolls back.
        	writeDB.endTransaction();
        }
	}
	
	/**
	 * Maps a call mode to service_country_mode columns. The two roundabout values go to
	 * roundabout_way and roundabout_way_roaming, which getServiceCountryCallMode reads back.
	 */
	private ContentValues getInsertServiceCountryCallMode(ServiceCountryCallMode  serviceCountryCallMode) {
		ContentValues val = new ContentValues();
		
		val.put("service_national_id",serviceCountryCallMode.serviceNationId);	
		val.put("service_product_id",serviceCountryCallMode.serviceProductId);
		val.put("call_cd",serviceCountryCallMode.callTypeCode);
		val.put("roundabout_way", serviceCountryCallMode.roundAboutNum);
		val.put("roundabout_way_roaming", serviceCountryCallMode.roundAboutRoamingNum);
		val.put("use_yn", serviceCountryCallMode.useYn);
		
		return val;
	}
	
	/**
	 * Whole-table replace like the String[][] service country loader, but with six positional
	 * fields per row: national id, product id, call code, roundabout number, roaming roundabout
	 * number and use flag. A row shorter than six entries throws, the transaction rolls back, and
	 * nothing is reported beyond the log.
	 */
	public void commitServiceCountryCallMode(String[][] serviceCountryCallModes) {
		try {
			writeDB.beginTransaction();
			writeDB.delete("service_country_mode", null, null);
			for ( int i=0; i<serviceCountryCallModes.length; i++) {
				ServiceCountryCallMode  serviceCountry = new ServiceCountryCallMode();
				serviceCountry.serviceNationId	 		= serviceCountryCallModes[i][0];
				serviceCountry.serviceProductId			= serviceCountryCallModes[i][1];
				serviceCountry.callTypeCode				= serviceCountryCallModes[i][2];
				serviceCountry.roundAboutNum			= serviceCountryCallModes[i][3];
				serviceCountry.roundAboutRoamingNum		= serviceCountryCallModes[i][4];
				serviceCountry.useYn					= serviceCountryCallModes[i][5];
				
				ContentValues val = getInsertServiceCountryCallMode(serviceCountry);
				writeDB.insert("service_country_mode", null, val);
			}	
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        } finally {
        	writeDB.endTransaction();
        }
	}
	
	/**
	 * Upserts by service_product_id: for each item, rows with the same product id are removed and
	 * the item is inserted, all in one transaction. Example: a table holding products P1 and P2,
	 * given a list with a new P1, keeps P2 untouched and ends with one fresh P1 row. Two items
	 * with the same product id leave only the later one. An empty list commits nothing and returns
	 * true.
	 */
	public boolean commitServiceCountryCallMode( List<ServiceCountryCallMode> serviceCountryCallModes ) {
		boolean rst = true;
		try {
			writeDB.beginTransaction();
			for ( int i=0; i<serviceCountryCallModes.size(); i++) {
				ServiceCountryCallMode  serviceCountry = serviceCountryCallModes.get(i);
				
				// Matches on product id alone, not on national id, so rows for that product under
				// every country are removed before the single new row goes in.
				writeDB.delete("service_country_mode", 
						String.format("%s = ?", "service_product_id"),
						new String[] { serviceCountry.serviceProductId } 	);
				
				ContentValues val = getInsertServiceCountryCallMode(serviceCountry);
				writeDB.insert("service_country_mode", null, val);
			}	
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		return rst;
	}

	
	/**
	 * Lists the enabled call modes for one service national id. Only the product id, call code and
	 * the two roundabout numbers are copied into each result. An unknown id yields an empty list,
	 * never null.
	 */
	public ArrayList<ServiceCountryCallMode> getServiceCountryCallMode(String serviceNationId) {
		ArrayList<ServiceCountryCallMode> callMode = new ArrayList<ServiceCountryCallMode>();
		
		String column[] = { "service_product_id", "call_cd" , "roundabout_way", "roundabout_way_roaming" } ;
		
		// Both values are passed as ? bindings, so the caller's id is sent as data and is not
		// spliced into the SQL text.
		String queryF = String.format("%s = ? AND %s = ?" , 
				"use_yn", "service_national_id" );
		String sel[] = { "Y", serviceNationId };
		
		Cursor cur = writeDB.query("service_country_mode"
				, column, queryF, sel, null, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				ServiceCountryCallMode serviceCountryCallMode = new ServiceCountryCallMode();
				
				serviceCountryCallMode.serviceProductId 	= cur.getString(cur.getColumnIndex("service_product_id"));
				serviceCountryCallMode.callTypeCode 		= cur.getString(cur.getColumnIndex("call_cd"));
				serviceCountryCallMode.roundAboutNum 		= cur.getString(cur.getColumnIndex("roundabout_way"));
				serviceCountryCallMode.roundAboutRoamingNum = cur.getString(cur.getColumnIndex("roundabout_way_roaming"));
				callMode.add(serviceCountryCallMode);
			}
			cur.close();
		}
		return callMode;
	}
	
	/**
	 * Upserts service countries keyed on service_national_id, with one delete and one insert per
	 * item in a single transaction. A later duplicate in the list wins. A thrown exception rolls
	 * back everything and returns false.
	 */
	public boolean commitServiceCountry( List<ServiceCountry> serviceCountrys ) {
		boolean rst = true;
		try {
			writeDB.beginTransaction();
			
			for ( int i=0; i<serviceCountrys.size(); i++) {
				ServiceCountry  serviceCountry = serviceCountrys.get(i);
				
				writeDB.delete("service_country", 
						String.format("%s = ?", "service_national_id"),
						new String[] { serviceCountry.serviceNationId } 	);
				
				ContentValues val = getInsertServiceCountry(serviceCountry);
				writeDB.insert("service_country", null, val);
			}	
			
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		return rst;
	}
	
	
	
	/**
	 * Returns every enabled service country with account id, national unique id and service
	 * national id filled in. language_code and use_yn are queried but not copied, so those fields
	 * keep the defaults of a new ServiceCountry.
	 */
	public List<ServiceCountry> getServiceCountry() {
		List<ServiceCountry> serviceCountryList = new ArrayList<ServiceCountry>();
		
		String column[] = { "active_currency_id", "language_code" , "national_unique_id",
				"service_national_id", "use_yn" } ;
		
		String queryF = String.format("%s = ?" ,  "use_yn" );
		String sel[] = { "Y"  };
		
		Cursor cur = writeDB.query("service_country"
				, column, queryF, sel, null, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				ServiceCountry  serviceCountry = new ServiceCountry();
				
				serviceCountry.accountId 	 	  = cur.getString(cur.getColumnIndex("active_currency_id"));
				serviceCountry.nationUniqueId 	  = cur.getString(cur.getColumnIndex("national_unique_id"));
				serviceCountry.serviceNationId 	  = cur.getString(cur.getColumnIndex("service_national_id"));
				serviceCountryList.add(serviceCountry);
			}
			cur.close();
		}
		return serviceCountryList;
	}
	
	
	/**
	 * Builds a lookup from national unique id to service national id over the enabled rows, then
	 * adds region aliases. A repeated national unique id overwrites the earlier entry. Hashtable
	 * rejects null keys and values, so a row with either column null throws a NullPointerException
	 * here.
	 */
	public Hashtable<String, String> getServiceCountryHash() {
		Hashtable<String, String> serviceCountryTable = new Hashtable<String, String>();
		
		String column[] = { "active_currency_id", "language_code" , "national_unique_id",
				"service_national_id", "use_yn" } ;
		
		String queryF = String.format("%s = ?" ,  "use_yn" );
		String sel[] = { "Y"  };
		
		Cursor cur = writeDB.query("service_country"
				, column, queryF, sel, null, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				ServiceCountry  serviceCountry = new ServiceCountry();
				serviceCountry.nationUniqueId 	  = cur.getString(cur.getColumnIndex("national_unique_id"));
				serviceCountry.serviceNationId 	  = cur.getString(cur.getColumnIndex("service_national_id"));
				serviceCountryTable.put(serviceCountry.nationUniqueId, serviceCountry.serviceNationId) ;
			}
			cur.close();
		}
		// The aliases map to the literal "DOM" or "PRI", not to a stored service id, and are added
		// only when that code is already a key. Because of the else-if, a table holding both DOM
		// and PRI gets only the DOMA, DOMB and DOMC aliases.
		if ( serviceCountryTable.containsKey("DOM") ) {
			// 지역 코드 : 도미니카 오리지널, A, B, C
			serviceCountryTable.put("DOMA", "DOM");
			serviceCountryTable.put("DOMB", "DOM");
			serviceCountryTable.put("DOMC", "DOM");
		} else if ( serviceCountryTable.containsKey("PRI") ) {
			// 지역 코드 : 푸에르토리코 오리지널, A, B
			serviceCountryTable.put("PRIA", "PRI");
			serviceCountryTable.put("PRIB", "PRI");
		}
		return serviceCountryTable;
	}
	
	
	/**
	 * Builds a rate row. Pay id, sub_ctr and loc_ctr come from the caller rather than from the
	 * RateInfo, so all rows in one commit share them, and they form part of the key used by
	 * commitRateInfo and getRateInfo.
	 */
	private ContentValues getInsertRateInfo( String PayId, String subCtr, String locCtr, RateInfo rateInfo ) {
		ContentValues val = new ContentValues();
		
		val.put("landline_rate",rateInfo.landlineRate);	
		val.put("landline_free_state",rateInfo.landlineFreeState);
		val.put("ip_free_state",rateInfo.ipLineFreeState);
		val.put("landline_subscription_state", rateInfo.landlineSubscriptionState);
		val.put("loc_ctr", locCtr);
		val.put("mobile_free_state", rateInfo.mobileFreeState);
		val.put("mobile_rate", rateInfo.mobileRate);
		val.put("ip_rate", rateInfo.ipLineRate);
		val.put("mobile_subscription_state", rateInfo.mobileSubscriptionState);
		val.put("pay_id", PayId);
		val.put("national_unique_id", rateInfo.nationUniqueId);
		val.put("service_product_id", rateInfo.serviceProductId);
		val.put("sub_ctr", subCtr);
		val.put("use_yn", rateInfo.useYn);
		
		return val;
	}
	
	/**
	 * Upserts rate rows keyed on five columns: pay_id, national_unique_id, service_product_id,
	 * sub_ctr and loc_ctr. Any match is deleted before its insert, and rows for other pay ids or
	 * locations are left alone. Any exception rolls back the whole list and returns false.
	 */
	public boolean commitRateInfo( String PayId, String subCtr, String locCtr, List<RateInfo> rate ) {
		boolean rst = true;
		
		try {
			writeDB.beginTransaction();
			for ( int i=0; i<rate.size(); i++) {
				RateInfo  rateInfo = rate.get(i);
				
				writeDB.delete("rate", 
						String.format("%s = ? and %s = ? and %s = ? and %s = ? and %s = ?", 
								"pay_id", "national_unique_id",
								"service_product_id", "sub_ctr", 
								"loc_ctr"),
								
						new String[] { PayId , rateInfo.nationUniqueId, rateInfo.serviceProductId, subCtr, locCtr  } 	);
				
				ContentValues val = getInsertRateInfo(PayId, subCtr, locCtr, rateInfo);
				writeDB.insert("rate", null, val);
			}	
			
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		
		return rst;
	}
	
	/**
	 * Returns the enabled rates for one sub_ctr, location and pay id, keyed by product id followed
	 * by national id. Each RateInfo carries only the rate and state columns; its product id,
	 * national id and use flag are not set. When two rows build the same key, the later cursor row
	 * replaces the earlier one.
	 */
	public Hashtable<String, RateInfo> getRateInfo( String subCtr, String curLoc, String PayId  ) {
		Hashtable<String, RateInfo> rates = new Hashtable<String, RateInfo>();
		
		String column[] = { "national_unique_id", "service_product_id" ,"landline_rate", "landline_free_state",
				"landline_subscription_state", "mobile_rate", "mobile_free_state", "ip_rate", 
				"ip_free_state", "mobile_subscription_state", } ;
		
		
		String queryF = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ?" , 
				"use_yn", "sub_ctr", "loc_ctr", "pay_id"  );
		String sel[] = { "Y", subCtr, curLoc, PayId };
		
		Cursor cur = writeDB.query("rate", column, queryF, sel, null, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				RateInfo  rate = new RateInfo();
				
				rate.landlineRate 			= cur.getString(cur.getColumnIndex("landline_rate"));
				rate.landlineFreeState 		= cur.getString(cur.getColumnIndex("landline_free_state"));
				rate.landlineSubscriptionState 		= cur.getString(cur.getColumnIndex("landline_subscription_state"));
				rate.mobileRate 	  		= cur.getString(cur.getColumnIndex("mobile_rate"));
				rate.mobileFreeState 	  	= cur.getString(cur.getColumnIndex("mobile_free_state"));
				rate.mobileSubscriptionState= cur.getString(cur.getColumnIndex("mobile_subscription_state"));
				rate.ipLineRate  			= cur.getString(cur.getColumnIndex("ip_rate"));
				rate.ipLineFreeState	  	= cur.getString(cur.getColumnIndex("ip_free_state"));
				// Plain concatenation with no separator. Example: service_product_id "P1" and
				// national_unique_id "KOR" give the key "P1KOR". A null column appears as the text
				// "null" inside the key.
				String key = cur.getString(cur.getColumnIndex("service_product_id"))
						+ cur.getString(cur.getColumnIndex("national_unique_id"));
				
				rates.put(key, rate);
			}
			cur.close();
		}
		
		return rates;
	}
	
	
	/**
	 * Maps a pin to pin table columns. The remaining seconds are boxed as Long, and the credit
	 * amounts and dates are stored as strings.
	 */
	private ContentValues getInsertPinInfo( PinInfo pinInfo ) {
		ContentValues val = new ContentValues();
		
		val.put("pin_no",pinInfo.pinNo);	
		val.put("pay_id", pinInfo.payId);
		val.put("pro_id",pinInfo.proId);
		val.put("pro_nm", pinInfo.proNm);
		val.put("remain_basic_sec", Long.valueOf(pinInfo.remainBasicSec));
		val.put("remain_extra_sec", Long.valueOf(pinInfo.remainExtraSec));
		val.put("remain_basic_amount", pinInfo.remainBasicCredit);
		val.put("remain_extra_amount", pinInfo.remainExtraCredit);
		val.put("start_dtm", pinInfo.startDtm);
		val.put("end_dtm", pinInfo.endDtm);
		val.put("end_dtm", pinInfo.endDtm);
		
		return val;
	}
	
	
	/**
	 * Replaces the whole pin table with the given list inside one transaction; an empty list
	 * leaves the table empty. A thrown exception also rolls back the delete and returns false.
	 */
	public boolean commitPinInfo( List<PinInfo> pinInfo ) {
		boolean rst = true;
		
		try {
			writeDB.beginTransaction();
			writeDB.delete("pin", null, null);
			for ( int i=0; i<pinInfo.size(); i++) {
				PinInfo  PinInfo = pinInfo.get(i);
				
				ContentValues val = getInsertPinInfo(PinInfo);
				writeDB.insert("pin", null, val);
			}	
			
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		
		return rst;
	}
	
	/**
	 * Reads every pin row with no filter and no order. The seconds are read with getInt and the
	 * other columns as strings. The result is empty, never null, when the table has no rows.
	 */
	public List<PinInfo> getPinInfo( ) {
		List<PinInfo> pins = new ArrayList<PinInfo>();
		
		String column[] = { "pin_no" , "pay_id", "pro_id" ,"pro_nm",
				"remain_basic_sec", "remain_extra_sec", "remain_basic_amount", "remain_extra_amount", "start_dtm", "end_dtm"
				} ;
	
		Cursor cur = writeDB.query("pin", column, null, null, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				PinInfo  pinInfo = new PinInfo();
				
				pinInfo.pinNo 			= cur.getString(cur.getColumnIndex("pin_no"));
				pinInfo.payId 			= cur.getString(cur.getColumnIndex("pay_id"));
				pinInfo.proId 			= cur.getString(cur.getColumnIndex("pro_id"));
				pinInfo.proNm 	  		= cur.getString(cur.getColumnIndex("pro_nm"));
				pinInfo.remainBasicSec 	  	= cur.getInt(cur.getColumnIndex("remain_basic_sec"));
				pinInfo.remainExtraSec 	  = cur.getInt(cur.getColumnIndex("remain_extra_sec"));
				pinInfo.remainBasicCredit  			= cur.getString(cur.getColumnIndex("remain_basic_amount"));
				pinInfo.remainExtraCredit  			= cur.getString(cur.getColumnIndex("remain_extra_amount"));
				pinInfo.startDtm  			= cur.getString(cur.getColumnIndex("start_dtm"));
				pinInfo.endDtm  			= cur.getString(cur.getColumnIndex("end_dtm"));
				
				pins.add(pinInfo);
			}
			cur.close();
		}
		
		return pins;
	}
	
	
	/**
	 * Maps a call log entry to call_log columns; seq_id is not set here. read_check takes the
	 * entry's isReadCheck, so an entry stored with 0 counts as unread in getUnreadCallLogCount.
	 */
	private ContentValues getCallLogInfo( CallLogInfo callLog ) {
		ContentValues val = new ContentValues();
		
		val.put("f_id",callLog.fId);
		val.put("name",callLog.userName);
		val.put("unique_id", callLog.nationUniqueId);
		
		val.put("phone_number", callLog.phoneNumber);
		val.put("calling_type", callLog.callingType);
		val.put("call_type", callLog.callType);
		
		val.put("date", callLog.date);
		val.put("time", callLog.time);
		val.put("is_group", callLog.isGroup);
		
		val.put("nano_time", callLog.nanoTime);
		val.put("is_virtual", callLog.isVirtual);
		val.put("read_check", callLog.isReadCheck);
		
		return val;
	}

	/**
	 * Marks every unread call log row as read by changing read_check from 0 to 1 in one
	 * transaction. A failure is logged and rolled back, and nothing is returned.
	 */
	public void clearUnreadCallLog() {
		writeDB.beginTransaction();
		try {
			
			ContentValues  val = new ContentValues();
			val.put("read_check", 1);
			writeDB.update("call_log", val,
					String.format( "%s = ?", "read_check") , new String[] {"0"});
			
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}
	
	
	/**
	 * Counts the call log rows whose read_check is 0, the same rows clearUnreadCallLog changes to
	 * 1. The query text holds only constants, so no bindings are needed.
	 */
	public int getUnreadCallLogCount() {
	
		int count =0;

		Cursor cur = writeDB.rawQuery(
				String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s"
						, "seq_id", "call_log" 
						, "read_check", "0") , null);
		
		if(cur != null) {
			
			cur.moveToFirst();
			// COUNT returns exactly one row, so column 0 after moveToFirst is the total, which is
			// 0 for an empty table.
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}
	
	
	
	/**
	 * Appends each entry to call_log in one transaction and deletes nothing. If any step throws it
	 * returns false and none of the entries are kept. getCallLogInfo trims old rows later.
	 */
	public boolean commitCallLogInfo( List<CallLogInfo> callLog ) {
		boolean rst = true;
		
		try {
			writeDB.beginTransaction();
			
			for ( int i=0; i<callLog.size(); i++) {
				CallLogInfo  CallLogInfo = callLog.get(i);
				
				ContentValues val = getCallLogInfo(CallLogInfo);
				writeDB.insert("call_log", null, val);
			}	
			
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		
		return rst;
	}
	
	/**
	 * Single-entry form of the append above, in its own transaction.
	 */
	public boolean commitCallLogInfo( CallLogInfo callLog ) {
		boolean rst = true;
		
		try {
			writeDB.beginTransaction();
			
			ContentValues val = getCallLogInfo(callLog);
			writeDB.insert("call_log", null, val);
				
			writeDB.setTransactionSuccessful();
		} catch(Exception e) {
        	Log.e("OV_TALK", e.toString(), e);
        	rst = false;
        } finally {
        	writeDB.endTransaction();
        }
		
		return rst;
	}
	
	
	/**
	 * Reads the whole call log newest first by seq_id and, as a side effect, prunes older rows.
	 * read_check is not selected, so entries returned here never carry it.
	 */
	public ArrayList<CallLogInfo> getCallLogInfo( ) {
		ArrayList<CallLogInfo> callLogs = new ArrayList<CallLogInfo>();
		String column[] = { 
				"seq_id", "f_id", "name", "unique_id", 
				"phone_number", "calling_type", "call_type", "date",
				"time", "is_group", "nano_time", "is_virtual" 
				} ;
	
		Cursor cur = writeDB.query("call_log", column, null, null, null, null, "seq_id" + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				CallLogInfo  callLog = new CallLogInfo();
				callLog.seqId = cur.getInt(cur.getColumnIndex("seq_id"));
				callLog.fId = cur.getString(cur.getColumnIndex("f_id"));
				callLog.userName  			= cur.getString(cur.getColumnIndex("name"));
				callLog.nationUniqueId 	  	= cur.getString(cur.getColumnIndex("unique_id"));
				callLog.phoneNumber 	  	= cur.getString(cur.getColumnIndex("phone_number"));
				callLog.callingType 	 	= cur.getInt(cur.getColumnIndex("calling_type"));
				callLog.callType 			 	= cur.getInt(cur.getColumnIndex("call_type"));
				callLog.date  			= cur.getString(cur.getColumnIndex("date"));
				callLog.time  		= cur.getString(cur.getColumnIndex("time"));
				callLog.isGroup 	  	= cur.getInt(cur.getColumnIndex("is_group"));
				callLog.nanoTime 	 		= cur.getLong(cur.getColumnIndex("nano_time"));
				callLog.isVirtual 	 	    = cur.getInt(cur.getColumnIndex("is_virtual"));
				callLogs.add(callLog);
			}
			cur.close();
		}
		
		// keep only the newest 100 entries in the table
		if ( callLogs.size() > 100 ) {
			// Index 99 is the 100th newest row, and deleting lower seq_id values keeps that row
			// and those above it. Example: rows with seq_id 1 to 150 give index 99 = seq_id 51, so
			// rows 1 to 50 are removed. The returned list still holds all 150, and the trim only
			// shows on the next read.
			CallLogInfo  callLogInfo = callLogs.get(99);
			writeDB.delete("call_log", "seq_id" + "<" + callLogInfo.seqId, null);
		}
		
		return callLogs;
	}
	
	/**
	 * Returns call log entries with one calling_type, newest first, and does no pruning. The int
	 * is bound as its decimal string.
	 */
	public ArrayList<CallLogInfo> getCallLogInfoFromCallingType(int callingType ) {
		ArrayList<CallLogInfo> callLogs = new ArrayList<CallLogInfo>();
		String column[] = { 
				"seq_id", "f_id", "name", "unique_id", 
				"phone_number", "calling_type", "call_type", "date",
				"time", "is_group", "nano_time", "is_virtual" 
				} ;
		
		String queryF = String.format( "%s = ?", "calling_type" );
		String[] sel = {	callingType+""	};
	
		Cursor cur = writeDB.query("call_log", column, queryF, sel, null, null, "seq_id" + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				CallLogInfo  callLog = new CallLogInfo();
				callLog.seqId = cur.getInt(cur.getColumnIndex("seq_id"));
				callLog.fId = cur.getString(cur.getColumnIndex("f_id"));
				callLog.userName  			= cur.getString(cur.getColumnIndex("name"));
				callLog.nationUniqueId 	  	= cur.getString(cur.getColumnIndex("unique_id"));
				callLog.phoneNumber 	  	= cur.getString(cur.getColumnIndex("phone_number"));
				callLog.callingType 	 	= cur.getInt(cur.getColumnIndex("calling_type"));
				callLog.callType 			 	= cur.getInt(cur.getColumnIndex("call_type"));
				callLog.date  			= cur.getString(cur.getColumnIndex("date"));
				callLog.time  		= cur.getString(cur.getColumnIndex("time"));
				callLog.isGroup 	  	= cur.getInt(cur.getColumnIndex("is_group"));
				callLog.nanoTime 	 		= cur.getLong(cur.getColumnIndex("nano_time"));
				callLog.isVirtual 	 	    = cur.getInt(cur.getColumnIndex("is_virtual"));
				
				callLogs.add(callLog);
			}
			cur.close();
		}
		return callLogs;
	}
	
	/**
	 * The same read, filtered on call_type instead of calling_type.
	 */
	public ArrayList<CallLogInfo> getCallLogInfoFromCallType(int callType ) {
		ArrayList<CallLogInfo> callLogs = new ArrayList<CallLogInfo>();
		String column[] = { 
				"seq_id", "f_id", "name", "unique_id", 
				"phone_number", "calling_type", "call_type", "date",
				"time", "is_group", "nano_time", "is_virtual" 
				} ;
		
		String queryF = String.format( "%s = ?", "call_type" );
		String[] sel = {	callType+""	};
	
		Cursor cur = writeDB.query("call_log", column, queryF, sel, null, null, "seq_id" + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				CallLogInfo  callLog = new CallLogInfo();
				callLog.seqId = cur.getInt(cur.getColumnIndex("seq_id"));
				callLog.fId = cur.getString(cur.getColumnIndex("f_id"));
				callLog.userName  			= cur.getString(cur.getColumnIndex("name"));
				callLog.nationUniqueId 	  	= cur.getString(cur.getColumnIndex("unique_id"));
				callLog.phoneNumber 	  	= cur.getString(cur.getColumnIndex("phone_number"));
				callLog.callingType 	 	= cur.getInt(cur.getColumnIndex("calling_type"));
				callLog.callType 			 	= cur.getInt(cur.getColumnIndex("call_type"));
				callLog.date  			= cur.getString(cur.getColumnIndex("date"));
				callLog.time  		= cur.getString(cur.getColumnIndex("time"));
				callLog.isGroup 	  	= cur.getInt(cur.getColumnIndex("is_group"));
				callLog.nanoTime 	 		= cur.getLong(cur.getColumnIndex("nano_time"));
				callLog.isVirtual 	 	    = cur.getInt(cur.getColumnIndex("is_virtual"));
				
				callLogs.add(callLog);
			}
			cur.close();
		}
		return callLogs;
	}
	
	/**
	 * Returns entries whose call_type equals either argument, newest first. Passing the same value
	 * twice matches just that one type.
	 */
	public ArrayList<CallLogInfo> getCallLogInfoFromCallType(int callType,int SubCallType ) {
		ArrayList<CallLogInfo> callLogs = new ArrayList<CallLogInfo>();
		String column[] = { 
				"seq_id", "f_id", "name", "unique_id", 
				"phone_number", "calling_type", "call_type", "date",
				"time", "is_group", "nano_time", "is_virtual" 
				} ;
		
		String queryF = String.format( "%s = ? or %s = ?", "call_type", "call_type"  );
		String[] sel = {  callType+""	,SubCallType+""  };
	
		Cursor cur = writeDB.query("call_log", column, queryF, sel, null, null, "seq_id" + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				CallLogInfo  callLog = new CallLogInfo();
				callLog.seqId = cur.getInt(cur.getColumnIndex("seq_id"));
				callLog.fId = cur.getString(cur.getColumnIndex("f_id"));
				callLog.userName  			= cur.getString(cur.getColumnIndex("name"));
				callLog.nationUniqueId 	  	= cur.getString(cur.getColumnIndex("unique_id"));
				callLog.phoneNumber 	  	= cur.getString(cur.getColumnIndex("phone_number"));
				callLog.callingType 	 	= cur.getInt(cur.getColumnIndex("calling_type"));
				callLog.callType 			 	= cur.getInt(cur.getColumnIndex("call_type"));
				callLog.date  			= cur.getString(cur.getColumnIndex("date"));
				callLog.time  		= cur.getString(cur.getColumnIndex("time"));
				callLog.isGroup 	  	= cur.getInt(cur.getColumnIndex("is_group"));
				callLog.nanoTime 	 		= cur.getLong(cur.getColumnIndex("nano_time"));
				callLog.isVirtual 	 	    = cur.getInt(cur.getColumnIndex("is_virtual"));
				
				callLogs.add(callLog);
			}
			cur.close();
		}
		return callLogs;
	}
	
	
	/**
	 * Returns one entry per distinct combination of f_id, name, unique_id and phone number from
	 * the call log, newest first. The same number under a different name appears twice. Entries
	 * whose number is null or empty are dropped after reading, so they never reach the list.
	 */
	public ArrayList<FastLogInfo> getFastCallLogItems(){
		ArrayList<FastLogInfo> fastLogs = new ArrayList<FastLogInfo>();
		
		 Cursor cur = writeDB.rawQuery(
	    		 String.format("SELECT DISTINCT %s,%s,%s,%s FROM %s ORDER BY %s DESC",
	    				 	"f_id", "name", "unique_id", "phone_number", "call_log", "seq_id" ) , null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				FastLogInfo fastLog = new FastLogInfo();
				
				fastLog.fId 		= cur.getString(cur.getColumnIndex("f_id"));
				fastLog.strName 	= cur.getString(cur.getColumnIndex("name"));
				fastLog.uniqueId 	= cur.getString(cur.getColumnIndex("unique_id"));
				fastLog.strNumber 	= cur.getString(cur.getColumnIndex("phone_number"));
				
				if ( !TextUtils.isEmpty(fastLog.strNumber) )
					fastLogs.add(fastLog);
			}
			cur.close();
		}
		return fastLogs;
	}
	
	/**
	 * Deletes the call log row with this seq_id. The int is written directly into the where
	 * clause, and an id with no matching row deletes nothing.
	 */
	public void deleteCallLog(int seq_id) {
		writeDB.delete("call_log", "seq_id" + "=" + seq_id, null);
	}
	
	/**
	 * Clears the pin table and the call log together in one transaction. Reference tables such as
	 * service_country, service_country_mode and rate are kept.
	 */
	public void removeAllData() {
		try {
			writeDB.beginTransaction();
			writeDB.delete("pin", null, null);
			writeDB.delete("call_log", null, null);
			
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}
	
	/**
	 * Clears only the call log, leaving pins and every reference table in place.
	 */
	public void removeRoamingData() {
		try {
			writeDB.beginTransaction();
			writeDB.delete("call_log", null, null);
			
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}
}
