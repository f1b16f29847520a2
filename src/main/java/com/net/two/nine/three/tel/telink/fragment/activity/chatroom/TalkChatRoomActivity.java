package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.net.two.nine.three.tel.telink.db.renewal.FCountryPlaceInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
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
import com.net.two.nine.three.tel.telink.fragment.activity.TalkChatRoomDeclareActivity;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.DelayMessage;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatSocket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1300;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1305;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1310_1315;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1319;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1320;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1322;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1329;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1340;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import com.calvivia.android.lib.satellitemenu.view.SatelliteMenu;
import com.calvivia.android.lib.satellitemenuitem.SatelliteMenuItem;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Chat room screen state for one- to-one and group rooms; the fields below only hold state, and
 * their values are assigned outside these declarations.
 *
 * 채팅방 액티비티<br>
 * 채팅방의 표시, 필요 정보 전달 등을 담당한다.
 *
 * @ClassName: TalkChatRoomActivity.java
 * @Package: com.net.two.nine.three.tel.telink.fragment.activity.chatroom
 * @Description: 개인채팅, 그룹채팅 프로그램 화면 
 */
public class TalkChatRoomActivity extends BaseFragmentActivity {

    public static final String TAG_CONFIGURATION_CHANGE_ON_SCREEN = "CONFIGURATION_CHANGE_ON_SCREEN";
    public static final String INTENT_CHAT_USER_ID = "INTENT_CHAT_USER_ID";
    public static final String INTENT_CHAT_RECEIVER_ID = "INTENT_CHAT_RECEIVER_ID";
    public static final String INTENT_CHAT_USER_MODE = "INTENT_CHAT_USER_MODE";
    public static final String INTENT_CHAT_RECEIVER_USER_LIST = "INTENT_CHAT_RECEIVER_USER_LIST";
    /**
     * Minimum gap in milliseconds between two plays, measured against lastPlayTime; 1000 means a
     * second play within one second of the last is meant to be held back.
     */
    private static final long LAST_PLAY_CHECK_TIME = 1000L;
    /**
     * Static, so the last play time is shared by every instance of this activity, not reset when a
     * new chat room opens.
     */
    private static long lastPlayTime = 0;//마지막 재생시간

    // 일반동보 모드 상태
    public static final int CHAT_MENU_MODE_SINGLE = 331331;
    // 그룹동보 모드 상태
    public static final int CHAT_MENU_MODE_GROUP = 330330;

    /**
     * The two mode values are arbitrary distinct markers, not counts or flags, so code should
     * compare them for equality only.
     */
    private FRelationInfo cancelUser;
    private int chatUserMode;//대화 유저 모드
    private int inputMode;
	// 수신자 ID
	/**
	 * Receiver id값
	 * */ 
    // communication id(id or groupId)
    private String receiverId; // 방 번호 or 친구 닉네임

    private RelativeLayout rlPatternView; //메뉴모드 아타나오는 뷰
    private ImageView ivChatRoomBackPic;// 채팅방 백그라운드 이미지
    private View headerView;
	// 채팅 블럭용
    private View vHeaderAddBlock; // 리스트의 맨 위에 추가할 뷰객체
    private Button btnChatroomBlockFriend;
    private Button btnChatroomAddFriend;
    private View rootView;
    // List view of displayed messages:
    private ListView lvChatRoom; // 채팅 메시지 리스트뷰
    // Friend info of a one-to-one chat:
    private FRelationInfo chatfriendsInfo;

    private ImageView ivChatroomShadow;

	/**
	 * 더보기 메뉴 버튼
	 * */
    private SatelliteMenu smSingleMenu;

    private DialogEmoticon dialogEmoticon;

    private Toast errorToast;
    private Toast netErrorToast;
	/**
	 * 새로운 메시지 수신시 화면 상단에 출력하는 메시지 토스트
	 * */
    private Toast toast;
    private ILImageView toastIvThumb;
    private TextView toastTvNick;
    private TextView toastTvContents;

    private LinearLayout llBase;

	//cancel layout
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    private Vibrator vibrator;
    private AudioManager aManager;
	//사운드 풀
    private SoundPool soundPool;
	//사운드풀에서 사용할 비프음 ID
    private int soundBeep;

    private ChatroomRightSlideDialog rightSlideDialog;//대화방 오른쪽 슬라이드

    private LinearLayout llLeft;
    private TextView txTitle;
    private TextView txMemCount;

    //chatting

    private DialogMessageStateSingle singleMsgStateDialog;
    private DialogMessageStateGroup groupMsgStateDialog;
    private DialogMultiSend multiSendDialog; // 멀티 미디어 선택시 보여지는 메뉴창

    private boolean isFirstAddView;
    private boolean isRetry;
    // sync:
// Describes if a message sync is in process.
    private boolean isSyncMessage; // 대량의 메시지를 가져올때 필요

    private boolean isGlobalUnReadAudioReflush;
    private int asyncNotify;
    private int startAsync;
    /**
     * Final and without an initializer here, so it must be assigned exactly once in a constructor
     * or initializer block, like the other final fields below.
     */
    private final long ASYNC_NOTIFY_DELAY_TIME;

    private MsgInfo delMsgInfo;
    private int isAlertBlock;

    private int isBlock;
	// 그룹 여부 (1 : 그룹, 2 : 개인)
	/**
	 * 그룹,개인 여부값
	 * */ 
    // isGroup (1: group)
    private int isGroup;//0:개별,1:그룹
    private String chatRoomId;
    private ChatRoomInfo chatRoomInfo;
	// 다른 방 메시지 개수
    private int otherRoomCount;

    private int isOrientation;
    private ChatDisconnectMsgSocket chatDisconnectMsgSocket;
    private String subCtr;

    // msg
    private MessageListAdapter messageListAdapter; // 채팅창 어댑터
    private ArrayList<ImageSelectInfo> tempImgSelects;

    // 발송자ID, 발송자 정보
    private Map<String, FRelationInfo> senderMap;

//송신메시지 맵
	// 데이터를 요청하는 경우 전송 시퀀스번호로 MsgInfo들만 따로 모은다.
	/**
	 * 패킷 순번별로 전송한 메시지를 저장하는 Map객체
	 * */
    @SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps; // MsgInfo or CommnadInfo
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> requestFInfoMaps;
    private List<MsgInfo> activityResultSendMap; // 액티비티에서 결과값을 호출했을때 보여지는 맵

    private boolean isScrollListener;

    // 채팅리시트 빠른 접근을 위한 메세지 맵
	// 메시지 정보를 관리하기 위한 해시맵
    private Map<String, MsgInfo> messageMap; // 채팅 미디어 중복 방지용

    private Map<String, MsgInfo> displayMediaMsgMap;

    private Map<String, MsgInfo> displayMsgMap;

	// 삭제 여부
    // 2 disables deleting the room in the right slide menu:
    private int isDelete;//삭제된채팅방 체크

    // 터치이벤트 체크
    private boolean isTouch;

    // socket really disconnect true
    private boolean isSocketClose;

    private int isFavorite;
	// 채팅방 이름
    private String chatTitle;
    private boolean isTrue;

    private LinearLayout llAudioMouse;
    private LinearLayout llAudioMouseNext;
    private LinearLayout llAudioMouseClose;
	//녹음중 사운드 촬영시 나오는 레이어 객체
    private LinearLayout llRecordCerVer;
    private ImageView ivAudioMouseAuto;
    private ImageView ivAudioMouseAutoPlay;
    private TextView tvAudioMouseCount;

    private RelativeLayout rlRecordeVoice;
	//녹음중 사운드 촬영시 애니메이션 레이아웃
    private ImageView ivRing1;
    private ImageView ivRing2;
    private ImageView ivRing3;
    private DialogProgress dpTopMove;
    private float voiceStartX;
    private float voiceStartY;
    private boolean isAutoPlay;//음성메시지 자동재생 boolean

    private List<MsgInfo> audioList;//음성메시지 리스트
    private OTOAudioManager audioManager;

    private String voiceFileName;
    private long recordFileSize;

    private RelativeLayout cancelView;
    private int cancelImgHeight;
    private int cancelImgY;
    /**
     * Margin used with cancelImgHeight and cancelImgY when deciding whether a drag during voice
     * recording reaches the cancel area.
     */
	// 음성 높이
    private int VOICE_CANCEL_MARGIN;

	// 뉴 메시지 레이아웃
	/**
	 * 새로운 메시지 도착후 출력하는 레이아웃
	 * */
    private LinearLayout llNewMessage;
	//새로운 메시지가 도착한곳이 최신화 되어있지 않을때 출력해주는 레이아웃(최상단이던 혹은 홈영역으로 갔다가 온 영역에서 글을 받을때)
    private ILImageView ivNewMessage;
    private TextView tvNewMessageNick;
    /**
     * This holds the first type-110 message seen. While it is set, later type-110 messages are
     * dropped.
     */
    private MsgInfo curBarInfo;

    /**
     * Holds screen coordinates, typically two entries for x and y as filled by
     * View.getLocationOnScreen.
     */
	//좌표값저장을 위한 배열
    private int[] locationTarget;

    private LinearLayout llChatInput;

    // 채팅 imeoji
    private Emoticon emoticonView;
    private RelativeLayout rlEmoticonBtn;
    private ImageView ivEmoticon;

    // 입력모드 변경 (문자일때 음성 , 음성일때 문자)
    private RelativeLayout rlChangeInputMode;
    private ImageButton ibtnChangeInputMode;
    private RelativeLayout rlTextSend;

    // 입력창 (문자, 음성)
    private LinearLayout llModeText;
    private ExEditText etTxtMsg;//edit text
    // list scroll last item check process type.
    private int isMoreProcess;

    // 입력모드 (문자, 음성, 전송)
    private final int INPUT_MODE_TEXT;
    private final int INPUT_MODE_VOICE;
    private final int INPUT_MODE_SEND;

    // 이미지 미출력 플래그
    public boolean isNoImage;

    private boolean isFling;

    // 서비스로 부터 채팅방 시작 입력모드
    private boolean isStartVoiceMode;

    public static final String INTENT_CHAT_START_VOICE_MODE = "INTENT_CHAT_START_VOICE_MODE";

    private String saveCurStr;

    private LinearLayout llActionEmoticon;
    private AnimationImageView ivActionEmoticon;
    private String strActionEmoticonId;
    private int emoticonHeight;
    private int beforeInputType;
	/**
	 * 최하단 리스트 포지션에 있는지 여부값
	 * */
    private boolean isPositionLast;
    private int emoticonTextSize;

    /**
     * Bundle keys for saving and restoring room state across recreation; each key must stay
     * identical between save and restore, or restored values come back as defaults.
     */
    private final String SAVE_CHAT_USER_MODE;
    private final String SAVE_CHAT_RECEIVER_ID;
    private final String SAVE_CHAT_ROOM_ID;
    private final String SAVE_CHAT_IS_GROUP;
    private final String SAVE_IS_DELETE;
    private final String SAVE_CUR_PATH;
    private final String SAVE_NO_IMG;
    private final String SAVE_FIRST_ADD_VIEW;
    private final String SAVE_CHAT_USER_LIST;
    private final String SAVE_OTHER_MSG_COUNT;

    private MessageStateUtil messageStateUtil;

    /**
     * Request codes for startActivityForResult; each must stay unique among these so results are
     * routed to the right handler. Note 5006 is listed out of numeric order.
     */
    public static final int ACTIVITY_RESULT_INVITE_FRIENDS = 5008;
    public static final int ACTIVITY_RESULT_SETTING_ROOM = 5007;
    public static final int ACTIVITY_RESULT_MULTI_IMAGE = 5005;
    public static final int ACTIVITY_RESULT_GET_MOVIE = 5004;
    public static final int ACTIVITY_RESULT_CAPTURE_MOVIE = 5003;
    public static final int ACTIVITY_RESULT_GET_IMAGE = 5002;
    public static final int ACTIVITY_RESULT_CAPTURE_IMAGE = 5001;
    public static final int ACTIVITY_RESULT_LOCATION_POINT = 5006;
    public static final int ACTIVITY_RESULT_CHANGE_SINGLE = 5009;
    public static final int ACTIVITY_RESULT_CHANGE_GROUP = 5010;

    private boolean isAliveActivity;

    /**
     * Final and set once; caps how many messages the list is meant to hold or load.
     */
    private final int LIST_LIMIT_SIZE;
    /**
     * Count of messages tied to the unread bar; 10 means the bar's behavior is based on a window
     * of ten messages.
     */
    public static final int UNREAD_BAR_MSG_SIZE = 10;

    private ArrayList<FRelationInfo> chatMemList;//1대다 인원

    // Messages waiting to be merged into the displayed list:
    private ArrayList<MsgInfo> syncMessageList;
//기존 메시지 리스트
	// 대화 수신 메시지 리스트
    // Full in-memory cache of displayed messages:
    private ArrayList<MsgInfo> messageList; // 채팅 메시지를 담아둘 어레이 리스트

    /**
     * Starts false and is later used as a flag for the group-name flow, despite the constant-style
     * name.
     */
    private boolean IS_GROUP_GREATE_NAME = false;

    private String createGroupName;
    private DialogEditTextInput.OnInputResultListener nameResultListener;

    // msg
    private int tempMsgType;
    private String tempMsg;
    // 음성메시지
    private String tempFileName;
    private String tempFilePath;
    private long tempRecordTime;
    // 위치 및 자료
    private double tempLat;
    private double tempLng;
    private String tempActionEmoticon;

    private boolean isShowNotiFlag;

    /**
     * The write lock is taken from this read-write lock; both are final, so all writers share one
     * lock for the life of the activity.
     */
    private final ReentrantReadWriteLock readWriteLock;
    private final Lock writeLock;

    /**
     * Cipher instance for this activity, used where message data passes through ARIA encryption.
     */
    private ARIACipher cipher;

    private Handler packetResultHandler;

    private TextView tvOtherCnt;
    private LinearLayout llRight0;
    private LinearLayout llRight1;
    private LinearLayout llRight2;

    private DialogDefault.OnDefaultDialogListener onSuperLeaveChatListener;
    private DialogDefault.OnDefaultDialogListener onLeaveChatListener;
    private DialogDefault.OnDefaultDialogListener onBlockChatListener;
    private DialogDefault.OnDefaultDialogListener onDeleteAllConversationsListener;

    /**
     * Starts false so the first touch on the text field can be treated differently from later
     * touches.
     */
    private boolean isFirstTouchEditText = false;

    /**
     * base activity about push notification
     */
    private BaseFragmentActivity.PushListener pushListener;
    private BaseFragmentActivity.BindListener bindListener;

    private View.OnClickListener titleBtnClick;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onUnreadMessageClicklistener;
    public View.OnLongClickListener onLongClick;
    private DialogThreeSelected.OnThreeSelected txtMsgSelected;
    String tempNotiMsg;
    private DialogDefault.OnDefaultDialogListener ddNoticeListener;
    private DialogSelected.OnSelected txtMessageSelected;
    public View.OnLongClickListener onActionEmoLongClick;
    private DialogThreeSelected.OnThreeSelected emoticonThreeSelect;
    private DialogSelected.OnSelected emoticonSelectShop;
    private DialogSelected.OnSelected emoticonSelectLink;
    private DialogDefault.OnDefaultDialogListener defaultDialogListener;
    private DelayMessage.OnDelayMessageListener onDelayMessageListener;
    private DialogDefault.OnDefaultDialogListener ddListener;
    private DialogDefault.OnDefaultDialogListener actionEmoDialogListener;
    private Emoticon.OnEmoticonSelect onEmoticonSelect;
    private View.OnTouchListener onTouchListener;
    private TextWatcher textWatcher;
    private View.OnTouchListener onTouchVoiceRecode;
    private ExEditText.OnExEditBackListener onExEditBackListener;
    private AbsListView.OnScrollListener onScrollListener;
    private ChatroomRightSlideDialog.ChatRoomRightEventListener menuEventListener;
    private DialogSelected.OnSelected onSelect;

    private DialogEmoticon.OnEmoticonBackPressListener onEmoticonBackPressListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private TalkHttpDownloadTask.DownloadListener downloadListener;
    public AudioTrack.OnPlaybackPositionUpdateListener oppuListener;
    private AudioRecorder.OnAudioRecordListener onAudioRecordListener;
    private DialogMediaSelectMode.OnMediaSelectMode onGallerySelectMode;
    private DialogMediaSelectMode.OnMediaSelectMode onCameraSelectMode;
	/**
	 * 추가메뉴 항목 클릭 리스너
	 * */
    private SatelliteMenu.SateliteClickedListener sateliteClick;

    /**
     * Broadcast receivers for home key and screen changes; each registered receiver must be
     * unregistered before the activity is destroyed, or it leaks.
     */
    protected BroadcastReceiver homeKeyPressReceiver;
	 //UI 작업 처리를 위한 handler
    private Handler mHandler;

    private BroadcastReceiver screenChangedReceiver;

    /**
     * Separate listeners for client-to-server and server-to-client socket traffic, plus one for
     * disconnect messages.
     */
    private ChatSocket.ChatSocketListener socketCtoSListener;
    private ChatSocket.ChatSocketListener socketStoCListener;
    private ChatDisconnectMsgSocket.ChatDisconnectMsgListener chatDisconnectMsgListener;

    private DialogDefault.OnDefaultDialogListener onCreateGroupUserLimitError;
    private DialogDefault.OnDefaultDialogListener onCreateGroupError;
    private DialogDefault.OnDefaultDialogListener mediaScanDialogListener;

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
                            if (talkService != null && talkService.isCall()) {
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
                        SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                        String sessionId = spf.getString("SESSION_ID", "");
                        String sendData = TalkNewMakePacket.make1210(sessionId, receiverId);
                        hideKeyboard();
                        HttpSendTask http1210 = new HttpSendTask(dp, packetResultHandler, 1210, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
                        http1210.executeTask("http://api1.chat.example:9080/message", "1210", "1210", sendData, sessionId);
                        break;
                    }
                    case R.id.btn_chatroom_block_friend:
                        DialogProgress dp1 = new DialogProgress(TalkChatRoomActivity.this);
                        SharedPreferences spf1 = getSharedPreferences("TALK", MODE_PRIVATE);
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
                String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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

                String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
                String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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

                    String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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
                startActivityForResult(changeIntent, ACTIVITY_RESULT_CHANGE_GROUP);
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
                        String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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
                startActivity(new Intent(TalkChatRoomActivity.this, TalkChatRoomDeclareActivity.class));
                closeRightMenu();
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
                String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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
                String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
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
                multiselect.putExtra("INTENT_MAX_SIZE", 1);
                multiselect.putExtra("SELECT_MODE", 1);
                startActivityForResult(multiselect, ACTIVITY_RESULT_GET_MOVIE);
            }

