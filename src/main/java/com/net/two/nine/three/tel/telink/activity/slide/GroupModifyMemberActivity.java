/*
 * Shows the members of one chat group and lets the group's master add friends to it or remove
 * members from it. On resume, it reads the group's master id, builds the list rows from the local
 * friend and group-member tables, and binds the talk service. Tapping a row's button sends one
 * HTTP packet for that user: 1375 if the row is flagged as a member, otherwise 1355. The reply
 * arrives on packetResultHandler, which records a group event message, rebuilds the rows and
 * reapplies the current search text. The selected user, the row lists and the progress dialog are
 * fields shared by these steps.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupMemberListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1355;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupModifyMemberActivity extends BaseFragmentActivity {
	public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
	public static final String EXTRA_IS_CHAT_ROOM = "EXTRA_IS_CHAT_ROOM";

	private String groupId = "";

	private boolean listDisplayMode = true;
	private boolean isParticipation = true;

	private LinearLayout llMemberCheck = null;
	private Button btnMemberParti = null;
	private Button btnMemberRejec = null;

	private ImageView ivListModeChange = null;
	private RelativeLayout rlListModeChange = null;

	private CommonEditText etMemberSearch = null;

	private RelativeLayout rlMemListBody = null;
	private ImageView ivListShadow = null;
	private ExtendedListView lvMemberList = null;
	private GroupMemberListAdapter gMemListAdapter = null;

	private RelativeLayout rlMemGridBody = null;

	private TextView tvListNoBodyComment1 = null;
	private TextView tvListNoBodyComment2 = null;

	private Button btnBottomLeft = null;
	private Button btnBottomRight = null;

	private ArrayList<GUserRelationInfo> gMemListTotalItems = new ArrayList<GUserRelationInfo>();
	private List<GUserRelationInfo> gMemListGroupItems = new ArrayList<GUserRelationInfo>();
	private List<GUserRelationInfo> gMemListUserItems = new ArrayList<GUserRelationInfo>();
	private ArrayList<GUserRelationInfo> bMemListItems = new ArrayList<GUserRelationInfo>();

	private String masterId = null;

	private ArrayList<GUserRelationInfo> selected = new ArrayList<GUserRelationInfo>();

	private DialogProgress dp = null;

	private int memCount = 0;

	/**
	 * Receives results of the HttpSendTask requests from sendModify. msg.what is the packet number
	 * and msg.obj is a Bundle whose "MSG_BODY_DATA" holds the raw reply. In both cases a positive
	 * retCode is success, -502 or -503 starts TalkService.startUserKill, and any other code
	 * dismisses the progress dialog and appends the code to the network message, e.g. "(-7)".
	 */
	private Handler packetResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case 1355: { 
				Bundle b = (Bundle)msg.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");	

					TalkNewParse1355 parse = new TalkNewParse1355();
					if(parse.parse(bodyData)) {
						// 値がプラスの場合は成功
						if(parse.retCode > 0) {
							// The server's regDate is passed on so the event message carries the
							// server time rather than the device clock.
							setMessageInfo(true, parse.regDate);
							// changeGroupUser also dismisses the progress dialog on this path.
							changeGroupUser(true);
						} else {
							if(parse.retCode == -503 || parse.retCode == -502) {
								TalkService.startUserKill(GroupModifyMemberActivity.this);		
							} else {
								if(dp != null) {
									dp.dismiss();
								}

								LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network)+"("+parse.retCode+")", getString(R.string.cm_ok_btn), null, true, null, null);
							}
						}
					} else {
						if(dp != null) {
							dp.dismiss();
						}

						LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					if(dp != null) {
						dp.dismiss();
					}

					LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}

			case 1375: { 
				// 解析とDBの処理を行う
				Bundle b = (Bundle)msg.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");	

					TalkNewParseBase parse = new TalkNewParseBase();
					if(parse.parse(bodyData)) {
						// 値がプラスの場合は成功
						if(parse.retCode > 0) {
							// No regDate is parsed from the 1375 reply, so -1 makes setMessageInfo
							// stamp the current time.
							setMessageInfo(false, -1);
							changeGroupUser(false);
						} else {
							if(parse.retCode == -503 || parse.retCode == -502) {
								TalkService.startUserKill(GroupModifyMemberActivity.this);
							} else {
								if(dp != null) {
									dp.dismiss();
								}

								LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network)+"("+parse.retCode+")", getString(R.string.cm_ok_btn), null, true, null, null);
							}
						}
					} else {
						if(dp != null) {
							dp.dismiss();
						}

						LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					if(dp != null) {
						dp.dismiss();
					}

					LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_modify_member);

		// A restored state takes priority over the intent, so groupId survives recreation even if
		// the intent is stale.
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		} else {
			processIntent();
		}

		LayoutUtil.setTileBar(this, R.layout.title_common, 
				R.id.ll_cm_title_bar_left, true, -1, 
				R.id.ll_cm_title_bar_right_1, false, -1, 
				R.id.ll_cm_title_bar_right_2, false, -1, 
				R.id.tv_cm_title_bar_title, getString(R.string.profile_layer_cmt_group_member), titleBtnClick);
		// initLayout must run before onResume, because setListData dereferences llMemberCheck,
		// lvMemberList and gMemListAdapter without null checks.
		initLayout();
	}

	private void processIntent() {
		groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
	}

	/**
	 * Only EXTRA_GROUP_ID is put in the intent; EXTRA_IS_CHAT_ROOM is not set here.
	 */
	public static void startGroupMemberActivity(Activity activity, String groupId) {
		Intent intent = new Intent(activity, GroupModifyMemberActivity.class);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		activity.startActivity(intent);
	}

	/**
	 * Only groupId is saved; the row lists are rebuilt from the database in onResume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(EXTRA_GROUP_ID, groupId);
	}

	private void loadSaveInstanceState(Bundle savedInstanceState) {
		groupId = savedInstanceState.getString(EXTRA_GROUP_ID);
	}

	/**
	 * masterId is read again on every resume, so a change of master since the last visit switches
	 * the screen between the master layout and the read-only layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GRelationInfo gInfo = relationMap.getGRelationInfo(groupId);
		if (gInfo != null) {
			masterId = gInfo.getMasterId();
		}

		setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(-1, -1, -1, 2), playotoSql.getExecuteGRelation().getGUserRelations(groupId));

		bindTalkService();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(talkService != null) {
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();						
	}

	/**
	 * selected is cleared and then holds exactly this one user, so setMessageInfo reads the same
	 * user from selected.get(0). The progress dialog is created once and reused across requests.
	 */
	private void sendModify(GUserRelationInfo userInfo) {
		selected.clear();
		selected.add(userInfo);

		if(dp == null) {
			dp = new DialogProgress(this);
		}

		dp.show();

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

		List<String> ids = new ArrayList<String>();
		for(int i=0; i<selected.size(); i++) {
			ids.add(selected.get(i).getAuthId());
		}
		// A row flagged isMember == 1 is sent as 1375; any other value, such as the 2 set by
		// settingGroupUserInfo for friends outside the group, is sent as 1355.
		if (userInfo.getIsMember() == 1) {
			// メンバーの場合
			//選択したメンバー
			if(gMemListGroupItems.size() == 2) {
				LayoutUtil.showDefaultDialog(GroupModifyMemberActivity.this, 
						getString(R.string.group_make_group_user_limited_info),
						getString(R.string.cm_ok_btn), null, true, null, null);

				if(dp != null && dp.isShowing()) {
					dp.dismiss();
				}
				return;
			}
			// An empty session id is sent if none is stored under "TALK"/"SESSION_ID".
			String sessionId = spf.getString("SESSION_ID", "");

			String sendData = TalkNewMakePacket.make1375(sessionId, groupId, ids);

			// The what value (1375 or 1355) given to the task is the case that packetResultHandler
			// later switches on.
			HttpSendTask task1375  = new HttpSendTask(null, packetResultHandler, 1375, false, "POST", this, 2, playotoSql);
			task1375.executeTask("http://api1.app-server.example:9080/message", "1375", "1375", sendData, sessionId);
		} else {

			String sessionId = spf.getString("SESSION_ID", "");

			String sendData = TalkNewMakePacket.make1355(sessionId, groupId, ids);

			HttpSendTask task1355 = new HttpSendTask(null, packetResultHandler, 1355, false, "POST", this, 2, playotoSql);
			task1355.executeTask("http://api1.app-server.example:9080/message", "1355", "1355", sendData, sessionId);
		}
	}

	/**
	 * Writes a local group message recording that the selected user was added (type 11) or removed
	 * (type 12). Its content is that user's authId. It does nothing when selected is empty.
	 */
	private void setMessageInfo(boolean isAdd, long regDate) {
		if(selected != null && selected.size() > 0) {
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

			String myId = spf.getString("USER_ID_TELINK2", "");

			MsgInfo msgInfo = new MsgInfo(myId);
			msgInfo.setIsGroup(1);
			msgInfo.setSenderId(myId);
			msgInfo.setGroupId(groupId);
			msgInfo.setTemp3(groupId);
			if (isAdd) {
				msgInfo.setMsgType(11);
			} else {
				msgInfo.setMsgType(12);
			}
			if (regDate != -1) {
				msgInfo.setMsgTime(regDate);
			} else {
				// Without a server date, the current millisecond time is converted with
				// TimeManager.milliTimeToNanoTime so it matches the unit of regDate.
				msgInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
			}
			msgInfo.setSendCount(1);
			// The message id is the current millisecond count as a string.
			msgInfo.setMsgId(System.currentTimeMillis() + "");
			msgInfo.setMsgContent(selected.get(0).getAuthId());

			ARIACipher cipher = null;
			// If the cipher cannot be built from "DBEN_KEY", the exception is swallowed and a null
			// cipher is passed to receiveMessageCommit.
			try {
				cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
			} catch (Exception e) {}

			playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, groupId, "", cipher, null, false); 
		} 
	}

	/**
	 * Reloads both tables and rebuilds the rows. It then re-runs the search with the current text
	 * so a filtered view reflects the change, and only after that dismisses the progress dialog.
	 * isMember is not read.
	 */
	private void changeGroupUser(boolean isMember) {
		setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(-1, -1, -1, 2), playotoSql.getExecuteGRelation().getGUserRelations(groupId));
		searchFItems(etMemberSearch.getText().toString());

		if(dp != null) {
			dp.dismiss();
		}
	}

	/**
	 * Rebuilds the shared row lists in place; clear and add are used rather than new lists. Rows
	 * with isHeader 1 are section headers and rows with isHeader 2 are users; the click and search
	 * code skip anything else. The shape depends on whether the stored user id equals masterId.
	 */
	private void setListData(List<FRelationInfo> friendsList, List<GUserRelationInfo> groupUserList) {
		gMemListTotalItems.clear();
		gMemListGroupItems.clear();
		gMemListUserItems.clear();
		bMemListItems.clear();

		String myId = getSharedPreferences("TALK", MODE_PRIVATE).getString("USER_ID_TELINK2", "");

		GUserRelationInfo gChosungSection = null;
		// Non-master, read-only mode: the member/blocked toggle is hidden, and rows come only from
		// groupUserList, in its given order, excluding the current user.
		if (!myId.equals(masterId)) {
			llMemberCheck.setVisibility(View.GONE);

			if (gMemListAdapter != null) {
				gMemListAdapter.setIsMyGroup(false);
				gMemListAdapter.setMasterId(masterId);
			}
			if (lvMemberList != null) {
				lvMemberList.setOnItemClickListener(gMemListItemClickListener);
			}

			for (int i=0; i<groupUserList.size(); i++) {
				try {
					GUserRelationInfo groupInfoUser = groupUserList.get(i);

					if (!groupInfoUser.getAuthId().equals(myId)) {
						String chosung = StringUtil.convertToChosung(groupInfoUser.getSaveName());
						// Only the first character of the converted name is kept, e.g. a
						// three-character result keeps its first; an empty result stays empty.
						if(chosung.length() > 0) {
							chosung = chosung.substring(0, 1);
						}
						chosung = chosung.toUpperCase();
						groupInfoUser.setChosung(chosung);

						// A new header row is started when there is none yet or the current
						// header's saveName differs from this user's initial.
						if(gChosungSection == null || !gChosungSection.getSaveName().equals(chosung)) {
							gChosungSection = new GUserRelationInfo();
							gChosungSection.setIsHeader(1);
							gChosungSection.setUserName(chosung);
							gChosungSection.setChosung(chosung);
							gMemListTotalItems.add(gChosungSection);
						}

						gMemListTotalItems.add(groupInfoUser);
					}

				} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);
				}
			} 

		} else {
			if (gMemListAdapter != null) {
				gMemListAdapter.setIsMyGroup(true);
				gMemListAdapter.setMasterId(masterId);
			}

			HashMap<String, GUserRelationInfo> groupUserMap = new HashMap<String, GUserRelationInfo>();
			for (int i=0; i<groupUserList.size(); i++) {
				groupUserMap.put(groupUserList.get(i).getAuthId(), groupUserList.get(i));
			}

			for (int i=0; i<friendsList.size(); i++) {
				try {
					if(friendsList.get(i).getIsDelete() != 1 
							&& !friendsList.get(i).getAuthId().equals(myId)) {
						if(groupUserMap.containsKey(friendsList.get(i).getAuthId())) {
							GUserRelationInfo gUser = groupUserMap.get(friendsList.get(i).getAuthId());
							// Setting isMember to 1 here marks the row so sendModify routes it to
							// 1375.
							gUser.setIsMember(1);

							// isBlock 1 goes to the blocked tab's list and isBlock 2 to the member
							// section; members with any other isBlock value get no row.
							if(gUser.getIsBlock() == 1) {
								bMemListItems.add(gUser);
							} else if(gUser.getIsBlock() == 2) {
								gMemListGroupItems.add(gUser);
							} 
						} else {
							// A non-member friend is offered for adding only if not blocked, not
							// hidden, not deleted and with relationState 3.
							if(friendsList.get(i).getIsBlock() != 1
									&& friendsList.get(i).getIsHide() != 1
									&& friendsList.get(i).getIsDelete() != 1
									&& friendsList.get(i).getRelationState() == 3) {
								FRelationInfo fInfo = friendsList.get(i);
								gMemListUserItems.add(settingGroupUserInfo(fInfo));
							}
						}

					}
				} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);
				}
			}

			// Each section is sorted by saveName with the locale Collator before its header is
			// inserted, so the header stays on top.
			if(gMemListUserItems.size() > 1) {
				Collections.sort(gMemListUserItems, myComparator);
			}

			if(gMemListGroupItems.size() > 1) {
				Collections.sort(gMemListGroupItems, myComparator);
			}

			if(gMemListGroupItems.size() != 0) {
				GUserRelationInfo gChosungSection1 = new GUserRelationInfo();
				gChosungSection1.setIsHeader(1);
				gChosungSection1.setUserName(getString(R.string.group_member_list));
				gChosungSection1.setChosung(getString(R.string.group_member_list));
				gMemListGroupItems.add(0, gChosungSection1);
			}

			if(gMemListUserItems.size() != 0) {
				GUserRelationInfo gChosungSection1 = new GUserRelationInfo();
				gChosungSection1.setIsHeader(1);
				gChosungSection1.setUserName(getString(R.string.friend_block_cmt_friend_list));
				gChosungSection1.setChosung(getString(R.string.friend_block_cmt_friend_list));
				gMemListUserItems.add(0, gChosungSection1);
			}  

			// Final order is member header, members, friend header, friends. For example, 2
			// members and 3 friends give 7 rows.
			gMemListTotalItems.addAll(gMemListUserItems);
			gMemListTotalItems.addAll(0, gMemListGroupItems);
		}

		// The title count is every group user row from the database, including the current user
		// and members left out of the list.
		memCount = groupUserList.size();

		// Posting to the list view's queue runs the adapter refresh and title update on the UI
		// thread after the view has been laid out.
		lvMemberList.post(new Runnable() {
					public void run() {
						gMemListAdapter.notifyDataSetChanged(); 
						LayoutUtil.setTitleName(GroupModifyMemberActivity.this, R.id.tv_cm_title_bar_title, getString(R.string.profile_layer_cmt_group_member)+" ("+memCount+")");
					}
				});
	}

	/**
	 * Wraps a friend who is not in the group as a group-user row. isMember is 2 so that sendModify
	 * sends it as 1355.
	 */
	private GUserRelationInfo settingGroupUserInfo(FRelationInfo fInfo) {
		GUserRelationInfo groupInfoUser = new GUserRelationInfo();
		groupInfoUser.setFRelationInfoUser(fInfo);
		groupInfoUser.setAuthId(fInfo.getAuthId());
		groupInfoUser.setIsBlock(fInfo.getIsBlock());
		groupInfoUser.setIsNew(fInfo.getIsNew());
		groupInfoUser.setIsMember(2);
		groupInfoUser.setGroupId(groupId);
		return groupInfoUser;
	}

	private void initLayout() {

		llMemberCheck = (LinearLayout) findViewById(R.id.ll_group_modify_member_check);
		btnMemberParti = (Button) findViewById(R.id.btn_group_modify_member_parti);
		btnMemberRejec = (Button) findViewById(R.id.btn_group_modify_member_rejec);

		ivListModeChange = (ImageView) findViewById(R.id.iv_group_modify_member_mode);
		rlListModeChange = (RelativeLayout) findViewById(R.id.rl_group_modify_member_mode);

		etMemberSearch = (CommonEditText) findViewById(R.id.et_group_modify_member_search);

		rlMemListBody = (RelativeLayout) findViewById(R.id.rl_group_modify_member_list_body);
		ivListShadow = (ImageView) findViewById(R.id.iv_listview_shadow);
		lvMemberList = (ExtendedListView) findViewById(R.id.lv_group_modify_member_list);
		// Fast-scroll panel behaviour is switched off for this list; the same call is repeated
		// below.
		lvMemberList.setIsScrollPanal(false);

		rlMemGridBody = (RelativeLayout) findViewById(R.id.rl_group_modify_member_grid_body);

		tvListNoBodyComment1 = (TextView) findViewById(R.id.tv_group_modify_member_body_msg1);
		tvListNoBodyComment2 = (TextView) findViewById(R.id.tv_group_modify_member_body_msg2);

		btnBottomLeft = (Button) findViewById(R.id.btn_common_bottom_left);
		btnBottomRight = (Button) findViewById(R.id.btn_common_bottom_right);

		btnMemberParti.setOnClickListener(activityClickListener);
		btnMemberRejec.setOnClickListener(activityClickListener);
		rlListModeChange.setOnClickListener(activityClickListener);
		btnBottomLeft.setOnClickListener(activityClickListener);
		btnBottomRight.setOnClickListener(activityClickListener);

		etMemberSearch.addTextChangedListener(textChangedListener);
		etMemberSearch.setFocusChangedListener(focusChangeListener);

		lvMemberList.setIsScrollPanal(false);
		rlMemListBody.setVisibility(View.VISIBLE);
		rlMemGridBody.setVisibility(View.GONE);
		// The list/grid mode toggle starts hidden, and the list body is shown.
		rlListModeChange.setVisibility(View.GONE);
		tvListNoBodyComment1.setVisibility(View.GONE);
		tvListNoBodyComment2.setVisibility(View.GONE);

		btnMemberParti.setText(getString(R.string.cm_group_members));
		btnMemberRejec.setText(getString(R.string.friend_block_cmt_blocked_friend));

		// The adapter is built on gMemListTotalItems, which setListData later refills in place.
		// Row views report clicks to activityClickListener.
		gMemListAdapter = new GroupMemberListAdapter(GroupModifyMemberActivity.this, lvMemberList, R.layout.activity_friendslist_right_modify_item_wapper, gMemListTotalItems, userThumbLoader, activityClickListener);
		gMemListAdapter.setListShadow(ivListShadow);
		lvMemberList.setAdapter(gMemListAdapter);
		// Hide the fast-scroll thumb by replacing its drawable via reflection
		try {
			// The field names are internal to AbsListView; if either lookup fails, the exception
			// is printed and the default thumb stays.
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(lvMemberList);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable)f.get(o);
			Drawable drawable1 = getResources().getDrawable(android.R.color.transparent);
			f.set(o, drawable1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sets masterId before the first onResume; onResume reads it again anyway.
		GRelationInfo gInfo = relationMap.getGRelationInfo(groupId);
		if (gInfo != null) {
			masterId = gInfo.getMasterId();
		}
	}

	

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener activityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_group_modify_member_parti: {
				// Each tab button acts only when switching to the other tab. It flips
				// isParticipation, re-runs the current search against that tab's source list and
				// swaps the two buttons' colours.
				if (!isParticipation) {
					isParticipation = !isParticipation;

					searchFItems(etMemberSearch.getText().toString());

					btnMemberParti.setBackgroundColor(getResources().getColor(R.color.common_white));
					btnMemberParti.setTextColor(getResources().getColor(R.color.common_blue));
					btnMemberRejec.setBackgroundColor(getResources().getColor(R.color.view_0001));
					btnMemberRejec.setTextColor(getResources().getColor(R.color.common_white));
				}
				break;
			}

			case R.id.btn_group_modify_member_rejec: {
				if (isParticipation) {
					isParticipation = !isParticipation;

					searchFItems(etMemberSearch.getText().toString());

					btnMemberRejec.setBackgroundColor(getResources().getColor(R.color.common_white));
					btnMemberRejec.setTextColor(getResources().getColor(R.color.common_blue));
					btnMemberParti.setBackgroundColor(getResources().getColor(R.color.view_0001));
					btnMemberParti.setTextColor(getResources().getColor(R.color.common_white));
				}
				break;
			}

			case R.id.rl_group_modify_member_mode: {
				// listDisplayMode true means the list body is visible. The flag is flipped after
				// swapping visibility, and the list adapter is refreshed when returning to the
				// list.
				if (listDisplayMode) {
					rlMemListBody.setVisibility(View.GONE);
					rlMemGridBody.setVisibility(View.VISIBLE);

					ivListModeChange.setBackgroundResource(R.drawable.cm_ico_list_view);
				} else {
					rlMemListBody.setVisibility(View.VISIBLE);
					rlMemGridBody.setVisibility(View.GONE);

					ivListModeChange.setBackgroundResource(R.drawable.cm_ico_grid_view);

					gMemListAdapter.notifyDataSetChanged();
				}

				listDisplayMode = !listDisplayMode;
				break;
			}

			case R.id.iv_modify_body_pic: {
				// The row's GUserRelationInfo is read from the tapped view's tag; deleted users do
				// not open a profile.
				GUserRelationInfo info = (GUserRelationInfo)v.getTag();
				if(info.getIsDelete() != 1 && pdWrapper != null) {
					pdWrapper.createProfileActivity(2, info, null, null);
				}
				break;
			}

			case R.id.rl_modify_body_button: {
				GUserRelationInfo info = (GUserRelationInfo)v.getTag();

				// The per-row action button sends the add or remove request for that row's user.
				sendModify(info);
				break;
			}

			default: {
				break;
			}
			}
		}
	};

	/**
	 * Attached only in non-master mode by setListData. position indexes whichever list the adapter
	 * currently shows: searchItem while a search is active, otherwise the full rows. Header rows
	 * (isHeader other than 2) are ignored.
	 */
	private AdapterView.OnItemClickListener gMemListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!isSearch) {
				if(isParticipation) {
					if(gMemListTotalItems.get(position).getIsHeader() == 2) {
						GUserRelationInfo info = gMemListTotalItems.get(position);
						if(info.getIsDelete() != 1 && pdWrapper != null) {
							pdWrapper.createProfileActivity(2, info, null, null);
						} else {
							Toast.makeText(GroupModifyMemberActivity.this, getString(R.string.exception_user_not_exist), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if(bMemListItems.get(position).getIsHeader() == 2) {
						GUserRelationInfo info = gMemListTotalItems.get(position);
						if(info.getIsDelete() != 1 && pdWrapper != null) {
							pdWrapper.createProfileActivity(2, info, null, null);
						} else {
							Toast.makeText(GroupModifyMemberActivity.this, getString(R.string.exception_user_not_exist), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				GUserRelationInfo info = searchItem.get(position);
				if(info.getIsDelete() != 1 && pdWrapper != null) {
					pdWrapper.createProfileActivity(2, info, null, null);
				} else {
					Toast.makeText(GroupModifyMemberActivity.this, getString(R.string.exception_user_not_exist), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Static and shared by all instances; the Collator uses the default locale at class load and
	 * compares saveName.
	 */
	private static final Comparator<GUserRelationInfo> myComparator = new Comparator<GUserRelationInfo>() {
		private final Collator collator = Collator.getInstance();

		public int compare(GUserRelationInfo lhs, GUserRelationInfo rhs) {
			return collator.compare(lhs.getSaveName(), rhs.getSaveName());
		}
	};

	private TextWatcher textChangedListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filtering runs on every text change, so each keystroke rebuilds searchItem.
			searchFItems(s.toString());
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void afterTextChanged(Editable s) { }
	};

	/**
	 * Swaps the search box's stroke background between blue when focused and gray when not.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etMemberSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etMemberSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};

	/**
	 * Reused result list for searchFItems, cleared on each non-empty query. isSearch tells the
	 * item click listener which list positions refer to.
	 */
	private ArrayList<GUserRelationInfo> searchItem = new ArrayList<GUserRelationInfo>();
	private boolean isSearch = false;
	/**
	 * An empty query restores the full list for the current tab. A non-empty query keeps only user
	 * rows, so headers disappear and results are flat.
	 */
	private void searchFItems(String searchString) {
		if(searchString.length() > 0) {
			searchItem.clear();

			String lowerSearch = searchString.toLowerCase();

			ArrayList<GUserRelationInfo> oriItem = null;
			if(isParticipation) {
				oriItem = gMemListTotalItems;
			} else {
				oriItem = bMemListItems;
			}
			int index = oriItem.size();
			for(int i=0; i<index; i++) {
				if (oriItem.get(i).getIsHeader() == 2) {
					GUserRelationInfo friendInfo = oriItem.get(i);
					// A row matches on an exact substring, a case-insensitive substring (e.g. "Ki"
					// matches "kim"), or the raw query found in the name's converted form.
					if(friendInfo.getSaveName().indexOf(searchString) != -1 
							|| friendInfo.getSaveName().toLowerCase().indexOf(lowerSearch) != -1
							|| StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1) {
						searchItem.add(oriItem.get(i));  
					}
				}
			}
			isSearch = true;
			gMemListAdapter.setAdapterData(searchItem);
		} else {
			isSearch = false;
			if(isParticipation) {
				gMemListAdapter.setAdapterData(gMemListTotalItems);
			} else {
				gMemListAdapter.setAdapterData(bMemListItems);
			}
		}
	}
}
