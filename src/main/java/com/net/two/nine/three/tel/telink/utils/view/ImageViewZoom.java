package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;

/**
 * Loader image view showing its image fitted to the view, with pinch and double-tap zoom and panning while
 * zoomed. A new image resets the zoom. While zoomed the listener is told to lock paging off
 * (false), so a drag pans the image; at the fitted size it reports true.
 */
public class ImageViewZoom extends ILImageView {

	public interface OnImageUsedEventListener {
		void setScrollLock(ImageView imageView, boolean boolFlag);

		void onImageClick(ImageView imageView);
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix baseMatrix;
	private Matrix suppMatrix;
	private Matrix displayMatrix;
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnImageUsedEventListener listener = null;

	public ImageViewZoom(Context context) {
		super(context);
		init(context);
	}

	public ImageViewZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageViewZoom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		displayMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.onImageClick(ImageViewZoom.this);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		resetZoom();
	}

	public void setOnImageUsedEventListener(OnImageUsedEventListener listener) {
		this.listener = listener;
	}

	/** Back to the fitted, unzoomed image. */
	public void resetZoom() {
		// Called from the super constructor too, before the matrices exist.
		if (suppMatrix == null)
			return;
		suppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (listener != null)
			listener.setScrollLock(this, getScale() <= 1f);
		return true;
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
	}

	private void applyMatrix() {
		checkBounds();
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/** Keeps the zoomed image over the view: centred if smaller, edges clamped if larger. */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		suppMatrix.postTranslate(dx, dy);
	}
}
