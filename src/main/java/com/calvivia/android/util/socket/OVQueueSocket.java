/*
 * Keeps a TCP connection to one of a list of servers and runs worker threads over it. connect()
 * ends any earlier session. A connect thread then cycles through the address/port pairs, pausing
 * between attempts, until one accepts. It then reports to the listener and starts a writer that
 * drains a shared message queue and a reader that assembles incoming data with the listener's
 * help. isRunning, connectThread and the inherited socket tell each thread when to stop.
 */
package com.calvivia.android.util.socket;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 소켓에 안정성을 더한 클래스, 소켓 연결 실패시 자동 재시도, 소켓 연결시 소켓 읽기,쓰기 쓰레드 생성하여 동작
 *
 */
public class OVQueueSocket extends OVSocket {
	
	private String[] serverAddress = null;
	private int[] serverPort = null;
	private int connectTimeOut = 3000;	// 소켓 연결 Timeout
	private int readTimeOut = 10000;	// 소켓 읽기 Timeout
	private final long THREAD_WAIT_TIME = 5000;		// 쓰기 쓰레드 대기 시간
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock writeLock = readWriteLock.writeLock();
	private ConcurrentLinkedQueue<OVQueueSocketMessage> sendQueue = new ConcurrentLinkedQueue<OVQueueSocketMessage>();	// 동기화 큐
	private OVQueueSocketListener ovSocketListener = null;
	
	/**
	 * Incoming data for one message builds up here from offset 0, so its total must fit in 51200
	 * bytes; a larger read throws and is reported as a read exception.
	 */
	private byte[] readBuffer = new byte[1024*50];	// 읽기 버퍼
	private int defaultReadSize = 1024;
	
	private boolean isRunning = false;
	
	private volatile Thread connectThread = null;	// 현재 유효한 연결 쓰레드
	
	private int iRetryCount = 0;
	
	/**
	 * Pauses between failed attempts are used in turn: 1000, 3000, 5000, then 1000 again.
	 */
	private int[] arrSleepTime = {1000, 3000, 5000};
	
	public OVQueueSocket() {
		
	}
	
	public OVQueueSocket(int defaultReadSize) {
		this.defaultReadSize = defaultReadSize;
	}
	
	public void connect(String serverAddress, int serverPort) {
		setSocketInfo(new String[]{serverAddress}, new int[]{serverPort});
		connect();
	}
	
	public void connect(String[] serverAddress, int[] serverPort) {
		setSocketInfo(serverAddress, serverPort);
		connect();
	}
	
