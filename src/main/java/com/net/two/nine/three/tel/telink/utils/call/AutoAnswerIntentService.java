package com.net.two.nine.three.tel.telink.utils.call;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.net.two.nine.three.tel.telink.utils.Log;

/**
 * Started by AutoAnswerReceiver on a phone state change while the call-back screen waits: answers
 * the call if the phone is ringing.
 */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm == null || tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
				return;

			TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			telecom.acceptRingingCall();
			Log.i("OV_TALK", "AutoAnswerIntentService::answered");
		} catch (SecurityException e) {
			// Needs the phone state and answer-call permissions.
			Log.e("OV_TALK", e.toString(), e);
		}
	}
}
