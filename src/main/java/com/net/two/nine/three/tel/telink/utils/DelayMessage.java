/*
 * Pulls pending chat messages from the server on a background thread and stores them in the local
 * database. processDelayStart allows one worker at a time under a write lock; a call that arrives
 * less than ten seconds after a running sync began is queued and replayed when the worker ends.
 * The worker posts request 1331 page by page and passes each parsed 1330 batch to
 * nothingGroupAndFriendGetting. That method commits the messages, fetches group (1350) and friend
 * (1230) details listed in the commit result, and acknowledges the batch with 1313. Requests sent
 * from that method go through sendRSAEncryptData, and results reach the caller through
 * OnDelayMessageListener.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.noti.NotiUtil;
import com.net.two.nine.three.tel.telink.utils.rsa.RSA;
import com.net.two.nine.three.tel.telink.utils.rsa.RSAUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1330;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVAsyncHttpPacketProcess;
import com.calvivia.android.util.socket.packet.OVPacketResult;
import com.calvivia.android.util.socket.util.HttpInfo;
import com.calvivia.android.util.socket.util.HttpInfoUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DelayMessage {

	/**
	 * The callbacks that this class fires run on the worker thread, not through handler.
	 */
	public interface OnDelayMessageListener {
		public void onUpdateMessage(int count);

		public void onUpdateMessage(java.util.List<MsgInfo> result);

		public void onUpdateMarket();

		public void onUserKill();
	}

	private OVAsyncHttpPacketProcess asynchttp = null;

	private PlayOTOSQLiteExecute playotoSql = null;
	private GlobalSQLiteExecute globalSql = null;
	private Context ctx = null;
	private OnDelayMessageListener onDelayMessageListener = null;
	/**
	 * Bound to the looper of the thread that constructs this object; the worker posts its error
	 * dialogs through it.
	 */
	private Handler handler = new Handler();

	/**
	 * A sync older than ten seconds counts as stale, so a new one may start even while isRun is
	 * still true.
	 */
	private long syncStartTime = 0;

	private boolean isRun = false;
	/**
	 * Only its size matters: a non-empty queue means a start request came in during a sync, and
	 * another sync runs when the worker finishes.
	 */
	private List<Integer> readyQueue = new ArrayList<Integer>();

	/**
	 * Reset at the start and end of each worker run and reported through onUpdateMessage(int).
	 */
	private int delayMsgCount;

	/**
	 * Only the write lock is used; it serialises processDelayStart and processDelayEnd over isRun,
	 * syncStartTime and readyQueue.
	 */
	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private Lock writeLock = readWriteLock.writeLock();

	private SharedPreferences spf = null;
	private String myAuthId = null;
	private RelationMap relationMap = null;

	public DelayMessage(Context ctx, PlayOTOSQLiteExecute playotoSql, GlobalSQLiteExecute globalSql, RelationMap relationMap) {

		// The TALK preferences later supply the session id, registration flag, sync version, RSA
		// key parts and database key.
		this.spf = ctx.getSharedPreferences("TALK", Context.MODE_PRIVATE);

		this.relationMap = relationMap;

		this.ctx = ctx;
		this.playotoSql = playotoSql;
		this.globalSql = globalSql;
	}

	public void setOnDelayMessageListener(OnDelayMessageListener onDelayMessageListener) {
		this.onDelayMessageListener = onDelayMessageListener;
	}

	public void processDelayStart() {
		writeLock.lock();
		try {
			// Example: a sync that started at t=0 is still running at t=4000 ms, so the request is
			// queued; at t=12000 ms the window has passed and a new worker starts regardless of
			// isRun.
			if (isRun && syncStartTime + 1000 * 10 > System.currentTimeMillis()) {
				readyQueue.add(0);
				return;
			}

			// Queued requests are covered by the sync about to start, so they are dropped.
			readyQueue.clear();

			isRun = true;
			syncStartTime = System.currentTimeMillis();
			Thread t = new Thread(thread);
			// NORM_PRIORITY - 2 gives the worker a lower scheduling priority than threads at
			// default priority.
			t.setPriority(Thread.NORM_PRIORITY - 2);
			t.start();

		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Clears isRun under the lock so that a later processDelayStart starts a new worker instead of
	 * queueing.
	 */
	private void processDelayEnd() {
		writeLock.lock();
		try {
			isRun = false;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * One sync pass: isItem stays false, so the do-while runs once, and each break leaves it
	 * through the finally block.
	 */
	private Runnable thread = new Runnable() {
		@Override
		public void run() {
			String accept_time = null;
			boolean isItem = false;

			delayMsgCount = 0;

			String session_id = null;

			boolean isRegist = spf.getBoolean("IS_REGIST_TELINK2", false);
			String sync_ver = spf.getString("SYNC_VER", "0");
			session_id = spf.getString("SESSION_ID", "");
			myAuthId = spf.getString("USER_ID_TELINK2", "");
			String language = DeviceInfoUtil.getLanguage(ctx);
			String versionName = DeviceInfoUtil.getAppVersion(ctx);

			do {
				try {
					// Without registration or a session id nothing is sent, but the finally block
					// still reports a count of zero and ends the sync.
					if (isRegist == false || TextUtils.isEmpty(session_id))
						break;

					// The first request carries a null accept_time; each later one carries the
					// acceptTime of the previous batch, which pages through pending messages.
					String sendData = TalkNewMakePacket.make1331(session_id, accept_time, language, versionName, sync_ver);
					OVPacketResult data = RSAUtil.sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1331", "1331", "POST");

					// A null result ends paging.
					while (data != null) {
						// These codes stop paging at once: -502 and -503 fire onUserKill, -504
						// marks the session unsynchronised, and -999 fires onUpdateMarket.
						if (data.retCode == -502 || data.retCode == -503) {
							if (onDelayMessageListener != null)
								onDelayMessageListener.onUserKill();
							break;
						} else if (data.retCode == -504) {
							SessionUtil.makeSessionUnSynch(ctx, playotoSql);
							break;
						} else if(data.retCode == -999) {
							if (onDelayMessageListener != null)
								onDelayMessageListener.onUpdateMarket();
							break;
						}

						if(data.bodyData != null) {
							TalkNewParse1330 parse = new TalkNewParse1330(ctx);
							// A batch that has no body or fails to parse ends paging without a
							// 1313 acknowledgement.
							if (parse.parse(data.bodyData)) {
								// The batch is committed and acknowledged before isLast is
								// checked, so the final batch is stored too.
								nothingGroupAndFriendGetting(parse, parse.isLast);

								// isLast values 1 and 3 end paging; any other value asks for the
								// next batch.
								if (parse.isLast.equals("1") == true || parse.isLast.equals("3") == true)
									break;

								accept_time = String.valueOf(parse.acceptTime);
								sendData = TalkNewMakePacket.make1331(session_id, accept_time, language, versionName, sync_ver);

								data = RSAUtil.sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1331", "1331", "POST");
						} else
								break;
					} else
							break;
					} // while _ end
			} catch (Exception e) {
					Log.e("OV_TALK", e.toString(), e);
				} finally {
				// Runs on every exit path: it reports the count, refreshes the badge only when
				// messages arrived, and then frees isRun.
				if (onDelayMessageListener != null)
					onDelayMessageListener.onUpdateMessage(delayMsgCount);

					if(delayMsgCount > 0)
						NotiUtil.resetBadgeCount(ctx, playotoSql, globalSql);

					delayMsgCount = 0;

					processDelayEnd();

					// processDelayEnd must run first; otherwise this restart would only queue
					// again while isRun is still true.
					if (readyQueue.size() > 0)
						processDelayStart();
				}
			} while (isItem);
		}
	};

	/**
	 * Gets every message of every batch, in server order, across syncs; this class only appends to
	 * it.
	 */
	public ArrayList<MsgInfo> resultList = new ArrayList<MsgInfo>();
	/**
	 * Sorts by ascending getMsgTime. Equal times compare as 0, so the stable Collections.sort
	 * keeps them in the order received.
	 */
	private static final Comparator<MsgInfo> myComparator = new Comparator<MsgInfo>() {
		@Override
		public int compare(MsgInfo o1, MsgInfo o2) {
			if (o1.getMsgTime() < o2.getMsgTime())
				return -1;
			else if (o1.getMsgTime() > o2.getMsgTime())
				return 1;
			return 0;
		}
	};

	/**
	 * Commits one batch. For each group in the commit result it requests 1350 and fetches 1230 for
	 * members not yet known, then requests 1230 for each listed friend, and finally acknowledges
	 * the batch ids with 1313. With an empty database key it does nothing. With a null commit
	 * result it sends a 1313 with an empty id list. Any exception ends it quietly.
	 */
	private void nothingGroupAndFriendGetting(TalkNewParse1330 parse, String isLast) {
		SharedPreferences spf = ctx.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		ArrayList<MsgInfo> sortList = null;
		// sortList stays null for an empty batch and is passed to receiveMessageCommit as it is.
		if (parse.msgList != null && parse.msgList.size() > 0) {
			sortList = new ArrayList<MsgInfo>();

			for (int i = 0; i < parse.msgList.size(); i++) {
				sortList.add(parse.msgList.get(i));
				resultList.add(parse.msgList.get(i));
			}
			// The commit follows message-time order, while resultList keeps the order the server
			// sent.
			if (sortList.size() > 1)
				Collections.sort(sortList, myComparator);
		}

		String enKey = spf.getString("DBEN_KEY", "");
		if (!TextUtils.isEmpty(enKey)) {
			try {
				// The stored key builds the cipher passed to receiveMessageCommit with the sorted
				// messages.
				ARIACipher aria = new ARIACipher(enKey);
				ExecuteChatRoomInfo.ExistsCheckMap resultMap = playotoSql.getExecuteChatRoom().receiveMessageCommit(ctx, sortList, aria);

				if (resultMap != null) {

					String sendData = null;
					OVPacketResult result = null;
					ArrayList<String> groupList = new ArrayList<>();
					// Only the values of existsGroup and existsFriend, the ids to look up, are
					// used.
					groupList.addAll(resultMap.existsGroup.values());

					String session_id = spf.getString("SESSION_ID", "");

					for (int i = 0; i < groupList.size(); i++) {
						String chatRoomId = groupList.get(i);
						sendData = TalkNewMakePacket.make1350(session_id, chatRoomId);
						result = sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1350", "1350", "POST");
						if (result == null || result.bodyData == null)
							continue;

						// Uses myAuthId, which the worker loaded from preferences before calling
						// this method.
						TalkNewParse1350 parse1350 = new TalkNewParse1350(this.myAuthId);

						parse1350.parse(result.bodyData);

						// A positive retCode is success; any other code posts a network dialog
						// showing that code.
						if (parse1350.retCode > 0) {
							// 1230을 요청해야 될 항목만 가져온다.
							Map<String, String> notExistFriendMap = new HashMap<>();
							playotoSql.getExecuteGRelation().commitGRelationInfo(parse1350.gRelationInfo, true, notExistFriendMap);

							List<String> notExistFriend = new ArrayList<>(notExistFriendMap.values());

							// Each id that commitGRelationInfo put in the map is handled like the
							// friend loop below.
							for (int j = 0; notExistFriend != null && j < notExistFriend.size(); j++) {
								sendData = TalkNewMakePacket.make1230(session_id, notExistFriend.get(j));
								result = sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1230", "1230", "POST");
								if (result == null || result.bodyData == null)
									continue;

								TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
								parse1230.parse(result.bodyData);
								if (parse1230.retCode > 0) {
									if (parse1230.fRelationInfo != null)
										playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);

								} else if (parse1230.retCode == -507) {
									playotoSql.updateDelete(true, notExistFriend.get(j), 2, 1);
								} else {
									final long ret = parse1230.retCode;
									handler.post(new Runnable() {
										@Override
										public void run() {
											LayoutUtil.showDefaultDialog(ctx, ctx.getString(R.string.cm_cmt_check_network) + "(" + ret + ")", ctx.getString(R.string.cm_ok_btn), null, true, null, null);										}
									});
								}

							}

							// 순서중요
							playotoSql.getExecuteGRelation().updateRelationMap(parse1350.gRelationInfo.getGroupId());
						} else {
							final long ret = parse1350.retCode;
							handler.post(new Runnable() {
								@Override
								public void run() {
									DialogDefault dd = new DialogDefault(ctx);
									LayoutUtil.showDefaultDialog(ctx, ctx.getString(R.string.cm_cmt_check_network) + "(" + ret + ")", ctx.getString(R.string.cm_ok_btn), null, true, null, null);
									dd.show();
								}
							});
						}
					}

					// 친구
					ArrayList<String> friendList = new ArrayList<>();
					friendList.addAll(resultMap.existsFriend.values());

					for (int i = 0; i < friendList.size(); i++) {
						sendData = TalkNewMakePacket.make1230(session_id, friendList.get(i));
						result = sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1230", "1230", "POST");

						if (result == null || result.bodyData == null)
							continue;

						TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
						parse1230.parse(result.bodyData);
						if (parse1230.retCode > 0) {
							if (parse1230.fRelationInfo != null)
								playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);

						} else if (parse1230.retCode == -507) {
							playotoSql.updateDelete(true, friendList.get(i), 2, 1);
						} else {
							final long ret = parse1230.retCode;
							handler.post(new Runnable() {
								@Override
								public void run() {
									 DialogDefault dd = new DialogDefault(ctx);
									LayoutUtil.showDefaultDialog(ctx, ctx.getString(R.string.cm_cmt_check_network) + "(" + ret + ")", ctx.getString(R.string.cm_ok_btn), null, true, null, null);
									dd.show();
								}
							});
						}

					}

					// Batches count toward delayMsgCount only on this path, where the commit
					// returned a result.
					delayMsgCount += parse.msgList.size();

					ArrayList<String> msgIdList = new ArrayList<>();
					for (int i = 0; i < parse.msgList.size(); i++)
						msgIdList.add(parse.msgList.get(i).getMsgId());

					// Acknowledges every message id of the batch with its acceptTime and isLast;
					// unlike the branch below, a failing code shows no dialog.
					sendData = TalkNewMakePacket.make1313(session_id, msgIdList, String.valueOf(parse.acceptTime), isLast);
					result = sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1313", "1313", "POST");

					if (result != null && result.bodyData != null) {
						TalkNewParseBase baseParse = new TalkNewParseBase();
						baseParse.parse(result.bodyData);
					}

					return;
				} else {
					ArrayList<String> msgIdList = new ArrayList<>();
					String session_id = spf.getString("SESSION_ID", "");
					// With no commit result the acknowledgement has an empty id list but the same
					// acceptTime and isLast.
					String sendData = TalkNewMakePacket.make1313(session_id, msgIdList, String.valueOf(parse.acceptTime), isLast);
					OVPacketResult result = sendRSAEncryptData(spf, sendData, session_id, "http://chat-server.example:9080/message", "1313", "1313", "POST");

					if (result != null && result.bodyData != null) {
						TalkNewParseBase baseParse = new TalkNewParseBase();
						baseParse.parse(result.bodyData);

						// Any retCode below 1 posts the network dialog with that code.
						if(baseParse.retCode < 1) {
							final long ret = baseParse.retCode;
							handler.post(new Runnable() {
								@Override
								public void run() {
									LayoutUtil.showDefaultDialog(ctx, ctx.getString(R.string.cm_cmt_check_network) + "(" + ret + ")", ctx.getString(R.string.cm_ok_btn), null, true, null, null);								}
							});
						}
					}
				}
			} catch (Exception e) {
				// The worker then goes on to check isLast as usual.
				return;
			}
		}
	}

	/**
	 * Makes a new 24-character key from a random UUID, RSA-encrypts it with the stored modulus and
	 * exponent, Base64-encodes it and puts it in front of the ARIA-encrypted payload. The reply
	 * body is decrypted with the same key. Returns null when either RSA part is missing or any
	 * step throws.
	 */
	public OVPacketResult sendRSAEncryptData(SharedPreferences spf, String sendData, String session_id, String url, String packetNumber, String packetSeq, String method) {
		OVPacketResult result = null;

		try {
			String modulus = spf.getString("RSA_MODULUS", null);
			String exponent = spf.getString("RSA_EXPONENT", null);
			if (modulus == null || exponent == null)
				return null;

			// Keeps the digits before a decimal point so that BigInteger can parse a value stored
			// like "123.0"; a dot at index 0 is left in place.
			if (modulus.indexOf(".") > 0)
				modulus = modulus.substring(0, modulus.indexOf("."));

			UUID uuid = UUID.randomUUID();

			// The 32 hex digits without dashes are cut to 24 characters, which become a 24-byte
			// key.
			String ariaKey = uuid.toString().replace("-", "").substring(0, 24);
			PublicKey pubkey = RSA.generateRsaPublicKey(new BigInteger(modulus), new BigInteger(exponent));
			byte[] encdata = RSA.Encrypt(ariaKey.getBytes(), pubkey);
			String encBase64Data = Base64.encode(encdata);

			ARIACipher cipher = new ARIACipher(ariaKey.getBytes());
			result = HttpUtil.sendHttp(url, packetNumber, packetSeq, (encBase64Data + cipher.encryptString(sendData)), method, session_id);
			result.ariaKey = ariaKey;

			// The body is trimmed first so that surrounding whitespace does not reach the
			// decryption.
			if (result != null && result.bodyData != null)
				result.bodyData = cipher.decryptString(result.bodyData.trim());
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Reads exactly sLen bytes into readData starting at readPos, and recurses on a short read
	 * with the advanced position and the remaining count. It returns length unchanged on success,
	 * and -1 if the stream is null or ends first. Example: for sLen 10, a read of 6 recurses once
	 * with readPos+6 and 4.
	 */
	public int readFromServer(InputStream read, byte[] readData, int readPos, int sLen, int length) throws Exception {
		if (read != null) {
			int readSize = read.read(readData, readPos, sLen);

			if (readSize == -1) {
				// -1 일 경우 Socket이 접속종료되었다는 것임.
				length = -1;
			} else {
				if (readSize < sLen)
					length = readFromServer(read, readData, readPos + readSize, sLen - readSize, length);
			}
		} else {
			length = -1;
		}
		return length;
	}

	/**
	 * Builds a raw POST /message request as bytes. Content-Length counts the body bytes, while the
	 * body is turned back into a String with the platform charset. ss-id is added only for a
	 * non-null session id.
	 */
	public byte[] getHttpSendData(String packetNum, int packetSeq, String session_id, byte[] bodyData) {
		HttpInfo info = new HttpInfo();
		info.setHttpVersion("HTTP/1.1");

		info.putHeaderData("Content-Length", bodyData.length + "");
		info.putHeaderData("packet-num", packetNum);
		info.putHeaderData("packet-seq", packetSeq + "");

		if (session_id != null)
			info.putHeaderData("ss-id", session_id);

		info.putHeaderData("app-type", "telink2");

		info.setBody(new String(bodyData));

		String strSendData = HttpInfoUtil.makeHttpURL("POST", "/message", info);
		byte[] sendData = strSendData.getBytes();
		return sendData;
	}
}
