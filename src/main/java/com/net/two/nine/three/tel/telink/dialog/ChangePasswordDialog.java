/*
 * Untitled dialog with a transparent window that holds three EditText fields and only styles them.
 * Each field shows a blue stroke background while it has focus and a gray one otherwise. The
 * dialog itself reads no input and wires no buttons.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.R;

/**
 * 비밀번호 변경시 사용할 
 *
 */
public class ChangePasswordDialog extends Dialog {
	
	private EditText etChangePwdInput = null;
	private EditText etChangePwdNew = null;	
	private EditText etChangePwdConfirm = null;
	
	public ChangePasswordDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own drawables form the visible
		// shape.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_change_password);
		// Must follow setContentView, since findViewById searches the content that was just set.
		init();
	}
	
	private void init() {
		etChangePwdInput = (EditText) findViewById(R.id.et_change_pwd_input);
		etChangePwdNew = (EditText) findViewById(R.id.et_change_pwd_new);		
		etChangePwdConfirm = (EditText) findViewById(R.id.et_change_pwd_confirm);
		
		// Each listener swaps the same two drawables on its own field. Only one view in a window
		// holds focus at a time, so at most one field is blue.
		etChangePwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etChangePwdInput.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
				} else {
					etChangePwdInput.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
				}
			}
		});
		
		etChangePwdNew.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etChangePwdNew.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
				} else {
					etChangePwdNew.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
				}
			}
		});
		
		etChangePwdConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etChangePwdConfirm.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
				} else {
					etChangePwdConfirm.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
				}
			}
		});
	}

}
