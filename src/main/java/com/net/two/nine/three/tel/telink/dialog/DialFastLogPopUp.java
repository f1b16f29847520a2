/*
 * Inline view that lists FastLogInfo entries, with thumbnails loaded through a passed ImageLoader,
 * and hands the tapped entry to an OnPopUpItemClickListener. The four-argument constructor copies
 * the entries, inflates the layout and then binds an adapter. setItems can later put in another
 * list.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.DialFastLogPopUpAdapter;
import com.net.two.nine.three.tel.telink.info.global.FastLogInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 자주 사용하는 번호 로그 사용중 플로팅 버튼 누를때 나타나는 리스트
 * 
 *
 */
public class DialFastLogPopUp extends LinearLayout {
	private Context mContext = null;
	private OnPopUpItemClickListener mListener = null;
	private DialFastLogPopUpAdapter myAdapter = null;
	
	private ImageLoader thumbImageLoader = null;
	
	/**
	 * Used for click lookups, so a position from the ListView indexes this list.
	 */
	private ArrayList<FastLogInfo> items = null;
	
	private ListView lvList;
	
	/**
	 * Leaves the listener, items and loader null, so taps are ignored and no adapter is set until
	 * setItems runs.
	 */
	public DialFastLogPopUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public DialFastLogPopUp(Context context, OnPopUpItemClickListener listener, ArrayList<FastLogInfo> nItems, ImageLoader itemThumbImageLoader) {
		super(context);
		mContext = context;
		mListener = listener;
		items = new ArrayList<FastLogInfo>();
		// Copied into a new list, so later adds or removes on the caller's list do not change this
		// one.
		items.addAll(nItems);
		thumbImageLoader = itemThumbImageLoader;
		
		init();
		// init has to come first because setItems needs lvList.
		setItems(items);
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_dial_center_fast_log_pop_up, this, false);
		this.addView(v);
		
		lvList = (ListView) findViewById(R.id.lv_dial_center_fast_log_pop_up);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null && items != null) {
					mListener.onPopUpItemClick(items.get(position));
				}
			}
		});
	}
	
	public void setItems(ArrayList<FastLogInfo> nItems) {
		// Keeps the caller's list itself, not a copy, so the click handler reads from that list.
		items = nItems;
		
		myAdapter = new DialFastLogPopUpAdapter(mContext, items, thumbImageLoader);
		lvList.setAdapter(myAdapter);
	}
	
	public interface OnPopUpItemClickListener {
		abstract void onPopUpItemClick(FastLogInfo itemInfo);
	}
	
}
