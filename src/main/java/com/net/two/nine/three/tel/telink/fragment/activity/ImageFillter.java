/*
 * Lets the user page through photo paths passed in the launching intent, apply one of nine
 * GPUImage filter presets to each photo, and hand back the list of resulting file paths. A
 * ViewPager shows one GPUImageView per photo, and each page stores its view in the matching
 * ImageFillterItem so that a tap on a strip entry can filter and save that page. After each page
 * change, the strip of 140-pixel thumbnails is rebuilt from the current photo. Each thumbnail is
 * rendered once through a hidden GPUImageView and copied into an ImageView. arrPhotos and
 * arrSavedPhotos share indices, and the save button returns arrSavedPhotos as the activity result.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.view.CustomViewPager;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.ImageFillterItem;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.camera.GPUImageFilterTools;
import com.net.two.nine.three.tel.telink.utils.camera.GPUImageFilterTools.FilterAdjuster;
import com.net.two.nine.three.tel.telink.utils.camera.GPUImageFilterTools.FilterType;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Handles the save button and the nine strip entries; each entry pairs a RelativeLayout used for
 * the highlight, a GPUImageView that renders the thumbnail, and an ImageView that shows the
 * rendered copy.
 */
public class ImageFillter extends FragmentActivity implements OnClickListener{

	/**
	 * Dialog that saveListener closes when a filtered picture finishes saving; the dismiss runs
	 * only while it is non-null and showing.
	 */
	private DialogProgress dp = null;

	/**
	 * Intent key for an offset added to the page index when naming saved files, so page 2 with
	 * offset 3 is saved with suffix _5.
	 */
	public static final String EXTRA_CUR_POSITION = "CURRENT_POSITION";

	private TextView tvIndex;
	private CustomViewPager vpFillter;
	private HorizontalScrollView hsvFillters;
	private RelativeLayout rlOri, rlSepia, rlBright, rlContrast, rlGray, 
				rlGamma, rlInvert, rlToneCurve, rlVignete;
	private GPUImageView givOri, givSepia, givBright, givContrast, givGray, 
				givGamma, givinvert, givToneCurve, givVignete;	
	private ImageView ivOri, ivSepia, ivBright, ivContrast, ivGray, 
				ivGamma, ivinvert, ivToneCurve, ivVignete;
	
	/**
	 * iCurPosition is the page shown in the pager; iSaveCurPosition is the offset read from
	 * EXTRA_CUR_POSITION.
	 */
	private int iCurPosition, iSaveCurPosition;
	private String strTempId;

	/**
	 * One item per non-null selected path, holding the path, the chosen filter code and strength,
	 * and the page's GPUImageView once the adapter has built it.
	 */
	private ArrayList<ImageFillterItem> arrPhotos;
	/**
	 * Paths returned to the caller, index-aligned with arrPhotos; an entry starts as the original
	 * path and is replaced by the filtered file's path once a filter is applied.
	 */
	private ArrayList<String> arrSavedPhotos;
	
	private FillterAdapter fillterAdapter;
	/**
	 * isFirstLoad lets onPageSelected start the first thumbnail build only once; isEnd is cleared
	 * on every page selection and set again when scrolling goes idle, so the idle refresh runs
	 * once per page change.
	 */
	private boolean  isFirstLoad = true;
	private boolean isEnd = true;
	private boolean isPageStateIdle = true;