            @Override
            public void onSelectImage() {
                Intent multiselect = new Intent(TalkChatRoomActivity.this, ImageSelect.class);
                multiselect.putExtra("INTENT_FROM_CHAT_ROOM", true);
                multiselect.putExtra("INTENT_FROM_CHAT_ROOM_PATH", getChatRoomPath());
                multiselect.putExtra("INTENT_MAX_SIZE", 10);
                startActivityForResult(multiselect, ACTIVITY_RESULT_MULTI_IMAGE);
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
                            if (talkService != null && talkService.isCall()) {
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
                        startActivityForResult(mapIntent, ACTIVITY_RESULT_LOCATION_POINT);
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

	/**
	 * Attaches the sender's profile to the message, rewrites the content of member-list messages
	 * into readable text, then queues the message for the next list refresh.
	 */
	private void addMessageFindFriend(int selection, MsgInfo msgInfo, boolean before, boolean goLastItem) {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		FRelationInfo fInfo = null;
		if (!this.senderMap.containsKey(msgInfo.getSenderId())) {
			if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
				fInfo = addMyInfo(spf);
			} else {
				fInfo = this.relationMap.getFRelationInfo(msgInfo.getSenderId());
			}
			if (fInfo != null) {
				this.senderMap.put(msgInfo.getSenderId(), fInfo);
			}
		} else {
			fInfo = this.senderMap.get(msgInfo.getSenderId());
		}
		msgInfo.setFriendInfo(fInfo);
		// These types carry a comma-separated list of user ids in their content; the raw content
		// is kept in temp2 before it is overwritten with display text.
		if (msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 20 || msgInfo.getMsgType() == 36 || msgInfo.getMsgType() == 37 || msgInfo.getMsgType() == 38 || msgInfo.getMsgType() == 34 || msgInfo.getMsgType() == 42 || msgInfo.getMsgType() == 35) {
			String[] strTemps = msgInfo.getMsgContent().split(",");
			msgInfo.setTemp2(msgInfo.getMsgContent());
			String strTemp = "";
			for (int i = 0; i < strTemps.length; i++) {
				strTemps[i] = strTemps[i].trim();

				// For these types, if the current user's id is in the list, the whole message
				// becomes the deleted-room text and the rest of the ids are not processed.
				if ((msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 35 || msgInfo.getMsgType() == 42) && strTemps[i].equals(spf.getString("USER_ID_TELINK2", ""))) {
					msgInfo.setMsgContent(getString(R.string.chatting_cmt_deleted_room));
					break;
				}
				if (!this.senderMap.containsKey(strTemps[i])) {
					if (strTemps[i].equals(spf.getString("USER_ID_TELINK2", ""))) {
						fInfo = addMyInfo(spf);
					} else {
						fInfo = this.relationMap.getFRelationInfo(strTemps[i]);
					}
					if (fInfo != null) {
						this.senderMap.put(strTemps[i], fInfo);
					}
				} else {
					fInfo = this.senderMap.get(strTemps[i]);
				}
				if (fInfo != null) {
					strTemp = strTemp + String.format("[%s]", fInfo.getSaveName());
				} else {
					// Unknown friend: request the friend info, keyed by a packet sequence
					int packetSeq = (int) (System.currentTimeMillis() % 999998888L) + 1000;
					requestFInfoMaps.put(packetSeq, strTemps[i]);
					sendMsgMaps.put(packetSeq, msgInfo);

					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("PACKET_SEQ", packetSeq);
					b.putString("FRIEND_ID", strTemps[i]);
					msg.obj = b;
					msg.what = 800039;
					this.packetResultHandler.sendMessage(msg);
				}
				// The display text is built up across the loop and only formatted on the last id;
				// until then the content is set to empty.
				if (i == strTemps.length - 1) {
					if (msgInfo.getMsgType() == 11) {
						strTemp = String.format(getString(R.string.chatting_cmt_invited_msg), strTemp);
					} else if (msgInfo.getMsgType() == 20) {
						strTemp = String.format(getString(R.string.chatting_cmt_master_changed), strTemp);
					} else if (msgInfo.getMsgType() == 12) {
						strTemp = String.format(getString(R.string.chatting_cmt_left_msg), strTemp);
					} else if (msgInfo.getMsgType() == 36) {
						strTemp = String.format(getString(R.string.s_group_change_image_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 37) {
						strTemp = String.format(getString(R.string.s_group_change_name_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 38) {
						strTemp = String.format(getString(R.string.s_group_change_img_name_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 34) {
						strTemp = String.format(getString(R.string.s_group_user_join_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 42) {
						strTemp = String.format(getString(R.string.s_group_user_out_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 35) {
						// Keeps the joined "[name]" list so it can be placed after the sender's
						// name in the two-argument format below.
						String userId = strTemp;
						strTemp = String.format(getString(R.string.s_group_user_get_out_format_202), strTemp);
						FRelationInfo senderInfo;
						if (!this.senderMap.containsKey(msgInfo.getSenderId())) {
							if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
								senderInfo = addMyInfo(spf);
							} else {
								senderInfo = this.relationMap.getFRelationInfo(msgInfo.getSenderId());
							}
							if (senderInfo != null) {
								this.senderMap.put(msgInfo.getSenderId(), senderInfo);
							}
						} else {
							senderInfo = this.senderMap.get(msgInfo.getSenderId());
						}
						// If the sender is unknown, the single-argument text built above is kept.
						if (senderInfo != null) {
							strTemp = String.format(getString(R.string.user_to_user_format_202), String.format("[%s]", senderInfo.getSaveName()), userId);
						}
					}
					msgInfo.setMsgContent(strTemp);
				} else {
					msgInfo.setMsgContent("");
				}

			}
		}

		// The message is queued before any friend lookup is sent, so a reply can find it through
		// sendMsgMaps.
		addSyncMessageList(before, selection, msgInfo);
		if (!this.messageMap.containsKey(msgInfo.getMsgId())) {
			this.messageMap.put(msgInfo.getMsgId(), msgInfo);
		}
		// Only the last lookup result is checked here, so for member-list types this may request
		// the sender again under a new sequence.
		if (fInfo == null) {
			int packetSeq = (int) (System.currentTimeMillis() % 999998888L) + 1000;
			requestFInfoMaps.put(packetSeq, msgInfo.getSenderId());
			sendMsgMaps.put(packetSeq, msgInfo);

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("PACKET_SEQ", packetSeq);
			b.putString("FRIEND_ID", msgInfo.getSenderId());
			msg.obj = b;
			msg.what = 800039;
			this.packetResultHandler.sendMessage(msg);
		}
		if (msgInfo.getMsgType() == 13) {
			msgInfo.setMsgContent(getString(R.string.chatting_cmt_deleted_room));
			// The deleted-room update is written once; isDelete moves from 2 to 1 so later type 13
			// messages only change their text.
			if (this.isDelete == 2) {
				this.isDelete = 1;
				this.playotoSql.updateDelete(true, this.receiverId, this.isGroup, 1);
				updateDeleteChatRoom(false);
			}
		}
	}

	/**
	 * Moves every queued message into the displayed list, adding date dividers, then refreshes the
	 * adapter and sets the scroll position.
	 */
	private void unsyncMessageListNotifyDataSetChanged(int selection, boolean goLastItem) {
		int size = this.syncMessageList.size();
		int addTimeSize = 0;
		int addAudioSize = 0;
		for (int i = 0; i < size; i++) {
			// Each pass takes the head of the queue, so after the loop every entry queued before
			// the call has been consumed, including skipped ones.
			MsgInfo msgInfo = this.syncMessageList.remove(0);
			if (msgInfo == null) {
				continue;
			}

			// Only the first message of this type is kept as curBarInfo; later ones are dropped
			// while it is set.
			if (msgInfo.getMsgType() == 110) {
				if (this.curBarInfo != null) {
					continue;
				}
				this.curBarInfo = msgInfo;
			}
			
			if (msgInfo.getMsgType() == 2) {
				addAudioSize++;
			}
			
			// Index -3: insert in time order; -2: remove from the list
			if (msgInfo.getIndex() == -3) {
				
				// A message already shown under either its check id or its message id is skipped,
				// so re-delivered messages are not duplicated.
				if (this.displayMsgMap.containsKey(msgInfo.getCheckMsgId()) || this.displayMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.messageList.size() == 0) {
					this.messageList.add(msgInfo);
					this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
				} else {
					
					// Walks from the newest entry back and inserts after the first entry with an
					// equal or earlier time; if none is found at index 0 it is appended.
					for (int j = this.messageList.size() - 1; j >= 0; j--) {
						MsgInfo addMsgInfo = this.messageList.get(j);
						if (msgInfo.getMsgTime() >= addMsgInfo.getMsgTime()) {
							this.messageList.add(j + 1, msgInfo);
							this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
							break;
						} else if (j == 0) {
							this.messageList.add(msgInfo);
							this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
						}
					}
					
				}
			} else if (msgInfo.getIndex() == -2) {
				this.messageList.remove(msgInfo);
			} else {
				
				if (this.displayMsgMap.containsKey(msgInfo.getCheckMsgId()) || this.displayMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				// A date divider is considered only when the list is not empty and the message is
				// new; for appends it is compared with the last entry, for indexed inserts with
				// the first.
				if (this.messageList.size() > 0 && !this.messageList.contains(msgInfo)) {
					if (msgInfo.getIndex() == -1) {
						if (this.messageList.get(this.messageList.size() - 1).getMsgType() == 0) {
							addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(this.messageList.size() - 1).getMsgTime(), false, true, this.messageList);
						} else {
							addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(this.messageList.size() - 1).getMsgTime(), false, false, this.messageList);
						}
					} else {
						addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(0).getMsgTime(), false, false, this.messageList);
					}
				}
				// Index -1 appends; any other index is an insert position, which must be between 0
				// and the list size or add throws.
				if (msgInfo.getIndex() == -1) {
					if (!this.messageList.contains(msgInfo)) {
						this.messageList.add(msgInfo);
						this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
					}
				} else {
					if (!this.messageList.contains(msgInfo)) {
						this.messageList.add(msgInfo.getIndex(), msgInfo);
						this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
					}
					
				}
			}
		}

		// Lists shorter than 50 entries get a leading date divider unless the first entry is
		// already one.
		if (this.messageList.size() > 0 && this.messageList.size() < 50 && this.messageList.get(0).getMsgType() != 0) {
			addFirstTimeMessage(false, this.messageList.get(0).getMsgTime(), this.messageList);
		}

		// Inserted dividers shift positions, so the requested selection is moved down by their
		// count; when curBarInfo is set, its position is used instead.
		if (selection != -1) {
			selection = selection + addTimeSize;

			this.messageListAdapter.notifyDataSetChanged();
			if (this.curBarInfo != null) {
				this.lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				selection = this.messageList.indexOf(this.curBarInfo);
			}
			// The selection is clamped to the last row, counting header views.
			if (selection > this.messageList.size() - 1) {
				this.lvChatRoom.setSelection(this.messageList.size() + this.lvChatRoom.getHeaderViewsCount() - 1);
			} else {
				this.lvChatRoom.setSelection(this.lvChatRoom.getHeaderViewsCount() + selection);
			}

			if (this.isMoreProcess == 2) {
				this.isMoreProcess = 1;
			}
		} else {
			if (goLastItem) {
				this.messageListAdapter.notifyDataSetChanged();
				this.lvChatRoom.setSelection(this.messageList.size() + this.lvChatRoom.getHeaderViewsCount() - 1);
			} else {
				this.messageListAdapter.notifyDataSetChanged();
			}
		}

		// Any new audio message, or a pending global flag, triggers one refresh message and clears
		// the flag.
		if (addAudioSize > 0 || isGlobalUnReadAudioReflush) {
			mHandler.sendEmptyMessage(800015);
			isGlobalUnReadAudioReflush = false;
		}
	}

	/**
	 * Only counts a request; nothing is refreshed here.
	 */
	private void asyncMessageListNotifyDataSetChanged() {
		asyncNotify++;
	}

	private void asyncMessageListNotifyDataSetChanged(int selection, boolean goLastItem) {
		Log.i("SSAM", "asyncMessageListNotifyDataSetChanged");
		Log.i("SSAM", "isSyncMessage : " + this.isSyncMessage);
		// Only one refresh task runs at a time; a call made while one is running sets isRetry and
		// returns.
		try {
			writeLock.lock();
			if (this.isSyncMessage) {
				this.isRetry = true;
				return;
			}
			this.isSyncMessage = true;
		} finally {
			writeLock.unlock();
		}

		new AsyncMsgListNotifyTask(selection, goLastItem).executeTask();
	}

	/**
	 * Records the insert position and direction on the message itself; a message already queued
	 * keeps its first values.
	 */
	private void addSyncMessageList(boolean before, int index, MsgInfo msgInfo) {
		try {
			writeLock.lock();
			if (!this.syncMessageList.contains(msgInfo)) {
				msgInfo.setTimeBefore(before);
				msgInfo.setIndex(index);
				this.syncMessageList.add(msgInfo);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Adds a date divider when the two times format to different days; returns 1 if one was added,
	 * else 0, so callers can shift positions.
	 */
	private int addTimeMessage(boolean before, int index, long curTime, long oldTime, boolean delay, boolean mergeTime, ArrayList<MsgInfo> messageList) {
		int add = 0;
		String strCurTime = "";
		String strOldTime = "";
		// Korean and Japanese regions use a year-first day format; all others put the weekday
		// first.
		if (this.subCtr.equals("KOR") || this.subCtr.equals("JPN")) {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "yyyy/MM/dd/EEEE");
			strOldTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, oldTime, "yyyy/MM/dd/EEEE");
		} else {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "EEEE dd/MM/yyyy");
			strOldTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, oldTime, "EEEE dd/MM/yyyy");
		}

		// Insert a date divider when the two messages fall on different days
		if (!strCurTime.equals(strOldTime)) {
			String strTemp;
			SharedPreferences spf = this.getSharedPreferences("TALK", MODE_PRIVATE);
			MsgInfo msgInfo = new MsgInfo(spf.getString("USER_ID_TELINK2", ""));
			// Appending uses the new message's day; inserting before uses the older message's day.
			if (!before) {
				strTemp = strCurTime;
			} else {
				strTemp = strOldTime;
			}

			msgInfo.setMsgContent(strTemp);
			if (!before) {
				msgInfo.setMsgTime(curTime);
			} else {
				msgInfo.setMsgTime(oldTime);
			}
			if (index == -1) {
				if (!messageList.contains(msgInfo)) {
					messageList.add(msgInfo);
					add = 1;
				}
			} else {
				if (!messageList.contains(msgInfo)) {
					messageList.add(index, msgInfo);
					add = 1;
				}
			}
		}
		return add;
	}

	/**
	 * Puts a divider for curTime at the top unless the first entry already is a divider with the
	 * same time.
	 */
	private void addFirstTimeMessage(boolean delay, long curTime, List<MsgInfo> messageList) {
		MsgInfo msgFirstInfo = messageList.get(0);
		String strCurTime = "";
		if (this.subCtr.equals("KOR") || this.subCtr.equals("JPN")) {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "yyyy/MM/dd/EEEE");
		} else {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "EEEE dd/MM/yyyy");
		}

		SharedPreferences spf = this.getSharedPreferences("TALK", MODE_PRIVATE);
		MsgInfo msgInfo = new MsgInfo(spf.getString("USER_ID_TELINK2", ""));
		msgInfo.setMsgContent(strCurTime);
		msgInfo.setMsgTime(curTime);

		if (!messageList.contains(msgInfo)) {
			if (msgFirstInfo.getMsgType() != 0 || curTime != msgFirstInfo.getMsgTime()) {
				messageList.add(0, msgInfo);
			}
		}
	}

	private void goLastItem() {
		this.lvChatRoom.post(new Runnable() {
			@Override
			public void run() {
				lvChatRoom.setSelection(messageList.size() - 1);
				isPositionLast = true;
				lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				messageListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Skips the layout change when the height has not changed.
	 */
	private void emoticonResize(final int height) {
		if (this.emoticonHeight != height) {
			this.emoticonHeight = height;
			this.emoticonView.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					emoticonView.setLayoutParams(param);
					emoticonView.changeSize(height);
				}
			});

		}
	}

	private void stopAutoPlayAnimation() {
		if (this.ivAudioMouseAutoPlay == null) return;

		this.ivAudioMouseAutoPlay.post(new Runnable() {
			@Override
			public void run() {
				ivAudioMouseAutoPlay.setAnimation(null);
				ivAudioMouseAutoPlay.setVisibility(View.GONE);
			}
		});
	}

	private void inputEmoticonImg(int resid, String emoticonId) {
		int prev_length = this.etTxtMsg.getText().toString().length();
		int startPos = this.etTxtMsg.getSelectionStart();

		// With the cursor at the end the id is appended, otherwise inserted at the cursor.
		if (prev_length == startPos) {
			this.etTxtMsg.append(emoticonId);
		} else {
			this.etTxtMsg.getText().insert(startPos, emoticonId);
		}

		int endPos = this.etTxtMsg.getSelectionEnd();
		
		Spannable span = this.etTxtMsg.getText();

		// -1 means the size is not loaded yet; it is read once and cached.
		if (this.emoticonTextSize == -1) this.emoticonTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
		Bitmap bm = emoticonResource.getEmoticonBitmap(emoticonId, this.emoticonTextSize, this.emoticonTextSize);
		
		// Covers the inserted id text with the bitmap so the id shows as an image.
		span.setSpan(new ImageSpan(bm), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void visableVoiceRecordButton() {
		this.rlRecordeVoice.setVisibility(View.VISIBLE);
		// The tag mirrors the target visibility: 0 visible, 8 gone.
		this.rlRecordeVoice.setTag(0);

		int h = getResources().getDimensionPixelSize(R.dimen.chat_room_voice_record_size);

		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, h, Animation.ABSOLUTE, -20);
		translate.setStartOffset(0);
		translate.setDuration(300);
		translate.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.sat_item_overshoot_interpolator));
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translate);
		this.rlRecordeVoice.startAnimation(animationSet);
	}

	private void goneVoiceRecordButton() {
		this.rlRecordeVoice.setTag(8);
		int h = getResources().getDimensionPixelSize(R.dimen.chat_room_voice_record_size);

		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20, Animation.ABSOLUTE, h);
		translate.setStartOffset(0);
		translate.setDuration(400);
		translate.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.sat_item_overshoot_interpolator));
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translate);
		animationSet.start();
		animationSet.startNow();
		this.rlRecordeVoice.startAnimation(animationSet);
		// The view is hidden only when the animation ends, so it stays visible while sliding out.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				rlRecordeVoice.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Plays the first unread audio if it is loaded and scrolls to it; otherwise shows a progress
	 * dialog and asks the handler to load it.
	 */
	private void topPlay() {
		if (audioList != null && audioList.size() > 0) {
			this.lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			MsgInfo unaudioInfo = this.audioList.get(0);
			if (this.messageMap.containsKey(unaudioInfo.getMsgId())) {
				MsgInfo messageInfo = this.messageMap.get(unaudioInfo.getMsgId());
				this.messageListAdapter.clearPlayMesages();
				playAudioMessage(messageInfo);
				final int fBefore = this.messageList.indexOf(messageInfo);
				if (fBefore >= 0) {
					this.lvChatRoom.post(new Runnable() {
						@Override
						public void run() {
							lvChatRoom.setSelection(fBefore);
						}
					});
				}
			} else {
				dpTopMove = new DialogProgress(this);
				dpTopMove.show();
				hideKeyboard();
				mHandler.sendEmptyMessage(800017);
			}

		}
	}

	private void autoPlay() {
		topPlay();

		this.ivAudioMouseAutoPlay.post(new Runnable() {
			@Override
			public void run() {
				Animation ani = AnimationUtils.loadAnimation(TalkChatRoomActivity.this, R.anim.anim_turning);
				ani.setFillAfter(true);
				ivAudioMouseAutoPlay.setVisibility(View.VISIBLE);
				ivAudioMouseAutoPlay.setAnimation(ani);
				ivAudioMouseAutoPlay.startAnimation(ani);
			}
		});
	}


    private void autoNextPlay() {
        if (audioList.size() > 0) {
            if (messageMap.containsKey(audioList.get(0).getMsgId())) {
                MsgInfo msgInfo = messageMap.get(audioList.get(0).getMsgId());
                messageListAdapter.clearPlayMesages();
                playAudioMessage(msgInfo);
                final int fBefore = messageList.indexOf(msgInfo);
                if (fBefore >= 0) {
                    lvChatRoom.post(new Runnable() {
                        @Override
                        public void run() {
                            lvChatRoom.setSelection(fBefore);
                        }
                    });
                }
            }
        }
    }

    private void morePlayList() {
        if (messageList.size() > 0) {
            List<MsgInfo> topMsgList = playotoSql.getExecuteMsg().getTopPlayMoreMessageItem(receiverId, isGroup, audioList.get(0).getMsgTime(), messageList.get(0).getMsgTime(), cipher);
            List<MsgInfo> msgList = playotoSql.getExecuteMsg().getMessageItems(receiverId, isGroup, audioList.get(0).getMsgTime(), true, 50, cipher, this);
            if (msgList.size() < 50) {
                lvChatRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lvChatRoom.getHeaderViewsCount() > 0) {
                            lvChatRoom.removeHeaderView(headerView);
                        }
                    }
                });

            }

            topMsgList.addAll(msgList);
            for (int i = 0; i < topMsgList.size(); i++) {
                MsgInfo messageInfo = topMsgList.get(i);
                addMessageFindFriend(0, messageInfo, true, true);
            }
            MsgInfo msgInfo = messageMap.get(audioList.get(0).getMsgId());

            asyncMessageListNotifyDataSetChanged(-1, false);


            messageListAdapter.clearPlayMesages();
            playAudioMessage(msgInfo);
            final int goSize = msgList.size();
            lvChatRoom.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChatRoom.setSelection(goSize);
                }
            }, 800);

            mHandler.sendEmptyMessage(800018);

        }
    }

    private void playAudioMessage(MsgInfo info) {

        if (info == null) return;

        //동일한 재생메시지 재생연타클릭
        if (messageListAdapter.getPlayMessageInfo() == info) {

            //일시정지 상태이면 재개, 아니면 일시정지
            if (info.getIsVoicePause() != 0 && info.getIsVoicePause() != 1) {
                info.setIsVoicePause(1);
                audioManager.resumePlayer();
                if (info != null && info.getHolder() != null && info.getHolder().messageView != null &&
                        info.getHolder().messageView.msgBody != null &&
                        info.getHolder().messageView.msgBody.ibtnVicContent != null) {
                    info.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_pause);
                }

            } else {
                info.setIsVoicePause(2);
                audioManager.pausePlayer();
                info.setVoiceProgress(info.getVoiceProgress() + 2);
                if (info.getHolder() != null && info.getHolder().messageView != null &&
                        info.getHolder().messageView.msgBody.pbVicContent != null) {
                    info.getHolder().messageView.msgBody.pbVicContent.setProgress(info.getVoiceProgress());
                    info.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                }
            }
            lastPlayTime = System.currentTimeMillis();
        } else {// 다른 음성메시지 재생
            //기존 음성메시지 초기화
            playResourceRelease(messageListAdapter.getPlayMessageInfo());
            addKeepScreenOn();
            messageListAdapter.setPlayMessageInfo(info);//재생정보 담기

            String filePath = null;
            if (!"".equals(info.getTemp2()) && info.getTemp2() != null) {
                filePath = info.getTemp2();
                File f = new File(filePath);
                if (!f.exists()) {
                    filePath = null;
                }
            }


            if (filePath == null) {
                String cacheDir = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId);
                filePath = cacheDir + info.getMsgContent();
                if (!isInsideFolder(cacheDir, filePath)) {
                    playResourceRelease(info);
                    return;
                }
            }

            info.setVoiceLoad(true);

            boolean onDown = false;
            File f = new File(filePath);
            if (f.exists()) {
                if (f.length() > 0) {
                    onDown = true;
                }
            }

            if (onDown) {
                downloadListener.onDownLoadComplete(info, "", filePath, null, null);
            } else {
                asyncMessageListNotifyDataSetChanged(-1, false);
                if (f.exists()) {
                    if (f.length() == 0) {
                        f.delete();
                    }
                }

                String downloadUrl = ImageUtil.getDownLoadURL(this, "3", info.getMsgId(), "0");

                TalkHttpDownloadTask httpTask = new TalkHttpDownloadTask(this, info, downloadUrl,
                        filePath, null, null, downloadListener);

                httpTask.executeTask();
            }
        }
    }

    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void playResourceRelease(MsgInfo messageInfo) {
        if (messageInfo != null) {
            if (messageInfo.getHolder() != null && messageInfo.getHolder().messageView != null &&
                    messageInfo.getHolder().messageView.msgBody != null) {

                messageInfo.getHolder().messageView.msgBody.pbVicContent.setProgress(0);
                messageInfo.getHolder().messageView.msgBody.ibtnVicContent.setVisibility(View.VISIBLE);
                messageInfo.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                messageInfo.getHolder().messageView.msgBody.pbVicLoading.setVisibility(View.GONE);
            }

        }

        //프로그래스 리셋
        if (messageInfo != null) {
            messageInfo.setVoiceProgress(0);
            messageInfo.setIsVoicePause(0);
            messageListAdapter.setPlayMessageInfo(null);
        }

        clearKeepScreenOn();

    }


    private void unreadAudioMessageReflush() {
        audioList = playotoSql.getExecuteMsg().getUnreadAllAudioItem(receiverId, isGroup);
        if (audioList.size() == 0) {
            llAudioMouse.setVisibility(View.GONE);
            //음성메시지 리프레시시 리스트가 0이면 isAutoPlay 초기화
            stopAutoPlayAnimation();
            isAutoPlay = false;

        } else {
            llAudioMouse.setVisibility(View.VISIBLE);
            tvAudioMouseCount.setText(String.valueOf(audioList.size()));
        }
    }

    private void hideKeyboard() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //키패드 사라짐
                if (emoticonView.getVisibility() == View.VISIBLE) {
                    emoticonView.setVisibility(View.GONE);
                }
                if (dialogEmoticon != null) {
                    if (dialogEmoticon.isShowing()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialogEmoticon.cancel();
                            }
                        }, 200);
                    } else {
                        dialogEmoticon.cancel();
                    }
                    ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
                }
                inputMethodManagerHide();
            }
        });
    }

    private void inputMethodManagerShow() {
        etTxtMsg.setIsKeyshow(true);
        changeSendMode(2);
        InputMethodManager immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immKeyboard.showSoftInput(etTxtMsg, 0);
    }

    private void inputMethodManagerHide() {
        //키보드 삭제
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //키패드 사라짐
                etTxtMsg.setIsKeyshow(false);
                changeSendMode(0);
                InputMethodManager immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                immKeyboard.hideSoftInputFromWindow(etTxtMsg.getWindowToken(), 0);
            }
        });
    }

    private void exportConversation() {
        exportChat(true);
    }

    private void exportChat(boolean isText) {
        SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
        String myId = spf.getString("USER_ID_TELINK2", "");

        DialogProgress dp = new DialogProgress(this);
        FRelationInfo fInfo;
        FileOutputStream fos = null;
        try {
            dp.show();

            List<MsgInfo> msgList;
            if (isText) {
                msgList = playotoSql.getExecuteMsg().getAllMessageItems(receiverId, isGroup, true, cipher);
            } else {
                msgList = playotoSql.getExecuteMsg().getAllMessageItems(receiverId, isGroup, false, cipher);
            }

            String titleTail = "";
            if (isGroup == 1) {
                titleTail = txMemCount.getText().toString();
            }

            String title = String.format(getString(R.string.chatting_chat_with), chatTitle + titleTail);

            String saveTextPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OTOTalkChat.txt";
            File saveTextFile = new File(saveTextPath);

            if (saveTextFile.getParentFile().exists() == false) {
                saveTextFile.getParentFile().mkdirs();
            }

            fos = new FileOutputStream(saveTextFile);
            for (int i = 0; i < msgList.size(); i++) {
                MsgInfo msgInfo = msgList.get(i);

                if (!senderMap.containsKey(msgInfo.getSenderId())) {
                    if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                        fInfo = addMyInfo(spf);
                    } else {
                        fInfo = relationMap.getFRelationInfo(msgInfo.getSenderId());
                    }

                    if (fInfo != null) {
                        senderMap.put(msgInfo.getSenderId(), fInfo);
                    }
                } else {
                    fInfo = senderMap.get(msgInfo.getSenderId());
                }
                msgInfo.setFriendInfo(fInfo);

                if (msgInfo.getMsgType() == 6 || msgInfo.getMsgType() == 2 ||
                        msgInfo.getMsgType() == 4 || msgInfo.getMsgType() == 5
                        || msgInfo.getMsgType() == 15 || msgInfo.getMsgType() == 3) {
                    //해당 타입 메시지는 내보내지 않고 스킵
                } else {
                    fos.write((TimeManager.nanoToChatExportString(msgInfo.getMsgTime()) + ", ").getBytes());


                    if (msgInfo.getSenderId().equals(myId)) {
                        fos.write((getString(R.string.chatting_user) + " : ").getBytes());
                    } else if (msgInfo.getFriendInfo() != null) {
                        fos.write((msgInfo.getFriendInfo().getSaveName() + " : ").getBytes());
                    } else {
                        fos.write(getString(R.string.cm_friend).getBytes());
                    }
                    fos.write((msgInfo.getMsgContent() + "\r\n").getBytes());

                }
            }
            if (fos != null) fos.close();

            Uri fileUri = Uri.fromFile(saveTextFile);
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            uriList.add(fileUri);

            Intent emIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emIntent.setType("text/plain");
            emIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            String body = String.format(getString(R.string.chatting_history_export_cmt_msg), chatTitle + titleTail);
            emIntent.putExtra(Intent.EXTRA_TEXT, body);
            emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            startActivity(emIntent);
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
            checkSdCardWrite(e);
        } finally {
            dp.dismiss();
        }
    }

    private void openRightMenu() {

        if (playotoSql != null) {
            rightSlideDialog = new ChatroomRightSlideDialog(this, chatUserMode, menuEventListener,
                    userThumbLoader, relationMap, cUtil, talkService, playotoSql, getProgressDialLog());
            rightSlideDialog.show();

            hideKeyboard();
            new SettingDataLoadTask().executeTask();

        }
    }

    private void closeRightMenu() {
        if (rightSlideDialog != null) {
            if (rightSlideDialog.isShowing()) rightSlideDialog.dismiss();
        }
    }

    private void refreshRightMenu() {
        if (rightSlideDialog != null) {
            if (rightSlideDialog.isShowing()) rightSlideDialog.refreshList();
        }
    }

    private ArrayList<FRelationInfo> setSlideMenuList() {
        ArrayList<FRelationInfo> userList = new ArrayList<FRelationInfo>();
        SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

        FRelationInfo myInfo = new FRelationInfo();
        myInfo.setIsHeader(2);
        myInfo.setUserName(spf.getString("MY_PROFILE_NAME", ""));
        myInfo.setStateMessage(spf.getString("MY_PROFILE_MESSAGE", ""));
        myInfo.setAuthId(spf.getString("USER_ID_TELINK2", ""));
        myInfo.setIsNew(2);
        myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
        userList.add(myInfo);

        if (chatUserMode == 331331) {
            FRelationInfo fInfo = relationMap.getFRelationInfo(receiverId);
            if (fInfo != null) {
                userList.add(fInfo);
            }
        } else {
            for (FRelationInfo info : chatMemList) {
                if (!info.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                    userList.add(info);
                }
            }
        }

        return userList;
    }

    private void unReadItemsServerAlert() {
        if (playotoSql != null) {
            //메시지를 서버로보낸다(최종메시지정보를 가져온다)
            MsgInfo info = playotoSql.getExecuteMsg().getUnReadTextMsgLastItem(receiverId, isGroup);
            if (info != null) {
                String sessionId = getSharedSessionId();
                String sendData = TalkNewMakePacket.make1317(sessionId, receiverId, isGroup + "", info.getMsgId());
                if (talkService != null) {
                    int packetSeq = (int) (System.currentTimeMillis() % 999999999L);
                    sendMsgMaps.put(packetSeq, info);
                    talkService.sendChatPacket("1317", packetSeq, sessionId, sendData);
                }
            } else {//빈상태로 가라면 서버에서 받해오기
                getMessageStateFromServer();
            }
        }
    }

    private void getMessageStateFromServer() {
        String sessionId = getSharedSessionId();
        if (talkService != null) {
            talkService.getMessageStateFromServer(null, null, null, sessionId);
        }
    }

    private void deleteEmoticon(MsgInfo key) {
        delMsgInfo = key;

        String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
        String sendData = TalkNewMakePacket.make1338(sessionId, delMsgInfo.getMsgId());
        HttpSendTask http1338 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1338,
                false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
        http1338.executeTask("http://api1.talk.example:9080/message", "1338", "1338", sendData, sessionId);
    }

    private void send1235Packet(String isFav) {
        String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
        String roomType = String.valueOf(1);
        if (chatUserMode == 331331) {
            roomType = String.valueOf(2);
        }
        String data = TalkNewMakePacket.make1235(sessionId, receiverId, roomType, isFav);
        HttpSendTask http1235 = new HttpSendTask(getProgressDialLog(), packetResultHandler,
                1235, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
        http1235.executeTask("http://api1.talk.example:9080/message", "1235", "1235", data, sessionId);
    }

    //초대취소
    private void sendInviteCancel(){

        if(cancelUser != null){
            String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
            String sendData = TalkNewMakePacket.make1985(sessionId, receiverId, cancelUser.getAuthId());
            HttpSendTask http1985 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1985,
                    false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
            http1985.executeTask("http://api1.talk.example:9080/message", "1985", "1985", sendData, sessionId);
        }else{
            Toast.makeText(this, getString(R.string.cm_not_cancel_202), Toast.LENGTH_SHORT).show();
        }
    }



    private void reSendMsg(MsgInfo messageInfo){

        if(isDelete == 1){//삭제된 채팅방
            Toast.makeText(this, getString(R.string.chatting_cmt_deleted_room), Toast.LENGTH_SHORT).show();
        }else{

            asyncMessageListNotifyDataSetChanged(-1, false);
            if(messageInfo.getMsgType() == 2 || messageInfo.getMsgType() == 5 ||
                    messageInfo.getMsgType() == 3 ||  messageInfo.getMsgType() == 15){

                messageInfo.setSending(false);
                messageInfo.setUpload(true);
                try {
                    //이미지전송모드
                    if(messageInfo.getMsgType() == 2){//포토
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp2(),null,receiverId,isGroup);
                    }else if(messageInfo.getMsgType() == 3){//이모티콘
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp3(),messageInfo.getTemp2(),receiverId,isGroup);
                    }else {
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp2(),
                                messageInfo.getTemp2()+"_thumb",receiverId,isGroup);
                    }
                    chatDisconnectMsgSocket.sendMediaStart();
                } catch (OutOfMemoryError e) {

                }catch (Exception e) {

                }
            }else{

                messageInfo.setSending(true);

                sendMessage(messageInfo,messageInfo.getMsgContent(),messageInfo.getMsgType(),receiverId,isGroup,
                        messageInfo.getTemp1(),messageInfo.getTemp2(),messageInfo.getTemp3(),null,null,null,null,messageInfo.getThumbWidth(),
                        messageInfo.getThumbHeight(),messageInfo.getOriWidth(),messageInfo.getOriHeight(),messageInfo.getMsgId());

            }



        }

    }

	// 캐시 폴더 안에 있는 파일만 삭제한다
	private static void deleteCacheFile(String dir, String name) {
		if (dir == null || name == null) {
			return;
		}
		try {
			// Canonical paths resolve "..", "." and symlinks, so the prefix test below compares
			// real locations rather than the raw strings.
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = new File(dir, name).getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching. Without it,
			// "/cache/friend2/a" would pass a check against "/cache/friend".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.startsWith(prefix)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		FileIOUtil.deleteFile(dir, name);
	}

	// 패킷 응답을 처리한다
	private void processPacketResult(String packetNum, int packetSeq, String packetBody) {
		// 1020
		if ("1020".equals(packetNum)) {
			TalkNewParseBase baseParse = new TalkNewParseBase();
			baseParse.parse(packetBody);
			// finishPlayOTO runs through mHandler, so it runs on the handler's thread and not on
			// the caller's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finishPlayOTO(baseParse.retCode);
				}
			});
			// 1300
		} else if ("1300".equals(packetNum)) {
			TalkNewParse1300 parse = new TalkNewParse1300();
			parse.parse(packetBody);
			MsgInfo msgInfo = null;
			// The pending entry is removed once its response arrives, so sendMsgMaps does not
			// grow. A response with no matching entry leaves msgInfo null, and only the error
			// handling runs.
			if (sendMsgMaps.containsKey(packetSeq)) {
				msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			}
			if (parse.retCode > 0) {
				if (msgInfo != null) {
					msgInfo.setUpload(false);
					msgInfo.setSendCount(parse.sendCount);
					msgInfo.setMsgTime(parse.regDate);
					msgInfo.setIsSend(1);

					if (playotoSql != null) {
						playotoSql.getExecuteMsg().sendMessageCommit(msgInfo, parse.msgID);
					}

					// DB 저장 후 메시지 ID 갱신
					msgInfo.setMsgId(parse.msgID);
					// An entry already stored under this message ID is kept and not replaced.
					if (!messageMap.containsKey(parse.msgID)) {
						messageMap.put(parse.msgID, msgInfo);
					}

					// 키 값이 존재하지 않는경우 저장하기 위해
					if ((parse.msgType == 5 || parse.msgType == 3 || 
						 parse.msgType == 15) && !displayMediaMsgMap.containsKey(parse.msgID)) {
						displayMediaMsgMap.put(parse.msgID, msgInfo);
					}
				}
			} else {
				// -503 and -502 end the user session. They are checked before the general "< -500"
				// branch, which would otherwise catch them.
				if (parse.retCode == -503L || parse.retCode == -502L) {
					// 로그아웃
					TalkService.startUserKill(TalkChatRoomActivity.this);
				} else {
					if (parse.retCode < -500) {
						final long ret = parse.retCode;
						// For -507 and -509 the room is marked deleted right away, before the
						// error dialog is posted.
						if (parse.retCode == -507L || parse.retCode == -509L) {
							isDelete = 1;
							playotoSql.updateDelete(true, receiverId, isGroup, 1);
							updateDeleteChatRoom(false);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (ret == -507L) {
									processError(getString(R.string.exception_id_not_exist));
								} else if (ret == -508L) {
									processError(getString(R.string.group_make_group_user_limited));
								} else if (ret == -509L) {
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
				}
			}
			// The sending flag is cleared whatever retCode was, so a failed send does not stay
			// shown as in progress.
			if (msgInfo != null) {
				msgInfo.setSending(false);
			}
			asyncMessageListNotifyDataSetChanged(-1, false);
			// 1305
		} else if ("1305".equals(packetNum)) {
			TalkNewParse1305 parse = new TalkNewParse1305();
			parse.parse(packetBody);
			// Message types 7, 8, 9, 21, 22 and 23 are ignored entirely here. They are not stored
			// or shown.
			if (parse.msgInfo.getMsgType() != 7 && parse.msgInfo.getMsgType() != 9 && parse.msgInfo.getMsgType() != 8
					&& parse.msgInfo.getMsgType() != 21 && parse.msgInfo.getMsgType() != 22
					&& parse.msgInfo.getMsgType() != 23) {
				SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
				if (parse.msgInfo.getMsgType() == 36
						|| parse.msgInfo.getMsgType() == 37
						|| parse.msgInfo.getMsgType() == 38) {
					// 프로필 정보가 변경되었으므로 연락처를 동기화한다
					talkService.contactProcess.startSyncContact(false, false);

					// For types 36 and 38 the sender's thumbnail is dropped from memory. All four
					// cached file variants are deleted too: the plain name, "done", "_ori" and
					// "_ori" + "done". The next load then fetches the new image.
					if (parse.msgInfo.getMsgType() == 36
							|| parse.msgInfo.getMsgType() == 38) {
						userThumbLoader.popMemory(parse.msgInfo.getGroupId(), false);
						String cacheDir = FileIOUtil.getDefaultDiskCachePath(this, "friend");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId());
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "done");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "_ori");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "_ori" + "done");
					}
				}

				// A message with a group ID belongs to that group room, with flag 1. Any other
				// message belongs to the sender's one-to-one room, with flag 2. This matches the
				// isGroup coding.
				String compareReceiveId;
				if (parse.msgInfo.getGroupId() != null) {
					compareReceiveId = parse.msgInfo.getGroupId();
				} else {
					compareReceiveId = parse.msgInfo.getSenderId();
				}
				int compareIsGroup;
				if (parse.msgInfo.getGroupId() != null) {
					compareIsGroup = 1;
				} else {
					compareIsGroup = 2;
				}

				if (playotoSql != null) {
					// The message is stored before any room or member changes below.
					playotoSql.getExecuteChatRoom().receiveMessageCommit(TalkChatRoomActivity.this, true, parse.msgInfo, isGroup == 1 ? receiverId : null, receiverId, cipher, null, false);
				}

				if (parse.msgInfo.getMsgType() == 12
						|| parse.msgInfo.getMsgType() == 11
						|| parse.msgInfo.getMsgType() == 34
						|| parse.msgInfo.getMsgType() == 35
						|| parse.msgInfo.getMsgType() == 42) {
					String content = parse.msgInfo.getMsgContent();
					// The content is a comma-separated list of user IDs, and each one is trimmed.
					// For example, "a, b" gives "a" and "b". If the current user is listed, the
					// room is marked deleted for types 12, 35 and 42, and restored for types 11
					// and 34.
					String[] friends = content.split(",");
					for (int i = 0; i < friends.length; i++) {
						String id = friends[i].trim();

						if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 35
								|| parse.msgInfo.getMsgType() == 42) {
							// 혹시 강퇴나 탈퇴의 경우에 그 친구가 나일경우
							// 삭제된 방으로 만들어 줘야함.
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								playotoSql.updateDelete(true, compareReceiveId, compareIsGroup, 1);
							}
						} else if (parse.msgInfo.getMsgType() == 11 || parse.msgInfo.getMsgType() == 34) {
							// 그룹초대의 대상이 나일 경우
							// 다시 생성시켜야함..
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								playotoSql.updateDelete(true, compareReceiveId, compareIsGroup, 2);
							}
						}
					}
					messageStateUtil.updateGroupUserMap();
				} else if (parse.msgInfo.getMsgType() == 20) {
					playotoSql.getExecuteGRelation().updateGroupMaster(true, parse.msgInfo.getGroupId(), parse.msgInfo.getMsgContent().trim());
				}

				// Only messages for the open room update this screen. Messages for other rooms
				// only raise the counter and may show a toast.
				if (compareIsGroup == isGroup && compareReceiveId.equals(receiverId)) {
					if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 11
							|| parse.msgInfo.getMsgType() == 34 || parse.msgInfo.getMsgType() == 35
							|| parse.msgInfo.getMsgType() == 42) {
						String content = parse.msgInfo.getMsgContent();
						String[] friends = content.split(",");
						for (int i = 0; i < friends.length; i++) {
							String id = friends[i].trim();
							// The current user's own ID changes the room state. Every other listed
							// ID updates the member list and the title.
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 35
										|| parse.msgInfo.getMsgType() == 42) {
									// 혹시 강퇴나 탈퇴의 경우에 그 친구가 나일경우
									// 삭제된 방으로 만들어 줘야함.
									isDelete = 1;
									updateDeleteChatRoom(false);

									// Only types 35 and 42 show the "removed from group" dialog.
									// Type 12 only marks the room deleted.
									if (parse.msgInfo.getMsgType() == 35
										    || parse.msgInfo.getMsgType() == 42) {
										// 그룹에서 나가게 된 경우 알림을 띄운다
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.group_get_out_alert), getString(R.string.cm_ok_btn), null, true, null, null);
											}
										});
									}
								} else if (parse.msgInfo.getMsgType() == 11 || parse.msgInfo.getMsgType() == 34) {
									// 그룹초대의 대상이 나일 경우
									// 다시 생성시켜야함..
									isDelete = 2;
									updateDeleteChatRoom(false);
								}
							} else {
								if (parse.msgInfo.getMsgType() == 12) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 11) {
									GUserRelationInfo guInfo = new GUserRelationInfo();
									guInfo.setAuthId(id);
									guInfo.setGroupId(receiverId);
									playotoSql.getExecuteGRelation().commitGUserRelationInfo(guInfo, true);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 34) {
									GUserRelationInfo guInfo = new GUserRelationInfo();
									guInfo.setAuthId(id);
									guInfo.setGroupId(receiverId);
									guInfo.setInviteState(2);
									playotoSql.getExecuteGRelation().commitGUserRelationInfo(guInfo, true);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 35) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 42) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								}
							}
						}
					} else if (parse.msgInfo.getMsgType() == 37 || parse.msgInfo.getMsgType() == 38) {
						// Types 37 and 38 fetch the group again with 1350 and use the result only
						// to rebuild the room title.
						String sessionId = spf.getString("SESSION_ID", "");
						String sendData = TalkNewMakePacket.make1350(sessionId, parse.msgInfo.getGroupId());
						OVPacketResult result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1350", "1350", "POST");
						if (result != null && result.bodyData != null) {
							TalkNewParse1350 parse1350 = new TalkNewParse1350(spf.getString("USER_ID_TELINK2", ""));
							parse1350.parse(result.bodyData);
							if (parse1350.retCode > 0) {
								chatTitle = getGroupRoomName(parse1350.gRelationInfo, false);
								setTitleMessage(chatTitle, false);
							}
						}
					} else if (parse.msgInfo.getMsgType() == 33) {
						GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
						if (messageListAdapter != null) {
							messageListAdapter.setSuperGroupInfo(gInfo);
						}
					}

					addMessageFindFriend(-1, parse.msgInfo, true, true);

					showNewMessage(parse.msgInfo);
					if (!audioManager.isRecord()) {
						playBeepSound(true);
					}

					// The 1310 request is stored in sendMsgMaps under its sequence, so that the
					// 1310 branch can find this message again.
					String sessionId = this.getSharedSessionId();
					String sendData = TalkNewMakePacket.make1310(sessionId, parse.msgInfo.getMsgId());
					if (talkService != null) {
						// The key is the current time modulo 999999999, so it stays between 0 and
						// 999999998, which fits in an int.
						int pkSeq = (int) (System.currentTimeMillis() % 999999999);
						sendMsgMaps.put(pkSeq, parse.msgInfo);
						talkService.sendChatPacket("1310", pkSeq, sessionId, sendData);
					}

					asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
				} else {
					otherRoomCount++;
					setOtherMsgCount(false);

					// Toasts show only when PUSH_ALERT_MESSAGE is 1. If the setting is missing, it
					// counts as 1.
					if (spf.getInt("PUSH_ALERT_MESSAGE", 1) == 1) {
						if (compareIsGroup != 1) {
							FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
							// A toast and beep come only when getIsAlarmOff() returns 2.
							if (fInfo != null && fInfo.getIsAlarmOff() == 2) {
								showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, fInfo.getSaveName(), 331331);
								if (!audioManager.isRecord()) {
									playBeepSound(false);
								}
							}
						} else {
							GRelationInfo groupInfo = relationMap.getGRelationInfo(parse.msgInfo.getGroupId());
							if (groupInfo != null && groupInfo.getIsAlarmOff() == 2) {
								// The title joins member names with ", " and no trailing comma. It
								// is then replaced by the sender's saved name when the sender is
								// known.
								List<GUserRelationInfo> list = groupInfo.getSortGroupUsers(this);
								String title = "";
								if (list != null) {
									for (int i = 0; i < list.size(); i++) {
										if (i + 1 == list.size()) {
											title = title + list.get(i).getSaveName();
										} else {
											title = title + list.get(i).getSaveName() + ", ";
										}
									}
								}
								FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
								if (fInfo != null) {
									title = fInfo.getSaveName();
								}

								showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, title, 330330);
								if (!audioManager.isRecord()) {
									playBeepSound(false);
								}
							} else if (groupInfo == null) {
								// 그룹정보가 없으면 서버에서 그룹정보와 친구정보를 받아온다
								String sessionId = spf.getString("SESSION_ID", "");
								String sendData = TalkNewMakePacket.make1350(sessionId, parse.msgInfo.getGroupId());
								OVPacketResult result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1350", "1350", "POST");
								if (result != null && result.bodyData != null) {
									TalkNewParse1350 parse1350 = new TalkNewParse1350(spf.getString("USER_ID_TELINK2", ""));
									parse1350.parse(result.bodyData);
									if (parse1350.retCode > 0) {
										Map<String, String> notExistFriendMap = new HashMap<String, String>();
										playotoSql.getExecuteGRelation().commitGRelationInfo(parse1350.gRelationInfo, true, notExistFriendMap);
										List<String> notExistFriend = new ArrayList<String>(notExistFriendMap.values());
										// 없는 친구 수만큼 친구정보를 요청한다
										for (int i = 0; notExistFriend != null && i < notExistFriend.size(); i++) {
											// 친구정보 요청
											sendData = TalkNewMakePacket.make1230(sessionId, notExistFriend.get(i));
											result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1230", "1230", "POST");
											if (result != null && result.bodyData != null) {
												TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
												parse1230.parse(result.bodyData);
												if (parse1230.retCode > 0) {
													if (parse1230.fRelationInfo != null) {
														playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
													}
												} else {
													// -507 for a friend marks that friend's one-to-one
													// room, with flag 2, as deleted. Other failures only
													// show a network dialog that includes the code.
													if (parse1230.retCode == -507L) {
														playotoSql.updateDelete(true, notExistFriend.get(i), 2, 1);
													} else {
														final long ret = parse1230.retCode;
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
																		getString(R.string.cm_cmt_check_network) + "(" + ret + ")",
																		getString(R.string.cm_ok_btn), null, true, null, null);
															}
														});
													}
												}
											}
										}
									}
								}

								// The group is read again after the fetch. If the fetch failed,
								// groupInfo is still null and no toast is shown.
								groupInfo = relationMap.getGRelationInfo(parse.msgInfo.getGroupId());
								if (groupInfo != null) {
									List<GUserRelationInfo> list = groupInfo.getSortGroupUsers(this);
									String title = "";
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											if (i + 1 == list.size()) {
												title = title + list.get(i).getSaveName();
											} else {
												title = title + list.get(i).getSaveName() + ", ";
											}
										}
									}
									FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
									if (fInfo != null) {
										title = fInfo.getSaveName();
									}
									showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, title, 330330);
									if (!audioManager.isRecord()) {
										playBeepSound(false);
									}
								}
							}
						}
					}

				}
			}
			// 1310
		} else if ("1310".equals(packetNum)) {
			TalkNewParse1310_1315 parse = new TalkNewParse1310_1315();
			parse.parse(packetBody);
			// For 1310, a reply with no pending entry is ignored on success. Errors are shown only
			// when the entry existed, except the logout codes, which always apply.
			MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			if (msgInfo != null && parse.retCode > 0) {
				updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
				asyncMessageListNotifyDataSetChanged();

				// Read requests with 1315 are chained after 1310 for every message type except 6
				// and 2.
				if (msgInfo.getMsgType() != 6 && msgInfo.getMsgType() != 2) {
					String sessionId = this.getSharedSessionId();
					String sendData = TalkNewMakePacket.make1315(sessionId, msgInfo.getMsgId());
					int pkSeq = (int) (System.currentTimeMillis() % 999999999);
					sendMsgMaps.put(pkSeq, msgInfo);
					talkService.sendChatPacket("1315", pkSeq, sessionId, sendData);
				}
				playotoSql.getExecuteMsg().updateMessageReceiveState(true, parse.msgID, parse.sendCount, parse.receiveCount, parse.readCount);
			} else {
				if (parse.retCode == -503L || parse.retCode == -502L) {
					// 로그아웃
					TalkService.startUserKill(TalkChatRoomActivity.this);
				} else {
					if (msgInfo != null) {
						if (parse.retCode < -500) {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ret == -516L) {
										processError(getString(R.string.exception_msg_not_exist));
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
									processErrorRet(ret, 1310);
								}
							});
						}
					}
				}
			}
			// 1315
		} else if ("1315".equals(packetNum)) {
			TalkNewParse1310_1315 parse = new TalkNewParse1310_1315();
			parse.parse(packetBody);

			if (sendMsgMaps.containsKey(packetSeq)) {
				MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
				// Types 6 and 2 are marked read locally before retCode is checked, so this happens
				// even when the request fails.
				if (msgInfo.getMsgType() == 6 || msgInfo.getMsgType() == 2) {
					msgInfo.setReadCheck(1);
					if (playotoSql != null) {
						playotoSql.updateReadMessage(true, receiverId, isGroup, msgInfo.getMsgId(), 1);
					}
					mHandler.sendEmptyMessage(800015);
				}

				if (parse.retCode > 0) {
					updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
					asyncMessageListNotifyDataSetChanged();

					if (playotoSql != null) {
						playotoSql.getExecuteChatRoom().updateMessageReadState(parse.msgID, parse.sendCount, parse.receiveCount, parse.readCount);
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					} else {
						if (parse.retCode < -500) {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ret == -516L) {
										processError(getString(R.string.exception_msg_not_exist));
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
									processErrorRet(ret, 1315);
								}
							});
						}
					}
				}
			}
			// 1317
		} else if ("1317".equals(packetNum)) {
			if (sendMsgMaps.containsKey(packetSeq)) {
				MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);

				TalkNewParseBase parse = new TalkNewParseBase();
				parse.parse(packetBody);
				if (parse.retCode > 0) {
					if (playotoSql != null) {
						SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
						playotoSql.getExecuteMsg().updateMessageReadState(receiverId, isGroup, spf.getString("USER_ID_TELINK2", ""), msgInfo.getMsgTime());
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					} else {
						final long ret = parse.retCode;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								processErrorRet(ret, 1317);
							}
						});
					}
				}
				// The message state is requested again after 1317, whether it succeeded or failed.
				getMessageStateFromServer();
			}
			// 1320
		} else if ("1320".equals(packetNum)) {
			TalkNewParse1320 parse = new TalkNewParse1320();
			parse.parse(packetBody);
			if (messageMap.containsKey(parse.msgId)) {
				messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
				MsgInfo msgInfo = messageMap.get(parse.msgId);
				// Counts change only for a message that is still in the shown list. The database
				// row is updated in either case.
				if (messageList.indexOf(msgInfo) != -1) {
					updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
					asyncMessageListNotifyDataSetChanged();
				}
			}
			playotoSql.getExecuteMsg().updateMessageReceiveState(true, parse.msgId, parse.sendCount, parse.receiveCount, parse.readCount);
			// 1322
		} else if ("1322".equals(packetNum)) {
			TalkNewParse1322 parse = new TalkNewParse1322();
			parse.parse(packetBody);

			// 1322 changes state only when it is for the open room. 1323 below applies to the open
			// room without that check.
			if (isGroup == parse.isGroup && receiverId.equals(parse.receiverId)) {
				messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
				asyncMessageListNotifyDataSetChanged();
			}
			// 1323
		} else if ("1323".equals(packetNum)) {
			TalkNewParse1322 parse = new TalkNewParse1322();
			parse.parse(packetBody);
			messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
			asyncMessageListNotifyDataSetChanged();
		} else if ("1329".equals(packetNum)) {
			TalkNewParse1329 parse = new TalkNewParse1329();
			if (parse.parse(packetBody)) {
				if (parse.retCode > 0) {
					String sessionId = this.getSharedSessionId();
					// With no start message and no start time, the room is brought up to date with
					// 1327. Otherwise the state is requested again from the given start point.
					if (parse.startMsgId == null && parse.startTime == null) {
						// 해당 roomId에 대한 정보를 업데이트해야함
						String sendData = TalkNewMakePacket.make1327(sessionId, receiverId, isGroup + "", parse.updateDate);
						if (talkService != null) {
							talkService.sendChatPacket("1327", sessionId, sendData);
						}
					} else {
						// 새로운 메시지 업데이트를 위해 다시 확인 해야함
						if (talkService != null) {
							talkService.getMessageStateFromServer(parse.startMsgId, parse.startTime, parse.updateDate, sessionId);
						}
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
						// After a logout no message counts are applied.
						return;
					}
				}

				for (int i = 0; parse.msgList != null && i < parse.msgList.size(); i++) {
					MsgInfo messageInfo = parse.msgList.get(i);
					if (messageMap.containsKey(messageInfo.getMsgId())) {
						MsgInfo msgInfo = messageMap.get(messageInfo.getMsgId());
						if (messageList.indexOf(msgInfo) != -1) {
							updateMsgCount(msgInfo, messageInfo.getSendCount(), messageInfo.getReceiveCount(), messageInfo.getReadCount());
						}
					}
					playotoSql.getExecuteMsg().updateMessageReceiveState(true, messageInfo.getMsgId(), messageInfo.getSendCount(), messageInfo.getReceiveCount(),
							messageInfo.getReadCount());
				}

				// Read and receive times are applied only when the reply names the open room. The
				// empty checks guard the parseInt calls.
				if (!TextUtils.isEmpty(parse.isGroup) && !TextUtils.isEmpty(parse.receiverId) && isGroup == Integer.parseInt(parse.isGroup)
						&& receiverId.equals(parse.receiverId)) {
					for (int i = 0; parse.friendList != null && i < parse.friendList.size(); i++) {
						FRelationInfo friendInfo = parse.friendList.get(i);
						messageStateUtil.setMessageState(Integer.parseInt(parse.isGroup), parse.receiverId, friendInfo.getAuthId(), friendInfo.getLastReadTime(),
								friendInfo.getLastReceiveTime());
					}
				}
				asyncMessageListNotifyDataSetChanged();
			}
			// 1327
		} else if ("1327".equals(packetNum)) {
			TalkNewParseBase parse = new TalkNewParseBase();
			parse.parse(packetBody);
			if (parse.retCode < 1) {
				// 에러 메시지 확인해서 보여주기
				final long ret = parse.retCode;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						processErrorRet(ret, 1327);
					}
				});
			} else if (parse.retCode == -503l || parse.retCode == -502l) {
				// 로그아웃
				TalkService.startUserKill(TalkChatRoomActivity.this);
			}

			// 1319
		} else if ("1319".equals(packetNum)) {
			TalkNewParse1319 parse = new TalkNewParse1319();
			if (parse.parse(packetBody)) {
				if (parse.retCode < 1 && parse.msgIds != null && parse.msgIds.size() > 0) {
					playotoSql.updateReadMessage(true, receiverId, isGroup, parse.msgIds, 1);
					this.getMessageStateFromServer();
				} else {
					if (parse.retCode == -503l || parse.retCode == -502l) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					}
				}
			}

			// 1230
		} else if ("1230".equals(packetNum)) {
			TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
			if (parse.parse(packetBody)) {
				FRelationInfo info = parse.fRelationInfo;
				if (sendMsgMaps.containsKey(packetSeq)) {
					// sendMsgMaps holds Objects. Only MsgInfo entries take the message path, and
					// other entries are dropped here.
					Object object = sendMsgMaps.remove(packetSeq);
					if (object instanceof MsgInfo) {
						MsgInfo msgInfo = (MsgInfo) object;
						if (parse.retCode > 0) {
							if (requestFInfoMaps.containsKey(packetSeq)) {
								requestFInfoMaps.remove(packetSeq);
							}

							// 만약 newMessage가 있다면 신규 레이아웃에 뿌려줌..
							// 현재 보여주고 있는 레이아웃과 같은 상태면 이미지와 이름을 다시 세팅해줌.
							if (llNewMessage.getVisibility() == View.VISIBLE) {
								if (llNewMessage.getTag() != null) {
									MsgInfo newMsgInfo = (MsgInfo) llNewMessage.getTag();
									// The banner is refreshed only when it shows this exact
									// message instance, so the check compares references and not
									// contents.
									if (newMsgInfo == msgInfo) {
										String downloadUrl = ImageUtil.getDownLoadURL(this, "0", newMsgInfo.getSenderId(), "1");
										if (userThumbLoader.addLoadData(downloadUrl, 0, newMsgInfo.getSenderId(), ivNewMessage, null, null, null) == null) {
											ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
										}
										tvNewMessageNick.setText(info.getSaveName());
									}
								}
							}

							senderMap.put(info.getAuthId(), info);
							if (msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 12
									|| msgInfo.getMsgType() == 20) {
								// For types 11, 12 and 20, the text is rebuilt from the
								// comma-separated IDs in temp2. Each known ID becomes "[name]",
								// for example "[A][B]". Unknown IDs are left out.
								String[] friends = msgInfo.getTemp2().split(",");
								String message = "";
								for (int i = 0; i < friends.length; i++) {
									String friendId = friends[i].trim();
									FRelationInfo friendInfo = null;
									if (!senderMap.containsKey(friendId)) {
										friendInfo = relationMap.getFRelationInfo(friendId);
										if (friendInfo != null) {
											senderMap.put(friendId, friendInfo);
										}
									} else {
										friendInfo = senderMap.get(friendId);
									}
									if (friendInfo != null) {
										message = message + String.format("[%s]", friendInfo.getSaveName());
									}
								}

								if (msgInfo.getMsgType() == 11) {
									message = String.format(getString(R.string.chatting_cmt_invited_msg), message);
								} else if (msgInfo.getMsgType() == 20) {
									message = String.format(getString(R.string.chatting_cmt_master_changed), message);
								} else {
									message = String.format(getString(R.string.chatting_cmt_left_msg), message);
								}
								msgInfo.setMsgContent(message);
							}

							// The friend info is attached only when the fetched user is the
							// sender.
							if (msgInfo.getSenderId().equals(info.getAuthId())) {
								msgInfo.setFriendInfo(info);
							}
							playotoSql.getExecuteFRelation().commitFRelationInfo(info, true);
							asyncMessageListNotifyDataSetChanged(-1, false);
						} else {
							if (parse.retCode == -503L || parse.retCode == -502L) {
								// 로그아웃
								TalkService.startUserKill(TalkChatRoomActivity.this);
							} else {
								final long ret = parse.retCode;
								if (ret == -507L) {
									// -507 means the requested friend does not exist, so that
									// friend's one-to-one room is marked deleted.
									if (requestFInfoMaps.containsKey(packetSeq)) {
										String fId = requestFInfoMaps.remove(packetSeq);
										if (fId != null && playotoSql != null) {
											playotoSql.updateDelete(true, fId, 2, 1);
										}
									}
								} else {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											processErrorRet(ret, 1230);
										}
									});
								}
							}
						}
					}
				} else {
					// A 1230 reply with no pending message only stores the friend. The open group
					// status dialog is then refreshed through mHandler.
					if (parse.retCode > 0) {
						playotoSql.getExecuteFRelation().commitFRelationInfo(info, true);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (groupMsgStateDialog != null && groupMsgStateDialog.isShowing()) {
									groupMsgStateDialog.notifyDataSetChangeAdapter();
								}
							}
						});
					} else {
						if (parse.retCode == -503L || parse.retCode == -502L) {
							// 로그아웃
							TalkService.startUserKill(TalkChatRoomActivity.this);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a failed send reply for the packet sequence. The pending message is removed from
	 * sendMsgMaps whatever the code, so a second failure for the same sequence does nothing; only
	 * code "1300" marks the message as not uploaded and not sending and shows the network toast.
	 */
	private void processPacketFail(String responsceNum, int packetSeq) {
		if (sendMsgMaps.containsKey(packetSeq)) {
			MsgInfo sendMsgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			if ("1300".equals(responsceNum)) {
				sendMsgInfo.setUpload(false);
				sendMsgInfo.setSending(false);
				asyncMessageListNotifyDataSetChanged(-1, false);
				// The toast is built on the handler's thread. One Toast instance is reused and
				// only its text is reset, so repeated failures update a single toast instead of
				// stacking new ones.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (netErrorToast == null) {
							netErrorToast = Toast.makeText(TalkChatRoomActivity.this,
									getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT);
						} else {
							netErrorToast.setText(getString(R.string.cm_cmt_check_network));
						}
						netErrorToast.show();
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_POWER && event.isLongPress()) {
			hideKeyboard();
		}

		// Back first closes an open satellite menu, then hides the emoticon panel, the emoticon
		// dialog or the soft keyboard; only when none of these is showing does it reach the
		// default handling. emoticonView and etTxtMsg must be set before any key event arrives,
		// since they are used without a null check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
				return true;
			}
			if (emoticonView.getVisibility() == View.VISIBLE
					|| (dialogEmoticon != null && dialogEmoticon.isShowing()) || etTxtMsg.getIsKeyshow()) {
				hideKeyboard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends each selected image as a type 5 media message. A null or empty list sends nothing.
	 */
	private void sendMultiImageFile(final ArrayList<ImageSelectInfo> imageSelectList) {
		if (imageSelectList != null && imageSelectList.size() > 0) {
			for (int i = 0; i < imageSelectList.size(); i++) {
				ImageSelectInfo imageInfo = imageSelectList.get(i);
				// Adding the index to the current time gives each image in one batch its own
				// value, e.g. three images at time T get T, T+1 and T+2.
				MsgInfo messageInfo = addMyMediaMessage(5, imageInfo.getOriPath(),
						(System.currentTimeMillis() + i));
				try {
					messageInfo.setThumbWidth(imageInfo.getThumbWidth());
					messageInfo.setThumbHeight(imageInfo.getThumbHeight());
					chatDisconnectMsgSocket.addSendMediaData(messageInfo, imageInfo.getOriPath(),
							imageInfo.getThumbPath(), receiverId, isGroup);
					activityResultSendMap.add(messageInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored apart from the call to super.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
			case ACTIVITY_RESULT_CAPTURE_IMAGE:

				// When isTrue is false the source is the file at saveCurStr; when it is true
				// filePath stays null here.
				if (!isTrue) {
					filePath = saveCurStr;
				}

				// No receiver yet means the room does not exist. The picked item is parked in the
				// temp fields and a group is created first, unless IS_GROUP_GREATE_NAME is set, in
				// which case the result is dropped. The same pattern repeats for video, location
				// and multi-image results.
				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 5001;
						tempFilePath = filePath;
						createGroup(null);
					}
					break;
				}
				ImageUtil.getIamgeOriginal(filePath, saveCurStr, mHandler, this);
				MsgInfo msgInfo = addMyMediaMessage(5, saveCurStr, 0);

				try {
					// The thumbnail sits next to the original with a "_thumb" suffix and is
					// bounded to 400 by 400.
					String thumbPath = saveCurStr + "_thumb";
					ImageUtil.getIamgeThumbNail(saveCurStr, thumbPath, mHandler, this, 400, 400, msgInfo);
					chatDisconnectMsgSocket.addSendMediaData(msgInfo, saveCurStr, thumbPath, receiverId, isGroup);
					activityResultSendMap.add(msgInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
				break;
			case ACTIVITY_RESULT_CAPTURE_MOVIE:
			case ACTIVITY_RESULT_GET_MOVIE:
				// 5004 returns a direct file path and checks that the file exists; 5003 returns a
				// content Uri that is resolved to a path. A missing 5004 file sets isNoImage and
				// skips the send.
				if (5004 == requestCode) {
					filePath = data.getStringExtra("VIDEO_DIR");
					File file = new File(filePath);
					if (!file.exists()) {
						isNoImage = true;
						checkImageScanning();
						break;
					}
				} else {
					Uri contentUri = data.getData();
					filePath = FileIOUtil.getFilePathFromContentUri(contentUri, getContentResolver());
					if (filePath == null) {
						isNoImage = true;
						checkImageScanning();
						break;
					}
				}

				String curTime = System.currentTimeMillis() + "";

				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 3;
						tempFilePath = filePath;
						tempFileName = curTime;
						createGroup(null);
					}
					break;
				}

				String saveFilePath = getPhotoPath(curTime + "_thumb");
				// The message is sent even when no thumbnail could be made; the user is then shown
				// a dialog on the handler thread.
				boolean isGetThumb = FileIOUtil.videoThumbToFile(filePath, saveFilePath);
				MsgInfo mvMessageInfo = addMyMovieMessage(3, filePath, saveFilePath);

				try {
					chatDisconnectMsgSocket.addSendMediaData(mvMessageInfo, filePath, saveFilePath, receiverId,
							isGroup);
					activityResultSendMap.add(mvMessageInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}

				if (!isGetThumb) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
									getString(R.string.exception_creat_thumb_video), getString(R.string.cm_ok_btn),
									null, false, null, null);
							hideKeyboard();
						}
					});
				}

				break;
			case ACTIVITY_RESULT_LOCATION_POINT:
				String bmPath = data.getStringExtra("intent_result_location_bm");
				// Missing coordinates default to 0.
				double lat = data.getDoubleExtra("intent_result_location_lat", 0);
				double lng = data.getDoubleExtra("intent_result_location_lng", 0);
				curTime = System.currentTimeMillis() + "";

				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 15;
						tempFileName = curTime;
						tempFilePath = bmPath;
						tempLat = lat;
						tempLng = lng;
						createGroup(null);
					}
					break;
				}
				String locationFilePath = getPhotoPath(curTime);

				try {
					// The location image is copied to a time-named photo path first; if the copy
					// fails, no message is created or sent.
					if (FileIOUtil.copyFile(bmPath, locationFilePath, mHandler, this)) {
						saveFilePath = getPhotoPath(curTime + "_thumb");
						MsgInfo msgInfo2 = addMyLocationMessage(15, locationFilePath, lat, lng);
						ImageUtil.getIamgeThumbNail(locationFilePath, saveFilePath, mHandler, this, 400, 400, msgInfo2);
						chatDisconnectMsgSocket
								.addSendMediaData(msgInfo2, locationFilePath, saveFilePath, receiverId, isGroup);
						activityResultSendMap.add(msgInfo2);
					}
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
				break;
			case ACTIVITY_RESULT_MULTI_IMAGE:
				ArrayList<ImageSelectInfo> imgSelects = data.getParcelableArrayListExtra("SELECT_ITEMS");
				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						// 654321 marks a pending multi-image send for after the group is created.
						tempMsgType = 654321;
						tempImgSelects = imgSelects;
						createGroup(null);
					}
					break;
				}

				// The selection is kept in tempImgSelects even when the room already exists.
				tempImgSelects = imgSelects;
				sendMultiImageFile(tempImgSelects);
				break;
			case ACTIVITY_RESULT_INVITE_FRIENDS:
				closeRightMenu();
				setChatMemberList(false);
				chatTitle = getGroupRoomName(null, false);

				setTitleMessage(chatTitle, true);
				break;
			case ACTIVITY_RESULT_CHANGE_SINGLE:
				chatTitle = data.getStringExtra("INTENT_RESULT_CHANGE_ROOM_NAME");
				setTitleMessage(chatTitle, true);
				break;
			case ACTIVITY_RESULT_CHANGE_GROUP:
				chatTitle = data.getStringExtra("INTENT_RESULT_CHANGE_ROOM_NAME");
				setTitleMessage(chatTitle, true);
				break;
			case 12321:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in loadSaveInstanceState. Only the listed fields
		// survive recreation; the temp fields for a pending send are not saved.
		super.onSaveInstanceState(outState);
		outState.putInt("SAVE_CHAT_USER_MODE", chatUserMode);
		outState.putString("SAVE_CHAT_RECEIVER_ID", receiverId);
		outState.putString("SAVE_CHAT_ROOM_ID", chatRoomId);
		outState.putInt("SAVE_CHAT_IS_GROUP", isGroup);
		outState.putInt("SAVE_IS_DELETE", isDelete);
		outState.putString("SAVE_CUR_PATH", saveCurStr);
		outState.putBoolean("SAVE_NO_IMG", isNoImage);
		outState.putBoolean("SAVE_FIRST_ADD_VIEW", isFirstAddView);
		outState.putParcelableArrayList("SAVE_CHAT_USER_LIST", chatMemList);
		outState.putInt("SAVE_OTHER_MSG_COUNT", otherRoomCount);
	}

	/**
	 * Restores the fields written by onSaveInstanceState. Missing int keys read as 0 and missing
	 * strings as null.
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		chatUserMode = savedInstanceState.getInt("SAVE_CHAT_USER_MODE");
		receiverId = savedInstanceState.getString("SAVE_CHAT_RECEIVER_ID");
		chatRoomId = savedInstanceState.getString("SAVE_CHAT_ROOM_ID");
		isGroup = savedInstanceState.getInt("SAVE_CHAT_IS_GROUP");
		isDelete = savedInstanceState.getInt("SAVE_IS_DELETE");

		saveCurStr = savedInstanceState.getString("SAVE_CUR_PATH");
		isNoImage = savedInstanceState.getBoolean("SAVE_NO_IMG", false);
		isFirstAddView = savedInstanceState.getBoolean("SAVE_FIRST_ADD_VIEW", false);
		chatMemList = savedInstanceState.getParcelableArrayList("SAVE_CHAT_USER_LIST");
		otherRoomCount = savedInstanceState.getInt("SAVE_OTHER_MSG_COUNT");
	}

	private void addKeepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void clearKeepScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Shows or hides the input bar and right-side buttons from isGroup, isDelete and chatUserMode.
	 * When called off the main thread, the same logic is posted to mHandler; both branches must be
	 * changed together.
	 */
	private void updateDeleteChatRoom(boolean isMainThread) {
		if (isMainThread) {
			// For isGroup 2, a related friend with adminLevel above 0 hides all right-side buttons
			// and skips the rest.
			if (isGroup == 2) {
				chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
				if (chatfriendsInfo != null && chatfriendsInfo.getAdminLevel() > 0) {
					llRight0.setVisibility(View.GONE);
					llRight1.setVisibility(View.GONE);
					llRight2.setVisibility(View.GONE);
					return;
				}
			}
			if (smSingleMenu != null) {
				// isDelete 2 keeps the room usable; any other value hides the menu, the input bar,
				// voice recording and all right buttons.
				if (isDelete == 2) {
					smSingleMenu.setVisibility(View.VISIBLE);
					llChatInput.setVisibility(View.VISIBLE);
					if (chatUserMode == 331331) {
						llRight0.setVisibility(View.VISIBLE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.VISIBLE);
					} else if (chatUserMode == 330330) {
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						if (receiverId == null) {
							llRight2.setVisibility(View.GONE);
						} else {
							llRight2.setVisibility(View.VISIBLE);
							GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
							// llRight1 is shown only when the group's isSuper is 2.
							if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2) {
								llRight1.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					smSingleMenu.setVisibility(View.GONE);
					llChatInput.setVisibility(View.GONE);
					rlRecordeVoice.setVisibility(View.GONE);
					llRight0.setVisibility(View.GONE);
					llRight1.setVisibility(View.GONE);
					llRight2.setVisibility(View.GONE);
				}
			}
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isGroup == 2) {
					chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
					if (chatfriendsInfo != null && chatfriendsInfo.getAdminLevel() > 0) {
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.GONE);
						return;
					}
				}
				if (smSingleMenu != null) {
					if (isDelete == 2) {
						smSingleMenu.setVisibility(View.VISIBLE);
						llChatInput.setVisibility(View.VISIBLE);
						if (chatUserMode == 331331) {
							llRight0.setVisibility(View.VISIBLE);
							llRight1.setVisibility(View.GONE);
							llRight2.setVisibility(View.VISIBLE);
						} else if (chatUserMode == 330330) {
							llRight0.setVisibility(View.GONE);
							llRight1.setVisibility(View.GONE);
							if (receiverId == null) {
								llRight2.setVisibility(View.GONE);
							} else {
								llRight2.setVisibility(View.VISIBLE);
								GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
								if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2) {
									llRight1.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						smSingleMenu.setVisibility(View.GONE);
						llChatInput.setVisibility(View.GONE);
						rlRecordeVoice.setVisibility(View.GONE);
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Mode 2 shows the text send button only. For other modes, text that is still typed forces
	 * mode 0; otherwise the field is cleared and mode 1 shows the voice recorder.
	 */
	private void changeSendMode(int mode) {
		inputMode = mode;

		if (inputMode == 2) {
			rlTextSend.setVisibility(View.VISIBLE);
			ibtnChangeInputMode.setVisibility(View.GONE);
			rlChangeInputMode.setVisibility(View.GONE);
			rlRecordeVoice.setVisibility(View.GONE);
		} else {
			boolean isSendBtnVisi = setSendAvailable(etTxtMsg.getText().toString().trim().length());
			if (isSendBtnVisi) {
				inputMode = 0;
			} else {
				etTxtMsg.setText("");
			}

			if (inputMode == 1) {
				ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button);
				rlChangeInputMode.setBackgroundResource(R.drawable.color_023_btn);
				visableVoiceRecordButton();
				ibtnChangeInputMode.setVisibility(View.VISIBLE);
				rlChangeInputMode.setVisibility(View.VISIBLE);
			} else {
				ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button_disable);
				rlChangeInputMode.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
				rlRecordeVoice.setVisibility(View.GONE);
			}
		}

		// remember the chosen mode per room
		if (inputMode == 0 || inputMode == 1) {
			SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
			String key = String.format("%s_%s_%s", "CHAT_MODE_", ((chatUserMode == 331331) ? "S"
					: "G"), receiverId);
			spf.edit().putInt(key, mode).commit();
		}
	}

	private void changeInputMode() {
		// The send path is used in mode 2, in mode 0 with text present, or whenever an action
		// emoticon is chosen. Whitespace-only text with no emoticon sends nothing.
		if (inputMode == 2
				|| (inputMode == 0 && etTxtMsg.length() > 0)
				|| !TextUtils.isEmpty(strActionEmoticonId)) {
			if (etTxtMsg.getText().toString().trim().length() == 0 && TextUtils.isEmpty(strActionEmoticonId)) {
				// do nothing
			} else {
				if (!TextUtils.isEmpty(strActionEmoticonId)) {
					CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
					application.setEmoticonHistory(strActionEmoticonId);
				}
				MsgInfo msgInfo = addMyMessage(1, etTxtMsg.getText().toString().trim(),
						strActionEmoticonId);
				if (msgInfo != null) {
					sendMessage(msgInfo, etTxtMsg.getText().toString().trim(), 1,
							receiverId, isGroup,
							TextUtils.isEmpty(strActionEmoticonId) ? null : strActionEmoticonId, msgInfo.getTemp2(),
							msgInfo.getTemp3(), null, null, null, null, msgInfo.getThumbWidth(),
							msgInfo.getThumbHeight(), msgInfo.getOriWidth(), msgInfo.getOriHeight(), msgInfo.getMsgId());
					if (llActionEmoticon.getVisibility() == View.VISIBLE) {
						llActionEmoticon.setVisibility(View.GONE);
					}
					// The emoticon and text are cleared only after addMyMessage returned a
					// message, so a null result keeps the input for another try.
					strActionEmoticonId = "";
					etTxtMsg.setText("");
				}
			}
		} else if (inputMode == 0) {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
			}
			changeSendMode(1);
		} else {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
			}
			changeSendMode(0);
		}
	}

	/**
	 * Enables the send button when there is trimmed text or an action emoticon and returns true.
	 * When both are empty it disables the button, and outside mode 2 it swaps back to the mode
	 * button if the keyboard is hidden or the emoticon panel is open.
	 */
	private boolean setSendAvailable(int messageLength) {
		if (messageLength == 0 && TextUtils.isEmpty(strActionEmoticonId)) {
			rlTextSend.setEnabled(false);
			rlTextSend.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
			if (inputMode != 2 && (!etTxtMsg.getIsKeyshow() || emoticonView.getVisibility() == View.VISIBLE)) {
				rlTextSend.setVisibility(View.GONE);
				ibtnChangeInputMode.setVisibility(View.VISIBLE);
				rlChangeInputMode.setVisibility(View.VISIBLE);
				emoticonView.setVisibility(View.GONE);
				emoticonView.emoticonHide();
			}
			return false;
		} else {
			rlTextSend.setVisibility(View.VISIBLE);
			ibtnChangeInputMode.setVisibility(View.GONE);
			rlChangeInputMode.setVisibility(View.GONE);
			rlTextSend.setEnabled(true);
			rlTextSend.setBackgroundResource(R.drawable.color_023_btn);
			return true;
		}
	}

	
	private  void makeCancelview(View mTargetView) {
		
		// The window parameters and the Y position are computed only while cancelImgHeight is -1,
		// and this block never changes cancelImgHeight, so it runs on every call unless another
		// part of the class updates that value.
		if (cancelImgHeight == -1) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.format = PixelFormat.TRANSLUCENT;
			// The 100 px added to the image dimension leaves room for the help text and padding
			// beneath the image.
			cancelImgHeight = (int)getResources().getDimension(R.dimen.dimen_chat_cancel_height) + 100;
			
			mTargetView.getLocationOnScreen(locationTarget);
			
			Rect rectgle= new Rect();
		    Window window= getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			
			// The panel is placed above the target view: its screen Y minus the panel height,
			// minus the status bar offset given by the visible frame top, minus another 100 px of
			// margin. Example: target Y 1500, cancel dimension 200 so height 300, frame top 60
			// gives 1500-300-60-100 = 1040.
			cancelImgY = locationTarget[1]-cancelImgHeight-rectgle.top-100 ;
		}
	
		RelativeLayout rl = new RelativeLayout(this);
		
		LinearLayout llBodyView = new LinearLayout(this);
		llBodyView.setBackgroundResource(R.drawable.shape_voice_cancel_help_bg);
		llBodyView.setOrientation(LinearLayout.VERTICAL);
		llBodyView.setPadding(0, 25, 0, 25);
		
		RelativeLayout.LayoutParams bodyParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bodyParam.setMargins(20, 0 , 20, 0);
		llBodyView.setLayoutParams(bodyParam);
		
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.chats_etc_voice_cancle);
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen_chat_cancel_height));
		image.setLayoutParams(imageParam);
		llBodyView.addView(image);
		
		TextView text = new TextView(this);
		text.setText(getString(R.string.chatting_voice_mode_cmt_use_info));		
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		llBodyView.addView(text);
		
		rl.addView(llBodyView);
		
		
		windowParams.x = 0;
		windowParams.y = cancelImgY;
		// The panel is added straight to the WindowManager rather than to this activity's layout,
		// so it must be taken off with removeCancelView; calling this again before that adds a
		// second panel and loses the reference to the first.
		windowManager.addView(rl, windowParams);
			        
		cancelView = rl;
    }

 
	private void removeCancelView() {
		if(cancelView != null) {
			// cancelView is cleared after removal so a second call does nothing instead of
			// removing a view that is no longer attached.
			windowManager.removeView(cancelView);
			cancelView = null;
		}
	} //END

	
	private void startRingAnimation() {
		llRecordCerVer.setVisibility(View.VISIBLE);
		ivRing1.setVisibility(View.VISIBLE);
		ivRing2.setVisibility(View.VISIBLE);
		ivRing3.setVisibility(View.VISIBLE);
		// The three rings share one animation, started 0, 200 and 400 ms apart, so they pulse one
		// after another.
		ivRing1.startAnimation(createRingAnimation(0));
		ivRing2.startAnimation(createRingAnimation(200));
		ivRing3.startAnimation(createRingAnimation(400));
	}

	private void stopRingAnimation() {
		llRecordCerVer.setVisibility(View.GONE);
		// Animations are cleared before the views are hidden so the rings do not keep running
		// while hidden.
		ivRing1.clearAnimation();
		ivRing2.clearAnimation();
		ivRing3.clearAnimation();
		ivRing1.setVisibility(View.GONE);
		ivRing2.setVisibility(View.GONE);
		ivRing3.setVisibility(View.GONE);
	}

	
	private Animation createRingAnimation(int offset) {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_voice_recording_scale);
		ani.setStartOffset(offset);		
		return ani;
	}

	
	
	/**
	 * 
	 * @Title : getDistance
	 * @Type : int
	 * @description : 시작 x,y 값과 끝에 있는 x,y 좌표값을 가져와서 거리계산한다.
	 */
	private  int getDistance(float posX, float posY, float toX, float toY) {
		// Straight-line distance, cut to an int. Example: from (0,0) to (3,4) gives 5.
		return (int)Math.sqrt( Math.pow((toX - posX), 2)+ Math.pow((toY - posY), 2) );
	}

	
	/**
	 * 
	 * @Title : addMyInfo
	 * @Type : FRelationInfo
	 * @description : 저장된 내 프로필 정보로 친구정보 객체를 만든다.
	 * @param spf 내 프로필 정보가 저장된 SharedPreferences
	 */
	private FRelationInfo addMyInfo(SharedPreferences spf) {
		
		FRelationInfo myInfo = new FRelationInfo();
		
		myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
		myInfo.setUserName(spf.getString("MY_PROFILE_NAME",""));
		myInfo.setNickName(spf.getString("MY_PROFILE_NAME",""));
		
		// The birthday is year, month and day joined with no separators; any part that is not
		// stored adds nothing to the string.
		String birthDay = spf.getString("MY_PROFILE_YEAR","") +spf.getString("MY_PROFILE_MONTH","")+spf.getString("MY_PROFILE_DAY","");
		
		myInfo.setBirthDay(birthDay);
		myInfo.setStateMessage(spf.getString("STATE_NAME",""));
		myInfo.setAuthId(spf.getString("USER_ID_TELINK2",""));
		myInfo.setSex(spf.getInt("MY_GENDER",0));
		
		// The returned place info is used without a null check, so getCountryPlaceInfo must return
		// an object even for an empty or unknown key.
		FCountryPlaceInfo homeTownDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_HOMETOWN",""));
		
		myInfo.setHomeTown(homeTownDetail.getUniqueId());
		myInfo.setHomeTownDetail(homeTownDetail);
		
		FCountryPlaceInfo currentLocationDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_CUR_LOC",""));
		myInfo.setCurrentLocation(currentLocationDetail.getUniqueId());
		myInfo.setCurLocDetail(currentLocationDetail);
		
		return myInfo;
	} //END

	
	/**
	 * 
	 * @Title : sattleLiteInitView
	 * @Type : void
	 * @description : 채팅방 추가메뉴(지도, 갤러리, 카메라)를 생성 
	 */
	private void sattleLiteInitView() {
		int menuSize = getResources().getDimensionPixelSize(R.dimen.dimen_sm_menu_size);
		// The menu is built only once; later calls do nothing, so the listener set here is
		// whatever sateliteClick held on the first call.
		if(smSingleMenu == null) {
			  smSingleMenu = (SatelliteMenu) findViewById(R.id.sm_chatroom_single_menu);
			  smSingleMenu.setButtonSize(menuSize);
			  smSingleMenu.setIconSize(menuSize);
			  
			  smSingleMenu.setMainImage(R.drawable.cm_ico_circle_menu_plus, R.drawable.cm_btn_circle_menu_main);
			  // Items are added in the order map (0), gallery (1), camera (2); the click listener
			  // tells them apart by this order.
			  List<SatelliteMenuItem> items = new ArrayList<>();
			  
			  //지도(0)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_location, R.drawable.cm_ico_circle_menu_location, R.drawable.cm_btn_circle_menu_main));
			 //갤러리(1)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_gallery, R.drawable.cm_ico_circle_menu_gallery, R.drawable.cm_btn_circle_menu_main));
			 //카메라(2)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_camera, R.drawable.cm_ico_circle_menu_camera, R.drawable.cm_btn_circle_menu_main));			  
	
			  smSingleMenu.addItems(items);	
			  smSingleMenu.setOnItemClickedListener(sateliteClick);
		}
	}	

	
	/**
	 * 
	 * @Title : getSharedSessionId
	 * @Type : String
	 * @description : Local 세션 아이디 값을 가져온다.
	 */
	private String getSharedSessionId() {
		SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);		

		return spf.getString("SESSION_ID", "");
		
	}

	
	
	
	/**
	 * 
	 * @Title : readItemServerAlert
	 * @Type : void
	 * @description : 해당 메시지 서버알림
	 * @param msgInfo 읽음 확인을 보내는 메시지 정보
	 */
	private void readItemServerAlert(MsgInfo msgInfo) {
		
		String sessionId= getSharedSessionId();
		String sendData = TalkNewMakePacket.make1315(sessionId, msgInfo.getMsgId());
		if(talkService != null) {
			// The message is marked read locally and in the database before the server is told;
			// when talkService is null nothing is changed and nothing is sent.
			msgInfo.setReadCheck(2);
			if(playotoSql != null ) {
				playotoSql.updateReadMessage(true, receiverId, isGroup, msgInfo.getMsgId(), 2);
			}
			mHandler.sendEmptyMessage(800015);
			
			// The packet sequence is the current time in milliseconds modulo 999999999, so it
			// always fits in a positive int; two sends in the same millisecond get the same key
			// and the later one replaces the earlier entry in sendMsgMaps.
			int packetSeq = (int)(System.currentTimeMillis() %999999999);
			// The message is stored under its sequence before the packet is sent, so a reply that
			// carries this sequence can be matched back to it.
			sendMsgMaps.put(packetSeq, msgInfo);				
			talkService.sendChatPacket("1315", packetSeq, sessionId, sendData);
		}
	}//END

	
	

	private void updateMsgCount(MsgInfo info,int send,int receive,int read) {
		
		//기존 읽음수가 새롭게 지정된 읽음수보다 크거나, 읽음수가 같고 기존 받음수가 큰 경우는 업데이트 하지 않음
		int readTmp = info.getReadCount();
		int recTmp = info.getReceiveCount();
		// The stored counts are replaced only when the new read count is higher, or equal with a
		// receive count at least as high, so a late or repeated update never lowers what is shown.
		// Example: stored read 3, receive 5; (read 3, receive 4) is ignored, (read 3, receive 6)
		// and (read 4, receive 0) are applied.
		if(readTmp <= read && (readTmp != read || recTmp <= receive) ) { 
			
			// A negative argument means "leave this count unchanged"; each count is set on its own
			// once the guard above passes.
			if(send > -1) info.setSendCount(send); 
			if(receive > -1) info.setReceiveCount(receive); 
			if(read > -1) info.setReadCount(read); 
		}
	}

	
	
	
	/**
	 * 
	 * @Title : settingWallPaper
	 * @Type : void
	 * @description : 채팅방 배경(색, 패턴, 이미지)을 설정한다.
	 */
	private void settingWallPaper(ChatRoomInfo chatInfo) {

		// The old picture is cleared first so a room with only a colour or pattern does not keep
		// the previous picture.
		ivChatRoomBackPic.setImageBitmap(null);
		SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
		if(chatInfo != null) {
			//배경이미지 주소 체크
			if (TextUtils.isEmpty(chatInfo.getBackgroundUrl())) {

				//배경효과 색
				boolean isSetColor = false;
				// An empty value or "none" on the room falls back to the colour saved in
				// preferences, and then to f5f5f5.
				if(TextUtils.isEmpty(chatInfo.getBackgroundColor()) || chatInfo.getBackgroundColor().equals("none")) {
					
					String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");		
					if(TextUtils.isEmpty(colorId)) colorId = "f5f5f5";
					setColor(getResId(colorId, true));
					
				} else {
					
					isSetColor = true;
					setColor(getResId(chatInfo.getBackgroundColor(),true));
					
				}
				
				//배경효과 패턴
				boolean isSetPattern = false;
				if(TextUtils.isEmpty(chatInfo.getBackgroundPattern()) || chatInfo.getBackgroundPattern().equals("none")) {
					
					String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
					if(TextUtils.isEmpty(patternId)) patternId = "pattern_etc_common";
					setPattern(getResId(patternId, false));
					
				} else {
					
					isSetPattern = true;
					setPattern(getResId(chatInfo.getBackgroundPattern(), false));
				}
				
				//색과 패턴이 지정되어 있는게 없는 경우
				if(!isSetColor && !isSetPattern) {
					
					//이미지 주소 설정
					String picPath = spf.getString("WALL_PAPER_URL", "");
					if(TextUtils.isEmpty(picPath)) {
						
						
					} else {
						
						Bitmap backgroundBm = BitmapFactory.decodeFile(picPath);
						if(backgroundBm == null) {
							
							// A picture that can no longer be decoded has its saved path cleared
							// so later rooms stop trying to load it.
							spf.edit().putString("WALL_PAPER_URL", "").commit();
						} else {
							ivChatRoomBackPic.setImageBitmap(backgroundBm);
						}
					}
				}
				
			} else {
				
				//배경이미지 있는 경우
				Bitmap backgroundBm = BitmapFactory.decodeFile(chatInfo.getBackgroundUrl());
				if(backgroundBm == null) {					
					// A room picture that cannot be decoded is cleared in the database; the view
					// is still set, to null, which leaves the colour and pattern showing.
					playotoSql.getExecuteChatRoom().updateWallPaper(true, receiverId, isGroup,  2, "");
				} 
				ivChatRoomBackPic.setImageBitmap(backgroundBm);
			}
		} else {

			String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");		
			if(TextUtils.isEmpty(colorId)) colorId = "f5f5f5";
			setColor(getResId(colorId, true));
			
			String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
			if(TextUtils.isEmpty(patternId)) patternId = "pattern_etc_common";
			setPattern(getResId(patternId, false));
			
			//이미지 주소 설정
			String picPath = spf.getString("WALL_PAPER_URL", "");
			if(TextUtils.isEmpty(picPath)) {
				
				
			} else {
				
				Bitmap backgroundBm = BitmapFactory.decodeFile(picPath);
				if(backgroundBm == null) {					
					spf.edit().putString("WALL_PAPER_URL", "").commit();	
				} else {
					ivChatRoomBackPic.setImageBitmap(backgroundBm);
				}
			}
		}
	}		

	
	private void showNewMessage(final  MsgInfo messageInfo) {
		//최신화 영역이 아닐때
		mHandler.post( new Runnable() {
			
			@Override
			public void run() {

				// The banner is shown only when the list is not at its last position; at the
				// bottom the new message is already visible.
				if (messageInfo != null && !isPositionLast) {
					llNewMessage.setVisibility(View.VISIBLE);
					llNewMessage.setTag(messageInfo);

					if(messageInfo.getFriendInfo() != null) {

						String url = ImageUtil.getDownLoadURL(TalkChatRoomActivity.this, "0", messageInfo.getSenderId(), "1");						
						Bitmap bitmap = userThumbLoader.addLoadData(url, 0, messageInfo.getSenderId(), ivNewMessage, null, null, null);
						
						if (bitmap == null) {							
							ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
						} 

						tvNewMessageNick.setText(messageInfo.getFriendInfo().getSaveName());			
					} else {
						ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
						tvNewMessageNick.setText(("friend"));

					}
				}
			}
		});


	}

	
	/**
	 * 다른룸에서 새로운 글을 받은 경우 
	 * @param isThisRoom 현재 여러글을 읽어들을 채팅방인지에 대한 구분 boolean값 true(현재 룸에 해당), false(다른 룸에 해당)
	 */
	private void playBeepSound(final boolean isThisRoom) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				//새로운 글 받았을때 소리 출력 
				//소리제어 처리			
				if ( aManager != null ) {
					// Sound plays only in normal ringer mode, at the music stream volume; vibrate
					// mode vibrates only for messages from another room, and silent mode does
					// nothing.
					int ringerMode = ((AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

					if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {

						float leftSide = aManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						float rightSide = aManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (soundPool != null) {
							soundPool.play(soundBeep, leftSide, rightSide, 0, 0,
									1);
						}
					} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						if (!isThisRoom) {
							if (vibrator == null) {
								vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
							}
							vibrator.vibrate(500);
						}
					}
				}

			}
		});
		
	}

	
	/**
	 * 
	 * @Title : showMessageToast
	 * @Type : void
	 * @description : 새로운 메시지 알림 토스트를 보여준다.
	 * @param imageLoader 이미지 로더
	 * @param toastRoomId 토스트 클릭시 진입할 채팅방 아이디
	 * @param toastMsgInfo 메시지 정보 객체
	 * @param nickName 보낸 사람 닉네임
	 * @param toastMode 토스트 클릭시 진입할 채팅방의 그룹,개인 여부값
	 */
	private void showMessageToast(ImageLoader imageLoader, final String toastRoomId,final MsgInfo toastMsgInfo, final String nickName, final int toastMode) {
		//토스트메시지
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The toast view is inflated once and reused, so later calls only change the
				// nickname, text and thumbnail.
				if (toast == null ) {

					toast = new Toast(TalkChatRoomActivity.this);
					View mainView = getLayoutInflater().inflate(R.layout.dialog_message_toast,null);

					llBase = (LinearLayout)mainView.findViewById(R.id.ll_base);
					llBase.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// The current room is closed and the chat activity is opened again for
							// the room the toast points to.
							closeRightMenu();

							finish();

							SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
							startChatRoomActivity(TalkChatRoomActivity.this,spf.getString("USER_ID_TELINK2",""), toastMode,  toastRoomId, false);

						}
					});			

					toastIvThumb = (ILImageView)mainView.findViewById(R.id.iv_thumb);
					toastTvNick = (TextView)mainView.findViewById(R.id.tv_nick);
					toastTvContents = (TextView)mainView.findViewById(R.id.tv_contents);
					toast.setView(mainView);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 150);
				}

				toastTvNick.setText(nickName);

				//채팅메시지에 따라서 보여지는 부분이 다르므로 아래 처리해서 잘 노출시킨다.				
				setToastContents(toastTvContents, toastMsgInfo);

				String path = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "friend");
				
				String url = ImageUtil.getDownLoadURL(TalkChatRoomActivity.this, "0", toastMsgInfo.getSenderId(), "1");					
				Bitmap bitmap = userThumbLoader.addLoadData(url, 0, toastMsgInfo.getSenderId(), toastIvThumb, path, null, null);
				if(bitmap == null) toastIvThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				toast.show();

			}
		});		

	}	

	
	/**
	 * 
	 * @Title : setToastContents
	 * @Type : void
	 * @description : 해당 FriendMessageToast 메시지 내용을 보내는 항목마다 다르게 보여지게 하기 위하여 호출되는 메소드
	 * @param tvContents 메시지 내용을 입력할 TextView
	 * @param toastMsgInfo 해당 메시지 정보
	 */
	private void setToastContents(TextView tvContents, MsgInfo toastMsgInfo) {

		// Message types without text show a fixed label for their kind; types 35 and 12 check
		// whether the person named in the message content has the user's own id, and if so show
		// the room-deleted label.
		if(toastMsgInfo.getMsgType() == 2 ||  toastMsgInfo.getMsgType() == 6) {

			tvContents.setText(getResources().getString(R.string.page_posting_cmt_voice_msg));

		} else if(toastMsgInfo.getMsgType() == 3) {

			tvContents.setText(getString(R.string.noti_video));

		} else if(toastMsgInfo.getMsgType() == 15) {

			tvContents.setText(getString(R.string.noti_map));

		} else if(toastMsgInfo.getMsgType() == 5) {

			tvContents.setText(getString(R.string.noti_photo));

		} else if(toastMsgInfo.getMsgType() == 11) {

			tvContents.setText(getString(R.string.chatting_room_msg_invited));

		} else if(toastMsgInfo.getMsgType() == 13) {

			tvContents.setText(getString(R.string.chatting_room_msg_del));

		} else if(toastMsgInfo.getMsgType() == 36) {

			tvContents.setText(getString(R.string.s_group_change_image_202));

		} else if(toastMsgInfo.getMsgType() == 37) {

			tvContents.setText(getString(R.string.s_group_change_name_202));

		} else if(toastMsgInfo.getMsgType() == 38) {

			tvContents.setText(getString(R.string.s_group_change_img_name_202));

		} else if(toastMsgInfo.getMsgType() == 42) {

			tvContents.setText(getString(R.string.chatting_room_msg_left));

		} else if(toastMsgInfo.getMsgType() == 34) {

			tvContents.setText(getString(R.string.s_group_user_join_202));

		} else if(toastMsgInfo.getMsgType() == 35) {

			SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
			
			if(relationMap != null) {
				FRelationInfo fInfo = relationMap.getFRelationInfo(toastMsgInfo.getMsgContent());

				//그룹장 여부	
				if(fInfo != null && fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2",""))) {

					tvContents.setText(getString(R.string.chatting_cmt_deleted_room));

				} else {

					tvContents.setText(getString(R.string.s_group_user_out_202));

				}  
			} else {
				
				tvContents.setText(getString(R.string.s_group_user_out_202));
				
			}

		} else if(toastMsgInfo.getMsgType() == 33) {

			tvContents.setText(getString(R.string.s_group_notice_regist_202));

		} else if(toastMsgInfo.getMsgType() == 12) {
			
			SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
			//그룹번호가 있는 경우 사용자 아이디를 비교해준다. 같은 경우는 그룹장이 그룹을 나가게 되므로 그룹장이 나갔습니다. 로 처리해주기 위해서
			if(relationMap != null && !TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				 
				FRelationInfo fInfo = relationMap.getFRelationInfo(toastMsgInfo.getMsgContent());

				//그룹장 여부	
				if(fInfo != null && fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2",""))) {

					tvContents.setText(getString(R.string.chatting_cmt_deleted_room));

				} else {

					tvContents.setText(getString(R.string.chatting_room_msg_left));
				}  
			} else {

				tvContents.setText(getString(R.string.chatting_room_msg_left));
				
			}

		} else if(toastMsgInfo.getMsgType() == 1 && !TextUtils.isEmpty(toastMsgInfo.getTemp1())) {
			
			if(TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				
				tvContents.setText(getString(R.string.cm_emoticon));
			} else {				
				
				Spannable span = StringUtil.getImoticonSpannable(this, toastMsgInfo.getMsgContent(), emoticonResource, true);
				if(span==null) {
					tvContents.setText(toastMsgInfo.getMsgContent()); 
				} else {
					tvContents.setText(span);					
				}
			}
			
		} else {
			//기본 텍스트메시지 처리해준다.
			
			if(emoticonResource != null && !TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				Spannable span = StringUtil.getImoticonSpannable(this,toastMsgInfo.getMsgContent(), emoticonResource,true);
				if(span == null) {
					tvContents.setText(toastMsgInfo.getMsgContent());
				} else {

					tvContents.setText(span);
				}
			} else {
				tvContents.setText(getString(R.string.cm_title_new_msg));	
			}

		}


	}//END

    /**
     * 내 화면 배경화면 설정 시작
     **/
    private int getResId(String modeStr, boolean isColor) {
        int resId;
        if (isColor) resId = ViewUtil.getWallPaperColorId(this, modeStr);
        else resId = ViewUtil.getWallPaperResId(modeStr);
        return resId;
    }

    private void setColor(int colorResId) {
        if (colorResId != 0) {
            rootView.setBackgroundColor(colorResId);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.chatroom_background_color));
        }
    }

    private void setPattern(int patternResId) {
        if (patternResId != 0) {
            rlPatternView.setBackgroundResource(patternResId);
        } else {
            rlPatternView.setBackgroundResource(R.drawable.empty);
        }
    }

    private void sendMessage(MsgInfo messageInfo, String content, int type, String receiverId, int isGroup,
            String temp1, String temp2, String temp3, String filePath, String fileUrl, String thumbPath,
            String thumbUrl, String thumbWidth, String thumbHeight, String originWidth, String originHeight,
            String checkMsgId) {
        if (talkService == null) {
            if (errorToast == null) errorToast = Toast.makeText(this, getString(R.string.cm_cmt_check_network),
                    Toast.LENGTH_SHORT);
            else errorToast.setText(getString(R.string.cm_cmt_check_network));
            errorToast.show();
            return;
        }
        String sessionId = getSharedSessionId();
        String param = TalkNewMakePacket.make1300(sessionId, content, String.valueOf(type), receiverId,
                String.valueOf(isGroup), temp1, temp2, temp3, filePath, fileUrl, thumbPath, thumbUrl, thumbWidth,
                thumbHeight, originWidth, originHeight, checkMsgId);
        int pkSeq = (int) (System.currentTimeMillis() % 999999999);
        sendMsgMaps.put(pkSeq, messageInfo);
        talkService.sendMsgPacket(pkSeq, sessionId, param, checkMsgId);
    }

    private void createGroup(String groupName) {
        ArrayList<String> ftl_list = new ArrayList<String>();
        for (FRelationInfo relationInfo : chatMemList) {
            ftl_list.add(relationInfo.getAuthId());
        }

        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        ftl_list.add(sharedPreferences.getString("USER_ID_TELINK2", ""));
        String sessionId = sharedPreferences.getString("SESSION_ID", "");
        String param = TalkNewMakePacket.make1340(sessionId, ftl_list, groupName);
        HttpSendTask http1340 =
                new HttpSendTask(null, packetResultHandler, 1340, false, "POST", this, 2, playotoSql);
        http1340.executeTask("http://msg-server.example:9080/message", "1340", "1340", param, sessionId);
    }

    @SuppressWarnings("WrongConstant")
    private void commitGroup(String masterId) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);

        GRelationInfo chatRoomInfo = new GRelationInfo();
        chatRoomInfo.setMasterId(sharedPreferences.getString("USER_ID_TELINK2", ""));
        chatRoomInfo.setGroupId(masterId);

        if (createGroupName != null) chatRoomInfo.setGroupName(createGroupName);

        List<GUserRelationInfo> userList = new ArrayList<GUserRelationInfo>();
        GUserRelationInfo userRelationInfo;
        for (FRelationInfo relationInfo : chatMemList) {
            userRelationInfo = new GUserRelationInfo();
            userRelationInfo.setAuthId(relationInfo.getAuthId());
            userRelationInfo.setIsBlock(2);
            userRelationInfo.setIsMember(1);
            userRelationInfo.setIsInvite(1);
            userRelationInfo.setFRelationInfoUser(relationInfo);
            userList.add(userRelationInfo);
        }

        // 본인
        userRelationInfo = new GUserRelationInfo();
        userRelationInfo.setAuthId(sharedPreferences.getString("USER_ID_TELINK2", ""));
        userRelationInfo.setIsBlock(2);
        userRelationInfo.setIsMember(1);
        userList.add(userRelationInfo);

        chatRoomInfo.setGroupUsers(userList);
        playotoSql.getExecuteGRelation().commitGRelationInfo(chatRoomInfo, true, null);

        receiverId = masterId;

        if (messageStateUtil != null) messageStateUtil.setReceiveId(receiverId);

        if (talkService != null) talkService.setChatReceiverInfo(receiverId, isGroup);

        llRight2.setVisibility(View.VISIBLE);
        chatRoomId = String.format("%s_%s", chatUserMode == 331331 ? "S" : "G", receiverId);
        if (messageListAdapter != null) messageListAdapter.setChatRoomId(chatRoomId);

        if (IS_GROUP_GREATE_NAME) {
            setTitleMessage(createGroupName, false);

            String myId = sharedPreferences.getString("USER_ID_TELINK2", "");
            MsgInfo msgInfo = new MsgInfo(myId);
            msgInfo.setIsGroup(1);
            msgInfo.setSenderId(myId);
            msgInfo.setReadCheck(2);
            msgInfo.setGroupId(receiverId);
            msgInfo.setTemp3(receiverId);
            msgInfo.setMsgType(11);
            msgInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
            msgInfo.setSendCount(1);
            msgInfo.setMsgId(String.valueOf(System.currentTimeMillis()));

            String msg = "";
            for (FRelationInfo relationInfo : chatMemList) {
                msg += relationInfo.getAuthId() + ",";
            }

            if (!TextUtils.isEmpty(msg) && msg.length() > 2) msg = msg.substring(0, msg.length() - 1);
            msgInfo.setMsgContent(msg);

            ARIACipher ariaCipher = null;
            try {
                ariaCipher = new ARIACipher(sharedPreferences.getString("DBEN_KEY", ""));
            } catch (Exception e) {
            }
            playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, receiverId, "", ariaCipher, null,
                    false);

            addMessageFindFriend(-1, msgInfo, true, true);
            asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
        } else reSendFirstMsg();
    }

    private MsgInfo addMyMessage(int messageType, String messageContent, String action) {
        MsgInfo messageInfo = null;
        if (receiverId == null) {
            if (!IS_GROUP_GREATE_NAME) {
                tempMsgType = messageType;
                tempMsg = messageContent;
                tempActionEmoticon = action;
                createGroup(null);
            }
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
            String authId = sharedPreferences.getString("USER_ID_TELINK2", "");

            messageInfo = new MsgInfo(authId);
            messageInfo.setIsGroup(isGroup);
            messageInfo.setIsSend(2);
            messageInfo.setSenderId(authId);
            messageInfo.setSending(true);
            messageInfo.setGroupId(receiverId);
            messageInfo.setMsgType(messageType);
            messageInfo.setMsgContent(messageContent);
            messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(action)) {
                messageInfo.setTemp1(action);
                EmoticonItemInfo emoticonItemInfo = emoticonResource.actionEmoticonMap.get(action);
                if (emoticonItemInfo != null) {
                    messageInfo.setTemp2(emoticonItemInfo.getEmoUrl());
                    messageInfo.setTemp3(emoticonItemInfo.getTabId());
                }
            }
            addSyncMessageList(false, -1, messageInfo);
            asyncMessageListNotifyDataSetChanged(-1, true);
            playotoSql.getExecuteChatRoom().sendMessageReady(true, messageInfo, cipher);
        }
        return messageInfo;
    }

    private MsgInfo addMyLocationMessage(int messageType, String imagePath, double lat, double lng) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setMsgType(messageType);
        messageInfo.setGroupId(receiverId);
        messageInfo.setTemp2(imagePath);
        messageInfo.setTemp3(lat + "," + lng);
        messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    private MsgInfo addMyAudioMessage(int messageType, long playTime, String audioPath) {
        MsgInfo messageInfo = null;
        if (receiverId == null) {
            if (!IS_GROUP_GREATE_NAME) {
                tempMsgType = messageType;
                tempRecordTime = playTime;
                tempFilePath = audioPath;
                createGroup(null);
            }
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
            String authId = sharedPreferences.getString("USER_ID_TELINK2", "");

            messageInfo = new MsgInfo(authId);
            messageInfo.setIsGroup(isGroup);
            messageInfo.setIsSend(2);
            messageInfo.setSenderId(authId);
            messageInfo.setUpload(true);
            messageInfo.setGroupId(receiverId);
            messageInfo.setMsgType(messageType);
            messageInfo.setTemp1(String.valueOf(playTime));
            messageInfo.setTemp2(audioPath);
            messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));

            addSyncMessageList(false, -1, messageInfo);
            asyncMessageListNotifyDataSetChanged(-1, true);
            playotoSql.getExecuteChatRoom().sendMessageReady(true, messageInfo, cipher);
        }
        return messageInfo;
    }

    public MsgInfo addMyMediaMessage(int messageType, String imagePath, long createTime) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo;
        if (createTime > 0) messageInfo = new MsgInfo(authId, createTime);
        else messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setGroupId(receiverId);
        messageInfo.setMsgType(messageType);
        messageInfo.setTemp2(imagePath);
        if (createTime > 0) messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(createTime));
        else messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    private MsgInfo addMyMovieMessage(int messageType, String originPath, String imagePath) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setMsgType(messageType);
        messageInfo.setGroupId(receiverId);
        messageInfo.setTemp2(imagePath);
        messageInfo.setTemp3(originPath);
        messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    public OVPacketResult sendRSAEncryptData(final SharedPreferences sharedPreferences, String originStr,
            String sessionId, String baseUrl, String seq, String checkSeq, String reqMethod) {
        OVPacketResult packetResult;
        try {
            String rsa_model = sharedPreferences.getString("RSA_MODULUS", null);
            String rsa_exponent = sharedPreferences.getString("RSA_EXPONENT", null);

            if (rsa_model == null || rsa_exponent == null) return null;

            if (rsa_model.indexOf(".") > 0) rsa_model = rsa_model.substring(0, rsa_model.indexOf("."));

            final UUID uuid = UUID.randomUUID();
            final String ariaKey = uuid.toString().replace("-", "").substring(0, 24);

            final PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(rsa_model),
                    new BigInteger(rsa_exponent));
            final byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);

            Log.d("OV_TALK", "" + seq + " send");

            final String encrypsendingBase64Data = Base64.encode(encdata);
            ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
            packetResult = HttpUtil.sendHttp(baseUrl, seq, checkSeq,
                    encrypsendingBase64Data + ariaCipher.encryptString(originStr), reqMethod, sessionId);
            packetResult.ariaKey = ariaKey;

            if (packetResult != null && packetResult.bodyData != null) {
                packetResult.bodyData = ariaCipher.decryptString(packetResult.bodyData.trim());
                Log.i("OV_TALK", "" + seq + " receive");
            }
        } catch (Exception e) {
            packetResult = null;
        }
        return packetResult;
    }

    public String getChatRoomPath() {
        String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + chatRoomId);
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getPhotoPath(String fileName) {
        String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + chatRoomId) + fileName;
        File file = new File(path);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    public void checkImageScanning() {
        if (isNoImage) {
            isNoImage = false;
            // Ask about the unknown media file once the screen has settled
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                            getString(R.string.chatting_unknown_file_msg), getString(R.string.cm_ok_btn),
                            getString(R.string.cm_cancel_btn), true, mediaScanDialogListener, null);
                    hideKeyboard();
                }
            }, 300L);
        }
    }

    private void takePhoto() {
        isLockEnable = false;
        saveCurStr = getPhotoPath(String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(saveCurStr)));
        startActivityForResult(intent, ACTIVITY_RESULT_CAPTURE_IMAGE);
    }

    private void takeVideo() {
        isLockEnable = false;
        saveCurStr = getPhotoPath(String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("android.intent.extra.videoQuality", 0);
        // 20 MB
        intent.putExtra("android.intent.extra.sizeLimit", 20971520L);
        startActivityForResult(intent, ACTIVITY_RESULT_CAPTURE_MOVIE);
    }

    private String getGroupRoomName(GRelationInfo gRelationInfo, boolean getChatListName) {
        String groupName;
        if (chatMemList == null || chatMemList.size() == 0) return "";

        if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2
                && !TextUtils.isEmpty(gRelationInfo.getGroupName())) {
            groupName = gRelationInfo.getGroupName();
        } else {
            if (receiverId != null) {
                ChatRoomInfo chatInfo;
                if (chatRoomInfo != null) {
                    chatInfo = chatRoomInfo;
                } else {
                    chatInfo = playotoSql.getExecuteChatRoom().searchChatRoomInfo(receiverId, isGroup);
                    chatRoomInfo = chatInfo;
                }
                if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getRoomName())) return chatInfo.getRoomName();
            }
            if (gRelationInfo != null && !TextUtils.isEmpty(gRelationInfo.getGroupName())) {
                groupName = gRelationInfo.getGroupName();
            } else {
                groupName = getString(R.string.start_manual_title_4);
                if (getChatListName) groupName = GRelationInfo.makeGroupName(this, gRelationInfo);
            }
        }
        return groupName;
    }

	/**
	 * Replays the send that was pending, dispatching on tempMsgType. The temp fields must already
	 * hold the values that message type reads. Any type not matched below does nothing.
	 */
	private void reSendFirstMsg() {
		switch (tempMsgType) {
			case 654321:
				// Each selected image gets the current time plus its index, so images in one batch
				// get distinct, increasing time values. For example, three images picked at time t
				// get t, t+1 and t+2.
				for (int i = 0; i < tempImgSelects.size(); i++) {
					ImageSelectInfo imageSelectInfo = tempImgSelects.get(i);
					MsgInfo messageInfo = addMyMediaMessage(5, imageSelectInfo.getOriPath(), System.currentTimeMillis() + i);
					try {
						messageInfo.setThumbHeight(imageSelectInfo.getThumbHeight());
						messageInfo.setThumbWidth(imageSelectInfo.getThumbWidth());
						// Thumb dimensions are copied before display so the row is laid out at
						// thumbnail size.
						commitMessageDisplay(messageInfo); // 사진 전송(send photo) 을 보여줌(show photo)
						chatDisconnectMsgSocket.addSendMediaData(messageInfo, imageSelectInfo.getOriPath(),
								imageSelectInfo.getThumbPath(), receiverId, isGroup);
					} catch (OutOfMemoryError err) {

					} catch (Exception e) {

					}
				}

				// Uploads start only once, after every image of the batch has been queued.
				chatDisconnectMsgSocket.sendMediaStart();
				break;
			case 5001:
				// The copy is named after the current time, not after tempFileName as in case 5.
				String outPath = getPhotoPath(String.valueOf(System.currentTimeMillis()));
				ImageUtil.getIamgeOriginal(tempFilePath, outPath, mHandler, TalkChatRoomActivity.this);
				MsgInfo messageInfo = addMyMediaMessage(5, outPath, 0);
				try {
					// The thumbnail sits beside the copy, with "_thumb" appended to the full
					// output path.
					String thumbPath = outPath + "_thumb";
					ImageUtil.getIamgeThumbNail(outPath, thumbPath, mHandler, TalkChatRoomActivity.this, 400, 400, messageInfo);
					commitMessageDisplay(messageInfo);
					chatDisconnectMsgSocket.addSendMediaData(messageInfo, outPath, thumbPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				break;
			case 5:
				String filePath = getPhotoPath(tempFileName);
				ImageUtil.getIamgeOriginal(tempFilePath, filePath, mHandler, TalkChatRoomActivity.this);
				MsgInfo messageInfo1 = addMyMediaMessage(5, filePath, 0);
				try {
					String thumbnailPath = getPhotoPath(tempFileName + "_thumb");
					ImageUtil.getIamgeThumbNail(filePath, thumbnailPath, mHandler, TalkChatRoomActivity.this, 400, 400, messageInfo1);
					commitMessageDisplay(messageInfo1);
					chatDisconnectMsgSocket.addSendMediaData(messageInfo1, filePath, thumbnailPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}
				break;
			case 15:
				String gifFilePath = getPhotoPath(tempFileName);
				try {
					// The message is created and queued only if the copy succeeds. A failed copy
					// sends nothing and shows nothing.
					if (FileIOUtil.copyFile(tempFilePath, gifFilePath, mHandler, TalkChatRoomActivity.this)) {
						// This type is stored through the location-message builder, carrying
						// tempLat and tempLng.
						MsgInfo locationMsgInfo = addMyLocationMessage(15, gifFilePath, tempLat, tempLng);
						String gifThumbPath = getPhotoPath(tempFileName + "_thumb");
						ImageUtil.getIamgeThumbNail(gifFilePath, gifThumbPath, mHandler, TalkChatRoomActivity.this, 400, 400, locationMsgInfo);
						commitMessageDisplay(locationMsgInfo);
						chatDisconnectMsgSocket.addSendMediaData(locationMsgInfo, gifFilePath, gifThumbPath, receiverId, isGroup);
						chatDisconnectMsgSocket.sendMediaStart();
					}
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}
				break;
			case 3:
				String movieThumbPath = getPhotoPath(tempFileName + "_thumb");
				// A failed thumbnail does not stop the send. The video still goes out, and a
				// dialog is shown after queuing.
				boolean isGetThumb = FileIOUtil.videoThumbToFile(tempFilePath, movieThumbPath);
				MsgInfo movieMsgInfo = addMyMovieMessage(3, tempFilePath, movieThumbPath);
				try {
					commitMessageDisplay(movieMsgInfo);
					chatDisconnectMsgSocket.addSendMediaData(movieMsgInfo, tempFilePath, movieThumbPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				if (!isGetThumb) {
					// The dialog is posted through mHandler rather than shown directly.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
									getString(R.string.exception_creat_thumb_video),
									getString(R.string.cm_ok_btn), null, false, null,
									null);
							hideKeyboard();
						}
					});
				}
				break;
			case 1:
				// A null result from addMyMessage skips the send and leaves the input untouched.
				MsgInfo msgInfo = addMyMessage(tempMsgType, tempMsg, tempActionEmoticon);
				if (msgInfo != null) {
					// The sent text is read from the input field, not from tempMsg.
					sendMessage(msgInfo, etTxtMsg.getText().toString().trim(), 1,
							receiverId, isGroup, TextUtils.isEmpty(strActionEmoticonId) ? null : strActionEmoticonId,
							null, null, null, null, null, null,
							msgInfo.getThumbWidth(), msgInfo.getThumbHeight(),
							msgInfo.getOriWidth(), msgInfo.getOriHeight(),
							msgInfo.getMsgId());

					if (llActionEmoticon.getVisibility() == View.VISIBLE) {
						llActionEmoticon.setVisibility(View.GONE);
					}

					// Clearing strActionEmoticonId and the field here keeps the next send from
					// reusing them.
					strActionEmoticonId = "";
					etTxtMsg.setText("");
				}
				break;
			case 2:
				try {
					MsgInfo audioMsgInfo = addMyAudioMessage(tempMsgType, tempRecordTime, tempFilePath);
					if (audioMsgInfo != null) {
						chatDisconnectMsgSocket.addSendMediaData(audioMsgInfo, tempFilePath, null, receiverId, isGroup);
						chatDisconnectMsgSocket.sendMediaStart();
					}
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {

		// Nothing is refreshed until the room has a receiver; only the superclass runs.
		if (receiverId == null) {
			super.onConfigurationChanged(paramConfiguration);
			return;
		}
		ChatRoomInfo info = null;
		if (chatRoomInfo != null) {
			info = chatRoomInfo;
		} else {
			// The room is looked up once and then cached in chatRoomInfo for later changes.
			info = playotoSql.getExecuteChatRoom().searchChatRoomInfo(
					receiverId, isGroup);
			chatRoomInfo = info;
		}

		settingWallPaper(info);
		if (paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT
				|| paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isGroup == 1) {
				// Clearing this flag stops showGroupNoti from opening the notice dialog.
				isShowNotiFlag = false;
				// The group title is resolved only when it is still empty, so an existing title is
				// kept.
				if (TextUtils.isEmpty(chatTitle)) {
					if (relationMap != null) {
						GRelationInfo info2 = relationMap
								.getGRelationInfo(receiverId);
						if (info2 != null) {
							chatTitle = getGroupRoomName(info2, true);
						} else {
							chatTitle = getGroupRoomName(null, false);
						}
					} else {
						chatTitle = getGroupRoomName(null, false);
					}
				}
			} else {
				// Unlike the group branch, relationMap is not null-checked here.
				chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
				if (chatfriendsInfo != null
						&& chatfriendsInfo.getIsDelete() == 1)
					isDelete = 1;
				if (chatfriendsInfo != null) {
					// A saved room name takes priority over the friend's saved name. "Chat" is
					// used only when the friend is unknown.
					if (info != null
							&& !TextUtils.isEmpty(info.getRoomName())) {
						chatTitle = info.getRoomName();
					} else {
						chatTitle = chatfriendsInfo.getSaveName();
					}
				} else {
					chatTitle = "Chat";
				}
			}

			setTitleMessage(chatTitle, false);

			boolean isShowKeyboard = etTxtMsg != null
					&& etTxtMsg.getIsKeyshow();
			boolean isShowEmoticon = emoticonView != null
					&& emoticonView.getVisibility() == View.VISIBLE;

			// Records that the keyboard or emoticon panel was open before rotation.
			if ((isShowKeyboard || isShowEmoticon)) {
				isOrientation = 1;// true;
			}
		}

		if (emoticonView != null
				&& emoticonView.getVisibility() == View.VISIBLE) {
			emoticonView.setVisibility(View.GONE);
		}

		if (dialogEmoticon != null && dialogEmoticon.isShowing()) {
			dialogEmoticon.cancel();
		}

		// The panel is closed above, so the emoticon button returns to its normal icon.
		ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
		inputMethodManagerHide();

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		int tempHeight = 0;
		int defaultHeight = 0;
		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// -1 means no height has been saved. Since it is below any positive default, the
			// default is used.
			tempHeight = spf.getInt("EMOTICON_HEIGHT_LAND", -1);
			defaultHeight = getResources().getDimensionPixelSize(
					R.dimen.keyboard_height_l);
		} else {
			tempHeight = spf.getInt("EMOTICON_HEIGHT_PORT", -1);
			defaultHeight = getResources().getDimensionPixelSize(
					R.dimen.keyboard_height_p);
		}

		// A saved height wins only when it exceeds the orientation default. For example, a saved
		// 300 against a default of 500 gives 500.
		if (tempHeight > defaultHeight) {
			if (dialogEmoticon != null)
				dialogEmoticon.changeHeight(tempHeight);
			emoticonResize(tempHeight);
		} else {
			if (dialogEmoticon != null)
				dialogEmoticon.changeHeight(defaultHeight);
			emoticonResize(defaultHeight);
		}

		// The superclass is called last, after local state has been adjusted.
		super.onConfigurationChanged(paramConfiguration);
	}

	private void showFavToast(final int iFlag) {
		Toast favStateToast = new Toast(TalkChatRoomActivity.this);
		View tempView = getLayoutInflater().inflate(
				R.layout.toast_favorite_state, null);
		TextView tvFavState = (TextView) tempView
				.findViewById(R.id.tv_toast_favorite_state);

		favStateToast.setView(tempView);
		favStateToast.setDuration(Toast.LENGTH_SHORT);
		favStateToast.setGravity(Gravity.CENTER, 0,
				-getResources().getDimensionPixelOffset(R.dimen.common_55));

		String state = "";
		// iFlag 1 shows the "added" text; any other value shows the "removed" text.
		if (iFlag == 1) {
			if (isGroup == 1) {
				state = getString(R.string.otog_favorite_added);
			} else {
				// The chat title is wrapped in a font tag so Html.fromHtml renders it in colour.
				state = String
						.format(getString(R.string.otog_added_friend),
								String.format(
										"<font color=\"#0081ff\">%s</font>",
										chatTitle));
			}
		} else {
			if (isGroup == 1) {
				state = getString(R.string.otog_favorite_removed);
			} else {
				state = String
						.format(getString(R.string.friend_book_mark_cancel),
								String.format(
										"<font color=\"#0081ff\">%s</font>",
										chatTitle));
			}
		}

		tvFavState.setText(Html.fromHtml(state));
		favStateToast.show();
	}

	/**
	 * Stores a group notice as a local message of type 33 sent by this user. It then reports the
	 * message id to the server with packet 1310.
	 */
	private void insertNotiMsg(TalkNewParse1975 parse) {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String myId = spf.getString("USER_ID_TELINK2", "");

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setMsgId(parse.msgId);
		// The check id is set to the server-assigned msgId.
		msgInfo.setCheckMsgId(parse.msgId);
		msgInfo.setMsgType(33);
		msgInfo.setSenderId(myId);
		msgInfo.setMsgContent(tempNotiMsg);
		msgInfo.setMsgTime(parse.regDate);
		msgInfo.setGroupId(receiverId);
		msgInfo.setSendCount(parse.sendCount);

		// If the cipher cannot be built, aria stays null and the commit still runs with it.
		ARIACipher aria = null;
		try {
			aria = new ARIACipher(spf.getString("DBEN_KEY", ""));
		} catch (Exception e) {
		}

		playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true,
				msgInfo, receiverId, receiverId, aria, null, true);

		GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
		// Only groups with isSuper 2 attach the info to the adapter and may show the notice
		// dialog.
		if (gInfo != null && gInfo.getIsSuper() == 2) {
			messageListAdapter.setSuperGroupInfo(gInfo);
			showGroupNoti(gInfo);
		}

		addMessageFindFriend(-1, msgInfo, true, true);

		String sessionId = getSharedSessionId();
		String sendData = TalkNewMakePacket.make1310(sessionId, msgInfo.getMsgId());
		if (talkService != null) {
			// The packet sequence is the current millisecond value modulo 999999999, which fits in
			// an int. Two packets in the same millisecond get the same key and overwrite each
			// other in sendMsgMaps.
			int pkSeq = (int) (System.currentTimeMillis() % 999999999L);
			// The message is stored under the sequence before sending, so it can be looked up by
			// that sequence.
			sendMsgMaps.put(pkSeq, msgInfo);
			talkService.sendChatPacket("1310", pkSeq, sessionId, sendData);
		}
		asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
	}

	private void showGroupNoti(GRelationInfo gInfo) {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// Both conditions are needed: the per-group preference "<groupId>_SHOW_NOTI" and
		// isShowNotiFlag. gInfo is dereferenced here, so it must be non-null.
		if (spf.getBoolean(String.valueOf(gInfo.getGroupId()) + "_SHOW_NOTI",
				false) && isShowNotiFlag) {
			// An empty notice shows no dialog.
			if (gInfo != null
					&& !TextUtils.isEmpty(gInfo.getNotice())) {
				DialogGroupNotice dlgGroupNoti = new DialogGroupNotice(
						TalkChatRoomActivity.this, gInfo, userThumbLoader,
						relationMap, false, getProgressDialLog(), playotoSql,
						false);
				dlgGroupNoti.show();
			}
		}
	}

    // Async task that can handle a batch of new messages to display:
    private class AsyncMsgListNotifyTask extends AsyncTask<Void, Void, Void> {
        // Index into messageList, or -1 if unspecified:
        private int retrySelection = -1;
        // Whether we should scroll to the last item in the list after it's updated:
        private boolean retryGoLastItem = false;
        private int addAudioSize = 0;

        // Our own message list, which will get synced into messageList:
        private ArrayList<MsgInfo> tempMessageList = null;

        public AsyncMsgListNotifyTask(int selection, boolean isGoLastItem) {
            this.retrySelection = selection;
            this.retryGoLastItem = isGoLastItem;
        }

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            // From API 11 the thread pool executor is used, so this task can run alongside other
            // AsyncTasks instead of queuing behind them on the serial executor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                super.execute(params);
            }
        }

        @Override
        protected void onPreExecute() {
            // The copy is taken on the calling thread, and the background work edits only this
            // copy. messageList stays untouched until onPostExecute swaps it in on the UI thread.
            tempMessageList = new ArrayList<MsgInfo>();
            tempMessageList.addAll(messageList);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int syncSize = syncMessageList.size();
            for (int i = 0; i < syncSize; i++) {
                // Entries are always taken from the head, so queued messages are merged in arrival
                // order. The loop count is read once before the loop, so anything queued during
                // the run waits for a later task.
                MsgInfo msgInfo = syncMessageList.remove(0);
                if (msgInfo != null) {
                    if (msgInfo.getMsgType() == 110) {
                        // Only the first type-110 message is kept as curBarInfo. Any later one is
                        // dropped while curBarInfo is set, and it never reaches the list.
                        if (curBarInfo != null) {
                            continue;
                        } else {
                            curBarInfo = msgInfo;
                        }
                    }
                    if (msgInfo.getMsgType() == 2) {
                        addAudioSize++;
                    }

                    // -3: insert by message time
                    if (msgInfo.getIndex() == -3) {
                        // A message is skipped if it is already shown, either under its check id,
                        // under its msg id, or in the media map. Only the check id is recorded
                        // afterwards.
                        if (!displayMsgMap.containsKey(msgInfo.getCheckMsgId())
                                && !displayMsgMap.containsKey(msgInfo.getMsgId())
                                && !displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
                            if (tempMessageList.size() != 0) {
                                // The scan runs back from the newest entry and inserts after the
                                // first one whose time is not later. For times 10, 20, 30, a
                                // message at 25 goes at index 3, right after 20. Equal times go
                                // after the existing entry.
                                for (int j = tempMessageList.size() - 1; j >= 0; j--) {
                                    MsgInfo temp = tempMessageList.get(j);
                                    if (msgInfo.getMsgTime() >= temp.getMsgTime()) {
                                        tempMessageList.add(j + 1, msgInfo);
                                        displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                        break;
                                    } else {
                                        if (j == 0) {
                                            // When j reaches 0, the message is older than every
                                            // entry, but it is appended at the end rather than
                                            // placed at the front.
                                            tempMessageList.add(msgInfo);
                                            displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                        }
                                    }
                                }
                            } else {
                                tempMessageList.add(msgInfo);
                                displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                            }
                        }
                    // -2: remove the message and a time entry left without messages
                    } else if (msgInfo.getIndex() == -2) {
                        int tempIndex = tempMessageList.indexOf(msgInfo);
                        // If the previous entry is a type-0 time marker, it is removed only when
                        // the removed message is the last one or the next entry is also a marker.
                        // This way no marker is left with nothing under it. The message itself is
                        // removed in every case.
                        if (tempIndex > 0) {
                            MsgInfo tempMsgInfo = tempMessageList.get(tempIndex - 1);
                            if (tempMsgInfo.getMsgType() == 0) {
                                if ((tempIndex + 1) == tempMessageList.size()) {
                                    tempMessageList.remove(tempMsgInfo);
                                } else if ((tempIndex + 1) < tempMessageList.size()) {
                                    MsgInfo tempNextIndex = tempMessageList.get(tempIndex + 1);
                                    if (tempNextIndex.getMsgType() == 0) {
                                        tempMessageList.remove(tempMsgInfo);
                                    }
                                }
                            }
                        }
                        tempMessageList.remove(msgInfo);
                    } else {
                        if (!displayMsgMap.containsKey(msgInfo.getCheckMsgId())
                                && !displayMsgMap.containsKey(msgInfo.getMsgId())
                                && !displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
                            // A time entry is added before the message only when the list is not
                            // empty. With index -1 it is compared against the last entry's time.
                            // Otherwise it is compared against the first entry's time.
                            if (tempMessageList.size() > 0) {
                                if (!tempMessageList.contains(msgInfo)) {
                                    if (msgInfo.getIndex() == -1) {
                                        // The flag passed after false tells addTimeMessage whether
                                        // the tail is already a type-0 time entry.
                                        if (tempMessageList.get(tempMessageList.size() - 1)
                                                .getMsgType() == 0) {
                                            addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(tempMessageList.size() - 1).getMsgTime(), false, true, tempMessageList);
                                        } else
                                            addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(tempMessageList.size() - 1).getMsgTime(), false, false, tempMessageList);
                                    } else
                                        addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(0).getMsgTime(), false, false, tempMessageList);
                                }
                            }
                            if (msgInfo.getIndex() == -1) {
                                if (!tempMessageList.contains(msgInfo)) {
                                    tempMessageList.add(msgInfo);
                                    displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                }
                            } else {
                                if (!tempMessageList.contains(msgInfo)) {
                                    // Any index other than -1 is used as the list position as it
                                    // stands. An index beyond the list size would throw here.
                                    tempMessageList.add(msgInfo.getIndex(), msgInfo);
                                    displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                }
                            }
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (messageList.size() == 0 && tempMessageList.size() > 0) {
                    // When the screen had no messages before, a leading time entry is placed
                    // before the first message.
                    addFirstTimeMessage(true, tempMessageList.get(0).getMsgTime(), tempMessageList);
                }
                messageList.clear();
                messageList.addAll(tempMessageList);
                if (retrySelection != -1) {
                    messageListAdapter.notifyDataSetChanged();
                    // The requested row is clamped to the last item. Header views are added
                    // because setSelection counts them as rows.
                    if (retrySelection > messageList.size() - 1)
                        lvChatRoom.setSelection(messageList.size() + lvChatRoom.getHeaderViewsCount() - 1);
                    else
                        lvChatRoom.setSelection(lvChatRoom.getHeaderViewsCount() + retrySelection);

                    // After a selection restore, an isMoreProcess value of 2 is reset to 1.
                    if (isMoreProcess == 2) {
                        isMoreProcess = 1;
                    }
                } else if (retryGoLastItem) {
                    messageListAdapter.notifyDataSetChanged();
                    lvChatRoom.setSelection(messageList.size() + lvChatRoom.getHeaderViewsCount() - 1);
                } else {
                    messageListAdapter.notifyDataSetChanged();
                }

                // Message 800015 is sent when this batch had type-2 messages, or when a global
                // unread-audio refresh was flagged. The flag is then cleared.
                if (addAudioSize > 0 || isGlobalUnReadAudioReflush) {
                    mHandler.sendEmptyMessage(800015);
                    isGlobalUnReadAudioReflush = false;
                }
            } finally {
                isSyncMessage = false;
                if (isRetry) {
                    isRetry = false;
                    asyncMessageListNotifyDataSetChanged(retrySelection, retryGoLastItem);
                }
            }
        }
    }

    class SettingDataLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Execute the background task.
         *
         * @param params The parameters of the task.
         */
        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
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
            if (rightSlideDialog != null) {
                ChatRoomInfo chatInfo;
                if (chatRoomInfo != null) {
                    chatInfo = chatRoomInfo;
                } else {
                    // The room info is looked up once and cached in chatRoomInfo, so later runs
                    // reuse it without querying again.
                    chatInfo = chatRoomInfo = playotoSql
                            .getExecuteChatRoom().searchChatRoomInfo(
                                    receiverId, isGroup);
                }
                if (chatInfo != null)
                    rightSlideDialog.setAlertBlock(chatInfo.getIsAlarmOff() == 2);

                if (isGroup == 1) {
                    GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);

                    if (groupInfo != null) {
                        rightSlideDialog.setBlock(groupInfo.getIsBlock() == 1);
                        rightSlideDialog.setFavorite(groupInfo.getIsFavorites() == 1);
                        // Super groups (isSuper 2) also show the hide flag. In onPostExecute they
                        // take their member list from the group's sorted users.
                        if (groupInfo.getIsSuper() == 2) {
                            rightSlideDialog.setSuper(true);
                            rightSlideDialog.setHide(groupInfo.getIsHide() == 1);
                        }
                    }
                } else {
                    // For one-to-one rooms the friend info is stored in the field chatfriendsInfo,
                    // not just used locally.
                    chatfriendsInfo = relationMap.getFRelationInfo(receiverId);

                    if (chatfriendsInfo != null) {
                        rightSlideDialog.setBlock(chatfriendsInfo.getIsBlock() == 1);
                        rightSlideDialog.setFavorite(chatfriendsInfo.getIsFavorites() == 1);
                    }
                }
                // isDelete equal to 2 turns off room deletion, and every other value turns it on.
                if (isDelete == 2)
                    rightSlideDialog.setIsDeleteRoom(false);
                else
                    rightSlideDialog.setIsDeleteRoom(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (rightSlideDialog != null) {
                if (isGroup == 1) {
                    GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);

                    if (groupInfo != null) {
                        if (groupInfo.getIsSuper() == 2) {
                            rightSlideDialog.setUserList(groupInfo.getSortGroupUsers(TalkChatRoomActivity.this));
                        } else {
                            rightSlideDialog.setUserList(setSlideMenuList());
                        }
                    } else {
                        rightSlideDialog.setUserList(setSlideMenuList());
                    }
                } else {
                    rightSlideDialog.setUserList(setSlideMenuList());
                }
            }
        }
    }

}
