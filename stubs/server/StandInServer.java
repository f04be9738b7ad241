/*
 * Stand-in for the app's own HTTP server (youyou_server), which can't be had. It serves every path
 * that http/Core calls under /youyou_server/index.php/, computes each answer from the state kept in
 * a Store, and answers in the envelope that http/HttpRequest reads:
 * {"code":200,"msg":"…","data":…,"count":…}, or a non-200 code with the text the screen shows.
 * Uploads go to another stand-in (ObjectStore); the IM replacement's relay (ImRelay) is served
 * under /im/.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
	static final String BASE = "/youyou_server/index.php/";
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** One endpoint: reads the request, answers the envelope's data (a model-shaped object). */
	interface Endpoint {
		Object call(Request r);
	}

	/** A refusal: the envelope gets a non-200 code and this text as msg. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail(String msg) {
			this(400, msg);
		}
	}

	/** A list answer with the envelope's count beside it (the invitation list). */
	static class Counted {
		final Object data;
		final int count;

		Counted(Object data, int count) {
			this.data = data;
			this.count = count;
		}
	}

	private final HttpServer http;
	private final Store store;
	private final File stateFile;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();

	private StandInServer(int port, File stateFile) throws IOException {
		this.stateFile = stateFile;
		store = stateFile != null && stateFile.isFile() ? Store.load(stateFile) : new Store();
		AccountApi.register(this);
		FriendApi.register(this);
		GroupApi.register(this);
		PostApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(BASE, this::handle);
		http.createContext("/im/", new ImRelay(store));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port, null);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public Store store() {
		return store;
	}

	public HttpServer httpServer() {
		return http;
	}

	/** Registers the endpoint for a path exactly as Core spells it after index.php/. */
	void on(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring(BASE.length());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			Endpoint endpoint = routes.get(path);
			if (endpoint == null) {
				throw new Fail(404, "接口不存在");
			}
			Request r = new Request(store, params(ex));
			Object data;
			synchronized (store) {
				data = endpoint.call(r);
				if (stateFile != null && !"GET".equals(ex.getRequestMethod())) {
					store.save(stateFile);
				}
			}
			reply.put("code", 200);
			reply.put("msg", "成功");
			if (data instanceof Counted) {
				reply.put("data", ((Counted) data).data);
				reply.put("count", ((Counted) data).count);
			} else {
				reply.put("data", data == null ? "" : data);
			}
		} catch (Fail f) {
			reply.put("code", f.code);
			reply.put("msg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.put("code", 500);
			reply.put("msg", "服务器错误");
		}
		byte[] body = GSON.toJson(reply).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query string (GET, DELETE) and JSON body (POST; a form body is read as a query). */
	private static Map<String, JsonElement> params(HttpExchange ex) throws IOException {
		Map<String, JsonElement> params = new HashMap<String, JsonElement>();
		query(ex.getRequestURI().getRawQuery(), params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String body = bytes.toString("UTF-8").trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
				params.put(e.getKey(), e.getValue());
			}
		} else {
			query(body, params);
		}
		return params;
	}

	private static void query(String query, Map<String, JsonElement> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// Core's DELETE queries are not encoded: keep the text as it came
			}
			// a hand-built DELETE query says "null" for a missing value
			if (!"null".equals(value)) {
				params.put(URLDecoder.decode(key, "UTF-8"), new JsonPrimitive(value));
			}
		}
	}

	/**
	 * java server.StandInServer [port]: port from the argument, else the system property
	 * youyou.server.port (default 8080); state kept in the JSON file named by youyou.server.state.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("youyou.server.port", 8080);
		String state = System.getProperty("youyou.server.state");
		StandInServer server = new StandInServer(port, state == null ? null : new File(state));
		System.out.println("stand-in server on http://127.0.0.1:" + server.getPort() + "/youyou_server/");
	}

	/** An ordered JSON object from key, value, key, value, … */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
