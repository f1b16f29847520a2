/*
 * One multipart post entry: a TYPE_TEXT or TYPE_BINARY flag with a key and string value, stored as
 * given.
 */
package com.net.two.nine.three.tel.telink.utils.socket.file.upload;

public class MultipartPostInfo {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_BINARY = 1;
	
	public int iType;
	public String strKey;
	public String strValue;
	
	public MultipartPostInfo(int iType, String strKey, String strValue) {
		this.iType = iType;
		this.strKey = strKey;
		this.strValue = strValue;
	}
}
