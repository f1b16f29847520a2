/*
 * Mutable holder for one HTTP message: version, status code and message, header values keyed by
 * name, lines that fit neither, and body text. HttpInfoUtil.parse fills it from received text, and
 * makeHttpURL reads it to write a request.
 */
package com.calvivia.android.util.socket.util;

import java.util.ArrayList;
import java.util.Hashtable;

public class HttpInfo
{
	
	public static final String HEADER_LENGTH		= "Content-Length";
	public static final String HEADER_DATE			= "Date";
	public static final String HEADER_LAST_MODIFIED	= "Last-Modified";
	public static final String HEADER_SERVER		= "Server";
	public static final String HEADER_PACKET_NUM	= "packet-num";

	/**
	 * makeHttpURL uses this default for the request line unless another version is set.
	 */
	private String httpVersion = "HTTP/1.1";
	private String resultCode;
	private String resultMessage;
	private Hashtable<String, String> headerContentTable = new Hashtable<String, String>();
	private ArrayList<String> unKnownData = new ArrayList<String>();
	/**
	 * The body starts empty so appendBody never prepends "null".
	 */
	private String strBody = "";
	
	/********************** GETTER, SETTER  **************************/
	
	public HttpInfo()
	{
		
	}
	
	public String getHttpVersion()
	{
		return httpVersion;
	}
	
	public void setHttpVersion( String httpVersion )
	{
		this.httpVersion = httpVersion;
	}
	
	public String getResultCode()
	{
		return resultCode;
	}
	
	public void setResultCode( String resultCode )
	{
		this.resultCode = resultCode;
	}
	
	public String getResultMessage()
	{
		return resultMessage;
	}
	
	public void setResultMessage( String resultMessage )
	{
		this.resultMessage = resultMessage;
	}
	
	public void putHeaderData( String key, String value )
	{
		if( headerContentTable == null )
			headerContentTable = new Hashtable<String, String>();
		
		// Values are trimmed, so " 12" from "Content-Length: 12" is stored as "12". A null value
		// throws, and Hashtable also rejects null keys.
		headerContentTable.put( key, value.trim() );
	}
	
	public String getHeaderData( String key )
	{
		return headerContentTable == null ? null : headerContentTable.get( key );
	}
	
	public Hashtable<String, String> getHeaderContentTable()
	{
		return headerContentTable;
	}
	
	public void addUnKnownData( String data )
	{
		if( unKnownData == null )
			unKnownData = new ArrayList<String>();
		
		unKnownData.add( data );
	}
	
	public ArrayList<String> getUnKnownData()
	{
		return unKnownData;
	}
	
	public String getBody()
	{
		return strBody;
	}
	
	public void setBody( String str )
	{
		strBody = str;
	}
	
	public void appendBody( String str )
	{
		strBody += str;
	}
	
	public int getBodyLength()
	{
		// Counts bytes in the default charset, which exceeds the character count for multi-byte
		// text.
		return strBody.getBytes().length;
	}

}
