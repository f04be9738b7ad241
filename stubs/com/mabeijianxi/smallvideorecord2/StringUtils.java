/*
 * Stand-in for small-video-record2's StringUtils (com.mabeijianxi.smallvideorecord2), which no
 * registry serves; the app uses only isEmpty (the progress dialog's title).
 */
package com.mabeijianxi.smallvideorecord2;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
