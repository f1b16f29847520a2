/*
 * Holds one upload-server reply: the header values given to the constructor and the fields that
 * parse reads from the decrypted JSON. Numeric fields that arrive as strings go through
 * transStringToLong or transStringToInteger, which fall back to -1. Fields other than ret_code are
 * filled only when ret_code is positive; otherwise they keep their defaults.
 */
package com.net.two.nine.three.tel.telink.utils.socket.file.upload;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkFileUploadParse {
	public long packetLen = 0;
	public int packetNum = 0;
	public int packetSeq = 0;
	
	/**
	 * Stays -1 when the reply has no ret_code, so parse then fills nothing else.
	 */
	public long retCode = -1;
	public String groupId = null;
	public String resId = null;
	public String fileId = null;
	public long fileOffset = 0;
	public long thumbOffset = 0;
	public String filePath = null;
	public String thumbpath = null;
	
	public JSONObject jObj = null;
	
	public long fileLength = 0;
	
	public String msgId = null;
	public long regDate = 0;
	public int msgType = 0;
	
	public TalkFileUploadParse(long packetLen, int packetNum, int packetSeq) {
		this.packetLen = packetLen;
		this.packetNum = packetNum;
		this.packetSeq = packetSeq;
	}
	
	public void parse(String jSonData) throws Exception {
		JSONParser parse = new JSONParser();
		// The top-level JSON must be an object; anything else raises ClassCastException, and
		// malformed text throws from JSONParser.
		jObj = (JSONObject) parse.parse(jSonData.trim());
		
		// json-simple returns integers as Long, so ret_code must be a JSON number, not a string.
		if (jObj.containsKey("ret_code"))
			retCode = (Long) jObj.get("ret_code");
		
		// For example, ret_code 1 fills the fields below, while 0 or -5 leaves them at null or 0.
		if(retCode > 0){
			if (jObj.containsKey("group_id"))
				groupId = (String) jObj.get("group_id");
			
			if (jObj.containsKey("res_id"))
				resId = (String) jObj.get("res_id");
			
			if (jObj.containsKey("file_id"))
				fileId = (String) jObj.get("file_id");
			
			// Offsets, reg_date and msg_type must be JSON strings; a JSON number here raises
			// ClassCastException.
			if (jObj.containsKey("file_offset"))
				fileOffset = transStringToLong((String) jObj.get("file_offset"));
			
			if (jObj.containsKey("thumb_offset"))
				thumbOffset = transStringToLong((String) jObj.get("thumb_offset"));
			
			if (jObj.containsKey("file_path"))
				filePath = (String) jObj.get("file_path");
			
			if (jObj.containsKey("thumb_path"))
				thumbpath = (String) jObj.get("thumb_path");
			
			if(jObj.containsKey("msg_id"))
				msgId = (String) jObj.get("msg_id");
			
			if(jObj.containsKey("reg_date"))
				regDate = transStringToLong((String) jObj.get("reg_date"));
			
			if(jObj.containsKey("msg_type"))
				msgType = transStringToInteger((String) jObj.get("msg_type"));
		}
	}
	
	/**
	 * Returns -1 for null, blank or unparseable input: "42" gives 42, "  " and "abc" give -1, and
	 * " 42" also gives -1 because only the blank check trims.
	 */
	protected int transStringToInteger(String sValue) {
		int nRet = -1;
		
		try {
			if(sValue != null)
				if(!"".equals(sValue.trim()))
					nRet = Integer.parseInt(sValue);
		} catch(Exception e) {
			return -1;
		}
		
		return nRet;
	}
	
	/**
	 * Same rules as transStringToInteger but with Long.parseLong, so values beyond int range such
	 * as "5000000000" parse.
	 */
	protected long transStringToLong(String sValue) {
		long nRet = -1;
		
		try {
			if(sValue != null)
				if(!"".equals(sValue.trim()))
					nRet = Long.parseLong(sValue);
		} catch(Exception e) {
			return -1;
		}
		
		return nRet;
	}
}
