package com.fenrinor.youyou.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's screen.
 */
public class ScreenInfo {
	private final DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/** Height in px. */
	public int getHeight() {
		return dm.heightPixels;
	}
}
