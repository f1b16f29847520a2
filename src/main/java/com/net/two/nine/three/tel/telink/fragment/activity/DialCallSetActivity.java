/*
 * Shows the dial settings menu as a list and opens a different screen for each row tapped.
 * makeMenuData fills menuItems once in onCreate, initLayout hands that list to the adapter, and
 * switchSelectMenu maps a tapped row back to its entry by position and branches on its itemResId.
 * Credit purchase is started for a result, and a successful purchase closes this screen too. The
 * payment-history and buy-credit rows first pass a login check.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.BellSoundSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.CallModeSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.activity.slide.RateCountrySelect;
import com.net.two.nine.three.tel.telink.activity.slide.VoiceQuality;
import com.net.two.nine.three.tel.telink.adapter.CallRightAdapter;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.utils.AES128;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;

import java.util.ArrayList;

public class DialCallSetActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Built in initLayout, so it stays null until onCreate has run.
	 */
	private ListView lvCallmenu = null;
	/**
	 * Rows in display order: the adapter draws this list and switchSelectMenu indexes it by the
	 * tapped position, so the two must stay the same list object.
	 */
	private ArrayList<RightSlideItem> menuItems = new ArrayList<RightSlideItem>();
	private CallRightAdapter crAdapter = null;

	/**
	 * Forwards each row tap to switchSelectMenu with the row position.
	 */
	private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switchSelectMenu(position);
		}
	};
    // 나의 프로필 아이템
    private RightSlideItem myProfileItem = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, or the window rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dial_call_set);
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.setting_dial_ttitle), this);
		// The menu must be filled before initLayout creates the adapter, because the adapter is
		// built over this list.
		makeMenuData();
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (crAdapter != null) {
			// Redraws the rows when the user comes back from one of the screens this menu opens.
			crAdapter.notifyDataSetChanged();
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

	private void initLayout() {
		lvCallmenu = (ListView) findViewById(R.id.lv_call_menu);
		// userThumbLoader is not declared here and comes from the base class.
		crAdapter = new CallRightAdapter(this, menuItems, userThumbLoader);
		lvCallmenu.setAdapter(crAdapter);
		lvCallmenu.setOnItemClickListener(itemClickLister);
	}

	private void switchSelectMenu(int position) {
		// Guards against an empty list before get(position) is called.
		if (menuItems == null || menuItems.size() <= 0)
			return;
		RightSlideItem item = menuItems.get(position);
		// Rows are told apart by their itemResId, not by position. The profile row uses -100
		// because it has no drawable id of its own. For example, a tap on row 1 finds myCredit,
		// matches settings_ico_buy_credit and opens ChargeSelectActivity.
		switch (item.itemResId) {
            // 나의 프로필
            case -100:
                startActivity(new Intent(this, MyInfoMainActivity.class));
                break;
		case R.drawable.settings_ico_usage:
			startUsage();
			break;
		case R.drawable.settings_ico_quality:
			startActivity(new Intent(this, VoiceQuality.class));
			break;
		case R.drawable.settings_ico_compare:
			startRate();
			break;
		case R.drawable.settings_ico_050_number:
			// isAuthIdLogin(this, true) is checked before the number manager opens. On a false
			// result the method returns and nothing is opened.
			if (DefineSharedInfo.isAuthIdLogin(this, true)) {
				startActivity(new Intent(this, Num050ManagerActivity.class));

			} else {
				return;
			}
			break;
		case R.drawable.settings_ico_buy_credit:
			if (!DefineSharedInfo.isAuthIdLogin(this, true)) {
				return;
			}
			Intent intent = new Intent(this, ChargeSelectActivity.class);
			intent.putExtra("INTENT_CHARGE_MODE", 1);
			// Request code 1029 is the value onActivityResult checks to close this screen after a
			// successful purchase.
			startActivityForResult(intent, 1029);
			break;
		case R.drawable.settings_ico_pay_history:
			showHistory();
			break;
        case R.drawable.settings_ico_ringer:
            Intent ringSelItent = new Intent(this, BellSoundSelectActivity.class);
            startActivity(ringSelItent);
            break;
		}
	}


	/**
	 * 메뉴 데이터 생성
	 */
	private void makeMenuData() {


        // 나의 프로필
        myProfileItem = new RightSlideItem();
        // Every row gets the same flags: body style, null itemSwith, -1 for itemcount and
        // itemToggle, and an arrow. Rows differ only in itemResId and name.
        myProfileItem.isBody = true;
        // -100 is the value the first case in switchSelectMenu matches.
        myProfileItem.itemResId = -100;
        myProfileItem.itemName = getString(R.string.more_my_profile);
        myProfileItem.itemSwith = null;
        myProfileItem.itemcount = -1;
        myProfileItem.itemToggle = -1;
        myProfileItem.isArrow = true;
        menuItems.add(myProfileItem);

		// Rows are added in display order, so this row sits at position 1.
		RightSlideItem myCredit = new RightSlideItem();
		myCredit.isBody = true;
		myCredit.itemResId = R.drawable.settings_ico_buy_credit;
		myCredit.itemName = getString(R.string.cm_buy_credit);
		myCredit.itemSwith = null;
		myCredit.itemcount = -1;
		myCredit.itemToggle = -1;
		myCredit.isArrow = true;
		menuItems.add(myCredit);

		RightSlideItem dialHistory = new RightSlideItem();
		dialHistory.isBody = true;
		dialHistory.itemResId = R.drawable.settings_ico_pay_history;
		dialHistory.itemName = getString(R.string.cm_dial_history);
		dialHistory.itemSwith = null;
		dialHistory.itemcount = -1;
		dialHistory.itemToggle = -1;
		dialHistory.isArrow = true;
		menuItems.add(dialHistory);

		RightSlideItem usageGuide = new RightSlideItem();
		usageGuide.isBody = true;
		usageGuide.itemResId = R.drawable.settings_ico_usage;
		usageGuide.itemName = getString(R.string.cm_usage);
		usageGuide.itemSwith = null;
		usageGuide.itemcount = -1;
		usageGuide.itemToggle = -1;
		usageGuide.isArrow = true;
		menuItems.add(usageGuide);


		RightSlideItem vCallQuality = new RightSlideItem();
		vCallQuality.isBody = true;
		vCallQuality.itemResId = R.drawable.settings_ico_quality;
		vCallQuality.itemName = getString(R.string.cm_call_quality);
		vCallQuality.itemSwith = null;
		vCallQuality.itemcount = -1;
		vCallQuality.itemToggle = -1;
		vCallQuality.isArrow = true;
		menuItems.add(vCallQuality);

		RightSlideItem compare = new RightSlideItem();
		compare.isBody = true;
		compare.itemResId = R.drawable.settings_ico_compare;
		compare.itemName = getString(R.string.callmode_compare);
		compare.itemSwith = null;
		compare.itemcount = -1;
		compare.itemToggle = -1;
		compare.isArrow = true;
		menuItems.add(compare);


		// Last row, at position 6. A new row needs a matching case in switchSelectMenu, or tapping
		// it does nothing.
		RightSlideItem numMgr = new RightSlideItem();
		numMgr.isBody = true;
		numMgr.itemResId = R.drawable.settings_ico_050_number;
		numMgr.itemName = getString(R.string.manager_050_subs_credit);
		numMgr.itemSwith = null;
		numMgr.itemcount = -1;
		numMgr.itemToggle = -1;
		numMgr.isArrow = true;
		menuItems.add(numMgr);

	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back button is handled. It closes the screen.
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left:
			finish();
			break;
		}
	}

	private void showHistory() {
		SharedPreferences spf = getSharedPreferences("TALK",
				MODE_PRIVATE);
		// Checked before any values are built. If the check fails, the history page is not opened.
		if (!DefineSharedInfo.isAuthIdLogin(this, true)) {
			return;
		}
		try {
			AES128 incoder = new AES128();
			String strTime = null;
			String originalText = null;
			String deviceModel;
			// The timestamp has 14 digits with no separators. For example, 3 Feb 2024 09:05:07
			// becomes 20240203090507.
			strTime = TimeManager.timeLongToString(this, System.currentTimeMillis(), "yyyyMMddHHmmss");
			// If no user id is stored, this is null, and string concatenation below writes it as
			// the text "null".
			String chatUserId = spf.getString("USER_ID_TELINK2", null);
			String deviceUUID = DeviceInfoUtil.getDeviceId(this);
			deviceModel = DeviceInfoUtil.getDeviceModel();
			originalText = String.format("%s%s%s%s%s", strTime, chatUserId, deviceUUID, deviceModel, "AT0001");
			incoder.Encrypt(originalText, "YOUR_AES_KEY_16B");
			String curCd = "JPY";
			// For a user id u1 and language ja, this gives
			// chat_user_id_inside=u1&currency=JPY&ltcd=ja, sent as the POST body of the web page.
			String postData = "chat_user_id_inside=" + chatUserId + "&" + "currency=" + curCd + "&" + "ltcd="
					+ DeviceInfoUtil.getLanguage(this);

			// The web screen takes its title, target URL and POST body from these three extras.
			Intent charge = new Intent(this, CommonWebView.class);
			charge.putExtra("TITLE", getResources().getString(R.string.cm_dial_history));
			charge.putExtra("URL", "http://pay.example:8886/common/usehistory");
			charge.putExtra("POST", postData);
			startActivity(charge);
		} catch (Exception exception) {

		}

	}

	public void startUsage() {
		SharedPreferences pref = getSharedPreferences("GLOBAL", MODE_PRIVATE);
		// Falls back to an empty string when no last country has been stored.
		String unique_id = pref.getString("LAST_COUNTRY", "");
		String mode = "";
		String payment_id = "ADVANCE";
		Intent intent = new Intent(this, CallModeSelectActivity.class);
		intent.putExtra("UNIQUE_ID", unique_id);
		intent.putExtra("PAYMENT_ID", payment_id);
		// mode is set to an empty string above, so the else branch runs and VOICE_MODE_GONE is
		// passed as an empty string.
		if (!TextUtils.isEmpty(mode)) {
			intent.putExtra("VOICE_MODE_GONE", mode);
		} else {
			intent.putExtra("VOICE_MODE_GONE", "");
		}
		startActivity(intent);
	}

	public void startRate() {
		getSharedPreferences("GLOBAL", MODE_PRIVATE);
		// The rate screen always starts on a fixed country code and currency.
		String countryId = "JP";

        Intent intent = new Intent(this, RateCountrySelect.class);
        intent.putExtra("INTENT_SRC_ID", countryId);
        intent.putExtra("INTENT_CURRENCY", "JPY");

		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. Any other result code is dropped here.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case 1029: {
					// Passes success on to the screen that opened this one, then closes.
					setResult(RESULT_OK, new Intent());
					finish();
					break;
				}
			}

		}

	}
}
