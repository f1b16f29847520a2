/*
 * Holds one speed-dial slot: its position plus a contact's name, unique id, number and photo path.
 * These are read from and written to a JSON object string with json-simple, under the keys name,
 * uniqueId, number and path.
 */
package com.net.two.nine.three.tel.telink.activity.info;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SpeedDialItem {
	public int sPosition = 0;
	
	public String strName = null;
	public String strCountryUniqueId = null;
	public String strPhoneNumber = null;
	public String strPhotoPath = null;
	
	public SpeedDialItem(int sPosition, String data) {
		this.sPosition = sPosition;
		
		// Null, empty or unparseable data leaves all four strings null. A parse failure is
		// swallowed, so an empty slot and a corrupt one look the same.
		if(data == null || data.equals("")){
			return;
		}
		
		JSONParser jParser = new JSONParser();
		
		try {
			JSONObject jObject = (JSONObject) jParser.parse(data);
			if(jObject != null){
				if(jObject.containsKey("name"))
					strName = (String) jObject.get("name");
				
				if(jObject.containsKey("uniqueId"))
					strCountryUniqueId = (String) jObject.get("uniqueId");
				
				if(jObject.containsKey("number"))
					strPhoneNumber = (String) jObject.get("number");
				
				if(jObject.containsKey("path"))
					strPhotoPath = (String) jObject.get("path");
			}
		} catch (ParseException e) {
		}
	}
	
	/**
	 * Returns null unless a non-empty unique id is set, so a slot without one serializes to
	 * nothing. Any other field that is null is written as JSON null.
	 */
	public String makeJasonString(){
		String jsonString = null;
		if(strCountryUniqueId != null && !strCountryUniqueId.equals("")){
			JSONObject jObject = new JSONObject();
			jObject.put("name", strName);
			jObject.put("uniqueId", strCountryUniqueId);
			jObject.put("number", strPhoneNumber);
			jObject.put("path", strPhotoPath);
			
			jsonString = jObject.toJSONString();
		}
		
		return jsonString;
	}

}
