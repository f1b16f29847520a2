/*
 * Supplies the cells of an emoticon grid and forwards taps to an Emoticon.OnEmoticonSelect. Items
 * of type 0 show a bundled drawable; other items show a thumbnail requested through the shared
 * ImageLoader from the "emoticon" disk-cache folder, with a placeholder when no bitmap comes back.
 * Each position's cell is built once, kept in viewTable and returned unchanged on later calls. The
 * click listener is attached to a GridView either in the constructor or through setGridView.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.Hashtable;
import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<EmoticonItemInfo> items = null;
	private String strSelectedLanguage = "";
	private int resId;
	private int itemWidth;
	private int itemHeight;
	private Emoticon.OnEmoticonSelect onEmoticonSelect;
	private ImageLoader imageLoader;
	private String emoticonKey;
	private Context context;

	public class ViewHolder {
		public ILImageView ivEmoticon;
	}

	/**
	 * Maps position to the view built for it; entries are never removed, so later getView calls
	 * for a position skip rebinding.
	 */
	private Hashtable<Integer, View> viewTable;

	/**
	 * Height falls back to width when itemHeight is -1, e.g. width 80 and height -1 give an 80x80
	 * cell.
	 */
	private AbsListView.LayoutParams gvContentParam;

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Without a listener a tap is ignored; with one it receives the item's id, large
			// resource id and type.
			if (onEmoticonSelect != null) {

				onEmoticonSelect.onEmoticonSelect(
						items.get(position).getEmoId(),
						items.get(position).iResIdLarge,
						items.get(position).getEmoType());
			}

		}
	};

	/**
	 * gv may be null; setGridView can attach the click listener later.
	 */
	public EmoticonGridAdapter(Context context, String emoticonKey,
			List<EmoticonItemInfo> items, int resId, int itemWidth,
			int itemHeight, GridView gv, Emoticon.OnEmoticonSelect onEmoticonSelect,
			ImageLoader imageLoader, EmoticonResource emoRes) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.resId = resId;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.onEmoticonSelect = onEmoticonSelect;
		this.imageLoader = imageLoader;
		this.emoticonKey = emoticonKey;
		viewTable = new Hashtable<Integer, View>();

		strSelectedLanguage = context.getSharedPreferences("COMMON",Context.MODE_PRIVATE).getString("LANGUAGE", "LT0001");
		gvContentParam = new AbsListView.LayoutParams(this.itemWidth,
				(this.itemHeight != -1 ? this.itemHeight : this.itemWidth));

		if (gv != null) {
			gv.setOnItemClickListener(onItemClick);

		}
	}
	public void setGridView(GridView gv) {		
		if (gv != null) {
			gv.setOnItemClickListener(onItemClick);
		}
	}		

	
	public void setOnEmoticonSelect(Emoticon.OnEmoticonSelect onEmoticonSelect) {
		this.onEmoticonSelect = onEmoticonSelect;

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
	public View getView(int position, View view, ViewGroup parent) {
		View rv;
		EmoticonItemInfo item = items.get(position);
		if (viewTable.containsKey(position)) {
			rv = viewTable.get(position);

		} else {
			ViewHolder holer;
			// A recycled view already stored for another position cannot be rebound, or two
			// positions would share one view, so a fresh one is inflated.
			if (view == null || viewTable.containsValue(view)) {
				holer = new ViewHolder();
				view = inflater.inflate(resId, parent, false);
				view.setLayoutParams(gvContentParam);
				holer.ivEmoticon = (ILImageView) view.findViewById(R.id.iv_emoticon);
				view.setTag(holer);
			} 
			else {
				holer = (ViewHolder) view.getTag();
			}
			
			if (item.getEmoType() == 0) {
				// The base set uses small resources; every other set uses the large ones.
				if (emoticonKey.equals("EMOCITON_BASE")) {
					holer.ivEmoticon.setImageResource(item.iResIdSmall);
				} else {
					holer.ivEmoticon.setImageResource(item.iResIdLarge);
				}
			} else {
				String defaultPath = FileIOUtil.getDefaultDiskCachePath(context, "emoticon");
				String downloadUrl = ImageUtil.getDownLoadURL(context, "7",
					item.getEmoId(),"1",strSelectedLanguage);

				if (imageLoader != null && item != null && holer != null) {
					Bitmap defaultImage = null;

					// Uses type "1" and the name "<id>_thumb", the same thumbnail file that
					// EmoticonDownLoadWrapper writes into this folder.
					defaultImage = imageLoader.addLoadData(downloadUrl, 0, item.getEmoId()+ "_thumb", holer.ivEmoticon, defaultPath, null, null);

					if (defaultImage == null) {
						holer.ivEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
					}
				} else {
					holer.ivEmoticon.setImageResource(R.drawable.cm_ico_image_thum);
				}
			}
			// Caching here is what makes later calls for this position return the same view.
			viewTable.put(position, view);
			rv = view;
		}
		
		return rv;

	}
}
