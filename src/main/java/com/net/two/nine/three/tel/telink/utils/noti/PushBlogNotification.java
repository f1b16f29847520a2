/*
 * Posts a dismissible blog-push notification whose tap fires the caller's intent. The title is
 * userName when non-empty, otherwise the saved name for the sender in extra S when the relation
 * map has an entry, otherwise TELINK. Sound and vibration follow the TALK preferences but are
 * skipped for non-members. cancelPushNotification removes the notification by its fixed ID.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.RelationMap;

public class PushBlogNotification extends Notification {
	public static final String BADGE_COUNT = "badge_count";
    public static final String BADGE_PACKAGE_NAME = "badge_count_package_name";
    public static final String BADGE_CLASS_NAME = "badge_count_class_name";
    public static final String BADGE_ACTION_NAME = "android.intent.action.BADGE_COUNT_UPDATE";
	

	public static final int NOTIFICATION_UNIQUE_ID = 9001030;
	
	@SuppressWarnings("deprecation")
	public PushBlogNotification(Context context, PlayOTOSQLiteExecute playotoSql, Intent intent, String msgContent, String userName, boolean noMember, RelationMap relationMap) {
		super(R.drawable.ic_launcher, msgContent, System.currentTimeMillis());
		// The sender ID is read from the same intent that is fired on tap.
		String senderId = intent.getStringExtra("S");
		
		String title = "TELINK";
		if(!TextUtils.isEmpty(userName)) title = userName;
		else if(playotoSql != null && relationMap != null) {
			FRelationInfo fRelationInfo = relationMap.getFRelationInfo(senderId);
			if(fRelationInfo != null) title = fRelationInfo.getSaveName();
		}

		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
		super.setLatestEventInfo(context, title, msgContent, pIntent);
        
		SharedPreferences pref = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// When noMember is true, sound and vibration stay unset, so the notification arrives
		// silently.
		if(!noMember) {
			if(pref.getBoolean("IS_PUSH_SOUND", true)) sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/page_noti_sound");
			if(pref.getBoolean("IS_PUSH_VIBRATE", true)) defaults |= Notification.DEFAULT_VIBRATE;
			
		}
		
        // Auto-cancel, plus clearing the ongoing bit, lets a tap or a swipe dismiss the
        // notification.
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
