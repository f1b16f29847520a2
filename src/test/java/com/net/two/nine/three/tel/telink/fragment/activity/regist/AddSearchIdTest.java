/*
 * Registers a search ID from the My info screen for a signed-in account, using a second account
 * that already holds an ID. The test checks that invalid input sends nothing. It then checks that
 * a taken ID brings up a rejection dialog. A free ID brings up a confirmation, and accepting it
 * finishes the screen, stores the ID in the "TALK" preferences and sets it on the server account.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Registering a search ID from My info (1122 availability, then 1120). */
@RunWith(RobolectricTestRunner.class)
public class AddSearchIdTest {

	@Test
	public void registerSearchIdFromMyInfo() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account other = server.addAccount("searchid-other@mail.test", "other-pw1", "Other");
		// Giving the other account a search ID makes that value the taken case below.
		other.searchId = "taken" + other.userId;
		Account me = server.addAccount("searchid-me@mail.test", "my-pw12", "Searcher");
		AppHost.signIn(me);

		AppHost.bindTalkService();
		Activity myInfo = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
		AppHost.tap(myInfo.findViewById(R.id.ll_my_info_search_id));
		// Robolectric records the started Intent rather than launching it, so the next screen is
		// built from it by hand.
		Intent next = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(AddSearchId.class.getName(), next.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddSearchId.class, next).setup().get();
		EditText id = (EditText) add.findViewById(R.id.et_add_search_id);

		// too short, or not only letters and digits: the button sends nothing
		id.setText("ab12");
		// performClick returns false when no click listener runs. For "ab12" (too short) and for
		// an ID with an underscore, the button therefore does nothing.
		assertFalse(add.findViewById(R.id.btn_add_search_id).performClick());
		id.setText("my_id" + me.userId);
		assertFalse(add.findViewById(R.id.btn_add_search_id).performClick());

		// taken by another account: 1122 -505
		id.setText(other.searchId);
		add.findViewById(R.id.btn_add_search_id).performClick();
		Dialog dialog = awaitDialog();
		assertEquals(add.getString(R.string.search_id_check_pop_reject), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// The rejection dialog is closed before the next attempt.
		dialog.findViewById(R.id.btn_ok).performClick();

		// free: 1122 asks to use it, Use sends 1120
		String mine = "myid" + me.userId;
		id.setText(mine);
		add.findViewById(R.id.btn_add_search_id).performClick();
		Dialog use = AppHost.waitDialog("the 1122 reply", dialog);
		assertEquals(add.getString(R.string.search_id_check_pop_ok), ((TextView) use.findViewById(R.id.tv_content)).getText().toString());
		// The availability check alone must not set the account's search ID.
		assertEquals("", me.searchId);
		use.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1120 reply", 10000, add::isFinishing);
		assertEquals(add.getString(R.string.search_id_regist_ok), ShadowToast.getTextOfLatestToast());
		// The app keeps the new ID under "SEARCH_ID" in the private "TALK" preferences.
		assertEquals(mine, add.getSharedPreferences("TALK", Activity.MODE_PRIVATE).getString("SEARCH_ID", null));
		assertEquals(mine, me.searchId);
	}

	private static Dialog awaitDialog() throws InterruptedException {
		// The test waits until the latest dialog is a showing DialogDefault, since the server
		// reply arrives asynchronously.
		AppHost.waitFor("a dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
