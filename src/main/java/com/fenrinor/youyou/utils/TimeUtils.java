package com.fenrinor.youyou.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date checks of the profile and the validity of posts.
 */
public class TimeUtils {
	public TimeUtils() {
	}

	/** True when the date "yyyy-MM-dd" (a picked birthday) lies after now; false when it can't be read. */
	public boolean compareNowTime(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/** A validity in seconds as hours: 7200 gives "2", 1800 gives "0.5". */
	public static String getHours(long deadline) {
		if (deadline % 3600 == 0) {
			return String.valueOf(deadline / 3600);
		}
		return String.format(Locale.US, "%.1f", deadline / 3600f);
	}
}
