/*
 * Posts a form-encoded body to a URL on a background thread and hands the reply text to a listener
 * on the UI thread. The optional dialog is shown before the request starts and dismissed after it
 * ends, and the mode given to the constructor is passed back unchanged alongside the result.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;

import com.net.two.nine.three.tel.telink.fragment.activity.Num050ManagerActivity;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class InAppSendTask extends AsyncTask<Void, Void, String> {
    /**
     * Optional progress dialog; null means nothing is shown or dismissed.
     */
    private Dialog dialog;

    private String sendUrl;
    private String sendBody;

    private Num050ManagerActivity.OnInAppResultListener resultListener;

    /**
     * Opaque value handed back to the listener with the result; this class never inspects it.
     */
    private int mode;
    /*
     * 설명 : task constructor
     * PARAM : dialog, mode, sendUrl, sendBody, listener
     */
    public InAppSendTask(Dialog dialog, int mode, String sendUrl, String sendBody, Num050ManagerActivity.OnInAppResultListener listener) {
        this.dialog = null;
        this.sendUrl = null;
        this.sendBody = null;

        this.resultListener = null;

        this.mode = -1;

        this.sendUrl = sendUrl;
        this.sendBody = sendBody;

        this.dialog = dialog;

        this.resultListener = listener;

        this.mode = mode;
    }

    @SuppressLint("InlinedApi")
    public final void executeTask(Void... params) {
        // From API 11 plain execute runs tasks one at a time on a shared serial executor, so the
        // thread pool executor is used to let this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            super.execute(params);
        }
    }

    @Override
    protected void onPreExecute(){
        // Runs on the UI thread before doInBackground, so the dialog appears before the request is
        // sent.
        if(dialog != null) dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        URL url = null;
        String nextPageUrl = null;
        HttpURLConnection conn = null;
        OutputStreamWriter osw = null;
        InputStream is = null;

        // A missing URL or body skips the request entirely and delivers null to the listener.
        if(sendUrl == null || sendBody == null) return null;

        Log.i("TESTTEST", "sendUrl : " + sendUrl);
        Log.i("TESTTEST", "sendBody : " + sendBody);

        try {
            url = new URL(sendUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            conn.setConnectTimeout(5000);
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(sendBody);


            osw.flush();
            // Only a 200 reply yields text; any other status or an exception leaves the returned
            // value null.
            int recode = conn.getResponseCode();
            if(recode == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
                StringBuffer inbuf = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                for(String p; (p = br.readLine()) != null;){
                    // Line terminators are replaced by "\n", so "a\r\nb" arrives as "a\nb\n".
                    inbuf.append(p + "\n");
                }
                nextPageUrl = new String(inbuf);
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            try {
                if(is != null) is.close();
                if(osw != null) osw.close();
                if( conn != null) conn.disconnect();
            } catch (Exception e) {}
        }

        return nextPageUrl;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.v("TESTTEST", "Result : " + result);
        // isShowing keeps dismiss from being called on a dialog that is already closed.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        if(resultListener != null) {
            // result is null in every failure case, so the listener has to handle null for any
            // mode.
            resultListener.onResult(mode, result);
        }
    }
}
