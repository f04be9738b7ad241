/*
 * Reads and writes typed settings by key in the application's default shared preferences. It also
 * keeps the saved login as two string entries under private keys. Every write goes through
 * apply(), so the call returns before the value reaches disk.
 */
package com.fenrinor.youyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenrinor.youyou.model.LoginModel;

/**
 * The app's settings and the saved login, in the default shared preferences.
 */
public class PreferenceUtils {
	private static final String LOGIN_ACCOUNT = "login_account";
	private static final String LOGIN_PASSWORD = "login_password";

	/**
	 * Going through the application context means each call resolves the same default file,
	 * whichever activity or context is passed.
	 */
	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	}

	public static boolean getPrefBoolean(Context c, String key, boolean def) {
		return prefs(c).getBoolean(key, def);
	}

	public static void setPrefBoolean(Context c, String key, boolean value) {
		prefs(c).edit().putBoolean(key, value).apply();
	}

	public static int getPrefInt(Context c, String key, int def) {
		return prefs(c).getInt(key, def);
	}

	public static void setPrefInt(Context c, String key, int value) {
		prefs(c).edit().putInt(key, value).apply();
	}

	public static String getPrefString(Context c, String key, String def) {
		return prefs(c).getString(key, def);
	}

	public static void setPrefString(Context c, String key, String value) {
		prefs(c).edit().putString(key, value).apply();
	}

	/** The saved account (phone or id) and password, or null when none is saved (or it was cleared). */
	public static LoginModel getLoginInfo(Context c) {
		String account = prefs(c).getString(LOGIN_ACCOUNT, "");
		// An empty account, as saved by setLoginInfo(c, "", ""), counts as no login, so the
		// password is not read at all.
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		LoginModel model = new LoginModel();
		model.phone = account;
		model.password = prefs(c).getString(LOGIN_PASSWORD, "");
		return model;
	}

	/** Saves the login; ("", "") forgets it. */
	public static void setLoginInfo(Context c, String account, String password) {
		// Both keys go in one edit, so a reader never sees the account of one login paired with
		// the password of another.
		prefs(c).edit().putString(LOGIN_ACCOUNT, account).putString(LOGIN_PASSWORD, password).apply();
	}
}
