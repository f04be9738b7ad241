/*
 * Replacement of the IM SDK's io.rong.imlib.model.Message (RongCloud IMLib, served by no registry): one
 * message of a conversation. Between the client and the relay (server.ImRelay) it is JSON: the body as its
 * @MessageTag value ("tag") and the base64 of its encode() ("data"), rebuilt through the byte[] constructor
 * of the class registered under that tag. A Parcel carries the same JSON.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.MessageTag;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Message implements Parcelable {
	private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();

	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private int messageId;
	private String uId;
	private long sentTime;
	private long receivedTime;
	private String extra;
	private MessageContent content;
	private final ReceivedStatus receivedStatus = new ReceivedStatus();

	/** Whether the user has read a received message. */
	public static class ReceivedStatus {
		private volatile boolean read;

		public void setRead() {
			read = true;
		}

		public boolean isRead() {
			return read;
		}
	}

	/** A message still to be sent: no id, UId or sent time until the relay stamps them. */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.content = content;
		return message;
	}

	/** Records a body class under its @MessageTag value, so that messages of that tag can be rebuilt. */
	public static void register(Class<? extends MessageContent> type) {
		TYPES.put(tagOf(type), type);
	}

	private static String tagOf(Class<?> type) {
		return type.getAnnotation(MessageTag.class).value();
	}

	public int getMessageId() {
		return messageId;
	}

	public String getUId() {
		return uId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getTargetId() {
		return targetId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public long getSentTime() {
		return sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public ReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("type", conversationType.name());
		json.addProperty("targetId", targetId);
		json.addProperty("senderId", senderUserId);
		json.addProperty("id", messageId);
		json.addProperty("uid", uId);
		json.addProperty("sentTime", sentTime);
		json.addProperty("receivedTime", receivedTime);
		json.addProperty("extra", extra);
		json.addProperty("read", receivedStatus.read);
		json.addProperty("tag", tagOf(content.getClass()));
		json.addProperty("data", Base64.getEncoder().encodeToString(content.encode()));
		return json;
	}

	/** The message that toJson wrote; its content is null if no class is registered under its tag. */
	public static Message fromJson(JsonObject json) {
		Message message = obtain(text(json.get("targetId")),
				Conversation.ConversationType.valueOf(json.get("type").getAsString()), null);
		message.senderUserId = text(json.get("senderId"));
		message.messageId = json.has("id") ? json.get("id").getAsInt() : 0;
		message.uId = text(json.get("uid"));
		message.sentTime = json.has("sentTime") ? json.get("sentTime").getAsLong() : 0;
		message.receivedTime = json.has("receivedTime") ? json.get("receivedTime").getAsLong() : 0;
		message.extra = text(json.get("extra"));
		message.receivedStatus.read = json.has("read") && json.get("read").getAsBoolean();
		Class<? extends MessageContent> type = TYPES.get(json.get("tag").getAsString());
		try {
			message.content = type.getConstructor(byte[].class)
					.newInstance((Object) Base64.getDecoder().decode(json.get("data").getAsString()));
		} catch (Exception e) {
			message.content = null;
		}
		return message;
	}

	private static String text(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return fromJson(new JsonParser().parse(in.readString()).getAsJsonObject());
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
