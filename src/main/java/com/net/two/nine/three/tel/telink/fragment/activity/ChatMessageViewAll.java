/*
 * Displays one block of text taken from the launching intent under the common title bar. Its left
 * button is the only control and closes the screen.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;

/**
 * Shows the whole text of a long chat message, passed as INTENT_ORI_TEXT_MSG.
 */
public class ChatMessageViewAll extends BaseFragmentActivity {

	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from any other view are ignored.
			if (v.getId() == R.id.ll_cm_title_bar_left)
				finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, because Android
		// rejects the request after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scr_chat_message_view_all);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.scr_view_all_title), titleListener);

		TextView tvText = (TextView) findViewById(R.id.scr_tv_view_all_text);
		// A missing extra gives null, which TextView shows as empty text.
		tvText.setText(getIntent().getStringExtra("INTENT_ORI_TEXT_MSG"));
	}
}
