/*
 * Names the group_info table and its columns: key seq, group id, master id, image id, name, alert,
 * state and state name, and delete and new flags.
 */
package com.net.two.nine.three.tel.telink.db;

public class GroupInfoConstants {
    public final static String TABLE_NAME = "group_info";

    // Table Column Field -----------------
    public final static String COLUMN_SEQ = "seq";

    public final static String COLUMN_GROUP_ID = "group_id";
    public final static String COLUMN_GROUP_MASTER_ID = "group_master_id";
    public final static String COLUMN_GROUP_IMAGE_ID = "group_img_id";
    public final static String COLUMN_GROUP_NAME = "group_name";

    public final static String COLUMN_GROUP_ALERT = "group_alert";
    public final static String COLUMN_GROUP_STATE = "group_state";
    public final static String COLUMN_GROUP_STATE_NAME = "group_state_name";
    /**
     * The value is plain is_delete, the same name friend_info and chat_info use, so qualify it
     * with the table name in joins.
     */
    public final static String COLUMN_GROUP_IS_DELETE = "is_delete";
    public final static String COLUMN_GROUP_IS_NEW = "is_new";
}
