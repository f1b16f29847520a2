/*
 * Collects device, SIM, network, language and app facts for an Android app, mostly as Strings with
 * "" in place of null. SIM and network country codes come from the telephony operator code,
 * country ISO and upper-cased operator name. Each goes through removeTokenChar and
 * getServiceNationIdFromMcc, and stored values in the "COMMON" SharedPreferences can take
 * precedence over the computed code. getRoaminYN compares the SIM and network results, and
 * getDeviceId keeps its identifier in the same preferences so later calls return it unchanged. The
 * rest classify connectivity into codes, map language tags to "LT" codes and back, and read the
 * app, OS and model versions.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.scottyab.rootbeer.RootBeer;

import java.util.Locale;
import java.util.UUID;

/**
 * Every member is static and the class holds no mutable fields; the only state that persists
 * between calls is the "COMMON" SharedPreferences file, read and written under keys such as
 * "DEVICE_ID", "SIM_SUB_CTR", "SIM_CUR_LOC" and "LANGUAGE".
 */
public class DeviceInfoUtil {

	// "1" rooted, "2" not rooted, "3" check failed
	public static String getRooting(Context context){
		// Starts at the "check failed" value so that it is what comes back if constructing
		// RootBeer or calling isRooted throws, since the empty catch leaves it untouched.
		String rooting = "3";
		try {
			RootBeer rootBeer = new RootBeer(context);
			if(rootBeer.isRooted()){
				rooting = "1";
			}else{
				rooting = "2";
			}
		}catch (Exception e){

		}
		return rooting;
	}
	
	
	/**
	 * These three characters are stripped from operator names by removeTokenChar before country
	 * lookup, so no operator name passed on from this class contains any of them.
	 */
	public static final String Token_1 = "&";
	public static final String Token_2 = "|";
	public static final String Token_3 = "`";	
    
    
    public static String getSimSerialNumber(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	// The telephony call can return null, which is turned into "" so callers never have to
    	// null-check the serial.
    	String sim_serial = tManager.getSimSerialNumber();
    	if(sim_serial==null)sim_serial = "";
    	return sim_serial;
    }
    
