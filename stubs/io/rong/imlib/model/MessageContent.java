/*
 * Replacement of the IM SDK's io.rong.imlib.model.MessageContent (RongCloud IMLib, served by no registry):
 * the body of a message. A body travels as the bytes of encode() under its class's @MessageTag value and is
 * rebuilt on the other side through the class's byte[] constructor (see Message). The sender's UserInfo
 * and the MentionedInfo go along inside that JSON, written and read by the helpers here.
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageContent implements Parcelable {
	private UserInfo userInfo;
	private MentionedInfo mentionedInfo;

	public MessageContent() {
	}

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public MentionedInfo getMentionedInfo() {
		return mentionedInfo;
	}

	public void setMentionedInfo(MentionedInfo mentionedInfo) {
		this.mentionedInfo = mentionedInfo;
	}

	public List<String> getSearchableWord() {
		return null;
	}

	/** {"id","name","portrait"}, or null without user info. */
	public JSONObject getJSONUserInfo() {
		if (userInfo == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.id);
			json.putOpt("name", userInfo.getName());
			json.putOpt("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public UserInfo parseJsonToUserInfo(JSONObject json) {
		return new UserInfo(json.optString("id"), json.optString("name"), Uri.parse(json.optString("portrait")));
	}

	/** {"type","userIdList","mentionedContent"}, or null without a mention. */
	public JSONObject getJsonMentionInfo() {
		if (mentionedInfo == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.putOpt("type", mentionedInfo.getType() == null ? null : mentionedInfo.getType().name());
			if (mentionedInfo.getMentionedUserIdList() != null) {
				json.put("userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList()));
			}
			json.putOpt("mentionedContent", mentionedInfo.mentionedContent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
		MentionedInfo info = new MentionedInfo();
		if (json.has("type")) {
			info.setType(MentionedInfo.MentionedType.valueOf(json.optString("type")));
		}
		JSONArray ids = json.optJSONArray("userIdList");
		if (ids != null) {
			List<String> list = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++) {
				list.add(ids.optString(i));
			}
			info.setMentionedUserIdList(list);
		}
		info.setMentionedContent(json.optString("mentionedContent", null));
		return info;
	}

	/**
	 * For the bodies in io.rong.message: JSON of the given keys and values (nulls left out) and the user
	 * info, as UTF-8.
	 */
	protected byte[] toBytes(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			json.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The inverse of toBytes: the JSON of data (empty if it is none), user info taken over. */
	protected JSONObject fromBytes(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			if (json.has("user")) {
				setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
			}
			return json;
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The bodies in io.rong.message parcel as their encode() bytes; a Message parcels its body itself. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}
}
