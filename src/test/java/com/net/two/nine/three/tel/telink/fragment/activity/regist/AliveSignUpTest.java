package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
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

import telink.server.Account;
import telink.server.TalkServer;

/** A7: a phone-only account adds an email login from My Info (1092, then 1096 once the mail is confirmed). */
@RunWith(RobolectricTestRunner.class)
public class AliveSignUpTest {

	@Test
	public void addEmailLoginFromMyInfo() throws Exception {
		// The test only ever uses this one server instance and reads its Account objects directly,
		// so assertions on `me` below see changes made by 1092 and 1096.
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012340701", "JPN", "Alive Tester");
		AppHost.signIn(me);
		AppHost.bindTalkService();

		// My Info › Email/password opens the email sign-up, as no email login is stored
		Activity myInfo = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
		myInfo.findViewById(R.id.ll_my_info_auth_id).performClick();
		// Robolectric only records the started intent. The test builds AliveSignUp from that same
		// intent so any extras reach it as they would on a device.
		Intent next = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(AliveSignUp.class.getName(), next.getComponent().getClassName());
		Activity alive = Robolectric.buildActivity(AliveSignUp.class, next).setup().get();

		// 1092 sends the confirmation mail; the confirm page shows the address
		((EditText) alive.findViewById(R.id.et_input_signup_id)).setText("alive-test@mail.test");
		((EditText) alive.findViewById(R.id.et_iinput_signup_password)).setText("alive-pw1");
		((EditText) alive.findViewById(R.id.et_input_signup_confirm_password)).setText("alive-pw1");
		alive.findViewById(R.id.btn_input_signup_email_send).performClick();
		View confirmPage = alive.findViewById(R.id.ll_input_confirm_email);
		AppHost.waitFor("the confirm page", 10000, confirmPage::isShown);
		assertTrue(AppHost.shownTexts(confirmPage).contains(alive.getString(R.string.verification_email_desc, "alive-test@mail.test")));

		// Confirm before the mail's link is clicked: 1096 -556 and its message; nothing is stored
		alive.findViewById(R.id.btn_input_confirm_email_confirm).performClick();
		// The reply arrives asynchronously. The wait is for a DialogDefault that is showing, not
		// just any latest dialog.
		AppHost.waitFor("the 1096 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(alive.getString(R.string.verification_not_email), ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
		error.findViewById(R.id.btn_ok).performClick();
		// Read after the error is dismissed: a failed 1096 must leave both the app's stored ID and
		// the account's authId empty.
		SharedPreferences talk = alive.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		assertEquals("", talk.getString("AUTH_ID_TELINK2", ""));
		assertEquals("", me.authId);

		// the link clicked, Confirm again: the account has the login and the app keeps the id
		assertTrue(server.confirmEmail("alive-test@mail.test"));
		// The same page and button are used again: after -556 the confirm page stays, so Confirm
		// can be pressed a second time.
		alive.findViewById(R.id.btn_input_confirm_email_confirm).performClick();
		AppHost.waitFor("the screen to close", 10000, alive::isFinishing);
		assertEquals("alive-test@mail.test", talk.getString("AUTH_ID_TELINK2", ""));
		assertEquals("alive-test@mail.test", me.authId);
		assertEquals("alive-pw1", me.password);
		// The lookup returns the very account created above, so the new ID belongs to it rather
		// than to a second account.
		assertEquals(me, server.accountByAuthId("alive-test@mail.test"));
	}
}
