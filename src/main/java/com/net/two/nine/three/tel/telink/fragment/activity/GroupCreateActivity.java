/*
 * Lets the user name a new group, optionally pick a photo for it, and choose members from their
 * friend list, then asks the server to create the group and stores it in the local database.
 * initLayout wires the views and loads friends through setListData. Clicks on the friend list add
 * or remove entries in selectFriendItems, the one list that both the check list and the horizontal
 * name strip read. The apply button checks the input, then sends packet 1950 when no photo is set
 * or uploads the photo and a thumbnail as packet 2380. Replies reach packetResultHandler, which
 * calls commitGroup to save the group and finish with RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupAddMemberAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogPhotoSelectMode;
import com.net.two.nine.three.tel.telink.dialog.DialogPhotoSelectMode.OnPhotoSelectMode;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask.UploadListener;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1340;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;
import com.net.two.nine.three.tel.telink.utils.view.HorizontialListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen for creating a group. Listeners share state through the fields below, and
 * selectFriendItems is given to the member adapter and read directly by
 * SelectedHorizontialAdapter.
 */
public class GroupCreateActivity extends BaseFragmentActivity {

    // 사진 관련 요청 코드
    public static final int ACTIVITY_RESULT_GET_IMAGE               = 7000;
    public static final int ACTIVITY_RESULT_CAPTURE_IMAGE           = 7001;

    // 그룹 만들기
    public static final int ACTIVITY_RESULT_CREATE_GROUP            = 10201;

    /**
     * Message code that resultListener posts to packetResultHandler after a successful upload,
     * with the new group id in obj. It differs from 1950 so the handler's switch can tell the two
     * create paths apart.
     */
    private final int       UPLOAD_END                              = 110222;

    /** 그룹 대표 이미지 */
    private ImageView       ivGroupCreatePic                        = null;

    /** 그룹 이름 수정 */
    private DrawLengthEditText etGroupCreateName                    = null;

    /** 그룹 이름 길이 표시 */
    private TextView        tvGroupCreateNameLen                    = null;

    /** 취소 버튼 */
    private Button          btnBottomLeft                           = null;
    /** 적용 버튼 */
    private Button          btnBottomRight                          = null;

    /**
     * takePhoto and albumPhoto pass the literals 5000 and 5001, which equal these constants, so
     * onActivityResult's switch matches their results.
     */
    private final int       ACTIVITY_RESULT_TAKE_PHOTO              = 5000;
    private final int       ACTIVITY_RESULT_TAKE_GALLERY            = 5001;
    private final int       ACTIVITY_RESULT_CROP                    = 5002;

    /**
     * Source image handed to the crop intent: either the URI returned by the gallery pick or a URI
     * built from the captured camera file.
     */
    private Uri             mImageCaptureUri;
    /**
     * File URI that the camera and crop write to. It is built from getPhotoPath, like saveCurStr,
     * so basePhoto reads the cropped result from saveCurStr.
     */
    private Uri             curImgURI;
    /**
     * Path of the chosen photo, or null when none is chosen. Null sends packet 1950 with no image,
     * and non-null starts the 2380 file upload. A cancelled or failed pick sets it back to null.
     */
    private String          saveCurStr                              = null;

    /**
     * Blocks re-entry into the apply branch. It is released after each failed check and right
     * after a request is started, so it covers only the synchronous part of the click.
     */
    private boolean         isPacketLock                            = false;
    /**
     * Path of the thumbnail upload file: saveCurStr with a "_thumb" suffix.
     */
    private String          groupThumbPath                          = null;

    // ------------------------------------------------------------- 그룹 생성
    /** 친구 검색 */
    private CommonEditText       etFriendsSearch                    = null;

    /** 가로 친구 보기 */
    private HorizontialListView hlvFriendsList                      = null;

    /**
     * Adapter for the horizontal strip of selected friend names. It is created in initLayout.
     */
    private SelectedHorizontialAdapter
                            horiAdapter                             = null;

    /** 둥근 사각형 그림자 */
    private ImageView       ivListShadow                            = null;

