/*
 * Runs one free VoIP call from the first server request to teardown, for both outgoing calls and
 * incoming ones. setCallData (through initCallInfo) saves the audio state, makes a fresh per-call
 * key and opens a packet link to the call server. When the link connects, onConnectFinish sends
 * 1600 or 1605, and processPacket routes each server reply. Replies 1610 and 1620 carry a media
 * account that is registered with SipProvider on API level 14 and up, or with VoIPHandler below
 * that. The registration and call callbacks then move useState forward and drive
 * OnFreeCallingListener. callEnd and releaseCallInfo share the teardown flags, so every end path
 * goes through them and audio is restored once.
 */
package com.net.two.nine.three.tel.telink.activity.freecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.noti.CallNotification;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;
import com.net.two.nine.three.tel.telink.utils.push.PushMessageWapper;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1600;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1610_1620;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1635;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1640;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.mvoip.VoIPDefine;
import com.calvivia.android.mvoip.VoIPHandler;
import com.calvivia.android.mvoip.VoIPListener;
import com.calvivia.android.sip.SipProvider;
import com.calvivia.android.util.socket.packet.OVAsyncHttpPacketProcess;
import com.calvivia.android.util.socket.packet.OVPacketListener;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds one call's state in mutable fields, and the same object is reused for the next call.
 * Callbacks from the packet link, the SIP layer, the telephony listener and the main-thread
 * Handler all read and write these fields.
 */
public class FreeCallingMapper {

    /**
     * Which stream the ringing or talking sound is on; bellRingStart switches to VOLUME_MEDIA and
     * bellRingStop switches back to VOLUME_CALL.
     */
    public static final int VOLUME_MEDIA = 1;
    public static final int VOLUME_CALL = 2;

    /**
     * Ordered call states; the code compares them with < and >=, so their numeric order matters.
     * For example, "< USER_STATE_REGIST_COMPLETE" means NORMAL, WAIT or REGIST_WAIT, and ">=
     * USER_STATE_END" means END, END_WAIT, BUSY or NETWORK_ERROR.
     */
    public static final int USER_STATE_NORMAL = -1;
    public static final int USER_STATE_WAIT = 0;
    public static final int USER_STATE_REGIST_WAIT = 1;
    public static final int USER_STATE_REGIST_COMPLETE = 2;
    public static final int USER_STATE_CALL_START = 3;
    public static final int USER_STATE_END = 4;
    public static final int USER_STATE_END_WAIT = 5;
    public static final int USER_STATE_BUSY = 6;
    public static final int USER_STATE_NETWORK_ERROR = 7;

    /**
     * No-answer limits in milliseconds: the caller side gets 40000, and the receiver side gets
     * 40000 * 2 - 10000 = 70000.
     */
    public static final int DIAL_NO_ANSWER_TIME = 40000;
    public static final int DIAL_RECEIVER_NO_ANSWER_TIME = (DIAL_NO_ANSWER_TIME * 2) - 10000;

    private Context context = null;
    public PlayOTOSQLiteExecute playotoSql = null;
    public GlobalSQLiteExecute globalSql = null;

    private Vibrator vibrator = null;

    /**
     * Only the write half is used. It serialises callEnd, mvoipRegist and the 1635 end check.
     * Because it is reentrant, processPacket can hold it and still call callEnd.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock writeLock = readWriteLock.writeLock();

    public OnFreeCallingListener onFreeCallingListener = null;

    /**
     * Last non-success code from the server, passed to onErrorCode; it starts at 1 and
     * releaseCallInfo puts it back to 1.
     */
    public long lastRetCode = 1;

    private CallNotification callNoti = null;
    private String curLocation = null;

    /**
     * Id of the other party: the callee sent in 1600 for an outgoing call, or the caller for an
     * incoming one. An outgoing call with no id takes it from the 1600 reply.
     */
    public String senderId = null;
    public boolean isInCall = false;
    public boolean isInsertCallLog = false;
    /**
     * Message id of the call. It comes from the intent "MI" extra, or from msgId in the 1600
     * reply, and it is sent in 1615, 1625, 1630 and matched against 1635.
     */
    private String callId = null;
    private String serverIp = null;

    public String displayNumber = null;
    public String displayCtr = null;
    /**
     * Defaults to 2 both when the intent lacks IS_VIRTUAL and after releaseCallInfo.
     */
    public int isVirtual = 2;

    private VoIPHandler voipHandler = null;
    public OVAsyncHttpPacketProcess callSocket = null;

    /**
     * Current step of the call, one of the USER_STATE_* values; initCallInfo and releaseCallInfo
     * reset it to USER_STATE_NORMAL.
     */
    public int useState = USER_STATE_NORMAL;
    public boolean isMute = false;
    public boolean isSpeaker = false;
    public boolean isAcceptCall = false;
    public boolean isCallEnd = false;

    /**
     * Wall-clock time the call was answered, or 0 if it never was; callEnd uses 0 to choose a
     * missed call and log type 9.
     */
    private long callStartTime = 0;

    private FRelationInfo fRelationInfo = null;

    /**
     * Media server account from the 1610/1620 reply; mvoipRegist reads these on the legacy path.
     */
    private String mvIp = "";
    private String mvPort = "";
    private String mvId = "";
    private String mvPwd = "";
    private String hdCodec = "";
    private String sdCodec = "";
    private int echoCancel = 0;
    private int rxGain = 0;
    private int txGain = 0;
    private int sampleRate = 3;
    private int audioDriver = 1;
    private int audioSource = 0;
    private int audioManager = 0;

    /**
     * The SIP path used on API level 14 and up, injected by the caller; the legacy path uses
     * voipHandler instead.
     */
    private SipProvider sipProvider = null;
    private String stunServer = "";
    private String isTls = "";

    public long dialStartTime = 0;
    public int isAudioVolumeType = VOLUME_CALL;
    public AudioManager aManager = null;

    public boolean isCall = false;
    public boolean isForceFinish = false;

    private boolean isSendEndData = false;

    /**
     * Per-call key used to build encrypted requests and to decrypt 1600/1605/1615/1625/1630/1645
     * replies; it is empty between calls, and while it is empty callEnd and busyEnd send no 1630.
     */
    private String ariaKey = "";

    private RelationMap relationMap = null;

    /**
     * Volumes saved before the call through setMusicVolumn; -1 means nothing was saved, so neither
     * initCallInfo nor releaseCallInfo touches the music stream.
     */
    private int musicVolumn = -1;
    private int ringVolumn = -1;
    private int ringMaxVolumn = -1;
    private int musicMaxVolumn = -1;

    /**
     * Last mode passed to setMode; saveAudioMode and savedIsSpeakerPhoneOn hold the device state
     * from before the call, which releaseCallInfo restores.
     */
    int audioType = AudioManager.MODE_NORMAL;
    private int saveAudioMode = 0;
    private boolean savedIsSpeakerPhoneOn = false;

