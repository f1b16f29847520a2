/*
 * Drives the main screen of a freshly made phone account to its More tab and checks the title bar,
 * the status texts, every entry label, and the screen each entry starts. moreTab is public and
 * static so other tests can reuse the same setup. It empties the queue of started screens and
 * closes the explanation dialog before returning. open then pops exactly one started intent per
 * tap, so checking for null afterwards proves a tap started nothing more. Every check reads the
 * activity's own views or its Robolectric shadow.
 */
package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.dialog.DialogMoreExplain;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonSettingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsSearchActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MoreSettingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.VersionActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AliveSignUp;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** M1: the More tab of the main screen, for a new phone account. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	@Test
	public void moreTabShowsAccountLinesAndOpensItsScreens() throws Exception {
		TalkServer server = AppHost.server();
		// The account is created on the server just before sign-in, so it starts with no PIN and
		// with the phone number already verified.
		MainFragmentActivity main = moreTab(server.addPhoneAccount("9012341001", "JPN", "More Tab"));

		// the title, and no credit line: a new account has no prepaid PIN
		assertEquals(main.getString(R.string.cm_t_mode), ((TextView) main.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
		// isShown needs the view and every ancestor to be visible, so this proves the title is
		// actually on screen and not only set.
		assertTrue(main.findViewById(R.id.tv_cm_title_bar_title).isShown());
		// GONE rather than INVISIBLE: with no PIN the credit text takes no room in the bar at all.
		assertEquals(View.GONE, main.findViewById(R.id.tv_cm_title_bar_money).getVisibility());
		// the phone is verified, the installed version is the latest
		assertEquals(main.getString(R.string.certification_complete), text(main, R.id.tv_more_auth_phone));
		// The version text must equal what DeviceInfoUtil reports for the installed app, and the
		// hidden detail line goes with it being the latest.
		assertEquals(DeviceInfoUtil.getAppVersion(main), text(main, R.id.tv_more_version));
		assertEquals(View.GONE, main.findViewById(R.id.tv_more_version_detail).getVisibility());

		// every entry shows its label
		List<String> shown = AppHost.shownTexts((View) main.findViewById(R.id.ll_more_line1).getParent());
		for (int label : new int[] { R.string.renewal_add_friends, R.string.cm_setting, R.string.more_my_profile, R.string.cm_buy_credit,
				R.string.manager_050_subs_credit, R.string.more_faq, R.string.cm_notice, R.string.cm_warning, R.string.cm_guide, R.string.stamp_setting })
			assertTrue(main.getString(label) + " in " + shown, shown.contains(main.getString(label)));

		// each entry opens its screen
		assertEquals(MoreSettingActivity.class.getName(), open(main, R.id.ll_more_setting).getComponent().getClassName());
		assertEquals(MyInfoMainActivity.class.getName(), open(main, R.id.rl_more_myinfo).getComponent().getClassName());
		assertEquals(VersionActivity.class.getName(), open(main, R.id.ll_more_version).getComponent().getClassName());
		assertEquals(FriendsSearchActivity.class.getName(), open(main, R.id.ll_more_add_friend).getComponent().getClassName());
		assertEquals(EmoticonSettingActivity.class.getName(), open(main, R.id.ll_more_emoticon_setting).getComponent().getClassName());
		// the boards open in the web view under their titles
		int[] boards = { R.id.ll_more_faq, R.id.ll_more_notice, R.id.ll_more_warning, R.id.ll_more_guide };
		String[] titles = { main.getString(R.string.more_faq), main.getString(R.string.cm_notice), main.getString(R.string.cm_warning), main.getString(R.string.cm_guide) };
		for (int i = 0; i < boards.length; i++) {
			Intent board = open(main, boards[i]);
			assertEquals(CommonWebView.class.getName(), board.getComponent().getClassName());
			// The web view gets its title through the "TITLE" string extra.
			assertEquals(titles[i], board.getStringExtra("TITLE"));
		}
		// a verified phone: the verify entry does nothing
		AppHost.tap(main.findViewById(R.id.ll_more_auth_phone));
		// getNextStartedActivity returns null when nothing is queued, so null means the tap on the
		// verified entry started no screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// credit and the 050 number need an ID login: a phone-only account is sent to make one, not to the charge screen
		Intent credit = open(main, R.id.ll_more_credit);
		assertEquals(AliveSignUp.class.getName(), credit.getComponent().getClassName());
		// Null here shows the credit tap started only the sign-up screen and no charge screen
		// after it.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals(AliveSignUp.class.getName(), open(main, R.id.ll_more_050_number).getComponent().getClassName());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	/** The account signed in on a JP phone, its main screen after the first contact sync, on the More tab (its first-visit explanation closed). */
	public static MainFragmentActivity moreTab(Account me) throws Exception {
		// These steps run before the activity is built, so it is created with the region, the
		// signed-in account and the bound service already in place.
		AppHost.phoneIn("jp");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The "TALK" preferences are what firstSyncDone reads to tell when the first sync has
		// finished.
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk));
		// Empties every start queued during launch and sync, so later reads see only screens
		// started by the More tab's entries.
		while (shadowOf(main).getNextStartedActivity() != null)
			;

		AppHost.tap(main.findViewById(R.id.rl_main_menu_setting));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		// Page index 3 is the More tab; the wait also needs an entry view to be found, so it ends
		// only once that page's layout is in the activity's tree.
		AppHost.waitFor("the More page", 10000, () -> pager.getCurrentItem() == 3 && main.findViewById(R.id.ll_more_setting) != null);
		// the first visit explains the tab
		Dialog explain = ShadowDialog.getLatestDialog();
		// Only a DialogMoreExplain that is showing passes; it is closed so the returned screen has
		// no dialog open.
		assertTrue(explain instanceof DialogMoreExplain && explain.isShowing());
		explain.dismiss();
		return main;
	}

	/**
	 * Asserts before getComponent so a tap that started nothing fails with "nothing opened" rather
	 * than a NullPointerException.
	 */
	private static Intent open(Activity main, int entry) {
		AppHost.tap(main.findViewById(entry));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue("nothing opened", next != null);
		return next;
	}

	/**
	 * Casts the view to TextView; an id of another view type throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
