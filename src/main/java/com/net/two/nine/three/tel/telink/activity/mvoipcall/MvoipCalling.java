/*
 * Runs the screen for an in-progress voice-over-IP call on top of a bound talk service, whose
 * MvoipCallingMapper holds the call state, audio routing and DTMF sending. When the service
 * connects, the activity either starts a new call from the launch intent's extras or reattaches to
 * the running one, then fills in the caller's name, flag and photo. Buttons, the dial pad, the
 * volume keys, the proximity sensor and headset broadcasts all forward their actions to the
 * mapper. A 500 ms handler loop polls the mapper's state to show connecting dots, the elapsed time
 * or an end message, and closes the activity once the call has ended. The loop runs only between
 * onResume and onPause.
 */
package com.net.two.nine.three.tel.telink.activity.mvoipcall;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.noti.MvoipCallNotification;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;

public class MvoipCalling extends BaseFragmentActivity implements View.OnClickListener, SensorEventListener {

	/**
	 * Extra keys read in onServiceConnected only when the mapper is not already in a call; missing
	 * int extras arrive as 0 and missing string extras as null.
	 */
	public static final String INTENT_ACCOUNT_ID = "ACCOUNT_ID";
	public static final String INTENT_ACCOUNT_PWD = "ACCOUNT_PWD";
	public static final String INTENT_SERVER_IP = "SERVER_IP";
	public static final String INTENT_SERVER_PORT = "SERVER_PORT";
	public static final String INTENT_UNIQUE_ID = "UNIQUE_ID";
	public static final String INTENT_PHONE_NUMBER = "PHONE_NUMBER";
	public static final String INTENT_SD_CODEC = "SD_CODEC";
	public static final String INTENT_HD_CODEC = "HD_CODEC";
	public static final String INTENT_SAMPLE_RATE = "SAMPLE_RATE";
	public static final String INTENT_AUDIO_MANAGER = "AUDIO_MANAGER";
	public static final String INTENT_AUDIO_DRIVER = "AUDIO_DRIVER";
	public static final String INTENT_AUDIO_SOURCE = "AUDIO_SOURCE";
	public static final String INTENT_ECHO_CANCEL = "ECHO_CANCEL";
	public static final String INTENT_TX_GAIN = "TX_GAIN";
	public static final String INTENT_RX_GAIN = "RX_GAIN";
	public static final String INTENT_STUNSERVER = "INTENT_STUNSERVER";
	public static final String INTENT_TLS = "INTENT_TLS";
	/**
	 * A call whose uniqueId equals this value is shown as a quality test, with no number or flag
	 * and the launcher icon as its picture.
	 */
	public static final String TEST_ID = "CALL_TEST";
	
	/**
	 * Flipped by the dial-pad button; its value decides whether the pad is shown or hidden on the
	 * next press.
	 */
	private boolean isDialPadOn = false;

	private WindowManager.LayoutParams layoutParams;
	private Window mWindow;
	/**
	 * Window brightness captured in onCreate before any sensor change, so it can be restored when
	 * the proximity sensor reports the phone moved away.
	 */
	private float fBright;

	private SensorManager sManager;
	private Sensor proxSensor;

	// 화면
	private LinearLayout llScreenOn;
	private LinearLayout llScreenOff;

	// dtmf 다이알로그
	private LinearLayout llDtmfInput;
	private EditText etDtmfNumber;

	// dial 패드
	private LinearLayout llDialPad;

	// 전화 다이알
	private LinearLayout llDial0;
	private LinearLayout llDial1;
	private LinearLayout llDial2;
	private LinearLayout llDial3;
	private LinearLayout llDial4;
	private LinearLayout llDial5;
	private LinearLayout llDial6;
	private LinearLayout llDial7;
	private LinearLayout llDial8;
	private LinearLayout llDial9;
	private LinearLayout llDialStar;
	private LinearLayout llDialSharp;

	// 네기버튼
	private LinearLayout llMute;
	private ImageView ivMute;
	private LinearLayout llDialPadVisable;
	private ImageView ivDialPadVisable;
	private LinearLayout llSpeaker;
	private ImageView ivSpeaker;

	// 상대방 전화번호과 이름
	private LinearLayout llInfo;
	private ILImageView ivPicture;
	private TextView tvName;
	private ImageView ivFlag;
	private TextView tvNumber;

	// 전화 진행 알람
	private TextView tvProssece;

	// 배너
	private RelativeLayout rlBanner;

	// 전화끊기
	private LinearLayout llHangUp;

