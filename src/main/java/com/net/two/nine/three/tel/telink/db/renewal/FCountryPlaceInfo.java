/*
 * Holds an id string and a list of CountryPlaceInfo entries, and carries both across Android
 * Parcels. writeToParcel writes the id and then the list. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, and both sides must keep that order.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FCountryPlaceInfo implements Parcelable {
	private String		uniqueId		= "";

	private List<CountryPlaceInfo> languageList	= new ArrayList<CountryPlaceInfo>();

	public FCountryPlaceInfo() {
	}

	public FCountryPlaceInfo(Parcel in) {
		uniqueId = in.readString();
		// readList appends into the empty list made by the field initializer. It resolves element
		// classes with this class's class loader.
		in.readList(languageList, FCountryPlaceInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uniqueId);
		dest.writeList(languageList);
	}

	public static final Parcelable.Creator<FCountryPlaceInfo>	CREATOR	= new Parcelable.Creator<FCountryPlaceInfo>() {
																			public FCountryPlaceInfo createFromParcel(Parcel in) {
																				return new FCountryPlaceInfo(in);
																			}

																			public FCountryPlaceInfo[] newArray(int size) {
																				return new FCountryPlaceInfo[size];
																			}
																		};

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public List<CountryPlaceInfo> getLanguageList() {
		return languageList;
	}

	public void setLanguageList(List<CountryPlaceInfo> languageList) {
		this.languageList = languageList;
	}
}
