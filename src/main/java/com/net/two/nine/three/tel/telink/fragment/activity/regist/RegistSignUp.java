/*
 * Runs a multi-step phone-number registration and login flow inside one activity. iCurrentPage
 * picks which of seven input layouts is visible; setPage and setPageUI switch between them and
 * retitle the screen. Each layout reports user actions through a listener field, which builds a
 * numbered packet with TalkNewMakePacket and posts it with HttpSendTask. packetResultHandler has a
 * case for each of those numbers: it parses the reply body and either moves to another page or
 * shows a dialog. Account replies store the session and profile in the "TALK" preferences and call
 * makeSession, and a later version check (code 5000) either shows an update dialog or opens
 * MainFragmentActivity. The page number and each layout's own state go through the Bundle, so the
 * current step survives recreation.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.net.two.nine.three.tel.telink.dialog.DialogDefault.OnDefaultDialogListener;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputAuthNumber;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputAuthNumber.InputAuthNumberClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputConfirmEmail;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputConfirmEmail.InputConfirmEmailClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputId;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputId.InputIdClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputName;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputName.InputNameClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputOldInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputOldInfo.InputOldInfoClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputPhoneNumber;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputPhoneNumber.InputPhoneNumberClickListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputSignup;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputSignup.InputSignupClickListener;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParseVersion;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1020;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;

import java.net.URLEncoder;

/**
 * @description 회원가입 과정과 관련된 Activity
 */
public class RegistSignUp extends BaseFragmentActivity
{
	/**
	 * 전화번호 Layout
	 */
	private InputPhoneNumber	inputPhoneNumber	= null;

	/**
	 * Id 입력 Layout
	 */
	private InputId				inputId				= null;

	/**
	 * 인증번호 입력 Layout
	 */
	private InputAuthNumber		inputAuthNumber		= null;

	/**
	 * 회원가입 Layout
	 */
	private InputSignup			inputSignup			= null;

	/**
	 * 이메일 확인 Layout
	 */
	private InputConfirmEmail	inputConfirmEmail	= null;

	/**
	 * 사용자 이름 Layout
	 */
	private InputName			inputName			= null;

	/**
	 * 기존 정보 Layout
	 */
	private InputOldInfo		inputOldInfo		= null;

	/**
	 * Passed to setBindListener in onResume just before bindTalkService. Both callbacks do
	 * nothing, so the activity uses talkService only where it null-checks it: the unbind in
	 * onPause and the data update in the 1020 reply.
	 */
	private BindListener		bindListener		= new BindListener()
													{

														@Override
														public void onServiceConnected()
														{
														}

														@Override
														public void onServiceDisconnected()
														{
														}
													};

	/**
	 * 첫 전화번호 입력 화면
	 */
	private final int			PAGE_INPUT_PHONE_NUMBER				= 0;

	/**
	 * 인증번호 입력 화면
	 */
	private final int			PAGE_INPUT_AUTH_NUMBER				= 1;

	/**
	 * 이메일 확인 화면
	 */
	private final int			PAGE_INPUT_CONFIRM_EMAIL			= 2;

	/**
	 * Id 입력 화면
	 */
	private final int			PAGE_INPUT_ID						= 3;

	/**
	 * 전화번호를 통한 이름 입력 화면
	 */
	private final int			PAGE_INPUT_PHONE_NAME				= 4;

	/**
	 * 기존 정보 입력 화면
	 */
	private final int			PAGE_INPUT_OLD_INFO					= 5;

	/**
	 * 회원가입 화면
	 */
	private final int			PAGE_INPUT_SIGNUP					= 6;

	/**
	 * 회원가입에서 사용자 이름 입력 화면
	 */
	private final int			PAGE_INPUT_SIGNUP_NAME				= 7;

	/**
	 * 회원가입에서 인증번호 입력 화면
	 */
	private final int			PAGE_INPUT_AUTH_NUMBER_SIGNUP		= 8;

	/**
	 * 현재 화면 번호 (FIRST : 0)
	 */
	private int					iCurrentPage						= PAGE_INPUT_PHONE_NUMBER;

	/**
	 * 현재 페이지를 저장하는 값
	 */
	private final String		SAVE_CURRENT_PAGE					= "SAVE_CURRENT_PAGE";

	// UI
	private TextView			txTitle								= null;

