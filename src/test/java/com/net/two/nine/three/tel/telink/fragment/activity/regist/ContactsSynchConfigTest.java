/*
 * Tests what the app does when it starts with a different SIM from the one a phone account signed
 * in with. The start screen shows a dialog, and Register opens the contacts-country screen. A
 * third country is then picked from the country list, and OK saves it and opens the phone page.
 * Each screen is built by the test from the intent the previous one started, and the country
 * list's result is passed back by hand with receiveResult.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CountrySelectActivity;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** A8a: after a SIM change the start asks to register again; the user picks the contacts country and goes on to the phone page. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSynchConfigTest {

	@Test
	public void chooseContactsCountryAfterSimChange() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// The account signs in under the JP profile first, which gives the later SIM change a
		// Japanese setting to differ from.
		Account me = server.addPhoneAccount("9012340901", "JPN", "Sim Changer");
		AppHost.signIn(me);
		// a Korean SIM goes in
		AppHost.phoneIn("kr");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Changing the SIM serial after sign-in is what the start screen must notice for the
		// dialog below to appear.
		shadowOf(tm).setSimSerialNumber("8982300000000000901");

		// the start sees the new SIM and offers to register: Register opens the country choice
		Activity loading = AppHost.launch().get();
		// The wait checks both the dialog's type and isShowing, because an earlier dialog could
		// still be the latest one.
		AppHost.waitFor("the SIM-change dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		Dialog simDialog = ShadowDialog.getLatestDialog();
		assertEquals(loading.getString(R.string.usim_change_pop_up), ((TextView) simDialog.findViewById(R.id.tv_content)).getText().toString());
		simDialog.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(ContactsSynchConfig.class.getName(), next.getComponent().getClassName());
		// The start screen finishes as it hands over, so the test continues only on the
		// contacts-country screen.
		assertTrue(loading.isFinishing());
		Activity config = Robolectric.buildActivity(ContactsSynchConfig.class, next).setup().get();

		// the saved country (Japan, chosen) and the SIM's (Korea) are offered
		assertEquals(config.getString(R.string.country_japan), ((TextView) config.findViewById(R.id.tv_contacts_synch_country_saved_name)).getText().toString());
		assertEquals(config.getString(R.string.country_korea), ((TextView) config.findViewById(R.id.tv_contacts_synch_country_sim_name)).getText().toString());
		assertTrue(config.findViewById(R.id.ll_contacts_synch_country_sim).isShown());

		// another country from the list: Taiwan takes the select row's place
		AppHost.tap(config.findViewById(R.id.ll_contacts_synch_country_select));
		Intent pick = shadowOf(config).getNextStartedActivity();
		assertEquals(CountrySelectActivity.class.getName(), pick.getComponent().getClassName());
		Activity countries = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.lv_country_select_list);
		// The adapter may not be set right after setup, so the test waits for it before typing
		// into the search box.
		AppHost.waitFor("the country list", 10000, () -> list.getAdapter() != null);
		((CommonEditText) countries.findViewById(R.id.et_country_select_search)).setText(countries.getString(R.string.country_taiwan));
		// Typing the country's name filters the list, and a count of exactly one makes position 0
		// the wanted country.
		AppHost.waitFor("the search result", 10000, () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertTrue(countries.isFinishing());
		// Robolectric does not pass results between separately built activities, so the test hands
		// the list's result code and intent to the config screen itself.
		shadowOf(config).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		View other = config.findViewById(R.id.ll_contacts_synch_country_other);
		assertTrue(other.isShown());
		assertFalse(config.findViewById(R.id.ll_contacts_synch_country_select).isShown());
		assertEquals(config.getString(R.string.country_taiwan), ((TextView) config.findViewById(R.id.tv_contacts_synch_country_other_name)).getText().toString());

		// OK: the contact sync's country is kept and the phone page opens
		AppHost.tap(config.findViewById(R.id.btn_contacts_synch_ok));
		// The chosen country is saved as a two-letter code, TW for Taiwan, under CONTACT_COUNTRY
		// in the TALK preferences.
		assertEquals("TW", config.getSharedPreferences("TALK", Activity.MODE_PRIVATE).getString("CONTACT_COUNTRY", ""));
		assertEquals(ChangePhoneNumber.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		assertTrue(config.isFinishing());
	}
}
