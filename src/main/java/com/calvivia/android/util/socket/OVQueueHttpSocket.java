/*
 * Queues outgoing messages and sends them over a socket connection inherited from OVSocket. A
 * connect thread cycles through the configured address and port pairs, waiting longer between each
 * failed attempt. Once it connects, it starts three workers: a writer that drains sendQueue, a
 * reader that parses HTTP-style header lines and bodies and passes each response to the listener,
 * and a watcher that expires sent packets that got no reply. The workers share sendQueue and
 * timeOutMap under writeLock and wait and notify on the Runnable objects themselves. connect()
 * always calls disconnect() first, and disconnect clears isRunning and wakes every worker so its
 * loop can end.
 */
package com.calvivia.android.util.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvivia.android.util.socket.packet.OVHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("UseSparseArrays")
public class OVQueueHttpSocket extends OVSocket{
	/**
	 * The value -1 means no limit, because connectRun only gives up when iRetryCount equals
	 * retryMax and skips that check for -1.
	 */
	private int retryMax = -1;
	private String[ ] serverAddress  = null;
	private int[] serverPort         = null;
	private int connectTimeOut       = 3000;
	private int readTimeOut          = 10000;
	/**
	 * Age in milliseconds after which a queued or unanswered message is reported through
	 * onSocketSendException. With -1, connectRun stops pruning the queue and timeoutRun puts
	 * unanswered packets back in the queue after 5000 ms instead.
	 */
	private int  packetTimeOut       = 5000;
	
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock writeLock = readWriteLock.writeLock();

	
	private OVQueueHttpSocketListener   ovSocketListener  = null;	
	/**
	 * Messages waiting to be written, taken from index 0 first; every access here holds writeLock.
	 */
	private List<OVQueueSocketMessage>  sendQueue 		  = new ArrayList<OVQueueSocketMessage>();	
	private boolean isRunning = false;
	/**
	 * Volatile so that an older connectRun loop sees it has been replaced by a newer connect()
	 * call and stops.
	 */
	private volatile Thread connectThread = null;
	/**
	 * Sent messages awaiting a reply, keyed by packetSeq; entries leave when a response with that
	 * packet-seq arrives or when timeoutRun expires them.
	 */
	private Map<Integer,OVQueueSocketMessage>   timeOutMap   = new HashMap<Integer,OVQueueSocketMessage>();
	
	private ConnectivityManager manager = null;
	
	public OVQueueHttpSocket(Context context, int packetTimeOut){
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		this.packetTimeOut = packetTimeOut;
	}
	
	public void setRetryMax(int retryMax){
		this.retryMax = retryMax;
	}

	public void connect(String serverAddress,  int serverPort) {
		setSocketInfo(new String[] {serverAddress},new int[]{serverPort});
		connect();
	}
	
	public void connect(String[ ] serverAddress,  int[] serverPort) {
		setSocketInfo(serverAddress,serverPort);
		connect();
	}	
	
	public void setSocketInfo(String[ ] serverAddress,  int[] serverPort) {
		this.serverAddress  = serverAddress;
		this.serverPort     = serverPort;		
	}
	
	public void setOVQueueSocketListener(OVQueueHttpSocketListener ovSocketListener){
		this.ovSocketListener = ovSocketListener;
	}
	
	/**
	 * Needs setSocketInfo with non-empty arrays first, since connectRun indexes them by modulo of
	 * their lengths.
	 */
	public void connect(){				
		disconnect();
		writeLock.lock();
		try {
			isRunning = true;							
			connectThread = new Thread(connectRun);
			connectThread.start();
		}
		finally{
			writeLock.unlock();
		}		
	}
	
	@Override
	public void disconnect(){
		writeLock.lock();
		try {			
			if (isRunning) {
				isRunning =  false;						
			}						
			
			// Each worker waits on its own Runnable, so notifying it makes the worker recheck its
			// loop condition right away instead of after its timed wait.
			synchronized (connectRun) {
				connectRun.notify();
			}			
			
			super.disconnect();
			
			synchronized (writeThread) {
				writeThread.notify();
			}
			
			synchronized (readThread) {
				readThread.notify();
			}
			
			synchronized (timeoutRun) {
				timeoutRun.notify();
			}
					
		}
		finally{
			writeLock.unlock();
		}		
	}	
	