	/**
	 * Builds all seven layouts before it restores anything, so loadSaveInstanceState can hand the
	 * Bundle to each of them. After that, initView and setPageUI draw the restored page, or page 0
	 * on a fresh start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_a_signup);

		// 각각의 레이아웃 설정
		inputPhoneNumber = new InputPhoneNumber(this, cUtil, inputPhoneNumberClickListener);
		inputId = new InputId(this, inputIdClickListener);
		inputAuthNumber = new InputAuthNumber(this, inputAuthNumberClickListener);
		inputSignup = new InputSignup(this, inputSignupClickListener);
		inputConfirmEmail = new InputConfirmEmail(this, inputConfirmEmailClickListener);
		inputName = new InputName(this, inputNameClickListener);
		// Only the old-info layout receives userThumbLoader. It appears to show a thumbnail for
		// the account found by the 1012 reply.
		inputOldInfo = new InputOldInfo(this, inputOldInfoClickListener, userThumbLoader);

		// Builds the shared title bar from title_common with the phone-registration title.
		// initView later looks up the same title TextView id so that setTitle can change the text
		// for each page.
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, false, -1, R.id.ll_cm_title_bar_right_1, false,
				-1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_phone_regist), null);

		// Restoring happens only on recreation and has to come after the layouts exist. It also
		// has to come before setPageUI, otherwise the screen would show page 0 instead of the
		// saved step.
		if (savedInstanceState != null)
		{
			loadSaveInstanceState(savedInstanceState);
		}

		// Order matters: setPageUI calls setTitle, which uses txTitle, and txTitle is assigned
		// only inside initView. Swapping these two calls would leave txTitle null when the title
		// is first set.
		initView();
		setPageUI();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The listener has to be registered before binding so the base class has it when the
		// connection callbacks arrive.
		super.setBindListener(bindListener);
		bindTalkService();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The service is unbound only when a reference is held, so a pause that comes before the
		// bind has completed does not try to unbind.
		if (talkService != null)
		{
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// setPageUI starts the resend countdown on the auth-number page. Stopping it here keeps it
		// from running on after the activity is destroyed.
		if (inputAuthNumber != null)
		{
			inputAuthNumber.stopResendCount();
		}
	}

	/**
	 * Each layout writes its own fields into the shared Bundle first. The page number is then
	 * stored under SAVE_CURRENT_PAGE, and loadSaveInstanceState reads it back in the same way.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (inputPhoneNumber != null)
		{
			inputPhoneNumber.onSaveInstanceState(savedInstanceState);
		}
		if (inputId != null)
		{
			inputId.onSaveInstanceState(savedInstanceState);
		}
		if (inputAuthNumber != null)
		{
			inputAuthNumber.onSaveInstanceState(savedInstanceState);
		}
		if (inputSignup != null)
		{
			inputSignup.onSaveInstanceState(savedInstanceState);
		}
		if (inputConfirmEmail != null)
		{
			inputConfirmEmail.onSaveInstanceState(savedInstanceState);
		}
		if (inputName != null)
		{
			inputName.onSaveInstanceState(savedInstanceState);
		}
		if (inputOldInfo != null)
		{
			inputOldInfo.onSaveInstanceState(savedInstanceState);
		}

		// Stores the step number (0 to 8) so that onCreate can reopen the same page after
		// recreation.
		savedInstanceState.putInt(SAVE_CURRENT_PAGE, iCurrentPage);
	}

	/**
	 * 컴포넌트에서 필요한 정보를 불러온다
	 * @param savedInstanceState
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState)
	{
		if (inputPhoneNumber != null)
		{
			inputPhoneNumber.loadSaveInstanceState(savedInstanceState);
		}
		if (inputId != null)
		{
			inputId.loadSaveInstanceState(savedInstanceState);
		}
		if (inputAuthNumber != null)
		{
			inputAuthNumber.loadSaveInstanceState(savedInstanceState);
		}
		if (inputSignup != null)
		{
			inputSignup.loadSaveInstanceState(savedInstanceState);
		}
		if (inputConfirmEmail != null)
		{
			inputConfirmEmail.loadSaveInstanceState(savedInstanceState);
		}
		if (inputName != null)
		{
			inputName.loadSaveInstanceState(savedInstanceState);
		}
		if (inputOldInfo != null)
		{
			inputOldInfo.loadSaveInstanceState(savedInstanceState);
		}

		// getInt returns 0 when the key is absent, which is PAGE_INPUT_PHONE_NUMBER. A Bundle
		// without the key therefore restarts the flow at the phone-number page.
		iCurrentPage = savedInstanceState.getInt(SAVE_CURRENT_PAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed pick is applied. A cancelled country picker leaves the current
		// selection unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// 1000 : 해외 사용자가 소속국가를 선택한 이후
			case 1000:
				// Both request codes read the same COUNTRY_ID extra. The only difference is where
				// it goes: setSubCountry for 1000, setLocCountry for 1001.
				String strUniqueId = data.getStringExtra("COUNTRY_ID");
				if (inputPhoneNumber != null)
				{
					inputPhoneNumber.setSubCountry(strUniqueId);
				}
				break;
			// 1001 : 해외 사용자가 위치국가를 선택한 이후
			case 1001:
				strUniqueId = data.getStringExtra("COUNTRY_ID");
				if (inputPhoneNumber != null)
				{
					inputPhoneNumber.setLocCountry(strUniqueId);
				}

				break;
			}
		}
	}

	/**
	 * Title을 변경한다
	 * @param title 변경할 화면 타이틀
	 */
	private void setTitle(String title)
	{
		// txTitle is assigned only in initView, so this must not be called before initView has
		// run.
		txTitle.setText(title);
	}

	/**
	 * 기본 UI 초기화를 진행한다
	 */
	private void initView()
	{
		// This view is the title TextView that setTileBar filled in onCreate. Later page changes
		// overwrite its text through setTitle.
		txTitle = (TextView) findViewById(R.id.tv_cm_title_bar_title);

		if (inputPhoneNumber != null)
		{
			inputPhoneNumber.initView();
		}
		if (inputId != null)
		{
			inputId.initView();
			// The ID field starts disabled. The ID page gets its value from the 1012 reply through
			// inputId.setId(parse.authId), so the user enters only the password there.
			inputId.setEnabledID(false);
		}
		if (inputAuthNumber != null)
		{
			inputAuthNumber.initView();
		}
		if (inputSignup != null)
		{
			inputSignup.initView();
		}
		if (inputConfirmEmail != null)
		{
			inputConfirmEmail.initView();
		}
		if (inputName != null)
		{
			inputName.initView();
		}
		if (inputOldInfo != null)
		{
			inputOldInfo.initView();
		}
	}

	/**
	 * 이전 화면을 구성한다
	 */
	private void beforePage()
	{
		// Fixed back-navigation map. For example, ID page (3) goes to old info (5), then to phone
		// number (0), and back on page 0 finishes the activity. The two name pages also clear the
		// typed nickname before leaving. PAGE_INPUT_CONFIRM_EMAIL returns to PAGE_INPUT_SIGNUP,
		// and PAGE_INPUT_SIGNUP_NAME returns to the email page.
		if (iCurrentPage == PAGE_INPUT_PHONE_NUMBER)
		{
			finish();
		}
		else if (iCurrentPage == PAGE_INPUT_SIGNUP_NAME)
		{
			inputName.clearData();
			setPage(PAGE_INPUT_CONFIRM_EMAIL);
		}
		else if (iCurrentPage == PAGE_INPUT_PHONE_NAME)
		{
			inputName.clearData();
			setPage(PAGE_INPUT_PHONE_NUMBER);
		}
		else if (iCurrentPage == PAGE_INPUT_AUTH_NUMBER)
		{
			setPage(PAGE_INPUT_PHONE_NUMBER);
		}
		else if (iCurrentPage == PAGE_INPUT_SIGNUP)
		{
			setPage(PAGE_INPUT_PHONE_NUMBER);
		}
		else if (iCurrentPage == PAGE_INPUT_CONFIRM_EMAIL)
		{
			setPage(PAGE_INPUT_SIGNUP);
		}
		else if (iCurrentPage == PAGE_INPUT_OLD_INFO)
		{
			setPage(PAGE_INPUT_PHONE_NUMBER);
		}
		else if (iCurrentPage == PAGE_INPUT_ID)
		{
			setPage(PAGE_INPUT_OLD_INFO);
		}
		else if (iCurrentPage == PAGE_INPUT_AUTH_NUMBER_SIGNUP)
		{
			setPage(PAGE_INPUT_OLD_INFO);
		}
	}

	/**
	 * 화면 전환을 구성해준다
	 * @param page 다음에 갈 화면의 번호
	 */
	private void setPage(int page)
	{
		// Every page change goes through here, so the resend-counter handling and visibility
		// switching in setPageUI run on each transition.
		iCurrentPage = page;
		setPageUI();
	}

