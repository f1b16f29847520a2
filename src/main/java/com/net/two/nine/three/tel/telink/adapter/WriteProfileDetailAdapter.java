/*
 * Pages through profile media in a ViewPager, inflating one page per WriteProfileInfo and storing
 * that page's views back on the info object so later code can reach them. Only the page that is
 * current when it is inflated starts an image load. After that, the page change listener
 * registered in the constructor clears the previously selected page's bitmap, loads the newly
 * selected one, and reports the position to any OnItemChangeListener. An image view's tag holds
 * its info only while an image is requested for it, and clearImageViewBitmap uses that tag to
 * decide whether there is a cached bitmap to release. currentItemRefresh redoes the current page's
 * layout after its info has changed.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.WriteProfileInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.ArrayList;

public class WriteProfileDetailAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private ArrayList<WriteProfileInfo> mediaList = null;
	private Context context;
	private View.OnClickListener otherClickListener = null;
	private ViewPager viewPager = null;
	private OnItemChangeListener onItemChangeListener = null;
	private ImageLoader imageLoader = null;

	/**
	 * Index of the last selected page, whose bitmap is released on the next selection; it starts
	 * at 0.
	 */
	private int beforePosition = 0;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The range check guards against the list having shrunk since that page was selected.
			if (beforePosition >= 0 && mediaList.size() > beforePosition) {
				WriteProfileInfo beforeInfo = mediaList.get(beforePosition);

				clearImageViewBitmap(beforeInfo.oriImageView);
			}

			WriteProfileInfo info = mediaList.get(position);
			// oriImageView stays null until instantiateItem has built this page, so selecting a
			// page that does not exist yet loads nothing here.
			if (info.oriImageView != null) {
				clearImageViewBitmap(info.oriImageView);

				if (info.mediaPath != null) {
					info.oriImageView.setTag(info);
					// Splits the path at its last slash, e.g. "/a/b/c.jpg" gives fileName "c.jpg"
					// and filePath "/a/b"; a path with no slash makes substring(0, -1) throw.
					int fileNamePos = info.mediaPath.lastIndexOf("/");
					String fileName = info.mediaPath.substring(fileNamePos + 1);
					String filePath = info.mediaPath.substring(0, fileNamePos);
					imageLoader.addLoadData("", 6, fileName, info.oriImageView, filePath, loadingListener, info.oriPb);
				}
			}

			beforePosition = position;

			if (onItemChangeListener != null) {
				onItemChangeListener.onPagerPosition(position);
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageScrollStateChanged(int state) { }
	};

	private ImageLoadingListener loadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingComplete(String url, View view, ProgressBar progressBar, String downLoadUrl) {
			// Hides the page's spinner once loading finishes; the other callbacks do nothing.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingBitmap(String path, Bitmap bitmap) {
		}

		@Override
		public void onLoadProgress(String url, String downLoadUrl, int progress, int max) { }

		@Override
		public void onLoadingNetWorkError(int retryCount) { }
	};

	public WriteProfileDetailAdapter(Context context, ArrayList<WriteProfileInfo> mediaList, View.OnClickListener otherClickListener, ViewPager viewPager, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mediaList = mediaList;
		this.context = context;
		this.otherClickListener = otherClickListener;
		this.viewPager = viewPager;
		// The pager holds a single listener set this way, so a later setOnPageChangeListener call
		// on the same pager would replace this one.
		this.viewPager.setOnPageChangeListener(onPageChangeListener);
		this.imageLoader = imageLoader;
	}

	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return pager == obj;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		View view = inflater.inflate(R.layout.activity_writeprofile_center_item_pager, null);
		ILImageView ivImg = (ILImageView) view.findViewById(R.id.iv_media);
		ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pb_media_load);
		Button btnMediaPlay = (Button) view.findViewById(R.id.btn_media_play);
		LinearLayout llTake = (LinearLayout) view.findViewById(R.id.ll_take_image);
		Button btnTake = (Button) view.findViewById(R.id.btn_take_image);

		WriteProfileInfo info = mediaList.get(position);
		// Keeping these references on the info lets onPageSelected and currentItemRefresh reach
		// this page's views without searching the pager.
		info.oriImageView = ivImg;
		info.oriPb = pbLoading;
		info.oriLLTake = llTake;
		info.oriBtnMediaPlay = btnMediaPlay;
		info.oriBtnTake = btnTake;

		btnMediaPlay.setVisibility(View.VISIBLE);
		ivImg.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.VISIBLE);

		((ViewPager) pager).addView(view, 0);

		// With no media, the page shows the take-image layout wired to otherClickListener instead
		// of a picture.
		if (info.mediaPath == null) {
			btnMediaPlay.setVisibility(View.GONE);
			btnTake.setOnClickListener(otherClickListener);
			ivImg.setBackgroundColor(context.getResources().getColor(R.color.view_0000));
			pbLoading.setVisibility(View.GONE);
		} else {
			llTake.setVisibility(View.GONE);

			// The play button appears only for a non-zero mediaType that has a videoPath.
			if (info.mediaType == 0 || info.videoPath == null) {
				btnMediaPlay.setVisibility(View.GONE);
			} else {
				btnMediaPlay.setVisibility(View.VISIBLE);
				btnMediaPlay.setOnClickListener(otherClickListener);
			}

			ivImg.setImageResource(R.drawable.empty);
			ivImg.setBackgroundColor(context.getResources().getColor(R.color.common_black));
			ivImg.setOnClickListener(otherClickListener);

			// Only the visible page loads its image right away
			if (viewPager.getCurrentItem() == position) {
				// Tagging the view marks it as loaded so clearImageViewBitmap can release it
				// later; off-screen pages get a null tag and load when they are selected.
				ivImg.setTag(info);
				int fileNamePos = info.mediaPath.lastIndexOf("/");
				String fileName = info.mediaPath.substring(fileNamePos + 1);
				String filePath = info.mediaPath.substring(0, fileNamePos);
				imageLoader.addLoadData("", 6, fileName, info.oriImageView, filePath, loadingListener, info.oriPb);
			} else {
				ivImg.setTag(null);
			}
		}

		return view;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	private void clearImageViewBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}

		Object objData = imageView.getTag();
		if (objData == null) {
			return;
		}

		WriteProfileInfo info = (WriteProfileInfo) objData;
		// Releases the cached entry keyed by the info's index as text, then blanks the view.
		imageLoader.popMemory(info.index + "", false);
		imageView.setImageResource(R.drawable.empty);
	}

	/**
	 * Does nothing unless the current page has been instantiated, since oriImageView is null until
	 * then. It shows either the media or the take-image layout, following the same branches as
	 * instantiateItem.
	 */
	public void currentItemRefresh() {
		WriteProfileInfo info = mediaList.get(viewPager.getCurrentItem());

		if (info.oriImageView != null) {
			clearImageViewBitmap(info.oriImageView);
			info.oriLLTake.setVisibility(View.GONE);
			info.oriPb.setVisibility(View.VISIBLE);

			if (info.mediaType == 0 || info.videoPath == null) {
				info.oriBtnMediaPlay.setVisibility(View.GONE);
			} else {
				info.oriBtnMediaPlay.setVisibility(View.VISIBLE);
				info.oriBtnMediaPlay.setOnClickListener(otherClickListener);
			}

			if (info.mediaPath != null) {
				info.oriImageView.setTag(info);
				info.oriImageView.setBackgroundColor(context.getResources().getColor(R.color.common_black));
				int fileNamePos = info.mediaPath.lastIndexOf("/");
				String fileName = info.mediaPath.substring(fileNamePos + 1);
				String filePath = info.mediaPath.substring(0, fileNamePos);
				imageLoader.addLoadData("", 6, fileName, info.oriImageView, filePath, loadingListener, info.oriPb);
			} else {
				info.oriBtnMediaPlay.setVisibility(View.GONE);
				info.oriLLTake.setVisibility(View.VISIBLE);
				info.oriBtnTake.setOnClickListener(otherClickListener);
				info.oriImageView.setBackgroundColor(context.getResources().getColor(R.color.view_0000));
				info.oriPb.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Receives the newly selected page index after that page's image load has been requested.
	 */
	public interface OnItemChangeListener {
		void onPagerPosition(int index);
	}
}
