/*
 * One row of a question list; the constructor zeroes the numbers and sets the strings empty.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class QnAInfo {
	public int index;
	public int seqNo;
	public String countryCode;
	public String title;
	public String writer;
	public String phone;
	public String writeDate;
	
	public QnAInfo() {
		index = 0;
		seqNo = 0;
		countryCode = "";
		title = "";
		writer = "";
		phone = "";
		writeDate = "";
	}
}
