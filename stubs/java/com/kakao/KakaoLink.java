// Stand-in for the Kakao SDK's com.kakao.KakaoLink: a link is handed to KakaoTalk by a kakaolink:// intent;
// it is available only when an installed app takes that intent. No network.
package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class KakaoLink {
    static final String LINK_URI = "kakaolink://send";

    private final Context context;

    private KakaoLink(Context context) {
        this.context = context.getApplicationContext();
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink(context);
    }

    public boolean isAvailableIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(LINK_URI));
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder(context.getPackageName());
    }

    public void sendMessage(String linkMessage, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(linkMessage));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
