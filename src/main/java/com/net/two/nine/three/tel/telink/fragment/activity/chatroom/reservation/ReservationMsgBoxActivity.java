/*
 * Shows the reservation messages stored locally for one friend or group and lets the user edit,
 * delete or play each one. The friend id, group flag and nickname come from the launching intent
 * or from saved state, and they pick which rows are loaded into a list that is shared with the
 * adapter. A delete is confirmed in a dialog and sent as request 1390. Only after a successful
 * reply does the handler remove the row from the database and the list. Audio playback goes
 * through OTOAudioManager, whose periodic callbacks advance the playing item's progress and update
 * its row.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom.reservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.ReservationMsgBoxAdapter;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.ReservationInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoaderConfig;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.io.File;
import java.util.ArrayList;

/**
 * 予約メッセージ一覧画面
 *
 */
public class ReservationMsgBoxActivity extends BaseFragmentActivity {

/**
 * These keys are used both for intent extras and for the saved-instance bundle, so the two restore
 * paths read the same names.
 */
public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
public static final String EXTRA_IS_GROUP = "EXTRA_IS_GROUP";
public static final String EXTRA_NICK_NAME = "EXTRA_NICK_NAME";


/**
 * Values for EXTRA_IS_GROUP; a missing extra falls back to the normal (non-group) value.
 */
public static final int EXTRA_IS_GROUP_GROUP = 1;
public static final int EXTRA_IS_GROUP_NORMAL = 2;

private int isGroup = EXTRA_IS_GROUP_NORMAL;
private String friendId = "";
private ListView lvReservationMsgList = null;
private ReservationMsgBoxAdapter rMsgAdapter = null;
/**
 * The adapter holds this same list instance, so removing an item here and then notifying the
 * adapter updates the screen.
 */
private ArrayList<ReservationInfo> reservationMsgItems = new ArrayList<ReservationInfo>();

/**
 * Passed to the adapter for row images; it is configured in initUtil and released in onDestroy.
 */
private ImageLoader imageLoader = new ImageLoader();

private String nickName = "";

/**
 * Initialised in onResume and released in onPause, so playback does not continue once the screen
 * leaves the foreground.
 */
private OTOAudioManager audioManager = new OTOAudioManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reservation_message_box);

		// This must run before initLayout, because the database query there uses friendId and
		// isGroup.
		if (savedInstanceState == null){
			processIntent();
		} else {
			loadSaveInstanceState(savedInstanceState);
		}

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,  R.id.tv_cm_title_bar_title, getString(R.string.schedule_msg_box), titleBtnClick);
		// initUtil runs before initLayout so the image loader is already configured when it is
		// handed to the adapter.
		initUtil();
		initLayout();
	}

	public static void startReservationMsgBoxActivity(Activity activity , String friendId, int isGroup, String nickName){

		Intent intent = new Intent(activity, ReservationMsgBoxActivity.class);
		intent.putExtra(EXTRA_USER_ID, friendId);
		intent.putExtra(EXTRA_IS_GROUP, isGroup);
		intent.putExtra(EXTRA_NICK_NAME, nickName);
		activity.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes processIntent read the new extras; only the fields are updated here, and
		// the loaded list is not queried again.
		setIntent(intent);
		processIntent();
	}

	/**
	 * Activity引数処理
	 */
	private void processIntent(){

		friendId = getIntent().getStringExtra(EXTRA_USER_ID);
		isGroup = getIntent().getIntExtra(EXTRA_IS_GROUP, EXTRA_IS_GROUP_NORMAL);
		nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(EXTRA_USER_ID, friendId);
		savedInstanceState.putInt(EXTRA_IS_GROUP, isGroup);
		savedInstanceState.putString(EXTRA_NICK_NAME, nickName);
	}

	private void loadSaveInstanceState(Bundle savedInstanceState){
		friendId = savedInstanceState.getString(EXTRA_USER_ID);
		isGroup = savedInstanceState.getInt(EXTRA_IS_GROUP);
		nickName = savedInstanceState.getString(EXTRA_NICK_NAME);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		audioManager.init(this, null, false);
		audioManager.setUpdateListener(oppuListener, null);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		audioManager.release();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) imageLoader.release();
	}

	/**
	 * 画面初期設定(レイアウト）
	 */
	private void initLayout(){

		lvReservationMsgList = (ListView)findViewById(R.id.lv_reservation_msg_box);
		// Loads every reservation row matching this friend id and group flag from the local
		// database.
		reservationMsgItems.addAll(playotoSql.getExecuteReservation().searchReservationInfo(friendId, isGroup));
		rMsgAdapter = new ReservationMsgBoxAdapter(this, R.layout.activity_reservation_message_box_item, reservationMsgItems, lvReservationMsgList , onClick, imageLoader);
		rMsgAdapter.setUserInfo(nickName);
		lvReservationMsgList.setAdapter(rMsgAdapter);

		asyncListNotifyDataSetChanged();
	}

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()){
			case R.id.ll_cm_title_bar_left : // 终了
				finish();
				break;
			default :
				break;
			}
		}
	};

	/**
	 * リスナー（共通クリック系）
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The clicked view's tag is expected to hold the ReservationInfo of its row; each
			// branch below acts on that item.
			ReservationInfo info = (ReservationInfo) view.getTag();

			switch (view.getId()){
			case R.id.ll_resv_msg_box_item_edit : // 編集
				// The list closes before the editor opens, so it is not left on the back stack;
				// the editor is started in mode 1 with the item's id and time.
				finish();
				ReservationMsgActivity.startReservationMsgActivity(ReservationMsgBoxActivity.this, friendId, isGroup, 1, info.resId, info.resTime);
				break;
			case R.id.ll_resv_msg_box_item_del : // 削除ボタン
				// The item is passed as the dialog key and comes back to onOk as its argument.
				LayoutUtil.showDefaultDialog(ReservationMsgBoxActivity.this, getString(R.string.chatting_p_del_msg), getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, onDefaultDialogListener, info);
				break;
			case R.id.ibtn_common_voice_play : // 再生ボタン
				playAudioMessage(info);
				break;
			}
		}
	};


	/**
	 * Holds the item being deleted from onOk until the reply arrives; a second confirmed delete
	 * before that reply overwrites it.
	 */
	private ReservationInfo excuteReservationInfo = null;
	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {

			excuteReservationInfo = (ReservationInfo) key;

			//予約メッセージ削除
			DialogProgress dp = new DialogProgress(ReservationMsgBoxActivity.this);
			// Reads the session id from the TALK preferences, or an empty string if none is
			// stored.
			String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID","");
			String sendData = TalkNewMakePacket.make1390(sessionId, excuteReservationInfo.resId);
			// The result is delivered to packetResultHandler with what set to 1390.
			HttpSendTask http1390 = new HttpSendTask(dp, packetResultHandler, 1390, false, "POST", ReservationMsgBoxActivity.this, 2, playotoSql);
			http1390.executeTask("http://api.example:9080/message","1390","1390", sendData, sessionId);
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	/**
	 * 通信結果を受信するハンドラー
	 */
	private Handler packetResultHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			switch (message.what){
			case 1390 : // 予約メッセージ削除

				Bundle b = (Bundle) message.obj;

				// A reply without MSG_BODY_DATA is treated as a network failure.
				if (b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");

					TalkNewParseBase parse = new TalkNewParseBase();

					if (parse.parse(bodyData)){ // パース成功
						// A positive retCode removes the row from the database, then from the
						// list, then redraws. Codes -503 and -502 go to TalkService.startUserKill.
						// Any other code is shown in the dialog, for example "(-1)" appended to
						// the message.
						if (parse.retCode > 0){
							playotoSql.getExecuteReservation().deleteReservationInfo(excuteReservationInfo.resId);
							reservationMsgItems.remove(excuteReservationInfo);
							asyncListNotifyDataSetChanged();
						} else if (parse.retCode == -503 || parse.retCode == -502){
							TalkService.startUserKill(ReservationMsgBoxActivity.this);
						} else {
							LayoutUtil.showDefaultDialog(ReservationMsgBoxActivity.this, getString(R.string.cm_cmt_check_network) + "("+parse.retCode+")", getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else { // パース失敗
						LayoutUtil.showDefaultDialog(ReservationMsgBoxActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}

				} else { // 失敗
					LayoutUtil.showDefaultDialog(ReservationMsgBoxActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			default :
				break;
			}
		}

	};


	/**
	 * Each periodic callback adds one to voiceProgress. When it reaches voiceMax, which was set
	 * from the decoded file size, playback state is reset; for example, with voiceMax 10 the tenth
	 * tick resets it.
	 */
	public AudioTrack.OnPlaybackPositionUpdateListener oppuListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioTrack track) {

			if (rMsgAdapter.getPlayResInfo() == null) return;

			ReservationInfo resInfo = rMsgAdapter.getPlayResInfo();

			resInfo.voiceProgress += 1;

			if (resInfo.voiceProgress >= resInfo.voiceMax) { //最後まで再生済の場合は終了
				playResourceRelease(rMsgAdapter.getPlayResInfo());
				asyncListNotifyDataSetChanged();
			} else {
				int pos = reservationMsgItems.indexOf(rMsgAdapter.getPlayResInfo());
				// Only a visible row is updated directly. Its child index is pos minus the first
				// visible position, so pos 7 with first visible 5 gives child 2; this avoids a
				// full redraw on every tick.
				if (pos != -1 && lvReservationMsgList.getFirstVisiblePosition() <= pos && lvReservationMsgList.getLastVisiblePosition() >= pos){

					ProgressBar pbResvPlay = (ProgressBar) lvReservationMsgList.getChildAt(pos-lvReservationMsgList.getFirstVisiblePosition()).findViewById(R.id.pb_common_voice);
					pbResvPlay.setProgress(resInfo.voiceProgress);
				}
			}
		}
		@Override
		public void onMarkerReached(AudioTrack track) {
		}
	};

	/**
	 * Clears progress and pause state and empties the adapter's current item; a null argument does
	 * nothing.
	 */
	private void playResourceRelease(ReservationInfo resInfo){

		if (resInfo != null){
			resInfo.voiceProgress = 0;
			resInfo.isVoicePause = 0;
			rMsgAdapter.setPlayResInfo(null);
		}
	}

	/**
	 * Tapping the item that is already current toggles pause and resume; tapping any other item
	 * starts it as a new playback.
	 */
	private void playAudioMessage(ReservationInfo info){

		if (info != null){

			if (rMsgAdapter.getPlayResInfo() == info){
				// isVoicePause is set to 1 while playing, to 2 when paused and to 0 on reset; a
				// value of 0 or 1 therefore leads to a pause.
				if (info.isVoicePause != 0 && info.isVoicePause != 1){ // 一時停止中の場合は再開
					info.isVoicePause = 1;
					audioManager.resumePlayer();
				} else{
					info.isVoicePause = 2;
					audioManager.pausePlayer();
					info.voiceProgress += 2;
				}
				asyncListNotifyDataSetChanged();
			} else { // 新規再生の場合

				// Resets the previously playing item before the new one becomes current.
				playResourceRelease(rMsgAdapter.getPlayResInfo());
				rMsgAdapter.setPlayResInfo(info);

				info.isVoicePause = 1;
				String filePath =  null;
				if (filePath == null){
					// The audio file is looked up in the "reservation" disk cache directory under
					// the item's resId.
					filePath = FileIOUtil.getDefaultDiskCachePath(this, "reservation")+info.resId;
				}
				File f = new File(filePath);
				if (f.exists()) {
					// A zero-length file is reported as corrupt and deleted, while a missing file
					// only shows a toast.
					if (f.length() > 0) {
						int decodeSize = OTOAudioManager.getPcmDecodeFileSize(f);
						// voiceMax is derived from the decoded PCM size, so the number of periodic
						// ticks matches the progress bar's range.
						int progressMaxSize = OTOAudioManager.getProgressMax(decodeSize);
						info.voiceMax = progressMaxSize;
						audioManager.nextPlayData(filePath);
					} else {
						Toast.makeText(this, getString(R.string.exception_corrupt_file), Toast.LENGTH_LONG).show();
						f.delete();
					}
				} else {
					Toast.makeText(this, getString(R.string.cannot_find_audio_file), Toast.LENGTH_LONG).show();

				}
				asyncListNotifyDataSetChanged();
			}
		}
	}

	private void initUtil(){
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    int displayWidth = windowManager.getDefaultDisplay().getWidth();

	    // initialize image loader
	    String path = FileIOUtil.getDefaultDiskCachePath(this, "friend");

	    final ImageLoaderConfig thumbConfig = new ImageLoaderConfig();
	    // Thumbnails are one eighth of the display width, for example 90 px square on a 720 px
	    // wide screen, with a queue of 30.
	    thumbConfig.setDefaultWidth(displayWidth/4/2);
	    thumbConfig.setDefaultHeight(displayWidth/4/2);
	    thumbConfig.setDiskCachePath(path);
	    thumbConfig.setQueueSize(30);
	    imageLoader.init(this, thumbConfig);
	}

	/**
	 * 予約メッセージリストを再描画する。
	 */
	private void asyncListNotifyDataSetChanged(){
		// Posting to the ListView's queue runs notifyDataSetChanged on the UI thread after the
		// current work finishes.
		lvReservationMsgList.post(new Runnable() {
			@Override
			public void run() {
				rMsgAdapter.notifyDataSetChanged();
			}
		});

	}
}
