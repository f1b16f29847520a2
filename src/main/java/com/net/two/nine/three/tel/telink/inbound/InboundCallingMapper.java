/*
 * Drives one inbound VoIP call from ringing to teardown. initCallInfo stores the server and audio
 * settings, saves the audio mode and speaker state, starts the ring or vibration, ends any
 * cellular call that rings meanwhile and, on API 14 and later, hands the account to SipProvider;
 * on older devices startRegist builds a VoIPHandler and registers instead. The SIP callbacks and
 * the VoIPListener callbacks move useState through the USER_STATE_ values, send the 1830 packet
 * once the user has answered and registration is done, and report to OnInboundCallingListener.
 * callEnd sends the 1840 packet once per call and tears down whichever stack is active, and
 * releaseCallInfo restores audio and clears the call fields.
 */
package com.net.two.nine.three.tel.telink.inbound;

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

import com.android.internal.telephony.ITelephony;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.noti.InboundCallNotification;
import com.net.two.nine.three.tel.telink.utils.push.PushMessageWapper;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.mvoip.VoIPDefine;
import com.calvivia.android.mvoip.VoIPHandler;
import com.calvivia.android.mvoip.VoIPListener;
import com.calvivia.android.sip.SipProvider;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.lang.reflect.Method;

public class InboundCallingMapper
{
    private static final String AUTH_SERVER_URL = "http://api1.voice-gateway.example:9080/message";
    private RelationMap relationMap;
    private PlayOTOSQLiteExecute playotoSql;
    private GlobalSQLiteExecute globalSql;
    private CountryUtil countryUtil;
    private Handler handler;
    /**
     * The states are ordered so that callEnd and the listeners can compare them with < and >=; for
     * example, any state below USER_STATE_REGIST_COMPLETE counts as not yet registered.
     */
    public static final int USER_STATE_NORMAL = -1;
    public static final int USER_STATE_REGIST_WAIT = 0;
    public static final int USER_STATE_REGIST_COMPLETE = 1;
    public static final int USER_STATE_CALL_START = 2;
    public static final int USER_STATE_END = 3;
    public static final int USER_STATE_END_WAIT = 4;
    /**
     * isAudioVolumeType holds VOLUME_MEDIA only between bellRingStart and bellRingStop, and
     * VOLUME_CALL at all other times.
     */
    public static final int VOLUME_MEDIA = 1;
    public static final int VOLUME_CALL = 2;
    private OnInboundCallingListener onInboundCallingListener = null;
    /**
     * True from initCallInfo until releaseCallInfo.
     */
    public boolean isCall = false;
    public boolean isForceFinish = false;
    private PhoneCallStateListener incomingCallListener;// 폰상태 리스너
    private TelephonyManager telephonyMgr;// 폰상태 메세지
    private Vibrator vibrator = null;
    /**
     * Written by initCallInfo, startRegist, both listener objects, callEnd and mvoipHangup; read
     * by callEndSendTask on its worker thread.
     */
    public int useState = USER_STATE_NORMAL;
    /**
     * Keeps voipHandler.destory from being called more than once per call; releaseCallInfo and
     * initCallInfo reset it.
     */
    private boolean isTerminate = false;
    /**
     * Keeps voipHandler.unRegist to a single call until the next reset.
     */
    private boolean isUnRegist = false;
    /**
     * Lets callEnd log and send the 1840 packet only once per call, however many end events
     * arrive.
     */
    private boolean isEndPacketSend = false;
    public boolean isMute = false;
    public boolean isSpeaker = false;
    /**
     * Set only on the legacy path, in voIPListenerAnswered; on API 14 and later getCallStartTime
     * asks SipProvider instead.
     */
    public long callStartTime = 0;
    /**
     * A value of -1 tells releaseCallInfo to leave the music stream volume alone.
     */
    private int musicVolumn;
    private VoIPHandler voipHandler = null;
    private SipProvider sipProvider = null;

