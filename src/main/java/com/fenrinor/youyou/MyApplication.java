package com.fenrinor.youyou;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenrinor.youyou.manager.MyReadReceiptListener;
import com.fenrinor.youyou.manager.MyRecallMessageListener;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imlib.RongIMClient;

/**
 * The application: image loader, the activity in front, and the IM client with its message types
 * and listeners. The receive listener is set by MainActivity, once the fragments it reaches
 * through their static mContext exist.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/** Initialised in onCreate; every screen loads its pictures through it. */
	public ImageLoader imageLoader;
	/**
	 * The last resumed activity. Kept while the app is in the background (notifications are built
	 * on it), cleared when it is destroyed.
	 */
	private Activity topActivity;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imageLoader = ImageLoader.getInstance();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle bundle) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			public void onActivityDestroyed(Activity activity) {
				if (topActivity == activity) {
					topActivity = null;
				}
			}
		});
		// The IM client runs in the main process only, as the connect calls of the login screens.
		if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
			RongIMClient.init(this);
			RongIMClient.registerMessageType(CustomTextMessage.class);
			RongIMClient.registerMessageType(CustomNotificationMessage.class);
			RongIMClient.setOnRecallMessageListener(new MyRecallMessageListener());
			RongIMClient.setReadReceiptListener(new MyReadReceiptListener());
		}
	}

	public Activity getTopActivity() {
		return topActivity;
	}

	/**
	 * Name of the process this runs in, or null when the system does not list it.
	 */
	public String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
