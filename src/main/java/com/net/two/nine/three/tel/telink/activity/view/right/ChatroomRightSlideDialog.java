/*
 * Builds and drives the right-side slide menu of a chat room: a list of settings rows followed by
 * member rows, shown through a ListView whose adapter was handed the menuItems list. The owner
 * passes its collaborators to the constructor, sets the state flags, then calls one of the
 * setUserList overloads, which rebuilds every row from those flags, and finally calls
 * listNotifyDataSetChanged to redraw. Taps on settings rows go to a ChatRoomRightEventListener
 * with the toggled flag value. Taps on member rows open a profile dialog, and the per-row button
 * either reaches the listener or sends a 1210 add-friend request whose HTTP reply returns through
 * mHandler.
 */
package com.net.two.nine.three.tel.telink.activity.view.right;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.ChatroomRightMenuAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogMyProfile;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;

import java.util.ArrayList;
import java.util.List;

/**
 * 메시지 우측 메뉴
 */
public class ChatroomRightSlideDialog extends BaseRightSlideDialog {

	/**
	 * Used for string lookups, preferences, dialogs and as the context of the HTTP task.
	 */
	private Activity mActivity = null;

	private ListView lvGroupMenu = null;

	/**
	 * Only compared against CHAT_MENU_MODE_SINGLE; any other value adds the group-only rows (the
	 * name or group settings row, plus the hide row when isSuper is set).
	 */
	private int roomMode = TalkChatRoomActivity.CHAT_MENU_MODE_SINGLE;
	
	//메뉴 아이템
	private ArrayList<RightSlideItem> menuItems = new ArrayList<RightSlideItem>();

	/**
	 * Shared with the adapter and with both profile dialogs.
	 */
	private ImageLoader imageLoader = null;

	//List Adapter
	private ChatroomRightMenuAdapter rsmAdapter = null;

	//메뉴 클릭
	private ChatRoomRightEventListener menuEventListener = null;
	
	/**
	 * Toggle flags mirroring the room state; makeMenuData copies isAlarm, isFavorite and isHide
	 * into row toggles when it builds rows, and the click handler sends their negation to the
	 * listener, so the listener is expected to call the matching setter back with the new value.
	 */
	private boolean isAlarm = true;
	private boolean isBlock = false;

	/**
	 * When isDeleteRoom is true, the invite row and the chat settings row show a toast instead of
	 * calling the listener.
	 */
	private boolean isFavorite = false;
	private boolean isDeleteRoom = false;

	//슈퍼 룸인지 체크
	private boolean isSuper = false;

	//히든 여부
	private boolean isHide = false;

	//관계도 데이터
	private RelationMap relationMap = null;

	//국가 util
	private CountryUtil cUtil = null;

	//서비스
	private TalkService talkService = null;
	//디비
	private PlayOTOSQLiteExecute talkSql = null;
	//프로그레스
	private DialogProgress dialogProgress = null;
	//내정보 다이얼로그
	private DialogMyProfile myDlg = null;

	/**
	 * The collaborators are stored before initLayout runs, because the adapter built there takes
	 * imageLoader, relationMap and the onClick field; field initializers such as onClick have
	 * already run once super returns.
	 */
	public ChatroomRightSlideDialog(Activity activity, int chatroomMode, ChatRoomRightEventListener listener, ImageLoader loader, RelationMap relationMap
									, CountryUtil cUtil, TalkService service, PlayOTOSQLiteExecute sql, DialogProgress dp) {
		// The layout id goes to the base dialog, and initLayout later looks up the list view
		// inside it.
		super(activity, R.layout.dialog_chatroom_right_menu);
		mActivity = activity;
		roomMode = chatroomMode;
		this.menuEventListener = listener;
		this.imageLoader = loader;
		this.relationMap = relationMap;
		this.cUtil = cUtil;
		talkService = service;
		talkSql = sql;
		this.dialogProgress = dp;
		initLayout();
	}
	
	/** 친구 목록으로 맴버 목록 셋팅 */
	public void setUserList(ArrayList<FRelationInfo> userList) {
		// Friend-list variant: the group list is null, so member rows come from userList only when
		// isSuper is false; with isSuper true this list is ignored and only the member header is
		// added.
		makeMenuData(userList, null);
	}
	
