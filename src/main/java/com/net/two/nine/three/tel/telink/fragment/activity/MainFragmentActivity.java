/*
 * Runs the app's main screen: a four-page ViewPager (friend list, chats, dial, more) that switches
 * through an underline indicator and four bottom tabs. A single title bar is shared by all pages,
 * and its text, button images and click listener change with the page. processIntent routes each
 * launch intent to a tab, a chat room, a profile dialog or a charge screen. The chosen tab is
 * saved in the "TALK" preferences under MAIN_LAST_TAP_POSITION. On each resume the activity hands
 * its database and loader helpers to the fragments that exist and binds TalkService; once bound,
 * it attaches the sync, delayed-message, pin and global-data listeners. Badge counts, the rotating
 * credit line and the first-sync wait run as mHandler messages, and the two repeating ones are
 * removed in onPause.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.BellSoundSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.VoiceQuality;
import com.net.two.nine.three.tel.telink.activity.view.right.DialRightSlideDialog;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogFirstContactSynch;
import com.net.two.nine.three.tel.telink.dialog.DialogMainEmergency;
import com.net.two.nine.three.tel.telink.dialog.DialogMoreExplain;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.ProfileDialogWrapper;
import com.net.two.nine.three.tel.telink.fragment.CallFragment;
import com.net.two.nine.three.tel.telink.fragment.ChatListFragment;
import com.net.two.nine.three.tel.telink.fragment.FGListFragment;
import com.net.two.nine.three.tel.telink.fragment.MoreFragment;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountryCallMode;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DelayMessage;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.contacts.ContactSync;
import com.net.two.nine.three.tel.telink.utils.global.GlobalUpdate;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.update.SessionUpdate;
import com.net.two.nine.three.tel.telink.utils.update.VersionUpdate;
import com.net.two.nine.three.tel.telink.utils.view.viewpagerindicator.UnderlinePageIndicator;

import java.util.Hashtable;
import java.util.List;

/**
 * 메인 FragmentActivity
 */
