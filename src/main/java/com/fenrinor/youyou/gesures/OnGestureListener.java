/*
 * Callbacks for drag offsets, a fling's start point and velocity, and scaling about a focus point.
 */
package com.fenrinor.youyou.gesures;

public interface OnGestureListener {

	abstract void onDrag(float dx, float dy);

	abstract void onFling(float startX, float startY, float velocityX,
			float velocityY);

	abstract void onScale(float scaleFactor, float focusX, float focusY);
}
