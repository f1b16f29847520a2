/*
 * Shows one user's profile image full size in a zoomable view and lets it be saved to external
 * storage. initUtil asks bigImageLoader to download the URL into the "friend" disk cache under the
 * key userId + "_ori". loadingListener reports percentage progress and network errors back onto
 * the main thread through handle. The right title button copies that cached file to
 * Telink/Profile/<userId>.jpg on a background task, which sets isSave on success. The activity
 * binds the talk service in onResume, and onPause asks the service to rescan the Telink folder
 * when something was saved before unbinding.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.view.ImageViewZoom;

import java.io.File;

/**
 * 프로필을 상세히 띄우기 위한 액티비티
 */
public class ProfileDetail extends BaseFragmentActivity
{
	/** Intent Key **/
	public static final String		INTENT_PROFILE_TITLE	= "INTENT_PROFILE_TITLE";
	public static final String		USER_ID					= "USER_ID";
	public static final String		IS_MINE					= "IS_MINE";
	public static final String		DOWN_URL					= "DOWN_URL";
	
	/**
	 * Created on the main thread; loader callbacks post UI updates through it, and it is also
	 * handed to FileIOUtil.copyFile.
	 */
	private Handler					handle					= new Handler();
	
	/** Widget, data **/
	private ImageViewZoom			ivProfile				= null;
	private ProgressBar				pbLoading				= null;
	private TextView					tvLoadCount				= null;
	
	private String					userId					= null;
	/**
	 * Set from the background save task once a copy succeeds and never reset. Every later onPause
	 * with a bound service therefore triggers a folder scan.
	 */
	private boolean					isSave					= false;

