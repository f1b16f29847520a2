/*
 * Runs the screen for an incoming or outgoing voice call: it shows the other party, a status line
 * and the mute, speaker, answer and hang-up buttons, and passes each button press to a
 * FreeCallingMapper taken from the bound talk service. onResume binds the service, and
 * onServiceConnected hands the call data and a listener to the mapper; until then the views are
 * set from intent extras. A Handler message (800012) repeats every 500 ms to read the mapper's
 * state into the status text, and it also enforces the no-answer timeouts. Mapper callbacks open
 * the answer button, show busy or error dialogs and finish the activity. Headset broadcasts change
 * audio routing, and the proximity sensor blanks the screen.
 */
package com.net.two.nine.three.tel.telink.activity.freecall;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.noti.CallNotification;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;

/**
 * Handles the mute, speaker, answer and hang-up clicks itself. It holds no call state of its own
 * beyond UI flags; the call state lives in freeCallingMapper, which stays null until the service
 * connects.
 */
public class FreeCalling extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout rlBanner;
    private LinearLayout llMute;
    private ImageView ivMute;

    private LinearLayout llSpeaker;
    private ImageView ivSpeaker;

    private ILImageView ivPicture;
    public static final String TAG_CALL_CANCEL = "TAG_CALL_CANCEL";

    private LinearLayout llHangUp;

    private LinearLayout llAnswer;

    private LinearLayout llMvoipNumber;

    private LinearLayout llBase;

    private ImageView ivFlag;
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvProssece;

    /**
     * Shared call object from talkService. It is null until onServiceConnected, so every use
     * before binding must be null-checked, as the click, key and ticker code does.
     */
    private FreeCallingMapper freeCallingMapper = null;
    /**
     * Lifecycle marker: 0 after onCreate, 1 in onResume, 2 in onPause, 3 in onDestroy. The ticker
     * stops at 2 or more, and dialogs are only posted while it is below 3.
     */
    private int isDestory = 0;
    /**
     * Friend details already shown. When it is null after binding, a lookup runs; onDestroy clears
     * it.
     */
    private FRelationInfo fInfo = null;

    /**
     * Stream volumes read in onCreate before the music stream may be raised. They are handed to
     * the mapper on connect, and they stay -1 only if read before onCreate.
     */
    private int musicVolumn = -1;
    private int ringVolumn = -1;
    private int ringMaxVolumn = -1;
    private int musicMaxVolumn = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the screen on, keeps it on and shows this activity over the lock screen, so a call
        // arriving while the device is locked is seen at once.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_free_call);

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ringVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        ringMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        musicVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        musicMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // activity, not just while resumed.
        initHeadSetReceiver();

        init();

        // The window and its attributes are cached for the proximity listener; bright keeps the
        // starting brightness so it can be put back when the phone moves away from the face.
        window = this.getWindow();
        layoutParams = this.getWindow().getAttributes();
        bright = layoutParams.screenBrightness;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 获取传感器管理服务
        proxSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        isDestory = 0;
        // Shows the buttons from the intent extra now, since the mapper is not bound yet; this
        // runs again after the service connects.
        callStateViewChange();

        // isBusy resets so that one busy dialog can be shown for this call; onReceiverBusy sets
        // it.
        isBusy = false;
        isLockEnable = false;

        // raise the music stream to at least the ring volume, scaled to its range
        if ((ringMaxVolumn > musicMaxVolumn)) {
            // Example: ring max 15 and music max 5 give scale 3. A ring volume of 9 then maps to 3
            // on the music range, and music is raised to 3 only if it was below that.
            double scale = ringMaxVolumn / musicMaxVolumn;
            int ringScaleVolumn = (int) (ringVolumn / scale);
            if (ringScaleVolumn > musicVolumn) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (ringVolumn / scale), 0);
            }
        } else if (ringMaxVolumn < musicMaxVolumn) {
            // Example: ring max 5 and music max 15 give scale 3. A ring volume of 2 maps to 6, so
            // a music volume of 4 is raised to 6 and a music volume of 8 is left alone.
            double scale = musicMaxVolumn / ringMaxVolumn;
            int ringScaleVolumn = (int) (ringVolumn * scale);
            if (ringScaleVolumn > musicVolumn) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringScaleVolumn, 0);
            }

        } else {
            // With equal ranges the raw levels are compared directly. Only raising happens in
            // every branch; a music volume above the ring level is never lowered here.
            if (ringVolumn > musicVolumn) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolumn, 0);
            }
        }
    }

    /**
     * Sets which buttons show from the call direction and state. The work is posted to the handler
     * so it can be called from service callbacks as well as the UI thread.
     */
    private void callStateViewChange() {
        handler.post(new Runnable() {

            public void run() {
                if (freeCallingMapper == null) {
                    // Before binding, only the IS_INCALL extra is known: an incoming call shows
                    // Answer and hides mute and speaker, and an outgoing call shows the reverse.
                    boolean isInCall = getIntent().getBooleanExtra("IS_INCALL", false);
                    if (isInCall) {
                        llAnswer.setVisibility(View.VISIBLE);
                        llSpeaker.setVisibility(View.INVISIBLE);
                        llMute.setVisibility(View.INVISIBLE);
                    } else {
                        llAnswer.setVisibility(View.GONE);
                        llSpeaker.setVisibility(View.VISIBLE);
                        llMute.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (freeCallingMapper.isInCall) {
                        // An incoming call shows Answer until its state reaches
                        // USER_STATE_CALL_START; after that it has the same layout as an outgoing
                        // call.
                        if (freeCallingMapper.useState >= FreeCallingMapper.USER_STATE_CALL_START) {
                            llAnswer.setVisibility(View.GONE);
                            llSpeaker.setVisibility(View.VISIBLE);
                            llMute.setVisibility(View.VISIBLE);
                        } else {
                            llAnswer.setVisibility(View.VISIBLE);
                            llSpeaker.setVisibility(View.INVISIBLE);
                            llMute.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        llAnswer.setVisibility(View.GONE);
                        llSpeaker.setVisibility(View.VISIBLE);
                        llMute.setVisibility(View.VISIBLE);
                    }
                    ivMute.setImageResource(freeCallingMapper.isMute ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);
                    // The speaker icon is refreshed only when the speaker button is visible, that
                    // is for outgoing calls or incoming calls that have started.
                    if (!freeCallingMapper.isInCall || (freeCallingMapper.isInCall && freeCallingMapper.useState >= FreeCallingMapper.USER_STATE_CALL_START)) {
                        ivSpeaker.setImageResource(freeCallingMapper.getSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
                    }
                }
                llMvoipNumber.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls, in callStateViewChange and
        // setCallData, see the new call's extras. isBusy is cleared so a busy dialog can show
        // again.
        setIntent(intent);
        isBusy = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding happens on every resume and unbinding on every pause, so freeCallingMapper is
        // only re-fetched when the service reconnects.
        super.setBindListener(bindListener);
        bindTalkService();

        isDestory = 1;
        // Starts the status ticker. onPause removes pending ticks, and the ticker also stops
        // itself once isDestory is 2 or more.
        handler.sendEmptyMessage(800012);

        // Applies the shared layoutParams again, so whatever brightness the proximity listener set
        // last is in force after resuming.
        this.getWindow().setAttributes(layoutParams);

        // The sensor is registered per resume and unregistered in onPause, so the screen is not
        // blanked while the activity is hidden.
        sensorManager.registerListener(sensorEventListener, proxSensor, SensorManager.SENSOR_DELAY_NORMAL); // 为接近传感器注册监听器
    }

    @Override
    public void onPause() {
        super.onPause();
        isDestory = 2;
        handler.removeMessages(800012);
        if (talkService != null) {
            // Unbinds only when a service is held, which avoids unbinding a service that never
            // connected.
            unBindTalkService();
        }

        sensorManager.unregisterListener(sensorEventListener); // 取消注册监听器

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHeadSetReceiver();
        isDestory = 3;
        fInfo = null;
    }

    private void init() {

        llBase = (LinearLayout) findViewById(R.id.ll_base);

        rlBanner = (RelativeLayout) findViewById(R.id.rl_mvoip_banner);
        rlBanner.setVisibility(View.GONE);

        llMute = (LinearLayout) findViewById(R.id.ll_mvoip_mute);
        ivMute = (ImageView) findViewById(R.id.iv_mvoip_mute);

        llSpeaker = (LinearLayout) findViewById(R.id.ll_mvoip_speaker);
        ivSpeaker = (ImageView) findViewById(R.id.iv_mvoip_speaker);

        ivPicture = (ILImageView) findViewById(R.id.iv_mvoip_pic);

        tvName = (TextView) findViewById(R.id.tv_mvoip_name);
        ivFlag = (ImageView) findViewById(R.id.iv_mvoip_flag);
        tvNumber = (TextView) findViewById(R.id.tv_mvoip_number);

        tvProssece = (TextView) findViewById(R.id.tv_mvoip_procces);

        llAnswer = (LinearLayout) findViewById(R.id.ll_mvoip_answer);
        llHangUp = (LinearLayout) findViewById(R.id.ll_mvoip_hang_up);
        llMvoipNumber = (LinearLayout) findViewById(R.id.ll_mvoip_number);
        llMvoipNumber.setVisibility(View.GONE);

        llMute.setOnClickListener(this);
        llSpeaker.setOnClickListener(this);
        llHangUp.setOnClickListener(this);
        // The Answer button starts grey with no click listener; onBellStart enables it once
        // ringing begins.
        grayAnswerBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mvoip_mute:
                if (freeCallingMapper != null) {
                    // setMute toggles the mapper's mute and returns the new state, which picks the
                    // icon.
                    ivMute.setImageResource(freeCallingMapper.setMute() ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);
                }
                break;
            case R.id.ll_mvoip_speaker:
                if (freeCallingMapper != null) {
                    ivSpeaker.setImageResource(freeCallingMapper.setSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
                }
                break;
            case R.id.ll_mvoip_answer:
                // Greying first removes the click listener, so a second tap cannot accept the call
                // twice. The speakerphone is forced off so an answered call starts on the
                // earpiece.
                if (freeCallingMapper != null) {
                    grayAnswerBtn();
                    freeCallingMapper.acceptCall();
                    freeCallingMapper.aManager.setSpeakerphoneOn(false);
                    boolean isInCall = freeCallingMapper.isInCall;
                }
                break;
            case R.id.ll_mvoip_hang_up:
                if (freeCallingMapper != null) {
                    // The hang-up listener is removed before ending, so repeated taps cannot call
                    // callEnd more than once.
                    llHangUp.setOnClickListener(null);
                    // An incoming call that was never started ends with "1", the same argument the
                    // ticker uses on an incoming no-answer timeout; every other case passes null.
                    if (freeCallingMapper.isInCall && freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START) {
                        freeCallingMapper.callEnd(true, "1");
                    } else {
                        freeCallingMapper.callEnd(true, null);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true, so volume keys are always consumed even when the mapper is null. The
        // back key is also swallowed unless the condition below passes it to super.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (freeCallingMapper != null) {
                // Volume keys adjust the voice-call stream or the music stream, whichever stream
                // the mapper says the call audio uses.
                if (freeCallingMapper.isAudioVolumeType == FreeCallingMapper.VOLUME_CALL) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (freeCallingMapper != null) {
                if (freeCallingMapper.isAudioVolumeType == FreeCallingMapper.VOLUME_CALL) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } else {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((freeCallingMapper != null) && (freeCallingMapper.useState == FreeCallingMapper.USER_STATE_CALL_START)) { // back key is ignored unless the call is in state 3
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    /**
     * Runs once the talk service is bound. It takes the mapper, starts a new call or re-attaches
     * to a running one, and then wires up the listener and the friend display.
     */
    private BindListener bindListener = new BindListener() {

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onServiceConnected() {
            freeCallingMapper = talkService.freeCallingMapper;

            // Passes the pre-call volumes read in onCreate to the mapper.
            freeCallingMapper.setMusicVolumn(musicVolumn, ringVolumn, ringMaxVolumn, musicMaxVolumn);

            // A mapper with no call yet is fresh, so a network check comes first. When a call is
            // already in progress, only the audio manager is re-initialised.
            if (!talkService.freeCallingMapper.isCall) {

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // The mobile network info may be absent on devices without mobile data, so it is
                // null-checked; Wi-Fi counts as connected only if isConnected is true.
                if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
                    // Records the network error so the ticker shows it. The dialog's OK runs
                    // onFinish, which stops sound and closes the activity.
                    freeCallingMapper.useState = FreeCallingMapper.USER_STATE_NETWORK_ERROR;
                    handler.post(new Runnable() {

                        public void run() {
                            LayoutUtil.showDefaultDialog(FreeCalling.this, getString(R.string.exception_network), getString(R.string.cm_ok_btn), null, false, onFinish, null);
                        }
                    });

                    // Returning here skips the listener, the friend lookup and the error check,
                    // because no call was started.
                    return;
                } else {
                    freeCallingMapper.setCallData(getIntent());
                }

            } else {
                freeCallingMapper.reInitAudioManager();
            }
            // The listener is set after setCallData or reInitAudioManager, so callbacks reach this
            // activity only once the call data is in place.
            freeCallingMapper.setOnFreeCallingListener(onFreeCallingListener);
            callStateViewChange();

            // The friend record is looked up once per activity, and only when a sender id exists.
            // The local lookup comes first, then a server request whose reply arrives as handler
            // message 1230.
            if ((fInfo == null) && (!TextUtils.isEmpty(freeCallingMapper.senderId))) {
                setFriendInfo(freeCallingMapper.getFriendInfo());
                if (fInfo == null) {
                    SharedPreferences sp = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String sessionID = sp.getString("SESSION_ID", "");
                    String packet = TalkNewMakePacket.make1230(sessionID, freeCallingMapper.senderId);
                    HttpSendTask http = new HttpSendTask(null, handler, 1230, false, "POST", FreeCalling.this, 2, playotoSql);
                    http.executeTask("http://api1.example:9080/message", "1230", "1230", packet, sessionID);
                }
            }

            // A last result code other than 1 from the mapper is shown as an error dialog through
            // processError.
            if (freeCallingMapper.lastRetCode != 1) {
                processError(freeCallingMapper.lastRetCode);
            }
        }
    };

    /**
     * Stores the record even when it is null, so a null result leaves fInfo empty and lets callers
     * fall back to a server lookup. All view updates are posted to the UI thread.
     */
    private void setFriendInfo(final FRelationInfo fInfo) {
        this.fInfo = fInfo;
        if (fInfo == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A display number set on the mapper takes priority over the friend's own number
                // and country flag.
                if (!TextUtils.isEmpty(freeCallingMapper.displayNumber)) {
                    llMvoipNumber.setVisibility(View.VISIBLE);
                    tvNumber.setText(freeCallingMapper.displayNumber);
                    int resourceID = cUtil.getFlag(freeCallingMapper.displayCtr);
                    ivFlag.setImageResource(resourceID);

                } else {
                    // The value 2 hides the flag and number while keeping the row visible; any
                    // other value shows the friend's number with a flag.
                    if (fInfo.getIsInAddress() != 2) {
                        llMvoipNumber.setVisibility(View.VISIBLE);

                        int resourceID = cUtil.getFlag(fInfo.getNationUniqueId());
                        // If the unique id gives only the blank flag, the id is mapped through
                        // countryISOTable and the lookup is tried once more with the mapped id.
                        if (resourceID == R.drawable.flag_blank) {
                            if (cUtil.countryISOTable.containsKey(fInfo.getNationUniqueId())) {
                                resourceID = cUtil.getFlag(cUtil.countryISOTable.get(fInfo.getNationUniqueId()).strUniqueId);
                            }
                        }

                        ivFlag.setVisibility(View.VISIBLE);
                        ivFlag.setImageResource(resourceID);
                        tvNumber.setVisibility(View.VISIBLE);
                        tvNumber.setText(fInfo.getDisplayPhoneNumber());

                    } else {
                        llMvoipNumber.setVisibility(View.VISIBLE);

                        ivFlag.setVisibility(View.INVISIBLE);
                        tvNumber.setVisibility(View.INVISIBLE);
                    }
                }

                tvName.setText(fInfo.getSaveName());

                // A thumbnail is requested only when an image checksum exists and is not "0". It
                // is sized to ivPicture's current width and height, which are read when the
                // runnable runs.
                if (userThumbLoader != null && !TextUtils.isEmpty(fInfo.getImgCheckSum()) && !"0".equals(fInfo.getImgCheckSum())) {
                    String url = ImageUtil.getDownLoadURL(FreeCalling.this, "0", fInfo.getAuthId(), "1");
                    userThumbLoader.addLoadData(url, 0, fInfo.getAuthId(), ivPicture, FileIOUtil.getDefaultDiskCachePath(FreeCalling.this, "friend"), ivPicture.getWidth(), ivPicture.getHeight(),
                            null, null, true, 0, false);
                }
            }
        });
    }

    /**
     * Disables Answer by removing its click listener and setting the grey background. It resets
     * the layout, margins and padding the same way as blueAnswerBtn, so the size does not change
     * between the two styles.
     */
    private void grayAnswerBtn() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                llAnswer.setOnClickListener(null);
                llAnswer.setBackgroundResource(R.drawable.cm_btn_view0007);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                int margin = ViewUtil.changedDpToPx(FreeCalling.this, 2);
                int padding = ViewUtil.changedDpToPx(FreeCalling.this, 10);

                params.setMargins(margin, margin, margin, margin);
                llAnswer.setLayoutParams(params);
                llAnswer.setGravity(Gravity.CENTER);
                llAnswer.setPadding(padding, padding, padding, padding);

            }
        });

    }

    /**
     * Enables Answer by attaching this activity as its click listener and setting the accept
     * background. It is called from onBellStart.
     */
    private void blueAnswerBtn() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                llAnswer.setOnClickListener(FreeCalling.this);
                llAnswer.setBackgroundResource(R.drawable.cm_btn_call_accept);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                int margin = ViewUtil.changedDpToPx(FreeCalling.this, 2);
                int padding = ViewUtil.changedDpToPx(FreeCalling.this, 10);

                params.setMargins(margin, margin, margin, margin);
                llAnswer.setLayoutParams(params);
                llAnswer.setGravity(Gravity.CENTER);

                llAnswer.setPadding(padding, padding, padding, padding);
            }
        });
    }

    /**
     * Turns headset events into a single state: 1 for a wired plug-in or Bluetooth ACL connect, 0
     * for an unplug or disconnect, and -1 for any other action, which is ignored.
     */
    BroadcastReceiver headSetConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = -1;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) { // 有线耳机插拔
                state = intent.getExtras().getInt("state"); // 如果state为1表示有线耳机插上了，0表示拔掉了
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                state = 1;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                state = 0;
            }

            if (state != -1) {
                if (state == 1) {
                    if (freeCallingMapper != null) {
                        // With a headset connected, audio is re-initialised for it and the
                        // speakerphone is turned off, so sound goes to the headset.
                        freeCallingMapper.reInitAudioManager(true);
                        if (freeCallingMapper.isSpeaker) {
                            freeCallingMapper.setSpeakerFalse();
                        }
                    }
                } else {
                    if (freeCallingMapper != null) {
                        freeCallingMapper.reInitAudioManager(false);
                        // On disconnect, the user's stored speaker choice is applied again after
                        // audio is re-initialised.
                        freeCallingMapper.setSpeaker(freeCallingMapper.isSpeaker);
                    }
                }
            }

        }
    };

    private void initHeadSetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(headSetConnectReceiver, intentFilter);
    }

    private void releaseHeadSetReceiver() {
        unregisterReceiver(headSetConnectReceiver);
    }

    /**
     * Starting screen brightness, read in onCreate, which the proximity listener restores.
     */
    private float bright = 1.0f;
    private WindowManager.LayoutParams layoutParams = null;
    private Window window = null;

    private SensorManager sensorManager = null;
    private Sensor proxSensor = null;

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (this) {
                switch (event.sensor.getType()) {

                case Sensor.TYPE_PROXIMITY:
                    // A reading of 0 counts as near. The screen is dimmed to 0.0099, the content
                    // is hidden and the window goes fullscreen; any other reading undoes these
                    // steps using the saved brightness.
                    if (event.values[0] == 0.0) { // 贴近手机
                        layoutParams.screenBrightness = 0.0099f;
                        window.setAttributes(layoutParams);
                        llBase.setVisibility(View.GONE);

                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else { // 远离手机
                        layoutParams.screenBrightness = bright;
                        window.setAttributes(layoutParams);
                        llBase.setVisibility(View.VISIBLE);
                        getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
                }
            }
        }

    };

    /**
     * textRoll grows by 0.5 on each 500 ms tick, so the number of dots after the status text
     * changes about once a second.
     */
    private float textRoll = 0.0f;
    private int endRoofCnt = 0;
    /**
     * Handles two message ids: 1230 carries the reply to the friend lookup request, and 800012 is
     * the status ticker, which reschedules itself every 500 ms.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1230:
                Bundle b = (Bundle) msg.obj;
                // A reply that lacks MSG_BODY_DATA, or that fails to parse, is ignored. Code 1
                // shows the friend, -507 deletes the friend through the mapper, and any other code
                // does nothing.
                if (b.containsKey("MSG_BODY_DATA")) {
                    String serverData = b.getString("MSG_BODY_DATA");

                    TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();

                    if (parse.parse(serverData)) {
                        if (parse.retCode == 1) {
                            setFriendInfo(parse.fRelationInfo);
                        } else {
                            if (parse.retCode == -507) {
                                if (freeCallingMapper != null) {
                                    freeCallingMapper.deleteFriend();
                                }
                            }
                        }
                    }
                }
                break;
            case 800012:
                // Once paused or destroyed, the text is cleared and the ticker ends without
                // rescheduling; onResume starts it again.
                if (isDestory >= 2) {
                    if (tvProssece != null) {
                        tvProssece.setText("");
                    }
                    return;
                }

                // Before the service binds, the ticker only clears the text and polls again in 500
                // ms.
                if (freeCallingMapper == null) {
                    if (tvProssece != null) {
                        tvProssece.setText("");
                    }
                    handler.sendEmptyMessageDelayed(800012, 500);
                    return;
                }

                textRoll = (float) (textRoll + 0.5);
                String text = "";
                if (freeCallingMapper.isInCall) { // 수신

                    if (freeCallingMapper.dialStartTime != 0 && freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START && (freeCallingMapper.dialStartTime + FreeCallingMapper.DIAL_RECEIVER_NO_ANSWER_TIME) < System.currentTimeMillis()) { // 70초
                        // The no-answer timeout hangs up the same way the hang-up button does for
                        // an unanswered incoming call. Returning without rescheduling stops the
                        // ticker.
                        llHangUp.setOnClickListener(null);
                        freeCallingMapper.callEnd(true, "1");
                        return;
                    } else if (!freeCallingMapper.isCall && freeCallingMapper.useState == FreeCallingMapper.USER_STATE_NORMAL) {
                        text = getString(R.string.call_end_msg);
                    } else if (freeCallingMapper.useState == FreeCallingMapper.USER_STATE_NETWORK_ERROR) {
                        text = getString(R.string.exception_network);
                    } else if (FreeCallingMapper.USER_STATE_WAIT == freeCallingMapper.useState) {
                        text = getString(R.string.call_incoming_msg);
                    } else if ((freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START) && (!freeCallingMapper.isAcceptCall)) {
                        text = getString(R.string.call_incoming_msg);
                    } else if (freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START) {
                        text = getString(R.string.call_connection_msg);
                    } else if (freeCallingMapper.useState < FreeCallingMapper.USER_STATE_END) {
                        // The call duration is counted from the mapper's start time in whole
                        // seconds. For example, 125000 ms elapsed becomes 125 s before formatting.
                        int sec = (int) ((System.currentTimeMillis() - freeCallingMapper.getCallStartTime()) / 1000);
                        text = StringUtil.getSecondToFormatString(sec);
                    } else if (freeCallingMapper.useState <= FreeCallingMapper.USER_STATE_BUSY) {
                        text = getString(R.string.call_end_msg);
                        // An ended call closes the activity unless the busy dialog is showing; in
                        // that case the dialog's OK ends the call instead. isForceFinish is set
                        // and the notification cancelled before finishing.
                        if ((freeCallingMapper != null) && (freeCallingMapper.isCall) && ((busyDialog == null) || !busyDialog.isShowing())) {
                            freeCallingMapper.isForceFinish = true;
                            CallNotification.cancelCallNotification(FreeCalling.this);
                            FreeCalling.this.finish();
                        }
                        endRoofCnt++;
                    }

                } else {// 발신통화
                    if (freeCallingMapper.dialStartTime != 0 && freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START && (freeCallingMapper.dialStartTime + FreeCallingMapper.DIAL_NO_ANSWER_TIME) < System.currentTimeMillis()) { // 40초
                        // An outgoing no-answer timeout runs the same busy path as a busy reply.
                        // onReceiverBusy sets dialStartTime to 0, so this timeout cannot fire
                        // again, and the ticker stops here.
                        freeCallingMapper.busyRingStart();
                        onFreeCallingListener.onReceiverBusy(getString(R.string.call_not_answer_msg));
                        return;
                    }
                    if (!freeCallingMapper.isCall && freeCallingMapper.useState == FreeCallingMapper.USER_STATE_NORMAL) {
                        text = getString(R.string.call_end_msg);
                    } else if (freeCallingMapper.useState == FreeCallingMapper.USER_STATE_BUSY) {
                        text = getString(R.string.exception_user_busy);
                    } else if (freeCallingMapper.useState == FreeCallingMapper.USER_STATE_NETWORK_ERROR) {
                        text = getString(R.string.exception_network);
                        // A network error on an outgoing call plays the busy tone, shows the
                        // message and stops the ticker, so the text is not updated any further.
                        freeCallingMapper.busyRingStart();
                        tvProssece.setText(text);
                        return;
                    } else if (freeCallingMapper.useState == FreeCallingMapper.USER_STATE_WAIT) {
                        text = getString(R.string.cm_v_dialing);
                    } else if (freeCallingMapper.useState < FreeCallingMapper.USER_STATE_CALL_START) {
                        text = getString(R.string.call_connection_msg);
                    } else if (freeCallingMapper.useState < FreeCallingMapper.USER_STATE_END) {
                        int sec = (int) ((System.currentTimeMillis() - freeCallingMapper.getCallStartTime()) / 1000);
                        text = StringUtil.getSecondToFormatString(sec);
                    } else if (freeCallingMapper.useState <= FreeCallingMapper.USER_STATE_BUSY) {

                        text = getString(R.string.call_end_msg);
                        if ((freeCallingMapper != null) && (freeCallingMapper.isCall) && ((busyDialog == null) || !busyDialog.isShowing())) {
                            freeCallingMapper.isForceFinish = true;
                            CallNotification.cancelCallNotification(FreeCalling.this);
                            FreeCalling.this.finish();
                        }
                        endRoofCnt++;
                    }
                }

                // Dots animate only while a call is active and neither in the started state nor
                // back to normal. Example: textRoll 2.5 gives 2 dots, and 3.0 gives 0 dots.
                if ((freeCallingMapper.useState != FreeCallingMapper.USER_STATE_CALL_START) && (freeCallingMapper.isCall) && (freeCallingMapper.useState != FreeCallingMapper.USER_STATE_NORMAL)) {
                    int rollCnt = (int) (textRoll) % 3;
                    for (int i = 0; i < rollCnt; i++) {
                        text = text + ".";
                    }
                }

                tvProssece.setText(text);
                handler.sendEmptyMessageDelayed(800012, 500);
                break;

            default:
                break;
            }
        }

    };

    private DialogDefault busyDialog = null;
    private boolean isBusy = false;
    /**
     * Callbacks from the mapper. Some may arrive off the UI thread, so view changes are posted to
     * the handler or to the views.
     */
    public FreeCallingMapper.OnFreeCallingListener onFreeCallingListener = new FreeCallingMapper.OnFreeCallingListener() {

        @Override
        public void onReceiverBusy(final String msg) {
            // Clearing dialStartTime disables both no-answer timeout checks in the ticker. isBusy
            // then lets only the first busy report through until onCreate or onNewIntent resets
            // it.
            freeCallingMapper.dialStartTime = 0;
            if (isBusy) {
                return;
            }

            isBusy = true;

            // While the activity still exists, a busy dialog is shown and the call is moved into
            // its busy end. After onDestroy, the call is ended directly because no dialog can be
            // shown.
            if (isDestory < 3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        busyDialog = LayoutUtil.showDefaultDialog(FreeCalling.this, msg, getString(R.string.cm_ok_btn), null, false, onBusyListener, null);
                        if (freeCallingMapper != null) {
                            freeCallingMapper.busyEnd(true, null);
                        }

                    }
                });
            } else {
                if (freeCallingMapper != null) {
                    freeCallingMapper.callEnd(false, null);
                }
            }
        }

        @Override
        public void onCallAnswered() {
            // Each view gets its own post, so the answered layout (Answer hidden, mute and speaker
            // shown) is applied on the UI thread.
            llAnswer.post(new Runnable() {
                @Override
                public void run() {
                    llAnswer.setVisibility(View.GONE);
                }
            });
            llSpeaker.post(new Runnable() {
                @Override
                public void run() {
                    llSpeaker.setVisibility(View.VISIBLE);
                }
            });
            llMute.post(new Runnable() {
                @Override
                public void run() {
                    llMute.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onErrorCode(long retCode) {
            processError(retCode);
        }

        @Override
        public void onFinishActivity() {
            // Finishing is held back while the busy dialog is visible; its OK handler ends the
            // call instead.
            if ((busyDialog == null) || !busyDialog.isShowing()) {
                FreeCalling.this.finish();
            }
        }

        @Override
        public void onUserSateChange(int useState) {
        }

        @Override
        public void onBellStart() {

            // Ringing has started, so the Answer button becomes clickable.
            blueAnswerBtn();
        }

        @Override
        public void onFriendInfo(FRelationInfo fInfo) {
            // A null record starts the server lookup, just as onServiceConnected does when the
            // local lookup finds nothing.
            setFriendInfo(fInfo);
            if (fInfo == null) {
                SharedPreferences sp = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String sessionID = sp.getString("SESSION_ID", "");
                String packet = TalkNewMakePacket.make1230(sessionID, freeCallingMapper.senderId);
                HttpSendTask http = new HttpSendTask(null, handler, 1230, false, "POST", FreeCalling.this, 2, playotoSql);
                http.executeTask("http://api1.example:9080/message", "1230", "1230", packet, sessionID);
            }
        }
    };

    /**
     * OK on the busy dialog clears the stored dialog, so later finish checks no longer wait on it.
     * It then detaches hang-up and ends the call without the flag set to true.
     */
    private DialogDefault.OnDefaultDialogListener onBusyListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object reference) {
            busyDialog = null;
            if (freeCallingMapper != null) {
                llHangUp.setOnClickListener(null);
                freeCallingMapper.callEnd(false, null);
            }

        }

        @Override
        public void onCancel(Object reference) {
        }
    };

    /**
     * Used for the no-network dialog. It stops any sound and pauses briefly on the calling thread
     * before finishing, unless a busy dialog is open.
     */
    private DialogDefault.OnDefaultDialogListener onFinish = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object reference) {
            if (freeCallingMapper != null) {
                freeCallingMapper.stopSound();
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            if ((busyDialog == null) || !busyDialog.isShowing()) {
                FreeCalling.this.finish();
            }
        }

        @Override
        public void onCancel(Object reference) {
        }

    };
    private DialogDefault.OnDefaultDialogListener listener = null;
    private String errorMessage = "Error : ";

    /**
     * Maps a result code to a message. Codes above -500 show "Error : " plus the code, for example
     * -450. Codes below -700 show the mVoip prefix, for example -800. The four listed codes get
     * their own strings. Any other code from -700 to -500, such as -600, gets the generic failed
     * title.
     */
    private void processError(long retCode) {
        if (retCode > -500) {
            errorMessage = "Error : " + retCode;
            listener = dListener;
        } else if (retCode < -700) {
            errorMessage = "mVoip Error : " + retCode;
            listener = dListener;
        } else if (retCode == -520) {
            errorMessage = getString(R.string.exception_user_not_exist);
            listener = dListener;
        } else if (retCode == -527) {
            errorMessage = getString(R.string.exception_already_done);
            listener = dListener;
        } else if (retCode == -525) {
            errorMessage = getString(R.string.exception_not_available);
            listener = dListener;
        } else if (retCode == -529) {
            errorMessage = getString(R.string.exception_user_busy);
            listener = dListener;
        } else {
            errorMessage = getString(R.string.mvoip_p_failed_title);
            listener = dListener;
        }

        // The message and listener are stored in fields before posting, so the runnable reads the
        // values set by this call. No dialog is shown once the activity is destroyed.
        if (isDestory < 3) {
            handler.post(new Runnable() {
                public void run() {
                    LayoutUtil.showDefaultDialog(FreeCalling.this, errorMessage, getString(R.string.cm_ok_btn), null, false, listener, null);
                }
            });
        }
    }

    /**
     * OK on an error dialog detaches the hang-up button and ends the call with the same arguments
     * as the busy dialog's OK.
     */
    private DialogDefault.OnDefaultDialogListener dListener = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object reference) {
            if (freeCallingMapper != null) {
                llHangUp.setOnClickListener(null);
                freeCallingMapper.callEnd(false, null);
            }
        }

        @Override
        public void onCancel(Object reference) {
        }
    };
}
