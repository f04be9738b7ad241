/*
 * Replacement of the IM SDK's io.rong.message.VoiceMessage (RongCloud IMLib, served by no registry): a voice
 * recording, as the URI of its file, its length in seconds and an extra.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "im:voice", flag = 3)
public class VoiceMessage extends MessageContent {
	private Uri uri;
	private int duration;
	private String extra;

	public static VoiceMessage obtain(Uri uri, int duration) {
		VoiceMessage message = new VoiceMessage();
		message.uri = uri;
		message.duration = duration;
		return message;
	}

	private VoiceMessage() {
	}

	public VoiceMessage(byte[] data) {
		JSONObject json = fromBytes(data);
		uri = Uri.parse(json.optString("uri"));
		duration = json.optInt("duration");
		extra = json.optString("extra", null);
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		return toBytes("uri", String.valueOf(uri), "duration", duration, "extra", extra);
	}
}
