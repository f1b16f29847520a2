/*
 * Handles an incoming call notification by reporting device, carrier and network details with the
 * call and channel ids to the server, then acting on its reply. It first marks the session
 * unsynchronised. When the parsed reply has retCode 1, it starts the InboundCalling activity
 * through a PendingIntent, passing the media-server and audio settings from the reply together
 * with the call identifiers. For any other retCode, it derives a call-log entry from senderId,
 * names it from a friend or contact match, commits it and broadcasts a history update. A null
 * reply or a failed parse does nothing.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.ContactInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.inbound.InboundCalling;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1820;
import com.calvivia.android.util.socket.packet.OVPacketResult;

public class Send1820 implements Runnable
{
    private Context context; //Context
    private String sessionId; //0. SessionID

    private String senderId;
    private String callId;
    private String channel;

    private String channelStart;

    private CountryUtil countryUtil = null;
    private PlayOTOSQLiteExecute playotoSql = null;
    private GlobalSQLiteExecute globalSql = null;

    public Send1820(Context context, String sessionId, String senderId, String callId, String channel, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, CountryUtil countryUtil, String channelStart)
    {
        this.sessionId = sessionId;
        this.senderId = senderId;
        this.callId =  callId;
        this.channel = channel;
        this.globalSql = globalSql;
        this.context = context;
        this.countryUtil = countryUtil;
        this.channelStart = channelStart;
        this.playotoSql = playotoSql;
    }

    @Override
    public void run() {
        try{
            // The session is marked unsynchronised before any device queries or network traffic.
            SessionUtil.makeSessionUnSynch(context, playotoSql);

            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String PIN = DeviceInfoUtil.getLocCtr(context, tManager);
            final String IMSI = DeviceInfoUtil.getSubCtr(context, tManager);
            // The manufacturer is lowercased, or "" when Build.MANUFACTURER is null.
            final String MAKER = android.os.Build.MANUFACTURER!=null?android.os.Build.MANUFACTURER.toLowerCase():"";

            String subMNo = DeviceInfoUtil.getSubMno(tManager);
            String locMNo = DeviceInfoUtil.getLocMno(tManager);

            String jsonString = TalkNewMakePacket.make1820(sessionId, PIN, callId, channel, DeviceInfoUtil.getDeviceId(context), channelStart, "AT0001", DeviceInfoUtil.getDeviceModel(), DeviceInfoUtil.getOSVersioin(), MAKER, DeviceInfoUtil.getNetWorkState(context), IMSI, subMNo, locMNo, DeviceInfoUtil.getAppVersion(context));
            SharedPreferences talkSpf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            OVPacketResult data = RSAUtil.sendRSAEncryptData(talkSpf,jsonString, sessionId, "http://api1.talk-server.example:9080/message","1820","1820","POST");

            // Both the result and its body must be present before parsing is attempted.
            if(data != null && data.bodyData != null)
            {
                TalkNewParse1820 parse = new TalkNewParse1820();
                if(parse.parse(data.bodyData))
                {
                    // Only retCode 1 launches the call screen. Every other code records the call
                    // in the log instead.
                    if(parse.retCode == 1L){
                        Intent msgIntent = new Intent(context, InboundCalling.class);
                        // SINGLE_TOP together with CLEAR_TOP brings back an existing
                        // InboundCalling at the top of the stack instead of stacking a new one.
                        // NO_ANIMATION suppresses the transition.
                        msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        msgIntent.putExtra("HD_CODEC", parse.hdCodec);
                        msgIntent.putExtra("SD_CODEC", parse.sdCodec);
                        msgIntent.putExtra("MV_ID", parse.mvId);
                        msgIntent.putExtra("MV_IP", parse.mvIp);
                        msgIntent.putExtra("MV_PORT",parse.mvPort);
                        msgIntent.putExtra("MV_PWD",parse.mvPwd);
                        msgIntent.putExtra("CALL_ID",callId);
                        msgIntent.putExtra("CHANNEL",channel);
                        msgIntent.putExtra("SENDER_ID", senderId);

                        msgIntent.putExtra("SAMPLE_RATE",parse.sampleRate);
                        msgIntent.putExtra("AUDIO_DRIVER",parse.audioDriver);
                        msgIntent.putExtra("AUDIO_SOURCE",parse.audioSource);
                        msgIntent.putExtra("AUDIO_MANAGER",parse.audioManager);
                        msgIntent.putExtra("ECHO_CANCEL", parse.echoCancel);
                        msgIntent.putExtra("RX_GAIN",parse.rxGain);
                        msgIntent.putExtra("TX_GAIN",parse.txGain);

                        msgIntent.putExtra("CHANNEL_START", channelStart);

                        // INTENT_STUNSERVER is always set, as "" when the reply has none, so the
                        // receiving activity never sees the extra missing.
                        if(!TextUtils.isEmpty(parse.stunServer))
                            msgIntent.putExtra("INTENT_STUNSERVER", parse.stunServer);
                        else
                            msgIntent.putExtra("INTENT_STUNSERVER", "");

                        msgIntent.putExtra("INTENT_TLS", parse.isTls);

                        // The request code is the current time truncated to int, which differs
                        // between calls. With flags 0, an existing PendingIntent with the same
                        // intent and request code would be reused along with its old extras.
                        PendingIntent pi = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), msgIntent,  0);

                        try {
                            // A failed send is only logged, and no call-log entry is written in
                            // this branch.
                            pi.send();
                        } catch (Exception e) {  Log.e("OV_TALK", e.toString(), e); }
                    }
                    else{
                        // Call could not be taken: record it in the call log.
                        // senderId has the form "countryCode@phoneNumber"
                        int pos = senderId.indexOf("@");
                        // If senderId has no '@', nothing is recorded and no broadcast is sent.
                        // For example, "1@5550100" gives pos 1, countryCode "1" and phoneNumber
                        // "5550100".
                        do{
                            if(pos < 0)
                                break;

                            String countryCode = "";
                            String phoneNumber = "";
                            // A leading '@' (pos 0) leaves countryCode empty, which later skips
                            // every lookup.
                            if(pos > 0)
                                countryCode = senderId.substring(0, pos);

                            // A trailing '@' makes this substring empty, so phoneNumber stays "".
                            if(pos < senderId.length())
                                phoneNumber = senderId.substring(pos+1, senderId.length());

                            CountryItem country = null;
                            // The country is looked up only for a non-empty code, and the lookup
                            // may still return null.
                            if(!TextUtils.isEmpty(countryCode))  country = countryUtil.getCountryFromCountryCode(countryCode);

                            CallLogInfo callLog = new CallLogInfo();
                            callLog.callType = 5;
                            callLog.callingType = 2;
                            callLog.fId = "";
                            callLog.isReadCheck = 0;
                            callLog.nanoTime = TimeManager.milliTimeToNanoTime(System.currentTimeMillis());

                            do{
                                // If any part is missing, the raw phone number (possibly "")
                                // becomes the display name and no database search is made.
                                if(countryCode.equals("") || phoneNumber.equals("") || country == null){
                                    callLog.userName = phoneNumber;
                                    break;
                                }

                                // Both the friend search and the contact search use the
                                // zero-left-trimmed number together with the country's unique id.
                                FRelationInfo fInfo = playotoSql.getExecuteFRelation().searchFriend(StringUtil.zeroLeftTrim(phoneNumber), country.strUniqueId);

                                // A friend's saved name and auth id are used only when the
                                // relation state is 3 and getIsInAddress() is 1. Otherwise the
                                // code falls through to the contact search.
                                if(fInfo != null && fInfo.getRelationState() == 3 && fInfo.getRelationState() == 3 && fInfo.getIsInAddress()==1) {
                                    callLog.userName = fInfo.getSaveName();
                                    callLog.fId = fInfo.getAuthId();
                                    break;
                                }

                                ContactInfo contactInfo = playotoSql.getExecuteFRelation().searchContact(StringUtil.zeroLeftTrim(phoneNumber), country.strUniqueId);
                                if(contactInfo != null){
                                    callLog.userName = contactInfo.getUserName();
                                    break;
                                }else
                                    callLog.userName = phoneNumber;
                            }while(false);
                            // The stored phone number is the untrimmed one taken from senderId,
                            // not the trimmed search key.
                            callLog.phoneNumber = phoneNumber;
                            if(country != null) callLog.nationUniqueId = country.strUniqueId;
                            else callLog.nationUniqueId = "";

                            // The entry is committed before the broadcast, so history screens that
                            // refresh on the broadcast already see it.
                            globalSql.commitCallLogInfo(callLog);

                            if (context != null) {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                                context.sendBroadcast(intent);
                            }

                        }while(false);
                    }
                }
            }
        }catch (Exception e){ Log.e("OV_TALK", e.toString(), e); }
    }
}
