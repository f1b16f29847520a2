/*
 * Persists friend relations, contacts, chat-room alert flags and per-language city names in local
 * SQLite tables, converting rows to and from FRelationInfo, ContactInfo and FCountryPlaceInfo.
 * Most writers take a flag that makes them either open and end their own transaction or join one
 * the caller already holds; the batch commits open one transaction and call the per-item commits
 * with the flag off. A friend commit merges in the matching contact, updates chat-room flags,
 * inserts or updates the friend row and stores place names. After friend rows change, many methods
 * re-read the row and push it into the optional RelationMap.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold only the handles and references set in the constructor, so every query goes to
 * the database; the only cached state touched is the RelationMap field or a map passed to a
 * method.
 */
public class ExecuteFRelationInfo {
    /**
     * Handle for every write and for most reads; reads through it see rows written earlier in a
     * transaction still open on it, which the commit methods rely on when they look a row up again
     * after changing it.
     */
    private SQLiteDatabase writeDB;
    /**
     * Used only by getContactListAll, getBeFRelationInfo, getFRelationInfoList and the hidden and
     * blocked counts; every other query reads through writeDB.
     */
    private SQLiteDatabase readDB;
    /**
     * Disk cache directory resolved once for the name "friend"; the friend commits delete image
     * files from it.
     */
    private String cacheDir;
    /**
     * Source of the cm_unknown string put into rows whose is_delete is 1, and of the shared
     * preferences read for the current user id; only the two new-friend queries check it for null.
     */
    private Context context;
    /**
     * Optional cached view of friend rows; updateRelationMap does nothing when it is null, while
     * commitLastMessageTime dereferences it inside its try block, so with a null map that method
     * logs the exception and returns false.
     */
    private RelationMap relationMap;
    /**
     * The cache directory is resolved here once from the context and reused for every image
     * deletion made by the friend commits.
     */
    public ExecuteFRelationInfo(SQLiteDatabase writeDB,SQLiteDatabase readDB,Context context,RelationMap  relationMap){
        this.writeDB = writeDB;
        this.readDB = readDB;
        this.cacheDir = FileIOUtil.getDefaultDiskCachePath(context, "friend");
        this.context = context;
        this.relationMap = relationMap;
    }

