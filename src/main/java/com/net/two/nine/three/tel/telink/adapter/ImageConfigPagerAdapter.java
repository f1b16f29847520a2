/*
 * Supplies ViewPager pages, one per image path in items, each showing a zoomable image with a
 * loading spinner. instantiateItem inflates a page, attaches the current lock listener and asks
 * the shared ImageLoader for the image. If a bitmap comes back at once it is shown and the spinner
 * hidden. Otherwise the spinner stays until loaderListener's completion callback hides it through
 * uiHandler. destroyItem clears the image and detaches the page. The lock listener is applied only
 * when a page is created, so it must be set before pages are built to reach them.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.view.ImageViewZoom;

import java.util.ArrayList;

public class ImageConfigPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ImageLoader oriImageLoader;
	private ArrayList<String> items;
	private LayoutInflater inflater;

	/**
	 * Bound to the looper of the thread that constructs the adapter, so the spinner hide posted
	 * from the completion callback runs on that thread.
	 */
	private Handler uiHandler = new Handler();

	private ImageViewZoom.OnImageUsedEventListener lockListener = null;

	public ImageConfigPagerAdapter(Context context, ImageLoader oriImageLoader, ArrayList<String> items) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.oriImageLoader = oriImageLoader;
		this.items = items;
	}

	/**
	 * 设置图片滚动锁屏
	 * @param scrlLockListener
	 */
	public void setOnScrollLockListener(ImageViewZoom.OnImageUsedEventListener scrlLockListener){
		lockListener = scrlLockListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		// The page root view is itself the key object returned by instantiateItem, so identity
		// comparison is enough.
		return pager == obj;
	}

    private ImageLoadingListener loaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingNetWorkError(int nErrCode) {
		}

		@Override
		public void onLoadingComplete(String strUrl, View thumbView, final ProgressBar progressBar, String strFilePath) {
			// The callback may arrive without a spinner, so the post happens only when one was
			// passed.
			if (progressBar != null) {
				uiHandler.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}

		@Override
		public void onLoadingBitmap(String strUrl, Bitmap bm) {
		}

		@Override
		public void onLoadProgress(String strUrl, String strPath, int progress,			int progressMax) {
		}

	};

	@Override
	public Object instantiateItem(View pager, int position) {
		// Inflated without a parent because the page is attached explicitly with addView below.
		View view = inflater.inflate(R.layout.activity_image_select_config_pager_item, null);
        ImageViewZoom viewPageImg = (ImageViewZoom) view.findViewById(R.id.iv_image);
        ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pb_image_load);
        viewPageImg.setOnImageUsedEventListener(lockListener);

		String imagePath = items.get(position);
		// A non-null return means the image is available now; a null return leaves the spinner for
		// the listener to hide later.
		Bitmap bitmap = oriImageLoader.addLoadData("", 6, imagePath, viewPageImg, "", loaderListener, pbLoading);
		if(bitmap != null) {
			pbLoading.setVisibility(View.GONE);
			viewPageImg.setImageBitmap(bitmap);
    	}
		((ViewPager) pager).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
        View v = (View) view;
        ImageViewZoom imageView = (ImageViewZoom) v.findViewById(R.id.iv_image);
        // Drops the bitmap reference from the image view before the page is removed.
        imageView.setImageBitmap(null);
		((ViewPager) pager).removeView(v);
	}

}
