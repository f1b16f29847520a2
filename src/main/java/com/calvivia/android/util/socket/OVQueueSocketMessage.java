package com.calvivia.android.util.socket;

/**
 * OVQueueSocket에서 쓸 메세지
 * @param packetNum 패킷 번호
 * @param packetSeq	패킷 시퀀스
 * @param writeData	byte[] 타입 데이터
 * @param offset	데이터 Offset
 * @param size	데이터 사이즈
 */
public class OVQueueSocketMessage {
	public byte[] writeData = null;
	public int offset = 0;
	public int size = 0;
	public int packetSeq = 0;
	public String packetNum = null;
	public long startTime;
	
	public OVQueueSocketMessage(String packetNum, int packetSeq, byte[] writeData, int offset, int size) {
		// startTime records the creation time in milliseconds.
		this.startTime = System.currentTimeMillis();
		this.packetNum = packetNum;
		this.packetSeq = packetSeq;
		// The array is kept by reference, so changing it before the send changes the bytes
		// written.
		this.writeData = writeData;
		this.offset = offset;
		this.size = size;
	}
}
