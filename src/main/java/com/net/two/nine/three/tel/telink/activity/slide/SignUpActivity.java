/*
 * Collects an account name, password, password confirmation, optional email, gender and a terms
 * check, validates them, and posts a sign-up request numbered 1025. init finds the views, wires
 * click, text-change and focus listeners, and defers building the gender popup until the layout
 * has been measured. Text watchers show live match or mismatch icons while typing, and onClick
 * repeats the checks in a fixed order before calling doSignUp. doSignUp builds the packet and
 * hands it to HttpSendTask together with mHandler. On a success code, handleMessage stores the
 * account name, email and gender in the "TALK" preferences and finishes with RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.SignUpSelectGenderPopUp;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.ovpop.OVPopUp;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

/*************************************************************************
 ** 클래스 이름		: SignUpActivity
 ** 기   능		    : 회원가입
 *************************************************************************/
public class SignUpActivity extends BaseFragmentActivity implements View.OnClickListener{
	// 결과값 받아오는 액티비티 넘버
	
	public static final int RESULT_PACKET_1025 = 1025;
	// 패스워드 최대 길이
	public static final int MAX_PASS_WORD_LENGTH = 16;
	
	private LinearLayout llId, llPassWord, llConfirmPw, llSelectGender, llEmail;
	private EditText etId, etPassWord, etConfirmPw, etEmail;
	private ImageView ivConfirmPwMatch, ivPassWordMatch, ivIdMatch, ivSelectGenderPic, ivEmailMatch, ivConfirmTerms;
	private TextView tvPassWordLength, tvConfirmPw, tvSelectGenderStr, tvConfirmTerms;
	private Button btnCancel, btnDone;
	/**
	 * isConfirmTerms is flipped by the terms checkbox and isSelectGender is set by the gender
	 * popup; onClick refuses to call doSignUp until both are true.
	 */
	private boolean isConfirmTerms = false, isSelectGender = false;
	/**
	 * Both popup fields stay null until the runnable posted from init runs, because the popup
	 * needs the measured width of llSelectGender.
	 */
	private OVPopUp genderPopUp = null;
	private SignUpSelectGenderPopUp genderPopUpLayout = null;
	/**
	 * The progress dialog is created on the first doSignUp call and reused for every later
	 * attempt, and it is handed to HttpSendTask.
	 */
	private DialogProgress dp = null;
	/**
	 * These values are captured when the request is sent, so the handler stores what was actually
	 * sent rather than whatever is in the fields when the reply arrives.
	 */
	private String authId = null, authEmail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature is requested before setContentView, because Android requires
		// that order. setTileBar then installs the common title layout with this activity as its
		// listener, so the left title item's click arrives in onClick.
		super.onCreate(savedInstanceState);
		
