/*
 * Shows a horizontal sprite strip as a looping frame animation. setAnimationInfo sets the frame
 * count, frame size and per-frame duration. setAnimationImageBitmap cuts the bitmap from left to
 * right into iFrame slices of iWidth by iHeight. It adds each slice as a frame of an
 * AnimationDrawable, sets that drawable as the background and starts it. When there is exactly one
 * frame, the bitmap is shown as a plain image instead.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;

public class AnimationImageView extends ILImageView {

	private int iFrame = -1;
	private int iWidth = -1;
	private int iHeight = -1;
	/**
	 * Time each frame stays on screen, in milliseconds, as passed to AnimationDrawable.addFrame.
	 */
	private int iDuration = 200;

	public AnimationImageView(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * @see android.widget.ImageView#ImageView (Context, AttributeSet)
	 */
	public AnimationImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @see android.widget.ImageView#ImageView (Context, AttributeSet, int)
	 */
	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * iFrame 을 -1 로 세팅할 경우 자동 분석으로 동작
	 * 
	 * @param iFrame
	 * @param iWidth
	 * @param iHeight
	 * @param iDuration
	 */
	public void setAnimationInfo(int iFrame, int iWidth, int iHeight, int iDuration) {
		this.iFrame = iFrame;
		this.iWidth = iWidth;
		this.iHeight = iHeight;
		this.iDuration = iDuration;
	}

	public void setAnimationImageBitmap(Bitmap base) {
		boolean isAutoDectct = false;

		AnimationDrawable aniDrawable = new AnimationDrawable();

		// Auto mode assumes square frames as tall as the bitmap. A 600x100 bitmap gives 600 / 100
		// = 6 frames of 100x100; integer division drops any leftover partial strip.
		if (iFrame == -1) {
			// default
			iFrame = (base.getWidth() / base.getHeight());
			iWidth = base.getHeight();
			iHeight = base.getHeight();

			isAutoDectct = true;
		}

		if (iFrame != 1) {
			// The foreground is set to the empty drawable so only the animated background is
			// visible.
			setImageResource(R.drawable.empty);

			for (int i = 0; i < iFrame; i++) {
				// Frame i starts at x = iWidth * i, so iFrame * iWidth must fit within the bitmap
				// width.
				Bitmap crop = Bitmap.createBitmap(base, iWidth * i, 0, iWidth, iHeight);
				aniDrawable.addFrame(new BitmapDrawable(crop), iDuration);
			}

			setBackgroundDrawable(aniDrawable);

			aniDrawable.setOneShot(false);
			aniDrawable.start();
		} else {
			setBackgroundResource(R.drawable.empty);
			setImageBitmap(base);
		}

		// Resetting to -1 makes the next bitmap be measured again instead of reusing this bitmap's
		// sizes.
		if (isAutoDectct) {
			iFrame = -1;
		}
	}
}
