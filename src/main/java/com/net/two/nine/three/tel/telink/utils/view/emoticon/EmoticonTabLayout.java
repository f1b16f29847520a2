/*
 * A single tab in an emoticon tab strip: it inflates its item layout, reports its tab id to the
 * selection callback when tapped, and switches between a selected look (setClick) and an
 * unselected look (setUnClick). Four fixed tab ids use bundled drawables; any other id fetches its
 * icon through the ImageLoader from a download URL with the emoticon disk cache path, falling back
 * to a placeholder thumbnail.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class EmoticonTabLayout extends LinearLayout{
	
	private Context context = null;
	private ImageLoader imageLoader = null;
	
	public  EmoticonTabInfo tabItem;
	
	private ILImageView ivIcon;
	
	private Emoticon.OnEmoticonTabSelect onEmoticonTabSelect;
	
	public EmoticonTabLayout(Context context, EmoticonTabInfo tabItem, ImageLoader imageLoader, Emoticon.OnEmoticonTabSelect onEmoticonTabSelect) {
		super(context);
		
		this.context = context;
		this.tabItem = tabItem;
		this.imageLoader = imageLoader;
		this.onEmoticonTabSelect = onEmoticonTabSelect;
		
		// Inflating with attachToRoot false returns the item layout itself, which addView then
		// attaches; this must happen before init so findViewById can find the icon.
		addView(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_emoticon_tab_item, this, false));
		
		init();
	}
	
	private void init(){
		
		ivIcon = (ILImageView)findViewById(R.id.iv_emo_tab_icon);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking does not change this tab's look; only the tab id is passed on to the
				// listener.
				onEmoticonTabSelect.onSelect(tabItem.getTabId());
			}
		});
	}
	
	/**
	 * 탭 선택
	 */
	public void setClick(){
		
		// Ids are compared with equals, so a null tab id throws here; the same four ids are
		// checked in setUnClick.
		if(tabItem.getTabId().equals("EMOTICON_HISTORY")){
			
			ivIcon.setImageResource(R.drawable.emoticon_history_tab_p);
			
		}else if(tabItem.getTabId().equals("EMOCITON_BASE")){
			
			ivIcon.setImageResource(R.drawable.emoticon_basic_tab_p);
			
		}else if(tabItem.getTabId().equals("EMOTICON_MORE")){
			
			ivIcon.setImageResource(R.drawable.cm_ico_circle_menu_plus);
			
		}else if(tabItem.getTabId().equals("EMOTICON_SETTING")){
			
			ivIcon.setImageResource(R.drawable.emo_settings_tab_p);
			
		}else{
			String filePath = FileIOUtil.getDefaultDiskCachePath(context, "emoticon");
			String downloadUrl = ImageUtil.getDownLoadURL(context,"8",tabItem.getTabId(), "1");
			
			if(imageLoader != null){
				// Requests the icon under the key tab id plus _p; a null result, like a null
				// loader, leaves the placeholder thumbnail showing.
				Bitmap bm = imageLoader.addLoadData(downloadUrl, 0, tabItem.getTabId() + "_p",ivIcon,filePath,null,null);
				if(bm==null) ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
			}else{
				ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
			}
		}
		
		// White background marks the selected tab; setUnClick resets it to transparent.
		setBackgroundColor(getResources().getColor(R.color.common_white));
	}
	
	/**
	 * 탭 해제
	 */
	public void setUnClick(){
		
		if(tabItem.getTabId().equals("EMOTICON_HISTORY")){
			
			ivIcon.setImageResource(R.drawable.emoticon_history_tab_n);
			
		}else if(tabItem.getTabId().equals("EMOCITON_BASE")){
			
			ivIcon.setImageResource(R.drawable.emoticon_basic_tab_n);
			
		}else if(tabItem.getTabId().equals("EMOTICON_MORE")){
			
			ivIcon.setImageResource(R.drawable.cm_ico_circle_menu_plus);
			
		}else if(tabItem.getTabId().equals("EMOTICON_SETTING")){
			
			ivIcon.setImageResource(R.drawable.emo_settings_tab_n);
			
		}else{
			String filePath = FileIOUtil.getDefaultDiskCachePath(context, "emoticon");
			String downloadUrl = ImageUtil.getDownLoadURL(context,"8",tabItem.getTabId(), "1");
			
			if(imageLoader != null){
				Bitmap bm = imageLoader.addLoadData(downloadUrl, 0, tabItem.getTabId() + "_p",ivIcon,filePath,null,null);
				if(bm==null) ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
			}else{
				ivIcon.setImageResource(R.drawable.cm_ico_image_thum);
			}
		}
		
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}
}
