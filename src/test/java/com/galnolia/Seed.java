package com.galnolia;

import com.galnolia.utils.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Seeds what a test needs (doctors, certification, ...) through the stand-in server's own requests, as another
 * user's app would make them.
 */
public final class Seed {
	static final String API = "http://api.sampleapp.example/client_b/";
	static final String PASSWORD = "123456";
	private static final AtomicInteger N = new AtomicInteger((int) (System.nanoTime() % 100000));

	/** A registered doctor. */
	public static final class Doctor {
		public String userid, mobile, name;
		public final String pwd = MyUtils.get32MD5(PASSWORD);
	}

	/** A new mobile number no one has registered. */
	public static String mobile() {
		return String.format("139%08d", N.incrementAndGet() * 7 % 100000000);
	}

	/** A registered doctor with an empty profile. */
	public static Doctor registered() throws Exception {
		Doctor d = new Doctor();
		d.mobile = mobile();
		d.userid = post("v1.2/reg", "mobile", d.mobile, "password", d.pwd).getString("userid");
		return d;
	}

	/** A doctor with a complete profile and an approved certificate. */
	public static Doctor certified(String name) throws Exception {
		Doctor d = registered();
		d.name = name;
		update(d, "realname", name);
		update(d, "hospitalid", "101");
		update(d, "deptid", "1");
		update(d, "jobid", "1");
		String key = "cert/" + d.userid + ".jpg";
		put("http://b.oss.sampleapp.example/" + key, new byte[]{1, 2, 3});
		update(d, "certificate", key);
		ok(post("v1.0/verify/review", "userid", d.userid));
		return d;
	}

	/** a asks b to be friends and b accepts, both into their default groups. */
	public static void befriend(Doctor a, Doctor b) throws Exception {
		ok(post("v1.0/friend/add", "userid", a.userid, "friend", b.userid, "msg", "你好"));
		JSONArray asks = getArray("v1.0/friend/apply", "userid", b.userid);
		ok(post("v1.0/friend/oper", "userid", b.userid, "appid", asks.getJSONObject(0).getString("appid"), "status", "accept"));
	}

	/** A public work group the owner makes; returns its id. */
	public static String team(Doctor owner, String name) throws Exception {
		return ok(post("v1.0/team/add", "userid", owner.userid, "name", name, "brief", name + "的简介")).getString("teamid");
	}

	/** The doctor applies to join the team and its owner accepts. */
	public static void join(String teamid, Doctor owner, Doctor member) throws Exception {
		ok(post("v1.0/team/join", "userid", member.userid, "teamid", teamid));
		JSONArray asks = getArray("v1.0/team/apply", "userid", owner.userid);
		ok(post("v1.0/team/oper", "userid", owner.userid, "applyid", asks.getJSONObject(0).getString("appid"), "status", "accept"));
	}

	public static JSONObject update(Doctor d, String field, String value) throws Exception {
		return ok(post("v1.0/doctor/update", "userid", d.userid, "field", field, "value", value));
	}

	static JSONObject ok(JSONObject o) throws Exception {
		if (o.optInt("errcode", 0) != 0) throw new IllegalStateException(o.toString());
		return o;
	}

	/** A POST as the app makes it: one form field Noitacilppa holding the JSON of the pairs. */
	public static JSONObject post(String path, Object... pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) json.put(String.valueOf(pairs[i]), pairs[i + 1]);
		byte[] form = ("Noitacilppa=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8);
		return new JSONObject(send("POST", API + path + "?token=YOUR_API_TOKEN", "application/x-www-form-urlencoded", form));
	}

	/** A GET with query pairs; the answer as text (an object or a bare array). */
	public static String get(String path, Object... pairs) throws Exception {
		StringBuilder q = new StringBuilder(API + path + "?token=YOUR_API_TOKEN");
		for (int i = 0; i < pairs.length; i += 2) q.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
		return send("GET", q.toString(), null, null);
	}

	public static JSONArray getArray(String path, Object... pairs) throws Exception {
		return new JSONArray(get(path, pairs));
	}

	public static void put(String url, byte[] data) throws Exception {
		send("PUT", url, "application/octet-stream", data);
	}

	static String send(String method, String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			if (c.getResponseCode() >= 400) throw new IllegalStateException(method + " " + url + ": " + c.getResponseCode() + " " + out);
			return out.toString("UTF-8");
		}
	}
}
