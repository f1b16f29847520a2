/*
 * Names the language_code_info table, whose columns are language_code, city_name and unique_id; it
 * has no seq column.
 */
package com.net.two.nine.three.tel.telink.db;

public class LanguageListConstants {
	
	public final static String TABLE_NAME = "language_code_info";

	// Table Column Field -----------------
	public final static String COLUMN_LANGUAGE_CODE = "language_code";
	public final static String COLUMN_CITY_NAME = "city_name";
	public final static String COLUMN_UNIQUE_ID = "unique_id";
}
