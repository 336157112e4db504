// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the backend stand-in's action groups. Each group's own methods named like an action,
 * taking the request params (missing ones read as ""), answer that action with the reply envelope.
 */
abstract class Actions {
	Backend b;
	Db db;

	static JSONObject reply(String status, String info, Object data) {
		try {
			return new JSONObject().put("status", status).put("info", info).put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject ok(Object data) {
		return reply("success", "", data);
	}

	static JSONObject ok(String info, Object data) {
		return reply("success", info, data);
	}

	static JSONObject err(String info) {
		return reply("error", info, "");
	}

	JSONObject user(Map<String, String> p) {
		return db.get("users", p.get("userid"));
	}

	/** A copy of the row's fields (absent or null ones as ""). */
	static JSONObject pick(JSONObject r, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, r.isNull(k) ? "" : r.get(k));
		return o;
	}

	/** Like pick, with every value as text. */
	static JSONObject texts(JSONObject r, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, Db.str(r.opt(k)));
		return o;
	}

	static JSONArray pickAll(List<JSONObject> rows, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) a.put(pick(r, keys));
		return a;
	}

	/** "" for an empty list, which the app shows as "nothing yet". */
	static Object orEmpty(JSONArray a) {
		return a.length() == 0 ? "" : a;
	}

	/** Copies the given params present in the request into the row; int fields stay ints. */
	static JSONObject set(JSONObject r, Map<String, String> p, String... keys) throws Exception {
		for (String k : keys)
			if (p.containsKey(k)) r.put(k, r.opt(k) instanceof Integer ? num(p.get(k)) : p.get(k));
		return r;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format(java.util.Locale.ROOT, "%.2f", d);
	}

	String areaName(Object id) {
		JSONObject a = db.get("areas", id);
		return a == null ? "" : a.optString("name");
	}
}
