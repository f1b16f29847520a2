/*
 * Holds one emoticon tab and its items. It serves two purposes: it sets up and migrates the SQLite
 * table that stores tabs, and it is filled from a JSON server response. The static methods build
 * the schema, creating the table and its tab_id index, or add four newer columns to an older
 * table. An instance is filled by parse, and the string overload only turns text into a JSONObject
 * before handing it to the object overload. Parsing overwrites only the fields whose keys are
 * present and appends every entry of emo_items to the item list the constructor creates.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EmoticonTabInfo {
	
	public static final String TABLE_NAME = "renewal_emoticon_tab_info";
	public static final String DOWNLOAD_TABLE_NAME = "renewal_emoticon_down_load_tab_info";
	
	public static final String COLUMN_SEQ = "seq";
	public static final String COLUMN_EMO_TAB_ID = "tab_id";
	public static final String COLUMN_EMO_TYPE = "emo_type";
	public static final String COLUMN_EMO_PRICE = "emo_price";
	public static final String COLUMN_EMO_START_DATE = "emo_start_date";
	public static final String COLUMN_EMO_END_DATE = "emo_end_date";
	public static final String COLUMN_EMO_NAME = "emo_name";
	public static final String COLUMN_EMO_ORDER = "emo_order";
	public static final String COLUMN_IS_FAVORITE = "is_favorite";
	public static final String COLUMN_EMO_AUTHOR = "emo_author";
	public static final String COLUMN_EMO_OFFICIAL = "emo_official";
	public static final String COLUMN_EMO_AVAIL_DATE = "emo_avail_date";
	
	private int seq;
	private String tabId;
	private int emoType;    // 이모티콘 종류
	private String emoPrice;   // 구매에 필요한 가격
	private String emoStartDate;
	private String emoEndDate;
	private String emoName;
	/**
	 * The defaults for emoOrder, isFavorite, emoOfficial and emoAvailDate are used when the JSON
	 * lacks those keys. The last three match the DEFAULT values that updateDBVer009 gives to
	 * existing rows.
	 */
	private int emoOrder = 1;
	private int isFavorite = 1;
	private String emoAuthor;
	private int emoOfficial = 2; // 공식임여부
	private long emoAvailDate = 0; //이모티콘 사용가능 날자(값이 0이면 무제한사용)
	
	/**
	 * No column in either the create or migrate SQL stores this value, so it only lives in memory
	 * after parse or the setter.
	 */
	private int emoIsNew = 2;
	
	private List<EmoticonItemInfo> emoItems = null;
	
   /**
    * Stays -1 unless the response carries ret_code.
    */
   public Long retCode = -1L;
	
	public static final void createTableEmoticonTabInfo(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// Under SQLite type affinity rules the LONG column type gets NUMERIC affinity, so integer
		// values are stored as integers.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(EmoticonTabInfo.TABLE_NAME).append("( ")
		.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", COLUMN_SEQ))
		.append(String.format("%s TEXT, ", COLUMN_EMO_TAB_ID))
		.append(String.format("%s INTEGER, ", COLUMN_EMO_TYPE))
		.append(String.format("%s TEXT, ", COLUMN_EMO_PRICE))
		.append(String.format("%s TEXT, ", COLUMN_EMO_START_DATE))
		.append(String.format("%s TEXT, ", COLUMN_EMO_END_DATE))
		.append(String.format("%s TEXT, ", COLUMN_EMO_NAME))
		.append(String.format("%s INTEGER, ", COLUMN_EMO_ORDER))
		.append(String.format("%s INTEGER, ", COLUMN_IS_FAVORITE))
		.append(String.format("%s TEXT, ", COLUMN_EMO_AUTHOR))
		.append(String.format("%s INTEGER, ", COLUMN_EMO_OFFICIAL))
		.append(String.format("%s LONG ", COLUMN_EMO_AVAIL_DATE))
		.append(" );");
		
		db.execSQL(sb.toString());
		// IF NOT EXISTS on both statements makes repeated calls harmless; the index serves lookups
		// by tab_id.
		db.execSQL("CREATE INDEX IF NOT EXISTS renewal_emoticon_tab_info_emo_tab_id_idx ON renewal_emoticon_tab_info(tab_id)");
	}
	
	/**
	 * ALTER TABLE ADD COLUMN has no IF NOT EXISTS form, so this must only run on a table that
	 * lacks these four columns. On a table built by createTableEmoticonTabInfo, which already has
	 * them, the first statement throws SQLiteException.
	 */
	public static final void updateDBVer009(SQLiteDatabase db) {
   	db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", EmoticonTabInfo.TABLE_NAME, EmoticonTabInfo.COLUMN_IS_FAVORITE));
   	db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", EmoticonTabInfo.TABLE_NAME, EmoticonTabInfo.COLUMN_EMO_AUTHOR));
   	db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 2", EmoticonTabInfo.TABLE_NAME, EmoticonTabInfo.COLUMN_EMO_OFFICIAL));
   	db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s LONG DEFAULT 0", EmoticonTabInfo.TABLE_NAME, EmoticonTabInfo.COLUMN_EMO_AVAIL_DATE));
   }
	
	public EmoticonTabInfo()
	{
		// The list must exist before parse, because parse appends to it rather than replacing it.
		emoItems = new ArrayList<EmoticonItemInfo>();
	}
	
	public int getSeq()
	{
		return seq;
	}
	public void setSeq(int seq)
	{
		this.seq = seq;
	}
	public String getTabId()
	{
		return this.tabId;
	}
	public void setTabId(String tabId)
	{
		this.tabId = tabId;
	}
	
	public int getEmoType()
	{
		return this.emoType;
	}
	public void setEmoType(int emoType)
	{
		this.emoType = emoType;
	}
	
	public String getEmoPrice()
	{
		return this.emoPrice;
	}
	public void setEmoPrice(String emoPrice)
	{
		this.emoPrice = emoPrice;
	}
	
	public String getEmoStartDate()
	{
		return this.emoStartDate;
	}
	public void setEmoStartDate(String emoStartDate)
	{
		this.emoStartDate = emoStartDate;
	}
	
	public String getEmoEndDate()
	{
		return this.emoEndDate;
	}
	public void setEmoEndDate(String emoEndDate)
	{
		this.emoEndDate = emoEndDate;
	}
	
	public String getEmoName()
	{
		return this.emoName;
	}
	public void setEmoName(String emoName)
	{
		this.emoName = emoName;
	}

	public int getEmoOrder()
	{
		return this.emoOrder;
	}
	public void setEmoOrder(int emoOrder)
	{
		this.emoOrder = emoOrder;
	}
	
	public List<EmoticonItemInfo> getEmoItems()
	{
		return this.emoItems;
	}
	public void setEmoItems(List<EmoticonItemInfo> emoItems)
	{
		this.emoItems = emoItems;
	}
	
	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getEmoAuthor() {
		return emoAuthor;
	}

	public void setEmoAuthor(String emoAuthor) {
		this.emoAuthor = emoAuthor;
	}

	public int getEmoOfficial() {
		return emoOfficial;
	}

	public void setEmoOfficial(int emoOfficial) {
		this.emoOfficial = emoOfficial;
	}

	public long getEmoAvailDate() {
		return emoAvailDate;
	}

	public void setEmoAvailDate(long emoAvailDate) {
		this.emoAvailDate = emoAvailDate;
	}
	
	public boolean isAvailable() {
		// A zero value short-circuits to true. Otherwise the stored value is divided by 1,000,000
		// before the comparison with System.currentTimeMillis(). For example, 3,000,000 becomes 3,
		// which is below the current time, so the result is false.
		return ((this.emoAvailDate == 0) || (System.currentTimeMillis() <= (this.emoAvailDate / 1000000L)));
	}

	public boolean parse(String response)
	{
		boolean result = false;
		// A null or empty response returns false and leaves every field unchanged.
		if (!TextUtils.isEmpty(response)) {
			JSONParser	jParse = new JSONParser();
			JSONObject	jObj;
			
			try {
				jObj = (JSONObject)jParse.parse(response.trim());
				// A top-level value that is not an object fails the cast; the catch swallows it,
				// like any syntax error, and the method returns false.
				result = parse(jObj);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Fields are set one key at a time. A wrongly typed value, such as a number where a string
	 * cast is expected, throws a ClassCastException into the outer catch. The method then returns
	 * false, but the fields assigned before that key keep their new values.
	 */
	public boolean parse(JSONObject jObj)
	{
		boolean result = false;
		if (jObj == null )
    	{
			return result;
    	}
		
		try {
		   if( jObj.containsKey("ret_code") )
	       {
	       	// json-simple parses integer literals as Long, so a quoted or fractional ret_code
	       	// fails this cast and makes parse return false.
	       	this.retCode = (Long)jObj.get("ret_code");
	       }
			if (jObj.containsKey("emo_main_id"))
				this.tabId = (String)jObj.get("emo_main_id");	

			if (jObj.containsKey("emo_type")) {
				String temp = (String)jObj.get("emo_type");
	       	try {
	       		// The inner catch keeps the old value when the text is not an integer, or when the
	       		// key maps to null. For example, "emo_type":"abc" leaves emoType as it was.
	       		this.emoType = Integer.parseInt(temp);
				} catch (Exception e) {
				}	
			}
			
			if (jObj.containsKey("emo_price"))
				this.emoPrice = (String)jObj.get("emo_price");
			
			if (jObj.containsKey("emo_end_date"))
				this.emoEndDate = (String)jObj.get("emo_end_date");
			
			if (jObj.containsKey("emo_name"))
				this.emoName = (String)jObj.get("emo_name");
			
			if (jObj.containsKey("is_favorite")) {
				String temp = (String)jObj.get("is_favorite");
			   	try {
			   		this.isFavorite = Integer.parseInt(temp);
			 	} catch (Exception e) {
			 	}
			}
			
			if (jObj.containsKey("emo_author"))
				this.emoAuthor = (String)jObj.get("emo_author");
			
			if (jObj.containsKey("emo_official")) {
				String temp = (String)jObj.get("emo_official");
			   	try {
			   		this.emoOfficial = Integer.parseInt(temp);
			 	} catch (Exception e) {
			 	}
			}
			
			if (jObj.containsKey("emo_is_new")) {
				String temp = (String)jObj.get("emo_is_new");
			   	try {
			   		this.emoIsNew = Integer.parseInt(temp);
			 	} catch (Exception e) {
			 	}
			}
			
			if (jObj.containsKey("emo_avail_date")) {
				String temp = (String)jObj.get("emo_avail_date");
			   	try {
			   		this.emoAvailDate = Long.parseLong(temp);
			 	} catch (Exception e) {
			 	}
			}
			
			if (jObj.containsKey("reg_date"))
				this.emoStartDate = (String)jObj.get("reg_date");
			
			if (jObj.containsKey("emo_items")) {
				JSONArray emoArray = (JSONArray)jObj.get("emo_items");
				// A non-array value fails the cast, and a null value fails at size(); either case
				// makes parse return false.
				for (int i=0; i< emoArray.size(); i++) {
					EmoticonItemInfo emoItem = new EmoticonItemInfo();
					// Each element is re-serialized and parsed separately. Its boolean result is
					// ignored, so every element adds an item even if its own parse fails.
					emoItem.parse(emoArray.get(i).toString());
					// Items are appended, so parsing into the same instance twice duplicates them.
					this.emoItems.add(emoItem);
				}
			}
			
			// Reached only when no step above threw.
			result = true;
		} catch(Exception e) {
			result = false;
		}
		
		return result;
	}

	public int getEmoIsNew() {
		return emoIsNew;
	}

	public void setEmoIsNew(int emoIsNew) {
		this.emoIsNew = emoIsNew;
	}
	
}
