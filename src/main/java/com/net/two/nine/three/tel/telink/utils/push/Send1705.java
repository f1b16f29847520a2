/*
 * Acknowledges a received walkie-talkie message to the server and then records it as an unread
 * call-log entry for its sender. The acknowledgement goes to serverIp, and all later lookups go to
 * a fixed server URL. The sender is looked up in the shared RelationMap, as a group when isGroup
 * is 1 and as a friend otherwise. An unknown sender is fetched from the server instead. Each path
 * that commits an entry then broadcasts ACTION_TELINK_UPDATE_CALL_HISTORY so call-history screens
 * can refresh. Any exception ends the task with only a log line.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.WalkieTalkieMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.calvivia.android.util.socket.packet.OVPacketResult;

public class Send1705 implements Runnable
{
    private Context context;
    private String sessionId; //0. SessionID

    private String senderId;

    private String msgId; //1. msgId

    private String serverIp; //2. Ip Address

    private String isGroup;

    private RelationMap relationMap = null;
    private GlobalSQLiteExecute globalSql = null;

    public Send1705(Context context, String serverIp, String sessionId, String msgId, String isGroup, String senderId, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, RelationMap relationMap)
    {
        this.serverIp = serverIp;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.isGroup = isGroup;
        this.senderId = senderId;
        this.globalSql = globalSql;
        this.context = context;
        this.relationMap = relationMap;
    }

    @Override
    public void run() {
        try{
            // The packet carries a fixed third argument of "1". Its send result is never checked,
            // so only an exception thrown by the send stops the call-log step that follows.
            String sendData = WalkieTalkieMakePacket .make1705(sessionId, msgId, "1");
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            // The stored user id is needed only by the group-lookup parser further down. It falls
            // back to "" when the preference key is absent.
            String myAuthId = spf.getString("USER_ID_TELINK2", "");
            RSAUtil.sendRSAEncryptData(spf, sendData, sessionId, String.format("http://%s:9083/message", serverIp),"1705","1705","POST");
            // The do/while(false) runs exactly once and contains no break, so it acts as a plain
            // block.
            do{

                // Received walkie-talkie message, stored as an unread call log entry
                CallLogInfo callLog = new CallLogInfo();
                // parseInt throws on a null or non-numeric isGroup. The outer catch then logs the
                // error, and no entry is stored.
                callLog.isGroup = Integer.parseInt(isGroup);
                callLog.callType = 4;
                callLog.callingType = 2;
                callLog.fId = senderId;
                // The timestamp is the current wall-clock time converted to the log's nano-time
                // unit.
                callLog.nanoTime = TimeManager.milliTimeToNanoTime(System.currentTimeMillis());
                callLog.isReadCheck = 0;

                if(callLog.isGroup == 1){
                    GRelationInfo gRelationInfo = relationMap.getGRelationInfo(senderId);
                    // Group entries never carry a phone number or nation id. Both commit paths
                    // below replace userName, so the "WalkieTalkie" default is not what gets
                    // stored.
                    callLog.phoneNumber = "";
                    callLog.nationUniqueId="";
                    callLog.userName = "WalkieTalkie";
                    if(gRelationInfo != null){
                        callLog.userName = gRelationInfo.getSaveName();
                        globalSql.commitCallLogInfo(callLog);

                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                            context.sendBroadcast(intent);
                        }
                    }else{
                        // Unknown group: ask the server for its info
                        String sendData1 = TalkNewMakePacket.make1350(sessionId, senderId);
                        // This lookup uses the fixed URL rather than serverIp. If the reply is
                        // null or fails to parse, no entry is committed and nothing is broadcast,
                        // so the message leaves no call-log trace.
                        OVPacketResult data1 =  RSAUtil.sendRSAEncryptData(spf, sendData1, sessionId, "http://api1.talk-server.example:9080/message","1350","1350","POST");
                        if(data1 != null){
                            // The group parser needs the local user id read from preferences
                            // above.
                            TalkNewParse1350 parse = new TalkNewParse1350(myAuthId);
                            if(parse.parse(data1.bodyData) == true){
                                callLog.userName = parse.gRelationInfo.getSaveName();
                                globalSql.commitCallLogInfo(callLog);

                                if (context != null) {
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                                    context.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
                else{
                    // Friend branch: taken for any isGroup value other than 1.
                    FRelationInfo fRelationInfo = relationMap.getFRelationInfo(senderId);
                    if(fRelationInfo != null){
                        // A phone number and nation id are recorded only for friends whose
                        // getIsInAddress() is 1. Other friends get empty strings.
                        if (fRelationInfo.getIsInAddress()==1){
                            callLog.phoneNumber = fRelationInfo.getDisplayPhoneNumber();
                            callLog.nationUniqueId = fRelationInfo.getNationUniqueId();
                        }else{
                            callLog.phoneNumber = "";
                            callLog.nationUniqueId = "";
                        }
                        callLog.userName = fRelationInfo.getSaveName();
                        globalSql.commitCallLogInfo(callLog);

                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                            context.sendBroadcast(intent);
                        }
                    }else{
                        // Unknown friend: ask the server for its info
                        String sendData1 = TalkNewMakePacket.make1230(sessionId, senderId);
                        // Unlike the group branch, the entry here is committed whenever any reply
                        // arrives. If parsing fails, userName, phoneNumber and nationUniqueId keep
                        // CallLogInfo's defaults.
                        OVPacketResult data1 = RSAUtil.sendRSAEncryptData(spf, sendData1, sessionId, "http://api1.talk-server.example:9080/message","1230","1230","POST");
                        if(data1 != null){
                            TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
                            if(parse.parse(data1.bodyData) == true){
                                callLog.userName = parse.fRelationInfo.getSaveName();
                                callLog.phoneNumber = "";
                                callLog.nationUniqueId = "";
                            }
                            globalSql.commitCallLogInfo(callLog);

                            if (context != null) {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            }while(false);
        }catch (Exception e){
            // Reaching this catch can still leave an entry committed, if the failure happened
            // after commitCallLogInfo, for example while broadcasting.
            Log.e("OV_TALK", "HttpSendTask error : "+e.toString());
        }
    }
}
