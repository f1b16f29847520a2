/*
 * Starts the app fresh with the phone set to Japan and waits for the global rate and country
 * tables to fill. It then checks that the launch screen offers Sign up and Log in.
 */
package com.net.two.nine.three.tel.telink;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's start: the launcher activity against the server stand-in, as a person opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsSignUpAndLogIn() throws Exception {
		AppHost.server();
		AppHost.phoneIn("jp");
		Activity loading = AppHost.launch().get();
		GlobalSQLiteExecute globalSql = ((CalviviaTalkApplication) loading.getApplication()).getGlobalSql();
		// The tables fill after launch, so this polls for up to 10 seconds for JP to JP ADVANCE
		// rate rows rather than asserting at once.
		AppHost.waitFor("the rates of the global data update", 10000, () -> !globalSql.getRateInfo("JP", "JP", "ADVANCE").isEmpty());
		assertTrue(globalSql.getServiceCountry().size() > 200);
		Button signUp = (Button) loading.findViewById(R.id.btn_signup);
		// The button can exist before it is drawn, so the wait needs both visibility and isShown.
		AppHost.waitFor("the Sign up button", 10000, () -> signUp.getVisibility() == View.VISIBLE && signUp.isShown());
		List<String> texts = AppHost.shownTexts(loading.getWindow().getDecorView());
		// This is only printed, so the screen's texts appear in the test log.
		System.out.println("First screen: " + texts);
		assertTrue(signUp.getText().toString().startsWith("Sign up"));
		assertTrue(((Button) loading.findViewById(R.id.btn_login)).getText().toString().startsWith("Log in"));
	}
}
