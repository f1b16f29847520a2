package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.maps.MapViewActivity;
import com.net.two.nine.three.tel.telink.activity.maps.MapViewMarkerActivity;
import com.net.two.nine.three.tel.telink.activity.slide.ChatSetttingActivity;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.dialog.DialogGroupNotice;
import com.net.two.nine.three.tel.telink.dialog.DialogMediaSelectMode;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateGroup;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateSingle;
import com.net.two.nine.three.tel.telink.dialog.DialogMultiSend;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.fragment.activity.ChangeGroupChatEditActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ChatMessageViewAll;
import com.net.two.nine.three.tel.telink.fragment.activity.ChatsCreateSelectActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonDownLoadDetail;
import com.net.two.nine.three.tel.telink.fragment.activity.GroupAddMemberActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.GroupSettingRenewalActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ImageSelect;
import com.net.two.nine.three.tel.telink.fragment.activity.MediaGalleryActivity;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DelayMessage;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatSocket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1300;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1340;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import com.calvivia.android.lib.satellitemenu.view.SatelliteMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TalkChatRoomActivity extends BaseFragmentActivity {
    private static long lastPlayTime = 0L;
    private int VOICE_CANCEL_MARGIN;
    private ChatDisconnectMsgSocket chatDisconnectMsgSocket;
    private FRelationInfo chatfriendsInfo;
    private ImageView ivChatroomShadow;
    private View vHeaderAddBlock;
    private final int INPUT_MODE_TEXT;
    private final int INPUT_MODE_VOICE;
    private final int INPUT_MODE_SEND;
    private final int LIST_LIMIT_SIZE;
    private ARIACipher cipher;
    private final ReentrantReadWriteLock readWriteLock;
    private final Lock writeLock;
    private boolean isRetry;
    private boolean isSyncMessage;
    private boolean isScrollListener;
    private boolean isGlobalUnReadAudioReflush;
    private int isMoreProcess;
    private String subCtr;
    private int isOrientation;
    private Vibrator vibrator;
    private AudioManager aManager;
    private SoundPool soundPool;
    private int soundBeep;
    private View rootView;
    private ListView lvChatRoom;
    private View headerView;
    private RelativeLayout rlPatternView;
    private ImageView ivChatRoomBackPic;
    private boolean isFling;
    private boolean isStartVoiceMode;
    private SatelliteMenu smSingleMenu;
    private Toast errorToast;
    private Toast netErrorToast;
    private ChatroomRightSlideDialog rightSlideDialog;
    private DialogMessageStateSingle singleMsgStateDialog;
    private DialogMessageStateGroup groupMsgStateDialog;
    private DialogMultiSend multiSendDialog;
    private int chatUserMode;
    private int inputMode;
    private String receiverId;
    private ArrayList<FRelationInfo> chatMemList;
    private String chatRoomId;
    private int isGroup;
    private int isDelete;
    private boolean isFirstAddView;
    private MessageListAdapter messageListAdapter;
    private ArrayList<MsgInfo> messageList;
    private ArrayList<MsgInfo> syncMessageList;
    private Map<String, MsgInfo> messageMap;
    private Map<String, MsgInfo> displayMediaMsgMap;
    private Map<String, MsgInfo> displayMsgMap;
    private Map<String, FRelationInfo> senderMap;
    @SuppressLint({"UseSparseArrays"})
    private Map<Integer, Object> sendMsgMaps;
    @SuppressLint({"UseSparseArrays"})
    private Map<Integer, String> requestFInfoMaps;
    private List<MsgInfo> activityResultSendMap;
    private boolean isTouch;
    private boolean isSocketClose;
    private int asyncNotify;
    private final long ASYNC_NOTIFY_DELAY_TIME;
    private int startAsync;
    private int isAlertBlock;
    private int isBlock;
    private int isFavorite;
    private String chatTitle;
    private boolean isTrue;
    private LinearLayout llAudioMouse;
    private LinearLayout llAudioMouseClose;
    private ImageView ivAudioMouseAuto;
    private ImageView ivAudioMouseAutoPlay;
    private TextView tvAudioMouseCount;
    private LinearLayout llAudioMouseNext;
    private LinearLayout llRecordCerVer;
    private RelativeLayout rlRecordeVoice;
    private ImageView ivRing1;
    private ImageView ivRing2;
    private ImageView ivRing3;
    private DialogProgress dpTopMove;
    private float voiceStartX;
    private float voiceStartY;
    private boolean isAutoPlay;
    private List<MsgInfo> audioList;
    private OTOAudioManager audioManager;
    private String voiceFileName;
    private long recordFileSize;
    private int cancelImgHeight;
    private int cancelImgY;
    private int[] locationTarget;
    private LinearLayout llNewMessage;
    private ILImageView ivNewMessage;
    private TextView tvNewMessageNick;
    private LinearLayout llChatInput;
    private Emoticon emoticonView;
    private RelativeLayout rlEmoticonBtn;
    private ImageView ivEmoticon;
    private RelativeLayout rlChangeInputMode;
    private ImageButton ibtnChangeInputMode;
    private RelativeLayout rlTextSend;
    private LinearLayout llModeText;
    private LinearLayout llActionEmoticon;
    private AnimationImageView ivActionEmoticon;
    private ExEditText etTxtMsg;
    private DialogEmoticon dialogEmoticon;
    private String saveCurStr;
    public boolean isNoImage;
    private int emoticonHeight;
    private int beforeInputType;
    private boolean isPositionLast;
    private String strActionEmoticonId;
    private MsgInfo delMsgInfo;
    private int emoticonTextSize;
    private MessageStateUtil messageStateUtil;
    private boolean IS_GROUP_GREATE_NAME;
    private int otherRoomCount;
    private ChatRoomInfo chatRoomInfo;
    private TextView txTitle;
    private TextView txMemCount;
    private TextView tvOtherCnt;
    private LinearLayout llLeft;
    private LinearLayout llRight0;
    private LinearLayout llRight1;
    private LinearLayout llRight2;
    private PushListener pushListener;
    private String createGroupName;

    /**
     * Sets the initial state and wires up the listeners, handlers, receivers and socket callbacks of the chat room screen.
     */
    public TalkChatRoomActivity() {
        // The input modes are 0 for text, 1 for voice and 2 for send. inputMode starts at 0.
        INPUT_MODE_TEXT = 0;
        INPUT_MODE_VOICE = 1;
        INPUT_MODE_SEND = 2;
        // LIST_LIMIT_SIZE fixes the page size at 50.
        LIST_LIMIT_SIZE = 50;
        cipher = null;
        readWriteLock = new ReentrantReadWriteLock();
        writeLock = readWriteLock.writeLock();
        isRetry = false;
        isSyncMessage = false;
        isScrollListener = false;
        isGlobalUnReadAudioReflush = false;
        isMoreProcess = 0;
        subCtr = "";
        isOrientation = 0;
        vibrator = null;
        aManager = null;
        soundPool = null;
        soundBeep = 0;
        rootView = null;
        lvChatRoom = null;
        headerView = null;
        rlPatternView = null;
        ivChatRoomBackPic = null;
        isFling = false;
        isStartVoiceMode = false;
        smSingleMenu = null;
        errorToast = null;
        netErrorToast = null;
        rightSlideDialog = null;
        singleMsgStateDialog = null;
        groupMsgStateDialog = null;
        multiSendDialog = null;
        chatUserMode = 331331;
        inputMode = 0;
        receiverId = null;
        chatMemList = null;
        chatRoomId = null;
        // isGroup starts at 1 and isDelete at 2. Elsewhere, isDelete 1 blocks input and isGroup 1
        // selects the group packets.
        isGroup = 1;
        isDelete = 2;
        isFirstAddView = true;
        messageListAdapter = null;
        messageList = new ArrayList<MsgInfo>();
        syncMessageList = new ArrayList<MsgInfo>();
        messageMap = new HashMap<String, MsgInfo>();
        displayMediaMsgMap = new HashMap<String, MsgInfo>();
        displayMsgMap = new HashMap<String, MsgInfo>();
        senderMap = new HashMap<String, FRelationInfo>();
        sendMsgMaps = new HashMap<Integer, Object>();
        requestFInfoMaps = new HashMap<Integer, String>();
        activityResultSendMap = new ArrayList<MsgInfo>();
        isTouch = false;
        isSocketClose = false;
        asyncNotify = 0;
        // ASYNC_NOTIFY_DELAY_TIME is the 200 ms period of the 800025 tick.
        ASYNC_NOTIFY_DELAY_TIME = 200L;
        startAsync = 0;
        isAlertBlock = 2;
        isBlock = 2;
        isFavorite = 2;
        chatTitle = "";
        isTrue = false;
        llAudioMouse = null;
        llAudioMouseClose = null;
        ivAudioMouseAuto = null;
        ivAudioMouseAutoPlay = null;
        tvAudioMouseCount = null;
        llAudioMouseNext = null;
        llRecordCerVer = null;
        rlRecordeVoice = null;
        ivRing1 = null;
        ivRing2 = null;
        ivRing3 = null;
        dpTopMove = null;
        voiceStartX = 0;
        voiceStartY = 0;
        isAutoPlay = false;
        audioList = new ArrayList<MsgInfo>();
        audioManager = new OTOAudioManager();
        voiceFileName = null;
        recordFileSize = 0L;
        cancelImgHeight = -1;
        cancelImgY = -1;
        locationTarget = new int[2];
        llNewMessage = null;
        ivNewMessage = null;
        tvNewMessageNick = null;
        llChatInput = null;
        emoticonView = null;
        rlEmoticonBtn = null;
        ivEmoticon = null;
        rlChangeInputMode = null;
        ibtnChangeInputMode = null;
        rlTextSend = null;
        llModeText = null;
        llActionEmoticon = null;
        ivActionEmoticon = null;
        etTxtMsg = null;
        dialogEmoticon = null;
        saveCurStr = "";
        isNoImage = false;
        emoticonHeight = -1;
        beforeInputType = 0;
        isPositionLast = true;
        strActionEmoticonId = "";
        delMsgInfo = null;
        emoticonTextSize = -1;
        messageStateUtil = new MessageStateUtil();
        IS_GROUP_GREATE_NAME = true;
        otherRoomCount = 0;
        chatRoomInfo = null;
        txTitle = null;
        txMemCount = null;
        tvOtherCnt = null;
        llLeft = null;
        llRight0 = null;
        llRight1 = null;
        llRight2 = null;
        pushListener = new PushListener() {
            @Override
            public void onNewMessage() {
                if (talkService != null) {
                    talkService.delayMessage.processDelayStart();
                }
            }
        };
        bindListener = new BindListener() {
            @Override
            public void onServiceConnected() {
                // The chat socket is not reconnected once this screen has marked its socket
                // closed, even if the service binds again.
                if (!isSocketClose && talkService != null) {
                    talkService.setIsInChatRoom(true);
                    talkService.delayMessage.setOnDelayMessageListener(onDelayMessageListener);
                    String sessionId = getSharedSessionId();
                    talkService.connectChatSocket(sessionId, socketCtoSListener, socketStoCListener);
                    talkService.setChatReceiverInfo(receiverId, isGroup);
                    // An open multi-send dialog resumes its uploads once the service is back.
                    if (multiSendDialog != null && multiSendDialog.isShowing()) {
                        multiSendDialog.startUpload();
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
            }
        };
        createGroupName = null;
        nameResultListener = new DialogEditTextInput.OnInputResultListener() {
            @Override
            public void onInputResult(String editString) {
                createGroupName = editString;
                createGroup(editString);
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
        curBarInfo = null;
        titleBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_cm_title_bar_left:
                        closeRightMenu();
                        finish();
                        break;
                    case R.id.ll_cm_title_bar_right_2:
                        openRightMenu();
                        break;
                    case R.id.ll_cm_title_bar_right_1:
                        GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
                        if (gRelationInfo == null || TextUtils.isEmpty(gRelationInfo.getNotice())) {
                            Toast.makeText(TalkChatRoomActivity.this, getString(R.string.s_group_no_notice_202), Toast.LENGTH_SHORT).show();
                        } else {
                            DialogGroupNotice dlgGroupNoti = new DialogGroupNotice(TalkChatRoomActivity.this, gRelationInfo, userThumbLoader, relationMap, false, getProgressDialLog(), playotoSql, false);
                            dlgGroupNoti.show();
                        }
                        break;
                    case R.id.ll_cm_title_bar_right_0:
                        if (talkService != null && talkService.freeCallingMapper.isForceFinish) {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.call_error_unregist), getResources().getString(R.string.cm_ok_btn), null, true, null, null);
                        } else {
                            if (talkService.isCall()) {
                                Intent msgIntent = new Intent(TalkChatRoomActivity.this, FreeCalling.class);
                                msgIntent.putExtra("S", receiverId);
                                startActivity(msgIntent);
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cannot_perform_msg), getResources().getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        }
                        break;
                }
            }
        };
        isFirstTouchEditText = true;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_new_message:
                        goLastItem();
                        llNewMessage.setVisibility(View.GONE);
                        break;
                    case R.id.ll_chatroom_action_emoticon:
                        llActionEmoticon.setVisibility(View.GONE);
                        strActionEmoticonId = "";
                        setSendAvailable(etTxtMsg.getText().toString().length());
                        break;
                    case R.id.iv_chatroom_action_emoticon:
                        if (messageListAdapter != null && v.getTag() != null) {
                            MsgInfo msgInfo = (MsgInfo) v.getTag();
                            messageListAdapter.clickAnimationForMsg(msgInfo);
                        }
                        break;
                    case R.id.btn_chatroom_add_friend: {
                        DialogProgress dp = new DialogProgress(TalkChatRoomActivity.this);
                        SharedPreferences spf = getSharedPreferences("TALK", 0);
                        String sessionId = spf.getString("SESSION_ID", "");
                        String sendData = TalkNewMakePacket.make1210(sessionId, receiverId);
                        hideKeyboard();
                        HttpSendTask http1210 = new HttpSendTask(dp, packetResultHandler, 1210, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                        http1210.executeTask("http://api1.chat.example:9080/message", "1210", "1210", sendData, sessionId);
                        break;
                    }
                    case R.id.btn_chatroom_block_friend:
                        DialogProgress dp1 = new DialogProgress(TalkChatRoomActivity.this);
                        SharedPreferences spf1 = getSharedPreferences("TALK", 0);
                        String sessionId1 = spf1.getString("SESSION_ID", "");
                        isBlock = 1;
                        String sendData1 = TalkNewMakePacket.make1205(sessionId1, receiverId, isBlock + "");
                        hideKeyboard();
                        HttpSendTask http1205 = new HttpSendTask(dp1, packetResultHandler, 1205, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                        http1205.executeTask("http://api1.chat.example:9080/message", "1205", "1205", sendData1, sessionId1);
                        break;
                    case R.id.ll_mode_text_com:
                    case R.id.et_txt_msg:
                        if (smSingleMenu != null && smSingleMenu.isShowing()) {
                            smSingleMenu.close();
                        }
                        etTxtMsg.requestFocus();
                        etTxtMsg.setInputType(beforeInputType);
                        etTxtMsg.setMaxLines(4);
                        if (emoticonView.getVisibility() == View.VISIBLE) {
                            emoticonView.setVisibility(View.GONE);
                            emoticonView.emoticonHide();
                        }
                        if (!etTxtMsg.getIsKeyshow()) {
                            inputMethodManagerShow();
                        }
                        ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
                        llModeText.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
                        if (dialogEmoticon != null && dialogEmoticon.isShowing()) {
                            dialogEmoticon.cancel();
                        }
                        if (isFirstTouchEditText) {
                            etTxtMsg.setSelection(etTxtMsg.length());
                            isFirstTouchEditText = false;
                        }
                        break;
                    case R.id.rl_emoticon_btn:
                        if (smSingleMenu != null && smSingleMenu.isShowing()) {
                            smSingleMenu.close();
                        }
                        if (etTxtMsg.getIsKeyshow() || emoticonView.getVisibility() != View.GONE) {
                            if (emoticonView.getVisibility() == View.VISIBLE) {
                                emoticonView.setVisibility(View.GONE);
                                emoticonView.emoticonHide();

                                if (!etTxtMsg.getIsKeyshow()) {
                                    etTxtMsg.requestFocus();
                                    inputMethodManagerShow();
                                }
                                llModeText.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
                                ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);

                            } else {
                                if (!etTxtMsg.getIsKeyshow()) {
                                    etTxtMsg.requestFocus();
                                    inputMethodManagerShow();
                                }
                                if (dialogEmoticon != null) {
                                    if (dialogEmoticon.isShowing()) {
                                        llModeText.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
                                        if (rlRecordeVoice.getVisibility() == View.VISIBLE) {
                                            goneVoiceRecordButton();
                                        }
                                        dialogEmoticon.cancel();
                                        ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
                                    } else {
                                        llModeText.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
                                        dialogEmoticon.show();
                                        ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_p);
                                    }
                                }
                            }
                        } else {
                            llModeText.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
                            inputMode = INPUT_MODE_SEND;
                            emoticonView.setVisibility(View.VISIBLE);
                            emoticonView.emoticonShow();
                            ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button_disable);
                            rlChangeInputMode.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
                            rlRecordeVoice.setVisibility(View.GONE);
                            rlTextSend.setVisibility(View.VISIBLE);
                            // The send button stays disabled while both the text and the staged
                            // action emoticon are empty.
                            if (etTxtMsg.getText().toString().length() == 0 && TextUtils.isEmpty(strActionEmoticonId)) {
                                rlTextSend.setEnabled(false);
                                rlTextSend.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
                            } else {
                                rlTextSend.setEnabled(true);
                                rlTextSend.setBackgroundResource(R.drawable.color_023_btn);
                            }
                            ibtnChangeInputMode.setVisibility(View.GONE);
                            rlChangeInputMode.setVisibility(View.GONE);

                            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // When nothing has been saved the height reads -1, which never
                                // beats the default. The saved value is used only when it is
                                // larger than the default keyboard height.
                                int eHeight = spf.getInt("EMOTICON_HEIGHT_LAND", -1);
                                int defaultHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_height_l);

                                if (eHeight > defaultHeight) {
                                    emoticonResize(eHeight);
                                } else {
                                    emoticonResize(defaultHeight);
                                }
                            } else {
                                int eHeight = spf.getInt("EMOTICON_HEIGHT_PORT", -1);
                                int defaultHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_height_p);
                                if (eHeight > defaultHeight) {
                                    emoticonResize(eHeight);
                                } else {
                                    emoticonResize(defaultHeight);
                                }
                            }
                            ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_p);
                        }
                        break;
                    case R.id.ibtn_chage_mode:
                        changeInputMode();
                        break;
                    case R.id.rl_text_send:
                        changeInputMode();
                        break;
                    case R.id.iv_chatroom_picture:
                        MsgInfo messageInfo = (MsgInfo) v.getTag();
                        if (messageInfo.getFriendInfo() != null) {
                            FRelationInfo info = relationMap.getFRelationInfo(messageInfo.getFriendInfo().getAuthId());
                            if (info != null) {
                                messageInfo.setFriendInfo(info);
                            }
                            if (messageInfo.getFriendInfo().getIsDelete() != 1) {
                                DialogFriendsProfile friendDlg = new DialogFriendsProfile(TalkChatRoomActivity.this);
                                friendDlg.setProfileData(TalkChatRoomActivity.this, info, cUtil, talkService, playotoSql, userThumbLoader, getProgressDialLog(), null, relationMap);
                                friendDlg.show();
                            } else {
                                Toast.makeText(TalkChatRoomActivity.this, getString(R.string.not_available_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.ibtn_resend:
                        reSendMsg((MsgInfo) v.getTag());
                        hideKeyboard();
                        break;
                    case R.id.ibtn_resend_delete:
                        MsgInfo messageInfo1 = (MsgInfo) v.getTag();
                        addSyncMessageList(false, -2, messageInfo1);
                        asyncMessageListNotifyDataSetChanged(-1, false);
                        playotoSql.getExecuteChatRoom().deleteMessage(FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId), messageInfo1, receiverId, isGroup, cipher);
                        hideKeyboard();
                        break;
                    case R.id.ll_right_state:
                    case R.id.ll_left_state:
                    case R.id.ll_right_state_bottom:
                    case R.id.ll_left_state_bottom:
                        MsgInfo info = (MsgInfo) v.getTag();
                        // In mode 331331 the read-state dialog opens only for messages sent by the
                        // current user. Every other mode shows the group state dialog for any
                        // message.
                        if (chatUserMode == 331331) {
                            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                            if (info.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                                singleMsgStateDialog = new DialogMessageStateSingle(TalkChatRoomActivity.this, info.getMsgId(), receiverId, senderMap, userThumbLoader, playotoSql, talkService, info.getMsgTime(), false, relationMap, getProgressDialLog(), cUtil, info, mHandler);
                                singleMsgStateDialog.show();
                            }
                        } else {
                            groupMsgStateDialog = new DialogMessageStateGroup(TalkChatRoomActivity.this, info, senderMap, userThumbLoader, playotoSql, talkService, mHandler, info.getMsgTime(), relationMap, getProgressDialLog(), cUtil);
                            groupMsgStateDialog.show();
                        }
                        hideKeyboard();
                        break;
                    case R.id.iv_chatroom_msg_img:
                        MsgInfo messageInfo2 = (MsgInfo) v.getTag();
                        if (messageInfo2.getMsgType() == 15) {
                            String latlng = messageInfo2.getTemp3();
                            // Temp3 of a type 15 message is read as "lat,lng", for example
                            // "37.5,127.0". nextToken throws if the text has fewer than two parts.
                            StringTokenizer st = new StringTokenizer(latlng, ",");
                            String lat = st.nextToken();
                            String lng = st.nextToken();
                            Intent markerIntent = new Intent(TalkChatRoomActivity.this, MapViewMarkerActivity.class);
                            markerIntent.putExtra("MARKER_LAT", lat);
                            markerIntent.putExtra("MARKER_LNG", lng);
                            startActivity(markerIntent);
                        } else {
                            String path = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId);
                            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

                            ArrayList<MessageMediaInfo> mediaInfo = playotoSql.getExecuteMsg().getMessageMediaItems(TalkChatRoomActivity.this, receiverId, isGroup, path, spf.getString("USER_ID_TELINK2", ""));
                            ArrayList<MessageMediaInfo> excuteList = new ArrayList<MessageMediaInfo>();
                            int position = 0;
                            // The gallery opens at index 0 when the tapped message is not among
                            // the loaded media items.
                            for (int i = 0; i < mediaInfo.size(); i++) {
                                excuteList.add(mediaInfo.get(i));
                                if (mediaInfo.get(i).msgId.equals(messageInfo2.getMsgId())) {
                                    position = i;
                                }
                            }
                            MediaGalleryActivity.startMediaGalleryActivity(TalkChatRoomActivity.this, excuteList, position);
                        }
                        break;
                    case R.id.ll_chatroom_msg_view_all:
                        if (messageListAdapter != null && v.getTag() != null) {
                            MsgInfo msgInfo = (MsgInfo) v.getTag();
                            Intent viewAll = new Intent(TalkChatRoomActivity.this, ChatMessageViewAll.class);
                            viewAll.putExtra("INTENT_ORI_TEXT_MSG", msgInfo.getMsgContent());
                            startActivity(viewAll);
                        }
                        break;
                    case R.id.rl_chatroom_msg_voice:
                        messageListAdapter.clearPlayMesages();
                        playAudioMessage((MsgInfo) v.getTag());
                        break;
                    case R.id.ibtn_upload_cancel:
                        MsgInfo messageInfo3 = (MsgInfo) v.getTag();
                        chatDisconnectMsgSocket.uploadCancel(messageInfo3.getCheckMsgId());
                        addSyncMessageList(false, -2, messageInfo3);
                        asyncMessageListNotifyDataSetChanged(-1, false);
                        playotoSql.getExecuteChatRoom().deleteMessage(FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId), messageInfo3, receiverId, isGroup, cipher);
                        break;
                    case R.id.item_msg:
                    case R.id.item_other:
                        if (smSingleMenu != null && smSingleMenu.isShowing()) {
                            smSingleMenu.close();
                        }
                        if (etTxtMsg.getIsKeyshow() || (emoticonView != null && emoticonView.getVisibility() == View.VISIBLE)) {
                            hideKeyboard();
                        }
                        break;
                    case R.id.ibtn_common_voice_play:
                        messageListAdapter.clearPlayMesages();
                        playAudioMessage((MsgInfo) v.getTag());
                        break;
                }
            }
        };
        onUnreadMessageClicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_chatroom_mouse_close:
                        isAutoPlay = false;
                        llAudioMouse.setVisibility(View.GONE);
                        ivAudioMouseAutoPlay.setVisibility(View.GONE);
                        break;
                    case R.id.iv_chatroom_mouse_auto:
                        if (!isAutoPlay) {
                            isAutoPlay = true;
                            autoPlay();
                        } else {
                            stopAutoPlayAnimation();
                            isAutoPlay = false;
                        }
                        break;
                    case R.id.ll_chatroom_mouse_next:
                        topPlay();
                        break;
                }
            }
        };
        onLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean result = false;
                switch (v.getId()) {
                    case R.id.iv_chatroom_action_emoticon:
                    case R.id.tv_chatroom_msg_text:
                    case R.id.item_msg:
                    case R.id.item_other:
                        MsgInfo messageInfo = (MsgInfo) v.getTag();
                        if (messageInfo != null) {
                            // Types of 0 or less get no menu. Type 1 (text) gets copy and delete,
                            // and every other type gets only a delete prompt.
                            if (messageInfo.getMsgType() > 0) {
                                if (messageInfo.getMsgType() == 1) {
                                    if (isGroup == 1) {
                                        GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);
                                        // The three-option menu with the notice entry is shown
                                        // only when getIsSuper() is 2 and the text has no span
                                        // string.
                                        if (groupInfo != null && groupInfo.getIsSuper() == 2 && messageInfo.getSpanString() == null) {
                                            DialogThreeSelected dts = new DialogThreeSelected(TalkChatRoomActivity.this, messageInfo, txtMsgSelected, -1, -1, -1, getString(R.string.cm_p_copy), getString(R.string.cm_delete_btn), getString(R.string.cm_notice_202));
                                            dts.show();
                                        } else {
                                            DialogSelected dialogSelected = new DialogSelected(TalkChatRoomActivity.this, messageInfo, txtMessageSelected, -1, -1, getString(R.string.cm_p_copy), getString(R.string.cm_delete_btn));
                                            dialogSelected.show();
                                        }
                                    } else {
                                        DialogSelected dialogSelected = new DialogSelected(TalkChatRoomActivity.this, messageInfo, txtMessageSelected, -1, -1, getString(R.string.cm_p_copy), getString(R.string.cm_delete_btn));
                                        dialogSelected.show();
                                    }
                                    hideKeyboard();
                                } else {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.chatting_p_del_msg), getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, defaultDialogListener, messageInfo);
                                    hideKeyboard();
                                }
                            } else {
                                break;
                            }
                        }
                        // Only the text view consumes the long press. The row containers return
                        // false, so the event is not reported as handled.
                        if (v.getId() == R.id.tv_chatroom_msg_text) {
                            result = true;
                        }
                        break;
                    case R.id.rl_chatroom_msg_voice:
                    case R.id.iv_chatroom_msg_img:
                        MsgInfo messageInfo1 = (MsgInfo) v.getTag();
                        if (messageInfo1 != null) {
                            if (messageInfo1.getMsgType() > 0) {
                                if (messageInfo1.getMsgType() == 1) {
                                    DialogSelected dialogSelected = new DialogSelected(TalkChatRoomActivity.this, messageInfo1, txtMessageSelected, -1, -1, getString(R.string.cm_p_copy), getString(R.string.cm_delete_btn));
                                    dialogSelected.show();
                                    hideKeyboard();
                                } else {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.chatting_p_del_msg), getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, defaultDialogListener, messageInfo1);
                                    hideKeyboard();
                                }
                            } else {
                                break;
                            }
                        }
                        result = true;
                        break;
                }
                return result;
            }
        };
        txtMsgSelected = new DialogThreeSelected.OnThreeSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                try {
                    MsgInfo messageInfo = (MsgInfo) key;
                    // From API 11 the content clipboard manager is used, and older versions fall
                    // back to android.text.ClipboardManager. Failures are ignored, so a copy may
                    // silently not happen.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(messageInfo.getMsgContent());
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(messageInfo.getMsgContent());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                delMsgInfo = (MsgInfo) key;
                String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                // Deleting waits for the server's 1338 reply before anything is removed locally.
                // delMsgInfo holds the pending message, so a second delete chosen before the reply
                // arrives replaces the first.
                String sendData = TalkNewMakePacket.make1338(sessionId, delMsgInfo.getMsgId());

                HttpSendTask http1338 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1338, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                http1338.executeTask("http://api1.chat.example:9080/message", "1338", "1338", sendData, sessionId);
            }

            @Override
            public void onSelect3(Object key, int ikey) {
                MsgInfo info = (MsgInfo) key;
                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.s_group_only_one_notice_202),
                        getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), true, ddNoticeListener, (MsgInfo) key);
            }
        };
        tempNotiMsg = null;
        ddNoticeListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                MsgInfo messageInfo = (MsgInfo) key;
                tempNotiMsg = messageInfo.getMsgContent();

                String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                String sendData = TalkNewMakePacket.make1975(sessionId, receiverId, tempNotiMsg);

                HttpSendTask http1975 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1975, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                http1975.executeTask("http://api1.chat.example:9080/message", "1975", "1975", sendData, sessionId);
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        txtMessageSelected = new DialogSelected.OnSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                try {
                    MsgInfo messageInfo = (MsgInfo) key;
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(messageInfo.getMsgContent());
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(messageInfo.getMsgContent());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                delMsgInfo = (MsgInfo) key;
                String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                String sendData = TalkNewMakePacket.make1338(sessionId, delMsgInfo.getMsgId());

                HttpSendTask http1338 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1338, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                http1338.executeTask("http://api1.chat.example:9080/message", "1338", "1338", sendData, sessionId);
            }
        };
        onActionEmoLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.item_msg:
                        MsgInfo messageInfo = (MsgInfo) v.getTag();
                        // Temp3 holds the emoticon id and Temp2 an optional link. Without an id
                        // only delete is offered. With state 2 the shop entry is left out, and a
                        // link adds the open-link entry.
                        if (TextUtils.isEmpty(messageInfo.getTemp3())) {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.chatting_p_del_msg), getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, actionEmoDialogListener, messageInfo);
                        } else {
                            if (emoticonResource.getEmoticonState(messageInfo.getTemp3()) == 2) {
                                if (TextUtils.isEmpty(messageInfo.getTemp2())) {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.chatting_p_del_msg), getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, actionEmoDialogListener, messageInfo);
                                } else {
                                    DialogSelected dialogSelected = new DialogSelected(TalkChatRoomActivity.this, messageInfo, emoticonSelectLink, -1, -1, getString(R.string.cm_delete_btn), getString(R.string.stamp_click_link));
                                    dialogSelected.show();
                                }
                            } else {
                                if (TextUtils.isEmpty(messageInfo.getTemp2())) {
                                    DialogSelected dialogSelected = new DialogSelected(TalkChatRoomActivity.this, messageInfo, emoticonSelectShop, -1, -1, getString(R.string.cm_delete_btn), getString(R.string.cm_stamp_shop));
                                    dialogSelected.show();
                                } else {
                                    DialogThreeSelected dts = new DialogThreeSelected(TalkChatRoomActivity.this, messageInfo, emoticonThreeSelect, -1, -1, -1, getString(R.string.cm_delete_btn), getString(R.string.cm_stamp_shop), getString(R.string.stamp_click_link));
                                    dts.show();
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        };
        emoticonThreeSelect = new DialogThreeSelected.OnThreeSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                deleteEmoticon((MsgInfo) key);
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                Intent downDetail = new Intent(TalkChatRoomActivity.this, EmoticonDownLoadDetail.class);
                downDetail.putExtra("INTENT_EMO_ID", ((MsgInfo) key).getTemp3());
                startActivity(downDetail);
            }

            @Override
            public void onSelect3(Object key, int ikey) {
                Intent emoWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(((MsgInfo) key).getTemp2()));
                startActivity(emoWeb);
            }
        };
        emoticonSelectShop = new DialogSelected.OnSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                deleteEmoticon((MsgInfo) key);
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                Intent downDetail = new Intent(TalkChatRoomActivity.this, EmoticonDownLoadDetail.class);
                downDetail.putExtra("INTENT_EMO_ID", ((MsgInfo) key).getTemp3());
                startActivity(downDetail);
            }
        };
        emoticonSelectLink = new DialogSelected.OnSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                deleteEmoticon((MsgInfo) key);
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                Intent emoWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(((MsgInfo) key).getTemp2()));
                startActivity(emoWeb);
            }
        };
        defaultDialogListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                MsgInfo messageInfo = (MsgInfo) key;
                addSyncMessageList(false, -2, messageInfo);
                asyncMessageListNotifyDataSetChanged(-1, false);
                playotoSql.getExecuteChatRoom().deleteMessage(FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId), messageInfo, receiverId, isGroup, cipher);
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        onDelayMessageListener = new DelayMessage.OnDelayMessageListener() {
            @Override
            public void onUpdateMessage(int size) {
                if (receiverId != null) {
                    // New messages are fetched from the time of the newest loaded item. An empty
                    // list uses -1 and the flag that marks a first load.
                    if (messageList.size() > 0) {
                        MsgInfo info = messageList.get(messageList.size() - 1);
                        getMessageListItemDelayMessage(info.getMsgTime(), false, false);
                    } else {
                        getMessageListItemDelayMessage(-1L, true, false);
                    }
                    // Receiving messages while this room is open clears its unread count, and the
                    // badge then shows only the unread count of other rooms.
                    playotoSql.getExecuteChatRoom().clearChatReceiveCount(true, receiverId, isGroup);
                    unReadItemsServerAlert();
                    otherRoomCount = playotoSql.getExecuteChatRoom().receiveMessageCount(receiverId, isGroup);
                    setOtherMsgCount(false);
                }
            }

            @Override
            public void onUpdateMessage(List<MsgInfo> info) {

            }

            @Override
            public void onUserKill() {
                TalkService.startUserKill(TalkChatRoomActivity.this);
            }

            @Override
            public void onUpdateMarket() {
                packetResultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAliveActivity) {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.intro_p_update_msg), getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, ddListener, null);
                        }
                    }
                });
            }
        };
        isAliveActivity = false;
        ddListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.net.two.nine.three.tel.telink"));
                startActivity(market);
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        actionEmoDialogListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                deleteEmoticon((MsgInfo) key);
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        onEmoticonSelect = new Emoticon.OnEmoticonSelect() {
            @Override
            public void onEmoticonSelect(String key, int resId, int emoticonType) {
                // Type 0 inserts an inline emoticon and records it in history. Types 1 and 2 stage
                // an action emoticon that is sent alongside the text.
                if (emoticonType == 0) {
                    inputEmoticonImg(resId, key);
                    CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
                    application.setEmoticonHistory(key);
                } else if (emoticonType == 1 || emoticonType == 2) {
                    EmoticonItemInfo res = emoticonResource.actionEmoticonMap.get(key);
                    if (res != null) {
                        strActionEmoticonId = res.getEmoId();
                        llActionEmoticon.setVisibility(View.VISIBLE);
                        setSendAvailable(etTxtMsg.getText().toString().length());
                        String defaultPath = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "emoticon");
                        File f = new File(defaultPath, res.getEmoId());
                        Bitmap bitmap = null;
                        if (f.exists()) {
                            bitmap = BitmapFactory.decodeFile(defaultPath + "/" + res.getEmoId());
                            if (bitmap != null) {
                                ivActionEmoticon.setAnimationImageBitmap(bitmap);
                            } else {
                                ivActionEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
                            }
                        } else {
                            ivActionEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
                        }
                        // The previous bitmap kept in the tag is recycled only after the new image
                        // has been set, so the view never draws a recycled bitmap.
                        if (ivActionEmoticon.getTag() != null) {
                            Bitmap tagBitmap = (Bitmap) ivActionEmoticon.getTag();
                            if (!tagBitmap.isRecycled()) {
                                tagBitmap.recycle();
                            }
                        }
                        // The tag keeps the bitmap now on screen, so the next selection can
                        // recycle it. It is cleared when a placeholder resource is shown.
                        if (f.exists() && bitmap != null)
                            ivActionEmoticon.setTag(bitmap);
                        else ivActionEmoticon.setTag(null);
                    }
                }
            }
        };
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch handling is skipped when isDelete is 1, so the record button is never
                // shown again in a deleted room.
                if (isDelete != 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isTouch = true;
                            if (rlRecordeVoice.getVisibility() != View.GONE) {
                                rlRecordeVoice.setVisibility(View.GONE);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The record button comes back on release only in voice mode and only
                            // when no fling is running.
                            if (inputMode == INPUT_MODE_VOICE && rlRecordeVoice.getVisibility() == View.GONE && !isFling) {
                                rlRecordeVoice.setVisibility(View.VISIBLE);
                            }
                            isTouch = false;
                            break;
                    }
                }
                return false;
            }
        };

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ideographic spaces are removed and the text is trimmed before counting, so a
                // message made only of spaces counts as length 0.
                setSendAvailable(StringUtil.removeIdeographicSpace(s.toString()).trim().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        onTouchVoiceRecode = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.rl_record_voice) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (smSingleMenu != null && smSingleMenu.isShowing()) {
                            smSingleMenu.close();
                        }

                        if (audioManager == null) {
                            if (errorToast == null) {
                                errorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.record_cmt_cant_record), Toast.LENGTH_SHORT);
                            } else {
                                errorToast.setText(getString(R.string.record_cmt_cant_record));
                            }
                            errorToast.show();
                        } else {
                            messageListAdapter.clearPlayMesages();

                            playResourceRelease(messageListAdapter.getPlayMessageInfo());
                            if (isAutoPlay) {
                                stopAutoPlayAnimation();
                                isAutoPlay = false;
                            }

                            voiceStartX = event.getX();
                            voiceStartY = event.getY();
                            v.setBackgroundResource(R.drawable.chats_ico_voice_circle_p);
                            v.startAnimation(AnimationUtils.loadAnimation(TalkChatRoomActivity.this, R.anim.anim_voice_recording_button_scale));

                            makeCancelview(v);

                            // The current time in milliseconds becomes the file name. It is
                            // appended straight to the cache path returned for this room, with no
                            // separator added here.
                            voiceFileName = String.valueOf(System.currentTimeMillis());
                            audioManager.startRecord(FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId) + voiceFileName);

                            startRingAnimation();

                            addKeepScreenOn();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // A drag further than VOICE_CANCEL_MARGIN from the touch-down point turns
                        // the button into its cancel look. The same distance test on ACTION_UP
                        // decides whether the recording is kept or dropped.
                        if (getDistance(voiceStartX, voiceStartY, event.getX(), event.getY()) > VOICE_CANCEL_MARGIN) {
                            v.setBackgroundResource(R.drawable.chats_ico_voice_circle_cancel);
                        } else {
                            v.setBackgroundResource(R.drawable.chats_ico_voice_circle_p);
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        stopRingAnimation();
                        clearKeepScreenOn();
                        if (audioManager == null) {
                            if (errorToast == null) {
                                errorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.record_cmt_audio_fail), Toast.LENGTH_SHORT);
                            } else {
                                errorToast.setText(getString(R.string.record_cmt_audio_fail));
                            }
                            errorToast.show();
                        } else {
                            // 2 cancels the recording, 1 finishes it
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (getDistance(voiceStartX, voiceStartY, event.getX(), event.getY()) > VOICE_CANCEL_MARGIN) {
                                    audioManager.stopRecord(2);
                                } else {
                                    audioManager.stopRecord(1);
                                }
                            } else {
                                // ACTION_CANCEL always discards the recording, whatever the
                                // finger's position.
                                audioManager.stopRecord(2);
                            }
                            v.setBackgroundResource(R.drawable.chats_ico_voice_circle_n);
                            v.startAnimation(AnimationUtils.loadAnimation(TalkChatRoomActivity.this, R.anim.anim_voice_recording_button_scale_down));
                            removeCancelView();
                        }
                    }
                }
                // Returning true keeps the MOVE, UP and CANCEL events coming to this button.
                // Without it the recording would never be stopped.
                return true;
            }
        };

        onExEditBackListener = new ExEditText.OnExEditBackListener() {
            @Override
            public boolean onBack() {
                if (etTxtMsg.getIsKeyshow()) {
                    hideKeyboard();
                }
                return false;
            }
        };
        onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && lvChatRoom.getHeaderViewsCount() > 0) {
                    View v = lvChatRoom.getChildAt(0);
                    if (v == headerView) {
                        // Paging state is 0 for idle, 1 for armed and 2 for loading. It is armed
                        // only after the list has been scrolled to the bottom with a non-empty
                        // window. The header row coming into view then loads older messages once,
                        // starting from the oldest loaded time. Value 2 blocks further loads until
                        // it is reset elsewhere.
                        if (isMoreProcess == 1) {
                            isMoreProcess = 2;
                            if (messageList.size() > 0) {
                                MsgInfo info = messageList.get(0);
                                getMessageListItem(info.getMsgTime(), true, true);
                            }
                        }
                    }
                }

                // A non-zero isOrientation makes the next scroll callbacks skip the bottom
                // tracking. The counter climbs to 5 and then wraps to 0. Starting from 1, four
                // callbacks are ignored (1, 2, 3, 4) and the fifth resets it.
                if (isOrientation == 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (llNewMessage.getVisibility() == View.VISIBLE) {
                            llNewMessage.setVisibility(View.GONE);
                        }
                        if (firstVisibleItem != 0 && visibleItemCount != 0 && totalItemCount != 0) {
                            if (isMoreProcess == 0) {
                                isMoreProcess = 1;
                            }
                        }

                        if (lvChatRoom.getChildCount() > 0) {
                            // Posting to the input bar defers the measurement until after layout.
                            // The last row counts as fully visible when the top of the input bar
                            // is at or below the row's bottom. For example, input top 1500 and a
                            // row at 1400 with height 100 gives 1500 >= 1500, so the list keeps
                            // following new messages.
                            llChatInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    int[] vLocation = new int[2];
                                    int[] v1Location = new int[2];
                                    View v = lvChatRoom.getChildAt(lvChatRoom.getChildCount() - 1);
                                    if (v != null) {
                                        v.getLocationOnScreen(vLocation);
                                        llChatInput.getLocationOnScreen(v1Location);

                                        if (v1Location[1] >= vLocation[1] + v.getHeight()) {
                                            lvChatRoom.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            isPositionLast = true;
                                        } else {
                                            lvChatRoom.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                                            isPositionLast = false;
                                        }
                                    } else {
                                        lvChatRoom.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                        isPositionLast = true;
                                    }
                                }
                            });
                        } else {
                            // With no child views there is nothing to measure, so the list is
                            // treated as being at the end.
                            lvChatRoom.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            isPositionLast = true;
                        }
                    } else {
                        // Once the user scrolls away from the bottom, TRANSCRIPT_MODE_NORMAL stops
                        // new items from pulling the list down, and isPositionLast records that
                        // the view is no longer at the end.
                        lvChatRoom.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                        isPositionLast = false;
                    }

                } else {
                    isOrientation++;
                    if (isOrientation >= 5) {
                        isOrientation = 0;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isFling = true;
                    // Thumbnail loading pauses during a fling and resumes in every other scroll
                    // state.
                    userThumbLoader.pause();
                    ivChatroomShadow.setVisibility(View.VISIBLE);
                    // During a fling or touch scroll the record button is hidden unless a finger
                    // is already down on the list.
                    if ( isDelete != 1 && rlRecordeVoice.getVisibility() == View.VISIBLE && !isTouch) {
                        rlRecordeVoice.setVisibility(View.GONE);
                    }
                } else {
                    isFling = false;
                    userThumbLoader.resume();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        ivChatroomShadow.setVisibility(View.VISIBLE);
                        if ( isDelete != 1 && rlRecordeVoice.getVisibility() == View.VISIBLE && !isTouch) {
                            rlRecordeVoice.setVisibility(View.GONE);
                        }

                    } else {
                        ivChatroomShadow.setVisibility(View.GONE);
                        if ( isDelete != 1 && inputMode == INPUT_MODE_VOICE && rlRecordeVoice.getVisibility() == View.GONE && !isTouch) {
                            rlRecordeVoice.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        };
        menuEventListener = new ChatroomRightSlideDialog.ChatRoomRightEventListener() {
            @Override
            public void onAlarm(boolean isOn) {
                if (isDelete == 2) {
                    // The switch is stored inverted: on becomes 2 and off becomes 1, matching the
                    // isA check in the 1335 reply.
                    isAlertBlock = isOn ? 2 : 1;

                    String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                    String sendData = TalkNewMakePacket.make1335(sessionId, receiverId, isGroup + "", isAlertBlock + "");

                    HttpSendTask http1335 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1335, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                    http1335.executeTask("http://api1.chat.example:9080/message", "1335", "1335", sendData, sessionId);
                }
            }

            @Override
            public void onFavorite(boolean isOn) {
                if (chatfriendsInfo == null) {
                    chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
                }

                // Adding a favorite is refused in mode 331331 when the friend is marked deleted
                // and their relation state is not 3.
                if (chatUserMode == 331331 && chatfriendsInfo.getRelationState() != 3 && chatfriendsInfo.getIsDelete() == 1) {
                    Toast.makeText(TalkChatRoomActivity.this, getString(R.string.otog_favorite_cannot_add), Toast.LENGTH_SHORT).show();
                } else {
                    isFavorite = isOn ? 1 : 2;
                    send1235Packet(String.valueOf(isFavorite));
                }
            }

            @Override
            public void onHide(boolean isOn) {
                if (getProgressDialLog() != null) {
                    getProgressDialLog().show();
                }
                // Hiding changes only the local group table. No request is sent, so the progress
                // dialog is shown and dismissed within this call.
                int isHide = isOn ? 1 : 2;
                playotoSql.getExecuteGRelation().updateIsHide(true, receiverId, isHide);
                if (rightSlideDialog != null) {
                    rightSlideDialog.setHide(isOn);
                    rightSlideDialog.listNotifyDataSetChanged();
                }
                String s = isHide == 1 ? getString(R.string.s_group_set_hide_202) : getString(R.string.s_group_set_dis_hide_202);
                Toast.makeText(TalkChatRoomActivity.this, s, Toast.LENGTH_SHORT).show();
                if (getProgressDialLog() != null && getProgressDialLog().isShowing()) {
                    getProgressDialLog().dismiss();
                }
            }

            @Override
            public void onChangeChatRoomName() {
                String roomName = chatTitle;
                // The placeholder title is replaced by the generated group name, so the edit
                // screens never show the placeholder as a hint.
                if (roomName.equals(getString(R.string.start_manual_title_4)) && receiverId != null) {
                    GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
                    if (gInfo != null) {
                        roomName = getGroupRoomName(gInfo, true);
                    }
                }
                Intent changeIntent = new Intent(TalkChatRoomActivity.this, ChangeGroupChatEditActivity.class);
                changeIntent.putExtra("INTENT_CHANGE_ROOM_NAME_HINT", roomName);
                changeIntent.putExtra("INTENT_RECEIVER_ID", receiverId);
                startActivityForResult(changeIntent, 5010);
                closeRightMenu();
            }

            @Override
            public void onGroupInfoEdit() {
                String roomName = chatTitle;
                if (roomName.equals(getString(R.string.start_manual_title_4)) && receiverId != null) {
                    GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
                    if (gInfo != null) {
                        roomName = getGroupRoomName(gInfo, true);
                    }
                }
                Intent intent = new Intent(TalkChatRoomActivity.this, GroupSettingRenewalActivity.class);
                intent.putExtra("INTENT_GROUP_ID", receiverId);
                intent.putExtra("INTENT_GROUP_NAME_HINT", roomName);
                startActivityForResult(intent, 12321);
                closeRightMenu();
            }

            @Override
            public void onSettingRoom() {
                Intent intent = new Intent(TalkChatRoomActivity.this, ChatSetttingActivity.class);
                intent.putExtra("IS_OPEN_CHATROOM", true);
                intent.putExtra("CHATROOM_ID", receiverId);
                intent.putExtra("IS_GROUP_CHATROOM", isGroup);
                startActivity(intent);
                closeRightMenu();
            }

            @Override
            public void onBlockGroup(boolean isOn) {
                if (isDelete == 2) {
                    hideKeyboard();
                    if (isOn) {
                        LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.block_p_msg),
                                getString(R.string.cm_block_btn), getString(R.string.cm_cancel_btn), true, onBlockChatListener, isOn);

                    } else {
                        isBlock = isOn ? 1 : 2;

                        DialogProgress dp = new DialogProgress(TalkChatRoomActivity.this);
                        String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                        String sendData;
                        if (isGroup == 1) {
                            sendData = TalkNewMakePacket.make1360(sessionId, receiverId, isBlock + "");
                            HttpSendTask http1360 = new HttpSendTask(dp, packetResultHandler, 1360, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                            http1360.executeTask("http://api1.chat.example:9080/message", "1360", "1360", sendData, sessionId);
                        } else {
                            sendData = TalkNewMakePacket.make1205(sessionId, receiverId, isBlock + "");
                            HttpSendTask http1205 = new HttpSendTask(dp, packetResultHandler, 1205, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                            http1205.executeTask("http://api1.chat.example:9080/message", "1205", "1205", sendData, sessionId);
                        }
                    }
                }
            }

            @Override
            public void onDeleteAllConversations() {
                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_chatting_history_clear_all_pop) + "\n\n" + getString(R.string.chatting_history_clear_all_p_msg),
                        getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, onDeleteAllConversationsListener, null);
                hideKeyboard();
            }

            @Override
            public void onExportConversations() {
                exportConversation();
            }

            @Override
            public void onViewMember() {
                ChatsCreateSelectActivity.startChatCreateActivityForResult(TalkChatRoomActivity.this, true, receiverId, chatUserMode);
                closeRightMenu();
            }

            @Override
            public void onLeaveChat(boolean isSuper) {
                String contents = getString(R.string.cm_leave_btn) + "\n\n" + getString(R.string.chatting_room_leave_p_msg);
                DialogDefault.OnDefaultDialogListener leaveListener;
                // Leaving through the super path only deletes the local room entry and closes the
                // screen. No leave request is sent to the server.
                if (isSuper) {
                    leaveListener = onSuperLeaveChatListener;
                    contents += "\n" + getString(R.string.s_group_chatroom_out_warning_202);
                } else {
                    leaveListener = onLeaveChatListener;
                }
                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, contents,
                        getString(R.string.cm_leave_btn), getString(R.string.cm_cancel_btn), true, leaveListener, null);
                hideKeyboard();
            }

            @Override
            public void onDeclareChat() {

            }

            @Override
            public void onGroupMemberEdit() {
                DialogSelected dialog = new DialogSelected(TalkChatRoomActivity.this, null, onSelect, -1, -1,
                        getString(R.string.s_group_chatroom_invite_pop), getString(R.string.group_member_del));
                dialog.show();

                closeRightMenu();
            }

            @Override
            public void onGroupUserInviteCancel(String userId) {
                cancelUser = relationMap.getFRelationInfo(userId);
                sendInviteCancel();
            }
        };

        onSelect = new DialogSelected.OnSelected() {
            @Override
            public void onSelect1(Object key, int ikey) {
                Intent intent = new Intent(TalkChatRoomActivity.this, GroupAddMemberActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", receiverId);
                intent.putExtra("EXTRA_IS_DELETE_MODE", false);
                intent.putExtra("EXTRA_IS_CALL_CHATROOM", true);
                startActivity(intent);
            }

            @Override
            public void onSelect2(Object key, int ikey) {
                Intent intent = new Intent(TalkChatRoomActivity.this, GroupAddMemberActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", receiverId);
                intent.putExtra("EXTRA_IS_DELETE_MODE", true);
                startActivity(intent);
            }
        };

        cancelUser = null;

        onSuperLeaveChatListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                playotoSql.getExecuteChatRoom().deleteChatRoomInfo(receiverId, isGroup);
                closeRightMenu();
                finish();
            }

            @Override
            public void onCancel(Object key) {

            }
        };

        // The normal leave sends 1337 with a one-item list and removes local data only when the
        // reply reports success.
        onLeaveChatListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                ChatRoomInfo delInfo = new ChatRoomInfo();
                delInfo.setFriendId(receiverId);
                delInfo.setIsGroup(isGroup);
                ArrayList<ChatRoomInfo> delList = new ArrayList<ChatRoomInfo>();
                delList.add(delInfo);
                String sendData = TalkNewMakePacket.make1337(sessionId, delList);

                HttpSendTask http1337 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1337, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                http1337.executeTask("http://api1.chat.example:9080/message", "1337", "1337", sendData, sessionId);
            }

            @Override
            public void onCancel(Object key) {
            }
        };

        onBlockChatListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                // The dialog key is the Boolean passed by onBlockGroup, which is always true on
                // this path, because unblocking skips the dialog.
                boolean isOn = (Boolean) key;
                isBlock = isOn ? 1 : 2;

                DialogProgress dp = new DialogProgress(TalkChatRoomActivity.this);
                String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
                String sendData;
                if (isGroup == 1) {
                    sendData = TalkNewMakePacket.make1360(sessionId, receiverId, isBlock + "");
                    HttpSendTask http1360 = new HttpSendTask(dp, packetResultHandler, 1360, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                    http1360.executeTask("http://api1.chat.example:9080/message", "1360", "1360", sendData, sessionId);
                } else {
                    sendData = TalkNewMakePacket.make1205(sessionId, receiverId, isBlock + "");

                    HttpSendTask http1205 = new HttpSendTask(dp, packetResultHandler, 1205, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                    http1205.executeTask("http://api1.chat.example:9080/message", "1205", "1205", sendData, sessionId);
                }
            }

            @Override
            public void onCancel(Object key) {
            }
        };

        onDeleteAllConversationsListener = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                playotoSql.clearChatMessage(TalkChatRoomActivity.this, receiverId, isGroup);
                // This local room id shadows the field. isGroup 2 gives an "S_" prefix and
                // anything else "G_", so receiver "abc" in a one-to-one room maps to "S_abc".
                String chatRoomId = String.format("%s_%s", isGroup == 2 ? "S" : "G", receiverId);
                String dir = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId);
                FileIOUtil.deleteFile(dir);

                // The in-memory list and map are cleared before the refresh so the adapter shows
                // an empty room. Removing the header ends older-message paging for this screen.
                messageList.clear();
                messageMap.clear();
                asyncMessageListNotifyDataSetChanged(-1, false);
                lvChatRoom.removeHeaderView(headerView);
                // Sending 800015 runs unreadAudioMessageReflush for the now empty list.
                mHandler.sendEmptyMessage(800015);
            }

            @Override
            public void onCancel(Object key) {
            }
        };

        onEmoticonBackPressListener = new DialogEmoticon.OnEmoticonBackPressListener() {
            @Override
            public void onBack() {
                hideKeyboard();
            }
        };

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (etTxtMsg != null && etTxtMsg.getIsKeyshow()) {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();
                    int heightDiff = screenHeight - (r.bottom - r.top);
                    // The soft keyboard counts as shown when it hides more than a third of the
                    // root view. For example, a 1920 px screen with a 1000 px visible frame gives
                    // 920 > 640, so it is shown.
                    boolean visible = heightDiff > screenHeight / 3;
                    if (visible) {
                        llModeText.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);

                        Rect rectgle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                        int statusBarHeight = rectgle.top;
                        // The keyboard height excludes the status bar. In the example above with a
                        // 60 px status bar, 920 - 60 = 860 px is used for the emoticon panel.
                        int eHeight = heightDiff - statusBarHeight;
                        // A measured height is accepted only if keyboard, input bar, title bar and
                        // status bar together still fit on screen. This drops readings taken while
                        // the layout is changing.
                        if ((eHeight + llChatInput.getHeight() + getResources().getDimensionPixelSize(R.dimen.dimen_title_height) + statusBarHeight) < screenHeight) {
                            if (dialogEmoticon != null) {
                                dialogEmoticon.changeHeight(eHeight);
                            }
                            // The measured height is stored per orientation, so the emoticon
                            // button can size its panel before the keyboard is ever shown. The
                            // panel is resized here only when the measurement beats the resource
                            // default.
                            if (eHeight != emoticonHeight) {
                                SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                int defaultHeight;
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    spf.edit().putInt("EMOTICON_HEIGHT_LAND", eHeight).commit();
                                    defaultHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_height_l);
                                } else {
                                    spf.edit().putInt("EMOTICON_HEIGHT_PORT", eHeight).commit();
                                    defaultHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_height_p);
                                }
                                if (eHeight > defaultHeight) {
                                    emoticonResize(eHeight);
                                }
                            }
                        }
                    } else {
                        llModeText.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
                    }
                }
            }
        };
        downloadListener = new TalkHttpDownloadTask.DownloadListener() {
            @Override
            public void onDownLoadFail(Object key, String urlString, String outPath, View view, ProgressBar pb) {
                playResourceRelease((MsgInfo) key);
                if (netErrorToast == null) {
                    netErrorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT);
                }

                if (isAutoPlay) {
                    stopAutoPlayAnimation();
                    isAutoPlay = false;
                    netErrorToast.setText(getString(R.string.autoplay_network_exception));
                } else {
                    netErrorToast.setText(getString(R.string.cm_cmt_check_network));
                }

                netErrorToast.show();
            }

            @Override
            public void onDownLoadComplete(Object key, String urlString, String outPath, View view, ProgressBar pb) {
                if (key != null) {
                    MsgInfo info = (MsgInfo) key;
                    // A read state of 3 is reported to the server once the voice file has been
                    // downloaded.
                    if (info.getReadCheck() == 3) {
                        readItemServerAlert(info);
                    }
                    // Setting lastPlayTime here starts the stall watchdog in the 800025 tick from
                    // the moment the file is ready.
                    lastPlayTime = System.currentTimeMillis();
                    info.setVoiceLoad(false);
                    info.setIsVoicePause(1);
                    File f = new File(outPath);
                    // The progress maximum comes from the decoded PCM size, so the same unit is
                    // used by the periodic counter in oppuListener.
                    int decodeSize = OTOAudioManager.getPcmDecodeFileSize(f);
                    int progressMaxSize = OTOAudioManager.getProgressMax(decodeSize);
                    info.setVoiceMax(progressMaxSize);
                    if (info.getHolder() != null) {
                        info.getHolder().messageView.msgBody.pbVicContent.setMax(progressMaxSize);
                    }
                    audioManager.nextPlayData(outPath);
                    asyncMessageListNotifyDataSetChanged(-1, false);
                }
            }

            @Override
            public void onDownLoadProgress(Object key, String outPath, int pro, int max) {

            }

            @Override
            public void onDownLoadCancel(Object key, String urlString, String outPath, View view, ProgressBar pb) {

            }
        };
        oppuListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                if (messageListAdapter.getPlayMessageInfo() != null) {
                    lastPlayTime = System.currentTimeMillis();
                    // Each periodic notification advances playback by one unit. voiceMax was set
                    // from the decoded file size when the download finished, so reaching it means
                    // the clip has ended.
                    messageListAdapter.getPlayMessageInfo().setVoiceProgress(messageListAdapter.getPlayMessageInfo().getVoiceProgress() + 1);
                    if (messageListAdapter.getPlayMessageInfo().getVoiceProgress() >= messageListAdapter.getPlayMessageInfo().getVoiceMax()) {
                        playResourceRelease(messageListAdapter.getPlayMessageInfo());
                        if (isAutoPlay) {
                            autoNextPlay();
                        } else {
                            playAudioMessage(messageListAdapter.getNextPlayMessageInfo());
                        }
                    } else {
                        // The progress bar is only touched when the playing message is on screen.
                        // The child index is the list position, minus the first visible position,
                        // plus the header count.
                        int pos = messageList.indexOf(messageListAdapter.getPlayMessageInfo());
                        if (pos != -1) {
                            if (lvChatRoom.getFirstVisiblePosition() <= pos && lvChatRoom.getLastVisiblePosition() >= pos) {
                                View view = lvChatRoom.getChildAt(pos - lvChatRoom.getFirstVisiblePosition() + lvChatRoom.getHeaderViewsCount());
                                if (view != null) {
                                    messageListAdapter.setRemainAudioTime(messageListAdapter.getPlayMessageInfo().getVoiceMax() - messageListAdapter.getPlayMessageInfo().getVoiceProgress(), messageListAdapter.getPlayMessageInfo().getTemp1());
                                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.item_msg);
                                    RelativeLayout rl = (RelativeLayout) ll.findViewById(R.id.rl_chatroom_msg_voice);
                                    ProgressBar pbVicContent = (ProgressBar) rl.findViewById(R.id.pb_common_voice);
                                    pbVicContent.setProgress(messageListAdapter.getPlayMessageInfo().getVoiceProgress());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
            }
        };
        onAudioRecordListener = new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(String outFilePath) {
                // recordFileSize is reset at each start and grows through onRecordTimeUpdate. The
                // length check at the end therefore reflects only the current recording.
                recordFileSize = 0L;
            }

            @Override
            public void onRecordEnd(final String outFilePath, boolean isCancel) {
                if (isCancel) {
                    FileIOUtil.deleteFile(outFilePath);
                    // The toast and the send step are posted through mHandler, which was created
                    // in this constructor, so they run on that handler's thread and not on the
                    // recorder's callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorToast == null) {
                                errorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.page_posting_cmt_voice_cancel), Toast.LENGTH_SHORT);
                            } else {
                                errorToast.setText(getString(R.string.page_posting_cmt_voice_cancel));
                            }
                            errorToast.show();
                        }
                    });
                } else {
                    // A recording is sent only when its decoded size is at least the recorder's
                    // minimum and its computed play time is at least 1000 ms. Anything shorter is
                    // deleted and the "too short" toast is shown.
                    int minPlayTime = audioManager.getMinimumPlayTime();
                    final long recodeTime = OTOAudioManager.getPcmPlayMsTime(recordFileSize);
                    if (minPlayTime <= recordFileSize && recodeTime >= 1000) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File sendFile = new File(outFilePath);
                                    // A file that is missing or empty is deleted and reported
                                    // instead of being queued for upload.
                                    if (sendFile.exists() && sendFile.length() > 0) {
                                        MsgInfo messageInfo = addMyAudioMessage(2, recodeTime, outFilePath);
                                        chatDisconnectMsgSocket.addSendMediaData(messageInfo, outFilePath, null, receiverId, isGroup);
                                        chatDisconnectMsgSocket.sendMediaStart();
                                    } else {
                                        FileIOUtil.deleteFile(outFilePath);
                                        if (errorToast == null) {
                                            errorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.autoplay_record_file_excepton), Toast.LENGTH_SHORT);
                                        } else {
                                            errorToast.setText(getString(R.string.autoplay_record_file_excepton));
                                        }
                                        errorToast.show();
                                    }
                                } catch (OutOfMemoryError e) {
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        FileIOUtil.deleteFile(outFilePath);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (errorToast == null) {
                                    errorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.page_posting_cmt_voice_too_short), Toast.LENGTH_SHORT);
                                } else {
                                    errorToast.setText(getString(R.string.page_posting_cmt_voice_too_short));
                                }
                                errorToast.show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onRecordTimeUpdate(long decodeFileSize) {
                recordFileSize += decodeFileSize;
            }

            @Override
            public void onDontWriteSDCard(Exception e) {
                checkSdCardWrite(e);
            }
        };
        onGallerySelectMode = new DialogMediaSelectMode.OnMediaSelectMode() {

            @Override
            public void onSelectText() {
            }

            @Override
            public void onSelectMovie() {
                Intent multiselect = new Intent(TalkChatRoomActivity.this, ImageSelect.class);
                multiselect.putExtra("INTENT_FROM_CHAT_ROOM", true);
                // Movie selection is limited to one item and images to ten. The request codes 5004
                // and 5005 tell the results apart.
                multiselect.putExtra("INTENT_MAX_SIZE", (int) 1);
                multiselect.putExtra("SELECT_MODE", 1);
                startActivityForResult(multiselect, 5004);
            }

            @Override
            public void onSelectImage() {
                Intent multiselect = new Intent(TalkChatRoomActivity.this, ImageSelect.class);
                multiselect.putExtra("INTENT_FROM_CHAT_ROOM", true);
                multiselect.putExtra("INTENT_FROM_CHAT_ROOM_PATH", getChatRoomPath());
                multiselect.putExtra("INTENT_MAX_SIZE", (int) 10);
                startActivityForResult(multiselect, 5005);
            }
        };
        onCameraSelectMode = new DialogMediaSelectMode.OnMediaSelectMode() {

            @Override
            public void onSelectText() {
            }

            @Override
            public void onSelectMovie() {
                takeVideo();
            }

            @Override
            public void onSelectImage() {
                takePhoto();
            }
        };
        sateliteClick = new SatelliteMenu.SateliteClickedListener() {
            @Override
            public void eventOccured(int id) {
                switch (id) {
                    case R.drawable.cm_ico_circle_menu_camera:
                        DialogMediaSelectMode sm = new DialogMediaSelectMode(TalkChatRoomActivity.this, onCameraSelectMode, 0);
                        sm.show();
                        hideKeyboard();
                        break;
                    case R.drawable.cm_ico_circle_menu_gallery:
                        DialogMediaSelectMode sm1 = new DialogMediaSelectMode(TalkChatRoomActivity.this, onGallerySelectMode, 1);
                        sm1.show();
                        hideKeyboard();
                        break;
                    case R.drawable.cm_ico_circle_menu_call:
                        if (talkService != null && talkService.freeCallingMapper.isForceFinish) {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.call_error_unregist), getResources().getString(R.string.cm_ok_btn), null, true, null, null);
                        } else {
                            if (talkService.isCall()) {
                                Intent msgIntent = new Intent(TalkChatRoomActivity.this, FreeCalling.class);
                                msgIntent.putExtra("S", receiverId);
                                startActivity(msgIntent);
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cannot_perform_msg), getResources().getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        }
                        break;
                    case R.drawable.cm_ico_circle_menu_location:
                        Intent mapIntent = new Intent(TalkChatRoomActivity.this, MapViewActivity.class);
                        startActivityForResult(mapIntent, 5006);
                        break;
                }
            }
        };
        homeKeyPressReceiver = new BroadcastReceiver() {
            private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
            private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
            private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the recent-apps reason hides the keyboard. The home key is recognised but
                // does nothing.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            hideKeyboard();
                        }
                    }
                }
            }
        };
        screenChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("CONFIGURATION_CHANGE_ON_SCREEN".equals(action)) {
                    hideKeyboard();
                }
            }
        };
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11211:
                        asyncMessageListNotifyDataSetChanged(-1, false);
                        break;
                    case 800005:
                        if (emoticonResource != null) {
                            emoticonView.setEmoticonResource(emoticonResource);
                        }
                        if (dialogEmoticon != null) {
                            dialogEmoticon.setEmoticonResource(emoticonResource);
                        }
                        setTitleMessage(chatTitle, true);
                        // A mode of -1 is replaced by 330330 before the satellite menu is built,
                        // because that menu depends on chatUserMode.
                        if (chatUserMode == -1) {
                            chatUserMode = 330330;
                        }
                        sattleLiteInitView();
                        updateDeleteChatRoom(true);
                        // The emoticon dialog is created only once. Later 800005 messages only
                        // give it the new emoticon resource.
                        if (dialogEmoticon == null) {
                            dialogEmoticon = new DialogEmoticon(TalkChatRoomActivity.this, onEmoticonSelect, onEmoticonBackPressListener, emoticonResource, playotoSql);
                        }

                        if (isGroup == 1) {
                            messageStateUtil.updateGroupUserMap();
                            asyncMessageListNotifyDataSetChanged();
                        }
                        break;
                    case 800015:
                        unreadAudioMessageReflush();
                        break;
                    case 800017:
                        morePlayList();
                        break;
                    case 800018:
                        if (dpTopMove != null && dpTopMove.isShowing()) {
                            dpTopMove.cancel();
                        }
                        break;
                    // The tick below only reschedules itself while the socket is open, so once
                    // isSocketClose is set the 200 ms chain stops here and is not restarted by
                    // this handler.
                    case 800025:
                        // Periodic tick: ends stalled playback, flushes pending list refreshes and stores queued message states
                        if (!isSocketClose) {
                            if (messageListAdapter.getPlayMessageInfo() != null && messageListAdapter.getPlayMessageInfo().getIsVoicePause() == 1) {
                                // lastPlayTime is refreshed by every AudioTrack periodic
                                // notification and by a finished voice download. If more than 1000
                                // ms pass without a refresh while the message is marked playing,
                                // playback is treated as ended and moves on. For example, a last
                                // update at 10,000 ms and a tick at 11,050 ms releases the track
                                // and starts the next one.
                                if (lastPlayTime != 0 && lastPlayTime + 1000 < System.currentTimeMillis()) {
                                    playResourceRelease(messageListAdapter.getPlayMessageInfo());
                                    if (isAutoPlay) {
                                        autoNextPlay();
                                    } else {
                                        playAudioMessage(messageListAdapter.getNextPlayMessageInfo());
                                    }
                                }
                            }

                            // List refreshes are batched. startAsync grows by one per 200 ms tick,
                            // so a pending refresh (asyncNotify > 0) is flushed at most about once
                            // every five ticks, roughly 1000 ms. Both counters reset only when a
                            // flush actually happens.
                            if (startAsync >= 5) {
                                if (asyncNotify > 0) {
                                    asyncNotify = 0;
                                    startAsync = 0;
                                    asyncMessageListNotifyDataSetChanged(-1, false);
                                }
                            }
                            // The scroll listener is attached on the first tick instead of during
                            // setup. Scroll callbacks fired while the first page is laid out
                            // therefore cannot start paging or change the transcript mode.
                            if (!isScrollListener) {
                                isScrollListener = true;
                                lvChatRoom.setOnScrollListener(onScrollListener);
                            }
                            if (messageStateUtil != null && messageStateUtil.updateList.size() > 0) {
                                // The size is taken once, so only the states queued before this
                                // tick are written. States added while the loop runs wait for the
                                // next tick. The inner size check stops the loop early if the list
                                // is emptied meanwhile.
                                int size = messageStateUtil.updateList.size();
                                for (int i = 0; i < size; i++) {
                                    if (messageStateUtil.updateList.size() > 0) {
                                        MsgInfo msgInfo = messageStateUtil.updateList.remove(0);
                                        playotoSql.getExecuteMsg().updateMessageReceiveState(true, msgInfo.getMsgId(), msgInfo.getSendCount(), msgInfo.getReceiveCount(), msgInfo.getReadCount());
                                    }
                                }
                            }
                            startAsync++;
                            mHandler.sendEmptyMessageDelayed(800025, ASYNC_NOTIFY_DELAY_TIME);
                        }
                        break;
                }
            }
        };
        socketCtoSListener = new ChatSocket.ChatSocketListener() {
            @Override
            public void onSocketException() {
                Log.e("OV_TALK", "CtoS Socket Exception!");
            }

            @Override
            public void onSendFail(String packetNum, int packetSeq) {
                processPacketFail(packetNum, packetSeq);
            }

            @Override
            public void onDataRead(String packetNum, int packetSeq, String packetBody) {
                processPacketResult(packetNum, packetSeq, packetBody);
            }

            @Override
            public void onConnectFinish() {
                if (talkService != null) {
                    talkService.delayMessage.processDelayStart();
                    if (playotoSql != null && receiverId != null) {
                        String sessionId = getSharedSessionId();
                        // After the upstream socket connects, the unread audio items of this room
                        // are reported through packet 1319. It is sent only when the packet
                        // builder returns non-null.
                        String jObj = TalkNewMakePacket.make1319(sessionId, receiverId, isGroup + "", playotoSql.getExecuteMsg().getUnreadClientAllAudioItem(receiverId, isGroup));
                        if (jObj != null) {
                            talkService.sendChatPacket("1319", sessionId, jObj);
                        }
                    }
                }
            }

            @Override
            public void onRequestMsgState() {
                getMessageStateFromServer();
            }

            @Override
            public void onSessionError() {
                // Session errors from either socket close the screen on the handler thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishPlayOTO(-1L);
                    }
                });
            }
        };
        socketStoCListener = new ChatSocket.ChatSocketListener() {
            @Override
            public void onSocketException() {
                Log.e("OV_TALK", "StoC Socket Exception!");
            }

            @Override
            public void onSendFail(String packetNum, int packetSeq) {
            }

            @Override
            public void onDataRead(String packetNum, int packetSeq, String packetBody) {
                processPacketResult(packetNum, packetSeq, packetBody);
            }

            @Override
            public void onConnectFinish() {
                if (talkService != null) {
                    // The downstream socket's connection triggers packet 1005 through the service.
                    talkService.sendChat1005Packet();
                }
            }

            @Override
            public void onRequestMsgState() {
            }

            @Override
            public void onSessionError() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishPlayOTO(-1L);
                    }
                });
            }
        };
        chatDisconnectMsgListener = new ChatDisconnectMsgSocket.ChatDisconnectMsgListener() {
            @Override
            public void onMsgSendComplete(int packetSeq, String checkMsgId, TalkNewParse1300 parse) {
                // The entry is removed when matched, so a repeated completion or failure for the
                // same sequence is ignored.
                if (sendMsgMaps.containsKey(packetSeq)) {
                    MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
                    // Positive return codes mean success. -502 and -503 end the user session.
                    // Other codes below -500 are shown as specific errors, and -507 or -509 also
                    // mark this room as deleted. Any other negative code goes to the generic
                    // handler.
                    if (parse.retCode > 0) {
                        msgInfo.setUpload(false);
                        msgInfo.setSendCount(parse.sendCount);
                        msgInfo.setMsgTime(parse.regDate);
                        msgInfo.setIsSend(1);
                        msgInfo.setMsgId(parse.msgID);
                        // The message is indexed under its server id only once, so a reply for an
                        // id that is already known does not replace the stored object.
                        if (!messageMap.containsKey(parse.msgID)) {
                            messageMap.put(parse.msgID, msgInfo);
                        }
                        // Only message types 5, 3 and 15 are added to the media map, which holds
                        // the media messages shown in this room.
                        if ((parse.msgType == 5 || parse.msgType == 3 || parse.msgType == 15) && !displayMediaMsgMap.containsKey(parse.msgID)) {
                            displayMediaMsgMap.put(parse.msgID, msgInfo);
                        }
                    } else if (parse.retCode == -503 || parse.retCode == -502) {
                        TalkService.startUserKill(TalkChatRoomActivity.this);
                    } else if (parse.retCode < -500) {
                        final long ret = parse.retCode;

                        if (parse.retCode == -507 || parse.retCode == -509) {
                            isDelete = 1;
                            playotoSql.updateDelete(true, receiverId, isGroup, 1);
                            updateDeleteChatRoom(false);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each permission code maps to its own message (-507, -508, -509),
                                // and any other code below -500 shows the generic permission
                                // error.
                                if (ret == -507) {
                                    processError(getString(R.string.exception_id_not_exist));
                                } else if (ret == -508) {
                                    processError(getString(R.string.group_make_group_user_limited));
                                } else if (ret == -509) {
                                    processError(getString(R.string.exception_group_not_exist));
                                } else {
                                    processError(getString(R.string.exception_fail_permission));
                                }
                            }
                        });
                    } else {
                        final long ret = parse.retCode;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                processErrorRet(ret, 1300);
                            }
                        });
                    }
                    // The sending flag is cleared on every outcome, including errors, so the row
                    // always leaves its in-progress state.
                    msgInfo.setSending(false);
                    asyncMessageListNotifyDataSetChanged(-1, false);
                }
            }

            @Override
            public void onMsgSendFail(int packetSeq, String checkMsgId) {
                if (sendMsgMaps.containsKey(packetSeq)) {
                    MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
                    msgInfo.setUpload(false);
                    msgInfo.setSending(false);
                    asyncMessageListNotifyDataSetChanged(-1, false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (netErrorToast == null) {
                                netErrorToast = Toast.makeText(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT);
                            } else {
                                netErrorToast.setText(getString(R.string.cm_cmt_check_network));
                            }
                            netErrorToast.show();
                        }
                    });
                }
            }

            @Override
            public void onMediaUploadStart(String checkMsgId, String fileId, long fullSize, long offset) {
                if (displayMsgMap.containsKey(checkMsgId)) {
                    MsgInfo msgInfo = displayMsgMap.get(checkMsgId);
                    msgInfo.setMsgContent(fileId);
                    // Upload sizes are shown in units of 1000 bytes. For example, 2,500,000 bytes
                    // gives a maximum of 2500, and a resume offset of 1,000,000 gives a start of
                    // 1000.
                    msgInfo.setUploadMax((int) (fullSize / 1000));
                    if (offset == 0) {
                        msgInfo.setUploadProgress(0);
                    } else {
                        msgInfo.setUploadProgress((int) (offset / 1000));
                    }
                    asyncMessageListNotifyDataSetChanged(-1, false);
                }
            }

            @Override
            public void onMediaUploadFail(final String checkMsgId) {
                // The map is checked before posting, but the message is read again inside the
                // runnable on the handler thread.
                if (displayMsgMap.containsKey(checkMsgId)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MsgInfo msgInfo = displayMsgMap.get(checkMsgId);
                            msgInfo.setSending(false);
                            msgInfo.setUpload(false);
                            asyncMessageListNotifyDataSetChanged(-1, false);
                        }
                    });
                }
            }

            @Override
            public void onMediaUploadProgress(String checkMsgId, String fileId, long size) {
                if (displayMsgMap.containsKey(checkMsgId)) {
                    MsgInfo msgInfo = displayMsgMap.get(checkMsgId);
                    msgInfo.setUploadProgress((int) (size / 1000));
                    asyncMessageListNotifyDataSetChanged(-1, false);
                }
            }

            @Override
            public void onMediaUploadComplete(String checkMsgId, int packetSeq, String packetNum, TalkFileUploadParse parser, String temp1) {
                if (displayMsgMap.containsKey(checkMsgId)) {
                    MsgInfo msgInfo = displayMsgMap.get(checkMsgId);
                    msgInfo.setSending(true);
                    msgInfo.setUpload(false);
                    msgInfo.setMsgContent(parser.fileId);
                    // After the file upload the message moves into sendMsgMaps under the packet
                    // sequence. This is the only way onMsgSendComplete or onMsgSendFail can find
                    // it again.
                    sendMsgMaps.put(packetSeq, msgInfo);
                }
            }
        };

        packetResultHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1210: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0 && parse.fRelationInfo != null) {
                                    playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
                                    Toast.makeText(TalkChatRoomActivity.this, getString(R.string.cm_add_friend_msg), Toast.LENGTH_SHORT).show();
                                    vHeaderAddBlock.setVisibility(View.GONE);
                                } else if (parse.retCode == -413 || parse.retCode == -504) {
                                    makeSession(packetResultHandler);
                                } else if (parse.retCode == -507) {
                                    processError(getString(R.string.exception_id_not_exist));
                                } else if (parse.retCode == -532) {
                                    processError(getString(R.string.exception_add_friend_fail));
                                } else {
                                    processErrorRet(parse.retCode, 1205);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                                hideKeyboard();
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                            hideKeyboard();
                        }
                        break;
                    }
                    case 1205: {
                        Bundle b = (Bundle) message.obj;
                        // Block state is read from the field when the reply arrives, so isBlock
                        // must be set before the 1205 request is sent, as both block paths do.
                        final boolean isB = isBlock == 1;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0) {
                                    playotoSql.updateIsBlock(true, receiverId, 2, isBlock);
                                    if (isB) {
                                        Toast.makeText(TalkChatRoomActivity.this, getString(R.string.cm_blocked_msg), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(TalkChatRoomActivity.this, getString(R.string.cm_blocked_cancel_msg), Toast.LENGTH_SHORT).show();
                                    }
                                    if (rightSlideDialog != null) {
                                        rightSlideDialog.setBlock(isB);
                                    }
                                    vHeaderAddBlock.setVisibility(View.GONE);

                                } else if (parse.retCode == -413 || parse.retCode == -504) {
                                    makeSession(packetResultHandler);
                                } else if (parse.retCode == -507) {
                                    processError(getString(R.string.exception_id_not_exist));
                                } else if (parse.retCode == -532) {
                                    processError(getString(R.string.exception_add_friend_fail));
                                } else {
                                    processErrorRet(parse.retCode, 1205);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                                hideKeyboard();
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                            hideKeyboard();
                        }
                        break;
                    }
                    case 800039: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("PACKET_SEQ") && b.containsKey("FRIEND_ID")) {
                            int packetSeq = b.getInt("PACKET_SEQ");
                            String friendId = b.getString("FRIEND_ID");
                            String sessionId = getSharedSessionId();
                            String sendData = TalkNewMakePacket.make1230(sessionId, friendId);
                            HttpSendTask http1230 = new HttpSendTask(null, packetResultHandler, 1230, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                            http1230.executeTask("http://api1.chat.example:9080/message", "1230", packetSeq + "", sendData, sessionId);
                        }
                        break;
                    }
                    case 1230: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
                            if (parse.parse(bodyData, TalkChatRoomActivity.this)) {
                                FRelationInfo info = parse.fRelationInfo;
                                // The pending message is looked up by message.arg1. A reply whose
                                // sequence is not in sendMsgMaps is only cached, together with a
                                // refresh of any open group state dialog.
                                int packetSeq = message.arg1;
                                if (sendMsgMaps.containsKey(packetSeq)) {
                                    Object object = sendMsgMaps.remove(packetSeq);
                                    if (object instanceof MsgInfo) {
                                        MsgInfo msgInfo = (MsgInfo) object;
                                        // A -507 reply that still carries a relation with an auth
                                        // id is handled like success: the info is applied, and the
                                        // user is then marked deleted at the end of this branch.
                                        if (parse.retCode > 0 || (parse.retCode == -507 && parse.fRelationInfo != null && !TextUtils.isEmpty(parse.fRelationInfo.getAuthId()))) {
                                            if (requestFInfoMaps.containsKey(packetSeq)) {
                                                requestFInfoMaps.remove(packetSeq);
                                            }
                                            if (llNewMessage.getVisibility() == View.VISIBLE && llNewMessage.getTag() != null) {
                                                MsgInfo newMsgInfo = (MsgInfo) llNewMessage.getTag();
                                                if (newMsgInfo == msgInfo) {
                                                    String downloadUrl = ImageUtil.getDownLoadURL(TalkChatRoomActivity.this, "0", newMsgInfo.getSenderId(), "1");
                                                    if (userThumbLoader.addLoadData(downloadUrl, 0, newMsgInfo.getSenderId(), ivNewMessage, null, null, null) == null) {
                                                        ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
                                                    }
                                                    tvNewMessageNick.setText(info.getSaveName());
                                                }
                                            }
                                            senderMap.put(info.getAuthId(), info);
                                            if (msgInfo.getMsgType() == 11 ||
                                                    msgInfo.getMsgType() == 12 ||
                                                    msgInfo.getMsgType() == 20 ||
                                                    msgInfo.getMsgType() == 36 ||
                                                    msgInfo.getMsgType() == 37 ||
                                                    msgInfo.getMsgType() == 38 ||
                                                    msgInfo.getMsgType() == 34 ||
                                                    msgInfo.getMsgType() == 42 ||
                                                    msgInfo.getMsgType() == 35
                                            ) {
                                                // Temp2 holds a comma-separated list of user ids.
                                                // Each id is trimmed and resolved through senderMap
                                                // first, then relationMap. Ids that cannot be
                                                // resolved are left out, so "a, b" with only "a"
                                                // known gives "[A]".
                                                String[] friends = msgInfo.getTemp2().split(",");
                                                String messageContent = "";
                                                for (int i = 0; i < friends.length; i++) {
                                                    String friendId = friends[i].trim();
                                                    FRelationInfo friendInfo;
                                                    if (!senderMap.containsKey(friendId)) {
                                                        friendInfo = relationMap.getFRelationInfo(friendId);
                                                        if (friendInfo != null) {
                                                            senderMap.put(friendId, friendInfo);
                                                        }
                                                    } else {
                                                        friendInfo = senderMap.get(friendId);
                                                    }
                                                    if (friendInfo != null) {
                                                        messageContent += String.format("[%s]", friendInfo.getSaveName());
                                                    }
                                                }

                                                if (msgInfo.getMsgType() == 11) {
                                                    messageContent = String.format(getString(R.string.chatting_cmt_invited_msg), messageContent);
                                                } else if (msgInfo.getMsgType() == 20) {
                                                    messageContent = String.format(getString(R.string.chatting_cmt_master_changed), messageContent);
                                                } else if (msgInfo.getMsgType() == 12) {
                                                    messageContent = String.format(getString(R.string.chatting_cmt_left_msg), messageContent);
                                                } else if (msgInfo.getMsgType() == 36) {
                                                    messageContent = String.format(getString(R.string.s_group_change_image_format_202), messageContent);
                                                } else if (msgInfo.getMsgType() == 37) {
                                                    messageContent = String.format(getString(R.string.s_group_change_name_format_202), messageContent);
                                                } else if (msgInfo.getMsgType() == 38) {
                                                    messageContent = String.format(getString(R.string.s_group_change_img_name_format_202), messageContent);
                                                } else if (msgInfo.getMsgType() == 34) {
                                                    messageContent = String.format(getString(R.string.s_group_user_join_format_202), messageContent);
                                                } else if (msgInfo.getMsgType() == 42) {
                                                    messageContent = String.format(getString(R.string.s_group_user_out_format_202), messageContent);
                                                } else if (msgInfo.getMsgType() == 35) {
                                                    // For type 35 the bare name list is kept so that,
                                                    // once the sender is known, the text is rebuilt as
                                                    // sender plus names instead of wrapping the first
                                                    // formatted string.
                                                    String msgBackUp = messageContent;
                                                    messageContent = String.format(getString(R.string.s_group_user_get_out_format_202), messageContent);
                                                    FRelationInfo senderInfo;
                                                    if (!senderMap.containsKey(msgInfo.getSenderId())) {
                                                        SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                                        // The current user is not in relationMap, so their
                                                        // own info is built from preferences.
                                                        if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                                                            senderInfo = addMyInfo(spf);
                                                        } else {
                                                            senderInfo = relationMap.getFRelationInfo(msgInfo.getSenderId());
                                                        }
                                                        if (senderInfo != null) {
                                                            senderMap.put(msgInfo.getSenderId(), senderInfo);
                                                        }
                                                    } else {
                                                        senderInfo = senderMap.get(msgInfo.getSenderId());
                                                    }
                                                    if (senderInfo != null) {
                                                        messageContent = String.format(getString(R.string.user_to_user_format_202), String.format("[%s]", senderInfo.getSaveName()), msgBackUp);
                                                    }
                                                }
                                                msgInfo.setMsgContent(messageContent);
                                            }
                                            // The friend info is attached only when this reply
                                            // describes the message's sender. Replies for users
                                            // named in Temp2 update senderMap only.
                                            if (msgInfo.getSenderId().equals(info.getAuthId())) {
                                                msgInfo.setFriendInfo(info);
                                            }

                                            playotoSql.getExecuteFRelation().commitFRelationInfo(TalkChatRoomActivity.this, info, true);

                                            asyncMessageListNotifyDataSetChanged(-1, false);
                                            if (parse.retCode == -507 && playotoSql != null) {
                                                playotoSql.updateDelete(true, parse.fRelationInfo.getAuthId(), 2, 1);
                                            }
                                        } else if (parse.retCode == -503 || parse.retCode == -502) {
                                            TalkService.startUserKill(TalkChatRoomActivity.this);
                                        } else if (parse.retCode == -507) {
                                            if (requestFInfoMaps.containsKey(packetSeq)) {
                                                String fId = requestFInfoMaps.remove(packetSeq);
                                                if (fId != null && playotoSql != null) {
                                                    playotoSql.updateDelete(true, fId, 2, 1);
                                                }
                                            }
                                        } else {
                                            processErrorRet(parse.retCode, 1230);
                                        }
                                    }
                                } else if (parse.retCode > 0) {
                                    playotoSql.getExecuteFRelation().commitFRelationInfo(TalkChatRoomActivity.this, info, true);
                                    if (groupMsgStateDialog != null && groupMsgStateDialog.isShowing()) {
                                        groupMsgStateDialog.notifyDataSetChangeAdapter();
                                    }
                                } else if (parse.retCode == -503 || parse.retCode == -502) {
                                    TalkService.startUserKill(TalkChatRoomActivity.this);
                                }
                            }
                        }
                        break;
                    }
                    case 1235: {
                        Bundle b = (Bundle) message.obj;
                        // The favorite value shown and stored is the one set in onFavorite before
                        // the request was sent.
                        final boolean isF = isFavorite == 1;

                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0) {
                                    if (rightSlideDialog != null) {
                                        rightSlideDialog.setFavorite(isF);
                                        rightSlideDialog.listNotifyDataSetChanged();
                                    }
                                    // Mode 331331 updates the friend relation table, and any other
                                    // mode updates the group table.
                                    if (chatUserMode == 331331) {
                                        playotoSql.getExecuteFRelation().updateIsFavorite(true, receiverId, isFavorite);
                                    } else {
                                        playotoSql.getExecuteGRelation().updateIsFavorite(true, receiverId, isFavorite);
                                    }
                                    showFavToast(isFavorite);
                                }
                            } else if (parse.retCode == -503 || parse.retCode == -502) {
                                TalkService.startUserKill(TalkChatRoomActivity.this);
                            } else if (parse.retCode == -507) {
                                if (playotoSql != null && chatUserMode == 331331) {
                                    playotoSql.getExecuteFRelation().updateDeleteFRelationInfo(true, receiverId, 1);
                                }
                                DialogDefault dd = new DialogDefault(TalkChatRoomActivity.this);
                                dd.setText(getString(R.string.exception_id_not_exist), getString(R.string.cm_ok_btn));
                                dd.show();
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                                        new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(parse.retCode).append(")").toString(),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                        break;
                    }
                    case 1335: {
                        Bundle b = (Bundle) message.obj;
                        // isAlertBlock 2 means alerts on and 1 means alerts off. onAlarm sets it
                        // before sending 1335, and this case only reads it.
                        boolean isA = isAlertBlock == 2;

                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0) {
                                    playotoSql.updateIsAlertOff(true, receiverId, isGroup, isAlertBlock);

                                    if (rightSlideDialog != null) {
                                        rightSlideDialog.setAlertBlock(isA);
                                        rightSlideDialog.listNotifyDataSetChanged();
                                    }

                                    String s = isA ? getString(R.string.group_alert_on_202) : getString(R.string.group_alert_off_202);

                                    Toast.makeText(TalkChatRoomActivity.this, s, Toast.LENGTH_SHORT).show();
                                } else {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                                            new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(parse.retCode).append(")").toString(),
                                            getString(R.string.cm_ok_btn), null, true, null, null);
                                    hideKeyboard();
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                                hideKeyboard();
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                            hideKeyboard();
                        }
                        break;
                    }

                    case 1340: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParse1340 parse = new TalkNewParse1340();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode == 1) {
                                    commitGroup(parse.groupId);
                                    messageStateUtil.updateGroupUserMap();
                                } else if (parse.retCode == -503 || parse.retCode == -502) {
                                    TalkService.startUserKill(TalkChatRoomActivity.this);
                                } else if (parse.retCode == -413 || parse.retCode == -504) {
                                    makeSession(packetResultHandler);
                                } else if (parse.retCode < -500) {
                                    // Whether closing this error dialog also closes the room
                                    // depends on IS_GROUP_GREATE_NAME. When it is false no
                                    // listener is passed and the room stays open.
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.group_make_group_user_limited), getString(R.string.cm_ok_btn), null, false, IS_GROUP_GREATE_NAME ? onCreateGroupUserLimitError : null, null);
                                } else {
                                    processErrorRet(parse.retCode, 1340);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, false, IS_GROUP_GREATE_NAME ? onCreateGroupError : null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, false, IS_GROUP_GREATE_NAME ? onCreateGroupError : null, null);
                        }
                        break;
                    }
                    case 1350: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");

                            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                            String myAuthId = spf.getString("USER_ID_TELINK2", "");
                            TalkNewParse1350 parse = new TalkNewParse1350(myAuthId);
                            if (parse.parse(bodyData)) {
                                if (parse.retCode == 1) {
                                    Map<String, String> notExistFriend = new HashMap<String, String>();
                                    playotoSql.getExecuteGRelation().commitGRelationInfo(parse.gRelationInfo, true, notExistFriend);

                                    if (relationMap != null && rightSlideDialog != null) {
                                        GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);
                                        rightSlideDialog.setUserList(groupInfo.getSortGroupUsers(TalkChatRoomActivity.this));
                                        rightSlideDialog.listNotifyDataSetChanged();
                                    }

                                    List<String> notExistFriendList = new ArrayList<String>(notExistFriend.values());
                                    try {
                                        int j = 0;
                                        while (notExistFriendList != null && j < notExistFriendList.size()) {
                                            String sessionId = spf.getString("SESSION_ID", "");
                                            String sendData = TalkNewMakePacket.make1230(sessionId, notExistFriendList.get(j));
                                            // Request code 12301 sends these member lookups to the
                                            // case that only caches the friend info, so they never
                                            // touch sendMsgMaps or the message rows the way 1230
                                            // replies do.
                                            HttpSendTask http1230 = new HttpSendTask(null, packetResultHandler, 12301, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                                            http1230.executeTask("http://api1.chat.example:9080/message", "1230", "1230", sendData, sessionId);
                                            j++;
                                        }
                                    } catch (Exception e) {
                                        Log.e("OV_TALK", e.toString(), e);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1360: {
                        Bundle b = (Bundle) message.obj;
                        boolean isB = isBlock == 1;

                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0) {
                                    playotoSql.updateIsBlock(true, receiverId, 1, isBlock);
                                    if (rightSlideDialog != null) {
                                        rightSlideDialog.setBlock(isB);
                                    }
                                } else if (parse.retCode == -413 || parse.retCode == -504) {
                                    makeSession(packetResultHandler);
                                } else if (parse.retCode == -509) {
                                    processError(getString(R.string.exception_group_not_exist));
                                } else {
                                    processErrorRet(parse.retCode, 1360);
                                }

                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                                hideKeyboard();
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                            hideKeyboard();
                        }
                        break;
                    }
                    case 12301: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
                            parse1230.parse(bodyData);
                            if (parse1230.retCode > 0) {
                                if (parse1230.fRelationInfo != null) {
                                    playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
                                }
                            }
                        }
                        break;
                    }

                    case 1975: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParse1975 parse = new TalkNewParse1975();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode == 1) {
                                    insertNotiMsg(parse);
                                    Toast.makeText(TalkChatRoomActivity.this, getString(R.string.s_group_notice_regist_202), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(TalkChatRoomActivity.this, new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(1975).append(")").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                        break;
                    }

                    case 1985: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode == 1) {
                                    // cancelUser must still be the user chosen in
                                    // onGroupUserInviteCancel. It is read again here when the
                                    // reply arrives.
                                    playotoSql.getExecuteGRelation().deleteGroupUser(true, cancelUser.getAuthId(), receiverId);
                                    setChatMemberList(false);
                                    chatTitle = getGroupRoomName(relationMap.getGRelationInfo(receiverId), false);
                                    setTitleMessage(chatTitle, true);

                                    if (rightSlideDialog != null) {
                                        rightSlideDialog.removeInviteUser(cancelUser.getAuthId());
                                        rightSlideDialog.listNotifyDataSetChanged();
                                    }
                                    Toast.makeText(TalkChatRoomActivity.this, getString(R.string.s_group_invite_cancel_202), Toast.LENGTH_SHORT).show();
                                } else if (parse.retCode == -509 || parse.retCode == -510 || parse.retCode == -560) {
                                    SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                    String sessionId = spf.getString("SESSION_ID", "");
                                    String sendData = TalkNewMakePacket.make1350(sessionId, receiverId);

                                    // Passing this handler sends the 1350 reply to the group
                                    // refresh case below, which reloads the member list after a
                                    // failed invite cancel.
                                    HttpSendTask http1350 = new HttpSendTask(null, this, 1350, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                                    http1350.executeTask("http://api1.chat.example:9080/message", "1350", "1350", sendData, sessionId);

                                    Toast.makeText(TalkChatRoomActivity.this, getString(R.string.s_group_not_invite_user_202), Toast.LENGTH_SHORT).show();
                                } else {
                                    processErrorRet(parse.retCode, 1985);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                        break;
                    }
                    case 1338: {
                        Bundle b = (Bundle) message.obj;

                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode > 0) {
                                    // delMsgInfo is cleared after use, so a repeated 1338 reply
                                    // removes nothing more.
                                    if (delMsgInfo != null) {
                                        addSyncMessageList(false, -2, delMsgInfo);
                                        asyncMessageListNotifyDataSetChanged(-1, false);
                                        playotoSql.getExecuteChatRoom().deleteMessage(FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId), delMsgInfo, receiverId, isGroup, cipher);
                                        delMsgInfo = null;
                                    }
                                } else {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                                            new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(parse.retCode).append(")").toString(),
                                            getString(R.string.cm_ok_btn), null, true, null, null);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                                        new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(parse.retCode).append(")").toString(),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                        break;
                    }
                    case 1337: {
                        Bundle b = (Bundle) message.obj;
                        if (b.containsKey("MSG_BODY_DATA")) {
                            String bodyData = b.getString("MSG_BODY_DATA");
                            TalkNewParseBase parse = new TalkNewParseBase();
                            if (parse.parse(bodyData)) {
                                if (parse.retCode == 1) {
                                    if (isGroup == 1 && relationMap != null) {
                                        GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
                                        if (gInfo != null) {
                                            // When getIsSuper() is 2 only the room entry is
                                            // removed. Otherwise the whole room is deleted through
                                            // deleteChatRoom.
                                            if (gInfo.getIsSuper() == 2) {
                                                playotoSql.getExecuteChatRoom().deleteChatRoomInfo(receiverId, isGroup);
                                            } else {
                                                playotoSql.deleteChatRoom(TalkChatRoomActivity.this, receiverId, isGroup);
                                            }
                                        } else {
                                            playotoSql.deleteChatRoom(TalkChatRoomActivity.this, receiverId, isGroup);
                                        }
                                    } else {
                                        playotoSql.deleteChatRoom(TalkChatRoomActivity.this, receiverId, isGroup);
                                    }
                                    closeRightMenu();
                                    finish();
                                } else {
                                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                                            new StringBuilder(getString(R.string.cm_cmt_check_network)).append("(").append(parse.retCode).append(")").toString(),
                                            getString(R.string.cm_ok_btn), null, true, null, null);
                                }
                            } else {
                                LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null, true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                        break;
                    }
                }
            }
        };
        SAVE_CHAT_USER_MODE = "SAVE_CHAT_USER_MODE";
        SAVE_CHAT_RECEIVER_ID = "SAVE_CHAT_RECEIVER_ID";
        SAVE_CHAT_ROOM_ID = "SAVE_CHAT_ROOM_ID";
        SAVE_CHAT_IS_GROUP = "SAVE_CHAT_IS_GROUP";
        SAVE_IS_DELETE = "SAVE_IS_DELETE";
        SAVE_CUR_PATH = "SAVE_CUR_PATH";
        SAVE_NO_IMG = "SAVE_NO_IMG";
        SAVE_FIRST_ADD_VIEW = "SAVE_FIRST_ADD_VIEW";
        SAVE_CHAT_USER_LIST = "SAVE_CHAT_USER_LIST";
        SAVE_OTHER_MSG_COUNT = "SAVE_OTHER_MSG_COUNT";
        onCreateGroupUserLimitError = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                finish();
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        onCreateGroupError = new DialogDefault.OnDefaultDialogListener() {
            @Override
            public void onOk(Object key) {
                finish();

            }

            @Override
            public void onCancel(Object key) {

            }
        };
        mediaScanDialogListener = new DialogDefault.OnDefaultDialogListener() {

            @Override
            public void onOk(Object key) {
                try {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel(Object key) {
            }
        };
        tempMsgType = 0;
        tempMsg = null;
        tempActionEmoticon = null;
        tempRecordTime = 0;
        tempFilePath = null;
        tempFileName = null;
        tempLat = 0;
        tempLng = 0;
        isShowNotiFlag = true;
    }
}
