/*
 * Fills a grid of main-menu tiles, each showing a name, an icon resource and an optional count
 * badge taken from a MainMenuInfo. Every tile is inflated from the layout id passed in and forced
 * to a square of itemSize pixels, and recycled tiles reuse their holder tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MainMenuInfo;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private List<MainMenuInfo> gGridItems = null;
	private int itemSize = 0;

	public MainMenuAdapter(Activity context, int layoutId, ArrayList<MainMenuInfo> items, int itemSize) {
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		gGridItems = items;
		this.itemSize = itemSize;
	}
	
	/**
	 * Replaces the tile list and redraws the grid.
	 */
	public void setAdapterData(ArrayList<MainMenuInfo> items){
		gGridItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gGridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gGridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MainMenuInfo info = gGridItems.get(position);
		GroupGridViewHolder gHolder;
		if(view == null){
			gHolder = new GroupGridViewHolder();
			view = inflater.inflate(layoutId, parent, false);
			// For example, itemSize 200 gives a 200 by 200 tile whatever size the layout itself
			// declares; this is applied once per inflated view, and recycled tiles keep it.
			AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(itemSize, itemSize);
			view.setLayoutParams(gvContentParam);
			gHolder.tvName = (TextView) view.findViewById(R.id.tv_main_menu_name);
			gHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_main_menu_icon);
			gHolder.tvCount = (TextView) view.findViewById(R.id.tv_main_menu_count);
			view.setTag(gHolder);
		}else{
			gHolder = (GroupGridViewHolder) view.getTag();
		}
		// A zero count hides the badge; any other count is shown as text capped at 99, so 42 shows
		// 42 and 150 shows 99+.
		if(info.count == 0){
			gHolder.tvCount.setVisibility(View.GONE);
		}else{
			gHolder.tvCount.setVisibility(View.VISIBLE);
			String count = String.valueOf(info.count);
			if(info.count > 99){
				count = "99+";
			}
			gHolder.tvCount.setText(count);
		}
		
		gHolder.tvName.setText(info.itemTxt);
		gHolder.ivIcon.setImageResource(info.resourceId);
		return view;
	}
	
	public class GroupGridViewHolder{
		public TextView tvName = null;
		public ImageView ivIcon = null;
		public TextView tvCount = null;
	}
}
