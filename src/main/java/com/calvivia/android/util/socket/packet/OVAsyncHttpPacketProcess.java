/*
 * Wraps a queued HTTP socket so callers can send numbered packets as HTTP/1.1 requests and get
 * parsed replies back through OVPacketListener. Either constructor goes through initSocketInfo,
 * which creates the OVQueueHttpSocket and attaches ovQueueSocketListener; that listener turns
 * connect, read and send events into listener calls. sendPacket and setPollingData both build a
 * request with packet-num, packet-seq and optional ss-id and app-type headers, then queue its
 * ISO-8859-1 bytes on the socket. lastAccessTime is shared by sendPacket, the connect callback and
 * the polling thread, so any send postpones the next poll. disconected stops polling and closes
 * the socket.
 */
package com.calvivia.android.util.socket.packet;

import android.content.Context;

import java.nio.charset.Charset;

import com.calvivia.android.util.socket.OVQueueHttpSocket;
import com.calvivia.android.util.socket.OVQueueHttpSocketListener;
import com.calvivia.android.util.socket.OVQueueSocketMessage;
import com.calvivia.android.util.socket.util.HttpInfo;
import com.calvivia.android.util.socket.util.HttpInfoUtil;

/*
 * 간단한 설명 : Socket처리 및 Packet을 만드는 부분이 모두포함된 OVTalk Protocol객체
 */
public class OVAsyncHttpPacketProcess {
	private String strMethod = "POST";
	private String strDir = "";
	
	private long lastAccessTime = 0;					// KeepAlive를 위해서 사용됨. 마지막 SocketData가 처리가 될떄 마다 시간을 업데이트 한다.
	private long pollingTime = 0;
	private OVQueueSocketMessage pollingData = null;
	
	private	OVQueueHttpSocket ovSocket = null;			// QueueSocket을 처리 하는 객체
	private boolean isAlive = false;					// KeepAlive처리를 위해서 사용되는 변수
	
	private OVPacketListener packetListener = null;

	private boolean isPolling = true;					// 폴링 처리를 위한 상태값 확인용 변수
	
	// Polling 처리를 스래드가 시작
	private	Runnable pollingThread = new Runnable()
	{
		@Override
		public void run() {
			while (isPolling) {
				try {
					long curTime = System.currentTimeMillis();
					// Polls once pollingTime ms have passed since the last send; with
					// lastAccessTime 10000 and pollingTime 30000 the poll goes out at the first
					// check at or after 40000, and with pollingTime 0 it goes out at every
					// wake-up.
					if (curTime >= lastAccessTime + pollingTime) {
						if (ovSocket != null && pollingData != null) {
							lastAccessTime = System.currentTimeMillis();
							ovSocket.writeToMessage(pollingData);
						}
					}
					
					// 1초 마다 수행 시키게 설정.
					synchronized (pollingThread) {
						// The one-second wait bounds how often the check runs, and the notify in
						// disconected cuts it short so the loop sees isPolling false at once; any
						// exception, including an interrupt, is swallowed and the loop keeps
						// going.
						pollingThread.wait(1000);
					}
				} catch (Exception e) {}
			}
		}
	};
	
	public OVAsyncHttpPacketProcess(
			Context context,
			String serverAddr,
			int serverPort,
			String dir,
			int packetTimeOut,
			boolean isAlive,
			boolean isOTOG,
			OVPacketListener packetListener)
	{
		// A single address and port become one-element arrays so both constructors share the array
		// form.
		initSocketInfo(context, new String[] { serverAddr }, new int[] { serverPort }, dir, packetTimeOut, isAlive, isOTOG, packetListener);
	}
	
	public OVAsyncHttpPacketProcess(
			Context context,
			String[] serverAddr,
			int[] serverPort,
			String dir,
			int packetTimeOut,
			boolean isAlive,
			boolean isOTOG,
			OVPacketListener packetListener)
	{
		initSocketInfo(context, serverAddr, serverPort, dir, packetTimeOut, isAlive, isOTOG, packetListener);
	}

	// QueueSocket의 데이터 처리에 대한 부분
	private	OVQueueHttpSocketListener ovQueueSocketListener = new OVQueueHttpSocketListener() {
		@Override
		public void onConnectFinished(boolean isError) {
			// Resets the idle clock so a poll is not sent right after connecting; with keep-alive
			// on, a failed connect is retried instead of being reported.
			lastAccessTime = System.currentTimeMillis();
			
			// keepAlive처리시에 예외가 발생하면 즉시 소켓에 연결을 시도한다.
			if (isAlive && isError) {
				ovSocket.connect();
			} else {
				if (isError) {
					if (packetListener != null) packetListener.onSocketException();
				} else {
					if (packetListener != null) packetListener.onConnectFinish();
				}
			}
		}

		public void onRead(OVHttpResponse info) {
			if (info != null) {
				int packetSeq = 0;
				try {
					// A missing header gives null and a non-numeric one fails to parse; either way
					// packetSeq stays 0.
					packetSeq = Integer.parseInt(info.getHeaderData("packet-seq"));
				} catch(Exception e) {}
				
				if (packetListener != null) {
					// packetNum is null when the reply carried no packet-num header.
					packetListener.onDataRead(info.getHeaderData("packet-num"), packetSeq, info.getBody());
				}
			}
		};
			
		// Socket에서 데이터를 전송할 경우 예외가 발생하였을때...
		public void onSocketSendException(OVQueueSocketMessage message) {
			if (packetListener != null) {
				packetListener.onSendFail(message.packetNum, message.packetSeq);
			}
		}

		// Socket에서 데이터를 읽을때 예외가 발생하였을때...
		public void onSocketReadException() {
			// With keep-alive on, a read failure is answered by reconnecting, so the listener is
			// not told.
			if (isAlive) {
				ovSocket.connect();
			} else {
				if (packetListener != null) {
					packetListener.onSocketException();
				}
			}
		}
		
		// Connect errors arriving here do nothing.
		@Override
		public void onConnectError() {
			
		}
	};

