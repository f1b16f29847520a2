/*
 * Binds a list of EmoticonCategInfo entries to rows that each hold one TextView. In setting mode a
 * row shows only the category name; otherwise it shows "name(count)". The list and the mode are
 * held by reference and read on each getView call. setListData redraws the list, while
 * setIsSettingMode only takes effect at the next redraw.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonCategInfo;

import java.util.ArrayList;

public class EmoticonCategoryListAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<EmoticonCategInfo> cItems = null;
	private boolean isSettingMode = false;
	
	public EmoticonCategoryListAdapter(Context context, ArrayList<EmoticonCategInfo> items) {
		super();
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cItems = items;
	}

	public void setListData(ArrayList<EmoticonCategInfo> items) {
		cItems = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old text until the
	 * caller refreshes the list.
	 */
	public void setIsSettingMode(boolean isSet) {
		isSettingMode = isSet;
	}
	
	@Override
	public int getCount() {
		return cItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoticonCategInfo item = cItems.get(position);
		
		TextView tvCategInfo = null;

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.activity_emoticon_category_list_item, parent, false);
			tvCategInfo = (TextView)convertView.findViewById(R.id.tv_emoticon_download_item_info);
			// The TextView itself is stored as the tag, so a reused row skips the findViewById
			// lookup.
			convertView.setTag(tvCategInfo);
		}else {
			tvCategInfo = (TextView)convertView.getTag();
		}
		
		if (isSettingMode) {
			if (!TextUtils.isEmpty(item.emoCategoryName)) {
				tvCategInfo.setText(item.emoCategoryName);
			} 
		} else {
			// Both fields must be non-empty: for name "Faces" and count "12" the text becomes
			// "Faces(12)". If either is empty, the text is left as it was.
			if (!TextUtils.isEmpty(item.emoCategoryName) && !TextUtils.isEmpty(item.emoCategoryCount)) {
				tvCategInfo.setText(item.emoCategoryName + "(" + item.emoCategoryCount + ")");
			} 
		}
		
		return convertView;
	}
}
