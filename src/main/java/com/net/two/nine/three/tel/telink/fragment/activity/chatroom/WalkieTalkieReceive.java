/*
 * Shows a full-screen incoming walkie-talkie request, even over the lock screen, and rings or
 * vibrates according to the ringer mode until the user accepts or rejects it. The sender id, group
 * flag, message id and server address come from the launching intent. processIntent stores them
 * and starts a 100 ms polling loop on packetResultHandler, which rejects the request automatically
 * after 70 seconds. setRoomInfo fills in the name and picture from relationMap; when the sender is
 * not known yet, it posts an HTTP request whose reply is stored in the database, after which
 * setRoomInfo runs again. Rejecting sends a 1705 packet whose reply closes the screen, and
 * accepting closes it and opens the WalkieTalkie activity.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;
import com.net.two.nine.three.tel.telink.utils.push.PushMessageWapper;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.WalkieTalkieMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Incoming-request screen; all network replies and the timeout loop pass through the single
 * packetResultHandler, so every callback runs on the main thread.
 */
public class WalkieTalkieReceive extends BaseFragmentActivity implements View.OnClickListener {

	private ILImageView ivWalkiePic;
	private TextView tvWalkieName;
	private TextView tvWalkieInfo;
	
	private LinearLayout llWalkieCancel;
	private LinearLayout llWalkieOk;

	/**
	 * Created only when the ringer mode is normal, so it stays null in vibrate and silent modes.
	 */
	private MediaPlayer mediaPlayer = null;
	private Vibrator vibrator = null;

	/**
	 * Time the current request arrived, reset on every new intent; the timeout handler measures
	 * the 70 second limit from this value.
	 */
	private long walkieTalkieReceiveTime = 0;
	/**
	 * Music stream volume as it was before onCreate changed it; onDestroy writes it back.
	 */
	private int musicVolumn = 0;
	
