/*
 * Shows the user's stored profile (name, birthday, gender, home town, current location, SIM and
 * roaming country, registered phone number) and lets each field be edited before sending it to the
 * server. initLayout and setLocation read the starting values from the "TALK" SharedPreferences
 * into the fields, and the dialogs, listeners and onActivityResult change only those in-memory
 * fields and the views. Apply builds a 1100 packet from the fields and posts it through
 * HttpSendTask. The reply comes back to mHandler, and only a parsed reply with a positive return
 * code writes the fields back through saveState and closes the screen.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogDay;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.util.Calendar;

public class MyInfoDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code for the country/city picker, checked in onActivityResult to route the reply to
	 * the home-town fields.
	 */
	private final int RESULT_HOME_TOWN_SELECT = 1000;
	/**
	 * Same picker, but the reply is routed to the current-location fields.
	 */
	private final int RESULT_CURRENT_LOCATION_SELECT = 1001;
	/**
	 * Message "what" value given to HttpSendTask and matched in mHandler to recognise the 1100
	 * reply.
	 */
	private final int RESULT_PACKET_1100 = 1100;

	private LinearLayout llDetailMyName;
	private TextView tvDetailMyName;
	private ImageView ivDetailMyNameEdit;

	private LinearLayout llDetailBirthDay;
	private TextView tvDetailBirthDay;
	private LinearLayout llDetailBirthDayNotInput;
	private ImageView ivDetailBirthEdit;

	private LinearLayout llDetailSex;
	private TextView tvDetailSex;
	private LinearLayout llDetailSexNotInput;
	private ImageView ivDetailSexEdit;

	private LinearLayout llDetailHomeTown, llDetailHomeTownInput, llDetailHomeTownNotInput;
	private ImageView ivDetailHomeTownFlag;
	private TextView tvDetailHomeTown;
	private ImageView ivDetailHomeTownEdit;

	private LinearLayout llDetailCurrent, llDetailCurrentInput, llDetailCurrentNotInput;
	private ImageView ivDetailCurrentFlag;
	private TextView tvDetailCurrent;
	private ImageView ivDetailCurrentEdit;

	private TextView tvDetailCurrentPhoneText;
	private ImageView ivDetailCurrentPhoneFlag;
	private TextView tvDetailCurrentPhone;
	private TextView tvDetailRoamingText;
	private ImageView ivDetailRoamingFlag;
	private TextView tvDetailRoamingPhone;

	private TextView tvDetailPhoneNumberText, tvDetailPhoneNumber;

	private Button btnCancel, btnApply;

	/**
	 * Country entries found by the first three characters of the stored or picked location code;
	 * null when the code has no table entry.
	 */
	private CountryItem homeTownItem, currentItem;

	private String myNickName = "";
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	/**
	 * 0 means not chosen, 1 male, 2 female, as set by onSelect and handled by setGenderUI.
	 */
	private int iCurrentGender;
	/**
	 * Either a bare country id or a city code whose first three characters are the country id;
	 * null or empty means not set and is sent as null.
	 */
	private String strHomeTownCity = null;
	private String strCurrentCity = null;

	private CountryItem phoneCurrentItem;

	/**
	 * True from initLayout onward because changeEditModeUI runs there, so the screen opens ready
	 * to edit.
	 */
	private boolean isEditMode = false;

	/**
	 * Guards setLocation so the stored locations are read only on the first onResume.
	 * onActivityResult runs before onResume, so reloading on every resume would overwrite a
	 * location the user just picked.
	 */
	private boolean isFirstSet = true;

	/** session 재 발급요청 횟수 */
	private int sessionErrorPacketNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_info_detail);
		// Only the left title-bar item is enabled, and it is wired to onClick, which finishes the
		// activity.
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title,
				getString(R.string.cm_detail_profile), this);

		// Must run after setContentView, because initLayout looks up views that exist only once
		// the layout is inflated.
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Location rows are filled here rather than in initLayout; the flag keeps a later resume
		// from replacing picker results held only in memory.
		if (isFirstSet) {
			setLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left:
			finish();
			break;
		case R.id.ll_my_profile_detail_name:
			// The dialog starts with the current nickname and reports back through
			// nameResultListener.
			DialogEditTextInput nameEdit = new DialogEditTextInput(
					MyInfoDetailActivity.this, nameResultListener,
					getString(R.string.ask_entry_name_input_msg), myNickName,
					null, getString(R.string.ask_entry_name_input_msg), 20);
			nameEdit.show();
			break;
		case R.id.ll_my_profile_detail_birthday:
			// With no stored month the picker starts at today's month and day, 25 years before the
			// current year. Otherwise it starts from the stored date, which then needs birthYear
			// and birthDay to hold numbers too.
			String strMonth = birthMonth;
			if (TextUtils.isEmpty(strMonth)) {
				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH counts from 0, so one is added. For example, March gives 2 + 1 =
				// 3, padded to "03" and then parsed back to 3.
				int month = cal.get(Calendar.MONTH) + 1;
				if (month < 10) {
					strMonth = "0" + month;
				} else {
					strMonth = month + "";
				}
				int day = cal.get(Calendar.DAY_OF_MONTH);
				String strDay;
				if (day < 10) {
					strDay = "0" + day;
				} else {
					strDay = day + "";
				}
				int yearInt = Integer.valueOf(cal.get(Calendar.YEAR) - 25);
				int monthInt = Integer.valueOf(strMonth).intValue();
				int dayInt = Integer.valueOf(strDay).intValue();

				DialogDay dd = new DialogDay(MyInfoDetailActivity.this,
						yearInt, monthInt, dayInt, onDayListener, false);
				dd.show();
			} else {
				// Removes a leading zero before parsing. replace removes every "0", which only
				// matters when the text starts with "0", so "07" becomes "7" while "10" is left
				// alone.
				if (strMonth.indexOf("0") == 0) {
					strMonth = strMonth.replace("0", "");
				}
				String strDay = birthDay;
				if (strDay.indexOf("0") == 0) {
					strDay = strDay.replace("0", "");
				}

				int year = Integer.valueOf(birthYear);
				int month = Integer.valueOf(strMonth);
				int day = Integer.valueOf(strDay);

				DialogDay dd = new DialogDay(MyInfoDetailActivity.this, year,
						month, day, onDayListener, false);
				dd.show();
			}
			break;
		case R.id.ll_my_profile_detail_sex:
			// The first choice reports to onSelect1 (male) and the second to onSelect2 (female).
			DialogSelected gender = new DialogSelected(this, null, onSelect,
					R.drawable.profile_ico_male, R.drawable.profile_icofamale,
					getString(R.string.cm_male), getString(R.string.cm_female));
			gender.show();
			break;
		case R.id.ll_my_profile_detail_home_town:
			// Both location rows open the same picker; only the request code tells
			// onActivityResult which field to update.
			Intent countrySelect = new Intent(this, LocationCountrySelect.class);
			startActivityForResult(countrySelect, RESULT_HOME_TOWN_SELECT);
			break;
		case R.id.ll_my_profile_detail_current:
			Intent countrySelect2 = new Intent(this,
					LocationCountrySelect.class);
			startActivityForResult(countrySelect2, RESULT_CURRENT_LOCATION_SELECT);
			break;
		case R.id.btn_common_bottom_left:
			// Both branches close the screen, so cancel throws away unsent edits in any mode.
			if (isEditMode) {
				finish();
			} else {
				finish();
			}
			break;
		case R.id.btn_common_bottom_right:
			// Nothing is saved locally here; saving happens only when mHandler gets a successful
			// reply.
			sendMyInfoChange();
			break;
		}
	}

	private void initLayout() {
		llDetailMyName = (LinearLayout) findViewById(R.id.ll_my_profile_detail_name);
		tvDetailMyName = (TextView) findViewById(R.id.tv_my_profile_detail_name);
		ivDetailMyNameEdit = (ImageView) findViewById(R.id.iv_my_profile_detail_name_edit);

		llDetailBirthDay = (LinearLayout) findViewById(R.id.ll_my_profile_detail_birthday);
		tvDetailBirthDay = (TextView) findViewById(R.id.tv_my_profile_detail_birthday);
		llDetailBirthDayNotInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_birthday_not_input);
		ivDetailBirthEdit = (ImageView) findViewById(R.id.iv_my_profile_detail_birthday_edit);

		llDetailSex = (LinearLayout) findViewById(R.id.ll_my_profile_detail_sex);
		tvDetailSex = (TextView) findViewById(R.id.tv_my_profile_detail_sex);
		llDetailSexNotInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_sex_not_input);
		ivDetailSexEdit = (ImageView) findViewById(R.id.iv_my_profile_detail_sex_edit);

		llDetailHomeTown = (LinearLayout) findViewById(R.id.ll_my_profile_detail_home_town);
		llDetailHomeTownInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_home_town_input);
		llDetailHomeTownNotInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_home_town_not_input);
		ivDetailHomeTownFlag = (ImageView) findViewById(R.id.iv_my_profile_detail_home_town_flag);
		tvDetailHomeTown = (TextView) findViewById(R.id.tv_my_profile_detail_home_town_name);
		ivDetailHomeTownEdit = (ImageView) findViewById(R.id.iv_my_profile_detail_home_town_edit);

		llDetailCurrent = (LinearLayout) findViewById(R.id.ll_my_profile_detail_current);
		llDetailCurrentInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_current_input);
		llDetailCurrentNotInput = (LinearLayout) findViewById(R.id.ll_my_profile_detail_current_not_input);
		ivDetailCurrentFlag = (ImageView) findViewById(R.id.iv_my_profile_detail_current_flag);
		tvDetailCurrent = (TextView) findViewById(R.id.tv_my_profile_detail_current_name);
		ivDetailCurrentEdit = (ImageView) findViewById(R.id.iv_my_profile_detail_current_edit);

		tvDetailCurrentPhoneText = (TextView) findViewById(R.id.tv_my_profile_detail_current_phone_text);
		ivDetailCurrentPhoneFlag = (ImageView) findViewById(R.id.iv_my_profile_detail_current_phone_flag);
		tvDetailCurrentPhone = (TextView) findViewById(R.id.tv_my_profile_detail_current_phone_name);
		tvDetailRoamingText = (TextView) findViewById(R.id.tv_my_profile_detail_roaming_text);
		ivDetailRoamingFlag = (ImageView) findViewById(R.id.iv_my_profile_detail_roaming_flag);
		tvDetailRoamingPhone = (TextView) findViewById(R.id.tv_my_profile_detail_roaming_name);

		tvDetailPhoneNumberText = (TextView) findViewById(R.id.tv_my_profile_detail_phone_number_text);
		tvDetailPhoneNumber = (TextView) findViewById(R.id.tv_my_profile_detail_phone_number);

		btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		btnApply = (Button) findViewById(R.id.btn_common_bottom_right);

		llDetailMyName.setOnClickListener(this);
		llDetailBirthDay.setOnClickListener(this);
		llDetailSex.setOnClickListener(this);

		llDetailHomeTown.setOnClickListener(this);
		llDetailCurrent.setOnClickListener(this);

		btnCancel.setOnClickListener(this);
		btnApply.setOnClickListener(this);

		// Views must be looked up before this call, because it changes their clickability, icons
		// and colours.
		changeEditModeUI();

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		myNickName = spf.getString("MY_PROFILE_NAME", "");
		tvDetailMyName.setText(myNickName);

		birthYear = spf.getString("MY_PROFILE_YEAR", "");
		birthMonth = spf.getString("MY_PROFILE_MONTH", "");
		birthDay = spf.getString("MY_PROFILE_DAY", "");
		// Stored parts are shown as year/month/day. An empty year alone decides that the birthday
		// counts as not entered.
		String myBirthDay = String.format("%s/%s/%s", birthYear, birthMonth, birthDay);
		if (TextUtils.isEmpty(birthYear)) {
			llDetailBirthDayNotInput.setVisibility(View.VISIBLE);
			tvDetailBirthDay.setVisibility(View.GONE);
		} else {
			llDetailBirthDayNotInput.setVisibility(View.GONE);
			tvDetailBirthDay.setVisibility(View.VISIBLE);
			tvDetailBirthDay.setText(myBirthDay);
		}

		// The stored gender code (default 0, not chosen) goes through setGenderUI so the label and
		// the placeholder stay consistent.
		iCurrentGender = spf.getInt("MY_GENDER", 0);
		setGenderUI(iCurrentGender);

		String subCtr = DeviceInfoUtil.getSubCtr(this);
		String locCur = DeviceInfoUtil.getLocCtr(this);

		// The SIM country code is used as a key in the ISO table; a code not in the table gives
		// null, and setCurrentSimInfo then leaves the row unchanged.
		phoneCurrentItem = cUtil.countryISOTable.get(subCtr);
		setCurrentSimInfo(phoneCurrentItem);

		CountryItem roam = null;
		// The device counts as roaming only when the SIM country and the location country differ;
		// otherwise roam stays null and the row shows "Not roaming".
		if (!subCtr.equals(locCur)) {
			roam = cUtil.countryISOTable.get(locCur);
		}
		setRoamingInfo(roam);

		// An empty result after zeroLeftTrim hides the number view instead of showing a blank.
		String regPhoneNum = StringUtil.zeroLeftTrim(spf.getString("REG_PHONE_NUM", ""));
		if (TextUtils.isEmpty(regPhoneNum)) {
			tvDetailPhoneNumber.setVisibility(View.GONE);
		} else {
			tvDetailPhoneNumber.setVisibility(View.VISIBLE);
			tvDetailPhoneNumber.setText(regPhoneNum);
		}
	}

	private void setLocation() {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// Default is null, so a missing key and an empty string both show the not-entered
		// placeholder.
		strHomeTownCity = spf.getString("MY_PROFILE_HOMETOWN", null);
		if (!TextUtils.isEmpty(strHomeTownCity)) {
			llDetailHomeTownInput.setVisibility(View.VISIBLE);
			llDetailHomeTownNotInput.setVisibility(View.GONE);

			// The first three characters of the stored code give the country id. That key must be
			// at least three characters long, or substring throws.
			homeTownItem = cUtil.countryIdTable.get(strHomeTownCity.substring(0, 3));
			setHomeTownInfo(homeTownItem, strHomeTownCity);
		} else {
			llDetailHomeTownInput.setVisibility(View.GONE);
			llDetailHomeTownNotInput.setVisibility(View.VISIBLE);
		}

		strCurrentCity = spf.getString("MY_PROFILE_CUR_LOC", null);
		if (!TextUtils.isEmpty(strCurrentCity)) {
			llDetailCurrentInput.setVisibility(View.VISIBLE);
			llDetailCurrentNotInput.setVisibility(View.GONE);

			currentItem = cUtil.countryIdTable.get(strCurrentCity.substring(0, 3));
			setCurrentLocationInfo(currentItem, strCurrentCity);
		} else {
			llDetailCurrentInput.setVisibility(View.GONE);
			llDetailCurrentNotInput.setVisibility(View.VISIBLE);
		}

		// Cleared after a single load so later resumes keep the values held in memory.
		isFirstSet = false;
	}

	/**
	 * View Mode UI 변경
	 */
	private void changeViewModeUI() {
		// Makes the rows unclickable, hides the edit icons and switches the bottom buttons to
		// close and edit. The phone rows get black labels and blue values.
		isEditMode = false;
		btnCancel.setText(getString(R.string.cm_close_btn));
		btnApply.setText(getString(R.string.cm_edit_btn));

		llDetailMyName.setClickable(isEditMode);
		llDetailBirthDay.setClickable(isEditMode);
		llDetailSex.setClickable(isEditMode);

		llDetailHomeTown.setClickable(isEditMode);
		llDetailCurrent.setClickable(isEditMode);

		ivDetailMyNameEdit.setVisibility(View.GONE);
		ivDetailBirthEdit.setVisibility(View.GONE);
		ivDetailSexEdit.setVisibility(View.GONE);
		ivDetailHomeTownEdit.setVisibility(View.GONE);
		ivDetailCurrentEdit.setVisibility(View.GONE);

		getSharedPreferences("TALK", MODE_PRIVATE);

		tvDetailCurrentPhoneText.setTextColor(getResources().getColor(R.color.common_black));
		tvDetailCurrentPhone.setTextColor(getResources().getColor(R.color.common_blue));
		tvDetailRoamingText.setTextColor(getResources().getColor(R.color.common_black));
		tvDetailRoamingPhone.setTextColor(getResources().getColor(R.color.common_blue));

		tvDetailPhoneNumberText.setTextColor(getResources().getColor(R.color.common_black));
		tvDetailPhoneNumber.setTextColor(getResources().getColor(R.color.common_blue));
	}

	/**
	 * Edit mode UI 변경
	 */
	private void changeEditModeUI() {
		// The reverse of changeViewModeUI: rows become clickable, edit icons show and the buttons
		// read cancel and apply. All phone text uses one colour.
		isEditMode = true;
		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnApply.setText(getString(R.string.cm_apply_btn));

		llDetailMyName.setClickable(isEditMode);
		llDetailBirthDay.setClickable(isEditMode);
		llDetailSex.setClickable(isEditMode);

		llDetailHomeTown.setClickable(isEditMode);
		llDetailCurrent.setClickable(isEditMode);

		ivDetailMyNameEdit.setVisibility(View.VISIBLE);
		ivDetailBirthEdit.setVisibility(View.VISIBLE);
		ivDetailSexEdit.setVisibility(View.VISIBLE);
		ivDetailHomeTownEdit.setVisibility(View.VISIBLE);
		ivDetailCurrentEdit.setVisibility(View.VISIBLE);

		tvDetailCurrentPhoneText.setTextColor(getResources().getColor(R.color.text_0000));
		tvDetailCurrentPhone.setTextColor(getResources().getColor(R.color.text_0000));
		tvDetailRoamingText.setTextColor(getResources().getColor(R.color.text_0000));
		tvDetailRoamingPhone.setTextColor(getResources().getColor(R.color.text_0000));
		tvDetailPhoneNumberText.setTextColor(getResources().getColor(R.color.text_0000));
		tvDetailPhoneNumber.setTextColor(getResources().getColor(R.color.text_0000));
	}

	private DialogSelected.OnSelected onSelect = new DialogSelected.OnSelected() {
		@Override
		public void onSelect1(Object obj, int tabno) {
			// 남
			iCurrentGender = 1;
			setGenderUI(iCurrentGender);
		}

		@Override
		public void onSelect2(Object obj, int tabno) {
			// 여
			iCurrentGender = 2;
			setGenderUI(iCurrentGender);
		}
	};

	private void setGenderUI(int iGender) {
		// Any value is stored, but only 0, 1 and 2 change the views; other values leave the
		// previous label as it was.
		iCurrentGender = iGender;

		switch (iGender) {
		case 0:
			// 선택 안한 경우
			llDetailSexNotInput.setVisibility(View.VISIBLE);
			tvDetailSex.setVisibility(View.GONE);
			break;
		case 1:
			// 남자
			llDetailSexNotInput.setVisibility(View.GONE);
			tvDetailSex.setVisibility(View.VISIBLE);
			tvDetailSex.setText(getString(R.string.cm_male));
			break;
		case 2:
			// 여자
			llDetailSexNotInput.setVisibility(View.GONE);
			tvDetailSex.setVisibility(View.VISIBLE);
			tvDetailSex.setText(getString(R.string.cm_female));
			break;
		default:
			break;
		}
	}

	private DialogDay.OnDayListener onDayListener = new DialogDay.OnDayListener() {
		@Override
		public void onDay(int year, int month, int day) {
			// Pads month and day to two digits. For example, month 3 and day 7 become "03" and
			// "07", so sendMyInfoChange can join year, month and day into one eight-digit string.
			String strMonth;
			if (month < 10) {
				strMonth = "0" + month;
			} else {
				strMonth = month + "";
			}
			String strDay;
			if (day < 10) {
				strDay = "0" + day;
			} else {
				strDay = day + "";
			}

			birthYear = String.valueOf(year);
			birthMonth = strMonth;
			birthDay = strDay;

			String myBirthDay = String.format("%s/%s/%s", birthYear, birthMonth, birthDay);

			llDetailBirthDayNotInput.setVisibility(View.GONE);
			tvDetailBirthDay.setVisibility(View.VISIBLE);
			tvDetailBirthDay.setText(myBirthDay);
		}
	};

	private DialogEditTextInput.OnInputResultListener nameResultListener = new DialogEditTextInput.OnInputResultListener() {
		@Override
		public void onInputResult(String editString) {
			// The new name is kept only in memory until the server accepts the update. onCancel
			// leaves the current name as it was.
			myNickName = editString;
			tvDetailMyName.setText(myNickName);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * 거주지, 지역, 국가 등의 정보를 설정합니다.
	 */
	private void setHomeTownInfo(CountryItem item, String homeTown) {
		// A null item leaves the flag and text as they were. A code shorter than four characters
		// is taken as a bare country id and shows the country code; a longer one is looked up as a
		// city.
		if (item != null) {
			ivDetailHomeTownFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			if (homeTown == null || homeTown.length() < 4) {
				tvDetailHomeTown.setText(String.format("%s( %s )", item.strCountryName, item.strCountryCode));
			} else {
				tvDetailHomeTown.setText(String.format("%s( %s )", item.strCountryName, getCityName(homeTown)));
			}
		}
	}

	private void setCurrentLocationInfo(CountryItem item, String current) {
		if (item != null) {
			// Same rules as setHomeTownInfo, applied to the current-location row.
			ivDetailCurrentFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			if (current == null || current.length() < 4) {
				tvDetailCurrent.setText(String.format("%s( %s )", item.strCountryName, item.strCountryCode));
			} else {
				tvDetailCurrent.setText(String.format("%s( %s )", item.strCountryName, getCityName(current)));
			}
		}
	}

	private String getCityName(String cityCode) {
		// Without playotoSql the raw city code is shown. When the lookup finds no name in the
		// device language, the text is empty, so the row reads the country name with empty
		// brackets.
		if (playotoSql != null) {
			String name = playotoSql.getExecuteFRelation().getCityName(cityCode, DeviceInfoUtil.getLanguage(this));
			if (name == null) {
				name = "";
			}
			cityCode = name;
		}

		return cityCode;
	}

	private void setCurrentSimInfo(CountryItem item) {
		// The country calling code is shown with a "+" prefix; a null item leaves the row's layout
		// defaults in place.
		if (item != null) {
			ivDetailCurrentPhoneFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			tvDetailCurrentPhone.setText(String.format("%s( +%s )", item.strCountryName, item.strCountryCode));
		}
	}

	private void setRoamingInfo(CountryItem item) {
		// The flag is shown only when a roaming country was found, so the flag is hidden next to
		// "Not roaming".
		if (item != null) {
			ivDetailRoamingFlag.setVisibility(View.VISIBLE);
			ivDetailRoamingFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
			tvDetailRoamingPhone.setText(String.format("%s( +%s )", item.strCountryName, item.strCountryCode));
		} else {
			ivDetailRoamingFlag.setVisibility(View.GONE);
			tvDetailRoamingPhone.setText("Not roaming");
		}
	}

	private void sendMyInfoChange() {
		DialogProgress dp = new DialogProgress(MyInfoDetailActivity.this);
		// An empty session id is sent as is if none has been stored.
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		// a detail never set is left out
		String data = TalkNewMakePacket.make1100(sessionId, myNickName, null, null,
				TextUtils.isEmpty(birthYear) ? null : birthYear + birthMonth + birthDay,
				iCurrentGender == 0 ? null : String.valueOf(iCurrentGender),
				TextUtils.isEmpty(strHomeTownCity) ? null : strHomeTownCity,
				TextUtils.isEmpty(strCurrentCity) ? null : strCurrentCity);
		// The progress dialog goes to the task along with mHandler, and the reply arrives as a
		// message tagged RESULT_PACKET_1100.
		HttpSendTask http1100 = new HttpSendTask(dp, mHandler, RESULT_PACKET_1100, false, "POST",
				MyInfoDetailActivity.this, 2, playotoSql);
		String url = "http://api.example:9080/message";
		http1100.executeTask(url, "1100" ,"1100", data, sessionId);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Bundle b = null;

			switch (what) {
			case RESULT_PACKET_1100:
				// 내 정보가 정상적으로 변경 되었을 까.
				b = (Bundle) msg.obj;
				// A missing bundle or body is treated as a network failure: a dialog is shown and
				// the screen stays open with its unsent edits.
				if (b == null || !b.containsKey("MSG_BODY_DATA")) {
					LayoutUtil.showDefaultDialog(MyInfoDetailActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null,
							null);
					return;
				}

				String bodyData = b.getString("MSG_BODY_DATA");

				TalkNewParseBase parse = new TalkNewParseBase();
				// Only a body that parses and has a positive return code saves and closes. A
				// parsed body with a return code of zero or less does nothing, so the user stays
				// on the screen.
				if (parse.parse(bodyData.trim())) {
					if (parse.retCode > 0) {
						// Saving comes before finish so the stored profile matches what the server
						// accepted before this screen goes away.
						saveState();
						finish();
					}
				} else {
					LayoutUtil.showDefaultDialog(MyInfoDetailActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null,
							null);
				}

				break;
			default:
				break;
			}

		}
	};

	private void saveState() {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		// commit writes synchronously. A null location string passed to putString removes that
		// key, so a location never set stays unset.
		edit.putString("MY_PROFILE_NAME", myNickName);
		edit.putString("MY_PROFILE_YEAR", birthYear);
		edit.putString("MY_PROFILE_MONTH", birthMonth);
		edit.putString("MY_PROFILE_DAY", birthDay);
		edit.putInt("MY_GENDER", iCurrentGender);
		edit.putString("MY_PROFILE_HOMETOWN", strHomeTownCity);
		edit.putString("MY_PROFILE_CUR_LOC", strCurrentCity);
		edit.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker changes nothing. With RESULT_OK the intent is expected to carry at
		// least "COUNTRY_ID".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_HOME_TOWN_SELECT:
				String strUniqueId = data.getStringExtra("COUNTRY_ID");
				strHomeTownCity = data.getStringExtra("RESULT_CITY_CODE");
				// With no city chosen the bare country id is stored, so setHomeTownInfo sees a
				// short code and shows the country code instead of a city name.
				if (strHomeTownCity == null) {
					strHomeTownCity = strUniqueId;
				}
				// The lookup uses the picked country id directly rather than the first three
				// characters of the city code used in setLocation.
				homeTownItem = cUtil.countryIdTable.get(strUniqueId);
				llDetailHomeTownInput.setVisibility(View.VISIBLE);
				llDetailHomeTownNotInput.setVisibility(View.GONE);
				setHomeTownInfo(homeTownItem, strHomeTownCity);

				break;
			case RESULT_CURRENT_LOCATION_SELECT:
				String strUniqueId2 = data.getStringExtra("COUNTRY_ID");
				strCurrentCity = data.getStringExtra("RESULT_CITY_CODE");
				// Same fallback as for the home town: with no city the stored value is just the
				// country id.
				if (strCurrentCity == null) {
					strCurrentCity = strUniqueId2;
				}
				currentItem = cUtil.countryIdTable.get(strUniqueId2);
				llDetailCurrentInput.setVisibility(View.VISIBLE);
				llDetailCurrentNotInput.setVisibility(View.GONE);
				setCurrentLocationInfo(currentItem, strCurrentCity);

				break;
			default:
				break;
			}
		}
	}
}
