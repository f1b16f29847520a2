/*
 * Feeds a GridView with group members, each drawn as a square cell with the member's saved name
 * and picture. getView inflates a cell only when nothing is recycled, keeps its two child views in
 * a GroupMemberViewHolder tag, and setView fills them from the GUserRelationInfo at that position.
 * The shared ImageLoader fetches pictures and is paused while the grid flings; every use of it is
 * null-checked, so the adapter also works without a loader and then shows only the default
 * picture.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberGridAdapter extends BaseAdapter {
	private LayoutInflater							inflater		= null;
	private int										layoutId 		= 0;
	private List<GUserRelationInfo>					gMemberItems 	= null;
	private int										width			= 0;
	private ImageLoader imageLoader = null;

	private Context mContext;
	private GridView gv = null;


	/**
	 * Attaches the adapter's scroll listener to gv, replacing any earlier one, so gv must be
	 * non-null; items must be non-null for getCount.
	 */
	public GroupMemberGridAdapter(Context context, int layoutId, ArrayList<GUserRelationInfo> items, int width, GridView gv, ImageLoader imageLoader)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.gMemberItems = items;
		this.width = width;
		this.imageLoader = imageLoader;
		this.gv = gv;
		this.gv.setOnScrollListener(scrollListener);
		mContext = context;
	}

	public List<GUserRelationInfo> getAdapterData(){
		return gMemberItems;
	}

	/**
	 * Replaces the list by reference, without copying it, and triggers a redraw.
	 */
	public void setAdapterData(ArrayList<GUserRelationInfo> productList) {
		this.gMemberItems = productList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.gMemberItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gMemberItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GUserRelationInfo fInfo = this.gMemberItems.get(position);

		GroupMemberViewHolder fHolder;
		if (convertView == null) {
			fHolder = new GroupMemberViewHolder();

			convertView = this.inflater.inflate(this.layoutId, parent, false);
			// Each new cell is forced to width by width pixels regardless of the layout file, so
			// with width 150 every cell is 150 by 150.
			GridView.LayoutParams gvContentParam	= new GridView.LayoutParams(width, width);
			convertView.setLayoutParams(gvContentParam);

			fHolder.ivItemPic	= (ILImageView)convertView.findViewById(R.id.iv_fg_grid_item_pic);
			fHolder.tvItemName	= (TextView)convertView.findViewById(R.id.tv_fg_grid_item_name);

			// Storing the holder on the view lets a recycled cell skip the findViewById lookups.
			convertView.setTag(fHolder);

		} else {
			fHolder = (GroupMemberViewHolder)convertView.getTag();
		}

		setView(fInfo, fHolder);

		return convertView;
	}

	private void setView(GUserRelationInfo info, GroupMemberViewHolder holder) {

		holder.tvItemName.setText(info.getSaveName());
		// Setting the default first means a recycled cell starts from it rather than from the
		// previous member's picture.
		holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		
		// Deleted members keep the default picture
		if(imageLoader != null && info.getIsDelete() != 1){
			// The member's auth id keys both the download URL and the loader entry.
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", info.getAuthId(), "1");
			Bitmap bitmap = this.imageLoader.addLoadData(downloadUrl, 0, info.getAuthId(), holder.ivItemPic, null, null, null);

			// A null result from the loader leaves the default picture shown.
			if(bitmap == null){
				holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}
	}

	public class GroupMemberViewHolder {
		public ILImageView							ivItemPic;
		public TextView								tvItemName;
	}
	
	// Pause image loading while the grid is flinging
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling pauses; idle and touch scrolling resume, and without a loader both
			// branches do nothing.
			if(scrollState == SCROLL_STATE_FLING){
				if(imageLoader != null){
					imageLoader.pause();
				}
			}else {
				if(imageLoader != null){
					imageLoader.resume();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			;
		}
	};
}
