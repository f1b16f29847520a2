package com.net.two.nine.three.tel.telink.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.fragment.activity.CallBack;
import com.net.two.nine.three.tel.telink.service.TalkNetService;
import com.net.two.nine.three.tel.telink.utils.call.AutoAnswerIntentService;
import com.net.two.nine.three.tel.telink.utils.call.DtmfReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** B7: the manifest's other receivers, each sent its broadcast as Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void koreanSimAbroadStartsTheNetService() {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("45005");
		shadowOf(tm).setSimOperatorName("SKTelecom");
		shadowOf(tm).setSimCountryIso("kr");

		// at home (a Korean network): nothing starts
		network(tm, "45005", "SKTelecom", "kr");
		app.sendBroadcast(new Intent(NetServiceRestartReceiver.ACTION_RESTART_ALARM_NET_SERVICE));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());

		// roaming in Japan: TalkNetService starts
		network(tm, "44010", "NTT DOCOMO", "jp");
		app.sendBroadcast(new Intent(NetServiceRestartReceiver.ACTION_RESTART_ALARM_NET_SERVICE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(TalkNetService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void outgoingCallIsRewrittenOnceWithTheRoundNumber() {
		Application app = RuntimeEnvironment.getApplication();
		// what Call keeps for a call through a round number (CMT0001) before it dials it
		SharedPreferences common = app.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
		common.edit().putString("DTMF_NUMBER", "819012345142").putString("DTMF_ROUND_NUMBER", "0312345678").commit();

		// the dialled round number becomes "round,number#" and the stored number is used up
		assertEquals("0312345678,819012345142#", dial(app, "0312345678"));
		assertEquals("", common.getString("DTMF_NUMBER", null));

		// the next call goes out as dialled
		assertEquals("0312345678", dial(app, "0312345678"));
	}

	@Test
	public void ringingPhoneStartsTheAutoAnswer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// no call-back screen waiting: a ringing phone is left alone
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());

		// the call-back screen waits for the call and registers the receiver while it is shown
		Intent callBack = new Intent(app, CallBack.class).putExtra(CallBack.INTENT_UNIQUE_ID, "USA").putExtra(CallBack.INTENT_PHONE_NUMBER, "2025550143");
		ActivityController<CallBack> waiting = Robolectric.buildActivity(CallBack.class, callBack).setup();

		// the phone idle: the service starts but answers nothing
		assertFalse(phoneState(app, tm, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE));

		// the phone ringing: the service answers it
		assertTrue(phoneState(app, tm, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING));
		waiting.pause().stop().destroy();
	}

	private static void network(TelephonyManager tm, String operator, String name, String iso) {
		shadowOf(tm).setNetworkOperator(operator);
		shadowOf(tm).setNetworkOperatorName(name);
		shadowOf(tm).setNetworkCountryIso(iso);
	}

	/**
	 * Sends NEW_OUTGOING_CALL for a number as the ordered broadcast Android sends (the number as its result data);
	 * gives the number the call goes out with. Robolectric skips the final receiver after an abort, so it is read
	 * from the manifest's receiver.
	 */
	private static String dial(Application app, String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(call).get(0);
		assertTrue(receiver instanceof DtmfReceiver);
		app.sendOrderedBroadcast(call, null, null, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return receiver.getResultData();
	}

	/** Sends PHONE_STATE for a call state; runs the service the receiver starts and tells whether it answered. */
	private static boolean phoneState(Application app, TelephonyManager tm, int state, String extra) throws Exception {
		ShadowLog.clear();
		shadowOf(tm).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(AutoAnswerIntentService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedService());
		AutoAnswerIntentService service = Robolectric.buildService(AutoAnswerIntentService.class, started).create().startCommand(0, 1).get();
		AppHost.waitFor("the auto answer to finish", 5000, () -> shadowOf(service).isStoppedBySelf());
		return ShadowLog.getLogsForTag("OV_TALK").stream().anyMatch(l -> l.msg.equals("AutoAnswerIntentService::answered"));
	}
}
