/*
 * Snapshots telephony details once, in the constructor: it asks the TelephonyManager for the SIM
 * and network country codes, the line number and the device identifier, and reads the build model.
 * The getters then return these stored values without querying the platform again.
 */
package com.net.two.nine.three.tel.telink.utils.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SimDiviceInformation {
    private TelephonyManager tManager = null;
    private String simCountry = null;
    private String currentLocation = null;
    private String phoneNumber = null;
    private String deviceId = null;
    private String deviceModel = null;
    private boolean isRoaming = false;
    public SimDiviceInformation(Context mContext){

        tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Country codes are upper-cased so callers can compare them with two-letter codes such as
        // "US" whatever case the platform returns.
        simCountry = tManager.getSimCountryIso().toUpperCase();
        currentLocation = tManager.getNetworkCountryIso().toUpperCase();
        phoneNumber = tManager.getLine1Number();
        deviceId = tManager.getDeviceId();
        deviceModel = android.os.Build.MODEL;

    }
    public String getSimCountry(){
    	// A null SIM country falls back to "US", and the fallback is stored so later calls return
    	// it directly.
    	if(simCountry==null){
    		simCountry = "US";
    	}
        return simCountry;
    }

    public String getCurrentLocation(){
        return currentLocation;
    }
    public String getPhoneNumber(){
        return phoneNumber;
    }
    public String getDeviceId(){
        return deviceId;
    }
    public String getDeviceModel(){
        return deviceModel;
    }

    public boolean isRoaming() {
        return isRoaming;
    }
    public TelephonyManager gettManager() {
        return tManager;
    }
}
