package com.fenrinor.youyou.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a frame animation (an animation-list drawable, the burn effects) once and reports its
 * start and end.
 */
public class AnimationImageView extends ImageView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnFrameAnimationListener {
		void onStart();

		void onEnd();
	}

	public AnimationImageView(Context context) {
		super(context);
	}

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the animation resId, plays it once, then calls l.onEnd() (at once when resId is 0 or no animation). */
	public void loadAnimation(int resId, final OnFrameAnimationListener l) {
		mHandler.removeCallbacksAndMessages(null);
		long duration = 0;
		if (resId != 0) {
			setImageResource(resId);
			Drawable drawable = getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) drawable;
				animation.setOneShot(true);
				animation.stop();
				animation.start();
				for (int i = 0; i < animation.getNumberOfFrames(); i++) {
					duration += animation.getDuration(i);
				}
			}
		}
		if (l != null) {
			l.onStart();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					l.onEnd();
				}
			}, duration);
		}
	}
}
