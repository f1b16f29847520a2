/*
 * Runs a two-page signup screen. The first page collects an ID and password and sends request
 * 1092. A positive reply shows the ID on the second page as the email to confirm, and that page
 * sends request 1096. iCurrentPage picks which of the two page views is visible. Both requests
 * report to one Handler that switches on the request number, parses the body, and then moves to
 * the next page, shows an error dialog, or stores the ID and closes. The page index and each
 * page's input are saved in the instance Bundle so they survive recreation.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputConfirmEmail;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputSignup;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class AliveSignUp extends BaseFragmentActivity {
	private InputSignup inputSignup = null;
	private InputConfirmEmail inputConfirmEmail = null;
	
	/**
	 * Index of the visible page: 0 is ID/password entry and 1 is email confirmation. nextPage and
	 * beforePage keep it within 0..1.
	 */
	private int iCurrentPage = 0;
	private final String SAVE_CURRENT_PAGE = "SAVE_CURRENT_PAGE";
	private TextView txTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature has to be requested before setContentView, which is why this
		// call comes first.
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		setContentView(R.layout.activity_a_alive_signup);
		
		// Both pages are built before any saved state is restored, because loadSaveInstanceState
		// only restores pages that are not null.
		inputSignup = new InputSignup(this, inputSignupClickListener);
		inputConfirmEmail = new InputConfirmEmail(this, inputConfirmEmailClickListener);
		
		// title bar
		LayoutUtil.setTileBar( this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, false, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.regist_email_password), null );
		
		// 시스템에 의해 아플리케이션의 Activity가 종료되는 경우에 현재의 정보를 반환값으로 저장해 Activity의 재시작시에 그 정보가 Bundle의 오브젝트로서 onCreate()나 onRestoreInstanceState()에 전해지는것을 이용합니다.
		if( savedInstanceState != null ) loadSaveInstanceState( savedInstanceState );
		
		// initView finds txTitle, so it must run before setPageUI, which calls setTitle on that
		// view.
		initView();
		
		setPageUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		if( inputSignup != null ) inputSignup.onSaveInstanceState(savedInstanceState);
		if( inputConfirmEmail != null ) inputConfirmEmail.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt( SAVE_CURRENT_PAGE, iCurrentPage );
	}
	
	private void loadSaveInstanceState( Bundle savedInstanceState ) {
		if( inputSignup != null ) inputSignup.loadSaveInstanceState(savedInstanceState);
		if( inputConfirmEmail != null ) inputConfirmEmail.loadSaveInstanceState(savedInstanceState);
		
		// getInt returns 0 when the key is absent, so a Bundle without it reopens on the first
		// page.
		iCurrentPage = savedInstanceState.getInt(SAVE_CURRENT_PAGE);
	}

	private void setTitle( String strTitle ) { txTitle.setText(strTitle); }

	private void initView() {
		txTitle = (TextView) findViewById( R.id.tv_cm_title_bar_title );
		
		if( inputSignup != null ) inputSignup.initView();
		if( inputConfirmEmail != null ) inputConfirmEmail.initView();
	}
	
	/**
	 * Clamped at 1. Calling this on page 1 leaves the index unchanged but still refreshes the page
	 * UI.
	 */
	private void nextPage() {
		if( iCurrentPage < 1 ) {
			++iCurrentPage;
		}
		
		setPageUI();
	}
	
	private void beforePage() {
		if( iCurrentPage > 0 ) {
			--iCurrentPage;
		}
		
		setPageUI();
	}
	
	/**
	 * Only 0 and 1 change the UI. The clamps in nextPage and beforePage keep any other value from
	 * being reached.
	 */
	private void setPageUI() {
		if( iCurrentPage == 0 ) {
			inputSignup.setVisibility( View.VISIBLE );
			inputConfirmEmail.setVisibility( View.GONE );
			
			setTitle(getString( R.string.input_id_password ));
		} else if( iCurrentPage == 1 ) {
			inputSignup.setVisibility( View.GONE );
			inputConfirmEmail.setVisibility( View.VISIBLE );

			setTitle(getString( R.string.regist_email_btn ));
		}
	}

	/**
	 * Back on page 1 returns to page 0 instead of closing, and Back on page 0 finishes the
	 * activity. Other keys are not acted on here.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// 첫 페이지면 종료, 아니면 이전 페이지로 이동
			if( iCurrentPage == 0 ) {
				finish();
			} else {
				beforePage();
			}
		}
		return false;
	}

	private InputSignup.InputSignupClickListener inputSignupClickListener = new InputSignup.InputSignupClickListener() {
		@Override
		public void onSignup() {
			// The session ID is read from the "TALK" preferences on every request. When none is
			// stored, the empty default is sent.
			SharedPreferences sharedPreferences = getSharedPreferences( "TALK", MODE_PRIVATE );
			String sessionid = sharedPreferences.getString( "SESSION_ID", "" );
			
			// The request carries the session, ID, password and device language. The 1092 given to
			// HttpSendTask matches the case the packetResultHandler switch handles.
			String sendData = TalkNewMakePacket.make1092( sessionid, inputSignup.getId(), inputSignup.getPwd(), DeviceInfoUtil.getLanguage(AliveSignUp.this) );
			HttpSendTask sendTask = new HttpSendTask( getProgressDialLog(), packetResultHandler, 1092, false, "POST", AliveSignUp.this, 2, playotoSql );
			sendTask.executeTask( "http://api1.talk-server.example:9080/message", "1092", "1092", sendData, sessionid );
		}
	};
	
	private InputConfirmEmail.InputConfirmEmailClickListener inputConfirmEmailClickListener = new InputConfirmEmail.InputConfirmEmailClickListener() {
		@Override
		public void onConfirm() {
			SharedPreferences sharedPreferences = getSharedPreferences( "TALK", MODE_PRIVATE );
			String sessionid = sharedPreferences.getString( "SESSION_ID", "" );
			
			// Confirmation reuses the ID and password still held by the first page. inputSignup
			// must therefore keep its data while page 1 is shown.
			String sendData = TalkNewMakePacket.make1096( sessionid, inputSignup.getId(), inputSignup.getPwd() );
			HttpSendTask sendTask = new HttpSendTask( getProgressDialLog(), packetResultHandler, 1096, false, "POST", AliveSignUp.this, 2, playotoSql );
			sendTask.executeTask( "http://api1.talk-server.example:9080/message", "1096", "1096", sendData, sessionid );
		}

		@Override
		public void onReInput() {
			// The first page's fields are cleared before stepping back, so the user enters a new
			// ID and password.
			inputSignup.clearData();
			beforePage();
		}
	};
	
	// Request 결과 수신 핸들러
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch( msg.what ) {
			case 1092:
				Bundle b = (Bundle) msg.obj;
				// A missing Bundle or a missing body key gets the same network-check dialog as a
				// parse failure.
				if( b == null || !b.containsKey("MSG_BODY_DATA") ) {
					LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
					break;
				}
				
				String strRecvBody = b.getString("MSG_BODY_DATA");
				TalkNewParseBase action_1092 = new TalkNewParseBase();
				
				// Example: retCode 1 sets the confirm page's email to the entered ID and moves to
				// page 1. -505 reports the ID as already created, -506 a password error, -524 an
				// ID error, and -558 a withdrawn account. Any other value that is not positive
				// falls back to the network-check dialog.
				if( action_1092.parse(strRecvBody.trim()) ) {
					if (action_1092.retCode > 0) {
						inputConfirmEmail.setEmail(inputSignup.getId());
						nextPage();
					} else {
						if (action_1092.retCode == -505) {
							// ID 이미 생성
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.signup_p_already_created_id_msg),
									getString(R.string.cm_ok_btn), null, true, null, null);
							// Each break here leaves the switch early, with the same effect as
							// reaching the final break after the dialog.
							break;
						} else if(action_1092.retCode == -506){
							//password 입력 오류
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.password_enter_error),
									getString(R.string.cm_ok_btn), null, true, null, null);
							break;
						}else if(action_1092.retCode == -524){
							//id 입력 오류
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.id_enter_error),
									getString(R.string.cm_ok_btn), null, true, null, null);
							break;
						}else if(action_1092.retCode == -558){
							//탈퇴한 계정에 대한 id, password로 회원가입시도
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.error_withdrawal_user),
									getString(R.string.cm_ok_btn), null, true, null, null);
							break;
						}else {
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					}
				} else {
					LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
				
			case 1096:
				Bundle b0 = (Bundle) msg.obj;
				if( b0 == null || !b0.containsKey("MSG_BODY_DATA") ) {
					LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
					break;
				}
				
				String strRecvBody0 = b0.getString("MSG_BODY_DATA");
				TalkNewParseBase action0 = new TalkNewParseBase();
				
				if( action0.parse(strRecvBody0.trim()) ) {
					// On success the ID is stored under AUTH_ID_TELINK2 and the activity finishes.
					// commit writes synchronously, so the value is saved before finish runs.
					if(action0.retCode > 0) {
						// 등록된 아이디를 Preference에 저장
						SharedPreferences sharedPreferences = getSharedPreferences( "TALK", MODE_PRIVATE );
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString( "AUTH_ID_TELINK2", inputSignup.getId() );
						edit.commit();
						finish();
					} else {
						// -556 means the email is not yet verified. The screen stays on page 1, so
						// the user can confirm again after verifying.
						if(action0.retCode == -556) {
							//email인증실패
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.verification_not_email),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
						}else if(action0.retCode == -558){
                            //탈퇴한 계정에 대한 id, password로 회원가입시도
                            LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.error_withdrawal_user),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
						else if(action0.retCode == -505) {
                            //이미 등록된 계정
                            LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.signup_p_already_created_id_msg),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
						else {
							// Negative codes not listed above, such as -524 on this request, fall
							// through to the generic network-check dialog.
							LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					}
				} else {
					// An unparseable body is treated like a network failure and leaves the current
					// page unchanged.
					LayoutUtil.showDefaultDialog(AliveSignUp.this, getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
		}
	};
	
}
