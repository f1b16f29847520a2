/*
 * Shows one group's profile and lets the user edit it, delete it, or switch its block and alert
 * settings. After `initLayout`, `onResume` reloads the group record each time and passes it to
 * `setGroupInfoData`, which fills the views, picks the owner or member layout and calls
 * `setLayout`. Each user action builds a request packet and sends it with `HttpSendTask` or
 * `TalkFileUploadTask`. Every reply comes back to `packetResultHandler` as a message whose `what`
 * is the request code. A successful delete or edit updates the local store through `playotoSql`,
 * sets `RESULT_OK` and finishes. Instance-state keys carry the edited text, toggle values and
 * photo flags across recreation.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

import java.io.File;
import java.util.UUID;

/*
 * 그룹 프로필 변경 엑티비티
 * */

@SuppressLint("HandlerLeak")
public class GroupModifyActivity extends BaseFragmentActivity {

	/**
	 * Intent and saved-state keys; both `startGroupModifyActivity` variants fill them, and
	 * `processIntent` and `loadSaveInstanceState` read them back.
	 */
	public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
	public static final String EXTRA_GROUP_PERMISSION = "EXTRA_GROUP_PERMISSION";
	
	/**
	 * Mode values for `GROUP_MODIFY_MODE`. `setGroupInfoData` replaces the value passed by the
	 * caller once the group is loaded: the mode becomes `MY_GROUP_MODIFY` only when the group's
	 * master id equals the stored user id.
	 */
	public static final int MY_GROUP_MODIFY = 0;
	public static final int FRIEND_GROUP_MODIFY = 1;

	/**
	 * Local message code that `resultListener` posts to `packetResultHandler` after a photo upload
	 * succeeds. It must not clash with the request codes the handler also switches on.
	 */
	public final int UPLOAD_END = 110222;
	
	/**
	 * Stays -1 until `processIntent` or the saved state sets it. `processIntent` falls back to 0
	 * (`MY_GROUP_MODIFY`) when the extra is absent.
	 */
	private int GROUP_MODIFY_MODE = -1;
	private String GROUP_ID = "";

	/**
	 * Request codes for `onActivityResult`. A capture or gallery result leads to a crop request,
	 * and only the crop result marks the photo as edited.
	 */
	private final int ACTIVITY_RESULT_CAPTURE_IMAGE= 5001;
	private final int ACTIVITY_RESULT_GET_IMAGE = 5002;
	private final int ACTIVITY_RESULT_CROP = 5003;	
	
	private ILImageView ivGroupModifyPic = null;
	private DrawLengthEditText etGroupModifyName = null;
	private TextView tvGroupModifyNameLen = null;
	private TextView tvGroupModifyName = null;
	private DrawLengthEditText etGroupModifyStatus = null;
	private TextView tvGroupModifyStatusLen = null;
	private TextView tvGroupModifyStatus = null;
	private RelativeLayout rlGroupModifyShowMember = null;
	private TextView tvGroupModifyShowMemberCount = null;
	private RelativeLayout rlGroupModifyChangeMaster = null;
	private ToggleButton tbGroupModifyBlock = null;
	private ToggleButton tbGroupModifyAlert = null;
	private LinearLayout llGroupModifyDelete = null;
	private Button btnGroupModifyDelete = null;
	private LinearLayout rlGroupModifyBlock = null;
	private Button btnBottomLeft = null;
	private Button btnBottomRight = null;
	private TextView tvModifyGroupEdit = null;

	/**
	 * Path of the temporary photo file from `getPhotoPath`. `basePhoto` shows it and the apply
	 * button uploads it. It is empty until the user picks camera or album.
	 */
	private String saveCurStr = "";
	private String groupThumbPath = null;
	// 실제 publisher photo 와 thumbnail photo 의 저장위치
	private Uri curImgURI = null;
	private Uri mImageCaptureUri = null;

	private boolean isImgEdit = false;  // 이미지가 수정되었는지 유무
	/**
	 * Set only by the delete choice in the photo dialog and cleared by a finished crop. When no
	 * new image is pending, it makes the edit request send "1" instead of "2" as its image-delete
	 * value.
	 */
	private boolean isDelPicture = false;

	/**
	 * `groupName` and `groupStateName` are filled only from saved state. `setLayout` copies them
	 * back into the fields because `isLoadGroup` then stops the stored group from overwriting
	 * them.
	 */
	private final String SAVE_GROUP_NAME = "SAVE_GROUP_NAME";
	private String groupName = "";
	private final String SAVE_STATUS_NAME = "SAVE_STATUS_NAME";
	private String groupStateName = "";
	private final String SAVE_LOAD_GORUP = "SAVE_LOAD_GORUP";
	/**
	 * Becomes true after the first `setGroupInfoData`. From then on the toggles and text are not
	 * refilled from the stored group, so edits survive `onResume` and recreation.
	 */
	private boolean isLoadGroup = false;

