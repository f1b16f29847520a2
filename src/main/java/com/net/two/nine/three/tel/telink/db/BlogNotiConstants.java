/*
 * Names the blog_notification table and its columns as string constants for SQL and ContentValues.
 * The columns hold a user and a group by id and name, a title, a time, a post id, a type, and read
 * and voice flags, with seq_id as key.
 */
package com.net.two.nine.three.tel.telink.db;

public class BlogNotiConstants {
    public final static String TABLE_NAME = "blog_notification";
    
    // Table Column Field -----------------
    public final static String COLUMN_SEQ = "seq_id";
    public final static String COLUMN_USER_ID = "user_id";
    public final static String COLUMN_USER_NAME = "user_name";
    public final static String COLUMN_GROUP_ID = "group_id";
    public final static String COLUMN_GROUP_NAME = "group_name";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_TIME = "time";
    public final static String COLUMN_POST_ID = "post_id";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_IS_READ = "is_read";
    public final static String COLUMN_IS_VOICE = "is_voice";
}
