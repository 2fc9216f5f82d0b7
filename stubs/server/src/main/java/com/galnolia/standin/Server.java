// Stand-in for the app's backend, the OSS bucket, the web pages and the push service: the HTTP and HTTPS server.
package com.galnolia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: it answers every request the app makes, from state kept in
 * memory for the life of the process (see {@link Store}). Plain HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443, one
 * handler. Paths are {@code /client_b/vX.Y/...}; each area registers its routes under the key {@code "vX.Y/path"}.
 * {@code /push/poll?clientid=} hands the Getui stand-in what waits for that client; anything else (the OSS client's
 * bucket host, web pages, downloads) goes to {@link Oss}.
 *
 * Run: java -cp ... com.galnolia.standin.Server KEYSTORE PASSWORD [bind] [httpPort] [httpsPort]
 */
public final class Server {

	/** Answers one request: a JSON value (or an object Gson writes as one), raw bytes, or a {@link Reply}. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Route> ROUTES = new HashMap<>();

	public static void route(String key, Route route) {
		ROUTES.put(key, route);
	}

	private HttpServer http;
	private HttpsServer https;

	public static Server start(String bind, int httpPort, int httpsPort, String keystore, char[] pass) throws Exception {
		Accounts.register();
		Friends.register();
		Teams.register();
		Server s = new Server();
		HttpHandler h = Server::serve;
		s.http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
		s.http.createContext("/", h);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		s.https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		s.https.createContext("/", h);
		s.https.setExecutor(Executors.newCachedThreadPool());
		s.https.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	static void serve(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			String path = ex.getRequestURI().getPath();
			int at = path.indexOf("/client_b/");
			Object out;
			if (at >= 0) {
				String key = path.substring(at + "/client_b/".length());
				while (key.endsWith("/")) key = key.substring(0, key.length() - 1);
				Route route = ROUTES.get(key);
				if (route == null) {
					System.out.println("[stand-in] no route " + key);
					send(ex, 404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (Store.class) {
					out = route.handle(r);
				}
			} else if (path.startsWith("/push/poll")) {
				synchronized (Store.class) {
					out = Store.poll(r.s("clientid", ""));
				}
			} else {
				out = Oss.handle(r, ex);
			}
			if (out instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) out);
			} else if (out instanceof Reply) {
				Reply rp = (Reply) out;
				send(ex, rp.status, rp.type, rp.body);
			} else {
				send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	/** A raw answer (status, type, bytes) for what is not JSON. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] a) throws Exception {
		start(a.length > 2 ? a[2] : "127.0.0.1", a.length > 3 ? Integer.parseInt(a[3]) : 80,
				a.length > 4 ? Integer.parseInt(a[4]) : 443, a[0], a[1].toCharArray());
		System.out.println("stand-in up");
	}
}
