/*
 * Binds contacts to list rows showing a name, an optional status message and an avatar. getView
 * inflates a row once, caches its header and body views in a FriendsListViewHolder on the view's
 * tag, and setBodyView fills the body while hiding the header. The avatar goes through the shared
 * ImageLoader when one was given, and a scroll listener toggles an optional shadow image, set
 * through setListShadow, depending on whether the first row is the first one visible.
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
import android.widget.LinearLayout;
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
 * 联系人列表
 *
 */
public class FriendsListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private List<FRelationInfo> fListItems = null;
	private ImageLoader imageLoader = null;
	private ImageView shadowView = null;
	/**
	 * The list this adapter's scroll listener is attached to; it must be non-null when the
	 * constructor runs.
	 */
	private ListView fListView;

	/**
	 * items must be non-null, since getCount and getView read it directly; the list is kept by
	 * reference, not copied.
	 */
	public FriendsListAdapter(Context context, ListView listView, int layoutId, ArrayList<FRelationInfo> items, ImageLoader imageLoader) {
		this.fListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.fListItems = items;
		this.imageLoader = imageLoader;
		this.fListView.setOnScrollListener(scrollListener);
		this.mContext = context;
	}

	public List<FRelationInfo> getAdapterData() {
		return fListItems;
	}

	/**
	 * Replaces the list and redraws; the held ImageLoader and shadow are unaffected.
	 */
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
		// Position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendsListViewHolder fHolder;

		// 加载Item
		if (convertView == null) {
			// Child lookups run only for a freshly inflated row; recycled rows reuse the holder
			// from the view's tag, so the layout must contain every id looked up here.
			fHolder = new FriendsListViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);
			fHolder.headerView.rootView = (LinearLayout) convertView.findViewById(R.id.friendslist_item_header);
			fHolder.headerView.tvItemTitle = (TextView) convertView.findViewById(R.id.tv_common_list_header_title);
			fHolder.headerView.ivListFolder = (ImageView) convertView.findViewById(R.id.iv_common_list_header_fold);

			fHolder.bodyView.rootView = (LinearLayout) convertView.findViewById(R.id.friendslist_item_body);
			fHolder.bodyView.llItemBody = (LinearLayout) convertView.findViewById(R.id.ll_friendslist_body);
			fHolder.bodyView.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_friendslist_body_pic);
			fHolder.bodyView.tvItemName = (TextView) convertView.findViewById(R.id.tv_friendslist_body_name);
			fHolder.bodyView.llItemComment = (LinearLayout) convertView.findViewById(R.id.ll_friendslist_body_comment);
			fHolder.bodyView.tvItemComment = (TextView) convertView.findViewById(R.id.tv_friendslist_body_comment);
			fHolder.bodyView.vListDivider = convertView.findViewById(R.id.v_list_divider);
			convertView.setTag(fHolder);
		} else {
			fHolder = (FriendsListViewHolder) convertView.getTag();
		}

		setBodyView(fListItems.get(position), fHolder);

		// Every row but the last keeps its divider INVISIBLE, holding its space; with 5 items only
		// position 4 shows it.
		if (position < fListItems.size() - 1) {
			fHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
		} else {
			fHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	// 设置显示的Item显示的内容
	private void setBodyView(FRelationInfo section, FriendsListViewHolder holder) {

		holder.bodyView.rootView.setVisibility(View.VISIBLE); // 显示底层界面
		holder.headerView.rootView.setVisibility(View.GONE); // 不显示展开头
		holder.headerView.ivListFolder.setVisibility(View.GONE); // 不显示展开图标

		// 设置名称
		holder.bodyView.tvItemName.setText(section.getSaveName());

		// 设置状态消息
		if (TextUtils.isEmpty(section.getStateMessage())) {
			// An empty or null status message hides the whole comment row, so a recycled row never
			// shows an earlier contact's message.
			holder.bodyView.llItemComment.setVisibility(View.GONE);
		} else {
			holder.bodyView.llItemComment.setVisibility(View.VISIBLE);
			holder.bodyView.tvItemComment.setText(section.getStateMessage());
		}

		// 设置用户头像
		holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		// With no ImageLoader every row keeps the default photo set just above.
		if (imageLoader != null) {
			// Only a checksum other than empty or "0" triggers a request, whose URL is built from
			// the auth id.
			if (!TextUtils.isEmpty(section.getImgCheckSum()) && !"0".equals(section.getImgCheckSum())) {
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", section.getAuthId(), "1");
				Bitmap b = imageLoader.addLoadData(downloadUrl, 0, section.getAuthId(), holder.bodyView.ivItemPic, null, null, null);
				// A null result from addLoadData resets the default photo.
				if (b == null) {
					holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} else {
				// The reused image view goes to cancelBeforeLoad before getting the default photo.
				imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
				holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}
	}

	// 定义单个Item的View结构
	public class FriendsListViewHolder {
		// 标题部分
		protected HeaderView headerView = new HeaderView();

		public class HeaderView {
			// header部分根布局
			public LinearLayout rootView;
			// 分类名称
			public TextView tvItemTitle;
			// 是否展开图标
			public ImageView ivListFolder;
		}

		// 内容部分
		protected BodyView bodyView = new BodyView();

		public class BodyView {
			// body部分的根布局
			public LinearLayout rootView;
			// body的内容主体
			public LinearLayout llItemBody;
			// 用户头像
			public ILImageView ivItemPic;
			// 联系人名称
			public TextView tvItemName;
			// 联系人状态消息
			public LinearLayout llItemComment;
			public TextView tvItemComment;
			// 列表分割线
			public View vListDivider;
		}
	}

	// 列表滚动时切换阴影显示
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (shadowView != null) {
				// Row 0 still counts as first visible while partly scrolled, so the shadow appears
				// only once that row leaves the top entirely.
				if (firstVisibleItem == 0) {
					shadowView.setVisibility(View.GONE);
				} else {
					shadowView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

}
