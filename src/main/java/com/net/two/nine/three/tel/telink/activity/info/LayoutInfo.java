/*
 * Carries a fragment together with a layout id and a resource id, and implements Parcelable so the
 * two ids can travel in a Bundle or Intent. Only the two ints are written to the parcel, so an
 * instance rebuilt through CREATOR has a null fragment.
 */
package com.net.two.nine.three.tel.telink.activity.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class LayoutInfo implements Parcelable{
	private Fragment fragment;
	private int layoutId, resourceId;
	
	public LayoutInfo(Fragment fragment, int layoutId, int resourceId){
		this.fragment = fragment;
		this.layoutId = layoutId;
		this.resourceId = resourceId;
	}
	
	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Writes layoutId and then resourceId; the parcel constructor reads them back in this same
	 * order, so the two methods must change together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	     dest.writeInt(layoutId);
	     dest.writeInt(resourceId);
	}
	
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<LayoutInfo> CREATOR
	        = new Parcelable.Creator<LayoutInfo>() {
	    public LayoutInfo createFromParcel(Parcel in) {
	        return new LayoutInfo(in);
	    }

	    public LayoutInfo[] newArray(int size) {
	        return new LayoutInfo[size];
	    }
	};
	
	/**
	 * If the two reads were swapped, the ids would silently trade places, because both are plain
	 * ints.
	 */
	private LayoutInfo(Parcel in) {
		layoutId = in.readInt();
		resourceId = in.readInt();
	}
	

}
