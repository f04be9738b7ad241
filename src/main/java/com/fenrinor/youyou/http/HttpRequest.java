package com.fenrinor.youyou.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends Core's requests to the app's server and reads its reply envelope
 * {"code":200,"msg":"…","data":…,"count":…}. Code 200 hands "data" (as JSON text, or the plain
 * text of a string or number) to onSuccess; any other code, an HTTP error or a broken connection
 * goes to onFail with the message to show. The work runs on a background thread, the callbacks
 * on the main thread.
 *
 * Core's URLs all start with {@link #HOST}; the system property "youyou.server" says where that
 * server really is (by default this machine, port 8080).
 */
public class HttpRequest {
	public static final String HOST = "https://api.example/youyou_server/";
	public static final String SERVER_PROPERTY = "youyou.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/youyou_server/";

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void get(String url, AjaxParams params, BaseRequestCallBack callBack, boolean flag) {
		String query = params == null ? "" : params.getParamString();
		send("GET", query.length() == 0 ? url : url + "?" + query, null, callBack);
	}

	public static void post(String url, JSONObject obj, BaseRequestCallBack callBack, boolean flag) {
		send("POST", url, obj == null ? "{}" : obj.toString(), callBack);
	}

	public static void delete(String url, BaseRequestCallBack callBack, boolean flag) {
		send("DELETE", url, null, callBack);
	}

	/** Core's URL with its host replaced by the configured server. */
	static String resolve(String url) {
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		if (!server.endsWith("/")) {
			server += "/";
		}
		return url.startsWith(HOST) ? server + url.substring(HOST.length()) : url;
	}

	private static void send(final String method, final String url, final String body,
			final BaseRequestCallBack callBack) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				String data = null;
				String count = null;
				try {
					JsonObject reply = new JsonParser().parse(exchange(method, resolve(url), body))
							.getAsJsonObject();
					code = reply.has("code") ? reply.get("code").getAsInt() : -1;
					msg = text(reply.get("msg"));
					data = text(reply.get("data"));
					count = text(reply.get("count"));
				} catch (Exception e) {
					code = -1;
					msg = "网络连接失败";
				}
				deliver(callBack, code, msg, data == null ? "" : data, count);
			}
		});
	}

	private static void deliver(final BaseRequestCallBack callBack, final int code, final String msg,
			final String data, final String count) {
		if (callBack == null) {
			return;
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code != 200) {
					callBack.onFail(code, msg);
				} else if (callBack instanceof PagerRequestCallBack) {
					((PagerRequestCallBack) callBack).onSuccess(data, count);
				} else {
					callBack.onSuccess(data);
				}
			}
		});
	}

	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String exchange(String method, String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			if (in != null) {
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
