/*
 * Confirmation dialog with a message, an OK button and an optional cancel button, which reports
 * the user's choice to an OnDefaultDialogListener together with a caller-supplied key. Both
 * constructors load the same layout and run init. init hides the cancel button and its center
 * separator until setCancelButton shows them. A cancel by the back key or an outside touch reaches
 * the listener's onCancel through the registered cancel listener, just as a click on the cancel
 * button does.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

/**
 * 확인 Dialog
 */
public class DialogDefault extends Dialog implements View.OnClickListener {

	private TextView tvContent;
	private Button btnOk;
	private Button btnCancel;
	private View vwCenter;

	/**
	 * Passed back unchanged to onOk and onCancel so one listener can tell several dialogs apart;
	 * it is null when the one-argument constructor is used.
	 */
	private Object key = null;
	
	public interface OnDefaultDialogListener
	{
		void onOk(Object key);
		void onCancel(Object key);
	}
	
	private OnDefaultDialogListener onDefaultDialogListener;
	/**
	 * Runs when the dialog is cancelled rather than dismissed, such as by the back key or, when
	 * enabled, an outside touch.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			
			if(onDefaultDialogListener != null) {
				onDefaultDialogListener.onCancel(key);
			}
		}
	};
	
	public DialogDefault(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_default);
		
		init();
	}

	public DialogDefault(Context context, Object key) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_default);
		
		this.key = key;
		init();
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.btn_cancel:

				// The button path calls onCancel directly; dismiss does not run the cancel
				// listener, so onCancel is reported once.
				if(onDefaultDialogListener != null)
					onDefaultDialogListener.onCancel(key);

				dismiss();
				break;
			case R.id.btn_ok:

				if(onDefaultDialogListener != null)
					onDefaultDialogListener.onOk(key);

				dismiss();
				break;
		}
	}
	
	public void setOnDefaultDialogListener(OnDefaultDialogListener onDefaultDialogListener) {
		
		this.onDefaultDialogListener = onDefaultDialogListener;
	}
	
	/**
	 * Sets back-key cancelling and outside-touch cancelling to the same value.
	 */
	public void setAutoCancel(boolean b) {
		
		setCancelable(b);
		setCanceledOnTouchOutside(b);
	}
	
	public void setText(String contents, String txtConfirm) {
		
		tvContent.setText(contents);
		btnOk.setText(txtConfirm);
	}

	public void setText(Spanned contents, String txtConfirm) {

		tvContent.setText(contents);
		btnOk.setText(txtConfirm);
	}
	
	public void setText(SpannableStringBuilder sp, String txtConfirm) {
		
		tvContent.setText(sp);
		btnOk.setText(txtConfirm);
	}
	
	public void setCancelButton(String txtCancel){
		
		// Shows the center separator together with the button; removeCancelButton hides both
		// again.
		vwCenter.setVisibility(View.VISIBLE);
		
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(txtCancel);
	}
	
	public void removeCancelButton(){
		
		vwCenter.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
	}

	private void init(){

		tvContent = (TextView)findViewById(R.id.tv_content);

		btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setVisibility(View.GONE);

		vwCenter = findViewById(R.id.vw_center);
		vwCenter.setVisibility(View.GONE);

		setOnCancelListener(cancelListener);
	}
}
