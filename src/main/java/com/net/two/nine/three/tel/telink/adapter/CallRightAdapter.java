/*
 * Backs the right-hand slide menu list of call options. Each RightSlideItem becomes a row showing
 * either a stock icon or, for the marked self entry, the user's own profile photo. Rows are
 * recycled through a RightSlideMenuHolder tag, and setItemLayout rebinds the shown fields on every
 * call. Photo lookups read the "TALK" preferences and go through the ImageLoader supplied by the
 * caller.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.List;

/**
 * 통화 옵션 관련 오른쪽 슬라이드 Adapter
 *
 */
public class CallRightAdapter extends BaseAdapter{

	private Context mContext							= null;
	private LayoutInflater inflater 					= null;
	/**
	 * Caller-owned image loader, used only for the self-photo row.
	 */
	private ImageLoader loader							= null;
	private List<RightSlideItem> items					= null;
	
	public CallRightAdapter(Context context, List<RightSlideItem> items, ImageLoader loader){
		mContext = context;
		this.loader = loader;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * The holder is built once per inflated row, so findViewById runs only for new rows and
	 * recycled rows reuse the cached views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RightSlideItem item = items.get(position);
		
		RightSlideMenuHolder holder;
		if(convertView==null){
			holder = new RightSlideMenuHolder();
			
			convertView = inflater.inflate(R.layout.dialog_dial_right_set_item, parent, false);
			holder.rlUserPic = (RelativeLayout)convertView.findViewById(R.id.rl_slide_list_item_user_pic);
			holder.ivUserPic = (ILImageView)convertView.findViewById(R.id.iv_slide_list_item_user_pic);
			holder.ivMenuPic = (ImageView)convertView.findViewById(R.id.iv_slide_list_item_pic);
			holder.tvMenuName = (TextView)convertView.findViewById(R.id.tv_slide_list_item_name);
			holder.divider = convertView.findViewById(R.id.v_slide_list_divider);
			
			convertView.setTag(holder);
		}else{
			holder = (RightSlideMenuHolder) convertView.getTag();
		}
		
		setItemLayout(holder, item);
		
		return convertView;
	}
	
	/**
	 * Both image containers get their visibility set in each branch, since a recycled row may last
	 * have shown the other kind of item.
	 */
	private void setItemLayout(RightSlideMenuHolder holder, RightSlideItem item){
		// -100 marks the item that shows the user's own photo
		if(item.itemResId==-100){
			holder.ivMenuPic.setVisibility(View.GONE);
			holder.rlUserPic.setVisibility(View.VISIBLE);
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// An empty stored photo path means no photo, so the default avatar is shown without
			// contacting the loader.
			String photoPath = spf.getString("MY_PHOTO_", "");
			
			if(!TextUtils.isEmpty(photoPath)){
				// The URL is built from the stored user id, and the same id is passed to
				// addLoadData as the key.
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", spf.getString("USER_ID_TELINK2", ""), "1");
				Bitmap bitmap = loader.addLoadData(downloadUrl, 0, spf.getString("USER_ID_TELINK2", ""), holder.ivUserPic, null, null, null);
				// When addLoadData returns no bitmap, the default avatar is set in its place.
				if(bitmap==null){
					holder.ivUserPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			}else{
				holder.ivUserPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}else{
			holder.ivMenuPic.setVisibility(View.VISIBLE);
			holder.rlUserPic.setVisibility(View.GONE);
			holder.ivMenuPic.setImageResource(item.itemResId);
		}
		holder.tvMenuName.setText(item.itemName);
	}
	
	public class RightSlideMenuHolder{
		public View divider;
		public RelativeLayout rlUserPic;
		public ILImageView ivUserPic;
		public ImageView ivMenuPic;
		public TextView tvMenuName;
	}
}
