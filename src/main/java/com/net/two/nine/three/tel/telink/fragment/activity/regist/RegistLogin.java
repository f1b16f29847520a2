/*
 * Runs a three-page sign-in flow whose current page is held in iCurrentPage: page 0 takes an ID
 * and password, page 1 a phone number with two country choices, and page 2 a verification code.
 * Each page's listener builds a packet with TalkNewMakePacket and posts it through HttpSendTask,
 * and the reply comes back to packetResultHandler, which switches on the request code. Successful
 * replies either advance the page or write session values to the "TALK" preferences and hand the
 * handler to makeSession. A 1020 reply starts a 5000 version request, and the 5000 reply either
 * raises an update dialog through updateCheck or opens MainFragmentActivity and finishes. The page
 * index and each input section's state survive activity recreation through the saved-instance
 * Bundle.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputAuthNumber;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputId;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.layout.InputPhoneNumber;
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

/* 로그인 안된 경우 표출되는 화면. */
public class RegistLogin extends BaseFragmentActivity {
    /**
     * The three input sections share this activity's layout, and setPageUI makes only the one
     * matching iCurrentPage visible. They are built in onCreate, so the null checks elsewhere only
     * matter for calls made before that point.
     */
    private InputPhoneNumber inputPhoneNumber = null;
    private InputId inputId = null;
    private InputAuthNumber inputAuthNumber = null;

