/*
 * Shows a checklist of VNItem numbers, drawing each row's checkbox from a caller-owned map from
 * vNumber to its selected state. The adapter keeps a reference to that map, so after the caller
 * changes selections a notifyDataSetChanged redraws the boxes.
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
import com.net.two.nine.three.tel.telink.info.VNItem;

import java.util.List;
import java.util.Map;

public class DataMergeVNAdapter extends BaseAdapter{
	
	private Context mContext						= null;
	private LayoutInflater inflater					= null;
	private List<VNItem> items						= null;
	private Map<String, Boolean> map				= null;

	
	public DataMergeVNAdapter(Context context, List<VNItem> items, Map<String, Boolean> selectedList){
		
		mContext		= context;
		this.items 		= items;
		this.map		= selectedList;
		inflater		= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		VNItem item = items.get(position);
		DataMergeVNHolder holder = null;

		if (convertView == null) {

			// Holder is a class represent a view.
			holder = new DataMergeVNHolder();

			// Get layout
			convertView = inflater.inflate(R.layout.activity_data_merge_item2, parent, false);

			holder.ivDataMergeItem2 = (ImageView) convertView.findViewById(R.id.iv_data_merge_item2);
			holder.tvDataMergeItem2 = (TextView) convertView.findViewById(R.id.tv_data_merge_item2_number);

			convertView.setTag(holder);

		} else 	{
			
			holder = (DataMergeVNHolder) convertView.getTag();
		}
		
		// The box is reset to off first because a recycled row may still show on. Every item's
		// vNumber must be a key in the map, as the Boolean is unboxed directly in the test.
		holder.ivDataMergeItem2.setImageResource(R.drawable.check_box_off);
		
		if (map.get(item.vNumber)) {
			
			holder.ivDataMergeItem2.setImageResource(R.drawable.check_box_on);
		}
		
		// The visible text is displayNumber; vNumber serves only as the selection key.
		holder.tvDataMergeItem2.setText(item.displayNumber);
		
		return convertView;
	}

	/**
	 * Caches one row's checkbox and number views as the row view's tag.
	 */
	public class DataMergeVNHolder {
		
		public ImageView ivDataMergeItem2 = null;
		public TextView tvDataMergeItem2 = null;
	}
}
