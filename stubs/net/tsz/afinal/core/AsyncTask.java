/*
 * Stand-in for afinal's AsyncTask (net.tsz.afinal.core), which no registry serves. The app calls
 * only init() (NearbyActivity, once the location permission is granted): it makes the task's
 * result handler on the main thread before any task runs. No afinal task runs here, so the
 * handler is all there is to make.
 */
package net.tsz.afinal.core;

import android.os.Handler;
import android.os.Looper;

public class AsyncTask {
	private static Handler sHandler;

	/** Makes the main-thread handler that would deliver task results. */
	public static void init() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
	}
}
