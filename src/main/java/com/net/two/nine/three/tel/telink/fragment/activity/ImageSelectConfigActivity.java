/*
 * Shows the chosen images in a swipeable pager and lets the user delete some and pick a send
 * quality. On confirm, it copies each image into the chat room folder on a background thread and
 * returns the copies to the caller. The static starter puts the path list and room path into the
 * intent, and onCreate reads them before building the views. The confirm button starts
 * fileCopyThread, which fills outItems and posts message 800037 to handler; handler then sets the
 * result and finishes. The quality index selecctPhotoScale is shared by the popup listener, the
 * saved preferences and the copy thread, and the back key is ignored while isCopyRun is set.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.ImageConfigPagerAdapter;
import com.net.two.nine.three.tel.telink.dialog.ImageConfigPopUpView;
import com.net.two.nine.three.tel.telink.dialog.StringListPopUpView;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.ovpop.OVPopUp;
import com.net.two.nine.three.tel.telink.utils.view.ImageViewZoom;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectConfigActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	public static final String INTENT_SELECT_ITEMS = "INTENT_SELECT_ITEMS";
	public static final String INTENT_FROM_CHAT_ROOM_PATH = "INTENT_FROM_CHAT_ROOM_PATH";
	
	public static final int ACTIVITY_RESULT_CONFIG_IMAGE = 2002;
	
	private String chatRoomPath = "";
	
	private ArrayList<String> imagePathItems = null;
	
	private ImageConfigPagerAdapter configAdapter = null;
	
	private ImageView ivBack = null;
	private TextView tvPosition = null;
	private Button btnOk = null;
	
	private ViewPager vpImage = null;
	private ImageView ivDelete = null;
	private LinearLayout llSelectQuality = null;
	private TextView tvQuality = null;
	private OVPopUp selImageQualityMenu = null;
	private ImageConfigPopUpView icpopView = null;
	
	/**
	 * Labels in the same order as SELECT_SCALE_SIZE, so one index picks both the text shown and
	 * the size used when copying.
	 */
	private final int SELECT_SCALE_TYPE[]={
			R.string.chat_image_sending_res_original,
			R.string.chat_image_sending_res_high,
			R.string.chat_image_sending_res_nomal
			};
	// maximum image size for each quality; -1 keeps the original size
	private final int SELECT_SCALE_SIZE[]={
			-1, 1280, 960
			};
	/**
	 * Index into SELECT_SCALE_TYPE and SELECT_SCALE_SIZE, saved under SELECT_PHOTH_SCALE in the
	 * TALK preferences and read later by the copy thread.
	 */
	int selecctPhotoScale=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select_config);
		// Must run before initView, which calls imagePathItems.size() and hands the list to the
		// adapter.
		processIntent();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The caller gets the copied images in onActivityResult under request code
	 * ACTIVITY_RESULT_CONFIG_IMAGE, as the parcelable list extra SELECT_ITEMS.
	 */
	public static void startImageSelConfigActivityForResult(Activity activity, ArrayList<String> imageList, String chatRoomPath){
		Intent intent = new Intent(activity, ImageSelectConfigActivity.class);
		intent.putExtra(INTENT_SELECT_ITEMS, imageList);
		intent.putExtra(INTENT_FROM_CHAT_ROOM_PATH, chatRoomPath);
		activity.startActivityForResult(intent, ACTIVITY_RESULT_CONFIG_IMAGE);
	}
	
	private void processIntent(){
		imagePathItems = getIntent().getStringArrayListExtra(INTENT_SELECT_ITEMS);
		chatRoomPath = getIntent().getStringExtra(INTENT_FROM_CHAT_ROOM_PATH);
	}

	private void initView() {
		vpImage = (ViewPager) findViewById(R.id.vp_is_config);
		ivBack = (ImageView) findViewById(R.id.iv_is_title_bar_left_icon);
		tvPosition = ((TextView)findViewById(R.id.tv_is_position));
		btnOk = (Button) findViewById(R.id.btn_is_config_ok);
		ivDelete = (ImageView) findViewById(R.id.iv_is_bottom_bar_left_icon);
		llSelectQuality = (LinearLayout) findViewById(R.id.ll_is_bottom_bar_right);
		tvQuality = (TextView)findViewById(R.id.tv_is_quality);
		
		ivBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		
		configAdapter = new ImageConfigPagerAdapter(this, bigImageLoader, imagePathItems);
		configAdapter.setOnScrollLockListener(onScrollLockListener);
		vpImage.setAdapter(configAdapter);
		vpImage.setOnPageChangeListener(onPageChangeListener);

		// The pager opens on its first page, so the counter starts at 1.
		String position = String.format("1 / %s", imagePathItems.size());
		tvPosition.setText(position);
		
		
		int longLength=0;
		final ArrayList<String> l = new ArrayList<String>();
		// Keeps the index of the longest label; with label lengths 8, 4 and 6, longLength stays 0,
		// since a later label replaces it only if strictly longer.
		for(int i=0;i<SELECT_SCALE_TYPE.length;i++){
			l.add(getString(SELECT_SCALE_TYPE[i]));
			if(l.get(longLength).length()<l.get(i).length()){
				longLength=i;
			}
		}
		// show the longest label first so the layout is measured with enough width
		tvQuality.setText(l.get(longLength));
		SharedPreferences spf= getSharedPreferences("TALK",MODE_PRIVATE);
		selecctPhotoScale= spf.getInt("SELECT_PHOTH_SCALE", 0);
		
		// Posted so it runs after layout, when llSelectQuality.getWidth() is measured; the popup
		// is that width plus 50dp (25dp each side) and 146dp tall.
		llSelectQuality.post(new Runnable() {
			@Override
			public void run() {
				icpopView = new ImageConfigPopUpView(ImageSelectConfigActivity.this);
				icpopView.setListener(popupListener);
				icpopView.setListData(l, selecctPhotoScale);
				int sizeH= ViewUtil.changedDpToPx(ImageSelectConfigActivity.this, 146);
				int paddingW= ViewUtil.changedDpToPx(ImageSelectConfigActivity.this, 25*2);
				selImageQualityMenu = new OVPopUp(ImageSelectConfigActivity.this, llSelectQuality, icpopView,
						llSelectQuality.getWidth()+paddingW,
						sizeH, getWindow());
				selImageQualityMenu.setDirectionOption(800101);
				selImageQualityMenu.setPopUpAnimation(R.style.dialog_faid);
				selImageQualityMenu.setFullView();
				
				// Swaps the longest placeholder label for the saved choice, now that the width has
				// been taken.
				tvQuality.setText(getString(SELECT_SCALE_TYPE[selecctPhotoScale]));
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false while the copy runs stops the back key from closing the screen halfway
		// through.
		if(keyCode==KeyEvent.KEYCODE_BACK && isCopyRun)
			return false;
		return super.onKeyDown(keyCode, event);
	}
	
	private StringListPopUpView.ItemClickReturnLintener popupListener = new StringListPopUpView.ItemClickReturnLintener() {
		
		@Override
		public void onItemClick(String string, int position) {
			// The popup list was filled from l in SELECT_SCALE_TYPE order, so position is a valid
			// index into both arrays.
			selecctPhotoScale=position;
			selImageQualityMenu.popupClose();
			tvQuality.setText(getString(SELECT_SCALE_TYPE[selecctPhotoScale]));
			icpopView.setMode(position);
			SharedPreferences spf= getSharedPreferences("TALK",MODE_PRIVATE);
			// Saved right away so the next opening of this screen starts with the same quality.
			spf.edit().putInt("SELECT_PHOTH_SCALE", selecctPhotoScale).commit();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_is_title_bar_left_icon:
			finish();
			break;
		case R.id.btn_is_config_ok:
			// Set before the thread starts so the back key is blocked for the whole copy.
			isCopyRun=true;
			getProgressDialLog().show();
			new Thread(fileCopyThread).start();
			
			break;
		case R.id.iv_is_bottom_bar_left_icon:
			if(vpImage!=null && imagePathItems!=null && imagePathItems.size()>0){
				int curPosition = vpImage.getCurrentItem();
				// The list shared with the pager is shortened in place, then a fresh adapter is
				// set over it and the old page index restored.
				imagePathItems.remove(curPosition);
				if(imagePathItems.size()>0){
					configAdapter = new ImageConfigPagerAdapter(this, bigImageLoader, imagePathItems);
					configAdapter.setOnScrollLockListener(onScrollLockListener);
					vpImage.setAdapter(configAdapter);
					vpImage.setOnPageChangeListener(onPageChangeListener);

					vpImage.setCurrentItem(curPosition);
					// If the last page was deleted, the index now points past the end; with 3
					// images and index 2 removed, 2+1 > 2, so the counter shows "2 / 2".
					if(curPosition+1 > imagePathItems.size()){
						curPosition--;
					}
					
					String position = String.format("%s / %s", curPosition+1, imagePathItems.size());
					tvPosition.setText(position);
					
				}else{
					// Deleting the only remaining image closes the screen without setting a
					// result.
					finish();
				}
				
			}
			break;	
		}
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			String text = String.format("%s / %s", position+1, imagePathItems.size());
			tvPosition.setText(text);
		}
	};
	
	private ImageViewZoom.OnImageUsedEventListener onScrollLockListener = new ImageViewZoom.OnImageUsedEventListener() {
		
		@Override
		public void setScrollLock(ImageView iv, boolean isLock) {
			// The flag is inverted: the pager is told to stop intercepting touches only when
			// isLock is false.
			vpImage.requestDisallowInterceptTouchEvent(!isLock);
		}

		@Override
		public void onImageClick(ImageView iv) {
		}
	};
	
	private boolean isCopyRun=false;
	ArrayList<ImageSelectInfo> outItems = new ArrayList<ImageSelectInfo>(); 
	/**
	 * Created on the UI thread during field setup, so the copy thread's message is handled there,
	 * where the dialog and result can be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 800037:
				isCopyRun=false;
				getProgressDialLog().dismiss();
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("SELECT_ITEMS", outItems);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread and reads imagePathItems, chatRoomPath and selecctPhotoScale as they
	 * stand when confirm is pressed.
	 */
	private Runnable fileCopyThread = new Runnable() {
		
		@Override
		public void run() {
			String inImagePath, ouImagePath;
			for(int i = 0;i<imagePathItems.size();i++){
				inImagePath=imagePathItems.get(i);
				// Output path is the room folder, a separator, the current millis and the loop
				// index; millis 1000 and i = 2 give the name 10002 inside chatRoomPath.
				String ouImageName = String.format("%s%s%s%s", chatRoomPath, File.separator, System.currentTimeMillis(), i);
				ouImagePath=ouImageName;
				
				ImageUtil.getIamgeOriginal(inImagePath, ouImagePath,SELECT_SCALE_SIZE[selecctPhotoScale]
						,handler, ImageSelectConfigActivity.this);
				
				ImageSelectInfo imageSelectInfo = new ImageSelectInfo();
				imageSelectInfo.setOriPath(ouImageName);
				// The thumbnail path is the copy's path plus _thumb, and its source is the output
				// of the previous step, so the copy call must come first.
				imageSelectInfo.setThumbPath(String.format("%s_thumb", imageSelectInfo.getOriPath()));
				ImageUtil.getIamgeThumbNail(ouImageName, String.format("%s_thumb", imageSelectInfo.getOriPath())
											,
											handler, 
											ImageSelectConfigActivity.this, 
											400, 
											400, 
											imageSelectInfo);
				outItems.add(imageSelectInfo);
			}
			// Sent after every image is processed; an empty list returns an empty result at once.
			handler.sendEmptyMessage(800037);
		}
	};
}
