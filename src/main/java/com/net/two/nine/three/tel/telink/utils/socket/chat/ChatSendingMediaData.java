/*
 * Mutable holder for a media message being sent: its message record, file and thumbnail paths,
 * cancel flag, receiver and group flag.
 */
package com.net.two.nine.three.tel.telink.utils.socket.chat;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

public class ChatSendingMediaData {
	
	public MsgInfo msgInfo = null;
	public String filePath = null;
	public String thumbPath = null;
	public boolean isCancel = false;
	public String receiveId = null;
	public int isGroup = 1;
	
	
	
	public ChatSendingMediaData() {}
}
