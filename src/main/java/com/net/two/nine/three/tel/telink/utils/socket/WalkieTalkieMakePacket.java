/*
 * Builds JSON request bodies as strings with json-simple. Each makeNNNN method puts session_id and
 * that request's own fields into a new JSONObject and returns it compact through toJSONString.
 * JSONObject is a HashMap, so the order of keys in the output is not fixed. All values are strings
 * except in make1755, which writes numbers.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import org.json.simple.JSONObject;

public class WalkieTalkieMakePacket
{
	/**
	 * This body sends receiver_id and is_group but no room_id. json-simple writes any null
	 * argument as a JSON null.
	 */
	public static String make1700(String sessionId, String receiverId, String isGroup)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("receiver_id", receiverId);
		makeJson.put("is_group", isGroup);
		
		return makeJson.toJSONString();
	}
	
	public static String make1705(String sessionId, String roomId, String isBlock)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		makeJson.put("is_block", isBlock);
		
		return makeJson.toJSONString();
	}

	public static String make1710(String sessionId, String roomId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		
		return makeJson.toJSONString();
	}
	
	public static String make1715(String sessionId, String roomId, String fileId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		makeJson.put("file_id", fileId);
		
		return makeJson.toJSONString();
	}
	
	public static String make1730(String sessionId, String roomId, String receiverId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		makeJson.put("receiver_id", receiverId);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * receiver_id is left out when null, but is_all is always written. For example,
	 * make1735("s","r","Y",null) has no receiver_id key at all.
	 */
	public static String make1735(String sessionId, String roomId, String isAll, String receiverId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		if(receiverId != null)
		{
			makeJson.put("receiver_id", receiverId);
		}
		makeJson.put("is_all", isAll);
		
		return makeJson.toJSONString();
	}
	
	/**
	 * make1740 and make1745 build identical bodies; only the method name differs.
	 */
	public static String make1740(String sessionId, String roomId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		
		return makeJson.toJSONString();
	}
	
	public static String make1745(String sessionId, String roomId)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		
		return makeJson.toJSONString();
	}
	
	public static String make1755(String sessionId, String roomId, int startMsgSeq, int endMsgSeq)
	{
		JSONObject makeJson = new JSONObject();
		
		makeJson.put("session_id", sessionId);
		makeJson.put("room_id", roomId);
		// Both sequence numbers are written as JSON numbers. For example, start 5 with end -1
		// gives start_msg_seq 5 and no end_msg_seq key.
		makeJson.put("start_msg_seq", startMsgSeq);
		// -1 means no upper bound
		if(endMsgSeq != -1)
		{
			makeJson.put("end_msg_seq", endMsgSeq);
		}
		
		return makeJson.toJSONString();
	}
	
}
