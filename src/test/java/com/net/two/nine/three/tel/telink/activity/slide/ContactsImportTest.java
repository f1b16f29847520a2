/*
 * Runs a friends export and an import on one device, with two sign-ins. The exporting account
 * opens friend settings and picks the export row, and the mail intent must end with that account's
 * serial in dashed groups. The importing account then enters a serial on ContactsImportActivity
 * three times: too short, unknown, then valid. A valid import puts the friend's number into the
 * importer's contacts on the server. The contact sync that follows places that friend, but not the
 * exporter, in the device's friend table.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendORGroupSetActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Friends export (1260 gives a serial) on one account, import of that serial (1265) on another, then the contact sync brings the friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest {

	@Test
	public void importFriendsBySerial() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account friend = server.addPhoneAccount("9012340141", "JPN", "Shared Friend");
		Account from = server.addPhoneAccount("9012340142", "JPN", "Exporting User");
		// A contact key is a country code, a hash and a number, the same form the import check
		// looks for later.
		from.contacts.add("JPN#" + friend.phoneNum); // uploaded earlier from that user's phone
		Account me = server.addPhoneAccount("9012340143", "JPN", "Importing User");

		// the exporting user: friend settings › export asks 1260 for a serial and mails it
		AppHost.signIn(from);
		AppHost.bindTalkService();
		Activity set = Robolectric.buildActivity(FriendORGroupSetActivity.class).setup().get();
		ListView rows = (ListView) set.findViewById(R.id.lv_friends_group_setting);
		// The loop keeps the index of the last row whose itemUniqueId is the export entry. That
		// index is then passed to performItemClick as both position and id.
		int export = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((RightSlideItem) rows.getAdapter().getItem(i)).itemUniqueId == R.string.cm_friend_export)
				export = i;
		rows.performItemClick(null, export, export);
		AppHost.waitFor("the mail with the serial", 10000, () -> shadowOf(set).peekNextStartedActivity() != null);
		Intent mail = shadowOf(set).getNextStartedActivity();
		assertEquals("android.intent.action.SEND_MULTIPLE", mail.getAction());
		// The serial is read from the account only after the mail is started, so it is the one the
		// 1260 reply produced.
		String serial = from.serialNumber;
		assertEquals(20, serial.length());
		// A dash goes after each group of four characters except the last, so ABCDEFGHIJKLMNOPQRST
		// becomes ABCD-EFGH-IJKL-MNOP-QRST, 24 characters.
		String shown = serial.replaceAll("(.{4})(?!$)", "$1-");
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(shown));

		// the importing user on this device
		AppHost.signIn(me);
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();
		// Checked before the import, so the lookup at the end shows that the sync added the
		// friend.
		assertNull(app.getPlayotoSql().getExecuteFRelation().searchFriend(friend.userId));
		Activity in = Robolectric.buildActivity(ContactsImportActivity.class).setup().get();
		EditText field = (EditText) in.findViewById(R.id.et_edit_serial);
		// under 20 characters: the button stays off and nothing is sent
		field.setText(serial.substring(0, 19));
		// At 19 characters the check button has no click listener at all, so no request can go
		// out.
		assertFalse(in.findViewById(R.id.btn_serial_check).hasOnClickListeners());
		assertTrue(me.contacts.isEmpty());

		// a serial no account has: 1265 refuses it and the screen says so
		field.setText("00000000000000000000");
		AppHost.tap(in.findViewById(R.id.btn_serial_check));
		TextView error = (TextView) in.findViewById(R.id.tv_serial_error);
		AppHost.waitFor("the refusal", 10000, error::isShown);
		assertEquals(in.getString(R.string.friend_import_serial_error), error.getText().toString());
		assertTrue(me.contacts.isEmpty());

		// The dashed form is typed just as the mail shows it, and the field keeps the dashes.
		field.setText(shown);
		assertEquals(shown, field.getText().toString());
		AppHost.tap(in.findViewById(R.id.btn_serial_check));
		AppHost.waitFor("the 1265 reply", 10000, in::isFinishing);
		assertEquals(in.getString(R.string.friend_list_imported_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(me.contacts.contains("JPN#" + friend.phoneNum));

		// the contact sync it starts brings the exporting user's friend
		AppHost.waitFor("the imported friend", 10000, () -> app.getPlayotoSql().getExecuteFRelation().searchFriend(friend.userId) != null);
		FRelationInfo f = app.getPlayotoSql().getExecuteFRelation().searchFriend(friend.userId);
		assertEquals("Shared Friend", f.getNickName());
		// The exporter was never in the exported contacts, so only the shared friend arrives.
		assertNull(app.getPlayotoSql().getExecuteFRelation().searchFriend(from.userId));
	}
}
