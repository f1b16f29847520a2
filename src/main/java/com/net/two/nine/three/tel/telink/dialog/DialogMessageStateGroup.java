/*
 * Shows which members of a group chat were sent, received and read one message, with a detail
 * panel for each member. The constructor builds the views and sends request 1333 for the message
 * id. packetResultHandler parses the reply and passes it through setMsgUser to setViewData.
 * setViewData splits the members into an all list and three state lists, gives each member an
 * FRelationInfo, sorts the lists and refreshes the adapter. iPage picks the tab shown by setTabUi,
 * row taps slide the detail panel in, and cancelling reports the counts to the caller's handler.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.MessageStateGroupAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogFriendsProfile;
import com.net.two.nine.three.tel.telink.dialog.profile.DialogMyProfile;
import com.net.two.nine.three.tel.telink.info.MessageUserInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1333;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 集団チャットのメッセージ既読状態確認ポップアップ
 */
public class DialogMessageStateGroup extends Dialog {

    /**
     * Tab indices. Each value is stored in iPage, passed as the mode to closeDetailView, and
     * matches the page-mode number setTabUi gives the adapter: 0 for all through 3 for read.
     */
    public static final int MSG_STATE_ALL = 0;
    public static final int MSG_STATE_SEND = 1;
    public static final int MSG_STATE_RECV = 2;
    public static final int MSG_STATE_READ = 3;
    /**
     * The what value of the message sent to returnHandler on cancel, so that handler can tell this
     * result apart from its other messages.
     */
    public static final int HANDLER_EVENT_MESSAGE_STATE_REFRESH = 0x2BCB;

    /**
     * 対称ユーザー情報を保存するMap
     */
    private Map<String, FRelationInfo> senderMap = null;
    private Activity activity = null;
    private ImageLoader imageLoader = null;

    /**
     * DB
     */
    private PlayOTOSQLiteExecute playotoSql = null;

    /**
     * After the constructor this is only read as msg.obj on cancel, so the caller gets back the
     * same object it passed in.
     */
    private MsgInfo msgInfo = null;

    /**
     * Holds every member from the reply. The three lists below hold the same MessageUserInfo
     * objects, so a field set through one list is seen through the others. The adapter is built
     * over this list first.
     */
    private List<MessageUserInfo> msgAllUserInfoList = new ArrayList<MessageUserInfo>();
    private List<MessageUserInfo> msgSendUserInfoList = new ArrayList<MessageUserInfo>();
    private List<MessageUserInfo> msgRecvUserInfoList = new ArrayList<MessageUserInfo>();
    private List<MessageUserInfo> msgReadUserInfoList = new ArrayList<MessageUserInfo>();

    private MessageStateGroupAdapter adapter = null;

    /**
     * Taken from msgInfo in the constructor; it is the message key sent in request 1333.
     */
    private String messageId = "";

    /**
     * Stays false until setViewData runs. Tab taps are ignored while it is false, so the tabs stay
     * on All during loading.
     */
    private boolean isGetData = false;

    private TalkService talkService = null;

    /**
     * Must be non-null whenever the dialog can be cancelled, because onCancel calls sendMessage on
     * it without a check.
     */
    private Handler returnHandler = null;

    /**
     * Copied into every member's sendTime in setViewData, so the send date in the detail panel is
     * this value.
     */
    private long msgTime = 0;

    /**
     * One Toast is shared by all error paths. The first error creates it; later errors only change
     * its text before showing it again.
     */
    private Toast errorToast = null;

    private RelationMap relationMap = null;

    /**
     * progDialog and cUtil are only forwarded to DialogFriendsProfile when a friend's profile is
     * opened.
     */
    private DialogProgress progDialog = null;
    private CountryUtil cUtil = null;

