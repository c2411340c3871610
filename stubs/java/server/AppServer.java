// Stand-in for the app's server: a small HTTP server (JDK com.sun.net.httpserver) over the Store.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes: /v1.1/get.php and /v1.1/post.php (parameter action), /v1.1/index.TYPE.php,
 * /v1.1/list.tag.php, /v1.1/music.php, /appInfo.php, /z/index.php, /m/index.php, /sso/*,
 * /kj/NAME (SpaceApi) and /img/NAME. Query, url-encoded and multipart parameters are merged.
 * The signed-in user is the one whose verify token comes as parameter or cookie "verify".
 */
public class AppServer {
	public final Store store;
	private final HttpServer http;
	private final AppApi api;

	private AppServer(Store store, int port) throws IOException {
		this.store = store;
		this.api = new AppApi(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"), null);
				} finally {
					ex.close();
				}
			}
		});
	}

	/**
	 * port 0 takes a free port; the store is seeded from stubs/data (or the folder named by the
	 * system property app.data).
	 */
	public static AppServer start(int port) {
		try {
			Store store = new Store(new File(System.getProperty("app.data", "stubs/data")));
			AppServer server = new AppServer(store, port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		for (File f : store.uploadDir.listFiles()) {
			f.delete();
		}
		store.uploadDir.delete();
	}

	public static void main(String[] args) {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("app server on http://127.0.0.1:" + server.getPort() + "/");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		parseQuery(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = Store.readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			} else {
				parseQuery(new String(body, "ISO-8859-1"), params);
			}
		}
		String verify = params.get("verify");
		if (verify == null) {
			verify = cookie(ex, "verify");
		}
		JSONObject me = store.userByVerify(verify);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";

		if (path.startsWith("/img/")) {
			File f = store.image(path.substring(5));
			if (!f.exists()) {
				// name_600x400.png and other size variants are the same picture
				String name = path.substring(5);
				int dot = name.lastIndexOf('.');
				f = store.image(name.split("_")[0] + (dot > 0 && name.indexOf('_') < dot ? name.substring(dot) : ""));
			}
			if (f.exists()) {
				FileInputStream in = new FileInputStream(f);
				try {
					send(ex, 200, "image/png", Store.readAll(in), null);
				} finally {
					in.close();
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"), null);
			}
			return;
		}
		if (path.startsWith("/apk/")) {
			// packages are not rebuilt: the new version's is a placeholder file of the size that
			// the version record names (in KB), a skin's of the size that packages names, any other one of 1 KB
			String name = path.substring(5);
			int size = path.substring(1).equals(store.version.getString("url")) ? store.version.getIntValue("size") * 1024
					: store.packages.containsKey(name) ? store.packages.getIntValue(name) : 1024;
			send(ex, 200, "application/vnd.android.package-archive", new byte[size], null);
			return;
		}
		String reply;
		String setCookie = null;
		synchronized (store) {
			if (path.startsWith("/kj/")) {
				reply = SpaceApi.handle(store, path.substring(4), params, files, me);
			} else if (path.startsWith("/sso/")) {
				reply = api.sso(path.substring(5), params);
			} else {
				reply = api.handle(path, params, files, me, base);
			}
			// a sign-in also sets the cookie
			if (reply != null && (path.equals("/sso/login") || "login".equals(params.get("action")))
					&& "ok".equals(JSONObject.parseObject(reply).getString("result"))) {
				setCookie = "verify=" + JSONObject.parseObject(reply).getString("verify") + "; Path=/";
			}
		}
		for (File f : files.values()) {
			f.delete();
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"), null);
		} else if (reply.startsWith("<")) {
			send(ex, 200, "text/html; charset=UTF-8", reply.getBytes("UTF-8"), null);
		} else {
			send(ex, 200, "application/json; charset=UTF-8", reply.getBytes("UTF-8"), setCookie);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String setCookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", setCookie);
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			String[] parts = headers.get(i).split(";");
			for (String part : parts) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void parseQuery(String query, Map<String, String> params) throws UnsupportedEncodingException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0 && !params.containsKey(decode(kv[0]))) {
				params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Text parts become parameters; file parts are written to temporary files.
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, File> files)
			throws IOException {
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf(delimiter, start);
			int headerEnd = text.indexOf("\r\n\r\n", start);
			if (headerEnd < 0) {
				break;
			}
			String headers = text.substring(start, headerEnd);
			// the CRLF before the next delimiter ends a part; async-http 1.4.3 ends its last
			// file part with the body, without a closing delimiter
			int end = next < 0 ? body.length : next - 2;
			String name = attribute(headers, "name");
			if (name != null) {
				if (attribute(headers, "filename") != null) {
					File f = File.createTempFile("part", ".bin");
					FileOutputStream out = new FileOutputStream(f);
					out.write(body, headerEnd + 4, end - headerEnd - 4);
					out.close();
					files.put(name, f);
				} else {
					params.put(name, new String(body, headerEnd + 4, end - headerEnd - 4, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length();
		return headers.substring(start, headers.indexOf('"', start));
	}
}