    /**
     * Stores the shared helpers and creates the static Handler, which binds to the Looper of the
     * constructing thread; every ring start and stop is posted there.
     */
    public FreeCallingMapper(Context context, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, RelationMap relationMap, SipProvider sipProvider) {
        this.sipProvider = sipProvider;
        this.context = context;
        this.playotoSql = playotoSql;
        this.globalSql = globalSql;
        this.relationMap = relationMap;
        this.relationMap = relationMap;
        handler = new Handler();

        aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnFreeCallingListener(OnFreeCallingListener onFreeCallingListener) {
        this.onFreeCallingListener = onFreeCallingListener;
    }

    /**
     * Callbacks to the call screen; each use checks for null, so a mapper with no listener still
     * runs but reports nothing.
     */
    public interface OnFreeCallingListener {
        public void onErrorCode(long errCode);

        public void onReceiverBusy(String message);

        public void onUserSateChange(int userState);

        public void onBellStart();

        public void onCallAnswered();

        public void onFriendInfo(FRelationInfo fRelation);

        public void onFinishActivity();
    }

    /**
     * Must be called before setCallData, because initCallInfo reads these values to raise the
     * music stream while ringing.
     */
    public void setMusicVolumn(int musicVolumn, int ringVolumn, int ringMaxVolumn, int musicMaxVolumn) {
        this.musicVolumn = musicVolumn;
        this.ringVolumn = ringVolumn;
        this.ringMaxVolumn = ringMaxVolumn;
        this.musicMaxVolumn = musicMaxVolumn;
    }

    /**
     * Reads the call extras and starts the call. displayNumber, displayCtr and isVirtual are set
     * here first so that initCallInfo can copy them into the notification intent.
     */
    public void setCallData(Intent intent) {
        senderId = intent.getStringExtra("S");
        isInCall = intent.getBooleanExtra("IS_INCALL", false);
        callId = intent.getStringExtra("MI");
        serverIp = intent.getStringExtra("SI");
        displayNumber = intent.getStringExtra("DISPLAY_NUMBER");
        displayCtr = intent.getStringExtra("DISPLAY_CTR");
        isVirtual = intent.getIntExtra("IS_VIRTUAL", 2);

        initCallInfo(senderId, isInCall, callId, serverIp);
    }

    /**
     * Uses MODE_NORMAL while Bluetooth A2DP audio is on, and MODE_IN_COMMUNICATION otherwise.
     */
    public void reInitAudioManager() {
        aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (aManager.isBluetoothA2dpOn()) {
            setMode(AudioManager.MODE_NORMAL);
        } else {
            setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Same as above, except that an explicit Bluetooth flag or a wired headset also selects
     * MODE_NORMAL.
     */
    public void reInitAudioManager(boolean isBluetooth) {
        aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isBluetooth) {
            setMode(AudioManager.MODE_NORMAL);
        } else if (aManager.isBluetoothA2dpOn() || aManager.isWiredHeadsetOn()) {
            setMode(AudioManager.MODE_NORMAL);
        } else {
            setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Records the mode even when aManager is null, so audioType always shows the last request.
     */
    public void setMode(int mode) {
        audioType = mode;
        if (aManager != null) {
            aManager.setMode(audioType);
        }
    }

    /**
     * Synchronized on this mapper; onConnectFinish takes the same monitor, so it cannot run its
     * body while this method is still creating callSocket.
     */
    private synchronized void initCallInfo(String senderId, boolean isInCall, String callId, String serverIp) {

        aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone flag and mode must be read before setMode below changes them, or
        // releaseCallInfo would restore the call's own settings.
        savedIsSpeakerPhoneOn = aManager.isSpeakerphoneOn();
        saveAudioMode = aManager.getMode();

        if (aManager.isBluetoothA2dpOn()) {
            setMode(AudioManager.MODE_NORMAL);
        } else {
            setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        // A UUID string is 36 characters; removing its 4 hyphens leaves 32 hex characters, and the
        // first 24 become this call's key.
        UUID uuid = UUID.randomUUID();
        ariaKey = uuid.toString().replace("-", "").substring(0, 24);
        // Clears the flags left by a previous call on this reused mapper.
        isBusyLock = false;
        isCallEnd = false;
        isSpeaker = false;
        aManager.setSpeakerphoneOn(isSpeaker);
        dialStartTime = 0;
        isAcceptCall = false;
        isSendEndData = false;

        // Listens for cellular calls for the whole free call; releaseCallInfo unregisters it with
        // LISTEN_NONE.
        incomingCallListener = new PhoneCallStateListener(context);
        telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        useState = USER_STATE_NORMAL;
        this.senderId = senderId;
        this.isInCall = isInCall;
        this.callId = callId;
        // The field falls back to the first configured address, but the notification intent below
        // still receives the raw, possibly null, argument.
        this.serverIp = serverIp == null ? DefineSocketInfo.SERVER_ADDRESS[0] : serverIp;
        isCall = true;
        CallNotification.cancelCallNotification(context);

        Intent intent = new Intent(context, FreeCalling.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("S", senderId);
        intent.putExtra("IS_INCALL", isInCall);
        intent.putExtra("MI", callId);
        intent.putExtra("SI", serverIp);

        if (displayNumber != null) {
            intent.putExtra("DISPLAY_NUMBER", displayNumber);
        }

        if (displayCtr != null) {
            intent.putExtra("DISPLAY_CTR", displayCtr);
        }

        intent.putExtra("IS_VIRTUAL", isVirtual);
        // The ongoing-call notification reopens FreeCalling with the same extras, and CLEAR_TOP
        // with SINGLE_TOP brings back the existing screen.
        callNoti = new CallNotification(context, "TELINK", "Free Call", intent);

        // Below API level 14 a VoIPHandler is built now; from 14 up, the injected SipProvider
        // reports to onSipStateChangeListener.
        if (Build.VERSION.SDK_INT < 14) {
            initVoipHandler();
        } else {
            sipProvider.setOnSipStateChangeListener(onSipStateChangeListener);
        }

        // Looks up the peer's stored relation and hands it to the screen at once; it may be null
        // for a number that is not yet a friend.
        if (playotoSql != null && senderId != null) {
            fRelationInfo = relationMap.getFRelationInfo(this.senderId);
            if (onFreeCallingListener != null)
                onFreeCallingListener.onFriendInfo(fRelationInfo);
        }

        // Falls back to "KR" when the device reports no location country; the value is sent in
        // 1600/1605.
        curLocation = DeviceInfoUtil.getLocCtr(context);
        if (TextUtils.isEmpty(curLocation)) {
            curLocation = "KR";
        }

        // Drops any link left from an earlier call before opening a new one on port 9082, path
        // "/message", with a 15000 ms value; its events arrive in packetListener.
        if (callSocket != null) {
            callSocket.disconected();
        }
        callSocket = new OVAsyncHttpPacketProcess(context, this.serverIp, 9082, "/message", 15000, true, false, packetListener);

        // Raises the music stream to match the ring volume, scaled to the music range, but never
        // lowers it. Example: ring max 7, music max 14, ring 5 and music 8 give scale 2 and a ring
        // value of 10 > 8, so music is set to 10. With all four values at -1 the maxima are equal
        // and -1 > -1 is false, so nothing changes.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (ringMaxVolumn > musicMaxVolumn) {
            double scale = ringMaxVolumn / musicMaxVolumn;
            int ringScaleVolumn = (int) (ringVolumn / scale);
            if (ringScaleVolumn > musicVolumn) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (ringVolumn / scale), 0);
            }
        } else if (ringMaxVolumn < musicMaxVolumn) {
            double scale = musicMaxVolumn / ringMaxVolumn;
            int ringScaleVolumn = (int) (ringVolumn * scale);
            if (ringScaleVolumn > musicVolumn) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringScaleVolumn, 0);
            }
        } else if (ringVolumn > musicVolumn) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolumn, 0);
        }
    }

    /**
     * Reads the relation map afresh each time instead of returning the cached fRelationInfo.
     */
    public FRelationInfo getFriendInfo() {
        return relationMap.getFRelationInfo(senderId);
    }

    /**
     * Saves the given relation only when none was cached for this call; later calls are ignored.
     */
    public void setFriendInfo(FRelationInfo fRelationInfo) {
        if (this.fRelationInfo == null) {
            playotoSql.getExecuteFRelation().commitFRelationInfo(fRelationInfo, true);
            this.fRelationInfo = fRelationInfo;
        }
    }

    /**
     * Does nothing when no peer id is known.
     */
    public void deleteFriend() {
        if (!TextUtils.isEmpty(senderId)) {
            playotoSql.updateDelete(true, senderId, 2, 1);
        }
    }

    /**
     * Each stop is posted to the Handler, so it runs after any start already queued.
     */
    public void stopSound() {
        callRingStop();
        bellRingStop();
        busyRingStop();
    }

    /**
     * Two-phase. The first call only marks the end and runs callEnd. On API level 14 and up,
     * callEnd comes back here once sipProvider.endCall returns false, or onCallEndListener does;
     * that second entry finds isCallEnd set and does the real cleanup below.
     */
    public void releaseCallInfo() {

        // isCallEnd is also set by callEnd itself, so a call that was already ended goes straight
        // to cleanup.
        if (!isCallEnd) {
            isCallEnd = true;
            callEnd(false, null);
        } else {

            callRingStop();
            bellRingStop();
            busyRingStop();

            // An empty key also stops any late callEnd from sending 1630.
            ariaKey = "";

            if (telephonyMgr != null) {
                telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
            }
            isInsertCallLog = false;
            displayCtr = null;
            displayNumber = null;
            isVirtual = 2;
            isSendEndData = false;
            lastRetCode = 1;
            isCall = false;
            isForceFinish = false;
            isTerminate = false;
            isUnRegist = false;
            fRelationInfo = null;

            mvIp = "";
            mvPort = "";
            mvId = "";
            mvPwd = "";
            curLocation = null;

            isSpeaker = false;
            isMute = false;
            isReadyCall = false;
            isAcceptCall = false;

            callStartTime = 0;
            dialStartTime = 0;
            useState = USER_STATE_NORMAL;

            // Everything below puts the device back the way initCallInfo found it, then clears the
            // saved values so the next call starts fresh.
            isAudioVolumeType = VOLUME_MEDIA;

            if (musicVolumn != -1) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumn, 0);
            }

            // Unmutes the SIP path before the mode changes back.
            setMute(false);
            // With a wired headset plugged in, the speaker stays off whatever it was before the
            // call.
            if (aManager.isWiredHeadsetOn()) {
                aManager.setSpeakerphoneOn(false);
            } else {
                aManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
            }

            // Restores the mode saved in initCallInfo, then resets the saved copy to MODE_NORMAL.
            aManager.setMode(saveAudioMode);
            saveAudioMode = AudioManager.MODE_NORMAL;

            if (musicVolumn != -1) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumn, 0);
            }

            musicVolumn = -1;
            ringVolumn = -1;
            ringMaxVolumn = -1;
            musicMaxVolumn = -1;

            // Closing the link also stops the 1001 polling set up in onConnectFinish.
            if (callSocket != null) {
                callSocket.disconected();
                callSocket = null;
            }

            if (callNoti != null && context != null) {
                CallNotification.cancelCallNotification(context);
                callNoti = null;
            }
        }
    }

    /**
     * Legacy path only: the handler reports to voipListener and starts unmuted and not on hold.
     */
    private void initVoipHandler() {
        voipHandler = new VoIPHandler();
        voipHandler.setListener(voipListener);
        voipHandler.setContext(context);
        voipHandler.initialize();
        voipHandler.setMuteEnabled(false);
        voipHandler.setHoldEnabled(false);
    }

    private MediaPlayer callRingAudio = null;
    private MediaPlayer busyRingAudio = null;
    private MediaPlayer bellRingAudio = null;
    /**
     * Static, so all mappers share the Handler from the latest constructor call.
     */
    private static Handler handler = null;
    /**
     * Set by callRingStop and cleared by callRingStart.
     */
    private boolean isCallRingStop = false;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!isCallRingStop) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callRingAudio != null) {
                            try {
                                callRingAudio = MediaPlayer.create(context, R.raw.bell_1_5s);
                                callRingAudio.setLooping(true);
                            } catch (Exception e) {
                                Log.e("OV_TALK", e.toString(), e);
                            }
                            callRingAudio.setOnCompletionListener(null);
                            callRingAudio.start();
                        }
                    }
                });
            }
        }
    };

    /**
     * Incoming-call alert posted to the Handler. RINGER_MODE_NORMAL plays a looping bell, vibrate
     * mode vibrates, and silent mode gives neither.
     */
    private void bellRingStart() {
        isAudioVolumeType = VOLUME_MEDIA;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The ringer mode is read when the runnable runs, not when it is posted.
                int curMode = am.getRingerMode();
                if (curMode == AudioManager.RINGER_MODE_NORMAL) {
                    try {
                        bellRingAudio = MediaPlayer.create(context, R.raw.bell_1_5s);
                        bellRingAudio.setLooping(true);
                    } catch (Exception e) {
                        Log.e("OV_TALK", e.toString(), e);
                    }
                    bellRingAudio.start();
                } else if (curMode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Wait 50 ms, then seven 1000 ms steps alternating vibrate and pause; repeat
                    // index 0 loops the whole pattern until bellRingStop cancels it.
                    long[] pattern = {50, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
                    vibrator.vibrate(pattern, 0);
                }
            }
        });
    }

    /**
     * Releases the player only if it is still playing; the vibrator is cancelled and dropped
     * either way.
     */
    private void bellRingStop() {
        isAudioVolumeType = VOLUME_CALL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bellRingAudio != null && bellRingAudio.isPlaying()) {
                    bellRingAudio.stop();
                    bellRingAudio.release();
                    bellRingAudio = null;
                }

                if (vibrator != null) {
                    vibrator.cancel();
                    vibrator = null;
                }
            }
        });
    }

    /**
     * Outgoing ringback, looping until callRingStop.
     */
    private void callRingStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callRingAudio = MediaPlayer.create(context, R.raw.bell_2_30s);
                    callRingAudio.setLooping(true);
                } catch (Exception e) {
                    Log.e("OV_TALK", e.toString(), e);
                }
                isCallRingStop = false;
                callRingAudio.start();
            }
        });
    }

    /**
     * The flag is set at once, but the player is stopped only when the posted runnable runs.
     */
    private void callRingStop() {
        isCallRingStop = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callRingAudio != null && callRingAudio.isPlaying()) {
                    callRingAudio.stop();
                    callRingAudio.release();
                    callRingAudio = null;
                }
            }
        });
    }

    /**
     * Busy tone for a callee who is busy or unavailable.
     */
    public void busyRingStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This posts another runnable, so the ringback stops only after the busy tone has
                // started.
                callRingStop();

                try {

                    // An existing busy player is reused and started again rather than recreated.
                    if (busyRingAudio == null) {
                        busyRingAudio = MediaPlayer.create(context, R.raw.dial_busytone);
                        busyRingAudio.setLooping(true);
                    }
                } catch (Exception e) {
                    Log.e("OV_TALK", e.toString(), e);
                }

                busyRingAudio.start();
            }
        });
    }

    /**
     * Like the other stops, it releases the player only while it is playing.
     */
    private void busyRingStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (busyRingAudio != null && busyRingAudio.isPlaying()) {
                    busyRingAudio.stop();
                    busyRingAudio.release();
                    busyRingAudio = null;
                }
            }
        });
    }

    /**
     * Legacy (below API level 14) VoIPHandler events. They follow the server exchange: register,
     * send 1615 or 1625, then dial or accept, answer, hang up and complete.
     */
    private VoIPListener voipListener = new VoIPListener() {

        @Override
        public void voIPListenerUnRegistered() {
            Log.i("OV_TALK", "voIPListenerUnRegistered");
            // isTerminate makes sure destory runs at most once per call.
            if (voipHandler != null && !isTerminate) {
                isTerminate = true;
                voipHandler.destory();
            }
        }

        @Override
        public void voIPListenerRegistering() {
            Log.i("OV_TALK", "voIPListenerRegistering");
        }

        @Override
        public void voIPListenerRegistered() {
            Log.i("OV_TALK", "voIPListenerRegistered");

            // If the call already ended, or the link never reached WAIT, a late registration is
            // hung up instead of used.
            if (useState >= USER_STATE_END || useState == USER_STATE_NORMAL) {
                mvoipHangup();
            } else {
                // Tells the server the media leg is ready: 1625 for an incoming call, 1615 for an
                // outgoing one.
                useState = USER_STATE_REGIST_COMPLETE;
                SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String sessionId = spf.getString("SESSION_ID", "");

                if (isInCall) {

                    String sendData = TalkNewMakePacket.make1625(sessionId, callId);
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (callSocket != null && sendData != null) {
                        callSocket.sendPacket("1625", 0, sessionId, sendData.getBytes(), "telink2");
                    }
                } else {

                    String sendData = TalkNewMakePacket.make1615(sessionId, callId);
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (callSocket != null && sendData != null) {
                        callSocket.sendPacket("1615", 0, sessionId, sendData.getBytes(), "telink2");
                    }
                }
            }
        }

        @Override
        public void voIPListenerRegisterError(String errorMessage) {
            Log.i("OV_TALK", "voIPListenerRegisterError");
            // Registration failures end the call only before registration completed; later ones
            // are ignored.
            if (useState < USER_STATE_REGIST_COMPLETE) {
                callEnd(true, null);
            }
        }

        @Override
        public void voIPListenerNotRegistered() {
            Log.i("OV_TALK", "voIPListenerNotRegistered");
            if (useState < USER_STATE_REGIST_COMPLETE) {
                callEnd(true, null);
            }
        }

        @Override
        public void voIPListenerMissCatchCall(String callerNumber, String calleeNumber) {
            Log.i("OV_TALK", "voIPListenerMissCatchCall");
        }

        @Override
        public void voIPListenerIncoming(String callerNumber, String calleeNumber) {
            Log.i("OV_TALK", "voIPListenerIncoming");
            // Accepts at once; the call ends only if accept fails and the state is neither
            // REGIST_COMPLETE nor CALL_START.
            if (voipHandler != null) {
                VoIPDefine.Error error = voipHandler.accept();
                if (error != VoIPDefine.Error.NORMAL
                        && useState != USER_STATE_REGIST_COMPLETE
                        && useState != USER_STATE_CALL_START) {
                    callEnd(true, null);
                }
            }
        }

        @Override
        public void voIPListenerHangup() {
            Log.i("OV_TALK", "voIPListenerHangup");
            callEnd(true, null);
        }

        @Override
        public void voIPListenerFailDialing() {
            Log.i("OV_TALK", "voIPListenerFailDialing");
            callEnd(true, null);
        }

        @Override
        public void voIPListenerDialing() {
            Log.i("OV_TALK", "voIPListenerDialing");
        }

        // Last legacy event: cleans up, closes the screen and drops the handler, so a later call
        // builds a new one.
        @Override
        public void voIPListenerComplete() {
            Log.i("OV_TALK", "voIPListenerComplete");
            releaseCallInfo();
            if (onFreeCallingListener != null) {
                onFreeCallingListener.onFinishActivity();
            }
            voipHandler = null;
        }

        @Override
        public void voIPListenerCallError(String errorMessage) {
            Log.i("OV_TALK", "voIPListenerCallError");

            callEnd(true, null);
        }

        // The answer moment: ringing stops, start time is recorded and the state becomes
        // CALL_START.
        @Override
        public void voIPListenerAnswered() {
            Log.i("OV_TALK", "voIPListenerAnswered");
            callRingStop();
            bellRingStop();

            isReadyCall = true;
            if (onFreeCallingListener != null) {
                onFreeCallingListener.onCallAnswered();
            }
            Log.i("OV_TALK", "isSpeaker : " + isSpeaker);

            // Mute chosen before answering is applied now, because setMute() does not touch the
            // handler until isReadyCall is set.
            if (isMute) {
                voipHandler.setMuteEnabled(isMute);
            }

            useState = USER_STATE_CALL_START;
            callStartTime = System.currentTimeMillis();
        }
    };

    /**
     * On API level 14 and up a missing SipProvider reports 0, which callEnd treats as never
     * answered.
     */
    public long getCallStartTime() {
        if (Build.VERSION.SDK_INT >= 14) {
            if (sipProvider != null) {
                return callStartTime;
            } else {
                return 0;
            }
        } else {
            return callStartTime;
        }
    }

    /**
     * Sets an explicit mute state. On the legacy path with no handler yet, the stored flag is left
     * unchanged and the argument is just returned.
     */
    public boolean setMute(boolean isMute) {
        if (Build.VERSION.SDK_INT >= 14) {
            this.isMute = isMute;
            if (sipProvider != null) {
                sipProvider.setMute(isMute);
            }
            return this.isMute;

        } else {

            // No handler yet, so nothing is applied and the old flag is kept.
            if (voipHandler == null) {
                return isMute;
            }
            this.isMute = isMute;
            voipHandler.setMuteEnabled(isMute);
            return isMute;
        }
    }

    /**
     * Toggles mute and returns the new state. The legacy path records the toggle before the call
     * is ready and applies it only once isReadyCall is set.
     */
    public boolean setMute() {
        if (Build.VERSION.SDK_INT >= 14) {
            this.isMute = this.isMute ? false : true;
            if (sipProvider != null) {
                sipProvider.setMute(this.isMute);
            }
            return this.isMute;

        } else {

            isMute = isMute ? false : true;
            if (isReadyCall) {
                voipHandler.setMuteEnabled(isMute);
            }
            return isMute;
        }
    }

    /**
     * Resyncs the flag from the device, so changes made elsewhere are picked up.
     */
    public boolean getSpeaker() {
        if (aManager != null) {
            isSpeaker = aManager.isSpeakerphoneOn();
        }
        return isSpeaker;
    }

    /**
     * The flag toggles even with a wired headset in, but the device speaker is only switched when
     * none is plugged in.
     */
    public boolean setSpeaker() {
        isSpeaker = isSpeaker ? false : true;

        if (aManager != null && !aManager.isWiredHeadsetOn()) {
            aManager.setSpeakerphoneOn(isSpeaker);
        }
        return isSpeaker;
    }

    public void setSpeakerFalse() {
        if (aManager != null && !aManager.isWiredHeadsetOn()) {
            aManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Same as the toggle, but with an explicit value.
     */
    public boolean setSpeaker(boolean isSpeaker) {
        this.isSpeaker = isSpeaker;

        if (aManager != null && !aManager.isWiredHeadsetOn()) {
            aManager.setSpeakerphoneOn(isSpeaker);
        }

        return isSpeaker;
    }

    /**
     * Ends a call as busy. On API level 14 and up it sends 1630 once and ends the SIP call, but it
     * does not log or release here; onCallEndListener then sees isBusyLock and skips its release
     * and finish. Below 14 it is a plain callEnd.
     */
    public void busyEnd(boolean isServerAlert, String endType) {
        Log.i("OV_TALK", "useState :: " + useState);

        if (Build.VERSION.SDK_INT >= 14) {
            isBusyLock = true;
            // isSendEndData keeps 1630 to at most one send per call, shared with callEnd.
            if (isServerAlert && !isSendEndData) {
                if (!TextUtils.isEmpty(ariaKey)) {
                    isSendEndData = true;

                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String sessionId = spf.getString("SESSION_ID", "");
                    String sendData = TalkNewMakePacket.make1630(sessionId, callId, endType);
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (sendData != null) {
                        callSocket.sendPacket("1630", 0, sessionId, sendData.getBytes(), "telink2");
                    }
                }
            }

            if (sipProvider != null) {
                sipProvider.endCall();
            }

        } else {
            // The legacy path has no busy-specific handling.
            callEnd(isServerAlert, endType);
        }
    }

    /**
     * Main end path, run under the write lock. It writes the call log once, sends 1630 once when
     * isServerAlert is true, then tears down the media leg for the running API level. Exceptions
     * are swallowed, and finally always unlocks.
     */
    public void callEnd(boolean isServerAlert, String endType) {
        try {
            writeLock.lock();
            isCallEnd = true;

            // isInsertCallLog guards the log, so repeated ends add one entry; releaseCallInfo
            // clears it for the next call.
            if (!isInsertCallLog) {
                isInsertCallLog = true;
                SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String callerId = "";
                // Duration in whole seconds since answer. If the call was never answered the value
                // is meaningless, but it is then replaced by "" below.
                String callTime = StringUtil.getSecondToFormatString((int) ((System.currentTimeMillis() - getCallStartTime()) / 1000));

                if (isInCall) {
                    callerId = senderId;
                    // An incoming call that was never answered also posts a missed-call
                    // notification.
                    if (getCallStartTime() <= 0) {
                        new MissedCallNotification(context, R.drawable.blog_ico_freecall, playotoSql, 331331, senderId, "TELINK", context.getString(R.string.callhistory_missed_call), false, relationMap);
                    }
                } else {
                    callerId = spf.getString("USER_ID_TELINK2", "");
                }

                // Log type 8 is an answered call with its duration, and 9 is an unanswered one
                // with an empty duration; nothing is logged without a call id.
                if (callId != null)
                    PushMessageWapper.insertCallLog(context, callId, callerId, senderId, playotoSql, getCallStartTime() > 0 ? 8 : 9, getCallStartTime() > 0 ? callTime : "", relationMap, globalSql);
            }

            // Only ends this side starts pass isServerAlert=true; ends caused by server replies
            // pass false, so the server is not told again.
            if (isServerAlert && !isSendEndData) {
                if (!TextUtils.isEmpty(ariaKey)) {
                    isSendEndData = true;

                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String sessionId = spf.getString("SESSION_ID", "");
                    String sendData = TalkNewMakePacket.make1630(sessionId, callId, endType);
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (sendData != null) {
                        callSocket.sendPacket("1630", 0, sessionId, sendData.getBytes(), "telink2");
                    }
                }
            }

            // On API level 14 and up the sounds stop here. If endCall returns false, the SIP layer
            // has no call to end, so cleanup and closing happen right away.
            if (Build.VERSION.SDK_INT >= 14) {
                callRingStop();
                bellRingStop();
                busyRingStop();

                if (sipProvider != null) {
                    // When endCall returns true, nothing is released here; onCallEndListener does
                    // that when it fires.
                    if (!sipProvider.endCall()) {
                        if (onFreeCallingListener != null) {
                            releaseCallInfo();
                            onFreeCallingListener.onFinishActivity();
                        } else {
                            releaseCallInfo();
                        }
                    }
                }

            } else {
                // Legacy teardown depends on state: before registration the handler is destroyed,
                // a registered or live call is hung up, and later states unregister.
                if (useState <= USER_STATE_WAIT) {
                    useState = USER_STATE_END_WAIT;

                    if (voipHandler != null && !isTerminate) {
                        isTerminate = true;
                        voipHandler.destory();
                    }
                } else if (useState == USER_STATE_REGIST_COMPLETE || useState == USER_STATE_CALL_START) {
                    // mvoipHangup moves the state to END_WAIT, so a second callEnd unregisters.
                    mvoipHangup();
                } else if (useState == USER_STATE_END_WAIT) {
                    mvoipUnRegist();
                } else if (useState == USER_STATE_BUSY) {
                    // A busy call skips hang-up and destroys the handler directly.
                    if (voipHandler != null && !isTerminate) {
                        isTerminate = true;
                        voipHandler.destory();
                    }
                } else {
                    mvoipUnRegist();
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Legacy unregister. isUnRegist and isTerminate keep it to one attempt, and a result other
     * than 1 destroys the handler straight away.
     */
    public void mvoipUnRegist() {
        callRingStop();
        bellRingStop();
        busyRingStop();
        if (voipHandler != null) {

            isSpeaker = false;
            aManager.setSpeakerphoneOn(isSpeaker);

            // Turns the speaker off first so the next call does not start on it.
            if (voipHandler != null && !isUnRegist && !isTerminate) {
                isUnRegist = true;
                VoIPDefine.Error registError = voipHandler.unRegist();
                if (registError.value() != 1) {
                    isTerminate = true;
                    voipHandler.destory();
                }
            }
        }
    }

    /**
     * Legacy hang-up, run once: the END_WAIT check makes a repeat call a no-op. A hang-up result
     * other than 1 destroys the handler directly.
     */
    public void mvoipHangup() {
        callRingStop();
        busyRingStop();
        // The ringback and busy tone stop each time, but only the first call hangs up and reports
        // the state.
        if (useState != USER_STATE_END_WAIT) {
            useState = USER_STATE_END_WAIT;

            if (!isTerminate) {
                VoIPDefine.Error hangUperror = voipHandler.hangup();
                if (hangUperror.value() != 1) {
                    isTerminate = true;
                    voipHandler.destory();
                }
            }
            if (onFreeCallingListener != null) {
                onFreeCallingListener.onUserSateChange(useState);
            }

        }
    }

    /**
     * User answer button for an incoming call.
     */
    public void acceptCall() {
        isAcceptCall = true;
        mvoipRegist();
    }

    /**
     * Two-step accept. The first call only sets isReadyCall and sends 1645. A later call, made
     * once the media leg is ready, registers on the legacy path or accepts the SIP call.
     */
    public void mvoipRegist() {

        try {
            writeLock.lock();
            if (isReadyCall) {
                // A missing or non-numeric mvPort leaves port 0.
                int port = 0;
                try {
                    port = Integer.parseInt(mvPort);
                } catch (Exception e) {
                }

                if (Build.VERSION.SDK_INT < 14) {
                    voipHandler.setAccountConfig(mvId, mvPwd, mvIp, port, callId, 0, true);
                    voipHandler.regist();
                } else {
                    sipProvider.accept(false);
                }

            } else {
                // Sends 1645 only while the link is connected; isReadyCall stays set even if
                // nothing was sent.
                isReadyCall = true;
                SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String sessionId = spf.getString("SESSION_ID", "");
                String sendData = TalkNewMakePacket.make1645(sessionId, senderId);
                sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                if (callSocket != null && callSocket.isConnect() && sendData != null) {
                    callSocket.sendPacket("1645", 0, sessionId, sendData.getBytes(), "telink2");
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Set by whichever of the user accept or the media registration comes first; the second one
     * then finishes the accept.
     */
    private boolean isReadyCall = false;
    private PhoneCallStateListener incomingCallListener = null;
    private TelephonyManager telephonyMgr = null;
    /**
     * Set by busyEnd so the next onCallEndListener skips its release and finish once.
     */
    private boolean isBusyLock = false;
    /**
     * Legacy guards so destory and unRegist run at most once per call; releaseCallInfo clears
     * both.
     */
    private boolean isTerminate = false;
    private boolean isUnRegist = false;

    /**
     * SIP events from API level 14 and up. Registration triggers 1615 or 1625, call start marks
     * the answer, and call end does the final release.
     */
    private SipProvider.OnSipStateChangeListener onSipStateChangeListener = new SipProvider.OnSipStateChangeListener() {
        @Override
        public void onConnectSuccessListener() {

        }

        // For an incoming call, a user who already accepted is connected now; otherwise
        // isReadyCall is set so acceptCall connects later.
        @Override
        public void onRegistSuccessListener() {
            useState = USER_STATE_REGIST_COMPLETE;
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            String sessionId = spf.getString("SESSION_ID", "");

            if (isInCall) {
                // Either order gives one accept: user accept and then registration, or
                // registration and then user accept.
                if (isReadyCall) {
                    sipProvider.accept(false);
                } else {
                    isReadyCall = true;
                }

                String sendData = TalkNewMakePacket.make1625(sessionId, callId);
                sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                if (callSocket != null && sendData != null) {
                    callSocket.sendPacket("1625", 0, sessionId, sendData.getBytes(), "telink2");
                }
            } else {
                String sendData = TalkNewMakePacket.make1615(sessionId, callId);
                sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                if (callSocket != null && sendData != null) {
                    callSocket.sendPacket("1615", 0, sessionId, sendData.getBytes(), "telink2");
                }
            }

        }

        @Override
        public void onRingStartListener() {

        }

        @Override
        public void onRingEndListener() {

        }

        // Same bookkeeping as voIPListenerAnswered on the legacy path.
        @Override
        public void onCallStartListener() {
            callRingStop();
            bellRingStop();

            callStartTime = System.currentTimeMillis();
            useState = USER_STATE_CALL_START;

            if (onFreeCallingListener != null) {
                onFreeCallingListener.onCallAnswered();
            }
        }

        // Marks the end as started, so useState is END_WAIT before the end callback arrives.
        @Override
        public void onCallEndStartListener() {
            useState = USER_STATE_END_WAIT;
        }

        // A busyEnd suppresses one release and finish; the flag is cleared afterwards either way.
        @Override
        public void onCallEndListener() {
            if (!isBusyLock) {
                isBusyLock = false;
                releaseCallInfo();

                if (onFreeCallingListener != null) {
                    onFreeCallingListener.onFinishActivity();
                }
            }

            isBusyLock = false;

        }
    };

    /**
     * Rejects any incoming cellular call while a free call runs, using reflection on
     * TelephonyManager's internal telephony object; any failure is ignored and the free call goes
     * on.
     */
    public class PhoneCallStateListener extends PhoneStateListener {
        private Context context;

        public PhoneCallStateListener(Context context) {
            this.context = context;
        }

        /**
         * Only CALL_STATE_RINGING is acted on; other states just reach the base class.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
                        telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
                        telephonyService.getClass().getMethod("endCall").invoke(telephonyService); // Reject the incoming cellular call during a free call

                    } catch (Exception e) {

                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Events from the call server link. Network failures end the call only before it is answered,
     * and data is passed to processPacket.
     */
    private OVPacketListener packetListener = new OVPacketListener() {
        @Override
        public void onSocketException() {

            // After the call is answered, a failing link is ignored and the media leg carries on.
            if (isCall && useState < USER_STATE_CALL_START) {
                useState = USER_STATE_NETWORK_ERROR;
                if (callSocket != null) {
                    callSocket.disconected();
                }

                if (onFreeCallingListener != null) {
                    onFreeCallingListener.onUserSateChange(useState);
                }

                callEnd(false, null);
            }
        }

        @Override
        public void onSendFail(String packetNum, int packetSeq) {

            // A failed 1001 poll is ignored; any other failed send before answer ends the call.
            if (!packetNum.equals("1001")) {
                if (isCall && useState < USER_STATE_CALL_START) {
                    useState = USER_STATE_NETWORK_ERROR;
                    if (callSocket != null) {
                        callSocket.disconected();
                    }
                    if (onFreeCallingListener != null) {
                        onFreeCallingListener.onUserSateChange(useState);
                    }

                    callEnd(false, null);
                }
            }

        }

        // Runs on the link's thread, not the Handler thread.
        @Override
        public void onDataRead(String packetNum, int packetSeq, String packetBody) {
            processPacket(packetNum, packetSeq, packetBody);
        }

        @Override
        public void onConnectFinish() {
            // runs on the link's thread, maybe before initCallInfo has set callSocket: wait for it
            synchronized (FreeCallingMapper.this) {
            }
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            String sessionId = spf.getString("SESSION_ID", "");

            // Polls with packet 1001 every 5000 ms; processPacket ignores the poll replies.
            if (callSocket != null) {
                callSocket.setPollingData("1001", 1001, sessionId, "".getBytes(), (5 * 1000), "telink2");
            }

            // Only the first connect sends the call request, moving NORMAL to WAIT; reconnects
            // after that only restart polling.
            if (useState == USER_STATE_NORMAL) {
                useState = USER_STATE_WAIT;

                TelephonyManager tmpManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String subCtr = DeviceInfoUtil.getSubCtr(context, tmpManager);
                String subMno = DeviceInfoUtil.getSubMno(tmpManager);
                String locMno = DeviceInfoUtil.getLocMno(tmpManager);

                // An incoming call answers the push with 1605 and its call id; an outgoing call
                // starts with 1600 and the callee id. Both carry location, maker, network, SIM and
                // app version data.
                if (isInCall) {
                    dialStartTime = System.currentTimeMillis();
                    String md = Build.MANUFACTURER;
                    if (md != null) {
                        md = md.toLowerCase();
                    } else {
                        md = "";
                    }

                    // The maker name is lowercased, and an empty string is used when
                    // Build.MANUFACTURER is null.
                    String sendData = TalkNewMakePacket.make1605(sessionId, callId, "1", curLocation, md, DeviceInfoUtil.getNetWorkState(context), subCtr, subMno, locMno, DeviceInfoUtil.getAppVersion(context));
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (sendData != null) {
                        callSocket.sendPacket("1605", 0, sessionId, sendData.getBytes(), "telink2");
                    }

                } else {
                    dialStartTime = System.currentTimeMillis();
                    String md = Build.MANUFACTURER;
                    if (md != null) {
                        md = md.toLowerCase();
                    } else {
                        md = "";
                    }
                    String sendData = TalkNewMakePacket.make1600(sessionId, senderId, curLocation, md, DeviceInfoUtil.getNetWorkState(context), subCtr, subMno, locMno, DeviceInfoUtil.getAppVersion(context));
                    sendData = RSAUtil.getRSAEncryptData(spf, ariaKey, sendData);

                    if (sendData != null) {
                        callSocket.sendPacket("1600", 0, sessionId, sendData.getBytes(), "telink2");
                    }
                }
            }
        }
    };

    /**
     * Routes one server message by number. Replies to this client's requests are decrypted with
     * the per-call key, and server pushes 1610/1620/1635/1640 with the fixed client key. Null
     * bodies are dropped, and any exception, such as a parse of a non-numeric port, is logged and
     * ends handling of that message.
     */
    private void processPacket(String packetNum, int packetSeq, String packetBody) {
        if (packetBody != null) {
            try {
                if (!packetNum.equals("1001")) {
                    if (packetNum.equals("1610") || packetNum.equals("1620") || packetNum.equals("1635") || packetNum.equals("1640")) {
                        ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
                        aria.decryptString(packetBody.trim());
                    } else {
                        ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                        aria.decryptString(packetBody.trim());
                    }
                }

                // Reply to the accept notice; only a negative code is reported.
                if ("1645".equals(packetNum)) {
                    TalkNewParseBase parser = new TalkNewParseBase();

                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);
                    if (parser.parse(packetBody)) {
                        if (parser.retCode < 0) {
                            lastRetCode = parser.retCode;
                            if (onFreeCallingListener != null) {
                                onFreeCallingListener.onErrorCode(lastRetCode);
                            }
                        }
                    }
                } else if ("1600".equals(packetNum)) {

                    // Reply to the outgoing request, used only while still in WAIT. Success starts
                    // ringback and takes the server's call id, -526 still rings, and other codes
                    // are reported. An unparsable body closes the screen.
                    TalkNewParse1600 parser = new TalkNewParse1600();
                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {
                        if (playotoSql != null && useState == USER_STATE_WAIT) {
                            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);

                            if (parser.retCode > 0) {
                                callRingStart();
                                callId = parser.msgId;
                                // For a call started with no peer id, the receiver id from the
                                // reply becomes the peer.
                                if (TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(parser.receiverId)) {
                                    senderId = parser.receiverId;
                                    fRelationInfo = relationMap.getFRelationInfo(senderId);

                                    if (fRelationInfo != null && onFreeCallingListener != null) {
                                        onFreeCallingListener.onFriendInfo(fRelationInfo);
                                    }
                                }
                            } else if (parser.retCode == -526L) {
                                callRingStart();
                            } else {
                                lastRetCode = parser.retCode;
                                if (onFreeCallingListener != null) {
                                    onFreeCallingListener.onErrorCode(lastRetCode);
                                }
                            }
                        }
                    } else {
                        if (onFreeCallingListener != null) {
                            onFreeCallingListener.onFinishActivity();
                        }
                    }
                } else if ("1605".equals(packetNum)) {
                    TalkNewParseBase parser = new TalkNewParseBase();
                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());

                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    // Reply to 1605 for an incoming call. On success the speaker turns on and the
                    // bell starts, unless the call was already released back to NORMAL.
                    if (parser.parse(packetBody)) {
                        if (parser.retCode > 0) {
                            if (useState != USER_STATE_NORMAL) {

                                if (aManager != null) {
                                    aManager.setSpeakerphoneOn(true);
                                }

                                bellRingStart();

                                if (onFreeCallingListener != null) {
                                    onFreeCallingListener.onBellStart();
                                }
                            }
                        } else {
                            lastRetCode = parser.retCode;
                            if (onFreeCallingListener != null) {
                                onFreeCallingListener.onErrorCode(lastRetCode);
                            }
                        }
                    }
                } else if ("1640".equals(packetNum)) {
                    // Server push with the callee's media id: the outgoing side dials it. A failed
                    // dial or a parse failure ends the call with 1630.
                    TalkNewParse1640 parser = new TalkNewParse1640();
                    ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);

                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {

                        // API level 14 and up dials through SipProvider; the legacy path dials
                        // only when a handler exists.
                        if (Build.VERSION.SDK_INT >= 14 && sipProvider != null) {
                            sipProvider.dial(parser.mvId);
                        } else {
                            if (voipHandler != null) {
                                Log.i("OV_TALK", "mvid :: " + parser.mvId);
                                VoIPDefine.Error error = voipHandler.dial(parser.mvId);
                                if (error != VoIPDefine.Error.NORMAL) {
                                    callEnd(true, null);
                                }
                            }
                        }
                    } else {
                        callEnd(true, null);
                    }
                } else if ("1610".equals(packetNum)) {
                    // Media account push for an outgoing call, used only in WAIT. Its values are
                    // stored and registered; the register event then sends 1615. -529 means the
                    // callee is busy.
                    TalkNewParse1610_1620 parser = new TalkNewParse1610_1620();
                    ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {

                        if (parser.retCode > 0) {
                            if (useState == USER_STATE_WAIT) {
                                mvIp = parser.mvIp;
                                mvPort = parser.mvPort;
                                mvId = parser.mvId;
                                mvPwd = parser.mvPwd;
                                hdCodec = parser.hdCodec;
                                sdCodec = parser.sdCodec;
                                echoCancel = parser.echoCancel;
                                rxGain = parser.rxGain;
                                txGain = parser.txGain;
                                sampleRate = parser.sampleRate;
                                audioDriver = parser.audioDriver;
                                audioSource = parser.audioSource;
                                audioManager = parser.audioManager;
                                stunServer = parser.stunServer;
                                isTls = parser.isTls;

                                // Legacy setup order: audio settings, library load, then codec and
                                // account, then regist. A failed load or an empty SD codec ends
                                // the call.
                                if (Build.VERSION.SDK_INT < 14) {
                                    voipHandler.setAudioSource(sampleRate, audioDriver, audioSource, audioManager, echoCancel, rxGain, txGain);

                                    VoIPDefine.Error error = voipHandler.loadLibrary();
                                    if (error != VoIPDefine.Error.NORMAL) {
                                        callEnd(true, null);
                                    } else {
                                        if (!TextUtils.isEmpty(sdCodec)) {
                                            voipHandler.setCodecConfig(VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec));
                                            voipHandler.setAccountConfig(parser.mvId, parser.mvPwd, parser.mvIp, Integer.parseInt(parser.mvPort), parser.msgId, DeviceInfoUtil.getNetWorkStateForMvoIp(context), true);
                                            voipHandler.regist();
                                        } else {
                                            callEnd(true, null);
                                        }
                                    }
                                } else {
                                    // A non-numeric mvPort throws here and is caught at the
                                    // bottom, so no registration happens.
                                    sipProvider.setSipAccountInfo(mvId, mvId, mvPwd, 200, parser.mvIp, Integer.parseInt(mvPort), Integer.parseInt(mvPort), parser.mvId, -1, stunServer, parser.msgId, onSipStateChangeListener, isTls, "N");
                                    sipProvider.mvoipRegist(false);
                                }
                            }
                        } else if (parser.retCode == -529L) {

                            // Busy callee: busy tone and message only, and the call stays up until
                            // ended elsewhere.
                            busyRingStart();

                            if (onFreeCallingListener != null) {
                                onFreeCallingListener.onReceiverBusy(context.getString(R.string.exception_user_busy));
                            }
                        } else {
                            lastRetCode = parser.retCode;
                            if (onFreeCallingListener != null) {
                                onFreeCallingListener.onErrorCode(lastRetCode);
                            }
                        }
                    }
                } else if ("1615".equals(packetNum)) {
                    // Reply to 1615; only a negative code is reported.
                    TalkNewParseBase parser = new TalkNewParseBase();

                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {
                        if (parser.retCode < 0) {
                            lastRetCode = parser.retCode;
                            if (onFreeCallingListener != null) {
                                onFreeCallingListener.onErrorCode(lastRetCode);
                            }
                        }
                    }
                } else if ("1620".equals(packetNum)) {
                    // Media account push for an incoming call. A call already back in NORMAL is
                    // ended, and any non-positive code ends it too.
                    TalkNewParse1610_1620 parser = new TalkNewParse1610_1620();
                    ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {
                        if (parser.retCode > 0) {
                            // NORMAL here means the link never completed its first request, or the
                            // call was already released.
                            if (useState == USER_STATE_NORMAL) {
                                callEnd(false, null);
                            } else {
                                mvIp = parser.mvIp;
                                mvPort = parser.mvPort;
                                mvId = parser.mvId;
                                mvPwd = parser.mvPwd;
                                hdCodec = parser.hdCodec;
                                sdCodec = parser.sdCodec;
                                echoCancel = parser.echoCancel;
                                rxGain = parser.rxGain;
                                txGain = parser.txGain;
                                sampleRate = parser.sampleRate;
                                audioDriver = parser.audioDriver;
                                audioSource = parser.audioSource;
                                audioManager = parser.audioManager;
                                stunServer = parser.stunServer;
                                isTls = parser.isTls;

                                // On the legacy path, mvoipRegist registers straight away if the
                                // user already accepted; otherwise it only sends 1645.
                                if (Build.VERSION.SDK_INT < 14) {
                                    voipHandler.setAudioSource(sampleRate, audioDriver, audioSource, audioManager, echoCancel, rxGain, txGain);

                                    VoIPDefine.Error error = voipHandler.loadLibrary();
                                    if (error != VoIPDefine.Error.NORMAL) {
                                        callEnd(true, null);
                                    } else {
                                        if (!TextUtils.isEmpty(sdCodec)) {
                                            voipHandler.setCodecConfig(VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec));
                                            mvoipRegist();
                                        } else {
                                            callEnd(false, null);
                                        }
                                    }
                                } else {

                                    // A missing or non-numeric port becomes 0 here instead of
                                    // throwing.
                                    int port = 0;
                                    try {
                                        port = Integer.parseInt(mvPort);
                                    } catch (Exception e) {
                                    }
                                    sipProvider.setSipAccountInfo(mvId, mvId, mvPwd, 200, mvIp, port, port, "", -1, stunServer, parser.msgId, onSipStateChangeListener, isTls, "N");
                                    // INCOMMING_WAIT is passed only when the user already
                                    // accepted, so registration can connect; otherwise the SIP
                                    // layer gets null.
                                    if (isReadyCall) {
                                        sipProvider.inboundCall(SipProvider.SipState.INCOMMING_WAIT);
                                    } else {
                                        sipProvider.inboundCall(null);
                                    }
                                }
                            }
                        } else {
                            callEnd(false, null);
                        }
                    }
                } else if ("1625".equals(packetNum)) {
                    // Reply to 1625. A code below 1 or an unparsable body ends the call: by
                    // hang-up on the legacy path, or by callEnd from API level 14 up.
                    TalkNewParseBase parser = new TalkNewParseBase();

                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {
                        if (parser.retCode < 1) {
                            if (Build.VERSION.SDK_INT < 14) {
                                mvoipHangup();
                            } else {
                                callEnd(false, null);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < 14) {
                            mvoipHangup();
                        } else {
                            callEnd(false, null);
                        }
                    }
                } else if ("1630".equals(packetNum)) {
                    // Reply to the end notice; a code below 1 or an unparsable body finishes the
                    // local end.
                    TalkNewParseBase parser = new TalkNewParseBase();

                    ARIACipher aria = new ARIACipher(ariaKey.getBytes());
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    if (parser.parse(packetBody)) {
                        if (parser.retCode < 1) {
                            callEnd(false, null);
                        }
                    } else {
                        callEnd(false, null);
                    }
                } else if ("1635".equals(packetNum)) {
                    // Server end notice. With no end type, or an unparsable body, it ends the call
                    // whose id matches. With an end type, an outgoing call that is not yet
                    // answered plays the busy tone instead.
                    TalkNewParse1635 parser = new TalkNewParse1635();
                    ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
                    packetBody = aria.decryptString(packetBody.trim());
                    Log.i("TTTTTT", "packetNum :: " + packetNum);

                    boolean isUseEnd = false;
                    if (parser.parse(packetBody)) {
                        if (parser.endType != null) {
                            isUseEnd = true;
                        }
                    }

                    // The id check and callEnd run under the write lock, so they cannot interleave
                    // with another end or accept.
                    if (!isUseEnd) {
                        try {
                            writeLock.lock();
                            if (parser.msgId != null) {
                                if (parser.msgId.equals(callId)) {
                                    callEnd(false, null);
                                }
                            }
                        } finally {
                            writeLock.unlock();
                        }
                    } else {
                        if (parser.msgId != null) {
                            if (parser.msgId.equals(callId) && !isInCall && onFreeCallingListener != null) {
                                // Shown only before answer; a live call is left as it is when an
                                // end type arrives.
                                if (useState < USER_STATE_CALL_START) {
                                    busyRingStart();
                                    onFreeCallingListener.onReceiverBusy(context.getString(R.string.call_user_not_unavailable));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while decrypting, parsing or acting on a message is only logged, and
                // the call state is left as it is.
                Log.e("OV_TALK", e.toString(), e);
            }
        }
    }
}
