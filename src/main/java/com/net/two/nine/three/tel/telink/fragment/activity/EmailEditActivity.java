/*
 * Edits the account email and saves it only after the server accepts it. The field is filled from
 * the stored AUTH_EMAIL. A text watcher shows a match or mismatch icon as the user types. The
 * apply button sends the text with the stored session id. The reply comes back to mHandler as a
 * Bundle, and only return code 1 writes the new address to preferences and closes the screen with
 * RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class EmailEditActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout llEditEmail = null;
	private EditText etEditEmail = null;
	private ImageView ivEditEmail = null;
	private Button btnBottomLeft = null;
	private Button btnBottomRight = null;
	/**
	 * True only while the current text passes the format check in the text watcher.
	 */
	private boolean isCheckEmail = false;
	/**
	 * Message code shared by the HTTP task and mHandler, so the reply is routed to the matching
	 * case.
	 */
	private final int RESULT_PACKET_1100 = 1100;
	/**
	 * A Handler made with no looper argument is bound to the thread that creates it, which here is
	 * the activity's main thread, so the UI can be updated inside.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_PACKET_1100:
				Bundle b = (Bundle) msg.obj;
				// No bundle or no body means the request did not return usable data, so a
				// network-check dialog is shown.
				if (b == null || !b.containsKey("MSG_BODY_DATA")) {
					LayoutUtil.showDefaultDialog(EmailEditActivity.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
					return;
				}
				String bodyData = b.getString("MSG_BODY_DATA");
				TalkNewParseBase parse = new TalkNewParseBase();
				if (parse.parse(bodyData.trim())) {
					// On success the saved value is read from the field when the reply arrives.
					// Editing the field while the request is in flight would store the newer text.
					if (parse.retCode == 1L) {
						SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
						SharedPreferences.Editor edit = spf.edit();
						edit.putString("AUTH_EMAIL", etEditEmail.getText().toString());
						edit.commit();
						setResult(RESULT_OK);
						finish();
					} else if (parse.retCode == -503L
							|| parse.retCode == -502L) {
						// 세션이 끊어진 경우 사용자 종료 처리
						TalkService.startUserKill(EmailEditActivity.this);
					}
				} else {
					// The body could not be parsed, so the same network-check dialog as a missing
					// body is shown.
					LayoutUtil.showDefaultDialog(EmailEditActivity.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the custom title bar to be applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_profile_email_edit);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.cm_email), this);
		initView();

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left:
			finish();
			break;
		// The cancel button closes the screen without sending.
		case R.id.btn_common_bottom_left:
			finish();
			break;
		case R.id.btn_common_bottom_right:
			sendChangeEmail();
			break;
		}
	}

	private void sendChangeEmail() {
		// Falls back to an empty session id when none is stored.
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		// The body is built with make1050 but sent under the code 1100 below.
		String data = TalkNewMakePacket.make1050(sessionId, etEditEmail.getText().toString());
		HttpSendTask http1100 = new HttpSendTask(getProgressDialLog(), mHandler, RESULT_PACKET_1100, false, "POST",
				EmailEditActivity.this, 2, playotoSql);
		http1100.executeTask("http://api.example:9080/message", "1100", "1100", data, sessionId);
	}

	private void initView() {
		llEditEmail = (LinearLayout) findViewById(R.id.ll_edit_email);
		etEditEmail = (EditText) findViewById(R.id.et_edit_email);
		ivEditEmail = (ImageView) findViewById(R.id.iv_edit_email);

		btnBottomLeft = (Button) findViewById(R.id.btn_common_bottom_left);
		btnBottomRight = (Button) findViewById(R.id.btn_common_bottom_right);
		btnBottomLeft.setOnClickListener(this);
		btnBottomRight.setOnClickListener(this);
		btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
		btnBottomRight.setText(getString(R.string.cm_apply_btn));

		// Hidden until the user types, since an empty field gets no match or mismatch icon.
		ivEditEmail.setVisibility(View.INVISIBLE);

		etEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. Non-empty text shows the icon and sets isCheckEmail from
				// StringUtil.checkParameter with code 103. Empty text hides the icon and clears
				// the flag.
				if (s.toString().length() > 0) {
					ivEditEmail.setVisibility(View.VISIBLE);
					if (StringUtil.checkParameter(103, etEditEmail.getText().toString())) {
						ivEditEmail.setImageResource(R.drawable.cm_ico_match);
						isCheckEmail = true;
					} else {
						ivEditEmail.setImageResource(R.drawable.cm_ico_mismatch);
						isCheckEmail = false;
					}
				} else {
					ivEditEmail.setVisibility(View.INVISIBLE);
					isCheckEmail = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					llEditEmail.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					// setBackgroundResource can replace a view's padding with the drawable's own,
					// so the same 10, 5, 10 and 0 dp padding is set again after each swap.
					llEditEmail.setPadding(ViewUtil.changedDpToPx(EmailEditActivity.this, 10),
							ViewUtil.changedDpToPx(EmailEditActivity.this, 5),
							ViewUtil.changedDpToPx(EmailEditActivity.this, 10), 0);
				} else {
					llEditEmail.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llEditEmail.setPadding(ViewUtil.changedDpToPx(EmailEditActivity.this, 10),
							ViewUtil.changedDpToPx(EmailEditActivity.this, 5),
							ViewUtil.changedDpToPx(EmailEditActivity.this, 10), 0);
				}
			}

		});
		// This runs after the watcher is attached, so filling in a stored address immediately
		// shows its match or mismatch icon.
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String email = spf.getString("AUTH_EMAIL", "");
		// A stored value that is empty or only whitespace leaves the field blank.
		if (!"".equals(email.trim())) {
			etEditEmail.setText(email);
		}
	}
}
