/*
 * Stand-in for the IM SDK's io.rong.push.notification.PushMessageReceiver (RongCloud push, served by no
 * registry; its vendor push services can't be had): a broadcast receiver that hands the "pushContent"
 * extra of what it receives to onNotificationMessageArrived. Nothing here sends such broadcasts.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		onNotificationMessageArrived(context, new PushNotificationMessage(intent.getStringExtra("pushContent")));
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
