/*
 * Builds the byte packets for file-related TCP requests. Each makeTcp builder puts its fields into
 * a JSON object, serializes it and passes the text, with a literal packet number, to
 * makeTCPPacketData. That method reads the RSA public key from SharedPreferences, RSA-encrypts the
 * ARIA key and ARIA-encrypts the JSON, then lays both out behind a 16-byte header and a 32-byte
 * session id. makeFilePacketData builds only the 16-byte header, for a body length the caller
 * supplies. No state is kept between calls, and the preferences must already hold RSA_MODULUS and
 * RSA_EXPONENT or the full builder yields null.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.utils.Base64;
import com.net.two.nine.three.tel.telink.utils.DataUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TalkNewMakeFilePacket {
	public static final short HEADER_FILE_DATA_LENGTH_SIZE = 8;
	public static final short HEADER_FILE_PACKET_NUMBER_SIZE = 4;
	public static final short HEADER_FILE_PACKET_SEQ_SIZE = 4;
	/**
	 * 16 bytes in all: the length, packet number and sequence fields that start every packet from
	 * both builders, in that order.
	 */
	public static final short HEADER_FILE_CHECK_LENGTH = HEADER_FILE_DATA_LENGTH_SIZE+HEADER_FILE_PACKET_NUMBER_SIZE+HEADER_FILE_PACKET_SEQ_SIZE;
	public static final short HEADER_SESSION_LENGTH = 32; //session id 고정 길이
	/**
	 * Exactly this many bytes of the Base64 key text are copied; 172 characters is the Base64 size
	 * of a 128-byte input (43 groups of 3 bytes, the last padded, times 4).
	 */
	public static final short HEADER_ARIA_LENGTH = 172; //RSA 암호화된 ARIA Key 의 Base64 길이
	
	/* Tcp 데이터 생성 */
	public static byte[] makeTCPPacketData(SharedPreferences spf, String sendSessionKey, String aria, String sendData, int packetNum, int packetSeq){
		// Stays null when either key part is missing from the preferences, so callers must check
		// for null.
		byte[] bytes = null;
		try {
			String mod = spf.getString("RSA_MODULUS", null);
			String exp = spf.getString("RSA_EXPONENT", null);
			if(mod != null && exp != null){
				// A stored modulus such as "12345.0" is cut to "12345" so BigInteger can parse it;
				// a dot at index 0 is left in place.
				if(mod.indexOf(".") > 0){
					mod = mod.substring(0,mod.indexOf("."));
				}
				PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(mod), new BigInteger(exp));
				// The ARIA key text is both RSA-encrypted for the header and used raw as the ARIA
				// cipher key two lines down, so the same string must serve both.
				byte[] encdata = RSA.Encrypt(aria.getBytes(), pubkey);
				String encBase64Data = Base64.encode(encdata);
				ARIACipher cipher = new ARIACipher(aria.getBytes());
				String s = cipher.encryptString(sendData);
				// Size = 16 + 32 + 172 + s.length(); for a 100-character cipher text that is 320
				// bytes.
				bytes = new byte[HEADER_FILE_CHECK_LENGTH+HEADER_SESSION_LENGTH+HEADER_ARIA_LENGTH+s.length()];
				// The length field counts everything after the 16-byte header: 32 + 172 + 100 =
				// 304 in the example above, so a reader takes the header and then that many bytes.
				byte[] lenByte = DataUtil.longToByteArray((long)(HEADER_SESSION_LENGTH+HEADER_ARIA_LENGTH+s.length()));
				byte[] packetNumByte = DataUtil.intToByteArray(packetNum);
				byte[] packetSeqByte = DataUtil.intToByteArray(packetSeq);
				System.arraycopy(lenByte, 0, bytes, 0, HEADER_FILE_DATA_LENGTH_SIZE);
				System.arraycopy(packetNumByte, 0, bytes, HEADER_FILE_DATA_LENGTH_SIZE, HEADER_FILE_PACKET_NUMBER_SIZE);
				System.arraycopy(packetSeqByte, 0, bytes, HEADER_FILE_DATA_LENGTH_SIZE+HEADER_FILE_PACKET_NUMBER_SIZE, HEADER_FILE_PACKET_SEQ_SIZE);
				// Only the first 32 bytes of the session key are copied; a shorter key throws
				// here, and the catch then returns this array with its later regions still zero.
				System.arraycopy(sendSessionKey.getBytes(), 0, bytes, HEADER_FILE_CHECK_LENGTH, HEADER_SESSION_LENGTH);
				System.arraycopy(encBase64Data.getBytes(), 0, bytes, HEADER_FILE_CHECK_LENGTH+HEADER_SESSION_LENGTH, HEADER_ARIA_LENGTH);
				// The copy length is the character count of s, which equals its byte count only
				// when every character encodes to one byte; otherwise the tail is dropped.
				System.arraycopy(s.getBytes(), 0, bytes, HEADER_FILE_CHECK_LENGTH+HEADER_SESSION_LENGTH+HEADER_ARIA_LENGTH, s.length());
			}
		} catch(Exception e) {
			// Failures are logged, not thrown, so the caller gets null or a partly filled array
			// instead of an exception.
			Log.e("OV_TALK", e.toString(), e);
		}
		return bytes;
	}
	
	/* File 데이터 생성 */
	public static byte[] makeFilePacketData(long bodysize, int packetNum, int packetSeq){
		// Header only: the caller gives the body size and sends the body separately; no session
		// id, key or encryption is added.
		byte[] bytes = null;
		bytes = new byte[HEADER_FILE_CHECK_LENGTH];
		byte[] lenByte = DataUtil.longToByteArray(bodysize);
		byte[] packetNumByte = DataUtil.intToByteArray(packetNum);
		byte[] packetSeqByte = DataUtil.intToByteArray(packetSeq);
		System.arraycopy(lenByte, 0, bytes, 0, HEADER_FILE_DATA_LENGTH_SIZE);
		System.arraycopy(packetNumByte, 0, bytes, HEADER_FILE_DATA_LENGTH_SIZE, HEADER_FILE_PACKET_NUMBER_SIZE);
		System.arraycopy(packetSeqByte, 0, bytes, HEADER_FILE_DATA_LENGTH_SIZE+HEADER_FILE_PACKET_NUMBER_SIZE, HEADER_FILE_PACKET_SEQ_SIZE);
		return bytes;
	}
	

	public static byte[] makeTcp1100(SharedPreferences spf,
			String aria, String sendSessionKey,String nickName, String statePerName,
			String birthday, String hometown, String curLoc, String sex, String fileSize, String thumbSize, int packetSeq) throws Exception {
		/* {"session_id":"세션 아이디","thumb_size":"썸네일/이미지 사이즈","file_size":"파일사이즈",
		"nick_name":"닉네임","state_name":"상태메세지","birthday":"생일",
		"home_town":"고향","cur_loc":"현재위치","sex":"성별"}*/
		JSONObject makeJson = new JSONObject();
		// The session key goes both into the JSON here and, raw, into the packet header written by
		// makeTCPPacketData.
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		// Profile fields left null are omitted from the JSON rather than sent as null.
		if(nickName != null)
			makeJson.put(TalkNewPacketElement.NICK_NAME, nickName);
		if(statePerName != null)
			makeJson.put(TalkNewPacketElement.STATE_NAME, statePerName);
		if(birthday != null)
			makeJson.put(TalkNewPacketElement.BIRTHDAY, birthday);
		if(hometown != null)
			makeJson.put(TalkNewPacketElement.HOME_TOWN, hometown);
		if(curLoc != null)
			makeJson.put(TalkNewPacketElement.CUR_LOC, curLoc);
		if(sex != null)
			makeJson.put(TalkNewPacketElement.SEX, sex);
		// Each builder passes its own literal packet number, which does not always match the
		// method name; here it is 2100.
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2100, packetSeq);
	}
	


	/** Private 그룹 이미지 변경 */
	public static byte[] makeTcp1340(SharedPreferences spf, String aria, String sendSessionKey, 
			String gatype,
			String groupName, ArrayList<String> groupUser, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		
		// gatype travels under the state_name key, not under a key of its own.
		if(gatype != null)
			makeJson.put(TalkNewPacketElement.STATE_NAME, gatype);
		
		makeJson.put(TalkNewPacketElement.NAME, groupName);
		
		JSONArray jArray = new JSONArray();
		// groupUser must not be null, since size() is called on it and the exception reaches the
		// caller; an empty list yields an empty group_user array.
		for(int i=0;i<groupUser.size();i++){
			JSONObject jArrayObject = new JSONObject();
			// Each member is wrapped as an object holding only auth_id; makeTcp2380 builds the
			// same shape with user_id instead.
			jArrayObject .put(TalkNewPacketElement.AUTH_ID, groupUser.get(i));
			jArray.add(jArrayObject);
		}
		makeJson.put(TalkNewPacketElement.GROUP_USER, jArray);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2340, packetSeq);
	}
	
	/** Public 그룹 이미지 변경 */
	public static byte[] makeTcp2380(SharedPreferences spf, String aria, String sendSessionKey,
			String gatype,
			String groupName, ArrayList<String> groupUser, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		
		if(gatype != null)
			makeJson.put(TalkNewPacketElement.STATE_NAME, gatype);
		
		makeJson.put(TalkNewPacketElement.NAME, groupName);
		
		JSONArray jArray = new JSONArray();
		for(int i=0;i<groupUser.size();i++){
			JSONObject jArrayObject = new JSONObject();
			// Differs from makeTcp1340 only in this member key and in the packet number 2380.
			jArrayObject .put(TalkNewPacketElement.USER_ID, groupUser.get(i));
			jArray.add(jArrayObject);
		}
		makeJson.put(TalkNewPacketElement.GROUP_USER, jArray);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2380, packetSeq);
	}
	

	public static byte[] makeTcp2390(SharedPreferences spf, String aria, String sendSessionKey,
			String id,
			String type, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.GROUP_ID, id);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		if(type != null)
			makeJson.put(TalkNewPacketElement.NAME, type);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2390, packetSeq);
	}
	
	/** 챗방 이미지 변경 */
	public static byte[] makeTcp1370(SharedPreferences spf, String aria, String sendSessionKey, 
			String id,
			String type, String state, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.GROUP_ID, id);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		if(type != null)
			makeJson.put(TalkNewPacketElement.NAME, type);
		// Same payload as makeTcp2390 plus an optional state_name, sent with packet number 2370.
		if(state != null)
			makeJson.put(TalkNewPacketElement.STATE_NAME, state);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2370, packetSeq);
	}
	/** 음성 파일 메세지 */
	public static byte[] makeTcp1385(SharedPreferences spf, String aria, String sendSessionKey, 
			String id, String isGroupType,
			String resDate, String audioTime, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		// Unlike the builders above, these fields are put even when their values are null.
		makeJson.put(TalkNewPacketElement.RECEIVER_ID, id);
		makeJson.put(TalkNewPacketElement.IS_GROUP, isGroupType);
		makeJson.put(TalkNewPacketElement.RES_DATE, resDate);
		makeJson.put(TalkNewPacketElement.AUDIO_TIME, audioTime);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2385, packetSeq);
	}
	
	public static byte[] makeTcp1395(SharedPreferences spf, String aria, String sendSessionKey,
			String resId, String resDate, String fileSize, String thumbSize, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		makeJson.put(TalkNewPacketElement.RES_ID, resId);
		makeJson.put(TalkNewPacketElement.RES_DATE, resDate);
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2395, packetSeq);
	}


	/** Profile image change */
	public static byte[] makeTcp1400(SharedPreferences spf, String aria, String sendSessionKey,
			String fileSize, String thumbSize, String profileType, String id, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		makeJson.put(TalkNewPacketElement.FILE_SIZE, fileSize);
		makeJson.put(TalkNewPacketElement.THUMB_SIZE, thumbSize);
		// profileType is always put; only the file id is optional.
		makeJson.put(TalkNewPacketElement.FILE_TYPE, profileType);
		if(id != null)
			makeJson.put(TalkNewPacketElement.FILE_ID, id);
		
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2400, packetSeq);
	}

	public static byte[] makeTcp1402(SharedPreferences spf, String aria, String sendSessionKey,
			String id, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		if(id != null)
			makeJson.put(TalkNewPacketElement.FILE_ID, id);
		
		// makeTcp1402 and makeTcp1403 build identical JSON and differ only in the packet number,
		// 2102 versus 2403.
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2102, packetSeq);
	}

	public static byte[] makeTcp1403(SharedPreferences spf, String aria, String sendSessionKey,
			String id, int packetSeq) throws Exception {
		
		JSONObject makeJson = new JSONObject();
		makeJson.put(TalkNewPacketElement.SESSION_ID, sendSessionKey);
		if(id != null)
			makeJson.put(TalkNewPacketElement.FILE_ID, id);
		
		return TalkNewMakeFilePacket.makeTCPPacketData(spf, sendSessionKey, aria, makeJson.toJSONString(), 2403, packetSeq);
	}
}
