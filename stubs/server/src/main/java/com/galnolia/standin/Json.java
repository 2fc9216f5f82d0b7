// Stand-in for the app's backend: the JSON helpers its areas share.
package com.galnolia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** JSON helpers of the stand-in server. */
public final class Json {
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public static String write(Object o) {
		return o instanceof JsonElement ? o.toString() : GSON.toJson(o);
	}

	public static JsonElement parse(String s) {
		return JsonParser.parseString(s);
	}

	/** {errcode, errmsg} and, in pairs, any more keys: msg(0, "ok", "code", 1234). */
	public static JsonObject msg(int errcode, String errmsg, Object... more) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("errmsg", errmsg);
		for (int i = 0; i + 1 < more.length; i += 2) {
			o.add(String.valueOf(more[i]), GSON.toJsonTree(more[i + 1]));
		}
		return o;
	}

	public static JsonObject ok() {
		return msg(0, "ok");
	}

	public static JsonObject fail(String errmsg) {
		return msg(1, errmsg);
	}

	/** An object from pairs: obj("a", 1, "b", "x"). */
	public static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.add(String.valueOf(pairs[i]), GSON.toJsonTree(pairs[i + 1]));
		}
		return o;
	}

	static Map<String, String> flat(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
		}
		return m;
	}
}
