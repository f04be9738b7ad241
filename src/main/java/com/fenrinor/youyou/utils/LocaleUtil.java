package com.fenrinor.youyou.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose in LanguageActivity / AboutActivity: -1 the system's, 0 Chinese,
 * 1 English. It is saved as "currentLanguage" in SpUtil and applied to the resources that read
 * the app's strings.
 */
public class LocaleUtil {
	public static final String KEY = "currentLanguage";

	/** Saves the choice and applies it to the given context and to the application. */
	public static void changeAppLanguage(Context ctx, int language) {
		new SpUtil(ctx).putInt(KEY, language);
		apply(ctx.getResources(), language);
		apply(ctx.getApplicationContext().getResources(), language);
	}

	/**
	 * The resources of ctx in the chosen language (they are switched when they differ). With the
	 * system language, nothing is changed.
	 */
	public static Resources getResources(Context ctx) {
		Resources res = ctx.getResources();
		int language = new SpUtil(ctx).getInt(KEY, -1);
		if (language != -1) {
			apply(res, language);
		}
		return res;
	}

	private static void apply(Resources res, int language) {
		Locale locale = language == 0 ? Locale.SIMPLIFIED_CHINESE : language == 1 ? Locale.ENGLISH
				: Resources.getSystem().getConfiguration().locale;
		Configuration config = new Configuration(res.getConfiguration());
		if (!locale.equals(config.locale)) {
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
}
