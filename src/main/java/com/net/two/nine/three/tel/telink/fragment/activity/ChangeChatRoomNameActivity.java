/*
 * Lets the user rename a chat room. The screen is prefilled from the hint extra. A text watcher
 * switches the next button on or off as the trimmed text becomes non-blank or blank. Tapping next
 * passes the typed name and the receiver id to the chat room update call, then returns the name to
 * the caller with RESULT_OK. The title bar's left item closes the screen without setting a result.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class ChangeChatRoomNameActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Callers supply the current name under the hint key and the room under the receiver key, and
	 * read the new name back under the result key.
	 */
	public static final String INTENT_CHANGE_ROOM_NAME_HINT = "INTENT_CHANGE_ROOM_NAME_HINT";
	public static final String INTENT_RESULT_CHANGE_ROOM_NAME = "INTENT_RESULT_CHANGE_ROOM_NAME";
	public static final String INTENT_RECEIVER_ID = "INTENT_RECEIVER_ID";
	private TextView tvNameLen = null;
	private DrawLengthEditText etName = null;
	private Button btnNext = null;
	private String receiverId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must precede setContentView, because Android throws if a window feature is
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_change_chatroom_name);
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title,
				getString(R.string.chat_edit_name), this);

		// This is null if the caller omitted the extra, and it is passed unchanged to the update.
		receiverId = getIntent().getStringExtra(INTENT_RECEIVER_ID);
		
		initLayout();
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
			this.finish();
			break;
		case R.id.btn_change_chatroom_next:
			try {
				// This only runs while the trimmed text is non-blank, since the listener is
				// removed otherwise, but the name is stored untrimmed, so "  Team " keeps its
				// spaces.
				playotoSql.getExecuteChatRoom().updateChatRoomName(true,
						receiverId, 2, etName.getText().toString());
			} catch (Exception e) {

			}
			Intent resultIntent = new Intent();
			resultIntent.putExtra(INTENT_RESULT_CHANGE_ROOM_NAME, etName
					.getText().toString());
			// Closing through the left title item sets no result, so the caller sees
			// RESULT_CANCELED.
			setResult(RESULT_OK, resultIntent);
			this.finish();
			break;
		}
	}

	private void initLayout() {
		tvNameLen = (TextView) findViewById(R.id.tv_change_chatroom_name_len);
		etName = (DrawLengthEditText) findViewById(R.id.et_change_chatroom_name);
		btnNext = (Button) findViewById(R.id.btn_change_chatroom_next);

		etName.setDrawTextView(tvNameLen, 20, "/", getResources().getColor(
				R.color.color_023));

		String hint = getIntent().getStringExtra(INTENT_CHANGE_ROOM_NAME_HINT);
		// A null hint becomes "" so the trim check below cannot throw.
		if (TextUtils.isEmpty(hint)) {
			hint = "";
		}
		etName.setText(hint);

		// The watcher is added after setText, so prefilling does not fire it, and the initial
		// button state is set just below instead.
		etName.addTextChangedListener(etWatcher);

		// For example, a hint of "  " trims to length 0, so the button starts deactivated with no
		// click listener.
		if (hint.trim().length() > 0) {
			btnNext.setOnClickListener(this);
		} else {
			ViewUtil.deactivateButtonBackGround(this, btnNext, null);
		}
	}

	// Enables the next button only while the entered name is not blank
	private TextWatcher etWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (etName.getText().toString().trim().length() > 0) {
				ViewUtil.activateButtonBackGround(
						ChangeChatRoomNameActivity.this, btnNext, null);
				btnNext.setOnClickListener(ChangeChatRoomNameActivity.this);

			} else {
				ViewUtil.deactivateButtonBackGround(
						ChangeChatRoomNameActivity.this, btnNext, null);
				btnNext.setOnClickListener(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
