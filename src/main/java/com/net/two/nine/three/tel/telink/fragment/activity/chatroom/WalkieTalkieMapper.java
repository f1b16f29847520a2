/*
 * Runs one walkie-talkie session. It opens an encrypted message link to a room, uploads recorded
 * clips to a file server, downloads other members' clips and plays them back in sequence order.
 * startWalkieTalkie sets up audio, then calls initWalkieTalkieInfo to reset state and start four
 * worker threads, and then opens the link. That link's packetListener decodes room replies and
 * files each clip under its sequence number in messageMap. The workers share that map and four
 * sequence cursors: msgSeqThread polls for missed sequences, uploadThread drains sendList,
 * downloadThread fetches clips in order and playThread starts each one after a beep.
 * endWalkieTalkie tears the session down, and clearing isWalkieTalkie makes every worker exit.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.info.WalkieTalkiePlayItem;
import com.net.two.nine.three.tel.telink.info.WalkieTalkieSendItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.AudioRecorder;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.noti.WalkieTalkieNotification;
import com.net.two.nine.three.tel.telink.utils.push.PushMessageWapper;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.WalkieTalkieMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1700;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1720;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1740;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1750;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacket1755;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkiePacketBase;
import com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie.WalkieTalkieUserInfo;
import com.calvivia.android.util.socket.OVSocket;
import com.calvivia.android.util.socket.packet.OVAsyncHttpPacketProcess;
import com.calvivia.android.util.socket.packet.OVPacketListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WalkieTalkieMapper {

	public Context context = null;
	public PlayOTOSQLiteExecute playotoSql = null;
	public GlobalSQLiteExecute globalSql = null;
	private RelationMap relationMap = null;
	public boolean isActivity = false;
	/**
	 * Read by all four worker loops on their own threads, hence volatile; setting it false ends
	 * them.
	 */
	public volatile boolean isWalkieTalkie = false;
	/**
	 * Bumped by each initWalkieTalkieInfo; a worker keeps the value it saw at start and quits once
	 * they differ, so old workers stop even if a new session sets isWalkieTalkie true again
	 * quickly.
	 */
	private volatile int workerSession = 0;
	public boolean isAccept = false;
	private PowerManager.WakeLock partialWakeLock;
	private PhoneCallStateListener incomingCallListener;
	private TelephonyManager telephonyMgr;
	public String displayNumber = null;
	public String displayCtr = null;
	/**
	 * 2 is the value restored by releaseWalkieTalkieInfo.
	 */
	public int isVirtual = 2;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Sequence cursors: clientMsgSeq is the highest sequence received with no gap, serverMsgSeq
	 * the lowest seen, playMsgSeq the next to play and downloadMsgSeq the next to fetch; all stay
	 * 0 until the first good 1700 or 1705 reply seeds them.
	 */
	private int serverMsgSeq = 0;
	private int clientMsgSeq = 0;
	private int playMsgSeq = 0;
	private int downloadMsgSeq = 0;
	/**
	 * Clips keyed by sequence number; setMsgSeq keeps the first item stored for a number, and the
	 * download and play workers look entries up by their cursors.
	 */
	public Map<Integer, WalkieTalkiePlayItem> messageMap = new HashMap<Integer, WalkieTalkiePlayItem>();
	/**
	 * Upload queue; only the head entry is worked on, and it leaves the list after a successful
	 * upload or when its file is gone.
	 */
	public List<WalkieTalkieSendItem> sendList = new ArrayList<WalkieTalkieSendItem>();
	/**
	 * Set true once an upload is announced with 1715 and false again when the 1715 reply arrives.
	 */
	private boolean sendComplete = false;
	/**
	 * Clip now playing; the beep completion listener plays its outPath and oppuListener advances
	 * its progress.
	 */
	private WalkieTalkiePlayItem playItem = null;
	public boolean isRecord = false;

	/**
	 * Last reported state per member unique id, filled from 1740 replies.
	 */
	public Hashtable<String, Integer> stateTable = new Hashtable<String, Integer>();
	public Hashtable<String, FRelationInfo> indexItems = new Hashtable<String, FRelationInfo>();
	public ArrayList<FRelationInfo> friendItems = new ArrayList<FRelationInfo>();
	/**
	 * Static, so the listener last set through any instance receives every callback.
	 */
	private static OnWalkieTalkiePalyState onWalkieTalkiePalyStates;

	private boolean isMute = false;
	public String roomId = null;
	public String serverIp = DefineSocketInfo.SERVER_ADDRESS[0];
	/**
	 * Per-session 24-character key from initWalkieTalkieInfo; it decrypts most room replies and
	 * upload results and is handed to the RSA wrapper on every send.
	 */
	public String ariaKey = null;
	public boolean isGroup = false;
	public String receiveId = null;

	public GRelationInfo groupInfo = null;
	public FRelationInfo friendInfo = null;

	public boolean isSpeaker = true;

	/**
	 * Screen-side listener that receives the packets this class forwards instead of consuming.
	 */
	private OVPacketListener activityPacketListener = null;
	private OVAsyncHttpPacketProcess socket = null;
	public OTOAudioManager audioManager = new OTOAudioManager();
	public boolean isPlaying = false;
	/**
	 * Static time of the last sign of playback progress; playThread treats more than
	 * LAST_PLAY_CHECK_TIME (1000 ms) without an update as the end of the clip.
	 */
	private static long lastPlayTime = 0;
	private static final long LAST_PLAY_CHECK_TIME = 1000;
	/**
	 * Made in the constructor with the no-argument Handler constructor, so posted work runs on the
	 * constructing thread's Looper; each new instance replaces it for all.
	 */
	private static Handler handler = null;

	/**
	 * The download worker's index goes 0, 1, ... 101 and then back to 0, so 102 cache file names
	 * are reused in turn.
	 */
	private final int MAX_FILE_INDEX = 100;
	private int playFileIndex = 0;
	private WalkieTalkieNotification noti = null;

	public long inviteTime;

	public static final int DIAL_RECEIVER_NO_ANSWER_TIME = 70000;
	public static final int PLAY_STATE_PAUSE = 0;
	public static final int PLAY_STATE_PLAY = 1;

	/**
	 * Callbacks to the chat screen; onPlayChangeState and onAcceptListener are sent whenever a
	 * listener is set, the other three only while isActivity is true.
	 */
	public interface OnWalkieTalkiePalyState {
		public void onPlayChangeState(int state, String senderId);

		public void onErrorListener(int errorCode, String strMessage);

		public void onUserChangeState();

		public void onSpeakerChange(boolean isPlayerSpeaker);

		public void onAcceptListener();
	}

	public void setOnWalkieTalkiePalyState(OnWalkieTalkiePalyState onWalkieTalkiePalyState) {
		onWalkieTalkiePalyStates = onWalkieTalkiePalyState;
	}

	/**
	 * Must run on a thread with a Looper, since the shared Handler is created here; the
	 * countryUtil argument is not kept.
	 */
	public WalkieTalkieMapper(Context context, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, RelationMap relationMap, CountryUtil countryUtil) {
		this.context = context;
		this.playotoSql = playotoSql;
		this.globalSql = globalSql;
		this.relationMap = relationMap;
		WalkieTalkieMapper.handler = new Handler();
	}

	/**
	 * Rebuilds the session notification so it reopens this room's screen; nothing is built while
	 * roomId is null, and the 1700 reply path calls this again once the room id is known.
	 */
	public void makeNoti() {
		if (this.roomId != null) {
			WalkieTalkieNotification.cancelWalkieTalkieNotification(context);
			Intent intent = new Intent(context, WalkieTalkie.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("EXTRA_IS_GROUP", isGroup);
			intent.putExtra("EXTRA_UNIQUE_ID", receiveId);
			intent.putExtra("EXTRA_ROOM_ID", roomId);
			noti = new WalkieTalkieNotification(context, "PlayOTO", "WalkieTalkie", intent);
		}
	}

	public void initWalkieTalkieInfo(String serverIp, String roomId, boolean isGroup, String receiveId, String displayNumber, String displayCtr, int isVirtual) {
		UUID uuid = UUID.randomUUID();
		// randomUUID().toString() is 36 characters; dropping the four dashes leaves 32 hex digits,
		// and the first 24 form the key.
		this.ariaKey = uuid.toString().replace("-", "").substring(0, 24);
		final PowerManager pMgr = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running for the workers and audio while the screen is
		// off; releaseWalkieTalkieInfo releases it.
		partialWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "partialWakeLock");
		partialWakeLock.acquire();

		// Registers PhoneCallStateListener so calls that ring during the session are ended;
		// releaseWalkieTalkieInfo unregisters it.
		incomingCallListener = new PhoneCallStateListener(this.context);
		telephonyMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        aManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // The pool is nulled by release, so it is rebuilt here; the saved index picks one of three
        // beep files, defaulting to 1.
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            recordBeep = soundPool.load(this.
                    context, recordBeepVol[this.context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getInt("WALKIETALKIE_BEEP_VOLUME", 1)], 1);
        }

		// playBeep sounds before each received clip, and its completion listener starts the clip
		// itself.
		playBeep = MediaPlayer.create(this.context, playBeepVol[this.context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getInt("WALKIETALKIE_BEEP_VOLUME", 1)]);
		playBeep.setOnCompletionListener(beepCompletionListener);
		this.displayNumber = displayNumber;
		this.displayCtr = displayCtr;
		this.isVirtual = isVirtual;
		this.isWalkieTalkie = true;
		if (serverIp == null) {
			this.serverIp = DefineSocketInfo.SERVER_ADDRESS[0];
		} else {
			this.serverIp = serverIp;
		}

		// A 32-character value is not used as an address; the default server is taken instead.
		if (this.serverIp.length() == 32) {
			this.serverIp = DefineSocketInfo.SERVER_ADDRESS[0];
		}

		this.roomId = roomId;
		this.isGroup = isGroup;
		this.receiveId = receiveId;
		// Until a room id is known this builds nothing.
		makeNoti();

		// Playback and sequence state is reset so nothing from an earlier room carries over.
		this.playFileIndex = 0;
		this.isPlaying = false;
		WalkieTalkieMapper.lastPlayTime = 0;
		this.friendInfo = null;
		this.groupInfo = null;
		this.isMute = false;
		this.playItem = null;
		this.serverMsgSeq = 0;
		this.clientMsgSeq = 0;
		this.playMsgSeq = 0;
		this.downloadMsgSeq = 0;
		this.messageMap.clear();
		// All four workers loop while isWalkieTalkie is true and their session is current, and
		// stop on their own after releaseWalkieTalkieInfo clears it or a later init starts new
		// ones. The reset counters above must be in place before they start.
		this.workerSession++;
		// Priority 3 is below Thread.NORM_PRIORITY (5), keeping the workers behind normal threads.
		Thread t1 = new Thread(this.playThread);
		t1.setPriority(3);
		t1.start();

		Thread t2 = new Thread(this.msgSeqThread);
		t2.setPriority(3);
		t2.start();

		Thread t3 = new Thread(this.downloadThread);
		t3.setPriority(3);
		t3.start();

		Thread t4 = new Thread(this.uploadThread);
		t4.setPriority(3);
		t4.start();

	}

	/**
	 * Undoes initWalkieTalkieInfo: it stops the ringback and busy tones, drops the wake lock and
	 * call listening, frees the beep players and notification, and restores every field default.
	 * It needs a prior initWalkieTalkieInfo, which creates the wake lock checked here.
	 */
	public void releaseWalkieTalkieInfo() {
		callRingStop();

		if (busyRingAudio != null) {
			if (busyRingAudio.isPlaying()) {
				busyRingAudio.stop();
			}
		}
		if (partialWakeLock.isHeld()) {
			partialWakeLock.release();
			partialWakeLock = null;
		}
		if (telephonyMgr != null) {
			telephonyMgr.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
		}

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

		if (playBeep != null) {
			if (playBeep.isPlaying()) {
				playBeep.stop();
			}
			playBeep.release();
			playBeep = null;
		}

		if (noti != null) {
			WalkieTalkieNotification.cancelWalkieTalkieNotification(context);
			noti = null;
		}

		this.displayNumber = null;
		this.displayCtr = null;
		this.isVirtual = 2;
		this.serverIp = DefineSocketInfo.SERVER_ADDRESS[0];
		this.playFileIndex = 0;
		this.isPlaying = false;
		WalkieTalkieMapper.lastPlayTime = 0;
		this.friendInfo = null;
		this.groupInfo = null;
		this.isGroup = false;
		this.roomId = null;
		this.isMute = false;
		this.playItem = null;
		this.serverMsgSeq = 0;
		this.clientMsgSeq = 0;
		this.playMsgSeq = 0;
		this.downloadMsgSeq = 0;
		this.messageMap.clear();
		this.isRecord = false;
		// Setting this false ends the worker loops at their next check, after at most their wait
		// time (5 seconds for msgSeqThread unless it is notified).
		this.isWalkieTalkie = false;
		this.isActivity = false;
		this.isAccept = false;
	}

	/**
	 * Rebinds the recorder to new listeners for a session that is already running, with no handler
	 * for updates; a fresh session goes through audioManager.init in startWalkieTalkie instead.
	 */
	public void initAudioRecorder(OTOAudioManager.OnDecibelListener onDecibelListener, AudioRecorder.OnAudioRecordListener onAudioRecordListener) {
		this.onDecibelListener = onDecibelListener;
		this.onAudioRecordListener = onAudioRecordListener;
		this.audioManager.reinitAudioManager(true);
		this.audioManager.setAmrWBMode(4);
		this.audioManager.setOnHeadSetStateListener(onHeadSetStateListener);
		this.audioManager.setHandler(null);
		this.audioManager.initAudioRecorder();
		this.audioManager.setUpdateListener(oppuListener, null);
		this.audioManager.setOnAudioRecordListener(onAudioRecordListener);
		this.audioManager.setOnDecibelListener(onDecibelListener);
	}

	public void releaseAudioRecorder() {
		audioManager.releaseAudioRecorder();
	}

	private AudioRecorder.OnAudioRecordListener onAudioRecordListener = null;
	private OTOAudioManager.OnDecibelListener onDecibelListener = null;

	/**
	 * Reads the actual speakerphone route from the system AudioManager and pushes it back into
	 * OTOAudioManager, so the cached flag and both managers agree.
	 */
	public boolean getSpeaker() {
		if (audioManager != null) {
			isSpeaker = audioManager.getAudioManager().isSpeakerphoneOn();
            audioManager.setSpeaker(isSpeaker);
		}

		return isSpeaker;
	}

	/**
	 * Returns true only when routing was applied; with a wired headset the choice is just
	 * remembered, and onHeadSetStateListener applies it later.
	 */
	public boolean setSpeaker(boolean isSpeaker) {
		boolean flag = false;
		if (audioManager != null && !audioManager.getAudioManager().isWiredHeadsetOn()) {
            audioManager.setSpeaker(isSpeaker);
            this.isSpeaker = isSpeaker;
			flag = true;
		} else {
			this.isSpeaker = isSpeaker;
		}
		return flag;
	}

	/**
	 * Flips the remembered choice, e.g. true becomes false, switches routing only without a wired
	 * headset, and returns the new value.
	 */
	public boolean setSpeaker() {
		isSpeaker = !isSpeaker;

		if (audioManager != null) {
			if (!audioManager.getAudioManager().isWiredHeadsetOn()) {
                audioManager.setSpeaker(isSpeaker);
			}
		}
		return isSpeaker;
	}

	/**
	 * Reapplies the remembered speaker choice when the audio manager reports state 100010.
	 */
	private OTOAudioManager.OnHeadSetStateListener onHeadSetStateListener = new OTOAudioManager.OnHeadSetStateListener() {
		@Override
		public void onStateChange(int state) {
			if (state == 100010) {
				setSpeaker(isSpeaker);
			}
		}
	};

    private AudioManager aManager = null;

	private SoundPool soundPool = null;
	private int recordBeep = -1;

    /**
     * Both arrays are indexed by the saved beep volume 0, 1 or 2 under the
     * "WALKIETALKIE_BEEP_VOLUME" preference.
     */
    private int recordBeepVol[] = {R.raw.walkie_talkie_key_1, R.raw.walkie_talkie_key_2, R.raw.walkie_talkie_key_3};
    private int playBeepVol[] = {R.raw.walkietalkie_1, R.raw.walkietalkie_2, R.raw.walkietalkie_3};
	private MediaPlayer playBeep = null;

	/**
	 * Loads the chosen record beep into the pool (creating the pool if it was released) and a new
	 * playBeep, then saves the index so the next session's init uses it; vol must be 0, 1 or 2.
	 */
	public void setBeepVol(int vol) {
        if (soundPool != null)
            recordBeep = soundPool.load(this.context, recordBeepVol[vol], 1);
        else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            recordBeep = soundPool.load(this.context, recordBeepVol[vol], 1);
        }

        playBeep = MediaPlayer.create(this.context, playBeepVol[vol]);
		playBeep.setOnCompletionListener(beepCompletionListener);
		SharedPreferences spf = this.context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		spf.edit().putInt("WALKIETALKIE_BEEP_VOLUME", vol).commit();
	}

	/**
	 * Plays the record beep on the handler thread; nothing happens while no sound is loaded (-1).
	 * The speaker choice is reapplied first, and the volume is taken from the music stream.
	 */
	public void startRecordBeep() {
		if (recordBeep != -1) {
			handler.post(new Runnable() {
				public void run() {
					setSpeaker(isSpeaker);
					if (aManager != null) {
						float leftVolume = (float) aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						float rightVolume = (float) aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						int priority = 0;
						int loop = 0;
						float rate = 1.0f;

						if (soundPool != null) {
                            soundPool.play(recordBeep, leftVolume, rightVolume, priority, loop, rate);
                        }
					}
				}
			});
		}
	}

	/**
	 * Reapplies the speaker choice first, so the beep and the clip that follows go to the chosen
	 * output.
	 */
	private void playBeepSound() {
		setSpeaker(isSpeaker);
		if (playBeep != null) {
			playBeep.start();
		}
	}

	/**
	 * Releases session state and audio, then detaches and closes the link; the listener is cleared
	 * first so the closing link reports nothing more. Any exception is dropped, so a caller such
	 * as the retCode 2 restart path goes on to startWalkieTalkie.
	 */
	public void endWalkieTalkie() {
        try {
            releaseWalkieTalkieInfo();
            WalkieTalkieMapper.handler.removeMessages(800022);
            if (audioManager != null) audioManager.release();
            if (socket != null) {
                this.socket.setPacketListener(null);
                this.socket.disconected();
                this.socket = null;
            }
        }catch (Exception e){

        }
	}

	private MediaPlayer busyRingAudio = null;

	/**
	 * Creates and starts a looping busy tone on the handler thread; it loops until
	 * releaseWalkieTalkieInfo stops it.
	 */
	public void busyRingStart() {
		handler.post(new Runnable() {
			public void run() {
				try {
					busyRingAudio = MediaPlayer.create(context, R.raw.dial_busytone);
					busyRingAudio.setLooping(true);
				} catch (Exception e) {
					Log.e("BELL", e.toString(), e);
				}
				busyRingAudio.start();
			}
		});
	}

	/**
	 * Starts or rejoins a session. If one is already active, the call only rebinds the recorder
	 * when roomId matches or either id is null, and returns false otherwise. A new session sets
	 * audio up, then session state and workers, and then the link.
	 */
	public synchronized boolean startWalkieTalkie(String roomId, String serverIp, boolean isGroup, String receiveId, String displayNumber, String displayCtr, int isVirtual,
			OTOAudioManager.OnDecibelListener onDecibelListener, AudioRecorder.OnAudioRecordListener onAudioRecordListener) {
		// Drops any pending 800022 message on the shared handler and sends one 100 ms later, so
		// repeated starts leave exactly one pending.
		WalkieTalkieMapper.handler.removeMessages(800022);
		WalkieTalkieMapper.handler.sendEmptyMessageDelayed(800022, 100L);

		boolean flag = true;

		if (isWalkieTalkie) {
			if (roomId == null || this.roomId == null || this.roomId.equals(roomId)) {

				this.initAudioRecorder(onDecibelListener, onAudioRecordListener);
				flag = true;
			} else {
				flag = false;
			}
		} else {

			inviteTime = System.currentTimeMillis();
			this.audioManager.setAmrWBMode(4);

			this.audioManager.setOnHeadSetStateListener(onHeadSetStateListener);
			this.audioManager.init(context, WalkieTalkieMapper.handler, true);
			this.audioManager.setUpdateListener(oppuListener, WalkieTalkieMapper.handler);
			this.audioManager.setOnAudioRecordListener(onAudioRecordListener);
			this.audioManager.setOnDecibelListener(onDecibelListener);

			this.onDecibelListener = onDecibelListener;
			this.onAudioRecordListener = onAudioRecordListener;

			this.initWalkieTalkieInfo(serverIp, roomId, isGroup, receiveId, displayNumber, displayCtr, isVirtual);

			// The socket is created last, after init has set serverIp and ariaKey, because
			// onConnectFinish sends with both. It runs on the link's thread, maybe before the
			// constructor returns: it waits for this method to end, so this.socket is set.
			this.socket = new OVAsyncHttpPacketProcess(this.context, this.serverIp, DefineSocketInfo.WALKIETALKIE_PORT[0], "/message", 15000, true, false, packetListener);
		}

		// false when a different room is already running
		return flag;
	}

	public void setOVPacketListener(OVPacketListener activityPacketListener) {
		this.activityPacketListener = activityPacketListener;
	}

	/**
	 * Error codes used in this class: -1 when the 1700 reply fails, -2 when a 1750 notice names
	 * the current room, -3 when the channel ends.
	 */
	public void errorStartActivity(int errorCode, String strError) {

		// With the activity shown, report through the listener; otherwise open it.
		if (isActivity) {
			if (this.onWalkieTalkiePalyStates != null) {
				this.onWalkieTalkiePalyStates.onErrorListener(errorCode, strError);
			}
		} else {
			Intent intent = new Intent(this.context, WalkieTalkie.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_IS_GROUP", isGroup);
			intent.putExtra("EXTRA_UNIQUE_ID", receiveId);
			if (this.roomId != null) {
				intent.putExtra("EXTRA_ROOM_ID", roomId);
			}
			intent.putExtra("EXTRA_ERROR_CODE", errorCode);
			// Using the current time as the request code keeps each PendingIntent distinct, so an
			// earlier one with other extras is not reused.
			PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
			try {
				pIntent.send();
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
		}
	}

	/**
	 * Handles the room link: it decrypts each known reply, updates session state, and forwards the
	 * rest to activityPacketListener.
	 */
	private OVPacketListener packetListener = new OVPacketListener() {

		@Override
		public void onSocketException() {
			if (activityPacketListener != null) {
				activityPacketListener.onSocketException();
			}
		}

		@Override
		public void onSendFail(String packetNum, int packetSeq) {

			// A failed 1705 join before the room accepted is reported as an ended channel; every
			// other failure goes to the screen.
			if (packetNum.equals("1705") && !isAccept) {
				errorStartActivity(-3, context.getString(R.string.wktk_end_channel));
			} else {
				if (activityPacketListener != null) {
					activityPacketListener.onSendFail(packetNum, packetSeq);
				}
			}
		}

		@Override
		public void onDataRead(String packetNum, int packetSeq, String msg) {
			try {
				if (msg != null) {
					// 1700 answers room creation and is decrypted with this session's ariaKey; it
					// is checked before the roomId tests because roomId can still be null here.
					if (packetNum.equals("1700")) {
						WalkieTalkiePacket1700 data = new WalkieTalkiePacket1700();

						ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
						msg = ariaCipher.decryptString(msg.trim());

						if (data.parse(msg)) {
							if (data.retCode > 0) {
								// Seeds the cursors only once per session: e.g. msgSeq 40 gives
								// client 40, server 40, and play and download 41, so the first
								// clip awaited is 41.
								if (clientMsgSeq == 0) {
									clientMsgSeq = (int) data.msgSeq;
									serverMsgSeq = (int) data.msgSeq;
									playMsgSeq = (int) data.msgSeq + 1;
									downloadMsgSeq = (int) data.msgSeq + 1;
								}

								SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
								// Records the session in the walkie-talkie log, with "1" for a
								// group and "2" otherwise.
								PushMessageWapper.insertWalkieTalkieLog(context, spf, 0, receiveId, isGroup ? "1" : "2", spf.getString("SESSION_ID", ""), playotoSql, globalSql,
										isVirtual, displayNumber, displayCtr, relationMap);

								isAccept = true;
								if (!TextUtils.isEmpty(data.roomId)) {
									roomId = data.roomId;
								}
								makeNoti();
								// For a group the new server address is saved under "WAL_" plus
								// the receiver id.
								if (!TextUtils.isEmpty(data.serverIp)) {
									serverIp = data.serverIp;
									if (isGroup) {
										spf.edit().putString("WAL_" + receiveId, serverIp).commit();
									}
								}

								// retCode 1 turns the speaker off and starts a looping ringback
								// bell on the handler thread until callRingStop. The reply reaches
								// the screen only here, because this block returns before the
								// general forward.
								if (data.retCode == 1) {
									setSpeaker(false);
									if (onWalkieTalkiePalyStates != null && isActivity) {
										onWalkieTalkiePalyStates.onSpeakerChange(false);
									}
									handler.post(new Runnable() {
										@Override
										public void run() {
											mediaPlayer = MediaPlayer.create(context, R.raw.bell_1_5s);
											mediaPlayer.setLooping(true);
											isCallRingStop = false;
											mediaPlayer.start();
										}
									});

									if (activityPacketListener != null) {
										activityPacketListener.onDataRead(packetNum, packetSeq, msg);
									}

								}

								if (data.retCode == 2) { // 서버가 다른곳으로 넘어갔을때
									// Values are copied first because endWalkieTalkie resets these
									// fields before the restart would read them.
									String tempRoomId = roomId;
									String tempServerIp = serverIp;
									boolean tempIsGroup = isGroup;
									String tempReceiveId = receiveId;
									String tempDisplayNumber = displayNumber;
									String tempDisplayCtr = displayCtr;
									int tempIsVirtual = isVirtual;
									OTOAudioManager.OnDecibelListener tempOnDecibelListener = onDecibelListener;
									AudioRecorder.OnAudioRecordListener tempOnAudioRecordListener = onAudioRecordListener;

									endWalkieTalkie();
									startWalkieTalkie(tempRoomId, tempServerIp, tempIsGroup, tempReceiveId, tempDisplayNumber, tempDisplayCtr, tempIsVirtual, tempOnDecibelListener,
											tempOnAudioRecordListener);
								}

							} else {
								errorStartActivity(-1, context.getString(R.string.wktk_create_fail));
							}
						} else {
							errorStartActivity(-1, context.getString(R.string.wktk_create_fail));
						}
						return;
					} else if (roomId != null && packetNum.equals("1750")) {
						WalkieTalkiePacket1750 data = new WalkieTalkiePacket1750();
						// 1750 and 1720 are decrypted with the fixed client key, not the session's
						// ariaKey.
						ARIACipher ariaCipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
						msg = ariaCipher.decryptString(msg.trim());
						if (data.parse(msg)) {
							// A notice for another room is ignored.
							if (roomId.equals(data.roomId)) {
								if (socket != null) {
									socket.setPacketListener(null);
									socket.disconected();
								}
								errorStartActivity(-2, context.getResources().getString(R.string.wktk_master_ended_msg));// "그룹 무전 폭파"
							}
						}
						return;
					} else if (roomId != null && packetNum.equals("1705")) {
						WalkieTalkiePacketBase data = new WalkieTalkiePacketBase();
						ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
						msg = ariaCipher.decryptString(msg.trim());
						if (data.parse(msg)) {
							// The join counts as accepted for any parsed reply; a negative retCode
							// then closes the link and reports the channel as ended.
							isAccept = true;
							if (onWalkieTalkiePalyStates != null) {
								onWalkieTalkiePalyStates.onAcceptListener();
							}
							if (data.retCode > 0) {
								if (clientMsgSeq == 0) {
									clientMsgSeq = (int) data.msgSeq;
									serverMsgSeq = (int) data.msgSeq;
									playMsgSeq = (int) data.msgSeq + 1;
									downloadMsgSeq = (int) data.msgSeq + 1;
								}
							}

							if (data.retCode < 0) {
								if (socket != null) {
									socket.setPacketListener(null);
									socket.disconected();
								}
								errorStartActivity(-3, context.getString(R.string.wktk_end_channel));
							}
						}
						return;
					} else if (roomId != null && packetNum.equals("1740")) {
						WalkieTalkiePacket1740 data = new WalkieTalkiePacket1740();
						ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
						msg = ariaCipher.decryptString(msg.trim());

						if (data.parse(msg)) {
							if (data.retCode > 0) {
								// Only listed members are updated; others keep their earlier
								// entry.
								for (int i = 0; i < data.userList.size(); i++) {
									WalkieTalkieUserInfo walkieTalkieUser = data.userList.get(i);
									stateTable.put(walkieTalkieUser.uniqueId, walkieTalkieUser.state);
								}

								if (isActivity && onWalkieTalkiePalyStates != null) {
									onWalkieTalkiePalyStates.onUserChangeState();
								}

							} else {
								if (socket != null) {
									socket.setPacketListener(null);
									socket.disconected();
								}
								errorStartActivity(-3, context.getString(R.string.wktk_end_channel));
							}
						}

					} else if (roomId != null && packetNum.equals("1755")) {
						WalkieTalkiePacket1755 data = new WalkieTalkiePacket1755();
						ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
						msg = ariaCipher.decryptString(msg.trim());
						if (data.parse(msg)) {
							if (data.retCode > 0) {
								if (roomId != null && roomId.equals(data.roomId)) {
									// Each listed item goes through setMsgSeq, filling the gaps
									// that msgSeqThread asked about.
									for (int i = 0; i < data.items.size(); i++) {
										setMsgSeq(data.items.get(i).msgSeq, data.items.get(i));
									}
								}
							} else if (data.retCode == -541) {
								if (socket != null) {
									socket.setPacketListener(null);
									socket.disconected();
								}
								errorStartActivity(-3, context.getString(R.string.wktk_end_channel));
							}
						}
						// Cleared even when parsing fails, so msgSeqThread may ping again at its
						// next wake.
						isPingProcess = false;
						return;
					} else if (roomId != null && packetNum.equals("1720")) {
						WalkieTalkiePacket1720 data = new WalkieTalkiePacket1720();
						ARIACipher ariaCipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
						msg = ariaCipher.decryptString(msg.trim());

						if (data.parse(msg)) {
							SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
							String myId = spf.getString("USER_ID_TELINK2", "");
							// Own clips announced by 1720 are skipped; they enter through the 1715
							// reply instead.
							if (roomId.equals(data.roomId) && !data.senderId.equals(myId)) {
								WalkieTalkiePlayItem playItem = new WalkieTalkiePlayItem();
								playItem.senderId = data.senderId;
								playItem.fileId = data.fileId;
								playItem.msgSeq = (int) data.msgSeq;
								setMsgSeq((int) data.msgSeq, playItem);
							}
						}
						return;
					} else if (roomId != null && packetNum.equals("1715")) {
						WalkieTalkiePacketBase data = new WalkieTalkiePacketBase();
						ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
						String dePacketBody = ariaCipher.decryptString(msg.trim());

						if (data.parse(dePacketBody)) {
							// The uploaded clip is stored at its sequence with this user as
							// sender, so the download and play workers step past it.
							if (data.retCode > 0 && data.msgSeq > 0) {
								SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
								String myId = spf.getString("USER_ID_TELINK2", "");
								WalkieTalkiePlayItem playItem = new WalkieTalkiePlayItem();
								playItem.senderId = myId;
								setMsgSeq((int) data.msgSeq, playItem);
								sendComplete = false;
							}
						}
					} else if (roomId != null && packetNum.equals("1725")) {
						// 1725 stops the ringback and then falls through to be forwarded.
						callRingStop();
					}

					// 1740 is forwarded with its decrypted body; 1715, 1725 and unknown numbers
					// are forwarded with the body as received.
					if (activityPacketListener != null) {
						activityPacketListener.onDataRead(packetNum, packetSeq, msg);
					}
				}
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
		}

		@Override
		public void onConnectFinish() {
			synchronized (WalkieTalkieMapper.this) {
			}
			// Without a room id it asks to create one (1700) for the receiver, with "1" for a
			// group and "2" otherwise; with a room id it joins that room (1705).
			if (roomId == null) {
				String sendData = WalkieTalkieMakePacket.make1700(context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", ""), receiveId, isGroup ? "1" : "2");
				sendData("1700", sendData);
			} else {
				String sendData = WalkieTalkieMakePacket.make1705(context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", ""), roomId, "2");
				sendData("1705", sendData);
			}
		}
	};

	/**
	 * Sends a packet on the room link and returns its sequence, or -1 when there is no link or
	 * sending throws. The sequence is the time modulo 999999999, e.g. 1700000000123 ms gives 1823.
	 */
	public int sendData(String packetNum, String body) {
		int packetSeq = -1;
		try {
			if (this.socket != null) {
				SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
				String sessionId = spf.getString("SESSION_ID", "");
				packetSeq = (int) (System.currentTimeMillis() % 999999999L);
				String rsaEncryptData = RSAUtil.getRSAEncryptData(spf, ariaKey, body);
				this.socket.sendPacket(packetNum, packetSeq, sessionId, rsaEncryptData.getBytes("UTF-8"), "telink2");
			}
		} catch (Exception e) {
			packetSeq = -1;
		}
		return packetSeq;
	}

	/**
	 * While registered, ends each incoming call as it rings. Reflection reaches TelephonyManager's
	 * hidden getITelephony method and invokes endCall on the result; any failure is ignored and
	 * the call keeps ringing.
	 */
	public class PhoneCallStateListener extends PhoneStateListener {
		private Context pContext;

		public PhoneCallStateListener(Context context) {
			this.pContext = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					TelephonyManager telephonyManager = (TelephonyManager) this.pContext.getSystemService(Context.TELEPHONY_SERVICE);
					Class c = Class.forName(telephonyManager.getClass().getName());
					Method m = c.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
					telephonyService = (ITelephony) m.invoke(telephonyManager);
					telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Each periodic notification counts one progress step and refreshes lastPlayTime; at voiceMax
	 * the clip counts as finished and playThread moves on.
	 */
	public AudioTrack.OnPlaybackPositionUpdateListener oppuListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

		public void onPeriodicNotification(AudioTrack track) {
			if (playItem != null) {
				playItem.voiceProgress++;
				lastPlayTime = System.currentTimeMillis();
				if (playItem.voiceProgress >= playItem.voiceMax) {
					isPlaying = false;
				}
			}
		}

		public void onMarkerReached(AudioTrack track) {
		}
	};

	/**
	 * Stores a clip at msgSeq. clientMsgSeq advances only for the next expected number; any other
	 * number wakes msgSeqThread to ask for missing sequences. Example: with client at 40, an
	 * arriving 42 is stored and client stays 40; when 41 comes, client becomes 41, and only a
	 * later delivery of 42, such as in a 1755 reply, moves it to 42.
	 */
	private void setMsgSeq(int msgSeq, WalkieTalkiePlayItem playItem) {
		if (msgSeq == (clientMsgSeq + 1)) {
			clientMsgSeq = msgSeq;
		} else {
			try {
				synchronized (msgSeqThread) {
					msgSeqThread.notify();
				}
			} catch (Exception e) {
			}
		}

		if (serverMsgSeq > msgSeq) {
			serverMsgSeq = msgSeq;
		}

		// A repeated delivery keeps the first item, so its download state is not reset.
		if (!messageMap.containsKey(msgSeq)) {
			messageMap.put(msgSeq, playItem);
		}
	}

	/**
	 * Sends 1755 with clientMsgSeq every 5 seconds, or sooner when setMsgSeq notifies it, unless
	 * an earlier 1755 is still unanswered and under 5 seconds old.
	 */
	private Runnable msgSeqThread = new Runnable() {
		public void run() {
			final int session = workerSession;
			while (isWalkieTalkie && session == workerSession) {
				try {
					if (!TextUtils.isEmpty(roomId)) {

						if (!isPingProcess || pingStartTime + 5000 < System.currentTimeMillis()) {
							pingStartTime = System.currentTimeMillis();
							isPingProcess = true;
							String sendData = WalkieTalkieMakePacket.make1755(context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", ""), roomId, clientMsgSeq, -1);
							sendData("1755", sendData);
						}
					}
					synchronized (msgSeqThread) {
						msgSeqThread.wait(5000);
					}
				} catch (Exception e) {
					/** Error thrown */
				}
			}
		}
	};

	/**
	 * Together these allow one outstanding 1755 at a time, with a 5-second timeout.
	 */
	private long pingStartTime = 0;
	private boolean isPingProcess = false;

	/**
	 * Queues a recorded file and wakes uploadThread early.
	 */
	public void sendWalkieTalkieMessage(String filePath) {
		try {
			WalkieTalkieSendItem sendItem = new WalkieTalkieSendItem();
			sendItem.filePath = filePath;
			sendList.add(sendItem);
			synchronized (uploadThread) {
				uploadThread.notify();
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
	}

	/**
	 * Uploads the head of sendList. It sends a 1400 request and reads the reply, sends a 1401
	 * header with the length, then streams the raw bytes from the offset the server reports. A
	 * final reply supplies the fileId, which is announced in the room with 1715.
	 */
	private Runnable uploadThread = new Runnable() {
		public void run() {
			final int session = workerSession;
			while (isWalkieTalkie && session == workerSession) {
				try {

					if (sendList.size() > 0) {
						WalkieTalkieSendItem sendItem = sendList.get(0);
						SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);

						File sendFile = new File(sendItem.filePath);
						// A file that no longer exists is dropped without upload.
						if (!sendFile.exists()) {
							sendList.remove(0);
						} else {
							FileInputStream fis = null;
							OVSocket ovSocket = null;
							try {
								byte[] sendData = TalkNewMakeFilePacket.makeTcp1400(spf, ariaKey, spf.getString("SESSION_ID", ""), String.valueOf(sendFile.length()), "0", String.valueOf(2), null,
										0);

								String[] serverAddress = DefineSocketInfo.FILE_SERVER_ADDRESS;
								int[] serverPort = DefineSocketInfo.FILE_SERVER_PORT;
								int connectTimeOut = 5000;
								int readTimeOut = 5000;
								ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
								ovSocket = new OVSocket();

								if (ovSocket.connect(serverAddress, serverPort, connectTimeOut, readTimeOut)) {
									// 최초소켓 연결
									ovSocket.writeToServer(sendData);
									TalkFileUploadParse uploadParse = getResultData(ovSocket, ariaCipher);

									if (uploadParse != null && uploadParse.retCode > 0) {

										Thread.sleep(500);
										long fileBufferLength = sendFile.length();
										byte[] infoPacket = TalkNewMakeFilePacket.makeFilePacketData(fileBufferLength, 1401, 0);
										ovSocket.writeToServer(infoPacket);
										fis = new FileInputStream(sendFile);
										int bufferSize = 256 * 1024;

										// Resumes a partial upload: e.g. offset 131072 of a
										// 300000-byte file skips 131072 bytes and sends the other
										// 168928 in one 256 KB read.
										if (uploadParse.fileOffset != 0 && uploadParse.fileOffset < fileBufferLength) {
											fis.skip(uploadParse.fileOffset);
										}
										byte[] fileBuffer = new byte[bufferSize];
										int fileReadSize = 0;

										// When the offset already reaches the length no bytes are
										// sent; only the completion reply is awaited.
										if (uploadParse.fileOffset < fileBufferLength) {
											while ((fileReadSize = fis.read(fileBuffer)) != -1) {
												ovSocket.writeToServer(fileBuffer, 0, fileReadSize);
												uploadParse.fileOffset += fileReadSize;
											}
										}

										TalkFileUploadParse completeParse = getResultData(ovSocket, ariaCipher);

										// On failure the item stays at the head and is retried on
										// a new connection after the 10 ms wait.
										if (completeParse.retCode > 0) {
											completeParse.fileLength = sendFile.length();

											sendList.remove(0);
											String messageSendData = WalkieTalkieMakePacket.make1715(spf.getString("SESSION_ID", ""), roomId, completeParse.fileId);
											sendData("1715", messageSendData);
											sendComplete = true;
										}
									}
								}
							} catch (Exception e) {
								Log.e("OV_TALK", e.toString(), e);
							} finally {
								if (fis != null) {
									fis.close();

								}
								if (ovSocket != null) {
									ovSocket.disconnect();
								}
							}
						}
					}

					// Waits 100 ms when idle and 10 ms while items remain;
					// sendWalkieTalkieMessage's notify cuts the wait short.
					if (sendList.size() == 0) {
						synchronized (uploadThread) {
							uploadThread.wait(100);
						}
					} else {
						synchronized (uploadThread) {
							uploadThread.wait(10);
						}
					}

				} catch (Exception e) {
					/** Error thrown */
				}
			}

		}

	};

	/**
	 * Reads one reply. A 16-byte header holds an 8-byte body length, a 4-byte packet number and a
	 * 4-byte sequence; the body follows in chunks of up to 8 KB, e.g. 20000 bytes arrive as 8192,
	 * 8192 and 3616. The body is then decrypted and parsed. It returns null on a short header, a
	 * length outside 0 to Integer.MAX_VALUE, or a body that ends early.
	 */
	private TalkFileUploadParse getResultData(OVSocket ovSocket, ARIACipher ariaCipher) throws Exception {
		int headerReadSize = 0;
		byte[] bHeader = new byte[16];
		byte[] bBodylen = new byte[8];
		byte[] bPacketNum = new byte[4];
		byte[] bPacketSeq = new byte[4];
		long bodyLen = 0;
		int packetNum = 0;
		int packetSeq = 0;
		TalkFileUploadParse uploadParse = null;

		headerReadSize = ovSocket.readFromServer(bHeader, 0, bHeader.length, bHeader.length);
		if (headerReadSize == 16) {
			System.arraycopy(bHeader, 0, bBodylen, 0, 8);
			System.arraycopy(bHeader, 8, bPacketNum, 0, 4);
			System.arraycopy(bHeader, 12, bPacketSeq, 0, 4);
			bodyLen = DataUtil.byteToLong(bBodylen);
			packetNum = DataUtil.byteToInt(bPacketNum);
			packetSeq = DataUtil.byteToInt(bPacketSeq);
			if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE) {
				return uploadParse;
			}

			ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
			byte[] chunk = new byte[8 * 1024];
			long remaining = bodyLen;
			while (remaining > 0) {
				int chunkSize = (int) Math.min(chunk.length, remaining);
				int readSize = ovSocket.readFromServer(chunk, 0, chunkSize, chunkSize);
				if (readSize <= 0) {
					break;
				}
				bodyStream.write(chunk, 0, readSize);
				remaining -= readSize;
			}
			byte[] bBody = bodyStream.toByteArray();

			headerReadSize = bBody.length;

			if (headerReadSize == bodyLen) {
				String body = new String(bBody, "UTF-8").trim();
				body = ariaCipher.decryptString(body);
				uploadParse = new TalkFileUploadParse(bodyLen, packetNum, packetSeq);
				uploadParse.parse(body);
			}
		}

		return uploadParse;
	}

	/**
	 * Tries to start the clip at playMsgSeq, doing nothing while recording. Own clips are skipped
	 * by advancing the cursor. A clip not yet downloaded, or any clip while muted, leaves the
	 * cursor in place and reports a pause, so playThread retries on its next poll. The audio
	 * itself starts after the beep, through beepCompletionListener.
	 */
	public void nextPlay() {
		if (!this.audioManager.isRecord() && !isRecord) {
			if (messageMap.containsKey(playMsgSeq)) {
				WalkieTalkiePlayItem playItem = messageMap.get(playMsgSeq);
				SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
				String myId = spf.getString("USER_ID_TELINK2", "");
				if (!playItem.senderId.equals(myId)) {
					if (playItem.isDownload) {
						if (!isMute) {
							playMsgSeq++;
							this.playItem = playItem;
							// Set now so playThread's 1000 ms stall check counts from the start of
							// the beep.
							lastPlayTime = System.currentTimeMillis();
							isPlaying = true;
							playBeepSound();
							if (onWalkieTalkiePalyStates != null) {
								onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PLAY, playItem.senderId);
							}
						} else {
							isPlaying = false;
							if (onWalkieTalkiePalyStates != null) {
								onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PAUSE, null);
							}
						}
					} else {
						isPlaying = false;
						if (onWalkieTalkiePalyStates != null) {
							onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PAUSE, null);
						}
					}
				} else {
					playMsgSeq++;
					isPlaying = false;
					if (onWalkieTalkiePalyStates != null) {
						onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PAUSE, null);
					}
				}
			} else {
				if (onWalkieTalkiePalyStates != null) {
					onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PAUSE, null);
				}
			}
		}
	}

	/**
	 * Polls every 100 ms. When idle it tries the next clip; when playing with no progress for over
	 * 1000 ms, it reports a pause and then tries the next clip.
	 */
	private Runnable playThread = new Runnable() {
		public void run() {
			final int session = workerSession;
			while (isWalkieTalkie && session == workerSession) {
				try {
					if (isPlaying) {
						if (lastPlayTime + WalkieTalkieMapper.LAST_PLAY_CHECK_TIME < System.currentTimeMillis()) {
							if (onWalkieTalkiePalyStates != null) {
								onWalkieTalkiePalyStates.onPlayChangeState(PLAY_STATE_PAUSE, null);
							}
							nextPlay();
						}
					} else {
						nextPlay();
					}

					synchronized (playThread) {
						playThread.wait(100);
					}
				} catch (Exception e) {
					/** Error thrown */
				}
			}
		}
	};

	/**
	 * Fetches clips in order from downloadMsgSeq up to clientMsgSeq, so nothing past a gap is
	 * fetched, and own clips are skipped. A failed download leaves the cursor in place for a retry
	 * after the 50 ms wait.
	 */
	private Runnable downloadThread = new Runnable() {
		public void run() {
			final int session = workerSession;
			while (isWalkieTalkie && session == workerSession) {
				try {
					if (downloadMsgSeq != 0 && downloadMsgSeq <= clientMsgSeq && messageMap.containsKey(downloadMsgSeq)) {
						WalkieTalkiePlayItem downloadItem = messageMap.get(downloadMsgSeq);
						SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
						String myId = spf.getString("USER_ID_TELINK2", "");

						if (!downloadItem.senderId.equals(myId)) {
							if (!downloadItem.isDownload) {
								String url = ImageUtil.getDownLoadURL(context, "5", downloadItem.fileId, "0");

								if (TextUtils.isEmpty(downloadItem.outPath)) {
									// E.g. index 100 becomes 101 and 101 becomes 0; the name is
									// "play_item" plus the index in the "walkietalkie" cache
									// folder.
									playFileIndex = playFileIndex > MAX_FILE_INDEX ? 0 : playFileIndex + 1;
									downloadItem.outPath = FileIOUtil.getDefaultDiskCachePath(WalkieTalkieMapper.this.context, "walkietalkie") + "play_item" + playFileIndex;
								}
								boolean isComplete = false;

								isComplete = downLoadPlayItem(url, downloadItem.outPath);

								if (isComplete) {
									downloadItem.isDownload = true;
									File f = new File(downloadItem.outPath);
									// voiceMax comes from the decoded PCM size and is compared
									// with voiceProgress in oppuListener.
									int bufferSize = OTOAudioManager.getPcmDecodeFileSize(f);
									int progressMax = OTOAudioManager.getProgressMax(bufferSize);
									downloadItem.voiceMax = progressMax;
									downloadMsgSeq++;
								}
							}
						} else {
							downloadMsgSeq++;
						}
					}

					synchronized (downloadThread) {
						downloadThread.wait(50);
					}
				} catch (Exception e) {
					/** Error thrown */
				}
			}

		}
	};

	/**
	 * Returns true only when the saved file is non-empty and matches Content-Length; a response
	 * without a length (-1) is matched against the bytes read. A short or empty file is deleted
	 * so it can be fetched again.
	 */
	private boolean downLoadPlayItem(String urlString, String outPath) {
		boolean ret = true;
		HttpURLConnection urlConnection = null;
		int totalSize = 0;
		int readByte = -1;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		File f = null;

		try {
			f = new File(outPath);
			// Creates the cache folder on first use.
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Connection", "Close");
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			in = new BufferedInputStream(urlConnection.getInputStream(), 1024 * 8);
			int responseCode = urlConnection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				totalSize = urlConnection.getContentLength();
				out = new BufferedOutputStream(new FileOutputStream(f), 1024 * 8);

				byte[] buffers = new byte[1024 * 10];
				int total = 0;

				while ((readByte = in.read(buffers)) != -1) {
					total += readByte;
					out.write(buffers, 0, readByte);
				}
				out.flush();
				// With no Content-Length, the byte count read becomes the expected size.
				if (totalSize == -1) totalSize = total;

			}
		} catch (Exception e) {
			ret = false;
			Log.e("OV_TALK", e.toString(), e);
		} finally {
			try {
				if (urlConnection != null)
					urlConnection.disconnect();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
			}

			// E.g. a Content-Length of 5000 with 4000 bytes on disk deletes the file and returns
			// false.
			if (f == null || totalSize == -1) {
				ret = false;
			} else if (f.length() == 0) {
				if (f.exists()) {
					f.delete();
				}
				ret = false;
			} else {
				if (f.length() != totalSize) {
					if (f.exists()) {
						f.delete();
					}
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * False while the ringback bell plays; callRingStop sets it true.
	 */
	private boolean isCallRingStop = false;
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(!isCallRingStop)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer = MediaPlayer.create(context, R.raw.bell_1_5s);
                            mediaPlayer.setLooping(true);
                        } catch (Exception e) {
                            Log.e("OV_TALK", e.toString(), e);
                        }
                        mediaPlayer.setOnCompletionListener(null);
                        mediaPlayer.start();
                    }
                }
            });
		}
	};
	/**
	 * Plays the current clip once the beep ends, using the playItem set by nextPlay.
	 */
	private MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			audioManager.nextPlayData(playItem.outPath);
		}
	};

	/**
	 * Stops the ringback: it restores the speaker, marks the bell stopped, and signals the screen
	 * with a fixed packet number and a null body. It then stops and frees the bell on the handler
	 * thread.
	 */
	private void callRingStop() {
		setSpeaker(true);
		isCallRingStop = true;
		if (activityPacketListener != null) {
			String packetNum = String.valueOf(0x4A93);
			activityPacketListener.onDataRead(packetNum, -1, null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		});
	}
}
