/*
 * Names the blog_write_media_data table and its three columns: key seq_id, a temp_id and a path.
 */
package com.net.two.nine.three.tel.telink.db;

public class BlogWriteMediaDataConstants {
    public final static String TABLE_NAME = "blog_write_media_data";
    
    // Table Column Field -----------------
    public final static String COLUMN_SEQ = "seq_id";
    public final static String COLUMN_TEMP_ID = "temp_id";
    public final static String COLUMN_PATH = "path";
    
}
