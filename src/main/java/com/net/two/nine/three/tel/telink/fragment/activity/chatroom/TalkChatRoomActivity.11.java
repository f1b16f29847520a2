package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.dialog.DialogGroupNotice;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import java.util.ArrayList;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity  {
	private ChatDisconnectMsgSocket chatDisconnectMsgSocket;

	private Handler mHandler;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;

	private int tempMsgType;
	private String tempMsg;
	private String tempActionEmoticon;
	private long tempRecordTime;
	private String tempFilePath;
	private String tempFileName;
	private double tempLat;
	private double tempLng;
	private ArrayList<ImageSelectInfo> tempImgSelects;

	private int isOrientation;
	private FRelationInfo chatfriendsInfo;

	String tempNotiMsg;

	private int isDelete;

	private String receiverId;
	private int isGroup;
	private MessageListAdapter messageListAdapter;
	private String chatTitle;
	private Emoticon emoticonView;
	private ImageView ivEmoticon;
	private LinearLayout llActionEmoticon;
	private ExEditText etTxtMsg;
	private DialogEmoticon dialogEmoticon;
	private boolean isPositionLast;
	private String strActionEmoticonId;
	private ChatRoomInfo chatRoomInfo;

	/**
	 * Replays the send that was pending, dispatching on tempMsgType. The temp fields must already
	 * hold the values that message type reads. Any type not matched below does nothing.
	 */
	private void reSendFirstMsg() {
		switch (tempMsgType) {
			case 654321:
				// Each selected image gets the current time plus its index, so images in one batch
				// get distinct, increasing time values. For example, three images picked at time t
				// get t, t+1 and t+2.
				for (int i = 0; i < tempImgSelects.size(); i++) {
					ImageSelectInfo imageSelectInfo = tempImgSelects.get(i);
					MsgInfo messageInfo = addMyMediaMessage(5, imageSelectInfo.getOriPath(), System.currentTimeMillis() + i);
					try {
						messageInfo.setThumbHeight(imageSelectInfo.getThumbHeight());
						messageInfo.setThumbWidth(imageSelectInfo.getThumbWidth());
						// Thumb dimensions are copied before display so the row is laid out at
						// thumbnail size.
						commitMessageDisplay(messageInfo); // 사진 전송(send photo) 을 보여줌(show photo)
						chatDisconnectMsgSocket.addSendMediaData(messageInfo, imageSelectInfo.getOriPath(),
								imageSelectInfo.getThumbPath(), receiverId, isGroup);
					} catch (OutOfMemoryError err) {

					} catch (Exception e) {

					}
				}

				// Uploads start only once, after every image of the batch has been queued.
				chatDisconnectMsgSocket.sendMediaStart();
				break;
			case 5001:
				// The copy is named after the current time, not after tempFileName as in case 5.
				String outPath = getPhotoPath(String.valueOf(System.currentTimeMillis()));
				ImageUtil.getIamgeOriginal(tempFilePath, outPath, mHandler, TalkChatRoomActivity.this);
				MsgInfo messageInfo = addMyMediaMessage(5, outPath, 0);
				try {
					// The thumbnail sits beside the copy, with "_thumb" appended to the full
					// output path.
					String thumbPath = outPath + "_thumb";
					ImageUtil.getIamgeThumbNail(outPath, thumbPath, mHandler, TalkChatRoomActivity.this, 400, 400, messageInfo);
					commitMessageDisplay(messageInfo);
					chatDisconnectMsgSocket.addSendMediaData(messageInfo, outPath, thumbPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				break;
			case 5:
				String filePath = getPhotoPath(tempFileName);
				ImageUtil.getIamgeOriginal(tempFilePath, filePath, mHandler, TalkChatRoomActivity.this);
				MsgInfo messageInfo1 = addMyMediaMessage(5, filePath, 0);
				try {
					String thumbnailPath = getPhotoPath(tempFileName + "_thumb");
					ImageUtil.getIamgeThumbNail(filePath, thumbnailPath, mHandler, TalkChatRoomActivity.this, 400, 400, messageInfo1);
					commitMessageDisplay(messageInfo1);
					chatDisconnectMsgSocket.addSendMediaData(messageInfo1, filePath, thumbnailPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}
				break;
			case 15:
				String gifFilePath = getPhotoPath(tempFileName);
				try {
					// The message is created and queued only if the copy succeeds. A failed copy
					// sends nothing and shows nothing.
					if (FileIOUtil.copyFile(tempFilePath, gifFilePath, mHandler, TalkChatRoomActivity.this)) {
						// This type is stored through the location-message builder, carrying
						// tempLat and tempLng.
						MsgInfo locationMsgInfo = addMyLocationMessage(15, gifFilePath, tempLat, tempLng);
						String gifThumbPath = getPhotoPath(tempFileName + "_thumb");
						ImageUtil.getIamgeThumbNail(gifFilePath, gifThumbPath, mHandler, TalkChatRoomActivity.this, 400, 400, locationMsgInfo);
						commitMessageDisplay(locationMsgInfo);
						chatDisconnectMsgSocket.addSendMediaData(locationMsgInfo, gifFilePath, gifThumbPath, receiverId, isGroup);
						chatDisconnectMsgSocket.sendMediaStart();
					}
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}
				break;
			case 3:
				String movieThumbPath = getPhotoPath(tempFileName + "_thumb");
				// A failed thumbnail does not stop the send. The video still goes out, and a
				// dialog is shown after queuing.
				boolean isGetThumb = FileIOUtil.videoThumbToFile(tempFilePath, movieThumbPath);
				MsgInfo movieMsgInfo = addMyMovieMessage(3, tempFilePath, movieThumbPath);
				try {
					commitMessageDisplay(movieMsgInfo);
					chatDisconnectMsgSocket.addSendMediaData(movieMsgInfo, tempFilePath, movieThumbPath, receiverId, isGroup);
					chatDisconnectMsgSocket.sendMediaStart();
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				if (!isGetThumb) {
					// The dialog is posted through mHandler rather than shown directly.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
									getString(R.string.exception_creat_thumb_video),
									getString(R.string.cm_ok_btn), null, false, null,
									null);
							hideKeyboard();
						}
					});
				}
				break;
			case 1:
				// A null result from addMyMessage skips the send and leaves the input untouched.
				MsgInfo msgInfo = addMyMessage(tempMsgType, tempMsg, tempActionEmoticon);
				if (msgInfo != null) {
					// The sent text is read from the input field, not from tempMsg.
					sendMessage(msgInfo, etTxtMsg.getText().toString().trim(), 1,
							receiverId, isGroup, TextUtils.isEmpty(strActionEmoticonId) ? null : strActionEmoticonId,
							null, null, null, null, null, null,
							msgInfo.getThumbWidth(), msgInfo.getThumbHeight(),
							msgInfo.getOriWidth(), msgInfo.getOriHeight(),
							msgInfo.getMsgId());

					if (llActionEmoticon.getVisibility() == View.VISIBLE) {
						llActionEmoticon.setVisibility(View.GONE);
					}

					// Clearing strActionEmoticonId and the field here keeps the next send from
					// reusing them.
					strActionEmoticonId = "";
					etTxtMsg.setText("");
				}
				break;
			case 2:
				try {
					MsgInfo audioMsgInfo = addMyAudioMessage(tempMsgType, tempRecordTime, tempFilePath);
					if (audioMsgInfo != null) {
						chatDisconnectMsgSocket.addSendMediaData(audioMsgInfo, tempFilePath, null, receiverId, isGroup);
						chatDisconnectMsgSocket.sendMediaStart();
					}
				} catch (OutOfMemoryError err) {

				} catch (Exception e) {

				}

				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {

		// Nothing is refreshed until the room has a receiver; only the superclass runs.
		if (receiverId == null) {
			super.onConfigurationChanged(paramConfiguration);
			return;
		}
		ChatRoomInfo info = null;
		if (chatRoomInfo != null) {
			info = chatRoomInfo;
		} else {
			// The room is looked up once and then cached in chatRoomInfo for later changes.
			info = playotoSql.getExecuteChatRoom().searchChatRoomInfo(
					receiverId, isGroup);
			chatRoomInfo = info;
		}

		settingWallPaper(info);
		if (paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT
				|| paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isGroup == 1) {
				// Clearing this flag stops showGroupNoti from opening the notice dialog.
				isShowNotiFlag = false;
				// The group title is resolved only when it is still empty, so an existing title is
				// kept.
				if (TextUtils.isEmpty(chatTitle)) {
					if (relationMap != null) {
						GRelationInfo info2 = relationMap
								.getGRelationInfo(receiverId);
						if (info2 != null) {
							chatTitle = getGroupRoomName(info2, true);
						} else {
							chatTitle = getGroupRoomName(null, false);
						}
					} else {
						chatTitle = getGroupRoomName(null, false);
					}
				}
			} else {
				// Unlike the group branch, relationMap is not null-checked here.
				chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
				if (chatfriendsInfo != null
						&& chatfriendsInfo.getIsDelete() == 1)
					isDelete = 1;
				if (chatfriendsInfo != null) {
					// A saved room name takes priority over the friend's saved name. "Chat" is
					// used only when the friend is unknown.
					if (info != null
							&& !TextUtils.isEmpty(info.getRoomName())) {
						chatTitle = info.getRoomName();
					} else {
						chatTitle = chatfriendsInfo.getSaveName();
					}
				} else {
					chatTitle = "Chat";
				}
			}

			setTitleMessage(chatTitle, false);

			boolean isShowKeyboard = etTxtMsg != null
					&& etTxtMsg.getIsKeyshow();
			boolean isShowEmoticon = emoticonView != null
					&& emoticonView.getVisibility() == View.VISIBLE;

			// Records that the keyboard or emoticon panel was open before rotation.
			if ((isShowKeyboard || isShowEmoticon)) {
				isOrientation = 1;// true;
			}
		}

		if (emoticonView != null
				&& emoticonView.getVisibility() == View.VISIBLE) {
			emoticonView.setVisibility(View.GONE);
		}

		if (dialogEmoticon != null && dialogEmoticon.isShowing()) {
			dialogEmoticon.cancel();
		}

		// The panel is closed above, so the emoticon button returns to its normal icon.
		ivEmoticon.setBackgroundResource(R.drawable.chats_ico_emoticon_n);
		inputMethodManagerHide();

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		int tempHeight = 0;
		int defaultHeight = 0;
		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// -1 means no height has been saved. Since it is below any positive default, the
			// default is used.
			tempHeight = spf.getInt("EMOTICON_HEIGHT_LAND", -1);
			defaultHeight = getResources().getDimensionPixelSize(
					R.dimen.keyboard_height_l);
		} else {
			tempHeight = spf.getInt("EMOTICON_HEIGHT_PORT", -1);
			defaultHeight = getResources().getDimensionPixelSize(
					R.dimen.keyboard_height_p);
		}

		// A saved height wins only when it exceeds the orientation default. For example, a saved
		// 300 against a default of 500 gives 500.
		if (tempHeight > defaultHeight) {
			if (dialogEmoticon != null)
				dialogEmoticon.changeHeight(tempHeight);
			emoticonResize(tempHeight);
		} else {
			if (dialogEmoticon != null)
				dialogEmoticon.changeHeight(defaultHeight);
			emoticonResize(defaultHeight);
		}

		// The superclass is called last, after local state has been adjusted.
		super.onConfigurationChanged(paramConfiguration);
	}

	private void showFavToast(final int iFlag) {
		Toast favStateToast = new Toast(TalkChatRoomActivity.this);
		View tempView = getLayoutInflater().inflate(
				R.layout.toast_favorite_state, null);
		TextView tvFavState = (TextView) tempView
				.findViewById(R.id.tv_toast_favorite_state);

		favStateToast.setView(tempView);
		favStateToast.setDuration(Toast.LENGTH_SHORT);
		favStateToast.setGravity(Gravity.CENTER, 0,
				-getResources().getDimensionPixelOffset(R.dimen.common_55));

		String state = "";
		// iFlag 1 shows the "added" text; any other value shows the "removed" text.
		if (iFlag == 1) {
			if (isGroup == 1) {
				state = getString(R.string.otog_favorite_added);
			} else {
				// The chat title is wrapped in a font tag so Html.fromHtml renders it in colour.
				state = String
						.format(getString(R.string.otog_added_friend),
								String.format(
										"<font color=\"#0081ff\">%s</font>",
										chatTitle));
			}
		} else {
			if (isGroup == 1) {
				state = getString(R.string.otog_favorite_removed);
			} else {
				state = String
						.format(getString(R.string.friend_book_mark_cancel),
								String.format(
										"<font color=\"#0081ff\">%s</font>",
										chatTitle));
			}
		}

		tvFavState.setText(Html.fromHtml(state));
		favStateToast.show();
	}

	/**
	 * Stores a group notice as a local message of type 33 sent by this user. It then reports the
	 * message id to the server with packet 1310.
	 */
	private void insertNotiMsg(TalkNewParse1975 parse) {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String myId = spf.getString("USER_ID_TELINK2", "");

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setMsgId(parse.msgId);
		// The check id is set to the server-assigned msgId.
		msgInfo.setCheckMsgId(parse.msgId);
		msgInfo.setMsgType(33);
		msgInfo.setSenderId(myId);
		msgInfo.setMsgContent(tempNotiMsg);
		msgInfo.setMsgTime(parse.regDate);
		msgInfo.setGroupId(receiverId);
		msgInfo.setSendCount(parse.sendCount);

		// If the cipher cannot be built, aria stays null and the commit still runs with it.
		ARIACipher aria = null;
		try {
			aria = new ARIACipher(spf.getString("DBEN_KEY", ""));
		} catch (Exception e) {
		}

		playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true,
				msgInfo, receiverId, receiverId, aria, null, true);

		GRelationInfo gInfo = relationMap.getGRelationInfo(receiverId);
		// Only groups with isSuper 2 attach the info to the adapter and may show the notice
		// dialog.
		if (gInfo != null && gInfo.getIsSuper() == 2) {
			messageListAdapter.setSuperGroupInfo(gInfo);
			showGroupNoti(gInfo);
		}

		addMessageFindFriend(-1, msgInfo, true, true);

		String sessionId = getSharedSessionId();
		String sendData = TalkNewMakePacket.make1310(sessionId, msgInfo.getMsgId());
		if (talkService != null) {
			// The packet sequence is the current millisecond value modulo 999999999, which fits in
			// an int. Two packets in the same millisecond get the same key and overwrite each
			// other in sendMsgMaps.
			int pkSeq = (int) (System.currentTimeMillis() % 999999999L);
			// The message is stored under the sequence before sending, so it can be looked up by
			// that sequence.
			sendMsgMaps.put(pkSeq, msgInfo);
			talkService.sendChatPacket("1310", pkSeq, sessionId, sendData);
		}
		asyncMessageListNotifyDataSetChanged(-1, isPositionLast);
	}

	private boolean isShowNotiFlag;

	private void showGroupNoti(GRelationInfo gInfo) {
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// Both conditions are needed: the per-group preference "<groupId>_SHOW_NOTI" and
		// isShowNotiFlag. gInfo is dereferenced here, so it must be non-null.
		if (spf.getBoolean(String.valueOf(gInfo.getGroupId()) + "_SHOW_NOTI",
				false) && isShowNotiFlag) {
			// An empty notice shows no dialog.
			if (gInfo != null
					&& !TextUtils.isEmpty(gInfo.getNotice())) {
				DialogGroupNotice dlgGroupNoti = new DialogGroupNotice(
						TalkChatRoomActivity.this, gInfo, userThumbLoader,
						relationMap, false, getProgressDialLog(), playotoSql,
						false);
				dlgGroupNoti.show();
			}
		}
	}
}
