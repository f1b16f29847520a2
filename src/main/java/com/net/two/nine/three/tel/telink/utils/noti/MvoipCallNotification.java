/*
 * Posts an ongoing mVoIP call notification when constructed; cancelCallNotification takes it down
 * by the shared ID.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.net.two.nine.three.tel.telink.R;

public class MvoipCallNotification extends Notification {
	/**
	 * Fixed ID, so each new mVoIP notice overwrites the previous one.
	 */
	public static final int NOTIFICATION_UNIQUE_ID = 9001020;
	
	public MvoipCallNotification(Context context, String title, String content, Intent intent) {
		super(R.drawable.blog_ico_freecall, content, System.currentTimeMillis());
		tickerText = "TELINK";
        // Marked ongoing so the user cannot swipe it away before it is cancelled.
        flags |= Notification.FLAG_ONGOING_EVENT;
        
        // A time-based request code gives each post a distinct PendingIntent rather than updating
        // an old one.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        super.setLatestEventInfo(context, title, content, pIntent);
		
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_UNIQUE_ID, this);
	}
	
	public static void cancelCallNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_UNIQUE_ID);
	}
}
