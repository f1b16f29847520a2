/*
 * Defines a table of city names keyed by unique_id and language code, and a Parcelable holder so
 * one entry can travel inside an Intent or Bundle. The holder writes its three strings to a Parcel
 * in a fixed order and reads them back in that same order, and both sides must stay in step.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

public class CountryPlaceInfo implements Parcelable {

    public static final String TABLE_NAME = "renewal_country_place_info";

    public static final String COLUMN_UNIQUE_ID = "unique_id";
    public static final String COLUMN_LANGUAGE_CODE = "language_code";
    public static final String COLUMN_CITY_NAME = "city_name";

    /**
     * Fields start as empty strings, but a parcel that carries null strings restores them as null.
     */
    private String uniqueId = "";
    private String languageCode = "";
    private String cityName = "";

    public static final void createTableCountryPlaceInfo(SQLiteDatabase db) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_NAME);
        buffer.append("( ");
        // No primary key or unique constraint is declared, so the same unique_id and language code
        // pair can be inserted more than once.
        buffer.append(String.format("%s TEXT, ", COLUMN_UNIQUE_ID));
        buffer.append(String.format("%s TEXT, ", COLUMN_LANGUAGE_CODE));
        buffer.append(String.format("%s TEXT ", COLUMN_CITY_NAME));
        buffer.append(" );");
        db.execSQL(buffer.toString());
        // This index name has no _idx suffix, so it comes out as
        // renewal_country_place_info_unique_id. It is non-unique, so a lookup by unique_id may
        // return several rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+COLUMN_UNIQUE_ID+" ON "+TABLE_NAME+"("+COLUMN_UNIQUE_ID+")");
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(languageCode);
        dest.writeString(cityName);
    }

    public static final Creator<CountryPlaceInfo> CREATOR = new Creator<CountryPlaceInfo>() {

        @Override
        public CountryPlaceInfo createFromParcel(Parcel source) {
            // Builds the object through the no-argument constructor and assigns the private fields
            // directly, reading them in the order writeToParcel wrote them.
            CountryPlaceInfo info = new CountryPlaceInfo();
            info.uniqueId = source.readString();
            info.languageCode = source.readString();
            info.cityName = source.readString();
            return info;
        }

        @Override
        public CountryPlaceInfo[] newArray(int size) {
            return new CountryPlaceInfo[size];
        }
    };

}