    /**
     * Both callbacks do nothing. Code that needs the service reads talkService directly and checks
     * it for null: onPause and the 1020 reply.
     */
    private BindListener bindListener = new BindListener() {

        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * Page index: 0 is ID/password, 1 is phone number, 2 is verification code. nextPage and
     * beforePage keep it within 0..2. A value restored from a Bundle is not clamped, and setPageUI
     * shows the code page for anything other than 0 or 1.
     */
    private int iCurrentPage = 0;

    private final String SAVE_CURRENT_PAGE = "SAVE_CURRENT_PAGE";
    private TextView txTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws. The custom title
        // it enables is filled in by LayoutUtil.setTileBar below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        //타이틀 레이아웃 설정
        setContentView(R.layout.activity_a_login);

        // The click listener fields passed here are declared lower in the class. As instance
        // initializers, they are already assigned by the time onCreate runs.
        inputPhoneNumber = new InputPhoneNumber(this, cUtil, inputPhoneNumberClickListener);
        inputId = new InputId(this, inputIdClickListener);
        inputAuthNumber = new InputAuthNumber(this, inputAuthNumberClickListener);

        // 타이틀 바 설정
        LayoutUtil.setTileBar(this
                , R.layout.title_common
                , R.id.ll_cm_title_bar_left, false, -1
                , R.id.ll_cm_title_bar_right_1, false, -1
                , R.id.ll_cm_title_bar_right_2, false, -1
                , R.id.tv_cm_title_bar_title, getString(R.string.cm_login), null);

        // State is restored after the sections exist, so their loadSaveInstanceState calls are not
        // skipped by the null checks. It is restored before initView and setPageUI, so the
        // restored page is the one shown.
        if(savedInstanceState != null) {
            loadSaveInstanceState(savedInstanceState);
        }

        initView();

        //페이지에 따른 화면, 제목 변경.
        setPageUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set and the service bound on every resume and unbound in onPause, so
        // talkService is only expected to be usable while the screen is in the foreground.
        super.setBindListener(bindListener);
        bindTalkService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding is skipped while talkService is still null.
        if(talkService != null) {
            unBindTalkService();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code page's resend countdown so it does not keep running after the activity is
        // destroyed.
        if(inputAuthNumber != null) inputAuthNumber.stopResendCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(inputPhoneNumber != null) inputPhoneNumber.onSaveInstanceState(savedInstanceState);
        if(inputId != null) inputId.onSaveInstanceState(savedInstanceState);
        if(inputAuthNumber != null) inputAuthNumber.onSaveInstanceState(savedInstanceState);

        // The page index goes into the same Bundle as the sections' own state, so a restore reads
        // both together.
        savedInstanceState.putInt(SAVE_CURRENT_PAGE, iCurrentPage);
    }

    private void loadSaveInstanceState(Bundle savedInstanceState) {
        if(inputPhoneNumber != null) inputPhoneNumber.loadSaveInstanceState(savedInstanceState);
        if(inputId != null) inputId.loadSaveInstanceState(savedInstanceState);
        if(inputAuthNumber != null) inputAuthNumber.loadSaveInstanceState(savedInstanceState);

        // getInt returns 0 when the key is absent, which reopens the ID/password page.
        iCurrentPage = savedInstanceState.getInt(SAVE_CURRENT_PAGE);
    }

    //타이틀 텍스트 변경
    private void setTitle(String strTextContent) {
        // txTitle is assigned in initView, so this throws a NullPointerException if called
        // earlier. That is why onCreate runs setPageUI only after initView.
        txTitle.setText(strTextContent);
    }

    private void initView() {
        // The title view belongs to the custom title layout installed by setTileBar, so this
        // lookup depends on setTileBar having run first.
        txTitle = (TextView) findViewById(R.id.tv_cm_title_bar_title);
        if(inputPhoneNumber != null) inputPhoneNumber.initView();
        if(inputId != null) inputId.initView();
        if(inputAuthNumber != null) inputAuthNumber.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled picker leaves the current country
        // unchanged. Request code 1000 updates the sub country and 1001 the loc country, both from
        // the COUNTRY_ID extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                {
                    String strUniqueId = data.getStringExtra("COUNTRY_ID");
                    if(inputPhoneNumber != null) inputPhoneNumber.setSubCountry(strUniqueId);
                }
                break;
                case 1001:
                {
                    String strUniqueId = data.getStringExtra("COUNTRY_ID");
                    if(inputPhoneNumber != null) inputPhoneNumber.setLocCountry(strUniqueId);
                }
                break;
                default: break;
            }
        }
    }

    /**
     * Because the index is clamped at 2, a second success while already on the code page just
     * re-runs setPageUI, which stops and then starts the resend countdown again.
     */
    private void nextPage() {
        if(iCurrentPage < 2)
            iCurrentPage++;

        setPageUI();
    }

    private void beforePage() {
        if(iCurrentPage > 0)
            iCurrentPage--;

        setPageUI();
    }
    /**
     * First stops the resend countdown, then shows exactly one section and sets the matching
     * title. Pages 0 and 1 also clear the countdown, and page 2 starts it, so stepping back off
     * the code page resets it.
     */
    private void setPageUI() {
        if(inputAuthNumber != null) inputAuthNumber.stopResendCount();

        if(iCurrentPage == 0) {
            if(inputAuthNumber != null) inputAuthNumber.clearResendCount();
            if(inputId != null) inputId.setVisibility(View.VISIBLE);
            if(inputPhoneNumber != null) inputPhoneNumber.setVisibility(View.GONE);
            if(inputAuthNumber != null) inputAuthNumber.setVisibility(View.GONE);
            setTitle(getString(R.string.cm_login));

        }else if(iCurrentPage == 1) {
            if(inputAuthNumber != null) inputAuthNumber.clearResendCount();
            if(inputId != null) inputId.setVisibility(View.GONE);
            if(inputPhoneNumber != null) inputPhoneNumber.setVisibility(View.VISIBLE);
            if(inputAuthNumber != null) inputAuthNumber.setVisibility(View.GONE);
            setTitle(getString(R.string.cm_phone_regist));

        }else {
            if(inputAuthNumber != null) inputAuthNumber.startResendCount();
            if(inputId != null) inputId.setVisibility(View.GONE);
            if(inputPhoneNumber != null) inputPhoneNumber.setVisibility(View.GONE);
            if(inputAuthNumber != null) inputAuthNumber.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.reg_v_cert_input_holder));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // Back on page 0 closes the screen; on pages 1 and 2 it steps back one page instead. Going
        // back from the code page to the phone page keeps the ID and password already entered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(iCurrentPage == 0)
                finish();
            else
                beforePage();
        }

        return false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Click Listener
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private InputPhoneNumber.InputPhoneNumberClickListener inputPhoneNumberClickListener = new InputPhoneNumber.InputPhoneNumberClickListener() {

        // Next sends nothing by itself; the 1011 request goes out only if the user presses OK in
        // showConfirmDialog.
        @Override
        public void onNext() {
            // 확인 팝업.
            showConfirmDialog();
        }

        // Skip sends a 1011 request with the ID and password from page 0, nulls for the phone
        // number and both country fields, and "1" in the slot where the confirm dialog passes "2".
        // The reply is handled by the 1011 case like any other 1011 reply.
        @Override
        public void onSkip() {
            // The session ID defaults to an empty string when none is stored yet, while the push
            // token defaults to null.
            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
            String session_id = spf.getString("SESSION_ID", "");
            String device_id = DeviceInfoUtil.getDeviceId(RegistLogin.this);
            String model = DeviceInfoUtil.getDeviceModel();
            String push_token = spf.getString("PUSH_TOKEN", null);
            String app_lang = DeviceInfoUtil.getLanguage(RegistLogin.this);
            String sendData = TalkNewMakePacket.make1011(inputId.getId(), inputId.getPwd()
                    , null, null, null, app_lang, "1", device_id, push_token, model);
            // The 1011 given here matches the 1011 case in packetResultHandler that handles this
            // reply.
            HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),packetResultHandler , 1011, false, "POST", RegistLogin.this, 2, playotoSql);
            sendTask.executeTask("http://api1.service.example:9080/message", "1011", "1011", sendData, session_id);
        }
    };

    private InputId.InputIdClickListener inputIdClickListener = new InputId.InputIdClickListener() {

        // Login sends only the ID and password, with no session ID. A positive reply stores the
        // session values and moves on to the phone page.
        @Override
        public void onLogin() {
            String sendData = TalkNewMakePacket.make1033(inputId.getId(), inputId.getPwd());
            HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),packetResultHandler , 1033, false, "POST", RegistLogin.this, 1, playotoSql);
            sendTask.executeTask("http://api1.service.example:9080/message", "1033", "1033", sendData, null);
        }

        // Sends the entered mail address with the app language as a 1055 request. The 1055 case
        // only shows a dialog and never changes the page.
        @Override
        public void onFindPassword(String strUserMail) {
            String app_lang = DeviceInfoUtil.getLanguage(RegistLogin.this);
            String sendData = TalkNewMakePacket.make1055(app_lang, strUserMail);
            HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),packetResultHandler , 1055, false, "POST", RegistLogin.this, 1, playotoSql);
            sendTask.executeTask("http://api1.service.example:9080/message", "1055", "1055", sendData, null);
        }
    };

    private InputAuthNumber.InputAuthNumberClickListener inputAuthNumberClickListener = new InputAuthNumber.InputAuthNumberClickListener() {

        // Submits the code as a 1015 request, together with the same ID, password, phone number
        // and country IDs used when the code was requested. The phone and ID sections must
        // therefore still hold those values.
        @Override
        public void onNext() {
            String strTempNumber = null;
            String strResultNumber = null;
            String strSubCountryCode = null;
            String strLocCountryCode = null;

            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
            String session_id = spf.getString("SESSION_ID", "");
            String device_id = DeviceInfoUtil.getDeviceId(RegistLogin.this);
            String model = DeviceInfoUtil.getDeviceModel();
            String push_token = spf.getString("PUSH_TOKEN", null);
            String app_lang = DeviceInfoUtil.getLanguage(RegistLogin.this);

            // The phone number passes through StringUtil.zeroLeftTrim before sending. Both country
            // items are dereferenced, so getSubCountryItem and getLocCountryItem must not return
            // null here.
            strTempNumber = inputPhoneNumber.getPhoneNumber();
            strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
            strLocCountryCode = inputPhoneNumber.getLocCountryItem().strUniqueId;
            strResultNumber = StringUtil.zeroLeftTrim(strTempNumber);

            String sendData = TalkNewMakePacket.make1015(inputId.getId(), inputId.getPwd()
                    , strResultNumber, strSubCountryCode, strLocCountryCode, app_lang, device_id, push_token, model, inputAuthNumber.getAuthNumber());
            HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),packetResultHandler , 1015, false, "POST", RegistLogin.this, 2, playotoSql);
            sendTask.executeTask("http://api1.service.example:9080/message", "1015", "1015", sendData, session_id);
        }

        // Resend reuses the phone confirmation dialog, so a new code is requested with the same
        // 1011 packet, carrying "2", as the first request.
        @Override
        public void onResend() {
            showConfirmDialog();
        }
    };

    /**
     * Shows the number, prefixed with the sub country's strCountryCode, in the
     * certification_pop_desc format rendered as HTML. Only OK builds and sends the 1011 request;
     * Cancel does nothing and the page stays put. The dialog shows strCountryCode, while the
     * packet carries strUniqueId for both countries.
     */
    private void showConfirmDialog() {

        String strInputPhoneNumber = getString(R.string.certification_pop_desc);
        LayoutUtil.showDefaultDialog(RegistLogin.this
                , Html.fromHtml(String.format(strInputPhoneNumber, inputPhoneNumber.getSubCountryItem().strCountryCode, inputPhoneNumber.getPhoneNumber()))
                , getString(R.string.cm_ok_btn)
                , getString(R.string.cm_cancel_btn)
                , false, new DialogDefault.OnDefaultDialogListener() {

                    @Override
                    public void onOk(Object obj) {
                        SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                        String session_id = spf.getString("SESSION_ID", "");
                        String device_id = DeviceInfoUtil.getDeviceId(RegistLogin.this);
                        String model = DeviceInfoUtil.getDeviceModel();
                        String push_token = spf.getString("PUSH_TOKEN", null);
                        String app_lang = DeviceInfoUtil.getLanguage(RegistLogin.this);

                        String strTempNumber = null;
                        String strResultNumber = null;
                        String strSubCountryCode = null;
                        String strLocCountryCode = null;

                        strTempNumber = inputPhoneNumber.getPhoneNumber();
                        strSubCountryCode = inputPhoneNumber.getSubCountryItem().strUniqueId;
                        strLocCountryCode = inputPhoneNumber.getLocCountryItem().strUniqueId;
                        strResultNumber = StringUtil.zeroLeftTrim(strTempNumber);

                        String sendData = TalkNewMakePacket.make1011(inputId.getId(), inputId.getPwd()
                                , strResultNumber, strSubCountryCode, strLocCountryCode, app_lang, "2", device_id, push_token, model);
                        HttpSendTask sendTask = new HttpSendTask(getProgressDialLog(),packetResultHandler , 1011, false, "POST", RegistLogin.this, 2, playotoSql);
                        sendTask.executeTask("http://api1.service.example:9080/message", "1011", "1011", sendData, session_id);

                    }

                    @Override
                    public void onCancel(Object obj) {
                    }
                }, null);
    }

    /**
     * Every HttpSendTask in this class reports here under msg.what, with the body as a String
     * under MSG_BODY_DATA in the Bundle in msg.obj. In the 1011, 1015, 1033 and 1055 cases, a
     * missing Bundle or body, or a failed parse, shows the check-network dialog. The 1020 case
     * does nothing in that situation, and the 5000 case goes straight to the main screen. Created
     * as a field with the no-argument constructor, the handler runs on the main thread's looper.
     */
    private Handler packetResultHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = null;
            switch (msg.what) {
            case 1011 : // 본인인증 번호 요청
                 // retCode 1 clears the countdown and advances to the code page. Any retCode above
                 // 1 skips code entry: it stores a session, saves the profile and calls
                 // makeSession.
                 b = (Bundle)msg.obj;
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");
                    TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
                    if(parse.parse(bodyData.trim())) {
                        if(parse.retCode == 1) { // 번호생성.
                            inputAuthNumber.clearResendCount();
                            nextPage();
                        } else if(parse.retCode > 1) {
                            // For retCode above 1, the session ID and RSA values go under the
                            // SESSION_* keys and IS_REGIST_TELINK2 is set to true, all in one
                            // commit before the profile is saved.
                            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                            spf.edit().putString("SESSION_ID", parse.sessionId).
                            putString("SESSION_RSA_MODULUS", parse.modulus).
                            putString("SESSION_RSA_EXPONENT", parse.exponent).
                            putBoolean("IS_REGIST_TELINK2", true).
                            commit();
                            // Only retCode 2 saves the profile with the phone number and the ISO
                            // codes of both countries. Any other value above 1 passes null for all
                            // three; for example, retCode 3 stores the session but no phone data.
                            // The request itself sent strUniqueId, not the ISO code.
                            if(parse.retCode == 2) {
                                String strTempNumber = null;
                                String strSubCountryCode = null;
                                String strLocCountryCode = null;

                                strTempNumber = inputPhoneNumber.getPhoneNumber();

                                strSubCountryCode = inputPhoneNumber.getSubCountryItem().strISOCountryCode;
                                strLocCountryCode = inputPhoneNumber.getLocCountryItem().strISOCountryCode;
    
                                DefineSharedInfo.saveUserProfileInfo(parse,RegistLogin.this, playotoSql,(CalviviaTalkApplication)getApplication(), strTempNumber, strSubCountryCode, strLocCountryCode, true);
                            } else {
                                DefineSharedInfo.saveUserProfileInfo(parse, RegistLogin.this, playotoSql,(CalviviaTalkApplication)getApplication(), null, null, null, true);
                            }
                            
                            makeSession(packetResultHandler);
                        } else if(parse.retCode == -536) {
                            // -536 shows the sms_limited_msg dialog, and its OK button
                            // (ddListener) closes the screen. Every other value of 0 or below,
                            // including 0 itself, shows the check-network dialog.
                            String strLimitMsg = getString(R.string.sms_limited_msg);
                            LayoutUtil.showDefaultDialog(RegistLogin.this, strLimitMsg, getString(R.string.cm_ok_btn), null, false, ddListener, null);
                        } else {
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                } else {
                    LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                }
                break;
            case 1015 : // 본인인증 번호 입력 요청
                b = (Bundle)msg.obj;
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");
                    TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
                     if(parse.parse(bodyData.trim())) {
                        // Any positive retCode counts as success. Unlike the 1011 case, the
                        // profile is always saved with the phone number and both ISO country
                        // codes, after the session values are committed under the SESSION_* keys.
                        if(parse.retCode > 0) {  // 인증완료
                            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                            spf.edit().putString("SESSION_ID", parse.sessionId).
                            putString("SESSION_RSA_MODULUS", parse.modulus).
                            putString("SESSION_RSA_EXPONENT", parse.exponent).
                            putBoolean("IS_REGIST_TELINK2", true).
                            commit();

                            String strTempNumber = null;
                            String strSubCountryCode = null;
                            String strLocCountryCode = null;

                            strTempNumber = inputPhoneNumber.getPhoneNumber();

                            strSubCountryCode = inputPhoneNumber.getSubCountryItem().strISOCountryCode;
                            strLocCountryCode = inputPhoneNumber.getLocCountryItem().strISOCountryCode;

                            DefineSharedInfo.saveUserProfileInfo(parse,RegistLogin.this, playotoSql,(CalviviaTalkApplication)getApplication(), strTempNumber, strSubCountryCode, strLocCountryCode, true);                    

                            makeSession(packetResultHandler);

                        } else if(parse.retCode == -501) { // 일치하지 않음.
                            // -501 and -539 each show their own message and leave the code page
                            // open for another try. -536 shows the limit dialog that finishes the
                            // screen on OK.
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.reg_p_cert_num_err_desc2) , getString(R.string.cm_ok_btn), null, true, null, null);
                        } else if(parse.retCode == -539) { // 인증 시도 횟수 초과.
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.exceeded_max_verification_code) , getString(R.string.cm_ok_btn), null, true, null, null);
                        } else if(parse.retCode == -536) {
                            String strLimitMsg = getString(R.string.sms_limited_msg);
                            LayoutUtil.showDefaultDialog(RegistLogin.this, strLimitMsg, getString(R.string.cm_ok_btn), null, false, ddListener, null);
                        } else {
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                } else {
                    LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                }
                break;
            case 1020: // 로그인 확인
                b = (Bundle)msg.obj;
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");
                    // The return value of parse is not checked here and the body is not trimmed,
                    // so the branch taken depends only on the retCode the parser leaves set.
                    TalkNewParse1020 parse = new TalkNewParse1020();
                    parse.parse(bodyData);
                    if(parse.retCode == 1) { // 로그인 성공.
                        // Session values are written only when a session ID came back. They go
                        // under RSA_MODULUS and RSA_EXPONENT, the same keys the 1033 case uses,
                        // not the SESSION_* keys. Each put is committed separately.
                        if(!TextUtils.isEmpty(parse.sessionId)) {
                            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                            spf.edit().putString("SESSION_ID", parse.sessionId).commit();
                            spf.edit().putString("RSA_MODULUS", parse.modulus).commit();
                            spf.edit().putString("RSA_EXPONENT", parse.exponent).commit();
                            if(parse.emoticonVersion != null)
                                spf.edit().putString("EMOTICON_VERSION", parse.emoticonVersion).commit();
                        }
                        // The global data update starts only if the service is bound at this
                        // moment.
                        if(talkService != null)
                            talkService.startGlobalDataUpdate(); // 백그라운드로 글로벌 데이터 가져옴.                        
                        String user_location_mno = DeviceInfoUtil.getLocMno(RegistLogin.this);
                        // An empty carrier value is replaced by a single space so the location_mno
                        // parameter is never empty; URLEncoder.encode turns that space into "+".
                        if(TextUtils.isEmpty(user_location_mno)) user_location_mno = " ";
                        
                        
                        String url = String.format("http://pay.service.example:8886/common/check?device_os=%s&device_model=%s&os_version=%s&app_ver=%s&location_mno=%s&location_country=%s&ltcd=%s&bbs_cd=BCT9999",
                                URLEncoder.encode("AT0001"),
                                URLEncoder.encode(DeviceInfoUtil.getDeviceModel()),
                                URLEncoder.encode(DeviceInfoUtil.getOSVersioin()),
                                URLEncoder.encode(DeviceInfoUtil.getAppVersion(RegistLogin.this)),
                                URLEncoder.encode(user_location_mno),
                                URLEncoder.encode(DeviceInfoUtil.getLocCtr(RegistLogin.this)),
                                URLEncoder.encode(DeviceInfoUtil.getLanguage(RegistLogin.this)));

                        // The version check runs with no progress dialog and a 5000 ms timeout,
                        // and reports under code 5000. The timeout and the request code are
                        // separate arguments that happen to share a value.
                        HttpSendTask getVer = new HttpSendTask(null, packetResultHandler , 5000, false, "POST", RegistLogin.this, 0, playotoSql);
                        getVer.setTimeOut(5000L);
                        getVer.executeTask(url, "5000", "5000", "", null);
                    } else {
                        // -503 and -502 call TalkService.startUserKill. Every other retCode except
                        // 1 goes to finishPlayOTO.
                        if(parse.retCode == -503 || parse.retCode == -502) {
                            TalkService.startUserKill(RegistLogin.this);
                        } else
                            RegistLogin.this.finishPlayOTO(parse.retCode);
                    }
                }
                break;
            case 1033 : // 아이디 로그인 요청
                b = (Bundle)msg.obj;
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");
                    TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
                     if(parse.parse(bodyData.trim())) {
                        // A positive retCode stores the session ID and RSA values in one commit
                        // and moves from the ID page to the phone page. IS_REGIST_TELINK2 is not
                        // set at this step.
                        if(parse.retCode > 0) {
                            SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                            spf.edit().putString("SESSION_ID", parse.sessionId).
                            putString("RSA_MODULUS", parse.modulus).
                            putString("RSA_EXPONENT", parse.exponent).
                            commit();
                            nextPage();
                        } else if(parse.retCode == -507) { // ID/PW 오류
                            // -507 shows the find_password_p_no_id text and -517 shows
                            // login_p_not_matching; both leave the ID page open. Other values of 0
                            // or below show the check-network dialog.
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.find_password_p_no_id), getString(R.string.cm_ok_btn), null, false, null, null);
                        } else if(parse.retCode == -517) { // ID/PW 오류
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.login_p_not_matching), getString(R.string.cm_ok_btn), null, false, null, null);
                        } else {
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                } else {
                    LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                }

                break;
            case 1055 : // 비밀번호 찾기
                b = (Bundle)msg.obj;
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");
                    TalkNewParseBase parse = new TalkNewParseBase();
                     // Only retCode is read, so the base parser is enough. A positive value
                     // reports that the mail was sent, and -507 reuses the no-ID message from the
                     // login case.
                     if(parse.parse(bodyData)) {
                        if(parse.retCode > 0) {
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.find_password_p_send_mail_msg), getString(R.string.cm_ok_btn), null, false, null, null);
                        } else if(parse.retCode == -507) { // ID/PW 오류
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.find_password_p_no_id), getString(R.string.cm_ok_btn), null, false, null, null);
                        } else {
                            LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                } else {
                    LayoutUtil.showDefaultDialog(RegistLogin.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                }
                break;


            // 글로벌 버전 확인. 
            case 5000: 
            	// is_update stays false unless ref_code is 1 and updateCheck shows a dialog. In
            	// that case this case does not open the main screen; the update dialog's listeners
            	// decide what happens next.
            	boolean is_update = false;
                b = (Bundle)msg.obj;            
				GlobalParseVersion parse = new GlobalParseVersion();
                // Version data lives in the "COMMON" preferences, separate from the "TALK" session
                // values.
                SharedPreferences spf = getSharedPreferences("COMMON", Activity.MODE_PRIVATE);
                
                if(b != null && b.containsKey("MSG_BODY_DATA")) {
                    String bodyData = b.getString("MSG_BODY_DATA");

                    if(parse.parse(bodyData)) {
                        if(parse.ref_code == 1) {
                            spf.edit().putString("APP_VER", parse.appVer).
                            putString("COM_YN", parse.appComplusion).
                            putString("COM_RD", parse.updateContents).
                            commit();
                            // updateCheck reads APP_VER, COM_YN and COM_RD back from preferences,
                            // so they must be committed before this call.
                            is_update = updateCheck();
                        }
                    }

                    // When no update dialog is shown, the main screen always opens. Before that,
                    // an emergency notice is stored only when the reply flags one whose emerSeqNo
                    // differs from EMERGENCY_VER in COMMON.
                    if(!is_update) {
                        String emer_ver = spf.getString("EMERGENCY_VER", "");
                        if(parse.isEmergency && !parse.emerSeqNo.equals(emer_ver)) {
                            DefineSharedInfo.setEmer(RegistLogin.this, parse.emerLinkUrl, parse.emerSeqNo, parse.exPiredDT);
                        }
                        startActivity(new Intent(RegistLogin.this, MainFragmentActivity.class));
                        RegistLogin.this.finish();
                    }
                } else {
                    // With no body, the version and emergency checks are skipped and the main
                    // screen opens directly.
                    startActivity(new Intent(RegistLogin.this, MainFragmentActivity.class));
                    RegistLogin.this.finish();
                }
            	break;

            }
        }
    };

    /**
     * Used by both -536 dialogs: OK closes the screen and Cancel does nothing.
     */
    private DialogDefault.OnDefaultDialogListener ddListener = new DialogDefault.OnDefaultDialogListener() {
        @Override
        public void onOk(Object obj) {
            RegistLogin.this.finish();
        }

        @Override
        public void onCancel(Object obj) {
        }
    };

    /**
     * Cancelling a compulsory update dialog closes the screen without opening the main screen.
     */
    private DialogInterface.OnCancelListener onForceUpdateCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            RegistLogin.this.finish();
        }
    };
    /**
     * Cancelling an optional update dialog does the same as its Cancel button: it opens the main
     * screen and finishes.
     */
    private DialogInterface.OnCancelListener onUpdateCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onDefaultDialogListener.onCancel(null);
        }
    };
    /**
     * Shared by both kinds of update dialog. OK opens this app's store details page with an
     * ACTION_VIEW intent and finishes; Cancel opens the main screen and finishes.
     */
    private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object obj) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
            RegistLogin.this.startActivity(intent);
            RegistLogin.this.finish();
        }

        @Override
        public void onCancel(Object obj) {
            startActivity(new Intent(RegistLogin.this, MainFragmentActivity.class));
            RegistLogin.this.finish();
        }
    };

    /**
     * Compares the saved APP_VER with the installed version using
     * StringUtil.isNewVersion(compare_ver, app_ver). When that returns true, it clears all
     * notifications, shows an update dialog and returns true. Without saved values, the defaults
     * are "0.0.1", an optional update ("N") and an empty description.
     */
    public boolean updateCheck() {
        String app_ver = DeviceInfoUtil.getAppVersion(this);
        SharedPreferences spf = getSharedPreferences("COMMON", Activity.MODE_PRIVATE);
        String compare_ver = spf.getString("APP_VER", "0.0.1");
        String isCompulsion = spf.getString("COM_YN", "N");
        String updateContents = spf.getString("COM_RD", "");

        boolean ret = false;

        // Any exception from the comparison leaves ret false, so the 5000 case goes on to the main
        // screen.
        try {
            if (StringUtil.isNewVersion(compare_ver, app_ver)) {
                ret = true;
            }
        } catch (Exception e) {
        }

        if (ret) {
            NotiUtil.removeAllNotis(RegistLogin.this);
            //팝업 메시지 환경설정 string
            String message = getString(R.string.cm_update_content);
            String negativeBtn = null;
            DialogInterface.OnCancelListener onCancel = onForceUpdateCancel;
            // Any COM_YN other than "Y" makes the update optional: a Cancel button, the
            // intro_p_update_msg text and onUpdateCancel. With "Y" there is no Cancel button,
            // cancelling finishes the screen, and COM_VER_ plus the installed version is stored as
            // true.
            if (!isCompulsion.equals("Y")) {
                negativeBtn = getString(R.string.cm_cancel_btn);
                message = getString(R.string.intro_p_update_msg);
                onCancel = onUpdateCancel;
            } else {
                spf.edit().putBoolean("COM_VER_" + DeviceInfoUtil.getAppVersion(this), true).commit();
            }
            
            // A non-empty COM_RD from the server replaces the built-in text. For example, COM_RD
            // "" with COM_YN "N" shows intro_p_update_msg.
            String upgrade_desc = updateContents.equals("") ? message : updateContents;
            
            LayoutUtil.showDefaultDialog(this, upgrade_desc, getString(R.string.cm_update), negativeBtn, true, onDefaultDialogListener, null, onCancel);
        }

        return ret;
    }
}
