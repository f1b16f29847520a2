/*
 * Reads the reply to a QnA write request, keeping only ref_code from the nested result object;
 * callers judge success by ref_code, since retCode stays -1.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GlobalParseQnAWrite extends GlobalParse {

	/**
	 * Stays 0 when the reply has no result or ref_code.
	 */
	public long ref_code;

	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

				if (jObj.containsKey("result")) {
					JSONObject result = (JSONObject) jObj.get("result");
					if (result.containsKey("ref_code")) {
						ref_code = (Long) result.get("ref_code");
					}
				}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
