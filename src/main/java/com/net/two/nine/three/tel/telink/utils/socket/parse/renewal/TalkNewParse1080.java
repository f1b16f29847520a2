/*
 * Reads a JSON reply into public fields: a profile held in fInfo, with home town and current
 * location each expanded into per-language place names, plus e-mail, a key string, alert settings,
 * sounds, RSA key parts and an emoticon tab list. parse first reads ret_code into the inherited
 * retCode, and only when that code is above zero copies the other keys. Keys that are absent leave
 * their fields at the defaults declared here. Callers read the fields after parse returns true. A
 * second call on the same instance overwrites the scalar fields but appends to emoticonList.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.CountryPlaceInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1080 extends Parse
{
	/**
	 * parse fills this object in place through its setters rather than creating a new one.
	 */
	public FRelationInfo fInfo = new FRelationInfo();
	public String eMail = null;
	public String dbEnKey = null;
	/**
	 * Each alert field stays -1 when its key is absent or retCode is not positive.
	 */
	public int altInvite = -1;
	public int altMsg = -1;
	public int altPageAll = -1;
	public int altReplyMe = -1;
	public int altPageShd = -1;
	public int altReplyTag = -1;
	public int altFrPage = -1;
	public int altGrPage = -1;
	public int altGrReply = -1;
	public String pushSound = null;
	public String callSound = null;
	
	public String modulus = null;							// RSA[n]
	public String exponent = null;							// RSA[e]
	
	public ArrayList<EmoticonTabInfo> emoticonList = new ArrayList<EmoticonTabInfo>();
	
	public TalkNewParse1080()
	{
		super();
	}
	
	@Override
	public boolean parse(String aParseData)
	{
		// false is returned for null or empty input and for any exception; true means the text
		// parsed, even when retCode is zero or negative and no field was read.
		boolean aRet = false;
		
		if (aParseData == null || aParseData.equals("") == true)
		{
			return aRet;
		}
		
		JSONParser aJParse = new JSONParser();
		
		try
		{
			// trim removes surrounding whitespace before parsing; a top-level array or other
			// non-object root fails this cast and is caught below.
			JSONObject aJObj = (JSONObject)aJParse.parse(aParseData.trim());
			
			if (aJObj.containsKey("ret_code") == true)
			{
				// json-simple returns whole numbers as Long, so a quoted ret_code fails this cast
				// and parse returns false. If the key is missing, retCode keeps its prior value.
				retCode = (Long)aJObj.get("ret_code");
			}
			
			// Only a positive code unlocks the data fields: ret_code 1 reads the profile, while 0
			// or -3 leaves every field as it was.
			if (retCode > 0)
			{
				if (aJObj.containsKey("nick_name") == true)
				{
					fInfo.setUserName((String)aJObj.get("nick_name"));
					// The nick name is taken from getSaveName after the user name is set, not read
					// from the JSON directly.
					fInfo.setNickName(fInfo.getSaveName());
				}
				
				if (aJObj.containsKey("state_name") == true)
				{
					fInfo.setStateMessage((String)aJObj.get("state_name"));
				}
				
				if (aJObj.containsKey("img_check") == true)
				{
					fInfo.setImgCheckSum((String)aJObj.get("img_check"));
				}
				
				if (aJObj.containsKey("home_town") == true)
				{
					JSONObject aJHtSubObj = (JSONObject)aJObj.get("home_town");
					
					if (aJHtSubObj.containsKey("unique_id") == true)
					{
						fInfo.setHomeTown((String)aJHtSubObj.get("unique_id"));
						// The detail object gets the same id, so it and the profile agree.
						fInfo.getHomeTownDetail().setUniqueId(fInfo.getHomeTown());
					}
					
					if (aJHtSubObj.containsKey("language_list") == true)
					{
						JSONArray aJHtLngArray = (JSONArray)aJHtSubObj.get("language_list");
						// A fresh list replaces any earlier list in the detail rather than adding
						// to it.
						List<CountryPlaceInfo> aLList = new ArrayList<CountryPlaceInfo>();
						
						for (int i = 0; i < aJHtLngArray.size(); i++)
						{
							JSONObject aJHtLngSubObj = (JSONObject)aJHtLngArray.get(i);
							CountryPlaceInfo aCpInfo = new CountryPlaceInfo();
							
							// Each entry takes the id read from unique_id above; if that key was
							// absent, it takes whatever home town fInfo already held.
							aCpInfo.setUniqueId(fInfo.getHomeTown());
							
							if (aJHtLngSubObj.containsKey("language") == true)
							{
								aCpInfo.setLanguageCode((String)aJHtLngSubObj.get("language"));
							}
							
							if (aJHtLngSubObj.containsKey("name") == true)
							{
								aCpInfo.setCityName((String)aJHtLngSubObj.get("name"));
							}
							
							aLList.add(aCpInfo);
						}
						
						fInfo.getHomeTownDetail().setLanguageList(aLList);
					}
				}
				
				if (aJObj.containsKey("cur_loc") == true)
				{
					JSONObject aJClSubObj = (JSONObject)aJObj.get("cur_loc");
					
					if (aJClSubObj.containsKey("unique_id") == true)
					{
						fInfo.setCurrentLocation((String)aJClSubObj.get("unique_id"));
						fInfo.getCurLocDetail().setUniqueId(fInfo.getCurrentLocation());
					}
					
					if (aJClSubObj.containsKey("language_list") == true)
					{
						JSONArray aJClLngArray = (JSONArray)aJClSubObj.get("language_list");
						List<CountryPlaceInfo> aLList = new ArrayList<CountryPlaceInfo>();
						
						for (int i = 0; i < aJClLngArray.size(); i++)
						{
							JSONObject aJClLngSubObj = (JSONObject)aJClLngArray.get(i);
							CountryPlaceInfo aCpInfo = new CountryPlaceInfo();
							
							// As for the home town, each entry reuses the current location id set
							// just above.
							aCpInfo.setUniqueId(fInfo.getCurrentLocation());
							
							if (aJClLngSubObj.containsKey("language") == true)
							{
								aCpInfo.setLanguageCode((String)aJClLngSubObj.get("language"));
							}
							
							if (aJClLngSubObj.containsKey("name") == true)
							{
								aCpInfo.setCityName((String)aJClLngSubObj.get("name"));
							}
							
							aLList.add(aCpInfo);
						}
						
						fInfo.getCurLocDetail().setLanguageList(aLList);
					}
				}
				
				if (aJObj.containsKey("birthday") == true)
				{
					fInfo.setBirthDay((String)aJObj.get("birthday"));
				}
				
				if (aJObj.containsKey("sex") == true)
				{
					// A result of -1 is stored as 0, so a converted "1" is kept as 1 while a -1
					// result becomes 0.
					int aTmpInt = transStringToInteger((String)aJObj.get("sex"));
					
					if (aTmpInt == -1)
					{
						fInfo.setSex(0);
					}
					else
					{
						fInfo.setSex(aTmpInt);
					}					
				}
				
				if (aJObj.containsKey("email") == true)
				{
					eMail = (String)aJObj.get("email");
				}
				
				if (aJObj.containsKey("dben_key") == true)
				{
					dbEnKey = (String)aJObj.get("dben_key");
				}
				
				if (aJObj.containsKey("alert_invite") == true)
				{
					// Values must be JSON strings; a number here fails the String cast and makes
					// parse return false, with fields set so far kept.
					altInvite = transStringToInteger((String)aJObj.get("alert_invite"));
				}
				
				if (aJObj.containsKey("alert_message") == true)
				{
					altMsg = transStringToInteger((String)aJObj.get("alert_message"));
				}
				
				if (aJObj.containsKey("alert_page_all") == true)
				{
					altPageAll = transStringToInteger((String)aJObj.get("alert_page_all"));
				}
				
				if (aJObj.containsKey("alert_reply_me") == true)
				{
					altReplyMe = transStringToInteger((String)aJObj.get("alert_reply_me"));
				}
				
				if (aJObj.containsKey("alert_page_shared") == true)
				{
					altPageShd = transStringToInteger((String)aJObj.get("alert_page_shared"));
				}
				
				if (aJObj.containsKey("alert_reply_tag") == true)
				{
					altReplyTag = transStringToInteger((String)aJObj.get("alert_reply_tag"));
				}
				
				if (aJObj.containsKey("alert_fr_page") == true)
				{
					altFrPage = transStringToInteger((String)aJObj.get("alert_fr_page"));
				}
				
				if (aJObj.containsKey("alert_gr_page") == true)
				{
					altGrPage = transStringToInteger((String)aJObj.get("alert_gr_page"));
				}
				
				if (aJObj.containsKey("alert_gr_reply") == true)
				{
					altGrReply = transStringToInteger((String)aJObj.get("alert_gr_reply"));
				}
				
				if (aJObj.containsKey("push_sound") == true)
				{
					pushSound = (String)aJObj.get("push_sound");
				}
				
				if (aJObj.containsKey("call_sound") == true)
				{
					callSound = (String)aJObj.get("call_sound");
				}
				
				if (aJObj.containsKey("modulus") == true)
				{
					// Both RSA parts are kept as the raw strings received; no number conversion is
					// done here.
					modulus = (String)aJObj.get("modulus");
				}
				
				if (aJObj.containsKey("exponent") == true)
				{
					exponent = (String)aJObj.get("exponent");
				}
				
				if (aJObj.containsKey("emo_list") == true)
				{
					JSONArray emoList = (JSONArray)aJObj.get("emo_list");
					// A key present with a JSON null value maps to null, so the loop is skipped.
					if (emoList != null)
					{
						for (int i = 0; i < emoList.size(); i++)
						{
							EmoticonTabInfo emo = new EmoticonTabInfo();
							emo.parse((JSONObject)emoList.get(i));
							// Entries are appended and the list is never cleared here, so parsing
							// twice with the same instance repeats the tabs.
							emoticonList.add(emo);
						}
					}
				}
			}
			
			aRet = true;
		}
		catch (Exception e)
		{
			// Any failure ends with false; fields already assigned before the failure keep their
			// new values.
			return aRet;
		}
		
		return aRet;
	}
}
