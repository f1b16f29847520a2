/*
 * Two tests of DialCallSetActivity, the dial settings hub. The first reaches it from More ›
 * Settings for a phone-only account and checks each entry's target, with credit, usage history and
 * 050 leading to AliveSignUp. The second builds the hub for an email account and follows the
 * credit and 050 screens to their not-paid dialog. It hands cancel results back with
 * receiveResult, checks the usage history's URL and form, and posts that form to the server. tap
 * finds hub entries by their icon resource ID, and open also pops the screen started.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CallModeSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.activity.slide.RateCountrySelect;
import com.net.two.nine.three.tel.telink.activity.slide.VoiceQuality;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AliveSignUp;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import telink.server.Account;
import telink.server.TalkServer;

/** C13 and C12: the dial settings hub from More › Settings, and the credit, 050 and usage screens behind the ID login. */
@RunWith(RobolectricTestRunner.class)
public class DialSettingsTest {

	@Test
	public void dialSettingsEntriesOpenTheirScreens() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341501", "JP", "Dial Settings");
		AppHost.signIn(me);
		AppHost.bindTalkService();

		// More › Settings › dial settings
		Activity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		ListView menu = (ListView) settings.findViewById(R.id.lv_main_menu_right);
		// The settings row is matched by its shown name against the dial settings title string.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (settings.getString(R.string.setting_dial_ttitle).equals(((RightSlideItem) menu.getAdapter().getItem(i)).itemName))
				menu.performItemClick(null, i, i);
		// The hub is started for a result, so it is read from the for-result queue, not the plain
		// one.
		ShadowActivity.IntentForResult hubRequest = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(DialCallSetActivity.class.getName(), hubRequest.intent.getComponent().getClassName());
		Activity hub = Robolectric.buildActivity(DialCallSetActivity.class, hubRequest.intent).setup().get();
		// Empties plain starts made by settings so they cannot be mistaken for the hub's.
		while (shadowOf(settings).getNextStartedActivity() != null)
			;
		assertEquals(settings.getString(R.string.setting_dial_ttitle), ((TextView) hub.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());

		// each entry opens its screen
		assertEquals(MyInfoMainActivity.class.getName(), open(hub, -100).getComponent().getClassName());
		assertEquals(CallModeSelectActivity.class.getName(), open(hub, R.drawable.settings_ico_usage).getComponent().getClassName());
		assertEquals(VoiceQuality.class.getName(), open(hub, R.drawable.settings_ico_quality).getComponent().getClassName());
		Intent compare = open(hub, R.drawable.settings_ico_compare);
		assertEquals(RateCountrySelect.class.getName(), compare.getComponent().getClassName());
		// The rate screen gets the account's country, "JP", as its source ID.
		assertEquals("JP", compare.getStringExtra(RateCountrySelect.INTENT_SRC_ID));
		// a phone-only account: credit, usage history and 050 send the user to make an ID login
		assertEquals(AliveSignUp.class.getName(), open(hub, R.drawable.settings_ico_buy_credit).getComponent().getClassName());
		assertEquals(AliveSignUp.class.getName(), open(hub, R.drawable.settings_ico_pay_history).getComponent().getClassName());
		assertEquals(AliveSignUp.class.getName(), open(hub, R.drawable.settings_ico_050_number).getComponent().getClassName());
		// Null proves none of the three taps started a second screen behind sign-up.
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertFalse(hub.isFinishing());
	}

	@Test
	public void creditAnd050ScreensNeverCompleteAPayment() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("credit-buyer@mail.test", "credit-pw1", "Credit Buyer");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		Activity hub = Robolectric.buildActivity(DialCallSetActivity.class).setup().get();

