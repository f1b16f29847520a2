/*
 * Adapter for a chat-room list shown in delete mode. Each ChatRoomInfo becomes a row with the room
 * name, last-message time, an avatar and a delete button whose tag carries the room. The
 * constructor attaches a scroll listener to the given ListView that pauses the shared ImageLoader
 * while the list flings and resumes it otherwise. Callers supply the click handler with setOnClick
 * and can swap the data with setAdapterData, which redraws the list.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatDeleteListAdapter extends BaseAdapter{

	private Context mContext							= null;
	private LayoutInflater inflater 					= null;
	/**
	 * Row layout resource given by the caller; it must contain every id looked up in getView,
	 * since each result is cast and three are used straight after inflation.
	 */
	private int layoutId								= 0;
	private List<ChatRoomInfo> cListItems				= null;
	private ImageLoader imageLoader						= null;
	/**
	 * Kept only so the scroll listener can be attached in the constructor.
	 */
	private ListView cListView							= null;
	private View.OnClickListener onClickListener		= null;
	
	public ChatDeleteListAdapter(Context context, int layoutId,
			ArrayList<ChatRoomInfo> list, ListView view, ImageLoader imageLoader) {
		mContext = context;
		cListView = view;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		cListItems = list;
		this.imageLoader = imageLoader;
		
		// Replaces any scroll listener already set on the ListView.
		cListView.setOnScrollListener(scrollListener);
	}
	
	/**
	 * Swaps in a new list and calls notifyDataSetChanged so the ListView re-reads the count and
	 * rebinds its rows.
	 */
	public void setAdapterData(ArrayList<ChatRoomInfo> list){
		cListItems = list;
		
		notifyDataSetChanged();
	}
	
	/**
	 * A listener set here reaches a row only when that row is next bound in setLayoutList.
	 */
	public void setOnClick(View.OnClickListener listener){
		onClickListener = listener;
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state other than fling, whether idle or touch scrolling, resumes loading so the
            // visible rows get their images.
            switch(scrollState){
                case SCROLL_STATE_FLING:
                    // pause image loading while flinging
                	imageLoader.pause();
                    break;

                default:
                	imageLoader.resume();
                    break;
            }
        }

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoomInfo cInfo = cListItems.get(position);
		
		ChatListViewHolder cHolder;
		if(convertView==null){
			cHolder = new ChatListViewHolder();
			
			convertView = inflater.inflate(layoutId, parent, false);
			cHolder.ivChatListPic = (ILImageView)convertView.findViewById(R.id.iv_chatlist_item_pic);
			cHolder.tvChatListName = (TextView)convertView.findViewById(R.id.tv_chatlist_item_name);
			cHolder.tvChatListLastTime = (TextView)convertView.findViewById(R.id.tv_chatlist_item_last_time);
			cHolder.ivChatListAlarmImg = (ImageView)convertView.findViewById(R.id.iv_chatlist_alarm_icon);
			cHolder.rlChatListNewMsgCount = (RelativeLayout)convertView.findViewById(R.id.rl_chatlist_newitem_count);
			cHolder.tvChatListNewMsgCount = (TextView)convertView.findViewById(R.id.tv_chatlist_newitem_count);
			cHolder.tbChatListAlarm = (ToggleButton)convertView.findViewById(R.id.tb_chatlist_alarm_switch);
			cHolder.btnChatListDelRoom = (Button)convertView.findViewById(R.id.btn_chatlist_delete);
			
			// These three views are hidden once at inflation; binding never shows them, so
			// recycled rows keep them hidden.
			cHolder.ivChatListAlarmImg.setVisibility(View.GONE);
			cHolder.rlChatListNewMsgCount.setVisibility(View.GONE);
			cHolder.tbChatListAlarm.setVisibility(View.GONE);
			
			convertView.setTag(cHolder);
		}else{
			cHolder = (ChatListViewHolder) convertView.getTag();
		}
		
		setLayoutList(cInfo, position, cHolder);
		
		return convertView;
	}
	
	private void setLayoutList(ChatRoomInfo info, int position, ChatListViewHolder holder){
		// Both branches set both colours, so a recycled row never keeps the previous room's
		// colours; getIsDelete() equal to 2 selects black and text_0005, and any other value uses
		// view_0020 for both.
		if(info.getIsDelete()==2){
			holder.tvChatListName.setTextColor(mContext.getResources().getColor(R.color.common_black));
			holder.tvChatListLastTime.setTextColor(mContext.getResources().getColor(R.color.text_0005));
		}else{
			holder.tvChatListName.setTextColor(mContext.getResources().getColor(R.color.view_0020));
			holder.tvChatListLastTime.setTextColor(mContext.getResources().getColor(R.color.view_0020));
		}
		holder.tvChatListName.setText(info.getRoomName());
		// A zero date is shown as empty text; any other value is formatted with the pattern,
		// giving year/month/day, an AM/PM marker and a 12-hour time.
		if(info.getLastMsgDate()!=0){
			holder.tvChatListLastTime.setText(TimeManager.nanoTimeLongToString(mContext, info.getLastMsgDate(), "yyyy/MM/dd a hh:mm"));
		}else{
			holder.tvChatListLastTime.setText("");
		}
		
		String downloadUrl;
		// Rooms whose getIsGroup() is 1 request the image with type "2", others with "0"; both use
		// the friend id as the URL part and the loader key.
		if(info.getIsGroup()==1){
			downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", info.getFriendId(), "1");
		}else{
			downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", info.getFriendId(), "1");
		}
		Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, info.getFriendId(), holder.ivChatListPic, null, null, null);
		// A null bitmap from addLoadData leaves the default photo in the view instead.
		if(bitmap==null){
			holder.ivChatListPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
		
		// Tagging the button with the room lets one shared listener find the tapped room through
		// getTag.
		holder.btnChatListDelRoom.setTag(info);
		if(onClickListener!=null){
			holder.btnChatListDelRoom.setOnClickListener(onClickListener);
		}
	}
	
	public class ChatListViewHolder{
		public ILImageView ivChatListPic;
		public TextView tvChatListName;
		public TextView tvChatListLastTime;
		public ImageView ivChatListAlarmImg;
		public RelativeLayout rlChatListNewMsgCount;
		public TextView tvChatListNewMsgCount;
		public ToggleButton tbChatListAlarm;
		public Button btnChatListDelRoom;
	}
}
