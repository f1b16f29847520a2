/*
 * Runs a chat session over two polling HTTP packet links to the same server: one carries client
 * requests and their replies, the other delivers server-pushed packets. Each outgoing body is
 * ARIA-encrypted with a random per-instance key, and that key, RSA-encrypted with the server key
 * kept in the "TALK" preferences, is sent in front of it. Sent packets wait in asyncPacketMap, and
 * 1300 messages also wait in sendMsgMap, until a reply with the same sequence removes them. On a
 * session error reply, the pending packets are resent with a refreshed session id. Decrypted
 * replies go to the two ChatSocketListener instances given to connectSocket, which must run before
 * any send can succeed.
 */
package com.net.two.nine.three.tel.telink.utils.socket.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVAsyncHttpPacketProcess;
import com.calvivia.android.util.socket.packet.OVPacketListener;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ChatSocket {
	/**
	 * Given to both links as the repeat interval of their 1001 polling packet.
	 */
	private final int TALK_POLLING_DELEY = 10000;
	
	private Context mContext = null;
	
	private OVAsyncHttpPacketProcess socketCtoS = null;
	private OVAsyncHttpPacketProcess socketStoC = null;
	
	private ChatSocketListener socketCtoSListener = null;
	private ChatSocketListener socketStoCListener = null;
	
	/**
	 * Gate for 1329 requests that lack a start point: at 0 one request goes through, and each
	 * further such request only increments it. It returns to 0 on a successful 1327 reply, on a
	 * 1327 or 1329 send failure, or in disconnectSocket.
	 */
	private int requestMsgStateCount = 0;
	
	private String receiverId = null;
	private int isGroup = 1;
	
	/**
	 * Per-instance key, sent RSA-wrapped with every packet; it decrypts every reply on the request
	 * link.
	 */
	public String ariaKey = "";
	
	protected PlayOTOSQLiteExecute talkSql = null;
	
	/**
	 * Packets awaiting a reply, keyed by sequence. Replies, send failures and disconnectSocket
	 * empty it, and processChangeSession replays what is left in it.
	 */
	private Hashtable<Integer, ChatSendingData> asyncPacketMap = null;
	/**
	 * Holds only 1300 messages, keyed by sequence; whatever is still here at disconnectSocket is
	 * handed to chatDisconnectMsgSocket.
	 */
	private HashMap<Integer, ChatSendingData> sendMsgMap = null;
	
	private ChatDisconnectMsgSocket chatDisconnectMsgSocket = null;
	
	/**
	 * One instance serves each link; onSessionError and onRequestMsgState are raised only on the
	 * request link's listener.
	 */
	public interface ChatSocketListener {
		public void onSocketException();
		public void onSendFail(String packetNumber,int packetSequence);
		public void onDataRead(String packetNumber,int packetSequence,String packetData);
		public void onConnectFinish();
		public void onSessionError();
		public void onRequestMsgState();
	}
	
	public ChatSocket(Context context,PlayOTOSQLiteExecute talkSql, ChatDisconnectMsgSocket chatDisconnectMsgSocket) {
		mContext = context;
		this.talkSql = talkSql;
		this.chatDisconnectMsgSocket = chatDisconnectMsgSocket;
		
		UUID uuid = UUID.randomUUID();
		// The UUID text has 32 hex digits once its four dashes are removed; the first 24 are kept,
		// so ARIACipher and RSA.Encrypt get 24 ASCII bytes.
		ariaKey = uuid.toString().replace("-", "").substring(0,24);
		
		asyncPacketMap = new Hashtable<Integer, ChatSendingData>();
		sendMsgMap = new HashMap<Integer, ChatSendingData>();
	}
	
	public void setReceiverInfo(String receiverId,int isGroup) {
		this.receiverId = receiverId;
		this.isGroup = isGroup;
	}
	
	// Synchronized with the senders below: a link connects in its constructor and its
	// onConnectFinish (1005; 1319, and 1317 after DelayMessage) may send before the field is set.
	public synchronized void connectSocket(String sessionId,ChatSocketListener socketCtoSListener,ChatSocketListener socketStoCListener) {
		
		// Each listener is stored before its link is built, so callbacks raised while connecting
		// reach it. Any existing link is shut first, so only one poller per direction runs.
		this.socketCtoSListener = socketCtoSListener;
		if(socketCtoS != null) {
			socketCtoS.disconected();
		}
		socketCtoS = new OVAsyncHttpPacketProcess(mContext, DefineSocketInfo.SERVER_ADDRESS[0], DefineSocketInfo.SERVER_PORT[0], "/message", -1, true,false, packetCtoSListener);
		socketCtoS.setPollingData("1001", 1001, sessionId, "".getBytes(), TALK_POLLING_DELEY, "telink2");
		this.socketStoCListener = socketStoCListener;
		if(socketStoC != null) {
			socketStoC.disconected();
		}
		// The push link uses the same host on port 9081 and polls with the same session id.
		socketStoC = new OVAsyncHttpPacketProcess(mContext, DefineSocketInfo.SERVER_ADDRESS[0], 9081, "/message", -1, true,false, packetStoCListener);
		socketStoC.setPollingData("1001", 1001, sessionId, "".getBytes(), TALK_POLLING_DELEY, "telink2");
	}
	
	/**
	 * Tears down both links and resets per-conversation state, so a later connectSocket and
	 * setReceiverInfo start clean; ariaKey is kept.
	 */
	public void disconnectSocket() {
		
		if(socketCtoS != null) {
			socketCtoS.disconected();
			socketCtoS = null;
		}
		if(socketStoC != null) {
			socketStoC.disconected();
			socketStoC = null;
		}
		
		if(chatDisconnectMsgSocket != null) {
			// Handed over before the clear below, so chatDisconnectMsgSocket can still deal with
			// unanswered 1300 messages.
			chatDisconnectMsgSocket.moveSendMsgData(sendMsgMap);
		}
		asyncPacketMap.clear();
		sendMsgMap.clear();
		requestMsgStateCount = 0;
		this.receiverId = null;
		this.isGroup = 1;
	}
	
	/**
	 * With a full start point, every call sends a 1329. If any of the three values is missing,
	 * only the first call sends until the gate resets. Example: three such calls send once and
	 * leave the counter at 3; a later successful 1327 reply then raises onRequestMsgState.
	 */
	public void getMessageStateFromServer(String startMsgId,String startTime,String updateDate,String sessionId) {
		if(receiverId != null) {
			if(startMsgId == null || startTime == null || updateDate == null) {
				if(requestMsgStateCount != 0) {
					requestMsgStateCount++;
					return;
				}
				requestMsgStateCount++;
			}
			// Milliseconds modulo 999999999 give 0 to 999999998, which fits an int; the other
			// senders use the same scheme.
			int seq = (int)(System.currentTimeMillis() % 999999999);
			// The body carries the session id from preferences, while the header uses the
			// sessionId argument.
			String data = TalkNewMakePacket.make1329(mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", ""),receiverId , isGroup+"", startMsgId, startTime, updateDate);
			sendPacket("1329",seq,sessionId,data);
		}
	}
	
	/**
	 * Returns -1 without sending when the request link is down. Otherwise it records the message
	 * in sendMsgMap under the caller's sequence, sends it as 1300 and returns that sequence.
	 */
	public int sendMsgPacket(int packetSeq,String sessionId,String bodyData,String checkMsgId) {
		if(socketCtoS == null) {
			packetSeq = -1;
		}else {
			ChatSendingData sendingCheckData = new ChatSendingData("1300", bodyData, checkMsgId, packetSeq);
			sendMsgMap.put(packetSeq, sendingCheckData);
			sendPacket(socketCtoS,"1300",packetSeq,sessionId,bodyData, sendingCheckData);
		}
		return packetSeq;
	}
	
	/**
	 * Returns the time-based sequence so the caller can match the reply; -1 means there is no
	 * request link.
	 */
	public synchronized int sendPacket(String packetNumber,String sessionId,String bodyData) {
		if(socketCtoS == null) {
			return -1;
		}
		int seq = (int)(System.currentTimeMillis() % 999999999);
		sendPacket(packetNumber,seq,sessionId,bodyData);
		return seq;
	}
	
	public synchronized void sendPacket(String packetNumber,int packetSeq,String sessionId,String bodyData) {
		sendPacket(socketCtoS, packetNumber, packetSeq, sessionId, bodyData, new ChatSendingData(packetNumber,bodyData,null,packetSeq));
	}
	
	/**
	 * Encrypts and sends one packet on the given link; a null link does nothing. The server RSA
	 * key is read as decimal strings, and any exception ends the send.
	 */
	public void sendPacket(OVAsyncHttpPacketProcess socket,String packetNumber,int packetSeq,String sessionId,String bodyData,ChatSendingData sendingCheckData) {
		if(socket != null) {
			try {
				Log.i("OV_TALK_C_TO_S", "PACKET_Number >> "+packetNumber);
				Log.i("OV_TALK_C_TO_S", "PACKET_Seq >> "+packetSeq);
				Log.i("OV_TALK_C_TO_S", "PACKET_Data >> "+bodyData);
				
				SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
				String modulus = spf.getString("RSA_MODULUS",null);
				String exponent = spf.getString("RSA_EXPONENT",null);
				// Without a stored server key, nothing is sent or tracked.
				if(modulus == null || exponent == null) {
					return;
				}
				// Cuts a decimal tail so BigInteger can parse the string, e.g. "12345.0" becomes
				// "12345"; a dot at index 0 is left as is.
				if(modulus.indexOf(".") > 0) {
					modulus = modulus.substring(0,modulus.indexOf("."));
				}
				
				PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus),
		                new BigInteger(exponent));
				byte[] encdata = RSA.Encrypt(ariaKey.getBytes(),pubkey);
				String encBase64Data = Base64.encode(encdata);
				ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
				// The wire body is the Base64 of the RSA-encrypted ariaKey followed directly by
				// the ARIA-encrypted text.
				String retSendData = encBase64Data+cipher.encryptString(bodyData);
				// send1005Packet passes null, so a 1005 is never tracked or replayed.
				if(sendingCheckData != null) {
					asyncPacketMap.put(packetSeq, sendingCheckData);
				}
				
				socket.sendPacket(packetNumber, packetSeq,sessionId,retSendData.getBytes("UTF-8"),"telink2");
			}catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Handles packets on the push link. A failed decrypt turns the data into null, which still
	 * goes on to parsing or to the listener.
	 */
	private void processNetworkResultDataStoC(String packetNumber,int packetSeq,String packetData) {
		try {
			if(packetData != null) {
				// Key info and server time packets are encrypted with the session's own key
				if(packetNumber.equals("1005") || packetNumber.equals("1020")) {
					ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
					packetData = cipher.decryptString(packetData.trim());
				}else {
					ARIACipher cipher = new ARIACipher(DefineClientInfo.ARIA_KEY);
					packetData = cipher.decryptString(packetData.trim());
				}
			}
		}catch(Exception e) {
			packetData = null;
		}
		
		// These three go straight to the listener with no return code check.
		if(packetNumber.equals("1320") 
				|| packetNumber.equals("1322")
				|| packetNumber.equals("1323")) {
			
			Log.v("OV_TALK_S_TO_C", "PACKET_Number << "+packetNumber);
			Log.v("OV_TALK_S_TO_C", "PACKET_Seq << "+packetSeq);
			Log.v("OV_TALK_S_TO_C", "PACKET_Data << "+packetData);
			
			if(socketStoCListener != null) {
				socketStoCListener.onDataRead(packetNumber, packetSeq, packetData);
			}
		}else {
			TalkNewParseBase baseParse = new TalkNewParseBase();
			baseParse.parse(packetData);
			int retCode = (int)baseParse.retCode;
			// A session error is not passed on: the session is marked out of sync and a 1005 is
			// sent on the push link.
			if (retCode == -504 || retCode == -413) {           	
				SessionUtil.makeSessionUnSynch(mContext,talkSql);
				send1005Packet();
			} else {
				if(socketStoCListener != null) {
					socketStoCListener.onDataRead(packetNumber, packetSeq, packetData);
				}
			}
		}
	}
	
	/**
	 * Sends an untracked 1005 on the push link with the stored session id; it does nothing until
	 * connectSocket has run.
	 */
	public synchronized void send1005Packet() {
		String sessionId = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID","");
		int seq = (int)(System.currentTimeMillis() % 999999999);
		sendPacket(socketStoC, "1005",seq,sessionId,TalkNewMakePacket.make1005(sessionId), null);
	}
	
	/**
	 * Drops the sequence from both maps, then gives the reply to the request link listener; an
	 * unknown sequence changes nothing.
	 */
	private void removeSendMap(String packetNumber,int packetSeq,String packetData) {
		if(sendMsgMap.containsKey(packetSeq)) {
			sendMsgMap.remove(packetSeq);
		}
		if(asyncPacketMap.containsKey(packetSeq)) {
			asyncPacketMap.remove(packetSeq);
		}
		
		if(socketCtoSListener != null) {
			socketCtoSListener.onDataRead(packetNumber, packetSeq, packetData);
		}
	}
	
	/**
	 * Every reply on the request link is decrypted with ariaKey (null on failure), and its return
	 * code picks the path.
	 */
	private void processNetworkResultDataCtoS(String packetNumber,int packetSeq,String packetData) { 
		try {
			if(packetData != null) {
				ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
				packetData = cipher.decryptString(packetData.trim());
			}
		}catch(Exception e) {
			packetData = null;
		}
		TalkNewParseBase baseParse = new TalkNewParseBase();
		baseParse.parse(packetData);
		int retCode = (int)baseParse.retCode;
		
		Log.e("OV_TALK_C_TO_S", "PACKET_Number << "+packetNumber);
		Log.e("OV_TALK_C_TO_S", "PACKET_Seq << "+packetSeq);
		Log.e("OV_TALK_C_TO_S", "RET_CODE << "+retCode);
		if(packetData != null) {
			Log.e("OV_TALK_C_TO_S", "PACKET_Data << "+packetData);
		}
		
		// Example: a 1329 reply with code 0 takes this branch, and a 1300 reply with code 0 takes
		// the default case below. Both end in removeSendMap, as every code except -504 and -413
		// does.
		if (retCode > 0 || (retCode > -2 && "1329".equals(packetNumber))) {
			
			// If more 1329 requests were held back in the meantime (count above 1),
			// onRequestMsgState is raised; in either case the gate opens.
			if("1327".equals(packetNumber) && retCode > 0) {
				if(requestMsgStateCount > 1) {
					requestMsgStateCount = 0;
					if(socketCtoSListener != null) {
						socketCtoSListener.onRequestMsgState();
					}
				} else if(requestMsgStateCount == 1) {
					requestMsgStateCount = 0;
				}
			}
			
			removeSendMap(packetNumber, packetSeq, packetData);
		}else {
			switch(retCode) {
	    	case -504:
	    	case -413:
	    		// On a session error the packet stays pending. A new session id replays all
	    		// pending packets; no id raises onSessionError.
	    		String sessionId = SessionUtil.makeSessionUnSynch(mContext,talkSql);
	    		if(sessionId != null) {
	    			processChangeSession(sessionId);
	    		}else {
	    			if(socketCtoSListener != null) {
	    				socketCtoSListener.onSessionError();
	    			}
	    		}
	    		
	    		break;
	    	default:
	    		removeSendMap(packetNumber, packetSeq, packetData);
	    		break;
			}
		}
	}
	
	/**
	 * Resends every pending packet under its old sequence, with the new id set in the header and
	 * in the body's session_id. Bodies must be JSON objects; the first parse failure ends the
	 * loop.
	 */
	private void processChangeSession(String sessionId) {
		try {
        	Iterator<Integer> iterator = asyncPacketMap.keySet().iterator();
        	while(iterator.hasNext()) {
        		Integer packetSeq = iterator.next();
        		if(asyncPacketMap.containsKey(packetSeq)) {
        			ChatSendingData sendingCheckData = asyncPacketMap.get(packetSeq);
        			JSONParser jParse = new JSONParser();
        			JSONObject jObj = (JSONObject)jParse.parse(sendingCheckData.bodyData.trim());
        			jObj.put("session_id", sessionId);
        			// Re-putting an existing key into asyncPacketMap adds no key, so the iteration
        			// carries on.
        			sendPacket(sendingCheckData.packetNum, packetSeq, sessionId, jObj.toJSONString());
        		}
        	}
		}catch(Exception e) {
			Log.e("OV_TALK", e.toString(),e);
		}
	}
	
	private OVPacketListener packetStoCListener = new OVPacketListener() {
		
		@Override
		public void onSocketException() {
			if(socketStoCListener != null) {
				socketStoCListener.onSocketException();
			}
		}
		
		@Override
		public void onSendFail(String packetNumber,int packetSequence) {
			if(socketStoCListener != null) {
				socketStoCListener.onSendFail(packetNumber,packetSequence);
			}
		}
		
		@Override
		public void onDataRead(String packetNumber,int packetSequence,String packetData) {
			processNetworkResultDataStoC(packetNumber,packetSequence,packetData);
		}
		
		@Override
		public void onConnectFinish() {
			if(socketStoCListener != null) {
				socketStoCListener.onConnectFinish();
			}
		}
	};
	
	private OVPacketListener packetCtoSListener = new OVPacketListener() {
		
		@Override
		public void onSocketException() {
			if(socketCtoSListener != null) {
				socketCtoSListener.onSocketException();
			}
		}
		
		@Override
		public void onSendFail(String packetNumber,int packetSequence) {
			if(socketCtoSListener != null) {
				socketCtoSListener.onSendFail(packetNumber,packetSequence);
			}
			
			// A failed 1327 or 1329 opens the 1329 gate. The failed packet leaves asyncPacketMap,
			// while sendMsgMap keeps its entry.
			if("1327".equals(packetNumber)
					|| "1329".equals(packetNumber)) {
				requestMsgStateCount = 0;
			}
			if(asyncPacketMap.containsKey(packetSequence)) {
        		asyncPacketMap.remove(packetSequence);
        	}
		}
		
		@Override
		public void onDataRead(String packetNumber,int packetSequence,String packetData) {
			processNetworkResultDataCtoS(packetNumber,packetSequence,packetData);
		}
		
		@Override
		public void onConnectFinish() {
			if(socketCtoSListener != null) {
				socketCtoSListener.onConnectFinish();
			}
		}
	};
}
