/*
 * Replacement of the IM SDK's client io.rong.imlib.RongIMClient (RongCloud IMLib 2.x, served by no registry;
 * its cloud can't be had), written from this app's calls. It works through the IM relay of the stand-in
 * server (server.ImRelay): POST <host:port of the system property "youyou.server", as http/HttpRequest reads
 * it>/im/connect, /im/send and /im/fetch, each with a JSON body carrying the token. While connected a
 * background thread fetches what the relay holds for the user and hands it to the listeners; every callback
 * runs on the main thread. Conversations and messages are kept per user, in memory.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongIMClient {
	private static final String SERVER_PROPERTY = "youyou.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/youyou_server/";
	private static final long POLL_MILLIS = 200;

	private static final RongIMClient sInstance = new RongIMClient();
	private static volatile OnReceiveMessageListener sReceiveListener;
	private static volatile OnRecallMessageListener sRecallListener;
	private static volatile ReadReceiptListener sReadReceiptListener;

	/** Relay calls, one at a time and in order. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "im-relay");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<String, Store> stores = new HashMap<>();
	private volatile String token;
	private volatile Store store;
	private volatile Thread poller;

	public enum ErrorCode {
		NETWORK_ERROR("网络连接失败"), NOT_CONNECTED("未连接");

		private final String message;

		ErrorCode(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		/** The relay knows no user for the token. */
		public abstract void onTokenIncorrect();
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class SendImageMessageCallback implements IRongCallback.ISendMessageCallback {
		public abstract void onProgress(Message message, int progress);
	}

	public interface OnReceiveMessageListener {
		/** left: how many messages of the same fetch follow this one. */
		boolean onReceived(Message message, int left);
	}

	public interface OnRecallMessageListener {
		/** message is the local copy, whose content is now recallNotificationMessage. */
		boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
	}

	public interface ReadReceiptListener {
		/** A private chat's peer has read up to the content's sent time; the message's target is the peer. */
		void onReadReceiptReceived(Message message);

		/** A group member asks who has read the message of this UId. */
		void onMessageReceiptRequest(ConversationType type, String targetId, String messageUId);

		/** respondHashMap: the user who has read the message of this UId, and when. */
		void onMessageReceiptResponse(ConversationType type, String targetId, String messageUId,
				HashMap<String, Long> respondHashMap);
	}

	public static RongIMClient getInstance() {
		return sInstance;
	}

	/** Registers the message types of this library. */
	public static void init(Context context) {
		for (Class<? extends MessageContent> type : Arrays.<Class<? extends MessageContent>>asList(TextMessage.class,
				ImageMessage.class, VoiceMessage.class, FileMessage.class, CommandNotificationMessage.class,
				RecallNotificationMessage.class, ReadReceiptMessage.class)) {
			registerMessageType(type);
		}
	}

	/** Messages carrying this class's @MessageTag value are rebuilt through its byte[] constructor. */
	public static void registerMessageType(Class<? extends MessageContent> type) {
		Message.register(type);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
		sRecallListener = listener;
	}

	public static void setReadReceiptListener(ReadReceiptListener listener) {
		sReadReceiptListener = listener;
	}

	/** Connects as the user of the token (the one connected before is left) and starts fetching. */
	public static void connect(final String token, final ConnectCallback callback) {
		sInstance.worker.execute(() -> {
			JsonObject reply;
			try {
				reply = sInstance.call("connect", token, new JsonObject());
			} catch (IOException | RuntimeException e) {
				onMain(() -> callback.onError(ErrorCode.NETWORK_ERROR));
				return;
			}
			if (reply == null) {
				onMain(callback::onTokenIncorrect);
				return;
			}
			final String userId = reply.get("userId").getAsString();
			sInstance.start(token, userId);
			onMain(() -> callback.onSuccess(userId));
		});
	}

	private synchronized void start(String token, String userId) {
		this.token = token;
		if (!stores.containsKey(userId)) {
			stores.put(userId, new Store(userId));
		}
		store = stores.get(userId);
		final Thread thread = new Thread(() -> {
			while (poller == Thread.currentThread()) {
				try {
					List<JsonObject> items = fetch();
					for (int i = 0; i < items.size(); i++) {
						receive(items.get(i), items.size() - 1 - i);
					}
				} catch (IOException | RuntimeException e) {
					// the relay is away for now: try again later
				}
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "im-fetch");
		thread.setDaemon(true);
		poller = thread;
		thread.start();
	}

	private List<JsonObject> fetch() throws IOException {
		JsonObject reply = call("fetch", token, new JsonObject());
		List<JsonObject> items = new ArrayList<>();
		if (reply != null) {
			reply.getAsJsonArray("messages").forEach(e -> items.add(e.getAsJsonObject()));
		}
		return items;
	}

	/** One item the relay held: a message, a recall, or a group read-receipt request or response. */
	private void receive(JsonObject item, final int left) {
		final Store own = store;
		final String kind = item.get("kind").getAsString();
		final ConversationType type = ConversationType.valueOf(item.get("type").getAsString());
		final String targetId = item.get("targetId").getAsString();
		final String ref = item.has("ref") && !item.get("ref").isJsonNull() ? item.get("ref").getAsString() : null;
		final ReadReceiptListener receipts = sReadReceiptListener;
		if ("request".equals(kind) && receipts != null) {
			onMain(() -> receipts.onMessageReceiptRequest(type, targetId, ref));
		} else if ("response".equals(kind) && receipts != null) {
			final HashMap<String, Long> readers = new HashMap<>();
			readers.put(item.get("senderId").getAsString(), item.get("sentTime").getAsLong());
			onMain(() -> receipts.onMessageReceiptResponse(type, targetId, ref, readers));
		} else if ("recall".equals(kind)) {
			final RecallNotificationMessage notice = new RecallNotificationMessage(item.get("senderId").getAsString(),
					item.get("sentTime").getAsLong());
			final Message recalled = own.recall(ref, notice);
			final OnRecallMessageListener listener = sRecallListener;
			if (recalled != null && listener != null) {
				onMain(() -> listener.onMessageRecalled(recalled, notice));
			}
		} else if ("message".equals(kind)) {
			item.addProperty("receivedTime", System.currentTimeMillis());
			final Message message = Message.fromJson(item);
			if (message.getContent() instanceof ReadReceiptMessage) {
				if (receipts != null) {
					onMain(() -> receipts.onReadReceiptReceived(message));
				}
			} else if (message.getContent() != null) {
				own.add(message);
				final OnReceiveMessageListener listener = sReceiveListener;
				if (listener != null) {
					onMain(() -> listener.onReceived(message, left));
				}
			}
		}
	}

	public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, IRongCallback.ISendMessageCallback callback) {
		send(Message.obtain(targetId, type, content), callback);
	}

	public void sendImageMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, SendImageMessageCallback callback) {
		send(Message.obtain(targetId, type, content), callback);
	}

	public void sendMediaMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMediaMessageCallback callback) {
		send(message, callback);
	}

	/** The relay stamps id, UId, sender and sent time; the stamped message is kept and reported. */
	private void send(final Message draft, final IRongCallback.ISendMessageCallback callback) {
		onMain(() -> callback.onAttached(draft));
		final Store own = store;
		worker.execute(() -> {
			try {
				final Message sent = Message.fromJson(relay(draft.toJson(), "message", null, null));
				sent.setContent(draft.getContent());
				sent.getReceivedStatus().setRead();
				own.add(sent);
				onMain(() -> callback.onSuccess(sent));
			} catch (IOException | RuntimeException e) {
				onMain(() -> callback.onError(draft, own == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NETWORK_ERROR));
			}
		});
	}

	/** Hands one item to the relay for the conversation's other side; its stamped copy comes back. */
	private JsonObject relay(JsonObject item, String kind, String ref, String to) throws IOException {
		item.addProperty("kind", kind);
		item.addProperty("ref", ref);
		item.addProperty("to", to);
		JsonObject reply = store == null ? null : call("send", token, item);
		if (reply == null) {
			throw new IOException("not connected");
		}
		return reply;
	}

	private static JsonObject conversationItem(ConversationType type, String targetId) {
		JsonObject item = new JsonObject();
		item.addProperty("type", type.name());
		item.addProperty("targetId", targetId);
		return item;
	}

	/** The peer's copy, and then this one, become the returned notice. */
	public void recallMessage(final Message message, String pushContent,
			final ResultCallback<RecallNotificationMessage> callback) {
		final Store own = store;
		worker.execute(() -> {
			try {
				JsonObject reply = relay(conversationItem(message.getConversationType(), message.getTargetId()),
						"recall", message.getUId(), null);
				final RecallNotificationMessage notice = new RecallNotificationMessage(reply.get("senderId")
						.getAsString(), reply.get("sentTime").getAsLong());
				own.recall(message.getUId(), notice);
				onMain(() -> callback.onSuccess(notice));
			} catch (IOException | RuntimeException e) {
				onMain(() -> callback.onError(own == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NETWORK_ERROR));
			}
		});
	}

	/** Tells the peer of a private chat that its messages up to this sent time are read. */
	public void sendReadReceiptMessage(ConversationType type, String targetId, long timestamp) {
		final JsonObject item = Message.obtain(targetId, type, new ReadReceiptMessage(timestamp)).toJson();
		worker.execute(() -> {
			try {
				relay(item, "message", null, null);
			} catch (IOException | RuntimeException e) {
				// a lost receipt is not reported, as the callers pass no callback
			}
		});
	}

	/** Asks the other members of the message's group to answer once they have read it. */
	public void sendReadReceiptRequest(Message message, OperationCallback callback) {
		operation(Collections.singletonList(conversationItem(message.getConversationType(), message.getTargetId())),
				"request", Collections.singletonList(message.getUId()), Collections.<String>singletonList(null),
				callback);
	}

	/** Tells the sender of each message that this user has read it. */
	public void sendReadReceiptResponse(ConversationType type, String targetId, List<Message> messages,
			OperationCallback callback) {
		List<JsonObject> items = new ArrayList<>();
		List<String> refs = new ArrayList<>();
		List<String> senders = new ArrayList<>();
		for (Message message : messages) {
			items.add(conversationItem(type, targetId));
			refs.add(message.getUId());
			senders.add(message.getSenderUserId());
		}
		operation(items, "response", refs, senders, callback);
	}

	private void operation(final List<JsonObject> items, final String kind, final List<String> refs,
			final List<String> to, final OperationCallback callback) {
		worker.execute(() -> {
			try {
				for (int i = 0; i < items.size(); i++) {
					relay(items.get(i), kind, refs.get(i), to.get(i));
				}
				onMain(callback::onSuccess);
			} catch (IOException | RuntimeException e) {
				onMain(() -> callback.onError(store == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NETWORK_ERROR));
			}
		});
	}

	/** POST /im/ACTION on the configured server; null when the relay knows no user for the token. */
	private JsonObject call(String action, String token, JsonObject body) throws IOException {
		body.addProperty("token", token);
		URL server = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
		HttpURLConnection conn = (HttpURLConnection) new URL(server, "/im/" + action).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return null;
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("IM relay: HTTP " + conn.getResponseCode());
			}
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				return new JsonParser().parse(in).getAsJsonObject();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Runs a change of the connected user's store, then reports its result (a null callback is allowed). */
	private <T> void local(ResultCallback<T> callback, Change<T> change) {
		final Store own = store;
		if (own == null) {
			if (callback != null) {
				onMain(() -> callback.onError(ErrorCode.NOT_CONNECTED));
			}
			return;
		}
		final T result;
		synchronized (own) {
			result = change.apply(own);
		}
		if (callback != null) {
			onMain(() -> callback.onSuccess(result));
		}
	}

	private interface Change<T> {
		T apply(Store store);
	}

	public int getTotalUnreadCount() {
		Store own = store;
		int total = 0;
		if (own != null) {
			synchronized (own) {
				for (Conversation conversation : own.conversations.values()) {
					total += conversation.getUnreadMessageCount();
				}
			}
		}
		return total;
	}

	/** Newest first. */
	public void getConversationList(ResultCallback<List<Conversation>> callback) {
		local(callback, own -> {
			List<Conversation> list = new ArrayList<>(own.conversations.values());
			Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
			return list;
		});
	}

	public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
		local(callback, own -> own.conversations.get(key(type, targetId)));
	}

	/** Up to count messages older than the message oldestMessageId (-1: from the newest), newest first. */
	public void getHistoryMessages(final ConversationType type, final String targetId, final int oldestMessageId,
			final int count, ResultCallback<List<Message>> callback) {
		local(callback, own -> {
			List<Message> page = new ArrayList<>();
			for (int i = own.messages.size() - 1; i >= 0 && page.size() < count; i--) {
				Message message = own.messages.get(i);
				if (key(message).equals(key(type, targetId))
						&& (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId)) {
					page.add(message);
				}
			}
			return page;
		});
	}

	public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		local(callback, own -> {
			for (Message message : own.messages) {
				if (key(message).equals(key(type, targetId))) {
					message.getReceivedStatus().setRead();
				}
			}
			return own.refresh(key(type, targetId));
		});
	}

	public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> callback) {
		local(callback, own -> {
			for (Message message : own.messages) {
				if (message.getMessageId() == messageId) {
					if (status.isRead()) {
						message.getReceivedStatus().setRead();
					}
					return own.refresh(key(message));
				}
			}
			return false;
		});
	}

	public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		local(callback, own -> {
			for (Iterator<Message> i = own.messages.iterator(); i.hasNext();) {
				if (key(i.next()).equals(key(type, targetId))) {
					i.remove();
				}
			}
			return own.refresh(key(type, targetId));
		});
	}

	/** Leaves the list; its messages stay. */
	public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		local(callback, own -> own.conversations.remove(key(type, targetId)) != null);
	}

	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		local(callback, own -> {
			for (int id : messageIds) {
				for (Iterator<Message> i = own.messages.iterator(); i.hasNext();) {
					Message message = i.next();
					if (message.getMessageId() == id) {
						i.remove();
						own.refresh(key(message));
					}
				}
			}
			return true;
		});
	}

	public void setConversationToTop(ConversationType type, String targetId, boolean isTop,
			ResultCallback<Boolean> callback) {
		local(callback, own -> {
			own.conversation(type, targetId).setTop(isTop);
			return true;
		});
	}

	public void setConversationNotificationStatus(ConversationType type, String targetId,
			ConversationNotificationStatus status, ResultCallback<ConversationNotificationStatus> callback) {
		local(callback, own -> {
			own.conversation(type, targetId).setNotificationStatus(status);
			return status;
		});
	}

	public void updateConversationInfo(ConversationType type, String targetId, String title, String portrait,
			ResultCallback callback) {
		local((ResultCallback<Object>) callback, own -> {
			Conversation conversation = own.conversations.get(key(type, targetId));
			if (conversation != null) {
				conversation.setConversationTitle(title);
				conversation.setPortraitUrl(portrait);
			}
			return conversation != null;
		});
	}

	private static String key(ConversationType type, String targetId) {
		return type + "/" + targetId;
	}

	private static String key(Message message) {
		return key(message.getConversationType(), message.getTargetId());
	}

	/** One user's messages, oldest first, and conversations. */
	private static class Store {
		final String userId;
		final List<Message> messages = new ArrayList<>();
		final Map<String, Conversation> conversations = new LinkedHashMap<>();

		Store(String userId) {
			this.userId = userId;
		}

		Conversation conversation(ConversationType type, String targetId) {
			Conversation conversation = conversations.get(key(type, targetId));
			if (conversation == null) {
				conversation = new Conversation(type, targetId);
				conversations.put(key(type, targetId), conversation);
			}
			return conversation;
		}

		synchronized void add(Message message) {
			messages.add(message);
			conversation(message.getConversationType(), message.getTargetId());
			refresh(key(message));
		}

		/** The message of this UId, its content replaced by the notice; null if it isn't here. */
		synchronized Message recall(String uId, RecallNotificationMessage notice) {
			for (Message message : messages) {
				if (message.getUId() != null && message.getUId().equals(uId)) {
					message.setContent(notice);
					refresh(key(message));
					return message;
				}
			}
			return null;
		}

		/** Sets a conversation's latest message and unread count from its messages. */
		boolean refresh(String key) {
			Conversation conversation = conversations.get(key);
			if (conversation == null) {
				return false;
			}
			Message latest = null;
			int unread = 0;
			for (Message message : messages) {
				if (key(message).equals(key)) {
					latest = message;
					if (!userId.equals(message.getSenderUserId()) && !message.getReceivedStatus().isRead()) {
						unread++;
					}
				}
			}
			conversation.setLatestMessage(latest);
			conversation.setUnreadMessageCount(unread);
			return true;
		}
	}
}
