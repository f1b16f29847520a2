/*
 * Helpers that restyle Android views: setting a background's alpha, converting dp to pixels,
 * switching a view between a blue background with white text and a gray background with a dimmed
 * text color, and turning stored wallpaper keys into color values or drawable ids. Each method is
 * static and holds no state, so the methods can be called in any order.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class ViewUtil {
	/**
	 * The value is an alpha level, not a percentage: anything outside 0 to 255 leaves the view
	 * unchanged, and about half opacity is 128.
	 */
	public static void setBackGroundAlpha(View v, int percent) {
		if (percent < 0 || percent > 255) {
			return;
		}

		// The alpha is set on the drawable returned by getBackground, and that drawable is then
		// set back as the background.
		Drawable d = v.getBackground();
		d.setAlpha(percent); // percent 값은 0 ~ 255
		v.setBackgroundDrawable(d);
	}

	/**
	 * applyDimension multiplies dp by the screen density, and the cast truncates: 10 dp at density
	 * 1.5 gives 15, while 3 dp gives 4.5, which becomes 4.
	 */
	public static int changedDpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void activateButtonBackGround(Context context, View view, TextView tView) {

		view.setBackgroundResource(R.drawable.cm_btn_blue);
		// A Button gets its own text recolored; for any other view only the separate tView label
		// changes, and nothing is recolored when tView is null.
		if (view instanceof Button) {
			((Button) view).setTextColor(context.getResources().getColor(R.color.common_white));
		}
		else {
			if (tView != null) {
				tView.setTextColor(context.getResources().getColor(R.color.common_white));
			}
		}
	}

	/**
	 * Works like the three-argument form, but also installs onClick; a null listener leaves any
	 * existing click listener in place.
	 */
	public static void activateButtonBackGround(Context context, View view, TextView tView, View.OnClickListener onClick) {

		view.setBackgroundResource(R.drawable.cm_btn_blue);

		if (onClick != null) {
			view.setOnClickListener(onClick);
		}

		if (view instanceof Button) {
			((Button) view).setTextColor(context.getResources().getColor(R.color.common_white));
		}
		else {
			if (tView != null) {
				tView.setTextColor(context.getResources().getColor(R.color.common_white));
			}
		}
	}

	public static void deactivateButtonBackGround(Context context, View view, TextView tView) {
		
		view.setBackgroundResource(R.drawable.cm_btn_gray);
		if (view instanceof Button) {
			((Button) view).setTextColor(context.getResources().getColor(R.color.deactive_text));
		}
		else {
			if (tView != null) {
				tView.setTextColor(context.getResources().getColor(R.color.deactive_text));
			}
		}
	}

	public static void deactivateButtonBackGround(Context context, View view, TextView tView, View.OnClickListener onClick) {

		view.setBackgroundResource(R.drawable.cm_btn_gray);
		// Unlike the activate overload, the listener is set without a null check, so passing null
		// removes any existing click listener.
		view.setOnClickListener(onClick);

		if (view instanceof Button) {
			((Button) view).setTextColor(context.getResources().getColor(R.color.deactive_text));
		}
		else {
			if (tView != null) {
				tView.setTextColor(context.getResources().getColor(R.color.deactive_text));
			}
		}
	}
	
	/**
	 * Returns a resolved ARGB color value from the resources, not a resource id; an unknown or
	 * null key returns 0, because the literal-first equals calls never throw on null.
	 */
	public static int getWallPaperColorId(Context context, String keyValue) {
		int resouceId = 0;

		if("f5f5f5".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.chatroom_background_color);
		} else if("e9eab0".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_1);
		} else if("cbeab0".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_2);
		} else if("b0eada".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_3);
		} else if("b0e5ea".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_4);
		} else if("b0d1ea".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_5);
		} else if("b0b1ea".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_6);
		} else if("ceb0ea".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_7);
		} else if("eab0e9".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_8);
		} else if("eab0c2".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_9);
		} else if("ead8b0".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_10);
		} else if("676767".equals(keyValue)) {
			resouceId = context.getResources().getColor(R.color.select_background_11);
		}

		return resouceId;
	}
	
	/**
	 * Returns a drawable resource id for the pattern keys 01 to 11; any other key, or null,
	 * returns 0, which callers can test before using the id.
	 */
	public static int getWallPaperResId(String keyValue) {
		int resouceId = 0;

		if("pattern_etc_01".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_01;
		} else if("pattern_etc_02".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_02;
		} else if("pattern_etc_03".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_03;
		} else if("pattern_etc_04".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_04;
		} else if("pattern_etc_05".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_05;
		} else if("pattern_etc_06".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_06;
		} else if("pattern_etc_07".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_07;
		} else if("pattern_etc_08".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_08;
		} else if("pattern_etc_09".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_09;
		} else if("pattern_etc_10".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_10;
		} else if("pattern_etc_11".equals(keyValue)) {
			resouceId = R.drawable.pattern_bitmap_11;
		}

		return resouceId;
	}
}
