/*
 * Lets the user pick the chat font size and a wallpaper (color, pattern or cropped picture) for
 * one chat room or for all rooms. onCreate reads the room from the launching intent and builds the
 * views, and onResume binds the talk service, whose connect callback loads the room record and
 * previews its wallpaper. Choices made in dialogs and child activities are held in the save*
 * fields and fontSizeMode until onPause writes them through saveState(false). The apply-all dialog
 * instead calls saveState(true) in global mode and sets isAll so that the later onPause does not
 * save a second time.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogSelectFontSize;
import com.net.two.nine.three.tel.telink.fragment.activity.ImageSelect;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;

import java.io.File;

/**
 * Screen for chat font and wallpaper settings; it also listens for clicks on its own setting rows
 * and on the apply-all button.
 */
public class ChatSetttingActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which child
	 * activity returned.
	 */
	private final int ACTIVITY_RESULT_COLOR = 1001;
	private final int ACTIVITY_RESULT_PATTERN = 1002;
	private final int ACTIVITY_RESULT_PICTURE = 1003;
	
	/**
	 * Picture flow: the image picker returns to GET_PICTURE, the system crop returns to CROP, and
	 * the wallpaper screen then returns to PICTURE.
	 */
	private final int ACTIVITY_RESULT_GET_PICTURE = 1004;
	private final int ACTIVITY_RESULT_CROP = 1005;
	
	/**
	 * Intent extra keys the caller uses to pass the room id, the group flag and whether a single
	 * room is being edited.
	 */
	public static final String CHATROOM_ID = "CHATROOM_ID";
	public static final String IS_GROUP_CHATROOM = "IS_GROUP_CHATROOM";
	public static final String IS_OPEN_CHATROOM = "IS_OPEN_CHATROOM";
	
	private LinearLayout llSetFontSize = null;
	private TextView tvSetFontSize = null;
	
	private LinearLayout llSetBackColor = null;
	private RelativeLayout rlSetBackColor = null;
	
	private LinearLayout llSetBackPattern = null;
	private RelativeLayout rlSetBackPattern = null;
	private ImageView ivSetBackPattern = null;
	
	private LinearLayout llSetBackPicture = null;
	
	private Button btnAllDone = null;
	
	/**
	 * Target room; isGroup defaults to 2 when the caller sends no value, and isOpenChatRoom false
	 * selects the global settings path in saveState.
	 */
	private String roomId = null;
	private int isGroup = 2;
	private boolean isOpenChatRoom = false;
	
	private ChatRoomInfo chatInfo = null;
	
	/**
	 * Pending user choices: -1 or null means nothing new was chosen, so saveState leaves that
	 * setting alone unless it is applying to all rooms.
	 */
	private int fontSizeMode = -1;
	private String saveColorVal = null;
	private String savePatternVal = null;
	private String saveUrlVal = null;
	
	/**
	 * Restores pending choices first, then overwrites the room fields with the intent extras, so
	 * the intent wins for roomId, isGroup and isOpenChatRoom.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chat_setting);
		
		if (savedInstanceState != null)
			loadSaveInstanceState(savedInstanceState);
		
		// The title bar shows only the left button, which titleBtnClick handles by closing the
		// screen.
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, this.getString(R.string.cm_chatroom_setting), titleBtnClick);
		
		isOpenChatRoom = getIntent().getBooleanExtra(IS_OPEN_CHATROOM, false);
		roomId = getIntent().getStringExtra(CHATROOM_ID);
		isGroup = getIntent().getIntExtra(IS_GROUP_CHATROOM, 2);
		
		// initLayout also replaces fontSizeMode with the stored FONT_SIZE preference.
		initLayout();
	}

	/**
	 * Stores every pending choice under the keys that loadSaveInstanceState reads back, so a
	 * recreated activity keeps unsaved selections.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString("ROOM_ID", roomId);
		savedInstanceState.putInt("IS_GROUP", isGroup);
		savedInstanceState.putBoolean("IS_OPEN_CHATROOM", isOpenChatRoom);
		savedInstanceState.putInt("SELECT_FONT_SIZE", fontSizeMode);
		
		savedInstanceState.putString("SELECT_COLOR", saveColorVal);
		savedInstanceState.putString("SELECT_PATTERN", savePatternVal);
		
		savedInstanceState.putString("SELECT_URL", saveUrlVal);
	}

	/**
	 * Keys must match onSaveInstanceState; a missing int key reads as 0, not -1.
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		roomId = savedInstanceState.getString("ROOM_ID");
		isGroup = savedInstanceState.getInt("IS_GROUP");
		isOpenChatRoom = savedInstanceState.getBoolean("IS_OPEN_CHATROOM", false);
		fontSizeMode = savedInstanceState.getInt("SELECT_FONT_SIZE");
		
		saveColorVal = savedInstanceState.getString("SELECT_COLOR");
		savePatternVal = savedInstanceState.getString("SELECT_PATTERN");
		
		saveUrlVal = savedInstanceState.getString("SELECT_URL");
	}

	/**
	 * Runs once the talk service is bound; the room lookup depends on it, so the previews are
	 * drawn here and not in onCreate.
	 */
	BaseFragmentActivity.BindListener bindListener = new BaseFragmentActivity.BindListener() {
		@Override
		public void onServiceDisconnected() {
		}
		
		@Override
		public void onServiceConnected() {
			// With no room id, chatInfo stays null and only global defaults are used.
			if (roomId != null)
				chatInfo = playotoSql.getExecuteChatRoom().searchChatRoomInfo(roomId, isGroup);
			
			// Global wallpaper defaults, used when neither a pending choice nor a room value is
			// present.
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
			String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
			
			// Precedence for each preview is pending choice, then the room's stored value unless
			// it is empty or "none", then the global preference. For example, a room color of
			// "none" with no pending choice falls through to the global color, or "f5f5f5" when
			// that preference is not set.
			if (chatInfo != null) {
				if (saveColorVal != null) {
					setColor(getResId(saveColorVal, true));
				} else if (!TextUtils.isEmpty(chatInfo.getBackgroundColor()) &&
						!"none".equals(chatInfo.getBackgroundColor())) {
					setColor(getResId(chatInfo.getBackgroundColor(), true));
				} else {
					setColor(getResId(colorId, true));
				}
				
				if (savePatternVal != null) {
					setPattern(getResId(savePatternVal, false));
				} else if (!TextUtils.isEmpty(chatInfo.getBackgroundPattern()) &&
						!"none".equals(chatInfo.getBackgroundPattern())) {
					setPattern(getResId(chatInfo.getBackgroundPattern(), false));
				} else {
					setPattern(getResId(patternId, false));
				}
			} else {
				if (saveColorVal != null) {
					setColor(getResId(saveColorVal, true));
				} else {
					setColor(getResId(colorId, true));
				}
				
				if (savePatternVal != null) {
					setPattern(getResId(savePatternVal, false));
				} else {
					setPattern(getResId(patternId, false));
				}
			}
		}
	};
	
	/**
	 * The listener must be set before binding so the connect callback reaches bindListener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		super.setBindListener(bindListener);
		bindTalkService();
	}

	/**
	 * Unbinds only if bound. isAll is true after apply-all has already saved globally, which stops
	 * a second per-room save here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (talkService != null) {
			unBindTalkService();
		}
		
		if (!isAll)
			saveState(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ll_cm_title_bar_left:
				ChatSetttingActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Stores the chosen mode and refreshes the label; the value is persisted later by saveState.
	 */
	private DialogSelectFontSize.OnFontSizeSelected fssListener = new DialogSelectFontSize.OnFontSizeSelected() {
		@Override
		public void onSelect(int select) {
			fontSizeMode = select;
			setFont();
		}
	};
	
	/**
	 * Modes 0 to 3 map to small, medium, large and extra large, and both the label text and its
	 * pixel size change. Any other value leaves the label as it is.
	 */
	private void setFont() {
		switch(fontSizeMode) {
		case 0:
			tvSetFontSize.setText(getString(R.string.font_small));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_msg_font_size_small));
			break;
		case 1:
			tvSetFontSize.setText(getString(R.string.font_medium));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_msg_font_size_normal));
			break;
		case 2:
			tvSetFontSize.setText(getString(R.string.font_large));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_msg_font_size_large));
			break;
		case 3:
			tvSetFontSize.setText(getString(R.string.font_very_large));
			tvSetFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_msg_font_size_extra_large));
			break;
		}
	}
	
	/**
	 * Writes pending choices either to the room through playotoSql (per-room mode) or to the TALK
	 * preferences (global mode). It returns false only when copying the wallpaper picture fails,
	 * and in that case nothing has been written yet.
	 */
	private boolean saveState(boolean isAllApply) {
		boolean isReset = false;
		
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		
		// Apply-all first decides which picture, if any, becomes the global wallpaper.
		if (isAllApply) {
			String allBackPicPath = spf.getString("WALL_PAPER_URL", "");
			String copyPath = FileIOUtil.getDefaultDiskCachePath(this, "chatroom") + "ALL_WALL_PAPER";
			
			// With no room picture and no pending picture, the existing global picture is kept
			// only when no color or pattern was chosen and the room lacks a color or a pattern.
			if ((chatInfo == null || TextUtils.isEmpty(chatInfo.getBackgroundUrl())) && saveUrlVal == null) {
				if (!TextUtils.isEmpty(allBackPicPath) && saveColorVal == null && savePatternVal == null) {
					if (chatInfo != null) {
						if (TextUtils.isEmpty(chatInfo.getBackgroundColor()) ||
								TextUtils.isEmpty(chatInfo.getBackgroundPattern())) {
							saveUrlVal = allBackPicPath;
						}
					}
				}
			} else {
				// Otherwise the pending picture, or else the room's picture, is copied to a fixed
				// ALL_WALL_PAPER file in the cache, and that copy becomes the saved path.
				String oriPath = null;
				
				if (saveUrlVal != null)
					oriPath = saveUrlVal;
				else
					oriPath = chatInfo.getBackgroundUrl();
				
				if (!FileIOUtil.copyFile(oriPath, copyPath, new Handler(), this)) {
					return false;
				}
				
				saveUrlVal = copyPath;
			}
		}
		
		// -1 means the font was never changed, so the stored size is kept.
		if (fontSizeMode > -1)
			editor.putInt("FONT_SIZE", fontSizeMode);
		
		// Apply-all always enters this branch, even with no new color, so the global values are
		// reset as well.
		if (saveColorVal != null || isAllApply) {
			// Per-room mode stores the color on the room record with code 0. Without a pending
			// picture, it also deletes the room's picture file and clears the picture with code 2.
			if (isOpenChatRoom) {
				if (playotoSql != null) {
					playotoSql.getExecuteChatRoom().updateWallPaper(true, roomId, isGroup, 0, saveColorVal);
					
					if (saveUrlVal == null) {
						if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getBackgroundUrl())) {
							FileIOUtil.deleteFile(chatInfo.getBackgroundUrl());
						}
						
						playotoSql.getExecuteChatRoom().updateWallPaper(true, roomId, isGroup, 2, "");
					}
				}
			} else {
				// Global mode keeps the room's color when none was chosen; with no pending picture
				// it deletes the global picture file and clears its path.
				if (saveColorVal == null) {
					if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getBackgroundColor())) {
						editor.putString("WALL_PAPER_COLOR", chatInfo.getBackgroundColor());
					}
				} else {
					editor.putString("WALL_PAPER_COLOR", saveColorVal);
				}
				
				if (saveUrlVal == null) {
					String picPath = spf.getString("WALL_PAPER_URL", "");
					if (!TextUtils.isEmpty(picPath)) {
						FileIOUtil.deleteFile(picPath);
					}
					editor.putString("WALL_PAPER_URL", "");
				}
				
				// isReset limits this reset, the code 3 call plus emptying the WallPaper cache
				// folder, to once across the color and pattern branches.
				if (!isReset) {
					isReset = true;
					playotoSql.getExecuteChatRoom().updateWallPaper(true, null, -1, 3, "");
					String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + "WallPaper");
					FileIOUtil.removeDirFiles(path);
				}
			}
		}
		
		// Same steps as the color branch, for the pattern with code 1 and the WALL_PAPER_PATTERN
		// key.
		if (savePatternVal != null || isAllApply) {
			if (isOpenChatRoom) {
				if (playotoSql != null) {
					playotoSql.getExecuteChatRoom().updateWallPaper(true, roomId, isGroup, 1, savePatternVal);
					
					if (saveUrlVal == null) {
						if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getBackgroundUrl())) {
							FileIOUtil.deleteFile(chatInfo.getBackgroundUrl());
						}
						
						playotoSql.getExecuteChatRoom().updateWallPaper(true, roomId, isGroup, 2, "");
					}
				}
			} else {
				if (savePatternVal == null) {
					if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getBackgroundPattern())) {
						editor.putString("WALL_PAPER_PATTERN", chatInfo.getBackgroundPattern());
					}
				} else {
					editor.putString("WALL_PAPER_PATTERN", savePatternVal);
				}
				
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
					String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + "WallPaper");
					FileIOUtil.removeDirFiles(path);
				}
			}
		}
		
		// A picture wins over color and pattern: in global mode they are blanked and only the path
		// is kept.
		if (saveUrlVal != null || isAllApply) {
			if (isOpenChatRoom) {
				if (playotoSql != null) {
					playotoSql.getExecuteChatRoom().updateWallPaper(true, roomId, isGroup, 2, saveUrlVal);
				}
			} else {
				if (saveUrlVal != null) {
					editor.putString("WALL_PAPER_PATTERN", "");
					editor.putString("WALL_PAPER_COLOR", "");
					editor.putString("WALL_PAPER_URL", saveUrlVal);
				}
				
				// Runs the same reset when neither the color branch nor the pattern branch has run
				// it.
				if (!isReset) {
					playotoSql.getExecuteChatRoom().updateWallPaper(true, null, -1, 3, "");
					String delDir = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + "WallPaper");
					FileIOUtil.removeDirFiles(delDir);
				}
			}
		}
		
		// commit writes synchronously, so the values are stored before the activity finishes.
		editor.commit();
		
		return true;
	}
	
	/**
	 * Binds the setting rows to this activity's onClick and shows the stored font size.
	 */
	private void initLayout() {
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		
		llSetFontSize = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_font_size);
		tvSetFontSize = (TextView) findViewById(R.id.tv_chatlist_right_set_font_size);
		llSetBackColor = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_back_color);
		rlSetBackColor = (RelativeLayout) findViewById(R.id.rl_chatlist_right_set_back_color);
		llSetBackPattern = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_back_pattern);
		rlSetBackPattern = (RelativeLayout) findViewById(R.id.rl_chatlist_right_set_back_pattern);
		ivSetBackPattern = (ImageView) findViewById(R.id.iv_chatlist_right_set_back_pattern);
		llSetBackPicture = (LinearLayout) findViewById(R.id.ll_chatlist_right_set_back_picture);
		btnAllDone = (Button) findViewById(R.id.btn_chatlist_right_set_all_room_done);
		
		llSetFontSize.setOnClickListener(this);
		llSetBackColor.setOnClickListener(this);
		llSetBackPattern.setOnClickListener(this);
		llSetBackPicture.setOnClickListener(this);
		btnAllDone.setOnClickListener(this);
		
		// Apply-all is offered only when a single room is being edited.
		if (!isOpenChatRoom) {
			btnAllDone.setVisibility(View.GONE);
		}
		
		// Defaults to 1, medium, when no font size has been saved.
		fontSizeMode = spf.getInt("FONT_SIZE", 1);
		setFont();
	}
	
	/**
	 * Turns a stored wallpaper name into a value for the previews: a color through
	 * getWallPaperColorId, a drawable id through getWallPaperResId.
	 */
	private int getResId(String value, boolean isColor) {
		int resId;
		
		if (isColor) {
			resId = ViewUtil.getWallPaperColorId(this, value);
		} else {
			resId = ViewUtil.getWallPaperResId(value);
		}
		
		return resId;
	}

	/**
	 * The value is passed straight to setBackgroundColor; 0 falls back to the common background
	 * color on both previews.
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
	 * 0 clears the pattern preview instead of loading a missing resource.
	 */
	private void setPattern(int patternResId) {
		if (patternResId != 0) {
			ivSetBackPattern.setImageResource(patternResId);
		} else {
			ivSetBackPattern.setImageBitmap(null);
		}
	}
	
	/**
	 * The file name is appended straight to the cache path, and only its parent folder is created;
	 * the crop writes its output to this file.
	 */
	private String getTempPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		File dir = new File(path + "TEMP_BACK_PIC");
		if (!dir.getParentFile().exists())
			dir.getParentFile().mkdirs();
		return dir.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, so pending choices stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Choosing a color or a pattern drops any pending picture, so saveState treats the
			// picture as cleared.
			case ACTIVITY_RESULT_COLOR:
				saveColorVal = data.getStringExtra("SELECT_COLOR_VALUE");
				saveUrlVal = null;
				setColor(getResId(saveColorVal, true));
				break;

			case ACTIVITY_RESULT_PATTERN:
				savePatternVal = data.getStringExtra("SELECT_PATTERN_VALUE");
				saveUrlVal = null;
				setPattern(getResId(savePatternVal, false));
				break;

			case ACTIVITY_RESULT_PICTURE:
				saveUrlVal = data.getStringExtra("SELECT_PICTURE_VALUE");
				break;
			
			// The picker returns PIC_PATH; the picture is sent to the system crop only if that
			// file exists.
			case ACTIVITY_RESULT_GET_PICTURE:
				String save = data.getStringExtra("PIC_PATH");
				// Creates the crop output URI on first use, or after the activity was recreated,
				// since this field is not saved.
				if (curImgURI == null) {
					curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				}
				
				Bitmap b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), new Handler());
				if (b != null) {
					b.recycle();
				}
				
				if (!TextUtils.isEmpty(save)) {
					File f = new File(save);
					if (f.exists())
						mImageCaptureUri = Uri.fromFile(f);
				}
				
				// The aspect ratio is the screen size in pixels, for example 1080 by 1920, so the
				// cropped image fills the chat screen.
				if (mImageCaptureUri != null) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					windowManager.getDefaultDisplay().getMetrics(displayMetrics);
					
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;
					
					// Crop the selected picture to the screen's aspect ratio
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(mImageCaptureUri, "image/*");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
					intent.putExtra("aspectX", width);
					intent.putExtra("aspectY", height);
					intent.putExtra("scale", true);
					startActivityForResult(intent, ACTIVITY_RESULT_CROP);
				} else {
					// The picker gave no existing file, so the user is told and no crop starts.
					Toast.makeText(this, this.getString(R.string.unable_find_file), Toast.LENGTH_SHORT).show();
				}
				break;
				
			// Sends the cropped file to the wallpaper screen, whose PICTURE result sets
			// saveUrlVal.
			case ACTIVITY_RESULT_CROP:
				if (curImgURI == null) {
					curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				}
				
				Intent intent = new Intent(this, ChatWallPaperSetActivity.class);
				intent.putExtra("IS_CHANGE_PICTURE", true);
				intent.putExtra("CHANGE_PIC_VALUE", curImgURI.getPath());
				if (isOpenChatRoom) {
					intent.putExtra("CHATROOM_ID", roomId);
					intent.putExtra("IS_GROUP_CHATROOM", isGroup);
				}
				startActivityForResult(intent, ACTIVITY_RESULT_PICTURE);
				break;
			}
		}
	}

	/**
	 * Source picture for the crop, and the crop output file.
	 */
	private Uri mImageCaptureUri = null;
	private Uri curImgURI = null;
	
	/**
	 * Color and pattern open the wallpaper screen with current pending values as the start
	 * selection; the room is passed only in per-room mode.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.ll_chatlist_right_set_font_size:
			DialogSelectFontSize dsfs = new DialogSelectFontSize(this, fssListener, fontSizeMode);
			dsfs.show();
			break;

		case R.id.ll_chatlist_right_set_back_color:
			intent = new Intent(this, ChatWallPaperSetActivity.class);
			intent.putExtra("IS_CHANGE_COLOR", true);
			if (saveColorVal != null) {
				intent.putExtra("CHANGE_COLOR_VALUE", saveColorVal);
			}
			if (isOpenChatRoom) {
				intent.putExtra("CHATROOM_ID", roomId);
				intent.putExtra("IS_GROUP_CHATROOM", isGroup);
			}
			startActivityForResult(intent, ACTIVITY_RESULT_COLOR);
			break;

		// The pattern screen also gets the pending color, so it can show the pattern over that
		// color.
		case R.id.ll_chatlist_right_set_back_pattern:
			intent = new Intent(this, ChatWallPaperSetActivity.class);
			intent.putExtra("IS_CHANGE_COLOR", false);
			if (saveColorVal != null) {
				intent.putExtra("CHANGE_COLOR_VALUE", saveColorVal);
			}
			if (savePatternVal != null) {
				intent.putExtra("CHANGE_PATTERN_VALUE", savePatternVal);
			}
			if (isOpenChatRoom) {
				intent.putExtra("CHATROOM_ID", roomId);
				intent.putExtra("IS_GROUP_CHATROOM", isGroup);
			}
			startActivityForResult(intent, ACTIVITY_RESULT_PATTERN);
			break;

		case R.id.ll_chatlist_right_set_back_picture:
			getPicture();
			break;
			
		// Asks for confirmation first; oddListener does the global save.
		case R.id.btn_chatlist_right_set_all_room_done:
			DialogDefault ddPop = new DialogDefault(this);
			ddPop.setOnDefaultDialogListener(oddListener);
			ddPop.setText(getString(R.string.chat_setting_apply_all), getString(R.string.cm_ok_btn));
			ddPop.setCancelButton(getString(R.string.cm_cancel_btn));
			ddPop.show();
			break;
		}
	}
	
	/**
	 * Set once apply-all has saved, so onPause skips its own save.
	 */
	boolean isAll = false;
	
	/**
	 * Turns isOpenChatRoom off during saveState(true) so every write goes to the global
	 * preferences, then turns it back on and closes the screen.
	 */
	private DialogDefault.OnDefaultDialogListener oddListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object key) {
			isAll = true;
			
			// Save as the global setting for every chat room
			isOpenChatRoom = false;
			saveState(true);
			
			isOpenChatRoom = true;
			ChatSetttingActivity.this.finish();
		}
		
		@Override
		public void onCancel(Object key) {
		}
	};

	/**
	 * Opens the image picker for a single picture; its result arrives as
	 * ACTIVITY_RESULT_GET_PICTURE.
	 */
	private void getPicture() {
		Intent intent = new Intent(this, ImageSelect.class);
		intent.putExtra("SELECT_MODE", 0);
		intent.putExtra("INTENT_MAX_SIZE", 32);
		intent.putExtra("CALL_WALL_PAPER", true);
		startActivityForResult(intent, ACTIVITY_RESULT_GET_PICTURE);
	}
}
