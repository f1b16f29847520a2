/*
 * Drives the dial pad's country picker, its rate dialog, the rate comparison web page and the
 * call-mode guide under Robolectric, against the TalkServer from AppHost with an account
 * registered in JP. pickCountry takes the picker request the dial pad started, builds
 * CountrySelectActivity from that intent, clicks a row through pick and feeds the result back to
 * main, which then shows a DialogDialRate. The picker, the dialog and the guide all write the
 * GLOBAL shared preferences, and the assertions read those values along with visible texts. The
 * main looper is idled after taps and results so posted work runs before anything is checked.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDialRate;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.service.TalkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** C8 and C9: the destination country and its rates from the dial pad, the rate comparison page, and the call-mode guide. */
@RunWith(RobolectricTestRunner.class)
public class CountryRateTest {

	@Test
	public void countryRatesAndCallModeGuide() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341401", "JP", "Rate Reader");
		AppHost.signIn(me);
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();

		// the global data update the app runs at start fills the rate table from the server
		TalkService service = AppHost.bindTalkService();
		service.startGlobalDataUpdate();
		// Polls with 15000 as the limit until the update flag has dropped and at least one
		// JP-to-JP ADVANCE rate row exists, so the rate dialog below reads a filled table.
		AppHost.waitFor("the rate table", 15000, () -> !service.isGlobalUpdating() && app.getGlobalSql().getRateInfo("JP", "JP", "ADVANCE").size() > 0);

