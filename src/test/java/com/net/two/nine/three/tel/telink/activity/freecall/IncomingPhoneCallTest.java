package com.net.two.nine.three.tel.telink.activity.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.service.TalkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import telink.server.Account;
import telink.server.TalkServer;

/**
 * While a free call is up, a ringing GSM call is ended through the phone service's endCall, which
 * FreeCallingMapper's PhoneCallStateListener reaches by reflection (endCall left ITelephony's
 * compiled interface after SDK 28).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingPhoneCallTest {

	/** The phone service's endCall as devices that have it declare it. */
	public interface PhoneServiceEndCall {
		/**
		 * Declared like the phone service's own endCall; the proxy below answers it.
		 */
		boolean endCall();
	}

	@Test
	public void ringingPhoneCallIsEndedDuringAFreeCall() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341601", "JP", "Busy Caller");
		Account friend = server.addPhoneAccount("9012341602", "JP", "Free Callee");
		AppHost.signIn(me);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

		// the phone service: endCall hangs up the ringing call
		AtomicInteger ended = new AtomicInteger();
		// asBinder must return a binder, or the service manager cannot register the service.
		IBinder phoneBinder = new Binder();
		// The proxy implements both interfaces, so a reflective lookup of endCall finds it even
		// where ITelephony does not declare it.
		ITelephony phone = (ITelephony) Proxy.newProxyInstance(IncomingPhoneCallTest.class.getClassLoader(),
				new Class<?>[] { ITelephony.class, PhoneServiceEndCall.class }, (proxy, method, args) -> {
					if (method.getName().equals("endCall")) {
						ended.incrementAndGet();
						// Ending the call puts the phone back to idle, as a real hang-up would.
						shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
						return true;
					}
					if (method.getName().equals("asBinder"))
						return phoneBinder;
					// Any other call to the phone service fails the test loudly.
					throw new UnsupportedOperationException(method.getName());
				});
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, phone);

		// no call of the app up: a ringing GSM call is left alone
		TalkService service = AppHost.bindTalkService();
		// The checks that follow have no wait, so they rely on the listener running during
		// setCallState.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0311112222");
		assertEquals(0, ended.get());
		assertEquals(TelephonyManager.CALL_STATE_RINGING, tm.getCallState());
		// Back to idle, so the later RINGING is a new change of state.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// a free call to the friend, as the profile's call button opens it (its ring, a sound the device has)
		AppHost.playableSound(R.raw.bell_2_30s);
		Intent call = new Intent(RuntimeEnvironment.getApplication(), FreeCalling.class);
		// "S" carries the callee's user ID.
		call.putExtra("S", friend.userId);
		FreeCalling screen = Robolectric.buildActivity(FreeCalling.class, call).setup().get();
		AppHost.waitFor("the free call", 10000, () -> service.freeCallingMapper.isCall);
		assertTrue(service.freeCallingMapper.isCall);

		// a GSM call rings: the app ends it, the free call stays up
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0312345678");
		assertEquals(1, ended.get());
		assertEquals(TelephonyManager.CALL_STATE_IDLE, tm.getCallState());
		// Only the GSM call ends; the free call and its screen stay.
		assertTrue(service.freeCallingMapper.isCall);
		assertTrue(!screen.isFinishing());
	}
}
