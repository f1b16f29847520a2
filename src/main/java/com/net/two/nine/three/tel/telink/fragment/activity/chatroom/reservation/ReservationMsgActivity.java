/*
 * Schedules a voice message to a friend or a group: the user picks a date and time, records audio
 * into a cache file, can play it back, and then saves. The launch intent or the saved state fills
 * the shared ReservationInfo. initLayout then binds the views and, in edit mode, setPlayer loads
 * the stored recording. Recorder callbacks post their UI work to handler and add to the decoded
 * size that drives the time label, the progress bar and the minimum-length check. Saving runs
 * commitReservationInfo, which sends code 800014 to packetResultHandler. That handler starts an
 * upload or a text-only request; on success it renames the audio file to the server id, writes the
 * local row and opens the message box.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom.reservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDay;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogTime;
import com.net.two.nine.three.tel.telink.info.ReservationInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1385_1395;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * playotoSql, relationMap, userThumbLoader and checkSdCardWrite are used here without being
 * declared, so they come from the inherited activity classes.
 */
public class ReservationMsgActivity extends BaseFragmentActivity {
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	public static final String EXTRA_IS_GROUP = "EXTRA_IS_GROUP";
	/**
	 * Group flag values: 1 marks a group and 2 a single friend. isGroup also picks the thumbnail
	 * type and which relation lookup initLayout uses.
	 */
	public static final int EXTRA_IS_GROUP_NORMAL = 2;
	public static final int EXTRA_IS_GROUP_GROUP = 1;
	public static final String EXTRA_IS_EDIT = "IS_EDIT";
	/**
	 * Edit flag values: 2 creates a new reservation, and 1 edits the one named by
	 * EXTRA_RESERVATION_ID.
	 */
	public static final int EXTRA_IS_EDIT_NEW = 2;
	public static final int EXTRA_IS_EDIT_EDIT = 1;
	public static final String EXTRA_RESERVATION_ID = "EXTRA_RESERVATION_ID";
	public static final String EXTRA_RESERVATION_TIME = "EXTRA_RESERVATION_TIME";
	/**
	 * Code sent after a file upload finishes. As a final field with a constant initializer, it can
	 * serve as a case label in packetResultHandler.
	 */
	public final int UPLOAD_END = 110222;

