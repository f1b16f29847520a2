/*
 * Shows the incoming call screen and drives an inbound call through the InboundCallingMapper taken
 * from the bound talk service. onCreate wakes the window over the lock screen, raises the music
 * stream to match the ring level and wires the views. onResume binds the service, and the bind
 * listener then passes the launching intent's call parameters to the mapper (unless a call is
 * already running) and fills in the caller's name, flag, number and picture. A 500 ms loop on
 * stateHandler, live only between onResume and onPause, polls the mapper's state to show
 * connecting text, elapsed time or the end message, and closes the screen when the call ends.
 * Taps, dial pad digits, volume keys and the proximity sensor go to the mapper or change the
 * window, and a caller not known locally may be looked up with a 1225 request whose reply lands on
 * mHandler.
 */
package com.net.two.nine.three.tel.telink.inbound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.net.two.nine.three.tel.telink.db.renewal.ContactInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.noti.InboundCallNotification;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;

public class InboundCalling extends BaseFragmentActivity implements View.OnClickListener, SensorEventListener {
	/**
	 * Intent extra keys read in onServiceConnected and passed, in this order, to initCallInfo;
	 * string extras arrive as null when absent.
	 */
	public final static String INTENT_HD_CODEC = "HD_CODEC";
	public final static String INTENT_SD_CODEC = "SD_CODEC";
	public final static String INTENT_MV_ID = "MV_ID";
	public final static String INTENT_MV_IP = "MV_IP";
	public final static String INTENT_MV_PORT = "MV_PORT";
	public final static String INTENT_MV_PWD = "MV_PWD";
	public final static String INTENT_CHANNEL_START = "CHANNEL_START";
	public final static String INTENT_CALL_ID = "CALL_ID";
	public final static String INTENT_CHANNEL = "CHANNEL";
	public final static String INTENT_SENDER_ID = "SENDER_ID";

	// audioOption
	public static final String INTENT_SAMPLE_RATE = "SAMPLE_RATE";
	/**
	 * Integer audio extras default to 0 when the intent does not carry them.
	 */
	public static final String INTENT_AUDIO_DRIVER = "AUDIO_DRIVER";
	public static final String INTENT_AUDIO_SOURCE = "AUDIO_SOURCE";
	public static final String INTENT_AUDIO_MANAGER = "AUDIO_MANAGER";
	public static final String INTENT_ECHO_CANCEL = "ECHO_CANCEL";
	public static final String INTENT_RX_GAIN = "RX_GAIN";
	public static final String INTENT_TX_GAIN = "TX_GAIN";
	public static final String INTENT_STUNSERVER = "INTENT_STUNSERVER";
	public static final String INTENT_TLS = "INTENT_TLS";

	/**
	 * Sensor manager and proximity sensor, registered in onResume and unregistered in onPause, so
	 * screen dimming only happens while this screen is in front.
	 */
	private SensorManager sManager;
	private Sensor proxSensor;
	/**
	 * The normal call layout and the blank layout swapped in when the proximity sensor reports 0.
	 */
	private LinearLayout llScreenOn;
	private LinearLayout llScreenOff;
	private RelativeLayout rlBanner;
	private LinearLayout llDtmfInput;
	private EditText etDtmfNumber;
	private LinearLayout llDialPad;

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

	private LinearLayout llMute;
	private ImageView ivMute;

	private LinearLayout llDialPadVisable;
	private ImageView ivDialPadVisable;
	private LinearLayout llSpeaker;
	private ImageView ivSpeaker;

	private LinearLayout llInfo;
	private ILImageView ivPicture;
	private TextView tvName;
	private ImageView ivFlag;
	private TextView tvNumber;
	private TextView tvProssece;

	private LinearLayout llHangUp;
	private LinearLayout llAnswer;

	/**
	 * Dial pad toggle state, flipped on each tap of the dial pad button and fed to
	 * setVisableDialPad.
	 */
	private boolean isDialPadOn = false;

	/**
	 * layoutParams is the window's own attribute object, edited and written back in
	 * onSensorChanged; fBright keeps the brightness as it was at creation so it can be restored.
	 */
	private Window mWindow;
	private WindowManager.LayoutParams layoutParams;
	private float fBright;

