/*
 * Feeds a popup list of call-log filter categories. Each row shows the caller-supplied label at
 * that index and an icon that setImageIcon picks from the same index. Because the icon depends
 * only on position, the label list must be ordered to match the POSITION_ constants.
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

import java.util.ArrayList;

public class CallLogPopUpAdapter extends BaseAdapter
{

	private LayoutInflater inflater = null;
	/**
	 * Row labels, indexed by the same positions as the constants below; the adapter keeps the
	 * caller's list object itself.
	 */
	private ArrayList<String> pItems;
	/**
	 * Row indices that double as icon keys, so row 1 always gets the missed-call icon whatever its
	 * label says.
	 */
	public static final int POSITION_ALL = 0;
	public static final int POSITION_MISSED = 1;
	public static final int POSITION_OUT = 2;
	public static final int POSITION_INCOME = 3;
	public static final int POSITION_VOICE = 4;
	public static final int POSITION_DATA = 5;
	public static final int POSITION_OTO = 6;
	
	public CallLogPopUpAdapter(Context context,ArrayList<String> items)
	{
		pItems = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return pItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return pItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A row is inflated and its views cached in a holder tag only when no convertView is passed
	 * in; otherwise the holder stored on the recycled view is reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String item = pItems.get(position);
		
		CallLogPopupViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.activity_call_log_popup_item, parent, false);
			holder = new CallLogPopupViewHolder();
			
			holder.tv = (TextView)convertView.findViewById(R.id.tv_call_log_popup_item_category);
			holder.iv = (ImageView)convertView.findViewById(R.id.iv_call_log_popup_item_pic);
			
			convertView.setTag(holder);
		}else{
			holder = (CallLogPopupViewHolder)convertView.getTag();
		}
		
		// The icon is set on every bind because a recycled row still carries the previous row's
		// icon.
		setImageIcon(position, holder.iv);
		holder.tv.setText(item);
		
		return convertView;
	}
	
	public class CallLogPopupViewHolder
	{
		public TextView tv;
		public ImageView iv;
	}

	/**
	 * 이미지 Resource 지정
	 * @param pos
	 * @param iv
	 */
	public static void setImageIcon(int pos,ImageView iv){
		// Static, so it can be called without an adapter instance; a pos outside 0 to 6 matches no
		// case and leaves the ImageView's current image in place.
		switch (pos) {
		case POSITION_ALL:
			iv.setImageResource(R.drawable.calllog_ico_all);
			break;
		case POSITION_MISSED:
			iv.setImageResource(R.drawable.calllog_ico_miss);
			break;
		case POSITION_OUT:
			iv.setImageResource(R.drawable.calllog_ico_outgoing);
			break;
		case POSITION_INCOME:
			iv.setImageResource(R.drawable.calllog_ico_incoming);
			break;
		case POSITION_VOICE:
			iv.setImageResource(R.drawable.calllog_ico_voice_m);
			break;
		case POSITION_DATA:
			iv.setImageResource(R.drawable.calllog_ico_premium_m);
			break;
		case POSITION_OTO:
			iv.setImageResource(R.drawable.calllog_ico_oto_m);
			break;
		}
	}
}
