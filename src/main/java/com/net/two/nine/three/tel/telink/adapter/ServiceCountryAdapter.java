/*
 * Builds a country picker list that mixes section header rows and country rows, each drawn from a
 * CountryItem in the caller's list. Both kinds of row share one inflated layout, and getView
 * switches between the tag text and the body holding the flag, name and code. The scroll listener
 * mirrors the scroll state into a flag on the ListView. That ListView must be an ExtendedListView,
 * because the listener casts it.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceCountryAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
    /**
     * This field is public and getAdapterData returns it as the live list, so outside edits reach
     * getView directly. setItems swaps in a new list and redraws.
     */
    public ArrayList<CountryItem> items = null;
    private ListView lv;
    private CountryUtil cUtil;
    
    public ServiceCountryAdapter(Context context, ArrayList<CountryItem> items,ListView lv,CountryUtil cUtil) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.cUtil=cUtil;
        this.lv=lv;
        this.lv.setOnScrollListener(scrollListener);
    }

    public List<CountryItem> getAdapterData() {
    	return items;
    }
    
    public void setItems(ArrayList<CountryItem> items) {
    	this.items = items;
        notifyDataSetChanged();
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
        // Ids are positions, so they are not stable when headers or countries are added.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CountryHoler cHolder;
    	CountryItem item = items.get(position);
    	if (convertView==null) {
    		cHolder = new CountryHoler();
            convertView=inflater.inflate(R.layout.activity_service_country_select_item, parent,false);
            cHolder.tvTag = (TextView)convertView.findViewById(R.id.tv_country_select_item_tag);
            cHolder.llBody = (LinearLayout)convertView.findViewById(R.id.ll_country_select_item_body);
            cHolder.ivFlag = (ImageView)convertView.findViewById(R.id.iv_country_select_item_flag);
            cHolder.tvName = (TextView)convertView.findViewById(R.id.tv_country_select_item_name);
            cHolder.tvCountryCode = (TextView)convertView.findViewById(R.id.tv_country_select_item_number);
            convertView.setTag(cHolder);
    	}else{
    		cHolder=(CountryHoler)convertView.getTag();
    	}
    	// Each case sets both visibilities because the row may be recycled from the other kind. An
    	// iType other than 0 or 1 leaves the recycled view as it was.
    	switch(item.iType){
    	case 0:
    		// section header row
    		cHolder.tvTag.setVisibility(View.VISIBLE);
    		cHolder.llBody.setVisibility(View.GONE);
    		cHolder.tvTag.setText(item.strCountryName);
    		break;
    	case 1:
    		// country row
    		cHolder.tvTag.setVisibility(View.GONE);
    		cHolder.llBody.setVisibility(View.VISIBLE);
    		// CountryUtil turns the item's unique id into the drawable resource used for the flag.
    		cHolder.ivFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
    		cHolder.tvName.setText(item.strCountryName);
    		cHolder.tvCountryCode.setText(item.strCountryCode);
    		break;
    	}
        return convertView;
    
    }
   
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				// The flag is true while dragging or flinging and false otherwise. It is written
				// only when it differs from the current value, so a second fling event does not
				// call the setter again.
				if(!((ExtendedListView)lv).getIsScrollPanal()){
					((ExtendedListView)lv).setIsScrollPanal(true);
				}
			}else{
				if(((ExtendedListView)lv).getIsScrollPanal()){
					((ExtendedListView)lv).setIsScrollPanal(false);
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	public class CountryHoler {
        public TextView tvTag;
        public LinearLayout llBody;
        public ImageView ivFlag;
        public TextView tvName;
        public TextView tvCountryCode;
        public LinearLayout llRate;
        public TextView tvLandRate;
        public TextView tvMobileRate;
    }
	
}
