/*
 * Zoom state lives in mZoomMatrix and mScale. The gesture listeners change it through zoom,
 * resetZoom or a direct translate. Each change ends in keepInside and then updateMatrix, which
 * joins the fit-to-view matrix with the zoom and hands the result to ImageView. Scale type MATRIX
 * must stay set, because it is what makes ImageView draw with that matrix.
 */
package com.bravelor.spottoon.zoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and zooms it: pinch to scale between 1x and 3x,
 * double tap to zoom in 2x or back out, drag to move while zoomed. A single tap is a click.
 * A new image or size starts again at 1x.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 3f;

	// The user's zoom and pan, applied on top of the fit-to-view matrix.
	private Matrix mZoomMatrix = new Matrix();
	/**
	 * The zoom factor already in mZoomMatrix, kept beside it so the clamp and the double-tap
	 * choice need not read it back from the matrix.
	 */
	private float mScale = 1f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Confirmed only once no second tap follows, so a double tap does not also click.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					resetZoom();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale <= 1f) {
					// At 1x there is nothing to pan, so the drag is left to the parent.
					return false;
				}
				mZoomMatrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				updateMatrix();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed in or pinching, a drag moves the image instead of turning the ViewPager's page.
		if (getParent() != null) {
			// Passing false once the view is back at 1x with one finger lets the parent take drags
			// again.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets android:src before this class's fields exist.
		if (mZoomMatrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// keepInside's bounds and the fit both depend on the view size, so an old zoom would no
		// longer match.
		resetZoom();
	}

	private void resetZoom() {
		mScale = 1f;
		mZoomMatrix.reset();
		updateMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		// Example: at 2.5x, a pinch factor of 1.5 would give 3.75, clamped to 3. The matrix is
		// then scaled by 1.2, so mScale stays equal to the matrix's real scale.
		factor = scale / mScale;
		mScale = scale;
		mZoomMatrix.postScale(factor, factor, focusX, focusY);
		keepInside();
		updateMatrix();
	}

	/**
	 * Moves the zoomed view area back so that it still covers the whole view, leaving no gap at
	 * any edge.
	 */
	private void keepInside() {
		// The bounds are the view's, not the image's. With a scale of at least 1, the mapped rect
		// is at least view-sized, so at most one side per axis can show a gap.
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		mZoomMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mZoomMatrix.postTranslate(dx, dy);
	}

	/**
	 * The image matrix is the image fitted and centred in the view, then the user's zoom. An image
	 * without its own size is drawn at the view's size by ImageView.
	 */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// postConcat applies the zoom after the fit, in view coordinates, which is why gesture
		// focus points can be used as they come.
		matrix.postConcat(mZoomMatrix);
		setImageMatrix(matrix);
	}
}
