/*
 * Sets a four-digit app lock code from the settings list and checks that the next start asks for
 * it. Robolectric starts no screen by itself, so each step pulls the started intent with started
 * and builds that activity by hand. The chain runs settings, LockSetActivity, then
 * LockInputActivity in edit mode, where two matching entries store the code under LOCK_PASSWORD in
 * the "COMMON" preferences. A fresh launch then goes through the loading screen to the main
 * screen, which opens LockInputActivity without the edit flag. enter presses one key per digit and
 * state reads the prompt line.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.LockSetActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telink.server.Account;
import telink.server.TalkServer;

/** M2: More › Settings › App lock: set a 4-digit code; the next start asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	/**
	 * Indexed by digit value, so enter relies on this order from the 0 key to the 9 key.
	 */
	private static final int[] DIGITS = { R.id.ll_lock_dial_0, R.id.ll_lock_dial_1, R.id.ll_lock_dial_2, R.id.ll_lock_dial_3,
			R.id.ll_lock_dial_4, R.id.ll_lock_dial_5, R.id.ll_lock_dial_6, R.id.ll_lock_dial_7, R.id.ll_lock_dial_8, R.id.ll_lock_dial_9 };

	@Test
	public void setCodeThenNextStartAsksForIt() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341002", "JPN", "Lock");
		AppHost.signIn(me);

		// Settings › App lock: no code yet
		Activity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.lv_main_menu_right);
		// Rows are matched by itemUniqueId; if no row matches, nothing is clicked and started
		// fails with "LockSetActivity not started".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RightSlideItem) list.getAdapter().getItem(i)).itemUniqueId == R.string.cm_app_lock)
				list.performItemClick(null, i, i);
		ActivityController<LockSetActivity> lockSet = Robolectric.buildActivity(LockSetActivity.class, started(settings, LockSetActivity.class)).setup();
		assertTrue(lockSet.get().findViewById(R.id.ll_lock_not_set).isShown());
		assertEquals(View.GONE, lockSet.get().findViewById(R.id.ll_lock_set).getVisibility());

		// set: two different entries are refused, then the same code twice is kept
		lockSet.get().findViewById(R.id.btn_lock_setup).performClick();
		Intent edit = started(lockSet.get(), LockInputActivity.class);
		// The setup path passes EXTRA_IS_EDIT as true; the unlock path later must not.
		assertTrue(edit.getBooleanExtra(LockInputActivity.EXTRA_IS_EDIT, false));
		Activity input = Robolectric.buildActivity(LockInputActivity.class, edit).setup().get();
		assertEquals(input.getString(R.string.lock_cmt_passcode_setting_msg), state(input));
		enter(input, "1234");
		assertEquals(input.getString(R.string.lock_cmt_lock_again_msg), state(input));
		enter(input, "4321");
		// Two different entries show the wrong-password message and store nothing; the empty
		// default proves no code was written.
		assertEquals(input.getString(R.string.membership_leave_p_password_wrong_msg), state(input));
		SharedPreferences common = input.getSharedPreferences("COMMON", 0);
		assertEquals("", common.getString("LOCK_PASSWORD", ""));
		assertFalse(input.isFinishing());
		// After a mismatch the screen takes a new code again: the first 2580 is the code, the
		// second confirms it.
		enter(input, "2580");
		enter(input, "2580");
		assertTrue(input.isFinishing());
		assertEquals("2580", common.getString("LOCK_PASSWORD", ""));
		// Pausing and resuming runs the screen's resume step again, after which it must show the
		// set state for the stored code.
		lockSet.pause().resume();
		assertTrue(lockSet.get().findViewById(R.id.ll_lock_set).isShown());

		// the next start: the main screen asks for the code
		Activity loading = AppHost.launch().get();
		// with a stored session the loading screen shows for at least 0.5 s of the main looper's clock
		AppHost.waitFor("the main screen to be started", 15000, () -> {
			// Each poll moves the main looper's clock by 100 ms; without it the loading screen's
			// delayed start never runs, and 0.5 s needs at least five polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// peek leaves the intent queued so it can be taken on the next line.
			return shadowOf(loading).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		// The main screen may start other screens too; started skips them until it finds the lock
		// input.
		Intent ask = started(main, LockInputActivity.class);
		assertFalse(ask.getBooleanExtra(LockInputActivity.EXTRA_IS_EDIT, false));
		Activity unlock = Robolectric.buildActivity(LockInputActivity.class, ask).setup().get();
		assertEquals(unlock.getString(R.string.lock_cmt_input_passcode_msg), state(unlock));

		// a wrong code is refused, the right one lets the user in
		enter(unlock, "1111");
		assertEquals(unlock.getString(R.string.membership_leave_p_password_wrong_msg), state(unlock));
		// A wrong code keeps the lock screen open; only the stored code finishes it while the main
		// screen stays.
		assertFalse(unlock.isFinishing());
		enter(unlock, "2580");
		assertTrue(unlock.isFinishing());
		assertFalse(main.isFinishing());
	}

	/** The next screen the activity started, which must be of the given class. */
	private static Intent started(Activity from, Class<?> cls) {
		// Pops started intents, dropping any of another class, until one matches or the queue is
		// empty; dropped intents are lost for later reads.
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
		assertTrue(cls.getSimpleName() + " not started", next != null);
		return next;
	}

	/**
	 * One click per digit character; only '0' to '9' map to a key.
	 */
	private static void enter(Activity input, String code) {
		for (char c : code.toCharArray())
			input.findViewById(DIGITS[c - '0']).performClick();
	}

	private static String state(Activity input) {
		return ((TextView) input.findViewById(R.id.tv_lock_input_state)).getText().toString();
	}
}
