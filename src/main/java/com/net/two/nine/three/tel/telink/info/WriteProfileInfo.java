/*
 * Parcelable profile media slot that also carries view references for its list row. Only
 * mediaPath, mediaType, isSelect and index are parcelled, written and read in that order. The
 * views and videoPath are dropped, so an unparcelled copy has them null. The Parcel constructor is
 * private and reached through CREATOR.
 */
package com.net.two.nine.three.tel.telink.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;

public class WriteProfileInfo implements Parcelable{

	public int index = 0;
	public String mediaPath;
	public int mediaType;
	public int isSelect;
	public ILImageView oriImageView = null;	//holder의 뷰 정보를 임시로 기록
	public ProgressBar oriPb = null;
	public LinearLayout oriLLTake = null;
	public Button oriBtnTake = null;
	public Button oriBtnMediaPlay = null;
	
	public ImageView thumbImageView = null;
	public ProgressBar thumbPb = null;
	public String videoPath = null;
	
	public WriteProfileInfo(){}
	
	public static final Parcelable.Creator<WriteProfileInfo> CREATOR = new Parcelable.Creator<WriteProfileInfo>() {
		@Override
		public WriteProfileInfo createFromParcel(Parcel in) {
			return new WriteProfileInfo(in);
		}

		@Override
		public WriteProfileInfo[] newArray(int size) {
			return new WriteProfileInfo[size];
		}
	};

	/**
	 * Field order here must match writeToParcel; index is read last, even though it is declared
	 * first.
	 */
	private WriteProfileInfo(Parcel in) {
		mediaPath	= in.readString();
		mediaType	= in.readInt();
		isSelect	= in.readInt();
		index		= in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mediaPath);
		dest.writeInt(mediaType);
		dest.writeInt(isSelect);
		dest.writeInt(index);
	}
}
