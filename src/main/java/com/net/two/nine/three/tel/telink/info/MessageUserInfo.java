/*
 * Per-user status of a message, holding an authId, a relation record, a state code, and read, send
 * and receive times.
 */
package com.net.two.nine.three.tel.telink.info;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;

public class MessageUserInfo {
	
	/**
	 * Values for msgState; a new record starts at MSG_STATE_SEND.
	 */
	public static final int MSG_STATE_READ		 = 1;
	public static final int MSG_STATE_SEND		 = 2;
	public static final int MSG_STATE_RECEIVE = 3;
	public static final int MSG_STATE_BLOCK	 = 4;
	public static final int MSG_STATE_GROUP_BLOCK	= 5;
	
	public String authId;
	public FRelationInfo fRelationInfo;
	public int msgState = MSG_STATE_SEND;
	public long readTime;
	public long sendTime;
	public long receiveTime;
	public String msgId;
}
