/*
 * Names the service_country table and its columns; GlobalSQLiteOpenHelper creates every column
 * except seq_id as TEXT. service_national_id also appears in service_country_mode, and
 * national_unique_id also appears in rate.
 */
package com.net.two.nine.three.tel.telink.db.global;

public class ServiceCountryConstants {
    public static final String TABLE_NAME = "service_country";
    public static final String COLUMN_SEQ = "seq_id";
    public static final String COLUMN_SERVICE_NATIONAL_ID = "service_national_id";
    public static final String COLUMN_NATIONAL_UNIQUE_ID = "national_unique_id";
    public static final String COLUMN_ACTIVE_CURRENCY_ID = "active_currency_id";
    public static final String COLUMN_LANGUAGE_CODE = "language_code";
    public static final String COLUMN_USE_YN = "use_yn";
}
