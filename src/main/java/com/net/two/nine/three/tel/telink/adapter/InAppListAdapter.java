/*
 * Feeds a list of in-app purchase options to a list view, one row per
 * ChargeCreditActivity.InAppData, with a radio-style check icon and the item's description text.
 * Rows are recycled through an InAppHolder stored as the view tag, so ids are looked up only when
 * a row is first inflated.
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
import com.net.two.nine.three.tel.telink.fragment.activity.ChargeCreditActivity;

import java.util.ArrayList;
import java.util.List;

public class InAppListAdapter extends BaseAdapter{
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private List<ChargeCreditActivity.InAppData> items = null;
	
	/**
	 * Keeps a reference to the caller's list, not a copy, so changes the caller makes to it appear
	 * after notifyDataSetChanged.
	 */
	public InAppListAdapter(Context context,ArrayList<ChargeCreditActivity.InAppData> listItems ){
		mContext = context;
		items = listItems;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		final ChargeCreditActivity.InAppData data = items.get(position);
		InAppHolder holder;
		if (convertView == null) {
			holder = new InAppHolder();
			convertView = inflater.inflate(R.layout.activity_charge_credit_item, parent, false);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		}else{
			holder = (InAppHolder) convertView.getTag();
		}
		// Both branches set the icon because a recycled row may still show the previous item's
		// state; isSelect true draws the on radio and false the off one.
		if(data.isSelect)
			holder.ivCheck.setImageResource(R.drawable.setting_ico_radio_button_on);
		else
			holder.ivCheck.setImageResource(R.drawable.setting_ico_radio_button_off);
		
		holder.tvPrice.setText(data.description);
		return convertView;
	}
	
	public class InAppHolder{
		public ImageView ivCheck = null;
		public TextView tvPrice = null;
	}

}
