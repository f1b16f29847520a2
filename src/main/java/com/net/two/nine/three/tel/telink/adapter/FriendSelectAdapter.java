/*
 * Binds contacts to rows for picking group members, each showing a name, a checked or unchecked
 * box and an avatar. getView inflates a row once, keeps its three child views in a
 * FriendListViewHolder on the view's tag, and setBodyView fills them. The caller's selected list
 * decides each box, and an optional shadow image set through setListShadow is shown by the scroll
 * listener whenever the list is scrolled past its first row.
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
import android.widget.ImageView;
import android.widget.ListView;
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
 * 选择组员时显示列表
 *
 */
public class FriendSelectAdapter extends BaseAdapter {

	private Context mContext;
	private ListView gListView;
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private List<FRelationInfo> fListItems = null;
	/**
	 * Shared by reference with the caller; boxes reflect it only when rows are rebound, so after
	 * changing it the caller needs notifyDataSetChanged to update rows already on screen.
	 */
	private List<FRelationInfo> selected = null;
	private ImageLoader imageLoader = null;
	/**
	 * Stays null until setListShadow is called, and the scroll listener leaves it alone while
	 * null.
	 */
	private ImageView shadowView = null;

	public FriendSelectAdapter(Context context, ListView listView, int layoutId, ArrayList<FRelationInfo> items, List<FRelationInfo> selected, ImageLoader imageLoader) {
		mContext = context;
		this.gListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.fListItems = items;
		this.selected = selected;
		this.imageLoader = imageLoader;
		this.gListView.setOnScrollListener(scrollListener);
	}

	public List<FRelationInfo> getAdapterData() {
		return fListItems;
	}

	public void setAdapterData(ArrayList<FRelationInfo> items) {
		this.fListItems = items;
		notifyDataSetChanged();
	}

	public void setListShadow(ImageView imageView) {
		shadowView = imageView;
	}

	@Override
	public int getCount() {
		return fListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FRelationInfo section = fListItems.get(position);

		FriendListViewHolder gHolder;

		// 加载Item
		if (convertView == null) {
			gHolder = new FriendListViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);

			gHolder.bodyView.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_friend_select_item_body_pic);
			gHolder.bodyView.tvItemName = (TextView) convertView.findViewById(R.id.tv_friend_select_item_body_name);
			gHolder.bodyView.ivItemCheck = (ImageView) convertView.findViewById(R.id.iv_friend_select_item_check_box);
			convertView.setTag(gHolder);
		} else
			gHolder = (FriendListViewHolder) convertView.getTag();

		setBodyView(section, gHolder);

		return convertView;
	}

	// 设置显示的Item显示的内容
	private void setBodyView(FRelationInfo section, FriendListViewHolder holder) {

		// 设置名称
		holder.bodyView.tvItemName.setText(section.getSaveName());

		// 设置点击状态图标
		if (selected.contains(section)) {
			// List.contains matches through FRelationInfo's equals, so a selected entry must equal
			// this row's object for the box to show as checked.
			holder.bodyView.ivItemCheck.setImageResource(R.drawable.cm_btn_check_box_p);
		} else {
			holder.bodyView.ivItemCheck.setImageResource(R.drawable.cm_btn_check_box_n);
		}

		// 设置用户头像
		if (!TextUtils.isEmpty(section.getAuthId()) && !"0".equals(section.getAuthId())) {
			// Here the avatar request depends on the auth id being neither empty nor "0", and no
			// default photo is set before asking the loader.
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", section.getAuthId(), "1");
			Bitmap b = imageLoader.addLoadData(downloadUrl, 0, section.getAuthId(), holder.bodyView.ivItemPic, null, null, null);
			// Only a null result from addLoadData brings in the default photo.
			if (b == null) {
				holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		} else {
			holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
	}

	// 定义单个Item的View结构
	public class FriendListViewHolder {

		protected BodyView bodyView = new BodyView();

		public class BodyView {
			// 用户头像
			public ILImageView ivItemPic;
			// 联系人名称
			public TextView tvItemName;
			// 选中状态图标
			public ImageView ivItemCheck;
		}
	}

	// list listener
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (shadowView != null) {
				// The shadow follows the index of the first visible row: it stays hidden while row
				// 0 is even partly on screen and appears once firstVisibleItem is 1 or more.
				if (firstVisibleItem == 0) {
					shadowView.setVisibility(View.GONE);
				} else {
					shadowView.setVisibility(View.VISIBLE);
				}
			}

		}

	};

}
