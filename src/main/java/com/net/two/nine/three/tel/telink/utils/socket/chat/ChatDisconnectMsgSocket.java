/*
 * Queues chat messages and media uploads that still need sending, and pushes them out one at a
 * time. Text entries are kept in a synchronized map keyed by checkMsgId plus an ordered list.
 * sendStart posts the head of that list with the stored session id through HttpSendTask, and
 * packetResultHandler takes the reply, dequeues the entry and calls sendStart again. Media entries
 * are served by a background loop, started in the constructor and running until release. It
 * streams each file to the file server over a socket and, on success, builds a 1300 text packet
 * that joins the text queue. The listener receives progress, completion and failure callbacks.
 */
package com.net.two.nine.three.tel.telink.utils.socket.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1300;
import com.calvivia.android.util.socket.OVSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * ACK 받지 못한 패킷을 재전송 해주기 위한 클래스
 */
public class ChatDisconnectMsgSocket {

    /**
     * Text callbacks carry the packetSeq and checkMsgId of the entry. The media callbacks all fire
     * on the upload thread, while onMsgSendComplete runs on the thread that constructed this
     * object.
     */
    public interface ChatDisconnectMsgListener {
        void onMsgSendComplete(int packetNum, String checkMsgId, TalkNewParse1300 parser1300);
        void onMsgSendFail(int packetNum, String checkMsgId);

        void onMediaUploadProgress(String checkMsgId, String fileId, long bytesRead);
        void onMediaUploadStart(String checkMsgId, String fileId, long filesize, long readOffset);
        void onMediaUploadFail(String checkMsgId);
        /**
         * packetSeq receives the packet code string that the upload loop passes ("3400"), not a
         * sequence number.
         */
        void onMediaUploadComplete(String checkMsgId, int packetNum, String packetSeq, TalkFileUploadParse resultParser, String audioPlaytime);
    }

    private Context context;
    private ChatDisconnectMsgListener chatDisconnectMsgListener = null;
    /**
     * Lookup index for searchSendMsg. Entries are put into and removed from this map and
     * sendMsgList together; only the list's order decides what is sent next.
     */
    private Map<String, ChatSendingData> sendMsgMap = null;
    private List<ChatSendingData> sendMsgList = null;
    /**
     * Text entry currently awaiting its HTTP reply; null means idle, and sendStart only starts a
     * new send while it is null.
     */
    private ChatSendingData sendingData = null;
    private PlayOTOSQLiteExecute talkSql = null;

    /**
     * Same map-plus-list pairing as the text queue, keyed by msgInfo.getCheckMsgId().
     */
    private Map<String, ChatSendingMediaData> sendMediaMap = null;
    private List<ChatSendingMediaData> sendMediaList = null;
    /**
     * Media entry the upload loop is working on. It is reassigned at each pass that finds a queued
     * item, and the uploadListener callbacks and uploadCancel read it.
     */
    private ChatSendingMediaData sendingMediaData = null;

    private ConnectivityManager manager = null;
    private HttpSendTask sendTask = null;
    private TalkFileUploadTask uploadTask = null;
    /**
     * Built from the stored DBEN_KEY and only passed on to updateFileId. It stays null if
     * construction throws, because that exception is swallowed.
     */
    private ARIACipher cipher = null;

    /**
     * Loop flag for uploadThread; clearing it ends the loop after the current pass finishes.
     */
    private boolean isRunable = false;