    /** 친구 리스트 */
    private ListView        lvFriendsList                           = null;

    /** 친구 리스트 adapter */
    private GroupAddMemberAdapter
                            gaMemberAdapter                         = null;
    /**
     * Full friend list without the user's own id. searchFItems filters from it, and it is never
     * filtered in place.
     */
    private ArrayList<FRelationInfo>
                            fListItems                              = new ArrayList<FRelationInfo>();

    /**
     * Chosen members in the order they were picked. Positions in the horizontal strip are indices
     * into this list.
     */
    private ArrayList<FRelationInfo>
                            selectFriendItems                       = new ArrayList<FRelationInfo>();;

    // Activity State 변경에 의한 변수 보전
    private final String    SAVE_GROUP_NAME                         = "SAVE_GROUP_NAME";
    /**
     * Value restored from saved state. initLayout uses it to prefill the name field.
     */
    private String          groupName                               = "";

    private final String    SAVE_STATUS_NAME                        = "SAVE_STATUS_NAME";
    /**
     * Saved and restored together with the group name.
     */
    private String          groupStateName                          = "";

    /**
     * Key that keeps saveCurStr across activity recreation, for example while the camera or crop
     * activity is in front.
     */
    private final String    SAVE_PHOTO_TEMP                         = "SAVE_PHOTO_TEMP";

    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is loaded before initLayout, so a restored name and photo path are in place
        // when the name field is prefilled and basePhoto runs.
        super.onCreate(savedInstanceState);

        // The platform requires window features to be requested before setContentView. The custom
        // title is what LayoutUtil.setTileBar fills in below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_grouplist_right_creategroup);

        if (savedInstanceState != null) {
            loadSaveInstanceState(savedInstanceState);
        }

        /** 타이틀바 설정 */
        LayoutUtil.setTileBar(this, //
                R.layout.title_common, //
                R.id.ll_cm_title_bar_left, true, -1, //
                R.id.ll_cm_title_bar_right_1, false, -1, //
                R.id.ll_cm_title_bar_right_2, false, -1, //
                R.id.tv_cm_title_bar_title, getString(R.string.cm_group_new), //
                this.titleBtnClick);

