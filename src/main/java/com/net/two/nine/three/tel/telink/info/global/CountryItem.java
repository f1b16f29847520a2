/*
 * Represents one entry of a country list. The six-argument constructor builds a country (iType
 * TYPE_COUNTRY), while the no-argument constructor leaves iType at 0, which equals TYPE_TAG. Items
 * sort by country name and pass between Android components as a Parcelable, so writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.net.two.nine.three.tel.telink.info.global;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryItem implements Comparable<Object>, Parcelable {
	public static final int TYPE_TAG = 0;
	public static final int TYPE_COUNTRY = 1;

	public int iType;
	public String chosung = "";
	public String strUniqueId = "";
	public String strISOCountryCode = "";
	public String strCountryCode = "";
	public String strCountryName = "";
	public String strCapitalName = "";
	public String strGMT = "";

	public CountryItem() {
	}

	public CountryItem(String strUniqueId, String strISOCountryCode, String strCountryCode, String strCountryName,
			String strCapitalName, String strGMT) {
		this.iType = TYPE_COUNTRY;
		this.strUniqueId = strUniqueId;
		this.strISOCountryCode = strISOCountryCode;
		this.strCountryCode = strCountryCode;
		this.strCountryName = strCountryName;
		this.strCapitalName = strCapitalName;
		this.strGMT = strGMT;
	}

	@Override
	public int compareTo(Object another) {
		// Compares only strCountryName, using case-sensitive String ordering, so sorting a list
		// puts items in name order. The argument must be a CountryItem or the cast throws.
		return this.strCountryName.compareTo(((CountryItem) another).strCountryName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// chosung is not written, so a copy read back from a Parcel has chosung empty.
		dest.writeInt(iType);
		dest.writeString(strUniqueId);
		dest.writeString(strISOCountryCode);
		dest.writeString(strCountryCode);
		dest.writeString(strCountryName);
		dest.writeString(strCapitalName);
		dest.writeString(strGMT);
	}

	/**
	 * A static field, found by the framework when unparceling.
	 */
	public static final Parcelable.Creator<CountryItem> CREATOR = new Parcelable.Creator<CountryItem>() {
		@Override
		public CountryItem createFromParcel(Parcel in) {
			return new CountryItem(in);
		}

		@Override
		public CountryItem[] newArray(int size) {
			return new CountryItem[size];
		}
	};

	public CountryItem(Parcel in) {
		iType = in.readInt();
		strUniqueId = in.readString();
		strISOCountryCode = in.readString();
		strCountryCode = in.readString();
		strCountryName = in.readString();
		strCapitalName = in.readString();
		strGMT = in.readString();
	}
}
