/*
 * Binds a list of MessageUserInfo rows into a ListView, showing each user's name, photo, a date
 * and optionally a state icon. The caller sets a display mode and list through setPageMode, which
 * triggers a redraw. getView reuses row views through ViewHolder and hands all binding to
 * initView. The adapter also installs its own scroll listener on the given ListView so the shared
 * ImageLoader pauses during flings and resumes otherwise. Photo taps go to the caller's
 * OnClickListener, which receives the row's relation info through the thumbnail's tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MessageUserInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.List;

public class MessageStateGroupAdapter extends BaseAdapter {
	private Context				mContext			= null;
	private LayoutInflater		inflater			= null;
	private List<MessageUserInfo>			items				= null;
	private OnClickListener 	onClickListener		= null;
	private ImageLoader		imageLoader			= null;
	
	private ListView lv							= null;
	
	/**
	 * Selects which date initView shows: 0 shows the state icon with a date chosen by msgState, 1
	 * always shows sendTime, 2 shows receiveTime only for msgState 3, and any other value shows
	 * readTime only for msgState 1. Starts at 1 until setPageMode changes it.
	 */
	private int 					listMode			= 1;
	
	public MessageStateGroupAdapter(Context mContext, List<MessageUserInfo> items, OnClickListener onClickListener, ListView lv, ImageLoader loader) {
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext =  mContext;
		this.items = items;
		this.lv = lv;
		imageLoader = loader;
		// Replaces any scroll listener already set on the ListView, so only this adapter's
		// pause/resume logic reacts to its scrolling.
		this.lv.setOnScrollListener(scrollListener);
		this.onClickListener = onClickListener;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps the mode and the backing list together, then notifies the view so every visible row is
	 * rebound under the new mode.
	 */
	public void setPageMode(int listMode, List<MessageUserInfo> items) {
		this.listMode = listMode;
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MessageUserInfo item = items.get(position);
		ViewHolder holder = null;
		
		// A new row is inflated and its child views are looked up once; recycled rows take the
		// same holder back from the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.dialog_message_state_group_item, parent, false);
			
			holder.ivThumb = (ILImageView) v.findViewById(R.id.iv_thumb);
			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.ivState = (ImageView)v.findViewById(R.id.iv_state);
			holder.tvDate = (TextView) v.findViewById(R.id.tv_date);
			
			v.setTag(holder);	
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		initView(item, holder);
		
		return v;		
	}
	
	private void initView(MessageUserInfo item, ViewHolder holder) {
		if(item.fRelationInfo != null) {
			holder.tvName.setText(item.fRelationInfo.getSaveName());
		} else {
			holder.tvName.setText("");
		}
		
		// Example: in mode 0 an item with msgState 1 gets the read icon and its readTime, while
		// msgState 2, 4 and 5 all share the send icon and sendTime.
		if(listMode == 0) {
			holder.ivState.setVisibility(View.VISIBLE);
			
			if(item.msgState == 3) {
				holder.ivState.setImageResource(R.drawable.chats_ico_receive_1);
				holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.receiveTime, "yyyy/MM/dd\na hh:mm"));
			} else if(item.msgState == 1) {
				holder.ivState.setImageResource(R.drawable.chats_ico_read_2);
				holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.readTime, "yyyy/MM/dd\na hh:mm"));
			} else if(item.msgState == 2 || item.msgState == 4 || item.msgState == 5) {
				holder.ivState.setImageResource(R.drawable.chats_ico_send_1);
				holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.sendTime, "yyyy/MM/dd\na hh:mm"));
			}
		} else if(listMode == 1) {
			holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.sendTime, "yyyy/MM/dd\na hh:mm"));
			holder.ivState.setVisibility(View.GONE);
		} else if(listMode == 2) {
			holder.ivState.setVisibility(View.GONE);
			if(item.msgState == 3) {
				holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.receiveTime, "yyyy/MM/dd\na hh:mm"));
			} 
		} else {
			holder.ivState.setVisibility(View.GONE);
			if(item.msgState == 1) {
				holder.tvDate.setText(TimeManager.nanoTimeLongToString(mContext, item.readTime, "yyyy/MM/dd\na hh:mm"));
			}
		}
		
		// The photo is requested by authId, and the same id is passed to the loader alongside the
		// URL.
		String url = ImageUtil.getDownLoadURL(mContext, "0", item.authId, "1");
		Bitmap bmp = imageLoader.addLoadData(url, 0, item.authId, holder.ivThumb, null, null, null);
		
		// A recycled thumbnail may still hold the previous row's photo, so the default picture is
		// set whenever the loader returns no bitmap.
		if(bmp == null) {
			holder.ivThumb.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
		if(item.fRelationInfo != null) {
			// The click listener reads this tag. When fRelationInfo is null, the tag is cleared so
			// a recycled view does not keep the tag from an earlier row.
			holder.ivThumb.setTag(item.fRelationInfo);
		} else {
			holder.ivThumb.setTag(null);
		}
		holder.ivThumb.setOnClickListener(onClickListener);
	}
	
	
	// Image loading is paused only while the list is flinging
	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				imageLoader.pause();
			} else {
				imageLoader.resume();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	public class ViewHolder {
		private ILImageView ivThumb;
		private TextView tvName;
		private ImageView ivState;
		private TextView tvDate;
	}
	
}
