/*
 * Backs a grid that selects images and other media, where each ImageSelectItem's iType decides how
 * its cell looks. Items with iType 1 are tall cells of imgSize pixels showing a thumbnail from the
 * ImageLoader; any other iType gives an empty cell of title-bar height. For media type 0 the cell
 * shows a checkbox when more than one item may be chosen, plus the selection order read from
 * arrSelected. Selection state comes from the shared map and list, which the adapter only reads. A
 * scroll listener pauses the loader during flings, and the wallpaper flag hides every checkbox.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.ImageSelectItem;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

public class ImagesSelectAdapter extends BaseAdapter {
	public static final int MODE_DIR = 0;
	public static final int MODE_PHOTO = 1;

	private Context mContext = null;
	private ArrayList<ImageSelectItem> items;
	private int mode = MODE_DIR;
	/**
	 * Only key membership by strPath is read, to decide whether a cell is checked.
	 */
	private Map<String, String> selected = null;
	/**
	 * Ordered selection list; a path's position in it gives the 1-based number shown on the cell.
	 */
	private ArrayList<String> arrSelected = null;
	private int imgSize;
	/**
	 * Maximum number of items that may be chosen; the checkbox shows only when this is above 1.
	 */
	private int selectSize;
	private LayoutInflater inflater = null;
	private GridView gvList = null;
	private ImageLoader imageLoader = null;
    /**
     * When true, checkboxes are hidden after every other decision in getView.
     */
    private boolean isCallWallPaper = false;
	public ImagesSelectAdapter(Context context, GridView gvImages, ArrayList<ImageSelectItem> data, Map<String, String> selectedList, ArrayList<String> arrList,
			ImageLoader loader, int imgSize, int selectSize , boolean iswp) {
		this.mContext = context;
		this.items = data;
		this.arrSelected = arrList;
		this.selected = selectedList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = loader;
		this.imgSize = imgSize;
		this.selectSize = selectSize;
		this.gvList = gvImages;
		// Replaces any scroll listener already on the grid, because a GridView keeps one.
		gvList.setOnScrollListener(onScrollListener);
        isCallWallPaper = iswp;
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

	public int getMode() {
		return mode;
	}

	/**
	 * Only stores the mode; getView below does not read it.
	 */
	public void setMode(final int mode) {
		this.mode = mode;
	}

	public void setItems(ArrayList<ImageSelectItem> items) {
		this.items = items;
	}

	public ArrayList<ImageSelectItem> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImageSelectItem selItem = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_image_select_item_grid, parent, false);
			holder.ivThumb = (ILImageView) convertView.findViewById(R.id.iv_thumb);
			holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.tvIndex= (TextView) convertView.findViewById(R.id.tv_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, not only on inflation, because a recycled cell may switch between the
		// two heights.
		GridView.LayoutParams gvContentParam;
		if(selItem.iType == 1){
			gvContentParam = new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgSize);
		}else{
			gvContentParam = new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_title_height));
		}
		convertView.setLayoutParams(gvContentParam);
		
		holder.pbLoading.setVisibility(View.GONE);
		
		if (selItem.iType == 1) {
			int id = selItem.iMediaId;
			// Ids -1 and 0 both count as no media, which gives a blank cell with no loader
			// request.
			if(id != -1 && id != 0){
                holder.tvIndex.setVisibility(View.VISIBLE);
				if (selItem.iMediaType == 0) {
					// Resets a recycled cell to the placeholder first, so the previous item's
					// image does not linger.
					holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
					if (selectSize > 1) {
						holder.ivCheck.setVisibility(View.VISIBLE);
					} else {
						holder.ivCheck.setVisibility(View.GONE);
					}
					if (selected.containsKey(selItem.strPath)) {
						holder.ivCheck.setImageResource(R.drawable.check_box_on);
                        holder.tvIndex.setVisibility(View.VISIBLE);
                        // For example, with arrSelected holding paths a, b, c, the cell for b
                        // shows "2"; a path in the map but missing from the list shows "0".
                        holder.tvIndex.setText("" + (arrSelected.indexOf(selItem.strPath) + 1));
					} else {
						holder.ivCheck.setImageResource(R.drawable.check_box_off);
                        holder.tvIndex.setVisibility(View.GONE);
					}						           
					// Image thumbnails pass code 1 with the item's orientation; the placeholder is
					// kept if no bitmap is returned at once.
					Bitmap bitmap = imageLoader.addLoadData(String.valueOf(id),
										1,
										String.valueOf(id),
										holder.ivThumb, null, loadingListener, null,selItem.iOrien);
					if (bitmap == null) {
						holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
					}
				}else {
						// Non-image media get neither checkbox nor index and use the call with
						// code 3.
						holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
						holder.ivCheck.setVisibility(View.GONE);
                        holder.tvIndex.setVisibility(View.GONE);
						Bitmap bitmap = imageLoader.addLoadData(String.valueOf(id),
											3,
											String.valueOf(id),
											holder.ivThumb, null, loadingListener, null);
						if (bitmap == null) {
							holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
						}		
				}
				holder.ivThumb.setVisibility(View.VISIBLE);
			}else{
				holder.ivCheck.setVisibility(View.GONE);
				holder.ivThumb.setVisibility(View.INVISIBLE);
				holder.ivThumb.setImageBitmap(null);
			}
		} else {
			holder.ivThumb.setImageBitmap(null);
			holder.ivCheck.setVisibility(View.GONE);
			holder.ivThumb.setVisibility(View.INVISIBLE);
            holder.tvIndex.setVisibility(View.GONE);
        }
		
		// Applied last, so it overrides the checkbox visibility chosen above for every item.
		if(isCallWallPaper){
			holder.ivCheck.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ILImageView ivThumb;
		ProgressBar pbLoading;
		ImageView ivCheck;
        TextView tvIndex;
	}
	
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingNetWorkError(int nErrCode) {
		}

		@Override
		public void onLoadingComplete(String strUrl, View thumbView, ProgressBar progressBar, String strFilePath) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingBitmap(String strUrl, Bitmap bm) {

		}

		@Override
		public void onLoadProgress(String strUrl, String strPath, int progress, int progressMax) {
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the fling state pauses loading; idle and touch scrolling resume it.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				if(imageLoader!=null){
					imageLoader.pause();
				}
			}else {
				if(imageLoader!=null){
					imageLoader.resume();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
