/*
 * Rate information dialog that shows voice and data rates for land, mobile and IP calls, plus
 * links to usage history, credit purchase and rate comparison. The constructor calls init, which
 * binds the views, underlines the three link texts and wires the clicks. The caller then fills in
 * the rates through setRateText, which also decides whether the IP rows and the country- and
 * language-specific notes are shown. Each link calls the CallFragment given at construction and
 * then closes the dialog, as the OK button does.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.CallFragment;

public class DialogDialRate extends Dialog implements View.OnClickListener{
	private TextView tvIpTitle, tvVoiceLand, tvVoiceMobile, tvVoiceIP,tvDataLand,tvDataMobile,tvDataIP,tvTerms;
	private TextView tvCharge,tvCompare, tvTalinkCallDesc, tv050CallDesc;
	private View vIpTitleDev, vVoiceIPDev, vDataIPDev, vJaLangDesc;
	private LinearLayout llOtherDesc, llJaLangDesc;
	private RelativeLayout rlDataIp;

	private Button btnOk;

	private Context context;
	/**
	 * May be null; the link clicks then only dismiss the dialog.
	 */
	private CallFragment callFragment;

	public DialogDialRate(Context context, CallFragment callFragment) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;
		this.callFragment = callFragment;
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_dial_rate);

		init();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.btn_ok:
				dismiss();
				break;
			case R.id.tv_dial_rate_dlg_term:
				// 이용명세
				if (callFragment != null) {
					callFragment.showHistory();
				}
				dismiss();
				break;
			case R.id.tv_dial_rate_dlg_charge:
				// 충전하기
				if (callFragment != null) {
					callFragment.buyCredit();
				}
				dismiss();
				break;
			case R.id.tv_dial_rate_dlg_compare:
				// 타회사 비교
				if (callFragment != null) {
					callFragment.startRate();
				}
				dismiss();
				break;
		}
	}
	
	/**
	 * The land and mobile rates, and any non-empty IP rates, are HTML rendered with Html.fromHtml;
	 * uniqueId must be non-null because equals is called on it, and curLoc is not read.
	 */
	public void setRateText(String uniqueId, String curLoc, String vLand, String vMobile, String vIp
			, String dLand, String dMobile, String dIp) {
		
		// The IP title, separators and data IP row are hidden only when both IP rates are empty;
		// if just one is empty, the rows stay and that cell shows a dash.
		if(TextUtils.isEmpty(vIp) && TextUtils.isEmpty(dIp)){
			tvIpTitle.setVisibility(View.GONE);
			vIpTitleDev.setVisibility(View.GONE);
			tvVoiceIP.setVisibility(View.GONE);
			vVoiceIPDev.setVisibility(View.GONE);
			rlDataIp.setVisibility(View.GONE);
			tvDataIP.setVisibility(View.GONE);
			vDataIPDev.setVisibility(View.GONE);
		} else {
			tvIpTitle.setVisibility(View.VISIBLE);
			vIpTitleDev.setVisibility(View.VISIBLE);
			tvVoiceIP.setVisibility(View.VISIBLE);
			vVoiceIPDev.setVisibility(View.VISIBLE);
			rlDataIp.setVisibility(View.VISIBLE);
			tvDataIP.setVisibility(View.VISIBLE);
			vDataIPDev.setVisibility(View.VISIBLE);
		}

		tvVoiceLand.setText(Html.fromHtml(vLand));
		tvVoiceMobile.setText(Html.fromHtml(vMobile));
		tvDataLand.setText(Html.fromHtml(dLand));
		tvDataMobile.setText(Html.fromHtml(dMobile));
		// For example, an empty vIp with a non-empty dIp keeps the IP rows visible and shows "-"
		// for voice IP.
		if(TextUtils.isEmpty(vIp))
			tvVoiceIP.setText("-");
		else
			tvVoiceIP.setText(Html.fromHtml(vIp));
		if(TextUtils.isEmpty(dIp))
			tvDataIP.setText("-");
		else
			tvDataIP.setText(Html.fromHtml(dIp));

		// The two call descriptions are shown only for uniqueId "JPN" and hidden for any other
		// value, so calling this method again resets them.
		if(uniqueId.equals("JPN")){
			tvTalinkCallDesc.setVisibility(View.VISIBLE);
			tv050CallDesc.setVisibility(View.VISIBLE);
		} else {
			tvTalinkCallDesc.setVisibility(View.GONE);
			tv050CallDesc.setVisibility(View.GONE);
		}

		// The language setting is read from the private "COMMON" preferences, and "LT0001" is used
		// when none is stored.
		SharedPreferences settings = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
		String curLocLan = settings.getString("LANGUAGE", "LT0001");

		// The extra note and its separator are shown only when the language is "LT0003" and
		// uniqueId is "JPN"; in every other case both are hidden.
		if(curLocLan.equals("LT0003") && uniqueId.equals("JPN")) {
			vJaLangDesc.setVisibility(View.VISIBLE);
			llJaLangDesc.setVisibility(View.VISIBLE);
		} else {
			vJaLangDesc.setVisibility(View.GONE);
			llJaLangDesc.setVisibility(View.GONE);
		}
	}
	
	private void init(){

		tvIpTitle = (TextView) findViewById(R.id.tv_dial_rate_dlg_ip_title);
		vIpTitleDev = findViewById(R.id.v_dial_rate_dlg_ip_title_dev);
		tvVoiceLand = (TextView) findViewById(R.id.tv_dial_rate_dlg_land_voice);
		tvVoiceMobile = (TextView) findViewById(R.id.tv_dial_rate_dlg_mobile_voice);
		tvVoiceIP = (TextView) findViewById(R.id.tv_dial_rate_dlg_ip_voice);
		vVoiceIPDev = findViewById(R.id.v_dial_rate_dlg_ip_voice_dev);

		tvDataLand = (TextView) findViewById(R.id.tv_dial_rate_dlg_land_data);
		tvDataMobile = (TextView) findViewById(R.id.tv_dial_rate_dlg_mobile_data);
		rlDataIp = (RelativeLayout) findViewById(R.id.rl_dial_rate_dlg_ip_data);
		tvDataIP = (TextView) findViewById(R.id.tv_dial_rate_dlg_ip_data);
		vDataIPDev = findViewById(R.id.v_dial_rate_dlg_ip_data_dev);

		llOtherDesc = (LinearLayout) findViewById(R.id.ll_dial_rate_dlg_explain);
		tvTalinkCallDesc = (TextView) findViewById(R.id.tv_dial_rate_telink_call_jp_to_jp_desc);
		tv050CallDesc = (TextView) findViewById(R.id.tv_dial_rate_050_call_jp_to_jp_desc);

		vJaLangDesc = findViewById(R.id.v_dial_rate_ja_lang_desc);
		llJaLangDesc = (LinearLayout) findViewById(R.id.ll_dial_rate_ja_lang_desc);

		btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		tvTerms = (TextView) findViewById(R.id.tv_dial_rate_dlg_term);
		tvCharge = (TextView) findViewById(R.id.tv_dial_rate_dlg_charge);
		tvCompare = (TextView) findViewById(R.id.tv_dial_rate_dlg_compare);

		// Each link text is wrapped in <u> tags, so Html.fromHtml renders it underlined.
		tvTerms.setText(Html.fromHtml(String.format("<u>%s</u>", context.getString(R.string.cm_dial_history))));
		tvCharge.setText(Html.fromHtml(String.format("<u>%s</u>", context.getString(R.string.cm_buy_credit))));
		tvCompare.setText(Html.fromHtml(String.format("<u>%s</u>", context.getString(R.string.callmode_compare))));

		// Clicks on these three texts go to onClick, which maps them to showHistory, buyCredit and
		// startRate.
		tvTerms.setOnClickListener(this);
		tvCharge.setOnClickListener(this);
		tvCompare.setOnClickListener(this);
	}
}
