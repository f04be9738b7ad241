/*
 * Stand-in for the IM SDK's io.rong.push.notification.PushNotificationMessage (RongCloud push, served by no
 * registry; its vendor push services can't be had): the text of one push.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
	private final String pushContent;

	public PushNotificationMessage(String pushContent) {
		this.pushContent = pushContent;
	}

	public String getPushContent() {
		return pushContent;
	}
}
