/*
 * Keeps a fallback push channel open on devices where GCMRegistrar.checkDevice reports no support.
 * A UDP session with the polling server announces new messages, and each announcement triggers a
 * short TCP fetch of the message itself. initSocket decides whether to start and calls
 * startPolling, which marks the channel alive and calls connect. connectRun then opens the socket,
 * sends the session id, and starts a reader thread and a keep-alive thread. These threads share
 * the socket, isRegist, isReadThread and lastReadTime; when the reader fails or the keep-alive
 * watchdog closes the socket, the reader calls connect again while isAlive holds.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCallingMapper;
import com.net.two.nine.three.tel.telink.activity.mvoipcall.MvoipCallingMapper;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkieMapper;
import com.net.two.nine.three.tel.telink.inbound.InboundCallingMapper;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.calvivia.android.sip.SipProvider;
import com.calvivia.android.util.socket.OVSocket;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PushMessagePolling {

    /**************************************************************************
     * Variables
     **************************************************************************/
    /**
     * Polling
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    private Lock writeLock = readWriteLock.writeLock();

    /**
     * Shared receive buffer: each readFromServer call wraps it in a new packet, and parseUDPData
     * reads its first three bytes back through receive.getData().
     */
    private byte[] readBuffer = new byte[1024];

    /**
     * lastAccessTime starts at zero, so the first keep-alive goes out on the first watchdog pass
     * after registration. lastReadTime is reset by connectRun and by every well-formed reply, and
     * it drives the silence timeout.
     */
    private long lastAccessTime = 0;
    private long lastReadTime = 0;

    /**
     * Keep-alive interval in milliseconds. The watchdog allows this plus 3000 ms of silence, 14 s
     * in all, before it drops the socket.
     */
    private long pollingTime = 11000;

    private DatagramSocket datagramSocket = null;

    /**
     * Both packets begin with the two marker bytes that parseUDPData expects on replies; only the
     * third byte differs between keep-alive and session registration.
     */
    private byte[] ALIVE_DATA = {(byte) 0x01, (byte) 0x02, (byte) 0x01};
    private byte[] SESSION_DATA = {(byte) 0x01, (byte) 0x02, (byte) 0x02};
    private DatagramPacket aliveSend = null;
    private DatagramPacket sessionSend = null;
    private DatagramPacket receive = null;
    private InetSocketAddress inetSocketAddress = null;

    /**
     * isAlive says polling is wanted and drives reconnects. isReadThread keeps the reader and
     * keep-alive loops running and is cleared by socketClose. isConnecting prevents a second
     * connectRun from starting while one is running.
     */
    private boolean isAlive = false;
    private boolean isReadThread = false;
    private Context context = null;
    private boolean isConnecting = false;
    private boolean isInChatRoom;
    private PlayOTOSQLiteExecute talkSql = null;
    private GlobalSQLiteExecute globalSql = null;
    private CountryUtil countryUtil;
    private ImageLoader userThumbLoader = null;
    private FreeCallingMapper freeCallingMapper = null;
    private MvoipCallingMapper mvoipMapper = null;
    private InboundCallingMapper inboundMapper = null;
    private WalkieTalkieMapper walkieTalkieMapper = null;
    private SipProvider sipProvider;
    private RelationMap relationMap;

    /**
     * Only affects the flag handed to processPushMessage by later TCP fetches.
     */
    public void setIsInChatRoom(boolean isInChatRoom) {
        this.isInChatRoom = isInChatRoom;
    }

    /**
     * Stores the collaborators later passed to PushMessageWapper. Polling starts only when the
     * saved registration flag is true, a session id is saved, polling is not already alive, and
     * GCM is unsupported on the device. Calling this again while alive only refreshes the stored
     * references.
     */
    public void initSocket(Context context, PlayOTOSQLiteExecute talkSql, GlobalSQLiteExecute globalSql,
                           FreeCallingMapper freeCallingMapper,
                           WalkieTalkieMapper walkieTalkieMapper,
                           MvoipCallingMapper mvoipMapper,
                           InboundCallingMapper inboundMapper,
                           CountryUtil countryUtil,
                           RelationMap relationMap, ImageLoader userThumbLoader, boolean isInChatRoom, SipProvider sipProvider) {
        this.context = context;
        this.talkSql = talkSql;
        this.globalSql = globalSql;
        this.freeCallingMapper = freeCallingMapper;
        this.inboundMapper = inboundMapper;
        this.mvoipMapper = mvoipMapper;
        this.countryUtil = countryUtil;
        this.relationMap = relationMap;
        this.userThumbLoader = userThumbLoader;
        this.isInChatRoom = isInChatRoom;
        this.walkieTalkieMapper = walkieTalkieMapper;
        this.sipProvider = sipProvider;
        /**GCM에러시 사용할 TCP Polling*/
        SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        // This local isRegist is the saved registration flag. It is separate from the field of the
        // same name, which tracks the UDP server's reply.
        boolean isRegist = spf.getBoolean("IS_REGIST_TELINK2", false);
        String sessionId = spf.getString("SESSION_ID", "");
        if (!(!isRegist || TextUtils.isEmpty(sessionId) || isAlive)) {
            // GCM에러시 사용할 TCP Polling
            boolean isGCM = GCMRegistrar.checkDevice(context);
            if (!isGCM) {
                // The null checks keep a repeated call from acquiring a second lock; destory
                // releases each lock and clears it, so the next start acquires a new one.
                if (wifiLock == null) {
                    //WIFI Lock
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifiLock = wifiManager.createWifiLock("wifilock");
                    wifiLock.setReferenceCounted(true);
                    wifiLock.acquire();
                }

                if (wakeLock == null) {
                    //Wake Lock
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
                    wakeLock.acquire();
                }

                // Builds the fixed 39-byte request reused by every TcpTask: three marker bytes,
                // then bytes 3 to 6 left zero, then the user id in bytes 7 to 38.
                tcpSendData[0] = (byte) 0x01;
                tcpSendData[1] = (byte) 0x02;
                tcpSendData[2] = (byte) 0x01;
                //UserID
                String userId = spf.getString("USER_ID_TELINK2", "");
                // Padding to 32 characters guarantees at least 32 bytes for the copy, and an id
                // longer than 32 bytes is cut to its first 32. For example, a 5-character ASCII id
                // becomes 5 bytes followed by 27 spaces.
                while (userId.length() < 32) {
                    userId += " ";
                }
                if (!TextUtils.isEmpty(userId)) {
                    System.arraycopy(userId.getBytes(), 0, tcpSendData, 7, 32);
                }
                startPolling();
            }
        }
    }

    /**
     * Stops polling first, then releases and clears both locks so a later initSocket acquires new
     * ones.
     */
    public void destory() {
        stopPolling();
        if (wakeLock != null) {
            //Wake Lock Release
            wakeLock.release();
            wakeLock = null;
        }

        if (wifiLock != null) {
            //WIFI Lock Release
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Opens a fresh UDP socket aimed at the first polling server address on port 9302; on failure
     * it logs and returns false instead of throwing. Connecting a DatagramSocket fixes its peer,
     * so only that server's datagrams are received. The 15 s timeout makes a blocked receive
     * throw, which the reader treats as a dropped link.
     */
    public boolean socketOpen() {
        boolean isOpen = false;
        try {
            inetSocketAddress = new InetSocketAddress(DefineSocketInfo.POLLING_SERVER_ADDRESS[0], 9302);

            // Clearing isRegist makes the reader expect the 18-byte registration reply first, and
            // it holds back keep-alives until the server confirms.
            isRegist = false;
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(15000);
            datagramSocket.connect(inetSocketAddress);
            isOpen = true;
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString());
        }
        return isOpen;
    }

    /**
     * Also clears isReadThread, which ends both the reader and the keep-alive loop. Closing the
     * socket makes a receive blocked on it throw, so the reader wakes up as well. A socket that is
     * not connected is left open, but the flag is still cleared.
     */
    public void socketClose() {
        if (datagramSocket != null && datagramSocket.isConnected()) {
            try {
                datagramSocket.close();
                datagramSocket = null;
            } catch (Exception ioe) {
                datagramSocket = null;
            }
        }
        isReadThread = false;
    }

    /**
     * Starts at most one connectRun at a time: isConnecting is set under the lock here and cleared
     * by connectRun when it finishes. The old socket is closed first so that its threads stop
     * before new ones start.
     */
    public void connect() {
        writeLock.lock();
        try {
            if (isConnecting)
                return;
            isConnecting = true;
            socketClose();
            new Thread(connectRun).start();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Back-off state for connectRun. iRetryCount is incremented before the sleep, so successive
     * failures wait 3000, 5000, 1000, then 3000 ms again, cycling through arrSleepTime by modulo
     * 3.
     */
    private int iRetryCount = 0;
    private int[] arrSleepTime = {1000, 3000, 5000};

    /**
     * Retries opening the socket until it connects or stopPolling clears isAlive, then registers
     * and starts the worker threads. It runs on its own thread so that connect, which holds the
     * write lock, returns at once.
     */
    private Runnable connectRun = new Runnable() {
        @Override
        public void run() {
            while (isAlive) {
                if (!socketOpen() || !(datagramSocket.isConnected()))
                    iRetryCount++;
                else break;
                try {
                    Thread.sleep(arrSleepTime[iRetryCount % 3]);
                } catch (Exception e) {
                }
            }
            // Reset so the next outage starts its back-off from the beginning.
            iRetryCount = 0;

            if (isAlive && datagramSocket.isConnected()) {
                // Must be set before the threads start, because both loops exit at once while it
                // is false. lastReadTime is refreshed so the watchdog counts its 14 s from this
                // session, not an earlier one.
                isReadThread = true;

                sendSessionData();
                lastReadTime = System.currentTimeMillis();
                new Thread(readThread).start();
                // Publishing the new thread in the volatile pollingWorker lets any earlier
                // keep-alive thread see it is no longer current and exit on its next pass.
                pollingWorker = new Thread(pollingThread);
                pollingWorker.start();
            }
            isConnecting = false;
        }
    };


    /**
     * Does nothing when already alive; otherwise it marks polling as wanted and connects, so
     * repeated calls never start extra threads.
     */
    public void startPolling() {
        writeLock.lock();
        try {
            if (isAlive)
                return;
            isAlive = true;
            connect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Clears isAlive under the lock, so after the socket closes the reader and connectRun stop
     * instead of reconnecting.
     */
    public void stopPolling() {
        writeLock.lock();
        try {
            isReadThread = false;
            isAlive = false;
            socketClose();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString());
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Identity of the current keep-alive thread; only the thread stored here keeps looping.
     */
    private volatile Thread pollingWorker = null;

    /**
     * Wakes about once a second. It sends a keep-alive every 11 s while registered, and after 14 s
     * without a good reply it closes the socket and quits. For example, with the last read at t=0,
     * the close happens on the first pass at or after t=14000 ms; the reader's receive then throws
     * and the reader reconnects. Send errors are swallowed, so a link that stays broken is handled
     * only by this timeout.
     */
    private Runnable pollingThread = new Runnable() {
        @Override
        public void run() {
            while (isReadThread && Thread.currentThread() == pollingWorker) {
                try {
                    long curTime = System.currentTimeMillis();
                    if (curTime >= lastAccessTime + pollingTime) {
                        // Keep-alives wait for the server's registration reply; until then only
                        // the session packet has been sent.
                        if (datagramSocket != null && isRegist) {
                            lastAccessTime = System.currentTimeMillis();

                            aliveSend = new DatagramPacket(ALIVE_DATA, ALIVE_DATA.length, inetSocketAddress);
                            datagramSocket.send(aliveSend);
                        }
                    }

                    if (curTime >= lastReadTime + pollingTime + 3000) {
                        lastReadTime = System.currentTimeMillis();
                        socketClose();
                        break;
                    }

                    // wait releases the monitor and times out after 1 s. Nothing in this class
                    // calls notify, so each pass is effectively a timed sleep.
                    synchronized (pollingThread) {
                        pollingThread.wait(1000);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Sends the marker bytes followed by the saved session id in the platform default charset, and
     * clears isRegist so keep-alives pause until the server answers. It is called both on connect
     * and when the server asks with reply type 3. An empty session id sends nothing, so the link
     * is left to time out.
     */
    public void sendSessionData() {
        try {
            isRegist = false;
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            String sessionId = spf.getString("SESSION_ID", "");

            if (!TextUtils.isEmpty(sessionId)) {
                byte[] sendData = new byte[SESSION_DATA.length + sessionId.getBytes().length];
                System.arraycopy(SESSION_DATA, 0, sendData, 0, SESSION_DATA.length);
                System.arraycopy(sessionId.getBytes(), 0, sendData, SESSION_DATA.length, sessionId.getBytes().length);

                sessionSend = new DatagramPacket(sendData, sendData.length, inetSocketAddress);
                datagramSocket.send(sessionSend);
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString());
        }
    }

    /**
     * Reads one reply at a time: 18 bytes while unregistered and 3 after, refreshing lastReadTime
     * on each well-formed one. A malformed reply, a timeout or a closed socket all end this
     * thread. While isAlive holds, it then starts a reconnect, and the new connectRun starts a
     * fresh reader.
     */
    Runnable readThread = new Runnable() {
        @Override
        public void run() {
            while (isReadThread) {
                try {
                    if (datagramSocket != null && datagramSocket.isConnected()) {
                        if (isRegist) {
                            readFromServer(readBuffer, 0, 3, 3);
                        } else {
                            readFromServer(readBuffer, 0, 18, 18);
                        }
                        boolean ret = parseUDPData();

                        if (ret) {
                            lastReadTime = System.currentTimeMillis();
                        } else {
                            socketClose();
                            if (isAlive)
                                connect();
                            break;
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    socketClose();
                    if (isAlive)
                        connect();
                    break;
                }
            }
        }
    };

    /**
     * Fills readData from startIndex until readLength bytes have arrived, receiving further
     * datagrams into the remaining space; each datagram is cut to the space left. For example,
     * with readLength 18, a 10-byte datagram is followed by a receive of up to 8 bytes at offset
     * 10. The return value is always readLength.
     */
    public int readFromServer(byte[] readData, int startIndex, int length, int readLength) throws Exception {
        receive = new DatagramPacket(readData, startIndex, length);
        datagramSocket.receive(receive);

        if ((receive.getLength() + startIndex) < readLength) {
            return readFromServer(readData, receive.getLength() + startIndex, length - receive.getLength(), readLength);
        }
        return readLength;
    }

    /**
     * Checks the two marker bytes at the start of the buffer and acts on the third. A 2 marks the
     * session registered, a 3 resends the session, and a 4 starts a TcpTask to fetch the pending
     * message. Any other third byte is accepted without action; a wrong marker returns false,
     * which makes the reader reconnect.
     */
    private boolean parseUDPData() throws Exception {
        boolean result = true;
        byte[] readData = receive.getData();
        if (readData[0] == 1 && readData[1] == 2) {
            if (readData[2] == 2) {
                isRegist = true;
            } else if (readData[2] == 3) {
                sendSessionData();
            } else if (readData[2] == 4) {
                new TcpTask().executeTask();
            }
        } else {
            result = false;
        }
        return result;
    }
    /**************************************************************************
     * Polling
     **************************************************************************/

    /**
     * GCMCheck
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Both locks are held from initSocket until destory while the polling fallback is active.
     */
    private WifiManager.WifiLock wifiLock = null;

    /**
     * Request sent by every TcpTask; initSocket fills it once.
     */
    private byte[] tcpSendData = new byte[39];

    /**
     * Set to true once the server answers the session packet with type 2. It chooses the reader's
     * read length and enables keep-alives.
     */
    private boolean isRegist = false;

    /**
     * Fetches one pending message per announcement over its own TCP connection and hands it to
     * PushMessageWapper.
     */
    class TcpTask extends AsyncTask<Void, Void, Void> {

        // one header per task: the tasks run in parallel
        private byte[] tcpReadHeaderData = new byte[7];

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... args) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // parallel execution on Honeycomb and above
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            } else { // sequential execution below Honeycomb
                super.execute(args);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends the 39-byte request, reads a 7-byte header whose bytes 3 to 6 hold the body
         * length, reads that many body bytes and parses them as JSON. Only a body that parses with
         * ret 1 is dispatched, along with each mapper's current call flag and
         * sipProvider.isCalling(). Errors are logged, and the socket is disconnected in finally
         * whatever happens.
         */
        @Override
        protected Void doInBackground(Void... args) {

            OVSocket ovSocket = new OVSocket();
            try {
                boolean isConnect = ovSocket.connect(DefineSocketInfo.POLLING_SERVER_ADDRESS[0], 9202, 5000, 15000);
                if (isConnect) {
                    ovSocket.writeToServer(tcpSendData);

                    // A header shorter than 7 bytes skips the message silently.
                    int size = ovSocket.readFromServer(tcpReadHeaderData, 0, 7, 7);
                    if (size == 7) {
                        byte bodySize[] = new byte[4];
                        System.arraycopy(tcpReadHeaderData, 3, bodySize, 0, 4);

                        int iBodySzie = DataUtil.byteToInt(bodySize);
                        byte[] bodyData = readBody(ovSocket, iBodySzie);
                        if (bodyData != null) {
                            PushParse parse = new PushParse();
                            // The body is decoded with the platform default charset.
                            if (parse.parse(new String(bodyData))) {
                                if (parse.retCode == 1) {
                                    PushMessageWapper.processPushMessage(
                                            freeCallingMapper.isCall,
                                            walkieTalkieMapper.isWalkieTalkie,
                                            mvoipMapper.isCall,
                                            inboundMapper.isCall,
                                            sipProvider.isCalling(),
                                            true, talkSql, globalSql, context, parse.msgId,
                                            parse.isGroup,
                                            parse.senderId,
                                            parse.msgType,
                                            parse.serverIp,
                                            parse.callId,
                                            parse.channel,
                                            parse.msgContent,
                                            parse.senderName,
                                            parse.badge,
                                            parse.groupSender,
                                            parse.alarmBlock,
                                            relationMap,
                                            countryUtil,
                                            userThumbLoader,
                                            isInChatRoom,
                                            parse.channelStart
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString());
            } finally {
                ovSocket.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
        }

        /**
         * Reads exactly bodySize bytes in chunks of up to 1024, returning null on a negative size
         * or a short read. For example, 2500 bytes arrive as reads of 1024, 1024 and 452. A size
         * of zero yields an empty array, which PushParse.parse rejects.
         */
        private byte[] readBody(OVSocket ovSocket, int bodySize) throws Exception {
            if (bodySize < 0) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int received = 0;
            while (received < bodySize) {
                int n = Math.min(chunk.length, bodySize - received);
                if (ovSocket.readFromServer(chunk, 0, n, n) != n) {
                    return null;
                }
                body.write(chunk, 0, n);
                received += n;
            }
            return body.toByteArray();
        }
    }

    ;

    /**
     * Holds the fields of one push body. A fresh instance is made per message, so unset fields
     * stay null and retCode stays -1 when ret is absent.
     */
    public class PushParse {

        public long retCode = -1;
        public String msgId = null;
        public String isGroup = null;
        public String msgType = null;
        public String serverIp = null;
        public String senderId = null;
        public String senderName = null;
        public String callId = null;
        public String channel = null;
        public String msgContent = null;
        public String badge = null;
        public String channelStart = null;
        public String groupSender = null;
        public String alarmBlock = null;

        public PushParse() {
        }

        /**
         * Returns true whenever the text is a JSON object, even if ret is not 1, so callers must
         * check retCode; message fields are read only when ret is 1. A non-object body, a ret that
         * is not a whole number, or a non-string field value causes a cast error, and the method
         * returns false.
         */
        public boolean parse(String parseData) {

            if (parseData == null || parseData.equals("")) {
                return false;
            }

            JSONParser jParse = new JSONParser();
            try {
                JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

                if (jObj.containsKey("ret")) {
                    // json-simple returns integral numbers as Long, hence the cast.
                    retCode = (Long) jObj.get("ret");
                }

                if (retCode == 1) {
                    if (jObj.containsKey("MI")) {
                        msgId = (String) jObj.get("MI");
                    }

                    if (jObj.containsKey("I")) {
                        isGroup = (String) jObj.get("I");
                    }

                    if (jObj.containsKey("S")) {
                        senderId = (String) jObj.get("S");
                    }

                    if (jObj.containsKey("M")) {
                        msgType = (String) jObj.get("M");
                    }

                    if (jObj.containsKey("SI")) {
                        serverIp = (String) jObj.get("SI");
                    }

                    if (jObj.containsKey("CI")) {
                        callId = (String) jObj.get("CI");
                    }

                    if (jObj.containsKey("C")) {
                        channel = (String) jObj.get("C");
                    }

                    if (jObj.containsKey("V")) {
                        msgContent = (String) jObj.get("V");
                    }

                    if (jObj.containsKey("U")) {
                        senderName = (String) jObj.get("U");
                    }

                    if (jObj.containsKey("B")) {
                        badge = (String) jObj.get("B");
                    }

                    if (jObj.containsKey("CS")) {
                        channelStart = (String) jObj.get("CS");
                    }

                    if (jObj.containsKey("GU")) {
                        groupSender = (String) jObj.get("GU");
                    }

                    if (jObj.containsKey("AB")) {
                        alarmBlock = (String) jObj.get("AB");
                    }
                }
                return true;
            } catch (Exception e) {
            }
            return false;
        }
    }
}