	/** 그룹 멤버 받은 맴버 목록 셋팅 */
	public void setUserList(List<GUserRelationInfo> userList) {
		// Group variant: its list is read only when isSuper is true; otherwise makeMenuData reads
		// the null friend list, so only the invite row ends the menu.
		makeMenuData(null, userList);
	}
	
	/** 초대 요청 취소한 유저 제거 */
	public void removeInviteUser(String delUserId) {
		// Removes the first non-body row whose isInvite is false and whose auth id matches, then
		// drops the inviting header if it is left as the last row. Example: a list ending [...,
		// inviting header, userA] becomes [...] after removing userA. The adapter is not notified
		// here.
		if(menuItems != null && menuItems.size() > 0) {
			for(RightSlideItem item : menuItems) {
				if(!item.isBody && !item.isInvite && item.itemAuthId.equals(delUserId)) {
					// Removing during the for-each loop is tolerated only because the loop breaks
					// right after; iterating on would throw ConcurrentModificationException.
					menuItems.remove(item);
					if(menuItems.get(menuItems.size()-1).itemResId == R.drawable.blog_btn_like_n) {
						menuItems.remove(menuItems.size()-1);
					}
					break;
				}
			}
		}
	}

	/** 알람 셋팅 */
	public void setAlertBlock(boolean alertBlock) {
		// Stores the flag, finds the notification row by its icon id and sets its toggle to 1 or
		// 0; if no such row exists yet, only the flag changes and the next rebuild picks it up.
		isAlarm = alertBlock;
		if(menuItems != null && menuItems.size() > 0) {
			int i = 0;
			for(;i < menuItems.size(); i++) {
				if(menuItems.get(i).itemResId == R.drawable.settings_ico_notification_sound) {
					break;
				}
			}
			if(i < menuItems.size()) {
				RightSlideItem item = menuItems.get(i);
				if(isAlarm) item.itemToggle = 1;
				else item.itemToggle = 0;
			}
		}
	}
	
	/** 리스트 갱신 */
	public void listNotifyDataSetChanged() {
		// Needed after any setter or setUserList call, since none of them notify the adapter
		// themselves.
		if (rsmAdapter != null)
			rsmAdapter.notifyDataSetChanged();
	}
	
	/** 대화 차단 셋팅  */
	public void setBlock(boolean isB) {
		// Same pattern as setAlertBlock, keyed by the block icon.
		isBlock = isB;
		if(menuItems != null && menuItems.size() > 0) {
			int i = 0;
			for(;i < menuItems.size(); i++) {
				if(menuItems.get(i).itemResId == R.drawable.settings_ico_block) {
					break;
				}
			}
			if(i < menuItems.size()) {
				RightSlideItem item = menuItems.get(i);
				if(isBlock) item.itemToggle = 1;
				else item.itemToggle = 0;
			}
		}
	}

	/** 즐겨찾기 여부 */
	public void setFavorite(boolean isF) {
		// Same pattern as setAlertBlock, keyed by the favorites icon.
		isFavorite = isF;
		if(menuItems != null && menuItems.size() > 0) {
			int i = 0;
			for(;i < menuItems.size(); i++) {
				if(menuItems.get(i).itemResId == R.drawable.cm_ico_favorites_on) {
					break;
				}
			}
			if(i < menuItems.size()) {
				RightSlideItem item = menuItems.get(i);
				if(isFavorite) item.itemToggle = 1;
				else item.itemToggle = 0;
			}
		}
	}

	/** 슈퍼 룸 여부 */
	public void setSuper(boolean isS) {
		// Does not rebuild rows; call it before setUserList, because makeMenuData reads isSuper
		// for the hide row, the settings label and which member section to build, and the click
		// handler reads it for the name row and onLeaveChat.
		isSuper = isS;
	}

	/** 히든 여부 */
	public void setHide(boolean isH) {
		// Same pattern as setAlertBlock, keyed by the hide icon; that row exists only for super
		// rooms in non-single mode.
		isHide = isH;
		if(menuItems != null && menuItems.size() > 0) {
			int i = 0;
			for(;i < menuItems.size(); i++) {
				if(menuItems.get(i).itemResId == R.drawable.cm_ico_new_circle_hide) {
					break;
				}
			}
			if(i < menuItems.size()) {
				RightSlideItem item = menuItems.get(i);
				if(isHide) item.itemToggle = 1;
				else item.itemToggle = 0;
			}
		}
	}

