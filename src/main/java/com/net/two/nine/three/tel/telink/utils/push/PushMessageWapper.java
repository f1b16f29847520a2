/*
 * Handles one incoming push payload. It parses M into an integer message type, sends the contact
 * and delay broadcasts, and then picks a branch by type: a call-end broadcast, three call flows, a
 * remaining-notification flow, or the general message popup and notification flow. In each call
 * flow, isCalling decides whether the device is busy. If it is busy, a packet is sent, a log is
 * written and a missed-call notification is shown. If not, there is either a server round trip
 * whose reply decides whether a call screen opens, or a direct launch of the call screen. The
 * isThread flag picks between a Runnable on a new thread and a blocking RSAUtil send on the
 * caller's thread. The three insert methods write call-log or chat entries, resolve names locally
 * or from the server, and broadcast an update action afterwards.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.ContactInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkieReceive;
import com.net.two.nine.three.tel.telink.inbound.InboundCalling;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.noti.InboundRemainNotification;
import com.net.two.nine.three.tel.telink.utils.noti.MissedCallNotification;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.noti.PushMessageNotification;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.WalkieTalkieMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1820;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVPacketResult;

/**
 * Stateless holder of static methods; every dependency (databases, relation map, country lookup,
 * preferences) is passed in or read from the "TALK" SharedPreferences on each call.
 */
