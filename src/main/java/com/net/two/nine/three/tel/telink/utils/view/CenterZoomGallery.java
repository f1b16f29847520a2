package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose rows shrink as they move away from the centre, so the centred row looks largest.
 */
@SuppressWarnings("deprecation")
public class CenterZoomGallery extends Gallery {

	private static final float MIN_SCALE = 0.7f;

	public CenterZoomGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CenterZoomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CenterZoomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float distance = Math.min(1f, Math.abs(center - childCenter) / (float) Math.max(1, child.getWidth()));
		float scale = 1f - (1f - MIN_SCALE) * distance;
		Matrix m = t.getMatrix();
		m.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
