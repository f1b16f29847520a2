/*
 * Feeds an emoticon grid in which each cell is a fixed-size ILImageView filled by a shared
 * ImageLoader. Cell size and the device language are fixed in the constructor. getView builds a
 * download URL from the item id and that language, then asks the loader for the image under a
 * per-item key. When no bitmap comes back, it shows a placeholder drawable.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.List;

public class EmoticonDetailGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<EmoticonItemInfo> items = null;
	/**
	 * One LayoutParams instance is built once and applied to every newly inflated cell, so all
	 * cells share the same size.
	 */
	private AbsListView.LayoutParams gvContentParam;
	private ImageLoader imageLoader;
	private String strLanguage;
	private int itemWidth = -1;
	private int itemHeight = -1;
	
	public class ViewHolder{
		public ILImageView ivEmoticon;
	}
	
	public EmoticonDetailGridAdapter(Context context, List<EmoticonItemInfo> items, int itemWidth, int itemHeight, ImageLoader imageLoader) {
		super();
		
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.imageLoader = imageLoader;
		
		// A height of -1 means square cells: width 120 with height -1 gives a 120x120 cell.
		gvContentParam = new AbsListView.LayoutParams(this.itemWidth,this.itemHeight!=-1?this.itemHeight:this.itemWidth);
		// Read once here, so a language change after construction does not show up in the download
		// URLs.
		strLanguage = DeviceInfoUtil.getLanguage(context);
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller must refresh the grid for
	 * the change to show.
	 */
	public void setItem(List<EmoticonItemInfo> items) {
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoticonItemInfo item = items.get(position);
		
		ViewHolder holer = null;
		if(convertView == null)
		{
			holer = new ViewHolder();
			convertView = inflater.inflate(R.layout.common_emoticon_grid_item_down_load, parent,
				false);
			convertView.setLayoutParams(gvContentParam);
			
			holer.ivEmoticon = (ILImageView)convertView.findViewById(R.id.iv_emoticon);
			
			convertView.setTag(holer);
		}else {
			holer = (ViewHolder)convertView.getTag();
		}
		
		String savePath = FileIOUtil.getDefaultDiskCachePath(context, "emoticon");
		String downloadUrl = ImageUtil.getDownLoadURL(context, "10", item.getEmoId(),
				"1", strLanguage );
		
		if(null == imageLoader || null == item || null == holer){
			holer.ivEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
		} else {
			// The cache key appends "_thumb_store" to the id, so emoId "42" is stored as
			// "42_thumb_store". A null return leads to the placeholder below.
			Bitmap bm = imageLoader.addLoadData(downloadUrl, 0, item.getEmoId() + "_thumb_store", holer.ivEmoticon, savePath, null, null);
			if(null == bm)
				holer.ivEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
		}
		
		return convertView;
	}
}
