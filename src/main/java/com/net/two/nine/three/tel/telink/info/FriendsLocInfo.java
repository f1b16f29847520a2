/*
 * Parcelable record of a uniqueId plus a list of FriendsLanguageInfo entries. writeToParcel writes
 * the id and then the list, and the Parcel constructor, reached through CREATOR, reads them in the
 * same order.
 */
package com.net.two.nine.three.tel.telink.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FriendsLocInfo implements Parcelable{
	
	public String uniqueId = "";
	public List<FriendsLanguageInfo> languageList = new ArrayList<FriendsLanguageInfo>();

	public FriendsLocInfo(){}
	
	public FriendsLocInfo(Parcel in){
		uniqueId = in.readString();
		// Appends to the empty list made by the field initializer; each element is rebuilt through
		// FriendsLanguageInfo's CREATOR, found with this class's loader.
		in.readList(languageList, FriendsLocInfo.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<FriendsLocInfo> CREATOR = new Parcelable.Creator<FriendsLocInfo>() {
		@Override
		public FriendsLocInfo createFromParcel(Parcel in) {
			return new FriendsLocInfo(in);
		}

		@Override
		public FriendsLocInfo[] newArray(int size) {
			return new FriendsLocInfo[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uniqueId);
		dest.writeList(languageList);
	}
}