    /**
     * Builds the full column set for one friend row; both the insert and the update path of the
     * friend commits use it, so an update rewrites every listed column, auth_id included, rather
     * than only the changed ones.
     */
    private ContentValues getInsertFRelationContent(FRelationInfo fRelationInfo){
        ContentValues values = new ContentValues();
        values.put("auth_id", fRelationInfo.getAuthId());
        values.put("user_name", fRelationInfo.getUserName());
        values.put("nick_name", fRelationInfo.getNickName());
        // save_name is read through getOriSaveName, not getSaveName; the update path of
        // commitFRelationInfo(FRelationInfo, boolean) sets it from the stored row's getOriSaveName
        // before this runs.
        values.put("save_name", fRelationInfo.getOriSaveName());
        values.put("state_message", fRelationInfo.getStateMessage());
        values.put("img_check_sum", fRelationInfo.getImgCheckSum());
        values.put("is_in_address", fRelationInfo.getIsInAddress());
        values.put("is_delete", fRelationInfo.getIsDelete());
        values.put("is_favorites", fRelationInfo.getIsFavorites());
        values.put("is_block", fRelationInfo.getIsBlock());
        values.put("is_new", fRelationInfo.getIsNew());
        values.put("is_hide", fRelationInfo.getIsHide());
        values.put("is_alarm_off", fRelationInfo.getIsAlarmOff());
        values.put("birth_day", fRelationInfo.getBirthDay());
        values.put("sex", fRelationInfo.getSex());
        values.put("relation_state", fRelationInfo.getRelationState());
        values.put("invite_state", fRelationInfo.getInviteState());
        values.put("invite_read_check", fRelationInfo.getInviteReadCheck());
        values.put("home_town", fRelationInfo.getHomeTown());
        values.put("current_location", fRelationInfo.getCurrentLocation());
        // The six v_number columns are written as empty strings on every insert and every update,
        // whatever the stored row held before.
        values.put("v_number_1_ctr", "");
        values.put("v_number_1", "");
        values.put("v_number_2_ctr", "");
        values.put("v_number_2", "");
        values.put("v_number_3_ctr", "");
        values.put("v_number_3", "");
        values.put("is_be_friend", fRelationInfo.getIsBeFriend());
        values.put("display_phone_number", fRelationInfo.getDisplayPhoneNumber());
        values.put("sync_phone_number", fRelationInfo.getSyncPhoneNumber());
        values.put("nation_unique_id", fRelationInfo.getNationUniqueId());
        // update_date is the wall-clock time of the write in milliseconds, not a value carried by
        // the object, so each commit restamps the row.
        values.put("update_date", System.currentTimeMillis());
        values.put("last_read_time", fRelationInfo.getLastReadTime());
        values.put("last_receive_time", fRelationInfo.getLastReceiveTime());
        values.put("admin_level", fRelationInfo.getAdminLevel());
        return values;
    }
    /**
     * Builds the ten stored contact columns; commitContactInfo uses it for both insert and update,
     * so an update also rewrites sync_phone_number, nation_unique_id and contact_id, the three
     * columns its WHERE clause matches on, with the same values.
     */
    private ContentValues getInsertContactContent(ContactInfo contactInfo){
        ContentValues values = new ContentValues();
        values.put("contact_id", contactInfo.getContactId());
        values.put("contact_version", contactInfo.getContactVersion());
        values.put("user_name", contactInfo.getUserName());
        values.put("contact_phone_number", contactInfo.getContactPhoneNumber());
        values.put("sync_phone_number", contactInfo.getSyncPhoneNumber());
        values.put("nation_unique_id", contactInfo.getNationUniqueId());
        values.put("photo_id", contactInfo.getPhotoId());
        values.put("is_upload", contactInfo.getIsUpload());
        values.put("is_in_address", contactInfo.getIsInAddress());
        values.put("is_join", contactInfo.getIsJoin());
        return values;
    }
    /**
     * Orders friends by save name with a Collator for the default locale, created once when the
     * class loads, so ordering follows that locale's rules rather than raw character codes; the
     * one instance is shared by every use of the comparator.
     */
    private static final Comparator<FRelationInfo> myComparator = new Comparator<FRelationInfo>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(FRelationInfo lhs, FRelationInfo rhs) {
            return collator.compare(lhs.getSaveName(), rhs.getSaveName());
        }
    };

    //delete 플래그만 업데이트함
    public void updateDeleteFRelationInfo(boolean isTransactionLook, String relationId,int isDelete ){


        // As in the other writers here, isTransactionLook true means this call begins and ends its
        // own transaction; false means it runs inside a transaction the caller already opened on
        // writeDB, and commit or rollback is left to that caller. Unlike updateIsHide and
        // updateSaveName, the relation map is not refreshed.
        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_delete", isDelete);
            String query = String.format("%s = ?", "auth_id");
            // Matching no row is not an error: update reports zero rows and the method completes
            // normally.
            writeDB.update("renewal_friend_info", values, query, new String[]{relationId});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            // Exceptions are logged and swallowed, so the caller gets no signal; because
            // setTransactionSuccessful was skipped, endTransaction rolls the work back, and when
            // running inside a caller's transaction Android rolls back that outer transaction as
            // well.
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            // endTransaction sits in finally so the transaction begun above is closed on success
            // and on exception alike.
            if(isTransactionLook)
                writeDB.endTransaction();
        }


    }

    /**
     * Sets is_alarm_off on the friend row only; the chat-room table's alarm column is written
     * separately by updateChatRoomReceiveInfo. The relation map is not refreshed here.
     */
    public void updateIsAlertOff(boolean isTransactionLook, String authId, int isOff) throws Exception {

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_alarm_off", isOff);
            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{authId});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * Sets is_block for one auth id with the same transaction handling as
     * updateDeleteFRelationInfo; the relation map is not refreshed, so its entry keeps the
     * previous block value until something else reloads it.
     */
    public void updateIsBlock(boolean isTransactionLook, String authId, int isBlock){
        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_block",isBlock);
            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{authId});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }
    /**
     * Writes a new save name for one auth id, then refreshes the cached relation for that friend.
     */
    public void updateSaveName(boolean isTransactionLook, String authId, String saveName){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("save_name", saveName);
            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{authId});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();

            // The refresh runs in finally, after endTransaction, so it happens whether the update
            // succeeded or was rolled back; with its own transaction it re-reads the committed
            // row, inside a caller's transaction the pending one. An exception from the refresh
            // propagates to the caller, since it is outside the catch.
            updateRelationMap(authId);
        }
    }
    /**
     * Re-reads the friend row through searchFriend and hands it to the map with the argument 2;
     * when no row has that auth id, the map receives null. Does nothing when the map field is
     * null.
     */
    private void updateRelationMap(String authId)
    {
        if(relationMap != null) {
            FRelationInfo info = searchFriend(authId);
            relationMap.updateRelaionInfo(authId, 2, info);
        }
    }
    /**
     * Writes is_hide and refreshes the map inside the same try, before the transaction is marked
     * successful.
     */
    public void updateIsHide(boolean isTransactionLook, String authId, int isHide){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_hide", isHide);
            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{authId});
            // searchFriend reads through writeDB, the connection holding the open transaction, so
            // the map receives the new is_hide before commit.
            updateRelationMap(authId);
            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }


    /**
     * Finds one contact for a synced number and nation id among rows whose is_in_address is 1;
     * returns null when none matches or the cursor is null. commitFRelationInfo uses it to pick
     * the friend's shown name and number.
     */
    public ContactInfo searchContact(String syncPhoneNumber, String nationCode){
        ContactInfo contactInfo = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };
        // The order-by string also carries "limit 0, 1", which SQLiteDatabase.query places after
        // ORDER BY as given, so only the lowest-seq matching row is fetched.
        Cursor cur = writeDB.query("renewal_contact_info",  columns,
                String.format("%s = ? and %s = ? and %s = ? ","sync_phone_number", "nation_unique_id", "is_in_address"),
                new String[] {syncPhoneNumber, nationCode, "1"},
                null, null, "seq asc limit 0, 1");

        if(cur != null){
            // Only the first row is read; the limit already leaves at most one.
            if (cur.moveToNext()) {
                contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                contactInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));
            }

            cur.close();
        }

        return contactInfo;
    }
    /**
     * Loads every contact row into a map keyed by nation id, synced number and contact id. Returns
     * null only when the cursor is null; an empty table gives an empty map.
     */
    public Map<String,ContactInfo> getContactListCompareMap(){
        Map<String,ContactInfo> contactInfoCompareMap = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };

        Cursor cur = writeDB.query("renewal_contact_info",  columns, null, null, null, null, null);

        if(cur != null){
            contactInfoCompareMap = new HashMap<>();
            while (cur.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                // In the returned objects is_in_address starts at 2 for every entry regardless of
                // the stored value, which goes to setIsDBInAddress instead.
                contactInfo.setIsInAddress(2);
                contactInfo.setIsDBInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));//컨택트 테이블에서 쓰이는 플레그 컬럼
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));

                // Example: nation id "N1", synced number "555" and contact id 17 give the key
                // "N1@555@17"; a null nation id or number formats as "null".
                String compareKey = String.format("%s@%s@%d", contactInfo.getNationUniqueId(), contactInfo.getSyncPhoneNumber(), contactInfo.getContactId());
                // Two rows producing the same key keep only the later one, since put replaces the
                // earlier value.
                contactInfoCompareMap.put(compareKey, contactInfo);
            }

            cur.close();
        }

        return contactInfoCompareMap;
    }

    //서버에 업로드되지 않은 컨텍트 목록 (국가코드 + 전화번호 기준으로 중복 제거)
    public List<ContactInfo> getNotUploadContactList(){
        // Returns null only when the cursor is null, and an empty list when nothing matches.
        // commitContactInfoIsUpload marks rows by nation id and number alone, so one kept entry
        // stands for every duplicate dropped here.
        List<ContactInfo> contactInfoCompareMap = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };

        Cursor cur = writeDB.query("renewal_contact_info",  columns,
                String.format("%s = ?", "is_upload"),
                new String[] {String.valueOf(2)},
                null, null, null);

        if(cur != null){
            contactInfoCompareMap = new ArrayList<>();
            // Used only as a set of keys already seen; the stored value is the key itself.
            Map<String, String>  compareMap = new HashMap<>();
            while (cur.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                contactInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));

                String compareKey = String.format("%s@%s", contactInfo.getNationUniqueId(), contactInfo.getSyncPhoneNumber());
                // First row wins. Example: rows (N1, 555, contact 3) and (N1, 555, contact 9) both
                // give "N1@555"; whichever the cursor returns first is kept, and with no ORDER BY
                // that depends on SQLite's scan order.
                if(!compareMap.containsKey(compareKey)){
                    compareMap.put(compareKey, compareKey);
                    contactInfoCompareMap.add(contactInfo);
                }

            }

            cur.close();
        }

        return contactInfoCompareMap;
    }

    //모든 컨텍트 목록
    public List<ContactInfo> getContactListAll(){
        // Returns every contact row, unfiltered, sorted by user name; returns null only if the
        // cursor is null. getContactRelationList calls size() on the result directly.
        List<ContactInfo> contactInfoCompareMap = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };

        // Reads through readDB; COLLATE LOCALIZED is the Android collation that sorts by the
        // device locale.
        Cursor cur = readDB.query("renewal_contact_info", columns, null, null, null, null, "user_name COLLATE LOCALIZED ASC");

        if(cur != null){
            contactInfoCompareMap = new ArrayList<>();

            while (cur.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                contactInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));
                contactInfoCompareMap.add(contactInfo);
            }

            cur.close();
        }

        return contactInfoCompareMap;
    }

    /**
     * Adds one city name for a place id and language code. No existing-row check is made here;
     * commitCountryPlaceInfo does that before calling it with the flag off.
     */
    public void insertCountryPlaceInfo(boolean isTransactionLook, String uniqueId, String languageCode, String cityName){
        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("unique_id", uniqueId);
            values.put("language_code", languageCode);
            values.put("city_name", cityName);
            // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
            // throwing, and the result is ignored here, so a rejected row does not reach the catch
            // block.
            writeDB.insert("renewal_country_place_info", null, values);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * Gathers every language row for a place id into one FCountryPlaceInfo.
     */
    public FCountryPlaceInfo getCountryPlaceInfo(String uniqueId){
        FCountryPlaceInfo fCountryPlaceInfo = null;

        String[] columns = {
                "unique_id",
                "language_code",
                "city_name" };

        Cursor cur = writeDB.query("renewal_country_place_info",  columns,
                String.format("%s = ?", "unique_id"),
                new String[]{uniqueId},
                null, null, null);

        if(cur != null){
            // The object is created before any row is read, so a place id with no rows still
            // yields a non-null result carrying only the id; commitCountryPlaceInfo therefore
            // checks the list size as well as null.
            fCountryPlaceInfo = new FCountryPlaceInfo();
            fCountryPlaceInfo.setUniqueId(uniqueId);
            while (cur.moveToNext()) {
                CountryPlaceInfo countryPlaceInfo = new CountryPlaceInfo();
                countryPlaceInfo.setUniqueId(cur.getString(cur.getColumnIndex("unique_id")));
                countryPlaceInfo.setLanguageCode(cur.getString(cur.getColumnIndex("language_code")));
                countryPlaceInfo.setCityName(cur.getString(cur.getColumnIndex("city_name")));
                fCountryPlaceInfo.getLanguageList().add(countryPlaceInfo);
            }

            cur.close();
        }

        return fCountryPlaceInfo;
    }

    /**
     * Stores a place's city names only when the table has no row at all for its id.
     */
    private void commitCountryPlaceInfo(boolean isTransactionLook, FCountryPlaceInfo fCountryPlaceInfo){
        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            // The lookup goes through writeDB, so names inserted earlier in the same open
            // transaction are seen. A null argument throws here, inside the try, and is logged.
            FCountryPlaceInfo searchInfo = getCountryPlaceInfo(fCountryPlaceInfo.getUniqueId());

            // All or nothing per place id. Example: stored rows for id P hold only language "en";
            // an incoming P with "en" and "ko" adds nothing, so "ko" is not stored through this
            // path.
            if((searchInfo == null) || (searchInfo.getLanguageList().size() == 0)){
                for(int j = 0 ; j < fCountryPlaceInfo.getLanguageList().size() ; j++) {
                    CountryPlaceInfo countryPlaceInfo = fCountryPlaceInfo.getLanguageList().get(j);
                    // Flag off: each insert joins whatever transaction is open, either the one
                    // begun above or the caller's.
                    insertCountryPlaceInfo(false, fCountryPlaceInfo.getUniqueId(), countryPlaceInfo.getLanguageCode(), countryPlaceInfo.getCityName());
                }
            }

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    //신규, 기존 정보 상관없이 존재하면 무조건 가져옴
    public FRelationInfo searchFriend(String authId){

        // Looks up one friend by auth id, reading through writeDB so uncommitted writes are
        // visible; returns null when no row matches.
        FRelationInfo fRelationInfo = null;
        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level"};

        // If several rows share the auth id, only the first one returned is read, in SQLite's
        // order.
        Cursor cur = writeDB.query("renewal_friend_info",  columns,
                String.format("%s = ?", "auth_id"),
                new String[]{authId},
                null, null, null);

        if(cur != null){
            if (cur.moveToNext()) {
                fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));

                // When is_delete is 1, nick and user names are replaced by the cm_unknown string
                // from resources while save_name keeps its stored value; the loaders
                // getBeFRelationInfo, getFRelationInfoList and setFRelationInfoMap replace
                // save_name as well.
                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                }
            }

            cur.close();
        }

        return fRelationInfo;
    }

    /**
     * Finds a friend by synced number and nation id, the pair commitContactInfo uses to link a
     * contact to a friend; returns null when no row matches.
     */
    public FRelationInfo searchFriend(String syncPhoneNum, String nationCode){
        FRelationInfo fRelationInfo = null;
        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level"};

        // No ORDER BY: if several friends share the number and nation id, which one is returned
        // depends on SQLite's scan order.
        Cursor cur = writeDB.query("renewal_friend_info",  columns,
                String.format("%s = ? and %s = ?", "sync_phone_number", "nation_unique_id"),
                new String[]{syncPhoneNum, nationCode},
                null, null, null);

        if(cur != null){
            if (cur.moveToNext()) {
                fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));

                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                }
            }

            cur.close();
        }

        return fRelationInfo;
    }

    /**
     * Updates delete and alarm flags on chat-room rows matched by friend id and group flag. The
     * friend commits call it with isGroup 2 and the friend's own is_delete and is_alarm_off.
     */
    public void updateChatRoomReceiveInfo(boolean isTransactionLook, String friendId,int isGroup,int isDelete, int isAlertOff){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();

            values.put("is_delete", isDelete);
            // -1 leaves is_alarm_off untouched, while is_delete is written on every call.
            if(isAlertOff != -1)
                values.put("is_alarm_off", isAlertOff);

            String query = String.format("%s = ? and %s = ?", "friend_id", "is_group");
            // Every matching chat-room row is changed; none matching is not an error.
            writeDB.update("renewal_chat_room_info", values, query, new String[]{friendId, String.valueOf(isGroup)});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }

    }
    /**
     * Returns friends whose is_delete and is_block are 2, invite_state is 4 and relation_state is
     * not 3, sorted by save name ignoring case. The list is created up front, so the result is
     * never null.
     */
    public List<FRelationInfo> getInviteList(){
        List<FRelationInfo> list = new ArrayList<>();
        String[] columns = {

                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level" };

        Cursor cur = writeDB.query("renewal_friend_info",  columns,
                String.format("%s = ? and %s = ? and %s = ? and %s != ?", "is_delete", "is_block", "invite_state", "relation_state"),
                new String[]{
                        String.valueOf(2),
                        String.valueOf(2),
                        String.valueOf(4),
                        String.valueOf(3)},
                null, null, "save_name COLLATE NOCASE");

        if(cur != null){

            while (cur.moveToNext()) {
                FRelationInfo fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));

                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                }

                list.add(fRelationInfo);
            }

            cur.close();
        }
        return list;
    }

    /**
     * Counts rows with invite_state 4, is_block 2 and is_delete 2. Unlike getInviteList and
     * getInviteNotReadCount it has no relation_state condition, so rows with relation_state 3 are
     * counted too.
     */
    public int getInviteAllCount(){
        int count = 0;
        // The values are formatted straight into the SQL text rather than bound; every one is a
        // constant built here.
        Cursor cur = writeDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s and %s = %s and %s = %s ", "auth_id", "renewal_friend_info",
                "invite_state", String.valueOf(4),
                "is_block", String.valueOf(2),
                "is_delete", String.valueOf(2)), null);

        if(cur != null){
            // A COUNT query yields exactly one row, so the result of moveToFirst is not checked.
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }
    /**
     * Same conditions as getInviteList plus invite_read_check 2, giving how many of those invites
     * updateFRelationInfoInviteReleaseNew has not yet moved to 1.
     */
    public int getInviteNotReadCount(){
        int count = 0;
        Cursor cur = writeDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s and %s = %s and %s = %s and %s != %s and %s = %s ", "auth_id", "renewal_friend_info",
                "invite_state", String.valueOf(4),
                "invite_read_check", String.valueOf(2),
                "is_block", String.valueOf(2),
                "relation_state", String.valueOf(3),
                "is_delete", String.valueOf(2)), null);

        if(cur != null){
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }

    //New 친구이며, 나 아니면, 삭제 상태 아닌 것중 차단아닌 것.
    public int getNewFriendCount(){
        // Counts friends with is_new 1, relation_state 3, is_delete, is_block and is_hide all 2,
        // admin_level at most 0, and an auth id different from the current user's.
        int count = 0;
        String myId = "";
        // The current user id comes from the "TALK" shared preferences under "USER_ID_TELINK2";
        // with no context or no stored value it stays empty, and the inequality then excludes only
        // rows whose auth_id is the empty string.
        if(context != null)
            myId = context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("USER_ID_TELINK2", "");

        // Only the user id is bound as a parameter; the numeric conditions are formatted into the
        // SQL. testNewFriendsList applies the same conditions, so the two agree only while their
        // filters match.
        Cursor cur = writeDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE  %s = %s and %s = %s and %s = %s and %s = %s and %s = %s and %s != ? and %s <= %s ", "auth_id", "renewal_friend_info",
                "is_new", String.valueOf(1),
                "relation_state", String.valueOf(3),
                "is_delete", String.valueOf(2),
                "is_block", String.valueOf(2),
                "is_hide", String.valueOf(2),
                "auth_id",
                "admin_level", String.valueOf(0)), new String[]{myId});
        if(cur != null){
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }

    /**
     * Builds a numbered text listing of the nick names of the rows counted by getNewFriendCount,
     * with every condition passed as a bound parameter.
     */
    public String testNewFriendsList(){
        String myId = "";
        if(context != null)
            myId = context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("USER_ID_TELINK2", "");

        String list ="";

        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name"
        };
        Cursor cur = writeDB.query("renewal_friend_info",  columns,
                String.format("%s = ? and %s = ? and %s = ? and %s = ? and %s = ? and %s != ? and %s <= ?", "is_new", "relation_state", "is_delete", "is_block", "is_hide", "auth_id", "admin_level"),
                new String[]{
                        String.valueOf(1),
                        String.valueOf(3),
                        String.valueOf(2),
                        String.valueOf(2),
                        String.valueOf(2),
                        myId,
                        String.valueOf(0)},
                null, null, null);
        if(cur != null){
            int count = 0;
            while (cur.moveToNext()) {
                count++;
                // Example: two matching rows with nick names "A" and "B" give "1user nick :
                // A\n2user nick : B\n", the number running straight into "user". No match gives
                // the empty string.
                list += count +"user nick : "+cur.getString(cur.getColumnIndex("nick_name")) +"\n";
            }
            cur.close();
        }
        return list;
    }
    /**
     * Returns contacts whose is_join is 2, unordered; null only if the cursor is null. The friend
     * commits set is_join to 1 once a friend with the contact's number is stored.
     */
    public List<ContactInfo> getUnJoinContacInfoList(){
        List<ContactInfo> contactInfoCompareMap = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };

        Cursor cur = writeDB.query("renewal_contact_info",  columns,
                String.format("%s = ?","is_join"),
                new String[]{String.valueOf(2)},
                null, null, null);

        if(cur != null){
            contactInfoCompareMap = new ArrayList<>();
            while (cur.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                contactInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));
                contactInfoCompareMap.add(contactInfo);
            }

            cur.close();
        }

        return contactInfoCompareMap;
    }
    /**
     * Inserts or updates one friend and what is tied to it: the matching contact's is_join, the
     * chat-room flags, cached profile images, place names and the relation map. A null argument is
     * ignored; with the flag off it runs inside the caller's transaction, as
     * commitFRelationInfoList does.
     */
    public void commitFRelationInfo(FRelationInfo fRelationInfo, boolean isTransactionLook){
        if(fRelationInfo == null)
            return;

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{

            // searchContact returns only rows whose is_in_address is 1, taking the lowest seq when
            // the number appears under several contacts.
            ContactInfo contact = searchContact(fRelationInfo.getSyncPhoneNumber(), fRelationInfo.getNationUniqueId());

            //컨텍트 정보가 없거나 없애면, 전화번호 그대로 사용하고,
            //컨텍트에서 가져는 친구라면  유저네임을 변경함. 이때는 save_name은 변경 안됨.
            if((contact == null) || (contact.getIsInAddress() == 2)){
                // The incoming object is modified in place, so the caller sees these changed
                // fields after the call returns.
                fRelationInfo.setIsInAddress(2);
                fRelationInfo.setDisplayPhoneNumber(fRelationInfo.getSyncPhoneNumber());
                fRelationInfo.setUserName(fRelationInfo.getNickName());
            }else{
                // The is_join update matches on number and nation id only, so every contact row
                // sharing that number is marked, not just the one found.
                if(contact.getIsJoin() == 2){
                    ContentValues values = new ContentValues();
                    values.put("is_join", 1);
                    String query = String.format("%s = ? and %s = ?", "sync_phone_number", "nation_unique_id");
                    writeDB.update("renewal_contact_info", values, query, new String[]{fRelationInfo.getSyncPhoneNumber(), fRelationInfo.getNationUniqueId()});
                }

                fRelationInfo.setIsInAddress(1);
                fRelationInfo.setDisplayPhoneNumber(contact.getContactPhoneNumber());
                fRelationInfo.setUserName(contact.getUserName());
            }

            // Looked up before the chat-room update and the friend write, so it reflects the row
            // as stored before this commit. The chat-room call that follows passes the object's
            // own is_alarm_off; a value of -1 there would leave the chat-room alarm unchanged.
            FRelationInfo existfRelationInfo = searchFriend(fRelationInfo.getAuthId());
            //메세지 수신 정보값 변경
            updateChatRoomReceiveInfo(false, fRelationInfo.getAuthId(), 2, fRelationInfo.getIsDelete(), fRelationInfo.getIsAlarmOff());
            //정보 최신화
            if(existfRelationInfo == null){
                // New friend: the row is written as given, including its is_new,
                // invite_read_check, is_hide and save name.
                ContentValues values = getInsertFRelationContent(fRelationInfo);
                writeDB.insert("renewal_friend_info", null, values);
            }else{
                // A changed image checksum invalidates the cached profile images, both the
                // thumbnail named by the auth id and the "_ori" full image. A null checksum on
                // either side is compared like any other value.
                if(!TextUtils.equals(existfRelationInfo.getImgCheckSum(), fRelationInfo.getImgCheckSum())) {
                    FileIOUtil.deleteFile(cacheDir, existfRelationInfo.getAuthId());
                    FileIOUtil.deleteFile(cacheDir, existfRelationInfo.getAuthId()+"_ori");
                }

                // For an existing friend, is_new, invite_read_check and is_hide are kept from the
                // stored row, so incoming values for them are ignored on update; the dedicated
                // setters in this class change them instead.
                fRelationInfo.setIsNew(existfRelationInfo.getIsNew());
                fRelationInfo.setInviteReadCheck(existfRelationInfo.getInviteReadCheck());
                fRelationInfo.setIsHide(existfRelationInfo.getIsHide());
                // The stored save name is carried over as well; the overload taking a Context
                // omits this step and writes the incoming save name.
                fRelationInfo.setsaveName(existfRelationInfo.getOriSaveName());

                ContentValues values = getInsertFRelationContent(fRelationInfo);
                // Keyed by auth_id; the full column set from getInsertFRelationContent is written,
                // which restamps update_date and clears the v_number columns.
                writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{fRelationInfo.getAuthId()});
            }

            //홈타운,현쟇장소 국제 전화번가 없을때만 insert 함
            commitCountryPlaceInfo(false, fRelationInfo.getHomeTownDetail());
            // Both place commits run with the flag off, so their inserts join the transaction of
            // this commit and are rolled back with it.
            commitCountryPlaceInfo(false, fRelationInfo.getCurLocDetail());

            // Refreshing last means the map receives the row with every write above applied, read
            // through writeDB before the transaction commits.
            updateRelationMap(fRelationInfo.getAuthId());

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }

    }

    /**
     * Same steps as the overload without a Context, except that the stored save name is not
     * carried over on update.
     */
    public void commitFRelationInfo(Context ctx, FRelationInfo fRelationInfo, boolean isTransactionLook){
        if(fRelationInfo == null)
            return;

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{

            ContactInfo contact = searchContact(fRelationInfo.getSyncPhoneNumber(), fRelationInfo.getNationUniqueId());

            //컨텍트 정보가 없거나 없애면, 전화번호 그대로 사용하고,
            //컨텍트에서 가져는 친구라면  유저네임을 변경함.
            if((contact == null) || (contact.getIsInAddress() == 2)){
                fRelationInfo.setIsInAddress(2);
                fRelationInfo.setDisplayPhoneNumber(fRelationInfo.getSyncPhoneNumber());
                fRelationInfo.setUserName(fRelationInfo.getNickName());
            }else{
                if(contact.getIsJoin() == 2){
                    ContentValues values = new ContentValues();
                    values.put("is_join", 1);
                    String query = String.format("%s = ? and %s = ?", "sync_phone_number", "nation_unique_id");
                    writeDB.update("renewal_contact_info", values, query, new String[]{fRelationInfo.getSyncPhoneNumber(), fRelationInfo.getNationUniqueId()});
                }

                fRelationInfo.setIsInAddress(1);
                fRelationInfo.setDisplayPhoneNumber(contact.getContactPhoneNumber());
                fRelationInfo.setUserName(contact.getUserName());
            }

            FRelationInfo existfRelationInfo = searchFriend(fRelationInfo.getAuthId());
            //메세지 수신 정보값 변경
            updateChatRoomReceiveInfo(false, fRelationInfo.getAuthId(), 2, fRelationInfo.getIsDelete(), fRelationInfo.getIsAlarmOff());
            //정보 최신화
            if(existfRelationInfo == null){
                ContentValues values = getInsertFRelationContent(fRelationInfo);
                writeDB.insert("renewal_friend_info", null, values);
            }else{
                if(!TextUtils.equals(existfRelationInfo.getImgCheckSum(), fRelationInfo.getImgCheckSum())) {
                    FileIOUtil.deleteFile(cacheDir, existfRelationInfo.getAuthId());
                    FileIOUtil.deleteFile(cacheDir, existfRelationInfo.getAuthId()+"_ori");
                }

                fRelationInfo.setIsNew(existfRelationInfo.getIsNew());
                fRelationInfo.setInviteReadCheck(existfRelationInfo.getInviteReadCheck());
                // Only is_new, invite_read_check and is_hide are preserved here; save_name comes
                // from the incoming object.
                fRelationInfo.setIsHide(existfRelationInfo.getIsHide());

                ContentValues values = getInsertFRelationContent(fRelationInfo);
                writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{fRelationInfo.getAuthId()});
            }

            //홈타운,현쟇장소 국제 전화번가 없을때만 insert 함
            commitCountryPlaceInfo(false, fRelationInfo.getHomeTownDetail());
            commitCountryPlaceInfo(false, fRelationInfo.getCurLocDetail());

            updateRelationMap(fRelationInfo.getAuthId());

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }

    }

    /**
     * Commits a list of friends inside one transaction opened here; a null list is ignored.
     */
    public void commitFRelationInfoList(List<FRelationInfo> fRelationInfoList){
        if(fRelationInfoList == null)
            return;

        writeDB.beginTransaction();

        try{
            // Items run with the flag off and catch their own exceptions, so a failing item is
            // logged and the loop goes on to the next; the outer transaction is still marked
            // successful afterwards.
            for(int i = 0 ; i < fRelationInfoList.size(); i++)
                commitFRelationInfo(fRelationInfoList.get(i), false);

            writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            writeDB.endTransaction();
        }

    }

    /**
     * Exact lookup by number, nation id and contact id with no is_in_address condition, the same
     * three columns commitContactInfo uses as the row key.
     */
    public ContactInfo searchContact(String syncPhoneNumber, String nationCode, int contact){
        ContactInfo contactInfo = null;

        String[] columns = {
                "contact_id",
                "contact_version",
                "user_name",
                "contact_phone_number",
                "sync_phone_number",
                "nation_unique_id",
                "photo_id",
                "is_upload",
                "is_in_address",
                "is_join" };
        Cursor cur = writeDB.query("renewal_contact_info",  columns,
                String.format("%s = ? and %s = ? and %s = ?","sync_phone_number", "nation_unique_id", "contact_id"),
                new String[] {syncPhoneNumber, nationCode, String.valueOf(contact)},
                null, null, null);

        if(cur != null){
            if (cur.moveToNext()) {
                contactInfo = new ContactInfo();
                contactInfo.setContactId(cur.getInt(cur.getColumnIndex("contact_id")));
                contactInfo.setContactVersion(cur.getInt(cur.getColumnIndex("contact_version")));
                contactInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                contactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contact_phone_number")));
                contactInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                contactInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                contactInfo.setPhotoId(cur.getInt(cur.getColumnIndex("photo_id")));
                contactInfo.setIsUpload(cur.getInt(cur.getColumnIndex("is_upload")));
                contactInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                contactInfo.setIsJoin(cur.getInt(cur.getColumnIndex("is_join")));
            }

            cur.close();
        }

        return contactInfo;
    }
    /**
     * Commits each contact inside one outer transaction; a null list is ignored, and items catch
     * their own exceptions, so one failure does not stop the rest.
     */
    public void commitContactInfoList(ArrayList<ContactInfo> contactInfoList){
        if(contactInfoList == null)
            return;

        // Opened unconditionally: this batch owns its transaction and calls each item with the
        // flag off.
        writeDB.beginTransaction();

        try{
            for(ContactInfo cInfo : contactInfoList)
                commitContactInfo(cInfo, false);

            writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            writeDB.endTransaction();
        }
    }

    /**
     * Inserts or updates one contact keyed by number, nation id and contact id, then updates the
     * friend with that number, if any, so its address flag, shown name and shown number follow the
     * contact.
     */
    public void commitContactInfo(ContactInfo contactInfo, boolean isTransactionLook){
        if(contactInfo == null)
            return;

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{

            // Existence is checked on all three key columns, so the same number under a new
            // contact id is inserted as a new row.
            ContactInfo searchContactInfo = searchContact(contactInfo.getSyncPhoneNumber(), contactInfo.getNationUniqueId(), contactInfo.getContactId());
            ContentValues values = getInsertContactContent(contactInfo);

            if(searchContactInfo == null){
                writeDB.insert("renewal_contact_info", null, values);
            }else{
                writeDB.update("renewal_contact_info", values, String.format("%s = ? and %s = ? and %s = ? ", "sync_phone_number", "nation_unique_id", "contact_id"),
                        new String[] {contactInfo.getSyncPhoneNumber(), contactInfo.getNationUniqueId(), String.valueOf(contactInfo.getContactId())});
            }

            //커밋할 컨텍트를 갖는 친구가 있다면, 유저명과, 친구 테이블에 contact_in 플레그 변경
            FRelationInfo fRelationInfo = searchFriend(contactInfo.getSyncPhoneNumber(), contactInfo.getNationUniqueId());
            // The friend is found by number and nation id only; when several friends match, one in
            // scan order is changed.
            if(fRelationInfo != null){
                fRelationInfo.setIsInAddress(contactInfo.getIsInAddress());
                // is_in_address 2 reverts the friend to its synced number and nick name; any other
                // value takes the contact's data. Example: a contact with is_in_address 1, user
                // name "X" and contact number "Y" sets the friend's user name to "X" and display
                // number to "Y".
                if(contactInfo.getIsInAddress() == 2){
                    fRelationInfo.setDisplayPhoneNumber(fRelationInfo.getSyncPhoneNumber());
                    fRelationInfo.setUserName(fRelationInfo.getNickName());
                }else{
                    fRelationInfo.setUserName(contactInfo.getUserName());
                    fRelationInfo.setDisplayPhoneNumber(contactInfo.getContactPhoneNumber());
                }

                //user_name 컬럼에는 save name 값을 저장함
                ContentValues fValues = new ContentValues();
                fValues.put("is_in_address", fRelationInfo.getIsInAddress());
                // Only these three columns are written, so the friend's other columns, update_date
                // included, keep their stored values.
                fValues.put("user_name", fRelationInfo.getSaveName());
                fValues.put("display_phone_number", fRelationInfo.getDisplayPhoneNumber());

                writeDB.update("renewal_friend_info", fValues, String.format("%s = ?", "auth_id"), new String[]{fRelationInfo.getAuthId()});
                // The map is refreshed from the row just written, read through writeDB.
                updateRelationMap(fRelationInfo.getAuthId());
            }

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * Commits each map value in its own transaction, with no outer one, so entries already
     * committed stay committed if a later one fails; null or empty maps are ignored. Keys are not
     * used beyond lookup, and order follows the map's key iteration.
     */
    public void commitContactInfoMap(Map<String, ContactInfo> contactInfoMap){
        if((contactInfoMap == null) || (contactInfoMap.size() == 0))
            return;

        try{

            for(String key : contactInfoMap.keySet()){
                commitContactInfo(contactInfoMap.get(key), true);
            }

        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }
    }

    /**
     * Sets is_upload to 1 for every contact row sharing each item's number and nation id,
     * regardless of contact id, matching getNotUploadContactList, which returns one entry per such
     * pair. Runs in one transaction; null or empty lists are ignored.
     */
    public void commitContactInfoIsUpload(List<ContactInfo> contactInfoList){
        if((contactInfoList == null) || (contactInfoList.size() == 0))
            return;

        writeDB.beginTransaction();

        try{
            // One ContentValues object serves every update, since only the WHERE arguments change
            // between items.
            ContentValues values = new ContentValues();
            values.put("is_upload", 1);
            for(int i = 0; i < contactInfoList.size(); i++) {
                ContactInfo contactInfo = contactInfoList.get(i);
                writeDB.update("renewal_contact_info", values, String.format("%s = ? and %s = ?", "sync_phone_number", "nation_unique_id"), new String[]{contactInfo.getSyncPhoneNumber(), contactInfo.getNationUniqueId()});
            }
            writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            writeDB.endTransaction();
        }
    }
    /**
     * Returns friends with is_delete 2, relation_state other than 3 and is_be_friend 1, sorted by
     * save name ignoring case and read through readDB. The list is created up front, so the result
     * is never null.
     */
    public List<FRelationInfo> getBeFRelationInfo(){
        List<FRelationInfo> list = new ArrayList<>();
        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level"};

        String where = String.format("%s = ? and %s != ? and %s = ?", "is_delete", "relation_state", "is_be_friend");
        String[] value = new String[]{
                String.valueOf(2),
                String.valueOf(3),
                String.valueOf(1)};

        Cursor cur = readDB.query("renewal_friend_info", columns, where, value, null, null, "save_name COLLATE NOCASE");

        if(cur != null){
            while (cur.moveToNext()) {
                FRelationInfo fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));

                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setsaveName(context.getString(R.string.cm_unknown));
                }

                list.add(fRelationInfo);
            }

            cur.close();
        }
        return list;
    }


    /**
     * Returns friend rows filtered by any combination of is_delete, is_block and is_hide, where -1
     * means that column is not filtered, restricted to relation_state 3 when isFriend is 1; any
     * other isFriend adds no condition. Rows with admin_level above 0 are dropped in every case.
     */
    public List<FRelationInfo> getFRelationInfoList(int isDelete,int isBlock,int isHide,int isFriend){
        List<FRelationInfo> list = new ArrayList<>();
        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level"};

        // When every filter is -1 and isFriend is not 1, where and value stay null and the query
        // returns every row.
        String where = null;
        String[] value = null;
        // The three-column case is tested first, so each later branch is reached only when the
        // remaining filters are -1. Example: (2, -1, 1, 1) fails the first two tests and matches
        // the is_delete-and-is_hide branch, giving "is_delete = ? and is_hide = ? and
        // relation_state = ?" with arguments "2", "1", "3".
        if((isDelete != -1) && (isBlock != -1) && (isHide != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ? and %s = ? and %s = ?", "is_delete", "is_block", "is_hide", "relation_state");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isBlock), String.valueOf(isHide),  String.valueOf(3)};
            }else{
                where = String.format("%s = ? and %s = ? and %s = ?", "is_delete", "is_block", "is_hide");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isBlock), String.valueOf(isHide)};
            }
        }else if((isDelete != -1) && (isBlock != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ? and %s = ?", "is_delete", "is_block", "relation_state");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isBlock),  String.valueOf(3)};
            }else{
                where = String.format("%s = ? and %s = ?", "is_delete", "is_block");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isBlock)};
            }
        }else if((isDelete != -1) && (isHide != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ? and %s = ?", "is_delete", "is_hide", "relation_state");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isHide),  String.valueOf(3)};
            }else{
                where = String.format("%s = ? and %s = ?", "is_delete", "is_hide");
                value = new String[]{String.valueOf(isDelete), String.valueOf(isHide)};
            }
        }else if((isBlock != -1) && (isHide != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ? and %s = ?", "is_block", "is_hide", "relation_state");
                value = new String[]{String.valueOf(isBlock), String.valueOf(isHide),  String.valueOf(3)};
            }else{
                where = String.format("%s = ? and %s = ?", "is_block", "is_hide");
                value = new String[]{String.valueOf(isBlock), String.valueOf(isHide)};
            }
        }else if((isDelete != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ?", "is_delete", "relation_state");
                value = new String[]{String.valueOf(isDelete), String.valueOf(3)};
            }else{
                where = String.format("%s = ?", "is_delete");
                value = new String[]{String.valueOf(isDelete)};
            }
        }else if((isBlock != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ?", "is_block", "relation_state");
                value = new String[]{String.valueOf(isBlock), String.valueOf(3)};
            }else{
                where = String.format("%s = ?", "is_block");
                value = new String[]{String.valueOf(isBlock)};
            }
        }else if((isHide != -1)){
            if(isFriend == 1){
                where = String.format("%s = ? and %s = ?", "is_hide", "relation_state");
                value = new String[]{String.valueOf(isHide),  String.valueOf(3)};
            }else{
                where = String.format("%s = ?", "is_hide");
                value = new String[]{String.valueOf(isHide)};
            }
        }else{
            if(isFriend == 1){
                where = String.format("%s = ?", "relation_state");
                value = new String[]{String.valueOf(3)};
            }
        }


        // Read through readDB, sorted by save name ignoring case.
        Cursor cur = readDB.query("renewal_friend_info", columns, where, value, null, null, "save_name COLLATE NOCASE");

        if(cur != null){
            while (cur.moveToNext()) {
                // Admin rows are dropped here rather than in SQL, so they are excluded whichever
                // branch built the WHERE clause.
                int adminLevel = cur.getInt(cur.getColumnIndex("admin_level"));
                if(adminLevel > 0)
                    continue;

                FRelationInfo fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(adminLevel);

                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setsaveName(context.getString(R.string.cm_unknown));
                }

                list.add(fRelationInfo);
            }

            cur.close();
        }

        return list;
    }

    /**
     * Loads friend rows into the map passed in, not the field, in save-name order, using the same
     * update call and argument as updateRelationMap; deleted rows go in with names replaced by
     * cm_unknown.
     */
    public void setFRelationInfoMap(RelationMap relaionMap){

        String[] columns = {
                "auth_id",
                "user_name",
                "nick_name",
                "save_name",
                "state_message",
                "img_check_sum",
                "is_in_address",
                "is_delete",
                "is_favorites",
                "is_block",
                "is_new",
                "is_hide",
                "is_alarm_off",
                "birth_day",
                "sex",
                "relation_state",
                "invite_state",
                "invite_read_check",
                "home_town",
                "current_location",
                "v_number_1_ctr",
                "v_number_1",
                "v_number_2_ctr",
                "v_number_2",
                "v_number_3_ctr",
                "v_number_3",
                "is_be_friend",
                "sync_phone_number",
                "nation_unique_id",
                "update_date",
                "display_phone_number",
                "last_read_time",
                "last_receive_time",
                "admin_level"};

        // Reads through writeDB with no WHERE clause, so admin rows and deleted rows reach the map
        // too.
        Cursor cur = writeDB.query("renewal_friend_info", columns, null, null, null, null, "save_name COLLATE NOCASE");

        if(cur != null){
            while (cur.moveToNext()) {
                FRelationInfo fRelationInfo = new FRelationInfo();
                fRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
                fRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
                fRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
                fRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));
                fRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
                fRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
                fRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
                fRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                fRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
                fRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
                fRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
                fRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
                fRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                fRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
                fRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
                fRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
                fRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
                fRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
                fRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
                fRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
                fRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
                fRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
                fRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
                fRelationInfo.setUpdatDate(cur.getLong(cur.getColumnIndex("update_date")));
                fRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
                fRelationInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
                fRelationInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
                fRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));

                if(fRelationInfo.getIsDelete() == 1){
                    fRelationInfo.setNickName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setUserName(context.getString(R.string.cm_unknown));
                    fRelationInfo.setsaveName(context.getString(R.string.cm_unknown));
                }

                relaionMap.updateRelaionInfo(fRelationInfo.getAuthId(), 2, fRelationInfo);
            }

            cur.close();
        }
    }
    /**
     * Every row with relation_state 3 and is_new 1 gets is_new 2. The relation map is not
     * refreshed here, so cached entries keep their old is_new until reloaded, for example by
     * setFRelationInfoMap.
     */
    public void updateFRelationInfoReleaseNew(boolean isTransactionLook){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_new", 2);//new 표시를 뺌
            // The relation_state condition means rows with is_new 1 and another relation_state
            // keep their value.
            writeDB.update("renewal_friend_info", values, String.format("%s = ? and %s = ?", "relation_state", "is_new"),
                    new String[]{String.valueOf(3), String.valueOf(1)});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * Same change as updateFRelationInfoReleaseNew limited to one auth id; a row whose
     * relation_state is not 3 or whose is_new is not 1 is left alone, and the relation map is not
     * refreshed.
     */
    public void updateFRelationInfoReleaseNewOnlyOne(boolean isTransactionLook, String id){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("is_new", 2);//new 표시를 뺌
            writeDB.update("renewal_friend_info", values, String.format("%s = ? and %s = ? and %s = ?", "auth_id", "relation_state", "is_new"),
                    new String[]{id, String.valueOf(3), String.valueOf(1)});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }
    /**
     * Sets invite_read_check to 1 on every row with invite_state 4 and invite_read_check 2, which
     * brings getInviteNotReadCount to 0 once committed. The relation map is not refreshed.
     */
    public void updateFRelationInfoInviteReleaseNew(boolean isTransactionLook){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put("invite_read_check", 1);//초대목록 new 표시를 뺌
            writeDB.update("renewal_friend_info", values, String.format("%s = ? and %s = ?", "invite_state", "invite_read_check"),
                    new String[]{String.valueOf(4), String.valueOf(2)});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }


    /**
     * Looks up the city name for a place id in one language; returns an empty string when no row
     * matches, and the first row's name if several do.
     */
    public String getCityName(String uniqueId, String languageCd){
        String name = "";
        String[] columns = {
                "unique_id",
                "city_name" };

        Cursor cur = writeDB.query("renewal_country_place_info",  columns,
                String.format("%s = ? and %s = ?", "unique_id", "language_code"),
                new String[]{uniqueId, languageCd},
                null, null, null);

        if(cur != null){
            // The count check guards the read, so an empty result returns the initial empty string
            // instead of reading from an empty cursor.
            if(cur.getCount() > 0){
                cur.moveToFirst();
                name = cur.getString(cur.getColumnIndex("city_name"));
            }
            cur.close();
        }
        return name;
    }

    /**
     * Updates any of relation_state, is_new and invite_state for one friend, where -1 skips that
     * column, then refreshes the relation map inside the transaction.
     */
    public void updateFRelationState(boolean isTransactionLook, String authId, int isNew, int relationState, int  inviteState){

        if(isTransactionLook)
            writeDB.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            if(relationState != -1)
                values.put("relation_state", relationState);

            if(isNew != -1)
                values.put("is_new", isNew);

            if(inviteState != -1)
                values.put("invite_state", inviteState);

            // If all three arguments are -1 the values are empty; SQLiteDatabase.update throws
            // IllegalArgumentException for empty values, which is caught and logged, the map
            // refresh is skipped and, with the flag on, the transaction rolls back.
            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{authId});
            updateRelationMap(authId);
            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * Builds one entry per stored contact whose is_in_address is not 2, in contact user-name
     * order. A contact matching a cached friend whose is_delete is 2 yields a copy of that friend
     * carrying the contact's name; any other contact yields a bare entry with number, nation id,
     * address flag and name.
     */
    public List<FRelationInfo> getContactRelationList(RelationMap relationMap){
        List<FRelationInfo> resultList = new ArrayList<>();
        // Friends come from the map passed in, not the field; no friend query is made against the
        // database.
        List<FRelationInfo> friendList = relationMap.getFRelationAllList();
        Map<String, FRelationInfo> checkMap = new HashMap<>();

        for(int i = 0; i < friendList.size(); i++){
            FRelationInfo fInfo = friendList.get(i);
            // Key example: nation id "N1" and synced number "555" give "N1_555". Friends sharing a
            // key overwrite each other, so the last one in the map's list is kept.
            String str = String.format("%s_%s", fInfo.getNationUniqueId(), fInfo.getSyncPhoneNumber());
            checkMap.put(str, fInfo);
        }

        List<ContactInfo> cList = getContactListAll();
        for(int i = 0; i < cList.size(); i++){

            ContactInfo cInfo = cList.get(i);
            // Removing in place shifts later items down one slot, so i is stepped back before the
            // loop increments it. Example: for [A, B, C] where only B has is_in_address 2, B is
            // removed at i = 1, i becomes 0, then 1 again, which now holds C.
            if(cInfo.getIsInAddress() == 2){
                cList.remove(i);
                i--;
                continue;
            }

            FRelationInfo fInfo = null;
            String str = String.format("%s_%s", cInfo.getNationUniqueId(), cInfo.getSyncPhoneNumber());
            // A matching friend whose is_delete is not 2 is handled like no friend at all and gets
            // the bare entry.
            if(checkMap.containsKey(str) && (checkMap.get(str).getIsDelete() == 2)){
                fInfo= new FRelationInfo();
                // The rename is applied to the new object, not to the cached friend in the map.
                fInfo.copyData(checkMap.get(str));
                fInfo.setUserName(cInfo.getUserName());
                resultList.add(fInfo);
            }else{
                // Bare entries get only the five fields set here; no auth id is assigned.
                fInfo= new FRelationInfo();
                fInfo.setDisplayPhoneNumber(cInfo.getContactPhoneNumber());
                fInfo.setIsInAddress(cInfo.getIsInAddress());
                fInfo.setNationUniqueId(cInfo.getNationUniqueId());
                fInfo.setSyncPhoneNumber(cInfo.getSyncPhoneNumber());
                fInfo.setUserName(cInfo.getUserName());
                resultList.add(fInfo);
            }

        }

        return resultList;
    }



    /**
     * Counts friends with is_hide 1, is_block 2, relation_state 3 and is_delete 2 through readDB.
     * The last value is an int formatted by %s, which produces the same text "2" as the other
     * arguments.
     */
    public int getHideFRelationCount(){
        int count = 0;
        Cursor cur = readDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s and %s = %s and %s = %s and %s = %s ", "auth_id", "renewal_friend_info",
                "is_hide", String.valueOf(1),
                "is_block", String.valueOf(2),
                "relation_state", String.valueOf(3),
                "is_delete", 2), null);

        if(cur != null){
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }

    /**
     * Counts friends with is_block 1, relation_state 3 and is_delete 2, with no is_hide condition,
     * so hidden blocked friends are counted too.
     */
    public int getBlockFRelationCount(){
        int count = 0;
        Cursor cur = readDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s and %s = %s and %s = %s", "auth_id", "renewal_friend_info",
                "is_block", String.valueOf(1),
                "relation_state", String.valueOf(3),
                "is_delete", 2), null);

        if(cur != null){
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
        }
        return count;
    }

    /**
     * Advances a friend's last read and last receive times, never moving either backwards, and
     * returns whether any was newer. The comparison uses the cached entry in the relation map
     * field, which is updated in place; the table is written only with the columns that advanced.
     */
    public boolean commitLastMessageTime(boolean isTransactionLook, String friendId, long lastReadTime, long lastReceiveTime) {

        boolean isUpdate = false;

        if(isTransactionLook)
            writeDB.beginTransaction();


        try{
            // A friend missing from the map makes the method return false without writing, even if
            // the table has a row for it. With a null map field the call throws, which is logged,
            // and false is returned.
            FRelationInfo fRelationInfo = relationMap.getFRelationInfo(friendId);
            ContentValues values = new ContentValues();
            if(fRelationInfo != null) {
                // Example: cached read 100 and receive 200, called with 150 and 150: read becomes
                // 150, receive stays 200, only last_read_time is written and the result is true.
                if (fRelationInfo.getLastReadTime() < lastReadTime) {
                    fRelationInfo.setLastReadTime(lastReadTime);
                    values.put("last_read_time", lastReadTime);
                    isUpdate = true;
                }

                if (fRelationInfo.getLastReceiveTime() < lastReceiveTime) {
                    fRelationInfo.setLastReceiveTime(lastReceiveTime);
                    values.put("last_receive_time", lastReceiveTime);
                    isUpdate = true;
                }
            }

            if(isUpdate)
                writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{friendId});

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }


        // The result reflects the comparison, not the write: it stays true even if the update then
        // throws and is rolled back, and the cached times have already advanced by then.
        return isUpdate;
    }

    /**
     * Sets is_favorites for one auth id and refreshes the relation map inside the transaction, so
     * the map sees the new value before commit.
     */
    public void updateIsFavorite(boolean isTransactionLook, String relationId, int isFavorite) {

        if(isTransactionLook)
            writeDB.beginTransaction();


        try{

            ContentValues values = new ContentValues();
            values.put("is_favorites", isFavorite);

            writeDB.update("renewal_friend_info", values, String.format("%s = ?", "auth_id"), new String[]{relationId});
            updateRelationMap(relationId);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("OV_TALK", e.toString(), e);
        }finally {
            if(isTransactionLook)
                writeDB.endTransaction();
        }
    }

}
