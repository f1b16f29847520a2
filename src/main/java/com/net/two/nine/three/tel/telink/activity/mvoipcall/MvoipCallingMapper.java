/*
 * Runs one outgoing VoIP call through one of two engines, chosen by API level. On API 14 or later
 * with a SipProvider, that provider places the call; otherwise a VoIPHandler loads its library,
 * registers, dials and hangs up. initCallInfo saves the audio mode and speakerphone state, starts
 * the call and watches the cellular call state; releaseCallInfo restores that audio state and
 * clears the fields. useState records progress, and callEnd uses it to choose a teardown step,
 * while isTerminate and isUnRegist stop destroy and unregister from running twice. Engine
 * callbacks move useState and, once the call is over, notify OnMvoipCallingListener and release.
 */
package com.net.two.nine.three.tel.telink.activity.mvoipcall;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.noti.MvoipCallNotification;
import com.calvivia.android.mvoip.VoIPDefine;
import com.calvivia.android.mvoip.VoIPHandler;
import com.calvivia.android.mvoip.VoIPListener;
import com.calvivia.android.sip.SipProvider;

import java.lang.reflect.Method;

public class MvoipCallingMapper {


	/**
	 * callEnd depends on the numeric order of these states: anything below
	 * USER_STATE_REGIST_COMPLETE (NORMAL = -1, REGIST_WAIT = 0) counts as not yet registered.
	 */
	public static final int USER_STATE_NORMAL = -1;
	public static final int USER_STATE_REGIST_WAIT = 0;
	public static final int USER_STATE_REGIST_COMPLETE = 1;
	public static final int USER_STATE_CALL_START = 2;
	public static final int USER_STATE_END = 3;
	public static final int USER_STATE_END_WAIT = 4;

	public OnMvoipCallingListener onMvoipCallingListener = null;

	// 시작시 설정되어야 할 값
	public int useState = USER_STATE_NORMAL;
	public String hdCodec = null;
	public String sdCodec = null;

	public String accountId = null;
	public String accountPwd = null;
	public String serverIp = null;
	public String serverPort = null;
	public String uniqueId = null;

	public String calledId = null;

	/**
	 * Set to true by initCallInfo and back to false by releaseCallInfo; isForceFinish is only ever
	 * cleared here.
	 */
	public boolean isCall = false;
	public boolean isForceFinish = false;

	private MvoipCallNotification callNoti = null;
	private VoIPHandler voipHandler = null;
	/**
	 * Used only on the VoIPHandler path, set when the call is answered; it stays 0 until then.
	 */
	private long callStartTime = 0;

	public boolean isMute = false;
	public boolean isSpeaker = false;

	private SipProvider sipProvider = null;


	public AudioManager aManager = null;
	/**
	 * Audio state captured in initCallInfo and put back in releaseCallInfo, after which the mode
	 * is reset to MODE_NORMAL.
	 */
	private int saveAudioMode = AudioManager.MODE_NORMAL;
	private boolean savedIsSpeakerPhoneOn = false;

	/**
	 * Audio tuning values passed unchanged to setAudioSource on the VoIPHandler path.
	 */
	private int echoCancel;
	private int rxGain;
	private int txGain;

	private int sampleRate;
	private int audioDriver;

	private int audioSource;
	private int audioManager;

	/**
	 * isTerminate turns true once destory has been called on the handler; isUnRegist makes sure
	 * unRegist is sent at most once per call.
	 */
	private boolean isTerminate = false;
	private boolean isUnRegist = false;

	private Context context = null;

	private TelephonyManager telephonyMgr;
	private PhoneCallStateListener incomingCallListener;

