/*
 * Shows a hint popup in one of two modes, voice or data, with a "never again" checkbox whose state
 * is kept in the TALK shared preferences. setData picks the mode, draws the checkbox from the
 * stored flag and fills the three text rows. A tap on the checkbox or its label runs updateData,
 * which flips the stored flag for the current mode, redraws and then calls the listener's
 * onUpdate. The close and back areas only dismiss.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class CallHintDialog extends Dialog {
	private Context context = null;
	private OnCallHintDialogListener onCallHintDialogListener = null;
	/**
	 * Selects which preference key and which text set are used. It stays false until setData is
	 * called, so an earlier updateData acts on CALL_DATA_HINT.
	 */
	boolean isVoice = false;

	public void setOnCallHintDialogListener(OnCallHintDialogListener onCallHintDialogListener) {
		this.onCallHintDialogListener = onCallHintDialogListener;
	}

	public CallHintDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		setContentView(R.layout.dialog_call_hint);

		this.context = context;

		// The onClick field initializer has already run by this point, just after super returned,
		// so the listener attached here is not null.
		this.ivNeverAgain = (ImageView) findViewById(R.id.iv_never_again);
		this.ivNeverAgain.setOnClickListener(onClick);
		findViewById(R.id.tv_never_again).setOnClickListener(onClick);
		findViewById(R.id.ll_close).setOnClickListener(onClick);
		findViewById(R.id.rl_back).setOnClickListener(onClick);
	}

	public void setData(boolean isVoice) {
		this.isVoice = isVoice;
		SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);

		if (isVoice) {
			// A true flag, also the default when the key is unset, means the hint still shows, so
			// the box is drawn with the unticked _n image; false draws the ticked _p image.
			boolean isVoiceHintView = spf.getBoolean("CALL_VOICE_HINT", true);//true 
			ivNeverAgain.setImageResource(isVoiceHintView ? R.drawable.cm_ico_new_check_box_n : R.drawable.cm_ico_new_check_box_p);

			((TextView) findViewById(R.id.tv_value1)).setText(context.getString(R.string.dial_desc_data_title));
			((TextView) findViewById(R.id.tv_value2)).setText(context.getString(R.string.dial_desc_data_contents));
			((TextView) findViewById(R.id.tv_value3)).setText(context.getString(R.string.dial_desc_data_warn));
		} else {
			boolean isDataHintView = spf.getBoolean("CALL_DATA_HINT", true);//true 
			ivNeverAgain.setImageResource(isDataHintView ? R.drawable.cm_ico_new_check_box_n : R.drawable.cm_ico_new_check_box_p);

			((TextView) findViewById(R.id.tv_value1)).setText(context.getString(R.string.dial_desc_050_title));
			((TextView) findViewById(R.id.tv_value2)).setText(context.getString(R.string.dial_desc_050_contents));
			((TextView) findViewById(R.id.tv_value3)).setText(context.getString(R.string.dial_desc_050_warn));

		}

	}

	private ImageView ivNeverAgain = null;

	/**
	 * Reads the flag for the current mode and stores its negation. For example, an unset
	 * CALL_VOICE_HINT reads true, so the box is drawn ticked and false is stored.
	 */
	public void updateData() {

		SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		if (isVoice) {
			boolean isVoiceHintView = spf.getBoolean("CALL_VOICE_HINT", true);
			ivNeverAgain.setImageResource(isVoiceHintView ? R.drawable.cm_ico_new_check_box_p : R.drawable.cm_ico_new_check_box_n);
			// commit writes synchronously, so the setData read that follows sees the new value.
			spf.edit().putBoolean("CALL_VOICE_HINT", !isVoiceHintView).commit();
		} else {
			boolean isDataHintView = spf.getBoolean("CALL_DATA_HINT", true);
			ivNeverAgain.setImageResource(isDataHintView ? R.drawable.cm_ico_new_check_box_p : R.drawable.cm_ico_new_check_box_n);
			spf.edit().putBoolean("CALL_DATA_HINT", !isDataHintView).commit();
		}

		// Redraws the checkbox from the value just stored and refills the texts for the same mode.
		setData(isVoice);

		if (onCallHintDialogListener != null) {
			onCallHintDialogListener.onUpdate();
		}

	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
			case R.id.ll_close:
				dismiss();
				break;
			case R.id.iv_never_again:
			case R.id.tv_never_again:
				updateData();
				break;
			}
		}
	};

	public interface OnCallHintDialogListener {

		void onUpdate();

	}
}
