/*
 * Runs a push-to-talk voice session screen, for either a one-to-one or a group session, on top of
 * the walkieTalkieMapper taken from the bound talk service. When the service connects, the
 * activity does one of two things: it shows a dialog chosen by the error code from the launching
 * intent, or it asks the mapper to start the session and then builds the member gallery. The
 * packet listener turns socket packets into Handler messages keyed by packet number, and
 * packetHandler processes them on the UI thread. The same handler also carries local timer
 * messages: 800020 ends the session and finishes the activity, and 800021 periodically re-offers
 * the invite button. Member data lives in the mapper's friendItems, indexItems and stateTable,
 * which the adapter, the counters and the packet handlers all read and update.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.WalkieTalkiePeopleAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogWalkieTalkieBeep;
import com.net.two.nine.three.tel.telink.dialog.DialogWalkieTalkieExitSelected;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogGroupMaster;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogNormal;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogNotFriend;
import com.net.two.nine.three.tel.telink.dialog.walkietalkie.DialogWalkieTalkie;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoaderConfig;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.WalkieTalkieMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1725;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1740;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacketBase;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkieUserInfo;
import com.net.two.nine.three.tel.telink.utils.view.CenterZoomGallery;
import com.calvivia.android.util.socket.packet.OVPacketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// 무전기 액티비티
@SuppressLint("HandlerLeak")
public class WalkieTalkie extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Per-user states kept as values in walkieTalkieMapper.stateTable and compared with the state
	 * field of users in 1725 and 1740 packets. STATE_IN is what getInsideUserCount and the 1725
	 * in-counter count, and STATE_OUT and STATE_BLOCK are what the 1725 out-counter counts.
	 */
	public static final int STATE_INVITE = 0;
	public static final int STATE_OUT = 1;
	public static final int STATE_IN = 2;
	public static final int STATE_BLOCK = 3;

	/**
	 * Extra keys shared between startWalkieTalkieActivity, which writes the group flag, ids,
	 * server ip, create flag and display fields, and processIntent, which reads them back. The
	 * error code extra is read by processIntent but is not written by startWalkieTalkieActivity.
	 */
	public static final String INTENT_EXTRA_IS_GROUP = "EXTRA_IS_GROUP";
	public static final String INTENT_EXTRA_UNIQUE_ID = "EXTRA_UNIQUE_ID";
	public static final String INTENT_EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
	public static final String INTENT_EXTRA_CREATE = "EXTRA_CREATE";
	public static final String INTENT_EXTRA_SERVER_IP = "EXTRA_SERVER_IP";
	public static final String INTENT_EXTRA_TITLE = "EXTRA_TITLE";
	public static final String INTENT_EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
	public static final String INTENT_EXTRA_DISPLAY_NUMBER = "DISPLAY_NUMBER";
	public static final String INTENT_EXTRA_IS_VIRTUAL = "IS_VIRTUAL";
	public static final String INTENT_EXTRA_DISPLAY_CTR = "DISPLAY_CTR";
	public static final String INTENT_EXTRA_MASTER_ID = "EXTRA_MASTER_ID";

	/**
	 * Used both as a Handler what-code and, as a string, as a packet number. A 1700 reply
	 * schedules this message 70 seconds ahead. A packet whose number equals this value cancels it
	 * in onDataRead. If it fires, the handler sends a 1710 and ends the session.
	 */
	public static final int SEND_DELAY_TIME_EVENT = 19091;

	/**
	 * Session parameters loaded from the intent in processIntent. After startWalkieTalkie
	 * succeeds, onServiceConnected overwrites them with the mapper's own values, and later packets
	 * are built from those values.
	 */
	private boolean isGroup;
	private String strUniqueId;
	private String strRoomId;
	private String strServerIp;
	private String displayNumber;
	private String displayCtr;
	/**
	 * Defaults to 2 when the extra is missing, because startWalkieTalkieActivity leaves the extra
	 * out when it is given -1.
	 */
	private int isVirtual;

	private LinearLayout llLeft;
	/**
	 * processIntent shows llBase2 and hides rlBase1 when no room id is supplied, and does the
	 * opposite when a room id is supplied. A 1725 packet that carries an entering user swaps them
	 * back. The back key and the 1725 handler both branch on llBase2's visibility.
	 */
	private RelativeLayout rlBase1;
	private LinearLayout llBase2;

	private TextView txTitle;
	private TextView tvPoepleCurrentInfo;
	private TextView tvPoepleIndex;
	private ImageView ivVolume;
	private ImageView ivBeepVolume;
	private ImageView ivSendVoice;
	private ImageView ivModeSwitch;
	private ImageView ivExit;
	private TextView tvWalkieInfo;
	private ILImageView ivWalkiePic;
	private TextView tvWalkieName;
	private LinearLayout llWalkieSpeaker;
	private ImageView ivWalkieSpeaker;
	private LinearLayout llWalkieCancel;
	private LinearLayout llWalkieOk;

	private WalkieTalkiePeopleAdapter peopleAdapter;
	private CenterZoomGallery zgvPoepleList;
	private WalkieTalkieMapper walkieTalkieMapper = null;

	private Vibrator vib;
	/**
	 * Indexed by the 0 to 6 result of getVolumn. setVolumeImg skips any index that is not below
	 * the array length (seven).
	 */
	private int[] arrVolumeImg = new int[] { R.drawable.walkie_talkie_etc_volume_1,
			R.drawable.walkie_talkie_etc_volume_2, R.drawable.walkie_talkie_etc_volume_3,
			R.drawable.walkie_talkie_etc_volume_4, R.drawable.walkie_talkie_etc_volume_5,
			R.drawable.walkie_talkie_etc_volume_6, R.drawable.walkie_talkie_etc_volume_7, };

	private ImageView ivRing1;
	private ImageView ivRing2;
	private ImageView ivRing3;

	/**
	 * One loader serves the header picture, the people adapter and the join/leave toast. initUtil
	 * configures it and onDestroy releases it.
	 */
	private ImageLoader thumbImageLoader = new ImageLoader();

	/**
	 * isDelete is set to true by the 800020 handler as shutdown begins and reset by processIntent.
	 * Late 1715 and 1740 replies, record-end callbacks and upload results check it so they do
	 * nothing once shutdown has begun. retCode is the intent error code; when it is nonzero,
	 * onServiceConnected shows a dialog instead of starting the session.
	 */
	private boolean isDelete = false;
	private int retCode = 0;
	private DialogProgress dp = null;

	//기본팝업
	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			// Retry path: builds a new 1700 request from the stored session id and the unique id,
			// with "1" for a group and "2" for one-to-one, and sends it only while a mapper is
			// bound.
			String sendData = WalkieTalkieMakePacket.make1700(
					getSharedPreferences("TALK", MODE_PRIVATE).getString(
							"SESSION_ID", ""), strUniqueId, isGroup ? "1" : "2");
			if (walkieTalkieMapper != null) {
				walkieTalkieMapper.sendData("1700", sendData);
			}
		}

		@Override
		public void onCancel(Object key) {
			// Declining the retry ends the session after 100 ms through the 800020 handler.
			packetHandler.sendEmptyMessageDelayed(800020, 100);
		}
	};

	private BindListener bindListener = new BindListener() {
		@Override
		public void onServiceConnected() {
			// The mapper outlives this activity, so its three member collections are cleared here.
			// Because friendItems is now empty, the later setRoomInfo call rebuilds the list from
			// scratch.
			walkieTalkieMapper = talkService.walkieTalkieMapper;
			walkieTalkieMapper.friendItems.clear();
			walkieTalkieMapper.indexItems.clear();
			walkieTalkieMapper.stateTable.clear();
			// isActivity is set to true here and back to false in onPause. The play-state listener
			// drives the microphone, volume and speaker icons.
			walkieTalkieMapper.isActivity = true;
			walkieTalkieMapper.setOnWalkieTalkiePalyState(onWalkieTalkiePalyState);
			// 에라 처리 분기
			if (retCode != 0) {
				// Error code -1 offers a retry dialog whose OK resends 1700. Codes -2 and -3 show
				// a message whose OK ends the session through onWalkieTalkieReleaseListener. Any
				// other nonzero code shows no dialog and never starts the session.
				if (retCode == -1) {
					// 실패 재시도
					LayoutUtil.showDefaultDialog(WalkieTalkie.this,
							getString(R.string.wktk_create_fail),
							getResources().getString(R.string.cm_ok_btn),
							getResources().getString(R.string.cm_cancel_btn), false,
							onDefaultDialogListener, null);

				} else if (retCode == -2) {// 방이 사라진 에러
					LayoutUtil.showDefaultDialog(
							WalkieTalkie.this,
							getResources().getString(R.string.wktk_master_ended_msg),
							getResources().getString(R.string.cm_ok_btn), null, false,
							onWalkieTalkieReleaseListener, null);

				} else if (retCode == -3) {
					LayoutUtil
							.showDefaultDialog(WalkieTalkie.this,
									getString(R.string.wktk_end_channel), getResources()
											.getString(R.string.cm_ok_btn), null, false,
											onWalkieTalkieReleaseListener, null);

				} else if (retCode == -3) {
					LayoutUtil.showDefaultDialog(WalkieTalkie.this,
							getString(R.string.wktk_end_channel),
							getResources().getString(R.string.cm_ok_btn), null, false,
							onWalkieTalkieReleaseListener, null);
				}

			} else {

				// The packet listener is attached before the session is started. Its onDataRead
				// forwards every packet except 1001 to packetHandler.
				walkieTalkieMapper.setOVPacketListener(packetListener);
				// Besides the session parameters, the mapper gets the decibel listener, which
				// drives the volume meter, and the record listener, which sends finished
				// recordings. A false result shows a dialog whose OK finishes the activity and
				// returns before setRoomInfo runs.
				boolean ret = walkieTalkieMapper.startWalkieTalkie(strRoomId, strServerIp, isGroup,
						strUniqueId, displayNumber, displayCtr, isVirtual, onDecibelListener,
						onAudioRecordListener);
				if (ret == false) {
					LayoutUtil.showDefaultDialog(WalkieTalkie.this,
							getString(R.string.cannot_perform_msg),
							getString(R.string.cm_ok_btn), null, false, onFailListener, null);
					return;
				}
				// From here on, the exit, cancel and room checks use the mapper's values rather
				// than the intent's.
				isGroup = walkieTalkieMapper.isGroup;
				strUniqueId = walkieTalkieMapper.receiveId;
				strServerIp = walkieTalkieMapper.serverIp;
				strRoomId = walkieTalkieMapper.roomId;
				
				// The icons are updated through post so they match the mapper's speaker state. The
				// call-speaker icon is first set to off and then corrected once the post runs.
				ivModeSwitch.post(new Runnable() {
					@Override
					public void run() {
						ivModeSwitch.setImageResource(walkieTalkieMapper.getSpeaker() ? R.drawable.walkie_talkie_ico_circle_menu_front_speker : R.drawable.walkie_talkie_ico_speaker);
					}
				});
				
				ivWalkieSpeaker.setImageResource(R.drawable.call_ico_speaker_off);
				ivWalkieSpeaker.post(new Runnable() {
					@Override
					public void run() {
						ivWalkieSpeaker.setImageResource(walkieTalkieMapper.getSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
					}
				});

				// When a room id is known but the mapper has not accepted it yet, a reconnect
				// progress dialog stays up until onAcceptListener cancels it. When the room is
				// already accepted, a 1740 is sent instead, and its reply refreshes stateTable.
				// With no room id, neither step happens.
				if (strRoomId != null && walkieTalkieMapper.isAccept == false) {
					dp = new DialogProgress(WalkieTalkie.this);
					dp.setInfo(getString(R.string.reconnecting_server_msg));
					dp.show();

				} else if (strRoomId != null && walkieTalkieMapper.isAccept == true) {
					String sendData = WalkieTalkieMakePacket.make1740(getSharedPreferences(
							"TALK", MODE_PRIVATE).getString(
							"SESSION_ID", ""), strRoomId);
					walkieTalkieMapper.sendData("1740", sendData);
				}
				setRoomInfo();
			}

		}

		@Override
		public void onServiceDisconnected() {
		}
	};

	private OVPacketListener packetListener = new OVPacketListener() {
		// Socket exceptions are ignored here.
		public void onSocketException() {
		}

		@Override
		public void onSendFail(String packetNum, int packetSeq) {
			// A failed 1700 reopens the retry dialog. A failed 1705 is resent with "2" for as long
			// as the mapper reports an active session. Send failures for any other packet number
			// are ignored.
			if (packetNum.equals("1700")) {
				LayoutUtil.showDefaultDialog(WalkieTalkie.this,
						getString(R.string.wktk_create_fail),
						getResources().getString(R.string.cm_ok_btn),
						getResources().getString(R.string.cm_cancel_btn), false,
						onDefaultDialogListener, null);
			} else if (packetNum.equals("1705")) {
				if (walkieTalkieMapper != null && walkieTalkieMapper.isWalkieTalkie == true) {
					String sendData = WalkieTalkieMakePacket.make1705(getSharedPreferences(
							"TALK", MODE_PRIVATE).getString(
							"SESSION_ID", ""), walkieTalkieMapper.roomId, "2");
					walkieTalkieMapper.sendData("1705", sendData);
				}
			}
		}

		@Override
		public void onDataRead(String packetNum, int packetSeq, String packetBody) {
			// 1001 packets are dropped. A packet numbered SEND_DELAY_TIME_EVENT only cancels the
			// pending 70-second timeout. Every other packet becomes a Message whose what is the
			// parsed packet number, with the body and sequence stored in its data Bundle.
			// Integer.parseInt throws NumberFormatException for a non-numeric packet number.
			if (!packetNum.equals("1001")) {
				if (packetNum.equals(WalkieTalkie.SEND_DELAY_TIME_EVENT + "")) {
					packetHandler.removeMessages(WalkieTalkie.SEND_DELAY_TIME_EVENT);
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("PACKET_DATA", packetBody);
					data.putInt("PACKET_SEQ", packetSeq);
					msg.setData(data);
					msg.what = Integer.parseInt(packetNum);
					// Sending through packetHandler moves processing onto the looper the handler
					// was created on, which is the activity's UI thread, so the cases can touch
					// views.
					packetHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onConnectFinish() {

		}
	};

	/**
	 * Used when startWalkieTalkie fails: OK simply finishes the activity.
	 */
	private DialogDefault.OnDefaultDialogListener onFailListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			finish();
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	/**
	 * The member popup currently shown. onPause cancels it, and so does the start of incoming
	 * playback.
	 */
	private DialogWalkieTalkie dwt = null;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position indexes friendItems, and the current user's own entry opens no
			// popup. A group master gets DialogGroupMaster. Its submenu is 1 when the user's
			// stateTable value is anything other than out, block or invite. For those three states
			// it is 0 once both the mapper's last invite and this user's last invite are over 15 s
			// old, and 2 before that. A user missing from stateTable gets 0.
			if (walkieTalkieMapper != null) {
				FRelationInfo info = walkieTalkieMapper.friendItems.get(position);
				String myId = getSharedPreferences("TALK", MODE_PRIVATE)
						.getString("USER_ID_TELINK2", "");
				if (!info.getAuthId().equals(myId)) {
					if (isGroup && isMaster) {
						// 그룹 마스터
						dwt = new DialogGroupMaster(WalkieTalkie.this, view);
						if (walkieTalkieMapper.stateTable.containsKey(info.getAuthId())) {
							int state = walkieTalkieMapper.stateTable.get(info.getAuthId());
							if (state == STATE_OUT || state == STATE_BLOCK || state == STATE_INVITE) {
								// Example: with the invite sent 10 000 ms ago, 10 000 is not above
								// the 15 000 ms window, so submenu 2 is chosen. At 16 000 ms ago
								// the submenu is 0.
								if ((walkieTalkieMapper.inviteTime + 15 * 1000) < System
										.currentTimeMillis()
										&& (info.getInviteTime() + 15 * 1000) < System
										.currentTimeMillis()) {

									((DialogGroupMaster) dwt).setSubMenu(0);
								} else {
									((DialogGroupMaster) dwt).setSubMenu(2);
								}
							} else {
								((DialogGroupMaster) dwt).setSubMenu(1);
							}
						} else {
							((DialogGroupMaster) dwt).setSubMenu(0);
						}
						dwt.setWallkieTalkiePopupListener(info, walkieTalkiePopupListener);
						dwt.show();

					} else if (isGroup) {
						// 그룹 노멀
						dwt = new DialogNormal(WalkieTalkie.this, view);
						dwt.setWallkieTalkiePopupListener(info, walkieTalkiePopupListener);
						dwt.show();

					} else {// 1:1
						// In one-to-one sessions, a relation state of 3, described as an added
						// friend, gets the normal popup, and any other value gets the not-friend
						// popup.
						if (info.getRelationState() == 3) {
							// 친구 추가 되있음
							dwt = new DialogNormal(WalkieTalkie.this, view);
							dwt.setWallkieTalkiePopupListener(info, walkieTalkiePopupListener);
							dwt.show();
						} else {
							// 친구 추가 안되있음
							dwt = new DialogNotFriend(WalkieTalkie.this, view);
							dwt.setWallkieTalkiePopupListener(info, walkieTalkiePopupListener);
							dwt.show();
						}
					}
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the title bar, hiding both right buttons and letting the left one finish the
		// activity. Service binding is not started here; it happens in onResume, after
		// processIntent has loaded the session parameters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walkie_talkie);

		txTitle = (TextView) findViewById(R.id.tv_cm_title_bar_title);
		llLeft = (LinearLayout) findViewById(R.id.ll_cm_title_bar_left);
		findViewById(R.id.ll_cm_title_bar_right_1).setVisibility(View.GONE);
		findViewById(R.id.ll_cm_title_bar_right_2).setVisibility(View.GONE);
		llLeft.setOnClickListener(titleBtnClick);

		initUtil();
		initView();
		processIntent();
		isLockEnable = false;
	}

	/**
	 * Optional extras are left out when they are null, and isVirtual is left out when it is -1.
	 * processIntent then reads null for the strings and 2 for isVirtual. A null roomId therefore
	 * opens the new-room waiting layout.
	 */
	public static void startWalkieTalkieActivity(Context activity, boolean isGroup,
			String uniqueId, String roomId, String serverIp, boolean isCreate,
			String displayNumber, String displayCtr, int isVirtual) {
		Intent intent = new Intent(activity, WalkieTalkie.class);
		intent.putExtra(INTENT_EXTRA_IS_GROUP, isGroup);
		if (roomId != null) {
			intent.putExtra(INTENT_EXTRA_ROOM_ID, roomId);
		}
		intent.putExtra(INTENT_EXTRA_UNIQUE_ID, uniqueId);
		intent.putExtra(INTENT_EXTRA_CREATE, isCreate);
		if (serverIp != null) {
			intent.putExtra(INTENT_EXTRA_SERVER_IP, serverIp);
		}
		if (displayNumber != null) {
			intent.putExtra(INTENT_EXTRA_DISPLAY_NUMBER, displayNumber);
		}
		if (isVirtual != -1) {
			intent.putExtra(INTENT_EXTRA_IS_VIRTUAL, isVirtual);
		}

		if (displayCtr != null) {
			intent.putExtra(INTENT_EXTRA_DISPLAY_CTR, displayCtr);
		}

		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set right before binding, and the binding is undone in onPause, so each
		// resume reconnects and reruns onServiceConnected.
		super.setBindListener(bindListener);
		bindTalkService();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the mapper's recorder and marks it inactive before unbinding, then closes any
		// member popup.
		if (walkieTalkieMapper != null) {
			walkieTalkieMapper.releaseAudioRecorder();
			walkieTalkieMapper.isActivity = false;
		}
		if (talkService != null) {
			unBindTalkService();
		}
		if (dwt != null && dwt.isShowing()) {
			dwt.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating 800021 invite timer and releases the image loader. Other pending
		// messages on packetHandler are not removed here.
		packetHandler.removeMessages(800021);
		if (thumbImageLoader != null) {
			thumbImageLoader.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Views are looked up again and setIntent runs before processIntent, because processIntent
		// reads its extras through getIntent.
		initView();
		setIntent(intent);
		processIntent();
	}

	private void processIntent() {
		// Resets the shutdown flag so the new session's late replies are handled again.
		isDelete = false;
		retCode = getIntent().getIntExtra(INTENT_EXTRA_ERROR_CODE, 0);
		isGroup = getIntent().getBooleanExtra(INTENT_EXTRA_IS_GROUP, false);
		strUniqueId = getIntent().getStringExtra(INTENT_EXTRA_UNIQUE_ID);
		strServerIp = getIntent().getStringExtra(INTENT_EXTRA_SERVER_IP);
		strRoomId = getIntent().getStringExtra(INTENT_EXTRA_ROOM_ID);
		displayNumber = getIntent().getStringExtra(INTENT_EXTRA_DISPLAY_NUMBER);
		displayCtr = getIntent().getStringExtra(INTENT_EXTRA_DISPLAY_CTR);
		isVirtual = getIntent().getIntExtra(INTENT_EXTRA_IS_VIRTUAL, 2);

		// With no room id, a new room is being created. In a group, the 800021 invite timer starts
		// after 1 s, and the server ip comes from the preference key "WAL_" plus the unique id,
		// replacing the intent value; it becomes null when nothing is stored. The layout switches
		// are posted so they run through the views' message queues.
		if (strRoomId == null) {// 방 생성
			if (isGroup) {
				packetHandler.sendEmptyMessageDelayed(800021, 1000);
				SharedPreferences spf = getSharedPreferences("TALK",
						MODE_PRIVATE);
				strServerIp = spf.getString("WAL_" + strUniqueId, null);
			}
			rlBase1.post(new Runnable() {
				@Override
				public void run() {
					rlBase1.setVisibility(View.GONE);
					llWalkieOk.setVisibility(View.GONE);
				}
			});
			llBase2.post(new Runnable() {
				@Override
				public void run() {
					llBase2.setVisibility(View.VISIBLE);
				}
			});
		} else {// 그대로 시작
			rlBase1.post(new Runnable() {
				@Override
				public void run() {
					rlBase1.setVisibility(View.VISIBLE);
				}
			});
			llBase2.post(new Runnable() {
				@Override
				public void run() {
					llBase2.setVisibility(View.GONE);
				}
			});
		}
	}

	private void initUtil() {
		// Thumbnails are sized at a quarter of the display width, for example 270 by 270 px on a
		// 1080 px wide display. They use the "friend" disk cache path and a load queue of 30.
		WindowManager mWindow = ((WindowManager) getSystemService(WINDOW_SERVICE));
		int displayWidth = mWindow.getDefaultDisplay().getWidth();

		String path = FileIOUtil.getDefaultDiskCachePath(this, "friend");
		ImageLoaderConfig thumbConfig = new ImageLoaderConfig();
		thumbConfig.setDefaultWidth(displayWidth / 4);
		thumbConfig.setDefaultHeight(displayWidth / 4);
		thumbConfig.setDiskCachePath(path);
		thumbConfig.setQueueSize(30);
		thumbImageLoader.init(this, thumbConfig);
	}

	private void initView() {
		// Looks up the views and wires the listeners. The send button uses a touch listener
		// instead of a click listener so that press and release can start and stop recording
		// separately.
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		rlBase1 = (RelativeLayout) findViewById(R.id.rl_base_1);
		llBase2 = (LinearLayout) findViewById(R.id.ll_base_2);
		zgvPoepleList = (CenterZoomGallery) findViewById(R.id.zgv_walkie_talkie_people_list);
		tvPoepleCurrentInfo = (TextView) findViewById(R.id.tv_walkie_talkie_people_current);
		tvPoepleIndex = (TextView) findViewById(R.id.tv_walkie_talkie_people_index);
		ivVolume = (ImageView) findViewById(R.id.iv_walkie_talkie_volume);
		ivBeepVolume = (ImageView) findViewById(R.id.iv_walkie_talkie_beep_volume);
		ivSendVoice = (ImageView) findViewById(R.id.iv_walkie_talkie_send);
		ivModeSwitch = (ImageView) findViewById(R.id.iv_walkie_talkie_play_mode);
		ivExit = (ImageView) findViewById(R.id.iv_walkie_talkie_exit);
		tvWalkieInfo = (TextView) findViewById(R.id.tv_walkie_info);

		ivRing1 = (ImageView) findViewById(R.id.iv_record_ani_1);
		ivRing2 = (ImageView) findViewById(R.id.iv_record_ani_2);
		ivRing3 = (ImageView) findViewById(R.id.iv_record_ani_3);
		ivSendVoice.setOnTouchListener(onTouchVoiceRecode);

		ivWalkiePic = (ILImageView) findViewById(R.id.iv_walkie_pic);
		tvWalkieName = (TextView) findViewById(R.id.tv_walkie_name);
		llWalkieSpeaker = (LinearLayout) findViewById(R.id.ll_wt_send_speaker);
		ivWalkieSpeaker = (ImageView) findViewById(R.id.iv_wt_send_speaker);
		
		llWalkieCancel = (LinearLayout) findViewById(R.id.ll_walkie_cancel);
		llWalkieOk = (LinearLayout) findViewById(R.id.ll_walkie_ok);

		ivBeepVolume.setOnClickListener(this);
		ivModeSwitch.setOnClickListener(this);
		ivExit.setOnClickListener(this);
		llWalkieCancel.setOnClickListener(this);
		llWalkieOk.setOnClickListener(this);
		llWalkieSpeaker.setOnClickListener(this);
	}

	/**
	 * isMaster is set in setRoomInfo when the group's master id equals the user's own id.
	 * strMasterId stays null for one-to-one sessions; onItemSelected checks isGroup before calling
	 * equals on it.
	 */
	private boolean isMaster = false;
	private String strMasterId;

	/**
	 * Fills the member gallery. When friendItems is empty, it first adds a self entry labelled as
	 * "me" with STATE_IN, then group members from the database or the one-to-one friend from
	 * relationMap. When friendItems already has members, only the titles, master flag and counters
	 * are refreshed.
	 */
	private void setRoomInfo() {
		if (walkieTalkieMapper != null) {
			if (walkieTalkieMapper.friendItems.size() == 0) {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				String myId = spf.getString("USER_ID_TELINK2", "");
				FRelationInfo friendInfo = new FRelationInfo();
				friendInfo.setUserName(spf.getString("MY_PROFILE_NAME", "")
						+ "(" + getString(R.string.wktk_v_me) + ")");
				friendInfo.setNickName(spf.getString("MY_PROFILE_NAME", "")
						+ "(" + getString(R.string.wktk_v_me) + ")");
				friendInfo.setStateMessage(spf.getString("MY_PROFILE_MESSAGE",
						""));
				friendInfo.setAuthId(spf.getString("USER_ID_TELINK2", ""));
				walkieTalkieMapper.friendItems.add(friendInfo);
				walkieTalkieMapper.indexItems.put(friendInfo.getAuthId(), friendInfo);
				walkieTalkieMapper.stateTable.put(friendInfo.getAuthId(), STATE_IN);

				if (isGroup) {// 그룹 정보 가져오기
					// ids and temp come from the same query. For each temp entry, the inner loop
					// removes from ids the first record that is the current user, has the same id,
					// or is marked deleted. The temp entry is added only when the removed record
					// was neither deleted nor the current user. Example: with temp and ids both
					// [me, A], me is removed without being added, then A is removed and added, and
					// ids ends up empty.
					List<GUserRelationInfo> ids = playotoSql.getExecuteGRelation()
							.getGUserRelations(strUniqueId);

					List<GUserRelationInfo> temp = playotoSql.getExecuteGRelation()
							.getGUserRelations(strUniqueId);
					for (int i = 0; i < temp.size(); i++) {
						FRelationInfo info = temp.get(i);
						boolean isRemove = false;
						for (int j = 0; j < ids.size(); j++) {

							GUserRelationInfo gUserId = ids.get(j);
							if (gUserId.getAuthId().equals(myId)
									|| gUserId.getAuthId().equals(info.getAuthId())
									|| gUserId.getIsDelete() == 1) {
								ids.remove(j);
								if (gUserId.getIsDelete() != 1) {
									if (!gUserId.getAuthId().equals(myId)) {
										isRemove = true;
									}
								}
								break;
							}
						}
						if (isRemove) {
							walkieTalkieMapper.friendItems.add(temp.get(i));
							walkieTalkieMapper.indexItems.put(temp.get(i).getAuthId(), temp.get(i));
						}
					}
					// Any ids left over get a "Loading" placeholder and a 1230 user-info request.
					// The 1230 case in packetHandler later fills in the name and checksum on the
					// same object.
					int notFriendSize = ids.size();
					for (int i = 0; i < notFriendSize; i++) {
						FRelationInfo info = new FRelationInfo();
						info.setAuthId(ids.get(i).getAuthId());
						info.setUserName("Loading");
						info.setNickName("Loading");
						walkieTalkieMapper.friendItems.add(info);
						walkieTalkieMapper.indexItems.put(info.getAuthId(), info);

						String sessionId = spf.getString("SESSION_ID", "");
						String sendData = TalkNewMakePacket.make1230(sessionId, info.getAuthId());
						// No progress dialog is passed, so these lookups run without a spinner.
						// Each reply arrives on packetHandler as message 1230.
						HttpSendTask http1230 = new HttpSendTask(null, packetHandler, 1230, false,
								"POST", this, 2,
								playotoSql);
						http1230.executeTask("http://api1.talk-server.example:9080/message", "1230", "1230", sendData,
								sessionId);
					}

					// When group info exists, it sets the inviting text, master flag, titles and
					// picture. A checksum of "" or "0" shows the default group icon. Otherwise the
					// picture is loaded from the download URL, and the placeholder is shown
					// whenever the loader returns no bitmap right away.
					GRelationInfo groupInfo = relationMap.getGRelationInfo(strUniqueId);
					if (groupInfo != null) {
						String infoName = String.format(
								getResources().getString(R.string.wktk_inviting_msg),
								groupInfo.getSaveName());
						tvWalkieInfo.setText(infoName);
						walkieTalkieMapper.groupInfo = groupInfo;
						strMasterId = groupInfo.getMasterId();
						if (strMasterId.equals(myId)) {
							isMaster = true;
						}
						txTitle.setText(groupInfo.getSaveName());
						tvWalkieName.setText(groupInfo.getSaveName());

						String path = FileIOUtil.getDefaultDiskCachePath(this,
								"friend");
						if (!"".equals(groupInfo.getImgCheckSum())
								&& !"0".equals(groupInfo.getImgCheckSum())) {

							String downloadUrl = ImageUtil.getDownLoadURL(this,
									"2", groupInfo.getGroupId(),
									"1");
							Bitmap bitmap = thumbImageLoader.addLoadData(downloadUrl, 0,
									groupInfo.getGroupId(), ivWalkiePic, path, null, null);
							if (bitmap == null) {
								ivWalkiePic.setImageResource(R.drawable.group_ico_add_photo);
							}
						} else {
							ivWalkiePic.setImageResource(R.drawable.group_ico_add_photo);
						}
					}
				} else {// 1:1대화 정보 가져오기

					// When relationMap has no entry for the unique id, the list holds only the
					// self entry and the labels keep their previous text.
					FRelationInfo info = relationMap.getFRelationInfo(strUniqueId);
					walkieTalkieMapper.friendInfo = friendInfo;
					if (info != null) {
						walkieTalkieMapper.friendItems.add(info);
						walkieTalkieMapper.indexItems.put(info.getAuthId(), info);
					String infoName = String.format(
							getResources().getString(R.string.wktk_inviting_msg),
							info.getSaveName());
					tvWalkieInfo.setText(infoName);
					txTitle.setText(info.getSaveName());
					tvWalkieName.setText(info.getSaveName());
					if (!"".equals(info.getImgCheckSum())
							&& !"0".equals(info.getImgCheckSum())) {

						String downloadUrl = ImageUtil.getDownLoadURL(this,
								"0", info.getAuthId(), "1");
						// Before a room id exists, the plain addLoadData call is used. Once a room
						// exists, the longer overload with two extra true flags is used. A null
						// result falls back to the basic photo icon.
						if (walkieTalkieMapper.roomId == null) {
							Bitmap bitmap = thumbImageLoader.addLoadData(downloadUrl, 0,
									info.getAuthId(), ivWalkiePic, null, null, null);
							if (bitmap == null) {
								ivWalkiePic
								.setImageResource(R.drawable.friends_ico_basic_photo_list);
							}
						} else {
							Bitmap bitmap = thumbImageLoader.addLoadData(downloadUrl,
									0, info.getAuthId(),
									ivWalkiePic, null, null, null, true, true);
							if (bitmap == null) {
								ivWalkiePic
								.setImageResource(R.drawable.friends_ico_basic_photo_list);
							}
						}
					} else {
						ivWalkiePic.setImageResource(R.drawable.friends_ico_basic_photo_list);
					}
					}
				}
				((TextView) findViewById(R.id.tv_walkie_talkie_people_index_max)).setText(String
						.format("/ %d", walkieTalkieMapper.friendItems.size()));
				// The counter pair shows the members inside against the listed members, for
				// example "2" next to "/ 3".
				tvPoepleIndex.setText(String.format("%d", getInsideUserCount()));
				// The adapter receives the mapper's own list and state map, so later changes to
				// them show up after notifyDataSetChanged without building a new adapter.
				peopleAdapter = new WalkieTalkiePeopleAdapter(this, walkieTalkieMapper.friendItems,
						walkieTalkieMapper.stateTable, thumbImageLoader);
				zgvPoepleList.setAdapter(peopleAdapter);
				zgvPoepleList.setOnItemSelectedListener(onItemSelectedListener);
				zgvPoepleList.setOnItemClickListener(onItemClickListener);
			} else {
				// The member list from an earlier run is kept as it is, and only the title texts
				// and the master flag are refreshed from relationMap.
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				String myId = spf.getString("USER_ID_TELINK2", "");
				if (isGroup) {
					GRelationInfo groupInfo = relationMap.getGRelationInfo(strUniqueId);
					if (groupInfo != null) {
						walkieTalkieMapper.groupInfo = groupInfo;
						strMasterId = groupInfo.getMasterId();
						if (strMasterId.equals(myId)) {
							isMaster = true;
						}
						txTitle.setText(groupInfo.getSaveName());
						tvWalkieName.setText(groupInfo.getSaveName());

						String infoName = String.format(
								getResources().getString(R.string.wktk_inviting_msg),
								groupInfo.getSaveName());
						tvWalkieInfo.setText(infoName);
					}
				} else {
					FRelationInfo friendInfo = relationMap.getFRelationInfo(strUniqueId);
					walkieTalkieMapper.friendInfo = friendInfo;
					String infoName = String.format(
							getResources().getString(R.string.wktk_inviting_msg),
							friendInfo.getSaveName());
					tvWalkieInfo.setText(infoName);
					txTitle.setText(friendInfo.getSaveName());
					tvWalkieName.setText(friendInfo.getSaveName());
				}

				((TextView) findViewById(R.id.tv_walkie_talkie_people_index_max)).setText(String
						.format("/ %d", walkieTalkieMapper.friendItems.size()));
				tvPoepleIndex.setText(String.format("%d", getInsideUserCount()));
				peopleAdapter = new WalkieTalkiePeopleAdapter(this, walkieTalkieMapper.friendItems,
						walkieTalkieMapper.stateTable, thumbImageLoader);
				zgvPoepleList.setAdapter(peopleAdapter);
				zgvPoepleList.setOnItemSelectedListener(onItemSelectedListener);
				zgvPoepleList.setOnItemClickListener(onItemClickListener);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The mapper returns the resulting speaker state, which picks the call-speaker icon.
		// onSpeakerChange keeps both icons in step when the state changes elsewhere.
		case R.id.ll_wt_send_speaker: {
			
			if(walkieTalkieMapper != null) {
				boolean isSpeaker = walkieTalkieMapper.setSpeaker();
				ivWalkieSpeaker.setImageResource(isSpeaker ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
			}
			
		}
		
		break;
		case R.id.ll_walkie_cancel:

			// The click listener is removed before sending, so repeated taps cannot send 1710
			// again. 800020 is scheduled 1 s later whether or not a room exists, so cancelling
			// always ends the session.
			if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
				llWalkieCancel.setOnClickListener(null);
				String sendData = WalkieTalkieMakePacket.make1710(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""), strRoomId);
				walkieTalkieMapper.sendData("1710", sendData);
			}
			packetHandler.sendEmptyMessageDelayed(800020, 1000);

			break;
		case R.id.ll_walkie_ok:

			// Recording inviteTime makes both the 800021 timer and the group master submenu wait
			// 15 s before offering the invite again. The 1735 sent here uses "1" and no target
			// user.
			if (walkieTalkieMapper != null) {
				walkieTalkieMapper.inviteTime = System.currentTimeMillis();
			}
			// 1735
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
				String sendData = WalkieTalkieMakePacket.make1735(spf.getString(
						"SESSION_ID", ""), walkieTalkieMapper.roomId, "1",
						null);
				walkieTalkieMapper.sendData("1735", sendData);
			}
			llWalkieOk.setVisibility(View.GONE);
			break;

		case R.id.iv_walkie_talkie_beep_volume:
		{
			// The beep volume stored in preferences defaults to 1 and is passed to the dialog as
			// the current choice. The selection then goes to the mapper through
			// onBeepVolSelListener.
			int beepVol = getSharedPreferences("TALK", MODE_PRIVATE).getInt("WALKIETALKIE_BEEP_VOLUME", 1);
			DialogWalkieTalkieBeep dwtb = new DialogWalkieTalkieBeep(this, onBeepVolSelListener, beepVol);
			dwtb.show();
		}
		break;
		case R.id.iv_walkie_talkie_play_mode:
			// Same toggle as the call-speaker button, but it updates the circle-menu icon pair.
			if (walkieTalkieMapper != null) {
				boolean isSpeaker = walkieTalkieMapper.setSpeaker();
				ivModeSwitch.setImageResource(isSpeaker ? R.drawable.walkie_talkie_ico_circle_menu_front_speker : R.drawable.walkie_talkie_ico_speaker);
			}
			break;
		case R.id.iv_walkie_talkie_exit:

			// Members of a one-to-one session and non-master group members get a leave
			// confirmation handled by onExitListener. A group master gets a two-choice dialog
			// handled by onSelected.
			if (isGroup == false) { // 1:1
				LayoutUtil.showDefaultDialog(this, getString(R.string.wktk_ended_leave_msg),
						getResources().getString(R.string.cm_ok_btn), getResources().getString(R.string.cm_cancel_btn), false, onExitListener, null);

			} else if (isGroup && isMaster == false) { // 그룹
				LayoutUtil.showDefaultDialog(this, getString(R.string.wktk_ended_leave_msg),
						getResources().getString(R.string.cm_ok_btn), getResources().getString(R.string.cm_cancel_btn), false, onExitListener, null);
			} else if (isGroup && isMaster == true) { // 그룹
														// 마스터
				DialogWalkieTalkieExitSelected dialogExitSelect = new DialogWalkieTalkieExitSelected(
						this, null, onSelected);
				dialogExitSelect.show();
			}
			break;

		}
	}

	private WalkieTalkieMapper.OnWalkieTalkiePalyState onWalkieTalkiePalyState = new WalkieTalkieMapper.OnWalkieTalkiePalyState() {

		@Override
		public void onPlayChangeState(int state, final String senderId) {
			// State 0 resets the volume meter to its lowest image and shows the idle microphone.
			// State 1 closes any popup, moves the gallery to the sender and shows the locked
			// microphone. Other states change nothing. View updates are posted so they run on the
			// UI thread.
			if (state == 0) {
				if (ivVolume != null) {
					ivVolume.post(new Runnable() {
						@Override
						public void run() {
							setVolumeImg(0);
						}
					});
				}
				if (ivSendVoice != null) {
					ivSendVoice.post(new Runnable() {
						public void run() {
							ivSendVoice.setImageResource(R.drawable.walkie_talkie_btn_mike_idle);
						}
					});
				}
			} else if (1 == state) {
				if (dwt != null && dwt.isShowing()) {
					dwt.cancel();
				}

				if (ivSendVoice != null) {
					ivSendVoice.post(new Runnable() {
						public void run() {
							int index = -1;
							if (walkieTalkieMapper != null) {
								if (walkieTalkieMapper.indexItems.containsKey(senderId)) {
									FRelationInfo info = walkieTalkieMapper.indexItems
											.get(senderId);
									index = walkieTalkieMapper.friendItems.indexOf(info);
									// An index of 0, the self entry, or -1, an unknown sender,
									// leaves the gallery selection unchanged.
									if(index>0){
										zgvPoepleList.setSelection(index);
									}
								}
								ivSendVoice
								.setImageResource(R.drawable.walkie_talkie_btn_mike_lock);
							}
						}
					});
				}
			}
		}

		@Override
		public void onErrorListener(final int retCode, final String message) {
			// The error callback is posted to the UI thread. Code -1 offers a retry dialog that
			// resends 1700; codes -2, -3 and -4 show a dialog that ends the session. Other codes
			// are ignored.
			packetHandler.post(new Runnable() {
				@Override
				public void run() {
					if(retCode == -1) {//실패 재시도
						LayoutUtil.showDefaultDialog(WalkieTalkie.this,
								message,
								getResources().getString(R.string.cm_ok_btn),
								getResources().getString(R.string.cm_cancel_btn), false,
								onDefaultDialogListener, null);

					} else if(retCode == -2 || retCode == -3 || retCode == -4) {
						LayoutUtil.showDefaultDialog(WalkieTalkie.this,
								message,
								getResources().getString(R.string.cm_ok_btn),  null, false,
								onWalkieTalkieReleaseListener, null);
					}
				}
			});
		}

		@Override
		public void onAcceptListener() {
			// Closes the reconnect progress dialog that onServiceConnected opens for a room that
			// has not been accepted yet.
			packetHandler.post(new Runnable() {
				@Override
				public void run() {
					if (dp != null && dp.isShowing()) {
						dp.cancel();
					}
				}
			});
		}

		@Override
		public void onUserChangeState() {
			// Refreshes the gallery and recounts the STATE_IN entries after the mapper changes
			// member states.
			packetHandler.post(new Runnable() {
				@Override
				public void run() {
					if (peopleAdapter != null) {
						peopleAdapter.notifyDataSetChanged();
					}
					tvPoepleIndex.setText(String.format("%d", getInsideUserCount()));
				}
			});
		}

		@Override
		public void onSpeakerChange(final boolean isSpeaker) {
			ivModeSwitch.post(new Runnable() {
				@Override
				public void run() {
					ivModeSwitch.setImageResource(isSpeaker? R.drawable.walkie_talkie_ico_circle_menu_front_speker : R.drawable.walkie_talkie_ico_speaker);
				}
			});
			
			ivWalkieSpeaker.post(new Runnable() {
				@Override
				public void run() {
					ivWalkieSpeaker.setImageResource(isSpeaker ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
				}
			});
		}
	};

	/**
	 * Maps the decibel value to a meter index through fixed upper bounds. For example, 2600 is not
	 * below 2500 but is below 2750, so it maps to 4, and anything from 2900 upward maps to 6.
	 */
	private int getVolumn(double decibel) {
		int volumn = 0;
		if (decibel < 500) {
			volumn = 0;
		} else if (decibel < 1000) {
			volumn = 1;
		} else if (decibel < 2000) {
			volumn = 2;
		} else if (decibel < 2500) {
			volumn = 3;
		} else if (decibel < 2750) {
			volumn = 4;
		} else if (decibel < 2900) {
			volumn = 5;
		} else {
			volumn = 6;
		}
		return volumn;
	}

	private void setVolumeImg(int volume) {
		if (volume < arrVolumeImg.length) {
			ivVolume.setImageResource(arrVolumeImg[volume]);
		}
	}

	private OTOAudioManager.OnDecibelListener onDecibelListener = new OTOAudioManager.OnDecibelListener() {
		@Override
		public void onDecibel(double decibel) {
			// The level is computed on the calling thread and only the image change is posted to
			// the meter view.
			if (ivVolume != null) {
				final int volumn = getVolumn(decibel);
				ivVolume.post(new Runnable() {
					@Override
					public void run() {
						setVolumeImg(volumn > 6 ? 6 : volumn);
					}
				});
			}
		}
	};

	private View.OnTouchListener onTouchVoiceRecode = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press, the order of checks matters. While playback runs, the button shows a lock
			// and vibrates. Without a mapper or audio manager it shows a toast. While a recording
			// start is already pending, it only vibrates. Returning false for the press stops the
			// rest of that touch gesture from reaching this listener.
			if (v.getId() == R.id.iv_walkie_talkie_send) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (walkieTalkieMapper != null && walkieTalkieMapper.isPlaying) {
						ivSendVoice.setImageResource(R.drawable.walkie_talkie_btn_mike_lock);
						vib.vibrate(500);
						return false;
					} else if (walkieTalkieMapper == null
							|| walkieTalkieMapper.audioManager == null) {
						Toast.makeText(WalkieTalkie.this,
								getString(R.string.record_cmt_cant_record), Toast.LENGTH_SHORT)
								.show();
						return false;
					} else if (walkieTalkieMapper.isRecord) {
						vib.vibrate(500);
						return false;
					} else {
						// isRecord blocks a second press until the delayed start runs. The beep
						// plays at once, and recording begins only after RECORD_START_DELAY_TIME.
						walkieTalkieMapper.isRecord = true;
						ivSendVoice.setImageResource(R.drawable.walkie_talkie_btn_mike_rec);
						walkieTalkieMapper.startRecordBeep();

						// Keeping a reference to the runnable lets a release before 500 ms cancel
						// it, so a short tap never records. When it runs, it selects the first
						// gallery entry and records into the "walkietalkie" cache path plus the
						// file index.
						packetHandler.postDelayed(recordStartRunnable = new Runnable() {
							@Override
							public void run() {
								if (walkieTalkieMapper.friendItems.size() > 0) {
									zgvPoepleList.setSelection(0);
								}
								walkieTalkieMapper.audioManager
								.startRecord(FileIOUtil.getDefaultDiskCachePath(
										WalkieTalkie.this, "walkietalkie") + voiceFileIndex);
								// The file index cycles through 0 to 50 inclusive: after 50 it
								// wraps to 0, so the 52nd recording reuses the first file name.
								if (voiceFileIndex < 50) {
									voiceFileIndex++;
								} else {
									voiceFileIndex = 0;
								}
								walkieTalkieMapper.isRecord = false;
							}
						}, RECORD_START_DELAY_TIME);
						startRingAnimation();
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					// Release or cancel first removes the pending start and stops the rings.
					// stopRecord(1) is the send path on release, and stopRecord(2) is the cancel
					// path on ACTION_CANCEL, as the inline comments mark.
					packetHandler.removeCallbacks(recordStartRunnable);
					stopRingAnimation();
					if (walkieTalkieMapper == null || walkieTalkieMapper.audioManager == null) {
						Toast.makeText(WalkieTalkie.this,
								getString(R.string.record_cmt_cant_record), Toast.LENGTH_SHORT)
								.show();
					} else {
						ivSendVoice.setImageResource(R.drawable.walkie_talkie_btn_mike_idle);
						walkieTalkieMapper.isRecord = false;
						if (event.getAction() == MotionEvent.ACTION_UP) {// 보냄
							walkieTalkieMapper.audioManager
							.stopRecord(1);
						} else {// 취소
							walkieTalkieMapper.audioManager
							.stopRecord(2);
						}
					}
				}
				// Consuming every event keeps the move and release events of a gesture coming to
				// this listener.
				return true;
			}
			return true;
		}

	};

	/**
	 * Press-to-record delay in milliseconds, the pending start runnable, and the rolling file-name
	 * index used by onTouchVoiceRecode.
	 */
	private final long RECORD_START_DELAY_TIME = 500;
	private Runnable recordStartRunnable = null;
	private int voiceFileIndex = 0;

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				// The title bar's left button closes the screen without sending any leave packet.
				finish();
				break;
			}
		}
	};

	private DialogWalkieTalkieExitSelected.OnSelected onSelected = new DialogWalkieTalkieExitSelected.OnSelected() {

		// The master's end-room choice sends only 1745 and schedules no local shutdown. The screen
		// closes when the 1745 reply reaches packetHandler, which schedules 800020.
		@Override
		public void onSelect2(Object key) { // 마스터 종료
			// 1745
			if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
				String sendData = WalkieTalkieMakePacket.make1745(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""), walkieTalkieMapper.roomId);
				walkieTalkieMapper.sendData("1745", sendData);
			}

		}

		@Override
		public void onSelect1(Object key) { // 1710 보냄
			if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
				String sendData = WalkieTalkieMakePacket.make1710(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""), walkieTalkieMapper.roomId);
				walkieTalkieMapper.sendData("1710", sendData);
			}
			packetHandler.sendEmptyMessageDelayed(800020, 1000);
		}
	};

	// 일반 퇴장
	private DialogDefault.OnDefaultDialogListener onExitListener = new DialogDefault.OnDefaultDialogListener() {

		// Confirmed leave: sends 1710 for the mapper's room if one exists, then ends the session 1
		// s later either way.
		@Override
		public void onOk(Object key) {
			if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
				String sendData = WalkieTalkieMakePacket.make1710(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""), walkieTalkieMapper.roomId);
				walkieTalkieMapper.sendData("1710", sendData);
			}
			packetHandler.sendEmptyMessageDelayed(800020, 1000);
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	// 끝날때 종료
	private DialogDefault.OnDefaultDialogListener onWalkieTalkieReleaseListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object key) {
			// Used by dialogs that report a closed or ended session; OK ends it after 100 ms.
			packetHandler.sendEmptyMessageDelayed(800020, 100);
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	private boolean doubleBackToExitPressedOnce = true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust the music stream with the system volume UI and are consumed. Back
		// is consumed while the waiting layout llBase2 is visible. Otherwise it goes to the
		// default handling while doubleBackToExitPressedOnce is true.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(llBase2.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				if (doubleBackToExitPressedOnce) {
					return super.onKeyDown(keyCode, event);
				} else {
					doubleBackToExitPressedOnce = true;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							doubleBackToExitPressedOnce = false;
						}
					}, 2000);
					return true;
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Shows the name of the centred member after checking the position against
			// friendItems. In a group, the master's name gets a master label appended.
			if (walkieTalkieMapper != null && walkieTalkieMapper.friendItems.size() > position) {
				FRelationInfo info = walkieTalkieMapper.friendItems.get(position);
				if (info != null) {
					String name = info.getSaveName();

					if (isGroup && strMasterId.equals(info.getAuthId())) {
						name += "["
								+ getString(R.string.profile_layer_cmt_group_master) + "]";
					}
					tvPoepleCurrentInfo.setText(name);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private DialogWalkieTalkieBeep.OnBeepVolSelected onBeepVolSelListener = new DialogWalkieTalkieBeep.OnBeepVolSelected() {

		@Override
		public void onSelect(int select) {
			// The chosen beep volume goes straight to the mapper only when one is bound; otherwise
			// the choice is dropped.
			if(walkieTalkieMapper != null) {
				walkieTalkieMapper.setBeepVol(select);
			}
		}
	};

	// 패킷 응답 처리
	private Handler packetHandler = new Handler() {
		// Socket packets carry their body in the message's data Bundle under PACKET_DATA and
		// PACKET_SEQ. The HTTP replies 1205, 1210 and 1230 carry a Bundle in msg.obj under
		// MSG_BODY_DATA. The 8000xx codes are local timers.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1700:
				// A 1700 reply arms the 70-second SEND_DELAY_TIME_EVENT timeout, which onDataRead
				// cancels when a packet with that number arrives.
				packetHandler.sendEmptyMessageDelayed(WalkieTalkie.SEND_DELAY_TIME_EVENT, 70000);
				break;

			/**
			 * 1205 블럭
			 */
			case 1205: {
				Bundle b;
				String bodyData;
				// Without a body, a network toast is shown and handling stops. A positive retCode
				// marks blockId as blocked in the database. -507 reports a deleted user, -413 and
				// -504 are silent, and any other code shows a network toast with the code
				// appended.
				b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
				} else {
					Toast.makeText(WalkieTalkie.this, getString(R.string.cm_cmt_check_network),
							Toast.LENGTH_SHORT).show();
					return;
				}

				TalkNewParseBase parse = new TalkNewParseBase();
				if (parse.parse(bodyData)) {
					if (parse.retCode > 0) {
						// blockId was stored by onBlockFriend just before this request was sent.
						playotoSql.updateIsBlock(true, blockId, 2, 1);
					} else if (parse.retCode == -507) {
						Toast.makeText(
								WalkieTalkie.this,
								getString(R.string.wktk_err_delete_user), Toast.LENGTH_SHORT)
								.show();
					} else if (parse.retCode != -413 && parse.retCode != -504) {
						Toast.makeText(WalkieTalkie.this,
								getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WalkieTalkie.this, getString(R.string.cm_cmt_check_network),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

			/**
			 * 1210 친구 추가
			 */
			case 1210: {
				Bundle b;
				String bodyData;

				b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
				} else {
					Toast.makeText(WalkieTalkie.this, getString(R.string.cm_cmt_check_network),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A positive retCode with friend info commits the friend to the database and
				// confirms with a toast. -507 and -532 get their own messages, and any other code
				// shows a network toast with the code.
				TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
				if (parse.parse(bodyData)) {
					if (parse.retCode > 0 && parse.fRelationInfo != null) {
						playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo,
								true);
						Toast.makeText(WalkieTalkie.this,
								getString(R.string.cm_add_friend_msg), Toast.LENGTH_SHORT)
								.show();
					} else if (parse.retCode == -507) {
						Toast.makeText(WalkieTalkie.this,
								getString(R.string.wktk_err_delete_user), Toast.LENGTH_SHORT)
								.show();
					} else if (parse.retCode == -532) {
						Toast.makeText(WalkieTalkie.this, getString(R.string.wktk_err_add_friend),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								WalkieTalkie.this,
								getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WalkieTalkie.this, getString(R.string.cm_cmt_check_network),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

			/**
			 * 1230 유저 정보 가져오기
			 */
			case 1230: {
				Bundle b;
				String bodyData;

				// A missing body is ignored silently, because these lookups run in the background
				// for placeholder entries.
				b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
				} else {
					break;
				}
				TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
				if (parse.parse(bodyData)) {
					// Only a retCode of exactly 1 is applied. The indexItems entry is the same
					// object that friendItems holds, so updating its name and checksum and then
					// notifying the adapter replaces the "Loading" label in the gallery.
					if (parse.retCode == 1) {
						playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo,
								true);

						if (walkieTalkieMapper != null
								&& walkieTalkieMapper.indexItems
								.containsKey(parse.fRelationInfo.getAuthId())) {
							FRelationInfo fInfo = walkieTalkieMapper.indexItems
									.get(parse.fRelationInfo.getAuthId());
							fInfo.setUserName(parse.fRelationInfo.getSaveName());
							fInfo.setNickName(parse.fRelationInfo.getSaveName());
							fInfo.setImgCheckSum(parse.fRelationInfo.getImgCheckSum());
							if (peopleAdapter != null) {
								peopleAdapter.notifyDataSetChanged();
							}
						}
					}
				}

			}
			break;

			case 1725:
				// Unlike 1715, 1740 and 1745, which decrypt with the mapper's session key, this
				// packet is ARIA-decrypted with the fixed client key. Packets for any room other
				// than the mapper's current one are dropped.
				Bundle b = msg.getData();
				if (b.containsKey("PACKET_DATA")
						&& b.containsKey("PACKET_SEQ")) {
					String bodyData = b.getString("PACKET_DATA");
					if (walkieTalkieMapper == null) {
						break;
					}
					try {
						ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
						bodyData = aria.decryptString(bodyData.trim());

						WalkieTalkiePacket1725 parse = new WalkieTalkiePacket1725();
						if (parse.parse(bodyData) == true) {
							if (walkieTalkieMapper == null || walkieTalkieMapper.roomId == null
									|| walkieTalkieMapper.roomId.equals(parse.roomId) == false) {
								break;
							}

							int i;
							int inUserCount = 0;
							int outUserCount = 0;
							// deleteUser starts as a copy of every listed member, and each id in
							// the packet's userList is removed from it. Whoever remains is no
							// longer reported and is dropped from friendItems and indexItems.
							// Example: list {me, A, B} and packet {me, A} remove B. stateTable
							// entries are not removed.
							HashMap<String, FRelationInfo> deleteUser = new HashMap<String, FRelationInfo>();

							for (i = 0; i < walkieTalkieMapper.friendItems.size(); i++) {
								FRelationInfo u = walkieTalkieMapper.friendItems.get(i);
								deleteUser.put(u.getAuthId(), u);
							}

							for (i = 0; i < parse.userList.size(); i++) {
								WalkieTalkieUserInfo walkieTalkieUser = parse.userList.get(i);
								if (walkieTalkieMapper != null) {
									walkieTalkieMapper.stateTable.put(walkieTalkieUser.uniqueId,
											walkieTalkieUser.state);
								}

								// Counts members inside and members out or blocked in this packet.
								// Both counts are used below.
								if (walkieTalkieUser.state == STATE_IN) {
									inUserCount++;
								} else if (walkieTalkieUser.state == STATE_OUT
										|| walkieTalkieUser.state == STATE_BLOCK) {
									outUserCount++;
								}
								if (deleteUser.containsKey(walkieTalkieUser.uniqueId)) {
									deleteUser.remove(walkieTalkieUser.uniqueId);
								}
							}

							Iterator<String> keys = deleteUser.keySet().iterator();
							while (keys.hasNext()) {
								String key = keys.next();
								FRelationInfo u = deleteUser.get(key);
								walkieTalkieMapper.friendItems.remove(u);
								if (walkieTalkieMapper.indexItems.containsKey(u.getAuthId())) {
									walkieTalkieMapper.indexItems.remove(u.getAuthId());
								}
							}

							// On the waiting layout, an entering user means the invite was
							// accepted. The speaker is forced on, the icons follow, and the
							// layouts swap to the session view. A one-to-one session also resets
							// the picture and clears the loader cache.
							if (llBase2.getVisibility() == View.VISIBLE) {
								if (TextUtils.isEmpty(parse.enterUser) == false) {// 초대 했을때
									if(walkieTalkieMapper != null) {
										walkieTalkieMapper.setSpeaker(true);
									}
									
									ivModeSwitch.post(new Runnable() {
										@Override
										public void run() {
											ivModeSwitch.setImageResource(R.drawable.walkie_talkie_ico_circle_menu_front_speker);
										}
									});
									ivWalkieSpeaker.post(new Runnable() {
										@Override
										public void run() {
											ivWalkieSpeaker.setImageResource(R.drawable.call_ico_speaker_on);
										}
									});
									

									llBase2.setVisibility(View.GONE);
									rlBase1.setVisibility(View.VISIBLE);

									if (!isGroup) {
										ivWalkiePic
										.setImageResource(R.drawable.friends_ico_basic_photo_list);
										thumbImageLoader.clearCache();
									}
								} else {
									// When all but one reported user are out or blocked, for
									// example two users with one out, so that 1 equals 2 minus 1,
									// the check is true. A one-to-one session then plays the busy
									// ring and shows a dialog that ends the session, and the break
									// skips the list refresh. A group instead shows the invite OK
									// button again.
									if (outUserCount == parse.userList.size() - 1) {// 혼자
										// 있을때
										if (walkieTalkieMapper == null
												|| walkieTalkieMapper.isGroup == false) {
											if(walkieTalkieMapper != null) {
												walkieTalkieMapper.busyRingStart();
											}

											LayoutUtil.showDefaultDialog(
													WalkieTalkie.this,
													getString(R.string.wktk_err_listener_state),
													getResources().getString(R.string.cm_ok_btn),
													null, false, onWalkieTalkieReleaseListener, null);
											break;
										}else{
											llWalkieOk.setVisibility(View.VISIBLE);
										}
									}
								}
							}

							// On the session view, only the first non-empty field in the order
							// block, out, enter is announced. The current user being blocked shows
							// a toast and ends the session after 1 s. Other users get a thumbnail
							// toast, but only when they are in indexItems.
							if (llBase2.getVisibility() != View.VISIBLE) {
								SharedPreferences spf = getSharedPreferences(
										"TALK", MODE_PRIVATE);
								String myId = spf.getString(
										"USER_ID_TELINK2", "");
								if (TextUtils.isEmpty(parse.blockUser) == false) {
									if (parse.blockUser.equals(myId)) {
										Toast.makeText(WalkieTalkie.this,
												getString(R.string.wktk_end_by_master),
												Toast.LENGTH_LONG).show();
										packetHandler.sendEmptyMessageDelayed(800020, 1000);
									} else {
										if (walkieTalkieMapper.indexItems
												.containsKey(parse.blockUser)) {
											if(isMaster) {
												showMessageToast(
														thumbImageLoader,
														walkieTalkieMapper.indexItems
														.get(parse.blockUser),
														getResources()
														.getString(R.string.group_cmt_left_msg));
											} else {
												showMessageToast(
														thumbImageLoader,
														walkieTalkieMapper.indexItems
														.get(parse.blockUser),
														getString(R.string.chatting_cmt_left_msg));
											}
											
										}
									}
								} else if (TextUtils.isEmpty(parse.outUser) == false
										&& parse.outUser.equals(myId) == false) {
									if (walkieTalkieMapper.indexItems.containsKey(parse.outUser)) {
										showMessageToast(
												thumbImageLoader,
												walkieTalkieMapper.indexItems.get(parse.outUser),
												getString(R.string.chatting_cmt_left_msg));
									}
								} else if (TextUtils.isEmpty(parse.enterUser) == false
										&& parse.enterUser.equals(myId) == false) {
									if (walkieTalkieMapper.indexItems
											.containsKey(parse.enterUser)) {
										showMessageToast(
												thumbImageLoader,
												walkieTalkieMapper.indexItems.get(parse.enterUser),
												getResources().getString(
														R.string.wktk_invited_msg));
									}
								}
							}

							// The counter uses this packet's inside count rather than
							// getInsideUserCount.
							if (peopleAdapter != null) {
								peopleAdapter.notifyDataSetChanged();
							}
							tvPoepleIndex.setText(String.format("%d", inUserCount));
						}
					} catch (Exception e) {
					}
				}
				break;
				
			case 1745:
				b = msg.getData();
				if (b.containsKey("PACKET_DATA")
						&& b.containsKey("PACKET_SEQ")) {
					String bodyData = b.getString("PACKET_DATA");
					// 1715, 1740 and 1745 decrypt with the mapper's ariaKey and are skipped while
					// no key is set.
					if (walkieTalkieMapper == null || walkieTalkieMapper.ariaKey == null) {
						break;
					}
					try {
						ARIACipher aria = new ARIACipher(walkieTalkieMapper.ariaKey.getBytes());
						bodyData = aria.decryptString(bodyData.trim());
						WalkieTalkiePacketBase parse = new WalkieTalkiePacketBase();
						// Any successfully parsed 1745 ends the session after 100 ms, whatever its
						// retCode.
						if (parse.parse(bodyData)) {
							packetHandler.sendEmptyMessageDelayed(800020, 100);
						}
					} catch (Exception e) {
					}
				}
				break;

			case 1715:
				b = msg.getData();
				if (b.containsKey("PACKET_DATA")
						&& b.containsKey("PACKET_SEQ")) {
					String bodyData = b.getString("PACKET_DATA");
					if (walkieTalkieMapper == null || walkieTalkieMapper.ariaKey == null) {
						break;
					}
					try {
						ARIACipher aria = new ARIACipher(walkieTalkieMapper.ariaKey.getBytes());
						bodyData = aria.decryptString(bodyData.trim());
						WalkieTalkiePacketBase parse = new WalkieTalkiePacketBase();
						if (parse.parse(bodyData)) {
							// Once shutdown has begun, the reply is ignored. A retCode of -541
							// announces the end of the channel and ends the session after 1 s.
							if (isDelete) {
								return;
							}
							if (parse.retCode == -541) {
								Toast.makeText(WalkieTalkie.this, getString(R.string.wktk_end_channel),
										Toast.LENGTH_LONG).show();
								packetHandler.sendEmptyMessageDelayed(
										800020, 1000);
							}
						}
					} catch (Exception e) {
					}
				}
				break;

			case 1740:
				b = msg.getData();
				if (b.containsKey("PACKET_DATA")
						&& b.containsKey("PACKET_SEQ")) {
					String bodyData = b.getString("PACKET_DATA");
					if (walkieTalkieMapper == null || walkieTalkieMapper.ariaKey == null) {
						break;
					}
					try {
						ARIACipher aria = new ARIACipher(walkieTalkieMapper.ariaKey.getBytes());
						bodyData = aria.decryptString(bodyData.trim());
						WalkieTalkiePacket1740 parse = new WalkieTalkiePacket1740();

						if (parse.parse(bodyData)) {
							// A positive retCode merges the reported states into stateTable and
							// refreshes the list and counter. Any other code means the room has
							// ended, unless shutdown is already under way.
							if (parse.retCode > 0) {// 정상적인 연결
								int i;
								for (i = 0; i < parse.userList.size(); i++) {
									WalkieTalkieUserInfo walkieTalkieUser = parse.userList.get(i);
									if (walkieTalkieMapper != null) {
										walkieTalkieMapper.stateTable.put(walkieTalkieUser.uniqueId,
												walkieTalkieUser.state);
									}
								}
								if (peopleAdapter != null) {
									peopleAdapter.notifyDataSetChanged();
								}
								tvPoepleIndex.setText(String.format("%d", getInsideUserCount()));
							} else {// 방이 종료
								if (isDelete) {
									return;
								}
								Toast.makeText(WalkieTalkie.this, getString(R.string.wktk_end_channel),
										Toast.LENGTH_LONG).show();
								packetHandler.sendEmptyMessageDelayed(
										800020, 1000);
							}
						}
					} catch (Exception e) {
					}
				}
				break;

			case SEND_DELAY_TIME_EVENT: {
				// The 70-second timeout leaves the room the same way the cancel button does:
				// listener removed, 1710 sent when a room exists, shutdown 1 s later.
				if (walkieTalkieMapper != null && walkieTalkieMapper.roomId != null) {
					llWalkieCancel.setOnClickListener(null);
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					String sendData = WalkieTalkieMakePacket.make1710(spf.getString(
							"SESSION_ID", ""), strRoomId);
					walkieTalkieMapper.sendData("1710", sendData);
				}
				packetHandler.sendEmptyMessageDelayed(800020, 1000);
			}
			break;

			/**
			 * 종료
			 */
			case 800020:
				// isDelete is set before the mapper is ended, so record-end, upload and late-reply
				// callbacks that check it stop acting.
				isDelete = true;
				if (walkieTalkieMapper != null) {
					walkieTalkieMapper.endWalkieTalkie();
				}
				finish();
				break;
				
			case 800021:
				// Runs every second while the session layout is hidden. Once 15 s have passed
				// since inviteTime, it resets inviteTime and shows the OK button again. Example:
				// pressing OK at 0 s hides the button, and a tick just after 15 s shows it. The
				// timer stops itself once rlBase1 becomes visible.
				if(rlBase1.getVisibility() != View.VISIBLE) {
					if (walkieTalkieMapper != null
							&& (walkieTalkieMapper.inviteTime + 15 * 1000) < System
							.currentTimeMillis()) {
						walkieTalkieMapper.inviteTime = System.currentTimeMillis();
						llWalkieOk.setVisibility(View.VISIBLE);
					}
					packetHandler.sendEmptyMessageDelayed(800021, 1000);
				} else {
					packetHandler.removeMessages(800021);
				}
				break;
			}
		}
	};

	private DialogWalkieTalkie.WallkieTalkiePopupListener walkieTalkiePopupListener = new DialogWalkieTalkie.WallkieTalkiePopupListener() {
		@Override
		public void onGoPage(Object key) {
			// Opens the member's profile through the base class's pdWrapper when it is available.
			FRelationInfo fInfo = (FRelationInfo) key;
			if (pdWrapper != null) {
				pdWrapper.createProfileActivity(2, fInfo, null,
						null);
			}
		}

		@Override
		public void onInviteUser(Object key) {
			if (walkieTalkieMapper != null) {
				FRelationInfo fInfo = (FRelationInfo) key;
				// Stamping the entry's invite time makes the master's popup show submenu 2 for
				// this user for the next 15 s. The 1735 carries "2" and the target id, unlike the
				// plain "1" sent by the OK button.
				fInfo.setInviteTime(System.currentTimeMillis());

				String sendData = WalkieTalkieMakePacket.make1735(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""),
						walkieTalkieMapper.roomId, "2", fInfo.getAuthId());
				walkieTalkieMapper.sendData("1735", sendData);
			}
		}

		@Override
		public void onExpelUser(Object key) { // 1730
			if (walkieTalkieMapper != null) {
				FRelationInfo fInfo = (FRelationInfo) key;
				// Expelling also stamps the invite time, so the same 15-second submenu rule
				// applies afterwards.
				fInfo.setInviteTime(System.currentTimeMillis());
				String sendData = WalkieTalkieMakePacket.make1730(getSharedPreferences(
						"TALK", MODE_PRIVATE).getString(
						"SESSION_ID", ""), walkieTalkieMapper.roomId,
						fInfo.getAuthId());
				walkieTalkieMapper.sendData("1730", sendData);
			}
		}

		@Override
		public void onAddFriend(Object key) {
			// 1210 친구 추가 요청
			FRelationInfo fInfo = (FRelationInfo) key;
			// The add-friend request shows a progress dialog, and its reply is handled as message
			// 1210 by packetHandler.
			DialogProgress dp1210 = new DialogProgress(WalkieTalkie.this);

			String sessionId = getSharedPreferences("TALK", MODE_PRIVATE)
					.getString("SESSION_ID", "");
			String sendData = TalkNewMakePacket.make1210(sessionId, fInfo.getAuthId());

			HttpSendTask http1210 = new HttpSendTask(dp1210, packetHandler, 1210, false,
					"POST", WalkieTalkie.this, 2,
					playotoSql);
			http1210.executeTask("http://api1.talk-server.example:9080/message", "1210", "1210", sendData, sessionId);
		}

		@Override
		public void onBlockFriend(Object key) {
			// 1205 블럭

			FRelationInfo fInfo = (FRelationInfo) key;
			DialogProgress dp1205 = new DialogProgress(WalkieTalkie.this);
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

			// blockId must be set before the request, because the 1205 reply handler reads it to
			// update the database.
			blockId = fInfo.getAuthId();

			String sessionId = spf.getString("SESSION_ID", "");
			String sendData = TalkNewMakePacket.make1205(sessionId, fInfo.getAuthId(), "1");

			HttpSendTask http1205 = new HttpSendTask(dp1205, packetHandler, 1205, false,
					"POST", WalkieTalkie.this, 2,
					playotoSql);
			http1205.executeTask("http://api1.talk-server.example:9080/message", "1205", "1205", sendData, sessionId);
		}
	};

	private String blockId;

	/**
	 * A single toast and its inflated view are created on first use and reused. Each call replaces
	 * the text and thumbnail, so a newer message takes over the same toast.
	 */
	private Toast toast = null;
	private ILImageView toastIvThumb;
	private TextView toastTvNick;

	/**
	 * appendStr is a format string that receives the member's saved name. The work is posted to
	 * packetHandler so it runs on the UI thread. When no thumbnail is returned right away, the
	 * no-photo icon is shown.
	 */
	private void showMessageToast(ImageLoader imageLoader, FRelationInfo fInfo, String appendStr) {
		packetHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((toast == null)) {
					toast = new Toast(WalkieTalkie.this);
					View mainView = getLayoutInflater().inflate(
							R.layout.dialog_walkietalkie_toast, null);
					toastIvThumb = (ILImageView) mainView.findViewById(R.id.iv_state_thumb);
					toastTvNick = (TextView) mainView.findViewById(R.id.tv_state_nick);
					toast.setView(mainView);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 180);
				}
				toastTvNick.setText(String.format(appendStr, fInfo.getSaveName()));

				String downloadUrl = ImageUtil.getDownLoadURL(WalkieTalkie.this,
						"0", fInfo.getAuthId(), "1");
				Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0,
						fInfo.getAuthId(), toastIvThumb, null, null, null, true, true);
				if (bitmap == null) {
					toastIvThumb.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
				}
				toast.show();
			}
		});
	}

	/**
	 * The three rings start at 0, 200 and 400 ms offsets, so they pulse in sequence while the
	 * button is held.
	 */
	private void startRingAnimation() {
		ivRing1.setVisibility(View.VISIBLE);
		ivRing2.setVisibility(View.VISIBLE);
		ivRing3.setVisibility(View.VISIBLE);
		ivRing1.startAnimation(createRingAnimation(0));
		ivRing2.startAnimation(createRingAnimation(200));
		ivRing3.startAnimation(createRingAnimation(400));
	}

	/**
	 * Clears the animations before hiding the rings so none keeps running on a hidden view.
	 */
	private void stopRingAnimation() {
		ivRing1.clearAnimation();
		ivRing2.clearAnimation();
		ivRing3.clearAnimation();
		ivRing1.setVisibility(View.GONE);
		ivRing2.setVisibility(View.GONE);
		ivRing3.setVisibility(View.GONE);
	}

	/**
	 * A new Animation is loaded for each ring because each one needs its own start offset.
	 */
	private Animation createRingAnimation(int offsetTime) {
		Animation ani = AnimationUtils.loadAnimation(this,
				R.anim.anim_voice_recording_scale);
		ani.setStartOffset(offsetTime);
		return ani;
	}
	
	/**
	 * Counts STATE_IN values across the whole stateTable, including ids that were dropped from
	 * friendItems. Example: {me: 2, A: 2, B: 1} gives 2.
	 */
	private int getInsideUserCount() {
		int insideUserCount = 0;
		if(walkieTalkieMapper != null) {
			ArrayList<Integer> arrState = new ArrayList<Integer>(walkieTalkieMapper.stateTable.values());
			int size = arrState.size();
			for(int i = 0; i < size; i++) {
				if(arrState.get(i) == STATE_IN) {
					insideUserCount++;
				}
			}
		}
		return insideUserCount;
	}

	private AudioRecorder.OnAudioRecordListener onAudioRecordListener = new AudioRecorder.OnAudioRecordListener() {
		@Override
		public void onRecordStart(String outFilePath) {
			// Resets the byte total that onRecordTimeUpdate accumulates for this recording.
			recordFileSize = 0;
		}

		@Override
		public void onRecordEnd(String outFilePath, boolean isCancel) {
			// Skipped once shutdown has begun. A recording is sent only when recordFileSize is at
			// least the audio manager's minimum play value and its PCM duration reaches 1000 ms; a
			// 600 ms clip is dropped. The beep is posted to the UI thread afterwards.
			if (isDelete == false) {
				walkieTalkieMapper.nextPlay();

				int minPlayTime = walkieTalkieMapper.audioManager.getMinimumPlayTime();
				long recodeTime = OTOAudioManager.getPcmPlayMsTime(recordFileSize);

				if (minPlayTime <= recordFileSize && recodeTime >= 1000) {
					walkieTalkieMapper.sendWalkieTalkieMessage(outFilePath);
				}
				if (walkieTalkieMapper != null) {
					packetHandler.post(new Runnable() {
						@Override
						public void run() {
							walkieTalkieMapper.startRecordBeep();
						}
					});
				}
			}
		}

		@Override
		public void onRecordTimeUpdate(long decodeFileSize) {
			// Adds each reported chunk size to the running total that onRecordEnd converts to a
			// duration.
			recordFileSize += decodeFileSize;
		}

		@Override
		public void onDontWriteSDCard(Exception e) {
			// A write failure on external storage is passed to the base class's checkSdCardWrite.
			checkSdCardWrite(e);
		}
	};

	private long recordFileSize = 0;
	/**
	 * Of these callbacks, only a finished upload does anything. It sends a 1715 with the uploaded
	 * file id for the current room, unless shutdown has begun or there is no room id.
	 */
	private TalkFileUploadTask.UploadListener uploadListener = new TalkFileUploadTask.UploadListener() {

		@Override
		public void onUpLoadStart(Object key, String fileId, long fullSize, long offset) {
		}

		@Override
		public void onResultFileUpLoadFail(Object key, String fileId, String packetNum, long retCode) {
		}

		@Override
		public void onUpLoadProgress(Object key, String fileId, long size) {
		}

		@Override
		public void onResultFileUpLoad(Object key, String packetNum, TalkFileUploadParse parser) {
			if (walkieTalkieMapper != null && isDelete == false) {
				if (walkieTalkieMapper.roomId != null) {
					String sendData = WalkieTalkieMakePacket.make1715(getSharedPreferences(
							"TALK", MODE_PRIVATE).getString(
							"SESSION_ID", ""), walkieTalkieMapper.roomId,
							parser.fileId);
					walkieTalkieMapper.sendData("1715", sendData);
				}
			}
		}
	};
}
