/*
 * Names the pin table and its columns for GlobalSQLiteOpenHelper's schema. The constant names
 * differ from the column strings: LIMB and LIME map to remain_basic and remain_extra. Their _sec
 * columns are LONG, while the _amount columns, start_dtm and end_dtm are TEXT.
 */
package com.net.two.nine.three.tel.telink.db.global;

public class PinConstants {
    public static final String TABLE_NAME = "pin";
    public static final String COLUMN_SEQ = "seq_id";
    public static final String COLUMN_PIN_NO ="pin_no";
    public static final String COLUMN_PAY_ID = "pay_id";
    public static final String COLUMN_PRO_ID = "pro_id";
    public static final String COLUMN_PRO_NM = "pro_nm";
    public static final String COLUMN_LIMB_SEC = "remain_basic_sec";
    public static final String COLUMN_LIME_SEC = "remain_extra_sec";
    public static final String COLUMN_LIMB_AMT = "remain_basic_amount";
    public static final String COLUMN_LIME_AMT = "remain_extra_amount";
    public static final String COLUMN_START_DTM = "start_dtm";
    public static final String COLUMN_END_DTM = "end_dtm";
}
