/*
 * Supplies a list view with rows built from a list of strings. Each row is one inflated item
 * layout whose TextView shows the string at that position, and recycled rows are reused by keeping
 * their TextView in the row's tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

import java.util.ArrayList;

/**
 * Adapter for the string list popup; each row shows one string.
 */
public class FriendsListPopUpAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> pItems = null;

	public FriendsListPopUpAdapter(Context context, ArrayList<String> items) {
		pItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return pItems.size();
	}

	@Override
	public Object getItem(int position) {
		return pItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_image_select_config_pop_item, parent, false);
			tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			// Caching the TextView in the tag lets the else branch skip findViewById on reused
			// rows.
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(pItems.get(position));
		return convertView;
	}
}
