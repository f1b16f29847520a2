/*
 * Handles one pushed message on the thread that runs it. It builds a type-1605 packet from the
 * session, message id, device and network details, posts it RSA-encrypted to the message server on
 * port 9082, and then records a type-9 call log entry for the sender.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;

public class Send1605 implements Runnable {

    private String serverIp;
    private String sessionId;
    private String msgId;
    private String senderId;
    private PlayOTOSQLiteExecute playotoSql;
    private GlobalSQLiteExecute globalSql;
    private Context context;
    private RelationMap relationMap;

    /**
     * Only stores its arguments; the network and database work happens in run.
     */
    public Send1605(Context context, String serverIp, String sessionId, String msgId, String senderId,
            PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql,
            RelationMap relationMap) {
        this.serverIp = serverIp;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.senderId = senderId;
        this.playotoSql = playotoSql;
        this.globalSql = globalSql;
        this.context = context;
        this.relationMap = relationMap;
    }

    @Override
    public void run() {
        // serverIp comes from the push and fills only the host part; the port and path are fixed.
        String url = String.format("http://%s:9082/message", serverIp);
        try {
            // A missing manufacturer is sent as an empty string; otherwise it is lower-cased.
            String user_os = Build.MANUFACTURER;
            if (user_os != null)
                user_os = user_os.toLowerCase();
            else
                user_os = "";
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String subCtry = DeviceInfoUtil.getSubCtr(context, tManager);
            String subMno = DeviceInfoUtil.getSubMno(tManager);
            String locMno = DeviceInfoUtil.getLocMno(tManager);
            // 1. 1605 Logic
            String jObj = TalkNewMakePacket.make1605(sessionId, msgId, "2", "", user_os,
                    DeviceInfoUtil.getNetWorkState(context), subCtry, subMno, locMno, DeviceInfoUtil.getAppVersion(context));
            // 2. RSA encrypted send
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            // The reply is not examined. The call log below is written whenever sending returns
            // without throwing, and skipped if any earlier step throws.
            RSAUtil.sendRSAEncryptData(spf, jObj, sessionId, url, "1605",
                    "1605", "POST");
            PushMessageWapper.insertCallLog(context, msgId, senderId, senderId, playotoSql,
                    9, "", relationMap, globalSql);
        } catch (Exception e) {
            Log.e("OV_TALK", "HttpSendTask error : " + e.toString());
        }
    }
}
