/*
 * A ViewPager that, once a drag moves sideways more than checkX from the touch-down point, asks a
 * supplied ViewGroup to stop intercepting touches until the finger lifts. onTouchEvent records
 * startX on ACTION_DOWN and sets the lock on the first ACTION_MOVE past the threshold. It releases
 * the lock on ACTION_UP and always passes the event on to ViewPager.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class OtherLockViewPager extends ViewPager {

	private float startX = 0;
	/**
	 * Threshold in the event's X units, which are pixels. For example, a touch down at 100 and a
	 * move to 116 exceed 15 and set the lock.
	 */
	private float checkX = 15;

	public OtherLockViewPager(Context context) {
		super(context);
	}

	public OtherLockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void checkXWidth(float checkX) {		
		this.checkX = checkX;
	}	
	
	private boolean isListScrollLock = false;
	private ViewGroup vg;
	
	public void setViewGroup(ViewGroup vg) {
		this.vg = vg;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {			
			isListScrollLock = false;
			if(vg != null)
				vg.requestDisallowInterceptTouchEvent(false);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// isListScrollLock makes the disallow request happen only once per gesture.
			if(!isListScrollLock  && (startX + checkX < event.getX() || startX - checkX > event.getX())) {
				isListScrollLock = true;
				if(vg != null)
					vg.requestDisallowInterceptTouchEvent(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			 startX = event.getX();
		}
		return super.onTouchEvent(event);
	}
}
