/*
 * Shows a list of message media in a swipeable pager or a thumbnail grid and copies the current
 * item to external storage. startMediaGalleryActivity puts the list in a field of the application
 * object and the start index in the intent. processIntent then copies that list and clears the
 * field, so the list must be stored before the activity starts. Page selection starts image loads
 * through userThumbLoader and bigImageLoader for pages not yet tagged. The save button runs a
 * background copy and sets isSave, so onPause asks the bound talk service to rescan its folder.
 * The title bar toggles between grid and pager, and tapping an image toggles the bars.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.MediaGalleryGridAdapter;
import com.net.two.nine.three.tel.telink.adapter.MediaGalleryPagerAdapter;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.view.ImageViewZoom;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 전달받은 미디어 목록을 보여주고 저장하는 Activity
 */
public class MediaGalleryActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Intent extra key for the first page index; processIntent reads it back with a default of 0.
	 */
	private static final String EXTRA_IMAGE_POS = "EXTRA_IMAGE_POS";

	private RelativeLayout rlTitle = null;
	private RelativeLayout rlBottom = null;
	private Button btnSave = null;
	private LinearLayout llLeft = null;
	private LinearLayout llRight = null;
	private ImageView ivRight = null;
	
	private LinearLayout llDetailCommon = null;
	private Button btnLeft = null;
	private Button btnRight = null;
	private TextView tvPosition = null;
	private TextView tvNick = null;
	
	private ViewPager vpMedia = null;
	private MediaGalleryPagerAdapter oriAdpter = null;
	private ArrayList<MessageMediaInfo> mediaList = new ArrayList<MessageMediaInfo>();
	
	private GridView gvThumb = null;
	private MediaGalleryGridAdapter thumbGridAdapter = null;
	
	/**
	 * True while the grid is shown; chageView flips it after switching, so its branches test the
	 * mode being left.
	 */
	private boolean isGrid = false;
	/**
	 * True while the title and bottom bars are visible; setUIVisible flips it on each image tap in
	 * pager mode.
	 */
	private boolean isView = true;
	/**
	 * One Toast is reused, so each new message replaces the text of the last one instead of
	 * queuing another toast.
	 */
	private Toast errorToast = null;
	
	/**
	 * Index of the page to show first; the runnable posted in initView applies it once the pager
	 * has been laid out.
	 */
	private int position = 0;
	
	/**
	 *  미디어 목록은 Application에 보관하여 넘기고, 처음 표시할 위치는 Intent로 넘겨 Activity를 실행한다.
	 *  
	 * @param activity
	 * @param imageList
	 * @param position
	 */
	public static void startMediaGalleryActivity(Activity activity, ArrayList<MessageMediaInfo> imageList, int position){
		Intent intent = new Intent(activity, MediaGalleryActivity.class);
		CalviviaTalkApplication application = (CalviviaTalkApplication)activity.getApplication();
		// The intent only carries the index, so the list is handed over by reference; clear() in
		// processIntent then empties the caller's list as well, because it is the same object.
		application.globalMediaList = imageList;
		intent.putExtra(EXTRA_IMAGE_POS, position);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediagallery_center);
		// processIntent must run before initView, since the adapters are built from mediaList and
		// the pager jumps to position.
		processIntent();
		initUtil();
		initView();
	}
	
	/**
 	 *  Application에 보관된 미디어 목록을 받아온다.
	 */
	@SuppressWarnings("unchecked")
	private void processIntent(){
		CalviviaTalkApplication application = (CalviviaTalkApplication)getApplication();
		if (mediaList == null){
			mediaList = new ArrayList<MessageMediaInfo>();
		}
		// With no list stored, the activity closes; finish() does not return from onCreate, so
		// initView still runs on an empty list.
		if (application.globalMediaList == null){
			finish();
			return;
		}
		
		// The copy is taken before the shared list is cleared, so this activity keeps its items.
		mediaList.addAll(application.globalMediaList);
		
		application.globalMediaList.clear();
		application.globalMediaList = null;
		
		position = getIntent().getIntExtra(EXTRA_IMAGE_POS, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Binding happens in onResume and unbinding in onPause, so the service is bound only while
		// the screen is in front.
		setBindListener(bindListener);
		bindTalkService();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isSave stays true once a save has started, so every later pause also asks for a folder
		// scan.
		if(isSave&&talkService!=null)talkService.scanTelinkFolder();
		if(talkService != null)unBindTalkService();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the pager adapter close any dialog it still shows before the activity goes away.
		if(oriAdpter != null)oriAdpter.dismissAdapterDialog();
	}

	
	private void initUtil(){
		
	}
	/**
	 * Listener<br>
	 * Service와 Bind가 연결이 되었을 때 호출 되는 메소드<br>
	 */
	private BindListener bindListener = new BindListener() {
		@Override
		public void onServiceDisconnected() {
		}

		@Override
		public void onServiceConnected() {
		}
	};

	/**
	 * Grid 형태에서 항목을 클릭하면 해당 페지로 이동하고 Gallery 화면으로 전환한다.
	 */
	private AdapterView.OnItemClickListener onGvThumbItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// setCurrentItem fires onPageSelected, which starts the image load; chageView then
			// switches back to the pager, because isGrid is true here.
			vpMedia.setCurrentItem(position);
			chageView();
		}
	};
	/**
	 * 페지가 선택되면 페지 정보를 갱신하고, 아직 로딩되지 않은 Media의 Image 로딩을 여기서 시작한다.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			initPageInfo();
			MessageMediaInfo galleryInfo = mediaList.get(position);
			if (oriAdpter != null){
				// The view's tag marks a page whose load has begun, so it is started once only,
				// and only once the item has both an imageView and a progress bar.
				if (galleryInfo.pb != null && galleryInfo.imageView != null && galleryInfo.imageView.getTag() == null){
					galleryInfo.imageView.setTag(galleryInfo);
					// mediaType 3 loads only the thumbnail, cached under the plain fileName.
					if (galleryInfo.mediaType == 3){
						userThumbLoader.addLoadData(galleryInfo.thumbUrl, 0,  galleryInfo.fileName, galleryInfo.imageView, galleryInfo.diskPath, oriAdpter.thumbLoadingListener, galleryInfo.pb);
					}else{
						// For isMyMedia 301 the original is cached as fileName + "_ori"; if it is
						// missing, the thumbnail is loaded as fileName + "_thumb" and recorded in
						// itemTable under that key.
						if (galleryInfo.isMyMedia == 301){
							File f = new File(galleryInfo.diskPath, galleryInfo.fileName + "_ori");
							if (f.exists() && f.length() > 0){
								galleryInfo.pb.setVisibility(View.GONE);
								bigImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName + "_ori", galleryInfo.imageView, galleryInfo.diskPath, oriAdpter.oriLoadingListener, galleryInfo.pb);
							}else{
								if (oriAdpter.itemTable == null){
									oriAdpter.itemTable = new Hashtable<String, MessageMediaInfo>();
								}
								oriAdpter.itemTable.put(galleryInfo.fileName + "_thumb", galleryInfo);
								userThumbLoader.addLoadData(galleryInfo.thumbUrl, 0, galleryInfo.fileName + "_thumb", galleryInfo.imageView, galleryInfo.diskPath, oriAdpter.thumbLoadingListener, galleryInfo.pb);
							}
						}else{
							// Other items look first for fileName, then fileName + ".jpg"; for
							// fileName "a1" that is diskPath/a1, then diskPath/a1.jpg.
							String name = galleryInfo.fileName;
							File f = new File(galleryInfo.diskPath, name);
							if (!(f.exists() && f.length() > 0)){
								name = galleryInfo.fileName + ".jpg";
								f = new File(galleryInfo.diskPath, name);
							}
							if (f.exists() && f.length() > 0){
								galleryInfo.pb.setVisibility(View.GONE);
								Bitmap bitmap = null;
								// The decode size comes from the loader config if there is one;
								// otherwise it is half the screen, so 1080x1920 pixels decodes at
								// 540x960.
								if (bigImageLoader.getImageLoaderConfig() != null){
									bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name, bigImageLoader.getImageLoaderConfig().getDefaultWidth(),
																	bigImageLoader.getImageLoaderConfig().getDefaultHeight());
								}else{
									DisplayMetrics displayMetrics = new DisplayMetrics();
									WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									windowManager.getDefaultDisplay().getMetrics(displayMetrics);
									int width = displayMetrics.widthPixels;
									int height = displayMetrics.heightPixels;
									bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name, width/2, height/2);
								}
								if (bitmap != null){
									galleryInfo.imageView.setImageBitmap(bitmap);
								}
							}else{
								// Keyed by oriUrl; if the same URL is selected again, the first
								// registered item is kept.
								if (oriAdpter.loadCountTable == null){
									oriAdpter.loadCountTable = new Hashtable<String, MessageMediaInfo>();
								}
								if (!oriAdpter.loadCountTable.containsKey(galleryInfo.oriUrl)){
									oriAdpter.loadCountTable.put(galleryInfo.oriUrl, galleryInfo);
								}
								// The download is written as fileName + ".jpg", which the check
								// above tries after fileName with no suffix, as saveMediaFile does.
								bigImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName + ".jpg", galleryInfo.imageView, galleryInfo.diskPath, oriAdpter.oriLoadingListener, galleryInfo.pb);
							}
						}
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int pageIndex) {

		}
	};
	
	private ImageViewZoom.OnImageUsedEventListener onScrollLockListener = new ImageViewZoom.OnImageUsedEventListener() {
		@Override
		public void setScrollLock(ImageView imageView, boolean boolFlag) {
			// ImageViewZoom reports whether the pager may scroll; a false flag makes the pager
			// stop intercepting touches, so a zoomed image can pan.
			vpMedia.requestDisallowInterceptTouchEvent(!boolFlag);
		}
		@Override
		public void onImageClick(ImageView imageView) {
			// Taps toggle the bars only in pager mode; in grid mode the bars stay as they are.
			if(!isGrid)setUIVisible();
		}
	};

	private void initView(){
		rlTitle = (RelativeLayout)findViewById(R.id.rl_title);
		rlBottom = (RelativeLayout)findViewById(R.id.rl_bottom);
		btnSave = (Button)findViewById(R.id.btn_download);
		llLeft = (LinearLayout)findViewById(R.id.ll_cm_title_bar_left);
		llRight = (LinearLayout)findViewById(R.id.ll_cm_title_bar_right);
		ivRight = (ImageView)findViewById(R.id.iv_cm_title_bar_right_icon);
		
		llRight.setBackgroundResource(R.drawable.empty);
		llLeft.setBackgroundResource(R.drawable.empty);
		
		llDetailCommon = (LinearLayout)findViewById(R.id.ll_detail_common);
		btnLeft = (Button)findViewById(R.id.btn_left);
		btnRight = (Button)findViewById(R.id.btn_right);
		tvPosition = (TextView)findViewById(R.id.tv_position);
		tvNick = (TextView)findViewById(R.id.tv_nick);
		
		vpMedia = (ViewPager)findViewById(R.id.vp_media);
		gvThumb = (GridView)findViewById(R.id.gv_thumb);
		
		oriAdpter = new MediaGalleryPagerAdapter(this, mediaList, vpMedia, userThumbLoader, bigImageLoader);
		oriAdpter.setOnScrollLockListener(onScrollLockListener);
		// The pager stays hidden until the posted runnable has moved to the start page, so page 0
		// does not flash first.
		vpMedia.setVisibility(View.GONE);
		vpMedia.setAdapter(oriAdpter);
		// position 은 화면에 표시될 Image의 Position값을 나타 내는 것으로 고정됨. (layout이 생성되었을때 해당Image를 표시함)
		vpMedia.post(new Runnable(){
			@Override
			public void run() {
				vpMedia.setCurrentItem(position);
				vpMedia.setVisibility(View.VISIBLE);
			}
		});
		vpMedia.setOnPageChangeListener(onPageChangeListener);
		
		// The grid shares mediaList and the thumbnail loader with the pager, so both views show
		// the same items in the same order.
		thumbGridAdapter = new MediaGalleryGridAdapter(this, mediaList, gvThumb, userThumbLoader);
		gvThumb.setAdapter(thumbGridAdapter);
		gvThumb.setOnItemClickListener(onGvThumbItemClickListener);
		
		llLeft.setOnClickListener(this);
		llRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		initPageInfo();
	}
	
	/**
	 * GridView와 ViewPager를 교대로 현시하기 위한 함수.
	 * 상단 title의 아이콘과 하단 영역의 표시도 함께 전환한다.
	 */
	private void chageView(){
		// Leaving the grid: pager, page arrows and save bar are shown, and the title icon changes
		// to the grid icon.
		if (isGrid){
			tvNick.setVisibility(View.GONE);
			llDetailCommon.setVisibility(View.VISIBLE);
			ivRight.setImageResource(R.drawable.cm_ico_grid_view);
			
			vpMedia.setVisibility(View.VISIBLE);
			gvThumb.setVisibility(View.GONE);
			
			rlBottom.setVisibility(View.VISIBLE); // View 모드에서는 bottom에 이미지 Save 버턴을 표시한다.
		}else{
			tvNick.setVisibility(View.VISIBLE);
			llDetailCommon.setVisibility(View.GONE);
			ivRight.setImageResource(R.drawable.cm_ico_list_view);
			
			vpMedia.setVisibility(View.GONE);
			gvThumb.setVisibility(View.VISIBLE);
			
			rlBottom.setVisibility(View.GONE); // Grid 모드에서는 bottom에 이미지 Save 버턴을 숨긴다. 
			
			// Thumbnail size is worked out again before the grid redraws, since the grid may not
			// have been laid out while it was hidden.
			thumbGridAdapter.changeImgSize();
			thumbGridAdapter.notifyDataSetChanged();
		}
		isGrid = isGrid ? false : true;
	}
	
	/**
	 * ViewPager의 Image를 클릭했을 때 상단 title과 하단 영역을 숨기거나 다시 표시한다.
	 */
	private void setUIVisible(){
		if (isView){
			rlTitle.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
		}else{
			rlTitle.setVisibility(View.VISIBLE);
			rlBottom.setVisibility(View.VISIBLE);
		}
		isView = isView ? false : true;
	}
	
	/**
	 * 좌, 우 Arrow 버턴에 대한 처리와 아래의 텍스트처리를 진행한다.
	 */
	private void initPageInfo(){
		// Arrows are hidden at the ends with INVISIBLE, which keeps their space in the layout;
		// with 5 items at index 4, right is hidden and the label reads "5 / 5".
		int curPosition = vpMedia.getCurrentItem();
		// 먼저 UI처리를 진행한다.
		if (curPosition > 0){
			btnLeft.setVisibility(View.VISIBLE);
		}else{
			btnLeft.setVisibility(View.INVISIBLE);
		}
		if (curPosition < mediaList.size()-1){
			btnRight.setVisibility(View.VISIBLE);
		}else{
			btnRight.setVisibility(View.INVISIBLE);
		}
		// Shown as 1-based, while the pager index is 0-based.
		String pageInfo = String.format("%s / %s", new Object[]{curPosition + 1, mediaList.size()});
		tvPosition.setText(pageInfo);
	}
	/**
	 * 페지를 이동시킨다. 이 함수의 호출로 인하여 OnPageChangeListener.onPageSelected가 다음에 호출되여 추가처리를 할수 있게 한다
	 */
	private void moveRight(){
		// The arrows are hidden at the last and first page, so these moves are reached only when a
		// neighbour exists.
		vpMedia.setCurrentItem(vpMedia.getCurrentItem() + 1);
	}
	
	private void moveLeft(){
		vpMedia.setCurrentItem(vpMedia.getCurrentItem() - 1);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// In grid mode only the thumbnail sizes change, 300 ms later, after the grid has its new
		// width. In pager mode the adapter is rebuilt and the pager returns to the saved page.
		if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			if (isGrid){
				vpMedia.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (gvThumb.getVisibility() == View.VISIBLE){
							if (thumbGridAdapter != null){
								thumbGridAdapter.changeImgSize();
								thumbGridAdapter.notifyDataSetChanged();
							}
						}
					}
				}, 300);
			}else{
				// Adapter를 다시 만든 뒤 현재 위치로 돌아가기 위해 위치를 보관한다.
				final int position = vpMedia.getCurrentItem();
				
				// The new adapter replaces the field, so later page loads and onDestroy use it.
				oriAdpter = new MediaGalleryPagerAdapter(this, mediaList, vpMedia, userThumbLoader, bigImageLoader);
				oriAdpter.setOnScrollLockListener(onScrollLockListener);
				vpMedia.setVisibility(View.GONE);
				vpMedia.setAdapter(oriAdpter);
				vpMedia.postDelayed(new Runnable() {
					@Override
					public void run() {
						vpMedia.setCurrentItem(position);
						vpMedia.setVisibility(View.VISIBLE);
					}
				}, 300);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			// Gallery와 Grid사이의 상호 전환을 진행한다. 
			case R.id.ll_cm_title_bar_right:
				chageView();
				break;
			case R.id.btn_left:
				// 페지를 이동시킨다. 이렇게 되면 자동으로 onPageSelected가 호출되여 추가처리를 진행할수 있게 된다.
				moveLeft();
				break;
			case R.id.btn_right:
				moveRight();
				break;
			case R.id.btn_download:
				// The dialog is shown and dismissed around saveMediaFile, which only resolves
				// paths and starts the copy task; the copy itself finishes later.
				DialogProgress dp = new DialogProgress(this);
				dp.show();
				saveMediaFile();
				dp.dismiss();
				break;
		}
	}
	
	private void saveMediaFile(){
		// The source path is worked out from the current page using the same file names as
		// onPageSelected; diskPath is joined by plain concatenation, so "/c/" + "a1" + "_ori"
		// gives "/c/a1_ori".
		int curPosition = vpMedia.getCurrentItem();
		MessageMediaInfo info = mediaList.get(curPosition);
		String inPath;
		if (info.mediaType == 5){
			if (info.isMyMedia == 301){
				inPath = info.diskPath + info.fileName + "_ori";
			}else{
				File f = new File(info.diskPath, info.fileName);
				if (f.exists() && f.length() > 0){
					inPath = info.diskPath + info.fileName;
				}else{
					inPath = info.diskPath + info.fileName + ".jpg";
				}
			}
		}else{
			// Items other than mediaType 5 use moveFilePath when it is set, otherwise fileName in
			// the per-message cache folder chatroom/msgId.
			if (!TextUtils.isEmpty(info.moveFilePath)){
				inPath = info.moveFilePath;
			}else{
				inPath = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" +File.separator+ info.msgId) + info.fileName;
			}
		}
		
		File f = new File(inPath);
		if (!f.exists()){
			String errorString;
			// Only mediaType 3 with isMyMedia 301 gets the download message; every other missing
			// file gets the not-found message.
			if (info.mediaType == 3){
				if (info.isMyMedia == 301){
					errorString = getString(R.string.video_download_msg);
				}else{
					errorString = getString(R.string.unable_find_file);
				}
			}else{
				errorString = getString(R.string.unable_find_file);
			}
			if (errorToast == null){
				errorToast = Toast.makeText(this, errorString, Toast.LENGTH_SHORT);
			}else{
				errorToast.setText(errorString);
			}
			errorToast.show();
		}else{
			String tail;
			// mediaType 5 saves with ".jpg"; every other type saves with ".mp4".
			if (info.mediaType == 5){
				tail = ".jpg";
			}else{
				tail = ".mp4";
			}
			// mkdir creates only the last folder, Telink, under the external storage root.
			String strOut = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink/";
			File out = new File(strOut);
			if (!out.exists()){
				out.mkdir();
			}
			// The millisecond clock names the file, so saves made at different moments do not
			// overwrite each other.
			String savePath = strOut + System.currentTimeMillis()+tail;
			MediaFileSaveTask saveTask = new MediaFileSaveTask(inPath,savePath);
			saveTask.executeTask();
			isSave = true;
		}
	}
	
	/**
	 * Created on the main thread when the activity is built and passed to copyFile along with the
	 * activity.
	 */
	private Handler handler = new Handler();
	private boolean isSave = false;
	
	/**
	 * Copies one file off the main thread and reports the result in the shared toast.
	 */
	private class MediaFileSaveTask extends AsyncTask<Void, Void, Boolean>{
		private String inPath = null;
		private String savePath = null;
		public MediaFileSaveTask(String in, String save){
			inPath = in;
			savePath = save;
		}
		@SuppressLint("InlinedApi")
		@SuppressWarnings("unchecked")
		public final void executeTask(Void... params) {
			// On Honeycomb and later the thread pool executor is used, so several copies can run
			// at once instead of one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}else{
				super.execute(params);
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// copyFile's boolean result is passed on to onPostExecute.
			return FileIOUtil.copyFile(inPath, savePath, handler, MediaGalleryActivity.this) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			String errorString;
			// Success and failure both reuse errorToast, replacing whatever message it showed
			// before.
			if (result){
				errorString = getString(R.string.save_done);
			}else{
				errorString = getString(R.string.save_fail);
			}
			
			if (errorToast == null){
				errorToast = Toast.makeText(MediaGalleryActivity.this, errorString, Toast.LENGTH_SHORT);
			}else{
				errorToast.setText(errorString);
			}
			errorToast.show();
		}
		
	}
}
