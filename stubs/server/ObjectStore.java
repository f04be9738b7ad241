/*
 * Stand-in for the app's object store (Aliyun OSS), which can't be had here: a small HTTP/1.1 server
 * on 127.0.0.1 that takes the uploads the served OSS SDK makes and serves them back, so a picture
 * or voice a user sends loads again on another screen.
 * - PUT /<key> stores the body under the key (the bucket is the one the API stand-in hands out) and
 *   answers with the headers the SDK reads, in their exact case: ETag and x-oss-request-id.
 * - GET (and HEAD) /<key> answers the bytes with their Content-Type; an unknown key is a 404 with
 *   OSS's XML error.
 * - One port speaks plain HTTP and TLS (the app's two "https://" + endpoint call sites): the first
 *   byte tells them apart (0x16 opens a TLS handshake). A TLS connection is handed, first byte
 *   included, to an inner loopback port where the default SSLContext wraps it. That is the JDK's
 *   (SunJSSE) in a process of its own, and Conscrypt inside Robolectric, which installs it first.
 *   The key is the PKCS12 file in the system property youyou.oss.keystore (password
 *   youyou.oss.keystore.password, default changeit); without it only plain HTTP is served.
 * Start: ObjectStore.start(port) in-process (0 = a free port), or
 * java -cp target/classes -Dyouyou.oss.keystore=target/oss-tls/server.p12 server.ObjectStore [port]
 * (port: the argument, else the system property youyou.oss.port, else 8081).
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ObjectStore {
	private final ServerSocket server;
	private final ServerSocket tlsServer;
	private final SSLSocketFactory tls;
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();
	private final AtomicLong requestIds = new AtomicLong();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ObjectStore");
		t.setDaemon(true);
		return t;
	});

	private ObjectStore(int port) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(port, 50, loopback);
		String keystore = System.getProperty("youyou.oss.keystore");
		if (keystore != null) {
			char[] password = System.getProperty("youyou.oss.keystore.password", "changeit").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
			tlsServer = new ServerSocket(0, 50, loopback);
			accept(tlsServer, true);
		} else {
			tls = null;
			tlsServer = null;
		}
		accept(server, false);
	}

	/** Starts the store on 127.0.0.1; port 0 takes a free one. */
	public static ObjectStore start(int port) throws Exception {
		return new ObjectStore(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
			if (tlsServer != null) {
				tlsServer.close();
			}
		} catch (IOException ignored) {
		}
		for (Socket socket : open) {
			close(socket);
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("youyou.oss.port", 8081);
		ObjectStore store = start(port);
		System.out.println("ObjectStore on 127.0.0.1:" + store.getPort() + (store.tls != null ? " (http and https)" : " (http)"));
		Thread.currentThread().join();
	}

	private void accept(final ServerSocket listener, final boolean secure) {
		pool.execute(() -> {
			while (!listener.isClosed()) {
				try {
					final Socket socket = listener.accept();
					open.add(socket);
					pool.execute(() -> {
						try {
							if (secure) {
								SSLSocket ssl = (SSLSocket) tls.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
								ssl.setUseClientMode(false);
								serve(ssl.getInputStream(), ssl.getOutputStream());
								ssl.close();
							} else {
								sniff(socket);
							}
						} catch (IOException ignored) {
						} finally {
							open.remove(socket);
							close(socket);
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** Plain HTTP is served here; a TLS handshake goes, byte for byte, to the inner TLS port. */
	private void sniff(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		in.mark(1);
		int first = in.read();
		if (first < 0) {
			return;
		}
		in.reset();
		if (first != 0x16) {
			serve(in, socket.getOutputStream());
		} else if (tlsServer != null) {
			final Socket inner = new Socket(tlsServer.getInetAddress(), tlsServer.getLocalPort());
			try {
				pool.execute(() -> pipe(inner, socket));
				pipe(in, inner.getOutputStream());
			} finally {
				close(inner);
			}
		}
	}

	private void pipe(Socket from, Socket to) {
		try {
			pipe(from.getInputStream(), to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException ignored) {
		}
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
			out.flush();
		}
	}

	/** Answers requests on one connection until the client closes it or asks to. */
	private void serve(InputStream in, OutputStream out) throws IOException {
		if (!(in instanceof BufferedInputStream)) {
			in = new BufferedInputStream(in);
		}
		while (true) {
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String path = parts.length > 1 ? parts[1] : "/";
			int query = path.indexOf('?');
			String key = URLDecoder.decode((query >= 0 ? path.substring(0, query) : path).substring(1).replace("+", "%2B"), "UTF-8");
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			for (int read = 0, n; read < body.length; read += n) {
				if ((n = in.read(body, read, body.length - read)) < 0) {
					return;
				}
			}
			respond(out, method, key, headers, body);
			if ("close".equalsIgnoreCase(headers.get("connection"))) {
				return;
			}
		}
	}

	private void respond(OutputStream out, String method, String key, Map<String, String> headers, byte[] body) throws IOException {
		String requestId = String.format("%024X", requestIds.incrementAndGet());
		if ("PUT".equals(method)) {
			if (!headers.containsKey("authorization")) {
				error(out, requestId, 403, "Forbidden", "AccessDenied", "You have no right to access this object.", key);
				return;
			}
			objects.put(key, body);
			String type = headers.get("content-type");
			types.put(key, type != null ? type : "application/octet-stream");
			write(out, "200 OK", requestId, etag(body), null, new byte[0], false);
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			byte[] object = objects.get(key);
			if (object == null) {
				error(out, requestId, 404, "Not Found", "NoSuchKey", "The specified key does not exist.", key);
				return;
			}
			write(out, "200 OK", requestId, etag(object), types.get(key), object, "HEAD".equals(method));
		} else {
			error(out, requestId, 405, "Method Not Allowed", "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
		}
	}

	private static void error(OutputStream out, String requestId, int status, String reason, String code, String message, String key) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
				+ "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>oss.youyou.test</HostId>\n  <Key>"
				+ key.replace("&", "&amp;").replace("<", "&lt;") + "</Key>\n</Error>\n";
		write(out, status + " " + reason, requestId, null, "application/xml", xml.getBytes(StandardCharsets.UTF_8), false);
	}

	private static void write(OutputStream out, String status, String requestId, String etag, String type, byte[] body, boolean headOnly) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		head.append("Server: AliyunOSS\r\n");
		head.append("x-oss-request-id: ").append(requestId).append("\r\n");
		if (etag != null) {
			head.append("ETag: ").append(etag).append("\r\n");
		}
		if (type != null) {
			head.append("Content-Type: ").append(type).append("\r\n");
		}
		head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!headOnly) {
			out.write(body);
		}
		out.flush();
	}

	/** OSS's ETag of a simple upload: the MD5 of the content, upper-case hex, in quotes. */
	private static String etag(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				sb.append(String.format("%02X", b));
			}
			return sb.append('"').toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				return line.size() > 0 ? line.toString("ISO-8859-1") : null;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
