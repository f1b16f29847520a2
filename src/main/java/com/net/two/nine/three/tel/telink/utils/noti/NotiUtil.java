/*
 * Clears the app's notifications by their fixed IDs and recomputes the launcher badge.
 * resetBadgeCount sends a BADGE_COUNT_UPDATE broadcast naming this package and LoadingActivity. It
 * stores the number in the TALK preferences as IS_PUSH_COUNT for messages or IS_PUSH_COUNT_ANOTHER
 * for other alerts.
 */
package com.net.two.nine.three.tel.telink.utils.noti;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;

public class NotiUtil {
	/**
	 * Extra keys and action string of the badge update broadcast built in resetBadgeCount.
	 */
	public static final String BADGE_COUNT = "badge_count";
    public static final String BADGE_PACKAGE_NAME = "badge_count_package_name";
    public static final String BADGE_CLASS_NAME = "badge_count_class_name";
    public static final String BADGE_ACTION_NAME = "android.intent.action.BADGE_COUNT_UPDATE";

    // 전체 노티제거
	public static void removeAllNotis(Context context) {
		// 전체 notification 제거
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an ID with nothing shown has no effect, so this may be called at any time.
		nm.cancel(CallNotification.NOTIFICATION_UNIQUE_ID);
		nm.cancel(MissedCallNotification.NOTIFICATION_UNIQUE_ID);
		nm.cancel(MvoipCallNotification.NOTIFICATION_UNIQUE_ID);
		nm.cancel(PushBlogNotification.NOTIFICATION_UNIQUE_ID);
		nm.cancel(PushMessageNotification.NOTIFICATION_UNIQUE_ID);
		nm.cancel(9001003);
	}

    // 뱃지변경
    public static void resetBadgeCount(Context context, PlayOTOSQLiteExecute playotoSQL, GlobalSQLiteExecute globSQL) {
    	SharedPreferences pref = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        // Unread messages take priority: the other counters are only queried when this count is
        // zero.
        int msgCount = playotoSQL.getExecuteChatRoom().receiveMessageCount();
        if(msgCount == 0){
            int badgeCount = playotoSQL.getExecuteFRelation().getInviteNotReadCount();
            int fgCount = playotoSQL.getGFNewCount();
            int missedCall = globSQL.getUnreadCallLogCount();
            // With nothing pending, the badge goes to 0 and both stored counts are reset.
            if(badgeCount == 0 && fgCount == 0 && missedCall == 0) {
                Intent intent = new Intent(NotiUtil.BADGE_ACTION_NAME);
                intent.putExtra(NotiUtil.BADGE_COUNT, 0);
                intent.putExtra(NotiUtil.BADGE_PACKAGE_NAME, "com.net.two.nine.three.tel.telink");
                intent.putExtra(NotiUtil.BADGE_CLASS_NAME, "com.net.two.nine.three.tel.telink.fragment.activity.LoadingActivity");
                context.sendBroadcast(intent);
                // commit writes synchronously, so the stored counts are saved before the method
                // returns.
                pref.edit().putInt("IS_PUSH_COUNT", 0).commit();
                pref.edit().putInt("IS_PUSH_COUNT_ANOTHER", 0).commit();
            } else {
                Intent intent = new Intent(NotiUtil.BADGE_ACTION_NAME);
                int count = 1; // 메세지 외 알림(친구 요청, 그룹, 부재중 통화)은 개수 대신 1로 표시한다.
                intent.putExtra(NotiUtil.BADGE_COUNT, count);
                intent.putExtra(NotiUtil.BADGE_PACKAGE_NAME, "com.net.two.nine.three.tel.telink");
                intent.putExtra(NotiUtil.BADGE_CLASS_NAME, "com.net.two.nine.three.tel.telink.fragment.activity.LoadingActivity");
                context.sendBroadcast(intent);
                // Only the other-alert count is kept as 1; the message count is zeroed because no
                // messages are unread.
                pref.edit().putInt("IS_PUSH_COUNT_ANOTHER", count).commit();
                pref.edit().putInt("IS_PUSH_COUNT", 0).commit();
            }
        }else{
            // The badge is capped at 99: 150 unread messages show and store as 99.
            // IS_PUSH_COUNT_ANOTHER is left as it was.
            int badgeCount = (msgCount > 99) ? 99 : msgCount;
            Intent intent = new Intent(NotiUtil.BADGE_ACTION_NAME);
            intent.putExtra(NotiUtil.BADGE_COUNT, badgeCount);
            intent.putExtra(NotiUtil.BADGE_PACKAGE_NAME, "com.net.two.nine.three.tel.telink");
            intent.putExtra(NotiUtil.BADGE_CLASS_NAME, "com.net.two.nine.three.tel.telink.fragment.activity.LoadingActivity");
            context.sendBroadcast(intent);
            pref.edit().putInt("IS_PUSH_COUNT", badgeCount).commit(); //뱃지 카운트 업데이트
        }
	}
}
