/*
 * Wraps a SIP voice engine behind one controller object. Callers configure it with the setters,
 * then call initialize, loadLibrary, setAccountConfig and regist, then the call methods (dial,
 * accept, reject, sendDtmf, hangup), then unRegist and destory, in the order the Korean note on
 * the class gives. loadLibrary starts a worker thread (run) that takes events from the engine's
 * queue and dispatches them to process* methods. Those methods update shared boolean flags and the
 * foreground and background call references, and report to the VoIPListener. Timeouts are delayed
 * messages on sHandle that each handler cancels when the awaited event arrives, and a connectivity
 * receiver re-picks the codec and drops calls or deregisters when the network type changes.
 */
package com.calvivia.android.mvoip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvivia.android.mvoip.VoIPDefine.Error;
import com.minovex.instavoip.InstaVoIP;
import com.minovex.instavoip.Syslog;
import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.callmgr.Account;
import com.minovex.instavoip.callmgr.Call;
import com.minovex.instavoip.callmgr.Conversation;
import com.minovex.instavoip.callmgr.Interface;
import com.minovex.instavoip.info.AudioCodecList;
import com.minovex.instavoip.info.PreferredList;
import com.minovex.instavoip.info.SipAccountConfig;
import com.minovex.instavoip.ve.AcousticEchoCanceller;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.AudioCodecInfo;
import com.minovex.instavoip.ve.CodecG729;
import com.minovex.instavoip.ve.CodecIlbc;
import com.minovex.instavoip.ve.CodecOpus;
import com.minovex.instavoip.ve.CodecSilk;
import com.minovex.instavoip.ve.CodecSpeex;
import com.minovex.instavoip.ve.ISystemChannelGroup;
import com.minovex.instavoip.ve.RtpAudioChannel;
import com.minovex.instavoip.ve.android.SystemChannelGroup;

//callManager 동작순서   : initialize - load - regist - dial/accept/reject - dtmf - hangup - unregist - destory
@SuppressLint("HandlerLeak")
public class VoIPHandler implements Runnable
{	
	/**
	 * Both native libraries load once, when the class is first initialized and before any engine
	 * object is created. If either one cannot be found, class initialization fails with
	 * UnsatisfiedLinkError.
	 */
	static 
	{
		System.loadLibrary("FusionUtils"); 
		System.loadLibrary("InstaVoIP");
	}
	
	private InstaVoIP sInstavoip = null;				//Engine handler 
	private Syslog sSyslog = null;						//Debugging handler
	private ISystemChannelGroup sSystemChannelGroup = null;		//SystemChannelGroup handler
	/**
	 * The worker thread in run() reads this field, and the cleanup thread sets it to null. The
	 * volatile modifier makes that null visible to the loop condition, so the loop ends.
	 */
	private volatile Interface sInterface = null;				//Signal handler 
	
	private Conversation sConversation = null;			//Conversation handler
	private Account sAccount = null;					//Account handler
	private SipAccountConfig sSipAccountConfig = null;	//Account configuration handler
	/**
	 * Holds the single call that the user dials, answers or hangs up. dial, accept, reject,
	 * sendDtmf and the timeout handlers act only on this reference.
	 */
	private Call sForegroundCall = null;				//First call handler (using this call is in calling)
	/**
	 * Only ever holds a call that is being rejected or aborted because a call is already in
	 * progress. It is reset to null when that call's hangup or error event arrives.
	 */
	private Call sBackgroundCall = null;				//Second call handler
	
	private AudioManager sAudio = null;					// Application audio manger handler

	private boolean bLowLatency = false;
	/**
	 * Raw codec numbers that initCodec converts with AudioCodecInfo.Codec.valueOf for the matching
	 * network type.
	 */
	private int iNetwork3GCodec = 0;
	private int iNetwork4GCodec = 0;
	private int iNetworkWifiCodec = 0;

	private Context sContext = null;				//Application context
	private VoIPListener sVoIPListener = null;		//Listener for ui handling
	
	/**
	 * Each wait time is in seconds and is multiplied by 1000 for the delayed handler message. For
	 * example, the default of 15 for registration gives a 15000 ms timeout.
	 */
	private int iAccountDeActivateWaitTime = 1;		//Timeout Time for Unregist (seconds)
	private int iAccountActivateWaitTime   = 15;	//Timeout Time for Regist (seconds)
	private int iDialingWaitTime           = 35;	//Timeout Time for Dialing (seconds)
	private int iIncomingWaitTime          = 35;	//Timeout Time for Incoming (seconds)
	
	/**
	 * 0 selects 8 kHz, 1 selects 16 kHz and 2 selects 32 kHz. Any other value, including the
	 * default 3, selects 48 kHz, both for engine init and for the channel group.
	 */
	private int iSamplerate    = 3;					//Sampling Frequency
	/**
	 * Passed unchanged to SystemChannelGroup.Factory.build. An iAudioManager value of 3 also
	 * switches AudioManager to MODE_IN_COMMUNICATION in loadLibrary.
	 */
	private int iAudioDriver   = 1;
	private int iAudioSource   = 0;
	private int iAudioManager  = 0;
	/**
	 * 0 builds the channel group without echo cancelling, 1 with AEC, and any other value with
	 * LEC.
	 */
	private int iEchoCancel    = 0;
	/**
	 * Zero leaves the main channel's volume untouched. Any nonzero value is passed to setVolumeRx
	 * or setVolumeTx.
	 */
	private int iRxGain        = 0;
	private int iTxGain        = 0;
	
	private boolean bRegistering = false;			//Check running regist 
	private boolean bRegistered = false;			//Check finished regist
	private boolean bDeactivate = false;			//Check running unregist 
	private boolean bIncoming = false;				//Check incoming call 
	private boolean bOutgoing = false;				//Check outgoing call
	private boolean bDialed = false;				//Check finished dialing
	private boolean bActive = false;				//Check from callActive to callHangup
	/**
	 * Set by the connectivity receiver when it disconnects calls. processCallHangup then
	 * deregisters the account after the hangup arrives.
	 */
	private boolean bNetworkHangup = false;         //Check callHangup while network shift
	/**
	 * True from destory() until VoIPCleanUp finishes. Most entry points and event handlers refuse
	 * to touch calls while it is set.
	 */
	private boolean bDestory = false;               //Check Destory
	
