/*
 * Shows and edits chat preferences, namely push alert toggles, font size and wallpaper color,
 * pattern or picture, all kept in the "TALK" SharedPreferences. updateUI copies the stored values
 * into the views. A toggle change sends a 1110 packet over HTTP, and mHandler persists the toggles
 * through saveState only when the server's return code is positive; it reloads the UI either way.
 * Font picks and wallpaper results from other screens are saved locally at once through saveState.
 * A picture pick runs a chain: image selection, then the system crop action into a temp file, then
 * the wallpaper screen, whose result stores the picture path.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.ChatWallPaperSetActivity;
import com.net.two.nine.three.tel.telink.dialog.DialogSelectFontSize;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.io.File;

public class ChatsSetActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code for a sound pick; its result branch only calls saveState.
	 */
	private final int RESULT_SOUND_SELECT = 2001;

	private ToggleButton tbChatPushAlert = null;
	private ToggleButton tbChatPushSound = null;
	private ToggleButton tbChatPushVibrator = null;
	private ToggleButton tbChatPushAlertHide = null;

	/**
	 * Only carried across recreation under the PUSH_ALERT bundle key.
	 */
	private String sessionPushAlert = null;

	/**
	 * Request codes that onActivityResult uses to tell which screen returned: 1001 color and 1002
	 * pattern come from the wallpaper screen, 1004 from ImageSelect, 1005 from the crop action,
	 * and 1003 from the wallpaper screen confirming a cropped picture.
	 */
	private final int ACTIVITY_RESULT_COLOR = 1001;
	private final int ACTIVITY_RESULT_PATTERN = 1002;
	private final int ACTIVITY_RESULT_PICTURE = 1003;
	private final int ACTIVITY_RESULT_GET_PICTURE = 1004;
	private final int ACTIVITY_RESULT_CROP = 1005;

	private LinearLayout llSetFontSize = null;
	private TextView tvSetFontSize = null;
	private LinearLayout llSetBackColor = null;
	private RelativeLayout rlSetBackColor = null;
	private LinearLayout llSetBackPattern = null;
	private RelativeLayout rlSetBackPattern = null;
	private ImageView ivSetBackPattern = null;
	private LinearLayout llDeleteRoom = null;

	/**
	 * -1 means unset, and saveState skips FONT_SIZE while it is negative. setFont maps 0 to 3 onto
	 * small through very large; any other value leaves the label as it is.
	 */
	private int fontSizeMode = -1;

	/**
	 * Pending wallpaper choices; null means nothing was picked on this screen, so saveState leaves
	 * that stored key alone. Picking a color or pattern resets saveUrlVal to null, which makes
	 * saveState delete the stored picture file.
	 */
	private String saveColorVal = null;
	private String savePatternVal = null;
	private String saveUrlVal = null;

	/**
	 * Notification sound name, reloaded by updateUI from NOTI_SOUND (default "Voice_basic") and
	 * sent in the 1110 packet.
	 */
	private String selectPushSound = "";

	public ChatsSetActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires custom title features to be requested before setContentView, and throws
		// otherwise; LayoutUtil then installs the common title bar wired to titleListener.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main_right_chats_set);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false,
				-1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
				getString(R.string.cm_settup_chatting_menu), titleListener);
		// Restored before initLayout so that updateUI shows the restored color and pattern instead
		// of the stored ones.
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		}
		initLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Keys must match those read in loadSaveInstanceState.
		savedInstanceState.putString("PUSH_ALERT", sessionPushAlert);
		savedInstanceState.putInt("SELECT_FONT_SIZE", fontSizeMode);
		savedInstanceState.putString("SELECT_COLOR", saveColorVal);
		savedInstanceState.putString("SELECT_PATTERN", savePatternVal);
		savedInstanceState.putString("SELECT_URL", saveUrlVal);
		savedInstanceState.putString("SELECT_PUSH_SOUND", selectPushSound);
	}

	private void loadSaveInstanceState(Bundle savedInstanceState) {
		sessionPushAlert = savedInstanceState.getString("PUSH_ALERT");
		fontSizeMode = savedInstanceState.getInt("SELECT_FONT_SIZE");
		saveColorVal = savedInstanceState.getString("SELECT_COLOR");
		savePatternVal = savedInstanceState.getString("SELECT_PATTERN");
		saveUrlVal = savedInstanceState.getString("SELECT_URL");
		// Bundle.getString yields null for a missing key; saveState then skips writing NOTI_SOUND.
		selectPushSound = savedInstanceState.getString("SELECT_PUSH_SOUND");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLayout() {
		tbChatPushAlert = (ToggleButton) findViewById(R.id.tb_main_right_alert_chat);
		tbChatPushSound = (ToggleButton) findViewById(R.id.tb_main_right_alert_chat_push_sound);
		tbChatPushVibrator = (ToggleButton) findViewById(R.id.tb_main_right_alert_chat_push_vibration);
		
		tbChatPushAlertHide = (ToggleButton) findViewById(R.id.tb_main_right_alert_chat_hide);

		llSetFontSize = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_font_size);
		tvSetFontSize = (TextView) findViewById(R.id.tv_chatlist_right_set_font_size);
		llSetBackColor = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_back_color);
		rlSetBackColor = (RelativeLayout) findViewById(R.id.rl_chatlist_right_set_back_color);
		llSetBackPattern = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_back_pattern);
		rlSetBackPattern = (RelativeLayout) findViewById(R.id.rl_chatlist_right_set_back_pattern);
		ivSetBackPattern = (ImageView) findViewById(R.id.iv_chatlist_right_set_back_pattern);
		llDeleteRoom = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_del_room);

		findViewById(R.id.ll_chatlist_right_set_back_picture).setOnClickListener(this);

		// The delete-room row is hidden, and onClick has no case for its id.
		llDeleteRoom.setVisibility(View.GONE);

		llSetFontSize.setOnClickListener(this);
		llSetBackColor.setOnClickListener(this);
		llSetBackPattern.setOnClickListener(this);
		llDeleteRoom.setOnClickListener(this);

		// Fills toggles, previews and font label from preferences.
		updateUI();
	}

	private void updateUI() {

		// Listeners are detached while setChecked applies stored values, so loading the screen
		// does not fire onCheckChangeListener and send a 1110 request per toggle; they are
		// reattached once all four are set.
		tbChatPushAlert.setOnCheckedChangeListener(null);
		tbChatPushSound.setOnCheckedChangeListener(null);
		tbChatPushVibrator.setOnCheckedChangeListener(null);
		tbChatPushAlertHide.setOnCheckedChangeListener(null);

		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

		// Stored as an int: 1 means alerts on, 2 off, and the default is on.
		boolean isPush = spf.getInt("PUSH_ALERT_MESSAGE", 1) == 1 ? true : false;

		tbChatPushAlert.setChecked(isPush);

		selectPushSound = spf.getString("NOTI_SOUND", "Voice_basic");

		isPush = spf.getBoolean("IS_PUSH_SOUND", true);
		tbChatPushSound.setChecked(isPush);
		
		isPush = spf.getBoolean("IS_PUSH_VIBRATE", true);
		tbChatPushVibrator.setChecked(isPush);


		// The mapping is inverted: "1" unchecks the hide toggle, and any other value (default "2")
		// checks it. saveState writes "2" for checked and "1" for unchecked, which keeps the round
		// trip stable.
		String pushAlert = spf.getString("IS_HIDE_PUSH", "2");
		tbChatPushAlertHide.setChecked(pushAlert.equals("1") ? false : true);

		tbChatPushAlert.setOnCheckedChangeListener(onCheckChangeListener);
		tbChatPushSound.setOnCheckedChangeListener(onCheckChangeListener);
		tbChatPushVibrator.setOnCheckedChangeListener(onCheckChangeListener);
		tbChatPushAlertHide.setOnCheckedChangeListener(onCheckChangeListener);

		String saveColor = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
		String savePattern = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");

		// A pending selection from this session wins over the stored value.
		if (saveColorVal != null) {
			setColor(getResId(saveColorVal, true));
		} else {
			setColor(getResId(saveColor, true));
		}

		if (savePatternVal != null) {
			setPattern(getResId(savePatternVal, false));
		} else {
			setPattern(getResId(savePattern, false));
		}

		// Always reloaded from preferences, which replaces any restored mode.
		fontSizeMode = spf.getInt("FONT_SIZE", 1);
		setFont();
	}

	/**
	 * Runs on any toggle change, but only contacts the server when SESSION_ID is non-blank and
	 * PUSH_TOKEN non-empty. Nothing is written locally here; preferences change only when mHandler
	 * gets a positive reply.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

			if (!"".equals(spf.getString("SESSION_ID", "").trim())) {

				if (TextUtils.isEmpty(spf.getString("PUSH_TOKEN", ""))) {
					return;
				}
				String sessionId = spf.getString("SESSION_ID", "");

				// Alert is sent as "1" on or "2" off, and hide as "2" checked or "1" unchecked,
				// the same encodings saveState stores. The sound and vibrate toggle states are not
				// part of the packet.
				String data = TalkNewMakePacket.make1110(sessionId, spf.getString("PUSH_TOKEN", ""),
						selectPushSound, null, tbChatPushAlert.isChecked() ? "1" : "2", null,
						tbChatPushAlertHide.isChecked() ? "2" : "1");
				// 1110 is the message code mHandler switches on when the reply arrives.
				HttpSendTask task = new HttpSendTask(getProgressDialLog(), mHandler, 1110, false,
						"POST", ChatsSetActivity.this, 2, playotoSql);
				task.executeTask("http://api1.chatserver.example:9080/message",
						"1110", "1110", data, sessionId);

			}

		}
	};

	private View.OnClickListener titleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the left title button acts, closing the screen; right_1 is a no-op.
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.ll_cm_title_bar_right_1:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_chatlist_right_set_font_size:
			// The dialog opens on the current mode and reports the pick to fssListener.
			DialogSelectFontSize dsfs = new DialogSelectFontSize(this, fssListener, fontSizeMode);
			dsfs.show();
			break;

		case R.id.ll_chatlist_right_set_back_color:
			// Passes the pending color, if any, to the wallpaper screen in color mode; the pick
			// returns under ACTIVITY_RESULT_COLOR.
			Intent intent = new Intent(this, ChatWallPaperSetActivity.class);
			intent.putExtra("IS_CHANGE_COLOR", true);
			if (saveColorVal != null) {
				intent.putExtra("CHANGE_COLOR_VALUE", saveColorVal);
			}
			startActivityForResult(intent, ACTIVITY_RESULT_COLOR);
			break;

		case R.id.ll_chatlist_right_set_back_pattern:
			// Pattern mode receives the pending color as well as the pending pattern.
			Intent pintent = new Intent(this, ChatWallPaperSetActivity.class);
			pintent.putExtra("IS_CHANGE_COLOR", false);
			if (saveColorVal != null) {
				pintent.putExtra("CHANGE_COLOR_VALUE", saveColorVal);
			}
			if (savePatternVal != null) {
				pintent.putExtra("CHANGE_PATTERN_VALUE", savePatternVal);
			}
			startActivityForResult(pintent, ACTIVITY_RESULT_PATTERN);
			break;
		case R.id.ll_chatlist_right_set_back_picture:
			getPicture();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so no pending value or preference changes.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case ACTIVITY_RESULT_COLOR:
				// Picking a color clears saveUrlVal, so saveState deletes any stored picture and
				// empties WALL_PAPER_URL.
				saveColorVal = data.getStringExtra("SELECT_COLOR_VALUE");
				saveUrlVal = null;
				setColor(getResId(saveColorVal, true));
				saveState();
				break;
			case ACTIVITY_RESULT_PATTERN:
				savePatternVal = data.getStringExtra("SELECT_PATTERN_VALUE");
				saveUrlVal = null;
				setPattern(getResId(savePatternVal, false));
				saveState();
				break;
			case ACTIVITY_RESULT_PICTURE:
				// The confirmed picture path; saveState then blanks the color and pattern keys.
				saveUrlVal = data.getStringExtra("SELECT_PICTURE_VALUE");
				saveState();
				break;
			case RESULT_SOUND_SELECT:
				String soundSelectPath = "";
				if (data != null) {
					soundSelectPath = data.getStringExtra("RESULT_SELECT_SOUND");
				}
				saveState();
				break;
			case ACTIVITY_RESULT_GET_PICTURE:
				// PIC_PATH is the file chosen in ImageSelect.
				String save = data.getStringExtra("PIC_PATH");
				// curImgURI is set lazily to the fixed temp path, which also serves as the crop
				// output.
				if (curImgURI == null) {
					curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				}
				Bitmap b = ImageUtil.safeDecodeBitmapFile(ChatsSetActivity.this, curImgURI.getPath(), curImgURI.getPath(),
						new Handler());
				if (b != null) {
					b.recycle();
				}
				// mImageCaptureUri is replaced only when the file exists; otherwise the earlier
				// value stays, and if there is none a toast is shown.
				if (!TextUtils.isEmpty(save)) {
					File f = new File(save);
					if (f.exists()) {
						mImageCaptureUri = Uri.fromFile(f);
					}
				}
				if (mImageCaptureUri != null) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					windowManager.getDefaultDisplay().getMetrics(displayMetrics);
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;
					// The aspect ratio is the screen size in pixels, so on a 1080 by 1920 display
					// the crop box has the screen's proportion. The cropped image is written to
					// curImgURI.
					Intent cIntent = new Intent("com.android.camera.action.CROP");
					cIntent.setDataAndType(mImageCaptureUri, "image/*");
					cIntent.putExtra("output", curImgURI);
					cIntent.putExtra("aspectX", width);
					cIntent.putExtra("aspectY", height);
					cIntent.putExtra("scale", true);
					startActivityForResult(cIntent, ACTIVITY_RESULT_CROP);
				} else {
					Toast.makeText(ChatsSetActivity.this, getString(R.string.unable_find_file), Toast.LENGTH_SHORT).show();
				}
				// Saves before the crop returns, with saveUrlVal unchanged.
				saveState();
				break;
			case ACTIVITY_RESULT_CROP:
				if (curImgURI == null) {
					curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				}
				// Hands the cropped temp file to the wallpaper screen; its confirmation returns
				// under ACTIVITY_RESULT_PICTURE.
				Intent picIntent = new Intent(ChatsSetActivity.this, ChatWallPaperSetActivity.class);
				picIntent.putExtra("IS_CHANGE_PICTURE", true);
				picIntent.putExtra("CHANGE_PIC_VALUE", curImgURI.getPath());
				startActivityForResult(picIntent, ACTIVITY_RESULT_PICTURE);
				break;
			}
		}
	}

	/**
	 * Dispatches to the ViewUtil color lookup, which needs a context, or the pattern lookup. For
	 * colors the result goes to setBackgroundColor as a color value, and callers treat 0 as not
	 * found.
	 */
	private int getResId(String value, boolean isColor) {

		int resId = 0;
		if (isColor) {
			resId = ViewUtil.getWallPaperColorId(ChatsSetActivity.this, value);
		} else {
			resId = ViewUtil.getWallPaperResId(value);
		}
		return resId;
	}

	/**
	 * 0 falls back to common_background on both previews, so a lookup that yields 0 shows the
	 * default color.
	 */
	private void setColor(int colorResId) {
		if (colorResId != 0) {
			rlSetBackColor.setBackgroundColor(colorResId);
			rlSetBackPattern.setBackgroundColor(colorResId);
		} else {
			rlSetBackColor.setBackgroundColor(getResources().getColor(R.color.common_background));
			rlSetBackPattern.setBackgroundColor(getResources().getColor(R.color.common_background));
		}
	}

	/**
	 * 0 clears the pattern preview.
	 */
	private void setPattern(int patternResId) {
		if (patternResId != 0) {
			ivSetBackPattern.setImageResource(patternResId);
		} else {
			ivSetBackPattern.setImageBitmap(null);
		}
	}

	private void setFont() {
		// Label and text size both follow the mode, with sizes read from dimension resources in
		// pixels.
		switch (fontSizeMode) {
		case 0:
			tvSetFontSize.setText(getString(R.string.font_small));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.chat_msg_font_size_small));
			break;
		case 1:
			tvSetFontSize.setText(getString(R.string.font_medium));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.chat_msg_font_size_normal));
			break;
		case 2:
			tvSetFontSize.setText(getString(R.string.font_large));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.chat_msg_font_size_large));
			break;
		case 3:
			tvSetFontSize.setText(getString(R.string.font_very_large));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.chat_msg_font_size_extra_large));
			break;
		}
	}

	/**
	 * The font pick is saved locally at once, with no server request.
	 */
	private DialogSelectFontSize.OnFontSizeSelected fssListener = new DialogSelectFontSize.OnFontSizeSelected() {

		@Override
		public void onSelect(int select) {
			fontSizeMode = select;
			setFont();
			saveState();
		}
	};

	/**
	 * Starts ImageSelect with mode 0, a size value of 32 and the wallpaper flag; the result
	 * arrives under ACTIVITY_RESULT_GET_PICTURE.
	 */
	private void getPicture() {
		Intent intent = new Intent(this, ImageSelect.class);
		intent.putExtra("SELECT_MODE", 0);
		intent.putExtra("INTENT_MAX_SIZE", 32);
		intent.putExtra("CALL_WALL_PAPER", true);
		startActivityForResult(intent, ACTIVITY_RESULT_GET_PICTURE);
	}

	/**
	 * Source image and crop output. They are not put in the bundle, and curImgURI is rebuilt from
	 * the temp path whenever it is null.
	 */
	private Uri mImageCaptureUri = null;
	private Uri curImgURI = null;

	/**
	 * Creates the parent directory if missing, but not the file. The path is the same every time,
	 * so each crop overwrites the previous temp picture.
	 */
	private String getTempPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(ChatsSetActivity.this, "/temp");
		File dir = new File(path + "TEMP_BACK_PIC");
		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * A Handler made with no arguments binds to the looper of the creating thread. Here that is
	 * the thread that builds the activity, so replies and UI updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1110:
				Bundle b = (Bundle) msg.obj;
				if (b != null) {
					if (b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();

						// 에러상황 처리
						if (parse.parse(bodyData.trim())) {

							// A positive code persists the current toggles. Otherwise a dialog
							// shows the code, and updateUI below reloads stored values, which
							// reverts the toggles the user changed.
							if (parse.retCode > 0) {
								saveState();
							} else {
								LayoutUtil.showDefaultDialog(
										ChatsSetActivity.this,
										ChatsSetActivity.this.getString(R.string.cm_cmt_check_network) + "(" + parse.retCode
												+ ")", ChatsSetActivity.this.getString(R.string.cm_ok_btn), null,
										true, null, null);
							}

						} else {
							Toast.makeText(ChatsSetActivity.this,
									ChatsSetActivity.this.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(ChatsSetActivity.this,
								ChatsSetActivity.this.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(ChatsSetActivity.this,
							ChatsSetActivity.this.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				}

				updateUI();
				break;
			}
		}
	};

	/**
	 * Writes toggles, sound, font and wallpaper to preferences and returns true. isReset makes the
	 * chat-room wallpaper reset and cache clearing run only once when both color and pattern are
	 * pending.
	 */
	private boolean saveState() {
		boolean isReset = false;
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();

		// Same encodings as updateUI reads: alert 1 or 2, hide "2" or "1".
		editor.putInt("PUSH_ALERT_MESSAGE", tbChatPushAlert.isChecked() ? 1 : 2);
		editor.putString("IS_HIDE_PUSH", tbChatPushAlertHide.isChecked() ? "2" : "1");

		if (selectPushSound != null) {
			editor.putString("NOTI_SOUND", selectPushSound);
		}
		editor.putBoolean("IS_PUSH_SOUND", tbChatPushSound.isChecked());
		editor.putBoolean("IS_PUSH_VIBRATE", tbChatPushVibrator.isChecked());

		// Skips the unset value -1.
		if (fontSizeMode > -1) {
			editor.putInt("FONT_SIZE", fontSizeMode);
		}

		if (saveColorVal != null) {
			editor.putString("WALL_PAPER_COLOR", saveColorVal);
			// Without a pending picture, a color choice deletes the stored picture file and blanks
			// its key.
			if (saveUrlVal == null) {
				String picPath = spf.getString("WALL_PAPER_URL", "");
				if (!TextUtils.isEmpty(picPath)) {
					FileIOUtil.deleteFile(picPath);
				}
				editor.putString("WALL_PAPER_URL", "");
			}
			if (!isReset) {
				isReset = true;
				// Resets chat-room wallpaper records through playotoSql and empties the cached
				// chatroom/WallPaper directory.
				playotoSql.getExecuteChatRoom().updateWallPaper(true, null, -1, 3, "");
				String path = FileIOUtil.getDefaultDiskCachePath(ChatsSetActivity.this, "chatroom"
						+ File.separator + "WallPaper");
				FileIOUtil.removeDirFiles(path);
			}
		}

		if (savePatternVal != null) {
			editor.putString("WALL_PAPER_PATTERN", savePatternVal);
			if (saveUrlVal == null) {
				String picPath = spf.getString("WALL_PAPER_URL", "");
				if (!TextUtils.isEmpty(picPath)) {
					FileIOUtil.deleteFile(picPath);
				}
				editor.putString("WALL_PAPER_URL", "");
			}
			if (!isReset) {
				isReset = true;
				playotoSql.getExecuteChatRoom().updateWallPaper(true, null, -1, 3, "");

				String path = FileIOUtil.getDefaultDiskCachePath(ChatsSetActivity.this, "chatroom"
						+ File.separator + "WallPaper");
				FileIOUtil.removeDirFiles(path);
			}
		}

		// This block comes last in the same editor, so its puts override the color and pattern
		// writes above. For example, with a color picked earlier and then a picture,
		// WALL_PAPER_COLOR is first set and then blanked here.
		if (saveUrlVal != null) {
			editor.putString("WALL_PAPER_PATTERN", "");
			editor.putString("WALL_PAPER_COLOR", "");
			editor.putString("WALL_PAPER_URL", saveUrlVal);
			if (!isReset) {
				playotoSql.getExecuteChatRoom().updateWallPaper(true, null, -1, 3, "");
				String delDir = FileIOUtil.getDefaultDiskCachePath(ChatsSetActivity.this, "chatroom"
						+ File.separator + "WallPaper");
				FileIOUtil.removeDirFiles(delDir);
			}
		}
		// commit writes synchronously, before the method returns.
		editor.commit();

		return true;
	}
}