	public void setPacketListener(OVPacketListener packetListener) {
		this.packetListener = packetListener;
	}
	
	// 소켓의 정보를 초기화 하는 부분
	private void initSocketInfo(Context context, String[] addr, int[] port, String dir, int packetTimeOut, boolean isAlive, boolean isOTOG, OVPacketListener packetListener) {
		this.strDir = dir;
		this.isAlive = isAlive;
		this.packetListener = packetListener;
		// HTTP일 경우 SyncPacketTimeOut 값만큼을 타임아웃시간으로 정의
		ovSocket = new OVQueueHttpSocket(context, packetTimeOut);
		ovSocket.setOVQueueSocketListener(ovQueueSocketListener);
		ovSocket.setSocketInfo(addr, port);
		
		// Only keep-alive connects up front; otherwise sendPacket connects before every write.
		if (isAlive) {
			ovSocket.connect();
		}
	}
	
	public void setSocketInfo(String[] addr, int[] port) {
		if (ovSocket != null) {
			ovSocket.setSocketInfo(addr, port);
		}
	}
	
	public void setRetryMax(int retryCount) {
		if (ovSocket != null) {
			ovSocket.setRetryMax(retryCount);
		}
	}
	
	// 소켓의 연결 상태를 리턴함.
	public boolean isConnect() {
		return (ovSocket != null) ? ovSocket.isConnected() : false;
	}
	
	// Polling데이터를 생성함.
	public void setPollingData(String packetNum, int packetSeq, String ss_id, byte[] bodyData, long maxPollingTime, String strToken) {
		// maxPollingTime is the idle gap in ms before the polling thread resends pollingData.
		this.pollingTime = maxPollingTime;
		
		HttpInfo htttpInfo = new HttpInfo();
		htttpInfo.setHttpVersion("HTTP/1.1");
		// Content-Length counts bodyData bytes; the body passes through a String in ISO-8859-1,
		// which keeps each byte as one char, so the bytes sent match bodyData.
		htttpInfo.putHeaderData("Content-Length", bodyData.length + "");
		htttpInfo.putHeaderData("packet-num", packetNum);
		htttpInfo.putHeaderData("packet-seq", packetSeq + "");
		if (ss_id != null)	htttpInfo.putHeaderData("ss-id", ss_id);
		if (strToken != null)	htttpInfo.putHeaderData("app-type", strToken);
		htttpInfo.setBody(new String(bodyData, Charset.forName("ISO-8859-1")));
		String strSendData = HttpInfoUtil.makeHttpURL(strMethod, strDir, htttpInfo);
		
		byte[] sendData = strSendData.getBytes(Charset.forName("ISO-8859-1"));
		// The message is built once and the same object is requeued on every poll.
		pollingData = new OVQueueSocketMessage(packetNum, packetSeq, sendData, 0, sendData.length);
		
		// Each call starts another thread on the same Runnable; all of them stop together when
		// disconected clears isPolling.
		isPolling = true;
		new Thread(pollingThread).start();
	}
	
	/**
	 * Counts down from 0 to hand out negative sequence numbers when the caller gives none.
	 */
	private int tempSeq = 0;
	
	// 소켓으로 데이터를 보내는 부분
	public int sendPacket(String packetNum, int packetSeq, String ssid, byte[] bodyData, String token) {
		this.lastAccessTime = System.currentTimeMillis();

		// KeepAlive를 위해서 사용됨.
		if (isAlive == false) {
			ovSocket.connect();
		}
		
		// With tempSeq 0 a call with packetSeq 0 sends -1, the next sends -2; a caller value of 5
		// is kept since 5 is not below -2, while -10 is replaced by -3. The returned value is the
		// one actually sent.
		if (packetSeq == 0 || packetSeq < tempSeq) {
			packetSeq = --tempSeq;
		}
		
		HttpInfo htttpInfo = new HttpInfo();
		htttpInfo.setHttpVersion("HTTP/1.1");
		htttpInfo.putHeaderData("Content-Length", bodyData.length + "");
		htttpInfo.putHeaderData("packet-num", packetNum);
		htttpInfo.putHeaderData("packet-seq", packetSeq + "");
		if (ssid != null)	htttpInfo.putHeaderData("ss-id", ssid);
		if (token != null)	htttpInfo.putHeaderData("app-type", token);
		htttpInfo.setBody(new String(bodyData, Charset.forName("ISO-8859-1")));
		
		String strSendData = HttpInfoUtil.makeHttpURL(strMethod, strDir, htttpInfo);
		byte[] sendData = strSendData.getBytes(Charset.forName("ISO-8859-1"));
		
		OVQueueSocketMessage message = new OVQueueSocketMessage(packetNum, packetSeq, sendData, 0, sendData.length);
		ovSocket.writeToMessage(message);

		return packetSeq;
	}
	
	// 프로그램 종료시 폴링을 중지하고 소켓연결을 해제 한다.
	public void disconected() {
		// isPolling is cleared before the notify so the woken thread leaves its loop instead of
		// waiting again.
		isPolling = false;
		synchronized (pollingThread) {
			pollingThread.notify();
		}
		
		// Clearing isAlive first stops the read-error callback from reconnecting while the socket
		// is torn down.
		isAlive = false;
		ovSocket.disconnect();
	}
	
}
