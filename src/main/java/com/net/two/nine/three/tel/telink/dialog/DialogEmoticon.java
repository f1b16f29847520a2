/*
 * Shows the Emoticon picker as a keyboard-height panel pinned to the bottom of the screen, in a
 * transparent, undimmed, non-modal window so touches outside it still reach the screen behind. The
 * constructor builds and initialises the Emoticon view, then sizes the window from the landscape
 * or portrait dimension. show rebuilds the tabs and pager adapter every time the dialog appears.
 * The back key goes to OnEmoticonBackPressListener rather than closing the dialog.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

public class DialogEmoticon extends Dialog {
	private OnEmoticonBackPressListener listener = null;
	private Emoticon emoticon = null;
	/**
	 * Starts at -1 so the first changeHeight call always differs from it and applies the layout.
	 */
	private int height = -1;

	public DialogEmoticon(Context context, Emoticon.OnEmoticonSelect onEmoticonSelect, OnEmoticonBackPressListener listener, EmoticonResource emoticonResource, PlayOTOSQLiteExecute talkSql) {
		super(context, android.R.style.Theme_NoTitleBar);

		this.listener = listener;

		// FLAG_NOT_TOUCH_MODAL : 창 밖의 터치 이벤트는 뒤에 있는 다른 윈도우로 전달된다.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// FLAG_ALT_FOCUSABLE_IM
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// 배경을 어둡게 하지 않는다.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// 배경 투명하게 적용
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		emoticon = new Emoticon(context);
		emoticon.init(context, onEmoticonSelect, talkSql);

		if (emoticonResource != null) emoticon.setEmoticonResource(emoticonResource);
		emoticon.emoticonShow();

		setContentView(emoticon);

		/* 전환되었을때  키패드 높이 값이 상이하여 직접 자체 적으로 셋팅한다.*/
		int height;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = context.getResources().getDimensionPixelSize(R.dimen.keyboard_height_l);
		} else {
			height = context.getResources().getDimensionPixelSize(R.dimen.keyboard_height_p);
		}
		changeHeight(height);
	}

	/**
	 * Lets an existing dialog be reused with new callbacks: the Emoticon view gets the new
	 * selection callback, and a null emoticonResource keeps the current resource.
	 */
	public void setListener(Emoticon.OnEmoticonSelect onEmoticonSelect, OnEmoticonBackPressListener listener, EmoticonResource emoticonResource) {
		if (emoticon != null) {
			emoticon.setInit(onEmoticonSelect);
		}

		this.listener = listener;

		if ( emoticonResource != null ) {
			emoticon.setEmoticonResource(emoticonResource);
		}

	}

	@Override
	public void show() {
		Log.i("EMO_TIME", " show ");
		// Tabs and pager adapter are set up again on every show, before super.show makes the
		// window visible.
		emoticon.setTab();
		emoticon.setPagerAdapter();
		super.show();
	}

	public void setEmoticonResource(EmoticonResource emoticonResource) {
		emoticon.setEmoticonResource(emoticonResource);
	}

	public void setVisableBottomTab(int view) {
		if (emoticon != null) {
			emoticon.setVisableBottomTab(view);
		}
	}

	public void changeHeight(int height) {
		// Example: two calls with 600 apply the window layout and Emoticon.changeSize once; the
		// second call is skipped.
		if ( height != this.height ) {
			this.height = height;

			// Layout 크기를 계산하다.
			WindowManager.LayoutParams lp = getWindow().getAttributes();

			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = height;
			lp.gravity = Gravity.BOTTOM;

			lp.dimAmount = 0;
			getWindow().setAttributes(lp);
			emoticon.changeSize(height);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		// Returning true consumes the back key here, so the listener decides what happens; every
		// other key returns false and is left unhandled by this method.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( listener != null ) {
				listener.onBack();
			}

			bReturn = true;
		}

		return bReturn;
	}

	public interface OnEmoticonBackPressListener {
		public void onBack();

	}
}
