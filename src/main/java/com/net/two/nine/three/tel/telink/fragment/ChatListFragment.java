/*
 * Shows the user's chat rooms from the local database in a list, with an empty-state panel, a
 * delete mode with checkboxes and a long-press menu per room. Rows are read with playotoSql into
 * the shared cListItem list that the adapter displays, through DataLoadTask in the background,
 * through refreshList posted to a handler, or through refreshListDelay on the calling thread.
 * Favourite, alert and leave actions send HTTP requests through HttpSendTask; the replies come
 * back to packetResultHandler, keyed by request code, which updates the database and reloads the
 * list. The context of the request in flight (receiverId, isGroup, isFavorite, isAlertBlock,
 * delRoomInfo) is kept in fields between sending and the reply. The adapter is built in initLayout
 * with whatever image loader and emoticon resource the setters supplied by then.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.ChatListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogChatListItemLongClick;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.ProfileDialogWrapper;
import com.net.two.nine.three.tel.telink.fragment.activity.ChangeChatRoomNameActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ChangeGroupChatEditActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ChatsCreateSelectActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment {

	/**
	 * Container of the list, made visible by every load path when at least one room exists and
	 * hidden otherwise, always the opposite of rlChatListNoBody.
	 */
	private LinearLayout llChatListBody = null;
	private ListView lvChatList = null;
	private ChatListAdapter cListAdapter = null;

	/**
	 * Empty-state panel, shown instead of the list body when a load returns no rooms.
	 */
	private RelativeLayout rlChatListNoBody = null;
	private TextView tvListNoBodyTitle = null;
	private TextView tvListNoBodyComment = null;
	private Button btnStartChatF = null;

	/**
	 * Bar with the delete button, visible only while the adapter is in delete mode; see
	 * changeMode.
	 */
	private LinearLayout llChatDelete = null;
	private Button btnChatDelete = null;

	/**
	 * One list instance backs the adapter for the fragment's lifetime; every load path clears and
	 * refills it in place, so the adapter never needs to be handed a new list.
	 */
	private ArrayList<ChatRoomInfo> cListItem = new ArrayList<ChatRoomInfo>();
	/**
	 * Database access object, set only by setApplicationUtil or setTalkUtils; most handlers below
	 * use it without a null check, so a setter must run before them.
	 */
	private PlayOTOSQLiteExecute playotoSql = null;
	private ImageLoader userThumbLoader = null;
	private View mView = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; refreshList posts its reload
	 * through it.
	 */
	private Handler uiHandler = new Handler();
	private DialogProgress progressDlg = null;
	/**
	 * Room whose single-leave request is in flight; set by deleteChatRoom and read, then cleared,
	 * by the reply with code 13372.
	 */
	private ChatRoomInfo delRoomInfo = null;
	/**
	 * Most recent long-press dialog; the menu cases of cListClickListener act only while it is
	 * still showing.
	 */
	private DialogChatListItemLongClick detailDialog = null;
	private RelationMap relationMap = null;
	private EmoticonResource emoticonResource = null;
	/**
	 * Handler of the hosting screen, which this fragment sends message codes 802001 and 800015
	 * after data changes.
	 */
	private Handler mainFragmentHandler = null;
	private ProfileDialogWrapper pdWrapper = null;

	/**
	 * Whether the first load after view creation has been done; cleared in onCreateView and
	 * initLayout, set in onCurrentPositionLoad.
	 */
	public boolean isFristLoad = false;
	/**
	 * Pending change counter; once the first load is done, onCurrentPositionLoad reloads only
	 * while this is positive, and then resets it to zero.
	 */
	private int updateCount = 0;

	/**
	 * Android re-creates fragments through this public no-argument constructor; relationMap and
	 * mainFragmentHandler then stay null until setApplicationUtil is called.
	 */
	public ChatListFragment() {
	}

	/**
	 * Values passed here live only in this instance and are not restored if the system re-creates
	 * the fragment.
	 */
	public ChatListFragment(RelationMap relationMap, Handler mainFragmentHandler) {
		this.relationMap = relationMap;
		this.mainFragmentHandler = mainFragmentHandler;
	}

	/**
	 * Full injection, including relationMap and the host handler, which setTalkUtils leaves
	 * unchanged.
	 */
	public void setApplicationUtil(PlayOTOSQLiteExecute playotoSql,
	                               ImageLoader userThumbLoader, DialogProgress dp,
	                               EmoticonResource eRes, RelationMap relationMap,
	                               Handler mainFragmentHandler, ProfileDialogWrapper wrapper) {
		this.relationMap = relationMap;
		this.playotoSql = playotoSql;
		this.userThumbLoader = userThumbLoader;
		progressDlg = dp;
		emoticonResource = eRes;
		this.mainFragmentHandler = mainFragmentHandler;
		this.pdWrapper = wrapper;
	}

	/**
	 * Same as setApplicationUtil except that relationMap and mainFragmentHandler keep their
	 * current values.
	 */
	public void setTalkUtils(PlayOTOSQLiteExecute playotoSql,
	                         ImageLoader userThumbLoader, DialogProgress dp,
	                         EmoticonResource eRes, ProfileDialogWrapper wrapper) {
		this.playotoSql = playotoSql;
		this.userThumbLoader = userThumbLoader;
		progressDlg = dp;
		emoticonResource = eRes;
		pdWrapper = wrapper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_main_chat, container, false);
		// Resetting the flag makes the next onCurrentPositionLoad do a first load whatever
		// updateCount holds.
		isFristLoad = false;

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Layout is wired here, after onCreateView has set mView and the activity is attached,
		// because initLayout needs both.
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints the rows already held, then asks for a reload; page -1 takes the same branch as
		// page 1.
		if (cListAdapter != null) cListAdapter.notifyDataSetChanged();
		onCurrentPositionLoad(-1);
	}

	/**
	 * page 1 or -1 means this tab is current or the screen resumed; any other value only repaints
	 * through mHandler without reading the database. After the first load, a call with updateCount
	 * 0 returns at once, while updateCount 2 is reset to 0 and starts a DataLoadTask.
	 */
	public void onCurrentPositionLoad(int page) {
		if (page == 1 || page == -1) {
			if (isFristLoad) {
				if (updateCount <= 0) return;
			}

			// When not resumed nothing happens and updateCount is kept, so a later call can still
			// reload.
			if (this.isResumed()) {
				updateCount = 0;
				if (!isFristLoad) {
					isFristLoad = true;

					SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);

					// With no saved tab position the default 2 is used; only a saved 1 takes
					// refreshList, any other value loads in the background.
					int mainTapPosition = spf.getInt("MAIN_LAST_TAP_POSITION", 2);

					if (mainTapPosition == 1) refreshList();
					else new DataLoadTask().executeTask();
				} else {
					new DataLoadTask().executeTask();
				}

			}
		} else {
			// Message 800036 repaints the list and toggles the empty panel from cListItem as it
			// stands.
			if (cListAdapter != null) mHandler.sendEmptyMessage(800036);
		}
	}

	public void updateCountUp() {
		// Each call records one pending change; onCurrentPositionLoad consumes the count in one
		// reload.
		updateCount += 1;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/************* Layout *************/
	private void initLayout() {
		// Looks up the views, wires the listeners and builds the adapter over cListItem; the
		// panels start hidden until a load decides which one to show.
		isFristLoad = false;

		llChatListBody = (LinearLayout) mView.findViewById(R.id.ll_chatlist_body);
		lvChatList = (ListView) mView.findViewById(R.id.lv_chatlist_list);

		rlChatListNoBody = (RelativeLayout) mView.findViewById(R.id.rl_chatlist_nobody);
		tvListNoBodyTitle = (TextView) mView.findViewById(R.id.tv_chatlist_nobody_title);
		tvListNoBodyTitle.setText(getString(R.string.cm_chatting));
		tvListNoBodyComment = (TextView) mView.findViewById(R.id.tv_chatlist_nobody_comment);
		tvListNoBodyComment.setText(getString(R.string.chatting_empty_cmt_msg));
		btnStartChatF = (Button) mView.findViewById(R.id.btn_chatlist_nobody_start_chat);

		llChatDelete = (LinearLayout) mView.findViewById(R.id.ll_chatlist_delete);
		btnChatDelete = (Button) mView.findViewById(R.id.btn_chatlist_delete);

		// Both buttons share cListClickListener, which dispatches on view id; the adapter and the
		// long-press dialog also receive it, so row picture clicks and menu clicks pass through
		// the same switch.
		btnStartChatF.setOnClickListener(cListClickListener);
		btnChatDelete.setOnClickListener(cListClickListener);

		lvChatList.setOnItemClickListener(cListItemClickListener);
		lvChatList.setOnItemLongClickListener(cListItemLongClickListener);

		rlChatListNoBody.setVisibility(View.GONE);
		llChatListBody.setVisibility(View.GONE);
		llChatDelete.setVisibility(View.GONE);

		// The adapter keeps the image loader given here; refreshList and refreshListDelay fill it
		// in later if it was still null.
		cListAdapter = new ChatListAdapter(getActivity(),
				R.layout.activity_chatlist_center_item, cListItem, lvChatList,
				userThumbLoader, cListClickListener, emoticonResource);

		lvChatList.setAdapter(cListAdapter);
	}

	// Event Listener
	// 채팅방 리스트 클릭
	private AdapterView.OnItemClickListener cListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's data, which is cListItem.
			if (cListAdapter != null) {
				List<ChatRoomInfo> list = cListAdapter.getAdapterData();
				ChatRoomInfo chatInfo = list.get(position);
				// In delete mode a tap only toggles the row's check flag; the checked rows are
				// later collected by the adapter's getDelList.
				if (cListAdapter.getIsDelMode()) {
					boolean isCheck = chatInfo.getIsDelCheck();
					chatInfo.setIsDelCheck(!isCheck);
					cListAdapter.notifyDataSetChanged();
				} else {
					int mode = 331331;
					// Group rooms (getIsGroup() == 1) open with mode -1, all others with 331331.
					if (chatInfo.getIsGroup() == 1) {
						mode = -1;
					}

					SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
					// The stored user id is passed on as is, or an empty string if none is saved.
					String userId = spf.getString("USER_ID_TELINK2", "");

					TalkChatRoomActivity.startChatRoomActivity(getActivity(), userId, mode,
							chatInfo.getFriendId(), false);
				}
			}
		}

	};

	// 채팅방 리스트 롱클릭
	private AdapterView.OnItemLongClickListener cListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns true in every case, so the long press is consumed and no item click follows;
			// in delete mode the press does nothing.
			if (cListAdapter != null) {
				if (!cListAdapter.getIsDelMode()) {
					List<ChatRoomInfo> list = cListAdapter.getAdapterData();
					ChatRoomInfo chatInfo = list.get(position);
					if (chatInfo != null) {
						boolean isFavorite = false;
						String roomName = getString(R.string.cm_unknown);
						// Only getIsGroup() == 2 is handled as a one-to-one room, with its
						// favourite flag from the friend relation; any other value takes the group
						// branch. For one-to-one rooms the title stays the unknown-name string.
						if (chatInfo.getIsGroup() == 2) {

							FRelationInfo fInfo = relationMap.getFRelationInfo(chatInfo.getFriendId());
							if (fInfo != null && fInfo.getIsFavorites() == 1) {
								isFavorite = true;
							} else {
								isFavorite = false;
							}

							detailDialog = new DialogChatListItemLongClick(getActivity(), chatInfo,
									userThumbLoader, cListClickListener, isFavorite, roomName,
									relationMap);
							detailDialog.show();
						} else {
							// 삭제된 그룹
							if (chatInfo.getIsDelete() == 1) {
								// A deleted group gets an alert instead of the menu.
								LayoutUtil.showDefaultDialog(getActivity(),
										getString(R.string.group_delete_alert),
										getString(R.string.cm_ok_btn), null, false, null, null);
								return true;
							}

							GRelationInfo gInfo = relationMap
									.getGRelationInfo(chatInfo.getFriendId());

							if (gInfo != null) {
								if (gInfo.getIsFavorites() == 1) isFavorite = true;
								else isFavorite = false;
							}

							// An empty stored room name falls back to a name built from the
							// group's relation info.
							if (TextUtils.isEmpty(chatInfo.getRoomName())) {
								roomName = GRelationInfo.makeGroupName(getActivity(), gInfo);
							} else {
								roomName = chatInfo.getRoomName();
							}

							detailDialog = new DialogChatListItemLongClick(getActivity(), chatInfo,
									userThumbLoader, cListClickListener, isFavorite, roomName,
									relationMap);
							detailDialog.show();
						}
					}
				}
			}
			return true;
		}
	};

	// 즐겨찾기 / 알림 요청 상태
	private int isFavorite = 2;
	/**
	 * isGroup is 1 for a group and 2 for a one-to-one room; these fields describe the most recent
	 * favourite or alert request and are read back when its reply arrives, so a new request
	 * overwrites them.
	 */
	private int isGroup = 2;
	private String receiverId = "";
	private String receiverName = "";

	/**
	 * 1 asks the server to turn alerts off, 2 to turn them on, as sent by send1335Packet.
	 */
	private int isAlertBlock = 2;

	/**
	 * Dispatches clicks by view id for row pictures, the empty-state start button, the delete
	 * button and the long-press menu entries.
	 */
	private View.OnClickListener cListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				// Opens the group profile with type 3; a missing or deleted group, or no profile
				// wrapper, gives a toast, a null tag a deleted-room toast, and a missing database
				// or relation map a database-failure dialog.
				case R.id.ll_chatlist_item_group_pic : {
					ChatRoomInfo chatInfo = (ChatRoomInfo) v.getTag();
					if (playotoSql != null && chatInfo != null && relationMap != null) {
						GRelationInfo groupInfo = relationMap.getGRelationInfo(chatInfo
								.getFriendId());

						if (groupInfo == null || (groupInfo.getIsDelete() == 1) || pdWrapper == null) {
							Toast.makeText(getActivity(),
									getString(R.string.exception_group_not_exist),
									Toast.LENGTH_SHORT).show();
						} else {
							pdWrapper.createProfileActivity(3,
									null, groupInfo, onFriendModify);
						}
					} else {
						if (chatInfo == null) {
							Toast.makeText(getActivity(),
									getString(R.string.chatting_cmt_deleted_room),
									Toast.LENGTH_SHORT).show();
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.friend_cmt_db_access_fail),
									getString(R.string.cm_ok_btn), null, false, null, null);
						}
					}
				}
					break;


				case R.id.iv_chatlist_item_pic : {
					ChatRoomInfo chatInfo = (ChatRoomInfo) v.getTag();
					if (playotoSql != null && chatInfo != null && relationMap != null) {

						// Group rooms open the group profile with type 3, one-to-one rooms the
						// friend profile with type 2; deleted or unknown targets get a message
						// instead.
						if (chatInfo.getIsGroup() == 1) {
							GRelationInfo groupInfo = relationMap.getGRelationInfo(chatInfo
									.getFriendId());

							if (groupInfo == null || (groupInfo.getIsDelete() == 1) || pdWrapper == null) {
								LayoutUtil.showDefaultDialog(getActivity(),
										getString(R.string.group_delete_alert),
										getString(R.string.cm_ok_btn), null, false, null, null);
							} else {
								pdWrapper
										.createProfileActivity(3,
												null, groupInfo, onFriendModify);

							}
						} else {
							FRelationInfo friendInfo = relationMap.getFRelationInfo(chatInfo
									.getFriendId());

							if (friendInfo == null || (friendInfo.getIsDelete() == 1) || pdWrapper == null) {
								Toast.makeText(getActivity(),
										getString(R.string.not_available_user),
										Toast.LENGTH_SHORT).show();
							} else {
								pdWrapper
										.createProfileActivity(2,
												friendInfo, null, onFriendModify);
							}
						}
					} else {
						if (chatInfo == null) {
							Toast.makeText(getActivity(),
									getString(R.string.chatting_cmt_deleted_room),
									Toast.LENGTH_SHORT).show();
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.friend_cmt_db_access_fail),
									getString(R.string.cm_ok_btn), null, false, null, null);
						}
					}

				}
					break;

				case R.id.btn_chatlist_nobody_start_chat : {
					Intent intent = new Intent(getActivity(), ChatsCreateSelectActivity.class);
					startActivity(intent);
				}
					break;

				case R.id.btn_chatlist_delete : {
					// The confirmation dialog appears only when the adapter has checked rows; its
					// OK goes to delListener, which leaves every checked room.
					if ((cListAdapter != null) && (cListAdapter.getDelList().size() != 0)) {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.chatting_set_p_del_confirm_msg),
								getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn),
								false, delListener, null);
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.select_msg), getString(R.string.cm_ok_btn),
								null, false, null, null);
					}
				}
					break;

				case R.id.ll_chatlist_item_longclick_change_name :
					if (detailDialog != null) {
						if (detailDialog.isShowing()) {
							detailDialog.dismiss();
							ChatRoomInfo info = (ChatRoomInfo) v.getTag();
							if (info != null) {
								Intent changeIntent = null;
								// Group rooms go to the group edit screen with a hint of the
								// stored or generated group name; one-to-one rooms go to the
								// rename screen with the stored room name as hint.
								if (info.getIsGroup() == 1) {
									changeIntent = new Intent(getActivity(),
											ChangeGroupChatEditActivity.class);

									String roomName = info.getRoomName();
									if (TextUtils.isEmpty(roomName)) {
										GRelationInfo gInfo = relationMap.getGRelationInfo(info
												.getFriendId());
										if (gInfo != null) {
											roomName = GRelationInfo.makeGroupName(
													getActivity(), gInfo);
										}
									}
									changeIntent.putExtra(
											"INTENT_CHANGE_ROOM_NAME_HINT", roomName);
									changeIntent.putExtra("INTENT_RECEIVER_ID",
											info.getFriendId());
								} else {
									changeIntent = new Intent(getActivity(),
											ChangeChatRoomNameActivity.class);
									changeIntent.putExtra(
											"INTENT_CHANGE_ROOM_NAME_HINT",
											info.getRoomName());
									changeIntent.putExtra("INTENT_RECEIVER_ID",
											info.getFriendId());
								}
								startActivity(changeIntent);
							}
						}
					}
					break;

				case R.id.ll_chatlist_item_longclick_add_favorite :
					if (detailDialog != null) {
						if (detailDialog.isShowing()) {
							detailDialog.dismiss();
							ChatRoomInfo info = (ChatRoomInfo) v.getTag();
							if (info != null) {
								// Request fields are filled before sending so that the 1235 reply
								// handler and showFavToast can use them.
								receiverId = info.getFriendId();
								if (!TextUtils.isEmpty(info.getRoomName())) {
									receiverName = info.getRoomName();
								}

								if (info.getIsGroup() == 1) {
									isGroup = 1;
									GRelationInfo gInfo = relationMap
											.getGRelationInfo(receiverId);
									if (gInfo == null) {
										Toast.makeText(getActivity(),
												getString(R.string.otog_favorite_cannot_add),
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										// Toggles the flag: a room already marked favourite (1)
										// sends 2 to remove it, any other value sends 1 to add it.
										isFavorite = gInfo.getIsFavorites() == 1 ? 2 : 1;

										if (TextUtils.isEmpty(info.getRoomName())) {
											receiverName = GRelationInfo.makeGroupName(
													getActivity(), gInfo);
										}
									}
								} else {
									isGroup = 2;

									FRelationInfo fInfo = relationMap
											.getFRelationInfo(receiverId);

									if (fInfo != null) {
										// A friend with relation state 3 skips the deleted check
										// and can be toggled even when marked deleted.
										if (fInfo.getRelationState() != 3) {
											if (fInfo.getIsDelete() == 1) {
												Toast.makeText(getActivity(),
														getString(R.string.otog_favorite_cannot_add),
														Toast.LENGTH_SHORT).show();
												return;
											}
										}
										isFavorite = fInfo.getIsFavorites() == 1 ? 2 : 1;
									}
								}
								// The reply arrives in packetResultHandler under code 1235.
								send1235Packet(String.valueOf(isFavorite));
							}
						}
					}

					break;
				case R.id.ll_chatlist_item_longclick_change_alert :
					if (detailDialog != null) {
						if (detailDialog.isShowing()) {
							detailDialog.dismiss();
							ChatRoomInfo info = (ChatRoomInfo) v.getTag();
							if (info != null) {
								receiverId = info.getFriendId();
								// Toggles alerts: a room with getIsAlarmOff() == 1 sends 2, any
								// other value sends 1; the reply arrives under code 1335.
								isAlertBlock = info.getIsAlarmOff() == 1 ? 2 : 1;
								isGroup = info.getIsGroup() == 1 ? 1 : 2;

								send1335Packet(String.valueOf(isAlertBlock));
							}
						}
					}

					break;
				case R.id.ll_chatlist_item_longclick_leave :
					if (detailDialog != null) {
						if (detailDialog.isShowing()) {
							detailDialog.dismiss();
							ChatRoomInfo info = (ChatRoomInfo) v.getTag();
							if (info != null) {
								// Leaves this single room; deleteChatRoom decides whether a server
								// request is needed.
								deleteChatRoom(info);
							}
							detailDialog.dismiss();
						}
					}
					break;
			}
		}

	};

	private DialogDefault.OnDefaultDialogListener delListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			deleteChatRoom(null);
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	// Profile Dialog Close Listener
	private DialogFriendsProfile.OnFriendModify onFriendModify = new DialogFriendsProfile.OnFriendModify() {

		@Override
		public void onModify(boolean isModify) {
			// The host is told only when the profile reports a change.
			if (isModify) {
				if (mainFragmentHandler != null)
					mainFragmentHandler.sendEmptyMessage(802001);
			}
		}
	};

	// Packet Result
	private Handler packetResultHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// message.what is the request code handed to HttpSendTask and message.obj a Bundle; a
			// reply without MSG_BODY_DATA gets the network-check dialog.
			switch (message.what) {
				case 1235 : {

					Bundle bundle = (Bundle) message.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {

						String bodyData = bundle.getString("MSG_BODY_DATA");

						TalkNewParseBase parse = new TalkNewParseBase();
						// Success needs a parsed body and a positive retCode; the new flag goes to
						// the friend or group relation table according to isGroup, then the toast,
						// a reload and a host notice follow.
						if (parse.parse(bodyData) && parse.retCode > 0) {
								if (isGroup == 2) {
									playotoSql.getExecuteFRelation().updateIsFavorite(true,
											receiverId, isFavorite);
								} else {
									playotoSql.getExecuteGRelation().updateIsFavorite(true,
											receiverId, isFavorite);
								}

								showFavToast(isFavorite);
								new DataLoadTask().executeTask();
								if (mainFragmentHandler != null)
									mainFragmentHandler.sendEmptyMessage(802001);
						} else {
							// Codes -503 and -502 both call TalkService.startUserKill; -507 marks
							// the friend relation deleted, for one-to-one rooms only, and reports
							// that the id does not exist; any other code is shown after the
							// message, e.g. "(-1)".
							if (parse.retCode == -503) {
								TalkService.startUserKill(getActivity());
							} else if (parse.retCode == -502) {
								TalkService.startUserKill(getActivity());
							} else if (parse.retCode == -507) {
								if (playotoSql != null) {
									if (isGroup == 2) {
										playotoSql.getExecuteFRelation().updateDeleteFRelationInfo(
												true, receiverId, 1);
									}
								}

								DialogDefault dd = new DialogDefault(getActivity());
								dd.setText(getString(R.string.exception_id_not_exist),
										getString(R.string.cm_ok_btn));
								dd.show();
							} else {
								LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cm_cmt_check_network)
										+ "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null,
										true, null, null);
							}
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}

					break;

				case 1335 : {

					Bundle bundle = (Bundle) message.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {

						String bodyData = bundle.getString("MSG_BODY_DATA");

						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(bodyData)) {
							// On success the alert flag is stored for receiverId and isGroup and
							// the list is reloaded; otherwise the code is shown.
							if (parse.retCode > 0) {
								playotoSql.updateIsAlertOff(true, receiverId, isGroup,
										isAlertBlock);
								new DataLoadTask().executeTask();
							} else {
								LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cm_cmt_check_network)
										+ "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null,
										true, null, null);
							}
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}
					break;

				// 복수선택 방 나가기
				case 13371 : {
					// Reply to a multi-room leave; only retCode 1 counts as success. The rooms are
					// taken again from the adapter's checked rows, leaving out groups with
					// getIsSuper() == 2, which deleteChatRoom already removed locally before
					// sending, so the check state must not change while the request is in flight.
					Bundle bundle = (Bundle) message.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String bodyData = bundle.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(bodyData)) {
							if (parse.retCode == 1) {
								List<ChatRoomInfo> chatRoomList = cListAdapter.getDelList();
								List<ChatRoomInfo> delList = new ArrayList<ChatRoomInfo>();

								GRelationInfo gInfo = null;

								for (ChatRoomInfo cInfo : chatRoomList) {
									gInfo = relationMap.getGRelationInfo(cInfo.getFriendId());
									if (gInfo != null) {
										if (gInfo.getIsSuper() != 2) {
											delList.add(cInfo);
										}
									} else {
										delList.add(cInfo);
									}
								}

								for (int i = 0; i < delList.size(); i++) {
									ChatRoomInfo info = delList.get(i);

									if (info.getIsGroup() == 1) {
										if (relationMap != null) {
											gInfo = relationMap
													.getGRelationInfo(info.getFriendId());
											if (gInfo != null) {
												if (gInfo.getIsSuper() == 2) {
													playotoSql.getExecuteChatRoom()
															.deleteChatRoomInfo(info.getFriendId(),
																	info.getIsGroup());
												} else {
													playotoSql.deleteChatRoom(getActivity(), info.getFriendId(),
															info.getIsGroup());
												}
											} else {
												playotoSql.deleteChatRoom(getActivity(), info.getFriendId(),
														info.getIsGroup());
											}
										} else {
											playotoSql.deleteChatRoom(getActivity(), info.getFriendId(),
													info.getIsGroup());
										}
									} else {
										playotoSql.deleteChatRoom(getActivity(), info.getFriendId(),
												info.getIsGroup());
									}
								}

								// Reloads from the database and sends the host both change codes,
								// as every completed leave path does.
								refreshList();
								if (mainFragmentHandler != null) {
									mainFragmentHandler.sendEmptyMessage(802001);
									mainFragmentHandler.sendEmptyMessage(800015);
								}
							} else {
								LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cm_cmt_check_network)
										+ "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null,
										true, null, null);
							}
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}
					break;

				// 단일 방 나가기
				case 13372 : {
					// Reply to a single-room leave; the room comes from delRoomInfo, saved when
					// the request was sent, and is cleared even when it was null.
					Bundle bundle = (Bundle) message.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String bodyData = bundle.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(bodyData)) {
							if (parse.retCode == 1) {
								if (delRoomInfo != null) {
									if (delRoomInfo.getIsGroup() == 1) {
										if (relationMap != null) {
											GRelationInfo gInfo = relationMap
													.getGRelationInfo(delRoomInfo.getFriendId());
											if (gInfo != null) {
												if (gInfo.getIsSuper() == 2) {
													playotoSql.getExecuteChatRoom()
															.deleteChatRoomInfo(
																	delRoomInfo.getFriendId(),
																	delRoomInfo.getIsGroup());
												} else {
													playotoSql.deleteChatRoom(getActivity(),
															delRoomInfo.getFriendId(),
															delRoomInfo.getIsGroup());
												}
											} else {
												playotoSql.deleteChatRoom(getActivity(),
														delRoomInfo.getFriendId(),
														delRoomInfo.getIsGroup());
											}
										} else {
											playotoSql.deleteChatRoom(getActivity(),
													delRoomInfo.getFriendId(),
													delRoomInfo.getIsGroup());
										}
									} else {
										playotoSql.deleteChatRoom(getActivity(),
												delRoomInfo.getFriendId(),
												delRoomInfo.getIsGroup());
									}
								}

								delRoomInfo = null;
								refreshList();
								if (mainFragmentHandler != null) {
									mainFragmentHandler.sendEmptyMessage(802001);
									mainFragmentHandler.sendEmptyMessage(800015);
								}
							} else {
								LayoutUtil.showDefaultDialog(getActivity(), getString(R.string.cm_cmt_check_network)
										+ "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null,
										true, null, null);
							}
						} else {
							LayoutUtil.showDefaultDialog(getActivity(),
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(getActivity(),
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}
					break;
			}

		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles only 800036: repaints and picks the visible panel from the rows already
			// held, without reading the database.
			switch (msg.what) {

				case 800036 : // 목록 화면 갱신
					if (cListAdapter != null) cListAdapter.notifyDataSetChanged();

					if (cListItem == null || cListItem.size() == 0) {
						rlChatListNoBody.setVisibility(View.VISIBLE);
						llChatListBody.setVisibility(View.GONE);
					} else {
						rlChatListNoBody.setVisibility(View.GONE);
						llChatListBody.setVisibility(View.VISIBLE);
					}
					break;

			}
		}

	};

	/*************************************************
	 * 함수
	 *************************************************/
	/**
	 *
	 * 서버에 1235 Send
	 *
	 * @param isFav 즐겨찾기 추가 = 1 / 삭제 = 2
	 */
	private void send1235Packet(String isFav) {

		// The session id comes from preferences, or is empty if none is saved; the type is "1" for
		// a group and "2" otherwise, taken from isGroup, and the reply reaches packetResultHandler
		// with what 1235.
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId = spf.getString("SESSION_ID", "");

		String type = "";

		if (isGroup == 1) {
			type = String.valueOf(1);
		} else {
			type = String.valueOf(2);
		}

		String data = TalkNewMakePacket.make1235(sessionId, receiverId, type, isFav);

		HttpSendTask http1235 = new HttpSendTask(progressDlg, packetResultHandler,
				1235, false, "POST", getActivity(),
				2, playotoSql);
		http1235.executeTask("http://api1.messenger.example:9080/message", "1235", "1235", data, sessionId);
	}

	/**
	 *
	 * 서버에 1335 Send
	 *
	 * @param isAlert 알림 끄기 1 / 알림 켜기 2
	 */
	private void send1335Packet(String isAlert) {
		// Built like send1235Packet, with the reply arriving under code 1335.
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId = spf.getString("SESSION_ID", "");

		String type = "";
		if (isGroup == 1) {
			type = String.valueOf(1);
		} else {
			type = String.valueOf(2);
		}

		String sendData = TalkNewMakePacket.make1335(sessionId, receiverId, type, isAlert);

		HttpSendTask http1335 = new HttpSendTask(progressDlg, packetResultHandler,
				1335, false, "POST", getActivity(),
				2, playotoSql);

		http1335.executeTask("http://api1.messenger.example:9080/message", "1335", "1335", sendData, sessionId);
	}

	/**
	 *
	 * 서버에 1337 Send
	 *
	 * @param info null이면 복수 삭제
	 */
	private void deleteChatRoom(ChatRoomInfo info) {
		// With info null, the adapter's checked rows are split: rooms of a group with getIsSuper()
		// == 2 are deleted locally only and the rest are sent with code 13371. For example, with a
		// checked super group A and a friend room B, A's chat room row is deleted at once and only
		// B is sent. With a single room, a super group is deleted locally; any other room is saved
		// in delRoomInfo and sent with code 13372.
		SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId = spf.getString("SESSION_ID", "");

		List<ChatRoomInfo> delList = new ArrayList<ChatRoomInfo>();
		final int multiDel = 13371;
		final int singleDel = 13372;

		int resultNum = 0;
		boolean isSuper = false;

		if (info == null) {
			if (cListAdapter == null) return;
			List<ChatRoomInfo> chatRoomList = cListAdapter.getDelList();
			GRelationInfo gInfo = null;

			for (ChatRoomInfo cInfo : chatRoomList) {
				gInfo = relationMap.getGRelationInfo(cInfo.getFriendId());
				if (gInfo != null) {
					if (gInfo.getIsSuper() != 2) {
						delList.add(cInfo);
					} else {
						playotoSql.getExecuteChatRoom().deleteChatRoomInfo(cInfo.getFriendId(), 1);
					}
				} else {
					delList.add(cInfo);
				}
			}

			// When every checked room was handled locally, the list is reloaded and the host
			// notified at once, since no reply will do it.
			if (delList.size() > 0) {
				resultNum = multiDel;
			} else {
				refreshList();
				if (mainFragmentHandler != null) {
					mainFragmentHandler.sendEmptyMessage(802001);
					mainFragmentHandler.sendEmptyMessage(800015);
				}
			}
		} else {
			GRelationInfo gInfo = relationMap.getGRelationInfo(info.getFriendId());

			if (gInfo != null) {
				if (gInfo.getIsSuper() == 2) {
					isSuper = true;
				}
			}

			if (isSuper) {
				playotoSql.getExecuteChatRoom().deleteChatRoomInfo(info.getFriendId(), 1);
			} else {
				delList.add(info);
				resultNum = singleDel;
				delRoomInfo = info;
			}
		}

		// A request is sent only when rooms remain to leave on the server; otherwise the list is
		// reloaded from the database.
		if (!isSuper && delList.size() > 0) {
			String sendData = TalkNewMakePacket.make1337(sessionId, delList);

			HttpSendTask http1337 = new HttpSendTask(progressDlg, packetResultHandler, resultNum,
					false, "POST", getActivity(), 2, playotoSql);
			http1337.executeTask("http://api1.messenger.example:9080/message", "1337", "1337", sendData, sessionId);
		} else {
			refreshList();
		}
	}

	/**
	 *
	 * DB에서 리스트 다시 생성 (UI 스레드에 post)
	 */
	public void refreshList() {
		// Does nothing until both the database object and the adapter exist; the read and the view
		// updates run later as a message on uiHandler, not inside this call.
		if (playotoSql != null && cListAdapter != null) {
			if (cListAdapter.getImageLoader() == null) {
				cListAdapter.setImageLoader(userThumbLoader);
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					List<ChatRoomInfo> chatList = playotoSql.getExecuteChatRoom()
							.getChatRoomInfoAll();
					// The result is copied into cListItem so the adapter keeps the same list
					// instance.
					cListItem.clear();
					cListItem.addAll(chatList);
					cListAdapter.notifyDataSetChanged();

					if ((chatList == null) || (chatList.size() == 0)) {
						rlChatListNoBody.setVisibility(View.VISIBLE);
						llChatListBody.setVisibility(View.GONE);
					} else {
						rlChatListNoBody.setVisibility(View.GONE);
						llChatListBody.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 *
	 * DB에서 리스트 즉시 갱신 (리스트가 널이면 무시)
	 */
	public void refreshListDelay() {
		// Reads the database and updates the views on the calling thread, so it needs the adapter
		// and database object already set and must be called on the UI thread; a null result keeps
		// the current rows.
		if (cListAdapter.getImageLoader() == null) {
			cListAdapter.setImageLoader(userThumbLoader);
		}

		List<ChatRoomInfo> chatList = playotoSql.getExecuteChatRoom().getChatRoomInfoAll();

		if (chatList != null) {
			cListItem.clear();
			cListItem.addAll(chatList);

			cListAdapter.notifyDataSetChanged();

			if ((chatList == null) || (chatList.size() == 0)) {
				rlChatListNoBody.setVisibility(View.VISIBLE);
				llChatListBody.setVisibility(View.GONE);
			} else {
				rlChatListNoBody.setVisibility(View.GONE);
				llChatListBody.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 *
	 * ADAPTER - 삭제 모드 전환하기
	 */
	public boolean changeMode() {
		// Does nothing but show a toast when there are no rooms; otherwise it flips the adapter's
		// delete mode and returns true only when entering it, e.g. false when leaving, and false
		// with no rooms.
		boolean changeResult = false;
		if (cListItem.size() > 0) {
			if (cListAdapter != null) {
				// The delete bar is hidden first and shown again only when entering delete mode.
				llChatDelete.setVisibility(View.GONE);
				boolean isMode = cListAdapter.getIsDelMode();

				if (!isMode) {
					llChatDelete.setVisibility(View.VISIBLE);
					changeResult = true;
				}

				cListAdapter.setIsDelMode(!isMode);
				cListAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.chat_delete_no_chat),
					Toast.LENGTH_SHORT).show();
		}

		return changeResult;
	}

	/**
	 *
	 * 즐겨찾기 토스트 메세지 (1235 응답에서 사용)
	 *
	 * @param iFlag 추가 1, 삭제 2
	 */
	private void showFavToast(int iFlag) {
		// A new toast is inflated from its layout on each call and centred, lifted by the
		// common_55 dimension.
		Toast favStateToast = null;
		TextView tvFavState = null;

		if ((favStateToast == null) || (null == null)) {
			favStateToast = new Toast(getActivity());
			View v = this.getActivity().getLayoutInflater()
					.inflate(R.layout.toast_favorite_state, null);
			tvFavState = (TextView) v.findViewById(R.id.tv_toast_favorite_state);
			favStateToast.setView(v);
			favStateToast.setDuration(Toast.LENGTH_SHORT);
			favStateToast.setGravity(Gravity.CENTER, 0,
					-getResources().getDimensionPixelOffset(R.dimen.common_55));
		}

		String state = "";

		// 1 means added, any other value removed; groups get a fixed message, while friends get a
		// format string with receiverName wrapped in a coloured font tag that Html.fromHtml
		// renders.
		if (iFlag == 1) {
			if (isGroup == 1) state = getString(R.string.otog_favorite_added);
			else state = String.format(getString(R.string.otog_added_friend),
					String.format("<font color=\"#0081ff\">%s</font>", receiverName));

		} else {
			if (isGroup == 1) state = getString(R.string.otog_favorite_removed);
			else state = String.format(getString(R.string.friend_book_mark_cancel),
					String.format("<font color=\"#0081ff\">%s</font>", receiverName));

		}

		tvFavState.setText(Html.fromHtml(state));
		favStateToast.show();
	}

	/**
	 * Reads all chat rooms off the main thread and applies them on the main thread; each instance
	 * can run only once, so every reload creates a new task.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, Void> {
		private List<ChatRoomInfo> chatList = null;

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			// From Honeycomb on, plain execute runs tasks one at a time on a single background
			// thread; the thread pool lets loads run without queuing behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		// AsyncTask Background
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread; the result is kept in chatList for onPostExecute.
			chatList = playotoSql.getExecuteChatRoom().getChatRoomInfoAll();
			return null;
		}

		// AsyncTask UI
		@Override
		protected void onPostExecute(Void unused) {
			// Refills the shared list in place and shows the empty panel when no rooms were
			// returned.
			cListItem.clear();
			cListItem.addAll(chatList);

			if (cListAdapter != null) cListAdapter.notifyDataSetChanged();

			if (cListItem == null || cListItem.size() == 0) {
				rlChatListNoBody.setVisibility(View.VISIBLE);
				llChatListBody.setVisibility(View.GONE);
			} else {
				rlChatListNoBody.setVisibility(View.GONE);
				llChatListBody.setVisibility(View.VISIBLE);
			}
		}
	}

}
