/*
 * Keeps local service data and calling pins in step with the server on background threads.
 * startGlobalDataUpdate runs a chain of HTTP requests. A 3300 request stores the server's version
 * numbers in the GLOBAL preferences, then 3310 and 3320 requests fetch only the tables whose
 * stored client version is lower, commit them through GlobalSQLiteExecute and record the new
 * version. startPinUpdate reports the pins held in the database, asks the server for fresh ones
 * with a 1065 request and reports again. Each start method sets a busy flag under a lock, and its
 * worker clears the flag when done and then calls the listener.
 */
package com.net.two.nine.three.tel.telink.utils.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.info.global.RateVersion;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountry;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.GlobalMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse3300;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse3310UT0006;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse3310UT0007;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse3320;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.GlobalParse1065;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GlobalUpdate {
    /**
     * Both lock fields get the same instance, because writeLock() returns one object per
     * ReentrantReadWriteLock, so the global and pin flags are guarded by a single lock.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private Lock globalWriteLock = readWriteLock.writeLock();
    private Lock pinWriteLock = readWriteLock.writeLock();
    private boolean isSync = false;
    private boolean isPinSync = false;
    private Context ctx = null;
    private GlobalSQLiteExecute globalSql = null;
    private GlobalUpdateListener globalUpdateListener = null;
    private PinUpdateListener pinUpdateListener = null;

    /**
     * Called once per global run on the worker thread, after isSync is cleared, whether the run
     * succeeded or threw.
     */
    public interface GlobalUpdateListener {
        void onUpdateFinish();
    }

    /**
     * Called on the pin worker thread up to twice per run: first with the database pins, then with
     * the server's list or the database list again. Either argument is null when no matching pin
     * is found.
     */
    public interface PinUpdateListener {
        void onPinUpdateFinish(PinInfo advance, PinInfo flat);
    }

    /**
     * The context serves both workers for preferences, telephony and language lookup.
     */
    public GlobalUpdate(Context ctx, GlobalSQLiteExecute sql) {
        this.ctx = ctx;
        this.globalSql = sql;
    }

    public void setGlobalUpdateListener(GlobalUpdateListener globalUpdateListener) {
        this.globalUpdateListener = globalUpdateListener;
    }

    public void setPinUpdateListener(PinUpdateListener pinUpdateListener) {
        this.pinUpdateListener = pinUpdateListener;
    }

    /**
     * The flag is checked and set under the lock, so two concurrent calls cannot both start a
     * worker. A call made while a run is active returns without effect. The thread runs at
     * priority 3, below the default of 5.
     */
    public void startGlobalDataUpdate() {
        globalWriteLock.lock();
        try {
            if (isSync)
                return;
            isSync = true;
            Thread t = new Thread(syncThread);
            t.setPriority(3);
            t.start();
        } finally {
            globalWriteLock.unlock();
        }
    }

    /**
     * Same guard as startGlobalDataUpdate but on isPinSync. Because the lock is shared, a pin
     * start waits while a global start holds it, though the two workers can run side by side.
     */
    public void startPinUpdate() {
        pinWriteLock.lock();
        try {
            if (isPinSync)
                return;
            isPinSync = true;
            Thread t = new Thread(refreshPinThread);
            t.setPriority(3);
            t.start();
        } finally {
            pinWriteLock.unlock();
        }
    }

    public boolean getIsSync() {
        return isSync;
    }

    public boolean getPinSync() {
        return isPinSync;
    }

    /**
     * Steps run in a fixed order: fetch versions, service country table, call mode table, currency
     * choice, rate tables. Any exception stops the remaining steps and falls through to the
     * finally block.
     */
    private Runnable syncThread = new Runnable() {
        @Override
        public void run() {
            try {
                SharedPreferences spf = ctx.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                // Null or empty country codes become empty strings, so the packet builders and the
                // currency match below get a non-null value.
                String locCtr = DeviceInfoUtil.getLocCtr(ctx, manager);
                String subCtr = DeviceInfoUtil.getSubCtr(ctx, manager);
                locCtr = TextUtils.isEmpty(locCtr) ? "" : locCtr;
                subCtr = TextUtils.isEmpty(subCtr) ? "" : subCtr;

                long start = System.currentTimeMillis();
                Log.d("TTTTTTTTTTUpdateTimeCheck", "start : " + String.valueOf(start));

                OVPacketResult result = null;

                /**
                 * 3300 파트
                 */
                String dataString = GlobalMakePacket.make3300Aria(DeviceInfoUtil.getLanguage(ctx), subCtr, locCtr,
                        "AT0001", "MKT0001");

                String url = "http://update1.example:59312/update";
                String method = "POST";
                // Sends the language, the two country codes and fixed codes, and asks for the
                // server's current version of each table.
                result = HttpUtil.sendHttp(url, "3300", "3300", dataString, method, null);

                // A response counts only if it has a body and its packet number echoes the
                // request. Otherwise the server versions stored by an earlier run are kept.
                if (result != null && result.bodyData != null && result.packetNum != null && result.packetNum.equals("3300")) {
                    GlobalParse3300 parse3300 = new GlobalParse3300();
                    ARIACipher aria = new ARIACipher(DefineClientInfo.ARIA_KEY);
                    // Only the 3300 body is ARIA-decrypted before parsing; the 3310 and 3320
                    // bodies below are parsed as received.
                    result.bodyData = aria.decryptString(result.bodyData.trim());
                    Log.i("OV_TALK", "3300 :: " + result.bodyData);
                    parse3300.parse(result.bodyData);

                    if (parse3300.retCode == 1L) {
                        SharedPreferences.Editor spfseditor = spf.edit();
                        spfseditor.putLong("SER_SNI_VER", parse3300.sniVer);
                        spfseditor.putLong("SER_SPI_VER", parse3300.spiVer);
                        spfseditor.putLong("SER_EI_VER", parse3300.eiVer);
                        String verString = "";
                        // Rate versions are flattened into one string of
                        // subCtr,locCtr,payId,updateVer entries, each ended by a semicolon. For
                        // example, two entries give "A,B,P1,5;C,D,P2,3;", which the 3320 step
                        // splits back apart.
                        for (int i = 0; i < parse3300.rateList.size(); i++) {
                            RateVersion rateVersion = parse3300.rateList.get(i);
                            String ver = String.format("%s,%s,%s,%d", rateVersion.subCtr, rateVersion.locCtr, rateVersion.payId, rateVersion.updateVer);
                            verString = String.format("%s%s;", verString, ver);
                        }
                        spfseditor.putString("SER_RI_VER", verString);
                        spfseditor.commit();
                    }
                }

				/* --------------------------------------------------------------------------------------------------------------
                 *  3310 파트.
				 */
                long clientSniVer = spf.getLong("SNI_VER", 20L);
                // Defaults make the client version 20 and the server version 1. Until a 3300
                // response stores a higher server version, the comparison fails and no 3310
                // request is sent.
                long serverSniVer = spf.getLong("SER_SNI_VER", 1L);
                if (clientSniVer < serverSniVer) {
                    dataString = GlobalMakePacket.make3310(DeviceInfoUtil.getLanguage(ctx), subCtr, locCtr,
                            "AT0001", "UT0006", String.valueOf(clientSniVer));
                    url = "http://update1.example:59312/update";
                    method = "POST";
                    result = HttpUtil.sendHttp(url, "3310", "3310", dataString, method, null);
                    if (result != null && result.bodyData != null && result.packetNum != null && result.packetNum.equals("3310")) {
                        GlobalParse3310UT0006 parse3310UT0006 = new GlobalParse3310UT0006();
                        Log.i("OV_TALK", "3310UT0006 :: " + result.bodyData);
                        parse3310UT0006.parse(result.bodyData);
                        // An empty service country list leaves SNI_VER unchanged, so the same
                        // request repeats on the next run.
                        if (parse3310UT0006.retCode == 1L && parse3310UT0006.list.size() > 0) {
                            boolean r = globalSql.commitServiceCountry(parse3310UT0006.list);
                            if (r) {
                                // The client version advances only after the database commit
                                // reports success, so a failed commit is retried on the next run.
                                // A non-numeric updateVer throws and ends the run.
                                spf.edit().putLong("SNI_VER", Long.parseLong(parse3310UT0006.updateVer)).commit();
                            }
                        }
                    }
                }

				/* --------------------------------------------------------------------------------------------------------------
                 *  3310 파트.
				 */
                long clientSpiVer = spf.getLong("SPI_VER", 21L);
                // Same scheme for the call mode table, using defaults of 21 and 1 and the UT0007
                // code.
                long serverSpiVer = spf.getLong("SER_SPI_VER", 1L);
                if (clientSpiVer < serverSpiVer) {
                    dataString = GlobalMakePacket.make3310(DeviceInfoUtil.getLanguage(ctx), subCtr, locCtr,
                            "AT0001", "UT0007", String.valueOf(clientSpiVer));
                    url = "http://update1.example:59312/update";
                    method = "POST";
                    result = HttpUtil.sendHttp(url, "3310", "3310", dataString, method, null);
                    if (result != null && result.bodyData != null && result.packetNum != null && result.packetNum.equals("3310")) {
                        GlobalParse3310UT0007 parse3310UT0007 = new GlobalParse3310UT0007();
                        Log.i("OV_TALK", "3310UT0007 :: " + result.bodyData);
                        parse3310UT0007.parse(result.bodyData);
                        // Unlike the UT0006 step, an empty list is still committed and can advance
                        // SPI_VER.
                        if (parse3310UT0007.retCode == 1L) {
                            boolean r = globalSql.commitServiceCountryCallMode(parse3310UT0007.list);
                            if (r) {
                                spf.edit().putLong("SPI_VER", Long.parseLong(parse3310UT0007.updateVer)).commit();
                            }
                        }
                    }
                }

				/* --------------------------------------------------------------------------------------------------------------
                 * 현재 통화 화폐코드를 국가코드로부터 가져오는 부분.
				 */
                String currentiddd = spf.getString("CURRENT_EXCHANGE_ID", "");
                // A currency is chosen only while none is stored, so once saved it is not
                // recomputed here even if subCtr later differs.
                if (currentiddd.equals("")) {
                    List<ServiceCountry> sCountry = globalSql.getServiceCountry();
                    String changeId = "USD";
                    // The loop does not stop at a match, so the last service country whose
                    // serviceNationId equals subCtr wins. If nothing matches, USD is stored.
                    for (int i = 0; i < sCountry.size(); i++) {
                        if (sCountry.get(i).serviceNationId.equals(subCtr)) {
                            changeId = sCountry.get(i).accountId;
                        }
                    }

                    spf.edit().putString("CURRENT_EXCHANGE_ID", changeId).commit();
                }

				/* --------------------------------------------------------------------------------------------------------------
                 *  3320 파트.
				 */
                String sRiVersion = spf.getString("SER_RI_VER", "");
                // An empty SER_RI_VER splits into one empty element, which the length check skips,
                // so no rate requests are made.
                String[] sRiversions = sRiVersion.split(";");
                for (int i = 0; i < sRiversions.length; i++) {
                    String[] rate = sRiversions[i].split(",");  // subCtr / LocCtr / PayId / UpdateVer
                    if (rate.length >= 3) {
                        // The prefix already ends in an underscore, so entry A,B,P1,5 maps to key
                        // RI_VER__A_B_P1. A client with no stored version reads 0, so any server
                        // version above 0 triggers a request.
                        String rateClientKey = String.format("%s_%s_%s_%s", "RI_VER_", rate[0], rate[1], rate[2]);
                        long cliRiVersion = spf.getLong(rateClientKey, 0L);
                        long serRiVersion = Long.parseLong(rate[3]);
                        if (cliRiVersion < serRiVersion) {
                            // The payId selects the table, and the device's own country codes fill
                            // the packet's country fields. rate[0] and rate[1] are used only in
                            // the preference key and the commit.
                            dataString = GlobalMakePacket.make3320(DeviceInfoUtil.getLanguage(ctx), subCtr, locCtr, "AT0001", rate[2], String.valueOf(cliRiVersion));
                            url = "http://update1.example:59312/update";
                            method = "POST";
                            result = HttpUtil.sendHttp(url, "3320", "3320", dataString, method, null);

                            if (result != null && result.bodyData != null && result.packetNum != null && result.packetNum.equals("3320")) {
                                GlobalParse3320 parse3320 = new GlobalParse3320();
                                Log.i("OV_TALK", "3320 :: " + result.bodyData);
                                parse3320.parse(result.bodyData);

                                if (parse3320.retCode == 1L) {
                                    // Arguments go to the commit in the order payId, subCtr,
                                    // locCtr, which differs from their order in the stored entry.
                                    boolean r = globalSql.commitRateInfo(rate[2], rate[0], rate[1], parse3320.list);
                                    if (r) {
                                        spf.edit().putLong(rateClientKey, Long.parseLong(parse3320.updateVer)).commit();
                                    }
                                }
                            }
                        }
                    }
                }


                // The end time is logged with the duration since start, so the run time appears in
                // debug logs.
                long end = System.currentTimeMillis();

                Log.d("TTTTTTTTTTUpdateTimeCheck", "end : " + String.valueOf(end));
                Log.d("TTTTTTTTTTUpdateTimeCheck", "duration : " + String.valueOf(end - start));
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                // The flag is cleared under the shared lock before the listener fires, so a
                // listener can start another update at once.
                globalWriteLock.lock();
                try {
                    isSync = false;
                } finally {
                    globalWriteLock.unlock();
                }

                if (globalUpdateListener != null)
                    globalUpdateListener.onUpdateFinish();
            }
        }
    };

    /**
     * Stored pins are reported before any network step, so the caller gets them right away. They
     * are then refreshed from the server when a user id is saved.
     */
    private Runnable refreshPinThread = new Runnable() {
        @Override
        public void run() {

            List<PinInfo> pinInfoList = null;
            PinInfo advance = null;
            PinInfo flat = null;
            if (pinInfoList == null)
                pinInfoList = globalSql.getPinInfo();
            // ADVANCE is matched exactly, while any payId containing FLAT counts as flat. When
            // several pins match, the last one in the list is kept.
            for (int i = 0; i < pinInfoList.size(); i++)
            {
                PinInfo temp = pinInfoList.get(i);
                if (temp.payId.equals("ADVANCE"))
                    advance = temp;
                if (temp.payId.indexOf("FLAT") > -1)
                    flat = temp;
            }

            // Report the locally stored pins before asking the server for fresh ones
            if (pinUpdateListener != null)
                pinUpdateListener.onPinUpdateFinish(advance, flat);

            try {
                SharedPreferences spf = ctx.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String telinkPhone = spf.getString("USER_ID_TELINK2", "");

                // With no saved user id the server step is skipped, and the final report repeats
                // the database pins.
                if (TextUtils.isEmpty(telinkPhone) == false) {
                    String session = spf.getString("SESSION_ID", "");
                    String dataString = TalkNewMakePacket.make1065(session, DeviceInfoUtil.getLanguage(ctx));
                    // The 1065 request is sent through RSAUtil with the stored session id, to a
                    // different host from the global updates.
                    OVPacketResult result = RSAUtil.sendRSAEncryptData(spf, dataString, session, "http://api1.example:9080/message", "1065", "1065", "POST");
                    if (result != null && result.bodyData != null && result.packetNum != null && result.packetNum.equals("1065")) {
                        GlobalParse1065 parse1065 = new GlobalParse1065();
                        parse1065.parse(result.bodyData);
                        if (parse1065.retCode == 1) {
                            // The server's list replaces the local one, so the finally block scans
                            // and reports it.
                            pinInfoList = parse1065.list;
                            globalSql.commitPinInfo(pinInfoList);  // pin 정보 업데이트

                            SharedPreferences.Editor editor = spf.edit();  // 무료통화 국가정보 수정.
                            editor.putString("USER_COUNTRY_CD_050", parse1065.phoneInfo.userCountryCd);  // 국가코드
                            editor.putString("USER_PHONE_050", parse1065.phoneInfo.userPhone);  // 국제전화번호
                            editor.putString("USER_START_DTM_050", parse1065.phoneInfo.startDtm);  // 서비스 시작일시
                            editor.putString("USER_END_DTM_050", parse1065.phoneInfo.endDtm);  // 서비스 종료일시
                            editor.putString("USER_UNIQUE_COUNTRY_CD_050", parse1065.phoneInfo.userUniqueCountryCd);  // 국가의 발번기본조건 코드
                            editor.commit();
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                pinWriteLock.lock();
                // advance and flat are not reset before this second scan. A pin type missing from
                // the new list is therefore still reported with its value from the first scan.
                if (pinInfoList == null)
                    pinInfoList = globalSql.getPinInfo();
                for (int i = 0; i < pinInfoList.size(); i++)
                {
                    PinInfo temp = pinInfoList.get(i);
                    if (temp.payId.equals("ADVANCE"))
                        advance = temp;
                    if (temp.payId.indexOf("FLAT") > -1)
                        flat = temp;
                }

                try {
                    // isPinSync is cleared before the second report, so a listener can start a new
                    // pin update.
                    isPinSync = false;
                } finally {
                    pinWriteLock.unlock();
                }

                if (pinUpdateListener != null)
                    pinUpdateListener.onPinUpdateFinish(advance, flat);
            }
        }
    };
}