	/**
	 * Read on each tap, so it takes effect without a rebuild.
	 */
	public void setIsDeleteRoom(boolean isDeleteRoom) {
		this.isDeleteRoom = isDeleteRoom;
	}
	
	/** initLayout */
	private void initLayout() {
		lvGroupMenu = (ListView) findViewById(R.id.lv_chatroom_right_group_menu);
		// menuItems is only cleared and refilled, never reassigned, so the list reference passed
		// here remains the one being edited.
		rsmAdapter = new ChatroomRightMenuAdapter(mContext, menuItems, imageLoader, relationMap, onClick);
		lvGroupMenu.setAdapter(rsmAdapter);
		// Row taps go to itemClickLister; the button inside a row goes to onClick through the
		// adapter.
		lvGroupMenu.setOnItemClickListener(itemClickLister);
	}

	public void refreshList(){
		if(rsmAdapter != null) {
			rsmAdapter.notifyDataSetChanged();
			// Also refreshes the image of the reused own-profile dialog when it is open, so a new
			// profile picture shows in both places.
			if(myDlg != null && myDlg.isShowing()) {
				myDlg.updateImage();
			}
		}
	}

	/** 그룹 멤버 항목 버튼 클릭 Listener  */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btn_cr_right_item_invite_cancel:
					// The button tag picks the action: no tag means edit group members, a String
					// tag is the auth id of an invitee whose invite is cancelled, and any other
					// tag is cast to FRelationInfo and sent as an add-friend request.
					if (v.getTag() == null) {
						if (menuEventListener != null) {
							menuEventListener.onGroupMemberEdit();
						}
					} else {
						if (v.getTag() instanceof String) {
							if (menuEventListener != null) {
								menuEventListener.onGroupUserInviteCancel((String) v.getTag());
							}
						} else {
							send1210Packet((FRelationInfo) v.getTag());
						}
					}
					break;
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so replies are handled on the looper of the thread
	 * that built this dialog; send1210Packet registers it with what code 1210.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1210: //http 응답
					Bundle b = (Bundle)msg.obj;

