/*
 * Holds one friend or contact record, its SQLite table schema and its Android Parcel form.
 * createTableFRelationInfo builds the renewal_friend_info table from the COLUMN_ constants, and
 * addMyInfo fills a record for the local user from SharedPreferences plus two place lookups.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order,
 * and copyData copies those same fields into an existing instance. Some fields are held in memory
 * only: groupInfo, isHeader and chosung are not in the table, the parcel or copyData, and
 * inviteTime is in the parcel and copyData but has no column.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FRelationInfo implements Parcelable, Cloneable {
	
	/**
	 * Held in memory only: not parceled, not copied by copyData and not a table column, so it is
	 * lost when the object passes through a Parcel.
	 */
	public GRelationInfo groupInfo;
		
	/**
	 * Defaults to 0; it is parceled last and has its own admin_level column.
	 */
	private int adminLevel = 0;
	/**
	 * Defaults to 2 and, like chosung below, is held in memory only, so parcel round trips and
	 * copyData reset or skip it.
	 */
	private int isHeader = 2;
	private String chosung = "";
	public static final String TABLE_NAME = "renewal_friend_info";
	public static final String COLUMN_AUTH_ID = "auth_id";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_NICK_NAME = "nick_name";
	public static final String COLUMN_SAVE_NAME = "save_name";
	public static final String COLUMN_STATE_MESSAGE = "state_message";
	public static final String COLUMN_IMG_CHECK_SUM = "img_check_sum";
	public static final String COLUMN_IS_IN_ADDRESS = "is_in_address";
	public static final String COLUMN_IS_DELETE = "is_delete";
	public static final String COLUMN_IS_FAVORITES = "is_favorites";
	public static final String COLUMN_IS_BLOCK = "is_block";
	public static final String COLUMN_IS_NEW = "is_new";
	public static final String COLUMN_IS_HIDE = "is_hide";
	public static final String COLUMN_IS_ALARM_OFF = "is_alarm_off";
	public static final String COLUMN_BIRTH_DAY = "birth_day";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_RELATION_STATE = "relation_state";
	public static final String COLUMN_INVITE_STATE = "invite_state";
	public static final String COLUMN_INVITE_READ_CHECK = "invite_read_check";
	public static final String COLUMN_HOME_TOWN = "home_town";
	public static final String COLUMN_CURRENT_LOCATION = "current_location";
	public static final String COLUMN_V_NUMBER_1_CTR = "v_number_1_ctr";
	public static final String COLUMN_V_NUMBER_1 = "v_number_1";
	public static final String COLUMN_V_NUMBER_2_CTR = "v_number_2_ctr";
	public static final String COLUMN_V_NUMBER_2 = "v_number_2";
	public static final String COLUMN_V_NUMBER_3_CTR = "v_number_3_ctr";
	public static final String COLUMN_V_NUMBER_3 = "v_number_3";
	public static final String COLUMN_IS_BE_FRIEND = "is_be_friend";
	public static final String COLUMN_DISPLAY_PHONE_NUMBER = "display_phone_number";
	public static final String COLUMN_SYNC_PHONE_NUMBER = "sync_phone_number";
	public static final String COLUMN_NATION_UNIQUE_ID = "nation_unique_id";
	public static final String COLUMN_UPDATE_DATE = "update_date";
	public static final String COLUMN_LAST_RECEIVE_TIME = "last_receive_time";
	public static final String COLUMN_LAST_READ_TIME = "last_read_time";
	public static final String COLUMN_ADMIN_LEVEL = "admin_level";
	// Column name as the DB upgrade names it.
	public static final String ADMIN_LEVEL = "admin_level";
	
	/**
	 * Parcel rebuilds instances through this creator, which hands each Parcel to the Parcel
	 * constructor so that fields come back in writeToParcel order.
	 */
	public static final Parcelable.Creator<FRelationInfo> CREATOR = new Parcelable.Creator<FRelationInfo>() {
		
		@Override
		public FRelationInfo createFromParcel(Parcel source) {
			return new FRelationInfo(source);
		}
		
		@Override
		public FRelationInfo[] newArray(int size) {
			return  new FRelationInfo[size];
		}
	};

	
	/**
	 * Builds one CREATE TABLE statement with auth_id as a TEXT primary key and the other columns
	 * after it. Because of IF NOT EXISTS, calling this on a database that already has the table
	 * leaves the old schema as it is, so columns added here later do not reach existing tables.
	 */
	public static final void createTableFRelationInfo(SQLiteDatabase db) {
		final StringBuffer createFRelationInfoTable = new StringBuffer();
		
		createFRelationInfoTable.append("CREATE TABLE IF NOT EXISTS ");
		createFRelationInfoTable.append(TABLE_NAME);
		createFRelationInfoTable.append("( ");
		createFRelationInfoTable.append(String.format("%s TEXT PRIMARY KEY , ", COLUMN_AUTH_ID));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_USER_NAME));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_NICK_NAME));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_SAVE_NAME));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_STATE_MESSAGE));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_IMG_CHECK_SUM));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_IN_ADDRESS));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_DELETE));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_FAVORITES));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_BLOCK));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_NEW));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_ALARM_OFF));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_BIRTH_DAY));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_SEX));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_RELATION_STATE));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_INVITE_STATE));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_INVITE_READ_CHECK));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_HOME_TOWN));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_CURRENT_LOCATION));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_1_CTR));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_1));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_2_CTR));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_2));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_3_CTR));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_V_NUMBER_3));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_IS_BE_FRIEND));
		createFRelationInfoTable.append(String.format("%s TEXT,", COLUMN_DISPLAY_PHONE_NUMBER));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_SYNC_PHONE_NUMBER));
		createFRelationInfoTable.append(String.format("%s TEXT, ", COLUMN_NATION_UNIQUE_ID));
		// Under SQLite's type affinity rules, the declared type LONG contains none of the keywords
		// INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so these three columns get NUMERIC
		// affinity rather than INTEGER.
		createFRelationInfoTable.append(String.format("%s LONG, ", COLUMN_UPDATE_DATE));
		createFRelationInfoTable.append(String.format("%s LONG, ", COLUMN_LAST_RECEIVE_TIME));
		createFRelationInfoTable.append(String.format("%s LONG, ", COLUMN_LAST_READ_TIME));
		createFRelationInfoTable.append(String.format("%s INTEGER, ", COLUMN_ADMIN_LEVEL));
		// The last column has no trailing comma so the closing parenthesis appended next gives
		// valid SQL.
		createFRelationInfoTable.append(String.format("%s INTEGER ", COLUMN_IS_HIDE));
		createFRelationInfoTable.append(" );");
		
		db.execSQL(createFRelationInfoTable.toString());
		// Each index name joins this table name, the column and _idx, for example
		// renewal_friend_info_sync_phone_number_idx, while the ON clause names the
		// renewal_contact_info table and the same column.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_SYNC_PHONE_NUMBER + "_idx ON " + "renewal_contact_info" + "(" + COLUMN_SYNC_PHONE_NUMBER + ")");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_NATION_UNIQUE_ID + "_idx ON " + "renewal_contact_info" + "(" + COLUMN_NATION_UNIQUE_ID + ")");
		
	}
	
	/**
	 * Builds a record for the local user from preference keys, each missing string falling back to
	 * an empty string and the gender to 0. The two place lookups go through playotoSql, and each
	 * result is dereferenced straight away, so a lookup that returns null throws here.
	 */
	public static final FRelationInfo addMyInfo(SharedPreferences spf, PlayOTOSQLiteExecute playotoSql) {

		FRelationInfo myInfo = new FRelationInfo();
		myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
		myInfo.setUserName(spf.getString("MY_PROFILE_NAME", ""));
		// The profile name fills both userName and nickName, so getSaveName returns that name
		// whenever no save name is set.
		myInfo.setNickName(spf.getString("MY_PROFILE_NAME", ""));
		// The year, month and day strings are concatenated with no separator: "1990", "05" and
		// "12" give "19900512". A missing part adds nothing, so with only a year saved the result
		// is just "1990".
		myInfo.setBirthDay(spf.getString("MY_PROFILE_YEAR", "") + spf.getString("MY_PROFILE_MONTH", "") + spf.getString("MY_PROFILE_DAY", ""));
		myInfo.setStateMessage(spf.getString("STATE_NAME", ""));
		myInfo.setAuthId(spf.getString("USER_ID_TELINK2", ""));
		myInfo.setSex(spf.getInt("MY_GENDER", 0));
		// The stored unique id and the full detail object both come from the same lookup result,
		// so homeTown and homeTownDetail agree.
		FCountryPlaceInfo homeTownDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_HOMETOWN", ""));
		myInfo.setHomeTown(homeTownDetail.getUniqueId());
		myInfo.setHomeTownDetail(homeTownDetail);
		FCountryPlaceInfo currentLocationDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_CUR_LOC", ""));
		myInfo.setCurrentLocation(currentLocationDetail.getUniqueId());        
		myInfo.setCurLocDetail(currentLocationDetail);
		return myInfo;
	
	
	}
	
	/**
	 * String fields start as empty strings rather than null, so getSaveName and appendUserName
	 * have a value to work on until a setter or the Parcel stores null.
	 */
	private String authId = "";
	private String userName = "";
	private String nickName = "";
	private String saveName = "";
	private String stateMessage = "";
	private String imgCheckSum = "";
	private int isInAddress;
	/**
	 * Most flag fields default to 2 and isNew defaults to 1, while isInAddress is left at the Java
	 * default of 0.
	 */
	private int isDelete = 2;
	private int isFavorites = 2;
	private int isBlock = 2;
	private int isHide = 2;
	private int isNew = 1;
	private int isAlarmOff = 2;
	private String birthDay = "";
	private int sex = 0;
	private int relationState = 0;
	private int inviteState = 0;
	private int inviteReadCheck = 2;
	private String homeTown = "";
	private String currentLocation = "";
	private int isBeFriend = 2;
	private String displayPhoneNumber = "";
	private String syncPhoneNumber = "";
	private String nationUniqueId = "";
	
	private FCountryPlaceInfo homeTownDetail = null;
	private FCountryPlaceInfo curLocDetail = null;

	/**
	 * Neither updatDate nor inviteTime has a column in the table; inviteTime travels only through
	 * the Parcel and copyData.
	 */
	private long updatDate;
	private long inviteTime;
	
	/**
	 * Both times start at -1 rather than the long default of 0.
	 */
	private long lastReceiveTime = -1;
	private long lastReadTime = -1;
	
	/**
	 * Creates empty place details so that getHomeTownDetail and getCurLocDetail return objects,
	 * not null, until they are replaced.
	 */
	public FRelationInfo(){
		homeTownDetail = new FCountryPlaceInfo();
		curLocDetail = new FCountryPlaceInfo();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side without the other shifts every later read.
	 */
	public FRelationInfo(Parcel in) {
		
		homeTownDetail = new FCountryPlaceInfo();
		curLocDetail = new FCountryPlaceInfo();
		
		this.authId = in.readString();
		this.userName = in.readString();
		this.nickName = in.readString();
		this.saveName = in.readString();
		this.stateMessage = in.readString();
		this.imgCheckSum = in.readString();
		this.isInAddress = in.readInt();
		this.isDelete = in.readInt();
		this.isFavorites = in.readInt();
		this.isBlock = in.readInt();
		this.isNew = in.readInt();
		this.isHide = in.readInt();
		this.isAlarmOff = in.readInt();
		this.birthDay = in.readString();
		this.sex = in.readInt();
		this.relationState = in.readInt();
		this.inviteState = in.readInt();
		this.inviteReadCheck = in.readInt();
		this.homeTown = in.readString();
		this.currentLocation = in.readString();
		this.isBeFriend = in.readInt();
		this.displayPhoneNumber = in.readString();
		this.syncPhoneNumber = in.readString();
		this.nationUniqueId = in.readString();
		this.updatDate = in.readLong();
		this.inviteTime = in.readLong();
		// These initial empty details are overwritten here by whatever writeValue stored, which
		// can be null if null was written.
		this.homeTownDetail = (FCountryPlaceInfo) in.readValue(FRelationInfo.class.getClassLoader());
		this.curLocDetail = (FCountryPlaceInfo) in.readValue(FRelationInfo.class.getClassLoader());
		// lastReadTime is read before lastReceiveTime, matching the write order rather than the
		// order the fields are declared in.
		this.lastReadTime = in.readLong();
		this.lastReceiveTime = in.readLong();
		this.adminLevel = in.readInt();
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public int getAdminLevel() {
		return adminLevel;
	}
	
	public void setAdminLevel(int adminLevel) {
		this.adminLevel = adminLevel;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public FCountryPlaceInfo getHomeTownDetail() {
		return homeTownDetail;
	}

	public void setHomeTownDetail(FCountryPlaceInfo homeTownDetail) {
		this.homeTownDetail = homeTownDetail;
	}

	public FCountryPlaceInfo getCurLocDetail() {
		return curLocDetail;
	}

	public void setCurLocDetail(FCountryPlaceInfo curLocDetail) {
		this.curLocDetail = curLocDetail;
	}

	public void setsaveName(String saveName){
		this.saveName = saveName;
	}
	
	// Falls back to the user name, then the nick name, when no save name is set
	public String getSaveName(){
		// When saveName, userName and nickName are all empty or null, TextUtils.isEmpty fails
		// every test and saveName itself is returned, so the result can still be empty or null.
		return !TextUtils.isEmpty(saveName) ? saveName : !TextUtils.isEmpty(userName) ? userName : !TextUtils.isEmpty(nickName) ? nickName : saveName;
	}
	// Returns the stored save name without any fallback
	public String getOriSaveName(){
		return saveName;
	}
	
	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

    /**
     * Appends to the current name; if userName is null, Java string concatenation gives "null"
     * followed by strName.
     */
    public void appendUserName(String strName) {
        userName += strName;
    }

	public String getStateMessage() {
		return stateMessage;
	}

	public void setStateMessage(String stateMessage) {
		this.stateMessage = stateMessage;
	}

	public String getImgCheckSum() {
		return imgCheckSum;
	}

	public void setImgCheckSum(String imgCheckSum) {
		this.imgCheckSum = imgCheckSum;
	}

	public int getIsInAddress() {
		return isInAddress;
	}

	public void setIsInAddress(int isInAddress) {
		this.isInAddress = isInAddress;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsFavorites() {
		return isFavorites;
	}

	public void setIsFavorites(int isFavorites) {
		this.isFavorites = isFavorites;
	}

	public int getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(int isBlock) {
		this.isBlock = isBlock;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getIsAlarmOff() {
		return isAlarmOff;
	}

	public void setIsAlarmOff(int isAlarmOff) {
		this.isAlarmOff = isAlarmOff;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getRelationState() {
		return relationState;
	}

	public void setRelationState(int relationState) {
		this.relationState = relationState;
	}

	public int getInviteState() {
		return inviteState;
	}

	public void setInviteState(int inviteState) {
		this.inviteState = inviteState;
	}

	public int getInviteReadCheck() {
		return inviteReadCheck;
	}

	public void setInviteReadCheck(int inviteReadCheck) {
		this.inviteReadCheck = inviteReadCheck;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	public int getIsBeFriend() {
		return isBeFriend;
	}

	public void setIsBeFriend(int isBeFriend) {
		this.isBeFriend = isBeFriend;
	}

	public String getDisplayPhoneNumber() {
		return displayPhoneNumber;
	}

	public void setDisplayPhoneNumber(String displayPhoneNumber) {
		this.displayPhoneNumber = displayPhoneNumber;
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

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}
	
	public long getUpdatDate() {
		return updatDate;
	}

	public void setUpdatDate(long updatDate) {
		this.updatDate = updatDate;
	}
	
	public long getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(long inviteTime) {
		this.inviteTime = inviteTime;
	}
	
	public long getLastReceiveTime() {
		return lastReceiveTime;
	}

	public void setLastReceiveTime(long lastReceiveTime) {
		this.lastReceiveTime = lastReceiveTime;
	}
	
	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	
	public int getIsHeader() {
		return isHeader;
	}

	public void setIsHeader(int isHeader) {
		this.isHeader = isHeader;
	}
	
	public String getChosung() {
		return chosung;
	}

	public void setChosung(String chosung) {
		this.chosung = chosung;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each persisted field in a fixed order that the Parcel constructor mirrors; isHeader,
	 * chosung and groupInfo are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.authId);
		dest.writeString(this.userName);
		dest.writeString(this.nickName);
		dest.writeString(this.saveName);
		dest.writeString(this.stateMessage);
		dest.writeString(this.imgCheckSum);
		dest.writeInt(this.isInAddress);
		dest.writeInt(this.isDelete);
		dest.writeInt(this.isFavorites);
		dest.writeInt(this.isBlock);
		dest.writeInt(this.isNew);
		dest.writeInt(this.isHide);
		dest.writeInt(this.isAlarmOff);
		dest.writeString(this.birthDay);
		dest.writeInt(this.sex);
		dest.writeInt(this.relationState);
		dest.writeInt(this.inviteState);
		dest.writeInt(this.inviteReadCheck);
		dest.writeString(this.homeTown);
		dest.writeString(this.currentLocation);
		dest.writeInt(this.isBeFriend);
		dest.writeString(this.displayPhoneNumber);
		dest.writeString(this.syncPhoneNumber);
		dest.writeString(this.nationUniqueId);
		dest.writeLong(this.updatDate);
		dest.writeLong(this.inviteTime);
		// writeValue handles the place details only if FCountryPlaceInfo is a type Parcel can
		// write, such as a Parcelable or Serializable; otherwise it throws at runtime.
		dest.writeValue(this.homeTownDetail);
		dest.writeValue(this.curLocDetail);
		dest.writeLong(this.lastReadTime);
		dest.writeLong(this.lastReceiveTime);
		dest.writeInt(this.adminLevel);
	}

	/**
	 * Overwrites this instance with the fields of copy, using getOriSaveName so that the stored
	 * save name is copied without the fallback from getSaveName. A null copy throws
	 * NullPointerException on the first getter, and groupInfo, isHeader and chosung keep their
	 * current values.
	 */
	public void copyData(FRelationInfo copy){
		
		this.authId = copy.getAuthId();
		this.userName = copy.getUserName();
		this.nickName = copy.getNickName();
		this.saveName = copy.getOriSaveName();
		this.stateMessage = copy.getStateMessage();
		this.imgCheckSum = copy.getImgCheckSum();
		this.isInAddress = copy.getIsInAddress();
		this.isDelete = copy.getIsDelete();
		this.isFavorites = copy.getIsFavorites();
		this.isBlock = copy.getIsBlock();
		this.isNew = copy.getIsNew();
		this.isHide = copy.getIsHide();
		this.isAlarmOff = copy.getIsAlarmOff();
		this.birthDay = copy.getBirthDay();
		this.sex = copy.getSex();
		this.relationState = copy.getRelationState();
		this.inviteState = copy.getInviteState();
		this.inviteReadCheck = copy.getInviteReadCheck();
		this.homeTown = copy.getHomeTown();
		this.currentLocation = copy.getCurrentLocation();
		this.isBeFriend = copy.getIsBeFriend();
		this.displayPhoneNumber = copy.getDisplayPhoneNumber();
		this.syncPhoneNumber = copy.getSyncPhoneNumber();
		this.nationUniqueId = copy.getNationUniqueId();
		this.updatDate = copy.getUpdatDate();
		this.inviteTime = copy.getInviteTime();
		// The place detail objects are assigned by reference, so both instances share them
		// afterwards and changing one changes what the other sees.
		this.homeTownDetail = copy.getHomeTownDetail();
		this.curLocDetail = copy.getCurLocDetail();
		this.lastReadTime = copy.getLastReadTime();
		this.lastReceiveTime = copy.getLastReceiveTime();
		this.adminLevel = copy.getAdminLevel();
	}
	
	/**
	 * Object.clone makes a shallow copy of every field, including groupInfo, isHeader and chosung,
	 * with the object fields shared. Because the class implements Cloneable, super.clone does not
	 * throw the declared exception.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
