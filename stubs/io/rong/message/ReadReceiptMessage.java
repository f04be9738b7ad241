/*
 * Replacement of the IM SDK's io.rong.message.ReadReceiptMessage (RongCloud IMLib, served by no registry): the
 * read receipt of a private chat: the sent time of the last message read. RongIMClient hands it to the
 * ReadReceiptListener, not to the conversation.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "im:read", flag = 0)
public class ReadReceiptMessage extends MessageContent {
	private final long lastMessageSendTime;

	public ReadReceiptMessage(long lastMessageSendTime) {
		this.lastMessageSendTime = lastMessageSendTime;
	}

	public ReadReceiptMessage(byte[] data) {
		lastMessageSendTime = fromBytes(data).optLong("lastMessageSendTime");
	}

	public long getLastMessageSendTime() {
		return lastMessageSendTime;
	}

	@Override
	public byte[] encode() {
		return toBytes("lastMessageSendTime", lastMessageSendTime);
	}
}