	private FilterAdjuster mFilterAdjuster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_fillter);
		findViewById(R.id.btn_image_fillter_save).setOnClickListener(this);
		
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	OnPageChangeListener pageChangeListever = new OnPageChangeListener(){
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Refreshes only when the pager comes to rest after a page selection: it re-highlights
			// the page's stored filter code and rebuilds the thumbnails from that page's photo.
			if(arg0 == ViewPager.SCROLL_STATE_IDLE && !isEnd){
				isPageStateIdle = true;
				isEnd = true;
				setSelection(arrPhotos.get(iCurPosition).iFilter);
				new SetFillterTask().execute();
			}else if(arg0 == ViewPager.SCROLL_STATE_SETTLING){
				isPageStateIdle = true;
			}else if(arg0 == ViewPager.SCROLL_STATE_DRAGGING){
				isPageStateIdle = false;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			iCurPosition = arg0;
			isEnd = false;
			// Example: page index 0 of 4 photos shows "( 1/4 )".
			tvIndex.setText("( " + (iCurPosition + 1) + "/" + arrPhotos.size() + " )");
			// The first call, made from init, starts the first thumbnail build; later selections
			// leave the rebuild to the idle handler above.
			if(isFirstLoad){
				isFirstLoad = false;
				if(arrPhotos.size() > 0){
					new SetFillterTask().execute();
				}
			}
		}
	};
	
	private void init(){
		
		// The temp id names both the output folder and the file prefix used in switchFilterTo.
		strTempId = getIntent().getStringExtra("INTENT_TEMP_ID");
		
		tvIndex = (TextView) findViewById(R.id.tv_image_fillter_index);
		vpFillter = (CustomViewPager) findViewById(R.id.vp_image_fillter);
		hsvFillters = (HorizontalScrollView) findViewById(R.id.hsv_image_fillter_list);
		
		rlOri = (RelativeLayout) findViewById(R.id.rl_image_fillter_ori);
		givOri = (GPUImageView) findViewById(R.id.giv_image_fillter_ori);
		ivOri = (ImageView) findViewById(R.id.iv_image_fillter_ori);
		rlOri.setOnClickListener(this);
		
		rlSepia = (RelativeLayout) findViewById(R.id.rl_image_fillter_sepia);
		givSepia = (GPUImageView) findViewById(R.id.giv_image_fillter_sepia);
		ivSepia = (ImageView) findViewById(R.id.iv_image_fillter_sepia);
		rlSepia.setOnClickListener(this);
		
		rlBright = (RelativeLayout) findViewById(R.id.rl_image_fillter_bright);
		givBright = (GPUImageView) findViewById(R.id.giv_image_fillter_bright);
		ivBright = (ImageView) findViewById(R.id.iv_image_fillter_bright);
		rlBright.setOnClickListener(this);
		
		rlContrast = (RelativeLayout) findViewById(R.id.rl_image_fillter_contrast);
		givContrast = (GPUImageView) findViewById(R.id.giv_image_fillter_contrast);
		ivContrast = (ImageView) findViewById(R.id.iv_image_fillter_contrast);
		rlContrast.setOnClickListener(this);
		
		rlGray = (RelativeLayout) findViewById(R.id.rl_image_fillter_gray);
		givGray = (GPUImageView) findViewById(R.id.giv_image_fillter_gray);
		ivGray = (ImageView) findViewById(R.id.iv_image_fillter_gray);
		rlGray.setOnClickListener(this);
		
		rlGamma = (RelativeLayout) findViewById(R.id.rl_image_fillter_gamma);
		givGamma = (GPUImageView) findViewById(R.id.giv_image_fillter_gamma);
		ivGamma = (ImageView) findViewById(R.id.iv_image_fillter_gamma);
		rlGamma.setOnClickListener(this);
		
		rlInvert = (RelativeLayout) findViewById(R.id.rl_image_fillter_invert);
		givinvert = (GPUImageView) findViewById(R.id.giv_image_fillter_invert);
		ivinvert = (ImageView) findViewById(R.id.iv_image_fillter_invert);
		rlInvert.setOnClickListener(this);
		
		rlToneCurve = (RelativeLayout) findViewById(R.id.rl_image_fillter_tonecurve);
		givToneCurve = (GPUImageView) findViewById(R.id.giv_image_fillter_tonecurve);
		ivToneCurve = (ImageView) findViewById(R.id.iv_image_fillter_tonecurve);
		rlToneCurve.setOnClickListener(this);
		
		rlVignete = (RelativeLayout) findViewById(R.id.rl_image_fillter_vignette);
		givVignete = (GPUImageView) findViewById(R.id.giv_image_fillter_vignette);
		ivVignete = (ImageView) findViewById(R.id.iv_image_fillter_vignette);
		rlVignete.setOnClickListener(this);
		
		arrPhotos = new ArrayList<ImageFillterItem>();
		arrSavedPhotos = new ArrayList<String>();
		iSaveCurPosition = getIntent().getIntExtra(EXTRA_CUR_POSITION, 0);
		
		// Null entries are skipped, so three paths with one null give two pages, and both lists
		// stay aligned.
		ArrayList<String> selectedPhotos = getIntent().getStringArrayListExtra("SELECT_ITEMS");
		for(int i = 0; i < selectedPhotos.size(); i++) {
			ImageFillterItem temp = new ImageFillterItem();
			if(selectedPhotos.get(i) != null){
				temp.strPhotoPath = selectedPhotos.get(i);
				arrPhotos.add(temp);
				arrSavedPhotos.add(selectedPhotos.get(i));
			}
		}
		// finish() does not return from init, so setup continues with an empty list; the size
		// check in onPageSelected keeps the thumbnail task from starting.
		if(arrPhotos.size() == 0){
			finish();
		}
		
		fillterAdapter = new FillterAdapter(this);
		vpFillter.setAdapter(fillterAdapter);
		vpFillter.setOnPageChangeListener(pageChangeListever);
		vpFillter.setPageMargin(30);
		
		// Invoked directly so page 0 gets the same setup as a page the user selects: iCurPosition
		// becomes 0 and the first thumbnail build starts.
		pageChangeListever.onPageSelected(0);

		tvIndex.setText("( " + (iCurPosition + 1) + "/" + arrPhotos.size() + " )");
		setSelection(rlOri);
	}

	/**
	 * Passed to ImageUtil.safeDecodeBitmapFile when pages decode their photos.
	 */
	private Handler handler = new Handler();

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Pages that never had a filter applied keep their original path in the returned list.
		case R.id.btn_image_fillter_save:
			Intent data = new Intent();
			data.putStringArrayListExtra("PHOTOS_DIR", arrSavedPhotos);
			setResult(RESULT_OK, data);
			finish();
			break;
		// Each entry highlights itself and applies its preset as filter type, strength percent and
		// a code stored in the item. Codes run 0 to 6, then 8 and 9, and each code also sets the
		// strip scroll in setSelection(int) at 140 pixels per code. The percents match
		// handleImage, so the applied filter matches its thumbnail.
		case R.id.rl_image_fillter_ori:
			setSelection(rlOri);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.BRIGHTNESS), 50, 0);
			break;
		case R.id.rl_image_fillter_sepia:
			setSelection(rlSepia);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.SEPIA), 50, 1);
			break;
		case R.id.rl_image_fillter_bright:
			setSelection(rlBright);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.BRIGHTNESS), 60, 2);
			break;
		case R.id.rl_image_fillter_contrast:
			setSelection(rlContrast);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.CONTRAST), 90, 3);
			break;
		case R.id.rl_image_fillter_gray:
			setSelection(rlGray);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.GRAYSCALE), 50, 4);
			break;
		case R.id.rl_image_fillter_gamma:
			setSelection(rlGamma);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.GAMMA), 90, 5);
			break;
		case R.id.rl_image_fillter_invert:
			setSelection(rlInvert);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.INVERT), 50, 6);
			break;

		case R.id.rl_image_fillter_tonecurve:
			setSelection(rlToneCurve);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.TONE_CURVE), 55, 8);
			break;
		case R.id.rl_image_fillter_vignette:
			setSelection(rlVignete);
			switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.VIGNETTE), 35, 9);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights a tapped entry without scrolling the strip, since the tapped entry is already in
	 * view.
	 */
	private void setSelection(RelativeLayout selectItem){
		rlOri.setBackgroundColor(Color.TRANSPARENT);
		rlSepia.setBackgroundColor(Color.TRANSPARENT);
		rlBright.setBackgroundColor(Color.TRANSPARENT);
		rlContrast.setBackgroundColor(Color.TRANSPARENT);
		rlGray.setBackgroundColor(Color.TRANSPARENT);
		rlGamma.setBackgroundColor(Color.TRANSPARENT);
		rlInvert.setBackgroundColor(Color.TRANSPARENT);
		rlToneCurve.setBackgroundColor(Color.TRANSPARENT);
		rlVignete.setBackgroundColor(Color.TRANSPARENT);
		selectItem.setBackgroundColor(0xFF008AFF);
	}

	/**
	 * Restores a page's stored choice: clears all highlights, scrolls the strip to code × 140
	 * pixels and highlights the match, so code 5 scrolls to 700. A code with no case leaves every
	 * entry unhighlighted and the strip where it was.
	 */
	private void setSelection(int fillter){
		rlOri.setBackgroundColor(Color.TRANSPARENT);
		rlSepia.setBackgroundColor(Color.TRANSPARENT);
		rlBright.setBackgroundColor(Color.TRANSPARENT);
		rlContrast.setBackgroundColor(Color.TRANSPARENT);
		rlGray.setBackgroundColor(Color.TRANSPARENT);
		rlGamma.setBackgroundColor(Color.TRANSPARENT);
		rlInvert.setBackgroundColor(Color.TRANSPARENT);
		rlToneCurve.setBackgroundColor(Color.TRANSPARENT);
		rlVignete.setBackgroundColor(Color.TRANSPARENT);
		
		switch(fillter){
			case(0):
				hsvFillters.smoothScrollTo(0, 0);
				rlOri.setBackgroundColor(0xFF008AFF);
				break;
			case(1):
				hsvFillters.smoothScrollTo(140, 0);
				rlSepia.setBackgroundColor(0xFF008AFF);
				break;
			case(2):
				hsvFillters.smoothScrollTo(280, 0);
				rlBright.setBackgroundColor(0xFF008AFF);
				break;
			case(3):
				hsvFillters.smoothScrollTo(420, 0);
				rlContrast.setBackgroundColor(0xFF008AFF);
				break;
			case(4):
				hsvFillters.smoothScrollTo(560, 0);
				rlGray.setBackgroundColor(0xFF008AFF);
				break;
			case(5):
				hsvFillters.smoothScrollTo(700, 0);
				rlGamma.setBackgroundColor(0xFF008AFF);
				break;
			case(6):
				hsvFillters.smoothScrollTo(840, 0);
				rlInvert.setBackgroundColor(0xFF008AFF);
				break;
			case(8):
				hsvFillters.smoothScrollTo(1120, 0);
				rlToneCurve.setBackgroundColor(0xFF008AFF);
				break;
			case(9):
				hsvFillters.smoothScrollTo(1260, 0);
				rlVignete.setBackgroundColor(0xFF008AFF);
				break;
	
		}
	}
	
	/**
	 * Called by GPUImage once saveToPictures has written a file.
	 */
	GPUImage.OnPictureSavedListener saveListener = new GPUImage.OnPictureSavedListener() {

		@Override
		public void onPictureSaved(Uri arg0) {
			if(dp != null && dp.isShowing()){
				dp.dismiss();
			}
		}
	};

	/**
	 * Applies a preset to the current page and writes the result to disk. It acts when the page
	 * has no filter yet, or when a non-null filter with a different code is chosen; picking the
	 * code already applied does nothing. It relies on the page's GPUImageView, which the adapter
	 * stores in instantiateItem.
	 */
	private void switchFilterTo(GPUImageFilter filter, int percent, int iFilter) {
		
		if (arrPhotos.get(iCurPosition).gpuFilter == null || (filter != null && iFilter != arrPhotos.get(iCurPosition).iFilter)) {
			
			arrPhotos.get(iCurPosition).gpuFilter = filter;
			arrPhotos.get(iCurPosition).persent = percent;
			arrPhotos.get(iCurPosition).mGPUImageView.setFilter(filter);
			
			arrPhotos.get(iCurPosition).iFilter = iFilter;
			
			// The adjuster maps the 0–100 percent onto the filter's own parameter.
			mFilterAdjuster = new FilterAdjuster(filter);
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(percent);
			}
			// Output goes to <cache>/page_upload/<tempId>/fillter/<tempId>_<page+offset>, one file
			// per page, so reapplying a filter overwrites the same name.
			String path = FileIOUtil.getDefaultDiskCachePath(this, "writeprofile") + "page_upload";
			File dir = new File(path + "/" + strTempId + "/fillter/" + strTempId + "_" + (iCurPosition + iSaveCurPosition));
			// Removes the file from an earlier filter choice on this page so that the new save
			// replaces it.
			if(dir.exists()){
				dir.delete();
			}
			arrPhotos.get(iCurPosition).mGPUImageView.saveToPictures(path + "/" + strTempId + "/fillter/", strTempId + "_" + (iCurPosition + iSaveCurPosition), saveListener);
			// Removing and re-inserting at the same index replaces the path in place and keeps the
			// list aligned with arrPhotos.
			arrSavedPhotos.remove(iCurPosition);
			arrSavedPhotos.add(iCurPosition, path + "/" + strTempId + "/fillter/" + strTempId + "_" + (iCurPosition + iSaveCurPosition));

			arrPhotos.get(iCurPosition).mGPUImageView.requestRender();
			
		}
	}
	
	/**
	 * Renders one thumbnail: the GPU view is made visible with the filter set at the given
	 * strength, and its output is later copied into the ImageView.
	 */
	private void switchFilterThumb(final GPUImageView gpuImageView, final ImageView imageView, GPUImageFilter filter, int percent) {
		gpuImageView.setVisibility(View.VISIBLE);
		gpuImageView.setFilter(filter);
		FilterAdjuster fA = new FilterAdjuster(filter);
		fA.adjust(percent);
		
		// The copy is posted to the image view's queue so it runs after the current UI work. The
		// GPU view is then hidden so that only the static copy shows.
		imageView.post(new Runnable(){

			@Override
			public void run() {
				imageView.setImageBitmap(gpuImageView.getBitmap());
				gpuImageView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Builds all nine strip thumbnails from one photo; called from SetFillterTask after every page
	 * change.
	 */
	private void handleImage(File selectedImage) {
		// Decodes the photo with a 140×140 bound before any further processing.
		Bitmap temp = ImageUtil.getFileToBitmap(selectedImage.getAbsolutePath(), 140, 140);
		
		int degre = ImageUtil.getExifOrientation(selectedImage.getAbsolutePath());
		// Rotates by the EXIF orientation, resizes to 140, then center-crops to 140×140 so every
		// thumbnail has the same square size.
		temp = ImageUtil.cropCenterBitmap(ImageUtil.resize(ImageUtil.getRotatedBitmap(temp, degre), 140, true), 140, 140);
		
		// The original thumbnail is shown without a filter and without switchFilterThumb, so
		// givOri is not hidden here.
		givOri.setImage(temp);
		ivOri.post(new Runnable(){
			public void run(){
				ivOri.setImageBitmap(givOri.getBitmap());
			}
		});
		// Every filtered preview gets ratio 0 and center-crop before its image is set; the same
		// three calls repeat for each entry below.
		givSepia.setRatio(0f);
		givSepia.setScaleType(ScaleType.CENTER_CROP);
		givSepia.setImage(temp);
		// Strength values here must match those in onClick for the thumbnail to match the applied
		// filter.
		switchFilterThumb(givSepia, ivSepia, GPUImageFilterTools.createFilterForType(this, FilterType.SEPIA), 50);

		givBright.setRatio(0f);
		givBright.setScaleType(ScaleType.CENTER_CROP);
		givBright.setImage(temp); 
		switchFilterThumb(givBright, ivBright, GPUImageFilterTools.createFilterForType(this, FilterType.BRIGHTNESS), 60);
		
		givContrast.setRatio(0f);
		givContrast.setScaleType(ScaleType.CENTER_CROP);
		givContrast.setImage(temp); 
		switchFilterThumb(givContrast, ivContrast, GPUImageFilterTools.createFilterForType(this, FilterType.CONTRAST), 90);
		
		givGray.setRatio(0f);
		givGray.setScaleType(ScaleType.CENTER_CROP);
		givGray.setImage(temp);
		switchFilterThumb(givGray, ivGray, GPUImageFilterTools.createFilterForType(this, FilterType.GRAYSCALE), 50);

		givGamma.setRatio(0f);
		givGamma.setScaleType(ScaleType.CENTER_CROP);
		givGamma.setImage(temp); 
		switchFilterThumb(givGamma, ivGamma, GPUImageFilterTools.createFilterForType(this, FilterType.GAMMA), 90);

		givinvert.setRatio(0f);
		givinvert.setScaleType(ScaleType.CENTER_CROP);
		givinvert.setImage(temp);
		switchFilterThumb(givinvert, ivinvert, GPUImageFilterTools.createFilterForType(this, FilterType.INVERT), 50);

		givToneCurve.setRatio(0f);
		givToneCurve.setScaleType(ScaleType.CENTER_CROP);
		givToneCurve.setImage(temp);
		switchFilterThumb(givToneCurve, ivToneCurve, GPUImageFilterTools.createFilterForType(this, FilterType.TONE_CURVE), 55);

		givVignete.setRatio(0f);
		givVignete.setScaleType(ScaleType.CENTER_CROP);
		givVignete.setImage(temp);
		switchFilterThumb(givVignete, ivVignete, GPUImageFilterTools.createFilterForType(this, FilterType.VIGNETTE), 35);
	}
	
	/**
	 * The background step is empty, so all work happens in onPostExecute on the main thread, where
	 * views may be touched.
	 */
	class SetFillterTask extends AsyncTask<Void, Void, Void> {
		DialogProgress dp;
		
		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// Reads iCurPosition when the task finishes, so it uses the page that is current at
			// that moment.
			setSelection(arrPhotos.get(iCurPosition).iFilter);
			handleImage(new File(arrPhotos.get(iCurPosition).strPhotoPath));
		}
	}
	
	/**
	 * Pages showing each photo with its GPU filter applied.
	 */
	private class FillterAdapter extends PagerAdapter{

		private LayoutInflater mInflater;

		public FillterAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrPhotos.size();
		}

		/**
		 * Builds a page: decodes the full photo into a GPUImageView and reapplies any filter
		 * stored for it, so a page that has been recreated shows the earlier choice at the same
		 * strength.
		 */
		@Override
		public Object instantiateItem(View pager, int position){
			View v = mInflater.inflate(R.layout.item_image_fillter, null);
			
			GPUImageView mGPUImageView = (GPUImageView) v.findViewById(R.id.giv_image_fillter_page_item_image);
			// CENTER_INSIDE shows the whole photo in the page, unlike the center-cropped
			// thumbnails.
			mGPUImageView.setScaleType(ScaleType.CENTER_INSIDE);
			
			Bitmap b = ImageUtil.safeDecodeBitmapFile(ImageFillter.this, arrPhotos.get(position).strPhotoPath, null, handler);
			mGPUImageView.setImage(b);

			if (arrPhotos.get(position).gpuFilter != null) {
				mGPUImageView.setFilter(arrPhotos.get(position).gpuFilter);
				FilterAdjuster fA = new FilterAdjuster(arrPhotos.get(position).gpuFilter);
				fA.adjust(arrPhotos.get(position).persent);
			}
			
			mGPUImageView.requestRender();
			// Stores the view so that switchFilterTo can apply filters and save from this page.
			arrPhotos.get(position).mGPUImageView = mGPUImageView;
			
			((ViewPager) pager).addView(v, 0);
			return v;
		}

		/**
		 * instantiateItem returns the page view itself, so identity comparison is enough.
		 */
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void finishUpdate(View container) {
		}
		
		/**
		 * The removed view stays referenced by its arrPhotos entry until instantiateItem builds
		 * that page again.
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}
	}

}
