/*
 * Builds and shows a sectioned list of the user's own profile, groups and friends, read from a
 * local SQLite wrapper, and handles search, profile opening, hiding and server-side block
 * toggling. The host injects the database, image loader, progress dialog and profile wrapper
 * through setApplicationUtil or setTalkUtils, and getListData reads playotoSql directly.
 * getListData assembles header rows (isHeader 1) and item rows (isHeader 2) in a fixed section
 * order. DataLoadTask runs it on a worker thread and refreshListAndGrid runs it in a posted
 * Runnable; both refill the shared lItems that the adapter shows. Block requests go out through
 * HttpSendTask, and their replies return to packetResultHandler, which uses executeInfo to know
 * which row was acted on.
 */
package com.net.two.nine.three.tel.telink.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FGListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogFriendsListItemLongClick;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.ProfileDialogWrapper;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsInviteActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsRecommendActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 메인 화면에 보여지는 프레그먼트, 화면은 리스트(친구목록)
 *
 */
public class FGListFragment extends Fragment  {
	// UI
	private CommonEditText		etListSearch	= null;	// 리스트 검색창
	private RelativeLayout		rlListBody		= null;	// 리스트와 쉐도우
	private ImageView			ivListShadow	= null;	// 리스트에 붙어 있는 쉐도우
	private ListView			lvList			= null;	// 리스트
	
	private FGListAdapter	 	listAdapter		= null; //리스트어댑터
	/**
	 * Loaders clear and refill this same instance, which is the one handed to the adapter in
	 * initLayout and the one restored by searchFItems when the search text becomes empty.
	 */
	private ArrayList<FRelationInfo> lItems		= new ArrayList<FRelationInfo>();	//리스트아탭터 데이터
	
	private PlayOTOSQLiteExecute playotoSql		= null; //쿼리문
	private ImageLoader thumbImageLoader 		= null; //섬네일 이미지 생성
	private View mView							= null;
	private DialogProgress progressDlg			= null;
	/**
	 * Row whose block state was last sent to the server. listLongClickBlock sets it and
	 * packetResultHandler reads it when the reply arrives, so a second request sent before the
	 * first reply replaces it.
	 */
	private FRelationInfo executeInfo			= null; //실행중인 정보
	/**
	 * Receives message 800015 after a profile dialog reports a modification.
	 */
	private Handler mainFragmentHandler			= null;	//메인
	private Context appContext					= null; //컨텍스트
	/**
	 * Set by getListData when a new friend or a new group is found, which forces the next
	 * onCurrentPositionLoad to reload; cleared once that reload starts.
	 */
	private boolean isNewFriends				= false; //뉴 프렌즈 여부
	
	private ProfileDialogWrapper pdWrapper		= null; //친구 생성 정보
	/**
	 * Stays false until onCurrentPositionLoad performs the first load; onCreateView and initLayout
	 * reset it so a recreated view loads again.
	 */
	public boolean isFristLoad					= false; //처음 로딩 체크
	/**
	 * Any positive value makes the next onCurrentPositionLoad reload, and the count is reset to 0
	 * at that point, so several calls to updateCountUp collapse into one reload.
	 */
	private int updateCount						= 0;	//체크카운트

	/**
	 * Orders friend rows by save name with a default-locale Collator, so the order follows locale
	 * collation rules rather than raw character codes.
	 */
	private static final Comparator<FRelationInfo> myComparator = new Comparator<FRelationInfo>() {
        private final Collator collator = Collator.getInstance();
 
        @Override
        public int compare(FRelationInfo lhs, FRelationInfo rhs) {
            return collator.compare(lhs.getSaveName(), rhs.getSaveName());
        }
    };

	/**
	 * 기본 콘스트럭터.
	 */
	public FGListFragment() {}

	/**
	 * 콘스트럭터. 컨텍스트와 메인 핸들러를 설정한다.
	 */
	public FGListFragment(Context appContext, Handler mainFragmentHandler) {
		// The framework recreates fragments through the no-arg constructor, in which case these
		// two fields stay null until setApplicationUtil or setTalkUtils is called.
		this.mainFragmentHandler = mainFragmentHandler;
		this.appContext = appContext;
	}

