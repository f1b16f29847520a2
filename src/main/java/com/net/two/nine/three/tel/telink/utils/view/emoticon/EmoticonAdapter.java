/*
 * Builds one GridView page per entry in the emoTable of the wrapper found under emoKey, filling
 * each grid with an EmoticonGridAdapter over that page's list. The base key uses 6 columns, a
 * small item layout and one third of the given height per item. Every other key uses 4 columns, a
 * large item layout and half the height. When isLoadGrid is false, pages are created with empty
 * grids.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;

public class EmoticonAdapter extends PagerAdapter {
	/**
	 * 연관된 activity
	 * */
	private Context mContext = null;
	/**
	 * 화면 너비
	 * */
	private int displayWidth;
	/**
	 * 아이템 너비
	 * */
	private int gridWidth = 0;
	/**
	 * 아이템 높이
	 * */
	private int gridHeight = -1;
	/**
	 * 페이지 position별 GridView
	 * */
	private Hashtable<Integer, GridView> gridTable;
	/**
	 * inflater생성시 사용
	 * */
	private LayoutInflater inflater;
	/**
	 * resource객체 다룰 때 사용
	 * */
	private EmoticonResource eRes = null;
	/**
	* 콜백리스너 
	* */
	private Emoticon.OnEmoticonSelect onEmoticonSelect = null;
	/**
	 * imageloader대입
	 * */
	private ImageLoader imageLoader; 
	/**
	 * 그리드 로드 여부
	 * */
	private boolean isLoadGrid = true; 
	/**
	 * 이모티콘 gridview adapter
	 * */
	private ArrayList<EmoticonGridAdapter> arrGridAdapter = null;
	/**
	 * EmoticonResource 객체에서 접근시 사용
	 * */
	public String emoKey = "EMOCITON_BASE";

	private int resId = 0;
	/**
	 * @param context
	 * @param onEmoticonSelect
	 * @param key
	 * @param height
	 * @param eRes
	 * @param imageLoader
	 */
	public EmoticonAdapter(Context context, Emoticon.OnEmoticonSelect onEmoticonSelect, String key, int height, EmoticonResource eRes, ImageLoader imageLoader) {
		mContext = context;
		this.eRes = eRes;
		this.onEmoticonSelect = onEmoticonSelect;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = wm.getDefaultDisplay().getWidth();
		this.emoKey = key;
		// For example, on a 1080-pixel-wide screen with a height of 600, base items are 180 by 200
		// and other packs 270 by 300. A height of -1 leaves gridHeight at -1.
		if(emoKey.equals("EMOCITON_BASE")){
			gridWidth = displayWidth / 6;
			if(height!=-1)
				gridHeight = height/3;
		}else{
			gridWidth = displayWidth / 4;
			if(height!=-1)
				gridHeight = height/2;
		}
		//기본 이모티콘이면..
		if(emoKey.equals("EMOCITON_BASE"))
			resId = R.layout.common_emoticon_grid_item;
		else
			resId = R.layout.common_emoticon_grid_item_large;
		gridTable = new Hashtable<Integer, GridView>();
	}

	public void setOnEmoticonSelect(Emoticon.OnEmoticonSelect onEmoticonSelect) {
		this.onEmoticonSelect = onEmoticonSelect;
	}

	/**
	 * height 변경시 아이템 크기 재계산
	 * */
	public void setHeight(int height) {
		// Repeats the constructor's sizing for a new height, then notifies the pager. Pages
		// already created keep their old grid adapters.
		if(emoKey.equals("EMOCITON_BASE")){
			gridWidth = displayWidth / 6;
			if(height!=-1)
				gridHeight = height/3;
		}else{
			gridWidth = displayWidth / 4;
			if(height!=-1)
				gridHeight = height/2;
		}
		
		this.notifyDataSetChanged();
	}

	public void setGridLoad(boolean isLoadGrid){
		this.isLoadGrid = isLoadGrid;
	}
	public boolean isLoadGrid() {
		return isLoadGrid;
	}


	@Override
	public int getCount() {
		// Returns 0 pages when there is no resource, no wrapper for the key, or no table.
		if(eRes!=null){
			if(eRes.getEmoticonWraper(emoKey)!=null){
				if(eRes.getEmoticonWraper(emoKey).getEmoTable()!=null)
					return eRes.getEmoticonWraper(emoKey).getEmoTable().size();
			}
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		return pager == obj;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		// The page is inflated without a parent and then added at index 0 of the pager.
		// isViewFromObject matches by identity because this same view is returned as the page key.
		View view = inflater.inflate(R.layout.common_emoticon_item, null);
		GridView gv = (GridView) view.findViewById(R.id.gv_emoticon);
		// if Base emoticon page, setNumcolums 6 => 나머지 4
		gridTable.put(position, gv);
		// With grid loading off, the GridView gets no adapter and the page stays empty until the
		// pager is rebuilt.
		if(isLoadGrid){
			if(emoKey.equals("EMOCITON_BASE")){
				gv.setNumColumns(6);
			}else{
				gv.setNumColumns(4);
			}

			EmoticonGridAdapter adapter = new EmoticonGridAdapter(mContext,
					emoKey, eRes.getEmoticonWraper(emoKey).getEmoList(position), resId, gridWidth, gridHeight, gv, onEmoticonSelect, imageLoader, eRes);
			gv.setAdapter(adapter);
		}
		((ViewPager) pager).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}
}
