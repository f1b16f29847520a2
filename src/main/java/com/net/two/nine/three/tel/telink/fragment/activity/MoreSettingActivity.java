/*
 * Shows a settings menu of ten fixed entries and opens the matching settings screen when an entry
 * is tapped. makeMenuData fills menuItems before initLayout hands that list to MoreSettingAdapter.
 * Each entry's itemUniqueId, a string resource id, is the key that switchSelectMenu switches on.
 * When the dial-call or language screen returns RESULT_OK, this screen passes a result back to its
 * caller and closes.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.ChatAlertRenewalActivity;
import com.net.two.nine.three.tel.telink.activity.slide.LanguageSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.LockSetActivity;
import com.net.two.nine.three.tel.telink.adapter.MoreSettingAdapter;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import java.util.ArrayList;

public class MoreSettingActivity extends BaseFragmentActivity {

	/**
	 * Request code for the language screen. onActivityResult matches it alongside the literal 1029
	 * used for the dial-call screen.
	 */
	private final int LANGUAGE_CHANGE = 22001;
	
	// メニューリスト
	private ListView lvMainmenu = null;
	/**
	 * Filled once in onCreate. A list position equals the insertion order in makeMenuData.
	 */
	private ArrayList<RightSlideItem> menuItems = new ArrayList<RightSlideItem>();

	// メニューListbyAdapter
	private MoreSettingAdapter settAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView, as Android requires.
		// LayoutUtil.setTileBar then fills the bar with only the left button enabled.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_more_setting);
		
		// タイトル 設定
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.cm_setting), titleBtnClick);

		// リスト データ生成
		makeMenuData();

		// 各コンポネント初期化
		initLayout();
	}
	
	/**
	 * onResume, onPause and onDestroy only forward to the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the left title button is enabled, so the left case is the only one that acts,
			// and it closes the screen.
			switch (v.getId()) {
			// 左ボタンアクション(backボタン)
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 画面レイアウト初期化
	 */
	private void initLayout() {
		lvMainmenu = (ListView)findViewById(R.id.lv_main_menu_right);
		// The adapter receives the same list object, along with the inherited userThumbLoader and
		// a false flag.
		settAdapter = new MoreSettingAdapter(this, menuItems, false, userThumbLoader);
		lvMainmenu.setAdapter(settAdapter);
		lvMainmenu.setOnItemClickListener(itemClickLister);
	}
	/**
	 * 選択メニュの処理を行う
	 */
	private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switchSelectMenu(position);
		}
	};
	
	/**
	 * 選択メニュの処理を行う
	 * 
	 * @param position
	 */
	private void switchSelectMenu(int position) {
		// Guards an empty menu. Otherwise position is used directly as an index into menuItems;
		// for example, position 4 is the app lock entry, the fifth one added.
		if (menuItems == null || menuItems.size() <= 0)
			return;
		RightSlideItem item = menuItems.get(position);
		switch (item.itemUniqueId) {
		// APPロックD
		case R.string.cm_app_lock: {
			// With no stored lock password, only the lock setup screen opens. With one, the lock
			// input screen is started second, so it sits on top of the setup screen and is shown
			// first.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"COMMON", MODE_PRIVATE);
			String pw = sharedPreferences.getString("LOCK_PASSWORD", "");
			if (pw.equals("")) {
				startActivity(new Intent(this, LockSetActivity.class));
			} else {
				startActivity(new Intent(this, LockSetActivity.class));
				Intent lockInput = new Intent(this, LockInputActivity.class);
				startActivity(lockInput);
			}
			break;
		}
		// 言語設D
		case R.string.cm_language_set: {	
			Intent intent = new Intent(this, LanguageSelectActivity.class);
			// The language and dial-call screens are started for a result, so their RESULT_OK can
			// close this screen too.
			startActivityForResult(intent, LANGUAGE_CHANGE);
			break;
		}
		// 通話設D
		case R.string.setting_dial_ttitle: {
			Intent intent = new Intent(this, DialCallSetActivity.class);
			startActivityForResult(intent, 1029);

			break;
		}
		// 通知音设定
		case R.string.noti_sound_setting:{
			startActivity(new Intent(this, ChatAlertRenewalActivity.class));
			break;
		}
		case R.string.cm_settup_chatting_menu: // 設D- chat設D
			startActivity(new Intent(this, ChatsSetActivity.class));
			break;
		case R.string.cm_settup_friend_menu: // 設D- friends設D
			Intent friendSetIntent = new Intent(this, FriendORGroupSetActivity.class);
			// The shared friend-or-group screen gets IS_SETTTING_FRIEND set to true. The group
			// entry opens a different activity instead.
			friendSetIntent.putExtra("IS_SETTTING_FRIEND", true);
			startActivity(friendSetIntent);
			break;
		case R.string.cm_settup_group_menu: // 設D- groups設D
			startActivity(new Intent(this, GroupSettingListActivity.class));
			break;
		case R.string.more_my_profile: // マイプロフール
			startActivity(new Intent(this, MyInfoMainActivity.class));
			break;
		case R.string.more_setting_account: // アカウント
			startActivity(new Intent(this, AccountInfoActivity.class));
			break;
		case R.string.more_setting_privacy: // プライバシー
			startActivity(new Intent(this, PrivacyManageActivity.class));
			break;
		}
	}
	
	/**
	 * 各種ライックデータを追加する。
	 */
	private void makeMenuData() {
		// Every entry uses the same flags: no switch, count and toggle of -1, and an arrow. Only
		// the icon, id and name differ, and the order of adding is the on-screen order.
		RightSlideItem headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.friends_ico_basic_photo_list;
		headItem.itemUniqueId = R.string.more_my_profile;
		headItem.itemName = getString(R.string.more_my_profile);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_account_info;
		headItem.itemUniqueId = R.string.more_setting_account;
		headItem.itemName = getString(R.string.more_setting_account);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);
		
		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_privacy_setting;
		headItem.itemUniqueId = R.string.more_setting_privacy;
		headItem.itemName = getString(R.string.more_setting_privacy);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_notification_sound;
		headItem.itemUniqueId = R.string.noti_sound_setting;
		headItem.itemName = getString(R.string.noti_sound_setting);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_passcode;
		headItem.itemUniqueId = R.string.cm_app_lock;
		headItem.itemName = getString(R.string.cm_app_lock);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_language_jp;
		headItem.itemUniqueId = R.string.cm_language_set;
		headItem.itemName = getString(R.string.cm_language_set);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);
		
		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_friends;
		headItem.itemUniqueId = R.string.cm_settup_friend_menu;
		headItem.itemName = getString(R.string.cm_settup_friend_menu);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_groups;
		headItem.itemUniqueId = R.string.cm_settup_group_menu;
		headItem.itemName = getString(R.string.cm_settup_group_menu);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_chats;
		headItem.itemUniqueId = R.string.cm_settup_chatting_menu;
		headItem.itemName = getString(R.string.cm_settup_chatting_menu);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

		headItem = new RightSlideItem();

		headItem.isBody = true;
		headItem.itemResId = R.drawable.settings_ico_dial_call;
		headItem.itemUniqueId = R.string.setting_dial_ttitle;
		headItem.itemName = getString(R.string.setting_dial_ttitle);
		headItem.itemSwith = null;
		headItem.itemcount = -1;
		headItem.itemToggle = -1;
		headItem.isArrow = true;
		menuItems.add(headItem);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped without calling the base class.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1029:
				// Example: the dial-call screen returning RESULT_OK under request 1029 gives the
				// caller RESULT_OK with IS_CHARGE set to true, then this screen finishes.
				setResult(RESULT_OK, new Intent().putExtra("IS_CHARGE", true));
				finish();
				break;
			case LANGUAGE_CHANGE:
				// A language change returns RESULT_OK with an empty intent to the caller before
				// this screen finishes.
				setResult(RESULT_OK, new Intent());
				finish();
				break;

			default:
				break;
			}
		}
	}


	
}
