/*
 * Posts a missed-call notification that reopens MainFragmentActivity, titled with the sender's
 * saved name when one can be found. The caller supplies the icon, and only vibration follows the
 * TALK preference. cancelPushNotification clears the notification by its fixed ID.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.utils.RelationMap;

public class MissedCallNotification extends Notification {
	public static final int NOTIFICATION_UNIQUE_ID = 9001010;
	
	@SuppressWarnings("deprecation")
	public MissedCallNotification(Context context, int resId, PlayOTOSQLiteExecute playotoSql, int isGroup, String senderId, String userName, String msgContent, boolean noMember, RelationMap relationMap) {
		super(resId, msgContent, System.currentTimeMillis());
		
		Intent intent = new Intent(context, MainFragmentActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings back an existing MainFragmentActivity and drops the
		// activities above it instead of stacking a new one. The extras carry isGroup, senderId
		// and -99 under the keys I, S and M.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("I", isGroup);
		intent.putExtra("S", senderId);
		intent.putExtra("M", -99);
		
		String title = "TELINK";
		// A saved name is looked up only when noMember is false and both playotoSql and
		// relationMap are given. An isGroup of 331331 reads the F relation; any other value reads
		// the G relation.
		if(!noMember) {
			if(isGroup == 331331) {
				if(playotoSql != null && relationMap != null) {
					FRelationInfo fRelationInfo = relationMap.getFRelationInfo(senderId);
					if(fRelationInfo != null) title = fRelationInfo.getSaveName();
				}
			}else {
				if(playotoSql != null && relationMap != null) {
					GRelationInfo gRelationInfo = relationMap.getGRelationInfo(senderId);
					if(gRelationInfo != null) title = gRelationInfo.getSaveName();
				}
			}
		}
		
		// userName is used only when an entry is found whose saved name is null; when no entry is
		// found the title stays TELINK.
		if(title == null) title = userName;
		
		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
		super.setLatestEventInfo(context, title, msgContent, pIntent);
		
		SharedPreferences pref = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		if(pref.getBoolean("IS_PUSH_VIBRATE", true)) defaults |= Notification.DEFAULT_VIBRATE;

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
