package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEmoticon;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import com.calvivia.android.lib.satellitemenu.view.SatelliteMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkChatRoomActivity extends BaseFragmentActivity {

	private ChatDisconnectMsgSocket chatDisconnectMsgSocket;
	private FRelationInfo chatfriendsInfo;

	private RelativeLayout rlRecordeVoice;
	private LinearLayout llChatInput;
	private Emoticon emoticonView;

	private RelativeLayout rlChangeInputMode;
	private ImageButton ibtnChangeInputMode;

	private RelativeLayout rlTextSend;
	private LinearLayout llActionEmoticon;
	private ExEditText etTxtMsg;
	private DialogEmoticon dialogEmoticon;

	private String receiverId;
	private int isGroup;
	private int isDelete;
	private String chatRoomId;
	private int chatUserMode;
	private String chatTitle;
	private boolean isTrue;
	private int otherRoomCount;

	private int inputMode;
	private String saveCurStr;
	public boolean isNoImage;
	private boolean isFirstAddView;

	private String strActionEmoticonId;

	private int tempMsgType;
	private String tempFileName;
	private String tempFilePath;
	private double tempLat;
	private double tempLng;
	private ArrayList<ImageSelectInfo> tempImgSelects;

	private ArrayList<FRelationInfo> chatMemList;

	private boolean IS_GROUP_GREATE_NAME;
	private Toast netErrorToast;

	private LinearLayout llRight0, llRight1, llRight2;
	private SatelliteMenu smSingleMenu;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;
	private List<MsgInfo> activityResultSendMap;
	private Handler mHandler;

	/**
	 * Handles a failed send reply for the packet sequence. The pending message is removed from
	 * sendMsgMaps whatever the code, so a second failure for the same sequence does nothing; only
	 * code "1300" marks the message as not uploaded and not sending and shows the network toast.
	 */
	private void processPacketFail(String responsceNum, int packetSeq) {
		if (sendMsgMaps.containsKey(packetSeq)) {
			MsgInfo sendMsgInfo = (MsgInfo) sendMsgMaps.remove(packetSeq);
			if ("1300".equals(responsceNum)) {
				sendMsgInfo.setUpload(false);
				sendMsgInfo.setSending(false);
				asyncMessageListNotifyDataSetChanged(-1, false);
				// The toast is built on the handler's thread. One Toast instance is reused and
				// only its text is reset, so repeated failures update a single toast instead of
				// stacking new ones.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (netErrorToast == null) {
							netErrorToast = Toast.makeText(TalkChatRoomActivity.this,
									getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT);
						} else {
							netErrorToast.setText(getString(R.string.cm_cmt_check_network));
						}
						netErrorToast.show();
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_POWER && event.isLongPress()) {
			hideKeyboard();
		}

		// Back first closes an open satellite menu, then hides the emoticon panel, the emoticon
		// dialog or the soft keyboard; only when none of these is showing does it reach the
		// default handling. emoticonView and etTxtMsg must be set before any key event arrives,
		// since they are used without a null check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
				return true;
			}
			if (emoticonView.getVisibility() == View.VISIBLE
					|| (dialogEmoticon != null && dialogEmoticon.isShowing()) || etTxtMsg.getIsKeyshow()) {
				hideKeyboard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends each selected image as a type 5 media message. A null or empty list sends nothing.
	 */
	private void sendMultiImageFile(final ArrayList<ImageSelectInfo> imageSelectList) {
		if (imageSelectList != null && imageSelectList.size() > 0) {
			for (int i = 0; i < imageSelectList.size(); i++) {
				ImageSelectInfo imageInfo = imageSelectList.get(i);
				// Adding the index to the current time gives each image in one batch its own
				// value, e.g. three images at time T get T, T+1 and T+2.
				MsgInfo messageInfo = addMyMediaMessage(5, imageInfo.getOriPath(),
						(System.currentTimeMillis() + i));
				try {
					messageInfo.setThumbWidth(imageInfo.getThumbWidth());
					messageInfo.setThumbHeight(imageInfo.getThumbHeight());
					chatDisconnectMsgSocket.addSendMediaData(messageInfo, imageInfo.getOriPath(),
							imageInfo.getThumbPath(), receiverId, isGroup);
					activityResultSendMap.add(messageInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored apart from the call to super.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
			case 5001:

				// When isTrue is false the source is the file at saveCurStr; when it is true
				// filePath stays null here.
				if (!isTrue) {
					filePath = saveCurStr;
				}

				// No receiver yet means the room does not exist. The picked item is parked in the
				// temp fields and a group is created first, unless IS_GROUP_GREATE_NAME is set, in
				// which case the result is dropped. The same pattern repeats for video, location
				// and multi-image results.
				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 5001;
						tempFilePath = filePath;
						createGroup(null);
					}
					break;
				}
				ImageUtil.getIamgeOriginal(filePath, saveCurStr, mHandler, this);
				MsgInfo msgInfo = addMyMediaMessage(5, saveCurStr, 0);

				try {
					// The thumbnail sits next to the original with a "_thumb" suffix and is
					// bounded to 400 by 400.
					String thumbPath = saveCurStr + "_thumb";
					ImageUtil.getIamgeThumbNail(saveCurStr, thumbPath, mHandler, this, 400, 400, msgInfo);
					chatDisconnectMsgSocket.addSendMediaData(msgInfo, saveCurStr, thumbPath, receiverId, isGroup);
					activityResultSendMap.add(msgInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
				break;
			case 5003:
			case 5004:
				// 5004 returns a direct file path and checks that the file exists; 5003 returns a
				// content Uri that is resolved to a path. A missing 5004 file sets isNoImage and
				// skips the send.
				if (5004 == requestCode) {
					filePath = data.getStringExtra("VIDEO_DIR");
					File file = new File(filePath);
					if (!file.exists()) {
						isNoImage = true;
						checkImageScanning();
						break;
					}
				} else {
					Uri contentUri = data.getData();
					filePath = FileIOUtil.getFilePathFromContentUri(contentUri, getContentResolver());
				}

				String curTime = System.currentTimeMillis() + "";

				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 3;
						tempFilePath = filePath;
						tempFileName = curTime;
						createGroup(null);
					}
					break;
				}

				String saveFilePath = getPhotoPath(curTime + "_thumb");
				// The message is sent even when no thumbnail could be made; the user is then shown
				// a dialog on the handler thread.
				boolean isGetThumb = FileIOUtil.videoThumbToFile(filePath, saveFilePath);
				MsgInfo mvMessageInfo = addMyMovieMessage(3, filePath, saveFilePath);

				try {
					chatDisconnectMsgSocket.addSendMediaData(mvMessageInfo, filePath, saveFilePath, receiverId,
							isGroup);
					activityResultSendMap.add(mvMessageInfo);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}

				if (!isGetThumb) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LayoutUtil.showDefaultDialog(TalkChatRoomActivity.this,
									getString(R.string.exception_creat_thumb_video), getString(R.string.cm_ok_btn),
									null, false, null, null);
							hideKeyboard();
						}
					});
				}

				break;
			case 5006:
				String bmPath = data.getStringExtra("intent_result_location_bm");
				// Missing coordinates default to 0.
				double lat = data.getDoubleExtra("intent_result_location_lat", 0);
				double lng = data.getDoubleExtra("intent_result_location_lng", 0);
				curTime = System.currentTimeMillis() + "";

				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						tempMsgType = 15;
						tempFileName = curTime;
						tempFilePath = bmPath;
						tempLat = lat;
						tempLng = lng;
						createGroup(null);
					}
					break;
				}
				String locationFilePath = getPhotoPath(curTime);

				try {
					// The location image is copied to a time-named photo path first; if the copy
					// fails, no message is created or sent.
					if (FileIOUtil.copyFile(bmPath, locationFilePath, mHandler, this)) {
						saveFilePath = getPhotoPath(curTime + "_thumb");
						MsgInfo msgInfo2 = addMyLocationMessage(15, locationFilePath, lat, lng);
						ImageUtil.getIamgeThumbNail(locationFilePath, saveFilePath, mHandler, this, 400, 400, msgInfo2);
						chatDisconnectMsgSocket
								.addSendMediaData(msgInfo2, locationFilePath, saveFilePath, receiverId, isGroup);
						activityResultSendMap.add(msgInfo2);
					}
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
				break;
			case 5005:
				ArrayList<ImageSelectInfo> imgSelects = data.getParcelableArrayListExtra("SELECT_ITEMS");
				if (receiverId == null) {
					if (!IS_GROUP_GREATE_NAME) {
						// 654321 marks a pending multi-image send for after the group is created.
						tempMsgType = 654321;
						tempImgSelects = imgSelects;
						createGroup(null);
					}
					break;
				}

				// The selection is kept in tempImgSelects even when the room already exists.
				tempImgSelects = imgSelects;
				sendMultiImageFile(tempImgSelects);
				break;
			case 5008:
				closeRightMenu();
				setChatMemberList(false);
				chatTitle = getGroupRoomName(null, false);

				setTitleMessage(chatTitle, true);
				break;
			case 5009:
				chatTitle = data.getStringExtra("INTENT_RESULT_CHANGE_ROOM_NAME");
				setTitleMessage(chatTitle, true);
				break;
			case 5010:
				chatTitle = data.getStringExtra("INTENT_RESULT_CHANGE_ROOM_NAME");
				setTitleMessage(chatTitle, true);
				break;
			case 12321:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in loadSaveInstanceState. Only the listed fields
		// survive recreation; the temp fields for a pending send are not saved.
		super.onSaveInstanceState(outState);
		outState.putInt("SAVE_CHAT_USER_MODE", chatUserMode);
		outState.putString("SAVE_CHAT_RECEIVER_ID", receiverId);
		outState.putString("SAVE_CHAT_ROOM_ID", chatRoomId);
		outState.putInt("SAVE_CHAT_IS_GROUP", isGroup);
		outState.putInt("SAVE_IS_DELETE", isDelete);
		outState.putString("SAVE_CUR_PATH", saveCurStr);
		outState.putBoolean("SAVE_NO_IMG", isNoImage);
		outState.putBoolean("SAVE_FIRST_ADD_VIEW", isFirstAddView);
		outState.putParcelableArrayList("SAVE_CHAT_USER_LIST", chatMemList);
		outState.putInt("SAVE_OTHER_MSG_COUNT", otherRoomCount);
	}

	/**
	 * Restores the fields written by onSaveInstanceState. Missing int keys read as 0 and missing
	 * strings as null.
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {
		chatUserMode = savedInstanceState.getInt("SAVE_CHAT_USER_MODE");
		receiverId = savedInstanceState.getString("SAVE_CHAT_RECEIVER_ID");
		chatRoomId = savedInstanceState.getString("SAVE_CHAT_ROOM_ID");
		isGroup = savedInstanceState.getInt("SAVE_CHAT_IS_GROUP");
		isDelete = savedInstanceState.getInt("SAVE_IS_DELETE");

		saveCurStr = savedInstanceState.getString("SAVE_CUR_PATH");
		isNoImage = savedInstanceState.getBoolean("SAVE_NO_IMG", false);
		isFirstAddView = savedInstanceState.getBoolean("SAVE_FIRST_ADD_VIEW", false);
		chatMemList = savedInstanceState.getParcelableArrayList("SAVE_CHAT_USER_LIST");
		otherRoomCount = savedInstanceState.getInt("SAVE_OTHER_MSG_COUNT");
	}

	private void addKeepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void clearKeepScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Shows or hides the input bar and right-side buttons from isGroup, isDelete and chatUserMode.
	 * When called off the main thread, the same logic is posted to mHandler; both branches must be
	 * changed together.
	 */
	private void updateDeleteChatRoom(boolean isMainThread) {
		if (isMainThread) {
			// For isGroup 2, a related friend with adminLevel above 0 hides all right-side buttons
			// and skips the rest.
			if (isGroup == 2) {
				chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
				if (chatfriendsInfo != null && chatfriendsInfo.getAdminLevel() > 0) {
					llRight0.setVisibility(View.GONE);
					llRight1.setVisibility(View.GONE);
					llRight2.setVisibility(View.GONE);
					return;
				}
			}
			if (smSingleMenu != null) {
				// isDelete 2 keeps the room usable; any other value hides the menu, the input bar,
				// voice recording and all right buttons.
				if (isDelete == 2) {
					smSingleMenu.setVisibility(View.VISIBLE);
					llChatInput.setVisibility(View.VISIBLE);
					if (chatUserMode == 331331) {
						llRight0.setVisibility(View.VISIBLE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.VISIBLE);
					} else if (chatUserMode == 330330) {
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						if (receiverId == null) {
							llRight2.setVisibility(View.GONE);
						} else {
							llRight2.setVisibility(View.VISIBLE);
							GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
							// llRight1 is shown only when the group's isSuper is 2.
							if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2) {
								llRight1.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					smSingleMenu.setVisibility(View.GONE);
					llChatInput.setVisibility(View.GONE);
					rlRecordeVoice.setVisibility(View.GONE);
					llRight0.setVisibility(View.GONE);
					llRight1.setVisibility(View.GONE);
					llRight2.setVisibility(View.GONE);
				}
			}
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isGroup == 2) {
					chatfriendsInfo = relationMap.getFRelationInfo(receiverId);
					if (chatfriendsInfo != null && chatfriendsInfo.getAdminLevel() > 0) {
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.GONE);
						return;
					}
				}
				if (smSingleMenu != null) {
					if (isDelete == 2) {
						smSingleMenu.setVisibility(View.VISIBLE);
						llChatInput.setVisibility(View.VISIBLE);
						if (chatUserMode == 331331) {
							llRight0.setVisibility(View.VISIBLE);
							llRight1.setVisibility(View.GONE);
							llRight2.setVisibility(View.VISIBLE);
						} else if (chatUserMode == 330330) {
							llRight0.setVisibility(View.GONE);
							llRight1.setVisibility(View.GONE);
							if (receiverId == null) {
								llRight2.setVisibility(View.GONE);
							} else {
								llRight2.setVisibility(View.VISIBLE);
								GRelationInfo gRelationInfo = relationMap.getGRelationInfo(receiverId);
								if (gRelationInfo != null && gRelationInfo.getIsSuper() == 2) {
									llRight1.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						smSingleMenu.setVisibility(View.GONE);
						llChatInput.setVisibility(View.GONE);
						rlRecordeVoice.setVisibility(View.GONE);
						llRight0.setVisibility(View.GONE);
						llRight1.setVisibility(View.GONE);
						llRight2.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Mode 2 shows the text send button only. For other modes, text that is still typed forces
	 * mode 0; otherwise the field is cleared and mode 1 shows the voice recorder.
	 */
	private void changeSendMode(int mode) {
		inputMode = mode;

		if (inputMode == 2) {
			rlTextSend.setVisibility(View.VISIBLE);
			ibtnChangeInputMode.setVisibility(View.GONE);
			rlChangeInputMode.setVisibility(View.GONE);
			rlRecordeVoice.setVisibility(View.GONE);
		} else {
			boolean isSendBtnVisi = setSendAvailable(etTxtMsg.getText().toString().trim().length());
			if (isSendBtnVisi) {
				inputMode = 0;
			} else {
				etTxtMsg.setText("");
			}

			if (inputMode == 1) {
				ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button);
				rlChangeInputMode.setBackgroundResource(R.drawable.color_023_btn);
				visableVoiceRecordButton();
				ibtnChangeInputMode.setVisibility(View.VISIBLE);
				rlChangeInputMode.setVisibility(View.VISIBLE);
			} else {
				ibtnChangeInputMode.setBackgroundResource(R.drawable.chats_ico_voice_button_disable);
				rlChangeInputMode.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
				rlRecordeVoice.setVisibility(View.GONE);
			}
		}

		// remember the chosen mode per room
		if (inputMode == 0 || inputMode == 1) {
			SharedPreferences spf = getSharedPreferences("COMMON", 0);
			String key = String.format("%s_%s_%s", "CHAT_MODE_", ((chatUserMode == 331331) ? "S"
					: "G"), receiverId);
			spf.edit().putInt(key, mode).commit();
		}
	}

	private void changeInputMode() {
		// The send path is used in mode 2, in mode 0 with text present, or whenever an action
		// emoticon is chosen. Whitespace-only text with no emoticon sends nothing.
		if (inputMode == 2
				|| (inputMode == 0 && etTxtMsg.length() > 0)
				|| !TextUtils.isEmpty(strActionEmoticonId)) {
			if (etTxtMsg.getText().toString().trim().length() == 0 && TextUtils.isEmpty(strActionEmoticonId)) {
				// do nothing
			} else {
				if (!TextUtils.isEmpty(strActionEmoticonId)) {
					CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
					application.setEmoticonHistory(strActionEmoticonId);
				}
				MsgInfo msgInfo = addMyMessage(1, etTxtMsg.getText().toString().trim(),
						strActionEmoticonId);
				if (msgInfo != null) {
					sendMessage(msgInfo, etTxtMsg.getText().toString().trim(), 1,
							receiverId, isGroup,
							TextUtils.isEmpty(strActionEmoticonId) ? null : strActionEmoticonId, msgInfo.getTemp2(),
							msgInfo.getTemp3(), null, null, null, null, msgInfo.getThumbWidth(),
							msgInfo.getThumbHeight(), msgInfo.getOriWidth(), msgInfo.getOriHeight(), msgInfo.getMsgId());
					if (llActionEmoticon.getVisibility() == View.VISIBLE) {
						llActionEmoticon.setVisibility(View.GONE);
					}
					// The emoticon and text are cleared only after addMyMessage returned a
					// message, so a null result keeps the input for another try.
					strActionEmoticonId = "";
					etTxtMsg.setText("");
				}
			}
		} else if (inputMode == 0) {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
			}
			changeSendMode(1);
		} else {
			if (smSingleMenu != null && smSingleMenu.isShowing()) {
				smSingleMenu.close();
			}
			changeSendMode(0);
		}
	}

	/**
	 * Enables the send button when there is trimmed text or an action emoticon and returns true.
	 * When both are empty it disables the button, and outside mode 2 it swaps back to the mode
	 * button if the keyboard is hidden or the emoticon panel is open.
	 */
	private boolean setSendAvailable(int messageLength) {
		if (messageLength == 0 && TextUtils.isEmpty(strActionEmoticonId)) {
			rlTextSend.setEnabled(false);
			rlTextSend.setBackgroundResource(R.drawable.shape_btn_chatroom_send_disable);
			if (inputMode != 2 && (!etTxtMsg.getIsKeyshow() || emoticonView.getVisibility() == View.VISIBLE)) {
				rlTextSend.setVisibility(View.GONE);
				ibtnChangeInputMode.setVisibility(View.VISIBLE);
				rlChangeInputMode.setVisibility(View.VISIBLE);
				emoticonView.setVisibility(View.GONE);
				emoticonView.emoticonHide();
			}
			return false;
		} else {
			rlTextSend.setVisibility(View.VISIBLE);
			ibtnChangeInputMode.setVisibility(View.GONE);
			rlChangeInputMode.setVisibility(View.GONE);
			rlTextSend.setEnabled(true);
			rlTextSend.setBackgroundResource(R.drawable.color_023_btn);
			return true;
		}
	}
}
