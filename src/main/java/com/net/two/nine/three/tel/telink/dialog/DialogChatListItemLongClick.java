/*
 * Builds the long-press options dialog for one chat-list row: a header with the room picture, name
 * and last-message time, plus four action rows for rename, favorite, alert and leave. All four
 * rows share the caller's click listener and carry the ChatRoomInfo as their tag, so that listener
 * can tell which room was acted on. The dialog itself performs none of these actions. initLayout
 * fills in the text and listeners, and then initUtil chooses or loads the picture through the
 * shared ImageLoader and RelationMap.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.MakeGroupThumbUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class DialogChatListItemLongClick extends BaseFillDialog {
	private ImageLoader imageLoader = null;

	private ChatRoomInfo chatInfo = null;
	private ILImageView ivCPic = null;
	private TextView tvCName = null;
	private TextView tvCTime = null;
	private LinearLayout llChangeName = null;
	private LinearLayout llAddFavorite = null;
	private LinearLayout llSetAlert = null;
	private LinearLayout llLeave = null;
	private TextView tvFavorite = null;
	private TextView tvAlert = null;
	private boolean isF = false;
	private String roomName = "";

	private RelationMap relationMap = null;

	/**
	 * The fields are assigned before initLayout and initUtil run, because both methods read them.
	 * rName is the fallback name used when the room has none of its own.
	 */
	public DialogChatListItemLongClick(Context context, ChatRoomInfo data, ImageLoader loader, View.OnClickListener listener,
			boolean isFav, String rName, RelationMap rMap) {
		super(context, R.layout.dialog_chatlist_item_longclick);
		chatInfo = data;
		imageLoader = loader;
		isF = isFav;
		roomName = rName;
		relationMap = rMap;
		initLayout(listener);
		initUtil();
	}

	private void initLayout(View.OnClickListener listener) {
		ivCPic = (ILImageView) findViewById(R.id.iv_chatlist_item_longclick_pic);
		tvCName = (TextView) findViewById(R.id.tv_chatlist_item_longclick_name);
		tvCTime = (TextView) findViewById(R.id.tv_chatlist_item_longclick_recently_time);
		llChangeName = (LinearLayout) findViewById(R.id.ll_chatlist_item_longclick_change_name);
		llAddFavorite = (LinearLayout) findViewById(R.id.ll_chatlist_item_longclick_add_favorite);
		llSetAlert = (LinearLayout) findViewById(R.id.ll_chatlist_item_longclick_change_alert);
		llLeave = (LinearLayout) findViewById(R.id.ll_chatlist_item_longclick_leave);
		tvFavorite = (TextView) findViewById(R.id.tv_chatlist_item_longclick_add_favorite);
		tvAlert = (TextView) findViewById(R.id.tv_chatlist_item_longclick_change_alert);

		// Tagging every row with the room lets a single listener serve all rows and all rooms.
		llChangeName.setTag(chatInfo);
		llAddFavorite.setTag(chatInfo);
		llSetAlert.setTag(chatInfo);
		llLeave.setTag(chatInfo);

		// An empty stored room name falls back to the name the caller passed in.
		if (TextUtils.isEmpty(chatInfo.getRoomName()))
			tvCName.setText(roomName);
		else
			tvCName.setText(chatInfo.getRoomName());

		// A last-message date of 0 leaves the time blank instead of formatting it.
		if (chatInfo.getLastMsgDate() != 0) {
			tvCTime.setText(TimeManager.nanoTimeLongToString(mContext, chatInfo.getLastMsgDate(), "yyyy/MM/dd a hh:mm"));
		} else {
			tvCTime.setText("");
		}

		// Each label names the action a tap would take, so a room that is already a favorite gets
		// the turn-off text.
		if (isF)
			tvFavorite.setText(mContext.getString(R.string.otog_favorite_off));
		else
			tvFavorite.setText(mContext.getString(R.string.otog_favorite_on));

		// Likewise, a room whose alarm-off flag is 1 gets the turn-on text, and any other value
		// gets the turn-off text.
		if (chatInfo.getIsAlarmOff() == 1)
			tvAlert.setText(mContext.getString(R.string.otog_chat_alert_on));
		else
			tvAlert.setText(mContext.getString(R.string.otog_chat_alert_off));

		llChangeName.setOnClickListener(listener);
		llAddFavorite.setOnClickListener(listener);
		llSetAlert.setOnClickListener(listener);
		llLeave.setOnClickListener(listener);
	}

	private void initUtil() {
		// A deleted room whose name is empty or equals the unknown label gets a fixed placeholder
		// image, a group one or a single one, and nothing is loaded.
		if (chatInfo.getIsDelete() == 1 && (TextUtils.isEmpty(chatInfo.getRoomName()) || chatInfo.getRoomName().equals(mContext.getString(R.string.cm_unknown)))) {
			if (chatInfo.getIsGroup() == 1) {
				ivCPic.setImageResource(R.drawable.group_ico_add_photo);
			} else {
				ivCPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		} else {
			Bitmap bitmap = null;
			if (chatInfo.getIsGroup() == 1) {
				// If the relation map has no entry for this group, nothing is loaded and the
				// default photo below is used.
				GRelationInfo gRelationInfo = relationMap.getGRelationInfo(chatInfo.getFriendId());
				if (gRelationInfo != null) {
					// A non-empty checksum other than "0" leads to fetching the stored group image
					// by URL. Otherwise MakeGroupThumbUtil builds a thumbnail from the sorted
					// member list.
					if (!TextUtils.isEmpty(gRelationInfo.getImgCheckSum()) && !gRelationInfo.getImgCheckSum().equals("0")) {
						String fileUrl = ImageUtil.getDownLoadURL(mContext, "2", chatInfo.getFriendId(), "1");
						bitmap = imageLoader.addLoadData(fileUrl, 0, chatInfo.getFriendId(), ivCPic, null, null, null);
					} else {
						new MakeGroupThumbUtil(mContext, ivCPic, gRelationInfo.getSortGroupUsers(mContext), imageLoader, false, relationMap);
					}
				}
			} else {
				String fileUrl = ImageUtil.getDownLoadURL(mContext, "0", chatInfo.getFriendId(), "1");
				bitmap = imageLoader.addLoadData(fileUrl, 0, chatInfo.getFriendId(), ivCPic, null, null, null);
			}
			// bitmap is non-null only when addLoadData returns one. On the thumbnail path, the
			// missing-relation path, or a null return, the default profile photo is set.
			if (bitmap == null)
				ivCPic.setImageResource(R.drawable.cm_etc_profile_photo_60);
		}
	}
}
