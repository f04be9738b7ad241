/*
 * Three matrices combine into what is drawn: mBaseMatrix fits the drawable centred into the view,
 * mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is base followed by supp, set as the
 * image matrix. Touches go to onTouch, which refits if the drawable or view size changed, feeds
 * the tap detector and then ScaleDragDetector, whose callbacks onScale and onDrag edit mSuppMatrix
 * and end in apply(). apply() clamps the translation before drawing. A global-layout listener,
 * re-registered on each attach, refits after layouts as well.
 */
package com.fenrinor.youyou.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.fenrinor.youyou.gesures.GestureDetector;
import com.fenrinor.youyou.gesures.OnGestureListener;

/**
 * Makes the picture of an ImageView zoomable: pinch to zoom (1x to 3x), drag to move a zoomed
 * picture, tap to report a photo tap. The picture is fitted to the view and drawn through the
 * image matrix. While it is not zoomed, a parent pager keeps its swipes.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Upper bound of the zoom on top of the fit; with the lower bound of 1 in onScale the picture
	 * is never shown smaller than fitted.
	 */
	private static final float MAX_SCALE = 3f;
	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private OnPhotoTapListener mPhotoTapListener;
	/**
	 * What fit() last fitted; a matching drawable and size skip refitting, so a zoom survives
	 * later touches and layouts, while a new drawable or size resets it.
	 */
	private Drawable mFittedDrawable;
	private int mFittedWidth, mFittedHeight;

	public interface OnPhotoTapListener {
		/** x and y are the tap's place in the picture, 0 to 1 from its left and top edges. */
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The image matrix takes effect only in MATRIX scale type, so this replaces any scale type
		// set in the layout.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing first keeps the listener from being registered twice, since the
				// constructor may already have added it.
				v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
				v.getViewTreeObserver().addOnGlobalLayoutListener(PhotoViewAttacher.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
			}
		});
		Context context = imageView.getContext();
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The tap becomes fractions of the displayed picture rect: a rect from left 100 to
				// right 500 with a tap at x 300 gives 0.5. Taps outside the picture give values
				// below 0 or above 1, and an empty rect reports nothing.
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.width() > 0 && rect.height() > 0) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener l) {
		mPhotoTapListener = l;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fit();
		ViewParent parent = v.getParent();
		if (parent != null) {
			// The parent may intercept, to swipe pages, only while the picture is at 1x and no
			// pinch is running; this is decided anew on each event.
			parent.requestDisallowInterceptTouchEvent(getScale() > 1f || mScaleDragDetector.isScaling());
		}
		// Both detectors see every event, and the touch is always consumed because
		// ScaleDragDetector returns true.
		mTapDetector.onTouchEvent(event);
		return mScaleDragDetector.onTouchEvent(event);
	}

	@Override
	public void onGlobalLayout() {
		fit();
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (getScale() > 1f) {
			mSuppMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// a zoomed picture stays where the finger leaves it
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// The total scale is clamped to 1..3: at scale 2.5 a factor of 1.5 would give 3.75, so
		// target is 3 and the post-scale is 3 / 2.5 = 1.2 about the focus.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	/**
	 * Reads only the x scale of mSuppMatrix, the zoom relative to the fit; x and y stay equal
	 * because each postScale uses one factor for both.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Fits a new picture (or the picture into a resized view) centred, unzoomed. */
	private void fit() {
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth(), h = mImageView.getHeight();
		// Skips when there is nothing to fit yet (no drawable, or the view not laid out) or
		// nothing has changed since the last fit.
		if (d == null || w == 0 || h == 0 || (d == mFittedDrawable && w == mFittedWidth && h == mFittedHeight)) {
			return;
		}
		mFittedDrawable = d;
		mFittedWidth = w;
		mFittedHeight = h;
		// CENTER keeps the aspect ratio and centres: a 200x100 picture in a 400x400 view scales by
		// 2 to 400x200, with 100 px left above and below.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		apply();
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The drawable's intrinsic bounds mapped through base then supp, in view coordinates;
		// recomputed on each call rather than cached.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the picture centred where it is smaller than the view, and without gaps where it is larger. */
	private void apply() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int w = mImageView.getWidth(), h = mImageView.getHeight();
		// Along each axis a picture that fits is centred, and a larger one has any edge that came
		// inside the view pulled back: width 800 in a 400 view with left at 50 moves by -50.
		float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left
				: rect.left > 0 ? -rect.left : rect.right < w ? w - rect.right : 0;
		float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top
				: rect.top > 0 ? -rect.top : rect.bottom < h ? h - rect.bottom : 0;
		// The correction goes into mSuppMatrix, so later drags and zooms start from the clamped
		// position.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/** Drags (one or more fingers, their centre) and pinches, over android's ScaleGestureDetector. */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector mScaleDetector;
		private OnGestureListener mListener;
		private float mLastX, mLastY;

		ScaleDragDetector(Context context) {
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float factor = detector.getScaleFactor();
					// A NaN or infinite factor is not passed on; returning false makes the
					// detector keep accumulating movement until an event is handled.
					if (Float.isNaN(factor) || Float.isInfinite(factor)) {
						return false;
					}
					mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mScaleDetector.onTouchEvent(ev);
			int action = ev.getActionMasked();
			// On ACTION_POINTER_UP the lifting finger is left out of the centre, so the centre
			// does not jump when it goes, and mLastX/mLastY then hold the remaining fingers'
			// centre.
			int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float x = 0, y = 0;
			int count = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				if (i != skip) {
					x += ev.getX(i);
					y += ev.getY(i);
					count++;
				}
			}
			// Guards the division below against a zero count.
			if (count == 0) {
				return true;
			}
			x /= count;
			y /= count;
			// Drags are reported only on MOVE and not while a pinch runs; on DOWN and UP the
			// centre is only recorded, so the first MOVE measures from the touch-down point.
			if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
				mListener.onDrag(x - mLastX, y - mLastY);
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}
	}
}
