/*
 * Represents one member of a group: it extends FRelationInfo with a group id, an auth id and
 * per-group block, invite and member flags, and defines the renewal_group_user_info table for
 * them. The table holds only group_id, auth_id, is_block and is_invite, is indexed by group_id,
 * and declares no key. Parcelling writes and reads the FRelationInfo part first and then four
 * fields of its own, so the inherited part must come first on both sides. setFRelationInfoUser
 * copies profile data in from a plain FRelationInfo, and getFRelationInfoUser builds a new
 * FRelationInfo back out of this member.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GUserRelationInfo extends FRelationInfo {
    public static final String TABLE_NAME = "renewal_group_user_info";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_AUTH_ID = "auth_id";
    public static final String COLUMN_IS_BLOCK = "is_block";
    public static final String COLUMN_IS_INVITE = "is_invite";
    // Column name as the DB upgrade names it.
    public static final String IS_INVITE = "is_invite";

    /**
     * getAuthId and getIsBlock here override the inherited ones and return these fields, while
     * super.getAuthId() and super.getIsBlock() still reach FRelationInfo's values; nothing here
     * keeps the two sets equal.
     */
    private String groupId;
    private String authId;
    private int isBlock = 2;
    private int isInvite = 2;
    /**
     * Neither written to the parcel nor given a table column, so an unparcelled member has
     * isMember 2.
     */
    private int isMember = 2;

    /**
     * With no primary key or unique constraint, nothing in the table stops the same group and auth
     * id pair from being stored more than once.
     */
    public static final void createTableGUserRelationInfo(final SQLiteDatabase db) {
        final StringBuffer query = new StringBuffer();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        query.append("( ");
        query.append(String.format("%s TEXT, ", COLUMN_GROUP_ID));
        query.append(String.format("%s TEXT, ", COLUMN_AUTH_ID));
        query.append(String.format("%s TEXT, ", COLUMN_IS_BLOCK));
        query.append(String.format("%s INTEGER ", COLUMN_IS_INVITE));
        query.append(" );");
        db.execSQL(query.toString());

        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_GROUP_ID + "_idx ON " + TABLE_NAME + "(" + COLUMN_GROUP_ID + ")");
    }

    public GUserRelationInfo() {
    }

    // parcelling part
    private GUserRelationInfo(Parcel in) {
        // The inherited fields must be read first because writeToParcel writes them first.
        super(in);

        // The four own fields follow in writeToParcel's order; isMember is not among them.
        this.groupId = in.readString();
        this.authId = in.readString();
        this.isBlock = in.readInt();
        this.isInvite = in.readInt();
    }

    public int getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(int isInvite) {
        this.isInvite = isInvite;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    /**
     * This class's own CREATOR, so readTypedList in GRelationInfo rebuilds each member as a
     * GUserRelationInfo through the private Parcel constructor.
     */
    public static final Parcelable.Creator<GUserRelationInfo> CREATOR = new Parcelable.Creator<GUserRelationInfo>() {
        public GUserRelationInfo createFromParcel(Parcel in) {
            return new GUserRelationInfo(in);
        }

        public GUserRelationInfo[] newArray(int size) {
            return new GUserRelationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, matching the order in which the Parcel constructor
        // reads.
        super.writeToParcel(dest, flags);

        dest.writeString(groupId);
        dest.writeString(authId);
        dest.writeInt(isBlock);
        dest.writeInt(isInvite);
    }

    /**
     * Copies profile fields from ri into the inherited state; authId, both block flags, groupId,
     * isInvite and isMember are left as they were, and the user name is set from ri.getSaveName(),
     * not from ri's user name.
     */
    public void setFRelationInfoUser(FRelationInfo ri) {
        setBirthDay(ri.getBirthDay());
        setCurLocDetail(ri.getCurLocDetail());
        setCurrentLocation(ri.getCurrentLocation());
        setDisplayPhoneNumber(ri.getDisplayPhoneNumber());
        setHomeTown(ri.getHomeTown());
        setHomeTownDetail(ri.getHomeTownDetail());
        setImgCheckSum(ri.getImgCheckSum());
        setInviteReadCheck(ri.getInviteReadCheck());
        setInviteState(ri.getInviteState());
        setInviteTime(ri.getInviteTime());
        setIsAlarmOff(ri.getIsAlarmOff());
        setIsBeFriend(ri.getIsBeFriend());
        setIsDelete(ri.getIsDelete());
        setIsFavorites(ri.getIsFavorites());
        setIsHide(ri.getIsHide());
        setIsInAddress(ri.getIsInAddress());
        setNationUniqueId(ri.getNationUniqueId());
        setNickName(ri.getNickName());
        setRelationState(ri.getRelationState());
        setSex(ri.getSex());
        setStateMessage(ri.getStateMessage());
        setSyncPhoneNumber(ri.getSyncPhoneNumber());
        setUpdatDate(ri.getUpdatDate());
        setUserName(ri.getSaveName());
    }

    /**
     * Returns a new object on each call, filled from this member's inherited state, so changing
     * the result leaves this member unchanged.
     */
    public FRelationInfo getFRelationInfoUser() {
        FRelationInfo rn = new FRelationInfo();
        // A null or empty inherited auth id falls back to this row's own authId.
        if(TextUtils.isEmpty(super.getAuthId())){
            rn.setAuthId(authId);
        }else{
            rn.setAuthId(super.getAuthId());
        }
        rn.setBirthDay(getBirthDay());
        rn.setCurLocDetail(getCurLocDetail());
        rn.setCurrentLocation(getCurrentLocation());
        rn.setDisplayPhoneNumber(getDisplayPhoneNumber());
        rn.setHomeTown(getHomeTown());
        rn.setHomeTownDetail(getHomeTownDetail());
        rn.setImgCheckSum(getImgCheckSum());
        rn.setInviteReadCheck(getInviteReadCheck());
        rn.setInviteState(getInviteState());
        rn.setInviteTime(getInviteTime());
        rn.setIsAlarmOff(getIsAlarmOff());
        rn.setIsBeFriend(getIsBeFriend());
        // Copies the inherited block flag, not this class's group-level isBlock.
        rn.setIsBlock(super.getIsBlock());
        rn.setIsDelete(getIsDelete());
        rn.setIsFavorites(getIsFavorites());
        rn.setIsHide(getIsHide());
        rn.setIsInAddress(getIsInAddress());
        rn.setNationUniqueId(getNationUniqueId());
        rn.setNickName(getNickName());
        rn.setRelationState(getRelationState());
        rn.setSex(getSex());
        rn.setStateMessage(getStateMessage());
        rn.setSyncPhoneNumber(getSyncPhoneNumber());
        rn.setUpdatDate(getUpdatDate());
        rn.setUserName(getUserName());
        rn.setsaveName(getOriSaveName());
        return rn;
    }
}
