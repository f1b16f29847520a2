package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateGroup;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateSingle;
import com.net.two.nine.three.tel.telink.dialog.DialogMultiSend;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity {
	private FRelationInfo chatfriendsInfo;
	private LinearLayout llBase;
	// 채팅 블럭용
	private View vHeaderAddBlock; // 리스트의 맨 위에 추가할 뷰객체
	private ARIACipher cipher;
	private boolean isRetry;

	private boolean isSyncMessage; // 대량의 메시지를 가져올때 필요
	private boolean isScrollListener;
	private boolean isGlobalUnReadAudioReflush;
	private String subCtr;
	private Vibrator vibrator;
	private ListView lvChatRoom; // 채팅 메시지 리스트뷰
	private View headerView;
	private DialogMessageStateSingle singleMsgStateDialog;
	private DialogMessageStateGroup groupMsgStateDialog;
	private DialogMultiSend multiSendDialog; // 멀티 미디어 선택시 보여지는 메뉴창
	private int chatUserMode;
	private String receiverId; // 방 번호 or 친구 닉네임
	private ArrayList<FRelationInfo> chatMemList;

	private int isGroup;
	private int isDelete;
	private boolean isFirstAddView;
	private MessageListAdapter messageListAdapter; // 채팅창 어댑터
	private ArrayList<MsgInfo> messageList; // 채팅 메시지를 담아둘 어레이 리스트
	private Map<String, MsgInfo> messageMap; // 채팅 미디어 중복 방지용
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps; // MsgInfo or CommnadInfo
	private List<MsgInfo> activityResultSendMap; // 액티비티에서 결과값을 호출했을때 보여지는 맵
	private boolean isSocketClose;
	private String chatTitle;
	private boolean isAutoPlay;
	private List<MsgInfo> audioList;
	private OTOAudioManager audioManager;
	private Emoticon emoticonView;
	private ImageView ivEmoticon;
	private RelativeLayout rlTextSend;
	private LinearLayout llModeText;
	private LinearLayout llActionEmoticon;
	private ExEditText etTxtMsg;

	private DialogEmoticon dialogEmoticon;
	private boolean isPositionLast;
	private String strActionEmoticonId;
	private MessageStateUtil messageStateUtil;
	private int otherRoomCount;

	private ChatRoomInfo chatRoomInfo;
	private TextView txTitle;
	private TextView txMemCount;
	private TextView tvOtherCnt;
	private LinearLayout llLeft;
	private LinearLayout llRight0;
	private LinearLayout llRight1;
	private LinearLayout llRight2;
	private BaseFragmentActivity.PushListener pushListener;
	private BaseFragmentActivity.BindListener bindListener;
	private MsgInfo curBarInfo;
	private View.OnClickListener titleBtnClick;
	private boolean isAliveActivity;
	private Emoticon.OnEmoticonSelect onEmoticonSelect;
	private DialogEmoticon.OnEmoticonBackPressListener onEmoticonBackPressListener;

	public AudioTrack.OnPlaybackPositionUpdateListener oppuListener;
	private AudioRecorder.OnAudioRecordListener onAudioRecordListener;

	protected BroadcastReceiver homeKeyPressReceiver;
	private BroadcastReceiver screenChangedReceiver;
	private Handler mHandler;
	private ChatDisconnectMsgSocket chatDisconnectMsgSocket;
	private ChatDisconnectMsgSocket.ChatDisconnectMsgListener chatDisconnectMsgListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// savedInstance 가 있다면 해당 값을 복구
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		}
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chatroom_center);
		CalviviaTalkApplication application = (CalviviaTalkApplication)getApplication();
		chatDisconnectMsgSocket = application.getChatDisconnectMsgSocket();
		setTitleBar("");
		setPushListener(pushListener);
		try {
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// If building the cipher throws, cipher stays null and message loading goes ahead with
			// it.
			cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
		} catch (Exception e) {
		}
		CountryItem cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getSubCtr(TalkChatRoomActivity.this));
		// When the subscriber country is not found in the table, subCtr becomes an empty string
		// rather than null.
		subCtr = cItem == null ? "" : cItem.strUniqueId;

		initUtil(); // 유틸 클래스 초기화
		if (savedInstanceState == null) {
			initIntent(); // 인텐트 변환 처리
		} else {
			messageStateUtil.init(relationMap, playotoSql);
		}
		initView(); // 뷰 초기화
		processIntent(); // 인텐트 값을 이용한 처리

		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAliveActivity = true;
		chatDisconnectMsgSocket.setChatDisconnectMsgListener(chatDisconnectMsgListener);
		isSocketClose = false;
		if (audioManager == null) {
			audioManager = new OTOAudioManager();
		}
		audioManager.init(TalkChatRoomActivity.this, null, false);
		audioManager.setUpdateListener(oppuListener, null);
		audioManager.setOnAudioRecordListener(onAudioRecordListener);

		// While the resume lock is active the service is not bound and the room, wallpaper,
		// messages and title are not reloaded. Receivers, language and the draft are still set up.
		if (!isResumeLockActivity) {
			super.setBindListener(bindListener);
			bindTalkService();

			if(receiverId != null){
				chatRoomInfo = null;
				// The room info is read again on every resume so that changes made while paused,
				// such as deletion or renaming, are picked up.
				chatRoomInfo = playotoSql.getExecuteChatRoom().searchChatRoomInfo(receiverId, isGroup);
			}

			settingWallPaper(chatRoomInfo);
			getFistDataLoad();
			getTitileLoad();
		}

		//Home 버튼
		IntentFilter homefilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Receivers registered here are unregistered in onPause, so every resume must pair with a
		// pause.
		registerReceiver(homeKeyPressReceiver, homefilter);

		// 가로 세로 체인지
		IntentFilter orientFilter = new IntentFilter();
		orientFilter.addAction("CONFIGURATION_CHANGE_ON_SCREEN");
		registerReceiver(screenChangedReceiver, orientFilter);

		//app Lang 셋팅
		setAppLanguage();
		if (bigImageLoader != null) {
			bigImageLoader.resume();
		}

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// The draft key is built the same way in onPause: "S" when isGroup is 2, otherwise "G",
		// plus receiverId, for example CHAT_LAST_MESSAGE_S_abc. Both sides must use the same
		// format or drafts will not be restored.
		String key = String.format("%s_%s_%s", "CHAT_LAST_MESSAGE", isGroup == 2 ? "S" : "G", receiverId);
		String lastMsg = spf.getString(key, "");
		Spannable sp = StringUtil.getImoticonSpannable(TalkChatRoomActivity.this, lastMsg, emoticonResource);
		if (sp != null) {
			etTxtMsg.setText(sp);
		} else {
			etTxtMsg.setText(lastMsg);
		}

		refreshRightMenu();
	}

	private void getFistDataLoad() {

		final List<MsgInfo> sendFailList = new ArrayList<MsgInfo>(); // 보내기 실패한 리스트
		List<MsgInfo> msgList = null;
		boolean isBefore = false; // 이전 메시지인지 이후 메시지인지
		// isSyncMessage stays true and the scroll listener is detached for the whole bulk load, so
		// scrolling cannot start a second page load while rows are being added.
		isSyncMessage = true;
		isScrollListener = false;
		lvChatRoom.setOnScrollListener(null);

		// An empty list or pending results from another activity should land at the bottom, so the
		// list is forced to keep scrolling to the newest row.
		if (messageList.size() == 0 || activityResultSendMap.size() > 0) {
			lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		if (receiverId != null) {
			isGlobalUnReadAudioReflush = true;
			long queryTime; // 메시지를 가져오우기 위한 기준 시간
			if (messageList.size() > 0) {
				MsgInfo info = messageList.get(messageList.size() - 1);
				isBefore = false;
				queryTime = info.getMsgTime();
			} else {
				isBefore = true;
				queryTime = -1;
			}
			msgList = playotoSql.getExecuteMsg().getMessageItems(receiverId, isGroup, queryTime, isBefore, 50,
					cipher, TalkChatRoomActivity.this);
			// With no loaded messages (queryTime -1) the query pages backwards, so each item is
			// inserted at index 0; when messages exist, only newer ones after the last message's
			// time are fetched and appended at -1.
			if (isBefore) { // 이전 메시지라면 역순으로 add 한다
				int k;
				for (k = 0; k < msgList.size(); k++) {
					MsgInfo messageInfo = msgList.get(k);
					if (!sendingCheckaddMessageFindFriend(0, messageInfo, true, false)) {
						sendFailList.add(messageInfo);
					}
				}
				for (k = sendFailList.size() - 1; k >= 0; k--) {
					MsgInfo messageInfo = sendFailList.get(k);
					sendingFailaddMessageFindFriend(0, messageInfo, true, false);
				}
			} else {
				for (int k = msgList.size() - 1; k >= 0; k--) {
					MsgInfo messageInfo = msgList.get(k);
					if (!sendingCheckaddMessageFindFriend(-1, messageInfo, false, false)) {
						sendFailList.add(messageInfo);
					}
				}
			}
		}

		// 페이크 메시지 확인
		int size = activityResultSendMap.size();
		for (int k = 0; k < size; k++) {
			MsgInfo msgInfo = activityResultSendMap.get(k);
			commitMessageDisplay(msgInfo);
		}

		// Fewer than 50 rows from a backward load means the oldest message has been reached, so
		// the header used to load older pages is removed. msgList is non-null here because
		// isBefore is only set inside the receiverId branch.
		if (isBefore && msgList.size() < 50) {
			if (lvChatRoom.getHeaderViewsCount() > 0) {
				lvChatRoom.removeHeaderView(headerView);
			}
		}

		if (receiverId != null) {
			if (isPositionLast) {
				// msgList is dereferenced here, which relies on receiverId being non-null, as
				// checked above.
				unsyncMessageListNotifyDataSetChanged(messageList.size() + msgList.size(), false);
			} else {
				unsyncMessageListNotifyDataSetChanged(-1, false);
			}
		}

		isRetry = false;

		mHandler.sendEmptyMessage(800025);
		isSyncMessage = false;
		chatDisconnectMsgSocket.sendMediaStart(); // 미디어메시지 보내기
		// Pending results are displayed once per load and then dropped, so the next resume does
		// not show them again.
		activityResultSendMap.clear();
	}


	private void getTitileLoad() {
		// 텍스트 사이즈 초기화 및 대화제목과 카운팅 설정
		SharedPreferences spfs = getSharedPreferences("TALK", MODE_PRIVATE);
		if (messageListAdapter != null) {
			messageListAdapter.setTextSize(spfs.getInt("FONT_SIZE", 1));
		}

		if (receiverId != null) { // 방번호 유무
			if (isGroup == 1) {
				if (lvChatRoom.getHeaderViewsCount() > 0) {
					vHeaderAddBlock.setVisibility(View.GONE);
				}
				GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
				if (gRelationInfo != null && gRelationInfo.getIsDelete() == 1) {
					isDelete = 1;
				}
				// 방이 삭제됬을때 예외 처리
				if (gRelationInfo != null) {
					if (gRelationInfo.getIsDelete() == 1) {
						closeRightMenu();
						// The alert is shown only for a deleted group whose isSuper is 2. A group
						// missing from relationMap falls back to the chat room's delete flag
						// instead.
						if (gRelationInfo.getIsSuper() == 2) {
							LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.group_delete_alert), getString(R.string.cm_ok_btn), null, false, null, null);
						}
					}
				} else if (chatRoomInfo != null && chatRoomInfo.getIsDelete() == 1) {
					LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.group_delete_alert), getString(R.string.cm_ok_btn), null, false, null, null);
				}

				if (gRelationInfo != null) {
					if (gRelationInfo.getIsDelete() == 1) {
						chatTitle = getString(R.string.cm_unknown);
					} else {
						chatTitle = getGroupRoomName(gRelationInfo, false);
					}
				} else {
					chatTitle = "Chat";
				}
			} else { // is Not Group
				if (playotoSql != null) {
					FRelationInfo fRelationInfo = relationMap.getFRelationInfo(receiverId);
					chatfriendsInfo = fRelationInfo;
					if ((fRelationInfo != null) && (fRelationInfo.getIsDelete() == 1)) {
						isDelete = 1;
					}
					if (fRelationInfo != null) {
						ChatRoomInfo info;
						if (chatRoomInfo != null) {
							info = chatRoomInfo;
						} else {
							info = playotoSql.getExecuteChatRoom().searchChatRoomInfo(receiverId, isGroup);
							chatRoomInfo = info;
						}
						if (info == null || TextUtils.isEmpty(info.getRoomName())) {
							chatTitle = fRelationInfo.getSaveName();
						} else {
							chatTitle = info.getRoomName();
						}
						if (fRelationInfo.getRelationState() != 3 && fRelationInfo.getIsBlock() != 1) {
							// On the first view pass the block header is shown only when isDelete
							// is 2; later passes first reset it to hidden with the right button
							// shown. Friends with relation state 3 or blocked friends never see
							// it.
							if (isFirstAddView) {
								isFirstAddView = false;
								if (isDelete == 2) {
									vHeaderAddBlock.setVisibility(View.VISIBLE);
									llRight0.setVisibility(View.GONE);
								}
							} else {
								vHeaderAddBlock.setVisibility(View.GONE);
								llRight0.setVisibility(View.VISIBLE);
								if (isDelete == 2) {
									vHeaderAddBlock.setVisibility(View.VISIBLE);
									llRight0.setVisibility(View.GONE);
								}
							}
						} else {
							vHeaderAddBlock.setVisibility(View.GONE);
							llRight0.setVisibility(View.VISIBLE);
						}
					} else {
						chatTitle = "Chat";
					}
				}
			}

		} else {
			vHeaderAddBlock.setVisibility(View.GONE);
			chatTitle = getGroupRoomName(null, false);
			// Without a receiverId the room is treated as a new chat, and the mode value 330330 is
			// also used whenever chatUserMode is still -1.
			chatUserMode = 330330;
		}
		setTitleMessage(chatTitle, true);
		// isDelete is reset to 2 after the title is built and then taken from chatRoomInfo. The
		// values 1 and 2 set during the title pass affect only the block header for that pass.
		isDelete = 2;
		if (chatRoomInfo != null) {
			isDelete = chatRoomInfo.getIsDelete();
		}
		if (messageListAdapter != null) {
			messageListAdapter.setEmoticonResource(emoticonResource);
		}
		if (emoticonResource != null) {
			emoticonView.setEmoticonResource(emoticonResource);
		}
		if (dialogEmoticon != null) {
			dialogEmoticon.setEmoticonResource(emoticonResource);
		}
		if (chatUserMode == -1) {
			chatUserMode = 330330;
		}
		// 다른 채팅방 메시지 카운트 get
		if (playotoSql != null) {
			otherRoomCount = playotoSql.getExecuteChatRoom().receiveMessageCount(receiverId, isGroup);
		}
		sattleLiteInitView();// 전면 스킨 관련 View 셋팅
		updateDeleteChatRoom(true);
		setOtherMsgCount(true);
		if (dialogEmoticon == null) {
			dialogEmoticon = new DialogEmoticon(TalkChatRoomActivity.this, onEmoticonSelect, onEmoticonBackPressListener,
					emoticonResource, playotoSql);
		}

		if (isGroup == 1) {
			messageStateUtil.updateGroupUserMap();
			asyncMessageListNotifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAliveActivity = false;
		NotiUtil.resetBadgeCount(TalkChatRoomActivity.this, playotoSql, globalSql);//현재 Activity의 Badge Count 초기화
		// homekey 를위하여 reciver 끝맺음
		if (screenChangedReceiver != null) {
			unregisterReceiver(screenChangedReceiver);
		}
		if (homeKeyPressReceiver != null) {
			unregisterReceiver(homeKeyPressReceiver);
		}
		isSocketClose = true;
		if (audioManager != null) {
			audioManager.release();
		}
		// The emoticon dialog is cancelled here and again later in this method; the later check
		// only has an effect if it was shown again in between.
		if (dialogEmoticon != null && dialogEmoticon.isShowing()) {
			dialogEmoticon.cancel();
		}
		ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);

		if (llActionEmoticon.getVisibility() == View.VISIBLE) {
			llActionEmoticon.setVisibility(View.GONE);
			strActionEmoticonId = "";
			setSendAvailable(etTxtMsg.getText().toString().length());
		}

		// Pending 800025 messages are dropped so that no handler callback updates the list after
		// the activity has paused.
		mHandler.removeMessages(800025);
		if (messageListAdapter != null) {
			playResourceRelease(messageListAdapter.getPlayMessageInfo());
		}
		// Leaving the room detaches the delay listener, clears the in-room flag and closes the
		// chat socket before unbinding, so incoming messages are no longer routed to this screen.
		if (talkService != null) {
			talkService.delayMessage.setOnDelayMessageListener(null);
			talkService.setIsInChatRoom(false);
			talkService.disconnectChatSocket();
			unBindTalkService();
		}

		if (audioList.size() > 0) {
			stopAutoPlayAnimation();
			isAutoPlay = false;
		}

		if ((etTxtMsg.getText().toString().trim().length() == 0) && (rlTextSend.getVisibility() == View.VISIBLE)) {
			llModeText.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			inputMethodManagerHide();
		}
		if (singleMsgStateDialog != null && singleMsgStateDialog.isShowing()) {
			singleMsgStateDialog.cancel();
		}
		if (groupMsgStateDialog != null && groupMsgStateDialog.isShowing()) {
			groupMsgStateDialog.cancel();
		}
		if (multiSendDialog != null && multiSendDialog.isShowing()) {
			multiSendDialog.stopDialog();
			checkImageScanning();
		}
		if (dialogEmoticon != null && dialogEmoticon.isShowing()) {
			dialogEmoticon.cancel();
		}
		if (emoticonView.getVisibility() == View.VISIBLE) {
			emoticonView.setVisibility(View.GONE);
			emoticonView.emoticonHide();
		}
		curBarInfo = null;
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String key = String.format("%s_%s_%s", "CHAT_LAST_MESSAGE", isGroup == 2 ? "S" : "G", receiverId);
		// commit() writes synchronously, so the draft is saved before the activity can be killed
		// after pausing.
		spf.edit().putString(key, etTxtMsg.getText().toString()).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (messageList != null) {
			messageList.clear();
		}
		if (messageMap != null) {
			messageMap.clear();
		}
		if (llBase != null) {
			llBase.setOnClickListener(null);
			llBase.setClickable(false);
		}

	}



	/**
	 * 전송중인 메시지가 있다면
	 */
	private boolean sendingCheckaddMessageFindFriend(int index, MsgInfo messageInfo, boolean isBefore,
													 boolean isDeleteUpdate) {
		boolean isShow;
		// An id starting with "-" marks a message not yet confirmed by the server. While
		// chatDisconnectMsgSocket is present it is not shown here and false is returned, so the
		// caller can re-add it through sendingFailaddMessageFindFriend.
		if (messageInfo.getMsgId().startsWith("-")) {
			if (chatDisconnectMsgSocket != null) {
				isShow = false;
			} else {
				addMessageFindFriend(index, messageInfo, isBefore, isDeleteUpdate);
				isShow = true;
			}
		} else {
			addMessageFindFriend(index, messageInfo, isBefore, isDeleteUpdate);
			isShow = true;
		}
		return isShow;
	}

	private void sendingFailaddMessageFindFriend(int index, MsgInfo messageInfo, boolean isBefore,
												 boolean isDeleteUpdate) {
		// A pending message found among the socket's media uploads takes over that upload's
		// progress, max and content and is flagged as uploading rather than sending. Otherwise, if
		// the socket still holds its packet, it is marked sending and mapped by packetSeq so the
		// reply can be matched. Either way it is then appended at the end (index -1) instead of
		// the requested index.
		if (messageInfo.getMsgId().startsWith("-")) {
			if (chatDisconnectMsgSocket != null) {
				// 미디어메시지 확인
				MsgInfo msgInfo = chatDisconnectMsgSocket.searchSendMedia(messageInfo.getCheckMsgId());
				if (msgInfo != null) {
					messageInfo.setUploadProgress(msgInfo.getUploadProgress());
					messageInfo.setUploadMax(msgInfo.getUploadMax());
					messageInfo.setMsgContent(msgInfo.getMsgContent());
					messageInfo.setSending(false);
					messageInfo.setUpload(true);
					index = -1;
				} else {
					// 명령에 대한 전송 실패 확인
					int packetSeq = chatDisconnectMsgSocket.searchSendMsg(messageInfo.getCheckMsgId());
					// searchSendMsg returns -1 when no queued packet matches; such a message is
					// added without an entry in sendMsgMaps.
					if (packetSeq != -1) {
						messageInfo.setSending(true);
						sendMsgMaps.put(packetSeq, messageInfo);
					}
					index = -1;
				}
			}
		}
		addMessageFindFriend(index, messageInfo, isBefore, isDeleteUpdate);
	}

	/**
	 * 채팅방 메시지 카운트 설정
	 */
	private void setOtherMsgCount(boolean isHandler) {
		// isHandler means the caller is already on the UI thread. Otherwise the text update is
		// posted so views are only touched from the main thread.
		if (isHandler) { // ui스레드 사용시
			tvOtherCnt.setText(otherRoomCount > 0 ? String.format("(%d)", otherRoomCount) : "");
		} else { // ui스레드 아닐시
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tvOtherCnt.setText(otherRoomCount > 0 ? String.format("(%d)", otherRoomCount) : "");
				}
			});
		}
	}

	private void setTitleBar(String title) {
		// setFeatureInt needs the FEATURE_CUSTOM_TITLE request made in onCreate before
		// setContentView, so this must run after that call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_chatroom);

		txTitle = (TextView) findViewById(R.id.tv_cm_title_bar_title);
		txMemCount = (TextView) findViewById(R.id.tv_cm_title_bar_mem_count);
		tvOtherCnt = (TextView) findViewById(R.id.tv_cm_title_bar_other_count);
		llLeft = (LinearLayout) findViewById(R.id.ll_cm_title_bar_left);
		llRight0 = (LinearLayout) findViewById(R.id.ll_cm_title_bar_right_0);
		llRight1 = (LinearLayout) findViewById(R.id.ll_cm_title_bar_right_1);
		llRight2 = (LinearLayout) findViewById(R.id.ll_cm_title_bar_right_2);

		llRight0.setVisibility(View.GONE);
		llRight1.setVisibility(View.GONE);
		txTitle.setText(title);
		llLeft.setOnClickListener(titleBtnClick);
		llRight0.setOnClickListener(titleBtnClick);
		llRight1.setOnClickListener(titleBtnClick);
		llRight2.setOnClickListener(titleBtnClick);
		txTitle.setOnClickListener(null);
	}

	private void setTitleMessage(final String title, boolean isHandler) {
		if (isHandler) { // ui스레드 사용시
			txTitle.setText(title);
			txTitle.setOnClickListener(titleBtnClick);
			txMemCount.setText("");
			if (isGroup == 1) {
				GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);
				if ((groupInfo != null) && (groupInfo.getIsSuper() == 2)) {
					// For super groups the count comes from the group's user list; otherwise it
					// comes from chatMemList, and an empty list leaves the count blank.
					txMemCount.setText("(" + groupInfo.getSuperGroupInUsers().size() + ")");
				} else if (chatMemList.size() > 0) {
					txMemCount.setText("(" + chatMemList.size() + ")");
				}
			}
		} else { // ui스레드 아닐시
			txTitle.post(new Runnable() {
				@Override
				public void run() {
					txTitle.setText(title);
					txTitle.setOnClickListener(titleBtnClick);
					txMemCount.setText("");
					if (isGroup == 1) {
						GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);
						if ((groupInfo != null) && (groupInfo.getIsSuper() == 2)) {
							txMemCount.setText("(" + groupInfo.getSuperGroupInUsers().size() + ")");
						} else if (chatMemList.size() > 0) {
							txMemCount.setText("(" + chatMemList.size() + ")");
						}
					}
				}
			});
		}
	}

}