	private boolean bDebug = false;					//Debugging option
	/**
	 * When true, a local ringtone plays after dialing starts and is stopped on a 183 ringback, on
	 * answer, hangup or error, and in cleanup.
	 */
	private boolean bRinging = false;				//Ringing option
	
	private Thread sMessageThread = null;			//Thread for Signal handling  
	
	private boolean bHoldEnabled = false;			//Hold option
	private boolean bMuteEnabled = false;	
	
	private VoIPDefine.Network currentNetwork = VoIPDefine.Network.NETWORK_NONE;
	/**
	 * Lock shared by initialize, loadLibrary and VoIPCleanUp, so teardown on the cleanup thread
	 * cannot interleave with engine setup.
	 */
	private Object oDestory = new Object();
	
	public void setContext(Context context)
	{
		sContext = context;
	}
	
	public void setListener(VoIPListener listener)
	{
		sVoIPListener = listener;
	}
	
	public void setDebug(boolean bDebug)
	{
		this.bDebug = bDebug;
	}
	
	public void setRinging(boolean bRinging)
	{
		this.bRinging = bRinging;
	}
	
	public void setAudioSource( int iSamplerate  ,
								int iAudioDriver ,
								int iAudioSource ,
							    int iAudioManager,
								int iEchoCancel  ,
								int iRxGain      ,
								int iTxGain       )
	{
		this.iSamplerate   = iSamplerate   ;
		this.iAudioDriver  = iAudioDriver  ;
		this.iAudioSource  = iAudioSource  ;
		this.iAudioManager = iAudioManager ;
		this.iEchoCancel   = iEchoCancel   ;
		this.iRxGain       = iRxGain       ;
		this.iTxGain       = iTxGain       ;
	}
	
	public void setCodecConfig(    int i3Gcodec
							     , int i4Gcodec  
							     , int iWIFIcodec)
	{
		iNetwork3GCodec    = i3Gcodec ;
		iNetwork4GCodec    = i4Gcodec ;
		iNetworkWifiCodec  = iWIFIcodec;
	}
	
	public void setAccountDeActivateWaitTime(int iWaitTime)
	{
		iAccountDeActivateWaitTime = iWaitTime;
	}
	
	public void setAccountActivateWaitTime(int iWaitTime)
	{
		iAccountActivateWaitTime = iWaitTime;
	}
	
	public void setDialingWaitTime(int iWaitTime)
	{
		iDialingWaitTime = iWaitTime;
	}
	
	public void setIncomingWaitTime(int iWaitTime)
	{
		iIncomingWaitTime = iWaitTime;
	}
	
	public void setHoldEnabled(boolean bHold)
	{
		// Without a foreground call the request is ignored and bHoldEnabled keeps its old value.
		if( sForegroundCall != null )
		{
			bHoldEnabled = bHold;
			
			if(bHoldEnabled) sForegroundCall.onHold();
			else             sForegroundCall.offHold();
		}
	}
	
	public boolean getHoldEnabled()
	{
		return bHoldEnabled;
	}
	
