/*
 * Stand-in for badgenumberlibrary's BadgeNumberManagerXiaoMi (com.ibeiliao), which no registry
 * serves: it puts an unread count on the launcher icon of one phone brand's launcher, which isn't
 * here. The count goes into the notification's standard number field, which launchers that show
 * badges read.
 */
package com.ibeiliao.badgenumberlibrary;

import android.app.Notification;

public class BadgeNumberManagerXiaoMi {
	public static void setBadgeNumber(Notification notification, int number) {
		if (notification != null) {
			notification.number = number;
		}
	}
}
