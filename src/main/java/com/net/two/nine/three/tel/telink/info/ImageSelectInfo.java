/*
 * Parcelable description of a selected image, made of a thumbnail path, an original path, and the
 * thumbnail width and height. All four are strings that start empty and are private, so they are
 * reached through getter and setter pairs. writeToParcel writes thumbPath, oriPath, thumbWidth and
 * thumbHeight, and the Parcel constructor reads the same four in that order. Adding a field means
 * editing both in step.
 */
package com.net.two.nine.three.tel.telink.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Select Image Data
 */
public class ImageSelectInfo implements Parcelable{

	private String thumbPath	= "";
	private String oriPath	= "";
	private String thumbWidth	= "";
	private String thumbHeight	= "";
	
	public ImageSelectInfo(){}
	
	public static final Parcelable.Creator<ImageSelectInfo> CREATOR = new Parcelable.Creator<ImageSelectInfo>() {
		@Override
		public ImageSelectInfo createFromParcel(Parcel in) {
			return new ImageSelectInfo(in);
		}

		@Override
		public ImageSelectInfo[] newArray(int size) {
			return new ImageSelectInfo[size];
		}
	};
	
	/**
	 * Called through CREATOR. A field set to null before writing reads back as null, not as the
	 * empty default.
	 */
	public ImageSelectInfo(Parcel in){
		thumbPath	= in.readString();
		oriPath	= in.readString();
		thumbWidth	= in.readString();	
		thumbHeight	= in.readString();	
	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	
	public String getOriPath() {
		return oriPath;
	}
	
	public void setOriPath(String oriPath) {
		this.oriPath = oriPath;
	}
	
	public String getThumbWidth() {
		return thumbWidth;
	}
	
	public void setThumbWidth(String thumbWidth) {
		this.thumbWidth = thumbWidth;
	}
	
	public String getThumbHeight() {
		return thumbHeight;
	}
	
	public void setThumbHeight(String thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbPath);
		dest.writeString(oriPath);
		dest.writeString(thumbWidth);
		dest.writeString(thumbHeight);
	}

}
