/*
 * Shows one group's members and pending invitees with live search, and lets the user cancel
 * invites or open the add/delete, notice and settings screens. DataLoadTask reads the group from
 * the database and splits its users by invite flag into two sections, each led by a header row;
 * the result goes into gMemItems. searchFItems filters gMemItems and rebuilds the sections through
 * makeSearchList. Server replies arrive on packetResultHandler keyed by packet number: 1985
 * answers an invite cancel, 1350 refreshes the group, and 1230 stores a user's info. The sex field
 * doubles as the section marker: 1 for invitees, 2 for members.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupMemberViewAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogGroupNotice;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberViewActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Intent extra holding the group id; when it is null or empty, onResume never loads, gMemItems
	 * stays null and searchFItems returns early.
	 */
	public static final String INTENT_SHOW_GROUP_ID	= "INTENT_SHOW_GROUP_ID";
	/**
	 * When true, the two right title-bar buttons (notice and settings) are shown and the adapter
	 * is built in invite mode.
	 */
	public static final String INTENT_IS_INVITE_IN	= "INTENT_IS_INVITE_IN";

	/**
	 * Request code for the settings screen; a RESULT_OK reply to it closes this activity too.
	 */
	public static final int ACTIVITY_RESULT_GROUP_OUT = 12321;

	private CommonEditText etSearch = null;
	private ListView lvList = null;
	private ImageView ivListShadow = null;

	private GroupMemberViewAdapter gMemViewAdapter = null;

	private ArrayList<FRelationInfo> gMemItems = null;

	private String groupId = null;
	private boolean isGroupInviteIn = false;
	private GRelationInfo gInfo = null;
	/**
	 * Set from the clicked row just before sendInviteCancel and read again when the 1985 reply
	 * arrives. Only one pending cancel is held, so a second click before the reply overwrites it.
	 */
	private FRelationInfo cancelUser = null;

	/**
	 * Both choices open GroupAddMemberActivity for this group; they differ only in
	 * EXTRA_IS_DELETE_MODE, false for adding and true for deleting.
	 */
	private DialogSelected.OnSelected onSelect = new DialogSelected.OnSelected() {
		@Override
		public void onSelect1(Object key, int ikey) {
			Intent intent = new Intent(GroupMemberViewActivity.this, GroupAddMemberActivity.class);
			intent.putExtra("EXTRA_GROUP_ID", groupId);
			intent.putExtra("EXTRA_IS_DELETE_MODE", false);
			startActivity(intent);
		}

		@Override
		public void onSelect2(Object key, int ikey) {
			Intent intent = new Intent(GroupMemberViewActivity.this, GroupAddMemberActivity.class);
			intent.putExtra("EXTRA_GROUP_ID", groupId);
			intent.putExtra("EXTRA_IS_DELETE_MODE", true);
			startActivity(intent);
		}
	};

	/**
	 * message.what is the packet number and message.obj a Bundle whose MSG_BODY_DATA holds the
	 * reply body.
	 */
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch(message.what) {
				case 1230: {
					Bundle b = (Bundle)message.obj;
					if (b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
						parse1230.parse(bodyData);
						// The user info is stored only when the reply's retCode is positive and a
						// user object was parsed.
						if (parse1230.retCode > 0 && parse1230.fRelationInfo != null) {
							playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
						}
					}
				} break;
				case 1985: {
					Bundle b = (Bundle)message.obj;
					if (b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(bodyData)) {
							// retCode 1 means the cancel succeeded: the user is removed from the
							// database and the list, and a toast confirms it.
							if (parse.retCode == 1) {
								commitGroupUser();
								Toast.makeText(GroupMemberViewActivity.this, getString(R.string.s_group_invite_cancel_202), Toast.LENGTH_SHORT).show();
							} else if (parse.retCode == -509 || parse.retCode == -510 || parse.retCode == -560) {
								SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
								String sessionId = spf.getString("SESSION_ID", "");
								String sendData = TalkNewMakePacket.make1350(sessionId, groupId);
								HttpSendTask http1350 = new HttpSendTask(null, this, 1350, false, "POST", GroupMemberViewActivity.this, 2, playotoSql);
								http1350.executeTask("http://api1.example:9080/message", "1350", "1350", sendData, sessionId);
								Toast.makeText(GroupMemberViewActivity.this, getString(R.string.s_group_not_invite_user_202), Toast.LENGTH_SHORT).show();
							} else {
								processErrorRet(parse.retCode, 1985);
							}
						} else {
							// A body that fails to parse, like a missing body below, produces the
							// network-check dialog.
							LayoutUtil.showDefaultDialog(GroupMemberViewActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupMemberViewActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} break;
				case 1350: {
					Bundle b = (Bundle)message.obj;
					if (b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
						String myAuthId = spf.getString("USER_ID_TELINK2", "");
						TalkNewParse1350 parse = new TalkNewParse1350(myAuthId);
						if (parse.parse(bodyData) == true) {
							if (parse.retCode == 1) {
								// commitGRelationInfo fills this map as it stores the group; each
								// collected value is then fetched with its own 1230 request, and
								// those replies land in the 1230 case.
								Map<String, String> notExistFriend = new HashMap<String, String>();
								playotoSql.getExecuteGRelation().commitGRelationInfo(parse.gRelationInfo, true, notExistFriend);
								List<String> notExistFriendList = new ArrayList<String>(notExistFriend.values());
								try {
									for (int j = 0; notExistFriendList != null && j < notExistFriendList.size(); j++) {
										String sessionId = spf.getString("SESSION_ID", "");
										String sendData = TalkNewMakePacket.make1230(sessionId, notExistFriendList.get(j));
										HttpSendTask http1230 = new HttpSendTask(null, packetResultHandler, 1230, false, "POST", GroupMemberViewActivity.this, 2, playotoSql);
										http1230.executeTask("http://api1.example:9080/message", "1230", "1230", sendData, sessionId);
									}
								} catch (Exception e) {
									Log.e("OV_TALK", e.toString(), e);
								}

								// Reloads the list from the database just written, without waiting
								// for the 1230 replies.
								new DataLoadTask().executeTask();
							}
						}
					}
				} break;
				default:
					break;
			}
		}
	};

	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on every keystroke, so clearing the field takes the empty-string branch and
			// rebuilds the full list.
			searchFItems(s.toString());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_member_view);
		groupId = getIntent().getStringExtra(INTENT_SHOW_GROUP_ID);
		isGroupInviteIn = getIntent().getBooleanExtra(INTENT_IS_INVITE_IN, false);
		// 툴바 세팅
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, isGroupInviteIn, isGroupInviteIn ? R.drawable.cm_ico_navi_add_notic : -1, R.id.ll_cm_title_bar_right_2, isGroupInviteIn, isGroupInviteIn ? R.drawable.cm_ico_navi_settings : -1, R.id.tv_cm_title_bar_title, getString(R.string.profile_layer_cmt_group_member), this);
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(groupId))
			new DataLoadTask().executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ll_cm_title_bar_left:// toolbar left
				finish();
				break;
			case R.id.ll_cm_title_bar_right_2: {
				// gInfo stays null until a DataLoadTask finds the group, so settings cannot open
				// before then.
				if (gInfo == null) break;
				Intent intent = new Intent(GroupMemberViewActivity.this, GroupSettingRenewalActivity.class);
				intent.putExtra("INTENT_GROUP_ID", groupId);
				intent.putExtra("INTENT_GROUP_NAME_HINT", gInfo.getGroupName());
				startActivityForResult(intent, ACTIVITY_RESULT_GROUP_OUT);
			} break;
			case R.id.btn_group_mem_view_invite_cancel: {
				// The cancel button's tag is the invitee's FRelationInfo; it is kept in cancelUser
				// for the reply handler.
				cancelUser = (FRelationInfo)v.getTag();
				sendInviteCancel();
			} break;
			case R.id.btn_group_mem_view_header: {
				DialogSelected dialog = new DialogSelected(this, null, onSelect, -1, -1, getString(R.string.group_make_btn_member_add), getString(R.string.group_member_del));
				dialog.show();
			} break;
			case R.id.ll_cm_title_bar_right_1: {
				if (gInfo == null) break;
				DialogGroupNotice dlgGroupNoti = new DialogGroupNotice(this, gInfo, userThumbLoader, relationMap, true, getProgressDialLog(), playotoSql, false);
				dlgGroupNoti.show();
			} break;
			default:
				break;
		}
	}

	private void initLayout() {
		etSearch = (CommonEditText)findViewById(R.id.et_group_member_view_search);
		lvList = (ListView)findViewById(R.id.lv_group_member_view_list);
		ivListShadow = (ImageView)findViewById(R.id.iv_listview_shadow);

		etSearch.addTextChangedListener(textChangedListener);
		etSearch.setFocusChangedListener(focusChangeListener);

		gMemViewAdapter = new GroupMemberViewAdapter(this, lvList, userThumbLoader, ivListShadow, this, isGroupInviteIn);
		lvList.setAdapter(gMemViewAdapter);
	}

	private void sendInviteCancel() {
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId = spf.getString("SESSION_ID", "");
		// The 1985 packet carries the session, the group id and the invitee's auth id.
		String sendData = TalkNewMakePacket.make1985(sessionId, groupId, cancelUser.getAuthId());
		HttpSendTask http1985 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1985, false, "POST", this, 2, playotoSql);
		http1985.executeTask("http://api1.example:9080/message", "1985", "1985", sendData, sessionId);
	}

	private void commitGroupUser() {
		// Deletes the user from the database, drops them from the master list, then reapplies the
		// current search text. This refreshes the header counts and keeps any active filter.
		if (getProgressDialLog() != null) getProgressDialLog().show();
		playotoSql.getExecuteGRelation().deleteGroupUser(true, cancelUser.getAuthId(), groupId);
		gMemItems.remove(cancelUser);
		if (gMemViewAdapter != null) {
			searchFItems(etSearch.getText().toString());
		}
		if (getProgressDialLog() != null && getProgressDialLog().isShowing()) getProgressDialLog().dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_RESULT_GROUP_OUT: {
					finish();
				} break;
				default: {
					// nothing
				} break;
			}
		}
	}

	/**
	 * A row matches when searchString is a substring of its save name, a case-insensitive
	 * substring of it, or a substring of StringUtil.convertToChosung of it. Header rows (isHeader
	 * not 2) are skipped and rebuilt by makeSearchList. An empty string instead rebuilds gMemItems
	 * itself and shows it whole.
	 */
	private void searchFItems(String searchString) {
		if (gMemItems == null) return;
		if (searchString.length() > 0) {
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();
			for (int i = 0; i < gMemItems.size(); i++) {
				FRelationInfo friendInfo = gMemItems.get(i);

				if (friendInfo.getIsHeader() == 2) {
					if (friendInfo.getSaveName().indexOf(searchString) != -1 || friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1 || StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1)
						searchItem.add(friendInfo);
				}
			}
			gMemViewAdapter.setListData(makeSearchList(searchItem));
		} else {
			gMemItems = makeSearchList(gMemItems);
			gMemViewAdapter.setListData(gMemItems);
		}
	}

	/**
	 * Drops any existing header rows and regroups the rest by sex. For example, member A (sex 2)
	 * and invitee B (sex 1) yield [header "members (1)", A, header "inviting (1)", B]. Both
	 * headers are always added, even when a section is empty, and rows with any other sex value
	 * are dropped.
	 */
	private ArrayList<FRelationInfo> makeSearchList(ArrayList<FRelationInfo> items) {
		ArrayList<FRelationInfo> resultData = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> gUserList = new ArrayList<FRelationInfo>();
		ArrayList<FRelationInfo> inviteList = new ArrayList<FRelationInfo>();

		for (FRelationInfo info : items) {
			if (info.getIsHeader() == 2) {
				if (info.getSex() == 1) {
					inviteList.add(info);
				} else if (info.getSex() == 2) {
					gUserList.add(info);
				}
			}
		}

		FRelationInfo header = new FRelationInfo();
		header.setIsHeader(1);
		header.setUserName(getString(R.string.profile_layer_cmt_group_member) + " (" + gUserList.size() + ")");
		// isBeFriend is 1 on the member header and 2 on the invite header; it is the only field
		// that tells the two header rows apart.
		header.setIsBeFriend(1);
		resultData.add(header);
		if (gUserList.size() > 0) resultData.addAll(gUserList);

		FRelationInfo header1 = new FRelationInfo();
		header1.setIsHeader(1);
		header1.setUserName(getString(R.string.group_list_inviting) + " (" + inviteList.size() + ")");
		header1.setIsBeFriend(2);
		resultData.add(header1);
		if (inviteList.size() > 0) resultData.addAll(inviteList);

		return resultData;
	}

	/**
	 * Swaps the search box border between blue while focused and gray otherwise.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};

	/**
	 * Loads the group off the UI thread and builds the sectioned list in tempItems; onPostExecute
	 * then hands it to the adapter.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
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
			if (playotoSql != null) {
				// When playotoSql is null, gInfo keeps whatever value it had before.
				gInfo = playotoSql.getExecuteGRelation().searchGRelationInfo(groupId);
			}
			if (gInfo != null) {
				ArrayList<FRelationInfo> gUserList = new ArrayList<FRelationInfo>();
				ArrayList<FRelationInfo> inviteList = new ArrayList<FRelationInfo>();

				getSharedPreferences("TALK", Context.MODE_PRIVATE);
				for (GUserRelationInfo info : gInfo.getSortGroupUsers(GroupMemberViewActivity.this)) {
					// Invite flag 1 marks an invitee and 2 a member, and setSex records which.
					// makeSearchList later reads getSex on the converted FRelationInfo to regroup;
					// users with any other flag appear in neither section.
					if (info.getIsInvite() == 1) {
						info.setSex(1);
						inviteList.add(info.getFRelationInfoUser());
					} else if (info.getIsInvite() == 2) {
						info.setSex(2);
						gUserList.add(info.getFRelationInfoUser());
					}
				}

				FRelationInfo header = new FRelationInfo();
				header.setIsHeader(1);
				header.setUserName(getString(R.string.profile_layer_cmt_group_member) + " (" + gUserList.size() + ")");
				header.setIsBeFriend(1);
				tempItems.add(header);
				if (gUserList.size() > 0) tempItems.addAll(gUserList);

				FRelationInfo header1 = new FRelationInfo();
				header1.setIsHeader(1);
				header1.setUserName(getString(R.string.group_list_inviting) + " (" + inviteList.size() + ")");
				header1.setIsBeFriend(2);
				tempItems.add(header1);
				if (inviteList.size() > 0) tempItems.addAll(inviteList);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The field is replaced, not filled in place. If gInfo was null, tempItems is empty
			// and the list shows nothing, not even headers.
			gMemItems = tempItems;
			if (gMemViewAdapter != null) gMemViewAdapter.setListData(gMemItems);
		}
	}
}
