/*
 * Shows which network the phone is on and runs a voice-quality test call. onResume refreshes the
 * network label and strCallType, and binds the talk service if none is held; onPause unbinds it. A
 * tap on the mode-test row makes doTest build a 3400 packet from SIM, location, device and account
 * values and post it through HttpSendTask. packetResultHandler then checks and parses the reply
 * and, on return code 1, starts MvoipCalling with the server's account and audio settings.
 * strCallType is written by netWorkStateCheck and read by doTest, so the test uses the type found
 * at the last resume.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCalling;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.call.Call;
import com.net.two.nine.three.tel.telink.utils.socket.GlobalMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse3400;

/**
 * <PRE>%n
 * 파 일:%n com.net.two.nine.three.tel.telink.activity.slide.VoiceQuality.java%n
 * 프로젝트명:Telink%n<br>
 * <pre>%n
 * <pre>%n
 * 음질 테스트 액티비티 %n
 * </pre>%n
 * </PRE>%n
 */

public class VoiceQuality extends BaseFragmentActivity implements View.OnClickListener {

    //Layout View
    private TextView tvNetworkState;
    private ImageView ivNetworkStateIcon;
    private LinearLayout llModeTest;
    
    //Data variable
    private String strCallType = "wifi";   //NT0001 : WiFi, NT0002 : 3G, NT0003 : LTE