	private final String SAVE_IS_BLOCK = "SAVE_IS_BLOCK";
	/**
	 * Both flags use 2 for off; the toggle listeners flip the value between 1 and 2.
	 */
	private int isBlock = 2;  // Default 2 (off)
	private final String SAVE_IS_ALERT_BLOCK = "SAVE_IS_ALERT_BLOCK";
	private int isAlertBlock = 2;  // Default 2 (off)

	private final String SAVE_PHOTO_TEMP = "SAVE_PHOTO_TEMP";
	private final String SAVE_PHOTO_IS_EDIT = "SAVE_PHOTO_IS_EDIT";
	private final String SAVE_PHOTO_IS_DEL = "SAVE_PHOTO_IS_DEL";

	/**
	 * The saved state, when present, is restored before `initLayout`, so the toggles start from
	 * the restored values. The group itself is only read later, in `onResume`.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 
	    setContentView(R.layout.activity_group_modify);
		
		if(savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		} else {
			processIntent();
		}

		// The left title button is the only active one, and `titleBtnClick` closes the screen from
		// it.
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1,
				false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
				getString(R.string.cm_group_name), titleBtnClick);

		initLayout();
		
	}	
	
	/**
	 * The group id may be null here if the caller left it out; `onResume` then looks up a null id.
	 */
	private void processIntent() {
		GROUP_MODIFY_MODE = getIntent().getIntExtra(EXTRA_GROUP_PERMISSION, 0);
		GROUP_ID = getIntent().getStringExtra(EXTRA_GROUP_ID);
	}
	
	/**
	 * Starts the screen without expecting a result. The screen still calls `setResult` on success,
	 * but this caller never receives it.
	 */
	public static void startGroupModifyActivity(Activity act, String group_id, int mode) {
		Intent intent = new Intent(act, GroupModifyActivity.class);
		intent.putExtra(EXTRA_GROUP_ID, group_id);
		intent.putExtra(EXTRA_GROUP_PERMISSION, mode);
		act.startActivity(intent);
	}
	
	public final static int RESULT_GROUP_MODIFY_ACTIVITY = 10011;

	/**
	 * Starts the screen for `RESULT_GROUP_MODIFY_ACTIVITY`. On a successful edit or upload the
	 * result intent may carry the refreshed group under "RESULT_GRELATION"; after a delete it
	 * carries no extras.
	 */
	public static void startGroupModifyActivityResult(Activity act, String group_id, int mode) {
		Intent intent = new Intent(act, GroupModifyActivity.class);
		intent.putExtra(EXTRA_GROUP_ID, group_id);
		intent.putExtra(EXTRA_GROUP_PERMISSION, mode);
		act.startActivityForResult(intent, RESULT_GROUP_MODIFY_ACTIVITY);
	}

	/**
	 * Saves text from the views that match the current mode: the editable fields for the owner,
	 * the read-only labels otherwise. A restored screen therefore gets back what was on display,
	 * edits included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (GROUP_MODIFY_MODE == MY_GROUP_MODIFY) {
			outState.putString(SAVE_GROUP_NAME, etGroupModifyName.getText().toString());
			outState.putString(SAVE_STATUS_NAME, etGroupModifyStatus.getText().toString());
		}else {
			outState.putString(SAVE_GROUP_NAME, tvGroupModifyName.getText().toString());
			outState.putString(SAVE_STATUS_NAME, tvGroupModifyStatus.getText().toString());
		}
		outState.putString(EXTRA_GROUP_ID, GROUP_ID);
		outState.putInt(EXTRA_GROUP_PERMISSION, GROUP_MODIFY_MODE);
		outState.putBoolean(SAVE_LOAD_GORUP, isLoadGroup);

		outState.putInt(SAVE_IS_BLOCK, isBlock);
		outState.putInt(SAVE_IS_ALERT_BLOCK, isAlertBlock);

		outState.putString(SAVE_PHOTO_TEMP, saveCurStr);
		outState.putBoolean(SAVE_PHOTO_IS_EDIT, isImgEdit);
		outState.putBoolean(SAVE_PHOTO_IS_DEL, isDelPicture);
	}

	/**
	 * Mirrors `onSaveInstanceState` key for key. A key that is absent yields the Bundle default,
	 * for example 0 for the toggles instead of 2.
	 */
	private void loadSaveInstanceState(Bundle savedInstance) {
		groupName = savedInstance.getString(SAVE_GROUP_NAME);
		groupStateName = savedInstance.getString(SAVE_STATUS_NAME);
		GROUP_ID = savedInstance.getString(EXTRA_GROUP_ID);
		GROUP_MODIFY_MODE = savedInstance.getInt(EXTRA_GROUP_PERMISSION);
		isLoadGroup = savedInstance.getBoolean(SAVE_LOAD_GORUP);

		isBlock = savedInstance.getInt(SAVE_IS_BLOCK);
		isAlertBlock = savedInstance.getInt(SAVE_IS_ALERT_BLOCK);
		saveCurStr = savedInstance.getString(SAVE_PHOTO_TEMP);
		isImgEdit = savedInstance.getBoolean(SAVE_PHOTO_IS_EDIT);
		isDelPicture = savedInstance.getBoolean(SAVE_PHOTO_IS_DEL);

	}
	
