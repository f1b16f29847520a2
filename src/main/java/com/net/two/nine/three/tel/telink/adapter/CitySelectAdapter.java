/*
 * Lists selectable cities for a location picker. Each LocationCityItem row shows its name in the
 * device language and an arrow when its iLowCnt is non-zero. Rows are recycled through a
 * CityListViewHolder tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.LocationCityItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class CitySelectAdapter extends BaseAdapter{
	
	private LayoutInflater inflater 					= null;
	private List<LocationCityItem> cityItems				= null;
	/**
	 * The language code is read once in the constructor, so a language change during the adapter's
	 * lifetime is not picked up.
	 */
	private String strLangCd							= "";
	
	public CitySelectAdapter(Activity context, ArrayList<LocationCityItem> items){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cityItems = items;
		strLangCd = DeviceInfoUtil.getLanguage(context);
	}
	
	@Override
	public int getCount() {
		return cityItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cityItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationCityItem info = cityItems.get(position);
		
		CityListViewHolder gHolder;
		if(convertView==null){
			gHolder = new CityListViewHolder();
			
			convertView = inflater.inflate(R.layout.activity_location_city_select_item, parent, false);
			gHolder.tvName = (TextView)convertView.findViewById(R.id.tv_location_city_select_item_name);
			gHolder.ivNext = (ImageView)convertView.findViewById(R.id.iv_location_city_select_item_arrow);
			
			convertView.setTag(gHolder);
		}else{
			gHolder = (CityListViewHolder)convertView.getTag();
		}
		// The arrow's visibility is set in both cases on each bind because recycled rows keep
		// their previous state; iLowCnt 0 hides it and any other value shows it.
		if(info.iLowCnt == 0){
			gHolder.ivNext.setVisibility(View.GONE);
		}else{
			gHolder.ivNext.setVisibility(View.VISIBLE);
		}
		// getName chooses the city name for the language code read at construction.
		gHolder.tvName.setText(info.getName(strLangCd));
		
		return convertView;
	}
	
	public class CityListViewHolder{
		public TextView tvName;
		public ImageView ivNext;
	}
}
