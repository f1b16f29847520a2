package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import java.util.ArrayList;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity {

    // List view of displayed messages:
    private ListView lvChatRoom;
    private MessageListAdapter messageListAdapter;
    // Full in-memory cache of displayed messages:
    private ArrayList<MsgInfo> messageList;
    private Map<String, MsgInfo> displayMsgMap;
    private Map<String, MsgInfo> displayMediaMsgMap;

    // Messages waiting to be merged into the displayed list:
    private ArrayList<MsgInfo> syncMessageList;

    // communication id(id or groupId)
    private String receiverId;

    // isGroup (1: group)
    private int isGroup;

    // Friend info of a one-to-one chat:
    private FRelationInfo chatfriendsInfo;

    // 2 disables deleting the room in the right slide menu:
    private int isDelete;

    // sync:
    private boolean isSyncMessage; // Describes if a message sync is in process.

    // Async task that can handle a batch of new messages to display:
    private class AsyncMsgListNotifyTask extends AsyncTask<Void, Void, Void> {
        // Index into messageList, or -1 if unspecified:
        private int retrySelection = -1;
        // Whether we should scroll to the last item in the list after it's updated:
        private boolean retryGoLastItem = false;
        private int addAudioSize = 0;

        // Our own message list, which will get synced into messageList:
        private ArrayList<MsgInfo> tempMessageList = null;

        public AsyncMsgListNotifyTask(int selection, boolean isGoLastItem) {
            this.retrySelection = selection;
            this.retryGoLastItem = isGoLastItem;
        }

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            // From API 11 the thread pool executor is used, so this task can run alongside other
            // AsyncTasks instead of queuing behind them on the serial executor.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                super.execute(params);
            }
        }

        @Override
        protected void onPreExecute() {
            // The copy is taken on the calling thread, and the background work edits only this
            // copy. messageList stays untouched until onPostExecute swaps it in on the UI thread.
            tempMessageList = new ArrayList<MsgInfo>();
            tempMessageList.addAll(messageList);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int syncSize = syncMessageList.size();
            for (int i = 0; i < syncSize; i++) {
                // Entries are always taken from the head, so queued messages are merged in arrival
                // order. The loop count is read once before the loop, so anything queued during
                // the run waits for a later task.
                MsgInfo msgInfo = syncMessageList.remove(0);
                if (msgInfo != null) {
                    if (msgInfo.getMsgType() == 110) {
                        // Only the first type-110 message is kept as curBarInfo. Any later one is
                        // dropped while curBarInfo is set, and it never reaches the list.
                        if (curBarInfo != null) {
                            continue;
                        } else {
                            curBarInfo = msgInfo;
                        }
                    }
                    if (msgInfo.getMsgType() == 2) {
                        addAudioSize++;
                    }

                    // -3: insert by message time
                    if (msgInfo.getIndex() == -3) {
                        // A message is skipped if it is already shown, either under its check id,
                        // under its msg id, or in the media map. Only the check id is recorded
                        // afterwards.
                        if (!displayMsgMap.containsKey(msgInfo.getCheckMsgId())
                                && !displayMsgMap.containsKey(msgInfo.getMsgId())
                                && !displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
                            if (tempMessageList.size() != 0) {
                                // The scan runs back from the newest entry and inserts after the
                                // first one whose time is not later. For times 10, 20, 30, a
                                // message at 25 goes at index 3, right after 20. Equal times go
                                // after the existing entry.
                                for (int j = tempMessageList.size() - 1; j >= 0; j--) {
                                    MsgInfo temp = tempMessageList.get(j);
                                    if (msgInfo.getMsgTime() >= temp.getMsgTime()) {
                                        tempMessageList.add(j + 1, msgInfo);
                                        displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                        break;
                                    } else {
                                        if (j == 0) {
                                            // When j reaches 0, the message is older than every
                                            // entry, but it is appended at the end rather than
                                            // placed at the front.
                                            tempMessageList.add(msgInfo);
                                            displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                        }
                                    }
                                }
                            } else {
                                tempMessageList.add(msgInfo);
                                displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                            }
                        }
                    // -2: remove the message and a time entry left without messages
                    } else if (msgInfo.getIndex() == -2) {
                        int tempIndex = tempMessageList.indexOf(msgInfo);
                        // If the previous entry is a type-0 time marker, it is removed only when
                        // the removed message is the last one or the next entry is also a marker.
                        // This way no marker is left with nothing under it. The message itself is
                        // removed in every case.
                        if (tempIndex > 0) {
                            MsgInfo tempMsgInfo = tempMessageList.get(tempIndex - 1);
                            if (tempMsgInfo.getMsgType() == 0) {
                                if ((tempIndex + 1) == tempMessageList.size()) {
                                    tempMessageList.remove(tempMsgInfo);
                                } else if ((tempIndex + 1) < tempMessageList.size()) {
                                    MsgInfo tempNextIndex = tempMessageList.get(tempIndex + 1);
                                    if (tempNextIndex.getMsgType() == 0) {
                                        tempMessageList.remove(tempMsgInfo);
                                    }
                                }
                            }
                        }
                        tempMessageList.remove(msgInfo);
                    } else {
                        if (!displayMsgMap.containsKey(msgInfo.getCheckMsgId())
                                && !displayMsgMap.containsKey(msgInfo.getMsgId())
                                && !displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
                            // A time entry is added before the message only when the list is not
                            // empty. With index -1 it is compared against the last entry's time.
                            // Otherwise it is compared against the first entry's time.
                            if (tempMessageList.size() > 0) {
                                if (!tempMessageList.contains(msgInfo)) {
                                    if (msgInfo.getIndex() == -1) {
                                        // The flag passed after false tells addTimeMessage whether
                                        // the tail is already a type-0 time entry.
                                        if (tempMessageList.get(tempMessageList.size() - 1)
                                                .getMsgType() == 0) {
                                            addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(tempMessageList.size() - 1).getMsgTime(), false, true, tempMessageList);
                                        } else
                                            addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(tempMessageList.size() - 1).getMsgTime(), false, false, tempMessageList);
                                    } else
                                        addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), tempMessageList.get(0).getMsgTime(), false, false, tempMessageList);
                                }
                            }
                            if (msgInfo.getIndex() == -1) {
                                if (!tempMessageList.contains(msgInfo)) {
                                    tempMessageList.add(msgInfo);
                                    displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                }
                            } else {
                                if (!tempMessageList.contains(msgInfo)) {
                                    // Any index other than -1 is used as the list position as it
                                    // stands. An index beyond the list size would throw here.
                                    tempMessageList.add(msgInfo.getIndex(), msgInfo);
                                    displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
                                }
                            }
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (messageList.size() == 0 && tempMessageList.size() > 0) {
                    // When the screen had no messages before, a leading time entry is placed
                    // before the first message.
                    addFirstTimeMessage(true, tempMessageList.get(0).getMsgTime(), tempMessageList);
                }
                messageList.clear();
                messageList.addAll(tempMessageList);
                if (retrySelection != -1) {
                    messageListAdapter.notifyDataSetChanged();
                    // The requested row is clamped to the last item. Header views are added
                    // because setSelection counts them as rows.
                    if (retrySelection > messageList.size() - 1)
                        lvChatRoom.setSelection(messageList.size() + lvChatRoom.getHeaderViewsCount() - 1);
                    else
                        lvChatRoom.setSelection(lvChatRoom.getHeaderViewsCount() + retrySelection);

                    // After a selection restore, an isMoreProcess value of 2 is reset to 1.
                    if (isMoreProcess == 2) {
                        isMoreProcess = 1;
                    }
                } else if (retryGoLastItem) {
                    messageListAdapter.notifyDataSetChanged();
                    lvChatRoom.setSelection(messageList.size() + lvChatRoom.getHeaderViewsCount() - 1);
                } else {
                    messageListAdapter.notifyDataSetChanged();
                }

                // Message 800015 is sent when this batch had type-2 messages, or when a global
                // unread-audio refresh was flagged. The flag is then cleared.
                if (addAudioSize > 0 || isGlobalUnReadAudioReflush) {
                    mHandler.sendEmptyMessage(800015);
                    isGlobalUnReadAudioReflush = false;
                }
            } finally {
                isSyncMessage = false;
                if (isRetry) {
                    isRetry = false;
                    asyncMessageListNotifyDataSetChanged(retrySelection, retryGoLastItem);
                }
            }
        }
    }

    class SettingDataLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Execute the background task.
         *
         * @param params The parameters of the task.
         */
        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                super.execute(params);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (rightSlideDialog != null) {
                ChatRoomInfo chatInfo;
                if (chatRoomInfo != null) {
                    chatInfo = chatRoomInfo;
                } else {
                    // The room info is looked up once and cached in chatRoomInfo, so later runs
                    // reuse it without querying again.
                    chatInfo = chatRoomInfo = playotoSql
                            .getExecuteChatRoom().searchChatRoomInfo(
                                    receiverId, isGroup);
                }
                if (chatInfo != null)
                    rightSlideDialog.setAlertBlock(chatInfo.getIsAlarmOff() == 2);

                if (isGroup == 1) {
                    GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);

                    if (groupInfo != null) {
                        rightSlideDialog.setBlock(groupInfo.getIsBlock() == 1);
                        rightSlideDialog.setFavorite(groupInfo.getIsFavorites() == 1);
                        // Super groups (isSuper 2) also show the hide flag. In onPostExecute they
                        // take their member list from the group's sorted users.
                        if (groupInfo.getIsSuper() == 2) {
                            rightSlideDialog.setSuper(true);
                            rightSlideDialog.setHide(groupInfo.getIsHide() == 1);
                        }
                    }
                } else {
                    // For one-to-one rooms the friend info is stored in the field chatfriendsInfo,
                    // not just used locally.
                    chatfriendsInfo = relationMap.getFRelationInfo(receiverId);

                    if (chatfriendsInfo != null) {
                        rightSlideDialog.setBlock(chatfriendsInfo.getIsBlock() == 1);
                        rightSlideDialog.setFavorite(chatfriendsInfo.getIsFavorites() == 1);
                    }
                }
                // isDelete equal to 2 turns off room deletion, and every other value turns it on.
                if (isDelete == 2)
                    rightSlideDialog.setIsDeleteRoom(false);
                else
                    rightSlideDialog.setIsDeleteRoom(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (rightSlideDialog != null) {
                if (isGroup == 1) {
                    GRelationInfo groupInfo = relationMap.getGRelationInfo(receiverId);

                    if (groupInfo != null) {
                        if (groupInfo.getIsSuper() == 2) {
                            rightSlideDialog.setUserList(groupInfo.getSortGroupUsers(TalkChatRoomActivity.this));
                        } else {
                            rightSlideDialog.setUserList(setSlideMenuList());
                        }
                    } else {
                        rightSlideDialog.setUserList(setSlideMenuList());
                    }
                } else {
                    rightSlideDialog.setUserList(setSlideMenuList());
                }
            }
        }
    }

    private Handler mHandler;
    private ChatroomRightSlideDialog rightSlideDialog;
    private ChatRoomInfo chatRoomInfo;

    private boolean isRetry;
    private boolean isGlobalUnReadAudioReflush;
    // list scroll last item check process type.
    private int isMoreProcess;

    /**
     * This holds the first type-110 message seen. While it is set, later type-110 messages are
     * dropped.
     */
    private MsgInfo curBarInfo;
}
