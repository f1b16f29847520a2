package com.net.two.nine.three.tel.telink.utils.view.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place and removed. A DragSortController set as the
 * touch listener starts, moves and ends a drag; on drop the DropListener gets the old and new
 * position, and a removal goes to the RemoveListener. The adapter's data is changed by them.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/** Marks the row being dragged and clears the mark after the drag. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener = null;
	private RemoveListener mRemoveListener = null;
	private FloatViewManager mFloatViewManager = null;
	private boolean mDragEnabled = true;

	/**
	 * INVALID_POSITION here means no drag is running. isDragging rests on this field alone.
	 */
	private int mSrcPos = INVALID_POSITION;
	private int mDropPos = INVALID_POSITION;
	private View mFloatView = null;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public boolean isDragging() {
		return mSrcPos != INVALID_POSITION;
	}

	/** Starts dragging the row at position; false if dragging is off or a drag is running. */
	public boolean startDrag(int position) {
		// Refuses a second drag while one runs, and any position at or past the row count.
		if (!mDragEnabled || isDragging() || position == INVALID_POSITION || position >= getCount())
			return false;
		mSrcPos = position;
		mDropPos = position;
		if (mFloatViewManager != null)
			mFloatView = mFloatViewManager.onCreateFloatView(position);
		// Keeps the parents from taking over the touch events while the row is being dragged.
		requestDisallowInterceptTouchEvent(true);
		return true;
	}

	/** Follows the finger; the row under x, y becomes the drop place. */
	public void moveDrag(int x, int y) {
		if (!isDragging())
			return;
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION) {
			// Above or below the rows: the first or the last place; between two rows: the row below.
			int n = getChildCount();
			// No rows, or a point above the first row, drops at the first visible position.
			if (y < 0 || n == 0 || y < getChildAt(0).getTop()) {
				pos = getFirstVisiblePosition();
			} else {
				// Below every row, the last visible position stays the drop place.
				pos = getLastVisiblePosition();
				for (int i = 0; i < n; i++) {
					if (y < getChildAt(i).getBottom()) {
						pos = getFirstVisiblePosition() + i;
						break;
					}
				}
			}
		}
		mDropPos = pos;
		// Scrolls on when the finger is at the top or bottom edge.
		int edge = getHeight() / 8;
		if (y < edge)
			smoothScrollBy(-edge / 2, 50);
		else if (y > getHeight() - edge)
			smoothScrollBy(edge / 2, 50);
	}

	/** Ends the drag; with drop true the DropListener gets the move. */
	public void stopDrag(boolean drop) {
		if (!isDragging())
			return;
		int from = mSrcPos;
		int to = mDropPos;
		// The drag state is cleared before the listeners are called, so a listener sees no drag
		// running and may start a new one.
		mSrcPos = INVALID_POSITION;
		mDropPos = INVALID_POSITION;
		if (mFloatViewManager != null && mFloatView != null)
			mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		if (drop && mDropListener != null && to != INVALID_POSITION)
			mDropListener.drop(from, to);
	}

	/** Hands the row at which to the RemoveListener. */
	public void removeItem(int which) {
		if (mRemoveListener != null && which != INVALID_POSITION)
			mRemoveListener.remove(which);
	}
}
