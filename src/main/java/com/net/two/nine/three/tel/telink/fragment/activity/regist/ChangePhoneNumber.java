/*
 * Runs a two-page flow that changes the account's phone number: page 0 takes the number and two
 * countries, and page 1 takes the verification code. Confirming the number in a dialog sends
 * packet 1010 to request a code, and a positive result moves to page 1 and starts the resend
 * countdown. Submitting the code sends packet 1017, and a retCode of 1 saves the profile, starts a
 * contact sync if the service is bound, and finishes. Both replies come back through
 * packetResultHandler, keyed by msg.what. iCurrentPage is the shared page state; it survives
 * recreation and drives setPageUI.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputAuthNumber;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputPhoneNumber;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;

public class ChangePhoneNumber extends BaseFragmentActivity {

	/**
	 * Input Phone Number Layout
	 */
	private InputPhoneNumber inputPhoneNumber 	= null;
	/**
	 * Input Auth Number Layout
	 */
	private InputAuthNumber inputAuthNumber		= null;
	
	/**
	 * Bind Listener
	 */
	private BindListener bindListener = new BindListener() {
		@Override
		public void onServiceDisconnected() {

		}

		@Override
		public void onServiceConnected() {

		}
	};
	
	/**
	 * 현재 상태
	 */
	private int iCurrentPage = 0;
	
	/******************************************
	 * Save Instance Key
	 ******************************************/
	private final String SAVE_CURRENT_PAGE	= "SAVE_CURRENT_PAGE";
	
	// 타이틀
	private TextView txTitle 			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView; the platform throws if
		// it is requested after content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);			
		setContentView(R.layout.activity_a_change_phone_number);
		/*****************************************
		 * Layout Initialize
		 *****************************************/
		inputPhoneNumber = new InputPhoneNumber(this, cUtil, inputPhoneNumberClickListener);
		// Both layouts are built before the saved-state restore and initView below, because those
		// methods null-check and delegate to them; built any later, their state and views would be
		// skipped without error.
		inputAuthNumber = new InputAuthNumber(this, inputAuthNumberClickListener);
		
		/*****************************************
		 * Title Bar Initialize
		 *****************************************/
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, false, -1, 
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.cm_login), null);
		
		/*****************************************
		 * 인스턴스 번들 처리
		 *****************************************/
		if(savedInstanceState != null)
			loadSaveInstanceState(savedInstanceState);
		
		/*****************************************
		 * View 초기 설정
		 *****************************************/
		initView();
		/*****************************************
		 * View 처리
		 *****************************************/
		setPageUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The service is bound on every resume and unbound on pause, so talkService can be null
		// when a 1017 reply arrives, and the handler checks it before syncing contacts.
		setBindListener(bindListener);
		bindTalkService();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(talkService != null)
			unBindTalkService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(inputAuthNumber != null) {
			// Stops the resend countdown so that it does not keep running once the activity is
			// destroyed.
			inputAuthNumber.stopResendCount();
		}
	}

	/**************************************************
	 * 이벤트 리스너들
	 **************************************************/
	/**
	 * 전화번호 입력 레어이웃 이벤트
	 */
	private InputPhoneNumber.InputPhoneNumberClickListener inputPhoneNumberClickListener = new InputPhoneNumber.InputPhoneNumberClickListener() {
		@Override
		public void onSkip() {
		}
		
		// Only opens the confirmation dialog; the 1010 request is sent from its OK button, so
		// cancelling leaves the page unchanged.
		@Override
		public void onNext() {
			/*************************
			 * 확인 다이얼로그
			 *************************/
			showConfirmDialog();
		}
	};
	
	/**
	 * 인증번호 입력 레어이웃 이벤트
	 */
	private InputAuthNumber.InputAuthNumberClickListener inputAuthNumberClickListener = new InputAuthNumber.InputAuthNumberClickListener() {
		// Builds packet 1017 from the session id in the "TALK" preferences (empty default when
		// absent), the device id, the trimmed number, the typed code and the unique ids of both
		// selected countries.
		@Override
		public void onNext() {
			/****************************************************
			 * 로컬 데이터 처리
			 ****************************************************/
			// 국제전화번호 등록
			String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());
			// SharedPreferences
			SharedPreferences sharedPreferences = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// Session ID
			String strSessionId = sharedPreferences.getString("SESSION_ID", "");

			/******************************************
			 * 1017 전송
			 ******************************************/
			String sendData = TalkNewMakePacket.make1017(strSessionId, DeviceInfoUtil.getDeviceId(ChangePhoneNumber.this), strPhoneNumber, 
					inputAuthNumber.getAuthNumber(), inputPhoneNumber.getSubCountryItem().strUniqueId, inputPhoneNumber.getLocCountryItem().strUniqueId);
						
			// Request code 1017 comes back as msg.what, which selects the 1017 branch of
			// packetResultHandler.
			HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),
					packetResultHandler, 1017, false, "POST", ChangePhoneNumber.this, 2, playotoSql);
			String strSend = "http://api.message-server.example:9080/message";
			sendTask.executeTask(strSend, "1017", "1017", sendData, strSessionId);
		}
		
		// A resend repeats the whole 1010 confirmation path. On success from page 1,
		// clearResendCount runs, nextPage keeps the page at 1 because of its cap, and setPageUI
		// stops the countdown and starts it again.
		@Override
		public void onResend() {
			/*************************
			 * 확인 다이얼로그
			 *************************/
			showConfirmDialog();
		}
	};
	
	/**
	 * 패킷 처리 핸들러
	 */
	private Handler packetResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.what carries the request code given to HttpSendTask; any value other than 1010
			// or 1017 is ignored.
			switch (msg.what) {
			/************************************************
			 * 국가별 인증번호 요청
			 ************************************************/
			case 1010:
			{
				Bundle bodyBundle = (Bundle)msg.obj;
				if(bodyBundle != null && bodyBundle.containsKey("MSG_BODY_DATA")){
					String strJSON = bodyBundle.getString("MSG_BODY_DATA");
					final TalkNewParseBase tnp = new TalkNewParseBase();
					// For 1010, any retCode above zero counts as success, while the 1017 branch
					// accepts only exactly 1. Both -507 and -536 get their own messages, and every
					// other code, a parse failure or a missing body shows the network-check
					// dialog.
					if(tnp.parse(strJSON)){
						// Result Code
						if(tnp.retCode > 0) {
							//Resend Count 전화번호 변경 시 초기화
							inputAuthNumber.clearResendCount();

							// 성공
							nextPage();
							
						} else if(tnp.retCode == -507) {
							// 서비스 대상자가 아님
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.find_password_p_no_id), getString(R.string.cm_ok_btn), null, false, null, null);
						} else if(tnp.retCode == -536) {
							// 금일 최대 요청 건수 초과
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.sms_limited_msg_over), getString(R.string.cm_ok_btn), null, false, null, null);
						} else {
							// 네트워크 에러
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						// 네트워크 에러
						LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					// 네트워크 에러
					LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}

			/************************************************
			 * 인증번호 확인 요청
			 ************************************************/
			case 1017:
			{
				Bundle bodyBundle = (Bundle)msg.obj;
				if(bodyBundle != null && bodyBundle.containsKey("MSG_BODY_DATA")){
					String strJSON = bodyBundle.getString("MSG_BODY_DATA");
					final TalkNewParseMyInfo tnpmi = new TalkNewParseMyInfo();

					// The body is trimmed before parsing here, unlike the 1010 branch. On success
					// the profile is saved with the number as typed and the ISO codes of both
					// countries, whereas the request carried the trimmed number and the countries'
					// unique ids.
					if(tnpmi.parse(strJSON.trim())){
						// Result Code
						if(tnpmi.retCode == 1) {
							/*******************************************
							 * 국가별 / 국제전화
							 *******************************************/
							// 전화번호
							String strPhoneNumber = inputPhoneNumber.getPhoneNumber();
							
							// 국가 전화번호 코드
							String strPhoneCode = inputPhoneNumber.getSubCountryItem().strISOCountryCode;
							// 국가코드
							String strLocation = inputPhoneNumber.getLocCountryItem().strISOCountryCode;
							
							// 유저 프로필 저장
							DefineSharedInfo.saveUserProfileInfo(tnpmi, ChangePhoneNumber.this, playotoSql, (CalviviaTalkApplication)getApplication(), strPhoneNumber, strPhoneCode, strLocation, false);

							/*******************************************
							 * 서비스
							 *******************************************/
							if(talkService != null){
								// 주소록 업데이트
								talkService.contactProcess.startSyncContact(true, true);
							}

							// 끝
							finish();
						} else if(tnpmi.retCode == -501) {
							// 잘못된 인증번호
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.reg_p_cert_num_err_desc2), getString(R.string.cm_ok_btn), null, true, null, null);
						} else if(tnpmi.retCode == -539) {
							// 인증 시도 횟수 초과
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.exceeded_max_verification_code), getString(R.string.cm_ok_btn), null, true, null, null);
						} else if(tnpmi.retCode == -536) {
							// 금일 최대 요청 건수 초과
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.sms_limited_msg), getString(R.string.cm_ok_btn), null, false, null, null);
						} else {
							//파싱 Code else
							LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						//파싱 실패
						LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				} else {
					//데이터 처리 실패
					LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
			
			}
		};
	};
	
	
	
	
	/**************************************************
	 * Save Instance Function
	 **************************************************/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each layout writes its own keys into the same bundle, and the page index is stored
		// alongside them.
		super.onSaveInstanceState(outState);
		/*****************************************
		 * instance 저장
		 *****************************************/
		if(inputPhoneNumber != null)
			inputPhoneNumber.onSaveInstanceState(outState);
		if(inputAuthNumber != null)
			inputAuthNumber.onSaveInstanceState(outState);
		outState.putInt(SAVE_CURRENT_PAGE, iCurrentPage);
	}
	/**
	 * Called from onCreate before initView and setPageUI, so a restored page 1 is shown again and
	 * its countdown starts anew.
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		if(inputPhoneNumber != null)
			inputPhoneNumber.loadSaveInstanceState(savedInstanceState);
		if(inputAuthNumber != null)
			inputAuthNumber.loadSaveInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent, which falls back to the phone-number page.
		iCurrentPage = savedInstanceState.getInt(SAVE_CURRENT_PAGE);
	}
	
	/**************************************************
	 * Default View Function
	 **************************************************/
	private void setTitle(String strTitle) {
		// txTitle is assigned in initView, so this must run only after initView; onCreate keeps
		// that order before it calls setPageUI.
		txTitle.setText(strTitle);
	}
	private void initView() {
		// 타이틀 처리
		txTitle = (TextView)this.findViewById(R.id.tv_cm_title_bar_title);
		// Input Phone Number Layout
		if(inputPhoneNumber != null) {
			inputPhoneNumber.initView();
			// The skip button is hidden because onSkip has no action on this screen.
			inputPhoneNumber.setSkipVisibility(View.GONE);
		}
		// Input Auth Number Layout
		if(inputAuthNumber != null)
			inputAuthNumber.initView();
	}
	
	/**************************************************
	 * Activity For Result
	 **************************************************/
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored, so extras are read only from a picker that
		// completed.
		if(resultCode != RESULT_OK) return;
		
		switch(reqCode) {
		// Code 1000 sets the dial-code country (the sub country) and code 1001 sets the location
		// country; both pickers return the id under "COUNTRY_ID".
		case 1000: // 국가 전화번호 국가 선택
			String strUniqueId = data.getStringExtra("COUNTRY_ID");
			if(inputPhoneNumber != null)
				inputPhoneNumber.setSubCountry(strUniqueId);
			break;
		case 1001: // 국가 선택
			String strLocationCode = data.getStringExtra("COUNTRY_ID");
			if(inputPhoneNumber != null)
				inputPhoneNumber.setLocCountry(strLocationCode);
			break;
		}
	}
	
	/**************************************************
	 * Page Control Function
	 **************************************************/
	private void nextPage() {
		// The page index is capped at 1, so calling this on page 1 only refreshes the UI.
		if(iCurrentPage < 1)
			iCurrentPage++;
		setPageUI();
	}
	private void beforePage() {
		// Floors at 0; the back key only calls this from page 1, which takes the index from 1 to
		// 0.
		if(iCurrentPage > 0)
			iCurrentPage--;
		setPageUI();
	}
	/**
	 * The countdown is always stopped first, so a page change never leaves an old one running.
	 * Page 0 also clears the count before it shows the number layout, and page 1 starts a fresh
	 * countdown.
	 */
	private void setPageUI() {		
		// Stop Resend Count
		if(inputAuthNumber != null)
			inputAuthNumber.stopResendCount();
		if(iCurrentPage == 0) {
			//Resend Count cancel
			if(inputAuthNumber != null)
				inputAuthNumber.clearResendCount();

			// Phone Number Visibility
			if(inputPhoneNumber != null)
				inputPhoneNumber.setVisibility(View.VISIBLE);
			// Auth Number Visibility
			if(inputAuthNumber != null)
				inputAuthNumber.setVisibility(View.GONE);
			setTitle(getString(R.string.cm_phone_regist));
		} else {
			// Start Resend Count
			if(inputAuthNumber != null)
				inputAuthNumber.startResendCount();
			// Phone Number Visibility
			if(inputPhoneNumber != null)
				inputPhoneNumber.setVisibility(View.GONE);
			// Auth Number Visibility
			if(inputAuthNumber != null)
				inputAuthNumber.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.reg_v_cert_input_holder));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on page 0 closes the activity, and back on page 1 returns to the number page
		// instead of leaving.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(iCurrentPage == 0) {
				finish();
			}
			else
				beforePage();
		}
		// Returns false for every key, including a handled back press.
		return false;
	}
	
	
	/*******************************************
	 * 다이얼로그 생성
	 *******************************************/
	private void showConfirmDialog() {
		String strConfirm = getString(R.string.startup_p_ars_confirm);
		// If the resource already contains %s it is used as is; otherwise an HTML suffix with two
		// %s slots is appended. Either way, String.format has places for the dial code and the
		// number, so for dial code 44 and number 07700 the suffix would read "( +44 )07700".
		if(strConfirm.indexOf("%s") >= 0)
			strConfirm = getString(R.string.startup_p_ars_confirm);
		else
			strConfirm = getString(R.string.startup_p_ars_confirm) + "<br/><br/><font color=\"#008aff\">( +%s )%s</font><br/><br/>";

		// Html.fromHtml renders the br and font tags in the dialog. The number is shown as typed,
		// while onOk sends it through StringUtil.zeroLeftTrim.
		LayoutUtil.showDefaultDialog(ChangePhoneNumber.this, Html.fromHtml(String.format(strConfirm, inputPhoneNumber.getSubCountryItem().strCountryCode, inputPhoneNumber.getPhoneNumber()))
				, getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, new DialogDefault.OnDefaultDialogListener() {
					@Override
					public void onOk(Object object) {
						// 국제전화번호 등록
						String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());
						// SharedPreferences
						SharedPreferences sharedPreferences = getSharedPreferences("TALK", Context.MODE_PRIVATE);
						// Session ID
						String strSessionId = sharedPreferences.getString("SESSION_ID", "");
						
						/******************************************
						 * 1010 전송
						 ******************************************/
						String sendData = TalkNewMakePacket.make1010(DeviceInfoUtil.getDeviceId(ChangePhoneNumber.this), strPhoneNumber, 
								inputPhoneNumber.getSubCountryItem().strUniqueId, DeviceInfoUtil.getLanguage(ChangePhoneNumber.this));
						
						// Request code 1010 routes the reply to the 1010 branch. The 1010 body has
						// no session id, but the session id is still passed to executeTask.
						HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),
								packetResultHandler, 1010, false, "POST", ChangePhoneNumber.this, 2, playotoSql);
						String strSend = "http://api.message-server.example:9080/message";
						sendTask.executeTask(strSend, "1010", "1010", sendData, strSessionId);
					}
					// Cancelling sends nothing and keeps the current page and countdown.
					@Override
					public void onCancel(Object object) {}
				}, null);
	}
}
