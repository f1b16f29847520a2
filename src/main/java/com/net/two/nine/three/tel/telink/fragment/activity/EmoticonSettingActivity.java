/*
 * Shows a three-row settings list built in memory and routes each tapped row to another screen by
 * the row's id string. A flag read from the starting intent, or from saved state after recreation,
 * decides whether the third row opens the download list before closing or only closes. The title
 * bar shows only a left button, which finishes the screen.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonCategoryListAdapter;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonCategInfo;

import java.util.ArrayList;

public class EmoticonSettingActivity extends BaseFragmentActivity{

	/**
	 * Intent extra key for the flag; it is read only on a fresh start and defaults to false when
	 * absent.
	 */
	public static final String INTENT_IS_MORE_CALL = "INTENT_IS_MORE_CALL";
	
	private ArrayList<EmoticonCategInfo> settingItems = null;
	private EmoticonCategoryListAdapter cAdapter = null;
	/**
	 * True means the third row opens the download list before closing; false means the third row
	 * only closes this screen.
	 */
	private boolean isMoreCall = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_emoticon_setting);
		
		// On recreation the flag comes from the bundle and the intent extra is not read again.
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		} else {
			isMoreCall = getIntent().getBooleanExtra(INTENT_IS_MORE_CALL, false);
		}
		
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.stamp_setting),
				titleBtnClick);
		
		// The list must be filled before initView, because the adapter is built over this same
		// list.
		makeSettingData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// The saved key differs from the intent key, and loadSaveInstanceState reads this same key
		// back.
		savedInstanceState.putBoolean("IS_MORE_CALL", isMoreCall);
	}
	
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		// getBoolean returns false if the key is missing.
		isMoreCall = savedInstanceState.getBoolean("IS_MORE_CALL");
	}
	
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
	
	/**
	 * 설정에 사용될 데이터 생성
	 */
	private void makeSettingData() {
		// The list is appended to and never cleared, so each call adds three more rows.
		if (settingItems == null) {
			settingItems = new ArrayList<EmoticonCategInfo>();
		}

		// The ids "1", "2" and "3" are the values the click listener matches, and row order
		// follows insertion order.
		EmoticonCategInfo info = new EmoticonCategInfo();
		info.emoCategoryId = "1";
		info.emoCategoryName = getString(R.string.stamp_edit);
		settingItems.add(info);

		info = new EmoticonCategInfo();
		info.emoCategoryId = "2";
		info.emoCategoryName = getString(R.string.stamp_purchased_history);
		settingItems.add(info);

		info = new EmoticonCategInfo();
		info.emoCategoryId = "3";
		info.emoCategoryName = getString(R.string.cm_stamp_shop);
		settingItems.add(info);
	}
	
	/**
	 * 초기화
	 */
	private void initView() {
		ListView lvSetting = (ListView) findViewById(R.id.lv_emoticon_setting_list);
		cAdapter = new EmoticonCategoryListAdapter(this, settingItems);
		cAdapter.setIsSettingMode(true);
		lvSetting.setAdapter(cAdapter);
		lvSetting.setOnItemClickListener(onCategItemClickListener);
	}
	
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onCategItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes settingItems directly, which holds because the adapter was
			// given this same list.
			EmoticonCategInfo item = settingItems.get(position);
			
			// A row with a null or empty id is ignored.
			if (TextUtils.isEmpty(item.emoCategoryId)) {
				return;
			}
			
			if ("1".equals(item.emoCategoryId)) {
				startActivity(new Intent(EmoticonSettingActivity.this,
						EmoticonEditActivity.class));
			} else if ("2".equals(item.emoCategoryId)) {
				startActivity(new Intent(EmoticonSettingActivity.this,
						EmoticonBuyList.class));
			} else if ("3".equals(item.emoCategoryId)) {
				// For example, with isMoreCall true a tap on row "3" starts EmoticonDownLoadList
				// and then closes this screen; with it false, the tap only closes this screen and
				// returns to the caller.
				if (isMoreCall) {
					startActivity(new Intent(EmoticonSettingActivity.this,
							EmoticonDownLoadList.class));
					// Finishing after the start removes this screen, so pressing back from the
					// download list skips it.
					finish();
				} else {
					finish();
				}
			}
		}
	};
}