	/**
	 * Null until the service connects, so every click, DTMF and headset path checks it before use.
	 */
	private MvoipCallingMapper mvoipCallingMapper = null;

	/**
	 * onServiceDisconnected is empty, so the mapper reference set here stays in place after an
	 * unbind.
	 */
	private BindListener bindListener = new BindListener() {

		@Override
		public void onServiceDisconnected() {
		}

		@Override
		public void onServiceConnected() {
			mvoipCallingMapper = talkService.mvoipCallingMapper;

			// A running call is kept as is when the activity is reopened; only its audio manager
			// is set up again.
			if (!mvoipCallingMapper.isCall) {

				Intent intent = getIntent();

				mvoipCallingMapper.initCallInfo(
						intent.getStringExtra(INTENT_ACCOUNT_ID),
						intent.getStringExtra(INTENT_ACCOUNT_PWD),
						intent.getStringExtra(INTENT_SERVER_IP),
						intent.getStringExtra(INTENT_SERVER_PORT),
						intent.getStringExtra(INTENT_UNIQUE_ID),
						intent.getStringExtra(INTENT_PHONE_NUMBER),
						intent.getStringExtra(INTENT_HD_CODEC),
						intent.getStringExtra(INTENT_SD_CODEC),
						intent.getIntExtra(INTENT_SAMPLE_RATE, 0),
						intent.getIntExtra(INTENT_AUDIO_DRIVER, 0),
						intent.getIntExtra(INTENT_AUDIO_SOURCE, 0),
						intent.getIntExtra(INTENT_AUDIO_MANAGER, 0),
						intent.getIntExtra(INTENT_ECHO_CANCEL, 0),
						intent.getIntExtra(INTENT_RX_GAIN, 0),
						intent.getIntExtra(INTENT_TX_GAIN, 0),
						intent.getStringExtra(INTENT_STUNSERVER),
						intent.getStringExtra(INTENT_TLS));
			}
			else{
				mvoipCallingMapper.reInitAudioManager();
			}

			// Registered on every connect so the mapper can close whichever activity instance is
			// currently bound.
			mvoipCallingMapper.setOnMvoipCallingListener(onMvoipCallingListener);

			// ui 설정
			stateHandler.post(new Runnable() {

				@Override
				public void run() {

					ivSpeaker.setImageResource(mvoipCallingMapper.getSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
					ivMute.setImageResource(mvoipCallingMapper.isMute ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);

				}
			});

			// Stays empty when no country entry matches, so the number line then shows calledId
			// alone.
			String nationCode = "";

			// 국가ISO코드가 있는 경우 기본 국가코드 불러오고, 국가 이미지 표시
			CountryItem tempItem = cUtil.countryIdTable.get(mvoipCallingMapper.uniqueId);
			if (tempItem != null) {
				nationCode = tempItem.strCountryCode;
				ivFlag.setImageResource(cUtil.getFlag(tempItem.strUniqueId));
			}

			// 친구정보테이블에서 해당 번호 검색
			FRelationInfo fInfo = playotoSql.getExecuteFRelation().searchFriend(mvoipCallingMapper.calledId, mvoipCallingMapper.uniqueId);

			String fId = "";
			// The number is the fallback name when the friend table has no match.
			String name = mvoipCallingMapper.calledId;

			if (fInfo != null) {
				fId = fInfo.getAuthId();
				name = fInfo.getSaveName();
			}

			if (mvoipCallingMapper.uniqueId.equals(TEST_ID)) {
				name = getString(R.string.call_quality_test);
				ivFlag.setVisibility(View.GONE);
				tvNumber.setVisibility(View.GONE);
				tvName.setText(name);
				ivPicture.setImageResource(R.drawable.ic_launcher);
			} else {
				tvName.setText(name);
				tvNumber.setText(nationCode + mvoipCallingMapper.calledId);

				// An empty or "-1" auth id is treated as not a friend: the default picture is
				// shown and a server lookup is tried for numbers with the 050 prefix.
				if (fId.equals("") || fId.equals("-1")) {
					ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);
					check050NumUserPic(nationCode, mvoipCallingMapper.calledId);
				} else {
					ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);

					if (userThumbLoader != null) {
						// An empty or "0" checksum means the friend has no photo, so no download
						// is requested.
						if ("".equals(fInfo.getImgCheckSum()) || "0".equals(fInfo.getImgCheckSum())) {
							// 이미지 파일 체크섬 값이 없으면 기본 이미지 설정
							ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);
						} else {
							// 이미지 파일 체크섬 값이 있으면 다운로드
							String downloadUrl = ImageUtil.getDownLoadURL(MvoipCalling.this, "0", fId, "1");
							Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, fId, ivPicture, null, null, null);

							// A null bitmap from the loader leaves the default picture in place.
							if (bitmap == null) {
								ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Lets the mapper close this screen when it decides the call UI should end.
	 */
	public MvoipCallingMapper.OnMvoipCallingListener onMvoipCallingListener = new MvoipCallingMapper.OnMvoipCallingListener() {
		@Override
		public void onFinishActivity() {
			finish();
		}
	};

	/**
	 * Set only when a lookup request is sent, so defaultUserPic changes the labels only after such
	 * a request.
	 */
	private String reqCountryCode = null;
	private String reqPhoneNumber = null;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
					// Handles the reply to the lookup sent by check050NumUserPic; HttpSendTask
					// delivers it with what 1225 and the body in a Bundle under MSG_BODY_DATA.
					case 1225: {
						Bundle b = (Bundle) msg.obj;

						if (b != null && b.containsKey("MSG_BODY_DATA")) {
							String bodyData = b.getString("MSG_BODY_DATA");
							TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
							if (parse.parse(bodyData)) {
								// A positive retCode means the server found a user for the number;
								// any other code, a parse failure or a missing body falls back to
								// defaultUserPic.
								if (parse.retCode > 0) {
									FRelationInfo fInfo = parse.fRelationInfo;

									FRelationInfo myDBfInfo = playotoSql.getExecuteFRelation().searchFriend(fInfo.getAuthId());
									if (tvName != null && userThumbLoader != null && ivPicture != null) {
										// A name saved in the local friend table for the same auth
										// id wins over the name the server returned.
										if (myDBfInfo != null && !TextUtils.isEmpty(myDBfInfo.getSaveName())) {
											tvName.setText(myDBfInfo.getSaveName());
										} else {
											tvName.setText(fInfo.getSaveName());
										}

										// The photo is requested only when the server reports a
										// checksum other than empty or "0", and it is sized to the
										// current picture view.
										if (!TextUtils.isEmpty(fInfo.getImgCheckSum()) && !"0".equals(fInfo.getImgCheckSum())) {
											String downloadUrl = ImageUtil.getDownLoadURL(MvoipCalling.this, "0", fInfo.getAuthId(), "1");
											userThumbLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), ivPicture, FileIOUtil.getDefaultDiskCachePath(MvoipCalling.this, "friend"), ivPicture.getWidth(),
													ivPicture.getHeight(), null, null, true, 0, false);
										}
									}
								} else {
									defaultUserPic();
								}
							} else {
								defaultUserPic();
							}
						} else {
							defaultUserPic();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends a lookup only for numbers starting with "050" or "50"; other numbers keep the default
	 * picture. The phone field joins the country code, a "#" and the number after
	 * StringUtil.zeroLeftTrim, and the session id comes from the "TALK" preferences, or empty if
	 * none is stored.
	 */
	private void check050NumUserPic(String countryCode, String phoneNumber) {
		if (phoneNumber.startsWith("050") || phoneNumber.startsWith("50")) {
			reqCountryCode = countryCode;
			reqPhoneNumber = phoneNumber;
			String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
			String sendPhoneNum = String.format("%s%s%s", countryCode, "#", StringUtil.zeroLeftTrim(phoneNumber));
			String data = TalkNewMakePacket.make1225(sessionId, null, sendPhoneNum, null);
			HttpSendTask http1225 = new HttpSendTask(null, mHandler, 1225, false, "POST", this, 2, playotoSql);
			http1225.executeTask("http://api1.call-host.example:9080/message", "1225", "1225", data, sessionId);
		}
	}

	/**
	 * Shows the raw number as the name and the country code plus number as the number line, but
	 * only when a lookup was actually sent.
	 */
	private void defaultUserPic() {
		if (tvName != null && !TextUtils.isEmpty(reqCountryCode) && !TextUtils.isEmpty(reqPhoneNumber)) {
			tvName.setText(reqPhoneNumber);
			tvNumber.setText(reqCountryCode + reqPhoneNumber);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mWindow = getWindow();
		// Keeps the display awake for the whole call; onDestroy clears the flag.
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		layoutParams = getWindow().getAttributes();
		// Must be read before the proximity sensor dims the window, or the dimmed value would be
		// restored later.
		fBright = layoutParams.screenBrightness;

		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mvoip);

		init();

		// Turns off the base activity's lock behaviour for this screen.
		isLockEnable = false;

		// Paired with releaseHeadSetReceiver in onDestroy, so the receiver lives for the whole
		// activity, not just while it is resumed.
		initHeadSetReceiver();

		if (Build.VERSION.SDK_INT >= 14) {

			// Without a generator, inputNumber still sends DTMF but plays no local tone.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener must be set before binding so onServiceConnected reaches bindListener.
		super.setBindListener(bindListener);
		bindTalkService();
		// Marks the activity as resumed (1) before the first tick, because the state loop runs
		// only while isDestory is 1.
		isDestory = 1;
		stateHandler.sendEmptyMessage(800012);
		try {
			// Any failure while registering the sensor is swallowed, so the call screen keeps
			// working without proximity dimming.
			sManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (talkService != null) {
			unBindTalkService();
		}
		// Value 2 stops the state loop even if a tick is already running, and removing pending
		// messages drops the one queued.
		isDestory = 2;
		stateHandler.removeMessages(800012);

		try {
			sManager.unregisterListener(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		releaseHeadSetReceiver();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	

	/**
	 * Looks up every view once and wires the twelve dial keys to dialListener, each carrying its
	 * DTMF character as the view tag.
	 */
	private void init() {

		sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proxSensor = sManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		llScreenOn = (LinearLayout) findViewById(R.id.ll_mvoip_screen);
		llScreenOff = (LinearLayout) findViewById(R.id.ll_mvoip_screen_off);

		rlBanner = (RelativeLayout) findViewById(R.id.rl_mvoip_banner);

		llDtmfInput = (LinearLayout) findViewById(R.id.ll_mvoip_dtmf_number);
		etDtmfNumber = (EditText) findViewById(R.id.et_mvoip_dtmf_number);

		llDialPad = (LinearLayout) findViewById(R.id.ll_mvoip_dial_pad);

		llDial0 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_0);
		llDial1 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_1);
		llDial2 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_2);
		llDial3 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_3);
		llDial4 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_4);
		llDial5 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_5);
		llDial6 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_6);
		llDial7 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_7);
		llDial8 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_8);
		llDial9 = (LinearLayout) findViewById(R.id.ll_mvoip_dial_9);
		llDialStar = (LinearLayout) findViewById(R.id.ll_mvoip_dial_star);
		llDialSharp = (LinearLayout) findViewById(R.id.ll_mvoip_dial_sharp);

		llMute = (LinearLayout) findViewById(R.id.ll_mvoip_mute);
		ivMute = (ImageView) findViewById(R.id.iv_mvoip_mute);

		llDialPadVisable = (LinearLayout) findViewById(R.id.ll_mvoip_dial_on);
		ivDialPadVisable = (ImageView) findViewById(R.id.iv_mvoip_dial_on);

		llSpeaker = (LinearLayout) findViewById(R.id.ll_mvoip_speaker);
		ivSpeaker = (ImageView) findViewById(R.id.iv_mvoip_speaker);

		llInfo = (LinearLayout) findViewById(R.id.ll_mvoip_info);
		ivPicture = (ILImageView) findViewById(R.id.iv_mvoip_pic);
		tvName = (TextView) findViewById(R.id.tv_mvoip_name);
		ivFlag = (ImageView) findViewById(R.id.iv_mvoip_flag);
		tvNumber = (TextView) findViewById(R.id.tv_mvoip_number);

		tvProssece = (TextView) findViewById(R.id.tv_mvoip_procces);

		llHangUp = (LinearLayout) findViewById(R.id.ll_mvoip_hang_up);

		llDial0.setTag(new String("0"));
		llDial1.setTag(new String("1"));
		llDial2.setTag(new String("2"));
		llDial3.setTag(new String("3"));
		llDial4.setTag(new String("4"));
		llDial5.setTag(new String("5"));
		llDial6.setTag(new String("6"));
		llDial7.setTag(new String("7"));
		llDial8.setTag(new String("8"));
		llDial9.setTag(new String("9"));
		llDialStar.setTag(new String("*"));
		llDialSharp.setTag(new String("#"));

		llDial0.setOnClickListener(dialListener);
		llDial1.setOnClickListener(dialListener);
		llDial2.setOnClickListener(dialListener);
		llDial3.setOnClickListener(dialListener);
		llDial4.setOnClickListener(dialListener);
		llDial5.setOnClickListener(dialListener);
		llDial6.setOnClickListener(dialListener);
		llDial7.setOnClickListener(dialListener);
		llDial8.setOnClickListener(dialListener);
		llDial9.setOnClickListener(dialListener);
		llDialStar.setOnClickListener(dialListener);
		llDialSharp.setOnClickListener(dialListener);

		llMute.setOnClickListener(this);
		llDialPadVisable.setOnClickListener(this);
		llSpeaker.setOnClickListener(this);
		llHangUp.setOnClickListener(this);
	}

