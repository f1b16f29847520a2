package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity {

    private ListView lvChatRoom;
    private ExEditText etTxtMsg;//edit text

    private ChatroomRightSlideDialog rightSlideDialog;//대화방 오른쪽 슬라이드

    private int chatUserMode;//대화 유저 모드

    private String receiverId;

    private ArrayList<FRelationInfo> chatMemList;//1대다 인원
    private String chatRoomId;

    private int isGroup;//0:개별,1:그룹
    private int isDelete;//삭제된채팅방 체크

    private MessageListAdapter messageListAdapter;
    private ArrayList<MsgInfo> messageList;//기존 메시지 리스트
    private Map<String, MsgInfo> messageMap;
    private Map<String, FRelationInfo> senderMap;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> sendMsgMaps;//송신메시지 맵

    private String chatTitle;

    private LinearLayout llAudioMouse;
    private TextView tvAudioMouseCount;
    private static long lastPlayTime = 0;//마지막 재생시간

    private boolean isAutoPlay;//음성메시지 자동재생 boolean
    private List<MsgInfo> audioList;//음성메시지 리스트

    private ARIACipher cipher;
    private OTOAudioManager audioManager;

    private DialogEmoticon dialogEmoticon;
    private MsgInfo delMsgInfo;
    private TextView txMemCount;


    private ChatDisconnectMsgSocket chatDisconnectMsgSocket;


    private View headerView;

    private Emoticon emoticonView;
    private ImageView ivEmoticon;
    private ChatroomRightSlideDialog.ChatRoomRightEventListener menuEventListener;
    private FRelationInfo cancelUser;
    private TalkHttpDownloadTask.DownloadListener downloadListener;
    private Handler mHandler;
    private Handler packetResultHandler;


    private void autoNextPlay() {
        if (audioList.size() > 0) {
            if (messageMap.containsKey(audioList.get(0).getMsgId())) {
                MsgInfo msgInfo = messageMap.get(audioList.get(0).getMsgId());
                messageListAdapter.clearPlayMesages();
                playAudioMessage(msgInfo);
                final int fBefore = messageList.indexOf(msgInfo);
                if (fBefore >= 0) {
                    lvChatRoom.post(new Runnable() {
                        @Override
                        public void run() {
                            lvChatRoom.setSelection(fBefore);
                        }
                    });
                }
            }
        }
    }

    private void morePlayList() {
        if (messageList.size() > 0) {
            List<MsgInfo> topMsgList = playotoSql.getExecuteMsg().getTopPlayMoreMessageItem(receiverId, isGroup, audioList.get(0).getMsgTime(), messageList.get(0).getMsgTime(), cipher);
            List<MsgInfo> msgList = playotoSql.getExecuteMsg().getMessageItems(receiverId, isGroup, audioList.get(0).getMsgTime(), true, 50, cipher, this);
            if (msgList.size() < 50) {
                lvChatRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lvChatRoom.getHeaderViewsCount() > 0) {
                            lvChatRoom.removeHeaderView(headerView);
                        }
                    }
                });

            }

            topMsgList.addAll(msgList);
            for (int i = 0; i < topMsgList.size(); i++) {
                MsgInfo messageInfo = topMsgList.get(i);
                addMessageFindFriend(0, messageInfo, true, true);
            }
            MsgInfo msgInfo = messageMap.get(audioList.get(0).getMsgId());

            asyncMessageListNotifyDataSetChanged(-1, false);


            messageListAdapter.clearPlayMesages();
            playAudioMessage(msgInfo);
            final int goSize = msgList.size();
            lvChatRoom.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChatRoom.setSelection(goSize);
                }
            }, 800);

            mHandler.sendEmptyMessage(800018);

        }
    }

    private void playAudioMessage(MsgInfo info) {

        if (info == null) return;

        //동일한 재생메시지 재생연타클릭
        if (messageListAdapter.getPlayMessageInfo() == info) {

            //일시정지 상태이면 재개, 아니면 일시정지
            if (info.getIsVoicePause() != 0 && info.getIsVoicePause() != 1) {
                info.setIsVoicePause(1);
                audioManager.resumePlayer();
                if (info != null && info.getHolder() != null && info.getHolder().messageView != null &&
                        info.getHolder().messageView.msgBody != null &&
                        info.getHolder().messageView.msgBody.ibtnVicContent != null) {
                    info.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_pause);
                }

            } else {
                info.setIsVoicePause(2);
                audioManager.pausePlayer();
                info.setVoiceProgress(info.getVoiceProgress() + 2);
                if (info.getHolder() != null && info.getHolder().messageView != null &&
                        info.getHolder().messageView.msgBody.pbVicContent != null) {
                    info.getHolder().messageView.msgBody.pbVicContent.setProgress(info.getVoiceProgress());
                    info.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                }
            }
            lastPlayTime = System.currentTimeMillis();
        } else {// 다른 음성메시지 재생
            //기존 음성메시지 초기화
            playResourceRelease(messageListAdapter.getPlayMessageInfo());
            addKeepScreenOn();
            messageListAdapter.setPlayMessageInfo(info);//재생정보 담기

            String filePath = null;
            if (!"".equals(info.getTemp2()) && info.getTemp2() != null) {
                filePath = info.getTemp2();
                File f = new File(filePath);
                if (!f.exists()) {
                    filePath = null;
                }
            }


            if (filePath == null) {
                String cacheDir = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "chatroom" + File.separator + chatRoomId);
                filePath = cacheDir + info.getMsgContent();
                if (!isInsideFolder(cacheDir, filePath)) {
                    playResourceRelease(info);
                    return;
                }
            }

            info.setVoiceLoad(true);

            boolean onDown = false;
            File f = new File(filePath);
            if (f.exists()) {
                if (f.length() > 0) {
                    onDown = true;
                }
            }

            if (onDown) {
                downloadListener.onDownLoadComplete(info, "", filePath, null, null);
            } else {
                asyncMessageListNotifyDataSetChanged(-1, false);
                if (f.exists()) {
                    if (f.length() == 0) {
                        f.delete();
                    }
                }

                String downloadUrl = ImageUtil.getDownLoadURL(this, "3", info.getMsgId(), "0");

                TalkHttpDownloadTask httpTask = new TalkHttpDownloadTask(this, info, downloadUrl,
                        filePath, null, null, downloadListener);

                httpTask.executeTask();
            }
        }
    }

    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void playResourceRelease(MsgInfo messageInfo) {
        if (messageInfo != null) {
            if (messageInfo.getHolder() != null && messageInfo.getHolder().messageView != null &&
                    messageInfo.getHolder().messageView.msgBody != null) {

                messageInfo.getHolder().messageView.msgBody.pbVicContent.setProgress(0);
                messageInfo.getHolder().messageView.msgBody.ibtnVicContent.setVisibility(View.VISIBLE);
                messageInfo.getHolder().messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                messageInfo.getHolder().messageView.msgBody.pbVicLoading.setVisibility(View.GONE);
            }

        }

        //프로그래스 리셋
        if (messageInfo != null) {
            messageInfo.setVoiceProgress(0);
            messageInfo.setIsVoicePause(0);
            messageListAdapter.setPlayMessageInfo(null);
        }

        clearKeepScreenOn();

    }


    private void unreadAudioMessageReflush() {
        audioList = playotoSql.getExecuteMsg().getUnreadAllAudioItem(receiverId, isGroup);
        if (audioList.size() == 0) {
            llAudioMouse.setVisibility(View.GONE);
            //음성메시지 리프레시시 리스트가 0이면 isAutoPlay 초기화
            stopAutoPlayAnimation();
            isAutoPlay = false;

        } else {
            llAudioMouse.setVisibility(View.VISIBLE);
            tvAudioMouseCount.setText(String.valueOf(audioList.size()));
        }
    }

    private void hideKeyboard() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //키패드 사라짐
                if (emoticonView.getVisibility() == View.VISIBLE) {
                    emoticonView.setVisibility(View.GONE);
                }
                if (dialogEmoticon != null) {
                    if (dialogEmoticon.isShowing()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialogEmoticon.cancel();
                            }
                        }, 200);
                    } else {
                        dialogEmoticon.cancel();
                    }
                    ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
                }
                inputMethodManagerHide();
            }
        });
    }

    private void inputMethodManagerShow() {
        etTxtMsg.setIsKeyshow(true);
        changeSendMode(2);
        InputMethodManager immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immKeyboard.showSoftInput(etTxtMsg, 0);
    }

    private void inputMethodManagerHide() {
        //키보드 삭제
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //키패드 사라짐
                etTxtMsg.setIsKeyshow(false);
                changeSendMode(0);
                InputMethodManager immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                immKeyboard.hideSoftInputFromWindow(etTxtMsg.getWindowToken(), 0);
            }
        });
    }

    private void exportConversation() {
        exportChat(true);
    }

    private void exportChat(boolean isText) {
        SharedPreferences spf = getSharedPreferences("TALK", 0);
        String myId = spf.getString("USER_ID_TELINK2", "");

        DialogProgress dp = new DialogProgress(this);
        FRelationInfo fInfo;
        FileOutputStream fos = null;
        try {
            dp.show();

            List<MsgInfo> msgList;
            if (isText) {
                msgList = playotoSql.getExecuteMsg().getAllMessageItems(receiverId, isGroup, true, cipher);
            } else {
                msgList = playotoSql.getExecuteMsg().getAllMessageItems(receiverId, isGroup, false, cipher);
            }

            String titleTail = "";
            if (isGroup == 1) {
                titleTail = txMemCount.getText().toString();
            }

            String title = String.format(getString(R.string.chatting_chat_with), chatTitle + titleTail);

            String saveTextPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OTOTalkChat.txt";
            File saveTextFile = new File(saveTextPath);

            if (saveTextFile.getParentFile().exists() == false) {
                saveTextFile.getParentFile().mkdirs();
            }

            fos = new FileOutputStream(saveTextFile);
            for (int i = 0; i < msgList.size(); i++) {
                MsgInfo msgInfo = msgList.get(i);

                if (!senderMap.containsKey(msgInfo.getSenderId())) {
                    if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                        fInfo = addMyInfo(spf);
                    } else {
                        fInfo = relationMap.getFRelationInfo(msgInfo.getSenderId());
                    }

                    if (fInfo != null) {
                        senderMap.put(msgInfo.getSenderId(), fInfo);
                    }
                } else {
                    fInfo = senderMap.get(msgInfo.getSenderId());
                }
                msgInfo.setFriendInfo(fInfo);

                if (msgInfo.getMsgType() == 6 || msgInfo.getMsgType() == 2 ||
                        msgInfo.getMsgType() == 4 || msgInfo.getMsgType() == 5
                        || msgInfo.getMsgType() == 15 || msgInfo.getMsgType() == 3) {
                    //해당 타입 메시지는 내보내지 않고 스킵
                } else {
                    fos.write((TimeManager.nanoToChatExportString(msgInfo.getMsgTime()) + ", ").getBytes());


                    if (msgInfo.getSenderId().equals(myId)) {
                        fos.write((getString(R.string.chatting_user) + " : ").getBytes());
                    } else if (msgInfo.getFriendInfo() != null) {
                        fos.write((msgInfo.getFriendInfo().getSaveName() + " : ").getBytes());
                    } else {
                        fos.write(getString(R.string.cm_friend).getBytes());
                    }
                    fos.write((msgInfo.getMsgContent() + "\r\n").getBytes());

                }
            }
            if (fos != null) fos.close();

            Uri fileUri = Uri.fromFile(saveTextFile);
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            uriList.add(fileUri);

            Intent emIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emIntent.setType("plain/text");
            emIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            String body = String.format(getString(R.string.chatting_history_export_cmt_msg), chatTitle + titleTail);
            emIntent.putExtra(Intent.EXTRA_TEXT, body);
            emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            startActivity(emIntent);
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
            checkSdCardWrite(e);
        } finally {
            dp.dismiss();
        }
    }

    private void openRightMenu() {

        if (playotoSql != null) {
            rightSlideDialog = new ChatroomRightSlideDialog(this, chatUserMode, menuEventListener,
                    userThumbLoader, relationMap, cUtil, talkService, playotoSql, getProgressDialLog());
            rightSlideDialog.show();

            hideKeyboard();
            new SettingDataLoadTask().executeTask();

        }
    }

    private void closeRightMenu() {
        if (rightSlideDialog != null) {
            if (rightSlideDialog.isShowing()) rightSlideDialog.dismiss();
        }
    }

    private void refreshRightMenu() {
        if (rightSlideDialog != null) {
            if (rightSlideDialog.isShowing()) rightSlideDialog.refreshList();
        }
    }

    private ArrayList<FRelationInfo> setSlideMenuList() {
        ArrayList<FRelationInfo> userList = new ArrayList<FRelationInfo>();
        SharedPreferences spf = getSharedPreferences("TALK", 0);

        FRelationInfo myInfo = new FRelationInfo();
        myInfo.setIsHeader(2);
        myInfo.setUserName(spf.getString("MY_PROFILE_NAME", ""));
        myInfo.setStateMessage(spf.getString("MY_PROFILE_MESSAGE", ""));
        myInfo.setAuthId(spf.getString("USER_ID_TELINK2", ""));
        myInfo.setIsNew(2);
        myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
        userList.add(myInfo);

        if (chatUserMode == 331331) {
            FRelationInfo fInfo = relationMap.getFRelationInfo(receiverId);
            if (fInfo != null) {
                userList.add(fInfo);
            }
        } else {
            for (FRelationInfo info : chatMemList) {
                if (!info.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                    userList.add(info);
                }
            }
        }

        return userList;
    }

    private void unReadItemsServerAlert() {
        if (playotoSql != null) {
            //메시지를 서버로보낸다(최종메시지정보를 가져온다)
            MsgInfo info = playotoSql.getExecuteMsg().getUnReadTextMsgLastItem(receiverId, isGroup);
            if (info != null) {
                String sessionId = getSharedSessionId();
                String sendData = TalkNewMakePacket.make1317(sessionId, receiverId, isGroup + "", info.getMsgId());
                if (talkService != null) {
                    int packetSeq = (int) (System.currentTimeMillis() % 999999999L);
                    sendMsgMaps.put(packetSeq, info);
                    talkService.sendChatPacket("1317", packetSeq, sessionId, sendData);
                }
            } else {//빈상태로 가라면 서버에서 받해오기
                getMessageStateFromServer();
            }
        }
    }

    private void getMessageStateFromServer() {
        String sessionId = getSharedSessionId();
        if (talkService != null) {
            talkService.getMessageStateFromServer(null, null, null, sessionId);
        }
    }

    private void deleteEmoticon(MsgInfo key) {
        delMsgInfo = key;

        String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
        String sendData = TalkNewMakePacket.make1338(sessionId, delMsgInfo.getMsgId());
        HttpSendTask http1338 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1338,
                false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
        http1338.executeTask("http://api1.talk.example:9080/message", "1338", "1338", sendData, sessionId);
    }

    private void send1235Packet(String isFav) {
        String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
        String roomType = String.valueOf(1);
        if (chatUserMode == 331331) {
            roomType = String.valueOf(2);
        }
        String data = TalkNewMakePacket.make1235(sessionId, receiverId, roomType, isFav);
        HttpSendTask http1235 = new HttpSendTask(getProgressDialLog(), packetResultHandler,
                1235, false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
        http1235.executeTask("http://api1.talk.example:9080/message", "1235", "1235", data, sessionId);
    }

    //초대취소
    private void sendInviteCancel(){

        if(cancelUser != null){
            String sessionId = getSharedPreferences("TALK", 0).getString("SESSION_ID", "");
            String sendData = TalkNewMakePacket.make1985(sessionId, receiverId, cancelUser.getAuthId());
            HttpSendTask http1985 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1985,
                    false, "POST", TalkChatRoomActivity.this, 2, playotoSql);
            http1985.executeTask("http://api1.talk.example:9080/message", "1985", "1985", sendData, sessionId);
        }else{
            Toast.makeText(this, getString(R.string.cm_not_cancel_202), Toast.LENGTH_SHORT).show();
        }
    }



    private void reSendMsg(MsgInfo messageInfo){

        if(isDelete == 1){//삭제된 채팅방
            Toast.makeText(this, getString(R.string.chatting_cmt_deleted_room), Toast.LENGTH_SHORT).show();
        }else{

            asyncMessageListNotifyDataSetChanged(-1, false);
            if(messageInfo.getMsgType() == 2 || messageInfo.getMsgType() == 5 ||
                    messageInfo.getMsgType() == 3 ||  messageInfo.getMsgType() == 15){

                messageInfo.setSending(false);
                messageInfo.setUpload(true);
                try {
                    //이미지전송모드
                    if(messageInfo.getMsgType() == 2){//포토
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp2(),null,receiverId,isGroup);
                    }else if(messageInfo.getMsgType() == 3){//이모티콘
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp3(),messageInfo.getTemp2(),receiverId,isGroup);
                    }else {
                        chatDisconnectMsgSocket.addSendMediaData(messageInfo,messageInfo.getTemp2(),
                                messageInfo.getTemp2()+"_thumb",receiverId,isGroup);
                    }
                    chatDisconnectMsgSocket.sendMediaStart();
                } catch (OutOfMemoryError e) {

                }catch (Exception e) {

                }
            }else{

                messageInfo.setSending(true);

                sendMessage(messageInfo,messageInfo.getMsgContent(),messageInfo.getMsgType(),receiverId,isGroup,
                        messageInfo.getTemp1(),messageInfo.getTemp2(),messageInfo.getTemp3(),null,null,null,null,messageInfo.getThumbWidth(),
                        messageInfo.getThumbHeight(),messageInfo.getOriWidth(),messageInfo.getOriHeight(),messageInfo.getMsgId());

            }



        }

    }


}
