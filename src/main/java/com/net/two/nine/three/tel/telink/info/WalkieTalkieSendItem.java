package com.net.two.nine.three.tel.telink.info;

/**
 * 무전기 전송을 위해서 사용되는 항목
 */
public class WalkieTalkieSendItem {

	/**
	 * Path of the file to send.
	 */
	public String filePath;

}
