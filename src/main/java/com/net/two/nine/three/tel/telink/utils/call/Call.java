/*
 * Places an outgoing call by asking a call server which way to connect, then acting on its reply.
 * calling() stores the call's target in fields, collects SIM and network country and carrier data
 * plus the saved caller identity and session ID, builds a 1070 request packet and sends it with
 * HttpSendTask. The reply comes back asynchronously to packetResultHandler. That handler does one
 * of four things: dials a returned service number, starts the MvoipCalling activity with server
 * credentials and audio settings, falls back to dialing a round number for DTMF when no body came
 * back, or shows an error dialog chosen by the return code. After a launch it writes a call-log
 * row and broadcasts a history update. The per-call fields are shared between calling(), the
 * handler and the log writer, so one instance serves one call at a time.
 */
package com.net.two.nine.three.tel.telink.utils.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCalling;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.fragment.activity.ChargeCreditActivity;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.GlobalParse1070;

import java.util.Hashtable;

/**
 * Per-call state lives in fields that calling() sets and the response handler reads later, so a
 * second calling() before the first reply arrives overwrites the target of the first.
 */
public class Call {
    /**
     * Number dialed in the DTMF fallback; an empty value disables that fallback in the handler.
     */
    private String roundNumber = "";
    private String calledId = "";
    private String calledNc = "";
    /**
     * Call mode code sent in the request. "CMT0001" is the only mode that allows the DTMF
     * fallback, and "CMT0001" or "CMT0003" are logged as call type 1.
     */
    private String callType = "";
    /**
     * Filled from the calledUnc argument. It is sent in the packet, passed to MvoipCalling as
     * UNIQUE_ID, used in the friend lookup and stored in the log.
     */
    private String uniqueId = "";

    private Activity mContext;
    private GlobalSQLiteExecute globalSql;
    private PlayOTOSQLiteExecute playotoSql;
    private ImageLoader thumbImageLoader;
    /**
     * Stays null until setRate is called; showToast draws nothing while it is null.
     */
    private Hashtable<String, RateInfo> rateInfo = null;

    private DtmfReceiver dtmfReceiver = null;
    /**
     * Two-letter country code to dialing-prefix string. It is rebuilt in setCall and read only by
     * getNationId.
     */
    private Hashtable<String, String> nationIdTable;

    /**
     * True from the start of calling() until the handler finishes the 1070 case, so callers can
     * poll isRunning() to avoid starting a second call.
     */
    private boolean isRunning = false;
    /**
     * Switches the caller identity to the saved 050 number and country code. It also logs the call
     * as type 5 unless the call mode is CMT0001 or CMT0003.
     */
    private boolean is050 = false;

    /**
     * Delegates to setCall so the same rebinding logic is used when an existing instance is
     * pointed at a new activity.
     */
    public Call(Activity context, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql) {
        setCall(context, playotoSql, globalSql);
    }

    /**
     * Rebinds the activity and database helpers and rebuilds the country table; it leaves the
     * per-call fields from any earlier call untouched.
     */
    public void setCall(Activity context, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql) {
        mContext = context;
        this.globalSql = globalSql;
        this.playotoSql = playotoSql;
        // getNationId reads this table, so it must be filled before any calling() runs; the
        // constructor guarantees that.
        this.nationIdTable = new Hashtable<String, String>();
        setNational_id();
    }

