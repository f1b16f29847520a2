/*
 * Fills a pop-up list of FastLogInfo entries, each showing a name, country flag, number and
 * profile picture. getView caches row views in a FastLogViewHoler tag and picks the picture source
 * by fId. Entries without an fId get the default photo, and the rest are requested from the
 * supplied ImageLoader. The adapter builds its own CountryUtil to resolve flags.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.global.FastLogInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class DialFastLogPopUpAdapter extends BaseAdapter {
	private LayoutInflater inflater					= null;
	private ArrayList<FastLogInfo> items			= null;
	private CountryUtil cUtil						= null;
	private Context mContext						= null;
	private ImageLoader thumbImageLoader			= null;
	
	public DialFastLogPopUpAdapter(Context context, ArrayList<FastLogInfo> items, ImageLoader thumbImageLoader)
	{
		inflater		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items		= items;
		// Built once per adapter, so every flag lookup in getView reuses it.
		cUtil			= new CountryUtil(context);
		this.thumbImageLoader = thumbImageLoader;
		this.mContext	= context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		FastLogInfo item = items.get(position);
        FastLogViewHoler fHolder = null;
        
        if (convertView == null) {

            // Holder is a class represent a view.
        	fHolder = new FastLogViewHoler();

            // Get layout
        	convertView = inflater.inflate(R.layout.activity_dial_center_fast_log_pop_up_item, parent, false);
        			
		    fHolder.icPic         = (ILImageView)convertView.findViewById(R.id.iv_dial_center_fast_log_pop_up_item_pic);
		    fHolder.tvName              = (TextView)convertView.findViewById(R.id.tv_dial_center_fast_log_pop_up_item_name);
		    fHolder.ivFlag              = (ImageView)convertView.findViewById(R.id.iv_dial_center_fast_log_pop_up_item_flag);
		    fHolder.tvPhoneNumber       = (TextView)convertView.findViewById(R.id.tv_dial_center_fast_log_pop_up_item_number);
		    fHolder.ivInOTO		        = (ImageView)convertView.findViewById(R.id.iv_dial_center_fast_log_pop_up_item_in_oto);
		    
		    convertView.setTag(fHolder);
        } else {
        	
            fHolder = (FastLogViewHoler) convertView.getTag();
        }
        
        fHolder.tvName.setText(item.strName);
        
        // One fixed uniqueId value gets its own flag drawable; any other value is resolved through
        // CountryUtil.getFlag, and uniqueId must be non-null since equals is called on it.
        if(item.uniqueId.equals("Telink")) {
        	fHolder.ivFlag.setImageResource(R.drawable.flag_oto);
        } else {
        	fHolder.ivFlag.setImageResource(cUtil.getFlag(item.uniqueId));
        }

        fHolder.tvPhoneNumber.setText(item.strNumber);
        
        // fId must be non-null; an fId that is empty or "-1" counts as absent and hides the in-app
        // badge.
        if(item.fId.equals("-1") || item.fId.equals("")) {
        	
        	fHolder.ivInOTO.setVisibility(View.GONE);
        } else {
        	fHolder.ivInOTO.setVisibility(View.VISIBLE);
        }
        
        //Image
        if(item.fId.equals("") || item.fId.equals("-1")) {
        	
        	fHolder.ivInOTO.setVisibility(View.GONE);
        	// Rows without an fId always get the default photo, whether or not a loader was
        	// supplied.
        	fHolder.icPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		} else {
			
			fHolder.ivInOTO.setVisibility(View.VISIBLE);
			if(thumbImageLoader != null) {
				// The picture is requested with fId both in the URL and as the loader key; a null
				// result from addLoadData puts the default photo in place.
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", item.fId, "1");
				
				if(null == thumbImageLoader.addLoadData(downloadUrl, 0, item.fId, fHolder.icPic, null, null, null)){
					fHolder.icPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} 
		}
        
		return convertView;
	}
	
	/**
	 * Caches one row's views; it is stored as the row view's tag and fetched again when the view
	 * is recycled.
	 */
	public class FastLogViewHoler {
		
		public ILImageView icPic      = null;
		public TextView tvName          = null;
		public ImageView ivFlag         = null;
		public TextView tvPhoneNumber   = null;
		public ImageView ivInOTO        = null;
	}
}
