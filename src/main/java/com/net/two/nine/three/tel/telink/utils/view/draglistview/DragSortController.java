/*
 * Turns raw touch events on a DragSortListView into drag and remove calls on that list. Each
 * gesture begins at ACTION_DOWN, which records the touched row and whether the finger is on its
 * handle. The init mode then decides when a drag starts: at once, after a mostly vertical move
 * past the touch slop, or on the GestureDetector's long press. While the list reports a drag,
 * moves and the final up go to moveDrag and stopDrag. The same detector sees every event, so a
 * horizontal fling can remove the row recorded at the down event.
 */
package com.net.two.nine.three.tel.telink.utils.view.draglistview;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener for a DragSortListView. A drag starts on the drag handle of a row (on touch,
 * after the finger moves, or on a long press, by the init mode) while sorting is on. With removal
 * on and FLING_REMOVE, a sideways fling over a row removes it; CLICK_REMOVE leaves removal to a
 * tap on the clicked view of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/**
	 * Values for setDragInitMode; they pick the point of a gesture on the handle at which a drag
	 * begins.
	 */
	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int ON_LONG_PRESS = 2;

	public static final int CLICK_REMOVE = 0;
	public static final int FLING_REMOVE = 1;

	private DragSortListView mDslv;
	/**
	 * 0 makes the whole row count as the handle; any other value is looked up as a view id inside
	 * the row.
	 */
	private int mDragHandleId = 0;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;
	private int mRemoveMode = FLING_REMOVE;

	/**
	 * Distance in pixels that the finger must move vertically before ON_DRAG starts a drag.
	 */
	private int mTouchSlop;
	/**
	 * Adapter position under the last ACTION_DOWN, shared by onTouch, the long press and the
	 * fling; a fling resets it, so one gesture removes at most one row.
	 */
	private int mHitPos = AdapterView.INVALID_POSITION;
	private boolean mOnHandle = false;
	private float mDownX, mDownY;
	private GestureDetector mDetector;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
		// Both callbacks read state that onTouch sets at ACTION_DOWN, so they rely on onTouch
		// passing every event to the detector.
		mDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (mDragInitMode == ON_LONG_PRESS && mOnHandle && mSortEnabled)
					mDslv.startDrag(mHitPos);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when its horizontal speed is more than twice its vertical
				// speed, e.g. velocityX 900 with velocityY 400 removes the row, 700 with 400 does
				// not; a running drag blocks removal.
				if (mRemoveEnabled && mRemoveMode == FLING_REMOVE && !mDslv.isDragging()
						&& Math.abs(velocityX) > Math.abs(velocityY) * 2 && mHitPos != AdapterView.INVALID_POSITION) {
					mDslv.removeItem(mHitPos);
					mHitPos = AdapterView.INVALID_POSITION;
					return true;
				}
				return false;
			}
		});
		mDetector.setIsLongpressEnabled(true);
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The detector is fed first, so a fling that ends on this ACTION_UP is handled before the
		// drag state is checked below.
		mDetector.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// pointToPosition takes view coordinates, while isOnDragHandle compares raw screen
			// coordinates with the handle's global rectangle.
			mHitPos = mDslv.pointToPosition(x, y);
			mOnHandle = isOnDragHandle(mHitPos, ev);
			if (mDragInitMode == ON_DOWN && mOnHandle && mSortEnabled)
				mDslv.startDrag(mHitPos);
			break;
		case MotionEvent.ACTION_MOVE:
			// With slop 16, a move of dy 20 and dx 10 starts the drag, but dy 20 and dx 25 does
			// not, which leaves sideways motion to the fling.
			if (!mDslv.isDragging() && mDragInitMode == ON_DRAG && mOnHandle && mSortEnabled
					&& Math.abs(ev.getY() - mDownY) > mTouchSlop && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX))
				mDslv.startDrag(mHitPos);
			// Returning true consumes the move, so the list's own touch handling does not run
			// during a drag.
			if (mDslv.isDragging()) {
				mDslv.moveDrag(x, y);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The last point is applied before stopping so the drop place matches where the finger
			// lifted.
			if (mDslv.isDragging()) {
				mDslv.moveDrag(x, y);
				mDslv.stopDrag(true);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDslv.isDragging()) {
				// A cancelled gesture ends the drag without passing a drop to the listener.
				mDslv.stopDrag(false);
				return true;
			}
			break;
		}
		// Returning the drag state lets the list handle ordinary touches itself.
		return mDslv.isDragging();
	}

	private boolean isOnDragHandle(int position, MotionEvent ev) {
		if (position == AdapterView.INVALID_POSITION)
			return false;
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; a row scrolled out of view gives null.
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row == null)
			return false;
		View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		handle.getGlobalVisibleRect(r);
		return r.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	@Override
	public View onCreateFloatView(int position) {
		// The dragged row itself is dimmed and returned, and onDestroyFloatView restores full
		// opacity on that same view.
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row != null)
			row.setAlpha(0.5f);
		return row;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		floatView.setAlpha(1f);
	}
}
