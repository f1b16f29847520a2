package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.dialog.DialogMediaSelectMode;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateGroup;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateSingle;
import com.net.two.nine.three.tel.telink.dialog.DialogMultiSend;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.utils.DelayMessage;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatSocket;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import com.calvivia.android.lib.satellitemenu.view.SatelliteMenu;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Chat room screen state for one- to-one and group rooms; the fields below only hold state, and
 * their values are assigned outside these declarations.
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
    private static long lastPlayTime = 0;

    // 일반동보 모드 상태
    public static final int CHAT_MENU_MODE_SINGLE = 331331;
    // 그룹동보 모드 상태
    public static final int CHAT_MENU_MODE_GROUP = 330330;

    /**
     * The two mode values are arbitrary distinct markers, not counts or flags, so code should
     * compare them for equality only.
     */
    private FRelationInfo cancelUser;
    private int chatUserMode;
    private int inputMode;
    private String receiverId;

    private RelativeLayout rlPatternView; //메뉴모드 아타나오는 뷰
    private ImageView ivChatRoomBackPic;// 채팅방 백그라운드 이미지
    private View headerView;
    private View vHeaderAddBlock;
    private Button btnChatroomBlockFriend;
    private Button btnChatroomAddFriend;
    private View rootView;
    private ListView lvChatRoom;
    private FRelationInfo chatfriendsInfo;

    private ImageView ivChatroomShadow;

    private SatelliteMenu smSingleMenu;

    private DialogEmoticon dialogEmoticon;

    private Toast errorToast;
    private Toast netErrorToast;
    private Toast toast;
    private ILImageView toastIvThumb;
    private TextView toastTvNick;
    private TextView toastTvContents;

    private LinearLayout llBase;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    private Vibrator vibrator;
    private AudioManager aManager;
    private SoundPool soundPool;
    private int soundBeep;

    private ChatroomRightSlideDialog rightSlideDialog;

    private LinearLayout llLeft;
    private TextView txTitle;
    private TextView txMemCount;

    //chatting

    private DialogMessageStateSingle singleMsgStateDialog;
    private DialogMessageStateGroup groupMsgStateDialog;
    private DialogMultiSend multiSendDialog;

    private boolean isFirstAddView;
    private boolean isRetry;
    private boolean isSyncMessage;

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
    private int isGroup;
    private String chatRoomId;
    private ChatRoomInfo chatRoomInfo;
    private int otherRoomCount;

    private int isOrientation;
    private ChatDisconnectMsgSocket chatDisconnectMsgSocket;
    private String subCtr;

    // msg
    private MessageListAdapter messageListAdapter;
    private ArrayList<ImageSelectInfo> tempImgSelects;

    // 발송자ID, 발송자 정보
    private Map<String, FRelationInfo> senderMap;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> sendMsgMaps;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> requestFInfoMaps;
    private List<MsgInfo> activityResultSendMap;

    private boolean isScrollListener;

    // 채팅리시트 빠른 접근을 위한 메세지 맵
    private Map<String, MsgInfo> messageMap;

    private Map<String, MsgInfo> displayMediaMsgMap;

    private Map<String, MsgInfo> displayMsgMap;

    private int isDelete;

    // 터치이벤트 체크
    private boolean isTouch;

    // socket really disconnect true
    private boolean isSocketClose;

    private int isFavorite;
    private String chatTitle;
    private boolean isTrue;

    private LinearLayout llAudioMouse;
    private LinearLayout llAudioMouseNext;
    private LinearLayout llAudioMouseClose;
    private LinearLayout llRecordCerVer;
    private ImageView ivAudioMouseAuto;
    private ImageView ivAudioMouseAutoPlay;
    private TextView tvAudioMouseCount;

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

    private RelativeLayout cancelView;
    private int cancelImgHeight;
    private int cancelImgY;
    /**
     * Margin used with cancelImgHeight and cancelImgY when deciding whether a drag during voice
     * recording reaches the cancel area.
     */
    private int VOICE_CANCEL_MARGIN;

    private LinearLayout llNewMessage;
    private ILImageView ivNewMessage;
    private TextView tvNewMessageNick;
    private MsgInfo curBarInfo;

    /**
     * Holds screen coordinates, typically two entries for x and y as filled by
     * View.getLocationOnScreen.
     */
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
    private ExEditText etTxtMsg;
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

    private ArrayList<FRelationInfo> chatMemList;

    private ArrayList<MsgInfo> syncMessageList;
    private ArrayList<MsgInfo> messageList;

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
    private SatelliteMenu.SateliteClickedListener sateliteClick;

    /**
     * Broadcast receivers for home key and screen changes; each registered receiver must be
     * unregistered before the activity is destroyed, or it leaks.
     */
    protected BroadcastReceiver homeKeyPressReceiver;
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

}
