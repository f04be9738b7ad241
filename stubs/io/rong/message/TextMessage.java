/*
 * Replacement of the IM SDK's io.rong.message.TextMessage (RongCloud IMLib, served by no registry): a plain
 * text body (the app's system accounts send these with JSON text).
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "im:text", flag = 3)
public class TextMessage extends MessageContent {
	private final String content;

	public TextMessage(byte[] data) {
		content = fromBytes(data).optString("content");
	}

	public String getContent() {
		return content;
	}

	@Override
	public byte[] encode() {
		return toBytes("content", content);
	}
}
