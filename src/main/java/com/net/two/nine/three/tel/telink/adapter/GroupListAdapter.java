/*
 * Feeds a ListView with a mix of section headers and group rows built from one GRelationInfo list,
 * where an entry with an empty group id is drawn as a header and any other entry as a group row.
 * Every row inflates one layout holding header, body and bottom parts; getView caches them in a
 * nested GroupListViewHolder and shows exactly one of header or body, keeping the bottom part
 * hidden. Group rows get a shortened name, a status message, a picture through the shared
 * ImageLoader and a divider whose visibility depends on the next entry. An optional shadow view,
 * set through setListShadow, is shown or hidden from the list's scroll position.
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
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater			inflater		= null;
	private int						layoutId		= 0;
	private List<GRelationInfo>		gListItems		= null;

	private ListView				gListView	= null;

	private ImageLoader imageLoader = null;

	private Context mContext;

	private ImageView shadowView;

	/**
	 * Installs the adapter's scroll listener on listView, replacing any earlier one, so listView
	 * must be non-null; items must also be non-null for getCount.
	 */
	public GroupListAdapter(Context context, ListView listView, int layoutId, ArrayList<GRelationInfo> items, ImageLoader imageLoader) {

		mContext = context;
		this.gListView = listView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.gListItems = items;
		this.imageLoader = imageLoader;

		this.gListView.setOnScrollListener(scrollListener);
	}

	public List<GRelationInfo> getAdapterData() {
		return gListItems;
	}

	/**
	 * Replaces the list by reference and triggers a redraw.
	 */
	public void setAdapterData(ArrayList<GRelationInfo> productList) {
		this.gListItems = productList;
		notifyDataSetChanged();
	}

	/**
	 * May be called at any time or never; the scroll listener checks for null before touching the
	 * view.
	 */
	public void setListShadow(ImageView iv) {
		shadowView = iv;
	}

	@Override
	public int getCount() {
		return this.gListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GRelationInfo gInfo = this.gListItems.get(position);

		GroupListViewHolder gHolder;
		if (convertView == null) {
			gHolder = new GroupListViewHolder();

			convertView = this.inflater.inflate(this.layoutId, parent, false);
			
			gHolder.headerView.rootView 		= (LinearLayout)convertView.findViewById(R.id.grouplist_item_header);
			gHolder.headerView.tvItemTitle 	= (TextView)convertView.findViewById(R.id.tv_grouplist_header_title);
			
			gHolder.bodyView.rootView 			= (LinearLayout)convertView.findViewById(R.id.grouplist_item_body);
			gHolder.bodyView.llItemBody 		= (LinearLayout)convertView.findViewById(R.id.ll_grouplist_body);
			gHolder.bodyView.ivItemPic			= (ILImageView)convertView.findViewById(R.id.iv_grouplist_body_pic);
			gHolder.bodyView.tvItemName 		= (TextView)convertView.findViewById(R.id.tv_grouplist_body_name);
			gHolder.bodyView.tvItemComment		= (TextView)convertView.findViewById(R.id.tv_grouplist_body_comment);
			gHolder.bodyView.vListDivider		= convertView.findViewById(R.id.v_list_divider);
						
			gHolder.bottomView.rootView			= (LinearLayout)convertView.findViewById(R.id.ll_fg_bottom_item);
			gHolder.bottomView.btnLeft			= (Button)convertView.findViewById(R.id.btn_fg_bottom_left);
			gHolder.bottomView.btnRight			= (Button)convertView.findViewById(R.id.btn_fg_bottom_right);

			convertView.setTag(gHolder);

		} else {
			gHolder = (GroupListViewHolder)convertView.getTag();
		}

		// The bottom part is hidden on every bind, whether the row is new or recycled.
		gHolder.bottomView.rootView.setVisibility(View.GONE);

		// Rows without a group id are section headers
		if(!TextUtils.isEmpty(gInfo.getGroupId())) {
			setBodyView(gInfo, gHolder);
			// The divider is shown when the next entry is a header or this is the last row, and
			// set INVISIBLE, keeping its space, between two group rows; for entries [header, A, B,
			// header, C], A hides it while B and C show it.
			if(position < this.gListItems.size() - 1){
				if(TextUtils.isEmpty(this.gListItems.get(position + 1).getGroupId()) != false){
					gHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
				}else {
					gHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
				}
			}else {
				gHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
			}
		}else {
			setHeaderView(gInfo, gHolder);
		}
		return convertView;
	}
	

	/**
	 * Groups the three parts of a row; the nested holders are created along with the outer holder,
	 * so getView only has to fill their fields.
	 */
	public class GroupListViewHolder{
		protected 	HeaderView 	headerView 			= new HeaderView();
		protected 	BodyView 		bodyView 				= new BodyView();
		protected 	BottomView 	bottomView 			= new BottomView();
		
		public class HeaderView {
			public LinearLayout 		rootView;
			public TextView				tvItemTitle;
		}
		
		
		public class BodyView {
			public LinearLayout 		rootView;
			public LinearLayout 		llItemBody;
			
			public ILImageView 		ivItemPic;
			public TextView				tvItemName;			
			public TextView				tvItemComment;
			
			public View						vListDivider;
		}
		
		public class BottomView {
			public LinearLayout		rootView;
			public Button					btnLeft;
			public Button					btnRight;
		}
		
	}

	private void setHeaderView(GRelationInfo info, GroupListViewHolder holder) {

		// Both parts are toggled on every bind because a recycled row may last have shown the
		// other part.
		holder.bodyView.rootView.setVisibility(View.GONE);
		holder.headerView.rootView.setVisibility(View.VISIBLE);

		holder.headerView.tvItemTitle.setText(info.getSaveName());
	}
	
	private void setBodyView(GRelationInfo info, GroupListViewHolder holder) {

		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);

		if(!TextUtils.isEmpty(info.getSaveName())) {
			// Names longer than 12 characters are cut to their first 11 plus "...", so a
			// 15-character name shows as 14 characters, while a name of exactly 12 is kept whole.
			if(info.getSaveName().length() > 12){
				String name = info.getSaveName().substring(0, 11);
				holder.bodyView.tvItemName.setText(name + "...");
			}else {
				holder.bodyView.tvItemName.setText(info.getSaveName());
			}
		}
		
		// An empty message clears the old text, so a recycled row never shows another
		// group's comment.
		if(TextUtils.isEmpty(info.getStateMessage()) == false) {
			holder.bodyView.tvItemComment.setText(info.getStateMessage());
		}else {
			holder.bodyView.tvItemComment.setText("");
		}
		

		// An empty checksum and "0" both skip the download, cancel whatever the loader still holds
		// for this recycled view and show the placeholder; otherwise a null result from
		// addLoadData also leaves the placeholder.
		if(TextUtils.isEmpty(info.getImgCheckSum()) == false && "0".equals(info.getImgCheckSum()) == false){
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", info.getGroupId(), "1");
			Bitmap bitmap = this.imageLoader.addLoadData(downloadUrl, 0, info.getGroupId(), holder.bodyView.ivItemPic, null, null, null);

			if(bitmap == null){
				holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
			}
		}else {
			this.imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
			holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
		}

	}
	
	// Show the shadow only once the list is scrolled away from the top
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if(shadowView != null) {
				// firstVisibleItem stays 0 while any part of the top row is on screen, so the
				// shadow appears only once the first row has scrolled fully out of view.
				if(firstVisibleItem == 0) {
					shadowView.setVisibility(View.GONE);
				}else {
					shadowView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