	private ILImageView ivResvMsgUserPic = null;
	private TextView tvResvMsgUserName = null;
	private TextView tvResvMsgUserComment = null;
	private LinearLayout llReservationDate = null;
	private LinearLayout llReservationTime = null;
	private TextView tvResvMsgYear = null;
	private TextView tvResvMsgMonth = null;
	private TextView tvResvMsgDay = null;
	private TextView tvResvMsgAPM = null;
	private TextView tvResvMsgHour = null;
	private TextView tvResvMsgMin = null;
	private LinearLayout llResvMsgRecoding = null;
	private TextView tvResvMsgRecoding = null;
	private TextView tvResvMsgRecodTime = null;
	private ImageView ivResvMsgRecoding = null;
	private Button btnResvMsgBox = null;
	private Button btnBottomLeft = null;
	private Button btnBottomRight = null;
	private ProgressBar pbPlay = null;
	private ImageButton ibtnPlay = null;
	private TextView tvPlay = null;
	private ImageView ivPlayIco = null;
	/**
	 * Overwritten by processIntent or loadSaveInstanceState before initLayout reads it.
	 */
	private int isEdit = EXTRA_IS_EDIT_EDIT;
	/**
	 * Shared by every callback. It holds the recipient, the reservation id and time, and the
	 * decoded recording size that resetPlayer and both minimum-length checks read.
	 */
	private ReservationInfo resInfo = new ReservationInfo();
	/**
	 * Built in a field initializer on the main thread, so the runnables it receives run there.
	 */
	private Handler handler = new Handler();
	private final String VOICE_TEMP_NAME = "res_temp";
	/**
	 * File name inside the reservation cache folder. It is reset to the temp name on each
	 * recording tap and set to the reservation id in edit mode. After a successful save the file
	 * is renamed to the server id.
	 */
	private String VOICE_FILE_NAME = VOICE_TEMP_NAME;
	/**
	 * Initialized in onResume and released in onPause, so its listeners are attached again on
	 * every resume.
	 */
	private OTOAudioManager audioManager = new OTOAudioManager();

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reservation_message);
		if (savedInstanceState == null) {
			processIntent();
		} else {
			loadSaveInstanceState(savedInstanceState);
		}
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.scheduled_msg_cmt_msg), titleBtnClick);
		// Runs after processIntent or the restore, because it reads isGroup, friendId, isEdit and
		// resId from resInfo.
		initLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that processIntent reads the new extras rather than those of
		// the first launch.
		setIntent(intent);
		processIntent();
	}

	/**
	 * The reservation id and time are added only for an edit launch with a non-null id. An edit
	 * launch with a null id arrives without resId, and initLayout then skips setPlayer.
	 */
	public static void startReservationMsgActivity(Activity activity, String friendId, int isGroup, int isEdit, String reservationId, long reservationTime) {
		Intent intent = new Intent(activity, ReservationMsgActivity.class);
		intent.putExtra(EXTRA_USER_ID, friendId);
		intent.putExtra(EXTRA_IS_GROUP, isGroup);
		intent.putExtra(EXTRA_IS_EDIT, isEdit);
		if (isEdit == EXTRA_IS_EDIT_EDIT && reservationId != null) {
			intent.putExtra(EXTRA_RESERVATION_ID, reservationId);
			intent.putExtra(EXTRA_RESERVATION_TIME, reservationTime);
		}
		activity.startActivity(intent);
	}

	/**
	 * Edit mode is the default field value, but a missing extra reads as new. resId and its time
	 * are read only in edit mode.
	 */
	private void processIntent() {
		resInfo.friendId = getIntent().getStringExtra(EXTRA_USER_ID);
		resInfo.isGroup = getIntent().getIntExtra(EXTRA_IS_GROUP, EXTRA_IS_GROUP_NORMAL);
		isEdit = getIntent().getIntExtra(EXTRA_IS_EDIT, EXTRA_IS_EDIT_NEW);
		if (isEdit == EXTRA_IS_EDIT_EDIT) {
			resInfo.resId = getIntent().getStringExtra(EXTRA_RESERVATION_ID);
			resInfo.resTime = getIntent().getLongExtra(EXTRA_RESERVATION_TIME, 0L);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the same five values that processIntent reads, so a recreated activity can
		// rebuild resInfo without its intent.
		savedInstanceState.putString(EXTRA_USER_ID, resInfo.friendId);
		savedInstanceState.putInt(EXTRA_IS_GROUP, resInfo.isGroup);
		savedInstanceState.putInt(EXTRA_IS_EDIT, isEdit);
		savedInstanceState.putString(EXTRA_RESERVATION_ID, resInfo.resId);
		savedInstanceState.putLong(EXTRA_RESERVATION_TIME, resInfo.resTime);
	}

	private void loadSaveInstanceState(Bundle savedInstanceState) {
		resInfo.friendId = savedInstanceState.getString(EXTRA_USER_ID);
		// Bundle getters return 0 or null for missing keys. An isEdit of 0 matches neither flag
		// value, so every isEdit check in this class takes its new-reservation branch.
		resInfo.isGroup = savedInstanceState.getInt(EXTRA_IS_GROUP);
		isEdit = savedInstanceState.getInt(EXTRA_IS_EDIT);
		resInfo.resId = savedInstanceState.getString(EXTRA_RESERVATION_ID);
		resInfo.resTime = savedInstanceState.getLong(EXTRA_RESERVATION_TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-initialized on each resume because onPause releases it; the playback and record
		// listeners are attached again right after.
		audioManager.init(this, null, false);
		audioManager.setUpdateListener(oppuListener, null);
		audioManager.setOnAudioRecordListener(onAudioRecordListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		audioManager.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public AudioTrack.OnPlaybackPositionUpdateListener oppuListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		// 当AudioTrakc播放到setNotificationMarkerPosition中指定的帧数时回调。
		@Override
		public void onMarkerReached(AudioTrack track) {
		}

		// setPositionNotificationPeriod中没setNotificationMarkerPosition的帧数都回调。
		// 这个函数是得知AudioTrakc播放进度的好办法。
		@Override
		public void onPeriodicNotification(AudioTrack track) {
			// Each periodic notification moves the bar one step. Its maximum comes from
			// getProgressMax in resetPlayer, so reaching it counts as the end of playback and
			// resets the view.
			pbPlay.setProgress(pbPlay.getProgress() + 1);
			if (pbPlay.getProgress() >= pbPlay.getMax()) {
				resetPlayer(true);
			}
		}
	};

	private AudioRecorder.OnAudioRecordListener onAudioRecordListener = new AudioRecorder.OnAudioRecordListener() {
		@Override
		public void onRecordStart(String outFilePath) {
			// Cleared before the posted reset, so resetPlayer sees size 0, hides the play button
			// and shows 00:00.
			resInfo.recordFileSize = 0;
			handler.post(new Runnable() {
				@Override
				public void run() {
					resetPlayer(false);
				}
			});
		}

		@Override
		public void onRecordEnd(String outFilePath, boolean isCancel) {
			if (isCancel) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ReservationMsgActivity.this, getString(R.string.page_posting_cmt_voice_cancel), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Compares the decoded size gathered by onRecordTimeUpdate with the manager
				// minimum. A short take only shows a toast and keeps its size, so the save button
				// rejects it again.
				int minPlayTime = audioManager.getMinimumPlayTime();
				if (minPlayTime > resInfo.recordFileSize) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReservationMsgActivity.this, getString(R.string.page_posting_cmt_voice_too_short), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReservationMsgActivity.this, getString(R.string.record_cmt_done), Toast.LENGTH_SHORT).show();
							// For a valid take, resetPlayer(true) rescales the bar and shows the
							// play button with the recorded length.
							resetPlayer(true);
						}
					});
				}
			}
		}

		@Override
		public void onRecordTimeUpdate(final long decodeFileSize) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Added inside the posted runnable, so the total is changed on the main
					// thread. It is then converted to seconds of PCM playback for the running
					// timer label.
					resInfo.recordFileSize += decodeFileSize;
					int playTime = OTOAudioManager.getPcmPlayTime((int) resInfo.recordFileSize);
					tvResvMsgRecodTime.setText(StringUtil.getSecondToFormatString(playTime));
				}
			});
		}

		@Override
		public void onDontWriteSDCard(Exception e) {
			checkSdCardWrite(e);
		}
	};

	private DialogTime.OnTimeListener onTimeListener = new DialogTime.OnTimeListener() {
		@Override
		public void onTime(int dayOfHour, int minute) {
			// The hour arrives in 24-hour form. The text shows it modulo 12, while the tag keeps
			// the 24-hour value that the time dialog and commitReservationInfo read. For example,
			// 14:05 shows PM, 2 and 5, with tag 14.
			tvResvMsgAPM.setText(dayOfHour >= 12 ? "PM" : "AM");
			tvResvMsgHour = (TextView) findViewById(R.id.tv_reservation_msg_time_hour);
			tvResvMsgHour.setText(String.valueOf(dayOfHour % 12));
			tvResvMsgHour.setTag(Integer.valueOf(dayOfHour));
			tvResvMsgMin = (TextView) findViewById(R.id.tv_reservation_msg_time_min);
			tvResvMsgMin.setText(String.valueOf(minute));
		}
	};
	private DialogDay.OnDayListener onDayListener = new DialogDay.OnDayListener() {
		@Override
		public void onDay(int year, int month, int dayOfMonth) {
			// Values are shown exactly as the dialog returns them. The date dialog and
			// commitReservationInfo later read them back as integers.
			tvResvMsgYear.setText(String.valueOf(year));
			tvResvMsgMonth.setText(String.valueOf(month));
			tvResvMsgDay.setText(String.valueOf(dayOfMonth));
		}
	};
	/**
	 * Set when the user stops a recording. In edit mode it decides whether saving uploads the
	 * audio again or sends only the new time.
	 */
	private boolean isRecord = false;
	private View.OnClickListener activityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_reservation_date:
				// The current field texts seed the dialog; Integer.valueOf throws if a field holds
				// anything but digits.
				int year = Integer.valueOf(tvResvMsgYear.getText().toString());
				int month = Integer.valueOf(tvResvMsgMonth.getText().toString());
				int day = Integer.valueOf(tvResvMsgDay.getText().toString());
				DialogDay dd = new DialogDay(ReservationMsgActivity.this, year, month, day, onDayListener, true);
				dd.show();
				break;
			case R.id.ll_reservation_time:
				// Unboxing the tag assumes initLayout, setPlayer or onTime has already stored the
				// 24-hour value.
				int hour = (Integer) tvResvMsgHour.getTag();
				int minute = Integer.valueOf(tvResvMsgMin.getText().toString());
				DialogTime dt = new DialogTime(ReservationMsgActivity.this, hour, minute, onTimeListener);
				dt.show();
				break;
			case R.id.ll_reservation_msg_recoding:
				// Every tap targets the temp file, so a new take is written there and not over the
				// file named by the reservation id.
				VOICE_FILE_NAME = VOICE_TEMP_NAME;
				// Tag cycle: a null or "record-end" tag starts recording and sets "record", and
				// "record" stops it and sets "record-end". The first tap on a fresh view, with a
				// null tag, therefore starts recording.
				if (v.getTag() != null && !v.getTag().equals("record-end")) {
					isRecord = true;
					v.setTag("record-end");
					tvResvMsgRecodTime.setVisibility(View.GONE);
					tvResvMsgRecoding.setVisibility(View.VISIBLE);
					ivResvMsgRecoding.setImageResource(R.drawable.reserve_ico_recording);
					tvResvMsgRecoding.setText(getString(R.string.record_again));
					// Stopping switches the speaker on for playback, and starting a recording
					// switches it off.
					audioManager.stopRecord(1);
					if (audioManager != null) {
						audioManager.setSpeaker(true);
					}
				} else {
					v.setTag("record");
					tvResvMsgRecodTime.setVisibility(View.VISIBLE);
					tvResvMsgRecoding.setVisibility(View.GONE);
					ivResvMsgRecoding.setImageResource(R.drawable.reserve_ico_stop);
					// The take is written to the reservation cache folder under the current file
					// name.
					audioManager.startRecord(FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation") + VOICE_FILE_NAME);
					if (audioManager != null) {
						audioManager.setSpeaker(false);
					}
				}
				break;
			case R.id.btn_reservation_msg_box:
				ReservationMsgBoxActivity.startReservationMsgBoxActivity(ReservationMsgActivity.this, resInfo.friendId, resInfo.isGroup, tvResvMsgUserName.getText().toString());
				break;
			case R.id.btn_common_bottom_left:
				finish();
				break;
			case R.id.btn_common_bottom_right:
				try {
					// Saving is refused unless the recorded size reaches the manager minimum. Any
					// exception thrown in this block shows the schedule failure toast instead.
					int minPlayTime = audioManager.getMinimumPlayTime();
					if (minPlayTime > resInfo.recordFileSize) {
						Toast.makeText(ReservationMsgActivity.this, getString(R.string.page_posting_cmt_voice_too_short), Toast.LENGTH_SHORT).show();
					} else {
						commitReservationInfo();
					}
				} catch (Exception e) {
					Toast.makeText(ReservationMsgActivity.this, getString(R.string.schedule_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ibtn_common_voice_play:
				// A null or "Stop" tag plays the current file from the start; any other tag
				// toggles pause and resume. resetPlayer sets the tag back to "Stop" when playback
				// ends.
				if (v.getTag() == null || ((String) v.getTag()).equals("Stop")) {
					audioManager.nextPlayData(FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation") + VOICE_FILE_NAME);
					ibtnPlay.setBackgroundResource(R.drawable.chats_btn_voice_pause);
					v.setTag("Play");
				} else {
					if (!audioManager.isPause()) {
						ibtnPlay.setBackgroundResource(R.drawable.chats_btn_voice_play);
						pbPlay.setProgress(pbPlay.getProgress() + 1);
						audioManager.pausePlayer();
					} else {
						ibtnPlay.setBackgroundResource(R.drawable.chats_btn_voice_pause);
						audioManager.resumePlayer();
					}
				}
				break;
			}
		}
	};

	/**
	 * Only the result and failure callbacks act; start and progress events are ignored. A failure
	 * shows the raw return code in a toast.
	 */
	TalkFileUploadTask.UploadListener resultListener = new TalkFileUploadTask.UploadListener() {
		@Override
		public void onUpLoadStart(Object key, String fileId, long fullSize, long offset) {

		}

		@Override
		public void onUpLoadProgress(Object key, String fileId, long size) {

		}

		@Override
		public void onResultFileUpLoadFail(Object key, String fileId, String packetNum, long retCode) {
			Toast.makeText(ReservationMsgActivity.this, "RetCode : " + retCode, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResultFileUpLoad(Object key, String packetNum, TalkFileUploadParse parser) {
			// The packet number is parsed into arg1 and the server id is placed in obj, then
			// delivered to packetResultHandler 500 ms later. A packet number that is not numeric
			// makes Integer.parseInt throw NumberFormatException.
			Message msg = new Message();
			msg.what = UPLOAD_END;
			msg.arg1 = Integer.parseInt(packetNum);
			msg.obj = parser.resId;
			packetResultHandler.sendMessageDelayed(msg, 500);
		}
	};

	/**
	 * Main-thread dispatcher keyed by code. It handles upload completion, the replies parsed for
	 * 1385 and 1395, toast requests from showToast, and the 800014 save request from
	 * commitReservationInfo.
	 */
	private Handler packetResultHandler = new Handler() {
		public void handleMessage(Message message) {
			String path = null;
			switch (message.what) {
			case UPLOAD_END:
				// The local file is renamed to the server id unless it already has that name.
				// setPlayer later opens the file named by the reservation id, so edits can find
				// it.
				path = FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation");
				resInfo.resId = (String) message.obj;
				if (resInfo.resId != null) {
					if (!resInfo.resId.equals(VOICE_FILE_NAME)) {
						FileIOUtil.renameFile(path, VOICE_FILE_NAME, path, resInfo.resId);
					}
				}
				// A new reservation (1385) is stored; a new recording (1395) updates its row.
				if (message.arg1 == 1385) {
					playotoSql.getExecuteReservation().insertReservationInfo(resInfo);
				} else {
					playotoSql.getExecuteReservation().updateReservationInfo(resInfo);
				}
				// finish comes before the message box opens, so going back from the box does not
				// return to this screen.
				finish();
				ReservationMsgBoxActivity.startReservationMsgBoxActivity(ReservationMsgActivity.this, resInfo.friendId, resInfo.isGroup, tvResvMsgUserName.getText().toString());
				break;
			case 1385:
				// The reply bundle is read from obj. A missing MSG_BODY_DATA key, a failed parse
				// and a non-positive code each end in the network dialog, and the last case also
				// shows the code. Codes -503 and -502 are the exception: they start the user kill
				// instead.
				Bundle b = (Bundle) message.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1385_1395 parse = new TalkNewParse1385_1395();
					if (parse.parse(bodyData)) {
						if (parse.retCode > 0) {
							path = FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation");
							resInfo.resId = parse.resId;
							if (resInfo.resId != null) {
								if (!resInfo.resId.equals(VOICE_FILE_NAME)) {
									FileIOUtil.renameFile(path, VOICE_FILE_NAME, path, resInfo.resId);
								}
							}
							playotoSql.getExecuteReservation().insertReservationInfo(resInfo);
							finish();
							ReservationMsgBoxActivity.startReservationMsgBoxActivity(ReservationMsgActivity.this, resInfo.friendId, resInfo.isGroup, tvResvMsgUserName.getText().toString());
						} else if (parse.retCode == -503L || parse.retCode == -502L) {
							//自动踢出机能
							TalkService.startUserKill(ReservationMsgActivity.this);
						} else {
							LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case 1395:
				// Same handling as 1385, but the row is updated rather than inserted. Here -502
				// and -503 show the network dialog like any other non-positive code.
				Bundle b95 = (Bundle) message.obj;
				if (b95.containsKey("MSG_BODY_DATA")) {
					String bodyData = b95.getString("MSG_BODY_DATA");
					TalkNewParse1385_1395 parse = new TalkNewParse1385_1395();
					if (parse.parse(bodyData)) {
						if (parse.retCode > 0) {
							path = FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation");
							resInfo.resId = parse.resId;
							if (resInfo.resId != null) {
								if (!resInfo.resId.equals(VOICE_FILE_NAME)) {
									FileIOUtil.renameFile(path, VOICE_FILE_NAME, path, resInfo.resId);
								}
							}
							playotoSql.getExecuteReservation().updateReservationInfo(resInfo);
							finish();
							ReservationMsgBoxActivity.startReservationMsgBoxActivity(ReservationMsgActivity.this, resInfo.friendId, resInfo.isGroup, tvResvMsgUserName.getText().toString());
						} else {
							LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(ReservationMsgActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case 800010:
				// The text travels in the data bundle under CONTENT, so showToast can post it from
				// any thread.
				Bundle toastData = message.getData();
				if (toastData.containsKey("CONTENT")) {
					String content = toastData.getString("CONTENT");
					Toast.makeText(ReservationMsgActivity.this, content, Toast.LENGTH_SHORT).show();
				}
				break;
			case 800014:
				// A single progress dialog is handed to whichever request starts below.
				DialogProgress dp = new DialogProgress(ReservationMsgActivity.this);
				path = FileIOUtil.getDefaultDiskCachePath(ReservationMsgActivity.this, "reservation");

				// Three paths. An edit with a new take uploads the audio again as a 1395 file
				// packet. An edit without one sends only the new time as a 1395 HTTP request. A
				// new reservation uploads the audio as a 1385 file packet that also carries the
				// recipient, the group flag and the length.
				if (isEdit == EXTRA_IS_EDIT_EDIT) {
					if (isRecord) {
						try {
							File audioFile = new File(path, VOICE_FILE_NAME);
							if (!audioFile.exists()) {
								Toast.makeText(ReservationMsgActivity.this, getString(R.string.cannot_find_audio_file), Toast.LENGTH_SHORT).show();
							} else {
								// The key is the first 24 of the 32 hex characters of a random
								// UUID with its dashes removed. It goes both into the packet and
								// to the upload task.
								String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
								SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
								// The reservation time is sent after conversion by
								// milliTimeToNanoTime, and the size field is the file length in
								// bytes.
								byte[] data = TalkNewMakeFilePacket.makeTcp1395(spf, ariaKey, getSharedSessionId(), resInfo.resId, String.valueOf(TimeManager.milliTimeToNanoTime(resInfo.resTime)), String.valueOf(audioFile.length()), "0", 0);
								TalkFileUploadTask file1395 = new TalkFileUploadTask(dp, ariaKey, "1395", 1396, data, audioFile, null, null, 0, null, resultListener, ReservationMsgActivity.this);
								file1395.executeTask();
							}
						} catch (Exception e) {
						}
					} else {
						String sessionId = getSharedSessionId();
						// The text request carries the time as yyyy-MM-dd HH:mm:ss. HttpSendTask
						// receives packetResultHandler and code 1395, matching the case that
						// parses a 1395 reply.
						String sendData = TalkNewMakePacket.make1395(sessionId, resInfo.resId, TimeManager.timeLongToString(ReservationMsgActivity.this, resInfo.resTime, "yyyy-MM-dd HH:mm:ss"));
						HttpSendTask http1395 = new HttpSendTask(dp, packetResultHandler, 1395, false, "POST", ReservationMsgActivity.this, 2, playotoSql);
						http1395.executeTask("http://api.voice-server.example:9080/message", "1395", "1395", sendData, sessionId);
					}
				} else {
					try {
						File audioFile = new File(path, VOICE_FILE_NAME);
						if (!audioFile.exists()) {
							Toast.makeText(ReservationMsgActivity.this, getString(R.string.cannot_find_audio_file), Toast.LENGTH_SHORT).show();
						} else {
							String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
							SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
							// audioTime is in seconds from getPcmPlayTime and is multiplied by
							// 1000 for the packet, so 7 seconds goes out as 7000.
							byte[] data = TalkNewMakeFilePacket.makeTcp1385(spf, ariaKey, getSharedSessionId(), resInfo.friendId, String.valueOf(resInfo.isGroup), String.valueOf(TimeManager.milliTimeToNanoTime(resInfo.resTime)), String.valueOf(resInfo.audioTime * 1000), String.valueOf(audioFile.length()), "0", 0);
							TalkFileUploadTask file1385 = new TalkFileUploadTask(dp, ariaKey, "1385", 1386, data, audioFile, null, null, 0, null, resultListener, ReservationMsgActivity.this);
							file1385.executeTask();
						}
					} catch (Exception e) {
					}
				}
				break;
			}

		}
	};

	/**
	 * Builds the chosen moment from the visible fields and the hour tag. Anything earlier than ten
	 * minutes from now (600000 ms) is rejected with a toast. Otherwise it stores the time, length
	 * and file size in resInfo and posts 800014, so the sending runs on packetResultHandler.
	 */
	private void commitReservationInfo() {
		try {
			String path = FileIOUtil.getDefaultDiskCachePath(this, "reservation");
			int year = Integer.valueOf(tvResvMsgYear.getText().toString());
			int month = Integer.valueOf(tvResvMsgMonth.getText().toString());
			int day = Integer.valueOf(tvResvMsgDay.getText().toString());
			int hour = (Integer) tvResvMsgHour.getTag();
			int minute = Integer.valueOf(tvResvMsgMin.getText().toString());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
			// The fields are zero-padded to fit the parse pattern; for example, month 3, day 5,
			// hour 14 and minute 5 end in 0305 14:05. The string is parsed in the device's default
			// time zone.
			String resTime = String.format("%04d%02d%02d %02d:%02d", year, month, day, hour, minute);

			Date d = sdf.parse(resTime);
			// A time exactly ten minutes ahead passes, because the check uses a strict less-than.
			if (d.getTime() < (System.currentTimeMillis() + 600000L)) {
				showToast(getString(R.string.schedule_min));
			} else {
				resInfo.resTime = d.getTime();
				resInfo.audioTime = OTOAudioManager.getPcmPlayTime((int) resInfo.recordFileSize);
				// File.length returns 0 for a missing file. The 800014 step then checks that the
				// file exists and reports it if not.
				resInfo.audioFileSize = new File(path, VOICE_FILE_NAME).length();
				packetResultHandler.sendEmptyMessage(800014);
			}
		} catch (Exception e) {
			// Parse and number errors are only logged; the user sees no message.
			Log.e("OV_TALK", e.toString(), e);
		}
	}

	/**
	 * Routes the text through packetResultHandler under code 800010 rather than showing the toast
	 * directly.
	 */
	private void showToast(String content) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("CONTENT", content);
		msg.setData(data);
		msg.what = 800010;
		packetResultHandler.sendMessage(msg);
	}

	/**
	 * Reads the session id stored under SESSION_ID in the TALK preferences, returning an empty
	 * string when none is saved.
	 */
	private String getSharedSessionId() {
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		return spf.getString("SESSION_ID", "");
	}

	/**
	 * Rescales and rewinds the progress bar. Its maximum is getProgressMax of the decoded size, or
	 * 1000 when nothing is recorded. The play button appears only when isRestart is true and the
	 * size is positive. The tag returns to "Stop" so the next tap starts playback afresh.
	 */
	private void resetPlayer(boolean isRestart) {
		if (resInfo.recordFileSize > 0) {
			int progressMaxSize = OTOAudioManager.getProgressMax((int) resInfo.recordFileSize);
			pbPlay.setMax(progressMaxSize);
		} else {
			pbPlay.setMax(1000);
		}
		pbPlay.setProgress(0);
		ibtnPlay.setTag("Stop");
		if (isRestart && resInfo.recordFileSize > 0) {
			int playTime = OTOAudioManager.getPcmPlayTime((int) resInfo.recordFileSize);
			tvPlay.setText(StringUtil.getSecondToFormatString(playTime));
			ibtnPlay.setVisibility(View.VISIBLE);
		} else {
			tvPlay.setText("00:00");
			ibtnPlay.setVisibility(View.GONE);
		}
		ibtnPlay.setBackgroundResource(R.drawable.chats_btn_voice_play);
	}

	/**
	 * Works only in edit mode. It points VOICE_FILE_NAME at the file saved under the reservation
	 * id and estimates the decoded size from audioFileSize. If the file exists, the estimate is
	 * replaced by the file's real decoded size. An empty file is reported as corrupt and deleted,
	 * leaving the estimate. The parameter is the resInfo field itself.
	 */
	private void setPlayer(ReservationInfo resInfo) {
		if (isEdit == EXTRA_IS_EDIT_EDIT) {
			VOICE_FILE_NAME = resInfo.resId;
			resInfo.recordFileSize = OTOAudioManager.getPcmDecodeSize(resInfo.audioFileSize);
			File f = new File(FileIOUtil.getDefaultDiskCachePath(this, "reservation") + VOICE_FILE_NAME);
			if (f.exists()) {
				if (f.length() > 0L) {
					resInfo.recordFileSize = OTOAudioManager.getPcmDecodeFileSize(f);
				} else {
					Toast.makeText(this, getString(R.string.exception_corrupt_file), Toast.LENGTH_LONG).show();
					f.delete();
				}
			} else {
				Toast.makeText(this, getString(R.string.cannot_find_audio_file), Toast.LENGTH_LONG).show();
			}
			// Posted so that it runs after initLayout has written its ten-minute default, and
			// replaces that default with the stored time.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(ReservationMsgActivity.this.resInfo.resTime));
					tvResvMsgYear.setText(String.valueOf(cal.get(Calendar.YEAR)));
					tvResvMsgMonth.setText(String.valueOf((cal.get(Calendar.MONTH) + 1)));
					tvResvMsgDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
					tvResvMsgAPM.setText(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
					// The text uses the 12-hour HOUR and the tag the 24-hour HOUR_OF_DAY, the same
					// split as onTime.
					tvResvMsgHour.setText(String.valueOf(cal.get(Calendar.HOUR)));
					tvResvMsgHour.setTag(Integer.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
					tvResvMsgMin.setText(String.valueOf(cal.get(Calendar.MINUTE)));
				}
			});
		}
		resetPlayer(true);
	}

	/**
	 * Must run before setPlayer or any recorder callback, because resetPlayer uses pbPlay,
	 * ibtnPlay and tvPlay.
	 */
	private void initPlayerView() {
		pbPlay = (ProgressBar) findViewById(R.id.pb_common_voice);
		ivPlayIco = (ImageView) findViewById(R.id.iv_common_voice_ico);
		ibtnPlay = (ImageButton) findViewById(R.id.ibtn_common_voice_play);
		ibtnPlay.setOnClickListener(activityClickListener);
		tvPlay = (TextView) findViewById(R.id.tv_common_voice_time);
		ivPlayIco.setVisibility(View.GONE);
		resetPlayer(true);
	}

	/**
	 * Sets the date and time to ten minutes from now, loads the recipient thumbnail, name and
	 * status, and binds the click handlers. In edit mode with a reservation id, it hands over to
	 * setPlayer, which replaces those defaults.
	 */
	private void initLayout() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis() + 600000L));   //10分後

		llReservationDate = (LinearLayout) findViewById(R.id.ll_reservation_date);
		llReservationTime = (LinearLayout) findViewById(R.id.ll_reservation_time);
		ivResvMsgUserPic = (ILImageView) findViewById(R.id.iv_reservation_msg_user_img);
		// The image type argument is 2 for a group and 0 for a friend; the rest of the thumbnail
		// request is the same.
		if (resInfo.isGroup == EXTRA_IS_GROUP_GROUP) {
			String path = FileIOUtil.getDefaultDiskCachePath(this, "friend");
			String downloadUrl = ImageUtil.getDownLoadURL(this, "2", resInfo.friendId, "1");
			userThumbLoader.addLoadData(downloadUrl, 0, resInfo.friendId, ivResvMsgUserPic, path, null, null);
		} else {
			String path = FileIOUtil.getDefaultDiskCachePath(this, "friend");
			String downloadUrl = ImageUtil.getDownLoadURL(this, "0", resInfo.friendId, "1");
			userThumbLoader.addLoadData(downloadUrl, 0, resInfo.friendId, ivResvMsgUserPic, path, null, null);
		}
		tvResvMsgUserName = (TextView) findViewById(R.id.tv_reservation_msg_user_name);
		tvResvMsgUserComment = (TextView) findViewById(R.id.tv_reservation_msg_user_comment);
		tvResvMsgYear = (TextView) findViewById(R.id.tv_reservation_msg_date_year);
		tvResvMsgYear.setText(String.valueOf(cal.get(Calendar.YEAR)));
		tvResvMsgMonth = (TextView) findViewById(R.id.tv_reservation_msg_date_month);
		tvResvMsgMonth.setText(String.valueOf((cal.get(Calendar.MONTH) + 1)));
		tvResvMsgDay = (TextView) findViewById(R.id.tv_reservation_msg_date_day);
		tvResvMsgDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

		tvResvMsgAPM = (TextView) findViewById(R.id.tv_reservation_msg_time_apm);
		tvResvMsgAPM.setText(cal.get(Calendar.AM_PM) == 0 ? getString(R.string.cm_am) : getString(R.string.cm_pm));
		tvResvMsgHour = (TextView) findViewById(R.id.tv_reservation_msg_time_hour);
		tvResvMsgHour.setText(String.valueOf(cal.get(Calendar.HOUR)));
		tvResvMsgHour.setTag(Integer.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		tvResvMsgMin = (TextView) findViewById(R.id.tv_reservation_msg_time_min);
		tvResvMsgMin.setText(String.valueOf(cal.get(Calendar.MINUTE)));

		llResvMsgRecoding = (LinearLayout) findViewById(R.id.ll_reservation_msg_recoding);
		tvResvMsgRecoding = (TextView) findViewById(R.id.tv_reservation_msg_recoding);
		tvResvMsgRecodTime = (TextView) findViewById(R.id.tv_reservation_msg_recod_time);
		ivResvMsgRecoding = (ImageView) findViewById(R.id.iv_reservation_msg_recoding);
		btnResvMsgBox = (Button) findViewById(R.id.btn_reservation_msg_box);
		btnBottomLeft = (Button) findViewById(R.id.btn_common_bottom_left);
		btnBottomRight = (Button) findViewById(R.id.btn_common_bottom_right);

		btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
		btnBottomRight.setText(getString(R.string.cm_save_btn));
		btnBottomRight.setTextColor(getResources().getColor(R.color.text_0006));

		if (isEdit == EXTRA_IS_EDIT_EDIT) {
			tvResvMsgRecoding.setText(getString(R.string.record_again));
		} else {
			tvResvMsgRecoding.setText(getString(R.string.cm_record));
		}
		initPlayerView();
		// The timer label stays hidden until a recording starts.
		tvResvMsgRecodTime.setVisibility(View.GONE);

		llReservationDate.setOnClickListener(activityClickListener);
		llReservationTime.setOnClickListener(activityClickListener);
		llResvMsgRecoding.setOnClickListener(activityClickListener);
		btnResvMsgBox.setOnClickListener(activityClickListener);
		btnBottomLeft.setOnClickListener(activityClickListener);
		btnBottomRight.setOnClickListener(activityClickListener);

		String nickName = "";
		String stateName = "";
		if (resInfo.isGroup == EXTRA_IS_GROUP_GROUP) {
			// The name and status stay empty when the relation map returns null for the id.
			GRelationInfo groupInfo = relationMap.getGRelationInfo(resInfo.friendId);
			if (groupInfo != null) {
				nickName = groupInfo.getSaveName();
				stateName = groupInfo.getStateMessage();
			}
		} else {
			FRelationInfo fInfo = relationMap.getFRelationInfo(resInfo.friendId);
			if (fInfo != null) {
				nickName = fInfo.getSaveName();
				stateName = fInfo.getStateMessage();
			}
		}
		tvResvMsgUserName.setText(nickName);
		tvResvMsgUserComment.setText(stateName);

		if (isEdit == EXTRA_IS_EDIT_EDIT && resInfo.resId != null) {
			setPlayer(resInfo);
		}
	}
}
