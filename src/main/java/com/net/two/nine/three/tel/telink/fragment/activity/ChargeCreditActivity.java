package com.net.two.nine.three.tel.telink.fragment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.InAppListAdapter;

import java.util.ArrayList;

/**
 * Credit purchase screen. There is no store to list items from, so the list stays empty and a
 * purchase is never completed: the screen never returns RESULT_OK by itself.
 */
public class ChargeCreditActivity extends BaseFragmentActivity {

	/** One purchasable item of the list; isSelect marks the chosen one. */
	public static class InAppData {
		public boolean isSelect = false;
		public String description = null;
	}

	private ArrayList<InAppData> inAppItems = new ArrayList<InAppData>();

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.scr_btn_charge_buy:
				// Buying always ends in this notice and no result is set, so the caller sees
				// RESULT_CANCELED when the screen closes.
				LayoutUtil.showDefaultDialog(ChargeCreditActivity.this, getString(R.string.scr_charge_not_paid),
						getString(R.string.cm_ok_btn), null, true, null, null);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, or the window refuses the custom title feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scr_charge_credit);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_buy_credit), onClickListener);

		ListView lvItems = (ListView) findViewById(R.id.scr_lv_charge_items);
		lvItems.setAdapter(new InAppListAdapter(this, inAppItems));
		// inAppItems is never filled, so the empty notice always shows; it is set once here and is
		// not refreshed if items are added later.
		findViewById(R.id.scr_tv_charge_empty).setVisibility(inAppItems.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.scr_btn_charge_buy).setOnClickListener(onClickListener);
	}
}