	/**
	 * Music stream volume read in onCreate before it may be raised; it is later handed to the
	 * mapper with setMusicVolumn.
	 */
	private int musicVolumn = 0;

	/**
	 * Plays local key tones for dial pad presses; stays null below API level 14, and inputNumber
	 * then plays no tone.
	 */
	private ToneGenerator toneGenerator = null;
	/**
	 * Shared handler for all twelve dial keys; each key's tag, set in init, holds the single
	 * character it sends.
	 */
	private View.OnClickListener dialListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strNumber = (String) v.getTag();
			inputNumber(strNumber);
		}
	};

	/**
	 * Lifecycle marker read by stateHandler: 0 before the first resume, 1 while resumed, 2 after
	 * pause; the status loop only keeps rescheduling itself at 1.
	 */
	private int isDestory = 0;
	/**
	 * textRoll grows by 0.5 per status tick to animate trailing dots; endRoofCnt counts ticks
	 * spent in the ended state.
	 */
	private float textRoll = 0f;
	private int endRoofCnt = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags are added before the content is set so the screen turns on and appears
		// above the lock screen as soon as it is created.
		mWindow = getWindow();
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 켜진상태유지
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 잠금화면위 화면 표시
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 화면 켜기

		layoutParams = getWindow().getAttributes();
		fBright = layoutParams.screenBrightness;

		// requestWindowFeature has to run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbound);

		if (Build.VERSION.SDK_INT >= 14) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		}

		// Raises the music stream to the ring level scaled to the music range, and never lowers
		// it. Example: ring max 15, music max 5, ring 9 gives scale 3 and target 3; ring max 5,
		// music max 15, ring 4 gives scale 3 and target 12. The target is applied only when it is
		// above the current music volume.
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int ringVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		int ringMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		musicVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int musicMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (ringMaxVolumn > musicMaxVolumn) {
			double scale = ringMaxVolumn / musicMaxVolumn;
			int ringScaleVolumn = (int) (ringVolumn / scale);

			if (ringScaleVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (ringVolumn / scale), 0);
			}
		} else if (ringMaxVolumn < musicMaxVolumn) {
			double scale = musicMaxVolumn / ringMaxVolumn;
			int ringScaleVolumn = (int) (ringVolumn * scale);

			if (ringScaleVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringScaleVolumn, 0);
			}
		} else {
			if (ringVolumn > musicVolumn) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolumn, 0);
			}
		}

		// Views are looked up and wired only after setContentView has inflated the layout.
		init();
		isLockEnable = false;
	}

	/**
	 * Replaces the stored intent so the next service connection reads the newest call extras
	 * through getIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Finds every view, hides the in-call controls until the call is answered, tags the dial keys
	 * and sets click listeners; it must run after setContentView.
	 */
	private void init() {
		sManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proxSensor = sManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		llScreenOn = (LinearLayout) this.findViewById(R.id.ll_mvoip_screen);
		llScreenOff = (LinearLayout) this.findViewById(R.id.ll_mvoip_screen_off);
		rlBanner = (RelativeLayout) this.findViewById(R.id.rl_mvoip_banner);
		llDtmfInput = (LinearLayout) this.findViewById(R.id.ll_mvoip_dtmf_number);
		etDtmfNumber = (EditText) this.findViewById(R.id.et_mvoip_dtmf_number);
		llDialPad = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_pad);
		llDial0 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_0);
		llDial1 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_1);
		llDial2 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_2);
		llDial3 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_3);
		llDial4 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_4);
		llDial5 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_5);
		llDial6 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_6);
		llDial7 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_7);
		llDial8 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_8);
		llDial9 = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_9);
		llDialStar = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_star);
		llDialSharp = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_sharp);
		llMute = (LinearLayout) this.findViewById(R.id.ll_mvoip_mute);
		ivMute = (ImageView) this.findViewById(R.id.iv_mvoip_mute);
		llDialPadVisable = (LinearLayout) this.findViewById(R.id.ll_mvoip_dial_on);
		ivDialPadVisable = (ImageView) this.findViewById(R.id.iv_mvoip_dial_on);
		llSpeaker = (LinearLayout) this.findViewById(R.id.ll_mvoip_speaker);
		ivSpeaker = (ImageView) this.findViewById(R.id.iv_mvoip_speaker);

		llInfo = (LinearLayout) this.findViewById(R.id.ll_mvoip_info);
		ivPicture = (ILImageView) this.findViewById(R.id.iv_mvoip_pic);
		tvName = (TextView) this.findViewById(R.id.tv_mvoip_name);
		ivFlag = (ImageView) this.findViewById(R.id.iv_mvoip_flag);
		tvNumber = (TextView) this.findViewById(R.id.tv_mvoip_number);
		tvProssece = (TextView) this.findViewById(R.id.tv_mvoip_procces);
		llHangUp = (LinearLayout) this.findViewById(R.id.ll_mvoip_hang_up);
		llAnswer = (LinearLayout) this.findViewById(R.id.ll_mvoip_answer);

		// Speaker, mute and dial pad buttons stay invisible while ringing and are shown by
		// onCallStart or by onServiceConnected once the call has started.
		llSpeaker.setVisibility(View.INVISIBLE);
		llMute.setVisibility(View.INVISIBLE);
		llDialPadVisable.setVisibility(View.INVISIBLE);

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
		llAnswer.setOnClickListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * A proximity reading of exactly 0 drops the brightness close to zero, goes fullscreen and
	 * shows the blank layout; any other value restores the saved brightness and the call layout.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		synchronized (this) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_PROXIMITY:
				if (event.values[0] == 0.0f) {
					layoutParams.screenBrightness = 0.0099f;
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

	/**
	 * Mute and speaker toggles ask the mapper to flip its state and show the icon for the value it
	 * returns; nothing happens before the service is connected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mvoip_mute:
			if (inboundCallingMapper != null) {
				boolean isMute = inboundCallingMapper.setMute();
				ivMute.setImageResource(isMute ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);
			}
			break;
		case R.id.ll_mvoip_speaker:
			if (inboundCallingMapper != null) {
				boolean isOnSpeaker = inboundCallingMapper.setSpeaker();
				ivSpeaker.setImageResource(isOnSpeaker ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
			}
			break;
		case R.id.ll_mvoip_dial_on:
			isDialPadOn = !isDialPadOn;
			setVisableDialPad(isDialPadOn);
			break;
		// All call buttons are unhooked first so repeated taps cannot end the call twice; callEnd
		// gets "0" when the call was answered and "1" when it was still ringing.
		case R.id.ll_mvoip_hang_up:
			if (inboundCallingMapper != null) {
				llAnswer.setOnClickListener(null);
				llHangUp.setOnClickListener(null);
				llMute.setOnClickListener(null);
				llSpeaker.setOnClickListener(null);
				llDialPadVisable.setOnClickListener(null);
				setVisableDialPad(false);

				if (inboundCallingMapper.isAnswer) {
					inboundCallingMapper.callEnd("0");
				} else {
					inboundCallingMapper.callEnd("1");
				}
			}
			break;
		// Hides the answer button and asks the mapper to start registration; the in-call controls
		// appear later through onCallStart.
		case R.id.ll_mvoip_answer:
			if (inboundCallingMapper != null) {
				llAnswer.setVisibility(View.GONE);
				inboundCallingMapper.startRegist();
			}
			break;
		}
	}

	/**
	 * The bind listener is set before binding so onServiceConnected reaches it; isDestory becomes
	 * 1 before message 800012 is sent so the first tick does not stop the loop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		super.setBindListener(bindListener);
		bindTalkService();
		isDestory = 1;
		stateHandler.sendEmptyMessage(800012);

		// Any exception from sensor registration is swallowed, so the call screen still works
		// without proximity handling.
		try {
			sManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {

		}
	}

	/**
	 * Unbinds only when a service is held, then sets isDestory to 2 and removes pending ticks; a
	 * tick already queued sees 2, clears the status text and does not reschedule.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (talkService != null) {
			unBindTalkService();
		}

		isDestory = 2;
		stateHandler.removeMessages(800012);

		try {
			sManager.unregisterListener(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Drops the keep-screen-on flag added in onCreate once the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// useState: below 2 connecting, 2 connected, 3 or more ended
	private Handler stateHandler = new Handler() {
		// Message 800012 runs every 500 ms while resumed. Without a mapper it blanks the status
		// and retries. While connecting or ended it adds 0 to 2 dots from (int) textRoll % 3, so
		// textRoll 0.5, 1.0, 1.5, 2.0, 3.0 gives 0, 1, 1, 2, 0 dots, changing every second tick.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 800012:
				if (isDestory >= 2 || isDestory == 0) {
					if (tvProssece != null) {
						tvProssece.setText("");
					}
				} else {
					if (inboundCallingMapper == null) {
						if (tvProssece != null) {
							tvProssece.setText("");
						}
						stateHandler.sendEmptyMessageDelayed(800012, 500L);
					} else {
						textRoll += 0.5f;
						String str = "";

						// On end, when the mapper still marks a call, it flags a forced finish,
						// cancels the call notification and closes the screen; otherwise the end
						// text keeps showing with its dots.
						if (inboundCallingMapper.useState >= InboundCallingMapper.USER_STATE_END) {
							str = getString(R.string.call_end_msg);

							if (inboundCallingMapper != null) {
								if (inboundCallingMapper.isCall) {
									inboundCallingMapper.isForceFinish = true;
									InboundCallNotification.cancelCallNotification(InboundCalling.this);
									finish();
								}
							}
							endRoofCnt += 1;
						} else if (inboundCallingMapper.useState < InboundCallingMapper.USER_STATE_CALL_START) {
							str = getString(R.string.call_cmt_connecting_msg);
						} else if (inboundCallingMapper.useState == InboundCallingMapper.USER_STATE_CALL_START) {
							// Elapsed whole seconds since the mapper's recorded start time,
							// formatted by StringUtil; no dots are added in this state.
							int sec = (int) ((System.currentTimeMillis() - inboundCallingMapper.getCallStartTime()) / 1000);
							str = StringUtil.getSecondToFormatString(sec);
						}

						if (inboundCallingMapper.useState != InboundCallingMapper.USER_STATE_CALL_START) {
							for (int i = 0; i < (int) textRoll % 3; i++) {
								str += ".";
							}
						}

						tvProssece.setText(str);

						stateHandler.sendEmptyMessageDelayed(800012, 500L);
					}
				}
				break;
			}
		};
	};

	/**
	 * Only numbers starting with "050" or "50" trigger the lookup. The code and number are kept
	 * for defaultUserPic, the session id comes from the "TALK" preferences (empty when unset), and
	 * the request sends the code, "#" and the number without leading zeros. The 1225 reply goes to
	 * mHandler.
	 */
	private void check050NumUserPic(String countryCode, String phoneNumber) {
		if (phoneNumber.startsWith("050") || phoneNumber.startsWith("50")) {
			reqCountryCode = countryCode;
			reqPhoneNumber = phoneNumber;

			SharedPreferences sessionPref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String sessionId = sessionPref.getString("SESSION_ID", "");
			String sendPhoneNum = String.format("%s%s%s", countryCode, "#", StringUtil.zeroLeftTrim(phoneNumber));
			String data = TalkNewMakePacket.make1225(sessionId, null, sendPhoneNum, null);

			HttpSendTask http1225 = new HttpSendTask(null, mHandler, 1225, false, "POST", InboundCalling.this, 2, playotoSql);
			http1225.executeTask("http://api1.calls.example:9080/message", "1225", "1225", data, sessionId);
		}
	}

	/**
	 * Null until the talk service connects; every handler in this screen checks it before use.
	 */
	private InboundCallingMapper inboundCallingMapper = null;

	private BaseFragmentActivity.BindListener bindListener = new BaseFragmentActivity.BindListener() {
		@Override
		public void onServiceConnected() {
			// The mapper lives in the service, so its call state outlives this screen;
			// initCallInfo runs only when no call is active, so reopening mid-call keeps the
			// current call.
			inboundCallingMapper = talkService.inboundCallingMapper;
			inboundCallingMapper.setMusicVolumn(musicVolumn);

			if (!inboundCallingMapper.isCall) {
				Intent intent = getIntent();
				inboundCallingMapper.initCallInfo(//
						intent.getStringExtra(INTENT_HD_CODEC), //
						intent.getStringExtra(INTENT_SD_CODEC), //
						intent.getStringExtra(INTENT_MV_ID), //
						intent.getStringExtra(INTENT_MV_IP), //
						intent.getStringExtra(INTENT_MV_PORT), //
						intent.getStringExtra(INTENT_MV_PWD), //
						intent.getStringExtra(INTENT_CHANNEL_START), //
						intent.getStringExtra(INTENT_CALL_ID), //
						intent.getStringExtra(INTENT_CHANNEL), //
						intent.getStringExtra(INTENT_SENDER_ID), //
						intent.getIntExtra(INTENT_SAMPLE_RATE, 0), //
						intent.getIntExtra(INTENT_AUDIO_DRIVER, 0), //
						intent.getIntExtra(INTENT_AUDIO_SOURCE, 0), //
						intent.getIntExtra(INTENT_AUDIO_MANAGER, 0), //
						intent.getIntExtra(INTENT_ECHO_CANCEL, 0), //
						intent.getIntExtra(INTENT_RX_GAIN, 0), //
						intent.getIntExtra(INTENT_TX_GAIN, 0), //
						intent.getStringExtra(INTENT_STUNSERVER), //
						intent.getStringExtra(INTENT_TLS)//
				);
			}

			// UI work is posted to stateHandler so it runs on the main thread whatever thread
			// delivers the connection.
			inboundCallingMapper.setOnInboundCallingListener(onInboundCallingListener);
			stateHandler.post(new Runnable() {
				@Override
				public void run() {
					ivSpeaker.setImageResource(inboundCallingMapper.getSpeaker() ? R.drawable.call_ico_speaker_on : R.drawable.call_ico_speaker_off);
					ivMute.setImageResource(inboundCallingMapper.isMute ? R.drawable.call_ico_mute_on : R.drawable.call_ico_mute_off);

					// The second check below overrides the first for speaker, mute and dial pad,
					// so their visibility follows only whether useState is USER_STATE_CALL_START;
					// the first check still decides the answer button.
					if (inboundCallingMapper.isAnswer) {
						llSpeaker.setVisibility(View.VISIBLE);
						llMute.setVisibility(View.VISIBLE);
						llDialPadVisable.setVisibility(View.VISIBLE);
						llAnswer.setVisibility(View.GONE);
					} else {
						llSpeaker.setVisibility(View.INVISIBLE);
						llMute.setVisibility(View.INVISIBLE);
						llDialPadVisable.setVisibility(View.INVISIBLE);
						llAnswer.setVisibility(View.VISIBLE);
					}

					if (inboundCallingMapper.useState == InboundCallingMapper.USER_STATE_CALL_START) {
						llSpeaker.setVisibility(View.VISIBLE);
						llMute.setVisibility(View.VISIBLE);
						llDialPadVisable.setVisibility(View.VISIBLE);
					} else {
						llSpeaker.setVisibility(View.INVISIBLE);
						llMute.setVisibility(View.INVISIBLE);
						llDialPadVisable.setVisibility(View.INVISIBLE);
					}

					ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);

					// The sender id is split at the first "@": text before it is the country code,
					// text after it the number. Example: "81@9012" gives code "81" and number
					// "9012", shown as "09012" because code 81 numbers without a leading 0 get
					// one. A trailing "@" yields an empty number.
					if (inboundCallingMapper != null && inboundCallingMapper.senderId != null) {
						int pos = inboundCallingMapper.senderId.indexOf("@");

						if (pos >= 0) {
							String countryCode = "";
							String phoneNumber = "";

							if (pos > 0) {
								countryCode = inboundCallingMapper.senderId.substring(0, pos);
							}

							if (pos < inboundCallingMapper.senderId.length()) {
								phoneNumber = inboundCallingMapper.senderId.substring(pos + 1, inboundCallingMapper.senderId.length());
							}

							CountryItem country = null;

							if (!TextUtils.isEmpty(countryCode)) {
								country = cUtil.getCountryFromCountryCode(countryCode);
							}

							if (country != null) {
								ivFlag.setImageResource(cUtil.getFlag(country.strUniqueId));
							} else {
								ivFlag.setImageResource(R.drawable.flag_blank);
							}

							tvName.setText(inboundCallingMapper.senderId);

							Log.i("TEST", "phoneNumber : " + phoneNumber);
							Log.i("TEST", "countryCode : " + countryCode);

							if (countryCode.equals("81") && !phoneNumber.startsWith("0")) {
								tvNumber.setText("0" + phoneNumber);
							} else {
								tvNumber.setText(phoneNumber);
							}

							// With no code, no number or no country match, the name becomes the
							// formatted number and no friend lookup or 1225 request is made.
							if (countryCode.equals("") || phoneNumber.equals("") || country == null) {
								if (countryCode.equals("81") && !phoneNumber.startsWith("0")) {
									tvName.setText("0" + phoneNumber);
								} else {
									tvName.setText(countryCode + phoneNumber);
								}
								return;
							}

							// The friend is searched by number without leading zeros and the
							// country's unique id; only a record with relation state 3 and
							// getIsInAddress() equal to 1 supplies the saved name and picture.
							FRelationInfo fInfo = playotoSql.getExecuteFRelation().searchFriend(StringUtil.zeroLeftTrim(phoneNumber), country.strUniqueId);

							if (fInfo != null && fInfo.getRelationState() == 3 && fInfo.getIsInAddress() == 1) {
								tvName.setText(fInfo.getSaveName());

								// The picture is fetched only when the image checksum is set and
								// not "0"; otherwise the default photo set above stays.
								if (!TextUtils.isEmpty(fInfo.getImgCheckSum()) && !"0".equals(fInfo.getImgCheckSum())) {
									String downloadUrl = ImageUtil.getDownLoadURL(InboundCalling.this, "0", fInfo.getAuthId(), "1");
									userThumbLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), ivPicture, FileIOUtil.getDefaultDiskCachePath(InboundCalling.this, "friend"),
											ivPicture.getWidth(), ivPicture.getHeight(), null, null, true, 0, false);
								}
							} else {
								// Unknown callers show the formatted number at once; a 1225 reply
								// may replace it later.
								check050NumUserPic(countryCode, phoneNumber);
								if (countryCode.equals("81") && !phoneNumber.startsWith("0")) {
									tvName.setText("0" + phoneNumber);
								} else {
									tvName.setText(countryCode + phoneNumber);
								}
							}
						} else {
							ivFlag.setImageResource(R.drawable.flag_blank);
							tvName.setText(getString(R.string.inbound_unknown_user));
							tvNumber.setText("");
						}
					} else {
						ivFlag.setImageResource(R.drawable.flag_blank);
						tvName.setText("");
						tvNumber.setText("");
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected() {

		}
	};

	/**
	 * Callbacks from the mapper: onFinishActivity closes the screen and onCallStart reveals the
	 * in-call controls on the main thread.
	 */
	private InboundCallingMapper.OnInboundCallingListener onInboundCallingListener = new InboundCallingMapper.OnInboundCallingListener() {
		@Override
		public void onFinishActivity() {
			finish();
		}

		@Override
		public void onCallStart() {
			stateHandler.post(new Runnable() {
				@Override
				public void run() {
					llSpeaker.setVisibility(View.VISIBLE);
					llMute.setVisibility(View.VISIBLE);
					llDialPadVisable.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	/**
	 * Appends the key to the DTMF field, sends it through the mapper when connected, and plays a
	 * 100 ms tone; "*" maps to TONE_DTMF_S and "#" to TONE_DTMF_P. Nothing happens if the field
	 * was not found.
	 */
	private void inputNumber(String number) {
		if (etDtmfNumber != null) {
			etDtmfNumber.append(number);

			if (inboundCallingMapper != null) {
				inboundCallingMapper.sendDtmf(number);
			}

			if (toneGenerator != null) {
				if (number.equals("1")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
				} else if (number.equals("2")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
				} else if (number.equals("3")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
				} else if (number.equals("4")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
				} else if (number.equals("5")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
				} else if (number.equals("6")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
				} else if (number.equals("7")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
				} else if (number.equals("8")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
				} else if (number.equals("9")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
				} else if (number.equals("0")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
				} else if (number.equals("*")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
				} else if (number.equals("#")) {
					toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
				}
			}
		}
	}

	/**
	 * The dial pad and the caller info panel are shown one at a time; the pad is hidden with
	 * INVISIBLE, keeping its space, while the info panel is removed with GONE.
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
	 * Set only by check050NumUserPic; while they are empty defaultUserPic leaves the name as it
	 * is.
	 */
	private String reqCountryCode = null;
	private String reqPhoneNumber = null;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// A parsed reply with retCode above 0 shows the locally saved name for that auth id if
			// one exists, else the server's name, and loads the picture under the same checksum
			// rule; a failed parse, non-positive code or missing body falls back to
			// defaultUserPic.
			case 1225:
				Bundle bundle = (Bundle) msg.obj;

				if (bundle != null && bundle.containsKey("MSG_BODY_DATA")) {
					String bodyData = bundle.getString("MSG_BODY_DATA");

					TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();

					if (parse.parse(bodyData)) {
						if (parse.retCode > 0) {
							FRelationInfo fInfo = parse.fRelationInfo;
							FRelationInfo myDBfInfo = playotoSql.getExecuteFRelation().searchFriend(fInfo.getAuthId());

							if (tvName != null && userThumbLoader != null && ivPicture != null) {
								if (myDBfInfo != null && !TextUtils.isEmpty(myDBfInfo.getSaveName())) {
									tvName.setText(myDBfInfo.getSaveName());
								} else {
									tvName.setText(fInfo.getSaveName());
								}

								if (!TextUtils.isEmpty(fInfo.getImgCheckSum()) && !"0".equals(fInfo.getImgCheckSum())) {
									String downloadUrl = ImageUtil.getDownLoadURL(InboundCalling.this, "0", fInfo.getAuthId(), "1");
									userThumbLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), ivPicture, FileIOUtil.getDefaultDiskCachePath(InboundCalling.this, "friend"), ivPicture.getWidth(),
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
				break;
			}
		}
	};

	/**
	 * Uses the name of a matching local contact, searched by trimmed number and country, or else
	 * the same formatted number shown elsewhere.
	 */
	private void defaultUserPic() {
		if (tvName != null) {
			if (!TextUtils.isEmpty(reqCountryCode) && !TextUtils.isEmpty(reqPhoneNumber)) {
				CountryItem country = cUtil.getCountryFromCountryCode(reqCountryCode);
				ContactInfo contactInfo = playotoSql.getExecuteFRelation().searchContact(StringUtil.zeroLeftTrim(reqPhoneNumber), country.strUniqueId);

				if (contactInfo != null) {
					tvName.setText(contactInfo.getUserName());
				} else {
					if (reqCountryCode.equals("81") && !reqPhoneNumber.startsWith("0")) {
						tvName.setText("0" + reqPhoneNumber);
					} else {
						tvName.setText(reqCountryCode + reqPhoneNumber);
					}
				}
			}
		}
	}

	/**
	 * Volume keys adjust the voice call stream when the mapper reports VOLUME_CALL and the music
	 * stream otherwise, showing the system volume UI. Volume and back keys are consumed even
	 * before the mapper exists; back reaches the default handling only when useState equals
	 * USER_STATE_END, and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (inboundCallingMapper != null) {
				if (inboundCallingMapper.isAudioVolumeType == InboundCallingMapper.VOLUME_CALL) {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				} else {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (inboundCallingMapper != null) {
				if (inboundCallingMapper.isAudioVolumeType == InboundCallingMapper.VOLUME_CALL) {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				} else {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inboundCallingMapper != null) {
				if (inboundCallingMapper.useState == InboundCallingMapper.USER_STATE_END) {
					returnFlag = super.onKeyDown(keyCode, event);
				} else {
					returnFlag = true;
				}
			}
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}

		return returnFlag;
	}
}