	/**
	 * 리스트에 필요한 기초 자료를 설정한다.
	 * @param appContext : 컨텍스트
	 * @param sql : SQLitDB
	 * @param thumbImageLoader : ImageLoader
	 * @param dp : DialogProgress
	 * @param mainFragmentHandler : 메인 핸들러
	 * @param wrapper : Friend Dialog
	 */
	public void setApplicationUtil(Context appContext, PlayOTOSQLiteExecute sql, ImageLoader thumbImageLoader,
									DialogProgress dp, Handler mainFragmentHandler, ProfileDialogWrapper wrapper)  {
		// Replaces all six references, including the main handler; setTalkUtils below sets the
		// same fields except mainFragmentHandler, which it leaves as it was.
		playotoSql			= sql;
		this.thumbImageLoader = thumbImageLoader;
		this.progressDlg	= dp;
		this.mainFragmentHandler = mainFragmentHandler;
		this.pdWrapper = wrapper;
		this.appContext = appContext;
	}
	/**
	 * 메인 핸들러를 제외한 기초 자료를 설정한다.
	 * @param appContext : 컨텍스트로 서비스를 사용
	 * @param sql : SQLitDB
	 * @param thumbImageLoader : ImageLoader
	 * @param dp : DialogProgress
	 * @param wrapper : Friend Dialog
	 */
	public void setTalkUtils(Context appContext, PlayOTOSQLiteExecute sql, ImageLoader thumbImageLoader,
							DialogProgress dp, ProfileDialogWrapper wrapper)  {
		playotoSql			= sql;
		this.thumbImageLoader = thumbImageLoader;
		this.progressDlg	= dp;
		this.pdWrapper		= wrapper;
		this.appContext		= appContext;
	}

