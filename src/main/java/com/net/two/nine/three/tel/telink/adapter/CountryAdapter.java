/*
 * Lists countries for selection, mixing category tag rows (iType 0) with country rows (iType 1).
 * Country rows show a flag, name and country code and, when enabled, call rates. getView binds
 * each row to one fixed layout and caches its views in a CountryHoler tag. Rate cells are filled
 * from a caller-supplied table of RateInfo, keyed by a string built from the device's location
 * country and the target country's unique id. setItems and setCallMode change state and redraw
 * through notifyDataSetChanged.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CountryAdapter extends BaseAdapter {
	private Context mContext							= null;
	private LayoutInflater inflater						= null;
	/**
	 * Public, so callers can read or replace the list directly; setItems is the route that also
	 * redraws.
	 */
	public ArrayList<CountryItem> items					= null;
	private boolean isVoice								= true;
	private boolean isShowRate							= true;
	private CountryUtil cUtil							= null;
	private ListView lv									= null;
	private Hashtable<String, RateInfo> rateInfo		= null;
	private String strCurLoc							= "";
	
	/**
	 * rateInfo must be non-null whenever isShowRate is true, because getView looks entries up in
	 * it without a check.
	 */
	public CountryAdapter(Context context, ArrayList<CountryItem> items, CountryUtil cUtil, boolean isShowRate, boolean isVoice, ListView lv, Hashtable<String, RateInfo> rateInfo, String voiceCallType)
	{
		this.mContext	= context;
		this.inflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items		= items;
		this.cUtil		= cUtil;
		this.isShowRate	= isShowRate;
		this.isVoice	= isVoice;
		this.lv			= lv;
		// A ListView keeps a single scroll listener, so this replaces any listener set on it
		// before.
		this.lv.setOnScrollListener(scrollListener);
		this.rateInfo   = rateInfo;
		
		// Captured once, at construction time.
		strCurLoc		= DeviceInfoUtil.getLocCtr(mContext);
		
	}

	public List<CountryItem> getAdapterData() {
		return items;
	}
	
	public void setCallMode(boolean isVoice) {
		this.isVoice = isVoice;
		this.notifyDataSetChanged();
	}
	
	public void setItems(ArrayList<CountryItem> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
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
		
		CountryItem item = items.get(position);
        CountryHoler cHolder = null;
        
        if (convertView == null) {

            // Holder is a class represent a view.
        	cHolder = new CountryHoler();

            // Get layout
        	convertView = inflater.inflate(R.layout.activity_country_select_item, parent, false);
        	
            cHolder.tvTag           = (TextView)convertView.findViewById(R.id.tv_country_select_item_tag);
            cHolder.llBody          = (LinearLayout)convertView.findViewById(R.id.ll_country_select_item_body);
            cHolder.ivFlag          = (ImageView)convertView.findViewById(R.id.iv_country_select_item_flag);
            cHolder.tvName          = (TextView)convertView.findViewById(R.id.tv_country_select_item_name);
            cHolder.tvCountryCode   = (TextView)convertView.findViewById(R.id.tv_country_select_item_number);
            cHolder.llRate          = (LinearLayout)convertView.findViewById(R.id.ll_country_select_item_rate);
            cHolder.tvMobileRate    = (TextView)convertView.findViewById(R.id.tv_country_select_item_rate_mobile);
            cHolder.tvLandRate      = (TextView)convertView.findViewById(R.id.tv_country_select_item_rate_land);
            
            convertView.setTag(cHolder);
        } else {
        	
           cHolder = (CountryHoler) convertView.getTag();
        }
        
        // Display it: 0 is a category tag, 1 a country row
		switch (item.iType)
		{
		case 0:
		    {
		        cHolder.tvTag.setVisibility(View.VISIBLE);
		        cHolder.llBody.setVisibility(View.GONE);
		        cHolder.tvTag.setText(item.strCountryName);
		    }
			break;
		case 1:
		    {
		        cHolder.tvTag.setVisibility(View.GONE);
                cHolder.llBody.setVisibility(View.VISIBLE);

                // Flag and name both come from CountryUtil via the unique id; strCountryName is
                // shown only on tag rows.
                CountryUtil.setCountryInfo(cUtil, item.strUniqueId, cHolder.ivFlag, cHolder.tvName);
                
                cHolder.tvCountryCode.setText(item.strCountryCode);
                
                if(isShowRate) {
                	
                	cHolder.llRate.setVisibility(View.VISIBLE);

                	RateInfo rateitem;
                	
                	String rateKey = "";
                	
                	// The key joins the current location country, the fixed segment "1002" and the
                	// country's unique id. It must match the keys the caller used when filling
                	// rateInfo.
                	rateKey = DeviceInfoUtil.getLocCtr(mContext) + "1002" + item.strUniqueId;

                	rateitem = rateInfo.get(rateKey);
                	
                	// Both state fields must be non-null on a found entry, since equals is called
                	// on them; a state other than F or P shows the raw rate string.
                	if ( rateitem != null ) {
                		if(rateitem.landlineFreeState.equals("F")) { // free call
                			cHolder.tvLandRate.setText("Free");
                		} else if(rateitem.landlineFreeState.equals("P")) { //promotion free call
                			cHolder.tvLandRate.setText("P.F");
                		} else {
                			cHolder.tvLandRate.setText(rateitem.landlineRate);
                		}
                		
                		if(rateitem.mobileFreeState.equals("F")) { // free call
                			cHolder.tvMobileRate.setText("Free");
                		} else if(rateitem.mobileFreeState.equals("P")) { // promotion free call
                			cHolder.tvMobileRate.setText("P.F");
                		} else {
                			cHolder.tvMobileRate.setText(rateitem.mobileRate);
                		}
                	} else {
                		// When no entry matches the key, both cells show a dash.
                		cHolder.tvMobileRate.setText("-");
                		cHolder.tvLandRate.setText("-");
                	}
                	
                } else {
                	// Hiding the whole rate block covers both cells, so their old text needs no
                	// reset.
                	cHolder.llRate.setVisibility(View.GONE);
                }
		    }
			break;
		}
		
		return convertView;
	}
	
	public class CountryHoler {
        public TextView tvTag           = null;
        public LinearLayout llBody      = null;
        public ImageView ivFlag         = null;
        public TextView tvName          = null;
        public TextView tvCountryCode   = null;
        public LinearLayout llRate      = null;
        public TextView tvMobileRate    = null;
        public TextView tvLandRate      = null;
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
