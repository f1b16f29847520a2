/*
 * Asks the user to confirm either accepting or cancelling a follow, chosen by isAcceptPop, and
 * reports the choice through OnFollowerDialogListener together with the caller's key. The same
 * flag picks the message text. It also picks which "do not show again" preference the checkbox
 * writes in the "TALK" shared preferences.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogFollowerPopup extends Dialog implements View.OnClickListener{

	/**
	 * Passed back untouched to onOk or onCancel so the caller can tell which request was answered.
	 */
	private Object key;		// Acceptance, cancel Object.

	private Context mContext;

	private TextView tvContent;
	private ImageView ivDoNotAgain;
	private Button 	  btnOk, btnCancel;
	private OnFollowerDialogListener onFollowerDialogListener;

	private boolean isAcceptPop = true;
	/**
	 * State of the "do not show again" checkbox; it starts unchecked on each new dialog.
	 */
	private boolean isNoNot = false;

	public interface OnFollowerDialogListener{
		public void onOk(Object key);
		public void onCancel(Object key);
	}

	public DialogFollowerPopup(Context context, Object key, OnFollowerDialogListener dialogListener, boolean isAcceptPop) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_follower_popup);
		mContext = context;
		this.key = key;
		this.onFollowerDialogListener = dialogListener;
		this.isAcceptPop = isAcceptPop;

		initLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_follower_ok:
			// Ok and cancel both dismiss the dialog even when no listener is set.
			if(onFollowerDialogListener != null)
				onFollowerDialogListener.onOk(key);
			dismiss();
			break;
		case R.id.btn_follower_cancel:
			if(onFollowerDialogListener != null)
				onFollowerDialogListener.onCancel(key);
			dismiss();
			break;
		// Each toggle saves at once without closing the dialog, and a second tap writes false
		// back; commit writes synchronously.
		case R.id.iv_follower_popup_no_check:
			SharedPreferences spf = this.getContext().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			isNoNot = !isNoNot;
			if(isNoNot){
				ivDoNotAgain.setImageResource(R.drawable.cm_ico_new_check_box_p);
			}else{
				ivDoNotAgain.setImageResource(R.drawable.cm_ico_new_check_box_n);
			}
			// IS_POP_ON_FOLLOW_ACCEPT is used for accept dialogs and IS_POP_ON_FOLLOW_CANCEL
			// otherwise.
			if(isAcceptPop){
				spf.edit().putBoolean("IS_POP_ON_FOLLOW_ACCEPT", isNoNot).commit();
			}else{
				spf.edit().putBoolean("IS_POP_ON_FOLLOW_CANCEL", isNoNot).commit();
			}
			break;
		}
	}

	private void initLayout(){
		tvContent = (TextView)findViewById(R.id.tv_follower_popup_content);
		ivDoNotAgain = (ImageView)findViewById(R.id.iv_follower_popup_no_check);

		btnOk = (Button)findViewById(R.id.btn_follower_ok);
		btnCancel = (Button)findViewById(R.id.btn_follower_cancel);

		ivDoNotAgain.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		if(isAcceptPop){
			tvContent.setText(mContext.getString(R.string.p_request_confirm));
		}else{
			tvContent.setText(mContext.getString(R.string.add_frriend_refulse_msg));
		}
	}
}