    /**
     * Must run on a thread with a Looper, because the packetResultHandler field initializer
     * creates a Handler with the no-argument constructor, which binds to the current thread's
     * Looper.
     */
    public ChatDisconnectMsgSocket(Context context, PlayOTOSQLiteExecute aTalkSql) {
        this.context = context;
        this.sendMsgMap = Collections.synchronizedMap(new HashMap<String, ChatSendingData>());
        this.sendMsgList = Collections.synchronizedList(new ArrayList<ChatSendingData>());
        this.sendMediaMap = Collections.synchronizedMap(new HashMap<String, ChatSendingMediaData>());
        this.sendMediaList = Collections.synchronizedList(new ArrayList<ChatSendingMediaData>());

        this.talkSql = aTalkSql;

        try {
            SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
            this.cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
        } catch(Exception e) {
        }

        // Replies from this task reach packetResultHandler with what == 1300.
        this.sendTask = new HttpSendTask(null, packetResultHandler, 1300, false, "POST", this.context, 2, aTalkSql);
        // Here this task is used only by uploadCancel; the transfer itself is done by
        // uploadThread, which passes uploadListener directly.
        this.uploadTask = new TalkFileUploadTask(null, null, "1400", 1401, null, null, null, null, 0, null, uploadListener, null);
        this.manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.isRunable = true;
        // The loop idles in 500 ms waits until media is queued.
        new Thread(this.uploadThread).start();
    }

    public void setChatDisconnectMsgListener(ChatDisconnectMsgListener chatDisconnectMsgListener) {
        this.chatDisconnectMsgListener = chatDisconnectMsgListener;
    }

    /**
     * Only stops the upload loop: queued entries stay where they are, and a transfer already in
     * progress finishes its pass first.
     */
    public void release() {
        this.isRunable = false;
    }

    /**
     * Returns the packetSeq of a queued text entry, or -1 when checkMsgId is not queued, including
     * after the entry has completed or failed.
     */
    public int searchSendMsg(String checkMsgId) {
        ChatSendingData chatSendingData = sendMsgMap.get(checkMsgId);
        if (chatSendingData != null) {
            return chatSendingData.packetSeq;
        } else {
            return -1;
        }
    }

    /**
     * Map keys are ignored and entries without a checkMsgId are skipped. Queue order follows
     * HashMap iteration, not key order. Each sendStart call after the first returns at once while
     * an entry is in flight.
     */
    public void moveSendMsgData(HashMap<Integer, ChatSendingData> chatSendDataList) {
        for (Map.Entry<Integer, ChatSendingData> elem : chatSendDataList.entrySet()) {
            if (elem.getValue().checkMsgId != null) {
                sendMsgMap.put(elem.getValue().checkMsgId, elem.getValue());
                sendMsgList.add(elem.getValue());

                sendStart();
            }
        }
    }

    /**
     * A duplicate checkMsgId replaces the map entry but adds a second list entry, so both copies
     * are sent.
     */
    public void addSendMsgData(int packetNum, String checkMsgId, String bodyData, String packetId) {
        ChatSendingData chatSendingData = new ChatSendingData(packetId, bodyData, checkMsgId, packetNum);
        sendMsgMap.put(checkMsgId, chatSendingData);
        sendMsgList.add(chatSendingData);

        sendStart();
    }

    /**
     * Synchronized so that the check of sendingData and the claim of the head happen together.
     * Each failure drops the head and recurses, so with no network one call fails every queued
     * entry, one recursion level per entry.
     */
    public synchronized void sendStart() {
        if (sendingData == null && sendMsgList.size() > 0) {
            sendingData = sendMsgList.get(0);

            NetworkInfo mobile = this.manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = this.manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // With neither mobile nor Wi-Fi connected, the entry is failed at once rather than
            // retried.
            if ((mobile == null || !mobile.isConnected()) && !wifi.isConnected()) {
                if (sendMsgMap.containsKey(sendingData.checkMsgId)) {
                    sendMsgMap.remove(sendingData.checkMsgId);
                }

                sendMsgList.remove(sendingData);
                //실패
                if (chatDisconnectMsgListener != null && sendingData != null) {
                    chatDisconnectMsgListener.onMsgSendFail(sendingData.packetSeq, sendingData.checkMsgId);
                }

                sendingData = null;
                sendStart();
            } else {
                try {
                    // The stored session id is written into the JSON body and is also passed
                    // separately to executeTask.
                    SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    String sessionId = spf.getString("SESSION_ID", "");

                    JSONParser jParse = new JSONParser();
                    // bodyData must hold a JSON object. A parse error or a failed cast lands in
                    // the catch below, which fails the entry.
                    JSONObject jObj = (JSONObject) jParse.parse(sendingData.bodyData.trim());
                    jObj.put("session_id", sessionId);

                    // The packetSeq is sent as its decimal string; sendingData stays set until
                    // packetResultHandler clears it.
                    sendTask.executeTask("http://api.message-relay.example:9080/message", "1300", sendingData.packetSeq + "", jObj.toJSONString(), sessionId);
                } catch(Exception e) {
                    // Same failure path as the offline case: dequeue, notify, clear and move on to
                    // the next entry.
                    sendMsgMap.remove(sendingData.checkMsgId);
                    sendMsgList.remove(sendingData);
                    //실패
                    if (chatDisconnectMsgListener != null) {
                        chatDisconnectMsgListener.onMsgSendFail(sendingData.packetSeq, sendingData.checkMsgId);
                    }

                    sendingData = null;
                    sendStart();
                }
            }
        }
    }

