/*
 * Base activity that every screen of this app extends, so each one picks up the same shared
 * objects, broadcast handling, screen lock and session logic. onCreate copies the databases, image
 * loaders, emoticon resource, country helper and relation map from the CalviviaTalkApplication
 * instance, builds the progress dialog and profile dialog wrapper, and registers the receiver that
 * finishes activities on request. The lock runs across the lifecycle through the "COMMON"
 * preferences flag IS_BACKGROUND: screen-off and onPause set it, and onResume reads it to decide
 * whether to show LockInputActivity, then clears it. The TalkService reference stays null until
 * bindTalkService connects; then it is pushed to the profile dialog wrapper and any BindListener.
 */
package com.net.two.nine.three.tel.telink;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.profile.ProfileDialogWrapper;
import com.net.two.nine.three.tel.telink.fragment.activity.LoadingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.LockInputActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.noti.PushMessageNotification;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1020;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.List;
import java.util.Locale;

import net.brinenor.tracking.android.Nex8Tracker;

public class BaseFragmentActivity extends FragmentActivity 
{
	public static final int PAGE_CONTACTS = 1000;
	public static final int PAGE_SPEED_DIAL = PAGE_CONTACTS + 1;	
	public static final String TAG_CONFIGURATION_CHANGE_ON_SCREEN = "CONFIGURATION_CHANGE_ON_SCREEN";
	public static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
	public static final String ACTION_FINISH_ACTIVITY = "ACTION_TELINK_FINISH_ACTIVITY";
	public static final String ACTION_FINISH_ALL_ACTIVITY = "ACTION_TELINK_FINISH_ALL_ACTIVITY";
	public static final String ACTION_FINISH_CHANGE_LANGUAGE = "ACTION_TELINK_FINISH_CHANGE_LANGUAGE";
	public static final String TAG_PUSH_NEW_MESSAGE = "TAG_TELINK_PUSH_NEW_MESSAGE";
	
	/**
	 * Set only by serviceConnection once the bind completes, and reset to null on disconnect or
	 * unBindTalkService, so callers must check for null.
	 */
	protected TalkService talkService;
	
	private PushListener pushListener = null;
	
	/**
	 * Subclasses set this to false to keep onResume from opening the lock screen even when a
	 * password is stored and the app was in the background.
	 */
	protected boolean isLockEnable = true;
	protected boolean isAutoSetLanguage = true;
	protected boolean isResumeLockActivity = false;
	
	protected PlayOTOSQLiteExecute playotoSql = null;
	protected GlobalSQLiteExecute globalSql = null;
	
	//이미지 로더
	protected ImageLoader userThumbLoader = null;
	protected ImageLoader bigImageLoader = null;
	protected EmoticonResource emoticonResource = null;
	
	protected CountryUtil	cUtil	= null;
	public RelationMap relationMap = null;
	private DialogProgress dialogProgress = null;
	
	/**
	 * Read in onCreate to choose the receiver priority, so a subclass must call setIsMain before
	 * super.onCreate for that choice to apply; the receiver reads it again when a broadcast
	 * arrives.
	 */
	private boolean isMain = false;
	
	protected boolean isLanguageChange = false;
	
	protected ProfileDialogWrapper pdWrapper = null;
	public boolean isForeGround = false;
	
	/**
	 * Guards the screen-off receiver so it is registered at most once, whether from onCreate or a
	 * later onResume, and unregistered in onDestroy only if it was registered.
	 */
	private boolean isScreenRegist = false;
	
