package com.calvivia.android.util.socket.packet;

import android.util.Log;

import com.calvivia.android.util.socket.OVQueueSocket;
import com.calvivia.android.util.socket.OVQueueSocketListener;
import com.calvivia.android.util.socket.OVQueueSocketMessage;
import com.calvivia.android.util.socket.util.DataUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * 간단한 설명 : Socket처리 및 Packet을 만드는 부분이 모두포함된 OVTalk Protocol객체
 */
public class OVAsyncPacketProcess {
	
	private byte checkHash = (byte)0x03;				// 패킷의 시작을 알리는 값
	private byte versionMajor = (byte)0x01;				// 프로토콜 메이저 버전
	private byte versionMinor = (byte)0x01;				// 프로토콜 마이너 버전

	private long lastAccessTime = 0;					// KeepAlive를 위해서 사용됨. 마지막 SocketData가 처리가 될떄 마다 시간을 업데이트 한다.
	private long pollingTime = 0;
	private OVQueueSocketMessage pollingData = null;
	
	private	OVQueueSocket ovSocket = null;				// QueueSocket을 처리 하는 객체
	private boolean isAlive = false;					// KeepAlive처리를 위해서 사용되는 변수

	private boolean isOTOG = false;
	
	private OVPacketListener packetListener = null;

	private boolean isPolling = true;					// 폴링 처리를 위한 상태값 확인용 변수
	
	private final 	ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final 	Lock writeLock = readWriteLock.writeLock();
	 
	// Polling 처리를 스래드가 시작
	private	Runnable pollingThread = new Runnable()
	{
		@Override
		public void run() {
			while (isPolling) {
				
				try {
					long curTime = System.currentTimeMillis();
					// Polls only after pollingTime ms without socket traffic; reads and sends
					// reset lastAccessTime.
					if (curTime >= lastAccessTime + pollingTime) {
						if (ovSocket != null && pollingData != null) {
							lastAccessTime = System.currentTimeMillis();
							ovSocket.writeToMessage(pollingData);
						}
					}
					
					// 1초 마다 수행 시키게 설정.
					synchronized (pollingThread) {
						pollingThread.wait(1000);
					}
				} catch (Exception e) {}
			}
		}
	};
	
	// 생성자에서 각각의 정보를 가지고 소켓을 구현하는 부분
	public OVAsyncPacketProcess(
			String serverAddr,
			int serverPort,
			int packetTimeOut,
			boolean isAlive,
			boolean isOTOG,
			OVPacketListener packetListener)
	{
		initSocketInfo(new String[] { serverAddr }, new int[] { serverPort }, packetTimeOut, isAlive, isOTOG, packetListener);
	}
	
	public OVAsyncPacketProcess(
			String[] serverAddr,
			int[] serverPort,
			int packetTimeOut,
			boolean isAlive,
			boolean isOTOG,
			OVPacketListener packetListener)
	{
		initSocketInfo(serverAddr, serverPort, packetTimeOut, isAlive, isOTOG, packetListener);
	}

	// checkHash, majorVer, minorVer의 정보를 변경하는 부분.
	public void setClientVersionInfo(byte checkHash, byte majorVer, byte minorVer) {
		this.checkHash = checkHash;
		this.versionMajor = majorVer;
		this.versionMinor = minorVer;
	}
	
