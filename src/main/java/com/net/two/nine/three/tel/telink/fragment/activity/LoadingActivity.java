/*
 * Startup screen that decides where the user goes next: an update dialog, a local-data wipe, the
 * sign-up/login buttons, or the main screen. The flow starts in onResume, which binds the talk
 * service; once bindListener is told the service is connected, it runs updateCheck and then
 * checkStart. checkStart either shows the registration UI or calls makeSession with
 * packetResultHandler. That handler's 1020 case stores the session, then sends a version request
 * whose answer, read in the 5000 case, may call updateCheck again before opening
 * MainFragmentActivity. State is shared through the COMMON, TALK and GLOBAL SharedPreferences
 * files and through the isUpdateCancel and isUpdateAfterGetSession flags.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.define.DefineServiceCountry;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.ContactsSynchConfig;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.RegistLogin;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.Terms;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParseVersion;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1020;

import java.net.URLEncoder;

import net.brinenor.tracking.android.Nex8Tracker;

/**
 * 로딩화면 - 정보업데이트 등관련/ Version체크 / 회원가입 및 로그인버튼 설정/
 */
public class LoadingActivity extends BaseFragmentActivity {

    /**
     * Boolean extra read by setFirstAppLanguage; when the launching intent sets it to true,
     * reSetcUtil runs before the language is applied.
     */
    public static final String INTENT_LANGUAGE_CHANGE = "INTENT_LANGUAGE_CHANGE";

    /**
     * 회원가입버튼 Layout
     */
    private LinearLayout llRegist = null;

    /**
     * 로그인버튼
     */
    private Button btnLogin = null;

    /**
     * 회원가입버튼
     */
    private Button btnSignup = null;

    /**
     * activity 활성화 시작 시간
     */
    protected long activityStartTime = 0;

    /**
     * Registered with the base class in onResume just before binding; the start sequence waits for
     * onServiceConnected because it calls talkService.startGlobalDataUpdate.
     */
    private BindListener bindListener = new BindListener() {

        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onServiceConnected() {

            // 최신버전비교
            SharedPreferences spf = getSharedPreferences("COMMON", Context.MODE_PRIVATE);

            boolean ret = false;

            // The stored version is only checked here when the last saved COM_YN is "Y", so only a
            // forced update can block startup before a session exists; with the default "N" on
            // first launch this check is skipped and the optional check happens later in the 5000
            // case.
            if (spf.getString("COM_YN", "N").equals("Y"))
                ret = updateCheck(false);

            // A false ret means no update dialog is open; if one is open, its listeners continue
            // the flow instead of this block.
            if (!ret) {

                // 업데이트 dialog를 띄우지 않은 경우 Global data update
                talkService.startGlobalDataUpdate();

                SharedPreferences spfTalk = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                spf.edit().putBoolean("IS_BACKGROUND", true).commit();

                boolean isRemoveData = spfTalk.getBoolean("IS_REMOVE_DATA", false);

                // 구버전 체크
                boolean isOldRegist = spfTalk.getBoolean("IS_REGIST", false);

                // 데이터 삭제 표시가 있거나 구버전 가입 정보가 있으면 기존 데이타 삭제처리
                if (isRemoveData == true || isOldRegist == true) {
                    // The wipe runs through handler message 800027, not inline; that case cancels
                    // this progress dialog when it finishes and then calls checkStart(false).
                    getProgressDialLog().show();
                    packetResultHandler.sendEmptyMessage(800027);

                } else {
                    // Passing true enables the SIM serial comparison in checkStart.
                    checkStart(true);
                }

            }

        }

    };

    /**
     * Set only when the user declines an optional update before a session exists and no wipe is
     * needed; the 1020 case then opens the main screen directly and skips the second version
     * request, so the same dialog is not offered twice.
     */
    private boolean isUpdateCancel = false;

    /**
     * Holds the isAfterGetSession value of the optional dialog currently shown, because the
     * back-key OnCancelListener receives no dialog key and must replay onCancel with it.
     */
    private boolean isUpdateAfterGetSession = false;