	/** Interface **/
	private BaseFragmentActivity.BindListener	bindListener	= new BaseFragmentActivity.BindListener()
																		{
		
																			@Override
																			public void onServiceDisconnected()
																			{
		
																			}
		
																			@Override
																			public void onServiceConnected()
																			{
																				
																			}
																		};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_detail_profile_image );

		findViewById(R.id.ll_cm_title_bar_left).setOnClickListener(titleBtnClick);

		findViewById(R.id.ll_cm_title_bar_right_2).setOnClickListener(titleBtnClick);

		((TextView) findViewById( R.id.tv_cm_title_bar_title )).setText(getIntent().getStringExtra(INTENT_PROFILE_TITLE));

		ivProfile = (ImageViewZoom) findViewById( R.id.iv_detail_profile_image );
		pbLoading = (ProgressBar)findViewById(R.id.pb_detail_profile_loading);
		tvLoadCount = (TextView)findViewById(R.id.tv_detail_profile_load_count);

		String downUrl = getIntent().getStringExtra(DOWN_URL);
		userId = getIntent().getStringExtra(USER_ID);
		// A missing IS_MINE extra defaults to false.
		boolean isMine = getIntent().getBooleanExtra(IS_MINE, false);
		initUtil(downUrl, userId, isMine);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The listener is registered before bindTalkService so the connection callbacks reach it.
		setBindListener(bindListener);

		/** 액티비티가 떠있는 동안 서비스에 바인드한다 **/
		bindTalkService();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		/** 사진을 저장 했었다면 갤러리를 스캔한다 **/
		if (isSave && talkService != null)
		{
			talkService.scanTelinkFolder();
		}
		
		if(talkService != null)
		{
			/** 서비스를 언바인드한다 **/
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private View.OnClickListener titleBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.ll_cm_title_bar_right_2:
				// This path must match the folder and key given to addLoadData in initUtil. If the
				// download has not finished, the file is absent and only the warning toast is
				// shown.
				File f = new File(FileIOUtil.getDefaultDiskCachePath(ProfileDetail.this, "friend"), userId
					+ "_ori");

				if (f.exists())
				{
					/** 사용자 이미지 저장 **/
					UserImageFileSaveTask svTask = new UserImageFileSaveTask(f);
					svTask.executeTask();
				}
				else
				{
					Toast.makeText(ProfileDetail.this, getString(R.string.profile_img_save_warn), Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};
	
	private ImageLoadingListener loadingListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingComplete(String key, View view, final ProgressBar pb, String downLoadUrl)
		{
			// Runs when loading finishes; it hides the percent text and the progress bar passed
			// in, which is pbLoading from initUtil.
			if (tvLoadCount != null)
				tvLoadCount.setVisibility(View.GONE);

			if (pb != null)
			{
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingBitmap(String key, Bitmap bm)
		{

		}

		@Override
		public void onLoadProgress(String key, String downLoadUrl, int pro, int max)
		{
			/** 다운로드 진행률 **/
			final int progress = pro;
			final int maxx = max;
			
			handle.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					/** 다운로드 표시기가 있을 때만 갱신한다 **/
					if (tvLoadCount != null)
					{
						// A first report of 0 only reveals the text. Later reports show
						// progress*100/max in integer math, e.g. 512 of 2048 gives 25%.
						if (progress == 0)
							tvLoadCount.setVisibility(View.VISIBLE);
						else
						{
							int percent = (progress * 100) / maxx;
							tvLoadCount.setText(String.valueOf(percent) + "%");
						}
					}
				}
			});
		}

		@Override
		public void onLoadingNetWorkError(final int retryCount)
		{
			handle.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					// The dialog appears only when the retry count is exactly 3; pressing OK
					// closes the activity through pddListener.
					if(retryCount == 3)
					{
						LayoutUtil.showDefaultDialog(
						ProfileDetail.this,
						getString(R.string.cm_cmt_check_network),
						getString(R.string.cm_ok_btn),
						null,
						true,
						pddListener,
						null);
					}
				}
			});
		}
	};
	
	/**
	 * OK finishes the activity; cancel does nothing.
	 */
	private DialogDefault.OnDefaultDialogListener	pddListener	= new DialogDefault.OnDefaultDialogListener()
																		{
																			@Override
																			public void onOk(Object key)
																			{
																				ProfileDetail.this.finish();
																			}
																		
																			@Override
																			public void onCancel(Object key)
																			{
																			}
																		};
	
	/**
	 * 프로필 이미지 다운로드 설정<br>
	 * 원본 이미지를 friend 캐시 폴더에 받아 화면에 보여준다<br>
	 */
	private void initUtil(String url, String userId, boolean isMine)
	{
		/** 일단 이미지로딩 프로그래스를 보여주고 다운로드 퍼센트를 안보여준다 **/
		pbLoading.setVisibility(View.VISIBLE);
		// The spinner shows at once, while the percent text stays hidden until the first progress
		// callback with 0.
		tvLoadCount.setVisibility(View.GONE);

		// The placeholder shows until the loader puts the downloaded image into ivProfile.
		ivProfile.setImageResource(R.drawable.empty);

		// Arguments are the URL, 0, the cache key userId + "_ori", the target view, the friend
		// cache folder, the listener and the spinner to hide when done.
		bigImageLoader.addLoadData(
			url,
			0,
			userId + "_ori",
			ivProfile,
			FileIOUtil.getDefaultDiskCachePath(ProfileDetail.this, "friend"),
			loadingListener,
			pbLoading);
	}
	
	
	/** File Format [JPEG] **/
	/** User Image Save Task **/
	private class UserImageFileSaveTask extends AsyncTask<Void, Void, Boolean>
	{
		
		/**
		 * The progress dialog is created in the constructor, shown in onPreExecute and dismissed
		 * in onPostExecute, all on the main thread.
		 */
		private DialogProgress	dp				= null;
		private File				oriFile			= null;
		
		public UserImageFileSaveTask(File f)
		{
			dp = new DialogProgress(ProfileDetail.this);
			oriFile = f;
		}
		
		// API LV
		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params)
		{
			// From Honeycomb on, THREAD_POOL_EXECUTOR lets the copy run in parallel rather than
			// waiting on AsyncTask's default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				super.execute(params);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (dp != null && !dp.isShowing())
				dp.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			/** Out Parent **/
			String strOutParents = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink/";
			File outParent = new File(strOutParents);
			// File.mkdir creates only one level, so "Telink" is made before "Telink/Profile".
			if (!outParent.exists())
				outParent.mkdir();
			
			/** Output Directory Setting **/
			String strOut = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink/Profile/";
			File out = new File(strOut);
			if (!out.exists())
				out.mkdir();
			
			/** Save Path **/
			String savePath = strOut + userId + ".jpg";
			File saveFile = new File(savePath);
			
			// Runs on the worker thread; the boolean result decides the toast in onPostExecute.
			if (FileIOUtil.copyFile(oriFile, saveFile, handle, ProfileDetail.this))
			{
				isSave = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if (dp != null && dp.isShowing())
				dp.dismiss();
			
			String errorString = null;
			
			// The toast reports only success or failure; no details from copyFile are shown.
			if (result)
			{
				errorString = getString(R.string.save_done);
			}
			else
			{
				errorString = getString(R.string.save_fail);
			}
			
			Toast.makeText(ProfileDetail.this, errorString, Toast.LENGTH_SHORT).show();
		}
	}
}
