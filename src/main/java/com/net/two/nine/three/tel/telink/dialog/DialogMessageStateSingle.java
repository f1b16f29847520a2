/*
 * Shows one recipient's delivery state for a single chat message. The dialog opens with a progress
 * view and sends a 1333 request built from the stored session id and the message id through
 * HttpSendTask. packetResultHandler parses the reply and, on success, setViewData looks for the
 * entry whose authId matches the one passed in. That entry supplies the name, thumbnail, and read,
 * delivered and sent times; the name comes from senderMap, then relationMap, or else a 1230 packet
 * is sent over the talk service. The first time a read state is seen while the local read count is
 * zero, MsgInfo and the database are updated and the chat room handler gets 11211. Parse,
 * return-code, database or null-entry failures show a toast and dismiss.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.info.MessageUserInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1333;

import java.util.ArrayList;
import java.util.Map;

public class DialogMessageStateSingle extends Dialog {

    // ---------- UI ---------- //

    private RelativeLayout rlProgress = null;
    private LinearLayout llBody = null;
    private ILImageView ivThumb = null;
    private TextView tvName = null;
    private TextView tvReadDate = null;
    private TextView tvReceiveDate = null;
    private TextView tvSendDate = null;
    private LinearLayout llRead = null;
    private LinearLayout llReceive = null;
    private LinearLayout llSend = null;
    private RelativeLayout rlMsgStateDetailPrev = null;

    // ---------- Variable ---------- //

    private Activity activity = null;
    /**
     * Sent in the 1333 request to identify the message.
     */
    private String messageId = null;
    /**
     * Picks the matching entry from the reply, keys senderMap and relationMap, and names the
     * thumbnail to load.
     */
    private String authId = null;
    /**
     * Replaces the send time from the reply before it is displayed.
     */
    private long msgTime = 0;
    private ImageLoader imageLoader = null;

    /**
     * Receives message 11211 after the read state is stored locally.
     */
    private Handler chatRoomHandler = null;

    /**
     * Reused for every error: its text is replaced instead of creating a new toast each time.
     */
    private Toast errorToast = null;
    private PlayOTOSQLiteExecute playotoSql = null;
    private TalkService talkService = null;

    private RelationMap relationMap = null;
    /**
     * progDialog and cUtil are only passed on to the friend profile dialog.
     */
    private DialogProgress progDialog = null;
    private CountryUtil cUtil = null;

    /**
     * The caller's object; its counts are changed here when the read state is first seen.
     */
    private MsgInfo msgInfo = null;

    /**
     * The caller's map, which this dialog adds entries to when relationMap resolves a sender.
     */
    private Map<String, FRelationInfo> senderMap = null; // author_id

    // ---------- Init ---------- //

    public DialogMessageStateSingle(Activity activity, String messageId, String authId,
            Map<String, FRelationInfo> senderMap, ImageLoader imageLoader, PlayOTOSQLiteExecute playotoSql,
            TalkService talkService, long msgTime, boolean isGroup, RelationMap relationMap, DialogProgress dp,
            CountryUtil cUtil, MsgInfo msgInfo, Handler handler) {
        super(activity);

        // Has to come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_message_state_single);
        setCanceledOnTouchOutside(true);

        this.activity = activity;
        this.senderMap = senderMap;
        this.imageLoader = imageLoader;
        this.playotoSql = playotoSql;

        this.messageId = messageId;
        this.authId = authId;
        this.talkService = talkService;
        this.msgTime = msgTime;

        this.relationMap = relationMap;
        progDialog = dp;
        this.cUtil = cUtil;

        this.msgInfo = msgInfo;
        chatRoomHandler = handler;

        // Views are looked up before the request is sent, so they exist when the reply is handled.
        initView();

        // The request starts as soon as the dialog is built, before show() is called.
        requestMsgState();
    }

    private void initView() {
        rlProgress = (RelativeLayout) findViewById(R.id.rl_msg_state_progress_single);
        llBody = (LinearLayout) findViewById(R.id.ll_msg_state_body_single);

        ivThumb = (ILImageView) findViewById(R.id.iv_thumb);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvReadDate = (TextView) findViewById(R.id.tv_read_date);
        tvReceiveDate = (TextView) findViewById(R.id.tv_recv_date);
        tvSendDate = (TextView) findViewById(R.id.tv_send_date);
        llRead = (LinearLayout) findViewById(R.id.ll_read);
        llReceive = (LinearLayout) findViewById(R.id.ll_receive);
        llSend = (LinearLayout) findViewById(R.id.ll_send);
        rlMsgStateDetailPrev = (RelativeLayout) findViewById(R.id.rl_msg_state_detail_prev);

        // Progress stays visible and the body stays hidden until a matching entry is rendered.
        rlProgress.setVisibility(View.VISIBLE);
        llBody.setVisibility(View.GONE);
        rlMsgStateDetailPrev.setVisibility(View.GONE); // 미사용
        llReceive.setVisibility(View.GONE); // 미사용
    }

    // ---------- Event ---------- //

    private void requestMsgState() {
        SharedPreferences spf = activity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);

        // Falls back to an empty session id when none is stored.
        String sessionId = spf.getString("SESSION_ID", "");
        String packetData = TalkNewMakePacket.make1333(sessionId, messageId);

        // packetResultHandler is passed in so the reply is delivered to it with what set to 1333.
        HttpSendTask http = new HttpSendTask(null, packetResultHandler, 1333, false, "POST", activity,
                2, playotoSql);

        String strURL = "http://api1.chat-server.example:9080/message";

        http.executeTask(strURL, "1333", "1333", packetData, sessionId); // 단일 메세지 정보 전송(1333)
    }

    // Response 1333
    private Handler packetResultHandler = new Handler() {

        public void handleMessage(android.os.Message message) {
            // Any what value other than 1333 is ignored.
            switch (message.what) {
            case 1333:
                Bundle msg = (Bundle) message.obj;

                // A reply with no MSG_BODY_DATA goes straight to the error toast and dismiss.
                if (msg.containsKey("MSG_BODY_DATA")) {
                    String bodyData = msg.getString("MSG_BODY_DATA");

                    TalkNewParse1333 parse1333 = new TalkNewParse1333();
                    boolean parseComplete = parse1333.parse(bodyData);

                    if (parseComplete) {
                        // A positive retCode renders the data. -503 or -502 calls startUserKill
                        // and leaves the dialog open. Any other value, such as 0, shows the
                        // network toast and dismisses.
                        if (parse1333.retCode > 0) {
                            // 성공
                            setMsgUser(parse1333);
                        } else if (parse1333.retCode == -503 || parse1333.retCode == -502) {
                            // 앱 종료
                            TalkService.startUserKill(activity);

                        } else {
                            // 에러
                            if (errorToast == null) {
                                errorToast = Toast.makeText(activity,
                                        activity.getResources().getString(R.string.cm_cmt_check_network),
                                        Toast.LENGTH_SHORT);
                            } else {
                                errorToast.setText(activity.getResources().getString(R.string.cm_cmt_check_network));
                            }
                            errorToast.show();

                            dismiss();
                        }
                    } else {
                        // 에러
                        if (errorToast == null) {
                            errorToast = Toast.makeText(activity,
                                    activity.getResources().getString(R.string.cm_cmt_check_network),
                                    Toast.LENGTH_SHORT);
                        } else {
                            errorToast.setText(activity.getResources().getString(R.string.cm_cmt_check_network));
                        }
                        errorToast.show();

                        dismiss();
                    }
                } else {
                    // 에러
                    if (errorToast == null) {
                        errorToast = Toast.makeText(activity,
                                activity.getResources().getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT);
                    } else {
                        errorToast.setText(activity.getResources().getString(R.string.cm_cmt_check_network));
                    }
                    errorToast.show();

                    dismiss();
                }
                break;
            }
        };
    };

    /**
     * Checks for a database handle first, because setViewData writes through playotoSql when it
     * sees the read state; without one it shows the database toast and dismisses.
     */
    private void setMsgUser(TalkNewParse1333 parse1333) {
        if (playotoSql != null) {
            setViewData(parse1333.msgUserList);
        } else {
            if (errorToast == null) {
                errorToast = Toast.makeText(activity,
                        activity.getResources().getString(R.string.exception_db_failed), Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(activity.getResources().getString(R.string.exception_db_failed));
            }
            errorToast.show();

            dismiss();
        }
    }

    /**
     * Scans the whole list and renders each entry whose authId matches. A null entry shows the
     * database toast, dismisses and stops the loop, even after a match was shown. If nothing
     * matches, the progress view stays.
     */
    public void setViewData(ArrayList<MessageUserInfo> msgUserInfoList) {
        for (int i = 0; i < msgUserInfoList.size(); i++) {
            MessageUserInfo msgUserInfo = msgUserInfoList.get(i);
            if (msgUserInfo != null) {
                if (msgUserInfo.authId.equals(authId)) {
                    // The displayed send time always comes from msgTime, not from the reply.
                    msgUserInfo.sendTime = msgTime;

                    SharedPreferences spf = activity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
                    FRelationInfo fInfo = null;
                    // With no senderMap the name is not set and fInfo stays null, so the default
                    // picture is used.
                    if (senderMap != null) {

                        if (senderMap.containsKey(authId)) {
                            fInfo = senderMap.get(authId);
                            tvName.setText(fInfo.getSaveName());
                        } else {
                            // A hit in relationMap is cached into senderMap, so later lookups for
                            // this sender use the map.
                            fInfo = relationMap.getFRelationInfo(authId);

                            if (fInfo != null) {
                                senderMap.put(authId, fInfo);
                                tvName.setText(senderMap.get(authId).getSaveName());
                            } else {
                                // The sender is unknown locally, so a 1230 packet is sent. This
                                // pass leaves the name unset, and fInfo stays null, which gives
                                // the default picture.
                                String sessionId = spf.getString("SESSION_ID", "");
                                String packetData = TalkNewMakePacket.make1230(sessionId, authId);

                                if (talkService != null) {
                                    talkService.sendChatPacket("1230", sessionId, packetData);
                                }
                            }
                        }
                    }

                    if (imageLoader != null) {
                        if (fInfo != null) {
                            // The tag carries the sender to the thumbnail's click handler.
                            ivThumb.setTag(fInfo);

                            // A checksum of empty or "0" skips loading, leaving whatever image the
                            // layout already shows.
                            if ("".equals(fInfo.getImgCheckSum()) || "0".equals(fInfo.getImgCheckSum())) {
                                // none profile image
                            } else {
                                String thumbUrl = ImageUtil.getDownLoadURL(activity, "0", authId, "1");

                                Bitmap bitmap = imageLoader.addLoadData(thumbUrl, 0, authId,
                                        ivThumb, null, null, null, true, true);

                                // When addLoadData returns no bitmap, the placeholder image is
                                // set.
                                if (bitmap == null) {
                                    ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                                }
                            }

                            // Only a resolved sender gets a clickable thumbnail.
                            ivThumb.setOnClickListener(onClick);
                        } else {
                            ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                        }
                    }

                    // State 1 shows the read and send rows with read and receive times. State 3
                    // hides the read row and sets the receive time. Any other state shows only the
                    // send row.
                    if (msgUserInfo.msgState == 1) // Read
                    {
                        llRead.setVisibility(View.VISIBLE);
                        llSend.setVisibility(View.VISIBLE);

                        tvReadDate.setText(TimeManager.nanoTimeLongToString(activity, msgUserInfo.readTime,
                                "yyyy/MM/dd a hh:mm"));
                        tvReceiveDate.setText(TimeManager.nanoTimeLongToString(activity, msgUserInfo.receiveTime,
                                "yyyy/MM/dd a hh:mm"));

                        // Runs only while the local read count is 0. For example, with readCount 0
                        // the counts become read 1, receive 0, send 0, the database is updated to
                        // match and 11211 is sent; with readCount already 1 nothing is written.
                        if (msgInfo.getReadCount() == 0) {
                            msgInfo.setReadCount(1);
                            msgInfo.setReceiveCount(0);
                            msgInfo.setSendCount(0);

                            // Store the read state locally and refresh the chat room
                            playotoSql.getExecuteMsg().updateMessageReceiveState(true, msgInfo.getMsgId(), 0, 0, 1);
                            chatRoomHandler.sendEmptyMessage(11211);
                        }
                    } else if (msgUserInfo.msgState == 3) // Delivered
                    {
                        llRead.setVisibility(View.INVISIBLE);
                        llSend.setVisibility(View.VISIBLE);

                        tvReceiveDate.setText(TimeManager.nanoTimeLongToString(activity, msgUserInfo.receiveTime,
                                "yyyy/MM/dd a hh:mm"));
                    } else {
                        llRead.setVisibility(View.INVISIBLE);
                        llSend.setVisibility(View.VISIBLE);
                    }

                    tvSendDate.setText(TimeManager.nanoTimeLongToString(activity, msgUserInfo.sendTime,
                            "yyyy/MM/dd a hh:mm"));

                    // Swaps the progress view for the filled body.
                    rlProgress.setVisibility(View.GONE);
                    llBody.setVisibility(View.VISIBLE);
                }
            } else {
                if (errorToast == null) {
                    errorToast = Toast.makeText(activity,
                            activity.getResources().getString(R.string.exception_db_failed), Toast.LENGTH_SHORT);
                } else {
                    errorToast.setText(activity.getResources().getString(R.string.exception_db_failed));
                }
                errorToast.show();

                dismiss();
                // Leaves the loop, so entries after a null one are not examined.
                break;
            }
        }
    }

    /**
     * A missing tag is ignored. A sender whose getIsDelete() is 1 gets a not-available toast; any
     * other sender opens DialogFriendsProfile with the shared helpers.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getTag() != null) {
                FRelationInfo fInfo = (FRelationInfo) v.getTag();

                if (fInfo != null && fInfo.getIsDelete() != 1) {
                    DialogFriendsProfile friendDlg = new DialogFriendsProfile(activity);
                    friendDlg.setProfileData(activity, fInfo, cUtil, talkService, playotoSql, imageLoader, progDialog,
                            null, relationMap);
                    friendDlg.show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.not_available_user), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };
}
