/*
 * Runs one HTTP request through HttpUtil.sendHttp on a background thread, using the method given
 * to the constructor. It then posts the response string, together with the caller's position, to a
 * Handler under the code resultHandlNumber. An exception is logged and turns the result into an
 * empty string.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.net.two.nine.three.tel.telink.utils.Log;

public class TransHttpTask extends AsyncTask<String, Void, String>
{
	private Handler resultHandler = null;
	private int resultHandlNumber = 0;
	private String method = "POST";
	/**
	 * The position is returned unchanged under result_position.
	 */
	private int position;
	
	public TransHttpTask(Handler resultHandler, int resultHandlNumber, String method, Context context, int position)
	{
		this.resultHandler = resultHandler;
		this.resultHandlNumber = resultHandlNumber;
		this.method = method;
		this.position = position;
	}

	@SuppressLint("InlinedApi")
	public final void executeTask(String... params)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			super.execute(params);
		}
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected void onPostExecute(String result)
	{
		Message msg = new Message();
		
		Bundle data = new Bundle();
		// body_data holds "" when sendHttp threw.
		data.putString("body_data", result);
		data.putInt("result_position", position);
		
		msg.obj = data;

		msg.what = resultHandlNumber;
		
		// With a null handler the result is dropped.
		if(resultHandler != null)	{resultHandler.sendMessage(msg);}
	}

	@Override
	protected String doInBackground(String... params)
	{
		String ret = "";
		
		try
		{
			ret = HttpUtil.sendHttp(params[0], method);
		}
		catch (Exception e)
		{
			Log.e("TEST", "HttpSendTask error : "+e.toString());
		}
		
		return ret;
	}
}
