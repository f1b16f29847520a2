package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateGroup;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.audio.OTOAudioManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1300;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1305;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1310_1315;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1319;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1320;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1322;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1329;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.calvivia.android.util.socket.packet.OVPacketResult;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity {

	private ARIACipher cipher;

	private DialogMessageStateGroup groupMsgStateDialog;

	// 수신자 ID
	private String receiverId;

	// 그룹 여부 (1 : 그룹, 2 : 개인)
	private int isGroup;

	// 삭제 여부
	private int isDelete;

	private MessageListAdapter messageListAdapter;

	// 대화 수신 메시지 리스트
	private ArrayList<MsgInfo> messageList;

	// 메시지 정보를 관리하기 위한 해시맵
	private Map<String, MsgInfo> messageMap;

	private Map<String, MsgInfo> displayMediaMsgMap;

	private Map<String, FRelationInfo> senderMap;

	// 데이터를 요청하는 경우 전송 시퀀스번호로 MsgInfo들만 따로 모은다.
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> requestFInfoMaps;

	// 채팅방 이름
	private String chatTitle;

	private OTOAudioManager audioManager;

	// 뉴 메시지 레이아웃
	private LinearLayout llNewMessage;

	private ILImageView ivNewMessage;

	private TextView tvNewMessageNick;

	private boolean isPositionLast;

	private MessageStateUtil messageStateUtil;

	// 다른 방 메시지 개수
	private int otherRoomCount;

	private Handler mHandler;

	// 캐시 폴더 안에 있는 파일만 삭제한다
	private static void deleteCacheFile(String dir, String name) {
		if (dir == null || name == null) {
			return;
		}
		try {
			// Canonical paths resolve "..", "." and symlinks, so the prefix test below compares
			// real locations rather than the raw strings.
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = new File(dir, name).getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching. Without it,
			// "/cache/friend2/a" would pass a check against "/cache/friend".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.startsWith(prefix)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		FileIOUtil.deleteFile(dir, name);
	}

	// 패킷 응답을 처리한다
	private void processPacketResult(String packetNum, int packetSeq, String packetBody) {
		// 1020
		if ("1020".equals(packetNum)) {
			TalkNewParseBase baseParse = new TalkNewParseBase();
			baseParse.parse(packetBody);
			// finishPlayOTO runs through mHandler, so it runs on the handler's thread and not on
			// the caller's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finishPlayOTO(baseParse.retCode);
				}
			});
			// 1300
		} else if ("1300".equals(packetNum)) {
			TalkNewParse1300 parse = new TalkNewParse1300();
			parse.parse(packetBody);
			MsgInfo msgInfo = null;
			// The pending entry is removed once its response arrives, so sendMsgMaps does not
			// grow. A response with no matching entry leaves msgInfo null, and only the error
			// handling runs.
			if (sendMsgMaps.containsKey(packetSeq)) {
				msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			}
			if (parse.retCode > 0) {
				if (msgInfo != null) {
					msgInfo.setUpload(false);
					msgInfo.setSendCount(parse.sendCount);
					msgInfo.setMsgTime(parse.regDate);
					msgInfo.setIsSend(1);

					if (playotoSql != null) {
						playotoSql.getExecuteMsg().sendMessageCommit(msgInfo, parse.msgID);
					}

					// DB 저장 후 메시지 ID 갱신
					msgInfo.setMsgId(parse.msgID);
					// An entry already stored under this message ID is kept and not replaced.
					if (!messageMap.containsKey(parse.msgID)) {
						messageMap.put(parse.msgID, msgInfo);
					}

					// 키 값이 존재하지 않는경우 저장하기 위해
					if ((parse.msgType == 5 || parse.msgType == 3 || 
						 parse.msgType == 15) && !displayMediaMsgMap.containsKey(parse.msgID)) {
						displayMediaMsgMap.put(parse.msgID, msgInfo);
					}
				}
			} else {
				// -503 and -502 end the user session. They are checked before the general "< -500"
				// branch, which would otherwise catch them.
				if (parse.retCode == -503L || parse.retCode == -502L) {
					// 로그아웃
					TalkService.startUserKill(TalkChatRoomActivity.this);
				} else {
					if (parse.retCode < -500) {
						final long ret = parse.retCode;
						// For -507 and -509 the room is marked deleted right away, before the
						// error dialog is posted.
						if (parse.retCode == -507L || parse.retCode == -509L) {
							isDelete = 1;
							playotoSql.updateDelete(true, receiverId, isGroup, 1);
							updateDeleteChatRoom(false);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (ret == -507L) {
									processError(getString(R.string.exception_id_not_exist));
								} else if (ret == -508L) {
									processError(getString(R.string.group_make_group_user_limited));
								} else if (ret == -509L) {
									processError(getString(R.string.exception_group_not_exist));
								} else {
									processError(getString(R.string.exception_fail_permission));
								}
							}
						});
					} else {
						final long ret = parse.retCode;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								processErrorRet(ret, 1300);
							}
						});
					}
				}
			}
			// The sending flag is cleared whatever retCode was, so a failed send does not stay
			// shown as in progress.
			if (msgInfo != null) {
				msgInfo.setSending(false);
			}
			asyncMessageListNotifyDataSetChanged(-1, false);
			// 1305
		} else if ("1305".equals(packetNum)) {
			TalkNewParse1305 parse = new TalkNewParse1305();
			parse.parse(packetBody);
			// Message types 7, 8, 9, 21, 22 and 23 are ignored entirely here. They are not stored
			// or shown.
			if (parse.msgInfo.getMsgType() != 7 && parse.msgInfo.getMsgType() != 9 && parse.msgInfo.getMsgType() != 8
					&& parse.msgInfo.getMsgType() != 21 && parse.msgInfo.getMsgType() != 22
					&& parse.msgInfo.getMsgType() != 23) {
				SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
				if (parse.msgInfo.getMsgType() == 36
						|| parse.msgInfo.getMsgType() == 37
						|| parse.msgInfo.getMsgType() == 38) {
					// 프로필 정보가 변경되었으므로 연락처를 동기화한다
					talkService.contactProcess.startSyncContact(false, false);

					// For types 36 and 38 the sender's thumbnail is dropped from memory. All four
					// cached file variants are deleted too: the plain name, "done", "_ori" and
					// "_ori" + "done". The next load then fetches the new image.
					if (parse.msgInfo.getMsgType() == 36
							|| parse.msgInfo.getMsgType() == 38) {
						userThumbLoader.popMemory(parse.msgInfo.getGroupId(), false);
						String cacheDir = FileIOUtil.getDefaultDiskCachePath(this, "friend");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId());
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "done");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "_ori");
						deleteCacheFile(cacheDir, parse.msgInfo.getGroupId() + "_ori" + "done");
					}
				}

				// A message with a group ID belongs to that group room, with flag 1. Any other
				// message belongs to the sender's one-to-one room, with flag 2. This matches the
				// isGroup coding.
				String compareReceiveId;
				if (parse.msgInfo.getGroupId() != null) {
					compareReceiveId = parse.msgInfo.getGroupId();
				} else {
					compareReceiveId = parse.msgInfo.getSenderId();
				}
				int compareIsGroup;
				if (parse.msgInfo.getGroupId() != null) {
					compareIsGroup = 1;
				} else {
					compareIsGroup = 2;
				}

				if (playotoSql != null) {
					// The message is stored before any room or member changes below.
					playotoSql.getExecuteChatRoom().receiveMessageCommit(TalkChatRoomActivity.this, true, parse.msgInfo, isGroup == 1 ? receiverId : null, receiverId, cipher, null, false);
				}

				if (parse.msgInfo.getMsgType() == 12
						|| parse.msgInfo.getMsgType() == 11
						|| parse.msgInfo.getMsgType() == 34
						|| parse.msgInfo.getMsgType() == 35
						|| parse.msgInfo.getMsgType() == 42) {
					String content = parse.msgInfo.getMsgContent();
					// The content is a comma-separated list of user IDs, and each one is trimmed.
					// For example, "a, b" gives "a" and "b". If the current user is listed, the
					// room is marked deleted for types 12, 35 and 42, and restored for types 11
					// and 34.
					String[] friends = content.split(",");
					for (int i = 0; i < friends.length; i++) {
						String id = friends[i].trim();

						if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 35
								|| parse.msgInfo.getMsgType() == 42) {
							// 혹시 강퇴나 탈퇴의 경우에 그 친구가 나일경우
							// 삭제된 방으로 만들어 줘야함.
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								playotoSql.updateDelete(true, compareReceiveId, compareIsGroup, 1);
							}
						} else if (parse.msgInfo.getMsgType() == 11 || parse.msgInfo.getMsgType() == 34) {
							// 그룹초대의 대상이 나일 경우
							// 다시 생성시켜야함..
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								playotoSql.updateDelete(true, compareReceiveId, compareIsGroup, 2);
							}
						}
					}
					messageStateUtil.updateGroupUserMap();
				} else if (parse.msgInfo.getMsgType() == 20) {
					playotoSql.getExecuteGRelation().updateGroupMaster(true, parse.msgInfo.getGroupId(), parse.msgInfo.getMsgContent().trim());
				}

				// Only messages for the open room update this screen. Messages for other rooms
				// only raise the counter and may show a toast.
				if (compareIsGroup == isGroup && compareReceiveId.equals(receiverId)) {
					if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 11
							|| parse.msgInfo.getMsgType() == 34 || parse.msgInfo.getMsgType() == 35
							|| parse.msgInfo.getMsgType() == 42) {
						String content = parse.msgInfo.getMsgContent();
						String[] friends = content.split(",");
						for (int i = 0; i < friends.length; i++) {
							String id = friends[i].trim();
							// The current user's own ID changes the room state. Every other listed
							// ID updates the member list and the title.
							if (id.equals(spf.getString("USER_ID_TELINK2", ""))) {
								if (parse.msgInfo.getMsgType() == 12 || parse.msgInfo.getMsgType() == 35
										|| parse.msgInfo.getMsgType() == 42) {
									// 혹시 강퇴나 탈퇴의 경우에 그 친구가 나일경우
									// 삭제된 방으로 만들어 줘야함.
									isDelete = 1;
									updateDeleteChatRoom(false);

									// Only types 35 and 42 show the "removed from group" dialog.
									// Type 12 only marks the room deleted.
									if (parse.msgInfo.getMsgType() == 35
										    || parse.msgInfo.getMsgType() == 42) {
										// 그룹에서 나가게 된 경우 알림을 띄운다
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this, getString(R.string.group_get_out_alert), getString(R.string.cm_ok_btn), null, true, null, null);
											}
										});
									}
								} else if (parse.msgInfo.getMsgType() == 11 || parse.msgInfo.getMsgType() == 34) {
									// 그룹초대의 대상이 나일 경우
									// 다시 생성시켜야함..
									isDelete = 2;
									updateDeleteChatRoom(false);
								}
							} else {
								if (parse.msgInfo.getMsgType() == 12) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 11) {
									GUserRelationInfo guInfo = new GUserRelationInfo();
									guInfo.setAuthId(id);
									guInfo.setGroupId(receiverId);
									playotoSql.getExecuteGRelation().commitGUserRelationInfo(guInfo, true);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 34) {
									GUserRelationInfo guInfo = new GUserRelationInfo();
									guInfo.setAuthId(id);
									guInfo.setGroupId(receiverId);
									guInfo.setInviteState(2);
									playotoSql.getExecuteGRelation().commitGUserRelationInfo(guInfo, true);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 35) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								} else if (parse.msgInfo.getMsgType() == 42) {
									playotoSql.getExecuteGRelation().deleteGroupUser(true, id, receiverId);
									GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
									setChatMemberList(false);
									chatTitle = getGroupRoomName(gInfo, false);
									setTitleMessage(chatTitle, false);
								}
							}
						}
					} else if (parse.msgInfo.getMsgType() == 37 || parse.msgInfo.getMsgType() == 38) {
						// Types 37 and 38 fetch the group again with 1350 and use the result only
						// to rebuild the room title.
						String sessionId = spf.getString("SESSION_ID", "");
						String sendData = TalkNewMakePacket.make1350(sessionId, parse.msgInfo.getGroupId());
						OVPacketResult result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1350", "1350", "POST");
						if (result != null && result.bodyData != null) {
							TalkNewParse1350 parse1350 = new TalkNewParse1350(spf.getString("USER_ID_TELINK2", ""));
							parse1350.parse(result.bodyData);
							if (parse1350.retCode > 0) {
								chatTitle = getGroupRoomName(parse1350.gRelationInfo, false);
								setTitleMessage(chatTitle, false);
							}
						}
					} else if (parse.msgInfo.getMsgType() == 33) {
						GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
						if (messageListAdapter != null) {
							messageListAdapter.setSuperGroupInfo(gInfo);
						}
					}

					addMessageFindFriend(-1, parse.msgInfo, true, true);

					showNewMessage(parse.msgInfo);
					if (!audioManager.isRecord()) {
						playBeepSound(true);
					}

					// The 1310 request is stored in sendMsgMaps under its sequence, so that the
					// 1310 branch can find this message again.
					String sessionId = this.getSharedSessionId();
					String sendData = TalkNewMakePacket.make1310(sessionId, parse.msgInfo.getMsgId());
					if (talkService != null) {
						// The key is the current time modulo 999999999, so it stays between 0 and
						// 999999998, which fits in an int.
						int pkSeq = (int) (System.currentTimeMillis() % 999999999);
						sendMsgMaps.put(pkSeq, parse.msgInfo);
						talkService.sendChatPacket("1310", pkSeq, sessionId, sendData);
					}

					asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
				} else {
					otherRoomCount++;
					setOtherMsgCount(false);

					// Toasts show only when PUSH_ALERT_MESSAGE is 1. If the setting is missing, it
					// counts as 1.
					if (spf.getInt("PUSH_ALERT_MESSAGE", 1) == 1) {
						if (compareIsGroup != 1) {
							FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
							// A toast and beep come only when getIsAlarmOff() returns 2.
							if (fInfo != null && fInfo.getIsAlarmOff() == 2) {
								showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, fInfo.getSaveName(), 331331);
								if (!audioManager.isRecord()) {
									playBeepSound(false);
								}
							}
						} else {
							GRelationInfo groupInfo = relationMap.getGRelationInfo(parse.msgInfo.getGroupId());
							if (groupInfo != null && groupInfo.getIsAlarmOff() == 2) {
								// The title joins member names with ", " and no trailing comma. It
								// is then replaced by the sender's saved name when the sender is
								// known.
								List<GUserRelationInfo> list = groupInfo.getSortGroupUsers(this);
								String title = "";
								if (list != null) {
									for (int i = 0; i < list.size(); i++) {
										if (i + 1 == list.size()) {
											title = title + list.get(i).getSaveName();
										} else {
											title = title + list.get(i).getSaveName() + ", ";
										}
									}
								}
								FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
								if (fInfo != null) {
									title = fInfo.getSaveName();
								}

								showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, title, 330330);
								if (!audioManager.isRecord()) {
									playBeepSound(false);
								}
							} else if (groupInfo == null) {
								// 그룹정보가 없으면 서버에서 그룹정보와 친구정보를 받아온다
								String sessionId = spf.getString("SESSION_ID", "");
								String sendData = TalkNewMakePacket.make1350(sessionId, parse.msgInfo.getGroupId());
								OVPacketResult result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1350", "1350", "POST");
								if (result != null && result.bodyData != null) {
									TalkNewParse1350 parse1350 = new TalkNewParse1350(spf.getString("USER_ID_TELINK2", ""));
									parse1350.parse(result.bodyData);
									if (parse1350.retCode > 0) {
										Map<String, String> notExistFriendMap = new HashMap<String, String>();
										playotoSql.getExecuteGRelation().commitGRelationInfo(parse1350.gRelationInfo, true, notExistFriendMap);
										List<String> notExistFriend = new ArrayList<String>(notExistFriendMap.values());
										// 없는 친구 수만큼 친구정보를 요청한다
										for (int i = 0; notExistFriend != null && i < notExistFriend.size(); i++) {
											// 친구정보 요청
											sendData = TalkNewMakePacket.make1230(sessionId, notExistFriend.get(i));
											result = sendRSAEncryptData(spf, sendData, sessionId, "http://api1.talk.example:9080/message", "1230", "1230", "POST");
											if (result != null && result.bodyData != null) {
												TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
												parse1230.parse(result.bodyData);
												if (parse1230.retCode > 0) {
													if (parse1230.fRelationInfo != null) {
														playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
													}
												} else {
													// -507 for a friend marks that friend's one-to-one
													// room, with flag 2, as deleted. Other failures only
													// show a network dialog that includes the code.
													if (parse1230.retCode == -507L) {
														playotoSql.updateDelete(true, notExistFriend.get(i), 2, 1);
													} else {
														final long ret = parse1230.retCode;
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
																		getString(R.string.cm_cmt_check_network) + "(" + ret + ")",
																		getString(R.string.cm_ok_btn), null, true, null, null);
															}
														});
													}
												}
											}
										}
									}
								}

								// The group is read again after the fetch. If the fetch failed,
								// groupInfo is still null and no toast is shown.
								groupInfo = relationMap.getGRelationInfo(parse.msgInfo.getGroupId());
								if (groupInfo != null) {
									List<GUserRelationInfo> list = groupInfo.getSortGroupUsers(this);
									String title = "";
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											if (i + 1 == list.size()) {
												title = title + list.get(i).getSaveName();
											} else {
												title = title + list.get(i).getSaveName() + ", ";
											}
										}
									}
									FRelationInfo fInfo = relationMap.getFRelationInfo(parse.msgInfo.getSenderId());
									if (fInfo != null) {
										title = fInfo.getSaveName();
									}
									showMessageToast(userThumbLoader, compareReceiveId, parse.msgInfo, title, 330330);
									if (!audioManager.isRecord()) {
										playBeepSound(false);
									}
								}
							}
						}
					}

				}
			}
			// 1310
		} else if ("1310".equals(packetNum)) {
			TalkNewParse1310_1315 parse = new TalkNewParse1310_1315();
			parse.parse(packetBody);
			// For 1310, a reply with no pending entry is ignored on success. Errors are shown only
			// when the entry existed, except the logout codes, which always apply.
			MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			if (msgInfo != null && parse.retCode > 0) {
				updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
				asyncMessageListNotifyDataSetChanged();

				// Read requests with 1315 are chained after 1310 for every message type except 6
				// and 2.
				if (msgInfo.getMsgType() != 6 && msgInfo.getMsgType() != 2) {
					String sessionId = this.getSharedSessionId();
					String sendData = TalkNewMakePacket.make1315(sessionId, msgInfo.getMsgId());
					int pkSeq = (int) (System.currentTimeMillis() % 999999999);
					sendMsgMaps.put(pkSeq, msgInfo);
					talkService.sendChatPacket("1315", pkSeq, sessionId, sendData);
				}
				playotoSql.getExecuteMsg().updateMessageReceiveState(true, parse.msgID, parse.sendCount, parse.receiveCount, parse.readCount);
			} else {
				if (parse.retCode == -503L || parse.retCode == -502L) {
					// 로그아웃
					TalkService.startUserKill(TalkChatRoomActivity.this);
				} else {
					if (msgInfo != null) {
						if (parse.retCode < -500) {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ret == -516L) {
										processError(getString(R.string.exception_msg_not_exist));
									} else {
										processError(getString(R.string.exception_fail_permission));
									}
								}
							});
						} else {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									processErrorRet(ret, 1310);
								}
							});
						}
					}
				}
			}
			// 1315
		} else if ("1315".equals(packetNum)) {
			TalkNewParse1310_1315 parse = new TalkNewParse1310_1315();
			parse.parse(packetBody);

			if (sendMsgMaps.containsKey(packetSeq)) {
				MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
				// Types 6 and 2 are marked read locally before retCode is checked, so this happens
				// even when the request fails.
				if (msgInfo.getMsgType() == 6 || msgInfo.getMsgType() == 2) {
					msgInfo.setReadCheck(1);
					if (playotoSql != null) {
						playotoSql.updateReadMessage(true, receiverId, isGroup, msgInfo.getMsgId(), 1);
					}
					mHandler.sendEmptyMessage(800015);
				}

				if (parse.retCode > 0) {
					updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
					asyncMessageListNotifyDataSetChanged();

					if (playotoSql != null) {
						playotoSql.getExecuteChatRoom().updateMessageReadState(parse.msgID, parse.sendCount, parse.receiveCount, parse.readCount);
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					} else {
						if (parse.retCode < -500) {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ret == -516L) {
										processError(getString(R.string.exception_msg_not_exist));
									} else {
										processError(getString(R.string.exception_fail_permission));
									}
								}
							});
						} else {
							final long ret = parse.retCode;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									processErrorRet(ret, 1315);
								}
							});
						}
					}
				}
			}
			// 1317
		} else if ("1317".equals(packetNum)) {
			if (sendMsgMaps.containsKey(packetSeq)) {
				MsgInfo msgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);

				TalkNewParseBase parse = new TalkNewParseBase();
				parse.parse(packetBody);
				if (parse.retCode > 0) {
					if (playotoSql != null) {
						SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
						playotoSql.getExecuteMsg().updateMessageReadState(receiverId, isGroup, spf.getString("USER_ID_TELINK2", ""), msgInfo.getMsgTime());
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					} else {
						final long ret = parse.retCode;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								processErrorRet(ret, 1317);
							}
						});
					}
				}
				// The message state is requested again after 1317, whether it succeeded or failed.
				getMessageStateFromServer();
			}
			// 1320
		} else if ("1320".equals(packetNum)) {
			TalkNewParse1320 parse = new TalkNewParse1320();
			parse.parse(packetBody);
			if (messageMap.containsKey(parse.msgId)) {
				messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
				MsgInfo msgInfo = messageMap.get(parse.msgId);
				// Counts change only for a message that is still in the shown list. The database
				// row is updated in either case.
				if (messageList.indexOf(msgInfo) != -1) {
					updateMsgCount(msgInfo, parse.sendCount, parse.receiveCount, parse.readCount);
					asyncMessageListNotifyDataSetChanged();
				}
			}
			playotoSql.getExecuteMsg().updateMessageReceiveState(true, parse.msgId, parse.sendCount, parse.receiveCount, parse.readCount);
			// 1322
		} else if ("1322".equals(packetNum)) {
			TalkNewParse1322 parse = new TalkNewParse1322();
			parse.parse(packetBody);

			// 1322 changes state only when it is for the open room. 1323 below applies to the open
			// room without that check.
			if (isGroup == parse.isGroup && receiverId.equals(parse.receiverId)) {
				messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
				asyncMessageListNotifyDataSetChanged();
			}
			// 1323
		} else if ("1323".equals(packetNum)) {
			TalkNewParse1322 parse = new TalkNewParse1322();
			parse.parse(packetBody);
			messageStateUtil.setMessageState(isGroup, receiverId, parse.userId, parse.lastReadTime, parse.lastReceiveTime);
			asyncMessageListNotifyDataSetChanged();
		} else if ("1329".equals(packetNum)) {
			TalkNewParse1329 parse = new TalkNewParse1329();
			if (parse.parse(packetBody)) {
				if (parse.retCode > 0) {
					String sessionId = this.getSharedSessionId();
					// With no start message and no start time, the room is brought up to date with
					// 1327. Otherwise the state is requested again from the given start point.
					if (parse.startMsgId == null && parse.startTime == null) {
						// 해당 roomId에 대한 정보를 업데이트해야함
						String sendData = TalkNewMakePacket.make1327(sessionId, receiverId, isGroup + "", parse.updateDate);
						if (talkService != null) {
							talkService.sendChatPacket("1327", sessionId, sendData);
						}
					} else {
						// 새로운 메시지 업데이트를 위해 다시 확인 해야함
						if (talkService != null) {
							talkService.getMessageStateFromServer(parse.startMsgId, parse.startTime, parse.updateDate, sessionId);
						}
					}
				} else {
					if (parse.retCode == -503L || parse.retCode == -502L) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
						// After a logout no message counts are applied.
						return;
					}
				}

				for (int i = 0; parse.msgList != null && i < parse.msgList.size(); i++) {
					MsgInfo messageInfo = parse.msgList.get(i);
					if (messageMap.containsKey(messageInfo.getMsgId())) {
						MsgInfo msgInfo = messageMap.get(messageInfo.getMsgId());
						if (messageList.indexOf(msgInfo) != -1) {
							updateMsgCount(msgInfo, messageInfo.getSendCount(), messageInfo.getReceiveCount(), messageInfo.getReadCount());
						}
					}
					playotoSql.getExecuteMsg().updateMessageReceiveState(true, messageInfo.getMsgId(), messageInfo.getSendCount(), messageInfo.getReceiveCount(),
							messageInfo.getReadCount());
				}

				// Read and receive times are applied only when the reply names the open room. The
				// empty checks guard the parseInt calls.
				if (!TextUtils.isEmpty(parse.isGroup) && !TextUtils.isEmpty(parse.receiverId) && isGroup == Integer.parseInt(parse.isGroup)
						&& receiverId.equals(parse.receiverId)) {
					for (int i = 0; parse.friendList != null && i < parse.friendList.size(); i++) {
						FRelationInfo friendInfo = parse.friendList.get(i);
						messageStateUtil.setMessageState(Integer.parseInt(parse.isGroup), parse.receiverId, friendInfo.getAuthId(), friendInfo.getLastReadTime(),
								friendInfo.getLastReceiveTime());
					}
				}
				asyncMessageListNotifyDataSetChanged();
			}
			// 1327
		} else if ("1327".equals(packetNum)) {
			TalkNewParseBase parse = new TalkNewParseBase();
			parse.parse(packetBody);
			if (parse.retCode < 1) {
				// 에러 메시지 확인해서 보여주기
				final long ret = parse.retCode;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						processErrorRet(ret, 1327);
					}
				});
			} else if (parse.retCode == -503l || parse.retCode == -502l) {
				// 로그아웃
				TalkService.startUserKill(TalkChatRoomActivity.this);
			}

			// 1319
		} else if ("1319".equals(packetNum)) {
			TalkNewParse1319 parse = new TalkNewParse1319();
			if (parse.parse(packetBody)) {
				if (parse.retCode < 1 && parse.msgIds != null && parse.msgIds.size() > 0) {
					playotoSql.updateReadMessage(true, receiverId, isGroup, parse.msgIds, 1);
					this.getMessageStateFromServer();
				} else {
					if (parse.retCode == -503l || parse.retCode == -502l) {
						// 로그아웃
						TalkService.startUserKill(TalkChatRoomActivity.this);
					}
				}
			}

			// 1230
		} else if ("1230".equals(packetNum)) {
			TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
			if (parse.parse(packetBody)) {
				FRelationInfo info = parse.fRelationInfo;
				if (sendMsgMaps.containsKey(packetSeq)) {
					// sendMsgMaps holds Objects. Only MsgInfo entries take the message path, and
					// other entries are dropped here.
					Object object = sendMsgMaps.remove(packetSeq);
					if (object instanceof MsgInfo) {
						MsgInfo msgInfo = (MsgInfo) object;
						if (parse.retCode > 0) {
							if (requestFInfoMaps.containsKey(packetSeq)) {
								requestFInfoMaps.remove(packetSeq);
							}

							// 만약 newMessage가 있다면 신규 레이아웃에 뿌려줌..
							// 현재 보여주고 있는 레이아웃과 같은 상태면 이미지와 이름을 다시 세팅해줌.
							if (llNewMessage.getVisibility() == View.VISIBLE) {
								if (llNewMessage.getTag() != null) {
									MsgInfo newMsgInfo = (MsgInfo) llNewMessage.getTag();
									// The banner is refreshed only when it shows this exact
									// message instance, so the check compares references and not
									// contents.
									if (newMsgInfo == msgInfo) {
										String downloadUrl = ImageUtil.getDownLoadURL(this, "0", newMsgInfo.getSenderId(), "1");
										if (userThumbLoader.addLoadData(downloadUrl, 0, newMsgInfo.getSenderId(), ivNewMessage, null, null, null) == null) {
											ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
										}
										tvNewMessageNick.setText(info.getSaveName());
									}
								}
							}

							senderMap.put(info.getAuthId(), info);
							if (msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 12
									|| msgInfo.getMsgType() == 20) {
								// For types 11, 12 and 20, the text is rebuilt from the
								// comma-separated IDs in temp2. Each known ID becomes "[name]",
								// for example "[A][B]". Unknown IDs are left out.
								String[] friends = msgInfo.getTemp2().split(",");
								String message = "";
								for (int i = 0; i < friends.length; i++) {
									String friendId = friends[i].trim();
									FRelationInfo friendInfo = null;
									if (!senderMap.containsKey(friendId)) {
										friendInfo = relationMap.getFRelationInfo(friendId);
										if (friendInfo != null) {
											senderMap.put(friendId, friendInfo);
										}
									} else {
										friendInfo = senderMap.get(friendId);
									}
									if (friendInfo != null) {
										message = message + String.format("[%s]", friendInfo.getSaveName());
									}
								}

								if (msgInfo.getMsgType() == 11) {
									message = String.format(getString(R.string.chatting_cmt_invited_msg), message);
								} else if (msgInfo.getMsgType() == 20) {
									message = String.format(getString(R.string.chatting_cmt_master_changed), message);
								} else {
									message = String.format(getString(R.string.chatting_cmt_left_msg), message);
								}
								msgInfo.setMsgContent(message);
							}

							// The friend info is attached only when the fetched user is the
							// sender.
							if (msgInfo.getSenderId().equals(info.getAuthId())) {
								msgInfo.setFriendInfo(info);
							}
							playotoSql.getExecuteFRelation().commitFRelationInfo(info, true);
							asyncMessageListNotifyDataSetChanged(-1, false);
						} else {
							if (parse.retCode == -503L || parse.retCode == -502L) {
								// 로그아웃
								TalkService.startUserKill(TalkChatRoomActivity.this);
							} else {
								final long ret = parse.retCode;
								if (ret == -507L) {
									// -507 means the requested friend does not exist, so that
									// friend's one-to-one room is marked deleted.
									if (requestFInfoMaps.containsKey(packetSeq)) {
										String fId = requestFInfoMaps.remove(packetSeq);
										if (fId != null && playotoSql != null) {
											playotoSql.updateDelete(true, fId, 2, 1);
										}
									}
								} else {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											processErrorRet(ret, 1230);
										}
									});
								}
							}
						}
					}
				} else {
					// A 1230 reply with no pending message only stores the friend. The open group
					// status dialog is then refreshed through mHandler.
					if (parse.retCode > 0) {
						playotoSql.getExecuteFRelation().commitFRelationInfo(info, true);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (groupMsgStateDialog != null && groupMsgStateDialog.isShowing()) {
									groupMsgStateDialog.notifyDataSetChangeAdapter();
								}
							}
						});
					} else {
						if (parse.retCode == -503L || parse.retCode == -502L) {
							// 로그아웃
							TalkService.startUserKill(TalkChatRoomActivity.this);
						}
					}
				}
			}
		}
	}

}
