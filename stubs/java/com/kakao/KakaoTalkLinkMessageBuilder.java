// Stand-in for the Kakao SDK's com.kakao.KakaoTalkLinkMessageBuilder: builds the kakaolink:// URI that
// carries a text message.
package com.kakao;

import android.net.Uri;

public class KakaoTalkLinkMessageBuilder {
    private final String packageName;
    private String text;

    KakaoTalkLinkMessageBuilder(String packageName) {
        this.packageName = packageName;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("text is empty");
        }
        this.text = text;
        return this;
    }

    public String build() {
        return Uri.parse(KakaoLink.LINK_URI).buildUpon()
                .appendQueryParameter("apiver", "3.0")
                .appendQueryParameter("appid", packageName)
                .appendQueryParameter("msg", text == null ? "" : text)
                .build().toString();
    }
}