	public MvoipCallingMapper(Context context, SipProvider sipProvider)
	{
		this.sipProvider = sipProvider;
		this.context = context;
		aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void setOnMvoipCallingListener(OnMvoipCallingListener _onMvoipCallingListener) {
		onMvoipCallingListener = _onMvoipCallingListener;
	}

	/**
	 * Builds a fresh handler and attaches voipListener, so every engine callback below goes
	 * through that listener; mute and hold start disabled.
	 */
	private void initVoipHandler() {
		voipHandler = new VoIPHandler();
		voipHandler.setListener(voipListener);
		voipHandler.setContext(context);
		voipHandler.setRinging(true);
		voipHandler.initialize();
		voipHandler.setMuteEnabled(false);
		voipHandler.setHoldEnabled(false);
	}
	
	/**
	 * Uses MODE_NORMAL when Bluetooth A2DP audio is on, otherwise communication mode.
	 */
	public void reInitAudioManager() {
		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(aManager.isBluetoothA2dpOn()) {
			aManager.setMode(AudioManager.MODE_NORMAL);
		}
		else {
			aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	/**
	 * An explicit Bluetooth flag wins; otherwise communication mode is used only when neither A2DP
	 * nor a wired headset is active.
	 */
	public void reInitAudioManager(boolean isBluetoothOn) {
		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(isBluetoothOn) {
			aManager.setMode(AudioManager.MODE_NORMAL);
		}
		else if (!aManager.isBluetoothA2dpOn() && !aManager.isWiredHeadsetOn()) {
			aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		else {
			aManager.setMode(AudioManager.MODE_NORMAL);
		}
	}


	public void initCallInfo(String accountId, String accountPwd, String serverIp, String serverPort, String uniqueId, String calledId, String hdCodec, String sdCodec, 
			int sampleRate, int audioDriver, int audioSource, int audioManager, int echoCancel, int rxGain, int txGain, String stunServerUrl, String useTls)
	{
		aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read before the setMode call below, so the saved values are the ones from before the
		// call.
		savedIsSpeakerPhoneOn = aManager.isSpeakerphoneOn();
		saveAudioMode = aManager.getMode();

		if(aManager.isBluetoothA2dpOn()) {
			aManager.setMode(AudioManager.MODE_NORMAL);
		}
		else {
			aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}


		isMute = false;
		isSpeaker = false;

		aManager.setSpeakerphoneOn(isSpeaker);


		// 기본 전화 수신을 막는다.
		incomingCallListener = new  PhoneCallStateListener(context);
		
		// Starts call-state callbacks to PhoneCallStateListener; releaseCallInfo stops them with
		// LISTEN_NONE.
		telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyMgr.listen(incomingCallListener,PhoneStateListener.LISTEN_CALL_STATE);

		this.echoCancel = echoCancel;
		this.rxGain = rxGain;
		this.txGain = txGain;
		this.sampleRate = sampleRate;
		this.audioDriver = audioDriver;
		this.audioSource = audioSource;
		this.audioManager = audioManager;

		// 초기 값 할당
		this.hdCodec = hdCodec;
		this.sdCodec = sdCodec;
		isCall = true;
		callStartTime = 0;

		this.accountId = accountId;
		this.accountPwd = accountPwd;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.uniqueId = uniqueId;

		this.calledId = calledId;

		isUnRegist = false;
		isTerminate = false;

		// If sipProvider is null, even API 14 or later falls through to the VoIPHandler path.
		if(Build.VERSION.SDK_INT >= 14 && sipProvider != null)
		{
			MvoipCallNotification.cancelCallNotification(context);
			Intent intent = new Intent(context, MvoipCalling.class);

			callNoti = new MvoipCallNotification(context, "TELINK", "TELINK Call", intent);

			// serverPort is parsed here without a guard, so a non-numeric port throws
			// NumberFormatException on this path, unlike the VoIPHandler path below.
			sipProvider.setSipAccountInfo(accountId, accountId, accountPwd, 200, serverIp, Integer.parseInt(serverPort), Integer.parseInt(serverPort), accountId, R.raw.calling, stunServerUrl, DeviceInfoUtil.getDeviceId(context), onSipStateChangeListener, useTls, "N");

			sipProvider.inviteCall();
		}
		else
		{
			initVoipHandler();

			voipHandler.setAudioSource(this.sampleRate, this.audioDriver, this.audioSource, this.audioManager, this.echoCancel, this.rxGain, this.txGain);

			// On a load failure useState is still USER_STATE_NORMAL (-1), so callEnd takes its
			// before-register branch and destroys the handler.
			VoIPDefine.Error error = voipHandler.loadLibrary();
			if(error != VoIPDefine.Error.NORMAL) {
				callEnd();
			}
			else
			{
				MvoipCallNotification.cancelCallNotification(context);
				Intent intent = new Intent(context, MvoipCalling.class);

				callNoti = new MvoipCallNotification(context, "TELINK", "TELINK Call", intent);

				// mvoip 계정 설정 부분 확인
				this.useState = USER_STATE_REGIST_WAIT;


				// -1 marks a port that did not parse; in that case no registration is sent and the
				// state stays REGIST_WAIT.
				int sPort = -1;

				try {
					sPort = Integer.parseInt(serverPort);
				}
				catch(Exception e) {
					sPort = -1;
				}


				if(sPort != -1) {
					// The sdCodec value fills all three codec slots; hdCodec is stored but not
					// read in this method.
					voipHandler.setCodecConfig(VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec), VoIPDefine.getCodecValue(sdCodec));
					// The final flag is false only when uniqueId is exactly "CALL_TEST"; a null
					// uniqueId takes the true branch.
					if(this.uniqueId != null && this.uniqueId.equals("CALL_TEST"))
						voipHandler.setAccountConfig(
								accountId,
								accountPwd,
								serverIp,
								sPort,
								DeviceInfoUtil.getDeviceId(this.context),
								DeviceInfoUtil.getNetWorkStateForMvoIp(this.context),
								false);
					else
						voipHandler.setAccountConfig(
								accountId,
								accountPwd,
								serverIp,
								sPort,
								DeviceInfoUtil.getDeviceId(this.context),
								DeviceInfoUtil.getNetWorkStateForMvoIp(this.context),
								true);
					voipHandler.regist();
				}
			}
		}
	}

	/**
	 * Both engines' end-of-call callbacks run this, so it must undo everything initCallInfo set
	 * up: the call-state listener, the notification, mute and audio routing.
	 */
	public void releaseCallInfo() {
		accountId = null;
		accountPwd = null;
		serverIp = null;
		serverPort = null;
		uniqueId = null;
		calledId = null;
		callStartTime = 0;
		isCall = false;
		isForceFinish = false;

		isUnRegist = false;
		isTerminate = false;

		isMute = false;
		isSpeaker = false;

		if (telephonyMgr != null) 
			telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE); 

		if(callNoti != null & context != null) {
			MvoipCallNotification.cancelCallNotification(context);
			callNoti = null;
		}

		// isMute is already false here; on API 14 or later this still sends unmute to sipProvider.
		setMute(false);

		this.useState = -1;

		// With a wired headset plugged in, the speaker is forced off instead of the saved state
		// being restored.
		if (aManager.isWiredHeadsetOn()) {
			aManager.setSpeakerphoneOn(false);
		}
		else
		{
			aManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
		}
		
		aManager.setMode(saveAudioMode);
		saveAudioMode = AudioManager.MODE_NORMAL;
		
	}


	//## Send BYE request
	public void mvoipHangup()
	{
		// Once in END_WAIT, later hangup requests return immediately.
		if (useState == USER_STATE_END_WAIT)
			return;
		useState = USER_STATE_END_WAIT;

		if(!isTerminate) {
			// If the returned error's value is anything other than 1, the handler is destroyed at
			// once; otherwise teardown goes on through callbacks: voIPListenerHangup, then callEnd
			// in END_WAIT, then mvoipUnRegist, then voIPListenerUnRegistered, then destory.
			VoIPDefine.Error hangupError = voipHandler.hangup();

			if(hangupError.value() != 1)
			{
				isTerminate = true;
				voipHandler.destory();
			}
		}
	}

	/**
	 * Returns the resulting mute state; on the VoIPHandler path with no handler yet, it returns
	 * the requested value without storing it.
	 */
	public boolean setMute(boolean enable)
	{
		boolean ret = false;

		if(Build.VERSION.SDK_INT >= 14)
		{
			isMute = enable;
			if(sipProvider != null)
				sipProvider.setMute(isMute);
			ret = isMute;
		}
		else
		{
			if(voipHandler == null)
			{
				ret = enable;
			}
			else
			{
				isMute = enable;
				voipHandler.setMuteEnabled(isMute);
				ret = isMute;
			}
		}

		return ret;
	}

	/**
	 * Toggles mute; on the VoIPHandler path with no handler, nothing changes and the current
	 * isMute is returned.
	 */
	public boolean setMute() {

		boolean ret = false;

		if(Build.VERSION.SDK_INT >= 14)
		{
			isMute = !isMute;
			if(sipProvider != null)
				sipProvider.setMute(isMute);
			ret = isMute;
		}
		else
		{
			if(voipHandler == null)
			{
				ret = isMute;
			}
			else
			{
				isMute = !isMute;
				voipHandler.setMuteEnabled(isMute);
				ret = isMute;
			}
		}

		return ret;
	}

	/**
	 * The real speakerphone state from AudioManager overwrites the cached flag.
	 */
	public boolean getSpeaker() {
		if(aManager != null)
			isSpeaker = aManager.isSpeakerphoneOn();
		return isSpeaker;
	}

	/**
	 * The flag flips even when a wired headset blocks the hardware change, so the returned value
	 * can differ from what getSpeaker later reports.
	 */
	public boolean setSpeaker() {
		isSpeaker = !isSpeaker;

		if(aManager != null && !aManager.isWiredHeadsetOn()) {
			aManager.setSpeakerphoneOn(isSpeaker);
		}
		return isSpeaker;
	}

	/**
	 * Leaves isSpeaker untouched, so a later toggle works from the old cached value.
	 */
	public void setSpeakerFalse()
	{
		if(aManager != null && !aManager.isWiredHeadsetOn())
		{
			aManager.setSpeakerphoneOn(false);
		}		
	}

	public boolean setSpeaker(boolean speakerOn)
	{
		isSpeaker = speakerOn;

		if(aManager != null && !aManager.isWiredHeadsetOn())
		{
			aManager.setSpeakerphoneOn(isSpeaker);
		}
		return isSpeaker;
	}

	/**
	 * Only the first call per session sends unRegist; a non-1 error value destroys the handler
	 * immediately instead of waiting for voIPListenerUnRegistered.
	 */
	public void mvoipUnRegist() {
		if(voipHandler != null && !isUnRegist && !isTerminate )
		{
			isUnRegist = true;
			VoIPDefine.Error registError = voipHandler.unRegist();

			if(registError.value() != 1)
			{
				isTerminate = true;
				voipHandler.destory();
			}
		}
	}
	
	/**
	 * On API 14 or later this just asks sipProvider to end the call. Otherwise it picks a step
	 * from useState: for example, REGIST_WAIT (0) marks END_WAIT and destroys the handler,
	 * CALL_START (2) hangs up, and END (3) or END_WAIT (4) unregisters.
	 */
	public void callEnd() {
		if(Build.VERSION.SDK_INT >= 14)
		{
			if(sipProvider != null)
			{
				sipProvider.endCall();
			}
		}
		else
		{
				 if (useState < USER_STATE_REGIST_COMPLETE) {// REGISTER 이전 단계
						useState = USER_STATE_END_WAIT;
						if(voipHandler != null && !isTerminate) {
							isTerminate = true;
							voipHandler.destory();
						}
					}
					else if (useState == USER_STATE_REGIST_COMPLETE || useState == USER_STATE_CALL_START) {
						mvoipHangup();
					}
					else if (useState == USER_STATE_END_WAIT) {
						mvoipUnRegist();
					}
					else {
						mvoipUnRegist();
					}
		}
	}

	/**
	 * The DTMF string goes to whichever engine is active and is dropped if there is none.
	 */
	public void sendDtmf(String dtmf)
	{
		if(Build.VERSION.SDK_INT >= 14)
		{
			if(sipProvider != null)
				sipProvider.sendDTMF(dtmf);
		}
		else
		{
			if(voipHandler != null) {
				voipHandler.sendDtmf(dtmf);
			}	
		}
	}

	/**
	 * The SIP path asks the provider for its own start time; the other path returns the answer
	 * timestamp, or 0 before answer.
	 */
	public long getCallStartTime()
	{
		long callTime = 0;

		if(Build.VERSION.SDK_INT >= 14)
		{
			if(sipProvider != null)
				callTime = sipProvider.getCallStartTime();
		}
		else
		{
			callTime = callStartTime;
		}

		return callTime;
	}

	/**
	 * Only call start, end-start and end change anything; the other SIP events are ignored.
	 */
	private SipProvider.OnSipStateChangeListener onSipStateChangeListener = new SipProvider.OnSipStateChangeListener()
	{
		@Override
		public void onRegistSuccessListener() {
		}

		@Override
		public void onConnectSuccessListener() {
		}

		@Override
		public void onRingStartListener() {
		}

		@Override
		public void onRingEndListener() {
		}

		@Override
		public void onCallStartListener() {
			useState = USER_STATE_CALL_START;
		}
		@Override
		public void onCallEndStartListener() {
			useState = USER_STATE_END_WAIT;
		}

		@Override
		public void onCallEndListener() {
			// The activity is told to finish before releaseCallInfo, so the fields still hold call
			// data during that callback.
			if (onMvoipCallingListener != null) {
				onMvoipCallingListener.onFinishActivity();
			}
			releaseCallInfo();
		}
	};

	private VoIPListener voipListener = new VoIPListener() {

		@Override
		public void voIPListenerRegistering() {
		}

		@Override
		public void voIPListenerRegistered() {
			// Moving to REGIST_COMPLETE makes a later callEnd hang up instead of destroying
			// directly.
			useState = USER_STATE_REGIST_COMPLETE;
			voipHandler.dial(accountId);
		}

		@Override
		public void voIPListenerRegisterError(String message) {
			// Register errors that arrive after registration completes are ignored.
			if(useState < USER_STATE_REGIST_COMPLETE) {
				callEnd();
			}
		}

		@Override
		public void voIPListenerNotRegistered() {
			callEnd();
		}

		@Override
		public void voIPListenerDialing() {
		}

		@Override
		public void voIPListenerAnswered() {
			useState = USER_STATE_CALL_START;
			callStartTime = System.currentTimeMillis();			
		}

		@Override
		public void voIPListenerIncoming(String number, String photoPath) {
			if(voipHandler != null) {
				// Incoming engine calls are accepted automatically; the call is ended only if
				// accepting fails while not registered or in a call.
				VoIPDefine.Error acceptError =	voipHandler.accept();
				if(acceptError != VoIPDefine.Error.NORMAL) {
					if (useState != USER_STATE_REGIST_COMPLETE && useState != USER_STATE_CALL_START) {
						callEnd();
					}
				}
			}
		}

		@Override
		public void voIPListenerFailDialing() {
			callEnd();
		}
		
		public void voIPListenerCallError(String message)
		{
			callEnd();
		}
		

		@Override
		public void voIPListenerHangup() {
			callEnd();
		}

		@Override
		public void voIPListenerUnRegistered() {
			// Skips destroy when hangup or unregister has already destroyed the handler.
			if(voipHandler == null || isTerminate) {
				return;
			}

			isTerminate = true;
			voipHandler.destory();
		}
		
		
		@Override
		public void voIPListenerMissCatchCall(String number, String photoPath) {
		}

		@Override
		public void voIPListenerComplete() {
			if (onMvoipCallingListener != null) {
				onMvoipCallingListener.onFinishActivity();
			}
			releaseCallInfo();
			
			// Cleared after release so the next initCallInfo builds a new handler; callbacks that
			// null-check it then do nothing.
			voipHandler = null;
		}
	};

	/**
	 * Implemented by the calling screen so it is told to finish when either engine reports the end
	 * of the call.
	 */
	public interface OnMvoipCallingListener
	{
		public void onFinishActivity();
	}
	
	//기본 전화 수신을 막기 위한 클래스
	public class PhoneCallStateListener extends PhoneStateListener{ 
		
		private Context context;
		
		public PhoneCallStateListener (Context ctx)
		{
			context = ctx;
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

		    switch (state) {
		    case TelephonyManager.CALL_STATE_RINGING:
		        try {
		            TelephonyManager telMng = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		            Class c = Class.forName(telMng.getClass().getName());
		            Method m = c.getDeclaredMethod("getITelephony");
		            m.setAccessible(true);
		            com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m.invoke(telMng);
		            // Repeats the invoke on the line above, giving the same kind of service
		            // object.
		            telephonyService = (ITelephony) m.invoke(telMng);
		            telephonyService.getClass().getMethod("endCall").invoke(telephonyService);

		        } catch (Exception e) {
		        }
		        break;
		    }
		    // The superclass is still called for every state, including RINGING after the attempt
		    // to end it.
		    super.onCallStateChanged(state, incomingNumber);
		}
	}
}
