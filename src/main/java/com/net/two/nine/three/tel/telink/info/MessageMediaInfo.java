/*
 * Parcelable media attachment of a message that pairs data fields with the views that show it.
 * Only the data fields cross a Parcel: writeToParcel and readFromParcel handle mediaType,
 * isMyMedia, thumbUrl, oriUrl, fileName, moveFilePath and diskPath in one fixed order. msgId and
 * the TextView, ProgressBar and ILImageView references are not written, so an unparcelled copy has
 * them null.
 */
package com.net.two.nine.three.tel.telink.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;

public class MessageMediaInfo implements Parcelable{

	/**
	 * Media type codes are 5 and 3; My_MEDIA and OTHER_MEDIA below form a separate pair at 300 and
	 * 301.
	 */
	public static final int MEDIA_TYPE_IMAGE = 5;
	public static final int MEDIA_TYPE_MOVIE = 3;

	public static final int My_MEDIA		 = 300;
	public static final int OTHER_MEDIA		 = 301;
	
	public int mediaType;
	public int isMyMedia;
	public String msgId;
	public String thumbUrl;
	public String oriUrl;
	public String fileName;
	
	public String moveFilePath = null;
	public TextView tvCount;
	public ProgressBar pb;
	public ILImageView imageView;
	public String diskPath;
	
	public MessageMediaInfo(){}

	public MessageMediaInfo(Parcel in){
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mediaType);
		dest.writeInt(isMyMedia);
		dest.writeString(thumbUrl);
		dest.writeString(oriUrl);
		dest.writeString(fileName);
		dest.writeString(moveFilePath);
		dest.writeString(diskPath);
	}

	/**
	 * Must read in exactly the order writeToParcel uses: two ints, then five strings.
	 */
	private void readFromParcel(Parcel in){
		mediaType	= in.readInt();
		isMyMedia	= in.readInt();
		thumbUrl	= in.readString();
		oriUrl		= in.readString();
		fileName	= in.readString();
		moveFilePath= in.readString();
		diskPath	= in.readString();
	}

	public static final Parcelable.Creator<MessageMediaInfo> CREATOR = new Parcelable.Creator<MessageMediaInfo>() {
		@Override
		public MessageMediaInfo createFromParcel(Parcel in) {
			return new MessageMediaInfo(in);
		}

		@Override
		public MessageMediaInfo[] newArray(int size) {
			return new MessageMediaInfo[size];
		}
	};	
}
