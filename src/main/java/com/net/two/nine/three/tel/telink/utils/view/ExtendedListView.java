package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

/**
 * ListView that shows a small panel beside the scroll bar thumb while the scroll panel flag is on.
 * The panel holds a TextView with the id tv_common_panel; the listener fills it with the row
 * under the thumb.
 */
public class ExtendedListView extends ListView {

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);
	}

	private OnPositionChangedListener mPositionChangedListener = null;
	private View mScrollBarPanel = null;
	private boolean isScrollPanal = false;
	private int mLastPosition = -1;

	public ExtendedListView(Context context) {
		super(context);
		init(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		FrameLayout panel = new FrameLayout(context);
		panel.setBackgroundColor(0xCC333333);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		panel.setPadding(pad, pad / 2, pad, pad / 2);
		TextView tv = new TextView(context);
		tv.setId(R.id.tv_common_panel);
		tv.setTextColor(Color.WHITE);
		panel.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mScrollBarPanel = panel;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionChangedListener = listener;
	}

	public void setIsScrollPanal(boolean isScrollPanal) {
		this.isScrollPanal = isScrollPanal;
		if (!isScrollPanal)
			mLastPosition = -1;
		invalidate();
	}

	public boolean getIsScrollPanal() {
		return isScrollPanal;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isScrollPanal || mPositionChangedListener == null || getChildCount() == 0)
			return;

		int range = computeVerticalScrollRange();
		int extent = computeVerticalScrollExtent();
		if (range <= 0)
			return;
		// Middle of the scroll bar thumb, as the list draws it.
		int thumbHeight = Math.max(Math.round((float) getHeight() * extent / range), getVerticalScrollbarWidth() * 2);
		int thumbOffset = range > extent
				? Math.round((float) (getHeight() - thumbHeight) * computeVerticalScrollOffset() / (range - extent)) : 0;
		thumbOffset += thumbHeight / 2;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (thumbOffset >= child.getTop() && thumbOffset < child.getBottom()) {
				int position = getFirstVisiblePosition() + i;
				if (position != mLastPosition) {
					mLastPosition = position;
					mPositionChangedListener.onPositionChanged(this, position, mScrollBarPanel);
				}
				break;
			}
		}

		mScrollBarPanel.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int w = mScrollBarPanel.getMeasuredWidth();
		int h = mScrollBarPanel.getMeasuredHeight();
		int x = getWidth() - w - getVerticalScrollbarWidth();
		int y = Math.max(0, Math.min(getHeight() - h, thumbOffset - h / 2));
		mScrollBarPanel.layout(0, 0, w, h);
		canvas.save();
		canvas.translate(x, y);
		mScrollBarPanel.draw(canvas);
		canvas.restore();
	}
}
