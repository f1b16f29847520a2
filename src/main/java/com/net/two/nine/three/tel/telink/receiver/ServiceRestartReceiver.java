/*
 * Starts TalkService when the broadcast action is either ACTION_RESTART_ALARMSERVICE or the system
 * boot-completed action; any other action is ignored.
 */
package com.net.two.nine.three.tel.telink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.net.two.nine.three.tel.telink.service.TalkService;

public class ServiceRestartReceiver extends BroadcastReceiver {
	/**
	 * Senders must use this exact string, as onReceive compares the action to it with equals.
	 */
	public final static String ACTION_RESTART_ALARMSERVICE = "ACTION.RESTART.Telink";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ACTION_RESTART_ALARMSERVICE) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent i = new Intent(context, TalkService.class);
			context.startService(i);
		}
	}
}