    /**
     * Runs on the constructing thread's Looper, so replies are handled there regardless of which
     * thread called sendStart.
     */
    private Handler packetResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1300:
                    // Replaces sendTask with a fresh instance before sendStart below uses it for
                    // the next entry.
                    sendTask = new HttpSendTask(null, packetResultHandler, 1300, false, "POST", context, 2, talkSql);
                    Bundle b = (Bundle) msg.obj;

                    // If the reply has no body or fails to parse, the entry is not dequeued but
                    // sendingData is still cleared. sendStart then picks the same head again, so
                    // the entry is resent without any listener call.
                    if (b.containsKey("MSG_BODY_DATA")) {
                        String packetData = b.getString("MSG_BODY_DATA");

                        TalkNewParse1300 parser = new TalkNewParse1300();

                        if (parser.parse(packetData)) {
                            // Only a positive retCode commits the message to the database, with
                            // the server's msgID, its send count and registration time.
                            if (parser.retCode > 0) {
                                MsgInfo msgInfo = new MsgInfo();
                                msgInfo.setSendCount(parser.sendCount);
                                msgInfo.setMsgTime(parser.regDate);
                                msgInfo.setIsSend(1);
                                msgInfo.setMsgId(sendingData.checkMsgId);

                                if (talkSql != null) {
                                    talkSql.getExecuteMsg().sendMessageCommit(msgInfo, parser.msgID);
                                }
                            }

                            //텍스트 전송 성공
                            if (chatDisconnectMsgListener != null && sendingData != null) {
                                // Completion is reported whenever the parse succeeded, even if
                                // retCode is zero or negative.
                                chatDisconnectMsgListener.onMsgSendComplete(sendingData.packetSeq, sendingData.checkMsgId, parser);
                            }

                            // 성공시
                            if (sendMsgMap.containsKey(sendingData.checkMsgId)) {
                                sendMsgMap.remove(sendingData.checkMsgId);
                            }

                            sendMsgList.remove(sendingData);
                        }
                    }