		// 타이틀 바 설정	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		// Layout 설정
		setContentView(R.layout.activity_sign_up);
		// Title Bar 레이아웃 설정
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left,  true, -1, 
								R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, 
								R.id.tv_cm_title_bar_title, getString(R.string.cm_signup), this);
		// 초기화함수 호출
		init();
	}
	
	/*****************************************************************************************
	 ** 담당 함수명		: onClick
	 ** 설     명		: 클릭 이벤트 함수
	 ** 인     자		: View
	 *****************************************************************************************/
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; both the left title item and the cancel button
		// simply close the screen without a result.
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left :
			finish();
			break;
		case R.id.iv_sign_up_confirm_terms :
			// Flips the agreement flag and redraws the box, using the pressed image for agreed and
			// the normal image for not agreed.
			isConfirmTerms = !isConfirmTerms ? true : false;
			ivConfirmTerms.setImageResource(isConfirmTerms ? R.drawable.cm_btn_check_box_p : R.drawable.cm_btn_check_box_n);
			break;
		case R.id.btn_common_bottom_left :		// 취소버튼
			finish();
			break;
		case R.id.btn_common_bottom_right :		// 가입 버튼
			// The checks run top to bottom and stop at the first failure, so only one dialog
			// appears at a time. For example, a 5-character ID fails here even if the password is
			// also empty.
			if(etId.getText().toString().length() == 0) { // 아이디 입력 여부 알림
				LayoutUtil.showDefaultDialog(this, getString(R.string.id_entry_msg), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(etId.getText().toString().length() < 6 || etId.getText().toString().length() > 16 || 
					  !StringUtil.checkParameter(104, etId.getText().toString())) { // 아이디 또는 패스워드? 길이 및 유효성 체크 오류
						// An ID is accepted only when it has 6 to 16 characters inclusive and
						// passes checkParameter with rule 104. This is the same rule the ID
						// watcher uses (length > 5 and < 17).
						LayoutUtil.showDefaultDialog(this, getString(R.string.id_not_correct), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(etPassWord.getText().toString().length() < 6 || etPassWord.getText().toString().length() > MAX_PASS_WORD_LENGTH || 
					  !StringUtil.checkParameter(104, etPassWord.getText().toString())) { // 아이디 또는 패스워드? 길이 및 유효성 체크 오류
						// The password uses the same 6 to MAX_PASS_WORD_LENGTH (16) range and the
						// same rule 104 as the ID.
						LayoutUtil.showDefaultDialog(this, getString(R.string.password_not_match), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(etConfirmPw.getText().toString().length() < 6 || etConfirmPw.getText().toString().length() > MAX_PASS_WORD_LENGTH || 
					  !StringUtil.checkParameter(104, etConfirmPw.getText().toString())) { // 아이디 또는 패스워드? 길이 및 유효성 체크 오류
						// The confirmation field is validated on its own before it is compared
						// with the password, so a too-short confirmation gets the re-enter message
						// rather than the mismatch message.
						LayoutUtil.showDefaultDialog(this, getString(R.string.password_re_enter), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(!etConfirmPw.getText().toString().equals(etPassWord.getText().toString())) { // 패스워드와 패스워드 확인란이 다른 경우 오류 
				// Only reached when both fields are individually valid, so this catches two valid
				// but different passwords.
				LayoutUtil.showDefaultDialog(this, getString(R.string.password_not_match), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(!isConfirmTerms) { // 약관에 동의하지 않으면 회원가입을 할수 없음
				LayoutUtil.showDefaultDialog(this, getString(R.string.terms_not_agree_msg), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(!isSelectGender) { // 성별 선택
				// Gender is mandatory. selSex starts as "0", but the request is never sent until
				// the popup has set it.
				LayoutUtil.showDefaultDialog(this, getString(R.string.regist_select_gender), getString(R.string.cm_ok_btn), null, false, null, null);
			} else if(!"".equals(etEmail.getText().toString().trim()) &&
					 !StringUtil.checkParameter(103, etEmail.getText().toString())) { // email
				LayoutUtil.showDefaultDialog(this, getString(R.string.email_not_correct), getString(R.string.cm_ok_btn), null, false, null, null);
			} else {
				// Every check above has passed.
				doSignUp();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views. It
	 * expects msg.obj to be a Bundle holding the reply body under "MSG_BODY_DATA".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_PACKET_1025:
				Bundle bundle1025 = (Bundle) msg.obj;
				// A missing bundle or missing body key is treated the same as an unparseable body:
				// the network-check dialog is shown.
				if(bundle1025 != null && bundle1025.containsKey("MSG_BODY_DATA")){
					
					String packetBody1025 = bundle1025.getString("MSG_BODY_DATA");
					TalkNewParseBase parse1025 = new TalkNewParseBase();
					
					// The body is trimmed before parsing; if parse returns false, the network
					// dialog is shown instead of reading retCode.
					if(parse1025.parse(packetBody1025.trim()))
					{
						// retCode 1 means the account was created; the codes after it map to
						// specific messages.
						if(parse1025.retCode==1)
						{
							// Each value is written with its own edit and a synchronous commit.
							SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							// The ID is stored lowercased, even though it was sent as typed. For
							// example, "UserAB1" is stored as "userab1".
							spf.edit().putString("AUTH_ID_TELINK2", authId.toLowerCase()).commit();
							// authEmail is null when the email field was blank, so in that case
							// null is stored under AUTH_EMAIL.
							spf.edit().putString("AUTH_EMAIL", authEmail).commit();
							// selSex "1" maps to gender 1 and "2" to gender 2; any other non-empty
							// value is stored as 0.
							if(!TextUtils.isEmpty(selSex)) {
								if("1".equals(selSex)) {
									spf.edit().putInt("MY_GENDER", 1).commit();
								} else if("2".equals(selSex)) {
									spf.edit().putInt("MY_GENDER", 2).commit();
								} else {
									spf.edit().putInt("MY_GENDER", 0).commit();
								}
							}
												
							// The result is set before finish, so the calling activity receives
							// RESULT_OK.
							setResult(RESULT_OK);
							finish();
						}						
						///////////////////////////////////
						//////// ERROR 처리...//////////
						/////////////////////////
						else if(parse1025.retCode==-505)
						{
							// Code -505 is shown with the already-created-ID message.
							String popupMsg = getString(R.string.signup_p_already_created_id_msg);
							processError(popupMsg);
						}
						else if(parse1025.retCode==-506)		
						{
							// Code -506 is shown with the password-entry error message.
							String popupMsg = getString(R.string.password_enter_error);
							processError(popupMsg);
						}
						else if(parse1025.retCode==-524)	
						{
							// Code -524 is shown with the ID-entry error message.
							String popupMsg = getString(R.string.id_enter_error);
							processError(popupMsg);
						}
						else
						{
							// Any other code goes to the inherited processErrorRet, along with the
							// request number 1025.
							processErrorRet(parse1025.retCode, 1025);	
						}
					}
					else
					{
						LayoutUtil.showDefaultDialog(SignUpActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				}
				else
				{
					LayoutUtil.showDefaultDialog(SignUpActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/*****************************************************************************************
	 ** 담당 함수명		: doSignUp
	 ** 설     명		: 회원 가입
	 *****************************************************************************************/
	private String selSex = "0";
	/**
	 * Builds the 1025 packet from the session ID and the form values and sends it asynchronously.
	 * The reply arrives later in mHandler, not as a return value.
	 */
	private void doSignUp() {
		// The dialog is reused across repeated sign-up attempts instead of being recreated each
		// time.
		if(dp == null) dp = new DialogProgress(this);
		
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		
		// Taken exactly as typed; the handler lowercases it only when storing it.
		authId = etId.getText().toString();
		
		// Reset on every attempt so an email from an earlier attempt is not reused. A blank field
		// is sent as null rather than an empty string.
		authEmail = null;
		if(!"".equals(etEmail.getText().toString().trim()))
			authEmail = etEmail.getText().toString();
		
		// The session ID defaults to "" when none has been saved under SESSION_ID.
		String mySessionID = spf.getString("SESSION_ID", "");
		// The packet carries the session ID, the ID, the raw password, the email (possibly null)
		// and selSex ("1" or "2" at this point).
		String packet1025 = TalkNewMakePacket.make1025(mySessionID, authId, etPassWord.getText().toString(), authEmail, selSex);
		
		// The handler and RESULT_PACKET_1025 are given to the task, so its reply is delivered as
		// message 1025 to mHandler.
		HttpSendTask http1025 = new HttpSendTask(dp, mHandler, RESULT_PACKET_1025, false, "POST", this, 2, playotoSql);
		// Posts the packet with command id "1025" and the same session ID used inside the packet.
		http1025.executeTask("http://api1.service.example:9080/message", "1025", 
				"1025", packet1025, mySessionID);
	}

	/*****************************************************************************************
	 ** 담당 함수명		: init
	 ** 설     명		: 초기화 함수
	 *****************************************************************************************/
	private void init() {
		// Linear Layout
		llId = (LinearLayout) findViewById(R.id.ll_sign_up_id);
		// Each cast assumes activity_sign_up contains a view of that type with that id; these
		// lookups must finish before any listener below is attached.
		llPassWord = (LinearLayout) findViewById(R.id.ll_sign_up_pass_word);
		llConfirmPw = (LinearLayout) findViewById(R.id.ll_sign_up_confirm_pass_word);
		llSelectGender = (LinearLayout) findViewById(R.id.ll_sign_up_genger);
		llEmail = (LinearLayout) findViewById(R.id.ll_sign_up_email);
		
		// Image View
		ivIdMatch = (ImageView) findViewById(R.id.iv_sign_up_id);
		ivPassWordMatch = (ImageView) findViewById(R.id.iv_sign_up_pass_word);
		ivConfirmPwMatch = (ImageView) findViewById(R.id.iv_sign_up_confirm_pass_word);
		ivSelectGenderPic = (ImageView) findViewById(R.id.iv_sign_up_gender_pic);
		ivEmailMatch = (ImageView) findViewById(R.id.iv_sign_up_email);
		ivConfirmTerms = (ImageView) findViewById(R.id.iv_sign_up_confirm_terms);
		
		// EditText
		etId = (EditText) findViewById(R.id.et_sign_up_id);
		etPassWord = (EditText) findViewById(R.id.et_sign_up_pass_word);
		etConfirmPw = (EditText) findViewById(R.id.et_sign_up_confirm_pass_word);
		etEmail = (EditText) findViewById(R.id.et_sign_up_email);
		
		// TextView
		tvPassWordLength = (TextView) findViewById(R.id.tv_sign_up_pass_word_length);
		tvConfirmPw = (TextView) findViewById(R.id.tv_sign_up_confirm_pass_word_length);
		tvSelectGenderStr = (TextView) findViewById(R.id.tv_sign_up_gender_str);
		tvConfirmTerms = (TextView) findViewById(R.id.tv_sign_up_confirm_terms);
		
		// Button
		btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		btnDone = (Button) findViewById(R.id.btn_common_bottom_right);
		
		// The gender icon is hidden until a gender is picked in the popup.
		ivSelectGenderPic.setVisibility(View.GONE);
		
		// 클릭 리스너
		ivConfirmTerms.setOnClickListener(this);
		// The terms label shares this click listener, but only the checkbox id is handled in
		// onClick.
		tvConfirmTerms.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		// The popup is built inside post so that llSelectGender.getWidth() returns a measured
		// width rather than 0. The popup is given that width.
		if(genderPopUp == null || genderPopUpLayout == null) {
			llSelectGender.post(new Runnable() {
				@Override
				public void run() {
					genderPopUpLayout = new SignUpSelectGenderPopUp(SignUpActivity.this, popupListener);
					genderPopUp = new OVPopUp(SignUpActivity.this, llSelectGender, genderPopUpLayout, llSelectGender.getWidth(), getWindow());
					// Sets the popup's direction option to the code 800102 and its fold/unfold
					// animation style.
					genderPopUp.setDirectionOption(800102);
					genderPopUp.setPopUpAnimation(R.style.dialog_anim_fold_unfold);
					// While the popup is open, the gender row gets the blue border; when it
					// closes, the row returns to gray, matching the focus look of the text rows.
					genderPopUp.setTargetBtnListener(new OVPopUp.OnTargetBtnClickListener() {
						
						@Override
						public void onOpenEvent() {
							llSelectGender.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
						}
						
						@Override
						public void onCloseEvent() {
							llSelectGender.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
						}
					});
				}
			});
		}
			
		
		// ID EditText TextWatcher
		etId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the ID field is empty the icon is hidden. Otherwise it shows a match only
				// for 6 to 16 characters that pass rule 104, the same test onClick applies.
				if(etId.getText().toString().length() > 0) {
					ivIdMatch.setVisibility(View.VISIBLE);
					if(etId.getText().toString().length() > 5 && 
							etId.getText().toString().length() < 17 && 
								StringUtil.checkParameter(104, etId.getText().toString())) {
						ivIdMatch.setImageResource(R.drawable.cm_ico_match);
					} else {
						ivIdMatch.setImageResource(R.drawable.cm_ico_mismatch);
					}
				} else {
					ivIdMatch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// PW EditText TextWatcher
		etPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current length in black over the maximum. For example, typing 8
				// characters shows "8/16".
				tvPassWordLength.setText(Html.fromHtml("<font color=\"#000000\">" + etPassWord.getText().toString().length() + "</font>/" + MAX_PASS_WORD_LENGTH));
				if(etPassWord.getText().toString().length() > 0) {
					ivPassWordMatch.setVisibility(View.VISIBLE);
					if(etPassWord.getText().toString().length() > 5 && 
						etPassWord.getText().toString().length() < 17 &&
							StringUtil.checkParameter(104, etPassWord.getText().toString()))
							ivPassWordMatch.setImageResource(R.drawable.cm_ico_match);
					else
						ivPassWordMatch.setImageResource(R.drawable.cm_ico_mismatch);
					// Editing the password also refreshes the confirmation icon when that field is
					// non-empty. This check compares only for equality.
					if(etConfirmPw.getText().toString().length() > 0) {
						if(etConfirmPw.getText().toString().equals(etPassWord.getText().toString()))
							ivConfirmPwMatch.setImageResource(R.drawable.cm_ico_match);
						else
							ivConfirmPwMatch.setImageResource(R.drawable.cm_ico_mismatch);
					}
				} else {
					// Clearing the password hides only its own icon; the confirmation icon keeps
					// its last state.
					ivPassWordMatch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// PW 확인 EditText TextWatcher
		etConfirmPw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The confirmation counter is formatted the same way as the password counter, for
				// example "3/16".
				tvConfirmPw.setText(Html.fromHtml("<font color=\"#000000\">" + etConfirmPw.getText().toString().length() + "</font>/" + MAX_PASS_WORD_LENGTH));
				if(etConfirmPw.getText().toString().length() > 0) {
					ivConfirmPwMatch.setVisibility(View.VISIBLE);
					// A match here requires equal text and a password length of 6 to 16. Rule 104
					// is not checked here, but onClick applies it.
					if(etConfirmPw.getText().toString().equals(etPassWord.getText().toString()) && 
						etPassWord.getText().toString().length() > 5 && etPassWord.getText().toString().length() < 17)
						ivConfirmPwMatch.setImageResource(R.drawable.cm_ico_match);
					else
						ivConfirmPwMatch.setImageResource(R.drawable.cm_ico_mismatch);
				} else {
					ivConfirmPwMatch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Email EditText TextWatcher
		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The email icon uses the untrimmed text, so a field holding only spaces shows the
				// rule-103 result even though onClick skips such input.
				if(etEmail.getText().toString().length() > 0) {
					ivEmailMatch.setVisibility(View.VISIBLE);
					if(StringUtil.checkParameter(103, etEmail.getText().toString()))
						ivEmailMatch.setImageResource(R.drawable.cm_ico_match);
					else
						ivEmailMatch.setImageResource(R.drawable.cm_ico_mismatch);
				} else {
					ivEmailMatch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Focus
		etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Blue border when focused, gray when not. The padding is set again after each
				// background change because a new background drawable can replace the view's
				// padding.
				if(hasFocus) {
					llId.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llId.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				} else {
					llId.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llId.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				}
			}
		});
		
		// The password row uses the same focus styling as the ID row.
		etPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					llPassWord.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llPassWord.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				} else {
					llPassWord.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llPassWord.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				}
			}
		});
		
		// The confirmation row uses the same focus styling as the ID row.
		etConfirmPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					llConfirmPw.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llConfirmPw.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				} else {
					llConfirmPw.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llConfirmPw.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				}
			}
		});
		
		// The email row uses the same focus styling as the ID row.
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					llEmail.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
					llEmail.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				} else {
					llEmail.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
					llEmail.setPadding(ViewUtil.changedDpToPx(SignUpActivity.this, 10), ViewUtil.changedDpToPx(SignUpActivity.this, 5), ViewUtil.changedDpToPx(SignUpActivity.this, 10), 0);
				}
			}
		});
		
		// Every match icon starts hidden and appears only once its field has text.
		ivIdMatch.setVisibility(View.INVISIBLE);
		ivPassWordMatch.setVisibility(View.INVISIBLE);
		ivConfirmPwMatch.setVisibility(View.INVISIBLE);
		ivEmailMatch.setVisibility(View.INVISIBLE);
		// Both counters start at the current field lengths, normally "0/16".
		tvPassWordLength.setText(Html.fromHtml("<font color=\"#000000\">" + etPassWord.getText().toString().length() + "</font>/" + MAX_PASS_WORD_LENGTH));
		tvConfirmPw.setText(Html.fromHtml("<font color=\"#000000\">" + etConfirmPw.getText().toString().length() + "</font>/" + MAX_PASS_WORD_LENGTH));
		// Draws the checkbox from the flag, which starts false, so the unchecked image shows
		// first.
		ivConfirmTerms.setImageResource(isConfirmTerms ? R.drawable.cm_btn_check_box_p : R.drawable.cm_btn_check_box_n);
		// The terms text is rendered underlined through Html markup.
		tvConfirmTerms.setText(Html.fromHtml("<u>" + getString(R.string.signup_cmt_terms_agree) + "</u>"));
		btnCancel.setText(getString(R.string.cm_cancel_btn));
		// Button labels are set in code instead of coming from the layout.
		btnDone.setText(getString(R.string.cm_done_btn));
	}
	
	/*****************************************************************************************
	 * 담당 함수명 : popupItemClick
	 * 설     명 : 성별 선택 팝업 창 아이템 선택 후 처리 이벤트 
	 *****************************************************************************************/
	private SignUpSelectGenderPopUp.OnPopUpItemClickListener popupListener
		= new SignUpSelectGenderPopUp.OnPopUpItemClickListener() {
		@Override
		public void onPopUpItemClick(boolean isMale) {
			// The popup is closed first; this listener is only reachable through the popup, so
			// genderPopUp already exists here.
			genderPopUp.popupClose();
			// Shows the icon that init hid, and switches the label to black to mark that a choice
			// was made.
			ivSelectGenderPic.setVisibility(View.VISIBLE);
			tvSelectGenderStr.setTextColor(getResources().getColor(R.color.common_black));
			if(isMale) {
				ivSelectGenderPic.setImageResource(R.drawable.profile_ico_male);
				tvSelectGenderStr.setText(getString(R.string.cm_male));
				// "1" for male and "2" for female are the values that make the handler store
				// MY_GENDER as 1 or 2.
				selSex = "1";
			} else {
				ivSelectGenderPic.setImageResource(R.drawable.profile_icofamale);
				tvSelectGenderStr.setText(getString(R.string.cm_female));
				selSex = "2";
			}
			// Setting this flag is what lets onClick pass its gender check.
			isSelectGender = true;
		}
	};
}
