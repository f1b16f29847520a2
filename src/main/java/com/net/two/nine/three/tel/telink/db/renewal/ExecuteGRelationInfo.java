/*
 * Stores groups, their member rows and per-user group message rows in a local SQLite database, and
 * keeps a RelationMap in step with the group table. Writes go through writeDB; most writers take
 * an isTransactionLook flag that opens and commits their own transaction when true, and when false
 * run inside a transaction the caller already holds, as commitGRelationInfoList does for each
 * group it passes on. Most single-group writes end by calling updateRelationMap, which re-reads
 * the row through searchGRelationInfo, member list included, and hands it to the map. Member lists
 * come from joining membership rows with friend rows and are decorated through
 * ExecuteFRelationInfo, which group syncs also use to push state to chat-room records. Write
 * methods catch and log any exception raised inside their try block instead of rethrowing it.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteGRelationInfo {

	/**
	 * Connection for every insert, update, delete and transaction here; several lookups also query
	 * it, so when they run inside an open transaction they see rows this class has written but not
	 * yet committed.
	 */
	private SQLiteDatabase writeDB;
	/**
	 * Used only for plain reads: the filtered group list, the member join and the two count
	 * queries.
	 */
	private SQLiteDatabase readDB;
	/**
	 * Supplies friend lookups, place details for members and chat-room receive updates;
	 * getGUserRelations and the chat-room step of commitGRelationInfo call it with no null check.
	 */
	private ExecuteFRelationInfo excuteFRelation;
	/**
	 * The map that updateRelationMap refreshes; when it is null, updateRelationMap does nothing.
	 */
	private RelationMap relationMap;
	/**
	 * Image cache folder, resolved once in the constructor; commitGRelationInfo appends the group
	 * id, or the id plus "_ori", directly to it to name the cached files it deletes.
	 */
	private String cacheDir;
	private Context context;

	/**
	 * The cache path is derived once from the context; the other collaborators are kept as given.
	 * The chat-room helper is not a constructor argument and has to be supplied through
	 * setExecuteChatRoomInfo.
	 */
	public ExecuteGRelationInfo(SQLiteDatabase writeDB, SQLiteDatabase readDB, Context context, ExecuteFRelationInfo excuteFRelation, RelationMap relationMap) {
		this.writeDB = writeDB;
		this.readDB = readDB;
		cacheDir = FileIOUtil.getDefaultDiskCachePath(context, "friend");
		this.context = context;
		this.excuteFRelation = excuteFRelation;
		this.relationMap = relationMap;
	}

	/**
	 * Used by commitGRelationInfo to rename the chat room of a stored group whose is_super is 2;
	 * if it was never set, the exception there is caught and logged, and the rest of that commit,
	 * including the map refresh, is skipped.
	 */
	private ExecuteChatRoomInfo excuteChatRoom;

	public void setExecuteChatRoomInfo(ExecuteChatRoomInfo excuteChatRoom) {
		this.excuteChatRoom = excuteChatRoom;
	}

	/**
	 * Maps all sixteen stored group columns from the model; commitGRelationInfo uses it for both
	 * insert and update, so an update overwrites every one of them, notice and master included,
	 * with what the incoming object holds. The member count and member list are derived on read
	 * and are not stored.
	 */
	private ContentValues getInsertGRelationContent(GRelationInfo gRelationInfo) {

		ContentValues values = new ContentValues();
		values.put("group_id", gRelationInfo.getGroupId());
		values.put("state_message", gRelationInfo.getStateMessage());
		values.put("group_name", gRelationInfo.getGroupName());
		values.put("img_check_sum", gRelationInfo.getImgCheckSum());
		values.put("master_id", gRelationInfo.getMasterId());
		values.put("is_block", gRelationInfo.getIsBlock());
		values.put("is_new", gRelationInfo.getIsNew());
		values.put("is_alarm_off", gRelationInfo.getIsAlarmOff());
		values.put("is_delete", gRelationInfo.getIsDelete());
		values.put("is_favorites", gRelationInfo.getIsFavorites());
		values.put("is_super", gRelationInfo.getIsSuper());
		values.put("is_invite", gRelationInfo.getIsInvite());
		values.put("notice", gRelationInfo.getNotice());
		values.put("is_hide", gRelationInfo.getIsHide());
		values.put("notice_sender", gRelationInfo.getNoticeSender());
		values.put("notice_time", gRelationInfo.getNoticeTime());
		return values;

	}

	/**
	 * Only the four membership columns are written; the profile fields a member object carries
	 * come from the friend table when read and are not stored here.
	 */
	private ContentValues getInsertGUserRelationContent(GUserRelationInfo gUserRelationInfo) {
		ContentValues values = new ContentValues();
		values.put("group_id", gUserRelationInfo.getGroupId());
		values.put("auth_id", gUserRelationInfo.getAuthId());
		values.put("is_block", gUserRelationInfo.getIsBlock());
		values.put("is_invite", gUserRelationInfo.getIsInvite());
		return values;
	}

	/**
	 * Returns groups whose is_delete and is_block equal the given values, and whose is_favorites
	 * equals isFav unless isFav is -1, sorted by name ignoring case. Each group gets a member
	 * count from a correlated subquery and its member list from getGUserRelations, so one extra
	 * query runs per row. On any exception the error is logged and the list built so far, possibly
	 * empty, is returned.
	 */
	public List<GRelationInfo> getGRelationInfoList(int isDelete, int isBlock, int isFav) {

		List<GRelationInfo> list = new ArrayList<GRelationInfo>();
		writeDB.beginTransaction();
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("group_id");
			sb.append(",");
			sb.append("state_message");
			sb.append(",");
			sb.append("group_name");
			sb.append(",");
			sb.append("img_check_sum");
			sb.append(",");
			sb.append("master_id");
			sb.append(",");
			sb.append("is_block");
			sb.append(",");
			sb.append("is_new");
			sb.append(",");
			sb.append("is_alarm_off");
			sb.append(",");
			sb.append("is_delete");
			sb.append(",");
			sb.append("is_favorites");
			sb.append(",");
			sb.append("is_super");
			sb.append(",");
			sb.append("is_invite");
			sb.append(",");
			sb.append("notice");
			sb.append(",");
			sb.append("is_hide");
			sb.append(",");
			sb.append("notice_sender");
			sb.append(",");
			sb.append("notice_time");
			sb.append(",");

			// The count covers every membership row of the group, while getGUserRelations lists
			// only members that also have a friend row, so this count can be larger than the
			// member list.
			sb.append("( SELECT COUNT( GU.");
			sb.append("group_id");
			sb.append(" ) FROM ");
			sb.append("renewal_group_user_info");
			sb.append(" GU WHERE GU.");
			sb.append("group_id");
			sb.append(" = G.");
			sb.append("group_id");
			sb.append(" ) as g_user_count");

			sb.append(" FROM ");
			sb.append("renewal_group_info");
			sb.append(" G ");
			sb.append(" WHERE ");
			sb.append("is_delete");
			sb.append(" = ");
			// Values are written straight into the SQL in quotes; for example (2, 1, -1) yields
			// WHERE is_delete = '2' and is_block = '1' with no favorites clause.
			sb.append("'" + isDelete + "'");
			sb.append(" and ");
			sb.append("is_block");
			sb.append(" = ");
			sb.append("'" + isBlock + "'");

			// -1 is the marker for not filtering on favorites at all.
			if(isFav != -1) {
				sb.append(" and ");
				sb.append("is_favorites");
				sb.append(" = ");
				sb.append("'" + isFav + "'");
			}

			sb.append(" order by group_name COLLATE NOCASE");
			Cursor cur = readDB.rawQuery(sb.toString(), null);
			if (cur != null) {
				while (cur.moveToNext()) {
					int isSuper = cur.getInt(cur.getColumnIndex("is_super"));

					GRelationInfo gRelationInfo = new GRelationInfo();
					gRelationInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
					gRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
					gRelationInfo.setGroupName(cur.getString(cur.getColumnIndex("group_name")));
					gRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
					gRelationInfo.setMasterId(cur.getString(cur.getColumnIndex("master_id")));
					gRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
					gRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
					gRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
					gRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
					gRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
					gRelationInfo.setGroupUserCount(cur.getInt(cur.getColumnIndex("g_user_count")));
					gRelationInfo.setIsSuper(isSuper);
					gRelationInfo.setIsInvite(cur.getInt(cur.getColumnIndex("is_invite")));
					gRelationInfo.setNotice(cur.getString(cur.getColumnIndex("notice")));
					gRelationInfo.setGroupUsers(getGUserRelations(gRelationInfo.getGroupId()));
					gRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
					gRelationInfo.setNoticeSender(cur.getString(cur.getColumnIndex("notice_sender")));
					gRelationInfo.setNoticeTime(cur.getLong(cur.getColumnIndex("notice_time")));

					list.add(gRelationInfo);
				}
				cur.close();
			}
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			// Runs on every path, so the transaction begun above is closed even when the query
			// throws.
			writeDB.endTransaction();
		}

		return list;
	}

	/**
	 * Loads every group row with no filter and pushes each into the map passed in, which is the
	 * parameter and not the field, keyed by group id. Rows are built exactly as in
	 * getGRelationInfoList, member lists included; if an exception stops the loop, groups already
	 * pushed stay in the map.
	 */
	public void setGRelationInfoMap(RelationMap relationMap) {

		writeDB.beginTransaction();
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("group_id");
			sb.append(",");
			sb.append("state_message");
			sb.append(",");
			sb.append("group_name");
			sb.append(",");
			sb.append("img_check_sum");
			sb.append(",");
			sb.append("master_id");
			sb.append(",");
			sb.append("is_block");
			sb.append(",");
			sb.append("is_new");
			sb.append(",");
			sb.append("is_alarm_off");
			sb.append(",");
			sb.append("is_delete");
			sb.append(",");
			sb.append("is_favorites");
			sb.append(",");
			sb.append("is_super");
			sb.append(",");
			sb.append("is_invite");
			sb.append(",");
			sb.append("notice");
			sb.append(",");
			sb.append("is_hide");
			sb.append(",");
			sb.append("notice_sender");
			sb.append(",");
			sb.append("notice_time");
			sb.append(",");

			sb.append("( SELECT COUNT( GU.");
			sb.append("group_id");
			sb.append(" ) FROM ");
			sb.append("renewal_group_user_info");
			sb.append(" GU WHERE GU.");
			sb.append("group_id");
			sb.append(" = G.");
			sb.append("group_id");
			sb.append(" ) as g_user_count");

			sb.append(" FROM ");
			sb.append("renewal_group_info");
			sb.append(" G ");

			sb.append(" order by group_name COLLATE NOCASE");
			Cursor cur = writeDB.rawQuery(sb.toString(), null);
			if (cur != null) {
				while (cur.moveToNext()) {
					int isSuper = cur.getInt(cur.getColumnIndex("is_super"));

					GRelationInfo gRelationInfo = new GRelationInfo();
					gRelationInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
					gRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
					gRelationInfo.setGroupName(cur.getString(cur.getColumnIndex("group_name")));
					gRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
					gRelationInfo.setMasterId(cur.getString(cur.getColumnIndex("master_id")));
					gRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
					gRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
					gRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
					gRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
					gRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
					gRelationInfo.setGroupUserCount(cur.getInt(cur.getColumnIndex("g_user_count")));
					gRelationInfo.setIsSuper(isSuper);
					gRelationInfo.setIsInvite(cur.getInt(cur.getColumnIndex("is_invite")));
					gRelationInfo.setNotice(cur.getString(cur.getColumnIndex("notice")));
					gRelationInfo.setGroupUsers(getGUserRelations(gRelationInfo.getGroupId()));
					gRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
					gRelationInfo.setNoticeSender(cur.getString(cur.getColumnIndex("notice_sender")));
					gRelationInfo.setNoticeTime(cur.getLong(cur.getColumnIndex("notice_time")));

					// The second argument is passed as 1 here, the same value updateRelationMap
					// uses.
					relationMap.updateRelaionInfo(gRelationInfo.getGroupId(), 1, gRelationInfo);
				}
				cur.close();
			}
			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}

	/**
	 * Looks up one group by id through writeDB and returns null when no row matches, which is what
	 * updateRelationMap passes on once a group has been deleted. Only the first row is read.
	 * String.valueOf turns a null id into the text "null", which is then bound as the search
	 * value.
	 */
	public GRelationInfo searchGRelationInfo(String groupId) {

		GRelationInfo gRelationInfo = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("group_id");
		sb.append(",");
		sb.append("state_message");
		sb.append(",");
		sb.append("group_name");
		sb.append(",");
		sb.append("img_check_sum");
		sb.append(",");
		sb.append("master_id");
		sb.append(",");
		sb.append("is_block");
		sb.append(",");
		sb.append("is_new");
		sb.append(",");
		sb.append("is_alarm_off");
		sb.append(",");
		sb.append("is_delete");
		sb.append(",");
		sb.append("is_favorites");
		sb.append(",");
		sb.append("is_super");
		sb.append(",");
		sb.append("is_invite");
		sb.append(",");
		sb.append("notice");
		sb.append(",");
		sb.append("is_hide");
		sb.append(",");
		sb.append("notice_sender");
		sb.append(",");
		sb.append("notice_time");
		sb.append(",");

		sb.append("( SELECT COUNT( GU.");
		sb.append("group_id");
		sb.append(" ) FROM ");
		sb.append("renewal_group_user_info");
		sb.append(" GU WHERE GU.");
		sb.append("group_id");
		sb.append(" = G.");
		sb.append("group_id");
		sb.append(" ) as g_user_count");

		sb.append(" FROM ");
		sb.append("renewal_group_info");
		sb.append(" G ");
		sb.append(" WHERE ");
		sb.append("group_id");
		sb.append(" = ");
		sb.append("?");
		Cursor cur = writeDB.rawQuery(sb.toString(), new String[]{ String.valueOf(groupId) });
		if (cur != null) {
			if (cur.moveToNext()) {
				int isSuper = cur.getInt(cur.getColumnIndex("is_super"));

				gRelationInfo = new GRelationInfo();
				gRelationInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
				gRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
				gRelationInfo.setGroupName(cur.getString(cur.getColumnIndex("group_name")));
				gRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
				gRelationInfo.setMasterId(cur.getString(cur.getColumnIndex("master_id")));
				gRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
				gRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
				gRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
				gRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
				gRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
				gRelationInfo.setGroupUserCount(cur.getInt(cur.getColumnIndex("g_user_count")));
				gRelationInfo.setIsSuper(isSuper);
				gRelationInfo.setIsInvite(cur.getInt(cur.getColumnIndex("is_invite")));
				gRelationInfo.setNotice(cur.getString(cur.getColumnIndex("notice")));
				gRelationInfo.setIsHide(cur.getInt(cur.getColumnIndex("is_hide")));
				gRelationInfo.setNoticeSender(cur.getString(cur.getColumnIndex("notice_sender")));
				gRelationInfo.setNoticeTime(cur.getLong(cur.getColumnIndex("notice_time")));
				// The member list is loaded after all scalar columns are read, through a separate
				// join query.
				gRelationInfo.setGroupUsers(getGUserRelations(gRelationInfo.getGroupId()));

			}
			cur.close();
		}

		return gRelationInfo;
	}

	/**
	 * Re-reads one group, member list included, and hands it to the map under the group id; the
	 * single-group writes call it after their SQL so the map reflects the row just written. When
	 * the row no longer exists, null is passed.
	 */
	public void updateRelationMap(String relationId) {

		if(relationMap != null) {

			GRelationInfo info = searchGRelationInfo(relationId);
			relationMap.updateRelaionInfo(relationId, 1, info);
		}
	}

	/**
	 * Updates name and status text and optionally the image checksum. isImgUp deletes both cached
	 * image files and sets the checksum to "1"; isImgDel sets it to "0". If both flags are true,
	 * "0" is stored, because the later put on the same key replaces the earlier one. The context
	 * parameter, not the field, locates the cache here.
	 */
	public void updateGroup(boolean isImgDel, boolean isImgUp, Context context, String groupId, String gName, String gStateName) {

		writeDB.beginTransaction();
		try {

			ContentValues values = new ContentValues();

			if(isImgUp) {
				// Same folder name as the constructor uses for cacheDir, so these deletes target
				// the same cached images that commitGRelationInfo manages.
				String path = FileIOUtil.getDefaultDiskCachePath(context, "friend");
				FileIOUtil.deleteFile(path, groupId);
				FileIOUtil.deleteFile(path, groupId + "_ori");
				values.put("img_check_sum", "1");
			}

			if(isImgDel) {
				values.put("img_check_sum", "0");
			}

			values.put("group_name", gName);
			values.put("state_message", gStateName);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);

			writeDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			writeDB.endTransaction();
		}
	}

	/**
	 * Lists a group's members from an inner join of membership rows with friend rows on auth_id,
	 * sorted by user name ignoring case. Members with no friend row do not appear; a group with no
	 * matching rows yields an empty list, never null.
	 */
	public List<GUserRelationInfo> getGUserRelations(String groupId) {

		List<GUserRelationInfo> groupUsers = new ArrayList<GUserRelationInfo>();

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT f.");
		sb.append("auth_id");
		sb.append(", f.");
		sb.append("user_name");
		sb.append(", f.");
		sb.append("nick_name");
		sb.append(", f.");
		sb.append("state_message");
		sb.append(", f.");
		sb.append("img_check_sum");
		sb.append(", ");
		sb.append("f.");
		sb.append("is_in_address");
		sb.append(", f.");
		sb.append("is_delete");
		sb.append(", f.");
		sb.append("is_favorites");
		sb.append(", f.");
		sb.append("is_new");
		sb.append(", ");
		sb.append("f.");
		sb.append("is_alarm_off");
		sb.append(", f.");
		sb.append("birth_day");
		sb.append(", f.");
		sb.append("sex");
		sb.append(", f.");
		sb.append("relation_state");
		sb.append(", f.");
		sb.append("invite_state");
		sb.append(", ");
		sb.append("f.");
		sb.append("invite_read_check");
		sb.append(", f.");
		sb.append("home_town");
		sb.append(", f.");
		sb.append("current_location");
		sb.append(", ");

		sb.append("f.");
		sb.append("v_number_1_ctr");
		sb.append(", ");
		sb.append("f.");
		sb.append("v_number_1");
		sb.append(", ");
		sb.append("f.");
		sb.append("v_number_2_ctr");
		sb.append(", ");
		sb.append("f.");
		sb.append("v_number_2");
		sb.append(", ");
		sb.append("f.");
		sb.append("v_number_3_ctr");
		sb.append(", ");
		sb.append("f.");
		sb.append("v_number_3");
		sb.append(", ");

		sb.append("f.");
		sb.append("is_be_friend");
		sb.append(", ");
		sb.append("f.");
		sb.append("display_phone_number");
		sb.append(", ");
		sb.append("f.");
		sb.append("sync_phone_number");
		sb.append(", ");

		sb.append("f.");
		sb.append("nation_unique_id");
		sb.append(", ");

		sb.append("f.");
		sb.append("admin_level");
		sb.append(", ");
		sb.append("f.");
		sb.append("save_name");
		sb.append(", ");

		// Only the membership table supplies is_block and is_invite, so the column lookups for
		// those names below read membership values, while state_message, img_check_sum and
		// is_delete come from the friend row.
		sb.append("gu.");
		sb.append("is_block");
		sb.append(", ");
		sb.append("gu.");
		sb.append("is_invite");

		sb.append(" FROM ");
		sb.append("renewal_group_user_info");
		sb.append(" gu, ");
		sb.append("renewal_friend_info");
		sb.append(" f WHERE gu.");
		sb.append("auth_id");
		sb.append(" = f.");
		sb.append("auth_id");
		sb.append(" and gu.");
		sb.append("group_id");
		sb.append(" = ");
		sb.append("?");
		sb.append(" ORDER BY f.");
		sb.append("user_name");
		sb.append(" COLLATE NOCASE");
		Cursor cur = readDB.rawQuery(sb.toString(), new String[]{ String.valueOf(groupId) });
		if (cur != null) {
			while (cur.moveToNext()) {

				GUserRelationInfo gUserRelationInfo = new GUserRelationInfo();
				gUserRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
				gUserRelationInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
				gUserRelationInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
				gUserRelationInfo.setStateMessage(cur.getString(cur.getColumnIndex("state_message")));
				gUserRelationInfo.setImgCheckSum(cur.getString(cur.getColumnIndex("img_check_sum")));
				gUserRelationInfo.setIsInAddress(cur.getInt(cur.getColumnIndex("is_in_address")));
				gUserRelationInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
				gUserRelationInfo.setIsFavorites(cur.getInt(cur.getColumnIndex("is_favorites")));
				gUserRelationInfo.setIsBlock(cur.getInt(cur.getColumnIndex("is_block")));
				gUserRelationInfo.setIsNew(cur.getInt(cur.getColumnIndex("is_new")));
				gUserRelationInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
				gUserRelationInfo.setBirthDay(cur.getString(cur.getColumnIndex("birth_day")));
				gUserRelationInfo.setSex(cur.getInt(cur.getColumnIndex("sex")));
				gUserRelationInfo.setRelationState(cur.getInt(cur.getColumnIndex("relation_state")));
				gUserRelationInfo.setInviteState(cur.getInt(cur.getColumnIndex("invite_state")));
				gUserRelationInfo.setInviteReadCheck(cur.getInt(cur.getColumnIndex("invite_read_check")));
				gUserRelationInfo.setHomeTown(cur.getString(cur.getColumnIndex("home_town")));
				gUserRelationInfo.setCurrentLocation(cur.getString(cur.getColumnIndex("current_location")));
				gUserRelationInfo.setIsBeFriend(cur.getInt(cur.getColumnIndex("is_be_friend")));
				gUserRelationInfo.setSyncPhoneNumber(cur.getString(cur.getColumnIndex("sync_phone_number")));
				gUserRelationInfo.setNationUniqueId(cur.getString(cur.getColumnIndex("nation_unique_id")));
				gUserRelationInfo.setDisplayPhoneNumber(cur.getString(cur.getColumnIndex("display_phone_number")));
				gUserRelationInfo.setIsInvite(cur.getInt(cur.getColumnIndex("is_invite")));
				gUserRelationInfo.setAdminLevel(cur.getInt(cur.getColumnIndex("admin_level")));
				gUserRelationInfo.setsaveName(cur.getString(cur.getColumnIndex("save_name")));

				// A friend row with is_delete 1 keeps its place in the list, but both of its names
				// are replaced with the localized unknown label.
				if(gUserRelationInfo.getIsDelete() == 1) {
					gUserRelationInfo.setNickName(context.getString(R.string.cm_unknown));
					gUserRelationInfo.setUserName(context.getString(R.string.cm_unknown));
				}

				// Home town and current location are each resolved to place details through the
				// friend helper, once per member.
				gUserRelationInfo.setHomeTownDetail(excuteFRelation.getCountryPlaceInfo(gUserRelationInfo.getHomeTown()));
				gUserRelationInfo.setCurLocDetail(excuteFRelation.getCountryPlaceInfo(gUserRelationInfo.getCurrentLocation()));

				groupUsers.add(gUserRelationInfo);
			}
			cur.close();
		}

		return groupUsers;
	}

	/**
	 * Existence probe for one membership row; the result carries only group id and auth id, or is
	 * null when nothing matches.
	 */
	public GUserRelationInfo existGUserRelationInfo(String groupId, String authId) {

		GUserRelationInfo gUserRelationInfo = null;
		String[] columns = { "group_id", "auth_id" };
		Cursor cur = writeDB.query("renewal_group_user_info", columns, String.format("%s = ? and %s = ?", "group_id", "auth_id"), new String[]{groupId, authId},
				null, null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				gUserRelationInfo = new GUserRelationInfo();
				gUserRelationInfo.setAuthId(cur.getString(cur.getColumnIndex("auth_id")));
				gUserRelationInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
			}
			cur.close();
		}

		return gUserRelationInfo;
	}

	/**
	 * Upserts a membership row keyed by group id and auth id: probe first, insert when missing,
	 * otherwise overwrite the four columns. Null input does nothing. With isTransactionLook false
	 * no transaction is opened or closed here, so the caller's transaction decides the commit;
	 * commitGRelationInfo calls it that way.
	 */
	public void commitGUserRelationInfo(GUserRelationInfo gUserRelationInfo, boolean isTransactionLook) {

		if (gUserRelationInfo != null) {

			if(isTransactionLook)
				writeDB.beginTransaction();

			try {

				GUserRelationInfo existGUser = existGUserRelationInfo(gUserRelationInfo.getGroupId(), gUserRelationInfo.getAuthId());
				ContentValues values = getInsertGUserRelationContent(gUserRelationInfo);
				if (existGUser == null)
					writeDB.insert("renewal_group_user_info", null, values);
				else
					writeDB.update("renewal_group_user_info", values, String.format("%s = ? and %s = ?", "group_id", "auth_id"), new String[]{gUserRelationInfo.getGroupId(), gUserRelationInfo.getAuthId()});

				updateRelationMap(gUserRelationInfo.getGroupId());

				if(isTransactionLook)
					writeDB.setTransactionSuccessful();

			} catch (Exception e) {

				Log.e("OV_TALK", e.toString(), e);

			} finally {

				if(isTransactionLook)
					writeDB.endTransaction();

			}
		}
	}

	/**
	 * Writes the invite state both to the group row and to the current user's membership row, then
	 * sets the chat-room receive info to 2 when state is 2 and to 1 for any other state; for
	 * example state 3 passes 1.
	 */
	public void commitGroupInviteState(String groupId, String myId, int state, boolean isTransactionLook) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_invite", state);
			String query = String.format("%s = ?", "group_id");
			writeDB.update("renewal_group_info", values, query, new String[]{groupId});

			ContentValues groupUserValues = new ContentValues();
			groupUserValues.put("is_invite", state);
			writeDB.update("renewal_group_user_info", groupUserValues, String.format("%s = ? and %s = ?", "group_id", "auth_id"), new String[]{groupId, myId});

			if(state == 2) {
				excuteFRelation.updateChatRoomReceiveInfo(false, groupId, 1, 2, -1);
			} else {
				excuteFRelation.updateChatRoomReceiveInfo(false, groupId, 1, 1, -1);
			}

			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Removes the group row, all its member rows and all its message rows. A null id returns
	 * before any transaction starts. The map refresh afterwards passes null, since the row is gone
	 * by then.
	 */
	public void deleteGroup(String groupId, boolean isTransactionLook) {

		if (groupId == null)
			return;

		if(isTransactionLook)
			writeDB.beginTransaction();
		try {

			writeDB.delete("renewal_group_info", String.format("%s = ?", "group_id"), new String[]{groupId});
			writeDB.delete("renewal_group_user_info", String.format("%s = ?", "group_id"), new String[]{groupId});
			writeDB.delete("renewal_group_message_info", String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();
		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Clears only member rows and leaves the group row in place; commitGRelationInfo calls it with
	 * false to rebuild a member list inside its own transaction.
	 */
	private void deleteGroupUsers(String groupId, boolean isTransactionLook) {

		if (groupId == null)
			return;

		if(isTransactionLook)
			writeDB.beginTransaction();
		try {

			writeDB.delete("renewal_group_user_info", String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();
		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Sets only is_delete; the group row and its member rows stay in the table.
	 */
	public void updateDeleteGRelationInfo(boolean isTransactionLook, String groupId, int isDelete) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

				ContentValues values = new ContentValues();
				values.put("is_delete", isDelete);
				String query = String.format("%s = ?", "group_id");
				writeDB.update("renewal_group_info", values, query, new String[]{groupId});
				updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Sets only is_alarm_off for one group and refreshes the map.
	 */
	public void updateIsAlertOff(boolean isTransactionLook, String groupId, int isAlarmOff) throws Exception {

		if(isTransactionLook)
			writeDB.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put("is_alarm_off", isAlarmOff);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {
			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Sets only is_block for one group and refreshes the map.
	 */
	public void updateIsBlock(boolean isTransactionLook, String groupId, int isBlock) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_block", isBlock);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();
		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if (isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Syncs one incoming group. The stored row is read before anything changes, so its is_new,
	 * is_hide, checksum and is_super are the prior values. Incoming is_delete 1 only clears member
	 * rows; any other value rebuilds them and recomputes is_delete. The group then ends either
	 * with is_delete 1 and is removed, or is updated when already stored and inserted when new.
	 * Members with no friend row are recorded in notExistFriend.
	 */
	public void commitGRelationInfo(GRelationInfo gRelationInfo, boolean isTransactionLook, Map<String, String> notExistFriend) {

		if (gRelationInfo != null) {

			if(isTransactionLook)
				writeDB.beginTransaction();
			try {

				GRelationInfo existgRelationInfo = searchGRelationInfo(gRelationInfo.getGroupId());
				// The current user's id comes from private shared preferences; a member matching
				// it drives the is_delete and is_block values below.
				String myAuthId = context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("USER_ID_TELINK2", "");

				if (gRelationInfo.getIsDelete() != 1) {

					// Existing member rows are cleared first so members absent from the incoming
					// list do not remain.
					deleteGroupUsers(gRelationInfo.getGroupId(), false);
					// The group counts as deleted unless the current user is among its members
					gRelationInfo.setIsDelete(1);

					// Example: members A, B and the current user end with is_delete 2 and the
					// group's is_block copied from the user's member entry; members A and B alone
					// leave is_delete at 1, and the group is deleted below. The member list must
					// be non-null on this path.
					for (int i = 0; i < gRelationInfo.getGroupUsers().size(); i++) {

						GUserRelationInfo gUser = gRelationInfo.getGroupUsers().get(i);
						gUser.setGroupId(gRelationInfo.getGroupId());

						if (excuteFRelation != null) {
							FRelationInfo fRelationInfo = excuteFRelation.searchFriend(gUser.getAuthId());
							if (fRelationInfo == null) {
								// Key and value are both the auth id, so a member missing from the
								// friend table is reported once even if it appears in several
								// groups.
								if(notExistFriend != null) {
									notExistFriend.put(gUser.getAuthId(), gUser.getAuthId());
								}
							}
						}

						if (gUser.getAuthId().equals(myAuthId)) {
							gRelationInfo.setIsBlock(gUser.getIsBlock());
							gRelationInfo.setIsDelete(2);
						}

						// Passing false makes the member write join the transaction already open
						// here or in the caller.
						commitGUserRelationInfo(gUser, false);
					}
				} else {
					deleteGroupUsers(gRelationInfo.getGroupId(), false);
				}

				// Receive info gets the group's own is_delete when is_super is 1 or is_invite is
				// 2, and 1 otherwise; for example is_super 2, is_invite 1 and is_delete 2 passes
				// 1.
				if (gRelationInfo.getIsSuper() == 1) {
					excuteFRelation.updateChatRoomReceiveInfo(false, gRelationInfo.getGroupId(), 1, gRelationInfo.getIsDelete(), gRelationInfo.getIsAlarmOff());
				} else if (gRelationInfo.getIsInvite() == 2) {
					excuteFRelation.updateChatRoomReceiveInfo(false, gRelationInfo.getGroupId(), 1, gRelationInfo.getIsDelete(), gRelationInfo.getIsAlarmOff());
				} else {
					excuteFRelation.updateChatRoomReceiveInfo(false, gRelationInfo.getGroupId(), 1, 1, gRelationInfo.getIsAlarmOff());
				}

				// A group still marked 1 after the member loop loses its group, member and message
				// rows instead of being stored.
				if (gRelationInfo.getIsDelete() == 1) {
					deleteGroup(gRelationInfo.getGroupId(), false);
					deleteGroupUsers(gRelationInfo.getGroupId(), false);
				} else {
					if (existgRelationInfo != null) {
						// Cached images are deleted only when both checksums are non-empty and
						// differ; an empty checksum on either side keeps the files.
						if (!TextUtils.isEmpty(existgRelationInfo.getImgCheckSum()) && !TextUtils.isEmpty(gRelationInfo.getImgCheckSum())) {
							if (!existgRelationInfo.getImgCheckSum().equals(gRelationInfo.getImgCheckSum())) {
								FileIOUtil.deleteFile(String.format("%s%s%s", cacheDir, existgRelationInfo.getGroupId(), "_ori"));
								FileIOUtil.deleteFile(String.format("%s%s", cacheDir, existgRelationInfo.getGroupId()));
							}
						}

						// The locally stored is_new and is_hide replace the incoming values, so a
						// sync keeps those flags as they were.
						gRelationInfo.setIsNew(existgRelationInfo.getIsNew());
						gRelationInfo.setIsHide(existgRelationInfo.getIsHide());
						ContentValues values = getInsertGRelationContent(gRelationInfo);
						writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{gRelationInfo.getGroupId()});

						// The rename decision uses the stored is_super, not the incoming one.
						if (existgRelationInfo.getIsSuper() == 2)
							excuteChatRoom.updateChatRoomName(true, gRelationInfo.getGroupId(), 1, gRelationInfo.getGroupName());

					} else {
						// A new group is inserted with the incoming values as they stand after the
						// member loop.
						ContentValues values = getInsertGRelationContent(gRelationInfo);
						writeDB.insert("renewal_group_info", null, values);
					}

				}
				// Also runs for a deleted group, in which case the map receives null.
				updateRelationMap(gRelationInfo.getGroupId());

				if(isTransactionLook)
					writeDB.setTransactionSuccessful();
			} catch (Exception e) {

				Log.e("OV_TALK", e.toString(), e);

			} finally {

				if(isTransactionLook)
					writeDB.endTransaction();
			}
		}
	}

	/**
	 * Removes one member row by group and auth id, then refreshes the map so the group's member
	 * list drops that user.
	 */
	public void deleteGroupUser(boolean isTransactionLook, String authId, String groupId) {

		if(isTransactionLook)
			writeDB.beginTransaction();
		try {

			writeDB.delete("renewal_group_user_info", String.format("%s = ? and %s = ?", "group_id", "auth_id"), new String[]{groupId, authId});
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Sets notice text, sender and time together in one update, then refreshes the map.
	 */
	public void updateGroupNotice(boolean isTransactionLook, String groupId, String notice, String sender, long regDate) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("notice", notice);
			values.put("notice_sender", sender);
			values.put("notice_time", regDate);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{ String.valueOf(groupId) });
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Sets only master_id for one group and refreshes the map.
	 */
	public void updateGroupMaster(boolean isTransactionLook, String groupId, String masterId) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("master_id", masterId);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{ String.valueOf(groupId) });
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Syncs a batch of groups inside one transaction; each is committed with false so all share
	 * it. Because commitGRelationInfo catches its own exceptions, a failing group does not stop
	 * later ones. Returns null for null or empty input, otherwise the distinct auth ids of members
	 * without friend rows, in HashMap order.
	 */
	public ArrayList<String> commitGRelationInfoList(List<GRelationInfo> gRelationInfoList) {

		ArrayList<String> notExistFrieldList = null;
		if(gRelationInfoList != null && gRelationInfoList.size() != 0) {

			Map<String, String> notExistFriend = new HashMap<String, String>();

			writeDB.beginTransaction();

			try {

				for (int i = 0; i < gRelationInfoList.size(); i++) {
					commitGRelationInfo(gRelationInfoList.get(i), false, notExistFriend);
				}
				writeDB.setTransactionSuccessful();

			} catch (Exception e) {

				Log.e("OV_TALK", e.toString(), e);

			} finally {

				writeDB.endTransaction();

			}
			// Built after the transaction has ended, from every id collected during the loop, so
			// it is empty rather than null when all members were known.
			notExistFrieldList = new ArrayList<String>(notExistFriend.values());
		}
		return notExistFrieldList;
	}

	/**
	 * Turns every is_new value of 1 into 2 across all groups; the map is not refreshed here.
	 */
	public void updateGRelationInfoReleaseNew(boolean isTransactionLook) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_new", 2);
			writeDB.update("renewal_group_info", values, String.format("%s = ? ", "is_new"), new String[]{String.valueOf(1)});

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Same change limited to one group, and only when its is_new is currently 1; the map is not
	 * refreshed here.
	 */
	public void updateGRelationInfoReleaseNewOnlyOne(boolean isTransactionLook, String id) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_new", 2);
			writeDB.update("renewal_group_info", values, String.format("%s = ? and %s = ?", "group_id", "is_new"), new String[]{id, String.valueOf(1)});

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}

	}

	/**
	 * Counts groups with is_new 1, is_delete 2, is_super 2 and is_invite other than 3, with the
	 * values written straight into the SQL. COUNT always returns exactly one row, so moving to the
	 * first row and reading column 0 gives the number; a null cursor leaves 0.
	 */
	public int getNewGroupCount() {

		int count = 0;
		Cursor cur = readDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE  %s = %s and %s = %s and %s = %s and %s != %s", "group_id", "renewal_group_info", "is_new", String.valueOf(1), "is_delete", String.valueOf(2), "is_super", String.valueOf(2), "is_invite", String.valueOf(3)), null);
		if (cur != null) {
			cur.moveToFirst();
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}

	/**
	 * Builds a text report of groups with is_new 1, is_delete 2 and is_super 2, one line per row
	 * with its name and invite state, numbered from 1 with the counter placed directly before the
	 * label. Returns an empty string when nothing matches.
	 */
	public String testNewGroupList() {

		String[] columns = { "group_id",
				"group_name",
				"is_invite" };

		Cursor cur = writeDB.query("renewal_group_info", columns,
				String.format("%s = ? and %s = ? and %s = ?", "is_new", "is_delete", "is_super"),
				new String[] { String.valueOf(1), String.valueOf(2), String.valueOf(2) },
				null, null, null);

		String listMsg = "";
		int count = 0;
		if (cur != null) {
			while (cur.moveToNext()) {

				count++;

				listMsg += count + "group nick : " + cur.getString(cur.getColumnIndex("group_name")) +
						"|| invite state : " + cur.getInt(cur.getColumnIndex("is_invite")) + "\n";

			}
			cur.close();
		}

		return listMsg;

	}

	/**
	 * Counts groups with is_block 1 and is_delete 2; the single COUNT row is read the same way as
	 * in getNewGroupCount.
	 */
	public int getBlockGRelationCount() {

		int count = 0;
		Cursor cur = readDB.rawQuery(String.format("SELECT COUNT( %s ) FROM %s WHERE %s = %s and %s = %s",
				"group_id",
				"renewal_group_info",
				"is_block",
				String.valueOf(1),
				"is_delete",
				2), null);

		if (cur != null) {
			cur.moveToFirst();
			count = cur.getInt(0);
			cur.close();
		}
		return count;
	}

	/**
	 * Sets only is_hide for one group and refreshes the map.
	 */
	public void updateIsHide(boolean isTransactionLook, String groupId, int isHide) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_hide", isHide);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}

	}

	/**
	 * Sets only is_favorites for one group and refreshes the map.
	 */
	public void updateIsFavorite(boolean isTransactionLook, String groupId, int isFav) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("is_favorites", isFav);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}

	}

	/**
	 * Stores the checksum as given and refreshes the map; unlike updateGroup it deletes no cached
	 * image files.
	 */
	public void updateCheckSum(boolean isTransactionLook, String groupId, String checkSum) {
		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("img_check_sum", checkSum);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{groupId});
			updateRelationMap(groupId);
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Sets only group_name for one group and refreshes the map.
	 */
	public void updateGroupName(boolean isTransactionLook, String groupId, String gName) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("group_name", gName);
			writeDB.update("renewal_group_info", values, String.format("%s = ?", "group_id"), new String[]{ String.valueOf(groupId) });
			updateRelationMap(groupId);

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}

	/**
	 * Exact match on group, user and reg_date, with stateTime bound as its decimal text; returns
	 * the first match or null. commitGroupMessageInfo relies on it to avoid duplicate rows.
	 */
	public GUserMessageInfo searchGroupMessageInfo(String group, String userId, long stateTime) {

		GUserMessageInfo gUserMessageInfo = null;
		String[] columns = { "seq",
				"group_id",
				"user_id",
				"msg_type",
				"reg_date",
				"last_receive_time",
				"last_read_time" };

		Cursor cur = writeDB.query("renewal_group_message_info", columns, String.format("%s = ? and %s = ? and %s = ?", "group_id", "user_id", "reg_date"),
				new String[] { group, userId, stateTime + "" }, null, null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				gUserMessageInfo = new GUserMessageInfo();
				gUserMessageInfo.setSeq(cur.getInt(cur.getColumnIndex("seq")));
				gUserMessageInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
				gUserMessageInfo.setUserId(cur.getString(cur.getColumnIndex("user_id")));
				gUserMessageInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
				gUserMessageInfo.setRegDate(cur.getLong(cur.getColumnIndex("reg_date")));
				gUserMessageInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
				gUserMessageInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
			}
			cur.close();
		}
		return gUserMessageInfo;
	}

	/**
	 * All message rows of one group, ordered by seq ascending; an empty list when there are none.
	 */
	public List<GUserMessageInfo> getGroupMessageInfo(String group) {

		List<GUserMessageInfo> gUserMessageList = new ArrayList<GUserMessageInfo>();
		String[] columns = { "seq",
				"group_id",
				"user_id",
				"msg_type",
				"reg_date",
				"last_receive_time",
				"last_read_time" };

		Cursor cur = writeDB.query("renewal_group_message_info", columns, String.format("%s = ?", "group_id"),
				new String[] { group }, null, null, "seq asc");
		if (cur != null) {
			while (cur.moveToNext()) {
				GUserMessageInfo gUserMessageInfo = new GUserMessageInfo();
				gUserMessageInfo.setSeq(cur.getInt(cur.getColumnIndex("seq")));
				gUserMessageInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
				gUserMessageInfo.setUserId(cur.getString(cur.getColumnIndex("user_id")));
				gUserMessageInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
				gUserMessageInfo.setRegDate(cur.getLong(cur.getColumnIndex("reg_date")));
				gUserMessageInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
				gUserMessageInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
				gUserMessageList.add(gUserMessageInfo);
			}
			cur.close();
		}
		return gUserMessageList;
	}

	/**
	 * First row for the group and user whatever its reg_date; there is no ORDER BY, so which of
	 * several rows comes back is not fixed.
	 */
	public GUserMessageInfo searchGroupMessageInfo(String group, String userId) {

		GUserMessageInfo gUserMessageInfo = null;
		String[] columns = { "seq",
				"group_id",
				"user_id",
				"msg_type",
				"reg_date",
				"last_receive_time",
				"last_read_time" };

		Cursor cur = writeDB.query("renewal_group_message_info", columns, String.format("%s = ? and %s = ?", "group_id", "user_id"),
				new String[] { group, userId }, null, null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				gUserMessageInfo = new GUserMessageInfo();
				gUserMessageInfo.setSeq(cur.getInt(cur.getColumnIndex("seq")));
				gUserMessageInfo.setGroupId(cur.getString(cur.getColumnIndex("group_id")));
				gUserMessageInfo.setUserId(cur.getString(cur.getColumnIndex("user_id")));
				gUserMessageInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
				gUserMessageInfo.setRegDate(cur.getLong(cur.getColumnIndex("reg_date")));
				gUserMessageInfo.setLastReadTime(cur.getLong(cur.getColumnIndex("last_read_time")));
				gUserMessageInfo.setLastReceiveTime(cur.getLong(cur.getColumnIndex("last_receive_time")));
			}
			cur.close();
		}
		return gUserMessageInfo;
	}

	/**
	 * Inserts a message row only when no row has the same group, user and reg_date, so repeated
	 * calls with the same values add nothing. New rows start with both time columns at -1.
	 */
	public void commitGroupMessageInfo(boolean isTransactionLook, String groupId, String userId, long stateTime, int msgType) {

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			GUserMessageInfo gUserMessageInfo = searchGroupMessageInfo(groupId, userId, stateTime);
			if (gUserMessageInfo == null) {
				ContentValues values = new ContentValues();
				values.put("group_id", groupId);
				values.put("user_id", userId);
				values.put("msg_type", msgType);
				values.put("reg_date", stateTime);
				values.put("last_receive_time", -1);
				values.put("last_read_time", -1);
				writeDB.insert("renewal_group_message_info", null, values);
			}
			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();
		}
	}

	/**
	 * Records last read and last receive times for a group and user, where -1 means no value
	 * given. When both are -1 it returns before opening any transaction. When no row exists yet,
	 * one is inserted with msg_type 11 and reg_date -1; the update that follows then writes the
	 * given times to every row of that group and user. Example: (500, -1) sets last_read_time to
	 * 500 and leaves last_receive_time unchanged.
	 */
	public void commitGroupMessageTimeInfo(boolean isTransactionLook, String groupId, String userId, long lastReadTime, long lastReceiveTime) {

		if (lastReadTime == -1 && lastReceiveTime == -1)
			return;

		if(isTransactionLook)
			writeDB.beginTransaction();

		try {

			GUserMessageInfo gUserMessageInfo = searchGroupMessageInfo(groupId, userId);
			if (gUserMessageInfo == null) {
				ContentValues values = new ContentValues();
				values.put("group_id", groupId);
				values.put("user_id", userId);
				values.put("msg_type", 11);
				values.put("reg_date", -1);
				values.put("last_receive_time", lastReceiveTime);
				values.put("last_read_time", lastReadTime);
				writeDB.insert("renewal_group_message_info", null, values);
			}

			// -1 means the time is left unchanged
			ContentValues values = new ContentValues();
			if (lastReadTime != -1L)
				values.put("last_read_time", lastReadTime);
			if (lastReceiveTime != -1L)
				values.put("last_receive_time", lastReceiveTime);
			writeDB.update("renewal_group_message_info", values, String.format("%s = ? and %s = ?", "group_id", "user_id"), new String[] { groupId, userId });

			if(isTransactionLook)
				writeDB.setTransactionSuccessful();

		} catch (Exception e) {

			Log.e("OV_TALK", e.toString(), e);

		} finally {

			if(isTransactionLook)
				writeDB.endTransaction();

		}
	}
}
