/*
 * Adds three phone contacts for a signed-in account and opens InviteSMSActivity, whose list must
 * hold two of them, with Abe first and numbers shown without dashes. Tapping send with nobody
 * picked shows a toast and starts nothing. Picking the second row and sending starts an SMS view
 * intent addressed to that contact. Its body begins with the invite text filled with my nickname
 * and ends with the invite link.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Invite by SMS: pick phone contacts; the SMS is addressed to them and carries my name and the link. */
@RunWith(RobolectricTestRunner.class)
public class InviteBySmsTest {

	@Test
	public void smsToPickedContactsWithMyNameAndLink() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8075000001", "JPN", "Haruto");
		AppHost.signIn(me);
		PhoneContacts.add("Yamada", "080-7500-0002");
		PhoneContacts.add("Abe", "080-7500-0003");
		// This is a three-digit number, and the expected count of 2 shows it is not offered.
		PhoneContacts.add("Short", "119");

		InviteSMSActivity sms = Robolectric.buildActivity(InviteSMSActivity.class).setup().get();
		ListView list = (ListView) sms.findViewById(R.id.lv_invite_sms);
		AppHost.waitFor("the phone contacts", 5000, () -> list.getAdapter().getCount() == 2);
		// Abe is row 0 though added after Yamada, and 080-7500-0003 is shown as 08075000003.
		assertEquals(Arrays.asList("Abe", "08075000003"), AppHost.shownTexts(list.getAdapter().getView(0, null, list)).subList(0, 2));

		// a mistake: nobody picked
		AppHost.tap(sms.findViewById(R.id.btn_common_bottom_right));
		assertEquals(sms.getString(R.string.invite_friend_select_least_one), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sms).getNextStartedActivity());

		// Row 1 is then Yamada, whose dash-free number becomes the address.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppHost.tap(sms.findViewById(R.id.btn_common_bottom_right));
		Intent intent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("vnd.android-dir/mms-sms", intent.getType());
		assertEquals("08075000002", intent.getStringExtra("address"));
		String body = intent.getStringExtra("sms_body");
		// The invite string takes the nickname as both of its arguments.
		assertTrue(body, body.startsWith(sms.getString(R.string.cm_invite_msg_sns, "Haruto", "Haruto")));
		assertTrue(body, body.endsWith("\nhttp://invite.example:8886/land.jsp"));
	}
}
