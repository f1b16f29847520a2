/*
 * Shows the signed-in user's own profile for editing, along with account-link rows and credit and
 * 050-number rows, all read from the "TALK" shared preferences. Name and message edits, a deleted
 * photo, or a cropped new photo are compared against the stored values to enable the commit and
 * cancel buttons. Commit sends the change in one of two ways: an HTTP 1100 request when there is
 * no new photo, or a file upload when there is one. On success, saveState writes the new values to
 * preferences, relation info and the database, clears cached images, and finishes. In onResume the
 * screen binds to the talk service, whose pin update callback refreshes the credit rows.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity.BindListener;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput.OnInputResultListener;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected.OnThreeSelected;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AddSearchId;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AddSubEmail;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.ChangePhoneNumber;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.global.GlobalUpdate.PinUpdateListener;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask.UploadListener;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText.OnTextWatcherListener;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Pending edits live in fields, not in preferences, until saveState runs. These are isDelPicture,
 * sendPhotoPath, sendThumbPath, strName and strMessage.
 */
public class MyInfoMainActivity extends BaseFragmentActivity {

	/**
	 * These limits are passed to setDrawTextView, which links each field to the counter view
	 * beside it.
	 */
	public static final int MAX_NAME_LENGTH = 16;
	public static final int MAX_MESSAGE_LENGTH = 60;

	public static final int MAX_PHOTO_COUNT = 32;

	public final int ACTIVITY_RESULT_DATA_UPDATE = 10003;

	public final int ACTIVITY_RESULT_SIGN_UP = 10002;

	/**
	 * This is the what-value posted to mHandler after a file upload succeeds; it is handled by
	 * calling saveState.
	 */
	public final int UPLOAD_END = 110222;

	/**
	 * Holds the path of the cropped image waiting to be uploaded. Only the crop result sets it. A
	 * non-empty value means a new photo is pending, which checkCommitButton, updateProfileUI and
	 * changeMyInfo all test.
	 */
	private String sendPhotoPath = null;
	/**
	 * This path is filled in changeMyInfo when a thumbnail is made. saveState stores it as
	 * MY_THUMB_ whenever it is non-null.
	 */
	private String sendThumbPath = null;

	/**
	 * Camera and gallery results both lead to a crop request. Only the crop result turns the image
	 * into a pending photo.
	 */
	private final int ACTIVITY_RESULT_TAKE_PHOTO = 5000;
	private final int ACTIVITY_RESULT_TAKE_GALLERY = 5001;
	private final int ACTIVITY_RESULT_CROP = 5002;

	/* 갤러리나 카메라 사용시에 들어오는 템프 패스 */
	private Uri mImageCaptureUri;
	/**
	 * URI of the temp file that the camera writes to and the crop writes its output to.
	 * onActivityResult creates a fresh one if it is null.
	 */
	private Uri curImgURI;

	/**
	 * Created with the activity; setPins(false) posts its view updates through this handler's
	 * queue.
	 */
	private Handler handler = new Handler();

	/**
	 * Set by the delete option. It makes commit send imgDel "1" and makes saveState clear the
	 * stored photo. A crop result and saveState both reset it.
	 */
	private boolean isDelPicture = false;

	/**
	 * Hold the texts restored from a saved instance state by loadSaveInstanceState.
	 */
	private String strName = null;
	private String strMessage = null;

	/* LayoutMyProfile 변수들 */
	private ILImageView ivPic;
	private ImageView ivPicDef;

	private Button btnCommit;
	private Button btnCancel;

	private DrawLengthEditText etName;
	private TextView tvNameLength;

	private DrawLengthEditText etMessage;
	private TextView tvMessageLength;

