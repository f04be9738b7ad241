package com.fenrinor.youyou.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.google.gson.Gson;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the app's Gson, pinyin initials for the A-Z index, texts in the
 * chosen language, toasts and the progress dialog (on the screen in front), times, burn effects,
 * permissions.
 */
public class util {
	private static final Gson sGson = new Gson();
	/** The burn effect labels; a label's index is its code (burn_icon): 0 none, 1 to 6 the animations. */
	private static final int[] BURN_LABELS = {R.string.xg_default, R.string.xg_hp, R.string.xg_xp,
			R.string.xg_pl, R.string.xg_hm, R.string.xg_ss, R.string.xg_sd};
	/** How long a burnt message stays before it is deleted (MoreThanAH: more than an hour). */
	private static final long BURNT_KEEP_MS = 60 * 60 * 1000L;
	/** How long a chat message is kept at all (util.getTime): three days. */
	private static final long MESSAGE_KEEP_MS = 3 * 24 * 60 * 60 * 1000L;
	private static ProgressDialog sProgress;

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

	/** The text of resId in the language chosen with LocaleUtil. */
	public static String getText(Context ctx, int resId) {
		return LocaleUtil.getResources(ctx).getString(resId);
	}

	public static void showToast(final String text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A progress dialog on the screen in front; one at a time. */
	public static void showProgress() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Activity activity = MyApplication.getInstance().getTopActivity();
				if (activity == null || activity.isFinishing()
						|| (sProgress != null && sProgress.isShowing() && sProgress.getOwnerActivity() == activity)) {
					return;
				}
				dismiss();
				sProgress = new ProgressDialog(activity);
				sProgress.setOwnerActivity(activity);
				sProgress.setCanceledOnTouchOutside(false);
				sProgress.show();
			}
		});
	}

	public static void dismissProgress() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		try {
			if (sProgress != null && sProgress.isShowing()) {
				sProgress.dismiss();
			}
		} catch (Exception e) {
			// its screen is already gone
		}
		sProgress = null;
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** Now, in milliseconds. */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** True when more than an hour has passed since time (ms; when a message was burnt). */
	public static boolean MoreThanAH(long time) {
		return getCurrentTime() - time > BURNT_KEEP_MS;
	}

	/** True when a message sent at sentTime (ms) is older than the three days that chats keep. */
	public static boolean getTime(long sentTime) {
		return getCurrentTime() - sentTime > MESSAGE_KEEP_MS;
	}

	/** The effect label of a burn_icon code; "" for an empty or unknown code. */
	public static String getInt2burn(String code) {
		try {
			int i = Integer.parseInt(code.trim());
			if (i >= 0 && i < BURN_LABELS.length) {
				return getText(MyApplication.getInstance(), BURN_LABELS[i]);
			}
		} catch (Exception e) {
			// no code
		}
		return "";
	}

	/** The burn_icon code of an effect label, in the chosen language or in Chinese; "0" (none) otherwise. */
	public static String getBurn2int(String label) {
		Context app = MyApplication.getInstance();
		Configuration zh = new Configuration(app.getResources().getConfiguration());
		zh.setLocale(Locale.SIMPLIFIED_CHINESE);
		Context zhContext = app.createConfigurationContext(zh);
		for (int i = 0; i < BURN_LABELS.length; i++) {
			if (getText(app, BURN_LABELS[i]).equals(label) || zhContext.getString(BURN_LABELS[i]).equals(label)) {
				return String.valueOf(i);
			}
		}
		return "0";
	}

	/** A server time (Unix seconds, or ms) as "yyyy-MM-dd HH:mm"; text that is no number stays as it is. */
	public static String longToDate(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** A time in ms as "yyyy-MM-dd HH:mm" (chat rows). */
	public static String longToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/** A post's create_at as "MM-dd HH:mm". */
	public static String longtimeToString(String createAt) {
		return format(createAt, "MM-dd HH:mm");
	}

	/** A create_at as "yyyy-MM-dd". */
	public static String getyearmothday(String createAt) {
		return format(createAt, "yyyy-MM-dd");
	}

	private static String format(String time, String pattern) {
		if (time == null) {
			return "";
		}
		try {
			long t = Long.parseLong(time.trim());
			// Unix seconds are below 10^11 until the year 5138
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(t < 100000000000L ? t * 1000 : t));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** The file path of a picked file's Uri (documents Uri included). */
	public static String getPathByUri4kitkat(Context ctx, Uri uri) {
		return UriUtil.getImageAbsolutePath(ctx, uri);
	}

	/** May the contacts be read? */
	public static boolean checkcontact(Context ctx) {
		return granted(ctx, Manifest.permission.READ_CONTACTS);
	}

	/** May voice be recorded (microphone and storage)? */
	public static boolean checkchatV(Context ctx) {
		return granted(ctx, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** May the camera be used (camera and storage)? */
	public static boolean checkchatC(Context ctx) {
		return granted(ctx, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static boolean granted(Context ctx, String... permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** The installed app's versionName ("" when it has none). */
	public static String getVersionName() {
		try {
			Context app = MyApplication.getInstance();
			String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Deletes the file or directory at path with all it holds. */
	public static void deleteDir(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child.getPath());
			}
		}
		file.delete();
	}

	/** Is a network connected? */
	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
