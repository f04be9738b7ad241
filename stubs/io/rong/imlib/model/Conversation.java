/*
 * Replacement of the IM SDK's io.rong.imlib.model.Conversation (RongCloud IMLib, served by no registry): one
 * entry of the user's conversation list as RongIMClient keeps it: the latest message, its sender and time,
 * the unread count, pinning, notification status, and the title and portrait the app gives it.
 */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private final int value;

		ConversationNotificationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private String portraitUrl;
	private String senderUserId;
	private MessageContent latestMessage;
	private long sentTime;
	private int unreadMessageCount;
	private boolean top;
	private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	/** Sender of the latest message. */
	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	/** Sent time of the latest message. */
	public long getSentTime() {
		return sentTime;
	}

	/** The latest message (null: none left), as its sender, body and time. */
	public void setLatestMessage(Message message) {
		senderUserId = message == null ? null : message.getSenderUserId();
		latestMessage = message == null ? null : message.getContent();
		sentTime = message == null ? 0 : message.getSentTime();
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public ConversationNotificationStatus getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
}
