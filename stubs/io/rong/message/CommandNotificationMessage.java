/*
 * Replacement of the IM SDK's io.rong.message.CommandNotificationMessage (RongCloud IMLib, served by no
 * registry): a command notice, its name and data.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "im:command", flag = 0)
public class CommandNotificationMessage extends MessageContent {
	private final String name;
	private final String data;

	public CommandNotificationMessage(byte[] bytes) {
		JSONObject json = fromBytes(bytes);
		name = json.optString("name", null);
		data = json.optString("data", null);
	}

	public String getName() {
		return name;
	}

	@Override
	public byte[] encode() {
		return toBytes("name", name, "data", data);
	}
}
