/*
 * Adds nothing to ViewPager: both constructors pass their arguments straight to the matching
 * superclass constructors.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used by the photo filter screen.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
