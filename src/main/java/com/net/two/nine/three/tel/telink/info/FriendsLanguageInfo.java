/*
 * Parcelable pair of a language code and a city name, both starting as empty strings.
 * writeToParcel writes languageCode and then cityName, and CREATOR reads them back in that same
 * order into a fresh instance. The two orders must change together, or the fields are swapped on
 * the way back.
 */
package com.net.two.nine.three.tel.telink.info;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendsLanguageInfo implements Parcelable{

	public String languageCode = "";
	public String cityName = "";
	
	public FriendsLanguageInfo(){}
	
	public static final Parcelable.Creator<FriendsLanguageInfo> CREATOR = new Parcelable.Creator<FriendsLanguageInfo>() {
		@Override
		public FriendsLanguageInfo createFromParcel(Parcel in) {
			FriendsLanguageInfo fLngInfo = new FriendsLanguageInfo();
			fLngInfo.languageCode	= in.readString();
			fLngInfo.cityName		= in.readString();
			return fLngInfo;
		}

		@Override
		public FriendsLanguageInfo[] newArray(int size) {
			return new FriendsLanguageInfo[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(languageCode);
		dest.writeString(cityName);
	}
}
