/*
 * Replacement of the IM SDK's io.rong.common.RLog (RongCloud IMLib, served by no registry): its error log,
 * handed to android.util.Log.
 */
package io.rong.common;

import android.util.Log;

public class RLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
