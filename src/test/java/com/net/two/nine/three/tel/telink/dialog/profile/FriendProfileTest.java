/*
 * Exercises the profile card dialogs from the Friends tab and the dial tab against the in-process
 * talk server and the device database. The first test opens my card and a friend's card. It checks
 * rename validation, the local save, a favourite set on both server and device, chat, and a
 * favourite refused for an account that has left. The second test seeds phone contacts and server
 * relations, then checks Unblock, Add, Add for a departed account, and Call from a contact's card.
 * The private helpers walk the window tree, wait for the newest dialog and tap list rows, because
 * each card appears asynchronously.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import telink.server.Account;
import telink.server.TalkServer;

/** My profile card and a friend's card from the Friends tab: edit, rename (local), favourite (1235) and chat; from the dial tab, Unblock (1205) and Add (1210). */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

	@Test
	public void myCardAndFriendCard() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// These shadow TelephonyManager values are set before sign-in and before any screen is
		// built.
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
		// This is the device-side friend table; its rows are polled below to see when server
		// answers have been stored.
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation();
		Activity main = AppHost.friendsTab("Card Friend", "Card Gone");

		// my row: my card with my name, status and ID
		tap(main, "Card Me");
		Dialog mine = ShadowDialog.getLatestDialog();
		assertTrue(mine instanceof DialogMyProfile && mine.isShowing());
		// containsAll needs the name, the status and the mail address all among the visible texts,
		// in any order.
		assertTrue(AppHost.shownTexts(mine.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Card Me", "At work", "card-me@mail.test")));
		AppHost.tap(mine.findViewById(R.id.ll_dial_profile_edit));
		assertEquals(MyInfoMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppHost.tap(mine.findViewById(R.id.iv_dial_profile_close));

		// the friend's card: an empty name is refused, a new one kept on the device
		tap(main, "Card Friend");
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof DialogFriendsProfile && card.isShowing());
		TextView name = (TextView) card.findViewById(R.id.tv_dial_profile_name);
		assertEquals("Card Friend", name.getText().toString());
		// A name of only a space counts as empty: the toast appears and the label keeps the old
		// name, so nothing was saved.
		rename(card, " ");
		assertEquals(main.getString(R.string.ask_entry_name_input_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("Card Friend", name.getText().toString());
		rename(card, "Best Pal");
		assertEquals("Best Pal", name.getText().toString());
		// getSaveName reads the device row, which is where a rename is kept.
		assertEquals("Best Pal", friends.searchFriend(friend.userId).getSaveName());

		// favourite: on the stand-in and the device, and listed under Favourites once the card closes
		AppHost.tap(card.findViewById(R.id.iv_dial_profile_bookmark));
		// Polls the device row until its favourite flag becomes 1; the server relation is checked
		// only after that.
		AppHost.waitFor("the favourite", 10000, () -> friends.searchFriend(friend.userId).getIsFavorites() == 1);
		assertEquals("1", server.social.relation(me.userId, friend.userId).isFavorites);
		AppHost.tap(card.findViewById(R.id.iv_dial_profile_close));
		// The Favourites header carries a count in brackets, here (1) for Card Friend, and it is
		// awaited only after the card has closed.
		AppHost.waitFor("the favourites section", 10000, () -> shown(main, main.getString(R.string.cm_book_mark) + "(1)"));

		// chat on the card opens the room with the friend
		tap(main, "Best Pal");
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_dial_profile_chats));
		Intent room = shadowOf(main).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		// The chat room is keyed by the friend's user id in this extra.
		assertEquals(friend.userId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));

		// a friend who has left: the favourite is refused with -507 and the card says so
		AppHost.leave(gone);
		tap(main, "Card Gone");
		Dialog goneCard = ShadowDialog.getLatestDialog();
		AppHost.tap(goneCard.findViewById(R.id.iv_dial_profile_bookmark));
		// Errors appear as a DialogDefault rather than a toast, so the wait is for that dialog to
		// be the newest one showing.
		AppHost.waitFor("the error", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.exception_id_not_exist)));
		// After the refusal the device row is marked deleted with 1, and the favourite flag below
		// stays 2, not the 1 that Card Friend got.
		assertEquals(1, friends.searchFriend(gone.userId).getIsDelete());
		assertEquals(2, friends.searchFriend(gone.userId).getIsFavorites());
	}

	@Test
	public void unblockAndAddFromTheDialTab() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8075110001", "JPN", "Dial Me");
		Account kaito = server.addPhoneAccount("8075110002", "JPN", "Dial Kaito");
		Account riku = server.addPhoneAccount("8075110003", "JPN", "Dial Riku");
		Account aoi = server.addPhoneAccount("8075110004", "JPN", "Dial Aoi");
		// Kaito is in my phone and blocked on my account; Riku and Aoi only have my number in theirs
		PhoneContacts.add("Kaito", "080-7511-0002");
		// isBlock 1 on my relation to Kaito makes his card offer Unblock; afterwards the value 2
		// is expected on both the server and the device.
		server.social.relation(me.userId, kaito.userId).isBlock = "1";
		server.social.addContactFriend(riku.userId, me.userId);
		server.social.addContactFriend(aoi.userId, me.userId);
		AppHost.signIn(me);
		MainFragmentActivity main = AppHost.openMain();
		CalviviaTalkApplication app = (CalviviaTalkApplication) main.getApplication();
		ExecuteFRelationInfo friends = app.getPlayotoSql().getExecuteFRelation();

		// the dial tab's contacts: Kaito's picture opens his card, which offers Unblock (1205)
		contactPicture(main, kaito.userId).performClick();
		// A null previous dialog lets any showing friend card satisfy the wait.
		Dialog card = shownCard(null);
		Button control = (Button) card.findViewById(R.id.btn_dial_profile_control);
		assertEquals(main.getString(R.string.cm_block_cancel_btn), control.getText().toString());
		AppHost.tap(control);
		// The device's isBlock turning to 2 marks the unblock; the card then shows its normal
		// state and hides the control button.
		AppHost.waitFor("the friend unblocked", 10000, () -> friends.searchFriend(kaito.userId).getIsBlock() == 2);
		assertEquals("2", server.social.relation(me.userId, kaito.userId).isBlock);
		assertTrue(card.findViewById(R.id.ll_dial_profile_state_normal).isShown());
		assertFalse(control.isShown());
		AppHost.tap(card.findViewById(R.id.iv_dial_profile_close));

		// Riku's card, opened as the call history opens it for his row, offers Add (1210)
		ProfileDialogWrapper wrapper = new ProfileDialogWrapper(main, main, app.getcUtil(), null, app.getPlayotoSql(), null, app.getRelationMap(), null);
		wrapper.createProfileActivity(ProfileDialogWrapper.PROFILE_FRIEND, app.getRelationMap().getFRelationInfo(riku.userId), null, null);
		// Passing Kaito's card makes the wait skip it and take only Riku's.
		Dialog rikuCard = shownCard(card);
		Button add = (Button) rikuCard.findViewById(R.id.btn_dial_profile_control);
		assertEquals(main.getString(R.string.cm_friend_add), add.getText().toString());
		AppHost.tap(add);
		// Relation state 3 marks Riku as added, on the device and then on the server.
		AppHost.waitFor("the friend added", 10000, () -> friends.searchFriend(riku.userId).getRelationState() == 3);
		assertEquals("3", server.social.relation(me.userId, riku.userId).relationState);
		assertTrue(rikuCard.findViewById(R.id.ll_dial_profile_state_normal).isShown());
		assertFalse(add.isShown());
		AppHost.tap(rikuCard.findViewById(R.id.iv_dial_profile_close));

		// a mistake: Aoi has left the service; Add gets -507 and the card says so
		AppHost.leave(aoi);
		wrapper.createProfileActivity(ProfileDialogWrapper.PROFILE_FRIEND, app.getRelationMap().getFRelationInfo(aoi.userId), null, null);
		// Aoi's card is awaited as rikuCard showing again, and the same add button object is
		// tapped, so both cards share one dialog.
		AppHost.waitFor("Aoi's card", 5000, () -> rikuCard.isShowing());
		AppHost.tap(add);
		// The error dialog is awaited relative to the card, and its text must be the id-not-exist
		// message.
		assertEquals(main.getString(R.string.exception_id_not_exist), AppHost.dialogText(AppHost.waitDialog("the error", rikuCard)));
		assertTrue(add.isShown());
		// Relation state 0 shows the failed Add stored nothing, and the button stays visible.
		assertEquals(0, friends.searchFriend(aoi.userId).getRelationState());

		// Kaito's card from the dial tab: Call opens the dial of a new main screen with his number
		Dialog error = AppHost.dialog();
		// The error dialog is dismissed, and it is later passed to shownCard so the new card can
		// be told apart from it.
		error.dismiss();
		contactPicture(main, kaito.userId).performClick();
		AppHost.tap(shownCard(error).findViewById(R.id.ll_dial_profile_call));
		// Call starts a new MainFragmentActivity rather than switching tabs in this one.
		MainFragmentActivity dial = AppHost.next(main, MainFragmentActivity.class);
		// The input view may not exist until the new screen is laid out, hence the null check
		// inside the wait; the text must match exactly.
		AppHost.waitFor("Kaito's number on the dial", 5000, () -> dial.findViewById(R.id.et_dial_center_input_number) != null
				&& ((TextView) dial.findViewById(R.id.et_dial_center_input_number)).getText().toString().equals("8108075110002"));
	}

	/** The picture of the account's row in the dial tab's contacts, once listed. */
	private static View contactPicture(Activity main, String userId) throws Exception {
		// A lambda cannot reassign locals, so matches go into this list, which is cleared on each
		// poll so a retry keeps no earlier views.
		List<View> found = new ArrayList<View>();
		AppHost.waitFor("the contact row of " + userId, 10000, () -> {
			found.clear();
			find(main.getWindow().getDecorView(), userId, found);
			return !found.isEmpty();
		});
		// If several rows show the same account, the first one in tree order is used.
		return found.get(0);
	}

	private static void find(View v, String userId, List<View> found) {
		// A view matches only if it is the contact picture, is shown, and is tagged with a
		// FRelationInfo whose auth id equals the user id; hidden views are skipped.
		if (v.getId() == R.id.iv_contacts_item_pic && v.isShown() && v.getTag() instanceof FRelationInfo && userId.equals(((FRelationInfo) v.getTag()).getAuthId()))
			found.add(v);
		// Recurses depth-first into every child, so each descendant of the decor view is visited.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), userId, found);
	}

	/** Waits for a friend's card other than the one before. */
	private static Dialog shownCard(Dialog before) throws Exception {
		// Compares by identity with the earlier dialog, so a still-showing old card is not
		// mistaken for the new one.
		AppHost.waitFor("the card", 5000, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DialogFriendsProfile
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the row showing the name in the Friends tab and lets the card open. */
	private static void tap(Activity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		int row = AppHost.friendRow(main, name);
		// A row view built by the adapter is passed as the clicked view, with the row index as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Waits only for some dialog to show, so callers take ShadowDialog.getLatestDialog right
		// after.
		AppHost.waitFor("the card of " + name, 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** The name edit on the card: types the name and confirms. */
	private static void rename(Dialog card, String newName) {
		// The edit dialog is taken as the newest one right after this tap; setting the text and
		// pressing the right-hand button confirms it, and the card itself accepts or refuses the
		// name.
		AppHost.tap(card.findViewById(R.id.iv_dial_profile_name_edit));
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof DialogEditTextInput);
		((EditText) edit.findViewById(R.id.et_edittext_dialog)).setText(newName);
		edit.findViewById(R.id.btn_common_bottom_right).performClick();
	}

	private static boolean shown(Activity main, String text) {
		// Each row view is built from the adapter for every index, so rows off screen are searched
		// too.
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.shownTexts(list.getAdapter().getView(i, null, list)).contains(text))
				return true;
		return false;
	}
}
