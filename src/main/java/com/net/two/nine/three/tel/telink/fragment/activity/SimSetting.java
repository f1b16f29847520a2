/*
 * Lets the user view and pick two countries, one for the SIM and one for the current location.
 * init fills both rows from the device's country codes through cUtil.countryISOTable. Tapping a
 * row opens CountrySelectActivity with a request code specific to that row. onActivityResult looks
 * up the returned COUNTRY_ID in cUtil.countryIdTable and updates the matching field and row.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CountrySelectActivity;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

public class SimSetting extends BaseFragmentActivity implements View.OnClickListener {

	private LinearLayout	llSimCountry;
	private ImageView		ivSimCountryFlag;
	private TextView		tvSimCountryName;
	
	private LinearLayout	llCurrentCountry;
	private ImageView		ivCurrentCountryFlag;
	private TextView		tvCurrentCountryName;
	
	private Button			btnDone;

	/**
	 * Stays null when the device code is missing or is not in the table, and the row then keeps
	 * its layout default.
	 */
	private CountryItem	simCountry		= null;
	private CountryItem currentLocation	= null;
	
	/**
	 * These request codes are how onActivityResult tells which row started the picker.
	 */
	private final int RESULT_SIM_COUNTRY_SELECT = 1000;
	private final int RESULT_CURRENT_LOCATION_SELECT = 1001;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 액션바 사용하지 않음
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sim_setting);

        init();
	}
	
	private void init() {
		llSimCountry		= (LinearLayout)findViewById(R.id.ll_sim_setting_sim);
		ivSimCountryFlag	= (ImageView)findViewById(R.id.iv_sim_setting_sim_flag);
		tvSimCountryName	= (TextView)findViewById(R.id.tv_sim_setting_sim_name);
		
		llCurrentCountry	= (LinearLayout)findViewById(R.id.ll_sim_setting_current);
		ivCurrentCountryFlag= (ImageView)findViewById(R.id.iv_sim_setting_current_flag);
		tvCurrentCountryName= (TextView)findViewById(R.id.tv_sim_setting_current_name);
		
		btnDone				= (Button)findViewById(R.id.btn_sim_setting_done);
		
		llSimCountry.setOnClickListener(this);
		llCurrentCountry.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		// get SIM Country
		String sub = DeviceInfoUtil.getSubCtr(this);
		// Null and empty codes skip the lookup, and the table may still return null for an unknown
		// code.
		if(null != sub && !sub.equals("")) {
			simCountry = cUtil.countryISOTable.get(sub);
		} // Current Location
		String cur = DeviceInfoUtil.getLocCtr(this);
		if(null != cur && !cur.equals("")) {
			currentLocation = cUtil.countryISOTable.get(cur);
		}
		
		setSimCountryInfo(simCountry);
		setCurrentLocationInfo(currentLocation);
	}

	@Override
	public void onClick(View v) {
		Intent countrySelect;
		switch (v.getId()) {
		case R.id.ll_sim_setting_sim:
			countrySelect = new Intent(this, CountrySelectActivity.class);
			// Both rows send the same extras, so only the request code tells their results apart.
			countrySelect.putExtra("EXTRA_HOME_VISIBLE", false);
			countrySelect.putExtra("IS_RATE", false);
			startActivityForResult(countrySelect, RESULT_SIM_COUNTRY_SELECT);
			break;
			
		case R.id.ll_sim_setting_current:
			countrySelect = new Intent(this, CountrySelectActivity.class);
			countrySelect.putExtra("EXTRA_HOME_VISIBLE", false);
			countrySelect.putExtra("IS_RATE", false);
			startActivityForResult(countrySelect, RESULT_CURRENT_LOCATION_SELECT);
			break;
			
		case R.id.btn_sim_setting_done:
			if (simCountry != null && currentLocation == null) {
			}
			break;
		}
	}
	
	/**
	 * A null item leaves the row unchanged. A country whose code field is "44" is shown as its
	 * name followed by "( +44 )".
	 */
	private void setSimCountryInfo(CountryItem item) {
		if(item != null) {
			ivSimCountryFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			tvSimCountryName.setText(String.format("%s( +%s )", item.strCountryName, item.strCountryCode));
		}
	}
	
	private void setCurrentLocationInfo(CountryItem item) {
		if(null != item) {
			ivCurrentCountryFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			tvCurrentCountryName.setText(
					String.format("%s( +%s )", item.strCountryName, item.strCountryCode));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String strUniqueId;
		
		// Cancelled or failed results are ignored. On RESULT_OK, data is read without a null
		// check.
		if(Activity.RESULT_OK == resultCode)  {
			switch (requestCode) {
				case RESULT_SIM_COUNTRY_SELECT:
					strUniqueId = data.getStringExtra("COUNTRY_ID");
					// An id missing from the table sets the field to null, but setSimCountryInfo
					// skips null, so the row still shows the previous country.
					simCountry = cUtil.countryIdTable.get(strUniqueId);
					setSimCountryInfo(simCountry);
					break;
				case RESULT_CURRENT_LOCATION_SELECT:
					strUniqueId = data.getStringExtra("COUNTRY_ID");
					// Same behavior as the SIM branch: an unknown id clears currentLocation but
					// leaves the previous country shown on screen.
					currentLocation = cUtil.countryIdTable.get(strUniqueId);
					setCurrentLocationInfo(currentLocation);
					break;
			}
		}
	}
}
