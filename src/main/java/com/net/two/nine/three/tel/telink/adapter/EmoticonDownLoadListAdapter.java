/*
 * Fills a list of emoticon packs; each row shows a thumbnail, name, author, a price or status
 * line, an optional start date and a new badge. Row content comes from the EmoticonTabInfo at that
 * position. The status branch is chosen by asking the shared EmoticonResource for the state of the
 * tab id. That same EmoticonResource supplies the image loader for thumbnails, so it must be set
 * before any row is drawn. setEmoticonResource and setListData both redraw the list, while
 * setIsBuyList waits for the next refresh.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.ArrayList;

public class EmoticonDownLoadListAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<EmoticonTabInfo> eItems = null;
	/**
	 * Used in getView both for thumbnail loading and for the per-tab state lookup.
	 */
	private EmoticonResource emoticonResource = null;
	/**
	 * When true, each row shows the item's start date; otherwise the date view is hidden.
	 */
	private boolean isBuyList = false;

	public EmoticonDownLoadListAdapter(Context context, ArrayList<EmoticonTabInfo> items,
			EmoticonResource emoticonResource) {
		super();
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		eItems = items;
		this.emoticonResource = emoticonResource;
	}

	public void setListData(ArrayList<EmoticonTabInfo> items) {
		eItems = items;
		notifyDataSetChanged();
	}
	
	public void setIsBuyList(boolean isBuyList) {
		this.isBuyList = isBuyList;
	}

	@Override
	public int getCount() {
		return eItems.size();
	}

	@Override
	public Object getItem(int position) {
		return eItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEmoticonResource(EmoticonResource emoticonResource) {
		this.emoticonResource = emoticonResource;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoticonTabInfo item = eItems.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_emoticon_download_list_item, parent, false);
			holder.ivThumb = (ILImageView) convertView.findViewById(R.id.iv_emoticon_download_item_pic);
			holder.ivNewBadge = (ImageView) convertView.findViewById(R.id.iv_emoticon_new_badge);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_emoticon_download_item_name);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_emoticon_download_item_author);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_emoticon_download_item_price);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_emoticon_download_item_state);
			holder.tvAvailDate = (TextView) convertView.findViewById(R.id.tv_emoticon_download_item_avail_date);
			holder.vArrow = convertView.findViewById(R.id.v_emoticon_download_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The built-in tab gets a local string and drawable and skips the download; its author
		// view is not set here.
		if ("EMOCITON_BASE".equals(item.getTabId())) {
			holder.tvName.setText(mContext.getString(R.string.default_emoticon));
			holder.ivThumb.setImageResource(R.drawable.emoticon_basic_tab_p);
		} else {
			holder.tvName.setText(item.getEmoName());
			holder.tvAuthor.setText(item.getEmoAuthor());

			String savePath = FileIOUtil.getDefaultDiskCachePath(mContext, "emoticon");
			// The tab id is part of the URL and also serves as the cache key for the thumbnail. A
			// null bitmap from the loader shows the placeholder instead.
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "6", item.getTabId(), "1");
			Bitmap bm = emoticonResource.emoticonImageLoader.addLoadData(downloadUrl, 0, item.getTabId(), holder.ivThumb, savePath,
				null, null);

			if (bm == null) {
				holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
			}
		}

		// Any state other than 0, 1 or 2 matches no case, so the price, state and arrow views keep
		// whatever a reused row held before.
		switch (emoticonResource.getEmoticonState(item.getTabId())) {
		case 0:
			holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.common_blue));
			// A price of exactly "0" is shown as the emoticon_free string, with the stamp_official
			// string appended when getEmoOfficial() is 1.
			if ("0".equals(item.getEmoPrice())) {
				holder.tvState.setVisibility(View.GONE);
				if(item.getEmoOfficial() == 1) {
					holder.tvPrice.setText(mContext.getString(R.string.emoticon_free) + mContext.getString(R.string.stamp_official));
				}else {
					holder.tvPrice.setText(mContext.getString(R.string.emoticon_free));
				}
			} else {
				// For price "300" this prints "C 300".
				holder.tvPrice.setText(String.format("C %s", item.getEmoPrice()));
				holder.tvState.setVisibility(View.GONE);
			}
			holder.vArrow.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_004));
			holder.tvPrice.setText(String.format("C %s", item.getEmoPrice()));

			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.common_blue));
			holder.tvState.setVisibility(View.VISIBLE);
			holder.tvState.setText(mContext.getString(R.string.stamp_purchased));
			holder.vArrow.setVisibility(View.VISIBLE);

			break;
		case 2:
			holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_004));
			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_004));

			if ("0".equals(item.getEmoPrice())) {
				holder.tvState.setVisibility(View.GONE);
				holder.tvPrice.setText(mContext.getString(R.string.stamp_downloaded));
			} else {
				holder.tvState.setVisibility(View.VISIBLE);

				holder.tvPrice.setText(String.format("C %s", item.getEmoPrice()));
				holder.tvState.setText(mContext.getString(R.string.stamp_downloaded));
			}
			// INVISIBLE rather than GONE keeps the arrow's space in the layout.
			holder.vArrow.setVisibility(View.INVISIBLE);

			break;
		}
		
		if(isBuyList){
			holder.tvAvailDate.setVisibility(View.VISIBLE);
			try {
				// The start date string is parsed as a long and formatted with the given pattern.
				// A null or non-numeric value makes parsing throw, and any exception shows the
				// cm_unknown string instead.
				holder.tvAvailDate.setText(TimeManager.nanoTimeLongToString(mContext, Long.parseLong(item.getEmoStartDate()), "yyyy-MM-dd HH:mm"));
			} catch (Exception e) {
				holder.tvAvailDate.setText(mContext.getString(R.string.cm_unknown));
			}
		} else {
			holder.tvAvailDate.setVisibility(View.GONE);
		}

		// The badge visibility is set on every bind, in both directions, because rows are reused.
		if (item.getEmoIsNew() == 1) {
			holder.ivNewBadge.setVisibility(View.VISIBLE);
		} else {
			holder.ivNewBadge.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so reused rows skip findViewById.
	 */
	class ViewHolder {
		ILImageView ivThumb;
		ImageView ivNewBadge;
		TextView tvName;
		TextView tvAuthor;
		TextView tvPrice;
		TextView tvState;
		TextView tvAvailDate;
		View vArrow;
	}
}
