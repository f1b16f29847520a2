/*
 * Gives invite helpers for several messenger apps, each in its own static nested class with an
 * isAvailable check and a sendMessage. sendMessage hands the text to the app or, when the app
 * cannot take it, opens an install or download page instead. No state is kept, and each
 * sendMessage does its own check, so no earlier isAvailable call is needed.
 */
package com.net.two.nine.three.tel.telink.utils.invite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.drabenia.android.nateon.NateOnShare;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.daum.android.air.csurl.CustomSchemeURL;

// 초대하기 유틸
public class InviteUtil {
	public static class MyPeople {
		/**
		 * A SendUrl is built only to ask canOpenMypeopleURL; the title and text passed here play
		 * no part in the answer.
		 */
		public static boolean isAvailable(Activity activity) {
			CustomSchemeURL.SendUrl csurl = new CustomSchemeURL.SendUrl(activity, "", "", null);
			return csurl.canOpenMypeopleURL();
		}

		public static void sendMessage(Context context, String title, String text) {
			CustomSchemeURL.SendUrl csurl = new CustomSchemeURL.SendUrl(context, title, text, null);
			if (csurl.canOpenMypeopleURL()) {
				context.startActivity(csurl.getIntent());
			} else {
				CustomSchemeURL.openMypeopleDownloadPage(context);
			}
		}
	}
	
	// 카카오 톡 전송
	public static class KaKaoTalk {
		/**
		 * Any exception from the Kakao link calls is logged under OV_TALK and reported as false.
		 */
		public static boolean isAvailable(Activity activity) {
			boolean availableIntent = false;
			try {
				KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity);
				availableIntent = kakaoLink.isAvailableIntent(activity);
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
			return availableIntent;
		}

		/**
		 * Every Exception, the declared NameNotFoundException included, is caught and logged under
		 * OV_TALK, so callers never see a failure from this method.
		 */
		public static void sendMessage(Activity activity, String title, String link) throws PackageManager.NameNotFoundException {
			try {
				KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity);
				// Without a usable Kakao intent, the store page for the app opens and no message
				// is sent.
				if (kakaoLink.isAvailableIntent(activity) == false) {
					String url = "market://details?id=com.kakao.talk";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} else {
					KakaoTalkLinkMessageBuilder kakaoMsgBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
					// Title and link go out as one text body on two lines, joined by a newline.
					kakaoMsgBuilder.addText(title + "\n" + link);
					kakaoLink.sendMessage(kakaoMsgBuilder.build(), activity);
				}
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
		}
	}
	
	// 네이트 온 전송
	public static class NateOnTalk {
		public static final String PACKAGE_NAME = "Uxpp.UC";

		public static boolean isAvailable(Activity activity) {
			try {
				activity.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * NameNotFoundException can escape only from looking up this app's own versionName; an
		 * IllegalArgumentException from the NateOnShare constructor ends the call with nothing
		 * shown. If no activity takes the share, installNateOn runs instead.
		 */
		public static void sendMessage(Context conxtext, String title, String text, String url) throws PackageManager.NameNotFoundException {
			NateOnShare nateOnShare;
			try {
				nateOnShare = new NateOnShare(title, text, null, url, conxtext.getPackageName(), conxtext.getResources().getString(R.string.app_name),
						conxtext.getPackageManager().getPackageInfo(conxtext.getPackageName(), 0).versionName, null);
			} catch (IllegalArgumentException e) {
				return;
			}

			try {
				nateOnShare.execute(conxtext);
			} catch (ActivityNotFoundException ex) {
				nateOnShare.installNateOn(conxtext);
			}
		}
	}
	
	// 라인 전송
	public static class Line {
		public static final String PACKAGE_NAME = "jp.naver.line.android";

		public static boolean isAvailable(Activity activity) {
			try {
				activity.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

			return true;
		}

		public static void sendMessage(Activity activity, String title, String text) {
			// If the package is missing, its store page opens and the method returns without
			// sending.
			if (!Line.isAvailable(activity)) {
				String url = "market://details?id=" + PACKAGE_NAME;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
				return;
			}

			String msg = "";
			try {
				// Form encoding makes the text fit the URI path: "Hi there" and "bye" become
				// "Hi+there%0Abye". Every Java runtime must support UTF-8, so the catch is not
				// expected to run.
				msg = URLEncoder.encode(title + "\n" + text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse("line://msg/text/" + msg));
			activity.startActivity(intent);
		}
	}
}
