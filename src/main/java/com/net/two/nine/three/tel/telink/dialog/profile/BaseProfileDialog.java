package com.net.two.nine.three.tel.telink.dialog.profile;

import android.app.Dialog;
import android.content.Context;

import com.net.two.nine.three.tel.telink.R;

/**
 * Full-screen dialog base for the profile dialogs: fill_dialog style, content taken from the
 * layout id passed by the subclass.
 */
public class BaseProfileDialog extends Dialog {

	protected Context mContext = null;

	public BaseProfileDialog(Context context, int mLayout) {
		super(context, R.style.fill_dialog);
		mContext = context;

		// The content is set in the constructor, so subclasses can find their views right after
		// calling super.
		setContentView(mLayout);
		setCancelable(true);
	}
}
