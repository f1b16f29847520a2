/*
 * Runs off the main thread to tell the file server that an upload is finished or cancelled, chosen
 * by isCancel. doInBackground connects an OVSocket, builds a 1402 (finish) or 1403 (cancel) packet
 * with a fresh random key, writes it, and reads one framed reply through getResultData.
 * getResultData decrypts the reply body with that same key and hands the JSON to
 * TalkFileUploadParse. onPostExecute then passes packetNum and the parsed reply, or null on
 * failure, to the listener. setServerInfo must be called before executeTask to replace the
 * DefineSocketInfo defaults.
 */
package com.net.two.nine.three.tel.telink.utils.socket.file.upload;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.calvivia.android.util.socket.OVSocket;

import java.util.UUID;

public class TalkFileUploadFinishTask extends AsyncTask<Void, Void, Boolean>{
	
	/**
	 * Defaults come from DefineSocketInfo; setServerInfo can replace these and both timeouts,
	 * which are passed unchanged to OVSocket.connect.
	 */
	private String[] serverAddress = DefineSocketInfo.FILE_SERVER_ADDRESS;
	private int[] serverPort = DefineSocketInfo.FILE_SERVER_PORT;
	
	private int connectTimeOut = 5000;
	private int readTimeOut = 15000;
	
	private String sessionId = null;
	private String packetNum = null;
	private boolean isCancel = false;
	private String fileId = null;
	
	private SharedPreferences spf;
	
	private OVSocket ovSocket = null;
	
	/**
	 * finishedListener may be null, and then no callback is made; resultParse is written by
	 * doInBackground and read by onPostExecute.
	 */
	private UploadFinishedListener finishedListener = null;
	private TalkFileUploadParse resultParse = null;
	
	public interface UploadFinishedListener {
		void onFinishedUpload(String packetNum, TalkFileUploadParse resultParse);
	}
	
	public TalkFileUploadFinishTask(SharedPreferences spf, String sessionId, boolean isCancel, String packetNum, String fileId, UploadFinishedListener listener) {
		this.sessionId = sessionId;
		this.isCancel = isCancel;
		this.packetNum = packetNum;
		this.fileId = fileId;
		
		this.finishedListener = listener;
		
		this.spf = spf;
	}
	
	public void setServerInfo(String[] serverAddress, int[] serverPort, int connectTimeOut, int readTimeOut) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		
		this.connectTimeOut = connectTimeOut;
		this.readTimeOut = readTimeOut;
	}
	
	/**
	 * From Honeycomb on, the task runs on THREAD_POOL_EXECUTOR so several of these tasks can run
	 * at once; older releases only have execute.
	 */
	@SuppressLint("InlinedApi")
	public final void executeTask(Void... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}

	@Override
	protected void onPreExecute() {
		
	}

	/**
	 * Runs on the main thread. On true, resultParse is passed even though it is null when the
	 * reply was short; on false the listener always gets null.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if(finishedListener != null) {
			if(result) {
				finishedListener.onFinishedUpload(packetNum, resultParse);
			} else {
				finishedListener.onFinishedUpload(packetNum, null);
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			// 새로운 OVSocket 생성한다
			ovSocket = new OVSocket();
			// If connect returns false, nothing is sent and the method falls through to return
			// false.
			if(ovSocket.connect(serverAddress, serverPort, connectTimeOut, readTimeOut)){
				// 키를 생성한다
				UUID uuid = UUID.randomUUID();
				// A UUID string is 36 chars; dropping the four hyphens leaves 32 hex chars, and
				// the first 24 become the key, so getBytes yields 24 bytes.
				String ariaKey = uuid.toString().replace("-", "").substring(0, 24);
				
				ARIACipher ariaCipher = new ARIACipher(ariaKey.getBytes());
				
				// The same ariaKey is given to the packet builder and to ariaCipher, so the reply
				// is decrypted with the key used for this request.
				byte[] bSendData = null;
				
				if(isCancel){
					// 업로드 취소 패킷을 생성한다
					bSendData = TalkNewMakeFilePacket.makeTcp1403(spf, ariaKey, sessionId, fileId, 0);
				}else{
					// 업로드 완료 패킷을 생성한다
					bSendData = TalkNewMakeFilePacket.makeTcp1402(spf, ariaKey, sessionId, fileId, 0);
				}
				
				ovSocket.writeToServer(bSendData);
				
				resultParse = getResultData(ovSocket, ariaCipher);
				
				// Returns true once a reply read was attempted, even if getResultData returned
				// null.
				return true;
			}
		}catch(Exception e){
			// Any exception, including JSON or cast errors thrown from parse, is logged and ends
			// in return false.
			Log.e("OV_TALK", e.toString(), e);
		}finally{
			// disconnect runs on every path: success, failed connect or exception.
			ovSocket.disconnect();
		}
		
		return false;
	}
	
	/**
	 * 패킷의 결과 값을 받아온다.
	 * @param ovSocket
	 * @param ariaCipher
	 * @return 서버에서 받은 string을 TalkFileUploadParse 형태로 가져온다.
	 * @throws Exception
	 */
	private TalkFileUploadParse getResultData(OVSocket ovSocket, ARIACipher ariaCipher) throws Exception {
		// Returns null unless both the full 16-byte header and the full body are read.
		TalkFileUploadParse fileUploadParse = null;
		int headerReadSize = 0;
		// 서버에서의 응답은 "패킷 길이(8) + 번호(4) + 순서(4)"로 받아온다.
		byte[] bHeader = new byte[16];
		// A read shorter than 16 bytes skips parsing and leaves the result null.
		headerReadSize = ovSocket.readFromServer(bHeader, 0, 16, 16);
		if(headerReadSize == 16){
			byte[] bBodyLen = new byte[8];
			byte[] bPacketNum = new byte[4];
			byte[] bPacketSeq = new byte[4];
			
			System.arraycopy(bHeader, 0, bBodyLen, 0, 8);
			System.arraycopy(bHeader, 8, bPacketNum, 0, 4);
			System.arraycopy(bHeader, 12, bPacketSeq, 0, 4);
			
			// Bytes 0-7 give the body length, 8-11 the packet number and 12-15 its sequence,
			// decoded by DataUtil.
			long bodyLen = DataUtil.byteToLong(bBodyLen);
			int packetNum = DataUtil.byteToInt(bPacketNum);
			int packetSeq = DataUtil.byteToInt(bPacketSeq);
			
			// bodyLen is narrowed to int for the buffer; for example, a header length of 120
			// allocates and reads 120 bytes.
			byte[] bBody = new byte[(int)bodyLen];
			int bodyReadSize = ovSocket.readFromServer(bBody, 0, (int)bodyLen, (int)bodyLen);
			// The body is taken as UTF-8 text, trimmed, then decrypted; the three header values
			// are kept on the parse result.
			if(bodyReadSize == bodyLen){
				// 암호화된 데이터를 복호화 한다.
				String decodeData = ariaCipher.decryptString(new String(bBody, "UTF-8").trim());
				// json으로 파싱
				fileUploadParse = new TalkFileUploadParse(bodyLen, packetNum, packetSeq);
				// Exceptions thrown by parse propagate up to doInBackground.
				fileUploadParse.parse(decodeData.trim());
			}
		}
		
		return fileUploadParse;
	}
}
