/*
 * Wraps a blocking java.net.Socket. connect opens it with connect and read timeouts and keeps its
 * streams in protected fields, and the read and write helpers act on those streams.
 */
package com.calvivia.android.util.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OVSocket {
	protected Socket socket = null;
	
	protected OutputStream output = null;
	protected InputStream input = null;
	
	private final String TAG = "OVSingleSocket";
	
	public OVSocket() { }
	
	public Socket getSocket() {
		return socket;
	}
	
	public boolean connect(String serverAddress, int serverPort, int connectTimeOut, int readTimeOut) {
		boolean ret = true;
		
		try{
			InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, serverPort);
			socket = new Socket();
			socket.connect(socketAddress, connectTimeOut);
			socket.setSoTimeout(readTimeOut);
			
			input = socket.getInputStream();
			output = socket.getOutputStream();
		}catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Tries each address with the port at the same index and stops at the first success, so
	 * serverPort needs at least as many entries.
	 */
	public boolean connect(String[] serverAddress, int[] serverPort, int connectTimeOut, int readTimeOut) {
		boolean isConnect = false;
		
		for(int i=0; i<serverAddress.length; i++) {
			isConnect = connect(serverAddress[i], serverPort[i], connectTimeOut, readTimeOut);
			
			if(isConnect) {
				break;
			}
		}
		
		return isConnect;
	}
	
	public void disconnect() {
		try{
			if(socket != null) {
				socket.close();
				socket = null;
			}
			
			if(output != null) {
				output.close();
				output = null;
			}
			
			if(input != null) {
				input.close();
				input = null;
			}
		}catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * Socket.isConnected stays true once a connection is made, even if the peer closes it, so this
	 * turns false only after disconnect() has nulled the socket.
	 */
	public boolean isConnected() {
		boolean result = true;
		
		if(socket == null) {
			result = false;
		} else {
			if(!socket.isConnected()) {
				result = false;
			}
		}
		
		return result;
	}
	
	public void writeToServer(byte[] writeData) throws Exception {
		writeToServer(writeData, 0, writeData.length);
	}
	
	public void writeToServer(byte[] writeData, int offset, int size) throws Exception {
		// With no open stream the write is skipped without error.
		if(output != null) {
			output.write(writeData, offset, size);
		}
	}
	
	/**
	 * Reads until size bytes arrive, recursing on short reads. With size 1024 and 400 read first,
	 * it continues at offset+400 for 624. It returns totalSize unchanged on success, or -1 at end
	 * of stream or when there is no stream.
	 */
	public int readFromServer(byte[] readData, int offset, int size, int totalSize) throws Exception {
		if(input != null) {
			int readSize = input.read(readData, offset, size);
			
			if(readSize == -1) {
				totalSize = -1;
			} else {
				if(readSize < size) {
					totalSize = readFromServer(readData, offset+readSize, size-readSize, totalSize);
				}
			}
		}else {
			totalSize = -1;
		}
		
		return totalSize;
	}
}