    /**
     * 타이틀 바 버튼 리스너
     */
    private View.OnClickListener titleListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the left title button is handled, and it closes the activity. Taps on
                    // any other title view are ignored.
                    switch (v.getId()) {
                        case R.id.ll_cm_title_bar_left: //왼쪽 버튼
                            finish();
                            break;
                    }
                }
            };

    /**
     * Both callbacks are empty. The listener is handed to setBindListener before binding, and the
     * activity reads talkService directly when it needs it.
     */
    private BindListener bindListener = new BindListener() {

        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onServiceConnected() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws. The custom
        // title set here is filled in by LayoutUtil.setTileBar below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        

        //Layout Set
        setContentView(R.layout.activity_voice_quality);

        //타이틀 셋팅
        LayoutUtil.setTileBar(this, R.layout.title_common,

                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title, getString(R.string.cm_call_quality), titleListener);


        // Runs after setContentView, because findViewById needs the inflated layout.
        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a network change made while the activity was in the background
        // shows up before the next test.
        netWorkStateCheck();

        // Binds only when no service is held. onPause unbinds, so each resume binds again.
        if (talkService == null) {
            setBindListener(bindListener);
            bindTalkService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (talkService != null) {
            unBindTalkService();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_voice_quality_mode_test:   //모드 테스트
                doTest();
                break;
        }
    }

    /**
     * <pre>%n
     * 레이아웃 초기화
     * </pre>%n
     */
    private void init() {
        tvNetworkState = (TextView) findViewById(R.id.tv_voice_quality_network_state);
        ivNetworkStateIcon = (ImageView) findViewById(R.id.iv_voice_quality_network_state_icon);
        llModeTest = (LinearLayout) findViewById(R.id.ll_voice_quality_mode_test);

        llModeTest.setOnClickListener(this);
    }

    private void doTest() {
        // When talkService is null the forced-finish check is skipped and the test request is sent
        // anyway.
        if (talkService != null && talkService.mvoipCallingMapper.isForceFinish) {
            LayoutUtil.showDefaultDialog(this, getString(R.string.call_error_unregist),
                    getString(R.string.cm_ok_btn), null, true, null, null);
        } else {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            final String subCtr = DeviceInfoUtil.getSubCtr(this, tManager);
            final String subMno = DeviceInfoUtil.getSubMno(tManager);
            final String locCtr = DeviceInfoUtil.getLocCtr(this, tManager);
            final String locMno = DeviceInfoUtil.getLocMno(tManager);
            // Gives an empty string when no number has been saved under REG_PHONE_NUM, and that
            // empty value goes into the packet.
            final String callerId = getSharedPreferences("TALK", MODE_PRIVATE).getString("REG_PHONE_NUM", "");
            // 가입 국가와 현재 위치 국가가 다르면 로밍
            final String patternCode = subCtr.equals(locCtr) ? "N" : "Y";
            
            final Call call = new Call(this, playotoSql, globalSql);
            
            SharedPreferences talk = getSharedPreferences("TALK", MODE_PRIVATE);
            DialogProgress dlg = new DialogProgress(this);
            // Starts at NT0001, so any strCallType other than "lte" or "3g" is sent with the WiFi
            // code. For example, "lte" gives NT0003 and "3g" gives NT0002.
            String serviceCode = "NT0001";
            
            if (strCallType.equals("wifi"))
                serviceCode = "NT0001";
            else if (strCallType.equals("lte"))
                serviceCode = "NT0003";
            else if (strCallType.equals("3g"))
                serviceCode = "NT0002";
            
            // Lower-cased for the packet. A null MANUFACTURER becomes an empty string, so make3400
            // always gets a non-null value.
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer != null)
                manufacturer = manufacturer.toLowerCase();
            else
                manufacturer = "";
            
            // The arguments are positional. strCallType is sent both as the raw text and as the
            // mapped serviceCode, and patternCode carries the roaming flag worked out above.
            String sendData = GlobalMakePacket.make3400
                    (DeviceInfoUtil.getLanguage(this),
                     subCtr,
                     subMno,
                     locCtr,
                     locMno,
                     patternCode,
                     DeviceInfoUtil.getDeviceId(this),
                     "AT0001",
                     DeviceInfoUtil.getDeviceModel(),
                     "Telink",
                     DeviceInfoUtil.getAppVersion(this),
                     "MKT0001",
                     strCallType,
                     callerId,    // 통화품질 테스트 시 발신전화번호
                     call.getNationId(subCtr),
                     DeviceInfoUtil.getPhoneNumber(this),
                     talk.getString("USER_ID_TELINK2", ""),
                     DeviceInfoUtil.getOSVersioin(),
                     serviceCode,
                     manufacturer);

            // packetResultHandler acts only on msg.what 3400. The progress dialog dlg is handed to
            // the task together with the handler.
            HttpSendTask sendTask = new HttpSendTask(dlg, packetResultHandler, 3400, false, "POST", this, 1, playotoSql);
            sendTask.executeTask("http://quality1.voice-service.example:59308/quality", "3400", "3400", sendData, null);
        }
    }

    /**
     * Checks in this order: connected WiFi, then an active network with subtype 13 (labelled LTE),
     * then connected mobile (labelled 3G). For example, with both WiFi and LTE up the result is
     * "wifi".
     */
    private void netWorkStateCheck() {
        try {
            ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimax = CM.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when no network is active. The getSubtype call
            // then throws, control jumps to the catch, and strCallType keeps its old value.
            int dNetSubtype = wimax.getSubtype();

            if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
                tvNetworkState.setText(String.format(getString(R.string.qlt_v_con_state), "Wifi"));
                strCallType = "wifi";
            } else if (dNetSubtype == 13) {
                tvNetworkState.setText(String.format(getString(R.string.qlt_v_con_state), "LTE"));
                strCallType = "lte";
            }
            else if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
                tvNetworkState.setText(String.format(getString(R.string.qlt_v_con_state), "3G"));
                strCallType = "3g";
            }
            else {
                // Reached when a network is active but neither WiFi nor mobile is connected and
                // the subtype is not 13. It is labelled and typed as WiFi.
                tvNetworkState.setText(String.format(getString(R.string.qlt_v_con_state), "Wifi"));
                strCallType = "wifi";
            }
        } catch (Exception e) {
            // Only the label changes here. strCallType is left as it was.
            tvNetworkState.setText(getString(R.string.cm_cmt_check_network));
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it. Field
     * initialisation runs on the activity's main thread, so handleMessage runs on the UI thread
     * and may show dialogs.
     */
    Handler packetResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3400:
                    Bundle b = (Bundle) msg.obj;
                    // A missing bundle, or one without MSG_BODY_DATA, is reported with the same
                    // check-network dialog used for a parse failure.
                    if (b == null || !b.containsKey("MSG_BODY_DATA")) {
                        LayoutUtil.showDefaultDialog(VoiceQuality.this,
                                getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null, true, null, null);
                        return;
                    }

                    String bodyData = b.getString("MSG_BODY_DATA");
                    GlobalParse3400 jParse = new GlobalParse3400();
                    if (!jParse.parse(bodyData)) {
                        LayoutUtil.showDefaultDialog(VoiceQuality.this,
                                getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null, true, null, null);
                        return;
                    }

                    // Any code other than 1 shows a short toast with that code, and no call
                    // starts.
                    if (jParse.retCode != 1) {
                        Toast.makeText(VoiceQuality.this, "에러:" + jParse.retCode, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 3400 응답으로 받은 서버 정보로 테스트 발신
                    Intent mvoipCall = new Intent(VoiceQuality.this, MvoipCalling.class);
                    mvoipCall.putExtra("ACCOUNT_ID", jParse.mvId);
                    mvoipCall.putExtra("ACCOUNT_PWD", jParse.mvPwd);
                    mvoipCall.putExtra("SERVER_IP", jParse.mvIp);
                    // The port is turned into a string by concatenation. The other values are
                    // passed in the types GlobalParse3400 holds them in.
                    mvoipCall.putExtra("SERVER_PORT", jParse.mvPort + "");
                    // A fixed UNIQUE_ID and an empty PHONE_NUMBER are sent in place of a dialled
                    // number.
                    mvoipCall.putExtra("UNIQUE_ID", "CALL_TEST");
                    mvoipCall.putExtra("PHONE_NUMBER", "");
                    mvoipCall.putExtra("HD_CODEC", jParse.hdCodec);
                    mvoipCall.putExtra("SD_CODEC", jParse.sdCodec);
                    mvoipCall.putExtra("SAMPLE_RATE", jParse.sampleRate);
                    mvoipCall.putExtra("AUDIO_DRIVER", jParse.audioDriver);
                    mvoipCall.putExtra("AUDIO_SOURCE", jParse.audioSource);
                    mvoipCall.putExtra("AUDIO_MANAGER", jParse.audioManager);
                    mvoipCall.putExtra("ECHO_CANCEL", jParse.echoCancel);
                    mvoipCall.putExtra("RX_GAIN", jParse.rxGain);
                    mvoipCall.putExtra("TX_GAIN", jParse.txGain);
                    // A null or empty STUN server is stored as "", so the extra is always present
                    // as a non-null string.
                    if (!TextUtils.isEmpty(jParse.stunServer))
                        mvoipCall.putExtra("INTENT_STUNSERVER", jParse.stunServer);
                    else
                        mvoipCall.putExtra("INTENT_STUNSERVER", "");
                    mvoipCall.putExtra("INTENT_TLS", jParse.isTls);
                    startActivity(mvoipCall);
                    break;
            }
        }
    };
}
