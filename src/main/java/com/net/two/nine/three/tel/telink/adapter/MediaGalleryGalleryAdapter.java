/*
 * Backs a horizontal Gallery of media thumbnails, loading each image asynchronously through the
 * shared ImageLoader at a fixed square size and showing a progress bar until the load completes.
 * One position is the main selection and is drawn with a highlighted background. getView applies
 * the highlight when a cell is bound, while setMainSelectPosition repaints cells already on screen
 * when the selection moves. The loading listener's only job is to hide the progress bar passed
 * back to it.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryGalleryAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<MessageMediaInfo> items = null;
	private Gallery gallery = null;
	/**
	 * Index of the highlighted item; it starts at 0, so the first thumbnail is highlighted until
	 * setMainSelectPosition is called.
	 */
	private int mainPosition = 0;
	private int imgSize = 0;
	private ImageLoader imageLoader =  null;
	
	
	public MediaGalleryGalleryAdapter(Context context, ArrayList<MessageMediaInfo> items, Gallery gallery, ImageLoader imageLoader){
		inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.items = items;
		// getDimension returns pixels as a float and the cast truncates it, so 120.6 becomes 120,
		// which is used for both width and height.
		imgSize = (int) context.getResources().getDimension(R.dimen.dimen_media_gallery_thumb);
		this.gallery = gallery;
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
	
	public void setMainSelectPosition(int mPosition){
		// Clears the highlight on the old position first, if its cell is on screen; the child
		// index counts from the first visible item, so first visible 4 and old position 6 give
		// child 2. Cells off screen get the right background later from getView.
		if(gallery.getFirstVisiblePosition() <= mainPosition && gallery.getLastVisiblePosition() >= mainPosition){
			int viewPos = mainPosition - gallery.getFirstVisiblePosition();
			View v = gallery.getChildAt(viewPos);
			if(v != null){
				ImageView ivThumb = (ImageView) v.findViewById(R.id.iv_thumb);
				ivThumb.setBackgroundResource(R.drawable.shape_gallery_normal);
			}
		}
		
		// The new position is stored before the second check so that the check below and every
		// later getView use it.
		this.mainPosition = mPosition;
		if(gallery.getFirstVisiblePosition() <= mainPosition && gallery.getLastVisiblePosition() >= mainPosition){
			int viewPos = mainPosition - gallery.getFirstVisiblePosition();
			View v = gallery.getChildAt(viewPos);
			if(v != null){
				ImageView ivThumb = (ImageView) v.findViewById(R.id.iv_thumb);
				ivThumb.setBackgroundResource(R.drawable.shape_gallery);
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MessageMediaInfo mediaInfo = items.get(position);
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_mediagallery_center_item_gallery, parent, false);
			holder.ivThum = (ILImageView)view.findViewById(R.id.iv_thumb);
			holder.pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		
		// Resets the cell to a spinner and a placeholder image so a recycled cell does not show
		// the previous item's thumbnail while the new one loads.
		holder.pbLoading.setVisibility(View.VISIBLE);
		holder.ivThum.setImageResource(R.drawable.empty);
		
		if(mainPosition == position){
			holder.ivThum.setBackgroundResource(R.drawable.shape_gallery);
		}else{
			holder.ivThum.setBackgroundResource(R.drawable.shape_gallery_normal);
		}
		
		// media type 3 uses the file itself as thumbnail; others use a "_thumb" cache key
		if(mediaInfo.mediaType == 3){
			imageLoader.addLoadData(mediaInfo.thumbUrl, 0, mediaInfo.fileName, holder.ivThum, mediaInfo.diskPath, imgSize, imgSize, loadingListener, holder.pbLoading, true, 0, false);
		}else{
			imageLoader.addLoadData(mediaInfo.thumbUrl, 0, mediaInfo.fileName + "_thumb", holder.ivThum, mediaInfo.diskPath, imgSize, imgSize, loadingListener, holder.pbLoading, true, 0, false);
		}
		
		return view;
	}
	
	public class ViewHolder{
		public ILImageView ivThum = null;
		public ProgressBar pbLoading = null;
	}
	
	private ImageLoadingListener loadingListener = new ImageLoadingListener(){

		@Override
		public void onLoadingBitmap(String fileName, Bitmap bitmap) {
		}

		@Override
		public void onLoadingComplete(String fileName, View view, ProgressBar pb, String downLoadUrl) {
			// The progress bar handed back may be null, so it is checked before being hidden.
			if(pb != null){
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingNetWorkError(int errorCode) {
		}

		@Override
		public void onLoadProgress(String key, String fileName, int downLoadSize, int allSize) {
		}
		
	};
}
