/*
 * Replacement of the IM SDK's io.rong.message.ImageMessage (RongCloud IMLib, served by no registry): a picture,
 * as the URIs of its thumbnail and of its file on the sender's device, and an extra.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "im:image", flag = 3)
public class ImageMessage extends MessageContent {
	private Uri thumbUri;
	private Uri localUri;
	private String extra;

	public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
		ImageMessage message = new ImageMessage();
		message.thumbUri = thumbUri;
		message.localUri = localUri;
		return message;
	}

	private ImageMessage() {
	}

	public ImageMessage(byte[] data) {
		JSONObject json = fromBytes(data);
		thumbUri = Uri.parse(json.optString("thumbUri"));
		localUri = Uri.parse(json.optString("localUri"));
		extra = json.optString("extra", null);
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		return toBytes("thumbUri", String.valueOf(thumbUri), "localUri", String.valueOf(localUri), "extra", extra);
	}
}
