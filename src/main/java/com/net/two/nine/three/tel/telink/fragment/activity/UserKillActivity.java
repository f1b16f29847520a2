/*
 * Runs on creation to reset two flags in the "TALK" preferences and show a single-button message
 * dialog. When OK is pressed, it broadcasts a finish-all action and closes itself half a second
 * later.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;

public class UserKillActivity extends BaseFragmentActivity {

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_kill);

		// 설치 정보 초기화
		SharedPreferences spf =  getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// commit() writes synchronously, so both flags are stored before the dialog appears.
		spf.edit()
		.putBoolean("IS_REGIST_TELINK2", false)
		.putBoolean("IS_REMOVE_DATA", true)
		.commit();

		LayoutUtil.showDefaultDialog(this, this.getString(R.string.anoter_device_login), this.getResources().getString(R.string.cm_ok_btn), null, false, onDefaultDialogListener, false);
	}

	/**
	 * Field initialisers run at construction, before onCreate, so this listener is already set
	 * when it is passed to the dialog.
	 */
	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
			public void onOk(Object obj) {
				// 프로그램 종료
				Intent sendIntent = new Intent();
				sendIntent.setAction("ACTION_TELINK_FINISH_ALL_ACTIVITY");
				UserKillActivity.this.sendBroadcast(sendIntent);

				// The 500 ms delay gives receivers of the broadcast time to react before this
				// activity finishes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UserKillActivity.this.finish();
					}
				}, 500);
			}

			@Override
			public void onCancel(Object obj) {}
		};
	}
