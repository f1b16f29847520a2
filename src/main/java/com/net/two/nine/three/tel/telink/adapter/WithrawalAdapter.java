/*
 * Shows withdrawal options as a single-choice radio list: the row at selectPos gets the on radio
 * image and every other row gets the off image. setSelectPos stores the choice and calls
 * notifyDataSetChanged so all visible rows rebind. The initial value of -1 matches no position, so
 * nothing starts selected.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.WithdrawalItem;

import java.util.ArrayList;
import java.util.List;

public class WithrawalAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<WithdrawalItem> items = null;
	private int selectPos = -1;

	public WithrawalAdapter(Activity context, ArrayList<WithdrawalItem> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public void setSelectPos(int pos) {
		selectPos = pos;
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
		WithdrawalItem info = items.get(position);
		CityListViewHolder gHolder = null;

		if (convertView == null) {
			gHolder = new CityListViewHolder();
			convertView = inflater.inflate(R.layout.activity_membership_withdrawal_item, parent, false);
			gHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.ll_membership_withrawal_item);
			gHolder.ivRadio = (ImageView) convertView.findViewById(R.id.iv_membership_withrawal_item_radio);
			gHolder.tvName = (TextView) convertView.findViewById(R.id.tv_membership_withrawal_item_name);

			convertView.setTag(gHolder);
		} else {
			gHolder = (CityListViewHolder) convertView.getTag();
		}

		if (selectPos == position) {
			gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_on);
		} else {
			gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_off);
		}

		// The last row gets the cm_btn_layout background and every earlier row gets
		// cm_btn_layout_top; with three items, positions 0 and 1 get the top style and position 2
		// the other.
		if (position == getCount() - 1) {
			gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout);
			// Padding is applied after the background in both branches because setting a
			// background drawable can replace the view's padding with the drawable's own.
			gHolder.llLayout.setPadding(20, 20, 20, 20);
		} else {
			gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout_top);
			gHolder.llLayout.setPadding(20, 20, 20, 20);
		}

		gHolder.tvName.setText(info.strContents);

		return convertView;
	}

	public class CityListViewHolder {
		public LinearLayout llLayout;
		public ImageView ivRadio;
		public TextView tvName;
	}
}
