/*
 * Shows whether an app lock password is set and lets the user set, change or remove it.
 * setIsLockView reads "LOCK_PASSWORD" from the "COMMON" preferences and shows one of two layouts,
 * with an empty value meaning no password. It runs on every resume, so the screen updates after
 * returning from LockInputActivity. Set and change both open that activity in edit mode. Disable
 * blanks the stored password and closes the screen.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.fragment.activity.LockInputActivity;

public class LockSetActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout llLockSet = null;
	private LinearLayout llLockNotSet = null;
	private TextView tvLockNotSet = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(7);
		setContentView(R.layout.activity_lock_setup);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
				getString(R.string.cm_app_lock), this);
		this.init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// talkService belongs to the base activity, and it is unbound only when it is non-null.
		if (talkService != null) { // unbind Talk Service
			unBindTalkService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is read again here, not in onCreate, so a password set or changed in
		// LockInputActivity shows as soon as this screen returns.
		this.setIsLockView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			// title menu
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			// go to LockInputActivity
			case R.id.btn_lock_setup:
			case R.id.btn_lock_change:
				intent = new Intent(this, LockInputActivity.class);
				// Set and change send the same edit flag, so LockInputActivity receives the same
				// request for both.
				intent.putExtra("EXTRA_IS_EDIT", true);
				startActivity(intent);
				break;
			case R.id.btn_lock_disable:
				Toast.makeText(LockSetActivity.this, getString(R.string.pw_protection_canceled), Toast.LENGTH_SHORT).show();
				SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
				// The empty string is the value setIsLockView treats as "not set".
				spf.edit().putString("LOCK_PASSWORD", "").commit();
				finish();
				break;
		}
	}

	private void init() {
		 this.llLockSet = (LinearLayout) findViewById(R.id.ll_lock_set);
		 this.llLockNotSet = (LinearLayout)
		 findViewById(R.id.ll_lock_not_set);
		 this.tvLockNotSet = (TextView)
		 findViewById(R.id.tv_lock_not_set_description);

		// These buttons need no fields because they are only given listeners.
		findViewById(R.id.btn_lock_setup).setOnClickListener(this);
		findViewById(R.id.btn_lock_change).setOnClickListener(this);
		findViewById(R.id.btn_lock_disable).setOnClickListener(this);
	}

	private void setIsLockView() {
		SharedPreferences spf = this.getSharedPreferences("COMMON", MODE_PRIVATE);
		String strLockPassword = spf.getString("LOCK_PASSWORD", "");
		// Any non-empty stored value counts as set. The not-set description is hidden or shown
		// together with its layout.
		if (!strLockPassword.equals("")) {
			// Password set
			this.llLockSet.setVisibility(View.VISIBLE);
			this.llLockNotSet.setVisibility(View.GONE);
			this.tvLockNotSet.setVisibility(View.GONE);
		} else {
			// Password not set
			this.llLockSet.setVisibility(View.GONE);
			this.llLockNotSet.setVisibility(View.VISIBLE);
			this.tvLockNotSet.setVisibility(View.VISIBLE);
		}
	}
}
