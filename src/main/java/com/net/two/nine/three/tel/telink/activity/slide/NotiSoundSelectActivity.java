/*
 * Lists eight fixed notification sound names and highlights the one stored under "NOTI_SOUND" in
 * the "TALK" preferences, defaulting to "Voice_basic". Tapping a row changes selectedSound and the
 * adapter's highlight. OK works in one of two modes chosen by EXTRA_IS_RESULT. In result mode, the
 * chosen name goes back to the caller in RESULT_SELECT_SOUND. Otherwise, when a session id and
 * push token are stored, the choice is sent as packet 1110, and mHandler saves it, along with any
 * alert flags from the reply, before finishing.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.SoundSelectAdapter;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1110;

import java.util.ArrayList;

public class NotiSoundSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String EXTRA_IS_RESULT = "EXTRA_IS_RESULT";
	public final static String RESULT_SELECT_SOUND = "RESULT_SELECT_SOUND";

	private MediaPlayer bellRingAudio = null;

	private boolean isResult = false;

	private SoundSelectAdapter soundAdapter;
	private ListView lvList;
	private ArrayList<String> arrSoundList;
	private Button btnCancel;
	private Button btnOk;

	private String selectedSound;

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
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index arrSoundList directly, since it is the same list given to the
			// adapter in setAdapter.
			selectedSound = arrSoundList.get(position);
			soundAdapter.setSelectSound(selectedSound);
			try {
				if (bellRingAudio != null && bellRingAudio.isPlaying()) {
					bellRingAudio.stop();
					bellRingAudio.release();
					bellRingAudio = null;
				}
				// play the sound once, without looping
				bellRingAudio.setLooping(false);
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
			if (bellRingAudio != null) {
				bellRingAudio.start();
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so runnables posted by bellRingStop run on
	 * that thread.
	 */
	private android.os.Handler handler = new android.os.Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(7);
		setContentView(R.layout.activity_sound_select);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
				getString(R.string.noti_sound), titleBtnClick);

		// When true, OK only returns the selection and sends nothing to the server.
		isResult = getIntent().getBooleanExtra(EXTRA_IS_RESULT, false);

		initLayout();
		setAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		bellRingStop();
	}

	private void initLayout() {
		lvList = (ListView) findViewById(R.id.lv_sound_select);
		btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		btnOk = (Button) findViewById(R.id.btn_common_bottom_right);

		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnOk.setText(getString(R.string.cm_ok_btn));

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		// The display names are also the stored values, so setAdapter can highlight a saved name
		// like "Glass" only if it appears here exactly.
		arrSoundList = new ArrayList<String>();
		arrSoundList.add("Voice_basic");
		arrSoundList.add("Voice_oto~oto");
		arrSoundList.add("Voice_baby machine gun");
		arrSoundList.add("Voice_Korean woman");
		arrSoundList.add("Summer bell");
		arrSoundList.add("Moonlight");
		arrSoundList.add("Glass");
		arrSoundList.add("Digital");
	}

	private void setAdapter() {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		soundAdapter = new SoundSelectAdapter(this, arrSoundList);
		// The adapter is built before the saved sound is read and applied, so the stored choice is
		// highlighted when the list first appears.
		selectedSound = spf.getString("NOTI_SOUND", "Voice_basic");
		soundAdapter.setSelectSound(selectedSound);
		lvList.setAdapter(soundAdapter);
		lvList.setOnItemClickListener(onItemClick);
	}

	/**
	 * The player is stopped and released only while it is playing; if it is idle, it is left as
	 * is.
	 */
	private void bellRingStop() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (bellRingAudio != null && bellRingAudio.isPlaying()) {
					bellRingAudio.stop();
					bellRingAudio.release();
					bellRingAudio = null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_common_bottom_left:
				finish();
				break;
			case R.id.btn_common_bottom_right:
				if (!isResult) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					// Both a non-blank session id and a non-empty push token are needed. If either
					// is missing, the OK tap does nothing and the screen stays open.
					if (!"".equals(spf.getString("SESSION_ID", "").trim()) && !TextUtils.isEmpty(spf.getString("PUSH_TOKEN", ""))) {
						String sessionId = spf.getString("SESSION_ID", "");
						// The four trailing packet arguments are passed as null; only the session,
						// token and sound are given.
						String data = TalkNewMakePacket.make1110(sessionId, spf.getString("PUSH_TOKEN", ""), selectedSound, null, null, null, null);
						// The reply comes back through mHandler and is handled in its 1110 case.
						HttpSendTask task = new HttpSendTask(getProgressDialLog(), mHandler, 1110, false, "POST", this, 2, playotoSql);
						task.executeTask("http://api1.chat-server.example:9080/message", "1110", "1110", data, sessionId);
					}
				} else {
					// In this mode, no preferences are written; the caller receives the name and
					// decides what to do with it.
					Intent result = new Intent();
					result.putExtra(RESULT_SELECT_SOUND, selectedSound);
					setResult(RESULT_OK, result);
					finish();
				}
				break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1110:
					Bundle b = (Bundle) msg.obj;
					// Without a body, nothing is saved and the screen stays open.
					if (b != null && b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParse1110 parse = new TalkNewParse1110();
						SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
						SharedPreferences.Editor edit = spf.edit();
						// The sound is saved whenever a body arrives, even if parsing fails or
						// retCode is not positive, because the commit below runs outside those
						// checks.
						edit.putString("NOTI_SOUND", selectedSound);
						if (parse.parse(bodyData.trim())) {
							// Alert flags are copied only from a reply that parsed and has a
							// positive retCode.
							if (parse.retCode > 0) {
								// A value of -1 is skipped, so the flag already stored is kept;
								// any other value overwrites it.
								if (parse.altReplyMe != -1) {
									edit.putInt("PUSH_ALERT_REPLY_ME", parse.altReplyMe);
								}
								if (parse.altPageShd != -1) {
									edit.putInt("PUSH_ALERT_PAGE_SHARED", parse.altPageShd);
								}
								if (parse.altReplyTag != -1) {
									edit.putInt("PUSH_ALERT_REPLY_TAG", parse.altReplyTag);
								}
								if (parse.altFrPage != -1) {
									edit.putInt("PUSH_ALERT_FR_PAGE", parse.altFrPage);
								}
								if (parse.altGrPage != -1) {
									edit.putInt("PUSH_ALERT_GR_PAGE", parse.altGrPage);
								}
								if (parse.altGrReply != -1) {
									edit.putInt("PUSH_ALERT_GR_REPLY", parse.altGrReply);
								}
							}
						}
						// One commit writes the sound and any flags together, and the screen
						// closes after it.
						edit.commit();
						finish();
					}
					break;
			}
		}
	};

}
