package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 채팅방 액티비티<br>
 * 채팅방의 표시, 필요 정보 전달 등을 담당한다.
 *
 */
public class TalkChatRoomActivity extends BaseFragmentActivity
{

	private Handler mHandler;

	private boolean isStartVoiceMode;

	private Map<String, MsgInfo> messageMap;
	private Map<String, MsgInfo> displayMediaMsgMap;
	private Map<String, MsgInfo> displayMsgMap;

	private Map<String, FRelationInfo> senderMap;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;

	private MessageListAdapter messageListAdapter;

	private ArrayList<MsgInfo> messageList;
	private ArrayList<MsgInfo> syncMessageList;
	private ArrayList<FRelationInfo> chatMemList;
	private View rootView, headerView;
	private View vHeaderAddBlock;

	private ListView lvChatRoom;

	private ImageView ivChatRoomBackPic;

	private int isGroup, chatUserMode, isDelete;
	private String receiverId, chatRoomId;
	private boolean isPositionLast;
	private int otherRoomCount;

	// 음성 높이
	private int VOICE_CANCEL_MARGIN;
	private boolean IS_GROUP_GREATE_NAME;

	private SoundPool soundPool;
	private int soundBeep;

	private int inputMode;
	private RelativeLayout rlPatternView;

	private LinearLayout llNewMessage, llChatInput;
	private LinearLayout llAudioMouse, llAudioMouseClose, llAudioMouseNext, llRecordCerVer;
	private ImageView ivAudioMouseAuto, ivAudioMouseAutoPlay, ivChatroomShadow;
	private TextView tvAudioMouseCount;
	private ILImageView ivNewMessage;

	private RelativeLayout rlRecordeVoice;
	private ImageView ivRing1, ivRing2, ivRing3;
	private LinearLayout llModeText, llActionEmoticon;
	private AnimationImageView ivActionEmoticon;
	private ImageView ivEmoticon;
	private TextView tvNewMessageNick;
	private Emoticon emoticonView;
	private ExEditText etTxtMsg;
	private Button btnChatroomAddFriend, btnChatroomBlockFriend;

	private AudioManager aManager;

	private boolean isGlobalUnReadAudioReflush;
	private MessageStateUtil messageStateUtil;

	private ARIACipher cipher;

	private int beforeInputType;
	private RelativeLayout rlTextSend, rlChangeInputMode, rlEmoticonBtn;
	private ImageButton ibtnChangeInputMode;

