/*
 * Static helpers that fill in an activity's custom window title bar and show the app's standard
 * dialogs. setTileBar and setMainTitleBar install the title layout with setFeatureInt, which
 * Android honours only when the activity requested FEATURE_CUSTOM_TITLE before setting its
 * content. The other title helpers then find views by fixed R.id values from that layout, so they
 * must run after one of those two. They show, hide or rewire the left, right-1 and right-2 buttons
 * and their icons, the title, a count badge on the main bar and a bottom line. Each dialog
 * overload builds a DialogDefault, configures it and shows it at once.
 */
package com.net.two.nine.three.tel.telink.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault.OnDefaultDialogListener;

public class LayoutUtil {
	/**
	 * Installs the title layout, sets a text title and configures the three buttons. A hidden left
	 * or right-2 button uses INVISIBLE and keeps its space, so the title stays in place, while a
	 * hidden right-1 uses GONE and collapses. An icon resource of -1 keeps the icon the layout
	 * already has. The icon views are found by fixed ids rather than the container ids passed in,
	 * and one OnClickListener serves every button, so it has to tell them apart by view id.
	 */
	public static void setTileBar(Activity activitiy, int layoutId,
			int lBtnId, boolean lBtnVisibility, int lBtnResource,
			int rBtnId1, boolean rBtnVisibility1, int rBtnResource1,
			int rBtnId2, boolean rBtnVisibility2, int rBtnResource2,
			int txTitleId, String title,
			OnClickListener onClick) {
		activitiy.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		TextView txTitle = (TextView) activitiy.findViewById(txTitleId);
		LinearLayout llLeft = (LinearLayout) activitiy.findViewById(lBtnId);
		ImageView ivIconLeft = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_left_icon);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(rBtnId1);
		ImageView ivIconRight1 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_1);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(rBtnId2);
		ImageView ivIconRight2 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_2);
		
		llLeft.setVisibility(lBtnVisibility? View.VISIBLE:View.INVISIBLE);
		llRight1.setVisibility(rBtnVisibility1? View.VISIBLE:View.GONE);
		llRight2.setVisibility(rBtnVisibility2? View.VISIBLE:View.INVISIBLE);
		txTitle.setText(title);
		
		// Listeners are attached only to visible buttons; a hidden button keeps any listener it
		// already had.
		if(lBtnVisibility == true){
			if (ivIconLeft != null && lBtnResource != -1) {
				ivIconLeft.setImageResource(lBtnResource);
			}
			llLeft.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility1 == true){
			if (ivIconRight1 != null && rBtnResource1 != -1) {
				ivIconRight1.setImageResource(rBtnResource1);
			}
			llRight1.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility2 == true){
			if (ivIconRight2 != null && rBtnResource2 != -1) {
				ivIconRight2.setImageResource(rBtnResource2);
			}
			llRight2.setOnClickListener(onClick);
		}
	}
	
	/**
	 * Same as the text variant, except the title is an image: imageResId is set on the view
	 * imTitleId, and no -1 check applies to it.
	 */
	public static void setTileBar(Activity activitiy, int layoutId,
			int lBtnId, boolean lBtnVisibility, int lBtnResource,
			int rBtnId1, boolean rBtnVisibility1, int rBtnResource1,
			int rBtnId2, boolean rBtnVisibility2, int rBtnResource2,
			int imTitleId, int imageResId,
			OnClickListener onClick) {
		activitiy.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		ImageView ivTitle = (ImageView) activitiy.findViewById(imTitleId);
		LinearLayout llLeft = (LinearLayout) activitiy.findViewById(lBtnId);
		ImageView ivIconLeft = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_left_icon);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(rBtnId1);
		ImageView ivIconRight1 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_1);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(rBtnId2);
		ImageView ivIconRight2 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_2);
		
		llLeft.setVisibility(lBtnVisibility? View.VISIBLE:View.INVISIBLE);
		llRight1.setVisibility(rBtnVisibility1? View.VISIBLE:View.GONE);
		llRight2.setVisibility(rBtnVisibility2? View.VISIBLE:View.INVISIBLE);
		ivTitle.setImageResource(imageResId);
		
		if(lBtnVisibility == true){
			if (ivIconLeft != null && lBtnResource != -1) {
				ivIconLeft.setImageResource(lBtnResource);
			}
			llLeft.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility1 == true){
			if (ivIconRight1 != null && rBtnResource1 != -1) {
				ivIconRight1.setImageResource(rBtnResource1);
			}
			llRight1.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility2 == true){
			if (ivIconRight2 != null && rBtnResource2 != -1) {
				ivIconRight2.setImageResource(rBtnResource2);
			}
			llRight2.setOnClickListener(onClick);
		}
	}
	
	/**
	 * Attaches onClick to the standard left, right-1, right-2 and title views, skipping any view
	 * that is not VISIBLE at that moment. The left container is cast to LinearLayout; on the main
	 * bar the left button is the RelativeLayout rl_cm_title_bar_left, which
	 * setMainTitleClickListener handles.
	 */
	public static void setTitleClickListener(Activity activitiy, OnClickListener onClick){
		LinearLayout llLeft = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_left);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_1);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_2);
		TextView txTitle = (TextView) activitiy.findViewById(R.id.tv_cm_title_bar_title);

		if(llLeft.getVisibility() == View.VISIBLE)
			llLeft.setOnClickListener(onClick);
		if(llRight1.getVisibility() == View.VISIBLE)
			llRight1.setOnClickListener(onClick);
		if(llRight2.getVisibility() == View.VISIBLE)
			llRight2.setOnClickListener(onClick);
		if(txTitle.getVisibility() == View.VISIBLE)
			txTitle.setOnClickListener(onClick);
	}
	
	public static void setTitleBackgroundRes(Activity activitiy, int resId){
		LinearLayout llMain = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_background);
		llMain.setBackgroundResource(resId);
	}
	
	/**
	 * colorId is a color resource id resolved through getResources().getColor, not a packed ARGB
	 * value, so passing a raw color fails the resource lookup.
	 */
	public static void setTitleBackgroundColor(Activity activitiy, int colorId){
		LinearLayout llMain = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_background);
		llMain.setBackgroundColor(activitiy.getResources().getColor(colorId));
	}
	
	/**
	 * Changes only the left icon's visibility, making it INVISIBLE when hidden; its container and
	 * click listener stay as they were, and a resource of -1 keeps the current image.
	 */
	public static void setTitleLeftBtnImageChange(Activity activitiy, int lBtnResource,
			boolean isVisable){
		
		ImageView ivIconLeft = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_left_icon);
		ivIconLeft.setVisibility(isVisable? View.VISIBLE:View.INVISIBLE);
		if (ivIconLeft != null && lBtnResource != -1) {
			ivIconLeft.setImageResource(lBtnResource);
		}
		
	}
	
	/**
	 * Unlike the left-button variant, this also toggles the right-1 container and hides it with
	 * GONE so the bar reflows, while the icon itself becomes INVISIBLE. A resource of -1 keeps the
	 * current image.
	 */
	public static void setTitleRight1BtnImageChange(Activity activitiy, int rBtnResource1,
			boolean isVisable){
		ImageView ivIconRight1 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_1);
		ivIconRight1.setVisibility(isVisable? View.VISIBLE:View.INVISIBLE);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_1);
		llRight1.setVisibility(isVisable? View.VISIBLE:View.GONE);
		if (ivIconRight1 != null && rBtnResource1 != -1) {
			ivIconRight1.setImageResource(rBtnResource1);
		}
		
	}
	
	/**
	 * Same as the right-1 variant but for right-2. Here the container collapses with GONE, whereas
	 * setTileBar hides right-2 with INVISIBLE.
	 */
	public static void setTitleRight2BtnImageChange(Activity activitiy, int rBtnResource2,
			boolean isVisable){
		ImageView ivIconRight2 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_2);
		ivIconRight2.setVisibility(isVisable? View.VISIBLE:View.INVISIBLE);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_2);
		llRight2.setVisibility(isVisable? View.VISIBLE:View.GONE);
		if (ivIconRight2 != null && rBtnResource2 != -1) {
			ivIconRight2.setImageResource(rBtnResource2);
		}
	}
	
	public static void setTitleName(Activity activitiy, int txTitleId, String title){
		TextView txTitle = (TextView) activitiy.findViewById(txTitleId);
		txTitle.setText(title);
	}
	
	/**
	 * Sets the title text and makes the title view clickable with onClick, separately from the
	 * button listeners.
	 */
	public static void setTitleName(Activity activitiy, int txTitleId, String title, OnClickListener onClick){
		TextView txTitle = (TextView) activitiy.findViewById(txTitleId);
		txTitle.setText(title);
		txTitle.setOnClickListener(onClick);
	}
	
	/**
	 * Sets text on the TextView txTitleId exactly as setTitleName does; no image is involved.
	 */
	public static void setTitleImage(Activity activitiy, int txTitleId, String title){
		TextView txTitle = (TextView) activitiy.findViewById(txTitleId);
		txTitle.setText(title);
	}
	
	public static void titleBottomLineVisible(Activity activitiy){
		View viewLine = activitiy.findViewById(R.id.view_cm_title_bottom_line);
		viewLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses INVISIBLE, so the line keeps its height and the content below does not shift.
	 */
	public static void titleBottomLineGone(Activity activitiy){
		View viewLine = activitiy.findViewById(R.id.view_cm_title_bottom_line);
		viewLine.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Like the text setTileBar, but the left button container is a RelativeLayout, and the main
	 * bar also holds a count badge. When the layout has a badge, it is hidden with GONE at the end
	 * of setup, and setMainTitleLeftCountChange shows it later.
	 */
	public static void setMainTitleBar(Activity activitiy, int layoutId,
			int lBtnId, boolean lBtnVisibility, int lBtnResource,
			int rBtnId1, boolean rBtnVisibility1, int rBtnResource1,
			int rBtnId2, boolean rBtnVisibility2, int rBtnResource2,
			int txTitleId, String title,
			OnClickListener onClick) {
		activitiy.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		TextView txTitle = (TextView) activitiy.findViewById(txTitleId);
		RelativeLayout rlLeft = (RelativeLayout) activitiy.findViewById(lBtnId);
		ImageView ivIconLeft = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_left_icon);
		RelativeLayout rlLeftCount = (RelativeLayout) activitiy.findViewById(R.id.rl_cm_title_bar_left_count);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(rBtnId1);
		ImageView ivIconRight1 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_1);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(rBtnId2);
		ImageView ivIconRight2 = (ImageView) activitiy.findViewById(R.id.iv_cm_title_bar_right_icon_2);
		
		rlLeft.setVisibility(lBtnVisibility? View.VISIBLE:View.INVISIBLE);
		llRight1.setVisibility(rBtnVisibility1? View.VISIBLE:View.GONE);
		llRight2.setVisibility(rBtnVisibility2? View.VISIBLE:View.INVISIBLE);
		txTitle.setText(title);
		
		if(lBtnVisibility == true){
			if (ivIconLeft != null && lBtnResource != -1) {
				ivIconLeft.setImageResource(lBtnResource);
			}
			rlLeft.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility1 == true){
			if (ivIconRight1 != null && rBtnResource1 != -1) {
				ivIconRight1.setImageResource(rBtnResource1);
			}
			llRight1.setOnClickListener(onClick);
		}
		
		if(rBtnVisibility2 == true){
			if (ivIconRight2 != null && rBtnResource2 != -1) {
				ivIconRight2.setImageResource(rBtnResource2);
			}
			llRight2.setOnClickListener(onClick);
		}
		
		if(rlLeftCount != null){
			rlLeftCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the badge only for a positive count and only when both badge views exist. A leftCount
	 * of 3 sets the text to "3" and makes the badge VISIBLE, while 0 or -2 clears the text and
	 * hides the badge with GONE. Either view may be missing from the layout, so each one is
	 * null-checked on its own.
	 */
	public static void setMainTitleLeftCountChange(Activity activitiy, int leftCount){
		RelativeLayout rlLeftCount = (RelativeLayout) activitiy.findViewById(R.id.rl_cm_title_bar_left_count);
		TextView tvLeftCount = (TextView) activitiy.findViewById(R.id.tv_cm_title_bar_left_count);
		
		if(leftCount > 0 && rlLeftCount != null && tvLeftCount != null){
			tvLeftCount.setText(String.valueOf(leftCount));
			rlLeftCount.setVisibility(View.VISIBLE);
		}else{
			if(tvLeftCount != null)
				tvLeftCount.setText("");
			if(rlLeftCount != null)
				rlLeftCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counterpart of setTitleClickListener for the main bar: the left button is looked up as the
	 * RelativeLayout rl_cm_title_bar_left, and again only VISIBLE views get the listener.
	 */
	public static void setMainTitleClickListener(Activity activitiy, OnClickListener onClick){
		RelativeLayout rlLeft = (RelativeLayout) activitiy.findViewById(R.id.rl_cm_title_bar_left);
		LinearLayout llRight1 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_1);
		LinearLayout llRight2 = (LinearLayout) activitiy.findViewById(R.id.ll_cm_title_bar_right_2);
		TextView txTitle = (TextView) activitiy.findViewById(R.id.tv_cm_title_bar_title);

		if(rlLeft.getVisibility() == View.VISIBLE)
			rlLeft.setOnClickListener(onClick);
		if(llRight1.getVisibility() == View.VISIBLE)
			llRight1.setOnClickListener(onClick);
		if(llRight2.getVisibility() == View.VISIBLE)
			llRight2.setOnClickListener(onClick);
		if(txTitle.getVisibility() == View.VISIBLE)
			txTitle.setOnClickListener(onClick);
	}
	
	/**
	 * Creates a DialogDefault tied to key and sets the message and confirm label. It adds a cancel
	 * button only when txtCancel is non-null and a listener only when one is given, then shows the
	 * dialog. This is the only overload that returns the dialog, so callers that need to dismiss
	 * it later must use this one.
	 */
	public static DialogDefault showDefaultDialog(final Context context, String content, String txtConfirm, String txtCancel, boolean isAutoCancel, OnDefaultDialogListener onDefaultDialogListener, Object key){
		DialogDefault dialog = new DialogDefault(context, key);
		dialog.setText(content, txtConfirm);
		if(txtCancel != null)
			dialog.setCancelButton(txtCancel);
		if(onDefaultDialogListener != null)
			dialog.setOnDefaultDialogListener(onDefaultDialogListener);
		dialog.setAutoCancel(isAutoCancel);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Adds an OnCancelListener, set only when non-null, to the first overload's setup; the dialog
	 * is shown but not returned.
	 */
	public static void showDefaultDialog(final Context context, String content, String txtConfirm, String txtCancel, boolean isAutoCancel, OnDefaultDialogListener onDefaultDialogListener, Object key, DialogInterface.OnCancelListener onCancel){
		DialogDefault dialog = new DialogDefault(context, key);
		dialog.setText(content, txtConfirm);
		if(txtCancel != null)
			dialog.setCancelButton(txtCancel);
		if(onDefaultDialogListener != null)
			dialog.setOnDefaultDialogListener(onDefaultDialogListener);
		if(onCancel != null)
			dialog.setOnCancelListener(onCancel);
		dialog.setAutoCancel(isAutoCancel);
		dialog.show();
	}
	
	/**
	 * The message is styled text. Because SpannableStringBuilder implements Spanned, Java picks
	 * this overload over the Spanned one for a SpannableStringBuilder argument; both do the same
	 * setup.
	 */
	public static void showDefaultDialog(final Context context, SpannableStringBuilder sp, String txtConfirm, String txtCancel, boolean isAutoCancel, OnDefaultDialogListener onDefaultDialogListener, Object key){
		DialogDefault dialog = new DialogDefault(context, key);
		dialog.setText(sp, txtConfirm);
		if(txtCancel != null)
			dialog.setCancelButton(txtCancel);
		
		if(onDefaultDialogListener != null)
			dialog.setOnDefaultDialogListener(onDefaultDialogListener);
		dialog.setAutoCancel(isAutoCancel);
		dialog.show();
	}
	
	public static void showDefaultDialog(final Context context, Spanned sp, String txtConfirm, String txtCancel, boolean isAutoCancel, OnDefaultDialogListener onDefaultDialogListener, Object key){
		DialogDefault dialog = new DialogDefault(context, key);
		dialog.setText(sp, txtConfirm);
		if(txtCancel != null)
			dialog.setCancelButton(txtCancel);
		
		if(onDefaultDialogListener != null)
			dialog.setOnDefaultDialogListener(onDefaultDialogListener);
		dialog.setAutoCancel(isAutoCancel);
		dialog.show();
	}
	
	/**
	 * Configures the two icons inside llSelector, found by fixed ids within that container. A
	 * resource of -1 hides an icon with GONE so the row collapses; any other value shows the icon
	 * with that image.
	 */
	public static void settingSelectorButton(Activity activitiy, LinearLayout llSelector, int leftResource, int rightResource, ImageView ivSelectorLeft, TextView tvSelectorText){
		ImageView ivSelectorLeft1 = (ImageView) llSelector.findViewById(R.id.iv_common_selector_left);
		ImageView ivRight = (ImageView) llSelector.findViewById(R.id.iv_common_selector_right);
		TextView view = (TextView) llSelector.findViewById(R.id.tv_common_selector);
		
		if(leftResource == -1){
			ivSelectorLeft1.setVisibility(View.GONE);
		}else{
			ivSelectorLeft1.setVisibility(View.VISIBLE);
			ivSelectorLeft1.setImageResource(leftResource);
		}
		
		if(rightResource == -1){
			ivRight.setVisibility(View.GONE);
		}else{
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageResource(rightResource);
		}
	}
	
	/**
	 * Looks up the platform dimension status_bar_height by name in the android package.
	 * getIdentifier returns 0 when that dimension is absent, so the method then returns 0 instead
	 * of failing.
	 */
	public static int getStatusBarHeight(Activity activitiy){
	     int result = 0;
	     int resourceId = activitiy.getResources().getIdentifier("status_bar_height",
	                        "dimen", "android");
	     if (resourceId > 0) {
	         result = activitiy.getResources().getDimensionPixelSize(resourceId);
	     }
	     return result;
	}
}