    public void setImageLoader(ImageLoader loader) {
        thumbImageLoader = loader;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRate(Hashtable<String, RateInfo> rateInfo) {
        this.rateInfo = rateInfo;
    }


    /**
     * Returns as soon as the request is queued; the outcome arrives later on packetResultHandler.
     * dtmfReceiver must be non-null whenever callType is CMT0001 and roundNumber is non-empty,
     * because the fallback path dereferences and registers it.
     */
    public void calling(String callType, String pinNo, String calledId,
                        String calledNc, String calledUnc, String inNsp, String outNsp,
                        String roundNumber, DtmfReceiver dtmfReceiver, boolean is050) {

        // Set before the request goes out so isRunning() reports busy for the whole time the
        // request is in flight.
        this.isRunning = true;
        this.is050 = is050;

        this.roundNumber = roundNumber;
        this.calledId = calledId;
        this.calledNc = calledNc;
        this.callType = callType;
        this.uniqueId = calledUnc;

        this.dtmfReceiver = dtmfReceiver;

        // The TALK preferences supply the registered phone number, the 050 identity and the
        // session ID used below.
        SharedPreferences talk = mContext.getSharedPreferences(
                "TALK", Context.MODE_PRIVATE);

        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String subCtr = DeviceInfoUtil.getSubCtr(mContext, tManager);
        String subMno = DeviceInfoUtil.getSubMno(tManager);
        String locCtr = DeviceInfoUtil.getLocCtr(mContext, tManager);
        String locMno = DeviceInfoUtil.getLocMno(tManager);
        // Null or empty country codes become "", so the equals check below and the getNationId
        // lookup never receive null; Hashtable.get would throw on a null key.
        if (TextUtils.isEmpty(subCtr))
            subCtr = "";
        if (TextUtils.isEmpty(locCtr))
            locCtr = "";

        String callerNc;
        String callerId;
        // In 050 mode the caller number and country code come from preferences, with the code
        // defaulting to "81". Otherwise the code is derived from the SIM country, e.g. subCtr "KR"
        // gives "82", and "" or an unlisted code gives "1".
        if (is050) {
            callerId = talk.getString("USER_PHONE_050", "");
            callerNc = talk.getString("USER_COUNTRY_CD_050", "81");
        } else {
            callerNc = getNationId(subCtr);
            callerId = talk.getString("REG_PHONE_NUM", "");
        }

        // "N" only when the SIM country and network country strings match exactly; two empty
        // strings also count as a match and give "N".
        String isRoaming = "Y";
        if(subCtr.equals(locCtr)) {
            isRoaming = "N";
        }

        // Manufacturer is lowercased for the packet, and a null value is sent as "".
        String os = Build.MANUFACTURER;
        if(os != null) {
            os = os.toLowerCase();
        } else {
            os = "";
        }

        String sessionId = talk.getString("SESSION_ID", "");
        // Arguments are positional and must follow make1070's parameter order; the session ID here
        // is also passed separately to executeTask below.
        String sendData = TalkNewMakePacket.make1070(sessionId, DeviceInfoUtil.getLanguage(mContext),
                subCtr, subMno, locCtr, locMno, isRoaming,
                DeviceInfoUtil.getDeviceId(mContext), "AT0001", DeviceInfoUtil.getDeviceModel(), "Telink",
                DeviceInfoUtil.getAppVersion(mContext), "MKT0001", this.callType, pinNo, callerId,
                callerNc, calledId, calledNc, uniqueId, DeviceInfoUtil.getPhoneNumber(mContext),
                null, DeviceInfoUtil.getOSVersioin(), os, DeviceInfoUtil.getNetWorkState(mContext));

        // The progress dialog is handed to the task. packetResultHandler handles only msg.what
        // 1070, the same code passed to the task here.
        DialogProgress dp = new DialogProgress(mContext);
        HttpSendTask http1070 = new HttpSendTask(dp, packetResultHandler, 1070,
                false, "POST", mContext, 2, playotoSql);
        // Sends the packet with the session ID; control returns to the caller at once, and
        // isRunning stays true until the handler runs.
        http1070.executeTask("http://api1.callserver.example:9080/message", "1070", "1070", sendData, sessionId);
    }

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * creates Call. Construction must therefore happen on a looper thread, and the dialogs and
     * startActivity calls below run on that thread.
     */
    private Handler packetResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1070:
                    // Starts as failed; only the branches that actually launch a call clear it,
                    // and only then is a log row written.
                    boolean isFailed = true;
                    Bundle b = (Bundle) msg.obj;
                    // A bundle carrying MSG_BODY_DATA means the server answered. A missing bundle
                    // or key goes to the DTMF fallback in the else branch instead.
                    if(b != null && b.containsKey("MSG_BODY_DATA")) {
                        String bodyData = b.getString("MSG_BODY_DATA");
                        GlobalParse1070 parse = new GlobalParse1070();

                        // If parsing fails, no dialog is shown and nothing is launched, but
                        // isRunning is still cleared at the end of the case.
                        if(parse.parse(bodyData)) {
                            // Return code 1 means the call type decides how to connect; each
                            // listed negative code maps to its own dialog, and anything else gets
                            // the generic message.
                            if (parse.retCode == 1L) {
                                // CMT1002 dials the returned service number through ACTION_CALL. A
                                // null or empty service number leaves isFailed true and shows no
                                // dialog.
                                if(parse.callType.equals("CMT1002")) {
                                    if (parse.serviceNum != null && !parse.serviceNum.equals("")) {
                                        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + parse.serviceNum));
                                        mContext.startActivity(dialIntent);
                                        isFailed = false;
                                    }
                                } else if(parse.callType.equals("CMT1003")) {
                                    // CMT1003 needs a server IP, a non-zero port, an account ID
                                    // and a password. If any of them is empty or zero, nothing is
                                    // launched and no dialog is shown.
                                    if (!parse.serverIp.equals("") && parse.serverPort != 0L
                                            && !parse.accountId.equals("") && !parse.accountPwd.equals("")) {
                                        Intent mvoipCall = new Intent(mContext, MvoipCalling.class);

                                        mvoipCall.putExtra("ACCOUNT_ID", parse.accountId);
                                        mvoipCall.putExtra("ACCOUNT_PWD", parse.accountPwd);
                                        mvoipCall.putExtra("SERVER_IP", parse.serverIp);
                                        // The port travels as a string extra, e.g. 5060L becomes
                                        // "5060".
                                        mvoipCall.putExtra("SERVER_PORT", parse.serverPort+"");
                                        mvoipCall.putExtra("UNIQUE_ID", uniqueId);
                                        mvoipCall.putExtra("PHONE_NUMBER", calledId);

                                        mvoipCall.putExtra("HD_CODEC", parse.hdCodec);
                                        mvoipCall.putExtra("SD_CODEC", parse.sdCodec);
                                        mvoipCall.putExtra("SAMPLE_RATE", parse.sampleRate);
                                        mvoipCall.putExtra("AUDIO_DRIVER", parse.audioDriver);

                                        mvoipCall.putExtra("AUDIO_SOURCE", parse.audioSource);
                                        mvoipCall.putExtra("AUDIO_MANAGER", parse.audioManager);
                                        mvoipCall.putExtra("ECHO_CANCEL", parse.echoCancel);
                                        mvoipCall.putExtra("RX_GAIN", parse.rxGain);
                                        mvoipCall.putExtra("TX_GAIN", parse.txGain);

                                        // The STUN extra is always set, as an empty string when
                                        // the reply has none, so the receiving activity always
                                        // finds the key.
                                        if(!TextUtils.isEmpty(parse.stunServer)) {
                                            mvoipCall.putExtra("INTENT_STUNSERVER", parse.stunServer);
                                        } else {
                                            mvoipCall.putExtra("INTENT_STUNSERVER", "");
                                        }

                                        mvoipCall.putExtra("INTENT_TLS", parse.isTls);
                                        mContext.startActivity(mvoipCall);
                                        isFailed = false;
                                    }
                                }

                            } else if (parse.retCode == -711) {
                                // Insufficient credit: OK goes to onChargeDialog, which may open
                                // the charge screen.
                                LayoutUtil.showDefaultDialog(mContext,
                                        mContext.getString(R.string.cm_p_no_credit_error),
                                        mContext.getString(R.string.cm_ok_btn),
                                        mContext.getString(R.string.cm_cancel_btn), true,
                                        onChargeDialog, null);
                            } else if (parse.retCode == -712) {
                                // Also routed to onChargeDialog, so OK here leads to the same
                                // charge screen as the credit error.
                                LayoutUtil.showDefaultDialog(mContext,
                                        mContext.getString(R.string.call_err_fired_pin_error),
                                        mContext.getString(R.string.cm_ok_btn),
                                        mContext.getString(R.string.cm_cancel_btn), true,
                                        onChargeDialog, null);
                            } else if (parse.retCode == -714) {
                                // -714 and the roaming codes below show information-only dialogs
                                // with no listener, so both buttons just close them.
                                LayoutUtil.showDefaultDialog(mContext,
                                        mContext.getString(R.string.call_err_call_mode_error),
                                        mContext.getString(R.string.cm_ok_btn),
                                        mContext.getString(R.string.cm_cancel_btn), true,
                                        null, null);
                            } else if (parse.retCode == -715 || parse.retCode == -717) {
                                LayoutUtil.showDefaultDialog(mContext,
                                        mContext.getString(R.string.call_err_roaming_error),
                                        mContext.getString(R.string.cm_ok_btn),
                                        mContext.getString(R.string.cm_cancel_btn), true,
                                        null, null);
                            } else if (parse.retCode == -710) {
                                // Single-button dialog: a null cancel label is passed, unlike the
                                // codes above.
                                LayoutUtil.showDefaultDialog(mContext,
                                        mContext.getString(R.string.otog_err_number_cannot_send),
                                        mContext.getString(R.string.cm_ok_btn), null, true,
                                        null, null);
                            } else {
                                // Fallback message with the raw code appended, e.g. retCode -799
                                // shows the network-check text followed by "(-799)".
                                LayoutUtil.showDefaultDialog(mContext, mContext.getString(
                                                R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
                                        mContext.getString(R.string.cm_ok_btn), null, true,
                                        null, null);
                            }
                        }
                    } else {
                        // Used only when no body arrived, and only for mode CMT0001 with a
                        // non-empty round number. It registers dtmfReceiver for outgoing-call
                        // broadcasts, stores the destination in COMMON preferences for it, and
                        // dials the round number.
                        if(callType.equals("CMT0001") && !TextUtils.isEmpty(roundNumber)) {
                            SharedPreferences pref = mContext.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
                            String token;
                            // The flag is set on the receiver object before registration, so code
                            // holding the receiver can tell that it has been registered.
                            dtmfReceiver.isRegist = true;
                            mContext.registerReceiver(dtmfReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
                            // Stores country code and number joined with no separator, e.g.
                            // calledNc "82" and calledId "1012345678" give "821012345678".
                            pref.edit().putString("DTMF_NUMBER", calledNc+calledId).commit();
                            // On models whose name contains "LG-F180", one dial string carries
                            // everything: round number, comma, full number and "#", e.g.
                            // "R,821012345678#", and DTMF_IS_HOOK is set to false. Other models
                            // dial the round number alone.
                            if(android.os.Build.MODEL != null && android.os.Build.MODEL.indexOf("LG-F180") > -1) {
                                token = roundNumber+","+calledNc+calledId+"#";
                                pref.edit().putBoolean("DTMF_IS_HOOK", false).commit();
                            } else {
                                token = roundNumber;
                                pref.edit().putString("DTMF_ROUND_NUMBER", roundNumber).commit();
                            }
                            // Written after the branch, so DTMF_ROUND_NUMBER always ends up
                            // holding exactly the string that is dialed; commit() writes
                            // synchronously before the dial starts.
                            pref.edit().putString("DTMF_ROUND_NUMBER", token).commit();
                            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
                                    .parse("tel:" + token));
                            mContext.startActivity(dialIntent);
                            isFailed = false;
                            // The DTMF notice is a toast rather than a dialog, so it stays visible
                            // while the dialer comes up.
                            Toast.makeText(mContext, mContext.getString(R.string.call_err_call_dtmf),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            LayoutUtil.showDefaultDialog(mContext,
                                    mContext.getString(R.string.cm_cmt_check_network),
                                    mContext.getString(R.string.cm_ok_btn), null, true,
                                    null, null);
                        }
                    }

                    // Only launched calls are logged; error dialogs, parse failures and skipped
                    // launches write nothing.
                    if(!isFailed) {
                        saveCallLogAndShowToast();
                    }

                    // Reached on every path through the 1070 case, including parse failure and
                    // error dialogs, so a finished request always frees the instance for the next
                    // call.
                    isRunning = false;
                    break;
            }
        }
    };

    /**
     * Shared by the credit and PIN error dialogs. OK opens ChargeCreditActivity only when
     * DefineSharedInfo.isAuthIdLogin(mContext, true) returns true; cancel does nothing.
     */
    DialogDefault.OnDefaultDialogListener onChargeDialog = new DialogDefault.OnDefaultDialogListener() {

        @Override
        public void onOk(Object oKey) {
            mContext.getSharedPreferences("TALK", 0);
            mContext.getSharedPreferences("GLOBAL", 0);
            if( DefineSharedInfo.isAuthIdLogin( mContext, true ) ) {
                Intent chargeIntent = new Intent(mContext, ChargeCreditActivity.class);
                mContext.startActivity( chargeIntent );
            }
        }

        @Override
        public void onCancel(Object key) {

        }

    };

    /**
     * Finds a display name by looking up a friend with the normalized number plus the destination
     * ID. When no friend matches, it logs an empty auth ID and the raw number as the name. It then
     * sets the log type, writes the row and broadcasts the update.
     */
    private void saveCallLogAndShowToast() {
        String auth_id;
        String userName;

        // Only the lookup key is passed through zeroLeftTrim; the log row keeps the unmodified
        // calledId.
        String syncPhoneNumber = StringUtil.zeroLeftTrim(calledId);

        FRelationInfo fRelationInfo = playotoSql.getExecuteFRelation().searchFriend(
                syncPhoneNumber, uniqueId);
        if ( fRelationInfo == null ) {
            auth_id = "";
            userName = calledId;
        } else {
            auth_id = fRelationInfo.getAuthId();
            userName = fRelationInfo.getSaveName();
        }

        // Defaults to 2. CMT0001 or CMT0003 gives 1 even in 050 mode, and any other mode with
        // is050 set gives 5.
        int callType = 2;

        if (this.callType.equals("CMT0001") || this.callType.equals("CMT0003")) {
            callType = 1;

        } else if(is050) {
            callType = 5;
        }

        // Date and time strings come from one timestamp so they agree; nanoTime is taken from a
        // second clock read.
        long CurrentTime = System.currentTimeMillis();
        CallLogInfo callinfo = new CallLogInfo();
        callinfo.fId = auth_id;
        callinfo.userName = userName;
        // Every row written here uses callingType 0.
        callinfo.callingType = 0;
        callinfo.callType = callType;
        callinfo.phoneNumber = calledId;
        callinfo.nationUniqueId = uniqueId;
        callinfo.date = TimeManager.timeLongToString(mContext,
                CurrentTime, "yyyy-MM-dd");
        callinfo.time = TimeManager.timeLongToString(mContext,
                CurrentTime, "HH:mm:ss");
        callinfo.nanoTime = TimeManager.milliTimeToNanoTime(System
                .currentTimeMillis());

        // The row is committed before the broadcast, so anything refreshing on
        // ACTION_TELINK_UPDATE_CALL_HISTORY can read it.
        globalSql.commitCallLogInfo(callinfo);
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction("ACTION_TELINK_UPDATE_CALL_HISTORY");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Builds a full-width custom toast with the destination flag, number and land and mobile
     * rates. It does nothing while rateInfo is null.
     */
    private void showToast(String auth_id, String userName, String number, String uniqueId, String iCallMode) {

        if (rateInfo != null) {
            // The flag resource is chosen by CountryUtil from the destination ID.
            CountryUtil cUtil = new CountryUtil(mContext);

            Toast callToast = new Toast(mContext);
            View v = mContext.getLayoutInflater().inflate(R.layout.toast_calling_conect,
                    null);
            ImageView ivFlag = (ImageView) v.findViewById(R.id.iv_calling_toast_flag);
            ivFlag.setImageResource(cUtil.getFlag(uniqueId));

            TextView tvNumber = (TextView) v.findViewById(R.id.tv_calling_toast_number);
            tvNumber.setText(number);

            TextView tvLandRate = (TextView) v
                    .findViewById(R.id.tv_calling_toast_rate_land);
            TextView tvMobileRate = (TextView) v
                    .findViewById(R.id.tv_calling_toast_rate_mobile);

            TextView tvLandSymbol = (TextView) v
                    .findViewById(R.id.tv_calling_toast_rate_land_symbol);
            TextView tvMobilSymbol = (TextView) v
                    .findViewById(R.id.tv_calling_toast_rate_mobile_symbol);

            SharedPreferences talk = mContext.getSharedPreferences(
                    "COMMON", Context.MODE_PRIVATE);
            // The app language is read from COMMON preferences and defaults to "LT0001"; that
            // value picks the first free label below, and any other value shows "Free".
            String appLang = talk.getString(
                    "LANGUAGE",
                    "LT0001");

            String curLog = DeviceInfoUtil.getLocCtr(mContext);

            // rates are keyed by current country + call mode + destination id
            RateInfo rate = rateInfo.get(curLog + iCallMode
                    + uniqueId);
            // No rate entry shows "-" for both rates with the currency symbols cleared.
            if (rate == null) {
                tvLandRate.setText("-");
                tvMobileRate.setText("-");
                tvLandSymbol.setText("");
                tvMobilSymbol.setText("");
            } else {
                // The mobile block below runs last and sets both symbol views again, so the
                // symbols follow the mobile state. E.g. a paid landline with free mobile ends with
                // both symbols blank, and a free landline with paid mobile ends with both showing
                // "C".
                if (rate.landlineFreeState.equals("F")) {
                    if (appLang.equals("LT0001"))
                        tvLandRate.setText("무료");
                    else
                        tvLandRate.setText("Free");
                    tvLandSymbol.setText("");
                    tvMobilSymbol.setText("");
                } else {
                    tvLandRate.setText(rate.landlineRate);
                    tvLandSymbol.setText("C");
                    tvMobilSymbol.setText("C");
                }

                // A free mobile rate shows the language's free label and clears both symbols.
                if (rate.mobileFreeState.equals("F")) {
                    if (appLang.equals("LT0001"))
                        tvMobileRate.setText("무료");
                    else
                        tvMobileRate.setText("Free");
                    tvLandSymbol.setText("");
                    tvMobilSymbol.setText("");
                } else {
                    tvMobileRate.setText(rate.mobileRate);
                    tvLandSymbol.setText("C");
                    tvMobilSymbol.setText("C");
                }
            }

            callToast.setView(v);
            callToast.setDuration(Toast.LENGTH_LONG);
            // FILL_HORIZONTAL stretches the toast across the screen width, with zero offsets.
            callToast.setGravity(Gravity.FILL_HORIZONTAL, 0,
                    0);
            callToast.show();
        }
    }

    /**
     * Unlisted codes, including "", return "1", which is also the value stored for "US" and "CA".
     * A null argument would throw from Hashtable.get, and calling() prevents that by normalizing
     * to "".
     */
    public String getNationId(String serviceNationId) {
        String nId = nationIdTable.get(serviceNationId);
        if (nId == null) {
            nId = "1";
        }
        return nId;
    }

    /**
     * Fills two-letter country codes with dialing-prefix strings. Several codes share a value,
     * e.g. "GB", "GG", "IM" and "JE" all map to "44", and "RU" and "KZ" both map to "7". The table
     * therefore works only from country to prefix, never in reverse.
     */
    private void setNational_id() {
        nationIdTable.put("AW", "297");
        nationIdTable.put("AF", "93");
        nationIdTable.put("AO", "244");
        nationIdTable.put("AI", "1264");
        // Some prefixes here are longer than three digits, such as "35818" and "61891", and are
        // returned as stored.
        nationIdTable.put("AX", "35818");
        nationIdTable.put("AL", "355");
        nationIdTable.put("AD", "376");
        nationIdTable.put("AE", "971");
        nationIdTable.put("AR", "54");
        nationIdTable.put("AM", "374");
        nationIdTable.put("AC", "247");
        nationIdTable.put("AS", "1684");
        nationIdTable.put("AQ", "672"); // 남극
        nationIdTable.put("TF", "262"); // 프랑스, 남방 및 남극 국토
        nationIdTable.put("AG", "1268"); // 앤티가 바부다
        nationIdTable.put("AU", "61");
        nationIdTable.put("AT", "43");
        nationIdTable.put("AZ", "994");
        nationIdTable.put("BI", "257");
        nationIdTable.put("BE", "32");
        nationIdTable.put("BJ", "229");
        nationIdTable.put("BQ", "599");
        nationIdTable.put("BF", "226");
        nationIdTable.put("BD", "880");
        nationIdTable.put("BG", "359");
        nationIdTable.put("BH", "973");
        nationIdTable.put("BS", "1242"); // 바하마
        nationIdTable.put("BA", "387"); // 보스니아-헤르체코비나
        nationIdTable.put("BL", "590"); // 생 바르텔레미
        nationIdTable.put("BY", "375"); // 벨라루스
        nationIdTable.put("BZ", "501"); // 벨리즈
        nationIdTable.put("BM", "1441"); // 버뮤다
        nationIdTable.put("BO", "591"); // 볼리비아
        nationIdTable.put("BR", "55"); // 브라질
        nationIdTable.put("BB", "1246"); // 바베이도스
        nationIdTable.put("BN", "673"); // 브루나이
        nationIdTable.put("BT", "975"); // 부탄
        nationIdTable.put("BW", "267"); // 보츠와나
        nationIdTable.put("CF", "236"); // 중앙아프리카공화국
        nationIdTable.put("CA", "1"); // 캐나다
        nationIdTable.put("CC", "61891"); // 코코스 제도
        nationIdTable.put("CH", "41"); // 스위스
        nationIdTable.put("CL", "56"); // 칠레
        nationIdTable.put("CN", "86");
        nationIdTable.put("CI", "225");
        nationIdTable.put("CM", "237");
        nationIdTable.put("CD", "243");
        nationIdTable.put("CG", "242");
        nationIdTable.put("CK", "682");
        nationIdTable.put("CO", "57");
        nationIdTable.put("KM", "269");
        nationIdTable.put("CV", "238");
        nationIdTable.put("CR", "506");
        nationIdTable.put("CU", "53");
        nationIdTable.put("CW", "5999");
        nationIdTable.put("CX", "61891");
        nationIdTable.put("KY", "1345");
        nationIdTable.put("CY", "357");
        nationIdTable.put("CZ", "420");
        nationIdTable.put("DE", "49");
        nationIdTable.put("DG", "246");
        nationIdTable.put("DJ", "253");
        nationIdTable.put("DM", "1767");
        nationIdTable.put("DK", "45");
        nationIdTable.put("DO", "1809");
        nationIdTable.put("DZ", "213");
        nationIdTable.put("EC", "593");
        nationIdTable.put("EG", "20");
        nationIdTable.put("ER", "291");
        nationIdTable.put("EH", "212");
        nationIdTable.put("ES", "34");
        nationIdTable.put("EE", "372");
        nationIdTable.put("ET", "251");
        nationIdTable.put("FI", "358");
        nationIdTable.put("FJ", "679");
        nationIdTable.put("FK", "500"); // 포클랜드 제도
        nationIdTable.put("FR", "33");
        nationIdTable.put("FO", "298"); // 페로제도
        nationIdTable.put("FM", "691"); // 미크로네시아
        nationIdTable.put("GA", "241");
        nationIdTable.put("GB", "44");
        nationIdTable.put("GE", "995");
        nationIdTable.put("GG", "44");
        nationIdTable.put("GH", "233");
        nationIdTable.put("GI", "350"); // 지브롤터
        nationIdTable.put("GN", "224");
        nationIdTable.put("GP", "590");
        nationIdTable.put("GM", "220");
        nationIdTable.put("GW", "245");
        nationIdTable.put("GQ", "240");
        nationIdTable.put("GR", "30");
        nationIdTable.put("GD", "1473");
        nationIdTable.put("GL", "299");
        nationIdTable.put("GT", "502");
        nationIdTable.put("GF", "594");
        nationIdTable.put("GU", "1671");
        nationIdTable.put("GY", "592"); // 가이아나
        nationIdTable.put("HK", "852");
        nationIdTable.put("HN", "504"); // 온두라스
        nationIdTable.put("HR", "385"); // 크로아티아
        nationIdTable.put("HT", "509");
        nationIdTable.put("HU", "36"); // 헝가리
        nationIdTable.put("ID", "62");
        nationIdTable.put("IM", "44");
        nationIdTable.put("IN", "91");
        nationIdTable.put("IO", "246"); // 영국령 인도양 식민지
        nationIdTable.put("IE", "353");
        nationIdTable.put("IR", "98");
        nationIdTable.put("IQ", "964");
        nationIdTable.put("IS", "354");
        nationIdTable.put("IL", "972");
        nationIdTable.put("IT", "39");
        nationIdTable.put("JM", "1876"); // 자메이카
        nationIdTable.put("JE", "44");
        nationIdTable.put("JO", "962");
        nationIdTable.put("JP", "81");
        nationIdTable.put("KZ", "7");
        nationIdTable.put("KE", "254");
        nationIdTable.put("KG", "996"); // 키르기즈
        nationIdTable.put("KH", "855");
        nationIdTable.put("KI", "686");
        nationIdTable.put("KN", "1869");
        nationIdTable.put("KR", "82"); // 대한민국
        nationIdTable.put("KW", "965"); // 쿠웨이트
        nationIdTable.put("LA", "856");
        nationIdTable.put("LB", "961");
        nationIdTable.put("LR", "231");
        nationIdTable.put("LY", "218");
        nationIdTable.put("LC", "1758");
        nationIdTable.put("LI", "423");
        nationIdTable.put("LK", "94"); // 스리랑카
        nationIdTable.put("LS", "266"); // 레소토
        nationIdTable.put("LT", "370");
        nationIdTable.put("LU", "352");
        nationIdTable.put("LV", "371");
        nationIdTable.put("MO", "853");
        nationIdTable.put("MF", "590");
        nationIdTable.put("MA", "212");
        nationIdTable.put("MC", "377");
        nationIdTable.put("MD", "373"); // 몰도바
        nationIdTable.put("MG", "261");
        nationIdTable.put("MV", "960");
        nationIdTable.put("MX", "52"); // 멕시코
        nationIdTable.put("MH", "692"); // 마샬제도
        nationIdTable.put("MK", "389"); // 마케도니아
        nationIdTable.put("ML", "223"); // 말리
        nationIdTable.put("MT", "356"); // 몰타
        nationIdTable.put("MM", "95"); // 미얀마
        nationIdTable.put("ME", "382"); // 몬테네그로
        nationIdTable.put("MN", "976"); // 몽골
        nationIdTable.put("MP", "1670"); // 북마리아나 군도
        nationIdTable.put("MZ", "258"); // 모잠비크
        nationIdTable.put("MR", "222");
        nationIdTable.put("MS", "1664"); // 몬트세랏
        nationIdTable.put("MQ", "596");
        nationIdTable.put("MU", "230");
        nationIdTable.put("MW", "265");
        nationIdTable.put("MY", "60"); // 말레이시아
        nationIdTable.put("YT", "262");
        nationIdTable.put("NA", "264");
        nationIdTable.put("NC", "687"); // 뉴 칼레도니아
        nationIdTable.put("NE", "227");
        nationIdTable.put("NF", "672"); // Norfolk Island
        nationIdTable.put("NG", "234");
        nationIdTable.put("NI", "505"); // 니카라과
        nationIdTable.put("NU", "683"); // 니우에
        nationIdTable.put("NL", "31");
        nationIdTable.put("NO", "47");
        nationIdTable.put("NP", "977"); // 네팔
        nationIdTable.put("NR", "674");
        nationIdTable.put("NZ", "64");
        nationIdTable.put("OM", "968"); // 오만
        nationIdTable.put("PK", "92");
        nationIdTable.put("PA", "507");
        nationIdTable.put("PE", "51");
        nationIdTable.put("PH", "63");
        nationIdTable.put("PW", "680");
        nationIdTable.put("PG", "675");
        nationIdTable.put("PL", "48");
        nationIdTable.put("PR", "1787");
        nationIdTable.put("KP", "850"); // 조선민주주의인민공화국
        nationIdTable.put("PT", "351");
        nationIdTable.put("PY", "595");
        nationIdTable.put("PS", "970");
        nationIdTable.put("PF", "689"); // French Polynesia
        nationIdTable.put("QA", "974");
        nationIdTable.put("RE", "262");
        nationIdTable.put("RO", "40"); // 루마니아
        nationIdTable.put("RU", "7");
        nationIdTable.put("RW", "250");
        nationIdTable.put("SA", "966");
        nationIdTable.put("SD", "249");
        nationIdTable.put("SN", "221"); // 세네갈
        nationIdTable.put("SG", "65"); // 싱가포르
        nationIdTable.put("SH", "290"); // 세인트 헬레나
        nationIdTable.put("SB", "677"); // 솔로몬제도
        nationIdTable.put("SL", "232"); // 시에라레온
        nationIdTable.put("SV", "503");
        nationIdTable.put("SM", "378"); // 산마리노
        nationIdTable.put("SO", "252"); // 소말리아
        nationIdTable.put("PM", "508");
        nationIdTable.put("RS", "381");
        nationIdTable.put("SS", "211");
        nationIdTable.put("ST", "239");
        nationIdTable.put("SR", "597");
        nationIdTable.put("SK", "421");
        nationIdTable.put("SI", "386");
        nationIdTable.put("SE", "46");
        nationIdTable.put("SZ", "268");
        nationIdTable.put("SX", "1721");
        nationIdTable.put("SC", "248");
        nationIdTable.put("SY", "963");
        nationIdTable.put("TA", "290"); // Tristan da Cunha
        nationIdTable.put("TC", "1649"); // Turks and Caicos Islands
        nationIdTable.put("TD", "235"); // 차드공화국
        nationIdTable.put("TG", "228");
        nationIdTable.put("TH", "66"); // 태국
        nationIdTable.put("TJ", "992");
        nationIdTable.put("TK", "690"); // Tokelau
        nationIdTable.put("TM", "993");
        nationIdTable.put("TL", "670"); // 동 티모르
        nationIdTable.put("TO", "676"); // 통가
        nationIdTable.put("TT", "1868"); // Trinidad and Tobago
        nationIdTable.put("TN", "216"); // 튀니지
        nationIdTable.put("TR", "90");
        nationIdTable.put("TV", "688"); // 투발루
        nationIdTable.put("TW", "886");
        nationIdTable.put("TZ", "255");
        nationIdTable.put("UG", "256"); // 우간다
        nationIdTable.put("UA", "380");
        nationIdTable.put("UY", "598");
        nationIdTable.put("US", "1");
        nationIdTable.put("UZ", "998");
        nationIdTable.put("VA", "379"); // 바티칸 시국
        nationIdTable.put("VC", "1784");
        nationIdTable.put("VE", "58");
        nationIdTable.put("VG", "1284");
        nationIdTable.put("VI", "1340");
        nationIdTable.put("VN", "84");
        nationIdTable.put("VU", "678"); // 바누아투
        nationIdTable.put("WF", "681");
        nationIdTable.put("WS", "685");
        nationIdTable.put("YE", "967"); // 예멘
        nationIdTable.put("ZA", "27");
        nationIdTable.put("ZM", "260");
        nationIdTable.put("ZW", "263");
    }
}
