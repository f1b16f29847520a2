/*
 * Reverse-geocodes a latitude/longitude pair by sending an HTTP GET to the public geocode JSON
 * endpoint on a background thread and handing the raw JSON body to a caller's Handler.
 * requestMapAddr stores the handler, encodes the query parameters and starts a new GetAddrThread.
 * That thread sends a GET_ADDR_RESULT message only when the response is 200 and has a body; any
 * other status code or any failure ends without a message.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.os.Handler;
import android.os.Message;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetAddrGeoCoding
{
  private GetAddrThread addrThread;
  private Handler resultHandler;
  /**
   * Holds the last response body; it is written on the worker thread.
   */
  public String stringData;
  public final static int GET_ADDR_RESULT = 301;
  private HttpClient httpclient;
  
  /**
   * Every call starts a fresh thread and replaces the stored handler. The thread reads
   * resultHandler only when its response arrives, so the most recently supplied handler receives
   * the message.
   */
  public void requestMapAddr(Handler resultHandler, String lat, String lng, String language)
  {
    this.resultHandler = resultHandler;  
    
    List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
    qparams.add(new BasicNameValuePair("latlng", lat + "," + lng));
    qparams.add(new BasicNameValuePair("sensor", "false"));
    qparams.add(new BasicNameValuePair("language", language));
    
    addrThread = new GetAddrThread(qparams.toArray(new BasicNameValuePair[qparams.size()]));
    addrThread.start();
  }
  
  private class GetAddrThread extends Thread
  {
    private String parameters;
    
    public GetAddrThread(NameValuePair[] _nameValues)
    {           
      // The query string is encoded on the calling thread before start, so run only uses the
      // finished string.
      parameters = encodeParams(_nameValues);
    }
  
    public void run()
    {
      HttpClient httpclient = new DefaultHttpClient();
      
      try
      {        
        HttpGet httpget = new HttpGet();
        httpget.setURI(new URI("http://maps.googleapis.com/maps/api/geocode/json?" + parameters));
        HttpParams httpParams = httpclient.getParams();
                httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                // Both the connect timeout and the read timeout are 10000 ms; a timeout lands in
                // the catch blocks and sends nothing.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
        
        HttpResponse httpResp = httpclient.execute(httpget);
        int respcode = httpResp.getStatusLine().getStatusCode();
        
        if (respcode == HttpStatus.SC_OK)
        {               
          HttpEntity bodyEntity = httpResp.getEntity();
          
          if (bodyEntity != null)
          {               
            stringData = EntityUtils.toString(bodyEntity);
            
            if (resultHandler != null)
            {
              Message msg = new Message();
              msg.what = GET_ADDR_RESULT;
              msg.obj = stringData;
              resultHandler.sendMessage(msg);                     
            }
          }
        }
      }
      catch (ConnectTimeoutException e)
      {
        return;
      } 
      catch (Exception e) 
      { 
        return;
      } 
      finally 
      {
        // Runs on success, failure and early return alike, releasing the client's connections.
        httpclient.getConnectionManager().shutdown();
      } 
    }
  }
  
  /**
   * Joins pairs as name=value separated by '&', replacing only spaces with '+' and leaving other
   * characters unencoded. For example, 37.5, 127.0 and "en" give
   * "latlng=37.5,127.0&sensor=false&language=en".
   */
  private String encodeParams(NameValuePair[] parameters)
  {
    StringBuilder sb = new StringBuilder();
  
    for (int i = 0; i < parameters.length; i++) 
    {
      sb.append(parameters[i].getName());
      sb.append('=');
      sb.append(parameters[i].getValue().replace(" ", "+"));
      
      if (i + 1 < parameters.length) 
      {
        sb.append('&');
      }      
    }
    
    return sb.toString();
  }
}
