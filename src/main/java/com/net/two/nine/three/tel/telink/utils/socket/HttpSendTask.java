/*
 * Runs one request off the main thread, optionally encrypting its body, and hands the reply to a
 * caller's Handler as a Message: what is the caller-chosen number, arg1 the packet sequence and
 * obj a Bundle. The constructor picks the key. At the RSA level it reads a public key from the
 * TALK preferences and makes a random session key; at the ARIA level it uses a fixed client key.
 * doInBackground encrypts the body, sends it through HttpUtil and, for non-normal levels, checks
 * the return code to renew the session and resend once or to call TalkService.startUserKill. A 500
 * ms polling timer and onPostExecute share downloadState, so only whichever of timeout or
 * completion happens first reports to the caller.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.define.DefineClientInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HttpSendTask extends
		AsyncTask<String, Void, OVPacketResult> {
	public static final String MSG_BODY_DATA = "MSG_BODY_DATA";
	public static final String MSG_COOKIE_DATA = "MSG_COOKIE_DATA";
	public static final String MSG_RET_CODE = "MSG_RET_CODE";
	public static final String MSG_PACKET_NUMBER = "MSG_PACKET_NUMBER";
	public static final int ENCRYPT_LEVEL_NORMAL = 0;
	public static final int ENCRYPT_LEVEL_ARIA = 1;
	public static final int ENCRYPT_LEVEL_RSA = 2;

	private Handler resultHandler = null;
	private boolean isHttps = false;
	private int resultHandlNumber = 0;
	private Dialog dialog = null;
	private String method = "POST";
	/**
	 * Holds 0 while the request is pending, 1 once onPostExecute has reported and 2 once the
	 * timeout has reported. Each path acts only from 0, which keeps the caller from getting two
	 * messages.
	 */
	private int downloadState = 0;
	private long checkTime = 0;
	private int enLevel = 0;
	private String ariaKey = null;
	private Context context = null;
	private String modulus = null;
	private String exponent = null;
	private PlayOTOSQLiteExecute playotoSql=null;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the task. Message 800023 re-arms itself every 500 ms until TIME_OUT has passed
	 * since checkTime.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msgs) {
			switch (msgs.what) {
			case 800023: {
				if (downloadState == 0) {
					// The test is strictly greater. With the default 5000 ms and polls at roughly
					// 500, 1000 ... 5000 ms, the timeout fires at the first poll after 5000 ms,
					// around 5500 ms.
					if((checkTime + TIME_OUT) < System.currentTimeMillis()){
						downloadState = 2;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString(MSG_PACKET_NUMBER, packetNum);

						msg.obj = data;
						msg.what = resultHandlNumber;
						// The caller is told only when a sequence was given. This Bundle carries
						// only the packet number, with no body or return code, which sets a
						// timeout apart from a reply. Integer.parseInt throws on a non-numeric
						// sequence.
						if(!TextUtils.isEmpty(packetSeq)){
							msg.arg1 = Integer.parseInt(packetSeq);
							if (resultHandler != null) {
								resultHandler.sendMessage(msg);
							}
						}
						// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute.
						// downloadState being 2 blocks a late report as well.
						cancel(true);
					}else{
						timeoutHandler.sendEmptyMessageDelayed(800023, 500L);
					}
				}
				break;
			}
			}
		}
	};

	public HttpSendTask(Dialog dialog, Handler resultHandler,
			int resultHandlNumber, boolean isHttps, String method, Context context, int enLevel, PlayOTOSQLiteExecute playotoSql) {

		this.resultHandler = resultHandler;
		this.dialog = dialog;
		this.isHttps = isHttps;
		this.resultHandlNumber = resultHandlNumber;
		this.method = method;
		this.context = context;
		this.enLevel = enLevel;
		this.playotoSql=playotoSql;
		
		// Handler number 1020 reads the SESSION_ copies of the RSA key. All other numbers read
		// RSA_MODULUS and RSA_EXPONENT.
		if (enLevel == ENCRYPT_LEVEL_RSA) {
			SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			if(resultHandlNumber != 1020){
				modulus = spf.getString("RSA_MODULUS", null);
				exponent = spf.getString("RSA_EXPONENT", null);
			}else{
				modulus = spf.getString("SESSION_RSA_MODULUS", null);
				exponent = spf.getString("SESSION_RSA_EXPONENT", null);
			}

			// With no stored modulus, ariaKey stays null. The body is then sent unencrypted, and
			// onPostExecute passes the reply on without decrypting it.
			if (modulus != null) {
				UUID uuid = UUID.randomUUID();
				// A UUID has 32 hex digits once its hyphens are removed; the first 24 are kept,
				// giving a 24-byte key. The same key is RSA-wrapped for the server and used with
				// ARIA in both directions.
				ariaKey = uuid.toString().replace("-", "")
						.substring(0, 24);
			}
		} else if (enLevel == ENCRYPT_LEVEL_ARIA) {
			ariaKey = new String(DefineClientInfo.ARIA_KEY);
		}
	}
	
	/**
	 * Read on every poll, so a call to setTimeOut takes effect at the next check, even while the
	 * request is running.
	 */
	private long TIME_OUT = 5000;
	
	public void setTimeOut(long time){
		TIME_OUT = time;
	}
	
	private String packetNum = "";
	private String packetSeq = "";

	@SuppressLint("InlinedApi")
	public final void executeTask(String... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}


	@Override
	protected void onPostExecute(OVPacketResult result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (downloadState == 0) {
			downloadState = 1;
			Message msg = new Message();
			Bundle data = new Bundle();
			if (result != null) {						
				if (result.bodyData != null) {
					if (ariaKey != null){
						try {
							ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
							String deciphedData = cipher.decryptString(result.bodyData.trim());
							Log.i("OV_TALK", result.packetNum + " receive :: " + deciphedData);
							data.putString(MSG_BODY_DATA, deciphedData);
						} catch (Exception e) {}
					}
					else{
						Log.i("OV_TALK", result.packetNum + " receive :: " + result.bodyData);
						data.putString(MSG_BODY_DATA, result.bodyData);
					}
				}
				data.putString(MSG_PACKET_NUMBER, result.packetNum);
				data.putInt(MSG_RET_CODE, result.retCode);
			}
			msg.obj = data;
			msg.what = resultHandlNumber;
			if (result != null) {
				msg.arg1 = result.packetSeq;
			}
			if (resultHandler != null) {
				resultHandler.sendMessage(msg);
			}			
		}
	}

	@Override
	protected void onPreExecute() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	/**
	 * Turns each pair of hex digits into one byte, so "4142" gives the bytes 0x41 and 0x42, and
	 * decodes them with the platform default charset. An odd-length input throws at the last
	 * substring.
	 */
	public String hexToString(String txtInHex)
	{
	    byte [] txtInByte = new byte [txtInHex.length() / 2];
	    int j = 0;
	    for (int i = 0; i < txtInHex.length(); i += 2)
	    {
	            txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
	    }
	    return new String(txtInByte);
	}

	@Override
	protected OVPacketResult doInBackground(String... params) {
		// The timer is armed before checkTime is set, so the first check runs about 500 ms after
		// this point.
		timeoutHandler.sendEmptyMessageDelayed(800023, 500L);
		checkTime = System.currentTimeMillis();
		// The params follow a fixed layout: [0] is passed first to HttpUtil, [1] is the packet
		// number, [2] the sequence, [3] the plaintext body and [4] the value the retry replaces
		// with the session id.
		packetNum = params[1];
		packetSeq = params[2];
		OVPacketResult data = null;
		try {
			String sendData = params[3];
			Log.d("OV_TALK", packetNum + " send :: " + sendData);

			String encBase64Data = null;
			ARIACipher cipher = null;
			// At the RSA level the wire body is the Base64 of the RSA-encrypted ARIA key, followed
			// directly by the ARIA ciphertext, with no separator between them.
			if (ariaKey != null && sendData != null && enLevel == ENCRYPT_LEVEL_RSA) {
				// Cuts the stored modulus at its first dot so BigInteger can parse it, so
				// "12345.0" becomes "12345". A dot at index 0 is left in place.
				if(modulus.indexOf(".") > 0){
					modulus = modulus.substring(0, modulus.indexOf("."));
				}
				PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));
				byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);
				encBase64Data = Base64.encode(encdata);

				cipher = new ARIACipher(ariaKey.getBytes());
				sendData = encBase64Data + cipher.encryptString(sendData);
			} else if (sendData != null && ariaKey != null) {
				// At the ARIA level the fifth parameter is cleared, so HttpUtil receives null in
				// that slot.
				params[4] = null;
				cipher = new ARIACipher(ariaKey.getBytes());
				sendData = cipher.encryptString(sendData);
			}
			if (isHttps) {
				data = HttpUtil.sendHttps(params[0], params[1], params[2],
						sendData, method, params[4]);
			} else {
				data = HttpUtil.sendHttp(params[0], params[1], params[2],
						sendData, method, params[4]);
			}
			
			if(enLevel != ENCRYPT_LEVEL_NORMAL){				
				// Packet number 1020 skips session renewal and only checks for -502 and -503.
				if(!packetNum.equals("1020")){
					String sessionId = null;
					// A -504 code, whether from the transport result or from the decrypted body,
					// asks SessionUtil for a new session id. A -502 or -503 code calls
					// startUserKill instead.
					if(data != null && data.retCode == -504){
						sessionId = SessionUtil.makeSessionUnSynch(context, playotoSql);			    
					}else if(data != null && (data.retCode == -502 || data.retCode == -503)){
						TalkService.startUserKill(context);
					}else{
						if (data != null && data.bodyData != null) {
							String deciphedData = cipher.decryptString(data.bodyData.trim());
							TalkNewParseBase parse = new TalkNewParseBase();
							if (parse.parse(deciphedData)) {
				                if(parse.retCode == -504){
				                	sessionId = SessionUtil.makeSessionUnSynch(context, playotoSql);			    
				                }else if(parse.retCode == -502 || parse.retCode == -503){
				                	TalkService.startUserKill(context);
				                }
			                }
						}
					}
					// Retries once. The request is rebuilt from the original plaintext in
					// params[3], session_id is added, the body is encrypted again and sent with
					// the session id in the last slot. The reply replaces data.
					if(sessionId != null){
						sendData = params[3];
						JSONParser jParse = new JSONParser();
						JSONObject jObj   = (JSONObject)jParse.parse(sendData.trim());
						jObj.put("session_id", sessionId);
						sendData = jObj.toJSONString();
						
						// The retry always reloads the non-session RSA_MODULUS and RSA_EXPONENT
						// and wraps the same ariaKey. That lets onPostExecute decrypt the reply
						// with the unchanged key.
						if (ariaKey != null && sendData != null && enLevel == ENCRYPT_LEVEL_RSA) {
							SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
							modulus = spf.getString("RSA_MODULUS", null);
							exponent = spf.getString("RSA_EXPONENT", null);
							if(modulus.indexOf(".") > 0){
								modulus = modulus.substring(0, modulus.indexOf("."));
							}
							PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));

							byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);

							encBase64Data = Base64.encode(encdata);

							ARIACipher cipher1 = new ARIACipher(ariaKey.getBytes());
							sendData = encBase64Data + cipher1.encryptString(sendData);
						} else if (sendData != null && ariaKey != null) {
							sendData = cipher.encryptString(sendData);
						}
						if (isHttps) {
							data = HttpUtil.sendHttps(params[0], params[1], params[2], sendData, method, sessionId);
						} else {
							data = HttpUtil.sendHttp(params[0], params[1], params[2], sendData, method, sessionId);
						}
					}
				}else{
					if(data != null && (data.retCode == -502 || data.retCode == -503)){
						TalkService.startUserKill(context);
					}else{
						if (data != null && data.bodyData != null) {
							String deciphedData = cipher.decryptString(data.bodyData.trim());
							TalkNewParseBase parse = new TalkNewParseBase();
							if (parse.parse(deciphedData)) {
				                if(parse.retCode == -502 || parse.retCode == -503){
				                	TalkService.startUserKill(context);
				                }
			                }
						}
					}
				}
				
			}
		} catch (Exception e) { Log.e("OV_TALK",  e.toString(), e);}
		return data;
	}
}
