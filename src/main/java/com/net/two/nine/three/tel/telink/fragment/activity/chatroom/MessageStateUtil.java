/*
 * Tracks who has read or received each chat message and recomputes the read, receive and send
 * counts shown on messages. A caller first calls init, then updateGroupUserMap loads per-user rows
 * from the database into two maps keyed by user id, and setMessageState merges live read and
 * receive times into them and persists those times. Each reload or state change bumps version.
 * messageUpdateInfo recounts only messages stamped with an older version and collects the changed
 * ones in updateList.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserMessageInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStateUtil {
    /**
     * Change counter: messageUpdateInfo stamps each processed message with it and skips messages
     * whose stamp already equals it, so any state change forces a recount.
     */
    private int version = 0;
    /**
     * Selects the counting branch in messageUpdateInfo: 1 runs the group path and 2 runs the
     * one-to-one path.
     */
    private int isGroup = 2;
    private String receiveId = "",myId="";

    private PlayOTOSQLiteExecute talkSql = null;
    private RelationMap relationMap = null;
    /*
    * 사람수만큼 존재한다.
    * 여기서 모든 메시지상태를 보관하고있다.
    * */
    private Map<String, GUserMessageInfo> groupUserMessageMap = new HashMap<String, GUserMessageInfo>(); //  key : 사용자 아이디
    /**
     * Holds each user's latest read and receive times, where -1 means no time is known. The first
     * row loaded for a user is the same object stored in groupUserMessageMap, so setting times
     * here also changes that entry.
     */
    private Map<String, GUserMessageInfo> groupUserLastTimeMap = new HashMap<String, GUserMessageInfo>(); // key : 사용자아이디

    /**
     * Filled by messageUpdateInfo with messages whose counts changed; only reset clears it, so
     * callers read it directly.
     */
    public ArrayList<MsgInfo> updateList = new ArrayList<MsgInfo>();

    /**
     * Leaves isGroup, receiveId and myId as they were, which are the defaults until the
     * five-argument init is used.
     */
    public void init(RelationMap relationMap, PlayOTOSQLiteExecute talkSql) {
        this.talkSql = talkSql;
        this.relationMap = relationMap;
    }

    public void init(int isGroup, String receiveId, String myId, RelationMap relationMap, PlayOTOSQLiteExecute talkSql) {
        this.talkSql = talkSql;
        this.relationMap = relationMap;
        this.receiveId = receiveId;
        this.isGroup = isGroup;
        this.myId = myId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    /**
     * Does not touch receiveId, isGroup or myId, so the same room can be reloaded afterwards.
     */
    public void reset() {
        this.version = 0;

        groupUserMessageMap.clear();
        groupUserLastTimeMap.clear();

        updateList.clear();
    }

    /**
     * Both maps are cleared even when receiveId is null, but version only advances when rows are
     * actually queried.
     */
    public void updateGroupUserMap() {
        groupUserMessageMap.clear();
        groupUserLastTimeMap.clear();

        if(receiveId != null) {
            version++;

            List<GUserMessageInfo> list = talkSql.getExecuteGRelation().getGroupMessageInfo(receiveId);

            for(int i = 0; i < list.size(); i++) {
                GUserMessageInfo info = list.get(i);

                // Repeated rows for one user are folded into the first object in query order, so
                // its stateList keeps the order that checkInMsg relies on.
                if(groupUserMessageMap.containsKey(info.getUserId())) {
                    GUserMessageInfo oldInfo = groupUserMessageMap.get(info.getUserId());
                    oldInfo.addUserState(info.getMsgType(), info.getRegDate());
                } else {
                    info.addUserState(info.getMsgType(), info.getRegDate());
                    groupUserMessageMap.put(info.getUserId(), info);
                }

                if(groupUserLastTimeMap.containsKey(info.getUserId())) {
                    GUserMessageInfo oldInfo = groupUserLastTimeMap.get(info.getUserId());

                    // Keeps the larger of the two times and never lets -1 overwrite a known time.
                    if(info.getLastReadTime() != -1 && oldInfo.getLastReadTime() < info.getLastReadTime()) {
                        oldInfo.setLastReadTime(info.getLastReadTime());
                    }

                    if(info.getLastReceiveTime() != -1 && oldInfo.getLastReceiveTime() < info.getLastReceiveTime()) {
                        oldInfo.setLastReceiveTime(info.getLastReceiveTime());
                    }
                } else {
                    groupUserLastTimeMap.put(info.getUserId(), info);
                }
            }
        }
    }

    /**
     * For groups, times are merged into the map keeping the maximum, but the values passed in are
     * the ones committed. For example, if 100 is stored and 90 arrives, the map keeps 100 while 90
     * is written.
     */
    public void setMessageState(int isGroup, String receiveId, String userId, long lastReadTime, long lastReceiveTime) {
        if(isGroup == 1) {
            GUserMessageInfo gUserMessageInfo;

            if(groupUserLastTimeMap.containsKey(userId)) {
                gUserMessageInfo = groupUserLastTimeMap.get(userId);

                if(lastReadTime != -1 && gUserMessageInfo.getLastReadTime() < lastReadTime) {
                    gUserMessageInfo.setLastReadTime(lastReadTime);
                }

                if(lastReceiveTime != -1 && gUserMessageInfo.getLastReceiveTime() < lastReceiveTime) {
                    gUserMessageInfo.setLastReceiveTime(lastReceiveTime);
                }
            } else {
                gUserMessageInfo = new GUserMessageInfo();
                gUserMessageInfo.setUserId(userId);
                gUserMessageInfo.setGroupId(receiveId);
                gUserMessageInfo.setLastReadTime(lastReadTime);
                gUserMessageInfo.setLastReceiveTime(lastReceiveTime);
                groupUserLastTimeMap.put(userId, gUserMessageInfo);
            }
            // A user who sends times before any message row exists gets the same object in the
            // message map, with regDate -1 and msgType 11.
            if(!groupUserMessageMap.containsKey(gUserMessageInfo.getUserId())) {
                gUserMessageInfo.setRegDate(-1);
                gUserMessageInfo.setMsgType(11);
                groupUserMessageMap.put(gUserMessageInfo.getUserId(), gUserMessageInfo);
            }

            talkSql.getExecuteGRelation().commitGroupMessageTimeInfo(true, receiveId, userId, lastReadTime, lastReceiveTime);

            version++;
        } else {
            talkSql.getExecuteFRelation().commitLastMessageTime(true, userId, lastReadTime, lastReceiveTime);

            version++;
        }
    }

    /**
     * Walks stateList up to regDate: a 12 entry at or before it sets false, and an 11 entry sets
     * true. A first entry of 11 dated after regDate means false. For [(11,100),(12,200),(11,300)],
     * regDate 250 gives false, 350 gives true and 50 gives false. An empty list gives true.
     */
    private boolean checkInMsg(GUserMessageInfo userMsgInfo, long regDate) {
        boolean ret = true;

        for(int i = 0; i < userMsgInfo.stateList.size(); i++) {
            GUserMessageInfo.MessageState msgState = userMsgInfo.stateList.get(i);

            if(i == 0) {
                if(msgState.msgType == 11 && msgState.regDate > regDate) {
                    ret = false;
                    break;
                }
            }

            if(msgState.msgType == 12 && msgState.regDate <= regDate) {
                ret = false;
            } else if(msgState.msgType == 11 && msgState.regDate <= regDate) {
                ret = true;
            }

            if(msgState.regDate > regDate) {
                break;
            }
        }

        return ret;
    }

    public void messageUpdateInfo(MsgInfo msgInfo) {
        try {
            if(msgInfo.getMsgType() != 2) { // 타입 2 메시지는 처리하지 않는다.
                // Skips messages already counted against the current state.
                if(msgInfo.getVersion() != version) {
                    int readCount=0;
                    int sendCount=0;
                    int receiveCount=0;

                         // The old counts are kept so that a change can be detected after
                         // recomputing.
                         readCount = msgInfo.getReadCount();
                         sendCount = msgInfo.getSendCount();
                         receiveCount = msgInfo.getReceiveCount();
                    if(isGroup == 2) {
                         FRelationInfo fRelationInfo = relationMap.getFRelationInfo(receiveId);
                        // Only messages still pending receipt or read are reclassified. With
                        // lastRead 500, lastReceive 800 and msgTime 600, the message becomes
                        // received (1, 0, 0).
                        if(msgInfo.getReceiveCount() + msgInfo.getSendCount() != 0) {
                            if(msgInfo.getMsgTime() <= fRelationInfo.getLastReadTime()) {
                                msgInfo.setReceiveCount(0);
                                msgInfo.setReadCount(1);
                                msgInfo.setSendCount(0);
                                if(readCount != msgInfo.getReadCount()) {
                                    updateList.add(msgInfo);
                                }
                            } else if(msgInfo.getMsgTime() <= fRelationInfo.getLastReceiveTime()) {
                                msgInfo.setReceiveCount(1);
                                msgInfo.setReadCount(0);
                                msgInfo.setSendCount(0);
                                if(receiveCount != msgInfo.getReceiveCount()) {
                                    updateList.add(msgInfo);
                                }
                            } else {
                                // 읽기시간과 받기시간이 모두 메시지시간보다 작을경우 처리하지 않는다.
                            }
                        }
                    } else if(isGroup == 1) {
                        // totalCount is preserved: send is recomputed as total minus read minus
                        // receive.
                        int totalCount = readCount + sendCount + receiveCount;
                        int disCount = receiveCount + sendCount;

                        int updateReadCount = 0;
                        int updateReceiveCount = 0;

                        if(disCount != 0 ) {
                            // A message from someone else counts this user as a reader.
                            if(!msgInfo.getSenderId().equals(myId)) {
                                updateReadCount++;
                            }

                            for(Map.Entry<String , GUserMessageInfo> elem : groupUserMessageMap.entrySet()) {
                                GUserMessageInfo gUserMessageInfo = elem.getValue();
                                // The sender and this user are excluded because they are already
                                // accounted for.
                                if(!(gUserMessageInfo.getUserId().equals(msgInfo.getSenderId())) && !(gUserMessageInfo.getUserId().equals(myId))) {
                                    if(groupUserLastTimeMap.containsKey(gUserMessageInfo.getUserId())) {
                                        GUserMessageInfo gUserMessageTimeInfo = groupUserLastTimeMap.get(gUserMessageInfo.getUserId());

                                        // A user with both times unknown is counted neither as
                                        // read nor as received.
                                        if(gUserMessageTimeInfo.getLastReadTime() == -1 && gUserMessageTimeInfo.getLastReceiveTime() == -1) {
                                            // 처음이거나 현재 null상태이다.
                                        } else {
                                            if(checkInMsg(gUserMessageInfo, msgInfo.getMsgTime())) { // 가입상태이다.
                                                if(msgInfo.getMsgTime() <= gUserMessageTimeInfo.getLastReadTime()) {
                                                    updateReadCount++;
                                                } else if(msgInfo.getMsgTime() <= gUserMessageTimeInfo.getLastReceiveTime()) {
                                                    updateReceiveCount++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A write is queued only when the read count changed. For example,
                            // total 5 with read going from 1 to 2 and receive 1 gives send 2.
                            if(readCount != updateReadCount) {
                                int updateSendCount = totalCount - (updateReadCount + updateReceiveCount);

                                msgInfo.setSendCount(updateSendCount);
                                msgInfo.setReadCount(updateReadCount);
                                msgInfo.setReceiveCount(updateReceiveCount);

                                updateList.add(msgInfo);
                            }
                        }
                    }

                    // Stamped even when nothing changed, so the message is not recounted until
                    // version moves.
                    msgInfo.setVersion(version);
                }
            }
        } catch(Exception e) {
            // An exception is logged and swallowed; the message stays unstamped and is recounted
            // on the next call.
            Log.e("OV_TALK", e.toString(), e);
        }
    }
}
