// Stand-in for the app's backend: the state it keeps in memory.
package com.galnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The state the stand-in server keeps, in memory for the life of the process, shared by every area. Each area
 * ({@link Accounts}, {@link Friends}, {@link Teams}) keeps its own collections beside these. Routes run one at a time
 * (synchronized on this class).
 */
public final class Store {
	static final AtomicLong IDS = new AtomicLong(1000);

	/** Doctors by userid, with the fields the app's Doctor entity reads (userid, realname, mobile, headurl, ...). */
	public static final Map<Long, JsonObject> doctors = new LinkedHashMap<>();

	/** Pushed payloads waiting for each push client id (handed out to the Getui stand-in's poll). */
	static final Map<String, ArrayDeque<JsonObject>> pushes = new HashMap<>();

	public static long nextId() {
		return IDS.incrementAndGet();
	}

	public static JsonObject doctor(long userid) {
		return doctors.get(userid);
	}

	/** Queues a payload ({action, talkid, time, ...}) for the doctor's push client, if the doctor has one. */
	public static void push(long userid, JsonObject payload) {
		JsonObject d = doctors.get(userid);
		if (d == null || !d.has("clientid") || d.get("clientid").isJsonNull()) return;
		if (!payload.has("time")) payload.addProperty("time", System.currentTimeMillis());
		pushes.computeIfAbsent(d.get("clientid").getAsString(), k -> new ArrayDeque<>()).add(payload);
	}

	/** Hands out (and forgets) what waits for a push client id. */
	static JsonArray poll(String clientid) {
		JsonArray out = new JsonArray();
		ArrayDeque<JsonObject> q = pushes.remove(clientid);
		if (q != null) q.forEach(out::add);
		return out;
	}
}
