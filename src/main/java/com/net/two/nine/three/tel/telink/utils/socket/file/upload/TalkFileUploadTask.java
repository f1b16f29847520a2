/*
 * Uploads a file, with an optional thumbnail, to a file server as a background AsyncTask, resuming
 * from offsets the server reports. onPreExecute shows the progress dialog. doInBackground
 * connects, sends the prepared first packet and reads the server's reply through getResultData. It
 * then sends a length header, the thumbnail bytes and the file bytes, and reads a second reply.
 * The integer code it returns drives onPostExecute, which dismisses the dialog and calls the
 * UploadListener. uploadCancel sets a flag that the send loops poll between chunks.
 */
package com.net.two.nine.three.tel.telink.utils.socket.file.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.calvivia.android.util.socket.OVSocket;

import java.io.File;
import java.io.FileInputStream;
import java.net.SocketException;

public class TalkFileUploadTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Result codes returned by doInBackground and branched on in onPostExecute. Only
     * FILE_UPLOAD_RET_CODE_ERROR forwards the server's retCode to the listener; the other failures
     * that reach a callback report -2, and NULL_LISTENER and UNKNOWN reach none.
     */
    private static final int FILE_UPLOAD_SUCCESS = 1;
    private static final int FILE_UPLOAD_RET_CODE_ERROR = -1;
    private static final int FILE_UPLOAD_USER_CANCEL = -101;
    private static final int FILE_UPLOAD_NOT_FOUND = -102;
    private static final int FILE_UPLOAD_NOT_PREPARE = -103;
    private static final int FILE_UPLOAD_NOT_CONNECT = -104;
    private static final int FILE_UPLOAD_EXCEPTION = -105;
    private static final int FILE_UPLOAD_NULL_LISTENER = -106;
    private static final int FILE_UPLOAD_INTERRUPT_ERROR = -107;
    private static final int FILE_UPLOAD_IO_ERROR = -108;
    private static final int FILE_UPLOAD_UNKNOWN = -110;

    private OVSocket ovSocket;
    private DialogProgress dp;
    private UploadListener listener;

    /**
     * Default server address and port arrays, passed whole to OVSocket.connect; setServerInfo
     * replaces them.
     */
    private String[] serverAddress = DefineSocketInfo.FILE_SERVER_ADDRESS;
    private int serverPort[] = DefineSocketInfo.FILE_SERVER_PORT;
    /**
     * Timeouts in milliseconds: 5 s to connect, 60 s per read.
     */
    private int connectTimeOut = 5 * 1000;
    private int readTimeOut = 60 * 1000;

    /**
     * Built from ariaKey's bytes in doInBackground and used to decrypt both server replies.
     */
    private ARIACipher cipher;

    // PREPARE 파라미터
    private String packetNum = null;
    /**
     * Ready-made request, written to the socket unchanged as the first packet of the exchange.
     */
    private byte[] firstBodyData = null;

    private File file;
    private File thumb;
    private String fileId;
    /**
     * Sequence value placed in the upload header built by TalkNewMakeFilePacket, together with
     * uploadPacketNum.
     */
    private int pktSeq = 0;

    private String ariaKey;
    /**
     * Caller token handed back in every listener call; when it is a MsgInfo the task also writes
     * image sizes and sending flags into it.
     */
    private Object key = null;

    private Context mContext;

    /**
     * Second server reply, set on the background thread and read in onPostExecute once the task
     * finishes.
     */
    private TalkFileUploadParse completeParse = null;

    /**
     * Set by uploadCancel and polled before each chunk write, so a chunk already being written
     * still completes.
     */
    private boolean isCancel;
    private int uploadPacketNum;

    public TalkFileUploadTask(DialogProgress dp, String ariaKey, String packetNum, int uploadPacketNum, byte[] firstBodyData, File file, File thumb, String fileId, int pktSeq, Object key, UploadListener listener, Context context) {
        this.dp = dp;
        this.packetNum = packetNum;
        this.firstBodyData = firstBodyData;
        this.file = file;
        this.thumb = thumb;
        this.fileId = fileId;
        this.pktSeq = pktSeq;
        this.key = key;
        this.listener = listener;
        this.mContext = context;
        this.ariaKey = ariaKey;
        this.uploadPacketNum = uploadPacketNum;
    }

    @SuppressLint("InlinedApi")
    public final void executeTask(Void... voids) {
        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
        // executor lets several uploads run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voids);
        } else {
            super.execute(voids);
        }
    }

    public void uploadCancel(){
        isCancel = true;
    }

    /**
     * The fields set here are only read in doInBackground, so this has effect only when called
     * before executeTask.
     */
    public void setServerInfo(String[] serverAddress, int serverPort[], int connectTimeOut, int readTimeOut) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (dp != null) {
            dp.dismiss();
        }

        // FILE_UPLOAD_SUCCESS is only produced when listener is non-null, so this call needs no
        // null check.
        if (result == FILE_UPLOAD_SUCCESS && completeParse != null) {
            listener.onResultFileUpLoad(key, packetNum, completeParse);
        } else {
            // Clears the sending and upload flags so the message no longer counts as in transfer.
            if (key instanceof MsgInfo) {
                MsgInfo msgInfo = (MsgInfo) key;
                msgInfo.setSending(false);
                msgInfo.setUpload(false);
            }

            Toast.makeText(mContext, mContext.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();

            // A server refusal in the final reply passes the server's own retCode on to the
            // listener.
            if (result == FILE_UPLOAD_RET_CODE_ERROR && completeParse != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, completeParse.retCode);
            } else if (result == FILE_UPLOAD_USER_CANCEL && mContext != null) {
                // User cancel and every local failure below report the same -2 code.
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_NOT_FOUND && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_NOT_PREPARE && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_NOT_CONNECT && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_INTERRUPT_ERROR && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_IO_ERROR && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_EXCEPTION && mContext != null) {
                listener.onResultFileUpLoadFail(key, fileId, packetNum, -2);
            } else if (result == FILE_UPLOAD_NULL_LISTENER && mContext != null) {

            } else if (result == FILE_UPLOAD_UNKNOWN){

            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (dp != null) {
            dp.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Integer result;

        FileInputStream fis = null;
        FileInputStream thumbIs = null;

        // 파일존재 체크
        if (!file.exists()) {
            // A missing file ends the task before any connection is made.
            result = FILE_UPLOAD_NOT_FOUND;

            return result;
        }

        // 리스너 체크
        if (listener == null) {
            // Without a listener the task stops here, and onPostExecute only shows the failure
            // toast.
            result = FILE_UPLOAD_NULL_LISTENER;

            return result;
        }

        try {
            // 암호화 객체
            cipher = new ARIACipher(ariaKey.getBytes());

            // 소켓객체~
            ovSocket = new OVSocket();
            // A false return gives FILE_UPLOAD_NOT_CONNECT; a SocketException thrown later in the
            // exchange maps to the same code.
            if (!ovSocket.connect(serverAddress, serverPort, connectTimeOut, readTimeOut)) {
                result = FILE_UPLOAD_NOT_CONNECT;

                return result;
            }

            ovSocket.writeToServer(firstBodyData);

            Log.i("OV_TALK_C_TO_S", "FILE_SEND_PKT_NUM >> " + packetNum);

            // The prepare reply carries the fileId and the thumbOffset and fileOffset already held
            // by the server, from which the rest of the upload resumes.
            TalkFileUploadParse uploadParse = getResultData(ovSocket, cipher);

            // Null means the header or body came back short or with an out-of-range length; a
            // retCode of zero or less is a refusal.
            if (uploadParse == null || uploadParse.retCode <= 0) {
                result = FILE_UPLOAD_NOT_PREPARE;

                return result;
            }

            Log.d("OV_TALK_C_TO_S", "FILE_RECV_FILE_RET << " + uploadParse.retCode);
            Log.d("OV_TALK_C_TO_S", "FILE_RECV_FILE_ID << " + uploadParse.fileId);

            long dataLen = 0L;
            if (thumb != null) {
                dataLen += thumb.length();

                if (key != null && key instanceof MsgInfo) {
                    MsgInfo msgInfo = (MsgInfo) key;
                    // message types whose content is an image
                    if (msgInfo.getMsgType() == 5 || msgInfo.getMsgType() == 3 || msgInfo.getMsgType() == 15) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels,
                        // so only the image size is read.
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(thumb.getAbsolutePath(), option);
                        msgInfo.setThumbWidth(String.valueOf(option.outWidth));
                        msgInfo.setThumbHeight(String.valueOf(option.outHeight));
                    }
                }

            }


            // Reports the full file length and the resume offset, so progress can start partway
            // through the file.
            listener.onUpLoadStart(key, uploadParse.fileId, file.length(), uploadParse.fileOffset);

            // An interrupt during this pause ends the task with FILE_UPLOAD_INTERRUPT_ERROR.
            Thread.sleep(500);


            if (key != null && key instanceof MsgInfo) {
                MsgInfo msgInfo = (MsgInfo) key;
                if (msgInfo.getMsgType() == 5 || msgInfo.getMsgType() == 3 || msgInfo.getMsgType() == 15) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), option);
                    msgInfo.setOriWidth(String.valueOf(option.outWidth));
                    msgInfo.setOriHeight(String.valueOf(option.outHeight));
                }
            }

            // Bytes still to send, e.g. thumb 10,000 plus file 1,000,000 minus thumbOffset 0 and
            // fileOffset 400,000 gives 610,000.
            dataLen += file.length();
            dataLen -= uploadParse.thumbOffset;
            dataLen -= uploadParse.fileOffset;

            // The header announces dataLen, so the thumbnail and file bytes that follow it must
            // add up to exactly that count.
            byte[] sendPktDta = TalkNewMakeFilePacket.makeFilePacketData(dataLen, uploadPacketNum, pktSeq);

            ovSocket.writeToServer(sendPktDta);
            Log.i("OV_TALK_C_TO_S", "FILE_UPLOAD_PKT_NUM >> " + uploadPacketNum);

            // One 256 KiB buffer shared by the thumbnail and file loops.
            byte[] sendDta = new byte[256 * 1024];

            int readsize;
            if (thumb != null) {
                thumbIs = new FileInputStream(thumb);
                try {
                    // Skips the part the server already holds; an offset at or past the end leaves
                    // the thumbnail unsent.
                    if (uploadParse.thumbOffset != 0 && uploadParse.thumbOffset < thumb.length()) {
                        thumbIs.skip(uploadParse.thumbOffset);
                    }

                    if (uploadParse.thumbOffset < thumb.length()) {
                        while ((readsize = thumbIs.read(sendDta)) != -1) {

                            if (isCancel) {
                                break;
                            }
                            ovSocket.writeToServer(sendDta, 0, readsize);
                            // Advances the thumbnail offset by the bytes actually read; the last
                            // chunk may be shorter than the buffer.
                            uploadParse.thumbOffset += readsize;
                        }
                    }
                } finally {
                    thumbIs.close();
                }
            }
            try {

                fis = new FileInputStream(file);
                // Same resume rule as the thumbnail: skip what the server holds, send nothing if
                // it holds it all.
                if (uploadParse.fileOffset != 0 && uploadParse.fileOffset < file.length()) {
                    fis.skip(uploadParse.fileOffset);
                }

                if (uploadParse.fileOffset < file.length()) {
                    while ((readsize = fis.read(sendDta)) != -1) {
                        if (isCancel) {
                            // 유저가 취소하면 중단
                            break;
                        }

                        ovSocket.writeToServer(sendDta, 0, readsize);
                        uploadParse.fileOffset += readsize;

                        if (listener != null) {
                            // Reports the absolute offset, which includes the resumed part, not
                            // just the bytes sent in this run.
                            listener.onUpLoadProgress(key, uploadParse.fileId, uploadParse.fileOffset);
                        }
                    }
                }

                // A cancel returns before the completion reply is read; the finally blocks still
                // close the stream and disconnect.
                if (isCancel) {
                    result = FILE_UPLOAD_USER_CANCEL;

                    return result;
                }

                // Completion reply, read the same way as the prepare reply.
                completeParse = getResultData(ovSocket, cipher);

                if (completeParse.retCode > 0) {
                    Log.d("OV_TALK_C_TO_S", "FILE_RECV_FILE_UPLOAD_RET << " + completeParse.retCode);
                    // Stores the local file length in the reply for the listener.
                    completeParse.fileLength = file.length();

                    // Success needs a positive retCode and a listener.
                    result = listener != null ? FILE_UPLOAD_SUCCESS : FILE_UPLOAD_UNKNOWN;
                } else {
                    result = listener != null ? FILE_UPLOAD_RET_CODE_ERROR : FILE_UPLOAD_UNKNOWN;
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (InterruptedException e){
            // Exceptions become result codes, so onPostExecute always receives a value.
            result = FILE_UPLOAD_INTERRUPT_ERROR;
        } catch (SocketException e){
            result = FILE_UPLOAD_NOT_CONNECT;
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
            result = listener != null ? FILE_UPLOAD_EXCEPTION : FILE_UPLOAD_UNKNOWN;
        } finally {
            // Runs on every exit after the socket is created, including the early returns.
            if (ovSocket != null) {
                ovSocket.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads one reply: a 16-byte header with the body length in bytes 0 to 7, packet number in
     * bytes 8 to 11 and sequence in bytes 12 to 15, then the body. The body is read as UTF-8 text,
     * trimmed, decrypted and parsed into a TalkFileUploadParse. It returns null when either read
     * comes back short or the length is out of range; decryption or parsing failures propagate to
     * the caller.
     */
    private TalkFileUploadParse getResultData(OVSocket ovSocket, ARIACipher cipher) throws Exception {
        TalkFileUploadParse uploadParse = null;
        byte packetHeader[] = new byte[16];
        if (16 == ovSocket.readFromServer(packetHeader, 0, 16, 16)) {
            // body 길이
            byte[] bodyTemp = new byte[8];
            // 패킷 번호
            byte[] packetNumTemp = new byte[4];
            // 패킷 순서
            byte[] packetSeqTemp = new byte[4];

            // byte배열에서 body 길이
            System.arraycopy(packetHeader, 0, bodyTemp, 0, 8);
            // byte배열에서 패킷 번호
            System.arraycopy(packetHeader, 8, packetNumTemp, 0, 4);
            // byte배열에서 패킷 순서
            System.arraycopy(packetHeader, 12, packetSeqTemp, 0, 4);

            long bodyLen = DataUtil.byteToLong(bodyTemp);
            int packetNum = DataUtil.byteToInt(packetNumTemp);
            int packetSeq = DataUtil.byteToInt(packetSeqTemp);

            // Keeps the length within 0..Integer.MAX_VALUE so the int cast below cannot change its
            // value.
            if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE) {
                return null;
            }

            byte body[] = new byte[(int) bodyLen];
            // The body is used only when the full declared length is returned.
            if (bodyLen == ovSocket.readFromServer(body, 0, (int) bodyLen, (int) bodyLen)) {
                String read = new String(body, "UTF-8");
                String resultStr = cipher.decryptString(read.trim());

                Log.d("OV_TALK_C_TO_S", "FILE_RECV_RESULT_STR << " + resultStr);

                uploadParse = new TalkFileUploadParse(bodyLen, packetNum, packetSeq);
                uploadParse.parse(resultStr);
            }
        }

        return uploadParse;
    }

    /**
     * Callbacks the task makes. onUpLoadStart and onUpLoadProgress run on the background thread;
     * the result and failure calls run from onPostExecute.
     */
    public interface UploadListener {
        void onUpLoadStart(Object key, String fileId, long sentLength, long fileOffset);

        void onUpLoadProgress(Object key, String fileId, long sentLength);

        void onResultFileUpLoad(Object key, String packetId, TalkFileUploadParse uploadParser);

        void onResultFileUpLoadFail(Object key, String filePath, String packetId, long retCode);

    }
}
