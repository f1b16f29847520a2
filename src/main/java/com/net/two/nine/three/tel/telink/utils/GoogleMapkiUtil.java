/*
 * requestMapSearch reads the device language on the caller's thread, then starts a new thread.
 * That thread sends one geocoding GET and parses the JSON reply. In every handled case it sends a
 * single message to the given handler, so the result is processed on that handler's looper, not on
 * the worker thread.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Place search for the map screen through the Google Geocoding web service, on a background
 * thread. The handler gets a message whose data holds "result" ("success_result",
 * "timeout_result", "fail_map_result" or "fail_result") and, on success, "searchList": flat
 * triples of address, latitude and longitude.
 */
public class GoogleMapkiUtil {

	private Context context;

	public GoogleMapkiUtil(Context context) {
		this.context = context;
	}

	public void requestMapSearch(final Handler resultHandler, final String keyWord) {
		// Read before the thread starts and sent as the language parameter, so the returned
		// addresses match the device language.
		final String language = context.getResources().getConfiguration().locale.getLanguage();
		new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				ArrayList<String> searchList = new ArrayList<String>();
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpGet httpget = new HttpGet();
					// The keyword is URL-encoded as UTF-8 so that spaces and non-ASCII text
					// survive in the query.
					httpget.setURI(new URI("http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(keyWord, "UTF-8")
							+ "&sensor=false&language=" + language));
					HttpParams httpParams = httpclient.getParams();
					// Connecting and waiting for data each give up after 10 seconds. Either
					// timeout is reported as timeout_result by the catches below.
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);

					HttpResponse httpResp = httpclient.execute(httpget);
					HttpEntity bodyEntity = httpResp.getEntity();
					if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK || bodyEntity == null) {
						data.putString("result", "fail_map_result");
					} else {
						JSONObject json = (JSONObject) new JSONParser().parse(EntityUtils.toString(bodyEntity, "UTF-8"));
						String status = (String) json.get("status");
						// ZERO_RESULTS counts as success with an empty list, so the caller can
						// tell no match from an error.
						if ("OK".equals(status) || "ZERO_RESULTS".equals(status)) {
							JSONArray results = (JSONArray) json.get("results");
							// Each result adds three entries, so a reply with two places gives a
							// list of six: address, lat, lng, address, lat, lng.
							for (int i = 0; results != null && i < results.size(); i++) {
								JSONObject item = (JSONObject) results.get(i);
								JSONObject location = (JSONObject) ((JSONObject) item.get("geometry")).get("location");
								searchList.add((String) item.get("formatted_address"));
								searchList.add(String.valueOf(location.get("lat")));
								searchList.add(String.valueOf(location.get("lng")));
							}
							data.putString("result", "success_result");
							data.putStringArrayList("searchList", searchList);
						} else {
							data.putString("result", "fail_map_result");
						}
					}
				} catch (ConnectTimeoutException e) {
					data.putString("result", "timeout_result");
				} catch (SocketTimeoutException e) {
					data.putString("result", "timeout_result");
				} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);
					data.putString("result", "fail_result");
				} finally {
					// Shutting down the connection manager releases the client's connections on
					// success and failure alike.
					httpclient.getConnectionManager().shutdown();
				}

				// The message is built after the finally block, so the handler also hears back
				// after a handled failure.
				Message msg = new Message();
				msg.setData(data);
				resultHandler.sendMessage(msg);
			}
		}).start();
	}
}