	/**
	 * 화면을 구성한다
	 */
	private void setPageUI()
	{
		// Stops any running countdown first. Example: on page 1 it is stopped here and restarted
		// below. On page 4 (phone name) it stays stopped but keeps its count. On any other page it
		// is stopped and cleared.
		if (inputAuthNumber != null)
		{
			inputAuthNumber.stopResendCount();
		}
		
		// Pages 1 and 4 keep the count, so moving from the auth page to the name page preserves
		// it. Every other page resets it.
		if (iCurrentPage != PAGE_INPUT_AUTH_NUMBER && iCurrentPage != PAGE_INPUT_PHONE_NAME)
		{
			inputAuthNumber.clearResendCount();
		}
		
		if (iCurrentPage == PAGE_INPUT_PHONE_NUMBER)
		{
			// Returning to the phone page empties the signup ID and password. This matters because
			// onCommit in inputNameClickListener picks packet 1095 or 1094 by whether
			// inputSignup.getId() is empty, so a later name commit takes the phone path.
			if (inputSignup != null)
			{	
				inputSignup.clearData();
			}

			inputPhoneNumber.setVisibility(View.VISIBLE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.GONE);

			setTitle(getString(R.string.cm_phone_regist));
		}
		else if (iCurrentPage == PAGE_INPUT_AUTH_NUMBER)
		{
			// Counts down again each time the auth page is shown. The count survives this only
			// because the clear above skips page 1.
			if (inputAuthNumber != null)
			{
				inputAuthNumber.startResendCount();
			}

			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.VISIBLE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.GONE);

			setTitle(getString(R.string.reg_v_cert_input_holder));
		}
		else if (iCurrentPage == PAGE_INPUT_CONFIRM_EMAIL)
		{
			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.VISIBLE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.GONE);

