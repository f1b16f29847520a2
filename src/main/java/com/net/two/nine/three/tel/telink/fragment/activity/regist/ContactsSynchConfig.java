/*
 * Lets the user pick the country used for contacts before phone-number registration: a saved
 * country, a SIM country, or any other country chosen in CountrySelectActivity. onCreate calls
 * init, which looks up both codes in cUtil's ISO table, fills in the flags and names, and picks
 * the starting choice; setRadioUI then draws the radios. iSelected and selectedCountry are the
 * shared state, and every click and picker result changes them together and then redraws the
 * radios. Confirming stores the chosen ISO code in preferences and moves on to ChangePhoneNumber.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CountrySelectActivity;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

public class ContactsSynchConfig extends BaseFragmentActivity implements View.OnClickListener
{

	// ラジオボタンの選択状態変化用
	private ImageView ivSavedCountryRadio;		// 保存値の国Radio
	private ImageView ivSimCountryRadio;		// SIMの国Radio
	private ImageView ivOtherCountryRadio;		// 他の国Radio
	// 国名表示用View
	private TextView tvSavedCountryName;		// 保存値の国名
	private TextView tvSimCountryName;			// SIMの国名
	private TextView tvOtherCountryName;		// 他の国の国名
	private ImageView ivSavedCountryFlag;		// 保存値の国旗
	private ImageView ivSimCountryFlag;			// SIMの国旗
	private ImageView ivOtherCountryFlag;		// 他の国の国旗
	//ContactsSynchConfig選択国とOtherCountry選択国の表示切り替え用View
	private LinearLayout llSavedCountry;
	private LinearLayout llSimCountry;
	private LinearLayout llOtherCountry;
	private LinearLayout llSelectCountry;

	/**
	 * Holds SAVED_COUNTRY, SIM_COUNTRY or OTHER_COUNTRY and only decides which radio icon
	 * setRadioUI shows; the country actually submitted is selectedCountry, which can stay null
	 * even while this is OTHER_COUNTRY.
	 */
	private int iSelected = 0;				// 選択されている国 0ー保存値の国
	private CountryItem savedCountry = null;	// 保存値の国
	private CountryItem simCountry = null;		// SIMの国
	private CountryItem otherCountry = null;	// 他の国
	/**
	 * Null until a country is resolved or picked; while it is null the OK button does nothing.
	 */
	private CountryItem selectedCountry = null;	// 選択国

	/**
	 * Request code passed to startActivityForResult for the country picker and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_COUNTRY_SELECT = 1000;
	/**
	 * Values for iSelected; setRadioUI switches on them, so a new option needs a case there as
	 * well.
	 */
	private static final int SAVED_COUNTRY = 0;
	private static final int SIM_COUNTRY = 1;
	private static final int OTHER_COUNTRY = 2;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contacts_synch_config);
		init();
		// init must run first because it sets iSelected, which setRadioUI reads.
		setRadioUI();
	}
	@Override
	public void onResume()
	{
		super.onResume();

	}
	/*****************************
	 * 初期化操作
	 ****************************/
	private void init()
	{
		//========国ー選択表示========
		llSavedCountry = (LinearLayout)findViewById(R.id.ll_contacts_synch_country_saved);
		ivSavedCountryRadio = (ImageView)findViewById(R.id.iv_contacts_synch_country_saved_radio);
		ivSavedCountryFlag = (ImageView)findViewById(R.id.iv_contacts_synch_country_saved_flag);
		tvSavedCountryName = (TextView)findViewById(R.id.tv_contacts_synch_country_saved_name);
		llSimCountry = (LinearLayout)findViewById(R.id.ll_contacts_synch_country_sim);
		ivSimCountryRadio = (ImageView)findViewById(R.id.iv_contacts_synch_country_sim_radio);
		ivSimCountryFlag = (ImageView)findViewById(R.id.iv_contacts_synch_country_sim_flag);
		tvSimCountryName = (TextView)findViewById(R.id.tv_contacts_synch_country_sim_name);
		llOtherCountry = (LinearLayout)findViewById(R.id.ll_contacts_synch_country_other);
		ivOtherCountryRadio = (ImageView)findViewById(R.id.iv_contacts_synch_country_other_radio);
		ivOtherCountryFlag = (ImageView)findViewById(R.id.iv_contacts_synch_country_other_flag);
		tvOtherCountryName = (TextView)findViewById(R.id.tv_contacts_synch_country_other_name);
		llSelectCountry = (LinearLayout)findViewById(R.id.ll_contacts_synch_country_select);


		//========イベント切り替えー登録========
		llSavedCountry.setOnClickListener(this);
		llSimCountry.setOnClickListener(this);
		llOtherCountry.setOnClickListener(this);
		llSelectCountry.setOnClickListener(this);
		findViewById(R.id.btn_contacts_synch_ok).setOnClickListener(this);


		//========保存値の国入力========
		String savedSubCtr = DeviceInfoUtil.getSubCtr(this);
		String simSubStr = DeviceInfoUtil.getRealSubCtr(this);

		// The saved and SIM rows follow the same rule: an empty code, or a code missing from
		// countryISOTable, leaves that country null and shows the blank flag with the unknown
		// label.
		if(!TextUtils.isEmpty(savedSubCtr))
		{
			//get country by ISO code
			savedCountry = cUtil.countryISOTable.get(savedSubCtr);
			if(savedCountry!=null)
			{
				ivSavedCountryFlag.setImageResource(cUtil.getFlag(savedCountry.strUniqueId));
				tvSavedCountryName.setText(savedCountry.strCountryName);
			}
			else
			{
				ivSavedCountryFlag.setImageResource(R.drawable.flag_blank);
				tvSavedCountryName.setText(getString(R.string.cm_unknown));
			}
		}
		else
		{
			ivSavedCountryFlag.setImageResource(R.drawable.flag_blank);
			tvSavedCountryName.setText(getString(R.string.cm_unknown));
		}

		//========SIMの国入力========
		if(!TextUtils.isEmpty(simSubStr))
		{
			//get country by ISO code
			simCountry = cUtil.countryISOTable.get(simSubStr);
			if(simCountry!=null)
			{
				ivSimCountryFlag.setImageResource(cUtil.getFlag(simCountry.strUniqueId));
				tvSimCountryName.setText(simCountry.strCountryName);
			}
			else
			{
				ivSimCountryFlag.setImageResource(R.drawable.flag_blank);
				tvSimCountryName.setText(getString(R.string.cm_unknown));
			}
		}
		else
		{
			ivSimCountryFlag.setImageResource(R.drawable.flag_blank);
			tvSimCountryName.setText(getString(R.string.cm_unknown));
		}

		//========ラジオボタン状態を選択国状態に較正========
		if(savedCountry!=null)
		{
			iSelected = SAVED_COUNTRY;
			selectedCountry = savedCountry;
		}
		else if(simCountry!=null)
		{
			iSelected = SIM_COUNTRY;
			selectedCountry = simCountry;
		}
		else
		{
			iSelected = OTHER_COUNTRY;
		}
		// 保存値がSIMと同じ場合、SIMの国を表示しない
		if(savedSubCtr != null && simSubStr != null && savedSubCtr.equals(simSubStr))
			llSimCountry.setVisibility(View.GONE);
		//========ContactsSynch初期選択国========
		llOtherCountry.setVisibility(View.GONE);
		llSelectCountry.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		//========保存値の国========
		case R.id.ll_contacts_synch_country_saved:
			// A click on a row whose country did not resolve is ignored, and the current choice is
			// kept.
			if(savedCountry!=null)
			{
				selectedCountry = savedCountry;
				iSelected = SAVED_COUNTRY;
				// Clearing otherCountry and swapping the other row back to the select row returns
				// the screen to its starting layout.
				otherCountry = null;
				llOtherCountry.setVisibility(View.GONE);
				llSelectCountry.setVisibility(View.VISIBLE);
				setRadioUI();
			}
			break;
		//========SIM国========
		case R.id.ll_contacts_synch_country_sim:
			if(simCountry!=null)
			{
				selectedCountry = simCountry;
				iSelected = SIM_COUNTRY;
				otherCountry = null;
				llOtherCountry.setVisibility(View.GONE);
				llSelectCountry.setVisibility(View.VISIBLE);
				setRadioUI();
			}
			break;
		//========他の国========
		case R.id.ll_contacts_synch_country_other:
		// Both the shown other-country row and the select row reopen the picker; the pick only
		// takes effect in onActivityResult.
		case R.id.ll_contacts_synch_country_select:
			Intent countrySelect = new Intent(this, CountrySelectActivity.class);
			countrySelect.putExtra("EXTRA_HOME_VISIBLE", false);
			countrySelect.putExtra("IS_RATE", false);
			startActivityForResult(countrySelect, RESULT_COUNTRY_SELECT);
			break;
		//========次設置========
		case R.id.btn_contacts_synch_ok:
			if(selectedCountry!=null)
			{
				Intent phoneRegi= new Intent(this, ChangePhoneNumber.class);
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				// commit writes synchronously, so the value is stored before ChangePhoneNumber
				// starts; finish then closes this screen so Back does not return to it.
				spf.edit().putString("CONTACT_COUNTRY", selectedCountry.strISOCountryCode).commit();

				startActivity(phoneRegi);
				finish();
			}
			break;
		}
	}
	/***************************
	 * ラジオボタンUIにセットする
	 **************************/
	private void setRadioUI()
	{
		// Exactly one radio shows the pressed icon; a value outside the three constants leaves the
		// icons unchanged.
		switch(iSelected)
		{
		case SAVED_COUNTRY:
			ivSavedCountryRadio.setImageResource(R.drawable.cm_ico_radio_p);
			ivSimCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			ivOtherCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			break;
		case SIM_COUNTRY:
			ivSavedCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			ivSimCountryRadio.setImageResource(R.drawable.cm_ico_radio_p);
			ivOtherCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			break;
		case OTHER_COUNTRY:
			ivSavedCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			ivSimCountryRadio.setImageResource(R.drawable.cm_ico_radio_n);
			ivOtherCountryRadio.setImageResource(R.drawable.cm_ico_radio_p);
			break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current choice as it was.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case RESULT_COUNTRY_SELECT:
				String strUniqueId = data.getStringExtra("COUNTRY_ID");
				// The picker returns a unique id rather than an ISO code, so the lookup uses
				// countryIdTable; an unknown id leaves the screen unchanged.
				otherCountry = cUtil.countryIdTable.get(strUniqueId);
				if(otherCountry!=null)
				{
					//他の国が選択したように国が一致しているか
					if(savedCountry!=null && savedCountry.strUniqueId.equals(otherCountry.strUniqueId))
					{
						// For example, picking the same id as savedCountry marks the saved radio
						// and keeps the other row hidden, so the same country never shows twice.
						selectedCountry = savedCountry;
						iSelected = SAVED_COUNTRY;
						llOtherCountry.setVisibility(View.GONE);
						llSelectCountry.setVisibility(View.VISIBLE);
						setRadioUI();
					}
					else if(simCountry !=null && simCountry.strUniqueId.equals(otherCountry.strUniqueId))
					{
						selectedCountry = simCountry;
						iSelected = SIM_COUNTRY;

						llOtherCountry.setVisibility(View.GONE);
						llSelectCountry.setVisibility(View.VISIBLE);
						setRadioUI();
					}
					else
					{
						// Only a country unlike both the saved and the SIM ones is shown in the
						// other row, with its own flag and name.
						selectedCountry = otherCountry;
						iSelected = OTHER_COUNTRY;

						llOtherCountry.setVisibility(View.VISIBLE);
						llSelectCountry.setVisibility(View.GONE);
						setRadioUI();
						ivOtherCountryFlag.setImageResource(cUtil.getFlag(otherCountry.strUniqueId));
						tvOtherCountryName.setText(otherCountry.strCountryName);
					}
				}
				break;

			}
		}
	}
}
