/*
 * Value record for one outgoing packet: its packet number, body text, message check id and
 * sequence, kept until a reply arrives.
 */
package com.net.two.nine.three.tel.telink.utils.socket.chat;

public class ChatSendingData {
	public String packetNum;
	public String bodyData;
	public String checkMsgId;
	public int packetSeq;
	
	public ChatSendingData(String packetNum,String bodyData,String checkMsgId,int packetSeq) {
		this.packetNum = packetNum;
		this.bodyData = bodyData;
		this.checkMsgId = checkMsgId;
		this.packetSeq = packetSeq;
	}
}