    /**
     * メッセージの状態を取得して表示する
     *
     * @param act
     * @param messageInfo
     * @param senderMap
     * @param imgLoader
     * @param play
     * @param service
     * @param handler
     *            キャンセル時に件数を返すハンドラ
     * @param msgTime
     * @param relationMap
     * @param dp
     * @param cUtil
     */
    public DialogMessageStateGroup(Activity act, MsgInfo messageInfo, Map<String, FRelationInfo> senderMap,
            ImageLoader imgLoader, PlayOTOSQLiteExecute play, TalkService service, Handler handler,
            long msgTime, RelationMap relationMap, DialogProgress dp, CountryUtil cUtil) {
		// Field initializers run right after super(act) and before the lines below. That includes
		// onClickListener, onItemClick, onClick and packetResultHandler, which is why initView can
		// attach them. packetResultHandler is bound to the Looper of the thread that runs this
		// constructor.
		super(act);

        // requestWindowFeature has to come before setContentView or the platform throws. The
        // transparent window background leaves only the layout's own drawables visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_message_state_group);
        // A touch outside the dialog cancels it, which runs the cancel listener set below and
        // reports the counts.
        setCanceledOnTouchOutside(true);

        this.relationMap = relationMap;
        this.activity = act;
        this.senderMap = senderMap;
        this.imageLoader = imgLoader;
        this.playotoSql = play;
        this.msgInfo = messageInfo;

        // messageInfo must be non-null, since getMsgId is called on it directly.
        this.messageId = messageInfo.getMsgId();

        this.talkService = service;
        this.returnHandler = handler;

        this.msgTime = msgTime;

        this.progDialog = dp;
        this.cUtil = cUtil;

        /* 詳細表示アニメ */
        inAniDetail = AnimationUtils.loadAnimation(act, R.anim.slide_from_left);
        // Both animations are loaded once and reused for every opening and closing of the detail
        // panel; their listeners are replaced each time they are used.
        outAniDetail = AnimationUtils.loadAnimation(act, R.anim.slide_to_right);

        // initView creates the views and the adapter that the reply path writes to. The reply to
        // the request sent next is handled later by packetResultHandler.
        initView();

        requestMsgState();

		// Only a cancel (back key, outside touch or cancel()) reaches this listener. The dismiss()
		// calls on the error paths close the dialog without reporting. If the dialog is cancelled
		// before setViewData has run, all three counts are 0.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // The SEND_COUNT, RECV_COUNT and READ_COUNT keys carry sendC, recvC and readC.
                // msg.obj carries the MsgInfo so the receiver knows which message the counts
                // belong to.
                data.putInt("SEND_COUNT", sendC);
                data.putInt("RECV_COUNT", recvC);
                data.putInt("READ_COUNT", readC);
                msg.setData(data);
                msg.obj = msgInfo;
                msg.what = HANDLER_EVENT_MESSAGE_STATE_REFRESH;
                returnHandler.sendMessage(msg);
			}
		});
	}

    private LinearLayout llMsgStateAll = null;
    private ImageView ivMsgStateAll = null;
    private TextView tvMsgStateAll = null;
    private TextView tvMsgStateAllCount = null;

    private LinearLayout llMsgStateSend = null;
    private ImageView ivMsgStateSend = null;
    private TextView tvMsgStateSend = null;
    private TextView tvMsgStateSendCount = null;

    private LinearLayout llMsgStateRecv = null;
    private ImageView ivMsgStateRecv = null;
    private TextView tvMsgStateRecv = null;
    private TextView tvMsgStateRecvCount = null;

    private LinearLayout llMsgStateRead = null;
    private ImageView ivMsgStateRead = null;
    private TextView tvMsgStateRead = null;
    private TextView tvMsgStateReadCount = null;

    private RelativeLayout rlProgress = null;
    private RelativeLayout rlList = null;
    private ListView lvMsgState = null;

    private RelativeLayout rlMsgStateDetail = null;
    private ILImageView ivThumb = null;
    private TextView tvName = null;
    private TextView tvReadDate = null;
    private TextView tvReceiveDate = null;
    private TextView tvSendDate = null;

    private LinearLayout llRead = null;
    private LinearLayout llReceive = null;
    private LinearLayout llSend = null;
    private RelativeLayout rlMsgStateDetailPrev = null;

    /**
     * Looks up every view once, wires the tab and back listeners, and builds the adapter over the
     * all list. It then starts in the loading state: progress shown, list and detail hidden.
     */
    private void initView() {

        llMsgStateAll = (LinearLayout) findViewById(R.id.ll_state_all);
        ivMsgStateAll = (ImageView) findViewById(R.id.iv_state_all_ico);
        tvMsgStateAll = (TextView) findViewById(R.id.tv_state_all);
        tvMsgStateAllCount = (TextView) findViewById(R.id.tv_state_all_user_count);

        llMsgStateSend = (LinearLayout) findViewById(R.id.ll_state_send);
        ivMsgStateSend = (ImageView) findViewById(R.id.iv_state_send_ico);
        tvMsgStateSend = (TextView) findViewById(R.id.tv_state_send);
        tvMsgStateSendCount = (TextView) findViewById(R.id.tv_state_send_user_count);

        llMsgStateRecv = (LinearLayout) findViewById(R.id.ll_state_recv);
        ivMsgStateRecv = (ImageView) findViewById(R.id.iv_state_recv_ico);
        tvMsgStateRecv = (TextView) findViewById(R.id.tv_state_recv);
        tvMsgStateRecvCount = (TextView) findViewById(R.id.tv_state_recv_user_count);

        llMsgStateRead = (LinearLayout) findViewById(R.id.ll_state_read);
        ivMsgStateRead = (ImageView) findViewById(R.id.iv_state_read_ico);
        tvMsgStateRead = (TextView) findViewById(R.id.tv_state_read);
        tvMsgStateReadCount = (TextView) findViewById(R.id.tv_state_read_user_count);

        rlProgress = (RelativeLayout) findViewById(R.id.rl_msg_state_progress);
        rlList = (RelativeLayout) findViewById(R.id.rl_msg_state_list);
        lvMsgState = (ListView) findViewById(R.id.lv_list);

        rlMsgStateDetail = (RelativeLayout) findViewById(R.id.rl_msg_state_detail);
        rlMsgStateDetail.setBackgroundResource(R.color.common_white);
        rlMsgStateDetail.setPadding(0, 0, 0, 0);

        // The detail body gets a fixed height: 236 dp converted to pixels by
        // ViewUtil.changedDpToPx for this activity.
        LinearLayout llDetail = (LinearLayout) findViewById(R.id.ll_msg_state_body_single);
        ViewGroup.LayoutParams deParams = llDetail.getLayoutParams();
        deParams.height = ViewUtil.changedDpToPx(activity, 236);
        llDetail.setLayoutParams(deParams);

        // These lookups run on rlMsgStateDetail, so they search only the detail panel's subtree.
        ivThumb = (ILImageView) rlMsgStateDetail.findViewById(R.id.iv_thumb);
        tvName = (TextView) rlMsgStateDetail.findViewById(R.id.tv_name);
        tvReadDate = (TextView) rlMsgStateDetail.findViewById(R.id.tv_read_date);
        tvReceiveDate = (TextView) rlMsgStateDetail.findViewById(R.id.tv_recv_date);
        tvSendDate = (TextView) rlMsgStateDetail.findViewById(R.id.tv_send_date);

        llRead = (LinearLayout) rlMsgStateDetail.findViewById(R.id.ll_read);
        llReceive = (LinearLayout) rlMsgStateDetail.findViewById(R.id.ll_receive);
        llSend = (LinearLayout) rlMsgStateDetail.findViewById(R.id.ll_send);
        rlMsgStateDetailPrev = (RelativeLayout) rlMsgStateDetail.findViewById
                (R.id.rl_msg_state_detail_prev);

        // All four tabs and the back arrow share one listener, which branches on the view id.
        llMsgStateAll.setOnClickListener(onClickListener);
        llMsgStateSend.setOnClickListener(onClickListener);
        llMsgStateRecv.setOnClickListener(onClickListener);
        llMsgStateRead.setOnClickListener(onClickListener);
        rlMsgStateDetailPrev.setOnClickListener(onClickListener);


        lvMsgState.setDivider(null);

        // The adapter receives onClick for profile taps and lvMsgState itself. setTabUi later
        // changes the list it shows through setPageMode.
        adapter = new MessageStateGroupAdapter(activity, msgAllUserInfoList, onClick, lvMsgState,
                imageLoader);
        lvMsgState.setAdapter(adapter);

        lvMsgState.setOnItemClickListener(onItemClick);

        rlProgress.setVisibility(View.VISIBLE);
        rlList.setVisibility(View.GONE);
        rlMsgStateDetail.setVisibility(View.GONE);
        // llReceive is hidden here and is not made visible again anywhere in this dialog.
        llReceive.setVisibility(View.GONE);

        // iPage is still 0 here, so this styles the All tab as selected and points the adapter at
        // the all list.
        setTabUi();
    }

    /**
     * Current tab, one of the MSG_STATE values. It also decides which list onItemClick indexes
     * into.
     */
    private int iPage = 0;

    /**
     * A tab tap depends on the detail panel. If the panel is open, the tab change waits until
     * closeDetailView's slide-out animation ends; otherwise the tab switches at once. Example: on
     * the Read tab with the panel open, tapping Send slides the panel out and then sets iPage to
     * 1.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_state_all:

                    if (rlMsgStateDetail.getVisibility() == View.VISIBLE) {
                        closeDetailView(true, MSG_STATE_ALL);
                    } else {
                        // A tap on the tab already shown does nothing, and so does any tab tap
                        // before a reply has been shown.
                        if (iPage != MSG_STATE_ALL && isGetData) {
                            iPage = MSG_STATE_ALL;
                            setTabUi();
                        }
                    }
                    break;
                case R.id.ll_state_send:

                    if (rlMsgStateDetail.getVisibility() == View.VISIBLE) {
                        closeDetailView(true, MSG_STATE_SEND);
                    } else {
                        if (iPage != MSG_STATE_SEND && isGetData) {
                            iPage = MSG_STATE_SEND;
                            setTabUi();
                        }
                    }
                    break;
                case R.id.ll_state_recv:

                    if (rlMsgStateDetail.getVisibility() == View.VISIBLE) {
                        closeDetailView(true, MSG_STATE_RECV);
                    } else {
                        if (iPage != MSG_STATE_RECV && isGetData) {
                            iPage = MSG_STATE_RECV;
                            setTabUi();
                        }
                    }
                    break;
                case R.id.ll_state_read:

                    if (rlMsgStateDetail.getVisibility() == View.VISIBLE) {
                        closeDetailView(true, MSG_STATE_READ);
                    } else {
                        if (iPage != MSG_STATE_READ && isGetData) {
                            iPage = MSG_STATE_READ;
                            setTabUi();
                        }
                    }
                    break;
                // false tells closeDetailView to keep the current tab, so the -1 mode is never
                // applied.
                case R.id.rl_msg_state_detail_prev:
                    closeDetailView(false, -1);
                    break;
            }
        }
    };

    /**
     * Resources.getColor(int) is deprecated from API 23, hence the suppression. Each case restyles
     * all four tabs. The selected tab gets its own background, a different icon and common_white
     * text; the others get shape_btn_stroke_view0008_none and common_blue text. Each case then
     * passes the matching list to the adapter.
     */
    @SuppressWarnings("deprecation")
    public void setTabUi() {

        // If iPage held any other value, no case would match and the tab styles and adapter list
        // would stay as they were.
        switch (iPage) {
            case MSG_STATE_ALL:
                llMsgStateAll.setBackgroundResource(R.drawable.shape_bg_blue_corner_left);
                ivMsgStateAll.setImageResource(R.drawable.chats_ico_all_2);
                tvMsgStateAll.setTextColor(activity.getResources().getColor(R.color.common_white));
                tvMsgStateAllCount.setTextColor(activity.getResources().getColor(R.color
                        .common_white));

                llMsgStateSend.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateSend.setImageResource(R.drawable.chats_ico_send_1);
                tvMsgStateSend.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateSendCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRecv.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRecv.setImageResource(R.drawable.chats_ico_receive_1);
                tvMsgStateRecv.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateRecvCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRead.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRead.setImageResource(R.drawable.chats_ico_read_2);
                tvMsgStateRead.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateReadCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                // setPageMode gets the tab index and the list to show; the other cases pass 1, 2
                // and 3 with the send, receive and read lists.
                if (adapter != null) {
                    adapter.setPageMode(0, msgAllUserInfoList);
                }
                break;
            case MSG_STATE_SEND:
                llMsgStateAll.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateAll.setImageResource(R.drawable.chats_ico_all_1);
                tvMsgStateAll.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateAllCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateSend.setBackgroundResource(R.drawable.shape_btn_stroke_blue_none);
                ivMsgStateSend.setImageResource(R.drawable.chats_ico_send_2);
                tvMsgStateSend.setTextColor(activity.getResources().getColor(R.color.common_white));
                tvMsgStateSendCount.setTextColor(activity.getResources().getColor(R.color
                        .common_white));

                llMsgStateRecv.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRecv.setImageResource(R.drawable.chats_ico_receive_1);
                tvMsgStateRecv.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateRecvCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRead.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRead.setImageResource(R.drawable.chats_ico_read_2);
                tvMsgStateRead.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateReadCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                if (adapter != null) {
                    adapter.setPageMode(1, msgSendUserInfoList);
                }
                break;
            case MSG_STATE_RECV:
                llMsgStateAll.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateAll.setImageResource(R.drawable.chats_ico_all_1);
                tvMsgStateAll.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateAllCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateSend.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateSend.setImageResource(R.drawable.chats_ico_send_1);
                tvMsgStateSend.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateSendCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRecv.setBackgroundResource(R.drawable.shape_btn_stroke_blue_none);
                ivMsgStateRecv.setImageResource(R.drawable.chats_ico_receive_2);
                tvMsgStateRecv.setTextColor(activity.getResources().getColor(R.color.common_white));
                tvMsgStateRecvCount.setTextColor(activity.getResources().getColor(R.color
                        .common_white));

                llMsgStateRead.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRead.setImageResource(R.drawable.chats_ico_read_2);
                tvMsgStateRead.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateReadCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                if (adapter != null) {
                    adapter.setPageMode(2, msgRecvUserInfoList);
                }
                break;
            case MSG_STATE_READ:
                llMsgStateAll.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateAll.setImageResource(R.drawable.chats_ico_all_1);
                tvMsgStateAll.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateAllCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateSend.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateSend.setImageResource(R.drawable.chats_ico_send_1);
                tvMsgStateSend.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateSendCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRecv.setBackgroundResource(R.drawable.shape_btn_stroke_view0008_none);
                ivMsgStateRecv.setImageResource(R.drawable.chats_ico_receive_1);
                tvMsgStateRecv.setTextColor(activity.getResources().getColor(R.color.common_blue));
                tvMsgStateRecvCount.setTextColor(activity.getResources().getColor(R.color
                        .common_blue));

                llMsgStateRead.setBackgroundResource(R.drawable.shape_bg_blue_corner_right);
                ivMsgStateRead.setImageResource(R.drawable.chats_ico_read_3);
                tvMsgStateRead.setTextColor(activity.getResources().getColor(R.color.common_white));
                tvMsgStateReadCount.setTextColor(activity.getResources().getColor(R.color
                        .common_white));

                if (adapter != null) {
                    adapter.setPageMode(3, msgReadUserInfoList);
                }
                break;
        }
    }

    /**
     * Builds request 1333 from the session id stored in the TALK preferences and this message's
     * id, then sends it as a POST through HttpSendTask. packetResultHandler handles the reply when
     * it arrives with what 1333.
     */
    private void requestMsgState() {

        SharedPreferences spf = activity.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        final String sessionId = spf.getString("SESSION_ID", "");

        final String sendData = TalkNewMakePacket.make1333(sessionId, messageId);

        HttpSendTask http1333 = new HttpSendTask(null, packetResultHandler, 1333,
                false, "POST", activity, 2, playotoSql);

        http1333.executeTask("http://api1.chat-service.example:9080/message", "1333", "1333",
                sendData, sessionId);
    }

    /**
     * The reply is only shown when a database helper was supplied. With a null playotoSql the
     * dialog shows the database-failure toast and closes without filling any list.
     */
    private void setMsgUser(TalkNewParse1333 parse) {

        if (playotoSql != null) {
            setViewData(parse);
        } else {
            if (errorToast == null) {
                errorToast = Toast.makeText(activity, activity.getResources().getString(R.string
                        .exception_db_failed), Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(activity.getResources().getString(R.string
                        .exception_db_failed));
            }
            errorToast.show();
            dismiss();
        }
    }

    /**
     * アダプタの更新
     */
    public void notifyDataSetChangeAdapter() {

        // View.post can be called from any thread; the refresh then runs on the thread that owns
        // the list view.
        lvMsgState.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 取得したユーザリストを状態ごとに分けて表示する
     */
    public void setViewData(final TalkNewParse1333 parse) {

        // Marks the data as loaded and swaps the progress panel for the list before checking the
        // reply, so tab taps are accepted from this point on.
        isGetData = true;
        rlProgress.setVisibility(View.GONE);
        rlList.setVisibility(View.VISIBLE);
        rlMsgStateDetail.setVisibility(View.GONE);

        // The three state lists are rebuilt from scratch each time a reply is shown.
        msgSendUserInfoList.clear();
        msgRecvUserInfoList.clear();
        msgReadUserInfoList.clear();

        SharedPreferences spf = activity.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        int sendCount = 0;
        int recvCount = 0;
        int readCount = 0;

        List<MessageUserInfo> list = parse.msgUserList;

        // A null or empty member list counts as a failure: database-failure toast, then the dialog
        // closes.
        if (list == null || list.size() == 0) {

            if (errorToast == null) {
                errorToast = Toast.makeText(activity, activity.getResources().getString(R.string
                        .exception_db_failed), Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(activity.getResources().getString(R.string
                        .exception_db_failed));
            }
            errorToast.show();
            dismiss();
            return;
        }

        // Each member is sorted by msgState. Example: states 1, 3, 2, 0 give All 4, Send 1,
        // Receive 1, Read 1, and the state-0 member appears only under All. Only members placed in
        // a state list get msgId set from the reply.
        for (int i = 0; i < list.size(); i++) {

            // Every member's sendTime is overwritten with the msgTime given to the constructor,
            // and that is the send date the detail panel shows.
            list.get(i).sendTime = msgTime;

            msgAllUserInfoList.add(list.get(i));

            // msg_stateが 2, 4, 5の場合は送信数+1
            if (list.get(i).msgState == 2 ||
                    list.get(i).msgState == 4 ||
                    list.get(i).msgState == 5) {

                MessageUserInfo msgUserInfo = list.get(i);
                msgUserInfo.msgId = parse.msgId;

                msgSendUserInfoList.add(msgUserInfo);
                sendCount++;
            }
            // msg_stateが "3"の場合は受信数+1
            if (list.get(i).msgState == 3) {

                MessageUserInfo msgUserInfo = list.get(i);
                msgUserInfo.msgId = parse.msgId;

                msgRecvUserInfoList.add(msgUserInfo);
                recvCount++;
            }
            // msg_stateが "1"の場合は既読数+1
            if (list.get(i).msgState == 1) {

                MessageUserInfo msgUserInfo = list.get(i);
                msgUserInfo.msgId = parse.msgId;

                msgReadUserInfoList.add(msgUserInfo);
                readCount++;
            }
        }

        // The All count is the size of the all list; the other three come from the loop counters.
        tvMsgStateAllCount.setText(new StringBuilder(String.valueOf(msgAllUserInfoList.size()))
                .toString());
        tvMsgStateSendCount.setText(new StringBuilder(String.valueOf(sendCount)).toString());
        tvMsgStateRecvCount.setText(new StringBuilder(String.valueOf(recvCount)).toString());
        tvMsgStateReadCount.setText(new StringBuilder(String.valueOf(readCount)).toString());

        // Copied into fields so the cancel listener can report them later.
        sendC = sendCount;
        recvC = recvCount;
        readC = readCount;

        // Each member's FRelationInfo is resolved in this order. First the senderMap cache. Then
        // relationMap, whose hit is stored in senderMap; that is the caller's map object, so the
        // caller sees the new entry. A member found in neither gets a cm_unknown placeholder and a
        // 1230 request, unless it is the signed-in user (USER_ID_TELINK2), which keeps a null
        // fRelationInfo. Nothing is resolved when senderMap is null.
        for (int i = 0; i < msgAllUserInfoList.size(); i++) {

            if (senderMap != null) {
                if (senderMap.containsKey(msgAllUserInfoList.get(i).authId)) {
                    msgAllUserInfoList.get(i).fRelationInfo = senderMap.get(msgAllUserInfoList.get
                            (i).authId);

                } else {
                    // relationMap must be non-null whenever senderMap lacks a member.
                    FRelationInfo fInfo = relationMap.getFRelationInfo(msgAllUserInfoList.get(i).authId);

                    if (fInfo != null) {
                        senderMap.put(msgAllUserInfoList.get(i).authId, fInfo);

                        msgAllUserInfoList.get(i).fRelationInfo = senderMap.get(msgAllUserInfoList
                                .get(i).authId);

                    } else {

                        // 自分の友だち一覧にいない場合
                        if (!msgAllUserInfoList.get(i).authId.equals(spf.getString("USER_ID_TELINK2",
                                ""))) {

                            String sessionId = spf.getString("SESSION_ID", "");

                            // The 1230 request carries the unknown member's authId. Without a
                            // talkService the request is skipped, but the placeholder is still
                            // set.
                            final String sendData = TalkNewMakePacket.make1230(sessionId,
                                    msgAllUserInfoList.get(i).authId);

                            if (talkService != null) {
                                talkService.sendChatPacket("1230", sessionId,
                                        sendData);
                            }

                            FRelationInfo fInfo2 = new FRelationInfo();
                            fInfo2.setUserName(activity.getString(R.string.cm_unknown));
                            msgAllUserInfoList.get(i).fRelationInfo = fInfo2;
                        }
                    }
                }
            }
        }

        // Sorting has to come after resolution because the comparator reads fRelationInfo. Each
        // list is sorted on its own since they are separate List objects. Collections.sort is
        // stable, so members the comparator calls equal keep their reply order.
        if (msgAllUserInfoList.size() > 1) {
            Collections.sort(msgAllUserInfoList, chatUserComparator);
        }

        if (msgSendUserInfoList.size() > 1) {
            Collections.sort(msgSendUserInfoList, chatUserComparator);
        }

        if (msgRecvUserInfoList.size() > 1) {
            Collections.sort(msgRecvUserInfoList, chatUserComparator);
        }

        if (msgReadUserInfoList.size() > 1) {
            Collections.sort(msgReadUserInfoList, chatUserComparator);
        }

        // The adapter refresh is posted to the list view, the same way notifyDataSetChangeAdapter
        // does it.
        lvMsgState.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Counts from the last setViewData, read by the cancel listener; they stay 0 until a reply is
     * shown.
     */
    private int sendC = 0;
    private int recvC = 0;
    private int readC = 0;

    private Animation inAniDetail = null;
    private Animation outAniDetail = null;

    /**
     * position indexes the current tab's list, because setTabUi gave the adapter that same list.
     * An iPage outside 0–3 leaves info null, which setViewDataDetail treats as an error that
     * closes the dialog.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

            MessageUserInfo info = null;

            switch (iPage) {
                case MSG_STATE_ALL:
                    info = msgAllUserInfoList.get(position);
                    break;
                case MSG_STATE_SEND:
                    info = msgSendUserInfoList.get(position);
                    break;
                case MSG_STATE_RECV:
                    info = msgRecvUserInfoList.get(position);
                    break;
                case MSG_STATE_READ:
                    info = msgReadUserInfoList.get(position);
                    break;
            }

            setMessageDetail(info);
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that built the dialog, and it
     * handles only what 1333. A positive retCode shows the data. -502 or -503 calls
     * TalkService.startUserKill without closing the dialog. Any other retCode, including 0, and
     * also a failed parse or a missing MSG_BODY_DATA, shows the network-check toast and closes the
     * dialog.
     */
    private Handler packetResultHandler = new Handler() {

        public void handleMessage(Message msg) {

            TalkNewParse1333 parse = null;
            switch (msg.what) {

                case 1333:
                    String body_data = "";

                    // msg.obj must be a Bundle; any other type makes this cast throw
                    // ClassCastException.
                    Bundle b = (Bundle) msg.obj;
                    if (b.containsKey("MSG_BODY_DATA")) {
                        body_data = b.getString("MSG_BODY_DATA");

                        parse = new TalkNewParse1333();
                        if (parse.parse(body_data)) {

                            if (parse.retCode > 0) {
                                setMsgUser(parse);
                            } else {
                                if (parse.retCode == -503 || parse.retCode == -502) {
                                    // セッションキー不整合
                                    TalkService.startUserKill(activity);

                                } else {
                                    if (errorToast == null) {
                                        errorToast = Toast.makeText(activity,
                                                activity.getResources().getString(R.string
                                                        .cm_cmt_check_network),
                                                Toast.LENGTH_SHORT);
                                    } else {
                                        errorToast.setText(activity.getResources().getString(R
                                                .string.cm_cmt_check_network));
                                    }
                                    errorToast.show();
                                    dismiss();
                                }
                            }
                        } else {

                            if (errorToast == null) {
                                errorToast = Toast.makeText(activity,
                                        activity.getResources().getString(R.string
                                                .cm_cmt_check_network),
                                        Toast.LENGTH_SHORT);
                            } else {
                                errorToast.setText(activity.getResources().getString(R.string
                                        .cm_cmt_check_network));
                            }
                            errorToast.show();
                            dismiss();
                        }
                    } else {

                        if (errorToast == null) {
                            errorToast = Toast.makeText(activity,
                                    activity.getResources().getString(R.string.cm_cmt_check_network),
                                    Toast.LENGTH_SHORT);
                        } else {
                            errorToast.setText(activity.getResources().getString(R.string
                                    .cm_cmt_check_network));
                        }
                        errorToast.show();
                        dismiss();
                    }

                    break;

            }
        }
    };

    /**
     * Compares members by saved name with a Collator for the default locale, taken once when the
     * class is initialized, so names follow locale rules rather than raw char codes. A pair where
     * either side lacks fRelationInfo or a saved name compares equal. An empty saved name sorts
     * after a non-empty one: "" against "Aki" returns 1, so "Aki" comes first.
     */
    private static final Comparator<MessageUserInfo> chatUserComparator = new Comparator<MessageUserInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(MessageUserInfo o1, MessageUserInfo o2) {

            if (o1.fRelationInfo == null || o2.fRelationInfo == null ||
                    o1.fRelationInfo.getSaveName() == null || o2.fRelationInfo.getSaveName() ==
                    null) {
                return 0;
            } else if (o1.fRelationInfo.getSaveName().length() == 0) {
                return 1;
            } else if (o2.fRelationInfo.getSaveName().length() == 0) {
                return -1;
            }
            return collator.compare(o1.fRelationInfo.getSaveName(), o2.fRelationInfo.getSaveName
                    ());
        }
    };

    /**
     * Used by the adapter and by the detail thumbnail; the tapped view's tag must be an
     * FRelationInfo. The signed-in user's own entry opens DialogMyProfile. A member whose isDelete
     * is not 1 opens DialogFriendsProfile, and one with isDelete 1 gets the not-available toast.
     * Views without a tag do nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getTag() != null) {

                SharedPreferences spf = activity.getSharedPreferences("TALK",
                        Context.MODE_PRIVATE);

                // A tag of any other type would make this cast throw ClassCastException.
                FRelationInfo fInfo = (FRelationInfo) v.getTag();

                if (fInfo != null) {

                    if (fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2",
                            ""))) {

                        DialogMyProfile myDlg = new DialogMyProfile(activity);
                        myDlg.setProfileData(activity, talkService, playotoSql, imageLoader);
                        myDlg.show();

                    } else if (fInfo.getIsDelete() != 1) {

                        DialogFriendsProfile friendDlg = new DialogFriendsProfile(activity);
                        friendDlg.setProfileData(activity, fInfo, cUtil, talkService, playotoSql,
                                imageLoader,
                                progDialog, null, relationMap);
                        friendDlg.show();
                    } else {

                        Toast.makeText(activity, activity.getString(R.string
                                .not_available_user), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string
                            .exception_user_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The panel is filled before the slide-in starts, so its content is in place while it
     * animates. The listener is replaced on each call because the same Animation object is reused.
     * The visibility swap waits for onAnimationEnd.
     */
    private void setMessageDetail(MessageUserInfo info) {

        setViewDataDetail(info);

        inAniDetail.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rlMsgStateDetail.setVisibility(View.VISIBLE);
                rlList.setVisibility(View.GONE);
            }
        });

        rlMsgStateDetail.startAnimation(inAniDetail);
    }

    /**
     * @param isButtonClick
     *            true＝タブボタンクリック
     * @param mode
     *            タブを変更する場合のアクション
     */
    private void closeDetailView(final boolean isButtonClick, final int mode) {

        // The tab change and the visibility swap happen in onAnimationEnd, so the panel stays on
        // screen while it slides out. The tab change uses the same checks as a direct tab tap.
        outAniDetail.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isButtonClick && iPage != mode && isGetData) {
                    iPage = mode;
                    setTabUi();
                }

                rlList.setVisibility(View.VISIBLE);
                rlMsgStateDetail.setVisibility(View.GONE);
            }
        });

        rlMsgStateDetail.startAnimation(outAniDetail);
    }

    /**
     * A null info shows the database-failure toast and closes the dialog. Otherwise the name
     * lookup follows setViewData: senderMap, then relationMap (stored into senderMap), else
     * cm_unknown plus a 1230 request. Here the saved name is shown, and the signed-in user is not
     * excluded from the request. With a null senderMap, tvName keeps its previous text.
     */
    private void setViewDataDetail(MessageUserInfo info) {

        if (info == null) {

            if (errorToast == null) {
                errorToast = Toast.makeText(activity, activity.getResources().getString(R.string
                        .exception_db_failed), Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(activity.getResources().getString(R.string
                        .exception_db_failed));
            }
            errorToast.show();
            dismiss();

        } else {
            SharedPreferences spf = activity.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            FRelationInfo fInfo = null;
            if (senderMap != null) {
                if (senderMap.containsKey(info.authId)) {
                    fInfo = senderMap.get(info.authId);
                    tvName.setText(fInfo.getSaveName());

                } else {
                    fInfo = relationMap.getFRelationInfo(info.authId);

                    if (fInfo != null) {
                        senderMap.put(info.authId, fInfo);
                        tvName.setText(senderMap.get(info.authId).getSaveName());

                    } else {

                        String sessionId = spf.getString("SESSION_ID", "");

                        final String sendData = TalkNewMakePacket.make1230(sessionId, info.authId);

                        tvName.setText(activity.getString(R.string.cm_unknown));

                        if (talkService != null) {
                            talkService.sendChatPacket("1230", sessionId, sendData);
                        }
                    }
                }
            }

            // The default picture is set first, so a previous member's photo does not stay while
            // the new one loads or when the member has none.
            ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);

            // The thumbnail's tag and click handling are only updated when an imageLoader was
            // supplied.
            if (imageLoader != null) {

                if (fInfo != null) {
                    // The tag tells onClick which member's profile to open.
                    ivThumb.setTag(fInfo);

                    // A checksum of "" or "0" skips the download, and the default picture stays.
                    if ("".equals(fInfo.getImgCheckSum()) == false && "0".equals(fInfo
                            .getImgCheckSum()) == false) {

                        String downloadUrl = ImageUtil.getDownLoadURL(activity, "0", info.authId, "1");

                        Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, info.authId, ivThumb,
                                null, null, null,
                                true, true
                        );
                        // When addLoadData returns no bitmap, the default picture is set again;
                        // otherwise this method leaves ivThumb as it is.
                        if (bitmap == null) {
                            ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                        }
                    }
                    ivThumb.setOnClickListener(onClick);

                } else {
                    // Clearing the tag makes thumbnail taps do nothing, because onClick ignores
                    // untagged views, even if an earlier member's listener is still attached.
                    ivThumb.setTag(null);
                    ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                }
            }

            // The date rows depend on msgState. State 1 fills the read and receive dates. State 3
            // fills only the receive date and keeps the read row INVISIBLE, so it still takes up
            // space. Any other state shows no read date. Every state shows the send date below,
            // which is msgTime.
            if (info.msgState == 1) {

                llRead.setVisibility(View.VISIBLE);
                llSend.setVisibility(View.VISIBLE);

                // The pattern uses "a hh:mm", a 12-hour clock after the locale's AM/PM marker, so
                // 14:05 prints as the PM text followed by 02:05.
                tvReadDate.setText(TimeManager.nanoTimeLongToString(activity, info.readTime,
                        "yyyy/MM/dd a hh:mm"));
                tvReceiveDate.setText(TimeManager.nanoTimeLongToString(activity, info.receiveTime,
                        "yyyy/MM/dd a hh:mm"));

            } else if (info.msgState == 3) {
                llRead.setVisibility(View.INVISIBLE);
                llSend.setVisibility(View.VISIBLE);
                tvReceiveDate.setText(TimeManager.nanoTimeLongToString(activity, info.receiveTime,
                        "yyyy/MM/dd a hh:mm"));

            } else {
                llRead.setVisibility(View.INVISIBLE);
                llSend.setVisibility(View.VISIBLE);
            }

            tvSendDate.setText(TimeManager.nanoTimeLongToString(activity, info.sendTime,
                    "yyyy/MM/dd a hh:mm"));
        }
    }
}
