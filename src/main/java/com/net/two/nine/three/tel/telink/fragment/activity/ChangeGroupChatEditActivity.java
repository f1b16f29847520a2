/*
 * Lets the user rename a group chat and change or remove its picture, then sends the change to the
 * server and mirrors it locally. The current name comes from the intent, and the current picture
 * comes from the relation map and the thumbnail loader. A three-choice dialog starts the camera or
 * the gallery, or marks the picture for deletion; camera and gallery results go through a crop
 * step before sendPhotoPath is set. On Next, sendChangeGroupInfo sends a name-only HTTP packet
 * when sendPhotoPath is null, otherwise it uploads the photo and a thumbnail. Both results reach
 * packetResultHandler, which updates the chat-room and group-relation tables and the relation map,
 * then returns the new name through setResult.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.MakeGroupThumbUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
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

public class ChangeGroupChatEditActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Intent keys: the group id and the current name are read in, and the saved name is returned
	 * in the result intent.
	 */
	public static final String INTENT_RECEIVER_ID = "INTENT_RECEIVER_ID";
	public static final String INTENT_CHANGE_ROOM_NAME_HINT = "INTENT_CHANGE_ROOM_NAME_HINT";
	public static final String INTENT_RESULT_CHANGE_ROOM_NAME = "INTENT_RESULT_CHANGE_ROOM_NAME";

	/**
	 * Request codes for the camera, gallery and crop activities; UPLOAD_END is a handler message
	 * code and is distinct from the 1370 message handled there.
	 */
	private final int ACTIVITY_RESULT_TAKE_PHOTO = 5000;
	private final int ACTIVITY_RESULT_TAKE_GALLERY = 5001;
	private final int ACTIVITY_RESULT_CROP = 5002;
	private final int UPLOAD_END = 5003;


	/**
	 * Temp file target that receives the camera output and later the crop output; each pick gets a
	 * new timestamp-named file.
	 */
	private Uri curImgURI;

	/**
	 * Source image given to the crop activity: the gallery's data URI, or the camera file after it
	 * is inserted into MediaStore.
	 */
	private Uri mImageCaptureUri;

	private RelativeLayout rlGroupPic = null;
	private ILImageView ivGroupPic = null;
	private TextView tvNameLen = null;
	private DrawLengthEditText etName = null;
	private Button btnNext = null;

	private String receiverId = null;
	private String gName = null;

	private GRelationInfo gInfo = null;

	/**
	 * photoPath feeds the preview; a non-null sendPhotoPath makes the next send take the
	 * file-upload path; sendThumbPath is the thumbnail built at send time.
	 */
	private String photoPath = null;
	private String sendPhotoPath = null;
	private String sendThumbPath = null;

	/**
	 * When true and no new photo is chosen, the name-only packet carries "1" instead of "2", and
	 * the success handler clears the stored picture.
	 */
	private boolean isDelPicture = false;

	private DialogThreeSelected.OnThreeSelected onSelectListener = new DialogThreeSelected.OnThreeSelected() {
		@Override
		public void onSelect1(Object data, int whichData) {
			takePhoto();

		}
		@Override
		public void onSelect2(Object data, int whichData) {
			takeAlbum();
		}

		@Override
		public void onSelect3(Object data, int whichData) {
			// Clearing sendPhotoPath discards any cropped photo, so the send goes through the
			// name-only packet with the delete flag set.
			isDelPicture = true;
			sendPhotoPath = null;
			makeDefaultImg();

		}


	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_change_groupchat_edit);
		// receiverId and gName restored here are read again from the intent below and in
		// initLayout, so of the saved values only isDelPicture keeps its restored value.
		if(savedInstanceState != null) {
			this.loadSaveInstanceState(savedInstanceState);
		}
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left,  true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.chat_edit_name), this);

		// Must be set before initLayout, which looks up gInfo and the picture URL by this id.
		receiverId = getIntent().getStringExtra(INTENT_RECEIVER_ID);

		initLayout();

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_DEL_PICTURE", this.isDelPicture);
		outState.putString("STR_NAME", this.gName);
		outState.putString("STR_GROUP_ID", this.receiverId);
	}

	private void loadSaveInstanceState(Bundle outState) {
		this.isDelPicture = outState.getBoolean("IS_DEL_PICTURE");
		this.gName = outState.getString("STR_NAME");
		this.receiverId = outState.getString("STR_GROUP_ID");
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



	@Override
	public void onClick(View view) {
		// The Next button is only handled while the text watcher keeps this listener attached.
		switch(view.getId()) {
			case R.id.rl_change_group_room_photo:
				showSelectPhotoDialog();
				break;
			case R.id.btn_change_group_room_next:
				sendChangeGroupInfo();
				break;
			case  R.id.ll_cm_title_bar_left:
				finish();
				break;
		}
	}

	private void initLayout() {
		rlGroupPic = (RelativeLayout)findViewById(R.id.rl_change_group_room_photo);
		ivGroupPic = (ILImageView) findViewById(R.id.iv_change_group_room_photo);
		tvNameLen = (TextView)findViewById(R.id.tv_change_group_room_name_len);
		etName = (DrawLengthEditText)findViewById(R.id.et_change_group_room_name);
		btnNext = (Button)findViewById(R.id.btn_change_group_room_next);

		// Shows the typed length against a limit of 20 in tvNameLen.
		etName.setDrawTextView(this.tvNameLen, 20, "/", getResources().getColor(R.color.color_023));

		gName = getIntent().getStringExtra(INTENT_CHANGE_ROOM_NAME_HINT);
		// A missing hint becomes "", so setText and the length counter never see null.
		if(TextUtils.isEmpty(gName)) gName = "";
		etName.setText(gName);
		// The watcher is added after setText, so the initial text does not trigger it; the button
		// keeps the listener set below even for an empty hint until the user edits.
		etName.addTextChangedListener(etWatcher);

		rlGroupPic.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		gInfo = this.relationMap.getGRelationInfo(receiverId);
		// A null group, an empty checksum or the checksum "0" means no stored picture, so a
		// generated default image is drawn instead of a download.
		if(gInfo == null ||
				TextUtils.isEmpty(gInfo.getImgCheckSum()) ||
				gInfo.getImgCheckSum().equals("0")) {
			 makeDefaultImg();
		}
		else {
			String downloadURL =  ImageUtil.getDownLoadURL(this, "2", receiverId, "1");
			Bitmap bmp = userThumbLoader.addLoadData(downloadURL, 0, receiverId, ivGroupPic, null, null, null);
			// When the loader returns no bitmap, the generated default image is drawn in its
			// place.
			if(bmp == null) makeDefaultImg();
		}

	}

	private void sendChangeGroupInfo() {

		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);

		// The name is read at send time; both result paths in packetResultHandler write this gName
		// to the database.
		gName = etName.getText().toString();
		if(sendPhotoPath == null) {

			String imgDel = "2";
			if(isDelPicture) imgDel = "1";

			String sessionId = spf.getString("SESSION_ID", "");


			// The image argument is null because this path only changes the name and the delete
			// flag.
			String data = TalkNewMakePacket.make1370(sessionId, this.receiverId, this.gName, null, imgDel);
			// Created with packetResultHandler and 1370; the reply is parsed in the handler's 1370
			// case.
			HttpSendTask http1370 = new HttpSendTask(this.getProgressDialLog(), packetResultHandler, 1370, false, "POST", this, 2, this.playotoSql);
			http1370.executeTask("http://api1.message-host.example:9080/message", "1370", "1370", data, sessionId);

		}
		else {
			try {
				// The thumbnail always goes to the same temp file, so each send overwrites the
				// last one; it is scaled to 200 by 200.
				sendThumbPath = getTempThumbPath();
				ImageUtil.getIamgeThumbNail(sendPhotoPath, sendThumbPath, packetResultHandler, this, 200, 200);


				File photoFile = new File(sendPhotoPath);
				File thumbFile = new File(sendThumbPath);


				UUID uuid = UUID.randomUUID();
				// The UUID has 32 hex digits once the four dashes are removed, and the first 24
				// are kept, e.g. "123e4567-e89b-12d3-a456-426614174000" gives
				// "123e4567e89b12d3a4564266".
				String ariaKey = uuid.toString().replace("-", "").substring(0, 24);

				String sessionId = spf.getString("SESSION_ID", "");

				// The packet carries the byte lengths of the photo and of the thumbnail file just
				// written.
				byte[] data = TalkNewMakeFilePacket.makeTcp1370(spf, ariaKey, sessionId, this.receiverId, this.gName, null, String.valueOf(photoFile.length()), String.valueOf(thumbFile.length()), 0);
				// Upload completion is reported to resultListener, which then posts UPLOAD_END to
				// the handler.
				TalkFileUploadTask file3370 = new TalkFileUploadTask(getProgressDialLog(), ariaKey, String.valueOf(2370), 1371, data, photoFile, thumbFile, null, 0, null, resultListener, this);
				file3370.executeTask();
			}catch (Exception e){

			}
		}

	}

	// 기존 썸네일 지우고 디비 업데이트하고 메모리도 업데이트 한다.
	private void deleteGroupImg(boolean isDelete) {
		// Drops the cached bitmap from memory, then removes the four disk cache files for this id.
		// The checksum becomes "0" when the picture was deleted and "99" when it was replaced, in
		// the database and the relation map. If the group is not in the map, the last line throws,
		// and both callers wrap it in try.
		this.userThumbLoader.popMemory(receiverId, false);
		String cachePath = FileIOUtil.getDefaultDiskCachePath(this, "friend");
		FileIOUtil.deleteFile(cachePath, receiverId);
		FileIOUtil.deleteFile(cachePath, receiverId +"done");
		FileIOUtil.deleteFile(cachePath, receiverId +"_ori");
		FileIOUtil.deleteFile(cachePath, receiverId +"_ori" + "done");
		String check = "99";
		if(isDelete) check = "0";
		playotoSql.getExecuteGRelation().updateCheckSum(true, receiverId, check);
		this.relationMap.getGRelationInfo(receiverId).setImgCheckSum(check);
	}


	private void basePhoto() {
		if(!TextUtils.isEmpty(photoPath)) {
			// Decodes at 150 by 150 and applies the mask; a failed decode or an empty path falls
			// back to the generated image.
			Bitmap res = ImageUtil.getFileToBitmap(photoPath, 150, 150);
			if(res != null) {
				ivGroupPic.setImageBitmap(ImageUtil.getMaskedBitmap(getResources(),res, true));
			}
			else {
				makeDefaultImg();
			}

		}
		else {
			makeDefaultImg();
		}
	}

	private String getTempThumbPath() {
		String tempPath = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		File file = new File(tempPath + "GroupTempThumb");
		if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	private String getTempPhotoPath() {
		String tempPath = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		// The file is named by the current time in milliseconds, so each pick gets a new temp
		// file.
		File file = new File(tempPath + System.currentTimeMillis());
		if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	private void takeAlbum() {
		// Cleared before leaving for the external picker, as takePhoto also does.
		isLockEnable = false;
		// Prepared here as the crop output, since the gallery result only gives a source URI.
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_GALLERY);
	}
	private void takePhoto() {
		isLockEnable = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		// The camera writes its image to curImgURI; onActivityResult then reads it from that path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO);
	}

	private void showSelectPhotoDialog() {
		DialogThreeSelected dtsDialog = new DialogThreeSelected(this,
				null, onSelectListener,
				R.drawable.cm_ico_edit_camera, R.drawable.cm_ico_edit_gallery, R.drawable.cm_ico_edit_delete,
				getString(R.string.cm_camera), getString(R.string.cm_album), getString(R.string.cm_delete_btn));
		dtsDialog.show();
	}

	private void makeDefaultImg() {
		// Without group info there are no members to build from, so the view keeps its current
		// image; the constructed instance is not stored.
		if(gInfo == null) return;
		@SuppressWarnings("unused")
		MakeGroupThumbUtil makeUtil = new MakeGroupThumbUtil(this, ivGroupPic, gInfo.getSortGroupUsers(this), userThumbLoader, true, this.relationMap);
	}

	private TextWatcher etWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {

			// Whitespace-only names count as empty, so they disable Next and detach its click
			// listener.
			if(etName.getText().toString().trim().length() > 0) {
				ViewUtil.activateButtonBackGround(ChangeGroupChatEditActivity.this, btnNext, null);
				btnNext.setOnClickListener(ChangeGroupChatEditActivity.this);
			} else {
				ViewUtil.deactivateButtonBackGround(ChangeGroupChatEditActivity.this,btnNext, null);
				btnNext.setOnClickListener(null);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	private TalkFileUploadTask.UploadListener resultListener = new TalkFileUploadTask.UploadListener() {
		@Override
		public void onUpLoadStart(Object objData, String fileId, long fullSize, long offset) {

		}

		@Override
		public void onUpLoadProgress(Object objData, String fileId, long size) {

		}

		@Override
		public void onResultFileUpLoad(Object objData, String packetNum, TalkFileUploadParse packet) {
			// 쓰레드에서 처리하는 부분이기 때문에 핸들러를 통해서 처리하자.
			packetResultHandler.sendEmptyMessageDelayed(UPLOAD_END, 500);
		}

		@Override
		public void onResultFileUpLoadFail(Object objData, String fileId, String packetNum, long retCode) {
			// -2 is ignored silently, -10 shows the network message, and any other code is shown
			// as a raw number.
			if(retCode == -2) {

			}
			else if(retCode == -10) {
				Toast.makeText(ChangeGroupChatEditActivity.this,
						getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(ChangeGroupChatEditActivity.this,
						"RetCode : " + retCode, Toast.LENGTH_SHORT).show();

			}

		}

	};

	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1370: {
					Bundle bundle = (Bundle)msg.obj;
					// The reply body is in MSG_BODY_DATA; a missing body, a failed parse or a
					// retCode of 0 or less each show the network dialog and keep the screen open.
					if(bundle.containsKey("MSG_BODY_DATA")) {
						String data = bundle.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(data)) {
							if(parse.retCode > 0) {
								try {
									// Exceptions from these updates are swallowed, so the new name
									// is still returned to the caller and the screen closes.
									playotoSql.getExecuteChatRoom().updateChatRoomName(true, receiverId, 1, gName);
									playotoSql.getExecuteGRelation().updateGroupName(true, receiverId, gName);
									relationMap.getGRelationInfo(receiverId).setGroupName(gName);
									if(isDelPicture) deleteGroupImg(true);
								}
								catch (Exception e) {
								}
								Intent intent = new Intent();
								intent.putExtra(INTENT_RESULT_CHANGE_ROOM_NAME, gName);
								setResult(RESULT_OK, intent);
								finish();
							}
							else {
								LayoutUtil.showDefaultDialog(ChangeGroupChatEditActivity.this, getString(R.string.cm_cmt_check_network) +
										"(1370:" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
							}
						}
						else {
							LayoutUtil.showDefaultDialog(ChangeGroupChatEditActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
						}
					}
					else {
						LayoutUtil.showDefaultDialog(ChangeGroupChatEditActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					break;
				}
				case UPLOAD_END:
					try {
						// 기존 썸네일 지우고, 디비 업데이트하고, 메모리도 업데이트 한다.
						deleteGroupImg(false);
						playotoSql.getExecuteChatRoom().updateChatRoomName(true, receiverId, 1, gName);
						playotoSql.getExecuteGRelation().updateGroupName(true, receiverId, gName);
						relationMap.getGRelationInfo(receiverId).setGroupName(gName);
					} catch (Exception e) {
					}

					Intent intent = new Intent();
					intent.putExtra(INTENT_RESULT_CHANGE_ROOM_NAME, gName);
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set only for a gallery result; when false, the code after the switch treats the image as
		// a fresh camera shot.
		boolean isTrue = false;

		// A cancelled picker returns here before calling super, so nothing changes.
		if(resultCode != RESULT_OK) return;
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case ACTIVITY_RESULT_TAKE_PHOTO: {
				// Breaks out of the switch so the camera image reaches the decode and crop steps
				// below.
				break;
			}
			case ACTIVITY_RESULT_TAKE_GALLERY: {
				mImageCaptureUri = data.getData();
				isTrue = true;
				break;
			}
			case ACTIVITY_RESULT_CROP: {
				// curImgURI is not saved in onSaveInstanceState, so it can be null here; a new
				// temp path is used in that case.
				if(curImgURI == null) curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				photoPath = curImgURI.getPath();
				sendPhotoPath = curImgURI.getPath();
				this.isDelPicture = false;
				basePhoto();
				SharedPreferences spf = getSharedPreferences("COMMON", Context.MODE_PRIVATE);
				String pass = spf.getString("LOCK_PASSWORD", "");
				// IS_BACKGROUND is cleared only when a lock password is stored.
				if(!pass.equals("")) spf.edit().putBoolean("IS_BACKGROUND", false).commit();
				return;
			}
			default: {
				return;
			}
		}

		try {

			if(!isTrue) { //  camera
				if(curImgURI == null) curImgURI = Uri.fromFile(new File(getTempPhotoPath()));

				// The image is decoded with the same input and output path and the bitmap is
				// recycled at once; only the work on the file is kept.
				Bitmap b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), packetResultHandler);
				if(b != null) b.recycle();

				String state = Environment.getExternalStorageState();
				if(state.equals(Environment.MEDIA_MOUNTED)) {
					File f = new File(curImgURI.getPath());
					String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null);
					// The inserted MediaStore URI is used as the crop source when available,
					// otherwise the plain file URI.
					mImageCaptureUri = (insertedUri != null) ? Uri.parse(insertedUri) : curImgURI;
				}
				else {
					mImageCaptureUri = curImgURI;
				}

			}

			// Square 1:1 crop written back to curImgURI; the result returns under
			// ACTIVITY_RESULT_CROP, which sets sendPhotoPath.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			startActivityForResult(intent, ACTIVITY_RESULT_CROP);
		}
		catch (Exception e) {
		}

	}

}