public class PushMessageWapper {
    /**
     * Returns the class name of the top activity of the front task, or "" when the task list is
     * null or empty. An empty result never matches the busy list in isCalling, and in the
     * screen-on message path it counts as outside the app, because "".indexOf(...) is -1.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asking for one task limits the result to the front task, so only its top activity is
        // examined.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty())
            return "";
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        ComponentName topActivity = info.topActivity;
        return topActivity.getClassName();

    }

    // 전화가 왔나 확인
    private static boolean isCalling(Context context, String className, boolean freeCalling, boolean walkieTalkieCalling, boolean send220Calling, boolean receive210Calling, boolean isWebRTCCall) {
        // Telephony state is read fresh on every call, so a call that starts between two checks in
        // processPushMessage is seen by the later check.
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

        // Busy if the telephony state is not idle (ringing or off-hook) or if any of the five
        // in-app call flags is set; this is checked before the class name, so a flag alone is
        // enough.
        if (phoneMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE || freeCalling || walkieTalkieCalling || send220Calling || receive210Calling || isWebRTCCall) return true;

        // Also busy when the front screen is one of these call screens, matched case-insensitively
        // by fully qualified name, even if every flag is false; a new call screen class must be
        // added here to be treated as busy.
        if (className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkieReceive") || className.equalsIgnoreCase("com.calvivia.android.otog.Activitys.DialmVoIP") || className.equalsIgnoreCase("com.calvivia.android.roaming.activity.inbound.CallingActivity") || className.equalsIgnoreCase("com.calvivia.android.roaming.activity.mvoip.MvoipCalling") || className.equalsIgnoreCase("com.calvivia.android.otog.activity.freecall.FreeCalling") || className.equalsIgnoreCase("com.calvivia.android.otog.activity.inbound.InboundCalling") || className.equalsIgnoreCase("com.calvivia.android.otog.activity.mvoipcall.MvoipCalling") || className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling") || className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.inbound.InboundCalling") || className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCalling"))
            return true;
        else
            return false;
    }

    // 푸시메시지가 왔을때 처리
    public static void processPushMessage(boolean freeCalling, boolean walkieTalkieCalling, boolean send220Calling, boolean receive210Calling, boolean isWebRTCCall, boolean isThread, PlayOTOSQLiteExecute playOTOSqlInstance, GlobalSQLiteExecute galobalSqlInstance, Context context, String MI, String I, String S, String M, String SI, String CI, String P, String V, String U, String B, String GU, String W, RelationMap relationMap, CountryUtil countryUtil, ImageLoader userThumbLoader, boolean isOpenChatRoom, String ISIP) {
        // A null M ends processing before anything is broadcast, so not even the final new-message
        // broadcast is sent.
        if (M == null)
            return;
        // Read once up front; the same name is reused for every busy check and for the screen-on
        // and dialog checks below.
        String className = getTopActivity(context);

        // M must be numeric here; a non-numeric value throws NumberFormatException out of this
        // method before any broadcast.
        int msgType = Integer.parseInt(M);

        // Types 34 through 42 always get ACTION_START_CONTACT. Only 34–38 and 42 also get
        // ACTION_DELAY_MESSAGE, so 39, 40 and 41 get the contact broadcast alone. Every other
        // type, for example 21, gets only the delay broadcast.
        if (msgType == 34 || msgType == 35 || msgType == 36 || msgType == 37 || msgType == 38 || msgType == 39 || msgType == 40 || msgType == 41 || msgType == 42) {
            {
                Intent Intent = new Intent();
                Intent.setAction("com.net.two.nine.three.tel.telink.ACTION_START_CONTACT");
                context.sendBroadcast(Intent);
            }

            // Second filter inside the 34–42 range; it leaves out 39, 40 and 41.
            if (msgType == 34 || msgType == 35 || msgType == 36 || msgType == 37 || msgType == 38 || msgType == 42) {
                Intent Intent = new Intent();
                Intent.setAction("com.net.two.nine.three.tel.telink.ACTION_DELAY_MESSAGE");
                context.sendBroadcast(Intent);
            }
        }
        else {
            // Every type outside 34–42 lands here, including the call types handled below.
            Intent Intent = new Intent();
            Intent.setAction("com.net.two.nine.three.tel.telink.ACTION_DELAY_MESSAGE");
            context.sendBroadcast(Intent);
        }

        // 알람차단의 경우 처리하지 않음.
        if (W != null && W.equals("y"))
            return;

        // 스크린이 깨었있는지 확인
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Screen state is sampled once, before branching, and only the general message branch
        // reads it.
        boolean isScreenOn = pm.isScreenOn();

        // Call-end is only broadcast when CI is present; with a null CI this type does nothing but
        // fall through to the final new-message broadcast.
        if (msgType == 23) {
            if (CI != null) {
                Intent Intent = new Intent();
                Intent.setAction("com.net.two.nine.three.tel.telink.ACTION_CALL_END");
                Intent.putExtra("CI", CI);
                context.sendBroadcast(Intent);
            }
        }
        // 인바운드 콜링.
        else if (msgType == 21) {
            // Busy path for this type: the device cannot take the call, so a 1840 packet is sent,
            // a log with callingType 2 is written and a missed-call notification is shown.
            if (isCalling(context, className, freeCalling, walkieTalkieCalling, send220Calling, receive210Calling, isWebRTCCall) == true) {
                // 1840
                if (isThread == false) {

                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    // The session id is read from preferences now and handed to the Runnable; the
                    // thread does not re-read it.
                    new Thread(new Send1840(context, spf.getString("SESSION_ID", ""), CI, P, ISIP, "2")).start();
                } else {
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String sendBody = TalkNewMakePacket.make1840(spf.getString("SESSION_ID", ""), CI, P, ISIP, "2");
                    // The result of this send is ignored; the log and notification below happen
                    // whether or not it succeeded.
                    RSAUtil.sendRSAEncryptData(spf, sendBody, spf.getString("SESSION_ID", ""), "http://api1.call-relay.example:9080/message", "1840", "1840", "POST");
                }

                // 콜로그 생성
                insertInboundCallLog(context, 2, S, playOTOSqlInstance, galobalSqlInstance, countryUtil);

                // The boolean argument is true here and false in the other call types' missed-call
                // notifications.
                new MissedCallNotification(context, R.drawable.blog_ico_freecall, playOTOSqlInstance, 331331, S, context.getString(R.string.cm_title_push), context.getString(R.string.callhistory_missed_call), true, relationMap);

                // Returning here skips the final new-message broadcast at the end of the method.
                return;
            } else {
                // 1820
                if (isThread == false) {
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    new Thread(new Send1820(context, spf.getString("SESSION_ID", ""), S, CI, P, playOTOSqlInstance, galobalSqlInstance, countryUtil, ISIP)).start();
                } else {
                    // Runs before SESSION_ID is read below, so the packet carries whatever session
                    // value is stored after this call.
                    SessionUtil.makeSessionUnSynch(context, playOTOSqlInstance);

                    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String loc_ctr = DeviceInfoUtil.getLocCtr(context, telManager);
                    String sim_ctr = DeviceInfoUtil.getSubCtr(context, telManager);
                    // The manufacturer is lowercased, and a null Build.MANUFACTURER becomes "" so
                    // the packet builder never gets null.
                    String product_manufacturer = Build.MANUFACTURER;
                    if (product_manufacturer != null) {
                        product_manufacturer = product_manufacturer.toLowerCase();
                    } else {
                        product_manufacturer = "";
                    }
                    String sim_operator = DeviceInfoUtil.getSubMno(telManager);
                    String locMno = DeviceInfoUtil.getLocMno(telManager);
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    // The 1820 request combines the session, CI, P and ISIP with device, network,
                    // SIM and app-version fields; "AT0001" is passed as a fixed argument.
                    String sendBody = TalkNewMakePacket.make1820(spf.getString("SESSION_ID", ""), loc_ctr, CI, P, DeviceInfoUtil.getDeviceId(context), ISIP, "AT0001", DeviceInfoUtil.getDeviceModel(), DeviceInfoUtil.getOSVersioin(), product_manufacturer, DeviceInfoUtil.getNetWorkState(context), sim_ctr, sim_operator, locMno, DeviceInfoUtil.getAppVersion(context));

                    // The 1820 round trip decides the outcome: a null result or null body writes
                    // no log and opens no screen.
                    OVPacketResult oVPacketResult = RSAUtil.sendRSAEncryptData(spf, sendBody, spf.getString("SESSION_ID", ""), "http://api1.call-relay.example:9080/message", "1820", "1820", "POST");

                    if (oVPacketResult != null && oVPacketResult.bodyData != null) {
                        TalkNewParse1820 talkNewParse = new TalkNewParse1820();
                        // A body that fails to parse also writes nothing; only a parsed reply
                        // picks between launching (retCode 1) and logging callingType 2.
                        if (talkNewParse.parse(oVPacketResult.bodyData) == true) {
                            if (talkNewParse.retCode == 1) {
                                // INBOUND Activity 실행.
                                Intent intent = new Intent(context, InboundCalling.class);
                                // SINGLE_TOP with CLEAR_TOP reuses an InboundCalling already on
                                // the stack and clears the activities above it, instead of
                                // stacking a second call screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                // Codec, server, audio and gain settings from the 1820 reply are
                                // copied into extras one by one; a new reply field needs a
                                // matching extra here.
                                intent.putExtra("HD_CODEC", talkNewParse.hdCodec);
                                intent.putExtra("SD_CODEC", talkNewParse.sdCodec);
                                intent.putExtra("MV_ID", talkNewParse.mvId);
                                intent.putExtra("MV_IP", talkNewParse.mvIp);
                                intent.putExtra("MV_PORT", talkNewParse.mvPort);
                                intent.putExtra("MV_PWD", talkNewParse.mvPwd);
                                intent.putExtra("CALL_ID", CI);
                                intent.putExtra("CHANNEL", P);
                                intent.putExtra("SENDER_ID", S);
                                intent.putExtra("SAMPLE_RATE", talkNewParse.sampleRate);
                                intent.putExtra("AUDIO_DRIVER", talkNewParse.audioDriver);
                                intent.putExtra("AUDIO_SOURCE", talkNewParse.audioSource);
                                intent.putExtra("AUDIO_MANAGER", talkNewParse.audioManager);
                                intent.putExtra("ECHO_CANCEL", talkNewParse.echoCancel);
                                intent.putExtra("RX_GAIN", talkNewParse.rxGain);
                                intent.putExtra("TX_GAIN", talkNewParse.txGain);
                                intent.putExtra("CHANNEL_START", ISIP);
                                // RTC SETTING
                                if (TextUtils.isEmpty(talkNewParse.stunServer) == false)
                                    intent.putExtra("INTENT_STUNSERVER", talkNewParse.stunServer);
                                else
                                    intent.putExtra("INTENT_STUNSERVER", "");
                                // The TLS flag is passed as parsed; a null or empty STUN server
                                // becomes "" just above, so the extra is never null.
                                intent.putExtra("INTENT_TLS", talkNewParse.isTls);

                                // The request code comes from the current millisecond value cast
                                // to int, so back-to-back launches get different codes and do not
                                // replace each other's PendingIntent extras; flags 0 gives default
                                // behaviour.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
                                try {
                                    // The log with callingType 1 is written only after send()
                                    // returns normally; a canceled or failed send is only logged
                                    // to OV_TALK, and no call log is written.
                                    pendingIntent.send();

                                    // 콜로그 생성
                                    insertInboundCallLog(context, 1, S, playOTOSqlInstance, galobalSqlInstance, countryUtil);
                                } catch (Exception e) {
                                    Log.e("OV_TALK", e.toString(), e);
                                }
                            } else {
                                // A parsed reply with any retCode other than 1 is logged like a
                                // missed call, with callingType 2.
                                insertInboundCallLog(context, 2, S, playOTOSqlInstance, galobalSqlInstance, countryUtil);
                            }
                        }
                    }
                }
            }
        } else if (msgType == 7) {
            // Busy path for type 7: a 1605 packet is sent, a callingType 9 entry is written
            // through insertCallLog and a missed-call notification is shown.
            if (isCalling(context, className, freeCalling, walkieTalkieCalling, send220Calling, receive210Calling, isWebRTCCall) == true) {
                // 1605
                if (isThread == false) {
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    new Thread(new Send1605(context, SI, spf.getString("SESSION_ID", ""), MI, S, playOTOSqlInstance, galobalSqlInstance, relationMap)).start();
                } else {
                    // This type's packets go to the host given in SI on port 9082, not to the
                    // fixed endpoint used by the 1820 and 1840 packets.
                    String URL_MESSAGE_RSA = String.format("http://%s:9082/message", SI);

                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    try {
                        String product_manufacturer = Build.MANUFACTURER;
                        if (product_manufacturer != null) {
                            product_manufacturer = product_manufacturer.toLowerCase();
                        } else {
                            product_manufacturer = "";
                        }
                        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String sim_ctr = DeviceInfoUtil.getSubCtr(context, telManager);
                        String sim_operator = DeviceInfoUtil.getSubMno(telManager);
                        String locMno = DeviceInfoUtil.getLocMno(telManager);
                        String session_id = spf.getString("SESSION_ID", "");
                        // The 1605 request is sent with "2" and "" as fixed arguments, together
                        // with the same device and network fields as the 1820 request.
                        String sendBody = TalkNewMakePacket.make1605(session_id, MI, "2", "", product_manufacturer, DeviceInfoUtil.getNetWorkState(context), sim_ctr, sim_operator, locMno, DeviceInfoUtil.getAppVersion(context));

                        // The send result is ignored; any exception while building or sending is
                        // logged and swallowed, so the log and notification still follow.
                        RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, URL_MESSAGE_RSA, "1605", "1605", "POST");
                    } catch (Exception e) {
                        Log.e("OV_TALK", e.toString(), e);
                    }

                    // 부재중 전화건에 대해서 콜로그로 생성
                    insertCallLog(context, MI, S, S, playOTOSqlInstance, 9, "", relationMap, galobalSqlInstance);
                }

                // 부재중 알림
                new MissedCallNotification(context, R.drawable.blog_ico_freecall, playOTOSqlInstance, 331331, S, context.getString(R.string.cm_title_push), context.getString(R.string.callhistory_missed_call), false, relationMap);
                // Return skips the final new-message broadcast, as in the other busy paths.
                return;
            } else {
                // 1645
                if (isThread == false) {
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    // Not busy, threaded: the 1645 round trip and its result handling are left to
                    // Send1645.
                    new Thread(new Send1645(context, SI, spf.getString("SESSION_ID", ""), MI, S, playOTOSqlInstance, galobalSqlInstance, relationMap)).start();
                } else {
                    // The session is updated before SESSION_ID is read, as in the inline 1820
                    // path.
                    SessionUtil.makeSessionUnSynch(context, playOTOSqlInstance);

                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String URL_MESSAGE_RSA = String.format("http://%s:9082/message", SI);
                    String session_id = spf.getString("SESSION_ID", "");
                    String sendBody = TalkNewMakePacket.make1645(session_id, S);
                    OVPacketResult oVPacketResult = RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, URL_MESSAGE_RSA, "1645", "1645", "POST");
                    // Three outcomes write the same callingType 9 entry: a null result or body, a
                    // parse failure, or a retCode other than 1. Only retCode 1 opens FreeCalling.
                    if (oVPacketResult != null && oVPacketResult.bodyData != null) {
                        TalkNewParseBase talkNewParse = new TalkNewParseBase();
                        if (talkNewParse.parse(oVPacketResult.bodyData)) {

                            if (talkNewParse.retCode == 1) {
                                // Free Activity 실행.
                                Intent intent = new Intent(context, FreeCalling.class);
                                // Same reuse flags as the inbound screen, so an existing
                                // FreeCalling instance receives these extras.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                intent.putExtra("S", S);
                                // IS_INCALL true is set on this launch path; no call log is
                                // written here when the launch succeeds.
                                intent.putExtra("IS_INCALL", true);
                                intent.putExtra("MI", MI);
                                intent.putExtra("SI", SI);

                                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
                                try {
                                    // A failed send is only logged, and no call-log entry is
                                    // written for it.
                                    pendingIntent.send();
                                } catch (Exception e) {
                                    Log.e("OV_TALK", e.toString(), e);
                                }
                            } else {
                                insertCallLog(context, MI, S, S, playOTOSqlInstance, 9, "", relationMap, galobalSqlInstance);
                            }
                        } else {
                            insertCallLog(context, MI, S, S, playOTOSqlInstance, 9, "", relationMap, galobalSqlInstance);
                        }
                    } else {
                        insertCallLog(context, MI, S, S, playOTOSqlInstance, 9, "", relationMap, galobalSqlInstance);
                    }
                }
            }
        } else if (msgType == 30) {
            // Busy path for type 30: a 1705 packet is sent, a walkie-talkie log of type 2 is
            // written and a missed notification is shown.
            if (isCalling(context, className, freeCalling, walkieTalkieCalling, send220Calling, receive210Calling, isWebRTCCall) == true) {
                if (isThread == false) {
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    new Thread(new Send1705(context, SI, spf.getString("SESSION_ID", ""), MI, I, S, playOTOSqlInstance, galobalSqlInstance, relationMap)).start();
                } else {
                    try {
                        SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                        String session_id = spf.getString("SESSION_ID", "");
                        // The 1705 request is built with "1" as its fixed last argument and sent
                        // to the SI host on port 9083.
                        String sendBody = WalkieTalkieMakePacket.make1705(session_id, MI, "1");

                        RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, String.format("http://%s:9083/message", SI), "1705", "1705", "POST");

                        // isVirtual -1 leaves CallLogInfo.isVirtual unchanged, and the null
                        // display number and country make the 1:1 branch take the friend's stored
                        // number.
                        insertWalkieTalkieLog(context, spf, 2, S, I, spf.getString("SESSION_ID", ""), playOTOSqlInstance, galobalSqlInstance, -1, null, null, relationMap);
                    } catch (Exception e) {
                        // Only the message text is logged here, without the stack trace; the
                        // notification below still runs.
                        Log.e("OV_TALK", "HttpSendTask error : " + e.toString());
                    }
                }
                new MissedCallNotification(context, R.drawable.blog_ico_freecall, playOTOSqlInstance,
                        (I.equals("1") ? -1
                                : 331331),
                        S,
                        context.getString(R.string.cm_title_push),
                        context.getString(R.string.wktk_missed),
                        false,
                        relationMap);
                return;
            } else {
                // Walkie Talkie Activity 실행.
                Intent intent = new Intent(context, WalkieTalkieReceive.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtra("I", I);
                intent.putExtra("S", S);
                intent.putExtra("MI", MI);
                intent.putExtra("SI", SI);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    Log.e("OV_TALK", e.toString(), e);
                }
            }
        }
        else if (msgType == 60 || msgType == 61) {
            // Types 60 and 61 only build a MainFragmentActivity intent carrying the type and hand
            // it to InboundRemainNotification with V and MI; the popup dialog and final broadcast
            // are skipped.
            Intent intent = new Intent(context, MainFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("M", Integer.parseInt(M));
            new InboundRemainNotification(context, V, MI, intent);
            return;
        }
        // 일반메시지
        else {
            // 화면이 꺼져있을떄 Notification 처리
            if (isScreenOn == false) {
                Intent intent = new Intent(context, MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("I", (I.equals("1") ? -1 : 331331));
                intent.putExtra("S", S);
                intent.putExtra("GU", GU);
                intent.putExtra("M", Integer.parseInt(M));

                // 채팅창을 사용중이면 푸시메시지 팝업띄우지 않음.

                if (isOpenChatRoom == false || msgType == 34) {
                    // Null U or V fall back to the default push title and the new-message text
                    // resources.
                    String title = (U == null ? context.getString(R.string.cm_title_push) : U);
                    String message = (V == null ? context.getString(R.string.cm_title_new_msg) : V);
                    // isCalling is evaluated again here, so the busy state passed to the
                    // notification reflects the moment of the call, not the earlier branch.
                    new PushMessageNotification(context, playOTOSqlInstance, intent, title, message, isCalling(context, className, freeCalling, walkieTalkieCalling, send220Calling, receive210Calling, isWebRTCCall), relationMap, userThumbLoader);
                }
            }
            // 화면이 켜져 있을때
            else {
                // 채팅창을 사용중이면 푸시메시지 팝업띄우지 않음.
                if (isOpenChatRoom == false) {
                    Intent intent = new Intent(context, MainFragmentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("I", (I.equals("1") ? -1 : 331331));
                    intent.putExtra("S", S);
                    intent.putExtra("GU", GU);
                    intent.putExtra("M", Integer.parseInt(M));

                    // OUT_VALUE -1 is added when the top activity is outside this app's package or
                    // is the lock input screen. For example, an empty class name from
                    // getTopActivity gives indexOf -1, so the extra is set.
                    if (className.indexOf("com.net.two.nine.three.tel.telink") == -1 || className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.fragment.activity.LockInputActivity"))
                        intent.putExtra("OUT_VALUE", -1);

                    // 값을 가져와서 푸시메시지 띄움.
                    if (isOpenChatRoom == false || msgType == 34) {
                        String title = (U == null ? context.getString(R.string.cm_title_push) : U);
                        String message = (V == null ? context.getString(R.string.cm_title_new_msg) : V);

                        new PushMessageNotification(context, playOTOSqlInstance, intent, title, message, isCalling(context, className, freeCalling, walkieTalkieCalling, send220Calling, receive210Calling, isWebRTCCall), relationMap, userThumbLoader);
                    }
                }
            }

            // 전화 방해금지 예외시키기 위해서.
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            if (phoneMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                // 스크린이 꺼져있거나, PushMessageDialog가 이미 떠 있을때
                if (isScreenOn == false || className.equalsIgnoreCase("com.net.two.nine.three.tel.telink.utils.push.PushMessageDialog")) {
                    Intent intent = new Intent(context, PushMessageDialog.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Optional extras are only added when non-null; M is already known to be
                    // non-null since the method returns early otherwise.
                    intent.putExtra("I", (I.equals("1") ? -1 : 331331));
                    if (S != null)
                        intent.putExtra("S", S);
                    if (GU != null)
                        intent.putExtra("GU", GU);
                    if (U != null)
                        intent.putExtra("U", U);
                    if (V != null)
                        intent.putExtra("V", V);
                    if (M != null)
                        intent.putExtra("M", Integer.parseInt(M));

                    // The request code again comes from the current time so that successive
                    // dialogs get separate PendingIntents; a failed send is silently ignored.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
                    try {
                        pendingIntent.send();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // 푸시 수신 알림 브로드캐스트
        {
            // This broadcast is reached by type 23, the non-busy paths of 21, 7 and 30, and all
            // general messages; the busy call paths, types 60 and 61, W equal to "y", and a null M
            // all return before it.
            Intent Intent = new Intent("TAG_TELINK_PUSH_NEW_MESSAGE");
            context.sendBroadcast(Intent);
        }

    }

    public static void insertInboundCallLog(Context context, int callingType, String S, PlayOTOSQLiteExecute playOTOSqlInstance, GlobalSQLiteExecute globalSqliteInstance, CountryUtil countryUtil) {
        int atPosition = S.indexOf("@");
        if (atPosition >= 0) {
            String Ctr = "";
            String Telno = "";

            if (atPosition > 0)
                Ctr = S.substring(0, atPosition);
            // A found "@" always lies before the end of S, so Telno is everything after it, and
            // "82@" yields an empty Telno.
            if (atPosition < S.length())
                Telno = S.substring(atPosition + 1, S.length());

            CountryItem countryItem = null;

            // country pase
            if (TextUtils.isEmpty(Ctr) == false) {
                countryItem = countryUtil.getCountryFromCountryCode(Ctr);
            }

            CallLogInfo callLogInfo = new CallLogInfo();
            // callType 5 marks entries from this method; insertWalkieTalkieLog writes callType 4.
            callLogInfo.callType = 5;

            callLogInfo.callingType = callingType;
            // 부재중,와 거절은 읽음 체크를 아니함.
            if (callingType == 2)
                callLogInfo.isReadCheck = 0;
            callLogInfo.fId = "";
            // The timestamp is the current wall-clock time converted by TimeManager, not a time
            // taken from the push payload.
            callLogInfo.nanoTime = TimeManager.milliTimeToNanoTime(System.currentTimeMillis());

            boolean isFound = false;
            // Name lookup needs a country code, a number and a resolved country; otherwise the raw
            // Telno, possibly empty, becomes the name.
            if (Ctr.equals("") == false && Telno.equals("") == false && countryItem != null) {
                // Leading zeros are stripped from the number before matching friends by number and
                // country id.
                FRelationInfo fRelationInfo = playOTOSqlInstance.getExecuteFRelation().searchFriend(StringUtil.zeroLeftTrim(Telno), countryItem.strUniqueId);
                // 친구검색.
                if (fRelationInfo != null) {
                    // A friend is used only when its relation state is 3 and it is in the address
                    // book; then its saved name and auth id fill the entry.
                    if (fRelationInfo.getRelationState() == 3 && fRelationInfo.getRelationState() == 3 && fRelationInfo.getIsInAddress() == 1) {
                        callLogInfo.userName = fRelationInfo.getSaveName();
                        callLogInfo.fId = fRelationInfo.getAuthId();
                        isFound = true;
                    }
                }

                // 친구 검색해서 없으면 주소록 검색.
                if (isFound == false) {
                    // If no friend qualifies, the address book is searched with the same trimmed
                    // number, and the raw number is the last fallback.
                    ContactInfo contactInfo = playOTOSqlInstance.getExecuteFRelation().searchContact(StringUtil.zeroLeftTrim(Telno), countryItem.strUniqueId);
                    // 컨택트 검색
                    if (contactInfo != null) {
                        callLogInfo.userName = contactInfo.getUserName();
                    } else {
                        callLogInfo.userName = Telno;
                    }
                }
            } else {
                callLogInfo.userName = Telno;
            }
            callLogInfo.phoneNumber = Telno;
            // An empty Telno shows the unknown-user string as the number; in this branch userName
            // is not given that fallback, so it can stay empty.
            if (TextUtils.isEmpty(callLogInfo.phoneNumber))
                callLogInfo.phoneNumber = context.getString(R.string.inbound_unknown_user);

            if (countryItem != null)
                callLogInfo.nationUniqueId = countryItem.strUniqueId;
            else
                callLogInfo.nationUniqueId = "";
            // Committed before the broadcast, so listeners that reload history see the new row.
            globalSqliteInstance.commitCallLogInfo(callLogInfo);

            if (context != null) {
                Intent Intent = new Intent();
                Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                context.sendBroadcast(Intent);
            }
        } else {
            // With no "@", both parts stay empty, so the country and name lookups are skipped and
            // the phone number and name both become the unknown-user string, with an empty
            // nationUniqueId.
            String Ctr = "";
            String Telno = "";

            CountryItem countryItem = null;

            // country pase
            if (TextUtils.isEmpty(Ctr) == false) {
                countryItem = countryUtil.getCountryFromCountryCode(Ctr);
            }

            CallLogInfo callLogInfo = new CallLogInfo();
            callLogInfo.callType = 5;

            callLogInfo.callingType = callingType;
            // 부재중,와 거절은 읽음 체크를 아니함.
            if (callingType == 2)
                callLogInfo.isReadCheck = 0;
            callLogInfo.fId = "";
            callLogInfo.nanoTime = TimeManager.milliTimeToNanoTime(System.currentTimeMillis());

            boolean isFound = false;
            if (Ctr.equals("") == false && Telno.equals("") == false && countryItem != null) {
                FRelationInfo fRelationInfo = playOTOSqlInstance.getExecuteFRelation().searchFriend(StringUtil.zeroLeftTrim(Telno), countryItem.strUniqueId);
                // 친구검색.
                if (fRelationInfo != null) {
                    if (fRelationInfo.getRelationState() == 3 && fRelationInfo.getRelationState() == 3 && fRelationInfo.getIsInAddress() == 1) {
                        callLogInfo.userName = fRelationInfo.getSaveName();
                        callLogInfo.fId = fRelationInfo.getAuthId();
                        isFound = true;
                    }
                }

                // 친구 검색해서 없으면 주소록 검색.
                if (isFound == false) {
                    ContactInfo contactInfo = playOTOSqlInstance.getExecuteFRelation().searchContact(StringUtil.zeroLeftTrim(Telno), countryItem.strUniqueId);
                    // 컨택트 검색
                    if (contactInfo != null) {
                        callLogInfo.userName = contactInfo.getUserName();
                    } else {
                        callLogInfo.userName = Telno;
                    }
                }
            } else {
                callLogInfo.userName = Telno;
            }
            callLogInfo.phoneNumber = Telno;
            if (TextUtils.isEmpty(callLogInfo.phoneNumber))
                callLogInfo.phoneNumber = context.getString(R.string.inbound_unknown_user);

            if (TextUtils.isEmpty(callLogInfo.userName))
                callLogInfo.userName = context.getString(R.string.inbound_unknown_user);

            if (countryItem != null)
                callLogInfo.nationUniqueId = countryItem.strUniqueId;
            else
                callLogInfo.nationUniqueId = "";
            globalSqliteInstance.commitCallLogInfo(callLogInfo);

            if (context != null) {
                Intent Intent = new Intent();
                Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                context.sendBroadcast(Intent);
            }
        }
        // The badge count is reset after either branch, once the log has been committed.
        NotiUtil.resetBadgeCount(context, playOTOSqlInstance, globalSqliteInstance);
    }

    /**
     * Stores a call event as a chat message for sender S, then broadcasts a chat-list update and
     * resets the badge. MI must contain "#" after its first character, or nothing happens, not
     * even the badge reset. The text after "#" is parsed as the message time, so "abc#12345" gives
     * 12345, and a non-numeric suffix throws NumberFormatException. The String parameter R hides
     * the resource class inside this method.
     */
    public static void insertCallLog(Context context, String MI, String R, String S, PlayOTOSQLiteExecute playOTOSqlInstance, int callingType, String origin_msg, RelationMap relationMap, GlobalSQLiteExecute globalSqliteInstance) {
        int atPosition = MI.indexOf("#");
        if (atPosition > 0) {
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            String session_id = spf.getString("SESSION_ID", "");

            // A sender missing from the relation map is fetched with a blocking 1230 request and
            // committed to the database and memory; the message is stored whether or not that
            // succeeds.
            FRelationInfo fRelationInfo = relationMap.getFRelationInfo(S);
            // 채널리스트에도 없으면 채널리스트 추가작업
            if (fRelationInfo == null) {
                String sendBody = TalkNewMakePacket.make1230(session_id, S);
                OVPacketResult oVPacketResult = RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, "http://api1.call-relay.example:9080/message", "1230", "1230", "POST");
                if (oVPacketResult != null) {
                    TalkNewParse1210_1225_1230 talkNewParse = new TalkNewParse1210_1225_1230();
                    if (talkNewParse.parse(oVPacketResult.bodyData)) {
                        // Only a positive retCode with a parsed relation is committed.
                        if (talkNewParse.retCode > 0 && talkNewParse.fRelationInfo != null) {
                            // 디비 & 메모리
                            playOTOSqlInstance.getExecuteFRelation().commitFRelationInfo(talkNewParse.fRelationInfo, true);
                        }
                    }
                }
            }

            String MY_ID = spf.getString("USER_ID_TELINK2", "");

            MsgInfo mInfo = new MsgInfo(MY_ID);
            // The message is stored with group flag 2, read check 3 and send count 1; its type is
            // the callingType passed in, which the callers in this class always pass as 9.
            mInfo.setIsGroup(2);
            mInfo.setSenderId(S);
            mInfo.setReadCheck(3);
            mInfo.setTemp3(R);
            mInfo.setMsgType(callingType);
            mInfo.setMsgTime(Long.parseLong(MI.substring(atPosition + 1, MI.length())));
            mInfo.setSendCount(1);
            mInfo.setMsgId(MI);
            mInfo.setMsgContent(origin_msg);

            // If ARIACipher cannot be built from DBEN_KEY, the exception is swallowed and the
            // message is committed with a null cipher.
            ARIACipher aria = null;
            try {
                aria = new ARIACipher(spf.getString("DBEN_KEY", ""));
            } catch (Exception e) {
            }
            // The string parameter R is also passed to the commit as the message's room argument.
            playOTOSqlInstance.getExecuteChatRoom().receiveMessageCommit(context, true, mInfo, R, "", aria, null, true);

            if (context != null) {
                Intent Intent = new Intent();
                Intent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
                context.sendBroadcast(Intent);
            }
            NotiUtil.resetBadgeCount(context, playOTOSqlInstance, globalSqliteInstance);
        }
    }

    public static void insertWalkieTalkieLog(Context context, SharedPreferences spf, int type, String S, String I, String session_id, PlayOTOSQLiteExecute playOTOSqlInstance, GlobalSQLiteExecute globalSqliteInstance, int isVirtual, String display_number, String display_country, RelationMap relationMap) {
        String myAuthId = spf.getString("USER_ID_TELINK2", "");

        CallLogInfo callLogInfo = new CallLogInfo();

        callLogInfo.isGroup = Integer.parseInt(I);
        callLogInfo.callType = 4;
        callLogInfo.callingType = type;
        callLogInfo.fId = S;
        // 부재중,와 거절은 읽음 체크를 아니함.
        if (type == 2)
            callLogInfo.isReadCheck = 0;
        callLogInfo.nanoTime = TimeManager.milliTimeToNanoTime(System.currentTimeMillis());

        if (isVirtual != -1)
            callLogInfo.isVirtual = isVirtual;

        // N:N
        if (callLogInfo.isGroup == 1) {
            // In the group case the number and country stay empty and the name defaults to
            // "WalkieTalkie"; a group found in the map supplies its saved name.
            GRelationInfo gRelationInfo = relationMap.getGRelationInfo(S);

            callLogInfo.phoneNumber = "";
            callLogInfo.nationUniqueId = "";
            callLogInfo.userName = "WalkieTalkie";

            if (gRelationInfo != null) {
                callLogInfo.userName = gRelationInfo.getSaveName();
                globalSqliteInstance.commitCallLogInfo(callLogInfo);

                if (context != null) {
                    Intent Intent = new Intent();
                    Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                    context.sendBroadcast(Intent);
                }
            } else {
                // For an unknown group, a blocking 1350 request fetches it. Nothing is committed
                // if the result is null or does not parse, so that log entry is lost.
                String sendBody = TalkNewMakePacket.make1350(session_id, S);
                OVPacketResult oVPacketResult = RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, "http://api1.call-relay.example:9080/message", "1350", "1350", "POST");
                if (oVPacketResult != null) {
                    TalkNewParse1350 talkNewParse = new TalkNewParse1350(myAuthId);
                    if (talkNewParse.parse(oVPacketResult.bodyData)) {
                        callLogInfo.userName = talkNewParse.gRelationInfo.getSaveName();
                        globalSqliteInstance.commitCallLogInfo(callLogInfo);

                        if (context != null) {
                            Intent Intent = new Intent();
                            Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                            context.sendBroadcast(Intent);
                        }
                    }
                }
            }
        }
        // 1:1
        else {
            FRelationInfo fRelationInfo = relationMap.getFRelationInfo(S);
            if (fRelationInfo != null) {
                // For a known 1:1 peer, a supplied display number wins; otherwise only an
                // address-book friend contributes its stored number and country, and others get
                // empty values.
                if (display_number != null) {
                    callLogInfo.phoneNumber = display_number;
                    callLogInfo.nationUniqueId = display_country;
                } else {
                    if (fRelationInfo.getIsInAddress() == 1) {
                        callLogInfo.phoneNumber = fRelationInfo.getDisplayPhoneNumber();
                        callLogInfo.nationUniqueId = fRelationInfo.getNationUniqueId();
                    } else {
                        callLogInfo.phoneNumber = "";
                        callLogInfo.nationUniqueId = "";
                    }
                }

                callLogInfo.userName = fRelationInfo.getSaveName();
                globalSqliteInstance.commitCallLogInfo(callLogInfo);

                if (context != null) {
                    Intent Intent = new Intent();
                    Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                    context.sendBroadcast(Intent);
                }
            } else {
                // 없을경우 서버에서 채널정보 조회
                String sendBody = TalkNewMakePacket.make1230(session_id, S);
                OVPacketResult oVPacketResult = RSAUtil.sendRSAEncryptData(spf, sendBody, session_id, "http://api1.call-relay.example:9080/message", "1230", "1230", "POST");
                if (oVPacketResult != null) {
                    TalkNewParse1210_1225_1230 talkNewParse = new TalkNewParse1210_1225_1230();
                    if (talkNewParse.parse(oVPacketResult.bodyData)) {
                        if (display_number != null) {
                            callLogInfo.phoneNumber = display_number;
                            callLogInfo.nationUniqueId = display_country;
                        } else {
                            callLogInfo.phoneNumber = "";
                            callLogInfo.nationUniqueId = "";
                        }

                        if (talkNewParse.fRelationInfo != null)
                            callLogInfo.userName = talkNewParse.fRelationInfo.getSaveName();
                    }

                    globalSqliteInstance.commitCallLogInfo(callLogInfo);

                    if (context != null) {
                        Intent Intent = new Intent();
                        Intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
                        context.sendBroadcast(Intent);
                    }
                }
            }
        }
    }

}
