/*
 * Static helpers for the socket layer: splitting "&"/"|" delimited text into a key table, padding
 * sizes to seven ASCII digits, a reversible per-byte transform with a ten-byte prefix, and
 * conversions between primitives and byte arrays. Multi-byte conversions put the most significant
 * byte first, except the two LittleEndian methods.
 */
package com.calvivia.android.util.socket.util;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class DataUtil
{
	/** Old One */
	public static final String OLD_Token_1 = "/";
	/** Old One */
	public static final String OLD_Token_2 = "=";
	/** Old One */
	public static final String OLD_Token_3 = ",";
	/** CURRENT */
	public static final String Token_1 = "&"; 
	/** CURRENT */
	public static final String Token_2 = "|";
	/** CURRENT */
	public static final String Token_3 = "`"; 
	
	/**
	 * Splits on "&". A piece without "|" is taken as the header and must parse as a long;
	 * "key|value" pieces become entries. A second header or a non-numeric one stores an "error"
	 * entry instead, and later keys replace earlier ones. For example, "12&a|1&b|" gives head=12,
	 * a=1, b="null".
	 */
	public static final Hashtable<String, String> analysisPacket(String packet)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		String[] token_packet = Stoken(packet, Token_1);

		for(int i =0; i < token_packet.length;i++)
		{
			if (token_packet[i].indexOf(Token_2) == -1)
			{
				if(table.get("head") == null)
				{
					if(DataUtil.isNumber(token_packet[i]))
						table.put("head", token_packet[i]);
					else
						table.put("error", "Wrong header error");
					
				}
				else
					table.put("error", "Duplication header");
			}
			else
			{
				if(token_packet[i].indexOf(Token_2) == token_packet[i].length() - 1)
				{
					// A trailing "|" would leave the tokenizer with no value, so the literal text
					// "null" becomes the value.
					token_packet[i] = token_packet[i] + "null";
				}

				StringTokenizer st = new StringTokenizer(token_packet[i], Token_2);
				String key = (String) st.nextElement();
				String value = (String) st.nextElement();

				if (value == null) value = "";
				
				table.put(key, value);
			}
		}
		return table;
	}
	
	public static byte[] encodeSecretPacket( byte[] src )
	{
		// This is the seven-digit ASCII length of the raw payload, written at bytes 3 to 9.
		String lengh = getSecretPacketSize( src.length );
		
		byte[] packet_buf;
		
		packet_buf = new byte[src.length+10];
		
		packet_buf[0] = 0x03;
		packet_buf[1] = 0x01;
		packet_buf[2] = 0x02;
		packet_buf[3] = lengh.getBytes()[0];
		packet_buf[4] = lengh.getBytes()[1];
		packet_buf[5] = lengh.getBytes()[2];
		packet_buf[6] = lengh.getBytes()[3];
		packet_buf[7] = lengh.getBytes()[4];
		packet_buf[8] = lengh.getBytes()[5];
		packet_buf[9] = lengh.getBytes()[6];
		
		final byte pKey = -1;
		
		// XOR with -1 flips every bit and the +1 completes two's-complement negation, so each
		// output byte is -src[i] mod 256; for example 5 gives -5 (0xFB). The 0 branch covers src
		// 0, where the result wraps back to 0.
		for(int i = 0 ; i < src.length ; i++)
		{				
			packet_buf[i+10] = (byte) (src[i] ^ pKey);

			if(packet_buf[i+10] == -1)
			{
				packet_buf[i+10] = (byte) ( 0 );
			}
			else
			{
				packet_buf[i+10] = (byte) ( packet_buf[i+10] + 1 );    
			}
		}
		
		return packet_buf;
	}
	
	/**
	 * Returns true when str holds no character outside 0-9, including the empty string; signs,
	 * spaces and decimal points give false.
	 */
	public static boolean isCheckNumber(String str)
	{
	
	    return !Pattern.compile("[^0-9]+").matcher(str).find();
	} 
	
	/**
	 * Left-pads with zeros to seven characters, so 42 gives "0000042"; values of seven or more
	 * digits come back unchanged.
	 */
	public static String getSecretPacketSize( int length )
	{
		String lengh = length + "";
		
		for(int i = lengh.length(); i < 7 ; i++)
		{
			lengh = "0" + lengh;
		}
		return lengh;
	}
	
	/**
	 * Uses the same padding as getSecretPacketSize and returns the result as bytes in the default
	 * charset.
	 */
	public static byte[] getSecretPacketSizeToByte( int length )
	{
		String lengh = length + "";
		
		for( int i = lengh.length(); i < 7 ; i++ )
		{
			lengh = "0" + lengh;
		}
		return lengh.getBytes();
	}
	
	/** 롱형변환 가능한지 체크 */
	public static boolean isNumber(String s)
	{
		// A leading sign is accepted, so "-5" passes here but fails isCheckNumber.
		try
		{
			Long.parseLong(s);
			return true;
		}
		catch (NumberFormatException e)
		{
		}
		return false;
	}
	
	/** receive 를 key를 기준으로 StringTokenizer 로 나눠 배열로 반환 */
	public static String[] Stoken(String receive, String key)
	{
		String temp[];
		StringTokenizer st = new StringTokenizer(receive, key);
		
		// key is treated as a set of delimiter characters, and empty pieces between adjacent
		// delimiters are dropped. The first pass only counts tokens so the array can be sized
		// exactly.
		int count = 0;
		int ccount=0;
		
		while(st.hasMoreElements())
		{
			st.nextElement();
			count++;
		}
		
		temp = new String[count];
		StringTokenizer st2 = new StringTokenizer(receive, key);
		
		while(st2.hasMoreElements())
		{
			temp[ccount++] = (String) st2.nextElement();
		}
		
		return temp;
	}
	
	public static byte[] decodeSecretPacket( byte[] data )
	{
		byte[] temp;
		
		temp = new byte[ data.length ];
		
		final byte pKey = -1;
		
		// Undoes encodeSecretPacket by negating again, so 0xFB gives 5. Every byte of data is
		// transformed, so the ten-byte prefix must be stripped first.
		for(int i = 0 ; i < temp.length ; i++)
		{				
			temp[i] = (byte) ( data[i] - 1 );

			if( temp[i] == 0 )
			{
				temp[i] = -1;
			}
			else
			{
				temp[i] ^= pKey;
			}
		}
		
		return temp;
	}
	
	public static byte[] longToByteArray( long data )
	{
		byte[] littleLong = new byte[8];

		// The most significant byte comes first, so 1L gives seven zero bytes and then 1.
		littleLong[0] = (byte) ((data >> 56) & 0xff);
		littleLong[1] = (byte) ((data >> 48) & 0xff);
		littleLong[2] = (byte) ((data >> 40) & 0xff);
		littleLong[3] = (byte) ((data >> 32) & 0xff);
		littleLong[4] = (byte) ((data >> 24) & 0xff);
		littleLong[5] = (byte) ((data >> 16) & 0xff);
		littleLong[6] = (byte) ((data >> 8) & 0xff);
		littleLong[7] = (byte) ((data >> 0) & 0xff);

		return littleLong;
	}
	
	public static byte[] intToByteArray( int data )
	{
		//bigEndian
		byte[] littleInt = new byte[4];

		// For example, 0x01020304 gives {1, 2, 3, 4}; negative values keep their two's-complement
		// bits.
		littleInt[0] = (byte) ((data >> 24 ) & 0xff);
		littleInt[1] = (byte) ((data >> 16 ) & 0xff);
		littleInt[2] = (byte) ((data >> 8 ) & 0xff);
		littleInt[3] = (byte) ((data >> 0 ) & 0xff);
		
		return littleInt;
	}
	
	public static byte[] shortToByteArray( short value )
	{
		byte[] littleShort = new byte[2];
		
		// The high byte comes first; shortToByteArrayLittleEndian writes the same two bytes in
		// reverse order.
		littleShort[0] = (byte) (( 0xFF00 & value ) >> 8);
		littleShort[1] = (byte) (0xFF & value);
		
		return littleShort;
	}

	public static byte[] shortToByteArrayLittleEndian( short value )
	{
		byte[] littleShort = new byte[2];

		littleShort[0] = (byte) (0xFF & value);
		littleShort[1] = (byte) ((0xFF00 & value) >> 8);

		return littleShort;
	}

	public static long byteToLong( byte[] buffer )
	{
		// A null buffer, or one not exactly eight bytes long, yields 0, which looks the same as a
		// real zero.
		if (buffer == null || buffer.length != 8) return 0x0;

		return (
				// (Below) Convert to longs before shift because digits
				//         are lost with ints beyond the 32-bit limit
				(long)(0xff & buffer[0]) << 56  |
				(long)(0xff & buffer[1]) << 48  |
				(long)(0xff & buffer[2]) << 40  |
				(long)(0xff & buffer[3]) << 32  |
				(long)(0xff & buffer[4]) << 24  |
				(long)(0xff & buffer[5]) << 16  |
				(long)(0xff & buffer[6]) << 8   |
				(long)(0xff & buffer[7]) << 0
		);
	}
	
	public static int byteToInt( byte[] buffer )
	{
		// Reads only the first four bytes and throws on a shorter array; this is the inverse of
		// intToByteArray.
		return ( (buffer[ 0 ] & 0xff ) << 24 ) |
			   ( (buffer[ 1 ] & 0xff ) << 16 ) |
			   ( (buffer[ 2 ] & 0xff ) << 8  ) |
			   ( (buffer[ 3 ] & 0xff ));
	}
	
	public static short byteToShort( byte[] data )
	{
		// Sign extension of data[0] only touches bits the short cast drops, so {0xFF, 0xFE} gives
		// -2.
		return (short) ( ( data[ 0 ] << 8 ) | ( data[ 1 ] & 0xFF ) );
	}

	public static short byteToShortLittleEndian( byte[] data, int start )
	{
		// data[start] is the low byte and data[start + 1] the high byte, so {0x34, 0x12} gives
		// 0x1234.
		return (short) ( ( data[ start + 1 ] << 8 ) | ( data[ start ] & 0xFF ) );
	}

}
