/*
 * Runs in the background as an Android service that builds and owns the app's chat, call, contact
 * and update helpers, hands itself to bound clients through a local binder, and routes
 * push-message intents into PushMessageWapper. onCreate cancels the restart alarm, registers the
 * broadcast receiver, pulls the shared database and utility objects from the application, and
 * builds the helpers. The SIP provider is built and initialised before the call mappers and the
 * push polling, because they take it. onStart throttles push intents with mHandler and the
 * isEndPrePush flag, and onDestroy releases active calls, re-arms a repeating restart alarm and
 * tears down polling and SIP.
 */
package com.net.two.nine.three.tel.telink.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCallingMapper;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCallingMapper;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.UserKillActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkieMapper;
import com.net.two.nine.three.tel.telink.inbound.InboundCallingMapper;
import com.net.two.nine.three.tel.telink.receiver.ServiceRestartReceiver;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DelayMessage;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.contacts.ContactSync;
import com.net.two.nine.three.tel.telink.utils.global.GlobalUpdate;
import com.net.two.nine.three.tel.telink.utils.noti.CallNotification;
import com.net.two.nine.three.tel.telink.utils.noti.MvoipCallNotification;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.noti.WalkieTalkieNotification;
import com.net.two.nine.three.tel.telink.utils.push.PushMessagePolling;
import com.net.two.nine.three.tel.telink.utils.push.PushMessageWapper;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatSocket;
import com.net.two.nine.three.tel.telink.utils.update.SessionUpdate;
import com.net.two.nine.three.tel.telink.utils.update.VersionUpdate;
import com.calvivia.android.sip.SipProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class TalkService extends Service {

	/**
	 * Broadcast action whose "CI" extra, a call id, serviceReceiver passes to
	 * inboundCallingMapper.compareCallEnd.
	 */
	final static public String ACTION_CALL_END = "com.net.two.nine.three.tel.telink.ACTION_CALL_END";

    /**
     * Broadcast actions added to the filter in registServiceReceiver; serviceReceiver compares the
     * incoming action against them with equals.
     */
    final static public String ACTION_UPDATE_FRIEND_GROUP_RELEASE_NEW = "com.net.two.nine.three.tel.telink.ACTION_UPDATE_FRIEND_GROUP_RELEASE_NEW";
    final static public String ACTION_UPDATE_CALL_LOG_RELEASE_NEW = "com.net.two.nine.three.tel.telink.ACTION_UPDATE_CALL_LOG_RELEASE_NEW";
    final static public String ACTION_DELAY_MESSAGE = "com.net.two.nine.three.tel.telink.ACTION_DELAY_MESSAGE";
    final static public String ACTION_START_CONTACT = "com.net.two.nine.three.tel.telink.ACTION_START_CONTACT";
    final static public String ACTION_START_POLLING = "com.net.two.nine.three.tel.telink.ACTION_START_POLLING";
    final static public String ACTION_START_BLOG_NOTI = "com.net.two.nine.three.tel.telink.ACTION_START_BLOG_NOTI";
    final static public String ACTION_PUSH_MESSAGE = "ACTION_PUSH_MESSAGE";

    /**
     * Sent by startUserKill; serviceReceiver then brings UserKillActivity forward unless it is
     * already the top activity.
     */
    final static public String ACTION_USER_KILL = "com.net.two.nine.three.tel.telink.ACTION_USER_KILL";
    
	final static public String ACTION_PAGE_UPLOAD_COMPLETE = "com.net.two.nine.three.tel.telink.ACTION_PAGE_UPLOAD_COMPLETE";

    /**
     * onBind returns this one instance each time; a bound client calls getService on it to use the
     * service object directly.
     */
    private final IBinder binder = new TalkLocalBinder();
    public class TalkLocalBinder extends Binder {
    	public TalkService getService() {
    		return TalkService.this;
    	}
    }
    
	/**
	 * These helper fields stay null until onCreate assigns them, so the public ones are only
	 * usable after the service has been created.
	 */
	public ContactSync contactProcess = null;
	public DelayMessage delayMessage = null;
	private GlobalUpdate globalUpdate = null;
	public ChatSocket chatSocket = null;
	
	public FreeCallingMapper freeCallingMapper = null;
	public WalkieTalkieMapper walkieTalkieMapper = null;
	public MvoipCallingMapper mvoipCallingMapper = null;
	public InboundCallingMapper inboundCallingMapper = null;

	/**
	 * Passed by value into polling.initSocket and processPushMessage, so a change through
	 * setIsInChatRoom reaches only calls made after it, such as the next push or an
	 * ACTION_START_POLLING re-init.
	 */
	public boolean isInChatRoom = false;
	private GlobalSQLiteExecute globalSql = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private CountryUtil countryUtil = null;
	private RelationMap relationMap = null;
	private ImageLoader userThumbLoader = null;

    public SipProvider sipProvider = null;
    
    public SessionUpdate sessionUpdate = null;
    public VersionUpdate versionUpdate = null;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Cancels the 10-second repeating restart alarm that onDestroy arms, since the service is
		// running again.
		unregisterRestartAlarm();
		registServiceReceiver();
		// The cast requires the app's Application class to be CalviviaTalkApplication; it supplies
		// the shared databases, country util, relation map and thumbnail loader reused below.
		CalviviaTalkApplication application = (CalviviaTalkApplication) this.getApplication();
        globalSql = application.getGlobalSql();
        playotoSql = application.getPlayotoSql();
        countryUtil = application.getcUtil();
        relationMap = application.getRelationMap();
        userThumbLoader = application.getUserThumbLoader();
        
		globalUpdate = new GlobalUpdate(this,  globalSql);

		contactProcess = new ContactSync(this, playotoSql, countryUtil, relationMap);
		// Paired with unRegistContentObserver in onDestroy.
		contactProcess.registContentObserver();
		delayMessage = new DelayMessage(this, playotoSql, globalSql, relationMap);
		chatSocket = new ChatSocket(this, playotoSql, application.getChatDisconnectMsgSocket());

		sessionUpdate = new SessionUpdate(this, playotoSql);
		versionUpdate = new VersionUpdate(this);

		// Clears call and walkie-talkie notifications that may remain from a previous run of the
		// service.
		CallNotification.cancelCallNotification(this);
		WalkieTalkieNotification.cancelWalkieTalkieNotification(this);
		MvoipCallNotification.cancelCallNotification(this);
		
		// Must be created and initialised before the free, mVoIP and inbound call mappers and the
		// polling, which all take this provider.
		sipProvider = new SipProvider(this, "Calvivia", "OTO-Android");
		sipProvider.init();
		
		freeCallingMapper = new FreeCallingMapper(this, playotoSql, globalSql, relationMap, sipProvider);
        walkieTalkieMapper = new WalkieTalkieMapper(this, playotoSql, globalSql, relationMap, countryUtil);
        mvoipCallingMapper = new MvoipCallingMapper(this, sipProvider);
        inboundCallingMapper = new InboundCallingMapper(this, playotoSql, globalSql, countryUtil, relationMap, sipProvider);
        
        polling = new PushMessagePolling();
        // At this point isInChatRoom is still false, so polling starts with that value.
        polling.initSocket(TalkService.this, playotoSql, globalSql, freeCallingMapper, walkieTalkieMapper, mvoipCallingMapper, inboundCallingMapper, countryUtil, relationMap, userThumbLoader, isInChatRoom, sipProvider);
	}
	
	public void setIsInChatRoom(boolean isInChatRoom) {
		this.isInChatRoom = isInChatRoom;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("OV_TALK", "SERVICE onDestroy IN!!!!!!!!!!!~~~~~~~");
		// Each mapper is released only while its own active flag is set.
		if(freeCallingMapper != null && freeCallingMapper.isCall == true) {
		    freeCallingMapper.releaseCallInfo();
        }
		
		if(walkieTalkieMapper != null && walkieTalkieMapper.isWalkieTalkie == true) {
            walkieTalkieMapper.releaseWalkieTalkieInfo();
        }
		
		Log.i("OV_TALK", "mvoipCallingMapper.isCall : " + mvoipCallingMapper.isCall);
		if(mvoipCallingMapper != null && mvoipCallingMapper.isCall == true) {
		    mvoipCallingMapper.releaseCallInfo();
        }
		
        if(inboundCallingMapper != null && inboundCallingMapper.isCall == true) {
            inboundCallingMapper.releaseCallInfo();
        }

		// Arms the restart alarm before teardown, so ServiceRestartReceiver is broadcast 10
		// seconds later and then every 10 seconds until onCreate cancels it.
		registerRestartAlarm();
		// Must match the registration done in onCreate; unregistering a receiver that is not
		// registered throws.
		unRegistServiceReceiver();
		contactProcess.unRegistContentObserver();
		if(polling != null) polling.destory();
		if(sipProvider != null) sipProvider.destory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		CalviviaTalkApplication application = (CalviviaTalkApplication) this.getApplication();
        GlobalSQLiteExecute globalSql = application.getGlobalSql();
        PlayOTOSQLiteExecute playotoSql = application.getPlayotoSql();
        
		if ( ( intent != null ) && intent.getBooleanExtra("PUSH_MESSAGE", false) )
		{
		    // The push fields come as string extras under short keys; the same keys are reused in
		    // the bundle below and read back in mHandler.
		    String msgId = intent.getStringExtra("MI");
           	String isGroup = intent.getStringExtra("I");
           	String senderId = intent.getStringExtra("S");
           	String msgType = intent.getStringExtra("M");
           	String serverIp = intent.getStringExtra("SI");
           	String callId = intent.getStringExtra("CI");
           	String channel = intent.getStringExtra("C");
           	String msgContent = intent.getStringExtra("V");
           	String userName = intent.getStringExtra("U");
           	String badge = intent.getStringExtra("B");
           	String alarmBlock = intent.getStringExtra("AB");
           	String channelStart = intent.getStringExtra("CS");
           	
           	String groupSender = intent.getStringExtra("GU");
           	
           	// Throttle: the first push is processed at once and opens a 2-second window. For
           	// example, push A at 0 ms is processed and the window closes at 2000 ms. Push B at 300
           	// ms is queued for 800 ms. Push C at 600 ms removes B and is queued for 1100 ms. Only
           	// C is processed, and that delayed run does not reopen the window.
           	if(isEndPrePush == true) {
           		isEndPrePush = false;
           		mHandler.postDelayed(checkPushDelay, 2000);
           		// Passes the current active-call flags of all four mappers and of the SIP
           		// provider, so the wrapper can decide what to do with the push given the calls in
           		// progress.
           		PushMessageWapper.processPushMessage( freeCallingMapper.isCall, 
                        walkieTalkieMapper.isWalkieTalkie, mvoipCallingMapper.isCall, inboundCallingMapper.isCall, sipProvider.isCalling(), false, playotoSql, globalSql, this, msgId, isGroup, senderId, msgType, serverIp, callId, channel, msgContent, userName, badge, groupSender, alarmBlock, relationMap, countryUtil, userThumbLoader, isInChatRoom, channelStart );
           	} else {
           		// A push arrived while the previous one is still settling: keep only the latest and process it later
           		mHandler.removeMessages(DELAY_PUSH_DATA);
           		
   				Message msg = new Message();
				Bundle bundle = new Bundle();
				
				// Only non-null extras are stored; Bundle.getString returns null for a missing
				// key, so the handler sees the same nulls as the original intent.
				if(msgId != null) {
					bundle.putString("MI", msgId);		
				}
				
				if(isGroup != null) {
					bundle.putString("I", isGroup);
				}
				
				if(senderId != null) {
					bundle.putString("S", senderId);
				}
				
				if(msgType != null) {
					bundle.putString("M", msgType);
				}
				
				if(serverIp != null) {
					bundle.putString("SI", serverIp); 		
				}
				
				if(callId != null) {
					bundle.putString("CI", callId);					
				}
				
				if(channel != null) {
					bundle.putString("C", channel);
				}
				
				if(msgContent != null) {
					bundle.putString("V", msgContent);
				}
				
				if(userName != null) {
					bundle.putString("U", userName);
				}
				
				if(badge != null) {
					bundle.putString("B", badge);
				}
				
				if(alarmBlock != null) {
					bundle.putString("AB", alarmBlock);
				}
				
				if(channelStart != null) {
					bundle.putString("CS", channelStart);
				}
				
				if(groupSender != null) {
					bundle.putString("GU", groupSender);
				}
				
				msg.what = DELAY_PUSH_DATA;
				msg.setData(bundle);
				// Processed after 500 ms unless a newer push removes this message first.
				mHandler.sendMessageDelayed(msg, 500);
           	}           	
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Message code used both to queue the delayed push and to remove a pending one in onStart.
	 */
	private final int DELAY_PUSH_DATA = 111222;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, the
	 * main thread for services, so processPushMessage also runs there in the delayed case.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
				case DELAY_PUSH_DATA:
					
					Bundle bun = msg.getData();
					if(bun != null) {
						// The databases are fetched from the application again when the message is
						// handled, not when the push arrived.
						CalviviaTalkApplication application = (CalviviaTalkApplication) TalkService.this.getApplication();
						GlobalSQLiteExecute globalSql = application.getGlobalSql();
				        PlayOTOSQLiteExecute playotoSql = application.getPlayotoSql();
				        
						String msgId = bun.getString("MI");
			           	String isGroup = bun.getString("I");
			           	String senderId = bun.getString("S");
			           	String msgType = bun.getString("M");
			           	String serverIp = bun.getString("SI");
			           	String callId = bun.getString("CI");
			           	String channel = bun.getString("C");
			           	String msgContent = bun.getString("V");
			           	String userName = bun.getString("U");
			           	String badge = bun.getString("B");
			           	String alarmBlock = bun.getString("AB");
			           	String channelStart = bun.getString("CS");
			           	String groupSender = bun.getString("GU");
			           	
			           	// The call-state flags are read now, at handling time, so a call that
			           	// started after the push arrived is taken into account.
			           	PushMessageWapper.processPushMessage( freeCallingMapper.isCall, 
			                        walkieTalkieMapper.isWalkieTalkie, mvoipCallingMapper.isCall, inboundCallingMapper.isCall, sipProvider.isCalling(), false, playotoSql, globalSql, TalkService.this, msgId, isGroup, senderId, msgType, serverIp, callId, channel, msgContent, userName, badge, groupSender, alarmBlock, relationMap, countryUtil, userThumbLoader, isInChatRoom, channelStart );
					}
					    	
					break;
            }
        }
	};
	
	/**
	 * Starts true so the very first push after creation is processed without delay; checkPushDelay
	 * sets it back 2 seconds after each direct run.
	 */
	private boolean isEndPrePush = true;
	private Runnable checkPushDelay = new Runnable() {
        public void run() {
        	TalkService.this.isEndPrePush = true;
        }
    };
	
	private PushMessagePolling polling = null;
	
	/**
	 * Despite its name, returns true only when the phone is idle. That means the telephony state
	 * is idle, none of the four mappers or the SIP provider reports a call, and the top task's
	 * activity is neither the walkie-talkie receive screen nor the mVoIP dial screen. An empty
	 * task list gives an empty name, which matches neither screen.
	 */
	public boolean isCall() {
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> Info = am.getRunningTasks(1); // Maximum 1

	    ComponentName topActivity = Info.isEmpty() ? null : Info.get(0).topActivity;
	    String topActivityName = topActivity != null ? topActivity.getClassName() : "";

	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE && !freeCallingMapper.isCall && !walkieTalkieMapper.isWalkieTalkie && !mvoipCallingMapper.isCall && !inboundCallingMapper.isCall && !sipProvider.isCalling() && !topActivityName.equalsIgnoreCase("com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkieReceive") && !topActivityName.equalsIgnoreCase("com.calvivia.android.otog.Activitys.DialmVoIP");
	}

	/**
	 * These update methods delegate to globalUpdate, which onCreate creates, so they depend on the
	 * service having been created.
	 */
	public void startGlobalDataUpdate() {
			globalUpdate.startGlobalDataUpdate();
	}

	public void startPinUpdate() {
			globalUpdate.startPinUpdate();
	}

	public void setGlobalUpdateListener(GlobalUpdate.GlobalUpdateListener globalUpdateListener) {
		globalUpdate.setGlobalUpdateListener(globalUpdateListener);
	}

	public void setPinUpdateListener(GlobalUpdate.PinUpdateListener pinUpdateListener) {
		globalUpdate.setPinUpdateListener(pinUpdateListener);
	}

	public boolean isGlobalUpdating() {
		return globalUpdate.getIsSync();
	}


	/**
	 * These chat methods do nothing when chatSocket is null; the packet sender then returns -1.
	 */
	public void disconnectChatSocket() {
		if (chatSocket != null) {
			chatSocket.disconnectSocket();
		}
	}

	public void connectChatSocket(String sessionId, ChatSocket.ChatSocketListener socketCtoSListener, ChatSocket.ChatSocketListener socketStoCListener) {
		if (chatSocket != null) {
			chatSocket.connectSocket(sessionId, socketCtoSListener, socketStoCListener);			
		}
	}

	/**
	 * Returns -1 without a socket, otherwise the sequence number chatSocket.sendPacket reports,
	 * which callers can hand to sendMsgPacket.
	 */
	public int sendChatPacket(String packetNum, String sessionId, String bodyData) {
		int packetSeq = -1;
		if (chatSocket != null) {
			packetSeq = chatSocket.sendPacket(packetNum, sessionId, bodyData);
		}
		return packetSeq;
	}
	
	public void sendMsgPacket(int packetSeq, String sessionId, String bodyData, String checkMsgId) {
		if (chatSocket != null) {
			chatSocket.sendMsgPacket(packetSeq, sessionId, bodyData, checkMsgId);
		}
	}
	
	/**
	 * Overload where the caller supplies the sequence number instead of receiving one.
	 */
	public void sendChatPacket(String packetNum, int packetSeq, String sessionId, String bodyData) {
		if (chatSocket != null) {
			chatSocket.sendPacket(packetNum, packetSeq, sessionId, bodyData);
		}
	}
	
	public void setChatReceiverInfo(String receiverId, int isGroup) {
		if (chatSocket != null)
			chatSocket.setReceiverInfo(receiverId, isGroup);		
	}
	
	public void getMessageStateFromServer(String startMsgId, String startTime, String updateDate, String sessionId) {
		if (chatSocket != null) {
			chatSocket.getMessageStateFromServer(startMsgId, startTime, updateDate, sessionId);			
		}
	}

	public void sendChat1005Packet() {
		if (chatSocket != null) {
			chatSocket.send1005Packet();
		}
	}

    /**
     * ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device; the
     * first broadcast comes 10 seconds from now and then repeats every 10 seconds.
     */
    void registerRestartAlarm() {

        Intent intent = new Intent(this, ServiceRestartReceiver.class);
        intent.setAction("ACTION.RESTART.Telink");

        // Same component, action and request code 0 as in unregisterRestartAlarm. PendingIntent
        // matching ignores extras but uses these, so cancel there finds this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1000 * 10;                 // Ten seconds
        
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 10, sender);
    }

    /**
     * Builds a PendingIntent equal to the one from registerRestartAlarm and cancels any alarm set
     * with it; this is harmless when none is set.
     */
    void unregisterRestartAlarm() {

        Intent intent = new Intent(this, ServiceRestartReceiver.class);
        intent.setAction("ACTION.RESTART.Telink");

        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }
    
    ///////////////////////////////////////////////
    // 1. 그룹 및 친구 정보 업데이트
    // 2. 콜 로그 읽지 않음 초기화
    // 3. Delay Message Sending Start
    // 5. Call End
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

		// Dispatches on the action string. The databases are fetched from the application on every
		// broadcast, and the branches run on the thread that delivers the broadcast.
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			
			CalviviaTalkApplication application = (CalviviaTalkApplication) TalkService.this.getApplication();
            GlobalSQLiteExecute globalSql = application.getGlobalSql();
            PlayOTOSQLiteExecute playotoSql = application.getPlayotoSql();
			
			if (paramIntent.getAction().equals(ACTION_CALL_END)) {
            	
				final String callId = paramIntent.getStringExtra("CI");
				
				inboundCallingMapper.compareCallEnd(callId);
			} else if (paramIntent.getAction().equals(ACTION_UPDATE_FRIEND_GROUP_RELEASE_NEW)) {
				playotoSql.updateRelationInfoReleaseNew(true);
			} else if (paramIntent.getAction().equals(ACTION_UPDATE_CALL_LOG_RELEASE_NEW)) {
				// Clears the unread call-log state first, so the badge count recomputed next no
				// longer includes those calls.
				globalSql.clearUnreadCallLog();
				NotiUtil.resetBadgeCount(paramContext, playotoSql, globalSql);
			} else if (paramIntent.getAction().equals(ACTION_DELAY_MESSAGE)) {
				if (delayMessage != null) {
					delayMessage.processDelayStart();
				}
			} else if (paramIntent.getAction().equals(ACTION_START_POLLING)) {
				// Re-runs polling setup with the current isInChatRoom and the same helpers that
				// onCreate passed.
				if(polling != null)
					polling.initSocket(TalkService.this, playotoSql, globalSql, freeCallingMapper, walkieTalkieMapper, mvoipCallingMapper, inboundCallingMapper, countryUtil, relationMap, userThumbLoader, isInChatRoom, sipProvider);
			} else if (paramIntent.getAction().equals(ACTION_START_CONTACT)) {
				if (contactProcess != null) {
					contactProcess.startSyncContact(false, true);
				}
			} else if(paramIntent.getAction().equals(ACTION_USER_KILL)) {
				// At most one running task is returned; an empty list gives an empty name, which
				// leads to the activity being launched.
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				ComponentName topActivity = tasks.isEmpty() ? null : tasks.get(0).topActivity;
				String topActivityName = topActivity != null ? topActivity.getClassName() : "";
				
				if(!topActivityName.equalsIgnoreCase("com.net.two.nine.three.tel.telink.fragment.activity.UserKillActivity")) {
					Intent startIntent = new Intent(paramContext, UserKillActivity.class);
					
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The request code comes from the current time cast to int, so each launch
					// gets its own PendingIntent. CLEAR_TOP with SINGLE_TOP reuses an existing
					// UserKillActivity instead of stacking another; a failed send is only logged.
					PendingIntent contentIntent = PendingIntent.getActivity(paramContext, (int)System.currentTimeMillis(), startIntent, 0);					
					try {
						 contentIntent.send();
						
					} catch (Exception e) {
						Log.e("OV_TALK", e.toString(), e);
					}
				}
			}
		}
		
	};

    /**
     * Called from onCreate. The filter covers every action this class declares except
     * ACTION_PUSH_MESSAGE.
     */
    private void registServiceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        
		intentFilter.addAction(ACTION_UPDATE_FRIEND_GROUP_RELEASE_NEW);
        intentFilter.addAction(ACTION_UPDATE_CALL_LOG_RELEASE_NEW);
        intentFilter.addAction(ACTION_DELAY_MESSAGE);
        intentFilter.addAction(ACTION_CALL_END);
        intentFilter.addAction(ACTION_START_CONTACT);
        intentFilter.addAction(ACTION_START_POLLING);
        intentFilter.addAction(ACTION_START_BLOG_NOTI);
        intentFilter.addAction(ACTION_USER_KILL);
        intentFilter.addAction(ACTION_PAGE_UPLOAD_COMPLETE);
        
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // exported below 33: only senders holding the app's signature permission (see the manifest) reach it
            this.registerReceiver(serviceReceiver, intentFilter, "com.net.two.nine.three.tel.telink.permission.C2D_MESSAGE", null);
        }
    }
    
    private void unRegistServiceReceiver() {
        this.unregisterReceiver(serviceReceiver);
    }
    
    /**
     * Sends a broadcast with no target; it reaches serviceReceiver only while the service is
     * running with its receiver registered.
     */
    public static void startUserKill(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_USER_KILL);
		context.sendBroadcast(intent);
	}
    
    /**
     * Each call creates a new connection and overwrites msc. connect returns before the connection
     * is made, and the scanning happens in onMediaScannerConnected.
     */
    public void scanTelinkFolder() {
		msc = new MediaScannerConnection(this, mscClient);
		msc.connect();
	}
	
	/**
	 * Read by mscClient when it connects, so it refers to the connection that scanTelinkFolder
	 * created most recently.
	 */
	private MediaScannerConnection msc = null;
	
	private MediaScannerConnection.MediaScannerConnectionClient mscClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onMediaScannerConnected() {
			
			// The Telink folder under external storage is scanned for .mp4 and .jpg files, and its
			// Profile subfolder for .jpg only. A missing folder is skipped.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink");
			if(file.exists()) {
				File[] list = file.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						// endsWith is case-sensitive, so a name such as "a.JPG" is not scanned.
						return (filename.endsWith(".mp4") || filename.endsWith(".jpg")) ? true : false;
					}
				});
				
				// listFiles returns null when the directory cannot be read, so the loop is skipped
				// in that case.
				if(list != null) {
					for(int i = 0; i < list.length; i++) {
						msc.scanFile(list[i].getAbsolutePath(), null);
					}
				}
			}
			
			// Same pass for the Profile subfolder, which the Telink pass does not reach because
			// listFiles does not descend into subfolders.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink/Profile");
			if(file.exists()) {
				File[] list = file.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						return (filename.endsWith(".jpg")) ? true : false;
					}
				});
				
				if(list != null) {
					for(int i = 0; i < list.length; i++) {
						msc.scanFile(list[i].getAbsolutePath(), null);
					}
				}
			}
		}

		// Per-file scan results are not used.
		@Override
		public void onScanCompleted(String path, Uri uri) {
			
		}
		
	};
	
}
