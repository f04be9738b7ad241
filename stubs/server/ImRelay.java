/*
 * The IM side of the stand-in server; it replaces the IM cloud (RongCloud) that the io.rong replacement in
 * stubs/io/rong talks to. Mounted under the context path /im/, every request is a POST with a JSON body
 * carrying "token", which the ImDirectory resolves to a user (unknown: HTTP 401):
 *   /im/connect  → {"userId"}
 *   /im/send     an item {"kind": message|recall|request|response, "type": PRIVATE|GROUP, "targetId",
 *                "tag", "data" (base64 of the body's encode()), "ref" (UId of a recalled or read message),
 *                "to" (one user instead of the conversation's other side), …}. The relay stamps "id", "uid",
 *                "senderId" and "sentTime", queues a copy for the target user (PRIVATE, whose copy names
 *                the sender as its target) or for every member of the group but the sender (GROUP), and
 *                answers with the stamped item.
 *   /im/fetch    → {"messages": [the items queued for the user, oldest first]}, which leave the queue.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImRelay implements HttpHandler {
	private final ImDirectory directory;
	private final Map<String, List<JsonObject>> queues = new HashMap<>();
	private int lastId;
	private long lastSentTime;

	public ImRelay(ImDirectory directory) {
		this.directory = directory;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonObject reply = new JsonObject();
		try {
			JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
					StandardCharsets.UTF_8)).getAsJsonObject();
			String userId = directory.userIdForImToken(body.remove("token").getAsString());
			String action = exchange.getRequestURI().getPath().replaceFirst(".*/im/", "");
			if (userId == null) {
				status = 401;
				reply.addProperty("error", "unknown token");
			} else if ("connect".equals(action)) {
				reply.addProperty("userId", userId);
			} else if ("send".equals(action)) {
				reply = relay(userId, body);
			} else if ("fetch".equals(action)) {
				reply.add("messages", take(userId));
			} else {
				status = 404;
			}
		} catch (RuntimeException e) {
			status = 400;
			reply.addProperty("error", String.valueOf(e));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JsonObject relay(String senderId, JsonObject item) {
		String type = item.get("type").getAsString();
		String targetId = item.get("targetId").getAsString();
		lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
		item.addProperty("id", ++lastId);
		item.addProperty("uid", UUID.randomUUID().toString());
		item.addProperty("senderId", senderId);
		item.addProperty("sentTime", lastSentTime);
		List<String> recipients;
		if (item.has("to") && !item.get("to").isJsonNull()) {
			recipients = Collections.singletonList(item.get("to").getAsString());
		} else if ("GROUP".equals(type)) {
			recipients = directory.groupMemberIds(targetId);
		} else {
			recipients = Collections.singletonList(targetId);
		}
		for (String user : recipients == null ? Collections.<String>emptyList() : recipients) {
			if (!user.equals(senderId)) {
				JsonObject copy = item.deepCopy();
				if ("PRIVATE".equals(type)) {
					copy.addProperty("targetId", senderId);
				}
				queue(user).add(copy);
			}
		}
		return item;
	}

	private synchronized JsonArray take(String userId) {
		JsonArray items = new JsonArray();
		for (JsonObject item : queue(userId)) {
			items.add(item);
		}
		queues.remove(userId);
		return items;
	}

	private List<JsonObject> queue(String userId) {
		if (!queues.containsKey(userId)) {
			queues.put(userId, new ArrayList<JsonObject>());
		}
		return queues.get(userId);
	}
}
