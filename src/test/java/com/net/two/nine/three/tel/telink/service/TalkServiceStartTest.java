/*
 * Robolectric tests that run TalkService the way the system does: started by broadcasts, created,
 * destroyed and started again. The first test sends a boot broadcast, checks the parts, observers
 * and receivers the service sets up, then destroys it and fires the restart alarm it leaves
 * behind. The second test creates the service as if on API 32 and checks that a user-kill
 * broadcast from another package opens no screen, while the app's own send does. Both tests use
 * the main looper and the shadows to see which services, activities and alarms were queued.
 */
package com.net.two.nine.three.tel.telink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.fragment.activity.UserKillActivity;
import com.net.two.nine.three.tel.telink.receiver.ServiceRestartReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import telink.server.Account;

/** B1: TalkService starts after boot, holds its parts, and its restart alarm brings it back after it is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class TalkServiceStartTest {

	@Test
	public void startsFromBootAndFromTheRestartAlarm() throws Exception {
		AppHost.phoneIn("jp");
		Account me = AppHost.server().addPhoneAccount("9012345141", "JP", "Boot");
		AppHost.signIn(me);
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// an action the receiver does not take starts nothing
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, ServiceRestartReceiver.class));
		// Broadcasts reach receivers only when the paused main looper runs, so each send is
		// followed by idle() before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());

		// boot: the manifest's receiver starts the service, which makes its parts
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ServiceController<TalkService> booted = startedService(app);
		TalkService service = booted.get();
		assertNotNull(service.contactProcess);
		assertNotNull(service.delayMessage);
		assertNotNull(service.chatSocket);
		assertNotNull(service.sessionUpdate);
		assertNotNull(service.versionUpdate);
		assertNotNull(service.sipProvider);
		assertNotNull(service.freeCallingMapper);
		assertNotNull(service.walkieTalkieMapper);
		assertNotNull(service.mvoipCallingMapper);
		assertNotNull(service.inboundCallingMapper);
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.CommonDataKinds.Phone.CONTENT_URI).size());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(TalkService.ACTION_DELAY_MESSAGE)));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(TalkService.ACTION_START_CONTACT)));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// destroyed: it lets go of its listeners and arms the restart alarm, every 10 s from 10 s on
		long destroyedAt = SystemClock.elapsedRealtime();
		booted.destroy();
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.CommonDataKinds.Phone.CONTENT_URI).isEmpty());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TalkService.ACTION_DELAY_MESSAGE)));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(10000, alarm.getIntervalMs());
		assertEquals(destroyedAt + 10000, alarm.getTriggerAtMs());
		// The alarm's PendingIntent is checked by the action of the intent it holds.
		assertEquals(ServiceRestartReceiver.ACTION_RESTART_ALARMSERVICE, shadowOf(alarm.operation).getSavedIntent().getAction());

		// the alarm goes off: ServiceRestartReceiver starts the service again, which cancels the alarm
		alarm.operation.send();
		ServiceController<TalkService> restarted = startedService(app);
		assertNotNull(restarted.get().chatSocket);
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.CommonDataKinds.Phone.CONTENT_URI).size());
		// An empty alarm list shows that starting the service cancels the alarm armed by
		// destroy().
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void belowApi33AnotherAppsBroadcastDoesNotReachTheService() throws Exception {
		AppHost.phoneIn("jp");
		AppHost.signIn(AppHost.server().addPhoneAccount("9012345142", "JP", "Outside"));
		Application app = RuntimeEnvironment.getApplication();
		// the service starts on Android 12L, where registerReceiver has no RECEIVER_NOT_EXPORTED
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			Robolectric.buildService(TalkService.class).create();
		} finally {
			// The value is restored in a finally block, so a failing create() does not leave API
			// 32 in place for later code.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
		}

		// another installed app sends the forced logout: no logout screen
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package is installed first so createPackageContext can resolve it, and the broadcast
		// is sent from that package's context.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(TalkService.ACTION_USER_KILL));
		shadowOf(Looper.getMainLooper()).idle();
		// No activity started means the receiver did not act on the broadcast from the other
		// package.
		assertNull(shadowOf(app).getNextStartedActivity());

		// the app's own send still opens it
		TalkService.startUserKill(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserKillActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The service the last broadcast started, created and started as the system does. */
	private static ServiceController<TalkService> startedService(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(TalkService.class.getName(), started.getComponent().getClassName());
		// The peek must find nothing, so the broadcast started exactly one service.
		assertNull(shadowOf(app).peekNextStartedService());
		// startCommand(0, 1) passes no flags and start id 1, as for a service's first start.
		return Robolectric.buildService(TalkService.class, started).create().startCommand(0, 1);
	}
}
