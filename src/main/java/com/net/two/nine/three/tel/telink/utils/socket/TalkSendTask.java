/*
 * Sends one request packet on a background thread through OVSyncPacketProcess and posts the
 * outcome to a Handler. Callers may first call setServerInfo and setClientVersionInfo, then
 * executeTask with the packet number as params[0] and the body as params[1]. onPreExecute shows
 * the optional dialog. doInBackground builds the packet process from the stored fields and sends
 * the body as UTF-8 bytes. onPostExecute dismisses the dialog and sends a Message whose what is
 * resultHandlNumber and whose obj is a Bundle.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.calvivia.android.util.socket.packet.OVPacketResult;
import com.calvivia.android.util.socket.packet.OVSyncPacketProcess;

public class TalkSendTask extends AsyncTask<String, Void, OVPacketResult>
{
	/**
	 * These are the Bundle keys that handlers use to read the result out of msg.obj.
	 */
	public static final String MSG_BODY_DATA = "MSG_BODY_DATA";
	public static final String MSG_PACKET_NUMBER = "MSG_PACKET_NUMBER";
	public static final String MSG_PACKET_SEQ = "MSG_PACKET_SEQ";
	
	//////////////////////////////////////////////////////////
	// Client Packet Guide
	// 														
	// 		CHECK(1)    | VERSION_MAJOR(1)    | VERSION_MINOR(1)    
	////////////////////////////////////////////////////////// 
	private byte checkHash 				= 3;
	/**
	 * These defaults reach OVSyncPacketProcess.setClientVersionInfo unless setClientVersionInfo
	 * here replaces them before the task runs.
	 */
	private byte versionMajor 			= 1;
	private byte versionMinor 			= 1;
	

	private String[] serverAddress		= DefineSocketInfo.SERVER_ADDRESS;
	private int[] serverPort			= DefineSocketInfo.SERVER_PORT;
	/**
	 * Both timeouts are passed unchanged to the OVSyncPacketProcess constructor.
	 */
	private int connectTimeOut			= 5000;
	private int readTimeOut				= 15000;
	
	/**
	 * Either the dialog or the handler may be null. With no dialog nothing is shown; with no
	 * handler the result is dropped.
	 */
	private Dialog dialog				= null;
	private Handler resultHandler		= null;
	private int resultHandlNumber		= 0;
	private boolean isOTOG 				= false;
	
	//#######################################################################################################
	//#	Constructor
	//#######################################################################################################
	public TalkSendTask(Dialog dialog, Handler resultHandler, int resultHandlNumber, boolean isOTOG)
	{
		this.dialog					= dialog;
		this.resultHandler			= resultHandler;
		this.resultHandlNumber		= resultHandlNumber;
		this.isOTOG					= isOTOG;
	}
	
	/**
	 * This must be called before executeTask, because doInBackground reads these fields on the
	 * worker thread.
	 */
	public void setServerInfo(String[] serverAddress, int[] serverPort, int connectTimeOut, int readTimeOut)
	{
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.connectTimeOut = connectTimeOut;
		this.readTimeOut = readTimeOut;
	}
	
	//#########################################################################################
	//#	Method
	//#########################################################################################
	@SuppressLint("InlinedApi")
	public final void executeTask(String... params)
	{
		// From Honeycomb on, plain execute runs tasks one after another. The thread pool executor
		// lets several sends run at the same time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			super.execute(params);
		}
	}
	
	//////////////////////////////////////////////////////////
	// Client Packet Guide
	// 														
	// 		CHECK(1)    | VERSION_MAJOR(1)    | VERSION_MINOR(1)    
	////////////////////////////////////////////////////////// 
	public void setClientVersionInfo(byte checkHash, byte versionMajor, byte versionMinor)
	{
		this.checkHash = checkHash;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
	}
	
	//#################################################################################################
	//#	onPreExecute
	//#################################################################################################
	@Override
	protected void onPreExecute()
	{
		// This runs on the UI thread before doInBackground starts.
		if(dialog != null)
		{
			dialog.show();
		}
	}

	//#################################################################################################
	//#	onPostExecute
	//#################################################################################################
	@Override
	protected void onPostExecute(OVPacketResult result)
	{
		// Dismiss only a dialog that is still showing.
		if(dialog != null && dialog.isShowing())	{dialog.dismiss();}
		
		Message msg = new Message();
		
		Bundle data = new Bundle();
		// result is never null here, since doInBackground replaces a null result. bodyData can
		// still be null, and then MSG_BODY_DATA is absent from the Bundle.
		if(result.bodyData != null)
		{
			data.putString(MSG_BODY_DATA, result.bodyData);
		}
		// The packet number is always put, even on failure, so the handler can tell which request
		// finished.
		data.putString(MSG_PACKET_NUMBER, result.packetNum);
		
		msg.obj = data;
		msg.what = resultHandlNumber;
		
		if(resultHandler != null)	{resultHandler.sendMessage(msg);}
	}
	
	//#################################################################################################
	//#	doInBackground
	//#################################################################################################
	@Override
	protected OVPacketResult doInBackground(String... params)
	{
		OVPacketResult result = null;

		try
		{
			// Each run builds its own process object from the current server and timeout fields.
			OVSyncPacketProcess ovPacketProcess = new OVSyncPacketProcess(serverAddress, serverPort, connectTimeOut, readTimeOut);
			ovPacketProcess.setClientVersionInfo(checkHash, versionMajor, versionMinor);
			// Any exception, including a failed UTF-8 encoding or a failed send, leaves result
			// null and is handled below.
			result = ovPacketProcess.processPacket(params[0], params[1].getBytes("UTF-8"), isOTOG);
		}
		catch (Exception e)
		{
		}
		
		// Failed requests still report their packet number to the handler
		if(result == null)
		{
			result = new OVPacketResult();
			result.packetNum = params[0];
		}

		return result;
	}
}
