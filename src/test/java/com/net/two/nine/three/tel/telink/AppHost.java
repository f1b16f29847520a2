package com.net.two.nine.three.tel.telink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsSearchActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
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
	 * Whether the device has Google push, as the GCMRegistrar stand-in reads it (system property gcm.device; unset,
	 * it has). As a @Rule it clears the setting after each test, since one JVM runs them all.
	 */
	public static final class GooglePush extends ExternalResource {

		private boolean none;

		/** The rule of a class whose every test runs on a device without Google push. */
		public static GooglePush none() {
			GooglePush rule = new GooglePush();
			rule.none = true;
			return rule;
		}

		/** A device without Google push: the app polls its own push channel. Call it before the app starts. */
		public void off() {
			System.setProperty("gcm.device", "false");
		}

		@Override
		protected void before() {
			if (none)
				off();
		}

		@Override
		protected void after() {
			System.clearProperty("gcm.device");
		}
	}

	/**
	 * Leaves the account logged in on the device as sign-up or login does: the profile saved by the
	 * app's own DefineSharedInfo.saveUserProfileInfo (with the SIM's ISO country, as sign-up keeps
	 * it), a session from the server and its key.
	 */
	public static void signIn(Account me) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String session = server().login(me);
		TalkNewParseMyInfo info = new TalkNewParseMyInfo();
		assertTrue(info.parse(SERVER.myInfo(me, session)));
		String iso = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
		DefineSharedInfo.saveUserProfileInfo(info, app, null, null, me.phoneNum, iso, iso, false);
		app.getSharedPreferences("TALK", 0).edit().putBoolean("IS_REGIST_TELINK2", true).putString("SESSION_ID", session)
				.putString("RSA_MODULUS", SERVER.modulus()).putString("RSA_EXPONENT", SERVER.exponent())
				.putString("SESSION_RSA_MODULUS", SERVER.modulus()).putString("SESSION_RSA_EXPONENT", SERVER.exponent()).commit();
	}

	/** Has the app seal its next packets with an RSA key the server doesn't have, so the server can't open them. */
	public static void sealWithAKeyTheServerLacks() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0).edit().putString("RSA_MODULUS", ((RSAPublicKey) gen.generateKeyPair().getPublic()).getModulus().toString()).commit();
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

	/**
	 * Taps a control as a user can: it is shown, with a size, and shows a word or an image (its own
	 * or a child's); then clicks it.
	 */
	public static void tap(View v) {
		String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
		assertTrue(name + " is shown", v.isShown());
		assertTrue(name + " has a size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
		assertTrue(name + " shows a word or an image", showsSomething(v));
		assertTrue(name + " handles the click", v.performClick());
	}

	private static boolean showsSomething(View v) {
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			return true;
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			return true;
		Drawable bg = v.getBackground() == null ? null : v.getBackground().getCurrent();
		if (bg instanceof BitmapDrawable || bg instanceof NinePatchDrawable)
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsSomething(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** The screen the activity started, created as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The app's default dialog on screen now. */
	public static DialogDefault dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog shown", d instanceof DialogDefault && d.isShowing());
		return (DialogDefault) d;
	}

	/** Waits for a default dialog other than the one before. */
	public static DialogDefault waitDialog(String what, Dialog before) throws InterruptedException {
		waitFor(what, 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d instanceof DialogDefault && d.isShowing();
		});
		return dialog();
	}

	/** An update that may be put off is offered on {@code from}: Back puts it off as the cancel button does, on to the main screen. */
	public static void backOnTheOfferedUpdate(Activity from) throws InterruptedException {
		DialogDefault update = waitDialog("the offered update", null);
		assertEquals(from.getString(R.string.intro_p_update_msg), dialogText(update));
		update.onBackPressed();
		waitFor("the main screen to be started", 5000, () -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	/** The message of a default dialog. */
	public static String dialogText(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
	}

	/** The dialogs on screen now. */
	public static List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				shown.add(d);
		return shown;
	}

	/** Puts a user on the device as a friend (relation 3), as the contact sync's 1201 leaves one, through the app's own DB class. */
	public static void friendOnDevice(String userId, String nickName) {
		FRelationInfo f = new FRelationInfo();
		f.setAuthId(userId);
		f.setNickName(nickName);
		f.setUserName(nickName);
		f.setRelationState(3);
		((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation().commitFRelationInfo(f, true);
	}

	/** Opens a chat room the way a friend's card or the chat list does (mode 331331 1:1, -1 group), its links connected. */
	public static ActivityController<TalkChatRoomActivity> openChatRoom(Account me, String roomId, int mode) throws Exception {
		bindTalkService();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		TalkChatRoomActivity.startChatRoomActivity(from, me.userId, mode, roomId, false);
		ActivityController<TalkChatRoomActivity> room = Robolectric.buildActivity(TalkChatRoomActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		waitFor("the chat links", 10000, () -> SERVER.stoCLink(me.userId) != null);
		return room;
	}

	/** As waitFor, with the main looper's clock moving as real time does (screens that tick on delayed handler messages). */
	public static void waitForWithClock(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Makes a raw sound resource playable, as a device's media player finds it (Robolectric knows no media by itself). */
	public static void playableSound(int rawId) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Finds an account on the friend search screen by its search ID (1225), as a user does; returns the screen. */
	public static Activity searchFriend(String searchId) throws Exception {
		Activity search = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
		((CommonEditText) search.findViewById(R.id.et_friend_search)).setText(searchId);
		tap(search.findViewById(R.id.btn_friend_search));
		waitFor("the search result", 10000, search.findViewById(R.id.rl_friend_search_result)::isShown);
		return search;
	}

	/** The account leaves the service: the stand-in forgets it. */
	public static void leave(Account a) {
		SERVER.removeAccount(a.userId);
	}

	/** Makes the account my friend as a user does: found on the search screen, then Add (1210). */
	public static void makeFriend(Account friend) throws Exception {
		Activity search = searchFriend(friend.searchId);
		TextView left = (TextView) search.findViewById(R.id.btn_friend_result_left);
		tap(left);
		waitFor("the friend added", 10000, () -> search.getString(R.string.cm_free_call).equals(left.getText().toString()));
	}

	/** Opens the main screen on the Friends tab, once the first contact sync is over, with the named friends listed. */
	public static Activity friendsTab(String... names) throws Exception {
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor("the first contact sync", 15000, () -> firstSyncDone(main.getSharedPreferences("TALK", 0)));
		tap(main.findViewById(R.id.rl_main_menu_list));
		for (String name : names)
			waitFor(name + " in the friends list", 10000, () -> friendRow(main, name) >= 0);
		return main;
	}

	/** The position of the row showing the name in the Friends tab's list (the last such row), or -1. */
	public static int friendRow(Activity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		if (list == null || list.getAdapter() == null)
			return -1;
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FRelationInfo info = (FRelationInfo) list.getAdapter().getItem(i);
			if (info.getIsHeader() == 2 && name.equals(info.groupInfo == null ? info.getSaveName() : null))
				found = i;
		}
		return found;
	}

	/** Launches the app of the signed-in account and opens the main screen it starts, once the first contact sync is done. */
	public static MainFragmentActivity openMain() throws Exception {
		Activity loading = launch().get();
		// the loading screen stays at least 0.5 s (a delayed post on the main looper)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor("the main screen to be started", 15000, () -> shadowOf(loading).peekNextStartedActivity() != null);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		waitFor("the first contact sync", 15000, () -> firstSyncDone(talk));
		return main;
	}

	/** Runs the contact sync (1200, 1201, 1202) through a bound TalkService as the app starts it, and waits until it is acknowledged. */
	public static TalkService syncContacts() throws InterruptedException {
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);
		long last = talk.getLong("LAST_SYNC_DATE", 0);
		TalkService service = bindTalkService();
		service.contactProcess.startSyncContact(true, true);
		waitFor("the contact sync", 15000, () -> talk.getLong("LAST_SYNC_DATE", 0) != last);
		return service;
	}

	/** Puts a group of the stand-in on the device as the contact sync's 1201 leaves one (is_super as the stand-in has it), through the app's own DB class. */
	public static void groupOnDevice(telink.server.Social.Group g) {
		com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo gi = new com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo();
		gi.setGroupId(g.groupId);
		gi.setMasterId(g.master);
		gi.setGroupName(g.name);
		gi.setIsSuper(Integer.parseInt(g.isSuper));
		List<com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo> users = new ArrayList<com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo>();
		for (java.util.Map.Entry<String, telink.server.Social.Member> e : g.members.entrySet()) {
			com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo u = new com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo();
			u.setAuthId(e.getKey());
			u.setIsInvite(Integer.parseInt(e.getValue().isInvite));
			u.setIsBlock(2);
			users.add(u);
		}
		gi.setGroupUsers(users);
		((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteGRelation().commitGRelationInfo(gi, true, null);
	}

	private static int nextPhone = 52000;

	/** A new phone account on the stand-in, a friend of each given account there. */
	public static synchronized Account phoneAccount(TalkServer server, String name, Account... friendsOf) {
		Account a = server.addPhoneAccount("90" + (nextPhone++) + "1234", "JP", name);
		for (Account f : friendsOf) {
			server.social.relation(f.userId, a.userId).relationState = "3";
			server.social.relation(a.userId, f.userId).relationState = "3";
		}
		return a;
	}

	/** A group of the master's on the stand-in with the given members. */
	public static telink.server.Social.Group groupOf(TalkServer server, Account master, String name, Account... members) {
		telink.server.Social.Group g = server.social.newGroup(master.userId, name);
		for (Account m : members)
			g.members.put(m.userId, new telink.server.Social.Member());
		return g;
	}

	/** The app's own database on the device. */
	public static com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute deviceDb() {
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
	}

	/** The first contact sync has ended: ContactSync writes IS_FIRST_SYNC and then LAST_SYNC_DATE. */
	public static boolean firstSyncDone(SharedPreferences talk) {
		return !talk.getBoolean("IS_FIRST_SYNC", true) && talk.getLong("LAST_SYNC_DATE", 0) != 0;
	}

	/** What Android reports as the top task: the given screen. */
	public static void topTask(ComponentName top) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** The main screen of the signed-in account (the service bound), once the first contact sync is over and no dialog is up, the screens it started passed over. */
	public static MainFragmentActivity mainAfterSync() throws InterruptedException {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		waitFor("the first contact sync", 15000, () -> firstSyncDone(talk) && shownDialogs().isEmpty());
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		return main;
	}

	/** As mainAfterSync, with the main screen the top task. */
	public static MainFragmentActivity mainOnTop() throws InterruptedException {
		MainFragmentActivity main = mainAfterSync();
		topTask(main.getComponentName());
		return main;
	}

	/** An earlier outgoing row of the call log, a minute old, as a finished call leaves it. */
	public static void earlierCall(String fId, int callType, boolean group, String name) {
		com.net.two.nine.three.tel.telink.info.global.CallLogInfo c = new com.net.two.nine.three.tel.telink.info.global.CallLogInfo();
		c.fId = fId;
		c.callType = callType;
		c.callingType = com.net.two.nine.three.tel.telink.info.global.CallLogInfo.CALLING_TYPE_OUTGOING;
		c.isGroup = group ? 1 : 2;
		c.userName = name;
		c.nanoTime = (System.currentTimeMillis() - 60000) * 1000000L;
		((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getGlobalSql().commitCallLogInfo(c);
	}

	/** Opens the CALL tab's history on the main screen. */
	public static void callHistoryTab(MainFragmentActivity main) throws InterruptedException {
		tap(main.findViewById(R.id.rl_main_menu_dial));
		waitFor("the CALL tab", 10000, () -> main.findViewById(R.id.tv_dial_tab_history) != null && main.findViewById(R.id.tv_dial_tab_history).isShown());
		tap(main.findViewById(R.id.tv_dial_tab_history));
	}

	/** The shown view of the id on a call history row of the friend or group (its CallLogInfo's fId), or null. */
	public static View callLogView(View v, int id, String fId) {
		if (v.getId() == id && v.isShown() && v.getTag() instanceof com.net.two.nine.three.tel.telink.info.global.CallLogInfo
				&& fId.equals(((com.net.two.nine.three.tel.telink.info.global.CallLogInfo) v.getTag()).fId))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = callLogView(((ViewGroup) v).getChildAt(i), id, fId);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The stand-in holds the two accounts as each other's friends. */
	public static void befriend(Account a, Account b) {
		SERVER.social.addFriend(a.userId, b.userId);
		SERVER.social.addFriend(b.userId, a.userId);
	}

	/** The page a WebView posts the form to, read as it reads it; asserts the HTTP status. */
	public static String post(String url, String form, int status) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		assertEquals(status, c.getResponseCode());
		try (java.io.InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(java.nio.charset.StandardCharsets.UTF_8.name());
		}
	}

	/** A JP phone account on the stand-in, with a number no other caller of this gets. */
	public static Account phoneAccount(String name) throws Exception {
		return phoneAccount(server(), name);
	}
}