	public void setMuteEnabled( boolean bMuteEnabled)
	{
        // Needs the channel group and engine built by loadLibrary. Otherwise nothing changes.
        if ( (sSystemChannelGroup != null ) && ( sInstavoip != null ))
        {
            this.bMuteEnabled = bMuteEnabled;

            try
            {
            	// Mutes or unmutes only the receive direction of the main channel. If this throws,
            	// the flag still keeps the new value.
            	sSystemChannelGroup.getMainChannel().muteRx(this.bMuteEnabled);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
		}
	}
	
	public boolean getMuteEnabled()
	{
		return bMuteEnabled;
	}
	
	public VoIPHandler()
	{
		
	}
	
	public boolean getCalling() 
	{		
		// True while either call direction is flagged. initCallState clears both flags.
		return (bIncoming || bOutgoing) ? true:false;
	}
	
	private void initCallState()
	{
		// Resets the per-call flags. Registration, unregistration, the hangup paths and each
		// CALL_HANGUP event all call this, so the next dial or incoming call starts clean.
		bNetworkHangup = false;
		bIncoming      = false;
		bOutgoing      = false;
		bActive        = false;
		bDialed        = false;
	}
	
	private void initSoundState()
	{
		bHoldEnabled   = false;
		bMuteEnabled   = false;
	}
	// Module 초기화: 네트워크 상태 확인, 네트워크 수신기 등록, sInstavoip, syslog, 오디오 매니저 설정
	public VoIPDefine.Error initialize()
	{
		synchronized(oDestory)
		{
			// Raises the priority of the calling thread only, not of the worker thread that
			// loadLibrary starts later.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			// The network type is read before the receiver is registered, so the first regist
			// already has a type for initCodec. If sContext is null or there is no active network,
			// the exception is caught and the type becomes NETWORK_NONE.
			getNetworkState();
			
			if (sContext != null) sContext.registerReceiver(sNetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			
			sInstavoip = InstaVoIP.instance();		
			sSyslog    = Syslog.instance();
			
			initSoundState();
			
			sAudio = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
			
			// Severity is fixed at TRACE. setDebug must be called before initialize, because raw
			// printf output follows bDebug only at this point.
			sSyslog.init();
			sSyslog.setSeverity(Syslog.Severity.TRACE);		
			sSyslog.setRawPrintfEnable(bDebug);		

			return Error.NORMAL;
		}	
	}
	
	public VoIPDefine.Error loadLibrary()
	{
		synchronized(oDestory)
		{
			// initialize must have run first. Otherwise loadLibrary returns MODULE without
			// touching the engine.
			if ( (sInstavoip != null) && (sSyslog != null) && (sAudio != null) )
			{		
				if(iSamplerate == 0)       sInstavoip.init(VoiceEngine.SamplingRate.NARROWBAND_8_KHZ);     
				else if(iSamplerate == 1 ) sInstavoip.init(VoiceEngine.SamplingRate.WIDEBAND_16_KHZ);   
				else if(iSamplerate == 2 ) sInstavoip.init(VoiceEngine.SamplingRate.ULTRA_WIDEBAND_32_KHZ);  
				else			           sInstavoip.init(VoiceEngine.SamplingRate.CD_AUDIO_48_KHZ);   
				
				sInstavoip.setUserAgent("Fernwave");		
				
				// If any codec or the echo canceller fails to install, MODULE is returned. The
				// engine stays initialized, but no channel group, conversation or worker thread
				// exists.
				try
				{ 
					CodecSilk   .install();
					CodecIlbc   .install();
					CodecSpeex  .install();
					CodecG729   .install();
					CodecOpus   .install();
					AcousticEchoCanceller.install();
				}
				catch (Exception e) 
				{
					Log.d("IVE-USER", e.toString());
					return VoIPDefine.Error.MODULE;
				}
	
				//SystemChannelGroup setting
				try 
				{
					// The rate is chosen with the same mapping as the engine init above, so the
					// device channel and engine agree. For example, iSamplerate 1 with iEchoCancel
					// 2 builds a 16 kHz group with LEC.
					if(iSamplerate == 0)
					{           
						if(iEchoCancel == 0) sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver, VoiceEngine.SamplingRate.NARROWBAND_8_KHZ , AudioChannel.EchoCanceller.NONE, iAudioSource, iAudioManager);
						else if(iEchoCancel == 1)  sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver, VoiceEngine.SamplingRate.NARROWBAND_8_KHZ , AudioChannel.EchoCanceller.AEC, iAudioSource, iAudioManager);
						else sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver, VoiceEngine.SamplingRate.NARROWBAND_8_KHZ , AudioChannel.EchoCanceller.LEC , iAudioSource, iAudioManager);
					}
					else if(iSamplerate == 1 )
					{
						if(iEchoCancel == 0) sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.WIDEBAND_16_KHZ        , AudioChannel.EchoCanceller.NONE, iAudioSource, iAudioManager);
						else if(iEchoCancel == 1)  sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.WIDEBAND_16_KHZ        , AudioChannel.EchoCanceller.AEC , iAudioSource, iAudioManager);
						else sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.WIDEBAND_16_KHZ        , AudioChannel.EchoCanceller.LEC , iAudioSource, iAudioManager);
					}
					else if(iSamplerate == 2 )
					{
						if(iEchoCancel == 0) sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.ULTRA_WIDEBAND_32_KHZ   , AudioChannel.EchoCanceller.NONE, iAudioSource, iAudioManager);
						else if(iEchoCancel == 1)  sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.ULTRA_WIDEBAND_32_KHZ   , AudioChannel.EchoCanceller.AEC , iAudioSource, iAudioManager);
						else sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.ULTRA_WIDEBAND_32_KHZ   , AudioChannel.EchoCanceller.LEC , iAudioSource, iAudioManager);
					}
					else
					{
						if(iEchoCancel == 0) sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.CD_AUDIO_48_KHZ        , AudioChannel.EchoCanceller.NONE, iAudioSource, iAudioManager);
						else if(iEchoCancel == 1)  sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.CD_AUDIO_48_KHZ        , AudioChannel.EchoCanceller.AEC , iAudioSource, iAudioManager);
						else sSystemChannelGroup = SystemChannelGroup.Factory.build(iAudioDriver , VoiceEngine.SamplingRate.CD_AUDIO_48_KHZ        , AudioChannel.EchoCanceller.LEC , iAudioSource, iAudioManager);	
					}
					
					// The group is started before its main channel joins the conversation.
					sSystemChannelGroup.start();

					if(iAudioManager == 3) sAudio.setMode(AudioManager.MODE_IN_COMMUNICATION);
					
					// The conversation holds the device's main channel. Calls join it later
					// through addToConversation in processCallRingback or processCallActive, which
					// connects call audio to the speaker and microphone.
					sConversation = Conversation.Factory.build(); //conversation 설정
					
					sConversation.addAudioChannel(sSystemChannelGroup.getMainChannel());				
					sSystemChannelGroup.getMainChannel().setFlag(AudioChannel.Flag.RX_NOISE_SUPPRESSION);
					
					if(iRxGain !=0) sSystemChannelGroup.getMainChannel().setVolumeRx(iRxGain);
					if(iTxGain !=0) sSystemChannelGroup.getMainChannel().setVolumeTx(iTxGain);
					
					// An empty account config is created here. setAccountConfig fills it, and it
					// must be filled before regist passes it to accounts().addNew.
					sSipAccountConfig = SipAccountConfig.Factory.build(); //AccountConfig 설정
					sInterface = Interface.Factory.build();    //Interface 설정
					sInstavoip.callManager().sipService().start();
					// The SIP service is started before the interface is told its event handler is
					// running.
					sInterface.signalEventHandlerStarted(); //Interface start
		
					// The worker thread starts last, so sInterface is already non-null when run()
					// evaluates its loop condition.
					sMessageThread = new Thread(this);
					sMessageThread.start();
				} 
				catch (Exception e1) 
				{
					// Any failure in this block returns MODULE. Objects built before the failure
					// stay assigned until destory releases them.
					return VoIPDefine.Error.MODULE;
				}	
		
				return Error.NORMAL;
			}
			else
			{
				return VoIPDefine.Error.MODULE;
			}
		}
	}
	
	public VoIPDefine.Error regist()
	{
		// A second regist while registered or registering counts as an error and tears the module
		// down.
		if(!bRegistered && ! bRegistering)
		{
			// Requires loadLibrary's worker thread and no teardown in progress.
			if( (sInstavoip != null) && (sMessageThread != null) && bDestory == false )
			{
				bRegistered   = false;
				bDeactivate   = false;
				bRegistering  = true;
				
				initCallState();
						
				// initCodec fails when no network is known. The module is then destroyed and
				// NETWORK is returned.
				if(!initCodec())
				{
					destory();
					
					return Error.NETWORK; 
				}	
				
				
				// Creates the account from the config built by setAccountConfig and activates it.
				// Registration progress arrives later as ACCOUNT_STATUS events on the worker
				// thread.
				sAccount = sInterface.accounts().addNew(sSipAccountConfig);
				sInterface.accounts().activateAll();		
				// If no registered status cancels this message in time, the handler reports
				// voIPListenerNotRegistered.
				sHandle.sendEmptyMessageDelayed(MESSAGE_ACCOUNT_ACTIVATE, iAccountActivateWaitTime * 1000);		
				
				return Error.NORMAL;
			}
			else
			{
				destory();
				
				return Error.MODULE;
			}
		}
		else
		{
			destory();
			
			return Error.ACTIVATED;
		}
	}
	
	public VoIPDefine.Error reRegist()
	{
		// processAccountError calls this on the worker thread. It restarts the existing account
		// instead of adding a new one, and it schedules no new timeout message.
		if ( ( sAccount != null ) && bDestory == false )
		{
			bRegistered   = false;
			bDeactivate   = false;
			bRegistering  = true;
			
			initCallState();
			
			// The codec is re-chosen here, so a network type that changed since the first regist
			// is used.
			if(!initCodec())
			{
				destory();
				
				return Error.NETWORK; 
			}		
			
			sAccount.restart();
					
			return Error.NORMAL;
		}
		else
		{
			destory();
			
			return Error.MODULE;
		}	
	}
	
	public VoIPDefine.Error dial(String calledNumber)
	{
		// Every refusal below also destroys the whole module, not just the dial attempt.
		if(!bRegistered) 
		{
			destory();
			
			return Error.DEACTIVATED;
		}
		else if(bIncoming) 
		{
			destory();
			
			return Error.INCOMING;           
		}
		else if(bOutgoing) 
		{
			destory();
			
			return Error.OUTGOING;  
		}
		else if(bActive) 
		{ 
			destory();
			
			return Error.BUSY;   
		}
		else
		{
			// The flag is set before the call is created. An incoming call that crosses this dial
			// is then already treated by processCallIncoming as a second call and rejected.
			bOutgoing = true;
			
			if ( sAccount != null && bDestory == false )
			{
				// Creating the outgoing call produces a CALL_OUTGOING event. processCallOutgoing
				// then stores it as the foreground call and dials it.
				sAccount.newCall().outgoing(calledNumber);
				
				return Error.NORMAL;
			}
			else
			{
				destory();
				
				return Error.DEACTIVATED;
			}
		
		}
	}
	
	public VoIPDefine.Error sendDtmf(String key)
	{
		if ( sForegroundCall != null && bDestory == false )
		{
			// Only the first non-blank character is sent, so "12" sends '1'. A blank or empty key
			// makes charAt throw StringIndexOutOfBoundsException.
			String sendKey = key.trim();
			sForegroundCall.sendDtmf(sendKey.charAt(0));
			
			return Error.NORMAL;
		}
		else
		{
			return Error.NOTCALLING;
		}
	}