					// A reply without MSG_BODY_DATA is treated as a network failure.
					if(b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
						boolean isParse = parse.parse(bodyData);

						if(isParse) {
							// Success needs a positive retCode and a parsed relation: the friend
							// is saved locally, a toast is shown and rows are redrawn. Codes -507
							// and -532 each get their own message, and every other failure,
							// including a positive code with no relation, shows the network-check
							// message.
							if(parse.retCode > 0 && parse.fRelationInfo != null) {
								talkSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
								Toast.makeText(mActivity, mActivity.getString(R.string.cm_add_friend_msg), Toast.LENGTH_SHORT).show();
								if(rsmAdapter != null) {
									rsmAdapter.notifyDataSetChanged();
								}
							} else {
								//오류 팝업 띄움
								if(parse.retCode == -507) {
									LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.exception_id_not_exist), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
								} else if(parse.retCode == -532) {
									LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.exception_add_friend_fail), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
								} else {
									LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
								}
							}
						} else {
							// Parse failure also falls back to the network-check message.
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
					}
					break;
				default:
					break;
			}
		}
	};

	/** 친구 수정 or 삭제 리스너 **/
	private DialogFriendsProfile.OnFriendModify onModifyListener = new DialogFriendsProfile.OnFriendModify() {
		@Override
		public void onModify(boolean isModify) {
			// Only a confirmed change redraws the list, so names and images reflect the edited or
			// removed friend.
			if (isModify) {
				if (rsmAdapter != null) {
					rsmAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/** 1210 전송 */
	private void send1210Packet(FRelationInfo friendInfo) {
		// A null friend sends nothing.
		if (friendInfo != null) {
			// An empty session id is sent as-is when none is stored.
			String mySessionId = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE).getString("SESSION_ID", "");

			String data = TalkNewMakePacket.make1210(mySessionId, friendInfo.getAuthId());

			// The reply is delivered to mHandler with what 1210, and dialogProgress is handed to
			// the task.
			HttpSendTask http1205 = new HttpSendTask(dialogProgress, mHandler, 1210, false, "POST", mActivity, 2, talkSql);
			http1205.executeTask("http://api1.server.example:9080/message", "1210", "1210", data, mySessionId);
		}
	}

	/** 메뉴 아이템 클릭 */
	private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			
			// position indexes menuItems directly, so the adapter must show rows in the same order
			// as this list.
			if(menuItems != null && menuItems.size() > 0) {
				RightSlideItem item = menuItems.get(position);
				// Body rows, the invite row and the inviting header take the switch; member rows
				// take the profile branch below. The inviting header has no case, so tapping it
				// does nothing.
				if(item.isBody || item.itemResId == R.drawable.chats_ico_invite || item.itemResId == R.drawable.blog_btn_like_n) {
					switch(item.itemResId) {
						case R.drawable.settings_ico_notification_sound: //알람 차단
							if (menuEventListener != null) {
								menuEventListener.onAlarm(!isAlarm);
							}
							break;
						case R.drawable.settings_ico_block: //대화 차단
							if (menuEventListener != null) {
								menuEventListener.onBlockGroup(!isBlock);
							}
							break;
						case R.drawable.cm_ico_favorites_on: // 북 마크
							if (menuEventListener != null) {
								menuEventListener.onFavorite(!isFavorite);
							}
							break;
						case R.drawable.cm_ico_new_circle_hide: // 히든
							if (menuEventListener != null) {
								menuEventListener.onHide(!isHide);
							}
							break;
						case R.drawable.chats_ico_invite: //초대하기
							// A deleted room blocks inviting and room settings with a toast.
							if (isDeleteRoom) {
								Toast.makeText(mContext, mContext.getString(R.string.chatting_cmt_deleted_room), Toast.LENGTH_SHORT).show();
								break;
							}

							if (menuEventListener != null) {
								menuEventListener.onViewMember();
							}
							break;
						case R.drawable.settings_ico_chats_set: //채팅방 설정
							if (isDeleteRoom) {
								Toast.makeText(mContext, mContext.getString(R.string.chatting_cmt_deleted_room), Toast.LENGTH_SHORT).show();
								break;
							}

							if (menuEventListener != null) {
								menuEventListener.onSettingRoom();
							}
							break;
						case R.drawable.settings_ico_chats: //방 이름 변경
							if (menuEventListener != null) {
								// A super room uses this row for group info editing; other group
								// rooms use it to rename the chat.
								if (isSuper) {
									menuEventListener.onGroupInfoEdit();
								} else {
									menuEventListener.onChangeChatRoomName();
								}
							}
							break;
						case R.drawable.settings_ico_clear: //대화 전체삭제
							if (menuEventListener != null) {
								menuEventListener.onDeleteAllConversations();
							}
							break;
						case R.drawable.settings_ico_export_chat:
							if (menuEventListener != null) {
								menuEventListener.onExportConversations();
							}
							break;
						case R.drawable.settings_ico_leave: //채팅방 나가기
							if (menuEventListener != null) {
								// isSuper is passed so the listener can leave a super room
								// differently.
								menuEventListener.onLeaveChat(isSuper);
							}
							break;
						case R.drawable.settings_ico_report_message: // 신고 하기
							if (menuEventListener != null) {
								menuEventListener.onDeclareChat();
							}
							break;
						default:
							break;
					}
				} else {
					// Member rows are resolved through relationMap by auth id; an unknown or
					// deleted user only gets a toast.
					FRelationInfo fInfo = relationMap.getFRelationInfo(item.itemAuthId);
					if (fInfo != null && fInfo.getIsDelete() != 1) {
						SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
						// The own account is recognised by the stored user id and opens the
						// own-profile dialog instead of a friend profile.
						if (fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
							// A single own-profile dialog is kept so refreshList can update its
							// image; its data is reloaded on every tap.
							if (myDlg == null) {
								myDlg = new DialogMyProfile(mActivity);
							}

							myDlg.setProfileData(mActivity, talkService, talkSql, imageLoader);
							myDlg.show();
						} else {
							// Friend dialogs are created per tap and report edits through
							// onModifyListener.
							DialogFriendsProfile friendDlg = new DialogFriendsProfile(mContext);
							friendDlg.setProfileData(mActivity, fInfo, cUtil, talkService, talkSql, imageLoader, dialogProgress, onModifyListener, relationMap);
							friendDlg.show();
						}
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.not_available_user), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/** 맴버 그룹 or 그룹 데이터 셋팅 */
	private void makeMenuData(ArrayList<FRelationInfo> fList, List<GUserRelationInfo> guList) {
		// Rebuilds every row from the current flags. Example: single mode, not super, three
		// friends gives 11 rows: notification, favorites, chat settings, export, clear, report,
		// leave, invite, then the three friends. A super group with two members and one invitee
		// gives 14: notification, favorites, hide, group menu, chat settings, export, clear,
		// report, leave, member header, two members, inviting header, invitee.
		menuItems.clear();
		RightSlideItem item = new RightSlideItem();
		item.isBody = true;
		item.itemResId = R.drawable.settings_ico_notification_sound;
		item.itemName = mContext.getString(R.string.cm_title_noti);
		item.itemSwith = null;
		item.itemcount = -1;
		// Toggle convention used by every row here: 1 on, 0 off, -1 no switch.
		if(isAlarm) item.itemToggle = 1;
		else item.itemToggle = 0;
		item.isArrow = false;
		
		menuItems.add(item);

		item = new RightSlideItem();
		item.isBody = true;
		item.itemResId = R.drawable.cm_ico_favorites_on;
		item.itemName = mContext.getString(R.string.cm_book_mark);
		item.itemSwith = null;
		item.itemcount = -1;

		if(isFavorite) item.itemToggle = 1;
		else item.itemToggle = 0;

		item.isArrow = false;

		menuItems.add(item);

		// The hide row needs both group mode and a super room.
		if (roomMode != TalkChatRoomActivity.CHAT_MENU_MODE_SINGLE) {
			if (isSuper) {
				item = new RightSlideItem();
				item.isBody = true;
				item.itemResId = R.drawable.cm_ico_new_circle_hide;
				item.itemName = mContext.getString(R.string.s_group_hide_202);
				item.itemSwith = null;
				item.itemcount = -1;

				if (isHide) {
					item.itemToggle = 1;
				} else {
					item.itemToggle = 0;
				}

				item.isArrow = false;
				menuItems.add(item);
			}
		}

		if (roomMode != TalkChatRoomActivity.CHAT_MENU_MODE_SINGLE) {
			item = new RightSlideItem();
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_chats;
			// Same icon for both labels, so the click handler tells them apart only by isSuper.
			if (isSuper) {
				item.itemName = mContext.getString(R.string.cm_settup_group_menu);
			} else {
				item.itemName = mContext.getString(R.string.chat_edit_name);
			}
			item.itemSwith = null;
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = true;
			menuItems.add(item);
		}

		RightSlideItem item1 = new RightSlideItem();
		item1.isBody = true;
		item1.itemResId = R.drawable.settings_ico_chats_set;
		item1.itemName = mContext.getString(R.string.cm_chatroom_setting);
		item1.itemSwith = null;
		item1.itemcount = -1;
		item1.itemToggle = -1;
		item1.isArrow = true;
		menuItems.add(item1);

		RightSlideItem item2 = new RightSlideItem();
		item2.isBody = true;
		item2.itemResId = R.drawable.settings_ico_export_chat;
		item2.itemName = mContext.getString(R.string.cm_chatting_history_export);
		item2.itemSwith = null;
		item2.itemcount = -1;
		item2.itemToggle = -1;
		item2.isArrow = false;
		menuItems.add(item2);

		RightSlideItem item3 = new RightSlideItem();
		item3.isBody = true;
		item3.itemResId = R.drawable.settings_ico_clear;
		item3.itemName = mContext.getString(R.string.cm_chatting_history_clear_all);
		item3.itemSwith = null;
		item3.itemcount = -1;
		item3.itemToggle = -1;
		item3.isArrow = false;
		menuItems.add(item3);

		// the report row the click handler and onDeclareChat wait for
		RightSlideItem itemReport = new RightSlideItem();
		itemReport.isBody = true;
		itemReport.itemResId = R.drawable.settings_ico_report_message;
		itemReport.itemName = mContext.getString(R.string.btn_report_chat);
		itemReport.itemSwith = null;
		itemReport.itemcount = -1;
		itemReport.itemToggle = -1;
		itemReport.isArrow = true;
		menuItems.add(itemReport);

		RightSlideItem item4 = new RightSlideItem();
		item4.isBody = true;
		item4.itemResId = R.drawable.settings_ico_leave;
		item4.itemName = mContext.getString(R.string.cm_chatting_room_leave);
		item4.itemSwith = null;
		item4.itemcount = -1;
		item4.itemToggle = -1;
		item4.isArrow = false;
		menuItems.add(item4);

		// Super rooms list group members from guList under a header; other rooms get the invite
		// row and the friend list.
		if (isSuper) {
			//방 멤버
			RightSlideItem item5 = new RightSlideItem();
			item5.isBody = false;
			item5.itemResId = R.drawable.blog_btn_like_p;
			item5.itemName = "[ " + mContext.getString(R.string.profile_layer_cmt_group_member) + " ]";
			item5.itemSwith = null;
			item5.itemcount = -1;
			item5.itemToggle = -1;
			item5.isArrow = false;

			menuItems.add(item5);

			if(guList != null) {
				ArrayList<RightSlideItem> memberList = new ArrayList<RightSlideItem>();
				ArrayList<RightSlideItem> inviteList = new ArrayList<RightSlideItem>();
				SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
				String myId = spf.getString("USER_ID_TELINK2", "");
				// The own id is read once before the loop and used to place the own member first.
				for(GUserRelationInfo info : guList) {
					RightSlideItem item6 = new RightSlideItem();
					item6.isBody = false;
					item6.itemName = info.getSaveName();
					item6.itemAuthId = info.getAuthId();
					// itemResId is set to 1 only for a non-deleted member whose image checksum is
					// neither empty nor "0"; otherwise it keeps its default.
					if(info.getIsDelete() != 1) {
						if(!TextUtils.isEmpty(info.getImgCheckSum()) && !"0".equals(info.getImgCheckSum())) {
							item6.itemResId = 1;
						}
					}

					// isInvite 2 marks joined members, with the own account moved to the front; 1
					// marks pending invitees; rows with any other value are dropped.
					if(info.getIsInvite() == 2) {
						if(myId.equals(info.getAuthId())) {
							memberList.add(0, item6);
						} else {
							memberList.add(item6);
						}
					} else if(info.getIsInvite() == 1) {
						item6.isInvite = false;
						inviteList.add(item6);
					}

				}
				menuItems.addAll(memberList);

				// The inviting header is added only when invitees exist, and removeInviteUser
				// drops it again once it becomes the last row.
				if(inviteList.size() > 0) {
					item = new RightSlideItem();
					item.isBody = false;
					item.itemResId = R.drawable.blog_btn_like_n;
					item.itemName = "[ " + mContext.getString(R.string.group_list_inviting) + " ]";
					item.itemSwith = null;
					item.itemcount = -1;
					item.itemToggle = -1;
					item.isArrow = false;

					menuItems.add(item);

					menuItems.addAll(inviteList);
				}
			}
		} else {
			RightSlideItem item5 = new RightSlideItem();
			item5.isBody = false;
			// Its icon id lets the click handler route this non-body row into the switch, where it
			// opens member viewing.
			item5.itemResId = R.drawable.chats_ico_invite;
			item5.itemName = mContext.getString(R.string.cm_invite_friends);
			item5.itemSwith = null;
			item5.itemcount = -1;
			item5.itemToggle = -1;
			item5.isArrow = true;

			menuItems.add(item5);
			
			if(fList != null) {
				for(FRelationInfo info : fList) {
					RightSlideItem item6 = new RightSlideItem();
					item6.isBody = false;
					item6.itemName = info.getSaveName();
					item6.itemAuthId = info.getAuthId();
					// Same image rule as the group branch: resource id 1 only for a non-deleted
					// friend with a checksum that is neither empty nor "0".
					if(info.getIsDelete() != 1) {
						if(!TextUtils.isEmpty(info.getImgCheckSum()) && !"0".equals(info.getImgCheckSum())) {
							item6.itemResId = 1;
						}
					}
					menuItems.add(item6);
				}
			}
		}
	}
	
	/**
	 * Callbacks raised by this menu; the boolean-taking toggle callbacks receive the requested new
	 * state, that is the negation of the current flag.
	 */
	public interface ChatRoomRightEventListener {
		public abstract void onChangeChatRoomName();
		public abstract void onSettingRoom();
		public abstract void onViewMember();
		public abstract void onGroupMemberEdit();
		public abstract void onGroupUserInviteCancel(String authid);
		public abstract void onAlarm(boolean isAlarm);
		public abstract void onBlockGroup(boolean isBlock);
		public abstract void onDeleteAllConversations();
		public abstract void onDeclareChat();
		public abstract void onLeaveChat(boolean isSuper);
		public abstract void onFavorite(boolean isFavorite);
		public abstract void onHide(boolean isHide);
		public abstract void onGroupInfoEdit();
		public abstract void onExportConversations();
	}
}
