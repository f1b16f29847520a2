/*
 * Pairs a parsed HttpInfo with text following its body, initially empty.
 */
package com.calvivia.android.util.socket.util;

public class HttpInfoItem
{
	public HttpInfo	httpInfo;
	public String	remainData;
	
	public HttpInfoItem()
	{
		remainData = "";
	}
}
