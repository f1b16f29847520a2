package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteChatRoomInfo {
    private SQLiteDatabase writeDB;
    private SQLiteDatabase readDB;
    private ExecuteFRelationInfo executeFriend;
    private ExecuteGRelationInfo executeGroup;
    private ExecuteMsgInfo executeMessage;
    private RelationMap relationMap;

    public ExecuteChatRoomInfo(SQLiteDatabase writeDB, SQLiteDatabase readDB, ExecuteFRelationInfo executeFriend, ExecuteGRelationInfo executeGroup, ExecuteMsgInfo executeMessage, RelationMap relationMap) {
        this.writeDB = writeDB;
        this.readDB = readDB;
        this.executeFriend = executeFriend;
        this.executeGroup = executeGroup;
        this.executeMessage = executeMessage;
        this.relationMap = relationMap;
    }

    private ContentValues getInsertChatRoomInfoContent(ChatRoomInfo chatRoomInfo){
        ContentValues values = new ContentValues();
        values.put("last_msg_date",chatRoomInfo.getLastMsgDate());
        values.put("receive_msg_count",chatRoomInfo.getReceiveMsgCount());
        values.put("is_group",chatRoomInfo.getIsGroup());
        values.put("friend_id",chatRoomInfo.getFriendId());
        values.put("is_alarm_off",chatRoomInfo.getIsAlarmOff());
        values.put("is_delete",chatRoomInfo.getIsDelete());
        values.put("change_room_name",chatRoomInfo.getRoomName());
        values.put("last_msg_content",chatRoomInfo.getLastMsgContent());
        values.put("background_color",chatRoomInfo.getBackgroundColor());
        values.put("background_url",chatRoomInfo.getBackgroundUrl());
        values.put("background_pattern",chatRoomInfo.getBackgroundPattern());
        values.put("msg_type",chatRoomInfo.getMsgType());
        values.put("sender_id",chatRoomInfo.getSenderId());

        return  values;
    }

    private void insertChatRoomInfo(boolean isTransactionLook, String friendId, int isGroup , long lastMsgTime, int receiveMsgCount, int lastMsgType, String lastMsgContent, int isAlarmOff, int isDelete, String senderId) {
        if(isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
            chatRoomInfo.setFriendId(friendId);
            chatRoomInfo.setIsGroup(isGroup);
            chatRoomInfo.setLastMsgDate(lastMsgTime);
            chatRoomInfo.setReceiveMsgCount(receiveMsgCount);
            chatRoomInfo.setLastMsgContent(lastMsgContent);
            if(isAlarmOff != -1){
                chatRoomInfo.setIsAlarmOff(isAlarmOff);
            }
            if(isDelete != -1){
                chatRoomInfo.setIsDelete(isDelete);
            }
            chatRoomInfo.setMsgType(lastMsgType);
            if(isGroup == 1){
                GRelationInfo gRelationInfo = relationMap.getGRelationInfo(friendId);
                if(gRelationInfo != null){
                    if(!TextUtils.isEmpty(gRelationInfo.getGroupName())){
                        chatRoomInfo.setRoomName(gRelationInfo.getGroupName());
                    }
                }
            }
            chatRoomInfo.setSenderId(senderId);
            ContentValues contentValues = getInsertChatRoomInfoContent(chatRoomInfo);
            writeDB.insert("renewal_chat_room_info", null, contentValues);
            if(isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    private void updateChatRoomReceiveInfo(boolean isTransactionLook, String friendId, int isGroup ,long messageTime, String lastMsgContent, int lastMsgType, int oldMsgCount, boolean append, String senderId) {
        if(isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            ContentValues values = new ContentValues();
            if(append) {
                values.put("receive_msg_count",oldMsgCount + 1);
            }
            values.put("last_msg_date",messageTime);
            values.put("last_msg_content",lastMsgContent);
            values.put("msg_type",lastMsgType);
            values.put("sender_id",senderId);

            String query = String.format("%s = ? and %s = ?", "friend_id", "is_group");
            writeDB.update("renewal_chat_room_info", values, query, new String[]{friendId,String.valueOf(isGroup)});
            if(isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    public void updateDelete(boolean isTransactionLook, String relationId, int isGroup, int isDelete){
        if(isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("is_delete",isDelete);
            String query = String.format("%s = ? and %s = ?", "is_group","friend_id");
            writeDB.update("renewal_chat_room_info", values, query, new String[]{String.valueOf(isGroup),relationId});
            if(isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    public void deleteChatRoomInfo(String friendId, int isGroup) {
        String whereClause = String.format("%s = ? and %s = ?", "is_group","friend_id");
        writeDB.delete("renewal_chat_room_info", whereClause, new String[]{String.valueOf(isGroup),friendId});
        executeMessage.deleteMessages(friendId,isGroup);
    }

    public void clearChatInfo(String friendId, int isGroup){
        ContentValues values = new ContentValues();
        values.put("last_msg_date",0);
        values.put("receive_msg_count",0);
        values.put("last_msg_content","");
        values.put("sender_id","");
        String query = String.format("%s = ? and %s = ?", "is_group","friend_id");
        String[] whereArgs = {String.valueOf(isGroup),friendId};
        writeDB.update("renewal_chat_room_info", values, query, whereArgs);
    }

    public void clearChatReceiveCount(boolean isTransactionLook, String friendId, int isGroup) {
        if (isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            int size = executeMessage.getUnReadMessageSize(friendId, isGroup);

            ContentValues content = new ContentValues();
            content.put("receive_msg_count", size);
            writeDB.update("renewal_chat_room_info", content, String.format("%s = ? and %s = ?", "friend_id", "is_group"), new String[]{friendId, String.valueOf(isGroup)});

            if (isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            if (isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    public void sendMessageReady(boolean isTransactionLook, MsgInfo msgInfo, ARIACipher cipher){
        if(isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            msgInfo.setReadCheck(1);
            executeMessage.insertMessageInfo(msgInfo,cipher);
            ChatRoomInfo chatInfo = searchChatRoomInfo(msgInfo.getGroupId(),msgInfo.getIsGroup());
            if(chatInfo == null) {
                insertChatRoomInfo(false, msgInfo.getGroupId(), msgInfo.getIsGroup(), msgInfo.getMsgTime(),0,msgInfo.getMsgType(),msgInfo.getMsgContent(),-1,-1,msgInfo.getSenderId());
            } else {
                updateChatRoomReceiveInfo(false,msgInfo.getGroupId(),msgInfo.getIsGroup(),msgInfo.getMsgTime(),msgInfo.getMsgContent(),msgInfo.getMsgType(),0,false,msgInfo.getSenderId());
            }

            MsgInfo info = executeMessage.existsMessageInfo(msgInfo.getMsgId());
            msgInfo.setSeq(info.getSeq());

            if(isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    public void updateIsAlertOff(boolean isTransactionLook, String friendId, int isGroup, int isAlarmOff) throws Exception {
        if(isTransactionLook){
            writeDB.beginTransaction();
        }
        try {
            ContentValues content = new ContentValues();
            content.put("is_alarm_off", isAlarmOff);
            writeDB.update("renewal_chat_room_info", content, String.format("%s = ? and %s = ?", "is_group", "friend_id"), new String[]{String.valueOf(isGroup), friendId});
            if(isTransactionLook){
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook){
                writeDB.endTransaction();
            }
        }
    }

    public ChatRoomInfo searchChatRoomInfo(String friendId, int isGroup){
        ChatRoomInfo chatRoomInfo = null;
        String[] columns = new String[] {
                "last_msg_date",  "receive_msg_count",  "is_group",
                "friend_id",  "is_alarm_off",  "is_delete", "change_room_name",
                "last_msg_content",  "background_color", "background_url",  "background_pattern", "sender_id","msg_type"
        };
        Cursor cur = writeDB.query("renewal_chat_room_info", columns , String.format("%s = ? and %s = ?", "friend_id","is_group"), new String[]{friendId,String.valueOf(isGroup)}, null, null, null);
        if(cur != null) {
            try {
                if (cur.moveToNext()) {
                    chatRoomInfo = new ChatRoomInfo();
                    chatRoomInfo.setLastMsgDate(cur.getLong(cur.getColumnIndex("last_msg_date")));
                    chatRoomInfo.setReceiveMsgCount(cur.getInt(cur.getColumnIndex("receive_msg_count")));
                    chatRoomInfo.setIsGroup(cur.getInt(cur.getColumnIndex("is_group")));
                    chatRoomInfo.setFriendId(cur.getString(cur.getColumnIndex("friend_id")));
                    chatRoomInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                    chatRoomInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                    chatRoomInfo.setRoomName(cur.getString(cur.getColumnIndex("change_room_name")));
                    chatRoomInfo.setLastMsgContent(cur.getString(cur.getColumnIndex("last_msg_content")));
                    chatRoomInfo.setBackgroundColor(cur.getString(cur.getColumnIndex("background_color")));
                    chatRoomInfo.setBackgroundUrl(cur.getString(cur.getColumnIndex("background_url")));
                    chatRoomInfo.setBackgroundPattern(cur.getString(cur.getColumnIndex("background_pattern")));
                    chatRoomInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
                    chatRoomInfo.setSenderId(cur.getString(cur.getColumnIndex("sender_id")));
                }
            } finally {
                cur.close();
            }
        }
        return chatRoomInfo;
    }

    public List<ChatRoomInfo> getChatRoomInfoAll(){
        List<ChatRoomInfo> chatRoomInfoList = new ArrayList<>();

        String[] columns = new String[] {
                "last_msg_date",  "receive_msg_count",  "is_group",
                "friend_id",  "is_alarm_off",  "is_delete", "change_room_name",
                "last_msg_content",  "background_color", "background_url",  "background_pattern", "sender_id","msg_type"
        };
        Cursor cur = readDB.query("renewal_chat_room_info", columns , null, null, null, null, "last_msg_date" + " desc ");
        if(cur != null) {
            try {
                while (cur.moveToNext()) {
                    ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
                    chatRoomInfo.setLastMsgDate(cur.getLong(cur.getColumnIndex("last_msg_date")));
                    chatRoomInfo.setReceiveMsgCount(cur.getInt(cur.getColumnIndex("receive_msg_count")));
                    chatRoomInfo.setIsGroup(cur.getInt(cur.getColumnIndex("is_group")));
                    chatRoomInfo.setFriendId(cur.getString(cur.getColumnIndex("friend_id")));
                    chatRoomInfo.setIsAlarmOff(cur.getInt(cur.getColumnIndex("is_alarm_off")));
                    chatRoomInfo.setIsDelete(cur.getInt(cur.getColumnIndex("is_delete")));
                    chatRoomInfo.setRoomName(cur.getString(cur.getColumnIndex("change_room_name")));
                    chatRoomInfo.setLastMsgContent(cur.getString(cur.getColumnIndex("last_msg_content")));
                    chatRoomInfo.setBackgroundColor(cur.getString(cur.getColumnIndex("background_color")));
                    chatRoomInfo.setBackgroundUrl(cur.getString(cur.getColumnIndex("background_url")));
                    chatRoomInfo.setBackgroundPattern(cur.getString(cur.getColumnIndex("background_pattern")));
                    chatRoomInfo.setMsgType(cur.getInt(cur.getColumnIndex("msg_type")));
                    chatRoomInfo.setSenderId(cur.getString(cur.getColumnIndex("sender_id")));

                    if(TextUtils.isEmpty(chatRoomInfo.getRoomName())){
                        if(chatRoomInfo.getIsGroup() == 1){
                            GRelationInfo gRelationInfo = executeGroup.searchGRelationInfo(chatRoomInfo.getFriendId());
                            if(gRelationInfo == null){
                                chatRoomInfo.setRoomName("TELINK");
                            } else {
                                chatRoomInfo.setRoomName(gRelationInfo.getSaveName());
                            }
                        } else {
                            FRelationInfo fRelationInfo = executeFriend.searchFriend(chatRoomInfo.getFriendId());
                            if(fRelationInfo == null){
                                chatRoomInfo.setRoomName("TELINK");
                            } else {
                                chatRoomInfo.setRoomName(fRelationInfo.getSaveName());
                            }
                        }
                    }

                    chatRoomInfoList.add(chatRoomInfo);
                }
            } finally {
                cur.close();
            }
        }
        return chatRoomInfoList;
    }

    public void deleteMessage(String path, MsgInfo msgInfo, String friendId, int isGroup, ARIACipher cipher){
        executeMessage.deleteMessage(path,msgInfo);
        int size = executeMessage.getUnReadMessageSize(friendId,isGroup);
        MsgInfo lastMsgInfo = executeMessage.getMsgLastItem(friendId,isGroup,cipher);
        ContentValues content = new ContentValues();
        if(lastMsgInfo != null){
            content.put("last_msg_date", lastMsgInfo.getMsgTime());
        } else {
            content.put("last_msg_date", 0);
        }
        content.put("receive_msg_count", size);
        if(lastMsgInfo != null){
            content.put("last_msg_content", lastMsgInfo.getMsgContent());
        } else {
            content.put("last_msg_content", "");
        }

        writeDB.update("renewal_chat_room_info", content, String.format("%s = ? and %s = ?", "is_group", "friend_id"), new String[]{String.valueOf(isGroup),friendId});
    }


    public class ExistsCheckMap {
        public Map<String, String> existsGroup = new HashMap<>();
        public Map<String, String> existsFriend = new HashMap<>();
        public boolean existMessage = false;
    }

    public void receiveMessageCommit(Context contexts, boolean isTransactionLook, MsgInfo msgInfo,String groupId, String friendId, ARIACipher cipher, ExistsCheckMap existsCheckMap, boolean isInsert) {
        SharedPreferences spf = contexts.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        if (msgInfo != null) {
            if (isTransactionLook) {
                writeDB.beginTransaction();
            }
            try {
                String myAuthId = spf.getString("USER_ID_TELINK2", "");
                if (!isInsert) {
                    if (msgInfo.getMsgType() == 7 || msgInfo.getMsgType() == 9 || msgInfo.getMsgType() == 8 || msgInfo.getMsgType() == 21 || msgInfo.getMsgType() == 22 || msgInfo.getMsgType() == 23) {
                        return;
                    }
                }
                if (msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 34 || msgInfo.getMsgType() == 35 || msgInfo.getMsgType() == 42) {
                    String[] friends = msgInfo.getMsgContent().split(",");
                    for (int i = 0; i < friends.length; i++) {
                        String fId = friends[i].trim();
                        if (fId.equals(myAuthId)) {
                            if (msgInfo.getMsgType() == 12) {
                                updateDelete(false, msgInfo.getGroupId(), 1, 1);
                                executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),1);
                            } else if (msgInfo.getMsgType() == 11) {
                                updateDelete(false, msgInfo.getGroupId(), 1, 2);
                                executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),2);
                            } else if (msgInfo.getMsgType() == 34) {
                                updateDelete(false, msgInfo.getGroupId(), 1, 2);
                                executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),2);
                            } else if (msgInfo.getMsgType() == 35) {
                                updateDelete(false, msgInfo.getGroupId(), 1, 1);
                                executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),1);
                            } else if (msgInfo.getMsgType() == 42) {
                                updateDelete(false, msgInfo.getGroupId(), 1, 1);
                                executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),1);
                            }
                        } else {
                            if (msgInfo.getMsgType() == 12) {
                                executeGroup.deleteGroupUser(isTransactionLook, fId, msgInfo.getGroupId());
                            } else if (msgInfo.getMsgType() == 11) {
                                GUserRelationInfo info = new GUserRelationInfo();
                                info.setAuthId(fId);
                                info.setGroupId(msgInfo.getGroupId());
                                executeGroup.commitGUserRelationInfo(info, isTransactionLook);
                            } else if (msgInfo.getMsgType() == 34) {
                                GUserRelationInfo info = new GUserRelationInfo();
                                info.setAuthId(fId);
                                info.setGroupId(msgInfo.getGroupId());
                                info.setInviteState(2);
                                executeGroup.commitGUserRelationInfo(info, isTransactionLook);
                            } else if (msgInfo.getMsgType() == 35) {
                                executeGroup.deleteGroupUser(isTransactionLook, fId, msgInfo.getGroupId());
                            } else if (msgInfo.getMsgType() == 42) {
                                executeGroup.deleteGroupUser(isTransactionLook, fId, msgInfo.getGroupId());
                            }
                        }
                        executeGroup.commitGroupMessageInfo(false,msgInfo.getGroupId(),fId,msgInfo.getMsgTime(),msgInfo.getMsgType());
                    }
                }  else if (msgInfo.getMsgType() == 13) {
                    updateDelete(false, msgInfo.getGroupId(), 1, 1);
                    executeGroup.updateDeleteGRelationInfo(false,msgInfo.getGroupId(),1);
                } else if (msgInfo.getMsgType() == 20) {
                    executeGroup.updateGroupMaster(false,msgInfo.getGroupId(),msgInfo.getMsgContent().trim());
                } else if (msgInfo.getMsgType() == 33) {
                    executeGroup.updateGroupNotice(true,msgInfo.getGroupId(),msgInfo.getMsgContent(),msgInfo.getSenderId(),msgInfo.getMsgTime());
                    spf.edit().putBoolean(msgInfo.getGroupId()+"_SHOW_NOTI", true).commit();
                }

                MsgInfo existsMessageInfo = executeMessage.existsMessageInfo(msgInfo.getMsgId());
                if (existsMessageInfo == null) {
                    if(!TextUtils.isEmpty(msgInfo.getGroupId())){
                        msgInfo.setIsGroup(1);
                    } else {
                        msgInfo.setGroupId(msgInfo.getSenderId());
                        msgInfo.setIsGroup(2);
                    }

                    if (msgInfo.getSenderId().equals(myAuthId) && msgInfo.getMsgType() != 33) {
                        msgInfo.setGroupId(msgInfo.getTemp3());
                        msgInfo.setReadCheck(1);
                    }

                    executeMessage.insertMsgInfo(false, msgInfo, cipher);

                    int isAlarmOff = 2;
                    int isDelete = 2;
                    GRelationInfo gRelationInfo = null;
                    FRelationInfo fRelationInfo = null;

                    if (msgInfo.getIsGroup() == 1) {
                        gRelationInfo = executeGroup.searchGRelationInfo(msgInfo.getGroupId());
                        if (gRelationInfo != null) {
                            isAlarmOff = gRelationInfo.getIsAlarmOff();
                            isDelete = gRelationInfo.getIsDelete();
                        }

                        if (relationMap != null) {
                            relationMap.updateRelaionInfo(msgInfo.getGroupId(), 1, gRelationInfo);
                        }
                    } else {
                        fRelationInfo = executeFriend.searchFriend(msgInfo.getSenderId());
                        if (fRelationInfo != null) {
                            isAlarmOff = fRelationInfo.getIsAlarmOff();
                            isDelete = fRelationInfo.getIsDelete();
                        }

                        if (relationMap != null) {
                            relationMap.updateRelaionInfo(msgInfo.getSenderId(), 1, gRelationInfo);
                        }
                    }
                    if (existsCheckMap != null) {
                        if (msgInfo.getIsGroup() == 1) {
                            if (existsCheckMap != null) {
                                if (!existsCheckMap.existsGroup.containsKey(msgInfo.getGroupId())) {
                                    if (gRelationInfo == null) {
                                        existsCheckMap.existsGroup.put(msgInfo.getGroupId(), msgInfo.getGroupId());
                                    } else {
                                        List<GUserRelationInfo> gUserRelationInfos = executeGroup.getGUserRelations(msgInfo.getGroupId());
                                        for (int i = 0; i < gUserRelationInfos.size(); i++) {
                                            GUserRelationInfo gUserRelation = gUserRelationInfos.get(i);
                                            if(!existsCheckMap.existsFriend.containsKey(gUserRelation.getAuthId())){
                                                FRelationInfo fInfo = executeFriend.searchFriend(gUserRelation.getAuthId());
                                                if (fInfo == null) {
                                                    existsCheckMap.existsFriend.put(gUserRelation.getAuthId(), gUserRelation.getAuthId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 20) {
                                String[] friends = msgInfo.getMsgContent().split(",");
                                for (int k = 0; k < friends.length; k++) {
                                    String authId = friends[k].trim();
                                    if(!existsCheckMap.existsFriend.containsKey(authId)) {
                                        FRelationInfo fInfo = executeFriend.searchFriend(authId);
                                        if (fInfo == null) {
                                            existsCheckMap.existsFriend.put(authId, authId);
                                        }
                                    }
                                }
                            }

                        } else {
                            if(!existsCheckMap.existsFriend.containsKey(msgInfo.getSenderId()) && fRelationInfo == null){
                                existsCheckMap.existsFriend.put(msgInfo.getSenderId(), msgInfo.getSenderId());
                            }
                        }
                    }

                    ChatRoomInfo chatRoomInfo = searchChatRoomInfo(msgInfo.getGroupId(), msgInfo.getIsGroup());
                    if(chatRoomInfo == null) {
                        if (msgInfo.getIsGroup() == 1 && groupId != null && msgInfo.getGroupId().equals(groupId)) {
                            insertChatRoomInfo(false, msgInfo.getGroupId(), msgInfo.getIsGroup(), msgInfo.getMsgTime(), 0,msgInfo.getMsgType(),msgInfo.getMsgContent(), isAlarmOff, isDelete,msgInfo.getSenderId());
                        } else if (msgInfo.getIsGroup() == 2 && friendId != null && msgInfo.getSenderId() != null && msgInfo.getSenderId().equals(friendId)) {
                            insertChatRoomInfo(false, msgInfo.getGroupId(), msgInfo.getIsGroup(), msgInfo.getMsgTime(), 0,msgInfo.getMsgType(),msgInfo.getMsgContent(), isAlarmOff, isDelete,msgInfo.getSenderId());
                        } else if(msgInfo.getSenderId().equals(myAuthId)){
                            insertChatRoomInfo(false, msgInfo.getGroupId(), msgInfo.getIsGroup(), msgInfo.getMsgTime(), 0,msgInfo.getMsgType(),msgInfo.getMsgContent(), isAlarmOff, isDelete,msgInfo.getSenderId());
                        }
                        else {
                            insertChatRoomInfo(false, msgInfo.getGroupId(), msgInfo.getIsGroup(), msgInfo.getMsgTime(), 1,msgInfo.getMsgType(),msgInfo.getMsgContent(), isAlarmOff, isDelete,msgInfo.getSenderId());
                        }
                    } else {
                        boolean check = true;
                        if(msgInfo.getIsGroup() == 1 && groupId != null && msgInfo.getGroupId().equals(groupId)){
                            check = false;
                        } else if(msgInfo.getIsGroup() == 2 && friendId != null && msgInfo.getSenderId() != null && msgInfo.getSenderId().equals(friendId)){
                            check = false;
                        } else if(msgInfo.getSenderId().equals(myAuthId)){
                            check = false;
                        }
                        updateChatRoomReceiveInfo(false,msgInfo.getGroupId(),msgInfo.getIsGroup(),msgInfo.getMsgTime(),msgInfo.getMsgContent(),msgInfo.getMsgType(),chatRoomInfo.getReceiveMsgCount(),check,msgInfo.getSenderId());
                    }
                }

                if (isTransactionLook) {
                    writeDB.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                if (isTransactionLook) {
                    writeDB.endTransaction();
                }
            }
        }
    }

    public ExistsCheckMap receiveMessageCommit(Context contexts, List<MsgInfo> msgInfoList, ARIACipher cipher) {
        ExistsCheckMap existsCheckMap = new ExistsCheckMap();

        if (msgInfoList != null) {
            writeDB.beginTransaction();
            try {
                for (int j = 0; j < msgInfoList.size(); j++) {
                    receiveMessageCommit(contexts, false, msgInfoList.get(j),"","", cipher,existsCheckMap,false);
                }
                writeDB.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                writeDB.endTransaction();
            }
        }
        return existsCheckMap;
    }


    public void updateWallPaper(boolean isTransactionLook,String friendId,int isGroup,int mode,String value) {
        if(isTransactionLook) {
            writeDB.beginTransaction();
        }
        try {
            ContentValues values = new ContentValues();
            switch (mode){
                case 0:
                    values.put("background_color",value);
                    break;
                case 1:
                    values.put("background_pattern",value);
                    break;
                case 2:
                    values.put("background_url",value);
                    break;
                case 3:
                    values.put("background_color",value);
                    values.put("background_pattern",value);
                    values.put("background_url",value);
                    break;
            }

            if(friendId == null){
                writeDB.update("renewal_chat_room_info", values, null,null);
            } else {
                String query = String.format("%s = ? and %s = ?", "is_group", "friend_id");
                writeDB.update("renewal_chat_room_info", values, query, new String[]{String.valueOf(isGroup),friendId});
            }

            if(isTransactionLook) {
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook) {
                writeDB.endTransaction();
            }
        }
    }

    public int receiveMessageCount() {
        int count = 0;
        String query = String.format("SELECT sum( %s ) FROM %s", "receive_msg_count", "renewal_chat_room_info");
        Cursor cur1 = readDB.rawQuery(query, null);
        if(cur1 != null){
            cur1.moveToFirst();
            count = cur1.getInt(0);
            cur1.close();
        }

        return count;
    }

    public int receiveMessageCount(String receiveId, int isGroup) {
        int count = 0;
        String query = String.format("SELECT sum( %s ) FROM %s where %s != ? or %s != %d", "receive_msg_count", "renewal_chat_room_info","friend_id","is_group",isGroup);
        Cursor cur1 = readDB.rawQuery(query, new String[]{String.valueOf(receiveId)});
        if(cur1 != null){
            cur1.moveToFirst();
            count = cur1.getInt(0);
            cur1.close();
        }

        return count;
    }

    public void updateChatRoomName(boolean isTransactionLook, String friendId, int isGroup, String name) throws Exception {
        if(isTransactionLook){
            writeDB.beginTransaction();
        }
        try {
            ContentValues content = new ContentValues();
            content.put("change_room_name", name);
            writeDB.update("renewal_chat_room_info", content, String.format("%s = ? and %s = ?", "is_group", "friend_id"), new String[]{String.valueOf(isGroup), friendId});
            if(isTransactionLook){
                writeDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("OV_TALK",e.toString(),e);
        } finally {
            if(isTransactionLook){
                writeDB.endTransaction();
            }
        }
    }

    public void updateMessageReadState(String msgId, int sendCount, int receiveCount, int readCount) {
        writeDB.beginTransaction();
        try {
            executeMessage.updateMessageReadState(false, msgId, 1);
            executeMessage.updateMessageReceiveState(false, msgId, sendCount, receiveCount, readCount);

            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }
}