		// buy credit: the charge screen, then the credit screen; Buy says nothing was paid
		tap(hub, R.drawable.settings_ico_buy_credit);
		ShadowActivity.IntentForResult chargeRequest = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(ChargeSelectActivity.class.getName(), chargeRequest.intent.getComponent().getClassName());
		// Default 0 differs from the expected 1, so a missing extra fails.
		assertEquals(1, chargeRequest.intent.getIntExtra("INTENT_CHARGE_MODE", 0));
		Activity charge = Robolectric.buildActivity(ChargeSelectActivity.class, chargeRequest.intent).setup().get();
		charge.findViewById(R.id.scr_btn_charge_select).performClick();
		// The select button starts the credit screen for a result, read from the charge screen's
		// own shadow.
		ShadowActivity.IntentForResult creditRequest = shadowOf(charge).getNextStartedActivityForResult();
		assertEquals(ChargeCreditActivity.class.getName(), creditRequest.intent.getComponent().getClassName());
		Activity credit = Robolectric.buildActivity(ChargeCreditActivity.class, creditRequest.intent).setup().get();
		// The empty label is VISIBLE for this new account.
		assertEquals(View.VISIBLE, credit.findViewById(R.id.scr_tv_charge_empty).getVisibility());
		credit.findViewById(R.id.scr_btn_charge_buy).performClick();
		DialogDefault notPaid = AppHost.dialog();
		assertEquals(credit.getString(R.string.scr_charge_not_paid), AppHost.dialogText(notPaid));
		notPaid.findViewById(R.id.btn_ok).performClick();
		// Leaving by the title bar's left control finishes the credit screen with RESULT_CANCELED.
		AppHost.tap(credit.findViewById(R.id.ll_cm_title_bar_left));
		assertTrue(credit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(credit).getResultCode());
		// nothing paid: the charge screen and the hub stay
		shadowOf(charge).receiveResult(creditRequest.intent, shadowOf(credit).getResultCode(), null);
		assertFalse(charge.isFinishing());
		shadowOf(hub).receiveResult(chargeRequest.intent, Activity.RESULT_CANCELED, null);
		assertFalse(hub.isFinishing());

		// 050 number: none issued; Buy says nothing was paid
		Intent num050 = open(hub, R.drawable.settings_ico_050_number);
		assertEquals(Num050ManagerActivity.class.getName(), num050.getComponent().getClassName());
		Activity manager = Robolectric.buildActivity(Num050ManagerActivity.class, num050).setup().get();
		assertEquals(manager.getString(R.string.manager_050_not_issue_number), ((TextView) manager.findViewById(R.id.scr_tv_050_number)).getText().toString());
		manager.findViewById(R.id.scr_btn_050_buy).performClick();
		// Given the earlier dialog, waitDialog waits for a different one, so the old not-paid
		// dialog is not taken again.
		DialogDefault notPaid050 = AppHost.waitDialog("the 050 answer", notPaid);
		assertEquals(manager.getString(R.string.scr_charge_not_paid), AppHost.dialogText(notPaid050));
		// No 050 number is stored after the refused buy.
		assertEquals("", manager.getSharedPreferences("TALK", 0).getString("USER_PHONE_050", ""));

		// usage history: the page the stand-in makes from the account's usage, empty for a new account
		Intent history = open(hub, R.drawable.settings_ico_pay_history);
		assertEquals(CommonWebView.class.getName(), history.getComponent().getClassName());
		assertEquals("http://pay.example:8886/common/usehistory", history.getStringExtra(CommonWebView.INTENT_URL));
		String form = history.getStringExtra(CommonWebView.INTENT_POST);
		// startsWith allows more form fields after the user ID and currency.
		assertTrue(form.startsWith("chat_user_id_inside=" + me.userId + "&currency=JPY"));
		Robolectric.buildActivity(CommonWebView.class, history).setup();
		assertTrue(me.usage.isEmpty());
		// AppHost.post is given the expected status, 200 for a known user and 404 for an unknown
		// one.
		assertTrue(AppHost.post(history.getStringExtra(CommonWebView.INTENT_URL), form, 200).contains("No calls yet."));
		// a user the server does not know
		assertTrue(AppHost.post(history.getStringExtra(CommonWebView.INTENT_URL), "chat_user_id_inside=nobody&currency=JPY", 404).contains("No such user."));
	}

	/** Taps the hub's entry with the icon; returns the screen it started. */
	private static Intent open(Activity hub, int icon) {
		tap(hub, icon);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertTrue("nothing opened", next != null);
		return next;
	}

	private static void tap(Activity hub, int icon) {
		// Scans the hub's list and clicks the first row whose itemResId equals the icon, then
		// returns; with no match it throws an AssertionError naming the ID.
		ListView list = (ListView) hub.findViewById(R.id.lv_call_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RightSlideItem) list.getAdapter().getItem(i)).itemResId == icon) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no entry " + icon);
	}
}
