/*
 * Dialog built on BaseFillDialog, so it has the untitled transparent window, cancel on outside tap
 * and volume-key handling. It shows three choices in the layout the caller passes and prints a
 * voice price and a data price as text. Each of the three rows only dismisses the dialog, and no
 * choice is passed back.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogCallLogSelect extends BaseFillDialog {
	
	// 돈 변수 ===================================
	private int vPay = 0;
	/**
	 * Together with vPay, holds the prices as plain ints. They are shown with String.valueOf, so
	 * 30 prints as "30", with no separator or decimal part.
	 */
	private int dPay = 0;
	
	private RelativeLayout rlCallModeFree = null;
	private TextView tvCallModeFree = null;
	
	private RelativeLayout rlCallModeVoice = null;
	private TextView tvCallModeVoice = null;
	private TextView tvCallModeVoicePay = null;
	private ImageView ivCallModeVoiceCurrency = null;
	
	private RelativeLayout rlCallModeData = null;
	private TextView tvCallModeData = null;
	private TextView tvCallModeDataPay = null;
	private ImageView ivCallModeDataCurrency = null;
	
	/**
	 * mLayout must contain every id looked up in init, because the base constructor has already
	 * set it as the content that findViewById searches.
	 */
	public DialogCallLogSelect(Context context, int mLayout, int voicePay, int DataPay) {
		super(context, mLayout);
		vPay = voicePay;
		dPay = DataPay;
		
		// Runs after the prices are stored, so the texts show the passed values rather than 0.
		init();
	}
	
	private void init() {
		rlCallModeFree = (RelativeLayout) findViewById(R.id.rl_dialog_call_log_free);
		tvCallModeFree = (TextView) findViewById(R.id.tv_dialog_call_log_free);

		rlCallModeVoice = (RelativeLayout) findViewById(R.id.rl_dialog_call_log_voice);
		tvCallModeVoice = (TextView) findViewById(R.id.tv_dialog_call_log_voice);
		tvCallModeVoicePay = (TextView) findViewById(R.id.tv_dialog_call_log_voice_pay);
		ivCallModeVoiceCurrency = (ImageView) findViewById(R.id.iv_dialog_call_log_voice_currency);

		rlCallModeData = (RelativeLayout) findViewById(R.id.rl_dialog_call_log_data);
		tvCallModeData = (TextView) findViewById(R.id.tv_dialog_call_log_data);
		tvCallModeDataPay = (TextView) findViewById(R.id.tv_dialog_call_log_data_pay);
		ivCallModeDataCurrency = (ImageView) findViewById(R.id.iv_dialog_call_log_data_currency);

		tvCallModeVoicePay.setText(String.valueOf(vPay));
		tvCallModeDataPay.setText(String.valueOf(dPay));

		// The listener field was initialised before this constructor body ran, so the listener
		// attached here is not null.
		rlCallModeFree.setOnClickListener(onClickListener);
		rlCallModeVoice.setOnClickListener(onClickListener);
		rlCallModeData.setOnClickListener(onClickListener);
	}
	
	//========== 클릭 리스너 ============================================
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three rows are handled alike, each by dismissing the dialog.
			switch (v.getId()) {
			case R.id.rl_dialog_call_log_free:
				dismiss();
				break;
			case R.id.rl_dialog_call_log_voice:
				dismiss();
				break;
			case R.id.rl_dialog_call_log_data:
				dismiss();
				break;
			}
		}

	};

}
