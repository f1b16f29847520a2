/*
 * Shows contacts in a grid of square cells, each with a name and an avatar fetched through the
 * shared ImageLoader. getView inflates a cell once, sizes it to width by width, keeps its views in
 * a FriendsGridViewHolder on the view's tag, and hands it to setView. A scroll listener on the
 * grid pauses the loader during a fling and resumes it for every other scroll state.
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
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 联系人网格列表
 *
 */
public class FriendsGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private List<FRelationInfo> fGridItems = null;
	/**
	 * Side length in pixels for each cell, applied to both dimensions so cells are square.
	 */
	private int width = 0;
	/**
	 * May be null; setView then leaves every cell on the default photo, and the scroll listener
	 * skips pause and resume.
	 */
	private ImageLoader imageLoader = null;
	private GridView gv = null;
	private Context mContext;

	public FriendsGridAdapter(Context context, GridView gv, int layoutId, ArrayList<FRelationInfo> items, int width, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.fGridItems = items;
		this.width = width;
		this.imageLoader = imageLoader;
		this.gv = gv;
		this.gv.setOnScrollListener(scrollListener);
		this.mContext = context;
	}

	/**
	 * Returns the held list itself, so edits made to it affect the grid.
	 */
	public List<FRelationInfo> getAdapterData() {
		return fGridItems;
	}

	public void setAdapterData(ArrayList<FRelationInfo> items) {
		this.fGridItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fGridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fGridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsGridViewHolder fHolder;
		// 获取联系人
		FRelationInfo fInfo = fGridItems.get(position);
		// 加载Item
		if (convertView == null) {
			fHolder = new FriendsGridViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);

			// Cell size is set only when a view is inflated; recycled cells keep the params they
			// got here, so a width of 120 gives every cell 120 by 120.
			AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(gvContentParam);

			fHolder.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_fg_grid_item_pic);
			fHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_fg_grid_item_name);
			convertView.setTag(fHolder);
		} else {
			fHolder = (FriendsGridViewHolder) convertView.getTag();
		}
		// 设置显示的内容
		setView(fInfo, fHolder);
		return convertView;
	}

	// 设置显示的Item内容
	private void setView(FRelationInfo info, FriendsGridViewHolder holder) {

		// 设置显示名字
		holder.tvItemName.setText(info.getSaveName());
		// 设置头像
		holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		if (imageLoader != null) {
			// A checksum that is empty or "0" means no avatar request; otherwise the URL is built
			// from the auth id.
			if (!TextUtils.isEmpty(info.getImgCheckSum()) && !"0".equals(info.getImgCheckSum())) {
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", info.getAuthId(), "1");
				Bitmap b = imageLoader.addLoadData(downloadUrl, 0, info.getAuthId(), holder.ivItemPic, null, null, null);
				if (b == null) {
					holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} else {
				// For cells with no checksum, the reused image view goes to cancelBeforeLoad
				// before the default photo is set.
				imageLoader.cancelBeforeLoad(holder.ivItemPic);
				holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}
	}

	// 定义单个Item的View结构
	public class FriendsGridViewHolder {
		// 用户头像
		public ILImageView ivItemPic;
		// 联系人名称
		public TextView tvItemName;
	}

	// GridView滚动监听器
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only SCROLL_STATE_FLING pauses loading; idle and touch scrolling both resume it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// 暂停加载任务
				if (imageLoader != null) {
					imageLoader.pause();
				}
			} else {
				// 恢复加载任务
				if (imageLoader != null) {
					imageLoader.resume();
				}

			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
}
