// Stand-in for the app's backend: one request, with its query parameters and form fields.
package com.galnolia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: query parameters, form fields and, when a form field {@code Noitacilppa} holds JSON, its keys too
 * (the app's POSTs carry their whole map in that one field). {@link #body} keeps that JSON as it came.
 */
public final class Req {
	public final String method;
	public final String path;
	public final String host;
	public final byte[] raw;
	public final Map<String, String> p = new LinkedHashMap<>();
	public JsonElement body;

	Req(HttpExchange ex) throws Exception {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			raw = out.toByteArray();
		}
		form(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(raw, StandardCharsets.UTF_8));
		} else if (type.startsWith("application/json") && raw.length > 0) {
			json(new String(raw, StandardCharsets.UTF_8));
		}
		String n = p.get("Noitacilppa");
		if (n != null) json(n);
	}

	private void json(String s) {
		body = Json.parse(s);
		if (body.isJsonObject()) p.putAll(Json.flat((JsonObject) body));
	}

	private void form(String q) throws Exception {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
			p.put(k, v);
		}
	}

	public String s(String name) {
		return p.get(name);
	}

	public String s(String name, String def) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public long l(String name, long def) {
		return num(p.get(name), def);
	}

	/** A number sent as text (possibly "3.0"), or def when absent or not a number. */
	static Long num(String v, Long def) {
		try {
			return v == null || v.isEmpty() ? def : Long.valueOf((long) Double.parseDouble(v));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long l(String name) {
		return l(name, 0);
	}

	public int i(String name, int def) {
		return (int) l(name, def);
	}
}
