package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;

/**
 * 050 number screen: shows the user's 050 number and its end date from the TALK preferences, or
 * that none is issued. Buying a number is never completed, so the screen never returns RESULT_OK
 * by itself.
 */
public class Num050ManagerActivity extends BaseFragmentActivity {

	/** Result of an in-app receipt request: the mode it was sent with and the reply text or null. */
	public interface OnInAppResultListener {
		void onResult(int mode, String result);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.scr_btn_050_buy:
				LayoutUtil.showDefaultDialog(Num050ManagerActivity.this, getString(R.string.scr_charge_not_paid),
						getString(R.string.cm_ok_btn), null, true, null, null);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scr_num050_manager);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.manager_050_subs_credit), onClickListener);

		findViewById(R.id.scr_btn_050_buy).setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		// The number is read on every resume, not only in onCreate, so a value stored while
		// another screen was on top shows on return.
		super.onResume();
		showNumber();
	}

	private void showNumber() {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String num050 = spf.getString("USER_PHONE_050", "");
		TextView tvNumber = (TextView) findViewById(R.id.scr_tv_050_number);
		TextView tvEndDate = (TextView) findViewById(R.id.scr_tv_050_end_date);

		// With no number, the end date row is hidden entirely rather than shown blank.
		if (TextUtils.isEmpty(num050)) {
			tvNumber.setText(getString(R.string.manager_050_not_issue_number));
			tvEndDate.setVisibility(View.GONE);
			return;
		}

		// Stored without the leading 0, as in My Info.
		tvNumber.setText(getString(R.string.manager_050_my_title) + " " + (num050.startsWith("0") ? num050 : "0" + num050));
		String num050end = spf.getString("USER_END_DTM_050", "");
		// If the stored end date is not a number, parseLong throws and the stored text is shown as
		// it is.
		try {
			num050end = TimeManager.getCurrentTimeFromFormat(Long.parseLong(num050end), "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		tvEndDate.setVisibility(View.VISIBLE);
		// scr_050_end_date must contain one %s, which receives the date text.
		tvEndDate.setText(String.format(getString(R.string.scr_050_end_date), num050end));
	}
}
