/*
 * Lets the user set a new password. The two fields are checked as the user types and again when
 * Done is pressed, and a passing pair is sent to the server as message 1040 together with the
 * current password that the launching Intent carried under NOW_PASS_WORD. initView wires the text
 * watchers, focus listeners and the Cancel/Done buttons. onClick validates the fields and calls
 * sendChangePassWord, which reads session data from the TALK preferences and starts an
 * HttpSendTask bound to mHandler. The reply arrives in mHandler, which parses it and then closes
 * the screen, hands over to TalkService, or shows an error dialog.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class ChangePassWordActivity extends BaseFragmentActivity implements View.OnClickListener {

	/*layout*/
	private TextView tvChangePwLen, tvConfirmPwLen;
	private LinearLayout llChangePw, llConfirmPw;
	/**
	 * etChangePw holds the new password and etConfirmPw its repeat; both are read directly at
	 * validation and send time rather than cached.
	 */
	private EditText etChangePw, etConfirmPw;
	/**
	 * Status icons beside each field, hidden while the field is empty and switched between the
	 * match and mismatch drawables by the text watchers.
	 */
	private ImageView ivChangePw, ivConfirmPw;

	private Button btnBottomLeft, btnBottomRight;

	/*variable*/
	private String nowPassWord;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, because Android
		// rejects window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_change_password);

		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, false, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title,
				getString(R.string.change_password_title_change_password),
				null);

		Intent intent = getIntent();
		// This is passed to make1040 unchanged as the current password, so it is null if the
		// launcher left out the extra.
		nowPassWord = intent.getStringExtra("NOW_PASS_WORD");
		// Runs after setContentView so that findViewById can resolve the views, and before any
		// click can reach sendChangePassWord.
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
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_common_bottom_left:
			finish();
			break;
		case R.id.btn_common_bottom_right:
			// Done first checks the new password: under 6 characters, or rejected by
			// StringUtil.checkParameter with rule 104, shows the entry-error dialog and breaks
			// out.
			if (etChangePw.getText().toString().length() < 6
					|| !StringUtil.checkParameter(104, etChangePw.getText()
							.toString())) {
				LayoutUtil.showDefaultDialog(this,
						getString(R.string.password_enter_error),
						getString(R.string.cm_ok_btn), null, false, null, null);
				break;
			}
			// The confirm field gets the same length and checkParameter test and must then equal
			// the new password exactly; abc123 against abc124 passes both tests but fails equals,
			// which shows the not-matching dialog.
			if (etConfirmPw.getText().toString().length() < 6
					|| !StringUtil.checkParameter(104, etConfirmPw.getText()
							.toString())) {
				LayoutUtil.showDefaultDialog(this,
						getString(R.string.password_not_match),
						getString(R.string.cm_ok_btn), null, false, null, null);
				break;
			} else if (!etConfirmPw.getText().toString()
					.equals(etChangePw.getText().toString())) {
				LayoutUtil
						.showDefaultDialog(
								this,
								getString(R.string.lock_cmt_not_matching_passcode_msg),
								getString(R.string.cm_ok_btn), null, false,
								null, null);
				break;
			}
			// Reached only when every check passed, since each failure breaks out of the switch
			// first.
			sendChangePassWord();
			break;
		default:
			break;
		}
	}

	/**
	 * SESSION_ID and AUTH_ID_TELINK2 default to an empty string when absent from the TALK
	 * preferences.
	 */
	private void sendChangePassWord() {
		DialogProgress progressDialog = new DialogProgress(this);
		SharedPreferences sharedPreferences = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		String sessionId = sharedPreferences.getString("SESSION_ID", "");
		String authMode = sharedPreferences.getString("AUTH_ID_TELINK2", "");

		// The packet carries the session, the auth value, the old password from the Intent and the
		// new password text.
		String params1040 = TalkNewMakePacket.make1040(sessionId,
				authMode, nowPassWord, etChangePw.getText().toString());

		// send msg 1040
		HttpSendTask http1040 = new HttpSendTask(progressDialog, mHandler,
				1040, false, "POST", this, 2, playotoSql);
		// The task is given mHandler and the code 1040, which matches the only case
		// mHandler.handleMessage handles; the progress dialog is handed to the task rather than
		// shown here.
		http1040.executeTask(
				"http://api1.talk-server.example:9080/message", "1040",
				"1040", params1040, sessionId);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity, and results for 1040 are handled there with a Bundle in msg.obj.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1040:
				// A null Bundle, a missing MSG_BODY_DATA key, or a body the parser rejects all end
				// in the same check-network dialog.
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					if (bundle.containsKey("MSG_BODY_DATA")) {

						String body = bundle
								.getString("MSG_BODY_DATA");
						TalkNewParseBase parseBase = new TalkNewParseBase();
						if (parseBase.parse(body.trim())) {
							// retCode picks the outcome: a positive value is success, -502 and
							// -503 go to TalkService.startUserKill, other values below -500 go to
							// processError, and 0 down to -500 go to processErrorRet with the
							// request code; for example -506 reaches processError and -400 reaches
							// processErrorRet.
							if (parseBase.retCode > 0) {
								Toast.makeText(
										ChangePassWordActivity.this,
										getString(R.string.mpage_p_changed_pw),
										Toast.LENGTH_SHORT).show();
								// The toast is shown before finish, so it stays visible after the
								// screen closes.
								ChangePassWordActivity.this.finish();
							} else if (parseBase.retCode == -503
									|| parseBase.retCode == -502) {
								TalkService
										.startUserKill(ChangePassWordActivity.this);
							} else if (parseBase.retCode < -500) {
								processError(parseBase.retCode);
							} else {
								processErrorRet(parseBase.retCode, 1040);
							}
						} else {
							LayoutUtil.showDefaultDialog(
									ChangePassWordActivity.this,
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true,
									null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(
								ChangePassWordActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true,
								null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(
							ChangePassWordActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null,
							null);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		tvChangePwLen = (TextView) findViewById(R.id.tv_change_pass_word_length);
		llChangePw = (LinearLayout) findViewById(R.id.ll_change_pass_word);
		etChangePw = (EditText) findViewById(R.id.et_change_pass_word);
		ivChangePw = (ImageView) findViewById(R.id.iv_change_pass_word);

		tvConfirmPwLen = (TextView) findViewById(R.id.tv_change_confirm_pass_word_length);
		llConfirmPw = (LinearLayout) findViewById(R.id.ll_change_confirm_pass_word);
		etConfirmPw = (EditText) findViewById(R.id.et_change_confirm_pass_word);
		ivConfirmPw = (ImageView) findViewById(R.id.iv_change_confirm_pass_word);

		btnBottomLeft = (Button) findViewById(R.id.btn_common_bottom_left);
		btnBottomRight = (Button) findViewById(R.id.btn_common_bottom_right);

		btnBottomLeft.setOnClickListener(this);
		btnBottomRight.setOnClickListener(this);

		etChangePw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the current length in black followed by /16; typing abcdefg
				// shows 7/16.
				tvChangePwLen.setText(Html.fromHtml("<font color=\"#000000\">"
						+ etChangePw.getText().toString().length()
						+ "</font>/16"));

				if (etChangePw.getText().toString().length() > 0) {
					ivChangePw.setVisibility(View.VISIBLE);
					// The match icon needs 6 to 16 characters and a pass of checkParameter rule
					// 104, so a 5- or 17-character entry shows mismatch; the inner else-if repeats
					// the outer length test, so any non-empty failing text gets mismatch.
					if (etChangePw.getText().toString().length() > 5
							&& etChangePw.getText().toString().length() < 17
							&& StringUtil.checkParameter(104, etChangePw
									.getText().toString())) {
						ivChangePw.setImageResource(R.drawable.cm_ico_match);
					} else if (etChangePw.getText().toString().length() > 0) {
						ivChangePw.setImageResource(R.drawable.cm_ico_mismatch);
					}
				} else {
					ivChangePw.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etConfirmPw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvConfirmPwLen.setText(Html.fromHtml("<font color=\"#000000\">"
						+ etConfirmPw.getText().toString().length()
						+ "</font>/16"));

				if (etConfirmPw.getText().toString().length() > 0) {
					ivConfirmPw.setVisibility(View.VISIBLE);
					// The confirm icon compares against the current new-password text and checks
					// only the new field's length, not checkParameter; it is re-evaluated only
					// when the confirm field itself changes.
					if (etConfirmPw.getText().toString()
							.equals(etChangePw.getText().toString())
							&& etChangePw.getText().toString().length() > 5
							&& etChangePw.getText().toString().length() < 17) {
						ivConfirmPw.setImageResource(R.drawable.cm_ico_match);
					} else if (etConfirmPw.getText().toString().length() > 0) {
						ivConfirmPw
								.setImageResource(R.drawable.cm_ico_mismatch);
					}
				} else {
					ivConfirmPw.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etChangePw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus swaps the stroke drawable between blue and gray, and the padding (10dp
				// sides, 5dp top, 0 bottom) is set again after each swap because
				// setBackgroundResource can replace the view's padding with the drawable's own.
				if (hasFocus) {
					llChangePw
							.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llChangePw
							.setPadding(ViewUtil.changedDpToPx(
									ChangePassWordActivity.this, 10),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 5),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 10), 0);
				} else {
					llChangePw
							.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llChangePw
							.setPadding(ViewUtil.changedDpToPx(
									ChangePassWordActivity.this, 10),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 5),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 10), 0);
				}
			}
		});

		etConfirmPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same focus styling and padding reset for the confirm field's container.
				if (hasFocus) {
					llConfirmPw
							.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llConfirmPw
							.setPadding(ViewUtil.changedDpToPx(
									ChangePassWordActivity.this, 10),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 5),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 10), 0);
				} else {
					llConfirmPw
							.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llConfirmPw
							.setPadding(ViewUtil.changedDpToPx(
									ChangePassWordActivity.this, 10),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 5),
									ViewUtil.changedDpToPx(
											ChangePassWordActivity.this, 10), 0);
				}
			}
		});

		// Both icons start hidden because the watchers fire only on later edits.
		ivChangePw.setVisibility(View.INVISIBLE);
		ivConfirmPw.setVisibility(View.INVISIBLE);

		// The counters are set from the current text, normally giving 0/16, since no watcher has
		// run yet.
		tvChangePwLen
				.setText(Html
						.fromHtml("<font color=\"#000000\">"
								+ etChangePw.getText().toString().length()
								+ "</font>/16"));
		tvConfirmPwLen.setText(Html.fromHtml("<font color=\"#000000\">"
				+ etConfirmPw.getText().toString().length() + "</font>/16"));

		btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
		btnBottomRight.setText(getString(R.string.cm_done_btn));
	}

	/**
	 * Maps the codes below -500 that reach here to dialog text: -506 and -518 share the
	 * wrong-password message, -507 uses the no-ID message and -519 the permission message.
	 */
	private void processError(final long retCode) {
		String strMessage = "";
		if (retCode == -506) {
			strMessage = getString(R.string.membership_leave_p_password_wrong_msg);
		} else if (retCode == -507) {
			strMessage = getString(R.string.find_password_p_no_id);
		} else if (retCode == -518) {
			strMessage = getString(R.string.membership_leave_p_password_wrong_msg);
		} else if (retCode == -519) {
			strMessage = getString(R.string.exception_fail_permission);
		}
		LayoutUtil.showDefaultDialog(this, strMessage,
				getString(R.string.cm_ok_btn), null, false, null, null);
	}
}
