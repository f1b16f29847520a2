/*
 * Walks a new user from the launcher through the two terms pages and an email sign-up, checking
 * each server reply the screen reacts to: ID taken, mail not yet confirmed, then success. The
 * terms check reads the URL each WebView last loaded and fetches it over HTTP to confirm the right
 * page came back. After the name is entered, the test compares the server's new account with what
 * the app saved in TALK, including the session the server maps back to the same user.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.dialogText;
import static com.net.two.nine.three.tel.telink.AppHost.next;
import static com.net.two.nine.three.tel.telink.AppHost.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import telink.server.Account;
import telink.server.TalkServer;

/** A1 and A3: the terms pages, then sign-up with an email ID and password from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

	@Test
	public void readTermsThenSignUpWithEmail() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// An account with this ID exists from the start, so the first send must be refused.
		server.addAccount("taken-signup@mail.test", "taken-pw1", "Taken");

		// terms: both pages load from the stand-in, in the app's language
		Activity terms = SignUpTest.terms();
		// The wait watches only the conditions WebView; the terms URL is read straight after
		// without a wait of its own.
		AppHost.waitFor("the terms pages", 10000, () -> loaded(terms, R.id.wv_terms_conditions) != null);
		// The expected URL is built from the LANGUAGE value in COMMON, so it follows whatever
		// language the app stored.
		String lang = terms.getSharedPreferences("COMMON", Activity.MODE_PRIVATE).getString("LANGUAGE", "");
		String termsUrl = loaded(terms, R.id.wv_terms_terms);
		assertEquals(Terms.BASE_URL + lang + "/terms_v_1_0.jsp", termsUrl);
		assertTrue(get(termsUrl).contains("<h1>Terms of Service</h1>"));
		assertTrue(get(loaded(terms, R.id.wv_terms_conditions)).contains("<h1>Privacy Policy</h1>"));
		AppHost.tap(terms.findViewById(R.id.btn_terms_next));
		Activity signUp = next(terms, RegistSignUp.class);

		// Skip: 1012 with is_skip 1 answers 3, the ID/password page
		signUp.findViewById(R.id.btn_input_phone_skip).performClick();
		View signupPage = signUp.findViewById(R.id.ll_input_signup);
		AppHost.waitFor("the ID/password page", 10000, signupPage::isShown);

		// an ID already taken: 1091 -505 and its message; the page stays
		EditText id = (EditText) signUp.findViewById(R.id.et_input_signup_id);
		id.setText("taken-signup@mail.test");
		((EditText) signUp.findViewById(R.id.et_iinput_signup_password)).setText("secret-pw1");
		((EditText) signUp.findViewById(R.id.et_input_signup_confirm_password)).setText("secret-pw1");
		// The same send button is clicked again below with the second ID.
		View send = signUp.findViewById(R.id.btn_input_signup_email_send);
		send.performClick();
		DialogDefault error = waitDialog("the ID-taken error", null);
		assertEquals(signUp.getString(R.string.signup_p_already_created_id_msg), dialogText(error));
		error.findViewById(R.id.btn_ok).performClick();
		// After dismissal the ID page must still show, so the ID can be changed and sent again.
		assertTrue(signupPage.isShown());

		// a new ID: 1091 sends the mail, the confirm page names the address
		id.setText("new-signup@mail.test");
		send.performClick();
		View confirmPage = signUp.findViewById(R.id.ll_input_confirm_email);
		AppHost.waitFor("the confirm page", 10000, confirmPage::isShown);
		assertTrue(((TextView) signUp.findViewById(R.id.tv_input_confirm_email_email)).getText().toString().contains("new-signup@mail.test"));

		// Confirm before the mail's link is clicked: 1093 -556 and its message
		View confirm = signUp.findViewById(R.id.btn_input_confirm_email_confirm);
		confirm.performClick();
		error = waitDialog("the not-confirmed error", error);
		assertEquals(signUp.getString(R.string.verification_email_err_pop), dialogText(error));
		error.findViewById(R.id.btn_ok).performClick();
		assertTrue(confirmPage.isShown());

		// the link clicked: 1093 passes, the name page has no contacts checkbox
		assertTrue(server.confirmEmail("new-signup@mail.test"));
		confirm.performClick();
		View namePage = signUp.findViewById(R.id.ll_input_name);
		AppHost.waitFor("the name page", 10000, namePage::isShown);
		assertFalse(signUp.findViewById(R.id.ll_input_name_contact_access).isShown());
		// Confirmation alone creates no account; the account appears only after the name is
		// committed.
		assertNull(server.accountByAuthId("new-signup@mail.test"));

		// a name: 1094 makes the account, then 1020, the version check and the main screen
		((EditText) signUp.findViewById(R.id.et_input_name_name)).setText("Mail User");
		assertTrue(signUp.findViewById(R.id.btn_input_name_commit).performClick());
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
		// next line can still take it.
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(signUp).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
		Account account = server.accountByAuthId("new-signup@mail.test");
		assertNotNull(account);
		assertEquals("Mail User", account.nickName);
		assertEquals("secret-pw1", account.password);
		// An email sign-up gives the account no phone, and the app stores no REG_PHONE_NUM entry
		// at all, so the null default comes back rather than an empty string.
		assertNull(account.phoneNum);
		SharedPreferences talk = signUp.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		assertTrue(talk.getBoolean("IS_REGIST_TELINK2", false));
		assertEquals(account.userId, talk.getString("USER_ID_TELINK2", ""));
		assertEquals("new-signup@mail.test", talk.getString("AUTH_ID_TELINK2", ""));
		assertEquals("Mail User", talk.getString("MY_PROFILE_NAME", ""));
		// sessionUser maps the app's SESSION_ID back to a user, which shows the kept session
		// belongs to the new account.
		assertEquals(account.userId, server.sessionUser(talk.getString("SESSION_ID", "")));
		assertNull(talk.getString("REG_PHONE_NUM", null));
	}

	private static String loaded(Activity a, int webViewId) {
		// Returns only the last URL given to the WebView; the page content is fetched separately
		// by get.
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The page at a URL, fetched as the WebView would. */
	private static String get(String url) throws Exception {
		// Opens a plain connection and fails the test unless the status is 200.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the whole body before the stream closes and decodes it as UTF-8.
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}
}
