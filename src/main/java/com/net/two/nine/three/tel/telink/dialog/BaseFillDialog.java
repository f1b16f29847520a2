/*
 * Base dialog with no title bar and a transparent window background that shows a layout chosen by
 * the caller. Back or an outside tap cancels it, and the hardware volume keys change the
 * music-stream volume instead of being passed on.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.Window;

public class BaseFillDialog extends Dialog {
	
	protected Context mContext = null;

	public BaseFillDialog(Context context, int mLayout) {
		super(context);
		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(mLayout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the volume keys this stays true, so the event is consumed here; every other key
		// returns the default Dialog result.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