	/**
	 * Re-reads the group on every resume. Coming back from the member or master-change screens
	 * therefore refreshes the member count and the owner/member mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// set Mode
		setGroupInfoData(relationMap.getGRelationInfo(GROUP_ID));
		setAppLanguage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Used by the missing-group dialog: OK and cancel both close the screen, because nothing can
	 * be shown without a group.
	 */
	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object context) {
			finish();
		}
		@Override
		public void onCancel(Object context) {
			finish();
		}
	};

	/**
	 * With a null group it only shows the missing-group dialog. Otherwise, on the first load it
	 * copies the stored toggles and text into the views, then works out the mode, chooses the
	 * photo source, shows the member count, applies `setLayout` and marks the group loaded.
	 */
	private void setGroupInfoData(final GRelationInfo groupInfo) {
		if (groupInfo == null) {
			LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.exception_group_not_exist),
					getString(R.string.cm_ok_btn), null, true, onDefaultDialogListener, null);
		} else {
			if (!isLoadGroup) {
				isAlertBlock = groupInfo.getIsAlarmOff();
				isBlock = groupInfo.getIsBlock();
				// Both the edit fields and the read-only labels get the name and status, because
				// `setLayout` decides later which pair is visible. The updates are posted, so they
				// run after this method returns.
				etGroupModifyName.post(new Runnable() {
					@Override
					public void run() {
						etGroupModifyName.setText(groupInfo.getSaveName());
						LayoutUtil.setTitleName(GroupModifyActivity.this,R.id.tv_cm_title_bar_title, groupInfo.getSaveName());
					}
				});
				tvGroupModifyName.post(new Runnable() {
					@Override
					public void run() {
						tvGroupModifyName.setText(groupInfo.getSaveName());
						LayoutUtil.setTitleName(GroupModifyActivity.this, R.id.tv_cm_title_bar_title, groupInfo.getSaveName());
					}
				});
				etGroupModifyStatus.post(new Runnable() {
					@Override
					public void run() {
						etGroupModifyStatus.setText(groupInfo.getStateMessage());
					}
				});
				tvGroupModifyStatus.post(new Runnable() {
					@Override
					public void run() {
						tvGroupModifyStatus.setText(groupInfo.getStateMessage());
					}
				});
				tbGroupModifyBlock.post(new Runnable() {
					@Override
					public void run() {
						// The listener is detached around `setChecked`. Otherwise setting the
						// stored value would fire `onBlock` and send a block request the user
						// never made.
						tbGroupModifyBlock.setOnCheckedChangeListener(null);
						tbGroupModifyBlock.setChecked(groupInfo.getIsBlock() != 2);
						tbGroupModifyBlock.setOnCheckedChangeListener(onBlock);
					}
				});
				
				tbGroupModifyAlert.post(new Runnable() {
					@Override
					public void run() {
						tbGroupModifyAlert.setOnCheckedChangeListener(null);
						// The alert toggle is checked when alarm-off is 2 (off), so a checked
						// toggle means alerts are on. This is the reverse of the block toggle.
						tbGroupModifyAlert.setChecked(groupInfo.getIsAlarmOff() == 2);
						tbGroupModifyAlert.setOnCheckedChangeListener(onAlert);
					}
				});
					
			}

			// The stored user id defaults to "", so a group whose master id is not the current
			// user, or any group when no id is stored, gets `FRIEND_GROUP_MODIFY`.
			if (groupInfo != null) {
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				if (groupInfo.getMasterId().equals(spf.getString("USER_ID_TELINK2", "")))
					GROUP_MODIFY_MODE = MY_GROUP_MODIFY;
				else
					GROUP_MODIFY_MODE = FRIEND_GROUP_MODIFY;
			}

			// A pending local photo takes priority over the server image. Otherwise the image is
			// downloaded only when the checksum is neither empty nor "0".
			if (!saveCurStr.equals("") && isImgEdit) {
				basePhoto();
			} else if (!TextUtils.isEmpty(groupInfo.getImgCheckSum()) && !"0".equals(groupInfo.getImgCheckSum())) {
				// The image is loaded into the photo view and cached under the "friend" disk-cache
				// folder, keyed by the group id.
				String downloadUrl = ImageUtil.getDownLoadURL(this, "2", GROUP_ID, "1");
				String path = FileIOUtil.getDefaultDiskCachePath(GroupModifyActivity.this, "friend");
				userThumbLoader.addLoadData(downloadUrl, 0, GROUP_ID, ivGroupModifyPic, path, null, null);
			}

			tvGroupModifyShowMemberCount.post(new Runnable() {
				@Override
				public void run() {
					tvGroupModifyShowMemberCount.setText(String.valueOf(groupInfo.getGroupUserCount()));
				}
			});
			
			setLayout();
			
			// Set last, so this whole first-load block runs once per screen instance, or not at
			// all after a restore that already loaded it.
			isLoadGroup = true;
			
		}
	}

	/**
	 * Decodes the temporary photo at a 150 by 150 target size. It falls back to the default
	 * picture when no path is set.
	 */
	private void basePhoto() {

		if (!TextUtils.isEmpty(saveCurStr)) {
			ivGroupModifyPic.setImageBitmap(ImageUtil.getFileToBitmap(saveCurStr, 150, 150));
		} else {
			ivGroupModifyPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
	}

	/**
	 * The three choices map to camera, album and delete in `onSelectListener`.
	 */
	private void showSelectPhotoDialog() {
		DialogThreeSelected dtsDialog = new DialogThreeSelected(this, null, onSelectListener, R.drawable.cm_ico_edit_camera,
				R.drawable.cm_ico_edit_gallery, R.drawable.cm_ico_edit_delete, getString(R.string.cm_camera), getString(R.string.cm_album),
				getString(R.string.cm_delete_btn));
		dtsDialog.show();
	}

	/**
	 * Always returns the same file path, named "temp", and creates its parent folders if they are
	 * missing. Camera, gallery and crop therefore all read and write that one file, and each new
	 * pick replaces the last.
	 */
	private String getPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(this, "group/temp");
		File dir = new File(path + "temp");
		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Runs only after the user confirms the delete dialog. It sends request 1345 with the session
	 * id and group id, and case 1345 of `packetResultHandler` handles the reply.
	 */
	private DialogDefault.OnDefaultDialogListener onGroupDeletedialListner = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object context) {
			DialogProgress dp = new DialogProgress(GroupModifyActivity.this);
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String sendData = TalkNewMakePacket.make1345(sessionId, GROUP_ID);
			HttpSendTask http1025 = new HttpSendTask(dp, packetResultHandler, 1345, false, "POST",
					GroupModifyActivity.this, 2, playotoSql);
			http1025.executeTask("http://api1.message-server.example:9080/message", "1345", "1345", sendData, sessionId);
		}

		@Override
		public void onCancel(Object context) {

		}
	};

	/**
	 * Flips `isBlock` between 2 and 1 on every change and sends the new value with request 1360.
	 * The `isChecked` argument is not read. For example, `isBlock` 2 becomes 1 and "1" is sent.
	 */
	private CompoundButton.OnCheckedChangeListener onBlock = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isBlock = (isBlock == 2 ? 1 : 2);
			DialogProgress dp = new DialogProgress(GroupModifyActivity.this);
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String sendData = TalkNewMakePacket.make1360(sessionId, GROUP_ID, "" + isBlock);
			HttpSendTask http1360 = new HttpSendTask(dp, packetResultHandler, 1360, false, "POST",
					GroupModifyActivity.this, 2, playotoSql);
			http1360.executeTask("http://api1.message-server.example:9080/message", "1360", "1360", sendData, sessionId);
		}
	};

	/**
	 * Same flip as `onBlock`, for `isAlertBlock`, sent with request 1335. The extra "1" argument
	 * is passed as is; case 1335 writes the value locally once the server replies with code 1.
	 */
	private CompoundButton.OnCheckedChangeListener onAlert = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isAlertBlock = (isAlertBlock == 2 ? 1 : 2);
			DialogProgress dp = new DialogProgress(GroupModifyActivity.this);
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String sendData = TalkNewMakePacket.make1335(sessionId, GROUP_ID, "1", "" + isAlertBlock);
			HttpSendTask http1335 = new HttpSendTask(dp, packetResultHandler, 1335, false, "POST",
					GroupModifyActivity.this, 2, playotoSql);
			http1335.executeTask("http://api1.message-server.example:9080/message", "1335", "1335", sendData, sessionId);
		}
	};

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The delete choice only changes local state: it shows the default picture and sets
	 * `isDelPicture`. Nothing is sent until the apply button is pressed.
	 */
	private DialogThreeSelected.OnThreeSelected onSelectListener = new DialogThreeSelected.OnThreeSelected() {

		@Override
		public void onSelect1(Object context, int code) {
			takePhoto();
		}

		@Override
		public void onSelect2(Object context, int code) {
			albumPhoto();
		}

		@Override
		public void onSelect3(Object context, int code) {
			isImgEdit = false;
			isDelPicture = true;
			groupThumbPath = null;
			ivGroupModifyPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}

	};

	/**
	 * The camera writes straight into the temporary file that `curImgURI` points to.
	 * `onActivityResult` then turns that file into a media URI for cropping.
	 */
	private void takePhoto() {
		saveCurStr = getPhotoPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		curImgURI = Uri.fromFile(new File(getPhotoPath()));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RESULT_CAPTURE_IMAGE);
	}

	/**
	 * The picked image is not copied here. `onActivityResult` takes its URI from the result, and
	 * the crop writes its output to `curImgURI`.
	 */
	private void albumPhoto() {
		saveCurStr = getPhotoPath();
		curImgURI = Uri.fromFile(new File(getPhotoPath()));
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image"); // 갤러리 모두 포함
		startActivityForResult(intent, ACTIVITY_RESULT_GET_IMAGE);
	}

	/**
	 * Chain: a capture or pick leads to a crop request, and the crop result marks the photo
	 * edited. A cancel clears `isImgEdit`; any other result code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isTrue = false;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_CAPTURE_IMAGE:
				break;

			case ACTIVITY_RESULT_GET_IMAGE:
				// A gallery result supplies its own image URI, so `isTrue` skips the file decoding
				// and media insert below.
				mImageCaptureUri = data.getData();
				isTrue = true;
				break;
			case ACTIVITY_RESULT_CROP:

				// Crop output has already been written to the temporary file, so `basePhoto` can
				// show it right away. The early return skips the crop step below.
				if (curImgURI == null)
					curImgURI = Uri.fromFile(new File(getPhotoPath()));
				isDelPicture = false;
				isImgEdit = true;
				basePhoto();

				// 앱이 실행중일때 사진촬영의 실행자가 우리프로그램임을 알려준다.
				SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
				if (!spf.getString("LOCK_PASSWORD", "").equals(""))
					spf.edit().putBoolean("IS_BACKGROUND", false).commit();
				return;
			default:
				return;
			}

			try {

				// Runs only after a camera capture. The file is decoded once and the bitmap
				// recycled at once, so its result is not used. Then, when external storage is
				// mounted, the file is inserted into the media store so the crop activity gets a
				// content URI; otherwise the file URI is used as is.
				if (!isTrue) {
					if (curImgURI == null)
						curImgURI = Uri.fromFile(new File(getPhotoPath()));

					Bitmap b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), packetResultHandler);
					if (b != null) {
						b.recycle();
					}
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File f = new File(curImgURI.getPath());
						String insertedUri = android.provider.MediaStore.Images.Media.insertImage(this
								.getContentResolver(), f.getAbsolutePath(), null, null);
						mImageCaptureUri = (insertedUri != null) ? Uri.parse(insertedUri) : curImgURI;
					} else {
						mImageCaptureUri = curImgURI;
					}
				}

				// 이미지 미디어의 uri를 인자로 끼워넣어서 intent를 통해 crop-activity를 수행
				Intent intent = new Intent("com.android.camera.action.CROP");
				// Asks the crop activity for a 1:1 aspect, written back over the same temporary
				// file through "output". Any failure here is only logged, and then no crop result
				// ever arrives.
				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("output", curImgURI);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				startActivityForResult(intent, ACTIVITY_RESULT_CROP);
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
		} else if (resultCode == RESULT_CANCELED) {
			isImgEdit = false;
		}
	}

	
	/**
	 * Used for reply codes below -500 on delete. -509 and -510 get their matching messages; any
	 * other code shows the dialog with an empty message.
	 */
	private void processError(long result) {
		String errorMessage = "";
		if (result == -509) {
			errorMessage = getString(R.string.exception_group_not_exist);
		} else if (result == -510) {
			errorMessage = getString(R.string.exception_add_friend_fail);
		}

		LayoutUtil.showDefaultDialog(GroupModifyActivity.this, errorMessage, getString(R.string.cm_ok_btn), null, false, null,
				null);
	}
	
	
	/**
	 * Only success and failure are handled. Success posts `UPLOAD_END` after 500 ms and failure
	 * shows the return code in a toast.
	 */
	TalkFileUploadTask.UploadListener resultListener = new TalkFileUploadTask.UploadListener() {

		@Override
		public void onUpLoadStart(Object contextData, String mainKey, long thumbnail, long body) {
		}

		@Override
		public void onUpLoadProgress(Object contextData, String mainKey, long ret) {
		}

		@Override
		public void onResultFileUpLoad(Object contextData, String mainKey, TalkFileUploadParse parse) {
			packetResultHandler.sendEmptyMessageDelayed(UPLOAD_END, 500);
		}

		@Override
		public void onResultFileUpLoadFail(Object contextData, String mainKey, String packetNum, long retCode) {
			Toast.makeText(GroupModifyActivity.this, "RetCode : " + retCode, Toast.LENGTH_SHORT).show();
		}
		
	};


	/**
	 * Every case except `UPLOAD_END` expects `msg.obj` to be a Bundle with "MSG_BODY_DATA". A
	 * missing body or a failed parse shows the check-network dialog, and reply code 1 means
	 * success. Codes -503 and -502 call `TalkService.startUserKill` instead of showing an error.
	 */
	private Handler packetResultHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			String body;
			TalkNewParseBase parse;
			switch (msg.what) {

			case 1345:
				b = ((Bundle) msg.obj);
				if (b.containsKey("MSG_BODY_DATA")) {
					body = b.getString("MSG_BODY_DATA");
					parse = new TalkNewParseBase();

					// After a delete succeeds, the group is removed locally and the screen closes
					// with `RESULT_OK`. Errors are split three ways: -503/-502 to `startUserKill`,
					// below -500 to `processError`, and the rest to `processErrorRet`.
					if (parse.parse(body)) {
						if (parse.retCode == 1) {
							if (playotoSql != null) {
								playotoSql.gRelationInfoDelete(true, GROUP_ID, 1);
							}
							setResult(Activity.RESULT_OK, new Intent());
							finish();
						} else {
							if (parse.retCode == -503 || parse.retCode == -502) {
								TalkService.startUserKill(GroupModifyActivity.this);
							} else if (parse.retCode < -500)
								processError(parse.retCode);
							else
								processErrorRet(parse.retCode, 1345);
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
								true, null, null);
					}

				} else {
					LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
							true, null, null);
				}
				break;
			case 1370:
				b = ((Bundle) msg.obj);
				if (b.containsKey("MSG_BODY_DATA")) {
					body = b.getString("MSG_BODY_DATA");
					parse = new TalkNewParseBase();

					if (parse.parse(body)) {
						if (parse.retCode == 1) {
							// An `arg1` of 1 is passed as the delete flag of `updateGroup`. The
							// saved name and status come from the edit fields, which is what the
							// owner submitted.
							boolean isDel = false;
							if (msg.arg1 == 1)
								isDel = true;
							GRelationInfo gInfo = null;
							if (playotoSql != null) {
								playotoSql.getExecuteGRelation().updateGroup(isDel, false, GroupModifyActivity.this, GROUP_ID, etGroupModifyName.getText().toString(),
										etGroupModifyStatus.getText().toString());
								gInfo = playotoSql.getExecuteGRelation().searchGRelationInfo(GROUP_ID);
							}
							Intent intent = new Intent();
							if (gInfo != null)
								intent.putExtra("RESULT_GRELATION", gInfo);
							// The refreshed record is attached only when the local search finds
							// it.
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							if (parse.retCode == -503 || parse.retCode == -502)
								TalkService.startUserKill(GroupModifyActivity.this);
							else
								processErrorRet(parse.retCode, 1370);
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
								true, null, null);
					}

				} else {
					LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
							true, null, null);
				}
				break;

			case 1360:
				b = ((Bundle) msg.obj);
				if (b.containsKey("MSG_BODY_DATA")) {
					body = b.getString("MSG_BODY_DATA");
					parse = new TalkNewParseBase();

					if (parse.parse(body)) {
						if (parse.retCode == 1) {
							if (playotoSql != null) {
								// Only a confirmed reply writes `isBlock` locally. On failure the
								// field and toggle keep the flipped value that was already sent.
								playotoSql.updateIsBlock(true, GROUP_ID, 1, isBlock);
							}
						} else {
							if (parse.retCode == -503 || parse.retCode == -502)
								TalkService.startUserKill(GroupModifyActivity.this);
							else {
								// -509 gets its own group-missing dialog here instead of going
								// through `processErrorRet`.
								if (parse.retCode == -509) {
									DialogDefault dd = new DialogDefault(GroupModifyActivity.this);
									dd.setText(getString(R.string.exception_group_not_exist), getString(R.string.cm_ok_btn));
									dd.show();
								} else
									processErrorRet(parse.retCode, 1360);
							}
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
								true, null, null);
					}

				} else {
					LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
							true, null, null);
				}
				break;

			// Any exception in this branch is caught and dropped, so a malformed message shows
			// nothing.
			case 1335:
				try {
					b = ((Bundle) msg.obj);
					if (b.containsKey("MSG_BODY_DATA")) {
						body = b.getString("MSG_BODY_DATA");
						parse = new TalkNewParseBase();

						if (parse.parse(body)) {
							if (parse.retCode == 1) {
								if (playotoSql != null) {
									playotoSql.updateIsAlertOff(true, GROUP_ID, 1, isAlertBlock);
								}
							} else {
								if (parse.retCode == -503 || parse.retCode == -502)
									TalkService.startUserKill(GroupModifyActivity.this);
								else {
									LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
											getString(R.string.cm_ok_btn), null, true, null, null);
								}
							}
						} else {
							LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
									true, null, null);
						}

					} else {
						LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
								true, null, null);
					}
				} catch (Exception e) {
				}
				break;
			// Runs 500 ms after a successful upload. Like case 1370, it saves the edited name and
			// status, this time with the second `updateGroup` flag set to true, then returns the
			// refreshed group and finishes.
			case UPLOAD_END:
				GRelationInfo gInfo = null;
				if (playotoSql != null) {
					playotoSql.getExecuteGRelation().updateGroup(false, true, GroupModifyActivity.this, GROUP_ID, etGroupModifyName.getText().toString(),
							etGroupModifyStatus.getText().toString());
					gInfo = playotoSql.getExecuteGRelation().searchGRelationInfo(GROUP_ID);
				}
				Intent intent = new Intent();
				if (gInfo != null)
					intent.putExtra("RESULT_GRELATION", gInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;

			}
		};
	};

	/**
	 * The photo view is registered here only for owners, in `setLayout`. The other views are
	 * registered in `initLayout`.
	 */
	private View.OnClickListener activityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.iv_modify_group_photo:
				showSelectPhotoDialog();
				break;
				
			case R.id.rl_modify_group_show_member:
				GroupModifyMemberActivity.startGroupMemberActivity(GroupModifyActivity.this, GROUP_ID);
				break;
			case R.id.rl_modify_group_change_master:
				GroupModifyChangeMaster.startGroupChangeMasterActivity(GroupModifyActivity.this, GROUP_ID, false);
				break;
			case R.id.btn_modify_group_delete:
				LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.group_profile_edit_p_confirm_msg),
						getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, onGroupDeletedialListner,
						null);
				break;

			case R.id.btn_common_bottom_left:
				finish();
				break;
				
			case R.id.btn_common_bottom_right:

				// In member mode the apply button just closes the screen, since the name and
				// status are read-only labels there.
				if (GROUP_MODIFY_MODE == FRIEND_GROUP_MODIFY) {
					finish();
					return;
				}

				String gName = etGroupModifyName.getText().toString();
				String state = etGroupModifyStatus.getText().toString();

				// An empty name is rejected before anything is sent; the status may be empty.
				if (gName.length() == 0) {
					LayoutUtil.showDefaultDialog(GroupModifyActivity.this, getString(R.string.group_make_group_name_msg),
							getString(R.string.cm_ok_btn), null, true, null, null);
					return;
				}

				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				DialogProgress dp = new DialogProgress(GroupModifyActivity.this);

				// With a new photo, the name, status, photo and thumbnail go out together in one
				// upload. Otherwise a plain HTTP edit request carries an image-delete value: "1"
				// if the photo was removed, else "2".
				if (isImgEdit) {
					try {

						// The thumbnail is written next to the photo, with "_thumb" appended, at a
						// 200 by 200 target. Its file length is read right after for the packet
						// header.
						groupThumbPath = saveCurStr + "_thumb";

						ImageUtil.getIamgeThumbNail(saveCurStr, groupThumbPath, packetResultHandler, GroupModifyActivity.this, 200, 200);

						File photoFile = new File(saveCurStr);
						File thumbFile = new File(groupThumbPath);

						// A random UUID has 36 characters; dropping its four hyphens leaves 32 hex
						// digits, and the first 24 become the key passed to both the packet and
						// the upload task.
						String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);

						byte[] data = TalkNewMakeFilePacket.makeTcp1370(spf, ariaKey, spf.getString("SESSION_ID", ""), GROUP_ID, gName, state,
								String.valueOf(photoFile.length()), String.valueOf(thumbFile.length()), 0);

						// Exceptions while building or starting the upload are dropped, so the
						// progress dialog and screen then stay without any reply.
						TalkFileUploadTask file1370 = new TalkFileUploadTask(dp, ariaKey, "1370",
								1371, data, photoFile, thumbFile, null, 0, null, resultListener,
								GroupModifyActivity.this);
						file1370.executeTask();
					} catch (Exception e) {
					}
				} else {

					String imgDel = "2";
					if (isDelPicture)
						imgDel = "1";

					String sessionId = spf.getString("SESSION_ID", "");
					String sendData = TalkNewMakePacket.make1370(sessionId, GROUP_ID, gName, state, imgDel);
					HttpSendTask http1370 = new HttpSendTask(dp, packetResultHandler, 1370, false,
							"POST", GroupModifyActivity.this, 2, playotoSql);
					http1370.executeTask("http://api1.message-server.example:9080/message", "1370", imgDel, sendData, sessionId);

				}

				break;
			}
		}
	};


	/**
	 * Only finds views and registers listeners; text, visibility and the photo click are left to
	 * `setLayout`. The toggles are set before their listeners are attached so the initial state
	 * sends no request.
	 */
	private void initLayout() {
		
		ivGroupModifyPic = (ILImageView)findViewById(R.id.iv_modify_group_photo);
		etGroupModifyName = (com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText)findViewById(R.id.et_modify_group_name);
		tvGroupModifyNameLen = (TextView)findViewById(R.id.tv_modify_group_name_length);
		tvGroupModifyName = (TextView)findViewById(R.id.tv_modify_group_name);
		etGroupModifyStatus = (com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText)findViewById(R.id.et_modify_group_message);
		tvGroupModifyStatusLen = (TextView)findViewById(R.id.tv_create_group_message_length);
		tvGroupModifyStatus = (TextView)findViewById(R.id.tv_modify_group_message);
		rlGroupModifyShowMember = (RelativeLayout)findViewById(R.id.rl_modify_group_show_member);
		tvGroupModifyShowMemberCount = (TextView)findViewById(R.id.tv_modify_group_show_count);
		rlGroupModifyChangeMaster = (RelativeLayout)findViewById(R.id.rl_modify_group_change_master);
		tbGroupModifyBlock = (ToggleButton)findViewById(R.id.tb_modify_group_block);
		// Block starts checked only when `isBlock` is 1. Alert starts checked for any value other
		// than 1, including the default 2.
		tbGroupModifyBlock.setChecked(isBlock==1);
		tbGroupModifyAlert = (ToggleButton)findViewById(R.id.tb_modify_group_alert);
		tbGroupModifyAlert.setChecked(isAlertBlock!=1);
		llGroupModifyDelete = (LinearLayout)findViewById(R.id.ll_modify_group_delete);
		btnGroupModifyDelete = (Button)findViewById(R.id.btn_modify_group_delete);
		btnBottomLeft = (Button)findViewById(R.id.btn_common_bottom_left);
		btnBottomRight = (Button)findViewById(R.id.btn_common_bottom_right);
		rlGroupModifyBlock = (LinearLayout)findViewById(R.id.rl_modify_group_block);
		tvModifyGroupEdit = (TextView)findViewById(R.id.tv_modify_group_edit);

		tbGroupModifyBlock.setOnCheckedChangeListener(onBlock);
		tbGroupModifyAlert.setOnCheckedChangeListener(onAlert);

		btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
		btnBottomRight.setText(getString(R.string.cm_apply_btn));

		rlGroupModifyShowMember.setOnClickListener(activityClickListener);
		rlGroupModifyChangeMaster.setOnClickListener(activityClickListener);
		btnBottomLeft.setOnClickListener(activityClickListener);
		btnBottomRight.setOnClickListener(activityClickListener);
		btnGroupModifyDelete.setOnClickListener(activityClickListener);
		
	}



	/**
	 * Member mode shows read-only labels, hides master change, delete, the edit hint and length
	 * counters, and makes the photo unclickable. Owner mode shows the edit fields with counters
	 * and the owner controls. Both modes keep the block row visible.
	 */
	private void setLayout() {
		
		if ( GROUP_MODIFY_MODE == FRIEND_GROUP_MODIFY ) {
			ivGroupModifyPic.setOnClickListener(null);
			if (!TextUtils.isEmpty(groupName)) {
				tvGroupModifyName.setText(groupName);
			}
			if (!TextUtils.isEmpty(groupStateName)) {
				tvGroupModifyStatus.setText(groupStateName);
			}
			tvGroupModifyName.setVisibility(View.VISIBLE);
			tvGroupModifyStatus.setVisibility(View.VISIBLE);
			etGroupModifyName.setVisibility(View.GONE);
			etGroupModifyStatus.setVisibility(View.GONE);
			
			rlGroupModifyChangeMaster.setVisibility(View.GONE);
			llGroupModifyDelete.setVisibility(View.GONE);
			rlGroupModifyBlock.setVisibility(View.VISIBLE);
			tvModifyGroupEdit.setVisibility(View.GONE);
			tvGroupModifyNameLen.setVisibility(View.GONE);
			tvGroupModifyStatusLen.setVisibility(View.GONE);

		} else {

			if (!TextUtils.isEmpty(groupName)) {
				etGroupModifyName.setText(groupName);
			}
			if (!TextUtils.isEmpty(groupStateName)) {
				etGroupModifyStatus.setText(groupStateName);
			}
			
			// The counters show the current length against limits of 20 for the name and 60 for
			// the status, separated by "/".
			etGroupModifyName.setDrawTextView(tvGroupModifyNameLen, 20, "/",
					getResources().getColor(R.color.common_blue));
			etGroupModifyStatus.setDrawTextView(tvGroupModifyStatusLen, 60, "/",
					getResources().getColor(R.color.common_blue));

			ivGroupModifyPic.setOnClickListener(activityClickListener);

			tvGroupModifyName.setVisibility(View.GONE);
			tvGroupModifyStatus.setVisibility(View.GONE);

			etGroupModifyName.setVisibility(View.VISIBLE);
			etGroupModifyStatus.setVisibility(View.VISIBLE);
			
			rlGroupModifyChangeMaster.setVisibility(View.VISIBLE);
			llGroupModifyDelete.setVisibility(View.VISIBLE);
			rlGroupModifyBlock.setVisibility(View.VISIBLE);
			tvModifyGroupEdit.setVisibility(View.VISIBLE);
		}
	}

}
