/*
 * Opens three screens that nothing in the app navigates to, each from an intent built as Android
 * would. SimSetting must show the SIM's and the network's country, and a country picked through
 * CountrySelectActivity must change only the SIM row. CallBack must show the number being called
 * and refuse an early hang-up. ISPresult must finish right away, keeping a card-payment return URI
 * in the application field m_uriResult and clearing it for any other URI. The device's country and
 * the signed-in account are set first, so the screens have their country and service to read.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CountrySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** C15: the call screens only the manifest declares, each opened as Android would and run once. */
@RunWith(RobolectricTestRunner.class)
public class OrphanCallScreensTest {

	@Test
	public void simSettingCallBackAndIspResultRun() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341701", "JP", "Orphan Screens");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();

		// SimSetting: the SIM's and the network's country; the SIM row picks another one
		Activity sim = Robolectric.buildActivity(SimSetting.class).setup().get();
		// Both rows read Japan because the test device was set to "jp" above.
		assertEquals("Japan( +81 )", text(sim, R.id.tv_sim_setting_sim_name));
		assertEquals("Japan( +81 )", text(sim, R.id.tv_sim_setting_current_name));
		sim.findViewById(R.id.ll_sim_setting_sim).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(sim).getNextStartedActivityForResult();
		assertEquals(CountrySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		// A true default means the check fails unless the extra is present and set to false.
		assertFalse(pick.intent.getBooleanExtra(CountrySelectActivity.IS_RATE, true));
		shadowOf(sim).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(CountrySelectActivity.COUNTRY_ID_INTENT_KEY, "KOR"));
		// Only the SIM row changes after the pick; the network row still reads Japan.
		assertTrue(text(sim, R.id.tv_sim_setting_sim_name).endsWith("( +82 )"));
		assertEquals("Japan( +81 )", text(sim, R.id.tv_sim_setting_current_name));
		// Done has no action: the screen stays
		sim.findViewById(R.id.btn_sim_setting_done).performClick();
		assertFalse(sim.isFinishing());

		// CallBack: the number being called back; hanging up in the first 15 s is refused
		Intent callBack = new Intent(app, CallBack.class);
		callBack.putExtra(CallBack.INTENT_UNIQUE_ID, "USA");
		callBack.putExtra(CallBack.INTENT_PHONE_NUMBER, "2025550143");
		Activity waiting = Robolectric.buildActivity(CallBack.class, callBack).setup().get();
		assertEquals("2025550143", text(waiting, R.id.tv_call_back_name));
		// The name row shows the number as passed; the number row adds a 1 for the "USA" id, so
		// "2025550143" becomes "12025550143".
		assertEquals("12025550143", text(waiting, R.id.tv_call_back_number));
		// The tap comes right after setup, inside the first 15 s, so the delay toast shows and the
		// screen stays.
		AppHost.tap(waiting.findViewById(R.id.ll_call_back_hang_up));
		assertEquals(waiting.getString(R.string.cb_p_delay), ShadowToast.getTextOfLatestToast());
		assertFalse(waiting.isFinishing());

		// ISPresult: the card payment's return address is kept for the app; any other is dropped
		Intent kcp = new Intent(Intent.ACTION_VIEW, Uri.parse("play_oto_card_kcp://card_pay?res_cd=0000"));
		kcp.setClass(app, ISPresult.class);
		// Only create is run, since ISPresult handles the URI and finishes in onCreate.
		Activity result = Robolectric.buildActivity(ISPresult.class, kcp).create().get();
		assertTrue(result.isFinishing());
		assertEquals(Uri.parse("play_oto_card_kcp://card_pay?res_cd=0000"), app.m_uriResult);
		Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.example/result.jsp"));
		other.setClass(app, ISPresult.class);
		// This must run after the card URI was stored, so the null check shows a non-card URI
		// clears the earlier value.
		assertTrue(Robolectric.buildActivity(ISPresult.class, other).create().get().isFinishing());
		assertNull(app.m_uriResult);
	}

	/**
	 * Reads a TextView's current text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
