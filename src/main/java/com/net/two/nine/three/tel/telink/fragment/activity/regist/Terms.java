/*
 * Shows the terms of use and the privacy policy in two web views, then lets the user go on to
 * sign-up. Intent extras decide which panels are shown (IS_VISIBILITY) and whether the next button
 * appears (IS_AGREE). On every resume setView reapplies the panel layout and DataLoadTask loads
 * both pages. Each page address is the base address, then the device language, then a page path.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

public class Terms extends BaseFragmentActivity implements View.OnClickListener
{
	private WebView wvTerms,wvConditions;
	private Button btnNext;
	private boolean isAgree;
	private static final String TERM_URL = "/terms_v_1_0.jsp";
	private static final String PRIVATE_URL = "/privacy_v_1_0.jsp";
	/**
	 * Intent extra key read by setView; 0 shows only the terms, 1 only the privacy policy, and any
	 * other value or a missing extra shows both.
	 */
	public static final String IS_VISIBILITY = "IS_VISIBILITY";
	public static final int IS_VISIBILITY_TERM = 0;
	public static final int IS_VISIBILITY_CONDITIONS = 1;
	public static final int IS_VISIBILITY_ALL = 2;
	public static final String IS_AGREE = "IS_AGREE";
	public static final String BASE_URL = "http://terms.example:8886/privacy_terms/android/";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms);
		init();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on each resume, so both pages reload whenever the screen comes back to the
		// foreground.
		setView();
		new DataLoadTask().executeTask();
	}
	/***********************
	 * View表示現象処理
	 **********************/
	private void setView()
	{
		TextView tvTitle = (TextView) findViewById(R.id.ll_title);
		int switchVal = getIntent().getIntExtra(IS_VISIBILITY, IS_VISIBILITY_ALL);
		switch (switchVal)
		{
		//========利用規約========
		case IS_VISIBILITY_TERM:
			findViewById(R.id.ll_terms_terms).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_terms_conditions).setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.terms_conditions));
			break;
		//========プライバシポリシー========
		case IS_VISIBILITY_CONDITIONS:
			findViewById(R.id.ll_terms_terms).setVisibility(View.GONE);
			findViewById(R.id.ll_terms_conditions).setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.privacy_policy));
			break;
		//========利用規約、プライバシポリシー等両方========
		default:
			findViewById(R.id.ll_terms_terms).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_terms_conditions).setVisibility(View.VISIBLE);
			tvTitle.setText(getResources().getString(R.string.cm_terms_and_conditions));
			break;
		}
	}

	/**************************
	 * View初期化表示処理
	 *************************/
	private void init()
	{
		wvTerms = (WebView) findViewById(R.id.wv_terms_terms);
		wvConditions = (WebView) findViewById(R.id.wv_terms_conditions);
		btnNext = (Button) findViewById(R.id.btn_terms_next);
		btnNext.setOnClickListener(this);
		// Defaults to true when the extra is absent; false hides the next button, so the pages can
		// only be read.
		isAgree = getIntent().getBooleanExtra(IS_AGREE, true);
		if (!isAgree)
			btnNext.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		//========次ボタン========
		case R.id.btn_terms_next:
			//ユーザ情報登録への遷移画面
			Intent phoneRegist = new Intent(this, RegistSignUp.class);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			startActivity(phoneRegist);
			// finish closes the terms screen, so Back from RegistSignUp does not return here.
			finish();
			break;
		}
	}

	/**
	 * Load DataTask
	 */
	class DataLoadTask extends AsyncTask<Void, Void, Void>
	{
		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params)
		{
			// From Honeycomb on, AsyncTask runs tasks one after another by default, so the thread
			// pool executor is asked for to avoid waiting behind other tasks; older versions use
			// execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
			else
			{
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Void doInBackground(Void... arg0)
		{

			// No background work is done; the task only defers loading to onPostExecute, which
			// runs on the UI thread as WebView calls require.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// For example, if getLanguage returns ja, the terms address is BASE_URL + ja +
			// /terms_v_1_0.jsp and the privacy address ends in /privacy_v_1_0.jsp instead.
			wvTerms.loadUrl(getDefaultURL() + TERM_URL);
			wvTerms.setVerticalScrollbarOverlay(true);
			wvConditions.loadUrl(getDefaultURL() + PRIVATE_URL);
			wvConditions.setVerticalScrollbarOverlay(true);
		}
	};

	/**
	 * 端末の言語から、対応するURLを返す
	 */
	private String getDefaultURL()
	{
		String bankUrl;
		// The language code is appended straight after the trailing slash of BASE_URL, and the
		// page paths add their own leading slash.
		bankUrl = BASE_URL + DeviceInfoUtil.getLanguage(this);
		return bankUrl;
	}
}