    public static String getSubCtr(Context context )
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return getSubCtr(context,tManager);
    }
   
    /**
     * Derives the SIM's country code from its operator code, country ISO and upper-cased name, but
     * a value stored under "SIM_SUB_CTR" wins when present.
     */
    public static String getSubCtr(Context context, TelephonyManager tManager )
    {
    	SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
    	
    	// getSimOperator yields the MCC followed by the MNC as digits, for example "45005";
    	// getServiceNationIdFromMcc uses only its first three characters.
    	String sub_mcc = tManager.getSimOperator();
    	String sub_loc = tManager.getSimCountryIso();
    	if(sub_loc==null)sub_loc = "";
    	else sub_loc = sub_loc.toUpperCase();
    	String sub_mmo = tManager.getSimOperatorName();
    	if(sub_mmo==null)sub_mmo = "";
    	else sub_mmo = sub_mmo.toUpperCase();
    	
    		sub_mmo = removeTokenChar(sub_mmo);    		
    		// The computed default is passed as an argument, so getServiceNationIdFromMcc runs on
    		// every call even when the stored "SIM_SUB_CTR" value is the one returned.
    		return spf.getString("SIM_SUB_CTR", getServiceNationIdFromMcc(sub_mcc, sub_loc, sub_mmo));
    }
    
    public static String getSubMno(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return getSubMno( tManager);
    }
    
    public static String getSubMno(TelephonyManager tManager)
    {
    	// Unlike getLocMno, this returns the SIM operator code without upper-casing; a null
    	// becomes "".
    	String sub_mno = tManager.getSimOperator();
    	if(sub_mno==null)sub_mno = "";
    	return sub_mno;
    }
    
    public static String getLocCtr(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return getLocCtr(context, tManager);
    }
    
    public static String getLocCtr(Context context, TelephonyManager tManager)
    {
    	// Tries the live network-derived code first; the preference lookup below only runs when
    	// that result is empty, for example when no network operator code or country ISO is
    	// available.
    	String loc_ctr =  getRealCurCtr(context);
    	if(TextUtils.isEmpty(loc_ctr))
    	{

        	SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);

        	String cur_mcc = tManager.getNetworkOperator();
        	String cur_loc = tManager.getNetworkCountryIso();;
        	if(cur_loc==null) cur_loc = "";
        	else cur_loc = cur_loc.toUpperCase();
        	
        	String cur_mmo = tManager.getNetworkOperatorName();;
        	if(cur_mmo==null) cur_mmo = "";
        	else cur_mmo = cur_mmo.toUpperCase();

       		cur_mmo = removeTokenChar(cur_mmo);        		
        	// Returns the stored "SIM_CUR_LOC" value if one exists, otherwise the code recomputed
        	// from the same network values read just above.
        	loc_ctr = spf.getString("SIM_CUR_LOC", getServiceNationIdFromMcc( cur_mcc, cur_loc, cur_mmo));
    	}
    	return loc_ctr;
    }
    
    /**
     * Same network-based derivation as getLocCtr but with no preference override, so it reports
     * only what the telephony service currently shows and may return "".
     */
    public static String getRealCurCtr(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	
    	String cur_mcc = tManager.getNetworkOperator();
    	String cur_loc = tManager.getNetworkCountryIso();;
    	if(cur_loc==null) cur_loc = "";
    	else cur_loc = cur_loc.toUpperCase();
    	
    	String cur_mmo = tManager.getNetworkOperatorName();;
    	if(cur_mmo==null) cur_mmo = "";
    	else cur_mmo = cur_mmo.toUpperCase();

		cur_mmo = removeTokenChar(cur_mmo);        		
		return getServiceNationIdFromMcc( cur_mcc, cur_loc, cur_mmo);
    }
    
    /**
     * SIM-side counterpart of getRealCurCtr: the operator code, ISO and cleaned upper-cased name
     * feed straight into getServiceNationIdFromMcc without consulting "SIM_SUB_CTR".
     */
    public static String getRealSubCtr(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	
    	String sub_mcc = tManager.getSimOperator();
    	String sub_loc = tManager.getSimCountryIso();
    	if(sub_loc==null)sub_loc = "";
    	else sub_loc = sub_loc.toUpperCase();
    	String sub_mmo = tManager.getSimOperatorName();
    	if(sub_mmo==null)sub_mmo = "";
    	else sub_mmo = sub_mmo.toUpperCase();
    	
		sub_mmo = removeTokenChar(sub_mmo);    		
		return getServiceNationIdFromMcc(sub_mcc, sub_loc, sub_mmo);
    }
    
    public static String getLocMno(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return getLocMno( tManager);
    }
    
    public static String getLocMno( TelephonyManager tManager)
    {
    	String cur_mno = tManager.getNetworkOperator();
    	if(cur_mno==null) cur_mno = "";
    	else cur_mno = cur_mno.toUpperCase();
    	return  cur_mno;
    }
    
    public static String getRoaminYN(Context context)
    {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	// Both country codes go through their preference overrides, so stored "SIM_SUB_CTR" or
    	// "SIM_CUR_LOC" values decide the roaming answer when set.
    	String sub_ctr = getSubCtr(context, tManager);
    	String cur_ctr = getLocCtr(context, tManager);
    	// "N" when the SIM country equals the current network country and "Y" otherwise; for
    	// example a SIM resolving to "KR" on a network resolving to "JP" gives "Y", and two empty
    	// strings give "N".
    	return  sub_ctr.equals(cur_ctr)?"N":"Y";
    }

    // Valid only if long enough and not made of one repeated character
    private static boolean checkDeviceId(String device_id)
    {
    	boolean checked = false;
    	
    	// Null or empty ids are rejected before any length or character checks.
    	if(TextUtils.isEmpty(device_id))return checked;
    	
    	// Ids shorter than ten characters are rejected outright, because checked stays false when
    	// this block is skipped.
    	if(10 <= device_id.length())
    	{
    		String front_char = device_id.substring(0,1);
    		// Compares the characters at index 1 through length minus 2 against the first and
    		// accepts at the first mismatch; "1111111111" is rejected, while "1121111111" is
    		// accepted at index 2.
    		for(int i=1; i< device_id.length()-1; i++)
    		{
    			String check_char = device_id.substring(i, i+1);
    			if(check_char.equals(front_char)==false)
    			{
    				checked = true;
    				break;
    			}
    		}
    	}
    	
    	return checked;
    }
    
    public static String getDeviceId(Context context)
    {
     
    	
    	String getDeviceId = null;
      
    	SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
    	
    	// A previously stored id is reused, so once written the same value comes back on every
    	// later call until the preference is cleared.
    	String local_device_id = spf.getString("DEVICE_ID", null);

    	if(TextUtils.isEmpty(local_device_id))
    	{
    		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
          // getDeviceId is called a second time to take its value once the first call has shown it
          // is not null.
          getDeviceId = tManager.getDeviceId()==null?"":tManager.getDeviceId();
            
            boolean is_correct = checkDeviceId(getDeviceId);
            
            // Empty or rejected hardware ids are replaced with a random UUID string, so the stored
            // id is never empty.
            if(TextUtils.isEmpty(getDeviceId) || !is_correct)
            {
            	UUID uuid = UUID.randomUUID();
            	  
            	getDeviceId = uuid.toString();
            }
            // commit writes synchronously, so the id is persisted before this method returns and a
            // following call finds it under "DEVICE_ID".
            spf.edit().putString("DEVICE_ID", getDeviceId).commit();
    	}else{
    		getDeviceId = local_device_id;
    	}
    	
    	return getDeviceId;
    }   
    
    
    //*************************************************
    // getDeviceModel
    //*************************************************
    public static String getDeviceModel() {
    	// Build.MODEL is a static field read directly; an empty or null value becomes "".
    	return TextUtils.isEmpty(android.os.Build.MODEL)?"":android.os.Build.MODEL;
    }

    
    //*************************************************
    // getPhoneNumber
    //*************************************************
    public static String getPhoneNumber(Context context) {
    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	// getLine1Number can return null when the number is unknown, in which case "" is returned
    	// instead.
    	return tManager.getLine1Number() != null ? tManager.getLine1Number() :"";
    }
    

    public static String getLanguage(Context context) {
    	
    	 SharedPreferences spf = context.getSharedPreferences("COMMON",Context.MODE_PRIVATE);
    	 // Returns the app-level language setting saved under "LANGUAGE", or "" if nothing has
    	 // been saved; this is separate from the system locale read by getDeviceLanguage.
    	 return spf.getString("LANGUAGE", "");
    }
    