			setTitle(getString(R.string.regist_email_btn));
		}
		else if (iCurrentPage == PAGE_INPUT_ID)
		{
			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.VISIBLE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.GONE);

			setTitle(getString(R.string.cm_login));
		}
		else if (iCurrentPage == PAGE_INPUT_PHONE_NAME || iCurrentPage == PAGE_INPUT_SIGNUP_NAME)
		{
			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.VISIBLE);
			inputOldInfo.setVisibility(View.GONE);

			if (iCurrentPage == PAGE_INPUT_PHONE_NAME)
			{
				setTitle(getString(R.string.name_register_friends_accept));
				inputName.setContactAccessVisibility(View.VISIBLE);
			}
			else
			{
				setTitle(getString(R.string.name_register));
				inputName.setContactAccessVisibility(View.GONE);
			}
		}
		else if (iCurrentPage == PAGE_INPUT_OLD_INFO)
		{
			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.GONE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.VISIBLE);

			// The old-info page appears after a 1012 reply with code 2. It carries the user ID,
			// auth ID, nickname, state and image flag stored by setOldInfo.
			setTitle(getString(R.string.cm_title_noti));
		}
		else if (iCurrentPage == PAGE_INPUT_SIGNUP)
		{
			inputPhoneNumber.setVisibility(View.GONE);
			inputAuthNumber.setVisibility(View.GONE);
			inputId.setVisibility(View.GONE);
			inputSignup.setVisibility(View.VISIBLE);
			inputConfirmEmail.setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			inputOldInfo.setVisibility(View.GONE);

			setTitle(getString(R.string.input_id_password));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes one step through beforePage rather than straight to finishing. The method
		// returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			beforePage();
		}

		return false;
	}

	/**
	 * 확인을 위한 Dialog 출력
	 * @param is1012
	 */
	private void showConfirmDialog(final boolean is1012)
	{
		// The prompt text is an HTML resource formatted with the subscription country code and the
		// raw phone number, so the user confirms exactly what will be sent.
		String content = getString(R.string.certification_pop_desc);

		LayoutUtil.showDefaultDialog(RegistSignUp.this, Html.fromHtml(String.format(content,
				inputPhoneNumber.getSubCountryItem().strCountryCode, inputPhoneNumber.getPhoneNumber())),
				getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, new OnDefaultDialogListener()
				{
					@Override
					public void onOk(Object arg0)
					{

						String sendData;
						// The number is passed through StringUtil.zeroLeftTrim before it goes into
						// either packet. The dialog above shows the untrimmed input.
						String strPhoneNum = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());

						// is1012 comes from inputAuthNumber. The 1012 reply sets it to true for
						// code 1 and false for code 2, so after an existing-account reply the same
						// dialog sends 1010 instead.
						if (is1012)
						{
							// Packet 1012 takes device ID, trimmed number, subscription country
							// ID, language, "2" and device model, and it is sent with no session
							// ID. onSkip passes "1" in the same argument position under the name
							// strSubMno.
							sendData = TalkNewMakePacket.make1012(DeviceInfoUtil.getDeviceId(RegistSignUp.this), strPhoneNum,
									inputPhoneNumber.getSubCountryItem().strUniqueId, DeviceInfoUtil.getLanguage(RegistSignUp.this),
									"2", DeviceInfoUtil.getDeviceModel());

							HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1012, false, "POST",
									RegistSignUp.this, 1, playotoSql);
							sendTask.executeTask("http://api.talk.example:9080/message", "1012", "1012", sendData, null);
						}
						else
						{
							// 1010 sends the stored SESSION_ID, which a successful 1012 reply may
							// already have written. An empty string is used when none is stored.
							String strSid = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");

							sendData = TalkNewMakePacket.make1010(DeviceInfoUtil.getDeviceId(RegistSignUp.this), strPhoneNum,
									inputPhoneNumber.getSubCountryItem().strUniqueId, DeviceInfoUtil.getLanguage(RegistSignUp.this));
							HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1010, false, "POST",
									RegistSignUp.this, 2, playotoSql);
							sendTask.executeTask("http://api.talk.example:9080/message", "1010", "1010", sendData, strSid);
						}
					}

					@Override
					public void onCancel(Object arg0)
					{
					}
				}, null);
	}

	/**
	 * 사용자가 입력한 전화번호가 유효한지 확인하고 그에 따른 값을 전달
	 */
	private InputPhoneNumberClickListener	inputPhoneNumberClickListener	= new InputPhoneNumberClickListener()
																			{
																				@Override
																				public void onNext()
																				{
																					// Proceeds only when the number is non-empty, passes
																					// StringUtil.checkParameter with 100, and both the
																					// subscription and location country items are
																					// chosen. If any check fails, nothing happens and no
																					// message is shown.
																					if (inputPhoneNumber.getPhoneNumber().length() != 0
																							&& StringUtil.checkParameter(100,
																									inputPhoneNumber.getPhoneNumber())
																							&& inputPhoneNumber.getSubCountryItem() != null
																							&& inputPhoneNumber.getLocCountryItem() != null)
																					{
																						// The confirmation dialog chooses between packet
																						// 1012 and 1010 from the auth layout's current
																						// is1012 flag.
																						showConfirmDialog(inputAuthNumber.is1012());
																					}
																				}

																				@Override
																				public void onSkip()
																				{
																					// Skipping sends 1012 with null device ID, number
																					// and country. Only language, strSubMno "1" and
																					// device model are filled in. The reply goes to the
																					// same 1012 case as a normal submit.
																					String strDeviceModel = DeviceInfoUtil.getDeviceModel();
																					String strSubMno = "1";
																					String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);
																					String sendData = TalkNewMakePacket.make1012(null,
																							null, null, strLang, strSubMno, strDeviceModel);

																					HttpSendTask sendTask = new HttpSendTask(
																							getProgressDialLog(), packetResultHandler,
																							1012, false, "POST", RegistSignUp.this,
																							1, playotoSql);
																					sendTask.executeTask("http://api.talk.example:9080/message",
																							"1012", "1012", sendData, null);
																				}
																			};

	private InputIdClickListener			inputIdClickListener			= new InputIdClickListener()
																			{
																				@Override
																				public void onLogin()
																				{
																					// Login on the ID page sends 1032 with phone data,
																					// both country IDs, device data and the push token
																					// (null if none is stored). It also includes the old
																					// user ID from inputOldInfo and the ID and password
																					// from inputId.
																					SharedPreferences sharedPre = getSharedPreferences(
																							"TALK", MODE_PRIVATE);
																					String strSID = sharedPre.getString(
																							"SESSION_ID", "");
																					String strDeviceId = DeviceInfoUtil.getDeviceId(RegistSignUp.this);
																					String strDeviceModel = DeviceInfoUtil.getDeviceModel();
																					String strOsVersion = DeviceInfoUtil.getOSVersioin();
																					String strAppVersion = DeviceInfoUtil.getAppVersion(RegistSignUp.this);
																					String strPushToken = sharedPre.getString(
																							"PUSH_TOKEN", null);
																					String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);
																					String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());

																					String strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
																					String strLocCountryCode = inputPhoneNumber.getLocCountryItem().strUniqueId;
																					String strSubMno = DeviceInfoUtil.getSubMno(RegistSignUp.this);

																					// The reply is handled in the shared
																					// 1094/1095/1097/1032 case. On success, 1032 stores
																					// the profile with the phone number and ISO country
																					// codes.
																					String sendData = TalkNewMakePacket.make1032(
																							strPhoneNumber, strSubMno, strSubCountryCode,
																							strLocCountryCode, strDeviceId, strDeviceModel,
																							strOsVersion, strAppVersion, strPushToken,
																							inputOldInfo.getUserId(), strLang,
																							inputId.getId(), inputId.getPwd());

																					HttpSendTask sendTask = new HttpSendTask(
																							getProgressDialLog(), packetResultHandler,
																							1032, false, "POST", RegistSignUp.this,
																							2, playotoSql);
																					sendTask.executeTask("http://api.talk.example:9080/message",
																							"1032", "1032", sendData, strSID);

																				}

																				@Override
																				public void onFindPassword(String strId)
																				{
																					// The password-reset request carries only language
																					// and the given ID, with no session. Its reply case
																					// shows a sent-mail or no-ID dialog, or defers to
																					// processErrorRet.
																					String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);
																					String data = TalkNewMakePacket.make1055(strLang, strId);
																					HttpSendTask http1055 = new HttpSendTask(getProgressDialLog(), packetResultHandler,
																							1055, false, "POST", RegistSignUp.this, 1, playotoSql);
																					http1055.executeTask("http://api.talk.example:9080/message",
																							"1055", "1055", data, null);
																				}
																			};

	private InputAuthNumberClickListener	inputAuthNumberClickListener	= new InputAuthNumberClickListener()
																			{
																				@Override
																				public void onNext()
																				{
																					// Sends 1016 with the trimmed number, subscription
																					// country ID, the entered code and the device ID. A
																					// positive reply moves to the phone-name page.
																					SharedPreferences sharedPre = getSharedPreferences(
																							"TALK", MODE_PRIVATE);
																					String strSID = sharedPre.getString(
																							"SESSION_ID", "");
																					String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());
																					String strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
																					String strCertNumber = inputAuthNumber.getAuthNumber();

																					// Device ID
																					String strDeviceId = DeviceInfoUtil.getDeviceId(RegistSignUp.this);
																					String sendData = TalkNewMakePacket.make1016(
																							strPhoneNumber, strSubCountryCode,
																							strCertNumber, strDeviceId);

																					HttpSendTask sendTask = new HttpSendTask(
																							getProgressDialLog(), packetResultHandler,
																							1016, false, "POST", RegistSignUp.this,
																							2, playotoSql);
																					sendTask.executeTask("http://api.talk.example:9080/message",
																							"1016", "1016", sendData, strSID);
																				}

																				@Override
																				public void onResend()
																				{
																					// Resending reuses the confirmation dialog, so the
																					// user reconfirms the number and the same 1010 or
																					// 1012 choice is made again.
																					showConfirmDialog(inputAuthNumber.is1012());
																				}
																			};

	private InputSignupClickListener		inputSignupClickListener		= new InputSignupClickListener()
																			{
																				@Override
																				public void onSignup()
																				{
																					// Sends the chosen ID and password as 1091. On
																					// success, the reply case copies the ID into the
																					// email-confirmation layout and shows that page.
																					SharedPreferences sharedPre = getSharedPreferences(
																							"TALK", MODE_PRIVATE);
																					String strSID = sharedPre.getString(
																							"SESSION_ID", "");
																					String strId = inputSignup.getId();
																					String strPassword = inputSignup.getPwd();
																					String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);

																					String sendData = TalkNewMakePacket.make1091(
																							strId, strPassword, strLang);

																					HttpSendTask sendTask = new HttpSendTask(
																							getProgressDialLog(), packetResultHandler,
																							1091, false, "POST", RegistSignUp.this,
																							2, playotoSql);
																					sendTask.executeTask("http://api.talk.example:9080/message",
																							"1091", "1091", sendData, strSID);
																				}
																			};

	private InputConfirmEmailClickListener	inputConfirmEmailClickListener	= new InputConfirmEmailClickListener()
																			{
																				@Override
																				public void onConfirm()
																				{
																					// Confirmation re-sends the ID and password held by
																					// inputSignup, not anything typed on the email page.
																					// The signup layout must therefore still hold its
																					// data, and only the phone page or onReInput clears
																					// it.
																					SharedPreferences sharedPre = getSharedPreferences(
																							"TALK", MODE_PRIVATE);
																					String strSID = sharedPre.getString(
																							"SESSION_ID", "");
																					String strId = inputSignup.getId();
																					String strPassword = inputSignup.getPwd();

																					String sendData = TalkNewMakePacket.make1093(
																							strId, strPassword);

																					HttpSendTask sendTask = new HttpSendTask(
																							getProgressDialLog(), packetResultHandler,
																							1093, false, "POST", RegistSignUp.this,
																							2, playotoSql);
																					sendTask.executeTask("http://api.talk.example:9080/message",
																							"1093", "1093", sendData, strSID);
																				}

																				@Override
																				public void onReInput()
																				{
																					// Empties the signup fields before going back, so
																					// the user starts the ID and password over.
																					inputSignup.clearData();
																					setPage(PAGE_INPUT_SIGNUP);
																				}
																			};

	private InputNameClickListener			inputNameClickListener			= new InputNameClickListener()
																			{
																				@Override
																				public void onCommit()
																				{
																					// Gathers the device and session values that both
																					// the 1095 and 1094 packets need before branching.
																					SharedPreferences sharedPref = getSharedPreferences(
																							"TALK", MODE_PRIVATE);
																					String strSID = sharedPref.getString(
																							"SESSION_ID", "");
																					String strDID = DeviceInfoUtil.getDeviceId(RegistSignUp.this);
																					String strDMod = DeviceInfoUtil.getDeviceModel();
																					String strDOS = DeviceInfoUtil.getOSVersioin();
																					String strAppVersion = DeviceInfoUtil.getAppVersion(RegistSignUp.this);
																					String strPushToken = sharedPref.getString(
																							"PUSH_TOKEN", null);
																					String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);

																					// An empty signup ID means the user came through
																					// phone verification. That sends 1095 with the
																					// number, countries, the auth code still held by
																					// inputAuthNumber, the nickname and the
																					// contact-access choice. Otherwise 1094 sends the ID
																					// and password with null in the seventh argument.
																					if (TextUtils.isEmpty(inputSignup.getId()))
																					{
																						String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());

																						String strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
																						String strLocCountryCode = inputPhoneNumber.getLocCountryItem().strUniqueId;
																						String strSubMno = DeviceInfoUtil.getSubMno(RegistSignUp.this);

																						String strCertNumber = inputAuthNumber.getAuthNumber();

																						String sendData = TalkNewMakePacket.make1095(
																								strPhoneNumber, strSubMno,
																								strSubCountryCode, strLocCountryCode,
																								strCertNumber, strDID, strDMod, strDOS,
																								strAppVersion,
																								inputName.getNickName(), strPushToken,
																								inputName.getContactAccess(), strLang);
																						HttpSendTask sendTask = new HttpSendTask(
																								getProgressDialLog(), packetResultHandler,
																								1095, false, "POST", RegistSignUp.this,
																								2, playotoSql);
																						sendTask.executeTask("http://api.talk.example:9080/message",
																								"1095", "1095", sendData, strSID);
																					}
																					else
																					{
																						String sendData = TalkNewMakePacket.make1094(
																								strDID, strDMod, strDOS, strAppVersion,
																								inputName.getNickName(), strPushToken,
																								null, inputSignup.getId(),
																								inputSignup.getPwd(), strLang);

																						HttpSendTask sendTask = new HttpSendTask(
																								getProgressDialLog(), packetResultHandler,
																								1094, false, "POST", RegistSignUp.this,
																								2, playotoSql);
																						sendTask.executeTask("http://api.talk.example:9080/message",
																								"1094", "1094", sendData, strSID);
																					}
																				}
																			};

	/**
	 * On the old-info page, an empty inputId means the found account has no auth ID. The code then
	 * logs in directly with 1097 using the old user ID; otherwise it opens the ID page for the
	 * password.
	 */
	private InputOldInfoClickListener		inputOldInfoClickListener		= new InputOldInfoClickListener()
																			{
																				@Override
																				public void onLogin()
																				{

																					if (TextUtils.isEmpty(inputId.getId()))
																					{
																						SharedPreferences sharedPref = getSharedPreferences(
																								"TALK", MODE_PRIVATE);
																						String strSID = sharedPref.getString(
																								"SESSION_ID", "");
																						String strDID = DeviceInfoUtil.getDeviceId(RegistSignUp.this);
																						String strDMod = DeviceInfoUtil.getDeviceModel();
																						String strDOS = DeviceInfoUtil.getOSVersioin();
																						String strAppVersion = DeviceInfoUtil.getAppVersion(RegistSignUp.this);
																						String strPushToken = sharedPref.getString(
																								"PUSH_TOKEN", null);
																						String strLang = DeviceInfoUtil.getLanguage(RegistSignUp.this);

																						String strPhoneNumber = StringUtil.zeroLeftTrim(inputPhoneNumber.getPhoneNumber());
																						String strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
																						String strLocCountryCode = inputPhoneNumber.getLocCountryItem().strUniqueId;
																						String strSubMno = DeviceInfoUtil.getSubMno(RegistSignUp.this);

																						// 1097 is 1032 without the ID and password. Both
																						// land in the same reply case and store the phone
																						// number and ISO country codes on success.
																						String sendData = TalkNewMakePacket.make1097(
																								strPhoneNumber, strSubMno,
																								strSubCountryCode, strLocCountryCode,
																								strDID, strDMod, strDOS, strAppVersion,
																								strPushToken, inputOldInfo.getUserId(),
																								strLang);

																						HttpSendTask sendTask = new HttpSendTask(
																								getProgressDialLog(), packetResultHandler,
																								1097, false, "POST", RegistSignUp.this,
																								2, playotoSql);
																						sendTask.executeTask("http://api.talk.example:9080/message",
																								"1097", "1097", sendData, strSID);
																					}
																					else
																					{
																						setPage(PAGE_INPUT_ID);
																					}
																				}

																				@Override
																				public void onSignup()
																				{
																					// After a code-2 reply, is1012 is false, so choosing
																					// signup here sends 1010. Its success path opens the
																					// auth-number page for a new verification.
																					showConfirmDialog(inputAuthNumber.is1012());
																				}
																			};

	/**
	 * Packet Handler
	 */
	private Handler							packetResultHandler				= new Handler()
																			{
																				@Override
																				public void handleMessage(Message msg)
																				{
																					// Each case casts msg.obj to a Bundle and reads
																					// MSG_BODY_DATA. A missing Bundle or key, or a parse
																					// that returns false, shows the cm_cmt_check_network
																					// dialog.
																					super.handleMessage(msg);
																					switch (msg.what)
																					{
																					// 1010
																					case 1010:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseBase parse = new TalkNewParseBase();
																							if (parse.parse(bodyData.trim()))
																							{
																								// Only return code 1 counts as success for 1010. The
																								// counter is cleared and started, then setPage stops
																								// it again and restarts it because the target is
																								// page 1.
																								if (parse.retCode == 0x00000001l)
																								{
																									inputAuthNumber.clearResendCount();
																									inputAuthNumber.startResendCount();
																									setPage(PAGE_INPUT_AUTH_NUMBER);
																								}
																								else
																								{
																									// -536 shows the SMS-limit message and keeps the
																									// current page. Any other failure shows the generic
																									// network message.
																									if (parse.retCode == -536l)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.sms_limited_msg),
																														getString(R.string.cm_ok_btn),
																														null, false, null,
																														null);
																									}
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					// 1012
																					case 1012:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
																							if (parse.parse(bodyData.trim()))
																							{
																								// Any positive code stores the session ID and the
																								// RSA modulus and exponent under RSA_MODULUS and
																								// RSA_EXPONENT before branching. Later 1010 and 1016
																								// requests read that SESSION_ID.
																								if (parse.retCode > 0)
																								{
																									// 프로필 정보 로컬 저장 제외
																									SharedPreferences sharedPref = getSharedPreferences(
																											"TALK",
																											MODE_PRIVATE);
																									sharedPref.edit()
																											.putString("SESSION_ID", parse.sessionId)
																											.putString("RSA_MODULUS", parse.modulus)
																											.putString("RSA_EXPONENT", parse.exponent).commit();
																								}
																								// Codes 1, 2 and 3 choose the next page. A positive
																								// code of 4 or more has already saved the session
																								// above but still falls to the error branch and
																								// shows the network dialog.
																								if (parse.retCode == 0x00000001l)
																								{
																									inputAuthNumber.clearResendCount();
																									inputAuthNumber.setIs1012(true);
																									setPage(PAGE_INPUT_AUTH_NUMBER);
																								}
																								// 기존 사용자 있음. 과거이력 있음.
																								else if (parse.retCode == 0x00000002l)
																								{
																									// The found account's data fills the old-info page,
																									// and its auth ID prefills the ID page. is1012 is
																									// set false so a later signup choice sends 1010.
																									inputOldInfo.setOldInfo(parse.userId, parse.authId, parse.nickName, parse.stateName, parse.imgCheck);
																									inputId.setId(parse.authId);
																									inputAuthNumber.setIs1012(false);
																									setPage(PAGE_INPUT_OLD_INFO);
																								}
																								else if (parse.retCode == 0x00000003l)
																								{
																									setPage(PAGE_INPUT_SIGNUP);
																								}
																								else
																								{
																									if (parse.retCode == -536l)
																									{
																										// Here the SMS-limit dialog uses finishListener, so
																										// pressing OK closes the whole activity. The 1010
																										// case shows the same message and stays on the page.
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.sms_limited_msg),
																														getString(R.string.cm_ok_btn),
																														null, false,
																														finishListener,
																														null);
																									}
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					// 1016
																					case 1016:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseBase parse = new TalkNewParseBase();
																							if (parse.parse(bodyData.trim()))
																							{
																								// A positive code opens the name page with contact
																								// access (page 4). The count survives this move
																								// because setPageUI skips clearing on page 4.
																								if (parse.retCode > 0)
																								{
																									setPage(PAGE_INPUT_PHONE_NAME);
																								}
																								else
																								{
																									// -501 and -539 show the wrong-code and
																									// too-many-attempts messages, and the page stays
																									// open for another try.
																									if (parse.retCode == -501)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.reg_p_cert_num_err_desc2),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else if (parse.retCode == -539)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.exceeded_max_verification_code),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					// 1091
																					case 1091:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseBase parse = new TalkNewParseBase();
																							if (parse.parse(bodyData.trim()))
																							{
																								// The signup ID is reused as the address shown on
																								// the email-confirmation page.
																								if (parse.retCode > 0)
																								{
																									inputConfirmEmail.setEmail(inputSignup.getId());
																									setPage(PAGE_INPUT_CONFIRM_EMAIL);
																								}
																								else
																								{
																									// Failure codes map to messages: -505 ID exists,
																									// -506 password error, -524 ID error, -558 withdrawn
																									// user. Any other code shows the network message.
																									if (parse.retCode == -505)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.signup_p_already_created_id_msg),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else if (parse.retCode == -506)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.password_enter_error),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else if (parse.retCode == -524)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.id_enter_error),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else if (parse.retCode == -558)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.error_withdrawal_user),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}			
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					// 1093
																					case 1093:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseBase parse = new TalkNewParseBase();
																							if (parse.parse(bodyData.trim()))
																							{
																								// Confirmed email leads to the signup name page,
																								// where the contact-access control is hidden and
																								// commit sends 1094.
																								if (parse.retCode > 0)
																								{
																									setPage(PAGE_INPUT_SIGNUP_NAME);

																								}
																								else
																								{
																									// -556 shows the email-not-verified message and -558
																									// the withdrawn-user message. The user stays on the
																									// confirmation page.
																									if (parse.retCode == -556)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.verification_email_err_pop),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else if (parse.retCode == -558)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.error_withdrawal_user),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}

																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					// The four account-completing packets share one
																					// handler. Each parses a TalkNewParseMyInfo reply
																					// and on success stores profile, session and the
																					// registered flag before makeSession.
																					case 1094:
																					case 1095:
																					case 1097:
																					case 1032:
																					{
																						Bundle data = (Bundle) msg.obj;

																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
																							if (parse.parse(bodyData.trim()))
																							{
																								if (parse.retCode > 0)
																								{
																									// The phone-based variants (1097, 1095, 1032) save
																									// the raw phone number and ISO codes of both
																									// countries with the profile. The ID-based 1094
																									// saves nulls for all three.
																									if (msg.what == 1097
																											|| msg.what == 1095 || msg.what == 1032)
																									{
																										String strPhoneNumber = inputPhoneNumber.getPhoneNumber();
																										String strSubNationCode = inputPhoneNumber.getSubCountryItem().strISOCountryCode;
																										String strLocNationCode = inputPhoneNumber.getLocCountryItem().strISOCountryCode;

																										DefineSharedInfo.saveUserProfileInfo(
																												parse, RegistSignUp.this,
																												playotoSql,
																												(CalviviaTalkApplication) getApplication(),
																												strPhoneNumber,
																												strSubNationCode,
																												strLocNationCode, true);
																									}
																									else
																									{
																										DefineSharedInfo.saveUserProfileInfo(
																												parse, RegistSignUp.this,
																												playotoSql,
																												(CalviviaTalkApplication) getApplication(),
																												null, null, null, true);
																									}

																									// Both name-commit replies store the nickname as
																									// MY_PROFILE_NAME, and 1095 also stores the
																									// contact-access choice as IS_C_SEARCH. The login
																									// replies store neither.
																									if (msg.what == 1094)
																									{
																										SharedPreferences sharedPre = getSharedPreferences(
																												"TALK",
																												MODE_PRIVATE);
																										sharedPre.edit()
																												.putString("MY_PROFILE_NAME", inputName.getNickName())
																												.commit();
																									}
																									else if (msg.what == 1095)
																									{
																										SharedPreferences sharedPre = getSharedPreferences(
																												"TALK",
																												MODE_PRIVATE);
																										sharedPre.edit()
																												.putString("IS_C_SEARCH", inputName.getContactAccess())
																												.putString("MY_PROFILE_NAME", inputName.getNickName())
																												.commit();
																									}

																									// The session ID is stored again, this time with the
																									// RSA values under SESSION_RSA_MODULUS and
																									// SESSION_RSA_EXPONENT (the 1012 and 1020 replies
																									// use RSA_MODULUS and RSA_EXPONENT).
																									// IS_REGIST_TELINK2 is set to true before
																									// makeSession is handed the same handler.
																									SharedPreferences sharedPre = getSharedPreferences(
																											"TALK",
																											MODE_PRIVATE);
																									sharedPre.edit()
																											.putString("SESSION_ID", parse.sessionId)
																											.putString("SESSION_RSA_MODULUS", parse.modulus)
																											.putString("SESSION_RSA_EXPONENT", parse.exponent)
																											.putBoolean("IS_REGIST_TELINK2", true).commit();

																									makeSession(packetResultHandler);
																								}
																								else
																								{
																									// -517 shows the not-matching login message. Every
																									// other failure shows the network message, and the
																									// page does not change.
																									if (parse.retCode == -517)
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.login_p_not_matching),
																														getString(R.string.cm_ok_btn),
																														null, false, null,
																														null);
																									}
																									else
																									{
																										LayoutUtil
																												.showDefaultDialog(
																														RegistSignUp.this,
																														getString(R.string.cm_cmt_check_network),
																														getString(R.string.cm_ok_btn),
																														null, true, null,
																														null);
																									}
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}

																						break;
																					}
																					case 1055:
																					{
																						Bundle data = (Bundle) msg.obj;
																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");
																							TalkNewParseBase parse = new TalkNewParseBase();
																							// Positive means the reset mail was sent, and -507
																							// means no such ID. Any other code goes to
																							// processErrorRet with 1055 as the request.
																							if (parse.parse(bodyData))
																							{
																								if (parse.retCode > 0)
																								{
																									LayoutUtil
																											.showDefaultDialog(
																													RegistSignUp.this,
																													getString(R.string.find_password_p_send_mail_msg),
																													getString(R.string.cm_ok_btn),
																													null, false, null, null);
																								}
																								// 가입이력 없음
																								else if (parse.retCode == -507)
																								{
																									LayoutUtil
																											.showDefaultDialog(
																													RegistSignUp.this,
																													getString(R.string.find_password_p_no_id),
																													getString(R.string.cm_ok_btn),
																													null, false, null, null);

																								}
																								else
																								{
																									processErrorRet(parse.retCode, 1055);
																								}
																							}
																							else
																							{
																								LayoutUtil.showDefaultDialog(
																										RegistSignUp.this,
																										getString(R.string.cm_cmt_check_network),
																										getString(R.string.cm_ok_btn), null,
																										true, null, null);
																							}
																						}
																						else
																						{
																							LayoutUtil.showDefaultDialog(RegistSignUp.this,
																									getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
																									true, null, null);
																						}
																						break;
																					}
																					case 1020:
																					{
																						Bundle data = (Bundle) msg.obj;
																						if (data != null
																								&& data.containsKey("MSG_BODY_DATA"))
																						{
																							String bodyData = data.getString("MSG_BODY_DATA");

																							TalkNewParse1020 parse = new TalkNewParse1020();
																							parse.parse(bodyData);
																							// On code 1, a non-empty session ID is saved
																							// together with RSA values and the emoticon version
																							// (when present). The global data update starts only
																							// if the service is bound, and the version check is
																							// sent whether or not a session ID came back.
																							if (parse.retCode == 1)
																							{
																								if (!TextUtils.isEmpty(parse.sessionId))
																									{
																										SharedPreferences sharedPre = getSharedPreferences(
																												"TALK",
																												MODE_PRIVATE);
																										sharedPre.edit()
																												.putString("SESSION_ID", parse.sessionId)
																												.commit();
																										sharedPre.edit().putString("RSA_MODULUS", parse.modulus)
																												.commit();
																										sharedPre.edit().putString("RSA_EXPONENT", parse.exponent)
																												.commit();

																										// 이모티콘
																										// 버전
																										// 저장
																										if (parse.emoticonVersion != null)
																										{
																											sharedPre.edit()
																													.putString("EMOTICON_VERSION", parse.emoticonVersion)
																													.commit();
																										}
																									}

																									if (talkService != null)
																									{
																										talkService.startGlobalDataUpdate();
																									}

																									// An empty location MNO is replaced by a single
																									// space so the query keeps a value. The one-argument
																									// URLEncoder.encode turns that space into "+".
																									String locMno = DeviceInfoUtil.getLocMno(RegistSignUp.this);
																									if (TextUtils.isEmpty(locMno)) {
																										locMno = " ";
																									}

																									// Each query value is URL-encoded. device_os is
																									// fixed to "AT0001", and the remaining values come
																									// from DeviceInfoUtil.
																									String url = String
																											.format("http://pay.talk.example:8886/common/check?device_os=%s&device_model=%s&os_version=%s&app_ver=%s&location_mno=%s&location_country=%s&ltcd=%s&bbs_cd=BCT9999",
																													URLEncoder
																															.encode("AT0001"),
																													URLEncoder
																															.encode(DeviceInfoUtil.getDeviceModel()),
																													URLEncoder
																															.encode(DeviceInfoUtil.getOSVersioin()),
																													URLEncoder
																															.encode(DeviceInfoUtil
																																	.getAppVersion(RegistSignUp.this)),
																													URLEncoder
																															.encode(locMno),
																													URLEncoder
																															.encode(DeviceInfoUtil.getLocCtr(RegistSignUp.this)),
																													URLEncoder
																															.encode(DeviceInfoUtil.getLanguage(RegistSignUp.this)));

																									// The version check runs with no progress dialog, no
																									// session ID and an empty body, with a 5000 ms
																									// timeout. Its reply comes back on this handler as
																									// code 5000.
																									HttpSendTask getVer = new HttpSendTask(null, packetResultHandler, 5000, false,
																											"POST", RegistSignUp.this, 0, playotoSql);
																									getVer.setTimeOut(5000);
																									getVer.executeTask(url, "5000", "5000", "", null);
																							}
																							else
																							{
																								// -503 and -502 call TalkService.startUserKill. Any
																								// other failure goes to finishPlayOTO with the code.
																								if (parse.retCode == -503
																										|| parse.retCode == -502)
																									{
																										TalkService.startUserKill(RegistSignUp.this);
																									}
																									else
																									{
																										finishPlayOTO(parse.retCode);
																									}
																							}
																						}
																						break;
																					}
																					case 5000:
																					{
																						// isUpdate stays false unless the reply parses with
																						// ref_code 1 and updateCheck finds a newer version.
																						// While it is false, the activity moves on to
																						// MainFragmentActivity.
																						boolean isUpdate = false;
																						Bundle dataBundle = (Bundle) msg.obj;
																						GlobalParseVersion parse = new GlobalParseVersion();

																						SharedPreferences sharedPre = getSharedPreferences("COMMON", MODE_PRIVATE);
																						if (dataBundle != null
																								&& dataBundle
																										.containsKey("MSG_BODY_DATA"))
																						{
																							String body = dataBundle.getString("MSG_BODY_DATA");

																							// Server version, compulsion flag and update text go
																							// into the COMMON preferences first, because
																							// updateCheck reads them back from there.
																							if (parse.parse(body) && parse.ref_code == 1)
																							{
																								sharedPre.edit()
																										.putString("APP_VER", parse.appVer)
																										.putString("COM_YN", parse.appComplusion)
																										.putString("COM_RD", parse.updateContents).commit();
																								isUpdate = updateCheck();
																							}

																							// When an update dialog is showing, navigation is
																							// left to its listeners. Otherwise a pending
																							// emergency notice is recorded and the main screen
																							// opens.
																							if (!isUpdate)
																								{
																									String value = sharedPre
																											.getString("EMERGENCY_VER", "");
																									if (parse.isEmergency)
																									{
																										// A notice is stored only when its sequence number
																										// differs from EMERGENCY_VER. For example, stored
																										// "7" and received "7" skips setEmer, while received
																										// "8" stores the new link, sequence and expiry.
																										if (!parse.emerSeqNo.equals(value))
																										{
																											// /긴급
																											// 공지
																											// 저장
																											DefineSharedInfo.setEmer(
																													RegistSignUp.this,
																													parse.emerLinkUrl,
																													parse.emerSeqNo,
																													parse.exPiredDT);
																										}
																									}

																									Intent intent = new Intent(
																											RegistSignUp.this,
																											MainFragmentActivity.class);
																									startActivity(intent);
																									finish();
																								}
																						}
																						else
																						{
																							// A reply without a body still opens the main
																							// screen, so a failed version check does not block
																							// the user.
																							Intent intent = new Intent(RegistSignUp.this, MainFragmentActivity.class);
																							startActivity(intent);
																							finish();
																						}

																						break;
																					}
																					default:
																						break;
																					}
																				}
																			};

	/**
	 * 업데이트 관련 다이얼로그 리스너
	 */
	private OnDefaultDialogListener			onDefaultDialogListener	= new OnDefaultDialogListener()
																	{
																		@Override
																		public void onOk(Object key)
																		{
																			// Accepting the update opens the app's store details
																			// page and finishes this activity without entering
																			// the main screen.
																			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
																			RegistSignUp.this.startActivity(intent);
																			finish();
																		}

																		@Override
																		public void onCancel(Object key)
																		{
																			// Declining an optional update continues to the main
																			// screen as if no update existed.
																			Intent intent = new Intent(RegistSignUp.this, MainFragmentActivity.class);
																			startActivity(intent);
																			finish();
																		}
																	};

	/**
	 * 강제 업데이트 시, 취소 불가능하게 하는 리스너
	 */
	private OnCancelListener				onForceUpdateCancel		= new OnCancelListener()
																	{

																		@Override
																		public void onCancel(DialogInterface arg0)
																		{
																			// Dismissing a forced-update dialog closes the
																			// activity without opening the main screen.
																			finish();
																		}
																	};

	/**
	 * 선택 업데이트시, 취소 가능한 리스너
	 */
	private OnCancelListener				onUpdateCancel			= new OnCancelListener()
																	{

																		@Override
																		public void onCancel(DialogInterface arg0)
																		{
																			// Dismissing an optional-update dialog does the same
																			// as its cancel button and opens the main screen.
																			onDefaultDialogListener.onCancel(null);
																		}
																	};

	/**
	 * Compares the stored server version against the installed one and shows an update dialog when
	 * the server's is newer. Example: COM_YN "Y" gives a forced dialog with no cancel button that
	 * finishes on dismiss. Any other value gives a cancelable dialog that opens the main screen on
	 * dismiss.
	 */
	public boolean updateCheck()
	{
		String strClientVer = DeviceInfoUtil.getAppVersion(RegistSignUp.this);

		SharedPreferences sharedPre = getSharedPreferences("COMMON", MODE_PRIVATE);
		// Defaults: server version "0.0.1", compulsion "N" and empty text when the version reply
		// has not yet stored values.
		String strServerVer = sharedPre.getString("APP_VER", "0.0.1");
		String updateYN = sharedPre.getString("COM_YN", "N");// 기본은
																// "N"
		String updateRD = sharedPre.getString("COM_RD", "");

		boolean ret = false;

		try
		{
			// Any exception while comparing versions counts as no update, so the caller moves on
			// to the main screen.
			ret = StringUtil.isNewVersion(strServerVer, strClientVer);
		}
		catch (Exception e)
		{
			ret = false;
		}

		if (ret)
		{
			// All notifications are cleared before the update dialog appears.
			NotiUtil.removeAllNotis(RegistSignUp.this);

			String content = getString(R.string.cm_update_content);
			String cancel = null;

			OnCancelListener cancelListener = onForceUpdateCancel;

			if (!updateYN.equals("Y"))
			{
				cancel = getString(R.string.cm_cancel_btn);
				content = getString(R.string.intro_p_update_msg);

				cancelListener = onUpdateCancel;
			}
			else
			{
				// A forced update records COM_VER_ plus the installed version as true in COMMON.
				sharedPre.edit().putBoolean("COM_VER_" + DeviceInfoUtil.getAppVersion(RegistSignUp.this), true).commit();
			}

			// Server-supplied update text takes precedence. Only when COM_RD is empty does the
			// dialog fall back to the forced or optional resource message.
			LayoutUtil.showDefaultDialog(RegistSignUp.this, updateRD.equals("") ? content : updateRD, getString(R.string.cm_update), cancel,
					true, onDefaultDialogListener, null, cancelListener);
		}

		// True means a dialog is now showing and its listeners will decide between the store page
		// and the main screen. The 5000 case then skips its own navigation.
		return ret;
	}

	/**
	 * Used only for the SMS-limit reply to packet 1012: OK finishes the activity, and cancel does
	 * nothing.
	 */
	private OnDefaultDialogListener	finishListener	= new DialogDefault.OnDefaultDialogListener()
											{
												@Override
												public void onOk(Object key)
												{
													finish();
												}
												@Override
												public void onCancel(Object key)
												{
												}
											};
}
