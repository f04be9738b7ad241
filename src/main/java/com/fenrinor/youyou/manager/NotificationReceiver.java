/*
 * Receives push notifications through the messaging client's push receiver. Each arrival plays the
 * alert sound once and updates the launcher badge. The badge path depends on the manufacturer
 * string. One path posts a badge-carrying notification with the stored "push" count unchanged. The
 * other adds one to that count and sends it to a launcher provider. MyReceiveMessageListener uses
 * the static isBackground check to decide whether to notify.
 */
package com.fenrinor.youyou.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.ibeiliao.badgenumberlibrary.BadgeNumberManagerXiaoMi;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class NotificationReceiver extends PushMessageReceiver {
	@SuppressLint("WrongConstant")
	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
		// A new player is made for each push and released in its own completion listener, so every
		// player frees itself after playing once.
		final MediaPlayer mp = MediaPlayer.create(MyApplication.getInstance(), R.raw.youyou_sound);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		//展示小红点
        int pushnum= PreferenceUtils.getPrefInt(context,"push",0);
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            setXiaomiBadgeNumber(context, pushNotificationMessage.getPushContent(), pushnum);
        }else {
            pushnum++;
            setBadgeNum(context, pushnum);
        }
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {

		return false;
	}

	/**
	 * Same provider call as in MyReceiveMessageListener. Exceptions are swallowed, so a launcher
	 * without the provider fails silently.
	 */
	public void setBadgeNum(Context context, int num) {
		try {
			Bundle bunlde = new Bundle();
			bunlde.putString("package",  "com.fenrinor.youyou");
			bunlde.putString("class", "com.fenrinor.youyou.ui.LoginActivity");
			bunlde.putInt("badgenumber", num);
			context.getContentResolver().call(
					Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge",
					null, bunlde);
		} catch (Exception e) {
		}
	}

	/**
	 * The fixed id 1000 makes each push replace the previous badge notification.
	 */
	private void setXiaomiBadgeNumber(Context context, String content, int num) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(
						context.getApplicationInfo().icon)
				// 系统状态栏显示的小图标
				.setWhen(System.currentTimeMillis())
				.setContentTitle("由由互联")
				.setContentText(
						content)
				.setTicker("ticker")
				// 在顶部状态栏中的提示信息
				.setAutoCancel(true);

		Notification notification = builder.build();
		BadgeNumberManagerXiaoMi.setBadgeNumber(notification, num);
		manager.notify(1000, notification);
	}

    /**
     * Finds this app's entry among the running processes. It returns true only when that entry's
     * importance equals IMPORTANCE_BACKGROUND, so visible or foreground levels return false. When
     * no entry matches the package name, it also returns false.
     */
    public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
					return true;
				else
					return false;
			}

		}
		return false;
	}

}