		MainFragmentActivity main = AppHost.mainAfterSync();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_dial));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		// The null check covers the time before the Call fragment's view exists, since the dial
		// button only switches the pager.
		AppHost.waitFor("the Call tab", 10000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_CALL && main.findViewById(R.id.iv_dial_open) != null);
		AppHost.tap(main.findViewById(R.id.iv_dial_open));
		// Runs the work the opened dial pad posted before the country view is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		// the dial pad's country: the US, then its rates from the table
		DialogDialRate rates = pickCountry(main, "USA");
		// The US row shows with a C prefix: 0.05 for both voice kinds and 0.03 for both data
		// kinds, the same figures the comparison page reports further down.
		assertEquals("C0.05", text(rates, R.id.tv_dial_rate_dlg_land_voice));
		assertEquals("C0.05", text(rates, R.id.tv_dial_rate_dlg_mobile_voice));
		assertEquals("C0.03", text(rates, R.id.tv_dial_rate_dlg_land_data));
		assertEquals("C0.03", text(rates, R.id.tv_dial_rate_dlg_mobile_data));
		// Picking a country persists it: LAST_COUNTRY takes the unique ID, LAST_CALL_MODE is set,
		// and the number field is prefilled with the US dialing code 1.
		SharedPreferences global = main.getSharedPreferences("GLOBAL", 0);
		assertEquals("USA", global.getString("LAST_COUNTRY", ""));
		assertEquals("CMT1002", global.getString("LAST_CALL_MODE", ""));
		assertEquals("1", ((TextView) main.findViewById(R.id.et_dial_center_input_number)).getText().toString());

		// a country the table has no rates for: every rate is "-"
		AppHost.tap(rates.findViewById(R.id.btn_ok));
		// FRA has no row in the rate table, so each rate field shows "-".
		DialogDialRate none = pickCountry(main, "FRA");
		assertEquals("-", text(none, R.id.tv_dial_rate_dlg_land_voice));
		assertEquals("-", text(none, R.id.tv_dial_rate_dlg_mobile_data));
		// Picks are kept comma-separated and newest first: USA, then FRA, gives FRA,USA.
		assertEquals("FRA,USA", global.getString("RECENTLY_SELECT_COUNTRY", ""));

		// compare: from Japan to the US, the page the stand-in makes from its rate table
		AppHost.tap(none.findViewById(R.id.tv_dial_rate_dlg_compare));
		Activity compare = AppHost.next(main, RateCountrySelect.class);
		// The form's source is JP from the account, the destination is the picked USA, with
		// ADVANCE and JPY, so the server page matches the rate row checked above.
		Intent page = pickRate(compare, "USA");
		assertEquals("http://rates.example:8886/common/rateinfo", page.getStringExtra(CommonWebView.INTENT_URL));
		String form = page.getStringExtra(CommonWebView.INTENT_POST);
		assertTrue(form.startsWith("src_id=JP&dest_id=USA&pavment_id=ADVANCE&currency=JPY"));
		assertEquals(main.getString(R.string.callmode_compare), page.getStringExtra(CommonWebView.INTENT_TITLE));
		// The web view is built from the same intent only to show it starts with those extras; the
		// page itself is fetched by posting the form, with 200 and, for FRA, 404 as the status
		// argument.
		Robolectric.buildActivity(CommonWebView.class, page).setup();
		String html = AppHost.post(page.getStringExtra(CommonWebView.INTENT_URL), form, 200);
		assertTrue(html.contains("Voice call: landline 0.05, mobile 0.05 credits a minute."));
		assertTrue(html.contains("Data call: landline 0.03, mobile 0.03 credits a minute."));
		// and to a country with no rates
		Intent nonePage = pickRate(compare, "FRA");
		assertTrue(AppHost.post(nonePage.getStringExtra(CommonWebView.INTENT_URL), nonePage.getStringExtra(CommonWebView.INTENT_POST), 404).contains("No rates for this route."));

		// the usage guide from the right menu: the voice mode, applied, is the last call mode
		global.edit().remove("LAST_CALL_MODE").commit();
		// LAST_CALL_MODE was cleared just before, so the checks below show that only the guide
		// writes it: still empty after Cancel, CMT1002 after OK.
		AppHost.tap(main.findViewById(R.id.ll_cm_title_bar_right_2));
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.lv_call_menu_right);
		// The usage row is found by its icon resource, not by position; performItemClick with a
		// null view still fires the list's click listener.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((RightSlideItem) items.getAdapter().getItem(i)).itemResId == R.drawable.settings_ico_usage)
				items.performItemClick(null, i, i);
		Activity guide = AppHost.next(main, CallModeSelectActivity.class);
		assertTrue(guide.findViewById(R.id.ll_call_mode_select_step_1).isShown());
		// the expander shows the roaming details, then hides them again
		TextView expander = (TextView) guide.findViewById(R.id.tv_call_mode_select_title_expent);
		AppHost.tap(expander);
		assertTrue(guide.findViewById(R.id.tv_call_mode_select_title_desc).isShown());
		assertEquals(guide.getString(R.string.dial_desc_roaming_contents_collapse), expander.getText().toString());
		AppHost.tap(expander);
		assertFalse(guide.findViewById(R.id.tv_call_mode_select_title_desc).isShown());
		AppHost.tap(guide.findViewById(R.id.ll_call_mode_select_voice));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.findViewById(R.id.ll_call_mode_select_step_2).isShown());
		// The helper takes a View, so step 2's explanation is read from the activity's content
		// root.
		assertEquals(guide.getString(R.string.use_jap_3), text(guide.findViewById(android.R.id.content), R.id.tv_call_mode_select_detail_explain));
		// Cancel goes back and stores nothing
		AppHost.tap(guide.findViewById(R.id.btn_common_bottom_left));
		assertTrue(guide.findViewById(R.id.ll_call_mode_select_step_1).isShown());
		assertEquals("", global.getString("LAST_CALL_MODE", ""));
		AppHost.tap(guide.findViewById(R.id.ll_call_mode_select_voice));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(guide.findViewById(R.id.btn_common_bottom_right));
		assertTrue(guide.isFinishing());
		assertEquals("CMT1002", global.getString("LAST_CALL_MODE", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
	}

	/**
	 * Starts with LAST_CALL_MODE set to CMT1003 and a picker opened with IS_VOICE; after a pick,
	 * the picker must hand IS_VOICE back and leave CMT1002 as the call mode.
	 */
	@Test
	public void aCountryPickedInVoiceModeKeepsTheVoiceCallMode() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341402", "JP", "Voice Picker");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		SharedPreferences global = RuntimeEnvironment.getApplication().getSharedPreferences("GLOBAL", 0);
		global.edit().putString("LAST_CALL_MODE", "CMT1003").commit();

		// opened in voice mode before the rate table is there: the picker fills it, then the US is picked
		Intent voice = new Intent(RuntimeEnvironment.getApplication(), CountrySelectActivity.class).putExtra(CountrySelectActivity.IS_VOICE, true);
		// setup runs the lifecycle up to resume, so the picker begins loading its list, which pick
		// then waits for.
		Activity select = Robolectric.buildActivity(CountrySelectActivity.class, voice).setup().get();
		pick((ListView) select.findViewById(R.id.lv_country_select_list), "USA");
		assertTrue(select.isFinishing());
		assertTrue(shadowOf(select).getResultIntent().getBooleanExtra(CountrySelectActivity.IS_VOICE, false));
		assertEquals("CMT1002", global.getString("LAST_CALL_MODE", ""));
	}

	/** Opens the country picker from the dial pad, picks a country and hands the result back. */
	private static DialogDialRate pickCountry(MainFragmentActivity main, String uniqueId) throws Exception {
		AppHost.tap(main.findViewById(R.id.rl_dial_country_select));
		// The dial pad starts the picker for a result; building the picker from that recorded
		// intent gives it exactly the extras the dial pad set.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CountrySelectActivity.class.getName(), request.intent.getComponent().getClassName());
		Activity select = Robolectric.buildActivity(CountrySelectActivity.class, request.intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lv_country_select_list);
		pick(list, uniqueId);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Delivers the picker's result intent to main under the original request; idling then lets
		// main show the rate dialog, which must be the latest dialog.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogDialRate && d.isShowing());
		return (DialogDialRate) d;
	}

	/** Waits for the countries of a picker's list and taps the one of the unique ID. */
	private static void pick(ListView list, String uniqueId) throws InterruptedException {
		// A list of more than 10 rows counts as loaded. Null items and rows with iType 0 are never
		// clicked; only the first match is clicked, and with no match nothing happens and the
		// caller's later assertions fail.
		AppHost.waitFor("the countries", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CountryItem c = (CountryItem) list.getAdapter().getItem(i);
			if (c != null && c.iType != 0 && uniqueId.equals(c.strUniqueId)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
	}

	/** Picks the destination on the compare screen; returns the web page it opens. */
	private static Intent pickRate(Activity compare, String uniqueId) throws Exception {
		ListView list = (ListView) compare.findViewById(R.id.lv_location_select_list);
		pick(list, uniqueId);
		// Each call consumes one started intent from compare, so the USA and FRA pages come out in
		// the order they are picked.
		Intent page = shadowOf(compare).getNextStartedActivity();
		assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
		return page;
	}

	/**
	 * A missing id throws NullPointerException, and a view that is not a TextView throws
	 * ClassCastException; the View overload below behaves the same.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
