/*
 * Shows contacts as a sectioned list in which each FRelationInfo is either a header row or a body
 * row, both drawn from one layout that holds a header block and a body block. getView picks
 * setHeaderView or setBodyView for each row, and each of these toggles the two blocks so a
 * recycled view shows only one. The caller owns the list and may swap it through setAdapterData.
 * The caller also supplies one click listener for a body row's picture and free-call icon, which
 * finds the row's FRelationInfo in the tapped view's tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

	private Context mContext						= null;
	private LayoutInflater inflater					= null;
	private int layoutId							= 0;
	private CountryUtil cUtil						= null;
	private List<FRelationInfo> cListItems			= null;
	private ImageLoader thumbImageLoader			= null;
	private View.OnClickListener onClick			= null;
	
	public ContactsAdapter(Context context, int layoutId, List<FRelationInfo> cListItems, ImageLoader thumbImageLoader, View.OnClickListener onClick, CountryUtil cUtil) {

		mContext			= context;
		inflater			= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId		= layoutId;
		this.cListItems		= cListItems;
		this.thumbImageLoader= thumbImageLoader;
		this.onClick		= onClick;
		this.cUtil			= cUtil;
	}
	
	public void setThumbImageLoader(ImageLoader thumbImageLoader){
		this.thumbImageLoader = thumbImageLoader;
	}
	
	public List<FRelationInfo> getAdapterData() {
		return cListItems;
	}
	
	/**
	 * With notify false the caller must call notifyDataSetChanged itself before the next layout,
	 * because a ListView compares getCount with the count it was last notified of and throws on a
	 * mismatch.
	 */
	public void setAdapterData(List<FRelationInfo> data, boolean notify) {
		cListItems = data;
		
		if (notify) {
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return cListItems.size();
	}

	public Object getItem(int position) {
		return cListItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A position at or past the list size returns the supplied recycled view unbound, and that
		// view may be null.
		if(cListItems.size()-1 < position) {
			return convertView;
		}

		FRelationInfo info = cListItems.get(position);
		ContactsListViewHolder holder = null;
		
		if (convertView == null) {

			holder = new ContactsListViewHolder();

			//View Load
			convertView	= inflater.inflate(layoutId, parent, false);

			holder.headerView.rootView		= (LinearLayout) convertView.findViewById(R.id.contacts_item_header);
			holder.headerView.tvItemTitle	= (TextView) convertView.findViewById(R.id.tv_common_list_header_title);
			holder.headerView.ivListFolder	= (ImageView) convertView.findViewById(R.id.iv_common_list_header_fold);
			
			holder.bodyView.rootView		= (LinearLayout) convertView.findViewById(R.id.contacts_item_body);
			holder.bodyView.llItemBody		= (LinearLayout) convertView.findViewById(R.id.ll_contacts_item_body);
			holder.bodyView.ivItemPic		= (ILImageView) convertView.findViewById(R.id.iv_contacts_item_pic);
			holder.bodyView.tvItemName		= (TextView) convertView.findViewById(R.id.tv_contacts_item_name);
			holder.bodyView.ivItemNationFlag= (ImageView) convertView.findViewById(R.id.iv_contacts_item_flag);
			holder.bodyView.tvItemPhoneNum	= (TextView) convertView.findViewById(R.id.tv_contacts_item_phone_num);
			holder.bodyView.ivFreeCall		= (ImageView) convertView.findViewById(R.id.iv_contacts_item_free_call);
			holder.bodyView.vListDivider	= convertView.findViewById(R.id.v_list_divider);
			convertView.setTag(holder);

		} else {
			holder = (ContactsListViewHolder) convertView.getTag();
		}

		// 2 marks a body (non-header) row
		if(info.getIsHeader() == 2) {
			setBodyView(info, holder);
			// The divider under a body row is hidden when the next row is a header, and shown when
			// the next row is another body row or the row is last. For rows header, body, body,
			// header, body, positions 1 and 4 show it and position 2 hides it.
			if (position < cListItems.size()-1 && cListItems.get(position+1).getIsHeader() != 2) {
				holder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
			} else {
				holder.bodyView.vListDivider.setVisibility(View.VISIBLE);
			}
		} else {
			setHeaderView(info, holder);
		}

		return convertView;
	}

	/**
	 * The nested HeaderView and BodyView are created together with the holder, so their fields can
	 * be filled right after construction.
	 */
	public class ContactsListViewHolder {
		
		protected HeaderView headerView	= new HeaderView();
		protected BodyView bodyView		= new BodyView();

		public class HeaderView {
			public LinearLayout rootView	= null;
			public TextView tvItemTitle		= null; 
			public ImageView ivListFolder	= null;
		}

		public class BodyView {
			public LinearLayout rootView	= null;
			public LinearLayout llItemBody	= null;
			public ILImageView ivItemPic	= null;
			public TextView tvItemName		= null;
			public ImageView ivItemNationFlag= null;
			public TextView tvItemPhoneNum	= null;
			public ImageView ivFreeCall		= null;
			public View vListDivider		= null;
		}
    }
	
	private void setHeaderView(FRelationInfo info, ContactsListViewHolder holder) {

		holder.bodyView.rootView.setVisibility(View.GONE);
		holder.headerView.rootView.setVisibility(View.VISIBLE);
		// The fold arrow is always hidden, and the title uses getSaveName, the same field a body
		// row shows as its name.
		holder.headerView.ivListFolder.setVisibility(View.GONE);
		holder.headerView.tvItemTitle.setText(info.getSaveName());
	}
	
	private void setBodyView(FRelationInfo info, ContactsListViewHolder holder) {
		
		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);
		holder.bodyView.tvItemName.setText(info.getSaveName());
		
		// Only entries with getIsInAddress equal to 1 show their nation flag and number; the rest
		// get cUtil's flag for an empty id and a blank number, which also clears text left by a
		// recycled row.
		if (info.getIsInAddress() == 1) {
			holder.bodyView.ivItemNationFlag.setImageResource(cUtil.getFlag(info.getNationUniqueId()));
			holder.bodyView.tvItemPhoneNum.setText(info.getDisplayPhoneNumber());
		} else {
			holder.bodyView.ivItemNationFlag.setImageResource(cUtil.getFlag(""));
			holder.bodyView.tvItemPhoneNum.setText("");
		}
		
		// free call
		holder.bodyView.ivFreeCall.setOnClickListener(onClick);
		
		//Otoncer icon
		if(TextUtils.isEmpty(info.getAuthId()) || info.getAuthId().equals("-1")) {
			
			// An empty or "-1" auth id hides the free-call icon and removes the picture's
			// listener; any other id shows the icon and makes the picture clickable.
			holder.bodyView.ivFreeCall.setVisibility(View.INVISIBLE);
			holder.bodyView.ivItemPic.setOnClickListener(null);
		} else {
			holder.bodyView.ivItemPic.setOnClickListener(onClick);
			holder.bodyView.ivFreeCall.setVisibility(View.VISIBLE);
		}
		// Both views are re-tagged with this row's FRelationInfo on every bind, so a recycled view
		// hands the shared listener the contact it now shows.
		holder.bodyView.ivItemPic.setTag(info);
		holder.bodyView.ivFreeCall.setTag(info);
		
		//Image
		if(thumbImageLoader != null) {
			
			// An empty or "0" checksum leads to calling cancelBeforeLoad for the view and setting
			// the default photo. Otherwise the picture is requested by auth id, and the default
			// photo is set when addLoadData returns null.
			if(TextUtils.isEmpty(info.getImgCheckSum()) || "0".equals(info.getImgCheckSum())) {
				
				thumbImageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
				holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
			}else{
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", info.getAuthId(), "1");
				
				if(null == thumbImageLoader.addLoadData(downloadUrl, 0, info.getAuthId(), holder.bodyView.ivItemPic, null, null, null)){
					holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				}
			}
		} else {
			
			// Without a loader every body row shows the default photo.
			holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
		}
	}
}