        /** 텍스트, 이벤트 등 레이아웃 설정 */
        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the fields rather than the widgets, so the name field is restored only from
        // groupName.
        savedInstanceState.putString(SAVE_GROUP_NAME, groupName);
        savedInstanceState.putString(SAVE_STATUS_NAME, groupStateName);
        savedInstanceState.putString(SAVE_PHOTO_TEMP, saveCurStr);
    }

    /**
     * Reads the three keys written by onSaveInstanceState. Bundle.getString returns null for a
     * missing key.
     */
    private void loadSaveInstanceState(Bundle savedInstanceState) {
        this.groupName = savedInstanceState.getString(SAVE_GROUP_NAME);
        this.groupStateName = savedInstanceState.getString(SAVE_STATUS_NAME);
        this.saveCurStr = savedInstanceState.getString(SAVE_PHOTO_TEMP);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including each return from the camera, gallery or crop activity.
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

    // -----------------------------------------------------------------------
    /**
     * 타이틀 리스너
     */
    private OnClickListener titleBtnClick                   = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left title button is handled. It closes the screen without calling
            // setResult, so the caller gets the platform's default cancelled result.
            switch (v.getId()) {
            case R.id.ll_cm_title_bar_left:
                GroupCreateActivity.this.finish();
                break;
            default:
                break;
            }
        }

    };
    // -----------------------------------------------------------------------
    /**
     * 각 엑티비티 리스너 ( 사진, 취소, 적용 )
     */
    private OnClickListener activityClickListener           = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_create_group_photo:
                // The dialog calls back through onPhotoSelectMode, which starts either takePhoto
                // or albumPhoto.
                new DialogPhotoSelectMode(GroupCreateActivity.this, onPhotoSelectMode).show();
                break;
            case R.id.btn_common_bottom_left:
                GroupCreateActivity.this.finish();
                break;
            case R.id.btn_common_bottom_right:
                // The lock is set before any check. Every exit from this branch clears it again:
                // the two early breaks and the line after the request is dispatched.
                if (!isPacketLock) {
                    isPacketLock = true;
                    // The name is read from the field at click time, not from groupName.
                    String gName = etGroupCreateName.getText().toString();
                    String gStateName = null;
                    // An empty name shows a dialog, clears the lock, and break leaves the switch
                    // without sending anything.
                    if (gName.length() == 0) {
                        // 이름이 없습니다.
                        LayoutUtil
                                .showDefaultDialog(
                                        GroupCreateActivity.this,
                                        GroupCreateActivity.this
                                                .getString(R.string.group_make_group_name_msg),
                                        GroupCreateActivity.this
                                                .getString(R.string.cm_ok_btn),
                                        null, true, null, null);
                        isPacketLock = false;
                        break;
                    }
                    // At least one selected friend is required. The user's own id is added later,
                    // so it never counts here.
                    if (selectFriendItems.size() == 0) {
                        // 그룹원이 아무도 지정되지 않았습니다.
                        LayoutUtil
                                .showDefaultDialog(
                                        GroupCreateActivity.this,
                                        GroupCreateActivity.this
                                                .getString(R.string.group_make_group_user_msg),
                                        GroupCreateActivity.this
                                                .getString(R.string.cm_ok_btn),
                                        null, true, null, null);
                        isPacketLock = false;
                        break;
                    }

                    // The member ids are the selected friends' auth ids followed by the value
                    // stored under USER_ID_TELINK2. Two selected friends give a list of three ids.
                    ArrayList<String> ftlList = new ArrayList<String>();
                    for (int i = 0; i < selectFriendItems.size(); i++) {
                        ftlList.add(selectFriendItems.get(i).getAuthId());
                    }
                    SharedPreferences spf = getSharedPreferences(
                            "TALK", MODE_PRIVATE);
                    ftlList.add(spf.getString("USER_ID_TELINK2", ""));

                    // One progress dialog is created and handed to whichever task runs below.
                    DialogProgress dp = new DialogProgress(
                            GroupCreateActivity.this);

                    // 선택된 대표 이미지가 없다.
                    if (saveCurStr == null) {
                        // No photo path: the member ids and name are packed by make1950 and posted
                        // as packet 1950. packetResultHandler's case 1950 handles the reply.
                        String sessionId = spf.getString(
                                "SESSION_ID", "");
                        String sendData = TalkNewMakePacket.make1950(sessionId,
                                ftlList, gName);
                        HttpSendTask http1950 = new HttpSendTask(dp,
                                packetResultHandler, 1950, false, "POST", GroupCreateActivity.this, 2, playotoSql);
                        http1950.executeTask(
                                "http://api1.service.example:9080/message",
                                "1950", "1950", sendData, sessionId);
                    } else {  // 선택된 대표 이미지가 있다.
                        try {
                            // The thumbnail sits next to the photo file, so both use the same
                            // cache directory.
                            groupThumbPath = saveCurStr + "_thumb";

                            // Builds a 200 by 200 thumbnail from the chosen photo at
                            // groupThumbPath. The File lengths of both files go into the 2380
                            // header below.
                            ImageUtil.getIamgeThumbNail(saveCurStr, groupThumbPath, packetResultHandler, GroupCreateActivity.this, 200, 200);

                            File photoFile = new File(saveCurStr);
                            File thumbFile = new File(groupThumbPath);

                            // Random UUID text is 36 characters. Removing the four dashes leaves
                            // 32 hex characters, and substring keeps the first 24. The same key
                            // goes to makeTcp2380 and to the upload task.
                            String ariaKey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                            // The sizes are passed as decimal strings. File.length() returns 0 for
                            // a file that does not exist.
                            byte[] data = TalkNewMakeFilePacket
                                     .makeTcp2380(spf, ariaKey, spf.getString("SESSION_ID", ""), 
                                             gStateName, gName, ftlList, String.valueOf(photoFile.length()), String.valueOf(thumbFile.length()), 0);

                             // Uploads the photo and thumbnail with the packet built above.
                             // Progress and results are reported to resultListener.
                             TalkFileUploadTask file2380 = new TalkFileUploadTask(dp, ariaKey, "2380", 2381, data, photoFile, thumbFile, null, 0, null, resultListener, GroupCreateActivity.this);
                             file2380.executeTask();
                         } 
                         catch (Exception e) {}  
                    }
                    // Released once the request is dispatched, not when the reply arrives.
                    isPacketLock = false;
                }
                break;
            default:
                break;
            }
        }
    };

    /** 파일 업로드 리스너 */
     private UploadListener resultListener  = new UploadListener() {
            // Start and progress events are ignored. Only the final success or failure callbacks
            // act.
            @Override
            public void onUpLoadStart(Object key, String fileId, long fullSize, long offset) {

            }
             
            @Override
            public void onUpLoadProgress(Object key, String fileId, long size) {}
            
            @Override
            public void onResultFileUpLoad(Object key, String packetNum, TalkFileUploadParse parser) {
                 // On success the server's group id is posted as UPLOAD_END with a 500 ms delay.
                 // The handler then calls commitGroup on the thread that owns the handler.
                 Message msg = new Message();
                 msg.what = UPLOAD_END;
                 msg.obj = parser.groupId;
                 packetResultHandler.sendMessageDelayed(msg, 500);
            }
             
            @Override
            public void onResultFileUpLoadFail(Object key, String fileId, String packetNum, long retCode) {
                // retCode -2 is ignored with no message, -10 shows the network-check toast, and
                // any other code is shown as a raw number.
                if (retCode != -2) {
                    if(retCode == -10)
                        Toast.makeText(GroupCreateActivity.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(GroupCreateActivity.this, "RetCode : " + retCode, Toast.LENGTH_SHORT).show();
                }
            }
         };
    // -----------------------------------------------------------------------
      
    /**
     * 패킷 결과 처리
     */
    private Handler                  packetResultHandler    = new Handler() {
          @Override
          public void handleMessage(Message message) {
               // Two results arrive here: what 1950 with a Bundle reply from HttpSendTask, and
               // UPLOAD_END with a group id from resultListener. Both successes end in
               // commitGroup.
               switch (message.what) {
               case 1950:
                    // The HTTP reply body is expected under MSG_BODY_DATA. A Bundle without it is
                    // handled as a network failure in the else branch.
                    Bundle b = (Bundle) message.obj;

                    if (b.containsKey("MSG_BODY_DATA")) {
                         String bodyData = b.getString("MSG_BODY_DATA");

                         TalkNewParse1340 parse = new TalkNewParse1340();
                         if (parse.parse(bodyData)) {
                              // The order of these checks matters. 1 commits the group. -503 and
                              // -502 are caught before the general "< -500" test, so they start
                              // TalkService.startUserKill instead of the limit dialog. Codes such
                              // as -501 or -600 show the limit dialog. -500 is not below -500, so
                              // it falls to processErrorRet along with values like -1 or 0.
                              if (parse.retCode == 1) {
                                   commitGroup(parse.groupId);
                              }
                              else if(parse.retCode == -503 || parse.retCode == -502) {
                                  TalkService.startUserKill(GroupCreateActivity.this);
                              }
                              else if (parse.retCode < -500) {
                                   DialogDefault dd = new DialogDefault(GroupCreateActivity.this);
                                   dd.setText(getString(R.string.group_make_group_user_limited), getString(R.string.cm_ok_btn));
                                   dd.show();
                              }
                              else
                                  processErrorRet(parse.retCode, 1950);
                         }
                         else {
                             // The body could not be parsed, so the network-check dialog is shown.
                             LayoutUtil
                             .showDefaultDialog(
                                     GroupCreateActivity.this,
                                     GroupCreateActivity.this
                                             .getString(R.string.cm_cmt_check_network),
                                     GroupCreateActivity.this
                                             .getString(R.string.cm_ok_btn),
                                     null, true, null, null);
                         }
                    }
                    else {
                        LayoutUtil
                        .showDefaultDialog(
                                GroupCreateActivity.this,
                                GroupCreateActivity.this
                                        .getString(R.string.cm_cmt_check_network),
                                GroupCreateActivity.this
                                        .getString(R.string.cm_ok_btn),
                                null, true, null, null);
                    }
                    break;

               case UPLOAD_END:
                   // obj is the group id that onResultFileUpLoad took from the upload parser.
                   commitGroup((String) message.obj);
                   break;
               default:
                   break;
               }
          }
     };

    // -----------------------------------------------------------------------
    private OnPhotoSelectMode onPhotoSelectMode             = new OnPhotoSelectMode() {
        // Both callbacks start an activity whose result comes back to onActivityResult.
        @Override
        public void onTakeMedia() {
            takePhoto();
        }

        @Override
        public void onSelectMedia() {
            albumPhoto();
        }
    };
    // -----------------------------------------------------------------------

    /**
     * 생성된 그룹을 로컬 DB에 저장한다.
     */
    private void commitGroup(String groupId) {
         // Builds the local group record from the server's group id. The creator is stored as
         // master, using the id under USER_ID_TELINK2.
         SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
         GRelationInfo gInfo = new GRelationInfo();
         gInfo.setMasterId(spf.getString("USER_ID_TELINK2", ""));
         gInfo.setGroupId(groupId);
         gInfo.setIsSuper(2);
         // When a photo was chosen, its local path is stored in the image checksum field.
         if (saveCurStr != null)
             gInfo.setImgCheckSum(saveCurStr);

         gInfo.setIsNew(1);
         gInfo.setIsInvite(2);
         gInfo.setGroupName(etGroupCreateName.getText().toString());

         // Members are stored in the same order as in the request: each selected friend with its
         // FRelationInfo and isInvite 1, then the user's own entry with isInvite 2 and no friend
         // info.
         List<GUserRelationInfo> ftlList = new ArrayList<GUserRelationInfo>();
         for (int i = 0; i < selectFriendItems.size(); i++) {
             GUserRelationInfo user = new GUserRelationInfo();
             user.setAuthId(selectFriendItems.get(i).getAuthId());
             user.setIsBlock(2);
             user.setIsMember(1);
             user.setFRelationInfoUser(selectFriendItems.get(i));
             user.setIsInvite(1);
             ftlList.add(user);
         }

         GUserRelationInfo user = new GUserRelationInfo();
         user.setAuthId(spf.getString("USER_ID_TELINK2", ""));
         user.setIsBlock(2);
         user.setIsMember(1);
         user.setIsInvite(2);
         ftlList.add(user);

         gInfo.setGroupUsers(ftlList);

         // Writes the record to the local database through playotoSql's group executor.
         playotoSql.getExecuteGRelation().commitGRelationInfo(gInfo, true, null);

         Toast.makeText(this, getString(R.string.s_group_create_complete_202), Toast.LENGTH_SHORT).show();
         // RESULT_OK lets the starting activity tell a created group apart from a closed screen.
         setResult(Activity.RESULT_OK);
         finish();
     }
   
    // -----------------------------------------------------------------------
    /**
     * 사진 촬영 및 선택 관련
     */
    private String getPhotoPath() {
        // takePhoto and albumPhoto each call this twice, once for saveCurStr and once for
        // curImgURI. The crop writes to curImgURI while basePhoto reads saveCurStr, so both calls
        // must give the same file.
        String path = FileIOUtil.getDefaultDiskCachePath(this, "group/temp");

        File dir = new File(path + "temp");
        // The parent directory is created here so that the camera or crop activity can write the
        // file.
        if(!dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }

        return dir.getAbsolutePath();
    }

    private void takePhoto() {
        saveCurStr = getPhotoPath();
        // EXTRA_OUTPUT makes the camera write the picture to curImgURI. Request code 5000 returns
        // as ACTIVITY_RESULT_TAKE_PHOTO.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        curImgURI = Uri.fromFile(new File(getPhotoPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 5000);
    }

    private void albumPhoto() {
        // 선택한 이미지를 저장할 임시 경로
        saveCurStr = getPhotoPath();
        curImgURI = Uri.fromFile(new File(getPhotoPath()));
        // A gallery pick returns the chosen image's URI in the result intent's data. That URI is
        // then cropped into curImgURI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, 5001);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled crop, clears saveCurStr at the end. The apply
        // button then sends the no-photo request.
        if (resultCode == Activity.RESULT_OK) {
            // True when the result already carries a source URI, as with a gallery pick. When
            // false, a source URI must first be built from the captured file.
            boolean isTrue = false;
            switch (requestCode) {
            // The camera case only breaks, so control continues into the try block with isTrue
            // still false.
            case ACTIVITY_RESULT_TAKE_PHOTO:
                break;
            case ACTIVITY_RESULT_TAKE_GALLERY:
                mImageCaptureUri = data.getData();
                isTrue = true;
                break;
            // The cropped image is now at curImgURI, so it is displayed and the method returns
            // without starting another crop.
            case ACTIVITY_RESULT_CROP:
                SharedPreferences spf;
                // curImgURI is not kept in saved state, so after recreation it is null and is
                // rebuilt from getPhotoPath.
                if(curImgURI == null)
                    curImgURI = Uri.fromFile(new File(getPhotoPath()));

                basePhoto();

                // When COMMON preferences hold a non-empty LOCK_PASSWORD, IS_BACKGROUND is written
                // as false after a crop returns.
                spf = getSharedPreferences("COMMON", MODE_PRIVATE);
                String temp = spf.getString("LOCK_PASSWORD", "");
                if(!temp.equals("")) {
                    spf.edit().putBoolean("IS_BACKGROUND", false).commit();
                }
                return;
            default:
                return;
            }
            try {
                if (!isTrue) {
                    if(curImgURI == null)
                        curImgURI = Uri.fromFile(new File(getPhotoPath()));

                    // The same path is passed as source and target. The returned bitmap is not
                    // kept and is recycled at once.
                    Bitmap b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), packetResultHandler);
                    if(b != null)
                        b.recycle();

                    // With external storage mounted, the captured file is added to MediaStore and
                    // its content URI becomes the crop source. insertImage returns null on
                    // failure, and the file URI is then used instead.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File f = new File(curImgURI.getPath());
                        String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null);
                        mImageCaptureUri = (insertedUri != null) ? Uri.parse(insertedUri) : curImgURI;
                    }
                    else {
                        mImageCaptureUri = curImgURI;
                    }
                }
                // Asks for a square crop (aspect 1:1) written to curImgURI. Its result returns as
                // ACTIVITY_RESULT_CROP.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                startActivityForResult(intent, ACTIVITY_RESULT_CROP);
            } catch (Exception e) {
                // Any exception here, such as no activity able to handle the crop intent, drops
                // the photo selection.
                saveCurStr = null;
            }
        }
        else {
            saveCurStr = null;
        }
    }

    // -----------------------------------------------------------------------
    /**
     * 엑티비티 소스 및 이벤트 레이아웃 지정
     */
    private void initLayout() {
        /*
         * # 초기 생성 구성 구문
         */

        ivGroupCreatePic = (ImageView) findViewById(R.id.iv_create_group_photo);

        /*
         * # 그룹 이름 수정 구문
         */
        etGroupCreateName = (DrawLengthEditText) findViewById(R.id.et_create_group_name);
        btnBottomLeft = (Button) findViewById(R.id.btn_common_bottom_left);
        btnBottomRight = (Button) findViewById(R.id.btn_common_bottom_right);
        tvGroupCreateNameLen = (TextView) findViewById(R.id.tv_create_group_name_length);

        // Prefills the name from the restored groupName, which is empty on a fresh start.
        etGroupCreateName.setText(groupName);
        etGroupCreateName.setDrawTextView(tvGroupCreateNameLen, 20, "/", getResources().getColor(R.color.common_blue));

        btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
        btnBottomRight.setText(getString(R.string.cm_apply_btn));

        // 리스너 등록
        ivGroupCreatePic.setOnClickListener(activityClickListener);
        // One listener serves the photo, cancel and apply views, and switches on the view id.
        btnBottomLeft.setOnClickListener(activityClickListener);
        btnBottomRight.setOnClickListener(activityClickListener);

        /*
         * # 그룹 멤버 추가 구문
         */
        etFriendsSearch = (CommonEditText) findViewById(R.id.et_create_group_add_member_search);
        hlvFriendsList = (HorizontialListView) findViewById(R.id.hlv_create_group_add_member_user_list);
        ivListShadow = (ImageView) findViewById(R.id.iv_listview_shadow);
        lvFriendsList = (ListView) findViewById(R.id.lv_create_group_add_member_list);

        // 이벤트 등록
        etFriendsSearch.addTextChangedListener(textChangedListener);
        etFriendsSearch.setFocusChangedListener(focusChangeListener);
        // Both adapters exist before setListData runs, because setListData notifies them.
        horiAdapter = new SelectedHorizontialAdapter(this);
        hlvFriendsList.setAdapter(horiAdapter);
        hlvFriendsList.setOnItemClickListener(horiClickListener);
        lvFriendsList.setOnItemClickListener(listItemClickListener);

        // 리스트 설정.
        gaMemberAdapter = new GroupAddMemberAdapter(this,
                R.layout.activity_friendslist_right_modify_item_wapper,
                fListItems, selectFriendItems, lvFriendsList, userThumbLoader, null);
        // The member adapter is given the shadow view next to the list.
        gaMemberAdapter.setListShadow(ivListShadow);
        lvFriendsList.setAdapter(gaMemberAdapter);

        // Friends come from playotoSql's friend executor. When playotoSql is null, the list stays
        // empty.
        if (playotoSql != null)
            setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1));

        // After recreation this redraws a photo chosen before the restart.
        basePhoto();
    }

    /**
     * Decodes the chosen photo at 150 by 150 into the header image. It does nothing while no photo
     * is chosen.
     */
    private void basePhoto() {
        if (saveCurStr != null)
            ivGroupCreatePic.setImageBitmap(ImageUtil.getFileToBitmap(saveCurStr, 150, 150));
    }

    // -----------------------------------------------------------------------
    /**
     * 텍스트 변경 리스너
     */
    private TextWatcher        textChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reruns the filter on each change with the full current text.
            searchFItems(s.toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * 검색 필터
     */
    private void searchFItems(String searchString) {
        // A name matches on a plain substring, a case-insensitive substring, or a substring of its
        // convertToChosung form. Searching "ab" finds "Abc" through the lowercase check. Empty
        // text restores the full list.
        if (searchString.length() > 0) {
            ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();
            for (int i = 0; i < fListItems.size(); i++) {
                FRelationInfo friendInfo = fListItems.get(i);
                if (friendInfo.getSaveName().indexOf(searchString) != -1//
                        || friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1//
                        || StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1)
                    searchItem.add(fListItems.get(i));
            }
            // The adapter gets a new filtered list, and fListItems itself is left unchanged.
            gaMemberAdapter.setAdapterData(searchItem);
        } else {
            gaMemberAdapter.setAdapterData(fListItems);
        }
    }

    /**
     * 친구 리스트 설정 (본인 제외, 선택된 친구 정보 유지)
     */
    private void setListData(List<FRelationInfo> friendList) {
        // Rebuilds the full list, leaving out the user's own id. A friend who is already selected
        // is replaced by the instance held in selectFriendItems, so the same object sits in both
        // lists for the contains, remove and indexOf calls in the click listeners.
        fListItems.clear();
        SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
        for (int i = 0; i < friendList.size(); i++) {
            try {
                FRelationInfo fInfo = friendList.get(i);
                if (!fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                    for (int j = 0; j < selectFriendItems.size(); j++) {
                        if (fInfo.getAuthId().equals(selectFriendItems.get(j).getAuthId())) {
                            fInfo = selectFriendItems.get(j);
                            break;
                        }
                    }
                    fListItems.add(fInfo);
                }
            } catch (Exception e) {
                // A friend whose data throws is logged and left out, and the loop goes on.
                Log.e("OV_TALK", e.toString(), e);
            }
        }
        // The refreshes are posted to each view's queue, so they run after the current pass
        // through the UI thread.
        lvFriendsList.post(new Runnable() {
            @Override
            public void run() {
                gaMemberAdapter.notifyDataSetChanged();
            }
        });
        hlvFriendsList.post(new Runnable() {
            @Override
            public void run() {
                horiAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 친구 리스트 리스너
     */
    private OnItemClickListener        listItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position refers to the adapter's current data, which may be the filtered search list
            // rather than fListItems.
            FRelationInfo setion = gaMemberAdapter.getAdapterData().get(position);
            if (setion instanceof FRelationInfo) {
                // The check icon is switched directly on the clicked row, so the member adapter is
                // not notified.
                ImageView ivAddFriends = (ImageView) view.findViewById(R.id.iv_modify_body_check);
                FRelationInfo friendInfo = setion;
                if (selectFriendItems.contains(friendInfo)) {
                    selectFriendItems.remove(friendInfo);
                    ivAddFriends.setImageResource(R.drawable.cm_ico_new_check_box_n);
                } else {
                    ivAddFriends.setImageResource(R.drawable.cm_ico_new_check_box_p);
                    selectFriendItems.add(friendInfo);
                }

                // The title shows the member count, for example the add-member text followed by "
                // (3)" with three selected, and drops the count at zero.
                if(selectFriendItems.size() > 0) {
                    LayoutUtil.setTitleName(GroupCreateActivity.this, R.id.tv_cm_title_bar_title, getString(R.string.group_make_btn_member_add) + " (" + selectFriendItems.size() + ")");
                }
                else {
                    LayoutUtil.setTitleName(GroupCreateActivity.this, R.id.tv_cm_title_bar_title, getString(R.string.group_make_btn_member_add));
                }
                // The strip reads selectFriendItems directly, so it must be notified after each
                // add or remove.
                horiAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 포커스 리스너
     */
    private OnFocusChangeListener focusChangeListener        = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
            else
                etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
        }
    };

    // -----------------------------------------------------------------------
    /**
     * 가로 리스트 처리
     */
    private OnItemClickListener        horiClickListener     = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A strip position is an index into selectFriendItems, because the strip adapter reads
            // that list directly.
            FRelationInfo friendInfo = selectFriendItems.get(position);
            // Only a row currently on screen gets its icon reset. getChildAt takes an offset from
            // the first visible row: index 7 with first visible 5 is child 2. indexOf returns -1
            // for a friend who is not listed, which fails the range test.
            int index = fListItems.indexOf(friendInfo);
            if (lvFriendsList.getFirstVisiblePosition() <= index //
                    && lvFriendsList.getLastVisiblePosition() >= index) {
                ImageView checkView = (ImageView) lvFriendsList.getChildAt(index - lvFriendsList.getFirstVisiblePosition()).findViewById(
                        R.id.iv_modify_body_check);
                checkView.setImageResource(R.drawable.cm_ico_new_check_box_n);
            }
            // Removes by position after the object has been used above. The strip is then
            // refreshed.
            selectFriendItems.remove(position);
            horiAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the names of selected friends. Its count and items follow selectFriendItems live, so
     * each change to that list needs notifyDataSetChanged.
     */
    public class SelectedHorizontialAdapter extends BaseAdapter {
        private LayoutInflater Inflater;

        public SelectedHorizontialAdapter(Context context) {
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return selectFriendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectFriendItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, because selected entries carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the name is set again on every call, so a reused view
            // never shows a stale name.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.activity_grouplist_right_creategroup_addmem_hori_item, parent, false);
            }
            // layout 지정
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_group_add_member_hori_item);
            tvName.setText(selectFriendItems.get(position).getSaveName());

            return convertView;
        }
    }
}
