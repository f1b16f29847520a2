/*
 * Supplies rows for a settings menu built from RightSlideItem entries, where each item renders
 * either as an empty spacer or as a body row with an optional picture, name, switch text, count
 * badge, toggle and arrow. getView recycles rows through RightSlideMenuHolder, and setItemLayout
 * decides each part's visibility from the item's fields. The profile row is special: its picture
 * comes from the user id stored in the "TALK" shared preferences and is fetched through the
 * ImageLoader. Two flags shape text styling: isSet is fixed at construction, and isDelete can be
 * switched later with setIsDelete, which redraws the list.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreSettingAdapter extends BaseAdapter {
	private Context					mContext			= null; 
	private LayoutInflater			inflater			= null;
	private ImageLoader			imageLoader			= null;
	private List<RightSlideItem>	items				= null;
	/**
	 * When true, every body row's name uses the black color and the large chat font size,
	 * overriding the isDelete coloring.
	 */
	private boolean				isSet				= false;
	/**
	 * When true, a fixed set of menu icons has their names drawn in the view_0020 color instead of
	 * color_002.
	 */
	private boolean				isDelete			= false;
	
	public MoreSettingAdapter(Context context, ArrayList<RightSlideItem> items, boolean isSet, ImageLoader imageLoader) {
		this.mContext = context;
		this.inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.isSet = isSet;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Notifies the list so visible rows are rebound with the new name colors.
	 */
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RightSlideItem item = this.items.get(position);
		RightSlideMenuHolder holder = null;
		
		if(convertView == null) {
			holder = new RightSlideMenuHolder();
			convertView = this.inflater.inflate(R.layout.activity_more_setting_item, parent, false);
			
			holder.llEmpty 		= (LinearLayout)(convertView.findViewById(R.id.ll_slide_list_item_empty));
			holder.llBody 		= (LinearLayout)(convertView.findViewById(R.id.ll_slide_list_item_body));
			holder.ivMenuPic 	= (ILImageView)(convertView.findViewById(R.id.iv_slide_list_item_pic));
			holder.ivMenuPicBack = (ImageView)(convertView.findViewById(R.id.iv_slide_list_item_pic_back));
			holder.tvMenuName 	= (TextView)(convertView.findViewById(R.id.tv_slide_list_item_name));
			holder.tvMenuSwitch	= (TextView)(convertView.findViewById(R.id.tv_slide_list_item_switch));
			holder.rlMenuCount 	= (RelativeLayout)(convertView.findViewById(R.id.rl_slide_list_item_count));
			holder.tvMenuCount 	= (TextView)(convertView.findViewById(R.id.tv_slide_list_item_count));
			holder.ivMenuToggle = (ImageView)(convertView.findViewById(R.id.iv_slide_list_item_toggle));
			holder.ivMenuArrow 	= (ImageView)(convertView.findViewById(R.id.iv_slide_list_item_arrow));
			holder.divider 		= convertView.findViewById(R.id.v_slide_list_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (RightSlideMenuHolder)convertView.getTag();
		}
		
		setItemLayout(holder, item);
		
		return convertView;
	}
	
	private void setItemLayout(RightSlideMenuHolder holder, RightSlideItem item) {
		// Spacer rows hide the body and the divider; none of the body views are updated for them.
		if(!item.isBody) {
			holder.llEmpty.setVisibility(View.VISIBLE);
			holder.llBody.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.llEmpty.setVisibility(View.GONE);
			holder.llBody.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			
			/* Item Pic */
			if(item.itemResId < 0) {
				holder.ivMenuPic.setVisibility(View.GONE);
			} else {
				holder.ivMenuPic.setVisibility(View.VISIBLE);
				
				// USER PROFILE
				if(R.string.more_my_profile == item.itemUniqueId) {		// My Profile Image
					holder.ivMenuPicBack.setVisibility(View.VISIBLE);
					
					SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
					String profilePhoto = spf.getString("MY_PHOTO_", "");
					
					// The photo is requested only when a MY_PHOTO_ value is stored and a loader
					// was supplied; otherwise, or when the loader returns no bitmap, the default
					// picture is shown.
					if(!TextUtils.isEmpty(profilePhoto) && imageLoader != null) {
						String url = ImageUtil.getDownLoadURL(this.mContext, "0", spf.getString("USER_ID_TELINK2", ""), "1");
						Bitmap bmp = null;
						
						bmp = this.imageLoader.addLoadData(url, 0, spf.getString("USER_ID_TELINK2", ""), holder.ivMenuPic, null, null, null);
						if(bmp == null) {
							holder.ivMenuPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
						}
					} else {
						holder.ivMenuPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
					}
				} else {
					holder.ivMenuPicBack.setVisibility(View.GONE);
					 
					/* PIC */
					holder.ivMenuPic.setImageResource(item.itemResId);
				}
			}
			
			/* Item Name */
			holder.tvMenuName.setText(item.itemName);
			
			// Both color branches assign a color, so a recycled row never keeps the color from an
			// earlier item.
			if(this.isDelete && (item.itemResId == R.drawable.settings_ico_notification_sound || item.itemResId == R.drawable.settings_ico_block || item.itemResId == R.drawable.settings_ico_groups || item.itemResId == R.drawable.settings_ico_group_profile || item.itemResId == R.drawable.settings_ico_change || item.itemResId == R.drawable.settings_ico_walkie_talkie || item.itemResId == R.drawable.settings_ico_chats_set)) {
				holder.tvMenuName.setTextColor(mContext.getResources().getColor(R.color.view_0020));
			} else {
				holder.tvMenuName.setTextColor(mContext.getResources().getColor(R.color.color_002));
			}
			
			// This runs after the color choice above, so with isSet true the black color wins even
			// in delete mode.
			if(this.isSet) {
				holder.tvMenuName.setTextColor(mContext.getResources().getColor(R.color.common_black));
				holder.tvMenuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_msg_font_size_large));
			}
			
			/* Item Switch Texts */
			if(item.itemSwith != null) {
				holder.tvMenuSwitch.setVisibility(View.VISIBLE);
				holder.tvMenuSwitch.setText(item.itemSwith);
			} else {
				holder.tvMenuSwitch.setVisibility(View.GONE);
			}
			
			/* Item count */
			if(item.itemcount > -1) {
				holder.rlMenuCount.setVisibility(View.VISIBLE);
				holder.tvMenuCount.setText(String.valueOf(item.itemcount));
			} else {
				holder.rlMenuCount.setVisibility(View.GONE);
			}
			
			/* Item Toggles */
			if(item.itemToggle > -1) {
				holder.ivMenuToggle.setVisibility(View.VISIBLE);
				if(item.itemToggle == 0) {
					holder.ivMenuToggle.setImageResource(R.drawable.cm_btn_switch_off);
				} else {
					holder.ivMenuToggle.setImageResource(R.drawable.cm_btn_switch_on);
				}
			} else {
				holder.ivMenuToggle.setVisibility(View.GONE);
			}
			
			/* Item Arrow */
			if(item.isArrow) {
				holder.ivMenuArrow.setVisibility(View.VISIBLE);
			} else {
				holder.ivMenuArrow.setVisibility(View.GONE);
			}
		}
	}
	
	public class RightSlideMenuHolder {
		public LinearLayout llEmpty;
		public LinearLayout llBody;
		public ILImageView ivMenuPic;
		public ImageView ivMenuPicBack;
		public TextView tvMenuName;
		public TextView tvMenuSwitch;
		public RelativeLayout rlMenuCount;
		public TextView tvMenuCount;
		public ImageView ivMenuToggle;
		public ImageView ivMenuArrow;
		public View divider;
	}
}
