/*
 * Feeds a GridView with group entries, each drawn as a square cell holding the group's saved name
 * and picture. getView inflates a cell only when no recycled view is offered, keeps its child
 * views in a GroupGridViewHolder tag, and then setView fills the cell from the GRelationInfo at
 * that position. Pictures come through the shared ImageLoader, which the constructor also ties to
 * the grid's scroll state so that loading pauses during a fling and resumes otherwise.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupGridAdapter extends BaseAdapter {
	private LayoutInflater									inflater		= null;
	private int												layoutId 		= 0;
	private List<GRelationInfo>								gGridItems 		= null;
	private int												width			= 0;
	private GridView										gv				= null;
	private ImageLoader										imageLoader		= null;

	private Context mContext;
	/**
	 * Registers the adapter's own scroll listener on gv, replacing any listener set before, so gv
	 * must be non-null; items must also be non-null because getCount calls size on it.
	 */
	public GroupGridAdapter(Context context, GridView gv, int layoutId, ArrayList<GRelationInfo> items, int width, ImageLoader imageLoader)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.layoutId = layoutId;
		this.gGridItems = items;
		this.width = width;
		this.imageLoader = imageLoader;
		this.gv = gv;
		this.gv.setOnScrollListener(scrollListener);
		mContext = context;
	}


	public List<GRelationInfo> getAdapterData(){
		return gGridItems;
	}

	/**
	 * Swaps in the new list by reference, without copying it, and asks the grid to redraw.
	 */
	public void setAdapterData(ArrayList<GRelationInfo> productList) {
		this.gGridItems = productList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.gGridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gGridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GRelationInfo section = this.gGridItems.get(position);

		GroupGridViewHolder gHolder;
		if (convertView == null) {
			gHolder = new GroupGridViewHolder();

			convertView = this.inflater.inflate(this.layoutId, parent, false);
			// Forces each new cell to width by width pixels, so with width 200 every cell is a 200
			// by 200 square whatever the layout file sets.
			GridView.LayoutParams gvContentParam	= new GridView.LayoutParams(width, width);
			convertView.setLayoutParams(gvContentParam);


			gHolder.ivItemPic	= (ILImageView)convertView.findViewById(R.id.iv_groupgrid_pic);
			gHolder.tvItemName	= (TextView)convertView.findViewById(R.id.tv_groupgrid_name);

			// The holder is stored on the view so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(gHolder);

		} else {
			gHolder = (GroupGridViewHolder)convertView.getTag();
		}

		setView(section, gHolder);

		return convertView;
	}

	private void setView(GRelationInfo info, GroupGridViewHolder holder) {

		holder.tvItemName.setText(info.getSaveName());
		// An empty checksum and the value "0" are handled alike: no download, any load still
		// queued for this view is cancelled, and the placeholder is shown.
		if(TextUtils.isEmpty(info.getImgCheckSum()) == false && "0".equals(info.getImgCheckSum()) == false){
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", info.getGroupId(), "1");
			Bitmap bitmap = this.imageLoader.addLoadData(downloadUrl, 0, info.getGroupId(), holder.ivItemPic, null, null, null);

			// A null result from addLoadData leaves the placeholder in the view.
			if(bitmap == null){
				holder.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
			}
		}else {
			// The view may be recycled from another cell, so whatever the loader still holds for
			// it is cancelled before the placeholder goes in.
			this.imageLoader.cancelBeforeLoad(holder.ivItemPic);
			holder.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
		}

	}

	public class GroupGridViewHolder {
		public ILImageView							ivItemPic;
		public TextView								tvItemName;
	}
	
	// Pause image loading while the grid is flinging
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only SCROLL_STATE_FLING pauses; idle and touch scrolling both resume.
			if(scrollState == SCROLL_STATE_FLING){
				GroupGridAdapter.this.imageLoader.pause();
			}else {
				GroupGridAdapter.this.imageLoader.resume();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			;
		}
	};
	
}