//Call 끊기, 연결안되있으면 사용자 함수호출
	public VoIPDefine.Error hangup()
	{
		if(!bRegistered) 
		{
			destory();
			
			return Error.DEACTIVATED;
		}
		else
		{
			// With a foreground call, only disconnect is requested here. State reset and the
			// listener callback come later from processCallHangup.
			if ( sForegroundCall != null && bDestory == false )
			{
				sForegroundCall.disconnect();// reason 사용법이 모름
			}
			else
			{
				// Without a foreground call, state is reset and the hangup is reported right away
				// instead of through processCallHangup.
				initCallState();
				initSoundState();
				
				setMuteEnabled(false);
				setHoldEnabled(false);
				
				sVoIPListener.voIPListenerHangup();
			}
	
			return Error.NORMAL;
		}
	}
	
	public void destory()
	{
		// Teardown is asynchronous and this method returns at once. While bDestory is set, calls
		// and registration are refused until VoIPCleanUp clears it and calls voIPListenerComplete.
		Log.d("IVE-MODULE", "terminate");
		
		bDestory = true;
		
		Runnable r = new VoIPCleanUp();
		Thread t = new Thread(r);
		t.start();
	}
	
	public VoIPDefine.Error accept()
	{
		if ( sForegroundCall != null && bDestory == false )
		{
			sForegroundCall.accept();
			
			return Error.NORMAL;
		}
		else
		{
			destory();
			
			return Error.NOTCALLING;
		}
	}
	
	public VoIPDefine.Error reject()
	{
		if ( sForegroundCall != null && bDestory == false )
		{
			sForegroundCall.reject();
			
			return Error.NORMAL;
		}
		else
		{
			destory();
			
			return Error.NOTCALLING; 
		}
	}
	
	public VoIPDefine.Error unRegist()
	{
		// A second unRegist while one is pending returns DEACTIVATED and changes nothing.
		if ( bDeactivate ) return Error.DEACTIVATED;        
		
		// Pending timeouts are cancelled so they cannot report registration, dial or ring failures
		// after the account is being removed.
		releaseAccountActivateMessage();
		releaseCallOutgoingMessage();
		releaseCallIncomingMessage();
		
		bRegistered  = false;
		bRegistering = false;
		
		initCallState();	
		initSoundState();
		
		// While this is set, processAccountStatus ignores a late registered status. A CONFIGURED
		// status clears it.
		bDeactivate = true;
		if ( sInterface != null && bDestory == false)
		{
			sInterface.accounts().deactivateAll();
			// The deactivate message always reports voIPListenerUnRegistered when it fires. Only
			// VoIPCleanUp cancels it.
			sHandle.sendEmptyMessageDelayed(MESSAGE_ACCOUNT_DEACTIVATE, iAccountDeActivateWaitTime * 1000);
			
			return Error.NORMAL;
		}
		else
		{
			return Error.MODULE;
		}	
	}
	
    private void setJitterBufferSize(Call call)
    {
        AudioChannel audioChannel = call.audioChannel();
        // The cast assumes the call's audio channel is an RtpAudioChannel. A ClassCastException
        // would be caught by enableLowLatencySettings.
        RtpAudioChannel rtpAudioChannel = (RtpAudioChannel) audioChannel;
    	rtpAudioChannel.configureJitterBuffer(80, 150);
    }

    private void enableLowLatencySettings( Call call )
    {
        // Called once a call's audio has joined the conversation. Any exception from the jitter
        // buffer or latency setup is only logged, and the call continues.
        bLowLatency = true;
        if( bLowLatency )
        {
            try 
            {
                Log.e("SimplePhone", "Low latency mode enabled for call" );

                setJitterBufferSize(call);
                
                sSystemChannelGroup.getMainChannel().enableAudioReduceLatencyMode(true);
            } 
            catch ( Exception e ) 
            {
            	Log.e("SimplePhone", "Low latency mode disabled for call, Exception detected:" + e.getMessage() );
            }
        }
        else
        {
        	Log.e("SimplePhone", "Low latency mode disabled for call");
        }
    }
	
	public boolean setAccountConfig(String strUserID, 
                                    String strUserPWD, 
                                    String strServerIP,
                                    int iServerPort,
                                    String strDisplayName,
                                    int iTrasportType,
                                    boolean useInband)
	{
		// Requires loadLibrary to have built the config. Otherwise the module is destroyed and
		// false is returned.
		if ( sSipAccountConfig != null && bDestory == false )
		{		
			sSipAccountConfig.setEnabled( true );
			sSipAccountConfig.setDisplayName( strDisplayName );
			// The user ID and server address form the account's domain user. The same server
			// address and port are also used as the SIP proxy.
			sSipAccountConfig.configureDomainUser( strUserID, strServerIP );
			sSipAccountConfig.setRegistrarAddressCaching( false );
			sSipAccountConfig.setLocalPort(0);
			sSipAccountConfig.setProxyServer( strServerIP );
			sSipAccountConfig.setProxyPort( iServerPort );
			// This AUTO value is overwritten below by the choice from iTrasportType.
			sSipAccountConfig.setTransport( SipAccountConfig.TransportType.AUTO );
			sSipAccountConfig.setRtpSecurityPreference(SipAccountConfig.ProtectionOption.DISABLED);
			sSipAccountConfig.setAuthUsername( strUserID);
			sSipAccountConfig.setAuthPassword( strUserPWD );
	
			// Chooses how DTMF from sendDtmf is carried: inside the audio stream, or out of band
			// as the trailing note says.
			if(useInband)
			{	
				sSipAccountConfig.setChild("sip.rtp.audio_encoder.dtmf.mode", "inBand");
			}
			else
			{
				sSipAccountConfig.setChild("sip.rtp.audio_encoder.dtmf.mode", "outOfBand");  //RFC2833 DTMF
			}			
			
			// Allows audio before answer, which processCallRingback joins to the conversation when
			// ringback arrives.
			sSipAccountConfig.setChild("sip.allow_early_media", true);
			
			// 1 keeps AUTO, and any other value forces TCP.
			if(iTrasportType == 1)
			{	
				sSipAccountConfig.setTransport( SipAccountConfig.TransportType.AUTO );
			}
			else
			{
				sSipAccountConfig.setTransport( SipAccountConfig.TransportType.TCP );
			}
			
			sSipAccountConfig.setRtpSecurityPreference(SipAccountConfig.ProtectionOption.DISABLED);
			
			return true;
		}else
		{
			destory();
			
			return false;
		}
	}
	// 현재 네트워크에 맞는 코덱 하나만 선호 목록에 설정, 네트워크가 없으면 실패
	private boolean initCodec()
	{
		// Rewrites the engine's "default" preferred list so it holds exactly one codec for the
		// current network. For example, on Wi-Fi with iNetworkWifiCodec set to N, the list becomes
		// [valueOf(N)]. NETWORK_NONE returns false, and regist and reRegist then destroy the
		// module and return NETWORK.
		if (sInstavoip != null)
		{
			PreferredList prefList = sInstavoip.infoSubsystem().codecManager().findPreferredList("default");
			
			AudioCodecList codecList = prefList.audioCodecList();
			
			// Clearing first means codecs from an earlier network type are not left in the list
			// after re-registration.
			codecList.clear();
			
			switch(currentNetwork)
			{
			case NETWORK_WIFE_MODE:
				codecList.add(AudioCodecInfo.Codec.valueOf(iNetworkWifiCodec));
				break;
				
			case NETWORK_3G_MODE:
				codecList.add(AudioCodecInfo.Codec.valueOf(iNetwork3GCodec));
				break;
				
			case NETWORK_4G_MODE:
				codecList.add(AudioCodecInfo.Codec.valueOf(iNetwork4GCodec));
				break;
				
			default:
				return false;
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}

    
    /**
     * The platform delivers this receiver's callbacks on the main thread. It reacts only when the
     * detected network type differs from currentNetwork.
     */
    private BroadcastReceiver sNetworkStateReceiver = new BroadcastReceiver() 
    {
    	public void onReceive(Context context, Intent intent) 
    	{
    		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))  
    		{
    			// 인터넷 접속 변경 감지
    			VoIPDefine.Network changeNetwork = VoIPDefine.Network.NETWORK_NONE; 
    			
    			try
    			{    				
    				ConnectivityManager cm = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    				NetworkInfo mobileConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    				NetworkInfo wifiConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    				// The type is checked in this order: connected Wi-Fi, then an LTE subtype of
    				// the active network, then connected mobile. If there is no active network,
    				// getSubtype throws, and the type becomes NETWORK_NONE even if Wi-Fi looks
    				// connected.
    				NetworkInfo wimax = cm.getActiveNetworkInfo();

    				int dNetSubtype = wimax.getSubtype();
    				
    				if(wifiConnect != null && (wifiConnect.isAvailable() && wifiConnect.isConnected()))
    				{
    					changeNetwork = VoIPDefine.Network.NETWORK_WIFE_MODE;
    				}
    				else if(dNetSubtype == TelephonyManager.NETWORK_TYPE_LTE)
    				{
    					changeNetwork = VoIPDefine.Network.NETWORK_4G_MODE;
    				}
    				else if(mobileConnect != null && (mobileConnect.isAvailable() && mobileConnect.isConnected()))
    				{
    					changeNetwork = VoIPDefine.Network.NETWORK_3G_MODE;
    				}
    				else
    				{
    					changeNetwork = VoIPDefine.Network.NETWORK_NONE;
    				}    				
    			}
    			catch(Exception e)
    			{
    				changeNetwork = VoIPDefine.Network.NETWORK_NONE;
    			}
    			
    			// Repeated broadcasts with the same type do nothing, so only a real change of
    			// network type drops registration or calls.
    			if(currentNetwork != changeNetwork)
    			{
    				currentNetwork = changeNetwork;    				
    				
    				// With no call, the account is deregistered. If unRegist does not return
    				// NORMAL (it is already deactivating, the interface is gone, or teardown is
    				// running), the whole module is destroyed.
    				if(sForegroundCall == null && sBackgroundCall == null)
    				{
    					if(VoIPDefine.Error.NORMAL != VoIPHandler.this.unRegist())
    					{
    						destory();
    					}
    				}
    				else
    				{
    					// With calls present, they are disconnected and the flag is set.
    					// processCallHangup then runs unRegist once the hangup event arrives.
    					bNetworkHangup = true;
    					
						if( sForegroundCall != null && bDestory == false )
						{
							sForegroundCall.disconnect();// reason 사용법이 모름
						}
						
						if( sBackgroundCall != null && bDestory == false)
						{
							sBackgroundCall.disconnect();// reason 사용법이 모름
						}
    					
    				}
    				    				
    			}
    		}
    	}
    };
    
	// 모듈 자원 해제
	private class VoIPCleanUp implements Runnable
	{
		@Override
		public void run()
		{
			// Runs on its own thread under oDestory, so it waits for any initialize or loadLibrary
			// in progress and cannot overlap them.
			synchronized(oDestory)
			{
				// Cancels every pending timeout so none of them fires against released objects.
				releaseAccountActivateMessage();
				releaseAccountDeActivateMessage();
				releaseCallOutgoingMessage();
				releaseCallIncomingMessage();
				
				if ( (sContext != null) && (sNetworkStateReceiver != null) )
				{
					try
					{						
						// unregisterReceiver throws if the receiver was never registered, for
						// example when initialize ran without a context. That exception is
						// swallowed.
						sContext.unregisterReceiver(sNetworkStateReceiver);
					}
					catch(Exception e)
					{
						
					}
				}
							
				if(bRinging && sConversation != null)
				{
					if ( (sConversation != null) )
					{
						sConversation.stopTone();
					}
				}
				
				// The main channel is taken out of the conversation before either one is
				// destroyed.
				try
				{
					if((sConversation != null) && (sSystemChannelGroup != null))
					{
						if(sConversation.audio().channels().contains(sSystemChannelGroup.getMainChannel()))
						{
							sConversation.removeAudioChannel(sSystemChannelGroup.getMainChannel());
						}
					}
				}
				catch(Exception e)
				{
					
				}
				
				if(sAudio != null)
				{
					// Restores the normal audio mode whether or not loadLibrary switched it to
					// MODE_IN_COMMUNICATION.
					sAudio.setMode(AudioManager.MODE_NORMAL);
				}
				
				sAudio = null;
				
				// Engine objects are released in this order: channel group, conversation,
				// interface, engine, syslog. Each reference is nulled in finally, so a failed
				// destroy still leaves the field null and later null checks skip it.
				if(sSystemChannelGroup != null)
				{
					try
					{
						sSystemChannelGroup.stop();
						SystemChannelGroup.Factory.destroy(sSystemChannelGroup);
					}
					catch(Exception e)
					{
					
					}
					finally
					{
					 	sSystemChannelGroup = null;
					}
				}
				
				if(sConversation != null)
				{
					try
					{
						Conversation.Factory.destroy(sConversation);
					}
					catch(Exception e)
					{
					
					}
					finally
					{
						sConversation = null;
					}
				}
				
				if(sInterface != null)
				{
					try
					{
						Interface.Factory.destroy(sInterface);
					}
					catch(Exception e)
					{
					
					}
					finally
					{
						// Setting sInterface to null ends the worker loop in run() once its
						// current getNextEvent call returns.
						sInterface = null;
					}
				}
					
				if(sInstavoip != null)
				{
					try
					{
						sInstavoip.callManager().sipService().stop();
						sInstavoip.cleanUp();
					}
					catch(Exception e)
					{
					
					}
					finally
					{
						sInstavoip = null;
					}
				}
				
				if(sSyslog != null)
				{
					try
					{
						sSyslog.cleanUp();
					}
					catch(Exception e)
					{
				
					}
					finally
					{
						 sSyslog = null;
					}
				}
				
				// The flag is cleared before the listener is told, so the listener may initialize
				// and load again from voIPListenerComplete. That callback runs on this cleanup
				// thread.
				bDestory = false;
				
				sVoIPListener.voIPListenerComplete();
			}
		}
	}
	
	@Override
	public void run() // Signal Recv, parsing for callManager
	{
		// The loop ends on an EXIT event, or when the cleanup thread has nulled sInterface. Each
		// pass copies the volatile field once, so the same interface both returns and deletes an
		// event.
		boolean bExit = false;
		Interface iface;
		while (!bExit && ((iface = sInterface) != null))
		{
			Interface.Event event = iface.getNextEvent(true);
			
			if (event != null)
			{
				switch (event.type())
				{
					case ACCOUNT_STATUS:					
						processAccountStatus(event);
					break;
		   
					case ACCOUNT_ERROR:
						processAccountError(event);
					break;
			   
					// This case falls through into CALL_OUTGOING on purpose. processCallOutgoing
					// acts only when bIncoming is still false, which after processCallIncoming
					// happens only when an outgoing call was already flagged.
					case CALL_INCOMING:
						processCallIncoming(event);			                
						//Break 사용 x
					case CALL_OUTGOING:
						processCallOutgoing(event);
					break;
			   
					case CALL_DIALING:
						processCallDialng(event);
					break;
			                
					case CALL_RINGBACK:
						processCallRingback(event);
					break;
			         
					case CALL_ACTIVE:
						processCallActive(event);
					break;
			   
					case CALL_ERROR:
						processCallError(event);
					break;
			           
					case CALL_HANGUP:
						processCallHangup(event);
					break;
					
					case EXIT:
						bExit = true;                              
					break;
					
					default:
					break;
				}
						
				// Every event is deleted after its handler runs, including EXIT and unhandled
				// types.
				iface.deleteEvent(event);
			}
		}
		
		processExit();
	}
	
	private void processExit()
	{
		Interface iface = sInterface;
		if ( iface != null )
		{
			// Tells the interface the event loop has stopped. This is skipped when cleanup already
			// nulled sInterface.
			iface.signalEventHandlerStopped();
		}
	}
	
	private void processAccountStatus(Interface.Event event)
	{
		switch( event.account().status() )
		{
		case CONFIGURED:
			// A CONFIGURED status after deactivateAll ends the deactivation state.
			if(bDeactivate)
			{
				bDeactivate = false;
			}
			break;
			
		case P2P_REGISTERED:
		case PROXY_REGISTERED:
			// A registered status counts only when no deactivation is pending. It sets the flags,
			// notifies the listener and cancels the registration timeout.
			if(!bDeactivate)
			{
				bRegistered  = true;
				bRegistering = false;
				
				sVoIPListener.voIPListenerRegistered();
				
				releaseAccountActivateMessage();
			}
			else
			{		
				// A registered status that arrives during deactivation is swallowed and only
				// clears bDeactivate.
				bDeactivate = false;
			}
			break;
			
		case PROXY_REGISTERING:
			sVoIPListener.voIPListenerRegistering();
			break;
			
		default:
		break;
		}
	}
	
	private void processAccountError(Interface.Event event)
	{
		// Errors are retried with reRegist only before the first successful registration. After
		// that, account errors are ignored here.
		if(!bRegistered)
		{
			bRegistered  = false;
			bRegistering = false;
			
			reRegist(); 
		}
	}
	
	private void processCallIncoming(Interface.Event event) 
	{
		String user    = "";
		String display = "";
		
		// A call that arrives while another is dialing or ringing goes into the background slot.
		// It is rejected at once and reported as missed, with null user or display replaced by "".
		if(bOutgoing)
		{             
			sBackgroundCall = event.call();
			
			if(sBackgroundCall.user() == null)    user = "";
			else                                    user = sBackgroundCall.user();
			
			if(sBackgroundCall.display() == null) display = "";
			else                                    display = sBackgroundCall.display();
			
			sBackgroundCall.reject();
			
			sVoIPListener.voIPListenerMissCatchCall(user,display);
		}
		else if(bIncoming)
		{         			            
			sBackgroundCall = event.call();
			
			if(sBackgroundCall.user() == null)    user = "";
			else                                    user = sBackgroundCall.user();
			
			if(sBackgroundCall.display() == null) display = "";
			else                                    display = sBackgroundCall.display();
			
			sBackgroundCall.reject();
			
			sVoIPListener.voIPListenerMissCatchCall(user,display);
		}
		else            
		{
			// The first incoming call marks the handler as incoming even if the foreground slot is
			// still occupied, which is the else case below.
			bIncoming = true;     
			
			if(sForegroundCall == null && bDestory == false)
			{			
				sForegroundCall = event.call();
				
				if(sForegroundCall.user() == null)    user = "";
				else     							  user = sForegroundCall.user();
				
				if(sForegroundCall.display() == null) display = "";
				else     							  display = sForegroundCall.display();
						
				// A new call starts unmuted and not on hold.
				setMuteEnabled(false);
				setHoldEnabled(false);
				
				sVoIPListener.voIPListenerIncoming(user,display);
				
				// If processCallActive has not cancelled this message when it fires, the handler
				// rejects the call and reports it as missed.
				sHandle.sendEmptyMessageDelayed(MESSAGE_INCOMING, iIncomingWaitTime * 1000);
			}
			else
			{                              			            
				sBackgroundCall = event.call();
				
				if(sBackgroundCall.user() == null)    user = "";
				else                                    user = sBackgroundCall.user();

				if(sBackgroundCall.display() == null) display = "";
				else                                    display = sBackgroundCall.display();
				
				sBackgroundCall.reject();
				
				sVoIPListener.voIPListenerMissCatchCall(user,display);			            	              
			}
		}
	}
	
	private void processCallOutgoing(Interface.Event event)
	{
		// Ignored while an incoming call is flagged.
		if(!bIncoming)     
		{
			if(sForegroundCall == null && bDestory == false)
			{                            
				sForegroundCall = event.call();
				
				// Dialing starts here. The dial timeout below aborts the call unless
				// processCallDialng cancels it first.
				sForegroundCall.dial();
				
				setMuteEnabled(false);
				setHoldEnabled(false);
				
				sHandle.sendEmptyMessageDelayed(MESSAGE_OUTGOING, iDialingWaitTime * 1000);
				
				sVoIPListener.voIPListenerDialing();
			}
			else                            
			{
				// A second outgoing call while the foreground slot is taken is aborted at once.
				sBackgroundCall = event.call();
				
				sBackgroundCall.abort();                                 
			}  
		}
	}
	
	private void processCallDialng(Interface.Event event)
	{
		if(!bIncoming)  
		{
			// Marks dialing as progressing, so a dial timeout that is still queued will not abort
			// the call.
			bDialed = true;
			
			// The ringtone is played locally through the conversation, not received from the
			// network.
			if(bRinging) sConversation.playTone(VoiceEngine.Tone.RINGTONE);
			
			releaseCallOutgoingMessage();
		}    
	}
	
	private void processCallRingback(Interface.Event event)
	{
		if(!bIncoming)  
		{             
			// A ringback with no foreground call, no conversation, or teardown in progress is
			// aborted.
			if(sForegroundCall == null || sConversation == null || bDestory == true)
			{		
				sBackgroundCall = event.call();
				
				sBackgroundCall.abort();
			}
			else
			{
				if(bRinging)
				{
					// SIP 183 Session Progress means early media is arriving, so the local
					// ringtone stops and the remote audio is heard. Other ringback codes keep the
					// local tone playing.
					if(event.sipResponseCode() == 183)
					{		
						sConversation.stopTone();
					}
				}
				
				// Joins the call's audio to the conversation before answer, so early media is
				// heard.
				sForegroundCall.addToConversation(sConversation);
				
				enableLowLatencySettings(event.call());
			}
		}     
	}
	
	private void processCallActive(Interface.Event event)
	{
		if(bIncoming)
		{
			// An answered incoming call that cannot be joined is rejected. The method returns
			// before bActive is set or voIPListenerAnswered is called.
			if(sForegroundCall == null || sConversation == null || bDestory == true)
			{
				sBackgroundCall = event.call();
		
				sBackgroundCall.reject();
				
				return;
			}
			else
			{
				// Cancels the ring timeout so the answered call is not rejected as missed.
				releaseCallIncomingMessage();
				
				if(bRinging)
				{
					sConversation.stopTone();
				}
					
				sForegroundCall.addToConversation(sConversation);
				
				enableLowLatencySettings(event.call());
			}
		}
		else
		{
			if(bRinging)
			{
				sConversation.stopTone();
			}
			
			// For outgoing calls, the call's audio may already have joined during ringback. The
			// contains check keeps it from being added and tuned twice.
			if(sForegroundCall != null && sConversation != null && !sConversation.audio().channels().contains(sForegroundCall.audioChannel()))
			{
				sForegroundCall.addToConversation(sConversation);
				
				enableLowLatencySettings(event.call());
			}
		}
		
		// bActive makes dial return BUSY and keeps the ring timeout from rejecting the call.
		bActive = true;  
		
		sVoIPListener.voIPListenerAnswered();
	}
	private void processCallError(Interface.Event event)
	{
		// Only the reference that matches the failed call is cleared. The other slot keeps its
		// call.
		if( sForegroundCall != null && sForegroundCall.equals(event.call()))
		{
			sForegroundCall  = null;
		}
	
		if( sBackgroundCall != null && sBackgroundCall.equals(event.call()))
		{
			sBackgroundCall  = null;
		}
			
		// Only calls with an audio stream are taken out of the conversation, and the ringtone is
		// stopped first.
		if( event.call().hasStream( Call.StreamMode.AUDIO  ))
		{
			if(bRinging)
			{
				if(sConversation != null)
				{
					sConversation.stopTone();
				}
			}
			
			event.call().removeFromConversation();  
		}		
				
		sVoIPListener.voIPListenerCallError(event.callError().toString());
	}
	
	private void processCallHangup(Interface.Event event)
	{
		// Only the slot that matches the ended call is cleared, so hanging up a rejected
		// background call leaves the foreground call in place.
		if( sForegroundCall != null && sForegroundCall.equals(event.call()))
		{
			sForegroundCall  = null;
		}
	
		if( sBackgroundCall != null && sBackgroundCall.equals(event.call()))
		{
			sBackgroundCall  = null;
		}
			
		if( event.call().hasStream( Call.StreamMode.AUDIO  ))
		{
			if(bRinging)
			{
				if(sConversation != null)
				{
					sConversation.stopTone();
				}
			}
			
			event.call().removeFromConversation();  
		}		
		
		// After a network change dropped the call, the account is deregistered whichever network
		// is now current.
		if(bNetworkHangup)
		{
		    if(currentNetwork == VoIPDefine.Network.NETWORK_NONE)
		    {
		       unRegist();
		    }
		    else
		    {
		       unRegist();
		    }   
		}
		
		// Flags reset after every hangup, including the hangup of a rejected background call.
		initCallState();
		initSoundState();
		
		sVoIPListener.voIPListenerHangup();
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs
	 * VoIPHandler. Timeout messages queued from the worker thread are delivered and handled on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler sHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MESSAGE_ACCOUNT_ACTIVATE:
				{
					// Registration timeout: the failure is reported only if no registered status
					// arrived in the meantime.
					if(!bRegistered) sVoIPListener.voIPListenerNotRegistered();
					
					releaseAccountActivateMessage();
				}
				break;
				
			case MESSAGE_OUTGOING:
					// Dial timeout: if no CALL_DIALING event arrived, the foreground call is
					// aborted and dialing is reported as failed.
					if(!bDialed) 
					{
						if( sForegroundCall != null && bDestory == false )
						{
							sForegroundCall.abort();
						}
						
						sVoIPListener.voIPListenerFailDialing();
					}
		
					releaseCallOutgoingMessage();
				break;
				
			case MESSAGE_INCOMING:
				// Ring timeout: if the call was not answered, it is rejected and reported as
				// missed. Here user and display are passed as returned, without the null-to-""
				// replacement used in processCallIncoming.
				if(!bActive)    
				{
					String user    = "";
					String display = "";
					
					if( sForegroundCall != null && bDestory == false )
					{                                                                                                                                         
						user    = sForegroundCall.user();
						display = sForegroundCall.display();

						sForegroundCall.reject();
					} 
					
					sVoIPListener.voIPListenerMissCatchCall(user , display);
				}
				
				releaseCallIncomingMessage();
				
				break;
				
			case MESSAGE_ACCOUNT_DEACTIVATE:
					// Deactivation timeout: unregistration is reported when the wait time ends,
					// regardless of account events.
					sVoIPListener.voIPListenerUnRegistered();
					
					releaseAccountDeActivateMessage();
				break;
				
				default:
				break;
			}
		}
	};
	
	private void getNetworkState()
	{
		// Uses the same classification as the connectivity receiver, but only stores the result
		// and triggers no unregistration or hangup.
		try
		{
			ConnectivityManager cm = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wimax = cm.getActiveNetworkInfo();

			int dNetSubtype = wimax.getSubtype();
			
			if(wifiConnect != null && (wifiConnect.isAvailable() && wifiConnect.isConnected()))
			{
				currentNetwork = VoIPDefine.Network.NETWORK_WIFE_MODE;
			}
			else if(dNetSubtype == TelephonyManager.NETWORK_TYPE_LTE)
			{
				currentNetwork = VoIPDefine.Network.NETWORK_4G_MODE;
			}
			else if(mobileConnect != null && (mobileConnect.isAvailable() && mobileConnect.isConnected()))
			{
				currentNetwork = VoIPDefine.Network.NETWORK_3G_MODE;
			}
			else
			{
				currentNetwork = VoIPDefine.Network.NETWORK_NONE;
			}
			
		}
		catch(Exception e)
		{
			currentNetwork = VoIPDefine.Network.NETWORK_NONE;
		}
	}
	
	private void releaseAccountActivateMessage()
	{
		// Each release helper removes every queued message of its code from sHandle. It does
		// nothing when none is queued.
		if(sHandle.hasMessages(MESSAGE_ACCOUNT_ACTIVATE))
		{
			sHandle.removeMessages(MESSAGE_ACCOUNT_ACTIVATE);
		}
	}
	
	private void releaseAccountDeActivateMessage()
	{
		if(sHandle.hasMessages(MESSAGE_ACCOUNT_DEACTIVATE))
		{
			sHandle.removeMessages(MESSAGE_ACCOUNT_DEACTIVATE);
		}
	}
	
	private void releaseCallOutgoingMessage()
	{
		if(sHandle.hasMessages(MESSAGE_OUTGOING))
		{
			sHandle.removeMessages(MESSAGE_OUTGOING);
		}
	}
	
	private void releaseCallIncomingMessage()
	{
		if(sHandle.hasMessages(MESSAGE_INCOMING))
		{
			sHandle.removeMessages(MESSAGE_INCOMING);
		}
	}
	/**
	 * Distinct message codes, so each timeout can be queued and cancelled on its own.
	 */
	private static final int MESSAGE_ACCOUNT_ACTIVATE     = 10000;
	private static final int MESSAGE_OUTGOING             = 10001;
	private static final int MESSAGE_INCOMING             = 10002;
	private static final int MESSAGE_ACCOUNT_DEACTIVATE   = 10003;
}
