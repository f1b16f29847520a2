/*
 * Names the group_info_user table, whose columns pair a group_id with a user_id and an is_block
 * flag.
 */
package com.net.two.nine.three.tel.telink.db;

public class GroupInfoUserConstants {
    public final static String TABLE_NAME = "group_info_user";

    // Table Column Field -----------------
    public final static String COLUMN_GROUP_ID = "group_id";
    public final static String COLUMN_USER_ID = "user_id";
    public final static String COLUMN_IS_BLOCK = "is_block";
}
