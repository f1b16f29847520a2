/*
 * Builds and parses binary frames laid out as a 3-byte prefix (check hash, major and minor
 * version), a 7-byte length field, a 4-byte sequence, a 4-byte packet number, then the body. The
 * constructor sets these sizes on the OVPacket fields, which puts the body at offset 18.
 */
package com.calvivia.android.util.socket.packet;

import android.util.Log;

import com.calvivia.android.util.socket.util.DataUtil;

/*
 * 간단한 설명 : OVTalk Protocol Packet을 만드는 부분
 */
public class OVGPaket extends OVPacket {
	private final String TAG = "OVTalkPacket";
	
	public OVGPaket() {
		HEADER_SEQ_SIZE = 4;
		HEADER_PACKET_NUMBER_SIZE = 4;
		HEADER_DATA_LENGTH_SIZE = 7;
		
		BODY_DATA_START_POSITION 		= 	(short)(
												HEADER_VERSION_TOTAL_SIZE
												+ HEADER_DATA_LENGTH_SIZE
												+ HEADER_SEQ_SIZE
												+ HEADER_PACKET_NUMBER_SIZE
											);
	}

	// 패킷을 만드는 부분
	public byte[] makePacketData(byte versionHash, byte versionMajor, byte versionMinor, String packetNum, int packetSeq, byte[] bodyData)
	{
		if (bodyData != null) {
			Log.i(TAG, "Send P-Num[" + packetNum + "] Data[" + new String(bodyData) + "]");
		}
		
		int bodyDataSize = (bodyData != null) ? bodyData.length : 0;
		byte[] makeBodyData = new byte[ BODY_DATA_START_POSITION + bodyDataSize ];
		// The length field counts sequence, packet number and body; a 5-byte body gives a 23-byte
		// frame and a length value of 13.
		byte[] makeBodyLength = DataUtil.getSecretPacketSizeToByte(HEADER_PACKET_NUMBER_SIZE + bodyDataSize + HEADER_SEQ_SIZE);
		byte[] makePacketSeq = DataUtil.intToByteArray(packetSeq);
		
		// packetNum must encode to at least 4 bytes, or the copy below throws; bytes past the
		// fourth are dropped.
		byte[] makePacketNumber = packetNum.getBytes();
		
		int offset = 0;
		makeBodyData[offset++] = versionHash;

		makeBodyData[offset++] = versionMajor;
		makeBodyData[offset++] = versionMinor;

		System.arraycopy(makeBodyLength, 0, makeBodyData, offset, HEADER_DATA_LENGTH_SIZE);
		offset += HEADER_DATA_LENGTH_SIZE;
		
		System.arraycopy(makePacketSeq, 0, makeBodyData, offset, HEADER_SEQ_SIZE);
		offset += HEADER_SEQ_SIZE;

		System.arraycopy(makePacketNumber, 0, makeBodyData, offset, HEADER_PACKET_NUMBER_SIZE);
		offset += HEADER_PACKET_NUMBER_SIZE;
		
		if (bodyData != null) {
			System.arraycopy(bodyData, 0, makeBodyData, offset, bodyData.length);
		}
		
		return makeBodyData;
	}

	// 패킷을 파싱해는 부분
	public OVPacketResult parsePacketData(byte[] data, int srcPos, int length)
	{
		OVPacketResult retValue = null;
		
		int offset = srcPos;

		// Reads the 7 length characters right after the 3-byte prefix and accepts them only if
		// they form a number.
		String strBodySize = new String(data, offset + 3, HEADER_DATA_LENGTH_SIZE);
		if (DataUtil.isCheckNumber(strBodySize)) {
			int bodySize = Integer.parseInt(strBodySize);
			
			// The length must cover sequence and number, and the buffer must hold the whole frame;
			// a length of 20 needs length at least 30 and yields a 12-byte body.
			if (bodySize >= HEADER_SEQ_SIZE + HEADER_PACKET_NUMBER_SIZE
					&& length >= HEADER_DATA_LENGTH_SIZE + bodySize + 3) {
				offset += 3;
				offset += HEADER_DATA_LENGTH_SIZE;
			
				byte[] parsePacketSeq = new byte[HEADER_SEQ_SIZE];
				byte[] parsePacketNumber = new byte[HEADER_PACKET_NUMBER_SIZE];
				byte[] parseBodyData = new byte[bodySize - HEADER_SEQ_SIZE - HEADER_PACKET_NUMBER_SIZE];
				
				System.arraycopy(data, offset, parsePacketSeq, 0, HEADER_SEQ_SIZE);
				offset += HEADER_SEQ_SIZE;
				
				System.arraycopy(data, offset, parsePacketNumber, 0, HEADER_PACKET_NUMBER_SIZE);
				offset += HEADER_PACKET_NUMBER_SIZE;
				
				// The body is copied from the fixed offset 18 past srcPos rather than from the
				// running offset.
				System.arraycopy(data, BODY_DATA_START_POSITION + srcPos, parseBodyData, 0, parseBodyData.length);
				
				retValue = new OVPacketResult();
				retValue.packetNum = new String(parsePacketNumber);
				retValue.packetSeq = DataUtil.byteToInt(parsePacketSeq);
				
				// Sequence bytes become an int through DataUtil, and the number and body are
				// decoded with the platform default charset.
				retValue.bodyData = new String(parseBodyData);
			

				Log.i(TAG, "Result P-Num[" + retValue.packetNum + "] Data[" + retValue.bodyData + "]");
			}
		}
		
		return retValue;
	}
}
