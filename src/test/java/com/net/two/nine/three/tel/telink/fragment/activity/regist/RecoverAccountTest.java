/*
 * Covers sign-up on a phone number that the server already has an account for. oldInfoPage drives
 * the launcher's sign-up to the page that shows that account. Each test then takes one branch: log
 * straight in, log in with the account's email ID and password, or sign up anew on the same phone.
 * loggedIn holds the checks shared by the successful endings: the main screen starts, the sign-up
 * screen finishes, and TALK holds the user and a session the server maps to that same user.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.dialog;
import static com.net.two.nine.three.tel.telink.AppHost.dialogText;
import static com.net.two.nine.three.tel.telink.AppHost.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import telink.server.Account;
import telink.server.TalkServer;

/** A4: the phone typed at sign-up has an account (1012 answers 2); log back in to it or sign up anew. */
@RunWith(RobolectricTestRunner.class)
public class RecoverAccountTest {

	@Test
	public void logInToThePhonesAccount() throws Exception {
		TalkServer server = AppHost.server();
		Account old = server.addPhoneAccount("9049200001", "JPN", "Old Taro");
		// A state message gives the old-info page a second account field to show besides the name.
		old.stateName = "Back again";
		Activity signUp = oldInfoPage("09049200001");

		// the old-info page shows the account; it has no email ID, so Login sends 1097
		List<String> shown = AppHost.shownTexts(signUp.findViewById(R.id.ll_input_old_info));
		// The list of visible texts is also the failure message, so a mismatch shows what was on
		// screen.
		assertTrue(shown.toString(), shown.contains("Old Taro") && shown.contains("Back again"));
		assertEquals(signUp.getString(R.string.cm_title_noti), title(signUp));
		AppHost.tap(signUp.findViewById(R.id.btn_input_old_info_login));

		loggedIn(signUp, server, old);
		// The number is kept as typed with its leading zero, and the old account's name becomes
		// the stored profile name.
		assertEquals("09049200001", talk(signUp).getString("REG_PHONE_NUM", null));
		assertEquals("Old Taro", talk(signUp).getString("MY_PROFILE_NAME", null));
	}

	@Test
	public void logInWithTheAccountsEmailId() throws Exception {
		TalkServer server = AppHost.server();
		Account old = server.addPhoneAccount("9049200002", "JPN", "Old Jiro");
		// Giving the account an email ID and password changes what Login does: it opens the ID
		// page instead of logging in at once.
		old.authId = "recover-test@mail.test";
		old.password = "right-pw2";
		Activity signUp = oldInfoPage("09049200002");
		assertTrue(AppHost.shownTexts(signUp.findViewById(R.id.ll_input_old_info)).contains("recover-test@mail.test"));

		// Login opens the ID page with the ID filled in and locked
		AppHost.tap(signUp.findViewById(R.id.btn_input_old_info_login));
		assertTrue(signUp.findViewById(R.id.ll_input_id).isShown());
		EditText id = (EditText) signUp.findViewById(R.id.et_input_id_id);
		assertEquals("recover-test@mail.test", id.getText().toString());
		// The ID field is disabled, so only the password can change.
		assertFalse(id.isEnabled());
		// Idling the main looper lets queued UI work finish before the password is typed.
		shadowOf(Looper.getMainLooper()).idle();

		// a wrong password: 1032 -517 and its message, the page stays
		EditText pwd = (EditText) signUp.findViewById(R.id.et_input_id_password);
		pwd.setText("wrong-pw2");
		AppHost.tap(signUp.findViewById(R.id.btn_input_id_login));
		DialogDefault error = waitDialog("the 1032 error", ShadowDialog.getLatestDialog());
		assertEquals(signUp.getString(R.string.login_p_not_matching), dialogText(error));
		error.findViewById(R.id.btn_ok).performClick();
		assertTrue(signUp.findViewById(R.id.ll_input_id).isShown());
		// A refused password leaves no user ID stored in TALK.
		assertNull(talk(signUp).getString("USER_ID_TELINK2", null));

		// the right one: logged in to the old account
		pwd.setText("right-pw2");
		AppHost.tap(signUp.findViewById(R.id.btn_input_id_login));
		loggedIn(signUp, server, old);
		assertEquals("recover-test@mail.test", talk(signUp).getString("AUTH_ID_TELINK2", null));
		// Logging in by email leaves the phone on the old account.
		assertEquals("9049200002", old.phoneNum);
	}

