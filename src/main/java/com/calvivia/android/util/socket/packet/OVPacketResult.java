package com.calvivia.android.util.socket.packet;

/*
 * 간단한 설명 : 파싱된 패킷의 결과를 담는 객체
 */
public class OVPacketResult {
	public String packetNum = "";
	public int packetSeq = 0;
	
	/**
	 * -1 until set.
	 */
	public int retCode = -1;
	public String bodyData = null;
	public String ariaKey = null;
}
