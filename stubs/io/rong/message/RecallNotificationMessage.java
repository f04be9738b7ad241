/*
 * Replacement of the IM SDK's io.rong.message.RecallNotificationMessage (RongCloud IMLib, served by no
 * registry): what stands in place of a recalled message: who recalled it and when. RongIMClient makes it on
 * both sides; it never travels itself.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "im:recall", flag = 1)
public class RecallNotificationMessage extends MessageContent {
	private final String operatorId;
	private final long recallTime;

	public RecallNotificationMessage(String operatorId, long recallTime) {
		this.operatorId = operatorId;
		this.recallTime = recallTime;
	}

	public RecallNotificationMessage(byte[] data) {
		JSONObject json = fromBytes(data);
		operatorId = json.optString("operatorId", null);
		recallTime = json.optLong("recallTime");
	}

	@Override
	public byte[] encode() {
		return toBytes("operatorId", operatorId, "recallTime", recallTime);
	}
}
