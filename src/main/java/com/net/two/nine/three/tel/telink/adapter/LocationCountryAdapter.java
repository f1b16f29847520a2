/*
 * Supplies a country picker list in which each CountryItem is either a section header or a country
 * row with a flag and its name followed by its code in brackets. The constructor also installs a
 * scroll listener on the given list view, which must be an ExtendedListView: while the list is
 * flung or touch-scrolled the listener sets that view's scroll-panel flag, and it clears the flag
 * once scrolling stops. Flag images come from the CountryUtil, looked up by the item's unique id.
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

public class LocationCountryAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private CountryUtil cUtil = null;
	private ListView lv = null;
	public ArrayList<CountryItem> items = null;
	
	public LocationCountryAdapter(Context context, ArrayList<CountryItem> items, CountryUtil cUtil, ListView lv){
		this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.cUtil = cUtil;
		this.lv = lv;
		// The scrollListener field is already set at this point, because field initializers run
		// before the constructor body.
		this.lv.setOnScrollListener(scrollListener);
	}
	
	public List<CountryItem> getAdapterData(){
		return items;
	}
	
	/**
	 * Replaces the public items list and redraws; getCount and getView always read whichever list
	 * is current.
	 */
	public void setItems(ArrayList<CountryItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The getter check means the setter is called only on a real change; a fling that
			// follows a touch scroll finds the flag already true and leaves it alone.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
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
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	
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
	public View getView(int position, View view, ViewGroup parent){
		final CountryItem item = items.get(position);
		CountryHoler cHolder;
		if(view == null){
			cHolder = new CountryHoler();
			view = inflater.inflate(R.layout.activity_location_select_item, parent, false);
			cHolder.tvTag = (TextView) view.findViewById(R.id.tv_location_select_item_tag);
			cHolder.llBody = (LinearLayout) view.findViewById(R.id.ll_location_select_item_body);
			cHolder.ivFlag = (ImageView) view.findViewById(R.id.iv_location_select_item_flag);
			cHolder.tvName = (TextView) view.findViewById(R.id.tv_location_select_item_name);
			view.setTag(cHolder);
		}else{
			cHolder = (CountryHoler) view.getTag();
		}
		// 0: section header, 1: country row
		switch (item.iType) {
			case 0:
				cHolder.tvTag.setVisibility(View.VISIBLE);
				cHolder.llBody.setVisibility(View.GONE);
				cHolder.tvTag.setText(item.strCountryName);
				break;
			case 1:
				cHolder.tvTag.setVisibility(View.GONE);
				cHolder.llBody.setVisibility(View.VISIBLE);
				cHolder.ivFlag.setImageResource(cUtil.getFlag(item.strUniqueId));
				cHolder.tvName.setText(item.strCountryName + "(" + item.strCountryCode + ")");
				break;
		}
		return view;
	}
	
	public class CountryHoler{
		public LinearLayout llBody = null;
		public TextView tvTag = null;
		public ImageView ivFlag = null;
		public TextView tvName = null;
	}
	
}
