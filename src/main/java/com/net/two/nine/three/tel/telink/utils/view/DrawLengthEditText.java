/*
 * An edit text that caps its length and shows a "count separator max" counter in a companion
 * TextView. setDrawTextView stores the maximum, separator and colour and installs a LengthFilter
 * of that maximum. It also registers the text watcher and draws the counter once. After that, each
 * text change redraws the counter from the new text and is forwarded to the optional
 * OnTextWatcherListener. onKeyPreIme lets an OnDrawLengthEditBackListener consume the Back key
 * while isShow is false.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class DrawLengthEditText extends EditText {

	/**
	 * Stays 0 until setDrawTextView is called.
	 */
	private int maxDrawLength = 0;
	private TextView tvDrawLength = null;
	private String separator;
	private int maxColor;
	private OnTextWatcherListener otwListener = null;

	public DrawLengthEditText(Context context) {
		super(context);
	}

	public DrawLengthEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawTextView(TextView tv, int maxDrawLength, String separator, int maxColor) {
		this.maxDrawLength = maxDrawLength;
		this.tvDrawLength = tv;
		this.separator = separator;
		this.maxColor = maxColor;
		// setFilters replaces any filters set earlier, including ones from XML.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxDrawLength);
		setFilters(filterArray);
		addTextChangedListener(textWatcher);
		drawTextView();
	}

	public void drawTextView() {
		if (tvDrawLength != null) {
			String l = String.format("%d %s %d", getText().toString().length(), separator, maxDrawLength);
			// For text "abc", separator "/" and max 100, l is "3 / 100". indexOf gives 2, so pos
			// is 3 and the colour span covers " 100", the part after the separator.
			int pos = l.indexOf(separator) + 1;
			Spannable sp = new SpannableStringBuilder(l);
			ForegroundColorSpan ps = new ForegroundColorSpan(maxColor);
			sp.setSpan(ps, pos, l.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvDrawLength.setText(sp);
		}
	}

	/**
	 * Counts the string it is given instead of reading getText, so the watcher can pass the new
	 * text directly.
	 */
	public void drawTextView(String string) {
		if (tvDrawLength != null) {
			String l = String.format("%d %s %d", string.length(), separator, maxDrawLength);
			int pos = l.indexOf(separator) + 1;
			Spannable sp = new SpannableStringBuilder(l);
			ForegroundColorSpan ps = new ForegroundColorSpan(maxColor);
			sp.setSpan(ps, pos, l.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvDrawLength.setText(sp);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s already holds the text after the change.
			drawTextView(s.toString());

			if (otwListener != null)
				otwListener.onTextChanged(s, start, before, count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void setOnTextWatcherListener(OnTextWatcherListener otwListener) {
		this.otwListener = otwListener;
		// The watcher is also registered here, so changes are forwarded even without
		// setDrawTextView; the counter itself draws nothing while tvDrawLength is null.
		addTextChangedListener(textWatcher);
	}

	public interface OnTextWatcherListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	/**
	 * A keyboard-shown flag kept by callers through setIsKeyshow and read by onKeyPreIme.
	 */
	boolean isShow = false;

	public void setIsKeyshow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean getIsKeyshow() {
		return this.isShow;
	}

	private OnDrawLengthEditBackListener listener = null;

	public void setOnDrawLengthEditBackListener(OnDrawLengthEditBackListener listener) {
		this.listener = listener;
	}

	public interface OnDrawLengthEditBackListener {
		boolean onBack();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// On Back key down with a listener set, onBack is always called. The key is consumed only
		// when onBack returns true and isShow is false. If isShow is true, the flag is cleared and
		// the key still goes to super.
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
