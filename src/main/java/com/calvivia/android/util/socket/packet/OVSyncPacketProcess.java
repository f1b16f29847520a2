/*
 * Sends one request over a new OVSocket connection and waits for one reply, all in one blocking
 * call. processPacket connects, builds the request with OVGPaket or OVTalkPacket, and writes it.
 * It then reads a fixed header whose digit field gives the remaining byte count, reads that many
 * more bytes, and hands the whole frame to the same packet object to parse. The three bytes set by
 * setClientVersionInfo go to makePacketData on every request, and the first reply byte must equal
 * checkHash.
 */
package com.calvivia.android.util.socket.packet;

import android.util.Log;

import com.calvivia.android.util.socket.OVSocket;
import com.calvivia.android.util.socket.util.DataUtil;

public class OVSyncPacketProcess
{
	private final String TAG = "OVSyncPacketProcess";
	
	private final String[]	serverAddress;
	private final int[]		serverPort;
	private int				connectTimeOut;
	private int				readTimeOut;
	
	/**
	 * These defaults apply until setClientVersionInfo is called; checkHash is also compared
	 * against the first reply byte.
	 */
	private byte checkHash											= 3;
	private byte versionMajor										= 1;
	private byte versionMinor										= 1;
	
	public OVSyncPacketProcess( String[] serverAddress, int[] serverPort, int connectTimeOut, int readTimeOut )
	{
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.connectTimeOut = connectTimeOut;
		this.readTimeOut = readTimeOut;
	}
	
	public void setClientVersionInfo( byte checkHash, byte versionMajor, byte versionMinor )
	{
		this.checkHash		= checkHash;
		this.versionMajor	= versionMajor;
		this.versionMinor	= versionMinor;
	}
	
	public OVPacketResult processPacket( String packetNum, byte[] bodyData, boolean isOTOG )
	{
		OVPacketResult res	= null;
		
		OVSocket ovSocket	= new OVSocket();

		boolean isConnect	= ovSocket.connect( serverAddress, serverPort, connectTimeOut, readTimeOut );
		
		if( isConnect )
		{
			try
			{
				OVPacket ovPacket;
				
				if( isOTOG )
				{
					ovPacket = new OVGPaket();
				}
				else
				{
					ovPacket = new OVTalkPacket();
				}
				
				byte[] makeBodyData = ovPacket.makePacketData( checkHash, versionMajor, versionMinor, packetNum, 0, bodyData );
				
				ovSocket.writeToServer( makeBodyData, 0, makeBodyData.length );
				
				// The header is three leading bytes plus the decimal length field; for
				// OVTalkPacket that is 3 + 7 = 10 bytes.
				int headerSize = 3 + ovPacket.HEADER_DATA_LENGTH_SIZE;
				
				byte[] bHeader = new byte[ headerSize ];
				
				ovSocket.readFromServer( bHeader, 0, headerSize, headerSize );
				
				// If the first byte differs or the length field holds a non-digit, res stays null
				// and the fallback below is used.
				if( bHeader[ 0 ] == checkHash )
				{
					String strBodySize = new String( bHeader, 3, ovPacket.HEADER_DATA_LENGTH_SIZE );
					
					if( DataUtil.isCheckNumber( strBodySize ) )
					{
						int bodySize = Integer.parseInt( strBodySize );
						
						// The header is copied in front of the body so parsePacketData sees the
						// full frame; a 10-byte header with length "0000011" gives a 21-byte
						// buffer.
						byte[] bBodyData = new byte[ headerSize + bodySize ];
						
						System.arraycopy( bHeader, 0, bBodyData, 0, headerSize );
						
						ovSocket.readFromServer( bBodyData, headerSize, bodySize, bodySize );
						
						res = ovPacket.parsePacketData( bBodyData, 0, bBodyData.length );
					}
				}
			}
			catch( Exception ex )
			{
				Log.e(TAG, ex.toString(), ex );
				res = null;
			}
			finally
			{
				// This runs on success and on any exception, so each connected socket is closed
				// before returning.
				ovSocket.disconnect();
			}
		}
		
		// Callers never get null: a failed connect, a bad reply or an exception yields an empty
		// result carrying only the request's packetNum.
		if( res == null )
		{
			res				= new OVPacketResult();
			res.packetNum	= packetNum;
		}
		
		return res;
	}
}