	private DialogEditTextInput.OnInputResultListener nameResultListener;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onUnreadMessageClicklistener;
	public View.OnLongClickListener onLongClick;
	public View.OnLongClickListener onActionEmoLongClick;
	private Emoticon.OnEmoticonSelect onEmoticonSelect;
	private View.OnTouchListener onTouchListener;
	private TextWatcher textWatcher;
	private View.OnTouchListener onTouchVoiceRecode;
	private ExEditText.OnExEditBackListener onExEditBackListener;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	private void initUtil() {
		aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxStream = 5;
		int streamType = AudioManager.STREAM_MUSIC;
		int srcQuality = 0;
		if (soundPool == null) {
			soundPool = new SoundPool(maxStream, streamType, srcQuality);
			soundBeep = soundPool.load(this, R.raw.drip, 1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must run before initIntent, because initIntent reads getIntent(). Without it,
		// the old room's extras would be reused.
		setIntent(intent);
		initIntent();
		// The previous room's messages and maps are cleared before processIntent reapplies the new
		// group flag and room id to the adapter.
		restartChatRoom();
		processIntent();
	}

	/**
	 * 채팅방 시작 시 Intent에서 필요한 정보를 얻어 온다.
	 *
	 */
	private void initIntent() {
		// 331331 is the fallback when the extra is absent. Any other mode value is treated as a
		// group room (isGroup 1), and the fallback means a single room (isGroup 2).
		chatUserMode = getIntent().getIntExtra("INTENT_CHAT_USER_MODE", 331331);
		if (chatUserMode != 331331) {
			isGroup = 1;
		}
		else {
			isGroup = 2;
		}
		receiverId = getIntent().getStringExtra("INTENT_CHAT_RECEIVER_ID");
		// When the list extra is missing, as with the friendId overload of startChatRoomActivity,
		// the member list is rebuilt from the stored group relation.
		chatMemList = getIntent().getParcelableArrayListExtra("INTENT_CHAT_RECEIVER_USER_LIST");
		if (chatMemList == null) {
			setChatMemberList(true);
		}
		// Single rooms get an "S_" prefix and every other mode a "G_" prefix. For example, a
		// default mode with receiver "abc" gives "S_abc". The same prefix rule is used for the
		// saved input-mode key in initView.
		chatRoomId = String.format("%s_%s", chatUserMode == 331331 ? "S" : "G", receiverId);
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// messageStateUtil must already exist here, because initIntent dereferences it without a
		// null check. The user id falls back to "" when it was never stored.
		messageStateUtil.init(isGroup, receiverId, spf.getString("USER_ID_TELINK2", ""), relationMap, playotoSql);
	}

	private void setChatMemberList(boolean isFirst) {
		// The first call must allocate the list because chatMemList may be null. Later calls reuse
		// the same instance, so holders of the list see the refill.
		if (isFirst) {
			chatMemList = new ArrayList<FRelationInfo>();
		}
		else {
			chatMemList.clear();
		}
		// Single rooms, or a missing database, leave the member list empty rather than null.
		if (isGroup == 1 && playotoSql != null) {
			GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
			if (gRelationInfo != null) {
				List<GUserRelationInfo> list = gRelationInfo.getSortGroupUsers(this);
				if (list != null) {
					for (GUserRelationInfo info : list) {
						FRelationInfo finfo = info.getFRelationInfoUser();
						chatMemList.add(finfo);
					}
				}
			}
		}
	}

	private void processIntent() {
		// Every (re)entry resets the per-room counters.
		otherRoomCount = 0;
		isDelete = 2;
		// The adapter is null until initView has run, so the first entry skips this step.
		if (messageListAdapter != null) {
			messageListAdapter.setIsGroup(isGroup);
			messageListAdapter.setChatRoomId(chatRoomId);
		}
		// 이름 없는 새 그룹 채팅방이면 방 이름 입력을 요청한다.
		if (IS_GROUP_GREATE_NAME && isGroup == 1 && TextUtils.isEmpty(receiverId)) {
			DialogEditTextInput changeRoomName = new DialogEditTextInput(this, nameResultListener,
					getString(R.string.chatroom_save_first_name_title), null, null,
					getString(R.string.chat_enter_chat_room_name), 20);
			changeRoomName.setAutoCancel(false);
			changeRoomName.show();
		}
	}

	public static void startChatRoomActivity(Activity activity, String userId, int mode, String friendId,
			boolean isVoiceStart) {
		Intent intent = new Intent(activity, TalkChatRoomActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("INTENT_CHAT_USER_ID", userId);
		intent.putExtra("INTENT_CHAT_USER_MODE", mode);
		intent.putExtra("INTENT_CHAT_RECEIVER_ID", friendId);
		activity.startActivity(intent);
	}

	/**
	 * Only this overload forwards isVoiceStart and a member list. The friendId overload sends
	 * neither, so that room's members come from the stored group relation.
	 */
	public static void startChatRoomActivity(Activity activity, String userId, int mode,
			ArrayList<FRelationInfo> ftlList, boolean isVoiceStart) {
		Intent intent = new Intent(activity, TalkChatRoomActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("INTENT_CHAT_USER_ID", userId);
		intent.putExtra("INTENT_CHAT_USER_MODE", mode);
		intent.putExtra("INTENT_CHAT_RECEIVER_USER_LIST", ftlList);
		intent.putExtra("INTENT_CHAT_START_VOICE_MODE", isVoiceStart);
		activity.startActivity(intent);
	}

	private void restartChatRoom() {
		// Each collection may not be created yet when a new intent arrives, so each one is cleared
		// only if present.
		if (messageList != null) messageList.clear();
		if (syncMessageList != null) syncMessageList.clear();
		if (messageMap != null) messageMap.clear();
		if (displayMsgMap != null) displayMsgMap.clear();
		if (displayMediaMsgMap != null) displayMediaMsgMap.clear();
		if (senderMap != null) senderMap.clear();
		if (sendMsgMaps != null) sendMsgMaps.clear();
		closeRightMenu();
		if (messageStateUtil != null) messageStateUtil.reset();
	}

	private void initView() {
		// Half the record button size is used as the drag distance for cancelling a voice
		// recording.
		VOICE_CANCEL_MARGIN = getResources().getDimensionPixelOffset(R.dimen.chat_room_voice_record_size) / 2;
		llAudioMouse = (LinearLayout) findViewById(R.id.ll_audio_mouse);
		llAudioMouseClose = (LinearLayout) findViewById(R.id.ll_chatroom_mouse_close);
		ivAudioMouseAuto = (ImageView) findViewById(R.id.iv_chatroom_mouse_auto);
		ivAudioMouseAutoPlay = (ImageView) findViewById(R.id.iv_chatroom_mouse_auto_play);
		tvAudioMouseCount = (TextView) findViewById(R.id.tv_chatroom_mouse_auto_count);
		llAudioMouseNext = (LinearLayout) findViewById(R.id.ll_chatroom_mouse_next);
		llRecordCerVer = (LinearLayout) findViewById(R.id.ll_chatroom_cerver);
		llRecordCerVer.setVisibility(View.GONE);
		llAudioMouseClose.setOnClickListener(onUnreadMessageClicklistener);
		ivAudioMouseAuto.setOnClickListener(onUnreadMessageClicklistener);
		llAudioMouseNext.setOnClickListener(onUnreadMessageClicklistener);
		llAudioMouse.setVisibility(View.GONE);
		ivAudioMouseAutoPlay.setVisibility(View.GONE);
		llNewMessage = (LinearLayout) findViewById(R.id.ll_new_message);
		ivNewMessage = (ILImageView) findViewById(R.id.iv_new_message_thumb);
		tvNewMessageNick = (TextView) findViewById(R.id.tv_new_message_nick);
		llNewMessage.setVisibility(View.GONE);
		llNewMessage.setOnClickListener(onClickListener);
		llChatInput = (LinearLayout) findViewById(R.id.item_chatroom_input);
		ivChatroomShadow = (ImageView) findViewById(R.id.iv_chatroom_shadow);
		ivChatroomShadow.setVisibility(View.GONE);
		emoticonView = (Emoticon) findViewById(R.id.item_chatroom_emo);
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		int saveHeight;
		int defaultSize;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			saveHeight = spf.getInt("EMOTICON_HEIGHT_LAND", -1);
			defaultSize = getResources().getDimensionPixelSize(R.dimen.keyboard_height_l);
		}
		else {
			saveHeight = spf.getInt("EMOTICON_HEIGHT_PORT", -1);
			defaultSize = getResources().getDimensionPixelSize(R.dimen.keyboard_height_p);
		}
		emoticonView.init(this, onEmoticonSelect, playotoSql);
		// A saved emoticon panel height is used only when it is larger than the default keyboard
		// height for the current orientation. The missing value -1 always falls back to the
		// default.
		if (saveHeight > defaultSize) {
			emoticonResize(saveHeight);
		}
		else {
			emoticonResize(defaultSize);
		}
		rlEmoticonBtn = (RelativeLayout) findViewById(R.id.rl_emoticon_btn);
		rlEmoticonBtn.setOnClickListener(onClickListener);
		ivEmoticon = (ImageView) findViewById(R.id.ibtn_emoticon);
		ibtnChangeInputMode = (ImageButton) findViewById(R.id.ibtn_chage_mode);
		rlChangeInputMode = (RelativeLayout) findViewById(R.id.rl_chage_mode);
		ibtnChangeInputMode.setOnClickListener(onClickListener);
		rlTextSend = (RelativeLayout) findViewById(R.id.rl_text_send);
		rlTextSend.setOnClickListener(onClickListener);
		rlRecordeVoice = (RelativeLayout) findViewById(R.id.rl_record_voice);
		rlRecordeVoice.setOnTouchListener(onTouchVoiceRecode);
		ivRing1 = (ImageView) findViewById(R.id.iv_record_ring_1);
		ivRing2 = (ImageView) findViewById(R.id.iv_record_ring_2);
		ivRing3 = (ImageView) findViewById(R.id.iv_record_ring_3);
		llActionEmoticon = (LinearLayout) findViewById(R.id.ll_chatroom_action_emoticon);
		llActionEmoticon.setOnClickListener(onClickListener);
		ivActionEmoticon = (AnimationImageView) findViewById(R.id.iv_chatroom_action_emoticon);
		llModeText = (LinearLayout) findViewById(R.id.ll_mode_text_com);
		llModeText.setOnClickListener(onClickListener);
		rootView = findViewById(R.id.activity_chatroom_center);
		vHeaderAddBlock = findViewById(R.id.v_chatroom_add_block);
		btnChatroomAddFriend = (Button) findViewById(R.id.btn_chatroom_add_friend);
		btnChatroomBlockFriend = (Button) findViewById(R.id.btn_chatroom_block_friend);
		btnChatroomAddFriend.setOnClickListener(onClickListener);
		btnChatroomBlockFriend.setOnClickListener(onClickListener);
		messageList = new ArrayList<MsgInfo>();
		lvChatRoom = (ListView) findViewById(R.id.lv_chatroom);
		lvChatRoom.setOnTouchListener(onTouchListener);
		headerView = View.inflate(this, R.layout.activity_chatroom_center_item_header, null);
		lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChatRoom.setDivider(null);
		rlPatternView = (RelativeLayout) findViewById(R.id.rl_key);
		ivChatRoomBackPic = (ImageView) findViewById(R.id.iv_chatroom_back);
		messageListAdapter = new MessageListAdapter(this, R.layout.activity_chatroom_center_item_list_wapper,
				messageList, lvChatRoom, userThumbLoader, bigImageLoader, onClickListener, emoticonResource,
				onLongClick, onActionEmoLongClick, messageStateUtil);
		messageListAdapter.setIsGroup(isGroup);
		messageListAdapter.setChatRoomId(chatRoomId);
		messageListAdapter.setMyId(spf.getString("USER_ID_TELINK2", ""));
		// Only groups whose getIsSuper() is 2 get the super-group info and notice.
		GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
		if (gInfo != null && gInfo.getIsSuper() == 2) {
			messageListAdapter.setSuperGroupInfo(gInfo);
			showGroupNoti(gInfo);
		}
		// The header must be added before setAdapter. The list view wraps the adapter when headers
		// are present, and header order matters for the later removeHeaderView.
		lvChatRoom.addHeaderView(headerView);
		lvChatRoom.setAdapter(messageListAdapter);
		etTxtMsg = (ExEditText) findViewById(R.id.et_txt_msg);
		SharedPreferences spfCommon = getSharedPreferences("COMMON", MODE_PRIVATE);
		// The format already puts "_" after the "CHAT_MODE_" literal, so a key looks like
		// "CHAT_MODE__S_abc" with a double underscore. Changing the format would orphan saved
		// preferences.
		String key = String.format("%s_%s_%s", "CHAT_MODE_", chatUserMode == 331331 ? "S" : "G", receiverId);
		inputMode = spfCommon.getInt(key, 0);
		// A voice start overrides the saved input mode for this entry.
		if (isStartVoiceMode) {
			inputMode = 1;
		}
		if (inputMode == 1) {
			ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button);
			rlChangeInputMode.setBackgroundResource(R.drawable.color_023_btn);
			visableVoiceRecordButton();
			rlTextSend.setVisibility(View.GONE);
			ibtnChangeInputMode.setVisibility(View.VISIBLE);
			rlChangeInputMode.setVisibility(View.VISIBLE);
		}
		else {
			ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button_disable);
			rlChangeInputMode.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
			llModeText.setVisibility(View.VISIBLE);
			goneVoiceRecordButton();
			// In text mode, the send button replaces the mode toggle only when the box holds
			// non-blank text.
			if (etTxtMsg.getText().toString().trim().length() > 0) {
				rlTextSend.setVisibility(View.VISIBLE);
				ibtnChangeInputMode.setVisibility(View.GONE);
				rlChangeInputMode.setVisibility(View.GONE);
			}
			else {
				rlTextSend.setVisibility(View.GONE);
				ibtnChangeInputMode.setVisibility(View.VISIBLE);
				rlChangeInputMode.setVisibility(View.VISIBLE);
			}
		}
		etTxtMsg.setOnExEditBackListener(onExEditBackListener);
		// 키보드가 바로 뜨지 않도록 입력 타입을 잠시 비워 두었다가 복원한다.
		beforeInputType = etTxtMsg.getInputType();
		// TYPE_NULL is set after the original type is saved. The post restores it once layout has
		// run, so the requestFocus there does not pop the keyboard during creation.
		etTxtMsg.setInputType(InputType.TYPE_NULL);
		etTxtMsg.setOnClickListener(onClickListener);
		etTxtMsg.addTextChangedListener(textWatcher);
		etTxtMsg.post(new Runnable() {
			@Override
			public void run() {
				etTxtMsg.setInputType(beforeInputType);
				etTxtMsg.requestFocus();
			}
		});
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/**
	 * 메시지 진입에 따른 메시지 화면 구성<br>
	 * 최대 50개의 메시지를 읽어 목록에 추가한다.
	 *
	 */
	private void getMessageListItem(long msgTime, boolean isBefore, boolean isBeforeMore) {
		if (receiverId != null && playotoSql != null) {
			List<MsgInfo> msgList;
			List<MsgInfo> sendFailList = new ArrayList<MsgInfo>();
			MsgInfo messageInfo;

			// At most 50 messages are loaded per call, older or newer than msgTime depending on
			// isBefore.
			msgList = playotoSql.getExecuteMsg().getMessageItems(receiverId, isGroup, msgTime, isBefore, 50, cipher, TalkChatRoomActivity.this);

			if (isBefore) {

				for (int i = 0; i < msgList.size(); i++) {
					messageInfo = msgList.get(i);
					// Older messages are inserted at index 0 in the order returned. Messages that
					// fail the check are collected and re-inserted afterwards in reverse, again at
					// index 0.
					if (!sendingCheckaddMessageFindFriend(0, messageInfo, true, true)) {
						sendFailList.add( messageInfo);
					}
				}

				for (int i = sendFailList.size() - 1; i >= 0; i--) {
					messageInfo = sendFailList.get(i);
					sendingFailaddMessageFindFriend(0, messageInfo, true, true);
				}

				// Fewer than 50 rows means the start of the history was reached, so the load-more
				// header is removed. The removal is posted so it does not change the list's
				// headers in the middle of this pass.
				if (msgList.size() < 50) {
					lvChatRoom.post( new Runnable()  {
						@Override
						public void run() {
							if (lvChatRoom.getHeaderViewsCount() > 0) lvChatRoom.removeHeaderView(headerView);
						}
					});
				}
			}
			else {
				// Newer messages are walked from the end of the result and appended at -1.
				// Failures here are collected but not re-added.
				for (int i = msgList.size() - 1; i >= 0; i--) {
					messageInfo = msgList.get(i);
					if (!sendingCheckaddMessageFindFriend(-1, messageInfo, false, true)) sendFailList.add(messageInfo);
				}
			}

			isGlobalUnReadAudioReflush = true;

			// When more history is loaded, the position passed is the count just added, for
			// example 50, which keeps the previously visible row in place. Otherwise the list
			// jumps to the new end only if it was already at the bottom.
			if (isBeforeMore) {
				asyncMessageListNotifyDataSetChanged(msgList.size(), false);
			}
			else {
				if (isPositionLast)
					asyncMessageListNotifyDataSetChanged(messageList.size() + msgList.size(), false);

				else
					asyncMessageListNotifyDataSetChanged(-1, false);

			}
		}
	}

	private void getMessageListItemDelayMessage(long msgTime, boolean isBefore, boolean isBeforeMore) {
		if (receiverId != null && playotoSql != null) {
			List<MsgInfo> msgList;
			List<MsgInfo> sendFailList = new ArrayList<MsgInfo>();
			MsgInfo messageInfo;

			msgList = playotoSql.getExecuteMsg().getMessageItems(receiverId, isGroup, msgTime, isBefore, 50, cipher, TalkChatRoomActivity.this);
			if (isBefore) {

				for (int i = 0; i < msgList.size(); i++) {
					messageInfo = msgList.get(i);
					if (!sendingCheckaddMessageFindFriend(0, messageInfo, true, true)) {
						sendFailList.add(messageInfo);
					}
				}

				for (int i = sendFailList.size() - 1; i >= 0; i--) {
					messageInfo = sendFailList.get(i);
					sendingFailaddMessageFindFriend(0, messageInfo, true, true) ;
				}
				if (msgList.size() < 50) {
					lvChatRoom.post( new Runnable()  {
						@Override
						public void run() {
							if (lvChatRoom.getHeaderViewsCount() > 0) lvChatRoom.removeHeaderView(headerView);
						}
					});
				}
			}
			else {
				for (int i = msgList.size() - 1; i >= 0; i--) {
					messageInfo = msgList.get(i);
					if (!sendingCheckaddMessageFindFriend(-1, messageInfo, false, true)) sendFailList.add(messageInfo);
				}
			}
			// Unlike getMessageListItem, this always refreshes with position -1 and does not set
			// the unread-audio flag.
			asyncMessageListNotifyDataSetChanged(-1, false);
		}
	}

	/**
	 * 추가된 메시지 Sync 발송을 위해 Handler에 등록한다.<br>
	 * 표시된 메시지는의 경우 목록에 add 한다. 동기화를 유지 후 ready에 메시지를 전송한다.
	 */
	public void commitMessageDisplay(final MsgInfo msgInfo) {
		// The sync-list update and the send preparation run in order on mHandler's thread, after
		// the caller returns.
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				addSyncMessageList(false, -1, msgInfo);

				if (playotoSql != null) playotoSql.getExecuteChatRoom().sendMessageReady(true, msgInfo, cipher);
			}
		});
	}

}
