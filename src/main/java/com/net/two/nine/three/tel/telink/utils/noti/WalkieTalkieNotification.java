/*
 * Builds an ongoing notification that opens the given intent as an activity when tapped, and posts
 * it under one fixed id as soon as it is constructed. The static cancel method removes it by that
 * same id.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.net.two.nine.three.tel.telink.R;

public class WalkieTalkieNotification extends Notification {
	public static final int NOTIFICATION_UNIQUE_ID = 9001003;
	
	/**
	 * 통화중 노티를 생성합니다. 
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param processIntent
	 */
	public WalkieTalkieNotification(Context context, String title, String content, Intent processIntent) {
		super(R.drawable.blog_ico_freecall, content, System.currentTimeMillis());
		this.tickerText = "TELINK";
		// Ongoing, so the user cannot swipe it away; cancelWalkieTalkieNotification removes it.
		this.flags |= FLAG_ONGOING_EVENT;
		// The time-based request code makes each PendingIntent distinct rather than reused.
		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), processIntent, 0);
		
		super.setLatestEventInfo(context, title, content, pIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_UNIQUE_ID, this);
	}

	/**
	 * 통화중 노티를 cancel 합니다. 
	 * @param context
	 */
	public static void cancelWalkieTalkieNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_UNIQUE_ID);
	}
}