	/**
	 * Both edit fields share this watcher, so every change to either one re-evaluates the commit
	 * and cancel buttons.
	 */
	private OnTextWatcherListener inputNameWatcherListener = new OnTextWatcherListener() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkCommitButton();
		}

	};

	private OnClickListener onProfileClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_my_profile_base_photo:
					// The dialog's three choices map in order to onSelect1 (camera), onSelect2
					// (album) and onSelect3 (delete) of onSelectListener.
					DialogThreeSelected dtsDialog = new DialogThreeSelected(MyInfoMainActivity.this, null,
							onSelectListener, R.drawable.cm_ico_edit_camera, R.drawable.cm_ico_edit_gallery,
							R.drawable.cm_ico_edit_delete, getString(R.string.cm_camera),
							getString(R.string.cm_album), getString(R.string.cm_delete_btn));

					dtsDialog.show();
					break;
				case R.id.btn_my_info_cancel:
					finish();
					break;
				case R.id.btn_my_info_commit:
					changeMyInfo();
					break;
				case R.id.btn_my_info_sign_out:
					startActivity(new Intent(MyInfoMainActivity.this, MembershipWithrawal.class));
					break;
			}
		}
	};

	private OnThreeSelected onSelectListener = new OnThreeSelected() {

		@Override
		public void onSelect1(Object key, int ikey) {
			takePhoto();
		}

		@Override
		public void onSelect2(Object key, int ikey) {
			takeAlbum();
		}

		@Override
		public void onSelect3(Object key, int ikey) {

			// Deleting only marks the change locally; the server is contacted on commit. Clearing
			// sendPhotoPath makes changeMyInfo take the HTTP branch with imgDel "1" instead of
			// uploading.
			isDelPicture = true;
			sendPhotoPath = null;

			ivPic.setVisibility(View.GONE);
			ivPicDef.setVisibility(View.VISIBLE);

			checkCommitButton();
		}

	};

	private OnClickListener onTitleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_cm_title_bar_left:
					finish();
					break;
			}
		}

	};

	private UploadListener resultListener = new UploadListener() {
		@Override
		public void onResultFileUpLoadFail(Object key, String fileId, String packetNum, long retCode) {
			// A failed upload only shows the return code; the pending edits stay, so the user can
			// commit again.
			Toast.makeText(MyInfoMainActivity.this, "RetCode : " + retCode, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResultFileUpLoad(Object key, String packetNum, TalkFileUploadParse parser) {
			// On success, saveState is not called here; it runs 500 ms later when mHandler
			// receives UPLOAD_END.
			mHandler.sendEmptyMessageDelayed(UPLOAD_END, 500);
		}

		@Override
		public void onUpLoadStart(Object key, String fileId, long fullSize, long offset) {

		}

		@Override
		public void onUpLoadProgress(Object key, String fileId, long size) {

		}

	};

	/**
	 * The what-values match the request codes given to HttpSendTask (1075 and 1100), plus
	 * UPLOAD_END. For the two request codes, obj is expected to be a Bundle carrying
	 * "MSG_BODY_DATA".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle b = null;
			switch (msg.what) {
				case 1075:// 현재 비밀번호 확인 결과
					b = (Bundle) msg.obj;
					if (b != null && b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						parse.parse(bodyData);
						// A positive code opens ChangePassWordActivity with the password just
						// typed. Code -517 shows a toast and reopens the password dialog with the
						// same listener, so the user can retry in a loop. Any other code, or a
						// missing body, shows the network dialog.
						if (parse.retCode > 0) {
							Intent changePwIntent = new Intent(MyInfoMainActivity.this,
									ChangePassWordActivity.class);
							changePwIntent.putExtra("NOW_PASS_WORD", oldPwd);
							startActivity(changePwIntent);
						} else if (parse.retCode == -517) {
							Toast.makeText(MyInfoMainActivity.this,
									getString(R.string.membership_leave_p_password_wrong_msg),
									Toast.LENGTH_SHORT).show();
							DialogEditTextInput passWordEdit = new DialogEditTextInput(
									MyInfoMainActivity.this, pwResultListener,
									getString(R.string.change_password_p_password_input_msg), null, null,
									getString(R.string.password_entry_msg), 16);

							passWordEdit.setEditTextPassWordMode();
							passWordEdit.show();
						} else {
							LayoutUtil.showDefaultDialog(MyInfoMainActivity.this,
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}

					} else {
						LayoutUtil.showDefaultDialog(MyInfoMainActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
					break;
				case 1100:// 프로필 변경 결과
					b = (Bundle) msg.obj;
					if (b != null && b.containsKey("MSG_BODY_DATA")) {
						String bodyData = b.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();

						// Unlike case 1075, this case checks the parse result itself, and a false
						// result goes to the network dialog. A positive code calls saveState,
						// which finishes the screen; -503 or -502 calls TalkService.startUserKill.
						if (parse.parse(bodyData.trim())) {
							if (parse.retCode > 0) {
								// 성공시에만 입니다.
								saveState();
							} else if (parse.retCode == -503 || parse.retCode == -502) {
								TalkService.startUserKill(MyInfoMainActivity.this);
							} else {
								LayoutUtil.showDefaultDialog(MyInfoMainActivity.this,
										getString(R.string.cm_cmt_check_network),
										getString(R.string.cm_ok_btn), null, true, null, null);
							}
						} else {
							LayoutUtil.showDefaultDialog(MyInfoMainActivity.this,
									getString(R.string.cm_cmt_check_network),
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(MyInfoMainActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
					break;

				// The photo upload path ends here rather than in case 1100, because
				// TalkFileUploadTask reports through resultListener instead of this handler's
				// request codes.
				case UPLOAD_END:
					saveState();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires a window feature to be requested before setContentView. This lets
		// setTileBar install the custom title layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_profile_main_edit);

		// Restored values are only stored in fields here; updateProfileUI reads them in onResume,
		// after initLayout has found the views.
		if (savedInstanceState != null) {

			loadSaveInstanceState(savedInstanceState);

		}

		LayoutUtil.setTileBar(MyInfoMainActivity.this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.more_my_profile), onTitleClickListener);

		initLayout();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is set before bindTalkService so that onServiceConnected can register the
		// pin listener and start the pin update.
		setBindListener(bindListener);

		// Shows the pins cached in globalSql straight away; pinUpdateListener refreshes them once
		// the service finishes updating.
		setPins(true);

		updateAuthUI();
		updateProfileUI();
		bindTalkService();

		setAppLanguage();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unbinds only when a service reference exists. Every onResume binds again, so the pin
		// update restarts each time the screen returns.
		if (talkService != null) {
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("IS_DEL_PICTURE", isDelPicture);
		if (etName != null) {
			savedInstanceState.putString("STR_NAME", etName.getText().toString());
		}
		if (etMessage != null) {
			savedInstanceState.putString("STR_MESSAGE", etMessage.getText().toString());
		}
	}

	/**
	 * save state 변수들 로드
	 * 
	 * @param savedInstanceState
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {

		isDelPicture = savedInstanceState.getBoolean("IS_DEL_PICTURE");
		strName = savedInstanceState.getString("STR_NAME");
		strMessage = savedInstanceState.getString("STR_MESSAGE");
	}

	/**
	 * myProfile 내정보 수정창 업데이트
	 * 
	 */
	private void updateProfileUI() {

		SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);

		if (TextUtils.isEmpty(strName)) {
			etName.setText(spf.getString("MY_PROFILE_NAME", ""));
		} else {
			etName.setText(strName);
		}

		if (TextUtils.isEmpty(strMessage)) {
			etMessage.setText(spf.getString("MY_PROFILE_MESSAGE", ""));
		} else {
			etMessage.setText(strMessage);
		}

		etName.setText(spf.getString("MY_PROFILE_NAME", ""));
		etMessage.setText(spf.getString("MY_PROFILE_MESSAGE", ""));
		// Photo display priority: a pending deletion shows the default icon; otherwise a pending
		// cropped file is decoded at 150x150; otherwise the image loader is asked for the user's
		// stored picture.
		if (isDelPicture) {
			ivPic.setVisibility(View.GONE);
			ivPicDef.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(sendPhotoPath)) {

			ivPic.setVisibility(View.VISIBLE);
			ivPicDef.setVisibility(View.GONE);
			ivPic.setImageBitmap(ImageUtil.getFileToBitmap(sendPhotoPath, 150, 150));
		} else {

			/**
			 * 이미지 로더를 통해서 이미지를 가져오게 합니다.
			 */
			if (userThumbLoader != null) {

				// The URL is built from the stored user id. The photo view is swapped in only when
				// the loader returns a bitmap at once. Otherwise ivPic keeps its current
				// visibility, which is GONE after initLayoutMyProfile.
				String downloadUrl = ImageUtil.getDownLoadURL(this, "0",
						spf.getString("USER_ID_TELINK2", ""), "1");

				Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, spf.getString("USER_ID_TELINK2", ""),
						ivPic, null, null, null);

				if (bitmap != null) {

					ivPic.setVisibility(View.VISIBLE);
					ivPicDef.setVisibility(View.GONE);
				}
			}
		}

		// Recomputes the buttons against the texts and photo state just loaded.
		checkCommitButton();
	}

	/**
	 * 내 프로필 수정 레이아웃을 초기화합니다.
	 */
	private void initLayoutMyProfile() {

		ivPic = (ILImageView) findViewById(R.id.iv_my_profile_base_photo);
		ivPicDef = (ImageView) findViewById(R.id.iv_my_profile_base_photo_def);

		// The photo view starts hidden, so the default icon shows until updateProfileUI finds an
		// image.
		ivPic.setVisibility(View.GONE);

		etName = (DrawLengthEditText) findViewById(R.id.et_my_profile_name);
		etName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		tvNameLength = (TextView) findViewById(R.id.tv_my_profile_name_length);

		etMessage = (DrawLengthEditText) findViewById(R.id.et_my_profile_message);

		tvMessageLength = (TextView) findViewById(R.id.tv_my_profile_message_length);

		findViewById(R.id.rl_my_profile_base_photo).setOnClickListener(onProfileClickListener);
		etName.setDrawTextView(tvNameLength, MAX_NAME_LENGTH, "/", getResources().getColor(R.color.common_blue));
		etMessage.setDrawTextView(tvMessageLength, MAX_MESSAGE_LENGTH, "/",
				getResources().getColor(R.color.common_blue));
		findViewById(R.id.btn_my_info_sign_out).setOnClickListener(onProfileClickListener);

		// Click listeners for these two buttons are attached or detached by checkCommitButton, not
		// here.
		btnCancel = (Button) findViewById(R.id.btn_my_info_cancel);
		btnCommit = (Button) findViewById(R.id.btn_my_info_commit);

		etName.setOnTextWatcherListener(inputNameWatcherListener);
		etMessage.setOnTextWatcherListener(inputNameWatcherListener);
	}

	/**
	 * 이름과 메시지 또는 프로필 사진을 수정 했을경우 체크하는 메서드 입니다.
	 */
	private void checkCommitButton() {

		SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);

		String nickName = spf.getString("MY_PROFILE_NAME", "");
		String stateMessage = spf.getString("MY_PROFILE_MESSAGE", "");

		// Both buttons become active when anything differs from the stored profile. Example: with
		// a stored name "abc", typing "abcd" activates them. Deleting the "d" deactivates them
		// again, unless a photo deletion or a pending photo is also present.
		if (nickName.equals(etName.getText().toString()) && stateMessage.equals(etMessage.getText().toString())
				&& !isDelPicture && TextUtils.isEmpty(sendPhotoPath)) {

			ViewUtil.deactivateButtonBackGround(MyInfoMainActivity.this, btnCancel, null, null);
			ViewUtil.deactivateButtonBackGround(MyInfoMainActivity.this, btnCommit, null, null);
		} else {

			ViewUtil.activateButtonBackGround(MyInfoMainActivity.this, btnCancel, null, onProfileClickListener);
			ViewUtil.activateButtonBackGround(MyInfoMainActivity.this, btnCommit, null, onProfileClickListener);
		}
	}

	private void changeMyInfo() {
		// A name that is empty after trimming (for example "  ") blocks the commit with a toast,
		// and nothing is sent.
		if (TextUtils.isEmpty(etName.getText().toString().trim())) {

			Toast.makeText(MyInfoMainActivity.this, getString(R.string.profile_chang_p_nick_change), Toast.LENGTH_SHORT)
					.show();
		} else {

			SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
			DialogProgress dp = new DialogProgress(MyInfoMainActivity.this);
			// With no new photo, a single HTTP 1100 packet carries the name, message and imgDel
			// flag ("1" when deleting, "2" otherwise). The reply arrives in mHandler case 1100.
			if (TextUtils.isEmpty(sendPhotoPath)) {

				String imgDel = "2";
				if (isDelPicture) {
					imgDel = "1";
				}
				String sessionId = spf.getString("SESSION_ID", "");
				String data = TalkNewMakePacket.make1100(sessionId, etName.getText().toString(), etMessage.getText()
						.toString(), imgDel, null, null, null, null);

				HttpSendTask http1100 = new HttpSendTask(dp, mHandler, 1100, false, "POST",
						MyInfoMainActivity.this, 2, playotoSql);
				http1100.executeTask("http://api.example:9080/message", "1100", "1100", data, sessionId);
			} else {

				try {
					// With a new photo, a 200x200 thumbnail is written to the fixed path from
					// getPhotoPath. Both files are then uploaded, with their lengths placed in the
					// packet. The outcome reaches resultListener.
					sendThumbPath = getPhotoPath();
					ImageUtil.getIamgeThumbNail(sendPhotoPath, sendThumbPath, mHandler, MyInfoMainActivity.this, 200,
							200);
					File photoFile = new File(sendPhotoPath);
					File thumbFile = new File(sendThumbPath);
					// A UUID string without its dashes is 32 hex characters; the first 24 are kept
					// as the key, which is shared by the packet and the upload task.
					String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
					String sessionId = spf.getString("SESSION_ID", "");

					byte[] data = TalkNewMakeFilePacket
							.makeTcp1100(spf, ariaKey, sessionId, etName.getText().toString(), etMessage.getText()
									.toString(), null, null, null, null, String.valueOf(photoFile.length()),
									String.valueOf(thumbFile.length()), 0);
					TalkFileUploadTask file1100 = new TalkFileUploadTask(dp, ariaKey, "1100", 1101, data, photoFile,
							thumbFile, null, 0, null, resultListener, MyInfoMainActivity.this);
					file1100.executeTask();

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * 최종적으로 수정 버튼을 누르면 서버에 통신한뒤 결과가 넘어오면 오는 메서드 입니다.
	 * 
	 */
	private void saveState() {

		// Runs only after the server reports success, through either case 1100 or UPLOAD_END. It
		// copies the edited texts into the cached relation info and into preferences, then applies
		// the photo change.
		SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		Editor edit = spf.edit();

		FRelationInfo fMyInfo = relationMap.getFRelationInfo(spf.getString("USER_ID_TELINK2", ""));
		if (fMyInfo != null) {
			fMyInfo.setNickName(etName.getText().toString());
			fMyInfo.setUserName(etName.getText().toString());
			fMyInfo.setStateMessage(etMessage.getText().toString());
		}
		edit.putString("MY_PROFILE_NAME", etName.getText().toString());
		edit.putString("MY_PROFILE_MESSAGE", etMessage.getText().toString());

		// For a pending photo, the checksum is set to "99" and the full image is copied to
		// getPhotoPath. MY_PHOTO_ is updated only if that copy succeeds, and the cropped temp file
		// is deleted whether or not it did.
		if (sendPhotoPath != null) {

			if (fMyInfo != null) {
				fMyInfo.setImgCheckSum("99");
			}

			String myPicPath = getPhotoPath();

			if (FileIOUtil.copyFile(sendPhotoPath, myPicPath, mHandler, MyInfoMainActivity.this)) {

				edit.putString("MY_PHOTO_", myPicPath);
			}

			File f = new File(sendPhotoPath);
			if (f.exists()) {

				f.delete();
			}
		}

		String cacheDir = FileIOUtil.getDefaultDiskCachePath(MyInfoMainActivity.this, "friend");

		// Removes the images cached under the user id and under the user id plus "_ori" in the
		// "friend" cache directory, so the loaders fetch the new picture.
		if (sendThumbPath != null) {

			edit.putString("MY_THUMB_", sendThumbPath);

			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", ""));
			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", "") + "_ori");
			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", ""));
		}
		// A deletion empties the checksum and MY_PHOTO_ and removes the same cached images.
		if (isDelPicture) {
			if (fMyInfo != null) {
				fMyInfo.setImgCheckSum("");
			}

			edit.putString("MY_PHOTO_", "");

			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", ""));
			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", "") + "_ori");

			FileIOUtil.deleteFile(cacheDir, spf.getString("USER_ID_TELINK2", ""));
		}

		// commit writes the preferences synchronously, before the database update and finish.
		edit.commit();

		if (fMyInfo != null) {
			playotoSql.getExecuteFRelation().commitFRelationInfo(fMyInfo, true);
		}
		playotoSql.getExecuteGRelation().setGRelationInfoMap(relationMap);

		// Evicts the in-memory copies held under the same keys as the deleted cache files.
		userThumbLoader.popMemory(spf.getString("USER_ID_TELINK2", ""), false);
		bigImageLoader.popMemory(spf.getString("USER_ID_TELINK2", "") + "_ori", false);

		// Resets the pending state so the screen holds no unsaved change before it closes.
		isDelPicture = false;
		sendPhotoPath = "";
		checkCommitButton();
		finish();
	}

	/** 인증정보 변수들 */
	private TextView tvPhoneNumberReal = null;
	private TextView tvPhoneNumber = null;
	private ImageView ivPhoneNumber = null;
	private TextView tvSearchIdReal = null;
	private TextView tvSearchId = null;
	private ImageView ivSearchId = null;
	private TextView tvAuthIdReal = null;
	private TextView tvAuthId = null;
	private ImageView ivAuthId = null;
	private LinearLayout llchangePw = null;
	private TextView tvAuthEmailReal = null;
	private TextView tvAuthEmail = null;
	private ImageView ivAuthEmail = null;

	private OnClickListener onAuthClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_my_info_phone_number:
					// The phone and search-id rows open their editor only while the item is still
					// unregistered; once registered, a tap does nothing.
					if (!DefineSharedInfo.isPhoneRegist(MyInfoMainActivity.this)) {
						startActivity(new Intent(MyInfoMainActivity.this, ChangePhoneNumber.class));
					}
					break;
				case R.id.ll_my_info_search_id:

					SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
					if (TextUtils.isEmpty(spf.getString("SEARCH_ID", ""))) {
						startActivity(new Intent(MyInfoMainActivity.this, AddSearchId.class));
					}
					break;
				case R.id.ll_my_info_auth_id:
					DefineSharedInfo.isAuthIdLogin(MyInfoMainActivity.this, true);
					break;
				case R.id.ll_my_info_change_pw:
					// The password dialog opens only when isAuthIdLogin returns true. It accepts
					// up to 16 characters, and its result goes to pwResultListener.
					if (DefineSharedInfo.isAuthIdLogin(MyInfoMainActivity.this, true)) {

						DialogEditTextInput passWordEdit = new DialogEditTextInput(MyInfoMainActivity.this,
								pwResultListener, getString(R.string.change_password_p_password_input_msg), null,
								null, getString(R.string.change_password_p_password_input_msg), 16);
						passWordEdit.setEditTextPassWordMode();
						passWordEdit.show();
					}
					break;
				case R.id.ll_my_info_auth_email:
					if (DefineSharedInfo.isAuthIdLogin(MyInfoMainActivity.this, false)) {
						startActivity(new Intent(MyInfoMainActivity.this, AddSubEmail.class));
					}
					break;
			}
		}

	};

	/**
	 * Holds the password typed last, so that mHandler case 1075 can pass it to
	 * ChangePassWordActivity when the check succeeds.
	 */
	private String oldPwd = "";

	private OnInputResultListener pwResultListener = new OnInputResultListener() {

		@Override
		public void onInputResult(String editString) {
			// Stored before the request is sent, because the reply is handled later in mHandler
			// and reads this field.
			oldPwd = editString;

			SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String data = TalkNewMakePacket.make1075(sessionId, spf.getString("AUTH_ID_TELINK2", ""), oldPwd);
			HttpSendTask http1075 = new HttpSendTask(getProgressDialLog(), mHandler, 1075, false, "POST",
					MyInfoMainActivity.this, 2, playotoSql);
			http1075.executeTask("http://api.example:9080/message", "1075", "1075", data, sessionId);
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * 전화번호, 아이디 등을 인증하는 레이아웃에 초기화
	 */
	private void initAuthLayout() {

		tvPhoneNumberReal = (TextView) findViewById(R.id.tv_my_info_phone_number_real);

		tvPhoneNumber = (TextView) findViewById(R.id.tv_my_info_phone_number);
		ivPhoneNumber = (ImageView) findViewById(R.id.iv_my_info_phone_number);

		tvSearchIdReal = (TextView) findViewById(R.id.tv_my_info_search_id_real);
		tvSearchId = (TextView) findViewById(R.id.tv_my_info_search_id);
		ivSearchId = (ImageView) findViewById(R.id.iv_my_info_search_id);

		tvAuthIdReal = (TextView) findViewById(R.id.tv_my_info_auth_id_real);
		tvAuthId = (TextView) findViewById(R.id.tv_my_info_auth_id);
		ivAuthId = (ImageView) findViewById(R.id.iv_my_info_auth_id);
		llchangePw = (LinearLayout) findViewById(R.id.ll_my_info_change_pw);
		tvAuthEmailReal = (TextView) findViewById(R.id.tv_my_info_auth_email_real);
		tvAuthEmail = (TextView) findViewById(R.id.tv_my_info_auth_email);
		ivAuthEmail = (ImageView) findViewById(R.id.iv_my_info_auth_email);

		findViewById(R.id.ll_my_info_phone_number).setOnClickListener(onAuthClickListener);
		findViewById(R.id.ll_my_info_search_id).setOnClickListener(onAuthClickListener);
		findViewById(R.id.ll_my_info_auth_id).setOnClickListener(onAuthClickListener);
		llchangePw.setOnClickListener(onAuthClickListener);
		findViewById(R.id.ll_my_info_auth_email).setOnClickListener(onAuthClickListener);
	}

	/**
	 * 인증정보를 각각 자기에 맞게 업데이트 합니다.
	 */
	private void updateAuthUI() {

		SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);

		String phoneNumber = spf.getString("REG_PHONE_NUM", "");
		String authId = spf.getString("AUTH_ID_TELINK2", "");
		String authEmail = spf.getString("AUTH_EMAIL", "");
		String searchId = spf.getString("SEARCH_ID", "");

		if (TextUtils.isEmpty(phoneNumber)) {

			tvPhoneNumberReal.setText(getString(R.string.myinfo_phone_number));
			tvPhoneNumber.setText(getString(R.string.account_not_registered));
			ivPhoneNumber.setVisibility(View.VISIBLE);
		} else {

			// The country code comes from cUtil.countryISOTable, keyed by
			// DeviceInfoUtil.getSubCtr. For example, code "1" and number "5550100" display as "(
			// +1 )5550100".
			CountryItem cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getSubCtr(MyInfoMainActivity.this));
			tvPhoneNumberReal.setText(getString(R.string.myinfo_phone_number));
			tvPhoneNumber.setText(String.format("( +%s )%s", cItem.strCountryCode, phoneNumber));
			ivPhoneNumber.setVisibility(View.INVISIBLE);
		}

		if (TextUtils.isEmpty(searchId)) {
			tvSearchIdReal.setText(getString(R.string.my_search_id));
			tvSearchId.setText(getString(R.string.account_not_registered));
			ivSearchId.setVisibility(View.VISIBLE);
		} else {
			tvSearchIdReal.setText(getString(R.string.my_search_id));
			tvSearchId.setText(searchId);
			ivSearchId.setVisibility(View.INVISIBLE);
		}

		// With no auth id, the email row is drawn disabled and the change-password row is hidden.
		// With an auth id, the id is shown, the email row is enabled, and the change-password row
		// is visible.
		if (TextUtils.isEmpty(authId)) {

			tvAuthIdReal.setText(getString(R.string.cm_email_password));
			tvAuthId.setText(getString(R.string.account_not_registered));
			ivAuthId.setVisibility(View.VISIBLE);

			setAuthEmailUI(authEmail, false);
			llchangePw.setVisibility(View.GONE);
		} else {

			tvAuthIdReal
					.setText(getString(R.string.cm_email) + "/\n" + getString(R.string.cm_password_telink));
			tvAuthId.setText(authId);
			ivAuthId.setVisibility(View.INVISIBLE);

			setAuthEmailUI(authEmail, true);
			llchangePw.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 알림용 이메일 주소가 있을때 없을때 처리합니다.
	 * 
	 * @param authEmail
	 * @param isEnable
	 */
	private void setAuthEmailUI(final String authEmail, boolean isEnable) {

		// Padding is read first because setBackgroundResource can replace a view's padding with
		// the drawable's. Left and right are restored afterwards, with top and bottom set to zero.
		int lp = findViewById(R.id.ll_my_info_auth_email).getPaddingLeft();
		int rp = findViewById(R.id.ll_my_info_auth_email).getPaddingRight();
		if (isEnable) {
			tvAuthEmail.setTextColor(getResources().getColor(R.color.common_blue));
			tvAuthEmailReal.setTextColor(getResources().getColor(R.color.common_black));
			findViewById(R.id.ll_my_info_auth_email).setOnClickListener(onAuthClickListener);
			findViewById(R.id.ll_my_info_auth_email).setBackgroundResource(R.drawable.cm_btn_stroke_view0008_top);
			findViewById(R.id.ll_my_info_auth_email).setPadding(lp, 0, rp, 0);

			if (TextUtils.isEmpty(authEmail)) {
				tvAuthEmailReal.setText(getString(R.string.my_info_contact_email));
				tvAuthEmail.setText(getString(R.string.account_not_registered));
				ivAuthEmail.setVisibility(View.VISIBLE);
			} else {
				tvAuthEmailReal.setText(getString(R.string.my_info_contact_email));
				tvAuthEmail.setText(authEmail);
				ivAuthEmail.setVisibility(View.INVISIBLE);
			}
		} else {
			// The disabled state always reads "not registered", whatever authEmail holds. The
			// click listener from initAuthLayout stays attached, but onAuthClickListener opens
			// AddSubEmail only when isAuthIdLogin allows it.
			tvAuthEmailReal.setText(getString(R.string.my_info_contact_email));
			tvAuthEmail.setText(getString(R.string.account_not_registered));
			tvAuthEmail.setTextColor(getResources().getColor(R.color.color_027));
			tvAuthEmailReal.setTextColor(getResources().getColor(R.color.color_027));
			findViewById(R.id.ll_my_info_auth_email).setBackgroundResource(R.drawable.shape_cm_stroke_view0005);
			findViewById(R.id.ll_my_info_auth_email).setPadding(lp, 0, rp, 0);
			ivAuthEmail.setVisibility(View.INVISIBLE);
		}

	}

	/** 050 번호, 크레딧 포인트 변수들 */
	private LinearLayout ll050Number = null;
	private LinearLayout ll050NumberExpire = null;

	private TextView tvCreditName = null;
	private TextView tvCredit = null;
	private TextView tv050Number = null;
	private TextView tv050NumberExpire = null;

	private void initCreditLayout() {
		ll050Number = (LinearLayout) findViewById(R.id.ll_my_info_050_number);
		ll050NumberExpire = (LinearLayout) findViewById(R.id.ll_my_info_050_number_expire);

		tvCreditName = (TextView) findViewById(R.id.tv_my_info_credit_name);

		tvCredit = (TextView) findViewById(R.id.tv_my_info_credit_point);

		tv050Number = (TextView) findViewById(R.id.tv_my_info_050_number);
		tv050NumberExpire = (TextView) findViewById(R.id.tv_my_info_050_number_expire);

		// Both 050 rows stay hidden until setPins finds a stored number.
		ll050Number.setVisibility(View.GONE);
		ll050NumberExpire.setVisibility(View.GONE);

		findViewById(R.id.ll_my_info_qr_code).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoMainActivity.this, QRCodeGenerateActivity.class));
			}
		});
	}

	/**
	 * 저장된 pin 정보로 크레딧과 050 번호를 화면에 표시합니다.
	 * 
	 * @param isHandler
	 */
	private void setPins(boolean isHandler) {
		// When isHandler is true (from onResume) the views change directly; when false (from the
		// pin update callback) the changes are posted through handler. Nothing changes when
		// globalSql is null or the pin list is empty.
		if (globalSql != null) {
			List<PinInfo> pins = globalSql.getPinInfo();
			for (int i = 0; i < pins.size(); i++) {
				final PinInfo temp = pins.get(i);

				// Only pins with payId "ADVANCE" fill the credit row, shown as "C " followed by
				// getCredit(). If several match, the last one processed wins.
				if (temp.payId.equals("ADVANCE")) {
					if (isHandler) {
						if (tvCredit != null && tvCreditName != null) {
							tvCreditName.setText(temp.proNm);
							tvCredit.setText("C " + temp.getCredit());
						}
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (tvCredit != null && tvCreditName != null) {
									tvCreditName.setText(temp.proNm);
									tvCredit.setText("C " + temp.getCredit());
								}
							}
						});
					}
				}

				// This block does not depend on the current pin, so it repeats with the same
				// result once per pin.
				final SharedPreferences spf = getSharedPreferences("TALK", Activity.MODE_PRIVATE);
				final String num050 = spf.getString("USER_PHONE_050", "");
				if (isHandler) {
					if (TextUtils.isEmpty(num050)) {
						ll050Number.setVisibility(View.GONE);
						ll050NumberExpire.setVisibility(View.GONE);
					} else {
						ll050Number.setVisibility(View.VISIBLE);
						ll050NumberExpire.setVisibility(View.VISIBLE);

						// A leading zero is added when missing; for example, "501234" displays as
						// "0501234".
						if (num050.startsWith("0")) {
							tv050Number.setText(num050);
						} else {
							tv050Number.setText("0" + num050);
						}

						String num050end = spf.getString("USER_END_DTM_050", "");
						// The stored end value is parsed as a long and formatted as "yyyy-MM-dd
						// HH:mm". If it is not a number, such as an empty string when unset, the
						// raw string is shown.
						try {
							num050end = TimeManager.getCurrentTimeFromFormat(Long.parseLong(num050end),
									"yyyy-MM-dd HH:mm");
						} catch (Exception e) {

						}
						tv050NumberExpire.setText(num050end);
					}
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {

							if (TextUtils.isEmpty(num050)) {
								ll050Number.setVisibility(View.GONE);
								ll050NumberExpire.setVisibility(View.GONE);
							} else {
								ll050Number.setVisibility(View.VISIBLE);
								ll050NumberExpire.setVisibility(View.VISIBLE);

								if (num050.startsWith("0")) {
									tv050Number.setText(num050);
								} else {
									tv050Number.setText("0" + num050);
								}

								String num050end = spf.getString("USER_END_DTM_050", "");
								try {
									num050end = TimeManager.getCurrentTimeFromFormat(Long.parseLong(num050end),
											"yyyy-MM-dd HH:mm");
								} catch (Exception e) {

								}
								tv050NumberExpire.setText(num050end);
							}
						}
					});
				}
			}
		}

	}

	/**
	 * All views must be looked up here in onCreate, because onResume immediately calls
	 * updateAuthUI, updateProfileUI and setPins, which use them.
	 */
	private void initLayout() {

		initLayoutMyProfile();
		initAuthLayout();
		initCreditLayout();
	}

	/**
	 * Returns the same fixed file name under the temp cache directory on every call, creating the
	 * parent directories if needed. The name is appended directly to the cache path string.
	 */
	private String getPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(MyInfoMainActivity.this, "/temp");
		File dir = new File(path + "MyProfile" + "_picture");

		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}

		return dir.getAbsolutePath();
	}

	/**
	 * The current time in milliseconds makes the name differ between calls. The path is used as
	 * the camera output and the crop target.
	 */
	private String getTempPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(MyInfoMainActivity.this, "/temp");
		File dir = new File(path + System.currentTimeMillis());

		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}

		return dir.getAbsolutePath();
	}

	private void takeAlbum() {
		// Sets curImgURI so the later crop has an output file. The picked image's own URI comes
		// back in the result data.
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_GALLERY);
	}

	private void takePhoto() {
		// 카메라를 실행해서 사진 촬영

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		// The camera writes the picture into curImgURI. The result handler then works from that
		// file path rather than from returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean isTrue = false;
		// Non-OK results, such as a cancelled camera or crop, are ignored entirely, and super is
		// called only for OK results.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {

				// 카메라로 사진 촬영한 경우
				case ACTIVITY_RESULT_TAKE_PHOTO:
					break;

				// 갤러리에서 사진선택한 경우
				case ACTIVITY_RESULT_TAKE_GALLERY:
					// For a gallery pick, the returned URI becomes the crop source directly,
					// skipping the file handling below.
					mImageCaptureUri = data.getData();
					isTrue = true;
					break;

				case ACTIVITY_RESULT_CROP:
					if (curImgURI == null) {
						curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
					}

					// The crop output file becomes the pending photo, and any pending deletion is
					// cancelled. The method returns here, so no further crop starts, and
					// updateProfileUI in the following onResume shows the image.
					sendPhotoPath = curImgURI.getPath();
					isDelPicture = false;

					SharedPreferences spf = getSharedPreferences("COMMON", Activity.MODE_PRIVATE);
					// IS_BACKGROUND in the "COMMON" preferences is set to false only when a
					// non-empty LOCK_PASSWORD is stored there.
					if (!spf.getString("LOCK_PASSWORD", "").equals("")) {
						spf.edit().putBoolean("IS_BACKGROUND", false).commit();
					}
					return;

				default:
					return;
			}

			try {
				// For a camera shot, the file is decoded and the bitmap freed at once. If external
				// storage is mounted, the file is inserted into MediaStore and the returned
				// content URI becomes the crop source; the file URI is used when the insert
				// returns null or storage is unavailable.
				if (!isTrue) {
					if (curImgURI == null) {
						curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
					}

					Bitmap b = ImageUtil.safeDecodeBitmapFile(MyInfoMainActivity.this, curImgURI.getPath(),
							curImgURI.getPath(), null);
					if (b != null) {
						b.recycle();
					}

					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

						File f = new File(curImgURI.getPath());
						String inserted = MediaStore.Images.Media.insertImage(getContentResolver(),
								f.getAbsolutePath(), null, null);
						mImageCaptureUri = inserted != null ? Uri.parse(inserted) : curImgURI;
					}

					else {
						mImageCaptureUri = curImgURI;
					}
				}

				// Requests a square crop (aspect 1:1) written to curImgURI. The result returns
				// under ACTIVITY_RESULT_CROP.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("output", curImgURI);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				startActivityForResult(intent, ACTIVITY_RESULT_CROP);
			} catch (Exception e) {

			}
		}
	}

	/** 서비스 연결시 pin 업데이트를 시작하고, 완료되면 화면을 갱신합니다. */
	private BindListener bindListener = new BindListener() {

		@Override
		public void onServiceConnected() {
			// The listener is registered before startPinUpdate so that the finish callback reaches
			// this screen.
			if (talkService != null) {
				talkService.setPinUpdateListener(pinUpdateListener);
				talkService.startPinUpdate();
			}
		}

		@Override
		public void onServiceDisconnected() {

		}
	};

	private PinUpdateListener pinUpdateListener = new PinUpdateListener() {

		@Override
		public void onPinUpdateFinish(PinInfo AdPin, PinInfo FlatPin) {
			// Passes false so the view updates go through handler rather than running inside the
			// callback directly.
			setPins(false);
		}
	};

}
