/*
 * Supplies the icons of an emoticon tab strip and marks the tab whose id equals selectedId. The
 * selected tab gets a white background and "_p" icons; the others get a transparent background and
 * "_n" icons. The history and base tabs use bundled drawables, while any other tab's icon is
 * requested through the shared ImageLoader from the "emoticon" disk-cache folder. setSelectedId
 * changes the mark and redraws the strip.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class EmoticonTabAdapter extends BaseAdapter{
	
	
	public class EmoticonTabHolder {
        public LinearLayout llBase;
        public ILImageView ivIcon;
	}
	
	private LayoutInflater Inflater;
	private ArrayList<EmoticonTabInfo> tabInfo;
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Compared with each tab id by equals; a null value or an id matching no tab leaves every tab
	 * unselected.
	 */
	private String selectedId;
	
	
	public EmoticonTabAdapter(Context context, ArrayList<EmoticonTabInfo> TabList,	ImageLoader mLoader, String checkTabId) {
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		tabInfo = TabList;
		imageLoader = mLoader;
        this.selectedId = checkTabId;
	}
	
	
	@Override
	public int getCount() {
		return tabInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return tabInfo.get(position);
	}

	/**
	 * Every tab reports id 0.
	 */
	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	public void setSelectedId(String tabId){
		selectedId = tabId;
    	notifyDataSetChanged();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
        View rv;
		
		EmoticonTabInfo info = tabInfo.get(pos);
		
		EmoticonTabHolder tabHolder = null;
		// Recycled views are reused through their holder, so every branch below must reset both
		// background and icon.
		if(view == null){
			tabHolder = new EmoticonTabHolder();
			rv = Inflater.inflate(R.layout.common_emoticon_tab_item,parent, false);
			tabHolder.llBase = (LinearLayout)rv.findViewById(R.id.ll_emo_tab_base);
			tabHolder.ivIcon = (ILImageView)rv.findViewById(R.id.iv_emo_tab_icon);
			rv.setTag(tabHolder);
			
		}else{
			rv = view;
			tabHolder = (EmoticonTabHolder)rv.getTag();
		}
		
		if(info.getTabId().equals(selectedId)){
            
            tabHolder.llBase.setBackgroundColor(mContext.getResources().getColor(R.color.common_white));

			// "EMOTICON_HISTORY" and "EMOCITON_BASE" are matched as spelled here.
			if(info.getTabId().equals("EMOTICON_HISTORY")){
				tabHolder.ivIcon.setImageResource(R.drawable.emoticon_history_tab_p);
			} else if(info.getTabId().equals("EMOCITON_BASE")) {
				tabHolder.ivIcon.setImageResource(R.drawable.emoticon_basic_tab_p);
			}
			else{
				String defaultPath = FileIOUtil.getDefaultDiskCachePath(mContext, "emoticon");
				// Selected icons use target "8", and this URL call takes no language argument.
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "8", info.getTabId(), "0");
				// The "_p" suffix keeps the selected icon's cache file apart from the "_n" one.
				Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, info.getTabId()+"_p", tabHolder.ivIcon, defaultPath, null, null);
				if(bitmap == null){
					tabHolder.ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
				}
			}
		} else{
            // Reset explicitly because a recycled view may still carry the white selected
            // background.
            tabHolder.llBase.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

			if(info.getTabId().equals("EMOTICON_HISTORY")){
				tabHolder.ivIcon.setImageResource(R.drawable.emoticon_history_tab_n);
			} else if(info.getTabId().equals("EMOCITON_BASE")) {
				tabHolder.ivIcon.setImageResource(R.drawable.emoticon_basic_tab_n);
			}
			else{
				String defaultPath = FileIOUtil.getDefaultDiskCachePath(mContext, "emoticon");
				// Unselected icons use target "9" and are cached under "<tabId>_n".
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "9", info.getTabId(), "0");
				Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, info.getTabId()+"_n", tabHolder.ivIcon, defaultPath, null, null);
				if(bitmap == null){
					tabHolder.ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
				}
			}
		}

		return rv;
	}
	
}
