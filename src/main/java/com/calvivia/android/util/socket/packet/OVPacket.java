/*
 * Abstract frame format whose version prefix is fixed at 3 bytes, while subclasses set the length,
 * sequence and number sizes and the body offset in their constructors.
 */
package com.calvivia.android.util.socket.packet;

/*
 * 간단한 설명 : OVTalk Protocol Packet을 만드는 부분
 */
public abstract class OVPacket {
	protected final short HEADER_CHECK_HASH_SIZE = 1;
	protected final short HEADER_MAJOR_VERSION_SIZE = 1;
	protected final short HEADER_MINOR_VERSION_SIZE = 1;
	
	protected final short HEADER_VERSION_TOTAL_SIZE = 	(short)(HEADER_CHECK_HASH_SIZE
														+ HEADER_MAJOR_VERSION_SIZE
														+ HEADER_MINOR_VERSION_SIZE);
	
	protected short HEADER_DATA_LENGTH_SIZE = 7;
	protected short HEADER_SEQ_SIZE = 0;
	protected short HEADER_PACKET_NUMBER_SIZE = 0;
	
	/**
	 * Stays 0 until a subclass computes it from the header sizes.
	 */
	protected short BODY_DATA_START_POSITION = 0;
	
	// 패킷을 만드는 부분
	abstract byte[] makePacketData(byte versionHash, byte versionMajor, byte versionMinor, String packetNum, int packetSeq, byte[] bodyData);

	// 패킷을 파싱해는 부분
	abstract OVPacketResult parsePacketData(byte[] data, int srcPos, int length);
}
