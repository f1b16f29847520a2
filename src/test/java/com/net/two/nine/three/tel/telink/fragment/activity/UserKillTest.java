/*
 * Checks the forced logout that follows when the same account logs in from another device. Each
 * test signs in, sets the server's device id to the one this device reports and binds the talk
 * service. loginElsewhere then posts a 1011 packet straight to the local HTTP endpoint with a
 * different device id, which drops this device's session. The next request from a screen then ends
 * in UserKillActivity being started from the application. The first test reports a task and checks
 * the dialog, the TALK flags and that OK finishes both screens. The second reports no task and
 * checks that the password change was not applied.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** Forced logout: a login on another device makes the stand-in answer -503, and UserKillActivity clears the registration. */
@RunWith(RobolectricTestRunner.class)
public class UserKillTest {

	@Test
	public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Application app = RuntimeEnvironment.getApplication();
		Account me = server.addAccount("kill@mail.test", "killPw11", "Killed User");
		AppHost.signIn(me);
		me.deviceId = DeviceInfoUtil.getDeviceId(app); // as a login from this device leaves it
		String session = app.getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
		AppHost.bindTalkService();

		// the same account logs in on another device (1011 with Skip, as RegistLogin sends it)
		loginElsewhere("kill@mail.test", "killPw11", "another-device-0001");
		assertNull(server.sessionUser(session));

		// this device, in the app's task as Android reports it, opens a screen that asks the server
		// (1037): -503, then the forced logout
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Base and top are the same screen, and the ComponentName carries the app's package.
		task.baseActivity = task.topActivity = new ComponentName(app, MembershipWithrawal.class);
		// The second test never calls setTasks, which is the case it covers.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Activity leave = Robolectric.buildActivity(MembershipWithrawal.class).setup().get();
		AppHost.waitFor("the forced logout", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UserKillActivity.class.getName(), next.getComponent().getClassName());

		// The dialog is raised during setup, so it is already the latest dialog on the next line.
		Activity kill = Robolectric.buildActivity(UserKillActivity.class, next).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogDefault && dialog.isShowing());
		assertEquals(kill.getString(R.string.anoter_device_login), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		SharedPreferences talk = app.getSharedPreferences("TALK", 0);
		// The defaults are the opposite of the expected values, so a key that was never written
		// fails these checks.
		assertFalse(talk.getBoolean("IS_REGIST_TELINK2", true));
		assertTrue(talk.getBoolean("IS_REMOVE_DATA", false));

		// OK closes every screen of the app
		dialog.findViewById(R.id.btn_ok).performClick();
		// Both the withdrawal screen and the logout screen must be finishing.
		AppHost.waitFor("every screen to close", 5000, () -> leave.isFinishing() && kill.isFinishing());
		assertEquals("another-device-0001", me.deviceId);
	}

	@Test
	public void passwordChangeAfterLoginElsewhereWithNoTaskReported() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Application app = RuntimeEnvironment.getApplication();
		Account me = server.addAccount("kill2@mail.test", "killPw22", "Killed Again");
		AppHost.signIn(me);
		me.deviceId = DeviceInfoUtil.getDeviceId(app);
		AppHost.bindTalkService();
		loginElsewhere("kill2@mail.test", "killPw22", "another-device-0002");

		// Android reports no task of the app (none set): 1040 answers -503, the forced logout all the same
		Activity change = Robolectric.buildActivity(ChangePassWordActivity.class, new Intent(app, ChangePassWordActivity.class).putExtra("NOW_PASS_WORD", "killPw22")).setup().get();
		((EditText) change.findViewById(R.id.et_change_pass_word)).setText("newPass33");
		((EditText) change.findViewById(R.id.et_change_confirm_pass_word)).setText("newPass33");
		// Both fields hold the same new password, so the request is sent and meets the dropped
		// session.
		AppHost.tap(change.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the forced logout", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(UserKillActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The server still holds the old password, so the change was refused.
		assertEquals("killPw22", me.password);
	}

	/**
	 * json-simple's JSONObject is a raw map, which causes the unchecked put calls below.
	 */
	@SuppressWarnings("unchecked")
	private static void loginElsewhere(String authId, String password, String deviceId) throws Exception {
		JSONObject login = new JSONObject();
		login.put("auth_id", authId);
		login.put("auth_pwd", password);
		login.put("is_skip", "1");
		login.put("device_id", deviceId);
		// The request goes to a fixed local address on port 9080, where the server must already be
		// listening.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9080/message").openConnection();
		c.setDoOutput(true);
		// Both headers carry the same packet number.
		c.setRequestProperty("packet-num", "1011");
		c.setRequestProperty("packet-seq", "1011");
		// try-with-resources closes the stream, so the body is sent before the response code is
		// read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(login.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