                    // Cleared after every 1300 reply so the next send can start.
                    sendingData = null;
                    sendStart();
                    break;
            }
        }
    };



    /*미디어 재 전송 부*/


    public void uploadCancel(String checkMsgId) {
        // Cancels uploadTask when the entry in flight matches. The isCancel flag set below is what
        // the upload loop checks, both when it takes an entry and after each 10 KB chunk.
        if (sendingMediaData != null && uploadTask != null) {
            if (sendingMediaData.msgInfo.getCheckMsgId().equals(checkMsgId)) {
                this.uploadTask.uploadCancel();
            }
        }

        ChatSendingMediaData chatSendingMediaData = sendMediaMap.get(checkMsgId);
        if (chatSendingMediaData != null) {
            chatSendingMediaData.isCancel = true;
        }
    }

    /**
     * A null msgInfo is ignored. The entry is keyed by getCheckMsgId, and the notify wakes the
     * loop from its idle wait.
     */
    public void addSendMediaData(MsgInfo msgInfo, String filePath, String thumbPath, String receiverId, int isGroup) {
        if (msgInfo != null) {
            ChatSendingMediaData chatSendingMediaData = new ChatSendingMediaData();
            chatSendingMediaData.msgInfo = msgInfo;
            chatSendingMediaData.filePath = filePath;
            chatSendingMediaData.thumbPath = thumbPath;
            chatSendingMediaData.receiveId = receiverId;
            chatSendingMediaData.isGroup = isGroup;

            sendMediaMap.put(msgInfo.getCheckMsgId(), chatSendingMediaData);
            sendMediaList.add(chatSendingMediaData);

            sendMediaStart();
        }
    }

    /**
     * Returns the queued MsgInfo, or null once the entry has left the queue.
     */
    public MsgInfo searchSendMedia(String checkMsgId) {
        ChatSendingMediaData chatSendingMediaData = sendMediaMap.get(checkMsgId);
        if (chatSendingMediaData != null) {
            return chatSendingMediaData.msgInfo;
        } else {
            return null;
        }
    }

    /**
     * Notifies under the runnable's own monitor, the same object the loop waits on. A missed
     * notify only delays the loop by up to 500 ms.
     */
    public void sendMediaStart() {
        synchronized(uploadThread) {
            uploadThread.notify();
        }
    }

    /**
     * Each pass handles at most one entry, the list head, which stays queued until the pass ends
     * in success, failure or cancellation.
     */
    private Runnable uploadThread = new Runnable() {
        @Override
        public void run() {
            while(isRunable) {
                OVSocket ovSocket = null;
                FileInputStream fis = null;

                try {
                    if(sendMediaList.size() > 0) {
                        sendingMediaData = sendMediaList.get(0);

                        // A cancelled entry is dropped without any listener callback.
                        if (sendingMediaData.isCancel) {
                            if (sendMediaMap.containsKey(sendingMediaData.msgInfo.getCheckMsgId())) {
                                sendMediaMap.remove(sendingMediaData.msgInfo.getCheckMsgId());
                            }

                            sendMediaList.remove(sendingMediaData);
                        } else {
                            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                            // As with text, the absence of both mobile and Wi-Fi fails the entry
                            // at once.
                            if ((mobile == null || !mobile.isConnected()) && !wifi.isConnected()) {
                                if (sendMediaMap.containsKey(sendingMediaData.msgInfo.getCheckMsgId())) {
                                    sendMediaMap.remove(sendingMediaData.msgInfo.getCheckMsgId());
                                }

                                sendMediaList.remove(sendingMediaData);

                                //실패
                                if (chatDisconnectMsgListener != null && sendingMediaData != null) {
                                    chatDisconnectMsgListener.onMediaUploadFail(sendingMediaData.msgInfo.getCheckMsgId());
                                }
                            } else {
                                File oriFile = null;
                                File thumbFile = null;
                                long oriFileSize = 0;
                                long thumbFileSize = 0;

                                if (!TextUtils.isEmpty(sendingMediaData.filePath)) {
                                    oriFile = new File(sendingMediaData.filePath);

                                    // A missing original file fails the entry. The continue then
                                    // skips the idle wait so the next entry starts immediately.
                                    if (oriFile.exists()) {
                                        oriFileSize = oriFile.length();
                                    } else {
                                        if (sendMediaMap.containsKey(sendingMediaData.msgInfo.getCheckMsgId())) {
                                            sendMediaMap.remove(sendingMediaData.msgInfo.getCheckMsgId());
                                        }

                                        sendMediaList.remove(sendingMediaData);

                                        //실패
                                        if (chatDisconnectMsgListener != null && sendingMediaData != null) {
                                            chatDisconnectMsgListener.onMediaUploadFail(sendingMediaData.msgInfo.getCheckMsgId());
                                        }

                                        sendingMediaData = null;
                                        sendMediaStart();
                                        continue;
                                    }
                                }

                                if (!TextUtils.isEmpty(sendingMediaData.thumbPath)) {
                                    thumbFile = new File(sendingMediaData.thumbPath);

                                    if (thumbFile.exists()) {
                                        thumbFileSize = thumbFile.length();
                                    } else {
                                        thumbFile = null;   // no thumbnail made (video): sent without one
                                    }
                                }

                                // 파일 전송 start 부분
                                SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                                // Per-upload key: a UUID without hyphens is 32 hex characters, and
                                // the first 24 are kept. It goes into the 1400 packet, and the
                                // server's replies are decrypted with a cipher built from it.
                                String ariakey = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                                // Sizes travel as decimal strings, and a missing thumbnail counts
                                // as size 0. Message type 15 is sent as 5, and empty content as
                                // null.
                                byte[] sendData = TalkNewMakeFilePacket.makeTcp1400(spf, ariakey, spf.getString("SESSION_ID", ""), String.valueOf(oriFileSize), String.valueOf(thumbFileSize), String.valueOf((sendingMediaData.msgInfo.getMsgType() == 15) ? 5 : sendingMediaData.msgInfo.getMsgType()), TextUtils.isEmpty(sendingMediaData.msgInfo.getMsgContent()) ? null : sendingMediaData.msgInfo.getMsgContent(), 0);

                                ARIACipher fileCipher = new ARIACipher(ariakey.getBytes());
                                ovSocket = new OVSocket();

                                // A failed connect reports -10 through onResultFileUpLoadFail,
                                // which dequeues the entry.
                                if (ovSocket.connect(DefineSocketInfo.FILE_SERVER_ADDRESS, DefineSocketInfo.FILE_SERVER_PORT, 5000, 60000)) {
                                    ovSocket.writeToServer(sendData);
                                    // The reply carries the fileId and the server's fileOffset and
                                    // thumbOffset, which let an interrupted upload resume.
                                    TalkFileUploadParse parser = getResultData(ovSocket, fileCipher);

                                    if (parser != null && parser.retCode > 0) {
                                        long thumbOffset = 0;

                                        if (thumbFile != null) {
                                            thumbOffset = thumbFile.length();

                                            MsgInfo msgInfo = sendingMediaData.msgInfo;

                                            // For types 5, 3 and 15, inJustDecodeBounds reads only
                                            // the image dimensions, without decoding pixels.
                                            if (msgInfo.getMsgType() == 5 || msgInfo.getMsgType() == 3 || msgInfo.getMsgType() == 15) {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);

                                                msgInfo.setThumbWidth(options.outWidth + "");
                                                msgInfo.setThumbHeight(options.outHeight + "");
                                            }
                                        }

                                        // Called directly rather than through uploadTask.
                                        // updateFileId inside it stores the thumbnail size
                                        // measured above, but the original size measured below
                                        // reaches the server only through the later 1300 packet.
                                        uploadListener.onUpLoadStart(sendingMediaData.msgInfo, parser.fileId, oriFile.length(), parser.fileOffset);

                                        Thread.sleep(500);

                                        MsgInfo msgInfo = sendingMediaData.msgInfo;

                                        if (msgInfo.getMsgType() == 5 || msgInfo.getMsgType() == 3 || msgInfo.getMsgType() == 15) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            BitmapFactory.decodeFile(oriFile.getAbsolutePath(), options);

                                            msgInfo.setOriWidth(options.outWidth + "");
                                            msgInfo.setOriHeight(options.outHeight + "");
                                        }

                                        // Bytes still to send. Example: an original of 100000
                                        // bytes, a thumbnail of 5000, and server offsets of thumb
                                        // 5000 and file 40000 give 100000 + 5000 - 5000 - 40000 =
                                        // 60000.
                                        long fileLength = (oriFile.length() + thumbOffset) - parser.thumbOffset - parser.fileOffset;
                                        // The 1401 header announces that count before the raw
                                        // bytes follow.
                                        byte[] fileHeader = TalkNewMakeFilePacket.makeFilePacketData(fileLength, 1401, 0);
                                        ovSocket.writeToServer(fileHeader);

                                        byte[] fileReadByte = new byte[10 * 1024];
                                        int fileReadSize = 0;

                                        if (thumbFile != null) {
                                            fis = new FileInputStream(thumbFile);

                                            // Resumes the thumbnail at the server's offset. If the
                                            // offset is at or past the end, no thumbnail bytes are
                                            // sent.
                                            if (parser.thumbOffset != 0 && parser.thumbOffset < thumbFile.length()) {
                                                fis.skip(parser.thumbOffset);
                                            }

                                            if (parser.thumbOffset < thumbFile.length()) {
                                                while ((fileReadSize = fis.read(fileReadByte)) != -1) {
                                                    if (sendingMediaData.isCancel) {
                                                        break;
                                                    }

                                                    // Cancellation is checked before each 10 KB chunk,
                                                    // so a cancel stops the stream within one chunk.
                                                    ovSocket.writeToServer(fileReadByte, 0, fileReadSize);  ///썸네일 전송
                                                    parser.thumbOffset += fileReadSize;
                                                }
                                            }

                                            fis.close();
                                        }

                                        fis = new FileInputStream(oriFile);

                                        // Resumes the original file the same way as the thumbnail.
                                        if (parser.fileOffset != 0 && parser.fileOffset < oriFile.length()) {
                                            fis.skip(parser.fileOffset);
                                        }

                                        fileReadByte = new byte[10 * 1024];

                                        if (parser.fileOffset < oriFile.length()) {
                                            while ((fileReadSize = fis.read(fileReadByte)) != -1) {
                                                if (sendingMediaData.isCancel) {
                                                    break;
                                                }

                                                ovSocket.writeToServer(fileReadByte, 0, fileReadSize);
                                                parser.fileOffset += fileReadSize;

                                                // Progress is the absolute offset in the file, so a
                                                // resumed upload starts from the server's offset
                                                // rather than from zero.
                                                uploadListener.onUpLoadProgress(sendingMediaData.msgInfo, parser.fileId, parser.fileOffset);
                                            }
                                        }

                                        fis.close();

                                        // Only an uncancelled stream waits for the server's final
                                        // reply.
                                        if (!sendingMediaData.isCancel) {
                                            TalkFileUploadParse uploadParser = getResultData(ovSocket, fileCipher);

                                            if (uploadParser != null && uploadParser.retCode > 0) {
                                                // The local file size is set so that
                                                // onResultFileUpLoad can compute an audio play time
                                                // from it.
                                                uploadParser.fileLength = oriFile.length();
                                                uploadListener.onResultFileUpLoad(sendingMediaData.msgInfo, "3400", uploadParser);
                                            } else {
                                                // A missing or unreadable reply is reported as -2.
                                                // onResultFileUpLoadFail has already dequeued the
                                                // entry, so the removal below then finds nothing
                                                // left to remove.
                                                uploadListener.onResultFileUpLoadFail(sendingMediaData.msgInfo, sendingMediaData.msgInfo.getMsgContent(), "3400", uploadParser == null ? -2 : uploadParser.retCode);
                                            }

                                            if (sendMediaMap.containsKey(sendingMediaData.msgInfo.getCheckMsgId())) {
                                                sendMediaMap.remove(sendingMediaData.msgInfo.getCheckMsgId());
                                            }

                                            sendMediaList.remove(sendingMediaData);

                                        } else {
                                            // Cancelled uploads are reported as failures, and the
                                            // fail callback removes the entry.
                                            uploadListener.onResultFileUpLoadFail(sendingMediaData.msgInfo, sendingMediaData.msgInfo.getMsgContent(), "3400", -2);
                                        }
                                    } else {
                                        uploadListener.onResultFileUpLoadFail(sendingMediaData.msgInfo, sendingMediaData.msgInfo.getMsgContent(), "3400", -2);
                                    }

                                    ovSocket.disconnect();
                                } else {
                                    uploadListener.onResultFileUpLoadFail(sendingMediaData.msgInfo, sendingMediaData.msgInfo.getMsgContent(), "3400", -10);
                                }
                            }
                        }
                    }

                    // Idles up to 500 ms while the queue is empty; sendMediaStart wakes it
                    // earlier.
                    if (sendMediaList.size() <= 0) {
                        synchronized(uploadThread) {
                            uploadThread.wait(500);
                        }
                    }
                } catch(Exception e) {
                    // The entry is not dequeued here, so the next pass retries the same head
                    // unless it has been cancelled.
                    Log.e("OV_TALK", e.toString());

                    if (ovSocket != null) {
                        ovSocket.disconnect();
                    }

                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch(Exception ce) {
                    }
                }
            }
        }
    };

    /**
     * The upload loop calls these methods directly, and the same object is also handed to
     * uploadTask.
     */
    private TalkFileUploadTask.UploadListener uploadListener = new TalkFileUploadTask.UploadListener() {
        @Override
        public void onUpLoadProgress(Object obj, String fileId, long tranferedBytes) {
            if (chatDisconnectMsgListener != null && sendingMediaData != null) {
                // Progress is kept in units of 1000 bytes, so 2500000 bytes gives 2500.
                sendingMediaData.msgInfo.setUploadProgress((int)(tranferedBytes / 1000));

                chatDisconnectMsgListener.onMediaUploadProgress(sendingMediaData.msgInfo.getCheckMsgId(), fileId, tranferedBytes);
            }
        }

        @Override
        public void onUpLoadStart(Object obj, String fileId, long filesize, long readOffset) {
            if (chatDisconnectMsgListener != null && sendingMediaData != null) {
                // From here on, the message content holds the server fileId in place of the
                // earlier content.
                sendingMediaData.msgInfo.setMsgContent(fileId);
                sendingMediaData.msgInfo.setUploadMax((int) (filesize / 1000));; //max
                // A readOffset of 0 means a fresh upload. Otherwise the bar starts at the resumed
                // point, for example 40000 bytes gives 40.
                if (readOffset == 0) {
                    sendingMediaData.msgInfo.setUploadProgress(0);
                } else {
                    sendingMediaData.msgInfo.setUploadProgress((int) (readOffset / 1000));
                }

                // Persists the fileId and dimensions using the DBEN_KEY cipher. Because of the
                // listener check above, this database update is skipped when no listener is set.
                talkSql.getExecuteMsg().updateFileId(sendingMediaData.msgInfo.getMsgId(), fileId, sendingMediaData.msgInfo.getThumbWidth(), sendingMediaData.msgInfo.getThumbHeight(), sendingMediaData.msgInfo.getOriWidth(), sendingMediaData.msgInfo.getOriHeight(), cipher);
                chatDisconnectMsgListener.onMediaUploadStart(sendingMediaData.msgInfo.getCheckMsgId(), fileId, filesize, readOffset);
            }
        }

        @Override
        public void onResultFileUpLoadFail(Object obj, String fileId, String packet, long retCode) {
            //업로드 실패
            if (sendingMediaData != null) {
                // Removal from both collections makes a later searchSendMedia return null.
                sendMediaMap.remove(sendingMediaData.msgInfo.getCheckMsgId());
                sendMediaList.remove(sendingMediaData);

                if (chatDisconnectMsgListener != null) {
                    chatDisconnectMsgListener.onMediaUploadFail(sendingMediaData.msgInfo.getCheckMsgId());
                }
            }
        }

        @Override
        public void onResultFileUpLoad(Object obj, String packet, TalkFileUploadParse uploadParser) {
            //업로드 성공
            if (sendingMediaData != null) {
                String audioPlaytime = null;
                MsgInfo msgInfo = sendingMediaData.msgInfo;

                // Type 2 gets a play time in milliseconds, derived from the PCM size computed for
                // the uploaded file length.
                if (msgInfo.getMsgType() == 2) {
                    int totSize = OTOAudioManager.getPcmDecodeSize(uploadParser.fileLength);
                    long totMs = OTOAudioManager.getPcmPlayMsTime(totSize);

                    audioPlaytime = String.valueOf(totMs);
                }

                msgInfo.setSending(true);
                msgInfo.setUpload(false);

                msgInfo.setMsgContent(uploadParser.fileId);

                SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                String sessionId = spf.getString("SESSION_ID", "");
                // Current time modulo 999999999, so packetNum always lies between 0 and 999999998.
                int packetNum = (int) (System.currentTimeMillis() % 999999999L);

                if (chatDisconnectMsgListener != null) {
                    // The listener hears of completion before the 1300 packet is queued.
                    chatDisconnectMsgListener.onMediaUploadComplete(sendingMediaData.msgInfo.getCheckMsgId(), packetNum, packet, uploadParser, audioPlaytime);
                }

                String bodyData = TalkNewMakePacket.make1300(sessionId, uploadParser.fileId, String.valueOf(msgInfo.getMsgType()), sendingMediaData.receiveId, String.valueOf(sendingMediaData.isGroup), audioPlaytime, null, msgInfo.getTemp3(), uploadParser.filePath, null, uploadParser.thumbpath, null, msgInfo.getThumbWidth(), msgInfo.getThumbHeight(), msgInfo.getOriWidth(), msgInfo.getOriHeight(), msgInfo.getMsgId());
                // The msgId becomes the checkMsgId of the new text entry, and this call runs
                // sendStart on the upload thread.
                addSendMsgData(packetNum, msgInfo.getMsgId(), bodyData, "1300");
            }
        }
    };


    /**
     * Reads one reply frame: a 16-byte header, made of an 8-byte body length, a 4-byte packet
     * number and a 4-byte extra value, followed by the encrypted body. Returns null when the
     * header is short, the length is out of range or the body is cut off.
     */
    private TalkFileUploadParse getResultData(OVSocket ovSocket, ARIACipher cipher) throws Exception {
        TalkFileUploadParse uploadParser = null;

        byte[] bHeader = new byte[16];
        int headerReadSize = ovSocket.readFromServer(bHeader, 0, 16, 16);

        if (headerReadSize == 16) {
            byte[] bBodyLen = new byte[8];
            byte[] bPacketNum = new byte[4];
            byte[] bPacketNumTemp = new byte[4];

            System.arraycopy(bHeader, 0, bBodyLen, 0, bBodyLen.length);
            System.arraycopy(bHeader, 8, bPacketNum, 0, bPacketNum.length);
            System.arraycopy(bHeader, 12, bPacketNumTemp, 0, bPacketNumTemp.length);

            long bodyLen = DataUtil.byteToLong(bBodyLen);
            int packetNum = DataUtil.byteToInt(bPacketNum);
            int temp = DataUtil.byteToInt(bPacketNumTemp);

            // Rejects a negative or oversized length before any body bytes are read.
            if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE) {
                return null;
            }

            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            byte[] bChunk = new byte[10 * 1024];
            long remaining = bodyLen;

            // Reads in chunks of up to 10 KB and stops early when the socket returns 0 or less.
            while (remaining > 0) {
                int toRead = (int) Math.min(bChunk.length, remaining);
                int readSize = ovSocket.readFromServer(bChunk, 0, toRead, toRead);

                if (readSize <= 0) {
                    break;
                }

                bodyStream.write(bChunk, 0, readSize);
                remaining -= readSize;
            }

            // Only a complete body is decrypted: it is read as UTF-8 text, trimmed and decrypted
            // with the per-upload cipher.
            if (remaining == 0) {
                byte[] bBody = bodyStream.toByteArray();
                String body = new String(bBody, "UTF-8").trim();
                String decryptPacket = cipher.decryptString(body);

                // The parse result is not checked here; callers decide success from retCode.
                uploadParser = new TalkFileUploadParse(bodyLen, packetNum, temp);
                uploadParser.parse(decryptPacket);
            }
        }

        return uploadParser;
    }
}
