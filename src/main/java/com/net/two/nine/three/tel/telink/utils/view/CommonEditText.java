/*
 * Builds a compound input field: a body layout holding an edit text between a left and a right
 * button, inflated from common_button_edit_text. The XML constructor reads six styleable
 * attributes by index before calling init. init then applies the body background with fixed
 * padding, the button backgrounds, button visibility and the hint. The plain constructor keeps the
 * defaults. A tap on the text field calls the registered click listener and then asks the input
 * method to show the keyboard. The rest of the class forwards listeners, text and visibility to
 * the inner views.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;

public class CommonEditText extends LinearLayout {

	private Context context;
	private LinearLayout llBody;

	private Button btnLeft;
	private EditText etText;
	private Button btnRight;

	public interface OnCommonEditTextOnClickListener {
		public void onClick();
	}

	private OnCommonEditTextOnClickListener onCommonEditTextOnClickListener = null;

	public void setOnCommonEditTextOnClickListener(OnCommonEditTextOnClickListener onCommonEditTextOnClickListener) {
		this.onCommonEditTextOnClickListener = onCommonEditTextOnClickListener;
	}

	private boolean isLeftVisable = true;
	private boolean isRightVisable = true;

	/**
	 * -1 means "not set", so init leaves the background that comes from the layout.
	 */
	private int bodyRes = -1;
	private int leftButtonRes = -1;
	private int rightButtonRes = -1;
	private String strHint = null;

	public CommonEditText(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with attachToRoot false and then added by hand, so the inflated
		// root becomes a child of this LinearLayout.
		View v = mInflater.inflate(R.layout.common_button_edit_text, this, false);
		addView(v);
		init();
	}

	public CommonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.common_button_edit_text, this, false);
		addView(v);

		// 속성 인덱스: 왼쪽 버튼 리소스, 왼쪽 표시, 오른쪽 버튼 리소스, 오른쪽 표시, 바디 리소스, 힌트
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
		// These indices must follow the attribute order in the CommonEditText styleable. A missing
		// resource gives -1, and a missing boolean gives true.
		leftButtonRes = typedArray.getResourceId(0, -1);
		isLeftVisable = typedArray.getBoolean(1, true);
		rightButtonRes = typedArray.getResourceId(2, -1);
		isRightVisable = typedArray.getBoolean(3, true);
		bodyRes = typedArray.getResourceId(4, -1);
		strHint = typedArray.getString(5);
		typedArray.recycle();

		// init must run after the attributes are read, because it decides what to apply from these
		// fields.
		init();
	}

	private void init() {
		llBody = (LinearLayout) findViewById(R.id.ll_common_edit_text);
		btnLeft = (Button) findViewById(R.id.btn_common_et_left_button);
		etText = (EditText) findViewById(R.id.et_common_edit_text);
		btnRight = (Button) findViewById(R.id.btn_common_et_right_button);

		if (bodyRes != -1) {
			llBody.setBackgroundResource(bodyRes);

			// The padding of 8, 5, 8 and 10 dp is converted to pixels and set after the
			// background, because setting a background can replace padding with the drawable's
			// own.
			int iPaddingL = ViewUtil.changedDpToPx(context, 8);
			int iPaddingT = ViewUtil.changedDpToPx(context, 5);
			int iPaddingR = ViewUtil.changedDpToPx(context, 8);
			int iPaddingB = ViewUtil.changedDpToPx(context, 10);

			llBody.setPadding(iPaddingL, iPaddingT, iPaddingR, iPaddingB);

		}

		if (leftButtonRes != -1) {
			btnLeft.setBackgroundResource(leftButtonRes);
		}
		btnLeft.setVisibility(isLeftVisable ? View.VISIBLE : View.GONE);

		if (rightButtonRes != -1) {
			btnRight.setBackgroundResource(rightButtonRes);
		}
		btnRight.setVisibility(isRightVisable ? View.VISIBLE : View.GONE);

		if (strHint != null) {
			etText.setHint(strHint);
		}

		// The external listener runs before the keyboard is requested.
		etText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCommonEditTextOnClickListener != null) {
					onCommonEditTextOnClickListener.onClick();
				}
				InputMethodManager immKeyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				immKeyboard.showSoftInput(etText, 0);
			}
		});

	}

	/**
	 * Styles the inner body rather than this view, and reapplies the same dp padding that init
	 * uses.
	 */
	public void setBackgroundResource(int n) {
		llBody.setBackgroundResource(n);
		int iPaddingL = ViewUtil.changedDpToPx(context, 8);
		int iPaddingT = ViewUtil.changedDpToPx(context, 5);
		int iPaddingR = ViewUtil.changedDpToPx(context, 8);
		int iPaddingB = ViewUtil.changedDpToPx(context, 10);

		llBody.setPadding(iPaddingL, iPaddingT, iPaddingR, iPaddingB);
	}

	/**
	 * Hides the keyboard using the text field's window token, with no flags.
	 */
	public void hideSoftKeyBoard() {
		InputMethodManager immKeyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		immKeyboard.hideSoftInputFromWindow(etText.getWindowToken(), 0);
	}

	public void setOnLeftClickListener(View.OnClickListener l) {
		btnLeft.setOnClickListener(l);
	}

	public void setOnRightClickListener(View.OnClickListener l) {
		btnRight.setOnClickListener(l);
	}

	/**
	 * Does nothing when etText is null.
	 */
	public void addTextChangedListener(TextWatcher l) {
		if (etText != null)
			etText.addTextChangedListener(l);
	}

	public void setText(String str) {
		if (etText != null)
			etText.setText(str);
	}

	/**
	 * Returns null when etText is missing.
	 */
	public Editable getText() {
		return etText != null ? etText.getText() : null;
	}

	public void setFocusChangedListener(OnFocusChangeListener l) {
		etText.setOnFocusChangeListener(l);
	}

	public boolean isLeftVisable() {
		return isLeftVisable;
	}

	/**
	 * Each setter updates both the field and the view, so the getters report what is shown.
	 */
	public void setLeftVisable(boolean isLeftVisable) {
		this.isLeftVisable = isLeftVisable;
		btnLeft.setVisibility(isLeftVisable ? View.VISIBLE : View.GONE);
	}

	public boolean isRightVisable() {
		return isRightVisable;
	}

	public void setRightVisable(boolean isRightVisable) {
		this.isRightVisable = isRightVisable;
		btnRight.setVisibility(isRightVisable ? View.VISIBLE : View.GONE);
	}

	public int getLeftButtonRes() {
		return leftButtonRes;
	}

	public void setLeftButtonRes(int leftButtonRes) {
		this.leftButtonRes = leftButtonRes;
		btnLeft.setBackgroundResource(this.leftButtonRes);
	}

	public int getRightButtonRes() {
		return rightButtonRes;
	}

	public void setRightButtonRes(int rightButtonRes) {
		this.rightButtonRes = rightButtonRes;
		btnRight.setBackgroundResource(this.rightButtonRes);
	}

	public Button getBtnLeft() {
		return btnLeft;
	}

	public EditText getEtText() {
		return etText;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	/**
	 * state is an InputType flag combination, passed straight to the inner EditText.
	 */
	public void setEditTextInputType(int state) {
		if (etText != null) {
			etText.setInputType(state);
		}
	}
}
