/*
 * Holds one HTTP reply while it is read line by line: parseHeader moves state from status line to
 * headers to body, and getHeaderData and getBody read back the result.
 */
package com.calvivia.android.util.socket.packet;

import java.util.HashMap;

public class OVHttpResponse
{
	public static final 	int STATE_REQUEST = 0;
	public static final 	int STATE_HEADER = 1;
	public static final 	int STATE_BODY = 2;
	public static final 	int STATE_COMPLETE = 3;
	
	public int				state = STATE_REQUEST;
	
	public String			responseCode = "200";
	public String			responseStr = "200";
	
	HashMap<String, String> headers = new HashMap<String, String>();
	
	public byte[]			bodyData;
	
	public int				offset = 0;
	
	public OVHttpResponse()
	{
		
	}
	
	public void parseHeader(String data)
	{
		if (state == STATE_REQUEST)
		{
			// Lines before one containing "HTTP/" are skipped; of the status line only the second
			// and third space-separated tokens are kept.
			if (data.trim().length() != 0 && data.indexOf("HTTP/") != -1)
			{
				String[] datas = data.trim().split(" ");
				if (datas.length >= 3)
				{
					responseCode = datas[1];
					responseStr = datas[2];
					state = STATE_HEADER;
				}
			}
		}
		else if (state == STATE_HEADER)
		{
			if (data.trim().length() == 0)
			{
				state = STATE_BODY;
			}
			else
			{
				// Only the text between the first and second colon is kept, so "Host: a:80" stores
				// "a"; lines without a colon are ignored.
				String[] datas = data.split(":");
				if (datas.length > 1)
				{
					headers.put(datas[0].trim(), datas[1].trim());
				}
			}
		}
	}
	
	public String getHeaderData(String key)
	{
		String result = null;
		// Returns null for a key whose header did not arrive.
		if (headers.containsKey(key))
		{
			result = headers.get(key);
		}
		return result;
	}
	
	public String getBody() 
	{
		return bodyData == null ? null : new String(bodyData);
	}
}
