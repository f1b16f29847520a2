package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Number field of the dial pad. The owner keeps the cursor position in curosrPostion; while
 * isShowKeyPad is false the soft keyboard is kept hidden, since the dial pad types the digits.
 */
public class DigitsEditText extends EditText {

	public int curosrPostion = 0;
	public boolean isShowKeyPad = true;

	public DigitsEditText(Context context) {
		super(context);
	}

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hideKeyPad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		hideKeyPad();
		return ret;
	}

	private void hideKeyPad() {
		if (isShowKeyPad)
			return;
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
