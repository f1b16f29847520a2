/*
 * Lists the user's groups for management. A background task reads group relations from the local
 * database and splits them into visible groups and pending invitations, each under a counted
 * header row, and it counts hidden groups for the hide-view link. Tapping a joined group opens its
 * settings screen, and tapping an invitation shows an accept/decline dialog that sends a 1980
 * request. One handler takes the 1980, 1350 and 1230 replies, updates the database and reloads the
 * list. The fields sendGroupId and isAccept carry the pending choice from the request to its
 * reply.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FGListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** * 그룹 관리메뉴 */
public class GroupSettingListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** * 그룹 숨김 */
    private LinearLayout llGroupHide = null;

    /** * 그룹 리스트 */
    private ListView lvGroup = null;

    /** * 어댑터 */
    private FGListAdapter listAdapter = null;
    /** * 그룹 리스트 항목 */
    private ArrayList<FRelationInfo> lItems = new ArrayList<FRelationInfo>();

    /** * 숨김 그룹 개수 */
    private int hideCount = 0;

    /** * 그룹 선택 처리 */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Reads the row from the adapter's own data, so the position matches what is shown. Header
        // rows (isHeader 1) and rows without groupInfo do nothing. A group whose isInvite is 2
        // opens GroupSettingRenewalActivity with its ID and name, and any other invite value shows
        // the accept/decline dialog.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<FRelationInfo> list = listAdapter.getAdapterData();
            FRelationInfo item = list.get(position);

            if (item.getIsHeader() == 2 && item.groupInfo != null) {
                if (item.groupInfo.getIsInvite() == 2) {
                    Intent intent = new Intent(GroupSettingListActivity.this, GroupSettingRenewalActivity.class);
                    intent.putExtra("INTENT_GROUP_ID", item.groupInfo.getGroupId());
                    intent.putExtra("INTENT_GROUP_NAME_HINT", item.groupInfo.getGroupName());
                    startActivity(intent);
                } else {
                    // The group ID is passed as the dialog's object, and onSelect casts it back to
                    // String when a button is chosen.
                    final DialogSelected dialSelected = new DialogSelected(GroupSettingListActivity.this, item.groupInfo.getGroupId(), onSelect, -1, -1, getString(R.string.cm_accept), getString(R.string.cm_decline));
                    dialSelected.show();
                }
            }
        }
    };

    /** * 초대 수락여부 */
    private boolean isAccept = true;
    /** * 초대 수락/거절 선택 */
    private DialogSelected.OnSelected onSelect = new DialogSelected.OnSelected() {
        @Override
        public void onSelect1(Object object, int state) {
            // isAccept is set before sending because the 1980 reply reads it to pick the stored
            // state. Accept sends "2" as the answer.
            isAccept = true;
            sendInviteGroupResult((String) object, String.valueOf(2));
        }

        @Override
        public void onSelect2(Object object, int state) {
            // Decline sends "1", and the reply handler later stores state 3 for it.
            isAccept = false;
            sendInviteGroupResult((String) object, String.valueOf(1));
        }
    };

    /** * 초대처리를 요청한 그룹 ID */
    private String sendGroupId = "";
    /** * 패킷 전송결과 */
    private Handler packetResultHandler = new Handler() {
        // Created as a field, so it is bound to the looper of the thread that builds the activity.
        // msg.what is the request code handed to HttpSendTask, and msg.obj is read as a Bundle
        // whose MSG_BODY_DATA holds the reply text.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1230:  // 프로필 정보요청
                {
                    Bundle params = (Bundle) msg.obj;
                    // data를 수신.
                    if (params.containsKey("MSG_BODY_DATA")) {
                        String receiveText = params.getString("MSG_BODY_DATA");
                        TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();

                        parse.parse(receiveText);
                        // The parsed profile is committed to the local friend-relation table only
                        // when retCode is positive and a profile was parsed.
                        if (parse.retCode > 0) {
                            if (parse.fRelationInfo != null) {
                                playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
                            }
                        }
                    }
                }
                break;
                case 1350: // 그룹리스트정보 요청
                {
                    Bundle params = (Bundle) msg.obj;
                    // data를 수신.
                    if (params.containsKey("MSG_BODY_DATA")) {
                        String receiveText = params.getString("MSG_BODY_DATA");
                        SharedPreferences pref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                        String userId = pref.getString("USER_ID_TELINK2", "");
                        // The parser is given the logged-in user ID read from preferences.
                        TalkNewParse1350 parse = new TalkNewParse1350(userId);

                        if (parse.parse(receiveText) && parse.retCode == 1) {
                            // 그룹리스트 저장
                            Map<String, String> notExistFriend = new HashMap<String, String>();
                            // The map passed in is filled during the commit, and its values are
                            // then used as user IDs for 1230 profile requests.
                            playotoSql.getExecuteGRelation().commitGRelationInfo(parse.gRelationInfo, true, notExistFriend);
                            // 미등록된 유저의 정보요청
                            List<String> notExistFriendList = new ArrayList<String>(notExistFriend.values());

                            try {
                                for (int i = 0; notExistFriendList != null && i < notExistFriendList.size(); i++) {
                                    String sessionId = pref.getString("SESSION_ID", "");
                                    String sendData = TalkNewMakePacket.make1230(sessionId, notExistFriendList.get(i));

                                    // Each listed user gets its own 1230 request with no progress
                                    // dialog, and each reply returns to this same handler under
                                    // case 1230. An exception stops the remaining requests, but
                                    // the list still reloads below.
                                    HttpSendTask task = new HttpSendTask(null, packetResultHandler, 1230, false, "POST", GroupSettingListActivity.this, 2, playotoSql);
                                    task.executeTask("http://api1.talk-server.example:9080/message", "1230", "1230", sendData, sessionId);
                                }
                            } catch (Exception ex) {
                                Log.e("OV_TALK", ex.toString(), ex);
                            }

                            // Reloads the list from the database that was just updated.
                            new DataLoadTask().executeTask();
                        }
                    }
                }
                break;
                case 1980:  // 초대그룹 처리결과
                {
                    Bundle params = (Bundle) msg.obj;
                    if (params.containsKey("MSG_BODY_DATA")) {
                        String receiveText = params.getString("MSG_BODY_DATA");
                        TalkNewParse1975 parse = new TalkNewParse1975();

                        if (parse.parse(receiveText)) {
                            if (parse.retCode > 0) {

                                SharedPreferences pref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                String userId = pref.getString("USER_ID_TELINK2", "");

                                // Accept stores invite state 2 and decline stores 3, chosen from
                                // isAccept, which was set when the dialog button was pressed. The
                                // initial 1 is always overwritten.
                                int isInvite = 1;
                                if (isAccept)
                                    isInvite = 2;
                                else
                                    isInvite = 3;

                                // 초대상태 저장
                                playotoSql.getExecuteGRelation().commitGroupInviteState(sendGroupId, userId, isInvite, true);

                                // 수락시
                                if (isInvite == 2) {
                                    // Only acceptance adds the join message, using the message ID
                                    // and registration time taken from the reply.
                                    insertJoinMsg(parse.msgId, parse.regDate);
                                }

                                new DataLoadTask().executeTask();
                            } else {
                                // 초대할수 없는 그룹인경우(-560), 그룹안에 초대권한이 없는 경우(-510)
                                if (parse.retCode == -510 || parse.retCode == -560) {
                                    // -510 and -560 each show their own toast. A 1350 request for
                                    // sendGroupId then refreshes the stored group, and a further
                                    // toast follows.
                                    if (parse.retCode == -510) {
                                        Toast.makeText(GroupSettingListActivity.this, getString(R.string.exception_fail_permission), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GroupSettingListActivity.this, getString(R.string.s_group_no_state_invite_202), Toast.LENGTH_SHORT).show();
                                    }

                                    // 그룹정보 재요청 (1350)
                                    SharedPreferences pref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                    String sessionId = pref.getString("SESSION_ID", "");
                                    String sendData = TalkNewMakePacket.make1350(sessionId, sendGroupId);

                                    // Passing this handler routes the 1350 reply to case 1350
                                    // above, which commits it and reloads the list.
                                    HttpSendTask http1350 = new HttpSendTask(null, this, 1350, false, "POST", GroupSettingListActivity.this, 2, playotoSql);
                                    http1350.executeTask("http://api1.talk-server.example:9080/message", "1350", "1350", sendData, sessionId);

                                    Toast.makeText(GroupSettingListActivity.this, getString(R.string.s_group_not_invite_user_202), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any other non-positive code goes to the shared error
                                    // handling together with the request code 1980.
                                    processErrorRet(parse.retCode, 1980);
                                }
                            }
                        } else {
                            // A reply that fails to parse and a reply with no body both end in the
                            // same network-check dialog.
                            LayoutUtil.showDefaultDialog(GroupSettingListActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(GroupSettingListActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_group_setting_list);

        // Enables only the left title-bar button. Its clicks come to this activity's onClick,
        // which finishes the screen.
        LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_settup_group_menu), this);

        // 레이아웃 설정
        initLayout();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        // Reloads on every resume so changes made in the settings or hide-view screens show up on
        // return.
        new DataLoadTask().executeTask();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cm_title_bar_left: // 뒤로가기
            {
                finish();
            }
            break;

            case R.id.ll_group_set_list_hide: // 숨김 보기
            {
                startActivity(new Intent(this, GroupHideViewActivity.class));
            }
            break;
        }
    }

    /** * 레이아웃 */
    private void initLayout() {
        // Views have to be found after setContentView in onCreate, which is why initLayout runs
        // there.
        llGroupHide = (LinearLayout) findViewById(R.id.ll_group_set_list_hide);
        lvGroup = (ListView) findViewById(R.id.lv_group_set_list);

        llGroupHide.setOnClickListener(this);

        // The adapter is given lItems itself. DataLoadTask refills that same list and then
        // notifies the adapter.
        listAdapter = new FGListAdapter(this, lvGroup, lItems, userThumbLoader, this);
        listAdapter.setIsGroupSet();
        lvGroup.setAdapter(listAdapter);
        lvGroup.setOnItemClickListener(onItemClickListener);
    }

    /** * 초대그룹 처리 패킷 전송 */
    private void sendInviteGroupResult(String groupId, String isAccept) {
        SharedPreferences pref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
        String sessionId = pref.getString("SESSION_ID", "");
        String sendData = TalkNewMakePacket.make1980(sessionId, groupId, isAccept);

        // Recorded before sending so the 1980 reply and insertJoinMsg use this group. A later
        // request overwrites it.
        sendGroupId = groupId;
        // This request shows a progress dialog, unlike the 1230 and 1350 requests sent from the
        // handler.
        HttpSendTask task1980 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1980, false, "POST", GroupSettingListActivity.this, 2, playotoSql);
        task1980.executeTask("http://api1.talk-server.example:9080/message", "1980", "1980", sendData, sessionId);
    }

    /** * 그룹에 가입메시지 추가 */
    private void insertJoinMsg(String msgId, long regDate) {
        SharedPreferences pref = getSharedPreferences("TALK", Context.MODE_PRIVATE);
        String userId = pref.getString("USER_ID_TELINK2", "");

        // Builds a type-34 message whose content is the current user ID and whose sender is empty.
        // The reply's message ID serves as both msgId and checkMsgId, and the message is filed
        // under the group just joined.
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.setMsgId(msgId);
        msgInfo.setCheckMsgId(msgId);
        msgInfo.setSenderId("");
        msgInfo.setMsgType(34);
        msgInfo.setMsgContent(userId);
        msgInfo.setMsgTime(regDate);
        msgInfo.setGroupId(sendGroupId);

        // DB암호화 키 생성
        ARIACipher dbenCipher = null;

        // If the cipher cannot be built from the stored key, dbenCipher stays null and null is
        // passed to the commit.
        try {
            dbenCipher = new ARIACipher(pref.getString("DBEN_KEY", ""));
        } catch (Exception ignore) {
        }

        // The group ID fills both ID arguments of the commit.
        playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, sendGroupId, sendGroupId, dbenCipher, null, true);

        // CHAT 화면 처리를 위한 BroadCast 발생
        Intent intent = new Intent();
        // Broadcast so any chat-list screen listening for this action refreshes with the new
        // message.
        intent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
        sendBroadcast(intent);
    }

    // 그룹리스트 불러오기
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built off the UI thread and copied into lItems only in onPostExecute, so the adapter
         * never sees a half-built list.
         */
        private ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            // From Honeycomb on, plain execute() runs tasks one at a time. Using the thread-pool
            // executor lets this load run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                super.execute(params);
            }
        }

        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before doInBackground counts hidden groups again. Without
            // this, each reload would add to the previous count.
            hideCount = 0;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // 1. 그룹리스트
            List<GRelationInfo> gRelationInfoList = playotoSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1);
            ArrayList<FRelationInfo> superGroupList = new ArrayList<FRelationInfo>();           // 그룹
            ArrayList<FRelationInfo> inviteSuperGroupList = new ArrayList<FRelationInfo>();     // 초대그룹
            for (GRelationInfo gRelationInfo : gRelationInfoList) {
                // Rows with isSuper 2 and isInvite 2 count as joined. They are shown if isHide is
                // 2 and are counted as hidden otherwise. Rows with isSuper 2 and isInvite 1 are
                // invitations, and every other row is skipped.
                if (gRelationInfo.getIsSuper() == 2 && gRelationInfo.getIsInvite() == 2) {
                    if (gRelationInfo.getIsHide() == 2)
                        superGroupList.add(gRelationInfo.getFriendListItem());
                    // 숨김처리된 그룹
                    else
                        hideCount++;
                } else if (gRelationInfo.getIsSuper() == 2 && gRelationInfo.getIsInvite() == 1)  // 초대그룹
                {
                    inviteSuperGroupList.add(gRelationInfo.getFriendListItem());
                }
            }
            // 1-0. 그룹 리스트
            if (superGroupList != null && superGroupList.size() > 0) {
                // 그룹 헤더
                FRelationInfo fHeaderInfo = new FRelationInfo();
                // The header row has isHeader 1, which onItemClick ignores. It is inserted at
                // index 0, so the count is size minus one. For example, three groups make a size
                // of four, and the header reads "(3)".
                fHeaderInfo.setIsHeader(1);
                fHeaderInfo.setUserName(getResources().getString(R.string.cm_group));
                superGroupList.add(0, fHeaderInfo);
                // 카운트 추가
                superGroupList.get(0).appendUserName(String.format("(%d)", superGroupList.size() - 1));
                tempItems.addAll(superGroupList);
            }

            // 1-1. 초대그룹 리스트
            if (inviteSuperGroupList != null && inviteSuperGroupList.size() > 0) {
                // 초대그룹 헤더
                FRelationInfo fHeaderInfo = new FRelationInfo();
                // Uses the same header-and-count scheme as the group list. Two invitations give a
                // header ending "(2)", placed after the joined groups.
                fHeaderInfo.setIsHeader(1);
                fHeaderInfo.setUserName(getString(R.string.s_group_invite_me_202));
                inviteSuperGroupList.add(0, fHeaderInfo);
                // 카운트 추가
                inviteSuperGroupList.get(0).appendUserName(String.format("(%d)", inviteSuperGroupList.size() - 1));
                tempItems.addAll(inviteSuperGroupList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so replacing the adapter's backing list here and then
            // notifying it keeps the adapter consistent.
            lItems.clear();
            lItems.addAll(tempItems);
            // 그룹 숨김
            String tvHideTxt = "";
            // With two hidden groups the label gets "(2)" appended. With none it shows the bare
            // label.
            if (hideCount > 0)
                tvHideTxt = getString(R.string.s_group_hide_list_202) + "(" + hideCount + ")";
            else
                tvHideTxt = getString(R.string.s_group_hide_list_202);

            ((TextView) findViewById(R.id.tv_group_set_list_hide)).setText(tvHideTxt);
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
