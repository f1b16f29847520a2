/*
 * Checks the call quality test screen against the in-process talk server and its SIP gateway.
 * Tapping the test mode must open the calling screen titled for a quality test, and the gateway
 * must see a connected call to the quality-test callee. The timer must show mm:ss, and hanging up
 * must end the call, unregister the test SIP account and close the screen. The test then stores an
 * unknown user id, so the same tap shows the error toast and starts nothing.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCalling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import telink.server.Account;
import telink.server.SipGateway;
import telink.server.TalkServer;

/** C10: the call quality test places a test call through the SIP gateway. */
@RunWith(RobolectricTestRunner.class)
public class VoiceQualityTest {

	@Test
	public void qualityTestCallConnectsAndEnds() throws Exception {
		TalkServer server = AppHost.server();
		SipGateway gateway = SipGateway.of(server);
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341303", "JPN", "Quality");
		AppHost.signIn(me);
		AppHost.playableSound(R.raw.calling);
		AppHost.bindTalkService();
		VoiceQuality quality = Robolectric.buildActivity(VoiceQuality.class).setup().get();

		// 3400 gives a test SIP account; the test line answers and the timer runs
		AppHost.tap(quality.findViewById(R.id.ll_voice_quality_mode_test));
		// A one-element array lets the polling lambda hand out the started intent, because a
		// lambda can only capture effectively final locals.
		Intent[] started = new Intent[1];
		AppHost.waitFor("the test call screen", 10000, () -> (started[0] = shadowOf(quality).getNextStartedActivity()) != null);
		assertEquals(MvoipCalling.class.getName(), started[0].getComponent().getClassName());
		MvoipCalling screen = Robolectric.buildActivity(MvoipCalling.class, started[0]).setup().get();
		assertEquals(quality.getString(R.string.call_quality_test), ((TextView) screen.findViewById(R.id.tv_mvoip_name)).getText().toString());
		AppHost.waitFor("the test call to connect", 10000, () -> gateway.lastCallOfUser(me.userId) != null
				&& gateway.lastCallOfUser(me.userId).state == SipGateway.State.CONNECTED);
		SipGateway.Call call = gateway.lastCallOfUser(me.userId);
		assertEquals("quality-test", call.callee);
		TextView progress = (TextView) screen.findViewById(R.id.tv_mvoip_procces);
		// Advances the main looper by 600 ms of fake time so the call timer has run. The text must
		// then be two digits, a colon and two digits, such as 00:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(progress.getText().toString(), progress.getText().toString().matches("\\d\\d:\\d\\d"));

		screen.findViewById(R.id.ll_mvoip_hang_up).performClick();
		// All three must hold at once: the gateway marks the call ENDED, the temporary SIP account
		// is no longer registered, and the calling screen is finishing.
		AppHost.waitFor("the test call to end", 10000, () -> call.state == SipGateway.State.ENDED && !gateway.isRegistered(call.account.id)
				&& screen.isFinishing());

		// a user the server does not know: the code's error toast
		quality.getSharedPreferences("TALK", 0).edit().putString("USER_ID_TELINK2", "99999999").commit();
		// USER_ID_TELINK2 was just overwritten with an id the server lacks, so this tap makes the
		// request fail and the toast carries the -507 code.
		AppHost.tap(quality.findViewById(R.id.ll_voice_quality_mode_test));
		AppHost.waitFor("the error toast", 10000, () -> "에러:-507".equals(ShadowToast.getTextOfLatestToast()));
		// A null here proves that no calling screen was started for the failed request.
		assertEquals(null, shadowOf(quality).getNextStartedActivity());
	}
}
