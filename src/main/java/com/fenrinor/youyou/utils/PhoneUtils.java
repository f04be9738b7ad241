package com.fenrinor.youyou.utils;

import android.util.Patterns;

/**
 * Checks of what the user typed as an account.
 */
public class PhoneUtils {
	/** A Chinese mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobilePhone(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