	private BroadcastReceiver mainReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			// ACTION_FINISH_ACTIVITY closes every screen except the one marked main;
			// ACTION_FINISH_ALL_ACTIVITY closes all of them, main included.
			if(intent.getAction().equals(ACTION_FINISH_ACTIVITY))
			{
				if(!isMain)
					finish();
			}else if(intent.getAction().equals(ACTION_FINISH_ALL_ACTIVITY))
			{
				finish();
			}else if(intent.getAction().equals(ACTION_FINISH_CHANGE_LANGUAGE))
			{
				// On a language change every screen finishes, and only the main one starts
				// LoadingActivity again with INTENT_LANGUAGE_CHANGE set, so the app rebuilds under
				// the new locale.
				finish();
				if(isMain)
				{
					isLanguageChange = true;
					Intent main = new Intent(BaseFragmentActivity.this, LoadingActivity.class);
					main.putExtra("INTENT_LANGUAGE_CHANGE", true);
					startActivity(main);
				}
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; makeSession uses it by default and checkSdCardWrite posts to it to reach the UI
	 * thread.
	 */
	private Handler sessionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				// Matches the message id that makeSession passes to SessionUtil.makeSession, whose
				// result arrives as a Bundle under MSG_BODY_DATA.
				case 1020:
					Bundle bundle = (Bundle)msg.obj;
					if(bundle != null && bundle.containsKey("MSG_BODY_DATA"))
					{
						String bodyData = bundle.getString("MSG_BODY_DATA");
						
						TalkNewParse1020 parse = new TalkNewParse1020();
						parse.parse(bodyData);
						
						if(parse.retCode == 1)
						{
							// The session id, RSA modulus and exponent are saved to the "TALK"
							// preferences only on success with a non-empty session id; the
							// emoticon version is saved only when present.
							if(!TextUtils.isEmpty(parse.sessionId))
							{
								SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							
								spf.edit().putString("SESSION_ID", parse.sessionId).commit();
								spf.edit().putString("RSA_MODULUS", parse.modulus).commit();
								spf.edit().putString("RSA_EXPONENT", parse.exponent).commit();
								
								if(parse.emoticonVersion != null)
									spf.edit().putString("EMOTICON_VERSION", parse.emoticonVersion).commit();
							}
						}else
						{
							// Return codes -503 and -502 call TalkService.startUserKill; any other
							// failure shows a session error dialog whose OK button closes every
							// screen.
							if(parse.retCode == -503 || parse.retCode == -502)
							{
								TalkService.startUserKill(BaseFragmentActivity.this);
							}else
							{
								finishPlayOTO(parse.retCode);
							}
						}
					}
					break;
			}
		}
	};
	
	private BroadcastReceiver screenoff = new BroadcastReceiver()
	{
		public static final String Screenoff = "android.intent.action.SCREEN_OFF";
		
		@Override
		public void onReceive (Context context, Intent intent)
		{
			// Screen-off marks the app as backgrounded, so the next onResume opens the lock screen
			// when a password is set.
			if(intent.getAction().equals(Screenoff))
			{
				SharedPreferences spf = getSharedPreferences("COMMON", Context.MODE_PRIVATE);
				spf.edit().putBoolean("IS_BACKGROUND", true).commit();
			}
		}
	};
	
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Forwards only TAG_PUSH_NEW_MESSAGE to the current PushListener; the receiver is
			// registered only between onResume and onPause, so it fires just while this screen is
			// in front.
			if(TAG_PUSH_NEW_MESSAGE.equals(intent.getAction()))
			{
				if(pushListener != null)
				{
					pushListener.onNewMessage();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();

		playotoSql = application.getPlayotoSql();
		globalSql = application.getGlobalSql();

		bigImageLoader = application.getBigImageLoader();
		userThumbLoader = application.getUserThumbLoader();
		
		emoticonResource = application.getEmoticonResource();
		
		cUtil = application.getcUtil();
		relationMap = application.getRelationMap();
		
		dialogProgress = new DialogProgress(this);
		
		// talkService is usually still null at this point; serviceConnection hands the real
		// service to pdWrapper once the bind connects.
		pdWrapper = new ProfileDialogWrapper(this, this, cUtil, talkService, playotoSql, userThumbLoader, relationMap, dialogProgress);
		
		String password = getSharedPreferences("COMMON", MODE_PRIVATE).getString(
				"LOCK_PASSWORD", "");
		
		// The screen-off receiver is needed only when a lock password is stored, since without one
		// onResume never opens the lock screen.
		if(!TextUtils.isEmpty(password))
		{
			IntentFilter offfilter = new IntentFilter("android.intent.action.SCREEN_OFF");
			this.registerReceiver(screenoff, offfilter );
			isScreenRegist = true;
		}
		
		if(isAutoSetLanguage)
			setAppLanguage();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FINISH_ACTIVITY);
		intentFilter.addAction(ACTION_FINISH_ALL_ACTIVITY);
		intentFilter.addAction(ACTION_FINISH_CHANGE_LANGUAGE);
		// With ordered broadcasts, non-main screens at priority 10 receive before the main screen
		// at priority 0.
		if(isMain)
			intentFilter.setPriority(0);
		else
			intentFilter.setPriority(10);
		
		this.registerReceiver(mainReceiver, intentFilter);			
		
		isForeGround = true;
	}
	
	protected void setIsMain(boolean isMain)
	{
		this.isMain = isMain;
	}

	public void reSetcUtil() {
		CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
		application.reSetcUtil();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();

		Nex8Tracker tracker = application.getTracker();
		tracker.startSession(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
		String password = spf.getString("LOCK_PASSWORD", "");
		
		
		// Covers a password set after onCreate ran, so the screen-off receiver is still registered
		// once one exists.
		if(!isScreenRegist)
		{
			if(!TextUtils.isEmpty(password))
			{
				IntentFilter offfilter = new IntentFilter("android.intent.action.SCREEN_OFF");
				this.registerReceiver(screenoff, offfilter );
				isScreenRegist = true;
			}
		}
		
		isForeGround = true;
		
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction(TAG_PUSH_NEW_MESSAGE);
		
		registerReceiver(newMessageReceiver, inFilter);
		
		PushMessageNotification.cancelPushNotification(this);
		
		boolean isBackground = spf.getBoolean("IS_BACKGROUND", false);
		
		// Example: password "1234" stored, screen turned off, user returns; IS_BACKGROUND is true,
		// so the lock screen opens and isResumeLockActivity becomes true, unless the subclass has
		// turned isLockEnable off.
		if(!password.equals("") && isBackground && isLockEnable)
			startLockActivity();
		else
			isResumeLockActivity = false;
		
		// Clearing the flag after each resume means the lock is asked for once per trip to the
		// background, not on every resume.
		spf.edit().putBoolean("IS_BACKGROUND", false).commit();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		isForeGround = false;
		if(dialogProgress != null)
			if(dialogProgress.isShowing())
				dialogProgress.cancel();
		
		// Pairs with the registration in onResume, so each pause removes exactly the receiver that
		// the preceding resume added.
		unregisterReceiver(newMessageReceiver);
		
		// Runs after this screen pauses, so the flag reflects which task is now on top: another
		// app sets it, while moving to another screen of this app clears it.
		checkformBackGround(this);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();

		Nex8Tracker tracker = application.getTracker();
		// Ends the tracker session that onStart began, so each visible period counts as one
		// session.
		tracker.endSession(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		unregisterReceiver(mainReceiver);
		
		if(isScreenRegist)
		{
			// unregisterReceiver on a receiver that is not registered throws, which is why this
			// call depends on the isScreenRegist flag.
			unregisterReceiver(screenoff);
			isScreenRegist = false;
		}
	}

	protected void setPushListener(PushListener pushListener)
	{
		this.pushListener = pushListener;
	}
	
	protected void setAppLanguage()
	{
			String strSelectedLanguage =
				getSharedPreferences("COMMON", MODE_PRIVATE)
					.getString("LANGUAGE", null);
			// With no saved LANGUAGE entry the system locale stays in effect; otherwise
			// TimeManager.setLocaleString maps the saved value to the locale string that
			// setLanguage uses.
			if (strSelectedLanguage != null) {
				String strDeviceLanguage = TimeManager.setLocaleString(strSelectedLanguage);
				setLanguage(strDeviceLanguage);
			}
	}
	
	protected void setLanguage(String locale) 
	{
			// Sets both the JVM default locale and the base context's resource configuration, so
			// later getString calls resolve against the chosen language.
			Locale loc = new Locale(locale);
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	protected void startLockActivity()
	{
		isResumeLockActivity = true;
		Intent lock = new Intent(BaseFragmentActivity.this, LockInputActivity.class);
		// FLAG_ACTIVITY_SINGLE_TOP reuses a lock screen already on top rather than stacking a
		// second one when onResume runs again.
		lock.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(lock);
	}
	
	public void checkformBackGround(Context context)
	{	
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
		String packageName = null;
		
		if(info == null)
			return;

		if(info.size() == 0)
			return;
		
		// Looks at the base activity of the top task and matches its class name against this app's
		// package prefix: a match means the user is still inside the app.
		packageName = info.get(0).baseActivity.getClassName();
		if(packageName.indexOf("com.net.two.nine.three.tel.telink") == -1)
		{
			// wifisettings 화면은 background로 처리하지 않음
			if(packageName.indexOf("com.android.settings.Settings$WifiSettings") != -1)
				return;
			
			SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
			spf.edit().putBoolean("IS_BACKGROUND", true).commit();
		}else
		{
			SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
			spf.edit().putBoolean("IS_BACKGROUND", false).commit();
		}
	}
	/**
	 * 1020 세션 생성 요청, 핸들러가 없으면 기본 세션 핸들러 사용
	 * **/
	protected void makeSession(Handler mHandler)
	{
		Handler handle = null;
		if(mHandler == null)
			handle = sessionHandler;
		else
			handle = mHandler;
		
		SessionUtil.makeSession(BaseFragmentActivity.this, handle, 1020, playotoSql);
	}
	
	protected void checkSdCardWrite(Exception e)
	{
		if (FileIOUtil.checkSdCardWriteException(e)) {
			// Posting to sessionHandler shows the not-enough-storage dialog on the main thread
			// even when this method is called from a worker thread.
			sessionHandler.post(new Runnable()
			{
				@Override
				public void run() {
					LayoutUtil.showDefaultDialog(BaseFragmentActivity.this,
							getString(R.string.exception_not_enough_storage),
							getString(R.string.cm_ok_btn), null, false, null, null);
				}
			});
		}
	}	
	
	protected boolean isOnline() {
		boolean online = false;
		
		try {
	        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Wi-Fi CONNECTED or CONNECTING counts as online; otherwise the mobile network is
	        // checked the same way. A null NetworkInfo throws NullPointerException, which is
	        // caught, and the method returns the value set so far.
	        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
	        	online =  true;
	        }
	        else {
	            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	           
	            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
	            	online = true;
	            }
	        }
		} catch (NullPointerException e) {
	    }
	    
		return online;
	}
	
	protected void finishPlayOTO(long retCode)
	{
		LayoutUtil.showDefaultDialog(BaseFragmentActivity.this, "Session Error\nCode : " + retCode, getString(R.string.cm_ok_btn), null, false, ddListener, null);
	}
	
	protected void processError(String msg)
	{
		DialogDefault dd = new DialogDefault(this);
		dd.setText(msg, getString(R.string.cm_ok_btn));
		dd.show();
	}
	
	protected void processErrorRet(long ret, int pNum)
	{
			// The dialog shows the network-check text followed by pNum in parentheses, for example
			// "(7)"; ret is not used.
			LayoutUtil.showDefaultDialog(BaseFragmentActivity.this, getString(R.string.cm_cmt_check_network)+"("+pNum+")", getString(R.string.cm_ok_btn), null, true, ddListener, null);
	}
	
	private DialogDefault.OnDefaultDialogListener ddListener = new DialogDefault.OnDefaultDialogListener() 
	{
		@Override
		public void onOk(Object arg) 
		{
			
				// The broadcast tells every registered screen to finish, and the 500 ms delayed
				// finish then closes this one as well.
				Intent sendIntent = new Intent();
				sendIntent.setAction(ACTION_FINISH_ALL_ACTIVITY);
				sendBroadcast(sendIntent);
				
				Handler delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
		}

		@Override
		public void onCancel(Object arg) { }
	};
	
	private BindListener bindListener = null;
	
	public interface BindListener
	{
		public void onServiceConnected();
		public void onServiceDisconnected();
	}
	
	protected void setBindListener(BindListener bindListener)
	{
		this.bindListener = bindListener;
	}
	
	/**
	 * The cast only succeeds when bound to TalkService, whose binder is a TalkLocalBinder; the
	 * service is then passed to the BindListener and pdWrapper.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			TalkService.TalkLocalBinder binder = (TalkService.TalkLocalBinder)service;
			talkService = binder.getService();
			
			if(bindListener != null)
			{
				bindListener.onServiceConnected();
			}
			
			if(pdWrapper != null)
				pdWrapper.setTalkService(talkService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			talkService = null;
		}
	};
	
	protected void unBindTalkService()
	{
		try
		{
			// unbindService is called only while a service reference is held; any exception is
			// swallowed, and the reference is cleared in either case.
			if(talkService != null)
				unbindService(serviceConnection);
			talkService = null;
		}catch(Exception e)
		{}
	}
	
	protected void bindTalkService()
	{
		try
		{
			// A new bind starts only while no service reference is held; BIND_AUTO_CREATE creates
			// TalkService if it is not running.
			if(talkService == null)
				bindService(new Intent(this, TalkService.class), serviceConnection, BIND_AUTO_CREATE);
		}catch(Exception e)
		{}
	}
	
	public DialogProgress getProgressDialLog()
	{
		return dialogProgress;
	}
	
	public interface OnFinishedAppListener
	{
		public void onFinish();
	}
	
	public interface PushListener
	{
		public void onNewMessage();
	}
}