	@Test
	public void signUpAnewOnThePhone() throws Exception {
		TalkServer server = AppHost.server();
		Account old = server.addPhoneAccount("9049200003", "JPN", "Old Saburo");
		Activity signUp = oldInfoPage("09049200003");

		// "New sign-up": confirm, 1010 sends a code, 1016 checks it
		AppHost.tap(signUp.findViewById(R.id.btn_input_old_info_signup));
		DialogDefault confirm = dialog();
		// The confirmation shows the country code in brackets, (+81), before the number as typed.
		assertTrue(dialogText(confirm).contains("(+81) 09049200003"));
		confirm.findViewById(R.id.btn_ok).performClick();
		View codePage = signUp.findViewById(R.id.ll_input_auth_number);
		AppHost.waitFor("the code page", 10000, codePage::isShown);
		// The code is looked up by the number without its leading zero.
		String code = server.lastCode("9049200003");
		assertNotNull(code);
		((EditText) signUp.findViewById(R.id.et_auth_number_certification_number)).setText(code);
		AppHost.tap(signUp.findViewById(R.id.btn_auth_number_next));
		View namePage = signUp.findViewById(R.id.ll_input_name);
		AppHost.waitFor("the name page", 10000, namePage::isShown);

		// 1095 makes a new account, which now has the phone
		((EditText) signUp.findViewById(R.id.et_input_name_name)).setText("New Saburo");
		AppHost.tap(signUp.findViewById(R.id.btn_input_name_commit));
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(signUp).peekNextStartedActivity() != null);
		Account fresh = server.accountByPhone("9049200003");
		assertNotNull(fresh);
		// A new sign-up creates a different userId instead of reusing the old account, and the old
		// account loses the phone.
		assertNotEquals(old.userId, fresh.userId);
		assertEquals("New Saburo", fresh.nickName);
		assertNull(old.phoneNum);
		loggedIn(signUp, server, fresh);
	}

	/** From the launcher's Sign up to the old-info page, through the phone page and 1012. */
	static Activity oldInfoPage(String phone) throws Exception {
		// Set before the launcher starts, so every test using this helper begins under the jp
		// profile.
		AppHost.phoneIn("jp");
		Activity signUp = SignUpTest.phonePage();
		((EditText) signUp.findViewById(R.id.et_input_phone_phone_number)).setText(phone);
		AppHost.tap(signUp.findViewById(R.id.btn_input_phone_next));
		// The OK in the number's confirmation sends the request whose reply leads to the old-info
		// page.
		dialog().findViewById(R.id.btn_ok).performClick();
		View oldInfo = signUp.findViewById(R.id.ll_input_old_info);
		AppHost.waitFor("the old-info page", 10000, oldInfo::isShown);
		return signUp;
	}

	/** 1020 and the version check ran: the main screen opens with the account's session kept. */
	private static void loggedIn(Activity signUp, TalkServer server, Account account) throws InterruptedException {
		// Peeking first leaves the intent for getNextStartedActivity on the next line.
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(signUp).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signUp.isFinishing());
		SharedPreferences talk = talk(signUp);
		assertTrue(talk.getBoolean("IS_REGIST_TELINK2", false));
		assertEquals(account.userId, talk.getString("USER_ID_TELINK2", null));
		assertEquals(account.userId, server.sessionUser(talk.getString("SESSION_ID", null)));
		assertEquals("0", talk.getString("EMOTICON_VERSION", null)); // written only by the 1020 reply
	}

	private static SharedPreferences talk(Activity a) {
		// Opens the TALK file where the app writes its login state.
		return a.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
	}

	private static String title(Activity a) {
		// Reads the title bar text, which is shared across the sign-up pages.
		return ((TextView) a.findViewById(R.id.tv_cm_title_bar_title)).getText().toString();
	}
}
