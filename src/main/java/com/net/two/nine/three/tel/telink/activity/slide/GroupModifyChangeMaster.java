/*
 * Lets the user hand a group's master role to another member. The roster for groupId is read from
 * the local database and split into two views: a list with section headers and a flat grid. A
 * search box filters both views. Tapping a member opens a confirmation dialog, and confirming
 * posts a 1380 request. packetResultHandler parses the reply. On a positive return code it updates
 * the stored master, commits a type-20 group message and finishes, optionally reopening the group
 * chat room. The selected member and the progress dialog are shared between the request and its
 * reply.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupMemberGridAdapter;
import com.net.two.nine.three.tel.telink.adapter.GroupMemberListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GroupModifyChangeMaster extends BaseFragmentActivity {
	// 리스트 모드
	private boolean listDisplayMode = true;
	
	/**
	 * Group whose master is being changed. It comes from the intent extra or from saved state, and
	 * it is the only field written in onSaveInstanceState.
	 */
	private String groupId = "";
	
	// 리스트 모드 변환 버튼
	private ImageView ivListModeChange = null;
	private RelativeLayout rlListModeChange = null;
	
	// 검색
	private CommonEditText etMemberSearch = null;
	
	// list,grid body
	private RelativeLayout rlMemListBody = null;
	private ImageView ivListShadow = null;
	private ExtendedListView lvMemberList = null;
	private GroupMemberListAdapter gMemListAdapter = null;
	
	private RelativeLayout rlMemGridBody = null;
	private GridView gvMemberList = null;
	private GroupMemberGridAdapter gMemGridAdapter = null;
	
	// msg
	private TextView tvListNoBodyComment1 = null;
	private TextView tvListNoBodyComment2 = null;
	
	// data
	private ArrayList<GUserRelationInfo> gMemListItems = new ArrayList<GUserRelationInfo>();
	/**
	 * gMemListItems holds section headers plus members, while gMemGridItems holds the same members
	 * without headers. Both are rebuilt by setListData and given back to the adapters when the
	 * search text is cleared.
	 */
	private ArrayList<GUserRelationInfo> gMemGridItems = new ArrayList<GUserRelationInfo>();
	
	/**
	 * Grid cell width is the display width divided by this value with integer division, so a
	 * 1080-pixel wide screen gives 270-pixel cells.
	 */
	private final int ITEM_SCALE = 4;
	private WindowManager windowManager = null;
	@SuppressWarnings("deprecation")
	private int displayWidth = 0;
	
	/**
	 * When true, a successful change reopens the group chat room. It defaults to true when the
	 * extra is absent, and because it is not saved, a recreated activity also uses true.
	 */
	private boolean IS_CHAT_ROOM = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call cannot move
		// below it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_modify_change_master);
		
		// Saved state takes precedence over the intent, which lets groupId survive recreation.
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		} else {
			processIntent();
		}
		
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.group_master_title_entrust_master),
				titleBtnClick);
		
		// Runs last because initLayout loads the roster with groupId, so groupId must already be
		// set.
		initLayout();
	}
	
	private void processIntent() {
		Intent i = getIntent();
		
		groupId = i.getStringExtra("EXTRA_GROUP_ID");
		IS_CHAT_ROOM = i.getBooleanExtra("EXTRA_IS_CHAT_ROOM", true);
	}
	
	/**
	 * The extra keys written here must match the keys read in processIntent.
	 */
	public static void startGroupChangeMasterActivity(Activity activity, String groupId, boolean isChatRoom) {
		Intent i = new Intent(activity, GroupModifyChangeMaster.class);
		i.putExtra("EXTRA_GROUP_ID", groupId);
		i.putExtra("EXTRA_IS_CHAT_ROOM", isChatRoom);
		activity.startActivity(i);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString("EXTRA_GROUP_ID", groupId);
	}
	
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		groupId = savedInstanceState.getString("EXTRA_GROUP_ID");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears and refills both item lists. Each user is skipped when its auth id equals the stored
	 * own id or when isBlock is not 2. Remaining users get the full chosung form of their save
	 * name, and the uppercase first character becomes the section key. A header is inserted
	 * whenever the key differs from the previous one, so keys A, B, A give three headers. A user
	 * whose converted name is empty keeps key "", which matches the initial chosungTemp, so
	 * leading users with that key get no header.
	 */
	private void setListData(List<GUserRelationInfo> userList) {
		gMemListItems.clear();
		gMemGridItems.clear();
		
		int size = userList.size();
		String chosungTemp = "";
		GUserRelationInfo groupInfoUser = null;
		GUserRelationInfo gChosungSection = null;
		
		for (int i = 0; i < size; i++) {
			try {
				groupInfoUser = userList.get(i);
				
				// Preferences are read on every iteration and supply the own user id that this
				// loop filters out.
				SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
				if (!groupInfoUser.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
					String chosung = StringUtil.convertToChosung(groupInfoUser.getSaveName());
					if (chosung.length() > 0) {
						groupInfoUser.setChosung(chosung);
						chosung = chosung.substring(0, 1);
					}
					
					chosung = chosung.toUpperCase();
					
					if (groupInfoUser.getIsBlock() == 2) {
						// 초성이 바뀌면 섹션 헤더 추가
						if (!chosungTemp.equals(chosung)) {
							chosungTemp = chosung;
							gChosungSection = new GUserRelationInfo();
							gChosungSection.setIsHeader(1);
							gChosungSection.setChosung(chosung);
							gMemListItems.add(gChosungSection);
						}
						
						gMemListItems.add(groupInfoUser);
						gMemGridItems.add(groupInfoUser);
					}
				}
			} catch (Exception e) {
				// A failure on one user is logged and the loop continues with the next user.
				Log.e("OV_TALK", e.toString(), e);
			}
		}
		
		// The notifications are posted to each view's queue, so they run on the UI thread after
		// the current work finishes.
		lvMemberList.post(new Runnable() {
			@Override
			public void run() {
				gMemListAdapter.notifyDataSetChanged();
			}
		});
		
		gvMemberList.post(new Runnable() {
			@Override
			public void run() {
				gMemGridAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Progress dialog, created lazily on the first request and reused afterwards. Every reply path
	 * dismisses it except the -503 and -502 session-kill branch.
	 */
	private DialogProgress dp = null;
	/**
	 * Member chosen in the confirmation dialog. ddBtnListener sets it before sendChangeMaster
	 * runs, and processChangeMaster reads it again when the reply arrives.
	 */
	private GUserRelationInfo info = null;
	
	/**
	 * Does nothing until a member has been selected. The packet is built from the stored session
	 * id, groupId and the target's auth id. The reply reaches packetResultHandler with what set to
	 * 1380.
	 */
	private void sendChangeMaster() {
		if (info != null) {
			if (dp == null) {
				dp = new DialogProgress(this);
			}
			dp.show();
			
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			
			String sendData = TalkNewMakePacket.make1380(sessionId, groupId, info.getAuthId());
			HttpSendTask http1380 = new HttpSendTask(null, packetResultHandler, 1380, false, "POST", this,
					2, playotoSql);
			http1380.executeTask("http://api1.talk-server.example:9080/message", "1380", "1380", sendData, sessionId);
		}
	}
	
	/**
	 * Runs only after a positive return code. The steps run in order: update the stored master,
	 * insert a local group message, dismiss the progress dialog, optionally open the chat room,
	 * then set the result and finish. If playotoSql is null, the database steps are skipped but
	 * the screen still closes.
	 */
	private void processChangeMaster() {
		if (playotoSql != null) {
			playotoSql.getExecuteGRelation().updateGroupMaster(true, groupId, info.getAuthId());
			
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String myId = spf.getString("USER_ID_TELINK2", "");
			
			MsgInfo msgInfo = new MsgInfo(myId);
			msgInfo.setIsGroup(1);
			msgInfo.setSenderId(myId);
			msgInfo.setGroupId(groupId);
			msgInfo.setTemp3(groupId);
			msgInfo.setMsgType(20);
			// Message time and message id both come from the current clock; the time is converted
			// by TimeManager.milliTimeToNanoTime and the id is the millisecond value as text.
			msgInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
			msgInfo.setSendCount(1);
			msgInfo.setMsgId(System.currentTimeMillis() + "");
			// The message body is the new master's auth id, and temp3 repeats the group id.
			msgInfo.setMsgContent(info.getAuthId());
			
			ARIACipher cipher = null;
			// If the cipher cannot be built from the stored key, null is passed to
			// receiveMessageCommit instead.
			try {
				cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
			} catch (Exception e) {
				cipher = null;
			}
			
			playotoSql.getExecuteChatRoom().receiveMessageCommit(GroupModifyChangeMaster.this, true, msgInfo, groupId, "", cipher, null,
					false);
		}
		
		if (dp != null) {
			dp.dismiss();
		}
		
		if (IS_CHAT_ROOM) {
			TalkChatRoomActivity.startChatRoomActivity(this, getSharedPreferences("TALK", Context.MODE_PRIVATE).getString(
					"USER_ID_TELINK2", ""), TalkChatRoomActivity.CHAT_MENU_MODE_GROUP, groupId, true);
		}
		
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Created without an explicit looper, so it binds to the thread that constructs the activity.
	 * A positive retCode commits the change, and -503 or -502 starts TalkService.startUserKill.
	 * -510 shows the exception_add_friend_fail message. Any other code shows the network message
	 * with the code appended, so -1 gives "...(-1)".
	 */
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1380: {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String data = bundle.getString("MSG_BODY_DATA");
						
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(data)) {
							if (parse.retCode > 0) {
								processChangeMaster();
							} else if (parse.retCode == -503
									|| parse.retCode == -502) {
								TalkService.startUserKill(GroupModifyChangeMaster.this);
							} else if (parse.retCode == -510) {
								if (dp != null) {
									dp.dismiss();
								}
								
								LayoutUtil.showDefaultDialog(
										GroupModifyChangeMaster.this,
										getString(R.string.exception_add_friend_fail),
										getString(R.string.cm_ok_btn), null, true, null,
										null);
							} else {
								if (dp != null) {
									dp.dismiss();
								}
								
								LayoutUtil.showDefaultDialog(
										GroupModifyChangeMaster.this,
										getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
										getString(R.string.cm_ok_btn), null, true, null,
										null);
							}
						} else {
							// Reached when the body could not be parsed; the same network message
							// is shown without a code.
							if (dp != null) {
								dp.dismiss();
							}
							
							LayoutUtil.showDefaultDialog(GroupModifyChangeMaster.this,
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						// Reached when the reply bundle has no body at all.
						if (dp != null) {
							dp.dismiss();
						}
						
						LayoutUtil.showDefaultDialog(GroupModifyChangeMaster.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
					break;
				}
			}
		}
	};
	
	// 타이틀 바 버튼 클릭 리스너
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_cm_title_bar_left:
					setResult(RESULT_OK);
					finish();
					
					break;
			}
		}
	};
	
	// 액티비티 클릭 리스너
	private View.OnClickListener activityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_group_modify_member_mode:// 리스트 모드 변경
					if (listDisplayMode) {
						rlMemListBody.setVisibility(View.GONE);
						rlMemGridBody.setVisibility(View.VISIBLE);
						ivListModeChange.setBackgroundResource(R.drawable.cm_ico_list_view);
						
						gMemGridAdapter.notifyDataSetChanged();
					} else {
						rlMemListBody.setVisibility(View.VISIBLE);
						rlMemGridBody.setVisibility(View.GONE);
						ivListModeChange.setBackgroundResource(R.drawable.cm_ico_grid_view);
						
						gMemListAdapter.notifyDataSetChanged();
					}
					listDisplayMode = !listDisplayMode;
					
					break;
			}
		}
	};
	
	// 대화상자 버튼 클릭 리스너
	private DialogDefault.OnDefaultDialogListener ddBtnListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object obj) {
			info = (GUserRelationInfo) obj;
			
			sendChangeMaster();
		}
		
		@Override
		public void onCancel(Object obj) {
		}
	};
	
	// 아이템 클릭 리스너
	private AdapterView.OnItemClickListener gMemListItemClickListener = new AdapterView.OnItemClickListener() {
		// position indexes the adapter's current data, which may be a search result. Only rows
		// whose isHeader is 2 open the dialog; headers built in setListData carry 1 and are
		// ignored.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (gMemListAdapter.getAdapterData().get(position).getIsHeader() == 2) {
				GUserRelationInfo info = gMemListAdapter.getAdapterData().get(position);
				
				DialogDefault dd = new DialogDefault(GroupModifyChangeMaster.this, info);
				dd.setOnDefaultDialogListener(ddBtnListener);
				dd.setText(getString(R.string.group_master_p_confirm_msg),
						getString(R.string.cm_ok_btn));
				dd.setCancelButton(getString(R.string.cm_cancel_btn));
				dd.show();
			}
		}
	};
	
	// 아이템 클릭 리스너
	private AdapterView.OnItemClickListener gMemGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (gMemGridAdapter.getAdapterData().get(position).getIsHeader() == 2) {
				GUserRelationInfo info = gMemGridAdapter.getAdapterData().get(position);
				
				DialogDefault dd = new DialogDefault(GroupModifyChangeMaster.this, info);
				dd.setOnDefaultDialogListener(ddBtnListener);
				dd.setText(getString(R.string.group_master_p_confirm_msg),
						getString(R.string.cm_ok_btn));
				dd.setCancelButton(getString(R.string.cm_cancel_btn));
				dd.show();
			}
		}
	};
	
	// 텍스트 변화 리스너
	private TextWatcher textChangedListener = new TextWatcher() {
		// Every change to the text re-runs the search on the whole string.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchFItems(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Order matters here. Views and listeners are set up first, then both adapters are built over
	 * the item lists. The fast-scroll thumb is replaced next, and the roster is loaded last so the
	 * adapters already exist when setListData notifies them.
	 */
	private void initLayout() {
		ivListModeChange = (ImageView) findViewById(R.id.iv_group_modify_member_mode);
		rlListModeChange = (RelativeLayout) findViewById(R.id.rl_group_modify_member_mode);
		
		// search
		etMemberSearch = (CommonEditText) findViewById(R.id.et_group_modify_member_search);
		
		// member list
		rlMemListBody = (RelativeLayout) findViewById(R.id.rl_group_modify_member_list_body);
		ivListShadow = (ImageView) findViewById(R.id.iv_listview_shadow);
		lvMemberList = (ExtendedListView) findViewById(R.id.lv_group_modify_member_list);
		lvMemberList.setOnPositionChangedListener(onPositionChangeListener);
		lvMemberList.setIsScrollPanal(false);
		// member grid
		rlMemGridBody = (RelativeLayout) findViewById(R.id.rl_group_modify_member_grid_body);
		gvMemberList = (GridView) findViewById(R.id.gv_group_modify_member_grid);
		
		// msg
		tvListNoBodyComment1 = (TextView) findViewById(R.id.tv_group_modify_member_body_msg1);
		tvListNoBodyComment2 = (TextView) findViewById(R.id.tv_group_modify_member_body_msg2);
		
		rlListModeChange.setOnClickListener(activityClickListener);
		
		etMemberSearch.addTextChangedListener(textChangedListener);
		etMemberSearch.setFocusChangedListener(focusChangeListener);
		
		lvMemberList.setOnItemClickListener(gMemListItemClickListener);
		lvMemberList.setIsScrollPanal(false);
		rlMemListBody.setVisibility(View.VISIBLE);
		
		gvMemberList.setOnItemClickListener(gMemGridItemClickListener);
		rlMemGridBody.setVisibility(View.GONE);
		
		// msg
		tvListNoBodyComment1.setVisibility(View.GONE);
		tvListNoBodyComment2.setVisibility(View.GONE);
		
		gMemListAdapter = new GroupMemberListAdapter(this, lvMemberList, R.layout.activity_friendslist_right_modify_item_wapper,
				gMemListItems, userThumbLoader, null);
		gMemListAdapter.setListShadow(ivListShadow);
		lvMemberList.setAdapter(gMemListAdapter);
		
		// grid
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Grid cell size is derived from the current display width and ITEM_SCALE.
		displayWidth = windowManager.getDefaultDisplay().getWidth();
		gMemGridAdapter = new GroupMemberGridAdapter(GroupModifyChangeMaster.this, R.layout.activity_friendslist_center_grid_item,
				gMemGridItems, displayWidth / ITEM_SCALE, gvMemberList, userThumbLoader);
		gvMemberList.setAdapter(gMemGridAdapter);
		
		// Uses reflection on AbsListView's private mFastScroller and its mThumbDrawable to swap
		// the thumb for a transparent drawable. Any exception, such as a missing field, is printed
		// and the default thumb stays.
		try {
			Field field = AbsListView.class.getDeclaredField("mFastScroller");
			field.setAccessible(true);
			Object fastScroller = field.get(lvMemberList);
			field = field.getType().getDeclaredField("mThumbDrawable");
			field.setAccessible(true);
			Drawable thumbDrawable = (Drawable) field.get(fastScroller);
			Drawable transparent = getResources().getDrawable(android.R.color.transparent);
			field.set(fastScroller, transparent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setListData(playotoSql.getExecuteGRelation().getGUserRelations(groupId));
		
	}
	
	// 커스텀 패널
	private ExtendedListView.OnPositionChangedListener onPositionChangeListener = new ExtendedListView.OnPositionChangedListener() {
		@Override
		public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel) {
			if (position >= 0) {
				TextView tvPanel = (TextView) scrollBarPanel.findViewById(R.id.tv_common_panel);
				tvPanel.setText(gMemListAdapter.getAdapterData().get(position).getChosung());
			}
		}
	};
	
	/**
	 * Swaps the search box border between the blue and gray stroke drawables as focus changes.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etMemberSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etMemberSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};
	
	/**
	 * 검색
	 * 
	 * @param str
	 *            검색어
	 */
	private void searchFItems(String str) {
		// Non-empty text is matched against the header-free grid items. A member matches when its
		// save name contains the text, contains it ignoring case, or when its chosung form
		// contains it; for example "ki" matches "Kim". The same result list is given to both
		// adapters, so the list shows no headers while searching. Empty text restores both full
		// lists.
		if (str.length() > 0) {
			ArrayList<GUserRelationInfo> searchItem = new ArrayList<GUserRelationInfo>();
			GUserRelationInfo friendInfo = null;
			ArrayList<GUserRelationInfo> oriItem = gMemGridItems;
			int index = oriItem.size();
			
			for (int i = 0; i < index; i++) {
				friendInfo = oriItem.get(i);
				
				if (friendInfo.getSaveName().indexOf(str) != -1 || friendInfo.getSaveName().toLowerCase().indexOf(str.toLowerCase()) != -1
						|| StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(str) != -1) {
					searchItem.add(oriItem.get(i));
				}
			}
			
			gMemListAdapter.setAdapterData(searchItem);
			gMemGridAdapter.setAdapterData(searchItem);
		} else {
			gMemListAdapter.setAdapterData(gMemListItems);
			gMemGridAdapter.setAdapterData(gMemGridItems);
		}
	}
	
	/**
	 * Back finishes with RESULT_OK without calling super, and this method then returns false. All
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
