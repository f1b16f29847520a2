/*
 * Drives the invite flow from the Friends tab under Robolectric. It signs in a phone account and
 * opens the main screen's friend list, then waits for the footer row and taps its right button to
 * reach the invite screen. It checks that the share rows for apps missing from the device are
 * gone, while the mail row and the body stay visible. Tapping mail must start a plain-text send
 * intent whose subject is the invite title, whose text begins with the invite message filled with
 * the user's name, and which ends with the landing link.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.TalkServer;

/** B7: invite people from the Friends tab: the share apps that are not installed are hidden; the mail carries my name and the link. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInviteTest {

	@Test
	public void inviteByMailWithMyNameAndLink() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8074000001", "JPN", "Minato");
		AppHost.signIn(me);

		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_list));
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		// The footer is the last adapter position, so it is a child view only once that position
		// is on screen; the poll also needs more than two rows before it counts.
		AppHost.waitFor("the list footer", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 2
				&& list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// Child indexes count only laid-out rows, so the last child is the footer that holds the
		// right-hand invite button.
		AppHost.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_fg_bottom_right));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsInviteActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the invite activity is built from it by
		// hand and taken through setup.
		FriendsInviteActivity invite = Robolectric.buildActivity(FriendsInviteActivity.class, intent).setup().get();

		// KakaoTalk, NateOn, MyPeople, Line and Facebook are not on this phone: their rows are hidden
		for (int row : new int[] { R.id.ll_friends_invite_kakao, R.id.ll_friends_invite_nateon, R.id.ll_friends_invite_mypp,
				R.id.ll_friends_invite_line, R.id.ll_friends_invite_facebook })
			assertEquals(View.GONE, invite.findViewById(row).getVisibility());
		View mail = invite.findViewById(R.id.ll_friends_invite_email);
		assertEquals(View.VISIBLE, mail.getVisibility());
		assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_friends_invite_body).getVisibility());

		AppHost.tap(mail);
		Intent send = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(invite.getString(R.string.email_invite_title_msg), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The name fills both placeholders of the message format.
		assertTrue(text, text.startsWith(invite.getString(R.string.cm_invite_msg_sns, "Minato", "Minato")));
		// The text must end with the link after one blank line.
		assertTrue(text, text.endsWith("\n\nhttp://pay.service.example:8886/land.jsp"));
	}
}
