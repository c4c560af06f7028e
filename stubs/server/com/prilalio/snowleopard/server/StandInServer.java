// Stand-in for the app's backend: HTTP server on port 80 of the address stubs/hosts gives app-server.example, routes by lower-case path, logs every request.
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

	/** Answers one request from its parameters and the state; returns the body. */
	public interface Handler {
		String handle(Req req, State state) throws Exception;
	}

	/** A parsed request: query and form parameters (names without regard to case), raw body. */
	public static class Req {
		public final String method, host, path, body;
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Req(String method, String host, String path, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	private static StandInServer sInstance;

	private final State mState = new State();
	private final Map<String, Handler> mRoutes = new HashMap<>();
	private final List<String> mLog = new CopyOnWriteArrayList<>();

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StandInServer start() {
		if (sInstance == null) {
			sInstance = new StandInServer();
		}
		return sInstance;
	}

	public static StandInServer get() {
		return start();
	}

	private StandInServer() {
		AccountApi.register(this);
		HomeApi.register(this);
		CarApi.register(this);
		MapApi.register(this);
		TrackApi.register(this);
		CtrlApi.register(this);
		MsgApi.register(this);
		ServiceApi.register(this);
		UserApi.register(this);
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app-server.example"), 80), 50);
			server.createContext("/", this::serve);
			// one daemon thread: requests are handled one after another, so state needs no locks
			server.setExecutor(Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server cannot listen on port 80 of app-server.example", e);
		}
	}

	public State state() {
		return mState;
	}

	/** Request log lines "METHOD host/path params", oldest first. */
	public List<String> log() {
		return mLog;
	}

	void route(String path, Handler handler) {
		mRoutes.put(path.toLowerCase(), handler);
	}

	/** A handler's answer starting with this is sent as the JPEG that the Base64 after it encodes. */
	public static final String JPEG = "data:image/jpeg;base64,";

	/** The answer that sends this picture as a JPEG. */
	public static String jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return JPEG + Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static String ok(Object result) {
		JSONObject o = new JSONObject();
		o.put("error", 0);
		o.put("result", result);
		return o.toJSONString();
	}

	public static String fail(int error, String reason) {
		JSONObject o = new JSONObject();
		o.put("error", error);
		o.put("reason", reason);
		return o.toJSONString();
	}

	private void serve(HttpExchange ex) {
		int code = 200;
		String out;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			String body = bytes.toString(StandardCharsets.UTF_8);
			String host = ex.getRequestHeaders().getFirst("Host");
			Req req = new Req(ex.getRequestMethod(), host == null ? "" : host.replaceFirst(":\\d+$", ""),
					ex.getRequestURI().getRawPath(), body);
			parse(ex.getRequestURI().getRawQuery(), req.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(bytes.toString(StandardCharsets.ISO_8859_1), req.params);
			}
			log(req.method + " " + req.host + req.path + " " + req.params);
			Handler h = mRoutes.get(URLDecoder.decode(req.path, "UTF-8").toLowerCase());
			if (h == null) {
				code = 404;
				out = "not found";
				log("404 " + req.path);
			} else {
				out = h.handle(req, mState);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e);
			log("500 " + e);
		}
		try {
			boolean jpeg = out.startsWith(JPEG);
			byte[] b = jpeg ? Base64.getDecoder().decode(out.substring(JPEG.length())) : out.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", jpeg ? "image/jpeg" :
					(out.startsWith("{") || out.startsWith("[") ? "application/json" : "text/html") + "; charset=utf-8");
			ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private void log(String line) {
		mLog.add(line);
		System.out.println("[stand-in] " + line);
	}

	/** k=v&k=v, URL-encoded UTF-8, s read as Latin-1: raw non-ASCII bytes are taken as UTF-8. */
	private static void parse(String s, Map<String, String> into) throws Exception {
		if (s == null) {
			return;
		}
		s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}
}
