/*
 * Lists contacts as FRelationInfo rows with a name, a phone number and a check box for choosing
 * whom to invite by SMS. The check state lives in each item's isFavorites value, where 1 means
 * checked. getView binds that value into the row, the check box's click listener flips it between
 * 1 and 2 in place, and getCheckData later collects every item whose value is 1. Recycled rows
 * keep their views in an InviteListViewHolder tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;

import java.util.ArrayList;

public class InviteSMSAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<FRelationInfo> items = null;

	public InviteSMSAdapter(Context context, ArrayList<FRelationInfo> items) {
		mContext = context;
		this.items = items;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Scans the current list in order and returns a new list holding only items whose isFavorites
	 * is 1; an empty source gives an empty result, and the items themselves are shared with the
	 * adapter's list.
	 */
	public ArrayList<FRelationInfo> getCheckData(){
		ArrayList<FRelationInfo> addItems = new ArrayList<FRelationInfo>();
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).getIsFavorites() == 1){
				addItems.add(items.get(i));
			}
		}
		return addItems;
	}
	
	public ArrayList<FRelationInfo> getAdapterData(){
		return items;
	}
	
	/**
	 * Swaps in a new list and asks the view to redraw, so later getCheckData calls read the new
	 * list's flags.
	 */
	public void setAdapterData(ArrayList<FRelationInfo> items){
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FRelationInfo info = items.get(position);
		
		InviteListViewHolder holder;
		if(convertView == null) {
			holder = new InviteListViewHolder();
			convertView = inflater.inflate(R.layout.activity_invite_sms_item, parent, false);
			holder.llItemBody = (LinearLayout)convertView.findViewById(R.id.ll_invite_sms_item);
			holder.ivItemCheck = (ImageView)convertView.findViewById(R.id.iv_invite_sms_item_check);
			holder.tvItemName = (TextView)convertView.findViewById(R.id.tv_invite_sms_item_name);
			holder.tvItemPhoneNum = (TextView)convertView.findViewById(R.id.tv_invite_sms_item_phone_num);
			holder.vListDivider = convertView.findViewById(R.id.v_list_divider);
			convertView.setTag(holder);
		}else{
			holder = (InviteListViewHolder) convertView.getTag();
		}
		
		settingView(info, holder);
		
		return convertView;
	}
	
	private void settingView(final FRelationInfo info, final InviteListViewHolder holder){
		holder.tvItemName.setText(info.getSaveName());
		holder.tvItemPhoneNum.setText(info.getDisplayPhoneNumber());
		
		if(info.getIsFavorites() == 1){
			holder.ivItemCheck.setImageResource(R.drawable.check_box_on);
		}else{
			holder.ivItemCheck.setImageResource(R.drawable.check_box_off);
		}
		// A new listener is set on each bind so that a recycled row toggles the item it now shows;
		// 2 becomes 1 (on), and any other value, e.g. 1 or 0, becomes 2 (off).
		holder.ivItemCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(info.getIsFavorites() == 2){
					info.setIsFavorites(1);
					holder.ivItemCheck.setImageResource(R.drawable.check_box_on);
				}else{
					info.setIsFavorites(2);
					holder.ivItemCheck.setImageResource(R.drawable.check_box_off);
				}
			}
		});
	}
	
	public class InviteListViewHolder {
		public LinearLayout llItemBody = null;
		public ImageView ivItemCheck = null;
		public TextView tvItemName = null;
		public TextView tvItemPhoneNum = null;
		public View vListDivider = null;
	}
	
	
	
}
