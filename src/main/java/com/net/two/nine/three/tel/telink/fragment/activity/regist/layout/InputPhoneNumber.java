/*
 * Drives the phone-number entry step. It prefills the number from saved state or the device and
 * picks two countries (sub and loc) from saved ISO codes, device values or a picker activity. It
 * enables Next only when a number and both countries are present. initView binds the views and
 * applies the selections. onSaveInstanceState reads the edit text and so needs initView first,
 * while loadSaveInstanceState must run before initView so saved values win over device values.
 * Next and Skip taps go to the listener; the country rows open ServiceCountrySelectActivity, and
 * setSubCountry or setLocCountry apply a chosen unique id.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.ServiceCountrySelectActivity;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;

public class InputPhoneNumber {
	public interface InputPhoneNumberClickListener {
		public void onNext();
		public void onSkip();
	}
	/**
	 * Request codes passed to startActivityForResult, letting the result handler tell whether the
	 * sub row or the loc row launched the picker.
	 */
	public static final int RESULT_SUB_COUNTRY_SELECT = 1000;
	public static final int RESULT_LOC_COUNTRY_SELECT = 1001;
	
	private Activity activity  = null ;
	private CountryUtil cUtil = null;
	
	private InputPhoneNumberClickListener inputPhoneNumberClickListener = null;
	
	/**
	 * Current selections; null shows a blank flag with the select-country text and keeps Next
	 * disabled.
	 */
	private CountryItem selectSubCountryItem = null;
	private CountryItem selectLocCountryItem = null;
	
	public InputPhoneNumber(Activity activity, CountryUtil cUtil, InputPhoneNumberClickListener inputPhoneNumberClickListener) {
		this.activity = activity;
		this.cUtil = cUtil;
		this.inputPhoneNumberClickListener = inputPhoneNumberClickListener;
	}

	/**
	 * Saves the ISO code rather than the item, because loadSaveInstanceState looks it up again in
	 * countryISOTable; an empty number is not saved.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(selectLocCountryItem != null) {
			savedInstanceState.putString(SAVE_INPUT_LOC_COUNTRY, selectLocCountryItem.strISOCountryCode);
		}
		if(selectSubCountryItem != null) {
			savedInstanceState.putString(SAVE_INPUT_SUB_COUNTRY, selectSubCountryItem.strISOCountryCode);
		}
		if(!TextUtils.isEmpty(etInputPhoneNumberPhoneNumber.getText().toString())) {
			savedInstanceState.putString(SAVE_INPUT_PHONE_NUMBER, etInputPhoneNumberPhoneNumber.getText().toString());
		}
	}
	
	/**
	 * An absent or empty code leaves the current selection untouched, while an unknown code sets
	 * it to null through the table lookup.
	 */
	public void loadSaveInstanceState(Bundle savedInstanceState) {
		String inputSubCountry = savedInstanceState.getString(SAVE_INPUT_SUB_COUNTRY);
		String inputLocCountry = savedInstanceState.getString(SAVE_INPUT_LOC_COUNTRY);
		if(!TextUtils.isEmpty(inputLocCountry)) {
			selectLocCountryItem = cUtil.countryISOTable.get(inputLocCountry);
		}
		if(!TextUtils.isEmpty(inputSubCountry)) {
			selectSubCountryItem = cUtil.countryISOTable.get(inputSubCountry);
		}
		// Held until initView, which prefers it over the device-reported number.
		saveInputPhoneNumber = savedInstanceState.getString(SAVE_INPUT_PHONE_NUMBER);
	}
	
	private final String SAVE_INPUT_PHONE_NUMBER = "SAVE_INPUT_PHONE_NUMBER";
	private final String SAVE_INPUT_SUB_COUNTRY = "SAVE_INPUT_SUB_COUNTRY";
	private final String SAVE_INPUT_LOC_COUNTRY = "SAVE_INPUT_LOC_COUNTRY";
	
	private LinearLayout llInputPhoneNumber = null;
	private EditText etInputPhoneNumberPhoneNumber = null;
	
	private LinearLayout llInputPhoneNumberSubCountry = null;
	private ImageView ivInputPhoneNumberSubCountryFlag = null;
	private TextView tvInputPhoneNumberSubCountryName = null;
	
	private LinearLayout llInputPhoneNumberLocCountry = null;
	private ImageView ivInputPhoneNumberLocCountryFlag = null;
	private TextView tvInputPhoneNumberLocCountryName = null;
	
	private Button btnInputPhoneNumberNext = null;
	private Button btnInputPhoneNumberSkip = null;
	
	private String saveInputPhoneNumber = null;
	
	public void initView() {
		llInputPhoneNumber = (LinearLayout) activity.findViewById(R.id.ll_input_phone_number);
		
		llInputPhoneNumberSubCountry = (LinearLayout) activity.findViewById(R.id.ll_input_phone_sub_country);
		ivInputPhoneNumberSubCountryFlag = (ImageView) activity.findViewById(R.id.iv_input_phone_sub_country_flag);
		tvInputPhoneNumberSubCountryName = (TextView) activity.findViewById(R.id.tv_input_phone_sub_country_name);
		
		llInputPhoneNumberLocCountry = (LinearLayout) activity.findViewById(R.id.ll_input_phone_loc_country);
		ivInputPhoneNumberLocCountryFlag = (ImageView) activity.findViewById(R.id.iv_input_phone_loc_country_flag);
		tvInputPhoneNumberLocCountryName = (TextView) activity.findViewById(R.id.tv_input_phone_loc_country_name);
		
		etInputPhoneNumberPhoneNumber = (EditText) activity.findViewById(R.id.et_input_phone_phone_number);
		
		btnInputPhoneNumberNext = (Button) activity.findViewById(R.id.btn_input_phone_next);
		btnInputPhoneNumberSkip = (Button) activity.findViewById(R.id.btn_input_phone_skip);

		// 전화번호 출력
		String phoneNumber = DeviceInfoUtil.getPhoneNumber(activity);
		
		// Normalised to empty so the startsWith check below works when the device reports no
		// number.
		if(phoneNumber == null) {
			phoneNumber = "";
		}
		
		if(!TextUtils.isEmpty(saveInputPhoneNumber)) {
			phoneNumber = saveInputPhoneNumber;
		}
		
		// replace removes every '+', not just the leading one. When a country is returned, as many
		// characters as its code has are cut from the front: with a matched code "12", "+1234 5"
		// becomes "1234 5" and then "34 5".
		if(phoneNumber.startsWith("+")) {
			phoneNumber = phoneNumber.replace("+", "");
			
			CountryItem country = cUtil.getCountryFromCountryCode(phoneNumber);
			if(country != null) {
				phoneNumber = phoneNumber.substring(country.strCountryCode.length(), phoneNumber.length()).trim();
			}
		}

		// An empty result leaves the field's existing text in place.
		if(!TextUtils.isEmpty(phoneNumber)) {
			etInputPhoneNumberPhoneNumber.setText(phoneNumber);
		}

		// 국가 출력
		String locCtr = DeviceInfoUtil.getRealCurCtr(activity);
		String subCtr = DeviceInfoUtil.getRealSubCtr(activity);
		
		// Device countries fill a selection only when none was restored, so a restored choice
		// wins.
		if(selectLocCountryItem == null) {
			if(!TextUtils.isEmpty(locCtr)) {
				selectLocCountryItem = cUtil.countryISOTable.get(locCtr);
			}
		}
		if(selectSubCountryItem == null) {
			if(!TextUtils.isEmpty(subCtr)) {
				selectSubCountryItem = cUtil.countryISOTable.get(subCtr);
			}
		}
		View cv;
		// Whether a row can be changed depends on the device-reported code, not on the current
		// selection. Any non-empty code other than DO or PR restyles the row, hides its indicator
		// view and sets no click listener, so the picker cannot be opened from it. An empty code,
		// DO or PR makes the row clickable.
		if(!TextUtils.isEmpty(subCtr) && !subCtr.equals("DO") && !subCtr.equals("PR")) {
			llInputPhoneNumberSubCountry.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			llInputPhoneNumberSubCountry.setGravity(Gravity.BOTTOM);
			cv = activity.findViewById(R.id.v_input_phone_sub_country);
			cv.setVisibility(View.INVISIBLE);
		} else {
			llInputPhoneNumberSubCountry.setOnClickListener(onInputPhoneNumberClickListener);
		}
		// Each setCountryInfo call also re-evaluates the Next button.
		setCountryInfo(selectSubCountryItem, ivInputPhoneNumberSubCountryFlag, tvInputPhoneNumberSubCountryName);
		
		if(!TextUtils.isEmpty(locCtr) && !locCtr.equals("DO") && !locCtr.equals("PR")) {
			llInputPhoneNumberLocCountry.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			llInputPhoneNumberLocCountry.setGravity(Gravity.BOTTOM);
			cv = activity.findViewById(R.id.v_input_phone_loc_country);
			cv.setVisibility(View.INVISIBLE);
		} else {
			llInputPhoneNumberLocCountry.setOnClickListener(onInputPhoneNumberClickListener);
		}
		setCountryInfo(selectLocCountryItem, ivInputPhoneNumberLocCountryFlag, tvInputPhoneNumberLocCountryName);
		
		// The watcher is attached after the prefill, so the setText above does not trigger it;
		// Next's state at this point comes from the setCountryInfo calls.
		etInputPhoneNumberPhoneNumber.addTextChangedListener(inputPhonumberWatcher);
		
		// Skip is always clickable; Next gets its listener only through the activation calls in
		// setCountryInfo and the watcher.
		btnInputPhoneNumberSkip.setOnClickListener(onInputPhoneNumberClickListener);
	}
	
	/**
	 * Does nothing until initView binds the button.
	 */
	public void setSkipVisibility(int visivility) {
		if(btnInputPhoneNumberSkip != null) {
			btnInputPhoneNumberSkip.setVisibility(visivility);
		}
	}
	
	public void setVisibility(int visivility) {
		if(llInputPhoneNumber != null) {
			llInputPhoneNumber.setVisibility(visivility);
		}
	}
	
	/**
	 * Shows the item or a placeholder, then recomputes Next from the number and both selections,
	 * so every change of selection updates the button. Unlike the watcher, this check does not
	 * call StringUtil.checkParameter.
	 */
	private void setCountryInfo(CountryItem item, ImageView ivCountryFlag, TextView tvCountryName) {
		if(item == null) {
			ivCountryFlag.setImageResource(R.drawable.flag_blank);
			tvCountryName.setText(activity.getResources().getString(R.string.cm_select_country));
		} else {
			ivCountryFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			// For example, an item named N with code 12 shows "N( +12 )".
			tvCountryName.setText(String.format("%s( +%s )", item.strCountryName, item.strCountryCode));
		}
		
		if(etInputPhoneNumberPhoneNumber.getText().toString().length() > 0 && selectSubCountryItem != null && selectLocCountryItem != null) {
			// The click listener is passed only on activation; deactivation passes null.
			ViewUtil.activateButtonBackGround(activity, btnInputPhoneNumberNext, null, onInputPhoneNumberClickListener);
		} else {
			ViewUtil.deactivateButtonBackGround(activity, btnInputPhoneNumberNext, null, null);
		}
	}
	
	/**
	 * Looks up by unique id in countryIdTable, not the ISO-keyed table used on restore; an unknown
	 * id clears the selection and disables Next.
	 */
	public void setSubCountry(String strUniqueId) {
		selectSubCountryItem = cUtil.countryIdTable.get(strUniqueId);
		setCountryInfo(selectSubCountryItem, ivInputPhoneNumberSubCountryFlag, tvInputPhoneNumberSubCountryName);
	}
	
	public void setLocCountry(String strUniqueId) {
		selectLocCountryItem = cUtil.countryIdTable.get(strUniqueId);
		setCountryInfo(selectLocCountryItem, ivInputPhoneNumberLocCountryFlag, tvInputPhoneNumberLocCountryName);
	}
	
	/**
	 * Requires initView; returns the raw text, which may be empty.
	 */
	public String getPhoneNumber() {
		return etInputPhoneNumberPhoneNumber.getText().toString();
	}
	
	public CountryItem getSubCountryItem() {
		return selectSubCountryItem;
	}
	
	public CountryItem getLocCountryItem() {
		return selectLocCountryItem;
	}
	
	private TextWatcher inputPhonumberWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit and adds the StringUtil.checkParameter(100, ...) test to the
			// non-empty and both-countries conditions.
			if(s.toString().length() > 0 && selectSubCountryItem != null && selectLocCountryItem != null && StringUtil.checkParameter(100, etInputPhoneNumberPhoneNumber.getText().toString())) {
				ViewUtil.activateButtonBackGround(activity, btnInputPhoneNumberNext, null, onInputPhoneNumberClickListener);
			} else {
				ViewUtil.deactivateButtonBackGround(activity, btnInputPhoneNumberNext, null, null);
			}
		}
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	private View.OnClickListener onInputPhoneNumberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Both rows open the same picker with the same extras; only the request code differs.
			case R.id.ll_input_phone_sub_country:
				Intent countrySelect = new Intent(activity, ServiceCountrySelectActivity.class);
				countrySelect.putExtra("EXTRA_HOME_VISIBLE", false);
				countrySelect.putExtra("IS_RATE", false);
				activity.startActivityForResult(countrySelect, RESULT_SUB_COUNTRY_SELECT);
				break;
			case R.id.ll_input_phone_loc_country:
				countrySelect = new Intent(activity, ServiceCountrySelectActivity.class);
				countrySelect.putExtra("EXTRA_HOME_VISIBLE", false);
				countrySelect.putExtra("IS_RATE", false);
				activity.startActivityForResult(countrySelect, RESULT_LOC_COUNTRY_SELECT);
				break;
			// Next's listener is supplied only through the activateButtonBackGround calls in this
			// class.
			case R.id.btn_input_phone_next:
				if(inputPhoneNumberClickListener != null) {
					inputPhoneNumberClickListener.onNext();
				}
				break;
			case R.id.btn_input_phone_skip:
				if(inputPhoneNumberClickListener != null) {
					inputPhoneNumberClickListener.onSkip();
				}
				break;
			}
		}
	};
}
