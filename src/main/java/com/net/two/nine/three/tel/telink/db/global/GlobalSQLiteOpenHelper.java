/*
 * Creates and maintains the global database file at version 1, holding six tables:
 * service_country, service_country_mode, exchange, rate, pin and call_log. onCreate builds each
 * CREATE TABLE statement in one reused StringBuffer from the column names in the matching
 * constants class. It runs that statement, then empties the buffer for the next table. onUpgrade
 * simply runs onCreate again, and every statement uses IF NOT EXISTS, so running it more than once
 * does not fail. SQLiteOpenHelper decides which of the two runs when the file is opened.
 */
package com.net.two.nine.three.tel.telink.db.global;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GlobalSQLiteOpenHelper  extends SQLiteOpenHelper {
    private static final String DB_NAME = "calvivia_global.db";
    /**
     * Raising DB_VERSION makes the next open of an existing file call onUpgrade instead of
     * onCreate.
     */
    private static final int DB_VERSION = 1;
    private static final int DB_0_0_1 = 1;

    public GlobalSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One buffer serves all six statements: each block appends its text, runs it, and the
        // following delete clears it.
        StringBuffer createSql = new StringBuffer();
        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(ServiceCountryConstants.TABLE_NAME);
        createSql.append("( ");
        // INTEGER PRIMARY KEY makes seq_id the rowid alias, and AUTOINCREMENT stops SQLite from
        // reusing the ids of deleted rows; every table here begins with this same key.
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", ServiceCountryConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", ServiceCountryConstants.COLUMN_SERVICE_NATIONAL_ID));
        createSql.append(String.format("%s TEXT, ", ServiceCountryConstants.COLUMN_NATIONAL_UNIQUE_ID));
        createSql.append(String.format("%s TEXT, ", ServiceCountryConstants.COLUMN_ACTIVE_CURRENCY_ID));
        createSql.append(String.format("%s TEXT, ", ServiceCountryConstants.COLUMN_LANGUAGE_CODE));
        // The last column has no trailing comma because SQLite rejects a comma before the closing
        // parenthesis.
        createSql.append(String.format("%s TEXT ", ServiceCountryConstants.COLUMN_USE_YN));
        // For this table the finished text is: CREATE TABLE IF NOT EXISTS service_country( seq_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, service_national_id TEXT, national_unique_id TEXT,
        // active_currency_id TEXT, language_code TEXT, use_yn TEXT  );
        createSql.append(" );");
        db.execSQL(createSql.toString());

        // The buffer must be emptied here. Otherwise the next execSQL would get this statement
        // followed by the next one, and execSQL runs only a single statement.
        createSql.delete(0, createSql.length());

        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(ServiceCountryModeConstants.TABLE_NAME);
        createSql.append("( ");
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", ServiceCountryModeConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", ServiceCountryModeConstants.COLUMN_SERVICE_NATIONAL_ID));
        createSql.append(String.format("%s TEXT, ", ServiceCountryModeConstants.COLUMN_SERVICE_PRODUCT_ID));
        createSql.append(String.format("%s TEXT, ", ServiceCountryModeConstants.COLUMN_CALL_CD));
        createSql.append(String.format("%s TEXT, ", ServiceCountryModeConstants.COLUMN_ROUNDABOUT_WAY));
        createSql.append(String.format("%s TEXT, ", ServiceCountryModeConstants.COLUMN_ROUNDABOUT_WAY_ROAMING));
        createSql.append(String.format("%s TEXT ", ServiceCountryModeConstants.COLUMN_USE_YN));
        createSql.append(" );");
        db.execSQL(createSql.toString());

        createSql.delete(0, createSql.length());

        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(ExchangeConstants.TABLE_NAME);
        createSql.append("( ");
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", ExchangeConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", ExchangeConstants.COLUMN_EXCHANGE_ID));
        createSql.append(String.format("%s TEXT, ", ExchangeConstants.COLUMN_EXCHANGE_RATE));
        createSql.append(String.format("%s TEXT, ", ExchangeConstants.COLUMN_NATION_UNIQUE_ID));
        createSql.append(String.format("%s TEXT, ", ExchangeConstants.COLUMN_EXCHANGE_SYMBOL));
        // LONG is not a SQLite type keyword and matches none of the INT, CHAR, CLOB, TEXT, BLOB,
        // REAL, FLOA or DOUB patterns, so the column gets NUMERIC affinity.
        createSql.append(String.format("%s LONG, ", ExchangeConstants.COLUMN_DECIMAL_PLACE));
        createSql.append(String.format("%s TEXT ", ExchangeConstants.COLUMN_USE_YN));
        createSql.append(" );");
        db.execSQL(createSql.toString());

        createSql.delete(0, createSql.length());

        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(RateConstants.TABLE_NAME);
        createSql.append("( ");
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", RateConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_SUB_CTR));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_LOC_CTR));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_PAY_ID));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_NATIONAL_UNIQUE_ID));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_SERVICE_PRODUCT_ID));
        // Rates are TEXT, so SQL comparisons and ORDER BY treat them as strings: '10' sorts before
        // '9'.
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_LANDLINE_RATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_MOBILE_RATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_IP_RATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_LANLINE_FREE_STATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_MOBILE_FREE_STATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_IP_FREE_STATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_LANLINE_SUBSCRIPTION_STATE));
        createSql.append(String.format("%s TEXT, ", RateConstants.COLUMN_MOBILE_SUBSCRIPTION_STATE));
        createSql.append(String.format("%s TEXT ", RateConstants.COLUMN_USE_YN));
        createSql.append(" );");
        db.execSQL(createSql.toString());

        createSql.delete(0, createSql.length());

        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(PinConstants.TABLE_NAME);
        createSql.append("( ");
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", PinConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_PIN_NO));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_PAY_ID));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_PRO_ID));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_PRO_NM));
        // The two remaining-seconds columns use LONG, so they get NUMERIC affinity like
        // decimal_place; the amount columns stay TEXT.
        createSql.append(String.format("%s LONG, ", PinConstants.COLUMN_LIMB_SEC));
        createSql.append(String.format("%s LONG, ", PinConstants.COLUMN_LIME_SEC));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_LIMB_AMT));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_LIME_AMT));
        createSql.append(String.format("%s TEXT, ", PinConstants.COLUMN_START_DTM));
        createSql.append(String.format("%s TEXT ", PinConstants.COLUMN_END_DTM));
        createSql.append(" );");
        db.execSQL(createSql.toString());

        createSql.delete(0, createSql.length());

        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(CallLogConstants.TABLE_NAME);
        createSql.append("( ");
        createSql.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT, ", CallLogConstants.COLUMN_SEQ));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_F_ID));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_NAME));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_UNIQUE_ID));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_PHONE_NUMBER));
        createSql.append(String.format("%s INTEGER, ", CallLogConstants.COLUMN_CALLING_TYPE));
        createSql.append(String.format("%s INTEGER, ", CallLogConstants.COLUMN_CALL_TYPE));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_DATE));
        createSql.append(String.format("%s INTEGER, ", CallLogConstants.COLUMN_IS_GROUP));
        createSql.append(String.format("%s LONG, ", CallLogConstants.COLUMN_NANO_TIME));
        createSql.append(String.format("%s TEXT, ", CallLogConstants.COLUMN_TIME));
        createSql.append(String.format("%s INTEGER, ", CallLogConstants.COLUMN_IS_VIRTUAL));
        // An insert that leaves read_check out stores 1; other columns given no value get NULL.
        createSql.append(String.format("%s INTEGER DEFAULT 1 ", CallLogConstants.COLUMN_READ_CHECK));
        createSql.append(" );");


        db.execSQL(createSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because every statement uses IF NOT EXISTS, an upgrade adds only the tables that are
        // missing. A table that already exists keeps its old columns, so a column added above
        // reaches only newly created files.
        onCreate(db);
    }
}
