/*
 * Base dialog that opens as a full-height, title-less panel with a transparent background, pinned
 * to the right edge of the screen, that closes on an outside touch and slides with the right-slide
 * animation style.
 */
package com.net.two.nine.three.tel.telink.activity.view.right;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.net.two.nine.three.tel.telink.R;

public class BaseRightSlideDialog extends Dialog {

	protected Context mContext = null;

	public BaseRightSlideDialog(Context context, int layoutID) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutID);

		mContext = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(true);

		// The window attributes are copied, edited and then written back with setAttributes, so
		// the height and animation take effect.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.windowAnimations = R.style.dialog_anim_right_slide_view;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.RIGHT);

	}

}
