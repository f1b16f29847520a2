/*
 * Lets the user pick one of four display languages (English, Chinese, Japanese or Korean) and
 * saves the choice as a language code in the "COMMON" preferences under "LANGUAGE". init finds the
 * views, reads the stored code with the Korean code as default, and passes it to setLanguageUI.
 * setLanguageUI records the pending code and checks one box. Row taps change only that pending
 * code. Only the OK button writes it: the code is saved only when it differs from the stored one,
 * and a change also resets "EMOTICON_VERSION" in the "TALK" preferences and sets RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;

/**
 * Language setting
 *
 */
public class LanguageSelectActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 1 : Korea, 2 : America, 3 : Japan, 4 : China, 5 : Portuguese, 6 : Spain,
	 * 7: France, 8 : Russia
	 */
	public final static String
			LANGUAGE_KOREAN = "LT0001",
			LANGUAGE_ENGLISH = "LT0002",
			LANGUAGE_JAPAN = "LT0003",
			LANGUAGE_CHINA = "LT0004",
			LANGUAGE_PORTUGAL = "LT0005",
			LANGUAGE_SPAIN = "LT0006",
			LANGUAGE_FRANCE = "LT0007",
			LANGUAGE_RUSSIA = "LT0008",
			LANGUAGE_ARABIC = "LT0011",
			LANGUAGE_HINDI = "LT0010",
			LANGUAGE_VIETNAM = "LT0009",
			LANGUAGE_GERMAN= "LT0012",
			LANGUAGE_TURKISH= "LT0013",
			LANGUAGE_ITALIAN="LT0014",
			LANGUAGE_THAI="LT0015",
			LANGUAGE_BENGALI="LT0016";
	/**
	 * Two-letter language tags named to match the LANGUAGE_ codes; nothing in this class maps one
	 * set to the other.
	 */
	public final static String
			LOCALE_KOREAN		= "ko",
			LOCALE_ENGLISH		= "en",
			LOCALE_JAPAN			= "ja",
			LOCALE_CHINA			= "zh",
			LOCALE_PORTUGAL		= "pt",
			LOCALE_SPAIN			= "es",
			LOCALE_FRANCE		= "fr",
			LOCALE_RUSSIA		= "ru",
			LOCALE_ARABIC		= "ar",
			LOCALE_HINDI= "hi",
			LOCALE_VIETNAM= "vi",
			LOCALE_GERMAN= "de",
			LOCALE_TURKISH= "tr",
			LOCALE_ITALIAN="it",
			LOCALE_THAI="th",
			LOCALE_BENGALI="bn";

	private Button btnCancel;
	private Button btnApply;
	private LinearLayout llEnglish;
	private ImageView ivEnglishCheck;
	private LinearLayout llChina;
	private ImageView ivChinaCheck;
	private LinearLayout llJapan;
	private ImageView ivJapanCheck;
	private LinearLayout llKorea;
	private ImageView ivKoreaCheck;

	/**
	 * The pending choice, changed by taps and written to preferences only when OK is pressed.
	 */
	private String strSelectedLanguage;

	/**
	 * Both are assigned in init, so any OK tap relies on init having run in onCreate.
	 */
	private SharedPreferences.Editor app_edit = null;
	private SharedPreferences app_pref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(7);
		setContentView(R.layout.activity_language_select);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
				getString(R.string.cm_language_set), this);
		// init must follow setContentView because it looks up views in the inflated layout.
		this.init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each language has a row and a check image that share a case, so tapping either one
		// selects the same code.
		switch (v.getId()) {
			// title menu
			case R.id.ll_cm_title_bar_left:
				this.finish();
				break;
			case R.id.ll_language_select_english:
			case R.id.iv_language_select_english:
				this.setLanguageUI(LANGUAGE_ENGLISH);
				break;
			case R.id.ll_language_select_china:
			case R.id.iv_language_select_china:
				this.setLanguageUI(LANGUAGE_CHINA);
				break;
			case R.id.ll_language_select_japan:
			case R.id.iv_language_select_japan:
				this.setLanguageUI(LANGUAGE_JAPAN);
				break;
			case R.id.ll_language_select_korea:
			case R.id.iv_language_select_korea:
				this.setLanguageUI(LANGUAGE_KOREAN);
				break;
			case R.id.btn_common_bottom_left: // Cancel button
				this.finish();
				break;
			case R.id.btn_common_bottom_right: // OK button
				// The default here matches the one in init. With nothing stored, choosing Korean
				// therefore counts as no change: nothing is written and the activity finishes
				// without setResult, which gives the caller RESULT_CANCELED.
				if (!app_pref.getString("LANGUAGE", LANGUAGE_KOREAN).equals(strSelectedLanguage)) {
					app_edit.putString("LANGUAGE", strSelectedLanguage);
					app_edit.commit();
					SharedPreferences spfTalk = getSharedPreferences("TALK", MODE_PRIVATE);
					// Any language change forces the stored emoticon version to "0".
					spfTalk.edit().putString("EMOTICON_VERSION", "0") .commit();
					setResult(RESULT_OK, new Intent());
				}
				this.finish();
				break;
		}
	}

	private void init() {
		this.llEnglish = (LinearLayout) findViewById(R.id.ll_language_select_english);
		this.ivEnglishCheck = (ImageView) findViewById(R.id.iv_language_select_english);
		this.llChina = (LinearLayout) findViewById(R.id.ll_language_select_china);
		this.ivChinaCheck = (ImageView) findViewById(R.id.iv_language_select_china);
		this.llJapan = (LinearLayout) findViewById(R.id.ll_language_select_japan);
		this.ivJapanCheck = (ImageView) findViewById(R.id.iv_language_select_japan);
		this.llKorea = (LinearLayout) findViewById(R.id.ll_language_select_korea);
		this.ivKoreaCheck = (ImageView) findViewById(R.id.iv_language_select_korea);

		this.btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		this.btnApply = (Button) findViewById(R.id.btn_common_bottom_right);

		this.llEnglish.setOnClickListener(this);
		this.ivEnglishCheck.setOnClickListener(this);
		this.llChina.setOnClickListener(this);
		this.ivChinaCheck.setOnClickListener(this);
		this.llJapan.setOnClickListener(this);
		this.ivJapanCheck.setOnClickListener(this);
		this.llKorea.setOnClickListener(this);
		this.ivKoreaCheck.setOnClickListener(this);

		this.btnCancel.setOnClickListener(this);
		this.btnApply.setOnClickListener(this);

		app_pref = getSharedPreferences("COMMON", MODE_PRIVATE);
		app_edit = app_pref.edit();

		// Before any language has been saved, the screen opens with Korean checked.
		this.strSelectedLanguage = app_pref.getString("LANGUAGE", LANGUAGE_KOREAN);
		this.setLanguageUI(this.strSelectedLanguage);

		// show bottom button text
		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnApply.setText(getString(R.string.cm_apply_btn));
	}

	/**
	 * All four boxes are cleared before one is checked. A stored code outside the four, such as
	 * LT0005, leaves every box unchecked but stays pending, so OK with no tap writes nothing.
	 */
	private void setLanguageUI(String languageCode) {
		this.strSelectedLanguage = languageCode;
		this.ivEnglishCheck.setImageResource(R.drawable.check_box_off);
		this.ivChinaCheck.setImageResource(R.drawable.check_box_off);
		this.ivJapanCheck.setImageResource(R.drawable.check_box_off);
		this.ivKoreaCheck.setImageResource(R.drawable.check_box_off);
		if (languageCode.equals(LANGUAGE_ENGLISH)) {
			this.ivEnglishCheck.setImageResource(R.drawable.check_box_on);
		} else if (languageCode.equals(LANGUAGE_CHINA)) {
			this.ivChinaCheck.setImageResource(R.drawable.check_box_on);
		} else if (languageCode.equals(LANGUAGE_JAPAN)) {
			this.ivJapanCheck.setImageResource(R.drawable.check_box_on);
		} else if (languageCode.equals(LANGUAGE_KOREAN)) {
			this.ivKoreaCheck.setImageResource(R.drawable.check_box_on);
		}
	}
}
