/*
 * Covers the detail profile screen under Robolectric: editing name, sex, birthday and home town,
 * then Apply. The tests check the screen's own fields, the values saved in the "TALK" shared
 * preferences, and the account on the local TalkServer. Dialogs are reached with
 * ShadowDialog.getLatestDialog right after each tap. The country pick comes back through a faked
 * activity result, delivered between pause and resume. Two tests seed a birthday in the
 * preferences before setup, so the screen and its day wheels start from it.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDay;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.utils.view.wheel.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** The detail profile screen (MyInfoDetailActivity, declared but opened by nothing): name and details by 1100, kept on the device too. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoDetailEditTest {

	@Test
	public void editDetailProfile() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341002", "JP", "Detail Before");
		AppHost.signIn(me);
		// Mode 0 is Context.MODE_PRIVATE; these preferences are where the screen's saved profile
		// fields are checked.
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyInfoDetailActivity.class);
		ActivityController<MyInfoDetailActivity> controller = Robolectric.buildActivity(MyInfoDetailActivity.class, open).setup();
		Activity screen = controller.get();
		// Before any edit, the name field shows the account's nickname as registered on the
		// server.
		assertEquals("Detail Before", ((TextView) screen.findViewById(R.id.tv_my_profile_detail_name)).getText().toString());

		// name
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_name));
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		assertTrue(nameDialog instanceof DialogEditTextInput);
		((EditText) nameDialog.findViewById(R.id.et_edittext_dialog)).setText("Detail After");
		nameDialog.findViewById(R.id.btn_common_bottom_right).performClick();
		// sex
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_sex));
		Dialog sexDialog = ShadowDialog.getLatestDialog();
		assertTrue(sexDialog instanceof DialogSelected);
		// The second choice is female, as the sex field shows cm_female below and MY_GENDER is
		// saved as 2.
		sexDialog.findViewById(R.id.rl_select_2).performClick();
		// birthday: the wheels start 25 years back from today
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_birthday));
		Dialog dayDialog = ShadowDialog.getLatestDialog();
		assertTrue(dayDialog instanceof DialogDay);
		shadowOf(Looper.getMainLooper()).idle(); // the wheels take their first values once shown
		// OK is tapped without turning any wheel, so the saved birthday is the wheels' starting
		// date.
		dayDialog.findViewById(R.id.btn_ok).performClick();
		Calendar now = Calendar.getInstance();
		String year = String.valueOf(now.get(Calendar.YEAR) - 25);
		// Calendar.MONTH is zero-based, hence the + 1, and both month and day are zero-padded:
		// month index 2 becomes "03".
		String month = String.format("%02d", now.get(Calendar.MONTH) + 1);
		String day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
		// home town: the country list's result
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_home_town));
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LocationCountrySelect.class.getName(), pick.intent.getComponent().getClassName());
		// Pause before receiveResult and resume after, so the result arrives as it does when a
		// real child activity returns.
		controller.pause();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("COUNTRY_ID", "KOR"));
		controller.resume();

		assertEquals("Detail After", ((TextView) screen.findViewById(R.id.tv_my_profile_detail_name)).getText().toString());
		assertEquals(screen.getString(R.string.cm_female), ((TextView) screen.findViewById(R.id.tv_my_profile_detail_sex)).getText().toString());
		assertEquals(year + "/" + month + "/" + day, ((TextView) screen.findViewById(R.id.tv_my_profile_detail_birthday)).getText().toString());
		// The home town input row becomes visible once a country has been chosen.
		assertTrue(screen.findViewById(R.id.ll_my_profile_detail_home_town_input).isShown());

		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// The screen finishes when the 1100 reply is handled, so finishing marks completion.
		AppHost.waitFor("the 1100 reply", 10000, screen::isFinishing);
		assertEquals("Detail After", me.nickName);
		assertEquals("Detail After", talk.getString("MY_PROFILE_NAME", null));
		// Gender is saved as an int, while year, month and day are saved as separate zero-padded
		// strings.
		assertEquals(2, talk.getInt("MY_GENDER", 0));
		assertEquals(year, talk.getString("MY_PROFILE_YEAR", null));
		assertEquals(month, talk.getString("MY_PROFILE_MONTH", null));
		assertEquals(day, talk.getString("MY_PROFILE_DAY", null));
		assertEquals("KOR", talk.getString("MY_PROFILE_HOMETOWN", null));
	}

	@Test
	public void detailsReachTheServer() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341008", "JP", "Detail Sent");
		AppHost.signIn(me);
		// commit writes synchronously, so the seeded birthday is in place when setup runs the
		// screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0).edit()
				.putString("MY_PROFILE_YEAR", "1990").putString("MY_PROFILE_MONTH", "02").putString("MY_PROFILE_DAY", "15").commit();
		ActivityController<MyInfoDetailActivity> controller = Robolectric.buildActivity(MyInfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoDetailActivity.class)).setup();
		Activity screen = controller.get();

		// female, home town Korea, then Apply: 1100 carries the details, not the name alone
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_sex));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2).performClick();
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_home_town));
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		controller.pause();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("COUNTRY_ID", "KOR"));
		controller.resume();
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the 1100 reply", 10000, screen::isFinishing);
		assertEquals("Detail Sent", me.nickName);
		// The server gets the birthday as year, month and day joined with no separators, "1990"
		// "02" "15" giving "19900215", with sex "2" and home town "KOR". The name stays as
		// registered.
		assertEquals("19900215", me.birthday);
		assertEquals("2", me.sex);
		assertEquals("KOR", me.homeTown);
	}

	@Test
	public void birthdayWheelEndsAtTheMonthsLastDay() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341007", "JP", "Detail Birthday");
		AppHost.signIn(me);
		RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0).edit()
				.putString("MY_PROFILE_YEAR", "1990").putString("MY_PROFILE_MONTH", "02").putString("MY_PROFILE_DAY", "15").commit();
		Activity screen = Robolectric.buildActivity(MyInfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoDetailActivity.class)).setup().get();
		// The seeded birthday is shown as year/month/day separated by slashes.
		assertEquals("1990/02/15", ((TextView) screen.findViewById(R.id.tv_my_profile_detail_birthday)).getText().toString());

		// the saved February birthday opens the wheels; the day wheel turned down as far as it goes
		AppHost.tap(screen.findViewById(R.id.ll_my_profile_detail_birthday));
		Dialog dayDialog = ShadowDialog.getLatestDialog();
		assertTrue(dayDialog instanceof DialogDay);
		shadowOf(Looper.getMainLooper()).idle();
		WheelView day = (WheelView) dayDialog.findViewById(R.id.day);
		// Twenty steps from day 15 would reach 35; the expected 1990/02/28 means the day wheel
		// offers only 28 days for February 1990, a non-leap year.
		for (int i = 0; i < 20; i++)
			day.setCurrentItem(day.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		dayDialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("1990/02/28", ((TextView) screen.findViewById(R.id.tv_my_profile_detail_birthday)).getText().toString());
	}
}
