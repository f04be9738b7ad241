/*
 * Part of the stand-in server (see StandInServer): one request's parameters, from the query string
 * or the JSON body, with the lookups every endpoint shares (the caller by id and token, another
 * user by id, paging).
 */
package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Request {
	final Store store;
	private final Map<String, JsonElement> params;

	Request(Store store, Map<String, JsonElement> params) {
		this.store = store;
		this.params = params;
	}

	/** The parameter as text, or null when absent. */
	String s(String key) {
		JsonElement e = params.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The parameter, or def when absent or empty. */
	String s(String key, String def) {
		String v = s(key);
		return v == null || v.isEmpty() ? def : v;
	}

	/** A parameter the endpoint can't do without. */
	String need(String key) {
		String v = s(key);
		if (v == null || v.trim().isEmpty()) {
			throw new StandInServer.Fail("参数不完整");
		}
		return v.trim();
	}

	/** A JSON array parameter as texts (empty when absent). */
	List<String> list(String key) {
		List<String> out = new ArrayList<String>();
		JsonElement e = params.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				out.add(item.getAsString());
			}
		}
		return out;
	}

	/** The caller, named by user_id and proved by token. */
	Store.User me() {
		return me("user_id");
	}

	/** The caller, named by the parameter idKey and proved by token. */
	Store.User me(String idKey) {
		Store.User u = user(idKey);
		if (!u.token.equals(s("token"))) {
			throw new StandInServer.Fail(401, "登录已失效，请重新登录");
		}
		return u;
	}

	/** The caller known by the token alone (where user_id names someone else). */
	Store.User caller() {
		String token = s("token", "");
		for (Store.User u : store.users.values()) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		throw new StandInServer.Fail(401, "登录已失效，请重新登录");
	}

	/** The user whose id is the parameter key. */
	Store.User user(String key) {
		Store.User u = store.users.get(s(key, ""));
		if (u == null) {
			throw new StandInServer.Fail("用户不存在");
		}
		return u;
	}

	/** page_num, 1-based (0 or absent is the first page). */
	int page() {
		try {
			return Math.max(1, Integer.parseInt(s("page_num", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
