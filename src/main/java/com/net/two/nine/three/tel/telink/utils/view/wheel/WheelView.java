/*
 * Vertical picker that shows three item views: the current one in the middle at full opacity, with
 * faded neighbours. Its children are rebuilt from the adapter whenever the current item, the
 * adapter or the adapter's data changes. Positions outside the adapter get its empty item, so the
 * middle row stays in place at either end. All touches are taken from the children and turned into
 * index steps through setCurrentItem, which ignores out of range indices and notifies the
 * listeners.
 */
package com.net.two.nine.three.tel.telink.utils.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.utils.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the current item between its neighbours. Dragging moves the current item
 * one step per row height; tapping the row above or below moves one step. Every change of the
 * current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {

	/**
	 * With 3, the build loop covers current - 1 to current + 1, one row each side of the current
	 * item.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter = null;
	private int currentItem = 0;
	/**
	 * Notified after each accepted change, in the order they were added.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private float lastY;
	private float downY;

	/**
	 * Any change the adapter reports throws away the shown views and builds new ones.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The observer moves from the old adapter to the new one, so the old adapter no longer
		// triggers rebuilds.
		if (this.viewAdapter != null)
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null)
			this.viewAdapter.registerDataSetObserver(dataObserver);
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		// The early return for the same index means listeners never get a change from an item to
		// itself.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuildItems() {
		// Views are recreated each time with a null convertView, so no earlier row view is reused.
		removeAllViews();
		if (viewAdapter == null)
			return;
		int count = viewAdapter.getItemsCount();
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View item = (i >= 0 && i < count) ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
			// A null item is left out, so fewer than three rows are shown.
			if (item == null)
				continue;
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event here keeps child views from consuming touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One third of the height, at least 1, so each pass of the step loop below shrinks dy and
		// the loop ends.
		int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			// Keeps a scrolling parent from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// Dragging down brings the earlier items into the middle.
			while (Math.abs(dy) >= rowHeight) {
				int step = dy > 0 ? -1 : 1;
				setCurrentItem(currentItem + step);
				lastY += -step * rowHeight;
				dy = event.getY() - lastY;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a total movement under a quarter row, e.g. with height 120 and row 40, a
			// tap at y 30 goes back one item, at y 85 forward one, and in the middle row nothing
			// happens.
			if (Math.abs(event.getY() - downY) < rowHeight / 4) {
				if (event.getY() < rowHeight)
					setCurrentItem(currentItem - 1);
				else if (event.getY() >= rowHeight * (VISIBLE_ITEMS - 1))
					setCurrentItem(currentItem + 1);
			}
			break;
		}
		return true;
	}
}
