/*
 * Reacts to any broadcast it receives without checking the action. It derives a service nation id
 * for the current network and another for the SIM through DeviceInfoUtil. It then starts
 * TalkNetService only when the SIM's id is "KR" and the network's id differs.
 */
package com.net.two.nine.three.tel.telink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.net.two.nine.three.tel.telink.service.TalkNetService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

public class NetServiceRestartReceiver extends BroadcastReceiver {
	public final static String ACTION_RESTART_ALARM_NET_SERVICE = "ACTION.RESTART.CalviViaTalkNet";

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String curLoc = DeviceInfoUtil.getServiceNationIdFromMcc(tManager.getNetworkOperator(), tManager.getNetworkCountryIso().toUpperCase(),
				DeviceInfoUtil.removeTokenChar(tManager.getNetworkOperatorName().toUpperCase()));
		String subCtr = DeviceInfoUtil.getServiceNationIdFromMcc(tManager.getSimOperator(), tManager.getSimCountryIso().toUpperCase(),
				DeviceInfoUtil.removeTokenChar(tManager.getSimOperatorName().toUpperCase()));

		// For example, a KR SIM on a network mapped to another id starts the service; KR on both
		// sides, or a non-KR SIM, does nothing.
		if(!curLoc.equals(subCtr) && subCtr.equals("KR")) {
			Intent i = new Intent(context, TalkNetService.class);
			context.startService(i);
		}
	}
}
