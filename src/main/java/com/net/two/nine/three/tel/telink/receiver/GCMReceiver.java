package com.net.two.nine.three.tel.telink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.net.two.nine.three.tel.telink.service.TalkService;

/**
 * Receives a push message and hands it to TalkService: PUSH_MESSAGE true plus the message keys
 * copied from the push extras.
 */
public class GCMReceiver extends BroadcastReceiver {
	public final static String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final static String[] PUSH_KEYS = { "MI", "I", "S", "M", "SI", "CI", "C", "V", "U", "B", "AB", "CS", "GU" };

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (!ACTION_RECEIVE.equals(intent.getAction()))
			return;

		Intent service = new Intent(context, TalkService.class);
		service.setAction(TalkService.ACTION_PUSH_MESSAGE);
		service.putExtra("PUSH_MESSAGE", true);
		// Only the listed keys are copied, and only when they are present as strings; an absent
		// key is left out of the service intent rather than passed as null.
		for (String key : PUSH_KEYS) {
			String value = intent.getStringExtra(key);
			if (value != null)
				service.putExtra(key, value);
		}
		context.startService(service);
	}
}
