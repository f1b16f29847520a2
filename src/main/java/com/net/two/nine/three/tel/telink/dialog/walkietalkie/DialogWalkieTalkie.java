/*
 * A base popup that every menu dialog in this package extends. It removes the title bar, turns off
 * dimming behind the popup, makes the background transparent, closes when the user touches outside
 * it, and places itself at the top of the screen near a given view. Subclasses read the listener
 * and key fields when an item is clicked.
 */
package com.net.two.nine.three.tel.telink.dialog.walkietalkie;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogWalkieTalkie extends Dialog {
	protected WallkieTalkiePopupListener walkieTalkiePopupListener;

	public interface WallkieTalkiePopupListener {
		void onGoPage(Object key);
		void onBlockFriend(Object key);
		void onExpelUser(Object key);
		void onInviteUser(Object key);
		void onAddFriend(Object key);
	}

	/**
	 * The dialog never reads this key itself. It passes it back to the listener unchanged, so its
	 * type is whatever the caller chose.
	 */
	protected Object key;
	/**
	 * The key and listener must be set before the popup is used. Without them, taps in the
	 * subclasses only close the popup.
	 */
	public void setWallkieTalkiePopupListener(Object key, WallkieTalkiePopupListener walkieTalkiePopupListener) {
		this.key = key;
		this.walkieTalkiePopupListener = walkieTalkiePopupListener;
	}

	public DialogWalkieTalkie(Context context, int menuLayout, View view) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(menuLayout);
		setCanceledOnTouchOutside(true);

		// place the popup just below the target view's top edge
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		WindowManager.LayoutParams wrl= getWindow().getAttributes();
		getWindow().setGravity(Gravity.TOP);
		// With Gravity.TOP, y is measured from the top. For example, a view whose top sits at 300
		// puts the popup at 350, in pixels rather than dp.
		wrl.y = location[1]+50;
		getWindow().setAttributes(wrl);
	}
}
