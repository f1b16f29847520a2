/*
 * Holds one question (q-prefixed fields) with its answer (a-prefixed fields) and the ids of the
 * neighbouring questions. The constructor sets every String to empty, so no field is null until it
 * is reassigned.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class QnADetailInfo {
	public String qSeqNextID;
	public String qSeqPrevID;
	public String qSeqID;
	public String qSerNationalID;
	public String qUserName;
	public String qUserPhone;
	public String qUserTitle;
	public String qUserContents;
	public String qRcDate;
	public String aSeqID;
	public String aStatus;
	public String aUserTitle;
	public String aUserContents;
	public String aRcDate;
	
	public QnADetailInfo() {
		qSeqNextID = "";
		qSeqPrevID = "";
		qSeqID = "";
		qSerNationalID = "";
		qUserName = "";
		qUserPhone = "";
		qUserTitle = "";
		qUserContents = "";
		qRcDate = "";
		aSeqID = "";
		aStatus = "";
		aUserTitle = "";
		aUserContents = "";
		aRcDate = "";
	}
}
