/*
 * Keeps the app's contact relations in step with the device address book and with a server.
 * startSyncContact starts syncThread on a new thread unless a run is active and less than six
 * hours old; otherwise it only saves the request's flags for a follow-up run. The worker scans
 * phone contacts, normalizes numbers by country and commits new or changed rows. It then uploads
 * pending contacts in batches, sends an RSA-wrapped, ARIA-encrypted 1201 request over a socket and
 * stores each friend and group page through parseSynchPacket. syncEnd clears the running flag
 * under writeLock, then either starts a queued run or schedules one two days later.
 */
package com.net.two.nine.three.tel.telink.utils.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.renewal.ContactInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1201;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.OVSocket;
import com.calvivia.android.util.socket.packet.OVAsyncHttpPacketProcess;
import com.calvivia.android.util.socket.packet.OVHttpResponse;
import com.calvivia.android.util.socket.packet.OVPacketResult;
import com.calvivia.android.util.socket.util.HttpInfo;
import com.calvivia.android.util.socket.util.HttpInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ContactSync {
    /**
     * 리스너 Interface Class.
     */
    public interface OnContactSyncListener {
        /**
         * Called on the thread that calls startSyncContact, while writeLock is held, each time a
         * new worker thread is about to start.
         */
        public void onSyncStart();

        /**
         * Called from syncEnd before count is reset. The count is the contact rows committed one
         * at a time plus the friends and groups received in 1201 pages; a first-sync bulk insert
         * adds nothing to it.
         */
        void onSyncFinish(int cnt);

        /**
         * Called instead of onSyncStart when a start request arrives while a recent run is still
         * active.
         */
        void onSyncProcessing();

        /**
         * Called on the worker thread with each parsed friend list, before that list is written to
         * the database.
         */
        void onSyncContact(List<FRelationInfo> frList);
    }

    /**
     * Number of pending contacts per 1200 upload; 45 pending contacts go out as batches of 20, 20
     * and 5.
     */
    private final int UPLOAD_FRIEND_SIZE = 20;                                            //한번에 1200패킷으로 서버에 보내는 친구수

    /**
     * 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int before widening to long.
     */
    private final long AUTO_SYNC_TIME = 1000 * 60 * 60 * 24 * 2;        //2(day)

    private OVAsyncHttpPacketProcess async = null;
    private OnContactSyncListener onSyncListener = null;

    /**
     * Only its emptiness matters. The content observer adds an entry before calling
     * startSyncContact, and a started run clears the list, so an entry survives only when the
     * change arrived during an active run; syncEnd then starts another run.
     */
    private List<Integer> readyQueue = new ArrayList<Integer>();

    /**
     * writeLock guards the start decision in startSyncContact, the reset in syncEnd and the
     * observer's queue append, so two callers cannot both see isSync false and start two workers.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private Lock writeLock = readWriteLock.writeLock();
    /**
     * True from the moment startSyncContact launches a worker until that worker reaches syncEnd.
     */
    private boolean isSync = false;
    /**
     * Incremented by the worker and by parseSynchPacket without the lock, then reported and reset
     * to 0 in syncEnd.
     */
    private int count = 0;
    private Context ctx = null;
    private PlayOTOSQLiteExecute playotoSql = null;
    /**
     * 24-character key created once per instance and reused by every 1201 socket exchange;
     * responses are decrypted with the same key.
     */
    private String ariaKey = null;
    /**
     * Reloaded from preferences at the start of each run and again before the socket request, then
     * handed to TalkNewParse1201.
     */
    private String myAuthId = null;
    private CountryUtil countryUtil = null;
    private RelationMap relationMap = null;
    /**
     * Set when a run is launched and again when the worker starts; compared against the six-hour
     * limit in startSyncContact.
     */
    private long syncStartTime = 0;
    /**
     * When true, the worker rescans the address book even after the first sync has completed.
     */
    boolean isPhoneSync = true;
    boolean isNoSleep = false;

    /**
     * Flags remembered from the latest start request that arrived mid-run; syncEnd passes them on
     * when readyQueue is non-empty, so the last such request wins.
     */
    boolean isNextPhoneSync = true;
    boolean isNextNoSleep = false;

    //ss_ob 연락처 확인 루틴

    private Runnable syncThread = new Runnable() {
        // Runs the full sync on a background thread: an address-book scan, then contact upload,
        // then the socket exchange. The finally block runs syncEnd on every exit, including the
        // early return on code -502.
        public void run() {
            SharedPreferences spf = ctx.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            // Defaults to true and is set to false only after a 1201 page that carries an
            // updateTime, so until then every run scans the address book and bulk-inserts new
            // contacts.
            boolean isfirstSync = spf.getBoolean("IS_FIRST_SYNC", true);
            OVSocket socket = null;

            // Restamped here so the six-hour staleness check counts from the moment the worker
            // actually starts.
            syncStartTime = System.currentTimeMillis();

            try {
                //Contact Sync
                String nation = spf.getString("CONTACT_COUNTRY", "");

                // Empty when no user id is stored; it is reloaded before the socket step as well.
                myAuthId = spf.getString("USER_ID_TELINK2", "");

                // Country resolution order: the stored CONTACT_COUNTRY, then the device value from
                // DeviceInfoUtil, then a mapping through countryISOTable, and finally the "JPN"
                // fallback.
                if (TextUtils.isEmpty(nation)) {
                    nation = DeviceInfoUtil.getSubCtr(ctx);
                }

                // A code found in countryISOTable is replaced by that item's strUniqueId; a code
                // not found is kept unchanged.
                if (countryUtil.countryISOTable.containsKey(nation) == true) {
                    CountryItem input = countryUtil.countryISOTable.get(nation);
                    nation = input.strUniqueId;
                }

                // Reached only when both the stored preference and the device lookup gave an empty
                // string.
                if (TextUtils.isEmpty(nation)){
                    nation = "JPN";
                }

                // The registered number gets the same stripping, country analysis and leading-zero
                // trim as contacts do, so that it can be matched against syncPhoneNumber and left
                // out.
                String myNumber = spf.getString("REG_PHONE_NUM", "");

                myNumber = StringUtil.getNumberAndPlusOtherTrim(myNumber);

                myNumber = StringUtil.zeroLeftTrim(countryUtil.analysisPhoneNumber(nation, myNumber));

                // The address book is read only on the first sync or when the caller asked for a
                // phone sync; an automatic two-day run skips straight to the upload and socket
                // steps once the first sync is done.
                if (isfirstSync || isPhoneSync) {
                    //ss_ob 첫번째 실행 혹은 전화번호 싱크를 해야 할경우 연락처 데이터 여기로 읽으십시요.
                    Cursor cur = ContactQuery.queryContactAllCursor(ctx, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                    // Collects contacts that have no stored row yet, keyed the same way as
                    // contactMap.
                    Map<String, ContactInfo> inputMap = new HashMap<String, ContactInfo>();

                    // Stored contacts keyed as nation@number@contactId; matching entries are
                    // updated in place and later committed if flagged.
                    final Map<String, ContactInfo> contactMap = playotoSql.getExecuteFRelation().getContactListCompareMap();

                    // A null cursor skips the whole local phase, including the commits below it.
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            int contactId = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            // Raw "version" column of the contact row, stored so changes can be
                            // tracked.
                            int contactVersion = cur.getInt(cur.getColumnIndex("version"));
                            String displayName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String phoneNum = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int photoId = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                            phoneNum = StringUtil.getNumberAndPlusOtherTrim(phoneNum);

                            // If the country analysis changes the number, the result is taken to
                            // carry a country code, which is then looked up below.
                            String tempPhoneNumber = countryUtil.analysisPhoneNumber(nation, phoneNum);

                            String nationUniqueId = nation;

                            if (!phoneNum.equals(tempPhoneNumber)) {
                                CountryItem tmpCountry = countryUtil.getCountryFromCountryCode(tempPhoneNumber);

                                if (tmpCountry != null) {
                                    // Removes the matched country's code prefix and moves the row
                                    // to that country. For example, with a two-character
                                    // strCountryCode, the remaining text from index 2 becomes
                                    // phoneNum.
                                    phoneNum = tempPhoneNumber.substring(tmpCountry.strCountryCode.length(), tempPhoneNumber.length()).trim();
                                    nationUniqueId = tmpCountry.strUniqueId;
                                }
                            }

                            // This is the comparison and key form with leading zeros removed.
                            // phoneNum keeps its zeros and is stored as the contact's display
                            // number.
                            String syncPhoneNumber = StringUtil.zeroLeftTrim(phoneNum);

                            if (myNumber.equals(syncPhoneNumber)) continue;

                            // Accepts 4 to 19 digits, so a three-digit number like "119" and
                            // anything of 20 or more characters are never synced.
                            if (syncPhoneNumber.length() > 3 && syncPhoneNumber.length() < 20) {

                                // Built from country, number and contact id. A contact with two
                                // numbers yields two keys, while the same number listed twice
                                // under one contact collapses into one entry.
                                String key = String.format("%s@%s@%d", nationUniqueId, syncPhoneNumber, contactId);

                                // An existing row is marked for update when its name changed or
                                // getIsDBInAddress is not 1. It is then refreshed and set to
                                // in-address 1 whether or not it changed.
                                if (contactMap.containsKey(key) == true) {
                                    ContactInfo tmp = contactMap.get(key);
                                    tmp.setIsJoin(tmp.getIsJoin());

                                    if (!displayName.equals(tmp.getUserName())) {
                                        tmp.setUpdate(true);
                                    }

                                    if (tmp.getIsDBInAddress() != 1) {
                                        tmp.setUpdate(true);
                                    }

                                    tmp.setUserName(displayName);
                                    tmp.setContactId(contactId);
                                    tmp.setContactVersion(contactVersion);
                                    tmp.setContactPhoneNumber(phoneNum);
                                    tmp.setIsInAddress(1);
                                    tmp.setNationUniqueId(nationUniqueId);

                                    tmp.setPhotoId(photoId);
                                    tmp.setSyncPhoneNumber(syncPhoneNumber);

                                    contactMap.put(key, tmp);
                                    continue;
                                }

                                // No stored row for this key, so a new ContactInfo marked
                                // in-address 1 is queued for insertion.
                                ContactInfo info = new ContactInfo();
                                info.setUserName(displayName);
                                info.setContactId(contactId);
                                info.setContactVersion(contactVersion);
                                info.setContactPhoneNumber(phoneNum);
                                info.setIsInAddress(1);
                                info.setNationUniqueId(nationUniqueId);

                                info.setPhotoId(photoId);
                                info.setSyncPhoneNumber(syncPhoneNumber);

                                inputMap.put(key, info);
                            }
                        }

                        cur.close();

                        // Rows seen in this scan have in-address 1. Rows not seen keep the value
                        // loaded from the database. A row is committed only if that value is 2 or
                        // it was flagged for update.
                        for (String key : contactMap.keySet()) {
                            boolean isUpdate = contactMap.get(key).isUpdate();
                            int inAddress = contactMap.get(key).getIsInAddress();

                            if (inAddress != 2 && !isUpdate)
                                continue;

                            playotoSql.getExecuteFRelation().commitContactInfo(contactMap.get(key), true);
                            count++;
                        }

                        // The first sync inserts all new contacts in one bulk call without
                        // touching count. Later syncs commit each one and count it.
                        if (isfirstSync) {
                            playotoSql.getExecuteFRelation().commitContactInfoList(new ArrayList<ContactInfo>(inputMap.values()));
                        } else {
                            for (String key : inputMap.keySet()) {
                                playotoSql.getExecuteFRelation().commitContactInfo(inputMap.get(key), true);
                                count++;
                            }
                        }
                    }
                }

                // The network steps run only for a registered user with a non-empty session id.
                boolean isRegisted = spf.getBoolean("IS_REGIST_TELINK2", false);

                String sessionId = spf.getString("SESSION_ID", "");

                //ss_ob 등록을 했을때 연락처를 실시간으로 업데이트 하기 위한 소켓 연결 코드.
                if (isRegisted && !TextUtils.isEmpty(sessionId)) { //Socket 연결

                    //ss_ob 내 번호가 있을경우 업로드하지 않은 연락처를 보낸다.
                    if (!TextUtils.isEmpty(myNumber)) {
                        // Skipped when the own number is empty, because the upload depends on the
                        // normalized own number being known.
                        List<ContactInfo> tmpList = playotoSql.getExecuteFRelation().getNotUploadContactList();

                        int offset = 0;
                        do {
                            List<ContactInfo> subList = null;

                            if (tmpList != null && tmpList.size() > 0) {
                                // With 45 pending items the slices are [0,20), [20,40) and
                                // [40,45). The offset then reaches 60 and the loop condition ends
                                // it.
                                subList = tmpList.subList(offset, (offset + UPLOAD_FRIEND_SIZE > tmpList.size() ? tmpList.size() : offset + UPLOAD_FRIEND_SIZE));
                            }

                            offset += UPLOAD_FRIEND_SIZE;

                            // A null or empty list breaks here, before the while condition would
                            // call tmpList.size().
                            if (subList == null || subList.size() == 0) break;

                            String message = TalkNewMakePacket.make1200(sessionId, subList, countryUtil);

                            if (message != null) {
                                OVPacketResult result = RSAUtil.sendRSAEncryptData(spf, message, sessionId, "http://api1.service.example:9080/message", "1200", "1200", "POST");

                                if (result != null) {
                                    if (result.bodyData != null) {
                                        TalkNewParseBase parse = new TalkNewParseBase();

                                        // Rows are marked uploaded only for a parsable reply with
                                        // retCode 1. An unparsable reply stops all further
                                        // batches, while a null reply or another code moves on to
                                        // the next batch.
                                        if (parse.parse(result.bodyData)) {
                                            if (parse.retCode == 1) {
                                                playotoSql.getExecuteFRelation().commitContactInfoIsUpload(subList);
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        } while (offset < tmpList.size());
                    }

                    socket = new OVSocket();

                    // Uses the first configured server address and port, passing 5000 and 15000 as
                    // OVSocket's two timing arguments.
                    if (socket.connect(DefineSocketInfo.SERVER_ADDRESS[0], DefineSocketInfo.SERVER_PORT[0], 5000, 1000 * 15)) {
                        String message = TalkNewMakePacket.make1201(spf.getString("SESSION_ID", ""));

                        // The RSA modulus and exponent are stored as decimal strings. Any text
                        // from the first '.' onward is dropped, so "12345.0" becomes "12345" and
                        // BigInteger can parse it.
                        String modulus = spf.getString("RSA_MODULUS", null);
                        String exponet = spf.getString("RSA_EXPONENT", null);

                        myAuthId = spf.getString("USER_ID_TELINK2", "");

                        if (modulus != null && exponet != null) {
                            if (modulus.indexOf(".") > 0)
                                modulus = modulus.substring(0, modulus.indexOf("."));

                            // The instance's ARIA key is encrypted with the server's RSA public
                            // key and Base64-encoded. That prefix is followed by the
                            // ARIA-encrypted 1201 message, and the same cipher decrypts every
                            // reply.
                            PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponet));
                            byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);

                            String encBase64Data = Base64.encode(encdata);
                            ARIACipher cipher = new ARIACipher(ariaKey.getBytes());

                            String enSend = encBase64Data + cipher.encryptString(message);
                            // Wraps the payload in a POST /message HTTP request with packet number
                            // and sequence 1201.
                            byte[] httpSend =getHttpSendData("1201", 1201, sessionId, enSend.getBytes());

                            socket.writeToServer(httpSend, 0, httpSend.length);

                            // Replies come back on the same socket in an HTTP-like form. Header
                            // lines go to parseHeader while http.state is below 2, after which one
                            // body is read per reply.
                            OVHttpResponse http = new OVHttpResponse();
                            // Reused for every header line; a line of 1024 bytes or more ends the
                            // whole read loop.
                            byte[] lengthLine = new byte[1024];

                            //ss_ob 소켓 읽기 루틴. 읽기 오류나 타임아웃은 조용히 종료한다.
                            try {
                                InputStream pis = socket.getSocket().getInputStream();
                            ROOP:
                                while (true) {
                                    if (http.state < 2) {
                                        // 헤더 한 줄을 읽는다.
                                        int pos = 0;
                                        // Reads one byte at a time up to and including the
                                        // newline. A zero byte or end of stream (-1) also stops
                                        // the line.
                                        int b = pis.read();

                                        while (b > 0) {
                                            if (pos >= lengthLine.length)
                                                break ROOP;

                                            lengthLine[pos++] = (byte) b;

                                            if (b == 0x0a) {
                                                break;
                                            }

                                            b = pis.read();
                                        }

                                        // End of stream during a header ends the exchange; the
                                        // outer finally still disconnects and calls syncEnd.
                                        if (b == -1)
                                            break ROOP;

                                        if (lengthLine != null) {
                                            // Only the first pos bytes are decoded, so leftover
                                            // bytes from an earlier, longer line are ignored. trim
                                            // drops the CR/LF.
                                            http.parseHeader(new String(lengthLine, 0, pos).trim());
                                        }

                                        continue;
                                    }

                                    String contentLength = http.getHeaderData("Content-Length");
                                    String rCode = http.getHeaderData("r-code");

                                    // A -504 r-code header marks the session unsynced through
                                    // SessionUtil and stops without reading a body.
                                    if (rCode != null && rCode.equals("-504")) {
                                        SessionUtil.makeSessionUnSynch(ctx, playotoSql);
                                        break;
                                    }

                                    // The body must have a Content-Length header with a positive
                                    // value and be fully read; otherwise the exchange stops. A
                                    // non-numeric length throws here, and the inner catch ends it
                                    // silently.
                                    if (contentLength != null) {
                                        int offset = 0;
                                        int length = Integer.parseInt(contentLength);

                                        if (length <= 0)
                                            break;

                                        byte[] body = readBody(pis, length);

                                        if (body == null)
                                            break;

                                        http.bodyData = body;
                                    } else {
                                        break;
                                    }

                                    if (http.getBody() != null) {
                                        // Decrypts with the cipher built from the instance ariaKey
                                        // that was sent in the 1201 request.
                                        String packetBody = cipher.decryptString(http.getBody().trim());

                                        TalkNewParse1201 parse = new TalkNewParse1201(myAuthId, countryUtil);

                                        // A parse failure or code -503 falls through to the final
                                        // break. On -502 the method returns, which still runs the
                                        // outer finally.
                                        if (parse.parse(packetBody) && parse.retCode != -503) {
                                            if (parse.retCode == -502) return;

                                            // Codes 1 and 2 carry data. A page with updateTime is
                                            // the last one: it is stored, the first-sync flag and
                                            // LAST_SYNC_DATE are saved, a 1202 acknowledgement is
                                            // sent and the loop ends. A page without updateTime is
                                            // stored and the next reply is read.
                                            if (parse.retCode == 1 || parse.retCode == 2) {
                                                if (!TextUtils.isEmpty(parse.updateTime)) {
                                                    parseSynchPacket(parse);

                                                    long lUpdateTime = 0;
                                                    // An unparsable updateTime leaves LAST_SYNC_DATE at
                                                    // 0 but still clears IS_FIRST_SYNC.
                                                    try {
                                                        lUpdateTime = Long.parseLong(parse.updateTime);
                                                    } catch (Exception e) {
                                                    }

                                                    spf.edit().putBoolean("IS_FIRST_SYNC", false).commit();
                                                    spf.edit().putLong("LAST_SYNC_DATE", lUpdateTime).commit();

                                                    String send1202 = TalkNewMakePacket.make1202(sessionId, parse.updateTime);
                                                    RSAUtil.sendRSAEncryptData(spf, send1202, sessionId, "http://api1.service.example:9080/message", "1202", "1202", "POST");

                                                    break;
                                                } else {
                                                    parseSynchPacket(parse);
                                                }

                                            } else if (parse.retCode == -413 || parse.retCode == -504) {
                                                // Same session handling as the -504 r-code header,
                                                // here for codes -413 and -504 inside the body.
                                                SessionUtil.makeSessionUnSynch(ctx, playotoSql);
                                                break;
                                            } else {
                                                break;
                                            }
                                            // A fresh response object resets the header state so
                                            // the next reply on the socket is parsed from its
                                            // first line.
                                            http = new OVHttpResponse();
                                            continue;
                                        }
                                    }

                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                try {
                    // Runs on every exit path, including exceptions and the -502 return, so the
                    // socket is closed before syncEnd reports the finish.
                    if (socket != null && socket.isConnected()) {
                        socket.disconnect();
                    }
                } catch (Exception e) {
                }

                syncEnd();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * onChange runs on that thread. Building ContactSync on a thread without a Looper throws.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The queue entry is added before startSyncContact. If a run is active, the entry
            // stays, and syncEnd later starts a phone sync with the flags saved for the next run.
            writeLock.lock();
            try {
                readyQueue.add(0);
            } finally {
                writeLock.unlock();
            }

            startSyncContact(true, true);
        }
    };

    public void setOnSyncListener(OnContactSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    /**
     * @param ctx                Activity Context
     * @param playotoSql         PlayOTOSQLiteExecute
     * @param countryUtil        CountryUtil
     * @param relationMap        RelationMap
     */
    public ContactSync(Context ctx, PlayOTOSQLiteExecute playotoSql, CountryUtil countryUtil, RelationMap relationMap) {
        // ctx is used for preferences, the content resolver and session handling for as long as
        // this object lives.
        this.ctx = ctx;
        this.playotoSql = playotoSql;
        this.countryUtil = countryUtil;
        this.relationMap = relationMap;

        //ss_ob 기본 키 데이터를 만든다. 이 ariaKey를 서버에 보내서 서버와 통신시 사용한다.
        UUID uuid = UUID.randomUUID();
        // A random UUID has 32 hex digits without dashes; the first 24 give a 24-byte ASCII key
        // for ARIACipher.
        ariaKey = uuid.toString().replace("-", "").substring(0, 24);
    }

    //ss_ob 연락처 싱크 시작 함수.
    public void startSyncContact(boolean isPhoneSync, boolean isNoSleep) {
        // The lock makes the check of isSync and the launch of a worker one step, so concurrent
        // callers cannot both start a run.
        writeLock.lock();

        try {
            // A new run starts when none is active or the current one began at least 21,600,000 ms
            // (six hours) ago. In the second case the earlier thread keeps running.
            if (!isSync || syncStartTime + (1000 * 60 * 60 * 6) <= System.currentTimeMillis()) { //6시간 이상 싱크가 끝나지 않으면 새로 시작한다.
                if (onSyncListener != null) onSyncListener.onSyncStart();

                this.isPhoneSync = isPhoneSync;
                this.isNoSleep = isNoSleep;

                // Pending change entries are covered by the scan this run is about to do, so they
                // are dropped.
                readyQueue.clear();

                isSync = true;
                syncStartTime = System.currentTimeMillis();

                Thread t = new Thread(syncThread);
                // Priority 3 is below Thread.NORM_PRIORITY (5), so the sync yields to
                // normal-priority threads.
                t.setPriority(3);
                t.start();
            } else {
                if(onSyncListener!=null) onSyncListener.onSyncProcessing();

                // Not a queue: each mid-run request overwrites the saved flags. A follow-up run
                // happens only if readyQueue is non-empty at syncEnd.
                isNextPhoneSync = isPhoneSync;
                isNextNoSleep = isNoSleep;
            }
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Runs on the worker thread at the end of every run. It reports count before resetting it,
     * then either chains a queued run or arms the two-day timer.
     */
    private void syncEnd() {
        if (async != null) async.disconected();
        if (onSyncListener != null) onSyncListener.onSyncFinish(count);

        writeLock.lock();

        try {
            isSync = false;
            count = 0;
        } finally {
            writeLock.unlock();
        }

        // A non-empty queue means contacts changed during the run, so another run starts right
        // away with the saved flags.
        if (readyQueue.size() > 0) {
            startSyncContact(isNextPhoneSync, isNextNoSleep);
        }else{
            // Removing any pending timer before posting keeps only one automatic sync scheduled,
            // due AUTO_SYNC_TIME after the last run ended.
            handler.removeMessages(800004);

            handler.sendEmptyMessageDelayed(800004, AUTO_SYNC_TIME);
        }
    }

    //ss_ob 연락처 싱크용 타이머
    private Handler handler = new Handler(){
        // Created on the same thread as the observer's Handler, so the delayed auto-sync message
        // is handled on that thread's Looper.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 800004: //2일 후 자동 싱크
                    // Automatic runs skip the address-book scan unless the first sync has not
                    // completed yet.
                    startSyncContact(false, false);
                    break;
            }
        }
    };

    //ss_ob 싱크 결과를 저장하고, 없는 친구 정보는 1230 패킷으로 서버에 요청합니다.
    private void parseSynchPacket(TalkNewParse1201 parse) {
        // Handles one 1201 page. It notifies the listener, stores friends and groups, and for each
        // string returned by the group commit fetches one friend record with a 1230 request. Any
        // exception is swallowed, so earlier commits stay in place.
        try {
            SharedPreferences spf = ctx.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            if (onSyncListener != null) onSyncListener.onSyncContact(parse.frList);

            // Friends and groups are both added to the count later reported by onSyncFinish.
            count += parse.frList.size();
            //ss_ob 친구 데이터를 저장 합니다.
            playotoSql.getExecuteFRelation().commitFRelationInfoList(parse.frList);

            //ss_ob 그룹 데이터를 저장합니다.
            List<String> udnList = playotoSql.getExecuteGRelation().commitGRelationInfoList(parse.gRList);
            count += parse.gRList.size();

            // Each 1230 request uses the current stored session id; a failed or unparsable reply
            // skips only that entry.
            if (udnList != null) {
                for (int i = 0; i < udnList.size(); i++) {
                    String sessionId = spf.getString("SESSION_ID", "");

                    String message0 = TalkNewMakePacket.make1230(sessionId, udnList.get(i));
                    OVPacketResult result = RSAUtil.sendRSAEncryptData(spf, message0, sessionId, "http://api1.service.example:9080/message", "1230", "1230", "POST");

                    if (result != null) {
                        if (result.bodyData != null) {
                            TalkNewParse1210_1225_1230 parseNew = new TalkNewParse1210_1225_1230();

                            if (parseNew.parse(result.bodyData)) {
                                if (parseNew.fRelationInfo != null) {
                                    playotoSql.getExecuteFRelation().commitFRelationInfo(parseNew.fRelationInfo, true);
                                }
                            }
                        }
                    }
                }

                // Group relation maps are refreshed only when the group commit returned at least
                // one string.
                for (int i = 0; i < parse.gRList.size(); i++) {
                    if (udnList.size() > 0) {
                        playotoSql.getExecuteGRelation().updateRelationMap(parse.gRList.get(i).getGroupId());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //ss_ob 연락처 변경 옵저버 등록
    public void registContentObserver() {
        // notifyForDescendants is false, so only changes reported for the phone data URI itself
        // reach mObserver.
        ctx.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, mObserver);
    }

    //ss_ob 연락처 변경 옵저버 해제
    public void unRegistContentObserver() {
        ctx.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Unlike the socket path, each call builds a new random ARIA key. Null is returned when the
     * stored RSA modulus or exponent is missing or anything throws; otherwise the reply body is
     * replaced with its decrypted text.
     */
    public OVPacketResult sendRSAEncryptData(SharedPreferences spf, String sendData, String sessionId, String strUrl, String packetNumber, String packetSeq, String method) {
        OVPacketResult result = null;

        try {
            String modulus = spf.getString("RSA_MODULUS", null);
            String exponet = spf.getString("RSA_EXPONENT", null);

            if (modulus != null && exponet != null) {
                if (modulus.indexOf(".") > 0)
                    modulus = modulus.substring(0, modulus.indexOf("."));

                //ss_ob 키 받아서 서버에 리퀘스트 보내야 함.
                UUID uuid = UUID.randomUUID();
                String ariaKey = uuid.toString().replace("-", "").substring(0, 24);

                PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponet));
                byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);

                String encBase64Data = Base64.encode(encdata); //ss_ob 이인베이스64 데이터를 보냄.
                ARIACipher cipher = new ARIACipher(ariaKey.getBytes());

                //ss_ob 전송 데이터를 aria로 암호화하여 보낸다.
                result = HttpUtil.sendHttp(strUrl, packetNumber, packetSeq, encBase64Data + cipher.encryptString(sendData), method, sessionId);
                result.ariaKey = ariaKey;
                if (result != null) {
                    if (result.bodyData != null)
                        result.bodyData = cipher.decryptString(result.bodyData.trim());
                }
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Reads exactly length bytes in chunks of up to 8192. With full reads, 20000 bytes arrive as
     * 8192, 8192 and 3616. Returns null if the stream ends early.
     */
    private byte[] readBody(InputStream pis, int length) throws IOException {
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
        int remaining = length;

        while (remaining > 0) {
            int ret = pis.read(buf, 0, Math.min(buf.length, remaining));

            if (ret == -1)
                return null;

            out.write(buf, 0, ret);
            remaining -= ret;
        }

        return out.toByteArray();
    }

    /**
     * Recurses until length bytes have filled readData from offset. It returns the passed size
     * unchanged on success and -1 on a null stream or end of stream; for example, reads of 60 and
     * then 40 for length 100 return size.
     */
    public int readFromServer(InputStream pis, byte[] readData, int offset, int length, int size) throws Exception {
        int ret = 0;

        if (pis != null) {
            ret = pis.read(readData, offset, length);

            if (ret == -1) {
                size = -1;
            } else if (ret < length) {
                size = readFromServer(pis, readData, offset + ret, length - ret, size);
            }
        } else {
            size = -1;
        }

        return size;
    }

    /**
     * 서버에 전송할 데이터를 가공합니다.
     *
     * @param packetNumber
     * @param packetSeq
     * @param sessionId
     * @param bytes
     * @return
     */
    public byte[] getHttpSendData(String packetNumber, int packetSeq, String sessionId, byte[] bytes) {
        // Content-Length comes from the byte array's length, and the session header is added only
        // when sessionId is non-null. The body is the same bytes turned back into a String.
        HttpInfo info = new HttpInfo();
        info.setHttpVersion("HTTP/1.1");
        info.putHeaderData("Content-Length", bytes.length + "");
        info.putHeaderData("packet-num", packetNumber);
        info.putHeaderData("packet-seq", packetSeq + "");

        if (sessionId != null)
            info.putHeaderData("ss-id", sessionId);

        info.putHeaderData("app-type", "telink2");

        info.setBody(new String(bytes));

        // HttpInfoUtil builds the request text for POST /message, and it is turned back into bytes
        // with the platform default charset.
        String strSendData = HttpInfoUtil.makeHttpURL("POST", "/message", info);
        byte[] sendData = strSendData.getBytes();

        return sendData;
    }
}