	/**
	 * With neither mobile nor wifi connected, the message fails at once; otherwise it is queued
	 * unless an equal one is already there. The writer is notified after unlocking in either case.
	 */
	public void writeToMessage(OVQueueSocketMessage message){
		writeLock.lock();
		try {			
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			
			if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
				ovSocketListener.onSocketSendException(message);
			} else {
				if (!sendQueue.contains(message)) {
					sendQueue.add(message);
				}
			}
		}
		finally{
			writeLock.unlock();			
			synchronized (writeThread) {
				writeThread.notify();
			}		
		}		
	}
	
	public void removeToMessage(OVQueueSocketMessage message){
		writeLock.lock();		
		try {
			sendQueue.remove(message);
		}
		finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * Fills readData from offset for length bytes, recursing on short reads. Example: length 10
	 * with a first read of 4 recurses with offset+4 and length 6. Returns maxReadSize when filled,
	 * or -1 on end of stream or null input.
	 */
	public int readFromServer(InputStream input, byte [] readData, int offset, int length, int maxReadSize) throws Exception{
		int result = maxReadSize;
		if(input != null){
			int readSize = input.read(readData, offset, length);		
			if(readSize == -1){
				result = -1;			
			}else{
				if(readSize < length){				
					result = readFromServer(input, readData, offset+readSize, length-readSize, result);
				}
			}
		}else{
			result = -1;
		}		
		return result;
	}
	
	private int iRetryCount = 0;
	private int arrSleepTime[] = { 1000, 3000, 5000 };
	private Runnable connectRun = new Runnable(){
		@Override
		public void run() {
			boolean isConnect = false;
			// The identity check ends a thread whose connect() has since been superseded.
			while(isRunning && Thread.currentThread() == connectThread){				
				// Attempts rotate over the pairs: with two addresses, attempts 0, 1 and 2 use
				// indexes 0, 1 and 0.
				isConnect = OVQueueHttpSocket.super.connect(serverAddress[iRetryCount % serverAddress.length  ],  
						                     				serverPort[iRetryCount    % serverPort.length   ], 
						                     				connectTimeOut,  
						                     				readTimeOut);			
				if(isConnect){
					break;
				}
				iRetryCount++; 
				if(retryMax != -1){   // Max 횟수 카운트 값이 존재 하는경우 
					// Example: with retryMax 3, the third failure makes iRetryCount 3, so every
					// queued message fails, onConnectError fires and the loop stops.
					if(iRetryCount == retryMax){
						writeLock.lock();
						try {
						int sendPacketSize = sendQueue.size();		
						for (int i = 0; i < sendPacketSize; i++) {
							OVQueueSocketMessage sendData = sendQueue.remove(0);
							ovSocketListener.onSocketSendException(sendData);	// 보낼 패킷 Clear
						}
						}
						finally{
							writeLock.unlock();
						}
						
						if(ovSocketListener != null){							
							ovSocketListener.onConnectError();
						}
						
						iRetryCount = 0;
						break;
					}
				}
				
				NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi   = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				writeLock.lock();
				try {
				// Between attempts, a lost network fails the whole queue; otherwise only messages
				// older than packetTimeOut fail, and i-- keeps the index on the element shifted
				// into the removed slot.
				if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
					int sendPacketSize = sendQueue.size();		
					for (int i = 0; i < sendPacketSize; i++) {
						OVQueueSocketMessage sendData = sendQueue.remove(0);
						ovSocketListener.onSocketSendException(sendData);	// 보낼 패킷 Clear		
					}
				} else {
					for (int i = 0; i < sendQueue.size(); i++) {	// 타임아웃시 패킷 삭제 로직
						OVQueueSocketMessage sendData = sendQueue.get(i);
						if(packetTimeOut != -1 &&  sendData.startTime + packetTimeOut <= System.currentTimeMillis()){
							sendData = sendQueue.remove(i);							
							ovSocketListener.onSocketSendException(sendData);
							i--;
						}
					}
				}
				}
				finally{
					writeLock.unlock();
				}
								
				try {					
					// Uses the already incremented count: failures 1, 2 and 3 sleep 3000, 5000 and
					// 1000 ms.
					Thread.sleep(arrSleepTime[iRetryCount % arrSleepTime.length]);					
				} catch (Exception e) { }
			}
			iRetryCount = 0;									
			// Workers start only if this thread connected and is still the current, running
			// connect thread.
			if(isConnect && isRunning && Thread.currentThread() == connectThread){						// 정상적 연결이 되었을 경우 Thread 모두 시작							
				ovSocketListener.onConnectFinished(false);	// 재연결이 아닌경우
				new Thread(writeThread).start();
				new Thread(readThread).start();
				new Thread(timeoutRun).start();
			}
		}
	};
	private Runnable timeoutRun = new Runnable(){ 
		@Override
		public void run() {
			// While packets are pending it wakes every second, otherwise every 5 seconds, or
			// sooner when notified by the writer or by disconnect.
			while(isRunning){		 
				try{
					writeLock.lock();
					try {
					if(timeOutMap.size() > 0){				
						Set<Integer> set = timeOutMap.keySet();
						Iterator<Integer> iter = set.iterator();				
						while(iter.hasNext()){
							int packetSeq = iter.next();
							if(timeOutMap.containsKey(packetSeq)){		// 패킷 존재 여부 (onRead 발생했을 경우 제거 됨)
								if(packetTimeOut == -1){		 		// Packet Time Out 값이 -1 일때 
									OVQueueSocketMessage sendData = timeOutMap.get(packetSeq);							
									// Without a packet timeout, a packet left unanswered for 5000
									// ms goes back to the head of sendQueue to be resent. The
									// nested lock is re-entrant.
									if(sendData.startTime + 5000 <= System.currentTimeMillis()){		// Packet Time 검색하여 시간 비교 후 Timeout 발생 시작
										writeLock.lock();
										try {										
											sendQueue.add(0, sendData);								// SendQueue 추가 ( 제일 위 )	
											if(timeOutMap.containsKey(packetSeq)){
												timeOutMap.remove(packetSeq);
											}
										}
										finally{
											writeLock.unlock();
										}	
									}									
								}else{							 	    // Packet Time Out 값이 -1 이 아닐때 
									OVQueueSocketMessage sendData = timeOutMap.get(packetSeq);									
									// With a timeout set, an expired packet is reported as failed
									// and dropped.
									if(sendData.startTime + packetTimeOut <= System.currentTimeMillis()){	// Packet Time 검색하여 시간 비교 후 Timeout 발생 시작										
										ovSocketListener.onSocketSendException(sendData);		// onSocketSendException Exception Listener Write Time Out						
										writeLock.lock();
										try {																						
											if(timeOutMap.containsKey(packetSeq)){				// timeOutMap 존재 여부 검색
												timeOutMap.remove(packetSeq);					// timeOutMap 에서 제거
											}										
										}
										finally{
											writeLock.unlock();
										}																	
									}
								}	
							}
						}					
					}
					
					}
					finally{
						writeLock.unlock();
					}
					
					if(timeOutMap.size() == 0){						
						synchronized (timeoutRun) {
							timeoutRun.wait(5000);
						}
					}else{
						synchronized (timeoutRun) {
							timeoutRun.wait(1000);
						}
					}								
				}catch (Exception e) {}			
			}			
		}		
	};

	private Runnable writeThread = new Runnable(){
		@Override
		public void run(){
			// Loops until the base socket reports it is no longer connected.
			while(isConnected()){
				OVQueueSocketMessage  sendData = null;
				try{				
					writeLock.lock();
					try { 
						if(sendQueue.size() > 0){ 				
							sendData = sendQueue.remove(0);			
							// Messages with packetSeq 0 or packetNum "1001" are written without a
							// timeout entry.
							if(sendData.packetSeq != 0 && !sendData.packetNum.equals("1001")){
								sendData.startTime = System.currentTimeMillis();
								timeOutMap.put(sendData.packetSeq, sendData);
								synchronized (timeoutRun) {
									timeoutRun.notify();
								}
							}						
							writeToServer(sendData.writeData, sendData.offset, sendData.size);						
						}
					}
					finally{
						writeLock.unlock();
					}

					if(sendQueue.size() <= 0){
						synchronized (writeThread) {
							writeThread.wait(5000);				
						}
					}				
				}catch(InterruptedException e){}
				catch(Exception e){				
					// On a write error, the message taken this pass fails unless packetTimeOut is
					// -1.
					if(sendData != null && packetTimeOut != -1){
						ovSocketListener.onSocketSendException(sendData); //Error Return				
					}						
				}							
			}
		}
	};
	
	private Runnable readThread = new Runnable(){
		@Override
		public void run(){
			OVHttpResponse  httpResponse     = new OVHttpResponse();
			byte            bHeaderLine[]    = new byte[1024]; 		
			int             bData            = 0;			
			int             pos              = 0;
			int             packetSeq        = 0;			
			String          cotentLength = null;
			String          pNumber      = null;
			int ret = 0;
			int cLength = 0;
			while(isRunning){				
				try{
					// While httpResponse.state is below 2, each pass reads one header line and
					// gives it to parseHeader.
					if(httpResponse.state < 2){ 
						pos = 0;						
						// Reading stops at '\n' and also at a zero byte, since the loop needs a
						// positive value. A line over 1024 bytes throws and takes the
						// read-exception path.
						while((bData = input.read()) > 0){
							if(pos >= bHeaderLine.length){
								throw new IOException("Header line too long");
							}
							bHeaderLine[pos++] = (byte)bData;
							if(bData =='\n'){ 
								break;
							}
						}
						
						// End of stream disconnects and notifies the listener through
						// sendSocketReadException.
						if(bData == -1){							
							sendSocketReadException(); 
							return;
						}

						if(bHeaderLine != null){ 
							httpResponse.parseHeader((new String(bHeaderLine, 0, pos)).trim());
						}							
					}else{			
						// Once the headers are done, the body length comes from Content-Length; a
						// response without that header is discarded.
						cotentLength = httpResponse.getHeaderData("Content-Length");						
						if(cotentLength != null){
							cLength      = Integer.parseInt(cotentLength);
							pNumber      = httpResponse.getHeaderData("packet-num");							
							// Responses with zero length or packet-num "1001" are delivered
							// without a body and leave timeOutMap untouched.
							if(cLength == 0 || "1001".equals( pNumber.trim() )){ 
								if(ovSocketListener != null){
									ovSocketListener.onRead(httpResponse);
								}							
								httpResponse = new OVHttpResponse();							
							}else{												
								byte[] body = readBody(socket.getInputStream(), cLength);
								if(body == null){ 									
									sendSocketReadException();
									return;
								}
								httpResponse.bodyData = body;

								if(ovSocketListener != null){
									ovSocketListener.onRead(httpResponse);																	
									try{
										// If packet-seq is missing or not a number, the entry
										// stays, and timeoutRun later expires it.
										packetSeq = Integer.parseInt(httpResponse.getHeaderData("packet-seq"));
										writeLock.lock();
										try {
											if(timeOutMap.containsKey(packetSeq)){
												timeOutMap.remove(packetSeq);
											}										
										}
										finally{
											writeLock.unlock();
										}
									}catch (Exception e) {}
								}
								httpResponse = new OVHttpResponse();
							}
						}else{
							httpResponse = new OVHttpResponse();
						} 
					}
				}catch(SocketTimeoutException e){				
				}catch(Exception e){
					sendSocketReadException();
					return;					
				}
			}
		}
	};
 
	/**
	 * Reads exactly length bytes in chunks of at most 8192. Example: 10000 bytes is read as 8192
	 * and then 1808. Returns null if the stream ends early and throws on a negative length.
	 */
	private byte[] readBody(InputStream in, int length) throws Exception{
		if(length < 0){
			throw new IOException("Invalid Content-Length");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while(remaining > 0){
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if(n == -1){
				return null;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
 
	private void sendSocketReadException(){
		// Disconnects before notifying, so the workers are already told to stop when the listener
		// runs.
		disconnect();
		if(ovSocketListener != null){
			ovSocketListener.onSocketReadException();
		}
	}
	
	
}
