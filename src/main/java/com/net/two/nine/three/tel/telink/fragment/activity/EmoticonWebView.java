/*
 * Opens the URL passed in the "URL" intent extra in a WebView with JavaScript enabled. A progress
 * overlay is hidden once a page finishes loading. The activity closes itself when a finished
 * page's URL contains a fixed result-page address.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;

public class EmoticonWebView extends BaseFragmentActivity{

	/**
	 * The extra is read once in initLayout; if it is missing, getStringExtra yields null.
	 */
	public static final String INTENT_URL = "URL";
	
	private WebView wv = null;
	private RelativeLayout rlProgress;

	private String strStartUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_web_view);

		initLayout();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout() {
		rlProgress = (RelativeLayout) findViewById(R.id.rl_web_view_progress);
		wv = (WebView) findViewById(R.id.wb_common);
		
		// The SetJavaScriptEnabled lint suppression on this method covers this call.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setSavePassword(false);
		wv.setScrollbarFadingEnabled(true);
		// With false, only the in-memory cache is cleared and disk cache files are kept.
		wv.clearCache(false);
		wv.clearHistory();
		wv.setVerticalScrollbarOverlay(true);
		
		strStartUrl = getIntent().getStringExtra(INTENT_URL);
		wv.loadUrl(strStartUrl);
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
	        	// The visibility check means only the first finished page actually hides the
	        	// overlay; later pages find it already GONE.
	        	if( rlProgress != null && rlProgress.getVisibility() == View.VISIBLE ){
	        		rlProgress.setVisibility(View.GONE);
	        	}
	        	
	        	// close once the payment result page has loaded
	        	if ( url.indexOf("http://pay.example/result.jsp") >= 0) {
	        		// indexOf matches the address anywhere in the URL, so a result URL with query
	        		// parameters added still closes the screen.
	        		finish();
	        	}
			}
		});
	}
}
