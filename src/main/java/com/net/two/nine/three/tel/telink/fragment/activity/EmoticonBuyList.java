/*
 * Lists the emoticon sets recorded as bought and opens a detail screen for a tapped set. The list
 * is read from the local database once in initView. Each onResume builds the adapter on the first
 * pass or hands it the same list again afterwards, and switches between the list and an empty-list
 * message.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonDownLoadListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;

import java.util.ArrayList;

public class EmoticonBuyList extends BaseFragmentActivity {
	private ListView lvBuy = null;
	private TextView tvNoBuy = null;
	/**
	 * The same list object goes to the adapter and is indexed by tap position. It is replaced once
	 * in initView and not reloaded on resume.
	 */
	private ArrayList<EmoticonTabInfo> buyItems = new ArrayList<EmoticonTabInfo>();
	private EmoticonDownLoadListAdapter eAdapter = null;
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ll_cm_title_bar_left:
					finish();
					break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// position indexes buyItems, which is the list the adapter was given, so the row and
			// the item match.
			EmoticonTabInfo item = buyItems.get(position);

			// The state comes from emoticonResource, which is not declared here and comes from the
			// base class.
			int state = emoticonResource.getEmoticonState(item.getTabId());
			// 상태 2인 항목은 상세 화면을 열지 않음
			if (state == 2) {
				return;
			}
			// The detail screen gets the set's tab id and name as extras.
			Intent intent = new Intent(EmoticonBuyList.this, EmoticonDownLoadDetail.class);
			intent.putExtra("INTENT_EMO_ID", item.getTabId());
			intent.putExtra("INTENT_EMO_NAME", item.getEmoName());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_emoticon_buy_list);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.stamp_purchased_history), titleBtnClick);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapterDataNotify();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		lvBuy = (ListView) findViewById(R.id.lv_emoticon_buy_list);
		lvBuy.setOnItemClickListener(onItemClickListener);

		tvNoBuy = (TextView) findViewById(R.id.tv_emoticon_no_buy_item);

		// Loaded once per activity instance. Returning from the detail screen shows this same list
		// again, not a fresh query.
		buyItems = playotoSql.getExecuteEmoticon().getEmoticonHistoryItem();

	}

	private void adapterDataNotify() {
		// The adapter is made on the first onResume, after initView has set lvBuy. Later resumes
		// pass the list to the existing adapter.
		if (eAdapter == null) {
			eAdapter = new EmoticonDownLoadListAdapter(this, buyItems, emoticonResource);
			eAdapter.setIsBuyList(true);
			lvBuy.setAdapter(eAdapter);
		} else {
			eAdapter.setListData(buyItems);
		}
		// An empty list hides the ListView and shows the no-purchase text instead. A non-empty
		// list does the reverse.
		if (buyItems.size() > 0) {
			tvNoBuy.setVisibility(View.GONE);
			lvBuy.setVisibility(View.VISIBLE);
		} else {
			tvNoBuy.setVisibility(View.VISIBLE);
			lvBuy.setVisibility(View.GONE);
		}
	}
}
