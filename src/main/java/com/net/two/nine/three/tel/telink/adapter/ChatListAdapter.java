/*
 * Binds each ChatRoomInfo of a caller-owned list to one row, reusing inflated rows through
 * ChatListViewHolder so each row looks up its views only once. The delete checks live on the
 * ChatRoomInfo objects, not in the rows, so they survive row recycling and getDelList reads them
 * straight from the list. The scroll listener and setLayoutList share one ImageLoader, which may
 * be swapped or null.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chat room list. The room photo (and the group photo area) carry the room as
 * their tag and go to the click listener. In delete mode each row shows a check box for the
 * room's delete-check flag; getDelList returns the checked rooms. The last message shows as the
 * chat room's new-message toast shows one: a kind's name, or the text with its emoticons.
 */
public class ChatListAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	/**
	 * Kept by reference, not copied; rows show changes to it once the adapter is told to refresh.
	 */
	private List<ChatRoomInfo> cListItems = null;
	private ImageLoader imageLoader = null;
	private ListView cListView = null;
	private View.OnClickListener onClickListener = null;
	/**
	 * Controls only whether rows show the check box; the checks themselves live on the rooms.
	 */
	private boolean isDelMode = false;
	private EmoticonResource emoticonResource = null;

	public ChatListAdapter(Context context, int layoutId, ArrayList<ChatRoomInfo> list, ListView view,
			ImageLoader imageLoader, View.OnClickListener listener, EmoticonResource eRes) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		cListItems = list;
		cListView = view;
		this.imageLoader = imageLoader;
		onClickListener = listener;
		emoticonResource = eRes;

		// Image loading pauses while the list is flung.
		cListView.setOnScrollListener(scrollListener);
	}

	public List<ChatRoomInfo> getAdapterData() {
		return cListItems;
	}

	/** Rooms checked for deletion, in list order. */
	public List<ChatRoomInfo> getDelList() {
		// A new list on each call, empty when nothing is checked.
		List<ChatRoomInfo> delList = new ArrayList<ChatRoomInfo>();
		for (ChatRoomInfo info : cListItems) {
			if (info.getIsDelCheck())
				delList.add(info);
		}
		return delList;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		// null is allowed: rows then keep the default photo and a fling pauses nothing.
		this.imageLoader = imageLoader;
	}

	public boolean getIsDelMode() {
		return isDelMode;
	}

	/** Entering or leaving delete mode clears every check. */
	public void setIsDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
		for (ChatRoomInfo info : cListItems)
			info.setIsDelCheck(false);
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (imageLoader == null)
				return;
			// Only a fling pauses loading; idle and touch scrolling both resume it.
			if (scrollState == SCROLL_STATE_FLING)
				imageLoader.pause();
			else
				imageLoader.resume();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public int getCount() {
		return cListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so a room's id changes when rooms are inserted above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoomInfo cInfo = cListItems.get(position);

		ChatListViewHolder cHolder;
		// A row is inflated only when there is none to recycle; a recycled row brings its holder
		// through its tag.
		if (convertView == null) {
			cHolder = new ChatListViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);
			cHolder.ivChatListPic = (ILImageView) convertView.findViewById(R.id.iv_chatlist_item_pic);
			cHolder.llGroupPic = convertView.findViewById(R.id.ll_chatlist_item_group_pic);
			cHolder.tvChatListName = (TextView) convertView.findViewById(R.id.tv_chatlist_item_name);
			cHolder.tvChatListLastTime = (TextView) convertView.findViewById(R.id.tv_chatlist_item_last_time);
			cHolder.tvChatListLastMsg = (TextView) convertView.findViewById(R.id.tv_chatlist_item_last_msg);
			cHolder.ivChatListAlarmImg = (ImageView) convertView.findViewById(R.id.iv_chatlist_alarm_icon);
			cHolder.rlChatListNewMsgCount = (RelativeLayout) convertView.findViewById(R.id.rl_chatlist_newitem_count);
			cHolder.tvChatListNewMsgCount = (TextView) convertView.findViewById(R.id.tv_chatlist_newitem_count);
			cHolder.ivDelCheck = (ImageView) convertView.findViewById(R.id.iv_chats_select_check);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChatListViewHolder) convertView.getTag();
		}

		// Every field of the row is set on each bind, so nothing from the row's previous room
		// carries over.
		setLayoutList(cInfo, cHolder);
		return convertView;
	}

	private void setLayoutList(ChatRoomInfo info, ChatListViewHolder holder) {
		holder.tvChatListName.setText(info.getRoomName());
		holder.tvChatListLastMsg.setText(lastMsgText(info));
		// A last message date of 0 means no message yet.
		if (info.getLastMsgDate() != 0) {
			// Printed with a year/month/day, am-pm marker and 12-hour clock pattern.
			holder.tvChatListLastTime.setText(TimeManager.nanoTimeLongToString(mContext, info.getLastMsgDate(), "yyyy/MM/dd a hh:mm"));
		} else {
			holder.tvChatListLastTime.setText("");
		}

		// An alarm-off value of 1 means the room's alerts are off.
		holder.ivChatListAlarmImg.setVisibility(info.getIsAlarmOff() == 1 ? View.VISIBLE : View.GONE);

		// A count of 0 or less hides the badge; its text keeps the old value but is not shown.
		if (info.getReceiveMsgCount() > 0) {
			holder.rlChatListNewMsgCount.setVisibility(View.VISIBLE);
			holder.tvChatListNewMsgCount.setText(String.valueOf(info.getReceiveMsgCount()));
		} else {
			holder.rlChatListNewMsgCount.setVisibility(View.GONE);
		}

		if (isDelMode) {
			holder.ivDelCheck.setVisibility(View.VISIBLE);
			// The image follows the room's own flag, so a recycled row shows the right state.
			holder.ivDelCheck.setImageResource(info.getIsDelCheck() ? R.drawable.cm_ico_new_check_box_p : R.drawable.cm_ico_new_check_box_n);
		} else {
			holder.ivDelCheck.setVisibility(View.GONE);
		}

		// Group rooms use image type "2" and one-to-one rooms "0", both keyed by the friend id.
		holder.ivChatListPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		if (imageLoader != null) {
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, info.getIsGroup() == 1 ? "2" : "0", info.getFriendId(), "1");
			// A bitmap returned at once replaces the default photo; otherwise the default set
			// above stays in the view for now.
			Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, info.getFriendId(), holder.ivChatListPic, null, null, null);
			if (bitmap != null)
				holder.ivChatListPic.setImageBitmap(bitmap);
		}

		// The click handler reads the room from these tags, so they are reset on every bind.
		holder.ivChatListPic.setTag(info);
		holder.ivChatListPic.setOnClickListener(onClickListener);
		// Visible only for rooms whose isGroup is 1; it gets the same room tag and listener as the
		// photo.
		holder.llGroupPic.setVisibility(info.getIsGroup() == 1 ? View.VISIBLE : View.GONE);
		holder.llGroupPic.setTag(info);
		holder.llGroupPic.setOnClickListener(onClickListener);
	}

	/** The room's last message (kept in plain text by ExecuteChatRoomInfo), named by its type as TalkChatRoomActivity.setToastContents names it. */
	private CharSequence lastMsgText(ChatRoomInfo info) {
		// 0 means the type has no fixed label, and the content itself is shown.
		int label = 0;
		switch (info.getMsgType()) {
		// A type 5 message, for example, shows the photo label whatever its content holds.
		case 2: case 6: label = R.string.page_posting_cmt_voice_msg; break;
		case 3: label = R.string.noti_video; break;
		case 15: label = R.string.noti_map; break;
		case 5: label = R.string.noti_photo; break;
		case 11: label = R.string.chatting_room_msg_invited; break;
		case 13: label = R.string.chatting_room_msg_del; break;
		case 36: label = R.string.s_group_change_image_202; break;
		case 37: label = R.string.s_group_change_name_202; break;
		case 38: label = R.string.s_group_change_img_name_202; break;
		case 12: case 42: label = R.string.chatting_room_msg_left; break;
		case 34: label = R.string.s_group_user_join_202; break;
		case 35: label = R.string.s_group_user_out_202; break;
		case 33: label = R.string.s_group_notice_regist_202; break;
		// Type 1 shows the emoticon label only when its text is empty; with text it falls through
		// to the content below.
		case 1: if (TextUtils.isEmpty(info.getLastMsgContent())) label = R.string.cm_emoticon; break;
		}
		if (label != 0)
			return mContext.getString(label);
		// Emoticon codes in the text become images; a null span falls back to the raw content.
		Spannable span = StringUtil.getImoticonSpannable(mContext, info.getLastMsgContent(), emoticonResource, true);
		return span == null ? info.getLastMsgContent() : span;
	}

	/**
	 * An inner class, so each holder belongs to one adapter instance; it keeps one row's views,
	 * found once when the row is inflated.
	 */
	public class ChatListViewHolder {
		public ILImageView ivChatListPic;
		public View llGroupPic;
		public TextView tvChatListName;
		public TextView tvChatListLastTime;
		public TextView tvChatListLastMsg;
		public ImageView ivChatListAlarmImg;
		public RelativeLayout rlChatListNewMsgCount;
		public TextView tvChatListNewMsgCount;
		public ImageView ivDelCheck;
	}
}