    /**
     * Sent in the 1840 packet. It defaults to "3", can be set by callEnd(String), and callEnd may
     * replace it with "1" or "0" depending on how far the call got.
     */
    private String endType = "3";
    public int isAudioVolumeType = VOLUME_CALL;
    private InboundCallNotification callNoti = null;

    public String senderId;
    
    private Context context = null;
    public AudioManager aManager = null;

    /**
     * A two-event handshake: whichever of registration success and user answer (startRegist) comes
     * first only sets this flag, and the second one sends 1830 and accepts the call.
     */
    private boolean isReadyCall = false;

    int audioType = 0;
    private int echoCancel;
    private int rxGain;
    private int txGain;
    private int sampleRate;
    private int audioDriver;
    private int audioSource;
    private int audioManager;
    public boolean isAnswer;
    private String hdCodec;
    private String sdCodec;
    private String mvId;
    private String mvIp;
    private String mvPort;
    private String mvPwd;
    private String channelStart;
    private String callId;
    private String channel;
    /**
     * Both values are captured in initCallInfo before the audio route is changed and are restored
     * in releaseCallInfo.
     */
    private int saveAudioMode = 0;
    private boolean savedIsSpeakerPhoneOn = false;
    private MediaPlayer bellRingAudio = null;

    /**
     * The AudioManager is fetched here as well, so getSpeaker and setSpeaker work before
     * initCallInfo runs. The Handler binds to the constructing thread's looper, and every ring
     * start and stop is posted to it.
     */
    public InboundCallingMapper(Context context, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql,
            CountryUtil countryUtil, RelationMap relationMap, SipProvider sipProvider)
    {
        this.sipProvider = sipProvider;
        this.context = context;
        this.globalSql = globalSql;
        this.countryUtil = countryUtil;
        this.relationMap = relationMap;
        this.playotoSql = playotoSql;
        handler = new Handler();
        aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnInboundCallingListener(OnInboundCallingListener onInboundCallingListener)
    {
        this.onInboundCallingListener = onInboundCallingListener;
    }

    /**
     * Saved here and written back to STREAM_MUSIC in releaseCallInfo unless it is -1.
     */
    public void setMusicVolumn(int musicVolumn)
    {
        this.musicVolumn = musicVolumn;
    }

    // 1830 전송
    private Runnable registCompleteSendTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Each caller starts this on a new Thread. It reads the session id from the "TALK"
            // preferences and builds 1830 from the call fields stored by initCallInfo, so those
            // fields must not be cleared first.
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            String jsonString = TalkNewMakePacket.make1830(spf.getString("SESSION_ID", ""), callId, channel, mvId,
                    channelStart);
            OVPacketResult data = RSAUtil.sendRSAEncryptData(spf, jsonString,
                    spf.getString("SESSION_ID", ""), AUTH_SERVER_URL, "1830", "1830", "POST");
            // A null response or a body that fails to parse leaves the call running; only a parsed
            // retCode other than 1 ends it.
            if (data != null && data.bodyData != null)
            {
                TalkNewParseBase parse = new TalkNewParseBase();
                if (parse.parse(data.bodyData))
                {
                    if (parse.retCode != 1)
                    {
                        callEnd();
                    }
                }
            }
        }
    };

    /**
     * Legacy path only, called from startRegist. The audio source is built from the fields stored
     * by initCallInfo, so that method must run first.
     */
    private void initVoipHandler()
    {
        voipHandler = new com.calvivia.android.mvoip.VoIPHandler();
        voipHandler.setListener(voipListener);
        voipHandler.setContext(context);
        voipHandler.initialize();

        voipHandler.setMuteEnabled(false);
        voipHandler.setHoldEnabled(false);

        voipHandler.setAudioSource(sampleRate, audioDriver, audioSource, audioManager, echoCancel, rxGain, txGain);

        VoIPDefine.Error error = voipHandler.loadLibrary();

        // A failed library load ends the call. At this point useState is USER_STATE_REGIST_WAIT,
        // so callEnd moves it to USER_STATE_END_WAIT and destroys the handler.
        if (error != VoIPDefine.Error.NORMAL)
        {
            callEnd();
        }
        else
        {
            voipHandler.setCodecConfig(VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec),
                    VoIPDefine.getCodecValue(sdCodec));
        }
    }

    private SipProvider.OnSipStateChangeListener onSipStateChangeListener = new SipProvider.OnSipStateChangeListener()
    {
        @Override
        public void onConnectSuccessListener()
        {
        }

        @Override
        public void onRegistSuccessListener()
        {
            // The state is set just before it is tested, so the inner block runs on every
            // registration success.
            useState = USER_STATE_REGIST_COMPLETE;
            if (useState == USER_STATE_REGIST_COMPLETE)
            {
                // The user has already answered (startRegist set the flag), so 1830 is sent on a
                // worker thread and the SIP call is accepted right away.
                if (isReadyCall)
                {
                    new Thread(registCompleteSendTask).start();
                    sipProvider.accept(false);
                }
                else
                {
                    isReadyCall = true;
                }
            }
        }

        @Override
        public void onRingStartListener()
        {
        }

        @Override
        public void onRingEndListener()
        {
        }

        @Override
        public void onCallStartListener()
        {
            // The log entry uses type 1 here; callEnd uses type 2 for calls that never started.
            useState = USER_STATE_CALL_START;
            PushMessageWapper.insertInboundCallLog(context, 1, senderId,
                    playotoSql, globalSql, countryUtil);
            if (onInboundCallingListener != null)
            {
                onInboundCallingListener.onCallStart();
            }
        }

        @Override
        public void onCallEndStartListener()
        {
            // Once the state is USER_STATE_END_WAIT, callEnd on the legacy path chooses unRegist
            // rather than hangup.
            useState = USER_STATE_END_WAIT;
        }

        @Override
        public void onCallEndListener()
        {
            // The activity is told to finish before the audio state and call fields are reset.
            if (onInboundCallingListener != null)
            {
                onInboundCallingListener.onFinishActivity();
            }
            releaseCallInfo();
        }
    };

    private VoIPListener voipListener = new VoIPListener()
    {
        @Override
        public void voIPListenerUnRegistered()
        {
            Log.i("OV_TALK", "voIPListenerUnRegistered");
            // The unregister step finished, so the handler is destroyed, at most once because of
            // isTerminate.
            if (voipHandler != null && isTerminate == false)
            {
                isTerminate = true;
                voipHandler.destory();
            }
        }

        @Override
        public void voIPListenerNotRegistered()
        {
            Log.i("OV_TALK", "voIPListenerNotRegistered");
            // Registration failures end the call only before registration has completed; after
            // that they are ignored.
            if (useState < USER_STATE_REGIST_COMPLETE)
            {
                callEnd();
            }
        }

        @Override
        public void voIPListenerRegisterError(String error)
        {
            Log.i("OV_TALK", "voIPListenerRegisterError");
            if (useState < USER_STATE_REGIST_COMPLETE)
            {
                callEnd();
            }
        }

        @Override
        public void voIPListenerCallError(String error)
        {
            Log.i("OV_TALK", "voIPListenerCallError");
            callEnd();
        }

        @Override
        public void voIPListenerIncoming(String callerId, String callerName)
        {
            Log.i("OV_TALK", "voIPListenerIncoming");

            if (voipHandler != null)
            {
                // The incoming leg is accepted with no user prompt, because the user has already
                // answered through startRegist. An accept error ends the call only when the state
                // is neither USER_STATE_REGIST_COMPLETE nor USER_STATE_CALL_START.
                VoIPDefine.Error error = voipHandler.accept();
                if (error != VoIPDefine.Error.NORMAL)
                {
                    if (useState != USER_STATE_REGIST_COMPLETE && useState != USER_STATE_CALL_START)
                    {
                        callEnd();
                    }
                }
            }
        }

        @Override
        public void voIPListenerHangup()
        {
            Log.i("OV_TALK", "voIPListenerHangup");
            callEnd();
        }

        @Override
        public void voIPListenerFailDialing()
        {
            Log.i("OV_TALK", "voIPListenerFailDialing");
            callEnd();
        }

        @Override
        public void voIPListenerComplete()
        {
            // The handler has finished, so call state is released, the activity is finished, and
            // the handler reference is dropped so that later calls of setMute and sendDtmf skip
            // it.
            Log.i("OV_TALK", "voIPListenerComplete");
            releaseCallInfo();
            if (onInboundCallingListener != null)
            {
                onInboundCallingListener.onFinishActivity();
            }
            voipHandler = null;
        }

        @Override
        public void voIPListenerAnswered()
        {
            Log.i("OV_TALK", "voIPListenerAnswered");

            // Applies a mute chosen before the call connected; an unmuted state needs nothing,
            // because initVoipHandler already disabled mute.
            if (isMute)
            {
                voipHandler.setMuteEnabled(isMute);
            }
            useState = USER_STATE_CALL_START;
            PushMessageWapper.insertInboundCallLog(context, 1, senderId,
                    playotoSql, globalSql, countryUtil);
            callStartTime = System.currentTimeMillis();

            if (onInboundCallingListener != null)
            {
                onInboundCallingListener.onCallStart();
            }
        }

        @Override
        public void voIPListenerRegistered()
        {
            Log.i("OV_TALK", "voIPListenerRegistered");
            // On the legacy path registration starts only after the user answers, so 1830 is sent
            // as soon as registration succeeds, with no isReadyCall handshake.
            useState = USER_STATE_REGIST_COMPLETE;
            if (useState == USER_STATE_REGIST_COMPLETE)
            {
                new Thread(registCompleteSendTask).start();
            }

        }

        @Override
        public void voIPListenerRegistering()
        {
            Log.i("OV_TALK", "voIPListenerRegistering");
        }

        @Override
        public void voIPListenerDialing()
        {
            Log.i("OV_TALK", "voIPListenerDialing");
        }

        @Override
        public void voIPListenerMissCatchCall(String number, String nickname)
        {
            Log.i("OV_TALK", "voIPListenerMissCatchCall");
        }
    };

    /**
     * audioType remembers the mode last set through this method, even if the mode is later changed
     * on aManager directly.
     */
    public void setMode(int mode)
    {
        audioType = mode;
        if (aManager != null)
        {
            aManager.setMode(audioType);
        }
    }

    /**
     * Call once per incoming call, before startRegist. stunServer and isTls are used only on the
     * SipProvider path.
     */
    public void initCallInfo(String hdCodec, String sdCodec, String mvId, String mvIp, String mvPort, String mvPwd,
            String channelStart, String callId, String channel, String senderId, int sampleRate, int audioDriver,
            int audioSource, int audioManager, int echoCancel, int rxGain, int txGain, String stunServer, String isTls)
    {
        aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // These are captured before setMode changes anything, so releaseCallInfo can put back the
        // user's original state.
        savedIsSpeakerPhoneOn = aManager.isSpeakerphoneOn();
        saveAudioMode = aManager.getMode();
        setMode(AudioManager.MODE_IN_COMMUNICATION);
        this.echoCancel = echoCancel;
        this.rxGain = rxGain;
        this.txGain = txGain;
        this.sampleRate = sampleRate;
        this.audioDriver = audioDriver;
        this.audioSource = audioSource;
        this.audioManager = audioManager;

        this.hdCodec = hdCodec;
        this.sdCodec = sdCodec;
        this.mvId = mvId;
        this.mvIp = mvIp;
        this.mvPort = mvPort;
        this.mvPwd = mvPwd;
        this.channelStart = channelStart;
        this.callId = callId;
        this.channel = channel;
        this.senderId = senderId;

        isReadyCall = false;

        isEndPacketSend = false;
        isAnswer = false;
        isMute = false;
        isSpeaker = false;
        // Mute is reset through setMute only below API 14; on newer devices the flag cleared just
        // above is enough until SipProvider is configured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            setMute(false);
        }
        aManager.setSpeakerphoneOn(isSpeaker);

        isUnRegist = false;
        isTerminate = false;
        // While the call is active, this listener ends any cellular call that rings;
        // releaseCallInfo stops it with LISTEN_NONE.
        incomingCallListener = new PhoneCallStateListener(context);
        telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        isCall = true;
        callStartTime = 0;
        useState = USER_STATE_NORMAL;

        // Removes a notification left by an earlier call before a new one is created.
        InboundCallNotification.cancelCallNotification(context);

        // instanciate notification
        Intent intent = new Intent(context, InboundCalling.class);
        callNoti = new InboundCallNotification(context, "TELINK", "Inbound Call", intent);

        // The system mode goes back to MODE_NORMAL while the ring plays, but audioType keeps
        // MODE_IN_COMMUNICATION and saveAudioMode keeps the original mode.
        aManager.setMode(AudioManager.MODE_NORMAL);
        
        bellRingStart();

        // Below API 14 nothing is registered here; the legacy stack starts only when startRegist
        // runs. The port string is converted to an integer and passed twice.
        if (Build.VERSION.SDK_INT >= 14)
        {
            sipProvider.setSipAccountInfo(mvId, mvId, mvPwd, 200, mvIp, StringUtil.transStringToInteger(mvPort),
                    StringUtil.transStringToInteger(mvPort), "", -1, stunServer,
                    DeviceInfoUtil.getDeviceId(context), onSipStateChangeListener, isTls, "N");
            sipProvider.inboundCall(null);
        }
    }

    /**
     * Reached from onCallEndListener, voIPListenerComplete and callEndSendTask, so it may run more
     * than once per call; every step only resets state or reapplies saved values. Clearing callId
     * makes compareCallEnd ignore later ids.
     */
    public void releaseCallInfo()
    {
        if (musicVolumn != -1)
        {
            AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumn, 0);
        }

        // The stop is posted to the Handler, so it runs after any ring start that is still queued.
        bellRingStop();

        mvId = null;
        mvIp = null;
        mvPort = null;
        mvPwd = null;
        channelStart = null;
        callId = null;
        channel = null;
        isEndPacketSend = false;

        callStartTime = 0;
        isCall = false;
        isForceFinish = false;
        isUnRegist = false;
        isTerminate = false;
        isAnswer = false;
        isMute = false;
        isSpeaker = false;
        if (telephonyMgr != null)
        {
            telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
        }
        if (callNoti != null & context != null)
        {
            InboundCallNotification.cancelCallNotification(context);
            callNoti = null;
        }
        useState = USER_STATE_NORMAL;
        isAudioVolumeType = VOLUME_CALL;
        // Clears mute on whichever stack is active; on API 14 and later this also calls
        // SipProvider.setMute(false).
        setMute(false);

        // With a wired headset plugged in, the speaker stays off instead of returning to its saved
        // state.
        if (aManager.isWiredHeadsetOn())
        {
            aManager.setSpeakerphoneOn(false);
        }
        else
        {
            aManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        }
        aManager.setMode(saveAudioMode);
        saveAudioMode = 0;
    }

    /**
     * Runs on the Handler's thread. With the ringer in normal mode it loops the bundled tone; in
     * vibrate mode it vibrates; in silent mode it does neither.
     */
    private void bellRingStart()
    {
        isAudioVolumeType = VOLUME_MEDIA;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AudioManager audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
                int ringMode = audioManager.getRingerMode();
                if (ringMode == AudioManager.RINGER_MODE_NORMAL)
                {
                    try
                    {
                        bellRingAudio = MediaPlayer.create(context, R.raw.bell_1_5s);
                        bellRingAudio.setLooping(true);
                    }
                    catch (Exception e)
                    {
                        Log.e("OV_TALK", e.toString(), e);
                    }
                    bellRingAudio.start();
                }
                else if (ringMode == AudioManager.RINGER_MODE_VIBRATE)
                {
                    if (vibrator == null)
                    {
                        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Vibrator patterns alternate off and on times in milliseconds: a 50 ms wait,
                    // then 1000 ms vibrations and 1000 ms pauses. A repeat index of 0 loops the
                    // pattern until bellRingStop cancels it.
                    long[] pattern =
                    {
                            50, 1000, 1000, 1000, 1000, 1000, 1000, 1000
                    };
                    vibrator.vibrate(pattern, 0);
                }
            }
        });
    }

    /**
     * API 14 and later take the time from SipProvider, or 0 when it is null; older devices use the
     * timestamp set in voIPListenerAnswered, which is 0 until the call connects.
     */
    public long getCallStartTime()
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            if (sipProvider != null)
                return sipProvider.getCallStartTime();
            else
                return 0;
        }
        else
            return callStartTime;
    }

    /**
     * The flag always toggles, but the speaker route changes only when no wired headset is plugged
     * in. The return value is the new flag, not the real route, which getSpeaker reads back.
     */
    public boolean setSpeaker()
    {
        isSpeaker = !isSpeaker;
        if (aManager != null)
        {
            if (!aManager.isWiredHeadsetOn())
                aManager.setSpeakerphoneOn(isSpeaker);
        }
        return isSpeaker;
    }

    public boolean setMute(boolean isMute)
    {
        boolean returnValue = false;
        // On API 14 and later the given value is stored and passed to SipProvider, which is
        // skipped when null; below API 14 with no handler yet, the value is only returned and the
        // field is left unchanged.
        if (Build.VERSION.SDK_INT >= 14)
        {
            this.isMute = isMute;
            if (sipProvider != null)
                sipProvider.setMute(isMute);
            returnValue = isMute;
        }
        else
        {
            if (voipHandler == null)
                returnValue = isMute;
            else
            {

                isMute = !isMute;
                voipHandler.setMuteEnabled(isMute);
                returnValue = isMute;
            }
        }
        return returnValue;
    }

    /**
     * Toggles isMute on either path, even with no stack object, so a mute chosen before connecting
     * is kept; voIPListenerAnswered later applies it to the handler.
     */
    public boolean setMute()
    {
        boolean returnValue = false;
        if (Build.VERSION.SDK_INT >= 14)
        {
            isMute = isMute ? false : true;
            if (sipProvider != null)
                sipProvider.setMute(isMute);
            returnValue = isMute;
        }
        else
        {
            isMute = isMute ? false : true;
            if (voipHandler != null)
            {
                voipHandler.setMuteEnabled(isMute);
            }
            returnValue = isMute;
        }
        return returnValue;
    }

    /**
     * Sends the digits through whichever stack matches the API level, and does nothing when that
     * object is null.
     */
    public void sendDtmf(String str)
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            if (sipProvider != null)
                sipProvider.sendDTMF(str);
        }
        else
        {
            if (voipHandler != null)
                voipHandler.sendDtmf(str);
        }
    }

    private void bellRingStop()
    {
        isAudioVolumeType = VOLUME_CALL;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The player is released only while it is playing; the vibrator is cancelled and
                // dropped so that the next ring fetches it again.
                if (bellRingAudio != null && bellRingAudio.isPlaying())
                {
                    bellRingAudio.stop();
                    bellRingAudio.release();
                    bellRingAudio = null;
                }
                if (vibrator != null)
                {
                    vibrator.cancel();
                    vibrator = null;
                }
            }
        });
    }

    /**
     * Sets the end type first, so the "1" check in callEnd can see it.
     */
    public void callEnd(String endType)
    {
        this.endType = endType;
        callEnd();
    }

    /**
     * Safe to call again: only the first call per call logs and sends 1840, and later calls repeat
     * only the teardown. Worked case on the legacy path: the user declines while ringing, useState
     * is USER_STATE_NORMAL (-1), -1 < 2, so a type 2 log is written and endType becomes "1".
     */
    public void callEnd()
    {
        if (!isEndPacketSend)
        {
            isEndPacketSend = true;

            if (Build.VERSION.SDK_INT >= 14)
            {
                // On API 14 and later a type 2 log is written only when the caller passed "1".
                // Otherwise a call that reached USER_STATE_CALL_START sends "0", and an earlier
                // end keeps the current value, "3" by default.
                if (endType.equals("1"))
                {
                    PushMessageWapper.insertInboundCallLog(context, 2, senderId,
                            playotoSql, globalSql, countryUtil);
                }
                else
                {
                    if (useState >= USER_STATE_CALL_START)
                    {
                        endType = "0";
                    }
                }
            }
            else
            {
                if (useState < USER_STATE_CALL_START)
                {
                    PushMessageWapper.insertInboundCallLog(context, 2, senderId,
                            playotoSql, globalSql, countryUtil);
                    endType = "1";
                }
                else
                {
                    if (useState >= USER_STATE_CALL_START)
                    {
                        endType = "0";
                    }
                }
            }
            // The 1840 packet is sent on a worker thread so that teardown below is not delayed.
            new Thread(callEndSendTask).start();

        }
        if (Build.VERSION.SDK_INT >= 14)
        {
            if (sipProvider != null)
                sipProvider.endCall();
        }
        else
        {
            // A USER_STATE_NORMAL call never registered, so nothing is torn down here.
            // USER_STATE_REGIST_WAIT destroys the handler, USER_STATE_REGIST_COMPLETE and
            // USER_STATE_CALL_START hang up, and the end states unregister.
            if (useState != USER_STATE_NORMAL)
            {
                if (useState < USER_STATE_REGIST_COMPLETE)
                {
                    useState = USER_STATE_END_WAIT;
                    if (voipHandler != null && isTerminate == false)
                    {
                        isTerminate = true;
                        voipHandler.destory();
                    }
                }
                else if (useState == USER_STATE_REGIST_COMPLETE || useState == USER_STATE_CALL_START)
                {
                    mvoipHangup();
                }
                else if (useState == USER_STATE_END_WAIT)
                {
                    mvoipUnRegist();
                }
                else
                {
                    mvoipUnRegist();
                }
            }
        }
    }

    /**
     * Skipped once unregister has been requested or the handler has been destroyed;
     * voIPListenerUnRegistered later destroys it.
     */
    public void mvoipUnRegist()
    {
        if (voipHandler != null)
        {
            if (voipHandler != null && isUnRegist == false && isTerminate == false)
            {
                isUnRegist = true;
                voipHandler.unRegist();
            }
        }
    }

    public void mvoipHangup()
    {

        // The state moves to USER_STATE_END_WAIT first, so a repeated call returns at once. If
        // hangup returns an error whose value() is not 1, the handler is destroyed directly
        // instead of waiting for a callback.
        if (useState != USER_STATE_END_WAIT)
        {
            useState = USER_STATE_END_WAIT;
            if (isTerminate == false)
            {
                VoIPDefine.Error hangUperror = voipHandler.hangup();
                if (hangUperror.value() != 1)
                {
                    isTerminate = true;
                    voipHandler.destory();
                }
            }
        }

    }

    /**
     * Reads callId, channel and channelStart while the worker runs, so it relies on
     * releaseCallInfo not having cleared them yet.
     */
    private Runnable callEndSendTask = new Runnable()
    {
        @Override
        public void run()
        {
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            String jsonString = TalkNewMakePacket.make1840(spf.getString("SESSION_ID", ""), callId, channel,
                    channelStart, endType);
            RSAUtil.sendRSAEncryptData(spf, jsonString, spf.getString("SESSION_ID", ""), AUTH_SERVER_URL, "1840",
                    "1840", "POST");

            // useState is still USER_STATE_NORMAL only when no registration state was ever
            // reached, so no stack callback will finish the call; this task releases it and closes
            // the activity itself.
            if (useState == USER_STATE_NORMAL)
            {
                releaseCallInfo();
                if (onInboundCallingListener != null)
                {
                    onInboundCallingListener.onFinishActivity();
                }
            }
        }
    };

    // 수신전화
    public class PhoneCallStateListener extends PhoneStateListener
    {
        private Context context;

        public PhoneCallStateListener(Context context)
        {
            this.context = context;
        }

        /**
         * Any cellular call that rings during the inbound call is ended by invoking endCall on the
         * internal ITelephony object, reached through reflection; any failure is swallowed and the
         * ring goes on.
         */
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:

                    try
                    {

                        TelephonyManager tm = (TelephonyManager)context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService;
                        telephonyService = (ITelephony)m.invoke(tm); // Get the
                                                                     // internal
                                                                     // ITelephony
                                                                     // object
                        telephonyService = (ITelephony)m.invoke(tm); // Get the
                                                                     // internal
                                                                     // ITelephony
                                                                     // object

                        telephonyService.getClass().getMethod("endCall").invoke(telephonyService); // Call ITelephony
                                                    // endCall()

                    }
                    catch (Exception e)
                    {
                    }
                    break;
            }
            // Passed on for every state, including states that the switch ignores.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Reads the real speakerphone state back into isSpeaker, which may differ from the last
     * setSpeaker result when a headset is plugged in.
     */
    public boolean getSpeaker()
    {
        if (aManager != null)
        {
            isSpeaker = aManager.isSpeakerphoneOn();
        }
        return isSpeaker;
    }

    /**
     * Ends the call only when both ids are non-null and equal, so a request for another call, or
     * one arriving after releaseCallInfo has cleared callId, is ignored.
     */
    public void compareCallEnd(String callId)
    {
        if (callId != null && this.callId != null)
        {
            if (callId.equals(this.callId))
            {
                callEnd();
            }
        }
    }

    /**
     * Called when the user answers. On API 14 and later it takes part in the isReadyCall handshake
     * with onRegistSuccessListener; below API 14 it starts registration, but only from
     * USER_STATE_NORMAL, so repeated taps have no effect.
     */
    public void startRegist()
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            bellRingStop();
            isAnswer = true;
            if (isReadyCall)
            {
                new Thread(registCompleteSendTask).start();
                sipProvider.accept(false);
            }
            else
            {
                isReadyCall = true;
            }
        }
        else
        {
            if (useState == USER_STATE_NORMAL)
            {
                bellRingStop();
                isAnswer = true;
                int port = StringUtil.transStringToInteger(mvPort);
                useState = USER_STATE_REGIST_WAIT;
                initVoipHandler();
                // When the converted port is -1, no account is set and no registration starts, so
                // the call stays in USER_STATE_REGIST_WAIT until something calls callEnd.
                if (port != -1)
                {
                    voipHandler.setAccountConfig(mvId, mvPwd, mvIp,
                            StringUtil.transStringToInteger(mvPort),
                            DeviceInfoUtil.getDeviceId(context), 0, true);
                    voipHandler.regist();
                }
            }
        }
    }

    /**
     * onCallStart fires when the media call connects on either stack; onFinishActivity fires from
     * every path that ends the call.
     */
    public interface OnInboundCallingListener
    {
        void onCallStart();

        void onFinishActivity();
    }
}
