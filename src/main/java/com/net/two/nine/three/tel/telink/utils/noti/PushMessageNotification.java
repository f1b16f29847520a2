/*
 * Posts a chat-message notification whose tap fires the caller's intent, after resolving a title
 * and, when possible, the sender's profile thumbnail. The constructor reads the intent extras,
 * picks which ID to look up from isGroup, and sets sound and vibration. It then hands off to
 * setStartNotification, which switches to a custom layout with the thumbnail and clock time when a
 * bitmap was loaded. Every post uses the fixed ID, so a newer message replaces the one on screen.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushMessageNotification extends Notification {
	public static final int NOTIFICATION_UNIQUE_ID = 9001001;
	
	@SuppressWarnings("deprecation")
	public PushMessageNotification(Context context, PlayOTOSQLiteExecute playotoSql, Intent intent, String userName, String msgContent, boolean noMember, RelationMap relationMap, ImageLoader userThumbLoader) {
		super(R.drawable.ic_launcher, msgContent, System.currentTimeMillis());
		int isGroup = intent.getIntExtra("I", -1);
		String senderId = intent.getStringExtra("S");
		String userId = intent.getStringExtra("GU");
		String title = context.getString(R.string.cm_title_push);
		// Title order: the cm_title_push string first, then a non-empty userName, then a saved
		// name from the relation map, each later one overriding.
		if (!TextUtils.isEmpty(userName)) title = userName;
		Bitmap result = null;
		String downloadURL;
		String path;
		// For 331331, name and thumbnail come from senderId and load only when playotoSql and
		// relationMap are non-null. Otherwise they come from userId (extra GU), where the
		// thumbnail loads even without a relation map, and nothing loads when GU is absent.
		if (isGroup == 331331) {
			downloadURL = ImageUtil.getDownLoadURL(context, "0", senderId, "1");
			if (playotoSql != null && relationMap != null) {
				FRelationInfo fRelationInfo = relationMap.getFRelationInfo(senderId);
				if (fRelationInfo != null) title = fRelationInfo.getSaveName();
				// friend icon
				path = FileIOUtil.getDefaultDiskCachePath(context, "friend");
				// userThumbLoader must be non-null whenever a thumbnail is requested; result stays
				// null unless addLoadData returns a bitmap.
				result = userThumbLoader.addLoadData(downloadURL, 0, senderId, null, path, null, null);
			}
		} else {
			if (userId != null) {
				downloadURL = ImageUtil.getDownLoadURL(context, "0", userId, "1");
				path = FileIOUtil.getDefaultDiskCachePath(context, "friend");
				result = userThumbLoader.addLoadData(downloadURL, 0, userId, null, path, null, null);
				if (playotoSql != null && relationMap != null) {
					FRelationInfo fRelationInfo = relationMap.getFRelationInfo(userId);
					if (fRelationInfo != null) title = fRelationInfo.getSaveName();
				}
			}
		}
		SharedPreferences pref = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		if(!noMember) {
			// The sound is the raw resource version_001, addressed by an android.resource URI;
			// non-members get neither sound nor vibration.
			if(pref.getBoolean("IS_PUSH_SOUND", true)) sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/version_001");
			if(pref.getBoolean("IS_PUSH_VIBRATE", true)) defaults |= Notification.DEFAULT_VIBRATE;
		}

		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
		setStartNotification(context, title, msgContent, pIntent, result);
	}
	
	public static void cancelPushNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_UNIQUE_ID);
	}
	
	/**
	 * 알림을 띄운다. 프로필 이미지가 있으면 커스텀 layout을 사용한다.
	 */
	private void setStartNotification(Context context, String title, String contents, PendingIntent pending, Bitmap result) {
        // Standard content is set first so a notification still shows without a thumbnail; the
        // custom view then replaces contentView.
        setLatestEventInfo(context,title,contents,pending);
        if (result != null) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.push_layout);
            remoteView.setTextViewText(R.id.push_title, title);
            remoteView.setTextViewText(R.id.push_message, contents);
            if(result != null) remoteView.setImageViewBitmap(R.id.push_icon, result);
            SharedPreferences preferences = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
            // The time uses the locale that TimeManager derives from the LANGUAGE setting in
            // COMMON, falling back to LT0001 when unset. The pattern is 24-hour, so 2:05 PM shows
            // as 14:05.
            String strSelectedLanguage = preferences.getString("LANGUAGE", "LT0001");
            String strLocale = TimeManager.setLocaleString(strSelectedLanguage);
            Locale loc = new Locale(strLocale);
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", loc);
            remoteView.setTextViewText(R.id.push_time, sdfTime.format(date));
            contentView = remoteView;
        }
        flags |= Notification.FLAG_AUTO_CANCEL;
        flags &= ~Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_UNIQUE_ID, this);
	}
}
