package com.net.two.nine.three.tel.telink.inbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import telink.server.Account;
import telink.server.InboundCallPackets;
import telink.server.PhoneCallPackets;
import telink.server.SipGateway;
import telink.server.TalkServer;

/** C5: a call to the user's 050 number rings the app (push M=21), is answered through the SIP gateway and ended by the caller (M=23) or the user. */
@RunWith(RobolectricTestRunner.class)
public class InboundCallTest {

	/** Its pushes come by polling: a device without Google push. */
	@Rule
	public final AppHost.GooglePush googlePush = AppHost.GooglePush.none();

	@Test
	public void callRingsIsAnsweredAndEndsByHangingUp() throws Exception {
		TalkServer server = AppHost.server();
		Application app = phoneWith050("9012341401", "5012341401");
		TalkService service = AppHost.bindTalkService();

		// someone dials the 050 number: 1820 takes the call and the call screen rings
		InboundCallPackets.InboundCall call = InboundCallPackets.dial(server, "5012341401", "81", "9077771401");
		Intent[] started = new Intent[1];
		AppHost.waitFor("the call screen", 10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(InboundCalling.class.getName(), started[0].getComponent().getClassName());
		InboundCalling screen = Robolectric.buildActivity(InboundCalling.class, started[0]).setup().get();
		AppHost.waitFor("the caller on screen", 5000, () -> "09077771401".equals(text(screen, R.id.tv_mvoip_number)));
		assertEquals("09077771401", text(screen, R.id.tv_mvoip_name));
		assertTrue(screen.findViewById(R.id.ll_mvoip_answer).isShown());
		assertNotNull(call.sip);

		// Answer: registered with the gateway, 1830, and the gateway puts the caller through
		AppHost.tap(screen.findViewById(R.id.ll_mvoip_answer));
		AppHost.waitFor("the call to connect", 10000, () -> call.sipCall != null && call.sipCall.state == SipGateway.State.CONNECTED
				&& screen.findViewById(R.id.ll_mvoip_mute).isShown());
		assertEquals(InboundCallPackets.State.ANSWERED, call.state);
		assertTrue(SipGateway.of(server).isRegistered(call.sip.id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(text(screen, R.id.tv_mvoip_procces), text(screen, R.id.tv_mvoip_procces).matches("\\d\\d:\\d\\d"));
		assertEquals(1, logRow(app, "9077771401").callingType);

		// a second caller while busy: 1840 type 2, a missed inbound call and its notification
		InboundCallPackets.InboundCall second = InboundCallPackets.dial(server, "5012341401", "81", "9088881401");
		AppHost.waitFor("the busy answer", 10000, () -> second.state == InboundCallPackets.State.ENDED);
		assertEquals("2", second.endType);
		assertNull(second.sip);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor("the missed-call notification", 5000, () -> shadowOf(nm).getNotification(MissedCallNotification.NOTIFICATION_UNIQUE_ID) != null);
		assertEquals(CallLogInfo.CALLING_TYPE_MISSED, logRow(app, "9088881401").callingType);
		assertEquals(CallLogInfo.CALL_TYPE_INBOUND, logRow(app, "9088881401").callType);
		assertEquals(InboundCallPackets.State.ANSWERED, call.state);

		// the first caller hangs up (M=23): the app ends the call, BYE to the gateway, 1840 type 0
		InboundCallPackets.callerHangsUp(server, call);
		AppHost.waitFor("the call to end", 10000, () -> call.state == InboundCallPackets.State.ENDED
				&& call.sipCall.state == SipGateway.State.ENDED && screen.isFinishing());
		assertEquals("0", call.endType);
		AppHost.waitFor("the SIP account to unregister", 10000, () -> !SipGateway.of(server).isRegistered(call.sip.id));

		// hanging up a ringing call without answering: 1840 type 1 and a missed inbound call
		InboundCallPackets.InboundCall third = InboundCallPackets.dial(server, "5012341401", "81", "9099991401");
		AppHost.waitFor("the call screen", 10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		InboundCalling ringing = Robolectric.buildActivity(InboundCalling.class, started[0]).setup().get();
		AppHost.waitFor("the caller on screen", 5000, () -> "09099991401".equals(text(ringing, R.id.tv_mvoip_number)));
		// the line is set up while it rings (hung up before that, SipProvider closes the screen only after its 5 s fallback)
		AppHost.waitFor("the line to be registered", 5000, () -> service.inboundCallingMapper.useState == InboundCallingMapper.USER_STATE_REGIST_COMPLETE);
		AppHost.tap(ringing.findViewById(R.id.ll_mvoip_hang_up));
		AppHost.waitFor("the call to end", 10000, () -> third.state == InboundCallPackets.State.ENDED && ringing.isFinishing()
				&& !SipGateway.of(server).isRegistered(third.sip.id));
		assertEquals("1", third.endType);
		assertNull(third.sipCall);
		assertEquals(CallLogInfo.CALLING_TYPE_MISSED, logRow(app, "9099991401").callingType);
	}

	@Test
	public void callTheCallerLeftBeforeTheAppTookItIsMissed() throws Exception {
		TalkServer server = AppHost.server();
		Application app = phoneWith050("9012341402", "5012341402");

		// the call comes and goes while the app is not running; started, it asks for the call (1820), which is gone (-802)
		InboundCallPackets.InboundCall call = InboundCallPackets.dial(server, "5012341402", "81", "9077771402");
		InboundCallPackets.callerHangsUp(server, call);
		AppHost.bindTalkService();
		AppHost.waitFor("the missed call", 10000, () -> logRow(app, "9077771402") != null);
		assertEquals(CallLogInfo.CALLING_TYPE_MISSED, logRow(app, "9077771402").callingType);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(call.sip);
		assertTrue(call.callerHungUp);
		assertNull(call.endType);
	}

	/** A JP phone signed in with a 050 number granted, at the home screen. */
	private static Application phoneWith050(String phone, String number050) throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount(phone, "JP", "Inbound " + phone);
		PhoneCallPackets.grant050(server, me.userId, number050, 30);
		AppHost.signIn(me);
		AppHost.playableSound(R.raw.bell_1_5s);
		AppHost.topTask(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		return RuntimeEnvironment.getApplication();
	}

	private static String text(InboundCalling screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The newest call-log row of a number, or null. */
	private static CallLogInfo logRow(Application app, String number) {
		GlobalSQLiteExecute global = ((CalviviaTalkApplication) app).getGlobalSql();
		for (CallLogInfo row : global.getCallLogInfo())
			if (number.equals(row.phoneNumber))
				return row;
		return null;
	}
}
