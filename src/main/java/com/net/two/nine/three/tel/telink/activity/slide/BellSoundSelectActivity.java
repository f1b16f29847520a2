/*
 * Shows a fixed list of bell sound names, marks the one stored under "BELL_RING" in the "TALK"
 * preferences, and lets the user pick another. Tapping OK sends the choice to the server through
 * HttpSendTask as request 1110. The reply comes back to mHandler, which stores the new sound and
 * any returned alert settings, then closes the screen. Cancel and the title back button close the
 * screen without saving anything. The list tap handler and bellRingStop share one MediaPlayer
 * field, and onPause stops it.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.SoundSelectAdapter;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1110;

import java.util.ArrayList;

public class BellSoundSelectActivity extends BaseFragmentActivity implements OnClickListener
{
	public static final String RESULT_SELECT_SOUND = "RESULT_SELECT_SOUND";

	private ListView lvList;
	private Button btnCancel, btnOk;

	private ArrayList<String> arrSoundList;
	private SoundSelectAdapter soundAdapter;

	/**
	 * Starts as the stored "BELL_RING" value and is replaced on each list tap; OK sends it and
	 * mHandler saves it.
	 */
	private String selectedSound;

	/**
	 * Shared by the tap handler and bellRingStop; it is set to null after release so later checks
	 * skip the released player.
	 */
	private MediaPlayer bellRingAudio = null;
	private Handler handler = new Handler();

	private OnClickListener titleBtnClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ll_cm_title_bar_left:
					finish();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Marks the tapped entry in the adapter so the list shows the new choice; nothing is saved
	 * until the server reply arrives.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectedSound = arrSoundList.get(position);
			soundAdapter.setSelectSound(selectedSound);

			try
			{
				// A player is stopped and released only while it is playing; a player that is not
				// playing is kept.
				if(bellRingAudio != null)
				{
					if(bellRingAudio.isPlaying())
					{
						bellRingAudio.stop();
						bellRingAudio.release();
						bellRingAudio = null;
					}
				}

				bellRingAudio.setLooping(false);
			}
			catch(Exception e)
			{
				Log.e("OV_TALK", e.toString(), e);
			}

			if(bellRingAudio != null)
				bellRingAudio.start();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sound_select);

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.ring_setting), titleBtnClick);

		initLayout();
		setAdapter();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stopping on pause keeps the sound from continuing after the screen leaves the
		// foreground.
		bellRingStop();
	}

	private void initLayout()
	{
		lvList = (ListView)findViewById(R.id.lv_sound_select);
		btnCancel = (Button)findViewById(R.id.btn_common_bottom_left);
		btnOk = (Button)findViewById(R.id.btn_common_bottom_right);

		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnOk.setText(getString(R.string.cm_ok_btn));

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		arrSoundList = new ArrayList<String>();

		arrSoundList.add("Panorama");
		arrSoundList.add("Arirang");
		arrSoundList.add("OTO theme");
		arrSoundList.add("OTO morming");
		arrSoundList.add("Cyber race");
		arrSoundList.add("Digital Kung fu");
		arrSoundList.add("OTO spy");
		arrSoundList.add("Spring");
		
	}

	private void setAdapter()
	{
		SharedPreferences spf = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

		soundAdapter = new SoundSelectAdapter(this, arrSoundList);

		// The default "Panorama" is the first list entry, so with nothing stored the first row is
		// marked.
		selectedSound = spf.getString("BELL_RING", "Panorama");
		
		soundAdapter.setSelectSound(selectedSound);

		lvList.setAdapter(soundAdapter);
		lvList.setOnItemClickListener(onItemClick);
	}

	private void bellRingStop()
	{
		// Posting to the handler runs the stop on the main thread after the current message
		// finishes.
		handler.post(new Runnable()
		{
			public void run()
			{
				if (bellRingAudio != null)
				{
					if (bellRingAudio.isPlaying())
					{
						bellRingAudio.stop();
						bellRingAudio.release();
						bellRingAudio = null;
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_common_bottom_left:
				finish();
				break;

			case R.id.btn_common_bottom_right:
				String data;

				SharedPreferences spf = this.getSharedPreferences("TALK", Context.MODE_PRIVATE);

				// The request goes out only when the session id is non-blank after trimming and
				// the push token is non-empty; otherwise OK does nothing and the screen stays
				// open.
				if(!"".equals(spf.getString("SESSION_ID", "").trim()) && !TextUtils.isEmpty(spf.getString("PUSH_TOKEN", "")))
				{
					String sessionId = spf.getString("SESSION_ID", "");

					// Only the sound argument is filled in; every other optional field is passed
					// as null.
					data = TalkNewMakePacket.make1110(sessionId, spf.getString("PUSH_TOKEN", ""), null, selectedSound, null, null, null);

					// The response is delivered to mHandler with what set to 1110.
					HttpSendTask task = new HttpSendTask(getProgressDialLog(), mHandler, 1110, false, "POST", this, 2, playotoSql);
					task.executeTask("http://api1.service.example:9080/message", "1110", "1110", data, sessionId);
				}
				break;

			default:
				break;
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
				case 1110:
					Bundle b = (Bundle) msg.obj;
					// Without a bundle holding "MSG_BODY_DATA", nothing is saved and the screen
					// stays open.
					if ((b != null) && (b.containsKey("MSG_BODY_DATA")))
					{
						String bodyData = b.getString("MSG_BODY_DATA");

						TalkNewParse1110 parse = new TalkNewParse1110();
						SharedPreferences spf = BellSoundSelectActivity.this.getSharedPreferences("TALK", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = spf.edit();
						// The sound is written whenever a body arrives, even if parsing fails or
						// retCode is zero or below.
						edit.putString("BELL_RING", selectedSound);
						boolean isSuccess = parse.parse(bodyData.trim());
						// Alert settings are copied only when parsing succeeds and retCode is
						// positive; a field equal to -1 leaves its stored value unchanged.
						if(isSuccess == true && parse.retCode > 0)
						{
							if(parse.altReplyMe != -1)
								edit.putInt("PUSH_ALERT_REPLY_ME", parse.altReplyMe);
							
							if(parse.altPageShd != -1)
								edit.putInt("PUSH_ALERT_PAGE_SHARED", parse.altPageShd);
							
							if(parse.altReplyTag != -1)
								edit.putInt("PUSH_ALERT_REPLY_TAG", parse.altReplyTag);
							
							if(parse.altFrPage != -1)
								edit.putInt("PUSH_ALERT_FR_PAGE", parse.altFrPage);
							
							if(parse.altGrPage != -1)
								edit.putInt("PUSH_ALERT_GR_PAGE", parse.altGrPage);
							
							if(parse.altGrReply != -1)
								edit.putInt("PUSH_ALERT_GR_REPLY", parse.altGrReply);

						}

						// A single commit writes the sound and the alerts together before the
						// screen closes.
						edit.commit();

						finish();
					}
			}
		}
	};
}
