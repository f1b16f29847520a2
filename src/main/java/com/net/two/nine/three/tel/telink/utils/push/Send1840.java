/*
 * Reports the end of a call to the server by building a packet from the session, call id, channel,
 * channel start and endType, then sending it as an RSA-encrypted POST to a fixed URL. The reply is
 * discarded. A send or build failure is only logged, so the caller gets no signal either way.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;

public class Send1840 implements Runnable
{
    private Context context; //Context

    private String channelStart;
    private String sessionId; //0. SessionID
    private String callId;
    private String channel;
    private String endType;

    public Send1840(Context context, String sessionId, String callId, String channel, String channelStart, String endType)
    {
        this.sessionId = sessionId;
        this.callId =  callId;
        this.channel = channel;
        this.endType = endType;
        this.context = context;
        this.channelStart = channelStart;
    }

    @Override
    public void run() {
        try{
            String jsonString = TalkNewMakePacket.make1840(sessionId, callId, channel,channelStart, endType);
            SharedPreferences talkSpf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            // The returned result is ignored, so success and failure differ only in whether an
            // exception is logged.
            RSAUtil.sendRSAEncryptData(talkSpf,jsonString, sessionId, "http://api1.talk-server.example:9080/message","1840","1840","POST");
        }catch (Exception e){ Log.e("OV_TALK", e.toString(), e); }
    }
}
