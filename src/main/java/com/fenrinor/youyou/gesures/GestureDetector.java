/*
 * Contract for a touch detector that consumes MotionEvents, reports scaling, and notifies an
 * OnGestureListener.
 */
package com.fenrinor.youyou.gesures;

import android.view.MotionEvent;

public interface GestureDetector {
	
	abstract boolean onTouchEvent(MotionEvent ev);
	abstract boolean isScaling();
	abstract void setOnGestureListener(OnGestureListener listener);

}
