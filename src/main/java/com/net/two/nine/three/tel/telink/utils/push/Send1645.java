/*
 * Answers one pushed call request. After calling SessionUtil.makeSessionUnSynch, it posts an
 * RSA-encrypted type-1645 packet to the sender's message server on port 9082. On a reply that
 * parses with ret 1, it opens FreeCalling as an incoming call. Every other outcome, whether no
 * reply, an unparsable reply or another return code, records a type-9 call log entry instead.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVPacketResult;

public class Send1645 implements Runnable {

    private Context context;
    private String serverIp;
    private String sessionId;
    private String msgId;
    private String senderId;
    private PlayOTOSQLiteExecute playotoSql;
    private GlobalSQLiteExecute globalSql;
    private RelationMap relationMap;

    /**
     * Only stores its arguments; run does all the work.
     */
    public Send1645(Context context, String serverIp, String sessionId, String msgId, String senderId,
                    PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, RelationMap relationMap) {
        this.context = context;
        this.serverIp = serverIp;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.senderId = senderId;
        this.playotoSql = playotoSql;
        this.globalSql = globalSql;
        this.relationMap = relationMap;
    }

    @Override
    public void run() {
        String url = String.format("http://%s:9082/message", serverIp);

        try {
            // 1645 Send HTTP

            SessionUtil.makeSessionUnSynch(context, playotoSql);

            String jObj = TalkNewMakePacket.make1645(sessionId, senderId);

            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            // A null result or a null body falls through to the call-log branch at the end.
            OVPacketResult data = RSAUtil.sendRSAEncryptData(spf, jObj, sessionId, url, "1645",
                    "1645", "POST");

            if (data != null && data.bodyData != null) {
                TalkNewParseBase parse = new TalkNewParseBase();
                if (parse.parse(data.bodyData)) {
                    if (parse.retCode == 1) {
                        // The extras pass sender, message id and server address under the same
                        // keys as the push JSON. SINGLE_TOP together with CLEAR_TOP reuses an
                        // existing FreeCalling and clears any activities above it.
                        Intent msgIntent = new Intent(context, FreeCalling.class);
                        msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        msgIntent.putExtra("S", senderId);
                        msgIntent.putExtra("IS_INCALL", true);
                        msgIntent.putExtra("MI", msgId);
                        msgIntent.putExtra("SI", serverIp);

                        // The current time truncated to int serves as the request code, so each
                        // call gets its own PendingIntent. With flags 0, a match on both code and
                        // intent would return an existing PendingIntent carrying its old extras.
                        PendingIntent p = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                                msgIntent, 0);

                        try {
                            // A failed launch is only logged, and no call log is written in that
                            // case.
                            p.send();
                        } catch (Exception e) {
                            Log.e("OV_TALK", e.toString(), e);
                        }
                    } else {
                        PushMessageWapper.insertCallLog(context, msgId, senderId, senderId, playotoSql,
                                9, "", relationMap, globalSql);
                    }
                } else {
                    PushMessageWapper.insertCallLog(context, msgId, senderId, senderId, playotoSql,
                            9, "", relationMap, globalSql);
                }
            } else {
                PushMessageWapper.insertCallLog(context, msgId, senderId, senderId, playotoSql,
                        9, "", relationMap, globalSql);
            }
        } catch (Exception e) {
            Log.e("OV_TALK", "HttpSendTask error : " + e.toString());
        }
    }

}