public static String getDeviceLanguage(Context context) {
	String lan;
	// Reads the language of the configuration's primary locale, for example "en" for an English
	// locale.
	Locale clsLocale = context.getResources().getConfiguration().locale;
 	lan=clsLocale.getLanguage();
 	
 	return lan;
}


/**
 * lan must not be null because equals is called on it. Only "en", "ko", "zh" and "ja" have their
 * own codes, and every other tag gets the same code as "ja", so "fr" gives "LT0003".
 */
public static String getLanguageFromDeviceLanguage(String  lan) {
	String language;
	if(lan.equals("en"))
		language= "LT0002";
	else if(lan.equals("ko"))
		language= "LT0001";
	else if(lan.equals("zh") )
		language= "LT0004";
	else if(lan.equals("ja"))
		language= "LT0003";
	else
		language= "LT0003";
 	return language;	
}


/**
 * Reverse mapping covering sixteen codes, with any unknown code or "" falling back to "ja". A
 * round trip is not lossless: "pt" goes to "LT0003" in getLanguageFromDeviceLanguage, and "LT0003"
 * comes back as "ja".
 */
public static String getDeviceLanguageFromLanguage(String  lan) {
	String language;
	
	if(lan.equals("LT0002"))
		language= "en";
	else if(lan.equals("LT0001"))
		language= "ko";
	else if(lan.equals("LT0004") )
		language= "zh";
	else if(lan.equals("LT0003"))
		language= "ja";
	else if(lan.equals("LT0005"))
		language= "pt";
	else if(lan.equals("LT0006"))
		language= "es";
	else if(lan.equals("LT0007") )
		language= "fr";
	else if(lan.equals("LT0008") )
		language= "ru";
	else if(lan.equals("LT0009") )
		language= "vi";
	else if(lan.equals("LT0010") )
		language= "hi";
	else if(lan.equals("LT0011")  )
		language= "ar";
	else if(lan.equals("LT0012") )
		language= "de";
	else if(lan.equals("LT0013")  )
		language= "tr";
	else if(lan.equals("LT0014") )
		language= "it";
	else if(lan.equals("LT0015") )
		language= "th";
	else if(lan.equals("LT0016") )
		language= "bn";
	else
		language= "ja";
	
 	return language;
}

    
    //*************************************************
    // getAppVersion
    //*************************************************
    public static String getAppVersion(Context context) {
        // This default is returned only when the package lookup throws NameNotFoundException;
        // otherwise the manifest's versionName replaces it.
        String appVersion = "1.0.0";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
                    
        } catch (PackageManager.NameNotFoundException e) { }

        return appVersion;
    }
    
    
    public static String getOSVersioin()
    {
    	// Returns the user-visible Android release string from Build.VERSION.RELEASE.
    	return android.os.Build.VERSION.RELEASE;
    }
   
    
    // 0 when Wi-Fi is connected, otherwise 1
    public static int getNetWorkStateForMvoIp(Context context) {
    	try{
    		// Only a connected Wi-Fi network keeps this at 0; every later branch sets 1.
    		int dConnState = 0;
    		
    		// 접속상태를 알기위해 ConnectivityManager를 이용한다.
    		ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		// 모바일 상태를 가져오기위해 NetworkInfo를 이용한다.
    		NetworkInfo mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		// 와이파이 상태를 가져오기위해 NetworkInfo를 이용한다.
    		NetworkInfo wifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		// 위 모드값을 가져오기위해 NetworkInfo를 이용한다.
    		NetworkInfo wimax = CM.getActiveNetworkInfo();
    		// getActiveNetworkInfo returns null when there is no active network, so this call then
    		// throws and the catch below returns 1.
    		int dNetSubtype = wimax.getSubtype();
    		
    		// Wi-Fi is checked first so that a device with both Wi-Fi and mobile connected reports
    		// 0.
    		if (wifi != null && wifi.isAvailable()
    				&& wifi.isConnected()) {
    			dConnState = 0;
    		} else if (dNetSubtype == 13) {
    			dConnState = 1;
    		} else if (mobile != null && mobile.isAvailable()
    				&& mobile.isConnected()) {
    			dConnState = 1;
    		} else {
    			dConnState = 1;
    		}
    		
    		return dConnState;
    	}
    	catch(Exception ex){
    		// Any failure, including a missing active network, is reported the same as a non-Wi-Fi
    		// connection.
    		return 1;
    		
    	}
    	
    }
    
    
    public static String removeTokenChar(String src)
    {
    	// Null input yields "", so callers get a non-null String even when the operator name was
    	// missing.
    	if(src==null) return "";

    	// Removes every occurrence of each token character in turn; for example "A&B|C`D" becomes
    	// "ABCD".
    	src = src.replace(Token_1, "");
    	src = src.replace(Token_2, "");
    	src = src.replace(Token_3, "");
    	
    	return src;
    }
 
    
    public static String getServiceNationIdFromMcc(String currentMcc, String currentLoc, String sub_mmo)
    {
    	String retval = "";
    	
    	// An operator code of three characters or fewer carries no usable prefix, so the country
    	// ISO is returned as given, or "" when it is empty; "450" with ISO "KR" returns "KR"
    	// without consulting the table below.
    	if(currentMcc==null || currentMcc.length() <=3){
    		
    		if(TextUtils.isEmpty(currentLoc)) return "";
    		else return currentLoc;
    	}
    	
    	// Only the first three digits are matched, so "45005" and "45008" both resolve through
    	// "450" to "KR".
    	String strMcc = currentMcc.substring(0,3);
    	
    	// This operator-name check is tried before the MCC table and yields "KR" regardless of the
    	// MCC; callers upper-case and token-strip the name first, so only these exact forms match.
    	if(sub_mmo!=null && (sub_mmo.equals("LGU+") || sub_mmo.equals("LG U+") || sub_mmo.equals("LGT"))){
    		retval = "KR";
    	}else if(strMcc.equals("412"))
    	{
    		retval = "AC";
    	}else if(strMcc.equals("276"))
    	{
    		retval = "AL";
    	}else if(strMcc.equals("603"))
    	{
    		retval = "DZ";
    	}else if(strMcc.equals("544"))
    	{
    		retval = "AS";
    	}else if(strMcc.equals("213"))
    	{
    		retval = "AD";
    	}else if(strMcc.equals("631"))
    	{
    		retval = "AO";
    	}else if(strMcc.equals("365"))
    	{
    		retval = "AI";
    	}else if(strMcc.equals("344"))
    	{
    		retval = "AG";
    	}else if(strMcc.equals("722"))
    	{
    		retval = "AR";
    	}else if(strMcc.equals("283"))
    	{
    		retval = "AM";
    	}else if(strMcc.equals("363"))
    	{
    		retval = "AW";
    	}else if(strMcc.equals("505"))
    	{
    		retval = "AU";
    	}else if(strMcc.equals("232"))
    	{
    		retval = "AT";
    	}else if(strMcc.equals("400"))
    	{
    		retval = "AZ";
    	}else if(strMcc.equals("364"))
    	{
    		retval = "BS";
    	}else if(strMcc.equals("426"))
    	{
    		retval = "BH";
    	}else if(strMcc.equals("470"))
    	{
    		retval = "BD";
    	}else if(strMcc.equals("342"))
    	{
    		retval = "BB";
    	}else if(strMcc.equals("257"))
    	{
    		retval = "BY";
    	}else if(strMcc.equals("206"))
    	{
    		retval = "BE";
    	}else if(strMcc.equals("702"))
    	{
    		retval = "BZ";
    	}else if(strMcc.equals("616"))
    	{
    		retval = "BJ";
    	}else if(strMcc.equals("350"))
    	{
    		retval = "BM";
    	}else if(strMcc.equals("402"))
    	{
    		retval = "BT";
    	}else if(strMcc.equals("736"))
    	{
    		retval = "BO";
    	}else if(strMcc.equals("218"))
    	{
    		retval = "BA";
    	}else if(strMcc.equals("652"))
    	{
    		retval = "BW";
    	}else if(strMcc.equals("724"))
    	{
    		retval = "BR";
    	}else if(strMcc.equals("348"))
    	{
    		retval = "VG";
    	}else if(strMcc.equals("528"))
    	{
    		retval = "BN";
    	}else if(strMcc.equals("284"))
    	{
    		retval = "BG";
    	}else if(strMcc.equals("613"))
    	{
    		retval = "BF";
    	}else if(strMcc.equals("642"))
    	{
    		retval = "BI";
    	}else if(strMcc.equals("456"))
    	{
    		retval = "KH";
    	}else if(strMcc.equals("624"))
    	{
    		retval = "CM";
    	}else if(strMcc.equals("302"))
    	{
    		retval = "CA";
    	}else if(strMcc.equals("625"))
    	{
    		retval = "CV";
    	}else if(strMcc.equals("346"))
    	{
    		retval = "KY";
    	}else if(strMcc.equals("623"))
    	{
    		retval = "CF";
    	}else if(strMcc.equals("622"))
    	{
    		retval = "TD";
    	}else if(strMcc.equals("730"))
    	{
    		retval = "CL";
    	}else if(strMcc.equals("460"))
    	{
    		retval = "CN";
    	}else if(strMcc.equals("461"))
    	{
    		retval = "CN";
    	}else if(strMcc.equals("732"))
    	{
    		retval = "CO";
    	}else if(strMcc.equals("654"))
    	{
    		retval = "KM";
    	}else if(strMcc.equals("629"))
    	{
    		retval = "CG";
    	}else if(strMcc.equals("548"))
    	{
    		retval = "CK";
    	}else if(strMcc.equals("712"))
    	{
    		retval = "CR";
    	}else if(strMcc.equals("612"))
    	{
    		retval = "CI";
    	}else if(strMcc.equals("219"))
    	{
    		retval = "HR";
    	}else if(strMcc.equals("368"))
    	{
    		retval = "CU";
    	}else if(strMcc.equals("362"))
    	{
    		retval = "CW";
    	}else if(strMcc.equals("280"))
    	{
    		retval = "CY";
    	}else if(strMcc.equals("230"))
    	{
    		retval = "CZ";
    	}else if(strMcc.equals("630"))
    	{
    		retval = "CD";
    	}else if(strMcc.equals("238"))
    	{
    		retval = "DK";
    	}else if(strMcc.equals("638"))
    	{
    		retval = "DJ";
    	}else if(strMcc.equals("366"))
    	{
    		retval = "DM";
    	}else if(strMcc.equals("370"))
    	{
    		retval = "DO";
    	}else if(strMcc.equals("514"))
    	{
    		retval = "TL";
    	}else if(strMcc.equals("740"))
    	{
    		retval = "EC";
    	}else if(strMcc.equals("602"))
    	{
    		retval = "EG";
    	}else if(strMcc.equals("706"))
    	{
    		retval = "SV";
    	}else if(strMcc.equals("627"))
    	{
    		retval = "GQ";
    	}else if(strMcc.equals("657"))
    	{
    		retval = "ER";
    	}else if(strMcc.equals("248"))
    	{
    		retval = "EE";
    	}else if(strMcc.equals("636"))
    	{
    		retval = "ET";
    	}else if(strMcc.equals("750"))
    	{
    		retval = "FK";
    	}else if(strMcc.equals("288"))
    	{
    		retval = "FO";
    	}else if(strMcc.equals("542"))
    	{
    		retval = "FJ";
    	}else if(strMcc.equals("244"))
    	{
    		retval = "FI";
    	}else if(strMcc.equals("208"))
    	{
    		retval = "FR";
    	}else if(strMcc.equals("742"))
    	{
    		retval = "GF";
    	}else if(strMcc.equals("547"))
    	{
    		retval = "PF";
    	}else if(strMcc.equals("628"))
    	{
    		retval = "GA";
    	}else if(strMcc.equals("607"))
    	{
    		retval = "GM";
    	}else if(strMcc.equals("282"))
    	{
    		retval = "GE";
    	}else if(strMcc.equals("262"))
    	{
    		retval = "DE";
    	}else if(strMcc.equals("620"))
    	{
    		retval = "GH";
    	}else if(strMcc.equals("266"))
    	{
    		retval = "GI";
    	}else if(strMcc.equals("202"))
    	{
    		retval = "GR";
    	}else if(strMcc.equals("290"))
    	{
    		retval = "GL";
    	}else if(strMcc.equals("352"))
    	{
    		retval = "GD";
    	}else if(strMcc.equals("340"))
    	{
    		retval = "GP";
    	}else if(strMcc.equals("535"))
    	{
    		retval = "GU";
    	}else if(strMcc.equals("704"))
    	{
    		retval = "GT";
    	}else if(strMcc.equals("611"))
    	{
    		retval = "GN";
    	}else if(strMcc.equals("632"))
    	{
    		retval = "GW";
    	}else if(strMcc.equals("738"))
    	{
    		retval = "GY";
    	}else if(strMcc.equals("372"))
    	{
    		retval = "HT";
    	}else if(strMcc.equals("708"))
    	{
    		retval = "HN";
    	}else if(strMcc.equals("454"))
    	{
    		retval = "HK";
    	}else if(strMcc.equals("216"))
    	{
    		retval = "HU";
    	}else if(strMcc.equals("274"))
    	{
    		retval = "IS";
    	}else if(strMcc.equals("404"))
    	{
    		retval = "IN";
    	}else if(strMcc.equals("405"))
    	{
    		retval = "IN";
    	}else if(strMcc.equals("406"))
    	{
    		retval = "IN";
    	}else if(strMcc.equals("510"))
    	{
    		retval = "ID";
    	}else if(strMcc.equals("432"))
    	{
    		retval = "IR";
    	}else if(strMcc.equals("418"))
    	{
    		retval = "IQ";
    	}else if(strMcc.equals("272"))
    	{
    		retval = "IE";
    	}else if(strMcc.equals("425"))
    	{
    		retval = "IL";
    	}else if(strMcc.equals("222"))
    	{
    		retval = "IT";
    	}else if(strMcc.equals("338"))
    	{
    		retval = "JM";
    	}else if(strMcc.equals("441"))
    	{
    		retval = "JP";
    	}else if(strMcc.equals("440"))
    	{
    		retval = "JP";
    	}else if(strMcc.equals("416"))
    	{
    		retval = "JO";
    	}else if(strMcc.equals("401"))
    	{
    		retval = "KZ";
    	}else if(strMcc.equals("639"))
    	{
    		retval = "KE";
    	}else if(strMcc.equals("545"))
    	{
    		retval = "KI";
    	}else if(strMcc.equals("467"))
    	{
    		retval = "KP";
    	}else if(strMcc.equals("450"))
    	{
    		retval = "KR";
    	}else if(strMcc.equals("419"))
    	{
    		retval = "KW";
    	}else if(strMcc.equals("437"))
    	{
    		retval = "KG";
    	}else if(strMcc.equals("457"))
    	{
    		retval = "LA";
    	}else if(strMcc.equals("247"))
    	{
    		retval = "LV";
    	}else if(strMcc.equals("415"))
    	{
    		retval = "LB";
    	}else if(strMcc.equals("651"))
    	{
    		retval = "LS";
    	}else if(strMcc.equals("618"))
    	{
    		retval = "LR";
    	}else if(strMcc.equals("606"))
    	{
    		retval = "LY";
    	}else if(strMcc.equals("295"))
    	{
    		retval = "LI";
    	}else if(strMcc.equals("246"))
    	{
    		retval = "LT";
    	}else if(strMcc.equals("270"))
    	{
    		retval = "LU";
    	}else if(strMcc.equals("455"))
    	{
    		retval = "MO";
    	}else if(strMcc.equals("294"))
    	{
    		retval = "MK";
    	}else if(strMcc.equals("646"))
    	{
    		retval = "MG";
    	}else if(strMcc.equals("650"))
    	{
    		retval = "MW";
    	}else if(strMcc.equals("502"))
    	{
    		retval = "MY";
    	}else if(strMcc.equals("472"))
    	{
    		retval = "MV";
    	}else if(strMcc.equals("610"))
    	{
    		retval = "ML";
    	}else if(strMcc.equals("278"))
    	{
    		retval = "MT";
    	}else if(strMcc.equals("551"))
    	{
    		retval = "MH";
    	}else if(strMcc.equals("340"))
    	{
    		retval = "MQ";
    	}else if(strMcc.equals("609"))
    	{
    		retval = "MR";
    	}else if(strMcc.equals("617"))
    	{
    		retval = "MU";
    	}else if(strMcc.equals("334"))
    	{
    		retval = "MX";
    	}else if(strMcc.equals("550"))
    	{
    		retval = "FM";
    	}else if(strMcc.equals("259"))
    	{
    		retval = "MD";
    	}else if(strMcc.equals("212"))
    	{
    		retval = "MC";
    	}else if(strMcc.equals("428"))
    	{
    		retval = "MN";
    	}else if(strMcc.equals("297"))
    	{
    		retval = "ME";
    	}else if(strMcc.equals("354"))
    	{
    		retval = "MS";
    	}else if(strMcc.equals("604"))
    	{
    		retval = "MA";
    	}else if(strMcc.equals("643"))
    	{
    		retval = "MZ";
    	}else if(strMcc.equals("414"))
    	{
    		retval = "MM";
    	}else if(strMcc.equals("649"))
    	{
    		retval = "NA";
    	}else if(strMcc.equals("536"))
    	{
    		retval = "NR";
    	}else if(strMcc.equals("429"))
    	{
    		retval = "NP";
    	}else if(strMcc.equals("204"))
    	{
    		retval = "NL";
    	}else if(strMcc.equals("546"))
    	{
    		retval = "NC";
    	}else if(strMcc.equals("530"))
    	{
    		retval = "NZ";
    	}else if(strMcc.equals("710"))
    	{
    		retval = "NI";
    	}else if(strMcc.equals("614"))
    	{
    		retval = "NE";
    	}else if(strMcc.equals("621"))
    	{
    		retval = "NG";
    	}else if(strMcc.equals("555"))
    	{
    		retval = "NU";
    	}else if(strMcc.equals("534"))
    	{
    		retval = "MP";
    	}else if(strMcc.equals("242"))
    	{
    		retval = "NO";
    	}else if(strMcc.equals("422"))
    	{
    		retval = "OM";
    	}else if(strMcc.equals("410"))
    	{
    		retval = "PK";
    	}else if(strMcc.equals("552"))
    	{
    		retval = "PW";
    	}else if(strMcc.equals("425"))
    	{
    		retval = "PS";
    	}else if(strMcc.equals("714"))
    	{
    		retval = "PA";
    	}else if(strMcc.equals("537"))
    	{
    		retval = "PG";
    	}else if(strMcc.equals("744"))
    	{
    		retval = "PY";
    	}else if(strMcc.equals("716"))
    	{
    		retval = "PE";
    	}else if(strMcc.equals("515"))
    	{
    		retval = "PH";
    	}else if(strMcc.equals("260"))
    	{
    		retval = "PL";
    	}else if(strMcc.equals("268"))
    	{
    		retval = "PT";
    	}else if(strMcc.equals("330"))
    	{
    		retval = "PR";
    	}else if(strMcc.equals("427"))
    	{
    		retval = "QA";
    	}else if(strMcc.equals("647"))
    	{
    		retval = "RE";
    	}else if(strMcc.equals("226"))
    	{
    		retval = "RO";
    	}else if(strMcc.equals("250"))
    	{
    		retval = "RU";
    	}else if(strMcc.equals("635"))
    	{
    		retval = "RW";
    	}else if(strMcc.equals("356"))
    	{
    		retval = "KN";
    	}else if(strMcc.equals("358"))
    	{
    		retval = "LC";
    	}else if(strMcc.equals("308"))
    	{
    		retval = "PM";
    	}else if(strMcc.equals("360"))
    	{
    		retval = "VC";
    	}else if(strMcc.equals("549"))
    	{
    		retval = "WS";
    	}else if(strMcc.equals("292"))
    	{
    		retval = "SM";
    	}else if(strMcc.equals("626"))
    	{
    		retval = "ST";
    	}else if(strMcc.equals("420"))
    	{
    		retval = "SA";
    	}else if(strMcc.equals("608"))
    	{
    		retval = "SN";
    	}else if(strMcc.equals("220"))
    	{
    		retval = "RS";
    	}else if(strMcc.equals("633"))
    	{
    		retval = "SC";
    	}else if(strMcc.equals("619"))
    	{
    		retval = "SL";
    	}else if(strMcc.equals("525"))
    	{
    		retval = "SG";
    	}else if(strMcc.equals("231"))
    	{
    		retval = "SK";
    	}else if(strMcc.equals("293"))
    	{
    		retval = "SI";
    	}else if(strMcc.equals("540"))
    	{
    		retval = "SB";
    	}else if(strMcc.equals("637"))
    	{
    		retval = "SO";
    	}else if(strMcc.equals("655"))
    	{
    		retval = "ZA";
    	}else if(strMcc.equals("214"))
    	{
    		retval = "ES";
    	}else if(strMcc.equals("413"))
    	{
    		retval = "LK";
    	}else if(strMcc.equals("634"))
    	{
    		retval = "SD";
    	}else if(strMcc.equals("746"))
    	{
    		retval = "SR";
    	}else if(strMcc.equals("653"))
    	{
    		retval = "SZ";
    	}else if(strMcc.equals("240"))
    	{
    		retval = "SE";
    	}else if(strMcc.equals("228"))
    	{
    		retval = "CH";
    	}else if(strMcc.equals("417"))
    	{
    		retval = "SY";
    	}else if(strMcc.equals("466"))
    	{
    		retval = "TW";
    	}else if(strMcc.equals("436"))
    	{
    		retval = "TJ";
    	}else if(strMcc.equals("640"))
    	{
    		retval = "TZ";
    	}else if(strMcc.equals("520"))
    	{
    		retval = "TH";
    	}else if(strMcc.equals("615"))
    	{
    		retval = "TG";
    	}else if(strMcc.equals("539"))
    	{
    		retval = "TO";
    	}else if(strMcc.equals("374"))
    	{
    		retval = "TT";
    	}else if(strMcc.equals("605"))
    	{
    		retval = "TN";
    	}else if(strMcc.equals("286"))
    	{
    		retval = "TR";
    	}else if(strMcc.equals("438"))
    	{
    		retval = "TM";
    	}else if(strMcc.equals("376"))
    	{
    		retval = "TC";
    	}else if(strMcc.equals("641"))
    	{
    		retval = "UG";
    	}else if(strMcc.equals("255"))
    	{
    		retval = "UA";
    	}else if(strMcc.equals("424"))
    	{
    		retval = "AE";
    	}else if(strMcc.equals("430"))
    	{
    		retval = "AE";
    	}else if(strMcc.equals("431"))
    	{
    		retval = "AE";
    	}else if(strMcc.equals("235"))
    	{
    		retval = "GB";
    	}else if(strMcc.equals("234"))
    	{
    		retval = "GB";
    	}else if(strMcc.equals("310"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("311"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("312"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("313"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("314"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("315"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("316"))
    	{
    		retval = "US";
    	}else if(strMcc.equals("332"))
    	{
    		retval = "VI";
    	}else if(strMcc.equals("748"))
    	{
    		retval = "UY";
    	}else if(strMcc.equals("434"))
    	{
    		retval = "UZ";
    	}else if(strMcc.equals("541"))
    	{
    		retval = "VU";
    	}else if(strMcc.equals("225"))
    	{
    		retval = "VA";
    	}else if(strMcc.equals("734"))
    	{
    		retval = "VE";
    	}else if(strMcc.equals("452"))
    	{
    		retval = "VN";
    	}else if(strMcc.equals("543"))
    	{
    		retval = "WF";
    	}else if(strMcc.equals("421"))
    	{
    		retval = "YE";
    	}else if(strMcc.equals("645"))
    	{
    		retval = "ZM";
    	}else if(strMcc.equals("648"))
    	{
    		retval = "ZW";
    	}else{
    		// Reached only when neither the operator name nor the MCC matched; a country ISO of
    		// two characters or fewer, including "" or null, is returned unchanged.
    		if(currentLoc==null || currentLoc.length() <= 2){
    			retval = currentLoc;
    		}else{
    			// Longer ISO values are cut to their first two characters, for example "USA"
    			// becomes "US".
    			retval = currentLoc.substring(0,2);
    		}
    	}
    	
    	return  retval;
    }
    
    
    /**
     * Same branch order as getNetWorkStateForMvoIp but returning "NT" codes: connected Wi-Fi gives
     * "NT0001", the subtype match gives "NT0003", connected mobile gives "NT0002", and the
     * remaining case also gives "NT0001".
     */
    public static String getNetWorkState(Context context) {
		try {
			// The initial "NT0000" is overwritten by every branch, so it never reaches the return;
			// "NT0000" is produced only by the catch below.
			String dConnState = "NT0000";

			// 접속상태를 알기위해 ConnectivityManager를 이용한다.
			ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 모바일 상태를 가져오기위해 NetworkInfo를 이용한다.
			NetworkInfo mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// 와이파이 상태를 가져오기위해 NetworkInfo를 이용한다.
			NetworkInfo wifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 위 모드값을 가져오기위해 NetworkInfo를 이용한다.
			NetworkInfo wimax = CM.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this call throws,
			// which sends control to the catch and yields "NT0000".
			int dNetSubtype = wimax.getSubtype();

			// Wi-Fi takes priority over the subtype and mobile checks, so a device with both Wi-Fi
			// and mobile connected reports "NT0001".
			if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
				dConnState = "NT0001";
			} else if (dNetSubtype == 13) {
				dConnState = "NT0003";
			} else if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
				dConnState = "NT0002";
			} else {
				// When neither Wi-Fi nor mobile is connected but an active network exists, the
				// result is the same "NT0001" that connected Wi-Fi returns.
				dConnState = "NT0001";
			}

			return dConnState;
		} catch (Exception ex) {
			// Any exception while querying connectivity, including a null active network, is
			// reported as "NT0000", the only path that returns that code.
			return "NT0000";

		}
	}


}
