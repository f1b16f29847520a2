/*
 * Holds the state of one PIN balance: remaining basic and extra seconds and credits, and its
 * validity window as date-time strings. getFlatInfo turns the seconds and the end date into an
 * HTML-styled summary, getCredit formats the basic credit as money, and clone gives a
 * field-for-field copy.
 */
package com.net.two.nine.three.tel.telink.info.global;

import android.content.Context;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.TimeManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PinInfo implements Cloneable {
	public String pinNo;
	public String payId;
	public String proId;
	public String proNm;
	public long remainBasicSec;
	public long remainExtraSec;
	public String remainBasicCredit;
	public String remainExtraCredit;
	public String startDtm;
	public String endDtm;

	public PinInfo() {
		pinNo = "";
		payId = "";
		proId = "";
		proNm = "";
		remainBasicSec = 0;
		remainExtraSec = 0;
		remainBasicCredit = "";
		remainExtraCredit = "";
		startDtm = "";
		endDtm = "";
	}

	public String getFlatInfo(Context context) {
		// Total minutes, truncated: 100 + 50 seconds gives 2.
		long min = (remainBasicSec + remainExtraSec) / 60;
		String strEndTime = "";
		
		// Anything past the 19 characters that "yyyy-MM-dd HH:mm:ss" needs is dropped, and the
		// field itself is rewritten.
		if(endDtm.length() > 19) {
			endDtm = endDtm.substring(0, 19);
		}
		
		long startTime = TimeManager.timeStringToLong(endDtm, "yyyy-MM-dd HH:mm:ss"); 
		long endTime = TimeManager.timeStringToLong(TimeManager.getCurrentDateTime(), "yyyy-MM-dd HH:mm:ss");
		
		// These are the seconds left until endDtm. Under an hour shows minutes and under a day
		// shows hours. Anything longer shows days plus one, capped at 30: 190800 s is 2 whole
		// days, shown as 3.
		long lefttime = (startTime - endTime) / 1000;
		
		int day = 0;
		if(lefttime < 3600) {
			strEndTime = (String.valueOf((int) (lefttime / 60))) + context.getString(R.string.charge_mobile_v_min);
		} else if(lefttime >= 3600 && lefttime < 86400) {
			strEndTime = (String.valueOf((int) (lefttime / 3600))) + context.getString(R.string.cm_v_hour);
		} else if(lefttime >= 86400) {
			day = (int) (lefttime / 86400);
			if( day > 30) day = 30;
			else day++;
			strEndTime = (String.valueOf((int) (day))) + context.getString(R.string.cm_date);
		}
		
		String strInfo = String.valueOf(min) + "<font color=\"#ff8a00\">" + context.getString(R.string.charge_mobile_v_min) + "</font>" + " / " + strEndTime;
		
		return strInfo;
	}
	
	public String getCredit() {
		float credit = 0;
		try {
			credit = Float.parseFloat(remainBasicCredit);
		} catch(Exception e) {
			
		}
		// A parse failure leaves credit at 0. With two forced decimals and comma grouping by 3,
		// "1234.5" becomes "1,234.50".
		DecimalFormat df = new DecimalFormat("#,##0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator(',');
		df.setGroupingSize(3);
		df.setDecimalFormatSymbols(dfs);

		String result = df.format(credit).toString(); 
		return result;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
