package com.net.two.nine.three.tel.telink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import telink.server.Account;
import telink.server.TalkServer;

/**
 * What Android does for the app in the tests: the server stand-in on this machine, the launcher
 * activity resolved from the manifest, TalkService bound for real, and the main looper run while
 * the app's background work goes on.
 */
public final class AppHost {

	public static final TalkServer SERVER = new TalkServer();

	private AppHost() {
	}

	/** Starts the server stand-in once per JVM; it serves fixed ports. */
	public static synchronized TalkServer server() throws Exception {
		if (!serverStarted) {
			SERVER.start();
			serverStarted = true;
			Runtime.getRuntime().addShutdownHook(new Thread(SERVER::stop));
		}
		return SERVER;
	}

	private static boolean serverStarted;

	/** A SIM and a network of one country, as a phone there has. */
	public static void phoneIn(String iso) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso(iso);
		shadowOf(tm).setNetworkCountryIso(iso);
	}

	/**
	 * Leaves the account logged in on the device as sign-up or login does: the profile saved by the
	 * app's own DefineSharedInfo.saveUserProfileInfo, a session from the server and its key.
	 */
	public static void signIn(Account me) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String session = server().login(me);
		TalkNewParseMyInfo info = new TalkNewParseMyInfo();
		assertTrue(info.parse(SERVER.myInfo(me, session)));
		DefineSharedInfo.saveUserProfileInfo(info, app, null, null, me.phoneNum, me.location, me.location, false);
		app.getSharedPreferences("TALK", 0).edit().putBoolean("IS_REGIST_TELINK2", true).putString("SESSION_ID", session)
				.putString("RSA_MODULUS", SERVER.modulus()).putString("RSA_EXPONENT", SERVER.exponent())
				.putString("SESSION_RSA_MODULUS", SERVER.modulus()).putString("SESSION_RSA_EXPONENT", SERVER.exponent()).commit();
	}

	/** Binds TalkService as the system would for BIND_AUTO_CREATE. */
	public static TalkService bindTalkService() {
		Application app = RuntimeEnvironment.getApplication();
		TalkService service = Robolectric.setupService(TalkService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TalkService.class), service.onBind(new Intent(app, TalkService.class)));
		return service;
	}

	/** Launches the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		bindTalkService();
		return Robolectric.buildActivity(cls, launcher).setup();
	}

	/** Runs the main looper until the condition holds, while background threads and the server work. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The texts of the visible text views and buttons under a view, in layout order. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** Launches the app of the signed-in account and opens the main screen it starts, once the first contact sync is done. */
	public static MainFragmentActivity openMain() throws Exception {
		Activity loading = launch().get();
		// the loading screen stays at least 0.5 s (a delayed post on the main looper)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor("the main screen to be started", 15000, () -> shadowOf(loading).peekNextStartedActivity() != null);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		waitFor("the first contact sync", 15000, () -> !talk.getBoolean("IS_FIRST_SYNC", true));
		return main;
	}
}
