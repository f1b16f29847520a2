/*
 * An Android screen for editing one group chat's settings: its name, its picture, alert, favorite
 * and hide switches, and leaving the group. onCreate takes the group id and name from restored
 * state or the intent, then initLayout binds the views and reads the group's record from
 * relationMap. The alert, favorite, leave and save actions send numbered packets, and their
 * replies come back through packetResultHandler, which updates playotoSql, the in-memory record
 * and the switches. A new picture goes from camera or gallery through a crop screen into
 * sendPhotoPath, and saving then uploads it with the name change instead of sending a plain info
 * packet. The switch flags hold 1 or 2, and the two save paths end in insertEditMsg and finish.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.MakeGroupThumbUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

import java.io.File;
import java.util.UUID;

/**
 * 그룹 정보 변경 클래스 
 */
public class GroupSettingRenewalActivity extends BaseFragmentActivity implements View.OnClickListener {	

	/**
	 * Intent extra keys read in onCreate when there is no saved state: the group id and the
	 * starting text of the name editor.
	 */
	public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";
	public static final String INTENT_GROUP_NAME_HINT = "INTENT_GROUP_NAME_HINT";
	public static final String INTENT_RESULT_CHANGE_GROUP_NAME = "INTENT_RESULT_CHANGE_GROUP_NAME";
	
	/**
	 * Bundle keys shared by onSaveInstanceState and loadSaveInstanceState. Only these six values
	 * are kept across recreation; the photo URI and path fields are not among them and start null
	 * again.
	 */
	private static final String STR_IS_DEL_PICTURE = "IS_DEL_PICTURE";
	private static final String STR_NAME = "STR_NAME";
	private static final String STR_GROUP_ID = "STR_GROUP_ID";
	private static final String STR_IS_ALERT = "IS_ALERT";
	private static final String STR_IS_FAV = "IS_FAV";	
	private static final String STR_IS_HIDE = "IS_HIDE";
	
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. UPLOAD_END is a
	 * Handler what-code instead, and must differ from the packet numbers 1335, 1235, 1965 and 1970
	 * that packetResultHandler also switches on.
	 */
	private final int ACTIVITY_RESULT_TAKE_PHOTO			= 5000;//카메라로 사진 찍기 
	private final int ACTIVITY_RESULT_TAKE_GALLERY			= 5001;//갤러리로 사진 찍기
	private final int ACTIVITY_RESULT_CROP					= 5002;//사진 크롭하기
	private final int UPLOAD_END = 5003;
	
	/**
	 * Source image handed to the crop screen: the gallery's data URI, or the media-store URI or
	 * file URI of a captured photo.
	 */
	private Uri mImageCaptureUri;

	private String gId = null;

	private String gName = null;

	private GRelationInfo gInfo = null;//그룹정보
	private Uri curImgURI = null;//현재 들어온 이미지 적용 URI
	private String photoPath = null;//현재 적용된 이미지의 경로
	private String sendPhotoPath = null;//전송할 그룹의 이미지 경로
	private String sendThumbPath = null;//전송할 그룹의 썸네일 이미지 경로
	
	
	
	/**
	 * Set by the dialog's delete choice and cleared when a crop is applied. With sendPhotoPath
	 * null it makes the info packet carry imgDel "1".
	 */
	private boolean isDelPicture = false;//이미지 삭제를 했는가
	
	/**
	 * Each flag holds 1 or 2 and starts at 2 until initLayout copies it from gInfo. For alerts, 1
	 * draws the switch as off; for favorite and hide, 1 draws it as on.
	 */
	private int isAlert = 2;//알림 메시지 상태	
	private int isFavorite = 2;//즐겨 찾기
	private int isHide = 2;//숨김기능
	
