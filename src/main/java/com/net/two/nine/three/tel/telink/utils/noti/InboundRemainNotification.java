/*
 * Posts a dismissible notice titled with the app name and the given message. Sound and vibration
 * follow the TALK preferences, and cancelPushNotification removes the notice by its fixed ID.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.R;

public class InboundRemainNotification extends Notification {
	public static final int NOTIFICATION_UNIQUE_ID = 9001060;
	
	@SuppressWarnings("deprecation")
	public InboundRemainNotification(Context context, String msgContent, String remainDay, Intent intent) {
		super(R.drawable.ic_launcher, msgContent, System.currentTimeMillis());

		SharedPreferences pref = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// Both settings count as on when never saved, so a fresh install both rings and vibrates.
		if(pref.getBoolean("IS_PUSH_SOUND", true)) defaults |= Notification.DEFAULT_SOUND;
		if(pref.getBoolean("IS_PUSH_VIBRATE", true)) defaults |= Notification.DEFAULT_VIBRATE;
		
		// Using the current millisecond time as the request code keeps this PendingIntent apart
		// from earlier ones.
		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        
		String title = context.getString(R.string.app_name);
		super.setLatestEventInfo(context, title, msgContent, pIntent);

        // Auto-cancel removes the notice once it is tapped, and clearing the ongoing bit lets the
        // user swipe it away.
        flags |= Notification.FLAG_AUTO_CANCEL;
        flags &= ~Notification.FLAG_ONGOING_EVENT;
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_UNIQUE_ID, this);
	}
	
	public static void cancelPushNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_UNIQUE_ID);
	}
}
