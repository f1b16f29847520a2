/*
 * Parses and builds HTTP text for the socket layer. parse decodes bytes, splits them on CRLF and
 * fills an HttpInfo, keeping lines after a second blank line as remainData. makeHttpURL does the
 * reverse for a request. The size helpers find Content-Length or the blank-line separator in raw
 * bytes.
 */
package com.calvivia.android.util.socket.util;

import android.util.Log;

import java.util.Enumeration;

public class HttpInfoUtil
{
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	public static int getHttpLength( String data )
	{
		return getHttpLength( data.getBytes() );
	}
	
	/**
	 * Takes the text after "Content-Length" plus one character (the colon) up to the next CRLF, so
	 * "Content-Length: 12\r\n" yields 12; returns -1 when that text is not an integer.
	 */
	public static int getHttpLength( byte[] data )
	{
		int length = -1;
		
		String strData = new String( data );
		
		int startIndex = strData.indexOf( HttpInfo.HEADER_LENGTH );
		int endIndex = strData.indexOf( "\r\n", startIndex );
		
		String len = strData.substring( startIndex + HttpInfo.HEADER_LENGTH.length() + 1, endIndex );
		len = len.trim();
		
		try
		{
			length = Integer.parseInt( len );
		}
		catch ( Exception e )
		{
		}
		
		return length;
	}
	
	public static HttpInfoItem parse( String data )
	{
		return parse( data.getBytes() );
	}
	
	public static HttpInfoItem parse( byte[] data )
	{
		boolean isHeadEnd = false;
		boolean isBodyEnd = false;
		
		HttpInfoItem returnInfo = new HttpInfoItem();
		HttpInfo httpInfo = new HttpInfo();
		
		// Trimming drops leading and trailing blank lines, so the first element is the status
		// line.
		String strData = new String( data ).trim();
		
		Log.i("TEST","recv : " + strData );

		String[] arrToken = strData.split( "\r\n" );

		String[] header = arrToken[ 0 ].split(" ");
		
		// A status line with fewer than three space-separated parts is kept as unknown data.
		if( header.length > 2 )
		{
			httpInfo.setHttpVersion( header[ 0 ] );
			httpInfo.setResultCode( header[ 1 ] );
			httpInfo.setResultMessage( header[ 2 ] );
		}
		else
		{
			httpInfo.addUnKnownData( arrToken[ 0 ] );
		}

		// The first blank line ends the headers and the next one ends the body. Body lines are
		// rejoined with CRLF except the last, and every later line goes to remainData.
		for( int i = 1 ; i < arrToken.length ; i++ )
		{
			if( arrToken[ i ].equals( "" ) )
			{
				if( !isHeadEnd )
					isHeadEnd = true;
				else
					isBodyEnd = true;
			}
			else
			{
				if( isHeadEnd )
				{
					if( !isBodyEnd)
					{
						if( i != arrToken.length - 1 )
							httpInfo.appendBody( arrToken[ i ] + "\r\n" );
						else
							httpInfo.appendBody( arrToken[ i ] );
					}
					else
					{
						if( i != arrToken.length - 1 )
							returnInfo.remainData += arrToken[ i ] + "\r\n";
						else
							returnInfo.remainData += arrToken[ i ];
					}
				}
				else
				{
					// Splits at the first colon only, so values like "10:30" stay whole; lines
					// with no colon become unknown data.
					String[] tokenHeader = arrToken[ i ].split( ":", 2 );
					if( tokenHeader.length < 2 )
						httpInfo.addUnKnownData( arrToken[ i ] );
					else
						httpInfo.putHeaderData( tokenHeader[ 0 ], tokenHeader[ 1 ] );
						
				}
			}
		}
		
		returnInfo.httpInfo = httpInfo;
		
		return returnInfo;
	}
	
	public static String makeHttpURL( String method, String dir, HttpInfo info )
	{
		StringBuffer sb = new StringBuffer();
		
		if( method != null && !method.equals( "" ) )
		{
			if( dir != null && !dir.equals( "" ) )
			{
				// Returns null unless method, dir and the version are all non-empty; info must not
				// be null.
				if( info.getHttpVersion() != null && !info.getHttpVersion().equals( "" ) )
				{
					sb.append( method );
					sb.append( " " );
					sb.append( dir );
					sb.append( " " );
					sb.append( info.getHttpVersion() );
					sb.append( "\r\n" );
					
					// Hashtable key order is unspecified, so header lines may come out in any
					// order; each is written as "name:value" with no space.
					Enumeration<String> keys = info.getHeaderContentTable().keys();
					
					while( keys.hasMoreElements() )
					{
						String key = keys.nextElement();
						sb.append( String.format( "%s:%s\r\n", key, info.getHeaderData( key ) ) );
					}
					
					sb.append( "\r\n" );
					sb.append( info.getBody() );
					
					return sb.toString();
				}
			}
		}
		
		return null;
	}
	
	public int getHeaderSize( byte[] data )
	{
		String temp = new String( data );
		
		// A separator at index 0 also gives -1; both size helpers count characters of the decoded
		// text, not bytes.
		if( temp.indexOf( "\r\n\r\n" ) > 0 )
			return temp.split( "\r\n\r\n", 2 )[ 0 ].length() + 4;
		else
			return -1;
	}

	public int getBodySize( byte[] data )
	{
		String temp = new String( data );

		if( temp.indexOf( "\r\n\r\n" ) > 0 )
			return temp.split( "\r\n\r\n", 2 )[ 1 ].length();
		else
			return -1;
	}
}