	// QueueSocket의 데이터 처리에 대한 부분
	private	OVQueueSocketListener ovQueueSocketListener = new OVQueueSocketListener() {
		@Override
		public void onConnectFinished(boolean isError) {
			lastAccessTime = System.currentTimeMillis();
			
			// keepAlive처리시에 예외가 발생하면 즉시 소켓에 연결을 시도한다.
			if (isAlive && isError) {
				ovSocket.connect();
			} else {
				if (isError) {
					if (packetListener != null) packetListener.onSocketException();
				} else {
					// Unlike the error branch this is not null-checked, so a null listener throws
					// here.
					packetListener.onConnectFinish();
				}
			}
		}

		// Socket에서 데이터를 읽어 처리할 부분
		public int onDataRead(byte[] data, int srcPos, int length) {
			int retValue = -1;
			lastAccessTime = System.currentTimeMillis();
			
			// 패킷의 시작 값이 일치할 때만 처리
			if (data[0] == checkHash) {

				OVPacketResult ret = null;

				// 10 바이트라면 헤더이므로 바디 크기를 리턴한다.
				if (length == 10) {
					String strBodySize = new String(data, 3, 7);
					if (DataUtil.isCheckNumber(strBodySize)) {
						// A non-numeric length leaves -1.
						retValue = Integer.parseInt(strBodySize);
					}
				} else {
					OVPacket packet = (isOTOG) ? new OVGPaket() : new OVTalkPacket();
					
					// Socket에서 전달받은 데이터를 파싱처리하는 부분
					ret = packet.parsePacketData(data, srcPos, length);
					if (ret != null) {
						packetListener.onDataRead(ret.packetNum, ret.packetSeq, ret.bodyData);
					}
					
					// 0 marks a body frame as consumed even when parsing returned null.
					retValue = 0;
				}
			}
			
			// 파싱된 결과를 리턴...
			return retValue;
		};
	
		// Socket에서 데이터를 전송할 경우 예외가 발생하였을때...
		public void onSocketSendException(OVQueueSocketMessage message) {
			writeLock.lock();
			
			writeLock.unlock();
			
			packetListener.onSendFail(message.packetNum, message.packetSeq);
		}

		// Socket에서 데이터를 읽을때 예외가 발생하였을때...
		public void onSocketReadException() {
			if (isAlive) {
				ovSocket.connect();
			} else {
				if (packetListener != null) {
					packetListener.onSocketException();
				}
			}
		}
		
	};
	
	// 소켓의 정보를 초기화 하는 부분
	private void initSocketInfo(String[] addr, int[] port, int packetTimeOut, boolean isAlive, boolean isOTOG, OVPacketListener packetListener)
	{
		this.isOTOG = isOTOG;
		this.isAlive = isAlive;
		this.packetListener = packetListener;
		// The socket is built with 10, the header length used in onDataRead.
		ovSocket = new OVQueueSocket(10);
		ovSocket.setOVQueueSocketListener(ovQueueSocketListener);
		ovSocket.setSocketInfo(addr, port);
		
		if (isAlive) {
			ovSocket.connect();
		}
	}

	
	// Polling데이터를 생성함.
	public void setPollingData(String packetNum, byte[] bodyData, long maxPollingTime) {
		Log.i("OVTalkPacket", "setPollingData");
		
		this.pollingTime = maxPollingTime;
		
		OVPacket packet = (isOTOG) ? new OVGPaket() : new OVTalkPacket();
		byte[] sendData = packet.makePacketData(checkHash, versionMajor, versionMinor, packetNum, 0, bodyData);

		// Polling packets always carry sequence 0.
		pollingData = new OVQueueSocketMessage(packetNum, 0, sendData, 0, sendData.length);
		
		isPolling = true;
		new Thread(pollingThread).start();
	}
	
	// 소켓으로 데이터를 보내는 부분
	public int sendPacket(String packetNum, byte[] bodyData) {

		this.lastAccessTime = System.currentTimeMillis();

		OVPacket packet = (isOTOG) ? new OVGPaket() : new OVTalkPacket();
		
		// KeepAlive를 위해서 사용됨.
		if (isAlive == false) {
			ovSocket.connect();
		}
		
		// The sequence is the clock in ms modulo 999999999, so it stays within 0 to 999999998 and
		// fits in an int; two sends in the same millisecond get the same sequence.
		int packetSeq = (int)(System.currentTimeMillis() % 999999999);
		byte[] makeBodyData = packet.makePacketData(checkHash, versionMajor, versionMinor, packetNum, packetSeq, bodyData);

		OVQueueSocketMessage message = new OVQueueSocketMessage(packetNum, packetSeq, makeBodyData, 0, makeBodyData.length);
		ovSocket.writeToMessage(message);

		return packetSeq;
	}
	
	// 프로그램 종료시 폴링을 중지하고 소켓연결을 해제 한다.
	public void disconected() {
		isPolling = false;
		synchronized (pollingThread) {
			pollingThread.notify();
		}
		
		// Cleared first so a read failure during disconnect does not reconnect.
		isAlive = false;
		ovSocket.disconnect();
	}
}
