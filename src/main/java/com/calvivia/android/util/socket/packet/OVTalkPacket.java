/*
 * Builds and parses the talk frame: three client bytes, a seven-digit ASCII length, a four-byte
 * big-endian sequence, a four-byte packet number, then the body. The length field counts sequence,
 * number and body together, so a reader that has taken the first 10 bytes knows how many remain.
 * parsePacketData reverses makePacketData using the same offsets.
 */
package com.calvivia.android.util.socket.packet;

import android.util.Log;

import com.calvivia.android.util.socket.util.DataUtil;

public class OVTalkPacket extends OVPacket
{
	private final String TAG = "OVTalkPacket";
	
	public OVTalkPacket()
	{
		HEADER_SEQ_SIZE					= 4;
		HEADER_PACKET_NUMBER_SIZE		= 4;
		HEADER_DATA_LENGTH_SIZE			= 7;
		// 3 + 4 + 4 + 7 = 18, the offset where body bytes start.
		BODY_DATA_START_POSITION		= (short) ( 3
												+ HEADER_SEQ_SIZE
												+ HEADER_PACKET_NUMBER_SIZE
												+ HEADER_DATA_LENGTH_SIZE
												);
	}
	
	@Override
	public byte[] makePacketData( byte hash, byte major, byte minicon, String packetNumber, int seq, byte[] body )
	{
		if( body != null )
			Log.i(TAG, "Send P-Num[" + packetNumber + "] Data[" + new String( body ) + "]" );
		
		int bodyLen =  ( body != null ) ? body.length : 0;
		
		byte[] makeBodyData = new byte[ BODY_DATA_START_POSITION + bodyLen ];
		
		// The length counts sequence, packet number and body but not the 10 leading bytes; a
		// 3-byte body gives "0000011" and a 21-byte array.
		byte[] makeBodyLength = DataUtil.getSecretPacketSizeToByte( HEADER_PACKET_NUMBER_SIZE + bodyLen + HEADER_SEQ_SIZE );
		byte[] makePacketSeq = DataUtil.intToByteArray( seq );
		// Only the first four bytes are copied, so packetNumber must encode to at least four bytes
		// or the copy throws.
		byte[] makePacketNumber = packetNumber.getBytes();
		
		makeBodyData[ 0 ] = hash;
		makeBodyData[ 1 ] = major;
		makeBodyData[ 2 ] = minicon;
		
		System.arraycopy( makeBodyLength, 0, makeBodyData, 3, HEADER_DATA_LENGTH_SIZE );
		// The write order differs from the constructor's sum, but the offsets land as length at 3,
		// sequence at 10, number at 14 and body at 18.
		System.arraycopy( makePacketSeq, 0, makeBodyData, ( 3 + HEADER_DATA_LENGTH_SIZE ), HEADER_SEQ_SIZE );
		System.arraycopy( makePacketNumber, 0, makeBodyData, ( 3 + HEADER_DATA_LENGTH_SIZE + HEADER_SEQ_SIZE ), HEADER_PACKET_NUMBER_SIZE );
		
		if( body != null )
			System.arraycopy( body, 0, makeBodyData, BODY_DATA_START_POSITION, body.length );
		
		return makeBodyData;
	}
	
	@Override
	public OVPacketResult parsePacketData( byte[] data, int start, int len )
	{
		OVPacketResult res = null;
		
		String strBodySize = new String( data, start + 3, HEADER_DATA_LENGTH_SIZE );
		if( DataUtil.isCheckNumber( strBodySize ) )
		{
			int bodySize = Integer.parseInt( strBodySize );
			
			// Rejects frames whose declared size cannot hold sequence and number, or whose buffer
			// is shorter than header plus declared size; such input returns null.
			if( bodySize >= ( HEADER_SEQ_SIZE + HEADER_PACKET_NUMBER_SIZE )
					&& len >= ( 3 + HEADER_DATA_LENGTH_SIZE + bodySize ) )
			{
				byte[] parsePacketSeq = new byte[ HEADER_SEQ_SIZE ];
				byte[] parsePacketNumber = new byte[ HEADER_PACKET_NUMBER_SIZE ];
				// The body is the declared size minus the eight bytes of sequence and number.
				byte[] parseBodyData = new byte[ bodySize - ( HEADER_SEQ_SIZE + HEADER_PACKET_NUMBER_SIZE ) ];
				
				System.arraycopy( data, start + 3 + HEADER_DATA_LENGTH_SIZE, parsePacketSeq, 0, HEADER_SEQ_SIZE );
				System.arraycopy( data, start + 3 + HEADER_DATA_LENGTH_SIZE + HEADER_SEQ_SIZE, parsePacketNumber, 0, HEADER_PACKET_NUMBER_SIZE );
				System.arraycopy( data, BODY_DATA_START_POSITION + start, parseBodyData, 0, parseBodyData.length );
				
				res				= new OVPacketResult();
				res.packetNum	= new String( parsePacketNumber );
				res.packetSeq	= DataUtil.byteToInt( parsePacketSeq );
				res.bodyData	= new String( parseBodyData );
				
				Log.i(TAG, "Result P-Num[" + res.packetNum + "] Data[" + res.bodyData + "]" );
			}
		}
		
		return res;
	}
}
