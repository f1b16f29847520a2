/*
 * Shows four notification toggles and keeps them in step with the "TALK" shared preferences.
 * updateUI loads the stored values into the toggles each time the screen resumes. Sound and
 * vibration changes are saved locally at once. The chat-alert and hide-content toggles go to the
 * server through sendPushState first, and mHandler saves the value only when the reply reports
 * success. sharedKey and sharedValue carry the pending key and value from request to reply, and
 * each path that handles a change ends in updateUI, so the toggles show what is stored.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1110;

/**
 * 消息通知页面
 * 
 */
public class ChatAlertRenewalActivity extends BaseFragmentActivity {

	private final int RESULT_SOUND_SELECT = 2001;

	private ToggleButton tbChatPushAlert = null;
	private ToggleButton tbChatPushAlertHide = null;
	private ToggleButton tbChatPushSound = null;
	private ToggleButton tbChatPushVibrator = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added; the custom title bar then shows only the left button, which
		// titleBtnClick handles.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main_right_alert);

		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.noti_sound_setting), titleBtnClick);

		// Binds the toggle fields; this has to happen before onResume, whose updateUI dereferences
		// them.
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets the toggles show values saved while the screen was away.
		updateUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 解析资源 */
	private void initLayout() {
		// 解析资源
		tbChatPushAlert = (ToggleButton) this
				.findViewById(R.id.tb_main_right_alert_chat);
		tbChatPushSound = (ToggleButton) this
				.findViewById(R.id.tb_main_right_alert_chat_push_sound);
		tbChatPushVibrator = (ToggleButton) this
				.findViewById(R.id.tb_main_right_alert_chat_push_vibration);
		tbChatPushAlertHide = (ToggleButton) this
				.findViewById(R.id.tb_main_right_alert_chat_hide);
	}

	/**
	 * 更新显示效果
	 */
	private void updateUI() {
		// 删除监听数据
		tbChatPushAlertHide.setOnCheckedChangeListener(null);
		tbChatPushAlert.setOnCheckedChangeListener(null);
		tbChatPushVibrator.setOnCheckedChangeListener(null);
		tbChatPushSound.setOnCheckedChangeListener(null);

		SharedPreferences spf = this.getSharedPreferences("TALK",
				Context.MODE_PRIVATE);
		// 获取是否对聊天消息推送
		int altMessage = spf.getInt("PUSH_ALERT_MESSAGE", 1);
		String altMessageHide = spf.getString("IS_HIDE_PUSH", "2");
		
		// PUSH_ALERT_MESSAGE is an int, and the toggle is checked only when it is 1, which is also
		// the default.
		tbChatPushAlert.setChecked(altMessage == 1);
		// IS_HIDE_PUSH is kept as a string, and the toggle is checked for any value except "1", so
		// the default "2" shows as checked.
		tbChatPushAlertHide.setChecked(!altMessageHide.equals("1"));

		// 获取是否在推送消息时开启震动
		boolean isPushVibrate = spf.getBoolean("IS_PUSH_VIBRATE", true);
		tbChatPushVibrator.setChecked(isPushVibrate);

		// 获取是否在推送消息时开启声音
		boolean isPushSound = spf.getBoolean("IS_PUSH_SOUND", true);
		tbChatPushSound.setChecked(isPushSound);
		// Listeners are reattached only after every setChecked, so loading stored values triggers
		// no save or server request.
		tbChatPushSound.setOnCheckedChangeListener(onChatSound);
		tbChatPushVibrator.setOnCheckedChangeListener(onVibrator);
		tbChatPushAlert.setOnCheckedChangeListener(onMessage);
		tbChatPushAlertHide.setOnCheckedChangeListener(onMessageHide);
	}

	/** 监听设置消息推送 */
	private CompoundButton.OnCheckedChangeListener onMessage = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked maps to "1" and unchecked to "2"; the same code is both the value to save
			// and the message field of the request.
			sendPushState(null, "PUSH_ALERT_MESSAGE", isChecked ? "1" : "2", isChecked ? "1" : "2", null,null);
		}
	};

	/**
	 * 监听隐藏
	 */
	private CompoundButton.OnCheckedChangeListener onMessageHide = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Inverse mapping: checked sends and saves "2" and unchecked "1", which matches how
			// updateUI reads IS_HIDE_PUSH.
			sendPushState(null, "IS_HIDE_PUSH", isChecked ? "2" : "1", null, null,isChecked ? "2" : "1");
		}
	};

	/**
	 * 监听设置震动
	 */
	private CompoundButton.OnCheckedChangeListener onVibrator = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences spf = ChatAlertRenewalActivity.this
					.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// Vibration needs no server call, so it is committed locally and the toggles are
			// redrawn from storage.
			spf.edit().putBoolean("IS_PUSH_VIBRATE", isChecked).commit();
			updateUI();
		}
	};

	/**
	 * 监听声音
	 */
	private CompoundButton.OnCheckedChangeListener onChatSound = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences spf = ChatAlertRenewalActivity.this
					.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// Same local-only path as vibration, for the sound setting.
			spf.edit().putBoolean("IS_PUSH_SOUND", isChecked).commit();
			updateUI();
		}
	};

	/**
	 * 标题按钮的监听
	 */
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				// The left title button closes the screen; other ids are ignored.
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 将推送设置发送到服务器，成功后保存到本地 */
	private void sendPushState(SharedPreferences spf, String sharedKey,
			String saveValue, String message, String invite,String isHidePush) {

		if (spf == null) {
			spf = ChatAlertRenewalActivity.this.getSharedPreferences("TALK",
					Context.MODE_PRIVATE);
		}

		// Key and value are stored before the checks, so mHandler knows what to save when reply
		// 1110 arrives.
		this.sharedKey = sharedKey;
		sharedValue = saveValue;
		// Each early return sends and saves nothing: the account must be registered, with a
		// non-blank session id and a non-empty push token.
		boolean isRegist = spf.getBoolean("IS_REGIST_TELINK2", false);
		if (!isRegist) {
			return;
		}
		if ("".equals(spf.getString("SESSION_ID", "").trim())) {
			return;
		}

		if(TextUtils.isEmpty(spf.getString("PUSH_TOKEN",""))){
			return;
		}
		
		String sessionId = spf.getString("SESSION_ID", "");
		// Only the message, invite and hide flags vary here; the other packet fields are null, and
		// both callers pass invite as null.
		String data = TalkNewMakePacket.make1110(sessionId, spf.getString("PUSH_TOKEN",""), null, null,
				message, invite, isHidePush);

		// The reply is delivered to mHandler with what set to 1110.
		HttpSendTask task = new HttpSendTask(this.getProgressDialLog(),
				mHandler, 1110, false, "POST", this, 2, this.playotoSql);
		String url = "http://api1.service.example:9080/message";
		task.executeTask(url, "1110", "1110", data, sessionId);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1110:
				Bundle b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b
							.getString("MSG_BODY_DATA");
					TalkNewParse1110 parse = new TalkNewParse1110();
					// Body text is trimmed before parsing; a parse failure skips saving but still
					// reaches updateUI.
					if (parse.parse(bodyData.trim())) {
						if (parse.retCode > 0) {
							SharedPreferences spf = ChatAlertRenewalActivity.this
									.getSharedPreferences("TALK",
											Context.MODE_PRIVATE);
							Editor edit = spf.edit();
							// Stored types must match the readers in updateUI: a string for
							// IS_HIDE_PUSH and an int otherwise, so for example "2" becomes
							// putInt(2).
							if(sharedKey.equals("IS_HIDE_PUSH")){
								edit.putString(sharedKey, sharedValue);
							}else{
								edit.putInt(sharedKey, Integer.parseInt(sharedValue));
							}
							edit.commit();
						} else if (parse.retCode == -413
								|| parse.retCode == -504) {
							// Return codes -413 and -504 close the screen instead of saving.
							finish();
						}
					}

					// Redrawing from storage puts the toggle back to the stored state when the
					// server did not confirm the change.
					updateUI();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Hold the key and value from the latest sendPushState call; the handler reads them when the
	 * reply comes.
	 */
	private String sharedKey = "", sharedValue = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
