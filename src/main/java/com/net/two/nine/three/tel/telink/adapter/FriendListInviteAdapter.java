/*
 * Binds a list of FRelationInfo contacts to rows that each show a name, country flag, phone
 * number, avatar and an invite button. getView inflates a row once, caches its child views in a
 * ViewHolder on the view's tag, and hands each row to setBodyView, which fills it and requests the
 * avatar from the shared ImageLoader. A scroll listener attached in the constructor keeps the
 * ExtendedListView's scroll flag in step with whether the list is being dragged or flung.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 联系人邀请列表适配器
 *
 */
public class FriendListInviteAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * getView or notifyDataSetChanged.
	 */
	private List<FRelationInfo> fListModItems = null;
	private View.OnClickListener onClickListener = null;
	private ImageLoader imageLoader = null;
	private ListView lv = null;
	private CountryUtil countryUtil = null;

	/**
	 * lv must be an ExtendedListView, because the scroll listener attached here casts it on every
	 * scroll state change; items must be non-null because getCount reads its size.
	 */
	public FriendListInviteAdapter(Context context, int layoutId, ArrayList<FRelationInfo> items, View.OnClickListener onClickListener, ListView lv, ImageLoader imageLoader) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.fListModItems = items;
		this.lv = lv;
		this.imageLoader = imageLoader;
		// scrollListener comes from a field initializer, which runs before this constructor body,
		// so it is already built here.
		this.lv.setOnScrollListener(scrollListener);
		this.onClickListener = onClickListener;
		countryUtil = new CountryUtil(context);
	}

	public List<FRelationInfo> getAdapterData() {
		return fListModItems;
	}

	public void setAdapterData(ArrayList<FRelationInfo> items) {
		this.fListModItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fListModItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fListModItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when convertView is null; otherwise the ViewHolder tagged on the
		// recycled view is reused, so the child lookups run once per inflated view.
		ViewHolder fHolder;
		// 获取联系人信息
		FRelationInfo cInfo = fListModItems.get(position);

		// 加载Item
		if (convertView == null) {
			fHolder = new ViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);

			fHolder.headerView.rootView = (LinearLayout) convertView.findViewById(R.id.activity_invite_item_header);
			fHolder.headerView.tvItemTitle = (TextView) convertView.findViewById(R.id.tv_invite_header_title);

			fHolder.bodyView.rootView = (LinearLayout) convertView.findViewById(R.id.activity_invite_item_body);
			fHolder.bodyView.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_invite_body_pic);
			fHolder.bodyView.tvItemName = (TextView) convertView.findViewById(R.id.tv_invite_body_name);
			fHolder.bodyView.llPhone = (LinearLayout) convertView.findViewById(R.id.ll_invite_body_phone);
			fHolder.bodyView.ivFlag = (ImageView) convertView.findViewById(R.id.iv_invite_body_flag);
			fHolder.bodyView.tvPhone = (TextView) convertView.findViewById(R.id.tv_invite_body_phone);
			fHolder.bodyView.btnInvite = (Button) convertView.findViewById(R.id.btn_invite_body_button);
			fHolder.bodyView.vListDivider = convertView.findViewById(R.id.v_list_divider);
			convertView.setTag(fHolder);
		} else
			fHolder = (ViewHolder) convertView.getTag();
		// 设置显示信息
		setBodyView(cInfo, fHolder);

		// Only the last row shows its divider: with 3 items, positions 0 and 1 get INVISIBLE and
		// position 2 gets VISIBLE. INVISIBLE keeps the divider's space, unlike GONE.
		if (position < fListModItems.size() - 1) {
			fHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
		} else {
			fHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	// 设置显示的Item显示的内容
	private void setBodyView(FRelationInfo friendInfo, ViewHolder holder) {

		// Every bind shows the body and hides the header, resetting whatever state a recycled view
		// carried.
		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);

		// 设置名称
		holder.bodyView.tvItemName.setText(friendInfo.getSaveName());

		holder.bodyView.llPhone.setVisibility(View.GONE);
		// 设置国家图标
		holder.bodyView.ivFlag.setImageResource(countryUtil.getFlag(friendInfo.getNationUniqueId()));

		// 设置手机号
		holder.bodyView.tvPhone.setText(friendInfo.getDisplayPhoneNumber());

		// 设置点击事件获取当前数据
		holder.bodyView.btnInvite.setTag(friendInfo);
		// The row's contact rides on the button tag, so the one shared click listener can tell
		// from the clicked view which contact was pressed.
		holder.bodyView.btnInvite.setOnClickListener(onClickListener);

		// 设置用户头像
		holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		// An avatar is requested only when the image checksum is neither empty nor "0", with the
		// URL built from the auth id; the default photo set just above covers the row meanwhile.
		if (!TextUtils.isEmpty(friendInfo.getImgCheckSum()) && !"0".equals(friendInfo.getImgCheckSum())) {
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", friendInfo.getAuthId(), "1");
			Bitmap b = imageLoader.addLoadData(downloadUrl, 0, friendInfo.getAuthId(), holder.bodyView.ivItemPic, null, null, null);
			// A null result from addLoadData puts the default photo back on the view.
			if (b == null) {
				holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		} else {
			// With no usable checksum, the reused image view is passed to cancelBeforeLoad and
			// then given the default photo.
			imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
			holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
	}

	/**
	 * Holds one inflated row's header and body views; the header title is looked up but never
	 * given text by this adapter.
	 */
	public class ViewHolder {
		protected HeaderView headerView = new HeaderView();
		protected BodyView bodyView = new BodyView();

		public class HeaderView {
			public LinearLayout rootView;
			public TextView tvItemTitle;
		}

		public class BodyView {
			public LinearLayout rootView;
			public ILImageView ivItemPic;
			public TextView tvItemName;
			public LinearLayout llPhone;
			public ImageView ivFlag;
			public TextView tvPhone;
			public Button btnInvite;
			public View vListDivider;
		}
	}

	/**
	 * Touch scrolling or flinging sets the ExtendedListView's scroll flag to true; any other
	 * state, such as idle, clears it, and the flag is written only when it differs.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (!((ExtendedListView) lv).getIsScrollPanal()) {
					((ExtendedListView) lv).setIsScrollPanal(true);
				}
			} else if (((ExtendedListView) lv).getIsScrollPanal()) {
				((ExtendedListView) lv).setIsScrollPanal(false);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

}
