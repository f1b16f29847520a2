package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.MessageListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.view.ExEditText;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.Emoticon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class TalkChatRoomActivity extends BaseFragmentActivity {

	private String subCtr;
	private int isGroup;

	private final Lock writeLock;
	private MessageListAdapter messageListAdapter;
	private ArrayList<MsgInfo> syncMessageList;
	private Map<String, MsgInfo> messageMap;
	private Map<String, MsgInfo> displayMediaMsgMap;
	private Map<String, MsgInfo> displayMsgMap;
	private Map<String, FRelationInfo> senderMap;
	private boolean isSyncMessage;
	private boolean isRetry;
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> requestFInfoMaps;

	private MsgInfo curBarInfo;

	private ListView lvChatRoom;
	private ArrayList<MsgInfo> messageList;
	private int isMoreProcess;

	private ImageView ivAudioMouseAutoPlay;
	private RelativeLayout rlRecordeVoice;
	private boolean isGlobalUnReadAudioReflush;
	private List<MsgInfo> audioList;
	private DialogProgress dpTopMove;

	private Emoticon emoticonView;
	private ExEditText etTxtMsg;
	private String receiverId;
	private int emoticonHeight;
	private boolean isPositionLast;
	private int emoticonTextSize;
	private int isDelete;
	
	private Handler mHandler;
	private Handler packetResultHandler;

	private int asyncNotify;

	/**
	 * Attaches the sender's profile to the message, rewrites the content of member-list messages
	 * into readable text, then queues the message for the next list refresh.
	 */
	private void addMessageFindFriend(int selection, MsgInfo msgInfo, boolean before, boolean goLastItem) {
		SharedPreferences spf = getSharedPreferences("TALK", 0);
		FRelationInfo fInfo = null;
		if (!this.senderMap.containsKey(msgInfo.getSenderId())) {
			if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
				fInfo = addMyInfo(spf);
			} else {
				fInfo = this.relationMap.getFRelationInfo(msgInfo.getSenderId());
			}
			if (fInfo != null) {
				this.senderMap.put(msgInfo.getSenderId(), fInfo);
			}
		} else {
			fInfo = this.senderMap.get(msgInfo.getSenderId());
		}
		msgInfo.setFriendInfo(fInfo);
		// These types carry a comma-separated list of user ids in their content; the raw content
		// is kept in temp2 before it is overwritten with display text.
		if (msgInfo.getMsgType() == 11 || msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 20 || msgInfo.getMsgType() == 36 || msgInfo.getMsgType() == 37 || msgInfo.getMsgType() == 38 || msgInfo.getMsgType() == 34 || msgInfo.getMsgType() == 42 || msgInfo.getMsgType() == 35) {
			String[] strTemps = msgInfo.getMsgContent().split(",");
			msgInfo.setTemp2(msgInfo.getMsgContent());
			String strTemp = "";
			for (int i = 0; i < strTemps.length; i++) {
				strTemps[i] = strTemps[i].trim();

				// For these types, if the current user's id is in the list, the whole message
				// becomes the deleted-room text and the rest of the ids are not processed.
				if ((msgInfo.getMsgType() == 12 || msgInfo.getMsgType() == 35 || msgInfo.getMsgType() == 42) && strTemps[i].equals(spf.getString("USER_ID_TELINK2", ""))) {
					msgInfo.setMsgContent(getString(R.string.chatting_cmt_deleted_room));
					break;
				}
				if (!this.senderMap.containsKey(strTemps[i])) {
					if (strTemps[i].equals(spf.getString("USER_ID_TELINK2", ""))) {
						fInfo = addMyInfo(spf);
					} else {
						fInfo = this.relationMap.getFRelationInfo(strTemps[i]);
					}
					if (fInfo != null) {
						this.senderMap.put(strTemps[i], fInfo);
					}
				} else {
					fInfo = this.senderMap.get(strTemps[i]);
				}
				if (fInfo != null) {
					strTemp = strTemp + String.format("[%s]", fInfo.getSaveName());
				} else {
					// Unknown friend: request the friend info, keyed by a packet sequence
					int packetSeq = (int) (System.currentTimeMillis() % 999998888L) + 1000;
					requestFInfoMaps.put(packetSeq, strTemps[i]);
					sendMsgMaps.put(packetSeq, msgInfo);

					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("PACKET_SEQ", packetSeq);
					b.putString("FRIEND_ID", strTemps[i]);
					msg.obj = b;
					msg.what = 800039;
					this.packetResultHandler.sendMessage(msg);
				}
				// The display text is built up across the loop and only formatted on the last id;
				// until then the content is set to empty.
				if (i == strTemps.length - 1) {
					if (msgInfo.getMsgType() == 11) {
						strTemp = String.format(getString(R.string.chatting_cmt_invited_msg), strTemp);
					} else if (msgInfo.getMsgType() == 20) {
						strTemp = String.format(getString(R.string.chatting_cmt_master_changed), strTemp);
					} else if (msgInfo.getMsgType() == 12) {
						strTemp = String.format(getString(R.string.chatting_cmt_left_msg), strTemp);
					} else if (msgInfo.getMsgType() == 36) {
						strTemp = String.format(getString(R.string.s_group_change_image_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 37) {
						strTemp = String.format(getString(R.string.s_group_change_name_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 38) {
						strTemp = String.format(getString(R.string.s_group_change_img_name_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 34) {
						strTemp = String.format(getString(R.string.s_group_user_join_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 42) {
						strTemp = String.format(getString(R.string.s_group_user_out_format_202), strTemp);
					} else if (msgInfo.getMsgType() == 35) {
						// Keeps the joined "[name]" list so it can be placed after the sender's
						// name in the two-argument format below.
						String userId = strTemp;
						strTemp = String.format(getString(R.string.s_group_user_get_out_format_202), strTemp);
						FRelationInfo senderInfo;
						if (!this.senderMap.containsKey(msgInfo.getSenderId())) {
							if (msgInfo.getSenderId().equals(spf.getString("USER_ID_TELINK2", ""))) {
								senderInfo = addMyInfo(spf);
							} else {
								senderInfo = this.relationMap.getFRelationInfo(msgInfo.getSenderId());
							}
							if (senderInfo != null) {
								this.senderMap.put(msgInfo.getSenderId(), senderInfo);
							}
						} else {
							senderInfo = this.senderMap.get(msgInfo.getSenderId());
						}
						// If the sender is unknown, the single-argument text built above is kept.
						if (senderInfo != null) {
							strTemp = String.format(getString(R.string.user_to_user_format_202), String.format("[%s]", senderInfo.getSaveName()), userId);
						}
					}
					msgInfo.setMsgContent(strTemp);
				} else {
					msgInfo.setMsgContent("");
				}

			}
		}

		// The message is queued before any friend lookup is sent, so a reply can find it through
		// sendMsgMaps.
		addSyncMessageList(before, selection, msgInfo);
		if (!this.messageMap.containsKey(msgInfo.getMsgId())) {
			this.messageMap.put(msgInfo.getMsgId(), msgInfo);
		}
		// Only the last lookup result is checked here, so for member-list types this may request
		// the sender again under a new sequence.
		if (fInfo == null) {
			int packetSeq = (int) (System.currentTimeMillis() % 999998888L) + 1000;
			requestFInfoMaps.put(packetSeq, msgInfo.getSenderId());
			sendMsgMaps.put(packetSeq, msgInfo);

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("PACKET_SEQ", packetSeq);
			b.putString("FRIEND_ID", msgInfo.getSenderId());
			msg.obj = b;
			msg.what = 800039;
			this.packetResultHandler.sendMessage(msg);
		}
		if (msgInfo.getMsgType() == 13) {
			msgInfo.setMsgContent(getString(R.string.chatting_cmt_deleted_room));
			// The deleted-room update is written once; isDelete moves from 2 to 1 so later type 13
			// messages only change their text.
			if (this.isDelete == 2) {
				this.isDelete = 1;
				this.playotoSql.updateDelete(true, this.receiverId, this.isGroup, 1);
				updateDeleteChatRoom(false);
			}
		}
	}

	/**
	 * Moves every queued message into the displayed list, adding date dividers, then refreshes the
	 * adapter and sets the scroll position.
	 */
	private void unsyncMessageListNotifyDataSetChanged(int selection, boolean goLastItem) {
		int size = this.syncMessageList.size();
		int addTimeSize = 0;
		int addAudioSize = 0;
		for (int i = 0; i < size; i++) {
			// Each pass takes the head of the queue, so after the loop every entry queued before
			// the call has been consumed, including skipped ones.
			MsgInfo msgInfo = this.syncMessageList.remove(0);
			if (msgInfo == null) {
				continue;
			}

			// Only the first message of this type is kept as curBarInfo; later ones are dropped
			// while it is set.
			if (msgInfo.getMsgType() == 110) {
				if (this.curBarInfo != null) {
					continue;
				}
				this.curBarInfo = msgInfo;
			}
			
			if (msgInfo.getMsgType() == 2) {
				addAudioSize++;
			}
			
			// Index -3: insert in time order; -2: remove from the list
			if (msgInfo.getIndex() == -3) {
				
				// A message already shown under either its check id or its message id is skipped,
				// so re-delivered messages are not duplicated.
				if (this.displayMsgMap.containsKey(msgInfo.getCheckMsgId()) || this.displayMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.messageList.size() == 0) {
					this.messageList.add(msgInfo);
					this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
				} else {
					
					// Walks from the newest entry back and inserts after the first entry with an
					// equal or earlier time; if none is found at index 0 it is appended.
					for (int j = this.messageList.size() - 1; j >= 0; j--) {
						MsgInfo addMsgInfo = this.messageList.get(j);
						if (msgInfo.getMsgTime() >= addMsgInfo.getMsgTime()) {
							this.messageList.add(j + 1, msgInfo);
							this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
							break;
						} else if (j == 0) {
							this.messageList.add(msgInfo);
							this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
						}
					}
					
				}
			} else if (msgInfo.getIndex() == -2) {
				this.messageList.remove(msgInfo);
			} else {
				
				if (this.displayMsgMap.containsKey(msgInfo.getCheckMsgId()) || this.displayMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				if (this.displayMediaMsgMap.containsKey(msgInfo.getMsgId())) {
					continue;
				}
				
				// A date divider is considered only when the list is not empty and the message is
				// new; for appends it is compared with the last entry, for indexed inserts with
				// the first.
				if (this.messageList.size() > 0 && !this.messageList.contains(msgInfo)) {
					if (msgInfo.getIndex() == -1) {
						if (this.messageList.get(this.messageList.size() - 1).getMsgType() == 0) {
							addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(this.messageList.size() - 1).getMsgTime(), false, true, this.messageList);
						} else {
							addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(this.messageList.size() - 1).getMsgTime(), false, false, this.messageList);
						}
					} else {
						addTimeSize += addTimeMessage(msgInfo.isTimeBefore(), msgInfo.getIndex(), msgInfo.getMsgTime(), this.messageList.get(0).getMsgTime(), false, false, this.messageList);
					}
				}
				// Index -1 appends; any other index is an insert position, which must be between 0
				// and the list size or add throws.
				if (msgInfo.getIndex() == -1) {
					if (!this.messageList.contains(msgInfo)) {
						this.messageList.add(msgInfo);
						this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
					}
				} else {
					if (!this.messageList.contains(msgInfo)) {
						this.messageList.add(msgInfo.getIndex(), msgInfo);
						this.displayMsgMap.put(msgInfo.getCheckMsgId(), msgInfo);
					}
					
				}
			}
		}

		// Lists shorter than 50 entries get a leading date divider unless the first entry is
		// already one.
		if (this.messageList.size() > 0 && this.messageList.size() < 50 && this.messageList.get(0).getMsgType() != 0) {
			addFirstTimeMessage(false, this.messageList.get(0).getMsgTime(), this.messageList);
		}

		// Inserted dividers shift positions, so the requested selection is moved down by their
		// count; when curBarInfo is set, its position is used instead.
		if (selection != -1) {
			selection = selection + addTimeSize;

			this.messageListAdapter.notifyDataSetChanged();
			if (this.curBarInfo != null) {
				this.lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				selection = this.messageList.indexOf(this.curBarInfo);
			}
			// The selection is clamped to the last row, counting header views.
			if (selection > this.messageList.size() - 1) {
				this.lvChatRoom.setSelection(this.messageList.size() + this.lvChatRoom.getHeaderViewsCount() - 1);
			} else {
				this.lvChatRoom.setSelection(this.lvChatRoom.getHeaderViewsCount() + selection);
			}

			if (this.isMoreProcess == 2) {
				this.isMoreProcess = 1;
			}
		} else {
			if (goLastItem) {
				this.messageListAdapter.notifyDataSetChanged();
				this.lvChatRoom.setSelection(this.messageList.size() + this.lvChatRoom.getHeaderViewsCount() - 1);
			} else {
				this.messageListAdapter.notifyDataSetChanged();
			}
		}

		// Any new audio message, or a pending global flag, triggers one refresh message and clears
		// the flag.
		if (addAudioSize > 0 || isGlobalUnReadAudioReflush) {
			mHandler.sendEmptyMessage(800015);
			isGlobalUnReadAudioReflush = false;
		}
	}

	/**
	 * Only counts a request; nothing is refreshed here.
	 */
	private void asyncMessageListNotifyDataSetChanged() {
		asyncNotify++;
	}

	private void asyncMessageListNotifyDataSetChanged(int selection, boolean goLastItem) {
		Log.i("SSAM", "asyncMessageListNotifyDataSetChanged");
		Log.i("SSAM", "isSyncMessage : " + this.isSyncMessage);
		// Only one refresh task runs at a time; a call made while one is running sets isRetry and
		// returns.
		try {
			writeLock.lock();
			if (this.isSyncMessage) {
				this.isRetry = true;
				return;
			}
			this.isSyncMessage = true;
		} finally {
			writeLock.unlock();
		}

		new AsyncMsgListNotifyTask(selection, goLastItem).executeTask();
	}

	/**
	 * Records the insert position and direction on the message itself; a message already queued
	 * keeps its first values.
	 */
	private void addSyncMessageList(boolean before, int index, MsgInfo msgInfo) {
		try {
			writeLock.lock();
			if (!this.syncMessageList.contains(msgInfo)) {
				msgInfo.setTimeBefore(before);
				msgInfo.setIndex(index);
				this.syncMessageList.add(msgInfo);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Adds a date divider when the two times format to different days; returns 1 if one was added,
	 * else 0, so callers can shift positions.
	 */
	private int addTimeMessage(boolean before, int index, long curTime, long oldTime, boolean delay, boolean mergeTime, ArrayList<MsgInfo> messageList) {
		int add = 0;
		String strCurTime = "";
		String strOldTime = "";
		// Korean and Japanese regions use a year-first day format; all others put the weekday
		// first.
		if (this.subCtr.equals("KOR") || this.subCtr.equals("JPN")) {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "yyyy/MM/dd/EEEE");
			strOldTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, oldTime, "yyyy/MM/dd/EEEE");
		} else {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "EEEE dd/MM/yyyy");
			strOldTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, oldTime, "EEEE dd/MM/yyyy");
		}

		// Insert a date divider when the two messages fall on different days
		if (!strCurTime.equals(strOldTime)) {
			String strTemp;
			SharedPreferences spf = this.getSharedPreferences("TALK", 0);
			MsgInfo msgInfo = new MsgInfo(spf.getString("USER_ID_TELINK2", ""));
			// Appending uses the new message's day; inserting before uses the older message's day.
			if (!before) {
				strTemp = strCurTime;
			} else {
				strTemp = strOldTime;
			}

			msgInfo.setMsgContent(strTemp);
			if (!before) {
				msgInfo.setMsgTime(curTime);
			} else {
				msgInfo.setMsgTime(oldTime);
			}
			if (index == -1) {
				if (!messageList.contains(msgInfo)) {
					messageList.add(msgInfo);
					add = 1;
				}
			} else {
				if (!messageList.contains(msgInfo)) {
					messageList.add(index, msgInfo);
					add = 1;
				}
			}
		}
		return add;
	}

	/**
	 * Puts a divider for curTime at the top unless the first entry already is a divider with the
	 * same time.
	 */
	private void addFirstTimeMessage(boolean delay, long curTime, List<MsgInfo> messageList) {
		MsgInfo msgFirstInfo = messageList.get(0);
		String strCurTime = "";
		if (this.subCtr.equals("KOR") || this.subCtr.equals("JPN")) {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "yyyy/MM/dd/EEEE");
		} else {
			strCurTime = TimeManager.nanoTimeLongToString(TalkChatRoomActivity.this, curTime, "EEEE dd/MM/yyyy");
		}

		SharedPreferences spf = this.getSharedPreferences("TALK", 0);
		MsgInfo msgInfo = new MsgInfo(spf.getString("USER_ID_TELINK2", ""));
		msgInfo.setMsgContent(strCurTime);
		msgInfo.setMsgTime(curTime);

		if (!messageList.contains(msgInfo)) {
			if (msgFirstInfo.getMsgType() != 0 || curTime != msgFirstInfo.getMsgTime()) {
				messageList.add(0, msgInfo);
			}
		}
	}

	private void goLastItem() {
		this.lvChatRoom.post(new Runnable() {
			@Override
			public void run() {
				lvChatRoom.setSelection(messageList.size() - 1);
				isPositionLast = true;
				lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				messageListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Skips the layout change when the height has not changed.
	 */
	private void emoticonResize(final int height) {
		if (this.emoticonHeight != height) {
			this.emoticonHeight = height;
			this.emoticonView.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					emoticonView.setLayoutParams(param);
					emoticonView.changeSize(height);
				}
			});

		}
	}

	private void stopAutoPlayAnimation() {
		if (this.ivAudioMouseAutoPlay == null) return;

		this.ivAudioMouseAutoPlay.post(new Runnable() {
			@Override
			public void run() {
				ivAudioMouseAutoPlay.setAnimation(null);
				ivAudioMouseAutoPlay.setVisibility(View.GONE);
			}
		});
	}

	private void inputEmoticonImg(int resid, String emoticonId) {
		int prev_length = this.etTxtMsg.getText().toString().length();
		int startPos = this.etTxtMsg.getSelectionStart();

		// With the cursor at the end the id is appended, otherwise inserted at the cursor.
		if (prev_length == startPos) {
			this.etTxtMsg.append(emoticonId);
		} else {
			this.etTxtMsg.getText().insert(startPos, emoticonId);
		}

		int endPos = this.etTxtMsg.getSelectionEnd();
		
		Spannable span = this.etTxtMsg.getText();

		// -1 means the size is not loaded yet; it is read once and cached.
		if (this.emoticonTextSize == -1) this.emoticonTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
		Bitmap bm = emoticonResource.getEmoticonBitmap(emoticonId, this.emoticonTextSize, this.emoticonTextSize);
		
		// Covers the inserted id text with the bitmap so the id shows as an image.
		span.setSpan(new ImageSpan(bm), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void visableVoiceRecordButton() {
		this.rlRecordeVoice.setVisibility(View.VISIBLE);
		// The tag mirrors the target visibility: 0 visible, 8 gone.
		this.rlRecordeVoice.setTag(0);

		int h = getResources().getDimensionPixelSize(R.dimen.chat_room_voice_record_size);

		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, h, Animation.ABSOLUTE, -20);
		translate.setStartOffset(0);
		translate.setDuration(300);
		translate.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.sat_item_overshoot_interpolator));
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translate);
		this.rlRecordeVoice.startAnimation(animationSet);
	}

	private void goneVoiceRecordButton() {
		this.rlRecordeVoice.setTag(8);
		int h = getResources().getDimensionPixelSize(R.dimen.chat_room_voice_record_size);

		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20, Animation.ABSOLUTE, h);
		translate.setStartOffset(0);
		translate.setDuration(400);
		translate.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.sat_item_overshoot_interpolator));
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translate);
		animationSet.start();
		animationSet.startNow();
		this.rlRecordeVoice.startAnimation(animationSet);
		// The view is hidden only when the animation ends, so it stays visible while sliding out.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				rlRecordeVoice.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Plays the first unread audio if it is loaded and scrolls to it; otherwise shows a progress
	 * dialog and asks the handler to load it.
	 */
	private void topPlay() {
		if (audioList != null && audioList.size() > 0) {
			this.lvChatRoom.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			MsgInfo unaudioInfo = this.audioList.get(0);
			if (this.messageMap.containsKey(unaudioInfo.getMsgId())) {
				MsgInfo messageInfo = this.messageMap.get(unaudioInfo.getMsgId());
				this.messageListAdapter.clearPlayMesages();
				playAudioMessage(messageInfo);
				final int fBefore = this.messageList.indexOf(messageInfo);
				if (fBefore >= 0) {
					this.lvChatRoom.post(new Runnable() {
						@Override
						public void run() {
							lvChatRoom.setSelection(fBefore);
						}
					});
				}
			} else {
				dpTopMove = new DialogProgress(this);
				dpTopMove.show();
				hideKeyboard();
				mHandler.sendEmptyMessage(800017);
			}

		}
	}

	private void autoPlay() {
		topPlay();

		this.ivAudioMouseAutoPlay.post(new Runnable() {
			@Override
			public void run() {
				Animation ani = AnimationUtils.loadAnimation(TalkChatRoomActivity.this, R.anim.anim_turning);
				ani.setFillAfter(true);
				ivAudioMouseAutoPlay.setVisibility(View.VISIBLE);
				ivAudioMouseAutoPlay.setAnimation(ani);
				ivAudioMouseAutoPlay.startAnimation(ani);
			}
		});
	}
}
