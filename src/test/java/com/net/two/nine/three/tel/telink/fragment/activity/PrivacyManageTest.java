/*
 * Tests the two privacy switches against the test server. The other account first finds this
 * account by its search ID. This account, now signed in, turns off search (1125) and friend add
 * (1130); each switch is waited on through the TALK preferences and checked on the server account.
 * The other account's repeated search must then end in the not-found dialog with no result row
 * shown. searchFor builds a fresh search screen and starts each search.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** Privacy: turning off search by ID (1125) and friend add (1130); a search by the ID then misses the account. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManageTest {

	@Test
	public void turnOffSearchAndFriendAdd() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The test gives the device's SIM an operator code and name before the phone account is
		// made.
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account me = server.addPhoneAccount("9012340310", "JPN", "Private Me");
		// Building the search ID from the user id keeps it distinct for each run's account.
		me.searchId = "private" + me.userId;
		Account other = server.addAccount("privacy-other@mail.test", "other-pw1", "Seeker");
		AppHost.bindTalkService();

		// allowed: another account finds me by my search ID
		AppHost.signIn(other);
		Activity search = searchFor(me.searchId);
		// The method reference looks up the result view once, and waitFor then polls that view's
		// isShown.
		AppHost.waitFor("the 1225 reply", 10000, search.findViewById(R.id.rl_friend_search_result)::isShown);
		assertEquals("Private Me", ((TextView) search.findViewById(R.id.tv_friend_result_nick_name)).getText().toString());

		// I turn both off
		AppHost.signIn(me);
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		// The search ID is written to TALK before the privacy screen is built, as a signed-in
		// device would hold it.
		talk.edit().putString("SEARCH_ID", me.searchId).commit();
		Activity privacy = Robolectric.buildActivity(PrivacyManageActivity.class).setup().get();
		privacy.findViewById(R.id.iv_privacy_search_accept).performClick();
		// The wait ends on the preference reaching "2"; the server account field must then match.
		AppHost.waitFor("the 1125 reply", 10000, () -> "2".equals(talk.getString("IS_S_SEARCH", null)));
		assertEquals("2", me.isSSearch);
		privacy.findViewById(R.id.iv_privacy_friends_add_accept).performClick();
		AppHost.waitFor("the 1130 reply", 10000, () -> "2".equals(talk.getString("IS_C_SEARCH", null)));
		assertEquals("2", me.isCSearch);

		// now the same search misses me: 1225 -515
		AppHost.signIn(other);
		search = searchFor(me.searchId);
		// The not-found reply is seen as a DialogDefault that is showing; its content text is then
		// checked.
		AppHost.waitFor("the 1225 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(search.getString(R.string.cm_v_search_log), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		assertFalse(search.findViewById(R.id.rl_friend_search_result).isShown());
	}

	/** Opens the add-friend screen and searches by an ID. */
	private static Activity searchFor(String searchId) {
		// A new screen is built for each search. The ID goes into the shared edit text inside the
		// search field, and the click returns at once without waiting for the reply.
		Activity search = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_friend_search).findViewById(R.id.et_common_edit_text)).setText(searchId);
		search.findViewById(R.id.btn_friend_search).performClick();
		return search;
	}
}