	/**
	 * Reads the tag set in init, so each dial view must keep a String tag.
	 */
	View.OnClickListener dialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			inputNumber((String) v.getTag());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mvoip_mute:

			if (mvoipCallingMapper != null) {
				ivMute.setImageResource(mvoipCallingMapper.setMute() ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);
			}
			break;

		case R.id.ll_mvoip_speaker:
			if (mvoipCallingMapper != null) {
				ivSpeaker.setImageResource(mvoipCallingMapper.setSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
			}
			break;

		// Detaching the listeners first stops repeated taps from calling callEnd more than once or
		// changing mute, speaker or pad state while the call ends.
		case R.id.ll_mvoip_hang_up:
			if (mvoipCallingMapper != null) {
				llHangUp.setOnClickListener(null);
				llMute.setOnClickListener(null);
				llSpeaker.setOnClickListener(null);
				llDialPadVisable.setOnClickListener(null);
				setVisableDialPad(false);
				mvoipCallingMapper.callEnd();
			}
			break;

		case R.id.ll_mvoip_dial_on:
			// Toggles the flag: false becomes true and true becomes false.
			isDialPadOn = !isDialPadOn ? true : false;
			setVisableDialPad(isDialPadOn);
			break;
		}
	}
	


	/**
	 * Appends the key to the visible field, sends it to the mapper as DTMF if the service is
	 * bound, and plays a 100 ms local tone. "*" maps to TONE_DTMF_S and "#" to TONE_DTMF_P; any
	 * other string gets no tone.
	 */
	private void inputNumber(String s) {
		if (etDtmfNumber != null) {
			etDtmfNumber.append(s);
			if (mvoipCallingMapper != null) {
				mvoipCallingMapper.sendDtmf(s);
			}
			if (toneGenerator != null) {
				if (s.equals("1")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
				} else if (s.equals("2")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
				} else if (s.equals("3")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
				} else if (s.equals("4")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
				} else if (s.equals("5")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
				} else if (s.equals("6")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
				} else if (s.equals("7")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
				} else if (s.equals("8")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
				} else if (s.equals("9")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
				} else if (s.equals("0")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
				} else if (s.equals("*")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
				} else if (s.equals("#")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
				}
			}
		}
	}

	/**
	 * The pad and caller info share the screen: showing the pad hides the info, while hiding the
	 * pad uses INVISIBLE so the pad area keeps its layout space.
	 */
	private void setVisableDialPad(boolean isVisable) {
		if (isVisable) {
			ivDialPadVisable.setImageResource(R.drawable.call_ico_pad_on);
			llDtmfInput.setVisibility(View.VISIBLE);
			llDialPad.setVisibility(View.VISIBLE);
			llInfo.setVisibility(View.GONE);
		} else {
			ivDialPadVisable.setImageResource(R.drawable.call_ico_pad_off);
			llDtmfInput.setVisibility(View.INVISIBLE);
			llDialPad.setVisibility(View.INVISIBLE);
			llInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Grows by 0.5 per 500 ms tick, so the dot count (int)textRoll % 3 changes once a second.
	 */
	private float textRoll = 0;
	
	/**
	 * Lifecycle marker for the state loop: 0 before the first resume, 1 while resumed, 2 after a
	 * pause.
	 */
	private int isDestory = 0;
	/**
	 * Counts ticks seen in the ended state.
	 */
	private int endRoofCnt = 0;

	// Refreshes the call progress text every 500 ms while the activity is resumed
	private Handler stateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 800012:

				// Only value 1 keeps the loop going; otherwise the progress text is cleared and no
				// new tick is queued.
				if (isDestory < 2 && isDestory != 0) {

					// Before the service connects the loop keeps polling with an empty label.
					if (mvoipCallingMapper == null) {
						if (tvProssece != null) {
							tvProssece.setText("");
						}
						stateHandler.sendEmptyMessageDelayed(800012, 500);
						break;
					}

					textRoll += 0.5;
					String str = "";

					if (mvoipCallingMapper.useState >= MvoipCallingMapper.USER_STATE_END) {
						str = getString(R.string.call_end_msg);

						// The end message is shown, and if the mapper still marks the call active
						// it is flagged as force-finished, its notification cancelled and the
						// activity closed; the onPause this triggers stops the loop.
						if (mvoipCallingMapper != null && mvoipCallingMapper.isCall) {
							mvoipCallingMapper.isForceFinish = true;

							MvoipCallNotification.cancelCallNotification(MvoipCalling.this);

							finish();
						}

						endRoofCnt++;

					} else if (mvoipCallingMapper.useState < MvoipCallingMapper.USER_STATE_CALL_START) {
						str = getString(R.string.call_cmt_connecting_msg);
					} else if (mvoipCallingMapper.useState == MvoipCallingMapper.USER_STATE_CALL_START) {
						// Elapsed time is whole seconds since the mapper's start time, for example
						// 65000 ms becomes 65 before formatting.
						str = StringUtil.getSecondToFormatString((int) ((System.currentTimeMillis() - mvoipCallingMapper.getCallStartTime()) / 1000));
					}

					// Connecting and end messages get animated dots: textRoll 0.5 gives 0 dots,
					// 1.0 and 1.5 give 1, 2.0 and 2.5 give 2, and 3.0 starts again at 0.
					if (mvoipCallingMapper.useState != MvoipCallingMapper.USER_STATE_CALL_START) {
						for (int i = 0; i < (int) textRoll % 3; i++) {
							str += ".";
						}
					}

					tvProssece.setText(str);

					stateHandler.sendEmptyMessageDelayed(800012, 500);

				} else {
					if (tvProssece != null) {
						tvProssece.setText("");
					}
				}
				break;
			}
		}
	};

	private ToneGenerator toneGenerator = null;

	/**
	 * Dims and blanks the screen while something is near the sensor so the face cannot press
	 * buttons during the call.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {

			switch (event.sensor.getType()) {

			case Sensor.TYPE_PROXIMITY:
				// A reading of 0 is treated as near; any other value restores the brightness saved
				// in onCreate and brings back the normal layout.
				if (event.values[0] == 0) {
					// A small non-zero brightness instead of 0.
					layoutParams.screenBrightness = 0.0099F;
					mWindow.setAttributes(layoutParams);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

					llScreenOn.setVisibility(View.GONE);
					llScreenOff.setVisibility(View.VISIBLE);

				} else {

					layoutParams.screenBrightness = fBright;
					mWindow.setAttributes(layoutParams);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					llScreenOn.setVisibility(View.VISIBLE);
					llScreenOff.setVisibility(View.GONE);

				}

				break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Volume keys change the voice-call stream one step with the system volume UI. Any other key
	 * returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, AudioManager.FLAG_SHOW_UI);

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, -1, AudioManager.FLAG_SHOW_UI);

			handled = true;
		}

		return handled;
	}

	/**
	 * Reroutes audio when a wired headset or Bluetooth device connects or disconnects.
	 */
	BroadcastReceiver headSetConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			int headSetState = -1;

			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// ACTION_HEADSET_PLUG carries 1 for plugged and 0 for unplugged in its "state"
				// extra; Bluetooth ACL events are mapped to those same two values.
				headSetState = intent.getExtras().getInt("state");
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				headSetState = 1;
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				headSetState = 0;
			}

			if (headSetState != -1) {
				// On connect the audio manager is set up for the headset and the speaker is turned
				// off if it was on.
				if (headSetState == 1) {
					if (mvoipCallingMapper != null) {
						mvoipCallingMapper.reInitAudioManager(true);
						if (mvoipCallingMapper.isSpeaker) {
							mvoipCallingMapper.setSpeakerFalse();
						}
					}
				} else {
					if (mvoipCallingMapper != null) {
						// On disconnect the audio manager is reset and the mapper's saved speaker
						// choice is applied again.
						mvoipCallingMapper.reInitAudioManager(false);
						mvoipCallingMapper.setSpeaker(mvoipCallingMapper.isSpeaker);
					}

				}
			}
		}
	};

	/**
	 * Listens for wired headset plugs and Bluetooth ACL connect and disconnect broadcasts.
	 */
	private void initHeadSetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(headSetConnectReceiver, intentFilter);
	}

	/**
	 * Must run only after initHeadSetReceiver; onDestroy is the only caller.
	 */
	private void releaseHeadSetReceiver() {
		unregisterReceiver(headSetConnectReceiver);
	}

}
