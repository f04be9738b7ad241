/*
 * A RongCloud text message that carries content, burn time and effect, a URL, a type and a voice
 * duration, plus sender and mention info. encode first rewrites "[/u<hex>]" codes in the content
 * into the actual characters, then writes JSON. The byte[] constructor reads content back as is,
 * without reversing that step. The Parcel path writes six strings, user info and mention info in a
 * fixed order that the Parcel constructor reads back. getSearchableWord exposes the six strings
 * for search.
 */
package com.fenrinor.youyou.messagetype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag string shared with the sender; a mismatch means messages are not decoded into this class.
 */
@MessageTag(value = "RC:CustomTextMsg", flag = 3)
public class CustomTextMessage extends MessageContent implements Parcelable {

	private static final String TAG = "TextMessage";

	public String burntime;//阅后即焚时间
	public String burneffect;//阅后即焚效果
	/**
	 * mUrl and mType go under JSON keys "url" and "type"; the other fields use their own names as
	 * keys.
	 */
	public String mUrl;
	public String mType;
	public String content;
	public String voice_time;

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Content is always put, unlike the other keys, after getEmotion has turned its codes
			// into characters.
			jsonObj.put("content", getEmotion(this.getContent()));
			if (!TextUtils.isEmpty(burntime))
				jsonObj.put("burntime", burntime);
			if (!TextUtils.isEmpty(burneffect))
				jsonObj.put("burneffect", burneffect);
			if (!TextUtils.isEmpty(mUrl))
				jsonObj.put("url", mUrl);
			if (!TextUtils.isEmpty(mType))
				jsonObj.put("type", mType);
			if (!TextUtils.isEmpty(voice_time))
				jsonObj.put("voice_time", voice_time);
			if (this.getJSONUserInfo() != null)
				jsonObj.putOpt("user", this.getJSONUserInfo());
			// Mention info is nested under "mentionedInfo" only when it has been set.
			if (this.getJsonMentionInfo() != null)
				jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());

		} catch (JSONException e) {
			// On a JSON error the keys already put are still encoded and returned.
			RLog.e(TAG, "JSONException " + e.getMessage());
		}

		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}


	public CustomTextMessage() {
	}


	/**
	 * Convenience constructor that sets only the content.
	 */
	public CustomTextMessage(String content) {
		this.setContent(content);
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	/**
	 * Matches "[/u" followed by hex digits and "]"; group 1 is the hex, e.g. "[/u41]" gives "41".
	 */
	private static final String EMOTION_PATTERN = "\\[/u([0-9A-Fa-f]+)\\]";// 需要转换的编码表达式

	/**
	 * 将Unicode编码转换成表情
	 */
	private String getEmotion(String content) {
		// Each match's hex is parsed as a code point and replaced by its characters. For example
		// "hi[/u41]" becomes "hiA", and 0x1F600 becomes a two-char surrogate pair.
		Pattern pattern = Pattern.compile(EMOTION_PATTERN);
		Matcher matcher = pattern.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String emotion = matcher.group(1);
			String replacement;
			try {
				// parseInt fails on hex too large for an int (e.g. nine digits), and toChars fails
				// above 0x10FFFF (e.g. "[/u110000]"); both throw IllegalArgumentException types,
				// and the match text is kept.
				replacement = new String(Character.toChars(Integer.parseInt(emotion, 16)));
			} catch (IllegalArgumentException e) {
				replacement = matcher.group();
			}
			// quoteReplacement stops "$" or "\" in the replacement from being read as group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Copies the text after the last match, or the whole string if nothing matched.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Decodes only the keys present. Content is stored as received, with no conversion back to
	 * "[/u...]" codes.
	 */
	public CustomTextMessage(byte[] data) {
		String jsonStr = null;

		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			if (jsonObj.has("content"))
				setContent(jsonObj.optString("content"));

			if (jsonObj.has("burntime"))
				burntime = jsonObj.optString("burntime");
			if (jsonObj.has("burneffect"))
				burneffect = jsonObj.optString("burneffect");
			if (jsonObj.has("url"))
				mUrl = jsonObj.optString("url");
			if (jsonObj.has("type"))
				mType = jsonObj.optString("type");
			if (jsonObj.has("voice_time"))
				voice_time = jsonObj.optString("voice_time");

			if (jsonObj.has("user"))
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

			if (jsonObj.has("mentionedInfo"))
				setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));

		} catch (JSONException e) {
			RLog.e("TextMessage", "JSONException " + e.getMessage());
		}
	}


	/**
	 * Returns all six strings in a fixed order, with null entries for fields that are not set.
	 */
	@Override
	public List<String> getSearchableWord() {
		List<String> result = new ArrayList<>();
		result.add(content);
		result.add(burneffect);
		result.add(burntime);
		result.add(mUrl);
		result.add(mType);
		result.add(voice_time);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: burntime, burneffect, url, type, content,
		// voice_time, then user and mention info.
		ParcelUtils.writeToParcel(dest, burntime);
		ParcelUtils.writeToParcel(dest, burneffect);
		ParcelUtils.writeToParcel(dest, mUrl);
		ParcelUtils.writeToParcel(dest, mType);
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, voice_time);
		ParcelUtils.writeToParcel(dest, this.getUserInfo());
		ParcelUtils.writeToParcel(dest, this.getMentionedInfo());

	}

	/**
	 * 实现Parcelable.Creator接口，用户最终完成对象的序列化
	 */
	public static final Parcelable.Creator<CustomTextMessage> CREATOR = new Parcelable.Creator<CustomTextMessage>() {

		@Override
		public CustomTextMessage createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which relies on writeToParcel's order.
			return new CustomTextMessage(source);
		}

		@Override
		public CustomTextMessage[] newArray(int size) {
			return new CustomTextMessage[size];
		}
	};

	/**
	 * Reads fields back in writeToParcel's exact sequence.
	 */
	public CustomTextMessage(Parcel in) {
		burntime = ParcelUtils.readFromParcel(in);
		burneffect = ParcelUtils.readFromParcel(in);
		mUrl = ParcelUtils.readFromParcel(in);
		mType = ParcelUtils.readFromParcel(in);
		setContent(ParcelUtils.readFromParcel(in));
		voice_time = ParcelUtils.readFromParcel(in);
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
		setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
	}

}
