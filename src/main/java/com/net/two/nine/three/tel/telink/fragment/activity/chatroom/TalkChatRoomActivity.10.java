package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.io.File;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TalkChatRoomActivity extends BaseFragmentActivity {
    private ARIACipher cipher;
    private View rootView;
    private RelativeLayout rlPatternView;
    private Toast errorToast;
    private int chatUserMode;
    private String receiverId;
    private ArrayList<FRelationInfo> chatMemList;
    private String chatRoomId;
    private int isGroup;
    private MessageListAdapter messageListAdapter;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> sendMsgMaps;
    private String saveCurStr;
    public boolean isNoImage;
    private boolean isPositionLast;
    private MessageStateUtil messageStateUtil;
    private boolean IS_GROUP_GREATE_NAME;
    private ChatRoomInfo chatRoomInfo;
    private LinearLayout llRight2;
    private String createGroupName;
    private Handler mHandler;
    private Handler packetResultHandler;
    private DialogDefault.OnDefaultDialogListener mediaScanDialogListener;
    private int tempMsgType;
    private String tempMsg;
    private String tempActionEmoticon;
    private long tempRecordTime;
    private String tempFilePath;

    /**
     * 내 화면 배경화면 설정 시작
     **/
    private int getResId(String modeStr, boolean isColor) {
        int resId;
        if (isColor) resId = ViewUtil.getWallPaperColorId(this, modeStr);
        else resId = ViewUtil.getWallPaperResId(modeStr);
        return resId;
    }

    private void setColor(int colorResId) {
        if (colorResId != 0) {
            rootView.setBackgroundColor(colorResId);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.chatroom_background_color));
        }
    }

    private void setPattern(int patternResId) {
        if (patternResId != 0) {
            rlPatternView.setBackgroundResource(patternResId);
        } else {
            rlPatternView.setBackgroundResource(R.drawable.empty);
        }
    }

    private void sendMessage(MsgInfo messageInfo, String content, int type, String receiverId, int isGroup,
            String temp1, String temp2, String temp3, String filePath, String fileUrl, String thumbPath,
            String thumbUrl, String thumbWidth, String thumbHeight, String originWidth, String originHeight,
            String checkMsgId) {
        if (talkService == null) {
            if (errorToast == null) errorToast = Toast.makeText(this, getString(R.string.cm_cmt_check_network),
                    Toast.LENGTH_SHORT);
            else errorToast.setText(getString(R.string.cm_cmt_check_network));
            errorToast.show();
            return;
        }
        String sessionId = getSharedSessionId();
        String param = TalkNewMakePacket.make1300(sessionId, content, String.valueOf(type), receiverId,
                String.valueOf(isGroup), temp1, temp2, temp3, filePath, fileUrl, thumbPath, thumbUrl, thumbWidth,
                thumbHeight, originWidth, originHeight, checkMsgId);
        int pkSeq = (int) (System.currentTimeMillis() % 999999999);
        sendMsgMaps.put(pkSeq, messageInfo);
        talkService.sendMsgPacket(pkSeq, sessionId, param, checkMsgId);
    }

    private void createGroup(String groupName) {
        ArrayList<String> ftl_list = new ArrayList<String>();
        for (FRelationInfo relationInfo : chatMemList) {
            ftl_list.add(relationInfo.getAuthId());
        }

        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        ftl_list.add(sharedPreferences.getString("USER_ID_TELINK2", ""));
        String sessionId = sharedPreferences.getString("SESSION_ID", "");
        String param = TalkNewMakePacket.make1340(sessionId, ftl_list, groupName);
        HttpSendTask http1340 =
                new HttpSendTask(null, packetResultHandler, 1340, false, "POST", this, 2, playotoSql);
        http1340.executeTask("http://msg-server.example:9080/message", "1340", "1340", param, sessionId);
    }

    @SuppressWarnings("WrongConstant")
    private void commitGroup(String masterId) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);

        GRelationInfo chatRoomInfo = new GRelationInfo();
        chatRoomInfo.setMasterId(sharedPreferences.getString("USER_ID_TELINK2", ""));
        chatRoomInfo.setGroupId(masterId);

        if (createGroupName != null) chatRoomInfo.setGroupName(createGroupName);

        List<GUserRelationInfo> userList = new ArrayList<GUserRelationInfo>();
        GUserRelationInfo userRelationInfo;
        for (FRelationInfo relationInfo : chatMemList) {
            userRelationInfo = new GUserRelationInfo();
            userRelationInfo.setAuthId(relationInfo.getAuthId());
            userRelationInfo.setIsBlock(2);
            userRelationInfo.setIsMember(1);
            userRelationInfo.setIsInvite(1);
            userRelationInfo.setFRelationInfoUser(relationInfo);
            userList.add(userRelationInfo);
        }

        // 본인
        userRelationInfo = new GUserRelationInfo();
        userRelationInfo.setAuthId(sharedPreferences.getString("USER_ID_TELINK2", ""));
        userRelationInfo.setIsBlock(2);
        userRelationInfo.setIsMember(1);
        userList.add(userRelationInfo);

        chatRoomInfo.setGroupUsers(userList);
        playotoSql.getExecuteGRelation().commitGRelationInfo(chatRoomInfo, true, null);

        receiverId = masterId;

        if (messageStateUtil != null) messageStateUtil.setReceiveId(receiverId);

        if (talkService != null) talkService.setChatReceiverInfo(receiverId, isGroup);

        llRight2.setVisibility(View.VISIBLE);
        chatRoomId = String.format("%s_%s", chatUserMode == 331331 ? "S" : "G", receiverId);
        if (messageListAdapter != null) messageListAdapter.setChatRoomId(chatRoomId);

        if (IS_GROUP_GREATE_NAME) {
            setTitleMessage(createGroupName, false);

            String myId = sharedPreferences.getString("USER_ID_TELINK2", "");
            MsgInfo msgInfo = new MsgInfo(myId);
            msgInfo.setIsGroup(1);
            msgInfo.setSenderId(myId);
            msgInfo.setReadCheck(2);
            msgInfo.setGroupId(receiverId);
            msgInfo.setTemp3(receiverId);
            msgInfo.setMsgType(11);
            msgInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
            msgInfo.setSendCount(1);
            msgInfo.setMsgId(String.valueOf(System.currentTimeMillis()));

            String msg = "";
            for (FRelationInfo relationInfo : chatMemList) {
                msg += relationInfo.getAuthId() + ",";
            }

            if (!TextUtils.isEmpty(msg) && msg.length() > 2) msg = msg.substring(0, msg.length() - 1);
            msgInfo.setMsgContent(msg);

            ARIACipher ariaCipher = null;
            try {
                ariaCipher = new ARIACipher(sharedPreferences.getString("DBEN_KEY", ""));
            } catch (Exception e) {
            }
            playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, receiverId, "", ariaCipher, null,
                    false);

            addMessageFindFriend(-1, msgInfo, true, true);
            asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
        } else reSendFirstMsg();
    }

    private MsgInfo addMyMessage(int messageType, String messageContent, String action) {
        MsgInfo messageInfo = null;
        if (receiverId == null) {
            if (!IS_GROUP_GREATE_NAME) {
                tempMsgType = messageType;
                tempMsg = messageContent;
                tempActionEmoticon = action;
                createGroup(null);
            }
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
            String authId = sharedPreferences.getString("USER_ID_TELINK2", "");

            messageInfo = new MsgInfo(authId);
            messageInfo.setIsGroup(isGroup);
            messageInfo.setIsSend(2);
            messageInfo.setSenderId(authId);
            messageInfo.setSending(true);
            messageInfo.setGroupId(receiverId);
            messageInfo.setMsgType(messageType);
            messageInfo.setMsgContent(messageContent);
            messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(action)) {
                messageInfo.setTemp1(action);
                EmoticonItemInfo emoticonItemInfo = emoticonResource.actionEmoticonMap.get(action);
                if (emoticonItemInfo != null) {
                    messageInfo.setTemp2(emoticonItemInfo.getEmoUrl());
                    messageInfo.setTemp3(emoticonItemInfo.getTabId());
                }
            }
            addSyncMessageList(false, -1, messageInfo);
            asyncMessageListNotifyDataSetChanged(-1, true);
            playotoSql.getExecuteChatRoom().sendMessageReady(true, messageInfo, cipher);
        }
        return messageInfo;
    }

    private MsgInfo addMyLocationMessage(int messageType, String imagePath, double lat, double lng) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setMsgType(messageType);
        messageInfo.setGroupId(receiverId);
        messageInfo.setTemp2(imagePath);
        messageInfo.setTemp3(lat + "," + lng);
        messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    private MsgInfo addMyAudioMessage(int messageType, long playTime, String audioPath) {
        MsgInfo messageInfo = null;
        if (receiverId == null) {
            if (!IS_GROUP_GREATE_NAME) {
                tempMsgType = messageType;
                tempRecordTime = playTime;
                tempFilePath = audioPath;
                createGroup(null);
            }
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
            String authId = sharedPreferences.getString("USER_ID_TELINK2", "");

            messageInfo = new MsgInfo(authId);
            messageInfo.setIsGroup(isGroup);
            messageInfo.setIsSend(2);
            messageInfo.setSenderId(authId);
            messageInfo.setUpload(true);
            messageInfo.setGroupId(receiverId);
            messageInfo.setMsgType(messageType);
            messageInfo.setTemp1(String.valueOf(playTime));
            messageInfo.setTemp2(audioPath);
            messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));

            addSyncMessageList(false, -1, messageInfo);
            asyncMessageListNotifyDataSetChanged(-1, true);
            playotoSql.getExecuteChatRoom().sendMessageReady(true, messageInfo, cipher);
        }
        return messageInfo;
    }

    public MsgInfo addMyMediaMessage(int messageType, String imagePath, long createTime) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo;
        if (createTime > 0) messageInfo = new MsgInfo(authId, createTime);
        else messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setGroupId(receiverId);
        messageInfo.setMsgType(messageType);
        messageInfo.setTemp2(imagePath);
        if (createTime > 0) messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(createTime));
        else messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    private MsgInfo addMyMovieMessage(int messageType, String originPath, String imagePath) {
        SharedPreferences sharedPreferences = getSharedPreferences("TALK", MODE_PRIVATE);
        String authId = sharedPreferences.getString("USER_ID_TELINK2", "");
        MsgInfo messageInfo = new MsgInfo(authId);
        messageInfo.setIsGroup(isGroup);
        messageInfo.setIsSend(2);
        messageInfo.setSenderId(authId);
        messageInfo.setUpload(true);
        messageInfo.setMsgType(messageType);
        messageInfo.setGroupId(receiverId);
        messageInfo.setTemp2(imagePath);
        messageInfo.setTemp3(originPath);
        messageInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
        messageInfo.setCheckMsgId(messageInfo.getMsgId());
        messageInfo.setThumbWidth(String.valueOf(400));
        messageInfo.setThumbHeight(String.valueOf(400));

        return messageInfo;
    }

    public OVPacketResult sendRSAEncryptData(final SharedPreferences sharedPreferences, String originStr,
            String sessionId, String baseUrl, String seq, String checkSeq, String reqMethod) {
        OVPacketResult packetResult;
        try {
            String rsa_model = sharedPreferences.getString("RSA_MODULUS", null);
            String rsa_exponent = sharedPreferences.getString("RSA_EXPONENT", null);

            if (rsa_model == null || rsa_exponent == null) return null;

            if (rsa_model.indexOf(".") > 0) rsa_model = rsa_model.substring(0, rsa_model.indexOf("."));

            final UUID uuid = UUID.randomUUID();
            final String ariaKey = uuid.toString().replace("-", "").substring(0, 24);

            final PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(rsa_model),
                    new BigInteger(rsa_exponent));
            final byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);

            Log.d("OV_TALK", "" + seq + " send");

            final String encrypsendingBase64Data = Base64.encode(encdata);
            ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
            packetResult = HttpUtil.sendHttp(baseUrl, seq, checkSeq,
                    encrypsendingBase64Data + ariaCipher.encryptString(originStr), reqMethod, sessionId);
            packetResult.ariaKey = ariaKey;

            if (packetResult != null && packetResult.bodyData != null) {
                packetResult.bodyData = ariaCipher.decryptString(packetResult.bodyData.trim());
                Log.i("OV_TALK", "" + seq + " receive");
            }
        } catch (Exception e) {
            packetResult = null;
        }
        return packetResult;
    }

    public String getChatRoomPath() {
        String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + chatRoomId);
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getPhotoPath(String fileName) {
        String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + chatRoomId) + fileName;
        File file = new File(path);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    public void checkImageScanning() {
        if (isNoImage) {
            isNoImage = false;
            // Ask about the unknown media file once the screen has settled
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
                            getString(R.string.chatting_unknown_file_msg), getString(R.string.cm_ok_btn),
                            getString(R.string.cm_cancel_btn), true, mediaScanDialogListener, null);
                    hideKeyboard();
                }
            }, 300L);
        }
    }

    private void takePhoto() {
        isLockEnable = false;
        saveCurStr = getPhotoPath(String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(saveCurStr)));
        startActivityForResult(intent, 5001);
    }

    private void takeVideo() {
        isLockEnable = false;
        saveCurStr = getPhotoPath(String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("android.intent.extra.videoQuality", 0);
        // 20 MB
        intent.putExtra("android.intent.extra.sizeLimit", 20971520L);
        startActivityForResult(intent, 5003);
    }

    private String getGroupRoomName(GRelationInfo gRelationInfo, boolean getChatListName) {
        String groupName;
        if (chatMemList == null || chatMemList.size() == 0) return "";

        if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2
                && !TextUtils.isEmpty(gRelationInfo.getGroupName())) {
            groupName = gRelationInfo.getGroupName();
        } else {
            if (receiverId != null) {
                ChatRoomInfo chatInfo;
                if (chatRoomInfo != null) {
                    chatInfo = chatRoomInfo;
                } else {
                    chatInfo = playotoSql.getExecuteChatRoom().searchChatRoomInfo(receiverId, isGroup);
                    chatRoomInfo = chatInfo;
                }
                if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getRoomName())) return chatInfo.getRoomName();
            }
            if (gRelationInfo != null && !TextUtils.isEmpty(gRelationInfo.getGroupName())) {
                groupName = gRelationInfo.getGroupName();
            } else {
                groupName = getString(R.string.start_manual_title_4);
                if (getChatListName) groupName = GRelationInfo.makeGroupName(this, gRelationInfo);
            }
        }
        return groupName;
    }

}
