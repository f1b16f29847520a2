/*
 * Holds one group chat record from the renewal_group_info table, carries it between Android
 * components as a Parcelable, and derives display data from it and its member list.
 * createTableGRelationInfo defines the table; isHeader, chosung, groupUserCount and groupUsers
 * have no column there, while the parcel carries every field except isHeader and chosung. Members
 * live in groupUsers as GUserRelationInfo objects, which getSortGroupUsers, getSuperGroupInUsers
 * and makeGroupName read to filter members or to build a name from up to four of them. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;

import java.util.ArrayList;
import java.util.List;

public class GRelationInfo implements Parcelable, Cloneable {
    public static final String TABLE_NAME = "renewal_group_info";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_STATE_MESSAGE = "state_message";
    public static final String COLUMN_GROUP_NAME = "group_name";
    public static final String COLUMN_SAVE_NAME = "save_name";
    public static final String COLUMN_IMG_CHECK_SUM = "img_check_sum";
    public static final String COLUMN_MASTER_ID = "master_id";
    public static final String COLUMN_IS_BLOCK = "is_block";
    public static final String COLUMN_IS_NEW = "is_new";
    public static final String COLUMN_IS_ALARM_OFF = "is_alarm_off";
    public static final String COLUMN_IS_DELETE = "is_delete";
    public static final String COLUMN_IS_SUPER = "is_super";
    public static final String COLUMN_IS_INVITE = "is_invite";
    public static final String COLUMN_IS_FAVORITES = "is_favorites";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_NOTICE_SENDER= "notice_sender";
    public static final String COLUMN_NOTICE_TIME= "notice_time";
    public static final String COLUMN_IS_HIDE = "is_hide";
    // Column names as the DB upgrade names them.
    public static final String IS_SUPER = "is_super";
    /**
     * Each of these holds the same string as its COLUMN_ twin, so both spellings address one
     * column; changing one without the other would make them name different columns.
     */
    public static final String IS_INVITE = "is_invite";
    public static final String NOTICE = "notice";
    public static final String IS_HIDE = "is_hide";
    public static final String NOTICE_SENDER = "notice_sender";
    public static final String NOTICE_TIME = "notice_time";

    public String saveName;
    public String groupName;
    /**
     * Starts as an empty string rather than null for objects built by the no-argument constructor.
     */
    public String stateMessage = "";

    /**
     * These defaults hold for objects from the no-argument constructor; the Parcel constructor
     * overwrites every one of them except isHeader and chosung, which keep these values after
     * unparcelling.
     */
    private int isHeader = 2;
    private String chosung = "";
    private String groupId;
    private String masterId;
    private String imgCheckSum;
    private int isBlock = 2;
    private int isNew = 1;
    private int isAlarmOff = 2;
    private int isDelete = 2;
    private int isSuper = 1;
    private int isInvite = 3;
    private int isFavorites = 2;
    private String notice = "";
    private String noticeSender= "";
    private long noticeTime = 0;
    private int isHide = 2;

    /**
     * Set only through setGroupUserCount or the parcel, separately from groupUsers, so it is not
     * recomputed from the list's size.
     */
    private int groupUserCount;
    /**
     * Both constructors replace this null with an empty list, but setGroupUsers can put null back,
     * which is why the member readers below test for it.
     */
    private List<GUserRelationInfo> groupUsers = null;

    /**
     * IF NOT EXISTS makes a repeat call do nothing, so an existing table keeps its old column set
     * and new columns need separate upgrade statements; group_id is the primary key, so each group
     * id has at most one row.
     */
    public static final void createTableGRelationInfo(final SQLiteDatabase db) {
        final StringBuffer query = new StringBuffer();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        query.append("( ");
        query.append(String.format("%s TEXT PRIMARY KEY , ", COLUMN_GROUP_ID));
        query.append(String.format("%s TEXT, ", COLUMN_STATE_MESSAGE));
        query.append(String.format("%s TEXT, ", COLUMN_GROUP_NAME));
        query.append(String.format("%s TEXT, ", COLUMN_SAVE_NAME));
        query.append(String.format("%s TEXT, ", COLUMN_IMG_CHECK_SUM));
        query.append(String.format("%s TEXT, ", COLUMN_MASTER_ID));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_BLOCK));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_NEW));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_ALARM_OFF));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_DELETE));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_SUPER));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_INVITE));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_HIDE));
        query.append(String.format("%s INTEGER, ", COLUMN_IS_FAVORITES));
        query.append(String.format("%s TEXT, ", COLUMN_NOTICE));
        query.append(String.format("%s TEXT, ", COLUMN_NOTICE_SENDER));
        // SQLite gives the declared type LONG numeric affinity because it contains none of the
        // type keywords it looks for; whole-number times are still stored as integers.
        query.append(String.format("%s LONG ", COLUMN_NOTICE_TIME));
        query.append(" );");
        db.execSQL(query.toString());
    }

    /**
     * The wrapper's groupInfo points at this same object, not a copy, so later changes to this
     * group show through it.
     */
    public FRelationInfo getFriendListItem(){
        FRelationInfo friendListItem = new FRelationInfo();
        friendListItem.groupInfo = this;
        return friendListItem;
    }

    public GRelationInfo() {
        groupUsers = new ArrayList<GUserRelationInfo>();
    }

    // parcelling part
    public GRelationInfo(Parcel in) {
        // The list must exist before readTypedList at the end of this constructor fills it.
        groupUsers = new ArrayList<GUserRelationInfo>();

        // Reads in writeToParcel's order, which differs from the column order (isFavorites, then
        // groupUserCount, then isSuper); moving a read or a write on either side shifts every
        // later value.
        this.groupId = in.readString();
        this.stateMessage = in.readString();
        this.groupName = in.readString();
        this.saveName = in.readString();
        this.imgCheckSum = in.readString();
        this.masterId = in.readString();
        this.isBlock = in.readInt();
        this.isNew = in.readInt();
        this.isAlarmOff = in.readInt();
        this.isDelete = in.readInt();
        this.isFavorites = in.readInt();
        this.groupUserCount = in.readInt();
        this.isSuper = in.readInt();
        this.isInvite = in.readInt();
        this.notice = in.readString();
        this.isHide = in.readInt();
        this.noticeSender = in.readString();
        this.noticeTime = in.readLong();
        // GUserRelationInfo.CREATOR makes each member come back as a GUserRelationInfo, with its
        // base-class fields read first.
        in.readTypedList(groupUsers, GUserRelationInfo.CREATOR);
    }

    public int getIsHide(){
        return isHide;
    }

    public void setIsHide(int isHide){
        this.isHide = isHide;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNoticeSender() {
        return noticeSender;
    }

    public void setNoticeSender(String noticeSender) {
        this.noticeSender= noticeSender;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(int isInvite) {
        this.isInvite = isInvite;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public int getIsSuper() {
        return isSuper;
    }

    public void setIsSuper(int isSuper) {
        this.isSuper = isSuper;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getImgCheckSum() {
        return imgCheckSum;
    }

    public void setImgCheckSum(String imgCheckSum) {
        this.imgCheckSum = imgCheckSum;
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

    public int getGroupUserCount() {
        return groupUserCount;
    }

    public void setGroupUserCount(int groupUserCount) {
        this.groupUserCount = groupUserCount;
    }

    public List<GUserRelationInfo> getGroupUsers() {
        return groupUsers;
    }

    /**
     * Returns null when groupUsers is null; otherwise a new list of the members whose save name
     * differs from the localized cm_unknown string, in their original order, leaving groupUsers
     * itself untouched.
     */
    public List<GUserRelationInfo> getSortGroupUsers(Context ctx) {
        if(groupUsers == null){
            return groupUsers;
        }else{
            List<GUserRelationInfo> reSortList = new ArrayList<GUserRelationInfo>();
            ArrayList<GUserRelationInfo> tempUnKnownList = new ArrayList<GUserRelationInfo>();
            for (GUserRelationInfo guinfo : groupUsers) {
                if (guinfo.getSaveName().equals(ctx.getString(R.string.cm_unknown))) {
                    tempUnKnownList.add(guinfo);
                } else {
                    reSortList.add(guinfo);
                }
            }
            return reSortList;
        }
    }

    /**
     * Returns a new list in both branches, empty when groupUsers is null, holding the members
     * whose getIsInvite() is 2 in their stored order.
     */
    public List<GUserRelationInfo> getSuperGroupInUsers(){
        List<GUserRelationInfo> list ;

        if(groupUsers == null){
            list =  new ArrayList<GUserRelationInfo>();
        }else{
            list = new ArrayList<GUserRelationInfo>();
            if (groupUsers!= null) {
                for(GUserRelationInfo guinfo : groupUsers){
                    if(guinfo.getIsInvite() == 2){
                        list.add(guinfo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keeps the given list object itself, so later changes the caller makes to it show here; null
     * is accepted.
     */
    public void setGroupUsers(List<GUserRelationInfo> groupUsers) {
        this.groupUsers = groupUsers;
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

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getSaveName() {
        // An empty or null saveName falls back to groupName, e.g. saveName null and groupName
        // "Team" return "Team".
        return TextUtils.isEmpty(saveName) ? groupName : saveName;
    }

    /**
     * Android needs this static CREATOR to rebuild the object; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GRelationInfo> CREATOR = new Parcelable.Creator<GRelationInfo>() {
        public GRelationInfo createFromParcel(Parcel in) {
            return new GRelationInfo(in);
        }

        public GRelationInfo[] newArray(int size) {
            return new GRelationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads; isHeader and chosung are not
        // written.
        dest.writeString(groupId);
        dest.writeString(stateMessage);
        dest.writeString(groupName);
        dest.writeString(saveName);
        dest.writeString(imgCheckSum);
        dest.writeString(masterId);
        dest.writeInt(isBlock);
        dest.writeInt(isNew);
        dest.writeInt(isAlarmOff);
        dest.writeInt(isDelete);
        dest.writeInt(isFavorites);
        dest.writeInt(groupUserCount);
        dest.writeInt(isSuper);
        dest.writeInt(isInvite);
        dest.writeString(notice);
        dest.writeInt(isHide);
        dest.writeString(noticeSender);
        dest.writeLong(noticeTime);
        // writeTypedList writes the member count and then each member through its own
        // writeToParcel, which readTypedList in the constructor reverses.
        dest.writeTypedList(groupUsers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null group yields the start_manual_title_4 string. Otherwise it joins with ", " the save
     * names of up to four members from getSortGroupUsers, skipping the member whose auth id equals
     * the stored USER_ID_TELINK2 value; members A, me, B, C, D, E give "A, B, C, D" because the
     * skipped entry does not count toward the four.
     */
    public static String makeGroupName(Context context, GRelationInfo groupInfo){
        String groupNames = "";

        if(groupInfo == null){
            groupNames = context.getString(R.string.start_manual_title_4);
        }else{
            SharedPreferences spfTalk = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            String userId = spfTalk.getString("USER_ID_TELINK2", "");

            List<GUserRelationInfo> sortedUsers = groupInfo.getSortGroupUsers(context);
            int tempNameCnt = 0;
            // getSortGroupUsers returns null when groupUsers is null, hence this test before the
            // loop.
            if (sortedUsers != null && sortedUsers.size() > 0) {
                for (GUserRelationInfo guinfo : sortedUsers) {

                    // The current user's own entry is left out and does not raise tempNameCnt.
                    if (guinfo.getAuthId().equals(userId))
                        continue;

                    groupNames += guinfo.getSaveName() + ", ";

                    //group name from at most 4 other members
                    tempNameCnt += 1;

                    if(tempNameCnt == 4){
                        break;
                    }
                }

                // Removes the trailing ", " left after the last appended name.
                if (!TextUtils.isEmpty(groupNames) && groupNames.length() > 2) {
                    groupNames = groupNames.substring(0, groupNames.length() - 2);
                }
            }

            // Reached when the group has no listed members or only the current user, giving the
            // chat_list_no_user string.
            if (TextUtils.isEmpty(groupNames)) {
                groupNames = context.getString(R.string.chat_list_no_user);
            }
        }

        return groupNames;
    }
}
