package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * List laid out left to right that scrolls sideways; a tap on a row calls the item click
 * listener. Every row is built, so it is meant for short lists.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	private int mOffsetX = 0;
	private ArrayList<View> mViews = new ArrayList<View>();
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mViews.clear();
			mOffsetX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontialListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mOffsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < mViews.size(); i++) {
					View child = mViews.get(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		mViews.clear();
		mOffsetX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convert = i < mViews.size() ? mViews.get(i) : null;
			View v = mAdapter.getView(i, convert, this);
			if (i < mViews.size())
				mViews.set(i, v);
			else
				mViews.add(v);
		}
		while (mViews.size() > count)
			mViews.remove(mViews.size() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			fillViews();
			int max = 0;
			for (View v : mViews) {
				measureRow(v, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				max = Math.max(max, v.getMeasuredHeight());
			}
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
		}
		setMeasuredDimension(width, height);
	}

	private void measureRow(View v, int heightSpec) {
		if (v.getLayoutParams() == null)
			v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		int w = v.getLayoutParams().width;
		v.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillViews();
		// Rows stay attached while they are still in the list.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (!mViews.contains(getChildAt(i)))
				removeViewsInLayout(i, 1);
		}
		int height = bottom - top;
		int total = 0;
		for (View v : mViews) {
			measureRow(v, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			total += v.getMeasuredWidth();
		}
		mOffsetX = Math.max(0, Math.min(mOffsetX, total - (right - left)));
		int x = -mOffsetX;
		for (View v : mViews) {
			if (v.getParent() == null)
				addViewInLayout(v, -1, v.getLayoutParams(), true);
			v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
			x += v.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