	/**
	 * 화면 세팅
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_main_list, container, false);
		// A freshly inflated view has no rows yet, so the first-load branch of
		// onCurrentPositionLoad must run again.
		isFristLoad		 = false;
		return mView;
	}

	/**
	 * 세팅된 화면으로부터 리스트 생성
	 *
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			// Redraws the existing rows at once; the reload below may then replace them if one of
			// its conditions holds.
			listAdapter.notifyDataSetChanged();
		}
		
		if (pdWrapper != null) {
			pdWrapper.refreshMyProfileDialog();
		}

		// -1 takes the same load branch as position 0.
		onCurrentPositionLoad(-1);
	}

	/**
	 * 포지션이 0 또는 -1 일 때 리스트를 로딩하고, 그 외에는 메시지 핸들러에 전달하여 처리
	 * @param page : 현재 포지션 위치
	 */
	public void onCurrentPositionLoad(int page) {
		// Example: after two calls to updateCountUp, a call with 0 sees updateCount 2, resets it
		// to 0 and reloads. With none of the three conditions true it does nothing. Any other page
		// only posts 800036, which redraws without reloading.
		if (page == 0 || page == -1) {
			if ( (isFristLoad == false) || (updateCount > 0) || (isNewFriends == true) ) {
				// While the fragment is not resumed the flags are left untouched, so the pending
				// reload happens on the next onResume.
				if(isResumed()) {
					isNewFriends	= false;

					updateCount		= 0;
					if (!isFristLoad) {
						isFristLoad = true;
						// On the first load the stored MAIN_LAST_TAP_POSITION (default 2) picks
						// the path: 0 rebuilds through refreshListAndGrid on the UI thread, and
						// any other value uses the background task.
						int mainTapPosition =
								getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE)
                                        .getInt("MAIN_LAST_TAP_POSITION", 2);
						if (mainTapPosition == 0) refreshListAndGrid();
						else new DataLoadTask().executeTask();
					} else {
						new DataLoadTask().executeTask();
					}
				}
			}
		} else {
			packetResultHandler.sendEmptyMessage(800036);
		}
	}

	/**
	 * 증가 함수
	 *
	 */
	public void updateCountUp() {
		updateCount ++;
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
	 * UI 세팅 및 리스트 세팅
	 *
	 * etListSearch: 검색
	 * rlListBody: 리스트 레이아웃
	 * ivListShadow: 쉐도우 이미지
	 * lvList: 리스트
	 *
	 */
	private void initLayout() {
		isFristLoad		 = false;
		etListSearch	 = (CommonEditText)mView.findViewById(R.id.et_fglist_search);
		rlListBody		 = (RelativeLayout)mView.findViewById(R.id.rl_fglist_list_body);
		ivListShadow	 = (ImageView)mView.findViewById(R.id.iv_listview_shadow);
		lvList			 = (ListView)mView.findViewById(R.id.lv_fglist_list);

		// The adapter receives clickListener, so the buttons inside rows and the long-click dialog
		// route their clicks back to this fragment.
		etListSearch.addTextChangedListener(textChangedListener);
		etListSearch.setFocusChangedListener(focusChangeListener);
		lvList.setOnItemClickListener(listItemClickListener);
		lvList.setOnItemLongClickListener(listItemLongClickListener);
		listAdapter = new FGListAdapter(getActivity(), lvList, lItems, thumbImageLoader, clickListener);
		lvList.setAdapter(listAdapter);
		listAdapter.setListShadow(ivListShadow);
	}

	/**
	 * 클릭 이벤트 리스너
	 *
	 * btn_fg_bottom_left: 친구추천 리스트
	 * btn_fg_bottom_right: 초대하기 리스트
	 * ll_friendslist_item_longclick_hide: 리스트아이템 롱클릭시 hide
	 * ll_friendslist_item_longclick_block: 리스트아이템 롱클릭시 block
	 *
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FRelationInfo info	= null;
			switch (v.getId()) {
				case R.id.btn_fg_bottom_left:
					getActivity().startActivity(new Intent(getActivity(), FriendsRecommendActivity.class));
					break;
				case R.id.btn_fg_bottom_right:
					getActivity().startActivity(new Intent(getActivity(), FriendsInviteActivity.class));
					break;
				case R.id.ll_friendslist_item_longclick_hide:
					// The long-click dialog is closed before the hide is applied.
					if (fDetailDialog != null) {
						if (fDetailDialog.isShowing()) {
							fDetailDialog.dismiss();
						}
					}

					info = (FRelationInfo)v.getTag();
					if (info != null) {
						if (playotoSql != null) {
							// The row reaches here through the view's tag; the hide flag is
							// written locally only, with no server request, and the rebuild below
							// re-reads the database so the change shows.
							playotoSql.getExecuteFRelation().updateIsHide(true, info.getAuthId(), 1);
						}
					}

					refreshListAndGrid();

					break;
				case R.id.ll_friendslist_item_longclick_block:
					info = (FRelationInfo)v.getTag();
					// Sends a block toggle to the server; the local flag changes only when the
					// reply succeeds.
					listLongClickBlock(info);
					break;
			}
		}
	};

	/**
	 * EditText 값 입력될 때 이벤트 리스너
	 *
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-filters on every text change, using the full lItems each time.
			searchFItems(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * EditText 포커스 변화에 따라 등록되는 클릭 리스너
	 *
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				etListSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etListSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};

	/**
	 * 아이템 클릭에 따른 리스너
	 *
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes getAdapterData(), which is the filtered list while a search is
			// active, so it matches the row the user tapped. Header rows (isHeader 1) are ignored.
			SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			List<FRelationInfo> list = listAdapter.getAdapterData();
			FRelationInfo info = list.get(position);
			if (info.getIsHeader()== 2) {
				if (pdWrapper != null) {
					RelationMap rm = ((BaseFragmentActivity)getActivity()).relationMap;
					if (info.groupInfo == null) {
						FRelationInfo fInfo = null;
						// The user's own row opens profile mode 4 with no data. Other friend rows
						// use the current entry from the activity's relationMap, and nothing opens
						// if that map has no entry for the id.
						if (info.getAuthId().equals(spf.getString("USER_ID_TELINK2", "")) == true) {
							pdWrapper.createProfileActivity(4, null, null, null);
						} else {
							fInfo = rm.getFRelationInfo(info.getAuthId());
							if (fInfo != null) {
								pdWrapper.createProfileActivity(2, fInfo, null, onFriendModify);
							}
						}
					} else if (info.groupInfo != null){
						GRelationInfo gInfo = null;
						gInfo = rm.getGRelationInfo(info.groupInfo.getGroupId());
						// Group rows open mode 3 with the group looked up by id in the
						// relationMap.
						pdWrapper.createProfileActivity(3, null, gInfo, onFriendModify);
					} else {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * 친구 업데이트를 위한 인터페이스로 handle로 전달
	 *
	 */
	private DialogFriendsProfile.OnFriendModify onFriendModify = new DialogFriendsProfile.OnFriendModify() {
		public void onModify(boolean isModify) {
			// A false result leaves the list as it is; true rebuilds it and notifies the main
			// handler.
			if (isModify) {
				refreshListAndGrid();
				if (mainFragmentHandler != null) {
					mainFragmentHandler.sendEmptyMessage(800015);
				}
			}
		}
	};

	//친구 리스트를 롱 클릭했을때 나오는 다이얼 로그
	private DialogFriendsListItemLongClick fDetailDialog = null;
	
	/**
	 * 아이템 롱 클릭 시 리스너
	 *
	 */
	private AdapterView.OnItemLongClickListener listItemLongClickListener
        = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Only friend item rows other than the user's own open the options dialog. Returning
			// true consumes the event so no normal click follows; group rows and headers return
			// false.
			List<FRelationInfo> list = listAdapter.getAdapterData();
			FRelationInfo info = list.get(position);
			boolean result = false;
			if (info.getIsHeader() == 2) {
				if (info.groupInfo == null) {
					SharedPreferences spf =
							getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
					if (info.getAuthId().equals(spf.getString("USER_ID_TELINK2", "")) == false) {
						result = true;
						CalviviaTalkApplication app = (CalviviaTalkApplication) getActivity().getApplication();
						// The dialog gets clickListener and the row, so its hide and block buttons
						// arrive at onClick with this row as the view tag.
						fDetailDialog = new DialogFriendsListItemLongClick(getActivity(), info, thumbImageLoader, clickListener, app.getcUtil());
						fDetailDialog.show();
					}
				} else if (info.groupInfo != null) {
					GRelationInfo giInfo = info.groupInfo;
				}
			}
			return result;
		}
	};

	/**
	 * 블록에 대한 결과 핸들러
	 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b 			= null;
			String bodyData 	= null;

			// 1205 and 1360 are the codes given to the HttpSendTask objects in listLongClickBlock
			// for friend and group requests; 800036 only redraws.
			switch (msg.what) {
			case 800036:
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 1205:
				b = (Bundle)msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parseBase = new TalkNewParseBase();
					if (parseBase.parse(bodyData)) {
						// On success the local block flag is set to the opposite of the row's
						// current value, the same value that was sent: 1 becomes 2 and anything
						// else becomes 1.
						if (parseBase.retCode == 1L) {
							if (playotoSql != null) {
								if (executeInfo.getIsBlock() == 1) {
									playotoSql.updateIsBlock(true, executeInfo.getAuthId(), 2, 2);
								} else {
									playotoSql.updateIsBlock(true, executeInfo.getAuthId(), 2, 1);
								}
							}

							refreshListAndGrid();
						} else if (parseBase.retCode == -503L
								|| parseBase.retCode == -502L) {
							// Reply codes -503 and -502 hand control to TalkService.startUserKill
							// instead of showing an error.
							TalkService.startUserKill(getActivity());
						} else {
							// Any other reply code is appended to the network message, for example
							// a code of -400 adds "(-400)".
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.cm_cmt_check_network)+"("+parseBase.retCode+")",
									getString(R.string.cm_ok_btn),
									null, true, null, null);
						}
					} else {
						// A body that fails to parse, or a missing MSG_BODY_DATA, shows the
						// network message without a code.
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn),
								null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(getActivity(),
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn),
							null, true, null, null);
				}
				break;
			case 1360:
				b = (Bundle)msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parseBase = new TalkNewParseBase();
					if (parseBase.parse(bodyData)) {
						if (parseBase.retCode == 1L) {
							if (playotoSql != null) {
								// Same flow as 1205, but keyed by group id and with 1 instead of 2
								// as the third argument; -509 additionally shows a group-not-found
								// dialog.
								if (executeInfo.groupInfo.getIsBlock() == 1) {
									playotoSql.updateIsBlock(true, executeInfo.groupInfo.getGroupId(), 1, 2);
								} else {
									playotoSql.updateIsBlock(true, executeInfo.groupInfo.getGroupId(), 1, 1);
								}
							}

							refreshListAndGrid();
						} else if (parseBase.retCode == -503L || 
								parseBase.retCode == -502L) {
							TalkService.startUserKill(getActivity());
						} else if (parseBase.retCode == -509L) {
							DialogDefault dd = new DialogDefault(getActivity());
							dd.setText(getString(R.string.exception_group_not_exist),
									getString(R.string.cm_ok_btn));
							dd.show();
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.cm_cmt_check_network)+"("+parseBase.retCode+")",
									getString(R.string.cm_ok_btn),
									null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn),
								null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(getActivity(),
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn),
							null, true, null, null);
				}
				break;
			}
		}
	};

	/**
	 * Runs getListData off the UI thread and swaps the result into lItems on the UI thread.
	 */
	@SuppressLint("InlinedApi")
	class DataLoadTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			// From Honeycomb on, the thread-pool executor is used so the load runs in parallel
			// rather than on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// With no context the task keeps its empty list, and onPostExecute then clears the
			// displayed rows.
			if (appContext != null) {
				tempItems = getListData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// onPostExecute runs on the UI thread, so the shared list changes only where the
			// adapter reads it.
			lItems.clear();
			lItems.addAll(tempItems);
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns an empty list when the fragment is detached. Otherwise the order is: my-profile
	 * header, own row, invited groups, new friends, favorites, groups, friends, and a trailing
	 * summary row; each section is added only if non-empty.
	 */
	private ArrayList<FRelationInfo> getListData() {
		ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();

		if (getActivity()== null) {
			return tempItems;
		}
		
		if (!isAdded()) {
			return tempItems;
		}

		FRelationInfo headerInfo = new FRelationInfo();
		headerInfo.setIsHeader(1);
		headerInfo.setUserName(getActivity().getResources().getString(R.string.cm_my_profile));
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		FRelationInfo myInfo = new FRelationInfo();
		myInfo.setIsHeader(2);
		myInfo.setUserName(spf.getString("MY_PROFILE_NAME", ""));
		myInfo.setStateMessage(spf.getString("MY_PROFILE_MESSAGE", ""));
		myInfo.setAuthId(spf.getString("USER_ID_TELINK2", ""));
		myInfo.setIsNew(2);
		myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
		tempItems.add(headerInfo);
		tempItems.add(myInfo);

		// The numeric arguments are passed as they stand to the query helpers.
		List<FRelationInfo> fgList =
				playotoSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1);
		List<GRelationInfo> grList =
				playotoSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1);
		ArrayList<FRelationInfo> inviteSuperGroupList = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> superGroupList = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> friendsList = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> newList = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> favList = new ArrayList<FRelationInfo>();
		// Each database row becomes an item row. The user's own id is excluded here because the
		// own row was already added from preferences.
		for (int i = 0; i < fgList.size(); i++) {
			try {
				FRelationInfo info = fgList.get(i);
				info.setIsHeader(2);
				String alpha = StringUtil.convertToChosung(info.getSaveName());
				if (alpha.length() > 0) {
					alpha = alpha.substring(0, 1);
				}
				alpha = alpha.toUpperCase();
				if (spf.getString("USER_ID_TELINK2", "").equals(info.getAuthId()) == false) {
					// New friends are cloned into newList with isNew still 1, and the original is
					// set to 2. A friend that is both new and a favorite therefore appears three
					// times: in new friends, favorites and friends.
					if (info.getIsNew() == 1) {
						FRelationInfo cloneInfo = (FRelationInfo)info.clone();
						newList.add(cloneInfo);
						info.setIsNew(2);
					}
					if (info.getIsFavorites() == 1) {
						FRelationInfo cloneInfo = (FRelationInfo)info.clone();
						favList.add(cloneInfo);
					}
					friendsList.add(info);
				}
			} catch (Exception e) {
				// A row that throws is logged and skipped; the rest of the list still loads.
				Log.e("OV_TALK", e.toString(), e);
			}
		}
		
		//친구 목록을 저장 이름 순으로 정렬
		if (friendsList.size() > 1) {
			// Only the friends section is sorted; the new and favorites sections keep database
			// order.
			Collections.sort(friendsList, myComparator);
		}

		for (int i = 0; i < grList.size(); i++) {
			GRelationInfo grItem = grList.get(i);
			// Example: isSuper 2, isInvite 2, isHide 2 goes to the groups section, and also to
			// favorites if isFavorites is 1. isSuper 2 with isInvite 1 goes to invites whatever
			// its hide flag. isSuper 1 goes only to favorites, and only when not hidden.
			if (grItem.getIsSuper() == 2
					&& grItem.getIsInvite() == 2
					&& grItem.getIsHide() == 2) {
				superGroupList.add(grItem.getFriendListItem());
				if (grItem.getIsFavorites() == 1) {
					favList.add(grItem.getFriendListItem());
				}
			} else if (grItem.getIsSuper() == 2
					&& grItem.getIsInvite() == 1){
				inviteSuperGroupList.add(grItem.getFriendListItem());
			} else if (grItem.getIsSuper() == 1
					&& grItem.getIsHide() == 2
					&& grItem.getIsFavorites() == 1) {
				favList.add(grItem.getFriendListItem());
			}
			
			// A new group, invited or not, also flags isNewFriends even though it is not placed in
			// the new-friends section.
			if (grItem.getIsSuper() == 2
                    && grItem.getIsNew() == 1 &&
					(grItem.getIsInvite() == 2
                     || grItem.getIsInvite() == 1)) {
				isNewFriends = true;
			}
		}
		
		if (inviteSuperGroupList != null && inviteSuperGroupList.size() > 0) {
			FRelationInfo nfHeaderInfo = new FRelationInfo();
			nfHeaderInfo.setIsHeader(1);
			nfHeaderInfo.setUserName(getString(R.string.s_group_invite_me_202));
			inviteSuperGroupList.add(0, nfHeaderInfo);
			// The count excludes the header just inserted: two invited groups make size 3, so
			// "(2)" is appended.
			inviteSuperGroupList.get(0).appendUserName(String.format("(%d)", inviteSuperGroupList.size() - 1));
			tempItems.addAll(inviteSuperGroupList);
		}
		
		// Any new friend sets isNewFriends, so the next onCurrentPositionLoad reloads again and
		// shows them with isNew already reset to 2.
		if (newList != null && newList.size() > 0) {
			isNewFriends = true;
			FRelationInfo nfHeaderInfo = new FRelationInfo();
			nfHeaderInfo.setIsHeader(1);
			nfHeaderInfo.setUserName(getActivity().getResources().getString(R.string.cm_new_friend));
			newList.add(0, nfHeaderInfo);
			newList.get(0).appendUserName(String.format("(%d)", newList.size() - 1));
			tempItems.addAll(newList);
		}

		if (favList != null && favList.size() > 0) {
			FRelationInfo nfHeaderInfo = new FRelationInfo();
			nfHeaderInfo.setIsHeader(1);
			nfHeaderInfo.setUserName(getString(R.string.cm_book_mark));
			favList.add(0, nfHeaderInfo);
			favList.get(0).appendUserName(String.format("(%d)", favList.size() - 1));
			tempItems.addAll(favList);
		}
		
		if (superGroupList != null && superGroupList.size() > 0) {
			FRelationInfo nfHeaderInfo = new FRelationInfo();
			nfHeaderInfo.setIsHeader(1);
			nfHeaderInfo.setUserName(getActivity().getResources().getString(R.string.cm_group));
			superGroupList.add(0, nfHeaderInfo);
			superGroupList.get(0).appendUserName(String.format("(%d)", superGroupList.size() - 1));
			tempItems.addAll(superGroupList);
		}

		if(friendsList != null && friendsList.size() > 0){
			FRelationInfo friendsSection = new FRelationInfo();
			friendsSection.setUserName(getActivity().getResources().getString(R.string.cm_friend));
			friendsSection.setIsHeader(1);
			friendsList.add(0, friendsSection);
			friendsList.get(0).appendUserName(String.format("(%d)", friendsList.size() - 1));
			tempItems.addAll(friendsList);
		}

		// The summary row has a null name; its state message carries the size of
		// getBeFRelationInfo() as text, and stays unset when playotoSql is null.
		FRelationInfo bottomInfo = new FRelationInfo();
		bottomInfo.setIsHeader(1);
		bottomInfo.setUserName(null);
		if (playotoSql != null) {
			String recCount = String.valueOf(playotoSql.getExecuteFRelation().getBeFRelationInfo().size());
			bottomInfo.setStateMessage(recCount);
		}
		tempItems.add(bottomInfo);
		return tempItems;
	}
	
	/**
	 * 리스트 갱신 
	 *
	 */
	public void refreshListAndGrid() {
		// Does nothing before initLayout has created the adapter, or when no database has been
		// injected.
		if(playotoSql != null && listAdapter != null) {
			// Posting to lvList queues the rebuild on the UI thread after the current work, so
			// lItems changes on the same thread that draws it.
			lvList.post(new Runnable() {
				public void run() {
					ArrayList<FRelationInfo> tempItems = getListData();
					lItems.clear();
					lItems.addAll(tempItems);
		        	listAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * 블럭에 대한 처리. 실제 블럭 처리를 key를 가지고 서버에전송하여 처리
	 * @param info : 관련 친구 정보
	 */
	private void listLongClickBlock(FRelationInfo info) {
		// The request carries the toggled value: "2" when the row's block flag is 1, otherwise
		// "1". executeInfo is stored first so the reply handler can update the matching row.
		if (info != null) {
			SharedPreferences spf =
					getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// Rows with groupInfo send a 1360 request keyed by group id; other rows send 1205
			// keyed by auth id.
			if (info.groupInfo != null) {
				executeInfo = info;
				String sessionId = spf.getString("SESSION_ID", "");
				String saveInfo = TalkNewMakePacket.make1360(sessionId, info.groupInfo.getGroupId(), (
						(info.groupInfo.getIsBlock() == 1) ? "2" : "1"));
				HttpSendTask http1360 = new HttpSendTask(progressDlg, packetResultHandler,
						1360, false, "POST", getActivity(),
						2, playotoSql);
				http1360.executeTask("http://api1.talkserver.example:9080/message", "1360", "1360",
						saveInfo, sessionId);

			} else { 
				if (fDetailDialog != null) {
					if (fDetailDialog.isShowing()) {
						fDetailDialog.dismiss();
					}
				}
				// The friend path closes the options dialog before sending, since that dialog is
				// where this request starts.
				executeInfo = info;
				String sessionId = spf.getString("SESSION_ID", "");
				String saveInfo = TalkNewMakePacket.make1205(sessionId,
                        info.getAuthId(), ((info.getIsBlock() == 1) ? "2" : "1"));
				HttpSendTask http1205 = new HttpSendTask(progressDlg,
						packetResultHandler, 1205, false,
						"POST", getActivity(), 2, playotoSql);
				http1205.executeTask("http://api1.talkserver.example:9080/message", "1205",
						"1205", saveInfo, sessionId);
			}
		}
	}
	
	/**
	 * 리스트 검색 
	 *
	 */
	private void searchFItems(String searchString) {
		// An empty query restores the full lItems, headers included.
		if (searchString.length() > 0) {
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();
			// Keyed by friend or group id so a row found in several sections is shown once; the
			// first one wins, so a favorite is taken from the favorites section before it is
			// reached again in friends.
			Hashtable<String, String> uniqueTable = new Hashtable<String, String>();
			for(int i = 0; i < lItems.size(); i++) {
				FRelationInfo info = lItems.get(i);
				String name			= null;
				String fId			= null;
				if (info.groupInfo == null) {
					name	= info.getSaveName();
					fId		= info.getAuthId();
				} else {
					name	= info.groupInfo.getGroupName();
					fId		= info.groupInfo.getGroupId();
				}

				// the "new" copies of friends are skipped; group rows never carry the flag
				if (info.getIsHeader() != 2 || (info.groupInfo == null && info.getIsNew() != 2)) {
					continue;
				}
				// Matches on a case-sensitive substring, a lower-cased substring, or a substring
				// of the StringUtil.convertToChosung form; for example "an" finds "Ann" through
				// the lower-cased test.
				if(name.indexOf(searchString) != -1 || name.toLowerCase().indexOf(searchString.toLowerCase()) != -1 ||
						StringUtil.convertToChosung(name).indexOf(searchString) != -1) {
					if (uniqueTable.containsKey(fId) == false) {
						searchItem.add(info);
						uniqueTable.put(fId, fId);
					}
				}
			}
			// Results contain item rows only, with no section headers and no summary row.
			listAdapter.setAdapterData(searchItem);

		} else {
			listAdapter.setAdapterData(lItems);
		}
	}
	
	
	/**
	 * 검색창의 소프트 키보드를 숨긴다
	 */
	public void hideSoftKeyBoard() {
		// Does nothing until initLayout has set the search field.
		if (etListSearch != null) {
			etListSearch.hideSoftKeyBoard();
		}
	}
}