	public void setSocketInfo(String[] serverAddress, int[] serverPort) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}
	
	public void setOVQueueSocketListener(OVQueueSocketListener ovSocketListener) {
		this.ovSocketListener = ovSocketListener;
	}
	
	/**
	 * Calling disconnect() first stops the previous threads, and replacing connectThread makes any
	 * older connect thread that is still looping exit.
	 */
	public void connect() {
		disconnect();
		
		writeLock.lock();
		try{
			isRunning = true;
			connectThread = new Thread(connectRun);
			connectThread.start();
		} finally {
			writeLock.unlock();
		}
	}
	
	@Override
	public void disconnect() {
		writeLock.lock();
		try{
			if(isRunning) { isRunning = false; }
			
			// 대기 쓰레드 깨우기
			synchronized (connectRun) {
				connectRun.notify();
			}
			
			// Closing the socket makes isConnected() false, which ends the reader and writer
			// loops; the notifies wake them if they are waiting.
			super.disconnect();
			
			// 대기 쓰레드 깨우기
			synchronized (writeThread) {
				writeThread.notify();
			}
			
			// 대기 쓰레드 깨우기
			synchronized (readThread) {
				readThread.notify();
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	public void writeToMessage(OVQueueSocketMessage message) {
		writeLock.lock();
		try{
			// contains uses equals, which OVQueueSocketMessage does not override, so only the same
			// instance counts as a duplicate.
			if(!sendQueue.contains(message)) {
				sendQueue.add(message);
			}
		} finally {
			writeLock.unlock();
			
			// 쓰레드 다시 활성화
			synchronized (writeThread) {
				// Notifying after unlocking wakes the writer at once instead of after its 5000 ms
				// wait.
				writeThread.notify();
			}
		}
	}
	
	public void removeToMessage(OVQueueSocketMessage message) {
		writeLock.lock();
		try{
			sendQueue.remove(message);
		} finally {
			writeLock.unlock();
		}
	}
	
	private void sendSocketReadException() {
		// Disconnecting before the callback means the listener sees a closed socket and can call
		// connect() to start over.
		disconnect();
		if(ovSocketListener != null) {
			ovSocketListener.onSocketReadException();
		}
	}
	
	/**
	 * 실제 연결 쓰레드
	 */
	private Runnable connectRun = new Runnable() {
		
		@Override
		public void run() {
			boolean isConnect = false;
			int i = 0;
			
			while(isRunning && Thread.currentThread() == connectThread) {
				// i modulo each array length rotates through the servers; with two addresses, for
				// example, the attempts go A, B, A, B.
				isConnect = OVQueueSocket.super.connect(serverAddress[i%serverAddress.length], serverPort[i%serverPort.length], connectTimeOut, readTimeOut);
				i++;
				
				if(isConnect) {
					break;
				}
				
				try {
					Thread.sleep(arrSleepTime[iRetryCount]);
					
					if(iRetryCount==2) {
						iRetryCount = 0;
					}else {
						iRetryCount++;
					}
				}catch (Exception e) { }
			}
			
			// onConnectFinished is called without a null check, so a listener must be set before
			// connecting.
			if(isConnect && isRunning && Thread.currentThread() == connectThread) {	// 연결 중에 disconnect 되었으면 쓰레드를 시작하지 않음
				ovSocketListener.onConnectFinished(false);
				new Thread(writeThread).start();
				new Thread(readThread).start();
			}
		}
	};
	
	/**
	 * 데이터 넘기는 쓰레드
	 */
	private Runnable writeThread = new Runnable() {
		
		@Override
		public void run() {
			OVQueueSocketMessage sendData = null;
			while(isConnected()) {
				sendData = null;
				
				try {
					writeLock.lock();
					try{
						if(sendQueue.size() > 0) {
							// The head is taken and written while writeLock is held, so
							// writeToMessage and removeToMessage wait until the send ends.
							sendData = sendQueue.remove();
							sendQueue.remove(sendData);
							writeToServer(sendData.writeData, sendData.offset, sendData.size);
						}
					} finally {
						writeLock.unlock();
					}
					
					if(sendQueue.size() <= 0) {
						synchronized (writeThread) {
							writeThread.wait(THREAD_WAIT_TIME);
						}
					}
				} catch (InterruptedException e) { 
				} catch (Exception e) {
					Log.e("OVAliveSocket", e.toString(), e);
					
					// The failed message has already left the queue, so it is not sent again
					// unless it is added back.
					if(sendData != null) {
						ovSocketListener.onSocketSendException(sendData);
					}
				}
			}
		}
	};
	
	/**
	 * 실제 데이터 읽어들이는 쓰레드
	 */
	private Runnable readThread = new Runnable() {
		
		@Override
		public void run() {
			int readSize = -1;
			int tmpAccuSize = 0;
			int tmpReadSize = defaultReadSize;
			
			while(isConnected()) {
				try {
					// Fills exactly tmpReadSize bytes after those already held. With 1024 buffered
					// and the listener returning 3000, bytes 1024 to 4023 are read and the
					// listener then sees 4024.
					readSize = readFromServer(readBuffer, tmpAccuSize, tmpReadSize, tmpReadSize);
					
					if(readSize == -1) {
						sendSocketReadException();
						break;
					} else if(readSize > 0){
						tmpReadSize = ovSocketListener.onDataRead(readBuffer, 0, tmpAccuSize+readSize);
						
						if(tmpReadSize > 0) {
							tmpAccuSize += readSize;
						} else if(tmpReadSize == -1) {
							sendSocketReadException();
							break;
						} else {
							tmpAccuSize = 0;
							tmpReadSize = defaultReadSize;
						}
					}
				}catch (SocketTimeoutException e) {
				}catch (Exception e) {
					Log.e("OVTalkPacket", e.toString(), e);
					sendSocketReadException();
					break;
				} 
			}
		}
	};
}