public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult; a RESULT_OK result for it opens profile creation
	 * through ProfileDialogWrapper.
	 */
	private final int RESULT_POSTING = 2000;

	/**
	 * Page indexes in the order getItem builds them. The same values are stored under
	 * MAIN_LAST_TAP_POSITION and passed to the fragments' onCurrentPositionLoad.
	 */
	public static final int FRAGMENT_LIST = 0;
	public static final int FRAGMENT_CHAT = 1;
	public static final int FRAGMENT_CALL = 2;
	public static final int FRAGMENT_SETT = 3;

	/**
	 * Each field stays null until the pager's getItem creates that page, so every use elsewhere
	 * checks for null; getItem replaces the reference each time it runs.
	 */
	private FGListFragment listFragment = null;
	private ChatListFragment chatFragment = null;
	private CallFragment callFragment = null;
	private MoreFragment moreFragment = null;

	/**
	 * Built once in initLayout. onKeyDown checks whether its view is showing to tell a first back
	 * press from a second.
	 */
	private Toast finishToast;

	/**
	 * Actions handled by mainFragmentReceiver, which is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	public static final String ACTION_UPDATE_CHAT_LIST = "ACTION_TELINK_UPDATE_CHAT_LIST";
	public static final String ACTION_UPDATE_CALL_HISTORY = "ACTION_TELINK_UPDATE_CALL_HISTORY";
	public static final String ACTION_REFRESH_FREIND_LIST = "ACTION_REFRESH_FREIND_LIST";

	// ViewPager
	private ViewPager vpMainMenu = null;
	private MainPagerAdapter mPagerAdaper = null;

	/**
	 * Each tab has a container whose clicks go to onClick, an icon that onPageSelected swaps
	 * between two drawables, and a count label driven by setTabCount.
	 */
	private RelativeLayout rlTabList = null;
	private ImageView ivTabListIcon = null;
	private TextView tvTabListCnt = null;

	private RelativeLayout rlTabChats = null;
	private ImageView ivTabChatsIcon = null;
	private TextView tvTabChatsCnt = null;

	private RelativeLayout rlTabCall = null;
	private ImageView ivTabCallIcon = null;
	private TextView tvTabCallCnt = null;

	private RelativeLayout rlTabSetting = null;
	private ImageView ivTabSettingIcon = null;
	private TextView tvTabSettingCnt = null;

	/**
	 * tvMoney shows the credit text built from strAdPin/strFlatPin and tvTitle shows the page
	 * name; the code keeps one of the two visible and the other gone.
	 */
	private TextView tvMoney = null;
	private TextView tvTitle = null;

	private UnderlinePageIndicator indicator = null;

	/**
	 * Mirrors the value returned by chatFragment.changeMode(); while it is true, the back key
	 * toggles the chat list's mode instead of leaving.
	 */
	private boolean isChatListDelMode = false;

	/**
	 * Extra keys written by startDialActivity and read by processIntent.
	 */
	public static final String INTENT_MOVE_DIAL = "INTENT_MOVE_DIAL";
	public static final String INTENT_NATION_UNIQUE_ID = "INTENT_NATION_UNIQUE_ID";
	public static final String INTENT_PHONE_NUMBER = "INTENT_PHONE_NUMBER";

	/**
	 * Holds a dial request that arrived before the call fragment existed; getItem hands it over
	 * when it builds the dial page and clears the flag.
	 */
	private boolean isPendingDial = false;
	private String pendingNationUniqueId = null;
	private String pendingPhoneNumber = null;

	// 긴급게시시
	public static final String INTENT_IS_EMERGENCY = "INTENT_IS_EMERGENCY";
	/**
	 * The emergency dialog in updateCheck reads these same names from the "COMMON" preferences
	 * rather than from an intent.
	 */
	public static final String INTENT_EMERGENCY_URL = "INTENT_EMERGENCY_URL";
	public static final String INTENT_EMERGENCY_SEQ = "INTENT_EMERGENCY_SEQ";

	/**
	 * Passed to the profile dialog opened from processIntent; a reported change reloads the friend
	 * list and grid if that page exists.
	 */
	private DialogFriendsProfile.OnFriendModify onFriendModify = new DialogFriendsProfile.OnFriendModify() {

		@Override
		public void onModify(boolean isModify) {
			if(isModify) {
				if(listFragment != null) {
					listFragment.refreshListAndGrid();
				}
			}
		}
	};

	public MainFragmentActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so the custom
		// title layout that LayoutUtil installs can take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main_fragment);
		setIsMain(true);

		// Only the two credit strings are restored here; the fragment fields are filled again when
		// the pager calls getItem.
		if(savedInstanceState != null){
			loadSaveInstanceState(savedInstanceState);
		}

		// Sets up the title bar for the friend list first; initLayout applies the list-page
		// settings again through setListTitleSetting.
		LayoutUtil.setMainTitleBar(this, R.layout.title_main, R.id.rl_cm_title_bar_left, false, -1,
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, true, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.cm_group_new), listTitleClickListener);

		tvMoney = (TextView)findViewById(R.id.tv_cm_title_bar_money);
		tvTitle = (TextView)findViewById(R.id.tv_cm_title_bar_title);

		// The receiver stays registered from here until onDestroy, so these broadcasts are still
		// handled while the activity is paused.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_CHAT_LIST);
		intentFilter.addAction(ACTION_UPDATE_CALL_HISTORY);
		intentFilter.addAction(ACTION_REFRESH_FREIND_LIST);
		registerReceiver(mainFragmentReceiver, intentFilter);

		// initLayout must run first, because processIntent calls setCurrentItem on the indicator
		// it creates.
		initLayout();
		processIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent() inside processIntent return the new intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		processIntent();
	}

	/**
	 * Opens the main screen on the dial page, optionally prefilled; a null argument is left out of
	 * the intent, so processIntent reads it back as null. It then broadcasts
	 * ACTION_TELINK_FINISH_ACTIVITY to any receiver listening for that action.
	 */
	public static void startDialActivity(Activity activity, String nationUniqueId, String phoneNumber){
		Intent intent = new Intent(activity, MainFragmentActivity.class);
		intent.putExtra(INTENT_MOVE_DIAL, true);
		if(nationUniqueId != null)
			intent.putExtra(INTENT_NATION_UNIQUE_ID, nationUniqueId);
		if(phoneNumber != null)
			intent.putExtra(INTENT_PHONE_NUMBER, phoneNumber);
		activity.startActivity(intent);

		Intent sendIntent = new Intent();
		sendIntent.setAction("ACTION_TELINK_FINISH_ACTIVITY");
		activity.sendBroadcast(sendIntent);
	}

	/**
	 * Decides where a launch lands. INTENT_MOVE_DIAL picks the dial page. Otherwise extra "M" 60
	 * or 61 opens the charge screen, a sender extra "S" picks the list page, the dial page, a
	 * profile or a chat room, and with no sender the saved tab is restored.
	 */
	private void processIntent(){
		// 키패드로 이동
		Intent intent = getIntent();
		// If the call fragment exists, the number goes in at once; otherwise it waits in the
		// pending fields until getItem builds that page.
		if(intent.getBooleanExtra(INTENT_MOVE_DIAL, false)){
			if(callFragment != null){
				callFragment.setDialNumber(intent.getStringExtra(INTENT_NATION_UNIQUE_ID), intent.getStringExtra(INTENT_PHONE_NUMBER));
			}else{
				isPendingDial = true;
				pendingNationUniqueId = intent.getStringExtra(INTENT_NATION_UNIQUE_ID);
				pendingPhoneNumber = intent.getStringExtra(INTENT_PHONE_NUMBER);
			}
			indicator.setCurrentItem(FRAGMENT_CALL);
		}else{
			// Defaults to 0 when the intent has no "M" extra, which matches none of the special
			// types below.
			int msgType = getIntent().getIntExtra("M", 0);
			// 50번호 충전
			if(msgType == 60 || msgType == 61){
				// For these two types the method returns whether or not the login check passes, so
				// no tab is selected.
				if(DefineSharedInfo.isAuthIdLogin(this, false)){
					Intent intent050 = new Intent(this, ChargeSelectActivity.class);
					intent050.putExtra("INTENT_CHARGE_MODE", 2);
					intent050.putExtra("INTENT_DIRECT_GO_050", true);
					startActivity(intent050);
				}
				return;
			}

			// 푸쉬로 넘어 온 경우
			int isGroup = getIntent().getIntExtra("I", -1);
			String senderId = getIntent().getStringExtra("S");
			if(senderId != null){
				// 푸쉬 받은 경우 외부로 부터 들어 왔으니가 보안 패스워드가 있는 경우 보안 패스워드 작성 하도록 설정 변경
				int outValue = getIntent().getIntExtra("OUT_VALUE", 1);

				// OUT_VALUE defaults to 1, so this branch runs only when the sender put a negative
				// value in the intent; an empty LOCK_PASSWORD leaves IS_BACKGROUND untouched.
				if(outValue < 0){
					// 외부로 부터 들어온 경우
					SharedPreferences spfComm = getSharedPreferences("COMMON", MODE_PRIVATE);
					String security = spfComm.getString("LOCK_PASSWORD", "");
					// 보안 패스워드가 있는 경우
					if(!security.equals("")){
						spfComm.edit().putBoolean("IS_BACKGROUND", true).commit();
					}
				}

				if(msgType == 51){
					indicator.setCurrentItem(FRAGMENT_LIST);
					return;
				}

				else if(msgType == -99){
					indicator.setCurrentItem(FRAGMENT_CALL);
					return;
				}

				// 새롭게 추가 되었을 경우 프로필 창 보여줌
				else if(msgType == 40){
					indicator.setCurrentItem(FRAGMENT_LIST);
					// The profile dialog opens only when the entry's getIsDelete() returns 2; any
					// other value leaves only the list page selected.
					GRelationInfo gInfo = relationMap.getGRelationInfo(senderId);
					if(gInfo.getIsDelete() == 2){
						pdWrapper.createProfileActivity(3, null, gInfo, onFriendModify);
					}
					return;
				}
				// Any other type with a sender opens the chat room with the stored USER_ID_TELINK2
				// (empty if absent) and selects the chat page behind it.
				TalkChatRoomActivity.startChatRoomActivity(this,
						getSharedPreferences("TALK", MODE_PRIVATE)
								.getString("USER_ID_TELINK2", ""), isGroup, senderId, false);
				indicator.setCurrentItem(FRAGMENT_CHAT);
			}else{
				SharedPreferences spfTalk = getSharedPreferences("TALK", MODE_PRIVATE);
				boolean isRegist = spfTalk.getBoolean("IS_REGIST_TELINK2", false);
				// Without IS_REGIST_TELINK2 the main screen closes at once.
				if(!isRegist){
					finish();
				}
				// UI 초기화
				else{
					// Falls back to the dial page when no tab has been saved yet.
					int mainTapPosition = spfTalk.getInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CALL);
					indicator.setCurrentItem(mainTapPosition);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK 인 경우
		if (resultCode == RESULT_OK) {
			// The base class is called only for RESULT_OK results; any other result code stops
			// here.
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case RESULT_POSTING: {
				// 프로필 생성 RESULT 생성
				ProfileDialogWrapper.createProfileActivityToMain(MainFragmentActivity.this);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAliveActivity =true;
		// Each resume hands the shared helpers to the fragments that exist again; getItem makes
		// the same calls when it first builds them.
		if(pdWrapper != null)
			pdWrapper.reCallImage();
		if (listFragment != null)
			listFragment.setApplicationUtil(getApplicationContext(), playotoSql, userThumbLoader, getProgressDialLog(),
					mHandler, pdWrapper);
		if (chatFragment != null)
			chatFragment.setApplicationUtil(playotoSql, userThumbLoader, getProgressDialLog(), emoticonResource,
					relationMap, mHandler, pdWrapper);
		if (moreFragment != null)
			moreFragment.setApplicationUtil(userThumbLoader, mHandler);
		if (callFragment != null) {
			callFragment.setApplicationUtil(this, playotoSql, globalSql, userThumbLoader, cUtil, relationMap, mHandler,
					pdWrapper);
		}

		// If talkService is still set, only the two listeners removed in onPause are restored.
		// Otherwise binding starts and bindListener finishes the setup.
		if (talkService == null) {
			setBindListener(bindListener);
			bindTalkService();
		} else {
			talkService.contactProcess.setOnSyncListener(onContactSyncListener);
			talkService.delayMessage.setOnDelayMessageListener(onDelayMessageListener);
		}

		// 화면 초기화
		new DataLoadTask().executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both self-reposting handler loops while in the background: 800038 (first-sync
		// wait) and 800030 (title credit rotation).
		mHandler.removeMessages(800038);
		isAliveActivity =false;
		if (chatFragment != null)
			chatFragment.updateCountUp();
		if (listFragment != null)
			listFragment.updateCountUp();
		if (callFragment != null)
			callFragment.updateCountUp();
		mHandler.removeMessages(800030);

		// Listeners are removed before unbinding, so service callbacks no longer reach this
		// activity.
		if (talkService != null) {
			talkService.contactProcess.setOnSyncListener(null);
			talkService.delayMessage.setOnDelayMessageListener(null);
			// 최초 서비스 바인드 시킨경우
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mainFragmentReceiver);
		// Cache maintenance is skipped when isLanguageChange is set; the flag is cleared
		// afterwards either way.
		if(!isLanguageChange){
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			// 프로필 관련 썸넬 6시간 마다 1회 리로딩
			long lastTime = spf.getLong("LAST_USER_THUMB_RELOAD_TIME", 0);
			// Both edits below are saved with commit.
			if(lastTime == 0){
				// On the first run only the timestamp is stored; no cache is cleared.
				spf.edit().putLong("LAST_USER_THUMB_RELOAD_TIME", System.currentTimeMillis()).commit();
			}else{
				// 6시간 지난 경우
				if(lastTime + 21600000L < System.currentTimeMillis()){
					// Example: with lastTime 1,000,000, the thumbnail cache is cleared once now
					// passes 1,000,000 + 21,600,000 (6 hours in milliseconds), and the timestamp
					// restarts the 6-hour wait.
					spf.edit().putLong("LAST_USER_THUMB_RELOAD_TIME", System.currentTimeMillis()).commit();
					if(userThumbLoader != null)
						userThumbLoader.clearCache();
				}
			}
			// The large-image cache is cleared on every destroy that is not a language change,
			// regardless of the timer.
			if(bigImageLoader != null)
				bigImageLoader.clearCache();
		}
		isLanguageChange = false;
	}

	private BaseFragmentActivity.BindListener bindListener = new BaseFragmentActivity.BindListener() {

		@Override
		public void onServiceConnected() {
			// The listeners are attached before processDelayStart and startPinUpdate run, so
			// callbacks from those starts have a target.
			if (callFragment != null)
				callFragment.setTalkService(MainFragmentActivity.this, talkService);
			talkService.contactProcess.setOnSyncListener(onContactSyncListener);
			talkService.delayMessage.setOnDelayMessageListener(onDelayMessageListener);
			talkService.delayMessage.processDelayStart();

			talkService.setPinUpdateListener(pinUpdateListener);
			talkService.setGlobalUpdateListener(globalUpdateListener);

			talkService.startPinUpdate();

			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			boolean isFirstSync = spf.getBoolean("IS_FIRST_SYNC", true);
			// On the first sync a dialog the user cannot dismiss appears, and message 800038 fires
			// one second later; that handler case starts the sync and keeps checking IS_FIRST_SYNC
			// every second.
			if (isFirstSync) {
				dfcs = new DialogFirstContactSynch(MainFragmentActivity.this);
				dfcs.setCancelable(false);
				dfcs.setCanceledOnTouchOutside(false);
				dfcs.show();
				mHandler.sendEmptyMessageDelayed(800038, 1000L);
			}

			talkService.sessionUpdate.setPinUpdateListener(sessionUpdateListener);
			talkService.versionUpdate.setPinUpdateListener(versionUpdateListener);
			// Later rebinds call this again, but it starts the checks only once.
			serviceCheckStart();
		}

		@Override
		public void onServiceDisconnected() {
		}
	};

	/**
	 * 세션 확인 연동
	 */
	private boolean checkService = false;

	private SessionUpdate.SessionUpdateListener sessionUpdateListener = new SessionUpdate.SessionUpdateListener() {

		@Override
		public void onUpdateFinish() {
		}
	};

	/**
	 * Starts the session and version updates at most once per activity instance, because
	 * checkService never goes back to false.
	 */
	private void serviceCheckStart() {
		if (!checkService) {
			talkService.sessionUpdate.startUpdate();
			talkService.versionUpdate.startUpdate();
			checkService = true;
		}
	}

	/**
	 * 버젼 확인 연동
	 */
	private VersionUpdate.VersionUpdateListener versionUpdateListener = new VersionUpdate.VersionUpdateListener() {

		@Override
		public void onUpdateFinish() {
			// isForeGround comes from the base class; while it is false, a finished version check
			// shows nothing.
			if (isForeGround)
				mHandler.sendEmptyMessage(800040);
		}
	};

	/**
	 * Compares the stored server version with the installed one. A newer server version gets an
	 * update dialog; otherwise a pending emergency notice is shown.
	 */
	public void updateCheck() {
		String clientVersion = DeviceInfoUtil.getAppVersion(this);
		SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
		String serverVersion = spf.getString("APP_VER", "1.0.0");
		String updateYn = spf.getString("COM_YN", "N");
		String updateDescription = spf.getString("COM_RD", "");

		try {
			// 신규 버젼인 경우
			if(StringUtil.isNewVersion(serverVersion, clientVersion)){
				// All notifications are removed before the update dialog appears.
				NotiUtil.removeAllNotis(this);
				String updateContent = getString(R.string.cm_update_content);
				String cancel = null;
				DialogInterface.OnCancelListener onCancel = onForceUpdateCancel;
				// Any value other than "Y", including the default "N", makes the update optional:
				// it adds a cancel button, uses the optional-update message and sets a cancel
				// listener that does nothing. With "Y", cancelling finishes the activity.
				if (!updateYn.equals("Y")) {
					cancel = getString(R.string.cm_cancel_btn);
					updateContent = getString(R.string.intro_p_update_msg);
					onCancel = onUpdateCancel;
				}

				// A non-empty COM_RD replaces the built-in message for both forced and optional
				// updates.
				LayoutUtil.showDefaultDialog(this, (updateDescription.equals("")) ? updateContent : updateDescription,
						getString(R.string.cm_update), cancel, true, onUpdaetDialogListener, null, onCancel);

			} else {
				// 긴급게시 여부 확인
				if(DefineSharedInfo.isEmerNoticeAlert(this)){
					// The URL and sequence come from "COMMON" preferences under the
					// INTENT_EMERGENCY_ key names, with empty defaults.
					SharedPreferences commonSpf = getSharedPreferences("COMMON", MODE_PRIVATE);
					String emerUrl = commonSpf.getString("INTENT_EMERGENCY_URL", "");
					String emerSeq = commonSpf.getString("INTENT_EMERGENCY_SEQ", "");
					DialogMainEmergency emerDlg = new DialogMainEmergency(this, emerUrl, emerSeq);
					emerDlg.show();
				}
			}
		} catch (Exception e) {
			// Any exception while comparing or showing is only logged; the screen stays as it is.
			Log.e("OV_TALK", e.toString(), e);
		}
	}

	/**
	 * OK opens the store page for this package and closes the main screen, for forced and optional
	 * updates alike.
	 */
	private DialogDefault.OnDefaultDialogListener onUpdaetDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ "com.net.two.nine.three.tel.telink"));
			startActivity(market);
			finish();
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	/**
	 * Cancel listener for forced updates: dismissing the dialog ends the activity.
	 */
	private DialogInterface.OnCancelListener onForceUpdateCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	private DialogInterface.OnCancelListener onUpdateCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	/**
	 * 환율 및 부과율 정보 연동
	 */

	private PinInfo adPin = null;
	/**
	 * The last pins passed to setPinInfo(PinInfo, PinInfo); getItem and globalUpdateListener hand
	 * them to the call fragment.
	 */
	private PinInfo flatPin = null;

	/**
	 * Rates rebuilt by setPinInfo and the country call modes loaded by
	 * getExchangeAndServiceCallMode; both are null until loaded.
	 */
	private Hashtable<String, RateInfo> rateMap = null;
	private List<ServiceCountryCallMode> serviceCallMode = null;

	/**
	 * Display strings built from the pins; both start empty, are kept across a restart through the
	 * saved state, and are not cleared when a later pin arrives null.
	 */
	private String strAdPin = "";
	private String strFlatPin = "";

	/**
	 * Pins supplied by the service go straight to setPinInfo.
	 */
	private GlobalUpdate.PinUpdateListener pinUpdateListener = new GlobalUpdate.PinUpdateListener() {

		@Override
		public void onPinUpdateFinish(PinInfo adPin, PinInfo flatPin) {
			setPinInfo(adPin, flatPin);
		}
	};

	/**
	 * Order matters: call modes first, then the pins (which also rebuild rateMap), and only then
	 * is everything passed to the call fragment.
	 */
	private GlobalUpdate.GlobalUpdateListener globalUpdateListener = new GlobalUpdate.GlobalUpdateListener() {

		@Override
		public void onUpdateFinish() {
			getExchangeAndServiceCallMode();
			setPinInfo();
			if (callFragment != null)
				callFragment.setCallUtils(rateMap, serviceCallMode, adPin, flatPin);
		}
	};

	/**
	 * Looks up the call modes for the location country; DataLoadTask also calls it from its
	 * background thread.
	 */
	private void getExchangeAndServiceCallMode() {
		String strCountry = DeviceInfoUtil.getLocCtr(this);
		serviceCallMode = globalSql.getServiceCountryCallMode(strCountry);
	}

	private void setPinInfo() {
		try {
			// Scans the stored pins. An exact "ADVANCE" payId becomes the prepaid pin and any
			// payId containing "FLAT" becomes the flat pin; later matches overwrite earlier ones,
			// and clones are kept instead of the list entries.
			List<PinInfo> pinList = globalSql.getPinInfo();
			PinInfo adPin = null;
			PinInfo flatPin = null;
			for (int i = 0; i < pinList.size(); i++) {
				PinInfo pInfo = pinList.get(i);
				if (pInfo.payId.equals("ADVANCE")) {
					adPin = (PinInfo) pInfo.clone();
				} else if (pInfo.payId.indexOf("FLAT") > -1) {
					flatPin = (PinInfo) pInfo.clone();
				}
			}

			// If neither kind is found, two nulls are passed: the strings stay as they were, the
			// pin fields become null and ADVANCE rates are loaded.
			setPinInfo(adPin, flatPin);
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
	}

	private void setPinInfo(PinInfo adPin, PinInfo flatPin) {
		if (adPin != null) {
			String credit = adPin.getCredit();
			// Example: credit "12.50" gives "C 12.50"; the span applied later colors only the
			// first character, the "C".
			strAdPin = String.format("%s %s", "C", credit);
		}

		if (flatPin != null) {
			strFlatPin = new StringBuilder().append(flatPin.proNm).append(" ").append(flatPin.getFlatInfo(this))
					.toString();
			// With a flat pin the title is drawn by the 800030 loop in updateTitlePin, which
			// starts here only while the dial page is showing.
			if (vpMainMenu.getCurrentItem() == FRAGMENT_CALL) {
				mHandler.sendEmptyMessage(800030);
			}
		} else {
			String drawText = strAdPin;
			// Without a flat pin the prepaid string goes straight into tvMoney; the length check
			// keeps the 0..1 span inside the text. Posting to the view sets the text on the UI
			// thread whichever thread called this.
			if (drawText != null && drawText.length() > 1) {
				final SpannableStringBuilder sp = new SpannableStringBuilder(drawText);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_0002)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvMoney.post(new Runnable() {

					@Override
					public void run() {
						tvMoney.setText(sp);
					}
				});

			} else {
				tvMoney.post(new Runnable() {

					@Override
					public void run() {
						tvMoney.setText("");
					}
				});
			}
		}

		// Rate 설정
		if (flatPin != null) {
			// Rates are fetched with the flat pin's payId when there is one, otherwise with
			// "ADVANCE", for the device's sub and location country codes.
			rateMap = globalSql.getRateInfo(DeviceInfoUtil.getSubCtr(this), DeviceInfoUtil.getLocCtr(this),
					flatPin.payId);
		} else {
			rateMap = globalSql.getRateInfo(DeviceInfoUtil.getSubCtr(this), DeviceInfoUtil.getLocCtr(this), "ADVANCE");
		}

		// The fields are set after the strings and rates, so the call fragment receives the same
		// pins used above.
		this.adPin = adPin;
		this.flatPin = flatPin;

		if (callFragment != null)
			callFragment.setCallPinInfo(MainFragmentActivity.this.adPin, MainFragmentActivity.this.flatPin);
	}

	/**
	 * Chooses the text for the next swap in updateTitlePin: true shows strAdPin, false shows
	 * strFlatPin; it starts true.
	 */
	private boolean isAdvance = true;

	// 타이틀바 정액 정보 업데이트
	private void updateTitlePin() {
		// Three cases: with both strings empty, only the page title shows. With only a prepaid
		// string, it is drawn without animation. With a flat string, each call slides the line
		// out, swaps the text and slides it back in.
		if (TextUtils.isEmpty(strFlatPin) && TextUtils.isEmpty(strAdPin)) {
			tvMoney.setAnimation(null);
			tvTitle.setVisibility(View.VISIBLE);
			tvMoney.setVisibility(View.GONE);
		}
		// 정액이 없는 경우 선불만 나옴
		else if (TextUtils.isEmpty(strFlatPin) && !TextUtils.isEmpty(strAdPin)) {
			tvMoney.setAnimation(null);
			tvTitle.setVisibility(View.GONE);
			tvMoney.setVisibility(View.VISIBLE);
			String drawText = strAdPin;
			final SpannableStringBuilder sp = new SpannableStringBuilder(drawText);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_0002)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvMoney.setText(sp);
		} else {
			tvTitle.setVisibility(View.GONE);
			tvMoney.setVisibility(View.VISIBLE);
			// 애니메이션 처리
			Animation up = AnimationUtils.loadAnimation(this, R.anim.slide_to_top);
			// fillAfter keeps the view at the end position of each animation until the next one
			// replaces it.
			up.setFillAfter(true);

			final Animation down = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom);
			down.setFillAfter(true);

			tvMoney.startAnimation(up);
			up.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Each time the slide-up finishes, the text alternates between prepaid (which
					// sets isAdvance false) and flat (which sets it true) before sliding back. An
					// empty prepaid string clears the text and leaves isAdvance true. With the
					// handler's 5000 ms repost, the line changes every 5 seconds on the dial page.
					tvMoney.setAnimation(null);
					if (isAdvance) {
						if (TextUtils.isEmpty(strAdPin)) {
							tvMoney.setText("");
						} else {
							String drawText = strAdPin;
							SpannableStringBuilder sp = new SpannableStringBuilder(drawText);
							sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_0002)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvMoney.setText(sp);
							isAdvance = false;
						}
					} else {
						if (!TextUtils.isEmpty(strFlatPin)) {
							tvMoney.setText(Html.fromHtml(strFlatPin));
						}

						isAdvance = true;
					}

					tvMoney.startAnimation(down);
				}
			});
		}
	}

	/**
	 * 연락처 동기화 연동
	 */
	private ContactSync.OnContactSyncListener onContactSyncListener = new ContactSync.OnContactSyncListener() {

		@Override
		public void onSyncStart() {

		}

		@Override
		public void onSyncProcessing() {

		}

		@Override
		public void onSyncContact(List<FRelationInfo> frInfoList) {

		}

		@Override
		public void onSyncFinish(int relationChangedCount) {
			// Ends the first-sync wait and its dialog. Counts and the list page reload only when
			// relationChangedCount is above 0, but the call page always reloads.
			mHandler.removeMessages(800038);
			if(dfcs != null && dfcs.isShowing())
				dfcs.cancel();
			if (relationChangedCount > 0) {
				updateCountData();
				if (listFragment != null) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					listFragment.updateCountUp();
					listFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION", 0));
				}
			}

			if (callFragment != null) {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				callFragment.updateCountUp();
				callFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CALL));
			}
		}
	};

	/**
	 * DelayMessage 연동
	 */
	private DelayMessage.OnDelayMessageListener onDelayMessageListener = new DelayMessage.OnDelayMessageListener() {

		@Override
		public void onUpdateMessage(List<MsgInfo> msgInfoList) {
		}

		@Override
		public void onUpdateMessage(int messageCount) {
			// A count of zero or less changes nothing.
			if (messageCount > 0) {
				if (chatFragment != null) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					chatFragment.updateCountUp();
					chatFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION",
							FRAGMENT_CALL));
				}

				// 업데이트 카운트
				updateCountData();
			}
		}

		@Override
		public void onUserKill() {
			TalkService.startUserKill(MainFragmentActivity.this);
		}

		@Override
		public void onUpdateMarket() {
			// Dialog 처리
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// isAliveActivity is true only between onResume and onPause, so this dialog is
					// not shown while the screen is paused.
					if(isAliveActivity){
						LayoutUtil.showDefaultDialog(MainFragmentActivity.this, getString(R.string.intro_p_update_msg),
								getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, defaultDialogListener, null);
					}
				}
			});
		}
	};
	private boolean isAliveActivity =false;

	/**
	 * Unlike onUpdaetDialogListener, OK here opens the store without finishing this activity.
	 */
	private DialogDefault.OnDefaultDialogListener defaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ "com.net.two.nine.three.tel.telink"));
			startActivity(market);
		}

		@Override
		public void onCancel(Object key) {

		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// All four icons are reset first; the switch below sets the selected page's icon.
			ivTabListIcon.setImageResource(R.drawable.cm_ico_tab_friends_n);
			ivTabChatsIcon.setImageResource(R.drawable.cm_ico_tab_chats_n);
			ivTabCallIcon.setImageResource(R.drawable.cm_ico_tab_dial_n);
			ivTabSettingIcon.setImageResource(R.drawable.cm_ico_tab_more_n);
			if (listFragment != null) {
				listFragment.hideSoftKeyBoard();
			}
			if (callFragment != null) {
				callFragment.hideSoftKeyBoard();
			}

			// Handler 처리
			if (position == FRAGMENT_CALL) {
				// The dial page starts the title credit loop; every other page stops it. Both
				// branches start with tvMoney hidden, and updateTitlePin decides whether to show
				// it.
				mHandler.sendEmptyMessage(800030);
				tvMoney.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				mHandler.removeMessages(800030);
				tvMoney.setAnimation(null);
				tvTitle.setVisibility(View.VISIBLE);
				tvMoney.setVisibility(View.GONE);
			}

			if(talkService != null){
				// Every page change asks the delayed-message processing to run again when the
				// service is bound.
				talkService.delayMessage.processDelayStart();
			}
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			// Badge counts are refreshed on every page change before the page-specific setup
			// below.
			updateCountData();
			switch (position) {
			case FRAGMENT_LIST:
				// Each case saves the page, so processIntent and the refresh callbacks use the
				// same position later. It then swaps the title bar and its shared click listener
				// and reloads the fragment.
				spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_LIST).commit();
				setListTitleSetting();
				if (listFragment != null)
					listFragment.onCurrentPositionLoad(FRAGMENT_LIST);
				ivTabListIcon.setImageResource(R.drawable.cm_ico_tab_friends_p);
				break;
			case FRAGMENT_CHAT:
				spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CHAT).commit();
				setChatTitleSetting();
				if (chatFragment != null)
					chatFragment.onCurrentPositionLoad(FRAGMENT_CHAT);
				ivTabChatsIcon.setImageResource(R.drawable.cm_ico_tab_chats_p);
				break;
			case FRAGMENT_CALL:
				spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CALL).commit();
				setCallTitleSetting();
				if (callFragment != null)
					callFragment.onCurrentPositionLoad(FRAGMENT_CALL);
				ivTabCallIcon.setImageResource(R.drawable.cm_ico_tab_dial_p);
				break;
			case FRAGMENT_SETT:
				spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_SETT).commit();
				// The explain popup shows every time this page opens while IS_SHOW_MORE_POP_UP is
				// true or absent; nothing here changes that flag.
				if(spf.getBoolean("IS_SHOW_MORE_POP_UP", true)){
					DialogMoreExplain moreExplainDlg = new DialogMoreExplain(MainFragmentActivity.this);
					moreExplainDlg.show();
				}
				setSettTitleSetting();
				ivTabSettingIcon.setImageResource(R.drawable.cm_ico_tab_more_p);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * On the friend page only the second right button does anything: it opens the friend search.
	 */
	private View.OnClickListener listTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 오른쪽 두번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_2: {
				startActivity(new Intent(MainFragmentActivity.this, FriendsSearchActivity.class));
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * On the chat page the left and first right buttons open the same chat-creation screen.
	 */
	private View.OnClickListener chatTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 왼쪽 버튼 클릭
			case R.id.rl_cm_title_bar_left: {
				startActivity(new Intent(MainFragmentActivity.this, ChatsCreateSelectActivity.class));
				break;
			}
			// 오른쪽 첫번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_1: {
				startActivity(new Intent(MainFragmentActivity.this, ChatsCreateSelectActivity.class));
				break;
			}
			// 오른쪽 두번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_2: {
				if (chatFragment != null)
					isChatListDelMode = chatFragment.changeMode();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private DialRightSlideDialog drsd = null;

	private View.OnClickListener callTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 왼쪽 버튼 클릭
			case R.id.rl_cm_title_bar_left: {
				if (callFragment != null)
					callFragment.addContact();
				break;
			}
			// 오른쪽 첫번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_1: {
				if (callFragment != null)
					callFragment.addContact();
				break;
			}
			// 오른쪽 두번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_2: {
				// The slide menu is built on the first tap and reused after that.
				if (drsd == null) {
					drsd = new DialRightSlideDialog(MainFragmentActivity.this, onDialRightListener, userThumbLoader);
				}
				drsd.show();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * Installed on the more page; every title button click is ignored.
	 */
	private View.OnClickListener moreTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 왼쪽 버튼 클릭
			case R.id.rl_cm_title_bar_left: {
				break;
			}
			// 오른쪽 첫번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_1: {
				break;
			}
			// 오른쪽 두번째 버튼 클릭
			case R.id.ll_cm_title_bar_right_2: {
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * Each action of the dial slide menu either opens a screen or forwards to the call fragment
	 * when it exists.
	 */
	private DialRightSlideDialog.OnDialRightEventListener onDialRightListener = new DialRightSlideDialog.OnDialRightEventListener() {

		@Override
		public void onMyInfo() {
			startActivity(new Intent(MainFragmentActivity.this, MyInfoMainActivity.class));
		}

		@Override
		public void onBuyCredit() {
			if (callFragment != null)
				callFragment.buyCredit();
		}

		@Override
		public void onPaymentHistory() {
			if (callFragment != null)
				callFragment.showHistory();
		}

		@Override
		public void onUsage() {
			if (callFragment != null)
				callFragment.startUsage();
		}

		@Override
		public void onCallQuality() {
			startActivity(new Intent(MainFragmentActivity.this, VoiceQuality.class));
		}

		@Override
		public void onCompareRate() {
			if (callFragment != null)
				callFragment.startRate();
		}

		@Override
		public void onRingerOption() {
			startActivity(new Intent(MainFragmentActivity.this, BellSoundSelectActivity.class));
		}

		@Override
		public void on050Setting() {
			// 인증 아이디 로그인 여부 확인
			if (DefineSharedInfo.isAuthIdLogin(MainFragmentActivity.this, true)) {
				startActivity(new Intent(MainFragmentActivity.this, Num050ManagerActivity.class));
			}
		}
	};

	private void initLayout() {
		vpMainMenu = (ViewPager) findViewById(R.id.vp_main_menu_pager);
		// A limit of 4 is more than the three other pages, so no created page is torn down when
		// moving between tabs.
		vpMainMenu.setOffscreenPageLimit(4);
		mPagerAdaper = new MainPagerAdapter(getSupportFragmentManager());
		vpMainMenu.setAdapter(mPagerAdaper);

		rlTabList = (RelativeLayout) findViewById(R.id.rl_main_menu_list);
		ivTabListIcon = (ImageView) findViewById(R.id.iv_main_menu_list_ico);
		tvTabListCnt = (TextView) findViewById(R.id.tv_main_menu_list_cnt);

		rlTabChats = (RelativeLayout) findViewById(R.id.rl_main_menu_chats);
		ivTabChatsIcon = (ImageView) findViewById(R.id.iv_main_menu_chats_ico);
		tvTabChatsCnt = (TextView) findViewById(R.id.tv_main_menu_chats_cnt);

		rlTabCall = (RelativeLayout) findViewById(R.id.rl_main_menu_dial);
		ivTabCallIcon = (ImageView) findViewById(R.id.iv_main_menu_dial_ico);
		tvTabCallCnt = (TextView) findViewById(R.id.tv_main_menu_dial_cnt);

		rlTabSetting = (RelativeLayout) findViewById(R.id.rl_main_menu_setting);
		ivTabSettingIcon = (ImageView) findViewById(R.id.iv_main_menu_setting_ico);
		tvTabSettingCnt = (TextView) findViewById(R.id.tv_main_menu_setting_cnt);

		indicator = (UnderlinePageIndicator) findViewById(R.id.idc_main_menu);

		rlTabList.setOnClickListener(this);
		rlTabChats.setOnClickListener(this);
		rlTabCall.setOnClickListener(this);
		rlTabSetting.setOnClickListener(this);

		indicator.setViewPager(vpMainMenu);
		// The listener is given to the indicator, which receives the pager's page changes and
		// passes them on.
		indicator.setOnPageChangeListener(onPageChangeListener);

		setListTitleSetting();
		// setCurrentItem to the page already showing does not trigger onPageSelected, so the list
		// title and icon are set directly around this call.
		indicator.setCurrentItem(FRAGMENT_LIST);

		ivTabListIcon.setImageResource(R.drawable.cm_ico_tab_friends_p);
		finishToast = Toast.makeText(this, getString(R.string.main_finish_toast), Toast.LENGTH_SHORT);
	}

	/**
	 * Each title setup changes the name, the three button images (each with a flag for
	 * LayoutUtil), and the one click listener that all the title buttons share.
	 */
	private void setListTitleSetting() {
		LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, getString(R.string.cm_friend));
		LayoutUtil.setTitleLeftBtnImageChange(this, R.drawable.cm_ico_alert, false);
		LayoutUtil.setTitleRight1BtnImageChange(this, R.drawable.cm_ico_navi_add, false);
		LayoutUtil.setTitleRight2BtnImageChange(this, R.drawable.cm_ico_navi_add_friend, true);
		LayoutUtil.setMainTitleClickListener(this, listTitleClickListener);
	}

	private void setChatTitleSetting() {
		LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, getString(R.string.cm_chatting));
		LayoutUtil.setTitleLeftBtnImageChange(this, R.drawable.cm_ico_navi_add, true);
		LayoutUtil.setTitleRight1BtnImageChange(this, R.drawable.cm_ico_navi_add, true);
		LayoutUtil.setTitleRight2BtnImageChange(this, R.drawable.cm_ico_navi_edit, true);
		LayoutUtil.setMainTitleClickListener(this, chatTitleClickListener);
	}

	private void setCallTitleSetting() {
		// The title name is left empty on the dial page, where tvMoney can take that spot.
		LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, "");
		LayoutUtil.setTitleLeftBtnImageChange(this, R.drawable.cm_ico_navi_add, true);
		LayoutUtil.setTitleRight1BtnImageChange(this, R.drawable.cm_ico_navi_add, true);
		LayoutUtil.setTitleRight2BtnImageChange(this, R.drawable.cm_ico_navi_settings, true);
		LayoutUtil.setMainTitleClickListener(this, callTitleClickListener);
	}

	private void setSettTitleSetting() {
		LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, getString(R.string.cm_t_mode));
		LayoutUtil.setTitleLeftBtnImageChange(this, -1, false);
		LayoutUtil.setTitleRight1BtnImageChange(this, -1, false);
		LayoutUtil.setTitleRight2BtnImageChange(this, -1, false);
		LayoutUtil.setMainTitleClickListener(this, moreTitleClickListener);
	}

	@Override
	public void onClick(View v) {
		// The tab is saved before switching; onPageSelected saves it again when the page actually
		// changes.
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.rl_main_menu_list:
			spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_LIST).commit();
			indicator.setCurrentItem(FRAGMENT_LIST);
			break;
		case R.id.rl_main_menu_chats:
			spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CHAT).commit();
			indicator.setCurrentItem(FRAGMENT_CHAT);
			break;
		case R.id.rl_main_menu_dial:
			spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CALL).commit();
			indicator.setCurrentItem(FRAGMENT_CALL);
			break;
		case R.id.rl_main_menu_setting:
			spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_SETT).commit();
			indicator.setCurrentItem(FRAGMENT_SETT);
			break;
		}
	}

	/**
	 * 업데이트 Count
	 */
	public void updateCountData() {
		// The work runs through mHandler, so the database queries and label updates happen on the
		// main thread. The more tab gets no count here.
		if(mHandler != null)
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int fgCount = playotoSql.getGFNewCount();
					int callCount = globalSql.getUnreadCallLogCount();
					int messageCount = playotoSql.getExecuteChatRoom().receiveMessageCount();
					setTabCount(FRAGMENT_LIST, fgCount);
					setTabCount(FRAGMENT_CHAT, messageCount);
					setTabCount(FRAGMENT_CALL, callCount);
					NotiUtil.resetBadgeCount(MainFragmentActivity.this, playotoSql, globalSql);
				}
			});
	}

	public void setTabCount(int tabId, int count) {
		String strCount = "";
		// Examples: 7 gives "7", 99 gives "99", 100 or 250 give "99+", and 0 or -3 give an empty
		// string, which hides the label.
		if (count > 0 && count < 100)
			strCount = String.valueOf(count);
		else if (count >= 100)
			strCount = "99+";

		// Tab ids outside the four constants change nothing.
		switch (tabId) {
		case FRAGMENT_LIST:
			if (TextUtils.isEmpty(strCount) || count <= 0) {
				tvTabListCnt.setVisibility(View.GONE);
			} else {
				tvTabListCnt.setVisibility(View.VISIBLE);
				tvTabListCnt.setText(strCount);
			}
			break;
		case FRAGMENT_CHAT:
			if (TextUtils.isEmpty(strCount) || count <= 0) {
				tvTabChatsCnt.setVisibility(View.GONE);
			} else {
				tvTabChatsCnt.setVisibility(View.VISIBLE);
				tvTabChatsCnt.setText(strCount);
			}
			break;
		case FRAGMENT_CALL:
			if (TextUtils.isEmpty(strCount) || count <= 0) {
				tvTabCallCnt.setVisibility(View.GONE);
			} else {
				tvTabCallCnt.setVisibility(View.VISIBLE);
				tvTabCallCnt.setText(strCount);
			}
			break;
		case FRAGMENT_SETT:
			if (TextUtils.isEmpty(strCount) || count <= 0) {
				tvTabSettingCnt.setVisibility(View.GONE);
			} else {
				tvTabSettingCnt.setVisibility(View.VISIBLE);
				tvTabSettingCnt.setText(strCount);
			}
			break;
		}
	}

	// 프래그먼트 정의
	public class MainPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Must match the four FRAGMENT_ constants, which index the pages 0 to 3.
		 */
		private final int NUM_MAX_PAGES = 4; // 최대 페이지 수

		public MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return NUM_MAX_PAGES;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call creates a new fragment, stores it in the activity field that other code
			// checks, and gives it its helpers before the pager attaches it.
			Fragment fragment = null;
			switch (position) {
			case FRAGMENT_LIST:
				listFragment = new FGListFragment();
				listFragment.setApplicationUtil(getApplicationContext(), playotoSql, userThumbLoader,
						getProgressDialLog(), mHandler, pdWrapper);
				fragment = listFragment;
				break;
			case FRAGMENT_CHAT:
				chatFragment = new ChatListFragment();
				chatFragment.setApplicationUtil(playotoSql, userThumbLoader, getProgressDialLog(), emoticonResource,
						relationMap, mHandler, pdWrapper);
				fragment = chatFragment;
				break;
			case FRAGMENT_CALL:
				callFragment = new CallFragment();
				callFragment.setApplicationUtil(MainFragmentActivity.this, playotoSql, globalSql, userThumbLoader,
						cUtil, relationMap, mHandler, pdWrapper);
				// The rates, call modes and pins may still be null at this point;
				// globalUpdateListener passes them again once global data finishes.
				callFragment.setCallUtils(rateMap, serviceCallMode, adPin, flatPin);
				// If the service binds later, bindListener supplies it instead.
				if (talkService != null)
					callFragment.setTalkService(MainFragmentActivity.this, talkService);
				if (isPendingDial) {
					isPendingDial = false;
					// Applied once the pager has attached the fragment and built its views.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callFragment.setDialNumber(pendingNationUniqueId, pendingPhoneNumber);
						}
					});
				}
				fragment = callFragment;
				break;
			case FRAGMENT_SETT:
				moreFragment = new MoreFragment();
				moreFragment.setApplicationUtil(userThumbLoader, mHandler);
				fragment = moreFragment;
				break;
			}
			return fragment;
		}
	}

	/**
	 * 백버튼 연동 처리
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While isChatListDelMode is set on the chat page, back only toggles the chat list's
			// mode.
			if (vpMainMenu != null && vpMainMenu.getCurrentItem() == FRAGMENT_CHAT && isChatListDelMode) {
				if (chatFragment != null)
					isChatListDelMode = chatFragment.changeMode();
			} else {
				// A second back press while the first press's toast is still visible closes the
				// activity; otherwise the toast is shown. Keys other than back go to the base
				// class.
				if (finishToast.getView().isShown()) {
					finishToast.cancel();
					finish();
				} else {
					finishToast.show();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void onRetoreInstanceState(Bundle inState) {
		// Reads the fragments stored under the same four keys that onSaveInstanceState writes; a
		// missing key yields null.
		listFragment = (FGListFragment) getSupportFragmentManager().getFragment(inState, "LIST");
		chatFragment = (ChatListFragment) getSupportFragmentManager().getFragment(inState, "CHAT");
		callFragment = (CallFragment) getSupportFragmentManager().getFragment(inState, "CALL");
		moreFragment = (MoreFragment) getSupportFragmentManager().getFragment(inState, "MORE");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No super call: tab fragments the manager restored would skip getItem and its setApplicationUtil.
		// putFragment needs fragments attached to this manager. A tab that was never created
		// leaves a null field here, and is skipped.
		if (listFragment != null)
			getSupportFragmentManager().putFragment(outState, "LIST", listFragment);
		if (chatFragment != null)
			getSupportFragmentManager().putFragment(outState, "CHAT", chatFragment);
		if (callFragment != null)
			getSupportFragmentManager().putFragment(outState, "CALL", callFragment);
		if (moreFragment != null)
			getSupportFragmentManager().putFragment(outState, "MORE", moreFragment);

		// The credit strings are saved so loadSaveInstanceState can restore them before new pin
		// data arrives.
		outState.putString("STR_FLAT_PIN", strFlatPin);
		outState.putString("STR_AD_PIN", strAdPin);
	}

	private void loadSaveInstanceState(Bundle savedInstanceState){
		// A missing key gives null; the code that reads these strings uses TextUtils.isEmpty,
		// which treats null as empty.
		strFlatPin = savedInstanceState.getString("STR_FLAT_PIN");
		strAdPin = savedInstanceState.getString("STR_AD_PIN");
	}

	private BroadcastReceiver mainFragmentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Chat-list and call-history broadcasts also refresh the badge counts; the friend-list
			// broadcast reloads only the list page.
			if (intent.getAction().equals(ACTION_UPDATE_CHAT_LIST)) {
				if (chatFragment != null) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					chatFragment.updateCountUp();
					chatFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION", 0));
				}
				// 업데이터 카운트
				updateCountData();
			} else if (intent.getAction().equals(ACTION_UPDATE_CALL_HISTORY)) {
				if (callFragment != null) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					callFragment.updateCountUp();
					callFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION",
							FRAGMENT_CALL));
				}

				// 업데이터 카운트
				updateCountData();
			} else if (intent.getAction().equals(ACTION_REFRESH_FREIND_LIST)) {
				if (listFragment != null) {
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					listFragment.updateCountUp();
					listFragment.onCurrentPositionLoad(spf.getInt("MAIN_LAST_TAP_POSITION", 0));
				}
			}
		}
	};

	/**
	 * Reads unread counts off the UI thread into its own fields, then applies them to the title
	 * and tabs in onPostExecute.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, Void> {
		int inviteCount = 0;
		int fgCount = 0;
		int callCount = 0;
		int messageCount = 0;
		PinInfo adPin = null;
		PinInfo flatPin = null;

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params)
		{
			// From Honeycomb on, the task runs on THREAD_POOL_EXECUTOR instead of the default
			// serial executor, so it does not queue behind other AsyncTasks; older versions use
			// execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // Honeycomb
			{
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
			else
			{
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			inviteCount = playotoSql.getExecuteFRelation().getInviteNotReadCount();
			fgCount = playotoSql.getGFNewCount();
			callCount = globalSql.getUnreadCallLogCount();
			messageCount = playotoSql.getExecuteChatRoom().receiveMessageCount();

			// This writes the activity's serviceCallMode from the background thread.
			getExchangeAndServiceCallMode();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			int mainTapPosition = getSharedPreferences("TALK", MODE_PRIVATE).getInt(
					"MAIN_LAST_TAP_POSITION", FRAGMENT_CALL);

			// If either the current page or the saved page is the dial page, the title credit loop
			// starts.
			if (vpMainMenu.getCurrentItem() == FRAGMENT_CALL || mainTapPosition == FRAGMENT_CALL) {
				tvMoney.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(800030);
			} else {
				tvMoney.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
			}

			if (vpMainMenu.getCurrentItem() == FRAGMENT_LIST || mainTapPosition == FRAGMENT_LIST) {
				// The title's left counter is set to 1 when any invite is unread and the list page
				// is current or saved; otherwise it is 0.
				LayoutUtil.setMainTitleLeftCountChange(MainFragmentActivity.this, (inviteCount > 0) ? 1 : 0);
			} else {
				LayoutUtil.setMainTitleLeftCountChange(MainFragmentActivity.this, 0);
			}
			setTabCount(FRAGMENT_LIST, fgCount);
			setTabCount(FRAGMENT_CHAT, messageCount);
			setTabCount(FRAGMENT_CALL, callCount);
			NotiUtil.resetBadgeCount(MainFragmentActivity.this, playotoSql, globalSql);
		}
	}

	/**
	 * 연락처 동기화 유무 체크
	 */

	boolean isStartSync = false;

	/**
	 * Created on the main thread together with the activity, so every case runs there; cases
	 * 800038 and 800030 post themselves again.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 800015: {
				updateCountData();
				break;
			}

			case 800016: {
				// Broadcasts ACTION_START_CONTACT to whichever receiver listens for it.
				Intent intent = new Intent();
				intent.setAction("com.net.two.nine.three.tel.telink.ACTION_START_CONTACT");
				MainFragmentActivity.this.sendBroadcast(intent);
				break;
			}

			case 802001: {
				if (listFragment != null)
					listFragment.refreshListAndGrid();
				break;
			}
			case 802002: {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				// Saves the dial page before switching to it, like a tab tap.
				spf.edit().putInt("MAIN_LAST_TAP_POSITION", FRAGMENT_CALL).commit();
				indicator.setCurrentItem(FRAGMENT_CALL);
				break;
			}

			case 800038: {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				boolean isFirstSync = spf.getBoolean("IS_FIRST_SYNC", true);
				// Starts the contact sync at most once per activity instance. It then checks
				// IS_FIRST_SYNC every 1000 ms and closes the first-sync dialog once the flag is
				// false; onSyncFinish and onPause also remove this message.
				if(talkService != null && !isStartSync){
					isStartSync = true;
					talkService.contactProcess.startSyncContact(true, true);
				}
				
				if(!isFirstSync){
					if (dfcs != null && dfcs.isShowing()) 
						dfcs.cancel();
				} else {
					mHandler.sendEmptyMessageDelayed(800038, 1000);
				}
				break;
			}

			case 800030: {
				// Redraws the credit line. It repeats every 5000 ms only while the dial page shows
				// and a flat string exists, so with only a prepaid string it runs once.
				updateTitlePin();
				if (vpMainMenu.getCurrentItem() == FRAGMENT_CALL
						&& !TextUtils.isEmpty(strFlatPin)) {
					mHandler.sendEmptyMessageDelayed(800030, 5000L);
				}
				break;
			}			
			case 800040: {
				// Sent by versionUpdateListener once the version check has finished while in the
				// foreground.
				updateCheck();
				break;
			}
			}
		}
	};
	
	/**
	 * First-sync dialog created in bindListener; onSyncFinish or the 800038 check closes it.
	 */
	private DialogFirstContactSynch dfcs = null;
	
}
