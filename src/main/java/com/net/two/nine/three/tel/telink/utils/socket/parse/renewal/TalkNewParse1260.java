/*
 * Reads a serial number from a JSON reply when its ret_code is positive.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1260 extends Parse {

	/**
	 * Stays null when the reply lacks serial_number, has a non-positive code or fails to parse;
	 * parse still returns true in the first two cases.
	 */
	public String serialNumber = null;
	
	@Override
	public boolean parse(String parseData) {
		if(parseData==null || parseData.equals(""))return false;
		boolean ret = false;
		JSONParser jParse = new JSONParser();
		try {
			JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());
			if(jObj.containsKey("ret_code"))
				retCode = (Long)jObj.get("ret_code");
			if(retCode>0){
				if(jObj.containsKey("serial_number")){
					serialNumber = (String)jObj.get("serial_number");
				}
			}
			ret = true;
		} catch (Exception e) {}
		return ret;
	}
}
