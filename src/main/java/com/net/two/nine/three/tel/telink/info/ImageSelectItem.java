/*
 * Mutable gallery row with a type code, a media-type code, a media id, an orientation value, a
 * path, a folder name and a folder count.
 */
package com.net.two.nine.three.tel.telink.info;

/**
 * 갤러리에서 사용되는 항목 정보
 */
public class ImageSelectItem {

	/**
	 * Values for iType; a new item starts as TYPE_HEADER.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_BODY	= 1;
	
	/**
	 * Values for iMediaType, which defaults to MEDIA_IMAGE.
	 */
	public static final int MEDIA_IMAGE = 0;
	public static final int MEDIA_VIDEO	= 1;
	
	public int iType		= TYPE_HEADER;
	public int iMediaType	= MEDIA_IMAGE;
	public int iMediaId	= 0;
	public int iOrien	= 0;
	public String strPath;
	public String strFolderName;
	public int folderItemCount = 0;

}