	/**
	 * Reply to the unsaved-changes prompt: OK sends the changes, and the other button closes the
	 * screen without sending anything.
	 */
	private DialogDefault.OnDefaultDialogListener onChangeInfoListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object object) {
			sendChangeGroupInfo();
		}
		
		@Override
		public void onCancel(Object object) {
			finish();
		}
	};
	
	/**
	 * Confirmation for leaving the group. OK sends packet 1970 with the stored session id, or an
	 * empty one if none is stored, and the group id. The reply is handled in the handler's 1970
	 * case.
	 */
	private DialogDefault.OnDefaultDialogListener onLeaveChatListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object object) {
			String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
			
			String sendData = TalkNewMakePacket.make1970(sessionId, gId);
			HttpSendTask http1970 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1970, false, "POST", GroupSettingRenewalActivity.this, 2, playotoSql);
			http1970.executeTask("http://api1.talk-server.example:9080/message", "1970", "1970", sendData, sessionId);
		}
		
		@Override
		public void onCancel(Object object) {}
	};
	
	private RelativeLayout rlGroupPic = null;
	private ILImageView ivGroupPic = null;
	private TextView tvNameLen = null;
	private DrawLengthEditText etName = null;
	private RelativeLayout rlGroupAlert = null;
	private ImageView ivGroupAlert = null;
	private RelativeLayout rlGroupBookmark = null;
	private ImageView ivGroupBookmark = null;
	private RelativeLayout rlGroupHide = null;
	private ImageView ivGroupHide = null;
	private LinearLayout llGroupOut = null;
	private Button btnSave = null;
	
	
	
	
	/**
	 * Picture dialog with camera, album and delete choices. Delete only marks the picture as
	 * removed and redraws the member-based default; the server is not told until the changes are
	 * saved.
	 */
	private DialogThreeSelected.OnThreeSelected onSelectListener = new DialogThreeSelected.OnThreeSelected() {
		@Override
		public void onSelect1(Object object, int key) {//카메라
			takePhoto();
		}
		@Override
		public void onSelect2(Object object, int key) {//앨범
			takeAlbum();
		}
		@Override
		public void onSelect3(Object object, int key) {//삭제
			isDelPicture = true;
			sendPhotoPath = null;
			makeDefaultImg();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.activity_group_setting_renewal);		
		
		// Restored values take priority over intent extras. initLayout still overwrites the three
		// switch flags from gInfo whenever the group record exists.
		if(savedInstanceState != null){
			loadSaveInstanceState(savedInstanceState);	
		} else {
			gId = getIntent().getStringExtra(INTENT_GROUP_ID);
			gName = getIntent().getStringExtra(INTENT_GROUP_NAME_HINT);			
		}
		
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_settup_group_menu), this);		
		// Must run after gId and gName are set, because it loads the group record and fills the
		// editor from them.
		initLayout();	
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(STR_IS_DEL_PICTURE, isDelPicture);
		outState.putString(STR_NAME, gName);
		outState.putString(STR_GROUP_ID, gId);
		outState.putInt(STR_IS_ALERT, isAlert);
		outState.putInt(STR_IS_FAV, isFavorite);
		outState.putInt(STR_IS_HIDE, isHide);
	}
	
	private void loadSaveInstanceState(Bundle saveInstanceState){
		isDelPicture = saveInstanceState.getBoolean(STR_IS_DEL_PICTURE);
		gName = saveInstanceState.getString(STR_NAME);
		gId = saveInstanceState.getString(STR_GROUP_ID);
		isAlert = saveInstanceState.getInt(STR_IS_ALERT);
		isFavorite = saveInstanceState.getInt(STR_IS_FAV);		
		isHide = saveInstanceState.getInt(STR_IS_HIDE);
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


	/**
	 * 클릭 이벤트
	 */
	@Override
	public void onClick(View v) {
		// Dispatches clicks; the title bar's left button and the save button both lead to the same
		// unsaved-changes check.
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left:
			saveChangeGroupInfoCheck();
			break;
		case R.id.rl_group_setting_photo://사진 변경	
			showSelectPhotoDialog();
			break;
		case R.id.rl_group_setting_alert://그룹 알림 설정
			// Sends the opposite of the current alert value (for example, isAlert 1 sends "2").
			// The local flag is flipped only in the handler once the server reports success.
			send1335Packet(isAlert == 1 ? String.valueOf(2) : String.valueOf(1));
			break;
		case R.id.rl_group_setting_bookmark://즐겨 찾기 그룹 설정
			send1235Packet(isFavorite == 1 ? String.valueOf(2) : String.valueOf(1));
			break;
		// Hiding is stored only in the local database and gInfo, with no packet, so the progress
		// dialog is shown and dismissed within this one call.
		case R.id.rl_group_setting_hide://프로필 숨김			
			if(getProgressDialLog() != null) getProgressDialLog().show();
			// Toggles 2 to 1 and 1 to 2; any other value becomes 2.
			isHide = (isHide == 2) ? 1 : 2;
			playotoSql.getExecuteGRelation().updateIsHide(true, gId, isHide);
			gInfo.setIsHide(isHide);
			settingGroupInfo();
			Toast.makeText(this, isHide == 1 ? getString(R.string.s_group_set_hide_202) : getString(R.string.s_group_set_dis_hide_202), Toast.LENGTH_SHORT).show();
			if(getProgressDialLog() != null && getProgressDialLog().isShowing()) getProgressDialLog().dismiss();			
			break;
		case R.id.ll_group_setting_out://그룹 나가기		
			// The group name is inserted into the confirmation text via String.format.
			String desc = String.format(getString(R.string.decision_group_alert), gName);
			LayoutUtil.showDefaultDialog(this, desc, getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), true, onLeaveChatListener, null);
			break;
		case R.id.btn_group_setting_save://변경 사항 확인
			saveChangeGroupInfoCheck();			
			break;
		}
	}
	
	/**
	 * 변경 사항 확인 체크
	 */
	private void saveChangeGroupInfoCheck(){
		// Closes at once when nothing needs saving: no deletion, the same name and no new picture.
		// The switches are left out of this check because each one is saved as soon as it is
		// tapped.
		if(!isDelPicture && gName.equals(etName.getText().toString()) && sendPhotoPath == null){
			finish();
		} else {
			LayoutUtil.showDefaultDialog(this, getString(R.string.cm_change_info_confirm), getString(R.string.cm_save_btn), getString(R.string.cm_not_save_btn), true, onChangeInfoListener, null);
		}		
	}
	
	/**
	 * 알림 ON OFF 전송
	 * @param isAlert
	 */
	private void send1335Packet(String isAlert){
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		// "1" marks the target as a group; send1235Packet passes the same flag.
		String sendIsGroup = String.valueOf(1);
		String sendData = TalkNewMakePacket.make1335(sessionId, gId, sendIsGroup, isAlert);
		HttpSendTask http1335 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1335, false, "POST", GroupSettingRenewalActivity.this, 2, playotoSql);
		http1335.executeTask("http://api1.talk-server.example:9080/message", "1335", "1335", sendData, sessionId);
	}
	
	/**
	 * 즐겨 찾기 ON OFF 전송
	 * @param isFav
	 */
	private void send1235Packet(String isFav){
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		String sendIsGroup = String.valueOf(1);
		
		String data = TalkNewMakePacket.make1235(sessionId, gId, sendIsGroup, isFav);
		HttpSendTask http1235 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1235, false, "POST", GroupSettingRenewalActivity.this, 2, playotoSql);
		http1235.executeTask("http://api1.talk-server.example:9080/message", "1235", "1235", data, sessionId);
	}	


	private void initLayout(){		
		//페이지 UI 세팅		
		rlGroupPic =(RelativeLayout) findViewById(R.id.rl_group_setting_photo);
		ivGroupPic = (ILImageView) findViewById(R.id.iv_group_setting_photo);
		tvNameLen = (TextView) findViewById(R.id.tv_group_setting_name_len);
		etName = (DrawLengthEditText) findViewById(R.id.et_group_setting_name);
		rlGroupAlert = (RelativeLayout) findViewById(R.id.rl_group_setting_alert);
		ivGroupAlert = (ImageView) findViewById(R.id.iv_group_setting_alert);
		rlGroupBookmark = (RelativeLayout) findViewById(R.id.rl_group_setting_bookmark);
		ivGroupBookmark = (ImageView) findViewById(R.id.iv_group_setting_bookmark);
		rlGroupHide = (RelativeLayout) findViewById(R.id.rl_group_setting_hide);
		ivGroupHide = (ImageView) findViewById(R.id.iv_group_setting_hide);
		llGroupOut = (LinearLayout) findViewById(R.id.ll_group_setting_out);
		btnSave = (Button) findViewById(R.id.btn_group_setting_save);
		
		etName.setDrawTextView(tvNameLen, 20, "/", getResources().getColor(R.color.color_023));
		
		// Turns a missing name into "" so the equals calls in saveChangeGroupInfoCheck and
		// sendChangeGroupInfo never run on null.
		if(TextUtils.isEmpty(gName)) gName = "";					
		etName.setText(gName);
		
		rlGroupPic.setOnClickListener(this);
		rlGroupAlert.setOnClickListener(this);
		rlGroupBookmark.setOnClickListener(this);
		rlGroupHide.setOnClickListener(this);
		llGroupOut.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		// An empty checksum or "0" means no custom picture, which deleteGroupImg also writes after
		// a deletion. In that case a default is built from the members; otherwise the picture is
		// queued for download, with the default drawn if no bitmap comes back at once.
		gInfo = relationMap.getGRelationInfo(gId);//그룹정보
		if(gInfo == null || TextUtils.isEmpty(gInfo.getImgCheckSum()) || gInfo.getImgCheckSum().equals("0")){
			makeDefaultImg();
		} else {			
			String downloadUrl = ImageUtil.getDownLoadURL(this, "2", gId, "1");			
			Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, gId, ivGroupPic, null, null, null); 
			
			if(bitmap == null){
				makeDefaultImg();
			} 
		}
		
		// Flags from the stored group record take priority over the defaults and over restored
		// values.
		if(gInfo != null){
			isAlert = gInfo.getIsAlarmOff();
			isFavorite = gInfo.getIsFavorites();
			isHide = gInfo.getIsHide();
		}
		settingGroupInfo();
		
	}
	
	/**
	 * 알림, 즐겨찾기, 숨김 이미지 설정
	 */
	private void settingGroupInfo(){
		if(isAlert == 1) ivGroupAlert.setImageResource(R.drawable.cm_btn_switch_off);
		else ivGroupAlert.setImageResource(R.drawable.cm_btn_switch_on);
		
		if(isFavorite == 1) ivGroupBookmark.setImageResource(R.drawable.cm_btn_switch_on);
		else ivGroupBookmark.setImageResource(R.drawable.cm_btn_switch_off);
		
		if(isHide == 1) ivGroupHide.setImageResource(R.drawable.cm_btn_switch_on);
		else ivGroupHide.setImageResource(R.drawable.cm_btn_switch_off);
	}
	
	
	/**
	 * 기본 이미지를 세팅한다.
	 */
	private void makeDefaultImg(){
		// Without a group record there is no member list, so the current picture stays as it is.
		if(gInfo == null) return;
		new MakeGroupThumbUtil(this, ivGroupPic, gInfo.getSortGroupUsers(this), userThumbLoader, true, relationMap);
	}
	
	/**
	 * 기본 이미지 경로로 이미지 세팅
	 */
	private void basePhoto(){
		
		// Decodes the chosen file at 150x150 and applies the mask. An empty path or a failed
		// decode falls back to the default image.
		if(!TextUtils.isEmpty(photoPath)){			
			Bitmap res = ImageUtil.getFileToBitmap(photoPath, 150, 150);		
			if(res != null){
				ivGroupPic.setImageBitmap(ImageUtil.getMaskedBitmap(getResources(), res, true));
			} else makeDefaultImg();
		} else makeDefaultImg();
	}
	
	/**
	 * 사진 변경 
	 */
	private void showSelectPhotoDialog(){
		DialogThreeSelected dtsDialog = new DialogThreeSelected(this, null, onSelectListener, R.drawable.cm_ico_edit_camera, R.drawable.cm_ico_edit_gallery, R.drawable.cm_ico_edit_delete, getString(R.string.cm_camera), getString(R.string.cm_album), getString(R.string.cm_delete_btn));
		dtsDialog.show();
	}
	
	/**
	 * 앨범에서 사진 가져옴
	 */
	private void takeAlbum() {
		isLockEnable = false;
		// A fresh temp file is picked up front; it later becomes the crop output and the path sent
		// with the upload.
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_GALLERY);
	}
	
	/**
	 * 사진 찍기
	 */
	private void takePhoto() {
		isLockEnable = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO);
	}
	
	/**
	 * 임시 사진 경로 가져옴
	 */
	private String getTempPhotoPath(){
		// The millisecond count is appended straight onto the cache path, so each call names a new
		// file. Only the parent directory is created; the file itself is left to whichever screen
		// writes it.
		String path = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		File dir = new File(path + System.currentTimeMillis());
		if(!dir.getParentFile().exists()) dir.getParentFile().mkdirs();
		return dir.getAbsolutePath();
	}
	
	/**
	 * A fixed name, so each upload's thumbnail overwrites the previous one.
	 */
	private String getTempThumbPath(){
		String path = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		File dir = new File(path + "GroupTempThumb");
		if(!dir.getParentFile().exists()) dir.getParentFile().mkdirs();
		return dir.getAbsolutePath();
	}
	
	/**
	 * 그룹 아이디에 해당하는 이미지를 전부 최신화 시킨다.
	 */	
	private void deleteGroupImg(boolean isDel){	
		// Removes the memory copy and four disk cache entries so that loaders fetch again. The
		// checksum becomes "0" after a deletion and "99" after an upload, which initLayout reads
		// as no picture and as a picture to download.
		userThumbLoader.popMemory(gId, false);//해당 그룹 이미지를 메모리에서 지운다.
		
		String cacheDir = FileIOUtil.getDefaultDiskCachePath(this, "friend");//캐쉬 디렉토리		
		
		FileIOUtil.deleteFile(cacheDir, gId);
		FileIOUtil.deleteFile(cacheDir, gId + "done");
		FileIOUtil.deleteFile(cacheDir, gId +"_ori");
		FileIOUtil.deleteFile(cacheDir, gId + "_ori" + "done");
		String sum ="99";
		if(isDel) sum = "0";	
		playotoSql.getExecuteGRelation().updateCheckSum(true, gId, sum);//체크섬 업데이트 		
		relationMap.getGRelationInfo(gId).setImgCheckSum(sum);//메모리 정보 업데이트		
	}
	
	
	/**
	 * 그룹 정보 변경 전송 (이미지가 없으면 1965, 있으면 2390 파일 업로드)
	 */
	private void sendChangeGroupInfo(){
		// changeName stays null when the name is unchanged, so the packet builders receive null
		// for that field. gName is updated before sending so the success handlers save the new
		// name.
		String changeName = null;
		String imgDel = null;
		
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE );
		
		if(!gName.equals(etName.getText().toString())) {
			gName = etName.getText().toString();
			changeName = etName.getText().toString();
		}
		
		// With no new picture, packet 1965 carries imgDel "2" for untouched or "1" for deleted.
		if(sendPhotoPath == null){
			imgDel = "2";//이미지 전송 안함 
			if(isDelPicture) imgDel = "1";//삭제
			
			String sessionId = spf.getString("SESSION_ID", "");
			String data = TalkNewMakePacket.make1965(sessionId, gId, changeName, imgDel);
			HttpSendTask http1965 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1965, false, "POST", this, 2, playotoSql);
			http1965.executeTask("http://api1.talk-server.example:9080/message", "1965", "1965", data, sessionId);			
			
		} else {
			try {
				// Writes a 200x200 thumbnail of the chosen photo to the fixed temp path. The byte
				// sizes of both files go into the 2390 header.
				sendThumbPath = getTempThumbPath();				
				
				ImageUtil.getIamgeThumbNail(sendPhotoPath, sendThumbPath, packetResultHandler, this, 200, 200);	
				
				File photoFile = new File(sendPhotoPath);
				File thumbFile = new File(sendThumbPath);
				
				UUID uuid = UUID.randomUUID();
				// A UUID without dashes has 32 hex characters, and the first 24 are kept. The same
				// key goes into both the packet and the upload task.
				String ariaKey = uuid.toString().replace("-", "").substring(0, 24);
				spf.getString("SESSION_ID", "");

				byte[] data = TalkNewMakeFilePacket.makeTcp2390(spf, ariaKey, spf.getString("SESSION_ID", ""), gId, changeName, String.valueOf(photoFile.length()), String.valueOf(thumbFile.length()), 0);
				
				// This reply comes through resultListener rather than packetResultHandler.
				TalkFileUploadTask file2390 = new TalkFileUploadTask(getProgressDialLog(), ariaKey, "2390", 2391, data, photoFile, thumbFile, null, 0, null, resultListener, this);
				file2390.executeTask();
								
			} catch(Exception ex){}
		}		
	}
	

	
	private TalkFileUploadTask.UploadListener resultListener = new TalkFileUploadTask.UploadListener() {		
		@Override
		public void onUpLoadStart(Object key, String fileId, long fullSize, long offset) {}
		
		@Override
		public void onUpLoadProgress(Object key, String fileId, long size) {}

		@Override
		public void onResultFileUpLoad(Object key, String packetNum,
				TalkFileUploadParse parse) {
			
			// Reposts the upload result to the handler as UPLOAD_END after 500 ms, so the database
			// and UI work runs on the handler's thread.
			Message msg = new Message();
			msg.what = UPLOAD_END;
			msg.obj = parse;
			packetResultHandler.sendMessageDelayed(msg, 500);		
			
		}
		
		@Override
		public void onResultFileUpLoadFail(Object key, String fileId, String packetNum, long retCode) {
			// retCode -2 shows nothing, -10 shows the network message, and any other code is shown
			// as a raw number.
			if (retCode != -2) {
				if (retCode == -10) {
					Toast.makeText(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GroupSettingRenewalActivity.this, "RetCode : " + retCode, Toast.LENGTH_SHORT).show();
				}
			}

		}
	};
	
	
	/**
	 * Receives packet replies as a Bundle whose "MSG_BODY_DATA" holds the body. A missing key or a
	 * failed parse shows the generic network dialog.
	 */
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			Bundle b;
			String bodyData;
			
			switch (m.what) {
			
			case 1335://알람 ON OFF
				b = (Bundle) m.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if(parse.parse(bodyData)){
						if(parse.retCode > 0){
							// The value sent was already the flipped one, so flipping here only
							// after success keeps the local state equal to the server's.
							isAlert = (isAlert == 1) ? 2 : 1;
							playotoSql.updateIsAlertOff(true, gId, 1, isAlert);//상태 업데이트
							settingGroupInfo();//화면 변경
							String s = (isAlert == 1) ? getString(R.string.group_alert_off_202) : getString(R.string.group_alert_on_202);
							Toast.makeText(GroupSettingRenewalActivity.this, s, Toast.LENGTH_SHORT).show();
						} else {
							LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				} else {
					LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case 1235://그룹의 즐겨찾기
				b = (Bundle) m.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					
					TalkNewParseBase parse = new TalkNewParseBase();
					// On success the flag flips as in 1335. Codes -502 and -503 go to
					// TalkService.startUserKill, and any other result shows its code.
					if(parse.parse(bodyData) && parse.retCode > 0){
							isFavorite = (isFavorite == 1) ? 2 : 1;
							playotoSql.getExecuteGRelation().updateIsFavorite(true, gId, isFavorite);
							settingGroupInfo();
							String toastStr = (isFavorite == 1) ? getString(R.string.otog_favorite_added) : getString(R.string.otog_favorite_removed);
							Toast.makeText(GroupSettingRenewalActivity.this, toastStr, Toast.LENGTH_SHORT).show();
					} else if(parse.retCode == -502 || parse.retCode == -503) {
	                    TalkService.startUserKill(GroupSettingRenewalActivity.this);
	                } else {
						LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				} else {
					LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case 1965://그룹 정보 수정
				b = (Bundle) m.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1975 parse = new TalkNewParse1975();
					if(parse.parse(bodyData)){
						if(parse.retCode > 0){
			
							try{
								//db에 저장
								playotoSql.getExecuteChatRoom().updateChatRoomName(true, gId, 1, gName);
								playotoSql.getExecuteGRelation().updateGroupName(true, gId, gName);
								relationMap.getGRelationInfo(gId).setGroupName(gName);
								if(isDelPicture){
									deleteGroupImg(true);
								}
								insertEditMsg(parse.msgId, parse.msgType, parse.regDate);
							} catch(Exception ex){}
							
							// Runs even if the saves above throw, so the screen closes on every
							// successful reply.
							finish();
						} else {
							// -510 gets its own message; any other failure code is shown next to
							// "1370:".
							if(parse.retCode == -510){
								LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.group_get_out_alert), getString(R.string.cm_ok_btn), null, true, null, null);
							} else {
								LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network) + "(1370:" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);								
							}
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				} else {
					LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case 1970://채팅방 나가기
				b = (Bundle) m.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if(parse.parse(bodyData)){
						// Only a code of exactly 1 counts as success here, unlike the > 0 checks
						// above. RESULT_OK tells the caller the group was left.
						if(parse.retCode == 1){
							//방 삭제
							playotoSql.deleteChatRoom(GroupSettingRenewalActivity.this, gId, 1);
							Toast.makeText(GroupSettingRenewalActivity.this, getString(R.string.s_group_out_complete_202), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				} else {
					LayoutUtil.showDefaultDialog(GroupSettingRenewalActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			// Upload success: deleteGroupImg(false) sets the checksum to "99" so the new picture
			// is downloaded, then the name is saved as in 1965. The screen closes even if these
			// steps throw.
			case UPLOAD_END:
				try {
					TalkFileUploadParse parse = (TalkFileUploadParse) m.obj;
					deleteGroupImg(false);
					//db에 저장
					playotoSql.getExecuteChatRoom().updateChatRoomName(true, gId, 1, gName);
					playotoSql.getExecuteGRelation().updateGroupName(true, gId, gName);
					relationMap.getGRelationInfo(gId).setGroupName(gName);
					insertEditMsg(parse.msgId, parse.msgType, parse.regDate);
				} catch(Exception ex){}
				finish();
				break;
			}
		}

	};
	

	/**
	 * 변경된 이미지에 따라서 적용된 내용을 찾아서 DB에 저장해준다.
	 * 최신화 명령을 날려줌
	 * @param msgIdx
	 * @param msgType
	 * @param regDate
	 */
	private void insertEditMsg(String msgIdx, int msgType, long regDate){
		// Records the edit as a chat message in the group: empty sender, the user's own id as
		// content, and the server's id, type and time. The cipher stays null if it cannot be built
		// from "DBEN_KEY". A broadcast then tells listeners to refresh the chat list.
		if(getProgressDialLog() != null) getProgressDialLog().show();
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE );
		String myId = spf.getString("USER_ID_TELINK2", "");
		
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setMsgId(msgIdx);
		msgInfo.setCheckMsgId(msgIdx);
		msgInfo.setSenderId("");
		msgInfo.setMsgType(msgType);
		msgInfo.setMsgContent(myId);
		msgInfo.setMsgTime(regDate);
		msgInfo.setGroupId(gId);
		
		ARIACipher cipher = null;
		try {
			cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
		} catch(Exception ex) {}
		
		playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, gId, gId, cipher, null, true);
		Intent intent = new Intent();
		intent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
		sendBroadcast(intent);
		
		if(getProgressDialLog() != null && getProgressDialLog().isShowing()) getProgressDialLog().dismiss();
		Toast.makeText(this, getString(R.string.s_group_setting_save_202), Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * 카메라나 갤러리 인텐트 종료 이벤트
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results are dropped before super is called, so a cancelled crop
		// leaves the previous picture state unchanged.
		if (resultCode != RESULT_OK) { // 오류 발생 시 종료
			return;
		}
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			// The camera and gallery cases break out to the crop step below. The crop case applies
			// the picture and returns, and unknown codes return.
			case ACTIVITY_RESULT_TAKE_PHOTO :// 카메라 및 갤러리에서 받은 이미지를 일정 사이즈로 크롭함.

				break;
			case ACTIVITY_RESULT_TAKE_GALLERY :
				mImageCaptureUri = intent.getData();
				break;
			case ACTIVITY_RESULT_CROP :// 크롭된 사진을 적용시킴
				// curImgURI is not saved across recreation, so a fresh temp path is used when it
				// is null.
				if(curImgURI == null) curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				
				photoPath = curImgURI.getPath();
				
				sendPhotoPath = curImgURI.getPath();
				isDelPicture = false;
				basePhoto();
				// When a lock password is set, "IS_BACKGROUND" in the "COMMON" preferences is
				// reset to false.
				SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE );
				if(!spf.getString("LOCK_PASSWORD", "").equals("")) {
					spf.edit().putBoolean("IS_BACKGROUND", false).commit();
				}
				return;
			default :
				return;
		}
		try{
			//카메라 사진은 갤러리에 등록한 뒤 크롭 화면으로 넘긴다
			if(requestCode == ACTIVITY_RESULT_TAKE_PHOTO){
				if(curImgURI == null) curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
				
				Bitmap b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), packetResultHandler);
				if(b != null) b.recycle();
				
				//갤러리에 전송			
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){			
					File f = new File(curImgURI.getPath());
					String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null);
					mImageCaptureUri = (insertedUri != null) ? Uri.parse(insertedUri) : curImgURI;
				} else mImageCaptureUri = curImgURI;				
			}
			
			// Asks for a 1:1 crop written to curImgURI, which the ACTIVITY_RESULT_CROP case reads
			// back. Any exception here, such as no crop screen being available, shows the
			// attach-failure toast.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(mImageCaptureUri, "image/*");
			cropIntent.putExtra("output", curImgURI);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("scale", true);
			startActivityForResult(cropIntent, ACTIVITY_RESULT_CROP);
		}catch(Exception e){
			Toast.makeText(this, getString(R.string.lb_picture_attach_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 뒤로 가기 키 처리
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// The back key runs the unsaved-changes check and returns false without calling super, so
		// closing is left to that check or to its dialog.
		case KeyEvent.KEYCODE_BACK :
			saveChangeGroupInfoCheck();						
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