    /**
     * 업데이트 dialog 확인, 취소 버튼 클릭 Listener
     */
    private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object key) {
            // Opens the store page for this package and closes the loading screen, so it is not
            // resumed on return.
            Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
            startActivity(market);

            finish();

        }

        @Override
        public void onCancel(Object key) {

            // The key is the Boolean passed as the dialog key in updateCheck; true means the
            // dialog came from the 5000 case after a session was made, so only entering the main
            // screen remains.
            boolean isAfterGetSession = (Boolean) key;

            if (isAfterGetSession) {
                startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));
                finish();
            } else {

                // 업데이트를 취소한 경우 Global data update
                talkService.startGlobalDataUpdate();

                SharedPreferences spf = getSharedPreferences("COMMON", Context.MODE_PRIVATE);
                SharedPreferences spfTalk = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                spf.edit().putBoolean("IS_BACKGROUND", true).commit();

                boolean isRemoveData = spfTalk.getBoolean("IS_REMOVE_DATA", false);

                // 구버전 체크
                boolean isOldRegist = spfTalk.getBoolean("IS_REGIST", false);

                // 데이터 삭제 표시가 있거나 구버전 가입 정보가 있으면 기존 데이타 삭제처리
                if (isRemoveData == true || isOldRegist == true) {
                    getProgressDialLog().show();
                    packetResultHandler.sendEmptyMessage(800027);

                } else {
                    // This is the only place the flag is set; the wipe branch above leaves it
                    // false, so after a wipe and a new session the version request still runs.
                    isUpdateCancel = true;
                    checkStart(true);
                }

            }
        }
    };

    /**
     * 강제 업데이트 dialog 확인, 취소 버튼 클릭 Listener
     */
    private DialogDefault.OnDefaultDialogListener onForceUpdateListener = new DialogDefault.OnDefaultDialogListener() {

        // Listener of the forced-update dialog; both buttons leave this screen and neither
        // continues the start sequence.
        @Override
        public void onOk(Object key) {
            Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
            startActivity(market);

            finish();

        }

        @Override
        public void onCancel(Object key) {
            finish();
        }
    };

    /**
     * 업데이트 dialog 뒤로가기 버튼 Listener
     */
    private OnCancelListener onForceUpdateCancel = new OnCancelListener() {

        // Back key on the forced dialog also closes the screen.
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Back key on the optional dialog is handled exactly like its Cancel button.
     */
    private OnCancelListener onUpdateCancel = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            onDefaultDialogListener.onCancel(isUpdateAfterGetSession);
        }
    };

    /**
     * Used by the SIM-change dialog in checkStart. OK opens ContactsSynchConfig. Cancel reruns
     * checkStart(false), which skips the SIM comparison so the dialog does not reappear.
     */
    private DialogDefault.OnDefaultDialogListener simDialogListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object key) {
            Intent synchConfig = new Intent(LoadingActivity.this, ContactsSynchConfig.class);
            startActivity(synchConfig);

            finish();

        }

        @Override
        public void onCancel(Object key) {
            checkStart(false);
        }
    };

    /**
     * Main-thread handler keyed on message.what. It receives results from makeSession and
     * HttpSendTask, and it is also posted to directly for 800009 and 800027 and for the delayed
     * start in checkStart.
     */
    private Handler packetResultHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1020:

                Bundle b = (Bundle) message.obj;

                // No body means the request failed. A session id saved earlier still lets the user
                // into the main screen; without one, an error dialog is shown whose OK closes the
                // screen.
                if ((b == null) || (!b.containsKey("MSG_BODY_DATA"))) {
                    SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                    String sessionId = spf.getString("SESSION_ID", "");

                    if (sessionId.equals("")) {
                        LayoutUtil.showDefaultDialog(LoadingActivity.this,
                                getString(R.string.cm_cmt_check_network),
                                getResources().getString(R.string.cm_ok_btn), null, false, finishListener, null);

                    } else {
                        startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));
                        finish();

                    }

                    return;
                }

                // The bundle's return code is checked before parsing; -503 or -502 starts
                // TalkService.startUserKill and stops here.
                int retCode = b.getInt("MSG_RET_CODE");

                // getRetCode 가 -503, -502 인 경우 return 시켜 버린다.
                if (retCode == -503 || retCode == -502) {
                    TalkService.startUserKill(LoadingActivity.this);

                    return;
                }

                String bodyData = b.getString("MSG_BODY_DATA");

                TalkNewParse1020 parse = new TalkNewParse1020();

                parse.parse(bodyData);

                // retCode 1 is the success path; any other code except -503 and -502 goes to
                // processErrorRet.
                if (parse.retCode == 1) {

                    // Session and RSA values are only overwritten when a session id came back; an
                    // empty id keeps the stored ones.
                    if (!TextUtils.isEmpty(parse.sessionId)) {
                        SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                        spf.edit().putString("SESSION_ID", parse.sessionId).commit();
                        spf.edit().putString("RSA_MODULUS", parse.modulus).commit();
                        spf.edit().putString("RSA_EXPONENT", parse.exponent).commit();

                        // Emoticon version is written only when the parser produced one, otherwise
                        // the previous value stays.
                        if (parse.emoticonVersion != null)
                            spf.edit().putString("EMOTICON_VERSION", parse.emoticonVersion).commit();
                    }

                    String locMno = DeviceInfoUtil.getLocMno(LoadingActivity.this);

                    // A blank operator code becomes a single space so the query parameter is not
                    // empty; URLEncoder turns it into "+".
                    if (TextUtils.isEmpty(locMno)) {
                        locMno = " ";
                    }

                    // Contact sync starts only while the service is bound; onPause unbinds it.
                    if (talkService != null) {
                        talkService.contactProcess.startSyncContact(true, false);

                    }

                    // 폴링 시작 브로드캐스트 발송
                    Intent intent = new Intent();
                    // Broadcast sent after every successful session, whether or not the version
                    // request follows.
                    intent.setAction("com.net.two.nine.three.tel.telink.ACTION_START_POLLING");
                    sendBroadcast(intent);

                    // Skips the version request when the user already declined an update earlier
                    // in this launch.
                    if (isUpdateCancel) {
                        startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));
                        finish();
                    } else {

                        // Query carries the OS code, model, OS version, app version, operator,
                        // country and language, each URL-encoded; packetResultHandler is passed as
                        // the callback below.
                        String strUrl = String.format(
                                "http://version.example:8886/common/check"
                                        + "?device_os=%s&device_model=%s&os_version=%s&app_ver=%s&location_mno=%s&location_country=%s&ltcd=%s&bbs_cd=BCT9999",
                                URLEncoder.encode("AT0001"),
                                URLEncoder.encode(DeviceInfoUtil.getDeviceModel()),
                                URLEncoder.encode(DeviceInfoUtil.getOSVersioin()),
                                URLEncoder.encode(DeviceInfoUtil.getAppVersion(LoadingActivity.this)),
                                URLEncoder.encode(locMno),
                                URLEncoder.encode(DeviceInfoUtil.getLocCtr(LoadingActivity.this)),
                                URLEncoder.encode(DeviceInfoUtil.getLanguage(LoadingActivity.this)));

                        HttpSendTask getVer = new HttpSendTask(null, packetResultHandler,
                                5000, false, "POST", LoadingActivity.this, 0,
                                playotoSql);
                        getVer.setTimeOut(5000);
                        getVer.executeTask(strUrl, "5000", "5000", "", null);
                    }

                } else if (parse.retCode == -503 || parse.retCode == -502) {
                    TalkService.startUserKill(LoadingActivity.this);
                } else {
                    processErrorRet(parse.retCode, -1);
                }

                break;
            case 5000:
                // Records whether updateCheck opened a dialog, in which case that dialog decides
                // the next screen.
                boolean ret = false;
                b = (Bundle) message.obj;

                GlobalParseVersion versionParse = new GlobalParseVersion();

                SharedPreferences spf = getSharedPreferences("COMMON", Context.MODE_PRIVATE);

                if ((b != null) && (b.containsKey("MSG_BODY_DATA"))) {

                    bodyData = b.getString("MSG_BODY_DATA");

                    if (versionParse.parse(bodyData) == true) {
                        // Server values are stored only when parsing succeeds and ref_code is 1.
                        // updateCheck(true) then marks any optional dialog as post-session, so its
                        // Cancel goes straight to the main screen.
                        if (versionParse.ref_code == 1) {

                            spf.edit().putString("APP_VER", versionParse.appVer)
                                    .putString("COM_YN", versionParse.appComplusion)
                                    .putString("COM_RD", versionParse.updateContents).commit();

                            ret = updateCheck(true);

                        }
                    }

                    // With no dialog, a new emergency notice is passed to
                    // DefineSharedInfo.setEmer. A notice counts as new only when its sequence
                    // number differs from the saved EMERGENCY_VER.
                    if (ret == false) {
                        String saveSeq = spf.getString("EMERGENCY_VER", "");

                        if (versionParse.isEmergency == true) {

                            if (!versionParse.emerSeqNo.equals(saveSeq)) {
                                DefineSharedInfo.setEmer(LoadingActivity.this, versionParse.emerLinkUrl,
                                        versionParse.emerSeqNo, versionParse.exPiredDT);
                            }
                        }

                        startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));

                        finish();

                    }

                } else {
                    // A failed version request does not block startup; the user goes to the main
                    // screen.
                    startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));

                    finish();
                }

                break;

            // 서비스국가정보 저장
            case 800009:
                // Skipped when globalSql is null; nothing retries it.
                if (globalSql != null) {

                    globalSql.commitServiceCountry(DefineServiceCountry.SERVICE_COUNTRY);
                    globalSql.commitServiceCountryCallMode(DefineServiceCountry.SERVICE_COUNTRY_CALL_TYPE);
                }

                break;

            // Both language values are read before the clears because clear() removes them; they
            // are written back once the wipe is done.
            case 800027:
                // 기존 로컬 정보를 제거한다. (언어 설정은 유지)
                SharedPreferences spf2 = getSharedPreferences("COMMON", Context.MODE_PRIVATE);
                SharedPreferences spfGlobal = getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                SharedPreferences spfTalk = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                String oldDeviceLanguage = spf2.getString("OS_LANGUAGE", "");
                String oldLanguage = spf2.getString("LANGUAGE", "");

                SharedPreferences.Editor e = spfTalk.edit();
                SharedPreferences.Editor eCommon = spf2.edit();
                SharedPreferences.Editor eGlobal = spfGlobal.edit();

                e.clear().commit();
                eCommon.clear().commit();
                eGlobal.clear().commit();

                // Both databases are emptied. The base emoticon tab is then created again if the
                // search finds none, with order 0.
                playotoSql.removeAllData();
                globalSql.removeAllData();

                // db clear 후 이모티콘 테이블에 기본 데이터를 채운다.
                EmoticonTabInfo baseEmoticon = playotoSql.getExecuteEmoticon().searchEmoticonTabInfo(
                        "EMOCITON_BASE");

                if (baseEmoticon == null) {

                    EmoticonTabInfo basic = new EmoticonTabInfo();
                    basic.setTabId("EMOCITON_BASE");
                    basic.setEmoOrder(0);

                    playotoSql.getExecuteEmoticon().commintEmoticonTabInfo(true, basic);
                }

                // Closes the progress dialog shown by whichever caller sent 800027.
                if ((getProgressDialLog() != null) && (getProgressDialLog().isShowing()))
                    getProgressDialLog().cancel();

                eCommon.putString("OS_LANGUAGE", oldDeviceLanguage).putString("LANGUAGE", oldLanguage).commit();

                // TALK was just cleared, so IS_REGIST_TELINK2 reads false and checkStart shows the
                // sign-up/login buttons.
                checkStart(false);

                break;

            default:
                break;
            }
        }

    };

    /**
     * OK listener of the network-error dialog in the 1020 case; it closes the screen.
     */
    private DialogDefault.OnDefaultDialogListener finishListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object key) {
            finish();
        }

        @Override
        public void onCancel(Object key) {

        }
    };

    /**
     * Sign-up opens Terms, login opens RegistLogin; both close the loading screen.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_signup:
                startActivity(new Intent(LoadingActivity.this, Terms.class));

                finish();
                break;
            case R.id.btn_login:
                startActivity(new Intent(LoadingActivity.this, RegistLogin.class));

                finish();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup; the language
        // is applied by setFirstAppLanguage.
        isAutoSetLanguage = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        // Start time used by checkStart to keep this screen up for at least 500 ms.
        this.activityStartTime = System.currentTimeMillis();

        // 앱 언어 초기 설정
        setFirstAppLanguage();

        // 채팅방 썸네일 크기 정보를 미리 저장해 둔다.
        saveAppLayoutSize();

        registPush();

        // IS_BACKGROUND is forced false only when a lock password exists; onPause sets it true
        // under the same condition.
        SharedPreferences spf = this.getSharedPreferences("COMMON", Context.MODE_PRIVATE);

        // 비밀번호 잠금 설정된 경우에만 백그라운드 여부 false 설정.
        if (!spf.getString("LOCK_PASSWORD", "").equals(""))
            spf.edit().putBoolean("IS_BACKGROUND", false).commit();

        initLayout();

        // 메인화면 관련 정보 기본값 설정
        SharedPreferences spfTalk = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        // Every launch resets the main tab position to 2 and clears both call flags.
        spfTalk.edit().putInt("MAIN_LAST_TAP_POSITION", 2).commit();

        spfTalk.edit().putInt("CALL_DILOG_IS_OPEN", 0).commit();
        spfTalk.edit().putInt("CALL_TAB_LAST", 0).commit();

        // Records an app-open event with the application's tracker.
        Nex8Tracker tracker = ((CalviviaTalkApplication) getApplication()).getTracker();
        tracker.openedApp();

    }

    /**
     * 앱 언어 초기 설정
     */
    private void setFirstAppLanguage() {
        // On first run, when no LANGUAGE is stored, the OS language and the app language mapped
        // from it are saved, and the raw device language is applied. Otherwise the stored LANGUAGE
        // is converted by TimeManager.setLocaleString and that result is applied.
        String strDeviceLanguage = DeviceInfoUtil.getDeviceLanguage(getBaseContext());
        SharedPreferences app_pref = getSharedPreferences("COMMON", Context.MODE_PRIVATE);

        String appLanguage = app_pref.getString("LANGUAGE", "");
        boolean languageChange = getIntent().getBooleanExtra(INTENT_LANGUAGE_CHANGE, false);

        if ("".equals(appLanguage)) {
            app_pref.edit().putString("OS_LANGUAGE", strDeviceLanguage).commit();

            String appLanuge = DeviceInfoUtil.getLanguageFromDeviceLanguage(strDeviceLanguage);

            app_pref.edit().putString("LANGUAGE", appLanuge).commit();
        } else {
            String strSelectedLanguage = app_pref.getString("LANGUAGE", "LT0003");

            strDeviceLanguage = TimeManager.setLocaleString(strSelectedLanguage);

        }
        if (languageChange) {
            reSetcUtil();
        }

        setLanguage(strDeviceLanguage);

    }

    /**
     * Same registration as PushRegistTask but on the calling thread and without the manifest
     * check; the token is saved only if an id is returned immediately.
     */
    protected void registerToken() {
        GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

        String regId = GCMRegistrar.getRegistrationId(this);

        if (!TextUtils.isEmpty(regId)) {
            SharedPreferences spf = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            spf.edit().putString("PUSH_TOKEN", regId).commit();
        }

    }

    /**
     * Once registered, the back key is consumed, so the user cannot leave while the session and
     * version steps run; unregistered users can back out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SharedPreferences spfTalk = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        boolean isRegist = spfTalk.getBoolean("IS_REGIST_TELINK2", false);

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isRegist)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activity 재활성화시 서비스 연결
     */
    @Override
    protected void onResume() {
        // The listener must be set before binding so the connect callback reaches it.
        super.onResume();

        super.setBindListener(bindListener);

        this.bindTalkService();
    }

    /**
     * Activity 비활성화 설정
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unbinds only when a service is bound.
        if (talkService != null)
            this.unBindTalkService();

        SharedPreferences spf = this.getSharedPreferences("COMMON", Context.MODE_PRIVATE);

        // 비밀번호 잠금 설정된 경우에만 백그라운드 여부 true 설정.
        if (!spf.getString("LOCK_PASSWORD", "").equals(""))
            spf.edit().putBoolean("IS_BACKGROUND", true).commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 환경등록여부에 따라 등록 또는 메인화면으로 연결
     */
    public void checkStart(boolean isUsimCheck) {

        // checkStart sends unregistered users to the sign-up/login UI. Registered users get the
        // SIM check, then either a new session request or a move to the main screen when a session
        // id is already stored.
        SharedPreferences spfTalk = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        // 회원가입 여부 SharedPrefenrence에 저장된 값 가져오기
        boolean isRegist = spfTalk.getBoolean("IS_REGIST_TELINK2", false);

        SharedPreferences spf = this.getSharedPreferences("COMMON", Context.MODE_PRIVATE);

        String simNumber = spf.getString("SIM_SERIAL_NUMBER", null);
        String deviceUsimNumber = DeviceInfoUtil.getSimSerialNumber(this);

        // The SIM serial is captured the first time phone registration exists and none is saved,
        // giving the baseline for later comparisons.
        if (DefineSharedInfo.isPhoneRegist(this) && (simNumber == null)) {
            simNumber = deviceUsimNumber;

            spf.edit().putString("SIM_SERIAL_NUMBER", simNumber).commit();
        }

        // 회원가입을 하지 않았으면 화면상에 버튼을 표시
        if (isRegist == false) {

            // External cache is used when it exists and storage is mounted; otherwise internal
            // cache. The chosen directory is deleted before registration.
            String path = null;
            if (getExternalCacheDir() != null) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    path = getExternalCacheDir().getAbsolutePath();
                } else {
                    path = getCacheDir().getPath();
                }
            } else {
                path = getCacheDir().getPath();
            }

            // 캐시 디렉토리 삭제
            FileIOUtil.removeDirs(path);

            // 서비스국가정보 저장
            packetResultHandler.sendEmptyMessage(800009);

            // regist단계를 수행하도록 ui 설정
            this.setRegistUI();

        } else {
            // Runs only when isUsimCheck is true. Example: saved serial "A" and device serial "B"
            // show the SIM-change dialog instead of continuing.
            if (isUsimCheck == true && DefineSharedInfo.isPhoneRegist(this) && !simNumber.equals(deviceUsimNumber)) {
                LayoutUtil.showDefaultDialog(this, getString(R.string.usim_change_pop_up),
                        getString(R.string.cm_regist), getString(R.string.cm_cancel_btn), false, simDialogListener,
                        null);

            } else {

                String sessionId = spfTalk.getString("SESSION_ID", "");

                // With no stored session, makeSession reports to packetResultHandler and the 1020
                // case continues.
                if (TextUtils.isEmpty(sessionId)) {

                    makeSession(packetResultHandler);
                } else {
                    // 시작 후 0.5초 이내인 경우 0.5초가 될 때까지 딜레이 후 메인화면으로 이동한다.
                    long nextStartTime = System.currentTimeMillis() - this.activityStartTime;

                    // Example: checkStart reached 200 ms after onCreate gives nextStartTime 200,
                    // so the main screen opens after a 300 ms delay, 500 ms after start.
                    if (nextStartTime < 500) {
                        packetResultHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivity(new Intent(LoadingActivity.this, MainFragmentActivity.class));

                                finish();
                            }
                        }, 500 - nextStartTime);
                    } else {
                        startActivity(new Intent(this, MainFragmentActivity.class));

                        finish();
                    }

                }
            }

        }

    }

    /**
     * 버전 업데이트를 확인
     */
    public boolean updateCheck(boolean isAfterGetSession) {

        // Returns true only when a dialog is shown. An exception from isNewVersion is swallowed
        // and leaves ret false, so no dialog appears.
        String clientVersion = DeviceInfoUtil.getAppVersion(this);

        SharedPreferences spf = this.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
        // 서버 최신버전
        String serverVersion = spf.getString("APP_VER", "0.0.1");
        // 강제업데이트여부
        String updateYn = spf.getString("COM_YN", "N");
        // 업데이트내용
        String updateDescription = spf.getString("COM_RD", "");

        boolean ret = false;

        try {
            // APP_VER defaults to "0.0.1" when the server value was never stored.
            if (StringUtil.isNewVersion(serverVersion, clientVersion)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {

        }

        if (ret == true) {

            NotiUtil.removeAllNotis(this);
            // 강제업데이트 일 경우
            String updateContent = getString(R.string.cm_update_content);
            String cancel = null;
            OnCancelListener onCancel = onForceUpdateCancel;
            DialogDefault.OnDefaultDialogListener onDefault = onForceUpdateListener;

            // Any COM_YN other than "Y" makes the update optional: a Cancel button, the optional
            // listeners and the saved isAfterGetSession. A forced update has no Cancel button and
            // records COM_VER_ plus the current app version as true.
            if (!updateYn.equals("Y")) {
                cancel = getString(R.string.cm_cancel_btn);
                updateContent = getString(R.string.intro_p_update_msg);
                onCancel = onUpdateCancel;
                onDefault = onDefaultDialogListener;
                isUpdateAfterGetSession = isAfterGetSession;

            } else
                spf.edit().putBoolean("COM_VER_" + DeviceInfoUtil.getAppVersion(this), true).commit();

            // The server's update text is used when non-empty, otherwise the default text.
            // isAfterGetSession is the dialog key that onDefaultDialogListener.onCancel casts back
            // to Boolean.
            LayoutUtil.showDefaultDialog(this, (updateDescription.equals("") ? updateContent : updateDescription),
                    getString(R.string.cm_update), cancel, true, onDefault, isAfterGetSession, onCancel);
        }

        return ret;
    }

    /**
     * 각 UI별 참조객체 설정 및 언어처리 및 정보표시
     */
    private void initLayout() {
        // Each button gets a two-line label: the action on the first line and its description in
        // parentheses on the second.
        llRegist = (LinearLayout) this.findViewById(R.id.ll_regist);

        btnLogin = (Button) this.findViewById(R.id.btn_login);
        btnSignup = (Button) this.findViewById(R.id.btn_signup);

        btnSignup.setText(getString(R.string.cm_new_regist) + "\n(" + getString(R.string.loading_regist_btn_desc)
                + ")");
        btnLogin.setText(getString(R.string.cm_login) + "\n(" + getString(R.string.loading_login_btn_desc) + ")");

    }

    /**
     * 회원가입이 필요한 경우 회원가입 화면 설정
     */
    private void setRegistUI() {
        // The registration layout is shown and the button listeners attached only here, so the
        // buttons get no click handling until checkStart finds the user unregistered.
        llRegist.setVisibility(View.VISIBLE);

        btnLogin.setOnClickListener(onClick);
        btnSignup.setOnClickListener(onClick);

    }

    /**
     * Thumbnail sizes are computed only while any of the three is still 0. Example: a
     * 1080-pixel-wide screen stores 108, 324 and 648.
     */
    private void saveAppLayoutSize() {
        SharedPreferences spf = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        if (spf.getInt("CHATROOM_THUMB_MIN", 0) == 0
                || spf.getInt("CHATROOM_THUMB_MID", 0) == 0
                || spf.getInt("CHATROOM_THUMB_MAX", 0) == 0) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;

            int chatThumbMin = (int) (width * 0.1);
            int chatThumbMid = (int) (width * 0.3);
            int chatThumbMax = (int) (width * 0.6);

            spf.edit().putInt("CHATROOM_THUMB_MIN", chatThumbMin).commit();
            spf.edit().putInt("CHATROOM_THUMB_MID", chatThumbMid).commit();
            spf.edit().putInt("CHATROOM_THUMB_MAX", chatThumbMax).commit();
        }
    }

    /**
     * The device check runs on the main thread; the manifest check and registration run in
     * PushRegistTask.
     */
    private void registPush() {
        boolean isCheckDevice = GCMRegistrar.checkDevice(LoadingActivity.this);

        // device가 push 를 받을 수 있는 device인지 체크후 gcm key 발급처리.
        if (isCheckDevice) {
            (new PushRegistTask()).executeTask();
        }

    }

    /**
     * Background task that registers with GCM and stores the returned id as PUSH_TOKEN in TALK.
     */
    class PushRegistTask extends AsyncTask<Void, Void, Void> {

        public PushRegistTask() {
        }

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
            // executor is chosen there; older versions use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                super.execute(params);
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Any exception from the checks or registration is dropped and no token is stored.
                boolean isCheckManifest = GCMRegistrar.checkManifest(LoadingActivity.this);

                // manifest에 permission 설정이 정확하게 되어 있는지 확인후 gcm key 발급처리.
                if (isCheckManifest) {
                    GCMRegistrar.register(LoadingActivity.this, "YOUR_GCM_SENDER_ID");

                    String regId = GCMRegistrar.getRegistrationId(LoadingActivity.this);

                    // When no id is stored yet, getRegistrationId returns an empty string and
                    // nothing is written.
                    if (!TextUtils.isEmpty(regId)) {
                        SharedPreferences spf = LoadingActivity.this.getSharedPreferences("TALK",
                                Context.MODE_PRIVATE);

                        spf.edit().putString("PUSH_TOKEN", regId).commit();
                    }
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

        }
    }
}
