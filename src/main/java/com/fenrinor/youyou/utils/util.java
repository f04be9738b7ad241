package com.fenrinor.youyou.utils;

import com.google.gson.Gson;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Helpers shared by the screens: the app's Gson, pinyin initials for the A-Z index.
 */
public class util {
	private static final Gson sGson = new Gson();

	public static Gson getGson() {
		return sGson;
	}

	/**
	 * The A-Z index letter of a name: its first letter, or the pinyin initial of a Chinese first
	 * character, upper case; "#" for anything else (digits, symbols, an empty name).
	 */
	public static String getFirstChar(String name) {
		String spells = getSpells(name);
		char c = spells.length() == 0 ? '#' : Character.toUpperCase(spells.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** The name with each Chinese character spelt out in pinyin (lower case, no tones). */
	public static String getSpells(String name) {
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.trim().toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// not a Chinese character: kept as it is
			}
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
