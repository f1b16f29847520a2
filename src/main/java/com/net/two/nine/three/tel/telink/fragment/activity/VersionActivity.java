/*
 * Shows the installed app version next to the version stored under "APP_VER" in the "COMMON"
 * preferences. An update button appears only when StringUtil.isNewVersion reports the stored one
 * as newer. Two text links open the Terms screen with different flags, and the title bar's left
 * area closes the screen. Both click listeners are fields created at construction, so initView and
 * setTileBar can attach them during onCreate.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.Terms;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;

public class VersionActivity extends BaseFragmentActivity {

	/**
	 * Passed to setTileBar, where only the left title area is enabled. That area is also the only
	 * id this listener handles.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	private TextView tvCurrentVersion = null;
	private TextView tvNewVersion = null;
	private Button btnUpdate = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_a_versions);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.more_version), titleListener);

		initView();
	}

	private void initView() {
		tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		tvNewVersion = (TextView) findViewById(R.id.tv_new_version);
		btnUpdate = (Button) findViewById(R.id.btn_update);
		findViewById(R.id.tv_terms).setOnClickListener(onClick);
		findViewById(R.id.tv_conditions).setOnClickListener(onClick);

		String clientVersion = DeviceInfoUtil.getAppVersion(this);
		// Defaults to "1.0.0" when no version has ever been stored.
		String serverVersion = getSharedPreferences("COMMON", Context.MODE_PRIVATE).getString("APP_VER", "1.0.0");
		tvCurrentVersion.setText(clientVersion);

		// The stored version goes first and the installed one second. If the stored one is newer,
		// its number is shown in blue with an active button. Otherwise the installed version fills
		// both rows and the button is hidden with its listener removed.
		if (StringUtil.isNewVersion(serverVersion, clientVersion)) {
			btnUpdate.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(onClick);
			tvNewVersion.setTextColor(getResources().getColor(R.color.common_blue));
			tvNewVersion.setText(serverVersion);
		} else {
			btnUpdate.setVisibility(View.GONE);
			btnUpdate.setOnClickListener(null);
			tvNewVersion.setText(clientVersion);
		}
	}

	/**
	 * Shared by the update button and both text links, and told apart by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update: {

				// Opens the store listing for this app's package.
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
				startActivity(market);
				break;
			}

			case R.id.tv_terms: {

				Intent intent = new Intent(VersionActivity.this, Terms.class);
				// Both links send IS_AGREE false and differ only in IS_VISIBILITY, which is 0 for
				// the terms link and 1 for the conditions link.
				intent.putExtra("IS_AGREE", false);
				intent.putExtra("IS_VISIBILITY", 0);
				startActivity(intent);
				break;
			}
			case R.id.tv_conditions: {

				Intent intent = new Intent(VersionActivity.this, Terms.class);
				intent.putExtra("IS_AGREE", false);
				intent.putExtra("IS_VISIBILITY", 1);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	};
}
