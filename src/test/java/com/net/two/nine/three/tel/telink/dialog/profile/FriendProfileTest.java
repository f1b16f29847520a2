package com.net.two.nine.three.tel.telink.dialog.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** My profile card and a friend's card from the Friends tab: rename (local) and favourite (1235). */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

	@Test
	public void myCardAndFriendCard() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account me = server.addAccount("card-me@mail.test", "my-pw123", "Card Me");
		me.stateName = "At work";
		Account friend = server.addAccount("card-friend@mail.test", "friend-pw1", "Card Friend");
		friend.searchId = "cardfriend11b";
		Account gone = server.addAccount("card-gone@mail.test", "friend-pw2", "Card Gone");
		gone.searchId = "cardgone11b";
		AppHost.signIn(me);
		AppHost.bindTalkService();
		AppHost.makeFriend(friend);
		AppHost.makeFriend(gone);
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation();
		Activity main = AppHost.friendsTab("Card Friend", "Card Gone");

		// my row: my card with my name, status and ID
		tap(main, "Card Me");
		Dialog mine = ShadowDialog.getLatestDialog();
		assertTrue(mine instanceof DialogMyProfile && mine.isShowing());
		assertTrue(AppHost.shownTexts(mine.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Card Me", "At work", "card-me@mail.test")));
		mine.findViewById(R.id.iv_dial_profile_close).performClick();

		// the friend's card: an empty name is refused, a new one kept on the device
		tap(main, "Card Friend");
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof DialogFriendsProfile && card.isShowing());
		TextView name = (TextView) card.findViewById(R.id.tv_dial_profile_name);
		assertEquals("Card Friend", name.getText().toString());
		rename(card, " ");
		assertEquals(main.getString(R.string.ask_entry_name_input_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("Card Friend", name.getText().toString());
		rename(card, "Best Pal");
		assertEquals("Best Pal", name.getText().toString());
		assertEquals("Best Pal", friends.searchFriend(friend.userId).getSaveName());

		// favourite: on the stand-in and the device, and listed under Favourites once the card closes
		card.findViewById(R.id.iv_dial_profile_bookmark).performClick();
		AppHost.waitFor("the favourite", 10000, () -> friends.searchFriend(friend.userId).getIsFavorites() == 1);
		assertEquals("1", server.social.relation(me.userId, friend.userId).isFavorites);
		card.findViewById(R.id.iv_dial_profile_close).performClick();
		AppHost.waitFor("the favourites section", 10000, () -> shown(main, main.getString(R.string.cm_book_mark) + "(1)"));

		// a friend who has left: the favourite is refused with -507 and the card says so
		AppHost.leave(gone);
		tap(main, "Card Gone");
		Dialog goneCard = ShadowDialog.getLatestDialog();
		goneCard.findViewById(R.id.iv_dial_profile_bookmark).performClick();
		AppHost.waitFor("the error", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.exception_id_not_exist)));
		assertEquals(1, friends.searchFriend(gone.userId).getIsDelete());
		assertEquals(2, friends.searchFriend(gone.userId).getIsFavorites());
	}

	/** Taps the row showing the name in the Friends tab and lets the card open. */
	private static void tap(Activity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		int row = AppHost.friendRow(main, name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppHost.waitFor("the card of " + name, 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** The name edit on the card: types the name and confirms. */
	private static void rename(Dialog card, String newName) {
		card.findViewById(R.id.iv_dial_profile_name_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof DialogEditTextInput);
		((EditText) edit.findViewById(R.id.et_edittext_dialog)).setText(newName);
		edit.findViewById(R.id.btn_common_bottom_right).performClick();
	}

	private static boolean shown(Activity main, String text) {
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.shownTexts(list.getAdapter().getView(i, null, list)).contains(text))
				return true;
		return false;
	}
}
