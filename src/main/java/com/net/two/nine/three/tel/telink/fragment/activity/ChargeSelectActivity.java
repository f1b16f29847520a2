/*
 * The mode read in onCreate sets both the screen's title and the target that startCharge opens.
 * Either the select button or the direct-open flag triggers startCharge. onActivityResult closes
 * this screen and relays RESULT_OK only for that request.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;

/**
 * Entry to the purchase screens. INTENT_CHARGE_MODE 1 leads to the credit screen, 2 to the 050
 * number screen; INTENT_DIRECT_GO_050 opens the 050 screen at once. RESULT_OK is returned only
 * when the purchase screen returned it.
 */
public class ChargeSelectActivity extends BaseFragmentActivity {

	/**
	 * Request code that onActivityResult checks to recognise the purchase screen's result.
	 */
	private static final int REQUEST_CHARGE = 1;

	private int chargeMode = 1;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.scr_btn_charge_select:
				startCharge();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any mode other than 2, including a missing extra, falls back to the credit screen.
		chargeMode = getIntent().getIntExtra("INTENT_CHARGE_MODE", 1);
		String title = getString(chargeMode == 2 ? R.string.manager_050_subs_credit : R.string.cm_buy_credit);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scr_charge_select);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, title, onClickListener);

		Button btnSelect = (Button) findViewById(R.id.scr_btn_charge_select);
		btnSelect.setText(title);
		btnSelect.setOnClickListener(onClickListener);

		// The savedInstanceState check keeps the direct jump from firing again when the activity
		// is recreated, for example after rotation, which would start a second purchase screen.
		if (savedInstanceState == null && chargeMode == 2 && getIntent().getBooleanExtra("INTENT_DIRECT_GO_050", false))
			startCharge();
	}

	private void startCharge() {
		Class<?> target = chargeMode == 2 ? Num050ManagerActivity.class : ChargeCreditActivity.class;
		startActivityForResult(new Intent(this, target), REQUEST_CHARGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHARGE && resultCode == RESULT_OK) {
			// An empty Intent is attached. On any other result code this screen stays open with
			// its select button.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
