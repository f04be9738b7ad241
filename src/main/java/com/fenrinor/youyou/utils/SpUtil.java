package com.fenrinor.youyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrinor.youyou.MyApplication;

/**
 * App-wide values (the chosen language "currentLanguage") in their own preferences file.
 */
public class SpUtil {
	private final SharedPreferences sp;

	SpUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
	}

	/** Bound to the running application each time (the preferences object itself is cached by Android). */
	public static SpUtil getInstance() {
		return new SpUtil(MyApplication.getInstance());
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
