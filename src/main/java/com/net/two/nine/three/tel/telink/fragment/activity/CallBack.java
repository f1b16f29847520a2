/*
 * Shows a callback waiting screen for a number passed in the intent, with its country flag and
 * code, and the saved friend's name and photo when the number matches a stored friend. A handler
 * ticks a 15-step countdown label once a second while the activity is resumed, and an
 * AutoAnswerReceiver listens for phone-state broadcasts during the same period. Hanging up by
 * button or Back key is refused with a toast until 15000 ms have passed since init, and pausing
 * the screen for any reason finishes it.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.call.AutoAnswerReceiver;

public class CallBack extends BaseFragmentActivity implements
		View.OnClickListener
{

	public static final String INTENT_UNIQUE_ID = "UNIQUE_ID";
	public static final String INTENT_PHONE_NUMBER = "PHONE_NUMBER";
	private ILImageView ivPicture;
	private TextView tvName;
	private ImageView ivFlag;
	private TextView tvNumber;
	private TextView tvHangUpCount; // 콜백 대기 시간
	private Toast tstWarning;
	/**
	 * Low 32 bits of the clock at init. Subtracting two such truncated values still gives the
	 * right elapsed time for intervals below 2^31 ms, because int arithmetic wraps.
	 */
	private int iStartTime;
	private Handler waittimerHandler = new Handler();
	/**
	 * Seconds left on the label. It is never reset, so a second onResume continues from the
	 * current value.
	 */
	private int iWaitTime = 15; // 콜백 대기 시간
	private AutoAnswerReceiver autoReceiver;

	/**
	 * Each run shows the current value and then decrements it. With 15 it shows "(00:15)" and
	 * leaves 14; with 9 it pads to "(00:09)". From 0 on, it keeps showing "(00:00)" and reposts
	 * itself every second until onPause removes it.
	 */
	private Runnable DurationTime = new Runnable()
	{
		public void run()
		{
			String time = "";
			if (iWaitTime > 9)
				time = "" + iWaitTime;
			else
				time = "0" + iWaitTime;

			if (iWaitTime > 0)
			{
				tvHangUpCount.setText("(00:" + time + ")");
				iWaitTime--;
			}
			else if (iWaitTime == 0)
			{
				tvHangUpCount.setText("(00:00)");
			}

			waittimerHandler.postDelayed(DurationTime, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call_back);
		init();

		// Set after init, on a field declared outside this file.
		isLockEnable = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The first tick comes after 100 ms, so the label shows "(00:15)" almost at once.
		waittimerHandler.postDelayed(DurationTime, 100);

		registerReceiver(autoReceiver, new IntentFilter(
				"android.intent.action.PHONE_STATE"));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Any exception from unregistering is swallowed, so a receiver that was not registered
		// cannot stop the pause steps below.
		try
		{
			unregisterReceiver(autoReceiver);
		}
		catch (Exception e)
		{

		}

		waittimerHandler.removeCallbacks(DurationTime);
		// The screen does not survive being paused. It closes instead of waiting in the
		// background.
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	// 초기화
	private void init()
	{
		ivPicture = (ILImageView) findViewById(R.id.iv_call_back_pic);
		tvName = (TextView) findViewById(R.id.tv_call_back_name);
		ivFlag = (ImageView) findViewById(R.id.iv_call_back_flag);
		tvNumber = (TextView) findViewById(R.id.tv_call_back_number);
		tvHangUpCount = (TextView) findViewById(R.id.tv_call_back_remain_time);

		findViewById(R.id.ll_call_back_hang_up).setOnClickListener(this);

		iStartTime = (int) System.currentTimeMillis();
		autoReceiver = new AutoAnswerReceiver();

		// 국가코드를 가져와서.
		String uniqueId = getIntent().getStringExtra(INTENT_UNIQUE_ID);
		String calledId = getIntent().getStringExtra(INTENT_PHONE_NUMBER);

		// Looks the country up by the unique ID from the intent. An unknown ID leaves the code
		// empty and the flag at its layout default.
		CountryItem tempItem = cUtil.countryIdTable.get(uniqueId);
		String nationCode = "";
		if (tempItem != null)
		{
			nationCode = tempItem.strCountryCode;
			ivFlag.setImageResource(cUtil.getFlag(tempItem.strUniqueId));
		}

		// No friend match shows the raw number as the name and leaves fId empty.
		FRelationInfo fInfo = playotoSql.getExecuteFRelation().searchFriend(
				calledId, uniqueId);

		String fId;
		String name;

		// 플레이오 아이디가 없을 때.
		if (fInfo == null)
		{
			fId = "";
			name = calledId;
		}
		else
		{
			fId = fInfo.getAuthId();
			name = fInfo.getSaveName();
		}

		tvName.setText(name);
		tvNumber.setText(nationCode + calledId);

		// An fId of "" or "-1" means there is no account to fetch a photo for. fInfo can only be
		// null when fId is "", so the branch below always has a friend record.
		if (!fId.equals("") && !fId.equals("-1"))
		{
			ivPicture
					.setImageResource(R.drawable.friends_ico_basic_photo_list);

			if (userThumbLoader != null)
			{

				// A checksum of "" or "0" means the friend has no uploaded picture.
				if ("".equals(fInfo.getImgCheckSum())
						|| "0".equals(fInfo.getImgCheckSum()))
					ivPicture
							.setImageResource(R.drawable.friends_ico_basic_photo_list);
				else
				{
					String downloadUrl = ImageUtil.getDownLoadURL(this, "0",
							fId, "1");
					Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0,
							fId, ivPicture, null, null, null);
					// A null bitmap means no image is ready yet, so the placeholder is shown in
					// the meantime.
					if (bitmap == null)
					{
						ivPicture
								.setImageResource(R.drawable.friends_ico_basic_photo_list);
					}
				}
			}
		}
		else
		{
			ivPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_call_back_hang_up:
			// 끊기
			if ((int) System.currentTimeMillis() - iStartTime > 15000)
				finish();
			else
			{
				// One Toast is kept and reused, so repeated presses update a single message
				// instead of stacking new ones.
				if (tstWarning == null)
				{
					tstWarning = Toast.makeText(this,
							getString(R.string.cb_p_delay), Toast.LENGTH_SHORT);
					tstWarning.show();
				}
				else
				{
					tstWarning.setText(getString(R.string.cb_p_delay));
					tstWarning.show();
				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
		{
			// Applies the same 15000 ms rule as the hang-up button. Held-key repeats are ignored.
			if ((int) System.currentTimeMillis() - iStartTime > 15000)
				finish();
			else
			{
				if (tstWarning == null)
				{
					tstWarning = Toast.makeText(this,
							getString(R.string.cb_p_delay), Toast.LENGTH_SHORT);
					tstWarning.show();
				}
				else
				{
					tstWarning.setText(getString(R.string.cb_p_delay));
					tstWarning.show();
				}
			}
		}
		// Returns false for every key without calling the superclass method.
		return false;
	}
}
