/*
 * Sends synchronous HTTP and HTTPS requests on the calling thread and turns each reply into a
 * string, an OVPacketResult, or a list of them. Each method follows the same order: open the
 * connection, set the method and headers, write and flush the body, read the status code, then
 * read headers and the UTF-8 body only on a 200 reply, and close the stream, writer and connection
 * in a finally block. The header name constants are shared by the packet methods, which send
 * packet number, sequence, byte length and an app-type value and read packet number, sequence and
 * return code back from the reply. Failures are logged and not thrown, so callers get null, a
 * partly filled result or an empty list instead.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.utils.Log;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
 * 동기방식의 http 통신 담당 class
 */
public class HttpUtil {

    /**
     * Custom header names exchanged with the server: packet-num and packet-seq go out with each
     * packet request and are also read back from the reply, ss-id is only sent, and r-code is only
     * read from the reply.
     */
    public static final String HEADER_SESSION_ID = "ss-id";
    public static final String HEADER_APP_TYPE = "app-type";
    public static final String HEADER_CONTENT_LENGHT = "Content-Length";
    public static final String HEADER_PACKET_NUM = "packet-num";
    public static final String HEADER_PACKET_SEQ = "packet-seq";
    public static final String HEADER_RET_CODE = "r-code";


    /**
     * Sends a request without a body, since nothing is written before the flush, and returns the
     * reply lines each followed by "\n", or null when the status isn't 200 or any step throws.
     */
    public static String sendHttp(String sendUrl, String method) {
        URL url = null;
        String nextPageUrl = null;
        HttpURLConnection conn = null;
        OutputStreamWriter osw = null;
        InputStream is = null;
        try {
            url = new URL(sendUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "Close");
            conn.setConnectTimeout(5000);
            // getOutputStream opens the connection; the writer is flushed without any write, so
            // the request carries an empty body.
            osw = new OutputStreamWriter(conn.getOutputStream());


            osw.flush();
            int  recode = conn.getResponseCode();
            if(recode == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
                StringBuffer inbuf = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // readLine strips line terminators, so each line gets a "\n" back; a body "a\r\nb"
                // comes out as "a\nb\n".
                for(String p; (p = br.readLine()) != null;){
                    inbuf.append(p + "\n");
                }
                nextPageUrl = new String(inbuf);
            }
        } catch (Exception e) {
            Log.e("TEST", e.toString(), e);
        } finally {
            try {
                if (is !=  null) is.close();

                if (osw != null) osw.close();

                if( conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        return nextPageUrl;
    }

    /*
   * ========================================================================================
   * 함수명 : sendHttp
   * 설명   : HTTP TO send and receive
   * Param  : sendUrl: 접속한 url 정보
   * Param  : packetNum: 호출한 packetNumber
   * Param  : sendData: 전송할 data
   * Param  : method: http method
   *
   * Return : OVPacketResult() -> http response data
   * ========================================================================================
   */
    public static OVPacketResult sendHttp(String sendUrl, String packetNum, String packetSeq, String sendData, String method, String sessionId) {
        URL url = null;
        // Stays null if the URL is malformed, the connection fails or sendData is null, because
        // the result is only built after getResponseCode returns.
        OVPacketResult result = null;
        HttpURLConnection conn = null;
        OutputStreamWriter osw = null;
        InputStream is = null;
        try {
            url = new URL(sendUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestProperty(HEADER_PACKET_NUM, packetNum);

            // The session header is sent only when sessionId is non-null.
            if(sessionId != null) conn.setRequestProperty(HEADER_SESSION_ID, sessionId);
            // Length is the byte count in the platform default charset, the same charset the
            // OutputStreamWriter below encodes with, so "a=1&b=2" gives "7"; a null sendData
            // throws here and the method returns null.
            conn.setRequestProperty(HEADER_CONTENT_LENGHT, sendData.getBytes().length + "");
            conn.setRequestProperty(HEADER_PACKET_SEQ, packetSeq);
            conn.setRequestProperty(HEADER_APP_TYPE, "telink2");
            conn.setConnectTimeout(5000);
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(sendData);

            osw.flush();
            int  recode = conn.getResponseCode();
            // The result exists from here on for any status code, so a non-200 reply still returns
            // packet number and sequence but no body or return code.
            result = new OVPacketResult();
            result.packetNum = conn.getHeaderField(HEADER_PACKET_NUM);
            String packetSeqStr = conn.getHeaderField(HEADER_PACKET_SEQ);
            // -1 marks a missing or non-numeric packet-seq header: parseInt throws on null or on
            // text such as "x", and the empty catch keeps the default.
            int _packetSeq = -1;
            try {
                _packetSeq = Integer.parseInt(packetSeqStr);
            } catch (Exception e) {}
            result.packetSeq = _packetSeq;
            if (recode == HttpURLConnection.HTTP_OK) {
                String retCode = conn.getHeaderField(HEADER_RET_CODE);
                try {
                    // retCode is assigned only when r-code is present and numeric; otherwise it
                    // keeps whatever value OVPacketResult starts with.
                    if(!TextUtils.isEmpty(retCode)) result.retCode = Integer.parseInt(retCode);
                } catch (Exception e) {}
                is = conn.getInputStream();
                StringBuffer inbuf = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                for(String p; (p = br.readLine()) != null;){
                    inbuf.append(p + "\n");
                }
                result.bodyData = new String(inbuf);
            }
        } catch(Exception e){
            // An exception thrown after the result is built still returns that partly filled
            // result rather than null.
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            try {
                if (is !=  null) is.close();
                if (osw != null) osw.close();
                if( conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /*
   * ========================================================================================
   * 함수명 : sendHttpKeepConnect
   * 설명   : HTTP TO send and receive(persistent connection)
   * Param  : sendUrl: url to access
   * Param  : packetNum: packet number
   * Param  : sendData: data to send
   * Param  : method: http method
   *
   * Return : ArrayList<OVPacketResult> -> http response data
   * ========================================================================================
   */
    public static ArrayList<OVPacketResult> sendHttpKeepConnect(String sendUrl, String packetNum, String packetSeq,String sendData, String method) {
        URL url = null;
        // Created up front so a failure returns an empty list rather than null; entries added
        // before a later exception are kept.
        ArrayList<OVPacketResult> result = new ArrayList<OVPacketResult>();
        HttpURLConnection conn = null;
        OutputStreamWriter osw = null;
        InputStream is = null;

        Log.i("OV_TALK", packetNum + " ==>> " + sendData);
        try {
            url = new URL(sendUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // Asks the server to keep the connection open, unlike the Connection: Close sent by
            // the other HTTP methods; no session header is sent by this method.
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Keep-Alive", "header");
            conn.setRequestProperty(HEADER_PACKET_NUM, packetNum);

            conn.setRequestProperty(HEADER_CONTENT_LENGHT, sendData.getBytes().length + "");
            conn.setRequestProperty(HEADER_PACKET_SEQ, packetSeq);
            conn.setRequestProperty(HEADER_APP_TYPE, "telink2");
            // Allows twice the connect time used by the other methods.
            conn.setConnectTimeout(10000);
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(sendData);

            osw.flush();
            // Each pass turns one read of the reply into a list entry; the loop stops on a non-200
            // status, an empty body, or a body marking the end of the exchange.
            while(true) {
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    break;
                }

                OVPacketResult data = new OVPacketResult();
                data.packetNum = conn.getHeaderField(HEADER_PACKET_NUM);
                String packetSeqStr = conn.getHeaderField(HEADER_PACKET_SEQ);
                // Same -1 fallback as in sendHttp for a missing or non-numeric packet-seq header;
                // entries from this method never get a retCode.
                int _packetSeq = -1;
                try {
                    _packetSeq = Integer.parseInt(packetSeqStr);
                } catch (Exception e) {}
                data.packetSeq = _packetSeq;

                conn.getResponseCode();
                is = conn.getInputStream();
                StringBuffer inbuf = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // Reads until the stream ends; a pass whose read yields no lines leaves bodyData
                // empty and leaves the loop through the else branch.
                for(String p; (p = br.readLine()) != null;){
                    inbuf.append(p + "\n");
                }
                data.bodyData = new String(inbuf);
                if(data.bodyData != null && data.bodyData.length() > 0) {
                    Log.i("OV_TALK", packetNum + " <<== " + data.bodyData);
                    result.add(data);
                    // a body carrying ret_code is the last packet of the exchange
                    if(data.bodyData.indexOf("ret_code") > 0) {
                        break;
                    }
                } else {
                    break;
                }
                inbuf = new StringBuffer();
            }
        }
        catch(Exception e){
            // Unlike the other methods, only the exception text is logged, without its stack
            // trace.
            Log.e("OV_TALK", e.toString());
        }finally{
            try {
                if (is !=  null) is.close();
                if (osw != null) osw.close();
                if( conn != null) conn.disconnect();
            } catch (Exception e) {}
        }

        return result;
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /*
    * ========================================================================================
    * 함수명 : sendHttps
    * 설명   : HTTP TO send and receive
    * Param  : sendUrl: url to access
    * Param  : packetNum: packet number
    * Param  : sendData: data to send
    * Param  : method: http method
    *
    * Return : OVPacketResult() -> https response data
    * ========================================================================================
    */
    public static OVPacketResult sendHttps(String addr, String packetNum, String packetSeq, String sendData, String method, String sessionId) {
        URL url; // 호출할 URL
        HttpsURLConnection conn = null; // 연결할때 사용할 HttpsURLConnection 객체
        OutputStreamWriter osw = null;
        InputStream is = null;

        // Same flow and result rules as the packet sendHttp overload but over HttpsURLConnection,
        // without the Content-type and Connection headers, and with response caching turned off.
        OVPacketResult result = null;
        try{
            url = new URL(addr);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod( method );
            conn.setDoOutput(true);
            conn.setUseCaches( false );
            conn.setRequestProperty(HEADER_PACKET_NUM, packetNum);
            conn.setRequestProperty(HEADER_CONTENT_LENGHT, sendData.getBytes().length + "");
            conn.setRequestProperty(HEADER_PACKET_SEQ, packetSeq);
            if(sessionId != null) conn.setRequestProperty(HEADER_SESSION_ID, sessionId);
            conn.setRequestProperty(HEADER_APP_TYPE, "telink2");
            conn.setConnectTimeout(5000);
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(sendData);

            osw.flush();
            int  recode = conn.getResponseCode();
            result = new OVPacketResult();
            result.packetNum = conn.getHeaderField(HEADER_PACKET_NUM);
            String packetSeqStr = conn.getHeaderField(HEADER_PACKET_SEQ);
            // Same -1 fallback for a missing or non-numeric packet-seq header.
            int _packetSeq = -1;
            try {
                _packetSeq = Integer.parseInt(packetSeqStr);
            } catch (Exception e) {}
            result.packetSeq = _packetSeq;
            if(recode == HttpsURLConnection.HTTP_OK){
                String retCode = conn.getHeaderField(HEADER_RET_CODE);
                try {
                    if(!TextUtils.isEmpty(retCode)) result.retCode = Integer.parseInt(retCode);
                } catch (Exception e) {}
                is = conn.getInputStream();
                StringBuffer inbuf = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                for(String p; (p = br.readLine()) != null;){
                    // Lines are joined with no separator, unlike the other methods, so a body
                    // "a\nb" becomes "ab".
                    inbuf.append(p);
                }
                result.bodyData = new String(inbuf);
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            try {
                if (is !=  null) is.close();
                if (osw != null) osw.close();
                if(conn != null) conn.disconnect();
            } catch (Exception e) {}
        }
        return result;
    }

}
