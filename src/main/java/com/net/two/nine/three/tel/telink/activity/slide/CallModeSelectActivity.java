/*
 * Lets the user choose between a voice and a data call mode in two steps: first a page with both
 * options, then a detail page with Cancel and Apply. Tapping an option fills the detail page with
 * text chosen in init from the device's country code (KR, JP or any other). Apply saves a mode
 * string under "LAST_CALL_MODE" in the "GLOBAL" preferences and returns RESULT_OK with the unique
 * id. The unique id, payment id and voice mode string come from the intent and are kept across
 * recreation through the saved instance state. iPage and setPage decide which page is visible, and
 * the back key returns from the detail page to the options.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

public class CallModeSelectActivity extends BaseFragmentActivity implements OnClickListener
{
	public static final String INTENT_UNIQUE_ID = "UNIQUE_ID";
	public static final String INTENT_PAYMENT_ID = "PAYMENT_ID";
	/**
	 * The extra under this key supplies the mode string that is saved when voice is applied.
	 */
	public static final String INTENT_VOICE_MODE_GONE = "VOICE_MODE_GONE";
	

	public static final String SELECTED_CALL_MODE = "SELECTED_CM";

	private LinearLayout llStep1, llVoice, llData;
	private LinearLayout llStep2, llBottom;

	private TextView tvTitleExpant, tvTitleDesc;
	private TextView tvVoiceExp, tvVoiceRate;
	private TextView tvDataExp, tvDataRate;
	private ImageView ivIcon;
	private TextView tvDetailExplain, tvDetailBilling;

	private Button btnCancel, btnApply;

	/**
	 * 0 shows the option page and 1 shows the detail page; setPage handles only these two values.
	 */
	private int iPage = 0;
	private final int CALL_MODE_VOICE = 1;
	private final int CALL_MODE_DATA  = 4;

	/**
	 * Set by the option tap and read by Apply; it starts as voice.
	 */
	private int callMode = CALL_MODE_VOICE;
	private String strVoiceCallType = "";
	
	private String strUniqueId;
	private String strPaymentId;

	private final int RESULT_COUNTRY_SELECT = 1000;

	/**
	 * Used only as the format argument of the KR voice detail text.
	 */
	private final String FREE_COUNTRY_KOR = "91";
	private final String FREE_COUNTRY_JAP = "94";

	/**
	 * These four strings are filled once in init from the country code and copied into the detail
	 * views when an option is tapped.
	 */
	private String strVoiceDetail = "";
	private String strVoiceRate = "";

	private String strDataDetail = "";
	private String strDataRate = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fresh start reads the intent extras and a recreation reads the saved bundle; iPage and
		// callMode are not saved, so a recreated screen opens on the option page with voice
		// selected.
		if(savedInstanceState == null)
		{
			getIntentValue();
		}
		else
		{
			loadSaveInstanceState(savedInstanceState);
		}

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_call_mode_select);

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_usage), titleListener);

		init();
		// Runs after init because it changes the visibility of views that init looks up.
		setPage();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getIntentValue()
	{
		strUniqueId = getIntent().getStringExtra(INTENT_UNIQUE_ID);
		strPaymentId = getIntent().getStringExtra(INTENT_PAYMENT_ID);
		strVoiceCallType = getIntent().getStringExtra(INTENT_VOICE_MODE_GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString(INTENT_UNIQUE_ID, strUniqueId);
		savedInstanceState.putString(INTENT_PAYMENT_ID, strPaymentId);
		savedInstanceState.putString(INTENT_VOICE_MODE_GONE,strVoiceCallType);

	}

	private void loadSaveInstanceState(Bundle savedInstanceState)
	{
		strUniqueId = savedInstanceState.getString(INTENT_UNIQUE_ID);
		strPaymentId = savedInstanceState.getString(INTENT_PAYMENT_ID);
		strVoiceCallType = savedInstanceState.getString(INTENT_VOICE_MODE_GONE);
		
	}

	private OnClickListener titleListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ll_cm_title_bar_left:
					finish();
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_call_mode_select_title_expent:
				// Toggles the description and switches the header text between its expand and
				// collapse wording.
				if(tvTitleDesc.getVisibility() == View.VISIBLE)
				{
					tvTitleDesc.setVisibility(View.GONE);
					tvTitleExpant.setText(getString(R.string.dial_desc_roaming_contents_expand));
				}
				else
				{
					tvTitleDesc.setVisibility(View.VISIBLE);
					tvTitleExpant.setText(getString(R.string.dial_desc_roaming_contents_collapse));
				}

				break;

			case R.id.ll_call_mode_select_voice:
				ivIcon.setImageResource(R.drawable.cm_ico_call_mode_voice);
				tvDetailExplain.setText(strVoiceDetail);
				tvDetailBilling.setText(strVoiceRate);
				callMode = CALL_MODE_VOICE;
				iPage = 1;
				setPage();
				break;

			case R.id.ll_call_mode_select_data:
				ivIcon.setImageResource(R.drawable.cm_ico_call_mode_data);
				tvDetailExplain.setText(strDataDetail);
				tvDetailBilling.setText(strDataRate);
				callMode = CALL_MODE_DATA;
				iPage = 1;
				setPage();
				break;

			// Cancel goes back to the option page without closing the screen.
			case R.id.btn_common_bottom_left:
				iPage = 0;
				setPage();
				break;

			case R.id.btn_common_bottom_right:
				Intent result = new Intent();

				SharedPreferences spf = getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
	
				// "CMT1002" is what gets saved for data; voice saves strVoiceCallType instead,
				// which is null when the intent had no such extra.
				String strCallMode = "CMT1002";
				if(callMode == CALL_MODE_VOICE)
				{
					strCallMode = strVoiceCallType;
				}
				
				// Committed before finish, so the saved mode is in place when the caller gets the
				// result.
				spf.edit().putString("LAST_CALL_MODE", strCallMode).commit();

				// Only the unique id is returned; the chosen mode reaches the caller through the
				// preferences.
				result.putExtra("RESULT_EXTRA_UNIQUE_ID", strUniqueId);

				setResult(RESULT_OK, result);
				finish();
				break;

			default:
				break;
		}
	}
	
							   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		// Only the first back press is handled here, because key repeats have a repeat count above
		// zero.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if(iPage != 0)
			{
				iPage = 0;
				setPage();
				result = true;
			}
		}
		
		// Back on the option page, and every other key, is left to the base class.
		if(result != true)
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}

	private void init()
	{
		llStep1 = (LinearLayout)findViewById(R.id.ll_call_mode_select_step_1);
		tvTitleExpant = (TextView)findViewById(R.id.tv_call_mode_select_title_expent);
		tvTitleDesc = (TextView)findViewById(R.id.tv_call_mode_select_title_desc);
		llVoice = (LinearLayout)findViewById(R.id.ll_call_mode_select_voice);
		tvVoiceExp = (TextView)findViewById(R.id.tv_call_mode_select_voice_exp);
		tvVoiceRate = (TextView)findViewById(R.id.tv_call_mode_select_voice_rate);
		llData = (LinearLayout)findViewById(R.id.ll_call_mode_select_data);
		tvDataExp = (TextView)findViewById(R.id.tv_call_mode_select_data_exp);
		tvDataRate = (TextView)findViewById(R.id.tv_call_mode_select_data_rate);

		llStep2 = (LinearLayout)findViewById(R.id.ll_call_mode_select_step_2);
		ivIcon = (ImageView)findViewById(R.id.iv_call_mode_select_detail_icon);
		tvDetailExplain = (TextView)findViewById(R.id.tv_call_mode_select_detail_explain);
		tvDetailBilling = (TextView)findViewById(R.id.tv_call_mode_select_detail_billing);

		llBottom = (LinearLayout)findViewById(R.id.ll_common_bottom);
		btnCancel = (Button)findViewById(R.id.btn_common_bottom_left);
		btnApply = (Button)findViewById(R.id.btn_common_bottom_right);

		tvTitleDesc.setText(Html.fromHtml(getString(R.string.call_setting_manual_top_desc)));
		tvTitleDesc.setVisibility(View.GONE);

		btnCancel.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		tvTitleExpant.setOnClickListener(this);
		llVoice.setOnClickListener(this);
		llData.setOnClickListener(this);

		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnApply.setText(getString(R.string.cm_ok_btn));

		// Falls back to "ADVANCE" when neither the intent nor the saved state supplied a payment
		// id.
		if(strPaymentId == null)
			strPaymentId = "ADVANCE";

		String curLoc = DeviceInfoUtil.getLocCtr(this);

		// A null country code becomes empty, so it selects the world texts, just like any code
		// other than KR or JP.
		if (curLoc == null)
		{
			curLoc = "";
		}

		if (curLoc.equals("KR"))
		{
			strVoiceDetail = String.format(getString(R.string.use_kor_3), FREE_COUNTRY_KOR);
			strVoiceRate = getString(R.string.use_kor_4);
			
			strDataDetail = getString(R.string.use_kor_7);
			strDataRate = getString(R.string.use_kor_8);
		}
		else if(curLoc.equals("JP"))
		{
			strVoiceDetail = getString(R.string.use_jap_3);
			strVoiceRate = getString(R.string.use_jap_4);
			
			strDataDetail = getString(R.string.use_jap_7);
			strDataRate = getString(R.string.use_jap_8);
		}
		else
		{
			strVoiceDetail = getString(R.string.use_world_3);
			strVoiceRate = getString(R.string.use_world_4);
			
			strDataDetail = getString(R.string.use_world_7);
			strDataRate = getString(R.string.use_world_8);
		}

	}

	private void setPage()
	{
		switch(iPage)
		{
			case 0:
				llStep1.setVisibility(View.VISIBLE);
				llStep2.setVisibility(View.GONE);
				llBottom.setVisibility(View.GONE);
				break;

			case 1:
				llStep1.setVisibility(View.GONE);
				llStep2.setVisibility(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// For request 1000, a successful result replaces the unique id with "COUNTRY_ID", and
		// Apply later returns that value.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case RESULT_COUNTRY_SELECT:
					strUniqueId = data.getStringExtra("COUNTRY_ID");
					break;

				default:
					break;
			}
		}
	}
}
