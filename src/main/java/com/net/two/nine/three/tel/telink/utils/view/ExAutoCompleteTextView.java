/*
 * An AutoCompleteTextView with a Back-key hook that reuses ExEditText.OnExEditBackListener. On
 * Back key down with a listener set, onKeyPreIme always calls onBack. It consumes the key only
 * when onBack returns true and isShow is false. When isShow is true, it clears the flag and passes
 * the key on to the superclass; ExEditText consumes the key in that case.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class ExAutoCompleteTextView extends AutoCompleteTextView {

	/*
	 * constructor for xml layout
	 * 
	 * @params a_context Context
	 * 
	 * @params a_attributeSet AttributeSet
	 */
	public ExAutoCompleteTextView(Context a_context, AttributeSet a_attributeSet) {
		super(a_context, a_attributeSet);
	}

	/*
	 * constructor for java control
	 * 
	 * @params a_context Context
	 */
	public ExAutoCompleteTextView(Context a_context) {
		super(a_context);
	}

private ExEditText.OnExEditBackListener listener = null;

public void setOnExEditBackListener(ExEditText.OnExEditBackListener listener) {
	this.listener = listener;
}

/**
 * Set by callers through setIsKeyshow; onKeyPreIme clears it on the first Back press.
 */
boolean isShow = false;

public void setIsKeyshow(boolean isShow) {
	this.isShow = isShow;
}

public boolean getIsKeyshow() {
	return this.isShow;
}

@Override
public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	if (event.getAction() == KeyEvent.ACTION_DOWN) {
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
			final boolean ret = listener.onBack();
			if (ret && !isShow) {
				return true;
			} else if (isShow) {
				isShow = false;
			}
		}
	}
	return super.onKeyPreIme(keyCode, event);
}

}
