/*
 * Shows a web page in a WebView under a title supplied by the caller. The URL extra is loaded with
 * GET, or with POST when the POST extra holds a non-empty body, which is sent as UTF-8 bytes.
 * JavaScript is on, password saving is off, and cache and history are cleared before loading. A
 * page-finished callback hides the progress overlay and closes the activity once a loaded URL
 * contains a fixed result page address.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;

import org.apache.http.util.EncodingUtils;

public class CommonWebView extends BaseFragmentActivity {

	/**
	 * Intent extra keys callers use for the title text, the optional POST body and the start URL.
	 */
	public static final String INTENT_TITLE = "TITLE";
	public static final String INTENT_POST = "POST";
	public static final String INTENT_URL = "URL";
	private RelativeLayout rlProgress;
	private WebView wv;
	private String postData = null;
	private String strStartUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_common_web_view);

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getIntent().getStringExtra(INTENT_TITLE), onTitleClick);
		initLayout();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout() {
		rlProgress = (RelativeLayout) findViewById(R.id.rl_web_view_progress);
		wv = (WebView) findViewById(R.id.wb_common);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setSavePassword(false);
		wv.setScrollbarFadingEnabled(true);
		wv.clearCache(false);
		wv.clearHistory();
		wv.setVerticalScrollbarOverlay(true);
		
		postData = getIntent().getStringExtra(INTENT_POST);
		strStartUrl = getIntent().getStringExtra(INTENT_URL);
		
		// An empty or absent body means a plain GET; otherwise the string is encoded as UTF-8 and
		// sent as the request body.
		if (TextUtils.isEmpty(postData))
		{
			wv.loadUrl(strStartUrl);
		} else
		{
			wv.postUrl(strStartUrl, EncodingUtils.getBytes(postData, "utf-8"));
		}
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page. Nothing here shows the overlay again, so it covers
				// only the first load. indexOf matches the result address anywhere in the URL,
				// query string included.
				if (rlProgress != null)
					if (rlProgress.getVisibility() == View.VISIBLE)
						rlProgress.setVisibility(View.GONE);
				if (url.indexOf("http://pay.example/result.jsp") >= 0) {
					finish();
				}
			}
		});
	}

	/**
	 * Only the left title button is handled; it closes the page.
	 */
	private OnClickListener onTitleClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			}

		}
	};

}
