/*
 * Drives the main calling screen: a list that switches between grouped call history and contacts,
 * a dial pad whose text is split into a country code and a local number, and buttons that start
 * voice, data and free calls. Collaborators such as the SQL helpers, image loader, country table,
 * talk service and pin data are injected through the set* methods after construction, and many
 * handlers check them for null because they may not be set yet. Lists are filled either through
 * posts on mHandler or through DataLoadTask, which queries on a pool thread and copies results
 * into the shared lists on the main thread. The last tab, pad visibility and chosen country are
 * kept in the TALK and GLOBAL preferences so the screen can restore them. The nationCode,
 * nationUniqueId and phoneNumber fields decide what the dial field shows and what doCalling dials,
 * and isLock keeps programmatic text changes from being parsed back into them.
 */
package com.net.two.nine.three.tel.telink.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.CallModeSelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.activity.slide.CountrySelectActivity;
import com.net.two.nine.three.tel.telink.activity.slide.RateCountrySelect;
import com.net.two.nine.three.tel.telink.adapter.CallLogAdapter;
import com.net.two.nine.three.tel.telink.adapter.ContactsAdapter;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.CallHintDialog;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogDialRate;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.ProfileDialogWrapper;
import com.net.two.nine.three.tel.telink.fragment.activity.ChargeSelectActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.Num050ManagerActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkie;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.ContactsSynchConfig;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountryCallMode;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.AES128;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.call.Call;
import com.net.two.nine.three.tel.telink.utils.call.DtmfReceiver;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.DigitsEditText;
import com.net.two.nine.three.tel.telink.utils.view.SoftKeyDectectorLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CallFragment extends Fragment {

	/**
	 * Tab ids stored under CALL_TAB_LAST and compared with currentTab; setMoveTab treats any value
	 * other than TAB_CONTACT as the history tab.
	 */
	public static final int TAB_CONTACT = 0;
	public static final int TAB_HISTORY = 1;
	/**
	 * Starts at TAB_DEFAULT, a value no tab uses, so the first setMoveTab call from initLayout
	 * does not hit the early return and binds an adapter and styles the tabs.
	 */
	private int currentTab = 2;
	private final int TAB_DEFAULT = 2;

	/**
	 * Request code for CountrySelectActivity; onActivityResult matches it to read the chosen
	 * COUNTRY_ID.
	 */
	private final int RESULT_COUNTRY_SELECT = 9999;

	private View mView = null;

	private PlayOTOSQLiteExecute playotoSql = null;
	private ImageLoader userThumbLoader = null;
	private GlobalSQLiteExecute globalSql = null;
	private TalkService talkService = null;
	private CountryUtil cUtil = null;
	private Call callUtil = null;
	private RelationMap relationMap = null;
	protected Animation inAni = null;
	protected Animation outAni = null;

	private Handler mainFragmentHandler = null;

	private ProfileDialogWrapper pdWrapper = null;

	private MainFragmentActivity mainActivity = null;

	/**
	 * Pricing data injected by setCallUtils: doCalling places a call only when adPin is non-null,
	 * flatPin supplies the payment id in startUsage, and rateMap is loaded lazily in
	 * showRateDialog when still null.
	 */
	private PinInfo adPin = null;
	private PinInfo flatPin = null;
	private Hashtable<String, RateInfo> rateMap = null;
	private List<ServiceCountryCallMode> serviceCallMode = null;

	/**
	 * False until the first full load in onCurrentPositionLoad; onCreateView and initLayout reset
	 * it so a recreated view loads its lists again.
	 */
	public boolean isFristLoad = false;
	/**
	 * Number of refresh requests recorded by updateCountUp; a non-zero value makes the next
	 * onCurrentPositionLoad reload even after the first load, and the reload resets it to zero.
	 */
	private int updateCount = 0;

	/*********************************************************************
	 * Layout UI
	 ********************************************************************/
	private TextView tvCountryDesc = null;
	private RelativeLayout rlCallSearch = null;
	private ListView lvList = null;

	private TextView tvTabHistory = null;
	private TextView tvTabContact = null;

	private ImageView ivDialOpen = null;
	private ImageView ivDialHide = null;
	private LinearLayout llDial = null;
	private RelativeLayout rlSelectCountry = null;
	private ImageView ivCountryEmpty = null;
	private ImageView ivCountrySelect = null;
	private DigitsEditText etPhoneNumber = null;
	private Button btnPhoneNumberDel = null;

	private LinearLayout llDial0 = null;
	private LinearLayout llDial1 = null;
	private LinearLayout llDial2 = null;
	private LinearLayout llDial3 = null;
	private LinearLayout llDial4 = null;
	private LinearLayout llDial5 = null;
	private LinearLayout llDial6 = null;
	private LinearLayout llDial7 = null;
	private LinearLayout llDial8 = null;
	private LinearLayout llDial9 = null;
	private LinearLayout llContact = null;
	private LinearLayout llRate = null;

	private RelativeLayout rlVoiceCall = null;
	private RelativeLayout rlDataCall = null;
	private ImageView ivVoiceCallHint = null;
	private ImageView ivDataCallHint = null;
	private TextView tv050CallNum = null;

	private CommonEditText etSearch = null;
	private SoftKeyDectectorLinearLayout llDectector = null;
	private LinearLayout llListBottom = null;

	/**
	 * List footer row; the item click and long-click handlers compare against it so the footer is
	 * not treated as a data row.
	 */
	private View footer = null;

	private TextView tvNoItem = null;

	/*********************************************************************
	 * Data parameter
	 ********************************************************************/
	private List<CallLogInfo> callLogList = new ArrayList<CallLogInfo>();
	/**
	 * callLogList holds day header rows interleaved with entries and backs callLogAdapter;
	 * contactList is the unfiltered list behind contactsAdapter, and searchContactList is the copy
	 * that searchFItems filters. The two contact lists are refilled together.
	 */
	private List<FRelationInfo> contactList = new ArrayList<FRelationInfo>();
	private List<FRelationInfo> searchContactList = new ArrayList<FRelationInfo>();

	/*********************************************************************
	 * Adpter
	 ********************************************************************/
	private CallLogAdapter callLogAdapter = null;
	private ContactsAdapter contactsAdapter = null;
	/**
	 * Sentinel passed to setNumber(int) by a long press on the back key; being negative, it cannot
	 * equal any of the key codes stored as dial tags.
	 */
	private static final int KEY_CODE_DEL_ALL = -6000;
	public static final String EXTRA_NATION_UNIQUE_ID = "EXTRA_NATION_UNIQUE_ID";
	public static final String RESULT_EXTRA_UNIQUE_ID = "RESULT_EXTRA_UNIQUE_ID";

	/*********************************************************************
	 * Listener
	 ********************************************************************/
	private DialogFriendsProfile.OnFriendModify onFriendModify = new DialogFriendsProfile.OnFriendModify() {

		@Override
		public void onModify(boolean isModify) {
			// Forwards only a real change to the host through mainFragmentHandler as message
			// 802001; nothing is sent when the profile was left unchanged or no handler was
			// supplied.
			if (isModify) {
				if (mainFragmentHandler != null) {
					mainFragmentHandler.sendEmptyMessage(802001);
				}
			}
		}
	};

	/**
	 * Pauses thumbnail loading while the list flings and resumes it for every other scroll state,
	 * so images are not fetched for rows flying past; a fling also collapses the dial pad.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_FLING) {
				setDialVisibility(View.GONE, null);
				if (userThumbLoader != null) {
					userThumbLoader.pause();
				}
			} else {
				if (userThumbLoader != null) {
					userThumbLoader.resume();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private View.OnLongClickListener dialLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press. The back key clears the number through
			// setNumber(int); the 0 key opens country selection but returns false, so the
			// framework still delivers the normal click on release and the 0 digit is also typed.
			boolean retVal = true;
			switch (v.getId()) {
			case R.id.btn_dial_center_back: {
				setNumber(KEY_CODE_DEL_ALL);
				break;
			}
			case R.id.ll_dial_center_dial_0: {
				startCountrySelectActivity();
				retVal = false;
				break;
			}
			default: {
				retVal = false;
				break;
			}
			}
			return retVal;
		}
	};

	/**
	 * Hides the list's bottom bar while the soft keyboard is up; INVISIBLE keeps its space in the
	 * layout, and onResume makes it visible again.
	 */
	private SoftKeyDectectorLinearLayout.OnKeyboardShowListener onKeyboardShowListener = new SoftKeyDectectorLinearLayout.OnKeyboardShowListener() {

		@Override
		public void onShow() {
			llListBottom.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onHide() {
			llListBottom.setVisibility(View.VISIBLE);
		}
	};

	private CommonEditText.OnCommonEditTextOnClickListener onCommonEditTextOnClickListener = new CommonEditText.OnCommonEditTextOnClickListener() {

		@Override
		public void onClick() {
			setDialVisibility(View.GONE, null);
		}
	};

	/**
	 * Confirms the SIM-change prompt raised by doCalling: opens ContactsSynchConfig and finishes
	 * the host activity, so the user leaves the main screen.
	 */
	private DialogDefault.OnDefaultDialogListener simDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			Intent synchConfig = new Intent(getActivity(), ContactsSynchConfig.class);
			startActivity(synchConfig);
			getActivity().finish();
		}

		@Override
		public void onCancel(Object key) {

		}
	};

	/**
	 * Single dispatcher for the pad, tab and header controls. Both call buttons add the current
	 * country to the recent list before dialing, but only when one is chosen; the data-call button
	 * passes is050 true to doCalling and the voice button false.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_dial_center_dial_contact: {
				setMoveTab(TAB_CONTACT, true, null);
				break;
			}
			case R.id.ll_dial_center_dial_voice_call: {
				if (!TextUtils.isEmpty(nationUniqueId)) {
					saveRecentlyCountry(nationUniqueId);
				}
				doCalling(v, false);
				break;
			}

			case R.id.ll_dial_center_dial_data_call: {
				if (!TextUtils.isEmpty(nationUniqueId)) {
					saveRecentlyCountry(nationUniqueId);
				}
				doCalling(v, true);
				break;
			}
			case R.id.tv_dial_tab_history: {
				setMoveTab(TAB_HISTORY, true, null);
				break;
			}
			case R.id.tv_dial_tab_contact: {
				setMoveTab(TAB_CONTACT, true, null);
				break;
			}
			case R.id.iv_dial_open: {
				setDialVisibility(View.VISIBLE, null);
				break;
			}
			case R.id.rl_dial_country_select: {
				startCountrySelectActivity();
				break;
			}
			case R.id.iv_dial_close: {
				setDialVisibility(View.GONE, null);
				break;
			}
			case R.id.ll_dial_center_dial_call_rate: {
				showRateDialog();
				break;
			}
			// The hint dialog can change the CALL_*_HINT preferences, so onCallHintDialogListener
			// re-reads them through setCallHintView; setData(true) is used for the voice hint and
			// false for the data hint.
			case R.id.iv_dial_center_dial_voice_call_hint: {
				CallHintDialog dialog = new CallHintDialog(getActivity());
				dialog.setOnCallHintDialogListener(onCallHintDialogListener);
				dialog.setData(true);
				dialog.show();
				break;
			}
			case R.id.iv_dial_center_dial_data_call_hint: {
				CallHintDialog dialog = new CallHintDialog(getActivity());
				dialog.setOnCallHintDialogListener(onCallHintDialogListener);
				dialog.setData(false);
				dialog.show();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private CallHintDialog.OnCallHintDialogListener onCallHintDialogListener = new CallHintDialog.OnCallHintDialogListener() {

		@Override
		public void onUpdate() {
			setCallHintView();
		}
	};

	private TextWatcher textChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters contacts on every keystroke in the search field; an empty string restores
			// the full list.
			searchFItems(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener onCallLogClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the profile only for a friend found in relationMap and not flagged deleted
			// (isDelete 1); a deleted friend shows a toast, and an unknown id does nothing.
			case R.id.iv_call_log_item_pic: {
				CallLogInfo info = (CallLogInfo) v.getTag();
				if (info != null && relationMap != null) {
					FRelationInfo fInfo = relationMap.getFRelationInfo(info.fId);
					if (fInfo != null) {
						if (fInfo.getIsDelete() != 1 && pdWrapper != null) {
							pdWrapper.createProfileActivity(2, fInfo, null, onFriendModify);
						} else {
							Toast.makeText(getActivity(), getString(R.string.exception_user_not_exist),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			}
			// Requires a talkService that reports isCall, otherwise a notice dialog is shown.
			// callType 3 reopens a free call with the logged number and country, callType 4
			// reopens a walkie-talkie session, and any other type does nothing.
			case R.id.iv_call_log_item_mode: {
				CallLogInfo info = (CallLogInfo) v.getTag();

				if (info != null) {
					if (talkService != null && talkService.isCall()) {
						if (info.callType == 3) {
							Intent msgIntent = new Intent(getActivity(), FreeCalling.class);
							msgIntent.putExtra("DISPLAY_NUMBER", info.phoneNumber);
							msgIntent.putExtra("DISPLAY_CTR", info.nationUniqueId);
							msgIntent.putExtra("IS_VIRTUAL", info.isVirtual);
							msgIntent.putExtra("S", info.fId);
							startActivity(msgIntent);
							return;
						} else if (info.callType == 4) {
							// A group session can be restarted only by its master: the stored
							// USER_ID_TELINK2 must equal getMasterId, and a group missing from
							// relationMap counts as a mismatch.
							if (info.isGroup == 1) {
								GRelationInfo gInfo = relationMap.getGRelationInfo(info.fId);

								String flag = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE).getString(
										"USER_ID_TELINK2", "");
								if (gInfo == null || !gInfo.getMasterId().equals(flag)) {
									Toast.makeText(getActivity(),
											getString(R.string.wktk_cmt_creat_only_master), Toast.LENGTH_SHORT).show();
									return;
								}

								Intent walkieTalkie = new Intent(getActivity(), WalkieTalkie.class);
								walkieTalkie.putExtra("EXTRA_IS_GROUP", true);
								walkieTalkie.putExtra("EXTRA_UNIQUE_ID", info.fId);
								walkieTalkie.putExtra("DISPLAY_NUMBER", info.phoneNumber);
								walkieTalkie.putExtra("DISPLAY_CTR", info.nationUniqueId);
								walkieTalkie.putExtra("IS_VIRTUAL", info.isVirtual);
								startActivity(walkieTalkie);
							} else {
								// One-to-one sessions go through the activity's static starter
								// with only the friend id set.
								WalkieTalkie.startWalkieTalkieActivity(getActivity(), false, info.fId, null, null,
										false, null, null, -1);
							}
							return;
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cannot_perform_msg),
								getResources().getString(R.string.cm_ok_btn), null, true, null, null);
						return;
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private View.OnClickListener onContactClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_contacts_item_pic: {
				FRelationInfo fInfo = (FRelationInfo) v.getTag();
				if (pdWrapper != null) {
					pdWrapper.createProfileActivity(2, fInfo, null, onFriendModify);
				}
				break;
			}
			// Free calls need a usable auth id: an empty id or the literal "-1" is skipped
			// silently, and a talkService that cannot call shows the notice dialog instead.
			case R.id.iv_contacts_item_free_call: {
				FRelationInfo friendInfoCall = (FRelationInfo) v.getTag();
				if (!TextUtils.isEmpty(friendInfoCall.getAuthId()) && !friendInfoCall.getAuthId().equals("-1")) {
					if (talkService != null && talkService.isCall()) {
						Intent msgIntent = new Intent(getActivity(), FreeCalling.class);
						msgIntent.putExtra("S", friendInfoCall.getAuthId());
						startActivity(msgIntent);
						return;
					} else {
						LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cannot_perform_msg),
								getResources().getString(R.string.cm_ok_btn), null, true, null, null);
						return;
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Only history rows can be deleted by long press; header rows, the footer and the
			// contacts tab return false so the press is not consumed. The row's CallLogInfo
			// travels as the dialog key to onDefaultDialogListener.
			if (arg1 != footer && currentTab == TAB_HISTORY) {
				CallLogInfo cInfo = callLogList.get(arg2);
				if (cInfo.getIsHeader() == 1) {
					return false;
				}
				LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.call_log_delete_select),
						getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, onDefaultDialogListener,
						cInfo);
				return true;
			}
			return false;
		}
	};

	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			// Deletes the entry by seqId and broadcasts ACTION_TELINK_UPDATE_CALL_HISTORY; the
			// shown list is not edited here and changes only when it is reloaded.
			CallLogInfo cInfo = (CallLogInfo) key;
			if (globalSql != null) {
				globalSql.deleteCallLog(cInfo.seqId);
				Intent intent = new Intent();
				intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
				getActivity().sendBroadcast(intent);
			}
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (arg1 == footer) {
				return;
			}

			// On the contacts tab the position indexes the adapter's current data, which may be a
			// search result rather than contactList; only address-book contacts fill the dial
			// field.
			if (currentTab == TAB_CONTACT) {
				List<FRelationInfo> cList = contactsAdapter.getAdapterData();
				FRelationInfo fInfo = cList.get(arg2);
				if (fInfo.getIsHeader() == 1) {
					return;
				}

				if (fInfo.getIsInAddress() == 1) {
					etPhoneNumber.curosrPostion = 0;
					setDialNumber(fInfo.getNationUniqueId(), fInfo.getDisplayPhoneNumber());
				}
			} else if (currentTab == TAB_HISTORY) {
				// History positions index callLogList directly; header rows and entries without a
				// number are ignored. Resetting curosrPostion to 0 lets setCountryInfo put the
				// cursor after the whole number.
				CallLogInfo cInfo = callLogList.get(arg2);
				if (cInfo.getIsHeader() == 1) {
					return;
				}
				if (!TextUtils.isEmpty(cInfo.phoneNumber)) {
					etPhoneNumber.curosrPostion = 0;
					setDialNumber(cInfo.nationUniqueId, cInfo.phoneNumber);
				}
			}
		}
	};

	private DialogDialRate dlgRate = null;

	/**
	 * Handles no messages itself; it is used to run work on the main thread through post and
	 * postDelayed (list reloads, button refresh, delayed pad opening).
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			final int what = msg.what;

			switch (what) {

			default:
				break;

			}
		}
	};

	/*********************************************************************
	 * CallScreen
	 ********************************************************************/
	private String nationCode = "";
	/**
	 * Dialer state: the field shows nationCode followed by phoneNumber, and nationUniqueId keys
	 * cUtil's country table and the rate map. An empty nationUniqueId means no country is chosen.
	 */
	private String nationUniqueId = "";
	private String phoneNumber = "";

	/*********************************************************************
	 * Dtmf
	 ********************************************************************/
	private DtmfReceiver dtmfReceiver = null;

	/**
	 * Takes the host activity, relation map and handler; callUtil and the SQL helpers stay null
	 * until setApplicationUtil or setTalkUtils runs.
	 */
	public CallFragment(MainFragmentActivity activity, RelationMap relationMap, Handler mainFragmentHandler) {
		this.mainActivity = activity;
		this.relationMap = relationMap;
		dtmfReceiver = new DtmfReceiver();
		this.mainFragmentHandler = mainFragmentHandler;
	}

	/**
	 * Used when the framework recreates the fragment; every collaborator stays null until the set*
	 * methods run, which is why handlers check them.
	 */
	public CallFragment() {
	}

	/**
	 * Injects the full set of collaborators and builds a fresh Call helper and DtmfReceiver. If
	 * the adapters already exist, the new image loader is pushed into them so their rows use it.
	 */
	public void setApplicationUtil(MainFragmentActivity activity, PlayOTOSQLiteExecute playotoSql,
			GlobalSQLiteExecute globalSql, ImageLoader userThumbLoader, CountryUtil cUtil, RelationMap relationMap,
			Handler mainFragmentHandler, ProfileDialogWrapper wrapper) {
		this.mainActivity = activity;
		this.relationMap = relationMap;
		this.globalSql = globalSql;
		this.playotoSql = playotoSql;
		this.userThumbLoader = userThumbLoader;
		this.cUtil = cUtil;
		this.pdWrapper = wrapper;
		this.callUtil = new Call(activity, playotoSql, globalSql);
		this.dtmfReceiver = new DtmfReceiver();
		this.mainFragmentHandler = mainFragmentHandler;

		if (this.callLogAdapter != null) {
			this.callLogAdapter.setThumbImageLoader(userThumbLoader);
		}

		if (this.contactsAdapter != null) {
			this.contactsAdapter.setThumbImageLoader(userThumbLoader);
		}
	}

	/**
	 * Stores the service that doCalling and the click handlers check before starting any call.
	 */
	public void setTalkService(MainFragmentActivity activity, TalkService talkService) {
		this.talkService = talkService;
	}

	/**
	 * Like setApplicationUtil but without the relation map, handler, DtmfReceiver or adapter
	 * update; callUtil is replaced by a new Call each time.
	 */
	public void setTalkUtils(MainFragmentActivity activity, PlayOTOSQLiteExecute playotoSql,
			GlobalSQLiteExecute globalSql, ImageLoader userThumbLoader, CountryUtil cUtil, ProfileDialogWrapper wrapper) {
		this.globalSql = globalSql;
		this.playotoSql = playotoSql;
		this.userThumbLoader = userThumbLoader;
		this.cUtil = cUtil;
		this.pdWrapper = wrapper;
		this.callUtil = new Call(activity, playotoSql, globalSql);
	}

	/**
	 * Stores rates, service call modes and pins, creates callUtil from the current activity if no
	 * setter made one, then hands the rate map to it.
	 */
	public void setCallUtils(Hashtable<String, RateInfo> rateMap, List<ServiceCountryCallMode> serviceCallMode,
			PinInfo adPin, PinInfo flatPin) {
		this.rateMap = rateMap;
		this.serviceCallMode = serviceCallMode;
		this.adPin = adPin;
		this.flatPin = flatPin;

		if (this.callUtil == null) {
			this.callUtil = new Call(getActivity(), playotoSql, globalSql);
		}

		this.callUtil.setRate(rateMap);
	}

	/**
	 * Defers the call-button refresh through mHandler (setCallButton(false)) instead of running it
	 * inline.
	 */
	public void setCallPinInfo(PinInfo adPin, PinInfo flatPin) {
		this.adPin = adPin;
		this.flatPin = flatPin;
		setCallButton(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clearing isFristLoad makes the next onCurrentPositionLoad perform a first load for this
		// view.
		mView = inflater.inflate(R.layout.fragment_main_call, container, false);
		isFristLoad = false;
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views exist only after onCreateView, so initLayout runs here; the view fields are
		// null before this point.
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();

		// -1 marks a resume rather than a page change and is handled like page 2.
		onCurrentPositionLoad(-1);

		if (llListBottom != null) {
			llListBottom.setVisibility(View.VISIBLE);
		}

		// Drops the DTMF receiver from the activity if it is still registered; a failing
		// unregister is ignored and leaves isRegist true.
		if (dtmfReceiver != null) {
			if (dtmfReceiver.isRegist) {
				try {
					getActivity().unregisterReceiver(dtmfReceiver);
					dtmfReceiver.isRegist = false;
				} catch (Exception e) {
				}
			}
		}

		// Runs inline because the fragment is resumed; see setCallButton for the visibility rule.
		setCallButton(true);
	}

	public void onCurrentPositionLoad(int page) {
		// Page 2 and -1 may load data; any other page only refreshes the adapter of the visible
		// tab on the next main-loop pass.
		if (page == 2 || page == -1) {

			// While history is showing, the RELEASE_NEW broadcast is sent, as setMoveTab does when
			// switching to history.
			if (currentTab == TAB_HISTORY) {
				Intent intent = new Intent();
				intent.setAction("com.net.two.nine.three.tel.telink.ACTION_UPDATE_CALL_LOG_RELEASE_NEW");
				getActivity().sendBroadcast(intent);
			}

			// Loads only on the first pass or when updates are pending, and only while resumed;
			// otherwise the request is dropped and updateCount is kept for a later call.
			if (!isFristLoad || updateCount > 0) {
				if (isResumed()) {
					updateCount = 0;
					if (!isFristLoad) {
						isFristLoad = true;

						SharedPreferences spfTalk = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
						int mainTapPosition = spfTalk.getInt("MAIN_LAST_TAP_POSITION", 2);

						// On the first load with stored main tab position 2 the lists are read
						// through posts on mHandler; otherwise, and on every later reload,
						// DataLoadTask reads them on a pool thread.
						if (mainTapPosition == 2) {
							updateContactList();
							updateCallHistory();
						} else {
							new DataLoadTask().executeTask();
						}
					} else {
						new DataLoadTask().executeTask();
					}
				}
			}
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (contactsAdapter != null && currentTab == TAB_CONTACT) {
						contactsAdapter.notifyDataSetChanged();
					}
					if (callLogAdapter != null && currentTab == TAB_HISTORY) {
						callLogAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Marks the lists as stale; the next onCurrentPositionLoad for page 2 or -1 while resumed
	 * reloads contacts and history.
	 */
	public void updateCountUp() {
		updateCount++;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Binds every view, attaches listeners and adapters, then restores the saved tab, pad
	 * visibility and hint icons. It reads from mView, so onCreateView must have run.
	 */
	private void initLayout() {
		isFristLoad = false;

		mView.findViewById(R.id.ll_dial_pad_bg).setOnClickListener(onClick);
		inAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_bottom);
		outAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_top);

		etSearch = (CommonEditText) mView.findViewById(R.id.et_list_search);
		tvCountryDesc = (TextView) mView.findViewById(R.id.tv_country_desc);
		rlCallSearch = (RelativeLayout) mView.findViewById(R.id.rl_call_search);
		lvList = (ListView) mView.findViewById(R.id.lv_list);

		tvTabHistory = (TextView) mView.findViewById(R.id.tv_dial_tab_history);
		tvTabContact = (TextView) mView.findViewById(R.id.tv_dial_tab_contact);

		ivDialOpen = (ImageView) mView.findViewById(R.id.iv_dial_open);
		ivDialHide = (ImageView) mView.findViewById(R.id.iv_dial_close);
		llDial = (LinearLayout) mView.findViewById(R.id.ll_dial);
		rlSelectCountry = (RelativeLayout) mView.findViewById(R.id.rl_dial_country_select);
		ivCountryEmpty = (ImageView) mView.findViewById(R.id.iv_country_empty);
		ivCountrySelect = (ImageView) mView.findViewById(R.id.iv_country_select);
		etPhoneNumber = (DigitsEditText) mView.findViewById(R.id.et_dial_center_input_number);
		btnPhoneNumberDel = (Button) mView.findViewById(R.id.btn_dial_center_back);

		llDial0 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_0);
		llDial1 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_1);
		llDial2 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_2);
		llDial3 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_3);
		llDial4 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_4);
		llDial5 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_5);
		llDial6 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_6);
		llDial7 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_7);
		llDial8 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_8);
		llDial9 = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_9);
		llContact = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_contact);
		llRate = (LinearLayout) mView.findViewById(R.id.ll_dial_center_dial_call_rate);

		rlVoiceCall = (RelativeLayout) mView.findViewById(R.id.ll_dial_center_dial_voice_call);
		rlDataCall = (RelativeLayout) mView.findViewById(R.id.ll_dial_center_dial_data_call);
		ivVoiceCallHint = (ImageView) mView.findViewById(R.id.iv_dial_center_dial_voice_call_hint);
		ivDataCallHint = (ImageView) mView.findViewById(R.id.iv_dial_center_dial_data_call_hint);
		tv050CallNum = (TextView) mView.findViewById(R.id.tv_dial_center_dial_050_call);

		llDectector = (SoftKeyDectectorLinearLayout) mView.findViewById(R.id.ll_dectector);
		llListBottom = (LinearLayout) mView.findViewById(R.id.ll_list_bottom);
		tvNoItem = (TextView) mView.findViewById(R.id.tv_no_item);

		LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated against lvList so it gets list layout params, without being
		// attached by the inflater.
		footer = infalInflater.inflate(R.layout.fragment_main_call_footer, lvList, false);

		lvList.addFooterView(footer);
		lvList.setOnItemClickListener(onItemClick);
		lvList.setOnItemLongClickListener(onItemLongClick);

		llDial0.setOnClickListener(dialListener);
		llDial1.setOnClickListener(dialListener);
		llDial2.setOnClickListener(dialListener);
		llDial3.setOnClickListener(dialListener);
		llDial4.setOnClickListener(dialListener);
		llDial5.setOnClickListener(dialListener);
		llDial6.setOnClickListener(dialListener);
		llDial7.setOnClickListener(dialListener);
		llDial8.setOnClickListener(dialListener);
		llDial9.setOnClickListener(dialListener);

		btnPhoneNumberDel.setOnClickListener(dialListener);

		llDial0.setOnLongClickListener(dialLongClickListener);
		btnPhoneNumberDel.setOnLongClickListener(dialLongClickListener);

		// Tags are Android KeyEvent key codes: 7 to 16 are KEYCODE_0 to KEYCODE_9 and 67 is
		// KEYCODE_DEL. dialListener passes them to setNumber(int), which feeds them to
		// etPhoneNumber as key presses.
		llDial0.setTag(7);
		llDial1.setTag(8);
		llDial2.setTag(9);
		llDial3.setTag(10);
		llDial4.setTag(11);
		llDial5.setTag(12);
		llDial6.setTag(13);
		llDial7.setTag(14);
		llDial8.setTag(15);
		llDial9.setTag(16);
		btnPhoneNumberDel.setTag(67);

		// The watcher is attached before the initial "81" is set while isLock starts false, so
		// that text runs through the watcher and, when cUtil is set, is parsed into a country and
		// a number.
		etPhoneNumber.addTextChangedListener(phonNumberWatcher);
		etPhoneNumber.setText("81");
		etPhoneNumber.isShowKeyPad = false;

		etSearch.addTextChangedListener(textChangedListener);
		etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);

		CalviviaTalkApplication application = (CalviviaTalkApplication) getActivity().getApplication();

		// Both adapters wrap the fragment's own lists, so clearing and refilling those lists
		// followed by notifyDataSetChanged updates the rows; contactsAdapter can also be switched
		// to another list with setAdapterData.
		callLogAdapter = new CallLogAdapter(getActivity(), R.layout.activity_call_log_item_wapper, callLogList,
				userThumbLoader, onCallLogClick, application.getcUtil());
		contactsAdapter = new ContactsAdapter(getActivity(), R.layout.activity_contacts_item_wapper, contactList,
				userThumbLoader, onContactClick, application.getcUtil());

		lvList.setOnScrollListener(scrollListener);

		rlSelectCountry.setOnClickListener(onClick);

		llDectector.setOnKeyboardShowListener(onKeyboardShowListener);

		ivDialOpen.setOnClickListener(onClick);
		ivDialHide.setOnClickListener(onClick);
		etSearch.setOnCommonEditTextOnClickListener(onCommonEditTextOnClickListener);

		llContact.setOnClickListener(onClick);
		tvTabHistory.setOnClickListener(onClick);
		tvTabContact.setOnClickListener(onClick);

		ivVoiceCallHint.setOnClickListener(onClick);
		ivDataCallHint.setOnClickListener(onClick);

		rlVoiceCall.setOnClickListener(onClick);
		rlDataCall.setOnClickListener(onClick);

		llRate.setOnClickListener(onClick);

		tvCountryDesc.setOnClickListener(null);

		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// Restores the last tab (contacts by default) and whether the pad was open; passing spf
		// saves those methods a second preferences lookup.
		setMoveTab(spf.getInt("CALL_TAB_LAST", TAB_CONTACT), false, spf);
		setDialVisibility(spf.getInt("CALL_DILOG_IS_OPEN", View.GONE), spf);
		setCallHintView();
	}

	/**
	 * Shows the voice-call button only when the phone is registered and both the real current
	 * country and the subscriber country are "JP", and writes the 050 caption. true runs this at
	 * once, false posts the same work to mHandler; nothing happens without mainActivity or while
	 * the fragment is detached.
	 */
	private void setCallButton(boolean isRunable) {
		if (mainActivity != null) {
			if (isRunable) {
				if (getActivity() == null || !this.isAdded()) {
					return;
				}

				if (rlVoiceCall != null) {
					if (DefineSharedInfo.isPhoneRegist(mainActivity)) {

						String locCtr = DeviceInfoUtil.getRealCurCtr(mainActivity);
						String subCtr = DeviceInfoUtil.getSubCtr(mainActivity);

						if (TextUtils.isEmpty(locCtr) || TextUtils.isEmpty(subCtr) || !locCtr.equals("JP")
								|| !subCtr.equals("JP")) {
							rlVoiceCall.setVisibility(View.GONE);
						} else {
							rlVoiceCall.setVisibility(View.VISIBLE);
						}
					} else {
						rlVoiceCall.setVisibility(View.GONE);
					}
				}

				if (tv050CallNum != null) {
					String num050 = mainActivity.getSharedPreferences("TALK", 0).getString("USER_PHONE_050", "");

					if (!TextUtils.isEmpty(num050)) {
						// A stored number without a leading zero gets one, e.g. "312" is shown as
						// "0312" under the caption; an empty number shows the caption alone.
						if (num050.startsWith("0")) {
							tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number) + "\n" + num050);
						} else {
							tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number) + "\n0" + num050);
						}
					} else {
						tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number));
					}
				}
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null || !CallFragment.this.isAdded()) {
							return;
						}

						if (rlVoiceCall != null) {
							if (DefineSharedInfo.isPhoneRegist(mainActivity)) {

								String locCtr = DeviceInfoUtil.getRealCurCtr(mainActivity);
								String subCtr = DeviceInfoUtil.getSubCtr(mainActivity);

								if (TextUtils.isEmpty(locCtr) || TextUtils.isEmpty(subCtr) || !locCtr.equals("JP")
										|| !subCtr.equals("JP")) {
									rlVoiceCall.setVisibility(View.GONE);
								} else {
									rlVoiceCall.setVisibility(View.VISIBLE);
								}
							} else {
								rlVoiceCall.setVisibility(View.GONE);
							}
						}

						if (tv050CallNum != null) {
							String num050 = mainActivity.getSharedPreferences("TALK", 0).getString(
									"USER_PHONE_050", "");

							if (!TextUtils.isEmpty(num050)) {
								if (num050.startsWith("0")) {
									tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number) + "\n"
											+ num050);
								} else {
									tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number) + "\n0"
											+ num050);
								}
							} else {
								tv050CallNum.setText(mainActivity.getString(R.string.dial_send_050_number));
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Each hint icon stays visible until CALL_DATA_HINT or CALL_VOICE_HINT is stored as false.
	 */
	private void setCallHintView() {
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		boolean isDataHintView = spf.getBoolean("CALL_DATA_HINT", true);
		boolean isVoiceHintView = spf.getBoolean("CALL_VOICE_HINT", true);

		if (isDataHintView) {
			ivDataCallHint.setVisibility(View.VISIBLE);
		} else {
			ivDataCallHint.setVisibility(View.GONE);
		}

		if (isVoiceHintView) {
			ivVoiceCallHint.setVisibility(View.VISIBLE);
		} else {
			ivVoiceCallHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns early when the pad already has the requested visibility, so the preference is
	 * written only on a change. Any value other than VISIBLE collapses the pad to GONE, and
	 * initLayout restores the stored value.
	 */
	private void setDialVisibility(int visibility, SharedPreferences spf) {
		if (llDial.getVisibility() == visibility) {
			return;
		} else {
			if (spf == null) {
				spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			}

			spf.edit().putInt("CALL_DILOG_IS_OPEN", visibility).commit();

			if (visibility == View.VISIBLE) {
				llDial.setVisibility(View.VISIBLE);
			} else {
				llDial.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * isDialHide collapses the pad first, even when the tab does not change. A real switch stores
	 * CALL_TAB_LAST, swaps the list adapter, shows the search bar only for contacts, restyles both
	 * tabs and shows tvNoItem when the new tab's list is empty.
	 */
	private void setMoveTab(int tabId, boolean isDialHide, SharedPreferences spf) {
		if (isDialHide) {
			setDialVisibility(View.GONE, spf);
		}

		if (currentTab == tabId) {
			return;
		} else {
			currentTab = tabId;

			if (spf == null) {
				spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			}
			spf.edit().putInt("CALL_TAB_LAST", tabId).commit();

			if (tabId == TAB_CONTACT) {
				lvList.setAdapter(contactsAdapter);
				contactsAdapter.notifyDataSetChanged();
				rlCallSearch.setVisibility(View.VISIBLE);

				tvTabContact.setBackgroundResource(R.drawable.shape_btn_blue_fill_right_corner);
				tvTabHistory.setBackgroundResource(R.drawable.shape_btn_blue_stroke_left_corner);
				tvTabContact.setTextColor(getActivity().getResources().getColor(R.color.common_white));
				tvTabHistory.setTextColor(getActivity().getResources().getColor(R.color.common_blue));

				if (contactList.size() == 0) {
					tvNoItem.setVisibility(View.VISIBLE);
				} else {
					tvNoItem.setVisibility(View.GONE);
				}
			} else {
				// The history branch sends the RELEASE_NEW broadcast and hides the search
				// keyboard, since the search bar is hidden on this tab.
				Intent intent = new Intent();
				intent.setAction("com.net.two.nine.three.tel.telink.ACTION_UPDATE_CALL_LOG_RELEASE_NEW");
				getActivity().sendBroadcast(intent);

				etSearch.hideSoftKeyBoard();
				lvList.setAdapter(callLogAdapter);
				callLogAdapter.notifyDataSetChanged();
				rlCallSearch.setVisibility(View.GONE);

				tvTabContact.setBackgroundResource(R.drawable.shape_btn_blue_stroke_right_corner);
				tvTabHistory.setBackgroundResource(R.drawable.shape_btn_blue_fill_left_corner);

				tvTabContact.setTextColor(getActivity().getResources().getColor(R.color.common_blue));
				tvTabHistory.setTextColor(getActivity().getResources().getColor(R.color.common_white));

				if (callLogList.size() == 0) {
					tvNoItem.setVisibility(View.VISIBLE);
				} else {
					tvNoItem.setVisibility(View.GONE);
				}
			}
		}
	}

	public void hideSoftKeyBoard() {
		if (etSearch != null) {
			etSearch.hideSoftKeyBoard();
		}
	}

	/**
	 * Checks run in order and each failure returns early: a 050 call needs an auth-id login,
	 * talkService must exist and not be force-finished, adPin must be set, a 050 call needs a
	 * stored 050 number (else Num050ManagerActivity opens), and a registered phone must still
	 * carry the SIM serial stored earlier. When adPin is null the method returns with no call and
	 * no message.
	 */
	private void doCalling(View view, boolean is050) {
		if (is050) {
			if (!DefineSharedInfo.isAuthIdLogin(getActivity(), true)) {
				return;
			}
		}

		final String callMode;

		if (is050) {
			// The call mode code handed to Call.calling is chosen only by is050.
			callMode = "CMT1003";
		} else {
			callMode = "CMT1002";
		}

		final String dtmfNumber = "";

		if (talkService == null) {
			LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.dial_network_fail_msg),
					getString(R.string.cm_ok_btn), null, false, null, null);
			return;
		}

		if (talkService != null) {
			if (talkService.mvoipCallingMapper.isForceFinish) {
				LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.call_error_unregist),
						getString(R.string.cm_ok_btn), null, true, null, null);
				return;
			}
		}

		if (adPin != null) {
			final SharedPreferences spfTalk = getActivity().getSharedPreferences("TALK", 0);

			if (is050) {
				String num050 = spfTalk.getString("USER_PHONE_050", "");
				if (TextUtils.isEmpty(num050)) {
					startActivity(new Intent(getActivity(), Num050ManagerActivity.class));
					return;
				}
			}

			SharedPreferences spf = getActivity().getSharedPreferences("COMMON", Context.MODE_PRIVATE);
			String simNumber = spf.getString("SIM_SERIAL_NUMBER", null);

			// The SIM serial is recorded the first time a registered phone dials with none stored;
			// later calls compare the live serial with it and show the SIM-change dialog on a
			// mismatch.
			if (DefineSharedInfo.isPhoneRegist(getActivity()) && simNumber == null) {
				simNumber = DeviceInfoUtil.getSimSerialNumber(getActivity());
				spf.edit().putString("SIM_SERIAL_NUMBER", simNumber).commit();
			}

			if (DefineSharedInfo.isPhoneRegist(getActivity())
					&& !simNumber.equals(DeviceInfoUtil.getSimSerialNumber(getActivity()))) {
				DeviceInfoUtil.getSimSerialNumber(getActivity());
				LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.usim_change_pop_up),
						getString(R.string.cm_change_btn), getString(R.string.cm_cancel_btn), false, simDialogListener,
						null);
				return;
			}

			// The button is disabled while the call is set up and re-enabled on each path below
			// that finishes normally.
			view.setClickable(false);
			// Only the local part, without nationCode, is checked against 3 to 20 characters; e.g.
			// "12" shows the length notice.
			if (phoneNumber.length() >= 3 && phoneNumber.length() <= 20) {
				// 국가 미선택 시 050 발신이나 80/080 번호가 아니면 국가 선택 화면으로 이동
				if (((TextUtils.isEmpty(nationUniqueId)) && !is050) && !phoneNumber.startsWith("80")
						&& !phoneNumber.startsWith("080")) {
					startCountrySelectActivity();
					view.setClickable(true);
					return;
				}

				// A call already running in callUtil makes the tap do nothing. With no country
				// chosen, which is reachable only for 050 calls or numbers starting 80/080, the
				// call uses unique id JPN and code 81.
				if (!callUtil.isRunning()) {
					String uniqueId;
					String calledNc;

					if (TextUtils.isEmpty(nationUniqueId)) {
						uniqueId = "JPN";
						calledNc = "81";
					} else {
						uniqueId = nationUniqueId;
						calledNc = nationCode;
					}

					callUtil.calling(callMode, adPin.pinNo, phoneNumber, calledNc, uniqueId, "", "", dtmfNumber,
							dtmfReceiver, is050);
				}

				view.setClickable(true);
			} else {
				LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.limited_msg_phone_num),
						getString(R.string.cm_ok_btn), null, true, null, null);
				view.setClickable(true);
			}
		}
	}

	/**
	 * The chosen country arrives in onActivityResult under RESULT_COUNTRY_SELECT.
	 */
	private void startCountrySelectActivity() {
		Intent country = new Intent(getActivity(), CountrySelectActivity.class);
		startActivityForResult(country, RESULT_COUNTRY_SELECT);
	}

	/**
	 * Without a chosen country this opens country selection, and the rate dialog then appears from
	 * onActivityResult; otherwise it looks up voice and data rates and fills the reused dlgRate.
	 */
	private void showRateDialog() {
		if (TextUtils.isEmpty(nationUniqueId)) {
			startCountrySelectActivity();
		} else {
			SharedPreferences spf = getActivity().getSharedPreferences("COMMON", Context.MODE_PRIVATE);
			String appLang = spf.getString("LANGUAGE", "LT0001");

			String strVoiceLandRate = "";
			String strVoiceMobileRate = "";
			String strVoiceIpRate = "";
			String strDataLandRate = "";
			String strDataMobileRate = "";
			String strDataIpRate = "";

			String curLoc = DeviceInfoUtil.getLocCtr(getActivity());
			String subCtr = DeviceInfoUtil.getSubCtr(getActivity());

			// rateMap is loaded from globalSql for the ADVANCE payment type only when none was
			// supplied, and kept for later calls.
			if (rateMap == null) {
				rateMap = globalSql.getRateInfo(subCtr, curLoc, "ADVANCE");
			}

			// Keys join location, call type and country, e.g. location "JP", voice "1002" and
			// country "USA" give "JP1002USA"; data rates use "1003".
			RateInfo voiceRate = rateMap.get(curLoc + "1002" + nationUniqueId);
			RateInfo dataRate = rateMap.get(curLoc + "1003" + nationUniqueId);

			if (voiceRate != null) {
				String landRate = voiceRate.landlineRate;
				String mobileRate = voiceRate.mobileRate;
				String ipRate = voiceRate.ipLineRate;

				// For JPN each parsed rate is halved and shown with two decimals, e.g. "3" becomes
				// "1.50"; other countries are only formatted, e.g. "3" becomes "3.00". A value
				// that fails to parse is shown as stored.
				if (nationUniqueId.equals("JPN")) {
					try {
						float lRate = Float.parseFloat(landRate);
						landRate = String.format("%.2f", lRate / 2f);
					} catch (Exception e) {
						landRate = voiceRate.landlineRate;
					}

					try {
						float mRate = Float.parseFloat(mobileRate);
						mobileRate = String.format("%.2f", mRate / 2f);
					} catch (Exception e) {
						mobileRate = voiceRate.mobileRate;
					}

					try {
						float iRate = Float.parseFloat(ipRate);
						ipRate = String.format("%.2f", iRate / 2f);
					} catch (Exception e) {
						ipRate = voiceRate.ipLineRate;
					}
				} else {
					try {
						float lRate = Float.parseFloat(landRate);
						landRate = String.format("%.2f", lRate);
					} catch (Exception e) {
						landRate = voiceRate.landlineRate;
					}

					try {
						float mRate = Float.parseFloat(mobileRate);
						mobileRate = String.format("%.2f", mRate);
					} catch (Exception e) {
						mobileRate = voiceRate.mobileRate;
					}

					try {
						float iRate = Float.parseFloat(ipRate);
						ipRate = String.format("%.2f", iRate);
					} catch (Exception e) {
						ipRate = voiceRate.ipLineRate;
					}
				}

				// A free state of "F" replaces the number with a free label chosen by the LANGUAGE
				// preference (LT0001 or any other); otherwise the rate gets an orange "C" prefix
				// in HTML.
				if (voiceRate.landlineFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strVoiceLandRate = "무료";
					} else {
						strVoiceLandRate = "Free";
					}
				} else {
					strVoiceLandRate = "<font color=\"#ffa200\">C</font>" + landRate;
				}

				if (voiceRate.mobileFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strVoiceMobileRate = "무료";
					} else {
						strVoiceMobileRate = "Free";
					}
				} else {
					strVoiceMobileRate = "<font color=\"#ffa200\">C</font>" + mobileRate;
				}

				if (voiceRate.ipLineFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strVoiceIpRate = "무료";
					} else {
						strVoiceIpRate = "Free";
					}
				} else {
					// An empty IP rate leaves the IP text empty rather than a dash; dashes appear
					// only when no rate entry exists at all.
					if (!TextUtils.isEmpty(voiceRate.ipLineRate)) {
						strVoiceIpRate = "<font color=\"#ffa200\">C</font>" + ipRate;
					}
				}
			} else {
				strVoiceLandRate = "-";
				strVoiceMobileRate = "-";
				strVoiceIpRate = "-";
			}

			// Data rates follow the same halving, formatting and free-label rules as the voice
			// rates above.
			if (dataRate != null) {
				String landRate = dataRate.landlineRate;
				String mobileRate = dataRate.mobileRate;
				String ipRate = dataRate.ipLineRate;

				if (nationUniqueId.equals("JPN")) {
					try {
						float lRate = Float.parseFloat(landRate);
						landRate = String.format("%.2f", lRate / 2f);
					} catch (Exception e) {
						landRate = dataRate.landlineRate;
					}

					try {
						float mRate = Float.parseFloat(mobileRate);
						mobileRate = String.format("%.2f", mRate / 2f);
					} catch (Exception e) {
						mobileRate = dataRate.mobileRate;
					}

					try {
						float iRate = Float.parseFloat(ipRate);
						ipRate = String.format("%.2f", iRate / 2f);
					} catch (Exception e) {
						ipRate = dataRate.ipLineRate;
					}
				} else {
					try {
						float lRate = Float.parseFloat(landRate);
						landRate = String.format("%.2f", lRate);
					} catch (Exception e) {
						landRate = dataRate.landlineRate;
					}

					try {
						float mRate = Float.parseFloat(mobileRate);
						mobileRate = String.format("%.2f", mRate);
					} catch (Exception e) {
						mobileRate = dataRate.mobileRate;
					}

					try {
						float iRate = Float.parseFloat(ipRate);
						ipRate = String.format("%.2f", iRate);
					} catch (Exception e) {
						ipRate = dataRate.ipLineRate;
					}
				}

				if (dataRate.landlineFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strDataLandRate = "무료";
					} else {
						strDataLandRate = "Free";
					}
				} else {
					strDataLandRate = "<font color=\"#ffa200\">C</font>" + landRate;
				}

				if (dataRate.mobileFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strDataMobileRate = "무료";
					} else {
						strDataMobileRate = "Free";
					}
				} else {
					strDataMobileRate = "<font color=\"#ffa200\">C</font>" + mobileRate;
				}

				if (dataRate.ipLineFreeState.equals("F")) {
					if (appLang.equals("LT0001")) {
						strDataIpRate = "무료";
					} else {
						strDataIpRate = "Free";
					}
				} else {
					if (!TextUtils.isEmpty(dataRate.ipLineRate)) {
						strDataIpRate = "<font color=\"#ffa200\">C</font>" + ipRate;
					}
				}
			} else {
				strDataLandRate = "-";
				strDataMobileRate = "-";
				strDataIpRate = "-";
			}

			// The dialog is created once and reused, so each later call only replaces its text.
			if (dlgRate == null) {
				dlgRate = new DialogDialRate(getActivity(), CallFragment.this);
			}

			dlgRate.setRateText(nationUniqueId, curLoc, strVoiceLandRate, strVoiceMobileRate, strVoiceIpRate,
					strDataLandRate, strDataMobileRate, strDataIpRate);
			dlgRate.show();
		}
	}

	/**
	 * A contact matches if the query occurs in its saved name, in the lowercased name, in
	 * StringUtil.convertToChosung of the name, or, for address-book contacts, in its display
	 * number. Matching scans searchContactList; an empty query hands the unfiltered contactList
	 * back to the adapter. The second argument is true only while the contacts tab is current.
	 */
	private void searchFItems(String searchString) {
		if (searchString.length() > 0) {
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();

			for (int i = 0; i < searchContactList.size(); i++) {
				FRelationInfo friendInfo = searchContactList.get(i);

				if ((friendInfo.getSaveName().indexOf(searchString) != -1)
						|| (friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1)
						|| (StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1)
						|| ((friendInfo.getIsInAddress() == 1) && (friendInfo.getDisplayPhoneNumber().indexOf(
								searchString) != -1))) {
					searchItem.add(friendInfo);
				}
			}

			contactsAdapter.setAdapterData(searchItem, currentTab == TAB_CONTACT ? true : false);
		} else {
			contactsAdapter.setAdapterData(contactList, currentTab == TAB_CONTACT ? true : false);
		}
	}

	/**
	 * Rebuilds both contact lists on the main thread through mHandler, then reapplies the current
	 * search text so the adapter shows the filtered or full list. Without playotoSql or
	 * relationMap the lists end up empty.
	 */
	public void updateContactList() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				contactList.clear();
				searchContactList.clear();

				if (playotoSql != null && relationMap != null) {
					List<FRelationInfo> list = playotoSql.getExecuteFRelation().getContactRelationList(relationMap);

					for (int i = 0; i < list.size(); i++) {
						contactList.add(list.get(i));
						searchContactList.add(list.get(i));
					}
				}

				if (currentTab == TAB_CONTACT) {
					if (contactList.size() == 0) {
						tvNoItem.setVisibility(View.VISIBLE);
					} else {
						tvNoItem.setVisibility(View.GONE);
					}
				}

				searchFItems(etSearch.getText().toString());
			}
		});
	}

	/**
	 * Rebuilds callLogList with a header row before each change of day. Each entry is compared
	 * only with the latest header, e.g. entries on days A, A, B give header A, entry, entry,
	 * header B, entry, and a day that reappears after another day gets a second header.
	 */
	public void updateCallHistory() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				callLogList.clear();

				if (globalSql != null) {
					List<CallLogInfo> list = globalSql.getCallLogInfo();
					CallLogInfo header = null;
					for (int i = 0; i < list.size(); i++) {
						CallLogInfo callLogInfo = list.get(i);
						callLogInfo.date = TimeManager.nanoTimeLongToString(getActivity(), callLogInfo.nanoTime,
								"yyyy-MM-dd");

						if (header == null || !header.date.equals(callLogInfo.date)) {
							header = new CallLogInfo();
							header.setIsHeader(1);
							header.date = callLogInfo.date;
							callLogList.add(header);

						}

						callLogList.add(callLogInfo);
					}
				}

				// The adapter and empty notice are refreshed here only when history is the current
				// tab; setMoveTab refreshes them on a switch.
				if (callLogAdapter != null && currentTab == TAB_HISTORY) {
					callLogAdapter.notifyDataSetChanged();
					if (callLogList.size() == 0) {
						tvNoItem.setVisibility(View.VISIBLE);
					} else {
						tvNoItem.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Fills the dial field from a list row: an empty country falls back to the GLOBAL LAST_COUNTRY
	 * preference, the number is normalised by StringUtil.convertToNumber, setCountryInfo redraws
	 * the field, and the pad is then opened.
	 */
	public void setDialNumber(String nationUniqueId, String phoneNumber) {
		// Makes the watcher skip the next text change, which comes from setNumber rather than the
		// user.
		isLock = true;

		if (TextUtils.isEmpty(nationUniqueId)) {
			SharedPreferences spfGlobal = getActivity().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
			this.nationUniqueId = spfGlobal.getString("LAST_COUNTRY", "");
		} else {
			this.nationUniqueId = nationUniqueId;
		}

		this.phoneNumber = StringUtil.convertToNumber(phoneNumber);

		setCountryInfo();
		etSearch.hideSoftKeyBoard();

		if (llDectector.getIsShowKeyboard()) {
			// 순서를 딜레이 주어 변화를 준다.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setDialVisibility(View.VISIBLE, null);
				}
			}, 100);
		} else {
			setDialVisibility(View.VISIBLE, null);
		}
	}

	/**
	 * Redraws the country header and the dial field from nationUniqueId. An id missing from
	 * cUtil's table clears nationCode and shows the select-country prompt; a known id shows its
	 * flag, capital name and local date and time and takes its country code. Nothing is redrawn
	 * while cUtil is null.
	 */
	private void setCountryInfo() {
		if (cUtil != null) {
			CountryItem item = cUtil.countryIdTable.get(nationUniqueId);

			if (item == null) {
				ivCountryEmpty.setVisibility(View.VISIBLE);
				ivCountrySelect.setVisibility(View.GONE);
				tvCountryDesc.setText(getActivity().getResources().getString(R.string.select_country));

				nationCode = "";
				// nationCode is empty here, so phoneNumber keeps its value.
				phoneNumber = nationCode + phoneNumber;

				setNumber(nationCode, phoneNumber);
			} else {
				ivCountryEmpty.setVisibility(View.GONE);
				ivCountrySelect.setVisibility(View.VISIBLE);

				ivCountrySelect.setImageResource(cUtil.getFlag(item.strUniqueId));
				tvCountryDesc.setText(item.strCapitalName + " : "
						+ TimeManager.getNationDate(item.strGMT).substring(5, 10) + " "
						+ TimeManager.getNationTime(item.strGMT));

				nationCode = item.strCountryCode;

				// A cursor position of 0 counts as unset and is moved to the end, e.g. code "82"
				// with number "1012" gives 6.
				if (etPhoneNumber.curosrPostion == 0) {
					etPhoneNumber.curosrPostion = nationCode.length() + phoneNumber.length();
				}
				setNumber(nationCode, phoneNumber);
			}
		}
	}

	/**
	 * KEY_CODE_DEL_ALL clears in two steps: a press with a local number empties it and puts the
	 * cursor after the code, and a press with the number already empty also drops the country.
	 * Other codes go to etPhoneNumber as key-down events, and the resulting text change reaches
	 * phonNumberWatcher.
	 */
	private void setNumber(int KeyCode) {
		if (KeyCode == KEY_CODE_DEL_ALL) {
			if (!phoneNumber.equals("")) {
				phoneNumber = "";
				etPhoneNumber.curosrPostion = nationCode.length();
			} else {
				nationCode = "";
				etPhoneNumber.curosrPostion = 0;
				nationUniqueId = "";
				setCountryInfo();
			}

			setNumber(nationCode, phoneNumber);
		} else {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyCode);
			etPhoneNumber.onKeyDown(KeyCode, event);
		}
	}

	/**
	 * Shared by the digit keys and the back key; each view's tag holds the key code set in
	 * initLayout, and untagged views are ignored.
	 */
	View.OnClickListener dialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				setNumber((Integer) v.getTag());
			}
		}
	};

	/**
	 * Shows the country code in blue ahead of the number. isLock is set first so the watcher does
	 * not re-parse this text. The stored cursor is applied only when it fits the new text, e.g.
	 * position 8 on a 6-character text is not applied.
	 */
	private void setNumber(String strCode, String strNumber) {
		isLock = true;

		etPhoneNumber.setText(Html.fromHtml("<font color=\"#008aff\">" + strCode + "</font>" + strNumber));

		if (etPhoneNumber.getText().toString().length() >= etPhoneNumber.curosrPostion) {
			etPhoneNumber.setSelection(etPhoneNumber.curosrPostion);
		}
	}

	/**
	 * Skip flag for phonNumberWatcher: set before each programmatic setText and cleared by the
	 * watcher on the next change it sees.
	 */
	boolean isLock = false;

	/**
	 * With a country chosen the number is passed in international form, e.g. code "82" and number
	 * "1012" give "+821012"; otherwise the local number is passed as it is.
	 */
	public void addContact() {
		if (TextUtils.isEmpty(nationUniqueId)) {
			addContact(phoneNumber);
		} else {
			addContact("+" + nationCode + phoneNumber);
		}
	}

	/**
	 * Opens the system contact editor with the number prefilled through the ContactsContract
	 * insert intent.
	 */
	private void addContact(String strNumber) {
		Intent addConacts = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		addConacts.putExtra(ContactsContract.Intents.Insert.PHONE, strNumber);
		startActivity(addConacts);
	}

	/**
	 * Only a successful country pick is handled. A missing COUNTRY_ID becomes an empty id and is
	 * not stored as LAST_COUNTRY, while a present one is. The id is then added to the recent list,
	 * the cursor is reset so it lands at the end, and the rate dialog opens for the new country,
	 * or country selection reopens when the id is empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_COUNTRY_SELECT: {
				nationUniqueId = data.getStringExtra("COUNTRY_ID");

				if (nationUniqueId != null) {
					SharedPreferences spf = getActivity().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
					spf.edit().putString("LAST_COUNTRY", nationUniqueId).commit();
				} else {
					nationUniqueId = "";
				}

				saveRecentlyCountry(nationUniqueId);

				etPhoneNumber.curosrPostion = 0;

				setCountryInfo();
				showRateDialog();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Keeps a comma-separated list in GLOBAL RECENTLY_SELECT_COUNTRY with the newest id first, no
	 * second copy of it, and at most five entries; e.g. "KOR,USA" with "JPN" becomes
	 * "JPN,KOR,USA", and "KOR,JPN" with "JPN" becomes "JPN,KOR".
	 */
	private void saveRecentlyCountry(String uniqueId) {
		SharedPreferences gSpf = getActivity().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
		String recently = gSpf.getString("RECENTLY_SELECT_COUNTRY", null);

		if (!TextUtils.isEmpty(recently)) {
			String[] ids = recently.split(",");
			ArrayList<String> arrIds = new ArrayList<String>(Arrays.asList(ids));
			arrIds.remove(uniqueId);
			arrIds.add(0, uniqueId);

			String saveIds = "";
			for (int i = 0; i < 5; i++) {
				if (arrIds.size() == i) {
					break;
				}

				saveIds = saveIds + arrIds.get(i);

				if (i != arrIds.size() - 1) {
					saveIds = saveIds + ",";
				}
			}

			gSpf.edit().putString("RECENTLY_SELECT_COUNTRY", saveIds).commit();
		} else {
			gSpf.edit().putString("RECENTLY_SELECT_COUNTRY", uniqueId).commit();
		}
	}

	/**
	 * Opens CallModeSelectActivity for the current country. VOICE_MODE_GONE carries "CMT1002" only
	 * when serviceCallMode contains that type and is empty otherwise; PAYMENT_ID is ADVANCE unless
	 * flatPin supplies its payId.
	 */
	public void startUsage() {
		String voiceCallType = "";
		String paymentId = "ADVANCE";

		if (serviceCallMode != null) {
			for (int i = 0; i < serviceCallMode.size(); i++) {
				if (serviceCallMode.get(i).callTypeCode.equals("CMT1002")) {
					voiceCallType = serviceCallMode.get(i).callTypeCode;
				}
			}
		}

		if (flatPin != null) {
			paymentId = flatPin.payId;
		}

		Intent callMode = new Intent(getActivity(), CallModeSelectActivity.class);
		callMode.putExtra("UNIQUE_ID", nationUniqueId);
		callMode.putExtra("PAYMENT_ID", paymentId);

		if (!TextUtils.isEmpty(voiceCallType)) {
			callMode.putExtra("VOICE_MODE_GONE", voiceCallType);
		} else {
			callMode.putExtra("VOICE_MODE_GONE", "");
		}
		startActivity(callMode);
	}

	/**
	 * Opens the rate comparison with a fixed source country JP and currency JPY.
	 */
	public void startRate() {
		Intent compare = new Intent(getActivity(), RateCountrySelect.class);
		compare.putExtra("INTENT_SRC_ID", "JP");
		compare.putExtra("INTENT_CURRENCY", "JPY");
		startActivity(compare);
	}

	/**
	 * Only after isAuthIdLogin succeeds, opens CommonWebView with a POST body holding the stored
	 * user id, currency JPY and the device language. Any exception while building it is swallowed
	 * and nothing opens.
	 */
	public void showHistory() {
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		getActivity().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
		String currencyId = "JPY";

		if (DefineSharedInfo.isAuthIdLogin(getActivity(), true)) {
			try {
				AES128 incoder = new AES128();
				String dateTime = TimeManager
						.timeLongToString(getActivity(), System.currentTimeMillis(), "yyyyMMddHHmmss");
				String userId = spf.getString("USER_ID_TELINK2", null);
				String deviceId = DeviceInfoUtil.getDeviceId(getActivity());
				String deviceModel = DeviceInfoUtil.getDeviceModel();
				String mac = "AT0001";
				String chiper = String.format("%s%s%s%s%s", dateTime, userId, deviceId, deviceModel, mac);
				incoder.Encrypt(chiper, "KEY_PLACEHOLDER_");

				String postData = "chat_user_id_inside=" + userId + "&" + "currency=" + currencyId + "&" + "ltcd="
						+ DeviceInfoUtil.getLanguage(getActivity());

				Intent charge = new Intent(getActivity(), CommonWebView.class);
				charge.putExtra("TITLE", getResources().getString(R.string.cm_dial_history));
				charge.putExtra("URL", "http://billing.example:8886/common/usehistory");
				charge.putExtra("POST", postData);
				startActivity(charge);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens ChargeSelectActivity in charge mode 1, only when isAuthIdLogin succeeds.
	 */
	public void buyCredit() {
		if (DefineSharedInfo.isAuthIdLogin(getActivity(), true)) {
			Intent intent = new Intent(getActivity(), ChargeSelectActivity.class);
			intent.putExtra("INTENT_CHARGE_MODE", 1);
			startActivity(intent);
		}
	}

	/**
	 * Reads contacts and call logs on a worker thread and copies them into the fragment's lists in
	 * onPostExecute on the main thread. The search filter is applied in the background with the
	 * same rules as searchFItems. Nothing is loaded unless playotoSql, relationMap and globalSql
	 * are all set.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, Void> {

		private List<FRelationInfo> list = null;
		private List<FRelationInfo> searchList = new ArrayList<FRelationInfo>();

		private List<CallLogInfo> callList = null;

		/**
		 * From Honeycomb on, plain execute runs tasks one at a time, so the pool executor is
		 * chosen to let this task run alongside others; older versions fall back to execute.
		 */
		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (playotoSql != null && relationMap != null && globalSql != null) {
				list = playotoSql.getExecuteFRelation().getContactRelationList(relationMap);
				String searchString = etSearch.getText().toString();
				if (searchString.length() > 0) {
					for (int i = 0; i < list.size(); i++) {
						FRelationInfo friendInfo = list.get(i);

						if ((friendInfo.getSaveName().indexOf(searchString) != -1)
								|| (friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1)
								|| (StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1)
								|| ((friendInfo.getIsInAddress() == 1) && (friendInfo.getDisplayPhoneNumber().indexOf(
										searchString) != -1))) {
							searchList.add(friendInfo);
						}
					}
				}
				callList = globalSql.getCallLogInfo();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (list != null) {
				contactList.clear();
				searchContactList.clear();

				for (int i = 0; i < list.size(); i++) {
					contactList.add(list.get(i));
					searchContactList.add(list.get(i));
				}

				// A non-empty search result is shown, otherwise the full contactList, which also
				// happens when the query matched nothing. The adapter flag is true only while the
				// contacts tab is current and the fragment is resumed.
				if (searchList.size() > 0) {
					contactsAdapter.setAdapterData(searchList, currentTab == TAB_CONTACT && isResumed() ? true : false);
				} else {
					contactsAdapter.setAdapterData(contactList, currentTab == TAB_CONTACT && isResumed() ? true : false);
				}

				if (currentTab == TAB_CONTACT) {
					if (contactList.size() == 0) {
						tvNoItem.setVisibility(View.VISIBLE);
					} else {
						tvNoItem.setVisibility(View.GONE);
					}
				}
			}

			// Day headers are inserted the same way as in updateCallHistory.
			if (callList != null) {
				callLogList.clear();

				CallLogInfo header = null;
				for (int i = 0; i < callList.size(); i++) {
					CallLogInfo callLogInfo = callList.get(i);
					callLogInfo.date = TimeManager.nanoTimeLongToString(getActivity(), callLogInfo.nanoTime,
							"yyyy-MM-dd");
					if (header == null || !header.date.equals(callLogInfo.date)) {
						header = new CallLogInfo();
						header.setIsHeader(1);
						header.date = callLogInfo.date;
						callLogList.add(header);
					}
					callLogList.add(callLogInfo);
				}

				if (currentTab == TAB_HISTORY) {
					if (callLogList.size() == 0) {
						tvNoItem.setVisibility(View.VISIBLE);
					} else {
						tvNoItem.setVisibility(View.GONE);
					}
				}

				if (callLogAdapter != null && currentTab == TAB_HISTORY) {
					callLogAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Re-parses user edits: cUtil.getCountryFromCountryCode splits the whole field text into a
	 * country code and a local number, then setCountryInfo redraws it. A change seen while isLock
	 * is set is skipped once and clears the flag.
	 */
	private TextWatcher phonNumberWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!isLock) {
				if (cUtil != null) {
					phoneNumber = StringUtil.convertToNumber(phoneNumber);

					// The cursor goes after the inserted text, e.g. typing one digit at offset 4
					// gives 5, minus any length difference between s and the field.
					etPhoneNumber.curosrPostion = start + count
							- (s.toString().length() - etPhoneNumber.length());
					String fullNumber = etPhoneNumber.getText().toString();

					CountryItem item = cUtil.getCountryFromCountryCode(nationUniqueId, fullNumber);

					// No match clears the country and keeps the whole text as the local number; a
					// match takes the code's length from the front, e.g. "821012" matched to code
					// "82" gives nationCode "82" and phoneNumber "1012".
					if (item == null) {
						phoneNumber = etPhoneNumber.getText().toString();
						nationCode = "";
						nationUniqueId = "";
					} else {
						nationCode = fullNumber.substring(0, item.strCountryCode.length());
						phoneNumber = fullNumber.substring(item.strCountryCode.length(), fullNumber.length());
						nationUniqueId = item.strUniqueId;
					}

					if (item != null) {
						setCountryInfo();
					} else {
						setCountryInfo();
					}
				}
			} else {
				isLock = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
