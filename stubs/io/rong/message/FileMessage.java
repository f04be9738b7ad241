/*
 * Replacement of the IM SDK's io.rong.message.FileMessage (RongCloud IMLib, served by no registry): a file
 * body; the app only names the type, so it carries no more than the sender.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "im:file", flag = 3)
public class FileMessage extends MessageContent {
	public FileMessage(byte[] data) {
		fromBytes(data);
	}

	@Override
	public byte[] encode() {
		return toBytes();
	}
}