	private String isGroup;
	private String senderId;
	private String msgId;
	private String serverIp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the request appear and wake the display even when the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_walkie_talkie_receive);
		
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int ringVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		int ringMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// The ring tone plays on the music stream, so the music volume is raised to the ring
		// volume, converted between the two streams' maximum scales.
		musicVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int musicMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		if (ringMaxVolumn > musicMaxVolumn) {
			// Example: ring maximum 15 and music maximum 5 give scale 3, so a ring volume of 12
			// maps to music volume 4, which is applied only if music is currently below 4.
			double scale = ringMaxVolumn / musicMaxVolumn;
			int ringScaleVolumn = (int) ((double)ringVolumn / scale);
			if (ringScaleVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((double)ringVolumn / scale), 0);
			}
		}
		else if (ringMaxVolumn < musicMaxVolumn) {
			// Example: ring maximum 5 and music maximum 15 give scale 3, so ring volume 4 becomes
			// 12, which is applied only if the current music volume is lower; the volume is never
			// lowered.
			double scale = musicMaxVolumn / ringMaxVolumn;
			int ringScaleVolumn = (int) ((double)ringVolumn * scale);
			if (ringScaleVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringScaleVolumn, 0);
			}
		}
		else {
			if (ringVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolumn, 0);
			}
		}

		// initUtil and initView must run before processIntent and startRingPlay, because those use
		// the vibrator and the views.
		initUtil();
		initView();
		
		processIntent();
		
		startRingPlay();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the name and picture refresh after the sender's data is fetched
		// and also when the screen returns to the front.
		setRoomInfo();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Puts back the music volume saved in onCreate, undoing the increase made for the ring
		// tone.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumn, 0);
		// Drops any pending timeout poll so it cannot send a rejection after the screen is gone.
		packetResultHandler.removeMessages(800026);
		stopRingPlay();
	}
	
	/************************************************************
	 * 벨소리
	 ***********************************************************/
	private void startRingPlay() {
		// Silent mode matches neither branch, so the request arrives with no sound and no
		// vibration.
		int ringerMode = ((AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// The short bell clip loops until stopRingPlay stops it.
			mediaPlayer = MediaPlayer.create(this, R.raw.bell_1_5s);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			if(vibrator == null) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}

			// The first entry is a 50 ms pause, then vibration and pause alternate for 1000 ms
			// each; a repeat index of 0 restarts the pattern until cancel is called.
			long[] pattern = {50, 1000, 1000, 1000, 1000, 1000,
					1000, 1000};
			vibrator.vibrate(pattern, 0);
		}
	}

	private void stopRingPlay() {
		// Guards against both a missing player (vibrate or silent mode) and one that was never
		// started.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if(vibrator != null) {
			vibrator.cancel();
		}
	}

	/************************************************************
	 * Intent Process
	 ***********************************************************/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes processIntent read the new request's extras rather
		// than the first one.
		setIntent(intent);
		processIntent();
	}
	
	private void processIntent() {
		// Every later step uses these four values: the group flag picks the relation lookup, the
		// sender id keys it, and the message id and server address address the 1705 packet.
		isGroup = getIntent().getStringExtra("I");
		senderId = getIntent().getStringExtra("S");
		msgId = getIntent().getStringExtra("MI");
		serverIp = getIntent().getStringExtra("SI");
		
		// Restarts the 70 second window for the new request and schedules the first timeout check
		// 100 ms from now.
		walkieTalkieReceiveTime = System.currentTimeMillis();
		packetResultHandler.sendEmptyMessageDelayed(800026, 100);
	}
	
	/************************************************************
	 * View 설정
	 ***********************************************************/
	private void initView() {
		ivWalkiePic = (ILImageView) findViewById(R.id.iv_walkie_pic);
		tvWalkieName = (TextView) findViewById(R.id.tv_walkie_name);
		tvWalkieInfo = (TextView) findViewById(R.id.tv_walkie_info);
		llWalkieCancel = (LinearLayout) findViewById(R.id.ll_walkie_cancel);
		llWalkieOk = (LinearLayout) findViewById(R.id.ll_walkie_ok);
		// The invitation line stays hidden until the sender's name is known.
		tvWalkieInfo.setVisibility(View.GONE);
		llWalkieCancel.setOnClickListener(this);
		llWalkieOk.setOnClickListener(this);
	}

	/************************************************************
	 * Util 설정
	 ***********************************************************/
	private void initUtil() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/************************************************************
	 * Room Info
	 ***********************************************************/
	private void setRoomInfo() {
		// A flag of "1" means a group sender, so group data and the group image are used; any
		// other value is treated as a single friend.
		if (isGroup.equals(String.valueOf(1))) {
			GRelationInfo gRelationInfo = relationMap.getGRelationInfo(senderId);
			if (gRelationInfo != null) {
				tvWalkieName.setText(gRelationInfo.getSaveName());
				String infoName = String.format(getResources().getString(R.string.wktk_invite_msg), gRelationInfo.getSaveName());
				tvWalkieInfo.setText(infoName);
				tvWalkieInfo.setVisibility(View.VISIBLE);
				
				// profile picture
				String imgPath = FileIOUtil.getDefaultDiskCachePath(this, "friend");
				// An empty or "0" checksum means no picture, so the default group icon is shown
				// without a download.
				if (!"".equals(gRelationInfo.getImgCheckSum()) && !"0".equals(gRelationInfo.getImgCheckSum())) {
					String imageUrl = ImageUtil.getDownLoadURL(this, "2", gRelationInfo.getGroupId(), "1");
					// The loader may return a cached bitmap at once; null means none is available
					// yet, so the default icon stays until the loader fills the view.
					Bitmap bitmap = userThumbLoader.addLoadData(imageUrl, 0, gRelationInfo.getGroupId(), ivWalkiePic, imgPath, null, null);
					if (bitmap == null) {
						ivWalkiePic.setImageResource(R.drawable.group_ico_add_photo);
					}
				} else {
					ivWalkiePic.setImageResource(R.drawable.group_ico_add_photo);
				}
			}
			else {
				tvWalkieInfo.setVisibility(View.GONE);
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				String sessionId = spf.getString("SESSION_ID", "");
				// The group is not stored locally, so its data is requested; the reply arrives as
				// what 1350 and triggers setRoomInfo again.
				String data = TalkNewMakePacket.make1350(sessionId, senderId);
				HttpSendTask sendTask = new HttpSendTask(null, packetResultHandler, 1350, false, "POST", this, 2, playotoSql);
				sendTask.executeTask("http://api1.talk-server.example:9080/message", "1350", "1350", data, sessionId);
			}
		} else {
			FRelationInfo fRelationInfo = relationMap.getFRelationInfo(senderId);
			if (fRelationInfo != null) {
				tvWalkieName.setText(fRelationInfo.getSaveName());
				String infoName = String.format(getResources().getString(R.string.wktk_invite_msg), fRelationInfo.getSaveName());
				tvWalkieInfo.setText(infoName);
				tvWalkieInfo.setVisibility(View.VISIBLE);
				
				// profile picture
				if (!"".equals(fRelationInfo.getImgCheckSum()) && !"0".equals(fRelationInfo.getImgCheckSum())) {
					String imageUrl = ImageUtil.getDownLoadURL(this, "0", fRelationInfo.getAuthId(), "1");
					Bitmap bitmap = userThumbLoader.addLoadData(imageUrl, 0, fRelationInfo.getAuthId(), ivWalkiePic, null, null, null);
					if (bitmap == null) {
						ivWalkiePic.setImageResource(R.drawable.friends_ico_basic_photo_list);
					}
				} else {
					ivWalkiePic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} else {
				tvWalkieInfo.setVisibility(View.GONE);
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				String sessionId = spf.getString("SESSION_ID", "");
				// The friend is not stored locally, so their data is requested; the reply arrives
				// as what 1230, is committed, and setRoomInfo then finds the friend.
				String data = TalkNewMakePacket.make1230(sessionId, senderId);
				HttpSendTask sendTask = new HttpSendTask(null, packetResultHandler, 1230, false, "POST", this, 2, playotoSql);
				sendTask.executeTask("http://api1.talk-server.example:9080/message", "1230", "1230", data, sessionId);
			}
		}
	}
	
	/************************************************************
	 * Handler
	 ***********************************************************/
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1230: {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String resultStr = bundle.getString("MSG_BODY_DATA");
						
						TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
						parse.parse(resultStr);
						// Only a positive return code with parsed friend data is stored; anything
						// else leaves the screen without a name.
						if (parse.retCode > 0 && parse.fRelationInfo != null) {
							playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
							setRoomInfo();
						}
					}
					break;
				}
				case 1350: {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String resultStr = bundle.getString("MSG_BODY_DATA");
						
						SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
						// The parser receives the user's own auth id.
						String myAuthId = spf.getString("USER_ID_TELINK2", "");
						TalkNewParse1350 parse1350 = new TalkNewParse1350(myAuthId);
						boolean parseResult = parse1350.parse(resultStr);
						if (parseResult && parse1350.retCode == 1) {
							setRoomInfo();
							Map<String, String> notExistFriend = new HashMap<String, String>();
							playotoSql.getExecuteGRelation().commitGRelationInfo(parse1350.gRelationInfo, true, notExistFriend);
							// The commit fills notExistFriend with group members that have no
							// local friend record; each of them is then fetched.
							List<String> notExistFriendList = new ArrayList<String>(notExistFriend.values());
							// the member lookups are network calls: they run off the UI thread
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Each member is requested in turn; a failing request only
										// logs the exception and ends the remaining lookups.
										for (int j=0; notExistFriendList != null && j<notExistFriendList.size(); j++) {
											String sessionId = spf.getString("SESSION_ID", "");
											String data = TalkNewMakePacket.make1230(sessionId, notExistFriendList.get(j));
											OVPacketResult reult = RSAUtil.sendRSAEncryptData(spf, data, sessionId, "http://api1.talk-server.example:9080/message", "1230", "1230", "POST");
											if (reult != null && reult.bodyData != null) {
												TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
												parse1230.parse(reult.bodyData);
												if (parse1230.retCode > 0) {
													if (parse1230.fRelationInfo != null) {
														playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
													}
												} else if (parse1230.retCode == -507) {
													playotoSql.updateDelete(true, notExistFriendList.get(j), 2, 1);
												}
											}
										}
									} catch (Exception e) {
										Log.e("OV_TALK", e.toString(), e);
									}
								}
							}).start();
						}
					}
					break;
				}
				// receive timeout: reject the call after 70 seconds, otherwise keep polling
				case 800026: {
					// Example: a request received at time T is rejected by the first poll after T
					// + 70000 ms; polls before that only reschedule.
					if (walkieTalkieReceiveTime != 0 && (walkieTalkieReceiveTime + 70 * 1000) < System.currentTimeMillis()) {
						SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
						String sessionId = spf.getString("SESSION_ID", "");
						String data = WalkieTalkieMakePacket.make1705(sessionId, msgId, "1");
						HttpSendTask sendTask = new HttpSendTask(null, packetResultHandler, 1705, false, "POST", WalkieTalkieReceive.this, 2, playotoSql);
						sendTask.executeTask(String.format("http://%s:9083/message", serverIp), "1705", "1705", data, sessionId);
						
						// The log entry and the missed-call notification need both the sender and
						// the group flag, so they are skipped when either is missing.
						if (senderId != null && isGroup != null) {
							PushMessageWapper.insertWalkieTalkieLog(WalkieTalkieReceive.this, spf, 2, senderId, isGroup, spf.getString("SESSION_ID", ""), playotoSql, globalSql, -1, null, null, relationMap);
							
							new MissedCallNotification(
									WalkieTalkieReceive.this, R.drawable.blog_ico_freecall, playotoSql,
									isGroup.equals("1") ? -1 : 331331,
											senderId, getString(R.string.cm_title_push), getString(R.string.wktk_missed), false, relationMap);
						}
					} else if (walkieTalkieReceiveTime != 0) {
						// Keeps polling every 100 ms; after a rejection no new poll is posted, so
						// the loop ends.
						packetResultHandler.sendEmptyMessageDelayed(800026, 100);
					}
					break;
				}
				case 1705: {
					// The rejection reply is not inspected: any 1705 result closes the screen.
					packetResultHandler.sendEmptyMessage(800020);
					break;
				}
				// finish
				case 800020: {
					// Stops the ringing before finishing, since onDestroy may run later.
					stopRingPlay();
					finish();
					break;
				}
			}
		}
	};
	
	/************************************************************
	 * OnClick Listener
	 ***********************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_walkie_cancel: {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				String sessionId = spf.getString("SESSION_ID", "");
				String data = WalkieTalkieMakePacket.make1705(sessionId, msgId, "1");
				// Cancel does not stop the ringing here; it stops when the 1705 reply posts
				// 800020.
				HttpSendTask sendTask = new HttpSendTask(null, packetResultHandler, 1705, false, "POST", this, 2, playotoSql);
				
				// Logs the request with type 2, the same value the timeout path uses.
				PushMessageWapper.insertWalkieTalkieLog(this, spf, 2, senderId, isGroup, spf.getString("SESSION_ID", ""), playotoSql, globalSql, -1, null, null, relationMap);
				
				sendTask.executeTask(String.format("http://%s:9083/message", serverIp), "1705", "1705", data, sessionId);
				break;
			}
			case R.id.ll_walkie_ok: {
				// finish only schedules the close, so the log and the activity launch below still
				// run.
				stopRingPlay();
				finish();
				
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				
				PushMessageWapper.insertWalkieTalkieLog(this, spf, 1, senderId, isGroup, spf.getString("SESSION_ID", ""), playotoSql, globalSql, -1, null, null, relationMap);
				
				// Passes the same sender, message id and server address on to the talk screen so
				// it can join the session.
				WalkieTalkie.startWalkieTalkieActivity(this, isGroup.equals("1")? true:false, senderId, msgId, serverIp, true, null, null, -1);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is blocked
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the user must choose accept or reject.
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
}
