package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.TalkServer;

/** A5: log in with an email ID, then verify a new phone number with a code (1033, 1011, 1015). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStepLogInTest {

	@Test
	public void logInAndVerifyPhone() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account account = server.addAccount("phone-step@mail.test", "right-pw3", "Phone Stepper");

		Activity login = LogInTest.logInScreen();

		// page 0: 1033 checks the ID and password
		((EditText) login.findViewById(R.id.et_input_id_id)).setText("phone-step@mail.test");
		((EditText) login.findViewById(R.id.et_input_id_password)).setText("right-pw3");
		login.findViewById(R.id.btn_input_id_login).performClick();
		View phonePage = login.findViewById(R.id.ll_input_phone_number);
		AppHost.waitFor("the phone page", 10000, phonePage::isShown);

		// page 1: a phone the account does not have; 1011 answers 1 and sends a code
		// page 2: a wrong code gets 1015 -501 and its message; the page stays
		String code = SignUpTest.wrongCodeFirst(server, login, "09049200011");
		// The title confirms the page stayed on code entry after -501.
		assertEquals(login.getString(R.string.reg_v_cert_input_holder), ((TextView) login.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
		// A rejected code must not attach the phone to the account.
		assertNull(account.phoneNum);

		// the issued code: logged in, the phone is the account's, then the main screen
		((EditText) login.findViewById(R.id.et_auth_number_certification_number)).setText(code);
		login.findViewById(R.id.btn_auth_number_next).performClick();
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("9049200011", account.phoneNum);
		SharedPreferences talk = login.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		assertTrue(talk.getBoolean("IS_REGIST_TELINK2", false));
		assertEquals(account.userId, talk.getString("USER_ID_TELINK2", null));
		assertEquals(account.userId, server.sessionUser(talk.getString("SESSION_ID", null)));
		assertEquals("0", talk.getString("EMOTICON_VERSION", null)); // written only by the 1020 reply
		assertEquals("09049200011", talk.getString("REG_PHONE_NUM", null));
		assertEquals("phone-step@mail.test", talk.getString("AUTH_ID_TELINK2", null));
	}
}
