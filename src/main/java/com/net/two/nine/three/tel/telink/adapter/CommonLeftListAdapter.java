/*
 * Binds a list of ContentsInfo rows to one reusable row layout that holds four alternative
 * sections, and shows at most one section per row according to contentsType. getView inflates the
 * layout once per recycled view and caches its child views in a CommonLeftGridViewHolder stored as
 * the view's tag. It then hands the row data to setGridViewItem for binding. The ImageLoader
 * passed in may be null; when present it fetches the picture for type 0 rows.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.ContentsInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.List;

public class CommonLeftListAdapter extends BaseAdapter {
	private Context mContext					= null;
	private LayoutInflater inflater				= null;
	private int layoutId						= 0;
	private List<ContentsInfo> items			= null;
	private ImageLoader imageLoader				= null;
	
	public CommonLeftListAdapter(Context context, int layoutId, List<ContentsInfo> items, ImageLoader imageLoader){
		mContext		= context;
		this.layoutId	= layoutId;
		this.items		= items;
		inflater		= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader= imageLoader;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are plain positions, so they change whenever items are inserted, removed or reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list supplies one; the holder tag set on first inflation spares
	 * a findViewById pass on every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentsInfo info	= items.get(position);
        CommonLeftGridViewHolder holder = null;

        if (convertView == null) {
            
        	holder = new CommonLeftGridViewHolder();
        	
            // Get layout
        	convertView	= inflater.inflate(layoutId, parent, false);

			holder.llMy			= (LinearLayout) convertView.findViewById(R.id.ll_cm_left_my);
			holder.ivMy			= (ILImageView) convertView.findViewById(R.id.iv_cm_left_my);
			holder.tvTag		= (TextView) convertView.findViewById(R.id.tv_cm_left_tag);
			holder.llCategory	= (LinearLayout) convertView.findViewById(R.id.ll_cm_left_category);
			holder.ivCategory	= (ImageView) convertView.findViewById(R.id.iv_cm_left_category);
			holder.tvCategory	= (TextView) convertView.findViewById(R.id.tv_cm_left_category_name);
			holder.llPartner	= (LinearLayout) convertView.findViewById(R.id.ll_cm_left_partner);

            convertView.setTag(holder);
        } else {

        	holder = (CommonLeftGridViewHolder) convertView.getTag();
        }

        setGridViewItem(info, holder);
        
		return convertView;
	}

	/**
	 * Caches the child views of one row and lives as that row view's tag while the view is
	 * recycled.
	 */
	public class CommonLeftGridViewHolder {
		
		public LinearLayout llMy		= null;
		public ILImageView ivMy			= null;
		public TextView tvTag			= null;
		public LinearLayout llCategory	= null;
		public ImageView ivCategory		= null;
		public TextView tvCategory		= null;
		public LinearLayout llPartner	= null;
    }
	
	/**
	 * A recycled view may still show another row's section, so every section is hidden first and
	 * only the one for contentsType is then made visible; a type outside 0 to 3 leaves all four
	 * hidden.
	 */
	private void setGridViewItem(ContentsInfo info, CommonLeftGridViewHolder holder) {
		
		holder.llMy.setVisibility(View.GONE);
		holder.tvTag.setVisibility(View.GONE);
		holder.llCategory.setVisibility(View.GONE);
		holder.llPartner.setVisibility(View.GONE);
		
		if (info.contentsType == 0) {

			holder.llMy.setVisibility(View.VISIBLE);
			
			// A picture is requested only when a loader exists and the item is flagged isDownLoad;
			// downloadId serves both to build the URL and as the loader key.
			if(imageLoader != null && info.isDownLoad) {
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", info.downloadId, "1");

				// When addLoadData returns null the default photo is applied, but only for items
				// whose uniqueId holds that same drawable id.
				if (null == imageLoader.addLoadData(downloadUrl, 0, info.downloadId, holder.ivMy, null, null, null) && info.uniqueId == R.drawable.friends_ico_basic_photo_list) {
					holder.ivMy.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} else if (info.uniqueId == R.drawable.friends_ico_basic_photo_list) {
				holder.ivMy.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		} else if (info.contentsType == 1) {
			
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.tvTag.setText(info.contentsName);
		} else if (info.contentsType == 2) {
			
			holder.llCategory.setVisibility(View.VISIBLE);
			// Category rows take their icon straight from the resource id in resId and their label
			// from contentsName.
			holder.ivCategory.setImageResource(info.resId);
			holder.tvCategory.setText(info.contentsName);
		} else if (info.contentsType == 3) {
			
			holder.llPartner.setVisibility(View.VISIBLE);
		}
	}
}
