/*
 * Parses a plain JSON media call settings response into public fields for a call session. When
 * ret_code is 1 it copies call_type, the mv_ip and mv_port endpoint with mv_id and mv_pwd, and the
 * hd_codec and sd_codec names. It also copies the audio tuning numbers, the STUN address and the
 * TLS flag. Keys absent from the response leave the field defaults, such as isTls "N" and zero for
 * the numbers.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.info.global.RateVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// MediaCall 정보
public class GlobalParse3400 extends GlobalParse {

	public String callType = "";
	public String mvIp = "";
	public long mvPort;

	public String mvId = "";
	public String mvPwd = "";
	public String hdCodec = "";
	public String sdCodec = "";
	public int sampleRate = 0;
	public int audioDriver = 0;
	public int audioSource = 0;
	public int audioManager = 0;
	public int echoCancel = 0;
	public int rxGain = 0;

	public int txGain = 0;
	public String stunServer = "";
	/**
	 * Defaults to "N", so a response without is_tls keeps that value.
	 */
	public String isTls = "N";

	public List<RateVersion> rateList;

	public GlobalParse3400() {
		rateList = new ArrayList<RateVersion>();
	}

	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

				if (jObj.containsKey("ret_code")) {
					retCode = (long) jObj.get("ret_code");
				}

				// SUCCESS
				if (retCode == 1) {
					if (jObj.containsKey("call_type")) {
						callType = (String) jObj.get("call_type");
					}

					if (jObj.containsKey("mv_ip")) {
						mvIp = (String) jObj.get("mv_ip");
					}
					if (jObj.containsKey("mv_port")) {
						// mv_port must be a JSON integer; json-simple yields Long, which the
						// primitive cast unboxes, and a missing key leaves mvPort at 0.
						mvPort = (long) jObj.get("mv_port");
					}

					if (jObj.containsKey("mv_id")) {
						mvId = (String) jObj.get("mv_id");
					}
					if (jObj.containsKey("mv_pwd")) {
						mvPwd = (String) jObj.get("mv_pwd");
					}

					if (jObj.containsKey("hd_codec")) {
						hdCodec = (String) jObj.get("hd_codec");
					}
					if (jObj.containsKey("sd_codec")) {
						sdCodec = (String) jObj.get("sd_codec");
					}
					if (jObj.containsKey("sample_rate")) {
						// The value comes as a Long and is narrowed to int; 16000 stays 16000, but
						// a number beyond the int range would wrap, since the cast keeps only the
						// low 32 bits.
						long temp = (long) jObj.get("sample_rate");
						sampleRate = (int) temp;
					}
					if (jObj.containsKey("audio_driver")) {
						long temp = (long) jObj.get("audio_driver");
						audioDriver = (int) temp;
					}
					if (jObj.containsKey("audio_source")) {
						long temp = (long) jObj.get("audio_source");
						audioSource = (int) temp;
					}
					if (jObj.containsKey("audio_manager")) {
						long temp = (long) jObj.get("audio_manager");
						audioManager = (int) temp;
					}
					if (jObj.containsKey("echo_cancel")) {
						long temp = (long) jObj.get("echo_cancel");
						echoCancel = (int) temp;
					}
					// Same Long-to-int narrowing as sample_rate; a negative gain passes through
					// unchanged, e.g. -3 stays -3.
					if (jObj.containsKey("rx_gain")) {
						long temp = (long) jObj.get("rx_gain");
						rxGain = (int) temp;
					}
					if (jObj.containsKey("tx_gain")) {
						long temp = (long) jObj.get("tx_gain");
						txGain = (int) temp;
					}
					if (jObj.containsKey("stunaddr")) {
						stunServer = (String) jObj.get("stunaddr");
					}
					
					if (jObj.containsKey("is_tls")) {
						isTls = (String) jObj.get("is_tls");
					}
				}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
