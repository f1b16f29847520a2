/*
 * Lists sound names as radio rows with one selected entry. The selection is matched by string
 * equality against the name given to setSelectSound, which also redraws the list.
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

import java.util.ArrayList;
import java.util.List;

public class SoundSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<String> items = null;
	private String selectSound;
	
    public SoundSelectAdapter(Activity context, ArrayList<String> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Must be called before the list first draws, since getView calls equals on this field. A name
     * that is not in the list leaves every radio off.
     */
    public void setSelectSound(String selectSound) {
    	this.selectSound=selectSound;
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
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	String info = items.get(position);
    	CityListViewHolder gHolder = null;
    	
    	if (convertView==null) {
    		gHolder = new CityListViewHolder();
            convertView=inflater.inflate(R.layout.activity_sound_select_item, parent,false);
            gHolder.llLayout = (LinearLayout)convertView.findViewById(R.id.ll_sound_select_item);
            gHolder.ivRadio = (ImageView)convertView.findViewById(R.id.iv_sound_select_item_radio);
            gHolder.tvName = (TextView)convertView.findViewById(R.id.tv_sound_select_item_name);
            convertView.setTag(gHolder);
    	}else{
    		gHolder = (CityListViewHolder)convertView.getTag();
    	}
	    // Duplicate names in the list would all show as selected.
	    if(selectSound.equals(info)){
			gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_on);
	    }else{
			gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_off);
	    }
		// The last row gets the cm_btn_layout background and the rest get cm_btn_layout_top; with
		// 4 items, only position 3 uses the former. Padding is set again after the background
		// because setting a background drawable can replace the view's padding.
		if (position == items.size() - 1) {
			gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout);
			gHolder.llLayout.setPadding(20, 20, 20, 20);
        }else{
			gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout_top);
			gHolder.llLayout.setPadding(20, 20, 20, 20);
        }
		gHolder.tvName.setText(info);
        return convertView;
    }

	/**
	 * Holds the radio, the name and the row container, each found once per inflated view.
	 */
	public class CityListViewHolder {
		public LinearLayout llLayout;
        public ImageView ivRadio;
        public TextView tvName;
    }
}
